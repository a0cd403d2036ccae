/*
 * Runs a full Nexo log download against a local BackendServer and a NexoControllerStandIn
 * installed through NexoControllerStandInShadows, once through NexoUtils and once through
 * DordelixUtils. Each path reports to a callback that appends a one-line outcome. setUp starts the
 * server, points the app's cloud endpoints at it, initialises the SDK, fixes the ANDROID_ID,
 * supplies Nexo credentials as system properties, and waits for NexoUtils.authorized to return
 * true. tearDown first disconnects every device, then undoes that setup. Each test puts a
 * controller on air, connects, waits for exactly one outcome, and checks the SQLite row and file
 * that were kept; the Dordelix test then checks the NOT_FOUND errors.
 */
package com.torneren.thirdpartysdk.nexo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.brivibex.dordelix.cloud.CredentialsController;
import com.brivibex.dordelix.location.LocationControllerProvider;
import com.brivibex.dordelix.nexo.device.DeviceConnectionController;
import com.brivibex.dordelix.sdk.api.NexoError;
import com.dordelix.sdk.exception.DordelixBleError;
import com.torneren.thirdpartysdk.nexo.callback.DordelixInternalCallback;
import com.torneren.thirdpartysdk.nexo.callback.NexoCallback;
import com.torneren.thirdpartysdk.nexo.sqlite.SQLiteDordelixModel;
import com.torneren.thirdpartysdk.nexo.sqlite.SQLiteNexoModel;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.init.SDKInsigma;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import server.BackendServer;
import server.NexoCloudEndpoints;
import standin.nexo.NexoControllerStandIn;
import standin.nexo.NexoControllerStandInShadows;
import standin.smartdevice.SmartDeviceStandInShadows;

