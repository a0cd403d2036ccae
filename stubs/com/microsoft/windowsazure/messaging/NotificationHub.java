package com.microsoft.windowsazure.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Azure Notification Hubs client (not served; the hub is an outside service).
 * It checks the hub path and connection string as the client needs them and keeps this device's
 * registration (push handle and tags) in the app's preferences instead of on the hub.
 */
public class NotificationHub {
    private static final String PREFS = "notificationhub_standin";

    private final String notificationHubPath;
    private final Map<String, String> connection = new HashMap<>();
    private final Context context;

    /**
     * The connection string is "Endpoint=...;SharedAccessKeyName=...;SharedAccessKey=...".
     */
    public NotificationHub(String notificationHubPath, String connectionString, Context context) {
        if (TextUtils.isEmpty(notificationHubPath)) {
            throw new IllegalArgumentException("notificationHubPath");
        }
        if (connectionString != null) {
            for (String part : connectionString.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    connection.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
        }
        if (!connection.containsKey("Endpoint") || !connection.containsKey("SharedAccessKeyName")) {
            throw new IllegalArgumentException("connectionString");
        }
        this.notificationHubPath = notificationHubPath;
        this.context = context.getApplicationContext();
    }

    /**
     * Registers the push handle with the given tags, replacing this device's earlier registration
     * on the hub.
     */
    public void register(String pnsHandle, String... tags) throws Exception {
        if (TextUtils.isEmpty(pnsHandle)) {
            throw new IllegalArgumentException("pnsHandle");
        }
        String registration = pnsHandle + (tags == null || tags.length == 0 ? "" : "|" + TextUtils.join(",", tags));
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putString(connection.get("Endpoint") + notificationHubPath, registration).apply();
    }
}
