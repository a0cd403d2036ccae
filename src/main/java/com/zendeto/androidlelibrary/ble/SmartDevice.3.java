package com.zendeto.androidlelibrary.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.dordelix.sdk.model.device.DordelixDeviceInfo;
import com.torneren.thirdpartysdk.sellavia.check.SellaviaCheck;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.reader.BinaryReader;

import java.nio.ByteBuffer;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

/**
 * A scanned device whose fields are decoded from its advertisement. The fields persist across
 * calls, so a value is only as current as the last packet that carried it.
 */
public final class SmartDevice extends BluetoothLeDevice {
    private boolean isFirmwareVersionSupported;
    private boolean isTemperatureSupported;
    private boolean isLightStatusSupported;

    private boolean door1OpenStatus;

    private boolean isFreshDevice;
    private boolean isAssociated;
    private boolean isDissociated;

    private boolean isComOkay;

    private boolean isCloudActivityOnGoing;
    private boolean noTransaction;
    private boolean transactionByValina;
    private boolean isCoolerUnderMaintenance;
    private String SmartDeviceServerName;

    private int deviceTypeId;
    private int noOfBottle; // SmartShelf Count
    private int SmartShelfDistanceInMM;// SmartShelf distance
    private boolean isBatteryStatusEnable;
    private int batteryLevel;
    private int productionStatus;
    private int gprsStatus;
    private boolean enableGprsField;
    /**
     * Built from two masked bytes, low byte first, so it ranges 0 to 65535.
     */
    private int lastGprsActivityTimeInMinute;

    private boolean isDoitBeacon;

    private boolean isTemperatureTracker;
    private boolean isSmartTAG;
    private boolean isSmartTagAon;
    private boolean isSmartVISION;
    private boolean isSmartBEACON;

    private boolean isSmartHUB;


    private boolean isTempFieldsShow;


    private float stockSensorBatteryVoltage;
    private int stockSensorCurrentStockValue1;
    private int stockSensorDistance1;
    private int stockSensorCurrentStockValue2;
    private int stockSensorDistance2;
    private int stockSensorCurrentStockValue3;
    private int stockSensorDistance3;
    private int stockSensorCurrentStockValue4;
    private int stockSensorDistance4;
    private int stockSensorCurrentStockValue5;
    private int stockSensorDistance5;

    private boolean isStockEventAvailable;

    private boolean isStockOneDistanceAndValueSupported;
    private boolean isStockTwoDistanceAndValueSupported;
    private boolean isStockThreeDistanceAndValueSupported;
    private boolean isStockFourDistanceAndValueSupported;
    private boolean isStockFiveDistanceAndValueSupported;


    private SmartDeviceModel mSmartDeviceModel;


    private boolean powerStatus;


    private int smartDoorCount;

    private float firmwareVersion;
    /**
     * Holds a signed one-byte reading, or a big-endian signed two-byte reading for type 81.
     */
    private int temperature;
    private int lightStatus;

    private int gprsRssi;

    private int gprsBitError;

    private boolean mAccelerometerDataAvailable;

    private int mAccelerometerDataX;

    private int mAccelerometerDataY;

    private int mAccelerometerDataZ;

    /**
     * Read as shorts from the manufacturer data and kept signed.
     */
    private short temperature1;

    private short temperature2;

    private String serialNumber;

    /** Device Type(tag, Shelf, hub and Gateway) **/
    private SmartDeviceType smartDeviceType;

    private boolean standByControlStatus;

    private boolean deviceMoving;

    /* First Door Related Event */
    private boolean doorTimeout;

    private boolean isMultiPasswordEnable;

    /* Second Door Related Event */
    private boolean door2OpenStatus;
    private boolean door2Timeout;

    /* Third Door Related Event */
    private boolean door3OpenStatus;
    private boolean door3Timeout;

    /**
     * Boxed, so it stays null until a branch assigns it. The DFU return, the early-return branches
     * and types 11 and 52 leave it untouched.
     */
    private Boolean takePictureEnable;

    private boolean motionEventAvailable;

    private boolean pictureAvailable;

    private boolean healthEventAvailable;

