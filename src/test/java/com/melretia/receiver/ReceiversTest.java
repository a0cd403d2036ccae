package com.melreTia.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.melreTia.services.RemoteCommandBackgroundService;
import com.melreTia.services.SmartDeviceTypeBackgroundService;
import com.melreTia.services.UploadOfflineAssociationBackgroundService;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;
import com.zendeto.androidlelibrary.sqlite.SqLiteAssignedDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteDeviceCommand;
import com.zendeto.androidlelibrary.sqlite.SqLiteSmartDeviceTypeModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import server.BackendServer;
import server.BackendState;

/** V2: each receiver's broadcast starts its service, which talks to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReceiversTest {
    /**
     * Same user and password the schedulers would pass; broadcast sends them as extras.
     */
    private static final String USER = "qc.user";
    private static final String PASSWORD = "Qc#2024";
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        // Started first so the services' requests find a listening server.
        server = BackendServer.startForApp();
        app = RuntimeEnvironment.getApplication();
        SPreferences.setUserName(app, USER);
        SPreferences.setPrefix_Index(app, 1);
    }

    @After
    public void tearDown() {
        server.stop();
        SQLiteHelper.onDestroy();
    }

    @Test
    public void remoteCommandsComeDownIntoTheCommandTable() throws Exception {
        // Queued on the server before the service runs, so the service finds this command when it
        // fetches.
        BackendState.Command command = server.getState().queueCommand("48:E6:95:00:00:01", new byte[]{0x22, 0x01});

        runService(broadcast(RemoteCommandReceiver.ACTION, RemoteCommandReceiver.EXTRA_REMOTECOMMAND_ENABLE), RemoteCommandBackgroundService.class);

        List<SqLiteDeviceCommand> rows = new SqLiteDeviceCommand().load(app, " SmartDeviceCommandId = ?", new String[]{String.valueOf(command.id)});
        assertEquals(1, rows.size());
        // The row holds the MAC without colons, unlike the "48:E6:95:00:00:01" form that was
        // queued.
        assertEquals("48E695000001", rows.get(0).getMacAddress());
        assertArrayEquals(new byte[]{0x22, 0x01}, rows.get(0).getCommandBytes());
    }

    @Test
    public void smartDeviceTypesAreStoredAndTheirFirmwareDownloaded() throws Exception {
        runService(broadcast(SmartDeviceTypeReceiver.ACTION, SmartDeviceTypeReceiver.EXTRA_SMARTDEVICETYPE_ENABLE), SmartDeviceTypeBackgroundService.class);

        // The server's SmartVision type, looked up by its serial-number prefix.
        List<SqLiteSmartDeviceTypeModel> types = new SqLiteSmartDeviceTypeModel().load(app, " SerialNumberPrefix = ?", new String[]{"SBC-SV1062"});
        assertEquals(1, types.size());
        assertEquals("SmartVision", types.get(0).getName());
        // Firmware files are expected in a "SmartCooler" folder on external storage, one per type.
        File folder = new File(Environment.getExternalStorageDirectory(), "SmartCooler");
        assertEquals("SmartTag firmware 2.10", new String(Files.readAllBytes(new File(folder, "smarttag_v2_10.zip").toPath()), "UTF-8"));
        assertTrue(new File(folder, "smartvision_stm_v1_31.bin").exists());
    }

    @Test
    public void aMissingStmFirmwareIsDownloadedAgainForAnUnchangedType() throws Exception {
        runService(broadcast(SmartDeviceTypeReceiver.ACTION, SmartDeviceTypeReceiver.EXTRA_SMARTDEVICETYPE_ENABLE), SmartDeviceTypeBackgroundService.class);
        File stmFile = new File(new File(Environment.getExternalStorageDirectory(), "SmartCooler"), "smartvision_stm_v1_31.bin");
        // Only the firmware file is removed, so on the second run the type rows are unchanged and
        // the service must still see the missing file.
        assertTrue(stmFile.delete());

        runService(broadcast(SmartDeviceTypeReceiver.ACTION, SmartDeviceTypeReceiver.EXTRA_SMARTDEVICETYPE_ENABLE), SmartDeviceTypeBackgroundService.class);

        assertTrue(stmFile.exists());
    }

    @Test
    public void offlineAssociationsGoUpAndLeaveTheQueue() throws Exception {
        // Only this test stores a token, because uploading associations needs an authenticated
        // user.
        SPreferences.setBdToken(app, server.getState().issueToken(server.getState().user(USER)));
        SqLiteAssignedDeviceModel queued = new SqLiteAssignedDeviceModel();
        queued.setCoolerId("INIOT10000003");
        queued.setMacAddress("48:E6:95:70:00:04");
        // Queued as an offline association; the service should post it and then delete it.
        queued.setAssociatedOn("03/01/2024 10:00:00 AM");
        queued.save(app);

        runService(broadcast(UploadOfflineAssociationReceiver.ACTION, UploadOfflineAssociationReceiver.EXTRA_UPLOADOFFLINEASSOCIATIONDATA_ENABLE),
                UploadOfflineAssociationBackgroundService.class);

        assertEquals("8478611", server.getState().associationOfCooler("INIOT10000003").device);
        // An empty list means the queued row left the table after the upload.
        assertEquals(0, new SqLiteAssignedDeviceModel().list(app, 1).size());
    }

    @Test
    public void withoutNetworkTheReceiverStartsNothing() {
        // A null active network makes the receiver see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent intent = new Intent(RemoteCommandReceiver.ACTION);
        // The broadcast carries no extras.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // No started service means the receiver returned before starting anything.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Sends the receiver's action as the app's schedulers would, and returns the service Intent it started. */
    private Intent broadcast(String action, String enableExtra) {
        Intent intent = new Intent(action);
        intent.putExtra(RemoteCommandReceiver.EXTRA_USERNAME, USER);
        intent.putExtra(RemoteCommandReceiver.EXTRA_PASSWORD, PASSWORD);
        intent.putExtra(RemoteCommandReceiver.EXTRA_PREFIX_INDEX, 1);
        intent.putExtra(enableExtra, true);
        app.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so it is idled before reading which service
        // was started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // The enable extra must be copied onto the service Intent.
        assertTrue(started.getBooleanExtra(enableExtra, false));
        return started;
    }

    private <T extends Service> void runService(Intent intent, Class<T> serviceClass) throws InterruptedException {
        assertEquals(serviceClass.getName(), intent.getComponent().getClassName());
        // create() does not deliver the Intent, so onStartCommand is called next with start id 1.
        T service = Robolectric.buildService(serviceClass, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        // Polls every 20 ms for up to 20 s until the service stops itself. The assertion after the
        // loop fails if the deadline passed first.
        long end = System.currentTimeMillis() + 20000;
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
