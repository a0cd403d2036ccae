/*
 * Exercises three hub-related screens with Robolectric: raw gateway logs fetched from a
 * BackendServer, the home screen a hub notification opens and the virtual hub status screen it
 * launches, and the found-device list built from Intent extras. Common holds static state
 * (harborCredentials, lastUpdatedMessage) that tests set and, for credentials, reset in finally.
 * The hub test writes store and cooler rows through the SQLite models, and tearDown calls
 * SQLiteHelper.onDestroy after every test.
 */
package com.melreTia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zendeto.androidlelibrary.config.HarborCredentials;
import com.zendeto.androidlelibrary.config.RecordType;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.model.BLETagModel;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;
import com.zendeto.androidlelibrary.sqlite.SqLiteCoolerModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteStoreModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;

import server.BackendServer;

/**
 * E3: raw logs from the server stand-in, the virtual hub screens the hub notification opens, and
 * the found-device list from its Intent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HubScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        SQLiteHelper.onDestroy();
    }

    @Test
    public void rawLogsListTodaysLogsOfTheGateway() throws Exception {
        // This test alone needs the server, so it is started and stopped here rather than in a
        // shared setUp.
        BackendServer server = BackendServer.startForApp();
        try {
            // Index 1, the user name and a token issued by the server's own state let the log
            // request authenticate against it.
            SPreferences.setPrefix_Index(context, 1);
            SPreferences.setUserName(context, "qc.user");
            SPreferences.setBdToken(context, server.getState().issueToken(server.getState().user("qc.user")));
            // Static credentials outlive the test, so the finally block clears them even when an
            // assertion fails.
            Common.harborCredentials = new HarborCredentials("qc.user", "Qc#2024", 1);
            RawLogsActivity logs = Robolectric.setupActivity(RawLogsActivity.class);
            // With the serial field still empty, the submit is expected to stop at a toast and
            // send nothing.
            logs.findViewById(R.id.rawLogSubmitBtn).performClick();
            assertEquals("Please enter serial number", ShadowToast.getTextOfLatestToast());
            ((EditText) logs.findViewById(R.id.txtSmartHubSerial)).setText("GW0001");
            logs.findViewById(R.id.rawLogSubmitBtn).performClick();
            TableLayout table = logs.findViewById(R.id.raw_log_table);
            long end = System.currentTimeMillis() + 10000;
            // Polls for up to 10 seconds until the first row arrives, idling the main looper each
            // turn to deliver the HTTP result.
            while (table.getChildCount() == 0 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The newest of today's entries is expected last, with its message in column 1.
            TableRow last = (TableRow) table.getChildAt(table.getChildCount() - 1);
            assertEquals("Uploaded 12 records", ((TextView) last.getChildAt(1)).getText().toString());
            // Every row is checked so that an entry dated the day before never slips into today's
            // list.
            for (int i = 0; i < table.getChildCount(); i++) {
                assertFalse("yesterday's log", ((TextView) ((TableRow) table.getChildAt(i)).getChildAt(1)).getText().toString().equals("Gateway stopped"));
            }
        } finally {
            Common.harborCredentials = null;
            server.stop();
        }
    }

    @Test
    public void hubNotificationOpensHomeThenTheVirtualHubStatus() {
        SqLiteStoreModel store = new SqLiteStoreModel();
        store.setStoreId(31);
        store.setStoreName("Kiosk Central");
        store.save(context);
        // Two coolers in store 31, one with serial 10000001 and one with an empty serial; the
        // summary below counts only the first as assigned.
        for (String serial : new String[]{"10000001", ""}) {
            SqLiteCoolerModel cooler = new SqLiteCoolerModel();
            cooler.setStoreId(31);
            cooler.setCoolerId("C" + serial);
            cooler.setSmartDeviceSerial(serial);
            cooler.save(context);
        }
        // VirtualHubActivity is expected to show this static message as soon as it opens.
        Common.lastUpdatedMessage = "10:00 :scan started";
        // the Intent UploadDataService's notification carries
        Intent notification = new Intent(context, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("key_vh", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, notification).setup().get();
        // One store, two coolers and one non-empty serial give Stores-1, Coolers-2 and Assigned-1.
        assertEquals("Stores-1\nCoolers-2\nAssigned-1", ((TextView) home.findViewById(R.id.home_data_summary)).getText().toString());

        // key_vh makes HomeActivity launch the virtual hub screen at once, so that Intent is the
        // next one started.
        Intent hub = shadowOf(home).getNextStartedActivity();
        assertEquals(VirtualHubActivity.class.getName(), hub.getComponent().getClassName());
        Activity status = Robolectric.buildActivity(VirtualHubActivity.class, hub).setup().get();
        TextView line = status.findViewById(R.id.virtualHub_status);
        assertEquals("10:00 :scan started", line.getText().toString());
        // Updating the static status must also refresh the visible TextView of the open screen,
        // not only the stored text.
        Common.updateVirtualHubStatus("10:01 10000001:data uploaded");
        assertEquals("10:01 10000001:data uploaded", line.getText().toString());
        assertTrue(((ListView) status.findViewById(R.id.main_activity_hubList)).getAdapter() != null);
    }

    @Test
    public void foundDeviceListShowsTheRecordsOfItsIntentAndReplacesThem() {
        BLETagModel door = new BLETagModel();
        door.setId(7);
        // RecordType supplies the byte for a door event; the row is expected to label it Door
        // Event and show an open door for status true.
        door.setRecordType((byte) RecordType.DOOR_EVENT.getRecordType());
        door.setDoorStatus(true);
        door.setVisionErrorCodes("");
        door.setStartTime(new Date(1000000L));
        // The event time is 90500 ms after the start time, and the row is expected to show 90 in
        // the field with id txthumidityvalue.
        door.setEventTime(new Date(1090500L));
        ArrayList<BLETagModel> records = new ArrayList<>();
        records.add(door);
        Intent intent = new Intent(context, FoundDeviceListActivity.class).putParcelableArrayListExtra("devicedata", records);
        org.robolectric.android.controller.ActivityController<FoundDeviceListActivity> controller = Robolectric.buildActivity(FoundDeviceListActivity.class, intent).setup();
        ListView list = controller.get().findViewById(R.id.found_device_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Id: 7", ((TextView) row.findViewById(R.id.txtid)).getText().toString());
        assertEquals("Door Event", ((TextView) row.findViewById(R.id.recordhealthyvalue)).getText().toString());
        assertEquals("Open", ((TextView) row.findViewById(R.id.txtdoorvalue)).getText().toString());
        assertEquals("90", ((TextView) row.findViewById(R.id.txthumidityvalue)).getText().toString());

        ArrayList<BLETagModel> next = new ArrayList<>(records);
        next.add(door);
        // The same controller receives a new Intent with two records; the ListView fetched earlier
        // must then report 2, so the list is updated in place and not rebuilt.
        controller.newIntent(new Intent(context, FoundDeviceListActivity.class).putParcelableArrayListExtra("devicedata", next));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
    }
}
