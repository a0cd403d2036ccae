/*
 * Runs repeated BLE scans while the user is authenticated and publishes discovered devices through
 * LiveData. startDiscoveringDevices registers on the request bus and asks for the authentication
 * state; a successful true answer starts one scan on a single-thread executor. Each scan posts the
 * cached list, runs the scanner with a callback that records sightings, posts the final list, then
 * asks for authentication again, and that answer starts the next scan. The loop ends when
 * stopDiscoveringDevices unregisters or when Bluetooth is disabled.
 */
package com.brivibex.dordelix.nexo.discovery;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.brivibex.dordelix.cloud.CredentialsController;
import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.location.LocationControllerProvider;
import com.brivibex.dordelix.log.RoomLogController;
import com.brivibex.dordelix.model.device.NexoDeviceInfo;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.nexo.device.DeviceInfoController;
import com.brivibex.dordelix.nexo.device.NexoDeviceBackgroundService;
import com.brivibex.dordelix.nexo.error.NexoBleError;
import com.brivibex.dordelix.nexo.error.NexoBleErrorHandler;
import com.brivibex.dordelix.nexo.scanner.NexoBleDeviceDiscoveryCallback;
import com.brivibex.dordelix.nexo.scanner.NexoBleDeviceParser;
import com.brivibex.dordelix.nexo.scanner.NexoBleDeviceScanner;
import com.brivibex.dordelix.ownership.DefaultCustomerPermissionValidator;
import com.brivibex.dordelix.request.BasicRequest;
import com.brivibex.dordelix.request.Event;
import com.brivibex.dordelix.request.RequestManager;
import com.brivibex.dordelix.request.Requests;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class DeviceDiscoveryController {

    /**
     * Minimum gap in milliseconds between list updates posted from the discovery callback, read
     * from a resource.
     */
    final int throttleMillis;
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static DeviceDiscoveryController instance;

    /**
     * True while a scan is queued or running; it gates startDiscovery so only one scan is in
     * flight.
     */
    private AtomicBoolean discovering = new AtomicBoolean(false);
    private Executor executor;
    private Context context;
    private NexoBleDeviceParser.CustomerPermissionValidator customerPermissionValidator;
    private MutableLiveData<DiscoveredDeviceUpdate> discoveredDeviceUpdates = new MutableLiveData<>();

    private NexoBleDeviceDiscoveryCallback discoveryCallback = new NexoBleDeviceDiscoveryCallback() {
        // Starts at 0, so the first sighting always posts an update.
        private long lastUpdateTime;

        @Override
        public boolean isCustomerAllowed(int customerId) {
            return customerPermissionValidator.isCustomerAllowed(customerId);
        }

        @Override
        public boolean isCustomerAllowed(NexoIdentifier nexoId) {
            return customerPermissionValidator.isCustomerAllowed(nexoId);
        }

        @Override
        public void onDeviceDiscovered(NexoIdentifier nexoId, String deviceName, int rssi) {

            // Sightings are ignored completely while the user is not authenticated.
            boolean authenticated = CredentialsController.getInstance(context).getSync().isAuthenticated();

            if (authenticated) {

                // Read before notifyOfSeenDevice records this sighting, so the first-time log
                // entry is written for a device not yet known.
                boolean isDiscovered = DeviceInfoController.getInstance(context).getSync().isDiscovered(nexoId);

                if (!isDiscovered) {
                    // This appears to be the first time we encounter this nexo
                    RoomLogController.getInstance(context).requestLogNexoDeviceDiscovered(nexoId, deviceName);
                }

                DeviceInfoController.getInstance(context).getSync().notifyOfSeenDevice(nexoId, rssi, deviceName);

                LocationControllerProvider.getInstance(context).requestAppendRSSIEvent(nexoId, rssi);

                // For example, with a 1000 ms throttle and a last post at 5000, a sighting at 5600
                // (gap 600) posts nothing, while one at 6200 (gap 1200) posts.
                long timeSinceLastUpdate = (System.currentTimeMillis() - lastUpdateTime);
                if (timeSinceLastUpdate > throttleMillis) {
                    lastUpdateTime = System.currentTimeMillis();
                    // Posts the whole discovered list rather than just this device; postValue is
                    // used because this runs off the main thread.
                    discoveredDeviceUpdates.postValue(new DiscoveredDeviceUpdate(DeviceInfoController.getInstance(context)
                            .getSync()
                            .retrieveDiscoveredDevices(), false));
                }
            }
        }

    };

    private DeviceDiscoveryController(Context context) {
        this.context = context.getApplicationContext();
        this.executor = Executors.newSingleThreadExecutor();
        this.customerPermissionValidator = DefaultCustomerPermissionValidator.createInstance(this.context);
        this.throttleMillis = this.context.getResources().getInteger(R.integer.BLE_DEVICE_DATA_UPDATE_THROTTLE_MILLISECONDS);
    }

    private void startDiscovery() {
        // compareAndSet stops repeated authentication answers from queuing more than one scan.
        if (discovering.compareAndSet(false, true)) {
            if (RoomLogController.getInstance(context).isAutoUploadLogOnSync()) {
                RoomLogController.getInstance(context).requestBleLogForDropbox();
            }
            // The single-thread executor runs scans one after another, away from the caller's
            // thread.
            executor.execute(this::scanForDevices);
        }
    }

    public static DeviceDiscoveryController getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceDiscoveryController(context);
        }
        return instance;
    }

    /**
     * Reads the list on the request executor and posts it with forceRefresh set to isVisible.
     */
    public void broadcastLatest(boolean isVisible) {
        RequestManager.getInstance().getRequestExecutor().execute(() -> publishLatest(isVisible));
    }

    public LiveData<DiscoveredDeviceUpdate> getDiscoveredDeviceUpdate() {
        return discoveredDeviceUpdates;
    }

    /**
     * Starts a scan through onIsAuthenticatedRequest only while registered and only if no scan is
     * in flight.
     */
    public void keepAlive() {
        CredentialsController.getInstance(context).requestIsAuthenticated();
    }

    @Subscribe
    public void onIsAuthenticatedRequest(Requests.IsAuthenticatedRequest request) {
        // Only a successful request whose value is TRUE continues the loop; any other answer ends
        // it.
        if (request.getRequestState() == BasicRequest.RequestState.SUCCESS && request.getValue1() == Boolean.TRUE) {
            startDiscovery();
        }
    }

    public void startDiscoveringDevices() {
        RequestManager.getInstance().register(this);
        CredentialsController.getInstance(context).requestIsAuthenticated();
    }

    public void stopDiscoveringDevices() {
        // A scan already running finishes, but its follow-up authentication answer is no longer
        // delivered here, so no new scan starts.
        RequestManager.getInstance().unregister(this);
    }

    private void publishLatest(boolean mustRefresh) {
        List<NexoDeviceInfo> freshList = DeviceInfoController.getInstance(context).getSync().retrieveDiscoveredDevices();
        discoveredDeviceUpdates.postValue(new DiscoveredDeviceUpdate(freshList, mustRefresh));
    }

    private boolean isBluetoothRecoveryInactive() {
        return !RequestManager.getInstance().hasActive(Requests.BluetoothRecoveryRequest.class);
    }

    private void scanForDevices() {

        // The cached list is posted before scanning so observers see known devices at once.
        List<NexoDeviceInfo> cachedDiscoveredDevices = DeviceInfoController.getInstance(context).getSync().retrieveDiscoveredDevices();

        // Post cached devices right away
        discoveredDeviceUpdates.postValue(new DiscoveredDeviceUpdate(cachedDiscoveredDevices, false));

        try {

            NexoBleDeviceScanner.getInstance(context).discoverDevices(discoveryCallback);

            // Reached after discoverDevices returns without error; the list is read again to
            // include this scan's sightings.
            onScanCompleted(DeviceInfoController.getInstance(context).getSync().retrieveDiscoveredDevices());

        } catch (NexoBleError e) {

            // Check if is needed to stop discovering
            if (e.getErrorType() != NexoBleError.NexoBleErrorType.BLUETOOTH_DISABLED) {
                // For errors other than Bluetooth disabled, finishDiscovery asks for
                // authentication again, so the loop retries.
                finishDiscovery();
            } else {
                // When Bluetooth is disabled, only the flag is reset; with no authentication
                // request, the loop stops until keepAlive or startDiscoveringDevices runs.
                discovering.set(false);
            }

            // Stop the service and post the error event only if BluetoothRecoveryRequest != active
            if (isBluetoothRecoveryInactive()) {
                // While a Bluetooth recovery request is active, the service keeps running and no
                // error event is posted.
                context.stopService(new Intent(context, NexoDeviceBackgroundService.class));
                RequestManager.getInstance().postEvent(Event.createDeviceDiscoverErrorEvent(NexoBleErrorHandler.handleBleError(context, null, e)));
            }
        }
    }

    private void onScanCompleted(List<NexoDeviceInfo> discoveredDeviceList) {
        discoveredDeviceUpdates.postValue(new DiscoveredDeviceUpdate(discoveredDeviceList, false));
        finishDiscovery();
    }

    /**
     * The flag must be cleared before the request, so the success it triggers can pass
     * compareAndSet in startDiscovery.
     */
    private void finishDiscovery() {
        // Reset the discovery flag
        discovering.set(false);

        // Ask if we should continue discovering devices
        CredentialsController.getInstance(context).requestIsAuthenticated();
    }
}
