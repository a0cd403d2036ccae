package com.zendeto.androidlelibrary.model;

/**
 * One asset with its smart device and gateway, as listed by the server's asset-device call.
 */
public class AssetDeviceInfoModel {

    public int AssetId;
    public String AssetType;
    public String SerialNumber;
    public String TagNumber;
    public double Latitude;
    public double Longitude;
    public String Location;
    public String Street;
    public String Street2;
    public String Street3;
    public String State;
    public String City;
    public String Country;
    public String SmartDeviceType;
    public String SmartDeviceSerialNumber;
    public String GatewayType;
    public String GatewaySerialNumber;
}
