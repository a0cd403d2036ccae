/*
 * Each instance holds one advertisement's data, captured when the scanner creates it, and run does
 * all the work once. It checks that the scan is still running and builds a SmartDeviceModel from
 * the record. It then filters by DFU name, scan type and validation, builds a SmartDevice, and
 * stamps the device with the stored location when that is enabled. Finally it adds the device to
 * the store and reports the store's entry for it. Any exception is logged and the advertisement
 * dropped, so one bad record never stops the pool thread.
 */
package com.zendeto.androidlelibrary.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.config.SPreferences;

/**
 * Turns one scan result into a SmartDevice on the scanner's thread pool. Devices in DFU mode are
 * only reported to a DfuDevices scan; any other advertisement must pass SmartDeviceUtils.isValid
 * (as a smart device, or as another maker's device when the third-party check is on). Accepted
 * devices go into the scanner's store and to ScannerCallback.onDeviceFound.
 */
public final class LeScanParser implements Runnable {
    private static final String TAG = LeScanParser.class.getName();

    private final String fromTag;
    private final BluetoothLeScanner scanner;
    private final BluetoothLeDeviceStore deviceStore;
    private final ScannerCallback scannerCallback;
    private final Context context;
    private final ScanType scanType;
    private final boolean isLimitLocation;
    private final boolean thirdPartyScanEnable;
    private final ScanResult scanResult;
    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;

    public LeScanParser(String fromTag, BluetoothLeScanner scanner, BluetoothLeDeviceStore deviceStore,
                        ScannerCallback scannerCallback, Context context, ScanType scanType,
                        boolean isLimitLocation, boolean thirdPartyScanEnable, ScanResult scanResult,
                        BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.fromTag = fromTag;
        this.scanner = scanner;
        this.deviceStore = deviceStore;
        this.scannerCallback = scannerCallback;
        this.context = context;
        this.scanType = scanType;
        this.isLimitLocation = isLimitLocation;
        this.thirdPartyScanEnable = thirdPartyScanEnable;
        this.scanResult = scanResult;
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    @Override
    public void run() {
        try {
            // The task may run after the scan has stopped or the scanner was torn down. It then
            // returns without touching the store or calling the callback.
            if (scanner == null || !scanner.isScanning() || deviceStore == null || scannerCallback == null) {
                return;
            }
            SmartDeviceModel smartDeviceModel = new SmartDeviceModel(scanResult, scanRecord);
            String deviceName = smartDeviceModel.getScanRecordParsing().getDeviceName();
            // The match ignores case: a name "dfuTarg" upper-cases to "DFUTARG" and counts as DFU.
            // A null or empty name never counts.
            boolean isDfuDevice = !TextUtils.isEmpty(deviceName) && deviceName.toUpperCase().startsWith("DFU");

            // A DfuDevices scan skips SmartDeviceUtils validation altogether. A DFU device is
            // reported with the model built from its raw record only.
            if (scanType == ScanType.DfuDevices) {
                if (!isDfuDevice) {
                    return;
                }
            } else {
                // Every other scan type drops DFU devices before validating them.
                if (isDfuDevice) {
                    return;
                }
                // SmartDeviceUtils accepts a device from its advertisement only without a scan
                // type; CoolerVendingOnly is the one type it checks itself.
                ScanType validationType = scanType == ScanType.CoolerVendingOnly ? scanType : null;
                // isValid returns the model to use from here on. The reassignment matters because
                // the type, the other-maker model and the validity checked below all come from it.
                smartDeviceModel = new SmartDeviceUtils().isValid(context, validationType, thirdPartyScanEnable,
                        scanResult, deviceName, device, rssi, smartDeviceModel);
                // The advertisement passes when either the own-device check or the other-maker
                // check accepted it.
                boolean isOtherDevice = smartDeviceModel.getOtherDeviceModel() != null
                        && smartDeviceModel.getOtherDeviceModel().isValid();
                if (!smartDeviceModel.isValidDevice() && !isOtherDevice) {
                    return;
                }
            }

            SmartDevice smartDevice = new SmartDevice(context, thirdPartyScanEnable, device, rssi, scanRecord,
                    System.currentTimeMillis(), smartDeviceModel);

            // The whitelist filter runs only after the SmartDevice is built, because the
            // membership test is a SmartDevice method.
            if (scanType == ScanType.WhitelistDevices && !smartDevice.isDeviceInWhiteList(context)) {
                return;
            }

            if (isLimitLocation) {
                setLastKnownLocation(smartDevice);
            }

            // The unique id is built from the same third-party flag, the model's type, the trimmed
            // address and the name. This lets the lookup find the entry just added, or the entry
            // already stored under that id. When the lookup returns null, the freshly built device
            // is reported instead.
            deviceStore.addDevice(context, thirdPartyScanEnable, smartDevice, smartDeviceModel, true);
            String uniqueId = deviceStore.getSmartDeviceUniqueId(thirdPartyScanEnable, smartDeviceModel.getBletype(),
                    smartDevice.getAddress().trim(), smartDevice.getName());
            SmartDevice storedDevice = deviceStore.getSmartDevice(uniqueId);

            if (deviceStore.getMacAddressListForLog(smartDevice)) {
                MyBugfender.Log.d(TAG, fromTag + " Device found : " + smartDevice.getAddress() + " " + smartDevice.getName(), 2);
            }

            // Scanning is checked again because the scan can stop while the device is validated
            // and stored. The device then stays in the store but is not reported.
            if (scanner.isScanning()) {
                scannerCallback.onDeviceFound(scanner, deviceStore, storedDevice != null ? storedDevice : smartDevice,
                        context, thirdPartyScanEnable, smartDeviceModel);
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * With location permitted, the device is stamped with the last location the app stored.
     */
    private void setLastKnownLocation(SmartDevice smartDevice) {
        try {
            // Latitude and longitude are set only together, while accuracy is set on its own. A
            // stored value that is not a number makes parseDouble throw. The exception is caught
            // below, which can leave the latitude set without the longitude.
            if (!TextUtils.isEmpty(SPreferences.getLatitude(context)) && !TextUtils.isEmpty(SPreferences.getLongitude(context))) {
                smartDevice.setLatitude(Double.parseDouble(SPreferences.getLatitude(context)));
                smartDevice.setLongitude(Double.parseDouble(SPreferences.getLongitude(context)));
            }
            if (!TextUtils.isEmpty(SPreferences.getAccuracy(context))) {
                smartDevice.setLocationAccuracy(Double.parseDouble(SPreferences.getAccuracy(context)));
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }
}