    /**
     * Selects the parsing path. Only the non-SMART_DEVICE values take the early-return branches,
     * and only during a nearby scan.
     */
    public enum BLETYPE {
        SMART_DEVICE,
        WELLINGTON_DEVICE,
        SELLAVIA_DEVICE,
        BRIVOTEC_DEVICE,
        NEXO_DEVICE
    }


    /**
     * Decodes one advertisement into this object's fields. With isNearbyScan, the non-SMART_DEVICE
     * BLE types are identified and the method returns early. Every other case is dispatched on the
     * device type id from the model, and each id reads its flags from its own bit positions.
     */
    public void parseSmartDeviceAdvertisement(Context context, boolean isNearbyScan,
                                              BluetoothDevice device, int rssi, byte[] ads, SmartDeviceModel smartDeviceModel) {

        try {

            setName(smartDeviceModel.getScanRecordParsing().getDeviceName());

            String deviceName = getName();

            // Devices in DFU mode are not parsed
            if (!TextUtils.isEmpty(deviceName) && deviceName.toUpperCase().startsWith("DFU")){
                // Returns before any field except the name is touched, so a DFU-mode device keeps
                // its previous parsed state.
                return;
            }

            // Reset on every parse so a packet without GPRS data does not report the previous
            // packet's GPRS fields. Most other fields are not reset here and keep their values
            // from earlier packets until a branch overwrites them.
            enableGprsField = false;

            setSmartDeviceModel(smartDeviceModel);

            // The other BLE types get their special handling only during a nearby scan. Otherwise
            // they fall through to the MAC-based parsing below.
            if (isNearbyScan) {
                if (smartDeviceModel.getBletype() == SmartDevice.BLETYPE.WELLINGTON_DEVICE) {
                    if (deviceName == null) {
                        // Falls back to the trimmed MAC address when no name was advertised. That
                        // value then becomes both the serial number and the server-name lookup
                        // key.
                        deviceName = device.getAddress().trim();
                    }

                    serialNumber = deviceName;

                    int type = Utils.getWhiteListDeviceModel(context, deviceName).getSmartDeviceTypeId();

                    if (type == SmartDeviceType.Wellington.getSmartDeviceTypeId()) {
                        smartDeviceType = SmartDeviceType.Wellington;
                    } else if (type == SmartDeviceType.WellingtonClick.getSmartDeviceTypeId()) {
                        smartDeviceType = SmartDeviceType.WellingtonClick;
                    } else {
                        // Any whitelist type other than the two Wellington ids is treated as plain
                        // Wellington.
                        smartDeviceType = SmartDeviceType.Wellington;
                    }

                    SmartDeviceServerName = getSmartDeviceServerName(context, serialNumber);
                    return;
                }
                else if (smartDeviceModel.getBletype() == SmartDevice.BLETYPE.SELLAVIA_DEVICE) {
                    smartDeviceType = SmartDeviceType.SellaviaBeacon;
                    // The serial number is derived from the MAC, while the server name is looked
                    // up with the raw address.
                    serialNumber = Utils.getMacToSerial(device.getAddress());
                    SmartDeviceServerName = getSmartDeviceServerName(context, device.getAddress());
                    healthEventAvailable = SellaviaCheck.isNewDataAvailable(smartDeviceModel.getScanResult());
                    return;
                }
                else if (smartDeviceModel.getBletype() == SmartDevice.BLETYPE.BRIVOTEC_DEVICE) {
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

                    serialNumber = getSmartDeviceSerialNumber(context, device.getAddress());
                    SmartDeviceServerName = getSmartDeviceServerName(context, device.getAddress());
                    return;
                }
                else if (smartDeviceModel.getBletype() == SmartDevice.BLETYPE.NEXO_DEVICE) {

                    // Without the Nexo model, smartDeviceType is left at whatever value it already
                    // had.
                    if (smartDeviceModel != null && smartDeviceModel.getOtherDeviceModel() != null
                            && smartDeviceModel.getOtherDeviceModel().getNexoDeviceModel() != null) {
                        if (smartDeviceModel.getOtherDeviceModel().getNexoDeviceModel()
                                .getNexoType().equals(DordelixDeviceInfo.NexoType.EMS100
                                        .name())) {
                            smartDeviceType = SmartDeviceType.NexoEms100;
                        } else if (smartDeviceModel.getOtherDeviceModel()
                                .getNexoDeviceModel().getNexoType().equals(
                                        DordelixDeviceInfo.NexoType.EMS3000.name())) {
                            smartDeviceType = SmartDeviceType.NexoEMS3000;
                        } else {
                            // An unknown Nexo type string is treated as EMS100.
                            smartDeviceType = SmartDeviceType.NexoEms100;
                        }
                    }

                    serialNumber = deviceName;
                    SmartDeviceServerName = getSmartDeviceServerName(context, deviceName);
                    return;
                }
            }

            serialNumber = Utils.getMacToSerial(device.getAddress());
            // This id picks the branch below. Ids without a branch use the name-based fallback at
            // the end.
            deviceTypeId = mSmartDeviceModel.getDeviceType();

            // An empty string is used when there is no address, so the name lookups below still
            // receive a non-null argument.
            String remaceColonAddress = getAddress() != null
                    ? Utils.getRemoveColonMacFormat(getAddress())
                    : "";

            // The door-open bit position in the alarm status depends on the type: bit 7 here, bit
            // 2 for types 2, 7, 61, 73 and 75, and bit 4 for types 5, 6, 8, 9, 11, 69, 80, 89 and
            // 90.
            if (deviceTypeId == 1) {
                healthEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 0);
                isMultiPasswordEnable =
                        (isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 4));
                pictureAvailable = false;
                motionEventAvailable = false;

                takePictureEnable = false;

                door1OpenStatus = (isBitSet(mSmartDeviceModel.getAlarmStatus(), 7));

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

                parseAdvertisement(smartDeviceModel);
            }
            else if (deviceTypeId == 6) {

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
                // Here the advertisement is parsed before the serial prefix is generated, the
                // reverse of the neighbouring branches.
                parseAdvertisement(smartDeviceModel);
                generateSerialNumberPrefix(context, deviceNameFromMac, mSmartDeviceModel);
            }
            else if (deviceTypeId == 5) {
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

                // Length above 19 is what makes index 19 readable. Shorter packets leave the GPRS
                // fields as they were and enableGprsField false.
                if (manufacturerData.length > 19) {
                    gprsStatus = manufacturerData[17] & 0xFF;
                    // Little-endian 16-bit value: byte 18 is the low byte and byte 19 the high
                    // byte. For example, 0x2C 0x01 gives 1 * 256 + 44 = 300. Both bytes are
                    // masked, so the range is 0 to 65535.
                    lastGprsActivityTimeInMinute =
                            (((manufacturerData[19] & 0xFF) << 8))
                                    + (manufacturerData[18] & 0xFF);
                    enableGprsField = true;
                }

                byte[] accelerometerData =
                        smartDeviceModel.getScanRecordParsing().getServiceDataUUID(manufacturerId);

                if (accelerometerData != null) {

                    // Three consecutive shorts in X, Y, Z order.
                    BinaryReader reader = new BinaryReader(accelerometerData);
                    mAccelerometerDataX = reader.readShort();
                    mAccelerometerDataY = reader.readShort();
                    mAccelerometerDataZ = reader.readShort();
                    mAccelerometerDataAvailable = true;
                } else {
                    // Cleared explicitly so that axis values left over from an earlier packet are
                    // not reported as current.
                    mAccelerometerDataAvailable = false;
                }

                parseAdvertisement(smartDeviceModel);
            }
            else if (deviceTypeId == 9 || deviceTypeId == 80 || deviceTypeId == 89 || deviceTypeId == 90) {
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

                healthEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 0);
                powerStatus = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 1);
                motionEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 2);
                isTempFieldsShow = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 3);

                // Bits 6 and 5 encode the number of doors
                if (!isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 6)
                        && !isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5)) {
                    // Bits 6 and 5 form a two-bit count minus one: 00 gives 1, 01 gives 2, 10
                    // gives 3, 11 gives 4.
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


                // In this layout bits 5 and 6 hold the door count, so the multi-password flag
                // moves to bit 7 instead of bit 4.
                isMultiPasswordEnable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 7);
                // Device is not associated with anyone and available for association.
                isFreshDevice = !isBitSet(mSmartDeviceModel.getBitField2(), 1)
                        && !isBitSet(mSmartDeviceModel.getBitField2(), 0);
                // Bits 1 and 0 of bit field 2 form a two-bit state: 00 is fresh, 01 associated, 10
                // dissociated. 11 leaves all three false.
                isAssociated = !isBitSet(mSmartDeviceModel.getBitField2(), 1)
                        && (isBitSet(mSmartDeviceModel.getBitField2(), 0));
                isDissociated = (isBitSet(mSmartDeviceModel.getBitField2(), 1))
                        && !isBitSet(mSmartDeviceModel.getBitField2(), 0);

                // Bit field 2 holds an open/timeout pair per door: bits 2 and 3 for door 1, 4 and
                // 5 for door 2, 6 and 7 for door 3.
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

                if (manufacturerData != null) {
                    // A short or malformed record is logged and parsing of this block stops.
                    // Fields read before the failure keep their new values; the rest keep whatever
                    // they held before.
                    try {
                        // Set before any byte is read, so it stays true even when the reads below
                        // throw partway through.
                        enableGprsField = true;
                        BinaryReader reader = new BinaryReader(manufacturerData);
                        // These reads walk the record strictly in sequence: six bytes and two more
                        // are skipped before the two temperatures. Adding or removing a single
                        // read shifts the gprs status and activity time that follow.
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
                        // a is the low byte and b the high byte. For example, a = 0x2C and b =
                        // 0x01 give 300.
                        lastGprsActivityTimeInMinute = (b << 8) + a;
                    } catch (Exception e) {
                        MyBugfender.Log.e("SmartDevice", e);
                    }
                }
            } else if (deviceTypeId == 59) {

                healthEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 0);
                powerStatus = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 1);
                motionEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 2);
                isTempFieldsShow = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 3);

                // Same two-bit door count as type 45: bits 6 and 5 hold the count minus one.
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

                isCloudActivityOnGoing =
                        isBitSet(mSmartDeviceModel.getBitField3(), 4);
                isCoolerUnderMaintenance =
                        isBitSet(mSmartDeviceModel.getBitField3(), 7);
                // Bits 3 and 2 of bit field 3: 00 means no transaction, 01 transaction by Valina.
                // With bit 3 set, both flags are false.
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
                healthEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 0);
                standByControlStatus =
                        isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 1);
                motionEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 2);

                String deviceNameFromMac = Utils.getDeviceNameFromMac(remaceColonAddress, deviceTypeId);
                setName(deviceNameFromMac);
                isSmartTAG = SmartDeviceType.isSmartTag(deviceNameFromMac);
                generateSerialNumberPrefix(context, deviceNameFromMac, mSmartDeviceModel);

                // Same two-bit door count encoding: bits 6 and 5 hold the count minus one.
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

                // Bits 1 and 0 of bit field 2: 01 is associated. Doors 2 and 3 are not read for
                // this type and keep earlier values.
                isAssociated = !isBitSet(mSmartDeviceModel.getBitField2(), 1)
                        && (isBitSet(mSmartDeviceModel.getBitField2(), 0));

                isDissociated = (isBitSet(mSmartDeviceModel.getBitField2(), 1))
                        && !isBitSet(mSmartDeviceModel.getBitField2(), 0);

                door1OpenStatus =
                        isBitSet(mSmartDeviceModel.getBitField2(), 2);

                doorTimeout = isBitSet(mSmartDeviceModel.getBitField2(), 3);

                ScanRecordParsing scanRecordParsing = mSmartDeviceModel.getScanRecordParsing();
                if (scanRecordParsing != null) {

                    // Looked up under the fixed manufacturer id 1130 rather than the id taken from
                    // the scan record.
                    byte[] manufacturerSpecificData = scanRecordParsing.getManufacturerSpecificData(1130);
                    if (manufacturerSpecificData != null) {
                        if (manufacturerSpecificData.length > 15) {
                            // Byte 14, masked, so the battery level ranges 0 to 255.
                            batteryLevel = manufacturerSpecificData[14] & 0xFF;
                            isBatteryStatusEnable = true;
                        }
                    }
                }
            } else if (deviceTypeId == 60) {
                healthEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 0);
                pictureAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 1);
                motionEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 2);
                isTempFieldsShow = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 3);

                // Same two-bit door count encoding: bits 6 and 5 hold the count minus one.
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
                // The state bits are read in the opposite order from types 45, 52, 59 and 60. Here
                // bit 1 alone means associated and bit 0 alone means dissociated.
                isAssociated = !isBitSet(mSmartDeviceModel.getBitField2(), 0)
                        && (isBitSet(mSmartDeviceModel.getBitField2(), 1));
                isDissociated = (isBitSet(mSmartDeviceModel.getBitField2(), 0))
                        && !isBitSet(mSmartDeviceModel.getBitField2(), 1);

                /* Multiple device Password Supported or Not */
                isMultiPasswordEnable =
                        isBitSet(mSmartDeviceModel.getBitField2(), 2);

                if (mSmartDeviceModel.getServiceData() != null) {
                    if (mSmartDeviceModel.getServiceData().length > 2) {
                        // Byte 1 of the service data, masked to 0 to 255. It is only read when the
                        // array is longer than 2.
                        batteryLevel = mSmartDeviceModel.getServiceData()[1] & 0xFF;
                        isBatteryStatusEnable = true;
                    }
                }
            } else if (deviceTypeId == 79) {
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

                        // Each later field needs all earlier ones: firmware at byte 4, then
                        // temperature at byte 5, then light status at byte 6. Shorter service data
                        // leaves the later support flags unchanged.
                        if (mSmartDeviceModel.getServiceData().length >= 5) {

                            byte firmware = mSmartDeviceModel.getServiceData()[4];
                            firmwareVersion = Utils.getFirmwareVersion(firmware);
                            isFirmwareVersionSupported = true;

                            if (mSmartDeviceModel.getServiceData().length >= 6) {

                                byte temperatureByte = mSmartDeviceModel.getServiceData()[5];
                                // The byte is widened without a 0xFF mask, so it is signed. For
                                // example, 0xF6 becomes -10. The light status byte below is masked
                                // and so ranges 0 to 255.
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
                            // The temperature here is two bytes, at 5 and 6, so the check is
                            // length 7. For types 53 and 79, byte 5 alone is used.
                            if (mSmartDeviceModel.getServiceData().length >= 7) {
                                byte temperatureByte1 = mSmartDeviceModel.getServiceData()[5];
                                byte temperatureByte2 = mSmartDeviceModel.getServiceData()[6];
                                // ByteBuffer reads big-endian, so byte 5 is the high byte and byte
                                // 6 the low byte. getShort is signed, so 0xFF 0x38 gives -200, not
                                // 65336.
                                temperature = ByteBuffer.wrap(new byte[]{temperatureByte1, temperatureByte2}).getShort();
                                isTemperatureSupported = true;
                            }
                        }
                    }
                }
            } else if (deviceTypeId == 72) {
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

                // This device type carries the GPRS bytes at offsets 7 to 9, not 17 to 19. Length
                // above 10 covers index 9.
                if (manufacturerData.length > 10) {
                    gprsStatus = manufacturerData[7] & 0xFF;
                    // Little-endian: byte 8 is the low byte and byte 9 the high byte. For example,
                    // 0x0A 0x00 gives 10.
                    lastGprsActivityTimeInMinute =
                            (((manufacturerData[9] & 0xFF) << 8))
                                    + (manufacturerData[8] & 0xFF);
                    enableGprsField = true;
                }
            } else if (deviceTypeId == 61 || deviceTypeId == 75) {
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

                // Only type 75 also runs the shared advertisement parser; type 61 stops after the
                // GPRS bytes.
                if (deviceTypeId == 75) {
                    parseAdvertisement(smartDeviceModel);
                }
            } else if (deviceTypeId == 53 || deviceTypeId == 46) {
                healthEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 0);
                // powerStatus and isComOkay are not assigned for these types and keep earlier
                // values.
                motionEventAvailable = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 2);
                door1OpenStatus = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 4);
                standByControlStatus = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 5);
                deviceMoving = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 6);
                doorTimeout = isBitSet(mSmartDeviceModel.getAdvertisementInfo(), 7);
                // Only type 53 sets this flag and the hub check. Type 46 leaves both as they were.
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
                                // Taken from the byte without a 0xFF mask, so values 0x80 to 0xFF
                                // arrive negative here. Other branches mask this field.
                                gprsStatus = mSmartDeviceModel.getServiceData()[5];

                                // Bytes 6 and 7 hold the last GPRS activity time
                                if (mSmartDeviceModel.getServiceData().length >= 8) {
                                    int a = mSmartDeviceModel.getServiceData()[6] & 0xFF;
                                    int b = mSmartDeviceModel.getServiceData()[7] & 0xFF;
                                    // Byte 6 is the low byte and byte 7 the high byte. For
                                    // example, 0x3C 0x00 gives 60.
                                    lastGprsActivityTimeInMinute = (b << 8) + a;
                                    enableGprsField = true;
                                }

                                if (mSmartDeviceModel.getServiceData().length >= 9) {
                                    // Also taken unmasked, so the value is signed in the range
                                    // -128 to 127.
                                    productionStatus = mSmartDeviceModel.getServiceData()[8];
                                }
                            }
                        }
                    }
                }
            } else {


                // For unlisted ids the family flags come from the advertised name, not from a
                // MAC-derived name, and the name is not replaced.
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

                // The prefix comes from the advertised name here, unlike the id branches above,
                // which use the MAC-derived name.
                generateSerialNumberPrefix(context, deviceName, mSmartDeviceModel);

                // Check service data uuid is available in that packet or not
                int serviceDataUuid = smartDeviceModel.getScanRecordParsing()
                        .getServiceDataUuid();

                // get the original service data respective to populating fields below by particular service data uuid
                if (getSmartDeviceType() == SmartDeviceType.StockSensor
                        || getSmartDeviceType() == SmartDeviceType.StockSensorIR) {
                    // Only service data under UUID 40579 is decoded for the sensor types below.
                    if (serviceDataUuid == 40579) {
                        byte[] bytes = smartDeviceModel.getScanRecordParsing().getServiceDataUUID
                                (serviceDataUuid);

                        if (bytes != null) {
                            BinaryReader reader = new BinaryReader(bytes);

                            // Bit 0 flags a stock event, bit 4 door open and bit 5 stand-by
                            // control.
                            byte bitField1 = (byte) reader.read();

                            isStockEventAvailable = isBitSet(bitField1, 0);
                            door1OpenStatus = isBitSet(bitField1, 4);
                            standByControlStatus = isBitSet(bitField1, 5);

                            //Second byte
                            reader.read();
                            //Third byte
                            reader.read();
                            int data = reader.read();
                            data = data >> 2;
                            // Drops the two low bits, then adds 18 and divides by 10. For example,
                            // a raw byte of 64 gives 64 >> 2 = 16, and (18 + 16) / 10 = 3.4.
                            stockSensorBatteryVoltage = (18 + data) / 10.0f;


                            //Fifth Byte
                            if(bytes.length >= 5){
                                // Four bytes have been consumed at this point, so length at least
                                // 5 guarantees this byte. Each later threshold likewise counts the
                                // bytes read so far: one value byte, then a two-byte distance.
                                stockSensorCurrentStockValue1 = reader.read();
                                // This method only ever sets the per-slot support flags to true. A
                                // later packet with fewer slots leaves them set.
                                isStockOneDistanceAndValueSupported = true;
                            }
                            // Sixth and seventh bytes for distance
                            if(bytes.length >= 7){
                                // readWord consumes two bytes, so the next value needs length 8.
                                stockSensorDistance1 = reader.readWord();
                            }
                            //Eighth Byte
                            if(bytes.length >= 8){
                                stockSensorCurrentStockValue2 = reader.read();
                                isStockTwoDistanceAndValueSupported = true;
                            }


                            // Ninth and tenth bytes for distance
                            if(bytes.length >= 10){
                                // Length at least 10 covers the second distance, which ends at the
                                // tenth byte.
                                stockSensorDistance2 = reader.readWord();
                            }


                            // Eleventh byte
                            if(bytes.length >= 11){
                                stockSensorCurrentStockValue3 = reader.read();
                                isStockThreeDistanceAndValueSupported = true;
                            }


                            // Twelfth and thirteenth bytes for distance
                            if(bytes.length >= 13){
                                // The third distance occupies the twelfth and thirteenth bytes.
                                stockSensorDistance3 = reader.readWord();
                            }

                            // Fourteenth byte
                            if(bytes.length >= 14){
                                stockSensorCurrentStockValue4 = reader.read();
                                isStockFourDistanceAndValueSupported = true;
                            }


                            // Fifteenth and sixteenth bytes for distance
                            if(bytes.length >= 16){
                                // The fourth distance occupies the fifteenth and sixteenth bytes.
                                stockSensorDistance4 = reader.readWord();
                            }

                            // Seventeenth byte
                            if(bytes.length >= 17){
                                stockSensorCurrentStockValue5 = reader.read();
                                isStockFiveDistanceAndValueSupported = true;
                            }


                            // Eighteenth and nineteenth bytes for distance
                            if(bytes.length >= 19){
                                // The fifth distance occupies the eighteenth and nineteenth bytes,
                                // the last field read.
                                stockSensorDistance5 = reader.readWord();
                            }
                        }
                    }
                }

                if (getSmartDeviceType() == SmartDeviceType.SmartShelf) {
                    if (smartDeviceModel.getScanRecordParsing()
                            .getLengthOfServiceData() >= 7) {
                        if (serviceDataUuid == 40579) {
                            byte[] bytes = smartDeviceModel.getScanRecordParsing()
                                    .getServiceDataUUID(serviceDataUuid);
                            // The bottle count is byte 1, masked to 0 to 255.
                            noOfBottle = bytes[1] & 0xFF;
                            int d1 = bytes[2] & 0xFF;
                            int d2 = bytes[3] & 0xFF;
                            // Byte 2 is the low byte and byte 3 the high byte. For example, 0xE8
                            // 0x03 gives 1000.
                            SmartShelfDistanceInMM = (d2 << 8) + d1;
                        }

                    }
                }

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
                        // Byte 1, masked, gives a battery level from 0 to 255.
                        batteryLevel = bytes[1] & 0xFF;

                        // Each optional field is read only when the packet is long enough to hold
                        // it. A shorter packet leaves the corresponding fields unchanged.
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


                            // Temperature and light status are nested under the firmware check, so
                            // they are never read without it.
                            if (bytes.length >= 6) {
                                byte temperatureByte = bytes[5];
                                // Signed like the other one-byte temperature reads, so 0x80 to
                                // 0xFF come out as -128 to -1.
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

                            // Byte 1 is gprs status; bytes 2 and 3 form the activity time, low
                            // byte first, so 0x78 0x00 gives 120.
                            gprsStatus = bytes[1] & 0xFF;
                            int a = bytes[2] & 0xFF;
                            int b = bytes[3] & 0xFF;
                            lastGprsActivityTimeInMinute = (b << 8) + a;
                            // Index 5 is guarded only by the service-data length check above, not
                            // by bytes.length.
                            setBitField2Value(bytes[5]);
                        }
                        // Set whenever the service data length is at least 7, even when the UUID
                        // is not 40579 and no GPRS field was updated.
                        enableGprsField = true;
                    }
                    // StockGateway also carries RSSI and bit error, which need service data length
                    // at least 11.
                    if (getSmartDeviceType() == SmartDeviceType.StockGateway) {
                        if (smartDeviceModel.getScanRecordParsing()
                                .getLengthOfServiceData() >= 11) {
                            if (serviceDataUuid == 40579) {
                                byte[] bytes = smartDeviceModel.getScanRecordParsing()
                                        .getServiceDataUUID(serviceDataUuid);
                                // Bytes 6 and 7, both masked to 0 to 255.
                                gprsRssi = bytes[6] & 0xFF;
                                gprsBitError = bytes[7] & 0xFF;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e("SmartDevice", e);
        }
    }

}
