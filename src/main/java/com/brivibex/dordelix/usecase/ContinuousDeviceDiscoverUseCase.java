/*
 * Keeps device discovery and auto-sync monitoring running until stopped. start and stop only post
 * work to a main-looper handler, so the discovering flag and all discovery calls run on the main
 * thread in the order they were posted. While discovery runs, a keep-alive call reschedules itself
 * every configured number of seconds. The same handler also runs expiration actions scheduled by
 * callers.
 */
package com.brivibex.dordelix.usecase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.nexo.discovery.DeviceDiscoveryController;
import com.brivibex.dordelix.sync.AutoSyncMonitor;
import com.brivibex.dordelix.sync.AutoSyncProcessDefault;

import java.util.concurrent.TimeUnit;

public class ContinuousDeviceDiscoverUseCase {
    private static ContinuousDeviceDiscoverUseCase instance;
    private Context context;
    private boolean discovering;

    private Handler handler;

    private ContinuousDeviceDiscoverUseCase(Context context) {
        this.context = context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        discovering = false;
    }

    /**
     * The setting is read in seconds and converted to milliseconds; for example, 30 gives 30000.
     */
    private void scheduleRecheck() {
        handler.postDelayed(this::keepDiscoveryAlive,
                context.getResources().getInteger(R.integer.BLE_MANAGER_SERVICE_RECHECK_STATE_PERIOD_SECONDS) * 1000);
    }

    private void keepDiscoveryAlive() {
        DeviceDiscoveryController.getInstance(context).keepAlive();
        scheduleRecheck();
    }

    /**
     * The flag makes repeated starts do nothing. The auto-sync process is installed before the
     * monitor registers.
     */
    private void startDiscovery() {
        if (!discovering) {
            discovering = true;
            AutoSyncMonitor.getInstance(context).setAutoSyncProcess(new AutoSyncProcessDefault(context));
            AutoSyncMonitor.getInstance(context).register();
            DeviceDiscoveryController.getInstance(context).startDiscoveringDevices();

            scheduleRecheck();
        }
    }

    private void stopDiscovery() {
        if (discovering) {
            // Clears every pending post on this handler, including the keep-alive loop and any
            // expiration action set by scheduleExpirationAction.
            handler.removeCallbacksAndMessages(null);
            DeviceDiscoveryController.getInstance(context).stopDiscoveringDevices();
            AutoSyncMonitor.getInstance(context).unregister();
            discovering = false;
        }
    }

    public static ContinuousDeviceDiscoverUseCase getInstance(Context context) {
        if (instance == null) {
            instance = new ContinuousDeviceDiscoverUseCase(context);
        }
        return instance;
    }

    /**
     * Removing the action first means a repeated call replaces the earlier timer instead of adding
     * a second one. A value of zero or less only cancels; for example, 5 fires after 300000 ms.
     */
    public void scheduleExpirationAction(int minutes, Runnable action) {
        handler.removeCallbacks(action);
        if (minutes > 0) {
            handler.postDelayed(action, TimeUnit.MINUTES.toMillis(minutes));
        }
    }

    public void start() {
        handler.post(this::startDiscovery);
    }

    public void stop() {
        handler.post(this::stopDiscovery);
    }
}
