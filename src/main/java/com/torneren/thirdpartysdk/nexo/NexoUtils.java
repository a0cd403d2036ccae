/*
 * Connects the NexoSync singleton to the app. An instance registers itself as that SDK's listener
 * and passes progress, completion and errors on to a NexoCallback. Call onCreate before connect,
 * because connect passes the stored context to syncCooler. The smartDevice field holds the last
 * device given to connect, and every callback reports that device. When a result carries new
 * readings, it gets the device name added, is encrypted, is written to a timestamped file and is
 * recorded in a SQLite model row.
 */
package com.torneren.thirdpartysdk.nexo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bugfender.sdk.MyBugfender;
import com.brivibex.dordelix.sdk.api.NexoError;
import com.brivibex.dordelix.sdk.api.NexoSync;
import com.brivibex.dordelix.sdk.api.NexoSyncListener;
import com.torneren.thirdpartysdk.nexo.callback.NexoCallback;
import com.torneren.thirdpartysdk.nexo.sqlite.SQLiteNexoModel;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.encryption.AdvancedEncryptionStandard;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class NexoUtils implements NexoSyncListener {
    private static final String TAG = "NexoUtils";
    private static final int NO_OF_CONNECTION_ATTEMPT = 3;
    private Context context = null;

    private NexoCallback nexoCallback = null;
    private SmartDevice smartDevice = null;

    /**
     * Authorizes on the calling thread and returns the success flag. Any exception is logged and
     * becomes false. Because the method is static synchronized, concurrent calls run one at a
     * time.
     */
    public static synchronized boolean authorized(final Context context) {
        try {
            return NexoSync.getInstance().authorize(context.getApplicationContext()).isSuccess();
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return false;
    }

    /**
     * Each call builds a one-thread executor, queues the authorize call and shuts the executor
     * down at once, so the queued task still runs but the call returns immediately. The result is
     * discarded.
     */
    public static synchronized void authorizedAsync(final Context context) {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                NexoSync.getInstance().authorize(context.getApplicationContext()).isSuccess();
            }
        });
        executor.shutdown();
    }


    /**
     * Returns the last ten characters of a name that contains NEXO and is longer than ten
     * characters. For example, an 18-character name ending in 1234567890 gives 1234567890. Null,
     * empty or too-short names, and names without NEXO, give an empty string.
     */
    public static String getNexoId(String deviceName) {
        String nexoID = "";

        if (!TextUtils.isEmpty(deviceName) && deviceName.length() > 10) {
            if (deviceName.contains("NEXO")) {
                nexoID = deviceName.substring(deviceName.length() - 10);
            }
        }
        return nexoID;
    }

    public static String getNexoId(SmartDevice smartDevice) {
        String nexoID = "";
        if (TextUtils.isEmpty(smartDevice.getName())) {
            return nexoID;
        } else {
            return getNexoId(smartDevice.getName());
        }
    }


    /**
     * The context stored here is the one used both for syncing and for the dump directory.
     */
    public void onCreate(Context context, NexoCallback nexoCallback) {
        this.context = context;
        this.nexoCallback = nexoCallback;
    }

    /**
     * After this, callbacks from a sync that is still running are dropped, because each one checks
     * nexoCallback for null.
     */
    public void onDestroy() {
        this.context = null;
        this.nexoCallback = null;
    }

    public void connect(SmartDevice smartDevice) {
        this.smartDevice = smartDevice;
        NexoSync.getInstance().syncCooler(context, getNexoId(smartDevice), NO_OF_CONNECTION_ATTEMPT, this);
    }

    public void connect(SmartDevice smartDevice, String nexoId) {
        this.smartDevice = smartDevice;
        NexoSync.getInstance().syncCooler(context, nexoId, NO_OF_CONNECTION_ATTEMPT, this);
    }

    /**
     * Progress arrives as a fraction and is scaled and truncated, so 0.427 becomes 42.
     */
    @Override
    public void onCoolerProgress(String s, float v) {
        if (nexoCallback != null) {
            nexoCallback.onNexoProgress(smartDevice, (int) (v * 100));
        }
    }

    /**
     * The callback still hears of completion when data is null or is not valid JSON. In those
     * cases hasNewData stays false and nothing is saved.
     */
    @Override
    public void onSuccess(String nexoId, String data) {
        boolean hasNewData = false;
        if (data != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                hasNewData = hasNewData(jsonObject);
                if (hasNewData) {
                    saveDownload(data);
                }
            } catch (JSONException e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
        if (nexoCallback != null) {
            nexoCallback.onNexoLoadComplete(smartDevice, data, hasNewData);
        }
    }

    @Override
    public void onError(String s, NexoError nexoError) {
        if (nexoCallback != null) {
            nexoCallback.onNexoLoadError(smartDevice, nexoError);
        }
    }

    /**
     * Parses the data again, so the added SerialNumber changes only this copy. If the
     * NexoController object is missing, the method throws before any file is written, and the
     * exception is printed.
     */
    private synchronized void saveDownload(String deviceData) {
        try {
            if (smartDevice != null) {
                if (smartDevice.getAddress() != null) {
                    JSONObject jsonObject = new JSONObject(deviceData);
                    JSONObject nexoObject = jsonObject.getJSONObject("NexoController");
                    nexoObject.put("SerialNumber", smartDevice.getName());

                    String tempDeviceData = jsonObject.toString();
                    // The name carries the current time in milliseconds, so each download gets its
                    // own file.
                    String dumpFilePath = getContext().getExternalFilesDir(null)
                            + File.separator
                            + "ND_"
                            + System.currentTimeMillis()
                            + ".json";

                    // A row is saved only after the encrypted write reports success.
                    boolean result = Utils.WriteString(dumpFilePath, new AdvancedEncryptionStandard().encrypt(tempDeviceData));
                    if (result) {
                        SQLiteNexoModel nexoModel = new SQLiteNexoModel();
                        nexoModel.setDeviceName(smartDevice.getName());
                        nexoModel.setJsonFilePath(dumpFilePath);
                        // lastSeen is stored in seconds, while timeStamp stays in milliseconds.
                        nexoModel.setLastSeen(System.currentTimeMillis() / 1000L);
                        nexoModel.setTimeStamp(System.currentTimeMillis());
                        nexoModel.save(context);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Data counts as new when Payload holds any of AppTemp, DoorCount or MotionCount. A missing
     * Payload is caught and yields false. The logs print null for any key that is absent.
     */
    private boolean hasNewData(JSONObject jsonObject) {
        boolean result = false;
        try {
            JSONObject payloadObject = jsonObject.getJSONObject("Payload");
            MyBugfender.Log.d(TAG, "NEXO hasTempData -> " + payloadObject.optJSONObject("AppTemp"), Log.INFO);
            MyBugfender.Log.d(TAG, "NEXO hasDoorCount -> " + payloadObject.optJSONObject("DoorCount"), Log.INFO);
            MyBugfender.Log.d(TAG, "NEXO hasMotionCount -> " + payloadObject.optJSONObject("MotionCount"), Log.INFO);

            if (payloadObject.has("AppTemp") || payloadObject.has("DoorCount") || payloadObject.has("MotionCount")) {
                result = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    private Context getContext() {
        return context;
    }


}
