/*
 * Holds every field a device record can carry in one flat object: primitives, nullable dates, a
 * key/value map and the device-type enum. Setters fill fields one at a time, and any field left
 * unset keeps its Java default (0, false or null), which the parcel carries as is. The Parcel
 * constructor and writeToParcel together form one wire format: the same fields in the same order,
 * with null dates marked by -1, the map marked by a presence int, and the enum sent as a nullable
 * name string. CREATOR links the two, so Android can rebuild single records and arrays of them
 * from a Parcel.
 */
package com.zendeto.androidlelibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendeto.androidlelibrary.ble.SmartDeviceType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One record read from a smart device (health, door, motion, power-meter, version or list entry),
 * as decoded by the data parser. Parcelable so record lists can be handed between screens.
 */
public class BLETagModel implements Parcelable {

    private int id;
    /**
     * Has a setter but no getter in this class; the value still crosses the parcel as a long.
     */
    private long deviceId;
    /**
     * Kept as an int although setRecordType takes a byte, so the widened value, sign included, is
     * what getRecordType returns and what the parcel writes.
     */
    private int recordType;
    /**
     * Has no boolean getter; getDoorStatusText turns it into text, and the parcel stores it as one
     * byte.
     */
    private boolean doorStatus;
    private float temperatureValue;
    private float humidityValue;
    private int ambientlightValue;
    /**
     * The two distance halves are stored and parcelled as separate ints; nothing in this class
     * joins them into one number.
     */
    private int distanceLsb;
    private int distanceMsb;
    private float angle;
    private float angle2;
    private float magnetX;
    private float magnetY;
    private float magnetZ;
    private float latitude;
    private float longitude;
    /**
     * Sound level and the six pos/neg axis values have setters only here and reach other code only
     * through the parcel.
     */
    private int soundLevel;
    private int batteryLevel;
    private int posX;
    private int posY;
    private int posZ;
    private int negX;
    private int negY;
    private int negZ;
    /**
     * Event and start times may be null; the parcel writes a missing date as -1.
     */
    private Date eventTime;
    private Date startTime;
    /**
     * Both are written and read as longs; imageAddress has a setter but no getter here.
     */
    private long imageSequence;
    private long imageAddress;
    private String visionErrorCodes;
    /**
     * Power-meter readings: the energies are longs and the powers are floats, and each is
     * parcelled with its matching type, so changing one field's type means changing both parcel
     * methods.
     */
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
    /**
     * May be null; the parcel writes a presence int before any entries.
     */
    private Map<String, String> eventKeyValue;
    /**
     * Parcelled by constant name, so that name must still exist in SmartDeviceType when the parcel
     * is read back.
     */
    private SmartDeviceType smartDeviceType;
    private String macAddress;
    private int rssiValue;
    /**
     * First and last sighting times are nullable like the other dates and are parcelled the same
     * way.
     */
    private Date firstSeen;
    private Date lastSeen;
    /**
     * Free text kept next to the enum; it has a setter only here.
     */
    private String smartDeviceTypeText;
    /**
     * Hardware and firmware version numbers, each a plain int with a getter and a setter,
     * parcelled last in this order.
     */
    private int hwVersion;
    private int hwRevision;
    private int nordicMajor;
    private int nordicMinor;
    private int stmMajor;
    private int stmMinor;

    /**
     * Needed alongside the Parcel constructor so callers can build an empty record and fill it
     * through setters.
     */
    public BLETagModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public int getRecordType() {
        return recordType;
    }

