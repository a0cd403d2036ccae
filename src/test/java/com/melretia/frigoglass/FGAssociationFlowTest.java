/*
 * Walks the association screens under Robolectric, with a BackendServer for each test and
 * SmartDeviceStandIn objects that answer over Bluetooth as the named device types and record each
 * command they receive. Screens are chained by hand: each is built from the intent its predecessor
 * started, which next() fetches after letting the main looper run past the hand-off delay. Tests
 * that need server data log in first through LoginSteps, which also fills the local table of free
 * devices. tearDown stops the server, closes the database and clears a static device reference in
 * Utils, so no state carries over between tests.
 */
package com.melretia.frigoglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melreTia.adapter.StoreListAdapter;
import com.melreTia.frigoglass.FrigoglassSuccessAssociationListAdapter;
import com.melretia.frigoglass.adapter.FGSuccessAssociationListAdapter;
import com.melretia.frigoglass.qc.FGCoolerSNOnlineQC;
import com.melretia.main.LoginSteps;
import com.melretia.main.R;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.sqlite.SqLiteAssignedDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteStoreModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteSuccessAssociatedDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteUnassignedDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteWhiteListDeviceModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import server.BackendServer;
import server.BackendState;
import standin.smartdevice.SmartDeviceStandIn;
import standin.smartdevice.SmartDeviceStandInShadows;

/** A1, A2 and A5: settings and device selection, the association of each type, verify installation; logged in at Login. */
@RunWith(RobolectricTestRunner.class)
public class FGAssociationFlowTest {
    private static final String COOLER_SN = "RO2000004";
    /** The server's FFM-B 5003; its BT SN by the app's serial rule is 2187154. */
    private static final String FFMB_MAC = "48:E6:95:10:00:03";
    private static final String PASSWORD = "PD1234";
    private static final int FFMB = SmartDeviceStandIn.TYPE_SOLLATEK_FFMB;

