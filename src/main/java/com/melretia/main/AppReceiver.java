/*
 * Decides on each broadcast whether the background upload service runs: it starts when a user name
 * and password are stored, the user has not logged out and run-as-service is enabled, and stops
 * otherwise.
 */
package com.melreTia.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melreTia.services.UploadDataService;
import com.zendeto.androidlelibrary.config.SPreferences;

public class AppReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!TextUtils.isEmpty(SPreferences.getUserName(context))
                && !TextUtils.isEmpty(SPreferences.getPassword(context))
                && !SPreferences.getIsLogout(context)
                && SPreferences.getRunAsService(context)) {
            Intent myIntent = new Intent(context.getApplicationContext(), UploadDataService.class);
            context.getApplicationContext().startService(myIntent);
        } else {
            // Any failed condition takes this branch, so the service is stopped.
            context.getApplicationContext().stopService(new Intent(context.getApplicationContext(), UploadDataService.class));
        }
    }
}
