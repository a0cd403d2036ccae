/*
 * Runs the older association screens after a real login against a BackendServer, then checks that
 * the server holds each association once FGUploadAssociationData has run. associate() follows the
 * path for one device: the BT SN typed on FrigoglassBTSN, the type's screen built from the started
 * intent, a menu check, then the device advertised until the success dialog appears, whose OK
 * leads to FGAssociationCoolerSN. Each call leaves one pending association row and moves the MAC
 * from the unassigned table to the whitelist table, so calls for different MACs add up. The second
 * test reuses the same path after changing the server's stored URL for the Smart Tag.
 */
package com.melreTia.frigoglass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.melreTia.main.ActionBarMenu;
import com.melreTia.main.R;
import com.melretia.frigoglass.FGAssociationCoolerSN;
import com.melretia.frigoglass.FGSuccessAssociationInfo;
import com.melretia.frigoglass.FGUploadAssociationData;
import com.melretia.main.LoginSteps;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;
import com.zendeto.androidlelibrary.sqlite.SqLiteAssignedDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteUnassignedDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteWhiteListDeviceModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.BackendServer;
import server.BackendState;
import standin.smartdevice.SmartDeviceStandIn;
import standin.smartdevice.SmartDeviceStandInShadows;

/** L1: the older association screens (FFM-B, Smart Tag 2G) after a login: BT SN, the device configured, the association saved and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class FrigoglassAssociationTest {
    /**
     * Field initialisers run for every test instance JUnit creates, so each test gets its own
     * server, which tearDown stops.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final BackendServer server = BackendServer.startForApp();

    @After
    public void tearDown() {
        server.stop();
        SQLiteHelper.onDestroy();
    }

    @Test
    public void ffmbAndSmartTagAreConfiguredAssociatedAndUploaded() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        LoginSteps.logIn(app, "assoc.user", "Assoc#2024");
        // The association place is stored before any association screen reads it.
        SPreferences.setAssociationPlace(app, 1);
        // the server's FFM-B 5003 and Smart Tag 2G 5001, free for association as the app fetched them at login
        associate(2, "RO2000004", "48:E6:95:10:00:03", SmartDeviceStandIn.TYPE_SOLLATEK_FFMB, FrigoglassFFMBAssociation.class);
        associate(1, "INIOT10000003", "48:E6:95:00:00:01", SmartDeviceStandIn.TYPE_SMART_TAG_2G, FrigoglassSmartTagAssociation.class);
        // Both associations are still pending locally, so two rows wait for the upload.
        assertEquals(2, new SqLiteAssignedDeviceModel().count(app));

        Robolectric.setupActivity(FGUploadAssociationData.class);
        BackendState.Device tag = server.getState().deviceByMac("48:E6:95:00:00:01");
        // The Smart Tag's row was saved last, so the test waits for it and then checks both
        // devices.
        SmartDeviceStandInShadows.runUntil(() -> server.getState().associationOfDevice(tag) != null);
        assertEquals("INIOT10000003", server.getState().associationOfDevice(tag).cooler);
        assertEquals("RO2000004", server.getState().associationOfDevice(server.getState().deviceByMac("48:E6:95:10:00:03")).cooler);
    }

    /** A stored Eddystone URL whose host is longer than the 15 bytes before its domain code still configures the tag. */
    @Test
    public void smartTagWithALongUrlHostIsConfiguredAndAssociated() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The server's stored URL for this tag is changed before login, so the app receives the
        // longer host when it fetches the device data.
        server.getState().deviceByMac("48:E6:95:00:00:01").eddystoneUrl = "http://coolerassetsfrigo.com/qc";
        LoginSteps.logIn(app, "assoc.user", "Assoc#2024");
        SPreferences.setAssociationPlace(app, 1);
        associate(1, "INIOT10000003", "48:E6:95:00:00:01", SmartDeviceStandIn.TYPE_SMART_TAG_2G, FrigoglassSmartTagAssociation.class);
    }

    /** From FrigoglassBTSN (cooler SN given), the typed BT SN opens the type's screen, which associates the device on air. */
    private void associate(int selected, String coolerSn, String mac, int typeCode, Class<? extends Activity> screen) throws Exception {
        // The device must be listed as free before association; the same count is expected to be
        // zero at the end.
        assertEquals(1, new SqLiteUnassignedDeviceModel().count(app, "MacAddress = ?", new String[]{mac}));
        SmartDeviceStandIn device = new SmartDeviceStandIn(mac, typeCode, "PD1234");
        SmartDeviceStandInShadows.install(app, device);
        Intent fromCoolerSN = new Intent(app, FrigoglassBTSN.class).putExtra("Selected_Device", selected).putExtra("CoolerSN", coolerSn);
        FrigoglassBTSN btsn = Robolectric.buildActivity(FrigoglassBTSN.class, fromCoolerSN).setup().get();
        btsn.findViewById(R.id.btn_enter_manually_barcode).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_SerialNumber)).setText(Utils.getMacToSerial(mac));
        dialog.findViewById(R.id.btn_save).performClick();
        // The BT SN screen starts the next screen after a delay, so the looper is advanced past it
        // before the intent is read.
        shadowOf(btsn.getMainLooper()).idleFor(Duration.ofMillis(700));
        Intent toAssociation = shadowOf(btsn).getNextStartedActivity();
        assertEquals(screen.getName(), toAssociation.getComponent().getClassName());
        assertEquals(mac, toAssociation.getStringExtra("MACADDRESS"));

        // Clearing earlier dialogs means the wait below can only end on a dialog from this call,
        // which matters on the second call.
        ShadowAlertDialog.reset();
        Activity association = Robolectric.buildActivity(screen, toAssociation).setup().get();
        // The menu is checked before advertising, while the screen is still waiting for the
        // device.
        ActionBarMenu.tap(association, "Success Association Info");
        assertEquals(FGSuccessAssociationInfo.class.getName(), shadowOf(association).getNextStartedActivity().getComponent().getClassName());
        SmartDeviceStandInShadows.advertise(app, device);
        SmartDeviceStandInShadows.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(coolerSn, device.getCoolerSn());
        assertEquals(1, device.getAssociationStatus());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The OK click posts the move to the next screen, so the looper must run before the intent
        // can be read.
        shadowOf(app.getMainLooper()).idle();
        assertEquals(FGAssociationCoolerSN.class.getName(), shadowOf(association).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, new SqLiteUnassignedDeviceModel().count(app, "MacAddress = ?", new String[]{mac}));
        // After success the MAC appears once in the whitelist table and no longer in the
        // unassigned table.
        assertEquals(1, new SqLiteWhiteListDeviceModel().count(app, "MacAddress = ?", new String[]{mac}));
    }
}
