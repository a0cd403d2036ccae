/*
 * Runs whole device flows through the engine's request controllers against a NexoControllerStandIn
 * served by NexoControllerStandInShadows, with a local BackendServer on the cloud side. setUp
 * signs in through NexoSync off the main thread and registers a Results subscriber, which files
 * every request that ends in SUCCESS or ERROR by its request id. Each test starts a request, keeps
 * the loopers turning with runUntil and reads the outcome through await. Helpers build a
 * commissioned controller, find it by repeated advertising and make a commissioning config.
 * tearDown stops discovery or the background service, disconnects and lets six seconds of work
 * drain.
 */
package com.brivibex.dordelix.nexo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.brivibex.dordelix.cloud.CloudController;
import com.brivibex.dordelix.cloud.CredentialsController;
import com.brivibex.dordelix.commissioning.CommissioningController;
import com.brivibex.dordelix.firmware.FirmwareHelper;
import com.brivibex.dordelix.firmware.Gen1FirmwareAutoUpdateController;
import com.brivibex.dordelix.location.LocationControllerProvider;
import com.brivibex.dordelix.model.NexoParameter;
import com.brivibex.dordelix.model.cloud.NexoController;
import com.brivibex.dordelix.model.cloud.PayLoad;
import com.brivibex.dordelix.model.cloud.SyncStats;
import com.brivibex.dordelix.model.commissioning.CommissioningConfig;
import com.brivibex.dordelix.model.commissioning.CommissioningType;
import com.brivibex.dordelix.model.commissioning.CoolerConfig;
import com.brivibex.dordelix.model.device.NexoDeviceInfo;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.nexo.device.DeviceConnectionController;
import com.brivibex.dordelix.nexo.device.DeviceDataController;
import com.brivibex.dordelix.nexo.device.DeviceInfoController;
import com.brivibex.dordelix.nexo.device.NexoDeviceBackgroundService;
import com.brivibex.dordelix.nexo.discovery.DeviceDiscoveryController;
import com.brivibex.dordelix.request.BasicRequest;
import com.brivibex.dordelix.request.RequestManager;
import com.brivibex.dordelix.request.Requests;
import com.brivibex.dordelix.sdk.api.NexoSync;
import com.brivibex.dordelix.sync.SyncRangeMode;
import com.squareup.otto.Subscribe;

import org.apache.commons.io.IOUtils;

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

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import server.BackendServer;
import server.NexoCloudEndpoints;
import standin.nexo.NexoControllerStandIn;
import standin.nexo.NexoControllerStandInShadows;
import standin.smartdevice.SmartDeviceStandInShadows;

