/*
 * Queues locally stored device data and images for upload, posts device ping data, fetches remote
 * commands, and keeps the token, server choice and timeout in preferences. Most public methods
 * check context, credentials and network first, and report any failure through the supplied
 * callback. Batch upload loads both storage tables into one list, then posts one record at a time;
 * each success callback deletes that row and starts the next, so all the sequencing lives in
 * instance fields. Once onDestroy clears the context, the guarded methods fall back to their
 * defaults and do nothing.
 */
package com.zendeto.androidlelibrary.ifsa;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.UrlPrefixUtils;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.HttpModelDeviceDataBinaryUploadTask;
import com.zendeto.androidlelibrary.connectivity.HttpTaskAsync;
import com.zendeto.androidlelibrary.ifsa.callback.WSBinaryCallback;
import com.zendeto.androidlelibrary.ifsa.callback.WSBinaryProgressCallback;
import com.zendeto.androidlelibrary.ifsa.callback.WSCallback;
import com.zendeto.androidlelibrary.ifsa.webservice.WSRemoteCommands;
import com.zendeto.androidlelibrary.model.HttpModel;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;
import com.zendeto.androidlelibrary.sqlite.SQLiteModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteDeviceData;
import com.zendeto.androidlelibrary.sqlite.SqLiteLocalImageModel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Upload state is per instance, so two batches on one instance would share the same list and
 * index.
 */
public final class SmartServerAPI {
    private static final String TAG = SmartServerAPI.class.getName();
    /**
     * Every stored setting and database call needs this context; once it is null they return
     * defaults or skip their work.
     */
    private Context context = null;
    private String appName = "";
    private String appVersion = "";
    /**
     * Upload queue built by getDataAvailableForUpload, with images first and device data after
     * them; uploadIndex points at the record in flight.
     */
    private List<SQLiteModel> uploadDeviceLocalImageDatalist = new ArrayList<>();
    private int uploadIndex = 0;
    /**
     * The record being uploaded, kept in whichever of these two fields matches its type so
     * onSuccess knows which row to delete; the other one stays null.
     */
    private SqLiteDeviceData sqLiteDeviceData = null;
    private SqLiteLocalImageModel sqLiteLocalImageModel = null;
    private int uploadDevicePingIndex = 0;

    /**
     * Name and version are read once here and later sent as query parameters with ping uploads.
     */
    public SmartServerAPI(Context context) {
        super();
        this.context = context;
        getAppName();
        getAppVersion();
    }

    /**
     * Prefers the label resource string, then the non-localized label, then the package manager's
     * loaded label; any exception leaves the name empty.
     */
    private void getAppName() {
        try {
            if (this.context != null) {
                ApplicationInfo applicationInfo = this.context.getApplicationInfo();
                int stringId = applicationInfo != null ? applicationInfo.labelRes : 0;
                if (applicationInfo != null) {
                    // A labelRes of 0 means no string resource, so the raw label is used, or "" if
                    // there is none.
                    appName = stringId == 0 ? (applicationInfo.nonLocalizedLabel != null ? applicationInfo.nonLocalizedLabel.toString() : "") : this.context.getString(stringId);
                    if (TextUtils.isEmpty(appName)) {
                        appName = (String) applicationInfo.loadLabel(this.context.getPackageManager());
                    }
                } else {
                    // Reached only when getApplicationInfo() returned null; a failed lookup yields
                    // "Unknown".
                    PackageManager packageManager = this.context.getPackageManager();

                    try {
                        applicationInfo = packageManager.getApplicationInfo(this.context.getApplicationInfo().packageName, 0);
                    } catch (final PackageManager.NameNotFoundException e) {
                        applicationInfo = null;
                    }
                    appName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "Unknown");
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, "App Name not found", e);
            appName = "";
        }
    }

    /**
     * The version name comes from PackageInfo for this package; on any failure it stays empty.
     */
    private void getAppVersion() {
        try {
            if (this.context != null) {
                appVersion = this.context.getPackageManager().getPackageInfo(
                        this.context.getApplicationContext().getPackageName(), 0).versionName;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, "App Version name not found", e);
            appVersion = "";
        }
    }

    /**
     * A null token is ignored, so any saved token stays as it is.
     */
    public synchronized void setAPIKey(String token) {
        if (this.context != null && token != null) {
            SPreferences.setBdToken(this.context, token);
        }
    }

