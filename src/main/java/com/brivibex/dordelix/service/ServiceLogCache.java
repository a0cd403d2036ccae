/*
 * Single file-backed cache of the service log, stored without encoding under a filename from
 * resources. getInstance builds a new instance whenever the requested email is not valid for the
 * current one, so a change of account switches storage.
 */
package com.brivibex.dordelix.service;

import android.content.Context;

import com.brivibex.dordelix.cache.BasicCache;
import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.model.log.ServiceLog;

public class ServiceLogCache extends BasicCache<ServiceLog> {

  private static ServiceLogCache instance;

  public static synchronized ServiceLogCache getInstance(final Context context, final String userEmail) {
    if (instance == null || !instance.isValidUser(userEmail)) {
      instance = new ServiceLogCache(context, userEmail);
    }

    return instance;
  }

  private ServiceLogCache(final Context context, final String userEmail) {
    super(context,
      userEmail,
      context.getResources().getString(R.string.STORAGE_SERVICE_LOG_FILENAME),
      BasicCache.CacheEncoding.NONE);
  }
}
