/*
 * Writes a debug log line when a broadcast arrives and NetworkUtil.CheckNetwork reports no
 * connected active network. It does not read the intent's action or extras, and it starts nothing,
 * so every broadcast delivered here leads to the same check.
 */
package com.melreTia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bugfender.sdk.MyBugfender;

public class NetworkChangeReceiver extends BroadcastReceiver
{
    public static final String ACTION = "android.ovte.NETWORKCHANGERECEIVER";
    private final static String TAG = NetworkChangeReceiver.class.getName();

    @Override
    public synchronized void onReceive(final Context context, final Intent intent)
    {
        try
        {
            if (!NetworkUtil.CheckNetwork(context))
            {
                MyBugfender.Log.d(TAG, "Not connected to Internet");
            }

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
