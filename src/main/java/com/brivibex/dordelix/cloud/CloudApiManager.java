/*
 * Wraps each cloud endpoint the app uses in a method that sets up a CloudCallResolver and then
 * sends it with post or get. Each setup names an authority, an API path resource, a call resource,
 * an optional call group, the authorization and a body. The authentication calls obtain or refresh
 * a BearerToken, which most other calls attach through setAuthorization; a few calls read the
 * token themselves from CredentialsController. Some uploads come in two forms: one posts at once,
 * and the other returns the same request as a CloudCall through generateCloudCall.
 * executeCloudCall can rebuild a resolver from such a CloudCall and send it. Helper methods build
 * the device position, decommissioning and payload bodies, and stamp each one with a time and the
 * local offset in minutes.
 */
package com.brivibex.dordelix.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.brivibex.dordelix.core.JsonMapperProvider;
import com.brivibex.dordelix.core.MainPreferences;
import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.model.NexoEvent;
import com.brivibex.dordelix.model.cloud.AppInfo;
import com.brivibex.dordelix.model.cloud.BearerToken;
import com.brivibex.dordelix.model.cloud.CloudCall;
import com.brivibex.dordelix.model.cloud.CloudCallDataUpload;
import com.brivibex.dordelix.model.cloud.CloudCallDevicePosition;
import com.brivibex.dordelix.model.cloud.CloudCallEventUpload;
import com.brivibex.dordelix.model.cloud.CloudCallParameterUpload;
import com.brivibex.dordelix.model.cloud.DropboxContentUploadParams;
import com.brivibex.dordelix.model.cloud.Gen2CloudParamsModel;
import com.brivibex.dordelix.model.cloud.NexoController;
import com.brivibex.dordelix.model.cloud.ParameterValue;
import com.brivibex.dordelix.model.cloud.PayLoad;
import com.brivibex.dordelix.model.cloud.PayLoadEntry;
import com.brivibex.dordelix.model.cloud.PayLoadMarkers;
import com.brivibex.dordelix.model.cloud.Position;
import com.brivibex.dordelix.model.cloud.SyncStats;
import com.brivibex.dordelix.model.cloud.User;
import com.brivibex.dordelix.model.cloud.UserDetailsResponse;
import com.brivibex.dordelix.model.cloud.parameters.ParametersUpdateRequest;
import com.brivibex.dordelix.model.cloud.parameters.ParametersUpdateResponse;
import com.brivibex.dordelix.model.cloud.parameters.RemoteExternalParameter;
import com.brivibex.dordelix.model.commissioning.CloudCallDecommissioning;
import com.brivibex.dordelix.model.commissioning.CommissioningConfig;
import com.brivibex.dordelix.model.commissioning.CommissioningPackage;
import com.brivibex.dordelix.model.commissioning.MetadataInfo;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.model.location.ScoredLocationEvent;
import com.brivibex.dordelix.model.log.ServiceEvent;
import com.brivibex.dordelix.request.RequestError;
import com.brivibex.dordelix.response.ConfigFileDetailsResponse;
import com.brivibex.dordelix.response.TrustedCustomer;
import com.brivibex.dordelix.response.UserConfigResponse;
import com.brivibex.dordelix.utils.HashUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Created lazily as a singleton, so every caller shares one instance and one appContext.
 */
public class CloudApiManager {

    private static CloudApiManager instance;
    /**
     * Holds the application context taken from the caller's context, so the singleton does not
     * keep a shorter-lived context such as an Activity reachable.
     */
    private final Context appContext;

    private CloudApiManager(Context appContext) {
        this.appContext = appContext.getApplicationContext();
    }

    /**
     * The first call creates the instance. Later calls return that instance and ignore the context
     * they pass.
     */
    public static CloudApiManager getInstance(Context appContext) {
        if(instance == null) {
            instance = new CloudApiManager(appContext);
        }

        return instance;
    }

    /**
     * This method will get an authentication token from the cloud
     */
    public BearerToken getToken(String username, String password, int versionCode) throws RequestError {
        // Uses the app's own client id from resources. requestToken takes the client id as an
        // argument, so a caller inside the package can request a token for another client id.
        return requestToken(username, password, versionCode, appContext.getString(R.string.API_CALL_CLIENT_ID));
    }

