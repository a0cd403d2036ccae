/*
 * Holds the authenticated user in one encrypted cache file named by a string resource; getInstance
 * creates it lazily on first use and is synchronized so concurrent first callers share one
 * instance.
 */
package com.brivibex.dordelix.cloud;

import android.content.Context;

import com.brivibex.dordelix.cache.BasicCache;
import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.model.AuthenticatedUser;

public class CredentialsCache extends BasicCache<AuthenticatedUser> {
  private static CredentialsCache instance;

  private CredentialsCache(Context context) {
    super(context, context.getString(R.string.STORAGE_CREDENTIALS_FILENAME), CacheEncoding.ENCRYPTED);
  }

  public static synchronized CredentialsCache getInstance(Context context) {
    if (instance == null) {
      instance = new CredentialsCache(context);
    }
    return instance;
  }
}
