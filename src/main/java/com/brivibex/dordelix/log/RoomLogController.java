/*
 * Records Bluetooth, cloud, UI and exception events as rows in a Room log database, and exports
 * that database as a zip file to disk, for email or to Dropbox. Each requestLog* method returns at
 * once when logging is disabled. Otherwise it writes a verbose logcat line, takes the timestamp on
 * the calling thread and queues a private add* method, which builds one entity and hands it to the
 * repository. Those writes share one single-thread executor, so they run one at a time in call
 * order, after the old-log cleanup that the constructor queues first. UI traces and exceptions are
 * gated by a resource flag instead and run on the RequestManager's request executor. The three
 * export requests also run there: they report loading, then success or error, through the
 * BasicController commit methods, while their request id goes back to the caller at once.
 */
package com.brivibex.dordelix.log;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.brivibex.dordelix.cloud.CloudController;
import com.brivibex.dordelix.cloud.CredentialsController;
import com.brivibex.dordelix.core.BasicController;
import com.brivibex.dordelix.core.MainPreferences;
import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.model.AuthenticatedUser;
import com.brivibex.dordelix.model.device.NexoDeviceInfo;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.request.BasicRequest;
import com.brivibex.dordelix.request.RequestError;
import com.brivibex.dordelix.request.RequestManager;
import com.brivibex.dordelix.request.Requests;
import com.brivibex.dordelix.room.NexoLogDatabase;
import com.brivibex.dordelix.room.entities.ExceptionLogRoom;
import com.brivibex.dordelix.room.entities.UITraceRoom;
import com.brivibex.dordelix.room.entities.ble.CloudCallRoom;
import com.brivibex.dordelix.room.entities.ble.CloudConnectionErrorRoom;
import com.brivibex.dordelix.room.entities.ble.CloudResponseRoom;
import com.brivibex.dordelix.room.entities.ble.DeviceOperationRoom;
import com.brivibex.dordelix.room.entities.ble.DordelixDeviceDiscoveredRoom;
import com.brivibex.dordelix.room.entities.ble.MergedMultiPacketResponseRoom;
import com.brivibex.dordelix.room.entities.ble.MissingPacketsInfoRoom;
import com.brivibex.dordelix.room.entities.ble.MultiPacketInfoRoom;
import com.brivibex.dordelix.room.entities.ble.NexoDeviceDiscoveredRoom;
import com.brivibex.dordelix.room.entities.ble.NexoDeviceMacChangedRoom;
import com.brivibex.dordelix.room.entities.ble.ReceivedPacketRoom;
import com.brivibex.dordelix.room.entities.ble.ReceivedUnrequiredPacketRoom;
import com.brivibex.dordelix.room.entities.ble.SendingDataRoom;
import com.brivibex.dordelix.room.repository.NexoDatabaseRepository;
import com.brivibex.dordelix.utils.DateFormatter;
import com.brivibex.dordelix.utils.FileUtils;
import com.brivibex.dordelix.utils.Range;
import com.brivibex.dordelix.utils.StringHelper;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Held in a static field and created on the first getInstance call; all callers share its
 * repository, executor and flags.
 */
public class RoomLogController extends BasicController {
    /**
     * Tag for every Log.v line written by the requestLog* methods.
     */
    private static String logTag = "LogManager";
    /**
     * Created lazily by getInstance and never cleared in this class.
     */
    private static RoomLogController instance;
    /**
     * Single owner of the Room database: every add* method and all three exports go through it.
     */
    private NexoDatabaseRepository repository;
    /**
     * Single-thread executor: the startup cleanup and every requestLog* write run on it one after
     * another, in submission order, and never on the caller's thread.
     */
    private Executor executor;
    /**
     * Only stored and returned by its accessors; no method in this class reads it.
     */
    private boolean autoUploadLogOnSync;
    /**
     * Checked only by the requestLog* methods; logUITrace and logException ignore it and use
     * CONFIG_ENABLE_UI_TRACE_LOG instead.
     */
    private boolean logDisabled;


    private RoomLogController(Context context) {
        super(context);
        // Read from resources and passed unchanged to the repository as its first constructor
        // argument.
        int maxTimeDiff = getResources().getInteger(R.integer.CONFIG_UI_TRACE_LOG_DIFF_TIME);

        // TRUNCATE journal mode keeps committed data in the main database file instead of a
        // separate write-ahead log, so the exports, which zip only getDatabasePath(), take in
        // every committed record. The two migrations bring an existing schema at version 1 or 2
        // forward; opening a file at a version with no migration path makes Room fail rather than
        // drop the data.
        repository = new NexoDatabaseRepository(
                maxTimeDiff,
                Room.databaseBuilder(getContext(),
                            NexoLogDatabase.class, NexoLogDatabase.DB_NAME)
                            .setJournalMode(RoomDatabase.JournalMode.TRUNCATE)
                    .addMigrations(NexoLogDatabase.MIGRATION_1_2, NexoLogDatabase.MIGRATION_2_3)
                    .build()
        );
        // Created before runCleanupOn, so the cleanup is the first task on it and finishes before
        // any log write queued later.
        executor = Executors.newSingleThreadExecutor();
        runCleanupOn(executor);
    }

