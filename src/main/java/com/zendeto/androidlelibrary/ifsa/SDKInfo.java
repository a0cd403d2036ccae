/*
 * Holds the SDK's version constants and a plain-text release-notes string, with no logic.
 */
package com.zendeto.androidlelibrary.ifsa;

public class SDKInfo {

    /**
     * Integer version code, kept next to the float VERSION_NAME below.
     */
    public static final int VERSION_CODE = 6;
    /**
     * Because this is a float rather than a string, a version name such as 3.10 could not be told
     * apart from 3.1.
     */
    public static final float VERSION_NAME = 3.2f;

    /**
     * Each release is a heading line followed by indented change lines, and some older releases
     * are nested by indentation under another. It is display text only, and this class never
     * parses or reads it.
     */
    public static final String IFSA_SDK_RELEASE_HISTORY = "3.2 / 30-08-2019\n" +
            "    #AIS-16 > Added support for Sollatek JEA.\n" +
            "    #AIS-20 > Send 00:00:00:00:00:00 Gateway MAC Address when not found MAC.\n" +
            "    \n" +
            "3.1 / 17-06-2019\n" +
            "    #AIS-1 > Add support for Restart Command after clock set and data download\n" +
            "    #AIS-11 > Door Status is Not Change in Sollatek GBR-1 Device in Scanning Window.\n" +
            "\n" +
            "3.0 / 30-01-2019\n" +
            "    > Removed http calls from SDK\n" +
            "    > Resolved issue with Remote Command Downloading\n" +
            "    > Added support for SmartTagL4G and SmartTagL24G\n" +
            "    > Removed onImageDownload method from SmartCallback interface.\n" +
            "    > Added onImageDownloadProgress and onImageDownloadCompleted methods in SmartCallback interface.\n" +
            "\n" +
            "    1.4 / 28-12-2018\n" +
            "        > Resolved issue with the STM DFU\n" +
            "\n" +
            "2.0 / 17-12-2018\n" +
            "    > Added SmartHub to SmartDevice DFU, STM DFU and Nordic DFU\n" +
            "\n" +
            "1.0 / 22-11-2018\n" +
            "    > IFSA SDK Phase 1 Stuff Implemented.\n" +
            "\n" +
            "    1.2 / 08-12-2018\n" +
            "        > Remote Command Execution function added.\n" +
            "\n" +
            "    1.1 / 03-12-2018\n" +
            "        > Latest Captured Image Downloading method added.\n";

}
