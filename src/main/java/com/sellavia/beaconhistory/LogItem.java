/*
 * Parses one binary beacon history record into an event type, id, timestamp and readable parameter
 * string, and converts records to and from JSON. The byte constructor reads a little-endian
 * header, then picks a payload layout by the event code. The small enums below turn raw bytes into
 * names, and DfuEventParam decodes DFU status payloads. json() and fromJson() use the same keys,
 * so a record written by json() can be rebuilt by fromJson(). toJson() produces a different,
 * flatter shape that fromJson() does not read.
 */
package com.sellavia.beaconhistory;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

import org.json.JSONObject;

/**
 * Fields are filled either by the byte constructor or by fromJson. params stays null for events
 * with no payload layout, such as DFU_ENTER_REQUEST.
 */
public class LogItem {
    private Event event;
    private long event_id;
    private Date timestamp;
    /**
     * Device-relative time value as stored in the record; timestamp is this plus the time base
     * given to the constructor.
     */
    private long raw_timestamp;
    /**
     * Base64 of the whole record, header included, kept so json() can export the original bytes.
     */
    private String raw_data;
    private String params;

    /**
     * Empty instance for fromJson, which fills every field itself.
     */
    LogItem() {}

    /**
     * Record layout is a 4-byte event id, an 8-byte raw timestamp, a 1-byte event code, then an
     * event-specific payload. Reading past the end of data throws BufferUnderflowException, so
     * data must be at least as long as the layout for its event.
     */
    LogItem(byte[] data, long time_base) {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // Masking keeps the id unsigned: a stored 0xFFFFFFFF reads as int -1 and becomes
        // 4294967295 here.
        event_id = buffer.getInt() & 0xffffffffL;
        raw_timestamp = buffer.getLong();
        // Date takes milliseconds, so time_base plus raw_timestamp is read as epoch milliseconds;
        // for example, a base of 1000 and a raw value of 500 give 1500 ms after the epoch.
        timestamp = new Date(time_base + raw_timestamp);
        // An unknown code gives a null event, which matches none of the branches below and leaves
        // params null.
        event = Event.fromRaw(buffer.get());
        // Encodes the full input no matter how far the buffer has been read; NO_WRAP keeps it on
        // one line.
        raw_data = Base64.encodeToString(data, Base64.NO_WRAP);

        if (event == Event.BOOT) {
            // Boot payload is a 1-byte reboot reason, then a 4-byte unsigned firmware number.
            RebootReason reason = RebootReason.fromRaw(buffer.get());
            long firmware = buffer.getInt() & 0xffffffffL;
            params = String.format("Reason: %s, firmware: %d", reason.name(), firmware);
        } else if (event == Event.GATT_AUTH) {
            byte[] mac = new byte[6];
            byte type;
            long user_id;
            // Auth payload is 6 MAC bytes, a 4-byte unsigned user id and a 1-byte auth type. The
            // MAC is printed last byte first, so bytes 01 02 03 04 05 06 print as 6:5:4:3:2:1.
            buffer.get(mac);
            user_id = buffer.getInt() & 0xffffffffL;
            type = buffer.get();
            params = String.format("MAC: %x:%x:%x:%x:%x:%x, userID: %d, type: %s", mac[5], mac[4], mac[3], mac[2], mac[1], mac[0], user_id, AuthType.fromRaw(type).name());
        } else if (event == Event.HISTORY_READ) {
            int first_el_id, total_elements;
            // Two unsigned 16-bit values: the id of the first history element read and how many
            // elements were read.
            first_el_id = buffer.getShort() & 0xffff;
            total_elements = buffer.getShort() & 0xffff;
            params = String.format("First element ID: %d, total: %d", first_el_id, total_elements);
        } else if (event == Event.SETTINGS_CHANGE) {
            byte type = buffer.get();
            params = String.format("Type: %s", SettingType.fromRaw(type).name());
        } else if (event == Event.BEACON_EVENT_MG_CALIBRATION) {
            int dev_prev, dev_zero, zr_th, is_sliding;
            // Calibration payload is two unsigned 16-bit values followed by two unsigned bytes,
            // all printed as plain numbers.
            dev_prev = buffer.getShort() & 0xffff;
            dev_zero = buffer.getShort() & 0xffff;
            zr_th = buffer.get() & 0xff;
            is_sliding = buffer.get() & 0xff;
            params = String.format("prev_dev: %d, zero_dev: %d, zero_reset_th: %d, is_sliding: %d",
                                   dev_prev, dev_zero, zr_th, is_sliding);
        } else if (event == Event.BEACON_EVENT_DONGLE_EVENT) {
            // A single unsigned byte printed as a number, with no name lookup.
            int dongle_event = buffer.get() & 0xff;
            params = String.format("Event: %d", dongle_event);
        } else if (event == Event.BEACON_EVENT_DFU_STATUS) {
            // The DFU payload is seven bytes, read by DfuEventParam starting at the current buffer
            // position.
            params = (new DfuEventParam(buffer)).toString();
        }
    }

