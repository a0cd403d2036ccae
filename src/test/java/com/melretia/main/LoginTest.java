/*
 * Exercises Login against a BackendServer started before each test and stopped after. The cases
 * are a good online login, a refused password, an empty field, offline logins whose stored
 * LastLogin is now or a day earlier, and the login button's dependence on granted permissions.
 * Online cases go through LoginSteps, which opens Login, types, and runs the BackgroundService
 * Intent the tap queued. Offline cases seed preferences and remove the network before Login is
 * built. Messages are read from the latest AlertDialog.
 */
package com.melretia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.EditText;

import com.melretia.frigoglass.qc.FGCoolerSNOnlineQC;
import com.zendeto.androidlelibrary.config.SPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import server.BackendServer;

/** S2, S3, S5: the login screen and its service against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = BackendServer.startForApp();
        app = RuntimeEnvironment.getApplication();
        // Set for every test so that Login, which may check this exemption, sees the package as
        // already exempted.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void goodLoginReachesQcHome() throws Exception {
        Login login = LoginSteps.openLogin(app);
        LoginSteps.type(login, "qc.user", "Qc#2024");
        // The Intent of the Activity Login started once the service stopped itself, or null if it
        // started none.
        Intent next = LoginSteps.runLoginService(app, login);
        assertEquals(FGCoolerSNOnlineQC.class.getName(), next.getComponent().getClassName());
        // Login finishes itself after handing off to the QC home screen.
        assertTrue(login.isFinishing());
        assertEquals("qc.user", SPreferences.getUserName(app));
        // The shared static credentials now carry the typed user.
        assertEquals("qc.user", com.melreTia.main.Common.harborCredentials.Username);
    }

    @Test
    public void wrongPasswordShowsTheServersRefusal() throws Exception {
        Login login = LoginSteps.openLogin(app);
        LoginSteps.type(login, "qc.user", "wrong");
        // A refused login starts no Activity, so the result is null, and the server's refusal is
        // shown in a dialog.
        assertNull(LoginSteps.runLoginService(app, login));
        assertEquals("Username and password does not exist", latestMessage());
    }

    @Test
    public void emptyFieldShowsTheAlertAndStartsNothing() {
        Login login = LoginSteps.openLogin(app);
        LoginSteps.type(login, "qc.user", "");
        // The empty password is caught on the screen itself: no service Intent is queued at all.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("Please Enter Username or Password", latestMessage());
    }

    @Test
    public void offlineLoginOnTheDayOfTheLastOnlineLogin() {
        // LastLogin at the current time counts as the same day, so the stored credentials are
        // accepted without a network.
        Login login = offlineLogin(System.currentTimeMillis());
        assertEquals(FGCoolerSNOnlineQC.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineLoginOnAnotherDayExpires() {
        // Exactly 24 hours earlier, which these tests treat as another day, so the stored session
        // is refused.
        Login login = offlineLogin(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("Session expired, please check your internet connection and login again", latestMessage());
        // The logout flag set by offlineLogin is still true after the refusal.
        assertTrue(SPreferences.getIsLogout(app));
    }

    @Test
    public void loginButtonWaitsForPermissions() {
        // Built without granting permissions, so the login button starts out not visible.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        View button = login.findViewById(R.id.btnLogin);
        // Not VISIBLE covers both INVISIBLE and GONE.
        assertTrue(button.getVisibility() != View.VISIBLE);
        shadowOf(app).grantPermissions(LoginSteps.PERMISSIONS);
        // A fresh int array is all zeros, and 0 is PERMISSION_GRANTED, so every permission reports
        // granted; the request code must be CheckPermission's for Login to act on it.
        login.onRequestPermissionsResult(com.torneren.permissionutil.CheckPermission.PERMISSION_REQUEST_CODE, LoginSteps.PERMISSIONS, new int[LoginSteps.PERMISSIONS.length]);
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    private Login offlineLogin(long lastLogin) {
        SPreferences.setUserName(app, "qc.user");
        SPreferences.setPassword(app, "Qc#2024");
        SPreferences.setPrefix_Index(app, 2);
        SPreferences.setServerName(app, "QA");
        SPreferences.setIsLogout(app, true);
        // LastLogin is written straight into the zendeto_preferences file as a long, the value the
        // two offline tests vary.
        app.getSharedPreferences("zendeto_preferences", Context.MODE_PRIVATE).edit().putLong("LastLogin", lastLogin).commit();
        // A null active network makes the device look offline, so Login takes its offline path.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(app).grantPermissions(LoginSteps.PERMISSIONS);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.txtUserName)).setText("qc.user");
        ((EditText) login.findViewById(R.id.txtPassword)).setText("Qc#2024");
        login.findViewById(R.id.btnLogin).performClick();
        // Runs whatever the click posted, so the started Activity or the dialog is in place before
        // the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails with an assertion rather than a NullPointerException when no dialog was shown.
        assertNotNull(dialog);
        // String.valueOf turns a null message into "null", so the equality check fails with a
        // readable value.
        return String.valueOf(shadowOf(dialog).getMessage());
    }
}
