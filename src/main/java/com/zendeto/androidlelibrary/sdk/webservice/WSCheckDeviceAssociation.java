/*
 * Asks the server, off the main thread, which association a device serial has, and maps the reply
 * into a DeviceModel for a callback. The request step checks the context, the user name and the
 * serial. It then wraps the serial in a one-element JSON array posted as the data field, alongside
 * the stored token and the user name. The parse step checks init access, records the status code
 * and exception in fields, and replaces a default model with the Gson-mapped body. onPostExecute
 * reads those fields on the main thread to choose between onSuccess, which first releases the
 * optional semaphore, and CallbackUtils.onCallbackFailure, which receives the semaphore instead.
 */
package com.zendeto.androidlelibrary.sdk.webservice;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.google.gson.Gson;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.connectivity.HttpTaskSynchronized;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.model.HttpModel;
import com.zendeto.androidlelibrary.sdk.SmartServerAPI;
import com.zendeto.androidlelibrary.sdk.callback.WSDeviceCallback;
import com.zendeto.androidlelibrary.sdk.model.DeviceModel;
import com.zendeto.androidlelibrary.sdk.utils.CallbackUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public final class WSCheckDeviceAssociation extends AsyncTask<Object, Object, DeviceModel> {

    private static final String TAG = WSCheckDeviceAssociation.class.getName();
    private Semaphore semaphore = null;
    private Context context = null;
    private String UserName = null, deviceSerial = null;
    private WSDeviceCallback wsDeviceCallback = null;
    private Language language = null;
    /**
     * Set only in the parse step. It stays null with statusCode 0 when the access check returns
     * early, so the error shown falls back to the model's message.
     */
    private Exception exception = null;
    private int statusCode = 0;

    public WSCheckDeviceAssociation(Semaphore semaphore, Context context, String UserName,
                                    String deviceSerial, WSDeviceCallback deviceCallback) {
        this.semaphore = semaphore;
        this.context = context;
        this.UserName = UserName;
        this.deviceSerial = deviceSerial;
        this.wsDeviceCallback = deviceCallback;
        this.language = Language.getInstance();
    }

    /**
     * From Honeycomb on, the task uses the shared thread pool so several lookups can run at once.
     * Earlier platforms use the plain execute path. The params are not read.
     */
    public void executeFromThreadPool(Object... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        else
            execute(params);
    }

    @Override
    protected DeviceModel doInBackground(Object... params) {
        // The request result always flows into the parse step. A rejected input reaches it as the
        // HttpModel's exception rather than stopping the task.
        return setDeviceAssociationResponse(getDeviceAssociationResponse());
    }

    @Override
    protected void onPostExecute(DeviceModel deviceModel) {
        super.onPostExecute(deviceModel);
        if (wsDeviceCallback != null) {
            if (deviceModel != null) {
                if (deviceModel.isSuccess()) {
                    if (semaphore != null)
                        this.semaphore.release();
                    wsDeviceCallback.onSuccess(deviceModel);
                } else {
                    // A recorded exception's message takes priority over the model's message when
                    // reporting failure.
                    String error = exception == null ? deviceModel.getMessage() :
                            exception.getMessage();
                    CallbackUtils.onCallbackFailure(semaphore, wsDeviceCallback, error,
                            statusCode, exception);
                }
            } else {
                // With no model, the error text is the exception message, or empty when none was
                // recorded.
                String error = exception == null ? "" : exception.getMessage();
                CallbackUtils.onCallbackFailure(semaphore, wsDeviceCallback, error,
                        statusCode, exception);
            }
        }
    }

    /**
     * Check when init is available or not, Is used for api access
     *
     * @return true when init is available else return false.
     */
    private boolean isLogin() {
        if (context != null) {
            return SmartServerAPI.isInitAvailable(context, UserName);
        }
        return false;
    }

    /**
     * Inputs are checked in order: context, user name, serial. The first failure puts a localized
     * exception on a fresh HttpModel without any request being made.
     */
    private synchronized HttpModel getDeviceAssociationResponse() {
        HttpModel httpModel = new HttpModel();
        if (context != null) {
            if (!TextUtils.isEmpty(UserName)) {
                if (!TextUtils.isEmpty(deviceSerial)) {
                    try {
                        HttpTaskSynchronized httpTaskSynchronized =
                                new HttpTaskSynchronized(null);
                        // The stored timeout is read as seconds and turned into milliseconds as a
                        // long before the int cast. For example, 20 becomes 20000.
                        httpTaskSynchronized.setConnectionTimeout((int)
                                (SPreferences.getServerConnectionTimeout(context) * 1000L));

                        List<NameValuePair> nameValuePairs = new ArrayList<>();
                        // Builds the data payload as a one-element array, for example
                        // [{"AssetSerialNumber":"","DeviceSerialNumber":"ABC","ForScan":"1"}]. The
                        // asset serial is left empty and only the device serial is looked up.
                        final JSONArray jsonArray = new JSONArray();
                        final JSONObject jsonObject = new JSONObject();
                        jsonObject.put(RQ_KEY.ASSETSERIALNUMBER, "");
                        jsonObject.put(RQ_KEY.DEVICESERIALNUMBER, deviceSerial);
                        jsonObject.put(RQ_KEY.FORSCAN, RQ_VALUE.SINGLE);
                        jsonArray.put(jsonObject);

                        nameValuePairs.add(new BasicNameValuePair(RQ_KEY.BDTOKEN, SPreferences
                                .getBdToken(context)));
                        nameValuePairs.add(new BasicNameValuePair(RQ_KEY.USERNAME, UserName));
                        nameValuePairs.add(new BasicNameValuePair(RQ_KEY.DATA, jsonArray.toString()));

                        // The base URL is chosen by the stored prefix index, followed by this
                        // class's relative path.
                        String URL = Config.getBaseURL(context, SPreferences
                                .getPrefix_Index(context)) + WSCheckDeviceAssociation.getURL();
                        // doInBackground is called directly, so the request blocks this worker
                        // thread until its HttpModel comes back.
                        httpModel = httpTaskSynchronized.doInBackground(URL, nameValuePairs,
                                "");
                    } catch (Exception e) {
                        // Any exception while building or sending the request is reduced to one
                        // generic localized message. The original detail is not kept.
                        httpModel.setException(new Exception(language.get("ExceptionWhileDoRequest",
                                "Exception while do request.")));
                    }
                } else
                    httpModel.setException(new Exception(language.get("BlankDeviceNotAllow",
                            "Blank Device Serial Value Not Allow.")));
            } else
                httpModel.setException(new Exception(language.get("BlankUserNameNotAllow",
                        "Blank UserName Value Not Allow.")));
        } else
            httpModel.setException(new Exception(language.get("ContextNullNotAllow",
                    "Context Null Value Not Allow.")));
        return httpModel;
    }

    private synchronized DeviceModel setDeviceAssociationResponse(HttpModel httpModel) {
        DeviceModel deviceModel = new DeviceModel();
        // The default message remains if the body is empty or cannot be mapped.
        deviceModel.setMessage(language.get("APIResponseIssue",
                "API Response have issue"));
        // Access is checked before the response is examined, so without init the result is always
        // "API access required".
        if (!isLogin()) {
            deviceModel.setMessage(language.get("APIAccessRequired",
                    "API access required"));
            return deviceModel;
        }
        try {
            if (httpModel != null && context != null) {
                statusCode = httpModel.getStatusCode();
                exception = httpModel.getException();
                if (exception != null) {
                    // An exception without a message takes the response body as its text. For
                    // example, a failure whose body was "Timeout" reports "Timeout".
                    if (TextUtils.isEmpty(exception.getMessage()))
                        exception = new Exception(httpModel.getResponse());
                    deviceModel.setMessage(exception.getMessage());
                }

                // 401: unauthorized
                if (httpModel.getStatusCode() == 401)
                    clearInit();

                // The body must parse as a JSON object first; otherwise the catch keeps the raw
                // text as the message. A successful Gson mapping discards the default model and
                // any message set above.
                if (!TextUtils.isEmpty(httpModel.getResponse())) {
                    JSONObject mainObject = new JSONObject(httpModel.getResponse());
                    return new Gson().fromJson(mainObject.toString(),
                            DeviceModel.class);
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            // The raw response text, when present, becomes the failure message in place of the
            // default.
            if (!TextUtils.isEmpty(httpModel.getResponse())) {
                deviceModel.setMessage(httpModel.getResponse());
            }
        }
        return deviceModel;
    }

    private final void clearInit() {
    }

    public static final String getURL() {
        // Relative path, appended to the configured base URL.
        return "Controllers/mobilev2/association/infoV2";
    }

    /**
     * Form field names and the keys of the JSON object placed in the data field.
     */
    private static final class RQ_KEY {

        public static final String BDTOKEN = "bdToken";
        public static final String USERNAME = "userName";
        public static final String ASSETSERIALNUMBER = "AssetSerialNumber";
        public static final String DEVICESERIALNUMBER = "DeviceSerialNumber";
        public static final String FORSCAN = "ForScan";
        public static final String DATA = "data";
    }

    /**
     * Values for the ForScan key; this task sends SINGLE.
     */
    private static final class RQ_VALUE {

        public static final String SINGLE = "1";
        public static final String BOTH = "0";
    }

    private static final class RS_KEY {

    }
}
