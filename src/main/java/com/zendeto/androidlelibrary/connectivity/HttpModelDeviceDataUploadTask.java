/*
 * Routes an HttpModel result to onSuccess or onFailure. taskStart clears an error and onException
 * stores one. taskCompleted sets the re-login flag on a 401, fails with any stored error attached
 * to the model, and accepts only status 200. Other non-zero codes fail with an exception whose
 * message is the response, and status 0 fails with the model unchanged.
 */
package com.zendeto.androidlelibrary.connectivity;

import android.content.Context;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.model.HttpModel;

/**
 * The context comes from the constructor or from a subclass's getContext; it is used when a 401
 * sets the re-login flag.
 */
public abstract class HttpModelDeviceDataUploadTask implements ICallBack<Object, Object, Object> {

    private static final String TAG = HttpModelDeviceDataUploadTask.class.getName();
    private Exception exception= null;
    private Context context = null;

    public HttpModelDeviceDataUploadTask() {
    }

    public HttpModelDeviceDataUploadTask(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void taskStart() {
        exception = null;
    }

    @Override
    public void taskCompleted(Object data) {

        // Fallback for a null result or a failed cast, so every onFailure call here is given a
        // model.
        HttpModel httpModel = new HttpModel();

        try {

            if (data != null) {
                httpModel = (HttpModel) data;
            }


                if (httpModel != null) {
                    // Only the flag is set; a 401 still ends in onFailure because it is not 200.
                    if (httpModel.getStatusCode() == 401) {
                        SPreferences.setIsUnauthorizedLoginRequired(getContext(),true);
                    }
                }


            if (exception != null && httpModel != null) {
                httpModel.setException(exception);
                MyBugfender.Log.e(TAG, exception);
                onFailure(httpModel);
                return;
            }
        } catch (Exception ex) {
            // A result that is not an HttpModel throws ClassCastException into this block, and
            // that exception is attached to the fallback model.
            if(ex!=null){
                MyBugfender.Log.e(TAG, ex);
                if (httpModel != null) {
                    httpModel.setException(ex);
                }
            }
            onFailure(httpModel);
            return;
        }

        if (httpModel != null) {
            if (httpModel.getStatusCode() == 200) {
                onSuccess(httpModel);
                return;
            } else if (httpModel.getStatusCode() != 0) {

                httpModel.setException(new Exception(httpModel.getResponse()));
                onFailure(httpModel);
                return;
            }
        }

        onFailure(httpModel);
    }

    @Override
    public void onException(Exception ex) {
        // Passing null clears an earlier error, so the next taskCompleted judges the status code
        // alone.
        exception = ex;
         if(ex!=null){
            ex.printStackTrace();
        }
    }
    @Override
    public void taskProgress(Object... values) {

    }
    protected abstract void onSuccess(HttpModel httpModel);

    protected abstract void onFailure(HttpModel httpModel);
}
