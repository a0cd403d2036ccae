/*
 * Builds the notification shown while work runs in the background, and tapping it brings the app
 * back to the front. One shared instance is kept per process. setActivityClass may be called first
 * to choose which activity the tap launches; otherwise the package's default launch intent is
 * used. The notification's channel comes from NotificationUtils, and its icon and text come from
 * resources.
 */
package com.brivibex.dordelix.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.brivibex.dordelix.core.BasicController;
import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.utils.NotificationUtils;

public class NotificationController extends BasicController {

    private Class<?> activityClass;
    /**
     * getInstance creates this with the first Context passed to it; later calls ignore their
     * argument and return the same object.
     */
    private static NotificationController instance;

    private NotificationController(final Context context) {
        super(context);
    }

    public static NotificationController getInstance(final Context context) {
        if (instance == null) {
            instance = new NotificationController(context);
        }
        return instance;
    }

    /**
     * The title must be non-null or an IllegalStateException is thrown. It is used both as the
     * content title and as the format argument of the description string.
     */
    public Notification buildBackgroundWorkNotification(String title) {
        if (title == null) {
            throw new IllegalStateException("Activity class and title for notification not initialized");
        }
        Intent notificationIntent;
        // An explicit activity gets the MAIN action and LAUNCHER category, the same pair a
        // launcher start carries.
        if (activityClass != null) {
            notificationIntent = new Intent(this.getContext(), this.activityClass);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.setAction(Intent.ACTION_MAIN);
        } else {
            notificationIntent = this.getContext().getPackageManager().getLaunchIntentForPackage(this.getContext().getPackageName());
        }
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this.getContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(getContext(), NotificationUtils.getNotificationChannel(this.getContext()))
                .setSmallIcon(R.drawable.ic_nexo_notification_small)
                .setContentTitle(title)
                .setContentText(this.getContext().getString(R.string.device_service_alert_description, title))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setContentIntent(pendingIntent)
                .setOnlyAlertOnce(true)
                .build();
    }

    public void setActivityClass(Class<?> activityClass) {
        this.activityClass = activityClass;
    }

}
