/*
 * Keeps an info string for an identifier with the time it was logged, both as epoch milliseconds
 * and as a UTC text stamp derived once in the constructor; the getters and setters touch single
 * fields only.
 */
package com.brivibex.dordelix.room.entities.ble;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class MissingPacketsInfoRoom {
    /**
     * Remains null until setId is called.
     */
    private Long id;

    private String info;

    private Long logTime;

    private String date;

    private String nexoIdentifier;

    public MissingPacketsInfoRoom(String info, Long logTime, String nexoIdentifier) {
        this.info = info;
        this.logTime = logTime;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Treats logTime as epoch milliseconds in UTC, so 90061000 yields "1970-01-02 01:01:01";
        // null makes the constructor throw IllegalArgumentException.
        this.date = formatter.format(logTime);
        this.nexoIdentifier = nexoIdentifier;
    }

    public String getDate() {
        return date;
    }

    public Long getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }

    public Long getLogTime() {
        return logTime;
    }

    public String getNexoIdentifier() {
        return nexoIdentifier;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * date is not recomputed here.
     */
    public void setLogTime(Long logTime) {
        this.logTime = logTime;
    }

    public void setNexoIdentifier(String nexoIdentifier) {
        this.nexoIdentifier = nexoIdentifier;
    }
}
