/*
 * Starts and tracks background data downloads, one request id per controller. Two maps link
 * devices to request ids in both directions. register creates both maps, so register must run
 * before any other method that reads them. Active-state checks ask the request manager whether the
 * stored id is still active. When one of its own download requests changes state, it asks
 * discovery to broadcast again and posts a downloading-data event for the device.
 */
package com.brivibex.dordelix.sync;

import android.content.Context;

import com.brivibex.dordelix.core.BasicController;
import com.brivibex.dordelix.model.cloud.SyncStats;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.nexo.device.DeviceDataController;
import com.brivibex.dordelix.nexo.discovery.DeviceDiscoveryController;
import com.brivibex.dordelix.request.Event;
import com.brivibex.dordelix.request.RequestManager;
import com.brivibex.dordelix.request.Requests;
import com.brivibex.dordelix.utils.CollectionsUtils;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class DownloadDataController extends BasicController {

    private static DownloadDataController instance;
    /**
     * Written together with devicesByRequestId in requestDownload and replaced together with it in
     * resetRequestMaps.
     */
    private Map<NexoIdentifier, Integer> requestIdsByDevice;
    private Map<Integer, NexoIdentifier> devicesByRequestId;
    /**
     * The range mode for new background downloads; it starts as REGULAR and is changed through
     * setDefaultSyncRangeMode.
     */
    private SyncRangeMode syncRangeMode = SyncRangeMode.REGULAR;

    private void resetRequestMaps() {
        devicesByRequestId = new HashMap<>();
        requestIdsByDevice = new HashMap<>();
    }


    public static DownloadDataController getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDataController(context);
        }
        return instance;
    }

    Set<NexoIdentifier> getActiveDevices() {
        final Set<NexoIdentifier> result = new LinkedHashSet<>();
        // A stored request that is no longer active is left in the map but is not reported.
        for(NexoIdentifier nexoIdentifier : requestIdsByDevice.keySet()) {
            if (RequestManager.getInstance().isActive(requestIdsByDevice.get(nexoIdentifier))) {
                result.add(nexoIdentifier);
            }
        }

        return result;
    }

    boolean hasActiveRequest(NexoIdentifier nexoIdentifier) {
        // containsKey guards the lookup, so a device with no entry returns false without calling
        // the request manager.
        return requestIdsByDevice.containsKey(nexoIdentifier) && RequestManager.getInstance().isActive(requestIdsByDevice.get(nexoIdentifier));
    }

    @Subscribe
    public void onDataDownloadRequest(Requests.DataDownloadRequest req) {
        // Only download requests started here are handled; this check scans the map values.
        if (requestIdsByDevice.containsValue(req.getRequestId())) {
            req.getRequestState();

            DeviceDiscoveryController.getInstance(getContext()).broadcastLatest(false);
            // The event carries the device found by reverse lookup and the request id.
            RequestManager.getInstance().postEvent(Event.createDeviceManagerDownloadingData(
                    devicesByRequestId.get(req.getRequestId()),
                    req.getRequestId())
            );
        }
    }

    public void register() {
        RequestManager.getInstance().register(this);
        // Registering replaces both maps, so request ids from before the last register are
        // forgotten.
        resetRequestMaps();
    }

    public void setDefaultSyncRangeMode(SyncRangeMode syncRangeMode) {
        this.syncRangeMode = syncRangeMode;
    }

    public void unregister() {
        // The maps are left as they are; the next register clears them.
        RequestManager.getInstance().unregister(this);
    }

    void requestDownload(NexoIdentifier nexoIdentifier) {
        // If an active request already exists, only its status is checked, so repeated calls for
        // the same device do not start duplicate downloads.
        if (requestIdsByDevice.get(nexoIdentifier) != null && RequestManager.getInstance().isActive(requestIdsByDevice.get(nexoIdentifier))) {
            RequestManager.getInstance().checkRequestStatus(requestIdsByDevice.get(nexoIdentifier));
        }
        else {
            // Otherwise starts a background download with the current range mode and records the
            // new id against the device in both maps.
            CollectionsUtils.safeBiMapPut(
                    requestIdsByDevice,
                    devicesByRequestId,
                    nexoIdentifier,
                    DeviceDataController.getInstance(getContext()).requestDataDownload(nexoIdentifier, SyncStats.SyncType.BACKGROUND, syncRangeMode, true)
            );
        }
    }

    private DownloadDataController(Context context) {
        super(context);
    }
}
