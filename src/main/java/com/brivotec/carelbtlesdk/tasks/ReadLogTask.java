/*
 * Reads the periodic and event logs stored on a connected Bluetooth controller on a background
 * thread. It decodes them into a JSON document, writes that document encrypted to the app's
 * external files directory, and reports the outcome through the listener. doInBackground picks a
 * decoder from the device type, reads the log count, then walks the log entries in turn, tracking
 * a file number and byte offset that each entry's header and data advance. Periodic logs can be
 * read incrementally: per-log start and last timestamps in LastPeriodicLogInfoJson decide between
 * a full dump, a partial dump or none. The updated JSON is handed back on success so the caller
 * can pass it into the next run.
 */
package com.brivotec.carelbtlesdk.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEStatusListener;
import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEUtils;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecBLELog;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecBLELogHeader;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecIJM;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecPJEZ;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecPJEZSmall;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.IBrivotecDeviceOperation;
import com.brivotec.carelbtlesdk.encryption.AdvancedEncryptionStandard;
import com.brivotec.carelbtlesdk.utils.BrivotecDeviceAccess;
import com.brivotec.carelbtlesdk.utils.Utils;

import java.io.File;
import java.util.BitSet;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReadLogTask extends AsyncTask<Void, Void, Void> {

    public static final boolean LOG_DEBUG = false;

    private static String SPNAME = "ReadLogTask";

    private static final String TAG = "ReadLogTask";

    /**
     * Whether periodic log samples are read; when false, periodic headers are still recorded and
     * their data is skipped by offset.
     */
    private boolean periodic_log;

    /**
     * Whether event log contents are read; when false, event entries are skipped by offset but
     * still appended to the array as empty objects.
     */
    private boolean event_log;

    /**
     * When true, every periodic log is dumped in full and the stored timestamps are ignored.
     */
    private boolean full;

    /**
     * Set in doInBackground from the device type; it fills header JSON and decodes event and
     * periodic data.
     */
    private IBrivotecDeviceOperation decoder;

    private BrivotecDeviceAccess brivotecDeviceAccess = null;

    /**
     * Per-log read state under the keys PLOG_ID_n, PLOG_START_n and PLOG_LAST_n. It stays null
     * when the constructor's JSON fails to parse, which turns both lookups and updates into
     * no-ops.
     */
    private JSONObject LastPeriodicLogInfoJson = null;



    /**
     * The brivotec devices listener.
     */
    private BrivotecBLEStatusListener brivotecBLEStatusListener;

    public ReadLogTask(BrivotecBLEStatusListener brivotecBLEStatusListener, BrivotecDeviceAccess brivotecDeviceAccess, boolean periodic_log, boolean event_log, boolean full, String lastPeriodicLogInfoJson) {
        // Assign values.
        this.brivotecBLEStatusListener = brivotecBLEStatusListener;
        this.brivotecDeviceAccess = brivotecDeviceAccess;
        this.periodic_log = periodic_log;
        this.event_log = event_log;
        this.full = full;
        try {
            // An empty or null string starts with no stored state; a string that fails to parse
            // leaves the field null.
            if(TextUtils.isEmpty(lastPeriodicLogInfoJson))
                LastPeriodicLogInfoJson = new JSONObject();
            else
                LastPeriodicLogInfoJson = new JSONObject(lastPeriodicLogInfoJson);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected Void doInBackground(Void... params) {

        // Without a listener no result can be reported, so the task ends without any response.
        if (this.brivotecBLEStatusListener == null) {
            return null;
        }

        long start = System.currentTimeMillis();

        try{
            // A device info code of 1073 is reported as an unidentified controller and ends the
            // task with a failure response.
            if(((Integer)brivotecBLEStatusListener.getDevice().getDeviceInfo().first) == 1073){
                brivotecBLEStatusListener.clearLog();
                brivotecBLEStatusListener.updateLog("Unable to identify controller" + "\n");
                long end = System.currentTimeMillis();
                brivotecBLEStatusListener.setReadLogTaskResponse(false, start, end, null, null);
                return null;
            }


            // Types 0, 1, and 2 or 3 each map to a decoder; any other type leaves decoder null and
            // is reported as unsupported below.
            if (brivotecDeviceAccess.getDeviceType() == 0) {
                decoder = new BrivotecPJEZ();
            }else if (brivotecDeviceAccess.getDeviceType() == 1) {
                decoder = new BrivotecPJEZSmall();
            }else if (brivotecDeviceAccess.getDeviceType() == 2 || brivotecDeviceAccess.getDeviceType() == 3) {
                decoder = new BrivotecIJM();
            }

            if(decoder == null){
                brivotecBLEStatusListener.clearLog();
                brivotecBLEStatusListener.updateLog("Unsupported controller" + "\n");
                long end = System.currentTimeMillis();
                brivotecBLEStatusListener.setReadLogTaskResponse(false, start, end, null, null);
                return null;
            }
        }catch (InterruptedException e){
            e.printStackTrace();
            return null;
        }

        JSONObject brivotecJSONObject = new JSONObject();
        JSONArray brivotecJSONArray = null;

        // When reading is not enabled, or a step below fails without returning, control falls
        // through to the shared failure response at the end.
        if(brivotecBLEStatusListener.isReadLog()) {


            try {


                if (brivotecBLEStatusListener.getDevice().getStatus() != 2) {
                    brivotecBLEStatusListener.onProgressUpdate(true, "Device Not Connected!");
                    Log.e(TAG, "Device Not Connected!");
                }

                int baseOffset = 0;




                // A 900 status with a true flag means a compression header is present, so the log
                // count block starts 40 bytes further in.
                Pair<Integer, Boolean> compressionHeader = brivotecBLEStatusListener.getDevice().checkCompressionHeader(brivotecBLEStatusListener, 5000);
                if(compressionHeader.first == 900 && compressionHeader.second)
                    baseOffset = 40; //compression header

                // Every device call in this method treats a first value of 900 as success.
                Pair<Integer, Integer> response = brivotecBLEStatusListener.getDevice().getLogNumber(brivotecBLEStatusListener, baseOffset, 5000);
                if (response.first == 900) {

                    // Entries are addressed by a file number plus a byte offset within that file,
                    // starting here at file 0x3E8.
                    int baseFileNumber = 0x3E8;
                    // skip the log count block
                    baseOffset = baseOffset + 16;

                    try{
                        // MAC and LogCount are set before any entry is read, so they appear in the
                        // JSON even if the loop stops early.
                        brivotecJSONObject.put("MAC", "" + brivotecBLEStatusListener.getDevice().getAddress());
                        brivotecJSONObject.put("LogCount", response.second);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (response.second != null) {

                        int numberOfLog = response.second;

                        brivotecJSONArray = new JSONArray();
                        int j;
                        // Each pass reads one entry at the current position and advances file and
                        // offset past it. A failed read ends the loop but keeps the entries
                        // already collected.
                        for (j = 0; j < numberOfLog; j++) {
                            if (!brivotecBLEStatusListener.isReadLog())
                                break;

                            if (brivotecBLEStatusListener.getDevice().getStatus() != 2) {
                                brivotecBLEStatusListener.onProgressUpdate(true, "Device Not Connected!");
                                break;
                            }

                            JSONObject brivotecJSONLogHeaderInfo = new JSONObject();

                            BrivotecBLELogHeader brivotecLogHeader = null;
                            // The common header is used only for the entry type; the type-specific
                            // header is then read again from the same position.
                            Pair<Integer, BrivotecBLELogHeader> headerCommonResponse = brivotecBLEStatusListener.getDevice().getCommonLogHeader(brivotecBLEStatusListener, baseFileNumber, baseOffset, 5000);
                            if (headerCommonResponse.first != 900)
                                break;

                            // The offset only advances inside the success branches below. If the
                            // header type is neither 0 nor 1, or the specific header read fails,
                            // reading stops, since the size of the structure is unknown.
                            int brivotecLogHeaderSize = 0;
                            if(headerCommonResponse.second != null && headerCommonResponse.second.getType() == 0){
                                JSONArray brivotecJSONArrayData = new JSONArray();
                                Pair<Integer, BrivotecBLELogHeader> headerResponse = brivotecBLEStatusListener.getDevice().getPeriodicLogHeader(brivotecBLEStatusListener, baseFileNumber, baseOffset, 5000);
                                if (headerResponse.first == 900) {
                                    brivotecLogHeader = headerResponse.second;
                                    brivotecLogHeaderSize = 48;

                                    // One power-on bit per sample, rounded up to whole bytes: 100
                                    // samples give 100/8 = 12 with remainder 4, so 13 bytes.
                                    int brivotecLogDataSize = brivotecLogHeader.getSamples_count() / 8;
                                    if (brivotecLogHeader.getSamples_count() % 8 != 0)
                                        ++brivotecLogDataSize;

                                    // Sample area size in bytes, recorded as Size and used to skip
                                    // past the entry.
                                    int brivotecSampleDataSize = brivotecLogHeader.getSamples_count() * brivotecLogHeader.getSample_length();
                                    try {
                                        decoder.setBrivotecBLELogHeaderJson(brivotecJSONLogHeaderInfo, brivotecLogHeader);
                                        brivotecJSONLogHeaderInfo.put("Size", brivotecSampleDataSize);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if(periodic_log) {
                                        Pair<Integer, BrivotecBLELog> logResponse = brivotecBLEStatusListener.getDevice().getPartialLogFile(brivotecBLEStatusListener, baseFileNumber, baseOffset + brivotecLogHeaderSize, brivotecLogDataSize, 5000);
                                        if (logResponse.first == 900) {
                                            // The power-on bitmap, read just after the 48-byte
                                            // header, becomes a BitSet shared by both dump
                                            // methods.
                                            BitSet powerOnBitSet = BitSet.valueOf(ArrayUtils.toPrimitive(logResponse.second.getLog()));
                                            try {
                                                brivotecJSONLogHeaderInfo.put("PowerOnSize", brivotecLogDataSize);
                                            } catch (Exception ee) {
                                                ee.printStackTrace();
                                            }


                                            // A matching start timestamp means the same log is
                                            // continuing. A different last timestamp then triggers
                                            // a partial dump from the stored last, and an equal
                                            // one reads nothing new. A different start, no stored
                                            // entry or full forces a full dump.
                                            LogInfo logInfo =  getJSONLastPeriodicLogInfo(brivotecLogHeader.getLog_id());
                                            if(logInfo.logId != -1 && !full){
                                                if(logInfo.start == brivotecLogHeader.getUtc_start_log_timestamp()){
                                                    if(logInfo.last != brivotecLogHeader.getUtc_last_log_timestamp())
                                                        getPartialPeriodicLogDump(brivotecJSONObject, brivotecJSONArrayData, baseOffset, baseFileNumber, brivotecLogHeader, powerOnBitSet, logInfo.last);
                                                }
                                                else
                                                    getFullPeriodicLogDump(brivotecJSONObject, brivotecJSONArrayData, baseOffset, baseFileNumber, brivotecLogHeader, powerOnBitSet);

                                            }
                                            else
                                                getFullPeriodicLogDump(brivotecJSONObject, brivotecJSONArrayData, baseOffset, baseFileNumber, brivotecLogHeader, powerOnBitSet);


                                        }
                                    }
                                    try {
                                        // Data is set even when no samples were read, as an empty
                                        // array.
                                        brivotecJSONLogHeaderInfo.put("Data", brivotecJSONArrayData);
                                    }catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // The entry layout is header, power-on bitmap, then samples,
                                    // so the next entry begins right after them. For example, 100
                                    // samples of 2 bytes give 48 + 13 + 200 = 261 bytes.
                                    int totalSize = brivotecLogHeaderSize + brivotecLogDataSize + brivotecSampleDataSize;
                                    baseOffset += totalSize;
                                    // Offsets past 20000 bytes roll into the following file
                                    // number.
                                    Pair<Integer, Integer> newTmpPair = calcNextModbusFile(baseFileNumber, baseOffset);
                                    baseFileNumber = newTmpPair.first;
                                    baseOffset = newTmpPair.second;
                                }
                            }
                            else if(headerCommonResponse.second != null && headerCommonResponse.second.getType() == 1){
                                Pair<Integer, BrivotecBLELogHeader> eventHeaderResponse = brivotecBLEStatusListener.getDevice().getEventLogHeader(brivotecBLEStatusListener, baseFileNumber, baseOffset, 5000);

                                if (eventHeaderResponse.first == 900) {
                                    brivotecLogHeader = eventHeaderResponse.second;
                                    // The event payload is samples_count * sample_length bytes
                                    // plus 4 more bytes per sample, and both parts are fetched in
                                    // one read.
                                    int size = brivotecLogHeader.getSamples_count() * brivotecLogHeader.getSample_length();
                                    int expectedSize = brivotecLogHeader.getSamples_count() * 4;
                                    // Event headers take 36 bytes, against 48 for periodic ones.
                                    brivotecLogHeaderSize = 36;
                                    if (event_log) {
                                        try {
                                            decoder.setBrivotecBLELogEventHeaderJson(brivotecJSONLogHeaderInfo, brivotecLogHeader);
                                            brivotecJSONLogHeaderInfo.put("Size", size + expectedSize);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        //Get Partial Log file
                                        if ((size+expectedSize) != 0) {
                                            // An empty event log is not fetched; the entry keeps
                                            // its header fields and Size 0.
                                            Pair<Integer, BrivotecBLELog> logResponse = brivotecBLEStatusListener.getDevice().getPartialLogFile(brivotecBLEStatusListener, baseFileNumber, baseOffset + brivotecLogHeaderSize, size+expectedSize, 5000);
                                            if (logResponse.first == 900) {
                                                try {
                                                    // Decoded events go under key C; a failed partial
                                                    // read leaves the key out.
                                                    brivotecJSONLogHeaderInfo.put("C", decoder.decodeEventLog(brivotecLogHeader, logResponse.second));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }

                                    // The offset moves past the event entry whether or not
                                    // event_log asked for its contents.
                                    int totalSize = brivotecLogHeaderSize + size + expectedSize;
                                    baseOffset += totalSize;
                                    Pair<Integer, Integer> newTmpPair = calcNextModbusFile(baseFileNumber, baseOffset);
                                    baseFileNumber = newTmpPair.first;
                                    baseOffset = newTmpPair.second;
                                }
                            }

                            // A size of 0 means the type was unknown or the specific header read
                            // failed. The next position then cannot be computed, so the loop stops
                            // without adding this entry.
                            if (brivotecLogHeaderSize == 0)
                                break;
                            brivotecJSONArray.put(brivotecJSONLogHeaderInfo);
                        }

                        try {
                            long end = System.currentTimeMillis();

                            // A result file is written only if the device is still connected and
                            // at least one entry was collected; otherwise the failure response
                            // below is sent.
                            if (brivotecBLEStatusListener.getDevice().getStatus() == 2) {
                                if(brivotecJSONArray.length() > 0) {
                                    brivotecJSONObject.put("Log", brivotecJSONArray);
                                    // The file name carries the current time in milliseconds.
                                    String filename = brivotecBLEStatusListener.getContext().getExternalFilesDir(null) + File.separator + "Brivotec" + "_" + System.currentTimeMillis() + ".json";
                                    // The whole JSON document is encrypted as one string before
                                    // being written; a false return from WriteString falls through
                                    // to the failure response.
                                    if(Utils.WriteString(filename, new AdvancedEncryptionStandard().encrypt(brivotecBLEStatusListener.getContext(), brivotecJSONObject.toString()))) {
                                        // The updated per-log state is returned with the file name
                                        // so a later run can resume from it.
                                        brivotecBLEStatusListener.setReadLogTaskResponse(true, start, end, filename, LastPeriodicLogInfoJson != null ? LastPeriodicLogInfoJson.toString() : null);
                                        return null;
                                    }
                                }
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Shared failure response for every path that reached a listener and did not return
        // earlier.
        long end = System.currentTimeMillis();
        brivotecBLEStatusListener.setReadLogTaskResponse(false, start, end, null, null);

        return null;
    }

    /**
     * Reads every valid sample row of one periodic log and decodes the rows into
     * brivotecJSONArrayData. It then sets UID on the top-level object and records the log's
     * timestamps.
     */
    private void getFullPeriodicLogDump(JSONObject brivotecJSONObject, JSONArray brivotecJSONArrayData, int baseOffset, int baseFileNumber, BrivotecBLELogHeader brivotecLogHeader, BitSet powerOnBitSet) throws InterruptedException{
        int brivotecLogDataSize = brivotecLogHeader.getSamples_count() / 8;
        if (brivotecLogHeader.getSamples_count() % 8 != 0)
            ++brivotecLogDataSize;

        int brivotecSampleDataSize = brivotecLogHeader.getSamples_count() * brivotecLogHeader.getSample_length();
        try {
            brivotecJSONObject.put("UID", BrivotecBLEUtils.longToHex(brivotecLogHeader.getCUID()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(brivotecSampleDataSize != 0) {
            // Samples start after the 48-byte header and the power-on bitmap.
            PeriodicLogTable periodicLogTable = new PeriodicLogTable(brivotecBLEStatusListener.getDevice(), brivotecLogHeader, powerOnBitSet, baseFileNumber, baseOffset + 48 + brivotecLogDataSize);
            int end = brivotecLogHeader.getSamples_count();
            // When the buffer is not yet full, only rows up to last_sample_index are read; for
            // example, last_sample_index 49 gives end 50.
            if(brivotecLogHeader.getSamples_count() != brivotecLogHeader.getCurrent_samples()){
                end = brivotecLogHeader.getLast_sample_index() + 1;
            }

            // The same row range is passed to the decoder so the row data and indices line up.
            Byte[] data = periodicLogTable.dumpRows(brivotecBLEStatusListener, 0, end);

            decoder.extractCSV(brivotecBLEStatusListener, brivotecJSONArrayData, brivotecLogHeader, powerOnBitSet, data, 0, end);
            storeJSONLastPeriodicLogInfo(brivotecLogHeader.getLog_id(), brivotecLogHeader.getUtc_start_log_timestamp(), brivotecLogHeader.getUtc_last_log_timestamp());

        }else{
            // An empty sample area is still recorded, so the next run compares against these
            // timestamps.
            storeJSONLastPeriodicLogInfo(brivotecLogHeader.getLog_id(), brivotecLogHeader.getUtc_start_log_timestamp(), brivotecLogHeader.getUtc_last_log_timestamp());
        }
    }

    /**
     * Reads only the newest rows written since lastTimestamp, decodes them and records the log's
     * new timestamps.
     */
    private void getPartialPeriodicLogDump(JSONObject brivotecJSONObject, JSONArray brivotecJSONArrayData, int baseOffset, int baseFileNumber, BrivotecBLELogHeader brivotecLogHeader, BitSet powerOnBitSet, int lastTimestamp) throws InterruptedException{
        int brivotecLogDataSize = brivotecLogHeader.getSamples_count() / 8;
        if (brivotecLogHeader.getSamples_count() % 8 != 0)
            ++brivotecLogDataSize;

        PeriodicLogTable periodicLogTable = new PeriodicLogTable(brivotecBLEStatusListener.getDevice(), brivotecLogHeader, powerOnBitSet, baseFileNumber, baseOffset + 48 + brivotecLogDataSize);
        // Integer division drops a partial interval. For example, 1000 seconds since the last read
        // with a 60-second sample time gives 16 samples. No more rows are read than the buffer
        // holds: samples_count when full, last_sample_index + 1 otherwise.
        int samplesCount = Math.min((brivotecLogHeader.getUtc_last_log_timestamp()-lastTimestamp)/brivotecLogHeader.getSample_time(), brivotecLogHeader.getCurrent_samples()==brivotecLogHeader.getSamples_count()?brivotecLogHeader.getSamples_count():brivotecLogHeader.getLast_sample_index()+1);
        // The newest rows end at the buffer's end when it is full, otherwise at last_sample_index.
        // For example, last_sample_index 49 and 16 new samples give start 34; a full buffer of 100
        // samples gives start 84.
        int start = brivotecLogHeader.getCurrent_samples()==brivotecLogHeader.getSamples_count()?(brivotecLogHeader.getSamples_count()-samplesCount):(brivotecLogHeader.getLast_sample_index()-samplesCount+1);

        try {
            brivotecJSONObject.put("UID", BrivotecBLEUtils.longToHex(brivotecLogHeader.getCUID()));
        } catch (Exception e) {
            e.printStackTrace();
        }


        Byte[] data = periodicLogTable.dumpRows(brivotecBLEStatusListener, start, start + samplesCount);

        decoder.extractCSV(brivotecBLEStatusListener, brivotecJSONArrayData, brivotecLogHeader, powerOnBitSet, data, start, start + samplesCount);
        // The stored timestamps become the baseline for the next incremental read.
        storeJSONLastPeriodicLogInfo(brivotecLogHeader.getLog_id(), brivotecLogHeader.getUtc_start_log_timestamp(), brivotecLogHeader.getUtc_last_log_timestamp());
    }

    /**
     * Splits a running offset into whole 20000-byte files; for example, file 5 with offset 45000
     * becomes file 7 with offset 5000.
     */
    private Pair<Integer, Integer> calcNextModbusFile(int base_file, int base_offset) {
        int new_offset = base_offset % 20000;
        int new_file_number = base_file + (base_offset / 20000);
        return new Pair<>(new_file_number, new_offset);
    }

    /**
     * Missing keys yield logId -1, start 0 and last 0, and logId -1 makes the caller choose a full
     * dump.
     */
    private LogInfo getJSONLastPeriodicLogInfo(int logId){
        LogInfo logInfo = new LogInfo();
        if(LastPeriodicLogInfoJson != null) {
            try {
                logInfo.logId = LastPeriodicLogInfoJson.optInt("PLOG_ID_"+logId, -1);
                logInfo.start = LastPeriodicLogInfoJson.optInt("PLOG_START_"+logId, 0);
                logInfo.last = LastPeriodicLogInfoJson.optInt("PLOG_LAST_"+logId, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return logInfo;
    }

    /**
     * Overwrites the three keys for this log id, so each log keeps only its latest timestamps.
     */
    private void storeJSONLastPeriodicLogInfo(int logId, int start_ts, int last_ts){
        if(LastPeriodicLogInfoJson != null) {
            try {
                LastPeriodicLogInfoJson.put("PLOG_ID_"+logId, logId);
                LastPeriodicLogInfoJson.put("PLOG_START_"+logId, start_ts);
                LastPeriodicLogInfoJson.put("PLOG_LAST_"+logId, last_ts);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void deleteJSONPeriodicLogInfo(int logId){
        if(LastPeriodicLogInfoJson != null) {
            LastPeriodicLogInfoJson.remove("PLOG_ID_"+logId);
            LastPeriodicLogInfoJson.remove("PLOG_START_"+logId);
            LastPeriodicLogInfoJson.remove("PLOG_LAST_"+logId);
        }
    }
}
