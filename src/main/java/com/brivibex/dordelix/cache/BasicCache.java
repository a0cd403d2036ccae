/*
 * Keeps one value of type T in memory, backed by a file in the app's private storage root or, for
 * a user, in a subfolder named by the MD5 of the user id, written by Jackson as JSON or Smile and
 * stored plain, Base64 or encrypted. A single-permit semaphore acts as the lock: getAndLock takes
 * it and returns the value, loaded on first use from the file or else freshly created, and the
 * caller hands it back with setAndUnlock or unlock. save takes the permit on the calling thread,
 * and a pool thread writes the file and then releases it, so a write never overlaps a locked edit.
 * scheduleSave folds repeated requests into one save 30 seconds later.
 */
package com.brivibex.dordelix.cache;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import com.brivibex.dordelix.core.JsonMapperProvider;
import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.utils.EncryptionUtils;
import com.brivibex.dordelix.utils.HashUtils;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * getJavaType reads T from the generic superclass, so instances must come from a subclass that
 * binds T, such as one declared as extending BasicCache of a concrete type.
 */
public class BasicCache<T> {

  /**
   * Chooses how writeToFile and readFromFile wrap the file stream, so a file can only be read back
   * with the encoding it was written with.
   */
  public enum CacheEncoding {
    NONE,
    BASE64,
    ENCRYPTED
  }

  private File file;
  private final CacheEncoding encoding;
  private final String userId;
  /**
   * Null means not loaded yet; getUnlocked reads it without holding the permit.
   */
  private T value;
  private Context context;
  private final boolean useSmile;

  private ScheduledExecutorService scheduler;
  private final Object monitor = new Object();
  /**
   * True while a delayed save is pending; read and written only inside monitor.
   */
  private boolean scheduled;

  /**
   * The one permit is the cache lock, and fairness hands it out in the order threads asked for it.
   */
  private Semaphore semaphore = new Semaphore(1, true);

  private final Executor saveExecutor;

  public BasicCache(Context context, String fileName, CacheEncoding encoding) {
    this.context = context.getApplicationContext();

    this.encoding = encoding;
    this.useSmile = false;

    file = new File(getCacheDir(), fileName);

    this.userId = null;

    // The number of writer threads comes from an app integer resource.
    saveExecutor = Executors.newFixedThreadPool(this.context.getResources().getInteger(R.integer.CACHE_SAVE_EXECUTOR_THREADS_NUMBER));
  }

  public BasicCache(Context context, String userId, String fileName, CacheEncoding encoding) {
    this(context, userId, fileName, encoding, false);
  }

  public BasicCache(Context context, String userId, String fileName, CacheEncoding encoding, boolean useSmile) {
    this.context = context.getApplicationContext();

    this.encoding = encoding;
    this.useSmile = useSmile;

    this.userId = userId;

    // The folder name is the MD5 of the user id, so the raw id never appears in the path.
    File userFolder = new File(getCacheDir(), hashKey(userId));

    userFolder.mkdirs();

    file = new File(userFolder, fileName);

    saveExecutor = Executors.newFixedThreadPool(this.context.getResources().getInteger(R.integer.CACHE_SAVE_EXECUTOR_THREADS_NUMBER));
  }

