/*
 * Lets a user enter a gateway serial number and fetch up to 50 of that gateway's raw log records
 * for today, shown as table rows of time and category. onCreate wires the submit button to
 * onClick, which calls getLogs. getLogs checks the serial, clears the table, shows a progress
 * dialog and posts a form request on the thread pool. The success callback dismisses the dialog
 * and hands the "records" array to fillGrid, which adds one TableRow per record. The
 * progressDialog field is shared between getLogs and both callbacks.
 */
package com.melreTia.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.connectivity.DeviceDataUploadTask;
import com.zendeto.androidlelibrary.connectivity.HttpTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RawLogsActivity extends Activity implements View.OnClickListener {

	/**
	 * Tag attached to every error sent to the remote logger from this screen.
	 */
	private final static String TAG = RawLogsActivity.class.getName();
	private Button submitButton;
	private TableLayout rawLogTable = null;
	private EditText smartHubSerial = null;
	/**
	 * A new dialog is created on each submit; the callbacks dismiss whichever dialog the field
	 * holds when the response arrives.
	 */
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.app_name_title);
		setContentView(R.layout.raw_logs);

		submitButton = (Button) findViewById(R.id.rawLogSubmitBtn);
		submitButton.setOnClickListener(this);

		smartHubSerial = (EditText) findViewById(R.id.txtSmartHubSerial);
		smartHubSerial.setOnClickListener(this);

		rawLogTable = (TableLayout) findViewById(R.id.raw_log_table);
	}

	@Override
	public void onClick(View v) {
		// Only the submit button starts work; clicks on any other view, including the serial
		// field, fall through the switch.
		switch (v.getId()) {
		case R.id.rawLogSubmitBtn:
			getLogs();
			break;
		}
	}

	private void getLogs() {
		// TextUtils.isEmpty treats null and zero-length text alike; text made only of spaces
		// passes and is sent unchanged.
		if (TextUtils.isEmpty(smartHubSerial.getText())) {
			Toast.makeText(this,
					 "Please enter serial number", Toast.LENGTH_LONG)
					.show();
		} else {
			// Rows are cleared before the request, so a failed lookup leaves an empty table rather
			// than the previous serial's logs.
			rawLogTable.removeAllViews();
			
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.please_wait));
			// Back can close the dialog, but a touch outside it cannot; nothing here cancels the
			// request, so its callback still runs afterwards.
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

			HttpTask taskNew = new HttpTask(Common.harborCredentials,
					new DeviceDataUploadTask(this) {

						@Override
						protected void onSuccess(JSONObject jsonObject) {
							// A missing "records" key throws JSONException, which is caught below
							// and shows the server-down toast instead of a grid.
							try {
								JSONArray records = jsonObject
										.getJSONArray("records");
								if (progressDialog != null)
									progressDialog.dismiss();
								fillGrid(records);
							} catch (Exception e) {
								MyBugfender.Log.e(TAG, e);
								if (progressDialog != null)
									progressDialog.dismiss();
								Toast.makeText(
										getApplicationContext(),
										""
												+ getString(R.string.server_down_message),
										Toast.LENGTH_LONG).show();
							}
						}

						@Override
						protected void onFailure(Exception e) {
							if (progressDialog != null)
								progressDialog.dismiss();
							Common.showAlertDialog(RawLogsActivity.this,
									getString(R.string.server_down_message),
									null, false);
						}
					});
			// 26000 ms, that is 26 seconds.
			taskNew.setConnectionTimeout(26000);

			List<NameValuePair> nameValuePairsNew = new ArrayList<NameValuePair>();
			nameValuePairsNew.add(new BasicNameValuePair("bdToken",
					SPreferences.getBdToken(getApplicationContext())));
			nameValuePairsNew.add(new BasicNameValuePair("userName",
					SPreferences.getUserName(getApplicationContext())));
			nameValuePairsNew.add(new BasicNameValuePair("GatewaySerial",
					smartHubSerial.getText().toString()));
			// The filters are fixed: at most 50 records, period Today, asArray 0. Only the serial
			// changes from one request to the next.
			nameValuePairsNew.add(new BasicNameValuePair("asArray", "0"));
			nameValuePairsNew.add(new BasicNameValuePair("limit", "50"));
			nameValuePairsNew.add(new BasicNameValuePair("period", "Today"));
			// The base URL depends on the stored prefix index, so the endpoint follows whichever
			// server the preferences select.
			String urlNew = Config.getBaseURL(SPreferences
					.getPrefix_Index(getApplicationContext()))
					+ "Controllers/RawLogs.ashx";
			taskNew.executeFromThreadPool(urlNew, nameValuePairsNew, "list");
		}
	}

	/**
	 * Builds one row per record, holding two TextViews. An empty array shows a toast and adds no
	 * rows. Any exception, such as a missing key or an unparsable time, ends the loop: rows added
	 * before it stay and the rest are skipped.
	 */
	private void fillGrid(JSONArray records) {
		TableRow row = null;
		JSONObject data = null;

		try {
				if (records.length() == 0) {
					Toast.makeText(this, "logs not found, please try with different serial number", Toast.LENGTH_LONG).show();
				}
		    for (int i = 0; i < records.length(); i++) {
				row = new TableRow(this);
				data = records.getJSONObject(i);
				// first column shows the time, second the category
				for (int j = 0; j < 2; j++) {
					TextView actualData = new TextView(this);

					// A trailing Z becomes +0000 so the Z pattern letter can read it as an offset.
					// For example, ".1234567Z" becomes ".123+0000". A time with no fractional part
					// fails the pattern's literal '.' and throws.
					String string = data.getString("Time").toString();
					// Fractional seconds beyond three digits are dropped so the rest reads as milliseconds.
					Date date = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss.SSSZ")
							.parse(string.replaceAll("Z$", "+0000")
									.replaceAll("(\\.\\d{3})\\d+", "$1"));
					// 12-hour clock with an AM/PM marker, in the device's default time zone and
					// locale.
					SimpleDateFormat finalDateFormat = new SimpleDateFormat(
							"MM/dd/yyyy hh:mm:ss a");

					actualData
							.setText(j == 0 ? finalDateFormat.format(date)
									: data.getString("Category"));
					actualData.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
					row.addView(actualData);
				}
				rawLogTable.addView(row);
			}
		} catch (Exception e) {
			// The error goes both to the local stack trace and to the remote logger.
			e.printStackTrace();
			MyBugfender.Log.e(TAG, e);
		}
	}
}
