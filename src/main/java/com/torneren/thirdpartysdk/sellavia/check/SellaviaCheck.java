package com.torneren.thirdpartysdk.sellavia.check;

import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.torneren.thirdpartysdk.general.OtherDeviceControl;
import com.zendeto.androidlelibrary.ble.SmartDeviceType;
import com.zendeto.androidlelibrary.config.Utils;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SellaviaCheck {
    /**
     * The last advertisement payload seen from each Sellavia beacon, by address.
     */
    private static final Map<String, byte[]> lastAdvertisement = new ConcurrentHashMap<>();

    /**
     * Sellavia beacons are known by their address: the model is valid when Sellavia support is on
     * and the white list holds the address as a SellaviaBeacon.
     */
    public static synchronized SellaviaDeviceModel isValid(Context context, ScanResult scanResult) {
        SellaviaDeviceModel detailsModel = new SellaviaDeviceModel();
        if (OtherDeviceControl.SELLAVIA_ENABLE && scanResult != null && scanResult.getDevice() != null) {
            int smartDeviceTypeId = Utils.getWhiteListDeviceModel(context, scanResult.getDevice().getAddress()).getSmartDeviceTypeId();
            if (smartDeviceTypeId == SmartDeviceType.SellaviaBeacon.getSmartDeviceTypeId()) {
                detailsModel.setValidDevice(true);
            }
        }
        return detailsModel;
    }

    /**
     * A beacon has new history data when its advertisement differs from the last one it sent
     * (the first one seen counts as new).
     */
    public static boolean isNewDataAvailable(ScanResult scanResult) {
        if (scanResult == null || scanResult.getDevice() == null || scanResult.getScanRecord() == null) {
            return false;
        }
        byte[] advertisement = scanResult.getScanRecord().getBytes();
        byte[] previous = lastAdvertisement.put(scanResult.getDevice().getAddress(), advertisement);
        return previous == null || !Arrays.equals(previous, advertisement);
    }
}
