/*
 * Keeps one file-backed CloudCallList cache for the current user, stored without encoding.
 * getInstance replaces the cache whenever the username does not match.
 */
package com.brivibex.dordelix.cloud;

import android.content.Context;

import com.brivibex.dordelix.cache.BasicCache;
import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.model.cloud.CloudCallList;

public class CloudCallCache  extends BasicCache<CloudCallList> {

    private static CloudCallCache instance;

    private CloudCallCache(Context context, String username) {
        super(context, username, context.getString(R.string.STORAGE_CLOUD_CALL_FILENAME),
                CacheEncoding.NONE);
    }

    /**
     * Synchronized, so concurrent callers share one instance. A different username gets a new
     * cache.
     */
    static public synchronized CloudCallCache getInstance(Context context, String username) {
        if(instance != null && instance.isValidUser(username)) {
            return instance;
        } else {
            instance = new CloudCallCache(context, username);
        }

        return instance;
    }
}
