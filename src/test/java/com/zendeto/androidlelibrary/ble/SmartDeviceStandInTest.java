package com.zendeto.androidlelibrary.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.model.CommandDataModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.smartdevice.SmartDeviceStandIn;
import standin.smartdevice.SmartDeviceStandInShadows;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartDeviceStandInTest {
    private static final String PASSWORD = "Tag-Password-01";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SPreferences.setDeviceConnectionTimeout(app, 30);
    }

    /** A scan as the screens start it, up to the first device found. */
    private SmartDevice scan(SmartDeviceStandIn device) throws Exception {
        SmartDeviceStandInShadows.install(app, device);
        final List<SmartDevice> found = Collections.synchronizedList(new ArrayList<>());
        BluetoothLeScanner scanner = new BluetoothLeScanner("test", new ScannerCallback() {
            @Override
            public void onDeviceFound(BluetoothLeScanner s, BluetoothLeDeviceStore store, SmartDevice smartDevice,
                                      Context context, boolean thirdParty, SmartDeviceModel model) {
                found.add(smartDevice);
            }

            @Override
            public void onScanFinished(BluetoothLeScanner s, BluetoothLeDeviceStore store, Context context, boolean thirdParty) {
            }
        }, app, false, false);
        scanner.startScanDevice(60000, true, ScanType.SmartDevices);
        SmartDeviceStandInShadows.advertise(app, device);
        SmartDeviceStandInShadows.runUntil(() -> !found.isEmpty());
        scanner.stopScanDevice();
        return found.get(0);
    }

    @Test
    public void scanFindsTheDeviceAndDecodesItsAdvertisement() throws Exception {
        SmartDeviceStandIn device = new SmartDeviceStandIn("1C:CA:E3:10:20:35", SmartDeviceStandIn.TYPE_SMART_TAG_AON, PASSWORD);
        device.setDoorOpen(true);
        device.setBatteryLevel(80);

        SmartDevice smartDevice = scan(device);

        assertEquals(device.getMacAddress(), smartDevice.getAddress());
        assertEquals(SmartDeviceType.SmartTagAON, smartDevice.getSmartDeviceType());
        assertTrue(smartDevice.isDoorOpen());
        assertEquals(80, smartDevice.getBatteryLevel());
        assertTrue(smartDevice.isFreshDevice());
    }

    /** Door, battery and type come from different bytes depending on the advertised type code. */
    @Test
    public void advertisementRulesFollowTheTypeCode() {
        SmartDeviceStandIn aon = new SmartDeviceStandIn("1C:CA:E3:10:20:53", 53, PASSWORD);
        SmartDeviceStandIn tagV3 = new SmartDeviceStandIn("1C:CA:E3:10:20:08", 8, PASSWORD);
        SmartDeviceStandIn tagV2 = new SmartDeviceStandIn("1C:CA:E3:10:20:02", 2, PASSWORD);
        SmartDeviceStandIn foreign = new SmartDeviceStandIn("00:11:22:33:44:55", 53, PASSWORD);
        aon.setBatteryLevel(30);
        tagV3.setDoorOpen(true);
        tagV2.setDoorOpen(true);

        SmartDevice decodedAon = decode(aon);
        assertFalse(decodedAon.isDoorOpen());
        assertTrue(decodedAon.isBatteryStatusEnable());
        assertEquals("FairHealth", decodedAon.getBatteryInformation());
        assertTrue(decodedAon.isSmartTagAon());

        SmartDevice decodedV3 = decode(tagV3);
        assertEquals(8, decodedV3.getDeviceTypeId());
        assertTrue(decodedV3.isDoorOpen());
        assertFalse(decodedV3.isBatteryStatusEnable());

        assertTrue(decode(tagV2).isDoorOpen());

        ScanResult result = foreign.getScanResult(SmartDeviceStandInShadows.adapter(app));
        SmartDeviceModel model = new SmartDeviceUtils().isValid(app, null, false, result, null, result.getDevice(),
                result.getRssi(), new SmartDeviceModel(result, result.getScanRecord().getBytes()));
        assertFalse(model.isValidDevice());
    }

    /** The parser's path: SmartDeviceUtils accepts the advertisement, SmartDevice decodes it. */
    private SmartDevice decode(SmartDeviceStandIn device) {
        ScanResult result = device.getScanResult(SmartDeviceStandInShadows.adapter(app));
        byte[] record = result.getScanRecord().getBytes();
        SmartDeviceModel model = new SmartDeviceUtils().isValid(app, null, false, result, null, result.getDevice(),
                result.getRssi(), new SmartDeviceModel(result, record));
        assertTrue(model.isValidDevice());
        return new SmartDevice(app, false, result.getDevice(), result.getRssi(), record, System.currentTimeMillis(), model);
    }

    @Test
    public void connectHandshakeAndAssociationParameterRoundTrip() throws Exception {
        SmartDeviceStandIn device = new SmartDeviceStandIn("1C:CA:E3:10:20:36", SmartDeviceStandIn.TYPE_SMART_TAG_AON, PASSWORD);
        SmartDevice smartDevice = scan(device);
        smartDevice.setPassword(PASSWORD);
        Recorder recorder = new Recorder();
        SmartDeviceManager manager = new SmartDeviceManager(app, recorder);

        manager.connect(smartDevice);
        SmartDeviceStandInShadows.runUntil(() -> recorder.connected);
        assertEquals(Commands.SET_VALIDATE_PASSWORD, recorder.rows.get(0).Command);
        assertEquals(1, recorder.rows.get(0).StatusId);

        recorder.rows.clear();
        manager.sendCommand(Commands.SET_ASSOSIATION_PARAMETERS, "\u0003CSN-000123".getBytes());
        SmartDeviceStandInShadows.runUntil(() -> !recorder.rows.isEmpty());
        assertEquals("CSN-000123", device.getCoolerSn());

        recorder.rows.clear();
        manager.sendCommand(Commands.READ_ASSOCIATION_PARAMETER, new byte[]{3});
        SmartDeviceStandInShadows.runUntil(() -> !recorder.rows.isEmpty());
        assertEquals("3", row(recorder.rows, "Sub Command ID").Data);
        assertEquals("CSN-000123", row(recorder.rows, "Cooler SN").Data);

        // A hub APN longer than a packet comes back in packets; the manager joins them.
        device.onCommand(new byte[]{0x17, 1, 2, 25});
        device.onCommand("\u0017\u0001\u0001internet.provider".getBytes());
        device.onCommand("\u0017\u0001\u0002.example".getBytes());
        recorder.rows.clear();
        manager.sendCommand(Commands.GET_SH_APN, new byte[]{1});
        SmartDeviceStandInShadows.runUntil(() -> !recorder.rows.isEmpty());
        assertEquals("internet.provider.example", row(recorder.rows, "Smarthub APN").Data);
        manager.onDestroy();
    }

    @Test
    public void wrongPasswordIsReportedAndTheDeviceIsNotReady() throws Exception {
        SmartDeviceStandIn device = new SmartDeviceStandIn("1C:CA:E3:10:20:37", SmartDeviceStandIn.TYPE_SMART_TAG_AON, PASSWORD);
        SmartDevice smartDevice = scan(device);
        smartDevice.setPassword("not-the-password");
        Recorder recorder = new Recorder();
        SmartDeviceManager manager = new SmartDeviceManager(app, recorder);

        manager.connect(smartDevice);
        SmartDeviceStandInShadows.runUntil(() -> recorder.updates.contains(SmartDeviceManager.PASSWORD_WRONG));

        assertEquals(0, recorder.rows.get(0).StatusId);
        assertFalse(recorder.connected);
        assertFalse(manager.isReady());
        manager.onDestroy();
    }

    @Test
    public void failedServiceDiscoveryIsReportedAsAConnectionFailure() throws Exception {
        SmartDeviceStandIn device = new SmartDeviceStandIn("1C:CA:E3:10:20:38", SmartDeviceStandIn.TYPE_SMART_TAG_AON, PASSWORD);
        SmartDevice smartDevice = scan(device);
        smartDevice.setPassword(PASSWORD);
        device.setDiscoveryStatus(129);
        Recorder recorder = new Recorder();
        SmartDeviceManager manager = new SmartDeviceManager(app, recorder);

        manager.connect(smartDevice);
        SmartDeviceStandInShadows.runUntil(() -> !recorder.failures.isEmpty());

        assertEquals("Service discovery failed", recorder.failures.get(0));
        assertFalse(recorder.connected);
        manager.onDestroy();
    }

    private static CommandDataModel row(List<CommandDataModel> rows, String title) {
        for (CommandDataModel row : rows) {
            if (title.equals(row.Title)) {
                return row;
            }
        }
        throw new AssertionError("No row " + title + " in the reply");
    }

    /** A screen of the older form, as most of the app's screens are. */
    private static final class Recorder implements SmartDeviceCallback {
        volatile boolean connected = false;
        final List<String> updates = Collections.synchronizedList(new ArrayList<>());
        final List<CommandDataModel> rows = Collections.synchronizedList(new ArrayList<>());
        final List<String> failures = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onConnect(SmartDevice device) {
            connected = true;
        }

        @Override
        public void onDisconnect(SmartDevice device) {
        }

        @Override
        public void onConnectStateChange(SmartDevice device, String message, Boolean failure) {
            if (failure) {
                failures.add(message);
            }
        }

        @Override
        public void onUpdate(String message) {
            updates.add(message);
        }

        @Override
        public void onCommandData(ArrayList<CommandDataModel> listData, ByteArrayOutputStream rawData) {
            rows.addAll(listData);
        }
    }
}
