/*
 * Asks the SCS communication layer whether a scanned Bluetooth device is valid and wraps the
 * answer in a WellingtonDeviceModel. If OtherDeviceControl.WELLINGTON_ENABLE is off, or the SCS
 * lookup returns null or an invalid device, the caller gets the default model: not valid, with no
 * device. Only the device and rssi are passed on. The call is synchronized on the class, so
 * concurrent scan callbacks are checked one at a time.
 */
package com.torneren.wellington.check;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.torneren.thirdpartysdk.general.OtherDeviceControl;
import com.torneren.wellington.SCSUtils;
import com.dravalix.scs.scscommunicationsdk.SCSCommunication;
import com.dravalix.scs.scscommunicationsdk.SCSScannedBluetoothDevice;

public class WellingtonCheck {
    public static synchronized WellingtonDeviceModel isValid(Context context, String remoteDeviceName, BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        WellingtonDeviceModel detailsModel = new WellingtonDeviceModel();
        if(OtherDeviceControl.WELLINGTON_ENABLE){
            SCSCommunication mCSCUtilsReference = SCSUtils.getInstance(context.getApplicationContext());
            SCSScannedBluetoothDevice mSCSBluetoothDevice = mCSCUtilsReference.getSCSScannedBluetoothDevice( bluetoothDevice, null, (int)rssi);
            if (mSCSBluetoothDevice != null) {
                if(mSCSBluetoothDevice.isValid()){
                    detailsModel.setValidDevice(true);
                    detailsModel.setFoundBluetoothDevice(mSCSBluetoothDevice);
                }
            }
        }

        return detailsModel;
    }
}
