/*
 * Exercises the online QC screens against a BackendServer started for each test. setUp stores a
 * qc.user name with a token the server's state issues for that user, declares BLE and enables the
 * shadow adapter; tearDown stops the server and calls SQLiteHelper.onDestroy. Each test starts at
 * the online cooler SN screen and follows the Intents it starts through open. Scanner results are
 * fed in through scan or returnScan. Outcomes are checked both in the dialogs the screens show and
 * in the QC rows stored in SQLite, which rows reads back.
 */
package com.melretia.frigoglass.qc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.iot.codescanner.CaptureActivity;
import com.melretia.frigoglass.utils.FGUtils;
import com.melretia.main.Login;
import com.melretia.main.R;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;
import com.zendeto.androidlelibrary.sqlite.SqLiteQCInfoModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import server.BackendServer;
import standin.smartdevice.SmartDeviceStandInShadows;

/** Q1-Q5 and logout: the QC screens as the app opens them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QCFlowTest {
    /**
     * Started in setUp and stopped in tearDown. Its state also issues the token the screens send.
     */
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = BackendServer.startForApp();
        app = RuntimeEnvironment.getApplication();
        SPreferences.setUserName(app, "qc.user");
        // The token is issued by the server's own state for the same user name that is stored, so
        // requests from the screens carry a token that server created for qc.user.
        SPreferences.setBdToken(app, server.getState().issueToken(server.getState().user("qc.user")));
        // the scan buttons of the checks ask for Bluetooth first
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(SmartDeviceStandInShadows.adapter(app)).setEnabled(true);
    }

    @After
    public void tearDown() {
        server.stop();
        SQLiteHelper.onDestroy();
    }

    /** Taps the scan button and hands the code back the way CaptureActivity does. */
    private static void scan(Activity activity, String code) {
        activity.findViewById(R.id.imageButtonScan).performClick();
        returnScan(activity, code);
    }

    /**
     * Takes the next Intent the activity started, asserts that it targets CaptureActivity and
     * answers it with RESULT_OK and the code. It is used on its own where a screen opens the
     * scanner by itself on start, as the BT SN screen does below.
     */
    private static void returnScan(Activity activity, String code) {
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }

    /**
     * Asserts that the Intent names the expected screen before building it, so a wrong next screen
     * fails here and not later as a missing view.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private List<SqLiteQCInfoModel> rows() {
        // Reads every stored QC row back through the model's list call, which makes the helper
        // usable as a polling condition.
        return new SqLiteQCInfoModel().list(app, 0, null, null);
    }

    /**
     * Reads a TextView by id from whichever dialog was shown last, so the result depends on the
     * order in which dialogs appeared.
     */
    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void onlineQcAsksTheServerShowsTheResultAndSavesIt() throws Exception {
        FGCoolerSNOnlineQC home = Robolectric.buildActivity(FGCoolerSNOnlineQC.class, new Intent(app, FGCoolerSNOnlineQC.class)).setup().get();
        // The scanned code has a leading V, but the next screen receives RO2000004, which shows
        // that the V is dropped before the cooler SN is passed on.
        scan(home, "VRO2000004");
        // The 700 ms idle gives delayed work after the scan time to start the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("RO2000004", next.getStringExtra("CoolerSN"));

        FGBTSNOnlineQC btsn = open(FGBTSNOnlineQC.class, next);
        returnScan(btsn, "1138576");
        // The server's answer arrives asynchronously, so the test waits until a row has been saved
        // before reading it.
        SmartDeviceStandInShadows.runUntil(() -> !rows().isEmpty());

        SqLiteQCInfoModel row = rows().get(0);
        assertEquals("RO2000004", row.getCoolerSN());
        assertEquals("1138576", row.getBTSN());
        assertEquals(7, row.getErrorType());
        assertEquals(FGUtils.QC_ONLINE, row.getQcType());
        // The dialog title is "Error " followed by the stored error type, here 7, and the dialog
        // message is the row's stored message.
        assertEquals("Error 7", dialogText(R.id.txtDialogTitle));
        assertEquals(row.getMessage(), dialogText(R.id.txtDialogMessage));
        // The MAC shown on the BT SN screen is the stored MAC upper-cased.
        assertEquals(row.getMacAddress().toUpperCase(), ((TextView) btsn.findViewById(R.id.txtMacAddress)).getText().toString());
    }

    @Test
    public void invalidCoolerSerialShowsErrorCode66() {
        FGCoolerSNOnlineQC home = Robolectric.buildActivity(FGCoolerSNOnlineQC.class, new Intent(app, FGCoolerSNOnlineQC.class)).setup().get();
        // XYZ-1 fails the serial rules, so the screen shows Error 66 and starts nothing; the null
        // from getNextStartedActivity confirms that no screen was started.
        scan(home, "XYZ-1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals("Error 66", dialogText(R.id.txtDialogTitle));
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void coolerCheckFromTheMenu() throws Exception {
        FGCoolerSNOnlineQC home = Robolectric.buildActivity(FGCoolerSNOnlineQC.class, new Intent(app, FGCoolerSNOnlineQC.class)).setup().get();
        // The item is clicked through the shadow by id, not through the overflow popup, so only
        // the menu resource id matters here.
        shadowOf(home).clickMenuItem(R.id.action_qc_cooler_check);
        FGCoolerCheck check = open(FGCoolerCheck.class, shadowOf(home).getNextStartedActivity());
        scan(check, "RO2000004");
        SmartDeviceStandInShadows.runUntil(() -> !rows().isEmpty());
        // The cooler check saves its row with error 14 and the cooler-check flag set, and its
        // dialog title follows the same "Error " pattern.
        assertEquals(14, rows().get(0).getErrorType());
        assertTrue(rows().get(0).getCoolerCheck());
        assertEquals("Error 14", dialogText(R.id.txtDialogTitle));
    }

    @Test
    public void smartDeviceCheckFromTheMenu() throws Exception {
        FGCoolerSNOnlineQC home = Robolectric.buildActivity(FGCoolerSNOnlineQC.class, new Intent(app, FGCoolerSNOnlineQC.class)).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_qc_smart_device_check);
        FGSmartDeviceCheck check = open(FGSmartDeviceCheck.class, shadowOf(home).getNextStartedActivity());
        scan(check, "1138577");
        SmartDeviceStandInShadows.runUntil(() -> !rows().isEmpty());
        // Error 0 is stored with the smart-device-check flag set, and the dialog titles it OK
        // instead of "Error 0".
        assertEquals(0, rows().get(0).getErrorType());
        assertTrue(rows().get(0).getSDCheck());
        assertEquals("OK", dialogText(R.id.txtDialogTitle));
    }

    @Test
    public void detailsAndOverviewGroupSavedRowsByDate() {
        // Three rows are saved directly on the same day, with errors 7, 3 and 0. Details groups
        // them under one day with three children, and the overview counts one of each, with a
        // total of 3 that includes the OK row.
        FGUtils.saveQCInfo(app, "RO2000004", "10000001", "", "", "not associated", 7);
        FGUtils.saveQCInfo(app, "RO2000004", "10000002", "INIOT10000002", "", "other cooler", 3);
        FGUtils.saveQCInfo(app, "INIOT10000002", "10000002", "INIOT10000002", "10000002", "ok", 0);

        FGCoolerSNOnlineQC home = Robolectric.buildActivity(FGCoolerSNOnlineQC.class, new Intent(app, FGCoolerSNOnlineQC.class)).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_qc_details);
        QCDetails details = open(QCDetails.class, shadowOf(home).getNextStartedActivity());
        ExpandableListView days = details.findViewById(R.id.qcDetailsExpandableList);
        assertEquals(1, days.getExpandableListAdapter().getGroupCount());
        // The child view's layout holds one child per saved row, which gives 3 here.
        assertEquals(3, ((android.view.ViewGroup) days.getExpandableListAdapter().getChildView(0, 0, true, null, days)
                .findViewById(R.id.listChildDataLayout)).getChildCount());

        // The overview is opened from the details screen's menu, and its Intent is checked by open
        // like every other step.
        shadowOf(details).clickMenuItem(R.id.action_qc_overview);
        QCOverview overview = open(QCOverview.class, shadowOf(details).getNextStartedActivity());
        ExpandableListView counts = overview.findViewById(R.id.qcOverViewExpandableList);
        android.view.View day = counts.getExpandableListAdapter().getChildView(0, 0, true, null, counts);
        assertEquals("1", ((TextView) day.findViewById(R.id.txtOK)).getText().toString());
        assertEquals("1", ((TextView) day.findViewById(R.id.txtError3)).getText().toString());
        assertEquals("1", ((TextView) day.findViewById(R.id.txtError7)).getText().toString());
        assertEquals("3", ((TextView) day.findViewById(R.id.txtTotalErrorCount)).getText().toString());
    }

    @Test
    public void logoutGoesBackToLogin() {
        FGCoolerSNOnlineQC home = Robolectric.buildActivity(FGCoolerSNOnlineQC.class, new Intent(app, FGCoolerSNOnlineQC.class)).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_logout);
        // The first idle lets the confirmation dialog appear before its positive button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the confirmation, idling runs the logout work: Login is started, the logout flag
        // is set and the home screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertTrue(SPreferences.getIsLogout(app));
        assertTrue(home.isFinishing());
    }
}
