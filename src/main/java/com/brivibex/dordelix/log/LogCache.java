/*
 * Keeps one shared BasicCache of BluetoothLog entries, stored unencoded under a file name taken
 * from resources, and builds a new one whenever isValidUser rejects the email given to
 * getInstance.
 */
package com.brivibex.dordelix.log;

import android.content.Context;

import com.brivibex.dordelix.cache.BasicCache;
import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.model.log.BluetoothLog;

public class LogCache extends BasicCache<BluetoothLog> {
  private static LogCache instance;

  private LogCache(Context context, String email) {
    super(context, email, context.getString(R.string.STORAGE_LOG_FILENAME), CacheEncoding.NONE);
  }

  public static synchronized LogCache getInstance(Context context, String email) {
    if (instance == null || !instance.isValidUser(email)) {
      instance = new LogCache(context, email);
    }
    return instance;
  }
}