  private String hashKey(String key) {
    if (!TextUtils.isEmpty(key)) {
      return HashUtils.md5(key);
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  private JavaType getJavaType() {
    // With a subclass of BasicCache of some Foo, argument 0 is Foo; a plain BasicCache instance
    // has a Class superclass, not a ParameterizedType, and this cast fails.
    ParameterizedType parameterizedType = (ParameterizedType) this.getClass().getGenericSuperclass();
    Type actualType = parameterizedType.getActualTypeArguments()[0];

    JavaType javaType = JsonMapperProvider.getJsonMapper().constructType(actualType);
    return javaType;
  }

  /**
   * Callers hold the permit, so only one thread loads or creates the value at a time.
   */
  private T getOrLoad() {
    if (value != null) {
      return value;
    }

    value = readFromFile();
    if (value == null) {
      value = createInstance();
    }

    return value;
  }

  private ObjectMapper getMapper() {
    if (useSmile) {
      return JsonMapperProvider.getSmileMapper();
    }
    return JsonMapperProvider.getJsonMapper();
  }

  private File getCacheDir() {
    return context.getDir(context.getString(R.string.STORAGE_ROOT_FOLDER), Context.MODE_PRIVATE);
  }


  private void writeToFile() {
    if (value != null) {
      try {
        if (encoding == CacheEncoding.ENCRYPTED) {
          // The key comes from the device's ANDROID_ID setting, the same value readFromFile uses
          // to decrypt.
          String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
          getMapper().writeValue(EncryptionUtils.encrypt(new FileOutputStream(file), androidId), value);
        } else if (encoding == CacheEncoding.BASE64) {
          getMapper().writeValue(new Base64OutputStream(new FileOutputStream(file), Base64.DEFAULT), value);
        } else {
          getMapper().writeValue(file, value);
        }
      } catch (IOException | RuntimeException e) {
        e.printStackTrace();
      }
    }

    // Runs even when the value is null or the write failed (EncryptionUtils.encrypt wraps its
    // failures in a RuntimeException), so the permit taken in save() is always returned.
    unlock();
  }

  /**
   * The flag is cleared before saving, so a scheduleSave made while this save runs queues a new
   * one instead of being dropped.
   */
  private void onScheduledSave() {
    synchronized (monitor) {
      scheduled = false;
    }
    save();
  }


  private T readFromFile() {
    try {
      if (encoding == CacheEncoding.ENCRYPTED) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Each branch also stores the result in value as a side effect.
        return value = getMapper().readValue(EncryptionUtils.decrypt(new FileInputStream(file), androidId), getJavaType());
      } else if (encoding == CacheEncoding.BASE64) {
        return value = getMapper().readValue(new Base64InputStream(new FileInputStream(file), Base64.DEFAULT), getJavaType());
      } else {
        return value = getMapper().readValue(file, getJavaType());
      }
    } catch (IOException e) {
      return null;
    }
  }

  private void acquireLock() {
    try {
      semaphore.acquire();
    } catch (InterruptedException e) {
      // After an interrupt it still waits for the permit, because callers always unlock
      // afterwards; the interrupt flag is then restored.
      semaphore.acquireUninterruptibly();
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Until the caller calls setAndUnlock or unlock, every other getAndLock, getUnlocked or save on
   * this cache blocks.
   */
  public T getAndLock() {
    acquireLock();

    return getOrLoad();
  }

  public T getUnlocked() {
    // This fast path skips the lock, so it can return an object another thread is editing under
    // getAndLock.
    if (value != null) {
      return value;
    }

    try {
      acquireLock();
      return getOrLoad();
    } finally {
      unlock();
    }
  }

  public boolean isValidUser(String userId) {
    return TextUtils.equals(userId, this.userId);
  }

  public void removeFileIfExists() {
    if (file.exists()) {
      file.delete();
    }
  }

  /**
   * Blocks until the current holder unlocks; the writer thread, not the caller, releases the
   * permit.
   */
  public void save() {
    acquireLock();
    saveExecutor.execute(() -> writeToFile());
  }

  public void scheduleSave() {
    synchronized (monitor) {
      if (!scheduled) {
        if (scheduler == null) {
          scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        // Calls made while a save is pending do nothing, so many edits within 30 seconds cause one
        // write.
        scheduler.schedule(() -> onScheduledSave(), 30, TimeUnit.SECONDS);
        scheduled = true;
      }
    }
  }

  /**
   * Only replaces the in-memory value; the file changes on the next save.
   */
  public void setAndUnlock(T value) {
    this.value = value;
    unlock();
  }

  public void unlock() {
    semaphore.release();
  }

  /**
   * The default needs a no-argument constructor on T's raw class; subclasses may override it to
   * build the initial value.
   */
  protected T createInstance() {
    Object result = null;
    try {
      result = getJavaType().getRawClass().newInstance();
    } catch (InstantiationException e) {
    } catch (IllegalAccessException e) {
    }
    return (T) result;
  }

}
