/*
 * Posts a request that links a cooler serial to a device MAC address for a logged-in user, on a
 * background thread. Gson then turns the JSON reply into an AssociationModel.
 * getAssociationResponse validates the inputs and sends the request, setAssociationResponse maps
 * the reply or the error onto the model, and onPostExecute chooses success or failure from the
 * model's success flag. Failure messages come from Language with English defaults. The last status
 * code and exception travel in fields from the background step to the main thread.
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
import com.zendeto.androidlelibrary.sdk.callback.WSAssociationCallback;
import com.zendeto.androidlelibrary.sdk.model.AssociationModel;
import com.zendeto.androidlelibrary.sdk.utils.CallbackUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class WSDoAssociation extends AsyncTask<Object, Object, AssociationModel> {

    private static final String TAG = WSDoAssociation.class.getCanonicalName();

    private Semaphore semaphore = null;

    private Context context = null;
    private String UserName = null;
    private String coolerSerial = null;
    private String deviceMACAddress = null;

    private WSAssociationCallback wsAssociationCallback = null;

    private Exception exception = null;
    /**
     * Source of localised text. Each get call passes a key together with an English default.
     */
    private Language language = null;
    private int statusCode = 0;

    public WSDoAssociation(Semaphore semaphore, Context context, String userName, String coolerSerial, String deviceMACAddress, WSAssociationCallback wsAssociationCallback) {
        super();
        this.semaphore = semaphore;
        this.context = context;
        this.UserName = userName;
        this.coolerSerial = coolerSerial;
        this.deviceMACAddress = deviceMACAddress;
        this.wsAssociationCallback = wsAssociationCallback;
        this.language = Language.getInstance();
    }

    public void executeFromThreadPool(Object... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            execute(params);
        }
    }

    @Override
    protected AssociationModel doInBackground(Object... params) {
        return setAssociationResponse(getAssociationResponse());
    }

    @Override
    protected void onPostExecute(AssociationModel associationModel) {
        super.onPostExecute(associationModel);

        // With no callback, nothing is reported and the semaphore is not released here.
        if (wsAssociationCallback != null) {
            if (associationModel != null) {
                if (associationModel.isSuccess()) {
                    // The success path releases the semaphore itself before onSuccess, while the
                    // failure paths hand it to CallbackUtils.
                    if (semaphore != null) {
                        semaphore.release();
                    }
                    this.wsAssociationCallback.onSuccess(associationModel);
                } else {
                    String exceptionMessage;
                    // The exception's text is preferred. Without an exception, the server's own
                    // message carried in the model is used.
                    if (exception == null) {
                        exceptionMessage = associationModel.getMessage();
                    } else {
                        exceptionMessage = exception.getMessage();
                    }
                    CallbackUtils.onCallbackFailure(semaphore, wsAssociationCallback, exceptionMessage, statusCode, exception);
                }
            } else {
                String exceptionMessage = exception == null ? "" : exception.getMessage();
                CallbackUtils.onCallbackFailure(semaphore, wsAssociationCallback, exceptionMessage, statusCode, exception);
            }
        }
    }

    private boolean isLogin() {
        if (context != null) {
            return SmartServerAPI.isInitAvailable(context, UserName);
        }
        return false;
    }

    /**
     * Checks the context, user name, cooler serial and MAC in that order and stops at the first
     * null or empty one. In that case it stores a localised exception instead of sending a
     * request, so all four values are required.
     */
    private synchronized HttpModel getAssociationResponse() {

        HttpModel httpModel = new HttpModel();

        if (context != null) {
            if (!TextUtils.isEmpty(UserName)) {
                if (!TextUtils.isEmpty(coolerSerial)) {
                    if (!TextUtils.isEmpty(deviceMACAddress)) {

                        HttpTaskSynchronized httpTaskSynchronized = new HttpTaskSynchronized(null);
                        // The timeout preference is in seconds and is converted to milliseconds,
                        // so 30 becomes 30000.
                        httpTaskSynchronized.setConnectionTimeout((int) (SPreferences.getServerConnectionTimeout(context) * 1000L));

                        List<BasicNameValuePair> basicNameValuePairList = new ArrayList<>();

                        basicNameValuePairList.add(new BasicNameValuePair(RQ_KEY.BDTOKEN, SPreferences.getBdToken(context)));
                        basicNameValuePairList.add(new BasicNameValuePair(RQ_KEY.USERNAME, UserName));
                        basicNameValuePairList.add(new BasicNameValuePair(RQ_KEY.COOLERID, coolerSerial));
                        basicNameValuePairList.add(new BasicNameValuePair(RQ_KEY.MACADDRESS, deviceMACAddress));

                        httpModel = httpTaskSynchronized.doInBackground(Config.getBaseURL(context, SPreferences.getPrefix_Index(context)) + getURL(), basicNameValuePairList, "");
                    } else {
                        httpModel.setException(new Exception(language.get("BlankDeviceMACAddressNotAllow", "Blank Device MACAddress Value Not Allow.")));
                    }
                } else {
                    httpModel.setException(new Exception(language.get("BlankCoolerNotAllow", "Blank Cooler Serial Value Not Allow.")));
                }
            } else {
                httpModel.setException(new Exception(language.get("BlankUserNameNotAllow", "Blank UserName Value Not Allow.")));
            }
        } else {
            httpModel.setException(new Exception(language.get("ContextNullNotAllow", "Context Null Value Not Allow.")));
        }
        return httpModel;
    }

    /**
     * Starts from a model that holds a generic response-issue message, and later steps may
     * overwrite that message. When no session is initialised, it returns early with an
     * access-required message before the reply is inspected.
     */
    private synchronized AssociationModel setAssociationResponse(HttpModel httpModel) {

        AssociationModel associationModel = new AssociationModel();

        associationModel.setMessage(language.get("APIResponseIssue", "API Response have issue"));

        if (!isLogin()) {
            associationModel.setMessage(language.get("APIAccessRequired", "API access required"));
            return associationModel;
        }

        try {
            if (httpModel != null) {

                if (context != null) {

                    statusCode = httpModel.getStatusCode();

                    Exception exception = httpModel.getException();

                    this.exception = exception;

                    if (this.exception != null) {
                        if (TextUtils.isEmpty(this.exception.getMessage())) {
                            this.exception = new Exception(httpModel.getResponse());
                        }
                        // The exception's text becomes the model's message. A non-empty body below
                        // still replaces the whole model.
                        associationModel.setMessage(this.exception.getMessage());
                    }

                    if (httpModel.getStatusCode() == 401) {
                        clearInit();
                    }

                    if (!TextUtils.isEmpty(httpModel.getResponse())) {

                        JSONObject jsonObject = new JSONObject(httpModel.getResponse());

                        Gson gson = new Gson();
                        // Gson builds a new model from the body, so messages set earlier are
                        // dropped whenever the body parses.
                        associationModel = gson.fromJson(jsonObject.toString(), AssociationModel.class);
                    }
                }
            }

        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            // When parsing fails, the raw body, if there is one, becomes the message, so the
            // caller sees what the server sent.
            if (!TextUtils.isEmpty(httpModel.getResponse())) {
                associationModel.setMessage(httpModel.getResponse());
            }
        }
        return associationModel;
    }

    private void clearInit() {

    }

    private static final class RS_KEY {

    }

    /**
     * Form field names sent with the request. The cooler serial is sent under CoolerId.
     */
    private static final class RQ_KEY {

        public static final String BDTOKEN = "bdToken";

        public static final String USERNAME = "userName";

        public static final String COOLERID = "CoolerId";

        public static final String MACADDRESS = "MacAddress";

    }

    private static final class RQ_VALUE {

    }

    /**
     * Path appended to the configured base URL for the association request.
     */
    public static final String getURL() {
        return "Controllers/mobilev2/association/add";
    }
}