    /**
     * This method will get an authentication token from the cloud for the given client id
     */
    BearerToken requestToken(String username, String password, int versionCode, String clientId)
            throws RequestError {
        // Token calls pass 0 where other calls pass an API path resource, and they send no
        // Authorization.
        CloudCallResolver<BearerToken> cloudCallResolver = new CloudCallResolver<>(appContext,
                "cloud-auth.example", 0, R.string.API_CALL_GET_TOKEN,
                null, false, BearerToken.class);
        cloudCallResolver.addParam("grant_type", appContext.getString(R.string.API_CALL_GET_TOKEN_GRANT_TYPE));
        cloudCallResolver.addParam("username", username);
        cloudCallResolver.addParam("password", password);
        cloudCallResolver.addParam("client_id", clientId);
        // The numeric version code is sent as the app_version parameter next to the credentials.
        cloudCallResolver.addParam("app_version", versionCode);

        return cloudCallResolver.post();
    }

    public BearerToken refreshToken(BearerToken token, int versionCode) throws RequestError {
        // A missing token and a server answer of ACCOUNT_UNKNOWN both reach the caller as
        // INVALID_AUTH_KEY. Any other RequestError is rethrown unchanged.
        try {
            if(token != null) {
                CloudCallResolver<BearerToken> cloudCallResolver = new CloudCallResolver<>(appContext,
                        "cloud-auth.example", 0, R.string.API_CALL_GET_TOKEN,
                        null, false, BearerToken.class);
                cloudCallResolver.addParam("grant_type", appContext.getString(R.string.API_CALL_REFRESH_TOKEN_GRANT_TYPE));
                cloudCallResolver.addParam("client_id", appContext.getString(R.string.API_CALL_CLIENT_ID));
                cloudCallResolver.addParam("refresh_token", token.getRefreshToken());
                cloudCallResolver.addParam("app_version", versionCode);

                return cloudCallResolver.post();
            } else {
                // The catch below converts this to INVALID_AUTH_KEY, the same as a server-side
                // ACCOUNT_UNKNOWN.
                throw new RequestError(RequestError.RequestErrorType.ACCOUNT_UNKNOWN);
            }
        } catch(RequestError e) {
            if(e.getErrorType() == RequestError.RequestErrorType.ACCOUNT_UNKNOWN) {
                throw new RequestError(RequestError.RequestErrorType.INVALID_AUTH_KEY);
            } else {
                throw e;
            }
        }
    }

    public void logout(BearerToken token) throws RequestError {
        // Posts to the account logout call with the token as authorization. Nothing is returned,
        // and a failure surfaces as RequestError.
        new CloudCallResolver<>(appContext, "cloud-auth.example",
                R.string.API_PATH_ACCOUNT, R.string.API_CALL_LOGOUT, null, false, Void.class)
                .setAuthorization(token)
                .post();
    }

    public UserDetailsResponse getUserDetails(BearerToken token) throws RequestError {
        return new CloudCallResolver<>(appContext, "cloud-gateway.example",
                R.string.API_PATH_MOBILE_SERVICE, R.string.API_CALL_USER_DETAILS, null, false,
                UserDetailsResponse.class).setAuthorization(token).get();
    }

    public void resetPassword(String email) throws RequestError {
        // The body is a JSON object with a single Email field, and the call carries no
        // authorization.
        ObjectNode params = JsonMapperProvider.getJsonMapper().createObjectNode();
        params.put("Email", email);

        CloudCallResolver<Void> callResolver = new CloudCallResolver<>(appContext,
                "cloud-auth.example", R.string.API_PATH_ACCOUNT,
                R.string.API_CALL_FORGOTTEN_PASSWORD, null, false, Void.class).setOutput(params);

        callResolver.post();
    }

