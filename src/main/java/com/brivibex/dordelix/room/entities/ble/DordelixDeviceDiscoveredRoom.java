/*
 * Logs a discovered device by name and MAC address together with when it was logged, as epoch
 * milliseconds and as a UTC text stamp computed once in the constructor; everything else is plain
 * field access.
 */
package com.brivibex.dordelix.room.entities.ble;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DordelixDeviceDiscoveredRoom {
    /**
     * Not set by the constructor, so it is null until setId.
     */
    private Long id;

    private String deviceName;

    private String macAddress;

    private Long logTime;

    private String date;

    public DordelixDeviceDiscoveredRoom(String deviceName, String macAddress, Long logTime) {
        this.deviceName = deviceName;
        this.macAddress = macAddress;
        this.logTime = logTime;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // logTime is taken as milliseconds since the epoch and printed in UTC, so 0 becomes
        // "1970-01-01 00:00:00"; null throws IllegalArgumentException.
        this.date = formatter.format(logTime);
    }

    public String getDate() {
        return date;
    }

    public String getDeviceName() {
        return deviceName;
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

    public void setDate(String date) {
        this.date = date;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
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
}
