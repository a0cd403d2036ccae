/*
 * Decides which controllers auto-sync connects and what to do once they are connected. A device
 * counts as busy when any of the connection, download, commissioning or Gen1 firmware controllers
 * has an active request for it. The busy count is the number of distinct such devices. Once
 * connected, a device gets auto-commissioning, is disconnected for a commissioning update, has its
 * data downloaded if unsynced, or gets a GEN1 firmware upgrade when one is needed and auto-upgrade
 * is on. Registering and unregistering are passed on to the download, commissioning and Gen1
 * firmware controllers.
 */
package com.brivibex.dordelix.sync;

import android.content.Context;

import com.brivibex.dordelix.commissioning.CommissioningController;
import com.brivibex.dordelix.firmware.FirmwareHelper;
import com.brivibex.dordelix.firmware.Gen1FirmwareAutoUpdateController;
import com.brivibex.dordelix.log.RoomLogController;
import com.brivibex.dordelix.model.device.ExpiringData;
import com.brivibex.dordelix.model.device.NexoDeviceInfo;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.nexo.device.DeviceConnectionController;
import com.brivibex.dordelix.nexo.device.DeviceInfoController;
import com.brivibex.dordelix.nexo.protocol.NexoBleDeviceConnectionManager;
import com.brivibex.dordelix.request.RequestManager;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public class AutoSyncProcessDefault implements AutoSyncProcess {
    private final Context context;

    public AutoSyncProcessDefault(Context context) {
        // Keeps the application context rather than the given one, so this object does not keep a
        // shorter-lived context alive.
        this.context = context.getApplicationContext();
    }

    private void prepareCommissioning(NexoIdentifier nexoIdentifier, String assetId) {
        // Auto-commissioning is started only when the device has an inactive commissioning
        // request; otherwise only the status of its current commissioning request is checked.
        if (CommissioningController.getInstance(context).hasInactiveCommissioningNexoRequest(nexoIdentifier)) {
            CommissioningController.getInstance(context).prepareAutoCommissioning(nexoIdentifier, assetId);
        }
        else {
            RequestManager.getInstance().checkRequestStatus(CommissioningController.getInstance(context).getCommissioningNexoRequest(nexoIdentifier));
        }
    }

    @Override public int getActiveDevicesCount() {
        // The set removes duplicates, so a device that is both connecting and downloading counts
        // once: A downloading plus B commissioning gives 2.
        Set<NexoIdentifier> activeDevices = new LinkedHashSet<>();
        activeDevices.addAll(DeviceConnectionController.getInstance(context).getActiveDevices());
        activeDevices.addAll(DownloadDataController.getInstance(context).getActiveDevices());
        activeDevices.addAll(CommissioningController.getInstance(context).getActiveDevices());
        activeDevices.addAll(Gen1FirmwareAutoUpdateController.getInstance(context).getActiveDevices());
        return activeDevices.size();
    }

    @Override public boolean isDeviceInUse(NexoDeviceInfo deviceInfo) {
        // Short-circuits on the first controller that reports an active request; the monitor uses
        // the result to avoid disconnecting a busy device.
        return DeviceConnectionController.getInstance(context).hasActiveRequest(deviceInfo.getNexoIdentifier())
                || DownloadDataController.getInstance(context).hasActiveRequest(deviceInfo.getNexoIdentifier())
                || CommissioningController.getInstance(context).hasActiveCommissioningNexoRequest(deviceInfo.getNexoIdentifier())
                || Gen1FirmwareAutoUpdateController.getInstance(context).hasActiveRequest(deviceInfo.getNexoIdentifier())
                ;
    }

    @Override public void processConnectedController(NexoDeviceInfo nexoDeviceInfo) {
        // The order of the branches sets the precedence: auto-commissioning comes first, then the
        // disconnect for a commissioning update, then download or firmware.
        if (nexoDeviceInfo.needsAutoCommissioning()) {
            prepareCommissioning(nexoDeviceInfo.getNexoIdentifier(), ExpiringData.getValueSafely(nexoDeviceInfo.getAssetId()));
        } else if (nexoDeviceInfo.needsCommissioningUpdate()) {
            DeviceConnectionController.getInstance(context)
                    .requestDisconnectDevice(nexoDeviceInfo.getNexoIdentifier(), RoomLogController.OperationCause.DEVICE_UPDATE_REQUIRED);
        } else if (nexoDeviceInfo.needsCommissioningUpdate() == false) {
            // A missing sync state defaults to UNSYNCED, so such a device gets a download before
            // any firmware upgrade is considered.
            if (ExpiringData.getValueSafely(nexoDeviceInfo.getNexoSyncState(), NexoDeviceInfo.NexoSyncState.UNSYNCED) == NexoDeviceInfo.NexoSyncState.UNSYNCED) {
                DownloadDataController.getInstance(context).requestDownload(nexoDeviceInfo.getNexoIdentifier());
            }
            else if (
                    nexoDeviceInfo.getNexoIdentifier().getControllerGeneration() == NexoBleDeviceConnectionManager.ControllerGeneration.GEN1
                            && FirmwareHelper.getInstance(context).isFirmwareUpdateNeeded(nexoDeviceInfo.getFirmwareVersion(), nexoDeviceInfo.getNexoType())
                            && Gen1FirmwareAutoUpdateController.getInstance(context).isEnablingAutoUpgrade()
            ) {
                // The current busy count is passed along with the identifier.
                Gen1FirmwareAutoUpdateController.getInstance(context).upgradeFirmware(nexoDeviceInfo.getNexoIdentifier(), getActiveDevicesCount());
            }
        }
    }

    /**
     * Registers the three controllers that this process drives; AutoSyncMonitor calls this from
     * its own register.
     */
    @Override public void register() {
        Gen1FirmwareAutoUpdateController.getInstance(context).register();
        DownloadDataController.getInstance(context).register();
        CommissioningController.getInstance(context).register();
    }

    @Override public boolean shouldConnectController(NexoDeviceInfo deviceInfo, Date lastConnect, boolean failedRecently) {
        boolean autoFirmwareUpdate = false;

        // failedRecently is the monitor's second-pass flag, so this firmware route only opens in
        // that pass. It needs a GEN1 device that needs an update, has a known MAC address, and has
        // auto-upgrade enabled.
        if (failedRecently
                && deviceInfo.getNexoIdentifier().getControllerGeneration() == NexoBleDeviceConnectionManager.ControllerGeneration.GEN1
                && FirmwareHelper.getInstance(context).isFirmwareUpdateNeeded(deviceInfo.getFirmwareVersion(), deviceInfo.getNexoType())
                && DeviceInfoController.getInstance(context).getSync().getCurrentMacAddress(deviceInfo.getNexoIdentifier()) != null
                && Gen1FirmwareAutoUpdateController.getInstance(context).isEnablingAutoUpgrade()
        ) {
            autoFirmwareUpdate = true;
        }


        // Only a disconnected, non-beacon device is accepted. It must also allow auto-sync, not be
        // flagged unauthorized (a missing flag counts as false), need no commissioning update, and
        // be either unsynced or on the firmware route.
        return (
                deviceInfo.getDeviceState() == NexoDeviceInfo.NexoDeviceState.DISCONNECTED
                    && deviceInfo.isDeviceBeacon() == false
                    && (
                        ExpiringData.getValueSafely(deviceInfo.getNexoSyncState(), NexoDeviceInfo.NexoSyncState.UNSYNCED) == NexoDeviceInfo.NexoSyncState.UNSYNCED
                        || autoFirmwareUpdate
                )
                    && deviceInfo.canAutoSync()
                    && ExpiringData.getValueSafely(deviceInfo.getUnauthorizedAccess(), false) == false
                    && deviceInfo.needsCommissioningUpdate() == false
        );
    }

    @Override public void unregister() {
        Gen1FirmwareAutoUpdateController.getInstance(context).unregister();
        DownloadDataController.getInstance(context).unregister();
        CommissioningController.getInstance(context).unregister();
    }
}
