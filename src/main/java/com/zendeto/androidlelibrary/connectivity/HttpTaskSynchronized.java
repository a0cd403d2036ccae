/*
 * Executes one HTTP request and hands back an HttpModel directly, with no callback. Callers set
 * credentials, params, an optional upload file and a timeout, then call doInBackground themselves.
 * It picks GET, binary POST, form POST or multipart upload from filePath and the params array, and
 * returns what Utils.getHttpModel makes of the HttpHelperSynchronized result. Errors, including
 * OutOfMemoryError, are logged and returned inside a local HttpModel instead of being thrown.
 */
package com.zendeto.androidlelibrary.connectivity;

import android.util.Log;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.config.HarborCredentials;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.init.SDKInsigma;
import com.zendeto.androidlelibrary.model.HttpModel;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/*
 * Counterpart of HttpTaskAsync that runs synchronously instead of asynchronously.
 */
public final class HttpTaskSynchronized implements IHttpTask {

    private static final String TAG = HttpTaskSynchronized.class.getName();

    /**
     * Milliseconds; 120000 sets two-minute connect and socket timeouts when none was chosen.
     */
    private static int defaultConnectionTimeout = 120000;

    private HttpParams httpParams = null;
    private String fileKey = null;
    private String filePath = null;

    private HarborCredentials credentials = null;

    private int requestTimeout = 0;

    public HttpTaskSynchronized(HarborCredentials credentials) {
        this.credentials = credentials;
    }

    public void setCredentials(AbstractHttpMessage httpMessage) {
        if (credentials != null)
        {
            String username = credentials.Username;
            String password = credentials.Password;

            // Adds a Basic Authorization header only when both values are non-empty; the false
            // argument keeps it from being a proxy header.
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

    public void setConnectionTimeout(int timeoutConnection) {
        // requestTimeout is assigned first, so if writing the params throws, the value is kept
        // even though the params were not updated; the error is only printed.
        try {

            this.requestTimeout = timeoutConnection;
            HttpConnectionParams.setConnectionTimeout(getHttpParams(), timeoutConnection);
            HttpConnectionParams.setSoTimeout(getHttpParams(), timeoutConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public HttpModel doInBackground (Object... params)
    {
        // Returned only when an exception is caught; the successful branches return the model from
        // Utils.getHttpModel instead.
        HttpModel httpModel = new HttpModel();

        try {
            // The default is stored on the task and, through getHttpParams, creates the params
            // object that the helper calls read from the field.
            if (requestTimeout == 0)
            {
                setConnectionTimeout(defaultConnectionTimeout);
            }

            MyBugfender.Log.d(TAG, "Request URI : " + params[0],Log.VERBOSE);

            if (filePath == null) {
                if (params.length > 1)
                {
                    // A byte array in params[1] means a binary POST, logged as hex; other values
                    // go to a form POST that also reads a String from params[2].
                    if (params[1] instanceof byte[]) {

                        MyBugfender.Log.d(TAG, "Request Byte Parameters : " + Utils.bytesToHex((byte[]) params[1]), Log.VERBOSE);
                        return Utils.getHttpModel(SDKInsigma.getContext(), HttpHelperSynchronized.postBinary((String) params[0], (byte[]) params[1], httpParams, this));
                    } else {
                        // This URL stays on the returned model only if the post throws, since
                        // success returns a different model.
                        httpModel.setUrl((String)params[0]);

                        List<NameValuePair> nameValueParams = (List<NameValuePair>) (params[1] != null ? params[1] : null);
                        Utils.printNameValuePair((String) params[0], nameValueParams);
                        return Utils.getHttpModel(SDKInsigma.getContext(), HttpHelperSynchronized.post((String) params[0], nameValueParams, (String) params[2], httpParams, this));
                    }
                } else {
                    // Calling toString on the field relies on httpParams having been created, as
                    // the default-timeout step does when no timeout was set.
                    MyBugfender.Log.d(TAG,"Request Parameters : " + httpParams.toString(),Log.VERBOSE);
                    return Utils.getHttpModel(SDKInsigma.getContext(), HttpHelperSynchronized.getUrlResponse((String) params[0], httpParams, this));
                }
            } else {
                //here we are using multipart file upload.
                httpModel.setUrl((String)params[0]);

                // The file upload chosen by setUploadFile still needs params[1] for the form
                // fields; a one-element array throws into the catch below.
                List<NameValuePair> nameValueParams = (List<NameValuePair>) (params[1] != null ? params[1] : null);

                Utils.printNameValuePair((String) params[0], nameValueParams);

                return Utils.getHttpModel(SDKInsigma.getContext(), HttpHelperSynchronized.postFile((String) params[0], nameValueParams, httpParams, fileKey, this.filePath, this));
            }

        } catch (OutOfMemoryError oe) {
            // OutOfMemoryError is not an Exception, so it has its own catch and is wrapped as an
            // Exception with the same message on the returned model.
            httpModel.setException(new Exception(oe.getMessage()));
            MyBugfender.Log.e(TAG, new Exception(oe.getMessage()) );
        } catch (Exception e) {
            httpModel.setException(e);
            MyBugfender.Log.e(TAG, e);
        }
        return httpModel;
    }

}
