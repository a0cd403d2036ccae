/*
 * Decodes log data and reads or writes controller registers over a BLE device connection for one
 * device model. Periodic-log rows are located through the header's sample count, last sample index
 * and timestamps, then turned into JSON objects keyed by short field names. Event logs become one
 * JSON object per record, holding a timestamp and one value chosen by log id. Register operations
 * call read03 or write16 on the BrivotecBLEDevice and treat 0x1F (read) or 0xA1 (write) as
 * success. Each returns a Pair whose first element is a fixed result code for that operation.
 * Timezone and timestamp writes are followed by a write of 1 to register 10080, and the protected
 * decoders and CSV helpers are what a subclass overrides to change the row layout.
 */
package com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects;

import android.bluetooth.BluetoothProfile;
import android.util.Log;
import android.util.Pair;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEStatusListener;
import com.brivotec.carelbtlesdk.tasks.LogUtils;

import java.nio.ByteBuffer;
import java.util.BitSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields, so an instance carries no state between calls; every public method implements
 * IBrivotecDeviceOperation.
 */
public class BrivotecPJEZ implements IBrivotecDeviceOperation {

    /**
     * Walks rows idx_row up to skip_samples - 1 and appends one JSON object per row to jsonArray,
     * stopping early if the device disconnects. The data array is read from offset 0 for the first
     * row of this call, so it must hold only the rows of this batch.
     */
    @Override
    public Pair<Boolean, String> extractCSV(BrivotecBLEStatusListener brivotecBLEStatusListener,
                                            JSONArray jsonArray,
                                            BrivotecBLELogHeader brivotecBLELogHeader,
                                            BitSet bitSet,
                                            Byte[] data,
                                            int idx_row,
                                            int skip_samples) {

        StringBuilder strb = new StringBuilder();
        boolean valid_csv = false;

        // jump to data samples rows. Each row rapresents one sample
        // Size of rows is predefined and registered with Sample_length property
        int row_idx = 0;

        // The parameter idx_row itself is the cursor; if it already equals or exceeds skip_samples
        // the loop does nothing and valid_csv stays false.
        for (; idx_row < skip_samples; idx_row++) {

            // Checked on every row so a disconnect mid-batch stops the walk while keeping the
            // objects already appended.
            if (brivotecBLEStatusListener.getDevice().getStatus() != BluetoothProfile.STATE_CONNECTED) {
                Log.e("BRIVOTEC_BLE_DEMO", "Device Not Connected!");
                break;
            }

            // extract sample timestamp
            int sample_ts = brivotecBLELogHeader.getUtc_start_log_timestamp() + (brivotecBLELogHeader.getSample_time() * idx_row);

            // list ranges from 0 to x, but samples needs to be printed starting from start_log_timestamp
            int sample_idx = idx_row;
            // A full log is a ring buffer whose oldest slot follows last_sample_index, with
            // timestamps counted back from the last one. Example: count 10, last index 3, sample
            // time 60: idx_row 0 gives slot 4 and last_ts - 540, idx_row 9 gives slot 3 and
            // last_ts. A log that is not full is read from slot 0 with timestamps counted forward
            // from the start.
            if (brivotecBLELogHeader.getCurrent_samples() == brivotecBLELogHeader.getSamples_count()) {
                sample_idx = (brivotecBLELogHeader.getLast_sample_index() + 1 + idx_row) % brivotecBLELogHeader.getSamples_count();
                sample_ts = brivotecBLELogHeader.getUtc_last_log_timestamp() -
                        brivotecBLELogHeader.getSample_time() * (brivotecBLELogHeader.getSamples_count() - idx_row - 1);
            }

            // The bitSet is indexed by ring slot (sample_idx), not by row; a clear bit yields an
            // object with only the timestamp.
            if (!bitSet.get(sample_idx)) {
                try {
                    // fill missing samples with null values timestamp
                    jsonArray.put(getContentDataJson(sample_ts, null, 0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // get samples rows
                try {
                    // The offset uses row_idx, which starts at 0 in each call and advances for
                    // missing rows too, so the k-th visited row reads from k * sample_length
                    // whether or not earlier rows were present.
                    jsonArray.put(getContentDataJson(sample_ts, data, row_idx * brivotecBLELogHeader.getSample_length()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            row_idx++;

            // set csv to be valid after at least 1 sample has been read
            valid_csv = true;
        }

        // The first element is true once any row was visited, even if every visited row was
        // missing.
        return new Pair<>(valid_csv, strb.toString());
    }

    /**
     * Reads 17 consecutive 2-byte fields (34 bytes) from offset. The text starts with ", " and
     * ends with a newline so that it follows a timestamp column. The fields at +18 and +20 are
     * printed as tenths, e.g. raw 235 gives "23.5" and -45 gives "-4.5". Locale.ENGLISH keeps a
     * dot as the decimal mark.
     */
    protected StringBuilder extractCSVrow(Byte[] data, int offset) {
        StringBuilder strb = new StringBuilder();

        short LOG_DOOR_SHORT = LogUtils.decodeShort(data, offset + 0);
        short LOG_DOOR_LONG = LogUtils.decodeShort(data, offset + 0 + 2);
        short LOG_COMPRESSOR = LogUtils.decodeShort(data, offset + 0 + 4);
        short LOG_DEFROST = LogUtils.decodeShort(data, offset + 0 + 6);
        short LOG_FAN = LogUtils.decodeShort(data, offset + 0 + 8);
        short LOG_LIGHT = LogUtils.decodeShort(data, offset + 0 + 10);
        short LOG_PULL_DOWN = LogUtils.decodeShort(data, offset + 0 + 12);
        short LOG_POFF_SHORT = LogUtils.decodeShort(data, offset + 0 + 14);
        short S_SUMMER = LogUtils.decodeShort(data, offset + 0 + 16);
        short LOG_DEFROST_TEMP = LogUtils.decodeShort(data, offset + 0 + 18);
        short LOG_TEMPERATURE = LogUtils.decodeShort(data, offset + 0 + 20);
        short LOG_HVOLT = LogUtils.decodeShort(data, offset + 0 + 22);
        short LOG_LVOLT = LogUtils.decodeShort(data, offset + 0 + 24);
        short LOG_COMPRESSOR_START = LogUtils.decodeShort(data, offset + 0 + 26);
        short SPV_EC_1 = LogUtils.decodeShort(data, offset + 0 + 28);
        short SPV_EC_2 = LogUtils.decodeShort(data, offset + 0 + 30);
        short LOG_S_MODE = LogUtils.decodeShort(data, offset + 0 + 32);

        strb.append(String.format(Locale.ENGLISH, ", %d,", LOG_DOOR_SHORT));
        strb.append(String.format(Locale.ENGLISH, " %d,", LOG_DOOR_LONG));
        strb.append(String.format(Locale.ENGLISH, " %d,", LOG_COMPRESSOR));
        strb.append(String.format(Locale.ENGLISH, " %d,", LOG_DEFROST));
        strb.append(String.format(Locale.ENGLISH, " %d,", LOG_FAN));
        strb.append(String.format(Locale.ENGLISH, " %d,", LOG_LIGHT));
        strb.append(String.format(Locale.ENGLISH, " %d,", LOG_PULL_DOWN));
        strb.append(String.format(Locale.ENGLISH, " %d,", LOG_POFF_SHORT));
        strb.append(String.format(Locale.ENGLISH, " %d,", S_SUMMER));
        strb.append(String.format(Locale.ENGLISH, " %.1f,", (float) LOG_DEFROST_TEMP / 10));
        strb.append(String.format(Locale.ENGLISH, " %.1f,", (float) LOG_TEMPERATURE / 10));
        strb.append(String.format(Locale.ENGLISH, " %d,", LOG_HVOLT));
        strb.append(String.format(Locale.ENGLISH, " %d,", LOG_LVOLT));
        strb.append(String.format(Locale.ENGLISH, " %d,", LOG_COMPRESSOR_START));
        strb.append(String.format(Locale.ENGLISH, " %d,", SPV_EC_1));
        strb.append(String.format(Locale.ENGLISH, " %d,", SPV_EC_2));
        strb.append(String.format(Locale.ENGLISH, " %d\n", LOG_S_MODE));

        return strb;
    }

    @Override
    public JSONArray decodeEventLog(BrivotecBLELogHeader log_header, BrivotecBLELog log_content) {
        JSONArray jsonArray = new JSONArray();

        // No records means no reads of the log content at all.
        if (log_header.getCurrent_samples() == 0)
            return jsonArray;

        // start of event content: samples count
        int data_offset = log_header.getSamples_count() * 4;

        // Records are read in storage order from 0, not rotated by last_sample_index as periodic
        // rows are.
        for (int x = 0; x < log_header.getCurrent_samples(); x++) {
            jsonArray.put(decodeEventLogRecord(data_offset,
                    log_header.getSample_length(),
                    log_content.getLog(),
                    x,
                    log_header.getLog_id()));
            // increment data offset
            data_offset += log_header.getSample_length();
        }

        return jsonArray;
    }

    /**
     * DT comes from the timestamp area at record_index * 4, and the value from data_offset, which
     * the caller supplies. Ids 1-5 are read as booleans, and ids 6-10 as shorts formatted as
     * tenths strings. Any other id yields DT alone. An exception is printed and the partly filled
     * object is still returned.
     */
    protected JSONObject decodeEventLogRecord(int data_offset, int sample_length, Byte[] data, int record_index, int log_id) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("DT", LogUtils.decodeTimestamp(data, record_index * 4));
            switch (log_id) {
                case 1: {
                    jsonObject.put("s_EE", LogUtils.decodeBoolean(data, data_offset));
                    break;
                }
                case 2: {
                    jsonObject.put("s_EF", LogUtils.decodeBoolean(data, data_offset));
                    break;
                }
                case 3: {
                    jsonObject.put("s_RSF", LogUtils.decodeBoolean(data, data_offset));
                    break;
                }
                case 4: {
                    jsonObject.put("s_CHT", LogUtils.decodeBoolean(data, data_offset));
                    break;
                }
                case 5: {
                    jsonObject.put("RTC_FAIL_DETECT", LogUtils.decodeBoolean(data, data_offset));
                    break;
                }
                case 6: {
                    jsonObject.put("St", String.format(Locale.ENGLISH, "%.1f", (float) LogUtils.decodeShort(data, data_offset) / 10));
                    break;
                }
                case 7: {
                    jsonObject.put("rd", String.format(Locale.ENGLISH, "%.1f", (float) LogUtils.decodeShort(data, data_offset) / 10));
                    break;
                }
                case 8: {
                    jsonObject.put("r4", String.format(Locale.ENGLISH, "%.1f", (float) LogUtils.decodeShort(data, data_offset) / 10));
                    break;
                }
                case 9: {
                    jsonObject.put("r5", String.format(Locale.ENGLISH, "%.1f", (float) LogUtils.decodeShort(data, data_offset) / 10));
                    break;
                }
                case 10: {
                    jsonObject.put("St2", String.format(Locale.ENGLISH, "%.1f", (float) LogUtils.decodeShort(data, data_offset) / 10));
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Reads one register at 29 and takes a big-endian short as tenths, e.g. bytes 00 EB give 235
     * and 23.5. A successful read with no bytes returns 800 with a null value; any other status
     * returns 801.
     */
    @Override
    public Pair<Integer, Float> getTemperature(BrivotecBLEDevice brivotecBLEDevice,
                                               int timeout) throws InterruptedException {

        // do operation read holding register and get result
        Pair<Integer, byte[]> result = brivotecBLEDevice.read03(29, 1, timeout);

        // success
        if (result.first == 0x1F) {
            Float t_value = null;
            if (result.second != null) {
                ByteBuffer bb = ByteBuffer.wrap(result.second);
                bb.position(0);
                t_value = (float) bb.getShort() / 10;
            }
            return new Pair<>(800, t_value);
        }
        return new Pair<>(801, null);
    }

    @Override
    public Pair<Integer, Void> setSetpoint(BrivotecBLEDevice brivotecBLEDevice,
                                           float setpoint,
                                           int timeout) throws InterruptedException {

        // The cast truncates toward zero: 4.25 becomes 42 (stored as 4.2) and -3.75 becomes -37.
        // The short cast then keeps only the low 16 bits.
        int t_value = (int) (setpoint * 10);
        byte[] t_value_bytes = ByteBuffer.allocate(2).putShort((short) t_value).array();

        // do operation write single register and get result
        Pair<Integer, byte[]> result = brivotecBLEDevice.write16(27, t_value_bytes, timeout);

        // success
        if (result.first == 0xA1)
            return new Pair<>(600, null);

        return new Pair<>(601, null);
    }

    @Override
    public  Pair<Integer, Float> getSetpoint(BrivotecBLEDevice brivotecBLEDevice, int timeout) throws InterruptedException {

        // do operation read holding register and get result
        Pair<Integer, byte[]> result = brivotecBLEDevice.read03(0, 43, timeout);

        // success
        if (result.first == 0x1F) {
            Float sp_value = null;
            if (result.second != null) {
                ByteBuffer bb = ByteBuffer.wrap(result.second);

                // Register 27 starts at byte 27 * 2 = 54. The response needs at least 56 bytes,
                // since a shorter array makes position or getShort throw out of this method.
                bb.position(54);
                sp_value = (float) bb.getShort() / 10;
            }
            return new Pair<>(700, sp_value);
        }
        return new Pair<>(701, null);
    }

    /**
     * Writes a fixed command word to register 10002, the same word resetLogs writes there after
     * its log-clear write; 1020 on 0xA1, 1021 otherwise.
     */
    @Override
    public Pair<Integer, Void> refreshEEPROM(BrivotecBLEDevice brivotecBLEDevice, int timeout) throws InterruptedException {

        byte[] cmd_value_bytes = ByteBuffer.allocate(2).putShort((short) 0b0000_0110_0000_0111).array();

        // do operation write single register and get result
        Pair<Integer, byte[]> resp = brivotecBLEDevice.write16(10002, cmd_value_bytes, timeout);

        // success
        if (resp.first == 0xA1)
            return new Pair<>(1020, null);

        return new Pair<>(1021, null);
    }

    @Override
    public Pair<Integer, Void> setTimezone(BrivotecBLEDevice brivotecBLEDevice, String posix_tz, int timeout) throws InterruptedException {

        int br_addr = 10040;

        boolean br_result = true;
        boolean cmd_result = true;

        int i = 0;
        while (i < posix_tz.length()) {
            // Takes two characters per register, or one for the last character of an odd-length
            // string; an empty string writes no chunks and only sends the commit.
            String subStr = (posix_tz.substring(i).length() == 1 ? posix_tz.substring(i) : posix_tz.substring(i, i + 2));
            // Reversing swaps the two bytes within the register, and getBytes uses the platform
            // default charset. Every chunk is sent even after a failure, and the results are
            // ANDed. Example "CET-1": 10040 gets "EC", 10041 gets "-T", 10042 gets "1".
            br_result &= (brivotecBLEDevice.write16(br_addr, new StringBuilder(subStr).reverse().toString().getBytes(), timeout).first == 0xA1);
            br_addr++;
            i += 2;
        }

        // set commit of timezone change
        cmd_result &= (brivotecBLEDevice.write16(10080, new byte[]{00, 01}, timeout).first == 0xA1);

        // Both flags are already computed, so the non-short-circuit & changes nothing; 100 only if
        // every write returned 0xA1.
        if (br_result & cmd_result)
            return new Pair<>(100, null);

        return new Pair<>(101, null);
    }

    /**
     * Reads 40 registers (80 bytes) from 10040 and undoes the byte swap setTimezone applies, so
     * register bytes 'E','C' become "CE". The loop needs a non-null, even-length array. trim drops
     * leading and trailing characters up to U+0020, which includes zero bytes in unused registers.
     */
    @Override
    public Pair<Integer, String> getTimezone(BrivotecBLEDevice brivotecBLEDevice, int timeout) throws InterruptedException {

        // read holding registers and return value
        Pair<Integer, byte[]> result = brivotecBLEDevice.read03(10040, 40, timeout);

        // Success
        if (result.first == 0x1F) {

            // swap bytes to get correct string layout
            for (int i = 0; i < result.second.length; i += 2) {
                byte tmp = result.second[i];
                result.second[i] = result.second[i + 1];
                result.second[i + 1] = tmp;
            }

            // trim() removes padding bytes
            String tz_value = (new String(result.second)).trim();

            return new Pair<>(200, tz_value);
        }
        return new Pair<>(201, null);
    }

    @Override
    public Pair<Integer, Void> setTimestamp(BrivotecBLEDevice brivotecBLEDevice, int timestamp, int timeout) throws InterruptedException {

        // split integer to its byte representations
        byte[] bytes = new byte[4];
        // Splits the value big-endian: 0x12345678 gives 12 34 56 78, so 10083 receives 56 78 and
        // 10084 receives 12 34.
        bytes[0] = (byte) (timestamp >> 24);
        bytes[1] = (byte) (timestamp >> 16);
        bytes[2] = (byte) (timestamp >> 8);
        bytes[3] = (byte) (timestamp);

        // low word first
        Pair<Integer, byte[]> resp1 = brivotecBLEDevice.write16(10083, new byte[]{bytes[2], bytes[3]}, timeout);
        Pair<Integer, byte[]> resp2 = brivotecBLEDevice.write16(10084, new byte[]{bytes[0], bytes[1]}, timeout);

        // All three writes are sent regardless of earlier results; 400 requires every one to
        // return 0xA1.
        Pair<Integer, byte[]> setTimestampCmdResp = brivotecBLEDevice.write16(10080, new byte[]{00, 01}, timeout);

        if (resp1.first == 0xA1 && resp2.first == 0xA1 && setTimestampCmdResp.first == 0xA1)
            return new Pair<>(400, null);

        return new Pair<>(401, null);
    }

    @Override
    public Pair<Integer, Integer> getTimestamp(BrivotecBLEDevice brivotecBLEDevice, int timeout) throws InterruptedException {

        // Reads registers 10081 and 10082 and treats the second as the high word. Bytes 56 78 12
        // 34 give 0x12345678. Masking with 0xff stops negative bytes from sign-extending, and a
        // set top bit still gives a negative int.
        Pair<Integer, byte[]> result = brivotecBLEDevice.read03(10081, 2, timeout);

        // success
        if (result.first == 0x1F) {
            Integer ts_value = null;
            if (result.second != null) {
                // swap words
                ts_value = (0xff & result.second[2]) << 24 | (0xff & result.second[3]) << 16 | (0xff & result.second[0]) << 8 | (0xff & result.second[1]);
            }

            return new Pair<>(500, ts_value);
        }
        return new Pair<>(501, null);
    }

    @Override
    public Pair<Integer, Void> resetLogs(BrivotecBLEDevice brivotecBLEDevice, int timeout) throws InterruptedException {

        // clear logs
        byte[] br_logs_value_bytes = ByteBuffer.allocate(2).putShort((short) 0b0110_0101_1000_0101).array();
        byte[] cmd_logs_value_bytes = ByteBuffer.allocate(2).putShort((short) 0b0000_0110_0000_0111).array();

        // do operation write single register and get result
        Pair<Integer, byte[]> br_logs_cmd_resp = brivotecBLEDevice.write16(10039, br_logs_value_bytes, timeout);
        // Sent after the 10039 write whatever that returned; 1030 only if both writes succeed,
        // otherwise 1031.
        Pair<Integer, byte[]> cmd_logs_cmd_resp = brivotecBLEDevice.write16(10002, cmd_logs_value_bytes, timeout);
        if (br_logs_cmd_resp.first == 0xA1 && cmd_logs_cmd_resp.first == 0xA1)
            return new Pair<>(1030, null);

        return new Pair<>(1031, null);
    }

    /**
     * Does nothing if either argument is null. Every value is stored as a string, with LT "0"
     * marking a periodic log where the event header uses "1". Both timestamps are converted
     * through LogUtils.decodeTimestamp.
     */
    @Override
    public void setBrivotecBLELogHeaderJson(JSONObject jo, BrivotecBLELogHeader brivotecBLELog) {
        if (jo != null && brivotecBLELog != null) {
            try {
                // LOG TYPE
                jo.put("LT", "0");
                jo.put("Id", "" + brivotecBLELog.getLog_id());
                jo.put("SC", "" + brivotecBLELog.getSamples_count());
                jo.put("CS", "" + brivotecBLELog.getCurrent_samples());
                jo.put("LSI", "" + brivotecBLELog.getLast_sample_index());
                jo.put("ST", "" + brivotecBLELog.getSample_time());
                jo.put("UTCStartTS", "" + LogUtils.decodeTimestamp(brivotecBLELog.getUtc_start_log_timestamp()));
                jo.put("UTCLastTS", "" + LogUtils.decodeTimestamp(brivotecBLELog.getUtc_last_log_timestamp()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * T is always set, while C is set only when data is non-null. extractCSV passes null for
     * missing samples, so those rows carry only a timestamp.
     */
    protected JSONObject getContentDataJson(int sample_ts, Byte[] data, int offset) {
        JSONObject jsonObject_content_row = new JSONObject();
        try {
            jsonObject_content_row.put("T", LogUtils.decodeTimestamp(sample_ts));

            if (data != null)
                jsonObject_content_row.put("C", getPeriodicLogRecordDecodeJson(data, offset));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject_content_row;
    }

    /**
     * Uses the same 34-byte, 17-field layout as extractCSVrow. The two temperatures are written as
     * tenths strings and the rest as numbers. On an exception, the keys already put are kept.
     */
    protected JSONObject getPeriodicLogRecordDecodeJson(Byte[] data, int offset) {
        JSONObject jsonObject = new JSONObject();

        try {
            short LOG_DOOR_SHORT = LogUtils.decodeShort(data, offset + 0);
            short LOG_DOOR_LONG = LogUtils.decodeShort(data, offset + 0 + 2);
            short LOG_COMPRESSOR = LogUtils.decodeShort(data, offset + 0 + 4);
            short LOG_DEFROST = LogUtils.decodeShort(data, offset + 0 + 6);
            short LOG_FAN = LogUtils.decodeShort(data, offset + 0 + 8);
            short LOG_LIGHT = LogUtils.decodeShort(data, offset + 0 + 10);
            short LOG_PULL_DOWN = LogUtils.decodeShort(data, offset + 0 + 12);
            short LOG_POFF_SHORT = LogUtils.decodeShort(data, offset + 0 + 14);
            short S_SUMMER = LogUtils.decodeShort(data, offset + 0 + 16);
            short LOG_DEFROST_TEMP = LogUtils.decodeShort(data, offset + 0 + 18);
            short LOG_TEMPERATURE = LogUtils.decodeShort(data, offset + 0 + 20);
            short LOG_HVOLT = LogUtils.decodeShort(data, offset + 0 + 22);
            short LOG_LVOLT = LogUtils.decodeShort(data, offset + 0 + 24);
            short LOG_COMPRESSOR_START = LogUtils.decodeShort(data, offset + 0 + 26);
            short SPV_EC_1 = LogUtils.decodeShort(data, offset + 0 + 28);
            short SPV_EC_2 = LogUtils.decodeShort(data, offset + 0 + 30);
            short LOG_S_MODE = LogUtils.decodeShort(data, offset + 0 + 32);

            jsonObject.put("DS", LOG_DOOR_SHORT);
            jsonObject.put("DL", LOG_DOOR_LONG);
            jsonObject.put("COMP", LOG_COMPRESSOR);
            jsonObject.put("DF", LOG_DEFROST);
            jsonObject.put("FAN", LOG_FAN);
            jsonObject.put("LIGHT", LOG_LIGHT);
            jsonObject.put("PDOWN", LOG_PULL_DOWN);
            jsonObject.put("PSHORT", LOG_POFF_SHORT);
            jsonObject.put("S", S_SUMMER);
            jsonObject.put("DF_TEMP", String.format(Locale.ENGLISH, "%.1f", ((float) LOG_DEFROST_TEMP / 10)));
            jsonObject.put("TEMP", String.format(Locale.ENGLISH, "%.1f", ((float) LOG_TEMPERATURE / 10)));
            jsonObject.put("HV", LOG_HVOLT);
            jsonObject.put("LV", LOG_LVOLT);
            jsonObject.put("COMP_S", LOG_COMPRESSOR_START);
            jsonObject.put("SE_1", SPV_EC_1);
            jsonObject.put("SE_2", SPV_EC_2);
            jsonObject.put("S_M", LOG_S_MODE);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Event headers omit sample time and start and last timestamps, because each event record
     * carries its own timestamp.
     */
    @Override
    public void setBrivotecBLELogEventHeaderJson(JSONObject jo, BrivotecBLELogHeader brivotecBLELog) {
        if (jo != null && brivotecBLELog != null) {
            try {
                // LOG TYPE
                jo.put("LT", "1");
                jo.put("Id", "" + brivotecBLELog.getLog_id());
                jo.put("SC", "" + brivotecBLELog.getSamples_count());
                jo.put("CS", "" + brivotecBLELog.getCurrent_samples());
                jo.put("LSI", "" + brivotecBLELog.getLast_sample_index());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Column names follow TIMESTAMP in the same order that extractCSVrow prints its fields.
     */
    protected String getCSVHeader() {
        return "TIMESTAMP, LOG_DOOR_SHORT, LOG_DOOR_LONG, LOG_COMPRESSOR, LOG_DEFROST, LOG_FAN, LOG_LIGHT, LOG_PULL_DOWN, LOG_POFF_SHORT, S_SUMMER, LOG_DEFROST_TEMP, LOG_TEMPERATURE, LOG_HVOLT, LOG_LVOLT, LOG_COMPRESSOR_START, SPV_EC_1, SPV_EC_2, LOG_S_MODE \n";
    }

    /**
     * Starts with ", " like extractCSVrow output, so it can follow a timestamp for a missing row.
     */
    protected String getCSVNULL() {
        return ", NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL\n";
    }


}
