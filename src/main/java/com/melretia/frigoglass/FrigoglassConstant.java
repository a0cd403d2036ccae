/*
 * Shared constants for the association screens: intent extra keys, device type codes and request
 * codes. The type and request codes are compared with == and in switch cases, so each must stay
 * distinct within its group.
 */
package com.melreTia.frigoglass;

public class FrigoglassConstant {

    public static final boolean ZXING_BARCODE = true;
    public static final boolean ZXING_BARCODE_SCAN_AUTO = false;
    public static final int MAX_SCANNER_TIME = 120000;
    /**
     * Request codes for startActivityForResult; FrigoglassBTSN matches only 200 in
     * onActivityResult.
     */
    public static final int SCANNER_COOLER_SN_RESULT = 100;
    public static final int SCANNER_BT_SN_RESULT = 200;
    public static final String KEY_SELECTED_DEVICE = "Selected_Device";
    public static final String KEY_COOLERSN = "CoolerSN";
    public static final String KEY_BTSN = "BTSN";
    public static final String KEY_MACADDRESS = "MACADDRESS";
    public static final String KEY_SELECTED_QC = "key_selected_qc";
    /**
     * Compared against the Selected_Device extra; 0, that extra's default, is deliberately not one
     * of them.
     */
    public static final int TYPE_SMART_TAG = 1;
    public static final int TYPE_SOLLATEK_FFMB = 2;
    public static final int TYPE_SOLLATEK_GBR1 = 3;
    public static final int TYPE_QC_ONE = 11;
    public static final int TYPE_QC_TWO = 22;
    /**
     * FrigoglassBTSN multiplies this by 6, giving a 600 ms wait before the association screen
     * opens.
     */
    public static final int COMMAND_DELAY = 100;

    public static final class Error {
        public static final String KEY_TOTAL_COUNT = "TotalCount";
        public static final String KEY_OK = "OK";
        public static final String KEY_ERROR_3 = "Error_3";
        public static final String KEY_ERROR_4 = "Error_4";
        public static final String KEY_ERROR_5 = "Error_5";
        public static final String KEY_ERROR_6 = "Error_6";
        public static final String KEY_ERROR_7 = "Error_7";
        public static final String KEY_ERROR_8 = "Error_8";
        public static final String KEY_ERROR_9 = "Error_9";
        public static final String KEY_ERROR_10 = "Error_10";
        public static final String KEY_ERROR_11 = "Error_11";
    }
}
