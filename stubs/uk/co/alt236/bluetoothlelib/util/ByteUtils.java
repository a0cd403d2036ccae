/*
 * Stand-in for uk.co.alt236:bluetooth-le-library-android's ByteUtils (not served); the one helper
 * its callers use.
 */
package uk.co.alt236.bluetoothlelib.util;

public final class ByteUtils {
    private ByteUtils() {
    }

    /** The byte as an unsigned value, 0..255. */
    public static int getIntFromByte(byte b) {
        return b & 0xFF;
    }
}
