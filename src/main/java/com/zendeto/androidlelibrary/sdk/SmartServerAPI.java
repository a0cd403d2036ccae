/*
 * Gives an Android app one entry point for talking to the server. It stores the API token, the
 * server index and the timeout in preferences, and turns each public request into an asynchronous
 * HTTP task. Each kind of request is guarded by its own static, single-permit, fair semaphore. A
 * call that finds that permit taken returns false at once; otherwise it returns true and reports
 * its outcome later through CallbackUtils helpers, which receive the semaphore along with the
 * callback. The upload methods drain SQLite queues one row per request: the row goes into an
 * instance field, is posted, is deleted on success, and the method calls itself again until the
 * table is empty, while a failure stops the run and keeps the row. Association, whitelist, device
 * type and remote-command downloads are handed to dedicated web service tasks.
 */
package com.zendeto.androidlelibrary.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.torneren.location.GetLocationUtils;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.Constants;
import com.zendeto.androidlelibrary.config.FileUtils;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.UrlPrefixUtils;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.HttpModelDeviceDataBinaryUploadTask;
import com.zendeto.androidlelibrary.connectivity.HttpModelDeviceDataUploadTask;
import com.zendeto.androidlelibrary.connectivity.HttpTaskAsync;
import com.zendeto.androidlelibrary.model.HttpModel;
import com.zendeto.androidlelibrary.reader.BinaryReader;
import com.zendeto.androidlelibrary.sdk.callback.WSAssociationCallback;
import com.zendeto.androidlelibrary.sdk.callback.WSBinaryCallback;
import com.zendeto.androidlelibrary.sdk.callback.WSBinaryProgressCallback;
import com.zendeto.androidlelibrary.sdk.callback.WSCallback;
import com.zendeto.androidlelibrary.sdk.callback.WSCoolerCallback;
import com.zendeto.androidlelibrary.sdk.callback.WSDeviceCallback;
import com.zendeto.androidlelibrary.sdk.callback.WSRemoveAssociationCallback;
import com.zendeto.androidlelibrary.sdk.callback.WSStringCallback;
import com.zendeto.androidlelibrary.sdk.callback.WSStringProgressCallback;
import com.zendeto.androidlelibrary.sdk.callback.WSUploadCallback;
import com.zendeto.androidlelibrary.sdk.model.UploadStatusModel;
import com.zendeto.androidlelibrary.sdk.utils.CallbackUtils;
import com.zendeto.androidlelibrary.sdk.webservice.WSCheckCoolerAssociation;
import com.zendeto.androidlelibrary.sdk.webservice.WSCheckDeviceAssociation;
import com.zendeto.androidlelibrary.sdk.webservice.WSDataUploadDownloadLogStatus;
import com.zendeto.androidlelibrary.sdk.webservice.WSDeviceWhiteListData;
import com.zendeto.androidlelibrary.sdk.webservice.WSDoAssociation;
import com.zendeto.androidlelibrary.sdk.webservice.WSRemoteCommands;
import com.zendeto.androidlelibrary.sdk.webservice.WSRemoveAssociation;
import com.zendeto.androidlelibrary.sdk.webservice.WSSmartDeviceType;
import com.zendeto.androidlelibrary.sdk.webservice.WSWhiteListDevices;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;
import com.zendeto.androidlelibrary.sqlite.SqLiteDataUploadDownloadLog;
import com.zendeto.androidlelibrary.sqlite.SqLiteDeviceCommand;
import com.zendeto.androidlelibrary.sqlite.SqLiteDeviceData;
import com.zendeto.androidlelibrary.sqlite.SqLiteLocalImageModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteSmartDevicePingModel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one context and the per-instance upload state. The semaphores are static, so separate
 * instances still share one permit per request kind and cannot run the same kind of request at the
 * same time. Public methods are synchronized on the instance, which serialises setup and body
 * building. The network work runs later on a thread pool and re-enters this object through the
 * task handlers.
 */
@SuppressWarnings("unused")
public final class SmartServerAPI {
    /**
     * Logger tag: the fully qualified class name, passed to each MyBugfender call in this class.
     */
    private static final String TAG = SmartServerAPI.class.getName();

    /**
     * Permit counts for the semaphores below; each is 1, so at most one request of a given kind is
     * in flight across all instances.
     */
    private static final int WHITELIST_MAX_AVAILABLE = 1;
    private static final int DEVICE_WHITELIST_MAX_AVAILABLE = 1;
    private static final int REGISTER_HUBINFO_MAX_AVAILABLE = 1;
    private static final int PING_MAX_AVAILABLE = 1;
    private static final int UPLOADDATA_MAX_AVAILABLE = 1;
    private static final int UPLOAD_DATA_UPLOAD_DOWNLOADLOG_MAX_AVAILABLE = 1;
    private static final int DOWNLOAD_REMOTE_COMMANDS_MAX_AVAILABLE = 1;
    private static final int UPLOAD_REMOTE_COMMAND_SSTATUS_MAX_AVAILABLE = 1;

    private static final int CHECK_COOLER_ASSOCIATION_MAX_AVAILABLE = 1;
    private static final int CHECK_DEVICE_ASSOCIATION_MAX_AVAILABLE = 1;
    private static final int DO_ASSOCIATION_MAX_AVAILABLE = 1;
    private static final int REMOVE_ASSOCIATION_MAX_AVAILABLE = 1;
    private static final int SMART_DEVICE_TYPE_DFU_MAX_AVAILABLE = 1;

    /**
     * The second constructor argument makes these semaphores fair, but the request methods only
     * call tryAcquire without a timeout, which never waits and takes a free permit regardless of
     * ordering. A busy permit therefore makes a request return false rather than queue behind the
     * running one.
     */
    private static final Semaphore whiteListSemaphore = new Semaphore(WHITELIST_MAX_AVAILABLE, true);
    private static final Semaphore deviceWhiteListSemaphore = new Semaphore(DEVICE_WHITELIST_MAX_AVAILABLE, true);
    private static final Semaphore registerHubInfoSemaphore = new Semaphore(REGISTER_HUBINFO_MAX_AVAILABLE, true);
    private static final Semaphore pingSemaphore = new Semaphore(PING_MAX_AVAILABLE, true);
    private static final Semaphore uploadDataSemaphore = new Semaphore(UPLOADDATA_MAX_AVAILABLE, true);
    private static final Semaphore uploadDataUploadDownloadLogSemaphore = new Semaphore(UPLOAD_DATA_UPLOAD_DOWNLOADLOG_MAX_AVAILABLE, true);
    private static final Semaphore downloadRemoteCommandsSemaphore = new Semaphore(DOWNLOAD_REMOTE_COMMANDS_MAX_AVAILABLE, true);
    private static final Semaphore uploadRemoteCommandsStatusSemaphore = new Semaphore(UPLOAD_REMOTE_COMMAND_SSTATUS_MAX_AVAILABLE, true);

    /**
     * The association and device type requests follow the same rule: one permit each, taken in the
     * public method and handed to the web service task that finishes the call.
     */
    private static final Semaphore checkCoolerAssociationSemaphore = new Semaphore(CHECK_COOLER_ASSOCIATION_MAX_AVAILABLE, true);
    private static final Semaphore checkDeviceAssociationSemaphore = new Semaphore(CHECK_DEVICE_ASSOCIATION_MAX_AVAILABLE, true);
    private static final Semaphore doAssociationSemaphore = new Semaphore(DO_ASSOCIATION_MAX_AVAILABLE, true);
    private static final Semaphore removeAssociationSemaphore = new Semaphore(REMOVE_ASSOCIATION_MAX_AVAILABLE, true);
    private static final Semaphore smartDeviceTypeDFUSemaphore = new Semaphore(SMART_DEVICE_TYPE_DFU_MAX_AVAILABLE, true);

    /**
     * Set once in the constructor and cleared only by onDestroy. Nearly every method checks it for
     * null first, and most response handlers skip their callbacks once it is null.
     */
    private Context context = null;
    /**
     * Both are filled at construction and sent URL-encoded with each binary upload and each remote
     * command download; an empty value goes out as an empty query parameter. The registerHubInfo
     * overload that takes a version can overwrite appVersion.
     */
    private String appVersion = "";
    private String appName = "";

    /**
     * True from construction until the first ping body is built. Only that body carries the hub
     * block, so each instance sends the hub details with its first ping upload and never again.
     */
    private boolean hubInfoSentEnabled = false;

    /**
     * The phone's WiFi MAC as raw bytes. It is recomputed at the start of each ping, data and
     * command-status run and written first in those bodies. It is an empty array when the lookup
     * fails, so the body then begins directly with the type byte.
     */
    private byte[] hubMacAddressHex;
    /**
     * The same MAC kept as text for the log upload, which sends it as the gwMac form field only
     * when it is non-empty.
     */
    private String hubMacAddress;

    /**
     * Ping row carried by the current request. The response handler reads this field, not a local,
     * to decide what to delete.
     */
    private SqLiteSmartDevicePingModel sqLiteSmartDevicePingModel = null;

    /**
     * Rows carried by the current data, image, log and command-status requests.
     * uploadDeviceDataImage nulls both data fields before each pass, so at most one is set, and
     * saveDataUploadDownloadLog uses whichever is set to pick the log's data type.
     */
    private SqLiteDeviceData sqLiteDeviceData = null;
    private SqLiteLocalImageModel sqLiteLocalImageModel = null;
    private SqLiteDataUploadDownloadLog sqLiteDataUploadDownloadLog = null;
    private SqLiteDeviceCommand sqLiteDeviceCommandModel = null;

    /**
     * Stores the context, arms the hub block for the first ping, and reads the app label and
     * version once. A failure there leaves the fields empty instead of throwing.
     */
    public SmartServerAPI(Context context) {
        this.context = context;
        this.hubInfoSentEnabled = true;
        getAppName();
        getAppVersion();
    }

