/*
 * Stand-in for uk.co.alt236:bluetooth-le-library-android's IBeaconDistanceDescriptor (not served).
 */
package uk.co.alt236.bluetoothlelib.device.beacon.ibeacon;

public enum IBeaconDistanceDescriptor {
    IMMEDIATE,
    NEAR,
    FAR,
    UNKNOWN
}
