package com.zendeto.androidlelibrary.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Build;

/**
 * Opens a GATT connection the same way on every API level: over LE transport where the platform
 * lets the caller choose it, so dual-mode devices are not reached over classic Bluetooth.
 */
public final class BleConnectionCompat {

    public BluetoothGatt connectGatt(Context context, BluetoothDevice device, boolean autoConnect, BluetoothGattCallback callback) {
        if (device == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return device.connectGatt(context, autoConnect, callback, BluetoothDevice.TRANSPORT_LE);
        }
        return device.connectGatt(context, autoConnect, callback);
    }
}
