package standin.nexo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.smartdevice.SmartDeviceStandInShadows;

/**
 * Puts a NexoControllerStandIn on air under Robolectric's Bluetooth shadows, the way
 * SmartDeviceStandInShadows does for the zendeto device (same adapter, permissions and looper
 * driving); the controller also carries its name on the remote device, which the engine reads.
 * As a Gen1 controller, it does not advertise while a link to it is open (the engine takes an
 * advertisement for a device with no live connection).
 */
public final class NexoControllerStandInShadows {
    private static final Map<NexoControllerStandIn, ShadowBluetoothGatt> links = Collections.synchronizedMap(new HashMap<>());

    private NexoControllerStandInShadows() {
    }

    public static void install(Application application, final NexoControllerStandIn device) {
        BluetoothAdapter adapter = SmartDeviceStandInShadows.adapter(application);
        shadowOf(application).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getRemoteDevice(device.getMacAddress())).setName(device.getName());
        shadowOf(adapter.getRemoteDevice(device.getMacAddress())).setGattConnectionInterceptor(gatt -> {
            final ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
            links.put(device, shadowGatt);
            shadowGatt.setGattCallback(device.answering(shadowGatt.getGattCallback()));
            shadowGatt.addDiscoverableService(device.getGattService());
            shadowGatt.allowCharacteristicNotification(device.getNotifyCharacteristic());
            shadowGatt.setRssi(-55);
            new Handler(Looper.getMainLooper()).post(() -> shadowGatt.notifyConnection(device.getMacAddress()));
        });
    }

    public static void advertise(Application application, NexoControllerStandIn device) {
        ShadowBluetoothGatt link = links.get(device);
        if (link != null && link.isConnected()) {
            return;
        }
        BluetoothAdapter adapter = SmartDeviceStandInShadows.adapter(application);
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, device.getScanResult(adapter));
        }
    }

    /** Drives the main looper until the condition holds; the engine works on its own threads. */
    public static void runUntil(java.util.concurrent.Callable<Boolean> condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for the controller");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