    /**
     * When removeLongTimeout is true, the call uses the shorter commissioning-package timeout from
     * resources. Otherwise this method sets no timeout.
     */
    public List<TrustedCustomer> getTrustedCustomers(BearerToken token, boolean removeLongTimeout) throws RequestError {
        CloudCallResolver<List<TrustedCustomer>> callResolver = new CloudCallResolver<>(appContext,
                        "cloud-gateway.example",
                        R.string.API_PATH_MOBILE_SERVICE, R.string.API_CALL_TRUSTED_CUSTOMERS, null, false,
                        new TypeReference<List<TrustedCustomer>>() {
                        })
                        .setAuthorization(token);

        if(removeLongTimeout) {
            callResolver.setCallTimeout(appContext.getResources().getInteger(R.integer.CONFIG_COMMISSIONING_PACKAGE_SHORT_TIMEOUT_MILLIS));
        }

        return callResolver.get();
    }

    public Map<Integer, CommissioningPackage> getRegularCommissioningPackages(BearerToken token,
            boolean isCheckEnabled) throws RequestError {
        // The map always ends up with exactly one entry. isCheckEnabled only decides whether the
        // short timeout is applied.
        Map<Integer, CommissioningPackage> commissioningPackages = new HashMap<>();
        CloudCallResolver<CommissioningPackage> cloudCallResolver =
                new CloudCallResolver<>(appContext, "cloud-gateway.example",
                        R.string.API_PATH_MOBILE_SERVICE, R.string.API_CALL_COMMISSIONING_PACKAGE, null,
                        false, CommissioningPackage.class).setAuthorization(token);

        if(isCheckEnabled) {
            cloudCallResolver.setCallTimeout(appContext.getResources().getInteger(R.integer.CONFIG_COMMISSIONING_PACKAGE_SHORT_TIMEOUT_MILLIS));
        }

        CommissioningPackage commissioningPackage = cloudCallResolver.get();

        // The fetched package is keyed by the customer id of the user currently authenticated in
        // CredentialsController. If the response is null, a null value is stored under that key.
        commissioningPackages.put(CredentialsController.getInstance(appContext).getSync().getAuthenticatedUser().getCustomerId(), commissioningPackage);

        return commissioningPackages;
    }

    public UserConfigResponse getFilesForCustomer() throws RequestError {
        // Unlike most methods here, the token comes from CredentialsController rather than from a
        // parameter. The short commissioning-package timeout is always applied.
        CloudCallResolver<UserConfigResponse> cloudCallResolver =
                new CloudCallResolver<>(appContext, "cloud-gateway.example",
                        R.string.API_PATH_DEVICE_CONFIG_FILES, R.string.API_CALL_GET_FILES_FOR_CUSTOMER,
                        null, false, UserConfigResponse.class).setAuthorization(
                        CredentialsController.getInstance(appContext)
                                .getSync().getBearerToken());

        cloudCallResolver.setCallTimeout(
                appContext.getResources().getInteger(R.integer.CONFIG_COMMISSIONING_PACKAGE_SHORT_TIMEOUT_MILLIS));

        return cloudCallResolver.get();
    }

    public ConfigFileDetailsResponse getFileDetails(int id) throws RequestError {
        CloudCallResolver<ConfigFileDetailsResponse> cloudCallResolver =
                new CloudCallResolver<>(appContext, "cloud-gateway.example",
                        R.string.API_PATH_DEVICE_CONFIG_FILES, R.string.API_CALL_GET_FILE,
                        null, false, ConfigFileDetailsResponse.class).setAuthorization(
                        CredentialsController.getInstance(appContext).
                                getSync().getBearerToken());

        // The file id is sent as the request parameter id. Like getFilesForCustomer, this uses the
        // stored token and the short timeout.
        cloudCallResolver.addParam("id", id);
        cloudCallResolver.setCallTimeout(
                appContext.getResources().getInteger(R.integer.CONFIG_COMMISSIONING_PACKAGE_SHORT_TIMEOUT_MILLIS));
        return cloudCallResolver.get();
    }

    public void commissionCooler(BearerToken token, CommissioningConfig configuration) throws RequestError {
        // The controller serial number is the call group, and the call is marked as a group
        // blocker. configuration must carry a NexoController, or this throws NullPointerException
        // before any request is sent.
        new CloudCallResolver<>(appContext, "cloud-gateway.example",
                R.string.API_PATH_MOBILE_SERVICE, R.string.API_CALL_COMMISSION2,
                configuration.getNexoController().getSerialNumber(), true, Void.class)
                .setAuthorization(token).setCallGroupBlocker(true).setOutput(configuration).post();
    }

