/*
 * Stores one logged response entry: a URL, an int code, a call group and the log time, which the
 * constructor also turns into a UTC "yyyy-MM-dd HH:mm:ss" string; the remaining methods only get
 * and set fields.
 */
package com.brivibex.dordelix.room.entities.ble;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class CloudResponseRoom {
    private Long id;

    private String url;

    /**
     * Primitive int, so unlike the Long fields it can never be null.
     */
    private int code;

    private String callGroup;

    private Long logTime;

    private String date;

    public CloudResponseRoom(String url, int code, String callGroup, Long logTime) {
        this.url = url;
        this.code = code;
        this.callGroup = callGroup;
        this.logTime = logTime;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Reads logTime as epoch milliseconds in UTC, so 1000 gives "1970-01-01 00:00:01"; a null
        // logTime throws IllegalArgumentException.
        this.date = formatter.format(logTime);
    }

    public String getCallGroup() {
        return callGroup;
    }

    public int getCode() {
        return code;
    }

    public String getDate() {
        return date;
    }

    public Long getId() {
        return id;
    }

    public Long getLogTime() {
        return logTime;
    }

    public String getUrl() {
        return url;
    }

    public void setCallGroup(String callGroup) {
        this.callGroup = callGroup;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Leaves date as formatted by the constructor.
     */
    public void setLogTime(Long logTime) {
        this.logTime = logTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