    public synchronized String getAPIKey() {
        if (this.context != null) {
            return SPreferences.getBdToken(this.context);
        }
        return "";
    }

    /**
     * Static so other classes can run the same check. A null context fails with status 0, an empty
     * token or user name fails with 401, and true comes back only when all three are present.
     */
    public static synchronized boolean isInitAvailable(final Context context, final String userName, final String bdToken, WSCallback wsCallback) {
        if (context != null && !TextUtils.isEmpty(bdToken) && !TextUtils.isEmpty(userName)) {
            return true;
        } else {
            if (context == null) {
                if (wsCallback != null) {
                    wsCallback.onFailure("Context is Null",0, new Exception("Context is Null"));
                }
            } else if (TextUtils.isEmpty(bdToken) || TextUtils.isEmpty(userName)) {
                if (wsCallback != null) {
                    wsCallback.onFailure("APIKey and UserName not correct.",401, new Exception("APIKey and UserName not correct."));
                }
            }
            return false;
        }
    }

    /**
     * Reports a missing network as status 0. A null context is treated the same as having no
     * network.
     */
    private synchronized boolean isNetworkAvailable(Context context, WSCallback callback) {
        if (context != null && Utils.isNetworkAvailable(context)) {
            return true;
        } else {
            if (callback != null) {
                callback.onFailure("Internet not available.",0, new Exception("Internet not available."));
            }
            return false;
        }
    }

    /**
     * Changing the server index wipes its cached tables first; setting the same index again keeps
     * them. The new index is stored after the wipe.
     */
    public synchronized void setAccessURL(int prefixIndex) {
        if (this.context != null) {
            if (SPreferences.getPrefix_Index(context) != prefixIndex) {
                resetData();
            }
            SPreferences.setPrefix_Index(context, prefixIndex);
        }
    }

