package com.zendeto.androidlelibrary.sdk;

import android.content.Context;

import com.zendeto.androidlelibrary.ble.BluetoothLeDeviceStore;
import com.zendeto.androidlelibrary.ble.ScannerCallback;

/**
 * The SDK's scanner as the sample app calls it: the ifsa InsigmaBluetoothManager without a ping
 * listener (stored pings stay for SmartServerAPI.uploadDevicePingData), with startScan for
 * StartScan.
 */
public final class InsigmaBluetoothManager {

    private final com.zendeto.androidlelibrary.ifsa.InsigmaBluetoothManager manager;

    public InsigmaBluetoothManager(Context context, ScannerCallback scannerCallback) {
        manager = new com.zendeto.androidlelibrary.ifsa.InsigmaBluetoothManager(context, scannerCallback, null);
    }

    public void startScan() {
        manager.StartScan();
    }

    public void stopScan() {
        manager.stopScan();
    }

    public BluetoothLeDeviceStore getDeviceStore() {
        return manager.getDeviceStore();
    }

    public boolean isBluetoothON() {
        return manager.isBluetoothON();
    }

    public void setTimeoutInterval(long timeoutMillis) {
        manager.setTimeoutInterval(timeoutMillis);
    }

    public long getTimeoutInterval() {
        return manager.getTimeoutInterval();
    }

    public void onDestroy() {
        manager.onDestroy();
    }
}
