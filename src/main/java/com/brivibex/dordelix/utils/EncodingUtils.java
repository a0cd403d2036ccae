package com.brivibex.dordelix.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Hex text for the bytes that go to the cloud and to the controller: two uppercase digits per
 * byte, no separators.
 */
public final class EncodingUtils {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private EncodingUtils() {
    }

    public static String byteArrayToHexString(byte[] bytes) {
        return byteArrayToHexString(bytes, 0, bytes.length);
    }

    /**
     * Hex of length bytes starting at offset.
     */
    public static String byteArrayToHexString(byte[] bytes, int offset, int length) {
        StringBuilder builder = new StringBuilder(length * 2);
        for (int i = offset; i < offset + length; i++) {
            appendByte(builder, bytes[i]);
        }
        return builder.toString();
    }

    public static List<String> byteArrayToHexString(List<byte[]> byteArrays) {
        List<String> result = new ArrayList<>(byteArrays.size());
        for (byte[] bytes : byteArrays) {
            result.add(byteArrayToHexString(bytes));
        }
        return result;
    }

    /**
     * Two hex digits per byte, either case; "0A1B" gives {0x0A, 0x1B}.
     */
    public static byte[] hexStringToByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4)
                    | Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return bytes;
    }

    /**
     * Each value as a 16-bit little-endian word: 258 gives "0201", -1 gives "FFFF".
     */
    public static String convertToShortHexLittleEndiand(List<Integer> values) {
        StringBuilder builder = new StringBuilder(values.size() * 4);
        for (Integer value : values) {
            appendByte(builder, (byte) value.intValue());
            appendByte(builder, (byte) (value >> 8));
        }
        return builder.toString();
    }

    /**
     * Each value as one byte (its low 8 bits): 255 gives "FF", 256 gives "00".
     */
    public static String convertToByteHexLittleEndiand(List<Integer> values) {
        StringBuilder builder = new StringBuilder(values.size() * 2);
        for (Integer value : values) {
            appendByte(builder, (byte) value.intValue());
        }
        return builder.toString();
    }

    private static void appendByte(StringBuilder builder, byte value) {
        builder.append(HEX_DIGITS[(value >> 4) & 0x0F]).append(HEX_DIGITS[value & 0x0F]);
    }
}
