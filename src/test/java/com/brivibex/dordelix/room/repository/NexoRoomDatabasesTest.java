/*
 * Checks the Room databases through the repositories that write them. Log records added to
 * NexoDatabaseRepository must appear in the NexoLogDatabase tables, and the old ones must go on
 * clearOldLogs. CommonRepository keeps trusted customers per owner, with a lookup cache that
 * follows inserts and deletes. Every database read runs on one worker thread through onWorker.
 * rows renders a query result as a single string for comparison, and waitForRows repeats a query
 * until it matches, for writes that land later.
 */
package com.brivibex.dordelix.room.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.room.NexoLogDatabase;
import com.brivibex.dordelix.room.entities.ExceptionLogRoom;
import com.brivibex.dordelix.room.entities.TrustedCustomerRoom;
import com.brivibex.dordelix.room.entities.UITraceRoom;
import com.brivibex.dordelix.room.entities.ble.CloudCallRoom;
import com.brivibex.dordelix.room.entities.ble.CloudResponseRoom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The log and common databases open as the engine opens them and keep what their repositories
 * write. Room refuses the main thread, so reads run on a worker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NexoRoomDatabasesTest {
    /**
     * One thread, so reads run in order and off the test thread, as Room requires.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private <T> T onWorker(Callable<T> call) throws Exception {
        // Blocks for the result and throws TimeoutException after 10 seconds; an assertion failing
        // inside the call comes back wrapped in an ExecutionException.
        return worker.submit(call).get(10, TimeUnit.SECONDS);
    }

    /**
     * Joins columns with | and ends each row with ;, with a null column appended as the text null;
     * rows a,b and c,d give a|b;c|d; and no rows give the empty string.
     */
    private static String rows(NexoLogDatabase db, String sql) {
        StringBuilder text = new StringBuilder();
        try (Cursor c = db.query(sql, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    text.append(i > 0 ? "|" : "").append(c.getString(i));
                }
                text.append(';');
            }
        }
        return text.toString();
    }

    private String waitForRows(NexoLogDatabase db, String sql, String expected) throws Exception {
        String found = "";
        // Up to 100 tries 100 ms apart, about 10 seconds; it returns the last result even without
        // a match, so the caller's assertEquals shows what was found.
        for (int i = 0; i < 100 && !found.equals(expected); i++) {
            found = onWorker(() -> rows(db, sql));
            Thread.sleep(100);
        }
        return found;
    }

    @Test
    public void logRecordsAreBatchedIntoTheLogDatabaseAndOldOnesCleared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // As RoomLogController builds it.
        NexoLogDatabase db = Room.databaseBuilder(context, NexoLogDatabase.class, NexoLogDatabase.DB_NAME)
                .setJournalMode(RoomDatabase.JournalMode.TRUNCATE)
                .addMigrations(NexoLogDatabase.MIGRATION_1_2, NexoLogDatabase.MIGRATION_2_3)
                .build();
        // The UI trace diff time comes from the same resource the engine reads.
        NexoDatabaseRepository repository = new NexoDatabaseRepository(
                context.getResources().getInteger(R.integer.CONFIG_UI_TRACE_LOG_DIFF_TIME), db);

        long now = System.currentTimeMillis();
        // Ten days back, so this call falls beyond the ROOM_MAX_DATE_DIFF cutoff used below and
        // must be cleared.
        long tenDaysAgo = now - TimeUnit.DAYS.toMillis(10);
        repository.addRecord(new CloudCallRoom("https://host/api/x", "SN1", now));
        repository.addRecord(new CloudCallRoom("https://host/api/old", "SN1", tenDaysAgo));
        repository.addRecord(new CloudResponseRoom("https://host/api/x", 409, "SN1", now));
        // Timestamp 0 dates this trace at the epoch, which the date column shows and which
        // clearOldLogs removes.
        repository.addRecord(new UITraceRoom(0L, "Screen", "onClick", "meta"));
        // Timestamp 86400000 ms is one day after the epoch, as the date column reflects.
        repository.addRecord(new ExceptionLogRoom("Current", "Caller", "boom", 86400000L));

        // Records arrive in batches, so the first check polls until both calls are in; ORDER BY
        // url puts the old call's row first.
        assertEquals("https://host/api/old|SN1;https://host/api/x|SN1;",
                waitForRows(db, "SELECT url, callGroup FROM CloudCall ORDER BY url", "https://host/api/old|SN1;https://host/api/x|SN1;"));
        // Once the calls are there, the other tables are read directly.
        assertEquals("409|SN1;", onWorker(() -> rows(db, "SELECT code, callGroup FROM CloudResponse")));
        assertEquals("0|1970-01-01 00:00:00|Screen|onClick|meta;",
                onWorker(() -> rows(db, "SELECT timestamp, date, className, methodName, metaData FROM UI_Trace")));
        assertEquals("Current|Caller|boom|1970-01-02 00:00:00|86400000;",
                onWorker(() -> rows(db, "SELECT className, errorType, message, date, timestamp FROM ExceptionLog")));

        // Rows dated more than ROOM_MAX_DATE_DIFF days ago go, in every table.
        repository.clearOldLogs(context.getResources().getInteger(R.integer.ROOM_MAX_DATE_DIFF));
        // Only the ten-day-old call goes; the trace dated at the epoch goes too, while the current
        // CloudResponse stays.
        assertEquals("https://host/api/x;", waitForRows(db, "SELECT url FROM CloudCall", "https://host/api/x;"));
        assertEquals("", onWorker(() -> rows(db, "SELECT * FROM UI_Trace")));
        assertEquals("409;", onWorker(() -> rows(db, "SELECT code FROM CloudResponse")));
    }

    @Test
    public void trustedCustomersArePerOwnerAndTheCacheFollowsInsertAndDelete() throws Exception {
        CommonRepository repository = CommonRepository.getInstance(RuntimeEnvironment.getApplication());

        // All CommonRepository calls run on the worker, and an assertion failing in here fails the
        // test through onWorker's get.
        onWorker(() -> {
            // A miss is cached until the next insert clears the cache.
            assertFalse(repository.hasTrustedCustomer(7, "a@x.com"));
            repository.insertTrustedCustomers(Arrays.asList(
                    new TrustedCustomerRoom(7, "Seven", "a@x.com"),
                    new TrustedCustomerRoom(8, "Eight", "b@x.com")));
            assertTrue(repository.hasTrustedCustomer(7, "a@x.com"));
            // Customer 8 was inserted for the other owner, so it is not found for the first one.
            assertFalse(repository.hasTrustedCustomer(8, "a@x.com"));
            assertEquals("Eight", repository.getByCustomerId(8, "b@x.com").getName());
            assertEquals(1, repository.getTrustedCustomers("a@x.com").size());

            // Removing the first owner's customers must leave the other owner's in place, and the
            // earlier positive lookup must not survive in the cache.
            repository.deleteAllCustomersForOwner("a@x.com");
            assertFalse(repository.hasTrustedCustomer(7, "a@x.com"));
            assertTrue(repository.hasTrustedCustomer(8, "b@x.com"));
            return null;
        });
    }
}
