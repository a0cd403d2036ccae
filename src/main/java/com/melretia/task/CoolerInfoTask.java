/*
 * Callback that turns the "records" array of a JSON response into a list of CoolerInfoModel for
 * the subclass. taskStart shows a wait dialog, and taskCompleted dismisses it. It then either
 * passes an exception stored by onException to onFailure, or parses the response and calls
 * onSuccess. For an error to be reported, onException has to run before taskCompleted.
 */
package com.melreTia.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.bugfender.sdk.MyBugfender;
import com.melreTia.main.Common;
import com.melreTia.main.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.ICallBack;
import com.zendeto.androidlelibrary.model.CoolerInfoModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CoolerInfoTask implements ICallBack<Object, Object, Object> {


    private static final String TAG = CoolerInfoTask.class.getName();
    private Activity activity;
    private Exception exception;
    private ProgressDialog waitDialog;

    public CoolerInfoTask(Activity context) {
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
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        // Never reset, so one failure makes every later completion of the same instance fail.
        if (exception != null) {
            onFailure(exception);
        } else {
            try {
                JSONObject Json = new JSONObject((String) result);
                // Throws JSONException when "records" is missing or is not an array; an empty
                // array yields an empty list.
                JSONArray itemData = Json.getJSONArray("records");
                Gson gsonBuilder = Common.getGsonBuilder(false);
                ArrayList<CoolerInfoModel> itemModelClass = new ArrayList<>();
                Type listType = new TypeToken<ArrayList<CoolerInfoModel>>() {
                }.getType();
                // The TypeToken carries the element type, which the erased ArrayList class alone
                // could not give Gson.
                itemModelClass = gsonBuilder.fromJson(itemData.toString(), listType);
                onSuccess(itemModelClass);
            } catch (Exception ex) {
                MyBugfender.Log.e(TAG, ex);
                onFailure(ex);
            }
        }
    }

    protected abstract void onSuccess(ArrayList<CoolerInfoModel> result);

    protected void onFailure(Exception exception) {
        // Shown as a long toast on the activity passed to the constructor; subclasses may override
        // this.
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