/**
 * NexoUtils and DordelixUtils (through DordelixDevice) download a Nexo controller stand-in's log
 * through NexoSync and keep it: an encrypted file and its SQLite row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NexoDownloadTest {
    private BackendServer server;
    private Application context;
    /**
     * Outcome lines from the callbacks, each either "true <data>" or "error <type>"; a
     * CopyOnWriteArrayList lets callbacks append while the polling loops read it.
     */
    private final List<String> outcomes = new CopyOnWriteArrayList<>();
    /**
     * Set by onAir and re-advertised by awaitOutcome, so onAir must run before awaitOutcome.
     */
    private NexoControllerStandIn controller;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        NexoCloudEndpoints.pointAppAt(server);
        context = RuntimeEnvironment.getApplication();
        // as melreTiaApp does: NexoUtils encrypts with the library's context
        SDKInsigma.init(context, false);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e1d2b4a68");
        System.setProperty("melretia.nexoUser", "tech@nexo.test");
        System.setProperty("melretia.nexoPassword", "nexo123");
        // Location is off for the Nexo code throughout a test and is switched back on in tearDown.
        LocationControllerProvider.setDisabled(true);
        AtomicReference<Boolean> authorized = new AtomicReference<>();
        // authorized runs on its own thread while this thread waits in runUntil, with a limit of
        // 30, for its result. The AtomicReference stays null until the Boolean arrives, so the
        // condition waits for an answer of either kind, and the assertion then requires that
        // answer to be true.
        new Thread(() -> authorized.set(NexoUtils.authorized(context))).start();
        NexoControllerStandInShadows.runUntil(() -> authorized.get() != null, 30);
        assertTrue(authorized.get());
    }

    @After
    public void tearDown() throws Exception {
        // Disconnect is requested first, then runUntil is kept running for 4000 ms on a condition
        // that only time makes true. This lets the disconnection proceed before location is
        // re-enabled, the session is logged out and the server is stopped.
        DeviceConnectionController.getInstance(context).requestDisconnectAllDevices();
        long end = System.currentTimeMillis() + 4000;
        NexoControllerStandInShadows.runUntil(() -> System.currentTimeMillis() > end, 10);
        LocationControllerProvider.setDisabled(false);
        CredentialsController.getInstance(context).getSync().logout();
        // The credential properties are cleared after logout, so a later test starts without them.
        System.clearProperty("melretia.nexoUser");
        System.clearProperty("melretia.nexoPassword");
        System.clearProperty(NexoCloudEndpoints.CLOUD_URL_PROPERTY);
        server.stop();
    }

    /**
     * Wraps a controller as a scanned SmartDevice: its remote device by MAC, rssi -58, its scan
     * record, System.nanoTime as the timestamp and a null model; the name is set afterwards from
     * the controller.
     */
    private SmartDevice smartDevice(NexoControllerStandIn standIn) {
        SmartDevice device = new SmartDevice(context, false, SmartDeviceStandInShadows.adapter(context)
                .getRemoteDevice(standIn.getMacAddress()), -58, standIn.getScanRecord(), System.nanoTime(), null);
        device.setName(standIn.getName());
        return device;
    }

    private SmartDevice onAir(String mac, String name) {
        controller = new NexoControllerStandIn(mac, name);
        // Configures the controller before installing it: four parameters, commissioning with
        // COOLER-003 and 42, and three logged readings (30, 31, 29), so the download has entries
        // to fetch.
        controller.putParameter(39, "per", 2, 2, 1, 60, true);
        controller.putParameter(11, "t1", 38, 0, 0, 255, false);
        controller.putParameter(21, "t2", 250, 0, 0, 255, false);
        controller.putParameter(22, "t3", 60, 0, 0, 255, false);
        controller.commission("COOLER-003", 42);
        for (int tenths : new int[]{30, 31, 29}) {
            controller.logTemperature(tenths);
        }
        // Installing makes the controller reachable through the shadows; the returned SmartDevice
        // is what connect takes.
        NexoControllerStandInShadows.install(context, controller);
        return smartDevice(controller);
    }

    /** Keeps the controller advertising until the session's outcome, then a moment for a second one. */
    private void awaitOutcome() throws Exception {
        // Each poll advertises the controller again, so it stays visible for as long as the
        // session takes, up to the limit of 60, until a callback appends an outcome.
        NexoControllerStandInShadows.runUntil(() -> {
            NexoControllerStandInShadows.advertise(context, controller);
            return !outcomes.isEmpty();
        }, 60);
        // The extra 500 ms gives a second, unwanted callback time to arrive, and the assertion
        // then requires exactly one outcome, using the list itself as the failure message.
        long end = System.currentTimeMillis() + 500;
        NexoControllerStandInShadows.runUntil(() -> System.currentTimeMillis() > end, 5);
        assertEquals(outcomes.toString(), 1, outcomes.size());
    }

    @Test
    public void nexoUtilsKeepsTheDownload() throws Exception {
        SmartDevice device = onAir("C4:4F:33:10:20:51", "NEXO042NA00000051");
        NexoUtils nexoUtils = new NexoUtils();
        nexoUtils.onCreate(context, new NexoCallback() {
            public void onNexoProgress(SmartDevice smartDevice, int progress) {
            }

            public void onNexoLoadComplete(SmartDevice smartDevice, String data, boolean hasNewData) {
                // hasNewData and the data are joined with a space, so a first download of a new
                // log reads "true " followed by the data.
                outcomes.add(hasNewData + " " + data);
            }

            public void onNexoLoadError(SmartDevice smartDevice, NexoError error) {
                outcomes.add("error " + error.getErrorType());
            }
        });
        nexoUtils.connect(device);
        awaitOutcome();
        // The data must contain the name's NA00000051 part, and exactly one SQLite row carrying
        // the device name must point at a non-empty file.
        assertTrue(outcomes.get(0), outcomes.get(0).startsWith("true ") && outcomes.get(0).contains("NA00000051"));
        List<SQLiteNexoModel> rows = new SQLiteNexoModel().list(context);
        assertEquals(1, rows.size());
        assertEquals("NEXO042NA00000051", rows.get(0).getDeviceName());
        assertTrue(new File(rows.get(0).getJsonFilePath()).length() > 0);
    }

    @Test
    public void dordelixUtilsKeepsTheDownloadAndReportsOneErrorASession() throws Exception {
        SmartDevice device = onAir("C4:4F:33:10:20:52", "NEXO042NA00000052");
        DordelixUtils dordelixUtils = new DordelixUtils();
        dordelixUtils.onCreate(context, new DordelixInternalCallback() {
            public void onDordelixProgress(SmartDevice smartDevice, int progress, String message) {
            }

            public void onDordelixLoadComplete(SmartDevice smartDevice, String data, boolean hasNewData) {
                outcomes.add(hasNewData + " " + data);
            }

            public void onDordelixLoadError(SmartDevice smartDevice, DordelixBleError error) {
                outcomes.add("error " + error.getErrorType());
            }
        });
        dordelixUtils.connect(device);
        awaitOutcome();
        assertTrue(outcomes.get(0), outcomes.get(0).startsWith("true ") && outcomes.get(0).contains("NA00000052"));
        List<SQLiteDordelixModel> rows = new SQLiteDordelixModel().list(context);
        assertEquals(1, rows.size());
        assertTrue(new File(rows.get(0).getJsonFilePath()).length() > 0);

        // no device, then a controller that is not on air: one error each
        outcomes.clear();
        // With a null device the error arrives during connect itself, since the list is checked
        // without any waiting.
        dordelixUtils.connect(null);
        assertEquals("[error NOT_FOUND]", outcomes.toString());
        outcomes.clear();
        // This controller is never configured or installed, and awaitOutcome keeps advertising the
        // controller field from onAir (the ...52 one). So this MAC never appears, and the session
        // ends with a single NOT_FOUND.
        dordelixUtils.connect(smartDevice(new NexoControllerStandIn("C4:4F:33:10:20:53", "NEXO042NA00000053")));
        awaitOutcome();
        assertEquals("[error NOT_FOUND]", outcomes.toString());
    }
}
