/*
 * Drives the two scan screens in Robolectric until each shows its first alert, then checks where
 * each leads next. While offline, the cooler SN screen finishes once its alert is acknowledged.
 * The BT SN screen is opened with a cooler SN, and after its alert it leaves through the action
 * bar's Home entry for the device selection screen. Both tests read the alert through
 * waitForAlert, which keeps the looper running until an AlertDialog exists and then returns its
 * message text.
 */
package com.melreTia.frigoglass.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.melreTia.main.ActionBarMenu;
import com.melreTia.main.R;
import com.melretia.frigoglass.FGDeviceSelection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.smartdevice.SmartDeviceStandInShadows;

/** L2: the Inigma-licensed scan screens hold no licence, so they stop at their licence message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BarcodeScreensTest {

    /**
     * Returns the message text of the latest AlertDialog. runUntil keeps polling until that dialog
     * is non-null, so the cast and the findViewById that follow never run against a missing
     * dialog.
     */
    private static String waitForAlert() throws Exception {
        SmartDeviceStandInShadows.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void offlineWithoutLicenceTheCoolerScreenClosesAtTheLicenceMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the active network info puts the cooler screen into its offline case, which is
        // the case whose licence message this test expects.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FrigoglassCoolerSNActivity screen = Robolectric.buildActivity(FrigoglassCoolerSNActivity.class,
                new Intent(app, FrigoglassCoolerSNActivity.class).putExtra("Selected_Device", 2)).setup().get();

        assertEquals(app.getString(R.string.License_not_valid), waitForAlert());
        // Pressing the positive button and then idling the screen's own looper lets the button's
        // handler run, and that handler is what leaves the activity finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(screen.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void onlineTheLicenceRequestFailsAndTheBtsnScreenNeverScans() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No connectivity change is made here, so this screen runs with the network shadow's
        // default instead of the offline setting used above.
        FrigoglassBTSNActivity screen = Robolectric.buildActivity(FrigoglassBTSNActivity.class,
                new Intent(app, FrigoglassBTSNActivity.class).putExtra("Selected_Device", 2).putExtra("CoolerSN", "RO2000004")).setup().get();

        // Its answer to any SDK error, here the licence request that fails.
        assertEquals("BT SN is not valid", waitForAlert());
        // Home is chosen through the overflow menu the way a user taps it, and the next started
        // activity must name the device selection screen.
        ActionBarMenu.tap(screen, "Home");
        assertEquals(FGDeviceSelection.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
