/*
 * Runs the offline QC flow from the cooler SN scan to the association result. A SmartDeviceStandIn
 * is given a cooler SN and installed in the BLE shadows, and an unassigned-device row for its
 * serial and MAC is saved to SQLite. The cooler SN screen, the BT SN screen and the association
 * screen are then built in turn, each from the Intent the previous one started. Scans are
 * simulated by answering the started scanner activity with a SCAN_RESULT extra. The association
 * screen keeps receiving advertisements until it shows its result in an AlertDialog.
 */
package com.melretia.frigoglass.qc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.melretia.main.R;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;
import com.zendeto.androidlelibrary.sqlite.SqLiteUnassignedDeviceModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import standin.smartdevice.SmartDeviceStandIn;
import standin.smartdevice.SmartDeviceStandInShadows;

/** Q6: offline QC reads the cooler SN the device holds over BLE and compares it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OfflineQCTest {

    @After
    public void tearDown() {
        // Runs after every test so the SQLite helper's state does not carry into the next one.
        SQLiteHelper.onDestroy();
    }

    /**
     * Presses the scan button and answers the scanner Intent it started with RESULT_OK and the
     * code. It then lets the main looper run for 700 ms so delayed work after the result can start
     * the next screen, and returns that next Intent, or null if none was started.
     */
    private static Intent scanned(Activity activity, String code) {
        activity.findViewById(R.id.imageButtonScan).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void offlineQcReadsTheDeviceAssociation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // BLE is declared as a system feature before any screen of the flow is built.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The MAC is derived from serial 10000001 with the library's helpers and upper-cased,
        // matching the form the MACADDRESS extra is compared against below.
        String mac = Utils.getMacFormat(Utils.getSerialToMac(10000001L)).toUpperCase();
        SmartDeviceStandIn device = new SmartDeviceStandIn(mac, SmartDeviceStandIn.TYPE_SMART_TAG_AON, "PD1234");
        byte[] sn = "RO2000004".getBytes(StandardCharsets.UTF_8);
        // The buffer holds two leading bytes and then the UTF-8 bytes of the SN, so its length is
        // 9 + 2 = 11.
        byte[] write = new byte[sn.length + 2];
        write[0] = 0x24;
        write[1] = 3;
        System.arraycopy(sn, 0, write, 2, sn.length);
        // The command goes to the device directly, before anything connects, so the SN is already
        // held when the association screen reads it.
        device.onCommand(write);
        SmartDeviceStandInShadows.install(app, device);
        // This row ties serial 10000001 to the device's MAC and password. The BT SN screen is
        // expected to find the MAC here and pass it on as MACADDRESS.
        SqLiteUnassignedDeviceModel free = new SqLiteUnassignedDeviceModel();
        free.setSerialNumber("10000001");
        free.setMacAddress(mac);
        free.setDefaultPassword("PD1234");
        free.save(app);

        FGCoolerSNQC coolerScreen = Robolectric.buildActivity(FGCoolerSNQC.class, new Intent(app, FGCoolerSNQC.class)).setup().get();
        Intent toBtsn = scanned(coolerScreen, "RO2000004");
        // The BT SN screen is built from the exact Intent the cooler screen started, so it
        // receives whatever extras that screen put in.
        FgBtsnQc btsnScreen = Robolectric.buildActivity(FgBtsnQc.class, toBtsn).setup().get();
        Intent toCheck = scanned(btsnScreen, "10000001");
        assertEquals(FGAssociationQC.class.getName(), toCheck.getComponent().getClassName());
        assertEquals(mac, toCheck.getStringExtra("MACADDRESS"));

        FGAssociationQC check = Robolectric.buildActivity(FGAssociationQC.class, toCheck).setup().get();
        // advertise is repeated on every poll so the device stays visible while the screen scans
        // and connects. The loop ends once the latest dialog is an AlertDialog that is showing.
        SmartDeviceStandInShadows.runUntil(() -> {
            SmartDeviceStandInShadows.advertise(app, device);
            return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Smart Device 10000001 successfully associated with Cooler SN RO2000004", message.getText().toString());
    }
}
