package com.melreTia.main;

/**
 * Values of one virtual hub status update: data download progress, status texts and the status
 * colour ("#RRGGBB").
 */
public class VirtualHubUpdateData {

    public int DataIndex;
    public int DataCount;
    public String DeviceStatus;
    public String ImageStatus;
    public String Color;
}