    /**
     * Only the WhiteListDevice and DeviceCommand tables are emptied, so rows cached for the
     * previous server are dropped. Queued upload data is kept. Errors are logged and then ignored.
     */
    private synchronized void resetData() {
        if (this.context != null) {
            MyBugfender.Log.i(TAG, "Deleted Previous Data Because ServerInfoModel Change.");
            try {
                SQLiteDatabase database = SQLiteHelper.getWritableDatabaseInstance(this.context);
                database.execSQL("DELETE FROM WhiteListDevice");
                database.execSQL("DELETE FROM DeviceCommand");
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
    }

    /**
     * Looks up the server name at the stored prefix index. Without a context it returns
     * "PRODUCTION".
     */
    public synchronized String getCurrentAccessURL() {
        if (this.context != null) {
            int index = SPreferences.getPrefix_Index(this.context);
            String[] appNames = UrlPrefixUtils.getServerName();
            return appNames[index];
        } else {
            return "PRODUCTION";
        }
    }

    public synchronized void setServerTimeoutInterval(long time) {
        if (this.context != null) {
            SPreferences.setServerConnectionTimeout(this.context, time);
        }
    }

    /**
     * The value is treated as seconds, because the upload code multiplies it by 1000 for the
     * connection timeout, so the default of 60 becomes 60000 ms.
     */
    public synchronized long getServerTimeoutInterval() {
        if (this.context != null) {
            return SPreferences.getServerConnectionTimeout(this.context);
        }
        return 60;
    }

    /**
     * A quick check that only counts rows. Unlike getDataAvailableForUpload, it does not touch the
     * upload queue.
     */
    public synchronized boolean isDataAvailableForUpload() {
        if (this.context != null) {
            try {
                return new SqLiteDeviceData().count(this.context) + new SqLiteLocalImageModel().count(this.context) > 0;
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
        return false;
    }

    /**
     * Loads both tables and rebuilds the upload queue. It returns true only when at least one row
     * exists. For example, 2 data rows and 3 images give a count of 5 and a queue of [img, img,
     * img, data, data].
     */
    private synchronized boolean getDataAvailableForUpload() {
        if (this.context != null) {
            try {
                int count = 0;
                final List<SqLiteDeviceData> sqLiteDeviceDataList = new SqLiteDeviceData().list(this.context);
                if (sqLiteDeviceDataList != null) {
                    count += sqLiteDeviceDataList.size();
                }
                final List<SqLiteLocalImageModel> sqLiteLocalImageModelsList = new SqLiteLocalImageModel().list(this.context);
                if (sqLiteLocalImageModelsList != null) {
                    count += sqLiteLocalImageModelsList.size();
                }
                // Clearing first keeps a stale queue from surviving when both tables are now
                // empty.
                uploadDeviceLocalImageDatalist.clear();
                if (count > 0) {
                    if (sqLiteDeviceDataList != null) {
                        uploadDeviceLocalImageDatalist = new ArrayList<>(sqLiteDeviceDataList);
                    }
                    if (sqLiteLocalImageModelsList != null) {
                        // Inserting at index 0 puts every image ahead of the device data.
                        uploadDeviceLocalImageDatalist.addAll(0, sqLiteLocalImageModelsList);
                    }
                    return true;
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
        return false;
    }

    /**
     * The index is reset only after the queue has been rebuilt, so each batch starts from the
     * first record.
     */
    public synchronized void uploadData(String userName, String bdToken, WSBinaryProgressCallback wsBinaryProgressCallback) {
        if (isInitAvailable(this.context, userName, bdToken, wsBinaryProgressCallback)) {
            if (isNetworkAvailable(context, wsBinaryProgressCallback)) {
                if (getDataAvailableForUpload() && this.context != null) {
                    uploadIndex = 0;
                    uploadDeviceDataImage(userName, bdToken, wsBinaryProgressCallback);
                } else {
                    if (wsBinaryProgressCallback != null) {
                        // Covers both an empty queue and a database error while loading it.
                        wsBinaryProgressCallback.onFailure("Data not available for upload.", 0, new Exception("Data not available for upload."));
                    }
                }
            }
        }
    }

    /**
     * Sends the record at uploadIndex. The next record is sent only from this upload's onSuccess,
     * so the uploads run one after another, never in parallel. Without a callback nothing is sent.
     */
    private synchronized void uploadDeviceDataImage(final String Username, final String bdToken, final WSBinaryProgressCallback wsBinaryProgressCallback) {
        try {
            if (uploadDeviceLocalImageDatalist != null && (wsBinaryProgressCallback != null) && this.context != null) {
                if (uploadDeviceLocalImageDatalist.size() > 0 && uploadIndex < uploadDeviceLocalImageDatalist.size()) {
                    String contentType;
                    final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    final SQLiteModel sqLiteModel = uploadDeviceLocalImageDatalist.get(uploadIndex);
                    // Both fields are cleared before each record so a delete after success can't
                    // remove the row from the previous step.
                    sqLiteDeviceData = null;
                    sqLiteLocalImageModel = null;
                    contentType = "";
                    if (sqLiteModel instanceof SqLiteDeviceData) {
                        // Progress reports the zero-based index of the record about to be sent,
                        // out of the queue size.
                        wsBinaryProgressCallback.onProgress(uploadIndex, uploadDeviceLocalImageDatalist.size(), "Data Uploading...");
                        sqLiteDeviceData = (SqLiteDeviceData) sqLiteModel;
                        MyBugfender.Log.d(TAG, "Uploading Data ID :" + sqLiteDeviceData.getId() + " MacAddress : " + sqLiteDeviceData.getMacAddress(), 2);
                        bos.write(sqLiteDeviceData.getData());
                        contentType = "application/octet-stream";
                    } else if (sqLiteModel instanceof SqLiteLocalImageModel) {
                        wsBinaryProgressCallback.onProgress(uploadIndex, uploadDeviceLocalImageDatalist.size(), "Image Uploading...");
                        sqLiteLocalImageModel = (SqLiteLocalImageModel) sqLiteModel;
                        MyBugfender.Log.d(TAG, "Uploading ImageData ID :" + sqLiteLocalImageModel.getId() + " MacAddress : " + sqLiteLocalImageModel.getMacAddress(), 2);
                        bos.write(sqLiteLocalImageModel.getImage());
                        contentType = "image/jpeg";
                    }
                    final HttpModelDeviceDataBinaryUploadTask uploadTask = new HttpModelDeviceDataBinaryUploadTask() {

                        @Override
                        public Context getContext() {
                            return context;
                        }

                        // Deletes the uploaded row, advances the index and either sends the next
                        // record or finishes. With 3 records, the third success sets the index to
                        // 3, which is not below 3, so it reports (3, 3, "All Data Uploaded") and
                        // passes only the last response to onSuccess.
                        @Override
                        protected void onSuccess(HttpModel response) {
                            if (wsBinaryProgressCallback != null && context != null) {
                                if (sqLiteDeviceData != null) {
                                    sqLiteDeviceData.delete(context);
                                }
                                if (sqLiteLocalImageModel != null) {
                                    sqLiteLocalImageModel.delete(context);
                                }
                                uploadIndex += 1;
                                if (uploadDeviceLocalImageDatalist.size() > 0 && (uploadIndex < uploadDeviceLocalImageDatalist.size())) {
                                    uploadDeviceDataImage(Username, bdToken, wsBinaryProgressCallback);
                                } else {
                                    wsBinaryProgressCallback.onProgress(uploadIndex, uploadDeviceLocalImageDatalist.size(), "All Data Uploaded");
                                    wsBinaryProgressCallback.onSuccess(response);
                                }
                            }
                        }

                        // A failure ends the batch. Rows not yet sent, including the one that
                        // failed, stay in the database for a later uploadData call.
                        @Override
                        protected void onFailure(HttpModel response) {
                            if (wsBinaryProgressCallback != null) {
                                wsBinaryProgressCallback.onProgress(uploadIndex, uploadDeviceLocalImageDatalist.size(), "Fail to Upload");
                                int statusCode = 0;
                                String message = "";
                                Exception exception = null;
                                // With no response, the status is 0, the message is empty and the
                                // exception is null. The message comes from the exception only,
                                // never from the response body.
                                if (response != null) {
                                    statusCode = response.getStatusCode();
                                    exception = response.getException();
                                    if (response.getException() != null) {
                                        message = response.getException().getMessage();
                                    }
                                }
                                wsBinaryProgressCallback.onFailure(message, statusCode, exception);
                            }
                        }
                    };
                    HttpTaskAsync uploadTaskAsync = new HttpTaskAsync(null, uploadTask);
                    // The stored seconds are converted to milliseconds, for example 60 becomes
                    // 60000.
                    uploadTaskAsync.setConnectionTimeout((int) (SPreferences.getServerConnectionTimeout(this.context) * 1000));
                    // The token is put into the query as it is, and the user name is URL-encoded.
                    // The body is the record's bytes, sent with the content type chosen above.
                    uploadTaskAsync.executeFromThreadPool("https://portal-qa.example/Controllers/DataUploader.ashx?bdToken=" + bdToken + "&userName=" + Utils.getURLEncode(Username), bos.toByteArray(), contentType);
                    // Returning here skips the "not available" failure below, which is meant only
                    // for paths where nothing was sent.
                    return;
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        // Reached when the queue is empty, the index is past its end, or building the request
        // threw.
        if (wsBinaryProgressCallback != null) {
            wsBinaryProgressCallback.onFailure("Data not available for upload.", 0, new Exception("Data not available for upload."));
        }
    }

    /**
     * The appName argument takes the user name slot in the init check. The token is saved before
     * the request starts, so it is kept even if the download fails later.
     */
    public synchronized void downloadRemoteCommands(String appName, String bdToken, WSBinaryCallback wsBinaryCallback) {
        if (isInitAvailable(this.context, appName, bdToken, wsBinaryCallback)) {
            if (isNetworkAvailable(context, wsBinaryCallback)) {
                if (this.context != null) {
                    SPreferences.setBdToken(context, bdToken);
                    new WSRemoteCommands(this.context, appName, bdToken, wsBinaryCallback).executeFromThreadPool("downloadRemoteCommands");
                }
            }
        }
    }

    /**
     * Both tables are always deleted. The result depends on which tables had rows: if both did, it
     * is true only when both deletes succeed; if only one did, it is that table's delete result.
     * Empty tables or an exception give false.
     */
    public synchronized boolean clearDataFromStorage() {
        if (this.context != null) {
            try {
                boolean isLeDeviceForDeleteData = false;
                boolean isLeImageForDeleteData = false;
                final List<SqLiteDeviceData> sqLiteDeviceDataList = new SqLiteDeviceData().list(this.context);
                if (sqLiteDeviceDataList != null && sqLiteDeviceDataList.size() > 0) {
                    isLeDeviceForDeleteData = true;
                }
                final List<SqLiteLocalImageModel> sqLiteLocalImageModelList = new SqLiteLocalImageModel().list(this.context);
                if (sqLiteLocalImageModelList != null && sqLiteLocalImageModelList.size() > 0) {
                    isLeImageForDeleteData = true;
                }
                final boolean isDeviceDataDeleted = new SqLiteDeviceData().delete(this.context);
                final boolean isImageDataDeleted = new SqLiteLocalImageModel().delete(this.context);
                // If both tables had rows but either delete failed, control falls through to the
                // final false.
                if (isLeDeviceForDeleteData && isLeImageForDeleteData) {
                    if (isDeviceDataDeleted && isImageDataDeleted) {
                        return true;
                    }
                } else if (isLeDeviceForDeleteData) {
                    return isDeviceDataDeleted;
                } else if (isLeImageForDeleteData) {
                    return isImageDataDeleted;
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
        return false;
    }

    /**
     * Sends one ping payload. A null payload fails with status 0 before any request is made.
     */
    public synchronized void uploadDevicePingData(String userName, String bdToken, byte[] response, WSBinaryCallback wsBinaryCallback) {
        if (isInitAvailable(this.context, userName, bdToken, wsBinaryCallback)) {
            if (isNetworkAvailable(context, wsBinaryCallback)) {
                if (response != null && this.context != null) {
                    uploadDevicePingIndex = 0;
                    uploadDevicePingDataRepeat(userName, bdToken, response, wsBinaryCallback);
                } else {
                    if (wsBinaryCallback != null) {
                        wsBinaryCallback.onFailure("Device Ping Data not available for upload.", 0, new Exception("Device Ping Data not available for upload."));
                    }
                }
            }
        }
    }

    /**
     * Posts the payload once, with no retry or chaining. The success and failure callbacks only
     * pass the HTTP result on.
     */
    private synchronized void uploadDevicePingDataRepeat(final String Username, final String bdToken, final byte[] response, final WSBinaryCallback wsBinaryCallback) {
        try {
            if (response != null && (wsBinaryCallback != null) && this.context != null) {
                final HttpModelDeviceDataBinaryUploadTask uploadTask = new HttpModelDeviceDataBinaryUploadTask() {

                    @Override
                    public Context getContext() {
                        return context;
                    }

                    @Override
                    protected void onSuccess(HttpModel response) {
                        if (wsBinaryCallback != null && context != null) {
                            wsBinaryCallback.onSuccess(response);
                        }
                    }

                    @Override
                    protected void onFailure(HttpModel response) {
                        if (wsBinaryCallback != null) {
                            int statusCode = 0;
                            String message = "";
                            Exception exception = null;
                            if (response != null) {
                                statusCode = response.getStatusCode();
                                exception = response.getException();
                                if (response.getException() != null) {
                                    message = response.getException().getMessage();
                                }
                            }
                            wsBinaryCallback.onFailure(message, statusCode, exception);
                        }
                    }
                };

                HttpTaskAsync uploadTaskAsync = new HttpTaskAsync(null, uploadTask);
                uploadTaskAsync.setConnectionTimeout((int) (SPreferences.getServerConnectionTimeout(this.context) * 1000));
                // Every query value is URL-encoded. It sends a fixed SDK version string along with
                // the app name and version read in the constructor, using "" when they are empty.
                uploadTaskAsync.executeFromThreadPool("https://portal-qa.example/Controllers/DataUploader.ashx?bdToken=" + Utils.getURLEncode(bdToken) + "&userName=" + Utils.getURLEncode(Username) + "&SDKVersion=" + Utils.getURLEncode("3.2") + "&AppName=" + Utils.getURLEncode(TextUtils.isEmpty(appName) ? "" : appName) + "&AppVersion=" + Utils.getURLEncode(TextUtils.isEmpty(appVersion) ? "" : appVersion), response, "application/octet-stream");
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Not synchronized. After this runs, the null context makes the other methods return their
     * defaults, such as "" for the key and 60 for the timeout. Uploads already in flight still
     * hold their own callbacks.
     */
    public void onDestroy() {
        try {
            SQLiteHelper.onDestroy();
            context = null;
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }
}