    /**
     * The context from the first call builds the instance; contexts passed later are ignored.
     */
    public static RoomLogController getInstance(Context context) {
        if (instance == null) {
            instance = new RoomLogController(context);
        }
        return instance;
    }

    /**
     * Exposes the shared repository; calls made through it run on the caller's thread and sit
     * outside the logging executor's ordering.
     */
    public NexoDatabaseRepository getRepository() {
        return repository;
    }

    public boolean isAutoUploadLogOnSync() {
        return autoUploadLogOnSync;
    }

    public void setAutoUploadLogOnSync(boolean autoUploadLogOnSync) {
        this.autoUploadLogOnSync = autoUploadLogOnSync;
    }

    /**
     * Affects requestLog* calls made afterwards; writes already queued on the executor still run.
     */
    public void setLogDisabled(boolean logDisabled) {
        this.logDisabled = logDisabled;
    }

    /**
     * Returns the new request id at once; the zip runs later on the request executor, and its
     * outcome arrives as the request's success, carrying the absolute file path, or as its error.
     * No check is made for a request already in progress.
     */
    public int requestSaveBleLogOnDisk() {
        RequestManager requestManager = RequestManager.getInstance();

        Requests.SaveBleLogOnDiskRequest request = requestManager.createRequest(Requests.SaveBleLogOnDiskRequest.class);

        Executor requestExecutor = requestManager.getRequestExecutor();
        requestExecutor.execute(() -> saveLogOnDisk(request));

        return request.getRequestId();
    }

    /**
     * Returns -1 without creating a request when a Dropbox request is already LOADING, or when the
     * last recorded upload is no older than the configured number of hours. For example, 24 hours
     * gives a limit of 86,400,000 ms; an upload 10 hours ago gives timeDiff 36,000,000, which is
     * not above the limit, so -1 is returned. Callers must treat -1 as not started, not as a
     * request id.
     */
    public int requestBleLogForDropbox() {
        RequestManager requestManager = RequestManager.getInstance();
        if (requestManager.hasActive(Requests.BleLogForDropboxRequest.class, BasicRequest.RequestState.LOADING)) {
            return -1;
        }

        long latestUploadTimestamp = MainPreferences.getLastDropboxUploadTimestamp(getContext());
        // A stored timestamp later than the current clock gives a negative difference, which also
        // counts as too recent.
        long timeDiff = System.currentTimeMillis() - latestUploadTimestamp;
        long expirationInterval = getContext()
                .getResources()
                .getInteger(R.integer.CONFIG_DROPBOX_LOG_UPLOAD_EXPIRATION_TIME_HOURS);
        long serverLogExpirationInterval = TimeUnit.HOURS.toMillis(expirationInterval);
        // The comparison is inclusive: a call exactly one expiration interval after the last
        // upload is still refused.
        if (timeDiff <= serverLogExpirationInterval) {
            return -1;
        }

        Requests.BleLogForDropboxRequest request =
                requestManager.createRequest(Requests.BleLogForDropboxRequest.class);

        Executor requestExecutor = requestManager.getRequestExecutor();
        requestExecutor.execute(() -> uploadLogToDropbox(request));

        return request.getRequestId();
    }

    /**
     * Returns the request id at once; emailLog does the archiving later on the request executor.
     */
    public int requestBleLogForEmail() {
        RequestManager requestManager = RequestManager.getInstance();

        Requests.BleLogForEmailRequest request =
                requestManager.createRequest(Requests.BleLogForEmailRequest.class);

        Executor requestExecutor = requestManager.getRequestExecutor();
        requestExecutor.execute(() -> emailLog(request));

        return request.getRequestId();
    }

    /**
     * Each requestLog* method follows this shape: stop if disabled, log to logcat, capture the
     * time now, then queue the database write. Because the timestamp is taken before queueing, the
     * stored time is the moment of the call, not the moment the executor reaches the task. Here
     * the logcat line labels deviceId as URL and log as call group.
     */
    public void requestLogCloudCall(String deviceId, String log) {
        if (this.logDisabled)  return;

        Log.v(logTag, "{ URL: " + deviceId + ", call group: " + log + " }");
        Long timeStamp = System.currentTimeMillis();
        executor.execute(() -> addCloudCall(deviceId, log, timeStamp));
    }

