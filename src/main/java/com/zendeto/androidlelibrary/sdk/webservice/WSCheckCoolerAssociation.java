/*
 * Checks, off the main thread, whether a cooler serial is associated for a user. It posts the
 * stored token, the user name and the serial to the server's asset-info path and turns the reply
 * into a CoolerModel. doInBackground chains two steps: a request step that checks the inputs and
 * performs the call, then a parse step that checks init access and maps the body with Gson. The
 * parse step writes the exception and statusCode fields on the worker thread, and onPostExecute
 * reads them to pick the error sent to the callback. The optional semaphore is released here on
 * success; on failure it is handed to CallbackUtils.onCallbackFailure.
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
import com.zendeto.androidlelibrary.sdk.callback.WSCoolerCallback;
import com.zendeto.androidlelibrary.sdk.model.CoolerModel;
import com.zendeto.androidlelibrary.sdk.utils.CallbackUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class WSCheckCoolerAssociation extends AsyncTask<Object, Object, CoolerModel> {

    private static final String TAG = WSCheckCoolerAssociation.class.getName();
    /**
     * Optional. It is released directly on success and passed to CallbackUtils on any failure.
     */
    private Semaphore semaphore = null;
    private Context context = null;
    private String UserName = null, coolerSerial = null;
    private WSCoolerCallback wsCoolerCallback = null;
    private Language language = null;
    /**
     * Written only by the parse step. If the access check fails, this stays null and statusCode
     * stays 0, so the failure callback gets the model's message instead.
     */
    private Exception exception = null;
    private int statusCode = 0;

    public WSCheckCoolerAssociation(Semaphore semaphore, Context context, String UserName,
                                    String coolerSerial, WSCoolerCallback coolerCallback) {
        this.semaphore = semaphore;
        this.context = context;
        this.UserName = UserName;
        this.coolerSerial = coolerSerial;
        this.wsCoolerCallback = coolerCallback;
        // The Language instance is captured once, so every error text this task builds comes from
        // it.
        this.language = Language.getInstance();
    }

    /**
     * From Honeycomb on, the task runs on the shared thread pool, so several tasks can run in
     * parallel rather than queuing on the default serial executor. The params are ignored by
     * doInBackground.
     */
    public void executeFromThreadPool(Object... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        else
            execute(params);
    }

    @Override
    protected CoolerModel doInBackground(Object... params) {
        // The parse step runs even when the request step rejected its inputs, because that
        // rejection travels inside the HttpModel as its exception.
        return setCoolerAssociationResponse(getCoolerAssociationResponse());
    }

    @Override
    protected void onPostExecute(CoolerModel coolerModel) {
        super.onPostExecute(coolerModel);
        // With no callback, nothing is reported and the semaphore is not released here.
        if (wsCoolerCallback != null) {
            if (coolerModel != null) {
                if (coolerModel.isSuccess()) {
                    if (semaphore != null)
                        this.semaphore.release();
                    wsCoolerCallback.onSuccess(coolerModel);
                } else {
                    // An exception message wins over the model's message. An exception whose
                    // message was empty was already replaced in the parse step by the raw response
                    // body.
                    String error = exception == null ? coolerModel.getMessage() :
                            exception.getMessage();
                    CallbackUtils.onCallbackFailure(semaphore, wsCoolerCallback, error,
                            statusCode, exception);
                }
            } else {
                String error = exception == null ? "" : exception.getMessage();
                CallbackUtils.onCallbackFailure(semaphore, wsCoolerCallback, error,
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
     * Checks context, then user name, then serial. The first one missing sets a localized
     * exception on a fresh HttpModel, and no request is sent.
     */
    private synchronized HttpModel getCoolerAssociationResponse() {
        HttpModel httpModel = new HttpModel();
        if (context != null) {
            if (!TextUtils.isEmpty(UserName)) {
                if (!TextUtils.isEmpty(coolerSerial)) {
                    HttpTaskSynchronized httpTaskSynchronized =
                            new HttpTaskSynchronized(null);
                    // Treats the stored timeout as seconds. The product is a long before the int
                    // cast, so 30 becomes 30000 ms.
                    httpTaskSynchronized.setConnectionTimeout((int)
                            (SPreferences.getServerConnectionTimeout(context) * 1000L));

                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair(RQ_KEY.BDTOKEN, SPreferences
                            .getBdToken(context)));
                    nameValuePairs.add(new BasicNameValuePair(RQ_KEY.USERNAME, UserName));
                    nameValuePairs.add(new BasicNameValuePair(RQ_KEY.COOLERID, coolerSerial));

                    // The base URL is chosen by the stored prefix index, and the relative path
                    // from getURL is appended to it.
                    String URL = Config.getBaseURL(context, SPreferences
                            .getPrefix_Index(context)) + WSCheckCoolerAssociation.getURL();
                    // Calling doInBackground directly runs the request synchronously on this
                    // worker thread. Its result replaces the placeholder model.
                    httpModel = httpTaskSynchronized.doInBackground(URL, nameValuePairs,
                            "");
                } else
                    httpModel.setException(new Exception(language.get("BlankDeviceMACAddressNotAllow",
                            "Blank Device MACAddress Value Not Allow.")));
            } else
                httpModel.setException(new Exception(language.get("BlankUserNameNotAllow",
                        "Blank UserName Value Not Allow.")));
        } else
            httpModel.setException(new Exception(language.get("ContextNullNotAllow",
                    "Context Null Value Not Allow.")));
        return httpModel;
    }

    private synchronized CoolerModel setCoolerAssociationResponse(HttpModel httpModel) {
        CoolerModel coolerModel = new CoolerModel();
        // Default text, so a body that cannot be mapped still leaves the callback a message.
        coolerModel.setMessage(language.get("APIResponseIssue",
                "API Response have issue"));
        // This check comes before httpModel is read, so a missing init returns "API access
        // required" even if the request succeeded.
        if (!isLogin()) {
            coolerModel.setMessage(language.get("APIAccessRequired",
                    "API access required"));
            return coolerModel;
        }
        try {
            if (httpModel != null && context != null) {
                statusCode = httpModel.getStatusCode();
                exception = httpModel.getException();
                if (exception != null) {
                    // An exception with no message takes the response body as its text, so the
                    // callback always has something to show.
                    if (TextUtils.isEmpty(exception.getMessage()))
                        exception = new Exception(httpModel.getResponse());
                    coolerModel.setMessage(exception.getMessage());
                }

                // 401: unauthorized
                if (httpModel.getStatusCode() == 401)
                    clearInit();

                // The Gson result replaces the default model entirely, so the messages set above
                // are lost unless the JSON carries its own. Parsing into JSONObject first makes a
                // non-object body throw. For example, "Server error" lands in the catch and
                // becomes the message.
                if (!TextUtils.isEmpty(httpModel.getResponse())) {
                    JSONObject mainObject = new JSONObject(httpModel.getResponse());
                    return new Gson().fromJson(mainObject.toString(),
                            CoolerModel.class);
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            // The raw body, when present, is used as the message in place of the default text.
            if (!TextUtils.isEmpty(httpModel.getResponse())) {
                coolerModel.setMessage(httpModel.getResponse());
            }
        }
        return coolerModel;
    }

    private final void clearInit() {
    }

    /**
     * Relative path, appended to the configured base URL.
     */
    public static final String getURL() {
        return "Controllers/mobilev2/info/asset";
    }

    /**
     * Form field names for the posted token, user name and cooler serial.
     */
    private static final class RQ_KEY {
        public static final String BDTOKEN = "bdToken";
        public static final String USERNAME = "userName";
        public static final String COOLERID = "coolerId";
    }

    private static final class RQ_VALUE {

    }

    private static final class RS_KEY {

    }
}
