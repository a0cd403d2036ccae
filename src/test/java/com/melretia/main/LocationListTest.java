/*
 * Drives the browse flow in Robolectric against a BackendServer started for each test.
 * LocationList loads two locations, and a tap on the first starts CoolerSummary with that
 * location's id and name. A tap on its first row starts ItemDetailActivity with the asset id, and
 * the detail screen must fill in the serial without a toast. setUp stores a user, prefix index and
 * credentials before any activity is built. Each screen's content arrives asynchronously, so every
 * check first polls through waitFor.
 */
package com.melreTia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zendeto.androidlelibrary.config.HarborCredentials;
import com.zendeto.androidlelibrary.config.SPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import server.BackendServer;

/**
 * E2: locations → a location's assets → one asset's details, from the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocationListTest {

    /**
     * The Robolectric application context, used only for the preferences written in setUp.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() {
        // Started before any activity is built, so the screens' first requests have a server to
        // reach.
        server = BackendServer.startForApp();
        SPreferences.setPrefix_Index(context, 1);
        SPreferences.setUserName(context, "qc.user");
        // A static field shared by every test in the run, which is why tearDown sets it back to
        // null.
        Common.harborCredentials = new HarborCredentials("qc.user", "Qc#2024", 1);
    }

    @After
    public void tearDown() {
        Common.harborCredentials = null;
        server.stop();
    }

    @Test
    public void locationThenCoolerThenItemDetail() {
        Activity locations = Robolectric.setupActivity(LocationList.class);
        // The list may not exist yet or may still be empty until the response lands, so both null
        // and count are checked; two locations are expected.
        waitFor(() -> list(locations, R.id.locationlist) != null && list(locations, R.id.locationlist).getCount() == 2);
        ListView locationList = list(locations, R.id.locationlist);
        // A null view with position 0 and id 0 is enough for the list's item listener, which
        // starts the next screen.
        locationList.performItemClick(null, 0, 0);
        // Robolectric only records the started Activity, so the next screen is built by hand from
        // this Intent.
        Intent summaryIntent = shadowOf(locations).getNextStartedActivity();
        assertEquals(CoolerSummary.class.getName(), summaryIntent.getComponent().getClassName());
        // A default of 0 makes a missing extra fail the check instead of passing by accident.
        assertEquals(31, summaryIntent.getIntExtra("locationId", 0));
        assertEquals("Kiosk Central", summaryIntent.getStringExtra("name"));

        Activity summary = Robolectric.buildActivity(CoolerSummary.class, summaryIntent).setup().get();
        // At least one row is enough, since only the first is tapped.
        waitFor(() -> list(summary, R.id.summarylist) != null && list(summary, R.id.summarylist).getCount() > 0);
        ListView coolers = list(summary, R.id.summarylist);
        coolers.performItemClick(null, 0, 0);
        Intent detailIntent = shadowOf(summary).getNextStartedActivity();
        assertEquals(ItemDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        assertEquals(901, detailIntent.getIntExtra("assetId", 0));

        Activity detail = Robolectric.buildActivity(ItemDetailActivity.class, detailIntent).setup().get();
        TextView serial = (TextView) detail.findViewById(R.id.summary_smartcooler_serial);
        // contentEquals compares the CharSequence itself, so the check does not depend on the
        // TextView's text type.
        waitFor(() -> "INIOT10000001".contentEquals(serial.getText()));
        // Null means no toast at all was shown during the whole flow.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(((TextView) detail.findViewById(R.id.summarydetail_processedimage_title)).getText().toString()
                .startsWith("Latest processed image - "));
    }

    /**
     * Returns null when the activity has no view with that id, which waitFor treats as not ready
     * yet.
     */
    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** Lets the HTTP tasks run on their pool threads and delivers their results on the main looper. */
    private static void waitFor(BooleanSupplier condition) {
        // Ten-second deadline; the assert inside the loop fails the test once it has passed.
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any sleep, so one that already holds returns at once.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed and polling on.
                throw new AssertionError(e);
            }
            // Runs work posted to the main thread, such as delivered task results, before the next
            // check.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
