/*
 * Stand-in for uk.co.alt236:bluetooth-le-library-android's BeaconUtils (not served): tells an
 * iBeacon advertisement (Apple company id 0x004C, type 0x02, length 0x15) from any other.
 */
package uk.co.alt236.bluetoothlelib.device.beacon;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;
import uk.co.alt236.bluetoothlelib.device.beacon.ibeacon.IBeaconUtils;

public final class BeaconUtils {
    private BeaconUtils() {
    }

    public static BeaconType getBeaconType(BluetoothLeDevice device) {
        if (device == null) {
            return BeaconType.NOT_A_BEACON;
        }
        return IBeaconUtils.findIBeaconData(device.getScanRecord()) >= 0 ? BeaconType.IBEACON : BeaconType.NOT_A_BEACON;
    }
}
