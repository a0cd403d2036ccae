/*
 * Removes the pairing of each bonded device whose trimmed hardware address starts with a fixed
 * prefix. It calls removeBond on the BluetoothDevice by reflection and logs failures rather than
 * throwing them.
 */
package com.torneren.thirdpartysdk.general;

import android.bluetooth.BluetoothDevice;

import com.bugfender.sdk.MyBugfender;

import java.lang.reflect.Method;
import java.util.Set;

public class OtherUtils {
    private static final String TAG = "OtherUtils";

    public static void removeBondedDevices(Set<BluetoothDevice> pairedDevices) {
        try {
            if ((pairedDevices != null) && (pairedDevices.size() > 0)) {
                for (BluetoothDevice device : pairedDevices) {
                    String anAddress = device.getAddress().trim();
                    if(anAddress.startsWith("00:0A:5C")) {
                        try {
                            // removeBond is not in the public BluetoothDevice API, so it is looked
                            // up by reflection. A failure for one device is logged and the loop
                            // moves on to the next.
                            Method m = device.getClass()
                                    .getMethod("removeBond", (Class[]) null);
                            m.invoke(device, (Object[]) null);
                        } catch (Exception e) {
                            MyBugfender.Log.w(TAG, "Could not remove bond with device " + device.getAddress(), 2);
                        }
                    }
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }
}
