/*
 * Records a MAC address change for an identifier, holding the old and new addresses and the time
 * of logging. The time is kept as epoch milliseconds and as a UTC "yyyy-MM-dd HH:mm:ss" string
 * made once in the constructor. The remaining methods just read or write one field, so changing
 * logTime later leaves date as it was.
 */
package com.brivibex.dordelix.room.entities.ble;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class NexoDeviceMacChangedRoom {
    /**
     * Null until setId is called.
     */
    private Long id;

    private String nexoIdentifier;

    private String oldMacAddress;

    private String newMacAddress;

    private Long logTime;

    private String date;

    public NexoDeviceMacChangedRoom(String nexoIdentifier, String oldMacAddress, String newMacAddress, Long logTime) {
        this.nexoIdentifier = nexoIdentifier;
        this.oldMacAddress = oldMacAddress;
        this.newMacAddress = newMacAddress;
        this.logTime = logTime;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // With UTC set, 90061000 ms prints as "1970-01-02 01:01:01" on any device; a null logTime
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

    public String getNewMacAddress() {
        return newMacAddress;
    }

    public String getNexoIdentifier() {
        return nexoIdentifier;
    }

    public String getOldMacAddress() {
        return oldMacAddress;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLogTime(Long logTime) {
        this.logTime = logTime;
    }

    public void setNewMacAddress(String newMacAddress) {
        this.newMacAddress = newMacAddress;
    }

    public void setNexoIdentifier(String nexoIdentifier) {
        this.nexoIdentifier = nexoIdentifier;
    }

    public void setOldMacAddress(String oldMacAddress) {
        this.oldMacAddress = oldMacAddress;
    }
}
