package com.melreTia.autodfutag;

import com.zendeto.androidlelibrary.ble.ScanType;

/**
 * The scan AutoDFUTAG runs to find the beacon again after its update.
 */
public class TAGDFUConstants {

    public static final ScanType SCAN_DEVICE = ScanType.SmartDevices;
}
