package com.zendeto.androidlelibrary.model;

/**
 * Serial number, MAC address, model and hardware version assigned to a new smart device.
 */
public class NewDeviceInfoModel {

    public String SerialNumber;
    public String MacAddress;
    public String Model;
    public int HwMajor;
    public int HwMinor;
}
