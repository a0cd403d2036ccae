package com.brivotec.carelbtlesdk.utils;

/**
 * What the caller knows of the controller it talks to: its model (0 PJEZ, 1 PJEZ small, 2 and 3
 * IJM), which picks the register map and the characteristics required, and the access key (hex)
 * that enables operations on the module.
 */
public class BrivotecDeviceAccess {

    private final int deviceType;
    private final String accessKey;

    public BrivotecDeviceAccess(int deviceType, String accessKey) {
        this.deviceType = deviceType;
        this.accessKey = accessKey;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getAccessKey() {
        return accessKey;
    }
}
