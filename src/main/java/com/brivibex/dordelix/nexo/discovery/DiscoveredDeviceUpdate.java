/*
 * Carries a discovered-device list and a flag telling observers to force a refresh; both fields
 * are final.
 */
package com.brivibex.dordelix.nexo.discovery;

import com.brivibex.dordelix.model.device.NexoDeviceInfo;

import java.util.List;

public final class DiscoveredDeviceUpdate {
    private final List<NexoDeviceInfo> deviceInfoList;
    /**
     * True only when broadcastLatest is called with isVisible true; every other post uses false.
     */
    private final boolean forceRefresh;

    public DiscoveredDeviceUpdate(List<NexoDeviceInfo> deviceInfoList, boolean forceRefresh) {
        this.deviceInfoList = deviceInfoList;
        this.forceRefresh = forceRefresh;
    }

    public List<NexoDeviceInfo> getDeviceInfoList() {
        return deviceInfoList;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }
}
