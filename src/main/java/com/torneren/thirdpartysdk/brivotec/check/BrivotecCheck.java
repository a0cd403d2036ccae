package com.torneren.thirdpartysdk.brivotec.check;

import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.torneren.thirdpartysdk.general.OtherDeviceControl;

public class BrivotecCheck {
    /**
     * Brivotec controllers' Bluetooth modules carry the address prefix 00:0A:5C (the prefix the
     * Brivotec SDK and OtherUtils unbond by).
     */
    private static final String MAC_PREFIX = "00:0A:5C";

    /**
     * The model is valid when Brivotec support is on and the scanned address has the Brivotec
     * prefix.
     */
    public static synchronized BrivotecDeviceModel isValid(Context context, ScanResult scanResult) {
        BrivotecDeviceModel detailsModel = new BrivotecDeviceModel();
        if (OtherDeviceControl.BRIVOTEC_ENABLE && scanResult != null && scanResult.getDevice() != null) {
            String address = scanResult.getDevice().getAddress();
            if (address != null && address.trim().toUpperCase().startsWith(MAC_PREFIX)) {
                detailsModel.setValidDevice(true);
            }
        }
        return detailsModel;
    }
}
