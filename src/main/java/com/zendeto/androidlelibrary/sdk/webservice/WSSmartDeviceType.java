/*
 * Fetches the server's list of smart device types on a background thread, stores each record in
 * the local SQLite table and downloads the firmware zip and boot code files that the records name.
 * doInBackground first sends a GET request through HttpTaskSynchronized, then passes the reply to
 * setSmartDeviceTypeResponse. That method parses the "records" array, inserts or updates rows
 * keyed by serial number prefix, deletes replaced firmware files and downloads new ones. The
 * statusCode, exception and httpModel fields are written on the background thread and read in
 * onPostExecute, which picks the success or failure callback and hands it the semaphore.
 */
package com.zendeto.androidlelibrary.sdk.webservice;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.Constants;
import com.zendeto.androidlelibrary.config.FileUtils;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.GetHTTPSClient;
import com.zendeto.androidlelibrary.connectivity.HttpTaskSynchronized;
import com.zendeto.androidlelibrary.model.HttpModel;
import com.zendeto.androidlelibrary.sdk.SmartServerAPI;
import com.zendeto.androidlelibrary.sdk.callback.WSStringCallback;
import com.zendeto.androidlelibrary.sdk.utils.CallbackUtils;
import com.zendeto.androidlelibrary.sqlite.SqLiteSmartDeviceTypeModel;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Boolean result is true only when the reply was parsed and stored. As with any AsyncTask,
 * each instance can be executed only once, so a new request needs a new object.
 */
public final class WSSmartDeviceType extends AsyncTask<Object, Object, Boolean> {

    /**
     * Tag attached to every log entry written by this class.
     */
    private static final String TAG = WSSmartDeviceType.class.getCanonicalName();
    /**
     * Passed unchanged to CallbackUtils on completion; this class never acquires or releases it
     * itself.
     */
    private Semaphore semaphore = null;
    private Context context = null;
    /**
     * Sent URL-encoded as the userName query parameter and used by isLogin to check initialization
     * for this user.
     */
    private String UserName = null;
    private WSStringCallback wsStringCallback = null;
    private HttpModel httpModel = null;
    /**
     * Status of the last reply, 0 until a reply is read; reported to the failure callback together
     * with the exception.
     */
    private int statusCode = 0;
    /**
     * Error handed to the failure callback; when its message is empty it is replaced by one whose
     * message is the response body.
     */
    private Exception exception = null;

    /**
     * Only stores the arguments; no work starts until the task is executed. A null context is
     * accepted here, and the request step then reports it as an exception.
     */
    public WSSmartDeviceType(Semaphore semaphore,
                             Context context,
                             String userName,
                             WSStringCallback wsStringCallback) {
        super();
        this.semaphore = semaphore;
        this.context = context;
        this.UserName = userName;
        this.wsStringCallback = wsStringCallback;
    }

