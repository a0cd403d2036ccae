/*
 * Collects app and device details (version name and code, Android ID, Wi-Fi MAC address, OS name,
 * API level and release, model and manufacturer) and renders them either as a JSON string with
 * optional latitude and longitude or as newline-separated text. Every static method is
 * synchronized on the class, so calls from different threads run one at a time, and the two report
 * builders re-enter the other getters under the same lock. Most getters catch their own
 * exceptions, log them with MyBugfender and fall back to an empty string or 0, so one failing
 * value does not stop the report.
 */
package com.melretia.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.melretia.main.R;
import com.zendeto.androidlelibrary.config.Utils;

import java.lang.reflect.Field;

import org.json.JSONObject;

public final class AppInfoUtils {
    private static final String TAG = AppInfoUtils.class.getCanonicalName();

    /**
     * Private constructor so the class is used only through its static methods.
     */
    private AppInfoUtils() {
    }

    /**
     * Upper-cases only the first character and leaves the rest untouched, e.g. "samsung" becomes
     * "Samsung" and "Pixel" is returned as is; null or empty input gives "".
     */
    private static synchronized String capitalize(String str) {
        String capitalized = "";
        try {
            if (!TextUtils.isEmpty(str)) {
                char charFirstLetter = str.charAt(0);
                if (Character.isUpperCase(charFirstLetter)) {
                    capitalized = str;
                } else {
                    capitalized = Character.toUpperCase(charFirstLetter) + str.substring(1);
                }
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }

        return capitalized;
    }

    /**
     * Returns "" when the package lookup fails, so callers never get null from a failed lookup.
     */
    public static synchronized String getAppVersion(Context context) {
        String appVersionName = "";
        try {
            appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
        return appVersionName;
    }

    /**
     * Falls back to 0 on failure, which callers cannot tell apart from a real version code of 0.
     */
    public static synchronized int getAppVersionCode(Context context) {
        int appVersionCode = 0;
        try {
            appVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
        return appVersionCode;
    }

    public static synchronized String getAndroidId(Context context) {
        String androidId = "";
        try {
            // Prefixing with "" turns a null lookup result into the text "null" rather than a null
            // reference.
            androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
        return androidId;
    }

    /**
     * Delegates to the library Utils without a try block, so any exception it throws reaches the
     * caller; in getJsonString that ends the JSON early.
     */
    public static final synchronized  String getWifiMacAddress(Context context) {
        return Utils.getWIFIMacAddress(context);
    }

    private static synchronized String getOSName() {
        String osName = "";
        try {
            // Picks the VERSION_CODES field at index SDK_INT + 1; with SDK_INT 30 the array must
            // hold at least 32 fields and index 31 is read, otherwise the name stays "".
            final Field[] fields = Build.VERSION_CODES.class.getFields();
            if (fields != null && fields.length > (Build.VERSION.SDK_INT + 1)) {
                osName = fields[Build.VERSION.SDK_INT + 1].getName();
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
        return osName;
    }

    private static synchronized String getOSAPILevel() {
        // Plain decimal text of the API level, e.g. "30".
        String osAPILevel = "" + android.os.Build.VERSION.SDK_INT;
        return osAPILevel;
    }

    private static synchronized String getOSVersion() {
        String osVersionRelease = "" + android.os.Build.VERSION.RELEASE;
        return osVersionRelease;
    }

    private static synchronized String getDeviceModel() {
        String deviceModel = "";
        try {
            String mDeviceModel = Build.MODEL;
            // An empty model string skips capitalize and yields "".
            if (!TextUtils.isEmpty(mDeviceModel)) {
                deviceModel = capitalize(mDeviceModel);
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
            deviceModel = "";
        }
        return deviceModel;
    }

    public static synchronized String getDeviceManufacturer() {
        String deviceManufacturer = "";
        try {
            String mDeviceManufacturer = Build.MANUFACTURER;
            if (!TextUtils.isEmpty(mDeviceManufacturer)) {
                deviceManufacturer = capitalize(mDeviceManufacturer);
            }

        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
        return deviceManufacturer;
    }

    public static synchronized String getJsonString(Context context, String LatitudeText, String LongitudeText) {
        JSONObject jsnObject = new JSONObject();
        try {
            // Keys are added in order, so an exception partway still returns the JSON built up to
            // that point.
            jsnObject.put("AppName", context.getString(R.string.application_name));
            jsnObject.put("AppVersion", getAppVersion(context));
            // The version code is stored as text, not as a JSON number.
            jsnObject.put("AppVersionCode", "" + getAppVersionCode(context));
            // Latitude and Longitude are left out entirely when null, so the JSON may lack these
            // keys.
            if (LatitudeText != null) {
                jsnObject.put("Latitude", LatitudeText);
            }
            if (LongitudeText != null) {
                jsnObject.put("Longitude", LongitudeText);
            }
            jsnObject.put("AndroidId", getAndroidId(context));
            jsnObject.put("WifiMacAddress", getWifiMacAddress(context));
            jsnObject.put("OSName", getOSName());
            jsnObject.put("OSAPILevel", getOSAPILevel());
            jsnObject.put("OSVersion", getOSVersion());
            jsnObject.put("DeviceModel", getDeviceModel());
            jsnObject.put("DeviceManufacturer", getDeviceManufacturer());

        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
        return jsnObject.toString();
    }

    public static synchronized String toString(Context context) {
        String s = "";
        try {
            // Same fields as the JSON form minus latitude and longitude, one "Key : value" pair
            // per line; "" if anything throws.
            s = "AppName : " + context.getString(R.string.application_name) + "\nAppVersion : " + getAppVersion(context) + "\nAppVersionCode : " + getAppVersionCode(context) + "\nAndroidId : " + getAndroidId(context) + "\nWifiMacAddress : " + getWifiMacAddress(context) + "\nOSName : " + getOSName() + "\nOSAPILevel : " + getOSAPILevel() + "\nOSVersion : " + getOSVersion() + "\nDeviceModel : " + getDeviceModel() + "\nDeviceManufacturer : " + getDeviceManufacturer();
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
        return s;
    }
}
