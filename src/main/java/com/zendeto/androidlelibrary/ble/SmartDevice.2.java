package com.zendeto.androidlelibrary.ble;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bugfender.sdk.MyBugfender;
import com.torneren.thirdpartysdk.general.OtherDeviceModel;
import com.zendeto.androidlelibrary.config.DateUtils;
import com.zendeto.androidlelibrary.config.RecordType;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.init.SDKInsigma;
import com.zendeto.androidlelibrary.model.BLETagModel;
import com.zendeto.androidlelibrary.reader.BinaryReader;
import com.zendeto.androidlelibrary.reader.IDataParser;
import com.zendeto.androidlelibrary.sqlite.SqLiteSmartDeviceTypeModel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimeZone;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;
import uk.co.alt236.bluetoothlelib.device.beacon.BeaconType;
import uk.co.alt236.bluetoothlelib.device.beacon.BeaconUtils;
import uk.co.alt236.bluetoothlelib.device.beacon.ibeacon.IBeaconDevice;
import uk.co.alt236.bluetoothlelib.device.beacon.ibeacon.IBeaconDistanceDescriptor;
import uk.co.alt236.bluetoothlelib.util.ByteUtils;

/**
 * Scan result for one device. It adds decoded status flags, beacon data and stock, accelerometer
 * and GPRS readings on top of the base BLE device.
 */
public final class SmartDevice extends BluetoothLeDevice {

    private boolean isFreshDevice;
    private boolean isAssociated;
    private boolean isDissociated;
    private boolean isMultiPasswordEnable;
    private boolean door2OpenStatus;
    private boolean door2Timeout;
    private boolean door3OpenStatus;
    private boolean door3Timeout;
    private boolean isMultiDoorEnable;
    private boolean isInDeepSleep;
    private boolean isTemperatureSensorFaulty;
    private boolean isBitField3Supported;
    private float batteryVoltage;
    private IBeaconDevice iBeacon;
    /**
     * Static, so this is shared by every SmartDevice and every tag list. A POWER_MONITOR id is
     * matched against the last one seen from any device.
     */
    private static int previousRecordId = 0;
    private String SerialNumberPrefix;
    private String SmartDeviceServerName;
    private int hwMajor;
    private int hwMinor;

    public enum BLETYPE {SMART_DEVICE, WELLINGTON_DEVICE, SELLAVIA_DEVICE, BRIVOTEC_DEVICE, NEXO_DEVICE}


    public int getSmartDoorCount() {
        return smartDoorCount;
    }

    private int smartDoorCount;

    /////Stock Event//////////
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
    private float stockSensorBatteryVoltage;

    private boolean isStockEventAvailable;

    private boolean mAccelerometerDataAvailable;
    private int mAccelerometerDataX;
    private int mAccelerometerDataY;
    private int mAccelerometerDataZ;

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

    private boolean isStockOneDistanceAndValueSupported;
    private boolean isStockTwoDistanceAndValueSupported;
    private boolean isStockThreeDistanceAndValueSupported;
    private boolean isStockFourDistanceAndValueSupported;
    private boolean isStockFiveDistanceAndValueSupported;

    private short temperature1;
    private short temperature2;

    public boolean isStockEventAvailable() {
        return isStockEventAvailable;
    }

    public void setStockEventAvailable(boolean stockEventAvailable) {
        isStockEventAvailable = stockEventAvailable;
    }

    public boolean isAccelerometerDataAvailable() {
        return mAccelerometerDataAvailable;
    }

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
     * Static call counter across all instances. It is only used in the debug log to number the
     * records.
     */
    private static int position = 0;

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

    public float getStockSensorBatteryVoltage() {
        return stockSensorBatteryVoltage;
    }

    public int getProductionStatus() {
        return productionStatus;
    }

    private int productionStatus;

    private int gprsRssi;
    private int gprsBitError;

    public int getGprsRssi() {
        return gprsRssi;
    }

    public int getGprsBitError() {
        return gprsBitError;
    }

