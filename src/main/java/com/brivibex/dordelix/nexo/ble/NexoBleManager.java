/*
 * Holds app-wide Bluetooth flags and turns the adapter on or off, blocking until the system
 * reports the new state. switchBluetooth registers a state-change receiver and then runs an active
 * wait on a fixed tag. The wait's start callback calls enable or disable on the adapter, the
 * receiver releases the wait when the requested state arrives, and the final callback unregisters
 * the receiver. With automatic connection set, reading the adapter first tries to turn Bluetooth
 * on. With WiFi blocking set, Bluetooth is not turned on while WiFi is enabled.
 */
package com.brivibex.dordelix.nexo.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.model.device.TargetTag;
import com.brivibex.dordelix.nexo.error.NexoBleError;
import com.brivibex.dordelix.utils.WiFiUtils;

import java.util.concurrent.TimeUnit;

public class NexoBleManager {

    private final Context context;
    private boolean connectingBluetoothAutomatically;
    private boolean blockingBluetoothOnWiFi;
    private boolean preventDeviceBackgroundService;

    private static NexoBleManager instance;

    private NexoBleManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NexoBleManager getInstance(Context context) {
        if (instance == null) {
            instance = new NexoBleManager(context);
        }
        return instance;
    }

    /**
     * May block up to the recovery step timeout when automatic connection is set. The returned
     * adapter can still be off or null, and errors from the switch are dropped.
     */
    public BluetoothAdapter assertBluetoothAdapter() {
        if (isConnectingBluetoothAutomatically()) {
            turnOnBluetooth();
        }
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * May switch Bluetooth on before answering, through assertBluetoothAdapter.
     */
    public boolean isBluetoothTurnedOn() {
        try {
            verifyBluetoothAdapter(assertBluetoothAdapter());
            return true;
        } catch (NexoBleError e) {
            return false;
        }
    }

    public boolean isConnectingBluetoothAutomatically() {
        return connectingBluetoothAutomatically;
    }

    public boolean isPreventDeviceBackgroundService() {
        return preventDeviceBackgroundService;
    }

    public void setBlockingBluetoothOnWiFi(boolean blockingBluetoothOnWiFi) {
        this.blockingBluetoothOnWiFi = blockingBluetoothOnWiFi;
    }

    public void setConnectingBluetoothAutomatically(boolean connectingBluetoothAutomatically) {
        this.connectingBluetoothAutomatically = connectingBluetoothAutomatically;
    }

    public void setPreventDeviceBackgroundService(boolean preventDeviceBackgroundService) {
        this.preventDeviceBackgroundService = preventDeviceBackgroundService;
    }

    /**
     * Synchronized, so only one switch runs at a time. Does nothing when there is no manager or
     * adapter, or when the adapter is already in the requested state.
     */
    public synchronized void switchBluetooth(int timeoutSeconds, boolean enable) throws NexoBleError {
        final BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null || manager.getAdapter() == null || manager.getAdapter().isEnabled() == enable) {
            return;
        }

        BroadcastReceiver stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);

                // Releases the active wait once the adapter reaches the requested state
                if (enable && state == BluetoothAdapter.STATE_ON ||
                        !enable && state == BluetoothAdapter.STATE_OFF) {
                    NexoBleDeviceOperationsExecutor.getInstance(context).releaseActiveWaitFully(new TargetTag("TARGET_BLUETOOTH_SWITCH"));
                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered before the switch starts, so the state broadcast cannot arrive unobserved.
        context.registerReceiver(stateReceiver, filter);

        // The unregister callback runs after the wait whether or not it timed out, and ignores its
        // timeout flag, so a timeout does not raise a NexoBleError here.
        NexoBleDeviceOperationsExecutor.getInstance(context).activeWait(new TargetTag("TARGET_BLUETOOTH_SWITCH"),
            new NexoBleDeviceOperationsExecutor.ActiveWaitSingleTryPolicy(timeoutSeconds, timeoutSeconds, TimeUnit.SECONDS),
            (tag, timeout) -> setBluetoothState(enable, manager, tag, timeout),
            (tag, timeout) -> unregisterStateReceiver(stateReceiver, tag, timeout));
    }

    /**
     * Swallows any switch error; callers learn the outcome only by checking the adapter.
     */
    public void turnOnBluetooth() {
        try {
            switchBluetooth(context.getResources().getInteger(R.integer.BT_RECOVERY_STEP_TIMEOUT_SECONDS), true);
        } catch (NexoBleError ignored) {}
    }

    public void verifyBluetoothAdapter(BluetoothAdapter adapter) throws NexoBleError {
        if (adapter == null || !adapter.isEnabled()) {
            throw new NexoBleError(NexoBleError.NexoBleErrorType.BLUETOOTH_DISABLED);
        }
    }

    private boolean isBlockingBluetoothOnWiFi() {
        return blockingBluetoothOnWiFi;
    }

    private void setBluetoothState(boolean enable, BluetoothManager manager, TargetTag tag, boolean timeout) throws NexoBleError {
        if (enable) {
            // Bluetooth is not enabled while WiFi is on if blocking is set
            if (!isBlockingBluetoothOnWiFi() || !WiFiUtils.isWifiEnabled(context)) {
                // When enable is skipped, nothing releases the wait, so it ends only on the
                // timeout.
                manager.getAdapter().enable();
            }
        } else {
            manager.getAdapter().disable();
        }
    }

    private void unregisterStateReceiver(BroadcastReceiver receiver, TargetTag tag, boolean timeout) throws NexoBleError {
        context.unregisterReceiver(receiver);
    }

}
