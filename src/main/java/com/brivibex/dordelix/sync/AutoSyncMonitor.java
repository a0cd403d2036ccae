/*
 * Connects to and disconnects from nearby controllers in the background whenever discovery sends
 * an update. After register, each update is handled only when the auto-sync preference is on. Idle
 * connected devices are asked to disconnect first. Then, if fewer devices are busy than the
 * parallel limit, a sync pass runs on the request executor. A pass sorts the devices by a priority
 * score and asks the connection controller to prepare reconnection for those the AutoSyncProcess
 * accepts. Connection results arrive on the event bus: successes are timestamped in a map guarded
 * by its own lock, and that map throttles both reconnects and disconnects.
 */
package com.brivibex.dordelix.sync;

import android.content.Context;

import androidx.lifecycle.Observer;

import com.brivibex.dordelix.cloud.CredentialsController;
import com.brivibex.dordelix.cloud.RolesHelper;
import com.brivibex.dordelix.core.BasicController;
import com.brivibex.dordelix.core.MainPreferences;
import com.brivibex.dordelix.core.ProcessStatusMonitor;
import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.log.RoomLogController;
import com.brivibex.dordelix.model.AuthenticatedUser;
import com.brivibex.dordelix.model.device.ExpiringData;
import com.brivibex.dordelix.model.device.NexoDeviceInfo;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.nexo.device.DeviceConnectionController;
import com.brivibex.dordelix.nexo.device.DeviceInfoController;
import com.brivibex.dordelix.nexo.discovery.DeviceDiscoveryController;
import com.brivibex.dordelix.nexo.discovery.DiscoveredDeviceUpdate;
import com.brivibex.dordelix.request.Event;
import com.brivibex.dordelix.request.RequestError;
import com.brivibex.dordelix.request.RequestManager;
import com.brivibex.dordelix.request.Requests;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Connects to and disconnects from discovered devices in the background whenever discovery updates arrive.
 */
public class AutoSyncMonitor extends BasicController {

    /**
     * Created on the first getInstance call; any context passed to later calls is ignored.
     */
    private static AutoSyncMonitor instance;

    /**
     * Both periods are in milliseconds and are filled by initTimings from resource values given in
     * seconds.
     */
    private long reconnectPeriodMillis;
    private long disconnectPeriodMillis;
    /**
     * Serialises whole sync passes, so two executor tasks never sort and reconnect at the same
     * time.
     */
    private final Object syncLock = new Object();
    private final Object lastConnectTimesLock = new Object();
    private AutoSyncProcess autoSyncProcess;
    /**
     * Per device, the time of the last successful connection or the last auto-disconnect request;
     * a device with no entry is treated as connected long ago.
     */
    private HashMap<NexoIdentifier, Date> lastConnectTimes;
    /**
     * Kept in a field so that unregister can remove the same observer instance that register
     * added.
     */
    private Observer<DiscoveredDeviceUpdate> deviceUpdateObserver = update -> onDeviceUpdate(update);

    private void initTimings() {
        synchronized (lastConnectTimesLock) {
            // A new map on each register, so connect times from before an unregister are dropped.
            lastConnectTimes = new HashMap<>();
        }
        disconnectPeriodMillis = getResources().getInteger(R.integer.BLE_MANAGER_SERVICE_DISCONNECT_PERIOD_SECONDS) * 1000;
        reconnectPeriodMillis = getResources().getInteger(R.integer.BLE_MANAGER_SERVICE_RECONNECT_PERIOD_SECONDS) * 1000;
    }

    private boolean isSyncAllowed() {
        AuthenticatedUser user = CredentialsController.getInstance(getContext()).getSync().getAuthenticatedUser();
        // Sync needs a signed-in user who has a bearer token and a role that allows syncing;
        // otherwise the whole pass is skipped.
        return user != null && user.getBearerToken() != null && RolesHelper.canSyncData(user.getUserRoles());
    }

    private void syncDevices(List<NexoDeviceInfo> discoveredDevices) {
        synchronized (syncLock) {
            if (isSyncAllowed()) {
                // Copies the input and sorts it in descending priority, so that higher-priority
                // devices claim the limited parallel slots first.
                List<NexoDeviceInfo> nearbyDeviceList = new ArrayList<>(discoveredDevices);
                Collections.sort(nearbyDeviceList, (info1, info2) -> compareByPriority(info1, info2));
                nearbyDeviceList = Collections.unmodifiableList(nearbyDeviceList);
                // Runs two passes: the first leaves out devices whose connection failed recently,
                // and the second passes true so that AutoSyncProcess may accept some of those
                // devices as well.
                reconnectDevices(nearbyDeviceList, false);
                reconnectDevices(nearbyDeviceList, true);
            }
        }
    }

