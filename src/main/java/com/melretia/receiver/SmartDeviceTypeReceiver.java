/*
 * Relays a smart-device-type broadcast to SmartDeviceTypeBackgroundService. onReceive accepts only
 * intents whose action equals this class's ACTION, then uses NetworkUtil.CheckNetwork as a gate.
 * When online it builds an ACTION_SYNC service intent carrying the caller's username, password,
 * prefix index and enable flag, and starts it from the application context. When offline the
 * broadcast is logged and discarded.
 */
package com.melreTia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bugfender.sdk.MyBugfender;
import com.melreTia.services.SmartDeviceTypeBackgroundService;

public class SmartDeviceTypeReceiver extends BroadcastReceiver
{
    public static final String ACTION = "android.ovte.SMARTDEVICETYPE";
    /**
     * Username, password and prefix keys hold the same strings used by the remote-command and
     * upload receivers, so one sender can fill them identically; only the enable key is specific
     * to this receiver.
     */
    public static final String EXTRA_USERNAME = "extra_UserName";
    public static final String EXTRA_PASSWORD = "extra_Password";
    public static final String EXTRA_PREFIX_INDEX = "extra_Prefix_Index";
    public static final String EXTRA_SMARTDEVICETYPE_ENABLE = "extra_SmartDeviceType_Enable";

    private final static String TAG = SmartDeviceTypeReceiver.class.getName();

    @Override
    public synchronized void onReceive(final Context context, final Intent intent)
    {
        try
        {
            if (intent != null)
            {
                if (intent.getAction().equals(ACTION))
                {
                    // The network check runs before the service intent is built, so when there is
                    // no connection no intent is created and the service never starts.
                    if (NetworkUtil.CheckNetwork(context))
                    {
                        MyBugfender.Log.d(TAG, "SmartDeviceTypeReceiver");

                        Intent iService = new Intent(
                                Intent.ACTION_SYNC, // action
                                null, // data
                                context.getApplicationContext(), // context
                                SmartDeviceTypeBackgroundService.class); // service to be called
                        iService.putExtra(EXTRA_USERNAME, intent.getStringExtra(EXTRA_USERNAME));
                        iService.putExtra(EXTRA_PASSWORD, intent.getStringExtra(EXTRA_PASSWORD));
                        // Each value is read with an explicit default: a broadcast without extras
                        // yields prefix index 0 and enable false, and the string extras become
                        // null.
                        iService.putExtra(EXTRA_PREFIX_INDEX, intent.getIntExtra(EXTRA_PREFIX_INDEX, 0));
                        iService.putExtra(EXTRA_SMARTDEVICETYPE_ENABLE, intent.getBooleanExtra(EXTRA_SMARTDEVICETYPE_ENABLE, false));
                        context.getApplicationContext().startService(iService);
                    }
                    else
                    {
                        MyBugfender.Log.d(TAG, "Not connected to Internet in SmartDeviceTypeReceiver");
                    }
                }
            }

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
