/*
 * Keeps the scanned BLE devices seen so far, deduplicated by a key that is either the MAC address
 * or, for two device types when names are used, the advertised name. A map from that key to a list
 * position gives lookup by key while the list keeps insertion order. A repeat sighting refreshes
 * the stored entry's RSSI, and optionally its advertisement, instead of adding a new entry. Every
 * method that touches the collections is synchronized on the store.
 */
package com.zendeto.androidlelibrary.ble;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

public final class BluetoothLeDeviceStore {
    private static final String TAG = BluetoothLeDeviceStore.class.getName();

    /**
     * Indexes stay valid because entries are only ever appended and this map is cleared together
     * with the list.
     */
    private final Map<String, Integer> mDeviceMap;
    private final ArrayList<SmartDevice> mDeviceList;
    private final ArrayList mMacAddressListForLog;

    public BluetoothLeDeviceStore() {
        mDeviceMap = new HashMap<>();
        mDeviceList = new ArrayList<>();
        mMacAddressListForLog = new ArrayList();
    }

    public synchronized SmartDevice getSmartDevice(String macAddress) {
        if (mDeviceMap.containsKey(macAddress)) {
            Integer index = mDeviceMap.get(macAddress);

            if (index != null && index < mDeviceList.size()) {
                return mDeviceList.get(index);
            }
        }

        return null;
    }

    public synchronized void addDevice(Context context, boolean useDeviceName,
                                       SmartDevice sd, SmartDeviceModel smartDeviceModel,
                                       boolean updateAdvertisement) {
        String uniqueId = getSmartDeviceUniqueId(useDeviceName, smartDeviceModel.getBletype(),
                sd.getAddress().trim(), sd.getName());

        // On a repeat sighting the stored object is kept and updated, and the incoming sd itself
        // is not stored.
        if (mDeviceMap.containsKey(uniqueId)) {
            Integer index = mDeviceMap.get(uniqueId);

            if (index != null && index < mDeviceList.size()) {
                SmartDevice smartDevice = mDeviceList.get(index);
                smartDevice.updateRssiReading(sd.getTimestamp(), sd.getRssi());

                if (updateAdvertisement)
                    smartDevice.parseSmartDeviceAdvertisement(context, useDeviceName, sd.getDevice(), sd.getRssi(), sd.getScanRecord(), smartDeviceModel);

            }
        } else {
            // The size is read before the add, so it equals the new element's position: with 3
            // entries the device lands at index 3.
            mDeviceMap.put(uniqueId, mDeviceList.size());
            mDeviceList.add(sd);
        }
    }

    /**
     * With useDeviceName true and a NEXO_DEVICE, the key is the name; for any other type, or with
     * the flag false, it is the MAC address.
     */
    public String getSmartDeviceUniqueId(boolean useDeviceName, SmartDevice.BLETYPE bletype, String macAddress, String name) {
        if (useDeviceName && (bletype == SmartDevice.BLETYPE.NEXO_DEVICE || bletype == SmartDevice.BLETYPE.WELLINGTON_DEVICE)) {
            return name;
        }
        return macAddress;
    }

    public synchronized void clear() {
        mDeviceMap.clear();
        mDeviceList.clear();
        mMacAddressListForLog.clear();
    }

    /**
     * Returns true only the first time an address is seen since the last clear, so a caller can
     * log each address once.
     */
    public synchronized boolean getMacAddressListForLog(BluetoothLeDevice sd) {
        if (!mMacAddressListForLog.contains(sd.getAddress())) {
            mMacAddressListForLog.add(sd.getAddress());
            return true;
        } else {
            return false;
        }

    }

    public synchronized List<SmartDevice> getDeviceList() {
        // The ArrayList clone is shallow, so callers get their own list but share the stored
        // SmartDevice objects.
        return (List<SmartDevice>) mDeviceList.clone();
    }
}