    public void requestLogCloudConnectionError(String deviceId, String log) {
        if (this.logDisabled)  return;

        Log.v(logTag, "{ URL: " + deviceId + ", call group: " + log + " }");
        Long timeStamp = System.currentTimeMillis();
        executor.execute(() -> addCloudConnectionError(deviceId, log, timeStamp));
    }

    /**
     * The code is stored as an int beside the same deviceId and log text used by
     * requestLogCloudCall.
     */
    public void requestLogCloudResponse(String deviceId, int code, String log) {
        if (this.logDisabled)  return;

        Log.v(logTag, "{ URL: " + deviceId + ", code: " + code + ", call group: " + log + " }");
        Long timeStamp = System.currentTimeMillis();
        executor.execute(() -> addCloudResponse(deviceId, code, log, timeStamp));
    }

    public void requestLogDeviceConnectionState(
            NexoIdentifier nexoIdentifier,
            NexoDeviceInfo nexoDeviceInfo,
            NexoDeviceInfo.NexoDeviceState state
    ) {
        if (this.logDisabled)  return;

        // A null identifier is recorded with an empty serial number, as in the other device
        // methods.
        String serialNumber = nexoIdentifier != null ? nexoIdentifier.getSerialNumber() : "";
        Log.v(logTag,
                "{ Identifier serial number: " + serialNumber +
                        ", device state: " + state + " }");

        Long timeStamp = System.currentTimeMillis();
        // nexoDeviceInfo is passed as a reference and read on the executor thread, so the stored
        // MAC address is the one it holds when the task runs.
        executor.execute(() -> addConnectionStateChange(
                serialNumber,
                nexoDeviceInfo,
                state,
                timeStamp));
    }

    public void requestLogDeviceConnectionStateChangedByOs(
            BluetoothDevice gatt, int status, int state, NexoIdentifier nexoIdentifier) {
        if (this.logDisabled)  return;

        // Without an identifier, the name from BluetoothDevice.getName() is used as the serial
        // number, and that call can return null; gatt itself must not be null.
        String serialNumber = nexoIdentifier != null ? nexoIdentifier.getSerialNumber() : gatt.getName();
        // connectionStateName turns the state int into a resource string, while status is logged
        // as its raw number.
        Log.v(logTag,
                "{ Device name: " + gatt.getName() +
                        ", device address: " + gatt.getAddress() +
                        ", connection state: " + connectionStateName(state) +
                        ", status: " + status +
                        ", nexoIdentifier: " + serialNumber + " }");
        Long timeStamp = System.currentTimeMillis();
        executor.execute(() -> addOsConnectionStateChange(serialNumber, gatt, state, status, timeStamp));
    }

    public void requestLogDeviceOperation(
            NexoIdentifier nexoIdentifier,
            NexoDeviceInfo nexoDeviceInfo,
            NexoDeviceOperation nexoDeviceOperation,
            OperationCause operationCause
    ) {
        if (this.logDisabled)  return;

        String serialNumber = nexoIdentifier != null ? nexoIdentifier.getSerialNumber() : "";
        // macAddressOf is evaluated here for logcat and again in addDeviceOperation on the
        // executor, so the two can differ if the MAC address changes in between.
        Log.v(logTag,
                "{ Identifier serial number: " + serialNumber +
                        ", device info: " + macAddressOf(nexoDeviceInfo) +
                        ", device operation: "  + nexoDeviceOperation +
                        ", operation cause: " + operationCause + " }");
        Long timeStamp = System.currentTimeMillis();
        executor.execute(() -> addDeviceOperation(
                serialNumber,
                nexoDeviceInfo,
                nexoDeviceOperation,
                operationCause,
                timeStamp));
    }

    public void requestLogDordelixDeviceDiscovered(String name, String deviceMACAddress) {
        if (this.logDisabled)  return;

        Log.v(logTag, "{ Dordelix Device Discovered: " + name + ", MAC address: " + deviceMACAddress + " }");
        Long timeStamp = System.currentTimeMillis();
        executor.execute(() -> addDordelixDeviceDiscovered(name, deviceMACAddress, timeStamp));
    }

    public void requestLogMergedMultipacketResponse(byte[] value, NexoIdentifier nexoIdentifier) {
        if (this.logDisabled)  return;

        // value must not be null, because bytesToHex reads its length on this thread. The hex
        // string is built before queueing, so later changes to the array do not affect the stored
        // body.
        String body = bytesToHex(value);
        String serialNumber = nexoIdentifier != null ? nexoIdentifier.getSerialNumber() : "";
        Log.v(logTag, "{ Merged response: "+ body + ", nexoIdentifier: " + serialNumber + " }");
        Long timeStamp = System.currentTimeMillis();
        executor.execute(() -> addMergedMultiPacketResponse(body, timeStamp, serialNumber));
    }

