/*
 * Keeps one shared, unencoded, file-backed cache of device info for the current user, and builds a
 * fresh one whenever isValidUser rejects the requested user id.
 */
package com.brivibex.dordelix.nexo.device;

import android.content.Context;

import com.brivibex.dordelix.cache.BasicCache;
import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.model.device.NexoDeviceInfoStorage;

public class DevicesInfoCache extends BasicCache<NexoDeviceInfoStorage> {
    private DevicesInfoCache(Context context, String userId) {
        super(context, userId, context.getString(R.string.STORAGE_DEVICES_INFO_FILENAME), CacheEncoding.NONE);
    }

    /**
     Singleton instance
     */
    private static DevicesInfoCache instance;

    /**
     Returns shared class instance and ensures it is valid for given user
     */
    public static synchronized DevicesInfoCache getInstance(Context context, String userId) {
        // Rebuilding on a user change points the cache at a new user id, so one user's device info
        // is not handed to another.
        if (instance == null || !instance.isValidUser(userId)) {
            instance = new DevicesInfoCache(context, userId);
        }
        return instance;
    }
}
