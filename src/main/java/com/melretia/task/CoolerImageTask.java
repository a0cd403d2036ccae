/*
 * Callback that decodes image data with the Gson instance from Common.getGsonBuilder(false); the
 * shape of the data depends on the action given at construction. With action "list", matched
 * without regard to case, the "records" array becomes an ArrayList of ImageModel. With any other
 * action, the "data" object becomes one ImageModel. A wait dialog shows from taskStart until
 * completion, and an exception recorded by onException takes the failure path instead of parsing.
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
import com.zendeto.androidlelibrary.model.ImageModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CoolerImageTask<T> implements ICallBack<Object, Object, Object> {
    private static final String TAG = CoolerImageTask.class.getName();
    private String action = "list";
    private Activity activity;
    private Exception exception;
    private ProgressDialog waitDialog;

    public CoolerImageTask(Activity context, String action) {
        this.activity = context;
        // Replaces the "list" default. A null action makes equalsIgnoreCase throw in
        // taskCompleted, which ends in onFailure.
        this.action = action;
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
        // The field is never cleared, so after one recorded exception every later completion of
        // this instance fails.
        if (exception != null) {
            onFailure(exception);
        } else {
            try {
                JSONObject jsonObj = new JSONObject((String) result);
                String data;
                Type listType;
                if (action.equalsIgnoreCase("list")) {
                    JSONArray itemData = jsonObj.getJSONArray("records");
                    data = itemData.toString();
                    listType = new TypeToken<ArrayList<ImageModel>>(){}.getType();
                } else {
                    JSONObject itemData = jsonObj.getJSONObject("data");
                    data = itemData.toString();
                    listType = new TypeToken<ImageModel>(){}.getType();
                }
                Gson gsonBuilder = Common.getGsonBuilder(false);
                // T must match the action. For example, a subclass typed for one ImageModel but
                // built with "list" gets a ClassCastException when onSuccess receives the list,
                // and the catch below turns that into onFailure.
                T modelClass = gsonBuilder.fromJson(data, listType);
                onSuccess(modelClass);
            } catch (Exception ex) {
                MyBugfender.Log.e(TAG, ex);
                onFailure(ex);
            }
        }
    }

    protected abstract void onSuccess(T result);

    protected void onFailure(Exception exception) {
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
