package com.zendeto.androidlelibrary.model;

import java.util.Date;

/**
 * One cooler-info record: door times, stock and the environment readings.
 */
public class CoolerInfoModel {

    public int CoolerInfoId;
    public int Stock;
    public Date DoorOpen;
    public Date DoorClose;
    public int DoorOpenDuration;
    public int LightIntensity;
    public float Temperature;
    public int Humidity;
    public int SoundLevel;
    public int StockRemoved;
    public int PurityIssue;
}