    /**
     * Uses the label resource when labelRes is non-zero, otherwise the non-localized label, and
     * calls loadLabel when that gives an empty string. If the application info is missing, it asks
     * PackageManager by package name and uses "Unknown" when the package is not found. Any
     * exception is logged and leaves an empty name, which uploads then send as an empty appName.
     */
    private void getAppName() {
        try {
            if (context != null) {
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                if (applicationInfo != null) {
                    int stringId = applicationInfo.labelRes;
                    String appName = (stringId == 0) ? applicationInfo.nonLocalizedLabel.toString()
                            : context.getString(stringId);
                    this.appName = appName;
                    if (TextUtils.isEmpty(appName)) {
                        PackageManager packageManager = context.getPackageManager();
                        this.appName = (String) applicationInfo.loadLabel(packageManager);
                    }
                } else {
                    ApplicationInfo packageInfo = null;
                    PackageManager packageManager = context.getPackageManager();
                    try {
                        packageInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);

                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    this.appName = (String) (packageInfo != null ? packageManager.getApplicationLabel(packageInfo) : "Unknown");
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, "App Name not found", e);
            this.appName = "";
        }
    }

    /**
     * Reads this package's versionName from PackageManager; any failure is logged and leaves an
     * empty version.
     */
    private void getAppVersion() {
        try {
            if (context != null) {
                this.appVersion = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionName;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, "App Version name not found", e);
            this.appVersion = "";
        }
    }

    /**
     * Stores the token in preferences. A null token or a missing context leaves the stored value
     * unchanged, so this cannot clear the key. Requests read the token back from preferences each
     * time, so a new key applies to the next call.
     */
    public synchronized void setAPIKey(String bdToken) {

        if (context != null && bdToken != null) {
            SPreferences.setBdToken(context, bdToken);
        }
    }

    /**
     * Returns the stored token, or an empty string once the context is gone.
     */
    public synchronized String getAPIKey() {
        if (context != null) {
            return SPreferences.getBdToken(context);
        }
        return "";
    }

    /**
     * True only when a token is stored and the user name is non-empty. No callback or semaphore is
     * involved, so an app can probe before making a request. Example: token set and userName ""
     * gives false.
     */
    public static synchronized boolean isInitAvailable(Context context, String userName) {
        if (context != null) {
            String token = SPreferences.getBdToken(context);
            return !(TextUtils.isEmpty(token) || TextUtils.isEmpty(userName));
        }
        return false;
    }

    /**
     * Gate the request methods run after taking their permit. On failure it reports through
     * CallbackUtils with the semaphore and returns false, so the caller sends nothing: code 401
     * for a missing token or user name, code 0 for a missing context. It is static and locks the
     * class, unlike the instance-level checks below.
     */
    public static synchronized boolean isInitAvailable(Semaphore semaphore, Context context, String userName, WSCallback callback) {
        if (context != null) {
            String token = SPreferences.getBdToken(context);
            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userName)) {
                CallbackUtils.onCallbackFailure(semaphore, callback, "APIKey and UserName not correct.", 401, new Exception("APIKey and UserName not correct."));
                return false;
            } else {
                return true;
            }
        } else {
            CallbackUtils.onCallbackFailure(semaphore, callback, "Context is Null", 0, new Exception("Context is Null"));
            return false;
        }
    }

    /**
     * Same gate for upload callbacks. The failure goes through onUploadFailCallbackFailure with a
     * null UploadStatusModel, since no row has been picked at this point.
     */
    private synchronized boolean isInitAvailable(Semaphore semaphore, Context context, String userName, WSUploadCallback callback) {
        if (context != null) {
            String token = SPreferences.getBdToken(context);
            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userName)) {
                CallbackUtils.onUploadFailCallbackFailure(semaphore, callback, null, "APIKey and UserName not correct.", 401, new Exception("APIKey and UserName not correct."));
                return false;
            } else {
                return true;
            }
        } else {
            CallbackUtils.onUploadFailCallbackFailure(semaphore, callback, null, "Context is Null", 0, new Exception("Context is Null"));
            return false;
        }
    }

    /**
     * Plain connectivity probe with no reporting; a null context counts as offline.
     */
    private synchronized boolean isNetworkAvailable(Context context) {
        return context != null && Utils.isNetworkAvailable(context);
    }

    /**
     * Reports "Internet not available." with code 0 through the callback and semaphore when the
     * context is null or Utils finds no network. The caller then stops before building a request.
     */
    private synchronized boolean isNetworkAvailable(Semaphore semaphore, Context context, WSCallback callback) {
        if (context != null && Utils.isNetworkAvailable(context)) {
            return true;
        } else {
            CallbackUtils.onCallbackFailure(semaphore, callback, "Internet not available.", 0, new Exception("Internet not available."));
            return false;
        }
    }

    /**
     * Upload form of the same check, again passing a null status model.
     */
    private synchronized boolean isNetworkAvailable(Semaphore semaphore, Context context, WSUploadCallback callback) {
        if (context != null && Utils.isNetworkAvailable(context)) {
            return true;
        } else {
            CallbackUtils.onUploadFailCallbackFailure(semaphore, callback, null, "Internet not available.", 0, new Exception("Internet not available."));
            return false;
        }
    }

    /**
     * <p>
     * setAccessURL for get ServerInfoModel
     * <p>
     *
     * @param serverType : server prefix index
     */
    public synchronized void setAccessURL(int serverType) {
        // The stored index is compared before it is overwritten; storing it first would make the
        // comparison always equal and skip the wipe. Example: stored 0, a call with 2 clears local
        // data and then stores 2; a second call with 2 clears nothing.
        if (context != null) {
            if (SPreferences.getPrefix_Index(context) != serverType) {
                //Change ServerInfoModel so Delete All Existing Data
                resetData();
            }
            SPreferences.setPrefix_Index(context, serverType);
        }
    }

    /**
     * Clears data tied to the previous server: the WhiteListDevice, DeviceCommand and
     * SmartDeviceType tables, then the whole base folder on disk. Only these three tables are
     * emptied here. An exception is logged and skips the steps after it.
     */
    private synchronized void resetData() {
        if (context != null) {
            MyBugfender.Log.d(TAG, "Deleted Previous Data Because ServerInfoModel Change.", 2);
            try {
                SQLiteDatabase database = SQLiteHelper.getWritableDatabaseInstance(context);
                database.execSQL("DELETE FROM WhiteListDevice");
                database.execSQL("DELETE FROM DeviceCommand");
                database.execSQL("DELETE FROM SmartDeviceType");
                if (Constants.getBaseFolder(context).exists()) {
                    //Delete all file
                    FileUtils.deleteRecursive(Constants.getBaseFolder(context));
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
    }

    /**
     * <p>
     * getCurrentAccessURL for get Running URL
     * <p>
     *
     * @return name of the current server
     */
    public synchronized String getCurrentAccessURL() {
        if (context != null) {
            // The stored prefix index selects the server name from the UrlPrefixUtils array, so
            // the index must stay within that array. "PRODUCTION" is returned only when the
            // context is gone.
            return UrlPrefixUtils.getServerName()[SPreferences.getPrefix_Index(context)];
        }
        return "PRODUCTION";
    }

    /**
     * <p>
     * setServerTimeoutInterval
     * <p>
     *
     * @param seconds : timeoutInterval
     */
    public synchronized void setServerTimeoutInterval(long seconds) {
        // Stored in seconds. Each upload reads the value per request and multiplies it by 1000
        // before casting to int, so 60 becomes 60000 ms. Values up to 2,147,483 seconds survive
        // that cast. The change applies to requests started afterwards.
        if (context != null) {
            SPreferences.setServerConnectionTimeout(context, seconds);
        }
    }

    /**
     * <p>
     * get Server TimeoutInterval
     * </p>
     * <p>
     * Default time is 60 Second
     * </p>
     *
     * @return timeout interval in seconds
     */
    public synchronized long getServerTimeoutInterval() {
        // Falls back to 60 seconds only when the context is gone; otherwise returns whatever
        // SPreferences holds.
        if (context != null) {
            return SPreferences.getServerConnectionTimeout(context);
        } else {
            return 60;
        }
    }

    /**
     * <p>
     * get WhiteList of Devices
     * </p>
     *
     * @param userName        - UserName
     * @param deviceUUIDList- Device UUID List
     * @param callback        - {@link WSStringCallback} callback for Response
     */
    public synchronized boolean getWhiteListDevices(String userName, String[] deviceUUIDList, WSStringCallback callback) {
        try {
            // tryAcquire does not wait. If another whitelist request still holds the permit, the
            // method returns false and no callback fires. An exception from tryAcquire is only
            // logged, and the call carries on.
            if (whiteListSemaphore != null && !whiteListSemaphore.tryAcquire()) {
                MyBugfender.Log.d(TAG, "WhiteList Acquired");
                return false;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        // From here on the method returns true, because the permit was taken. A missing token,
        // user name or network is reported through the callback, and the semaphore is handed on
        // with it.
        if (isInitAvailable(whiteListSemaphore, context, userName, callback)) {
            if (isNetworkAvailable(whiteListSemaphore, context, callback)) {
                if (context != null) {
                    // The task takes over the permit. This overload always asks it to retry.
                    WSWhiteListDevices wsWhiteListDevices = new WSWhiteListDevices(whiteListSemaphore, context, userName, true, deviceUUIDList, callback);
                    wsWhiteListDevices.executeFromThreadPool("getWhiteListDevices");
                }
            }
        }
        return true;
    }

    /**
     * <p>
     * get WhiteList of Devices
     * </p>
     *
     * @param userName     - UserName
     * @param retry        - Retry
     * @param deviceIdList - Device UUID List
     * @param callback     - {@link WSStringCallback} callback for Response
     */
    public synchronized boolean getWhiteListDevices(String userName, boolean retry, String[] deviceIdList, WSStringCallback callback) {
        try {
            // Both whitelist overloads share this permit, so one in flight makes the other return
            // false.
            if (whiteListSemaphore != null && !whiteListSemaphore.tryAcquire()) {
                MyBugfender.Log.d(TAG, "WhiteList Acquired");
                return false;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        if (isInitAvailable(whiteListSemaphore, context, userName, callback)) {
            if (isNetworkAvailable(whiteListSemaphore, context, callback)) {
                if (context != null) {
                    // Same flow as the overload above, except that the caller chooses the retry
                    // flag.
                    WSWhiteListDevices wsWhiteListDevices = new WSWhiteListDevices(whiteListSemaphore, context, userName, retry, deviceIdList, callback);
                    wsWhiteListDevices.executeFromThreadPool("getWhiteListDevices");
                }
            }
        }
        return true;
    }

    /**
     * <p>
     * Get DeviceWhiteListData
     * </p>
     *
     * @param userName    - UserName
     * @param deviceMacId - Device MacAddress
     * @param callback    - {@link WSStringCallback} callback for Response
     */
    public synchronized boolean getDeviceWhiteListData(String userName, String deviceMacId, WSStringCallback callback) {
        try {
            // Has its own permit, so a single-device whitelist lookup can run alongside a full
            // whitelist request.
            if (deviceWhiteListSemaphore != null && !deviceWhiteListSemaphore.tryAcquire()) {
                MyBugfender.Log.d(TAG, "Device WhiteList Acquired");
                return false;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        if (isInitAvailable(deviceWhiteListSemaphore, context, userName, callback)) {
            if (isNetworkAvailable(deviceWhiteListSemaphore, context, callback)) {
                if (context != null) {
                    // The task receives the permit together with the one device MAC that was asked
                    // for.
                    WSDeviceWhiteListData wsDeviceWhiteListData = new WSDeviceWhiteListData(deviceWhiteListSemaphore, context, userName, deviceMacId, callback);
                    wsDeviceWhiteListData.executeFromThreadPool("getDeviceWhiteListData");
                }
            }
        }
        return true;
    }

    /**
     * <p>
     * RegisterHubInfo
     * </p>
     *
     * @param latitude  - latitude of phone/Tab
     * @param longitude - longitude of phone/Tab
     * @param userName  - UserName
     * @param callback  - {@link WSBinaryCallback} callback for Response
     */
    public synchronized boolean registerHubInfo(double latitude, double longitude, String userName, WSBinaryCallback callback) {
        try {
            // registerHubInfo has its own permit, separate from the ping upload, which can carry
            // the same hub block.
            if (registerHubInfoSemaphore != null && !registerHubInfoSemaphore.tryAcquire()) {
                MyBugfender.Log.d(TAG, "RegisterHubInfo Acquired");
                return false;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        if (isInitAvailable(registerHubInfoSemaphore, context, userName, callback)) {
            if (isNetworkAvailable(registerHubInfoSemaphore, context, callback)) {
                if (context != null) {
                    // Final copy of the callback for the anonymous task below.
                    final WSBinaryCallback wsBinaryCallback = callback;
                    try {
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                        String model = android.os.Build.MODEL;
                        String osVersion = android.os.Build.VERSION.RELEASE;

                        // Body layout, in order: the phone's WiFi MAC as bytes, the byte 12, then
                        // app version, latitude, longitude, user name, device model and OS release
                        // via BinaryReader, and finally one byte each for battery level and
                        // charger state. write(int) keeps only the low 8 bits of those last two
                        // values.
                        byteArrayOutputStream.write(Utils.hexToBytes(Utils.getWIFIMacAddress(context)));
                        byteArrayOutputStream.write(12);

                        BinaryReader.writeString(byteArrayOutputStream, appVersion);
                        BinaryReader.writeDouble(byteArrayOutputStream, latitude);
                        BinaryReader.writeDouble(byteArrayOutputStream, longitude);
                        BinaryReader.writeString(byteArrayOutputStream, userName);
                        BinaryReader.writeString(byteArrayOutputStream, model);
                        BinaryReader.writeString(byteArrayOutputStream, osVersion);

                        byteArrayOutputStream.write(Utils.getBatteryLevel(context));
                        byteArrayOutputStream.write(Utils.isChargerConnected(context));

                        // Response handler for this single request. Success and failure both go
                        // through CallbackUtils with the registerHubInfo permit, and both are
                        // skipped once onDestroy has cleared the context.
                        HttpModelDeviceDataBinaryUploadTask turnOnModel = new HttpModelDeviceDataBinaryUploadTask() {

                            @Override
                            public Context getContext() {
                                return context;
                            }

                            @Override
                            protected void onSuccess(HttpModel result) {
                                if (context != null) {
                                    CallbackUtils.onBinaryCallbackSuccess(registerHubInfoSemaphore, wsBinaryCallback, result);
                                }
                            }

                            @Override
                            protected void onFailure(HttpModel httpModel) {
                                if (context != null) {
                                    // Failure details default to code 0 and an empty reason, and
                                    // take the HTTP status and the exception message when the task
                                    // supplies a model.
                                    int statusCode = 0;
                                    String failureReason = "";
                                    Exception e = null;
                                    if (httpModel != null) {
                                        statusCode = httpModel.getStatusCode();
                                        e = httpModel.getException();
                                        if (httpModel.getException() != null) {
                                            failureReason = httpModel.getException().getMessage();
                                        }
                                    }
                                    CallbackUtils.onCallbackFailure(registerHubInfoSemaphore, wsBinaryCallback, failureReason, statusCode, e);
                                }
                            }
                        };

                        // The task runs on a thread pool. Its timeout is read again from
                        // preferences in seconds and converted to milliseconds.
                        HttpTaskAsync httpTaskAsync = new HttpTaskAsync(null, turnOnModel);
                        httpTaskAsync.setConnectionTimeout((int) (SPreferences.getServerConnectionTimeout(context) * 1000));
                        // Only this request adds isOptimizedRemoteCommand=true. The token goes
                        // into the query unencoded, while user name, SDK version, app name and app
                        // version are URL-encoded. The body is posted as application/octet-stream.
                        httpTaskAsync.executeFromThreadPool(Config.getBaseURL(context, SPreferences.getPrefix_Index(context)) + "Controllers/DataUploader.ashx?isOptimizedRemoteCommand=true"
                                        + "&bdToken=" + SPreferences.getBdToken(context)
                                        + "&userName=" + Utils.getURLEncode(userName)
                                        + "&sdkVersion=" + Utils.getURLEncode("8.8")
                                        + "&appName=" + Utils.getURLEncode(TextUtils.isEmpty(appName) ? "" : appName)
                                        + "&appVersion=" + Utils.getURLEncode(TextUtils.isEmpty(appVersion) ? "" : appVersion)
                                , byteArrayOutputStream.toByteArray()
                                , "application/octet-stream");

                    } catch (Exception e) {
                        // A failure while building the body or starting the task is reported
                        // through the callback with code 0 and the exception's message.
                        MyBugfender.Log.e(TAG, e);
                        CallbackUtils.onCallbackFailure(registerHubInfoSemaphore, wsBinaryCallback, e.getMessage(), 0, e);
                    }
                }
            }
        }
        // True means the permit was taken, not that the server accepted anything; the real outcome
        // arrives later through the callback.
        return true;
    }

    /**
     * RegisterHubInfo with the app version the caller gives (the sample app's form); that version
     * is also sent with this instance's later uploads.
     */
    public synchronized boolean registerHubInfo(String appVersion, double latitude, double longitude, String userName, WSBinaryCallback callback) {
        // A null or empty version keeps the value read at construction. A non-empty one replaces
        // it for every later upload of this instance, not only for this call.
        if (!TextUtils.isEmpty(appVersion)) {
            this.appVersion = appVersion;
        }
        return registerHubInfo(latitude, longitude, userName, callback);
    }

    /**
     * isDevicePingDataAvailableForUpload
     *
     * @return true/false DevicePingData Available For Upload
     */
    public synchronized boolean isDevicePingDataAvailableForUpload() {
        // True when the ping table has rows. A missing context or a failing count reads as false,
        // so callers treat errors as an empty queue.
        if (context != null) {
            try {
                if (getDevicePingDataCountForUpload() > 0) {
                    return true;
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
        return false;
    }

    private synchronized long getDevicePingDataCountForUpload() {
        if (context != null) {
            try {
                // A fresh model instance is used only to run count on the ping table; errors give
                // 0.
                return new SqLiteSmartDevicePingModel().count(context);
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
        return 0;
    }

    /**
     * <p>
     * UploadDevicePingData
     * </p>
     *
     * @param userName - UserName
     * @param callback - {@link WSBinaryProgressCallback} callback for Response
     */
    public synchronized boolean uploadDevicePingData(String userName, WSBinaryProgressCallback callback) {
        try {
            // Ping uploads have their own permit. The chained requests of one run reuse it without
            // taking it again, so a second call returns false until the run ends.
            if (pingSemaphore != null && !pingSemaphore.tryAcquire()) {
                MyBugfender.Log.d(TAG, "Ping Acquired");
                return false;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        if (isInitAvailable(pingSemaphore, context, userName, callback)) {
            if (isNetworkAvailable(pingSemaphore, context, callback)) {
                // An empty ping queue is reported as a failure with code 0, not as a success.
                if (isDevicePingDataAvailableForUpload() && context != null) {
                    try {
                        // The hub MAC is looked up once per run and reused by each chained
                        // request.
                        hubMacAddressHex = Utils.hexToBytes(Utils.getWIFIMacAddress(context));
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                        hubMacAddressHex = new byte[0];
                    }
                    uploadDevicePingDataRepeat(pingSemaphore, userName, callback);
                } else {
                    CallbackUtils.onCallbackFailure(pingSemaphore, callback, "Device Ping Data not available for upload.",
                            0, new Exception("Device Ping Data not available for upload."));
                }
            }
        }
        return true;
    }

    /**
     * Sends one queued ping row per request and starts the next from the success handler, so rows
     * go out strictly one after another. Progress gives the rows still queued, counting the one
     * being sent: with 3 rows the callback sees 3, 2 and 1, then success with the last response. A
     * failure stops the chain and keeps the current row for a later run.
     */
    private synchronized void uploadDevicePingDataRepeat(Semaphore semaphore, String userName, WSBinaryProgressCallback wsBinaryProgressCallback) {
        try {
            if (isDevicePingDataAvailableForUpload()) {
                if (wsBinaryProgressCallback != null && context != null) {
                    if (isDevicePingDataAvailableForUpload()) {
                        ByteArrayOutputStream toUpload = new ByteArrayOutputStream();
                        // list(context, 1) asks for a single row; its first element is the row
                        // this request carries.
                        List<SqLiteSmartDevicePingModel> smartDevicePingModels = new SqLiteSmartDevicePingModel().list(context, 1);
                        SqLiteSmartDevicePingModel pingModel = (smartDevicePingModels != null) ? smartDevicePingModels.get(0) : null;
                        // Cleared first, so the handlers below never see a row from an earlier
                        // request.
                        this.sqLiteSmartDevicePingModel = null;
                        if (pingModel != null) {

                            wsBinaryProgressCallback.onProgress(getDevicePingDataCountForUpload(), pingModel.getDeviceMacAddress() + " Device Ping Data Uploading...");
                            this.sqLiteSmartDevicePingModel = pingModel;

                            // These coordinates come from GetLocationUtils and are used only in
                            // the hub block; the ping record carries its own stored position.
                            double latitude = GetLocationUtils.getLatitude(context);
                            double longitude = GetLocationUtils.getLongitude(context);
                            String model = android.os.Build.MODEL;
                            String osVersion = android.os.Build.VERSION.RELEASE;

                            // Device Ping Data
                            toUpload.write(this.hubMacAddressHex);
                            // The flag is cleared while the body is built, before the server
                            // answers. The hub block therefore goes out at most once per instance,
                            // even if that request fails.
                            if (hubInfoSentEnabled) {
                                hubInfoSentEnabled = false;
                                // The hub block has the same layout as the registerHubInfo body
                                // after its MAC: byte 12, version, position, user, model, OS
                                // release, then the battery and charger bytes.
                                toUpload.write(12);
                                BinaryReader.writeString(toUpload, appVersion);
                                BinaryReader.writeDouble(toUpload, latitude);
                                BinaryReader.writeDouble(toUpload, longitude);
                                BinaryReader.writeString(toUpload, userName);
                                BinaryReader.writeString(toUpload, model);
                                BinaryReader.writeString(toUpload, osVersion);
                                toUpload.write(Utils.getBatteryLevel(context));
                                toUpload.write(Utils.isChargerConnected(context));
                            }
                            // The byte 30 opens the ping record. Record layout: device MAC bytes,
                            // RSSI and advertisement info as single bytes, last seen and then
                            // first seen as UInt32, latitude, longitude and accuracy as doubles,
                            // firmware version widened to double, and battery level as a byte. The
                            // byte casts keep the low 8 bits, so an RSSI of -60 is written as
                            // 0xC4.
                            toUpload.write(30);
                            if (this.sqLiteSmartDevicePingModel != null) {
                                toUpload.write(Utils.hexToBytes(this.sqLiteSmartDevicePingModel.getDeviceMacAddress()));
                                toUpload.write((byte) this.sqLiteSmartDevicePingModel.getRSSI());
                                toUpload.write((byte) this.sqLiteSmartDevicePingModel.getAdvertisementInfo());
                                BinaryReader.writeUInt32(toUpload, this.sqLiteSmartDevicePingModel.getLastSeen());
                                BinaryReader.writeUInt32(toUpload, this.sqLiteSmartDevicePingModel.getFirstSeen());
                                BinaryReader.writeDouble(toUpload, this.sqLiteSmartDevicePingModel.getLatitude());
                                BinaryReader.writeDouble(toUpload, this.sqLiteSmartDevicePingModel.getLongitude());
                                BinaryReader.writeDouble(toUpload, this.sqLiteSmartDevicePingModel.getAccuracy());
                                BinaryReader.writeDouble(toUpload, (double) this.sqLiteSmartDevicePingModel.getFirmwareVersion());
                                toUpload.write((byte) this.sqLiteSmartDevicePingModel.getBatteryLevel());
                            }

                            // The handler reads sqLiteSmartDevicePingModel from the instance. The
                            // field still holds this request's row, because the permit keeps other
                            // ping runs out until this one ends.
                            HttpModelDeviceDataBinaryUploadTask turnOnModel = new HttpModelDeviceDataBinaryUploadTask() {

                                @Override
                                public Context getContext() {
                                    return context;
                                }

                                @Override
                                protected void onSuccess(HttpModel result) {
                                    // The row is deleted only after the server accepts it, and
                                    // then the queue is checked again. More rows start the next
                                    // request; an empty table ends the run with this response.
                                    // Nothing happens once the context is gone.
                                    if (context != null) {
                                        if (sqLiteSmartDevicePingModel != null) {
                                            //Delete Success Uploaded Data
                                            sqLiteSmartDevicePingModel.delete(context);
                                        }
                                        if (isDevicePingDataAvailableForUpload()) {
                                            uploadDevicePingDataRepeat(semaphore, userName, wsBinaryProgressCallback);
                                        } else {
                                            CallbackUtils.onBinaryCallbackSuccess(semaphore, wsBinaryProgressCallback, result);
                                        }
                                    }
                                }

                                @Override
                                protected void onFailure(HttpModel httpModel) {
                                    // Before the failure, a progress line names the device whose
                                    // upload failed, with a count that still includes it. The
                                    // failure is reported only while a row is set; this handler is
                                    // only built after a row was assigned.
                                    if (wsBinaryProgressCallback != null) {
                                        if (sqLiteSmartDevicePingModel != null) {
                                            wsBinaryProgressCallback.onProgress(getDevicePingDataCountForUpload(), sqLiteSmartDevicePingModel.getDeviceMacAddress() + " Fail to Upload Device Ping");
                                            int statusCode = 0;
                                            String failureReason = "";
                                            Exception e = null;
                                            if (httpModel != null) {
                                                statusCode = httpModel.getStatusCode();
                                                e = httpModel.getException();
                                                if (httpModel.getException() != null) {
                                                    failureReason = httpModel.getException().getMessage();
                                                }
                                            }
                                            CallbackUtils.onCallbackFailure(semaphore, wsBinaryProgressCallback, failureReason, statusCode, e);
                                        }
                                    }
                                }
                            };

                            // Same endpoint and query as registerHubInfo, but without
                            // isOptimizedRemoteCommand.
                            HttpTaskAsync httpTaskAsync = new HttpTaskAsync(null, turnOnModel);
                            httpTaskAsync.setConnectionTimeout((int) (SPreferences.getServerConnectionTimeout(context) * 1000));
                            httpTaskAsync.executeFromThreadPool(Config.getBaseURL(context, SPreferences.getPrefix_Index(context)) + "Controllers/DataUploader.ashx?"
                                    + "bdToken=" + SPreferences.getBdToken(context)
                                    + "&userName=" + Utils.getURLEncode(userName)
                                    + "&sdkVersion=" + Utils.getURLEncode("8.8")
                                    + "&appName=" + Utils.getURLEncode(TextUtils.isEmpty(appName) ? "" : appName)
                                    + "&appVersion=" + Utils.getURLEncode(TextUtils.isEmpty(appVersion) ? "" : appVersion)
                                    , toUpload.toByteArray()
                                    , "application/octet-stream");
                        }
                        // This return skips the failure below. That failure is reached when the
                        // queue is empty, when there is no callback or context, or when building
                        // the request throws.
                        return;
                    }
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        CallbackUtils.onCallbackFailure(semaphore, wsBinaryProgressCallback, "Device Ping Data not available for upload.",
                0, new Exception("Device Ping Data not available for upload."));
    }

    /**
     * isDataAvailableForUpload
     *
     * @return true/false Data Available For Upload
     */
    public synchronized boolean isDataAvailableForUpload() {
        // True when either the event table or the image table has rows; uploadData drains both.
        if (context != null) {
            try {
                return isEventDataAvailableForUpload() || isImageDataAvailableForUpload();
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
        return false;
    }

    /**
     * Non-zero event row count; errors read as false.
     */
    private synchronized boolean isEventDataAvailableForUpload() {
        if (context != null) {
            try {
                if (getEventDataCount() > 0) {
                    return true;
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
        return false;
    }

    /**
     * Row count of the event table from a fresh model instance; any error gives 0.
     */
    private synchronized long getEventDataCount() {
        if (context != null) {
            try {
                return new SqLiteDeviceData().count(context);
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
        return 0;
    }

    /**
     * Events plus images still queued, used for upload progress. It includes the row about to be
     * sent.
     */
    private synchronized long getTotalDataCount() {
        return getEventDataCount() + getImageDataCount();
    }

    /**
     * Non-zero image row count; errors read as false.
     */
    private synchronized boolean isImageDataAvailableForUpload() {
        if (context != null) {
            try {
                if (getImageDataCount() > 0) {
                    return true;
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
        return false;
    }

    /**
     * Row count of the image table from a fresh model instance; any error gives 0.
     */
    private synchronized long getImageDataCount() {
        if (context != null) {
            try {
                return new SqLiteLocalImageModel().count(context);
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
        return 0;
    }

    /**
     * <p>
     * UploadData
     * </p>
     *
     * @param userName - UserName
     * @param callback - {@link WSUploadCallback} callback for Response
     */
    public synchronized boolean uploadData(String userName, WSUploadCallback callback) {
        try {
            // Event and image uploads share this one permit, so a second call during a run returns
            // false.
            if (uploadDataSemaphore != null && !uploadDataSemaphore.tryAcquire()) {
                MyBugfender.Log.d(TAG, "UploadData Acquired");
                return false;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        if (isInitAvailable(uploadDataSemaphore, context, userName, callback)) {
            if (isNetworkAvailable(uploadDataSemaphore, context, callback)) {
                if (isDataAvailableForUpload() && context != null) {
                    try {
                        // The hub MAC is looked up once per run and reused by each chained
                        // request; a failed lookup leaves an empty array.
                        hubMacAddressHex = Utils.hexToBytes(Utils.getWIFIMacAddress(context));
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                        hubMacAddressHex = new byte[0];
                    }
                    uploadDeviceDataImage(uploadDataSemaphore, userName, callback);
                } else {
                    // Nothing queued is reported as an upload failure with no status model and
                    // code 0.
                    CallbackUtils.onUploadFailCallbackFailure(uploadDataSemaphore, callback, null, "Data not available for upload.",
                            0, new Exception("Data not available for upload."));
                }
            }
        }
        return true;
    }

    /**
     * UploadData in the older progress form (the sample app's): onProgress gives the items sent
     * and the total of the run, and onSuccess comes once, with the last answer, when both tables
     * are empty.
     */
    public synchronized boolean uploadData(String userName, final com.zendeto.androidlelibrary.webservice.WSBinaryProgressCallback callback) {
        // Wraps the older callback in a WSUploadCallback and runs the same upload. Sent = total -
        // remaining. Example with 5 rows: progress 0/5, 1/5, 2/5, 3/5, 4/5, then 5/5 with "All
        // Data Uploaded" when onAllDataUploaded arrives, followed by onSuccess with the last
        // response. Per-row successes only store their response, and failures pass straight
        // through.
        return uploadData(userName, new WSUploadCallback() {
            // -1 until the first progress call, so the first remaining count always becomes the
            // total.
            private long total = -1;
            // Response of the latest successful row, handed to the older onSuccess at the end;
            // null if no row has succeeded.
            private HttpModel lastResult;

            @Override
            public void onProgress(long remaining, String macAddress, String message) {
                // Rows queued during the run can push remaining above total. Total then grows to
                // match, so the sent count never goes negative.
                if (total < remaining) {
                    total = remaining;
                }
                callback.onProgress((int) (total - remaining), (int) total, message);
            }

            @Override
            public void onSuccess(UploadStatusModel uploadStatusModel, HttpModel result) {
                lastResult = result;
            }

            @Override
            public void onFailure(UploadStatusModel uploadStatusModel, String message, int statusCode, Exception exception) {
                callback.onFailure(message, statusCode, exception);
            }

            @Override
            public void onAllDataUploaded() {
                callback.onProgress((int) total, (int) total, "All Data Uploaded");
                callback.onSuccess(lastResult);
            }
        });
    }

    /**
     * Sends one queued item per request: an event row while any exist, otherwise an image, so the
     * event table is drained before images start. After each success it logs the transfer, deletes
     * the row and calls itself again. The run ends with onUploadCallbackAllDataUploaded once both
     * tables are empty. A failure is written to the upload/download log and ends the run with the
     * row kept.
     */
    private synchronized void uploadDeviceDataImage(Semaphore semaphore, String userName, WSUploadCallback wsUploadCallback) {
        try {
            if (wsUploadCallback != null && context != null && isDataAvailableForUpload()) {
                String contentType = "";
                ByteArrayOutputStream toUpload = new ByteArrayOutputStream();
                // The body starts with the hub MAC, then a type byte: 1 followed by the stored
                // event bytes, sent as application/octet-stream, or 2 followed by the image bytes,
                // sent as image/jpeg.
                toUpload.write(this.hubMacAddressHex);
                // Both row fields are reset so that only the item chosen in this pass is set when
                // the handlers and saveDataUploadDownloadLog run.
                this.sqLiteDeviceData = null;
                this.sqLiteLocalImageModel = null;
                if (isEventDataAvailableForUpload()) {
                    List<SqLiteDeviceData> deviceDataList = new SqLiteDeviceData().list(context, 1);
                    if (deviceDataList != null && deviceDataList.size() > 0) {
                        sqLiteDeviceData = deviceDataList.get(0);
                        // The count passed includes this row, so the last item of a run reports 1.
                        wsUploadCallback.onProgress(getTotalDataCount(), sqLiteDeviceData.getMacAddress(), "Data Uploading...");
                        MyBugfender.Log.d(TAG, "Uploading Data ID :" + sqLiteDeviceData.getId() + " MacAddress : " + sqLiteDeviceData.getMacAddress(), 2);
                        toUpload.write(1);
                        toUpload.write(sqLiteDeviceData.getData());
                        // Event Data
                        contentType = "application/octet-stream";
                    }
                } else if (isImageDataAvailableForUpload()) {
                    List<SqLiteLocalImageModel> sqLiteLocalImageModelList = new SqLiteLocalImageModel().list(context, 1);
                    if (sqLiteLocalImageModelList != null && sqLiteLocalImageModelList.size() > 0) {
                        sqLiteLocalImageModel = sqLiteLocalImageModelList.get(0);
                    }
                    wsUploadCallback.onProgress(getTotalDataCount(), sqLiteLocalImageModel.getMacAddress(), "Image Uploading...");
                    MyBugfender.Log.d(TAG, "Uploading ImageData ID :" + sqLiteLocalImageModel.getId() + " MacAddress : " + sqLiteLocalImageModel.getMacAddress(), 2);
                    toUpload.write(2);
                    toUpload.write(sqLiteLocalImageModel.getImage());
                    // Image Data
                    contentType = "image/jpeg";
                }

                // Upload start time, taken just before the request is queued. Both handlers parse
                // it back into the status model.
                final String uploadStartTime = String.valueOf(System.currentTimeMillis());

                HttpModelDeviceDataBinaryUploadTask turnOnModel = new HttpModelDeviceDataBinaryUploadTask() {

                    @Override
                    public Context getContext() {
                        return context;
                    }

                    @Override
                    protected void onSuccess(HttpModel result) {
                        if (wsUploadCallback != null && context != null) {
                            // Built per response. Its data length is the whole body, hub MAC and
                            // type byte included, so a 100-byte event after a 6-byte hub MAC
                            // reports 107.
                            UploadStatusModel uploadStatusModel = new UploadStatusModel();
                            uploadStatusModel.setUploadStartTime(Long.parseLong(uploadStartTime));
                            uploadStatusModel.setUploadFinishTime(System.currentTimeMillis());
                            uploadStatusModel.setUploadFailureReason("");
                            uploadStatusModel.setUploadDataLength(toUpload.toByteArray().length);

                            if (sqLiteDeviceData != null) {
                                uploadStatusModel.setMacAddress(sqLiteDeviceData.getMacAddress());
                                // The log is saved before the row is deleted and before onSuccess,
                                // because saveDataUploadDownloadLog copies the row's download
                                // figures into the status model the caller receives.
                                saveDataUploadDownloadLog(true, uploadStatusModel);
                                MyBugfender.Log.d(TAG, "Uploaded Success Data ID :" + sqLiteDeviceData.getId() + " MacAddress : " + sqLiteDeviceData.getMacAddress(), 2);
                                sqLiteDeviceData.delete(context);
                            }
                            if (sqLiteLocalImageModel != null) {
                                uploadStatusModel.setMacAddress(sqLiteLocalImageModel.getMacAddress());
                                saveDataUploadDownloadLog(true, uploadStatusModel);
                                MyBugfender.Log.d(TAG, "Uploaded Success ImageData ID :" + sqLiteLocalImageModel.getId() + " MacAddress : " + sqLiteLocalImageModel.getMacAddress(), 2);
                                sqLiteLocalImageModel.delete(context);
                            }
                            //If Queue
                            if (isDataAvailableForUpload()) {
                                //Success
                                wsUploadCallback.onSuccess(uploadStatusModel, result);
                                //Again Upload
                                uploadDeviceDataImage(semaphore, userName, wsUploadCallback);
                            } else {
                                //Success
                                wsUploadCallback.onSuccess(uploadStatusModel, result);
                                //All Data Uploaded
                                CallbackUtils.onUploadCallbackAllDataUploaded(semaphore, wsUploadCallback);
                            }
                        } else if (semaphore != null) {
                            // With no callback or no context, the row is neither deleted nor
                            // reported, and the permit is released here directly because no
                            // CallbackUtils helper runs.
                            semaphore.release();
                        }
                    }

                    @Override
                    protected void onFailure(HttpModel httpModel) {
                        if (wsUploadCallback != null) {
                            int statusCode = 0;
                            String failureReason = "";
                            Exception e = null;
                            if (httpModel != null) {
                                statusCode = httpModel.getStatusCode();
                                e = httpModel.getException();
                                if (httpModel.getException() != null) {
                                    failureReason = httpModel.getException().getMessage();
                                }
                            }

                            // The logged failure reason reads "Status Code : " plus the code and
                            // the exception message; a 500 with no exception gives "Status Code :
                            // 500 " with an empty tail.
                            UploadStatusModel uploadStatusModel = new UploadStatusModel();
                            uploadStatusModel.setUploadStartTime(Long.parseLong(uploadStartTime));
                            uploadStatusModel.setUploadFinishTime(System.currentTimeMillis());
                            uploadStatusModel.setUploadFailureReason("Status Code : " + statusCode + " " + failureReason);
                            uploadStatusModel.setUploadDataLength(toUpload.toByteArray().length);

                            if (sqLiteDeviceData != null) {
                                uploadStatusModel.setMacAddress(sqLiteDeviceData.getMacAddress());
                                saveDataUploadDownloadLog(false, uploadStatusModel);
                            }
                            if (sqLiteLocalImageModel != null) {
                                uploadStatusModel.setMacAddress(sqLiteLocalImageModel.getMacAddress());
                                saveDataUploadDownloadLog(false, uploadStatusModel);
                            }
                            //Fail
                            CallbackUtils.onUploadFailCallbackFailure(semaphore, wsUploadCallback, uploadStatusModel, failureReason, statusCode, e);
                        }
                    }
                };

                HttpTaskAsync httpTaskAsync = new HttpTaskAsync(null, turnOnModel);
                httpTaskAsync.setConnectionTimeout((int) (SPreferences.getServerConnectionTimeout(context) * 1000));
                // Same endpoint and query as the ping upload; the content type follows the item
                // type chosen above.
                httpTaskAsync.executeFromThreadPool(Config.getBaseURL(context, SPreferences.getPrefix_Index(context)) + "Controllers/DataUploader.ashx?"
                                + "bdToken=" + SPreferences.getBdToken(context)
                                + "&userName=" + Utils.getURLEncode(userName)
                                + "&sdkVersion=" + Utils.getURLEncode("8.8")
                                + "&appName=" + Utils.getURLEncode(TextUtils.isEmpty(appName) ? "" : appName)
                                + "&appVersion=" + Utils.getURLEncode(TextUtils.isEmpty(appVersion) ? "" : appVersion)
                        , toUpload.toByteArray()
                        , contentType);

                return;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        CallbackUtils.onUploadFailCallbackFailure(semaphore, wsUploadCallback, null, "Data not available for upload.", 0, new Exception("Data not available for upload."));
    }


    /**
     * Writes one upload/download log row for the item just sent, with data type 1 for an event row
     * and 2 for an image. Download figures are copied from the queued row into both the log row
     * and the caller's UploadStatusModel. Upload times and length come from the status model, and
     * the upload record count is always "0". Only the failure branch keeps a failure reason.
     * Nothing is saved when no item is set or the context is gone.
     */
    private synchronized void saveDataUploadDownloadLog(boolean isSuccess, UploadStatusModel uploadStatusModel) {
        MyBugfender.Log.d(TAG, "saveDataUploadDownloadLog", 2);
        if ((sqLiteDeviceData != null || sqLiteLocalImageModel != null) && context != null) {
            if (isSuccess) {
                SqLiteDataUploadDownloadLog sqLiteDataUploadDownloadLog = new SqLiteDataUploadDownloadLog();
                sqLiteDataUploadDownloadLog.setMacAddress(uploadStatusModel.getMacAddress());
                if (sqLiteDeviceData != null) {
                    sqLiteDataUploadDownloadLog.setDataType(1);
                    // The log row's fields are read back later with Long.parseLong in
                    // uploadDataUploadDownloadLogStatus, so they must hold plain decimal numbers.
                    uploadStatusModel.setDownloadStartTime(Long.valueOf(sqLiteDeviceData.getDownloadStartTime()));
                    sqLiteDataUploadDownloadLog.setDownloadStartTime(sqLiteDeviceData.getDownloadStartTime());
                    uploadStatusModel.setDownloadFinishTime(Long.valueOf(sqLiteDeviceData.getDownloadFinishTime()));
                    sqLiteDataUploadDownloadLog.setDownloadFinishTime(sqLiteDeviceData.getDownloadFinishTime());
                    uploadStatusModel.setDownloadFailureReason(sqLiteDeviceData.getDownloadFailureReason());
                    sqLiteDataUploadDownloadLog.setDownloadFailureReason(sqLiteDeviceData.getDownloadFailureReason());
                    uploadStatusModel.setDownloadDataLength(Long.valueOf(sqLiteDeviceData.getDownloadDataLength()));
                    sqLiteDataUploadDownloadLog.setDownloadDataLength(sqLiteDeviceData.getDownloadDataLength());

                    uploadStatusModel.setDownloadRecordCount(Long.valueOf(sqLiteDeviceData.getDownloadRecordCount()));
                    sqLiteDataUploadDownloadLog.setDownloadRecordCount(sqLiteDeviceData.getDownloadRecordCount());
                } else if (sqLiteLocalImageModel != null) {
                    sqLiteDataUploadDownloadLog.setDataType(2);
                    uploadStatusModel.setDownloadStartTime(Long.valueOf(sqLiteLocalImageModel.getDownloadStartTime()));
                    sqLiteDataUploadDownloadLog.setDownloadStartTime(sqLiteLocalImageModel.getDownloadStartTime());
                    uploadStatusModel.setDownloadFinishTime(Long.valueOf(sqLiteLocalImageModel.getDownloadFinishTime()));
                    sqLiteDataUploadDownloadLog.setDownloadFinishTime(sqLiteLocalImageModel.getDownloadFinishTime());
                    uploadStatusModel.setDownloadFailureReason(sqLiteLocalImageModel.getDownloadFailureReason());
                    sqLiteDataUploadDownloadLog.setDownloadFailureReason(sqLiteLocalImageModel.getDownloadFailureReason());
                    uploadStatusModel.setDownloadDataLength(Long.valueOf(sqLiteLocalImageModel.getDownloadDataLength()));
                    sqLiteDataUploadDownloadLog.setDownloadDataLength(sqLiteLocalImageModel.getDownloadDataLength());

                    uploadStatusModel.setDownloadRecordCount(Long.valueOf(sqLiteLocalImageModel.getDownloadRecordCount()));
                    sqLiteDataUploadDownloadLog.setDownloadRecordCount(sqLiteLocalImageModel.getDownloadRecordCount());
                }
                // Upload times and length are stored as decimal strings of the status model's long
                // values.
                sqLiteDataUploadDownloadLog.setUploadStartTime(String.valueOf(uploadStatusModel.getUploadStartTime()));
                sqLiteDataUploadDownloadLog.setUploadFinishTime(String.valueOf(uploadStatusModel.getUploadFinishTime()));
                sqLiteDataUploadDownloadLog.setUploadFailureReason("");
                sqLiteDataUploadDownloadLog.setUploadDataLength(String.valueOf(uploadStatusModel.getUploadDataLength()));
                // The record count is fixed at "0" in both branches.
                sqLiteDataUploadDownloadLog.setUploadRecordCount("0");
                sqLiteDataUploadDownloadLog.save(context);
            } else {
                // Same copying as the success branch; only the upload failure reason below
                // differs.
                SqLiteDataUploadDownloadLog sqLiteDataUploadDownloadLog = new SqLiteDataUploadDownloadLog();
                sqLiteDataUploadDownloadLog.setMacAddress(uploadStatusModel.getMacAddress());
                if (sqLiteDeviceData != null) {
                    sqLiteDataUploadDownloadLog.setDataType(1);
                    uploadStatusModel.setDownloadStartTime(Long.valueOf(sqLiteDeviceData.getDownloadStartTime()));
                    sqLiteDataUploadDownloadLog.setDownloadStartTime(sqLiteDeviceData.getDownloadStartTime());
                    uploadStatusModel.setDownloadFinishTime(Long.valueOf(sqLiteDeviceData.getDownloadFinishTime()));
                    sqLiteDataUploadDownloadLog.setDownloadFinishTime(sqLiteDeviceData.getDownloadFinishTime());
                    uploadStatusModel.setDownloadFailureReason(sqLiteDeviceData.getDownloadFailureReason());
                    sqLiteDataUploadDownloadLog.setDownloadFailureReason(sqLiteDeviceData.getDownloadFailureReason());
                    uploadStatusModel.setDownloadDataLength(Long.valueOf(sqLiteDeviceData.getDownloadDataLength()));
                    sqLiteDataUploadDownloadLog.setDownloadDataLength(sqLiteDeviceData.getDownloadDataLength());

                    uploadStatusModel.setDownloadRecordCount(Long.valueOf(sqLiteDeviceData.getDownloadRecordCount()));
                    sqLiteDataUploadDownloadLog.setDownloadRecordCount(sqLiteDeviceData.getDownloadRecordCount());
                } else if (sqLiteLocalImageModel != null) {
                    sqLiteDataUploadDownloadLog.setDataType(2);
                    uploadStatusModel.setDownloadStartTime(Long.valueOf(sqLiteLocalImageModel.getDownloadStartTime()));
                    sqLiteDataUploadDownloadLog.setDownloadStartTime(sqLiteLocalImageModel.getDownloadStartTime());
                    uploadStatusModel.setDownloadFinishTime(Long.valueOf(sqLiteLocalImageModel.getDownloadFinishTime()));
                    sqLiteDataUploadDownloadLog.setDownloadFinishTime(sqLiteLocalImageModel.getDownloadFinishTime());
                    uploadStatusModel.setDownloadFailureReason(sqLiteLocalImageModel.getDownloadFailureReason());
                    sqLiteDataUploadDownloadLog.setDownloadFailureReason(sqLiteLocalImageModel.getDownloadFailureReason());
                    uploadStatusModel.setDownloadDataLength(Long.valueOf(sqLiteLocalImageModel.getDownloadDataLength()));
                    sqLiteDataUploadDownloadLog.setDownloadDataLength(sqLiteLocalImageModel.getDownloadDataLength());

                    uploadStatusModel.setDownloadRecordCount(Long.valueOf(sqLiteLocalImageModel.getDownloadRecordCount()));
                    sqLiteDataUploadDownloadLog.setDownloadRecordCount(sqLiteLocalImageModel.getDownloadRecordCount());
                }
                sqLiteDataUploadDownloadLog.setUploadStartTime(String.valueOf(uploadStatusModel.getUploadStartTime()));
                sqLiteDataUploadDownloadLog.setUploadFinishTime(String.valueOf(uploadStatusModel.getUploadFinishTime()));
                // Only this branch keeps the "Status Code : …" reason built by the upload failure
                // handler.
                sqLiteDataUploadDownloadLog.setUploadFailureReason(uploadStatusModel.getUploadFailureReason());
                sqLiteDataUploadDownloadLog.setUploadDataLength(String.valueOf(uploadStatusModel.getUploadDataLength()));
                sqLiteDataUploadDownloadLog.setUploadRecordCount("0");
                sqLiteDataUploadDownloadLog.save(context);
            }
            MyBugfender.Log.d(TAG, "Device data upload download saved", 4);
        }
    }


    /**
     * isDataUploadDownloadLogAvailableForUpload
     *
     * @return true/false Data Upload Download Logs Available For Upload
     */
    public synchronized boolean isDataUploadDownloadLogAvailableForUpload() {
        // True when the upload/download log table has rows; errors read as false.
        if (context != null) {
            try {
                if (getDataUploadDownloadLogCount() > 0) {
                    return true;
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
        return false;
    }

    private synchronized long getDataUploadDownloadLogCount() {
        if (context != null) {
            try {
                // Row count of the log table from a fresh model instance; any error gives 0.
                return new SqLiteDataUploadDownloadLog().count(context);
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
        return 0;
    }

    /**
     * <p>
     * UploadDataUploadDownloadLog
     * </p>
     *
     * @param userName - UserName
     * @param callback - {@link WSStringProgressCallback} callback for Response
     */
    public synchronized boolean uploadDataUploadDownloadLog(String userName, WSStringProgressCallback callback) {
        try {
            // Log uploads have their own permit, so they can run alongside a data upload that is
            // still writing new log rows.
            if (uploadDataUploadDownloadLogSemaphore != null && !uploadDataUploadDownloadLogSemaphore.tryAcquire()) {
                MyBugfender.Log.d(TAG, "UploadDataUploadDownloadLog Acquired");
                return false;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        if (isInitAvailable(uploadDataUploadDownloadLogSemaphore, context, userName, callback)) {
            if (isNetworkAvailable(uploadDataUploadDownloadLogSemaphore, context, callback)) {
                if (isDataUploadDownloadLogAvailableForUpload() && context != null) {
                    try {
                        // This run keeps the MAC as text, not bytes, because it goes out as a form
                        // field.
                        hubMacAddress = Utils.getWIFIMacAddress(context);
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                        hubMacAddress = "";
                    }
                    uploadDataUploadDownloadLogStatus(uploadDataUploadDownloadLogSemaphore, userName, callback);
                } else {
                    CallbackUtils.onCallbackFailure(uploadDataUploadDownloadLogSemaphore, callback, "Data not available for upload.",
                            0, new Exception("Data not available for upload."));
                }
            }
        }
        return true;
    }

    /**
     * Posts one log row per request as form fields: bdToken, userName and gwMac when they are
     * non-empty, and data holding a JSON array with one object of the row's download and upload
     * figures. A JSON response with success false stops the run with the server's message and
     * keeps the row. Otherwise the row is deleted and the next one follows, and an empty table
     * ends the run with the last response.
     */
    private synchronized void uploadDataUploadDownloadLogStatus(Semaphore semaphore, String userName, WSStringProgressCallback wsStringProgressCallback) {
        try {
            if (wsStringProgressCallback != null && context != null && isDataUploadDownloadLogAvailableForUpload()) {

                List<NameValuePair> urlParams = new ArrayList<>();
                urlParams.add(new BasicNameValuePair("bdToken", SPreferences.getBdToken(context)));
                if (!TextUtils.isEmpty(userName)) {
                    urlParams.add(new BasicNameValuePair("userName", userName));
                }
                if (!TextUtils.isEmpty(hubMacAddress)) {
                    urlParams.add(new BasicNameValuePair("gwMac", this.hubMacAddress));
                }

                // Cleared so that a success never deletes a row from an earlier request.
                sqLiteDataUploadDownloadLog = null;

                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject;

                jsonObject = new JSONObject();
                List<SqLiteDataUploadDownloadLog> dataUploadDownloadLogList = new SqLiteDataUploadDownloadLog().list(context, 1);
                // If the list comes back empty, the array still holds one empty object and no row
                // is set, so a success deletes nothing.
                if (dataUploadDownloadLogList != null && dataUploadDownloadLogList.size() > 0) {
                    sqLiteDataUploadDownloadLog = dataUploadDownloadLogList.get(0);
                    wsStringProgressCallback.onProgress(getDataUploadDownloadLogCount(), sqLiteDataUploadDownloadLog.getMacAddress() + " Log Data Uploading...");
                    MyBugfender.Log.d(TAG, "Uploading Log Data ID :" + sqLiteDataUploadDownloadLog.getId() + " MacAddress : " + sqLiteDataUploadDownloadLog.getMacAddress(), 2);
                    jsonObject.put("deviceMacaddress", sqLiteDataUploadDownloadLog.getMacAddress());
                    // Each numeric field is parsed from the log's stored text. A non-numeric value
                    // throws, and the run ends in the failure at the bottom with code 0.
                    jsonObject.put("downloadStartTime", Long.parseLong(sqLiteDataUploadDownloadLog.getDownloadStartTime()));
                    jsonObject.put("downloadFinishTime", Long.parseLong(sqLiteDataUploadDownloadLog.getDownloadFinishTime()));
                    jsonObject.put("downloadFailureReason", sqLiteDataUploadDownloadLog.getDownloadFailureReason());
                    jsonObject.put("downloadDataLength", Long.parseLong(sqLiteDataUploadDownloadLog.getDownloadDataLength()));
                    jsonObject.put("downloadRecordCount", Long.parseLong(sqLiteDataUploadDownloadLog.getDownloadRecordCount()));
                    jsonObject.put("uploadStartTime", Long.parseLong(sqLiteDataUploadDownloadLog.getUploadStartTime()));
                    jsonObject.put("uploadFinishTime", Long.parseLong(sqLiteDataUploadDownloadLog.getUploadFinishTime()));
                    jsonObject.put("uploadFailureReason", sqLiteDataUploadDownloadLog.getUploadFailureReason());
                    jsonObject.put("uploadDataLength", Long.parseLong(sqLiteDataUploadDownloadLog.getUploadDataLength()));
                    jsonObject.put("uploadRecordCount", Long.parseLong(sqLiteDataUploadDownloadLog.getUploadRecordCount()));
                }
                jsonArray.put(jsonObject);

                urlParams.add(new BasicNameValuePair("data", jsonArray.toString()));


                HttpModelDeviceDataUploadTask turnOnModel = new HttpModelDeviceDataUploadTask() {

                    @Override
                    public Context getContext() {
                        return context;
                    }

                    @Override
                    protected void onSuccess(HttpModel result) {
                        if (context != null) {
                            try {
                                // A missing or non-JSON body is not treated as an error: parsing
                                // problems are only logged and the row counts as delivered. Only
                                // an explicit success false is a rejection, and its message falls
                                // back to "Response not get from server".
                                if (result != null && !TextUtils.isEmpty(result.getResponse())) {
                                    JSONObject jsonObject = new JSONObject(result.getResponse());
                                    if (jsonObject.has("success")) {
                                        if (!jsonObject.optBoolean("success", false)) {
                                            String message = "Response not get from server";
                                            if (jsonObject.has("message")) {
                                                message = jsonObject.optString("message", message);
                                            }
                                            CallbackUtils.onCallbackFailure(semaphore, wsStringProgressCallback, message, result.getStatusCode(), new Exception(message));
                                            return;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                MyBugfender.Log.e(TAG, e);
                            }

                            if (sqLiteDataUploadDownloadLog != null) {
                                MyBugfender.Log.d(TAG, "Uploaded Log Success Data ID :" + sqLiteDataUploadDownloadLog.getId() + " MacAddress : " + sqLiteDataUploadDownloadLog.getMacAddress(), 2);
                                sqLiteDataUploadDownloadLog.delete(context);
                            }
                            //If Queue
                            if (isDataUploadDownloadLogAvailableForUpload()) {
                                uploadDataUploadDownloadLogStatus(semaphore, userName, wsStringProgressCallback);
                            } else {
                                CallbackUtils.onStringCallbackSuccess(semaphore, wsStringProgressCallback, result);
                            }
                        }
                    }

                    @Override
                    protected void onFailure(HttpModel httpModel) {
                        int statusCode = 0;
                        String failureReason = "";
                        Exception e = null;
                        if (httpModel != null) {
                            statusCode = httpModel.getStatusCode();
                            e = httpModel.getException();
                            // The reason is the response body only when the exception's message is
                            // empty. In every other case the reason stays empty, and the exception
                            // carries the detail.
                            if (httpModel.getException() != null && TextUtils.isEmpty(e.getMessage())) {
                                failureReason = httpModel.getResponse();
                            }
                        }
                        CallbackUtils.onCallbackFailure(semaphore, wsStringProgressCallback, failureReason, statusCode, e);
                    }
                };

                HttpTaskAsync httpTaskAsync = new HttpTaskAsync(null, turnOnModel);
                httpTaskAsync.setConnectionTimeout((int) (SPreferences.getServerConnectionTimeout(context) * 1000));
                // The endpoint path comes from WSDataUploadDownloadLogStatus. The parameter list
                // goes with an empty content type.
                httpTaskAsync.executeFromThreadPool(Config.getBaseURL(context, SPreferences.getPrefix_Index(context)) + WSDataUploadDownloadLogStatus.getURL(), urlParams, "");

                return;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        CallbackUtils.onCallbackFailure(semaphore, wsStringProgressCallback, "Data not available for upload.", 0, new Exception("Data not available for upload."));
    }

    /**
     * <p>
     * DownloadRemoteCommands
     * </p>
     *
     * @param userName       - UserName
     * @param deviceMacList- Device Mac Address List
     * @param callback       - {@link WSBinaryCallback} callback for Response
     */
    public synchronized boolean downloadRemoteCommands(String userName, boolean isDeviceUUID, String[] deviceMacList, WSBinaryCallback callback) {
        try {
            // Command downloads have their own permit, separate from the status upload, so both
            // can run at once.
            if (downloadRemoteCommandsSemaphore != null && !downloadRemoteCommandsSemaphore.tryAcquire()) {
                MyBugfender.Log.d(TAG, "DownloadRemoteCommands Acquired");
                return false;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        if (isInitAvailable(downloadRemoteCommandsSemaphore, context, userName, callback)) {
            if (isNetworkAvailable(downloadRemoteCommandsSemaphore, context, callback)) {
                if (context != null) {
                    // Passes isDeviceUUID and the list unchanged, plus the app name and version
                    // read at construction.
                    WSRemoteCommands wsRemoteCommands = new WSRemoteCommands(downloadRemoteCommandsSemaphore, context, userName, appName, appVersion, isDeviceUUID, deviceMacList, callback);
                    wsRemoteCommands.executeFromThreadPool("downloadRemoteCommands");
                }
            }
        }
        return true;
    }

    /**
     * isRemoteCommandsExecutedStatusAvailableForUpload
     *
     * @return true/false Remote Commands Executed Status Available For Upload
     */
    public synchronized boolean isRemoteCommandsExecutedStatusAvailableForUpload() {
        // True when at least one command row has a positive ExecutedAt; errors read as false.
        if (context != null) {
            try {
                if (getRemoteCommandsExecutedStatusCount() > 0) {
                    return true;
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
        return false;
    }

    private synchronized long getRemoteCommandsExecutedStatusCount() {
        if (context != null) {
            try {
                // Counts by loading the rows that match ExecutedAt > 0, with 0 passed as the
                // limit, and taking the list size; any error gives 0.
                return new SqLiteDeviceCommand().list(context, 0, "ExecutedAt > 0", null).size();
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
        return 0;
    }

    /**
     * <p>
     * UploadRemoteCommandsStatus
     * </p>
     *
     * @param userName - UserName
     * @param callback - {@link WSBinaryProgressCallback} callback for Response
     */
    public synchronized boolean uploadRemoteCommandsStatus(String userName, WSBinaryProgressCallback callback) {
        try {
            // Status uploads have their own permit; a second call during a run returns false.
            if (uploadRemoteCommandsStatusSemaphore != null && !uploadRemoteCommandsStatusSemaphore.tryAcquire()) {
                MyBugfender.Log.d(TAG, "UploadRemoteCommandsStatus Acquired");
                return false;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        if (isInitAvailable(uploadRemoteCommandsStatusSemaphore, context, userName, callback)) {
            if (isNetworkAvailable(uploadRemoteCommandsStatusSemaphore, context, callback)) {
                if (isRemoteCommandsExecutedStatusAvailableForUpload() && context != null) {
                    try {
                        // The hub MAC is looked up once per run and reused by each chained
                        // request; a failed lookup leaves an empty array.
                        hubMacAddressHex = Utils.hexToBytes(Utils.getWIFIMacAddress(context));
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                        hubMacAddressHex = new byte[0];
                    }
                    uploadRemoteCommandsStatusDataRepeat(uploadRemoteCommandsStatusSemaphore, userName, callback);
                } else {
                    CallbackUtils.onCallbackFailure(uploadRemoteCommandsStatusSemaphore, callback, "Remote Commands Status not available for upload.",
                            0, new Exception("Remote Commands Status not available for upload."));
                }
            }
        }
        return true;
    }

    /**
     * Uploads the status of one executed command per request and starts the next from the success
     * handler, deleting each command row after the server accepts it. When no executed command is
     * left, the run finishes with the last response. With no callback, no context, or no executed
     * command at the start, the call ends in the failure at the bottom.
     */
    private synchronized void uploadRemoteCommandsStatusDataRepeat(Semaphore semaphore, String userName, WSBinaryProgressCallback wsBinaryProgressCallback) {
        try {
            if (wsBinaryProgressCallback != null && context != null) {
                if (isRemoteCommandsExecutedStatusAvailableForUpload()) {
                    // Cleared first, so the handlers only ever see this request's command.
                    this.sqLiteDeviceCommandModel = null;
                    List<SqLiteDeviceCommand> sqLiteDeviceCommandListList = new SqLiteDeviceCommand().list(context, 1, "ExecutedAt > 0", null);
                    SqLiteDeviceCommand sqLiteDeviceCommand = (sqLiteDeviceCommandListList != null && sqLiteDeviceCommandListList.size() > 0) ? sqLiteDeviceCommandListList.get(0) : null;
                    ByteArrayOutputStream toUpload = new ByteArrayOutputStream();
                    if (sqLiteDeviceCommand != null) {
                        // The count passed here is the number of command statuses still waiting
                        // for upload.
                        wsBinaryProgressCallback.onProgress(getRemoteCommandsExecutedStatusCount(), Utils.getMacFormat(sqLiteDeviceCommand.getMacAddress()) + " RemoteCommands Status Data Uploading...");
                        sqLiteDeviceCommandModel = sqLiteDeviceCommand;

                        // Remote Commands Status Data
                        toUpload.write(this.hubMacAddressHex);
                        // The byte 3 follows the hub MAC, then the UInt16 value 1, then the
                        // command: device MAC bytes, command id and type command id as UInt32,
                        // success as 1 or 0, ExecutedAt as UInt32, the value string only when the
                        // command id is 0 or less (null otherwise), the result string, and the
                        // modifying user id as UInt32.
                        toUpload.write(3);
                        BinaryReader.writeUInt16(toUpload, 1);
                        if (this.sqLiteDeviceCommandModel != null) {
                            String smartDeviceMacAddress = this.sqLiteDeviceCommandModel.getMacAddress();
                            // A null or empty device MAC is replaced by twelve zero hex digits, so
                            // the MAC field is still written.
                            if (smartDeviceMacAddress == null || smartDeviceMacAddress.length() == 0) {
                                smartDeviceMacAddress = "000000000000";
                            }
                            toUpload.write(Utils.hexToBytes(smartDeviceMacAddress));
                            BinaryReader.writeUInt32(toUpload, this.sqLiteDeviceCommandModel.getSmartDeviceCommandId());
                            BinaryReader.writeUInt32(toUpload, this.sqLiteDeviceCommandModel.getSmartDeviceTypeCommandId());
                            toUpload.write((byte) (this.sqLiteDeviceCommandModel.getIsSuccess() ? 1 : 0));
                            BinaryReader.writeUInt32(toUpload, this.sqLiteDeviceCommandModel.getExecutedAt());
                            BinaryReader.writeString(toUpload, (this.sqLiteDeviceCommandModel.getSmartDeviceCommandId() > 0) ? null : this.sqLiteDeviceCommandModel.getValue());
                            BinaryReader.writeString(toUpload, this.sqLiteDeviceCommandModel.getResult());
                            BinaryReader.writeUInt32(toUpload, this.sqLiteDeviceCommandModel.getModifiedByUserId());
                        }

                        HttpModelDeviceDataBinaryUploadTask turnOnModel = new HttpModelDeviceDataBinaryUploadTask() {

                            @Override
                            public Context getContext() {
                                return context;
                            }

                            @Override
                            protected void onSuccess(HttpModel result) {
                                // The command row is deleted only after the server accepts it, and
                                // the executed-command count is checked again to decide between
                                // the next request and the end of the run.
                                if (context != null) {
                                    if (sqLiteDeviceCommandModel != null) {
                                        MyBugfender.Log.d(TAG, "Uploaded Success RemoteCommand Status ID :" + sqLiteDeviceCommandModel.getId() + " MacAddress : " + Utils.getMacFormat(sqLiteDeviceCommandModel.getMacAddress()));
                                        sqLiteDeviceCommandModel.delete(context);
                                    }
                                    if (isRemoteCommandsExecutedStatusAvailableForUpload()) {
                                        uploadRemoteCommandsStatusDataRepeat(semaphore, userName, wsBinaryProgressCallback);
                                    } else {
                                        CallbackUtils.onBinaryCallbackSuccess(semaphore, wsBinaryProgressCallback, result);
                                    }
                                }
                            }

                            @Override
                            protected void onFailure(HttpModel httpModel) {
                                // Unlike the success path, this handler does not check the
                                // context, so the failure still reaches the callback after
                                // onDestroy.
                                int statusCode = 0;
                                String failureReason = "";
                                Exception e = null;
                                if (httpModel != null) {
                                    statusCode = httpModel.getStatusCode();
                                    e = httpModel.getException();
                                    if (httpModel.getException() != null) {
                                        failureReason = httpModel.getException().getMessage();
                                    }
                                }
                                CallbackUtils.onCallbackFailure(semaphore, wsBinaryProgressCallback, failureReason, statusCode, e);
                            }
                        };

                        HttpTaskAsync httpTaskAsync = new HttpTaskAsync(null, turnOnModel);
                        httpTaskAsync.setConnectionTimeout((int) (SPreferences.getServerConnectionTimeout(context) * 1000));
                        // Same endpoint and query as the ping upload, posted as
                        // application/octet-stream.
                        httpTaskAsync.executeFromThreadPool(Config.getBaseURL(context, SPreferences.getPrefix_Index(context)) + "Controllers/DataUploader.ashx?"
                                        + "bdToken=" + SPreferences.getBdToken(context)
                                        + "&userName=" + Utils.getURLEncode(userName)
                                        + "&sdkVersion=" + Utils.getURLEncode("8.8")
                                        + "&appName=" + Utils.getURLEncode(TextUtils.isEmpty(appName) ? "" : appName)
                                        + "&appVersion=" + Utils.getURLEncode(TextUtils.isEmpty(appVersion) ? "" : appVersion)
                                , toUpload.toByteArray()
                                , "application/octet-stream");
                    }
                    return;
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        CallbackUtils.onCallbackFailure(semaphore, wsBinaryProgressCallback, "Remote Commands Status not available for upload.",
                0, new Exception("Remote Commands Status not available for upload."));
    }


    /**
     * clearDataFromStorage
     *
     * @return true if the stored event and image data were cleared
     */
    public synchronized boolean clearDataFromStorage() {
        // Checks which tables had rows, then calls delete on fresh event and image model
        // instances. The result covers only the tables that had rows: with 3 events and 0 images
        // it returns the event delete result alone. When both tables were already empty it returns
        // false, as it does on any error.
        if (context != null) {
            try {
                // Read before the deletes, so the result reflects what was queued when the call
                // began.
                boolean isEventDataAvailableForUpload = isEventDataAvailableForUpload();
                boolean isImageDataAvailableForUpload = isImageDataAvailableForUpload();
                boolean isDataClear = new SqLiteDeviceData().delete(context);
                boolean isImageClear = new SqLiteLocalImageModel().delete(context);
                if (isEventDataAvailableForUpload && isImageDataAvailableForUpload) {
                    return isDataClear && isImageClear;
                } else if (isEventDataAvailableForUpload) {
                    return isDataClear;
                } else if (isImageDataAvailableForUpload) {
                    return isImageClear;
                }

            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
        return false;
    }

    /**
     * Same pattern as the whitelist requests: its own permit, token and network checks, then a
     * WSCheckCoolerAssociation task that receives the permit together with the cooler UUID.
     */
    public synchronized boolean checkCoolerAssociation(String userName, String coolerUUID, WSCoolerCallback callback) {
        try {
            if (checkCoolerAssociationSemaphore != null && !checkCoolerAssociationSemaphore.tryAcquire()) {
                MyBugfender.Log.d(TAG, "CheckCoolerAssociation Acquired");
                return false;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        if (isInitAvailable(checkCoolerAssociationSemaphore, context, userName, callback)) {
            if (isNetworkAvailable(checkCoolerAssociationSemaphore, context, callback)) {
                if (context != null) {
                    WSCheckCoolerAssociation wsCheckCoolerAssociation = new WSCheckCoolerAssociation(checkCoolerAssociationSemaphore, context, userName, coolerUUID, callback);
                    wsCheckCoolerAssociation.executeFromThreadPool("checkCoolerAssociation");
                }
            }
        }
        return true;
    }

    /**
     * Same pattern with its own permit; WSCheckDeviceAssociation receives the permit together with
     * the device UUID.
     */
    public synchronized boolean checkDeviceAssociation(String userName, String deviceUUID, WSDeviceCallback callback) {
        try {
            if (checkDeviceAssociationSemaphore != null && !checkDeviceAssociationSemaphore.tryAcquire()) {
                MyBugfender.Log.d(TAG, "CheckDeviceAssociation Acquired");
                return false;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        if (isInitAvailable(checkDeviceAssociationSemaphore, context, userName, callback)) {
            if (isNetworkAvailable(checkDeviceAssociationSemaphore, context, callback)) {
                if (context != null) {
                    WSCheckDeviceAssociation wsCheckDeviceAssociation = new WSCheckDeviceAssociation(checkDeviceAssociationSemaphore, context, userName, deviceUUID, callback);
                    wsCheckDeviceAssociation.executeFromThreadPool("checkDeviceAssociation");
                }
            }
        }
        return true;
    }

    /**
     * Sends the cooler and device UUIDs to WSDoAssociation under its own permit; a second call
     * while one is pending returns false.
     */
    public synchronized boolean doAssociation(String userName, String coolerUUID, String deviceUUID, WSAssociationCallback callback) {
        try {
            if (doAssociationSemaphore != null && !doAssociationSemaphore.tryAcquire()) {
                MyBugfender.Log.d(TAG, "DoAssociation Acquired");
                return false;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        if (isInitAvailable(doAssociationSemaphore, context, userName, callback)) {
            if (isNetworkAvailable(doAssociationSemaphore, context, callback)) {
                if (context != null) {
                    WSDoAssociation wsDoAssociation = new WSDoAssociation(doAssociationSemaphore, context, userName, coolerUUID, deviceUUID, callback);
                    wsDoAssociation.executeFromThreadPool("doAssociation");
                }
            }
        }
        return true;
    }

    /**
     * Sends the cooler and device UUIDs to WSRemoveAssociation under a permit separate from
     * doAssociation, so an add and a remove can be in flight together.
     */
    public synchronized boolean removeAssociation(String userName, String coolerUUID, String deviceUUID, WSRemoveAssociationCallback callback) {
        try {
            if (removeAssociationSemaphore != null && !removeAssociationSemaphore.tryAcquire()) {
                MyBugfender.Log.d(TAG, "RemoveAssociation Acquired");
                return false;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        if (isInitAvailable(removeAssociationSemaphore, context, userName, callback)) {
            if (isNetworkAvailable(removeAssociationSemaphore, context, callback)) {
                if (context != null) {
                    WSRemoveAssociation wsRemoveAssociation = new WSRemoveAssociation(removeAssociationSemaphore, context, userName, coolerUUID, deviceUUID, callback);
                    wsRemoveAssociation.executeFromThreadPool("wsRemoveAssociation");
                }
            }
        }
        return true;
    }

    /**
     * Starts WSSmartDeviceType with only the user name. resetData empties the SmartDeviceType
     * table when the server index changes.
     */
    public synchronized boolean getSmartDeviceTypeDFU(String userName, WSStringCallback callback) {
        try {
            if (smartDeviceTypeDFUSemaphore != null && !smartDeviceTypeDFUSemaphore.tryAcquire()) {
                MyBugfender.Log.d(TAG, "SmartDeviceTypeDFU Acquired");
                return false;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        if (isInitAvailable(smartDeviceTypeDFUSemaphore, context, userName, callback)) {
            if (isNetworkAvailable(smartDeviceTypeDFUSemaphore, context, callback)) {
                if (context != null) {
                    WSSmartDeviceType wsSmartDeviceType = new WSSmartDeviceType(smartDeviceTypeDFUSemaphore, context, userName, callback);
                    wsSmartDeviceType.executeFromThreadPool("getSmartDeviceTypeDFU");
                }
            }
        }
        return true;
    }

    /**
     * Releases the SQLite helper and drops the context. Afterwards the request methods fail their
     * context checks, and response handlers that test the context skip their work. Since the
     * context is set only in the constructor, a new instance is needed to use the API again.
     */
    public void onDestroy() {
        try {
            SQLiteHelper.onDestroy();
            this.context = null;
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }
}
