/*
 * Wraps one scanned Bluetooth LE advertisement and decodes it into door, event, battery, GPRS,
 * stock and cooler-controller state. The public constructor passes the raw scan to
 * parseSmartDeviceAdvertisement. During a nearby scan, that method returns early for the four
 * third-party BLETYPE values. Otherwise it picks a branch by numeric device type, sets flags from
 * the advertisement bit fields, and calls generateSerialNumberPrefix, which sets the hardware
 * version, smartDeviceType and server name through database lookups. For controller types,
 * parseAdvertisement then builds a SollatekDeviceModel and stores it on the SmartDeviceModel.
 * Static helpers turn list and hub records into BLETagModel entries, and writeToParcel and the
 * Parcel constructor copy fields in one shared order.
 */
package com.zendeto.androidlelibrary.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.bugfender.sdk.MyBugfender;
import com.torneren.thirdpartysdk.general.OtherDeviceModel;
import com.zendeto.androidlelibrary.config.DateUtils;
import com.zendeto.androidlelibrary.config.RecordType;
import com.zendeto.androidlelibrary.config.SmartDeviceConfig;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.init.SDKInsigma;
import com.zendeto.androidlelibrary.model.BLETagModel;
import com.zendeto.androidlelibrary.reader.BinaryReader;
import com.zendeto.androidlelibrary.reader.IDataParser;
import com.zendeto.androidlelibrary.sqlite.SqLiteSmartDeviceTypeModel;
import com.dordelix.sdk.model.device.DordelixDeviceInfo;
import com.torneren.thirdpartysdk.sellavia.check.SellaviaCheck;
import com.zendeto.androidlelibrary.config.DefaultPassword;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.sqlite.SqLiteDeviceCommand;
import com.zendeto.androidlelibrary.sqlite.SqLiteUnassignedDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteWhiteListDeviceModel;
import com.dravalix.scs.scscommunicationsdk.SCSScannedBluetoothDevice;
import com.zendeto.androidlelibrary.sollatek.SollatekDeviceModel;
import com.zendeto.androidlelibrary.sollatek.SollatekFCAx3BB;
import com.zendeto.androidlelibrary.sollatek.SollatekFDE;
import com.zendeto.androidlelibrary.sollatek.SollatekFDEx3;
import com.zendeto.androidlelibrary.sollatek.SollatekFFM2BB;
import com.zendeto.androidlelibrary.sollatek.SollatekFFMB;
import com.zendeto.androidlelibrary.sollatek.SollatekFFX;
import com.zendeto.androidlelibrary.sollatek.SollatekFFXV2;
import com.zendeto.androidlelibrary.sollatek.SollatekFFXY;
import com.zendeto.androidlelibrary.sollatek.SollatekFFXYV2;
import com.zendeto.androidlelibrary.sollatek.SollatekGBR1;
import com.zendeto.androidlelibrary.sollatek.SollatekGBR3;
import com.zendeto.androidlelibrary.sollatek.SollatekGBR4;
import com.zendeto.androidlelibrary.sollatek.SollatekGMC4;
import com.zendeto.androidlelibrary.sollatek.SollatekJEA;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimeZone;
import java.nio.ByteBuffer;
import java.util.List;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;
import uk.co.alt236.bluetoothlelib.device.beacon.ibeacon.IBeaconDevice;
import uk.co.alt236.bluetoothlelib.device.beacon.BeaconType;
import uk.co.alt236.bluetoothlelib.device.beacon.BeaconUtils;
import uk.co.alt236.bluetoothlelib.device.beacon.ibeacon.IBeaconDistanceDescriptor;
import uk.co.alt236.bluetoothlelib.util.ByteUtils;
import uk.co.alt236.bluetoothlelib.device.beacon.ibeacon.IBeaconUtils;

/**
 * The base BluetoothLeDevice keeps the platform device, RSSI, raw scan record and timestamp, and
 * is Parcelable itself. This class adds decoded fields on top of that. They are filled once during
 * construction by parsing, later only by the few setters, or by the Parcel constructor.
 */
public final class SmartDevice extends BluetoothLeDevice {
    private static final String TAG = "SmartDevice";
    public static final int RECORD_SIZE = 16;
    public static final int MTU_RECORD_SIZE = 240;
    public static final int FFA_PARAMETER_RECORD_SIZE = 20;
    /**
     * Static, so it counts processListData calls across every SmartDevice instance and thread, and
     * nothing resets it. Its only reader is the debug log line, so it has no effect on what gets
     * parsed.
     */
    private static int position = 0;
    /**
     * Static id of the last POWER_MONITOR record handled by processListData; zero means none yet.
     * It outlives a single list, so the first record of a new list is compared with the last id of
     * the previous one, and every caller on every thread shares it.
     */
    private static int previousRecordId = 0;
    /**
     * The event and status flags that follow are set by whichever deviceTypeId branch of
     * parseSmartDeviceAdvertisement runs. A branch that does not assign a flag leaves its false
     * default, so a false getter result can mean a decoded zero bit or a field that was never
     * decoded.
     */
    private boolean healthEventAvailable = false;
    private boolean pictureAvailable = false;
    private boolean motionEventAvailable = false;
    /**
     * Boxed so isTakePictureEnable can return it as a Boolean. writeToParcel unboxes it inside a
     * conditional, so it must stay non-null; every assignment in this class stores a primitive
     * result.
     */
    private Boolean takePictureEnable = false;
    private boolean door1OpenStatus = false;
    private boolean standByControlStatus = false;
    private boolean deviceMoving = false;
    private boolean doorTimeout = false;
    /**
     * These three come from a two-bit association field and exclude each other. Exactly one is
     * true when at most one of the two bits is set, and all three are false when both bits are
     * set.
     */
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
    /**
     * isInDeepSleep and isTemperatureSensorFaulty are bits 0 and 1 of the third bit field, and
     * only setBitField3Value writes them.
     */
    private boolean isInDeepSleep = false;
    private boolean isTemperatureSensorFaulty = false;
    /**
     * Turns true the first time setBitField3Value runs, and nothing clears it, so it tells whether
     * a third bit field has been decoded for this object.
     */
    private boolean isBitField3Supported = false;
    /**
     * These four come only from the third bit field of type 59; for every other type they stay
     * false.
     */
    private boolean isCloudActivityOnGoing = false;
    private boolean isCoolerUnderMaintenance = false;
    private boolean noTransaction = false;
    private boolean transactionByValina = false;
    /**
     * Filled by generateSerialNumberPrefix with either the type-table prefix or the first ten
     * characters of the device name. An empty prefix, or one of six characters or fewer, is
     * replaced by the seven-character zero placeholder, which keeps the six-character substring in
     * findSmartDeviceType in range.
     */
    private String SerialNumberPrefix = "";
    /**
     * Type name looked up by getSmartDeviceServerName. The key is the serial number, the MAC or
     * the prefix, depending on the parse path. Null when no row is found or the lookup throws.
     */
    private String SmartDeviceServerName = "";
    /**
     * Copied from SmartDeviceModel.getDeviceType on the main parse path, where it picks the
     * branch; the nearby-scan early returns leave it at zero.
     */
    private int deviceTypeId = 0;
    /**
     * Bottle count and millimetre distance are decoded only when the type is SmartShelf and the
     * service data is at least seven bytes long.
     */
    private int noOfBottle = 0;
    private int SmartShelfDistanceInMM = 0;


    /**
     * Built by isThisAnIBeacon. While it is unset, the iBeacon getters below return 0, an empty
     * string or null instead of throwing.
     */
    private IBeaconDevice iBeacon = null;
    /**
     * Battery fields: isBatteryStatusEnable turns true when a branch found the battery byte,
     * batteryLevel holds that byte as 0 to 255, and setBitField3Value derives batteryVoltage.
     */
    private boolean isBatteryStatusEnable = false;
    private int batteryLevel = 0;
    private int batteryCount = 0;
    /**
     * Volts in 0.1 V steps. A nonzero five-bit code from 1 to 31 maps to 1.9 to 4.9 V, and a zero
     * code maps to 0.
     */
    private float batteryVoltage = 0;

    /**
     * Each feature flag turns true only when the packet was long enough to carry its byte. Callers
     * should check it before trusting firmwareVersion, temperature or lightStatus, which otherwise
     * keep 0 or their last value.
     */
    private boolean isFirmwareVersionSupported = false;
    private boolean isTemperatureSupported = false;

    private boolean isLightStatusSupported = false;
    private float firmwareVersion;
    /**
     * Read from service data byte 8 for types 53 and 46 when at least nine bytes are present; zero
     * otherwise.
     */
    private int productionStatus = 0;

    /**
     * enableGprsField marks that the current parse found the GPRS bytes and is cleared at the
     * start of every parse. gprsStatus and lastGprsActivityTimeInMinute keep their previous values
     * when a packet has no GPRS bytes.
     */
    private int gprsStatus = 0;
    private boolean enableGprsField = false;
    /**
     * Minutes built from two bytes, low byte first.
     */
    private int lastGprsActivityTimeInMinute = 0;

    /**
     * These four match the standard Bluetooth advertising data type codes for flags, complete
     * 128-bit service UUID list, manufacturer specific data and complete local name. This class
     * only carries them through the parcel.
     */
    private int flagsAdvType = 0x01;
    private int UUIDAdvType = 0x07;
    private int manufacturerAdvType = 0xff;
    private int deviceNameAdvType = 0x09;

    /**
     * Filled only for StockGateway, when the service data is at least eleven bytes long.
     */
    private int gprsRssi;
    private int gprsBitError;

    /**
     * Family flags set from the device name by the SmartDeviceType checks. The exceptions are
     * isTemperatureTracker, which type 81 sets unconditionally, and isSmartTagAon, which type 53
     * sets.
     */
    private boolean isDoitBeacon = false;
    private boolean isTemperatureTracker = false;
    private boolean isSmartTAG = false;
    private boolean isSmartTagAon = false;
    private boolean isSmartVISION = false;
    private boolean isSmartBEACON = false;
    private boolean isSmartHUB = false;
    /**
     * Set from bit 3 of the advertisement info for types 45, 59 and 60.
     */
    private boolean isTempFieldsShow = false;

    /**
     * Location and cooler id are never decoded from the advertisement; only the setters and the
     * Parcel constructor fill them.
     */
    private double Latitude = 0.0d;
    private double Longitude = 0.0d;
    private double LocationAccuracy = 0.0d;
    private String CoolerId = null;

    /**
     * Stock sensor fields: -1 marks a slot the latest packet did not carry. Each
     * isStock...Supported flag turns true once that slot's value byte has been read.
     */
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

    /**
     * powerStatus is advertisement info bit 1 and isComOkay is bit 2 inverted, in the branches
     * that decode them; otherwise both stay false.
     */
    private boolean powerStatus;
    private boolean isComOkay;
    /**
     * Null or empty means unset, and getPassword then returns the default password.
     */
    private String password;
    /**
     * Raw signed shorts from the manufacturer data of types 45, 59 and 60, stored without scaling.
     */
    private short temperature1;
    private short temperature2;
    /**
     * Hardware version digits set by generateSerialNumberPrefix, from the type table or from
     * characters 8 and 9 of the device name.
     */
    private int hwMajor;
    private int hwMinor;
    /**
     * Chosen by findSmartDeviceType from the serial number prefix, or set directly by the
     * nearby-scan branches. On a fresh object it stays null when nothing matches.
     */
    private SmartDeviceType smartDeviceType;
    private String serialNumber;
    private int lightStatus;
    /**
     * In tenths of a degree, as getTemperatureFloat divides by ten. It is one signed byte for type
     * 79 and the tag family, and a big-endian short for type 81.
     */
    private int temperature;
    private SmartDeviceModel mSmartDeviceModel;
    /**
     * 1 to 4 from advertisement info bits 6 and 5 for types 45, 52, 59 and 60; zero for other
     * types.
     */
    private int smartDoorCount;
    /**
     * Accelerometer readings from the SERVICE_UUID_9E83 service data for types 8 and 69, valid
     * only when mAccelerometerDataAvailable is true.
     */
    private boolean mAccelerometerDataAvailable;
    private int mAccelerometerDataX;
    private int mAccelerometerDataY;
    private int mAccelerometerDataZ;

    /**
     * The base constructor stores the raw scan first, so getName, getAddress and the running RSSI
     * are ready before parsing. parseSmartDeviceAdvertisement catches and logs parse exceptions,
     * so a bad packet yields a partly filled object instead of a failed construction.
     */
    public SmartDevice(Context ctx, boolean isCloudConnected, BluetoothDevice device, int rssi, byte[] scanRecord, long timestampNanos, SmartDeviceModel SmartDeviceModel) {
        super(device, rssi, scanRecord, timestampNanos);
        parseSmartDeviceAdvertisement(ctx, isCloudConnected, device, rssi, scanRecord, SmartDeviceModel);
    }

    /**
     * Reads values back in exactly the order writeToParcel writes them, after the base class has
     * read its own part. Adding, removing or reordering a field on one side without the other
     * shifts every later read. Fields that are not in the stream keep their declared defaults.
     */
    protected SmartDevice(Parcel in) {
        super(in);
        healthEventAvailable = in.readByte() != 0;
        pictureAvailable = in.readByte() != 0;
        motionEventAvailable = in.readByte() != 0;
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
        // Written with writeInt and narrowed back here. The value started as a short, so the cast
        // restores it unchanged.
        temperature1 = (short) in.readInt();
        temperature2 = (short) in.readInt();
        hwMajor = in.readInt();
        hwMinor = in.readInt();
        deviceTypeId = in.readInt();
        // -1 encodes a null type. Any other value indexes SmartDeviceType.values() by ordinal, so
        // both sides must use the same enum declaration order, or the index may point at a
        // different type or throw.
        int tmpSmartDeviceType = in.readInt();
        smartDeviceType = tmpSmartDeviceType == -1 ? null : SmartDeviceType.values()[tmpSmartDeviceType];
        serialNumber = in.readString();
        noOfBottle = in.readInt();
        SmartShelfDistanceInMM = in.readInt();
        // Nested parcelables need the class loader of their own type to be rebuilt; a null written
        // by writeParcelable comes back as null.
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
        stockSensorCurrentStockValue4 = in.readInt();
        stockSensorDistance4 = in.readInt();
        stockSensorCurrentStockValue5 = in.readInt();
        stockSensorDistance5 = in.readInt();
        deviceMoving = in.readByte() != 0;
        isInDeepSleep = in.readByte() != 0;
    }

    /**
     * Standard Parcelable factory that Android calls to rebuild single instances and arrays from a
     * parcel.
     */
    public static final Parcelable.Creator<SmartDevice> CREATOR = new Parcelable.Creator<SmartDevice>() {
        @Override
        public SmartDevice createFromParcel(Parcel in) {
            return new SmartDevice(in);
        }

        @Override
        public SmartDevice[] newArray(int size) {
            return new SmartDevice[size];
        }
    };



    /**
     * Returns 1 to 4 for types whose branch decodes the door-count bits, otherwise 0.
     */
    public int getSmartDoorCount() {
        return smartDoorCount;
    }


    /**
     * Only the StockSensor and StockSensorIR path sets the five slot flags, each one once the
     * service data reaches that slot's value byte.
     */
    public boolean isStockOneDistanceAndValueSupported() {
        return isStockOneDistanceAndValueSupported;
    }


    public boolean isStockTwoDistanceAndValueSupported() {
        return isStockTwoDistanceAndValueSupported;
    }


    public boolean isStockThreeDistanceAndValueSupported() {
        return isStockThreeDistanceAndValueSupported;
    }


    public boolean isStockFourDistanceAndValueSupported() {
        return isStockFourDistanceAndValueSupported;
    }


    public boolean isStockFiveDistanceAndValueSupported() {
        return isStockFiveDistanceAndValueSupported;
    }


    /**
     * True when bit 0 of the first stock service data byte was set; the setter lets callers change
     * it after handling the event.
     */
    public boolean isStockEventAvailable() {
        return isStockEventAvailable;
    }


    public void setStockEventAvailable(boolean stockEventAvailable) {
        isStockEventAvailable = stockEventAvailable;
    }


    /**
     * Check this before the X, Y and Z getters, whose values are zero or stale when no
     * accelerometer data arrived.
     */
    public boolean isAccelerometerDataAvailable() {
        return mAccelerometerDataAvailable;
    }


    /**
     * Returned exactly as decoded; nothing in this class scales it.
     */
    public short getTemperature1() {
        return temperature1;
    }


    public short getTemperature2() {
        return temperature2;
    }


    public int getAccelerometerDataX() {
        return mAccelerometerDataX;
    }


    public int getAccelerometerDataY() {
        return mAccelerometerDataY;
    }


    public int getAccelerometerDataZ() {
        return mAccelerometerDataZ;
    }


    /**
     * Each stock value and distance getter returns -1 for a slot the latest packet did not
     * include.
     */
    public int getStockSensorCurrentStockValue1() {
        return stockSensorCurrentStockValue1;
    }


    public int getStockSensorDistance1() {
        return stockSensorDistance1;
    }


    public int getStockSensorCurrentStockValue2() {
        return stockSensorCurrentStockValue2;
    }


    public int getStockSensorDistance2() {
        return stockSensorDistance2;
    }


    public int getStockSensorCurrentStockValue3() {
        return stockSensorCurrentStockValue3;
    }


    public int getStockSensorDistance3() {
        return stockSensorDistance3;
    }


    public int getStockSensorCurrentStockValue4() {
        return stockSensorCurrentStockValue4;
    }


    public int getStockSensorDistance4() {
        return stockSensorDistance4;
    }


    public int getStockSensorCurrentStockValue5() {
        return stockSensorCurrentStockValue5;
    }


    public int getStockSensorDistance5() {
        return stockSensorDistance5;
    }


    /**
     * Volts from the fourth stock service data byte: the byte shifted right by two, plus 18,
     * divided by ten.
     */
    public float getStockSensorBatteryVoltage() {
        return stockSensorBatteryVoltage;
    }


    /**
     * Nonzero only for types 53 and 46 with nine or more service data bytes.
     */
    public int getProductionStatus() {
        return productionStatus;
    }


    /**
     * Only StockGateway fills RSSI and bit error rate, from service data bytes 6 and 7.
     */
    public int getGprsRssi() {
        return gprsRssi;
    }


    public int getGprsBitError() {
        return gprsBitError;
    }


