package com.dordelix.sdk.model.device;

import android.bluetooth.BluetoothDevice;

/**
 * A controller as the SDK's caller names it: its advertised name and, once scanned, its Bluetooth
 * device.
 */
public class DordelixIdentifier {

    private final String name;
    private BluetoothDevice bluetoothDevice;

    public DordelixIdentifier(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }
}