/**
 * The engine against a Gen1 controller stand-in: discovery, connection, the parameter list and a
 * parameter write, a data download, decommissioning and commissioning, and a firmware upgrade, each
 * started the way an integrator starts it (the controllers' request calls); auto-sync through the
 * facade and the background service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NexoDeviceFlowTest {
    private BackendServer server;
    private Application context;
    /**
     * Finished requests by id, written by the subscriber and polled by the test thread; an id
     * present here has ended either way.
     */
    private final Map<Integer, BasicRequest<?, ?, ?>> finished = new ConcurrentHashMap<>();
    /**
     * The id of every SUCCESS event, duplicates kept, so a test can count how often one request
     * reported success.
     */
    private final List<Integer> successes = Collections.synchronizedList(new ArrayList<>());
    /**
     * The last firmware step request to finish; volatile because the subscriber sets it while
     * firmwareUpgrade's poll reads it.
     */
    private volatile BasicRequest<?, ?, ?> upgradeStep;
    /**
     * Set only by autoSyncDownloadsAndUploads; tearDown uses it to choose between destroying the
     * service and stopping discovery directly.
     */
    private ServiceController<NexoDeviceBackgroundService> service;

    /**
     * Once registered in setUp, receives each BasicRequest posted on the RequestManager bus;
     * intermediate states are ignored, so only final outcomes are stored.
     */
    public class Results {
        @Subscribe
        public void onRequest(BasicRequest<?, ?, ?> request) {
            if (request.getRequestState() == BasicRequest.RequestState.SUCCESS
                    || request.getRequestState() == BasicRequest.RequestState.ERROR) {
                finished.put(request.getRequestId(), request);
                if (request.getRequestState() == BasicRequest.RequestState.SUCCESS) {
                    successes.add(request.getRequestId());
                }
                // Firmware steps are also kept aside, because the test starts each step through
                // upgradeFirmware and learns the step's request id from this field.
                if (request instanceof Requests.BackgroundUpgradeFirmwareStepRequest) {
                    upgradeStep = request;
                }
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        NexoCloudEndpoints.pointAppAt(server);
        context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e1d2b4a68");
        // The credentials NexoSync.authorize signs in with; tearDown clears them again.
        System.setProperty("melretia.nexoUser", "tech@nexo.test");
        System.setProperty("melretia.nexoPassword", "nexo123");
        // off the main thread, as the README says (the sign-in stores the trusted customers)
        AtomicReference<Boolean> authorized = new AtomicReference<>();
        // authorize blocks, so it runs on its own thread while runUntil keeps the loopers turning
        // for up to 30 seconds; the reference stays null until authorize returns.
        new Thread(() -> authorized.set(NexoSync.getInstance().authorize(context).isSuccess())).start();
        NexoControllerStandInShadows.runUntil(() -> authorized.get() != null, 30);
        assertTrue(authorized.get());
        // Must be registered before any request starts, or its final event would never reach
        // finished.
        RequestManager.getInstance().register(new Results());
        // Location is out of this test's scope (the fused provider needs Play services).
        LocationControllerProvider.setDisabled(true);
    }

    @After
    public void tearDown() throws Exception {
        // Nothing of this test may run on into the next one: the scan loop ends with its period,
        // the connection (keep-alive, RSSI chain) is closed.
        if (service != null) {
            service.destroy(); // it stops the discovery it started
            NexoSync.getInstance().setConnectingBluetoothAutomatically(context, false); // a cached flag
        } else {
            // Without the service, discovery was started by discover, so it is stopped here
            // directly.
            DeviceDiscoveryController.getInstance(context).stopDiscoveringDevices();
        }
        DeviceConnectionController.getInstance(context).requestDisconnectAllDevices();
        // Turns the loopers for 6 seconds with only the clock as condition, so pending disconnects
        // and scan timers can finish before the server stops.
        long end = System.currentTimeMillis() + 6000;
        NexoControllerStandInShadows.runUntil(() -> System.currentTimeMillis() > end, 10);
        LocationControllerProvider.setDisabled(false);
        CredentialsController.getInstance(context).getSync().logout();
        System.clearProperty("melretia.nexoUser");
        System.clearProperty("melretia.nexoPassword");
        System.clearProperty(NexoCloudEndpoints.CLOUD_URL_PROPERTY);
        server.stop();
    }

    /**
     * Waits up to the given seconds for the request to finish, asserts SUCCESS with the request's
     * error text as the failure message, and returns the request so its values can be read.
     */
    private BasicRequest<?, ?, ?> await(int requestId, int seconds) throws Exception {
        NexoControllerStandInShadows.runUntil(() -> finished.containsKey(requestId), seconds);
        BasicRequest<?, ?, ?> request = finished.get(requestId);
        assertEquals(String.valueOf(request.getRequestError()), BasicRequest.RequestState.SUCCESS, request.getRequestState());
        return request;
    }

    /** A commissioned controller (asset COOLER-001 of customer 42) on air, with its parameters and log. */
    private NexoControllerStandIn controller(String macAddress, String serialNumber) {
        NexoControllerStandIn controller = new NexoControllerStandIn(macAddress, "NEXO042" + serialNumber);
        // The third and fourth arguments are value and default, as the dif checks below show; the
        // last flag is true only for sp, dif, tun, ssp and per, the five the parameter list
        // returns in that order.
        controller.putParameter(1, "sp", 40, 40, 0, 255, true);
        controller.putParameter(2, "dif", 25, 20, 0, 100, true);
        controller.putParameter(12, "tun", 0, 0, 0, 1, true);
        controller.putParameter(13, "sd", 4, 0, 0, 24, false);
        controller.putParameter(14, "ssp", 60, 60, 0, 255, true);
        controller.putParameter(39, "per", 2, 2, 1, 60, true);
        // the probes' readings, which the connection reads as parameters 11, 21 and 22
        controller.putParameter(11, "t1", 38, 0, 0, 255, false);
        controller.putParameter(21, "t2", 250, 0, 0, 255, false);
        controller.putParameter(22, "t3", 60, 0, 0, 255, false);
        controller.commission("COOLER-001", 42);
        // Twenty log records cycling 35, 36, 37, 38, 39; the download test rebuilds the same
        // sequence as hex.
        for (int i = 0; i < 20; i++) {
            controller.logTemperature(35 + i % 5);
        }
        // Installs the controller into the Bluetooth shadows so scans and connections reach it.
        NexoControllerStandInShadows.install(context, controller);
        return controller;
    }

    /** Discovery: the scan finds the controller by its advertised name. */
    private NexoIdentifier discover(NexoControllerStandIn controller) throws Exception {
        DeviceDiscoveryController.getInstance(context).startDiscoveringDevices();
        // Waits until the scanner has a registered callback, so the advertising below has a
        // listener.
        NexoControllerStandInShadows.runUntil(() -> !Shadow.<ShadowBluetoothLeScanner>extract(
                SmartDeviceStandInShadows.adapter(context).getBluetoothLeScanner()).getScanCallbacks().isEmpty(), 10);
        final NexoIdentifier[] found = new NexoIdentifier[1];
        // Advertises on every poll and looks for a discovered device whose serial ends the
        // controller's name; found is an array so the lambda can set it.
        NexoControllerStandInShadows.runUntil(() -> {
            NexoControllerStandInShadows.advertise(context, controller);
            for (NexoDeviceInfo info : DeviceInfoController.getInstance(context).getSync().retrieveDiscoveredDevices()) {
                if (controller.getName().endsWith(info.getNexoIdentifier().getSerialNumber())) {
                    found[0] = info.getNexoIdentifier();
                }
            }
            return found[0] != null;
        }, 10);
        return found[0];
    }

    @Test
    public void discoverConnectReadWriteParametersAndDownload() throws Exception {
        NexoControllerStandIn controller = controller("C4:4F:33:10:20:30", "NA00000001");
        NexoIdentifier id = discover(controller);
        assertEquals(NexoDeviceInfo.NexoType.CMS100, id.getNexoType());

        // connect
        await(DeviceConnectionController.getInstance(context).requestConnectDevice(id), 40);
        // The connect request's success must leave the device recorded as CONNECTED.
        assertEquals(NexoDeviceInfo.NexoDeviceState.CONNECTED, DeviceInfoController.getInstance(context).getSync().getDeviceState(id));

        // the parameter list: the asset definitions filled with the controller's values; hidden ones left out
        @SuppressWarnings("unchecked")
        List<NexoParameter> parameters = (List<NexoParameter>) await(
                DeviceDataController.getInstance(context).requestNexoParameterList(id), 30).getValue1();
        // Five, because sd and the three probe readings were created with the last flag false and
        // are left out.
        assertEquals(5, parameters.size());
        assertEquals("dif", parameters.get(1).getCode());
        // dif was created with value 25 and default 20.
        assertEquals(25, parameters.get(1).getValue());
        assertEquals(20, parameters.get(1).getDefault());
        // a parameter write: ssp (id 14) reaches the controller
        NexoParameter ssp = parameters.get(3);
        // ssp is index 3 (sp, dif, tun, ssp, per); only this one parameter is sent, and the
        // controller's parameter 14 must then read 52.
        ssp.setValue(52);
        await(DeviceDataController.getInstance(context).requestUpdateNexoParameterList(id, Collections.singletonList(ssp)), 30);
        assertEquals(52, controller.getParameterValue(14));

        // a data download
        BasicRequest<?, ?, ?> download = await(DeviceDataController.getInstance(context).requestDataDownload(
                id, SyncStats.SyncType.FOREGROUND, SyncRangeMode.FULL, false), 60);
        // Value2 of a data download request is the PayLoad built for the cloud.
        PayLoad payLoad = (PayLoad) download.getValue2();
        assertNotNull(payLoad);
        // the controller's 2-minute log (two bytes a record) reaches the cloud payload
        StringBuilder logged = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            // Each record is its value as two hex digits followed by 00: i = 0 gives 35, written
            // 2300, and i = 5 wraps back to 35.
            logged.append(String.format("%02X00", 35 + i % 5));
        }
        // Only the last AppTemp entry is checked, and it must contain the whole 20-record string.
        assertTrue(payLoad.getAppTemp().get(payLoad.getAppTemp().size() - 1).getData().contains(logged));
        // and is uploaded to the Nexo cloud
        NexoCloudEndpoints cloud = NexoCloudEndpoints.of(server);
        // The upload is sent in the background, so wait up to 15 seconds for the server to record
        // one.
        NexoControllerStandInShadows.runUntil(() -> !cloud.getUploads().isEmpty(), 15);
        assertTrue(cloud.getUploads().get(0).body.contains("NA00000001"));
    }

    @Test
    public void dataDownloadOfDecommissionedDeviceSucceedsOnce() throws Exception {
        NexoControllerStandIn controller = controller("C4:4F:33:10:20:34", "NA00000005");
        NexoIdentifier id = discover(controller);
        // Marks the discovered device decommissioned without touching the controller itself.
        DeviceInfoController.getInstance(context).getSync().updateCommissioningType(id, CommissioningType.DECOMMISSIONED);

        int requestId = DeviceDataController.getInstance(context).requestDataDownload(
                id, SyncStats.SyncType.FOREGROUND, SyncRangeMode.REGULAR, false);
        await(requestId, 30);
        // After the first success, turn the loopers 2 more seconds so that a late second SUCCESS
        // for the same id would reach successes before the count is checked.
        long end = System.currentTimeMillis() + 2000;
        NexoControllerStandInShadows.runUntil(() -> System.currentTimeMillis() > end, 5);
        assertEquals(1, Collections.frequency(successes, requestId));
    }

    @Test
    public void commissioningWhileDeviceSyncsEndsWithError() throws Exception {
        NexoControllerStandIn controller = controller("C4:4F:33:10:20:35", "NA00000006");
        NexoIdentifier id = discover(controller);
        // a data download of the device is running
        DeviceInfoController.getInstance(context).getSync().updateDeviceState(id, NexoDeviceInfo.NexoDeviceState.SYNCING);

        CommissioningConfig config = commissioningConfig(id, "COOLER-003");
        int requestId = CommissioningController.getInstance(context).requestCommissioning(config, CommissioningType.IN_STORE_COMMISSIONED, true);
        // Waits without await, which would fail on the ERROR state this test expects.
        NexoControllerStandInShadows.runUntil(() -> finished.containsKey(requestId), 30);
        assertEquals(BasicRequest.RequestState.ERROR, finished.get(requestId).getRequestState());
    }

    @Test
    public void autoSyncDownloadsAndUploads() throws Exception {
        // auto-sync on, then the background service, as an integrator starts them
        NexoSync.getInstance().setConnectingBluetoothAutomatically(context, true);
        // Kept in the field so tearDown destroys the service; the auto-connect flag was set before
        // create, and tearDown turns it off again.
        service = Robolectric.buildService(NexoDeviceBackgroundService.class).create();
        NexoControllerStandIn controller = controller("C4:4F:33:10:20:33", "NA00000004");
        // the engine connects the controller on its own and uploads its 2-minute log to the Nexo cloud
        NexoCloudEndpoints cloud = NexoCloudEndpoints.of(server);
        // There is no discover or connect call here: each poll advertises the controller and looks
        // for a dataupload with this serial and the expected log data, for up to 60 seconds.
        NexoControllerStandInShadows.runUntil(() -> {
            NexoControllerStandInShadows.advertise(context, controller);
            return cloud.getUploads().stream().anyMatch(u -> u.call.equals("dataupload") && u.body.contains("NA00000004")
                    && u.body.contains("\"Data\":\"23002400250026002700"));
        }, 60);
    }

    @Test
    public void decommissionAndCommission() throws Exception {
        NexoControllerStandIn controller = controller("C4:4F:33:10:20:31", "NA00000002");
        NexoIdentifier id = discover(controller);
        await(DeviceConnectionController.getInstance(context).requestConnectDevice(id), 40);

        // decommissioning erases the controller's asset memory (two 16-byte pages)
        await(CommissioningController.getInstance(context).requestDecommissioning(id, "COOLER-001"), 120);
        // After decommissioning, every byte of the asset memory must read 0xFF.
        for (byte erased : controller.getAssetMemory()) {
            assertEquals((byte) 0xFF, erased);
        }

        // commissioning writes the new asset and owner
        CommissioningConfig config = commissioningConfig(id, "COOLER-002");
        await(CommissioningController.getInstance(context).requestCommissioning(config, CommissioningType.IN_STORE_COMMISSIONED, true), 120);
        // COOLER-002 has 10 characters, so the first 11 bytes are the asset id plus a NUL
        // terminator.
        assertEquals("COOLER-002\0", new String(controller.getAssetMemory(), 0, 11, StandardCharsets.US_ASCII));
        // Bytes 21 to 26 hold customer id 42 as six zero-padded ASCII digits.
        assertEquals("000042", new String(controller.getAssetMemory(), 21, 6, StandardCharsets.US_ASCII));
        // both reach the Nexo cloud (the decommissioning through the cached calls, flushed)
        await(CloudController.getInstance(context).requestForceCloudUpload(), 30);
        NexoCloudEndpoints cloud = NexoCloudEndpoints.of(server);
        // After the forced upload, the server must show both a decommission call and a commission2
        // call naming COOLER-002.
        NexoControllerStandInShadows.runUntil(() -> cloud.getUploads().stream().anyMatch(u -> u.call.equals("decommission"))
                && cloud.getUploads().stream().anyMatch(u -> u.call.equals("commission2") && u.body.contains("COOLER-002")), 15);
    }

    @Test
    public void firmwareUpgrade() throws Exception {
        NexoControllerStandIn controller = controller("C4:4F:33:10:20:32", "NA00000003");
        controller.setFirmwareVersion("0.9");
        NexoIdentifier id = discover(controller);
        // Auto-upgrade must be enabled, and version 0.9 must need an update for this type, before
        // the step loop can run.
        assertTrue(Gen1FirmwareAutoUpdateController.getInstance(context).isEnablingAutoUpgrade());
        assertTrue(FirmwareHelper.getInstance(context).isFirmwareUpdateNeeded("0.9", id.getNexoType()));
        // the placeholder image (1.0) is no upgrade for the controllers of the other flows
        assertFalse(FirmwareHelper.getInstance(context).isFirmwareUpdateNeeded("1.0", id.getNexoType()));

        // each step uploads the next page the controller lacks, the last one applies the image
        int steps = 0;
        // Each pass clears upgradeStep, asks for one step, waits for that step to finish and reads
        // its Value2; the loop ends when Value2 is Boolean.TRUE, and steps counts every pass
        // including the last.
        for (Object applied = null; !Boolean.TRUE.equals(applied); steps++) {
            upgradeStep = null;
            Gen1FirmwareAutoUpdateController.getInstance(context).upgradeFirmware(id, 0);
            NexoControllerStandInShadows.runUntil(() -> upgradeStep != null, 60);
            // upgradeStep is set only once the step has finished, so a one-second await is enough.
            applied = await(upgradeStep.getRequestId(), 1).getValue2();
        }
        byte[] image;
        try (InputStream in = context.getAssets().open("nexo_firmware/CMS100_1.0.bin")) {
            image = IOUtils.toByteArray(in);
        }
        // For example, a 10000-byte image gives 10000 / 4096 = 2, plus one, so 3 steps; the
        // controller's applied image must then equal the asset byte for byte.
        assertEquals(image.length / 4096 + 1, steps);
        assertArrayEquals(image, controller.getAppliedFirmware());
    }

    /** Commissioning of the controller to the cooler with this asset id, for customer 42. */
    private static CommissioningConfig commissioningConfig(NexoIdentifier id, String assetId) {
        CommissioningConfig config = new CommissioningConfig();
        config.setNexoController(new NexoController());
        config.getNexoController().setNexoIdentifier(id);
        config.setCooler(new CoolerConfig());
        config.getCooler().setCustomerAssetId(assetId);
        config.setCustomerId(42);
        return config;
    }
}
