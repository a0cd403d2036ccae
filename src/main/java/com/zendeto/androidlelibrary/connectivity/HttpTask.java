/*
 * Runs one HTTP request through AsyncTask execution and returns the helper's result. The caller
 * sets credentials, params, an optional upload file and a timeout, then starts it with
 * executeFromThreadPool. doInBackground chooses GET, binary POST, form POST or multipart upload
 * from filePath and the params array, and hands the work to HttpHelper along with this task.
 * Exceptions are logged and given to the callback's onException, and the result is null.
 */
package com.zendeto.androidlelibrary.connectivity;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.config.HarborCredentials;
import com.zendeto.androidlelibrary.config.Utils;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class HttpTask extends ITaskRunner<Object, Object, Object> implements IHttpTask {

    private static final String TAG = HttpTask.class.getName();

    /**
     * Milliseconds, as HttpConnectionParams reads it: 120000 gives two minutes for both the
     * connect and socket timeouts.
     */
    private static int defaultConnectionTimeout = 120000;

    private HttpParams httpParams = null;
    private ICallBack<Object, Object, Object> callBack;
    private String fileKey = null;
    private String filePath = null;
    private HarborCredentials credentials = null;
    /**
     * Zero means unset, which makes doInBackground apply the default.
     */
    private int requestTimeout = 0;

    public HttpTask(HarborCredentials credentials, ICallBack<Object, Object, Object> callBack) {
        super(callBack);
        this.credentials = credentials;
        this.callBack = callBack;
    }

    public void setCredentials(AbstractHttpMessage httpMessage) {
        if (credentials != null) {
            String username = credentials.Username;
            String password = credentials.Password;

            // The header is added only when both values are non-empty, so a user with an empty
            // password adds none. The false argument selects Authorization rather than
            // Proxy-Authorization.
            if (username != null && !username.isEmpty() && password != null && !password.isEmpty()) {
                Header authorizationHeader = BasicScheme.authenticate(
                        new UsernamePasswordCredentials(username, password),
                        "UTF-8", false);
                httpMessage.addHeader(authorizationHeader);


            }
        }
    }


    public HttpParams getHttpParams() {
        if (httpParams == null) {
            httpParams = new BasicHttpParams();
        }

        return httpParams;
    }

    public void setHttpParams(HttpParams httpParams) {
        this.httpParams = httpParams;
    }

    public void setUploadFile(String key, String filePath) {
        this.fileKey = key;
        this.filePath = filePath;
    }

    public int getConnectionTimeout() {
        return this.requestTimeout;
    }

    /**
     * Writes through getHttpParams, so this also creates the params object when none exists yet.
     */
    public void setConnectionTimeout(int timeoutConnection) {
        this.requestTimeout = timeoutConnection;
        HttpConnectionParams.setConnectionTimeout(getHttpParams(), timeoutConnection);
        HttpConnectionParams.setSoTimeout(getHttpParams(), timeoutConnection);
    }

    public void executeFromThreadPool(Object... params) {
        // From Honeycomb on, execute runs tasks one after another, so the pool executor lets
        // requests overlap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
        else {
            this.execute(params);
        }
    }

    @Override
    protected Object doInBackground(Object... params) {


        try {
            // Applied through setConnectionTimeout, so later runs keep it. When it runs, it also
            // creates httpParams if that is still null, which matters because the helpers below
            // receive the field directly.
            if (requestTimeout == 0) {
                setConnectionTimeout(defaultConnectionTimeout);
            }


            MyBugfender.Log.d(TAG, "Request URI : " + params[0], Log.VERBOSE);

            if (filePath == null) {
                // params[0] is the URL. A byte array in params[1] means a binary POST; anything
                // else means a form POST that also needs a String in params[2]. A missing index
                // throws into the catch.
                if (params.length > 1) {
                    if (params[1] instanceof byte[]) {

                        MyBugfender.Log.d(TAG, "Request Byte Parameters : " + Utils.bytesToHex((byte[]) params[1]), Log.VERBOSE);

                        return HttpHelper.postBinary((String) params[0], (byte[]) params[1], httpParams, this);
                    } else {
                        List<NameValuePair> nameValueParams = (List<NameValuePair>) (params[1] != null ? params[1] : null);

                        Utils.printNameValuePair((String) params[0], nameValueParams);
                        return HttpHelper.post((String) params[0], nameValueParams, (String) params[2], httpParams, this);
                    }
                } else {
                    return HttpHelper.getUrlResponse((String) params[0], httpParams, this);
                }
            } else {
                //here we are using multipart file upload.

                List<NameValuePair> nameValueParams = (List<NameValuePair>) (params[1] != null ? params[1] : null);

                // The multipart upload chosen by setUploadFile still reads params[1], so params
                // needs at least two entries.
                Utils.printNameValuePair((String) params[0], nameValueParams);

                return HttpHelper.postFile((String) params[0], nameValueParams, httpParams, fileKey, filePath, this);
            }


        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            // Nothing propagates from here; the callback gets the exception and the method returns
            // null.
            callBack.onException(e);
        }

        return null;

    }

}
