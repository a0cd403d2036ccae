/*
 * Static facade over one private SharedPreferences file holding app-wide settings: language, last
 * commissioning cooler id and model name, two timestamps and an auto-sync flag. Each getter reads
 * the file only while its static field is null, then returns the cached value. Each setter updates
 * the field first and then writes with apply, so later getters see the new value at once. When a
 * key is absent, the getters return their defaults: a resolved language, -1, null, 0 and false.
 */
package com.brivibex.dordelix.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brivibex.dordelix.engine.R;

public class MainPreferences {

    /**
     * Null in any of these fields means not yet read from the file; it is never used as a stored
     * value.
     */
    private static String applicationLanguage = null;
    private static Integer commissioningLastCoolerId = null;
    private static String commissioningLastCoolerModelName = null;
    private static Long lastDropboxUploadTimestamp = null;
    private static Long lastInternetConnectionErrorTimestamp = null;
    private static Boolean autoSync = null;

    private MainPreferences () {
    }

    /**
     * Takes the device locale's language code and returns the first CONFIG_LANGUAGES entry that
     * the code starts with. Array order therefore decides overlapping entries. With entries "d"
     * and "de" in that order, code "de" yields "d". An empty code or no match yields the English
     * config string.
     */
    private static String resolveDefaultLanguage (Context context) {
        String language = context.getResources ().getConfiguration ().locale.getLanguage ();
        if (!TextUtils.isEmpty (language)) {
            for (String matchingLanguage : context.getResources ().getStringArray (R.array.CONFIG_LANGUAGES)) {
                if (language.startsWith (matchingLanguage)) {
                    return matchingLanguage;
                }
            }
        }
        return context.getString (R.string.CONFIG_LANGUAGE_ENGLISH);
    }

    private static SharedPreferences getPreferences (Context context) {
        return context.getSharedPreferences ("com.brivibex.dordelix.cache.SP_GENERAL_NAME", Context.MODE_PRIVATE);
    }

    public static String getApplicationLanguage (Context context) {
        if (applicationLanguage == null) {
            // The default language is resolved on every first read, even when a value is stored,
            // because the argument is evaluated before getString runs.
            applicationLanguage = getPreferences (context).getString ("com.brivibex.dordelix.cache.SP_APPLICATION_LANGUAGE", resolveDefaultLanguage (context));
        }
        return applicationLanguage;
    }

    public static Integer getCommissioningLastCoolerId (Context context) {
        if (commissioningLastCoolerId == null) {
            // With no stored id this returns -1 and caches it, so later calls skip the file.
            commissioningLastCoolerId = getPreferences (context).getInt ("com.brivibex.dordelix.cache.SP_COMMISSIONING_LAST_COOLER_MODEL_ID", -1);
        }
        return commissioningLastCoolerId;
    }

    public static String getCommissioningLastCoolerModelName (Context context) {
        // With no stored name, getString returns null and the field stays null, so every call
        // reads the file again until a name is set.
        if (commissioningLastCoolerModelName == null) {
            commissioningLastCoolerModelName = getPreferences (context).getString ("com.brivibex.dordelix.cache.SP_COMMISSIONING_LAST_COOLER_MODEL_NAME", null);
        }
        return commissioningLastCoolerModelName;
    }

    public static Long getLastDropboxUploadTimestamp (Context context) {
        if (lastDropboxUploadTimestamp == null) {
            // Zero stands for no upload recorded; it is cached like any other value.
            lastDropboxUploadTimestamp = getPreferences (context).getLong ("com.brivibex.dordelix.cache.SP_LAST_DROPBOX_UPLOAD_TIMESTAMP", 0);
        }
        return lastDropboxUploadTimestamp;
    }

    public static Long getLastInternetConnectionErrorTimestamp (Context context) {
        if (lastInternetConnectionErrorTimestamp == null) {
            lastInternetConnectionErrorTimestamp = getPreferences (context).getLong ("com.brivibex.dordelix.cache.SP_LAST_INTERNET_CONNECTION_ERROR_TIMESTAMP", 0);
        }
        return lastInternetConnectionErrorTimestamp;
    }

    public static boolean isAutoSync (Context context) {
        if (autoSync == null) {
            autoSync = getPreferences (context).getBoolean ("com.brivibex.dordelix.cache.SP_AUTO_SYNC", false);
        }
        return autoSync;
    }

    /**
     * Setting null makes putString remove the key. The next getter call after a restart then
     * resolves the default language again; within this process it returns the cached null.
     */
    public static void setApplicationLanguage (Context context, String applicationLanguage) {
        MainPreferences.applicationLanguage = applicationLanguage;
        getPreferences (context).edit ().putString ("com.brivibex.dordelix.cache.SP_APPLICATION_LANGUAGE", applicationLanguage).apply ();
    }

    /**
     * The file write from apply completes in the background, but the static field changes
     * immediately.
     */
    public static void setAutoSync (Context context, boolean autoSync) {
        MainPreferences.autoSync = autoSync;
        getPreferences (context).edit ().putBoolean ("com.brivibex.dordelix.cache.SP_AUTO_SYNC", autoSync).apply ();
    }

    /**
     * commissioningLastCoolerId must be non-null, since putInt unboxes it to an int.
     */
    public static void setCommissioningLastCoolerId (Context context, Integer commissioningLastCoolerId) {
        MainPreferences.commissioningLastCoolerId = commissioningLastCoolerId;
        getPreferences (context).edit ().putInt ("com.brivibex.dordelix.cache.SP_COMMISSIONING_LAST_COOLER_MODEL_ID", commissioningLastCoolerId).apply ();
    }

    /**
     * Passing null removes the key, so after a restart the getter returns null and rereads the
     * file on each call.
     */
    public static void setCommissioningLastCoolerModelName (Context context, String commissioningLastCoolerModelName) {
        MainPreferences.commissioningLastCoolerModelName = commissioningLastCoolerModelName;
        getPreferences (context).edit ().putString ("com.brivibex.dordelix.cache.SP_COMMISSIONING_LAST_COOLER_MODEL_NAME", commissioningLastCoolerModelName).apply ();
    }

    /**
     * The timestamp must be non-null, since putLong unboxes it.
     */
    public static void setLastDropboxUploadTimestamp (Context context, Long lastDropboxUploadTimestamp) {
        MainPreferences.lastDropboxUploadTimestamp = lastDropboxUploadTimestamp;
        getPreferences (context).edit ().putLong ("com.brivibex.dordelix.cache.SP_LAST_DROPBOX_UPLOAD_TIMESTAMP", lastDropboxUploadTimestamp).apply ();
    }

    /**
     * The timestamp must be non-null, since putLong unboxes it to a long.
     */
    public static void setLastInternetConnectionErrorTimestamp (Context context, Long lastInternetConnectionErrorTimestamp) {
        MainPreferences.lastInternetConnectionErrorTimestamp = lastInternetConnectionErrorTimestamp;
        getPreferences (context).edit ().putLong ("com.brivibex.dordelix.cache.SP_LAST_INTERNET_CONNECTION_ERROR_TIMESTAMP", lastInternetConnectionErrorTimestamp).apply ();
    }

}
