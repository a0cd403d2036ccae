/*
 * Callback with no wait dialog. It hands the whole response, parsed as a JSONObject, to onSuccess,
 * and leaves failure handling to the subclass through the abstract onFailure. Both an exception
 * recorded by onException before taskCompleted and a result that is not a JSON object string go to
 * onFailure.
 */
package com.melreTia.task;

import android.app.Activity;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.connectivity.ICallBack;

import org.json.JSONObject;

public abstract class ImageUploadTask implements ICallBack<Object, Object, Object> {


    private static final String TAG = ImageUploadTask.class.getName();
    private Activity activity;
    private Exception exception;

    public ImageUploadTask(Activity context) {
        this.activity = context;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void taskStart() {
    }

    @Override
    public void taskCompleted(Object result) {
        if (exception != null) {
            onFailure(exception);
        } else {
            try {
                JSONObject jsonObj = new JSONObject((String) result);
                onSuccess(jsonObj);
            } catch (Exception ex) {
                MyBugfender.Log.e(TAG, ex);
                onFailure(ex);
            }
        }
    }

    protected abstract void onSuccess(JSONObject result);

    protected abstract void onFailure(Exception exception);

    @Override
    public void taskProgress(Object... params) {
    }

    @Override
    public void onException(Exception e) {
        // Never cleared, so a second completion of this instance also fails.
        this.exception = e;
    }
}
