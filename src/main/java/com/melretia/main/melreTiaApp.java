/*
 * Application subclass that sets up shared libraries once per process before any activity runs:
 * SDKInsigma, the MyBugfender logger, the Language store with its argument 2, and the SCSUtils
 * singleton.
 */
package com.melretia.main;

import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.bugfender.sdk.MyBugfender;
import com.torneren.wellington.SCSUtils;
import com.zendeto.androidlelibrary.init.SDKInsigma;
import com.zendeto.androidlelibrary.localization.Language;

public class melreTiaApp extends MultiDexApplication {
    private static final String TAG = melreTiaApp.class.getName();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Log.d(TAG, "attachBaseContext");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SDKInsigma.init(this, false);
        MyBugfender.init(this, "YOUR_BUGFENDER_APP_KEY", true);   // initiate bugfender instance

        /*init app language*/
        Language.init(this, 2);
        // Called only for the side effect of creating the instance; the return value is discarded.
        SCSUtils.getInstance(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        MyBugfender.Log.d(TAG, "onTerminate");
    }
}
