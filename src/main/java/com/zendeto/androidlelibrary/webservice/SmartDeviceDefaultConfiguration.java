/*
 * Copies one smart-device type's defaults out of a JSON object into public fields in a single
 * constructor pass; the JSON object itself is not kept. Counts and powers go through optInt, the
 * intervals and the advertisement frequency are then narrowed to short, and text values keep a
 * JSON null as Java null. The eight frame switches go through flag, so a boolean and a number both
 * end as an int. Nothing is range-checked here, so any value the server sends lands in the field
 * unchanged apart from the short narrowing.
 */
package com.zendeto.androidlelibrary.webservice;

import org.json.JSONObject;

/**
 * The default settings of a smart-device type, read from the server's smart-device-type
 * configuration JSON (SqLiteSmartDeviceTypeConfigModel.getSmartDeviceTypeConfig). Each JSON key is
 * the field's name; a missing key leaves 0 or null. Frame flags may be given as true/false or 1/0.
 * The association screens write these values to the device, after putting the device's own
 * iBeacon and Eddystone identity (from the unassigned-device list) into the identity fields.
 */
public class SmartDeviceDefaultConfiguration {

    /**
     * Device-wide timing, radio and calibration values; BatteryModeTimeOut is kept as the server's
     * text, not parsed as a number.
     */
    public int HealthInterval;
    public int EnvironmentEventInterval;
    public String BatteryModeTimeOut;
    public short AdvertisementFrequency;
    public int GlobalTXPower;
    public int RSSIat1meter;

    /**
     * Frame switches, 1 or 0 when the JSON gives a boolean; a numeric value is kept as given, so a
     * 2 stays 2.
     */
    public int iBeaconframe;
    public int UIDFrame;
    public int URLframe;
    public int TLMFrame;
    public int iBeaconframeEnergySaving;
    public int eddyStoneUIDenergySaving;
    public int eddyStoneURLenergySaving;
    public int eddyStoneTLMenergySaving;

    /**
     * Identity of the advertised frames; the four text fields are null when their key is absent or
     * JSON null.
     */
    public String iBeaconUUID;
    public int MajorVersion;
    public int MinorVersion;
    public String UIDNameSpace;
    public String UIDInstanceId;
    public String URLstring;

    /**
     * Per-frame transmit power and advertising interval, each in a normal and an energy-saving
     * variant; the intervals are shorts like AdvertisementFrequency.
     */
    public int IBeaconTXPower;
    public short IBeaconAdvertisementInterval;
    public int IBeaconEnergySavingTXPower;
    public short IBeaconEnergySavingAdvertiseInterval;
    public int EddyStoneUIDTXPower;
    public short EddyStoneUIDAdvertisementInterval;
    public int EddyStoneUIDEnergySavingTXPower;
    public short EddyStoneUIDEnergySavingAdvertiseInterval;
    public int EddyStoneURLTXPower;
    public short EddyStoneURLAdvertisementInterval;
    public int EddyStoneURLEnergySavingTXPower;
    public short EddyStoneURLEnergySavingAdvertiseInterval;
    public int EddyStoneTLMTXPower;
    public short EddyStoneTLMAdvertisementInterval;
    public int EddyStoneTLMEnergySavingTXPower;
    public short EddyStoneTLMEnergySavingAdvertiseInterval;

    public SmartDeviceDefaultConfiguration(JSONObject config) {
        // optInt yields 0 for a missing key or a value it cannot read as a number, and it also
        // accepts numeric strings such as "30".
        HealthInterval = config.optInt("HealthInterval");
        EnvironmentEventInterval = config.optInt("EnvironmentEventInterval");
        // isNull is true both for an absent key and for JSON null, so both give null here instead
        // of the empty string optString would return; any other value, even a number, is read as
        // its text.
        BatteryModeTimeOut = config.isNull("BatteryModeTimeOut") ? null : config.optString("BatteryModeTimeOut");
        // The cast keeps only the low 16 bits: 1000 stays 1000, but 70000 becomes 4464 (70000 -
        // 65536).
        AdvertisementFrequency = (short) config.optInt("AdvertisementFrequency");
        GlobalTXPower = config.optInt("GlobalTXPower");
        RSSIat1meter = config.optInt("RSSIat1meter");

        iBeaconframe = flag(config, "iBeaconframe");
        UIDFrame = flag(config, "UIDFrame");
        URLframe = flag(config, "URLframe");
        TLMFrame = flag(config, "TLMFrame");
        iBeaconframeEnergySaving = flag(config, "iBeaconframeEnergySaving");
        eddyStoneUIDenergySaving = flag(config, "eddyStoneUIDenergySaving");
        eddyStoneURLenergySaving = flag(config, "eddyStoneURLenergySaving");
        eddyStoneTLMenergySaving = flag(config, "eddyStoneTLMenergySaving");

        iBeaconUUID = config.isNull("iBeaconUUID") ? null : config.optString("iBeaconUUID");
        MajorVersion = config.optInt("MajorVersion");
        MinorVersion = config.optInt("MinorVersion");
        UIDNameSpace = config.isNull("UIDNameSpace") ? null : config.optString("UIDNameSpace");
        UIDInstanceId = config.isNull("UIDInstanceId") ? null : config.optString("UIDInstanceId");
        URLstring = config.isNull("URLstring") ? null : config.optString("URLstring");

        IBeaconTXPower = config.optInt("IBeaconTXPower");
        IBeaconAdvertisementInterval = (short) config.optInt("IBeaconAdvertisementInterval");
        IBeaconEnergySavingTXPower = config.optInt("IBeaconEnergySavingTXPower");
        IBeaconEnergySavingAdvertiseInterval = (short) config.optInt("IBeaconEnergySavingAdvertiseInterval");
        EddyStoneUIDTXPower = config.optInt("EddyStoneUIDTXPower");
        EddyStoneUIDAdvertisementInterval = (short) config.optInt("EddyStoneUIDAdvertisementInterval");
        EddyStoneUIDEnergySavingTXPower = config.optInt("EddyStoneUIDEnergySavingTXPower");
        EddyStoneUIDEnergySavingAdvertiseInterval = (short) config.optInt("EddyStoneUIDEnergySavingAdvertiseInterval");
        EddyStoneURLTXPower = config.optInt("EddyStoneURLTXPower");
        EddyStoneURLAdvertisementInterval = (short) config.optInt("EddyStoneURLAdvertisementInterval");
        EddyStoneURLEnergySavingTXPower = config.optInt("EddyStoneURLEnergySavingTXPower");
        EddyStoneURLEnergySavingAdvertiseInterval = (short) config.optInt("EddyStoneURLEnergySavingAdvertiseInterval");
        EddyStoneTLMTXPower = config.optInt("EddyStoneTLMTXPower");
        EddyStoneTLMAdvertisementInterval = (short) config.optInt("EddyStoneTLMAdvertisementInterval");
        EddyStoneTLMEnergySavingTXPower = config.optInt("EddyStoneTLMEnergySavingTXPower");
        EddyStoneTLMEnergySavingAdvertiseInterval = (short) config.optInt("EddyStoneTLMEnergySavingAdvertiseInterval");
    }

    /**
     * A JSON boolean maps true to 1 and false to 0; anything else is read by optInt, so 1 or "1"
     * gives 1 and an absent key gives 0.
     */
    private static int flag(JSONObject config, String key) {
        Object value = config.opt(key);
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        return config.optInt(key);
    }
}
