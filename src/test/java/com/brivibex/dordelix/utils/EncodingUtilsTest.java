package com.brivibex.dordelix.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

/**
 * The hex forms that the cloud payloads carry: sensor data bytes, Gen2 series packed little-endian
 * as 16-bit words or single bytes, and the beacon UUID read back from a controller.
 */
public class EncodingUtilsTest {

    @Test
    public void bytesBecomeTwoUppercaseDigitsEachAndBack() {
        byte[] data = {0x00, 0x0A, (byte) 0xFF, 0x7F, (byte) 0x80};
        assertEquals("000AFF7F80", EncodingUtils.byteArrayToHexString(data));
        assertEquals("FF7F", EncodingUtils.byteArrayToHexString(data, 2, 2));
        assertEquals(Arrays.asList("0A", ""), EncodingUtils.byteArrayToHexString(Arrays.asList(new byte[]{0x0A}, new byte[0])));
        assertArrayEquals(data, EncodingUtils.hexStringToByteArray("000aFF7F80"));
    }

    @Test
    public void seriesArePackedLittleEndian() {
        // Low byte first; negative values in two's complement; bytes keep only the low 8 bits.
        assertEquals("0100020134122EFFFFFF",
                EncodingUtils.convertToShortHexLittleEndiand(Arrays.asList(1, 258, 0x1234, -210, -1)));
        assertEquals("05FF0001",
                EncodingUtils.convertToByteHexLittleEndiand(Arrays.asList(5, 255, 256, 257)));
        assertEquals("", EncodingUtils.convertToShortHexLittleEndiand(Arrays.asList()));
    }
}
