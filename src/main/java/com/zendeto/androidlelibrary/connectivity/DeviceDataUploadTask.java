/*
 * Turns a task's String result into a JSONObject for subclasses. taskStart clears the exception
 * and onException stores it, and that stored exception decides the outcome in taskCompleted. If it
 * is set, it is logged and sent to onFailure; otherwise the text is logged, parsed and passed to
 * onSuccess.
 */
package com.zendeto.androidlelibrary.connectivity;

import android.content.Context;

import com.bugfender.sdk.MyBugfender;

import org.json.JSONObject;

public abstract class DeviceDataUploadTask implements ICallBack<Object, Object, Object> {

    private static final String TAG = DeviceDataUploadTask.class.getName();
    private Exception exception= null;
    private Context context;

    public DeviceDataUploadTask(Context ctx) {
        context = ctx;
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

        if (exception != null) {
            MyBugfender.Log.e(TAG,exception);
            onFailure(exception);
        }
        else {
            // Any exception from the cast or from JSONObject parsing, such as a body that is not a
            // JSON object, is logged and reported through onFailure instead of escaping.
            try {
                String jsonData = (String) data;
                MyBugfender.Log.d(TAG, "Response : "+jsonData, 3);
                onSuccess(new JSONObject((jsonData)));
            } catch (Exception ex) {
                if(ex!=null){
                    MyBugfender.Log.e(TAG,ex);
                }
                onFailure(ex);
            }
        }
    }

    @Override
    public void onException(Exception ex) {
        // Passing null clears an earlier stored exception, so a later taskCompleted would try to
        // parse the data.
        exception = ex;
        if(exception!=null){
            ex.printStackTrace();
        }
    }
    @Override
    public void taskProgress(Object... values) {

    }
    protected abstract void onSuccess(JSONObject jsonResponse);

    protected abstract void onFailure(Exception exception);
}