    public void requestLogMissingPacketsInfo(
            List<Range<Integer>> missedPacketsIntervals,
            NexoIdentifier nexoIdentifier
    ) {
        if (this.logDisabled)  return;

        String serialNumber = nexoIdentifier != null ? nexoIdentifier.getSerialNumber() : "";
        // missedPacketsIntervals must not be null. Its toString() runs here for logcat and again
        // in addMissingPacketsInfo on the executor, so if the caller changes the list in between,
        // the stored text shows the later contents.
        Log.v(logTag,
                "{ Missing ranges: " + missedPacketsIntervals.toString() +
                        ", nexoIdentifier: " + serialNumber + " }");
        Long timeStamp = System.currentTimeMillis();
        executor.execute(() -> addMissingPacketsInfo(missedPacketsIntervals, timeStamp, serialNumber));
    }

    public void requestLogMultipacketInfo(
            int procedureCode,
            int packetId,
            int responseSize,
            int buf_len,
            NexoIdentifier nexoIdentifier
    ) {
        if (this.logDisabled)  return;

        String serialNumber = nexoIdentifier != null ? nexoIdentifier.getSerialNumber() : "";
        // responseSize is labelled as the received packet count and buf_len as the total packet
        // count.
        Log.v(logTag, "{ Procedure code : "+ procedureCode + ", id: " + packetId +
                ", received packets number: " + responseSize + ", total packets number: " + buf_len +
                ", nexoIdentifier: " + serialNumber + " }");
        Long timeStamp = System.currentTimeMillis();
        executor.execute(() -> addMultiPacketInfo(procedureCode, packetId, responseSize, buf_len, timeStamp, serialNumber));
    }

    public void requestLogNexoDeviceDiscovered(NexoIdentifier nexoIdentifier, String deviceMACAddress) {
        if (this.logDisabled)  return;

        String serialNumber = nexoIdentifier != null ? nexoIdentifier.getSerialNumber() : "";
        Log.v(logTag, "{ Identifier serial number: " + serialNumber +
                ", MAC address: " + deviceMACAddress + " }");
        Long timeStamp = System.currentTimeMillis();
        executor.execute(() -> addNexoDeviceDiscovered(serialNumber, deviceMACAddress, timeStamp));
    }

    public void requestLogNexoDeviceMacChanged(
            NexoIdentifier nexoIdentifier,
            String newDeviceMACAddress,
            String oldDeviceMACAddress
    ) {
        if (this.logDisabled)  return;

        String serialNumber = nexoIdentifier != null ? nexoIdentifier.getSerialNumber() : "";
        Log.v(logTag, "{ Identifier serial number: " + serialNumber +
                ", old MAC address: " + oldDeviceMACAddress +
                ", new MAC address: " + newDeviceMACAddress + " }");
        Long timeStamp = System.currentTimeMillis();
        // addNexoDeviceMacChanged takes the old address before the new one, the reverse of this
        // method's parameter order.
        executor.execute(() -> addNexoDeviceMacChanged(serialNumber, oldDeviceMACAddress, newDeviceMACAddress, timeStamp));
    }

    public void requestLogReceivedPacket(
            int procedureCode,
            int packetId,
            byte[] responseData,
            int responseSize,
            NexoIdentifier nexoIdentifier
    ) {
        if (this.logDisabled)  return;

        // responseData must not be null. The responseSize that logcat labels insert index is
        // stored as the entity's dataSize.
        String hexData = bytesToHex(responseData);
        String serialNumber = nexoIdentifier != null ? nexoIdentifier.getSerialNumber() : "";
        Log.v(logTag,
                "{ Procedure code : " + procedureCode + ", id: " + packetId +
                        ", received data: " + hexData +
                        ", insert index: " + responseSize +
                        ", nexoIdentifier: " + serialNumber + " }");
        Long timeStamp = System.currentTimeMillis();
        executor.execute(() -> addReceivedPacket(
                procedureCode,
                packetId,
                hexData,
                responseSize,
                timeStamp,
                serialNumber));
    }

    public void requestLogReceivedUnrequiredPacket(
            int procedureCode,
            int packetId,
            byte[] responseData,
            NexoIdentifier nexoIdentifier
    ) {
        if (this.logDisabled)  return;

        // Same hex conversion as requestLogReceivedPacket, but no size or index is recorded.
        String hexData = bytesToHex(responseData);
        String serialNumber = nexoIdentifier != null ? nexoIdentifier.getSerialNumber() : "";
        Log.v(logTag,
                "{ Procedure code : " + procedureCode + ", id: " + packetId +
                        ", received data: " + hexData +
                        ", nexoIdentifier: " + serialNumber + " }");
        Long timeStamp = System.currentTimeMillis();
        executor.execute(() -> addReceivedUnrequiredPacket(
                procedureCode,
                packetId,
                hexData,
                timeStamp,
                serialNumber));
    }

