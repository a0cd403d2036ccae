package com.melreTia.autodfu;

import com.zendeto.androidlelibrary.ble.ScanType;

/**
 * The scan AutoDFU runs to find the device again after an update stage.
 */
public class DFUConstants {

    public static final ScanType SCAN_DEVICE = ScanType.SmartDevices;
}
