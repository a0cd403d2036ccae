/*
 * Reads a client configuration reply and stores the device password from it in preferences.
 * getClientConfigDetailsParser stores the password only when the object is non-null, success is
 * present and true, and the password key exists; otherwise nothing changes. Parsing errors are
 * logged and swallowed.
 */
package com.zendeto.androidlelibrary.sdk.webservice;

import android.content.Context;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.config.SPreferences;

import org.json.JSONObject;

public class WSClientConfigDetails {

    private static final String TAG = "WSClientConfigDetails";

    public static final class RQ_KEY {
        public static final String BDTOKEN = "bdToken";
        public static final String USERNAME = "userName";
    }

    public static final class RQ_VALUE {

    }

    /**
     * Of these keys, the parser reads only SUCCESS and DEVICEPASSWORD.
     */
    public static final class RS_KEY {
        private static final String SUCCESS = "success";
        private static final String CLIENTNAME = "clientName";
        private static final String CLIENTCODE = "clientCode";
        private static final String TIMEZONEID = "timeZoneId";
        private static final String DEVICEPASSWORD = "devicePassword";
    }

    public static final synchronized void getClientConfigDetailsParser(Context context, JSONObject mainObject) {
        try {
            if (mainObject != null) {
                if (mainObject.has(WSClientConfigDetails.RS_KEY.SUCCESS)) {
                    // getBoolean accepts true, false or their strings. Any other value throws, for
                    // example "yes", and that exception only reaches the log.
                    if (mainObject.getBoolean(WSClientConfigDetails.RS_KEY.SUCCESS)) {
                        if (mainObject.has(WSClientConfigDetails.RS_KEY.DEVICEPASSWORD))
                            SPreferences.setClientConfigDevicePassword(context, String.valueOf(mainObject.getString(WSClientConfigDetails.RS_KEY.DEVICEPASSWORD)));
                    }
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    public static final String getURL() {
        // Relative path for the client configuration request.
        return "controllers/mobilev2/info/clientConfig";
    }
}
