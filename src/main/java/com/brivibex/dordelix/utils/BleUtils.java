/*
 * Pulls the advertised device name out of a raw BLE scan record by walking its length-prefixed
 * advertising packets.
 */
package com.brivibex.dordelix.utils;

public final class BleUtils {

    private BleUtils() {
    }

    /**
     * Returns the first non-empty payload of AD type 0x09 or 0x08 (complete or shortened local
     * name), one char per byte. Returns null when there is no such payload or when the record ends
     * inside the name packet.
     */
    public static String getDeviceName(byte[] scanRecord) {
        if (scanRecord != null) {
            int packetLength = -1;
            int dataType = -1;
            StringBuilder nameBuilder = null;

            for (int position = 0, length = scanRecord.length; position < length; position++) {
                int field = (int) scanRecord[position];
                int next = field;
                int remaining = packetLength - 1;

                // Inside a packet: the first byte is the data type, the rest is its payload
                if (remaining >= 0) {
                    if (dataType < 0) {
                        dataType = field;
                    } else if (dataType == 0x09 || dataType == 0x08) {
                        if (nameBuilder == null) {
                            nameBuilder = new StringBuilder();
                        }
                        nameBuilder.append((char) field);
                    }
                    next = remaining;
                }

                // Trace for bytes 03 09 41 42: the first byte sets packetLength to 3, the type
                // byte leaves 2, then the two payload bytes count down to 0 and are returned as
                // the name. A zero length byte, as in trailing padding, also lands here and only
                // resets the state.
                if (next == 0) {
                    if (nameBuilder != null && nameBuilder.length() > 0) {
                        return nameBuilder.toString();
                    }

                    packetLength = -1;
                    dataType = -1;
                    nameBuilder = null;
                } else {
                    packetLength = next;
                }
            }
        }

        return null;
    }
}
