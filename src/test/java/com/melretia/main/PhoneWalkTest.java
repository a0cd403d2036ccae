/*
 * Walks a 360 x 740 dp phone screen with native graphics from Login to QC Details, using only
 * touch events sent to window roots. A control that is hidden, zero-sized, off-screen or covered
 * stops the walk. Each touch is followed by idling the main looper for the pressed-state time.
 * Each started Intent is checked for its target class and built into an Activity by open. The
 * order of steps matters because each screen is built from the Intent the one before it started.
 */
package com.melretia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melretia.frigoglass.qc.FGBTSNOnlineQC;
import com.melretia.frigoglass.qc.FGCoolerSNOnlineQC;
import com.melretia.frigoglass.qc.QCDetails;
import com.melreTia.main.ForgotPassword;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/** The way in from the start on a 360 x 740 dp phone, by touch: each control it takes is shown, on the screen and reached. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneWalkTest {

    @Test
    public void signInQcHomeItsSerialDialogAndMenuFitAPhone() throws Exception {
        // Stopped in finally, so a failed assertion still shuts the server down.
        BackendServer server = BackendServer.startForApp();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Login login = LoginSteps.launchLogin(app);
            TextView servers = login.findViewById(R.id.txtServerSelect);
            // Opens the server list; entry then finds the QA row in the newest window.
            touch(servers);
            touch(entry("QA"));
            assertEquals("QA", servers.getText().toString());

            touch(login.findViewById(R.id.txtResetPassword));
            // The reset-password screen is only built and checked; the walk goes on from Login.
            Activity forgot = open(ForgotPassword.class, shadowOf(login).getNextStartedActivity());
            shown(forgot.findViewById(R.id.txtUserName), forgot.findViewById(R.id.txtEmailAddress), forgot.findViewById(R.id.submitBtn));

            type(login.findViewById(R.id.txtUserName), "qc.user");
            type(login.findViewById(R.id.txtPassword), "Qc#2024");
            touch(login.findViewById(R.id.btnLogin));
            // Waits for the login service to stop itself, then takes Login's next started
            // Activity.
            FGCoolerSNOnlineQC home = open(FGCoolerSNOnlineQC.class, LoginSteps.runLoginService(app, login));
            shown(home.findViewById(R.id.edt_CoolerSN), home.findViewById(R.id.imageButtonScan));

            touch(home.findViewById(R.id.btn_enter_manually_barcode));
            Dialog serial = ShadowDialog.getLatestDialog();
            type(serial.findViewById(R.id.edtSerialNumber), "RO2000004");
            touch(serial.findViewById(R.id.btnSave));
            // 700 ms of main-looper time lets delayed work posted after Save run, so the next
            // screen's Intent is recorded before it is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            FGBTSNOnlineQC btsn = open(FGBTSNOnlineQC.class, shadowOf(home).getNextStartedActivity());
            shown(btsn.findViewById(R.id.edt_BTSN), btsn.findViewById(R.id.txtMacAddress));
            // Consumes that Intent so the later getNextStartedActivity returns the QC Details one
            // instead.
            shadowOf(btsn).getNextStartedActivity(); // the scanner it opens at once

            List<View> overflow = new ArrayList<>();
            // The overflow button is found by its More options content description; the cast holds
            // because overflow was created as an ArrayList.
            btsn.getWindow().getDecorView().findViewsWithText((ArrayList<View>) overflow, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            touch(overflow.get(0));
            touch(entry("QC Details"));
            QCDetails details = open(QCDetails.class, shadowOf(btsn).getNextStartedActivity());
            shown(details.findViewById(R.id.qcDetailsExpandableList));
        } finally {
            server.stop();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails at once when the started screen is not the one expected.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs work the new screen posted while being set up, before its controls are checked.
        idle();
        return activity;
    }

    /** Fails on a control that is not shown, 0 px or not wholly on the phone's screen. */
    private static void shown(View... controls) {
        for (View control : controls) {
            // A view's toString names its class and id, which makes the failure messages readable.
            String name = control.toString();
            assertTrue(name + " is not shown", control.isShown());
            assertTrue(name + " is 0 px", control.getWidth() > 0 && control.getHeight() > 0);
            int[] at = new int[2];
            // Screen coordinates in pixels, compared with the display's pixel size: a 200 px wide
            // control at x 200 on a 360 px wide screen ends at 400 and fails.
            control.getLocationOnScreen(at);
            DisplayMetrics screen = control.getResources().getDisplayMetrics();
            assertTrue(name + " is off the screen", at[0] >= 0 && at[1] >= 0
                    && at[0] + control.getWidth() <= screen.widthPixels && at[1] + control.getHeight() <= screen.heightPixels);
        }
    }

    /** A finger's tap on the control's centre, given to its window: a control that another covers does not get it. */
    private static void touch(View control) {
        shown(control);
        int[] at = new int[2];
        // Window coordinates, because the events go to the root of the control's own window.
        control.getLocationInWindow(at);
        // A 100 x 40 control at (20, 300) is tapped at (70, 320).
        float x = at[0] + control.getWidth() / 2f, y = at[1] + control.getHeight() / 2f;
        // Both events share the down time and the up comes 50 ms later, a tap well short of a long
        // press.
        long down = SystemClock.uptimeMillis();
        control.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The root routes the events by hit-testing, so a view lying over the control receives
        // them instead.
        control.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // a list row takes the click once its pressed state has shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
    }

    private static void type(EditText field, String text) {
        shown(field);
        // Only visibility goes through the screen; the text is set directly, not by key events.
        field.setText(text);
    }

    /** The row of the open list window (a dialog's list or a menu) that shows the text. */
    private static View entry(String text) {
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        // The shadow lists the root views added to the window manager; the newest one is taken as
        // the open list.
        List<View> roots = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        ArrayList<View> found = new ArrayList<>();
        // Searches only the last root, the most recently added window, such as the server dialog
        // or the overflow menu.
        roots.get(roots.size() - 1).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue("no entry " + text, !found.isEmpty());
        // The first match in tree order is returned.
        return found.get(0);
    }
}
