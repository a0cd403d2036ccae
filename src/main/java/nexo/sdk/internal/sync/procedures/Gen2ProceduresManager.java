/*
 * Authorization, the two metadata calls and verification each come as a blocking method returning
 * a result object and as a listener method that runs it on a single worker thread and posts the
 * answer to the main looper; the sync has only the listener form. That worker, the main Handler
 * and the syncRunning flag are shared, so listener requests run in submission order and at most
 * one sync is admitted at a time. Metadata, verification and sync first check the engine's
 * authenticated state, so authorize has to succeed before them. A sync runs syncCooler, then
 * runSync (discovery on, controller found), then syncConnected on the device's executor, then
 * discovery off and disconnect.
 */
package nexo.sdk.internal.sync.procedures;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.brivibex.dordelix.cloud.CloudApiManager;
import com.brivibex.dordelix.cloud.CredentialsController;
import com.brivibex.dordelix.core.JsonMapperProvider;
import com.brivibex.dordelix.core.MainPreferences;
import com.brivibex.dordelix.log.RoomLogController;
import com.brivibex.dordelix.model.cloud.PayLoad;
import com.brivibex.dordelix.model.cloud.PayLoadEntry;
import com.brivibex.dordelix.model.cloud.SyncStats;
import com.brivibex.dordelix.model.commissioning.MetadataInfo;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.nexo.ble.NexoBleDeviceOperationsExecutor;
import com.brivibex.dordelix.nexo.device.DeviceConnectionController;
import com.brivibex.dordelix.nexo.device.DeviceDataController;
import com.brivibex.dordelix.nexo.device.DeviceInfoController;
import com.brivibex.dordelix.nexo.discovery.DeviceDiscoveryController;
import com.brivibex.dordelix.nexo.error.NexoBleError;
import com.brivibex.dordelix.nexo.scanner.NexoBleDeviceParserProvider;
import com.brivibex.dordelix.nexo.scanner.NexoBleDeviceScanner;
import com.brivibex.dordelix.ownership.DefaultCustomerPermissionValidator;
import com.brivibex.dordelix.request.RequestError;
import com.brivibex.dordelix.sdk.api.GetNexoCoolerMetadataResult;
import com.brivibex.dordelix.sdk.api.NexoAuthorizationListener;
import com.brivibex.dordelix.sdk.api.NexoAuthorizationResult;
import com.brivibex.dordelix.sdk.api.NexoCoolerMetadataListener;
import com.brivibex.dordelix.sdk.api.NexoError;
import com.brivibex.dordelix.sdk.api.NexoSyncListener;
import com.brivibex.dordelix.sdk.api.NexoVerificationListener;
import com.brivibex.dordelix.sdk.api.NexoVerificationResult;
import com.brivibex.dordelix.sdk.api.UpdateNexoCoolerMetadataListener;
import com.brivibex.dordelix.sdk.api.UpdateNexoCoolerMetadataResult;
import com.brivibex.dordelix.sdk.api.model.NexoCoolerMetadata;
import com.brivibex.dordelix.sdk.implementation.model.PayloadEntryReadable;
import com.brivibex.dordelix.sdk.implementation.model.SyncData;
import com.brivibex.dordelix.sync.SyncRangeMode;
import com.brivibex.dordelix.utils.EncodingUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * What NexoSync does, on the engine: authorization with the SDK account (the settings
 * melretia.nexoUser / melretia.nexoPassword), the store metadata calls of the cloud, the check that
 * a controller belongs to the signed-in customer, and a cooler sync (find, connect, download,
 * upload through the engine's cloud queue) answered with the SyncData JSON. The listener forms run
 * on a worker thread and answer on the main thread.
 */
public class Gen2ProceduresManager {

    /**
     * Log tag for the errors logged in authorize and syncCooler.
     */
    private static final String TAG = "NexoSync";
    /**
     * Names of JVM system properties, not Android settings; authorize reads them with
     * System.getProperty, so they must be set in this process before it is called.
     */
    public static final String USER_PROPERTY = "melretia.nexoUser";
    public static final String PASSWORD_PROPERTY = "melretia.nexoPassword";

    /**
     * One thread for every listener call: a long sync holds back any authorize or metadata request
     * queued behind it.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by syncCooler's compareAndSet before the worker task is queued and cleared in that
     * task's finally block.
     */
    private final AtomicBoolean syncRunning = new AtomicBoolean(false);

    /**
     * Missing or empty properties fail with INVALID_CREDENTIALS_ERROR without any request.
     * Otherwise authenticate and then the trusted-customer download run in order; a RequestError
     * from either one, mapped by toNexoError, makes the whole result a failure even when
     * authenticate itself went through.
     */
    public NexoAuthorizationResult authorize(Context context) {
        String user = System.getProperty(USER_PROPERTY);
        String password = System.getProperty(PASSWORD_PROPERTY);
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
            return new NexoAuthorizationResult(false, new NexoError(NexoError.NexoErrorType.INVALID_CREDENTIALS_ERROR));
        }
        try {
            CredentialsController.getInstance(context).getSync().authenticate(user, password);
            // verifyBeacon's ownership check reads the trusted customers from the local store
            CredentialsController.getInstance(context).getSync().downloadTrustedCustomers(false);
            return new NexoAuthorizationResult(true, null);
        } catch (RequestError e) {
            MyBugfender.Log.e(TAG, e);
            return new NexoAuthorizationResult(false, toNexoError(e));
        }
    }

    /**
     * No device is involved, so onError gets a null id.
     */
    public void authorize(Context context, NexoAuthorizationListener listener) {
        worker.execute(() -> {
            NexoAuthorizationResult result = authorize(context);
            mainHandler.post(() -> {
                if (result.isSuccess()) {
                    listener.onAuthorizationSuccessful();
                } else {
                    listener.onError(null, result.getNexoError());
                }
            });
        });
    }

    /**
     * Asks the cloud about one store id and uses only the first returned entry; a null or empty
     * answer becomes NOT_FOUND_ERROR rather than an empty metadata object.
     */
    public GetNexoCoolerMetadataResult getMetadataForStore(Context context, String storeId) {
        if (!CredentialsController.getInstance(context).getSync().isAuthenticated()) {
            return new GetNexoCoolerMetadataResult(null, new NexoError(NexoError.NexoErrorType.INVALID_CREDENTIALS_ERROR));
        }
        try {
            // The bearer token comes from the authentication done in authorize.
            List<MetadataInfo> metadata = CloudApiManager.getInstance(context).getMetadataByStoreIds(
                    CredentialsController.getInstance(context).getSync().getBearerToken(), Collections.singletonList(storeId));
            if (metadata == null || metadata.isEmpty()) {
                return new GetNexoCoolerMetadataResult(null, new NexoError(NexoError.NexoErrorType.NOT_FOUND_ERROR));
            }
            MetadataInfo info = metadata.get(0);
            NexoCoolerMetadata coolerMetadata = new NexoCoolerMetadata();
            coolerMetadata.setControllerNexoId(info.getSerialNumber());
            coolerMetadata.setCoolerAssetId(info.getCustomerAssetId());
            coolerMetadata.setStoreId(info.getStoreId());
            coolerMetadata.setStoreName(info.getStoreName());
            return new GetNexoCoolerMetadataResult(coolerMetadata, null);
        } catch (RequestError e) {
            return new GetNexoCoolerMetadataResult(null, toNexoError(e));
        }
    }

    public void getMetadataForStore(Context context, String storeId, NexoCoolerMetadataListener listener) {
        worker.execute(() -> {
            GetNexoCoolerMetadataResult result = getMetadataForStore(context, storeId);
            mainHandler.post(() -> {
                if (result.isSuccess()) {
                    listener.onNexoCoolerMetadataReceived(result.getMetadata());
                } else {
                    listener.onError(null, result.getNexoError());
                }
            });
        });
    }

    /**
     * Copies the four metadata fields into a MetadataInfo and sends it; success only means
     * updateMetadata returned without a RequestError.
     */
    public UpdateNexoCoolerMetadataResult updateMetadata(Context context, NexoCoolerMetadata metadata) {
        if (!CredentialsController.getInstance(context).getSync().isAuthenticated()) {
            return new UpdateNexoCoolerMetadataResult(false, new NexoError(NexoError.NexoErrorType.INVALID_CREDENTIALS_ERROR));
        }
        MetadataInfo info = new MetadataInfo();
        info.setSerialNumber(metadata.getControllerNexoId());
        info.setCustomerAssetId(metadata.getCoolerAssetId());
        info.setStoreId(metadata.getStoreId());
        info.setStoreName(metadata.getStoreName());
        try {
            CloudApiManager.getInstance(context).updateMetadata(CredentialsController.getInstance(context).getSync().getBearerToken(), info);
            return new UpdateNexoCoolerMetadataResult(true, null);
        } catch (RequestError e) {
            return new UpdateNexoCoolerMetadataResult(false, toNexoError(e));
        }
    }

    public void updateMetadata(Context context, NexoCoolerMetadata metadata, UpdateNexoCoolerMetadataListener listener) {
        worker.execute(() -> {
            UpdateNexoCoolerMetadataResult result = updateMetadata(context, metadata);
            mainHandler.post(() -> {
                if (result.isSuccess()) {
                    listener.onUpdateSuccessful();
                } else {
                    // Unlike the other listener forms, the error is tagged with the controller id
                    // taken from the metadata.
                    listener.onError(metadata.getControllerNexoId(), result.getNexoError());
                }
            });
        });
    }

    /**
     * A controller is authorized when the engine's parser accepts its advertised name for the
     * signed-in customer (its own or a trusted customer, or one not commissioned yet).
     */
    public NexoVerificationResult verifyBeacon(Context context, BluetoothDevice bluetoothDevice, int timeoutSeconds) {
        if (!CredentialsController.getInstance(context).getSync().isAuthenticated()) {
            return new NexoVerificationResult(NexoVerificationResult.NexoVerificationStatus.ERROR_DURING_VERIFICATION, null,
                    new NexoError(NexoError.NexoErrorType.INVALID_CREDENTIALS_ERROR));
        }
        String name = bluetoothDevice.getName();
        // First pass only checks that the advertised name parses as a controller name; a name that
        // does not parse ends as NOT_FOUND_ERROR before any customer check.
        if (NexoBleDeviceParserProvider.getInstance().parseBluetoothName(name) == null) {
            return new NexoVerificationResult(NexoVerificationResult.NexoVerificationStatus.ERROR_DURING_VERIFICATION, null,
                    new NexoError(NexoError.NexoErrorType.NOT_FOUND_ERROR));
        }
        // Second pass with the customer permission validator; a null here means the name parses
        // but the validator refuses it, reported as NOT_AUTHORIZED.
        NexoIdentifier identifier = NexoBleDeviceParserProvider.getInstance().parseBluetoothName(context, null, 0,
                bluetoothDevice, name, DefaultCustomerPermissionValidator.createInstance(context));
        if (identifier == null) {
            return new NexoVerificationResult(NexoVerificationResult.NexoVerificationStatus.NOT_AUTHORIZED, null,
                    new NexoError(NexoError.NexoErrorType.DEVICE_NOT_AUTHORIZED));
        }
        // Only the authorized result carries a Nexo id, the controller's serial number.
        return new NexoVerificationResult(NexoVerificationResult.NexoVerificationStatus.AUTHORIZED, identifier.getSerialNumber(), null);
    }

    public void verifyBeacon(Context context, BluetoothDevice bluetoothDevice, int timeoutSeconds, NexoVerificationListener listener) {
        worker.execute(() -> {
            NexoVerificationResult result = verifyBeacon(context, bluetoothDevice, timeoutSeconds);
            mainHandler.post(() -> {
                // Three outcomes, three listener calls; the error branch passes getNexoId, which
                // is null in every error result verifyBeacon builds.
                if (result.getStatus() == NexoVerificationResult.NexoVerificationStatus.AUTHORIZED) {
                    listener.onAuthorized(bluetoothDevice, result.getNexoId());
                } else if (result.getStatus() == NexoVerificationResult.NexoVerificationStatus.NOT_AUTHORIZED) {
                    listener.onUnauthorized(bluetoothDevice);
                } else {
                    listener.onError(result.getNexoId(), result.getError());
                }
            });
        });
    }

    /**
     * Auto-sync: the engine connects and syncs the controllers it sees on its own. The saved flag
     * is read by AutoSyncMonitor, which the discovery use case (started by the background service)
     * registers.
     */
    public void setConnectingBluetoothAutomatically(Context context, boolean connectAutomatically) {
        // Only stores the preference; no scan or connection starts from this call.
        MainPreferences.setAutoSync(context, connectAutomatically);
    }

    /**
     * One sync at a time: finds the controller (timeOutSeconds), connects, downloads its data and
     * disconnects. onSuccess carries the SyncData JSON (NexoController and Payload).
     */
    public void syncCooler(Context context, String nexoId, int timeOutSeconds, NexoSyncListener listener) {
        // A second call while a sync runs is refused at once rather than queued, and its error is
        // posted to the main thread like the other answers.
        if (!syncRunning.compareAndSet(false, true)) {
            mainHandler.post(() -> listener.onError(nexoId, new NexoError(NexoError.NexoErrorType.OPERATION_ALREADY_IN_PROGRESS)));
            return;
        }
        worker.execute(() -> {
            try {
                String json = runSync(context, nexoId, timeOutSeconds, listener);
                mainHandler.post(() -> listener.onSuccess(nexoId, json));
            } catch (NexoSyncException e) {
                mainHandler.post(() -> listener.onError(nexoId, e.error));
            } catch (RuntimeException e) {
                MyBugfender.Log.e(TAG, e);
                mainHandler.post(() -> listener.onError(nexoId, new NexoError(NexoError.NexoErrorType.GENERIC_ERROR)));
            } finally {
                // Runs on every outcome, so the next syncCooler is admitted once this task ends.
                syncRunning.set(false);
            }
        });
    }

    private String runSync(Context context, String nexoId, int timeOutSeconds, NexoSyncListener listener) throws NexoSyncException {
        // Checked before discovery starts, so an unauthenticated call leaves no scan running and
        // nothing to disconnect.
        if (!CredentialsController.getInstance(context).getSync().isAuthenticated()) {
            throw new NexoSyncException(NexoError.NexoErrorType.INVALID_CREDENTIALS_ERROR);
        }
        // Stays null until findController returns, so the finally block asks for a disconnect only
        // for a controller that was found.
        NexoIdentifier identifier = null;
        // the scan loop registers on the Otto bus, which accepts the main thread only
        mainHandler.post(() -> DeviceDiscoveryController.getInstance(context).startDiscoveringDevices());
        try {
            identifier = findController(context, nexoId, timeOutSeconds);
            // identifier is assigned twice, so the lambda needs this final copy.
            final NexoIdentifier found = identifier;
            // On the controller's own executor, as the engine runs a device's procedures: the
            // keep-alive that the connection starts (a period read) queues behind the sync there.
            // From this worker it went out meanwhile, and the two requests shared the link's one
            // current command: answers fell to the other request or to none, and a command could be
            // cleared while its answer was being read.
            try {
                return NexoBleDeviceOperationsExecutor.getInstance(context).getDeviceExecutor(found.getTag())
                        .submit(() -> syncConnected(context, found, listener)).get();
            } catch (ExecutionException e) {
                // get blocks this worker until syncConnected ends on the device executor; the
                // ExecutionException is unwrapped so the catch blocks below see the original
                // NexoBleError or RequestError, while a cause that is not an Exception leaves the
                // wrapper, which ends as GENERIC_ERROR.
                throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
            }
        } catch (NexoBleError e) {
            // NOT_FOUND becomes NOT_FOUND_ERROR, UNAUTHORIZED_ACCESS becomes
            // DEVICE_NOT_AUTHORIZED, and every other BLE error type becomes
            // BLUETOOTH_CONNECTION_ERROR.
            throw new NexoSyncException(e.getErrorType() == NexoBleError.NexoBleErrorType.NOT_FOUND
                    ? NexoError.NexoErrorType.NOT_FOUND_ERROR
                    : e.getErrorType() == NexoBleError.NexoBleErrorType.UNAUTHORIZED_ACCESS
                    ? NexoError.NexoErrorType.DEVICE_NOT_AUTHORIZED : NexoError.NexoErrorType.BLUETOOTH_CONNECTION_ERROR);
        } catch (RequestError e) {
            throw new NexoSyncException(toNexoError(e).getErrorType());
        } catch (RuntimeException e) {
            // Passed on unwrapped so syncCooler logs it; without this clause it would fall into
            // the Exception branch below and be reported without a log entry.
            throw e;
        } catch (Exception e) { // the JSON, or an interrupted wait
            throw new NexoSyncException(NexoError.NexoErrorType.GENERIC_ERROR);
        } finally {
            // Stopping is posted to the main thread for the same reason as starting, and runs on
            // success and on every failure.
            mainHandler.post(() -> DeviceDiscoveryController.getInstance(context).stopDiscoveringDevices());
            if (identifier != null) {
                // Runs for every outcome once a controller was found, including a failed connect
                // or download.
                DeviceConnectionController.getInstance(context).requestDisconnectDevice(identifier, RoomLogController.OperationCause.ALL_DEVICES_DISCONNECTION);
            }
        }
    }

    private String syncConnected(Context context, NexoIdentifier identifier, NexoSyncListener listener) throws NexoBleError, RequestError, java.io.IOException {
        // Connect, then asset id, then download: the asset id labels every progress report, so it
        // is read before syncData starts.
        DeviceConnectionController.getInstance(context).getSync().connectDevice(identifier, null, null, false, false);
        final String assetId = DeviceInfoController.getInstance(context).getSync().generateNexoControllerData(identifier).getCustomerAssetId();
        // Each progress report is posted to the main thread as a normalized float keyed by the
        // asset id, not by the Nexo id.
        PayLoad payLoad = DeviceDataController.getInstance(context).getSync().syncData(identifier,
                progressInfo -> mainHandler.post(() -> listener.onCoolerProgress(assetId, (float) progressInfo.getProgressNormalized())),
                SyncStats.SyncType.FOREGROUND, SyncRangeMode.REGULAR, false);

        // SyncData starts from the controller data; the payload columns below are then filled in.
        SyncData syncData = new SyncData(DeviceInfoController.getInstance(context).getSync().generateNexoControllerData(identifier));
        // Byte width per column: app temperature and motion count are two-byte signed values, the
        // other four single unsigned bytes.
        syncData.getPayload().setAppTemp(readable(payLoad.getAppTemp(), 2));
        syncData.getPayload().setDoorCount(readable(payLoad.getDoorCount(), 1));
        syncData.getPayload().setEvapTemp(readable(payLoad.getEvap(), 1));
        syncData.getPayload().setHtMaxTemp(readable(payLoad.getHTMaxTemp(), 1));
        syncData.getPayload().setMatrix(readable(payLoad.getMatrix(), 1));
        syncData.getPayload().setMotionCount(readable(payLoad.getMotionCount(), 2));
        // A serialization failure is a checked exception here and ends in runSync's Exception
        // branch as GENERIC_ERROR.
        return JsonMapperProvider.getJsonMapper().writeValueAsString(syncData);
    }

    /**
     * The Nexo id is the serial number; a shorter id is matched as the serial's end. A controller
     * not in sight now is waited for (timeOutSeconds); one in sight is not searched again, since
     * the scanner reports an address at most every 3.5 s and a search meanwhile finds nothing.
     */
    private NexoIdentifier findController(Context context, String nexoId, int timeOutSeconds) throws NexoBleError {
        // The given id becomes a partial identifier; the scanner completes it from the controllers
        // it knows.
        NexoIdentifier partial = new NexoIdentifier(nexoId);
        NexoIdentifier identifier = NexoBleDeviceScanner.getInstance(context).findCompleteNexoIdentifier(partial);
        // Only a controller not currently discovered is searched, for up to timeOutSeconds; any
        // NexoBleError from the search goes up to runSync to be mapped.
        if (!DeviceInfoController.getInstance(context).getSync().isDiscovered(identifier)) {
            NexoBleDeviceScanner.getInstance(context).findDevice(identifier, timeOutSeconds);
        }
        return identifier;
    }

    /**
     * Hex payload columns as numbers: little-endian shorts (signed) or unsigned bytes.
     */
    private static PayloadEntryReadable readable(List<PayLoadEntry> entries, int bytesPerValue) {
        // A null or empty column gives null, leaving that SyncData field null.
        if (entries == null || entries.isEmpty()) {
            return null;
        }
        PayloadEntryReadable readable = new PayloadEntryReadable();
        List<Integer> values = new ArrayList<>();
        for (PayLoadEntry entry : entries) {
            // Entries without data are skipped, but the first entry still supplies the time fields
            // below.
            if (entry.getData() == null) {
                continue;
            }
            ByteBuffer buffer = ByteBuffer.wrap(EncodingUtils.hexStringToByteArray(entry.getData())).order(ByteOrder.LITTLE_ENDIAN);
            // Values are read in order across all entries into one list, and bytes left over that
            // cannot fill a value are dropped. With width 2, bytes 34 12 FF give one value 0x1234
            // = 4660 and FF is lost; bytes FF FF give -1. With width 1, bytes 34 12 FF give 52,
            // 18, 255.
            while (buffer.remaining() >= bytesPerValue) {
                values.add(bytesPerValue == 2 ? (int) buffer.getShort() : buffer.get() & 0xFF);
            }
        }
        readable.setData(values);
        // Only the first entry's period time and UTC offset are kept for the joined values.
        readable.setPeriodTimeUTC(entries.get(0).getPeriodTimeUTC());
        readable.setUtcOffSet(entries.get(0).getUtcOffSet());
        return readable;
    }

    /**
     * Credential failures become INVALID_CREDENTIALS_ERROR, network ones NO_NETWORK_ERROR, version
     * and role ones SECURITY_ERROR; any type not listed is split by isBleError into
     * BLUETOOTH_CONNECTION_ERROR or GENERIC_ERROR.
     */
    private static NexoError toNexoError(RequestError error) {
        switch (error.getErrorType()) {
            case ACCOUNT_UNKNOWN:
            case INVALID_AUTH_KEY:
                return new NexoError(NexoError.NexoErrorType.INVALID_CREDENTIALS_ERROR);
            case INTERNET_CONNECTION:
            case PREVIOUS_CALLS_UNSENT:
                return new NexoError(NexoError.NexoErrorType.NO_NETWORK_ERROR);
            case OLD_APP_VERSION:
            case WRONG_USER_ROLE:
                return new NexoError(NexoError.NexoErrorType.SECURITY_ERROR);
            case NOT_FOUND:
            case BLE_NOT_FOUND:
                return new NexoError(NexoError.NexoErrorType.NOT_FOUND_ERROR);
            case BLE_UNAUTHORIZED_ACCECSS:
                return new NexoError(NexoError.NexoErrorType.DEVICE_NOT_AUTHORIZED);
            default:
                return error.isBleError() ? new NexoError(NexoError.NexoErrorType.BLUETOOTH_CONNECTION_ERROR)
                        : new NexoError(NexoError.NexoErrorType.GENERIC_ERROR);
        }
    }

    /**
     * Checked carrier for a NexoError type from runSync to syncCooler, which hands e.error
     * straight to the listener.
     */
    private static final class NexoSyncException extends Exception {
        private final NexoError error;

        NexoSyncException(NexoError.NexoErrorType type) {
            this.error = new NexoError(type);
        }
    }
}
