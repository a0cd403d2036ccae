package com.zendeto.androidlelibrary.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;
import uk.co.alt236.bluetoothlelib.device.beacon.ibeacon.IBeaconDevice;

/**
 * BLE scan result extended with the state decoded from its advertisement. It can be sent through a
 * Parcel and rebuilt on the other side.
 */
public final class SmartDevice extends BluetoothLeDevice {
    private static final String TAG = "SmartDevice";
    public static final int RECORD_SIZE = 16;
    public static final int MTU_RECORD_SIZE = 240;
    public static final int FFA_PARAMETER_RECORD_SIZE = 20;
    /**
     * Static, so this value is shared by every instance and is not kept per device.
     */
    private static int position = 0;
    private static int previousRecordId = 0;
    private boolean healthEventAvailable = false;
    private boolean pictureAvailable = false;
    private boolean motionEventAvailable = false;
    private Boolean takePictureEnable = false;
    private boolean door1OpenStatus = false;
    private boolean standByControlStatus = false;
    private boolean deviceMoving = false;
    private boolean doorTimeout = false;
    private boolean isFreshDevice = false;
    private boolean isAssociated = false;
    private boolean isDissociated = false;
    private boolean isMultiPasswordEnable = false;
    private boolean door2OpenStatus = false;
    private boolean door2Timeout = false;
    private boolean door3OpenStatus = false;
    private boolean door3Timeout = false;
    private boolean door4OpenStatus = false;
    private boolean door4Timeout = false;
    private boolean isMultiDoorEnable = false;
    private boolean isInDeepSleep = false;
    private boolean isTemperatureSensorFaulty = false;
    private boolean isBitField3Supported = false;
    private boolean isCloudActivityOnGoing = false;
    private boolean isCoolerUnderMaintenance = false;
    private boolean noTransaction = false;
    private boolean transactionByValina = false;
    private String SerialNumberPrefix = "";
    private String SmartDeviceServerName = "";
    private int deviceTypeId = 0;
    private int noOfBottle = 0;
    private int SmartShelfDistanceInMM = 0;


    private IBeaconDevice iBeacon = null;
    private boolean isBatteryStatusEnable = false;
    private int batteryLevel = 0;
    private int batteryCount = 0;
    private float batteryVoltage = 0;

    private boolean isFirmwareVersionSupported = false;
    private boolean isTemperatureSupported = false;

    private boolean isLightStatusSupported = false;
    private float firmwareVersion;
    private int productionStatus = 0;

    private int gprsStatus = 0;
    private boolean enableGprsField = false;
    private int lastGprsActivityTimeInMinute = 0;

    /**
     * Default Bluetooth advertising data type codes: 0x01 flags, 0x07 complete 128-bit UUID list,
     * 0xff manufacturer specific data, 0x09 complete local name. The Parcel constructor overwrites
     * them, so a restored copy keeps whatever values were written.
     */
    private int flagsAdvType = 0x01;
    private int UUIDAdvType = 0x07;
    private int manufacturerAdvType = 0xff;
    private int deviceNameAdvType = 0x09;

    private int gprsRssi;
    private int gprsBitError;

    private boolean isDoitBeacon = false;
    private boolean isTemperatureTracker = false;
    private boolean isSmartTAG = false;
    private boolean isSmartTagAon = false;
    private boolean isSmartVISION = false;
    private boolean isSmartBEACON = false;
    private boolean isSmartHUB = false;
    private boolean isTempFieldsShow = false;

    private double Latitude = 0.0d;
    private double Longitude = 0.0d;
    private double LocationAccuracy = 0.0d;
    private String CoolerId = null;

    private float stockSensorBatteryVoltage = 0.0f;
    private int stockSensorCurrentStockValue1 = -1;
    private int stockSensorDistance1 = -1;
    private int stockSensorCurrentStockValue2 = -1;
    private int stockSensorDistance2 = -1;
    private int stockSensorCurrentStockValue3 = -1;
    private int stockSensorDistance3 = -1;
    private int stockSensorCurrentStockValue4 = -1;
    private int stockSensorDistance4 = -1;
    private int stockSensorCurrentStockValue5 = -1;
    private int stockSensorDistance5 = -1;
    private boolean isStockEventAvailable = false;
    private boolean isStockOneDistanceAndValueSupported = false;
    private boolean isStockTwoDistanceAndValueSupported = false;
    private boolean isStockThreeDistanceAndValueSupported = false;
    private boolean isStockFourDistanceAndValueSupported = false;
    private boolean isStockFiveDistanceAndValueSupported = false;

    private boolean powerStatus;
    private boolean isComOkay;
    private String password;
    private short temperature1;
    private short temperature2;
    private int hwMajor;
    private int hwMinor;
    private SmartDeviceType smartDeviceType;
    private String serialNumber;
    private int lightStatus;
    private int temperature;
    private SmartDeviceModel mSmartDeviceModel;
    private int smartDoorCount;
    private boolean mAccelerometerDataAvailable;
    private int mAccelerometerDataX;
    private int mAccelerometerDataY;
    private int mAccelerometerDataZ;

    /**
     * The base class stores the raw scan record first, so the advertisement is parsed only after
     * the inherited fields exist.
     */
    public SmartDevice(Context ctx, boolean isCloudConnected, BluetoothDevice device, int rssi, byte[] scanRecord, long timestampNanos, SmartDeviceModel SmartDeviceModel) {
        super(device, rssi, scanRecord, timestampNanos);
        parseSmartDeviceAdvertisement(ctx, isCloudConnected, device, rssi, scanRecord, SmartDeviceModel);
    }

