/*
 * Runs one controller session on the Nexo engine. connectDevice turns the identifier's advertised
 * name into a serial number and hands it to NexoSync.syncCooler. The listener relays progress,
 * success and errors to the caller's DordelixCallback. On success the callback hears connected,
 * then the data when downloadData is set, then disconnected; an error ends the session with a
 * single onError. The disconnected flag is volatile, so isDisconnected sees writes made from the
 * listener.
 */
package com.dordelix.sdk.ble;

import android.content.Context;

import com.brivibex.dordelix.sdk.api.NexoError;
import com.brivibex.dordelix.sdk.api.NexoSync;
import com.brivibex.dordelix.sdk.api.NexoSyncListener;
import com.brivibex.dordelix.nexo.scanner.NexoBleDeviceParserDefault;
import com.dordelix.sdk.ble.callback.DordelixCallback;
import com.dordelix.sdk.exception.DordelixBleError;
import com.dordelix.sdk.log.MyLog;
import com.dordelix.sdk.model.device.DordelixIdentifier;

/**
 * One EMS100/EMS3000 controller session of the Dordelix SDK, run on the Nexo engine through
 * NexoSync: connecting syncs the controller (find, connect, download) and reports the download,
 * then the disconnection, or else one error. isLogEnabled turns the SDK's log on; with
 * downloadData off a connection only reports that the controller was reached.
 */
public class DordelixDevice {

    /**
     * Find limit handed to syncCooler, in seconds.
     */
    private static final int FIND_TIMEOUT_SECONDS = 10;

    private final Context context;
    private final boolean downloadData;
    private final DordelixIdentifier identifier;
    private final DordelixCallback callback;
    /**
     * Starts true, so a device never connected reads as disconnected; connectDevice clears it, and
     * both the error path and disconnectDevice set it again.
     */
    private volatile boolean disconnected = true;

    public DordelixDevice(Context context, boolean isLogEnabled, boolean downloadData, DordelixIdentifier identifier, DordelixCallback callback) {
        // Only the application context is kept, so the session never holds on to an Activity
        // passed in.
        this.context = context.getApplicationContext();
        this.downloadData = downloadData;
        this.identifier = identifier;
        this.callback = callback;
        MyLog.init(this.context, isLogEnabled);
    }

    public boolean isDisconnected() {
        return disconnected;
    }

    public void connectDevice() {
        // Fails at once with NOT_FOUND before the flag is cleared, so isDisconnected stays true;
        // when identifier itself is null, the callback receives null.
        if (identifier == null || identifier.getName() == null) {
            callback.onError(identifier, new DordelixBleError(DordelixBleError.DordelixBleErrorType.NOT_FOUND));
            return;
        }
        // Cleared before the sync starts, so isDisconnected reads false while the engine works.
        disconnected = false;
        String nexoId = NexoBleDeviceParserDefault.convertNameToSerialNumber(identifier.getName());
        NexoSync.getInstance().syncCooler(context, nexoId, FIND_TIMEOUT_SECONDS, new NexoSyncListener() {
            @Override
            public void onSuccess(String id, String data) {
                // Connection is reported only once the sync has succeeded, so connected, data and
                // disconnected all arrive together in this order.
                callback.onDeviceConnected(identifier);
                if (downloadData) {
                    callback.onDataDownloaded(identifier, true, data);
                }
                // Success ends the session: the flag is set and onDeviceDisconnected follows.
                disconnectDevice();
            }

            @Override
            public void onCoolerProgress(String assetId, float progress) {
                // Scaled to a whole percent by truncation, so 0.427 becomes 42; assetId is passed
                // as the message.
                callback.onDataProgress(identifier, (int) (progress * 100), assetId);
            }

            @Override
            public void onError(String id, NexoError error) {
                // the error is the session's one outcome: no disconnection report follows it
                disconnected = true;
                callback.onError(identifier, new DordelixBleError(toBleErrorType(error)));
            }
        });
    }

    public void disconnectDevice() {
        // Sets the flag and reports without any call to NexoSync, and reports again on each call.
        disconnected = true;
        callback.onDeviceDisconnected(identifier);
    }

    /**
     * Both authorisation failures become UNAUTHORIZED_ACCESS, a Bluetooth connection error becomes
     * DEVICE_DISCONNECTED, and any kind not listed falls to UNKNOWN.
     */
    private static DordelixBleError.DordelixBleErrorType toBleErrorType(NexoError error) {
        switch (error.getErrorType()) {
            case NOT_FOUND_ERROR:
                return DordelixBleError.DordelixBleErrorType.NOT_FOUND;
            case DEVICE_NOT_AUTHORIZED:
            case INVALID_CREDENTIALS_ERROR:
                return DordelixBleError.DordelixBleErrorType.UNAUTHORIZED_ACCESS;
            case BLUETOOTH_CONNECTION_ERROR:
                return DordelixBleError.DordelixBleErrorType.DEVICE_DISCONNECTED;
            default:
                return DordelixBleError.DordelixBleErrorType.UNKNOWN;
        }
    }
}
