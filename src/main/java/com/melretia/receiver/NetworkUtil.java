/*
 * Answers whether the device has a connected active network, which each receiver in this package
 * asks before it starts its background service.
 */
package com.melreTia.receiver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil
{
    public static final synchronized boolean CheckNetwork(Context context)
    {
        // Starts as true and is cleared by a null active network, a disconnected one, or any
        // exception, so a failed lookup is reported as offline.
        boolean connected = true;

        try
        {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            if (netInfo == null)
            {
                connected = false;
            }
            else if (!netInfo.isConnected())
            {
                connected = false;
            }

        } catch (Exception ex)
        {
            ex.printStackTrace();
            connected = false;
        }

        return connected;
    }
}
