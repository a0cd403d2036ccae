/*
 * Holds the SDK's build constants: an integer version code, a float version name, and a release
 * history text meant to be shown or logged as it stands.
 */
package com.dordelix.sdk;

public class SDKInfo {
    public static final int VERSION_CODE = 5;
    /**
     * Stored as a float, so it compares numerically but may print with float rounding and cannot
     * hold a multi-part name such as 1.4.1.
     */
    public static final float VERSION_NAME = 1.4f;

    public static final String SDK_RELEASE_HISTORY = "1.4 / 13-01-2022\n" +
            "    #40090 > Short data parsing sign and unsign conversation do.\n" +
            "    #39092 > Solve stuck issue based on condition change.\n\n" +
            "1.3 / 07-10-2021\n" +
            "    #29041 > Added Support for EMS 3000 device.\n" +
            "    > Show Sensor status for Temperature and Door and Motion.\n\n" +
            "1.2 / 28-09-2021\n" +
            "    #30391 > Create Power ON/OFF event from 2min Temperature data for EMS 100.\n" +
            "    #30393 > Create Sensor failed event from 2min Temperature data for EMS 100.\n\n" +
            "1.1 / 15-09-2021\n" +
            "    > UI thread manage from SDK some basic method.\n\n" +
            "1.0 / 13-09-2021\n" +
            "    > First init build with EMS 100 device support.\n\n";

}
