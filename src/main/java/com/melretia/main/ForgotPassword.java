/*
 * Sends a password-recovery request for an account given by user name, by email, or by both.
 * Either field may carry a prefix, which UrlPrefixUtils turns into an index that picks the server
 * base URL, along with the bare value. The click handler checks the fields and calls doLogin.
 * doLogin shows a progress dialog and posts the values to the login controller with the
 * "recoverpassword" action. The response callbacks close the dialog through the shared
 * progressDialog field and then show the server's message or a connectivity toast.
 */
package com.melreTia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melretia.common.LanguageUtils;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.UrlPrefixUtils;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.DeviceDataUploadTask;
import com.zendeto.androidlelibrary.connectivity.HttpTask;
import com.zendeto.androidlelibrary.localization.Language;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ForgotPassword extends Activity {
	private static final String TAG = ForgotPassword.class.getName();
	private EditText txtEmailAddress;
	private EditText txtUserName;
	private Button submitBtn;
	private Language language = null;
	/**
	 * Set by showDialog and dismissed by closeDialog. The two always pair around a single request.
	 */
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);

		language = Language.getInstance(ForgotPassword.this,
				LanguageUtils.getLanguageFile());
		TextView txt_forgot_password = (TextView) findViewById(R.id.txt_forgot_password);
		txt_forgot_password.setText(Html.fromHtml("<u>"
				+ language.get("ForgotPassword", "Forgot Password") + "</u>"));
		
		TextView txt_or = (TextView) findViewById(R.id.txt_or);
		txt_or.setText(language.get("OR", "-- OR --"));
		
		txtUserName = (EditText) findViewById(R.id.txtUserName);
		txtUserName.setHint(language.get("UserNameHint", "Username"));
		txtEmailAddress = (EditText) findViewById(R.id.txtEmailAddress);
		txtEmailAddress.setHint(language.get("EmailAddressHint",
				"Email Address"));

		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(
					getResources().getColor(R.color.status_bar_color));
		}

		submitBtn = (Button) findViewById(R.id.submitBtn);
		submitBtn.setText(language.get("SUBMIT", "Submit"));
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// If isDozeWhiteListing returns false, the click does nothing. The same check
					// also runs once at the end of onCreate, where its result is ignored.
					if (!Common.isDozeWhiteListing(ForgotPassword.this))
						return;

					if (!Utils.isNetworkAvailable(getApplicationContext())) {
						Common.showAlertDialog(
								ForgotPassword.this,
								language.get("CheckInternet",
										"Please check your internet connection and try again."),
								null, false);
						return;
					}

					String prefix_Username = txtUserName
							.getText().toString();
					// The prefix index and the bare value are worked out from the same typed text.
					// The index picks the server, and only the bare value is sent.
					int Prefix_UserName_Index = UrlPrefixUtils.getValidPrefixIndex(prefix_Username);
					String userName = UrlPrefixUtils
							.getUserNameWithoutPrefix(prefix_Username);
					
					String prefix_EmailAddress = txtEmailAddress.getText().toString();
					int Prefix_EmailAddress_Index = UrlPrefixUtils.getValidPrefixIndex(prefix_EmailAddress);
					String emailAddress = UrlPrefixUtils
							.getUserNameWithoutPrefix(prefix_EmailAddress);

					// Both empty: show an alert. Only one filled: that field's prefix picks the
					// server. Both filled: they must give the same index. For example, if both
					// resolve to index 2, both values go to server 2; if they resolve to 1 and 2,
					// a mismatch alert is shown.
					if (TextUtils.isEmpty(userName)
							&& TextUtils.isEmpty(emailAddress)) {
						Common.showAlertDialog(
								ForgotPassword.this,
								language.get("EnterUserNameOREmail",
										"Please enter either username or email."),
								null, false);
					} else if (!TextUtils.isEmpty(userName)
							&& TextUtils.isEmpty(emailAddress)) {
						doLogin(Prefix_UserName_Index, userName, emailAddress);
					} else if (TextUtils.isEmpty(userName)
							&& !TextUtils.isEmpty(emailAddress)) {
						doLogin(Prefix_EmailAddress_Index, userName, emailAddress);
					} else if(Prefix_UserName_Index == Prefix_EmailAddress_Index){
						doLogin(Prefix_UserName_Index, userName, emailAddress);
					}else{
						Common.showAlertDialog(ForgotPassword.this,
								language.get("UserNamePrefixNotMatch", "UserName Prefix not match."), null,
								false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		Common.isDozeWhiteListing(ForgotPassword.this);
	}

	/**
	 * Returns at once; the result arrives later in onSuccess or onFailure.
	 */
	public void doLogin(int Prefix_Index, String userName,
			String emailAddress) {
		showDialog();
		HttpTask taskNew = new HttpTask(Common.harborCredentials,
				new DeviceDataUploadTask(ForgotPassword.this) {
					@Override
					protected void onSuccess(JSONObject jsonObject) {
						closeDialog();
						String message = null;
						try {
							String SUCCESS = "success";
							String INFO = "info";

							if (jsonObject.has(INFO)) {
								message = jsonObject.getString(INFO);
							}

							// getBoolean throws if "success" is missing. The catch block then
							// shows the connectivity toast.
							if (jsonObject.getBoolean(SUCCESS)) {
								// "info" is optional. Without it, nothing is shown for either
								// outcome. The two alerts differ only in their final flag.
								if (!TextUtils.isEmpty(message)) {
									Common.showAlertDialog(ForgotPassword.this,
											message, null, true);
								}
							} else {
								if (!TextUtils.isEmpty(message)) {
									Common.showAlertDialog(ForgotPassword.this,
											message, null, false);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();

							Toast.makeText(
									getApplicationContext(),
									language.get("ServerConnectivityIssue",
											"Cannot connect to server, please try again."),
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					protected void onFailure(Exception e) {
						closeDialog();
						Toast.makeText(
								getApplicationContext(),
								language.get("ServerConnectivityIssue",
										"Cannot connect to server, please try again."),
								Toast.LENGTH_LONG).show();
					}
				});

		// The timeout works out to 1 × 120 × 1000 = 120000.
		taskNew.setConnectionTimeout(1 * 120 * 1000);
		List<NameValuePair> nameValuePairsNew = new ArrayList<NameValuePair>();
		// Only fields that are not empty are sent, so a single-field request carries only Username
		// or only Email.
		if (!TextUtils.isEmpty(userName))
			nameValuePairsNew.add(new BasicNameValuePair("Username", userName));
		
		if (!TextUtils.isEmpty(emailAddress))
			nameValuePairsNew.add(new BasicNameValuePair("Email", emailAddress));
		
		String urlNew = Config.getBaseURL(Prefix_Index)
				+ "Controllers/LoginController.ashx";
		taskNew.executeFromThreadPool(urlNew, nameValuePairsNew,
				"recoverpassword");
	}

	private void showDialog() {
		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(language.get("PleaseWait", "Please Wait"));
			// The dialog can be closed with Back but not by touching outside it. The request goes
			// on either way, and closeDialog later dismisses a dialog that is already gone.
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeDialog() {
		try {
			// If the ProgressDialog constructor threw in showDialog, the field is still null, and
			// nothing is dismissed.
			if (progressDialog != null)
				progressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
