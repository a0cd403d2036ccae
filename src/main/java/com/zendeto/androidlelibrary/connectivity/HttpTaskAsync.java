/*
 * Runs one HTTP request through AsyncTask execution and returns what Utils.getHttpModel makes of
 * the HttpHelperAsync result, using the context from SDKInsigma. Callers set credentials, params,
 * an optional upload file and a timeout, then call executeFromThreadPool. doInBackground picks
 * GET, binary POST, form POST or multipart upload from filePath and the params array. On an
 * exception the callback's onException is called first, the error is logged, and the result is
 * null.
 */
package com.zendeto.androidlelibrary.connectivity;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.config.HarborCredentials;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.init.SDKInsigma;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class HttpTaskAsync extends ITaskRunner<Object, Object, Object> implements IHttpTask {

    private static final String TAG = HttpTaskAsync.class.getName();

    /**
     * In milliseconds for HttpConnectionParams; 120000 gives two-minute connect and socket
     * timeouts.
     */
    private static int defaultConnectionTimeout = 120000;

    private HttpParams httpParams = null;
    private ICallBack<Object, Object, Object> callBack;
    private String fileKey = null;
    private String filePath = null;

    private HarborCredentials credentials = null;

    /**
     * Stays 0 until set; doInBackground replaces 0 with the default.
     */
    private int requestTimeout = 0;

    public HttpTaskAsync(HarborCredentials credentials, ICallBack<Object, Object, Object> callBack) {
        super(callBack);
        this.credentials = credentials;
        this.callBack = callBack;
    }

    public void setCredentials(AbstractHttpMessage httpMessage) {
        if (credentials != null)
        {
            String username = credentials.Username;
            String password = credentials.Password;

            // Both fields must be non-null and non-empty: user "a" with password "" gets no
            // header. The false flag gives an Authorization header, not a proxy one.
            if (username != null && !username.isEmpty() && password != null && !password.isEmpty())
            {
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
     * getHttpParams creates the params object on demand, so calling this also makes the field
     * exist before a request.
     */
    public void setConnectionTimeout(int timeoutConnection) {
        this.requestTimeout = timeoutConnection;
        HttpConnectionParams.setConnectionTimeout(getHttpParams(), timeoutConnection);
        HttpConnectionParams.setSoTimeout(getHttpParams(), timeoutConnection);
    }

    public void executeFromThreadPool(Object... params)
    {
        // Honeycomb and later run execute() serially; the thread pool executor runs this request
        // alongside others.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
        else {
            this.execute(params);
        }
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        try {
            // The default goes through setConnectionTimeout, so it stays on the task. It also
            // gives the helpers, which receive the httpParams field rather than the getter, a
            // params object.
            if (requestTimeout == 0)
            {
                setConnectionTimeout(defaultConnectionTimeout);
            }

            MyBugfender.Log.d(TAG, "Request URI : " + (String) params[0],Log.VERBOSE);

            if (filePath == null) {
                if (params.length > 1)
                {
                    // A byte array in params[1] selects a binary POST, logged as hex. Otherwise
                    // params[1] must be a name-value list or null, and params[2] a String for the
                    // form POST.
                    if (params[1] instanceof byte[]) {

                        MyBugfender.Log.d(TAG, "Request Byte Parameters : " + Utils.bytesToHex((byte[]) params[1]), Log.VERBOSE);

                        return Utils.getHttpModel(SDKInsigma.getContext(), HttpHelperAsync.postBinary((String) params[0], (byte[]) params[1], httpParams, this));

                    } else {
                        List<NameValuePair> nameValueParams = (List<NameValuePair>) (params[1] != null ? params[1] : null);
                        Utils.printNameValuePair((String) params[0], nameValueParams);
                        return Utils.getHttpModel(SDKInsigma.getContext(), HttpHelperAsync.post((String) params[0], nameValueParams, (String) params[2], httpParams, this));
                    }
                } else {
                    // Only a URL was passed, so this is a GET.
                    return Utils.getHttpModel(SDKInsigma.getContext(), HttpHelperAsync.getUrlResponse((String) params[0], httpParams, this));
                }
            } else {
                //here we are using multipart file upload.

                List<NameValuePair> nameValueParams = (List<NameValuePair>) (params[1] != null ? params[1] : null);

                // When setUploadFile gave a path, params[1] is still read for the form fields, so
                // it must be present even if it holds null.
                Utils.printNameValuePair((String) params[0], nameValueParams);

                return Utils.getHttpModel(SDKInsigma.getContext(), HttpHelperAsync.postFile((String) params[0], nameValueParams, httpParams, fileKey, filePath, this));
            }

        } catch (Exception e) {
            // The callback sees the failure before it is logged; nothing is thrown and null is
            // returned.
            callBack.onException(e);
            MyBugfender.Log.e(TAG, e);
        }

        return null;

    }

}