    /**
     * The byte is widened with sign extension: a byte of 0x1E stores 30, while 0x82 stores -126.
     */
    public void setRecordType(byte recordType) {
        this.recordType = recordType;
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

    public int getAmbientlightValue() {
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

    public void setSoundLevel(int soundLevel) {
        this.soundLevel = soundLevel;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    public void setPosZ(int posZ) {
        this.posZ = posZ;
    }

    public void setNegX(int negX) {
        this.negX = negX;
    }

    public void setNegY(int negY) {
        this.negY = negY;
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

    public void setEventKeyValue(Map<String, String> eventKeyValue) {
        this.eventKeyValue = eventKeyValue;
    }

    public void setSmartDeviceType(SmartDeviceType smartDeviceType) {
        this.smartDeviceType = smartDeviceType;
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

    public void setSmartDeviceTypeText(String smartDeviceTypeText) {
        this.smartDeviceTypeText = smartDeviceTypeText;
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

    /**
     * Maps true to "Open" and false to "Closed", so a record whose flag was never set reads as
     * Closed.
     */
    public String getDoorStatusText() {
        return doorStatus ? "Open" : "Closed";
    }

    /**
     * Must read exactly the fields writeToParcel writes, in the same order and with the same
     * types; one mismatch shifts every later value.
     */
    protected BLETagModel(Parcel in) {
        id = in.readInt();
        deviceId = in.readLong();
        recordType = in.readInt();
        // Any non-zero byte counts as open, although writeToParcel only ever writes 1 or 0.
        doorStatus = in.readByte() != 0;
        temperatureValue = in.readFloat();
        humidityValue = in.readFloat();
        ambientlightValue = in.readInt();
        distanceLsb = in.readInt();
        distanceMsb = in.readInt();
        angle = in.readFloat();
        angle2 = in.readFloat();
        magnetX = in.readFloat();
        magnetY = in.readFloat();
        magnetZ = in.readFloat();
        latitude = in.readFloat();
        longitude = in.readFloat();
        soundLevel = in.readInt();
        batteryLevel = in.readInt();
        posX = in.readInt();
        posY = in.readInt();
        posZ = in.readInt();
        negX = in.readInt();
        negY = in.readInt();
        negZ = in.readInt();
        long eventTimeTime = in.readLong();
        // -1 is the null marker, so a Date whose time is exactly -1 ms also comes back as null.
        eventTime = eventTimeTime != -1L ? new Date(eventTimeTime) : null;
        long startTimeTime = in.readLong();
        startTime = startTimeTime != -1L ? new Date(startTimeTime) : null;
        imageSequence = in.readLong();
        imageAddress = in.readLong();
        visionErrorCodes = in.readString();
        voltage = in.readFloat();
        instantCurrent = in.readFloat();
        frequency = in.readFloat();
        powerFactor = in.readFloat();
        activeEnergy = in.readLong();
        activePower = in.readFloat();
        reactivEnergy = in.readLong();
        reactivePower = in.readFloat();
        apparentEnergy = in.readLong();
        apparentPower = in.readFloat();
        // A 1 means map entries follow; on 0 the field stays null, so a null map and an empty map
        // remain distinct.
        if (in.readInt() == 1) {
            eventKeyValue = new HashMap<>();
            // Entries go into a new HashMap, and the declared key and value types are both String.
            in.readMap(eventKeyValue, String.class.getClassLoader());
        }
        String smartDeviceTypeName = in.readString();
        // valueOf throws IllegalArgumentException when the name matches no constant, so
        // unparcelling fails instead of yielding a null type.
        smartDeviceType = smartDeviceTypeName != null ? SmartDeviceType.valueOf(smartDeviceTypeName) : null;
        macAddress = in.readString();
        rssiValue = in.readInt();
        long firstSeenTime = in.readLong();
        firstSeen = firstSeenTime != -1L ? new Date(firstSeenTime) : null;
        long lastSeenTime = in.readLong();
        lastSeen = lastSeenTime != -1L ? new Date(lastSeenTime) : null;
        smartDeviceTypeText = in.readString();
        hwVersion = in.readInt();
        hwRevision = in.readInt();
        nordicMajor = in.readInt();
        nordicMinor = in.readInt();
        stmMajor = in.readInt();
        stmMinor = in.readInt();
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them; a field added here must be
     * read there at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(deviceId);
        dest.writeInt(recordType);
        // The boolean goes out as one byte because the reader calls readByte at this point.
        dest.writeByte((byte) (doorStatus ? 1 : 0));
        dest.writeFloat(temperatureValue);
        dest.writeFloat(humidityValue);
        dest.writeInt(ambientlightValue);
        dest.writeInt(distanceLsb);
        dest.writeInt(distanceMsb);
        dest.writeFloat(angle);
        dest.writeFloat(angle2);
        dest.writeFloat(magnetX);
        dest.writeFloat(magnetY);
        dest.writeFloat(magnetZ);
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
        dest.writeInt(soundLevel);
        dest.writeInt(batteryLevel);
        dest.writeInt(posX);
        dest.writeInt(posY);
        dest.writeInt(posZ);
        dest.writeInt(negX);
        dest.writeInt(negY);
        dest.writeInt(negZ);
        // A null date becomes -1, and a set date becomes its epoch milliseconds; for example, a
        // Date of 1000 ms writes 1000.
        dest.writeLong(eventTime != null ? eventTime.getTime() : -1L);
        dest.writeLong(startTime != null ? startTime.getTime() : -1L);
        dest.writeLong(imageSequence);
        dest.writeLong(imageAddress);
        dest.writeString(visionErrorCodes);
        dest.writeFloat(voltage);
        dest.writeFloat(instantCurrent);
        dest.writeFloat(frequency);
        dest.writeFloat(powerFactor);
        dest.writeLong(activeEnergy);
        dest.writeFloat(activePower);
        dest.writeLong(reactivEnergy);
        dest.writeFloat(reactivePower);
        dest.writeLong(apparentEnergy);
        dest.writeFloat(apparentPower);
        // The flag is written before the entries so the reader knows whether to call readMap.
        dest.writeInt(eventKeyValue != null ? 1 : 0);
        if (eventKeyValue != null) {
            dest.writeMap(eventKeyValue);
        }
        // Writes name() rather than the ordinal, so reordering the enum constants keeps parcels
        // readable but renaming one does not.
        dest.writeString(smartDeviceType != null ? smartDeviceType.name() : null);
        dest.writeString(macAddress);
        dest.writeInt(rssiValue);
        // Uses the same -1 marker as the event and start times.
        dest.writeLong(firstSeen != null ? firstSeen.getTime() : -1L);
        dest.writeLong(lastSeen != null ? lastSeen.getTime() : -1L);
        dest.writeString(smartDeviceTypeText);
        dest.writeInt(hwVersion);
        dest.writeInt(hwRevision);
        dest.writeInt(nordicMajor);
        dest.writeInt(nordicMinor);
        dest.writeInt(stmMajor);
        dest.writeInt(stmMinor);
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android needs this public static CREATOR to rebuild the object; createFromParcel just
     * delegates to the Parcel constructor.
     */
    public static final Creator<BLETagModel> CREATOR = new Creator<BLETagModel>() {
        @Override
        public BLETagModel createFromParcel(Parcel in) {
            return new BLETagModel(in);
        }

        @Override
        public BLETagModel[] newArray(int size) {
            // Returns an array of nulls of the given size, used when a whole array of records is
            // unparcelled.
            return new BLETagModel[size];
        }
    };
}
