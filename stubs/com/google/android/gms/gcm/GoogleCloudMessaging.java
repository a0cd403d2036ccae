package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging's client (the GCM service is shut down and its library is
 * not served). register gives this app a registration id per sender: made once, then kept in the
 * app's preferences, as a registration lasts until the app is reinstalled.
 */
public class GoogleCloudMessaging {
    private static final String PREFS = "gcm_standin";
    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    /**
     * Blocks like the real call; an empty sender id is refused with IOException("INVALID_SENDER").
     */
    public synchronized String register(String senderId) throws IOException {
        if (senderId == null || senderId.trim().isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String registrationId = prefs.getString(senderId, null);
        if (registrationId == null) {
            registrationId = context.getPackageName() + ":" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(senderId, registrationId).apply();
        }
        return registrationId;
    }
}