    /**
     * A Parcel has no field names. Values must be read in exactly the order and with the same
     * types used when writing. A single reordered, added or dropped field shifts every value after
     * it.
     */
    protected SmartDevice(Parcel in) {
        super(in);
        healthEventAvailable = in.readByte() != 0;
        pictureAvailable = in.readByte() != 0;
        motionEventAvailable = in.readByte() != 0;
        // The target is a boxed Boolean, but it is read from a byte here, so a restored copy never
        // holds null.
        takePictureEnable = in.readByte() != 0;
        door1OpenStatus = in.readByte() != 0;
        standByControlStatus = in.readByte() != 0;
        doorTimeout = in.readByte() != 0;
        isFreshDevice = in.readByte() != 0;
        isAssociated = in.readByte() != 0;
        isDissociated = in.readByte() != 0;
        isMultiPasswordEnable = in.readByte() != 0;
        door2OpenStatus = in.readByte() != 0;
        door2Timeout = in.readByte() != 0;
        door3OpenStatus = in.readByte() != 0;
        door3Timeout = in.readByte() != 0;
        door4OpenStatus = in.readByte() != 0;
        door4Timeout = in.readByte() != 0;
        isMultiDoorEnable = in.readByte() != 0;
        powerStatus = in.readByte() != 0;
        isComOkay = in.readByte() != 0;
        password = in.readString();
        SerialNumberPrefix = in.readString();
        SmartDeviceServerName = in.readString();
        // Written as an int and narrowed to short. Values outside -32768..32767 wrap instead of
        // failing.
        temperature1 = (short) in.readInt();
        temperature2 = (short) in.readInt();
        hwMajor = in.readInt();
        hwMinor = in.readInt();
        deviceTypeId = in.readInt();
        int tmpSmartDeviceType = in.readInt();
        // -1 stands for a null type. Any other value is an enum ordinal, so reordering or
        // inserting SmartDeviceType constants changes which type is restored. An ordinal past the
        // end throws ArrayIndexOutOfBoundsException.
        smartDeviceType = tmpSmartDeviceType == -1 ? null : SmartDeviceType.values()[tmpSmartDeviceType];
        serialNumber = in.readString();
        noOfBottle = in.readInt();
        SmartShelfDistanceInMM = in.readInt();
        // The class loader lets the Parcel find the concrete Parcelable class. A null here is
        // returned as a null field.
        iBeacon = in.readParcelable(IBeaconDevice.class.getClassLoader());
        isBatteryStatusEnable = in.readByte() != 0;
        batteryLevel = in.readInt();
        batteryCount = in.readInt();
        batteryVoltage = in.readFloat();
        firmwareVersion = in.readFloat();
        lightStatus = in.readInt();
        temperature = in.readInt();
        gprsStatus = in.readInt();
        enableGprsField = in.readByte() != 0;
        lastGprsActivityTimeInMinute = in.readInt();
        gprsRssi = in.readInt();
        gprsBitError = in.readInt();
        flagsAdvType = in.readInt();
        UUIDAdvType = in.readInt();
        manufacturerAdvType = in.readInt();
        deviceNameAdvType = in.readInt();
        // Read with the model's own class loader for the same reason as the iBeacon field.
        mSmartDeviceModel = in.readParcelable(SmartDeviceModel.class.getClassLoader());
        isDoitBeacon = in.readByte() != 0;
        isTemperatureTracker = in.readByte() != 0;
        isSmartTAG = in.readByte() != 0;
        isSmartVISION = in.readByte() != 0;
        isSmartBEACON = in.readByte() != 0;
        isSmartHUB = in.readByte() != 0;
        isTempFieldsShow = in.readByte() != 0;
        smartDoorCount = in.readInt();
        Latitude = in.readDouble();
        Longitude = in.readDouble();
        LocationAccuracy = in.readDouble();
        CoolerId = in.readString();
        stockSensorBatteryVoltage = in.readFloat();
        stockSensorCurrentStockValue1 = in.readInt();
        stockSensorDistance1 = in.readInt();
        stockSensorCurrentStockValue2 = in.readInt();
        stockSensorDistance2 = in.readInt();
        stockSensorCurrentStockValue3 = in.readInt();
        stockSensorDistance3 = in.readInt();
        isStockEventAvailable = in.readByte() != 0;
        mAccelerometerDataAvailable = in.readByte() != 0;
        mAccelerometerDataX = in.readInt();
        mAccelerometerDataY = in.readInt();
        mAccelerometerDataZ = in.readInt();
        isCloudActivityOnGoing = in.readByte() != 0;
        isCoolerUnderMaintenance = in.readByte() != 0;
        noTransaction = in.readByte() != 0;
        transactionByValina = in.readByte() != 0;
        isFirmwareVersionSupported = in.readByte() != 0;
        isLightStatusSupported = in.readByte() != 0;
        isTemperatureSupported = in.readByte() != 0;
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild instances. Renaming it
     * or making it non-static breaks unparcelling.
     */
    public static final Parcelable.Creator<SmartDevice> CREATOR = new Parcelable.Creator<SmartDevice>() {
        @Override
        public SmartDevice createFromParcel(Parcel in) {
            return new SmartDevice(in);
        }

        @Override
        public SmartDevice[] newArray(int size) {
            // Returns an array whose slots are all null; the framework fills them.
            return new SmartDevice[size];
        }
    };
}
