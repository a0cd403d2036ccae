/*
 * Reads bytes as unsigned values. getShort joins two bytes big-endian, so 0x01 and 0x02 give 258,
 * and 0xFF alone gives 255 rather than -1.
 */
package com.brivibex.dordelix.utils;

public final class ByteUtils {

    private ByteUtils() { }

    public static int getByte(byte[] data, int position) {
        return getByte(data[position]);
    }

    public static int getShort(byte[] data, int position) {
        return getShort(data[position], data[position + 1]);
    }

    public static int getByte(byte rightByte) {
        return 0xFF & rightByte;
    }

    public static int getShort(byte leftByte, byte rightByte) {
        return (0xFF & leftByte) << 8 | (0xFF & rightByte);
    }
}
