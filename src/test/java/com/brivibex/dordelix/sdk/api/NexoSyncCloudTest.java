/*
 * Calls NexoSync the way an application would, against a local BackendServer and Bluetooth
 * shadows. The tests cover sign-in with a wrong and a right password, beacon verification, cooler
 * metadata, and syncCooler for a controller that advertises and one that never does. Blocking
 * calls run on a separate thread through off while runUntil keeps the loopers going. syncCooler
 * answers come back through listeners that write into results under a key; a second callback for
 * the same key turns its entry into twice, so exact string checks also prove a single answer.
 */
package com.brivibex.dordelix.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.provider.Settings;

import com.brivibex.dordelix.cloud.CredentialsController;
import com.brivibex.dordelix.location.LocationControllerProvider;
import com.brivibex.dordelix.nexo.device.DeviceConnectionController;
import com.brivibex.dordelix.model.AuthenticatedUser;
import com.brivibex.dordelix.sdk.api.model.NexoCoolerMetadata;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import server.BackendServer;
import server.NexoCloudEndpoints;
import standin.nexo.NexoControllerStandIn;
import standin.nexo.NexoControllerStandInShadows;
import standin.smartdevice.SmartDeviceStandInShadows;

/**
 * NexoSync as an integrator calls it (README), against the Nexo cloud of the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NexoSyncCloudTest {
    private BackendServer server;
    private Application context;
    /**
     * Keyed by the name each test gives its listener; concurrent because callbacks can arrive on a
     * thread other than the polling one.
     */
    private final Map<String, String> results = new ConcurrentHashMap<>();

    @Before
    public void setUp() {
        server = BackendServer.start();
        NexoCloudEndpoints.pointAppAt(server);
        context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e1d2b4a68");
        // Only the user is set here; each test sets the password through authorize.
        System.setProperty("melretia.nexoUser", "tech@nexo.test");
    }

    @After
    public void tearDown() throws Exception {
        DeviceConnectionController.getInstance(context).requestDisconnectAllDevices();
        long end = System.currentTimeMillis() + 4000;
        NexoControllerStandInShadows.runUntil(() -> System.currentTimeMillis() > end, 10);
        LocationControllerProvider.setDisabled(false);
        CredentialsController.getInstance(context).getSync().logout();
        System.clearProperty("melretia.nexoUser");
        System.clearProperty("melretia.nexoPassword");
        System.clearProperty(NexoCloudEndpoints.CLOUD_URL_PROPERTY);
        server.stop();
    }

    /** The blocking forms, called off the main thread as the README says. */
    private <T> T off(Supplier<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        // The call runs on a new thread while runUntil turns the loopers for up to 30 seconds
        // until the result is set.
        new Thread(() -> result.set(call.get())).start();
        NexoControllerStandInShadows.runUntil(() -> result.get() != null, 30);
        return result.get();
    }

    private NexoAuthorizationResult authorize(String password) throws Exception {
        // authorize signs in with the password taken from this system property.
        System.setProperty("melretia.nexoPassword", password);
        return off(() -> NexoSync.getInstance().authorize(context));
    }

    private NexoVerificationResult.NexoVerificationStatus verify(String mac, String name) throws Exception {
        BluetoothDevice device = SmartDeviceStandInShadows.adapter(context).getRemoteDevice(mac);
        // verifyBeacon receives this device with the given advertised name set on it.
        shadowOf(device).setName(name);
        return off(() -> NexoSync.getInstance().verifyBeacon(context, device, 5)).getStatus();
    }

    @Test
    public void authorizeWithGoodAndBadCredentials() throws Exception {
        NexoAuthorizationResult refused = authorize("wrong");
        assertFalse(refused.isSuccess());
        assertEquals(NexoError.NexoErrorType.INVALID_CREDENTIALS_ERROR, refused.getNexoError().getErrorType());
        // A refused sign-in must leave no authenticated user behind.
        assertFalse(CredentialsController.getInstance(context).getSync().isAuthenticated());

        assertTrue(authorize("nexo123").isSuccess());
        AuthenticatedUser user = CredentialsController.getInstance(context).getSync().getAuthenticatedUser();
        // The signed-in user's customer id and role come from the server's account data.
        assertEquals(42, user.getCustomerId());
        assertTrue(user.getUserRoles().contains(AuthenticatedUser.UserRole.COMPANY_SERVICE_ENGINEER));
        // the sign-in loads the trusted customers (43 for 42), which verifyBeacon's ownership check reads
        assertEquals(NexoVerificationResult.NexoVerificationStatus.AUTHORIZED, verify("C4:4F:33:10:20:43", "NEXO043NA00000043"));
        // The second name must fail the ownership check.
        assertEquals(NexoVerificationResult.NexoVerificationStatus.NOT_AUTHORIZED, verify("C4:4F:33:10:20:77", "NEXO077NA00000077"));
    }

    @Test
    public void metadataRoundTrip() throws Exception {
        assertTrue(authorize("nexo123").isSuccess());

        NexoCoolerMetadata moved = new NexoCoolerMetadata();
        moved.setControllerNexoId("BA00000001");
        moved.setCoolerAssetId("COOLER-001");
        moved.setStoreId("S-300");
        moved.setStoreName("Harbour Store");
        // updateMetadata stores the record on the server; getMetadataForStore then finds it by
        // store id S-300.
        assertTrue(NexoSync.getInstance().updateMetadata(context, moved).isSuccess());

        GetNexoCoolerMetadataResult result = NexoSync.getInstance().getMetadataForStore(context, "S-300");
        assertTrue(result.isSuccess());
        assertEquals("BA00000001", result.getMetadata().getControllerNexoId());
        assertEquals("Harbour Store", result.getMetadata().getStoreName());
        // An unknown store id must give NOT_FOUND_ERROR rather than an empty success.
        assertEquals(NexoError.NexoErrorType.NOT_FOUND_ERROR,
                NexoSync.getInstance().getMetadataForStore(context, "S-100").getNexoError().getErrorType());
    }

    @Test
    public void syncCoolerAnswersOnceWithTheControllersLog() throws Exception {
        assertTrue(authorize("nexo123").isSuccess());
        // Location is switched off for the sync, and tearDown switches it back on.
        LocationControllerProvider.setDisabled(true);
        // not a controller of NexoDeviceFlowTest: the engine's device records outlive a test class
        NexoControllerStandIn controller = new NexoControllerStandIn("C4:4F:33:10:20:37", "NEXO042NA00000007");
        controller.putParameter(39, "per", 2, 2, 1, 60, true);
        // the probes' readings, which the connection reads as parameters 11, 21 and 22
        controller.putParameter(11, "t1", 38, 0, 0, 255, false);
        controller.putParameter(21, "t2", 250, 0, 0, 255, false);
        controller.putParameter(22, "t3", 60, 0, 0, 255, false);
        controller.commission("COOLER-002", 42);
        // Three log records, 21, 27 and 33; the payload's AppTemp Data array must begin with the
        // first two.
        for (int tenths : new int[]{21, 27, 33}) {
            controller.logTemperature(tenths);
        }
        NexoControllerStandInShadows.install(context, controller);

        // Starts the sync by serial; each poll advertises the controller until the listener writes
        // found, for up to 60 seconds.
        NexoSync.getInstance().syncCooler(context, "NA00000007", 10, listener("found"));
        NexoControllerStandInShadows.runUntil(() -> {
            NexoControllerStandInShadows.advertise(context, controller);
            return results.containsKey("found");
        }, 60);
        String found = results.get("found");
        // The entry is ok, a space and the JSON, so substring(3) leaves the JSON; an error or
        // twice would fail startsWith with the value as message.
        assertTrue(found, found.startsWith("ok "));
        JSONObject json = new JSONObject(found.substring(3));
        assertEquals("COOLER-002", json.getJSONObject("NexoController").getString("CustomerAssetId"));
        assertTrue(found, json.getJSONObject("Payload").getJSONObject("AppTemp").getJSONArray("Data").toString().startsWith("[21,27"));

        // a controller that is not on air: one error
        NexoSync.getInstance().syncCooler(context, "NA00007777", 2, listener("absent"));
        // Nothing advertises this serial, so the one answer must be an error; exact equality also
        // rules out a second callback, which would read twice.
        NexoControllerStandInShadows.runUntil(() -> results.containsKey("absent"), 30);
        assertEquals("error NOT_FOUND_ERROR", results.get("absent"));
    }

    @Test
    public void aSecondSyncIsRefusedOnTheMainThread() throws Exception {
        assertTrue(authorize("nexo123").isSuccess());
        LocationControllerProvider.setDisabled(true);
        // The first sync runs from the test thread for a serial that never advertises, so it is
        // still searching when the second is asked.
        NexoSync.getInstance().syncCooler(context, "NA00007777", 2, listener("first"));
        // asked from another thread while the first one runs
        new Thread(() -> NexoSync.getInstance().syncCooler(context, "NA00007778", 2, new NexoSyncListener() {
            public void onCoolerProgress(String assetId, float progress) {
            }

            public void onSuccess(String nexoId, String json) {
                results.put("second", "ok");
            }

            public void onError(String nexoId, NexoError error) {
                results.put("second", error.getErrorType() + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " off main"));
            }
        })).start();
        // Waits for both keys: the first sync ends on its own and the second is refused.
        NexoControllerStandInShadows.runUntil(() -> results.containsKey("first") && results.containsKey("second"), 30);
        // The refusal must be OPERATION_ALREADY_IN_PROGRESS and must arrive on the main thread,
        // although it was asked from another one.
        assertEquals("OPERATION_ALREADY_IN_PROGRESS on main", results.get("second"));
    }

    private NexoSyncListener listener(String key) {
        return new NexoSyncListener() {
            public void onCoolerProgress(String assetId, float progress) {
            }

            public void onSuccess(String nexoId, String json) {
                // merge stores the first answer and replaces it with twice on any later one, for
                // success and error alike.
                results.merge(key, "ok " + json, (first, second) -> "twice");
            }

            public void onError(String nexoId, NexoError error) {
                results.merge(key, "error " + error.getErrorType(), (first, second) -> "twice");
            }
        };
    }
}
