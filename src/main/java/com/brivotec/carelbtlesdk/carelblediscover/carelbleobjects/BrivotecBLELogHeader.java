/*
 * Mutable holder for one log header's values, with no parsing or validation of its own: the code
 * that reads the log area sets each field, and later code reads them back through the getters.
 * Fields default to zero until set, so a header that was never filled looks like one with all
 * counts and timestamps at zero.
 */
package com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects;

/**
 * Header of one log structure in the device's log area (common part, then the periodic or event
 * fields). CUID is the controller's unique id.
 */
public class BrivotecBLELogHeader {

    private long CUID;
    private int type;
    private int version;
    private int header_size;
    private int log_id;
    /**
     * Nothing here keeps current_samples within samples_count or last_sample_index below it; a
     * caller that indexes samples with these values must check them itself.
     */
    private int samples_count;
    private int sample_length;
    private int current_samples;
    private int last_sample_index;
    private int sample_time;
    /**
     * Both timestamps are plain ints with no unit or time zone conversion applied here; they are
     * returned exactly as set.
     */
    private int utc_start_log_timestamp;
    private int utc_last_log_timestamp;
    private int spare_bytes;
    private int crc;

    public long getCUID() {
        return CUID;
    }

    public void setCUID(long CUID) {
        this.CUID = CUID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * header_size, spare_bytes and crc can be set but have no getter, so their values are kept
     * only inside the object.
     */
    public void setHeader_size(int header_size) {
        this.header_size = header_size;
    }

    public int getLog_id() {
        return log_id;
    }

    public void setLog_id(int log_id) {
        this.log_id = log_id;
    }

    public int getSamples_count() {
        return samples_count;
    }

    public void setSamples_count(int samples_count) {
        this.samples_count = samples_count;
    }

    /**
     * sample_length is stored as given; the class does not relate it to samples_count or compute
     * sizes from them.
     */
    public int getSample_length() {
        return sample_length;
    }

    public void setSample_length(int sample_length) {
        this.sample_length = sample_length;
    }

    public int getCurrent_samples() {
        return current_samples;
    }

    public void setCurrent_samples(int current_samples) {
        this.current_samples = current_samples;
    }

    public int getLast_sample_index() {
        return last_sample_index;
    }

    public void setLast_sample_index(int last_sample_index) {
        this.last_sample_index = last_sample_index;
    }

    public int getSample_time() {
        return sample_time;
    }

    public void setSample_time(int sample_time) {
        this.sample_time = sample_time;
    }

    public int getUtc_start_log_timestamp() {
        return utc_start_log_timestamp;
    }

    public void setUtc_start_log_timestamp(int utc_start_log_timestamp) {
        this.utc_start_log_timestamp = utc_start_log_timestamp;
    }

    public int getUtc_last_log_timestamp() {
        return utc_last_log_timestamp;
    }

    public void setUtc_last_log_timestamp(int utc_last_log_timestamp) {
        this.utc_last_log_timestamp = utc_last_log_timestamp;
    }

    public void setSpare_bytes(int spare_bytes) {
        this.spare_bytes = spare_bytes;
    }

    public void setCrc(int crc) {
        this.crc = crc;
    }
}
