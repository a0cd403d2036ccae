/*
 * Holds one platform characteristic, null until the setter is called.
 */
package com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Wraps one discovered GATT characteristic of a Brivotec device.
 */
public class BrivotecBLECharacteristic {

    private BluetoothGattCharacteristic characteristic;

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    /**
     * Stores the given object itself, not a copy, so changes to it show through the getter.
     */
    public void setCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }
}