    public List<MetadataInfo> getMetadataBySerialNumbers(BearerToken token, List<String> serialNumbers)
            throws RequestError {
        // The list of serial numbers is serialized as the posted body. The response is read
        // through a TypeReference so the MetadataInfo element type survives erasure.
        return new CloudCallResolver<>(appContext, "cloud-gateway.example",
                R.string.API_PATH_METADATA, R.string.API_CALL_GET_METADATA_BY_SERIAL_NUMBERS,
                null, false, new TypeReference<List<MetadataInfo>>() {
                }).setAuthorization(token)
                .setOutput(serialNumbers).post();
    }

    public List<MetadataInfo> getMetadataByStoreIds(BearerToken token, List<String> storeIds) throws RequestError {
        // Works like getMetadataBySerialNumbers, but posts store ids to the store-id call.
        return new CloudCallResolver<>(appContext, "cloud-gateway.example",
                R.string.API_PATH_METADATA, R.string.API_CALL_GET_METADATA_BY_STORE_IDS,
                null, false, new TypeReference<List<MetadataInfo>>() {
                }).setAuthorization(token)
                .setOutput(storeIds).post();
    }

    public void updateMetadata(BearerToken token, MetadataInfo metadata) throws RequestError {
        new CloudCallResolver<>(appContext, "cloud-gateway.example",
                R.string.API_PATH_METADATA, R.string.API_CALL_UPDATE_METADATA,
                null, false, Void.class).setAuthorization(token).setOutput(metadata).post();
    }

    CloudCallDevicePosition buildDevicePosition(String mDeviceUUID, ScoredLocationEvent event,
            NexoController nexoController) {
        // Copies the controller identity and the scored location into the body. Latitude and
        // longitude are narrowed from double to float, and accuracy is truncated to int. The
        // period time is when the score was calculated, not when the fix was taken.
        CloudCallDevicePosition devicePosition = new CloudCallDevicePosition();
        devicePosition.setSerialNumber(nexoController.getSerialNumber());
        devicePosition.setFirmwareVersion(nexoController.getFirmwareVersion());
        devicePosition.setCustomerAssetId(nexoController.getCustomerAssetId());
        devicePosition.setMDeviceUUID(mDeviceUUID);
        devicePosition.setPosition(new Position());
        devicePosition.getPosition().setLat((float) event.getLocationGeoEvent().getLatitude());
        devicePosition.getPosition().setLong((float) event.getLocationGeoEvent().getLongitude());
        devicePosition.setPeriodTimeUTC(event.getScoreCalculatedTime());
        // The offset is in minutes for that instant, so daylight saving is included. At UTC+2,
        // getOffset returns 7200000 ms, and dividing by 60000 gives 120.
        devicePosition.setUtcOffSet(TimeZone.getDefault()
                .getOffset(devicePosition.getPeriodTimeUTC().getTime()) / 60000);
        devicePosition.setAccuracy((int) event.getLocationGeoEvent().getAccuracy());
        devicePosition.setRSSI(event.getLocationRSSIEvent().getRSSI());
        // Sent as the same fixed string on every position upload.
        devicePosition.setDetectionTypeId("5");
        // This is the age of the fix when the score was computed, in whole seconds. A score time
        // 12500 ms after the fix timestamp gives 12500 / 1000 = 12, with the remainder dropped by
        // integer division.
        devicePosition.setLocationAgeSeconds(
                (int) ((event.getScoreCalculatedTime().getTime() - event.getLocationGeoEvent()
                        .getTimestamp().getTime()) / 1000));
        return devicePosition;
    }

    /**
     * @param mDeviceUUID     - the mobile phone device id.
     * @param geoLocation     - the geo location event containing best position information
     * @param nexoController  - the nexo controller model
     */
    public void devicePosition(BearerToken token, String mDeviceUUID, ScoredLocationEvent geoLocation,
            NexoController nexoController) throws RequestError {
        // The body comes from buildDevicePosition, and the serial number is also the call group.
        // The call is posted at once.
        new CloudCallResolver<>(appContext, "cloud-gateway.example",
                R.string.API_PATH_MOBILE_SERVICE, R.string.API_CALL_DEVICE_POSITION,
                nexoController.getSerialNumber(), true, Void.class)
                .setAuthorization(token)
                .setOutput(buildDevicePosition(mDeviceUUID, geoLocation, nexoController))
                .post();
    }

