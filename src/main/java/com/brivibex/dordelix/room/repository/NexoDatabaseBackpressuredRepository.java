/*
 * Records passed to addRecord wait in a buffer per class. One background thread writes them
 * together once the delay has passed since the first record after the last flush.
 * addRecordImmediately writes at once instead. Every record also goes into an in-memory cache per
 * class, where a filter from the subclass decides how it merges. Subclasses do the actual inserts
 * per class, and the same thread runs the cleanup of old rows.
 */
package com.brivibex.dordelix.room.repository;

import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import androidx.room.RoomDatabase;

import com.brivibex.dordelix.utils.CollectionsUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

//Buffers incoming records per class and writes them to the database in batches after a delay
public abstract class NexoDatabaseBackpressuredRepository<DB extends RoomDatabase> {
    /**
     * Guarded by its own monitor. Caller threads fill it and the flush on the executor thread
     * empties it.
     */
    private final Map<Class, List<Object>> pendingRecords = new HashMap<>();
    private final Map<Class, List<Object>> cachedRecords = new ConcurrentHashMap<>();
    /**
     * This is a single thread, so flushes and deletions of old rows never run at the same time.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> flushTask;
    private final long delayMillis;
    private final DB database;

    public NexoDatabaseBackpressuredRepository(long delayMillis, DB database) {
        this.delayMillis = delayMillis;
        this.database = database;
    }

    private void saveRecords(Map<Class, List<Object>> recordsMap) {
        int size = 0;
        for (Class cls : recordsMap.keySet()) {
            List<Object> records = recordsMap.get(cls);
            if (records != null) {
                size += records.size();
                insertRecords(cls, records);
            }
        }
        Log.v("LogManager", "Saving " + size + " records to database");
    }

    private void cacheRecord(Object log) {
        synchronized (cachedRecords) {
            // Keys are runtime classes, so each concrete record type gets its own list.
            List<Object> cache = cachedRecords.get(log.getClass());
            if (cache == null) {
                cache = new LinkedList<>();
                cachedRecords.put(log.getClass(), cache);
                cache.add(log);
            } else {
                CollectionsUtils.replaceIfOrAdd(cache, createFilter(log), log);
            }
        }
    }

    public void clear() {
        cachedRecords.clear();
        database.clearAllTables();
    }

    public void clearOldLogs(int daysToKeep) {
        executor.schedule(() -> deleteRecordsOlderThan(daysToKeep), 1, TimeUnit.SECONDS);
    }

    private void deleteRecordsOlderThan(int days) {
        cachedRecords.clear();
        // Lists every user table, skipping the SQLite and Room bookkeeping tables, so old rows can
        // be removed from each one.
        Cursor c = database.query("SELECT name FROM sqlite_master WHERE type='table' and name != 'android_metadata' and name != 'room_master_table' and name != 'sqlite_sequence'", null);
        List<String> tables = new LinkedList<>();
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                tables.add(c.getString(0));
                c.moveToNext();
            }
        }
        c.close();
        for (String table : tables) {
            try {
                // JULIANDAY() with no argument means now. With days 7, a row dated 10 days ago
                // gives a difference near 10 and is deleted. A table with no date column makes
                // this fail; the error is printed and the loop goes on to the next table.
                database.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM " + table + " WHERE JULIANDAY() - JULIANDAY(date) > " + days);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private void scheduleFlush() {
        // Only one flush is pending at a time. Example: with a 500 ms delay, records added at 0,
        // 100 and 400 ms are saved together at 500 ms. A record at 600 ms starts a new timer.
        if ((flushTask == null || flushTask.isDone()) && !pendingRecords.isEmpty()) {
            flushTask = executor.schedule(this::flushPendingRecords, delayMillis, TimeUnit.MILLISECONDS);
        }
    }

    private void flushPendingRecords() {
        synchronized (pendingRecords) {
            // Cleared under the same lock that addRecord holds while scheduling, so a record added
            // after this point schedules a new flush.
            flushTask = null;
            if (!pendingRecords.isEmpty()) {
                saveRecords(pendingRecords);
                pendingRecords.clear();
            }
        }
    }

    protected abstract void insertRecords(Class cls, List records);
    protected abstract CollectionsUtils.FilterFunction<Object> createFilter(Object log);

    public void addRecord(Object log) {
        synchronized (pendingRecords) {
            List<Object> buffer = pendingRecords.get(log.getClass());
            if (buffer == null) {
                buffer = new LinkedList<>();
                pendingRecords.put(log.getClass(), buffer);
            }
            // Takes the cache lock while it already holds the pending lock.
            cacheRecord(log);
            buffer.add(log);
            scheduleFlush();
        }
    }

    protected abstract Object getLastInsertedRecord(Class cls);

    public Object addRecordImmediately(Object log) {
        synchronized (cachedRecords) {
            insertRecords(log.getClass(), Collections.singletonList(log));
            log = getLastInsertedRecord(log.getClass());

            cacheRecord(log);
        }
        return log;
    }

    public String getDatabasePath() {
        return database.getOpenHelper().getReadableDatabase().getPath();
    }

    protected DB getDatabase() {
        return database;
    }
}
