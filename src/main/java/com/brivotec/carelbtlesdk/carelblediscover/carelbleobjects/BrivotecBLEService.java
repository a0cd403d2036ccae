/*
 * Pairs a GATT service with wrappers for its characteristics, indexed by the UUID of the
 * characteristic each wrapper holds.
 */
package com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects;

import android.bluetooth.BluetoothGattService;

import java.util.HashMap;
import java.util.UUID;

public class BrivotecBLEService
{
    private HashMap<UUID, BrivotecBLECharacteristic> map;
    private BluetoothGattService gattService;

    public BrivotecBLEService()
    {
        map = new HashMap<>();
    }

    /**
     * Returns the live map.
     */
    public HashMap<UUID, BrivotecBLECharacteristic> getCharacteristics()
    {
        return map;
    }

    public void addCharacteristic(BrivotecBLECharacteristic aCharacteristic)
    {
        // The first wrapper added for a UUID wins; later ones with the same UUID are dropped, not
        // replaced.
        if (!map.containsKey(aCharacteristic.getCharacteristic().getUuid()))
        {
            map.put(aCharacteristic.getCharacteristic().getUuid(), aCharacteristic);
        }
    }

    public BluetoothGattService getGattService()
    {
        return gattService;
    }

    public void setGattService(BluetoothGattService gattService)
    {
        this.gattService = gattService;
    }
}
