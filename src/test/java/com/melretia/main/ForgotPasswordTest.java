/*
 * Drives the ForgotPassword screen against a BackendServer started per test and checks the message
 * each submitted name produces. setUp starts the server and marks the app exempt from battery
 * optimizations, and tearDown stops the server. The test submits a name the server knows and one
 * it does not, and submit returns the text of the first non-progress alert that appears.
 */
package com.melreTia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.BackendServer;

/** S4: the screen Login opens posts recoverpassword to the server stand-in and shows its answer. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.startForApp();
        Context app = RuntimeEnvironment.getApplication();
        // Records in the shadow PowerManager that this package ignores battery optimizations, so
        // the screen sees the exemption as granted.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void postsAndShowsTheServersAnswer() throws InterruptedException {
        assertEquals("Password reset instructions were sent to q***@mail.test.", submit("qc.user"));
        assertEquals("No user matches the given user name or email address.", submit("nobody"));
    }

    private String submit(String userName) throws InterruptedException {
        // Each call builds a fresh activity with server index 2, so the two submissions do not
        // share screen state.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgotPassword.class).putExtra("extra_Server_Index", 2);
        ForgotPassword screen = Robolectric.buildActivity(ForgotPassword.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.txtUserName)).setText(userName);
        screen.findViewById(R.id.submitBtn).performClick();
        // Polls for up to 20 seconds, sleeping 20 ms per turn and idling the main looper so the
        // request's result can post its dialog.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog extends AlertDialog, so the busy spinner would also match and must be
            // skipped.
            if (dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing())
                return String.valueOf(shadowOf(dialog).getMessage());
        }
        throw new AssertionError("no answer shown");
    }
}
