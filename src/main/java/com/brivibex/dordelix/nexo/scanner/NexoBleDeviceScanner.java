/*
 * Scans for nearby BLE advertisements, reports throttled discoveries to a caller's callback, and
 * lets callers block until a given device, a complete identifier or a DFU device's address
 * appears. Each blocking method hands a TargetTag to the operations executor's activeWait, and its
 * start action registers the tag in activeTags or foundDfuAddresses. Scan results are parsed on
 * the request executor in handleScanResult, which releases any wait whose tag matches the parsed
 * device. Per-address caches of names, identifiers and last reports are shared between all scans
 * of the single instance.
 */
package com.brivibex.dordelix.nexo.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Pair;

import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.model.device.NexoDeviceInfo;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.model.device.TargetTag;
import com.brivibex.dordelix.nexo.ble.NexoBleDeviceOperationsExecutor;
import com.brivibex.dordelix.nexo.ble.NexoBleManager;
import com.brivibex.dordelix.nexo.command.NexoCommand;
import com.brivibex.dordelix.nexo.command.NexoCommand.NexoCommandState;
import com.brivibex.dordelix.nexo.device.DeviceInfoController;
import com.brivibex.dordelix.nexo.error.NexoBleError;
import com.brivibex.dordelix.nexo.error.NexoBleError.NexoBleErrorType;
import com.brivibex.dordelix.request.RequestManager;
import com.brivibex.dordelix.utils.BleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * <h1>Description</h1>
 * <p>
 * This class is responsible for Nexo BLE devices scanning.
 * Also it can retrieve full-informational device NexoIdentifier from only partial one
 *
 * */
public class NexoBleDeviceScanner {

    /**
     * Target string combined with a partial identifier to tag a wait for its full identifier;
     * handleScanResult builds the same tag from each parsed device's partial form.
     */
    public static final String TARGET_FIND_COMPLETE_IDENTIFIER = "TARGET_FIND_COMPLETE_IDENTIFIER";

    /**
     * Used both as the tag of the whole discovery command and, combined with an identifier, as the
     * tag of a single-device wait in findDevice.
     */
    public static final String TARGET_DISCOVER_DEVICES = "TARGET_DISCOVER_DEVICES";
    private static NexoBleDeviceScanner instance;
    private final NexoBleManager bleManager;
    private final Context context;
    /**
     * Read once from resources in the constructor and used as both values of every single-try
     * policy unless findDevice is given a positive override.
     */
    private final int timeoutSeconds;
    /**
     * Tags of findDevice and findCompleteNexoIdentifier waits still pending; added on the waiting
     * caller's side and read on the request executor thread, hence the concurrent backing map.
     */
    private Set<TargetTag> activeTags;
    /**
     * A key mapped to "" means a DFU wait is pending for that name; handleScanResult replaces the
     * value with the device address once that name is seen.
     */
    private Map<TargetTag, String> foundDfuAddresses;

    private boolean recognizeBeaconAsController = true;

    /// Keeps already parsed device names
    private HashMap<String, String> deviceNames = new HashMap<>();
    /**
     * Parsed identifier per device address, so each advertisement from a known address skips the
     * parser.
     */
    private HashMap<String, NexoIdentifier> identifiersByAddress = new HashMap<>();

    /**
     * Per address, the time in milliseconds and RSSI of the last report sent to the discovery
     * callback, used to throttle repeats.
     */
    private HashMap<String, Pair<Long,Integer>> lastDiscoveries = new HashMap<>();

    private NexoBleDeviceScanner(Context context) {
        this.context = context;

        this.bleManager = NexoBleManager.getInstance(context);
        this.activeTags = Collections.newSetFromMap(new ConcurrentHashMap<TargetTag, Boolean>());
        this.foundDfuAddresses = new ConcurrentHashMap<>();

        this.timeoutSeconds = context.getResources().getInteger(R.integer.BLE_FIND_DEVICE_TIMEOUT);
    }

    /**
     * Lazily creates the single instance; the context passed on the first call is the one kept for
     * all later calls.
     */
    public static NexoBleDeviceScanner getInstance(Context context) {
        if (instance == null) {
            instance = new NexoBleDeviceScanner(context);
        }
        return instance;
    }


