/*
 * Runs location work on the shared request executor so that callers return at once, and hands the
 * real work to a LocationControllerSyncImpl built around the given data sender. The three
 * request-style calls create a request first, then report through the BasicController commit
 * methods: loading, then success or error. The RSSI append and commissioning-change calls report
 * nothing back. The native-API flag is only stored and read back here.
 */
package com.brivibex.dordelix.location;

import android.content.Context;
import android.net.Uri;

import com.brivibex.dordelix.cloud.CredentialsController;
import com.brivibex.dordelix.core.BasicController;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.model.location.LocationGeoEvent;
import com.brivibex.dordelix.request.RequestError;
import com.brivibex.dordelix.request.RequestManager;
import com.brivibex.dordelix.request.Requests;

import java.io.File;

public class LocationControllerImpl extends BasicController implements LocationController {

    private LocationControllerSyncImpl sync;

    private boolean usingNativeLocationApi;

    /**
     * Package-private, so instances are built inside this package, where
     * LocationControllerProvider creates them.
     */
    LocationControllerImpl(Context context, LocationDataSender locationDataSender) {
        super(context);
        this.sync = new LocationControllerSyncImpl(context, locationDataSender);
    }

    private void appendRssiEvent(NexoIdentifier nexoIdentifier, int rssi) {
        getSync().onRssiReceived(nexoIdentifier, rssi);
    }

    /**
     * Passes lastSend as false, so this send is not marked as the final one.
     */
    private void flushLocationEvents() {
        getSync().sendLocationEvents(false);
    }

    /**
     * Loading is committed before any work. The export with argument true becomes a file Uri and
     * is paired with the signed-in user's email. A RequestError thrown by the export ends the
     * request with that error instead of success.
     */
    private void emailLocationEventsLog(Requests.LocationEventsLogForEmailRequest request) {
        commitRequestLoading(request);
        try {
            File locationEventsLogFile = getSync().exportEvents(true);
            Uri uri = Uri.fromFile(locationEventsLogFile);
            String email = CredentialsController.getInstance(getContext()).getSync().getAuthenticatedUser().getEmail();
            commitRequestSuccess(request, uri, email);
        } catch (RequestError requestError) {
            commitRequestError(request, requestError);
        }
    }

    /**
     * Follows the same path as the email export, but calls exportEvents(false) and reports the
     * file's absolute path as a string.
     */
    private void saveLocationEventsOnDisk(Requests.SaveLocationEventsOnDiskRequest request) {
        commitRequestLoading(request);
        try {
            String logPath = getSync().exportEvents(false).getAbsolutePath();
            commitRequestSuccess(request, logPath);
        } catch (RequestError e) {
            commitRequestError(request, e);
        }
    }

    private void fetchBestGeoLocation(Requests.BestGeoLocationRequest request, NexoIdentifier tagNexoIdentifier) {
        commitRequestLoading(request);
        // A null result means no location is known for the tag, so the request ends with
        // NOT_FOUND.
        LocationGeoEvent locationGeoEvent = getSync().getBestLocation(tagNexoIdentifier);
        if (locationGeoEvent != null) {
            commitRequestSuccess(request, tagNexoIdentifier, locationGeoEvent);
        } else {
            commitRequestError(request, new RequestError(RequestError.RequestErrorType.NOT_FOUND));
        }
    }

    @Override
    public boolean isUsingNativeLocationApi() {
        return usingNativeLocationApi;
    }

    @Override
    public void notifyDevicesCommissioningStateChanged() {
        // The flush runs on the executor thread, so this call never blocks on sending.
        RequestManager.getInstance().getRequestExecutor().execute(this::flushLocationEvents);
    }

    @Override
    public void requestAppendRSSIEvent(NexoIdentifier nexoIdentifier, int rssi) {
        RequestManager.getInstance().getRequestExecutor().execute(() -> appendRssiEvent(nexoIdentifier, rssi));
    }

    @Override
    public int requestBestGeoLocation(NexoIdentifier nexoIdentifier) {
        // The request is created before it is queued so that its id can be returned right away;
        // later commits for this request carry the same id.
        Requests.BestGeoLocationRequest request = RequestManager.getInstance().createRequest(Requests.BestGeoLocationRequest.class);
        RequestManager.getInstance().getRequestExecutor().execute(() -> fetchBestGeoLocation(request, nexoIdentifier));
        return request.getRequestId();
    }

    @Override
    public int requestLocationEventsForEmail() {
        Requests.LocationEventsLogForEmailRequest request = RequestManager.getInstance().createRequest(Requests.LocationEventsLogForEmailRequest.class);
        RequestManager.getInstance().getRequestExecutor().execute(() -> emailLocationEventsLog(request));
        return request.getRequestId();
    }

    @Override
    public int requestSaveBleLogOnDisk() {
        Requests.SaveLocationEventsOnDiskRequest request = RequestManager.getInstance().createRequest(Requests.SaveLocationEventsOnDiskRequest.class);
        RequestManager.getInstance().getRequestExecutor().execute(() -> saveLocationEventsOnDisk(request));
        return request.getRequestId();
    }

    @Override
    public void setUsingNativeLocationApi(boolean usingNativeLocationApi) {
        // Only stored; the only reader in this class is isUsingNativeLocationApi.
        this.usingNativeLocationApi = usingNativeLocationApi;
    }

    /**
     * The return type is narrowed to the implementation so that this class can call
     * onRssiReceived, exportEvents and getBestLocation, which the LocationControllerSync interface
     * does not declare.
     */
    @Override
    public LocationControllerSyncImpl getSync() {
        return sync;
    }
}
