package com.torneren.thirdpartysdk.general;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.torneren.thirdpartysdk.brivotec.check.BrivotecCheck;
import com.torneren.thirdpartysdk.nexo.check.NexoDeviceCheck;
import com.torneren.thirdpartysdk.nexo.check.NexoDeviceModel;
import com.torneren.thirdpartysdk.sellavia.check.SellaviaCheck;
import com.torneren.wellington.check.WellingtonCheck;
import com.torneren.wellington.check.WellingtonDeviceModel;
import com.zendeto.androidlelibrary.ble.ScanType;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceModel;

public class OtherDeviceCheck {

    /**
     * Checks run only when isTDC is set and scanType is null, in a fixed order: Wellington, Sellavia,
     * Brivotec, Nexo. The first match wins and later checks are skipped. Without a match the model
     * stays invalid with the SMART_DEVICE type. The class lock makes concurrent scan callbacks run
     * one at a time.
     */
    public static synchronized SmartDeviceModel isValid(Context context, ScanType scanType, boolean isTDC, ScanResult scanResult, String remoteDeviceName, BluetoothDevice bleDevice, int bleRssi, byte[] bleScanRecord, SmartDeviceModel smartDeviceModel) {
        OtherDeviceModel otherDeviceModel = new OtherDeviceModel();
        if (isTDC && scanType == null) {
            if (!otherDeviceModel.isValid()) {
                WellingtonDeviceModel wellingtonDeviceModel = WellingtonCheck.isValid(context, remoteDeviceName, bleDevice, bleRssi, bleScanRecord);
                // Only the Wellington and Nexo matches keep their detail model; Sellavia and Brivotec
                // record just the type.
                if (wellingtonDeviceModel.isValidDevice()) {
                    otherDeviceModel.setValid(true);
                    otherDeviceModel.setBletype(SmartDevice.BLETYPE.WELLINGTON_DEVICE);
                    otherDeviceModel.setWellingtonDeviceModel(wellingtonDeviceModel);
                }
            }
            if (!otherDeviceModel.isValid()) {
                if (SellaviaCheck.isValid(context, scanResult).isValidDevice()) {
                    otherDeviceModel.setValid(true);
                    otherDeviceModel.setBletype(SmartDevice.BLETYPE.SELLAVIA_DEVICE);
                }
            }
            if (!otherDeviceModel.isValid()) {
                if (BrivotecCheck.isValid(context, scanResult).isValidDevice()) {
                    otherDeviceModel.setValid(true);
                    otherDeviceModel.setBletype(SmartDevice.BLETYPE.BRIVOTEC_DEVICE);
                }
            }
            if (!otherDeviceModel.isValid()) {
                NexoDeviceModel nexoDeviceModel = NexoDeviceCheck.isValid(context, scanResult);
                if (nexoDeviceModel.isValidDevice()) {
                    otherDeviceModel.setValid(true);
                    otherDeviceModel.setBletype(SmartDevice.BLETYPE.NEXO_DEVICE);
                    otherDeviceModel.setNexoDeviceModel(nexoDeviceModel);
                }
            }
        }
        // The model is attached even when nothing matched, so callers always get a non-null
        // other-device model and the same instance that was passed in.
        smartDeviceModel.setOtherDeviceModel(otherDeviceModel);
        return smartDeviceModel;
    }
}
