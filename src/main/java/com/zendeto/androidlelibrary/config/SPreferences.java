/*
 * Keeps user, server, location, module-access, service and timing settings in one private
 * SharedPreferences file, one key per value. Every accessor goes through prefs, so all of them
 * share that file. Each setter uses apply, which updates the in-memory values at once and writes
 * to disk in the background. A getter returns its default until its setter has run, and the
 * default lives only in the getter. A getter and its setter must therefore use the same key and
 * the same stored type.
 */
package com.zendeto.androidlelibrary.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendeto.androidlelibrary.init.SDKInsigma;

import java.io.File;

/**
 * The library's and the app's settings, kept in one SharedPreferences file. Each value has a
 * static getX(Context) / setX(Context, value) pair; a null Context falls back to the one given
 * to SDKInsigma.init.
 */
public final class SPreferences {
    /**
     * Changing this name makes every getter return its default, because values saved under the old
     * name are no longer read.
     */
    private static final String PREFERENCES_NAME = "zendeto_preferences";

    private SPreferences() {
    }

    /**
     * getSharedPreferences hands back the same instance for the same name within a process, so
     * opening it on every call does not reload the file.
     */
    private static SharedPreferences prefs(Context context) {
        Context ctx = context != null ? context : SDKInsigma.getContext();
        return ctx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Accuracy is kept as text, like Latitude and Longitude below, and reads "0" until it is set.
     */
    public static String getAccuracy(Context context) {
        return prefs(context).getString("Accuracy", "0");
    }

    public static void setAccuracy(Context context, String value) {
        prefs(context).edit().putString("Accuracy", value).apply();
    }

    public static int getAssociationPlace(Context context) {
        return prefs(context).getInt("AssociationPlace", 0);
    }

    public static void setAssociationPlace(Context context, int value) {
        prefs(context).edit().putInt("AssociationPlace", value).apply();
    }

    public static String getBdToken(Context context) {
        return prefs(context).getString("BdToken", "");
    }

    public static void setBdToken(Context context, String value) {
        prefs(context).edit().putString("BdToken", value).apply();
    }

    /**
     * SharedPreferences throws ClassCastException when a key is read with a getter of another type
     * than the one its setter stored. Moving a key such as this int to a long therefore breaks
     * values that are already saved.
     */
    public static int getCalibratedTXPower(Context context) {
        return prefs(context).getInt("CalibratedTXPower", -59);
    }

    public static void setCalibratedTXPower(Context context, int value) {
        prefs(context).edit().putInt("CalibratedTXPower", value).apply();
    }

    /**
     * Kept as a long and reads 30 until set.
     */
    public static long getDeviceConnectionTimeout(Context context) {
        return prefs(context).getLong("DeviceConnectionTimeout", 30L);
    }

    public static void setDeviceConnectionTimeout(Context context, long value) {
        prefs(context).edit().putLong("DeviceConnectionTimeout", value).apply();
    }

    /**
     * The diagnostics, factory-setup and provision-device access flags all read false until they
     * are written, so none counts as granted on a fresh install.
     */
    public static boolean getDeviceDiagnosticsModuleAccess(Context context) {
        return prefs(context).getBoolean("DeviceDiagnosticsModuleAccess", false);
    }

    public static void setDeviceDiagnosticsModuleAccess(Context context, boolean value) {
        prefs(context).edit().putBoolean("DeviceDiagnosticsModuleAccess", value).apply();
    }

    /**
     * Notifications read as enabled until set, while the sound and vibration flags below read
     * false.
     */
    public static boolean getEnableNotification(Context context) {
        return prefs(context).getBoolean("EnableNotification", true);
    }

    public static void setEnableNotification(Context context, boolean value) {
        prefs(context).edit().putBoolean("EnableNotification", value).apply();
    }

    public static boolean getFactorySetupModuleAccess(Context context) {
        return prefs(context).getBoolean("FactorySetupModuleAccess", false);
    }

    public static void setFactorySetupModuleAccess(Context context, boolean value) {
        prefs(context).edit().putBoolean("FactorySetupModuleAccess", value).apply();
    }

    /**
     * Returns the stored int boxed as an Integer, 100 until set. The setter takes an int, so a
     * null can never be stored under this key.
     */
    public static Integer getFetchDataRecordCount(Context context) {
        return prefs(context).getInt("FetchDataRecordCount", 100);
    }

    public static void setFetchDataRecordCount(Context context, int value) {
        prefs(context).edit().putInt("FetchDataRecordCount", value).apply();
    }

    /**
     * The count stays in the file across app starts and reads 0 until it is first set.
     */
    public static int getGattErrorCount(Context context) {
        return prefs(context).getInt("GattErrorCount", 0);
    }

    public static void setGattErrorCount(Context context, int value) {
        prefs(context).edit().putInt("GattErrorCount", value).apply();
    }

    public static Integer getImageDownloadMode(Context context) {
        return prefs(context).getInt("ImageDownloadMode", 0);
    }

    public static void setImageDownloadMode(Context context, Integer value) {
        prefs(context).edit().putInt("ImageDownloadMode", value).apply();
    }

    public static boolean getIsLimitLocation(Context context) {
        return prefs(context).getBoolean("IsLimitLocation", false);
    }

    public static void setIsLimitLocation(Context context, boolean value) {
        prefs(context).edit().putBoolean("IsLimitLocation", value).apply();
    }

    /**
     * Reads true until set, so before any login the app reports the user as logged out.
     */
    public static boolean getIsLogout(Context context) {
        return prefs(context).getBoolean("IsLogout", true);
    }

    public static void setIsLogout(Context context, boolean value) {
        prefs(context).edit().putBoolean("IsLogout", value).apply();
    }

    public static boolean getIsStop(Context context) {
        return prefs(context).getBoolean("IsStop", false);
    }

    public static void setIsStop(Context context, boolean value) {
        prefs(context).edit().putBoolean("IsStop", value).apply();
    }

    public static String getLastSentOn(Context context) {
        return prefs(context).getString("LastSentOn", "");
    }

    public static void setLastSentOn(Context context, String value) {
        prefs(context).edit().putString("LastSentOn", value).apply();
    }

    public static String getLatitude(Context context) {
        return prefs(context).getString("Latitude", "0");
    }

    public static void setLatitude(Context context, String value) {
        prefs(context).edit().putString("Latitude", value).apply();
    }

    public static String getLongitude(Context context) {
        return prefs(context).getString("Longitude", "0");
    }

    public static void setLongitude(Context context, String value) {
        prefs(context).edit().putString("Longitude", value).apply();
    }

    public static String getPassword(Context context) {
        return prefs(context).getString("Password", "");
    }

    public static void setPassword(Context context, String value) {
        prefs(context).edit().putString("Password", value).apply();
    }

    /**
     * The index of the server picked at login, 0 until set. Config.getBaseURL(Context, int)
     * compares its index with this one to decide whether to use the URL saved by setServerURL.
     */
    public static int getPrefix_Index(Context context) {
        return prefs(context).getInt("Prefix_Index", 0);
    }

    public static void setPrefix_Index(Context context, int value) {
        prefs(context).edit().putInt("Prefix_Index", value).apply();
    }

    public static boolean getProvisionDeviceModuleAccess(Context context) {
        return prefs(context).getBoolean("ProvisionDeviceModuleAccess", false);
    }

    public static void setProvisionDeviceModuleAccess(Context context, boolean value) {
        prefs(context).edit().putBoolean("ProvisionDeviceModuleAccess", value).apply();
    }

    public static boolean getQAMode(Context context) {
        return prefs(context).getBoolean("QAMode", false);
    }

    public static void setQAMode(Context context, boolean value) {
        prefs(context).edit().putBoolean("QAMode", value).apply();
    }

    /**
     * Boxed like FetchDataRecordCount, and reads -100 until set.
     */
    public static Integer getRSSIRange(Context context) {
        return prefs(context).getInt("RSSIRange", -100);
    }

    public static void setRSSIRange(Context context, int value) {
        prefs(context).edit().putInt("RSSIRange", value).apply();
    }

    public static boolean getRunAsService(Context context) {
        return prefs(context).getBoolean("RunAsService", false);
    }

    /**
     * Takes a boxed Boolean, which putBoolean unboxes.
     */
    public static void setRunAsService(Context context, Boolean value) {
        prefs(context).edit().putBoolean("RunAsService", value).apply();
    }

    public static boolean getRunContinuously(Context context) {
        return prefs(context).getBoolean("RunContinuously", false);
    }

    public static void setRunContinuously(Context context, boolean value) {
        prefs(context).edit().putBoolean("RunContinuously", value).apply();
    }

    /**
     * This value is in seconds. ServerConfig.fetchServerList multiplies it by 1000, so the default
     * 60 gives a 60000 ms connect timeout and the same read timeout.
     */
    public static long getServerConnectionTimeout(Context context) {
        return prefs(context).getLong("ServerConnectionTimeout", 60L);
    }

    public static void setServerConnectionTimeout(Context context, long value) {
        prefs(context).edit().putLong("ServerConnectionTimeout", value).apply();
    }

    public static String getServerName(Context context) {
        return prefs(context).getString("ServerName", "");
    }

    public static void setServerName(Context context, String value) {
        prefs(context).edit().putString("ServerName", value).apply();
    }

    /**
     * Reads 15 until set.
     */
    public static Integer getServiceFrequency(Context context) {
        return prefs(context).getInt("ServiceFrequency", 15);
    }

    public static void setServiceFrequency(Context context, int value) {
        prefs(context).edit().putInt("ServiceFrequency", value).apply();
    }

    public static boolean getUseGPSService(Context context) {
        return prefs(context).getBoolean("UseGPSService", false);
    }

    public static void setUseGPSService(Context context, boolean value) {
        prefs(context).edit().putBoolean("UseGPSService", value).apply();
    }

    public static boolean getUseNotificationSound(Context context) {
        return prefs(context).getBoolean("UseNotificationSound", false);
    }

    public static void setUseNotificationSound(Context context, boolean value) {
        prefs(context).edit().putBoolean("UseNotificationSound", value).apply();
    }

    public static boolean getUseNotificationVibration(Context context) {
        return prefs(context).getBoolean("UseNotificationVibration", false);
    }

    public static void setUseNotificationVibration(Context context, boolean value) {
        prefs(context).edit().putBoolean("UseNotificationVibration", value).apply();
    }

    public static String getUserName(Context context) {
        return prefs(context).getString("UserName", "");
    }

    public static void setUserName(Context context, String value) {
        prefs(context).edit().putString("UserName", value).apply();
    }

    /**
     * Reads 0 until set; its setter, setLanguageVersion, comes further down.
     */
    public static int getLanguageVersion(Context context) {
        return prefs(context).getInt("LanguageVersion", 0);
    }

    public static void setFactoryManufacturer(Context context, int value) {
        prefs(context).edit().putInt("FactoryManufacturer", value).apply();
    }

    public static void setInfoBDPageNumber(Context context, int value) {
        prefs(context).edit().putInt("InfoBDPageNumber", value).apply();
    }

    public static void setIsSessionExpired(Context context, boolean value) {
        prefs(context).edit().putBoolean("IsSessionExpired", value).apply();
    }

    public static void setIsUnauthorizedLoginRequired(Context context, boolean value) {
        prefs(context).edit().putBoolean("IsUnauthorizedLoginRequired", value).apply();
    }

    public static void setOutletRecordCount(Context context, int value) {
        prefs(context).edit().putInt("OutletRecordCount", value).apply();
    }

    /**
     * Config.getBaseURL(Context, int) returns this URL only for the index saved by
     * setPrefix_Index, and adds a trailing '/' when the URL has none.
     */
    public static void setServerURL(Context context, String value) {
        prefs(context).edit().putString("ServerURL", value).apply();
    }

    public static void setClientConfigDevicePassword(Context context, String value) {
        prefs(context).edit().putString("ClientConfigDevicePassword", value).apply();
    }

    /**
     * Utils.getBLEPassword falls back to this value when neither the device lists nor the caller
     * give a password. While it is still "", that method uses DefaultPassword.PWD_DEFAULT instead.
     */
    public static String getClientConfigDevicePassword(Context context) {
        return prefs(context).getString("ClientConfigDevicePassword", "");
    }

    public static String getServerURL(Context context) {
        return prefs(context).getString("ServerURL", "");
    }

    /**
     * Unlike the other getters, the caller supplies the default here, so two callers can see
     * different values for a key that was never set.
     */
    public static int getLocationAccuracyMode(Context context, int defaultValue) {
        return prefs(context).getInt("LocationAccuracyMode", defaultValue);
    }

    public static void setLocationAccuracyMode(Context context, int value) {
        prefs(context).edit().putInt("LocationAccuracyMode", value).apply();
    }

    /**
     * Stored as an int but returned as text. An id that was never set reads "0", and
     * setUserId(null) also stores 0, so the two cases look the same.
     */
    public static String getUserId(Context context) {
        return String.valueOf(prefs(context).getInt("UserId", 0));
    }

    public static void setUserId(Context context, Integer value) {
        prefs(context).edit().putInt("UserId", value != null ? value : 0).apply();
    }

    /** The time of the last online login, in milliseconds; 0 before the first one. */
    public static long getLastLogin(Context context) {
        return prefs(context).getLong("LastLogin", 0L);
    }

    /**
     * Takes no value: it stores the current time in milliseconds, which getLastLogin later
     * returns.
     */
    public static void setLastLogin(Context context) {
        prefs(context).edit().putLong("LastLogin", System.currentTimeMillis()).apply();
    }

    /**
     * Reads false until set.
     */
    public static boolean isVersionShowInTitle(Context context) {
        return prefs(context).getBoolean("IsVersionShowInTitle", false);
    }

    public static void setIsVersionShowInTitle(Context context, boolean value) {
        prefs(context).edit().putBoolean("IsVersionShowInTitle", value).apply();
    }

    /**
     * The folder images are saved to; SettingsActivity sets it through setImageFolder. The default,
     * the base folder, is made on first use, as the callers write into it at once.
     */
    public static String getStoragePath(Context context) {
        // An empty stored folder falls back to the base folder. That covers one that was never set
        // and one saved as "" through setImageFolder.
        String path = prefs(context).getString("ImageFolder", "");
        if (path.isEmpty()) {
            Context ctx = context != null ? context : SDKInsigma.getContext();
            File folder = Constants.getBaseFolder(ctx);
            // mkdirs returns false when the folder already exists as well as when it fails, so the
            // path is returned whatever mkdirs gives.
            folder.mkdirs();
            // The default ends with a separator, so a caller can append a file name directly. A
            // path saved by setImageFolder is returned exactly as stored, with or without one.
            path = folder.getAbsolutePath() + File.separator;
        }
        return path;
    }

    public static void setImageFolder(Context context, String value) {
        prefs(context).edit().putString("ImageFolder", value).apply();
    }

    public static void setLanguageVersion(Context context, int value) {
        prefs(context).edit().putInt("LanguageVersion", value).apply();
    }

    /** The localisation file last downloaded (Language reads it at start). */
    public static String getLanguageFileName(Context context) {
        // Reads "" until a language file has been recorded.
        return prefs(context).getString("LanguageFileName", "");
    }

    public static void setLanguageFileName(Context context, String value) {
        prefs(context).edit().putString("LanguageFileName", value).apply();
    }

    public static String getCurrentLanguageName(Context context) {
        return prefs(context).getString("CurrentLanguageName", "");
    }

    public static void setCurrentLanguageName(Context context, String value) {
        prefs(context).edit().putString("CurrentLanguageName", value).apply();
    }
}
