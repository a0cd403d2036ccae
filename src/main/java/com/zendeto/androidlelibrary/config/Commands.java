/*
 * Lists the commands the library can name, each enum constant pairing an int command code with a
 * boolean flag. Callers read the code either as a full int through getCommandsIndex or narrowed to
 * one byte through getByte, and read the flag through getCommandsSequence. Nothing here changes
 * after construction. Codes are not unique across constants, and three constants carry negative
 * codes, so a received code alone cannot always be mapped back to one constant.
 */
package com.zendeto.androidlelibrary.config;

/**
 * Declaration order is not code order (0x20 follows 0x1D, and 0xA1 comes before 0xA0), so
 * ordinal() cannot replace the command code; read it through getCommandsIndex or getByte.
 */
public enum Commands {
    SET_CHANGE_PASSWORD(0x01, true),
    SET_INTERVAL(0x02, true),
    SET_REAL_TIME_CLOCK(0x03, true),
    SET_GPS_LOCATION(0x04, true),
    SET_MAJOR_MINOR_VERSION(0x05, true),
    SET_IBEACON_UUID(0x06, true),
    SET_SERIAL_NUMBER(0x07, false),
    SET_ADVERTISING_PERIOD(0x08, true),
    SET_SENSOR_THRESHOLD(0x09, true),
    SET_STANDBY_MODE(0x0A, true),
    SET_DOOR_OPEN_ANGLE(0x0B, true),
    SET_CAMERA_SETTING(0x0C, true),
    ENABLE_TAKE_PICTURE(0x0D, true),
    SET_CAMERA_FACTORY_DEFAULT_SETTING(0x0E, true),
    SET_MAC_ADDRESS(0x0F, true),
    READ_CALIBRATE_GYRO(0x10, true),
    SET_DEEP_SLEEP(0x11, true),
    SET_CAMERA2_SETTING(0x12, true),
    DELETE_IMAGE(0x13, true),
    SET_ENERGY_METER_CALIBRATION(0x14, true),
    SET_RELAY_STATUS(0x15, true),
    SET_PROGRAMMING_PARAMETERS(0x16, true),

    /**
     * SET_SH_APN and SET_NB_IOT_CONFIG share 0x17, as does GET_SMART_HUB_WIFI_SSID_AND_PASSWORD
     * further down, so getByte gives the same byte for all three.
     */
    SET_SH_APN(0x17, true),
    SET_NB_IOT_CONFIG(0x17, true),
    SET_BOTTLE_DIAMETER(0x18, true),
    SET_EDDYSTONE(0x19, false),
    SET_LORA_TAG_CONFIGURATION(0x1A, false),
    SET_GLOBAL_TX_POWER(0x1B, false),
    SET_DOOR_OPEN_COUNT(0x1C, true),
    SET_ENERGY_SAVING_MODE(0x1D, true),
    SET_WATER_METER_CONFIG(0x20, true),

    CONTROL_EVENT(0x23, true),
    SET_ASSOSIATION_PARAMETERS(0x24,false),
    CHANGE_LEVEL_PASSWORD(0x25,false),
    DEVICE_FW_UPGRADE_USING_HUB(0x26,false),
    /**
     * 0x2C is also the code of SET_IMAGE_CAPTURE_COUNT below, so these two constants produce the
     * same byte.
     */
    SET_SOCIAL_DISTANCING(0x2C,false),
    /**
     * 0xB1 is 177, above the byte range, so getByte yields -79, whose bit pattern is still 0xB1.
     */
    GET_SOCIAL_DISTANCING(0xB1,false),
    GET_IMAGE_CAPTURE_COUNT(0xB2,false),
    SET_IMAGE_CAPTURE_COUNT(0x2C,false),
    FETCH_DATA(0x80, true),
    FIRMWARE_DETAIL(0x81, true),
    CURRENT_TIME(0x82, true),
    RESTART_DEVICE(0x83, true),
    RESET_DEVICE(0x84, true),
    CURRENT_SENSOR_DATA(0x85, true),
    EVENT_COUNT(0x86, true),
    LATEST_N_EVENTS(0x87, true),
    ERASE_EVENT_DATA(0x88, true),
    SOUND_BUZZER(0x89, true),
    SET_VALIDATE_PASSWORD(0x8A, true),
    READ_CONFIGURATION_PARAMETER(0x8B, true),
    READ_IMAGE_DATA(0x8C, true),
    READ_IMAGE_SPECIFIC_SEQUENCE(0x8D, true),
    SET_DEVICE_IN_DFU(0x8E, true),
    TAKE_PICTURE(0x8F, true),
    READ_GYROSCOPE_DATA(0x90, true),
    READ_CAMERA_SETTING(0x91, true),
    READ_AVAILABLE_UNREAD_EVENT(0x92, true),
    MODIFY_LAST_READ_EVENT_INDEX(0x93, true),
    READ_LATITUDE_LONGITUDE(0x94, true),
    READ_OLDEST_N_EVENT(0x95, true),
    READ_CAMERA2_SETTING(0x96, true),
    READ_ENERGY_METER_ALL_PARAMETER(0x97, true),
    READ_IMAGE_FILE_TABLE(0x98, true),
    /**
     * Negative codes also fit in a byte: -1 becomes 0xFF, and READ_STANDBY_STATUS (-2) and
     * READ_TAKE_PICTURE_STATUS (-3) become 0xFE and 0xFD; no other constant here uses those three
     * bytes.
     */
    DFU(-1, true),
    STM_DFU(0x99, true),
    READ_ALL_PROGRAMMING_PARAMETERS(0x9A, true),
    GET_DISTANCE(0x9B, true),
    /**
     * 0x9C is shared by this constant and the next two, so their bytes are identical.
     */
    GET_SH_APN(0x9C, true),
    GET_SMART_HUB_WIFI_BLE_MAC(0x9C, false),
    SET_SMART_HUB_WIFI_SSID_AND_PASSWORD(0x9C, false),
    READ_EDDYSTONE(0x9D, false),
    READ_GLOBAL_TX_POWER(0x9E, false),
    GET_LORA_TAG_CONFIGURATION(0x9F, false),
    READ_STANDBY_STATUS(-2, true),
    READ_TAKE_PICTURE_STATUS(-3, true),
    READ_ENERGY_SAVING_VALUE(0xA1, true),
    READ_DIAGNOSTIC_PARAMETER(0xA0, true),
    GET_SERIAL_NUMBER_OF_DEVICE(0xA2, true),
    READ_WATER_METER_CONFIG(0xA6, true),

