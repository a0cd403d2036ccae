package com.zendeto.androidlelibrary.model;

import com.zendeto.androidlelibrary.ble.SmartDeviceType;

import java.util.Date;
import java.util.Map;

/**
 * One event record decoded from a smart device (DataParserV2) or one entry of a hub's device list
 * (SmartDevice.processSmartHubListData).
 */
public class BLETagModel {
    private long deviceId;
    private int id;
    private byte recordType;
    private boolean doorStatus;
    private float temperatureValue;
    private float humidityValue;
    private float ambientlightValue;
    private int distanceLsb;
    private int distanceMsb;
    private float angle;
    private float angle2;
    private float magnetX;
    private float magnetY;
    private float magnetZ;
    private float latitude;
    private float longitude;
    private int soundLevel;
    private int batteryLevel;
    private int posX;
    private int posY;
    private int posZ;
    private int negX;
    private int negY;
    private int negZ;
    private Date eventTime;
    private Date startTime;
    private long imageSequence;
    private long imageAddress;
    private String visionErrorCodes;
    private float voltage;
    private float instantCurrent;
    private float frequency;
    private float powerFactor;
    private long activeEnergy;
    private float activePower;
    private long reactivEnergy;
    private float reactivePower;
    private long apparentEnergy;
    private float apparentPower;
    private Map<String, String> eventKeyValue;
    private SmartDeviceType smartDeviceType;
    private String smartDeviceTypeText;
    private String macAddress;
    private int rssiValue;
    private Date firstSeen;
    private Date lastSeen;
    private int hwVersion;
    private int hwRevision;
    private int nordicMajor;
    private int nordicMinor;
    private int stmMajor;
    private int stmMinor;

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public byte getRecordType() {
        return recordType;
    }

    public void setRecordType(byte recordType) {
        this.recordType = recordType;
    }

    public boolean getDoorStatus() {
        return doorStatus;
    }

    public void setDoorStatus(boolean doorStatus) {
        this.doorStatus = doorStatus;
    }

    public float getTemperatureValue() {
        return temperatureValue;
    }

    public void setTemperatureValue(float temperatureValue) {
        this.temperatureValue = temperatureValue;
    }

    public float getHumidityValue() {
        return humidityValue;
    }

    public void setHumidityValue(float humidityValue) {
        this.humidityValue = humidityValue;
    }

    public float getAmbientlightValue() {
        return ambientlightValue;
    }

    public void setAmbientlightValue(int ambientlightValue) {
        this.ambientlightValue = ambientlightValue;
    }

    public int getDistanceLsb() {
        return distanceLsb;
    }

    public void setDistanceLsb(int distanceLsb) {
        this.distanceLsb = distanceLsb;
    }

    public int getDistanceMsb() {
        return distanceMsb;
    }

