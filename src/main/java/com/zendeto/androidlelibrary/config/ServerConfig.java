/*
 * Supplies the servers offered at login, either from a JSON array bundled as a raw resource or
 * from the production server over HTTP. Both paths pass the array to parse, which maps it to
 * ServerInfoModel objects with Gson. getOfflineList runs on the calling thread and returns null on
 * any failure. fetchServerList runs on its own thread and posts exactly one result, possibly null,
 * to the main thread.
 */
package com.zendeto.androidlelibrary.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bugfender.sdk.MyBugfender;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.melretia.main.R;
import com.zendeto.androidlelibrary.model.ServerInfoModel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * The servers Login offers. The offline list ships in res/raw/server_list.json (id = prefix
 * index, name, url); fetchServerList asks the server for its current list
 * (Controllers/mobilev2/info/serverList, {"records": [...]}).
 */
public final class ServerConfig {
    private static final String TAG = ServerConfig.class.getSimpleName();
    public static final String SERVER_LIST_PATH = "Controllers/mobilev2/info/serverList";

    public interface ServerListCallback {
        /** On the main thread; null when the list could not be fetched. */
        void onServerList(List<ServerInfoModel> serverInfoList);
    }

    private ServerConfig() {
    }

    public static List<ServerInfoModel> getOfflineList(Context context) {
        // try-with-resources closes the stream even when parsing throws. The file must be one JSON
        // array, or getAsJsonArray throws and the method returns null.
        try (InputStream in = context.getResources().openRawResource(R.raw.server_list)) {
            return parse(JsonParser.parseString(Utils.readStringFromStream(in)).getAsJsonArray());
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return null;
    }

    public static String[] getServerNameList(List<ServerInfoModel> serverInfoList) {
        if (serverInfoList == null) {
            return new String[0];
        }
        // Names keep the list order, so an index picked from the names also indexes the list.
        String[] names = new String[serverInfoList.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = serverInfoList.get(i).getName();
        }
        return names;
    }

    /** Fetches the list off the main thread and hands it to the callback on the main thread. */
    public static void fetchServerList(Context context, ServerListCallback callback) {
        // The worker thread keeps only the application Context, not an Activity that might finish
        // before the request ends.
        final Context appContext = context.getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            List<ServerInfoModel> list = null;
            HttpURLConnection connection = null;
            try {
                if (Utils.isNetworkAvailable(appContext)) {
                    // The list always comes from the production index, whichever server the user
                    // picked.
                    String url = Config.getBaseURL(UrlPrefixUtils.PrefixIndex.PRODUCTION) + SERVER_LIST_PATH;
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    int timeout = (int) (SPreferences.getServerConnectionTimeout(appContext) * 1000L);
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        try (InputStream in = connection.getInputStream()) {
                            Utils.copy(in, body);
                        }
                        JsonElement json = JsonParser.parseString(body.toString("UTF-8"));
                        // The body may be a bare array or an object holding the array under
                        // "records". When there is no "records" key, parse receives null and the
                        // callback gets null.
                        list = parse(json.isJsonArray() ? json.getAsJsonArray() : json.getAsJsonObject().getAsJsonArray("records"));
                    }
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            final List<ServerInfoModel> result = list;
            // This post comes after the finally block, so the callback runs once on the main
            // thread even when there is no network, a non-200 code or an exception.
            mainHandler.post(() -> callback.onServerList(result));
        }, "ServerConfig").start();
    }

    /**
     * The TypeToken keeps the List element type, which Gson would otherwise lose to erasure.
     */
    private static List<ServerInfoModel> parse(JsonArray array) {
        return array == null ? null : new Gson().fromJson(array, new TypeToken<List<ServerInfoModel>>() {
        }.getType());
    }
}
