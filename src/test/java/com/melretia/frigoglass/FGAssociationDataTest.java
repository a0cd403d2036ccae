/*
 * Tests the association upload screen against a BackendServer started for each test, and tests the
 * overview, success and fail list screens against rows written straight into the local SQLite
 * tables. setUp logs a server user in through SPreferences with a token the server itself issued,
 * and tearDown stops the server and closes the database so that each test starts empty. The upload
 * tests seed pending rows, start FGUploadAssociationData and poll with runUntil until the rows
 * have moved or the expected server traffic has happened. The list test only reads rows that are
 * already stored, so it needs no waiting.
 */
package com.melretia.frigoglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melretia.main.R;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;
import com.zendeto.androidlelibrary.sqlite.SqLiteAssignedDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteFailAssignedDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteSuccessAssociatedDeviceModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

import server.BackendServer;
import server.BackendState;
import standin.smartdevice.SmartDeviceStandInShadows;

/** A3: the upload of pending associations; A4: the overview and the success and fail lists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FGAssociationDataTest {
    private Application app;
    private BackendServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A new server for each test, so that handlers registered by one test do not reach the
        // next.
        server = BackendServer.startForApp();
        BackendState.User user = server.getState().user("assoc.user");
        SPreferences.setUserName(app, user.userName);
        SPreferences.setPassword(app, user.password);
        // The token comes from the server's own state, so the upload is accepted unless a test
        // overwrites it.
        SPreferences.setBdToken(app, server.getState().issueToken(user));
    }

    @After
    public void tearDown() {
        server.stop();
        // Closing the helper after each test keeps rows from one test out of the counts in the
        // next.
        SQLiteHelper.onDestroy();
    }

    @Test
    public void uploadMovesEachRowToSuccessOrFailByTheServersAnswer() throws Exception {
        // The first MAC belongs to a device the server knows and the second does not, so one row
        // should succeed and one should fail.
        pending("RO2000004", "48:E6:95:10:00:03");
        pending("INIOT10000003", "48:E6:95:0F:0F:0F");

        FGUploadAssociationData screen = Robolectric.setupActivity(FGUploadAssociationData.class);
        // Both conditions are needed: the pending table can be empty before the screen has shown
        // its result counts.
        SmartDeviceStandInShadows.runUntil(() -> new SqLiteAssignedDeviceModel().count(app) == 0
                && screen.findViewById(R.id.btnFailAssociationView).getVisibility() == View.VISIBLE);

        assertEquals("RO2000004", new SqLiteSuccessAssociatedDeviceModel().list(app).get(0).getCoolerId());
        SqLiteFailAssignedDeviceModel failed = new SqLiteFailAssignedDeviceModel().list(app).get(0);
        assertEquals("48:E6:95:0F:0F:0F", failed.getMacAddress());
        // The fail row keeps the server's answer text, and that text is what is checked here.
        assertTrue(failed.getResponse().contains("not in the Portal"));
        // Besides the local tables, the server's own state must now hold the cooler for the known
        // device.
        assertEquals("RO2000004", server.getState().associationOfDevice(server.getState().deviceByMac("48:E6:95:10:00:03")).cooler);
        assertEquals("1", text(screen.findViewById(R.id.txtUploadedAssociatedDeviceCount)));
        assertEquals("1", text(screen.findViewById(R.id.txtFailUploadAssociationDeviceCount)));
    }

    /** A refused session keeps the rows for later and logs the user out. */
    @Test
    public void anExpiredSessionKeepsTheRows() throws Exception {
        // This token was never issued by the server, so the upload request is refused.
        SPreferences.setBdToken(app, "expired");
        // The flag is cleared first so that runUntil waits for the screen to set it, instead of
        // seeing a value left from earlier.
        SPreferences.setIsLogout(app, false);
        pending("RO2000004", "48:E6:95:10:00:03");

        Robolectric.setupActivity(FGUploadAssociationData.class);
        SmartDeviceStandInShadows.runUntil(() -> SPreferences.getIsLogout(app));

        assertEquals(1, new SqLiteAssignedDeviceModel().count(app));
        // A refused upload must put nothing in either result table, so the sum of both counts is
        // zero.
        assertEquals(0, new SqLiteSuccessAssociatedDeviceModel().count(app) + new SqLiteFailAssignedDeviceModel().count(app));
    }

    /** A 200 answer that is not JSON ends the upload after one request; the row stays for a later run. */
    @Test
    public void anUnreadableAnswerIsSentOnceAndKeepsTheRow() throws Exception {
        AtomicInteger posts = new AtomicInteger();
        // Overriding the association endpoint counts every post and answers with plain text, which
        // the app cannot read as JSON.
        server.register("Controllers/mobilev2/association/add", (rq, rs) -> {
            posts.incrementAndGet();
            rs.text("Service Unavailable");
        });
        pending("RO2000004", "48:E6:95:10:00:03");

        Robolectric.setupActivity(FGUploadAssociationData.class);
        SmartDeviceStandInShadows.runUntil(() -> posts.get() > 0);
        // The extra second gives any retry time to arrive before the count is checked, so a second
        // post would fail the assertion.
        Thread.sleep(1000);

        assertEquals(1, posts.get());
        assertEquals(1, new SqLiteAssignedDeviceModel().count(app));
    }

    @Test
    public void overviewAndListsCountTheAssociationsOfEachDay() {
        // Two successes and the failure share one day and the third success falls on another, so
        // the overview has two groups.
        success("RO2000004", "2024-05-02 09:00:00.000");
        success("RO2000005", "2024-05-02 10:00:00.000");
        success("RO2000006", "2024-05-01 11:00:00.000");
        SqLiteFailAssignedDeviceModel fail = new SqLiteFailAssignedDeviceModel();
        fail.setCoolerId("RO2000007");
        fail.setMacAddress("48:E6:95:10:00:07");
        fail.setFailDateTime("2024-05-02 12:00:00.000");
        fail.save(app);

        ExpandableListView overview = Robolectric.setupActivity(FGAssociationOverview.class).findViewById(R.id.associationOverviewList);
        assertEquals(2, overview.getExpandableListAdapter().getGroupCount());
        // The first group is the day with three entries, which gives two OK, one error and three
        // in total.
        View firstDay = overview.getExpandableListAdapter().getChildView(0, 0, true, null, overview);
        assertEquals("2", text(firstDay.findViewById(R.id.txtOKValue)));
        assertEquals("1", text(firstDay.findViewById(R.id.txtErrorValue)));
        assertEquals("3", text(firstDay.findViewById(R.id.txtTotalCountValue)));

        ExpandableListView successList = Robolectric.setupActivity(FGSuccessAssociationInfo.class).findViewById(R.id.associationSuccessList);
        assertEquals("2024-05-02", successList.getExpandableListAdapter().getGroup(0));
        // The success list shows one child per day, and that child holds one row layout for each
        // success on that day.
        View rows = successList.getExpandableListAdapter().getChildView(0, 0, true, null, successList);
        assertEquals(2, ((LinearLayout) rows.findViewById(R.id.listChildDataLayout)).getChildCount());

        ExpandableListView failList = Robolectric.setupActivity(FGFailAssociationInfo.class).findViewById(R.id.failAssociationList);
        // Only the one failure exists, so the fail list has a single day group.
        assertEquals(1, failList.getExpandableListAdapter().getGroupCount());
    }

    private void pending(String coolerSN, String mac) {
        SqLiteAssignedDeviceModel row = new SqLiteAssignedDeviceModel();
        row.setCoolerId(coolerSN);
        row.setMacAddress(mac);
        // The pending rows use a different date format from the success and fail rows.
        row.setAssociatedOn("05/02/2024 09:00:00 AM");
        row.save(app);
    }

    private void success(String coolerSN, String dateTime) {
        SqLiteSuccessAssociatedDeviceModel row = new SqLiteSuccessAssociatedDeviceModel();
        row.setCoolerId(coolerSN);
        row.setMacAddress("48:E6:95:10:00:03");
        row.setSuccessDateTime(dateTime);
        row.save(app);
    }

    private static String text(View view) {
        // Each asserted view is a TextView, so the cast holds for every call here.
        return ((TextView) view).getText().toString();
    }
}