    private CloudCallResolver<Void> buildDecommissionCall(BearerToken token,
            NexoController nexoController,
            String customerAssetId) {
        // Shared by decommission and createDecommissionCall, so the sent request and the returned
        // CloudCall are built the same way. The period time is the moment this builder runs.
        CloudCallDecommissioning decommissioning = new CloudCallDecommissioning();
        decommissioning.setNexoController(nexoController);
        decommissioning.setCustomerAssetId(customerAssetId);
        decommissioning.setPeriodTimeUTC(new Date());
        decommissioning.setUtcOffSet(TimeZone.getDefault().getOffset(decommissioning.getPeriodTimeUTC().getTime()) / 60000);
        // A null controller is accepted here. It leaves the call with no group, and the body then
        // carries a null controller.
        String serialNumberCallGroup = nexoController != null ? nexoController.getSerialNumber() : null;

        return new CloudCallResolver<>(appContext, "cloud-gateway.example",
                R.string.API_PATH_MOBILE_SERVICE, R.string.API_CALL_DECOMMISSION,
                serialNumberCallGroup, true, Void.class)
                .setAuthorization(token).setCallGroupBlocker(true)
                .setOutput(decommissioning);
    }

    void decommission(BearerToken token, NexoController nexoController, String customerAssetId)
            throws RequestError {
        buildDecommissionCall(token, nexoController, customerAssetId).post();
    }

    void executeCloudCall(BearerToken token, CloudCall cloudCall) throws RequestError {
        // Rebuilds a resolver from a stored CloudCall by copying its authority, paths, group,
        // parameters, bodies, attempt number and gen2 model. It then sends the request with the
        // method the call records. Any response is discarded because the resolver is typed to
        // Void.
        CloudCallResolver<Void> resolver =
                new CloudCallResolver<>(appContext, cloudCall.getAuthority(),
                        cloudCall.getApiPath(), cloudCall.getCallPath(), cloudCall.getCallGroup(),
                        true, Void.class);

        // Marks the resolver as a cache call. No other method in this class sets this flag.
        resolver.setCacheCall(true);
        resolver.setParams(cloudCall.getParams());
        resolver.setOutput(cloudCall.getOutputPOJO());
        resolver.setOutputPlainText(cloudCall.getOutputPlainText());
        resolver.setAuthorization(token);
        resolver.setAttemptNumber(cloudCall.getAttemptNumber());
        resolver.setGen2CloudParamsModel(cloudCall.getgen2CloudParamsModel());
        // isPost selects post. Any other call is sent as a get.
        if(cloudCall.isPost()) {
            resolver.post();
        } else {
            resolver.get();
        }
    }

    CloudCall createDecommissionCall(BearerToken token,
            NexoController nexoController,
            String customerAssetId) {
        // Returns the decommission request as a CloudCall instead of sending it.
        return buildDecommissionCall(token, nexoController, customerAssetId).generateCloudCall(true);
    }

    private CloudCallResolver<Void> buildParameterUploadCall(BearerToken token,
            NexoController nexoController,
            List<ServiceEvent> parametersValues) {
        // Shared by the immediate and returned forms of the parameter upload. nexoController must
        // be non-null, because its serial number becomes the call group.
        CloudCallParameterUpload parameterUpload = new CloudCallParameterUpload();
        parameterUpload.setNexoController(nexoController);
        parameterUpload.setParameterValues(parametersValues);

        return new CloudCallResolver<>(appContext, "cloud-gateway.example",
                R.string.API_PATH_MOBILE_SERVICE, R.string.API_CALL_PARAMETER_UPLOAD,
                nexoController.getSerialNumber(), true, Void.class)
                .setAuthorization(token).setOutput(parameterUpload);
    }

    void uploadParameters(BearerToken token, NexoController nexoController, List<ServiceEvent> parametersValues)
            throws RequestError {
        buildParameterUploadCall(token, nexoController, parametersValues).post();
    }

