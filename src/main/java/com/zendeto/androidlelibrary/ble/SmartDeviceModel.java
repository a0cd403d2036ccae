/*
 * Carries the scan-side facts about one advertisement from LeScanParser and SmartDeviceUtils into
 * SmartDevice and the store. The scan constructor parses the raw record at once, while the empty
 * constructor leaves the record, the ScanResult and every model null. The Parcel constructor and
 * writeToParcel must read and write the same fields in the same order. The record travels as raw
 * bytes and is parsed again on arrival. The Sollatek model is never written, so it is null in any
 * copy rebuilt from a parcel.
 */
package com.zendeto.androidlelibrary.ble;

import android.bluetooth.le.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

import com.torneren.thirdpartysdk.general.OtherDeviceModel;
import com.zendeto.androidlelibrary.sollatek.SollatekDeviceModel;

/**
 * What the scan side learnt about one advertisement before it became a SmartDevice: the record
 * itself, the fields SmartDeviceUtils picked out of it (type, advertisement info, alarm status, bit
 * fields, service data, Eddystone ids), whether it was accepted, and, for other makers' devices,
 * the OtherDeviceModel that recognised it. The decoded Sollatek readings are not parcelled.
 */
public final class SmartDeviceModel implements Parcelable {
    /**
     * The four byte fields start at 0, so a field SmartDeviceUtils never set reads as 0, not as a
     * missing value.
     */
    private byte advertisementInfo = 0;
    private byte alarmStatus = 0;
    private byte bitField2 = 0;
    private byte bitField3 = 0;
    private int deviceType = 0;
    private byte[] serviceData = null;
    /**
     * LeScanParser drops an advertisement when this is false and no valid other-maker model is
     * attached.
     */
    private boolean validDevice = false;
    private String eddyStoneNameSpace = null;
    private String eddyStoneInstance = null;
    private OtherDeviceModel otherDeviceModel = null;
    /**
     * Not written to the parcel and read by no getter here; a parcelled copy always has null.
     */
    private SollatekDeviceModel sollatekDeviceModel = null;
    private ScanRecordParsing scanRecordParsing = null;
    private ScanResult scanResult = null;

    public SmartDeviceModel() {
    }

    public SmartDeviceModel(ScanResult scanResult, byte[] scanRecord) {
        this.scanResult = scanResult;
        // ScanRecordParsing turns a null record into an empty array. The parsed record is
        // therefore never null after this constructor, though it may hold no fields.
        this.scanRecordParsing = new ScanRecordParsing(scanRecord);
    }

    /**
     * Must mirror writeToParcel field for field. Adding a field means adding it at the same
     * position in both methods, or every later read gets the wrong bytes.
     */
    protected SmartDeviceModel(Parcel in) {
        advertisementInfo = in.readByte();
        alarmStatus = in.readByte();
        bitField2 = in.readByte();
        bitField3 = in.readByte();
        deviceType = in.readInt();
        // createByteArray returns null for an array written as null, so a missing service data
        // stays null across the parcel.
        serviceData = in.createByteArray();
        // The boolean travels as one byte, 1 for true and 0 for false. Any non-zero byte reads
        // back as true.
        validDevice = in.readByte() != 0;
        eddyStoneNameSpace = in.readString();
        eddyStoneInstance = in.readString();
        otherDeviceModel = in.readParcelable(OtherDeviceModel.class.getClassLoader());
        // Only the raw record is carried. Re-parsing rebuilds the name, manufacturer data and
        // service data maps, while a null record leaves the parsed record null.
        byte[] record = in.createByteArray();
        scanRecordParsing = record == null ? null : new ScanRecordParsing(record);
        scanResult = in.readParcelable(ScanResult.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(advertisementInfo);
        dest.writeByte(alarmStatus);
        dest.writeByte(bitField2);
        dest.writeByte(bitField3);
        dest.writeInt(deviceType);
        dest.writeByteArray(serviceData);
        dest.writeByte((byte) (validDevice ? 1 : 0));
        dest.writeString(eddyStoneNameSpace);
        dest.writeString(eddyStoneInstance);
        dest.writeParcelable(otherDeviceModel, flags);
        // Written as the parsed record's bytes, so the Parcel constructor can rebuild it with a
        // new ScanRecordParsing.
        dest.writeByteArray(scanRecordParsing == null ? null : scanRecordParsing.getBytes());
        dest.writeParcelable(scanResult, flags);
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    public static final Creator<SmartDeviceModel> CREATOR = new Creator<SmartDeviceModel>() {
        @Override
        public SmartDeviceModel createFromParcel(Parcel in) {
            return new SmartDeviceModel(in);
        }

        @Override
        public SmartDeviceModel[] newArray(int size) {
            return new SmartDeviceModel[size];
        }
    };

    /**
     * A device another maker's check recognised carries that check's type; everything else is a
     * smart device.
     */
    public SmartDevice.BLETYPE getBletype() {
        // An other-maker model that is attached but not valid is ignored, and the advertisement
        // counts as SMART_DEVICE.
        if (otherDeviceModel != null && otherDeviceModel.isValid()) {
            return otherDeviceModel.getBletype();
        }
        return SmartDevice.BLETYPE.SMART_DEVICE;
    }

    public byte getAdvertisementInfo() {
        return advertisementInfo;
    }

    public void setAdvertisementInfo(byte advertisementInfo) {
        this.advertisementInfo = advertisementInfo;
    }

    public byte getAlarmStatus() {
        return alarmStatus;
    }

    public void setAlarmStatus(byte alarmStatus) {
        this.alarmStatus = alarmStatus;
    }

    public byte getBitField2() {
        return bitField2;
    }

    public void setBitField2(byte bitField2) {
        this.bitField2 = bitField2;
    }

    public byte getBitField3() {
        return bitField3;
    }

    public void setBitField3(byte bitField3) {
        this.bitField3 = bitField3;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public byte[] getServiceData() {
        return serviceData;
    }

    public void setServiceData(byte[] serviceData) {
        this.serviceData = serviceData;
    }

    public boolean isValidDevice() {
        return validDevice;
    }

    public void setValidDevice(boolean validDevice) {
        this.validDevice = validDevice;
    }

    public String getEddyStoneNameSpace() {
        return eddyStoneNameSpace;
    }

    public void setEddyStoneNameSpace(String eddyStoneNameSpace) {
        this.eddyStoneNameSpace = eddyStoneNameSpace;
    }

    public String getEddyStoneInstance() {
        return eddyStoneInstance;
    }

    public void setEddyStoneInstance(String eddyStoneInstance) {
        this.eddyStoneInstance = eddyStoneInstance;
    }

    public OtherDeviceModel getOtherDeviceModel() {
        return otherDeviceModel;
    }

    public void setOtherDeviceModel(OtherDeviceModel otherDeviceModel) {
        this.otherDeviceModel = otherDeviceModel;
    }

    public void setSollatekDeviceModel(SollatekDeviceModel sollatekDeviceModel) {
        this.sollatekDeviceModel = sollatekDeviceModel;
    }

    public ScanRecordParsing getScanRecordParsing() {
        return scanRecordParsing;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }
}
