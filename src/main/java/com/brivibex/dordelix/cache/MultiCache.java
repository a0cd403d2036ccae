/*
 * Maps string ids to separate caches, each created lazily by the subclass's createCache with file
 * name prefix_id and the shared user id, and forwards lock and save calls to them. Each cache has
 * its own semaphore, so locking one id never blocks another.
 */
package com.brivibex.dordelix.cache;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class MultiCache<CACHE extends BasicCache<T>, T> {

  private final Context context;
  private final String cachePrefix;
  private final String userId;

  private Map<String, CACHE> caches = new HashMap<>();

  public MultiCache(Context context, String userId, String cachePrefix) {
    this.context = context.getApplicationContext();
    this.cachePrefix = cachePrefix;
    this.userId = userId;
  }

  public abstract CACHE createCache(Context context, String cacheName, String userId);

  /**
   * Synchronized so threads asking for a new id get the same instance; prefix "notes" and id "42"
   * give file name "notes_42".
   */
  private synchronized CACHE getCache(String id) {
    if (!caches.containsKey(id)) {
      caches.put(id, createCache(context, cachePrefix + "_" + id, userId));
    }

    return caches.get(id);
  }

  public T getAndLock(String id) {
    return getCache(id).getAndLock();
  }

  public boolean isValidUser(String userId) {
    return TextUtils.equals(userId, this.userId);
  }

  public void scheduleSave(String id) {
    getCache(id).scheduleSave();
  }

  public void setAndUnlock(String id, T value) {
    getCache(id).setAndUnlock(value);
  }
}
