/*
 * Holds one on/off flag for each of the four third-party device families; all four are true.
 */
package com.torneren.thirdpartysdk.general;

public class OtherDeviceControl {
    public static final boolean WELLINGTON_ENABLE = true;
    public static final boolean SELLAVIA_ENABLE = true;
    public static final boolean BRIVOTEC_ENABLE = true;
    public static final boolean NEXO_ENABLE = true;
}