    public void setDistanceMsb(int distanceMsb) {
        this.distanceMsb = distanceMsb;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getAngle2() {
        return angle2;
    }

    public void setAngle2(float angle2) {
        this.angle2 = angle2;
    }

    public float getMagnetX() {
        return magnetX;
    }

    public void setMagnetX(float magnetX) {
        this.magnetX = magnetX;
    }

    public float getMagnetY() {
        return magnetY;
    }

    public void setMagnetY(float magnetY) {
        this.magnetY = magnetY;
    }

    public float getMagnetZ() {
        return magnetZ;
    }

    public void setMagnetZ(float magnetZ) {
        this.magnetZ = magnetZ;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public int getSoundLevel() {
        return soundLevel;
    }

    public void setSoundLevel(int soundLevel) {
        this.soundLevel = soundLevel;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getPosX() {
        return posX;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public int getPosY() {
        return posY;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    public int getPosZ() {
        return posZ;
    }

    public void setPosZ(int posZ) {
        this.posZ = posZ;
    }

    public int getNegX() {
        return negX;
    }

    public void setNegX(int negX) {
        this.negX = negX;
    }

    public int getNegY() {
        return negY;
    }

    public void setNegY(int negY) {
        this.negY = negY;
    }

    public int getNegZ() {
        return negZ;
    }

    public void setNegZ(int negZ) {
        this.negZ = negZ;
    }

    public Date getEventTime() {
        return eventTime;
    }

    public void setEventTime(Date eventTime) {
        this.eventTime = eventTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public long getImageSequence() {
        return imageSequence;
    }

    public void setImageSequence(long imageSequence) {
        this.imageSequence = imageSequence;
    }

    public long getImageAddress() {
        return imageAddress;
    }

    public void setImageAddress(long imageAddress) {
        this.imageAddress = imageAddress;
    }

    public String getVisionErrorCodes() {
        return visionErrorCodes;
    }

    public void setVisionErrorCodes(String visionErrorCodes) {
        this.visionErrorCodes = visionErrorCodes;
    }

    public float getVoltage() {
        return voltage;
    }

    public void setVoltage(float voltage) {
        this.voltage = voltage;
    }

    public float getInstantCurrent() {
        return instantCurrent;
    }

    public void setInstantCurrent(float instantCurrent) {
        this.instantCurrent = instantCurrent;
    }

    public float getFrequency() {
        return frequency;
    }

    public void setFrequency(float frequency) {
        this.frequency = frequency;
    }

    public float getPowerFactor() {
        return powerFactor;
    }

    public void setPowerFactor(float powerFactor) {
        this.powerFactor = powerFactor;
    }

    public long getActiveEnergy() {
        return activeEnergy;
    }

    public void setActiveEnergy(long activeEnergy) {
        this.activeEnergy = activeEnergy;
    }

    public float getActivePower() {
        return activePower;
    }

    public void setActivePower(float activePower) {
        this.activePower = activePower;
    }

    public long getReactivEnergy() {
        return reactivEnergy;
    }

    public void setReactivEnergy(long reactivEnergy) {
        this.reactivEnergy = reactivEnergy;
    }

    public float getReactivePower() {
        return reactivePower;
    }

    public void setReactivePower(float reactivePower) {
        this.reactivePower = reactivePower;
    }

    public long getApparentEnergy() {
        return apparentEnergy;
    }

    public void setApparentEnergy(long apparentEnergy) {
        this.apparentEnergy = apparentEnergy;
    }

    public float getApparentPower() {
        return apparentPower;
    }

    public void setApparentPower(float apparentPower) {
        this.apparentPower = apparentPower;
    }

    public Map<String, String> getEventKeyValue() {
        return eventKeyValue;
    }

    public void setEventKeyValue(Map<String, String> eventKeyValue) {
        this.eventKeyValue = eventKeyValue;
    }

    public SmartDeviceType getSmartDeviceType() {
        return smartDeviceType;
    }

    public void setSmartDeviceType(SmartDeviceType smartDeviceType) {
        this.smartDeviceType = smartDeviceType;
    }

    public String getSmartDeviceTypeText() {
        return smartDeviceTypeText;
    }

    public void setSmartDeviceTypeText(String smartDeviceTypeText) {
        this.smartDeviceTypeText = smartDeviceTypeText;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public int getRssiValue() {
        return rssiValue;
    }

    public void setRssiValue(int rssiValue) {
        this.rssiValue = rssiValue;
    }

    public Date getFirstSeen() {
        return firstSeen;
    }

    public void setFirstSeen(Date firstSeen) {
        this.firstSeen = firstSeen;
    }

    public Date getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(Date lastSeen) {
        this.lastSeen = lastSeen;
    }

    public int getHwVersion() {
        return hwVersion;
    }

    public void setHwVersion(int hwVersion) {
        this.hwVersion = hwVersion;
    }

    public int getHwRevision() {
        return hwRevision;
    }

    public void setHwRevision(int hwRevision) {
        this.hwRevision = hwRevision;
    }

    public int getNordicMajor() {
        return nordicMajor;
    }

    public void setNordicMajor(int nordicMajor) {
        this.nordicMajor = nordicMajor;
    }

    public int getNordicMinor() {
        return nordicMinor;
    }

    public void setNordicMinor(int nordicMinor) {
        this.nordicMinor = nordicMinor;
    }

    public int getStmMajor() {
        return stmMajor;
    }

    public void setStmMajor(int stmMajor) {
        this.stmMajor = stmMajor;
    }

    public int getStmMinor() {
        return stmMinor;
    }

    public void setStmMinor(int stmMinor) {
        this.stmMinor = stmMinor;
    }

    public String getDoorStatusText() {
        return doorStatus ? "Open" : "Close";
    }
}
