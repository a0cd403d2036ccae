package standin.brivotec;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Puts a BrivotecControllerStandIn on air under Robolectric's Bluetooth shadows: install() gives
 * the host BLE, switches the adapter on and lets the controller accept GATT connections;
 * runUntil() drives the main looper (the SDK's tasks wait on worker threads) until a condition
 * holds.
 */
public final class BrivotecControllerStandInShadows {
    private BrivotecControllerStandInShadows() {
    }

    public static BluetoothAdapter adapter(Application application) {
        return ((BluetoothManager) application.getSystemService(Application.BLUETOOTH_SERVICE)).getAdapter();
    }

    public static void install(Application application, final BrivotecControllerStandIn controller) {
        // Also declares the BLE system feature, so code that checks for BLE support before
        // connecting finds it.
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = adapter(application);
        shadowOf(adapter).setEnabled(true);
        // Runs for each GATT connection to the controller's address: it wraps the client's
        // callback in the controller's answering one, exposes every service for discovery and
        // allows notifications on RX.
        shadowOf(adapter.getRemoteDevice(controller.getMacAddress())).setGattConnectionInterceptor(gatt -> {
            final ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
            shadowGatt.setGattCallback(controller.answering(shadowGatt.getGattCallback()));
            for (BluetoothGattService service : controller.getGattServices()) {
                shadowGatt.addDiscoverableService(service);
            }
            shadowGatt.allowCharacteristicNotification(controller.getRxCharacteristic());
            // Posted rather than called, so the connection callback fires once runUntil idles the
            // main looper, after connectGatt has returned.
            new Handler(Looper.getMainLooper()).post(() -> shadowGatt.notifyConnection(controller.getMacAddress()));
        });
    }

    public static void runUntil(Callable<Boolean> condition) throws Exception {
        // Allows 30 seconds, three times the smart-device helper's 10.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for the controller");
            }
            // Each pass advances the main looper's clock by 100 ms and runs whatever falls due,
            // then sleeps 5 ms so worker threads can move before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }
}