    /**
     * Discovers nearby Nexo devices for the configured discovery period.
     *
     * @param callback in callback you will receive found devices, until you stop discovering process.
     */
    public void discoverDevices(NexoBleDeviceDiscoveryCallback callback) throws NexoBleError {
        BluetoothAdapter adapter = bleManager.assertBluetoothAdapter();

        bleManager.verifyBluetoothAdapter(adapter);

        // Scanning runs for the resource-defined discovery period, then is stopped by the executor
        // through the wait's stop action.
        startDiscovery(context.getResources().getInteger(R.integer.BLE_DISCOVER_DEVICES_PERIOD_SECONDS), callback, adapter);
    }

    /**
     * NexoBleDevice retrieved from QRcode, for example, does not contain information which type of board it is,
     * This method will return result with filled all device board information.
     *
     * @throws NexoBleError
     */
    public NexoIdentifier findCompleteNexoIdentifier(NexoIdentifier partialIdentifier) throws NexoBleError {
        // first, check if device exists in DB
        NexoDeviceInfo deviceInfo = DeviceInfoController.getInstance(context).getSync().retrieveNexoDeviceInfoWithPartial(partialIdentifier);
        // A device already stored in the database returns at once, without starting a scan.
        if (deviceInfo != null) {
            return deviceInfo.getNexoIdentifier();
        }

        // scan BLE to find out full identifier information
        NexoBleDeviceOperationsExecutor.getInstance(context).activeWait(
                partialIdentifier.getTag(TARGET_FIND_COMPLETE_IDENTIFIER),
                new NexoBleDeviceOperationsExecutor.ActiveWaitSingleTryPolicy(timeoutSeconds, timeoutSeconds, TimeUnit.SECONDS),
                this::markTagActive,
                NexoBleDeviceOperationsExecutor.getInstance(context).getTimeoutCheckCallback()
        );

        // check once again
        deviceInfo = DeviceInfoController.getInstance(context).getSync().retrieveNexoDeviceInfoWithPartial(partialIdentifier);
        // The finally block removes the tag on both success and NOT_FOUND, so later scan results
        // no longer try to release a wait that has ended.
        try {
            if (deviceInfo == null) {
                throw new NexoBleError(NexoBleErrorType.NOT_FOUND);
            }

            return deviceInfo.getNexoIdentifier();
        } finally {
            activeTags.remove(partialIdentifier.getTag(TARGET_FIND_COMPLETE_IDENTIFIER));
        }
    }

    /**
     * <b>This method waits and blocks the calling thread</b>
     *
     * @param identifier Nexo identifier by which we can find nearby Nexo device.
     */
    public void findDevice(NexoIdentifier identifier, int overrideSearchTimeout) throws NexoBleError {
        // Zero or a negative value falls back to the default, e.g. findDevice(id, 0) waits
        // timeoutSeconds.
        if (overrideSearchTimeout <= 0) {
            overrideSearchTimeout = timeoutSeconds;
        }
        NexoBleDeviceOperationsExecutor.getInstance(context).activeWait(
                identifier.getTag(TARGET_DISCOVER_DEVICES),
                new NexoBleDeviceOperationsExecutor.ActiveWaitSingleTryPolicy(overrideSearchTimeout, overrideSearchTimeout, TimeUnit.SECONDS),
                (tag, shouldCancelAll) -> markSearching(identifier, tag, shouldCancelAll),
                NexoBleDeviceOperationsExecutor.getInstance(context).getTimeoutCheckCallback()
        );

        try {
            // Whether the device was seen is judged from the stored device info after the wait
            // returns, whether the wait ended by release or by timeout.
            boolean isDiscovered = DeviceInfoController.getInstance(context).getSync().isDiscovered(identifier);
            if (!isDiscovered) {
                throw new NexoBleError(NexoBleErrorType.NOT_FOUND);
            }

            DeviceInfoController.getInstance(context).getSync().retrieveNexoDeviceInfo(identifier);
        } finally {
            // Removing the tag here keeps activeTags limited to searches still in progress.
            activeTags.remove(identifier.getTag(TARGET_DISCOVER_DEVICES));
        }
    }