    /**
     * From Honeycomb on, runs on the shared thread pool so this task can run in parallel with
     * other AsyncTasks instead of queuing on the default serial executor; older API levels fall
     * back to plain execute. The arguments are not read by doInBackground.
     */
    @SuppressWarnings("unchecked")
    public void executeFromThreadPool(Object... objects) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, objects);
        } else {
            execute(objects);
        }
    }

    /**
     * Clears the reply and error on the UI thread before the background work starts, so the
     * callback only ever sees values from this run.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        httpModel = null;
        exception = null;
    }

    /**
     * A reply that carries an exception returns false at once, so nothing is parsed or stored;
     * otherwise the result is whatever the storage step returns.
     */
    @Override
    protected Boolean doInBackground(Object... params) {
        httpModel = getSmartDeviceTypeResponse();
        if (httpModel != null) {
            statusCode = httpModel.getStatusCode();
            exception = httpModel.getException();
            if (exception != null) {
                // Example: an exception with a null message and a response body "Server error"
                // becomes new Exception("Server error"), so the failure callback gets readable
                // text.
                if (TextUtils.isEmpty(exception.getMessage())) {
                    exception = new Exception(httpModel.getResponse());
                }
                return false;
            }
        }
        boolean isStoredReply = setSmartDeviceTypeResponse(httpModel);
        return isStoredReply;
    }

    /**
     * Runs on the UI thread. Success needs both a true result and a non-null reply model; any
     * other case reports the exception message, or an empty string when there is no exception,
     * along with the status code.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result && httpModel != null) {
            CallbackUtils.onStringCallbackSuccess(semaphore, wsStringCallback, httpModel);
        } else {
            String reply = "";
            if (exception != null) {
                reply = exception.getMessage();
            }
            CallbackUtils.onCallbackFailure(semaphore, wsStringCallback, reply, statusCode, exception);
        }
    }

    /**
     * True only when a context exists and SmartServerAPI reports initialization for this user; it
     * is checked before storing and again before each download.
     */
    private boolean isLogin() {
        boolean isAvailable = false;
        if (context != null) {
            isAvailable = SmartServerAPI.isInitAvailable(context, UserName);
        }
        return isAvailable;
    }

    //region Web Service Methods
    private synchronized HttpModel getSmartDeviceTypeResponse() {
        // With no context the returned model holds only an exception, which makes doInBackground
        // report failure without a network call.
        HttpModel httpModel = new HttpModel();
        if (context != null) {
            HttpTaskSynchronized httpTask = new HttpTaskSynchronized(null);
            httpTask.setConnectionTimeout((int) (1000L * SPreferences.getServerConnectionTimeout(context)));
            List<NameValuePair> list = new ArrayList<>();
            list.add(new BasicNameValuePair(RQ_KEY.ASARRAY, "0"));
            httpModel = httpTask.doInBackground(Config.getBaseURL(context,
                    SPreferences.getPrefix_Index(context)) + getURL() + "?" +
                    RQ_KEY.BDTOKEN + "=" + SPreferences.getBdToken(context) + "&" +
                    RQ_KEY.USERNAME + "=" + Utils.getURLEncode(UserName) + "&" +
                    RQ_KEY.START + "=" + 0 + "&" +
                    RQ_KEY.LIMIT + "=" + 1000, list, RQ_KEY.LIST);
        } else {
            httpModel.setException(new Exception("Null Context Not Allow."));
        }
        return httpModel;
    }

    /**
     * Returns false when not logged in, when the model or context is null, when the body is empty
     * or has no "records" key, or when parsing or saving throws. Returns true whenever "records"
     * is present, even with a null value. It also refreshes statusCode and exception from the
     * model.
     */
    private synchronized boolean setSmartDeviceTypeResponse(HttpModel httpModel) {

        if (!isLogin()) {
            return false;
        }
        try {
            if (httpModel != null && context != null) {
                statusCode = httpModel.getStatusCode();
                exception = httpModel.getException();
                if (exception != null) {
                    if (TextUtils.isEmpty(exception.getMessage())) {
                        exception = new Exception(httpModel.getResponse());
                    }
                }
                // A 401 reply calls clearInit, and parsing still goes on with whatever body came
                // back.
                if (httpModel.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    clearInit();
                }
                boolean isStored = false;
                String strJson = httpModel.getResponse();
                if (!TextUtils.isEmpty(strJson)) {
                    JSONObject obj = new JSONObject(strJson);
                    // A present but null "records" value skips all storage and still counts as
                    // stored.
                    if (obj.has(RS_KEY.RECORDS)) {
                        if (!obj.isNull(RS_KEY.RECORDS)) {
                            JSONArray arrayResponse = obj.getJSONArray(RS_KEY.RECORDS);
                            try {
                                Gson gson = new Gson();
                                // The TypeToken keeps the element type, which erasure would
                                // otherwise lose, so Gson builds a list of
                                // SqLiteSmartDeviceTypeModel objects.
                                Type userType = new TypeToken<ArrayList<SqLiteSmartDeviceTypeModel>>() {
                                }.getType();
                                ArrayList<String> toDownloadZipNames = new ArrayList<String>();
                                ArrayList<String> toDownloadBootCodeNames = new ArrayList<String>();
                                ArrayList<SqLiteSmartDeviceTypeModel> arrayWOStore = gson.fromJson(arrayResponse.toString(), userType);
                                if (arrayWOStore != null) {
                                    for (int j = 0; j < arrayWOStore.size(); j++) {
                                        SqLiteSmartDeviceTypeModel sqLite = arrayWOStore.get(j);
                                        String modifiedOn = sqLite.getModifiedOn();
                                        int smartDeviceTypeId = sqLite.getSmartDeviceTypeId();
                                        String name = sqLite.getName();
                                        boolean hasCabinetHealth = sqLite.getHasCabinetHealth();
                                        boolean hasPowerSensor = sqLite.getHasPowerSensor();
                                        boolean hasGPS = sqLite.getHasGPS();
                                        boolean hasVision = sqLite.getHasVision();
                                        String reference = sqLite.getReference();
                                        String serialNumberPrefix = sqLite.getSerialNumberPrefix();
                                        int hwMajor = sqLite.getHwMajor();
                                        int hwMinor = sqLite.getHwMinor();
                                        float latestFirmware = sqLite.getLatestFirmware();
                                        String createdOn = sqLite.getCreatedOn();
                                        String fileName = sqLite.getFileName();
                                        float latestSTMFirmware = sqLite.getLatestSTMFirmware();
                                        String sTMFileName = sqLite.getSTMFileName();
                                        String macAddressFrom = sqLite.getMacAddressFrom();
                                        String macAddressTo = sqLite.getMacAddressTo();

                                        String zIPFileName = sqLite.getZIPFileName();
                                        String bootCodeName = sqLite.getBootCodeFileName();
                                        // A download URL is built only for a non-empty name, as
                                        // base URL + "Firmware/" + name; with an empty name it
                                        // stays null and no download is queued.
                                        String zipUrl = null;
                                        String bootCodeUrl = null;
                                        if (!TextUtils.isEmpty(zIPFileName)) {
                                            zipUrl = Config.getBaseURL(context, SPreferences.getPrefix_Index(context)) + "Firmware/" + zIPFileName;
                                        }
                                        if (!TextUtils.isEmpty(bootCodeName)) {
                                            bootCodeUrl = Config.getBaseURL(context, SPreferences.getPrefix_Index(context)) + "Firmware/" + bootCodeName;
                                        }
                                        SqLiteSmartDeviceTypeModel sqLiteA = new SqLiteSmartDeviceTypeModel();
                                        // Rows are matched by serial number prefix; when several
                                        // rows share a prefix, only the first one is compared and
                                        // updated.
                                        List<SqLiteSmartDeviceTypeModel> deviceList = sqLiteA.load(context, " SerialNumberPrefix = ?", new String[]{serialNumberPrefix});
                                        if (deviceList.size() > 0) {
                                            SqLiteSmartDeviceTypeModel updateDevice = deviceList.get(0);
                                            // An equal modifiedOn means the record is unchanged
                                            // and is not saved again. A file is queued again only
                                            // when its stored name equals the new one and its
                                            // local copy, named through GetModifiedHexFileName, is
                                            // missing.
                                            if (updateDevice.getModifiedOn() != null && updateDevice.getModifiedOn().equals(modifiedOn)) {
                                                String inStoredZipName = updateDevice.getZIPFileName();
                                                if (!TextUtils.isEmpty(inStoredZipName) &&
                                                        inStoredZipName.equals(zIPFileName) && !TextUtils.isEmpty(zIPFileName)) {
                                                    StringBuilder sb = new StringBuilder();
                                                    sb.append(Constants.getBaseFolder(context));
                                                    sb.append(File.separator);
                                                    sb.append(Utils.GetModifiedHexFileName(zIPFileName, true));
                                                    File f = new File(sb.toString());
                                                    if (!f.exists()) {
                                                        toDownloadZipNames.add(zipUrl);
                                                    }
                                                }

                                                String inStoredBootCodeName = updateDevice.getBootCodeFileName();
                                                if (!TextUtils.isEmpty(inStoredBootCodeName) &&
                                                        inStoredBootCodeName.equals(bootCodeName) && !TextUtils.isEmpty(bootCodeName)) {
                                                    StringBuilder sb = new StringBuilder();
                                                    sb.append(Constants.getBaseFolder(context));
                                                    sb.append(File.separator);
                                                    sb.append(Utils.GetModifiedHexFileName(bootCodeName, true));
                                                    File f = new File(sb.toString());
                                                    if (!f.exists()) {
                                                        toDownloadZipNames.add(bootCodeUrl);
                                                    }
                                                }
                                            } else {
                                                // A changed record overwrites every field. The STM
                                                // firmware version and file name are kept only when
                                                // hasVision is true; otherwise they are stored as
                                                // 0.0 and "".
                                                updateDevice.setId(smartDeviceTypeId);
                                                updateDevice.setSmartDeviceTypeId(smartDeviceTypeId);
                                                updateDevice.setName(name);
                                                updateDevice.setHasCabinetHealth(hasCabinetHealth);
                                                updateDevice.setHasPowerSensor(hasPowerSensor);
                                                updateDevice.setHasGPS(hasGPS);
                                                updateDevice.setHasVision(hasVision);
                                                updateDevice.setReference(reference);
                                                updateDevice.setSerialNumberPrefix(serialNumberPrefix);
                                                updateDevice.setHwMajor(hwMajor);
                                                updateDevice.setHwMinor(hwMinor);
                                                updateDevice.setLatestFirmware(latestFirmware);
                                                updateDevice.setCreatedOn(createdOn);
                                                updateDevice.setModifiedOn(modifiedOn);
                                                updateDevice.setFileName(fileName);
                                                updateDevice.setLatestSTMFirmware(hasVision ? latestSTMFirmware : 0.0f);
                                                updateDevice.setSTMFileName(hasVision ? sTMFileName : "");
                                                updateDevice.setMacAddressFrom(macAddressFrom);
                                                updateDevice.setMacAddressTo(macAddressTo);
                                                // Old local files are deleted before the new names
                                                // are set, because after setZIPFileName and
                                                // setBootCodeFileName the previous names can no
                                                // longer be read from the row.
                                                deletePreviousBinDFUFile(updateDevice.getZIPFileName(), zIPFileName);
                                                deletePreviousBinDFUFile(updateDevice.getBootCodeFileName(), bootCodeName);
                                                updateDevice.setZIPFileName(zIPFileName);
                                                updateDevice.setBootCodeFileName(bootCodeName);
                                                // The row is saved before its downloads are queued,
                                                // so a later download failure does not undo the
                                                // update.
                                                updateDevice.save(context);
                                                if (!TextUtils.isEmpty(zipUrl)) {
                                                    toDownloadZipNames.add(zipUrl);
                                                }
                                                if (!TextUtils.isEmpty(bootCodeUrl)) {
                                                    toDownloadBootCodeNames.add(bootCodeUrl);
                                                }
                                            }
                                        } else {
                                            // No row has this prefix, so a new row is inserted
                                            // whose id equals the smartDeviceTypeId from the
                                            // server.
                                            sqLiteA.setId(smartDeviceTypeId);
                                            sqLiteA.setSmartDeviceTypeId(smartDeviceTypeId);
                                            sqLiteA.setName(name);
                                            sqLiteA.setHasCabinetHealth(hasCabinetHealth);
                                            sqLiteA.setHasPowerSensor(hasPowerSensor);
                                            sqLiteA.setHasGPS(hasGPS);
                                            sqLiteA.setHasVision(hasVision);
                                            sqLiteA.setReference(reference);
                                            sqLiteA.setSerialNumberPrefix(serialNumberPrefix);
                                            sqLiteA.setHwMajor(hwMajor);
                                            sqLiteA.setHwMinor(hwMinor);
                                            sqLiteA.setLatestFirmware(latestFirmware);
                                            sqLiteA.setCreatedOn(createdOn);
                                            sqLiteA.setModifiedOn(modifiedOn);
                                            sqLiteA.setFileName(fileName);
                                            sqLiteA.setLatestSTMFirmware(hasVision ? latestSTMFirmware : 0.0f);
                                            sqLiteA.setSTMFileName(hasVision ? sTMFileName : "");
                                            sqLiteA.setMacAddressFrom(macAddressFrom);
                                            sqLiteA.setMacAddressTo(macAddressTo);
                                            sqLiteA.setZIPFileName(zIPFileName);
                                            sqLiteA.setBootCodeFileName(bootCodeName);
                                            sqLiteA.save(context);
                                            if (!TextUtils.isEmpty(zipUrl)) {
                                                toDownloadZipNames.add(zipUrl);
                                            }
                                            if (!TextUtils.isEmpty(bootCodeUrl)) {
                                                toDownloadBootCodeNames.add(bootCodeUrl);
                                            }
                                        }
                                    }
                                }
                                // Downloads run only after every record has been saved, one after
                                // another on this background thread. A download that returns false
                                // does not change isStored.
                                for (String name : toDownloadZipNames) {
                                    downloadFile(name);
                                }
                                for (String name : toDownloadBootCodeNames) {
                                    downloadFile(name);
                                }
                                isStored = true;
                            } catch (Exception ex) {
                                MyBugfender.Log.e(TAG, ex);
                                return false;
                            }
                        }
                        isStored = true;
                    }
                }
                return isStored;
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
        return false;
    }

    /**
     * Deletes the local copy of the old file only when the stored name is non-empty and differs
     * from the new one. Example: stored "a.zip" and new "b.zip" delete a.zip's file; stored
     * "a.zip" and new null also delete it; equal names delete nothing. Returns the FileUtils
     * result, or false when an exception is printed.
     */
    private boolean deletePreviousBinDFUFile(String inStoredFileName, String fileName) {
        boolean isDeleted = false;
        try {
            if (!TextUtils.isEmpty(inStoredFileName) && !inStoredFileName.equals(fileName)) {
                // The base folder is created when missing, before the file path inside it is
                // built.
                if (!Constants.getBaseFolder(context).exists()) {
                    Constants.getBaseFolder(context).mkdirs();
                }
                File file = new File(Constants.getBaseFolder(context) + File.separator + Utils.GetModifiedHexFileName(inStoredFileName, true));
                isDeleted = FileUtils.deleteFile(file, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isDeleted;
    }

    /**
     * Downloads one URL into the base folder, under the GetModifiedHexFileName form of its last
     * path segment. Both connect and read timeouts come from the same preference, scaled by 1000.
     * Only a 200 reply with an entity is written; every other status is logged and returns false.
     */
    private synchronized boolean downloadFile(String fileUrl) {
        if (!isLogin()) {
            return false;
        }
        boolean isDownload = false;
        File file = null;
        FileOutputStream outputStream = null;
        HttpClient client = null;
        try {
            BasicHttpParams myParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(myParams, (int) (1000L * SPreferences.getServerConnectionTimeout(context)));
            HttpConnectionParams.setSoTimeout(myParams, (int) (1000L * SPreferences.getServerConnectionTimeout(context)));
            client = new GetHTTPSClient().getDefaultHttpClient(myParams);
            HttpGet get = new HttpGet(fileUrl);
            HttpResponse response = client.execute(get);
            if (response != null) {
                HttpEntity httpEntity = response.getEntity();
                int statusCode = response.getStatusLine().getStatusCode();
                MyBugfender.Log.d(TAG, "Download File URL : " + fileUrl + " Status Code : " + statusCode);
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    if (httpEntity != null) {
                        try {
                            // Takes the text after the last '/', so ".../Firmware/abc.zip" gives
                            // "abc.zip".
                            String fileName = fileUrl.substring(fileUrl.lastIndexOf('/') + 1, fileUrl.length());
                            StringBuilder sb1 = new StringBuilder();
                            sb1.append(Constants.getBaseFolder(context));
                            sb1.append(File.separator);
                            String strFileFolder = sb1.toString();
                            File fileFolder = new File(strFileFolder);
                            if (!fileFolder.exists()) {
                                fileFolder.mkdir();
                            }
                            StringBuilder sb = new StringBuilder();
                            sb.append(strFileFolder);
                            sb.append(Utils.GetModifiedHexFileName(fileName, true));
                            file = new File(sb.toString());
                            // createNewFile leaves an existing file in place, and FileOutputStream
                            // then truncates it, so a new download replaces the old bytes.
                            file.createNewFile();
                            outputStream = new FileOutputStream(file);
                            httpEntity.writeTo(outputStream);
                            MyBugfender.Log.d(TAG, "DownloadFile => " + file.getAbsolutePath());
                            isDownload = true;
                        } catch (Exception ex) {
                            MyBugfender.Log.e(TAG, ex);
                            FileUtils.deleteFile(file, null);
                        } finally {
                            if (outputStream != null) {
                                outputStream.close();
                                outputStream = null;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
            return isDownload;
        }
        // Each call builds its own client, so its connection manager is shut down once the
        // download ends.
        try {
            if (client.getConnectionManager() != null) {
                client.getConnectionManager().shutdown();
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
        return isDownload;
    }
    //endregion

    private void clearInit() {
    }

    //region RS, RQ, URL
    private static final class RS_KEY {
        private static final String RECORDS = "records";
    }

    /**
     * Query parameter names used when building the request URL.
     */
    private static final class RQ_KEY {
        public static final String USERNAME = "userName";
        public static final String BDTOKEN = "bdToken";
        public static final String START = "start";
        public static final String LIMIT = "limit";
        public static final String LIST = "list";
        public static final String ASARRAY = "AsArray";
    }

    private static final class RQ_VALUE {
    }

    /**
     * Controller path appended to the base URL when the device type request is built.
     */
    public static final String getURL() {
        return "Controllers/SmartDeviceType.ashx";
    }
    //endregion
}
