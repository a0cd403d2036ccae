package com.zendeto.androidlelibrary.init;

import android.content.Context;

/**
 * Library start-up: keeps the application context for the classes that have none of their own
 * (the HTTP tasks, the preferences) and the debug-logging switch.
 */
public final class SDKInsigma {

    private static Context context = null;
    private static boolean debug = false;

    private SDKInsigma() {
    }

    public static synchronized void init(Context ctx, boolean isDebug) {
        context = ctx != null ? ctx.getApplicationContext() : null;
        debug = isDebug;
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isDebug() {
        return debug;
    }
}
