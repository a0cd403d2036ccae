/*
 * A plain holder for one location fix, filled through its setters and read through its getters.
 * Nothing is checked, so the numbers keep whatever a caller sets, zero included. The timestamp
 * stays null until set, and it stores the caller's Date object itself.
 */
package com.brivibex.dordelix.model.location;

import java.util.Date;

/**
 * One location fix of the phone: coordinates in degrees, accuracy in meters and the fix time.
 */
public class LocationGeoEvent {
    private double latitude;
    private double longitude;
    private float accuracy;
    private Date timestamp;

    public float getAccuracy() {
        return accuracy;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
