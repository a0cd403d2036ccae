package com.zendeto.androidlelibrary.ifsa.callback;

/**
 * Receives each ping packet InsigmaBluetoothManager builds from the stored device pings (hub MAC,
 * record type 30, then one record per device), ready to upload.
 */
public interface PingCallback {

    void onPingGenerated(byte[] pingData);
}
