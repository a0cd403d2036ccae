/*
 * Callback that turns the "records" array of a JSON response into a list of ItemHealthDataModel,
 * reading Date fields with CustomDateDeserializer. taskStart shows a wait dialog. taskCompleted
 * dismisses it, then either reports an exception that onException stored or parses the response
 * and calls onSuccess. Parsing errors are logged and also passed to onFailure, which by default
 * shows a toast.
 */
package com.melreTia.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.bugfender.sdk.MyBugfender;
import com.melreTia.main.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.ICallBack;
import com.zendeto.androidlelibrary.date.CustomDateDeserializer;
import com.zendeto.androidlelibrary.model.ItemHealthDataModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ItemHealthDataTask implements ICallBack<Object, Object, Object> {


    private static final String TAG = ItemHealthDataTask.class.getName();
    private Activity activity;
    private Exception exception;
    private ProgressDialog waitDialog;

    public ItemHealthDataTask(Activity context) {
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
        // Null if taskStart did not run, so completion without a start still works.
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        // onException must run before taskCompleted for this to apply. The field is not reset, so
        // the instance stays failed afterwards.
        if (exception != null) {
            onFailure(exception);
        } else {
            try {
                JSONObject jsonObj = new JSONObject((String) result);
                // A missing or non-array "records" throws JSONException; an empty array gives an
                // empty list.
                JSONArray itemData = jsonObj.getJSONArray("records");
                String data = itemData.toString();
                Type listType = new TypeToken<ArrayList<ItemHealthDataModel>>() {
                }.getType();
                // Built on every completion so that the date deserializer applies; all other types
                // use Gson defaults.
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(Date.class, new CustomDateDeserializer());
                Gson gson = gsonBuilder.create();
                ArrayList<ItemHealthDataModel> itemHealthDataList = gson.fromJson(data, listType);
                onSuccess(itemHealthDataList);
            } catch (Exception ex) {
                MyBugfender.Log.e(TAG, ex);
                onFailure(ex);
            }
        }
    }

    protected abstract void onSuccess(ArrayList<ItemHealthDataModel> result);

    protected void onFailure(Exception exception) {
        // getMessage may be null, and the toast then reads "Error: null".
        String error = "Error: " + exception.getMessage();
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
