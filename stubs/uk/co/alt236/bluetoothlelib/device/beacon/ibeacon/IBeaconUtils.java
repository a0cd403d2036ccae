/*
 * Stand-in for uk.co.alt236:bluetooth-le-library-android's IBeaconUtils (public here, as the
 * app's fork has it; not served): the RSSI-to-distance estimate and the iBeacon frame lookup.
 */
package uk.co.alt236.bluetoothlelib.device.beacon.ibeacon;

public final class IBeaconUtils {
    private static final double DISTANCE_IMMEDIATE = 0.5;
    private static final double DISTANCE_NEAR = 3.0;

    private IBeaconUtils() {
    }

    /**
     * Estimated distance in metres from the calibrated 1 m power and the received power, using the
     * log-distance path-loss model with exponent 2. -1 when either value is 0.
     */
    public static double calculateAccuracy(int txPower, double rssi) {
        if (rssi == 0 || txPower == 0) {
            return -1.0;
        }
        return Math.pow(10d, (txPower - rssi) / 20.0d);
    }

    public static IBeaconDistanceDescriptor getDistanceDescriptor(double accuracy) {
        if (accuracy < 0) {
            return IBeaconDistanceDescriptor.UNKNOWN;
        }
        if (accuracy < DISTANCE_IMMEDIATE) {
            return IBeaconDistanceDescriptor.IMMEDIATE;
        }
        if (accuracy < DISTANCE_NEAR) {
            return IBeaconDistanceDescriptor.NEAR;
        }
        return IBeaconDistanceDescriptor.FAR;
    }

    /**
     * Index of the 23-byte iBeacon payload (after the manufacturer AD header 0x4C 0x00) in a raw
     * scan record, or -1 when the record holds none.
     */
    public static int findIBeaconData(byte[] scanRecord) {
        if (scanRecord == null) {
            return -1;
        }
        int i = 0;
        while (i < scanRecord.length) {
            int length = scanRecord[i] & 0xFF;
            if (length == 0 || i + length >= scanRecord.length) {
                return -1;
            }
            int type = scanRecord[i + 1] & 0xFF;
            if (type == 0xFF && length >= 26
                    && scanRecord[i + 2] == 0x4C && scanRecord[i + 3] == 0x00
                    && scanRecord[i + 4] == 0x02 && scanRecord[i + 5] == 0x15) {
                return i + 6;
            }
            i += length + 1;
        }
        return -1;
    }
}
