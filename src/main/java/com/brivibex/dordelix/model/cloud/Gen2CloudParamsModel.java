/*
 * Holds the values that describe a controller and its data for a gen2 cloud call: serial, customer
 * asset, controller type and firmware, device type and version, data type, and a device timestamp
 * with its offset. Values arrive either one at a time through setters or all at once through the
 * full constructor, which also turns the two type enums into their names and shortens the firmware
 * string. Every field is a string or a boxed number, so any of them can be null.
 */
package com.brivibex.dordelix.model.cloud;

import com.brivibex.dordelix.cloud.NexoDataType;
import com.brivibex.dordelix.cloud.NexoDeviceType;
import com.brivibex.dordelix.utils.StringHelper;

public final class Gen2CloudParamsModel {

    private String nexoSerial;
    private String nexoCustomerAsset;
    private String nexoControllerType;
    /* at most 20 characters */
    private String nexoControllerFw;
    private String nexoDeviceType;
    private String nexoDeviceVersion;
    private String nexoDataType;
    /* Timestamp of NEXO */
    private Long nexoDeviceTimeStamp;
    /**
     * The boxed Integer here and the Long above let a missing timestamp or offset stay null
     * instead of 0.
     */
    private Integer nexoDeviceTimestampOffset;

    /**
     * Leaves every field null until the setters run.
     */
    public Gen2CloudParamsModel() {
    }

    public String getNexoControllerFw() {
        return this.nexoControllerFw;
    }

    /**
     * @return The nexoControllerType
     */
    public String getNexoControllerType() {
        return this.nexoControllerType;
    }

    /**
     * @return The nexoCustomerAsset
     */
    public String getNexoCustomerAsset() {
        return this.nexoCustomerAsset;
    }

    /**
     * @return The nexoDataType
     */
    public String getNexoDataType() {
        return this.nexoDataType;
    }

    /**
     * @return The nexoDeviceTimeStamp
     */
    public Long getNexoDeviceTimeStamp() {
        return this.nexoDeviceTimeStamp;
    }

    /**
     * @return The nexoDeviceTimestampOffset
     */
    public Integer getNexoDeviceTimestampOffset() {
        return this.nexoDeviceTimestampOffset;
    }

    /**
     * @return The nexoDeviceType
     */
    public String getNexoDeviceType() {
        return this.nexoDeviceType;
    }

    /**
     * @return The nexoDeviceVersion
     */
    public String getNexoDeviceVersion() {
        return this.nexoDeviceVersion;
    }

    /**
     * @return The nexoSerial
     */
    public String getNexoSerial() {
        return this.nexoSerial;
    }

    /**
     * @param value The nexoControllerFw
     */
    public void setNexoControllerFw(String value) {
        // Stores the value as given; only the full constructor applies the 20-character limit.
        this.nexoControllerFw = value;
    }

    /**
     * @param value The nexoControllerType
     */
    public void setNexoControllerType(String value) {
        this.nexoControllerType = value;
    }

    /**
     * @param value The nexoCustomerAsset
     */
    public void setNexoCustomerAsset(String value) {
        this.nexoCustomerAsset = value;
    }

    /**
     * @param value The nexoDataType
     */
    public void setNexoDataType(String value) {
        this.nexoDataType = value;
    }

    /**
     * @param value The nexoDeviceTimeStamp
     */
    public void setNexoDeviceTimeStamp(Long value) {
        this.nexoDeviceTimeStamp = value;
    }

    /**
     * @param value The nexoDeviceTimestampOffset
     */
    public void setNexoDeviceTimestampOffset(Integer value) {
        this.nexoDeviceTimestampOffset = value;
    }

    /**
     * @param value The nexoDeviceType
     */
    public void setNexoDeviceType(String value) {
        this.nexoDeviceType = value;
    }

    /**
     * @param value The nexoDeviceVersion
     */
    public void setNexoDeviceVersion(String value) {
        this.nexoDeviceVersion = value;
    }

    /**
     * @param value The nexoSerial
     */
    public void setNexoSerial(String value) {
        this.nexoSerial = value;
    }

    /**
     * Takes the device and data types as enums and keeps only their type names; passing null for
     * either throws NullPointerException at that getTypeName call.
     */
    public Gen2CloudParamsModel( String nexoSerial, String nexoCustomerAsset,  String nexoControllerType,
                                 String controllerFw,
                                 NexoDeviceType nexoDeviceType, String nexoDeviceVersion,
                                 NexoDataType nexoDataType,
                                 Long nexoDeviceTimeStamp, Integer nexoDeviceTimestampOffset ) {
        // Serial, customer asset, controller type, device version and both timestamp values are
        // stored exactly as passed.
        this.nexoSerial = nexoSerial;
        this.nexoCustomerAsset = nexoCustomerAsset;
        this.nexoControllerType = nexoControllerType;
        // Firmware goes through StringHelper.truncateToLength with 20, the limit noted on the
        // field, before it is stored.
        this.nexoControllerFw = StringHelper.truncateToLength(controllerFw, 20);
        this.nexoDeviceType = nexoDeviceType.getTypeName();
        this.nexoDeviceVersion = nexoDeviceVersion;
        this.nexoDataType = nexoDataType.getTypeName();
        this.nexoDeviceTimeStamp = nexoDeviceTimeStamp;
        this.nexoDeviceTimestampOffset = nexoDeviceTimestampOffset;
    }

}
