/*
 * Collects fixed Bluetooth LE identifiers: service UUIDs wrapped as ParcelUuid, 16-bit
 * manufacturer and service IDs, and MAC address prefixes with numeric forms. Several UUIDs follow
 * the standard Bluetooth base UUID form, where only the 16-bit value in the first group varies, as
 * in 0000FEAA. MASK_SERVICE has all 128 bits set. The UUIDs are parsed once, when the class
 * initializes, so a malformed string passed to ParcelUuid.fromString would make that
 * initialization fail. One MAC prefix appears both with and without colons.
 */
package com.zendeto.androidlelibrary.config;

import android.os.ParcelUuid;

public class SmartDeviceConfig {
    public static final ParcelUuid EDDYSTONE_UID_SERVICE = ParcelUuid.fromString("0000FEAA-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid DFU_SERVICE_1530 = ParcelUuid.fromString("00001530-1212-efde-1523-785feabcd123");
    public static final ParcelUuid DFU_SERVICE_FE59 = ParcelUuid.fromString("0000FE59-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid WELLINGTON_SERVICE = ParcelUuid.fromString("00001800-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid MASK_SERVICE = ParcelUuid.fromString("FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF");

    public static final int EBEST_MANUFACTURER_ID_0437   = 0x0437;
    public static final int INSIGMA_MANUFACTURER_ID_046A   = 0x046A;
    public static final int SOLLATEK_MANUFACTURER_ID_5678 = 0x5678;
    public static final int NORDIC_ASA_MANUFACTURER_ID_0059 = 0x0059;
    public static final int BRIVOTEC_MANUFACTURER_ID_05B2 = 0x05B2;
    public static final int SERVICE_UUID_9E83 = 0x9E83;
    public static final int SERVICE_UUID_FF3F = 65343;
    public static final int IBEACON_APPLE_MANUFACTURER_ID_004C = 0x004C;

    public static final String MAC_48_E6_95_PREFIX = "48:E6:95";
    public static final String MAC_48_E6_95_PREFIX_WITHOUT_COLON = "48E695";
    public static final long MAC_48_E6_95_SERIAL = 1138575L;
    public static final long MAC_48_E6_95_SERIAL_INTO_DECIMAL = 80155179483136L;
    public static final String MAC_1C_CA_E3_PREFIX = "1C:CA:E3";
    public static final String MAC_1C_CA_E3_20_00_01 = "1C:CA:E3:20:00:01";
    public static final long MAC_1C_CA_E3_DECIMAL = 31657719406704L;

}