    private Application app;
    private BackendServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The connection timeout is set before any screen starts, so every association screen
        // reads the same value.
        SPreferences.setDeviceConnectionTimeout(app, 30);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        server = BackendServer.startForApp();
    }

    @After
    public void tearDown() {
        server.stop();
        SQLiteHelper.onDestroy();
        // The field is static and would otherwise outlive the test and its activities.
        Utils.smartDeviceForDashboardActivity = null;
    }

    @Test
    public void settingsStoreThePlaceAndDeviceSelectionStartsTheCoolerScreen() {
        FGSettings settings = Robolectric.setupActivity(FGSettings.class);
        settings.findViewById(R.id.radioButtonOutlet).performClick();
        // Clicking the radio button alone stores the place, before Next is pressed.
        assertEquals(FGSettings.ASSOCIATION_OUTLET, SPreferences.getAssociationPlace(app));
        settings.findViewById(R.id.btnNext).performClick();

        FGDeviceSelection selection = Robolectric.buildActivity(FGDeviceSelection.class, next(settings, FGDeviceSelection.class)).setup().get();
        selection.findViewById(R.id.radioButtonSollatekJEA).performClick();
        selection.findViewById(R.id.btnStart).performClick();
        // The JEA button yields Selected_Device 7, the same code the JEA screen is given in
        // everyOtherTypeRunsItsConfiguration.
        assertEquals(7, next(selection, FGAssociationCoolerSN.class).getIntExtra("Selected_Device", 0));
    }

    /** A2, FFM-B: typed cooler SN and BT SN, the device configured, the association saved and posted. */
    @Test
    public void ffmbIsConfiguredAssociatedAndPosted() throws Exception {
        logIn();
        SPreferences.setAssociationPlace(app, FGSettings.ASSOCIATION_OUTLET);
        BackendState.Device device = server.getState().deviceByMac(FFMB_MAC);
        // The login must already have listed this MAC as free; the same count is expected to drop
        // to zero once the association succeeds.
        assertEquals(1, new SqLiteUnassignedDeviceModel().count(app, "MacAddress = ?", new String[]{FFMB_MAC}));
        SmartDeviceStandIn tag = new SmartDeviceStandIn(FFMB_MAC, FFMB, PASSWORD);
        SmartDeviceStandInShadows.install(app, tag);

        // The intent is built here rather than taken from FGDeviceSelection, with 2 as the FFM-B's
        // Selected_Device code.
        Intent fromSelection = new Intent(app, FGAssociationCoolerSN.class).putExtra("Selected_Device", 2);
        FGAssociationCoolerSN coolerScreen = Robolectric.buildActivity(FGAssociationCoolerSN.class, fromSelection).setup().get();
        enterManually(coolerScreen, COOLER_SN);
        FGAssociationBTSN btsnScreen = Robolectric.buildActivity(FGAssociationBTSN.class, next(coolerScreen, FGAssociationBTSN.class)).setup().get();
        // The typed BT SN must map to FFMB_MAC, which the MACADDRESS assertion below confirms.
        enterManually(btsnScreen, "2187154");
        Intent toFfmb = next(btsnScreen, FGFFMBAssociation.class);
        assertEquals(FFMB_MAC, toFfmb.getStringExtra("MACADDRESS"));

        Robolectric.buildActivity(FGFFMBAssociation.class, toFfmb).setup();
        SmartDeviceStandInShadows.advertise(app, tag);
        // One saved success row is the point where the device, the server and the local tables are
        // all checked.
        SmartDeviceStandInShadows.runUntil(() -> new SqLiteSuccessAssociatedDeviceModel().count(app) == 1);

        assertEquals(COOLER_SN, tag.getCoolerSn());
        assertEquals(1, tag.getAssociationStatus());
        assertTrue(tag.getCommandsReceived().containsAll(Arrays.asList(0x03, 0x02, 0x08, 0x1B, 0x19, 0x11)));
        assertEquals(COOLER_SN, server.getState().associationOfDevice(device).cooler);
        // The pending table is empty again, so the association was posted and not left for a later
        // upload.
        assertEquals(0, new SqLiteAssignedDeviceModel().count(app));
        assertEquals(0, new SqLiteUnassignedDeviceModel().count(app, "MacAddress = ?", new String[]{FFMB_MAC}));
        assertEquals(COOLER_SN, new SqLiteWhiteListDeviceModel().list(app).get(0).getCoolerId());
    }

    /** A2, the other types: each screen runs its configuration on the device up to the cooler SN. */
    @Test
    public void everyOtherTypeRunsItsConfiguration() throws Exception {
        logIn();
        SPreferences.setAssociationPlace(app, FGSettings.ASSOCIATION_FACTORY_WAREHOUSE);
        // Each entry holds the screen class, its Selected_Device code and the type code the device
        // advertises; some codes are written as bare numbers.
        Object[][] types = {
                {FGSmartTagAssociation.class, 1, SmartDeviceStandIn.TYPE_SMART_TAG_2G}, {FGGBR1Association.class, 3, SmartDeviceStandIn.TYPE_SOLLATEK_GBR1},
                {FGFFXAssociation.class, 4, SmartDeviceStandIn.TYPE_SOLLATEK_FFX}, {FGFFM2BBAssociation.class, 5, SmartDeviceStandIn.TYPE_SOLLATEK_FFM2BB},
                {FGSmartTrackAONAssociation.class, 6, 45}, {FGJEAAssociation.class, 7, SmartDeviceStandIn.TYPE_SOLLATEK_JEA},
                {FGFFXYAssociation.class, 8, 80}, {FGSmartTagAONAssociation.class, 9, 53}};
        // The MACs are matched to the entries above by index, so both arrays must stay the same
        // length and in the same order.
        String[] macs = {"48:E6:95:00:00:01", "48:E6:95:20:00:07", "48:E6:95:30:00:08", "48:E6:95:50:00:09",
                "48:E6:95:60:00:10", "48:E6:95:70:00:04", "48:E6:95:80:00:11", "48:E6:95:90:00:12"};
        for (int i = 0; i < types.length; i++) {
            Object[] type = types[i];
            int selected = (Integer) type[1];
            String mac = macs[i];
            SmartDeviceStandIn tag = new SmartDeviceStandIn(mac, (Integer) type[2], PASSWORD);
            SmartDeviceStandInShadows.install(app, tag);
            @SuppressWarnings("unchecked")
            Intent intent = new Intent(app, (Class<? extends Activity>) type[0]).putExtra("Selected_Device", selected)
                    .putExtra("CoolerSN", COOLER_SN).putExtra("BTSN", Utils.getMacToSerial(mac)).putExtra("MACADDRESS", mac);
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) type[0], intent).setup();
            SmartDeviceStandInShadows.advertise(app, tag);
            // Waiting for the cooler SN on the device marks the end of that screen's configuration
            // run.
            SmartDeviceStandInShadows.runUntil(() -> COOLER_SN.equals(tag.getCoolerSn()));
            assertTrue(type[0] + " sets the beacon frames", tag.getCommandsReceived().contains(0x19));
            // Each screen is torn down before the next device is installed, so only one
            // association screen is alive at a time.
            controller.pause().stop().destroy();
        }
    }

    /** A5: the door is opened and closed in front of the screen, which then moves on to the cooler SN. */
    @Test
    public void verifyInstallationWaitsForTheDoorToOpenAndClose() throws Exception {
        // No login here, as this screen only reads the door state from the advertised device.
        SmartDeviceStandIn tag = new SmartDeviceStandIn(FFMB_MAC, FFMB, PASSWORD);
        SmartDeviceStandInShadows.install(app, tag);
        Intent intent = new Intent(app, VerifyInstallation.class).putExtra("Selected_Device", 1).putExtra("MACADDRESS", FFMB_MAC);
        VerifyInstallation screen = Robolectric.buildActivity(VerifyInstallation.class, intent).setup().get();

        tag.setDoorOpen(true);
        SmartDeviceStandInShadows.advertise(app, tag);
        // isDoorStatusOpened is read directly from the activity to see that the open state was
        // noticed.
        SmartDeviceStandInShadows.runUntil(() -> screen.isDoorStatusOpened);
        // Opening the door alone must not bring up the dialog; it appears only after the close.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        tag.setDoorOpen(false);
        SmartDeviceStandInShadows.advertise(app, tag);
        SmartDeviceStandInShadows.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Close", ((TextView) screen.findViewById(R.id.txtDoorStatusValue)).getText().toString());

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The Selected_Device value given to this screen is passed on unchanged to the cooler SN
        // screen.
        assertEquals(1, next(screen, FGAssociationCoolerSN.class).getIntExtra("Selected_Device", 0));
    }

    /** Emptying a shown success or store list notifies its ListView, which then counts no rows. */
    @Test
    public void emptyingAnAdapterNotifiesItsList() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ListView list = new ListView(activity);
        FGSuccessAssociationListAdapter success = new FGSuccessAssociationListAdapter(new ArrayList<>(Arrays.asList(new SqLiteSuccessAssociatedDeviceModel())), activity);
        list.setAdapter(success);
        // A null list and an empty list are both passed below, and each must leave the ListView
        // counting zero rows.
        success.updateArrayListData(null);
        assertEquals(0, list.getCount());
        FrigoglassSuccessAssociationListAdapter frigoglass = new FrigoglassSuccessAssociationListAdapter(new ArrayList<>(Arrays.asList(new SqLiteSuccessAssociatedDeviceModel())), activity);
        list.setAdapter(frigoglass);
        frigoglass.updateArrayListData(new ArrayList<>());
        assertEquals(0, list.getCount());
        StoreListAdapter stores = new StoreListAdapter(new ArrayList<>(Arrays.asList(new SqLiteStoreModel())), activity, null);
        list.setAdapter(stores);
        stores.updateArrayListData(null);
        assertEquals(0, list.getCount());
    }

    /** The user logs in; the app fills the free devices and the type configurations itself. */
    private void logIn() throws Exception {
        // LoginSteps.logIn returns the intent started after login, and the expected landing screen
        // is FGCoolerSNOnlineQC.
        assertEquals(FGCoolerSNOnlineQC.class.getName(), LoginSteps.logIn(app, "assoc.user", "Assoc#2024").getComponent().getClassName());
    }

    /** The Enter-manually dialog: type the serial and save. */
    private static void enterManually(Activity screen, String serial) throws Exception {
        screen.findViewById(R.id.btn_enter_manually_barcode).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtSerialNumber)).setText(serial);
        dialog.findViewById(R.id.btnSave).performClick();
    }

    /** The screen the given one started (after its 600 ms hand-off), checked against the expected class. */
    private static Intent next(Activity screen, Class<?> expected) {
        // Idling for 700 ms leaves 100 ms of margin over the hand-off delay before the intent is
        // read.
        shadowOf(screen.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
