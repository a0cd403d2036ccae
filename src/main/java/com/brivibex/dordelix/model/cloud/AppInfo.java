/*
 * Reads the app's version code from the package manager and picks a type string from resources by
 * whether background wake-up is used; both are fixed once built.
 */
package com.brivibex.dordelix.model.cloud;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.brivibex.dordelix.engine.R;

public class AppInfo
{
    private String type;
    private int version;

    public AppInfo( Context context, boolean isBackgroundWakeUpUsed )
    {
        try
        {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );

            this.version = pInfo.versionCode;
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            // If the package manager can't find this package, version stays 0 instead of the
            // constructor failing.
            this.version = 0;
        }

        this.type = isBackgroundWakeUpUsed
                ? context.getResources().getString( R.string.API_APP_INFO_BG_SYNC_TYPE )
                : context.getResources().getString( R.string.API_APP_INFO_NO_BG_SYNC_TYPE );
    }

    public String getType()
    {
        return type;
    }

    public int getVersion()
    {
        return version;
    }
}
