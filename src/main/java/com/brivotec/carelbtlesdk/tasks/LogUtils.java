/*
 * Helpers that read fields from arrays of boxed bytes at a given offset. Multi-byte values are
 * little-endian, with the least significant byte first. Timestamps are formatted as UTC text.
 */
package com.brivotec.carelbtlesdk.tasks;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LogUtils {

    /**
     * Reads the four bytes from offset to offset+3 and reinterprets their bits as an IEEE-754
     * float. For example, the bytes 00 00 80 3F build 0x3F800000, which is 1.0f.
     */
    public static float decodeFloat(Byte[] data, int offset) {
        int b1 = ((int)(data[offset + 3]) & 0xff) << 24;
        int b2 = ((int)(data[offset + 2]) & 0xff) << 16;
        int b3 = ((int)(data[offset + 1]) & 0xff) << 8;
        int b4 = ((int)(data[offset + 0]) & 0xff) << 0;
        int decoded = b1 | b2 | b3 | b4;
        return Float.intBitsToFloat(decoded);
    }

    /**
     * Returns the byte unchanged, so the value is signed, from -128 to 127.
     */
    public static byte decodeByte(Byte[] data, int offset) {
        return data[offset];
    }

    /**
     * Builds the value from two bytes, low byte first. For example, FF 7F gives 0x7FFF, which is
     * 32767. The cast keeps the signed short range.
     */
    public static short decodeShort(Byte[] data, int offset) {
        int b1 = ((int)(data[offset + 1]) & 0xff) << 8;
        int b2 = ((int)(data[offset]) & 0xff) << 0;
        return (short)(b1 | b2);
    }

    /**
     * Any nonzero byte counts as TRUE.
     */
    public static String decodeBoolean(Byte[] data, int offset) {
        if( data[offset] == (byte) 0 ) {
            return "FALSE";
        } else {
            return "TRUE";
        }
    }

    /**
     * Reads the four bytes as seconds since the Unix epoch, then formats them in UTC as yyyy-MM-dd
     * HH:mm:ss.
     */
    public static String decodeTimestamp(Byte[] data, int offset) {
        int b1 = ((int)(data[offset + 3]) & 0xff) << 24;
        int b2 = ((int)(data[offset + 2]) & 0xff) << 16;
        int b3 = ((int)(data[offset + 1]) & 0xff) << 8;
        int b4 = ((int)(data[offset + 0]) & 0xff) << 0;
        long timestamp = b1 | b2 | b3 | b4;
        Date convertedDate = new Date( timestamp*1000);
        DateFormat sdf;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
        return sdf.format(convertedDate);
    }

    /**
     * Formats a seconds count directly in the same UTC pattern. For example, 86400 gives the day
     * after the epoch at 00:00:00.
     */
    public static String decodeTimestamp(long count) {
        Date convertedDate = new Date( count*1000);
        DateFormat sdf;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
        return sdf.format(convertedDate);
    }

}
