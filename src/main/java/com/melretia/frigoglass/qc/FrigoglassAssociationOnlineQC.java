package com.melreTia.frigoglass.QC;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bugfender.sdk.MyBugfender;
import com.melreTia.common.AppInfoUtils;
import com.melreTia.common.LanguageUtils;
import com.melreTia.frigoglass.FrigoglassUtils;
import com.melreTia.main.Common;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.HttpModelDeviceDataUploadTask;
import com.zendeto.androidlelibrary.connectivity.HttpTaskAsync;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.model.HttpModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the association check for one cooler SN and BT SN pair. Back always returns to
 * FrigoglassCoolerSNOnlineQC, and the Continue button always moves on to the online QC step.
 */
public class FrigoglassAssociationOnlineQC extends Activity {

    //Global
    private static final String TAG = "FrigoglassOnlineQC";
    private String CoolerSN = "";
    private String BTSN = "";
    private String MACAddress = "";
    private Language language = null;
    private ProgressDialog progressDialog = null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyBugfender.Log.w(TAG, "onCreate");
        // GetLanguage
        language = Language.getInstance(this, LanguageUtils.getLanguageFile());
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                // Missing extras leave all three fields as empty strings, so the request is still
                // sent with blank serial numbers.
                CoolerSN = getIntent().getExtras().getString("CoolerSN", "");
                BTSN = getIntent().getExtras().getString("BTSN", "");
                MACAddress = getIntent().getExtras().getString("MACADDRESS", "");
                MyBugfender.Log.d(TAG, "MACAddress => " + MACAddress);
            }

        }
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setTitle(language.get("FrigoQCOnline", "Online QC") + " v" + AppInfoUtils.getAppVersion(this));
        setContentView(R.layout.activity_frigoglass_association_online_qc3);
        EditText edt_CoolerSN = (EditText) findViewById(R.id.edt_CoolerSN);
        edt_CoolerSN.setText(CoolerSN);
        EditText edt_BTSN = (EditText) findViewById(R.id.edt_BTSN);
        edt_BTSN.setText(BTSN);
        TextView txtFrigoQCOnlineCoolerSN = (TextView) findViewById(R.id.txtFrigoQCOnlineCoolerSN);
        TextView txtFrigoQCOnlineMacAddress = (TextView) findViewById(R.id.txtFrigoQCOnlineMacAddress);
        TextView txtFrigoQCOnlineBTSN = (TextView) findViewById(R.id.txtFrigoQCOnlineBTSN);
        txtFrigoQCOnlineCoolerSN.setText(language.get("FrigoCoolerSN", "Cooler SN"));
        txtFrigoQCOnlineMacAddress.setText(language.get("FrigoMACAddress", "MAC Address"));
        txtFrigoQCOnlineBTSN.setText(language.get("FrigoBTSN", "BT SN"));
        edt_BTSN.setHint(language.get("FrigoBTSN", "BT SN"));
        edt_CoolerSN.setHint(language.get("FrigoCoolerSN", "Cooler SN"));
        TextView txt_macaddress = (TextView) findViewById(R.id.txt_macaddress);
        txt_macaddress.setText(MACAddress);

        // Without a network no request is made. Error code 1 with a red background is shown
        // instead of the progress dialog.
        if (Utils.isNetworkAvailable(this)) {
            getAssociationResponse(CoolerSN, BTSN);
        } else {
            showCustomDialog(1, language.get("CheckInternet", "Please check your internet connection and try again."), "FF0000");
        }

    }

    //Back Pressed
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, not passed to the default handler. It opens the cooler SN screen
        // again and finishes this one, so it does not return to the previous entry on the stack.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, FrigoglassCoolerSNOnlineQC.class);
            startActivity(intent);
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.frigoglass_qc_menu, menu);
        MenuItem action_home_qc = menu.findItem(R.id.action_home_qc);
        MenuItem action_qc_details = menu.findItem(R.id.action_qc_details);
        MenuItem action_qc_overview = menu.findItem(R.id.action_qc_overview);
        MenuItem action_qc_smart_device_check = menu.findItem(R.id.action_qc_smart_device_check);
        MenuItem action_qc_cooler_check = menu.findItem(R.id.action_qc_cooler_check);
        MenuItem action_logout = menu.findItem(R.id.action_logout);
        action_home_qc.setTitle(language.get("FrigoMenuHome", "Home"));
        action_qc_details.setTitle(language.get("FrigoMenuQCDetails", "QC Details"));
        action_qc_overview.setTitle(language.get("FrigoMenuQCOverview", "QC Overview"));
        action_qc_smart_device_check.setTitle(language.get("FrigoQCSmartDeviceCheck", "Smart Device Check"));
        action_qc_cooler_check.setTitle(language.get("FrigoQCCoolerCheck", "Cooler Check"));
        action_logout.setTitle(language.get("FrigoMenuLogout", "Logout"));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_logout: {
                FrigoglassUtils.Logout(this, false);
                break;
            }
            case R.id.action_home_qc: {
                FrigoglassUtils.goToQCHome(this);
                break;
            }
            case R.id.action_qc_details: {
                FrigoglassUtils.startQCDetails(this, 2);
                break;
            }
            case R.id.action_qc_overview: {
                FrigoglassUtils.startQCOverview(this, 1);
                break;
            }
            case R.id.action_qc_smart_device_check: {
                FrigoglassUtils.startSmartDeviceCheck(this);
                break;
            }
            case R.id.action_qc_cooler_check: {
                FrigoglassUtils.startCoolerCheck(this);
                break;
            }
            default:
                break;
        }
        // Every handled item still falls through to the default handler, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        MyBugfender.Log.w(TAG, "onDestroy");
        dismissProgress();
        super.onDestroy();
    }


    //Api
    private void getAssociationResponse(String CoolerSN, String BTSN) {
        showDialog();
        final HttpTaskAsync taskNew = new HttpTaskAsync(Common.harborCredentials, new HttpModelDeviceDataUploadTask(this) {
            @Override
            protected void onSuccess(HttpModel httpModel) {
                dismissProgress();
                try {
                    parseAssociationResponse(httpModel);

                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                    showCustomDialog(2, language.get("ServerConnectivityIssue", "Cannot connect to server, please try again."), "FF0000");
                }
            }

            @Override
            protected void onFailure(HttpModel httpModel) {
                dismissProgress();
                showCustomDialog(2, language.get("ServerConnectivityIssue", "Cannot connect to server, please try again."), "FF0000");

            }
        });
        try {
            // The timeout is in milliseconds, so 60000 is 60 seconds.
            taskNew.setConnectionTimeout(60000);
            // The request is a form post with two fields. "data" holds a JSON array with exactly
            // one object, not a bare object.
            List<NameValuePair> nameValuePairsNew = new ArrayList<>();

            JSONArray array = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("AssetSerialNumber", CoolerSN);
            jsonObject.put("DeviceSerialNumber", BTSN);
            jsonObject.put("ForScan", "0");

            array.put(jsonObject);

            nameValuePairsNew.add(new BasicNameValuePair("bdToken", SPreferences.getBdToken(this)));
            nameValuePairsNew.add(new BasicNameValuePair("data", array.toString()));

            // The base URL depends on the stored prefix index, so the same path can reach
            // different servers.
            String urlNew = Config.getBaseURL(SPreferences.getPrefix_Index(this)) + "Controllers/mobilev2/association/infoV2";
            taskNew.executeFromThreadPool(urlNew, nameValuePairsNew, "");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so the user waits for a
     * callback. Each call creates a new dialog and replaces the stored reference.
     */
    private void showDialog() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(language.get("PleaseWait", "Please Wait"));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.show();
    }

    /**
     * A null model produces no dialog. JSON errors are caught here and only printed, so they never
     * reach the catch in onSuccess.
     */
    private void parseAssociationResponse(HttpModel httpModel) {
        if (httpModel != null) {
            try {
                if (httpModel.getStatusCode() == 200) {
                    // A 200 status with an empty body shows nothing and leaves the screen as it
                    // is.
                    if (!TextUtils.isEmpty(httpModel.getResponse())) {
                        JSONObject jsonObject = new JSONObject(httpModel.getResponse());
                        if (jsonObject != null) {
                            MyBugfender.Log.w(TAG, "cloud response => " + jsonObject.toString());
                            // The key decides the outcome. If "success" is present but false,
                            // nothing is shown. If it is absent, the session is treated as expired
                            // and the user goes back to cooler SN entry.
                            if (jsonObject.has("success")) {
                                boolean isSuccess = jsonObject.optBoolean("success");
                                if (isSuccess) {
                                    showAssociationAlertDialog(jsonObject);
                                }
                            } else {
                                Common.showAlertDialog(FrigoglassAssociationOnlineQC.this, language.get("FrigoQCOnline", "Online QC"), language.get("SessionExpired", "Session expired, Please connect internet and login again."),
                                        language.get("OK", "Ok"), false, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                Intent intent = new Intent(FrigoglassAssociationOnlineQC.this, FrigoglassCoolerSNOnlineQC.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                            }


                        }
                    }
                } else if (httpModel.getStatusCode() == 401) {
                    // 401 is the only status treated as a credentials problem. Every other non-200
                    // status falls through to the generic error 2.
                    Common.showAlertDialog(FrigoglassAssociationOnlineQC.this, language.get("CorrectUserNamePassword", "Please correct username/password."), null, false);

                } else {
                    showCustomDialog(2, language.get("ServerConnectivityIssue", "Cannot connect to server, please try again."), "FF0000");
                }


            } catch (Exception e) {
                e.printStackTrace();

            }
        }

    }

    private void showAssociationAlertDialog(final JSONObject obj) {
        // Runs on the UI thread because this is reached from the network callback and creates
        // views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (obj != null) {
                        JSONArray jsonArray = obj.getJSONArray("data");
                        if (jsonArray != null) {
                            // Only the first element of "data" is used. An empty array shows no
                            // dialog.
                            if (jsonArray.length() > 0) {
                                JSONObject j = jsonArray.getJSONObject(0);
                                String AssetSerialNumber = j.optString("AssetSerialNumber");
                                String DeviceSerialNumber = j.optString("DeviceSerialNumber");
                                String AssociatedCoolerSerialNumber = j.optString("AssociatedCoolerSerialNumber");
                                String AssociatedSmartDeviceSerialNumber = j.optString("AssociatedSmartDeviceSerialNumber");
                                // optInt gives 0 when ErrorType is missing, and 0 makes
                                // showCustomDialog title the dialog "Ok".
                                int ErrorType = j.optInt("ErrorType");
                                String ColorCode = j.optString("ColorCode");
                                String msg = FrigoglassUtils.getDisplayAlertMessage(ErrorType, DeviceSerialNumber, AssociatedSmartDeviceSerialNumber, AssetSerialNumber, AssociatedCoolerSerialNumber, language);
                                // The QC record is saved before the dialog is built. It is kept
                                // even if showing the dialog then throws, for example on a bad
                                // ColorCode.
                                FrigoglassUtils.saveQCInfo(FrigoglassAssociationOnlineQC.this, AssetSerialNumber, DeviceSerialNumber,
                                        AssociatedCoolerSerialNumber, AssociatedSmartDeviceSerialNumber, msg, ErrorType);
                                showCustomDialog(ErrorType, msg, ColorCode);


                            }
                        }
                    }
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);

                }
            }
        });


    }

    /**
     * colorCode is six hex digits without the "#". For example, "FF0000" becomes "#FF0000", which
     * is red. An empty or malformed code makes Color.parseColor throw.
     */
    private void showCustomDialog(int errorCode, String message, String colorCode) {
        final Dialog dialog = new Dialog(this);
        View view = View.inflate(this, R.layout.dialog_frigoglass_qc_response, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        LinearLayout rootDialogLayout = (LinearLayout) dialog.findViewById(R.id.rootDialogLayout);
        rootDialogLayout.setBackgroundColor(Color.parseColor("#" + colorCode));
        TextView txtDialogTitle = (TextView) dialog.findViewById(R.id.txtDialogTitle);
        TextView txtDialogMessage = (TextView) dialog.findViewById(R.id.txtDialogMessage);
        Button btnDialogContinue = (Button) dialog.findViewById(R.id.btnDialogContinue);
        btnDialogContinue.setText(language.get("FrigoQCContinue", "Continue"));
        // Code 0 gets the title "Ok". Any other code gets the "Error" label followed by the
        // number, so 2 gives "Error 2".
        txtDialogTitle.setText(errorCode == 0 ? language.get("OK", "Ok") : (language.get("FrigoQCError", "Error") + " " + errorCode));
        txtDialogMessage.setText(message);


        btnDialogContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Continue always goes to online QC, whatever the error code was.
                FrigoglassUtils.goToOnlineQC(FrigoglassAssociationOnlineQC.this);
            }
        });

        //Show Dialog
        dialog.show();

    }


    private void dismissProgress() {
        // Does nothing once the activity is finishing. Otherwise the dismiss is posted to the UI
        // thread because the HTTP callbacks call it.
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Dismissing a dialog whose window is no longer attached can throw, so
                    // failures are only printed.
                    try {
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        }
    }

}
