package com.zendeto.androidlelibrary.ble;

import android.content.Context;

/**
 * Results of a BluetoothLeScanner scan. onDeviceFound runs on the scanner's parser threads, once
 * per accepted advertisement; onScanFinished and onScanFailed come from the scanner itself.
 */
public interface ScannerCallback {

    void onDeviceFound(BluetoothLeScanner scanner, BluetoothLeDeviceStore deviceStore, SmartDevice smartDevice,
                       Context context, boolean thirdPartyScanEnable, SmartDeviceModel smartDeviceModel);

    void onScanFinished(BluetoothLeScanner scanner, BluetoothLeDeviceStore deviceStore, Context context,
                        boolean thirdPartyScanEnable);

    /**
     * errorCode is a ScanCallback failure code, -1 for a failed start before Lollipop or -2 when the
     * adapter went off (see BluetoothLeScanner.scanFailureToString).
     */
    default void onScanFailed(BluetoothLeScanner scanner, BluetoothLeDeviceStore deviceStore, Context context,
                              boolean thirdPartyScanEnable, int errorCode) {
    }
}
