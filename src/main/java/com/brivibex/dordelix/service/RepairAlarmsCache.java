package com.brivibex.dordelix.service;

import android.content.Context;

import com.brivibex.dordelix.cache.BasicCache;
import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.model.repair.RepairAlarms;

public class RepairAlarmsCache extends BasicCache<RepairAlarms> {

    private static RepairAlarmsCache instance;

    private RepairAlarmsCache(Context context, String workingDirectory) {
        // Stored without encoding, under the file name from resources.
        super(context, workingDirectory, context.getString(R.string.STORAGE_REPAIR_ALARMS_DATA_FILENAME), CacheEncoding.NONE);
    }

    public static synchronized RepairAlarmsCache getInstance(Context context, String workingDirectory) {
        // The cached instance is rebuilt whenever isValidUser rejects the given working directory.
        // This is synchronized on the class.
        if (instance == null || !instance.isValidUser(workingDirectory)) {
            instance = new RepairAlarmsCache(context, workingDirectory);
        }

        return instance;
    }

}
