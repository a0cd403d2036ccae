/*
 * Records the score computed for one device together with the geo and RSSI events it was based on,
 * the time it was calculated and two sent flags. LocationEvents keeps one of these per device,
 * keyed by the value returned from getNexoIdentifier. That identifier must therefore be set before
 * the object is passed to LocationEvents.setHighestScore.
 */
package com.brivibex.dordelix.model.location;

import com.brivibex.dordelix.model.device.NexoIdentifier;

import java.util.Date;

/**
 * Class that represents best score for device location events
 */
public class ScoredLocationEvent {
    private LocationGeoEvent locationGeoEvent;
    private LocationRSSIEvent locationRSSIEvent;
    private float score;
    /**
     * Used as the map key in LocationEvents.setHighestScore, so a later event with an equal
     * identifier replaces this one there.
     */
    private NexoIdentifier nexoIdentifier;
    /**
     * Both flags start false; this class only stores them, and what they mean is left to the code
     * that sets and reads them.
     */
    private boolean sent;
    private boolean previousSent;
    /**
     * Null until set; nothing here fills it in when the score changes.
     */
    private Date scoreCalculatedTime;
    
    public LocationGeoEvent getLocationGeoEvent() {
        return locationGeoEvent;
    }
    
    public LocationRSSIEvent getLocationRSSIEvent() {
        return locationRSSIEvent;
    }
    
    public NexoIdentifier getNexoIdentifier() {
        return nexoIdentifier;
    }
    
    public float getScore() {
        return score;
    }
    
    public Date getScoreCalculatedTime() {
        return scoreCalculatedTime;
    }
    
    public boolean isPreviousSent() {
        return previousSent;
    }
    
    public boolean isSent() {
        return sent;
    }
    
    public void setLocationGeoEvent(LocationGeoEvent locationGeoEvent) {
        this.locationGeoEvent = locationGeoEvent;
    }
    
    public void setLocationRSSIEvent(LocationRSSIEvent locationRSSIEvent) {
        this.locationRSSIEvent = locationRSSIEvent;
    }
    
    public void setNexoIdentifier(NexoIdentifier nexoIdentifier) {
        this.nexoIdentifier = nexoIdentifier;
    }
    
    public void setPreviousSent(boolean previousSent) {
        this.previousSent = previousSent;
    }
    
    public void setScore(float score) {
        this.score = score;
    }
    
    public void setScoreCalculatedTime(Date scoreCalculatedTime) {
        this.scoreCalculatedTime = scoreCalculatedTime;
    }
    
    public void setSent(boolean sent) {
        this.sent = sent;
    }
}
