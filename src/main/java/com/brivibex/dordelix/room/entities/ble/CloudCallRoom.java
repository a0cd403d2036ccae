/*
 * Holds one logged entry of a URL and call group with its time, kept both as epoch milliseconds
 * and as a UTC text stamp built once in the constructor; the other members are plain field access.
 */
package com.brivibex.dordelix.room.entities.ble;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class CloudCallRoom {
    /**
     * Stays null until setId is called; the constructor never assigns it.
     */
    private Long id;

    private String url;

    private String callGroup;

    private Long logTime;

    private String date;

    public CloudCallRoom(String url, String callGroup, Long logTime) {
        this.url = url;
        this.callGroup = callGroup;
        this.logTime = logTime;
        // Formats logTime as milliseconds since the epoch in UTC, so 90061000 gives "1970-01-02
        // 01:01:01"; a null logTime makes format throw IllegalArgumentException.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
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

    /**
     * date is only derived in the constructor, and setLogTime leaves it unchanged.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLogTime(Long logTime) {
        this.logTime = logTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
