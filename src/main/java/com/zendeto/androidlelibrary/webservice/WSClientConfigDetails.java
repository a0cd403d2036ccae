/*
 * Holds the relative path and key names for the client configuration request and parses its JSON
 * reply. Only the device password is taken from the reply and saved to SPreferences; the other
 * response keys are declared but not read here.
 */
package com.zendeto.androidlelibrary.webservice;

import android.content.Context;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.config.SPreferences;

import org.json.JSONObject;

public class WSClientConfigDetails {

    public static final String getURL() {
        return "controllers/mobilev2/info/clientConfig";
    }

    /**
     * Names of the request parameters that callers send with this path.
     */
    public static final class RQ_KEY {
        public static final String BDTOKEN = "bdToken";
        public static final String USERNAME = "userName";
    }

    public static final class RQ_VALUE {

    }

    public static final class RS_KEY {
        private static final String SUCCESS = "success";
        private static final String CLIENTCODE = "clientCode";
        private static final String CLIENTNAME = "clientName";
        private static final String TIMEZONEID = "timeZoneId";
        private static final String DEVICEPASSWORD = "devicePassword";
    }

    private static final String TAG = "WSClientConfigDetails";

    /**
     * Does nothing unless output is non-null and its success value is true. It then saves
     * devicePassword only if the key is present, so a previously stored password stays when the
     * key is missing. Any exception in this parse is logged and swallowed, so callers never see
     * one.
     */
    public static final synchronized void getClientConfigDetailsParser(Context context, JSONObject output) {

        try {

            if (output == null || !output.has(RS_KEY.SUCCESS)) {
                return;
            }

            if (!output.getBoolean(RS_KEY.SUCCESS)) {
                return;
            }

            if (output.has(RS_KEY.DEVICEPASSWORD)) {
                SPreferences.setClientConfigDevicePassword(context, output.getString(RS_KEY.DEVICEPASSWORD));
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

}
