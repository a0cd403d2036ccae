package com.melreTia.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.melreTia.main.Common;
import com.zendeto.androidlelibrary.config.HarborCredentials;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;
import com.zendeto.androidlelibrary.sqlite.SqLiteDeviceData;
import com.zendeto.androidlelibrary.sqlite.SqLiteWhiteListDeviceModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.List;

import server.BackendServer;
import server.BackendState;
import standin.smartdevice.SmartDeviceStandIn;
import standin.smartdevice.SmartDeviceStandInShadows;

/** V1: the virtual-hub service, started by AppReceiver, scans a device, downloads its events and uploads them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadDataServiceTest {
    private static final String MAC = "48:E6:95:00:00:01";
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = BackendServer.startForApp();
        app = RuntimeEnvironment.getApplication();
        SPreferences.setUserName(app, "qc.user");
        SPreferences.setPassword(app, "Qc#2024");
        SPreferences.setPrefix_Index(app, 1);
        SPreferences.setBdToken(app, server.getState().issueToken(server.getState().user("qc.user")));
        SPreferences.setIsLogout(app, false);
        SPreferences.setRunAsService(app, true);
        Common.harborCredentials = new HarborCredentials("qc.user", "Qc#2024", 1);
    }

    @After
    public void tearDown() {
        Common.harborCredentials = null;
        server.stop();
        SQLiteHelper.onDestroy();
    }

    @Test
    public void bootStartsTheHubWhichUploadsTheDevicesEvents() throws Exception {
        SmartDeviceStandIn device = new SmartDeviceStandIn(MAC, SmartDeviceStandIn.TYPE_SMART_TAG_AON, "PD1234");
        device.setDoorOpen(true);
        device.setDoorOpen(false);
        SqLiteWhiteListDeviceModel white = new SqLiteWhiteListDeviceModel();
        white.setMacAddress(MAC);
        white.setSerialNumber("10000001");
        white.setDefaultPassword("PD1234");
        white.save(app);
        SmartDeviceStandInShadows.install(app, device);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UploadDataService.class.getName(), started.getComponent().getClassName());

        ServiceController<UploadDataService> controller = Robolectric.buildService(UploadDataService.class, started).create().startCommand(0, 1);
        SmartDeviceStandInShadows.runUntil(() -> controller.get().currentStep == UploadDataService.ProcessStep.scanDevices);
        SmartDeviceStandInShadows.advertise(app, device);
        SmartDeviceStandInShadows.runUntil(() -> eventUpload() != null && new SqLiteDeviceData().list(app).isEmpty());
        controller.destroy();

        // the hub MAC, then record type 1 with the device's two door events as it read them
        assertEquals(6 + 1 + 2 * 16, eventUpload().body.length);
        assertEquals(0, device.getEventCount());
    }

    @Test
    public void loggedOutTheBroadcastStopsTheHub() {
        SPreferences.setIsLogout(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UploadDataService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** The DataUploader.ashx post that carries a device-data record (type 1). */
    private BackendState.Upload eventUpload() {
        List<BackendState.Upload> uploads = server.getState().getUploads("DataUploader.ashx");
        for (BackendState.Upload upload : uploads) {
            if (upload.body.length > 7 && upload.body[6] == 1) {
                return upload;
            }
        }
        return null;
    }
}
