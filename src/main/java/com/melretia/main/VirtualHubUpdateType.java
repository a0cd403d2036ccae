package com.melreTia.main;

/**
 * What a virtual hub status update carries for one device.
 */
public enum VirtualHubUpdateType {
    ScanRecord,
    Message,
    DataDownload,
    ImageDownload
}
