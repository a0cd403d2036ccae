package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Azure notifications library's manager (not served): it records which sender
 * the app listens to and which handler class receives the pushes, as the library keeps them in
 * the app's preferences.
 */
public class NotificationsManager {
    private static final String PREFS = "notifications_standin";

    public static void handleNotifications(Context context, String senderId, Class<? extends NotificationsHandler> notificationsHandlerClass) {
        if (notificationsHandlerClass == null) {
            throw new IllegalArgumentException("notificationsHandlerClass");
        }
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putString("senderId", senderId).putString("handler", notificationsHandlerClass.getName()).apply();
    }
}
