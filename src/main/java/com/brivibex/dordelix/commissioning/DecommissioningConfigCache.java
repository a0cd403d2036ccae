/*
 * Keeps a process-wide cache of decommissioning config storage for one user at a time. The cache
 * is stored unencoded in a file whose name comes from a string resource. Callers reach it only
 * through getInstance.
 */
package com.brivibex.dordelix.commissioning;

import android.content.Context;

import com.brivibex.dordelix.cache.BasicCache;
import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.model.commissioning.DecommissionConfigStorage;

public class DecommissioningConfigCache extends BasicCache<DecommissionConfigStorage> {

    private static DecommissioningConfigCache instance = null;

    private DecommissioningConfigCache (Context context, String userId) {
        super (context, userId, context.getString (R.string.STORAGE_DECOMMISSIONING_CONFIG_FILENAME), CacheEncoding.NONE);
    }

    /**
     * Runs under the class lock. It builds a new instance when none exists or when isValidUser
     * rejects userId. Callers holding the old instance keep using the previous user's cache.
     */
    public static synchronized DecommissioningConfigCache getInstance (Context context, String userId) {
        if (instance == null || !instance.isValidUser (userId)) {
            instance = new DecommissioningConfigCache (context, userId);
        }
        return instance;
    }

}