    CloudCall createParameterUploadCall(BearerToken token, NexoController nexoController, List<ServiceEvent> parametersValues) {
        // Returns the same parameter upload as a CloudCall without sending it.
        return buildParameterUploadCall(token, nexoController, parametersValues).generateCloudCall(true);
    }

    /**
     * Uploads the events logged on the device.
     */
    void uploadEvents(BearerToken token, NexoController nexoController,
            List<NexoEvent> deviceEvents) throws RequestError {
        // The events and the controller are wrapped in one body and posted at once. This upload
        // has no CloudCall-returning form.
        CloudCallEventUpload eventUpload = new CloudCallEventUpload();
        eventUpload.setNexoController(nexoController);
        eventUpload.setDeviceEvents(deviceEvents);

        new CloudCallResolver<>(appContext, "cloud-gateway.example",
                R.string.API_PATH_MOBILE_SERVICE, R.string.API_CALL_EVENT_UPLOAD,
                nexoController.getSerialNumber(), true, Void.class)
                .setAuthorization(token)
                .setOutput(eventUpload)
                .post();
    }

    PayLoadEntry createPayLoadEntry(int count, Date date, PayLoadMarkers markers, String data) {
        // date must be non-null, because its time is read to compute the offset in minutes.
        PayLoadEntry payLoadEntry = new PayLoadEntry();
        payLoadEntry.setData(data);
        payLoadEntry.setCount(count);
        payLoadEntry.setPeriodTimeUTC(date);
        payLoadEntry.setUtcOffSet(
                TimeZone.getDefault().getOffset(payLoadEntry.getPeriodTimeUTC().getTime()) / 60000);
        payLoadEntry.setMarkers(markers);

        return payLoadEntry;
    }

    /**
     * Builds a list of <code>PayLoadEntry</code> from a <code>List</code> of <code>Date</code>,
     * a <code>List</code> of <code>Integer</code> counters, a <code>List</code> of
     * <code>PayLoadMarkers</code> and a <code>List</code> of <code>String</code> data columns.
     *
     * @param dateTimes  The list of <code>Date</code> used as the period times.
     * @param counters   The list of <code>Integer</code> used as the counts.
     * @param markers    The list of <code>PayLoadMarkers</code> used as the markers.
     * @param dataValues The list of <code>String</code> used as the data.
     * @return The list of <code>PayLoadEntry</code> objects representing the data columns provided.
     * If the dates, counters or data are missing or their sizes are not the same, <code>null</code> is returned.
     */
    private static ArrayList<PayLoadEntry> buildPayLoadEntries(
            List<Date> dateTimes, List<Integer> counters, List<PayLoadMarkers> markers,
            List<String> dataValues) {
        // Only dateTimes, counters and dataValues are null- and size-checked. markers must be
        // non-null and at least as long as dataValues, because it is read at each index. For
        // example, 3 dates, 3 counters and 2 data strings fail the check and return null, while
        // three of each give three entries.
        if(dateTimes != null && counters != null && dataValues != null
                && dateTimes.size() == counters.size() && counters.size() == dataValues.size()) {
            ArrayList<PayLoadEntry> payLoadEntries = new ArrayList<>();

            // Index i pairs the i-th date, counter, marker and data value into one entry. The
            // offset is computed from that entry's own date.
            for(int i = 0; i < dataValues.size(); i++) {
                PayLoadEntry payLoadEntry = new PayLoadEntry();
                payLoadEntry.setData(dataValues.get(i));
                payLoadEntry.setPeriodTimeUTC(dateTimes.get(i));
                payLoadEntry.setUtcOffSet(TimeZone.getDefault()
                        .getOffset(payLoadEntry.getPeriodTimeUTC().getTime()) / 60000);
                payLoadEntry.setCount(counters.get(i));
                payLoadEntry.setMarkers(markers.get(i));
                payLoadEntries.add(payLoadEntry);
            }

            return payLoadEntries;
        } else {
            return null;
        }
    }

    ArrayList<PayLoadEntry> entriesFromColumns(List<Date> dateTimes, List<Integer> counters, List<PayLoadMarkers> markers,
            List<String> dataValues) {
        // Delegates unchanged to buildPayLoadEntries. So do the four variants below, so all five
        // return the same result for the same input.
        return buildPayLoadEntries(dateTimes, counters, markers, dataValues);
    }

