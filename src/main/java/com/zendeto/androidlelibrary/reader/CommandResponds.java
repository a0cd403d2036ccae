package com.zendeto.androidlelibrary.reader;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.ble.CommandData;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceType;
import com.zendeto.androidlelibrary.ble.SmartDeviceUtils;
import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.config.DateUtils;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.model.CommandDataModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Turns a device's reply to a command into the rows the screens show and test: the first row is
 * the acknowledgement (byte 0: 1 accepted, 0 refused, StatusId carries it on every row), and the
 * rows after it are the values the reply carries for that command. Multi-byte values are
 * little-endian, times are Unix seconds. A reply shorter than its layout keeps the rows read up to
 * that point.
 */
public final class CommandResponds {
    private static final String TAG = CommandResponds.class.getName();
    public static final String KEY_STATUS = "key_status";

    /** Whether the connected device takes the larger BLE 5 packets (set by SmartDeviceManager). */
    public static boolean isBle5Supported = false;

    private CommandResponds() {
    }

    /**
     * @param data          the reply (or the collected replies) to decode
     * @param commandData   the command in flight; its request bytes tell which sub command was asked
     * @param responseCount how many replies were collected, for commands answered in several parts
     */
    public static ArrayList<CommandDataModel> getCommandResponds(SmartDevice smartDevice, byte[] data, Commands command,
                                                                 CommandData commandData, int responseCount) {
        ArrayList<CommandDataModel> rows = new ArrayList<>();
        if (command == null || data == null || data.length == 0) {
            return rows;
        }
        BinaryReader reader = new BinaryReader(data);
        int status = reader.read();
        add(rows, command, status, KEY_STATUS, status == 1 ? "Success" : "Failed");
        try {
            switch (command) {
                case SET_VALIDATE_PASSWORD:
                    addFirmware(rows, command, status, smartDevice, reader);
                    add(rows, command, status, "Current Event Index", String.valueOf(reader.readWord()));
                    add(rows, command, status, "Last Read Event Index", String.valueOf(reader.readWord()));
                    int sequence = reader.readWord();
                    sequence = sequence + reader.read() * 256 * 256;
                    add(rows, command, status, "Command Sequence", String.valueOf(sequence));
                    break;
                case FIRMWARE_DETAIL:
                    addFirmware(rows, command, status, smartDevice, reader);
                    break;
                case EVENT_COUNT:
                    add(rows, command, status, "Current Event Index", String.valueOf(reader.readWord()));
                    add(rows, command, status, "RangeOf Event Id", String.valueOf(reader.readWord()));
                    break;
                case FETCH_DATA:
                case LATEST_N_EVENTS:
                case READ_AVAILABLE_UNREAD_EVENT:
                case READ_OLDEST_N_EVENT:
                case READ_EVENT_X_TO_Y:
                    add(rows, command, status, "Record Count", String.valueOf(reader.readWord()));
                    break;
                case CURRENT_TIME:
                    add(rows, command, status, "Time of device", formatTime(reader.readUInt()));
                    // A Smart Vision device adds the three image capture times of SET_DOOR_OPEN_COUNT,
                    // in the UTC text that command's write reads back.
                    for (int image = 1; image <= 3 && reader.available() >= 4; image++) {
                        add(rows, command, status, "Image " + image + " Enable Date", formatUtcTime(reader.readUInt()));
                    }
                    break;
                case READ_CONFIGURATION_PARAMETER:
                    // The fields of SET_INTERVAL, SET_ADVERTISING_PERIOD and SET_SENSOR_THRESHOLD,
                    // then the environment interval.
                    add(rows, command, status, "Periodic Interval (In Minutes)", String.valueOf(reader.readUnsignedByte()));
                    add(rows, command, status, "Advertising Period (Milliseconds)", String.valueOf(reader.readWord()));
                    add(rows, command, status, "Temperature out of threshold", String.valueOf(reader.readShort()));
                    add(rows, command, status, "Light out of threshold", String.valueOf(reader.readShort()));
                    add(rows, command, status, "Humidity out of threshold", String.valueOf(reader.readUnsignedByte()));
                    add(rows, command, status, "Movement threshold G Value", String.valueOf(reader.readUnsignedByte()));
                    add(rows, command, status, "Movement threshold Time", String.valueOf(reader.readUnsignedByte()));
                    add(rows, command, status, "Environment Interval (In Minutes)", String.valueOf(reader.readUnsignedByte()));
                    break;
                case READ_CAMERA_SETTING:
                case READ_CAMERA2_SETTING:
                    // The fields of SET_CAMERA_SETTING, in its order; its two-byte values are high
                    // byte first (the image calibration reads them back by position).
                    add(rows, command, status, "Brightness", String.valueOf((byte) reader.readUnsignedByte()));
                    add(rows, command, status, "Contrast", String.valueOf((byte) reader.readUnsignedByte()));
                    add(rows, command, status, "Saturation", String.valueOf((byte) reader.readUnsignedByte()));
                    add(rows, command, status, "Shutter Speed", String.valueOf((short) reader.readWordReverse()));
                    add(rows, command, status, "Camera Quality", String.valueOf((byte) reader.readUnsignedByte()));
                    add(rows, command, status, "Effect", String.valueOf((byte) reader.readUnsignedByte()));
                    add(rows, command, status, "Light Mode", String.valueOf((byte) reader.readUnsignedByte()));
                    add(rows, command, status, "Camera Clock", String.valueOf((byte) reader.readUnsignedByte()));
                    add(rows, command, status, "Cdly", String.valueOf((short) reader.readWordReverse()));
                    add(rows, command, status, "Drive", String.valueOf((byte) reader.readUnsignedByte()));
                    break;
                case READ_GYROSCOPE_DATA:
                    // The two trigger angles measured, the fields of SET_DOOR_OPEN_ANGLE, those of
                    // SET_DOOR_OPEN_COUNT but its times (CURRENT_TIME carries them), and the door
                    // opens counted so far.
                    add(rows, command, status, "Angle 1(Door open, image trigger)", String.valueOf(reader.readUnsignedByte()));
                    add(rows, command, status, "Angle 2(Door close, image trigger)", String.valueOf(reader.readUnsignedByte()));
                    add(rows, command, status, "Door Close Angle 2", String.valueOf(reader.readUnsignedByte()));
                    add(rows, command, status, "Trigger Delta", String.valueOf(reader.readUnsignedByte()));
                    add(rows, command, status, "Door Open Angle 1", String.valueOf(reader.readUnsignedByte()));
                    add(rows, command, status, "Image Capture Mode", String.valueOf(reader.readUnsignedByte()));
                    add(rows, command, status, "Cam Sequence", String.valueOf(reader.readUnsignedByte()));
                    add(rows, command, status, "Door Open Count", String.valueOf(reader.readUnsignedByte()));
                    add(rows, command, status, "Image Capture Enable Option", String.valueOf(reader.readUnsignedByte()));
                    add(rows, command, status, "Image Capture Per Time Slot", String.valueOf(reader.readUnsignedByte()));
                    add(rows, command, status, "Current Door Open Count", String.valueOf(reader.readUnsignedByte()));
                    break;
                case READ_ENERGY_SAVING_VALUE:
                    // The fields of SET_ENERGY_SAVNG_MODE: a leading 1, then the start and end minute
                    // of the day (0xFFFF: no window), as the "HH:MM-HH:MM" text its write parses.
                    reader.readUnsignedByte();
                    int start = reader.readWord();
                    int end = reader.readWord();
                    add(rows, command, status, "Energy Saving Time", start == 0xFFFF ? "--:--"
                            : String.format(Locale.US, "%02d:%02d-%02d:%02d", start / 60, start % 60, end / 60, end % 60));
                    break;
                case READ_EDDYSTONE:
                    addEddystone(rows, command, status, reader);
                    break;
                case READ_BATTERY_MODE_TIMEOUT:
                    // The fields of WRITE_BATTERY_MODE_TIMEOUT: sub command, then the timeout.
                    add(rows, command, status, "key_sub_command_id", String.valueOf(reader.readUnsignedByte()));
                    add(rows, command, status, "Battery Mode Timeout", String.valueOf(reader.readWord()));
                    break;
                case GET_SH_APN:
                    // Each read answers the fields SET_SH_APN writes after the sub command.
                    int apnSubCommand = reader.readUnsignedByte();
                    if ((apnSubCommand == 1 || apnSubCommand == 2) && (commandData == null || commandData.getCount() == 0)) {
                        // An APN (1) or URL (2) read starts with the header SET_SH_APN writes: the
                        // packet count, then the text length (the manager hands it on when no
                        // packet follows).
                        Utils.apnResponseCount = reader.readUnsignedByte();
                        add(rows, command, status, apnSubCommand == 1 ? "Smarthub APN Count" : "Smarthub URL Count",
                                String.valueOf(Utils.apnResponseCount));
                    } else if (apnSubCommand == 1 || apnSubCommand == 2) {
                        // The last text packet: the manager has joined the text of all packets.
                        add(rows, command, status, apnSubCommand == 1 ? "Smarthub APN" : "Smarthub URL", Utils.shApnResponseString);
                        Utils.shApnResponseString = "";
                    } else if (apnSubCommand == 3) {
                        add(rows, command, status, "GPRS Interval", String.valueOf(reader.readWord()));
                        add(rows, command, status, "GPS Interval", String.valueOf(reader.readWord()));
                        add(rows, command, status, "Health Interval", String.valueOf(reader.readWord()));
                    } else if (apnSubCommand == 4) {
                        add(rows, command, status, "GPS without motion Interval", String.valueOf(reader.readWord()));
                        add(rows, command, status, "GPS with motion Interval", String.valueOf(reader.readWord()));
                    } else if (apnSubCommand == 5 || apnSubCommand == 6 || apnSubCommand == 7) {
                        // A flag (the manager reads 1 as done), then the hub's event index, image index
                        // or battery level.
                        add(rows, command, status, apnSubCommand == 5 ? "Event Index Status" : apnSubCommand == 6 ? "Image Index Status" : "Power Status",
                                String.valueOf(reader.readUnsignedByte()));
                        add(rows, command, status, apnSubCommand == 5 ? "Different Event Index" : apnSubCommand == 6 ? "Image Index" : "Battery Level",
                                String.valueOf(reader.readWord()));
                    }
                    break;
                case SET_SH_APN:
                    // An APN (1) or URL (2) packet is acknowledged with its sequence number.
                    int packetType = reader.readUnsignedByte();
                    if (packetType == 1 || packetType == 2) {
                        add(rows, command, status, packetType == 1 ? "SET SH APN" : "SET SH URL", String.valueOf(reader.readUnsignedByte()));
                    }
                    break;
                case READ_ALL_PROGRAMMING_PARAMETERS:
                    // Sub command 0; 1 (the instant temperature) has no field a caller reads.
                    if (requestedSubCommand(commandData) == 0) {
                        addProgrammingParameters(rows, command, status, reader);
                    }
                    break;
                case SET_ENERGY_METER_CALIBRATION:
                    // Whether calibration still runs (1; 0 ended), then whether the device must be
                    // restarted to start again. The dashboard compares both values by reference.
                    add(rows, command, status, "Completion status", String.valueOf(reader.readUnsignedByte()).intern());
                    add(rows, command, status, "Restart Required", String.valueOf(reader.readUnsignedByte()).intern());
                    break;
                case READ_ENERGY_METER_ALL_PARAMETER:
                    // The active power measured (watts), a float as the calibration writes its values.
                    add(rows, command, status, "KW(Active power)", String.valueOf(Float.intBitsToFloat((int) reader.readUInt())));
                    break;
                case READ_IMAGE_FILE_TABLE:
                    // The image count (high byte first, as the manager reads it), then one record a
                    // packet: image number, status, file size and the sequence number that
                    // READ_IMAGE_SPECIFIC_SEQUENCE and DELETE_IMAGE take, all high byte first.
                    int imageCount = reader.readWordReverse();
                    add(rows, command, status, "Image Count", String.valueOf(imageCount));
                    for (int image = 0; image < imageCount; image++) {
                        add(rows, command, status, "ImageNumber", String.valueOf(reader.readWordReverse()));
                        add(rows, command, status, "Image Status", String.valueOf(reader.readUnsignedByte()));
                        add(rows, command, status, "Image File Size", String.valueOf(reader.readInt32BE()));
                        add(rows, command, status, "Image Sequence Number", String.valueOf(reader.readInt32BE()));
                    }
                    break;
                case READ_ASSOCIATION_PARAMETER:
                    int subCommandId = reader.read();
                    add(rows, command, status, "Sub Command ID", String.valueOf(subCommandId));
                    if (subCommandId == 1) {
                        add(rows, command, status, "Association Status", String.valueOf(reader.read()));
                        add(rows, command, status, "Association Time", formatTime(reader.readUInt()));
                    } else if (subCommandId == 3) {
                        add(rows, command, status, "Cooler SN", reader.readString(reader.available()).trim());
                    }
                    break;
                case GET_DFU_MACADDRESS:
                    add(rows, command, status, "MACAddress", formatMac(reader.readHex(6)));
                    break;
                case GET_SERIAL_NUMBER_OF_DEVICE:
                    add(rows, command, status, "Serial Number", reader.readString(reader.available()).trim());
                    break;
                case READ_GLOBAL_TX_POWER:
                    // The fields of SET_GLOBAL_TX_POWER: two 1 bytes, then the tx power in dBm.
                    reader.readWord();
                    add(rows, command, status, "key_global_tx_power", String.valueOf((byte) reader.readUnsignedByte()));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return rows;
    }

    /** Application firmware, then the vision (STM) firmware for Smart Vision devices. */
    private static void addFirmware(ArrayList<CommandDataModel> rows, Commands command, int status,
                                    SmartDevice smartDevice, BinaryReader reader) throws Exception {
        int major = reader.readUnsignedByte();
        int minor = reader.readUnsignedByte();
        int stmMajor = reader.readUnsignedByte();
        int stmMinor = reader.readUnsignedByte();
        add(rows, command, status, "Firmware", Utils.getDeviceFirmware(major, minor));
        if (smartDevice != null && SmartDeviceType.isSmartVision(smartDevice.getName())) {
            add(rows, command, status, "Vision Firmware", Utils.getDeviceFirmware(stmMajor, stmMinor));
        }
    }

    /**
     * The 15 fields of SET_PROGRAMMING_PARAMETERS after its leading 0, in its order (the dashboard
     * reads them back by position): temperatures and the control differential in tenths, the three
     * modes as the text of the option whose position was written; then the compressor state and
     * the system error.
     */
    private static void addProgrammingParameters(ArrayList<CommandDataModel> rows, Commands command, int status,
                                                 BinaryReader reader) throws Exception {
        add(rows, command, status, "Start Up Temp", String.valueOf(reader.readShort() / 10f));
        add(rows, command, status, "Shut Down Temp", String.valueOf(reader.readShort() / 10f));
        add(rows, command, status, "Compressor Delay", String.valueOf(reader.readUnsignedByte()));
        add(rows, command, status, "High Temp Alarm", String.valueOf(reader.readUnsignedByte()));
        add(rows, command, status, "Low Temp Alarm", String.valueOf(reader.readUnsignedByte()));
        add(rows, command, status, "Control Differential", String.valueOf((byte) reader.readUnsignedByte() / 10f));
        add(rows, command, status, "Defrosting Cycle Time", String.valueOf(reader.readUnsignedByte()));
        add(rows, command, status, "Defrost Lasting Time", String.valueOf(reader.readUnsignedByte()));
        add(rows, command, status, "Dripping Time Before Recooling", String.valueOf(reader.readUnsignedByte()));
        add(rows, command, status, "Defrost Mode", option(reader.readUnsignedByte(), "Electrical heating", "Thermal-air"));
        add(rows, command, status, "Temp On Display", option(reader.readUnsignedByte(), "Real-Time temp", "Temp before defrosting"));
        add(rows, command, status, "Forcible Refrigeration Temp", String.valueOf((byte) reader.readUnsignedByte()));
        add(rows, command, status, "Temp Evaporator To Stop Defrosting", String.valueOf(reader.readUnsignedByte()));
        add(rows, command, status, "Fan Mode", option(reader.readUnsignedByte(),
                "Working with compressor and fan stop temp", "Working fan stop temp"));
        add(rows, command, status, "Fan Stop Temp", String.valueOf((byte) reader.readUnsignedByte()));
        add(rows, command, status, "Compressor State", String.valueOf(reader.readUnsignedByte()));
        add(rows, command, status, "System Error", String.valueOf(reader.readUnsignedByte()));
    }

    private static String option(int position, String... options) {
        return position < options.length ? options[position] : String.valueOf(position);
    }

    /** The sub command the request asked for (the byte after the opcode); 0 when it has none. */
    private static int requestedSubCommand(CommandData commandData) {
        byte[] request = commandData != null ? commandData.getRequestData() : null;
        return request != null && request.length > 1 ? request[1] : 0;
    }

    /**
     * The fields of SET_EDDYSTONE after the frame (sub command) and parameter ids the reply starts
     * with; both ids come first, as the screen needs them before the values.
     */
    private static void addEddystone(ArrayList<CommandDataModel> rows, Commands command, int status,
                                     BinaryReader reader) throws Exception {
        int subCommandId = reader.readUnsignedByte();
        int parameterId = reader.readUnsignedByte();
        add(rows, command, status, "key_sub_command_id", String.valueOf(subCommandId));
        add(rows, command, status, "key_parameter_id", String.valueOf(parameterId));
        if (parameterId == 3) {
            add(rows, command, status, "key_broadcast_tx_power", String.valueOf((byte) reader.readUnsignedByte()));
            add(rows, command, status, "key_advertising_interval", String.valueOf(reader.readWord()));
            add(rows, command, status, "key_energy_saving_power_tx", String.valueOf((byte) reader.readUnsignedByte()));
            add(rows, command, status, "key_energy_saving_advertising_interval", String.valueOf(reader.readWord()));
        } else if (subCommandId == 1 && parameterId == 1) {
            add(rows, command, status, "KEY_ENABLE_IBEACON", String.valueOf(reader.readUnsignedByte()));
            add(rows, command, status, "key_enable_eddystone_beacon_uid", String.valueOf(reader.readUnsignedByte()));
            add(rows, command, status, "key_enable_eddystone_beacon_url", String.valueOf(reader.readUnsignedByte()));
            add(rows, command, status, "key_enable_eddystone_beacon_tlm", String.valueOf(reader.readUnsignedByte()));
        } else if (subCommandId == 2 && parameterId == 1) {
            String uuid = reader.readHex(16);
            add(rows, command, status, "key_ibeacon_uuid", uuid.substring(0, 8) + "-" + uuid.substring(8, 12) + "-"
                    + uuid.substring(12, 16) + "-" + uuid.substring(16, 20) + "-" + uuid.substring(20));
        } else if (subCommandId == 2 && parameterId == 2) {
            add(rows, command, status, "key_major", String.valueOf(reader.readWord()));
            add(rows, command, status, "key_minor", String.valueOf(reader.readWord()));
            add(rows, command, status, "key_rssi", String.valueOf((byte) reader.readUnsignedByte()));
        } else if (subCommandId == 3 && parameterId == 1) {
            add(rows, command, status, "key_uid_namespace", reader.readHex(10));
            add(rows, command, status, "key_uid_instance", reader.readHex(6));
        } else if (subCommandId == 4 && parameterId == 1) {
            add(rows, command, status, "key_eddystone_url", readEddystoneUrl(reader));
        }
    }

    /** Scheme code, then the text with its expansion codes, zero-padded at the end. */
    private static String readEddystoneUrl(BinaryReader reader) throws Exception {
        int scheme = reader.readUnsignedByte();
        StringBuilder url = new StringBuilder(scheme < Utils.urlSchemePrefix.length ? Utils.urlSchemePrefix[scheme] : "");
        byte[] text = reader.readByteArray(reader.available());
        int end = text.length;
        while (end > 0 && text[end - 1] == 0) {
            end--;
        }
        for (int i = 0; i < end; i++) {
            int code = text[i] & 0xFF;
            url.append(code < Utils.urlDomainCode.length ? Utils.urlDomainCode[code] : String.valueOf((char) code));
        }
        return url.toString();
    }

    private static String formatTime(long unixSeconds) {
        return new SimpleDateFormat(SmartDeviceUtils.TIME_FORMAT, Locale.US).format(new Date(unixSeconds * 1000L));
    }

    private static String formatUtcTime(long unixSeconds) {
        SimpleDateFormat format = new SimpleDateFormat(DateUtils.DATE_TIME_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(unixSeconds * 1000L));
    }

    /** "AABBCCDDEEFF" as "AA:BB:CC:DD:EE:FF". */
    private static String formatMac(String hex) {
        StringBuilder mac = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            if (mac.length() > 0) {
                mac.append(':');
            }
            mac.append(hex, i, i + 2);
        }
        return mac.toString();
    }

    private static void add(ArrayList<CommandDataModel> rows, Commands command, int status, String title, String value) {
        CommandDataModel model = new CommandDataModel();
        model.Command = command;
        model.CommandId = command.getCommandsIndex();
        model.StatusId = status;
        model.Title = title;
        model.Data = value;
        rows.add(model);
    }
}
