package com.melreTia.frigoglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.melreTia.main.R;
import com.melretia.frigoglass.FGAssociationCoolerSN;
import com.melretia.frigoglass.FGUploadAssociationData;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.ble.BluetoothUtils;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.sqlite.SqLiteAssignedDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteSmartDeviceTypeConfigModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteUnassignedDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteWhiteListDeviceModel;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileReader;
import java.time.Duration;

import server.BackendServer;
import server.BackendState;
import standin.smartdevice.SmartDeviceStandIn;
import standin.smartdevice.SmartDeviceStandInShadows;

/** L1: the older FFM-B association: BT SN, then the device configured, the association saved and uploaded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrigoglassAssociationTest {
    private static final String COOLER_SN = "RO2000004";
    /** The server's FFM-B 5003. */
    private static final String MAC = "48:E6:95:10:00:03";

    private final Application app = RuntimeEnvironment.getApplication();
    private final BackendServer server = BackendServer.startForApp();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void ffmbIsConfiguredAssociatedAndUploaded() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BackendState.User user = server.getState().user("assoc.user");
        SPreferences.setUserName(app, user.userName);
        SPreferences.setPassword(app, user.password);
        SPreferences.setBdToken(app, server.getState().issueToken(user));
        SPreferences.setAssociationPlace(app, 1);
        BackendState.Device device = server.getState().deviceByMac(MAC);
        seed(device);
        // An FFM-B, advertising its Sollatek type code.
        SmartDeviceStandIn ffmb = new SmartDeviceStandIn(MAC, SmartDeviceStandIn.TYPE_SOLLATEK_FFMB, "PD1234");
        SmartDeviceStandInShadows.install(app, ffmb);
        BluetoothUtils.getBluetoothAdapter(app, true);

        Intent fromCoolerSN = new Intent(app, FrigoglassBTSN.class).putExtra("Selected_Device", 2).putExtra("CoolerSN", COOLER_SN);
        FrigoglassBTSN btsn = Robolectric.buildActivity(FrigoglassBTSN.class, fromCoolerSN).setup().get();
        btsn.findViewById(R.id.btn_enter_manually_barcode).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_SerialNumber)).setText(Utils.getMacToSerial(MAC));
        dialog.findViewById(R.id.btn_save).performClick();
        shadowOf(btsn.getMainLooper()).idleFor(Duration.ofMillis(700));
        Intent toAssociation = shadowOf(btsn).getNextStartedActivity();
        assertEquals(FrigoglassFFMBAssociation.class.getName(), toAssociation.getComponent().getClassName());
        assertEquals(MAC, toAssociation.getStringExtra("MACADDRESS"));

        FrigoglassFFMBAssociation association = Robolectric.buildActivity(FrigoglassFFMBAssociation.class, toAssociation).setup().get();
        SmartDeviceStandInShadows.advertise(app, ffmb);
        SmartDeviceStandInShadows.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(COOLER_SN, ffmb.getCoolerSn());
        assertEquals(1, ffmb.getAssociationStatus());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(app.getMainLooper()).idle();
        assertEquals(FGAssociationCoolerSN.class.getName(), shadowOf(association).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MAC, new SqLiteWhiteListDeviceModel().list(app).get(0).getMacAddress());
        assertEquals(0, new SqLiteUnassignedDeviceModel().count(app));
        assertEquals(1, new SqLiteAssignedDeviceModel().count(app));

        Robolectric.setupActivity(FGUploadAssociationData.class);
        SmartDeviceStandInShadows.runUntil(() -> server.getState().associationOfDevice(device) != null);
        assertEquals(COOLER_SN, server.getState().associationOfDevice(device).cooler);
    }

    /** The device free for association and its type's configuration, as the server hands them out. */
    private void seed(BackendState.Device device) throws Exception {
        SqLiteUnassignedDeviceModel row = new SqLiteUnassignedDeviceModel();
        row.setSmartDeviceId(device.id);
        row.setSmartDeviceTypeId(device.typeId);
        row.setSerialNumber(device.serial);
        row.setMacAddress(MAC);
        row.setIBeaconUuid(device.ibeaconUuid);
        row.setIBeaconMajor(device.ibeaconMajor);
        row.setIBeaconMinor(device.ibeaconMinor);
        row.setEddystoneUid("EDD1EBEAC04E5DEFA017");
        row.setEddystoneNameSpace("000000000003");
        row.setEddystoneURL("https://frigo.test/qc");
        row.setDefaultPassword("PD1234");
        row.save(app);
        try (FileReader reader = new FileReader(BackendServer.DATA_FILE)) {
            for (JsonElement config : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("smartDeviceTypeConfigs")) {
                if (config.getAsJsonObject().get("SmartDeviceTypeId").getAsInt() == device.typeId) {
                    SqLiteSmartDeviceTypeConfigModel type = new SqLiteSmartDeviceTypeConfigModel();
                    type.setSmartDeviceTypeId(device.typeId);
                    type.setConfiguration(config.getAsJsonObject().get("SmartDeviceTypeConfig").toString());
                    type.save(app);
                }
            }
        }
    }
}
