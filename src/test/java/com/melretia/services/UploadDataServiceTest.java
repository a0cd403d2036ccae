package com.melreTia.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import com.dravalix.scs.scscommunicationsdk.SCSCoolerStandIn;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import server.BackendServer;
import server.BackendState;
import standin.smartdevice.SmartDeviceStandIn;
import standin.smartdevice.SmartDeviceStandInShadows;

/** V1: the virtual-hub service, started by AppReceiver, scans a smart device and a Wellington cooler, downloads their events and uploads them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadDataServiceTest {
    private static final String MAC = "48:E6:95:00:00:01";
    private static final String WELLINGTON = "D0:11:22:33:44:55";
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        // Started first because the token below is issued by its state.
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
        SCSCoolerStandIn.clear();
        SQLiteHelper.onDestroy();
    }

    @Test
    public void bootStartsTheHubWhichUploadsTheDevicesEvents() throws Exception {
        SmartDeviceStandIn device = new SmartDeviceStandIn(MAC, SmartDeviceStandIn.TYPE_SMART_TAG_AON, "PD1234");
        // An open then a close makes the door events read later; the assertion below expects two
        // of them.
        device.setDoorOpen(true);
        device.setDoorOpen(false);
        whiteListDevice();
        SmartDeviceStandInShadows.install(app, device);
        // External storage is set to mounted before the service starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SCSCoolerStandIn.put(WELLINGTON, "SBB-SW101100001", "BA-1").addEvent(1, "door", System.currentTimeMillis());
        SqLiteWhiteListDeviceModel cooler = new SqLiteWhiteListDeviceModel();
        cooler.setSmartDeviceId(9001);
        cooler.setMacAddress(WELLINGTON);
        cooler.save(app);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);

        // Boot completed is broadcast, and since the user is logged in the receiver starts
        // UploadDataService.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UploadDataService.class.getName(), started.getComponent().getClassName());

        ServiceController<UploadDataService> controller = Robolectric.buildService(UploadDataService.class, started).create().startCommand(0, 1);
        ShadowBluetoothLeScanner radio = Shadow.extract(SmartDeviceStandInShadows.adapter(app).getBluetoothLeScanner());
        // The scan callback must exist before advertising, since the advertisements are delivered
        // only to callbacks already registered.
        SmartDeviceStandInShadows.runUntil(() -> !radio.getScanCallbacks().isEmpty());
        SmartDeviceStandInShadows.advertise(app, device);
        advertiseWellington();
        // Waits until the event post has arrived, the local device-data queue is drained and the
        // Wellington file has been posted.
        SmartDeviceStandInShadows.runUntil(() -> eventUpload() != null && new SqLiteDeviceData().list(app).isEmpty()
                && !server.getState().getUploads("DataUploadWellington.ashx").isEmpty());
        controller.destroy();

        // the hub MAC, then record type 1 with the device's two door events as it read them
        assertEquals(6 + 1 + 2 * 16, eventUpload().body.length);
        // Zero events left on the device shows that the events were read off it.
        assertEquals(0, device.getEventCount());
        // the Wellington cooler's file, as read through the SCS driver
        byte[] wellingtonFile = server.getState().getUploads("DataUploadWellington.ashx").get(0).files.get("Data");
        assertTrue(new String(wellingtonFile, StandardCharsets.UTF_8).contains("BA-1"));
    }

    @Test
    public void aRelativeLastReadIndexCommandLeavesOnlyTheNewestEventUnread() throws Exception {
        SmartDeviceStandIn device = new SmartDeviceStandIn(MAC, SmartDeviceStandIn.TYPE_SMART_TAG_AON, "PD1234");
        // Two open and close cycles leave four events on the device.
        for (int i = 0; i < 2; i++) {
            device.setDoorOpen(true);
            device.setDoorOpen(false);
        }
        // MODIFY_LAST_READ_EVENT_INDEX by -1 from the device's current index, sequence check off
        BackendState.Command command = server.getState().queueCommand(MAC, new byte[]{(byte) 0x93, (byte) 0xFF, (byte) 0xFF, 0, 0, 0});
        whiteListDevice();
        SmartDeviceStandInShadows.install(app, device);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);

        // Started without a boot Intent, because this test checks only how the command is carried
        // out.
        ServiceController<UploadDataService> controller = Robolectric.buildService(UploadDataService.class).create().startCommand(0, 1);
        ShadowBluetoothLeScanner radio = Shadow.extract(SmartDeviceStandInShadows.adapter(app).getBluetoothLeScanner());
        SmartDeviceStandInShadows.runUntil(() -> !radio.getScanCallbacks().isEmpty());
        SmartDeviceStandInShadows.advertise(app, device);
        // Waits until the queued command is marked executed and the local data is drained.
        SmartDeviceStandInShadows.runUntil(() -> command.executed && new SqLiteDeviceData().list(app).isEmpty());
        controller.destroy();

        // the post that reports the command ends with record type 1 holding one event, the fourth
        byte[] body = null;
        for (BackendState.Upload upload : server.getState().getUploads("DataUploader.ashx")) {
            // Keeps every post whose byte 6 is 3; when more than one matches, the last one wins.
            if (upload.body.length > 6 && upload.body[6] == 3) {
                body = upload.body;
            }
        }
        // After one 16-byte event, the record-type byte sits 17 bytes from the end and the event's
        // second byte 15 from the end.
        assertEquals(1, body[body.length - 17]);
        assertEquals(4, body[body.length - 15]);
    }

    @Test
    public void loggedOutTheBroadcastStopsTheHub() {
        SPreferences.setIsLogout(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UploadDataService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** A Wellington cooler's advertisement (its name) reaching the running scan. */
    private void advertiseWellington() {
        // 15 ASCII bytes, so the name element's length byte below is 16.
        byte[] name = "SBB-SW101100001".getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        // A flags element (length 2, type 0x01, value 0x06) followed by a complete-local-name
        // element (type 0x09), in standard BLE advertising format.
        record.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        record.write(name.length + 1);
        record.write(0x09);
        record.write(name, 0, name.length);
        BluetoothAdapter adapter = SmartDeviceStandInShadows.adapter(app);
        ScanResult result = new ScanResult(adapter.getRemoteDevice(WELLINGTON), ScanRecord.parseFromBytes(record.toByteArray()), -60,
                SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        // Delivered to every registered scan callback.
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** The DataUploader.ashx post that carries a device-data record (type 1). */
    private BackendState.Upload eventUpload() {
        List<BackendState.Upload> uploads = server.getState().getUploads("DataUploader.ashx");
        for (BackendState.Upload upload : uploads) {
            // Byte 6 follows the 6-byte hub MAC and is the record type; the first post of type 1
            // is returned, or null when there is none yet.
            if (upload.body.length > 7 && upload.body[6] == 1) {
                return upload;
            }
        }
        return null;
    }

    /** The hub's white list holds the test device, as its sync leaves it. */
    private void whiteListDevice() {
        SqLiteWhiteListDeviceModel white = new SqLiteWhiteListDeviceModel();
        white.setSmartDeviceId(5001);
        white.setMacAddress(MAC);
        white.setSerialNumber("10000001");
        white.setDefaultPassword("PD1234");
        white.save(app);
    }
}