    /**
     * Finds DFU device to be able known under which new address DFU device will be bonded after finish.
     *
     * @param deviceKey scanned or stored name of device
     * @throws NexoBleError
     */
    public String findDfuDeviceAddress(String deviceKey) throws NexoBleError {
        // The wait is released only when handleScanResult builds an equal tag from a scanned
        // device name, so deviceKey must match that parsed name.
        TargetTag tag = new TargetTag(deviceKey, "TARGET_FIND_DFU_DEVICE");
        NexoBleDeviceOperationsExecutor.getInstance(context).activeWait(
                tag,
                new NexoBleDeviceOperationsExecutor.ActiveWaitSingleTryPolicy(timeoutSeconds, timeoutSeconds, TimeUnit.SECONDS),
                this::resetDfuAddress,
                NexoBleDeviceOperationsExecutor.getInstance(context).getTimeoutCheckCallback()
        );

        // Removing the entry both reads the result and ends the pending state; an entry still
        // holding "" after the timeout becomes NOT_FOUND.
        String address = foundDfuAddresses.remove(tag);
        if (TextUtils.isEmpty(address)) {
            throw new NexoBleError(NexoBleErrorType.NOT_FOUND);
        }

        return address;
    }

    public boolean isRecognizeBeaconAsController() {
        return recognizeBeaconAsController;
    }

    public void setRecognizeBeaconAsController(boolean recognizeBeaconAsController) {
        this.recognizeBeaconAsController = recognizeBeaconAsController;
    }

    /**
     * The tag and cancel flag only satisfy the executor's action signature; the scan is stopped by
     * its callback instance.
     */
    private void stopScanForTag(BluetoothAdapter adapter, ScanCallback callback, TargetTag tag, boolean shouldCancelAll) throws NexoBleError {
        stopScan2(adapter, callback);
    }

    /**
     * The LE scanner identifies the scan to stop by the same ScanCallback object that started it.
     */
    private void stopScan2(BluetoothAdapter adapter, ScanCallback callback) throws NexoBleError {
        try {
            if (bleManager.isConnectingBluetoothAutomatically()) {
                bleManager.turnOnBluetooth();
            }
            adapter.getBluetoothLeScanner().stopScan(callback);
        } catch (IllegalStateException e) {
            throw new NexoBleError(NexoBleErrorType.BLUETOOTH_DISABLED);
        } catch (NullPointerException e) {
            // no LE scanner available, nothing to stop
        }
    }

    /**
     * One ScanCallback instance is shared by the start and stop actions so stopScan can match the
     * running scan.
     */
    private void startDiscovery(int seconds, NexoBleDeviceDiscoveryCallback callback, BluetoothAdapter adapter) throws NexoBleError {
        ScanCallback scanCallback = createScanCallback(callback);

        // schedule task to cancel scanning, simulating periodic discovery
        NexoBleDeviceOperationsExecutor.getInstance(context).activeWait(
                new TargetTag(TARGET_DISCOVER_DEVICES),
                new NexoBleDeviceOperationsExecutor.ActiveWaitSingleTryPolicy(seconds, seconds, TimeUnit.SECONDS),
                (tag, shouldCancelAll) -> startScanForTag(adapter, scanCallback, tag, shouldCancelAll),
                (tag, shouldCancelAll) -> stopScanForTag(adapter, scanCallback, tag, shouldCancelAll)
        );

        // Runs after the wait has ended, whether by the discovery period expiring or by
        // onScanFailed releasing the wait early.
        NexoBleDeviceOperationsExecutor.getInstance(context).resolveCurrentCommandForErrorOnly(new TargetTag(TARGET_DISCOVER_DEVICES));
    }

    private ScanSettings buildScanSettings() {
        ScanSettings.Builder builder = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);

