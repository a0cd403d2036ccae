/*
 * Holds one remembered Wi-Fi enabled flag in a lazily created shared instance. The flag is null
 * until the setter stores a value, and the getter returns only what was stored.
 */
package com.brivibex.dordelix.core;

public final class WifiStateMonitor {

    private static WifiStateMonitor instance = null;
    private Boolean wasWifiEnabled;

    public static WifiStateMonitor getInstance () {
        if (instance == null) {
            instance = new WifiStateMonitor ();
        }
        return instance;
    }

    public Boolean getWasWifiEnabled () {
        return wasWifiEnabled;
    }

    public void setWasWifiEnabled (Boolean wifiEnabled) {
        this.wasWifiEnabled = wifiEnabled;
    }

}
