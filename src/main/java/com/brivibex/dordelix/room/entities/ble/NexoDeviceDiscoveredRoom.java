/*
 * Logs a discovered device by identifier and MAC address together with the log time, kept as epoch
 * milliseconds and as a UTC "yyyy-MM-dd HH:mm:ss" string set in the constructor; the other methods
 * are single-field accessors.
 */
package com.brivibex.dordelix.room.entities.ble;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class NexoDeviceDiscoveredRoom {
    /**
     * The constructor never sets this, so it stays null until setId.
     */
    private Long id;

    private String nexoIdentifier;

    private String macAddress;

    private Long logTime;

    private String date;

    public NexoDeviceDiscoveredRoom(String nexoIdentifier, String macAddress, Long logTime) {
        this.nexoIdentifier = nexoIdentifier;
        this.macAddress = macAddress;
        this.logTime = logTime;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Output ignores the device zone, so 1000 ms becomes "1970-01-01 00:00:01"; a null logTime
        // throws IllegalArgumentException.
        this.date = formatter.format(logTime);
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

    public String getMacAddress() {
        return macAddress;
    }

    public String getNexoIdentifier() {
        return nexoIdentifier;
    }

    /**
     * Overrides the text stamp alone; logTime is unchanged.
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

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setNexoIdentifier(String nexoIdentifier) {
        this.nexoIdentifier = nexoIdentifier;
    }
}
