/*
 * Callback for a request that returns one asset. taskStart shows a wait dialog. On completion it
 * either reports an exception that onException recorded earlier, or parses the response's "data"
 * object into an AssetInfoModel and passes it to the subclass's onSuccess.
 */
package com.melreTia.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.bugfender.sdk.MyBugfender;
import com.melreTia.main.Common;
import com.melreTia.main.R;
import com.google.gson.Gson;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.ICallBack;
import com.zendeto.androidlelibrary.model.AssetInfoModel;

import org.json.JSONObject;

public abstract class CoolerDetailTask implements ICallBack<Object, Object, Object> {


    private static final String TAG = CoolerDetailTask.class.getName();
    private Activity activity;
    private Exception exception;
    private ProgressDialog waitDialog;

    public CoolerDetailTask(Activity context) {
        this.activity = context;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void taskStart() {
        waitDialog = Utils.showProgressDialog(getActivity(), getActivity().getString(R.string.wait), getActivity().getString(R.string.please_wait), false);
    }

    @Override
    public void taskCompleted(Object result) {
        // Null when taskStart was never called, so completing without a start still works.
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        // onException must run before taskCompleted for a failure to be routed here. The field is
        // never cleared, so after one error a reused instance keeps failing.
        if (exception != null) {
            onFailure(exception);
        } else {
            try {
                // A result that is not a String throws ClassCastException, and a missing or
                // non-object "data" key throws JSONException; both reach onFailure.
                JSONObject Json = new JSONObject((String) result);
                JSONObject itemData = Json.getJSONObject("data");
                Gson gsonBuilder = Common.getGsonBuilder(false);
                AssetInfoModel itemModelClass = new AssetInfoModel();
                itemModelClass = gsonBuilder.fromJson(itemData.toString(), AssetInfoModel.class);
                onSuccess(itemModelClass);
            } catch (Exception ex) {
                MyBugfender.Log.e(TAG, ex);
                onFailure(ex);
            }
        }
    }

    protected abstract void onSuccess(AssetInfoModel result);

    protected void onFailure(Exception exception) {
        // toString puts the exception's class name before its message.
        String error = "Error: " + exception.toString();
        Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void taskProgress(Object... params) {
    }

    @Override
    public void onException(Exception e) {
        this.exception = e;
    }
}
