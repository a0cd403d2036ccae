/*
 * Runs the same wait-dialog and error lifecycle as the item-movement task. Instead of taking a
 * records array, it maps the whole response string onto one LocationListModel, using the Gson
 * instance from Common.getGsonBuilder(false).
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
import com.zendeto.androidlelibrary.model.LocationListModel;

public abstract class LocationListTask implements ICallBack<Object, Object, Object> {
	private static final String TAG = LocationListTask.class.getName();

	private Activity activity;
	private ProgressDialog waitDialog;
	private Exception exception;

	public LocationListTask(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return this.activity;
	}

	@Override
	public void taskStart() {
		waitDialog = Utils.showProgressDialog(getActivity(), getActivity().getString(R.string.wait),
				getActivity().getString(R.string.please_wait),
				false);
	}

	@Override
	public void taskProgress(Object... pvalues) {

	}

	@Override
	public void taskCompleted(Object result) {
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
		// An error recorded by onException wins over the result and is not cleared here, so it is
		// reported again on any later completion.
		if (exception != null) {
			onFailure(exception);
		} else {
			try {
				Gson gson = Common.getGsonBuilder(false);
				LocationListModel modelClass = new LocationListModel();

				// A result that is not a String throws ClassCastException, and malformed JSON
				// throws a Gson exception; both are logged and passed to onFailure.
				modelClass = gson.fromJson((String) result,
						LocationListModel.class);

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
			// A null exception message appears as the text null after the prefix, because string
			// concatenation turns null into that word.
			String message = "Error: " + e.getMessage();
			Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
			
	}
	
	protected abstract void onSuccess(LocationListModel modelClass);

}
