/*
 * Classifies a scanned BLE device from its address, serial number and advertisement, fills a
 * SmartDeviceModel with what it finds, and hands any device it does not accept to
 * OtherDeviceCheck.isValid. It also builds the current-time payload that is written to a device.
 * isValid is the entry point. It first copies any Eddystone UID fields into the model. Then, for
 * addresses with one of two prefixes, or for any address when the static prefix check is off, it
 * either decodes manufacturer data through isValidDevice or checks the serial prefix and reads
 * service data. The prefix-check flag is static, so setMacAddressPrefixCheck changes the behaviour
 * of every instance.
 */
package com.zendeto.androidlelibrary.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.torneren.thirdpartysdk.general.OtherDeviceCheck;
import com.zendeto.androidlelibrary.config.SmartDeviceConfig;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

public final class SmartDeviceUtils {
    /**
     * Log tag made from the fully qualified class name, passed to every error log in this class.
     */
    private static final String TAG = SmartDeviceUtils.class.getName();
    /**
     * Equals the -1 that List.indexOf returns when the serial prefix is not in the known device
     * list.
     */
    public static final int INVALID_POSITION = -1;

    /**
     * The three UUIDs differ only in their first group; the service UUID's second pair of hex
     * digits matches COOLER_IOT_SMART_DEVICE_SERVICE_UUID.
     */
    public static final UUID CommandService = UUID.fromString("81469e83-ef6f-42af-b1c6-f339dbdce2ea");
    public static final UUID NotifyCharacteristic = UUID.fromString("8146c201-ef6f-42af-b1c6-f339dbdce2ea");
    public static final UUID CommandCharacteristic = UUID.fromString("8146c203-ef6f-42af-b1c6-f339dbdce2ea");

    /**
     * Pattern in SimpleDateFormat syntax, with a 24-hour clock.
     */
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final String COOLER_IOT_SMART_DEVICE_SERVICE_UUID = "9E83";
    /**
     * 0xFF is the standard BLE advertising data type for manufacturer specific data.
     */
    private static final byte OLD_SMARTDEVICE_ADTYPE = (byte) 0xFF;
    /**
     * 0x16 is the standard BLE advertising data type for service data with a 16-bit UUID, the same
     * value as SERVICE_DATA_ADVTYPE.
     */
    private static final byte SMART_DEVICE_ADTYPE = (byte) 0x16;

    public static final int SERVICE_DATA_ADVTYPE = (0x16);
    /**
     * Eddystone frame-type bytes: 0x00 marks a UID frame, 0x10 a URL frame and 0x20 a TLM frame;
     * readEddyStoneUID checks only the UID value.
     */
    private static final byte TYPE_UID = (0x00);
    private static final byte TYPE_URL = (0x10);
    private static final byte TYPE_TLM = (0x20);

    /**
     * Static and shared by all instances; when false, isValid sends every address down the cooler
     * path instead of only the two known prefixes.
     */
    private static Boolean enableMacAddressPrefixCheck = true;

