/*
 * Turns each hub push carrying a "message" string into a system notification titled with the app's
 * label.
 */
package com.melreTia.main;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;

import com.microsoft.windowsazure.notifications.NotificationsHandler;

/**
 * Receives the notification hub's pushes (subscribed in Common.subscribeForNotifications) and
 * shows each push's "message" as a notification.
 */
public class IotNotificationHandler extends NotificationsHandler {
    /**
     * One fixed id, so a new push replaces the notification still showing instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 2;

    @Override
    public void onReceive(Context context, Bundle bundle) {
        String message = bundle == null ? null : bundle.getString("message");
        // A null bundle or a push without a "message" string shows nothing.
        if (message == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // setAutoCancel dismisses the notification once the user taps it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher1)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message)
                .setAutoCancel(true);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
