package com.brivibex.dordelix.utils;

import com.brivibex.dordelix.core.ProcessStatusMonitor;

public final class LifecycleUtils {

    private LifecycleUtils() {
    }

    /**
     * True while one of the app's activities is started.
     */
    public static boolean isApplicationVisible() {
        return ProcessStatusMonitor.getInstance().isForeground();
    }
}
