/*
 * Runs one data download from a NEXO-named BLE device through the Dordelix SDK and reports
 * progress, completion or errors to a DordelixInternalCallback. onCreate must set the context and
 * callback before connect, and onDestroy clears them again. connect resets three flags that the
 * SDK callbacks update, and onDeviceDisconnected reads those flags to choose which error to
 * report, if any. A download whose Payload holds AppTemp, DoorCount or MotionCount is encrypted,
 * written to a file in the app's external files directory and recorded in a SQLite row.
 */
package com.torneren.thirdpartysdk.nexo;

import android.content.Context;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.dordelix.sdk.ble.DordelixDevice;
import com.dordelix.sdk.ble.callback.DordelixCallback;
import com.dordelix.sdk.exception.DordelixBleError;
import com.dordelix.sdk.model.device.DordelixIdentifier;
import com.torneren.thirdpartysdk.nexo.callback.DordelixInternalCallback;
import com.torneren.thirdpartysdk.nexo.sqlite.SQLiteDordelixModel;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.encryption.AdvancedEncryptionStandard;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DordelixUtils {
    private static final String TAG = "DordelixUtils";
    private static final int NO_OF_CONNECTION_ATTEMPT = 1;

    private Context context = null;
    private DordelixInternalCallback dordelixInternalCallback = null;

    private DordelixDevice dordelixDevice = null;
    private SmartDevice smartDevice = null;
    /**
     * Set when the SDK reports a connection, so onDeviceDisconnected can tell a failed connection
     * from a session that ended.
     */
    private boolean isConnected = false;
    /**
     * Together with isDataDownloaded, decides whether a disconnect after connecting still needs a
     * DATA_SOURCE_NOT_FOUND report.
     */
    private boolean isErrorGenerated = false;
    private boolean isDataDownloaded = false;

    /**
     * Returns the last ten characters of a name longer than ten characters that contains NEXO,
     * matched case-sensitively, and otherwise an empty string. For example, NEXO1234567890 has 14
     * characters and gives 1234567890.
     */
    public static String getDordelixId(String deviceName) {
        return (!TextUtils.isEmpty(deviceName) && deviceName.length() > 10 && deviceName.contains("NEXO")) ? deviceName.substring(deviceName.length() - 10) : "";
    }

    public static String getDordelixId(SmartDevice smartDevice) {
        // A null or empty name gives an empty string, but smartDevice itself must not be null.
        return TextUtils.isEmpty(smartDevice.getName()) ? "" : getDordelixId(smartDevice.getName());
    }

    /**
     * Must be called before connect, because connect passes the stored context to DordelixDevice,
     * and saveDownload uses it for the file directory and the encryption.
     */
    public void onCreate(Context context, DordelixInternalCallback dordelixInternalCallback) {
        this.context = context;
        this.dordelixInternalCallback = dordelixInternalCallback;
    }

    /**
     * Callbacks arriving after this are dropped, because every report checks
     * dordelixInternalCallback for null first.
     */
    public void onDestroy() {
        context = null;
        dordelixInternalCallback = null;
    }

    public void connect(SmartDevice smartDevice) {
        // Resetting the flags for every connection keeps an earlier session from steering this
        // session's disconnect handling.
        isConnected = false;
        isErrorGenerated = false;
        isDataDownloaded = false;
        this.smartDevice = smartDevice;
        DordelixIdentifier dordelixIdentifier = null;
        // With no device the identifier stays null and is passed to DordelixDevice as is.
        if (smartDevice != null) {
            dordelixIdentifier = new DordelixIdentifier(smartDevice.getName());
            dordelixIdentifier.setBluetoothDevice(smartDevice.getDevice());
        }

        DordelixCallback dordelixCallback = new DordelixCallback() {

            @Override
            public void onUpdate(DordelixIdentifier identifier, String message) {
            }

            @Override
            public void onLogUpdate(DordelixIdentifier identifier, String message) {
            }

            @Override
            public void onDeviceConnected(DordelixIdentifier identifier) {
                isConnected = true;
            }

            @Override
            public void onDeviceDisconnected(DordelixIdentifier identifier) {
                // A disconnect before any connection reports DEVICE_DISCONNECTED. After a
                // connection, DATA_SOURCE_NOT_FOUND is reported only if no error and no download
                // came first. A disconnect that follows a download or an error reports nothing
                // more.
                if (dordelixInternalCallback != null && !isConnected) {
                    dordelixInternalCallback.onDordelixLoadError(DordelixUtils.this.smartDevice, new DordelixBleError(DordelixBleError.DordelixBleErrorType.DEVICE_DISCONNECTED));
                } else if (dordelixInternalCallback != null && !isErrorGenerated && !isDataDownloaded) {
                    dordelixInternalCallback.onDordelixLoadError(DordelixUtils.this.smartDevice, new DordelixBleError(DordelixBleError.DordelixBleErrorType.DATA_SOURCE_NOT_FOUND));
                }
            }

            @Override
            public void onUpdateRssi(DordelixIdentifier identifier, int rssi, int txPower, double accuracy, String address) {
            }

            @Override
            public void onFWUpdate(DordelixIdentifier identifier, String apkPath) {

            }

            @Override
            public void onDataDownloaded(DordelixIdentifier identifier, boolean success, String data) {
                // This flag is set even when data is null, so the disconnect that follows is not
                // turned into an error.
                isDataDownloaded = true;
                boolean hasNewData = false;
                // Null data skips parsing, and completion is still reported with hasNewData false.
                if (data != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        hasNewData = hasNewData(jsonObject);
                        // Only downloads with at least one of the three counters are saved.
                        // Malformed JSON is logged and counts as no new data.
                        if (hasNewData) {
                            saveDownload(data);
                        }
                    } catch (JSONException e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                }
                if (dordelixInternalCallback != null) {
                    // Completion is reported after the save attempt. saveDownload catches its own
                    // failures, so hasNewData can be true even when nothing was stored.
                    dordelixInternalCallback.onDordelixLoadComplete(DordelixUtils.this.smartDevice, data, hasNewData);
                }
            }

            @Override
            public void onDataProgress(DordelixIdentifier identifier, int percent, String message) {
                if (dordelixInternalCallback != null) {
                    dordelixInternalCallback.onDordelixProgress(DordelixUtils.this.smartDevice, percent, message);
                }
            }

            @Override
            public void onError(DordelixIdentifier identifier, DordelixBleError error) {
                // Setting this flag stops the disconnect that follows from reporting a second
                // error.
                isErrorGenerated = true;
                if (dordelixInternalCallback != null) {
                    dordelixInternalCallback.onDordelixLoadError(DordelixUtils.this.smartDevice, error);
                }
            }
        };

        dordelixDevice = new DordelixDevice(context, false, true, dordelixIdentifier, dordelixCallback);
        if (dordelixDevice != null) {
            // A new connection starts only when the SDK reports the device as disconnected;
            // otherwise this call disconnects it.
            if (dordelixDevice.isDisconnected()) {
                dordelixDevice.connectDevice();
            } else {
                dordelixDevice.disconnectDevice();
            }
        }
    }

    /**
     * Synchronized on this instance, so overlapping saves run one at a time.
     */
    private synchronized void saveDownload(final String nexo) {
        try {
            JSONObject mainObject;
            // With no device address nothing is saved, yet the caller still reports completion
            // with hasNewData true.
            if (smartDevice == null || smartDevice.getAddress() == null) {
                return;
            } else {
                mainObject = new JSONObject(nexo);
            }
            // The file name is ND_ followed by the current millisecond clock value.
            String filePath = getContext().getExternalFilesDir(null) + File.separator + "ND_" + System.currentTimeMillis() + ".json";
            String dataToWrite = mainObject.toString();
            AdvancedEncryptionStandard aes = new AdvancedEncryptionStandard(context);
            // The file holds the encrypted text, not the plain JSON.
            dataToWrite = aes.encrypt(dataToWrite);
            boolean isWritten = Utils.WriteString(filePath, dataToWrite);
            // A database row is added only after the file was written successfully, so each row
            // points to a written file.
            if (isWritten) {
                SQLiteDordelixModel sqLiteDordelixModel = new SQLiteDordelixModel();
                sqLiteDordelixModel.setDeviceName(smartDevice.getName());
                sqLiteDordelixModel.setJsonFilePath(filePath);
                // lastSeen is in seconds, while timeStamp is in milliseconds.
                sqLiteDordelixModel.setLastSeen(System.currentTimeMillis() / 1000L);
                sqLiteDordelixModel.setTimeStamp(System.currentTimeMillis());
                sqLiteDordelixModel.save(context);
            }
        } catch (Exception e) {
            // Failures in encryption, writing or saving are only printed, and they are not passed
            // to the callback.
            e.printStackTrace();
        }
    }

    private boolean hasNewData(JSONObject jsonObject) {
        try {
            JSONObject payload = jsonObject.getJSONObject("Payload");
            MyBugfender.Log.d(TAG, "Dordelix hasTempData -> " + payload.optJSONObject("AppTemp"), 4);
            MyBugfender.Log.d(TAG, "Dordelix hasDoorCount -> " + payload.optJSONObject("DoorCount"), 4);
            MyBugfender.Log.d(TAG, "Dordelix hasMotionCount -> " + payload.optJSONObject("MotionCount"), 4);
            // Only the presence of a key counts, so a key whose value is JSON null still returns
            // true.
            return payload.has("AppTemp") || payload.has("DoorCount") || payload.has("MotionCount");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private Context getContext() {
        return context;
    }
}