    /**
     * Parses one raw record into a BLETagModel with the supplied parser, chosen by the device's
     * type, and appends it to smartTags. POWER_MONITOR records are de-duplicated against the
     * static previousRecordId. When a record repeats the last id, every existing entry with that
     * id is removed before the new one is added. Ids 5, 5 leave one entry. Ids 5, 6, 5 leave
     * three, because only the immediately previous id is compared. Errors are logged and the
     * record is dropped.
     */
    public static void processListData(SmartDevice smartDevice, byte[] scanRecord, ArrayList<BLETagModel> smartTags, IDataParser objIDataParser) {
        BLETagModel tag = null;
        try {
            // A null or empty record is skipped silently and does not advance the position
            // counter.
            if (scanRecord != null && scanRecord.length != 0) {
                final BinaryReader r = new BinaryReader(scanRecord);

                position = position + 1;
                if (SDKInsigma.isDebug())
                    Log.e("SmartDevice", "processListData: Position => " + position + " data => " + Utils.bytesToHex(scanRecord));
                // The parser chooses the layout from getSmartDeviceType, so a device with no
                // decoded type passes null here. A null result means the parser produced no tag,
                // and nothing is added.
                tag = objIDataParser.parse(smartDevice.getSmartDeviceType(), r);
                if (tag != null) {
                    // The record type number indexes RecordType.values(). A number outside the
                    // enum throws, and the catch below logs it and drops this record.
                    RecordType recordType = RecordType.values()[tag.getRecordType()];
                    if (recordType == RecordType.POWER_MONITOR) {
                        // Zero counts as no previous id, so a record with id 0 always takes this
                        // append path, and two records with id 0 in a row are both kept.
                        if (previousRecordId == 0 || previousRecordId != tag.getId()) {
                            previousRecordId = tag.getId();
                            smartTags.add(tag);
                        } else {
                            new BLETagModel();
                            // replace any earlier record carrying the same id
                            Iterator<BLETagModel> iterator = smartTags.iterator();
                            // Removes through the iterator, because removing from the list inside
                            // a for-each loop would throw ConcurrentModificationException. Every
                            // earlier entry with this id is removed, not just the most recent one.
                            while (iterator.hasNext()) {
                                BLETagModel model = iterator.next();
                                if (model.getId() == tag.getId()) {
                                    iterator.remove();
                                }
                            }
                            // The newest record replaces the removed ones at the end of the list,
                            // so that id's position moves to the end.
                            smartTags.add(tag);
                            previousRecordId = tag.getId();
                        }
                    } else {
                        // Records of every other type are appended as they arrive, with no
                        // duplicate check.
                        smartTags.add(tag);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a parser exception, is logged, and smartTags is left without
            // this record.
            MyBugfender.Log.e("SmartDevice", e);
        }
    }


    /**
     * Decodes one record from a hub's tag list into a BLETagModel and appends it. The first three
     * bytes are skipped and the next six are the MAC address. _20bytes then selects a seen-tag
     * layout with RSSI and first and last seen times, or an inventory layout with model and
     * version bytes. Unlike processListData, no parser or de-duplication is involved, and every
     * decoded record is appended.
     */
    public static void processSmartHubListData(byte[] scanRecord, ArrayList<BLETagModel> smartTags, IDataParser objIDataParser, boolean _20bytes) {
        try {
            if (scanRecord != null && scanRecord.length != 0) {
                final BinaryReader r = new BinaryReader(scanRecord);

                BLETagModel tag = new BLETagModel();
                // Skips the three leading bytes; their content is not used here.
                r.read();
                r.read();
                r.read();
                String mac = "";
                // Six bytes as hex text, twelve characters, split below into colon-separated
                // pairs.
                StringBuilder macaddress = new StringBuilder(r.readHex(6));
                // Walks the hex text two characters at a time and joins the pairs with colons, so
                // aabbccddeeff becomes aa:bb:cc:dd:ee:ff. The first pair starts the string without
                // a leading colon.
                for (int i = 0; i < macaddress.toString().length(); i = i + 2) {
                    if (mac.isEmpty()) {
                        mac = macaddress.toString().substring(i, i + 2);
                    } else mac = mac + ":" + macaddress.toString().substring(i, i + 2);
                }
                if (_20bytes) {
                    // One unsigned RSSI byte, one ignored byte, then two unsigned 32-bit counts in
                    // seconds.
                    final int rssi = r.readUnsignedByte();
                    r.read();
                    final long lastseen = r.readUInt();
                    final long firstseen = r.readUInt();
                    tag.setMacAddress(mac);
                    tag.setRssiValue(rssi);
                    // The counts are in seconds and the date helper takes milliseconds, hence the
                    // multiplication. It is done on a long, so 2,000,000,000 seconds correctly
                    // becomes 2,000,000,000,000 ms instead of overflowing an int.
                    tag.setLastSeen(DateUtils.getDateFromMilliseconds(lastseen * 1000, TimeZone.getDefault()));
                    tag.setFirstSeen(DateUtils.getDateFromMilliseconds(firstseen * 1000, TimeZone.getDefault()));
                } else {
                    // Seven single bytes: model code, hardware version and revision, then two
                    // major and minor version pairs.
                    int model = r.read();
                    int hwversion = r.read();
                    int hwversionrev = r.read();
                    int nordicmajor = r.read();
                    int nordicminor = r.read();
                    int stmmajor = r.read();
                    int stmminor = r.read();

                    String smartDeviceTypeText = "SmartBeacon";

                    // Models 0 to 3 map to hub, tag, vision and energy meter; any other model
                    // keeps the SmartBeacon text set above.
                    if (model == 0)
                        smartDeviceTypeText = "SmartHub";
                    else if (model == 1)
                        smartDeviceTypeText = "SmartTag";
                    else if (model == 2)
                        smartDeviceTypeText = "SmartVision";
                    else if (model == 3)
                        smartDeviceTypeText = "SmartEnergyMeter";


                    tag.setMacAddress(mac);
                    tag.setSmartDeviceTypeText(smartDeviceTypeText);
                    tag.setHwVersion(hwversion);
                    tag.setHwRevision(hwversionrev);
                    tag.setNordicMajor(nordicmajor);
                    tag.setNordicMinor(nordicminor);
                    tag.setStmMajor(stmmajor);
                    tag.setStmMinor(stmminor);
                }

                // Both layouts end here, so each non-empty record adds exactly one entry unless
                // something above threw.
                smartTags.add(tag);
            }
        } catch (Exception e) {
            MyBugfender.Log.e("SmartDevice", e);
        }
    }


    /**
     * True only after parsing type 53.
     */
    public boolean isSmartTagAon() {
        return isSmartTagAon;
    }


    /**
     * Returns SMART_DEVICE when no model is attached. That is the case for names starting with
     * DFU, because parsing returns before storing the model.
     */
    public BLETYPE getBLEType() {
        if (mSmartDeviceModel == null)
            return BLETYPE.SMART_DEVICE;
        else return mSmartDeviceModel.getBletype();
    }


    /**
     * Third-party device data carried by the SmartDeviceModel; null when no model is attached.
     */
    public OtherDeviceModel getOtherDeviceModel() {
        if (mSmartDeviceModel != null)
            return mSmartDeviceModel.getOtherDeviceModel();
        else return null;
    }


    /**
     * Requires both the IBeaconDevice and its parsed data; a device object alone does not count.
     */
    public boolean isIBeacon() {
        return this.iBeacon != null && this.iBeacon.getIBeaconData() != null;
    }


    /**
     * Like the other iBeacon getters, falls back to a neutral value when isThisAnIBeacon has not
     * recognised the device.
     */
    public double getAccuracy() {
        if (this.iBeacon == null)
            return 0.0d;
        else return iBeacon.getAccuracy();
    }


    public int getCalibratedTxPower() {
        if (this.iBeacon == null)
            return 0;
        else return iBeacon.getCalibratedTxPower();
    }


    public int getMajor() {
        if (this.iBeacon == null)
            return 0;
        else return iBeacon.getMajor();
    }


    public int getMinor() {
        if (this.iBeacon == null)
            return 0;
        else return iBeacon.getMinor();
    }


    public String getIbeaconUUID() {
        if (this.iBeacon == null)
            return "";
        else return iBeacon.getUUID();
    }


    public IBeaconDistanceDescriptor getDistanceDescriptor() {
        if (this.iBeacon == null)
            return null;
        else return iBeacon.getDistanceDescriptor();
    }


    /**
     * Asks the beacon library for the advertisement's type and builds an IBeaconDevice only for
     * IBEACON. Any other result leaves a previously found iBeacon in place. It synchronizes on
     * this object, like the database helpers, and any exception from the library is logged instead
     * of thrown.
     */
    public synchronized void isThisAnIBeacon(BluetoothLeDevice bluetoothLeDevice) {
        try {
            final BeaconType beaconType = BeaconUtils.getBeaconType(bluetoothLeDevice);
            if (beaconType == BeaconType.IBEACON) {
                iBeacon = new IBeaconDevice(bluetoothLeDevice);
            }

        } catch (Exception e) {
            MyBugfender.Log.e("SmartDevice", e);
        }
    }


    /**
     * Formats bytes as lowercase hex, with hyphens before bytes 4, 6, 8 and 10, which gives the
     * 8-4-4-4-12 UUID layout for sixteen bytes. A shorter array gets only the hyphens its length
     * reaches, and an empty array returns an empty string.
     */
    public static String calculateUuidString(byte[] bytes) {
        final StringBuilder uuid = new StringBuilder();
        for (int j = 0; j < bytes.length; j++) {
            if (j == 4) {
                uuid.append('-');
            }
            if (j == 6) {
                uuid.append('-');
            }
            if (j == 8) {
                uuid.append('-');
            }
            if (j == 10) {
                uuid.append('-');
            }
            final int val = ByteUtils.getIntFromByte(bytes[j]);
            // Pads single-digit values so each byte takes two characters: 10 becomes 0a, not a.
            if (val <= 0x0F) {
                uuid.append('0');
            }
            uuid.append(Integer.toHexString(val));
        }
        return uuid.toString();
    }


    /**
     * Same hex formatting as calculateUuidString but without hyphens, so the bytes 1, 2 and 10
     * give 01020a.
     */
    public static String formatHexData(byte[] bytes) {
        final StringBuilder uuid = new StringBuilder();
        for (int j = 0; j < bytes.length; j++) {

            final int val = ByteUtils.getIntFromByte(bytes[j]);
            if (val <= 0x0F) {
                uuid.append('0');
            }
            uuid.append(Integer.toHexString(val));
        }
        return uuid.toString();
    }


    /**
     * Decodes the second bit field. Bits 0 and 1 select fresh, associated or dissociated; bit 2 is
     * multi-password; bits 3 and 4 are door 2 open and timeout; bits 5 and 6 are door 3; bit 7 is
     * multi-door. Door 1 is left alone. For example, 0x0A has bits 1 and 3 set, so the device is
     * associated and door 2 is open. A null Byte throws when unboxed.
     */
    private void setBitField2Value(Byte regValue) {
        isFreshDevice = !isBitSet(regValue, 0) && !isBitSet(regValue, 1);
        isAssociated = !isBitSet(regValue, 0) && isBitSet(regValue, 1);
        isDissociated = isBitSet(regValue, 0) && !isBitSet(regValue, 1);
        isMultiPasswordEnable = isBitSet(regValue, 2);
        door2OpenStatus = isBitSet(regValue, 3);
        door2Timeout = isBitSet(regValue, 4);
        door3OpenStatus = isBitSet(regValue, 5);
        door3Timeout = isBitSet(regValue, 6);
        isMultiDoorEnable = isBitSet(regValue, 7);
    }


    /**
     * Decodes the third bit field: bit 0 is deep sleep, bit 1 a temperature sensor fault, and bits
     * 2 to 6 a battery code. The mask 124 keeps bits 2 to 6 and the shift drops the low two bits.
     * So 0x28 gives 10, plus 18 is 28, which is 2.8 V.
     */
    private void setBitField3Value(Byte regValue) {
        isBitField3Supported = true;
        isInDeepSleep = isBitSet(regValue, 0);
        isTemperatureSensorFaulty = isBitSet(regValue, 1);
        int batt = ((regValue & 124) >> 2);
        // A zero code means no voltage reading, so it becomes 0, not the 1.8 V the offset would
        // give.
        if (batt > 0) {
            batt += 18; //convert to voltage
            batteryVoltage = (float) batt / 10f;
        } else {
            batteryVoltage = 0;
        }
    }


    /**
     * Resolves the serial number prefix and hardware version from the device name into hwMajor,
     * hwMinor and SerialNumberPrefix. It then uses the prefix to set smartDeviceType and
     * SmartDeviceServerName. Every branch of the main parse path calls it, and code that reads
     * smartDeviceType, such as parseAdvertisement's operation-status text, depends on it having
     * run. The callers in this class ignore the returned model.
     */
    private SqLiteSmartDeviceTypeModel generateSerialNumberPrefix(Context context, String deviceName, SmartDeviceModel _smartDeviceModel) {
        SqLiteSmartDeviceTypeModel sqLiteSmartDeviceTypeModel = new SqLiteSmartDeviceTypeModel();
        // Starts from a default so the returned model always has a prefix, even if the lookup
        // below throws.
        sqLiteSmartDeviceTypeModel.setSerialNumberPrefix("SBB-ST0000");
        try {
            // A null name, or one shorter than ten characters, skips the lookup and gets the
            // default prefix with hardware version 0.0 and reference ST.
            if (deviceName != null && deviceName.length() >= 10) {
                // The first ten characters form the candidate prefix.
                String pr = deviceName.substring(0, 10);

                sqLiteSmartDeviceTypeModel.setSerialNumberPrefix(pr);

                // Takes the first type-table row whose prefix equals the candidate, ignoring case.
                // Without a match, the default model keeps the candidate prefix.
                for (SqLiteSmartDeviceTypeModel model : AppConfig.getSqLiteSmartDeviceTypeModel(context, pr)) {
                    if (model.getSerialNumberPrefix().equalsIgnoreCase(pr)) {
                        sqLiteSmartDeviceTypeModel = model;
                        break;
                    }
                }

                // An empty reference means no usable row was found, so the hardware digits and
                // reference come from the candidate itself. For a candidate such as SBB-ST0000,
                // characters 8 and 9 give hardware 0.0 and characters 4 and 5 give ST.
                if (TextUtils.isEmpty(sqLiteSmartDeviceTypeModel.getReference())) {
                    sqLiteSmartDeviceTypeModel.setSerialNumberPrefix(pr);
                    try {
                        // Character 8 is the hardware major digit; a non-digit falls back to 2.
                        sqLiteSmartDeviceTypeModel.setHwMajor(Integer.parseInt(pr.substring(8, 9)));
                    } catch (NumberFormatException e) {
                        sqLiteSmartDeviceTypeModel.setHwMajor(2);
                        MyBugfender.Log.e("SmartDevice", e);
                    }

                    try {
                        // Character 9 is the hardware minor digit; a non-digit falls back to 1.
                        sqLiteSmartDeviceTypeModel.setHwMinor(Integer.parseInt(pr.substring(9, 10)));
                    } catch (NumberFormatException e) {
                        sqLiteSmartDeviceTypeModel.setHwMinor(1);
                        MyBugfender.Log.e("SmartDevice", e);
                    }

                    sqLiteSmartDeviceTypeModel.setReference(pr.substring(4, 6));
                }
            } else {
                sqLiteSmartDeviceTypeModel.setSerialNumberPrefix("SBB-ST0000");
                sqLiteSmartDeviceTypeModel.setHwMajor(0);
                sqLiteSmartDeviceTypeModel.setHwMinor(0);
                sqLiteSmartDeviceTypeModel.setReference("ST");
            }
            // These values reach the fields only when nothing above threw; otherwise hwMajor and
            // hwMinor keep their earlier values.
            hwMajor = sqLiteSmartDeviceTypeModel.getHwMajor();
            hwMinor = sqLiteSmartDeviceTypeModel.getHwMinor();
        } catch (Exception e) {
            MyBugfender.Log.e("SmartDevice", e);
        }

        // Kept in its own try, so a failed lookup above still leaves a usable SerialNumberPrefix.
        try {
            if (sqLiteSmartDeviceTypeModel != null) {
                SerialNumberPrefix = sqLiteSmartDeviceTypeModel.getSerialNumberPrefix();
            }
            // An empty prefix, or one of six characters or fewer, becomes seven zeros, so
            // findSmartDeviceType can always take a six-character substring.
            if (TextUtils.isEmpty(SerialNumberPrefix)) {
                SerialNumberPrefix = "0000000";
            } else if (SerialNumberPrefix.length() <= 6) {
                SerialNumberPrefix = "0000000";
            }
        } catch (Exception e) {
            MyBugfender.Log.e("SmartDevice", e);
        }

        // The type lookup comes before the server-name lookup. Here the server name is keyed by
        // the prefix, while the nearby-scan branches key it by serial number or MAC.
        findSmartDeviceType(SerialNumberPrefix, _smartDeviceModel);
        SmartDeviceServerName = getSmartDeviceServerName(context, SerialNumberPrefix);

        return sqLiteSmartDeviceTypeModel;
    }



    /**
     * Decodes the advertisement into this object's fields. A DFU name stops parsing at once.
     * During a nearby scan, the four third-party BLETYPE values set type, serial number and server
     * name from the whitelist or the scan, then return. Every other case takes serialNumber from
     * the MAC and deviceTypeId from the model, then runs that type's branch. Most branches replace
     * the name with one derived from the MAC and call generateSerialNumberPrefix. Any exception is
     * logged and ends parsing, keeping whatever was already set.
     */
    public void parseSmartDeviceAdvertisement(Context context, boolean isNearbyScan,
                                              BluetoothDevice device, int rssi, byte[] ads, SmartDeviceModel smartDeviceModel) {

        try {

            // The name comes from the SmartDeviceModel's parsed scan record, not from the platform
            // device. A null smartDeviceModel throws here, and the catch leaves every field at its
            // default.
            setName(smartDeviceModel.getScanRecordParsing().getDeviceName());

            String deviceName = getName();

            // Devices in DFU mode are not parsed
            if (!TextUtils.isEmpty(deviceName) && deviceName.toUpperCase().startsWith("DFU")){
                // Returning before setSmartDeviceModel leaves the model unset. For a device in DFU
                // mode, getBLEType then reports SMART_DEVICE and the type getters return their
                // defaults.
                return;
            }

            // Cleared at the start so a reparse reports only the GPRS data this packet carries.
            enableGprsField = false;

            // Stored before branching, because the branches and the getters read
            // mSmartDeviceModel, not the parameter.
            setSmartDeviceModel(smartDeviceModel);

            // The third-party types are handled here only when isNearbyScan is true. Otherwise
            // they fall through to the numeric device type path like any other device.
            if (isNearbyScan) {
                if (smartDeviceModel.getBletype() == SmartDevice.BLETYPE.WELLINGTON_DEVICE) {
                    // With no advertised name, the trimmed MAC address stands in as the serial
                    // number.
                    if (deviceName == null) {
                        deviceName = device.getAddress().trim();
                    }

                    serialNumber = deviceName;

                    // The whitelist row decides between the two Wellington types; an unknown id
                    // defaults to Wellington.
                    int type = Utils.getWhiteListDeviceModel(context, deviceName).getSmartDeviceTypeId();

                    if (type == SmartDeviceType.Wellington.getSmartDeviceTypeId()) {
                        smartDeviceType = SmartDeviceType.Wellington;
                    } else if (type == SmartDeviceType.WellingtonClick.getSmartDeviceTypeId()) {
                        smartDeviceType = SmartDeviceType.WellingtonClick;
                    } else {
                        smartDeviceType = SmartDeviceType.Wellington;
                    }

                    // Looked up by the serial number, since this path has no parsed prefix.
                    SmartDeviceServerName = getSmartDeviceServerName(context, serialNumber);
                    return;
                }
                else if (smartDeviceModel.getBletype() == SmartDevice.BLETYPE.SELLAVIA_DEVICE) {
                    smartDeviceType = SmartDeviceType.SellaviaBeacon;
                    // Serial number derived from the MAC; the server name is looked up by the raw
                    // MAC with its colons.
                    serialNumber = Utils.getMacToSerial(device.getAddress());
                    SmartDeviceServerName = getSmartDeviceServerName(context, device.getAddress());
                    // Here the health flag means the Sellavia check found new data in the scan
                    // result, not that an advertisement bit was set.
                    healthEventAvailable = SellaviaCheck.isNewDataAvailable(smartDeviceModel.getScanResult());
                    return;
                }
                else if (smartDeviceModel.getBletype() == SmartDevice.BLETYPE.BRIVOTEC_DEVICE) {
                    // The whitelist row for this MAC picks one of four Brivotec types.
                    int smartDeviceTypeId = Utils.getWhiteListDeviceModel(context, device.getAddress())
                            .getSmartDeviceTypeId();

                    if (smartDeviceTypeId == SmartDeviceType.BrivotecPJBT.getSmartDeviceTypeId()) {
                        smartDeviceType = SmartDeviceType.BrivotecPJBT;
                    } else if (smartDeviceTypeId == SmartDeviceType.BrivotecPJBTM2.getSmartDeviceTypeId())
                    {
                        smartDeviceType = SmartDeviceType.BrivotecPJBTM2;
                    }
                    else if (smartDeviceTypeId == SmartDeviceType.BrivotecIJBT.getSmartDeviceTypeId())
                    {
                        smartDeviceType = SmartDeviceType.BrivotecIJBT;
                    } else if (smartDeviceTypeId == SmartDeviceType.BrivotecIJBTM2.getSmartDeviceTypeId())
                    {
                        smartDeviceType = SmartDeviceType.BrivotecIJBTM2;
                    }else
                    {
                        // Unrecognised whitelist ids default to BrivotecPJBT.
                        smartDeviceType = SmartDeviceType.BrivotecPJBT;
                    }

                    // Null when neither the whitelist nor the unassigned table has a serial number
                    // for this MAC.
                    serialNumber = getSmartDeviceSerialNumber(context, device.getAddress());
                    SmartDeviceServerName = getSmartDeviceServerName(context, device.getAddress());
                    return;
                }
                else if (smartDeviceModel.getBletype() == SmartDevice.BLETYPE.NEXO_DEVICE) {

                    // Without Nexo data the type is not set, so a fresh object keeps a null
                    // smartDeviceType while serial number and server name are still filled.
                    if (smartDeviceModel != null && smartDeviceModel.getOtherDeviceModel() != null
                            && smartDeviceModel.getOtherDeviceModel().getNexoDeviceModel() != null) {
                        // Compares the reported Nexo type with the enum constant names. EMS3000
                        // selects NexoEMS3000, and anything else, including EMS100, selects
                        // NexoEms100.
                        if (smartDeviceModel.getOtherDeviceModel().getNexoDeviceModel()
                                .getNexoType().equals(DordelixDeviceInfo.NexoType.EMS100
                                        .name())) {
                            smartDeviceType = SmartDeviceType.NexoEms100;
                        } else if (smartDeviceModel.getOtherDeviceModel()
                                .getNexoDeviceModel().getNexoType().equals(
                                        DordelixDeviceInfo.NexoType.EMS3000.name())) {
                            smartDeviceType = SmartDeviceType.NexoEMS3000;
                        } else {
                            smartDeviceType = SmartDeviceType.NexoEms100;
                        }
                    }

                    // The advertised name is both the serial number and the lookup key; a null
                    // name passes null to the lookup.
                    serialNumber = deviceName;
                    SmartDeviceServerName = getSmartDeviceServerName(context, deviceName);
                    return;
                }
            }

            // From here on, every remaining type takes its serial number from the MAC.
            serialNumber = Utils.getMacToSerial(device.getAddress());
            // The numeric type from the model picks one branch below. An unlisted number falls
            // into the final else, which works from the advertised name.
            deviceTypeId = mSmartDeviceModel.getDeviceType();

            // The MAC without colons, the form the name derivation takes; empty when the base
            // class has no address.
            String remaceColonAddress = getAddress() != null
                    ? Utils.getRemoveColonMacFormat(getAddress())
                    : "";

            // Type 1 reads the shared advertisement info bits: 0 health, 1 power, 2 communication
            // fault, 4 multi-password and 5 standby. Door 1 comes from alarm status bit 7. Unlike
            // the other controller branches it does not call parseAdvertisement, so no Sollatek
            // model is attached.
            if (deviceTypeId == 1) {
                healthEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 0);
                isMultiPasswordEnable =
                        (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 4));
                pictureAvailable = false;
                motionEventAvailable = false;

                takePictureEnable = false;

                // For this type, door 1 is bit 7 of the alarm status; other controller types use
                // bit 2 or bit 4.
                door1OpenStatus = (isBitSet(mSmartDeviceModel.getAlarmStatus(), 7));

                standByControlStatus = (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5));

                powerStatus =
                        (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 1));

                /* 2 bit position(Bit2  Path is Not Okay) */
                isComOkay =
                        (!isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 2));

                doorTimeout = false;

                // The name is rebuilt from the colonless MAC and the type, replacing the scanned
                // name, and the rebuilt name drives the prefix lookup.
                String deviceNameFromMac = Utils.getDeviceNameFromMac(remaceColonAddress, deviceTypeId);
                setName(deviceNameFromMac);
                generateSerialNumberPrefix(context, deviceNameFromMac, mSmartDeviceModel);

            }
            else if (deviceTypeId == 7 || deviceTypeId == 2) {
                healthEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 0);
                isMultiPasswordEnable =
                        (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 4));
                pictureAvailable = false;
                motionEventAvailable = false;

                takePictureEnable = false;

                door1OpenStatus = (isBitSet(mSmartDeviceModel.getAlarmStatus(), 2));
                standByControlStatus = (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5));

                powerStatus =
                        (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 1));

                /* 2 bit position(Bit2  Path is Not Okay) */
                isComOkay =
                        (!isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 2));

                doorTimeout = false;

                String deviceNameFromMac = Utils.getDeviceNameFromMac(remaceColonAddress, deviceTypeId);
                setName(deviceNameFromMac);
                generateSerialNumberPrefix(context, deviceNameFromMac, mSmartDeviceModel);

                // Runs after generateSerialNumberPrefix, because parseAdvertisement looks up the
                // operation-status text with smartDeviceType.
                parseAdvertisement(smartDeviceModel);
            }
            else if (deviceTypeId == 6) {

                // Type 6 reads door 1 from alarm status bit 4 and never assigns doorTimeout, which
                // keeps its false default.
                healthEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 0);

                isMultiPasswordEnable =
                        (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 4));

                motionEventAvailable = false;
                pictureAvailable = false;
                takePictureEnable = false;

                door1OpenStatus = (isBitSet(mSmartDeviceModel.getAlarmStatus(), 4));

                standByControlStatus = (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5));

                powerStatus =
                        (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 1));

                /* 2 bit position(Bit2  Path is Not Okay) */
                isComOkay =
                        (!isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 2));

                String deviceNameFromMac = Utils.getDeviceNameFromMac(remaceColonAddress, deviceTypeId);
                setName(deviceNameFromMac);
                generateSerialNumberPrefix(context, deviceNameFromMac, mSmartDeviceModel);

                parseAdvertisement(smartDeviceModel);
            }
            else if (deviceTypeId == 73) {
                // Type 73 decodes the same advertisement bits as types 7 and 2, with door 1 at
                // alarm status bit 2.
                healthEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 0);
                isMultiPasswordEnable =
                        (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 4));
                pictureAvailable = false;

                motionEventAvailable = false;

                takePictureEnable = false;
                door1OpenStatus = (isBitSet(mSmartDeviceModel.getAlarmStatus(), 2));
                standByControlStatus = (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5));
                powerStatus = (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 1));
                isComOkay =
                        !(isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 2));
                doorTimeout = false;

                String deviceNameFromMac = Utils.getDeviceNameFromMac(remaceColonAddress, deviceTypeId);
                setName(deviceNameFromMac);
                parseAdvertisement(smartDeviceModel);
                generateSerialNumberPrefix(context, deviceNameFromMac, mSmartDeviceModel);
            }
            else if (deviceTypeId == 5) {
                // Type 5 matches type 6: door 1 at alarm status bit 4, then the controller
                // payload.
                healthEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 0);
                isMultiPasswordEnable =
                        (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 4));
                pictureAvailable = false;

                motionEventAvailable = false;

                takePictureEnable = false;
                door1OpenStatus = (isBitSet(mSmartDeviceModel.getAlarmStatus(), 4));
                standByControlStatus = (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5));

                powerStatus =
                        (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 1));

                /* 2 bit position(Bit2  Path is Not Okay) */
                isComOkay =
                        (!isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 2));

                doorTimeout = false;

                String deviceNameFromMac = Utils.getDeviceNameFromMac(remaceColonAddress, deviceTypeId);
                setName(deviceNameFromMac);
                generateSerialNumberPrefix(context, deviceNameFromMac, mSmartDeviceModel);

                parseAdvertisement(smartDeviceModel);
            }
            else if (deviceTypeId == 8 || deviceTypeId == 69) {
                // Types 8 and 69 add GPRS fields from the manufacturer data and accelerometer
                // readings from service data before decoding the controller payload.
                healthEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 0);

                isMultiPasswordEnable =
                        (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 4));
                pictureAvailable = false;
                motionEventAvailable = false;
                takePictureEnable = false;

                door1OpenStatus = (isBitSet(mSmartDeviceModel.getAlarmStatus(), 4));
                standByControlStatus = (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5));

                powerStatus =
                        (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 1));

                /* 2 bit position(Bit2  Path is Not Okay) */
                isComOkay =
                        !(isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 2));

                doorTimeout = false;

                String deviceNameFromMac = Utils.getDeviceNameFromMac(remaceColonAddress, deviceTypeId);
                setName(deviceNameFromMac);
                generateSerialNumberPrefix(context, deviceNameFromMac, mSmartDeviceModel);


                // The manufacturer data is fetched with the id the scan record itself reports.
                int manufacturerId = smartDeviceModel.getScanRecordParsing()
                        .getManufacturerId();
                byte[] manufacturerData = smartDeviceModel.getScanRecordParsing()
                        .getManufacturerSpecificData(manufacturerId);

                // Byte 17 is the GPRS status and bytes 18 and 19 the activity minutes, low byte
                // first, so 0x2C then 0x01 gives 44 + 256 = 300. A shorter payload leaves the GPRS
                // fields untouched. A null array throws, and the outer catch ends the parse before
                // parseAdvertisement runs.
                if (manufacturerData.length > 19) {
                    gprsStatus = manufacturerData[17] & 0xFF;
                    lastGprsActivityTimeInMinute =
                            (((manufacturerData[19] & 0xFF) << 8))
                                    + (manufacturerData[18] & 0xFF);
                    enableGprsField = true;
                }

                // Accelerometer service data is optional; when it is absent, the availability flag
                // is cleared and parsing continues.
                byte[] accelerometerData =
                        smartDeviceModel.getScanRecordParsing().getServiceDataUUID(SmartDeviceConfig.SERVICE_UUID_9E83);

                if (accelerometerData != null) {

                    BinaryReader reader = new BinaryReader(accelerometerData);
                    // Three consecutive readShort values, in X, Y, Z order.
                    mAccelerometerDataX = reader.readShort();
                    mAccelerometerDataY = reader.readShort();
                    mAccelerometerDataZ = reader.readShort();
                    mAccelerometerDataAvailable = true;
                } else {
                    mAccelerometerDataAvailable = false;
                }

                parseAdvertisement(smartDeviceModel);
            }
            else if (deviceTypeId == 9 || deviceTypeId == 80 || deviceTypeId == 89 || deviceTypeId == 90) {
                // Types 9, 80, 89 and 90 decode like types 8 and 69, without the accelerometer
                // step.
                healthEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 0);
                isMultiPasswordEnable =
                        (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 4));
                pictureAvailable = false;
                motionEventAvailable = false;
                takePictureEnable = false;

                door1OpenStatus = (isBitSet(mSmartDeviceModel.getAlarmStatus(), 4));
                standByControlStatus = (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5));

                powerStatus =
                        (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 1));

                /* 2 bit position(Bit2  Path is Not Okay) */
                isComOkay =
                        !(isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 2));

                doorTimeout = false;

                String deviceNameFromMac = Utils.getDeviceNameFromMac(remaceColonAddress, deviceTypeId);
                setName(deviceNameFromMac);
                generateSerialNumberPrefix(context, deviceNameFromMac, mSmartDeviceModel);

                int manufacturerId = smartDeviceModel.getScanRecordParsing()
                        .getManufacturerId();
                byte[] manufacturerData = smartDeviceModel.getScanRecordParsing()
                        .getManufacturerSpecificData(manufacturerId);

                if (manufacturerData.length > 19) {
                    gprsStatus = manufacturerData[17] & 0xFF;
                    lastGprsActivityTimeInMinute =
                            (((manufacturerData[19] & 0xFF) << 8))
                                    + (manufacturerData[18] & 0xFF);
                    enableGprsField = true;
                }

                parseAdvertisement(smartDeviceModel);
            }
            else if (deviceTypeId == 11) {
                // Type 11 decodes the shared bits and the controller payload but reads no GPRS
                // bytes.
                healthEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 0);

                powerStatus =
                        (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 1));

                /* 2 bit position(Bit2  Path is Not Okay) */
                isComOkay =
                        !(isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 2));

                isMultiPasswordEnable =
                        (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 4));
                motionEventAvailable = false;
                pictureAvailable = false;
                takePictureEnable = false;

                door1OpenStatus = (isBitSet(mSmartDeviceModel.getAlarmStatus(), 4));

                standByControlStatus = (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5));

                String deviceNameFromMac = Utils.getDeviceNameFromMac(remaceColonAddress, deviceTypeId);
                setName(deviceNameFromMac);
                generateSerialNumberPrefix(context, deviceNameFromMac, mSmartDeviceModel);

                parseAdvertisement(smartDeviceModel);
            }
            else if (deviceTypeId == 45) {

                // Type 45 reads the advertisement info as bit 0 health, 1 power, 2 motion, 3
                // temperature fields shown, 5 and 6 door count, and 7 multi-password. The second
                // bit field then carries the association and door states.
                healthEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 0);
                powerStatus = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 1);
                motionEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 2);
                isTempFieldsShow = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 3);

                // Bits 6 and 5 encode the number of doors
                if (!isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 6)
                        && !isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5)) {
                    // Bits 6 and 5 form a two-bit number plus one: both clear give 1 door, only
                    // bit 5 gives 2, only bit 6 gives 3, and both set give 4. The four cases cover
                    // every combination.
                    smartDoorCount = 1;
                } else if (!isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 6)
                        && (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5))) {
                    smartDoorCount = 2;
                } else if (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 6)
                        && !isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5)) {
                    smartDoorCount = 3;
                } else if (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 6)
                        && isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5)) {
                    smartDoorCount = 4;
                }


                // In this layout multi-password is bit 7, not bit 4 as in the controller branches.
                isMultiPasswordEnable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 7);
                // Device is not associated with anyone and available for association.
                isFreshDevice = !isBitSet(mSmartDeviceModel.getBitField2(), 1)
                        && !isBitSet(mSmartDeviceModel.getBitField2(), 0);
                // In this layout, bit 0 set with bit 1 clear means associated, and bit 1 set with
                // bit 0 clear means dissociated; setBitField2Value reads the pair the other way
                // round.
                isAssociated = !isBitSet(mSmartDeviceModel.getBitField2(), 1)
                        && (isBitSet(mSmartDeviceModel.getBitField2(), 0));
                isDissociated = (isBitSet(mSmartDeviceModel.getBitField2(), 1))
                        && !isBitSet(mSmartDeviceModel.getBitField2(), 0);

                // Bits 2 to 7 hold the open and timeout states of doors 1 to 3, two bits per door.
                door1OpenStatus =
                        isBitSet(mSmartDeviceModel.getBitField2(), 2);
                doorTimeout = isBitSet(mSmartDeviceModel.getBitField2(), 3);
                door2OpenStatus =
                        isBitSet(mSmartDeviceModel.getBitField2(), 4);
                door2Timeout = isBitSet(mSmartDeviceModel.getBitField2(), 5);
                door3OpenStatus =
                        isBitSet(mSmartDeviceModel.getBitField2(), 6);
                door3Timeout = isBitSet(mSmartDeviceModel.getBitField2(), 7);

                pictureAvailable = false;
                takePictureEnable = false;

                String deviceNameFromMac = Utils.getDeviceNameFromMac(remaceColonAddress, deviceTypeId);
                setName(deviceNameFromMac);
                generateSerialNumberPrefix(context, deviceNameFromMac, mSmartDeviceModel);

                int manufacturerId = smartDeviceModel.getScanRecordParsing()
                        .getManufacturerId();
                byte[] manufacturerData = smartDeviceModel.getScanRecordParsing()
                        .getManufacturerSpecificData(manufacturerId);

                // Parses temperatures and GPRS data from the manufacturer payload. A short payload
                // throws inside this inner try, and the values already read are kept.
                if (manufacturerData != null) {
                    try {
                        // Set before reading, so it stays true even if the payload turns out to be
                        // too short.
                        enableGprsField = true;
                        BinaryReader reader = new BinaryReader(manufacturerData);
                        // Skips six bytes, then two more, before the two temperature readings.
                        reader.readByteArray(6);
                        reader.read();
                        reader.read();
                        temperature1 = (short) reader.readShort();
                        temperature2 = (short) reader.readShort();
                        // Seven ignored bytes sit between the temperatures and the GPRS status.
                        reader.read();
                        reader.read();
                        reader.read();
                        reader.read();
                        reader.read();
                        reader.read();
                        reader.read();
                        gprsStatus = reader.read();
                        int a = reader.read();
                        int b = reader.read();
                        // The two minute bytes arrive low byte first, so 0x2C then 0x01 gives 300.
                        lastGprsActivityTimeInMinute = (b << 8) + a;
                    } catch (Exception e) {
                        MyBugfender.Log.e("SmartDevice", e);
                    }
                }
            } else if (deviceTypeId == 59) {

                // Type 59 decodes like type 45, plus cloud, maintenance and transaction flags from
                // the third bit field.
                healthEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 0);
                powerStatus = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 1);
                motionEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 2);
                isTempFieldsShow = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 3);

                if (!isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 6)
                        && !isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5)) {
                    smartDoorCount = 1;
                } else if (!isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 6)
                        && (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5))) {
                    smartDoorCount = 2;
                } else if (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 6)
                        && !isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5)) {
                    smartDoorCount = 3;
                } else if (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 6)
                        && isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5)) {
                    smartDoorCount = 4;
                }


                isMultiPasswordEnable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 7);
                // Device is not associated with anyone and available for association.
                isFreshDevice = !isBitSet(mSmartDeviceModel.getBitField2(), 1)
                        && !isBitSet(mSmartDeviceModel.getBitField2(), 0);
                isAssociated = !isBitSet(mSmartDeviceModel.getBitField2(), 1)
                        && (isBitSet(mSmartDeviceModel.getBitField2(), 0));
                isDissociated = (isBitSet(mSmartDeviceModel.getBitField2(), 1))
                        && !isBitSet(mSmartDeviceModel.getBitField2(), 0);

                door1OpenStatus =
                        isBitSet(mSmartDeviceModel.getBitField2(), 2);
                doorTimeout = isBitSet(mSmartDeviceModel.getBitField2(), 3);
                door2OpenStatus =
                        isBitSet(mSmartDeviceModel.getBitField2(), 4);
                door2Timeout = isBitSet(mSmartDeviceModel.getBitField2(), 5);
                door3OpenStatus =
                        isBitSet(mSmartDeviceModel.getBitField2(), 6);
                door3Timeout = isBitSet(mSmartDeviceModel.getBitField2(), 7);

                pictureAvailable = false;
                takePictureEnable = false;

                // In the third bit field, bit 4 means cloud activity and bit 7 means under
                // maintenance.
                isCloudActivityOnGoing =
                        isBitSet(mSmartDeviceModel.getBitField3(), 4);
                isCoolerUnderMaintenance =
                        isBitSet(mSmartDeviceModel.getBitField3(), 7);
                // Bits 3 and 2 form a transaction mode. Both clear means no transaction, only bit
                // 2 means by Valina, and bit 3 set leaves both flags false.
                noTransaction =
                        (!isBitSet(mSmartDeviceModel.getBitField3(), 3)
                                && !isBitSet(mSmartDeviceModel.getBitField3(), 2));
                transactionByValina =
                        (!isBitSet(mSmartDeviceModel.getBitField3(), 3)
                                && isBitSet(mSmartDeviceModel.getBitField3(), 2));

                String deviceNameFromMac = Utils.getDeviceNameFromMac(remaceColonAddress, deviceTypeId);
                setName(deviceNameFromMac);
                generateSerialNumberPrefix(context, deviceNameFromMac, mSmartDeviceModel);


                int manufacturerId = smartDeviceModel.getScanRecordParsing()
                        .getManufacturerId();
                byte[] manufacturerData = smartDeviceModel.getScanRecordParsing()
                        .getManufacturerSpecificData(manufacturerId);
                if (manufacturerData != null) {
                    try {
                        enableGprsField = true;
                        BinaryReader reader = new BinaryReader(manufacturerData);
                        reader.readByteArray(6);
                        reader.read();
                        reader.read();
                        temperature1 = (short) reader.readShort();
                        temperature2 = (short) reader.readShort();
                        reader.read();
                        reader.read();
                        reader.read();
                        reader.read();
                        reader.read();
                        reader.read();
                        reader.read();
                        gprsStatus = reader.read();
                        int a = reader.read();
                        int b = reader.read();
                        lastGprsActivityTimeInMinute = (b << 8) + a;
                    } catch (Exception e) {
                        MyBugfender.Log.e("SmartDevice", e);
                    }
                }
            } else if (deviceTypeId == 52) {
                // Type 52 moves standby to bit 1 and decodes no power, picture or
                // temperature-field bits. Its door count and association bits follow type 45, but
                // it reads only door 1 and its timeout.
                healthEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 0);
                standByControlStatus =
                        isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 1);
                motionEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 2);

                String deviceNameFromMac = Utils.getDeviceNameFromMac(remaceColonAddress, deviceTypeId);
                setName(deviceNameFromMac);
                // SmartTag family membership is judged from the MAC-derived name.
                isSmartTAG = SmartDeviceType.isSmartTag(deviceNameFromMac);
                generateSerialNumberPrefix(context, deviceNameFromMac, mSmartDeviceModel);

                if (!isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 6)
                        && !isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5)) {
                    smartDoorCount = 1;
                } else if (!isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 6)
                        && (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5))) {
                    smartDoorCount = 2;
                } else if (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 6)
                        && !isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5)) {
                    smartDoorCount = 3;
                } else if (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 6)
                        && isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5)) {
                    smartDoorCount = 4;
                }


                isMultiPasswordEnable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 7);
                // Device is not associated with anyone and available for association.
                isFreshDevice = !isBitSet(mSmartDeviceModel.getBitField2(), 1)
                        && !isBitSet(mSmartDeviceModel.getBitField2(), 0);

                isAssociated = !isBitSet(mSmartDeviceModel.getBitField2(), 1)
                        && (isBitSet(mSmartDeviceModel.getBitField2(), 0));

                isDissociated = (isBitSet(mSmartDeviceModel.getBitField2(), 1))
                        && !isBitSet(mSmartDeviceModel.getBitField2(), 0);

                door1OpenStatus =
                        isBitSet(mSmartDeviceModel.getBitField2(), 2);

                doorTimeout = isBitSet(mSmartDeviceModel.getBitField2(), 3);

                // Battery comes from the manufacturer data under a fixed manufacturer id, not the
                // reported one. It is read only when more than fifteen bytes are present, and byte
                // 14 is the level.
                ScanRecordParsing scanRecordParsing = mSmartDeviceModel.getScanRecordParsing();
                if (scanRecordParsing != null) {

                    byte[] manufacturerSpecificData = scanRecordParsing.getManufacturerSpecificData(1130);
                    if (manufacturerSpecificData != null) {
                        if (manufacturerSpecificData.length > 15) {
                            batteryLevel = manufacturerSpecificData[14] & 0xFF;
                            isBatteryStatusEnable = true;
                        }
                    }
                }
            } else if (deviceTypeId == 60) {
                // Type 60 follows type 45 for door, association and temperature data. The picture
                // flag read from bit 1 here is set back to false further down, so callers see
                // false.
                healthEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 0);
                pictureAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 1);
                motionEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 2);
                isTempFieldsShow = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 3);

                if (!isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 6)
                        && !isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5)) {
                    smartDoorCount = 1;
                } else if (!isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 6)
                        && (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5))) {
                    smartDoorCount = 2;
                } else if (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 6)
                        && !isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5)) {
                    smartDoorCount = 3;
                } else if (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 6)
                        && isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5)) {
                    smartDoorCount = 4;
                }


                isMultiPasswordEnable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 7);
                // Device is not associated with anyone and available for association.
                isFreshDevice = !isBitSet(mSmartDeviceModel.getBitField2(), 1)
                        && !isBitSet(mSmartDeviceModel.getBitField2(), 0);
                isAssociated = !isBitSet(mSmartDeviceModel.getBitField2(), 1)
                        && (isBitSet(mSmartDeviceModel.getBitField2(), 0));
                isDissociated = (isBitSet(mSmartDeviceModel.getBitField2(), 1))
                        && !isBitSet(mSmartDeviceModel.getBitField2(), 0);

                door1OpenStatus =
                        isBitSet(mSmartDeviceModel.getBitField2(), 2);
                doorTimeout = isBitSet(mSmartDeviceModel.getBitField2(), 3);
                door2OpenStatus =
                        isBitSet(mSmartDeviceModel.getBitField2(), 4);
                door2Timeout = isBitSet(mSmartDeviceModel.getBitField2(), 5);
                door3OpenStatus =
                        isBitSet(mSmartDeviceModel.getBitField2(), 6);
                door3Timeout = isBitSet(mSmartDeviceModel.getBitField2(), 7);

                pictureAvailable = false;
                takePictureEnable = false;

                String deviceNameFromMac = Utils.getDeviceNameFromMac(remaceColonAddress, deviceTypeId);
                setName(deviceNameFromMac);
                generateSerialNumberPrefix(context, deviceNameFromMac, mSmartDeviceModel);

                setName(deviceNameFromMac);
                // The hub flag is judged from the MAC-derived name.
                isSmartHUB = SmartDeviceType.isSmartHub(deviceNameFromMac);


                int manufacturerId = smartDeviceModel.getScanRecordParsing()
                        .getManufacturerId();
                byte[] manufacturerData = smartDeviceModel.getScanRecordParsing()
                        .getManufacturerSpecificData(manufacturerId);
                if (manufacturerData != null) {
                    try {
                        enableGprsField = true;
                        BinaryReader reader = new BinaryReader(manufacturerData);
                        reader.readByteArray(6);
                        reader.read();
                        reader.read();
                        temperature1 = (short) reader.readShort();
                        temperature2 = (short) reader.readShort();
                        reader.read();
                        reader.read();
                        reader.read();
                        reader.read();
                        reader.read();
                        reader.read();
                        reader.read();
                        gprsStatus = reader.read();
                        int a = reader.read();
                        int b = reader.read();
                        lastGprsActivityTimeInMinute = (b << 8) + a;
                    } catch (Exception e) {
                        MyBugfender.Log.e("SmartDevice", e);
                    }
                }


            } else if (deviceTypeId == 68 || deviceTypeId == 84 || deviceTypeId == 85) {
                // Types 68, 84 and 85 spend all eight advertisement info bits on events and door
                // state. They take association and multi-password from the second bit field.
                healthEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 0);
                pictureAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 1);
                motionEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 2);
                takePictureEnable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 3);
                door1OpenStatus =
                        isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 4);
                standByControlStatus =
                        isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5);
                deviceMoving =
                        isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 6);
                doorTimeout = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 7);

                String deviceNameFromMac = Utils.getDeviceNameFromMac(remaceColonAddress, deviceTypeId);
                setName(deviceNameFromMac);
                isSmartVISION = SmartDeviceType.isSmartVision(deviceNameFromMac);
                generateSerialNumberPrefix(context, deviceNameFromMac, mSmartDeviceModel);

                // Device is not associated with anyone and available for association.
                isFreshDevice = !isBitSet(mSmartDeviceModel.getBitField2(), 0)
                        && !isBitSet(mSmartDeviceModel.getBitField2(), 1);
                // Here bit 0 clear with bit 1 set means associated, the same order as
                // setBitField2Value.
                isAssociated = !isBitSet(mSmartDeviceModel.getBitField2(), 0)
                        && (isBitSet(mSmartDeviceModel.getBitField2(), 1));
                isDissociated = (isBitSet(mSmartDeviceModel.getBitField2(), 0))
                        && !isBitSet(mSmartDeviceModel.getBitField2(), 1);

                /* Multiple device Password Supported or Not */
                isMultiPasswordEnable =
                        isBitSet(mSmartDeviceModel.getBitField2(), 2);

                // Battery level is byte 1 of the model's service data, read only when more than
                // two bytes exist.
                if (mSmartDeviceModel.getServiceData() != null) {
                    if (mSmartDeviceModel.getServiceData().length > 2) {
                        batteryLevel = mSmartDeviceModel.getServiceData()[1] & 0xFF;
                        isBatteryStatusEnable = true;
                    }
                }
            } else if (deviceTypeId == 79) {
                // Type 79 reads the same advertisement bits as 68, then both extra bit fields
                // through the shared helpers, then an optional tail in the service data.
                healthEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 0);
                pictureAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 1);
                motionEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 2);
                takePictureEnable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 3);
                door1OpenStatus =
                        isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 4);
                standByControlStatus =
                        isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5);
                deviceMoving =
                        isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 6);
                doorTimeout = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 7);

                String deviceNameFromMac = Utils.getDeviceNameFromMac(remaceColonAddress, deviceTypeId);
                setName(deviceNameFromMac);
                isDoitBeacon = SmartDeviceType.isDoitBeacon(deviceNameFromMac);
                generateSerialNumberPrefix(context, deviceNameFromMac, mSmartDeviceModel);

                setBitField2Value(
                        mSmartDeviceModel.getBitField2());
                setBitField3Value(
                        mSmartDeviceModel.getBitField3());

                if (mSmartDeviceModel.getServiceData() != null) {
                    if (mSmartDeviceModel.getServiceData().length > 2) {
                        batteryLevel = mSmartDeviceModel.getServiceData()[1] & 0xFF;
                        isBatteryStatusEnable = true;

                        batteryLevel = mSmartDeviceModel.getServiceData()[1] & 0xFF;

                        // Optional tail, where each step needs one more byte: byte 4 firmware,
                        // byte 5 temperature, byte 6 light status.
                        if (mSmartDeviceModel.getServiceData().length >= 5) {

                            byte firmware = mSmartDeviceModel.getServiceData()[4];
                            firmwareVersion = Utils.getFirmwareVersion(firmware);
                            isFirmwareVersionSupported = true;

                            if (mSmartDeviceModel.getServiceData().length >= 6) {

                                byte temperatureByte = mSmartDeviceModel.getServiceData()[5];
                                // The temperature byte is signed and in tenths: 0xE7 is -25, which
                                // getTemperatureFloat reports as -2.5.
                                temperature = temperatureByte;
                                isTemperatureSupported = true;

                                if (mSmartDeviceModel.getServiceData().length >= 7) {

                                    byte lightStatusByte = mSmartDeviceModel.getServiceData()[6];
                                    lightStatus = lightStatusByte & 0xFF;
                                    isLightStatusSupported = true;
                                }
                            }
                        }
                    }
                }
            } else if (deviceTypeId == 81) {
                // Type 81 marks the device as a temperature tracker regardless of its name and
                // reads a two-byte temperature.
                healthEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 0);
                pictureAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 1);
                motionEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 2);
                takePictureEnable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 3);
                door1OpenStatus =
                        isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 4);
                standByControlStatus =
                        isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5);
                deviceMoving =
                        isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 6);
                doorTimeout = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 7);

                String deviceNameFromMac = Utils.getDeviceNameFromMac(remaceColonAddress, deviceTypeId);
                setName(deviceNameFromMac);
                isTemperatureTracker = true;
                generateSerialNumberPrefix(context, deviceNameFromMac, mSmartDeviceModel);

                setBitField2Value(mSmartDeviceModel.getBitField2());
                setBitField3Value(mSmartDeviceModel.getBitField3());

                if (mSmartDeviceModel.getServiceData() != null) {
                    if (mSmartDeviceModel.getServiceData().length > 2) {
                        isBatteryStatusEnable = true;
                        batteryLevel = mSmartDeviceModel.getServiceData()[1] & 0xFF;

                        if (mSmartDeviceModel.getServiceData().length >= 5) {
                            byte firmware = mSmartDeviceModel.getServiceData()[4];
                            firmwareVersion = Utils.getFirmwareVersion(firmware);
                            isFirmwareVersionSupported = true;
                            if (mSmartDeviceModel.getServiceData().length >= 7) {
                                byte temperatureByte1 = mSmartDeviceModel.getServiceData()[5];
                                byte temperatureByte2 = mSmartDeviceModel.getServiceData()[6];
                                // ByteBuffer reads big-endian by default, so 0x00 then 0xFA give
                                // 250, which is 25.0 degrees. Only service data of seven or more
                                // bytes reaches this, so a six-byte tail reports no temperature.
                                temperature = ByteBuffer.wrap(new byte[]{temperatureByte1, temperatureByte2}).getShort();
                                isTemperatureSupported = true;
                            }
                        }
                    }
                }
            } else if (deviceTypeId == 72) {
                // Type 72 decodes like 68, plus the second bit field helper, then GPRS bytes at
                // fixed manufacturer data offsets.
                healthEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 0);
                pictureAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 1);
                motionEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 2);
                takePictureEnable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 3);
                door1OpenStatus =
                        isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 4);
                standByControlStatus =
                        isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5);
                deviceMoving =
                        isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 6);
                doorTimeout = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 7);

                String deviceNameFromMac = Utils.getDeviceNameFromMac(remaceColonAddress, deviceTypeId);
                setName(deviceNameFromMac);
                isSmartVISION = SmartDeviceType.isSmartVision(deviceNameFromMac);
                generateSerialNumberPrefix(context, deviceNameFromMac, mSmartDeviceModel);

                setBitField2Value(mSmartDeviceModel.getBitField2());

                if (mSmartDeviceModel.getServiceData() != null) {
                    if (mSmartDeviceModel.getServiceData().length > 2) {
                        batteryLevel = mSmartDeviceModel.getServiceData()[1] & 0xFF;
                        isBatteryStatusEnable = true;
                    }
                }

                int manufacturerId = smartDeviceModel.getScanRecordParsing()
                        .getManufacturerId();
                byte[] manufacturerData = smartDeviceModel.getScanRecordParsing()
                        .getManufacturerSpecificData(manufacturerId);

                // When more than ten bytes are present, byte 7 is the GPRS status and bytes 8 and
                // 9 the activity minutes, low byte first. A null array throws, and the outer catch
                // ends the parse.
                if (manufacturerData.length > 10) {
                    gprsStatus = manufacturerData[7] & 0xFF;
                    lastGprsActivityTimeInMinute =
                            (((manufacturerData[9] & 0xFF) << 8))
                                    + (manufacturerData[8] & 0xFF);
                    enableGprsField = true;
                }
            } else if (deviceTypeId == 61 || deviceTypeId == 75) {
                // Types 61 and 75 decode the controller advertisement bits, with door 1 at alarm
                // status bit 2, then GPRS bytes like types 8 and 69.
                healthEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 0);
                powerStatus = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 1);
                isComOkay = !isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 2);
                isMultiPasswordEnable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 4);
                standByControlStatus = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5);
                door1OpenStatus = (isBitSet(mSmartDeviceModel.getAlarmStatus(), 2));
                pictureAvailable = false;
                motionEventAvailable = false;
                takePictureEnable = false;
                doorTimeout = false;

                String deviceNameFromMac = Utils.getDeviceNameFromMac(remaceColonAddress, deviceTypeId);
                setName(deviceNameFromMac);
                generateSerialNumberPrefix(context, deviceNameFromMac, mSmartDeviceModel);

                int manufacturerId = smartDeviceModel.getScanRecordParsing()
                        .getManufacturerId();
                byte[] manufacturerData = smartDeviceModel.getScanRecordParsing()
                        .getManufacturerSpecificData(manufacturerId);

                if (manufacturerData.length > 19) {
                    gprsStatus = manufacturerData[17] & 0xFF;
                    lastGprsActivityTimeInMinute =
                            (((manufacturerData[19] & 0xFF) << 8))
                                    + (manufacturerData[18] & 0xFF);
                    enableGprsField = true;
                }

                // Both types also run the shared advertisement parser after the GPRS bytes.
                parseAdvertisement(smartDeviceModel);
            } else if (deviceTypeId == 53 || deviceTypeId == 46) {
                // Types 53 and 46 use event bits like type 68 but without the picture bits. They
                // then read both extra bit fields and a service data tail holding firmware, GPRS
                // and production data.
                healthEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 0);
                motionEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 2);
                door1OpenStatus = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 4);
                standByControlStatus = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5);
                deviceMoving = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 6);
                doorTimeout = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 7);
                if (deviceTypeId == 53) {
                    isSmartTagAon = true;
                }

                String deviceNameFromMac = Utils.getDeviceNameFromMac(remaceColonAddress, deviceTypeId);
                setName(deviceNameFromMac);
                generateSerialNumberPrefix(context, deviceNameFromMac, mSmartDeviceModel);

                if (deviceTypeId == 53) {
                    isSmartHUB = SmartDeviceType.isSmartHub(deviceNameFromMac);
                }


                setBitField2Value(mSmartDeviceModel.getBitField2());
                setBitField3Value(mSmartDeviceModel.getBitField3());

                if(mSmartDeviceModel.getServiceData() != null) {
                    if(mSmartDeviceModel.getServiceData().length > 2) {
                        batteryLevel = mSmartDeviceModel.getServiceData()[1] & 0xFF;
                        isBatteryStatusEnable = true;

                        batteryLevel = mSmartDeviceModel.getServiceData()[1] & 0xFF;

                        if (mSmartDeviceModel.getServiceData().length >= 5) {

                            byte firmware = mSmartDeviceModel.getServiceData()[4];
                            firmwareVersion = Utils.getFirmwareVersion(firmware);
                            isFirmwareVersionSupported = true;

                            if (mSmartDeviceModel.getServiceData().length >= 6) {
                                // Byte 5 is the GPRS status. The activity minutes and the GPRS
                                // flag need at least eight bytes.
                                gprsStatus = mSmartDeviceModel.getServiceData()[5];

                                // Bytes 6 and 7 hold the last GPRS activity time
                                if (mSmartDeviceModel.getServiceData().length >= 8) {
                                    // Bytes 6 and 7 hold the minutes, low byte first; masking
                                    // keeps byte values above 127 positive.
                                    int a = mSmartDeviceModel.getServiceData()[6] & 0xFF;
                                    int b = mSmartDeviceModel.getServiceData()[7] & 0xFF;
                                    lastGprsActivityTimeInMinute = (b << 8) + a;
                                    enableGprsField = true;
                                }

                                if (mSmartDeviceModel.getServiceData().length >= 9) {
                                    // Byte 8 is the production status.
                                    productionStatus = mSmartDeviceModel.getServiceData()[8];
                                }
                            }
                        }
                    }
                }
            } else {


                // Types without a branch of their own take their family flags and type from the
                // advertised name, not a MAC-derived one, and keep that name.
                isDoitBeacon = SmartDeviceType.isDoitBeacon(deviceName);
                isSmartTAG = SmartDeviceType.isSmartTag(deviceName);
                isSmartVISION = SmartDeviceType.isSmartVision(deviceName);
                isSmartBEACON = SmartDeviceType.isSmartBeacon(deviceName);
                isSmartHUB = SmartDeviceType.isSmartHub(deviceName);


                healthEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 0);

                pictureAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 1);

                motionEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 2);

                takePictureEnable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 3);

                door1OpenStatus =
                        isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 4);

                standByControlStatus =
                        isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5);

                doorTimeout = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 7);

                // Here the prefix and type come from the advertised name, so the type-specific
                // parsers below depend on that name.
                generateSerialNumberPrefix(context, deviceName, mSmartDeviceModel);

                // Check service data uuid is available in that packet or not
                int serviceDataUuid = smartDeviceModel.getScanRecordParsing()
                        .getServiceDataUuid();

                // get the original service data respective to populating fields below by particular service data uuid
                if (getSmartDeviceType() == SmartDeviceType.StockSensor
                        || getSmartDeviceType() == SmartDeviceType.StockSensorIR) {
                    // Stock data is parsed only when the packet's service data UUID equals this
                    // literal, the same value every default-branch parser checks.
                    if (serviceDataUuid == 40579) {
                        byte[] bytes = smartDeviceModel.getScanRecordParsing().getServiceDataUUID
                                (serviceDataUuid);

                        if (bytes != null) {
                            BinaryReader reader = new BinaryReader(bytes);

                            // First byte: bit 0 stock event, bit 4 door open, bit 5 standby. These
                            // override the advertisement-info values set above.
                            byte bitField1 = (byte) reader.read();

                            isStockEventAvailable = isBitSet(bitField1, 0);
                            door1OpenStatus = isBitSet(bitField1, 4);
                            standByControlStatus = isBitSet(bitField1, 5);

                            //Second byte
                            reader.read();
                            //Third byte
                            reader.read();
                            // The fourth byte shifted right by two, plus 18, divided by ten gives
                            // volts: 0x30 is 48, shifted it is 12, so 3.0 V.
                            int data = reader.read();
                            data = data >> 2;
                            stockSensorBatteryVoltage = (18 + data) / 10.0f;


                            //Fifth Byte
                            if(bytes.length >= 5){
                                // Slots are read in order with nothing skipped, so each length
                                // check passes only when all earlier bytes exist. A five-byte
                                // packet yields slot 1's value but not its distance.
                                stockSensorCurrentStockValue1 = reader.read();
                                isStockOneDistanceAndValueSupported = true;
                            }
                            // Sixth and seventh bytes for distance
                            if(bytes.length >= 7){
                                stockSensorDistance1 = reader.readWord();
                            }
                            //Eighth Byte
                            if(bytes.length >= 8){
                                stockSensorCurrentStockValue2 = reader.read();
                                isStockTwoDistanceAndValueSupported = true;
                            }


                            // Ninth and tenth bytes for distance
                            if(bytes.length >= 10){
                                stockSensorDistance2 = reader.readWord();
                            }


                            // Eleventh byte
                            if(bytes.length >= 11){
                                stockSensorCurrentStockValue3 = reader.read();
                                isStockThreeDistanceAndValueSupported = true;
                            }


                            // Twelfth and thirteenth bytes for distance
                            if(bytes.length >= 13){
                                stockSensorDistance3 = reader.readWord();
                            }

                            // Fourteenth byte
                            if(bytes.length >= 14){
                                stockSensorCurrentStockValue4 = reader.read();
                                isStockFourDistanceAndValueSupported = true;
                            }


                            // Fifteenth and sixteenth bytes for distance
                            if(bytes.length >= 16){
                                stockSensorDistance4 = reader.readWord();
                            }

                            // Seventeenth byte
                            if(bytes.length >= 17){
                                stockSensorCurrentStockValue5 = reader.read();
                                isStockFiveDistanceAndValueSupported = true;
                            }


                            // Eighteenth and nineteenth bytes for distance
                            if(bytes.length >= 19){
                                stockSensorDistance5 = reader.readWord();
                            }
                        }
                    }
                }

                // SmartShelf needs seven bytes of service data and the shared UUID. Byte 1 is the
                // bottle count and bytes 2 and 3 the distance.
                if (getSmartDeviceType() == SmartDeviceType.SmartShelf) {
                    if (smartDeviceModel.getScanRecordParsing()
                            .getLengthOfServiceData() >= 7) {
                        if (serviceDataUuid == 40579) {
                            byte[] bytes = smartDeviceModel.getScanRecordParsing()
                                    .getServiceDataUUID(serviceDataUuid);
                            noOfBottle = bytes[1] & 0xFF;
                            int d1 = bytes[2] & 0xFF;
                            int d2 = bytes[3] & 0xFF;
                            // Low byte first: 0xE8 then 0x03 give 232 + 768 = 1000 mm.
                            SmartShelfDistanceInMM = (d2 << 8) + d1;
                        }

                    }
                }

                // For these tag, beacon and vision types, the service data carries battery in byte
                // 1, the extra bit fields in bytes 2 and 3, firmware in byte 4, temperature in
                // byte 5 and light in byte 6. Each is read only when present.
                if (getSmartDeviceType() == SmartDeviceType.SmartTag2G
                        || getSmartDeviceType() == SmartDeviceType.SmartTag3G
                        || getSmartDeviceType() == SmartDeviceType.SmartTag4G
                        || getSmartDeviceType() == SmartDeviceType.SmartTag4GV2
                        || getSmartDeviceType() == SmartDeviceType.SmartTag5GS
                        || getSmartDeviceType() == SmartDeviceType.SmartTag5G
                        || getSmartDeviceType() == SmartDeviceType.SmartTag3G_V3
                        || getSmartDeviceType() == SmartDeviceType.SmartTag4G_V3
                        || getSmartDeviceType() == SmartDeviceType.SmartTag4GS_V3
                        || getSmartDeviceType() == SmartDeviceType.SmartTag5GS_V3
                        || getSmartDeviceType() == SmartDeviceType.SmartTag5G_V3
                        || getSmartDeviceType() == SmartDeviceType.SmartTagM4G
                        || getSmartDeviceType() == SmartDeviceType.SmartTagSwire
                        || getSmartDeviceType() == SmartDeviceType.SmartBeaconV1R1
                        || getSmartDeviceType() == SmartDeviceType.SmartVisionV6R2
                        || getSmartDeviceType() == SmartDeviceType.SmartVisionV7R1) {
                    if (serviceDataUuid == 40579) {
                        byte[] bytes = smartDeviceModel.getScanRecordParsing()
                                .getServiceDataUUID(serviceDataUuid);

                        isBatteryStatusEnable = true;
                        // Byte 1 is the battery level. Service data shorter than two bytes throws
                        // here, and the outer catch ends parsing.
                        batteryLevel = bytes[1] & 0xFF;

                        if (bytes.length >= 3) {
                            setBitField2Value(bytes[2]);
                        }
                        if (bytes.length >= 4) {
                            setBitField3Value(bytes[3]);
                        }
                        if (bytes.length >= 5) {
                            byte firmware = bytes[4];
                            firmwareVersion = Utils.getFirmwareVersion(firmware);
                            isFirmwareVersionSupported = true;


                            if (bytes.length >= 6) {
                                byte temperatureByte = bytes[5];
                                temperature = temperatureByte;
                                isTemperatureSupported = true;

                                if (bytes.length >= 7) {

                                    byte lightStatusByte = bytes[6];
                                    lightStatus = lightStatusByte & 0xFF;
                                    isLightStatusSupported = true;
                                }
                            }
                        }
                    }
                }

                // Hubs and gateways read the GPRS status from byte 1, the activity minutes from
                // bytes 2 and 3 (low byte first) and the second bit field from byte 5.
                if (getSmartDeviceType() == SmartDeviceType.SmartHub2G
                        || getSmartDeviceType() == SmartDeviceType.SmartHub3G
                        || getSmartDeviceType() == SmartDeviceType.SmartHubBAT
                        || getSmartDeviceType() == SmartDeviceType.TemperatureGateway
                        || getSmartDeviceType() == SmartDeviceType.SmartHub4G
                        || getSmartDeviceType() == SmartDeviceType.StockGateway) {
                    if (smartDeviceModel.getScanRecordParsing()
                            .getLengthOfServiceData() >= 7) {
                        if (serviceDataUuid == 40579) {
                            byte[] bytes = smartDeviceModel.getScanRecordParsing()
                                    .getServiceDataUUID(serviceDataUuid);

                            gprsStatus = bytes[1] & 0xFF;
                            int a = bytes[2] & 0xFF;
                            int b = bytes[3] & 0xFF;
                            lastGprsActivityTimeInMinute = (b << 8) + a;
                            setBitField2Value(bytes[5]);
                        }
                        // Set whenever the service data is long enough, even when the UUID did not
                        // match and the GPRS fields were not refreshed.
                        enableGprsField = true;
                    }
                    // StockGateway also carries GPRS RSSI and bit error rate in bytes 6 and 7 once
                    // eleven or more bytes are present.
                    if (getSmartDeviceType() == SmartDeviceType.StockGateway) {
                        if (smartDeviceModel.getScanRecordParsing()
                                .getLengthOfServiceData() >= 11) {
                            if (serviceDataUuid == 40579) {
                                byte[] bytes = smartDeviceModel.getScanRecordParsing()
                                        .getServiceDataUUID(serviceDataUuid);
                                gprsRssi = bytes[6] & 0xFF;
                                gprsBitError = bytes[7] & 0xFF;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure stops parsing at that point. Fields already set keep their new values,
            // and the rest keep earlier or default ones.
            MyBugfender.Log.e("SmartDevice", e);
        }
    }


    /**
     * Sets smartDeviceType from the serial number prefix in two steps. First it looks for an exact
     * match against each type's full prefix. Then it matches the first six characters against the
     * energy meter, controller, Eddystone and shelf prefixes, and a hit there overrides the first
     * result. With no match the type stays as it was, and an empty prefix changes nothing.
     */
    private void findSmartDeviceType(String serialnumberString, SmartDeviceModel smartDeviceModel) {
        try {
            if (!TextUtils.isEmpty(serialnumberString)) {
                //IMBERA DEVICES
                if (serialnumberString.equals(SmartDeviceType.ImberaCMD.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.ImberaCMD;
                }
                //SOLLATEK DEVICES
                else if (serialnumberString.equals(SmartDeviceType.SollatekGBR4.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SollatekGBR4;
                } else if (serialnumberString.equals(SmartDeviceType.SollatekFCAx3BB.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SollatekFCAx3BB;
                } else if (serialnumberString.equals(SmartDeviceType.SollatekFFMB.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SollatekFFMB;
                } else if (serialnumberString.equals(SmartDeviceType.SollatekFFM2BB.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SollatekFFM2BB;
                } else if (serialnumberString.equals(SmartDeviceType.SollatekFFX.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SollatekFFX;
                } else if (serialnumberString.equals(SmartDeviceType.SollatekFFXY.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SollatekFFXY;
                } else if (serialnumberString.equals(SmartDeviceType.SollatekFFXV2.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SollatekFFXV2;
                } else if (serialnumberString.equals(SmartDeviceType.SollatekFFXYV2.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SollatekFFXYV2;
                } else if (serialnumberString.equals(SmartDeviceType.SollatekGBR1.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SollatekGBR1;
                } else if (serialnumberString.equals(SmartDeviceType.SollatekGBR3.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SollatekGBR3;
                } else if (serialnumberString.equals(SmartDeviceType.SollatekJEA.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SollatekJEA;
                } else if (serialnumberString.equals(SmartDeviceType.SollatekFDE.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SollatekFDE;
                } else if (serialnumberString.equals(SmartDeviceType.SollatekFDEx3.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SollatekFDEx3;
                } else if (serialnumberString.equals(SmartDeviceType.SollatekGMC4.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SollatekGMC4;
                }
                //SMART BEACON DEVICES
                else if (serialnumberString.equals(SmartDeviceType.SmartBeaconV1R1.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartBeaconV1R1;
                }
                //SMART TAG DEVICES
                else if (serialnumberString.equals(SmartDeviceType.SmartTagV2R1.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTagV2R1;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTagV3R3.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTagV3R3;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTag2G.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTag2G;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTagV3R1.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTagV3R1;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTag3G.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTag3G;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTag4G.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTag4G;
                } else if (serialnumberString.equals(SmartDeviceType.DoitBeacon.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.DoitBeacon;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTag4GV2.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTag4GV2;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTag5GS.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTag5GS;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTag5G.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTag5G;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTag3G_V3.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTag3G_V3;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTag4G_V3.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTag4G_V3;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTag4GS_V3.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTag4GS_V3;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTag5GS_V3.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTag5GS_V3;
                } else if (serialnumberString.equals(SmartDeviceType.TemperatureTracker.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.TemperatureTracker;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTag5G_V3.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTag5G_V3;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTagM4G.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTagM4G;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTagSwire.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTagSwire;
                } else if (serialnumberString.equals(SmartDeviceType.SmartVisionV2R1.getSerialNumberPrefix())) {
                    //SMART VISION DEVICES
                    smartDeviceType = SmartDeviceType.SmartVisionV2R1;
                } else if (serialnumberString.equals(SmartDeviceType.SmartVisionV5R1.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartVisionV5R1;
                } else if (serialnumberString.equals(SmartDeviceType.SmartVisionV6R2.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartVisionV6R2;
                } else if (serialnumberString.equals(SmartDeviceType.SmartVisionV7R1.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartVisionV7R1;
                }
                //SMART HUB DEVICES
                else if (serialnumberString.equals(SmartDeviceType.SmartHub.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartHub;
                } else if (serialnumberString.equals(SmartDeviceType.SmartHub2G.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartHub2G;
                } else if (serialnumberString.equals(SmartDeviceType.SmartHub3G.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartHub3G;
                } else if (serialnumberString.equals(SmartDeviceType.TemperatureGateway.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.TemperatureGateway;
                } else if (serialnumberString.equals(SmartDeviceType.SmartHub4G.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartHub4G;
                } else if (serialnumberString.equals(SmartDeviceType.SmartHubBAT.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartHubBAT;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTrackAON.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTrackAON;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTagLoRa.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTagLoRa;
                } else if (serialnumberString.equals(SmartDeviceType.SmartBeaconMINEW.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartBeaconMINEW;
                } else if (serialnumberString.equals(SmartDeviceType.StockSensor.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.StockSensor;
                } else if (serialnumberString.equals(SmartDeviceType.StockSensorIR.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.StockSensorIR;
                } else if (serialnumberString.equals(SmartDeviceType.StockGateway.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.StockGateway;
                } else if (serialnumberString.equals(SmartDeviceType.CoolerVending.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.CoolerVending;
                } else if (serialnumberString.equals(SmartDeviceType.SmartHubWifi.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartHubWifi;
                } else if (serialnumberString.equals(SmartDeviceType.PencilSmartVision.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.PencilSmartVision;
                } else if (serialnumberString.equals(SmartDeviceType.SmartVisionV7R2.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartVisionV7R2;
                } else if (serialnumberString.equals(SmartDeviceType.IceCamVision.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.IceCamVision;
                } else if (serialnumberString.equals(SmartDeviceType.PencilSmartVisionAonM95.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.PencilSmartVisionAonM95;
                } else if (serialnumberString.equals(SmartDeviceType.SmartTagAON.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartTagAON;
                }
                //SMART ENERGY METER
                //SMART SHELF
                //SMART CONTROLLER
                //EDDYSTONE
                String s = serialnumberString.substring(0, 6);
                if (s.equals(SmartDeviceType.SmartEnergyMeter.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartEnergyMeter;
                } else if (s.equals(SmartDeviceType.SmartController.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartController;
                } else if (s.equals(SmartDeviceType.Eddystone.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.Eddystone;
                } else if (s.equals(SmartDeviceType.SmartShelf.getSerialNumberPrefix())) {
                    smartDeviceType = SmartDeviceType.SmartShelf;
                }
            }
        } catch (Exception e) {
            // Only logged; smartDeviceType keeps whatever was set before the failure.
            MyBugfender.Log.e("SmartDevice", e);
        }
    }


    public boolean isHealthEventAvailable() {
        return healthEventAvailable;
    }


    /**
     * Reports pictureAvailable, which only types 68, 84, 85, 79, 81, 72 and the default branch can
     * set to true.
     */
    public boolean isImageDataAvailable() {
        return pictureAvailable;
    }


    public boolean isMotionEventAvailable() {
        return motionEventAvailable;
    }


    /**
     * Boxed value of the picture trigger bit; as set by this class it is never null.
     */
    public Boolean isTakePictureEnable() {
        return takePictureEnable;
    }


    /**
     * Door 1 only. Each branch takes it from a different bit, and StockSensor packets override it.
     */
    public boolean isDoorOpen() {
        return door1OpenStatus;
    }


    public Boolean isStandByControlStatus() {
        return standByControlStatus;
    }


    /**
     * The primitive flag is boxed on return.
     */
    public Boolean isPowerStatus() {
        return powerStatus;
    }


    /**
     * True when the communication-fault bit is clear, in branches that decode it; false by default
     * otherwise.
     */
    public boolean isCommunicationOkay() {
        return isComOkay;
    }


    public boolean isDoorTimeout() {
        return doorTimeout;
    }


    public boolean isDeviceMoving() {
        return deviceMoving;
    }


    /**
     * Unless both association bits were set, exactly one of fresh, associated and dissociated is
     * true. All three stay false for types that never decode them.
     */
    public boolean isFreshDevice() {
        return isFreshDevice;
    }


    public boolean isAssociated() {
        return isAssociated;
    }


    public boolean isDissociated() {
        return isDissociated;
    }


    public boolean isMultiPasswordEnable() {
        return isMultiPasswordEnable;
    }


    /**
     * Doors 2 and 3 come from bits 3 to 6 of the second bit field in setBitField2Value, or from
     * bits 4 to 7 in the type 45, 59 and 60 branches.
     */
    public boolean isDoor2Open() {
        return door2OpenStatus;
    }


    public boolean isDoor2Timeout() {
        return door2Timeout;
    }


    public boolean isDoor3Open() {
        return door3OpenStatus;
    }


    public boolean isDoor3Timeout() {
        return door3Timeout;
    }


    /**
     * Bit 7 of the second bit field, decoded only through setBitField2Value.
     */
    public boolean isMultiDoorEnable() {
        return isMultiDoorEnable;
    }


    /**
     * Lets callers tell a decoded, clear deep-sleep or sensor bit apart from a field that never
     * arrived.
     */
    public boolean isBitField3Supported() {
        return isBitField3Supported;
    }


    public boolean isInDeepSleep() {
        return isInDeepSleep;
    }


    public boolean isTemperatureSensorFaulty() {
        return isTemperatureSensorFaulty;
    }


    // Falls back to the default password when none has been set
    public String getPassword() {
        return !TextUtils.isEmpty(password) ? password : DefaultPassword.PD_DEFAULT.getPassword();
    }


    public void setPassword(String password) {
        this.password = password;
    }


    /**
     * The raw battery byte, 0 to 255 when parsed; meaningful only when isBatteryStatusEnable is
     * true.
     */
    public int getBatteryLevel() {
        return batteryLevel;
    }


    /**
     * Buckets the battery byte: above 75 is excellent, 51 to 75 good, 26 to 50 fair, and 0 to 25
     * poor. A negative value, possible only through the parcel, gives an empty string. Parsed
     * values from 76 to 255 all land in the excellent bucket.
     */
    public String getBatteryInformation() {
        int batPercent = batteryLevel;
        if (batPercent > 75)
            return "ExcellentHealth";
        else if (batPercent <= 75 && batPercent > 50)
            return "GoodHealth";
        else if (batPercent <= 50 && batPercent > 25)
            return "FairHealth";
        else if (batPercent <= 25 && batPercent >= 0)
            return "PoorHealth";
        else return "";
    }


    /**
     * Plain accessors for values the app supplies; parsing never sets them.
     */
    public double getLatitude() {
        return Latitude;
    }


	public void setLatitude(double latitude) {
		this.Latitude = latitude;
	}


	public double getLongitude() {
		return Longitude;
	}


	public void setLongitude(double longitude) {
		this.Longitude = longitude;
	}


	public double getLocationAccuracy() {
		return LocationAccuracy;
	}


	public void setLocationAccuracy(double locationAccuracy) {
		this.LocationAccuracy = locationAccuracy;
	}


	public String getCoolerId() {
		return CoolerId;
	}


	public void setCoolerId(String coolerId) {
		CoolerId = coolerId;
	}


	public int getBatteryCount(){
		return batteryCount;
	}


	/**
	 * Volts decoded by setBitField3Value, or 0 when no third bit field was read.
	 */
	public float getBatteryVoltage(){
		return batteryVoltage;
	}

	/**
	 * Value from Utils.getFirmwareVersion; valid only when isFirmwareVersionSupported is true.
	 */
	public float getFirmwareVersion(){
		return firmwareVersion;
	}


	/** Temperature is stored in tenths of a degree. */
	public float getTemperatureFloat(){
		// Zero returns early with the same 0.0 the division would give; 215 gives 21.5.
		if (temperature == 0){
			return 0.0f;
		}
		return temperature / 10.0f;
	}

	public int getTemperature(){
		return temperature;
	}

	public int getLightStatus(){
		return lightStatus;
	}

	public boolean isFirmwareVersionSupported(){
		return isFirmwareVersionSupported;
	}

	public boolean isTemperatureSupported(){
		return isTemperatureSupported;
	}

	public boolean isLightStatusSupported(){
		return isLightStatusSupported;
	}


	public int getGprsStatus() {
		return gprsStatus;
	}


	/**
	 * These setters let callers overwrite the parsed GPRS values.
	 */
	public void setGprsStatus(int gprsStatus) {
		this.gprsStatus = gprsStatus;
	}


	public boolean getEnableGprsField() {
		return enableGprsField;
	}


	public void setEnableGprsField(boolean enableGprsField) {
		this.enableGprsField = enableGprsField;
	}


	/**
	 * Minutes from two bytes, low byte first, as decoded by the branch that found them.
	 */
	public int getLastGprsActivityTimeInMinute() {
		return lastGprsActivityTimeInMinute;
	}


	public void setLastGprsActivityTimeInMinute(int lastGprsActivityTimeInMinute) {
		this.lastGprsActivityTimeInMinute = lastGprsActivityTimeInMinute;
	}


	/**
	 * The raw advertisement info byte, or 0 when no model is attached.
	 */
	public byte getAdvertisementInfo(){
		return (mSmartDeviceModel == null)? 0 : mSmartDeviceModel.getAdvertisementInfo();
	}


	/**
	 * The numeric type from the model, as distinct from the SmartDeviceType enum returned below.
	 */
	public int getDeviceTypeId() {
		return deviceTypeId;
	}


	public SmartDeviceType getSmartDeviceType() {
		return smartDeviceType;
	}


	/**
	 * Overwrites the parsed type with any type passed in; nothing checks that it belongs to the
	 * Brivotec family.
	 */
	public void setBrivotecSmartDeviceType(SmartDeviceType type) {
		smartDeviceType = type;
	}


	/**
	 * Returns 0 when no type was decoded.
	 */
	public int getSmartDeviceTypeId() {
		SmartDeviceType tag = getSmartDeviceType();
		if( tag != null )
			return tag.getSmartDeviceTypeId();
		return 0;
	}


	/**
	 * Scans every SmartDeviceType for one whose prefix equals this device's prefix, ignoring case,
	 * and returns its type name, or null when none matches.
	 */
	public String getDeviceTypeName() {
		for( int n = 0, sz = SmartDeviceType.values().length; n < sz; ++n ) {
			SmartDeviceType type = SmartDeviceType.values()[n];
			if( getSerialNumberPrefix().equalsIgnoreCase(type.getSerialNumberPrefix()))
				return type.getDeviceType();
		}
		return null;
	}


	/**
	 * Distance band text from the iBeacon library for the given RSSI.
	 */
	public String getRSSIRange(double rssi) {
		return IBeaconUtils.getDistanceDescriptor(rssi).toString();
	}


	/**
	 * Uses the calibrated transmit power stored in preferences and the base class's running
	 * average RSSI.
	 */
	public double getDistanceInMeter(Context context) {
		return getDistanceInMeter(SPreferences.getCalibratedTXPower(context));
	}


	private double getDistanceInMeter(int tx) {
		return IBeaconUtils.calculateAccuracy(tx, getRunningAverageRssiAccurate());
	}


	/**
	 * Ten-character name prefix or seven-zero placeholder, as set by generateSerialNumberPrefix.
	 */
	public String getSerialNumberPrefix() {
		return SerialNumberPrefix;
	}


	public Integer getHardwareMajor() {
		return hwMajor;
	}


	public Integer getHardwareMinor() {
		return hwMinor;
	}


	/**
	 * Major plus minor divided by ten, so 2 and 1 give 2.1. A minor of 10 or more carries into the
	 * whole part, so 2 and 12 give 3.2.
	 */
	public float getHardwareVersion() {
		return (float) (hwMajor + (hwMinor / 10.0));
	}


	/**
	 * Derived from the MAC on the main path; for the nearby-scan types it is the whitelist serial,
	 * the name or the MAC.
	 */
	public String getSerialNumber() {
		return serialNumber;
	}


	public boolean isBatteryStatusEnable() {
		return isBatteryStatusEnable;
	}


	public boolean isDoitBeacon() {
		return isDoitBeacon;
	}


	public boolean isTemperatureTracker() {return isTemperatureTracker;}


	public boolean isSmartTAG(){
		return isSmartTAG;
	}


	public boolean isSmartVISION(){
		return  isSmartVISION;
	}


	public boolean isSmartBEACON(){
		return  isSmartBEACON;
	}


	public boolean isSmartHUB() {
		return isSmartHUB;
	}


	public boolean isTempFieldsShow() {
		return isTempFieldsShow;
	}


	/**
	 * Boxed on return; zero unless a SmartShelf packet was decoded.
	 */
	public Integer getNoOfBottle() {
		return noOfBottle;
	}


	public Integer getSmartShelfDistanceInMM() {
		return SmartShelfDistanceInMM;
	}


	/**
	 * setSmartDeviceModel replaces only the model; flags already decoded from the old model are
	 * not recomputed.
	 */
	public SmartDeviceModel getSmartDeviceModel() {
		return mSmartDeviceModel;
	}


	public void setSmartDeviceModel(SmartDeviceModel smartDeviceModel) {
		mSmartDeviceModel = smartDeviceModel;
	}


	/**
	 * True when health events or motion events are pending.
	 */
	public boolean isEventDataAvailable() {
		return isHealthEventAvailable() || isMotionEventAvailable();
	}


	/**
	 * Set only by type 59.
	 */
	public boolean isCloudActivityOnGoing() {
		return isCloudActivityOnGoing;
	}


	public boolean isCoolerUnderMaintenance() {
		return isCoolerUnderMaintenance;
	}


	public boolean isNoTransaction() {
		return noTransaction;
	}


	public boolean isTransactionByValina(){return transactionByValina;}


	/**
	 * Null when the type-table lookup found no name.
	 */
	public String getSmartDeviceServerName() {
		return SmartDeviceServerName;
	}


	/**
	 * Resolves a type name for a serial number or MAC. The whitelist row matching either column
	 * wins, and the unassigned table is consulted only when that gives type id 0. The type-table
	 * row for the id then supplies the name. When neither table knows the device, the id stays 0
	 * and the type table is queried for id 0. Returns null when no row is found or anything
	 * throws.
	 */
	private synchronized String getSmartDeviceServerName(Context context, String mac) {
		try {
			int smartDeviceTypeId = 0;
			// The same value binds to both placeholders, so the caller may pass either a serial
			// number or a MAC.
			List<SqLiteWhiteListDeviceModel> list = new SqLiteWhiteListDeviceModel().load(context.getApplicationContext(), "SerialNumber = ? OR MacAddress = ?", new String[] { mac, mac });
			if( list != null && list.size() > 0 ) {
				// Only the first row is used, so any further matching rows are ignored.
				SqLiteWhiteListDeviceModel model = list.get(0);
				if( model != null )
					smartDeviceTypeId = model.getSmartDeviceTypeId();
			}
			if( smartDeviceTypeId == 0 ) {
				List<SqLiteUnassignedDeviceModel> unAssignList = new SqLiteUnassignedDeviceModel().load(context.getApplicationContext(), "SerialNumber = ? OR MacAddress = ?", new String[] { mac, mac });
				if( unAssignList != null && unAssignList.size() > 0 ) {
					SqLiteUnassignedDeviceModel unAssigned = unAssignList.get(0);
					if( unAssigned != null )
						smartDeviceTypeId = unAssigned.getSmartDeviceTypeId();
				}
			}
			List<SqLiteSmartDeviceTypeModel> typeList = new SqLiteSmartDeviceTypeModel().load(context.getApplicationContext(), String.format("SmartDeviceTypeId = %s", smartDeviceTypeId));
			if( typeList != null && typeList.size() > 0 ) {
				SqLiteSmartDeviceTypeModel deviceTypeModel = typeList.get(0);
				if( deviceTypeModel != null )
					return deviceTypeModel.getName();
			}
		}catch(Exception e) {
			MyBugfender.Log.e("SmartDevice", e);
		}
		return null;
	}


	/**
	 * True when at least one command row for this MAC, written without colons, has ExecutedAt 0.
	 * False for a null context or a failed query.
	 */
	public synchronized boolean isRemoteCommandsAvailable(Context context) {
		if(context == null )
			return false;
		try {
			// Return true when pending command count is > 0
			return new SqLiteDeviceCommand().count(context, "ExecutedAt = 0 and MacAddress = ?",
												   new String[] { Utils.getRemoveColonMacFormat(getAddress()) }) > 0;
		}catch(Exception e) {
			MyBugfender.Log.e("SmartDevice", e);
		}
		return false;
	}


	public synchronized boolean isDeviceInWhiteList(Context context) {
		if(context == null )
			return false;
		try {
			// Matches the whitelist by the MAC as the base class reports it, with colons, or by
			// the name; string concatenation turns a null name into the text null.
			List<SqLiteWhiteListDeviceModel> list = new SqLiteWhiteListDeviceModel().load(context, " MacAddress = ? OR SerialNumber = ?", new String[] { getAddress(),""+getName() });
			return list != null && list.size() > 0;
		}catch(Exception e) {
			MyBugfender.Log.e("SmartDevice", e);
		}
		return false;
	}


	/**
	 * Serial number for a MAC from the whitelist, falling back to the unassigned table when that
	 * gives null or empty. Null when neither table has one or a query throws.
	 */
	private synchronized String getSmartDeviceSerialNumber(Context context, String mac) {
		String serialNumber = null;
		try {
			List<SqLiteWhiteListDeviceModel> list = new SqLiteWhiteListDeviceModel().load(context.getApplicationContext(), "MacAddress = ?", new String[] { mac });
			if( list != null && list.size() > 0 ) {
				SqLiteWhiteListDeviceModel model = list.get(0);
				if( model != null )
					serialNumber = model.getSerialNumber();
			}
			if( TextUtils.isEmpty(serialNumber)) {
				List<SqLiteUnassignedDeviceModel> unAssignList = new SqLiteUnassignedDeviceModel().load(context.getApplicationContext(), "MacAddress = ?", new String[] { mac });
				if( unAssignList != null && unAssignList.size() > 0 ) {
					SqLiteUnassignedDeviceModel unAssigned = unAssignList.get(0);
					if( unAssigned != null )
						serialNumber = unAssigned.getSerialNumber();
				}
			}
		}catch(Exception e) {
			MyBugfender.Log.e("SmartDevice", e);
		}
		return serialNumber;
	}


    /**
     * Decodes the controller payload in the manufacturer data into a SollatekDeviceModel and
     * stores it on the given model. After eight skipped header bytes, the type number picks one of
     * fourteen layouts; an unlisted type attaches an empty SollatekDeviceModel. Operation-status
     * text is looked up with this object's smartDeviceType. A short or missing payload throws, the
     * exception is logged, and no model is attached.
     */
    private void parseAdvertisement(SmartDeviceModel deviceModel) {
        if (deviceModel != null) {
            try {
                int manufactId = deviceModel.getScanRecordParsing().getManufacturerId();
                // Uses the manufacturer id the scan record reports.
                byte[] manufactSpecData = deviceModel.getScanRecordParsing().getManufacturerSpecificData(manufactId);
                BinaryReader dataReader = new BinaryReader(manufactSpecData);
                // Skip the leading header bytes
                dataReader.readByteArray(6);
                dataReader.read();
                dataReader.read();

                // Created before branching, so every path that finishes, including an unmatched
                // type, attaches a model.
                SollatekDeviceModel sollatekDeviceModel = new SollatekDeviceModel();

                //GBR1
                if (deviceModel.getDeviceType() == 7) {
                    // Type 7: two probe temperatures, two alarm bytes, then a status word carrying
                    // the output flags and a mode nibble.
                    SollatekGBR1 sollatekGBR1 = new SollatekGBR1();
                    sollatekGBR1.setProbOneTemp(dataReader.readTwoByteShort());
                    sollatekGBR1.setProbTwoTemp(dataReader.readTwoByteShort());

                    byte alarmStatus = (byte) dataReader.read();
                    byte alarmStatus1 = (byte) dataReader.read();
                    Utils.combineToBytes(alarmStatus, alarmStatus1);

                    // The alarm count adds Utils.countBits of both alarm bytes; only bits 0 to 2
                    // of the first byte become flags.
                    sollatekGBR1.setAlarmCount(Utils.countBits(alarmStatus) + Utils.countBits(alarmStatus1));

                    boolean isProbOneFaulty = BinaryReader.isBitSet(alarmStatus, 0);
                    boolean isProb2Faulty = BinaryReader.isBitSet(alarmStatus, 1);
                    boolean isDoorOpen = BinaryReader.isBitSet(alarmStatus, 2);

                    sollatekGBR1.setProbOneFaulty(isProbOneFaulty);
                    sollatekGBR1.setProbTwoFaulty(isProb2Faulty);
                    sollatekGBR1.setDoorOpen(isDoorOpen);

                    // Only the low eight bits of the word are kept. Bits 0 to 2 are compressor,
                    // fan and heater, and the high nibble is the mode.
                    byte operationStatus = (byte) dataReader.readWord();

                    boolean isCompressorRunning = BinaryReader.isBitSet(operationStatus, 0);
                    boolean isFanRunning = BinaryReader.isBitSet(operationStatus, 1);
                    boolean isHeaterRunning = BinaryReader.isBitSet(operationStatus, 2);

                    sollatekGBR1.setCompressorStatus(isCompressorRunning);
                    sollatekGBR1.setHeaterStatus(isHeaterRunning);
                    sollatekGBR1.setFanStatus(isFanRunning);

                    // For example, 0x31 gives compressor running and mode 3; the mask also strips
                    // sign extension from negative bytes.
                    int mode = (operationStatus & 0xF0) >> 4;
                    sollatekGBR1.setOperationStatus(Utils.getOperationStatusValue(this.smartDeviceType, mode));

                    sollatekDeviceModel.setSollatekGBR1(sollatekGBR1);
                }
                //GBR3
                else if (deviceModel.getDeviceType() == 6) {
                    // Type 6 reads, in order: regulation and defrost temperatures, condenser and
                    // ambient readings, input voltage, two alarm bytes, an operation-status byte
                    // and an output byte.
                    SollatekGBR3 sollatekGBR3 = new SollatekGBR3();
                    short regulationTemp = (short) dataReader.readShort();
                    short defrostTemp = (short) dataReader.readShort();
                    // Narrowing to byte keeps only the low eight bits of what readShort returns,
                    // so only a reading from -128 to 127 survives unchanged.
                    byte condenserTemp = (byte) dataReader.readShort();
                    byte ambientTemp = (byte) dataReader.readShort();
                    int inputVoltage = dataReader.read();

                    sollatekGBR3.setRegulationTemp(regulationTemp);
                    sollatekGBR3.setDefrostTemp(defrostTemp);
                    sollatekGBR3.setCondenserProbTemp(condenserTemp);
                    sollatekGBR3.setAmbientProbTemp(ambientTemp);
                    sollatekGBR3.setInputVoltage(inputVoltage);

                    // First alarm byte, bits 0 to 6: four probe faults, then door open, door alarm
                    // and door malfunction.
                    byte alarm1 = (byte) dataReader.read();

                    //1 alarm
                    boolean isRegulationFaulty = BinaryReader.isBitSet(alarm1, 0);
                    boolean isDefrostFaulty = BinaryReader.isBitSet(alarm1, 1);
                    boolean isCondenserFaulty = BinaryReader.isBitSet(alarm1, 2);
                    boolean isAmbientFaulty = BinaryReader.isBitSet(alarm1, 3);
                    boolean isDoorOpen = BinaryReader.isBitSet(alarm1, 4);
                    boolean isDoorAlarm = BinaryReader.isBitSet(alarm1, 5);
                    boolean isDoorMalfunction = BinaryReader.isBitSet(alarm1, 6);

                    sollatekGBR3.setRegulationFaulty(isRegulationFaulty);
                    sollatekGBR3.setDefrostFaulty(isDefrostFaulty);
                    sollatekGBR3.setCondenserFaulty(isCondenserFaulty);
                    sollatekGBR3.setAmbientFaulty(isAmbientFaulty);
                    sollatekGBR3.setDoorOpen(isDoorOpen);
                    sollatekGBR3.setDoorAlarm(isDoorAlarm);
                    sollatekGBR3.setDoorMalfunction(isDoorMalfunction);

                    // Second alarm byte: bits 0 and 1 are input voltage high and low, and bits 3
                    // and 4 condenser high and low.
                    byte alarm2 = (byte) dataReader.read();

                    //2 alarm
                    boolean isInputVoltageHigh = BinaryReader.isBitSet(alarm2, 0);
                    boolean isInputVoltageLow = BinaryReader.isBitSet(alarm2, 1);
                    boolean isCondenserHigh = BinaryReader.isBitSet(alarm2, 3);
                    boolean isCondenserLow = BinaryReader.isBitSet(alarm2, 4);

                    sollatekGBR3.setInputVoltageHigh(isInputVoltageHigh);
                    sollatekGBR3.setInputVoltageLow(isInputVoltageLow);
                    sollatekGBR3.setCondenserTempHigh(isCondenserHigh);
                    sollatekGBR3.setCondenserTempLow(isCondenserLow);

                    sollatekGBR3.setAlarmCount(Utils.countBits(alarm1) + Utils.countBits(alarm2));

                    // Bits 0 and 1 give the mode, bit 2 night mode, and bits 3 to 7 a status code.
                    // 0x0D gives mode 1, night and code 1, so the text starts "- ECO- Night Mode-
                    // ".
                    byte operationStatus = (byte) dataReader.read();
                    StringBuilder operationStatusBuilder = new StringBuilder();

                    // Mode 3 matches no case and adds no text, so the string then starts with the
                    // day or night part.
                    int mode = (operationStatus & 0x03);  // Mask first two bits for mode

                    if (mode == 0b00) {
                        operationStatusBuilder.append("- Normal");
                    } else if (mode == 0b01) {
                        operationStatusBuilder.append("- ECO");
                    } else if (mode == 0b10) {
                        operationStatusBuilder.append("- Superfrost");
                    }

                    // Night mode flag (bit 2)
                    boolean isNightMode = BinaryReader.isBitSet(operationStatus, 2);
                    operationStatusBuilder.append(isNightMode ? "- Night Mode" : "- Day Mode");

                    // Masking after the shift strips the sign extension of a negative byte and
                    // keeps a code from 0 to 31.
                    int sobit = (operationStatus >> 3) & 0x1F;  // Mask next 5 bits for sobit
                    operationStatusBuilder.append("- ").append(Utils.getOperationStatusValue(this.smartDeviceType, sobit));
                    sollatekGBR3.setOperationStatus(String.valueOf(operationStatusBuilder));

                    // Output byte bits 0 to 4: compressor, evaporator, condenser, lights and
                    // heater.
                    byte outputStatus = (byte) dataReader.read();
                    boolean isCompressorOn = BinaryReader.isBitSet(outputStatus, 0);
                    boolean isEvaporator = BinaryReader.isBitSet(outputStatus, 1);
                    boolean isCondenser = BinaryReader.isBitSet(outputStatus, 2);
                    boolean isLightOn = BinaryReader.isBitSet(outputStatus, 3);
                    boolean isHeaterOn = BinaryReader.isBitSet(outputStatus, 4);

                    sollatekGBR3.setCompressorIsOn(isCompressorOn);
                    sollatekGBR3.setEvaporatorIsOn(isEvaporator);
                    sollatekGBR3.setCondenserIsOn(isCondenser);
                    sollatekGBR3.setLightsIsOn(isLightOn);
                    sollatekGBR3.setHeaterIsOn(isHeaterOn);

                    sollatekDeviceModel.setSollatekGBR3(sollatekGBR3);

                }
                //GBR4
                else if (deviceModel.getDeviceType() == 2) {

                    // Type 2 reads like type 7, but the two alarm bytes and the two status bytes
                    // are each combined through Utils.combineToBytes. Narrowing to byte keeps only
                    // the low eight bits of each combined value.
                    SollatekGBR4 sollatekGBR4 = new SollatekGBR4();

                    sollatekGBR4.setProbOneTemp(dataReader.readTwoByteShort());
                    sollatekGBR4.setProbTwoTemp(dataReader.readTwoByteShort());

                    byte alarmByte1 = (byte) dataReader.read();
                    byte alarmByte2 = (byte) dataReader.read();
                    byte TwoByteAlarmByte = (byte) Utils.combineToBytes(alarmByte2, alarmByte1);

                    sollatekGBR4.setAlarmCount(Utils.countBits(TwoByteAlarmByte));

                    boolean isProb1Faulty = BinaryReader.isBitSet(TwoByteAlarmByte, 0);
                    boolean isProb2Faulty = BinaryReader.isBitSet(TwoByteAlarmByte, 1);
                    boolean isDoorOpen = BinaryReader.isBitSet(TwoByteAlarmByte, 2);

                    sollatekGBR4.setProb1Faulty(isProb1Faulty);
                    sollatekGBR4.setProb2Faulty(isProb2Faulty);
                    sollatekGBR4.setDoorOpen(isDoorOpen);

                    byte statusByte1 = (byte) dataReader.read();
                    byte statusByte2 = (byte) dataReader.read();
                    byte TwoByteStatusByte = (byte) Utils.combineToBytes(statusByte2, statusByte1);

                    boolean isCompResOn = BinaryReader.isBitSet(TwoByteStatusByte, 0);
                    boolean isHeaterOn = BinaryReader.isBitSet(TwoByteStatusByte, 1);
                    boolean isFanOn = BinaryReader.isBitSet(TwoByteStatusByte, 2);
                    boolean isLightsOn = BinaryReader.isBitSet(TwoByteStatusByte, 3);

                    sollatekGBR4.setCompressorStatus(isCompResOn);
                    sollatekGBR4.setHeaterStatus(isHeaterOn);
                    sollatekGBR4.setFanStatus(isFanOn);
                    sollatekGBR4.setLightStatus(isLightsOn);

                    // The high nibble of the narrowed status is the mode, turned into text for
                    // this device's type.
                    int mode = (TwoByteStatusByte & 0xF0) >> 4;
                    sollatekGBR4.setOperationStatus(Utils.getOperationStatusValue(this.smartDeviceType, mode));

                    sollatekDeviceModel.setSollatekGBR4(sollatekGBR4);

                }
                //FFMB
                else if (deviceModel.getDeviceType() == 5) {
                    // Type 5 uses exactly the type 6 layout and operation-status decoding.
                    SollatekFFMB sollatekFFMB = new SollatekFFMB();
                    short regulationTemp = (short) dataReader.readShort();
                    short defrostTemp = (short) dataReader.readShort();
                    byte condenserTemp = (byte) dataReader.readShort();
                    byte ambientTemp = (byte) dataReader.readShort();
                    int inputVoltage = dataReader.read();

                    sollatekFFMB.setRegulationTemp(regulationTemp);
                    sollatekFFMB.setDefrostTemp(defrostTemp);
                    sollatekFFMB.setCondenserProbTemp(condenserTemp);
                    sollatekFFMB.setAmbientProbTemp(ambientTemp);
                    sollatekFFMB.setInputVoltage(inputVoltage);

                    byte alarm1 = (byte) dataReader.read();

                    //1 alarm
                    boolean isRegulationFaulty = BinaryReader.isBitSet(alarm1, 0);
                    boolean isDefrostFaulty = BinaryReader.isBitSet(alarm1, 1);
                    boolean isCondenserFaulty = BinaryReader.isBitSet(alarm1, 2);
                    boolean isAmbientFaulty = BinaryReader.isBitSet(alarm1, 3);
                    boolean isDoorOpen = BinaryReader.isBitSet(alarm1, 4);
                    boolean isDoorAlarm = BinaryReader.isBitSet(alarm1, 5);
                    boolean isDoorMalfunction = BinaryReader.isBitSet(alarm1, 6);

                    sollatekFFMB.setRegulationFaulty(isRegulationFaulty);
                    sollatekFFMB.setDefrostFaulty(isDefrostFaulty);
                    sollatekFFMB.setCondenserFaulty(isCondenserFaulty);
                    sollatekFFMB.setAmbientFaulty(isAmbientFaulty);
                    sollatekFFMB.setDoorOpen(isDoorOpen);
                    sollatekFFMB.setDoorAlarm(isDoorAlarm);
                    sollatekFFMB.setDoorMalfunction(isDoorMalfunction);

                    byte alarm2 = (byte) dataReader.read();
                    //2 alarm
                    boolean isInputVoltageHigh = BinaryReader.isBitSet(alarm2, 0);
                    boolean isInputVoltageLow = BinaryReader.isBitSet(alarm2, 1);
                    boolean isCondenserHigh = BinaryReader.isBitSet(alarm2, 3);
                    boolean isCondenserLow = BinaryReader.isBitSet(alarm2, 4);

                    sollatekFFMB.setInputVoltageHigh(isInputVoltageHigh);
                    sollatekFFMB.setInputVoltageLow(isInputVoltageLow);
                    sollatekFFMB.setCondenserTempHigh(isCondenserHigh);
                    sollatekFFMB.setCondenserTempLow(isCondenserLow);

                    sollatekFFMB.setAlarmCount(Utils.countBits(alarm1) + Utils.countBits(alarm2));

                    byte operationStatus = (byte)dataReader.read();

                    // Extract mode (first two bits)
                    int mode = (operationStatus & 0x03);  // Mask first two bits for mode;
                    StringBuilder operationStatusBuilder = new StringBuilder();
                    if (mode == 0b00) {
                        operationStatusBuilder.append("- Normal");
                    } else if (mode == 0b01) {
                        operationStatusBuilder.append("- ECO");
                    } else if (mode == 0b10) {
                        operationStatusBuilder.append("- Superfrost");
                    }

                    // Night mode flag (bit 2)
                    boolean isNightMode = BinaryReader.isBitSet(operationStatus, 2);
                    operationStatusBuilder.append(isNightMode ? "- Night Mode" : "- Day Mode");

                    int sobit = (operationStatus >> 3) & 0x1F;  // Mask next 5 bits for sobit
                    operationStatusBuilder.append("- ").append(Utils.getOperationStatusValue(this.smartDeviceType, sobit));

                    sollatekFFMB.setOperationStatus(String.valueOf(operationStatusBuilder));

                    byte outputStatus = (byte) dataReader.read();
                    boolean isCompressorOn = BinaryReader.isBitSet(outputStatus, 0);
                    boolean isEvaporator = BinaryReader.isBitSet(outputStatus, 1);
                    boolean isCondenser = BinaryReader.isBitSet(outputStatus, 2);
                    boolean isLightOn = BinaryReader.isBitSet(outputStatus, 3);
                    boolean isHeaterOn = BinaryReader.isBitSet(outputStatus, 4);

                    sollatekFFMB.setCompressorIsOn(isCompressorOn);
                    sollatekFFMB.setEvaporatorIsOn(isEvaporator);
                    sollatekFFMB.setCondenserIsOn(isCondenser);
                    sollatekFFMB.setLightsIsOn(isLightOn);
                    sollatekFFMB.setHeaterIsOn(isHeaterOn);

                    sollatekDeviceModel.setSollatekFFMB(sollatekFFMB);

                }
                else if (deviceModel.getDeviceType() == 8) {
                    // Type 8 uses the type 6 layout, plus accelerometer readings taken from
                    // separate service data before the payload.
                    SollatekFFM2BB sollatekFFM2BB = new SollatekFFM2BB();
                    byte[] accelerometer = deviceModel.getScanRecordParsing().getServiceDataUUID(SmartDeviceConfig.SERVICE_UUID_9E83);
                    // Without accelerometer service data, the flag is set to false and the payload
                    // is still decoded.
                    if (accelerometer != null) {
                        BinaryReader gsensor = new BinaryReader(accelerometer);
                        short accelerometerX = (short) gsensor.readShort();
                        short accelerometerY = (short) gsensor.readShort();
                        short accelerometerZ = (short) gsensor.readShort();

                        sollatekFFM2BB.setAccelerometerX(accelerometerX);
                        sollatekFFM2BB.setAccelerometerY(accelerometerY);
                        sollatekFFM2BB.setAccelerometerZ(accelerometerZ);
                        sollatekFFM2BB.setAccelerometerDataAvailable(true);
                    }else{
                        sollatekFFM2BB.setAccelerometerDataAvailable(false);
                    }

                    short regulationTemp = (short) dataReader.readShort();
                    short defrostTemp = (short) dataReader.readShort();
                    byte condenserTemp = (byte) dataReader.readShort();
                    byte ambientTemp = (byte) dataReader.readShort();
                    int inputVoltage = dataReader.read();

                    sollatekFFM2BB.setRegulationTemp(regulationTemp);
                    sollatekFFM2BB.setDefrostTemp(defrostTemp);
                    sollatekFFM2BB.setCondenserProbTemp(condenserTemp);
                    sollatekFFM2BB.setAmbientProbTemp(ambientTemp);
                    sollatekFFM2BB.setInputVoltage(inputVoltage);

                    byte alarm1 = (byte) dataReader.read();

                    //1 alarm
                    boolean isRegulationFaulty = BinaryReader.isBitSet(alarm1, 0);
                    boolean isDefrostFaulty = BinaryReader.isBitSet(alarm1, 1);
                    boolean isCondenserFaulty = BinaryReader.isBitSet(alarm1, 2);
                    boolean isAmbientFaulty = BinaryReader.isBitSet(alarm1, 3);
                    boolean isDoorOpen = BinaryReader.isBitSet(alarm1, 4);
                    boolean isDoorAlarm = BinaryReader.isBitSet(alarm1, 5);
                    boolean isDoorMalfunction = BinaryReader.isBitSet(alarm1, 6);

                    sollatekFFM2BB.setRegulationFaulty(isRegulationFaulty);
                    sollatekFFM2BB.setDefrostFaulty(isDefrostFaulty);
                    sollatekFFM2BB.setCondenserFaulty(isCondenserFaulty);
                    sollatekFFM2BB.setAmbientFaulty(isAmbientFaulty);
                    sollatekFFM2BB.setDoorOpen(isDoorOpen);
                    sollatekFFM2BB.setDoorAlarm(isDoorAlarm);
                    sollatekFFM2BB.setDoorMalfunction(isDoorMalfunction);

                    byte alarm2 = (byte) dataReader.read();
                    //2 alarm
                    boolean isInputVoltageHigh = BinaryReader.isBitSet(alarm2, 0);
                    boolean isInputVoltageLow = BinaryReader.isBitSet(alarm2, 1);
                    boolean isCondenserHigh = BinaryReader.isBitSet(alarm2, 3);
                    boolean isCondenserLow = BinaryReader.isBitSet(alarm2, 4);

                    sollatekFFM2BB.setInputVoltageHigh(isInputVoltageHigh);
                    sollatekFFM2BB.setInputVoltageLow(isInputVoltageLow);
                    sollatekFFM2BB.setCondenserTempHigh(isCondenserHigh);
                    sollatekFFM2BB.setCondenserTempLow(isCondenserLow);

                    sollatekFFM2BB.setAlarmCount(Utils.countBits(alarm1) + Utils.countBits(alarm2));

                    byte operationStatus = (byte)dataReader.read();

                    // Extract mode (first two bits)
                    int mode = (operationStatus & 0x03);  // Mask first two bits for mode;
                    StringBuilder operationStatusBuilder = new StringBuilder();
                    if (mode == 0b00) {
                        operationStatusBuilder.append("- Normal");
                    } else if (mode == 0b01) {
                        operationStatusBuilder.append("- ECO");
                    } else if (mode == 0b10) {
                        operationStatusBuilder.append("- Superfrost");
                    }

                    // Night mode flag (bit 2)
                    boolean isNightMode = BinaryReader.isBitSet(operationStatus, 2);
                    operationStatusBuilder.append(isNightMode ? "- Night Mode" : "- Day Mode");

                    int sobit = (operationStatus >> 3) & 0x1F;  // Mask next 5 bits for sobit
                    operationStatusBuilder.append("- ").append(Utils.getOperationStatusValue(this.smartDeviceType, sobit));

                    sollatekFFM2BB.setOperationStatus(String.valueOf(operationStatusBuilder));

                    byte outputStatus = (byte) dataReader.read();
                    boolean isCompressorOn = BinaryReader.isBitSet(outputStatus, 0);
                    boolean isEvaporator = BinaryReader.isBitSet(outputStatus, 1);
                    boolean isCondenser = BinaryReader.isBitSet(outputStatus, 2);
                    boolean isLightOn = BinaryReader.isBitSet(outputStatus, 3);
                    boolean isHeaterOn = BinaryReader.isBitSet(outputStatus, 4);

                    sollatekFFM2BB.setCompressorIsOn(isCompressorOn);
                    sollatekFFM2BB.setEvaporatorIsOn(isEvaporator);
                    sollatekFFM2BB.setCondenserIsOn(isCondenser);
                    sollatekFFM2BB.setLightsIsOn(isLightOn);
                    sollatekFFM2BB.setHeaterIsOn(isHeaterOn);

                    sollatekDeviceModel.setSollatekFFM2BB(sollatekFFM2BB);
                }
                //FFX
                else if(deviceModel.getDeviceType() == 9){
                    // Type 9 uses the type 6 layout.
                    SollatekFFX sollatekFFX = new SollatekFFX();
                    short regulationTemp = (short) dataReader.readShort();
                    short defrostTemp = (short) dataReader.readShort();
                    byte condenserTemp = (byte) dataReader.readShort();
                    byte ambientTemp = (byte) dataReader.readShort();
                    int inputVoltage = dataReader.read();

                    sollatekFFX.setRegulationTemp(regulationTemp);
                    sollatekFFX.setDefrostTemp(defrostTemp);
                    sollatekFFX.setCondenserProbTemp(condenserTemp);
                    sollatekFFX.setAmbientProbTemp(ambientTemp);
                    sollatekFFX.setInputVoltage(inputVoltage);

                    byte alarm1 = (byte) dataReader.read();

                    //1 alarm
                    boolean isRegulationFaulty = BinaryReader.isBitSet(alarm1, 0);
                    boolean isDefrostFaulty = BinaryReader.isBitSet(alarm1, 1);
                    boolean isCondenserFaulty = BinaryReader.isBitSet(alarm1, 2);
                    boolean isAmbientFaulty = BinaryReader.isBitSet(alarm1, 3);
                    boolean isDoorOpen = BinaryReader.isBitSet(alarm1, 4);
                    boolean isDoorAlarm = BinaryReader.isBitSet(alarm1, 5);
                    boolean isDoorMalfunction = BinaryReader.isBitSet(alarm1, 6);

                    sollatekFFX.setRegulationFaulty(isRegulationFaulty);
                    sollatekFFX.setDefrostFaulty(isDefrostFaulty);
                    sollatekFFX.setCondenserFaulty(isCondenserFaulty);
                    sollatekFFX.setAmbientFaulty(isAmbientFaulty);
                    sollatekFFX.setDoorOpen(isDoorOpen);
                    sollatekFFX.setDoorAlarm(isDoorAlarm);
                    sollatekFFX.setDoorMalfunction(isDoorMalfunction);

                    byte alarm2 = (byte) dataReader.read();
                    //2 alarm
                    boolean isInputVoltageHigh = BinaryReader.isBitSet(alarm2, 0);
                    boolean isInputVoltageLow = BinaryReader.isBitSet(alarm2, 1);
                    boolean isCondenserHigh = BinaryReader.isBitSet(alarm2, 3);
                    boolean isCondenserLow = BinaryReader.isBitSet(alarm2, 4);

                    sollatekFFX.setInputVoltageHigh(isInputVoltageHigh);
                    sollatekFFX.setInputVoltageLow(isInputVoltageLow);
                    sollatekFFX.setCondenserTempHigh(isCondenserHigh);
                    sollatekFFX.setCondenserTempLow(isCondenserLow);

                    sollatekFFX.setAlarmCount(Utils.countBits(alarm1) + Utils.countBits(alarm2));

                    byte operationStatus = (byte)dataReader.read();

                    // Extract mode (first two bits)
                    int mode = (operationStatus & 0x03);  // Mask first two bits for mode;
                    StringBuilder operationStatusBuilder = new StringBuilder();
                    if (mode == 0b00) {
                        operationStatusBuilder.append("- Normal");
                    } else if (mode == 0b01) {
                        operationStatusBuilder.append("- ECO");
                    } else if (mode == 0b10) {
                        operationStatusBuilder.append("- Superfrost");
                    }

                    // Night mode flag (bit 2)
                    boolean isNightMode = BinaryReader.isBitSet(operationStatus, 2);
                    operationStatusBuilder.append(isNightMode ? "- Night Mode" : "- Day Mode");

                    int sobit = (operationStatus >> 3) & 0x1F;  // Mask next 5 bits for sobit
                    operationStatusBuilder.append("- ").append(Utils.getOperationStatusValue(this.smartDeviceType, sobit));

                    sollatekFFX.setOperationStatus(String.valueOf(operationStatusBuilder));

                    byte outputStatus = (byte) dataReader.read();
                    boolean isCompressorOn = BinaryReader.isBitSet(outputStatus, 0);
                    boolean isEvaporator = BinaryReader.isBitSet(outputStatus, 1);
                    boolean isCondenser = BinaryReader.isBitSet(outputStatus, 2);
                    boolean isLightOn = BinaryReader.isBitSet(outputStatus, 3);
                    boolean isHeaterOn = BinaryReader.isBitSet(outputStatus, 4);

                    sollatekFFX.setCompressorIsOn(isCompressorOn);
                    sollatekFFX.setEvaporatorIsOn(isEvaporator);
                    sollatekFFX.setCondenserIsOn(isCondenser);
                    sollatekFFX.setLightsIsOn(isLightOn);
                    sollatekFFX.setHeaterIsOn(isHeaterOn);

                    sollatekDeviceModel.setSollatekFFX(sollatekFFX);
                }
                //FFXV2
                else if(deviceModel.getDeviceType() == 89){
                    // Type 89 uses the type 6 layout.
                    SollatekFFXV2 sollatekFFXV2 = new SollatekFFXV2();
                    short regulationTemp = (short) dataReader.readShort();
                    short defrostTemp = (short) dataReader.readShort();
                    byte condenserTemp = (byte) dataReader.readShort();
                    byte ambientTemp = (byte) dataReader.readShort();
                    int inputVoltage = dataReader.read();

                    sollatekFFXV2.setRegulationTemp(regulationTemp);
                    sollatekFFXV2.setDefrostTemp(defrostTemp);
                    sollatekFFXV2.setCondenserProbTemp(condenserTemp);
                    sollatekFFXV2.setAmbientProbTemp(ambientTemp);
                    sollatekFFXV2.setInputVoltage(inputVoltage);

                    byte alarm1 = (byte) dataReader.read();

                    //1 alarm
                    boolean isRegulationFaulty = BinaryReader.isBitSet(alarm1, 0);
                    boolean isDefrostFaulty = BinaryReader.isBitSet(alarm1, 1);
                    boolean isCondenserFaulty = BinaryReader.isBitSet(alarm1, 2);
                    boolean isAmbientFaulty = BinaryReader.isBitSet(alarm1, 3);
                    boolean isDoorOpen = BinaryReader.isBitSet(alarm1, 4);
                    boolean isDoorAlarm = BinaryReader.isBitSet(alarm1, 5);
                    boolean isDoorMalfunction = BinaryReader.isBitSet(alarm1, 6);

                    sollatekFFXV2.setRegulationFaulty(isRegulationFaulty);
                    sollatekFFXV2.setDefrostFaulty(isDefrostFaulty);
                    sollatekFFXV2.setCondenserFaulty(isCondenserFaulty);
                    sollatekFFXV2.setAmbientFaulty(isAmbientFaulty);
                    sollatekFFXV2.setDoorOpen(isDoorOpen);
                    sollatekFFXV2.setDoorAlarm(isDoorAlarm);
                    sollatekFFXV2.setDoorMalfunction(isDoorMalfunction);

                    byte alarm2 = (byte) dataReader.read();
                    //2 alarm
                    boolean isInputVoltageHigh = BinaryReader.isBitSet(alarm2, 0);
                    boolean isInputVoltageLow = BinaryReader.isBitSet(alarm2, 1);
                    boolean isCondenserHigh = BinaryReader.isBitSet(alarm2, 3);
                    boolean isCondenserLow = BinaryReader.isBitSet(alarm2, 4);

                    sollatekFFXV2.setInputVoltageHigh(isInputVoltageHigh);
                    sollatekFFXV2.setInputVoltageLow(isInputVoltageLow);
                    sollatekFFXV2.setCondenserTempHigh(isCondenserHigh);
                    sollatekFFXV2.setCondenserTempLow(isCondenserLow);

                    sollatekFFXV2.setAlarmCount(Utils.countBits(alarm1) + Utils.countBits(alarm2));

                    byte operationStatus = (byte)dataReader.read();

                    // Extract mode (first two bits)
                    int mode = (operationStatus & 0x03);  // Mask first two bits for mode;
                    StringBuilder operationStatusBuilder = new StringBuilder();
                    if (mode == 0b00) {
                        operationStatusBuilder.append("- Normal");
                    } else if (mode == 0b01) {
                        operationStatusBuilder.append("- ECO");
                    } else if (mode == 0b10) {
                        operationStatusBuilder.append("- Superfrost");
                    }

                    // Night mode flag (bit 2)
                    boolean isNightMode = BinaryReader.isBitSet(operationStatus, 2);
                    operationStatusBuilder.append(isNightMode ? "- Night Mode" : "- Day Mode");

                    int sobit = (operationStatus >> 3) & 0x1F;  // Mask next 5 bits for sobit
                    operationStatusBuilder.append("- ").append(Utils.getOperationStatusValue(this.smartDeviceType, sobit));

                    sollatekFFXV2.setOperationStatus(String.valueOf(operationStatusBuilder));

                    byte outputStatus = (byte) dataReader.read();
                    boolean isCompressorOn = BinaryReader.isBitSet(outputStatus, 0);
                    boolean isEvaporator = BinaryReader.isBitSet(outputStatus, 1);
                    boolean isCondenser = BinaryReader.isBitSet(outputStatus, 2);
                    boolean isLightOn = BinaryReader.isBitSet(outputStatus, 3);
                    boolean isHeaterOn = BinaryReader.isBitSet(outputStatus, 4);

                    sollatekFFXV2.setCompressorIsOn(isCompressorOn);
                    sollatekFFXV2.setEvaporatorIsOn(isEvaporator);
                    sollatekFFXV2.setCondenserIsOn(isCondenser);
                    sollatekFFXV2.setLightsIsOn(isLightOn);
                    sollatekFFXV2.setHeaterIsOn(isHeaterOn);

                    sollatekDeviceModel.setSollatekFFXV2(sollatekFFXV2);
                }
                //FFXY
                else if (deviceModel.getDeviceType() == 80) {
                    // Type 80 uses the type 6 layout.
                    SollatekFFXY sollatekFFXY = new SollatekFFXY();
                    short regulationTemp = (short) dataReader.readShort();
                    short defrostTemp = (short) dataReader.readShort();
                    byte condenserTemp = (byte) dataReader.readShort();
                    byte ambientTemp = (byte) dataReader.readShort();
                    int inputVoltage = dataReader.read();

                    sollatekFFXY.setRegulationTemp(regulationTemp);
                    sollatekFFXY.setDefrostTemp(defrostTemp);
                    sollatekFFXY.setCondenserProbTemp(condenserTemp);
                    sollatekFFXY.setAmbientProbTemp(ambientTemp);
                    sollatekFFXY.setInputVoltage(inputVoltage);

                    byte alarm1 = (byte) dataReader.read();

                    //1 alarm
                    boolean isRegulationFaulty = BinaryReader.isBitSet(alarm1, 0);
                    boolean isDefrostFaulty = BinaryReader.isBitSet(alarm1, 1);
                    boolean isCondenserFaulty = BinaryReader.isBitSet(alarm1, 2);
                    boolean isAmbientFaulty = BinaryReader.isBitSet(alarm1, 3);
                    boolean isDoorOpen = BinaryReader.isBitSet(alarm1, 4);
                    boolean isDoorAlarm = BinaryReader.isBitSet(alarm1, 5);
                    boolean isDoorMalfunction = BinaryReader.isBitSet(alarm1, 6);

                    sollatekFFXY.setRegulationFaulty(isRegulationFaulty);
                    sollatekFFXY.setDefrostFaulty(isDefrostFaulty);
                    sollatekFFXY.setCondenserFaulty(isCondenserFaulty);
                    sollatekFFXY.setAmbientFaulty(isAmbientFaulty);
                    sollatekFFXY.setDoorOpen(isDoorOpen);
                    sollatekFFXY.setDoorAlarm(isDoorAlarm);
                    sollatekFFXY.setDoorMalfunction(isDoorMalfunction);

                    byte alarm2 = (byte) dataReader.read();
                    //2 alarm
                    boolean isInputVoltageHigh = BinaryReader.isBitSet(alarm2, 0);
                    boolean isInputVoltageLow = BinaryReader.isBitSet(alarm2, 1);
                    boolean isCondenserHigh = BinaryReader.isBitSet(alarm2, 3);
                    boolean isCondenserLow = BinaryReader.isBitSet(alarm2, 4);

                    sollatekFFXY.setInputVoltageHigh(isInputVoltageHigh);
                    sollatekFFXY.setInputVoltageLow(isInputVoltageLow);
                    sollatekFFXY.setCondenserTempHigh(isCondenserHigh);
                    sollatekFFXY.setCondenserTempLow(isCondenserLow);

                    sollatekFFXY.setAlarmCount(Utils.countBits(alarm1) + Utils.countBits(alarm2));

                    byte operationStatus = (byte)dataReader.read();

                    // Extract mode (first two bits)
                    int mode = (operationStatus & 0x03);  // Mask first two bits for mode;
                    StringBuilder operationStatusBuilder = new StringBuilder();
                    if (mode == 0b00) {
                        operationStatusBuilder.append("- Normal");
                    } else if (mode == 0b01) {
                        operationStatusBuilder.append("- ECO");
                    } else if (mode == 0b10) {
                        operationStatusBuilder.append("- Superfrost");
                    }

                    // Night mode flag (bit 2)
                    boolean isNightMode = BinaryReader.isBitSet(operationStatus, 2);
                    operationStatusBuilder.append(isNightMode ? "- Night Mode" : "- Day Mode");

                    int sobit = (operationStatus >> 3) & 0x1F;  // Mask next 5 bits for sobit
                    operationStatusBuilder.append("- ").append(Utils.getOperationStatusValue(this.smartDeviceType, sobit));

                    sollatekFFXY.setOperationStatus(String.valueOf(operationStatusBuilder));

                    byte outputStatus = (byte) dataReader.read();
                    boolean isCompressorOn = BinaryReader.isBitSet(outputStatus, 0);
                    boolean isEvaporator = BinaryReader.isBitSet(outputStatus, 1);
                    boolean isCondenser = BinaryReader.isBitSet(outputStatus, 2);
                    boolean isLightOn = BinaryReader.isBitSet(outputStatus, 3);
                    boolean isHeaterOn = BinaryReader.isBitSet(outputStatus, 4);

                    sollatekFFXY.setCompressorIsOn(isCompressorOn);
                    sollatekFFXY.setEvaporatorIsOn(isEvaporator);
                    sollatekFFXY.setCondenserIsOn(isCondenser);
                    sollatekFFXY.setLightsIsOn(isLightOn);
                    sollatekFFXY.setHeaterIsOn(isHeaterOn);

                    sollatekDeviceModel.setSollatekFFXY(sollatekFFXY);
                }
                //FFXYV2
                else if (deviceModel.getDeviceType() == 90) {
                    // Type 90 uses the type 6 layout.
                    SollatekFFXYV2 sollatekFFXYV2 = new SollatekFFXYV2();
                    short regulationTemp = (short) dataReader.readShort();
                    short defrostTemp = (short) dataReader.readShort();
                    byte condenserTemp = (byte) dataReader.readShort();
                    byte ambientTemp = (byte) dataReader.readShort();
                    int inputVoltage = dataReader.read();

                    sollatekFFXYV2.setRegulationTemp(regulationTemp);
                    sollatekFFXYV2.setDefrostTemp(defrostTemp);
                    sollatekFFXYV2.setCondenserProbTemp(condenserTemp);
                    sollatekFFXYV2.setAmbientProbTemp(ambientTemp);
                    sollatekFFXYV2.setInputVoltage(inputVoltage);

                    byte alarm1 = (byte) dataReader.read();

                    //1 alarm
                    boolean isRegulationFaulty = BinaryReader.isBitSet(alarm1, 0);
                    boolean isDefrostFaulty = BinaryReader.isBitSet(alarm1, 1);
                    boolean isCondenserFaulty = BinaryReader.isBitSet(alarm1, 2);
                    boolean isAmbientFaulty = BinaryReader.isBitSet(alarm1, 3);
                    boolean isDoorOpen = BinaryReader.isBitSet(alarm1, 4);
                    boolean isDoorAlarm = BinaryReader.isBitSet(alarm1, 5);
                    boolean isDoorMalfunction = BinaryReader.isBitSet(alarm1, 6);

                    sollatekFFXYV2.setRegulationFaulty(isRegulationFaulty);
                    sollatekFFXYV2.setDefrostFaulty(isDefrostFaulty);
                    sollatekFFXYV2.setCondenserFaulty(isCondenserFaulty);
                    sollatekFFXYV2.setAmbientFaulty(isAmbientFaulty);
                    sollatekFFXYV2.setDoorOpen(isDoorOpen);
                    sollatekFFXYV2.setDoorAlarm(isDoorAlarm);
                    sollatekFFXYV2.setDoorMalfunction(isDoorMalfunction);

                    byte alarm2 = (byte) dataReader.read();
                    //2 alarm
                    boolean isInputVoltageHigh = BinaryReader.isBitSet(alarm2, 0);
                    boolean isInputVoltageLow = BinaryReader.isBitSet(alarm2, 1);
                    boolean isCondenserHigh = BinaryReader.isBitSet(alarm2, 3);
                    boolean isCondenserLow = BinaryReader.isBitSet(alarm2, 4);

                    sollatekFFXYV2.setInputVoltageHigh(isInputVoltageHigh);
                    sollatekFFXYV2.setInputVoltageLow(isInputVoltageLow);
                    sollatekFFXYV2.setCondenserTempHigh(isCondenserHigh);
                    sollatekFFXYV2.setCondenserTempLow(isCondenserLow);

                    sollatekFFXYV2.setAlarmCount(Utils.countBits(alarm1) + Utils.countBits(alarm2));

                    byte operationStatus = (byte)dataReader.read();

                    // Extract mode (first two bits)
                    int mode = (operationStatus & 0x03);  // Mask first two bits for mode;
                    StringBuilder operationStatusBuilder = new StringBuilder();
                    if (mode == 0b00) {
                        operationStatusBuilder.append("- Normal");
                    } else if (mode == 0b01) {
                        operationStatusBuilder.append("- ECO");
                    } else if (mode == 0b10) {
                        operationStatusBuilder.append("- Superfrost");
                    }

                    // Night mode flag (bit 2)
                    boolean isNightMode = BinaryReader.isBitSet(operationStatus, 2);
                    operationStatusBuilder.append(isNightMode ? "- Night Mode" : "- Day Mode");

                    int sobit = (operationStatus >> 3) & 0x1F;  // Mask next 5 bits for sobit
                    operationStatusBuilder.append("- ").append(Utils.getOperationStatusValue(this.smartDeviceType, sobit));

                    sollatekFFXYV2.setOperationStatus(String.valueOf(operationStatusBuilder));

                    byte outputStatus = (byte) dataReader.read();
                    boolean isCompressorOn = BinaryReader.isBitSet(outputStatus, 0);
                    boolean isEvaporator = BinaryReader.isBitSet(outputStatus, 1);
                    boolean isCondenser = BinaryReader.isBitSet(outputStatus, 2);
                    boolean isLightOn = BinaryReader.isBitSet(outputStatus, 3);
                    boolean isHeaterOn = BinaryReader.isBitSet(outputStatus, 4);

                    sollatekFFXYV2.setCompressorIsOn(isCompressorOn);
                    sollatekFFXYV2.setEvaporatorIsOn(isEvaporator);
                    sollatekFFXYV2.setCondenserIsOn(isCondenser);
                    sollatekFFXYV2.setLightsIsOn(isLightOn);
                    sollatekFFXYV2.setHeaterIsOn(isHeaterOn);

                    sollatekDeviceModel.setSollatekFFXYV2(sollatekFFXYV2);
                }
                //JEA
                else if (deviceModel.getDeviceType() == 11) {
                    // Type 11, stored as SollatekJEA, uses the type 6 layout.
                    SollatekJEA sollatekJAE = new SollatekJEA();
                    short regulationTemp = (short) dataReader.readShort();
                    short defrostTemp = (short) dataReader.readShort();
                    byte condenserTemp = (byte) dataReader.readShort();
                    byte ambientTemp = (byte) dataReader.readShort();
                    int inputVoltage = dataReader.read();

                    sollatekJAE.setRegulationTemp(regulationTemp);
                    sollatekJAE.setDefrostTemp(defrostTemp);
                    sollatekJAE.setCondenserProbTemp(condenserTemp);
                    sollatekJAE.setAmbientProbTemp(ambientTemp);
                    sollatekJAE.setInputVoltage(inputVoltage);

                    byte alarm1 = (byte) dataReader.read();

                    //1 alarm
                    boolean isRegulationFaulty = BinaryReader.isBitSet(alarm1, 0);
                    boolean isDefrostFaulty = BinaryReader.isBitSet(alarm1, 1);
                    boolean isCondenserFaulty = BinaryReader.isBitSet(alarm1, 2);
                    boolean isAmbientFaulty = BinaryReader.isBitSet(alarm1, 3);
                    boolean isDoorOpen = BinaryReader.isBitSet(alarm1, 4);
                    boolean isDoorAlarm = BinaryReader.isBitSet(alarm1, 5);
                    boolean isDoorMalfunction = BinaryReader.isBitSet(alarm1, 6);

                    sollatekJAE.setRegulationFaulty(isRegulationFaulty);
                    sollatekJAE.setDefrostFaulty(isDefrostFaulty);
                    sollatekJAE.setCondenserFaulty(isCondenserFaulty);
                    sollatekJAE.setAmbientFaulty(isAmbientFaulty);
                    sollatekJAE.setDoorOpen(isDoorOpen);
                    sollatekJAE.setDoorAlarm(isDoorAlarm);
                    sollatekJAE.setDoorMalfunction(isDoorMalfunction);

                    byte alarm2 = (byte) dataReader.read();
                    //2 alarm
                    boolean isInputVoltageHigh = BinaryReader.isBitSet(alarm2, 0);
                    boolean isInputVoltageLow = BinaryReader.isBitSet(alarm2, 1);
                    boolean isCondenserHigh = BinaryReader.isBitSet(alarm2, 3);
                    boolean isCondenserLow = BinaryReader.isBitSet(alarm2, 4);

                    sollatekJAE.setInputVoltageHigh(isInputVoltageHigh);
                    sollatekJAE.setInputVoltageLow(isInputVoltageLow);
                    sollatekJAE.setCondenserTempHigh(isCondenserHigh);
                    sollatekJAE.setCondenserTempLow(isCondenserLow);

                    sollatekJAE.setAlarmCount(Utils.countBits(alarm1) + Utils.countBits(alarm2));

                    byte operationStatus = (byte)dataReader.read();

                    // Extract mode (first two bits)
                    int mode = (operationStatus & 0x03);  // Mask first two bits for mode;
                    StringBuilder operationStatusBuilder = new StringBuilder();
                    if (mode == 0b00) {
                        operationStatusBuilder.append("- Normal");
                    } else if (mode == 0b01) {
                        operationStatusBuilder.append("- ECO");
                    } else if (mode == 0b10) {
                        operationStatusBuilder.append("- Superfrost");
                    }

                    // Night mode flag (bit 2)
                    boolean isNightMode = BinaryReader.isBitSet(operationStatus, 2);
                    operationStatusBuilder.append(isNightMode ? "- Night Mode" : "- Day Mode");

                    int sobit = (operationStatus >> 3) & 0x1F;  // Mask next 5 bits for sobit
                    operationStatusBuilder.append("- ").append(Utils.getOperationStatusValue(this.smartDeviceType, sobit));

                    sollatekJAE.setOperationStatus(String.valueOf(operationStatusBuilder));

                    byte outputStatus = (byte) dataReader.read();
                    boolean isCompressorOn = BinaryReader.isBitSet(outputStatus, 0);
                    boolean isEvaporator = BinaryReader.isBitSet(outputStatus, 1);
                    boolean isCondenser = BinaryReader.isBitSet(outputStatus, 2);
                    boolean isLightOn = BinaryReader.isBitSet(outputStatus, 3);
                    boolean isHeaterOn = BinaryReader.isBitSet(outputStatus, 4);

                    sollatekJAE.setCompressorIsOn(isCompressorOn);
                    sollatekJAE.setEvaporatorIsOn(isEvaporator);
                    sollatekJAE.setCondenserIsOn(isCondenser);
                    sollatekJAE.setLightsIsOn(isLightOn);
                    sollatekJAE.setHeaterIsOn(isHeaterOn);

                    sollatekDeviceModel.setSollatekJEA(sollatekJAE);
                }
                // GMC4
                else if (deviceModel.getDeviceType() == 69) {
                    // Type 69 uses the type 6 layout, with the setters called inline.
                    SollatekGMC4 sollatekGMC4 = new SollatekGMC4();
                    sollatekGMC4.setRegulationTemp((short) dataReader.readShort());
                    sollatekGMC4.setDefrostTemp((short) dataReader.readShort());
                    sollatekGMC4.setCondenserProbTemp((byte) dataReader.readShort());
                    sollatekGMC4.setAmbientProbTemp((byte) dataReader.readShort());
                    sollatekGMC4.setInputVoltage(dataReader.read());

                    byte alarm1 = (byte) dataReader.read();
                    sollatekGMC4.setRegulationFaulty(BinaryReader.isBitSet(alarm1, 0));
                    sollatekGMC4.setDefrostFaulty(BinaryReader.isBitSet(alarm1, 1));
                    sollatekGMC4.setCondenserFaulty(BinaryReader.isBitSet(alarm1, 2));
                    sollatekGMC4.setAmbientFaulty(BinaryReader.isBitSet(alarm1, 3));
                    sollatekGMC4.setDoorOpen(BinaryReader.isBitSet(alarm1, 4));
                    sollatekGMC4.setDoorAlarm(BinaryReader.isBitSet(alarm1, 5));
                    sollatekGMC4.setDoorMalfunction(BinaryReader.isBitSet(alarm1, 6));

                    byte alarm2 = (byte) dataReader.read();
                    sollatekGMC4.setInputVoltageHigh(BinaryReader.isBitSet(alarm2, 0));
                    sollatekGMC4.setInputVoltageLow(BinaryReader.isBitSet(alarm2, 1));
                    sollatekGMC4.setCondenserTempHigh(BinaryReader.isBitSet(alarm2, 3));
                    sollatekGMC4.setCondenserTempLow(BinaryReader.isBitSet(alarm2, 4));

                    sollatekGMC4.setAlarmCount(Utils.countBits(alarm1) + Utils.countBits(alarm2));

                    byte operationStatus = (byte) dataReader.read();
                    int mode = (operationStatus & 0x03);
                    StringBuilder operationStatusBuilder = new StringBuilder();
                    if (mode == 0) operationStatusBuilder.append("- Normal");
                    else if (mode == 1) operationStatusBuilder.append("- ECO");
                    else if (mode == 2) operationStatusBuilder.append("- Superfrost");

                    boolean isNightMode = BinaryReader.isBitSet(operationStatus, 2);
                    operationStatusBuilder.append(isNightMode ? "- Night Mode" : "- Day Mode");

                    int sobit = (operationStatus >> 3) & 0x1F;
                    operationStatusBuilder.append("- ").append(Utils.getOperationStatusValue(this.smartDeviceType, sobit));
                    sollatekGMC4.setOperationStatus(String.valueOf(operationStatusBuilder));

                    byte outputStatus = (byte) dataReader.read();
                    sollatekGMC4.setCompressorIsOn(BinaryReader.isBitSet(outputStatus, 0));
                    sollatekGMC4.setEvaporatorIsOn(BinaryReader.isBitSet(outputStatus, 1));
                    sollatekGMC4.setCondenserIsOn(BinaryReader.isBitSet(outputStatus, 2));
                    sollatekGMC4.setLightsIsOn(BinaryReader.isBitSet(outputStatus, 3));
                    sollatekGMC4.setHeaterIsOn(BinaryReader.isBitSet(outputStatus, 4));

                    sollatekDeviceModel.setSollatekGMC4(sollatekGMC4);
                }
                // FDE
                else if (deviceModel.getDeviceType() == 61) {
                    // Type 61: two probe temperatures, then two alarm bytes, each read separately
                    // for the flags and combined for the count, then a status word.
                    SollatekFDE sollatekFDE = new SollatekFDE();
                    sollatekFDE.setProbOneTemp(dataReader.readTwoByteShort());
                    sollatekFDE.setProbTwoTemp(dataReader.readTwoByteShort());

                    byte alarmByte1 = (byte) dataReader.read();
                    byte alarmByte2 = (byte) dataReader.read();
                    byte combined = (byte) Utils.combineToBytes(alarmByte1, alarmByte2);

                    sollatekFDE.setAlarmCont(Utils.countBits(combined));
                    sollatekFDE.setProbOneFaulty(BinaryReader.isBitSet(alarmByte1, 0));
                    sollatekFDE.setProbTwoFaulty(BinaryReader.isBitSet(alarmByte1, 1));
                    sollatekFDE.setDoorOpen(BinaryReader.isBitSet(alarmByte1, 2));
                    // Bit 7 of the second alarm byte marks the door as disabled.
                    sollatekFDE.setDoorDisabled(BinaryReader.isBitSet(alarmByte2, 7));

                    // From the low eight bits of the word, bits 0 to 3 are compressor, fan, heater
                    // and lights, and the high nibble is the mode.
                    byte status = (byte) dataReader.readWord();
                    sollatekFDE.setCompressorStatus(BinaryReader.isBitSet(status, 0));
                    sollatekFDE.setFanStatus(BinaryReader.isBitSet(status, 1));
                    sollatekFDE.setHeaterStatus(BinaryReader.isBitSet(status, 2));
                    sollatekFDE.setLightStatus(BinaryReader.isBitSet(status, 3));

                    sollatekFDE.setOperationStatus(Utils.getOperationStatusValue(this.smartDeviceType, (status & 0xF0) >> 4));

                    sollatekDeviceModel.setSollatekFDE(sollatekFDE);
                }
                // FDEX3
                else if (deviceModel.getDeviceType() == 75) {
                    // Type 75 decodes exactly like type 61.
                    SollatekFDEx3 sollatekFDEX3 = new SollatekFDEx3();
                    sollatekFDEX3.setProbOneTemp(dataReader.readTwoByteShort());
                    sollatekFDEX3.setProbTwoTemp(dataReader.readTwoByteShort());

                    byte alarmByte1 = (byte) dataReader.read();
                    byte alarmByte2 = (byte) dataReader.read();
                    byte combined = (byte) Utils.combineToBytes(alarmByte1, alarmByte2);

                    sollatekFDEX3.setAlarmCont(Utils.countBits(combined));
                    sollatekFDEX3.setProbOneFaulty(BinaryReader.isBitSet(alarmByte1, 0));
                    sollatekFDEX3.setProbTwoFaulty(BinaryReader.isBitSet(alarmByte1, 1));
                    sollatekFDEX3.setDoorOpen(BinaryReader.isBitSet(alarmByte1, 2));
                    sollatekFDEX3.setDoorDisabled(BinaryReader.isBitSet(alarmByte2, 7));

                    byte status = (byte) dataReader.readWord();
                    sollatekFDEX3.setCompressorStatus(BinaryReader.isBitSet(status, 0));
                    sollatekFDEX3.setFanStatus(BinaryReader.isBitSet(status, 1));
                    sollatekFDEX3.setHeaterStatus(BinaryReader.isBitSet(status, 2));
                    sollatekFDEX3.setLightStatus(BinaryReader.isBitSet(status, 3));

                    sollatekFDEX3.setOperationStatus(Utils.getOperationStatusValue(this.smartDeviceType, (status & 0xF0) >> 4));

                    sollatekDeviceModel.setSollatekFDEx3(sollatekFDEX3);
                }
                // FCA/x3BB
                else if (deviceModel.getDeviceType() == 73) {
                    // Type 73 decodes exactly like type 61.
                    SollatekFCAx3BB sollatekFCAX3BB = new SollatekFCAx3BB();
                    sollatekFCAX3BB.setProbOneTemp(dataReader.readTwoByteShort());
                    sollatekFCAX3BB.setProbTwoTemp(dataReader.readTwoByteShort());

                    byte alarmByte1 = (byte) dataReader.read();
                    byte alarmByte2 = (byte) dataReader.read();
                    byte combined = (byte) Utils.combineToBytes(alarmByte1, alarmByte2);

                    sollatekFCAX3BB.setAlarmCont(Utils.countBits(combined));
                    sollatekFCAX3BB.setProb1Faulty(BinaryReader.isBitSet(alarmByte1, 0));
                    sollatekFCAX3BB.setProb2Faulty(BinaryReader.isBitSet(alarmByte1, 1));
                    sollatekFCAX3BB.setDoorOpen(BinaryReader.isBitSet(alarmByte1, 2));
                    sollatekFCAX3BB.setDoorDisabled(BinaryReader.isBitSet(alarmByte2, 7));

                    byte status = (byte) dataReader.readWord();
                    sollatekFCAX3BB.setCompressorStatus(BinaryReader.isBitSet(status, 0));
                    sollatekFCAX3BB.setFanStatus(BinaryReader.isBitSet(status, 1));
                    sollatekFCAX3BB.setHeaterStatus(BinaryReader.isBitSet(status, 2));
                    sollatekFCAX3BB.setLightStatus(BinaryReader.isBitSet(status, 3));

                    sollatekFCAX3BB.setOperationStatus(Utils.getOperationStatusValue(this.smartDeviceType, (status & 0xF0) >> 4));

                    sollatekDeviceModel.setSollatekFCAx3BB(sollatekFCAX3BB);
                }
                // Reached only when no read above threw, so a partial decode never replaces the
                // model's previous Sollatek data.
                deviceModel.setSollatekDeviceModel(sollatekDeviceModel);
            } catch (Exception exx) {
                // The exception is logged, and the SmartDeviceModel keeps whatever Sollatek model
                // it had before.
                MyBugfender.Log.e("SmartDevice", exx);
            }
        }

    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The base class writes first, matching the Parcel constructor, which reads the base part
        // first.
        super.writeToParcel(out, flags);
        out.writeByte((byte) (healthEventAvailable ? 1 : 0));
        out.writeByte((byte) (pictureAvailable ? 1 : 0));
        out.writeByte((byte) (motionEventAvailable ? 1 : 0));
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
        // The shorts widen to int here and are narrowed back on read.
        out.writeInt(temperature1);
        out.writeInt(temperature2);
        out.writeInt(hwMajor);
        out.writeInt(hwMinor);
        out.writeInt(deviceTypeId);
        // Null becomes -1; any other type becomes its ordinal.
        out.writeInt(smartDeviceType == null ? -1 : smartDeviceType.ordinal());
        out.writeString(serialNumber);
        out.writeInt(noOfBottle);
        out.writeInt(SmartShelfDistanceInMM);
        // writeParcelable records each nested object's class, so the reader can rebuild it with
        // the matching class loader.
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

        // Location and cooler id follow the device-family flags; the constructor reads them at the
        // same point.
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
        out.writeByte((byte) (isFirmwareVersionSupported ? 1 : 0));
        out.writeByte((byte) (isLightStatusSupported ? 1 : 0));
        out.writeByte((byte) (isTemperatureSupported ? 1 : 0));
        // Stock slots 4 and 5 sit here, after the feature flags and apart from slots 1 to 3; the
        // constructor reads them in the same place.
        out.writeInt(stockSensorCurrentStockValue4);
        out.writeInt(stockSensorDistance4);
        out.writeInt(stockSensorCurrentStockValue5);
        out.writeInt(stockSensorDistance5);
        out.writeByte((byte) (deviceMoving ? 1 : 0));
        out.writeByte((byte) (isInDeepSleep ? 1 : 0));
    }


    @Override
    public int describeContents() {
        // Returns no special-content flags, as the written fields are plain values and nested
        // parcelables.
        return 0;
    }


    /**
     * Tests one bit of a byte. The byte is sign-extended to int first, but the mask keeps only the
     * requested bit, so 0x90, which is -112, still has bit 7 set: -112 & 128 is 128.
     */
    private static boolean isBitSet(byte b, int bit) {

        return (b & (1 << bit)) != 0;
    }


    /**
     * The older API's distance reading: the smart shelf's distance in millimetres.
     */
    public Integer getDistanceInMM() {
        return getSmartShelfDistanceInMM();
    }

    /**
     * The Wellington cooler found by the Wellington check of this advertisement, or null for other
     * devices.
     */
    public SCSScannedBluetoothDevice getSCSScannedBluetoothDevice() {
        OtherDeviceModel otherDeviceModel = getOtherDeviceModel();
        // Both the other-device model and its Wellington part must be present; otherwise this
        // returns null.
        if (otherDeviceModel != null && otherDeviceModel.getWellingtonDeviceModel() != null) {
            return otherDeviceModel.getWellingtonDeviceModel().getFoundBluetoothDevice();
        }
        return null;
    }

    /**
     * The coarse family of the older API for the decoded type: first or second generation tag,
     * vision, beacon, hub, third-party beacon, Sollatek and Imbera groups. Types outside those
     * families are returned as they are.
     */
    public SmartDeviceType getDeviceType() {
        SmartDeviceType type = getSmartDeviceType();
        // Null when parsing found no type.
        if (type == null) {
            return null;
        }
        switch (type) {
            case SmartTagV2R1:
            case SmartTagV3R3:
            case SmartTagV3R1:
            case SmartTagSwire:
                return SmartDeviceType.SmartTag;
            case SmartVisionV2R1:
            case SmartVisionV5R1:
                return SmartDeviceType.SmartVision;
            case Eddystone:
                return SmartDeviceType.SmartBeacon;
            case SmartBeaconV1R1:
            case DoitBeacon:
                return SmartDeviceType.SecondGenerationSmartBeacon;
            case SmartBeaconMINEW:
            case SellaviaBeacon:
                return SmartDeviceType.ThirdPartyBeacon;
            case SmartHub2G:
                return SmartDeviceType.SecondGenerationSmartHub;
            case SmartHub3G:
            case SmartHub4G:
            case SmartHubBAT:
            case SmartHubWifi:
            case TemperatureGateway:
            case StockGateway:
            case CoolerVending:
                return SmartDeviceType.ThirdGenerationSmartHub;
            case SollatekFFMB:
            case SollatekFFM2:
            case SollatekFFM2BB:
            case SollatekFFX:
            case SollatekFFXY:
            case SollatekFFXV2:
            case SollatekFFXYV2:
                return SmartDeviceType.SollatekDevicesFFA;
            case SollatekGBR1:
                return SmartDeviceType.SollatekDevicesGBR1;
            case SollatekGBR2:
            case SollatekGBR3:
            case SollatekGBR4:
            case SollatekGMC0:
            case SollatekGMC4:
            case SollatekGMC5:
            case SollatekJEA:
            case SollatekFDE:
            case SollatekFDEx3:
            case SollatekFCAx3BB:
                return SmartDeviceType.SollatekDevices;
            case ImberaCMD:
            case ImberaHub:
                return SmartDeviceType.EmberaDevices;
            default:
                // Types not listed above fall to the family checks. Any SmartTag, the two AON
                // types and the temperature tracker map to the second-generation tag, any
                // SmartVision maps to second-generation vision, and every other type returns
                // unchanged.
                if (SmartDeviceType.isSmartTag(type) || type == SmartDeviceType.SmartTagAON
                        || type == SmartDeviceType.SmartTrackAON || type == SmartDeviceType.TemperatureTracker) {
                    return SmartDeviceType.SecondGenerationSmartTag;
                }
                if (SmartDeviceType.isSmartVision(type)) {
                    return SmartDeviceType.SecondGenerationSmartVision;
                }
                return type;
        }
    }

    /**
     * Selected by SmartDeviceModel.getBletype. During a nearby scan, each value other than
     * SMART_DEVICE takes its own early-return path in parseSmartDeviceAdvertisement.
     */
    public enum BLETYPE {SMART_DEVICE, WELLINGTON_DEVICE, SELLAVIA_DEVICE, BRIVOTEC_DEVICE, NEXO_DEVICE}
}