    public void requestLogSendingData(byte[] value, NexoIdentifier nexoIdentifier) {
        if (this.logDisabled)  return;

        // value must not be null; it is hex-encoded before queueing, as in
        // requestLogMergedMultipacketResponse.
        String body = bytesToHex(value);
        String serialNumber = nexoIdentifier != null ? nexoIdentifier.getSerialNumber() : "";
        Log.v(logTag, "{ Sent data: "+ body + " , nexoIdentifier: " + serialNumber + " }");
        Long timeStamp = System.currentTimeMillis();
        executor.execute(() -> addSendingData(body, timeStamp, serialNumber));
    }

    /**
     * UI traces are gated by CONFIG_ENABLE_UI_TRACE_LOG rather than logDisabled, and they are
     * queued on the RequestManager's request executor, not the logging executor. This class
     * therefore does not fix their order relative to requestLog* writes. This form stores the
     * trace with empty metadata.
     */
    public void logUITrace(String controllerName, String viewName) {
        if (!getResources().getBoolean(R.bool.CONFIG_ENABLE_UI_TRACE_LOG)) {
            return;
        }

        Long timeStamp = System.currentTimeMillis();

        RequestManager.getInstance().getRequestExecutor().execute(() -> {
            addUITrace(timeStamp, controllerName, viewName);
        });
    }

    /**
     * Same as the two-argument form, but metaData is stored as the trace's extra text.
     */
    public void logUITrace(String controllerName, String viewName, String metaData) {
        if (!getResources().getBoolean(R.bool.CONFIG_ENABLE_UI_TRACE_LOG)) {
            return;
        }

        Long timeStamp = System.currentTimeMillis();

        RequestManager.getInstance().getRequestExecutor()
            .execute(() -> addUITraceWithDetails(timeStamp, controllerName, viewName, metaData));
    }

    /**
     * Shares the UI trace flag, so turning UI tracing off also stops exception records. Only
     * thr.getMessage() is stored, not the stack trace or the exception type. thr must not be null,
     * because it is read on the executor thread.
     */
    public void logException(String current, String caller, Throwable thr) {
        if (!getResources().getBoolean(R.bool.CONFIG_ENABLE_UI_TRACE_LOG)) {
            return;
        }

        Long timeStamp = System.currentTimeMillis();

        RequestManager.getInstance().getRequestExecutor()
                .execute(() -> addExceptionLog(current, caller, thr, timeStamp)
                );
    }

    /**
     * Stores message as given, for errors that have no Throwable.
     */
    public void logException(String current, String caller, String message) {
        if (!getResources().getBoolean(R.bool.CONFIG_ENABLE_UI_TRACE_LOG)) {
            return;
        }

        Long timeStamp = System.currentTimeMillis();

        RequestManager.getInstance().getRequestExecutor()
                .execute(() -> addExceptionLogWithText(current, caller, message, timeStamp)
                );
    }

    /**
     * Writes each byte as lowercase hex padded to two digits and puts a space after every fourth
     * byte except the last. Masking with 0xFF maps a negative byte into 0..255, so (byte) -1
     * becomes ff rather than ffffffff. Example: the five bytes 0x0A 0xFF 0x00 0x01 0x7F give
     * "0aff0001 7f", and exactly four bytes give no trailing space. An empty array gives an empty
     * string, and a null array throws.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hexString = Integer.toHexString(bytes[i] & 0xFF);
            hexString = StringHelper.padStart(hexString, 2, '0');
            builder.append(hexString);
            // (i + 1) being a multiple of 4 marks the end of a 4-byte word; i < bytes.length - 1
            // keeps a space from following the final byte.
            if (i > 0 && (i + 1) % 4 == 0 && i < bytes.length - 1) {
                builder.append(' ');     //spaces between words - 4 bytes
            }
        }

        return builder.toString();
    }

    /**
     * Returns an empty string when the device info or its MAC address holder is null; otherwise
     * returns whatever getLastKnownValue() gives.
     */
    private String macAddressOf(NexoDeviceInfo nexoDeviceInfo) {
        if (nexoDeviceInfo == null) {
            return "";
        } else {
            return (nexoDeviceInfo.getMacAddress() != null)
                    ? nexoDeviceInfo.getMacAddress().getLastKnownValue()
                    : "";
        }
    }

    /**
     * Maps the three named BluetoothProfile states to their resource strings; STATE_DISCONNECTED
     * and any other value, unknown ones included, fall through to the disconnected string.
     */
    private String connectionStateName(int state) {
        if (state == BluetoothProfile.STATE_CONNECTED) {
            return getResources().getString(R.string.log_bluetooth_connection_state_connected);
        }

        if (state == BluetoothProfile.STATE_CONNECTING) {
            return getResources().getString(R.string.log_bluetooth_connection_state_connecting);
        }

        if (state == BluetoothProfile.STATE_DISCONNECTING) {
            return getResources().getString(R.string.log_bluetooth_connection_state_disconnecting);
        }

        return getResources().getString(R.string.log_bluetooth_connection_state_disconnected);
    }

