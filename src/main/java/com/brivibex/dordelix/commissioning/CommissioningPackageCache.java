/*
 * Keeps a process-wide cache of commissioning package bundles for one user at a time. The cache is
 * stored unencoded in a file whose name comes from a string resource. Callers reach it only
 * through getInstance.
 */
package com.brivibex.dordelix.commissioning;

import android.content.Context;

import com.brivibex.dordelix.cache.BasicCache;
import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.model.commissioning.CommissioningPackageBundle;

public class CommissioningPackageCache extends BasicCache<CommissioningPackageBundle> {

    private static CommissioningPackageCache instance = null;

    private CommissioningPackageCache (Context context, String userId) {
        super (context, userId, context.getString (R.string.STORAGE_COMMISSIONING_PACKAGE_CACHE_FILENAME), CacheEncoding.NONE);
    }

    /**
     * Runs under the class lock. It replaces the shared instance when none exists or when
     * isValidUser rejects the given userId. References handed out earlier still point to the
     * previous user's cache.
     */
    public static synchronized CommissioningPackageCache getInstance (Context context, String userId) {
        if (instance == null || !instance.isValidUser (userId)) {
            instance = new CommissioningPackageCache (context, userId);
        }
        return instance;
    }

}
