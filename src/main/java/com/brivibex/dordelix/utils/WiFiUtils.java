/*
 * Checks WiFi state and switches it off, waiting by polling every 100 ms.
 */
package com.brivibex.dordelix.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

public final class WiFiUtils {

    private WiFiUtils() {
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * Asks for WiFi to be switched off and waits up to timeoutSeconds until it is.
     */
    public static void turnOffWiFi(int timeoutSeconds, Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Returns at once with no WifiManager or WiFi already off.
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return;
        }
        wifiManager.setWifiEnabled(false);
        // With timeoutSeconds 5 the deadline is 5000 ms ahead, about 50 polls; the long factor
        // keeps large values from overflowing int. The method returns at the deadline even if WiFi
        // is still on.
        long deadline = SystemClock.elapsedRealtime() + timeoutSeconds * 1000L;
        while (wifiManager.isWifiEnabled() && SystemClock.elapsedRealtime() < deadline) {
            SystemClock.sleep(100);
        }
    }
}