    private void runCleanupOn(Executor executor) {
        executor.execute(this::cleanUpOldLogs);
    }

    /**
     * Runs once, as the first task on the logging executor. Old rows are cleared by passing the
     * ROOM_MAX_DATE_DIFF resource value to clearOldLogs, and then the signed-in user's LogCache
     * file is removed. With no user, or an email that is null or empty, only the database cleanup
     * happens.
     */
    private void cleanUpOldLogs() {
        int daysToStore = getResources().getInteger(R.integer.ROOM_MAX_DATE_DIFF);

        repository.clearOldLogs(daysToStore);
        AuthenticatedUser user = CredentialsController.getInstance(getContext()).getSync().getAuthenticatedUser();
        String email = user != null ? user.getEmail() : null;
        if (email != null && !email.isEmpty()) {
            // LogCache.getInstance replaces the shared cache instance when isValidUser rejects
            // this email.
            LogCache.getInstance(getContext(), email).removeFileIfExists();
        }
    }

    private void addExceptionLog(String current, String caller, Throwable thr, Long timeStamp) {
        // thr.getMessage() may be null, and that null is passed on to the entity unchanged.
        ExceptionLogRoom log = new ExceptionLogRoom(current, caller, thr.getMessage(), timeStamp);
        repository.addRecord(log);
    }

    private void addExceptionLogWithText(String current, String caller, String message, Long timeStamp) {
        ExceptionLogRoom log = new ExceptionLogRoom(current, caller, message, timeStamp);
        repository.addRecord(log);
    }

    private void addUITrace(Long time, String controllerName, String viewName) {
        // An empty string, not null, marks a trace that has no metadata.
        UITraceRoom trace = new UITraceRoom(time, controllerName, viewName, "");
        repository.addRecord(trace);
    }

    private void addUITraceWithDetails(Long time, String controllerName, String viewName, String readableData) {
        UITraceRoom trace = new UITraceRoom(time, controllerName, viewName, readableData);
        repository.addRecord(trace);
    }

    private void addDeviceOperation(
            String serialNumber,
            NexoDeviceInfo deviceInfo,
            NexoDeviceOperation deviceOperation,
            OperationCause operationCause,
            Long timeStamp
    ) {
        // A null operation or cause is stored as an empty string. Otherwise the enum constant's
        // name is stored, so renaming a constant changes the text of records written afterwards.
        repository.addRecord(
                new DeviceOperationRoom(serialNumber,
                        macAddressOf(deviceInfo),
                        deviceOperation != null ? deviceOperation.toString() :"",
                        operationCause != null ? operationCause.toString() : "",
                        timeStamp)
        );
    }

    private void addConnectionStateChange(
            String serialNumber,
            NexoDeviceInfo deviceInfo,
            NexoDeviceInfo.NexoDeviceState deviceState,
            Long timeStamp
    ) {
        // Reuses the DeviceOperationRoom entity: the operation field gets CONNECTION_STATE_ plus
        // the state name, or CONNECTION_STATE_UNKNOWN for a null state, and the cause is always
        // CONNECTION_ATTEMPT.
        repository.addRecord(
                new DeviceOperationRoom(serialNumber,
                        macAddressOf(deviceInfo),
                        String.format("CONNECTION_STATE_%s",
                                deviceState != null ? deviceState.toString() : "UNKNOWN"),
                        "CONNECTION_ATTEMPT",
                        timeStamp)
        );
    }

    private void addOsConnectionStateChange(String serialNumber, BluetoothDevice gatt, int state, int status, Long timeStamp) {
        // Also stored as a DeviceOperationRoom, with the address read from gatt rather than from
        // device info. The operation is OS_STATE_ plus the resource string from
        // connectionStateName, and the cause is STATUS_ plus the raw status, so status 0 becomes
        // STATUS_0.
        repository.addRecord(
                new DeviceOperationRoom(serialNumber,
                        gatt.getAddress(),
                        "OS_STATE_" + connectionStateName(state),
                        "STATUS_" + status,
                        timeStamp)
        );
    }

    private void addCloudCall(String deviceId, String log, Long time) {
        CloudCallRoom call = new CloudCallRoom(deviceId, log, time);
        repository.addRecord(call);
    }

    private void addCloudConnectionError(String deviceId, String log, Long time) {
        CloudConnectionErrorRoom error = new CloudConnectionErrorRoom(deviceId, log, time);
        repository.addRecord(error);
    }

