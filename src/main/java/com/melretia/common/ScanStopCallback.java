package com.melreTia.common;

/**
 * Lets a list row stop the screen's running device scan before it opens another screen.
 */
public interface ScanStopCallback {

    void stopDeviceScan();
}
