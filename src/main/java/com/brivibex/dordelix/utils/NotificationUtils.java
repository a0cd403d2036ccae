/*
 * Gives the engine a notification channel id that is made to exist before it is returned, and
 * plays the device's default notification sound once.
 */
package com.brivibex.dordelix.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;

public final class NotificationUtils {
    /**
     * A fixed id lets every call find the same channel; only its visible name comes from the
     * application label.
     */
    private static final String CHANNEL_ID = "nexo_engine";

    private NotificationUtils() {
    }

    /**
     * The id of the engine's notification channel, created on first use (Android 8 and later).
     */
    public static String getNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Created only when missing, so later calls leave the channel alone.
            if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        EnvironmentUtils.getApplicationName(context), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        return CHANNEL_ID;
    }

    /**
     * Plays the default notification sound once.
     */
    public static void playNotificationSound(Context context) {
        Ringtone ringtone = RingtoneManager.getRingtone(context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // With no default sound available getRingtone can give null, and then nothing plays.
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