    private void addCloudResponse(String deviceId, int code, String log, Long time) {
        CloudResponseRoom response = new CloudResponseRoom(deviceId, code, log, time);
        repository.addRecord(response);
    }

    private void addDordelixDeviceDiscovered(
            String deviceName,
            String deviceMACAddress,
            Long timeStamp
    ) {
        DordelixDeviceDiscoveredRoom discovery =
                new DordelixDeviceDiscoveredRoom(deviceName, deviceMACAddress, timeStamp);
        repository.addRecord(discovery);
    }

    /**
     * deviceName receives the serial number passed in by requestLogNexoDeviceDiscovered.
     */
    private void addNexoDeviceDiscovered(
            String deviceName,
            String deviceMACAddress,
            Long timeStamp
    ) {
        NexoDeviceDiscoveredRoom discovery =
                new NexoDeviceDiscoveredRoom(deviceName, deviceMACAddress, timeStamp);
        repository.addRecord(discovery);
    }

    private void addMissingPacketsInfo(
            List<Range<Integer>> missedPacketsIntervals, Long timeStamp, String serialNumber) {
        // The list is stored as its toString() text, not as structured values.
        MissingPacketsInfoRoom missingPacketsInfo =
                new MissingPacketsInfoRoom(missedPacketsIntervals.toString(), timeStamp, serialNumber);
        repository.addRecord(missingPacketsInfo);
    }

    private void addMultiPacketInfo(
            int procedureCode, int packetId,
            int responseSize, int buf_len,
            Long timeStamp, String serialNumber) {
        // MultiPacketInfoRoom takes packetId before procedureCode, the reverse of this method's
        // parameter order.
        MultiPacketInfoRoom multiPacketInfo =
                new MultiPacketInfoRoom(
                        packetId,
                        procedureCode,
                        responseSize,
                        buf_len,
                        timeStamp, serialNumber);
        repository.addRecord(multiPacketInfo);
    }

    private void addMergedMultiPacketResponse(String mergedBody, Long timeStamp, String serialNumber) {
        MergedMultiPacketResponseRoom mergedMultiPacketResponse =
                new MergedMultiPacketResponseRoom(mergedBody, timeStamp, serialNumber);
        repository.addRecord(mergedMultiPacketResponse);
    }

    private void addReceivedPacket(
            int procedureCode, int packetId,
            String hexData, int dataSize,
            Long timeStamp, String serialNumber) {
        // dataSize carries the responseSize value that requestLogReceivedPacket logs as insert
        // index.
        ReceivedPacketRoom receivedPacket =
                new ReceivedPacketRoom(
                        procedureCode,
                        packetId,
                        hexData,
                        dataSize,
                        timeStamp, serialNumber);
        repository.addRecord(receivedPacket);
    }

    private void addReceivedUnrequiredPacket(
            int procedureCode,
            int packetId,
            String hexData,
            Long timeStamp,
            String serialNumber
    ) {
        ReceivedUnrequiredPacketRoom receivedPacket =
                new ReceivedUnrequiredPacketRoom(
                        procedureCode,
                        packetId,
                        hexData,
                        timeStamp,
                        serialNumber);
        repository.addRecord(receivedPacket);
    }

    private void addSendingData(String body, Long timeStamp, String serialNumber) {
        SendingDataRoom sendingData = new SendingDataRoom(body, timeStamp, serialNumber);
        repository.addRecord(sendingData);
    }

    private void addNexoDeviceMacChanged(
            String serialNumber,
            String oldDeviceMACAddress,
            String newDeviceMACAddress,
            Long timeStamp
    ) {
        NexoDeviceMacChangedRoom macChanged = new NexoDeviceMacChangedRoom(serialNumber, oldDeviceMACAddress, newDeviceMACAddress, timeStamp);
        repository.addRecord(macChanged);
    }

    /**
     * Zips the database into the app's Downloads directory and registers it with the media
     * scanner. The result carries a file Uri and the user's email. An authenticated user is
     * required: without one the request fails with INVALID_AUTH_KEY.
     */
    private void emailLog(Requests.BleLogForEmailRequest request) {
        // Committed before the zip starts; each later exit commits either success or error.
        commitRequestLoading(request);
        try {

            // The database file is zipped under a name built from the current date into the
            // app-specific Downloads directory, using the temporary directory named in resources;
            // getExternalFilesDir can return null when external storage is unavailable.
            File archivedFile = FileUtils.zip(
                    Collections.singletonList(repository.getDatabasePath()),
                    getResources().getString(R.string.DB_LOG_FILE_NAME_STUB,
                            DateFormatter.FILENAME_DATE_FORMAT.format(new Date())),
                    getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                    getResources().getString(R.string.LOG_FILE_TEMPORARY_DIRECTORY));

            // Registers the archive with the media scanner with no MIME type and no completion
            // callback, so the request does not wait for the scan.
            MediaScannerConnection.scanFile(
                    getContext(),
                    new String[]{archivedFile.toString()}, null, null
            );

            Uri archive = Uri.fromFile(archivedFile);

            AuthenticatedUser user =
                    CredentialsController.getInstance(getContext()).getSync().getAuthenticatedUser();
            // The user is checked only after the archive is written, so the zip file stays on disk
            // even when the request fails for lack of a user.
            if (user == null) {
                commitRequestError(request, new RequestError(RequestError.RequestErrorType.INVALID_AUTH_KEY));
                return;
            }
            String email = user.getEmail();
            commitRequestSuccess(request, archive, email);
        } catch (RequestError requestError) {
            commitRequestError(request, requestError);
        }
    }