    public Event getEvent() {
        return event;
    }

    public long getEventId() {
        return event_id;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public long getRawTimestamp() { return raw_timestamp; }

    public String getParams() {
        return params;
    }

    /**
     * Builds flat JSON with the Date as epoch milliseconds. Any exception while building, such as
     * a null event when name() is called, makes it return null instead of throwing.
     */
    JSONObject toJson()
    {
        try {
            return new JSONObject() {
                {
                    put("UtcTimestamp", timestamp.getTime());
                    put("RawTimestamp", raw_timestamp);
                    put("Event", LogItem.this.getEvent().name());
                    put("EventID", LogItem.this.getEventId());
                    put("Params", LogItem.this.getParams());
                }
            };
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Export form that fromJson reads back. time is nested as an object tagged "$tson": "date"
     * with the milliseconds in "v", and the Base64 record is included under "raw". Errors give
     * null, as in toJson.
     */
    public JSONObject json()
    {
        try {
            return new JSONObject(){
                {
                    put("time", new JSONObject(){
                        {
                            put("$tson", "date");
                            put("v", timestamp.getTime());
                        }
                    });
                    put("raw_timestamp", raw_timestamp);
                    put("event_id", LogItem.this.getEventId());
                    put("event_type", LogItem.this.getEvent().name());
                    put("details", LogItem.this.getParams());
                    put("raw", raw_data);
                }
            };
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Rebuilds a record from json() output without re-parsing raw. event_type must be an Event
     * constant name, or valueOf throws IllegalArgumentException.
     */
    public static LogItem fromJson(JSONObject json)
    {
        LogItem item = new LogItem();
        item.timestamp = new Date(json.optJSONObject("time")
                                      .optLong("v"));
        item.raw_timestamp = json.optLong("raw_timestamp");
        item.event_id = json.optLong("event_id");
        item.params = json.optString("details");
        item.event = Event.valueOf(json.optString("event_type"));
        item.raw_data = json.optString("raw");
        return item;
    }

    /**
     * Decodes the DFU status payload: six single-byte codes, bootloader before application for
     * each of stage, last command and last status, followed by one flag byte.
     */
    static class DfuEventParam {
        private NrfDfuObjType bl_stage, app_stage;
        private NrfDfuOp bl_last_command, app_last_command;
        private NrfDfuResult bl_last_status, app_last_status;
        private boolean bl_should_update, app_should_update;
        private boolean bl_is_performed, app_is_performed;

        DfuEventParam(ByteBuffer buffer) {
            bl_stage = NrfDfuObjType.fromRaw(buffer.get());
            app_stage = NrfDfuObjType.fromRaw(buffer.get());
            bl_last_command = NrfDfuOp.fromRaw(buffer.get());
            app_last_command = NrfDfuOp.fromRaw(buffer.get());
            bl_last_status = NrfDfuResult.fromRaw(buffer.get());
            app_last_status = NrfDfuResult.fromRaw(buffer.get());

            byte status_flags = buffer.get();
            // Flag bits are 0x01 bl_should_update, 0x02 app_should_update, 0x04 bl_is_performed
            // and 0x08 app_is_performed; for example, 0x05 sets bl_should_update and
            // bl_is_performed.
            bl_should_update = (status_flags & 0x01) != 0;
            app_should_update = (status_flags & 0x02) != 0;
            bl_is_performed = (status_flags & 0x04) != 0;
            app_is_performed = (status_flags & 0x08) != 0;
        }

        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();

            if (bl_should_update) {
                stringBuilder.append("BL: ");
                stringBuilder.append("started: ").append(bl_is_performed).append(", ");
                stringBuilder.append(bl_stage.name()).append(": ")
                        .append(bl_last_command.name()).append("-").append(bl_last_status.name());
            }

            if (app_should_update) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append("; ");
                }

                stringBuilder.append("APP: ");
                stringBuilder.append("started: ").append(app_is_performed).append(", ");
                stringBuilder.append(app_stage.name()).append(": ")
                        .append(app_last_command.name()).append("-").append(app_last_status.name());
            }

            return stringBuilder.toString();
        }
    }

    enum NrfDfuResult {
        NRF_DFU_RES_CODE_INVALID(0x00),
        NRF_DFU_RES_CODE_SUCCESS(0x01), /**< Success. */
        NRF_DFU_RES_CODE_OP_CODE_NOT_SUPPORTED(0x02), /**< Invalid opcode. */
        NRF_DFU_RES_CODE_INVALID_PARAMETER(0x03), /**< Missing or invalid parameter value. */
        NRF_DFU_RES_CODE_INSUFFICIENT_RESOURCES(0x04), /**< Not enough memory for the data object. */
        NRF_DFU_RES_CODE_INVALID_OBJECT(0x05), /**< Data object does not match the firmware and hardware requirements, the signature is wrong, or parsing the command failed. */
        NRF_DFU_RES_CODE_UNSUPPORTED_TYPE(0x07), /**< Not a valid object type for a Create request. */
        NRF_DFU_RES_CODE_OPERATION_NOT_PERMITTED(0x08), /**< The state of the DFU process does not allow this operation. */
        NRF_DFU_RES_CODE_OPERATION_FAILED(0x0A), /**< Operation failed. */
        NRF_DFU_RES_CODE_EXT_ERROR(0x0B); /**< Extended error. The next byte of the response contains the error code of the extended error. */

        private int num;
        NrfDfuResult(int num) {this.num = (byte)num;}

        /**
         * Linear search over the constants that returns null when no code matches; for example,
         * 0x06 matches none here.
         */
        static NrfDfuResult fromRaw(byte raw) {
            for (final NrfDfuResult type : values()) {
                if (type.num == raw) {
                    return type;
                }
            }
            return null;
        }
    }

    enum NrfDfuOp {
        NRF_DFU_OP_PROTOCOL_VERSION(0x00), /**< Retrieve the DFU Protocol version. */
        NRF_DFU_OP_OBJECT_CREATE(0x01), /**< Create selected object. */
        NRF_DFU_OP_RECEIPT_NOTIF_SET(0x02), /**< Set the number of packets between each CRC notification during firmware image download. */
        NRF_DFU_OP_CRC_GET(0x03), /**< Retrieve the CRC of the currently transferred object. */
        NRF_DFU_OP_OBJECT_EXECUTE(0x04), /**< Execute selected object. */
        NRF_DFU_OP_OBJECT_SELECT(0x06), /**< Select object. */
        NRF_DFU_OP_MTU_GET(0x07), /**< Retrieve the MTU size. */
        NRF_DFU_OP_OBJECT_WRITE(0x08), /**< Write selected object. */
        NRF_DFU_OP_PING(0x09), /**< Ping. */
        NRF_DFU_OP_HARDWARE_VERSION(0x0A), /**< Retrieve the hardware version. */
        NRF_DFU_OP_FIRMWARE_VERSION(0x0B), /**< Retrieve the firmware version. */
        NRF_DFU_OP_ABORT(0x0C), /**< Abort the DFU procedure. */
        NRF_DFU_OP_RESPONSE(0x60), /**< Response. */
        NRF_DFU_OP_INVALID(0xFF); /**< Invalid opcode can be used for error checking. */

        private int num;
        /**
         * Narrowing to byte makes NRF_DFU_OP_INVALID store -1, which equals the signed raw byte
         * 0xFF read from the buffer. Without the cast it would hold 255 and never match.
         */
        NrfDfuOp(int num) {this.num = (byte)num;}

        static NrfDfuOp fromRaw(byte raw) {
            for (final NrfDfuOp type : values()) {
                if (type.num == raw) {
                    return type;
                }
            }
            return null;
        }
    }

    enum NrfDfuObjType {
        NRF_DFU_OBJ_TYPE_INVALID(0x00), /**< Invalid object type. */
        NRF_DFU_OBJ_TYPE_COMMAND(0x01), /**< Command object. */
        NRF_DFU_OBJ_TYPE_DATA(0x02); /**< Data object. */

        private int num;
        NrfDfuObjType(int num) {this.num = (byte)num;}

        static NrfDfuObjType fromRaw(byte raw) {
            for (final NrfDfuObjType type : values()) {
                if (type.num == raw) {
                    return type;
                }
            }
            // Bytes 0 to 2 match; any other byte returns null.
            return null;
        }
    }

    enum RebootReason {
        UNKNOWN(0),
        POWER(1),
        PIN(2),
        WDT(3),
        SOFT(4),
        DFU(5),
        LOCKUP(6),
        OFF(7);

        private int num;
        RebootReason(int num) {this.num = (byte)num;}

        /**
         * Bytes 0 to 7 match; any other byte returns null.
         */
        static RebootReason fromRaw(byte raw) {
            for (final RebootReason type : values()) {
                if (type.num == raw) {
                    return type;
                }
            }
            return null;
        }
    }

    enum AuthType {
        HISTORY(0),
        SETTINGS(1);

        private int num;
        AuthType(int num) {this.num = (byte)num;}

        /**
         * Only 0 and 1 match; any other type byte returns null.
         */
        static AuthType fromRaw(byte raw) {
            for (final AuthType type : values()) {
                if (type.num == raw) {
                    return type;
                }
            }
            return null;
        }
    }

    enum SettingType {
        MOTION(0),
        BEACON(1),
        WIPE_HISTORY(2),
        WIPE_SETTINGS(3),
        RESET_STATS(4),
        TIME(5);

        private int num;
        SettingType(int num) {this.num = (byte)num;}

        /**
         * Bytes 0 to 5 match; any other byte returns null.
         */
        static SettingType fromRaw(byte raw) {
            for (final SettingType type : values()) {
                if (type.num == raw) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum Event {
        BOOT(0),
        GATT_AUTH(1),
        HISTORY_READ(2),
        SETTINGS_CHANGE(3),
        DFU_ENTER_REQUEST(4),
        BEACON_EVENT_DONGLE_EVENT(5),
        BEACON_EVENT_MG_CALIBRATION(6),
        BEACON_EVENT_DFU_STATUS(7);

        private int num;
        Event(int num) {this.num = (byte)num;}

        /**
         * Maps the header's event code byte; codes outside 0 to 7 return null.
         */
        static Event fromRaw(byte raw) {
            for (final Event type : values()) {
                if (type.num == raw) {
                    return type;
                }
            }
            return null;
        }
    }
}
