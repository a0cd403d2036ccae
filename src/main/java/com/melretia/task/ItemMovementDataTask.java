/*
 * Handles the callbacks of one background request whose response holds item-movement records.
 * taskStart shows a wait dialog, onException only records the error, and taskCompleted dismisses
 * the dialog and then either reports that error or parses the response. An error recorded before
 * completion therefore takes precedence over any result. Parsing errors are logged and shown
 * through onFailure, and subclasses receive the parsed list through onSuccess.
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
import com.zendeto.androidlelibrary.model.ItemMovementDataModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ItemMovementDataTask implements ICallBack<Object, Object, Object> {
	private static final String TAG = ItemMovementDataTask.class.getName();

	private Activity activity;
	private ProgressDialog waitDialog;
	/**
	 * Nothing in this class clears it, so once set, every later taskCompleted on this instance
	 * reports it instead of parsing.
	 */
	private  Exception exception;

	public ItemMovementDataTask(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return this.activity;
	}

	@Override
	public void taskStart() {

		waitDialog = Utils.showProgressDialog(getActivity(), getActivity()
						.getString(R.string.wait), getActivity().getString(
						R.string.please_wait), false);
	}

	@Override
	public void taskProgress(Object... pvalues) {

	}

	@Override
	public void taskCompleted(Object result) {
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
		if (exception != null) {
			onFailure(exception);
		} else {
			try {
				// The result must be a String holding a JSON object with a records array; anything
				// else throws here or on the next line and ends in onFailure.
				JSONObject json = new JSONObject((String) result);
				JSONArray itemData = json.getJSONArray("records");
				String data = itemData.toString();
				// The TypeToken keeps the generic element type so Gson builds
				// ItemMovementDataModel objects, and the registered adapter decides how Date
				// fields are read.
				Type listType = new TypeToken<ArrayList<ItemMovementDataModel>>() {}.getType();
				GsonBuilder gsonBuilder = new GsonBuilder();
				gsonBuilder.registerTypeAdapter(Date.class, new CustomDateDeserializer());
				Gson gson = gsonBuilder.create();
				ArrayList<ItemMovementDataModel> modelClass = gson.fromJson(data, listType);
				onSuccess(modelClass);
			} catch (Exception e) {
				MyBugfender.Log.e(TAG, e);
				onFailure(e);
			}
		}
	}

	@Override
	public void onException(Exception e) {
		exception = e;
	}

	protected void onFailure(Exception e) {
			String message = "Error: " + e.getMessage();
			Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
			
	}
	
	protected abstract void onSuccess(ArrayList<ItemMovementDataModel> itemData);

}