    ArrayList<PayLoadEntry> entriesFromColumnsDup(List<Date> dateTimes, List<Integer> counters, List<PayLoadMarkers> markers,
            List<String> dataValues) {
        return buildPayLoadEntries(dateTimes, counters, markers, dataValues);
    }

    ArrayList<PayLoadEntry> entriesFromColumnsBatch(List<Date> dateTimes, List<Integer> counters, List<PayLoadMarkers> markers,
            List<String> dataValues) {
        return buildPayLoadEntries(dateTimes, counters, markers, dataValues);
    }

    ArrayList<PayLoadEntry> entriesFromColumnsSeries(List<Date> dateTimes, List<Integer> counters, List<PayLoadMarkers> markers,
            List<String> dataValues) {
        return buildPayLoadEntries(dateTimes, counters, markers, dataValues);
    }

    ArrayList<PayLoadEntry> entriesFromColumnsCopy(List<Date> dateTimes, List<Integer> counters, List<PayLoadMarkers> markers,
            List<String> dataValues) {
        return buildPayLoadEntries(dateTimes, counters, markers, dataValues);
    }

    private String newTransactionId() {
        // The id is HashUtils.hash128 of the current time in milliseconds, so it is derived from
        // the clock.
        return HashUtils.hash128(new Date().getTime());
    }

    public CloudCall generateDataUploadCloudCall(String deviceUUID, NexoController nexoController,
            PayLoad payLoad, SyncStats syncStats) {
        // Assembles the data upload body: a user with the device UUID and app info, the
        // controller, the payload, sync stats and a new transaction id. It returns the body as a
        // CloudCall without sending it. No token is attached here; executeCloudCall sets one when
        // it runs such a call.
        CloudCallDataUpload cloudCallDataUpload = new CloudCallDataUpload();
        cloudCallDataUpload.setUser(new User());
        cloudCallDataUpload.getUser().setMDeviceUUID(deviceUUID);
        // AppInfo records whether automatic sync is enabled in MainPreferences at the moment the
        // call is generated.
        cloudCallDataUpload.getUser().setAppInfo(new AppInfo(appContext, MainPreferences.isAutoSync(appContext)));
        cloudCallDataUpload.setNexoController(nexoController);
        cloudCallDataUpload.setPayLoad(payLoad);
        cloudCallDataUpload.setSyncStats(syncStats);
        cloudCallDataUpload.setTransactionId(newTransactionId());

        CloudCallResolver<Void> cloudCallResolver = new CloudCallResolver<>(appContext,
                "cloud-gateway.example", R.string.API_PATH_MOBILE_SERVICE,
                R.string.API_CALL_DATA_UPLOAD, cloudCallDataUpload.getNexoController().getSerialNumber(),
                true, Void.class);
        cloudCallResolver.setOutput(cloudCallDataUpload);
        // The serial number read back from the body is the call group, so nexoController must be
        // non-null.
        return cloudCallResolver.generateCloudCall(true);
    }

    public void postUpdateParameters(BearerToken token, List<RemoteExternalParameter> parametersValues,
            NexoIdentifier nexoIdentifier) throws RequestError {
        // Wraps the parameter list and the device serial number in one request and posts it to the
        // gateway mobile service path, with no call group.
        ParametersUpdateRequest updateRequest = new ParametersUpdateRequest();
        updateRequest.setDeviceSn(nexoIdentifier.getSerialNumber());
        updateRequest.setRemoteParameters(parametersValues);

        new CloudCallResolver<>(appContext, "cloud-gateway.example",
                R.string.API_PATH_GATEWAY_MOBILE_SERVICE, R.string.API_CALL_POST_UPDATE_PARAMETERS,
                null, false, Void.class).setAuthorization(token).setOutput(updateRequest).post();
    }

