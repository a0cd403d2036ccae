package com.torneren.wellington;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 *  Used to store and retrive the required data that we need to store for our purpose
 *  This Class is not into consideration of SDK.
 */
public final class WellingtonPreference {

    /**
     * Format for the per-device key, e.g. MAC "AA:BB:CC:DD:EE:FF" stripped to "AABBCCDDEEFF" gives
     * "LastTimeAABBCCDDEEFF".
     */
    private static final String LastEventsAndStatsTimestamp     = "LastTime%s";

    /**
     * @Description -> By Removing ":" from the string , we are converting the MACAddress of Wellington and converting that
     * in One distinct string, so that we can use this MAC Address as key to start of our DB specific to that Wellington
     * @param MACAddress -> Mac Address of Wellington
     * @return -> MAC Address of Wellington without ":" value, or an empty string
     */
    public String getMACAddress(String MACAddress){
        try {
            // Only ':' is removed; null or empty input returns "", which would make every such
            // device share the key "LastTime".
            if(!TextUtils.isEmpty(MACAddress))
                return MACAddress.replace(":","");
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    private SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.edit();
    }

    /**
     * defaultValue is unboxed for getLong, so it must not be null.
     */
    private Long getPreferenceAsLong(final Context context, String key, final Long defaultValue) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getLong(key, defaultValue);

    }

    private void setPreferenceAsLong(final Context context, String key, final Long value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putLong(key, value);
        // commit writes synchronously on the calling thread; its success result is ignored.
        editor.commit();
    }


    /**
     *
     * @param context -> Context of App
     * @param MAC -> MAC Address of Wellington without ":" value
     * @return long value
     */
    public Long getLastEventsAndStatsTimestamp(final Context context,String MAC) {
        // Returns 0 until a timestamp has been stored for this MAC. The MAC must already be
        // stripped of ':', or a different key is read.
        return this.getPreferenceAsLong(context, String.format(LastEventsAndStatsTimestamp,MAC),0l);
    }

    /**
     *
     * @param context -> Context of App
     * @param MAC -> MAC Address of Wellington without ":" value
     * @param lasttimestamp -> Movement TimeStamp
     */
    public void setLastEventsAndStatsTimestamp(final Context context,String MAC, long lasttimestamp) {
        this.setPreferenceAsLong(context, String.format(LastEventsAndStatsTimestamp,MAC), lasttimestamp);
    }
}
