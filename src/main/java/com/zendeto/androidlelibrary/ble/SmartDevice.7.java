package com.zendeto.androidlelibrary.ble;
import android.os.Parcel;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;
import uk.co.alt236.bluetoothlelib.device.beacon.ibeacon.IBeaconDevice;

/**
 * A BLE device that adds door, battery, GPRS, stock-sensor, accelerometer and location state to
 * the parent, and carries all of it across a Parcel.
 */
public final class SmartDevice extends BluetoothLeDevice {

    private boolean healthEventAvailable;
    private boolean pictureAvailable;
    private boolean motionEventAvailable;
    private Boolean takePictureEnable;

    private boolean door1OpenStatus;
    private boolean standByControlStatus;
    private boolean doorTimeout;

    private boolean isFreshDevice;
    private boolean isAssociated;
    private boolean isDissociated;
    private boolean isMultiPasswordEnable;

    private boolean door2OpenStatus;
    private boolean door2Timeout;
    private boolean door3OpenStatus;
    private boolean door3Timeout;
    private boolean door4OpenStatus;
    private boolean door4Timeout;
    private boolean isMultiDoorEnable;
    private boolean isCloudActivityOnGoing;
    private boolean isCoolerUnderMaintenance;
    private boolean noTransaction;
    private boolean transactionByValina;

