/*
 * Drives the SDK's BLE tasks against a BrivotecControllerStandIn through Robolectric shadows and
 * checks what each task reports back. Every test uses a Caller from connectedTo: it installs the
 * controller's shadows, connects the caller's BrivotecBLEDevice through a BrivotecBLEManager that
 * reports to the caller, and waits for the connected callback. A task is then executed with the
 * caller as its listener. Its response method writes text under a name into results, and runUntil
 * steps until that name appears. Log reads report the name of an encrypted file, which decrypt
 * opens to check the rows.
 */
package com.brivotec.carelbtlesdk.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.brivotec.BrivotecControllerStandInShadows.runUntil;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEListener;
import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEManager;
import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEStatusListener;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecBLEDevice;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecBLEFirmware;
import com.brivotec.carelbtlesdk.utils.BrivotecDeviceAccess;

import org.apache.commons.lang3.tuple.Triple;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.brivotec.BrivotecControllerStandIn;
import standin.brivotec.BrivotecControllerStandInShadows;

@RunWith(RobolectricTestRunner.class)
public class BrivotecTasksTest {
    private static final String MAC = "00:0A:5C:12:34:56";

    private Application app;
    private BrivotecControllerStandIn controller;
    private Caller caller;

    /**
     * Runs before every test, so each test gets a fresh controller and a fresh Caller. The
     * readings set here are the values the read test expects back, 4.5 as "true 4.5" and 3.0 as
     * "true 3.0".
     */
    @Before
    public void connect() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The third argument is the same key string given to the Caller's BrivotecDeviceAccess,
        // and "1234" is the password the password test finds accepted.
        controller = new BrivotecControllerStandIn(MAC, "1234", "0A0B0C0D");
        controller.setTemperature(4.5f);
        controller.setSetpoint(3.0f);
        caller = connectedTo(controller, MAC);
    }

    /** Installs the stand-in and connects a new caller to it, as the README's caller does. */
    private Caller connectedTo(BrivotecControllerStandIn standIn, String mac) throws Exception {
        // The shadows are installed before the device is looked up through
        // BrivotecControllerStandInShadows.adapter.
        BrivotecControllerStandInShadows.install(app, standIn);
        Caller connected = new Caller(app);
        connected.device.setDevice(BrivotecControllerStandInShadows.adapter(app).getRemoteDevice(mac));
        // The caller is passed as both the listener and the status listener, so connection events
        // and task results all arrive at the same object.
        connected.device.setBrivotecBLEManager(new BrivotecBLEManager(app, connected, connected));
        // connect must return true, and the connection only counts once onSupportedDeviceConnected
        // has put "connected", which runUntil waits for.
        assertTrue(connected.device.connect(1000));
        runUntil(() -> connected.results.containsKey("connected"));
        return connected;
    }

    @Test
    public void readsTemperatureAndSetpointThroughTheirTasks() throws Exception {
        // Each read task reports through its own response method, which joins the success flag and
        // the reading with a space under its own key.
        new ReadTempTask(caller).execute();
        runUntil(() -> caller.results.containsKey("temp"));
        assertEquals("true 4.5", caller.results.get("temp"));

        new ReadSetpointTask(caller).execute();
        runUntil(() -> caller.results.containsKey("setpoint"));
        assertEquals("true 3.0", caller.results.get("setpoint"));
    }

    /**
     * Two samples are recorded, the first after openDoor at 4.5 and the second at 6.0, and both
     * come back as rows of the first log.
     */
    @Test
    public void readsThePeriodicLogIntoItsEncryptedFile() throws Exception {
        controller.openDoor();
        controller.recordSample();
        controller.setTemperature(6.0f);
        controller.recordSample();

        // No lastInfo is passed (null), and both recorded rows come back.
        new ReadLogTask(caller, caller.getBrivotecDeviceAccess(), true, true, false, null).execute();
        runUntil(() -> caller.results.containsKey("log"));

        // setReadLogTaskResponse joins success, file name and lastInfo with newlines, so these are
        // indices 0, 1 and 2.
        String[] result = caller.results.get("log").split("\n");
        assertEquals("true", result[0]);
        JSONObject log = decrypt(result[1]);
        assertEquals(MAC, log.getString("MAC"));
        JSONArray rows = log.getJSONArray("Log").getJSONObject(0).getJSONArray("Data");
        assertEquals(2, rows.length());
        // DS of the first row is 1 because that sample followed openDoor, and TEMP is read as the
        // string "4.5", not as a number.
        assertEquals(1, rows.getJSONObject(0).getJSONObject("C").getInt("DS"));
        assertEquals("4.5", rows.getJSONObject(0).getJSONObject("C").getString("TEMP"));
        assertEquals("6.0", rows.getJSONObject(1).getJSONObject("C").getString("TEMP"));
        // The resume point of log 1 comes back for the next, partial, read.
        assertEquals(1, new JSONObject(result[2]).getInt("PLOG_ID_1"));
    }

    /**
     * A first read fixes a resume point, then 40 more samples pass over a ring of 24 slots. The
     * partial read from that point must return 24 rows, one per slot, rather than 40 or a repeat.
     */
    @Test
    public void aPartialReadAfterTheRingWrappedReadsEachSlotOnce() throws Exception {
        controller.recordSample();
        new ReadLogTask(caller, caller.getBrivotecDeviceAccess(), true, true, false, null).execute();
        runUntil(() -> caller.results.containsKey("log"));
        // remove clears the key so the second runUntil waits for the new response instead of
        // returning on this one.
        String lastInfo = caller.results.remove("log").split("\n")[2];
        // 40 periods later the 24-slot ring has wrapped: only its 24 rows are left to read.
        for (int i = 0; i < 40; i++) {
            // Sample i gets temperature i, so the row values show which samples are left.
            controller.setTemperature(i);
            controller.recordSample();
        }

        new ReadLogTask(caller, caller.getBrivotecDeviceAccess(), true, true, false, lastInfo).execute();
        runUntil(() -> caller.results.containsKey("log"));

        String[] result = caller.results.get("log").split("\n");
        assertEquals("true", result[0]);
        JSONArray rows = decrypt(result[1]).getJSONArray("Log").getJSONObject(0).getJSONArray("Data");
        // Of temperatures 0 to 39 only the newest 24 remain: 40 - 24 = 16, so the oldest row is
        // 16.0 and the newest 39.0. The sample from before the first read is gone too.
        assertEquals(24, rows.length());
        assertEquals("16.0", rows.getJSONObject(0).getJSONObject("C").getString("TEMP"));
        assertEquals("39.0", rows.getJSONObject(23).getJSONObject("C").getString("TEMP"));
    }

    /**
     * Flashes one area through a controller whose replies to one kind of request are altered, and
     * expects the flash to be reported as failed at the end.
     */
    @Test
    public void aFailedSendDataFailsTheFlash() throws Exception {
        String mac = "00:0A:5C:65:43:22";
        BrivotecControllerStandIn refusing = new BrivotecControllerStandIn(mac, "1234", "0A0B0C0D") {
            @Override
            public synchronized byte[] onModbusRequest(byte[] request) {
                byte[] answer = super.onModbusRequest(request);
                // Only requests whose second byte is 71 and third byte is 0x06 are changed. The
                // second byte of their reply becomes 0xC7, which is 71 with its top bit set, and
                // every other reply passes unchanged.
                if ((request[1] & 0xFF) == 71 && request[2] == 0x06) {
                    answer[1] = (byte) 0xC7; // exception reply to every Send Data
                }
                return answer;
            }
        };
        // This test uses its own address and Caller; the caller made in connect plays no part.
        Caller other = connectedTo(refusing, mac);
        other.firmware.setNumArea(1);
        // The firmware holds one area with a single 250-byte file, app.bin, and setNumArea sets
        // the count before addArea adds it.
        other.firmware.addArea(false, 1, 1, "", 0, 0, "", new ArrayList<>(Arrays.asList(Triple.of("app.bin", 0, new byte[250]))));

        FlashFirmwareTask task = new FlashFirmwareTask(other);
        task.execute();
        // Waits for the task to finish rather than for the "flash" key, because setFWFlashStatus
        // can be called more than once and the key appears on the first call.
        runUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        // merge appends each status after a space, so "true false" means the flash was first
        // reported true and then false.
        assertEquals("true false", other.results.get("flash"));
    }

    @Test
    public void aWrongPasswordIsReportedAsFailedAndTheRightOneAccepted() throws Exception {
        // 9999 differs from the controller's 1234, so this write reports false. The entry is then
        // removed so the next wait sees only the second answer.
        new WritePasswordTask(caller, "9999").execute();
        runUntil(() -> caller.results.containsKey("password"));
        assertEquals("false", caller.results.remove("password"));

        new WritePasswordTask(caller, "1234").execute();
        runUntil(() -> caller.results.containsKey("password"));
        assertEquals("true", caller.results.get("password"));
    }

    /**
     * The controller grants MTU 247 whatever was asked for. The test passes if connect still
     * returns true and the connected callback still arrives inside connectedTo.
     */
    @Test
    public void connectsWhenThePeripheralGrantsAnMtuOtherThan300() throws Exception {
        String mac = "00:0A:5C:65:43:21";
        BrivotecControllerStandIn granting247 = new BrivotecControllerStandIn(mac, "1234", "0A0B0C0D") {
            @Override
            public BluetoothGattCallback answering(final BluetoothGattCallback app) {
                // The wrapper forwards connection state changes and service discovery unchanged
                // and rewrites only the MTU handed to the app's callback.
                return super.answering(new BluetoothGattCallback() {
                    @Override public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) { app.onConnectionStateChange(gatt, status, newState); }
                    @Override public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) { app.onMtuChanged(gatt, 247, status); }
                    @Override public void onServicesDiscovered(BluetoothGatt gatt, int status) { app.onServicesDiscovered(gatt, status); }
                });
            }
        };
        connectedTo(granting247, mac);
    }

    /**
     * Reads the file named in the log response, whose content is Base64 text, and decodes it. It
     * then decrypts it with AES/CBC/PKCS5Padding, using the UTF-8 bytes of the enc_key string
     * resource as key and sixteen zero bytes as IV, and parses the plain text as JSON.
     */
    private JSONObject decrypt(String fileName) throws Exception {
        String key = app.getString(it.brivotec.carelbtlesdk.R.string.enc_key);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(new byte[16]));
        byte[] stored = Base64.decode(Files.readAllBytes(Paths.get(fileName)), Base64.DEFAULT);
        return new JSONObject(new String(cipher.doFinal(stored), StandardCharsets.UTF_8));
    }

    /** A caller of the SDK as the README shows it: a PJEZ controller, results kept by name. */
    static class Caller implements BrivotecBLEListener, BrivotecBLEStatusListener {
        /**
         * A ConcurrentHashMap does not accept null values, and every value written here is built
         * by string concatenation, so none is null.
         */
        final Map<String, String> results = new ConcurrentHashMap<>();
        final BrivotecBLEDevice device = new BrivotecBLEDevice();
        final BrivotecBLEFirmware firmware = new BrivotecBLEFirmware();
        private final Context context;
        /**
         * Holds the same key string as the controller built in connect.
         */
        private final BrivotecDeviceAccess access = new BrivotecDeviceAccess(0, "0A0B0C0D");

        Caller(Context context) {
            this.context = context;
        }

        @Override
        public void onSupportedDeviceConnected(BrivotecBLEDevice connected) {
            connected.setStatus(BluetoothProfile.STATE_CONNECTED);
            connected.enableLocalRXNotif();
            connected.enableRemoteRXNotif();
            results.put("connected", "true");
        }

        @Override
        public void onDeviceDisconnected(BrivotecBLEDevice disconnected) {
            disconnected.setStatus(BluetoothProfile.STATE_DISCONNECTED);
        }

        @Override public void debugLog(String tag, int level, String msg, Exception e) { }
        @Override public BrivotecDeviceAccess getBrivotecDeviceAccess() { return access; }
        @Override public BrivotecBLEDevice getDevice() { return device; }
        @Override public Context getContext() { return context; }
        @Override public BrivotecBLEFirmware getSelectedFirmware() { return firmware; }
        @Override public void setFWFlashStatus(boolean status) { results.merge("flash", "" + status, (a, b) -> a + " " + b); }
        @Override public void updateStatus(String status) { }
        @Override public void onProgressUpdate(boolean error, String message) { }
        @Override public void clearLog() { }
        @Override public void updateLog(String log) { }
        /**
         * Every is* flag answers true, so any step a task gates on one of them is switched on.
         */
        @Override public boolean isReadLog() { return true; }
        @Override public boolean isReadTemp() { return true; }
        @Override public boolean isReadSetpoint() { return true; }
        @Override public boolean isReadTimestamp() { return true; }
        @Override public boolean isReadTimezone() { return true; }
        @Override public boolean isRefreshEEPROM() { return true; }
        @Override public boolean isResetLogs() { return true; }
        @Override public boolean isWritePassword() { return true; }
        @Override public boolean isWriteNewPassword() { return true; }
        @Override public boolean isReadRTCFail() { return true; }

        @Override
        public void setReadLogTaskResponse(boolean success, long start, long end, String fileName, String lastInfo) {
            results.put("log", success + "\n" + fileName + "\n" + lastInfo);
        }

        @Override public void setReadTempTaskResponse(boolean success, String temperature) { results.put("temp", success + " " + temperature); }
        @Override public void setReadSetpointTaskResponse(boolean success, String setpoint) { results.put("setpoint", success + " " + setpoint); }
        @Override public void setReadTimezoneTaskResponse(boolean success, String timezone) { }
        @Override public void setReadTimestampTaskResponse(boolean success, long timestamp) { }
        @Override public void setReadRTCFailTaskResponse(boolean success, byte[] rtcFail) { }
        @Override public void setRefreshEEPROMTaskResponse(boolean success) { }
        @Override public void setResetLogsTaskResponse(boolean success) { }
        @Override public void setWritePasswordTaskResponse(boolean success) { results.put("password", "" + success); }
        @Override public void setWriteNewPasswordTaskResponse(boolean success) { }
    }
}
