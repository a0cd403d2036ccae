package com.torneren.thirdpartysdk.sellavia.check;

/**
 * Result of a Sellavia scan check; not valid until the check recognises the device.
 */
public final class SellaviaDeviceModel {
    private boolean isValidDevice = false;

    public boolean isValidDevice() {
        return isValidDevice;
    }

    public void setValidDevice(boolean validDevice) {
        isValidDevice = validDevice;
    }
}
