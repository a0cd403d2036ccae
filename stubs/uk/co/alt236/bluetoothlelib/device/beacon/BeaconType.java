/*
 * Stand-in for uk.co.alt236:bluetooth-le-library-android's BeaconType (not served).
 */
package uk.co.alt236.bluetoothlelib.device.beacon;

public enum BeaconType {
    NOT_A_BEACON,
    IBEACON
}
