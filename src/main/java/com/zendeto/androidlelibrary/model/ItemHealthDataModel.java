package com.zendeto.androidlelibrary.model;

import java.util.Date;

/**
 * One health record of a cooler.
 */
public class ItemHealthDataModel {

    public Date Timestamp;
    public float Temperature;
    public float LightIntensity;
    public float SoundLevel;
    public float Humidity;
    public boolean IsDoorOpen;
}