    READ_FFA_PARAMETER(0xA8,true),
    READ_ASSOCIATION_PARAMETER(0xA9,false),
    PROVIDE_MULTIPLE_PASSWORD(0xAA,true),
    GET_DFU_MACADDRESS(0xAC,true),
    /**
     * ENABLE_MULTI_PASSWORD and DISABLE_MULTI_PASSWORD share 0x27, so the code alone does not tell
     * them apart.
     */
    ENABLE_MULTI_PASSWORD(0x27,false),
    DISABLE_MULTI_PASSWORD(0x27,false),
    /**
     * 0xAE is shared by five constants here and below (diagnostic interval, battery timeout,
     * change log, PIR counts, cooler lock days), and 0x29 by the five matching write or set
     * constants.
     */
    READ_DIAGNOSTIC_EVENT_INTERVAL(0xAE,false),
    WRITE_DIAGNOSTIC_EVENT_INTERVAL(0x29,false),
    READ_BATTERY_MODE_TIMEOUT(0xAE,false),
    WRITE_BATTERY_MODE_TIMEOUT(0x29,false),
    /**
     * READ_FCR_PARAMETERS and READ_FDE_PARAMETER below both use 0xA5.
     */
    READ_FCR_PARAMETERS(0xA5,false),
    GUIDE_BOX_LENGTH_AND_WIDTH(0xAF,false),
    /**
     * SET_GUIDE_BOX_LENGTH_AND_WIDTH and SET_CALIBRATE_DEVICE both use 0x2A, and
     * SET_DATA_PACKET_SIZE below reuses SET_ASSOSIATION_PARAMETERS' 0x24.
     */
    SET_GUIDE_BOX_LENGTH_AND_WIDTH(0x2A,false),
    SET_CALIBRATE_DEVICE(0x2A,false),
    CHANGE_FFMB_PARAMETER_VALUE(0x22,false),
    GET_INSIGMA_FRAME_POWER_SAVING_PARA(0xAD,false),
    READ_EMD_PARAMETERS(0xA3,false),
    GET_CHANGE_LOG(0xAE,false),
    SET_CHANGE_LOG(0x29,false),
    READ_EVENT_X_TO_Y(0xAB,false),
    SET_INSIGMA_FRAME_POWER_SAVING_PARA(0x28,false),
    GET_SMART_HUB_WIFI_SSID_AND_PASSWORD(0x17,false),
    GET_PIR_COUNTS(0xAE,false),
    SET_PIR_COUNTS(0x29,false),
    GET_COOLER_LOCK_DAYS(0xAE,false),
    SET_COOLER_LOCK_DAYS(0x29,false),
    SET_COOLER_VENDING_PARA(0x2B,true),
    GET_COOLER_VENDING_STATUS(0xB0,false),
    READ_FDE_PARAMETER(0xA5,false),
    SET_DATA_PACKET_SIZE(0x24,false),
    SET_FDE_PARAMETERS(0x1F,false),
    /**
     * The name the dashboard screens use for SET_ENERGY_SAVING_MODE: the same code, kept apart so
     * that a reply is reported under the constant that was sent.
     */
    SET_ENERGY_SAVNG_MODE(0x1D, true);


    /**
     * Set only by the constructor; the false initializer runs first and is always overwritten.
     */
    private boolean CommandsSequence = false;

    /**
     * Kept as an int so that negative codes and values above 127 are stored as written; narrowing
     * happens only in getByte.
     */
    private int CommandsIndex;

    private Commands(int index, boolean sequence) {

        this.CommandsIndex = index;
        this.CommandsSequence = sequence;
    }

    /**
     * Keeps the low eight bits: 0x8F (143) returns -113, and -1 returns -1, whose bits are 0xFF.
     */
    public byte getByte() {
        return (byte) (this.CommandsIndex);
    }

    /**
     * Returns the code without narrowing, so TAKE_PICTURE reads as 143 here but -113 from getByte;
     * comparisons need both sides in the same form.
     */
    public int getCommandsIndex() {
        return this.CommandsIndex;
    }

    /**
     * Returns the second constructor argument unchanged; nothing in this enum reads it.
     */
    public boolean getCommandsSequence() {
        return this.CommandsSequence;
    }
}
