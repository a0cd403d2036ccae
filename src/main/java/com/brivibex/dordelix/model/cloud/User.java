/*
 * Bundles app info, device info and a device UUID. The constructor always creates a DeviceInfo and
 * no setter replaces it, so deviceInfo is never null. appInfo and the UUID stay null until they
 * are set.
 */
package com.brivibex.dordelix.model.cloud;

public class User {

    private AppInfo    appInfo;
    private DeviceInfo deviceInfo;

    private String     mDeviceUUID;

    public User() {
        this.deviceInfo = new DeviceInfo();
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public String getMDeviceUUID() {
        return mDeviceUUID;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setMDeviceUUID(String deviceUUID) {
        mDeviceUUID = deviceUUID;
    }

}
