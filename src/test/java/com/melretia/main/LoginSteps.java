package com.melretia.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melretia.services.BackgroundService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The login steps a user takes, for the tests that start at Login: open it, type, run the service the tap starts. */
public final class LoginSteps {
    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private LoginSteps() {
    }

    /** Logs in on the server stand-in's QA entry; returns the Activity Login then started, if any. */
    public static Intent logIn(Application app, String user, String password) throws InterruptedException {
        Login login = openLogin(app);
        type(login, user, password);
        return runLoginService(app, login);
    }

    /** Launches Login with the permissions granted and picks the stand-in's QA server from the list. */
    public static Login openLogin(Application app) {
        Login login = launchLogin(app);
        login.findViewById(R.id.txtServerSelect).performClick();
        AlertDialog servers = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(servers).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** Launches Login with the permissions granted, once the server list it fetches has landed. */
    public static Login launchLogin(Application app) {
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(app).grantPermissions(PERMISSIONS);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        TextView server = login.findViewById(R.id.txtServerSelect);
        for (long end = System.currentTimeMillis() + 5000; server.getText().length() == 0 && System.currentTimeMillis() < end; )
            shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    public static void type(Login login, String user, String password) {
        ((EditText) login.findViewById(R.id.txtUserName)).setText(user);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service Intent that the login tap sent; returns the Activity Login then started, if any. */
    public static Intent runLoginService(Application app, Login login) throws InterruptedException {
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
}