    /**
     * A Parcel has no field names, so the reading side must consume these values in exactly this
     * order and with the same types. A field added, removed or moved here must change there at the
     * same position.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The parent's fields are written first, so this class's values always follow them in the
        // stream.
        super.writeToParcel(out, flags);
        // Each boolean is stored as one byte, 1 for true and 0 for false.
        out.writeByte((byte) (healthEventAvailable ? 1 : 0));
        out.writeByte((byte) (pictureAvailable ? 1 : 0));
        out.writeByte((byte) (motionEventAvailable ? 1 : 0));
        // takePictureEnable is a boxed Boolean and is unboxed here, so it must be non-null
        // whenever this object is parceled.
        out.writeByte((byte) (takePictureEnable ? 1 : 0));

        out.writeByte((byte) (door1OpenStatus ? 1 : 0));
        out.writeByte((byte) (standByControlStatus ? 1 : 0));
        out.writeByte((byte) (doorTimeout ? 1 : 0));

        out.writeByte((byte) (isFreshDevice ? 1 : 0));
        out.writeByte((byte) (isAssociated ? 1 : 0));
        out.writeByte((byte) (isDissociated ? 1 : 0));
        out.writeByte((byte) (isMultiPasswordEnable ? 1 : 0));

        out.writeByte((byte) (door2OpenStatus ? 1 : 0));
        out.writeByte((byte) (door2Timeout ? 1 : 0));
        out.writeByte((byte) (door3OpenStatus ? 1 : 0));
        out.writeByte((byte) (door3Timeout ? 1 : 0));
        out.writeByte((byte) (door4OpenStatus ? 1 : 0));
        out.writeByte((byte) (door4Timeout ? 1 : 0));
        out.writeByte((byte) (isMultiDoorEnable ? 1 : 0));
        out.writeByte((byte) (powerStatus ? 1 : 0));
        out.writeByte((byte) (isComOkay ? 1 : 0));

        out.writeString(password);
        out.writeString(SerialNumberPrefix);
        out.writeString(SmartDeviceServerName);
        // temperature1 and temperature2 are shorts widened to int here, so they must be narrowed
        // back to short when read.
        out.writeInt(temperature1);
        out.writeInt(temperature2);
        out.writeInt(hwMajor);
        out.writeInt(hwMinor);
        out.writeInt(deviceTypeId);
        // A missing type is written as -1, otherwise as the enum ordinal, so reordering or
        // inserting SmartDeviceType constants changes what a parceled value means on the reading
        // side.
        out.writeInt(smartDeviceType == null ? -1 : smartDeviceType.ordinal());
        out.writeString(serialNumber);
        out.writeInt(noOfBottle);
        out.writeInt(SmartShelfDistanceInMM);
        out.writeParcelable(iBeacon, flags);
        out.writeByte((byte) (isBatteryStatusEnable ? 1 : 0));
        out.writeInt(batteryLevel);
        out.writeInt(batteryCount);
        out.writeFloat(batteryVoltage);
        out.writeFloat(firmwareVersion);
        out.writeInt(lightStatus);
        out.writeInt(temperature);
        out.writeInt(gprsStatus);
        out.writeByte((byte) (enableGprsField ? 1 : 0));
        out.writeInt(lastGprsActivityTimeInMinute);
        out.writeInt(gprsRssi);
        out.writeInt(gprsBitError);
        out.writeInt(flagsAdvType);
        out.writeInt(UUIDAdvType);
        out.writeInt(manufacturerAdvType);
        out.writeInt(deviceNameAdvType);
        out.writeParcelable(mSmartDeviceModel, flags);
        out.writeByte((byte) (isDoitBeacon ? 1 : 0));
        out.writeByte((byte) (isTemperatureTracker ? 1 : 0));
        out.writeByte((byte) (isSmartTAG ? 1 : 0));
        out.writeByte((byte) (isSmartVISION ? 1 : 0));
        out.writeByte((byte) (isSmartBEACON ? 1 : 0));
        out.writeByte((byte) (isSmartHUB ? 1 : 0));
        out.writeByte((byte) (isTempFieldsShow ? 1 : 0));
        out.writeInt(smartDoorCount);

        out.writeDouble(Latitude);
        out.writeDouble(Longitude);
        out.writeDouble(LocationAccuracy);
        out.writeString(CoolerId);

        out.writeFloat(stockSensorBatteryVoltage);
        out.writeInt(stockSensorCurrentStockValue1);
        out.writeInt(stockSensorDistance1);
        out.writeInt(stockSensorCurrentStockValue2);
        out.writeInt(stockSensorDistance2);
        out.writeInt(stockSensorCurrentStockValue3);
        out.writeInt(stockSensorDistance3);
        out.writeByte((byte) (isStockEventAvailable ? 1 : 0));
        out.writeByte((byte) (mAccelerometerDataAvailable ? 1 : 0));
        out.writeInt(mAccelerometerDataX);
        out.writeInt(mAccelerometerDataY);
        out.writeInt(mAccelerometerDataZ);
        out.writeByte((byte) (isCloudActivityOnGoing ? 1 : 0));
        out.writeByte((byte) (isCoolerUnderMaintenance ? 1 : 0));
        out.writeByte((byte) (noTransaction ? 1 : 0));
        out.writeByte((byte) (transactionByValina ? 1 : 0));
        //Feature set
        out.writeByte((byte) (isTemperatureSupported ? 1 : 0));
        out.writeByte((byte) (isFirmwareVersionSupported ? 1 : 0));
        out.writeByte((byte) (isLightStatusSupported ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written values is a file descriptor.
        return 0;
    }


    private String SerialNumberPrefix;
    private String SmartDeviceServerName;
    private SmartDeviceType smartDeviceType;
    private String serialNumber;

    private int hwMajor;
    private int hwMinor;

    private IBeaconDevice iBeacon;

    private int deviceTypeId;

    private int noOfBottle;
    private int SmartShelfDistanceInMM;

    private int batteryLevel;
    private int batteryCount;
    private float batteryVoltage;
    private float firmwareVersion;
    private boolean isBatteryStatusEnable; // if battery status enabled or disabled
    private int lightStatus;
    private int temperature;

    private int gprsStatus;
    private boolean enableGprsField;
    private int lastGprsActivityTimeInMinute;

    private int gprsRssi;
    private int gprsBitError;

    //advertisement
    private int flagsAdvType;
    private int UUIDAdvType;
    private int manufacturerAdvType;
    private int deviceNameAdvType;

    // Smart Device Model type
    private SmartDeviceModel mSmartDeviceModel;
    private boolean isDoitBeacon;
    private boolean isTemperatureTracker;
    private boolean isSmartTAG;
    private boolean isSmartVISION;
    private boolean isSmartBEACON;
    private boolean isSmartHUB;

    // temperature specific
    private boolean isTempFieldsShow;

    private short temperature1;
    private short temperature2;

    private int smartDoorCount;

    // Location feature
    private double Latitude;
    private double Longitude;
    private double LocationAccuracy;
    private String CoolerId;

    ///////////// Stock sensor specific

    private float stockSensorBatteryVoltage;
    private int stockSensorCurrentStockValue1;
    private int stockSensorDistance1;
    private int stockSensorCurrentStockValue2;
    private int stockSensorDistance2;
    private int stockSensorCurrentStockValue3;
    private int stockSensorDistance3;
    private boolean isStockEventAvailable;

    /////////// Accelerometer sensor specific
    private boolean mAccelerometerDataAvailable;
    private int mAccelerometerDataX;
    private int mAccelerometerDataY;
    private int mAccelerometerDataZ;

    private boolean powerStatus;
    private boolean isComOkay;
    private String password;

    private boolean isTemperatureSupported;
    private boolean isFirmwareVersionSupported;
    private boolean isLightStatusSupported;

    /**
     * Tests one bit, counted from 0 as the lowest. For b = 5 (binary 101), bits 0 and 2 are set
     * and bit 1 is not.
     */
    private static boolean isBitSet(byte b, int bit) {

        return (b & (1 << bit)) != 0;
    }

    public static enum BLETYPE {
        SMART_DEVICE, WELLINGTON_DEVICE, SELLAVIA_DEVICE, BRIVOTEC_DEVICE, NEXO_DEVICE
    }
}