    public static AutoSyncMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new AutoSyncMonitor(context);
        }
        return instance;
    }

    @Subscribe
    public void onConnectDeviceRequest(Requests.ConnectDeviceRequest req) {
        // Only handles connection requests that the connection controller itself owns; other
        // requests on the bus are ignored.
        if (DeviceConnectionController.getInstance(getContext()).hasConnectionNexoRequest(req.getRequestId())) {
            switch (req.getRequestState()) {
                case SUCCESS:
                    NexoDeviceInfo deviceInfo = req.getValue2();
                    synchronized (lastConnectTimesLock) {
                        // Records the connect time so that this device is not reconnected or
                        // auto-disconnected again until the matching period has passed.
                        lastConnectTimes.put(deviceInfo.getNexoIdentifier(), new Date());
                    }

                    if (autoSyncProcess != null) {
                        // The process decides what happens next on the connected device, such as
                        // commissioning, a data download or a firmware upgrade.
                        autoSyncProcess.processConnectedController(deviceInfo);
                    }

                    // Asks discovery to broadcast its latest state again, so that observers see
                    // the new connection state.
                    DeviceDiscoveryController.getInstance(getContext()).broadcastLatest(false);

                    break;
                case ERROR:
                    // Among errors, only unauthorized access is acted on: the device is
                    // disconnected with that cause.
                    if (req.getRequestError().getErrorType() == RequestError.RequestErrorType.BLE_UNAUTHORIZED_ACCECSS) {
                        DeviceConnectionController.getInstance(getContext()).requestDisconnectDevice(req.getRequestError().getNexoIdentifier(), RoomLogController.OperationCause.BLE_ERROR_UNAUTHORIZED_ACCESS);
                        DeviceDiscoveryController.getInstance(getContext()).broadcastLatest(false);
                    }
                    break;
            }
        }
    }

    @Subscribe
    public void onEvent(Event event) {
        // A disconnect frees a parallel slot, so discovery is asked to broadcast again.
        if (event.getEventType() == Event.EventType.DEVICE_DISCONNECTED) {
            DeviceDiscoveryController.getInstance(getContext()).broadcastLatest(false);
        }
    }

    public void register() {
        // Timings first: the observer below can fire at once with the latest update.
        initTimings();
        RequestManager.getInstance().register(this);
        if (autoSyncProcess != null) {
            autoSyncProcess.register();
        }
        DeviceDiscoveryController.getInstance(getContext()).getDiscoveredDeviceUpdate().observeForever(deviceUpdateObserver);
    }

    private AutoSyncMonitor(Context context) {
        super(context);
    }

    /**
     * Call this before register if the process's own controllers should be registered; while the
     * process is null, no reconnection is ever prepared and in-use checks return false.
     */
    public void setAutoSyncProcess(AutoSyncProcess autoSyncProcess) {
        this.autoSyncProcess = autoSyncProcess;
    }

    public void unregister() {
        RequestManager.getInstance().unregister(this);
        DeviceDiscoveryController.getInstance(getContext()).getDiscoveredDeviceUpdate().removeObserver(deviceUpdateObserver);
        if (autoSyncProcess != null) {
            autoSyncProcess.unregister();
        }
    }

    private void onDeviceUpdate(DiscoveredDeviceUpdate deviceUpdate) {
        // Disconnecting comes before scheduling, so an idle device is released before the slot
        // count is checked.
        if (MainPreferences.isAutoSync(getContext())) {
            disconnectIdleDevices(deviceUpdate.getDeviceInfoList());
            scheduleBackgroundSync(deviceUpdate.getDeviceInfoList());
        }
    }

    private void scheduleBackgroundSync(final List<NexoDeviceInfo> discoveredDevices) {
        // The limit is checked here, before any executor work is queued, and again for each device
        // inside reconnectDevices.
        if (autoSyncProcess != null && autoSyncProcess.getActiveDevicesCount() < getResources().getInteger(R.integer.BLE_PARALLEL_BACKGROUND_SYNC_DEVICES_LIMIT)) {
            RequestManager.getInstance().getRequestExecutor().execute(() -> syncDevices(discoveredDevices));
        }
    }

    private void disconnectIdleDevices(List<NexoDeviceInfo> discoveredDevices) {
        for (NexoDeviceInfo deviceInfo : discoveredDevices) {
            boolean isInUse = autoSyncProcess != null && autoSyncProcess.isDeviceInUse(deviceInfo);
            // A device with no recorded connect time counts as idle for long enough.
            boolean connectedLongAgo = true;
            Date lastConnect;
            synchronized (lastConnectTimesLock) {
                lastConnect = lastConnectTimes.get(deviceInfo.getNexoIdentifier());
            }
            if (lastConnect != null) {
                long lastConnectTimeMillisAgo = new Date().getTime() - lastConnect.getTime();
                connectedLongAgo = lastConnectTimeMillisAgo > disconnectPeriodMillis;
            }

            // A disconnect is requested only while the app is in the background, and only for a
            // device that is connected, not restarting, not in use, and past the disconnect
            // period.
            if (
                    deviceInfo.getDeviceState() != NexoDeviceInfo.NexoDeviceState.DISCONNECTED
                            && deviceInfo.getDeviceState() != NexoDeviceInfo.NexoDeviceState.RESTARTING
                            && !isInUse
                            && connectedLongAgo
                            && !ProcessStatusMonitor.getInstance().isForeground()
            ) {
                DeviceConnectionController.getInstance(getContext())
                        .requestDisconnectDevice(deviceInfo.getNexoIdentifier(), RoomLogController.OperationCause.AUTOSYNC_BG_SERVICE_INITIATED);
                synchronized (lastConnectTimesLock) {
                    // The request time is stored as well, so this device is not asked to
                    // disconnect again on every update until the period passes once more.
                    lastConnectTimes.put(deviceInfo.getNexoIdentifier(), new Date());
                }
            }
        }
    }

    /**
     * Use to sort devices before any attempts to connect: devices with a higher priority come first.
     */
    private int compareByPriority(NexoDeviceInfo info1, NexoDeviceInfo info2) {
        // Arguments are swapped so that the sort is descending: a device scoring 0.44 comes before
        // one scoring -0.2.
        return Float.compare(calculatePriority(info2), calculatePriority(info1));
    }

    private float calculatePriority(NexoDeviceInfo device) {
        float priority = 0;

        // Device with good signal should get a higher priority.
        Integer rssiValue = device.getRssi() != null ? device.getRssi().getLastKnownValue() : -100;
        // With no RSSI data, the value is -100 and the age is the current epoch time capped to
        // 300, so such a device gets the worst signal terms.
        ExpiringData<Integer> rssi = device.getRssi();
        long rssiAgeSeconds = Math.min(300L, rssi != null ? (System.currentTimeMillis() - device.getRssi().getTimestamp()) / 1000L : System.currentTimeMillis());

        // Priority grows with the time since the last connection attempt ended, capped at 300 seconds
        long lastBleScanAgeSeconds = calculateLastBleScanAgeSeconds(device);

        // Worked example: RSSI -60, reading 10 s old, last attempt over 300 s ago gives -60*0.0054
        // - 10*0.0104 + 300*0.0029 = -0.324 - 0.104 + 0.87 = 0.442.
        priority += rssiValue * 0.0054f;
        priority -= rssiAgeSeconds * 0.0104f;
        priority += lastBleScanAgeSeconds * 0.0029f;

        return priority;
    }

    private long calculateLastBleScanAgeSeconds(final NexoDeviceInfo device) {
        // Uses the end time of the last connection attempt record; with no records, the timestamp
        // is 0 and the age is capped to 300 seconds.
        long lastBleScanTimestampLong = device.getConnectionAttemptRecords().size() > 0 ? device.getConnectionAttemptRecords().get(device.getConnectionAttemptRecords().size() - 1).getEndTimestamp().getTime() : 0;
        long lastBleScanAgeSeconds = Math.min(300L, (System.currentTimeMillis() - lastBleScanTimestampLong) / 1000L);
        return lastBleScanAgeSeconds;
    }

    private void reconnectDevices(List<NexoDeviceInfo> nearbyDeviceList, boolean ignoreFailedRecently) {
        // Walks the list twice: indexes below the size are the first round, where recent failures
        // are skipped, and indexes above it are the second round, where they are not. For 3
        // devices, i=0..2 checks failures and i=3..5 does not. An empty list runs no iterations,
        // so the modulo is never by zero.
        for (int i = 0; i < nearbyDeviceList.size() * 2; i++) {
            final NexoDeviceInfo deviceInfo = nearbyDeviceList.get(i % nearbyDeviceList.size());
            Date lastConnect;
            synchronized (lastConnectTimesLock) {
                lastConnect = lastConnectTimes.get(deviceInfo.getNexoIdentifier());
            }
            boolean isConnecting = DeviceConnectionController.getInstance(getContext()).isConnectingNexoRequest(deviceInfo.getNexoIdentifier());
            boolean connectionFailedRecently = i < nearbyDeviceList.size() && (DeviceInfoController.getInstance(getContext()).getSync().hasConnectionFailedRecently(deviceInfo));
            boolean connectedLongAgo = true;

            if (lastConnect != null) {
                long lastConnectMillisAgo = new Date().getTime() - lastConnect.getTime();
                connectedLongAgo = lastConnectMillisAgo > reconnectPeriodMillis;
            }

            // In the foreground the reconnect period is bypassed; every other condition still
            // applies, including the current active count against the parallel limit.
            if (autoSyncProcess != null && autoSyncProcess.getActiveDevicesCount() < getResources().getInteger(R.integer.BLE_PARALLEL_BACKGROUND_SYNC_DEVICES_LIMIT) && autoSyncProcess.shouldConnectController(deviceInfo, lastConnect, ignoreFailedRecently) && !connectionFailedRecently && !isConnecting && (connectedLongAgo || ProcessStatusMonitor.getInstance().isForeground())
            ) {
                DeviceConnectionController.getInstance(getContext()).prepareReconnection(deviceInfo.getNexoIdentifier());
            }
        }

    }
}
