/*
 * Adapts the parent decoder to a model with shorter periodic rows, overriding only the row
 * decoders, the event-record decoder and the CSV helpers. Sample walking, event-log layout, header
 * JSON and every register read and write are inherited unchanged. The row stride in extractCSV
 * therefore still comes from the header's sample length, not from the field count here.
 */
package com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects;

import com.brivotec.carelbtlesdk.tasks.LogUtils;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Periodic rows carry six 2-byte fields, 12 bytes per row. Event log ids 1-5 hold the tenths
 * values that ids 6-10 hold in BrivotecPJEZ; there are no boolean event logs.
 */
public class BrivotecPJEZSmall extends BrivotecPJEZ {

    /**
     * Reads fields at +0 to +10, with the temperature at +8 printed as tenths (raw 235 gives
     * "23.5"). The leading ", " and trailing newline match the parent's row text.
     */
    @Override
    protected StringBuilder extractCSVrow(Byte[] data, int offset) {

        StringBuilder strb = new StringBuilder();

        short LOG_DOOR_SHORT = LogUtils.decodeShort(data, offset + 0);
        short LOG_DOOR_LONG = LogUtils.decodeShort(data, offset + 0 + 2);
        short LOG_COMPRESSOR = LogUtils.decodeShort(data, offset + 0 + 4);
        short LOG_LIGHT = LogUtils.decodeShort(data, offset + 0 + 6);
        short LOG_TEMPERATURE = LogUtils.decodeShort(data, offset + 0 + 8);
        short LOG_COMPRESSOR_START = LogUtils.decodeShort(data, offset + 0 + 10);

        strb.append(String.format(Locale.ENGLISH, ", %d,", LOG_DOOR_SHORT));
        strb.append(String.format(Locale.ENGLISH, " %d,", LOG_DOOR_LONG));
        strb.append(String.format(Locale.ENGLISH, " %d,", LOG_COMPRESSOR));
        strb.append(String.format(Locale.ENGLISH, " %d,", LOG_LIGHT));
        strb.append(String.format(Locale.ENGLISH, " %.1f,", (float) LOG_TEMPERATURE / 10));
        strb.append(String.format(Locale.ENGLISH, " %d\n", LOG_COMPRESSOR_START));

        return strb;
    }

    /**
     * data_offset still comes from the inherited decodeEventLog. Ids outside 1-5 yield DT alone.
     */
    @Override
    protected JSONObject decodeEventLogRecord(int data_offset, int sample_length, Byte[] data, int record_index, int log_id) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("DT", LogUtils.decodeTimestamp(data, record_index * 4));
            switch (log_id) {
                case 1: {
                    jsonObject.put("St", String.format(Locale.ENGLISH, "%.1f", (float) LogUtils.decodeShort(data, data_offset) / 10));
                    break;
                }
                case 2: {
                    jsonObject.put("rd", String.format(Locale.ENGLISH, "%.1f", (float) LogUtils.decodeShort(data, data_offset) / 10));
                    break;
                }
                case 3: {
                    jsonObject.put("r4", String.format(Locale.ENGLISH, "%.1f", (float) LogUtils.decodeShort(data, data_offset) / 10));
                    break;
                }
                case 4: {
                    jsonObject.put("r5", String.format(Locale.ENGLISH, "%.1f", (float) LogUtils.decodeShort(data, data_offset) / 10));
                    break;
                }
                case 5: {
                    jsonObject.put("St2", String.format(Locale.ENGLISH, "%.1f", (float) LogUtils.decodeShort(data, data_offset) / 10));
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    protected JSONObject getPeriodicLogRecordDecodeJson(Byte[] data, int offset) {
        JSONObject jsonObject = new JSONObject();

        try {
            short LOG_DOOR_SHORT = LogUtils.decodeShort(data, offset + 0);
            short LOG_DOOR_LONG = LogUtils.decodeShort(data, offset + 0 + 2);
            short LOG_COMPRESSOR = LogUtils.decodeShort(data, offset + 0 + 4);
            short LOG_LIGHT = LogUtils.decodeShort(data, offset + 0 + 6);

            // The zero defaults are never written out, since both keys are skipped whenever these
            // fields are not read.
            short LOG_TEMPERATURE = 0;
            short LOG_COMPRESSOR_START = 0;
            // The check tests the whole array length, not offset. An 8-byte array at offset 0
            // yields only DS, DL, COMP and LIGHT. A longer array reads +8 and +10 whatever the
            // offset.
            if (data.length > 8) {
                LOG_TEMPERATURE = LogUtils.decodeShort(data, offset + 0 + 8);
                LOG_COMPRESSOR_START = LogUtils.decodeShort(data, offset + 0 + 10);
            }

            jsonObject.put("DS", LOG_DOOR_SHORT);
            jsonObject.put("DL", LOG_DOOR_LONG);
            jsonObject.put("COMP", LOG_COMPRESSOR);
            jsonObject.put("LIGHT", LOG_LIGHT);
            if (data.length > 8) {
                jsonObject.put("TEMP", String.format(Locale.ENGLISH, "%.1f", ((float) LOG_TEMPERATURE / 10)));
                jsonObject.put("COMP_S", LOG_COMPRESSOR_START);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected String getCSVHeader() {
        return "TIMESTAMP, LOG_DOOR_SHORT, LOG_DOOR_LONG, LOG_COMPRESSOR, LOG_LIGHT, LOG_TEMPERATURE, LOG_COMPRESSOR_START \n";
    }

    /**
     * Public here widens the protected parent method, which Java allows. It returns six NULLs, one
     * per field of extractCSVrow.
     */
    @Override
    public String getCSVNULL() {
        return ", NULL, NULL, NULL, NULL, NULL, NULL\n";
    }
}