    /**
     * True only for the listed device types; getCurrentTimeUtc appends the 2-byte time zone offset
     * only for these. A null device throws here, and getCurrentTimeUtc catches that after it has
     * already written the time bytes.
     */
    public static boolean isTimeZoneOffsetSupported(SmartDevice smartDevice) {
        return smartDevice.getSmartDeviceType() == SmartDeviceType.SmartTag2G
                || smartDevice.getSmartDeviceType() == SmartDeviceType.SmartTrackAON
                || smartDevice.getSmartDeviceType() == SmartDeviceType.CoolerVending
                || smartDevice.getSmartDeviceType() == SmartDeviceType.SmartTag3G
                || smartDevice.getSmartDeviceType() == SmartDeviceType.SmartTag4G
                || smartDevice.getSmartDeviceType() == SmartDeviceType.SmartTag4GV2
                || smartDevice.getSmartDeviceType() == SmartDeviceType.SmartTag5GS
                || smartDevice.getSmartDeviceType() == SmartDeviceType.SmartTag5G
                || smartDevice.getSmartDeviceType() == SmartDeviceType.SmartTag3G_V3
                || smartDevice.getSmartDeviceType() == SmartDeviceType.SmartTag4G_V3
                || smartDevice.getSmartDeviceType() == SmartDeviceType.SmartTag4GS_V3
                || smartDevice.getSmartDeviceType() == SmartDeviceType.SmartTag5GS_V3
                || smartDevice.getSmartDeviceType() == SmartDeviceType.SmartTag5G_V3
                || smartDevice.getSmartDeviceType() == SmartDeviceType.SmartTagM4G
                || smartDevice.getSmartDeviceType() == SmartDeviceType.SmartTagSwire
                || smartDevice.getSmartDeviceType() == SmartDeviceType.TemperatureTracker
                || smartDevice.getSmartDeviceType() == SmartDeviceType.DoitBeacon
                || smartDevice.getSmartDeviceType() == SmartDeviceType.SmartBeaconV1R1
                || smartDevice.getSmartDeviceType() == SmartDeviceType.SmartVisionV6R2
                || smartDevice.getSmartDeviceType() == SmartDeviceType.SmartVisionV7R1
                || smartDevice.getSmartDeviceType() == SmartDeviceType.PencilSmartVision
                || smartDevice.getSmartDeviceType() == SmartDeviceType.SmartVisionV7R2
                || smartDevice.getSmartDeviceType() == SmartDeviceType.IceCamVision
                || smartDevice.getSmartDeviceType() == SmartDeviceType.PencilSmartVisionAonM95
                || smartDevice.getSmartDeviceType() == SmartDeviceType.ImberaCMD
                || smartDevice.getSmartDeviceType() == SmartDeviceType.SollatekGBR4
                || smartDevice.getSmartDeviceType() == SmartDeviceType.SollatekFFMB
                || smartDevice.getSmartDeviceType() == SmartDeviceType.SollatekFFM2BB
                || smartDevice.getSmartDeviceType() == SmartDeviceType.SollatekFFX
                || smartDevice.getSmartDeviceType() == SmartDeviceType.SollatekFFXY
                || smartDevice.getSmartDeviceType() == SmartDeviceType.SollatekFFXV2
                || smartDevice.getSmartDeviceType() == SmartDeviceType.SollatekFFXYV2
                || smartDevice.getSmartDeviceType() == SmartDeviceType.SollatekGBR3
                || smartDevice.getSmartDeviceType() == SmartDeviceType.SollatekJEA
                || smartDevice.getSmartDeviceType() == SmartDeviceType.SollatekGBR1
                || smartDevice.getSmartDeviceType() == SmartDeviceType.StockSensor
                || smartDevice.getSmartDeviceType() == SmartDeviceType.StockSensorIR
                || smartDevice.getSmartDeviceType() == SmartDeviceType.SmartHubWifi
                || smartDevice.getSmartDeviceType() == SmartDeviceType.SollatekFDE
                || smartDevice.getSmartDeviceType() == SmartDeviceType.SollatekGMC4;
    }

    /**
     * Returns 4 or 6 bytes: UTC seconds since the epoch as a little-endian int, then the local
     * offset in minutes when the device type supports it. If an exception occurs, the bytes
     * written so far are still returned.
     */
    public static byte[] getCurrentTimeUtc(SmartDevice smartDevice) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // Current Time (UTC)
            int currentTime = (int) (System.currentTimeMillis() / 1000);
            // Little-endian order puts the least significant byte first, so 0x12345678 seconds
            // becomes 78 56 34 12.
            ByteBuffer byteBuffer = ByteBuffer.allocate(4);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putInt(currentTime);
            byte[] currentTimeByte = byteBuffer.array();
            outputStream.write(currentTimeByte);

