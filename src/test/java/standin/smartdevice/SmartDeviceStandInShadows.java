/*
 * Static helpers that keep no state; the SmartDeviceStandIn supplies the address, GATT service,
 * notifying characteristic and scan result they install. Call install before the code under test
 * connects. Call advertise only while a scan is running, since it reaches only the callbacks
 * registered at that moment. Call runUntil to wait for the outcome.
 */
package standin.smartdevice;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.concurrent.Callable;

/**
 * Puts a SmartDeviceStandIn on air under Robolectric's Bluetooth shadows, for tests of any part:
 * install() switches the adapter on and lets the device accept GATT connections, advertise()
 * hands one sighting to every running scan, runUntil() drives the main looper (SmartDeviceManager
 * also uses a timer thread) until a condition holds.
 */
public final class SmartDeviceStandInShadows {
    private SmartDeviceStandInShadows() {
    }

    /**
     * Reads the adapter through BluetoothManager; the Nexo helper reuses this method.
     */
    public static BluetoothAdapter adapter(Application application) {
        return ((BluetoothManager) application.getSystemService(Application.BLUETOOTH_SERVICE)).getAdapter();
    }

    public static void install(Application application, final SmartDeviceStandIn device) {
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = adapter(application);
        shadowOf(adapter).setEnabled(true);
        // Every GATT connection to the device's address passes here: the client's callback is
        // wrapped in the device's answering one, and its service and notifying characteristic are
        // made available.
        shadowOf(adapter.getRemoteDevice(device.getMacAddress())).setGattConnectionInterceptor(gatt -> {
            final ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
            shadowGatt.setGattCallback(device.answering(shadowGatt.getGattCallback()));
            shadowGatt.addDiscoverableService(device.getGattService());
            shadowGatt.allowCharacteristicNotification(device.getNotifyCharacteristic());
            // Posted to the main looper, so the connection is reported only when the looper is
            // idled, after connectGatt has returned.
            new Handler(Looper.getMainLooper()).post(() -> shadowGatt.notifyConnection(device.getMacAddress()));
        });
    }

    /**
     * Delivers one freshly built scan result to each registered scan callback on the calling
     * thread; with no scan running, nothing is delivered.
     */
    public static void advertise(Application application, SmartDeviceStandIn device) {
        BluetoothAdapter adapter = adapter(application);
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, device.getScanResult(adapter));
        }
    }

    public static void runUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 seconds with an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for the device");
            }
            // Each pass advances the main looper's clock by 100 ms and runs its due tasks, then
            // sleeps 10 ms so the timer and worker threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
