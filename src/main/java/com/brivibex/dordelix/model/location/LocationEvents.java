package com.brivibex.dordelix.model.location;

import com.brivibex.dordelix.model.device.NexoIdentifier;

import java.util.ArrayDeque;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Class contains list of location events (geo, RSSI, etc)
 */
public class LocationEvents {
    /**
     * All four collections start as null and are created on first use. The deque getters never
     * return null; the map getters can.
     */
    private ArrayDeque<LocationGeoEvent> geoEvents;
    private ArrayDeque<LocationRSSIEvent> rssiEvents;
    private Map<NexoIdentifier, ScoredLocationEvent> highestScores;
    private Map<NexoIdentifier, Date> deviceFirstSeenDates;
    
    /**
     * Add device to list of first seen dates.
     * @param nexoIdentifier nexo device identifier
     * @param date           date when device has been seen
     */
    public void addDeviceFirstSeenDate(NexoIdentifier nexoIdentifier, Date date) {
        // The map is created on first use. A later call for the same identifier replaces the
        // stored date, so a caller that wants to keep the first date must check before adding.
        if (deviceFirstSeenDates == null) {
            deviceFirstSeenDates = new HashMap<>();
        }
        deviceFirstSeenDates.put(nexoIdentifier, date);
    }
    
    /**
     * Retrieves date when specified device has been seen first time
     * @param nexoIdentifier nexo identifier
     * @return date when device has been seen first time
     */
    public Date getDeviceFirstSeenDate(NexoIdentifier nexoIdentifier) {
        return (deviceFirstSeenDates != null) ? deviceFirstSeenDates.get(nexoIdentifier) : null;
    }
    
    /**
     * Returns the held map itself, or null if nothing was added or set; changes to it change this
     * object.
     */
    public Map<NexoIdentifier, Date> getDeviceFirstSeenDates() {
        return deviceFirstSeenDates;
    }
    
    /**
     * Get list of geo events
     * @return list of geo events
     */
    public ArrayDeque<LocationGeoEvent> getGeoEvents() {
        if (geoEvents == null) {
            geoEvents = new ArrayDeque<>();
        }
        return geoEvents;
    }
    
    /**
     * Null when no score has been stored for this device.
     */
    public ScoredLocationEvent getHighestScore(NexoIdentifier nexoIdentifier) {
        return (highestScores != null) ? highestScores.get(nexoIdentifier) : null;
    }
    
    public Map<NexoIdentifier, ScoredLocationEvent> getHighestScores() {
        return highestScores;
    }
    
    /**
     * Get list of RSSI events
     * @return list of RSSI events
     */
    public ArrayDeque<LocationRSSIEvent> getRSSIEvents() {
        if (rssiEvents == null) {
            rssiEvents = new ArrayDeque<>();
        }
        return rssiEvents;
    }
    
    public void setDeviceFirstSeenDates(Map<NexoIdentifier, Date> deviceFirstSeenDates) {
        this.deviceFirstSeenDates = deviceFirstSeenDates;
    }
    
    public void setGeoEvents(ArrayDeque<LocationGeoEvent> geoEvents) {
        this.geoEvents = geoEvents;
    }
    
    /**
     * Keyed by the event's own identifier, so each device keeps one entry. A new event replaces
     * the old one whatever its score, and a null event throws here.
     */
    public void setHighestScore(ScoredLocationEvent scoredLocationEvent) {
        if (highestScores == null) {
            highestScores = new HashMap<>();
        }
        highestScores.put(scoredLocationEvent.getNexoIdentifier(), scoredLocationEvent);
    }
    
    public void setHighestScores(Map<NexoIdentifier, ScoredLocationEvent> highestScores) {
        this.highestScores = highestScores;
    }
    
    public void setRSSIEvents(ArrayDeque<LocationRSSIEvent> rssiEvents) {
        this.rssiEvents = rssiEvents;
    }
}