            // Time Zone Offset Local (minute)
            if (isTimeZoneOffsetSupported(smartDevice)) {
                Calendar calendar = Calendar.getInstance();
                // Offset in minutes including daylight saving. For example, UTC+5:30 gives
                // 19,800,000 ms / 60000 = 330 = 0x014A, written as 4A 01. For UTC-5 the value is
                // -300, whose low 16 bits give D4 FE in two's complement.
                int timeZoneOffset = (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 60000;
                byte byte0 = (byte) (timeZoneOffset & 0xFF);
                byte byte1 = (byte) ((timeZoneOffset >> 8) & 0xFF);
                byte[] timeZoneOffsetByte = {byte0, byte1};
                outputStream.write(timeZoneOffsetByte);
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return outputStream.toByteArray();
    }

    /**
     * Not synchronized, and it affects every later isValid call on any instance.
     */
    public static void setMacAddressPrefixCheck(boolean isEnableMacAddressPrefixCheck) {
        enableMacAddressPrefixCheck = isEnableMacAddressPrefixCheck;
    }

    /**
     * Reads an Eddystone UID frame from the service data. Byte 0 is the frame type, byte 1 the TX
     * power, bytes 2-11 the 10-byte namespace and bytes 12-17 the 6-byte instance. Each is stored
     * on the model as lowercase hex, for example 20 and 12 characters. macId is not used in the
     * body.
     */
    private void readEddyStoneUID(String macId, SmartDeviceModel smartDeviceModel,
                                  ScanRecordParsing scanRecordParsing) {
        if (smartDeviceModel == null) {
            return;
        }
        if (scanRecordParsing == null) {
            return;
        }
        // A UID frame shorter than 18 bytes throws inside the loops before either setter runs, so
        // the exception is logged and the model keeps its earlier Eddystone values.
        try {
            byte[] eddyStoneUID = scanRecordParsing.getServiceData(SmartDeviceConfig.EDDYSTONE_UID_SERVICE);
            if (null == eddyStoneUID) {
                return;
            }

            // Only frame type 0x00 (UID) is decoded; URL, TLM and empty frames leave the model
            // untouched.
            if (eddyStoneUID.length > 0 && eddyStoneUID[0] == TYPE_UID) {
                String nameSpaceId = "";
                String instance = "";
                String nameSpace = "";
                for (int i = 2; i < 12; i++) {
                    nameSpaceId = nameSpaceId + String.format("%02x", eddyStoneUID[i]);

                    if (i == 6) {
                        nameSpace += "-0000-0000-0000-";
                    }

                    nameSpace += String.format("%02x", eddyStoneUID[i]);
                }

                for (int i = 12; i < 18; i++) {
                    instance = instance + String.format("%02x", eddyStoneUID[i]);
                }

                smartDeviceModel.setEddyStoneNameSpace(nameSpaceId);
                smartDeviceModel.setEddyStoneInstance(instance);
            } else {
                return;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Synchronized on the instance, so concurrent scan callbacks validate one device at a time.
     * The cooler path returns the model early only when it marks it valid; every other outcome,
     * including an exception anywhere in the try, ends in OtherDeviceCheck.isValid with the raw
     * scan record bytes.
     */
    public synchronized SmartDeviceModel isValid(Context context, ScanType scanType, boolean isFreeModeEnable,
                                                 ScanResult scanResult, String serialNumber,
                                                 BluetoothDevice bluetoothDevice, int rssi,
                                                 SmartDeviceModel smartDeviceModel) {
        String macId;
        boolean isCooler = false;

        try {
            // Trimmed so that the startsWith prefix checks below compare from the first character.
            macId = bluetoothDevice.getAddress().trim();

            readEddyStoneUID(macId, smartDeviceModel, smartDeviceModel.getScanRecordParsing());

            // Only these two address prefixes take the cooler path, unless the prefix check is off.
            if (!enableMacAddressPrefixCheck || macId.startsWith("1C:CA:E3") || macId.startsWith("48:E6:95")) {
                isCooler = true;
            }

            if (isCooler) {
                // With no serial number, validity rests only on the manufacturer data, decoded by
                // isValidDevice.
                if (TextUtils.isEmpty(serialNumber)) {
                    // Called with isValid false so that only a recognised device type can mark the
                    // model valid.
                    isValidDevice(scanType, false, macId, smartDeviceModel);

                    if (smartDeviceModel.isValidDevice()) {
                        return smartDeviceModel;
                    }

                    return OtherDeviceCheck.isValid(context, scanType, isFreeModeEnable, scanResult, serialNumber,
                            bluetoothDevice, rssi, smartDeviceModel.getScanRecordParsing().getBytes(), smartDeviceModel);
                } else {
                    String serialPrefix = "";

                    // Takes the first three characters, or the whole serial when shorter, as the
                    // key into the valid-device list; "XYZ123" gives "XYZ" and "XY" stays "XY".
                    if (serialNumber.length() < 3) {
                        serialPrefix = serialNumber.trim();
                    } else {
                        serialPrefix = serialNumber.substring(0, 3).trim();
                    }

                    int position = Arrays.asList(SmartDeviceType.getValidDevice()).indexOf(serialPrefix);


                    // Unknown prefixes, and serials starting with the first six characters of the
                    // DoitBeacon prefix, are judged by their manufacturer data, as in the
                    // empty-serial case.
                    if (position == INVALID_POSITION || serialNumber.startsWith(SmartDeviceType.DoitBeacon.getSerialNumberPrefix().substring(0, 6).trim())) {
                        isValidDevice(scanType, false, macId, smartDeviceModel);

                        if (smartDeviceModel.isValidDevice()) {
                            return smartDeviceModel;
                        }

                        return OtherDeviceCheck.isValid(context, scanType, isFreeModeEnable, scanResult, serialNumber,
                                bluetoothDevice, rssi, smartDeviceModel.getScanRecordParsing().getBytes(), smartDeviceModel);
                    } else {
                        // Clears any device type that an earlier isValidDevice call stored on the
                        // same model, because this branch never sets one.
                        resetFlag(smartDeviceModel);

                        boolean isValidSerial = false;
                        // The prefix is known on this branch, so isValidSerial ends up true
                        // exactly when scanType is null; with any scan type set, the device goes
                        // to OtherDeviceCheck.
                        if (scanType == null) {
                            if (Arrays.asList(SmartDeviceType.getValidDevice()).indexOf(serialPrefix) > -1) {
                                isValidSerial = true;
                            }
                        }

                        // Only a full 18-character serial is accepted; "XYZ" plus 15 more
                        // characters passes, while a 17-character serial falls through to
                        // OtherDeviceCheck.
                        if (serialNumber.length() == 18 && isValidSerial) {
                            int manufacturerId = smartDeviceModel.getScanRecordParsing().getServiceDataUuid();
                            // With service data under this UUID, the whole service data payload is
                            // kept on the model and its first byte becomes the advertisement info.
                            if (manufacturerId == 0x9E83) {
                                byte[] manufacturerSpecificData = smartDeviceModel.getScanRecordParsing().getServiceDataUUID(manufacturerId);
                                smartDeviceModel.setServiceData(manufacturerSpecificData);

                                smartDeviceModel.setAdvertisementInfo(manufacturerSpecificData[0]);
                            } else if (manufacturerId == 0xFF3F) {
                                byte[] manufacturerSpecificData = smartDeviceModel.getScanRecordParsing().getManufacturerSpecificData(manufacturerId);
                                smartDeviceModel.setAdvertisementInfo(manufacturerSpecificData[0]);
                            } else {
                                return OtherDeviceCheck.isValid(context, scanType, isFreeModeEnable, scanResult,
                                        serialNumber, bluetoothDevice, rssi, smartDeviceModel.getScanRecordParsing().getBytes(), smartDeviceModel);
                            }

                            // Reached only through one of the two accepted data sources; any other
                            // id returned above.
                            smartDeviceModel.setValidDevice(true);
                            return smartDeviceModel;
                        } else {
                            return OtherDeviceCheck.isValid(context, scanType, isFreeModeEnable, scanResult, serialNumber,
                                    bluetoothDevice, rssi, smartDeviceModel.getScanRecordParsing().getBytes(), smartDeviceModel);
                        }
                    }
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }

        return OtherDeviceCheck.isValid(context, scanType, isFreeModeEnable, scanResult, serialNumber,
                bluetoothDevice, rssi, smartDeviceModel.getScanRecordParsing().getBytes(), smartDeviceModel);
    }

    /**
     * Device type 0 is the value left when no manufacturer data has been decoded on this path.
     */
    private synchronized void resetFlag(SmartDeviceModel smartDeviceModel) {
        smartDeviceModel.setDeviceType(0);
    }

    /**
     * Decodes manufacturer data for three accepted company ids. Byte 6, taken unsigned, selects
     * the device type, and the type decides which bytes become alarm status, bit fields or
     * advertisement info. The model is marked valid only when a handled type sets isValid and
     * macId is non-empty. Callers in this class always pass isValid as false. Exceptions are
     * logged and leave whatever fields were already set.
     */
    private synchronized void isValidDevice(ScanType scanType, boolean isValid, String macId,
                                            SmartDeviceModel smartDeviceModel) {
        try {
            byte[] manufacturerSpecificData = null;

            int manufacturerId = smartDeviceModel.getScanRecordParsing().getManufacturerId();
            if (manufacturerId == 0x5678 || manufacturerId == 0x0437 || manufacturerId == 0x046A) {
                manufacturerSpecificData = smartDeviceModel.getScanRecordParsing().getManufacturerSpecificData(manufacturerId);
            }

            // At least 7 bytes are needed to read the type byte at index 6; shorter or missing
            // data leaves the type unset and the device invalid.
            if (manufacturerSpecificData != null && manufacturerSpecificData.length >= 7) {
                // Masked so that bytes above 0x7F read as 128-255; 0xC8 gives 200, not -56.
                int deviceType = manufacturerSpecificData[6] & 0xFF;

                smartDeviceModel.setDeviceType(deviceType);

                // A null scanType means an unfiltered scan, where all the types below are
                // accepted. A non-null scanType accepts only type 59, and only for
                // CoolerVendingOnly.
                if (scanType == null) {
                    // Device types carrying the alarm status or bit fields in the manufacturer data
                    switch (deviceType) {
                        case 5:
                        case 8:
                        case 9:
                        case 11:
                        case 69:
                        case 80:
                        case 89:
                        case 90:
                            isValid = true;
                            setAdvertisementByte(smartDeviceModel, manufacturerSpecificData, 13);
                            break;
                        case 2:
                        case 61:
                        case 73:
                        case 75:
                            isValid = true;
                            setAdvertisementByte(smartDeviceModel, manufacturerSpecificData, 12);
                            break;
                        case 1:
                            isValid = true;
                            // Each bounds check skips only the optional field; the type is still
                            // valid when the payload is too short to carry it.
                            if (manufacturerSpecificData.length > 15) {
                                smartDeviceModel.setAlarmStatus(manufacturerSpecificData[15]);
                            }
                            break;
                        case 45:
                            isValid = true;
                            if (manufacturerSpecificData.length > 16) {
                                smartDeviceModel.setBitField2(manufacturerSpecificData[16]);
                            }
                            break;
                        case 52:
                            isValid = true;
                            if (manufacturerSpecificData.length > 16) {
                                smartDeviceModel.setBitField2(manufacturerSpecificData[15]);
                            }
                            break;
                        case 7:
                            if (manufacturerSpecificData.length > 12) {
                                smartDeviceModel.setAlarmStatus(manufacturerSpecificData[12]);
                            }
                            isValid = true;
                            break;
                        case 6:
                            if (manufacturerSpecificData.length > 13) {
                                smartDeviceModel.setAlarmStatus(manufacturerSpecificData[13]);
                            }
                            isValid = true;
                            break;
                        default:
                            break;
                    }

                    // Device types carrying their advertisement in the service data
                    switch (deviceType) {
                        case 68:
                            int manufacturerId1 = smartDeviceModel.getScanRecordParsing().getServiceDataUuid();
                            if (manufacturerId1 == 0x9E83) {
                                // The service data is read with its own indexes: byte 0 is the
                                // advertisement info, byte 2 is bit field 2 and, for some types,
                                // byte 3 is bit field 3.
                                byte[] manufacturerSpecificData1 = smartDeviceModel.getScanRecordParsing().getServiceDataUUID(manufacturerId1);
                                smartDeviceModel.setServiceData(manufacturerSpecificData1);

                                smartDeviceModel.setAdvertisementInfo(manufacturerSpecificData1[0]);
                                smartDeviceModel.setBitField2(manufacturerSpecificData1[2]);
                            }
                            isValid = true;
                            break;
                        case 46:
                            int manufacturerId2 = smartDeviceModel.getScanRecordParsing().getServiceDataUuid();
                            if (manufacturerId2 == 0x9E83) {
                                byte[] manufacturerSpecificData1 = smartDeviceModel.getScanRecordParsing().getServiceDataUUID(manufacturerId2);
                                smartDeviceModel.setServiceData(manufacturerSpecificData1);

                                smartDeviceModel.setAdvertisementInfo(manufacturerSpecificData1[0]);
                                smartDeviceModel.setBitField2(manufacturerSpecificData1[2]);
                                smartDeviceModel.setBitField3(manufacturerSpecificData1[3]);
                            }
                            isValid = true;
                            break;
                        case 53:
                        case 79:
                        case 81:
                            int manufacturerId3 = smartDeviceModel.getScanRecordParsing().getServiceDataUuid();
                            if (manufacturerId3 == 0x9E83) {
                                byte[] manufacturerSpecificData1 = smartDeviceModel.getScanRecordParsing().getServiceDataUUID(manufacturerId3);
                                smartDeviceModel.setServiceData(manufacturerSpecificData1);

                                smartDeviceModel.setAdvertisementInfo(manufacturerSpecificData1[0]);
                                smartDeviceModel.setBitField2(manufacturerSpecificData1[2]);
                                smartDeviceModel.setBitField3(manufacturerSpecificData1[3]);
                            }
                            isValid = true;
                            break;
                        case 72:
                        case 84:
                        case 85:
                            // Types 72, 84 and 85 share one helper that stores service data,
                            // advertisement info and bit field 2.
                            parseVisionData(smartDeviceModel);
                            isValid = true;
                            break;
                        default:
                            // Every type not named in this switch, including unknown ones, gets
                            // byte 7 as advertisement info but stays invalid unless the first
                            // switch accepted it.
                            smartDeviceModel.setAdvertisementInfo(manufacturerSpecificData[7]);
                    }
                } else {
                    switch (deviceType) {
                        case 59:
                            // Type 59 always gets advertisement info from byte 7, but it is valid
                            // only for this scan type. Bytes 15 and 16 become bit fields 3 and 2
                            // when the payload is longer than 16 bytes.
                            if (scanType.equals(ScanType.CoolerVendingOnly)) {
                                if (manufacturerSpecificData.length > 16) {
                                    smartDeviceModel.setBitField3(manufacturerSpecificData[15]);
                                    smartDeviceModel.setBitField2(manufacturerSpecificData[16]);
                                }
                                isValid = true;
                            }
                            smartDeviceModel.setAdvertisementInfo(manufacturerSpecificData[7]);
                            break;
                        default:
                            smartDeviceModel.setAdvertisementInfo(manufacturerSpecificData[7]);
                    }
                }
            }

            // An empty macId never marks the model valid, even for an accepted type.
            if (!TextUtils.isEmpty(macId)) {
                if (isValid) {
                    smartDeviceModel.setValidDevice(true);
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }

    }


    /*--------------------------------------------------------
     --------Helper Methods for parsing different Types-------
     --------------------------------------------------------*/

    private void setAdvertisementByte(SmartDeviceModel smartDeviceModel, byte[] manufacturerSpecificData, int index) {
        if (manufacturerSpecificData.length > index) {
            smartDeviceModel.setAlarmStatus(manufacturerSpecificData[index]);
        }
    }

    /**
     * Does nothing unless the service data UUID is 0x9E83. Otherwise it keeps the service data and
     * takes byte 0 as the advertisement info and byte 2 as bit field 2, so the payload must have
     * at least 3 bytes.
     */
    private void parseVisionData(SmartDeviceModel smartDeviceModel) {
        int manufacturerId1 = smartDeviceModel.getScanRecordParsing().getServiceDataUuid();
        if (manufacturerId1 == 0x9E83) {
            byte[] manufacturerSpecificData1 = smartDeviceModel.getScanRecordParsing().getServiceDataUUID(manufacturerId1);
            smartDeviceModel.setServiceData(manufacturerSpecificData1);

            smartDeviceModel.setAdvertisementInfo(manufacturerSpecificData1[0]);
            smartDeviceModel.setBitField2(manufacturerSpecificData1[2]);
        }
    }
}
