/*
 * Defines the strategy that AutoSyncMonitor uses to pick devices to connect, count busy devices,
 * and act on a device once it is connected.
 */
package com.brivibex.dordelix.sync;

import com.brivibex.dordelix.model.device.NexoDeviceInfo;

import java.util.Date;

public interface AutoSyncProcess {
    void register();
    boolean shouldConnectController(NexoDeviceInfo nexoDeviceInfo, Date lastConnect, boolean failedRecently);
    int getActiveDevicesCount();
    boolean isDeviceInUse(NexoDeviceInfo deviceInfo);
    void processConnectedController(NexoDeviceInfo req);
    void unregister();
}
