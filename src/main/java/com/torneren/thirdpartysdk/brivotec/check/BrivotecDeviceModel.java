package com.torneren.thirdpartysdk.brivotec.check;

/**
 * Result of a Brivotec scan check; not valid until the check recognises the device.
 */
public final class BrivotecDeviceModel {
    private boolean isValidDevice = false;

    public boolean isValidDevice() {
        return isValidDevice;
    }

    public void setValidDevice(boolean validDevice) {
        isValidDevice = validDevice;
    }
}
