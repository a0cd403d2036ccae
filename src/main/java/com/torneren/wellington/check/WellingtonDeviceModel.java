package com.torneren.wellington.check;

import com.dravalix.scs.scscommunicationsdk.SCSScannedBluetoothDevice;

/**
 * Result of a Wellington scan check. By default it is not valid and has no device; the two fields
 * are set separately, so read isValidDevice before the device.
 */
public final class WellingtonDeviceModel {
    private SCSScannedBluetoothDevice foundBluetoothDevice = null;
    private boolean isValidDevice = false;

    public SCSScannedBluetoothDevice getFoundBluetoothDevice() {
        return foundBluetoothDevice;
    }

    public void setFoundBluetoothDevice(SCSScannedBluetoothDevice foundBluetoothDevice) {
        this.foundBluetoothDevice = foundBluetoothDevice;
    }

    public boolean isValidDevice() {
        return isValidDevice;
    }

    public void setValidDevice(boolean validDevice) {
        isValidDevice = validDevice;
    }
}
