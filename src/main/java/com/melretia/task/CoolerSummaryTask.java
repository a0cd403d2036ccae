/*
 * Callback that decodes the "records" array of a JSON response into a list of AssetInfoModel,
 * using a Gson instance built on each completion. That instance uses CustomDateDeserializer for
 * Date fields and skips any field named "Details" or "StockDetails" while reading. A wait dialog
 * covers the call from taskStart to taskCompleted. An exception stored by onException is reported
 * instead of parsing.
 */
package com.melreTia.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.bugfender.sdk.MyBugfender;
import com.melreTia.main.R;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.ICallBack;
import com.zendeto.androidlelibrary.date.CustomDateDeserializer;
import com.zendeto.androidlelibrary.model.AssetInfoModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CoolerSummaryTask implements ICallBack<Object, Object, Object> {


    private static final String TAG = CoolerSummaryTask.class.getName();
    private Activity activity;
    private Exception exception;
    private ProgressDialog waitDialog;

    public CoolerSummaryTask(Activity context) {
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
        // Stays set for the life of the instance, so later completions also fail.
        if (exception != null) {
            onFailure(exception);
        } else {
            try {
                JSONObject jsonObj = new JSONObject((String) result);
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(Date.class, new CustomDateDeserializer());
                // Applies to reading only, and the test uses the field name alone. A field with
                // either name in any nested class is skipped too and keeps its default value,
                // which is null for objects.
                gsonBuilder.addDeserializationExclusionStrategy(new ExclusionStrategy() {

                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        return f.getName().equals("Details") || f.getName().equals("StockDetails");
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        // No class is skipped as a whole; only the two field names above are
                        // filtered.
                        return false;
                    }

                });
                Gson gson = gsonBuilder.create();
                // Throws JSONException when "records" is absent or is not an array, and onFailure
                // then shows it.
                JSONArray itemData = jsonObj.getJSONArray("records");
                String data = itemData.toString();
                Type listType = new TypeToken<ArrayList<AssetInfoModel>>() {
                }.getType();
                ArrayList<AssetInfoModel> assetInfoList = gson.fromJson(data, listType);
                onSuccess(assetInfoList);
            } catch (Exception ex) {
                MyBugfender.Log.e(TAG, ex);
                onFailure(ex);
            }
        }
    }

    protected abstract void onSuccess(ArrayList<AssetInfoModel> result);

    protected void onFailure(Exception exception) {
        // getMessage can be null, and the toast then reads "Error: null".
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
