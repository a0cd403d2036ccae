package com.melretia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melretia.frigoglass.qc.FGCoolerSNOnlineQC;
import com.melretia.services.BackgroundService;
import com.zendeto.androidlelibrary.config.SPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import server.BackendServer;

/** S2, S3, S5: the login screen and its service against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = BackendServer.startForApp();
        app = RuntimeEnvironment.getApplication();
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void goodLoginReachesQcHome() throws Exception {
        Login login = openLogin();
        type(login, "qc.user", "Qc#2024");
        Intent next = runLoginService(login);
        assertEquals(FGCoolerSNOnlineQC.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("qc.user", SPreferences.getUserName(app));
        assertEquals("qc.user", com.melreTia.main.Common.harborCredentials.Username);
    }

    @Test
    public void wrongPasswordShowsTheServersRefusal() throws Exception {
        Login login = openLogin();
        type(login, "qc.user", "wrong");
        assertNull(runLoginService(login));
        assertEquals("Username and password does not exist", latestMessage());
    }

    @Test
    public void emptyFieldShowsTheAlertAndStartsNothing() {
        Login login = openLogin();
        type(login, "qc.user", "");
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("Please Enter Username or Password", latestMessage());
    }

    @Test
    public void offlineLoginOnTheDayOfTheLastOnlineLogin() {
        Login login = offlineLogin(System.currentTimeMillis());
        assertEquals(FGCoolerSNOnlineQC.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineLoginOnAnotherDayExpires() {
        Login login = offlineLogin(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("Session expired, please check your internet connection and login again", latestMessage());
        assertTrue(SPreferences.getIsLogout(app));
    }

    @Test
    public void loginButtonWaitsForPermissions() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        View button = login.findViewById(R.id.btnLogin);
        assertTrue(button.getVisibility() != View.VISIBLE);
        shadowOf(app).grantPermissions(PERMISSIONS);
        login.onRequestPermissionsResult(com.torneren.permissionutil.CheckPermission.PERMISSION_REQUEST_CODE, PERMISSIONS, new int[PERMISSIONS.length]);
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    private Login offlineLogin(long lastLogin) {
        SPreferences.setUserName(app, "qc.user");
        SPreferences.setPassword(app, "Qc#2024");
        SPreferences.setPrefix_Index(app, 2);
        SPreferences.setServerName(app, "QA");
        SPreferences.setIsLogout(app, true);
        app.getSharedPreferences("zendeto_preferences", Context.MODE_PRIVATE).edit().putLong("LastLogin", lastLogin).commit();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(app).grantPermissions(PERMISSIONS);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.txtUserName)).setText("qc.user");
        ((EditText) login.findViewById(R.id.txtPassword)).setText("Qc#2024");
        login.findViewById(R.id.btnLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** Launches Login with the permissions granted and picks the stand-in's QA server from the list. */
    private Login openLogin() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // the list fetched from the server lands first, then the user picks
        TextView server = login.findViewById(R.id.txtServerSelect);
        for (long end = System.currentTimeMillis() + 5000; server.getText().length() == 0 && System.currentTimeMillis() < end; )
            shadowOf(Looper.getMainLooper()).idle();
        server.performClick();
        AlertDialog servers = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(servers).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    private void type(Login login, String user, String password) {
        ((EditText) login.findViewById(R.id.txtUserName)).setText(user);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service Intent that the login tap sent; returns the Activity Login then started, if any. */
    private Intent runLoginService(Login login) throws InterruptedException {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), intent.getComponent().getClassName());
        ServiceController<BackgroundService> controller = Robolectric.buildService(BackgroundService.class, intent).create();
        controller.get().onStartCommand(intent, 0, 1);
        long end = System.currentTimeMillis() + 20000;
        while (!shadowOf(controller.get()).isStoppedBySelf() && System.currentTimeMillis() < end)
            Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(login).getNextStartedActivity();
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return String.valueOf(shadowOf(dialog).getMessage());
    }
}