    /**
     * Checks the user before zipping, because the email is part of the archive name. Success is
     * committed with true once uploadFileToDropbox returns. This method neither media-scans the
     * file nor updates the timestamp that requestBleLogForDropbox compares against.
     */
    private void uploadLogToDropbox(Requests.BleLogForDropboxRequest request) {
        commitRequestLoading(request);
        try {
            AuthenticatedUser user =
                    CredentialsController.getInstance(getContext()).getSync().getAuthenticatedUser();

            // A user with a null email fails the same way as no user, with INVALID_AUTH_KEY.
            if (user == null || user.getEmail() == null) {
                commitRequestError(request, new RequestError(RequestError.RequestErrorType.INVALID_AUTH_KEY));
                return;
            }

            String fileName = getResources().getString(R.string.DB_LOG_FILE_NAME_TWO_PART_STUB,
                    DateFormatter.FILENAME_DATE_FORMAT.format(new Date()),
                    user.getEmail());

            File archivedFile = FileUtils.zip(
                    Collections.singletonList(repository.getDatabasePath()),
                    fileName,
                    getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                    getResources().getString(R.string.LOG_FILE_TEMPORARY_DIRECTORY));

            // A RequestError thrown by the upload is committed as the request's error by the catch
            // below.
            CloudController.getInstance(getContext()).uploadFileToDropbox(archivedFile);

            commitRequestSuccess(request, true);
        } catch (RequestError requestError) {
            commitRequestError(request, requestError);
        }
    }

    /**
     * Builds the same kind of date-named archive as emailLog, but with a null temporary directory
     * and no user check; success carries the archive's absolute path.
     */
    private void saveLogOnDisk(Requests.SaveBleLogOnDiskRequest request) {
        commitRequestLoading(request);

        try {
            String prefix = getResources().getString(R.string.DB_LOG_FILE_NAME_STUB,
                    DateFormatter.FILENAME_DATE_FORMAT.format(new Date()));

            File archivedFile = FileUtils.zip(
                    Collections.singletonList(repository.getDatabasePath()),
                    prefix,
                    getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                    null);

            MediaScannerConnection.scanFile(
                    getContext(),
                    new String[]{archivedFile.toString()}, null, null
            );

            commitRequestSuccess(request, archivedFile.getAbsolutePath());
        } catch (RequestError requestError) {
            commitRequestError(request, requestError);
        }
    }

    /**
     * Operations passed to requestLogDeviceOperation; each constant's name becomes the operation
     * text of stored records, so the names here are part of the record format.
     */
    public enum NexoDeviceOperation {
        CONNECT,
        DISCONNECT,
        DISCOVER_SERVICES,
        ESTABLISH_IO_CHARACTERISTICS,
        CONNECTION_CANCELLED
    }

    /**
     * Reasons passed with a device operation; each constant's name is stored as the cause text, so
     * renaming one changes what new records contain.
     */
    public enum OperationCause {
        CONNECTION_REQUEST_ABORTED,
        BLUETOOTH_RECOVERY_LEFTOVERS_CLEARING,
        ALL_DEVICES_DISCONNECTION,
        LEAVING_DEVICE_SCREEN,
        LEAVING_COMMISSIONING_SCREEN,
        DECOMMISSIONING_FINISHED,
        AUTOSYNC_BG_SERVICE_INITIATED,
        OS_REPORTED_DISCONNECTED_STATE,
        BACKGROUND_SYNC_FINISHED,
        PARAMETERS_UPDATE_FINISHED,
        FACTORY_RESET,
        DFU_MODE_ENTERED,
        BLE_ERROR_TIMEOUT,
        BLE_ERROR_MISSING_PACKETS,
        BLE_ERROR_PROCEDURE,
        BLE_ERROR_UNKNOWN,
        BLE_ERROR_UNAUTHORIZED_ACCESS,
        DEVICE_UPDATE_REQUIRED,
        OTHER_DEVICE_CONNECTING,
        DEVICE_MAC_CHANGED
    }
}
