package com.brivibex.dordelix.utils;

import android.content.Context;

public final class EnvironmentUtils {

    private EnvironmentUtils() {
    }

    /**
     * The application's label as the launcher shows it.
     */
    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
