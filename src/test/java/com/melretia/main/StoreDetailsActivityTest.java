package com.melreTia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendeto.androidlelibrary.config.HarborCredentials;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;
import com.zendeto.androidlelibrary.sqlite.SqLiteCoolerModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteSmartDeviceTypeConfigModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteSmartDeviceTypeModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteStoreModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteUnassignedDeviceModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import server.BackendServer;
import standin.smartdevice.SmartDeviceStandIn;
import standin.smartdevice.SmartDeviceStandInShadows;

/** E1: installation → the cooler's store → tag association: device configured over BLE, association posted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreDetailsActivityTest {
    private static final String MAC = "48:E6:95:00:00:01";
    /**
     * Asset serial of the seeded cooler, typed into the installation screen and later used to look
     * up the server association and the local cooler row.
     */
    private static final String COOLER = "INIOT10000001";
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        // The server starts before anything else because the token set below is issued by its
        // state.
        server = BackendServer.startForApp();
        app = RuntimeEnvironment.getApplication();
        SPreferences.setUserName(app, "qc.user");
        SPreferences.setPrefix_Index(app, 1);
        // The token is issued by the running server for "qc.user", so requests made with it are
        // accepted by that same server.
        SPreferences.setBdToken(app, server.getState().issueToken(server.getState().user("qc.user")));
        Common.harborCredentials = new HarborCredentials("qc.user", "Qc#2024", 1);
    }

    @After
    public void tearDown() {
        // Common.harborCredentials is static and outlives the test instance, so it is cleared here
        // to keep it from leaking into the next test in the same JVM.
        Common.harborCredentials = null;
        server.stop();
        SQLiteHelper.onDestroy();
    }

    @Test
    public void assetSerialOpensItsStoreAndTheTagIsConfiguredAndAssociated() throws Exception {
        // Local data must exist before the activities start, since they read the store, cooler and
        // device tables when they are created.
        localData();
        SmartDeviceStandIn device = new SmartDeviceStandIn(MAC, SmartDeviceStandIn.TYPE_SMART_TAG_AON, "PD1234");
        SmartDeviceStandInShadows.install(app, device);
        // Without the BLE system feature reported as present, the screens have no Bluetooth LE to
        // scan with.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);

        InstallationActivity installation = Robolectric.setupActivity(InstallationActivity.class);
        // With localData seeded, the installation list holds exactly one row.
        assertEquals(1, ((ListView) installation.findViewById(R.id.listView1)).getAdapter().getCount());
        ((EditText) installation.findViewById(R.id.assestSerialTxt)).setText(COOLER);
        // Calls the Get handler directly with a null view instead of clicking; the handler reads
        // the serial typed on the line above.
        installation.handleGet(null);
        Intent storeIntent = shadowOf(installation).getNextStartedActivity();
        assertEquals(StoreDetailsActivity.class.getName(), storeIntent.getComponent().getClassName());

        // The captured Intent is replayed into a real activity, so the store screen receives the
        // extras InstallationActivity put on it.
        StoreDetailsActivity store = Robolectric.buildActivity(StoreDetailsActivity.class, storeIntent).setup().get();
        // "OUT-031" is the outlet code localData gave store 31, showing the serial resolved to
        // that store.
        assertEquals("OUT-031", ((TextView) store.findViewById(R.id.store_code)).getText().toString());
        assertEquals(1, ((ListView) store.findViewById(R.id.coolerListView)).getAdapter().getCount());
        // Opening the store with an asset serial shows the device-type chooser right away, so the
        // latest dialog is that chooser.
        Dialog types = ShadowDialog.getLatestDialog();
        types.findViewById(R.id.tag_association).performClick();

        pickFromScan(device);

        // Waits for both the server-side association and the success alert, because the server
        // record can appear before the app shows its message.
        SmartDeviceStandInShadows.runUntil(() -> server.getState().associationOfCooler(COOLER) != null
                && "Association saved".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Device id expected by the server state for this tag's association.
        assertEquals("1138576", server.getState().associationOfCooler(COOLER).device);
        List<SqLiteCoolerModel> cooler = new SqLiteCoolerModel().load(app, " CoolerId = ?", new String[]{COOLER});
        // The local cooler row must now carry the tag's MAC and the seeded type name "SmartTag"
        // from type id 1.
        assertEquals(MAC, cooler.get(0).getSmartDeviceMac());
        assertEquals("SmartTag", cooler.get(0).getTagType());
        // the installation commands went to the device, ending with the clock and deep sleep off
        List<Integer> commands = device.getCommandsReceived();
        // Only the last two commands received are compared, so earlier steps of the run may vary
        // without breaking the check.
        assertEquals(Arrays.asList(0x03, 0x11), commands.subList(commands.size() - 2, commands.size()));
        // each reply ended its command's 1 s timeout: no stale one fires later to fail a step or drop the link
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The first GATT connection to the MAC must still be open after the idle above.
        assertTrue(shadowOf(shadowOf(SmartDeviceStandInShadows.adapter(app).getRemoteDevice(MAC)).getBluetoothGatts().get(0)).isConnected());
    }

    @Test
    public void anFfmbOfACoolerWithAnEighteenCharacterSerialIsConfiguredPastTheOutletCode() throws Exception {
        // Eighteen characters, longer than COOLER, and saved as a second cooler of store 31
        // besides the one localData adds.
        String cooler = "INIOT1000000000001";
        localData();
        SqLiteCoolerModel longSerial = new SqLiteCoolerModel();
        longSerial.setStoreId(31);
        longSerial.setCoolerId(cooler);
        longSerial.save(app);
        SmartDeviceStandIn device = new SmartDeviceStandIn(MAC, SmartDeviceStandIn.TYPE_SOLLATEK_FFMB, "PD1234");
        // Firmware 2.30 is set on the simulated FFMB before it is installed, so the installed
        // device reports that version.
        device.setFirmware(2, 30);
        SmartDeviceStandInShadows.install(app, device);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);

        // Built by hand with store id and asset serial, so the test skips InstallationActivity and
        // opens the store directly.
        Intent storeIntent = new Intent(app, StoreDetailsActivity.class).putExtra(StoreDetailsActivity.KEY_STOREID, 31)
                .putExtra(StoreDetailsActivity.KEY_ASSET_SERIAL_NUMBER, cooler);
        Robolectric.buildActivity(StoreDetailsActivity.class, storeIntent).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.sollatekFFA_association).performClick();

        pickFromScan(device);

        // the outlet code step is sent and the run goes on to write the cooler serial
        SmartDeviceStandInShadows.runUntil(() -> cooler.equals(device.getCoolerSn()));
    }

    @Test
    public void aHubTheServerRefusesIsNotStoredOnTheCooler() throws Exception {
        localData();
        // A SmartHub BAT the portal does not know.
        SmartDeviceStandIn hub = new SmartDeviceStandIn("48:E6:95:A0:00:13", 46, "PD1234");
        SmartDeviceStandInShadows.install(app, hub);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);

        Intent storeIntent = new Intent(app, StoreDetailsActivity.class)
                .putExtra(StoreDetailsActivity.KEY_STOREID, 31).putExtra(StoreDetailsActivity.KEY_IS_MANUAL, true);
        StoreDetailsActivity store = Robolectric.buildActivity(StoreDetailsActivity.class, storeIntent).setup().get();
        ListView coolers = store.findViewById(R.id.coolerListView);
        // Builds row 0's view from the adapter and clicks its association button, since the row
        // may not be laid out in the ListView.
        coolers.getAdapter().getView(0, null, coolers).findViewById(R.id.devic_association).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.hub_association).performClick();

        ListView found = ShadowDialog.getLatestDialog().findViewById(R.id.device_scan_dialog_list);
        // Advertises on every pass because the scan may start after the dialog opens; a single
        // early advertisement could reach no scan.
        SmartDeviceStandInShadows.runUntil(() -> {
            SmartDeviceStandInShadows.advertise(app, hub);
            return found.getAdapter().getCount() > 0;
        });
        found.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // the server's answer: its refusal, or the success message
        SmartDeviceStandInShadows.runUntil(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).matches("Smart Device .*|Association added successfully"));
        assertEquals("Smart Device 48:E6:95:A0:00:13 is not in the Portal",
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // The seeded cooler's controller id stays empty, because the refused hub was not written
        // to the cooler.
        List<SqLiteCoolerModel> cooler = new SqLiteCoolerModel().load(app, " CoolerId = ?", new String[]{COOLER});
        assertTrue(TextUtils.isEmpty(cooler.get(0).getControllerId()));
    }

    /** Advertises the device, picks it from the open scan dialog's list and confirms it. */
    private void pickFromScan(SmartDeviceStandIn device) throws Exception {
        // Taken before advertising, so it is the scan dialog opened by the preceding click.
        Dialog scan = ShadowDialog.getLatestDialog();
        SmartDeviceStandInShadows.advertise(app, device);
        ListView found = scan.findViewById(R.id.device_scan_dialog_list);
        // The list is empty until the advertisement is picked up by the scan.
        SmartDeviceStandInShadows.runUntil(() -> found.getAdapter().getCount() > 0);
        found.performItemClick(null, 0, 0);
        // Confirms the pick in the alert raised by the item click.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** What the sync leaves in the local tables: the outlet, its cooler, the free device, its type and configuration. */
    private void localData() {
        // Store 31 is the id the cooler row and the tests' Intents refer to.
        SqLiteStoreModel store = new SqLiteStoreModel();
        store.setStoreId(31);
        store.setStoreName("Kiosk Central");
        store.setStoreOutletCode("OUT-031");
        store.setAddress("1 Market Square");
        store.save(app);
        SqLiteCoolerModel cooler = new SqLiteCoolerModel();
        cooler.setStoreId(31);
        cooler.setCoolerId(COOLER);
        cooler.save(app);
        SqLiteUnassignedDeviceModel free = new SqLiteUnassignedDeviceModel();
        free.setSmartDeviceId(5001);
        // Type id 1 ties this device to the type "SmartTag" and to the configuration saved below.
        free.setSmartDeviceTypeId(1);
        free.setSerialNumber("10000001");
        free.setMacAddress(MAC);
        free.setDefaultPassword("PD1234");
        free.setIBeaconUuid("F7826DA6-4FA2-4E98-8024-BC5B71E0893E");
        free.setIBeaconMajor(100);
        free.setIBeaconMinor(1);
        free.setEddystoneUid("EDD1EBEAC04E5DEFA017");
        free.setEddystoneNameSpace("000000000001");
        free.setEddystoneURL("frigo.test/qc");
        free.save(app);
        SqLiteSmartDeviceTypeModel type = new SqLiteSmartDeviceTypeModel();
        type.setSmartDeviceTypeId(1);
        type.setName("SmartTag");
        type.save(app);
        SqLiteSmartDeviceTypeConfigModel config = new SqLiteSmartDeviceTypeConfigModel();
        config.setSmartDeviceTypeId(1);
        // The configuration JSON for type 1.
        config.setConfiguration("{\"HealthInterval\": 90, \"AdvertisementFrequency\": 1000, \"GlobalTXPower\": 4, \"iBeaconframe\": true,"
                + " \"UIDFrame\": true, \"URLframe\": true, \"TLMFrame\": true, \"IBeaconTXPower\": -4, \"IBeaconAdvertisementInterval\": 1000}");
        config.save(app);
    }
}
