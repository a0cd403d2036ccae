package com.dordelix.sdk.ble.callback;

import com.dordelix.sdk.exception.DordelixBleError;
import com.dordelix.sdk.model.device.DordelixIdentifier;

/**
 * What a DordelixDevice reports while it connects, downloads and disconnects.
 */
public interface DordelixCallback {

    void onUpdate(DordelixIdentifier identifier, String message);

    void onLogUpdate(DordelixIdentifier identifier, String message);

    void onDeviceConnected(DordelixIdentifier identifier);

    void onDeviceDisconnected(DordelixIdentifier identifier);

    void onUpdateRssi(DordelixIdentifier identifier, int rssi, int txPower, double accuracy, String address);

    void onFWUpdate(DordelixIdentifier identifier, String apkPath);

    /**
     * data is the download as JSON (NexoController and Payload).
     */
    void onDataDownloaded(DordelixIdentifier identifier, boolean success, String data);

    void onDataProgress(DordelixIdentifier identifier, int percent, String message);

    void onError(DordelixIdentifier identifier, DordelixBleError error);
}
