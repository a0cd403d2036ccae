/*
 * Records a URL and call group with the moment they were logged, storing that moment as epoch
 * milliseconds and as a UTC "yyyy-MM-dd HH:mm:ss" string derived in the constructor; the getters
 * and setters just read and write the fields.
 */
package com.brivibex.dordelix.room.entities.ble;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class CloudConnectionErrorRoom {
    /**
     * Null until setId assigns it.
     */
    private Long id;

    private String url;

    private String callGroup;

    private Long logTime;

    private String date;

    public CloudConnectionErrorRoom(String url, String callGroup, Long logTime) {
        this.url = url;
        this.callGroup = callGroup;
        this.logTime = logTime;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The result is in UTC whatever the device zone, so logTime 0 becomes "1970-01-01
        // 00:00:00"; passing null throws IllegalArgumentException.
        this.date = formatter.format(logTime);
    }

    public String getCallGroup() {
        return callGroup;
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

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Changes only logTime, so date keeps the text made from the constructor's value.
     */
    public void setLogTime(Long logTime) {
        this.logTime = logTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
