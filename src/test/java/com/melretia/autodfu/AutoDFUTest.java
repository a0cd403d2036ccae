/*
 * Runs the AutoDFU screen end to end against a SmartDeviceStandIn. scan finds the device with a
 * BluetoothLeScanner, and the result is stored in Utils.smartDeviceForDashboardActivity before the
 * screen is built. The test steps until the device has received command 0x8E and a DFU scan is
 * running. It then delivers a bootloader advertisement to that scan and waits for a started
 * service. The service intent is checked for DfuService, the bootloader address and the bundled
 * zip, and the Information menu item is checked for its dialog title.
 */
package com.melreTia.autodfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.melreTia.dfu.dfu.DfuService;
import com.melreTia.main.ActionBarMenu;
import com.zendeto.androidlelibrary.ble.BluetoothLeDeviceStore;
import com.zendeto.androidlelibrary.ble.BluetoothLeScanner;
import com.zendeto.androidlelibrary.ble.ScanType;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceModel;
import com.zendeto.androidlelibrary.config.DefaultPassword;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.File;
import java.nio.charset.StandardCharsets;

import no.nordicsemi.android.dfu.DfuBaseService;
import standin.smartdevice.SmartDeviceStandIn;
import standin.smartdevice.SmartDeviceStandInShadows;

/** D2: AutoDFU connects, puts the device into its bootloader and hands the firmware to DfuService. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoDFUTest {

    private static final String MAC = "1C:CA:E3:10:20:35";
    /**
     * MAC with its last byte raised by one, 0x35 to 0x36.
     */
    private static final String BOOTLOADER_MAC = "1C:CA:E3:10:20:36";

    @Test
    public void bootloaderStageStartsDfuServiceWithTheBundledPackage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Declares the BLE feature present on the package manager before anything scans or the
        // screen starts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        SPreferences.setDeviceConnectionTimeout(app, 30);
        SmartDeviceStandIn device = new SmartDeviceStandIn(MAC, SmartDeviceStandIn.TYPE_SMART_TAG_AON, DefaultPassword.PWD_DEFAULT.getPassword());
        // The scanned device has to be in place before the activity is built, since nothing else
        // in this test hands it to the screen.
        Utils.smartDeviceForDashboardActivity = scan(app, device);

        AutoDFU screen = Robolectric.buildActivity(AutoDFU.class, new Intent(app, AutoDFU.class)).setup().get();
        // Connects, asks the device into DFU mode and, once it dropped the link, scans for its bootloader.
        SmartDeviceStandInShadows.runUntil(() -> device.getCommandsReceived().contains(0x8E) && dfuScanRunning(app));
        // This is sent only after dfuScanRunning is true, because the result reaches only the scan
        // callbacks registered at that moment.
        advertiseBootloader(app);
        // peekNextStartedService leaves the intent queued, so getNextStartedService below still
        // returns it.
        SmartDeviceStandInShadows.runUntil(() -> shadowOf(app).peekNextStartedService() != null);

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DfuService.class.getName(), service.getComponent().getClassName());
        assertEquals(BOOTLOADER_MAC, service.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals(DfuBaseService.MIME_TYPE_ZIP, service.getStringExtra(DfuBaseService.EXTRA_FILE_MIME_TYPE));
        // The int extra is read with -1 as default, so a missing extra fails the check instead of
        // matching.
        assertEquals(DfuBaseService.TYPE_AUTO, service.getIntExtra(DfuBaseService.EXTRA_FILE_TYPE, -1));
        File firmware = new File(service.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        assertEquals("dfu_smartvision_nrf52832aa_v6r1_b0_v1_3.zip", firmware.getName());
        // File.length returns 0 when no file exists at the path, so this checks that the bundled
        // package is present and not empty.
        assertTrue(firmware.length() > 0);
        ActionBarMenu.tap(screen, "Information");
        // Only the start of the dialog title is checked; whatever follows "AutoDFU AppVersion" may
        // vary.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("AutoDFU AppVersion"));
        screen.finish();
    }

    /**
     * Installs the device's shadows, starts a smart-device scan with 60000 as its duration
     * argument, advertises the device and steps until onDeviceFound has stored it. The scan is
     * then stopped.
     */
    private static SmartDevice scan(Application app, SmartDeviceStandIn device) throws Exception {
        SmartDeviceStandInShadows.install(app, device);
        // A one-element array lets the anonymous callback store the device for this method to
        // return.
        final SmartDevice[] found = new SmartDevice[1];
        BluetoothLeScanner scanner = new BluetoothLeScanner("test", new ScannerCallback() {
            @Override
            public void onDeviceFound(BluetoothLeScanner s, BluetoothLeDeviceStore store, SmartDevice smartDevice,
                                      Context context, boolean thirdParty, SmartDeviceModel model) {
                found[0] = smartDevice;
            }

            @Override
            public void onScanFinished(BluetoothLeScanner s, BluetoothLeDeviceStore store, Context context, boolean thirdParty) {
            }
        }, app, false, false);
        scanner.startScanDevice(60000, true, ScanType.SmartDevices);
        SmartDeviceStandInShadows.advertise(app, device);
        SmartDeviceStandInShadows.runUntil(() -> found[0] != null);
        scanner.stopScanDevice();
        return found[0];
    }

    private static boolean dfuScanRunning(Application app) {
        // The scan counts as running when at least one callback is registered with the shadow of
        // the adapter's LE scanner.
        ShadowBluetoothLeScanner scanner = Shadow.extract(SmartDeviceStandInShadows.adapter(app).getBluetoothLeScanner());
        return !scanner.getScanCallbacks().isEmpty();
    }

    /** The device restarted in its Nordic bootloader: it advertises as "DfuTarg" on the next address. */
    private static void advertiseBootloader(Application app) {
        // Builds raw advertising data from two AD structures, each a length byte, a type byte and
        // data, where the length counts the type byte. The first is flags (type 0x01, value 0x06)
        // and the second is the complete local name (type 0x09). With the 7-byte name the record
        // is 3 + 2 + 7 = 12 bytes, and the name's length byte is 8.
        byte[] name = "DfuTarg".getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[3 + 2 + name.length];
        record[0] = 0x02;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (name.length + 1);
        record[4] = 0x09;
        System.arraycopy(name, 0, record, 5, name.length);
        BluetoothAdapter adapter = SmartDeviceStandInShadows.adapter(app);
        // The result carries RSSI -50 and the current elapsed-real-time timestamp.
        ScanResult result = new ScanResult(adapter.getRemoteDevice(BOOTLOADER_MAC), ScanRecord.parseFromBytes(record), -50,
                SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        // Delivers the result directly to each registered callback as an ALL_MATCHES result
        // instead of going through a real scan.
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }
}
