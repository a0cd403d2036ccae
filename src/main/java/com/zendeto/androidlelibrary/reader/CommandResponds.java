package com.zendeto.androidlelibrary.reader;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.ble.CommandData;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceType;
import com.zendeto.androidlelibrary.ble.SmartDeviceUtils;
import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.model.CommandDataModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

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
                    add(rows, command, status, "key_global_tx_power", String.valueOf((byte) reader.read()));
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

    private static String formatTime(long unixSeconds) {
        return new SimpleDateFormat(SmartDeviceUtils.TIME_FORMAT, Locale.US).format(new Date(unixSeconds * 1000L));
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
