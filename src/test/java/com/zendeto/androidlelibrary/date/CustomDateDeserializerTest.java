/*
 * Checks the date forms CustomDateDeserializer reads through Gson and DateUtils' text for device
 * times. Each date is wrapped in a one-field JSON object and read into Row. The UTC reader and the
 * default-zone reader are compared by epoch milliseconds. The default time zone is changed for one
 * case and then restored.
 */
package com.zendeto.androidlelibrary.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.zendeto.androidlelibrary.config.DateUtils;
import com.zendeto.androidlelibrary.config.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.TimeZone;

/**
 * The server's date forms as Gson reads them, and the device-time text of DateUtils.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomDateDeserializerTest {

    /**
     * Gson fills DoorOpen by matching the field name to the JSON key.
     */
    static class Row {
        Date DoorOpen;
    }

    private static Date read(Gson gson, String value) {
        return gson.fromJson("{\"DoorOpen\":" + value + "}", Row.class).DoorOpen;
    }

    @Test
    public void serverDatesParse() {
        // Passing true makes zone-less text count as UTC: 10:20 with no offset equals 12:20+02:00.
        Gson utc = new GsonBuilder().registerTypeAdapter(Date.class, new CustomDateDeserializer(true)).create();
        assertEquals(1700000000000L, read(utc, "\"/Date(1700000000000)/\"").getTime());
        // An offset after the milliseconds does not change the instant.
        assertEquals(1700000000000L, read(utc, "\"/Date(1700000000000+0200)/\"").getTime());
        assertEquals(1705314000000L, read(utc, "\"2024-01-15T10:20:00\"").getTime());
        assertEquals(1705314000000L, read(utc, "\"2024-01-15T12:20:00+02:00\"").getTime());
        // The US form with AM gives the same instant as the ISO forms.
        assertEquals(1705314000000L, read(utc, "\"01/15/2024 10:20:00 AM\"").getTime());
        // An empty string becomes null instead of an error.
        assertNull(read(utc, "\"\""));
        try {
            // The AssertionError is reached only if an unknown text parses.
            read(utc, "\"yesterday\"");
            throw new AssertionError("parsed");
        } catch (JsonParseException expected) {
            // a date the server never sends is an error
        }
        TimeZone athens = TimeZone.getTimeZone("Europe/Athens");
        TimeZone saved = TimeZone.getDefault();
        // Athens is UTC+2 in January; the finally block restores the saved zone so later tests
        // keep the default zone they expect.
        TimeZone.setDefault(athens);
        try {
            Gson local = new GsonBuilder().registerTypeAdapter(Date.class, new CustomDateDeserializer()).create();
            // The no-argument deserializer reads zone-less text in the default zone, so 10:20 in
            // Athens is 08:20 UTC, two hours earlier.
            assertEquals(1705314000000L - 2 * 3600000L, read(local, "\"2024-01-15 10:20:00\"").getTime());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void deviceTimeTextRoundTrips() {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        // Seconds become "yyyy-MM-dd HH:mm:ss" text in the given zone, and getSeconds reverses
        // this.
        assertEquals("2024-01-15 10:20:00", DateUtils.getDate(1705314000L, utc));
        assertEquals(1705314000L, DateUtils.getSeconds("2024-01-15 10:20:00", utc));
        // Text in another format gives 0.
        assertEquals(0L, DateUtils.getSeconds("15.01.2024", utc));
        long pm = DateUtils.getSeconds(Utils.getCurrentDateWithCustomTIme(9, 30, "PM"), utc);
        // 9:30 PM is 21:30, so (21 * 60 + 30) * 60 = 77400 seconds into the UTC day; the modulo
        // drops today's date.
        assertEquals((21 * 60 + 30) * 60L, pm % 86400L);
        long noon = DateUtils.getSeconds(Utils.getCurrentDateWithCustomTIme(12, 0, "PM"), utc);
        // 12 PM is noon, 43200 seconds, not midnight.
        assertEquals(12 * 3600L, noon % 86400L);
    }
}
