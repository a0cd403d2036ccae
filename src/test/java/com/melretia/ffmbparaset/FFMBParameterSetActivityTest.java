/*
 * Drives one FFM-B through the parameter-fix flow under Robolectric. A whitelist row and a
 * SmartDeviceStandIn are prepared with the same MAC and password, the serial is typed into the
 * scan screen's manual-entry dialog, and the intent that screen starts is used to open
 * FFMBParameterSetActivity. The device is then advertised, and the test polls until the result
 * dialog appears and checks the message and the commands the device received. It then follows the
 * OK button back to the scan screen, and finally checks that Logout on a fresh scan screen starts
 * Login.
 */
package com.melreTia.ffmbparaset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melreTia.main.ActionBarMenu;
import com.melreTia.main.R;
import com.melretia.main.Login;
import com.zendeto.androidlelibrary.ble.BluetoothUtils;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.sqlite.SqLiteWhiteListDeviceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.smartdevice.SmartDeviceStandIn;
import standin.smartdevice.SmartDeviceStandInShadows;

/** L1: the FFA fix: a typed FFM-B BT SN, then the parameter change, multi password off and deep sleep on the device. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FFMBParameterSetActivityTest {
    /**
     * One MAC ties together the whitelist row, the advertised device and the MACADDRESS extra that
     * is asserted later.
     */
    private static final String MAC = "48:E6:95:10:00:03";

    @Test
    public void theTypedFfmbGetsItsParameterChanged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric reports no features by default, so Bluetooth LE is switched on before any
        // screen checks for it.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The serial and password stored here must match what is typed and what the device is
        // built with, or the lookup and the device login both fail.
        SqLiteWhiteListDeviceModel row = new SqLiteWhiteListDeviceModel();
        row.setSerialNumber(Utils.getMacToSerial(MAC));
        row.setMacAddress(MAC);
        row.setDefaultPassword("PD1234");
        row.save(app);
        // An FFM-B, advertising its Sollatek type code.
        SmartDeviceStandIn ffmb = new SmartDeviceStandIn(MAC, SmartDeviceStandIn.TYPE_SOLLATEK_FFMB, "PD1234");
        SmartDeviceStandInShadows.install(app, ffmb);
        BluetoothUtils.getBluetoothAdapter(app, true);

        // setupActivity runs create, start and resume, so the manual-entry button is live when it
        // is clicked.
        FFMBParaSetBTSNScan scan = Robolectric.setupActivity(FFMBParaSetBTSNScan.class);
        scan.findViewById(R.id.btn_enter_manually_barcode).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_SerialNumber)).setText(Utils.getMacToSerial(MAC));
        dialog.findViewById(R.id.btn_save).performClick();
        // The screen was given only the typed serial, so a matching MAC in the extra shows the
        // serial was resolved back to this row's address.
        Intent toParameterSet = shadowOf(scan).getNextStartedActivity();
        assertEquals(MAC, toParameterSet.getStringExtra("MACADDRESS"));

        FFMBParameterSetActivity screen = Robolectric.buildActivity(FFMBParameterSetActivity.class, toParameterSet).setup().get();
        // Advertising starts only after the screen is set up, so its scan is already running when
        // the device appears.
        SmartDeviceStandInShadows.advertise(app, ffmb);
        // runUntil keeps polling until the screen's result dialog exists, however many round trips
        // the parameter change needs.
        SmartDeviceStandInShadows.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals("Fixed FFA Parameter issue successfully.Go to Next.", message.getText().toString());
        // containsAll checks only that these commands arrived; it ignores their order and any
        // other commands.
        assertTrue(ffmb.getCommandsReceived().containsAll(Arrays.asList(0x22, 0x27, 0x11)));

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the OK click posts, so the next started activity is
        // recorded before the assertion.
        shadowOf(app.getMainLooper()).idle();
        assertEquals(FFMBParaSetBTSNScan.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The fix screens' menu, from the action bar.
        ActionBarMenu.tap(Robolectric.setupActivity(FFMBParaSetBTSNScan.class), "Logout");
        // The logout intent is read from the application's shadow, not from the tapped scan
        // screen's.
        assertEquals(Login.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
