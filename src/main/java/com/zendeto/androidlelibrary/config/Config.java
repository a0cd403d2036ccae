package com.zendeto.androidlelibrary.config;

import android.content.Context;
import android.text.TextUtils;

/**
 * The server root URL that web calls append their paths to.
 */
public final class Config {

    private Config() {
    }

    /** The URL of the server with this index (UrlPrefixUtils.getServerURL). */
    public static String getBaseURL(int prefixIndex) {
        return UrlPrefixUtils.getServerURL(prefixIndex);
    }

    /**
     * As getBaseURL(int), but when the index is the server the user picked at login, the URL
     * stored for that server is used. The melretia.baseUrl property wins over both.
     */
    public static String getBaseURL(Context context, int prefixIndex) {
        String override = System.getProperty(UrlPrefixUtils.BASE_URL_PROPERTY);
        if (TextUtils.isEmpty(override) && context != null && prefixIndex == SPreferences.getPrefix_Index(context)) {
            String serverUrl = SPreferences.getServerURL(context);
            if (!TextUtils.isEmpty(serverUrl)) {
                return serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
            }
        }
        return getBaseURL(prefixIndex);
    }
}