    /**
     * Decodes one record and appends it to smartTags. Any exception is logged and the record is
     * dropped, so the list is never partly updated.
     */
    public static void processListData(SmartDevice smartDevice, byte[] scanRecord, ArrayList<BLETagModel> smartTags, IDataParser objIDataParser) {
        BLETagModel tag = null;
        try {
            if (scanRecord != null && scanRecord.length != 0) {
                final BinaryReader r = new BinaryReader(scanRecord);

                position = position + 1;
                if (SDKInsigma.isDebug())
                    Log.e("SmartDevice", "processListData: Position => " + position + " data => " + Utils.bytesToHex(scanRecord));
                tag = objIDataParser.parse(smartDevice.getSmartDeviceType(), r);
                if (tag != null) {
                    // A record type outside the RecordType range throws here. The catch below then
                    // drops the tag.
                    RecordType recordType = RecordType.values()[tag.getRecordType()];
                    if (recordType == RecordType.POWER_MONITOR) {
                        // Only a repeat of the immediately preceding id counts as a duplicate. The
                        // same id after a different one is appended again. Id 0 never replaces
                        // anything while previousRecordId is still 0.
                        if (previousRecordId == 0 || previousRecordId != tag.getId()) {
                            previousRecordId = tag.getId();
                            smartTags.add(tag);
                        } else {
                            new BLETagModel();
                            // replace any earlier record carrying the same id
                            Iterator<BLETagModel> iterator = smartTags.iterator();
                            while (iterator.hasNext()) {
                                BLETagModel model = iterator.next();
                                if (model.getId() == tag.getId()) {
                                    iterator.remove();
                                }
                            }
                            smartTags.add(tag);
                            previousRecordId = tag.getId();
                        }
                    } else {
                        smartTags.add(tag);
                    }
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e("SmartDevice", e);
        }
    }

    /**
     * Decodes one hub list entry. If any read fails partway, the exception is logged and no tag is
     * added.
     */
    public static void processSmartHubListData(byte[] scanRecord, ArrayList<BLETagModel> smartTags, IDataParser objIDataParser, boolean _20bytes) {
        try {
            if (scanRecord != null && scanRecord.length != 0) {
                final BinaryReader r = new BinaryReader(scanRecord);

                BLETagModel tag = new BLETagModel();
                // The first three bytes are skipped before the 6-byte MAC.
                r.read();
                r.read();
                r.read();
                String mac = "";
                StringBuilder macaddress = new StringBuilder(r.readHex(6));
                // Inserts a colon between each hex pair, e.g. "112233445566" becomes
                // "11:22:33:44:55:66".
                for (int i = 0; i < macaddress.toString().length(); i = i + 2) {
                    if (mac.isEmpty()) {
                        mac = macaddress.toString().substring(i, i + 2);
                    } else mac = mac + ":" + macaddress.toString().substring(i, i + 2);
                }
                // The two layouts share the 3-byte header and the MAC. After that, one carries
                // RSSI and seen times, the other carries model and version bytes.
                if (_20bytes) {
                    final int rssi = r.readUnsignedByte();
                    // One byte between RSSI and lastseen is skipped.
                    r.read();
                    final long lastseen = r.readUInt();
                    final long firstseen = r.readUInt();
                    tag.setMacAddress(mac);
                    tag.setRssiValue(rssi);
                    tag.setLastSeen(DateUtils.getDateFromMilliseconds(lastseen, TimeZone.getDefault()));
                    tag.setFirstSeen(DateUtils.getDateFromMilliseconds(firstseen, TimeZone.getDefault()));
                } else {
                    int model = r.read();
                    int hwversion = r.read();
                    int hwversionrev = r.read();
                    int nordicmajor = r.read();
                    int nordicminor = r.read();
                    int stmmajor = r.read();
                    int stmminor = r.read();

                    // Any model code other than 0 to 3 falls back to this name.
                    String smartDeviceTypeText = "SmartBeacon";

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

                smartTags.add(tag);
            }
        } catch (Exception e) {
            MyBugfender.Log.e("SmartDevice", e);
        }
    }

    private boolean isSmartTagAon;

    private SmartDeviceModel mSmartDeviceModel;

    public boolean isSmartTagAon() {
        return isSmartTagAon;
    }

    /**
     * With no model attached, the device counts as a plain SMART_DEVICE.
     */
    public BLETYPE getBLEType() {
        if (mSmartDeviceModel == null)
            return BLETYPE.SMART_DEVICE;
        else return mSmartDeviceModel.getBletype();
    }

    public OtherDeviceModel getOtherDeviceModel() {
        if (mSmartDeviceModel != null)
            return mSmartDeviceModel.getOtherDeviceModel();
        else return null;
    }

    public boolean isIBeacon() {
        return this.iBeacon != null && this.iBeacon.getIBeaconData() != null;
    }

    /**
     * The iBeacon getters below return 0, "" or null when the device was never recognised as an
     * iBeacon.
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
     * This only ever sets iBeacon. A later call for a non-iBeacon type keeps the earlier value.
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
     * Puts dashes before bytes 4, 6, 8 and 10, giving the 8-4-4-4-12 form for 16 bytes. Shorter
     * arrays get only the dashes their length reaches.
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
            // Pads to two digits so every byte takes a fixed width, e.g. 0x0A gives "0a".
            if (val <= 0x0F) {
                uuid.append('0');
            }
            uuid.append(Integer.toHexString(val));
        }
        return uuid.toString();
    }

    /**
     * Same hex encoding as calculateUuidString, without dashes.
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
     * Bits 0 and 1 form a two-bit state: 00 is fresh, 10 (bit 1 only) is associated, and 01 (bit 0
     * only) is dissociated. With both bits set, all three flags are false.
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

    private void setBitField3Value(Byte regValue) {
        isBitField3Supported = true;
        isInDeepSleep = isBitSet(regValue, 0);
        isTemperatureSensorFaulty = isBitSet(regValue, 1);
        // Mask 124 keeps bits 2 to 6, so batt is 0 to 31.
        int batt = ((regValue & 124) >> 2);
        if (batt > 0) {
            // A raw value of 1 to 31 maps to 1.9 V to 4.9 V in 0.1 V steps, e.g. 12 gives (12 +
            // 18) / 10 = 3.0 V. A raw 0 is reported as 0 V.
            batt += 18; //convert to voltage
            batteryVoltage = (float) batt / 10f;
        } else {
            batteryVoltage = 0;
        }
    }

    /**
     * Works out the serial prefix, hardware version and reference from the first 10 characters of
     * the device name. It fills hwMajor, hwMinor, SerialNumberPrefix and SmartDeviceServerName as
     * side effects.
     */
    private SqLiteSmartDeviceTypeModel generateSerialNumberPrefix(Context context, String deviceName, SmartDeviceModel _smartDeviceModel) {
        SqLiteSmartDeviceTypeModel sqLiteSmartDeviceTypeModel = new SqLiteSmartDeviceTypeModel();
        sqLiteSmartDeviceTypeModel.setSerialNumberPrefix("SBB-ST0000");
        try {
            if (deviceName != null && deviceName.length() >= 10) {
                // Only the first 10 characters count. Longer names with the same start resolve to
                // the same type.
                String pr = deviceName.substring(0, 10);

                sqLiteSmartDeviceTypeModel.setSerialNumberPrefix(pr);

                // A stored model whose prefix matches ignoring case replaces the locally built
                // default.
                for (SqLiteSmartDeviceTypeModel model : AppConfig.getSqLiteSmartDeviceTypeModel(context, pr)) {
                    if (model.getSerialNumberPrefix().equalsIgnoreCase(pr)) {
                        sqLiteSmartDeviceTypeModel = model;
                        break;
                    }
                }

                // If no stored model supplied a reference, the fields are derived from the prefix
                // itself. For example, "SBB-ST0021" gives hwMajor 2 from index 8, hwMinor 1 from
                // index 9, and reference "ST" from indexes 4 and 5.
                if (TextUtils.isEmpty(sqLiteSmartDeviceTypeModel.getReference())) {
                    sqLiteSmartDeviceTypeModel.setSerialNumberPrefix(pr);
                    try {
                        sqLiteSmartDeviceTypeModel.setHwMajor(Integer.parseInt(pr.substring(8, 9)));
                    } catch (NumberFormatException e) {
                        // A non-digit at index 8 or 9 falls back to 2 and 1 instead of failing the
                        // whole lookup.
                        sqLiteSmartDeviceTypeModel.setHwMajor(2);
                        MyBugfender.Log.e("SmartDevice", e);
                    }

                    try {
                        sqLiteSmartDeviceTypeModel.setHwMinor(Integer.parseInt(pr.substring(9, 10)));
                    } catch (NumberFormatException e) {
                        sqLiteSmartDeviceTypeModel.setHwMinor(1);
                        MyBugfender.Log.e("SmartDevice", e);
                    }

                    sqLiteSmartDeviceTypeModel.setReference(pr.substring(4, 6));
                }
            } else {
                // A null name or one shorter than 10 characters gets the default prefix with
                // hardware version 0.0.
                sqLiteSmartDeviceTypeModel.setSerialNumberPrefix("SBB-ST0000");
                sqLiteSmartDeviceTypeModel.setHwMajor(0);
                sqLiteSmartDeviceTypeModel.setHwMinor(0);
                sqLiteSmartDeviceTypeModel.setReference("ST");
            }
            // If an exception occurs above, hwMajor and hwMinor keep their previous values.
            hwMajor = sqLiteSmartDeviceTypeModel.getHwMajor();
            hwMinor = sqLiteSmartDeviceTypeModel.getHwMinor();
        } catch (Exception e) {
            MyBugfender.Log.e("SmartDevice", e);
        }

        try {
            if (sqLiteSmartDeviceTypeModel != null) {
                SerialNumberPrefix = sqLiteSmartDeviceTypeModel.getSerialNumberPrefix();
            }
            // An empty prefix, or one of 6 characters or fewer, is replaced by "0000000" before
            // the type and server-name lookups.
            if (TextUtils.isEmpty(SerialNumberPrefix)) {
                SerialNumberPrefix = "0000000";
            } else if (SerialNumberPrefix.length() <= 6) {
                SerialNumberPrefix = "0000000";
            }
        } catch (Exception e) {
            MyBugfender.Log.e("SmartDevice", e);
        }

        // This must run after the prefix is settled, since both lookups key on SerialNumberPrefix.
        findSmartDeviceType(SerialNumberPrefix, _smartDeviceModel);
        SmartDeviceServerName = getSmartDeviceServerName(context, SerialNumberPrefix);

        return sqLiteSmartDeviceTypeModel;
    }

}
