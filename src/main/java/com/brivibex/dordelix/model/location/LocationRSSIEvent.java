/*
 * Holds one signal-strength reading for a device identifier along with the time it was taken.
 * These objects fill the RSSI queue in LocationEvents and can be attached to a
 * ScoredLocationEvent.
 */
package com.brivibex.dordelix.model.location;

import com.brivibex.dordelix.model.device.NexoIdentifier;

import java.util.Date;

/**
 * Class represents device location basing on RSSI signal strength
 */
public class LocationRSSIEvent {
    private NexoIdentifier nexoIdentifier;
    /**
     * Stays 0 until setRSSI is called, so an unset reading looks the same as a reading of 0.
     */
    private int rssi;
    private Date timestamp;
    
    public NexoIdentifier getNexoIdentifier() {
        return nexoIdentifier;
    }
    
    public int getRSSI() {
        return rssi;
    }
    
    public Date getTimestamp() {
        return timestamp;
    }
    
    public void setNexoIdentifier(NexoIdentifier nexoIdentifier) {
        this.nexoIdentifier = nexoIdentifier;
    }
    
    public void setRSSI(int rssi) {
        this.rssi = rssi;
    }
    
    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
