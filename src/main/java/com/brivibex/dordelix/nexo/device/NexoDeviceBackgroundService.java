/*
 * Keeps continuous device discovery running for as long as the service exists. onCreate takes a
 * partial wake lock, registers the service as a process lifecycle observer and starts the
 * discovery use case, and onDestroy undoes all three. On Android O and later a foreground
 * notification is shown while the app is in the background or when a start asks for it, and it is
 * removed when the app comes back to the foreground. Each start command schedules an expiration
 * that calls stopSelf.
 */
package com.brivibex.dordelix.nexo.device;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.brivibex.dordelix.notification.NotificationController;
import com.brivibex.dordelix.usecase.ContinuousDeviceDiscoverUseCase;
import com.brivibex.dordelix.utils.EnvironmentUtils;
import com.brivibex.dordelix.utils.LifecycleUtils;

import java.util.List;

public class NexoDeviceBackgroundService extends Service implements LifecycleObserver {

    /**
     * Intent extra keys read in onStartCommand: a boolean that forces the foreground notification
     * on O and later, and a minute count that also picks the restart mode.
     */
    public static final String IS_SERVICE_FOREGROUND = "com.brivibex.dordelix.ble.IS_SERVICE_FOREGROUND";
    public static final String SERVICE_EXPIRATION_TIME_MINUTES = "com.brivibex.dordelix.ble.SERVICE_EXPIRATION_TIME_MINUTES";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    /**
     * Stays null when PowerManager is unavailable; it is acquired in onCreate and released in
     * onDestroy.
     */
    private PowerManager.WakeLock wakeLock;

    private void acquireWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            // A partial wake lock keeps the CPU running with the screen off; it is acquired
            // without a timeout, so it is held until releaseWakeLock runs.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, NexoDeviceBackgroundService.class.getName());
            wakeLock.acquire();
        }
    }

    /**
     * Calls startService directly; from Android O on, this fails while the app is in the
     * background, which is why only the guarded entry point below uses it on those versions.
     */
    private static void startBackgroundService(Activity context) {
        context.startService(new Intent(context, NexoDeviceBackgroundService.class));
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    private void showForegroundNotification() {
        startForeground(2001,
                NotificationController.getInstance(getApplicationContext()).buildBackgroundWorkNotification(EnvironmentUtils.getApplicationName(this)));
    }

    /**
     * On O and later the service is started only when the foreground check passes; otherwise
     * nothing happens.
     */
    public static void startNexoDeviceBackgroundServiceSafe(Activity context) {
        if (isOreoOrLater()) {
            startServiceIfAppForeground(context);
        } else {
            startBackgroundService(context);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        acquireWakeLock();
        // Lets the onStart and onStop hooks receive process-wide ON_START and ON_STOP; the
        // observer is removed in onDestroy so the process lifecycle holds no reference to a
        // destroyed service.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        ContinuousDeviceDiscoverUseCase.getInstance(getApplicationContext()).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        ContinuousDeviceDiscoverUseCase.getInstance(getApplicationContext()).stop();
        releaseWakeLock();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (isOreoOrLater()) {
            // The app is visible again, so the service is demoted and its notification removed.
            stopForeground(true);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent, which falls back to false and 0.
        boolean isForegroundService = intent != null && intent.getBooleanExtra(IS_SERVICE_FOREGROUND, false);
        int expirationTimeMinutes = intent != null ? intent.getIntExtra(SERVICE_EXPIRATION_TIME_MINUTES, 0) : 0;
        // Runs on every start command, so each new start schedules a fresh expiration with the
        // latest minute value.
        ContinuousDeviceDiscoverUseCase.getInstance(getApplicationContext()).scheduleExpirationAction(expirationTimeMinutes, this::stopSelf);
        if (isOreoOrLater()) {
            if (!LifecycleUtils.isApplicationVisible() || isForegroundService) {
                showForegroundNotification();
            }
        }
        // For example, 15 minutes returns START_NOT_STICKY, so the system does not recreate the
        // service after killing it. 0 or a missing extra returns START_STICKY.
        return expirationTimeMinutes > 0 ? START_NOT_STICKY : START_STICKY;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        if (isOreoOrLater()) {
            // The whole app process went to the background, so the service promotes itself to keep
            // running.
            showForegroundNotification();
        }
    }

    private static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    private static void startServiceIfAppForeground(Activity context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null && !appProcesses.isEmpty()) {
            ActivityManager.RunningAppProcessInfo topAppProcess = appProcesses.get(0);
            // A lower importance value means more important, so this accepts the foreground level
            // and anything above it; any other state skips the start silently.
            if (topAppProcess.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                startBackgroundService(context);
            }
        }
    }
}