        // Callback type, match mode and number of matches can only be set from API 23, so older
        // devices scan with low latency alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT);
        }

        return builder.build();
    }

    private void startScanForTag(BluetoothAdapter adapter, ScanCallback callback, TargetTag tag, boolean shouldCancelAll) throws NexoBleError {
        startScan2(adapter, callback);
    }

    private void startScan2(BluetoothAdapter adapter, ScanCallback callback) throws NexoBleError {
        try {
            if (bleManager.isConnectingBluetoothAutomatically()) {
                bleManager.turnOnBluetooth();
            }
            // Filters and settings are rebuilt on every start, so the scan parameters are the same
            // for every discovery.
            adapter.getBluetoothLeScanner().startScan(buildScanFilters(), buildScanSettings(), callback);
        } catch (IllegalStateException e) {
            throw new NexoBleError(NexoBleErrorType.BLUETOOTH_DISABLED);
        }
    }

    private List<ScanFilter> buildScanFilters() {
        List<ScanFilter> scanFilters = new ArrayList<>();
        scanFilters.add(new ScanFilter.Builder()
                .setServiceUuid(ParcelUuid.fromString("00000000-0000-0000-0000-000000000000"))
                .build());

        // This second filter sets no criteria of its own.
        scanFilters.add(new ScanFilter.Builder()
                .build());
        return scanFilters;
    }

    // Parsing of discovered device info is moved off the scan callback onto the request executor.
    private void dispatchScanResult(BluetoothDevice device, byte[] rawBytes, int rssi, NexoBleDeviceDiscoveryCallback callback) {
        // Parsing and callback delivery run on the request executor rather than on the thread that
        // delivers scan results.
        RequestManager.getInstance().getRequestExecutor().execute(() ->
                handleScanResult(device, rawBytes, rssi, callback));
    }

    /**
     * Registering "" marks the DFU wait as pending; handleScanResult fills in only keys already
     * present, so names nobody waits for are ignored.
     */
    private void resetDfuAddress(TargetTag tag, boolean shouldCancelAll) throws NexoBleError {
        foundDfuAddresses.put(tag, "");
    }

    private ScanCallback createScanCallback(NexoBleDeviceDiscoveryCallback callback) {
        return new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // Results without a scan record carry no advertisement bytes to parse and are
                // dropped.
                if (result.getScanRecord() != null) {
                    dispatchScanResult(result.getDevice(), result.getScanRecord().getBytes(), result.getRssi(), callback);
                }
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult result : results) {
                    if (result.getScanRecord() != null) {
                        dispatchScanResult(result.getDevice(), result.getScanRecord().getBytes(), result.getRssi(), callback);
                    }
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                NexoCommand currentCommand = NexoBleDeviceOperationsExecutor.getInstance(context).getCurrentCommand(new TargetTag(TARGET_DISCOVER_DEVICES));

                if (currentCommand != null) {
                    // The state is set to ERROR first; the already-started case then overrides it
                    // with CANCELLED, while the other cases keep ERROR and attach an error type.
                    currentCommand.setState(NexoCommandState.ERROR);

                    switch (errorCode) {
                        case SCAN_FAILED_ALREADY_STARTED: {
                            currentCommand.setState(NexoCommandState.CANCELLED);
                        }
                        break;

                        case SCAN_FAILED_APPLICATION_REGISTRATION_FAILED: {
                            currentCommand.setError(new NexoBleError(NexoBleErrorType.UNAUTHORIZED_ACCESS));
                        }
                        break;

                        case SCAN_FAILED_FEATURE_UNSUPPORTED: {
                            currentCommand.setError(new NexoBleError(NexoBleErrorType.BLUETOOTH_DISABLED));
                        }
                        break;

                        default:
                            currentCommand.setError(new NexoBleError(NexoBleErrorType.UNKNOWN));
                            break;
                    }
                }

                // Runs even when no current command exists, so the discovery wait ends at once
                // instead of lasting the whole period.
                NexoBleDeviceOperationsExecutor.getInstance(context).releaseActiveWaitFully(new TargetTag(TARGET_DISCOVER_DEVICES));
            }
        };
    }

    // Runs on the request executor thread
    private void handleScanResult(BluetoothDevice device, byte[] rawBytes, int rssi, NexoBleDeviceDiscoveryCallback callback) {
        String deviceName = resolveDeviceName(device.getAddress(), rawBytes);

        // check device is DFU target
        {
            // The DFU tag is built from the parsed advertised name, matching the deviceKey tag
            // created in findDfuDeviceAddress.
            TargetTag tag = new TargetTag(deviceName, "TARGET_FIND_DFU_DEVICE");
            if (foundDfuAddresses.containsKey(tag)) {
                foundDfuAddresses.put(tag, device.getAddress());
                NexoBleDeviceOperationsExecutor.getInstance(context).releaseActiveWaitFully(tag);
            }
        }

        // The discovery callback doubles as the customer permission validator handed to the
        // parser.
        NexoIdentifier identifier = resolveIdentifier(rawBytes, rssi, device, deviceName, callback);

        if (identifier != null) {
            // report only when RSSI changed noticeably or the last report is older than 3.5 s
            Pair<Long, Integer> lastUpdate = lastDiscoveries.get(device.getAddress());
            // With a last report of RSSI -60 two seconds ago, a reading of -70 (difference 10) is
            // skipped, while -80 (difference 20) is reported; any reading is reported once 3500 ms
            // have passed.
            if (lastUpdate == null ||
                Math.abs(lastUpdate.second - rssi) > 15 ||
                (System.currentTimeMillis() - lastUpdate.first) > 3500 ) {
                lastDiscoveries.put(device.getAddress(), new Pair<>(System.currentTimeMillis(), rssi));
                callback.onDeviceDiscovered(identifier, device.getAddress(), rssi);
            }

            // check device has been discovered
            if (activeTags.contains(identifier.getTag(TARGET_DISCOVER_DEVICES))) {
                NexoBleDeviceOperationsExecutor.getInstance(context).releaseActiveWaitFully(identifier.getTag(TARGET_DISCOVER_DEVICES));
            }

            // check complete information identifier has been retrieved
            {
                // The partial form is compared so a partial identifier from
                // findCompleteNexoIdentifier matches the full identifier parsed here.
                NexoIdentifier partialIdentifier = identifier.convertToPartial();
                if (activeTags.contains(partialIdentifier.getTag(TARGET_FIND_COMPLETE_IDENTIFIER))) {
                    NexoBleDeviceOperationsExecutor.getInstance(context).releaseActiveWaitFully(partialIdentifier.getTag(TARGET_FIND_COMPLETE_IDENTIFIER));
                }
            }
        }
    }

    private NexoIdentifier resolveIdentifier(byte[] referenceBytes, int rssi, BluetoothDevice device, String deviceName, NexoBleDeviceParser.CustomerPermissionValidator customerPermissionValidator) {
        NexoIdentifier identifier;

        // A null parse result is cached as null too, so get returns null again and that address is
        // parsed again on every later advertisement.
        identifier = identifiersByAddress.get(device.getAddress());
        if (identifier == null) {
            identifier = NexoBleDeviceParserProvider.getInstance().parseBluetoothName(context, referenceBytes, rssi, device, deviceName, customerPermissionValidator);
            identifiersByAddress.put(device.getAddress(), identifier);
        }
        return identifier;
    }

    /**
     * No name is stored as "", so later calls return null straight away without reparsing; the
     * first call for an address without a name also returns null.
     */
    private String resolveDeviceName(String address, byte[] referenceBytes) {
        String deviceName = deviceNames.get(address);
        if (deviceName == null) {
            deviceName = BleUtils.getDeviceName(referenceBytes);
            deviceNames.put(address, deviceName != null ? deviceName : "");
        } else {
            if (deviceName.equals("")) {
                return null;
            }
        }
        return deviceName;
    }

    // Marks the device as searching and registers the tag as active
    private void markSearching(NexoIdentifier identifier, TargetTag tag, boolean shouldCancelAll) throws NexoBleError {
        // The stored state becomes SEARCHING before the tag is added, so the device state already
        // reflects the search when results can release the wait.
        DeviceInfoController.getInstance(context).getSync().updateDeviceState(identifier, NexoDeviceInfo.NexoDeviceState.SEARCHING);

        activeTags.add(tag);
    }

    /**
     * The start action for findCompleteNexoIdentifier; unlike markSearching it changes no stored
     * device state.
     */
    private void markTagActive(TargetTag tag, boolean shouldCancelAll) throws NexoBleError {
        activeTags.add(tag);
    }
}