    public List<ParametersUpdateResponse> getParametersToUpdate(BearerToken token, NexoIdentifier nexoIdentifier)
            throws RequestError {
        // Fetches pending parameter updates for one device. The serial number is sent as the
        // deviceSn parameter.
        CloudCallResolver<List<ParametersUpdateResponse>> cloudCallResolver =
                new CloudCallResolver<>(appContext, "cloud-gateway.example",
                        R.string.API_PATH_GATEWAY_MOBILE_SERVICE, R.string.API_CALL_GET_UPDATE_PARAMETERS,
                        null, false, new TypeReference<List<ParametersUpdateResponse>>() {}).setAuthorization(
                        token);
        cloudCallResolver.addParam("deviceSn", nexoIdentifier.getSerialNumber());

        return cloudCallResolver.get();
    }

    public List<ParameterValue> getDeviceParameters(BearerToken token, String customerAssetId) throws RequestError {
        CloudCallResolver<List<ParameterValue>> callResolver = new CloudCallResolver<>(appContext,
                        "cloud-gateway.example",
                        R.string.API_PATH_MOBILE_SERVICE, R.string.API_CALL_GET_DEVICE_PARAMETERS,
                        null, false, new TypeReference<List<ParameterValue>>() {
                        }).setAuthorization(token);
        // Looks up parameters by customer asset id. The response is read as a list through a
        // TypeReference.
        callResolver.addParam("customerAssetId", customerAssetId);
        return callResolver.get();
    }

    void uploadGen2Events(BearerToken token, NexoController nexoController, String plainText) throws RequestError {
        // One timestamp feeds both the time and the offset, so they describe the same instant. The
        // offset is in minutes, for example 60 at UTC+1.
        long timeStamp = new Date().getTime();
        Integer utcOffSet = java.util.TimeZone.getDefault().getOffset(timeStamp) / 60000;
        // Posts already formatted event text as a plain-text body. Device details travel
        // separately in a Gen2CloudParamsModel.
        new CloudCallResolver<>(appContext,
                "cloud-gateway.example", R.string.API_PATH_GEN2,
                R.string.API_CALL_GEN2_UPLOAD_EVENTS,
                nexoController.getSerialNumber(), true, Void.class)
                .setAuthorization(token)
                .setOutputPlainText(plainText)
                .setGen2CloudParamsModel(new Gen2CloudParamsModel(nexoController.getSerialNumber(),
                        nexoController.getCustomerAssetId(), nexoController.getNexoIdentifier().getNexoType()
                        .toString(), nexoController.getFirmwareVersion(), CloudController.getInstance(appContext).
                        getNexoDeviceType(), "1.0",NexoDataType.EVENT, timeStamp,utcOffSet))
                .post();
    }

    public void uploadFileToDropbox(BearerToken token, String path, byte[] data) throws RequestError{
        // A null byte array and a null or empty path both raise FILE_NOT_FOUND before any request
        // is sent.
        if (data == null)
            throw new RequestError(RequestError.RequestErrorType.FILE_NOT_FOUND);
        if(!TextUtils.isEmpty(path)) {
            // These upload options are serialized to JSON and sent in a header whose name comes
            // from resources. The bytes themselves go as the body.
            DropboxContentUploadParams uploadParams = new DropboxContentUploadParams();
            uploadParams.setAutoRename(true);
            uploadParams.setMode("add");
            uploadParams.setMute(false);
            uploadParams.setStrictConflict(false);
            uploadParams.setPath(path);
            try {
                // Authority, path and call all come from resources here, not from the fixed
                // gateway authority used elsewhere.
                new CloudCallResolver<>(appContext,
                        appContext.getString(R.string.CONFIG_DROPBOX_API_AUTHORITY),
                        R.string.CONFIG_DROPBOX_API_PATH_FILES, R.string.CONFIG_DROPBOX_API_CALL_UPLOAD,
                        null, false, Void.class)
                        .setAuthorization(token)
                        .addHeaderValue(appContext.getString(R.string.CONFIG_DROPBOX_API_CALL_PARAMS_HEADER_NAME),
                                JsonMapperProvider.getJsonGenericMapper().writeValueAsString(uploadParams))
                        .setOutputBytes(data)
                        .post();
            }catch(JsonProcessingException exc){
                // A failure to serialize the options is reported as INVALID_DATA, so callers only
                // need to handle RequestError.
                throw new RequestError(RequestError.RequestErrorType.INVALID_DATA);
            }
        }else{
            throw new RequestError(RequestError.RequestErrorType.FILE_NOT_FOUND);
        }
    }


}
