/*
 * Downloads a localisation JSON document over HTTP, writes it unchanged into the app's private
 * files directory, records its name and version in preferences, and reloads Language from it. A
 * lazily created singleton exposes one blocking method. The prefix index picks the base URL, and
 * the request sends the version Language currently holds. The body is parsed before anything is
 * written, so a body that is not a JSON object never reaches disk.
 */
package com.zendeto.androidlelibrary.localization.webservice;

import android.content.Context;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.init.SDKInsigma;
import com.zendeto.androidlelibrary.localization.Language;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the localisation file from the server (GET
 * Controllers/mobilev2/info/localization?bdToken=..&version=..), keeps it in the app's files
 * folder under the file name the answer gives, and reloads Language from it.
 */
public final class LanguageUtils {
    private static final String TAG = LanguageUtils.class.getSimpleName();
    public static final String URL_PATH = "Controllers/mobilev2/info/localization";
    public static final String DEFAULT_FILE_NAME = "localization.json";

    private static LanguageUtils instance = null;

    private LanguageUtils() {
    }

    /**
     * Synchronized so that concurrent first calls still create just one instance.
     */
    public static synchronized LanguageUtils getInstance() {
        if (instance == null) {
            instance = new LanguageUtils();
        }
        return instance;
    }

    /**
     * Runs on the caller's thread.
     *
     * @return true when a file was stored and loaded.
     */
    public boolean getLocalizationFile(String bdToken, int prefixIndex) {
        Context context = SDKInsigma.getContext();
        // Without a context there is no base URL or files directory, so this returns before any
        // network work.
        if (context == null) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            String url = Config.getBaseURL(context, prefixIndex) + URL_PATH + "?bdToken=" + Utils.getURLEncode(bdToken)
                    + "&version=" + Language.getVersion();
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The stored value is scaled by 1000, so 15 becomes 15000 ms, and it is used for both
            // connect and read.
            int timeout = (int) (SPreferences.getServerConnectionTimeout(context) * 1000L);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // Any status other than 200, including 204, counts as failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                MyBugfender.Log.d(TAG, "Localization download failed: " + connection.getResponseCode());
                return false;
            }
            // The whole body is buffered because it is both parsed and written back out.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            }
            String text = body.toString("UTF-8");
            JSONObject root = new JSONObject(text);
            String fileName = root.optString("fileName", DEFAULT_FILE_NAME);
            // A name with a path separator, such as "../x", falls back to the default, so the file
            // stays inside the files directory.
            if (TextUtils.isEmpty(fileName) || fileName.contains("/") || fileName.contains("\\")) {
                fileName = DEFAULT_FILE_NAME;
            }
            try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
                out.write(text.getBytes("UTF-8"));
            }
            SPreferences.setLanguageFileName(context, fileName);
            // A missing version field keeps the version that was sent.
            SPreferences.setLanguageVersion(context, root.optInt("version", Language.getVersion()));
            Language.reload(context, fileName);
            return true;
        } catch (Exception e) {
            // IO, parse and write errors all end here and lead to false.
            MyBugfender.Log.e(TAG, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return false;
    }
}
