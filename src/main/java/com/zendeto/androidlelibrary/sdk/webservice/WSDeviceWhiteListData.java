/*
 * Fetches the device whitelist for a user, and optionally for one device serial, from the server
 * on a background thread. It then writes each device row into the local WhiteListDevice table and
 * reports the outcome through a WSStringCallback. doInBackground sends the request through
 * getDevicesWhiteListResponse, and setDevicesWhiteListResponse checks the login state, parses the
 * JSON and replaces the matching rows inside one SQLite transaction. The parsed response and its
 * whitelist array are kept in fields, so onPostExecute on the main thread can rebuild a 200
 * response string for the callback. The statusCode and exception fields carry failure details from
 * the background step to onPostExecute.
 */
package com.zendeto.androidlelibrary.sdk.webservice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.DefaultPassword;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.connectivity.HttpTaskSynchronized;
import com.zendeto.androidlelibrary.model.HttpModel;
import com.zendeto.androidlelibrary.sdk.SmartServerAPI;
import com.zendeto.androidlelibrary.sdk.callback.WSStringCallback;
import com.zendeto.androidlelibrary.sdk.utils.CallbackUtils;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;
import com.zendeto.androidlelibrary.sqlite.SqLiteWhiteListDeviceModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public final class WSDeviceWhiteListData extends AsyncTask<Object, Object, Boolean> {

    private static final String TAG = WSDeviceWhiteListData.class.getCanonicalName();

    /**
     * Handed to CallbackUtils with every result, whether success or failure.
     */
    private Semaphore semaphore = null;

    private Context context = null;

    private String UserName = null;

    private String DeviceSerialNumber = null;

    private WSStringCallback wsStringCallback = null;

    /**
     * Parsed server response. It is set only after the table writes commit, and onPostExecute
     * serializes it into the success response.
     */
    private JSONObject jsonObject = null;

    /**
     * Whitelist array from the response. Row 0 lists the column names and each later row describes
     * one device.
     */
    private JSONArray jsonArrayWhiteList = null;

    private int statusCode = 0;

    /**
     * Failure cause, carried from the background thread to onPostExecute for the failure callback.
     */
    private Exception exception = null;

    /**
     * Only stores the arguments; no work starts until executeFromThreadPool or execute is called.
     * userName and DeviceSerialNumber are sent only when they are non-empty.
     */
    public WSDeviceWhiteListData(Semaphore semaphore, Context context, String userName, String DeviceSerialNumber, WSStringCallback wsStringCallback) {
        super();
        this.semaphore = semaphore;
        this.context = context;
        this.UserName = userName;
        this.DeviceSerialNumber = DeviceSerialNumber;
        this.wsStringCallback = wsStringCallback;
    }

    /**
     * From API 11 on, the task runs on the shared thread pool, so several tasks can run in
     * parallel. Older platforms fall back to execute() and that platform's default executor.
     */
    public void executeFromThreadPool(Object... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            execute(params);
        }
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        HttpModel httpModel = getDevicesWhiteListResponse();

        if (httpModel != null) {
            statusCode = httpModel.getStatusCode();

            Exception exception = httpModel.getException();

            this.exception = exception;

            // An exception recorded in the model ends the task here, before any parsing or
            // database work.
            if (this.exception != null) {
                if (TextUtils.isEmpty(this.exception.getMessage())) {
                    // When the exception has no message, the raw response body is appended so the
                    // failure callback has some text.
                    this.exception = new Exception(this.exception.getMessage() + "\n" + httpModel.getResponse());
                }
                return false;
            }
        }

        // With no exception recorded, the result depends on parsing and storing the body.
        return setDevicesWhiteListResponse(httpModel);
    }

    @Override
    protected void onPostExecute(Boolean isDevicesWhiteListResponse) {
        super.onPostExecute(isDevicesWhiteListResponse);

        // True means the whitelist rows were written and jsonObject was set.
        if (isDevicesWhiteListResponse) {
            try {
                if (jsonObject != null && jsonArrayWhiteList != null) {
                    // Puts the array back under the whitelist key of the stored object before that
                    // object is serialized.
                    jsonObject.put(RS_KEY.WHITELIST, jsonArrayWhiteList);
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }

            HttpModel httpModel = new HttpModel();
            // The reported status is 200 whatever the server returned, because this branch is
            // reached only after the data was stored.
            httpModel.setStatusCode(200);

            if (jsonObject != null && !TextUtils.isEmpty(jsonObject.toString())) {
                httpModel.setResponse(jsonObject.toString());
            } else {
                // Fallback text used when no parsed response object is available.
                httpModel.setResponse("Device WhiteList data not available.");
            }

            CallbackUtils.onStringCallbackSuccess(semaphore, wsStringCallback, httpModel);
        } else {
            // The message is empty when no exception was recorded, for example when the server
            // replied success=false or the list held only the header row.
            String exceptionMessage = exception == null ? "" : exception.getMessage();
            CallbackUtils.onCallbackFailure(semaphore, wsStringCallback, exceptionMessage, statusCode, exception);
        }
    }

    /**
     * Asks SmartServerAPI whether an initialised session exists for UserName. A null context
     * counts as not logged in.
     */
    private boolean isLogin() {
        if (context != null) {
            return SmartServerAPI.isInitAvailable(context, UserName);
        }
        return false;
    }

    /**
     * Builds form fields from the bdToken preference plus the optional userName and
     * DeviceSerialNumber. It posts them to the configured base URL joined with getURL(). Without a
     * context no request is made, and the returned model carries an exception instead.
     */
    private synchronized HttpModel getDevicesWhiteListResponse() {

        HttpModel httpModel = new HttpModel();

        if (context != null) {

            HttpTaskSynchronized httpTaskSynchronized = new HttpTaskSynchronized(null);
            // The preference is in seconds and is converted to milliseconds, so 30 becomes 30000.
            httpTaskSynchronized.setConnectionTimeout((int) (SPreferences.getServerConnectionTimeout(context) * 1000L));

            List<BasicNameValuePair> basicNameValuePairList = new ArrayList<>();

            basicNameValuePairList.add(new BasicNameValuePair(RQ_KEY.BDTOKEN, SPreferences.getBdToken(context)));

            if (!TextUtils.isEmpty(UserName)) {
                basicNameValuePairList.add(new BasicNameValuePair(RQ_KEY.USERNAME, UserName));
            }

            if (!TextUtils.isEmpty(DeviceSerialNumber)) {
                basicNameValuePairList.add(new BasicNameValuePair(RQ_KEY.DEVICESERIALNUMBER, DeviceSerialNumber));
            }

            httpModel = httpTaskSynchronized.doInBackground(Config.getBaseURL(context, SPreferences.getPrefix_Index(context)) + getURL(), basicNameValuePairList, "");

        } else {
            httpModel.setException(new Exception("Null Context Object Not Allow."));
        }
        return httpModel;
    }

    /**
     * Returns true only when all of these hold: the user is logged in, the body parses as JSON
     * with success true, the whitelist has at least one device row after the header, and every row
     * was written. Parse errors are logged and give false.
     */
    private synchronized boolean setDevicesWhiteListResponse(HttpModel httpModel) {

        if (!isLogin()) {
            return false;
        }

        if (httpModel != null) {
            try {
                if (context == null) {
                    return false;
                }

                statusCode = httpModel.getStatusCode();

                Exception exception = httpModel.getException();

                this.exception = exception;

                if (this.exception != null && TextUtils.isEmpty(this.exception.getMessage())) {
                    this.exception = new Exception(httpModel.getResponse());
                }

                // A 401 status calls clearInit before the body is parsed.
                if (httpModel.getStatusCode() == 401) {
                    clearInit();
                }

                if (TextUtils.isEmpty(httpModel.getResponse())) {
                    return false;
                }

                JSONObject jsonObject = new JSONObject(httpModel.getResponse());

                boolean isSuccess = false;

                if (jsonObject.has(RS_KEY.SUCCESS)) {
                    // A missing or non-boolean success value counts as false.
                    isSuccess = jsonObject.optBoolean(RS_KEY.SUCCESS, false);
                }

                if (isSuccess) {
                    if (jsonObject.has(RS_KEY.WHITELIST)) {
                        if (!jsonObject.isNull(RS_KEY.WHITELIST)) {
                            jsonArrayWhiteList = jsonObject.optJSONArray(RS_KEY.WHITELIST);

                            // The check is greater than 1 because row 0 is the header, so a length
                            // of 3 means two devices. A list holding only the header returns false
                            // and leaves the table untouched.
                            if (jsonArrayWhiteList.length() > 1) {
                                List<String> keys = new ArrayList<>();
                                SQLiteStatement sqLiteStatement;
                                SQLiteDatabase sqLiteDatabase = SQLiteHelper.getWritableDatabaseInstance(context);

                                // The delete and all the inserts run in this one transaction, and
                                // endTransaction in the finally block commits or rolls back.
                                sqLiteDatabase.beginTransaction();
                                try {
                                    if (jsonArrayWhiteList.length() > 1) {
                                        String deviceIds = "";

                                        // Row 0 holds the column keys, device rows follow
                                        for (int index = 0; index < jsonArrayWhiteList.length(); index++) {
                                            if (index == 0) {
                                                continue;
                                            }

                                            JSONArray jsonArray = jsonArrayWhiteList.optJSONArray(index);
                                            int smartDeviceId = jsonArray.optInt(0);

                                            // Builds a list of ids from column 0 of each device
                                            // row, such as ",12,40". substring(1) then drops the
                                            // leading comma to give "12,40".
                                            deviceIds += "," + smartDeviceId;
                                        }

                                        if (!TextUtils.isEmpty(deviceIds)) {
                                            // Removes stored rows for every incoming id before the
                                            // inserts. This runs inside the transaction, so it is
                                            // undone if the inserts later roll back.
                                            sqLiteDatabase.execSQL("DELETE FROM WhiteListDevice WHERE SmartDeviceId IN (" + deviceIds.substring(1) + ")");
                                        }
                                    }

                                    // All inserts share one transaction. A failure is logged,
                                    // endTransaction then rolls the inserts back, and the method
                                    // returns false.

                                    sqLiteStatement = sqLiteDatabase.compileStatement("INSERT OR REPLACE into WhiteListDevice (SmartDeviceId,SmartDeviceTypeId,SerialNumber,MacAddress,IBeaconUuid,IBeaconMajor,IBeaconMinor,EddystoneUid,EddystoneNameSpace,EddystoneURL,PrimarySASToken,SecondarySASToken,PasswordFlag,DefaultPassword,PasswordGroup1,PasswordGroup2,PasswordGroup3,PasswordGroup4,PasswordGroup5,CoolerId,LastRecordEventTime,ShippingId,AccessToken) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");

                                    for (int index = 0; index < jsonArrayWhiteList.length(); index++) {
                                        JSONArray jsonArray = jsonArrayWhiteList.optJSONArray(index);

                                        if (index == 0) {
                                            // Header row: its names fill keys, but the values
                                            // below are read by fixed column index from 0 to 20.
                                            for (int jsonArrayIndex = 0; jsonArrayIndex < jsonArray.length(); jsonArrayIndex++) {
                                                keys.add(jsonArray.optString(jsonArrayIndex, ""));
                                            }
                                            continue;
                                        }

                                        // Columns by position: 0 id, 1 type id, 2 serial, 3 MAC, 4
                                        // to 6 iBeacon, 7 to 9 Eddystone, 10 and 11 SAS tokens, 12
                                        // default password, 13 to 17 password groups, 18 cooler
                                        // id, 19 last event time, 20 access token. A missing
                                        // numeric cell becomes 0 and a missing string becomes
                                        // empty.
                                        int smartDeviceId = jsonArray.optInt(0);
                                        int smartDeviceTypeId = jsonArray.optInt(1);

                                        String serialNumber = jsonArray.optString(2, "");
                                        String macAddress = jsonArray.optString(3, "");

                                        String iBeaconUuid = jsonArray.optString(4, "");
                                        int iBeaconMajor = jsonArray.optInt(5);
                                        int iBeaconMinor = jsonArray.optInt(6);

                                        String eddystoneUid = jsonArray.optString(7, "");
                                        String eddystoneNameSpace = jsonArray.optString(8, "");
                                        String eddystoneURL = jsonArray.optString(9, "");

                                        String primarySASToken = jsonArray.optString(10, "");
                                        String secondrySASToken = jsonArray.optString(11, "");

                                        // When column 12 is missing, the library's default
                                        // password is used instead.
                                        String passwordDefault = jsonArray.optString(12, DefaultPassword.PWD_DEFAULT.getPassword());

                                        String passwordGroup1 = jsonArray.optString(13, "");
                                        String passwordGroup2 = jsonArray.optString(14, "");
                                        String passwordGroup3 = jsonArray.optString(15, "");
                                        String passwordGroup4 = jsonArray.optString(16, "");
                                        String passwordGroup5 = jsonArray.optString(17, "");

                                        String CoolerId = jsonArray.optString(18, "");
                                        String LastRecordEventTime = jsonArray.optString(19, "");

                                        String AccessToken = jsonArray.optString(20, "");

                                        SqLiteWhiteListDeviceModel sqLiteWhiteListDeviceModel = new SqLiteWhiteListDeviceModel();

                                        sqLiteWhiteListDeviceModel.setSmartDeviceId(smartDeviceId);
                                        sqLiteWhiteListDeviceModel.setSmartDeviceTypeId(smartDeviceTypeId);

                                        sqLiteWhiteListDeviceModel.setSerialNumber(serialNumber);
                                        sqLiteWhiteListDeviceModel.setMacAddress(macAddress);

                                        sqLiteWhiteListDeviceModel.setIBeaconUuid(iBeaconUuid);
                                        sqLiteWhiteListDeviceModel.setIBeaconMajor(iBeaconMajor);
                                        sqLiteWhiteListDeviceModel.setIBeaconMinor(iBeaconMinor);

                                        sqLiteWhiteListDeviceModel.setEddystoneUid(eddystoneUid);
                                        sqLiteWhiteListDeviceModel.setEddystoneNameSpace(eddystoneNameSpace);
                                        sqLiteWhiteListDeviceModel.setEddystoneURL(eddystoneURL);

                                        sqLiteWhiteListDeviceModel.setPrimarySASToken(primarySASToken);
                                        sqLiteWhiteListDeviceModel.setSecondrySASToken(secondrySASToken);

                                        // PasswordFlag is always stored as 0 for rows that come
                                        // from this response.
                                        sqLiteWhiteListDeviceModel.setPasswordFlag(0);
                                        sqLiteWhiteListDeviceModel.setDefaultPassword(passwordDefault);
                                        sqLiteWhiteListDeviceModel.setPasswordGroup1(passwordGroup1);
                                        sqLiteWhiteListDeviceModel.setPasswordGroup2(passwordGroup2);
                                        sqLiteWhiteListDeviceModel.setPasswordGroup3(passwordGroup3);
                                        sqLiteWhiteListDeviceModel.setPasswordGroup4(passwordGroup4);
                                        sqLiteWhiteListDeviceModel.setPasswordGroup5(passwordGroup5);
                                        sqLiteWhiteListDeviceModel.setCoolerId(CoolerId);
                                        sqLiteWhiteListDeviceModel.setLastRecordEventTime(LastRecordEventTime);
                                        sqLiteWhiteListDeviceModel.setAccessToken(AccessToken);

                                        // Passes the one compiled INSERT OR REPLACE statement to
                                        // the model, which writes this row, so every row reuses
                                        // the same statement.
                                        sqLiteWhiteListDeviceModel.saveStatement(sqLiteStatement);
                                    }

                                    // Marks the transaction for commit. This line is reached only
                                    // when every row was handled without an exception.
                                    sqLiteDatabase.setTransactionSuccessful();
                                } catch (Exception e) {
                                    MyBugfender.Log.e(TAG, e);
                                    return false;
                                } finally {
                                    sqLiteDatabase.endTransaction();
                                }

                                // Only the first parsed response is kept, so a later call on the
                                // same task would not replace it.
                                if (this.jsonObject == null) {
                                    this.jsonObject = jsonObject;
                                }

                                return true;
                            }
                        }
                    }
                }

            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
        return false;
    }

    private void clearInit() {

    }

    /**
     * Keys read from the server's JSON response.
     */
    private static final class RS_KEY {

        private static final String SUCCESS = "success";
        private static final String MESSAGE = "message";

        private static final String WHITELIST = "whitelist";
    }

    /**
     * Form field names sent with the request.
     */
    private static final class RQ_KEY {

        public static final String BDTOKEN = "bdToken";

        public static final String USERNAME = "userName";

        public static final String DEVICESERIALNUMBER = "DeviceSerialNumber";

    }

    private static final class RQ_VALUE {

    }

    /**
     * Path appended to the configured base URL for the whitelist request.
     */
    public static final String getURL() {
        return "controllers/mobilev2/info/device";
    }
}
