/*
 * Holds display labels as shared String constants, most of them literals and four read from
 * SmartDeviceType constants when this class is initialized.
 */
package com.zendeto.androidlelibrary.config;

import com.zendeto.androidlelibrary.ble.SmartDeviceType;

public class CommonText {

    /**
     * Literal-initialized static final Strings are compile-time constants, so the compiler copies
     * their text into the classes that use them; changing one means recompiling those classes.
     */
    public static final String COMMON_TEXT_EVENT_DATA = "Event Data";
    public static final String COMMON_TEXT_SOS = "SoS";
    public static final String COMMON_TEXT_MOTION = "Motion";
    public static final String COMMON_TEXT_TAKE_PICTURE_STATUS = "Take Picture Status";
    public static final String COMMON_TEXT_STANDBY_STATUS = "StandBy Status";
    public static final String COMMON_TEXT_IMAGE = "Image";
    public static final String COMMON_TEXT_PIC = "Pic";
    public static final String COMMON_TEXT_NO_PIC = "No Pic";
    public static final String COMMON_TEXT_IN_RANGE = "In range";
    public static final String COMMON_TEXT_HEALTH = "Health";
    public static final String COMMON_TEXT_NO_IMG = "NoImg";
    public static final String COMMON_TEXT_IMG = "Img";
    public static final String COMMON_TEXT_PURE = "Pure";
    public static final String COMMON_TEXT_CLOSE = "Close";
    public static final String COMMON_TEXT_DOOR_TIMEOUT = "Door Timeout";
    public static final String COMMON_TEXT_STANDBY = "Standby";
    public static final String COMMON_TEXT_TOO_HOT = "Too Hot";
    public static final String COMMON_TEXT_TOO_LOW = "Too Low";
    /**
     * Differs in case from Constants.OPEN ("OPEN"), and String.equals is case-sensitive, so the
     * two never match each other; COMMON_TEXT_CLOSE and Constants.CLOSE differ the same way.
     */
    public static final String COMMON_TEXT_OPEN = "Open";
    public static final String COMMON_TEXT_PRODUCT_DISTRIBUTION = "Product Distribution";
    public static final String COMMON_TEXT_BRIGHT = "Bright";
    public static final String COMMON_TEXT_DARK = "Dark";

    /**
     * These call getDeviceType() during class initialization, so they are not compile-time
     * constants: they cannot serve as switch case labels, and their text comes from
     * SmartDeviceType rather than from this file.
     */
    public static final String COMMON_TEXT_WELLINGTON = SmartDeviceType.Wellington.getDeviceType();
    public static final String COMMON_TEXT_SELLAVIA = SmartDeviceType.SellaviaBeacon.getDeviceType();

    public static final String COMMON_TEXT_BRIVOTEC = SmartDeviceType.BrivotecPJBT.getDeviceType();
    public static final String COMMON_TEXT_NEXO = SmartDeviceType.NexoEms100.getDeviceType();
}
