/*
 * Lets a QC user enter a smart device serial number, either by barcode scan or through a numeric
 * dialog, and checks it against the server. Both paths end in updateBTSN, which shows the value,
 * stops with a dialog on a wrong value or no network, and otherwise calls getAssociationResponse.
 * That method runs createQCRequest on an IO thread, holding the subscription in qcDisposable and
 * showing a ProgressDialog while it runs. Back on the main thread, parseAssociationResponse reads
 * the reply, and showAssociationAlertDialog shows the outcome and saves it through
 * FGUtils.saveQCInfo. The back key is blocked.
 */
package com.melretia.frigoglass.qc;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.bugfender.sdk.MyBugfender;
import com.bugfender.sdk.UserFeedback;
import com.melretia.frigoglass.base.BaseActivity;
import com.melretia.frigoglass.utils.FGUtils;
import com.melreTia.main.Common;
import com.melretia.main.R;
import com.melretia.main.databinding.ActivitySmartDeviceCheckQcBinding;
import com.melretia.main.databinding.DialogQcResponseBinding;
import com.melretia.main.databinding.DialogSerialNumberBinding;
import com.melretia.network.FGApiCallbackImpl;
import com.iot.codescanner.AutoFocusMode;
import com.iot.codescanner.CodeScannerUtils;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.model.HttpModel;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FGSmartDeviceCheck extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "FGSmartDeviceCheck";

    /**
     * Screen layout binding, set in onCreate and written by updateBTSN. showCustomDialog declares
     * a local of the same name that hides it inside that method.
     */
    private ActivitySmartDeviceCheckQcBinding binding;
    /**
     * Created anew by showDialog for each request and closed by dismissProgress; it is null until
     * the first request starts.
     */
    private ProgressDialog progressDialog = null;
    private Language language = null;
    /**
     * Subscription of the request in flight. It is stored in onSubscribe and released on success,
     * on error or in onDestroy.
     */
    private Disposable qcDisposable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // language must be set before the labels below are filled and before any menu or dialog
        // text is read.
        language = Language.getInstance();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_smart_device_check_qc);

        setLogoInActionBar(binding.toolBarLayout.toolbar);
        binding.toolBarLayout.title.setText(getString(R.string.application_name));
        // A subtitle failure is only printed, so the listeners and labels below still get set.
        try {
            binding.toolBarLayout.subTitle.setText(FGUtils.getTitle(this, "Smart Device Check"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        binding.imageButtonScan.setOnClickListener(this);
        binding.btnEnterManuallyBarcode.setOnClickListener(this);

        binding.txtQcSmartDeviceSN.setText(language.get("FrigoScanBarcodeBTSN", "PLEASE SCAN BARCODE FOR BT SN"));
        binding.txtQCBTScanBarcode.setText(language.get("FrigoScanBarcode", "SCAN BARCODE"));
        binding.txtQcSmartDeviceSnLabel.setText(language.get("FrigoBTSN", "BT SN"));
        binding.btnEnterManuallyBarcode.setText(language.get("FrigoEnterManuallyBarcode", "ENTER MANUALLY BARCODE"));
    }

    /**
     * Consumes the back key and shows a toast; returning true means the back key never closes this
     * screen. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(getApplicationContext(), language.get("FrigoBackKeyDisabled", "Sorry, Back Key Is Disabled."), Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same seven-item QC menu as the selection screen, retitled from language.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.frigoglass_qc_menu, menu);
        MenuItem miHome = menu.findItem(R.id.action_home_qc);
        MenuItem miQCDetails = menu.findItem(R.id.action_qc_details);
        MenuItem miQCOverview = menu.findItem(R.id.action_qc_overview);
        MenuItem miSmartDeviceCheck = menu.findItem(R.id.action_qc_smart_device_check);
        MenuItem miCoolerCheck = menu.findItem(R.id.action_qc_cooler_check);
        MenuItem miUserFeedback = menu.findItem(R.id.action_user_feedback);
        MenuItem miLogout = menu.findItem(R.id.action_logout);
        miHome.setTitle(language.get("FrigoMenuHome", "Home"));
        miQCDetails.setTitle(language.get("FrigoMenuQCDetails", "QC Details"));
        miQCOverview.setTitle(language.get("FrigoMenuQCOverview", "QC Overview"));
        miSmartDeviceCheck.setTitle(language.get("FrigoQCSmartDeviceCheck", "Smart Device Check"));
        miCoolerCheck.setTitle(language.get("FrigoQCCoolerCheck", "Cooler Check"));
        miUserFeedback.setTitle(language.get("FrigoMenuUserFeedback", "User Feedback"));
        miLogout.setTitle(language.get("FrigoMenuLogout", "Logout"));
        return true;
    }

    /**
     * Each known item starts its screen or action. Every item then also goes to the superclass,
     * whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_home_qc: {
                FGUtils.goToQCHome(this);
            }
            break;
            case R.id.action_qc_details: {
                FGUtils.startQCDetails(this, 2);
            }
            break;
            case R.id.action_qc_overview: {
                FGUtils.startQCOverview(this, 1);
            }
            break;
            case R.id.action_qc_smart_device_check: {
                FGUtils.startSmartDeviceCheck(this);
            }
            break;
            case R.id.action_qc_cooler_check: {
                FGUtils.startCoolerCheck(this);
            }
            break;
            case R.id.action_user_feedback: {
                UserFeedback.sendFeedback(FGSmartDeviceCheck.this);
            }
            break;
            case R.id.action_logout: {
                FGUtils.logout(this, false);
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the scan button to the barcode scanner and the manual button to the entry dialog;
     * clicks on other views do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageButtonScan) {
            scannerBTSN();
        } else if (v.getId() == R.id.btn_enter_manually_barcode) {
            deviceSerialNumberDialog();
        }
    }

    /**
     * Starts the scanner in ONE_D_MODE. Its answer comes back to onActivityResult under the same
     * request code.
     */
    private void scannerBTSN() {
        // 200: request code for the barcode scanner result
        CodeScannerUtils.startCodeScanner(this, 200, 0, 0.75f, "ONE_D_MODE",
                true, false, AutoFocusMode.SAFE,
                -1, language.get("FrigoBTSNScanMessage", "Place a BT SN Barcode inside rectangle to scan it."));
    }

    /**
     * Builds a dialog that cannot be cancelled, so only Save or Close dismisses it.
     */
    private void deviceSerialNumberDialog() {
        try {
            DialogSerialNumberBinding dialogSerialNumberBinding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.dialog_serial_number, null, false);
            final Dialog serialNumberDialog = new Dialog(this);
            serialNumberDialog.setContentView(dialogSerialNumberBinding.getRoot());
            serialNumberDialog.setCancelable(false);
            serialNumberDialog.setTitle(language.get("FrigoEnterBTSN", "Enter BT SN"));
            // Input is limited to digits on a single line, and the LengthFilter caps it at 8
            // characters, so a pasted 10-digit value keeps only its first 8.
            dialogSerialNumberBinding.edtSerialNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
            dialogSerialNumberBinding.edtSerialNumber.setMaxLines(1);
            dialogSerialNumberBinding.edtSerialNumber.setSingleLine(true);
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(8);
            dialogSerialNumberBinding.edtSerialNumber.setFilters(FilterArray);
            dialogSerialNumberBinding.btnSave.setText(language.get("SAVE", "Save"));
            dialogSerialNumberBinding.btnSave.setOnClickListener(view -> {
                // A blank or whitespace-only entry shows an alert and leaves the dialog open for
                // another try. Anything else is trimmed, passed to updateBTSN, and the dialog
                // closes.
                if (TextUtils.isEmpty(dialogSerialNumberBinding.edtSerialNumber.getText().toString().trim())) {
                    Common.showAlertDialog(this, language.get("FrigoPleaseEnterBTSN", "Please enter Smart Device Serial Number"), null, false);
                } else {
                    updateBTSN(dialogSerialNumberBinding.edtSerialNumber.getText().toString().trim());
                    serialNumberDialog.dismiss();
                }
            });
            dialogSerialNumberBinding.btnClose.setText(language.get("CLOSE", "Close"));
            dialogSerialNumberBinding.btnClose.setOnClickListener(view -> {
                serialNumberDialog.dismiss();
            });
            serialNumberDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 200 matches the scanner started in scannerBTSN.
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                // The scanned text is read from the SCAN_RESULT extra. An empty value is rejected
                // before it reaches updateBTSN, and a result other than OK means nothing was
                // scanned.
                String btSN = data.getStringExtra("SCAN_RESULT");
                MyBugfender.Log.d(TAG, "SCANNED BT_SN : " + btSN);
                if (TextUtils.isEmpty(btSN)) {
                    Common.showAlertDialog(this, language.get("FrigoBTSNNotValid", "Smart Device Serial Number is not valid"), null, false);
                } else {
                    updateBTSN(btSN);
                }
            } else {
                Common.showAlertDialog(this, language.get("FrigoBTSNNotScan", "Smart Device Serial Number is not scanned"), null, false);
            }
        } else if (requestCode == 2222) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, language.get("FrigoFeedbackSent", "Feedback sent"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, language.get("FrigoFeedbackCancelled", "Feedback cancelled"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shared end point of the scan and manual paths; an empty value only clears the field.
     */
    private void updateBTSN(String btsn) {
        if (TextUtils.isEmpty(btsn)) {
            binding.edtBTSN.setText("");
        } else {
            // The field and the isWrongBTSN check both use the upper-case form. A wrong value
            // stops here with an alert, and no request is sent.
            binding.edtBTSN.setText(btsn.toUpperCase());
            if (FGUtils.isWrongBTSN(btsn.toUpperCase())) {
                Common.showAlertDialog(this, language.get("FrigoBTSNNotValid", "Smart Device Serial Number is not valid"), null, false);
                return;
            }
            try {
                // With no network, no request is made and showCustomDialog is given error type 1,
                // which shows a red title reading Error 1.
                if (Utils.isNetworkAvailable(FGSmartDeviceCheck.this)) {
                    getAssociationResponse(btsn);
                } else {
                    showCustomDialog(1, language.get("CheckInternet", "Please check your internet connection and try again."));
                }

            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
                Common.showAlertDialog(this, language.get("FrigoBTSNNotValid", "Smart Device Serial Number is not valid"), null, false);
            }
        }
    }

    /**
     * createQCRequest runs on an IO thread (subscribeOn), while the callbacks arrive on the main
     * thread (observeOn), so the dialogs they open are built on the UI thread.
     */
    private void getAssociationResponse(String btsn) {
        try {
            Single.fromCallable(() -> createQCRequest(btsn)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<HttpModel>() {
                @Override
                public void onSubscribe(Disposable d) {
                    qcDisposable = d;
                    showDialog();
                }

                @Override
                public void onSuccess(HttpModel httpModel) {
                    // Both callbacks close the progress dialog and release the subscription before
                    // showing anything else.
                    dismissProgress();
                    disposeQCDisposable();
                    parseAssociationResponse(httpModel);
                }

                @Override
                public void onError(Throwable e) {
                    dismissProgress();
                    disposeQCDisposable();
                    showCustomDialog(2, language.get("ServerConnectivityIssue", "Cannot connect to server, please try again."));
                }
            });
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            showCustomDialog(2, language.get("ServerConnectivityIssue", "Cannot connect to server, please try again."));
        }
    }

    /**
     * Runs on the IO thread and builds one request. It carries the stored bdToken plus a data
     * parameter holding a JSON array with a single object: AssetSerialNumber "",
     * DeviceSerialNumber, and ForScan "1".
     */
    private HttpModel createQCRequest(String btsn) {
        try {
            Map<String, String> params = new HashMap<>();
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("AssetSerialNumber", "");
            // The serial is passed through Utils.addPrefixZero before sending, while the asset
            // serial is always sent empty.
            jsonObject.put("DeviceSerialNumber", Utils.addPrefixZero(btsn));
            jsonObject.put("ForScan", "1");
            jsonArray.put(jsonObject);
            params.put("bdToken", SPreferences.getBdToken(this));
            params.put("data", jsonArray.toString());
            // The base URL is chosen by the prefix index stored in preferences, and the same URL
            // is given to both the client and the call.
            String baseUrl = Config.getBaseURL(this, SPreferences.getPrefix_Index(this));
            FGApiCallbackImpl apiCallbackImpl = new FGApiCallbackImpl(baseUrl, this);
            return apiCallbackImpl.getQCData(baseUrl, params);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            return null;
        }
    }

    /**
     * Releases any request still in flight before the superclass call, so its result is not
     * delivered to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        disposeQCDisposable();
        super.onDestroy();
    }

    /**
     * The null check covers the case where no request was ever started. The isDisposed check lets
     * success, error and onDestroy each call this in turn.
     */
    private void disposeQCDisposable() {
        if (qcDisposable != null && !qcDisposable.isDisposed()) {
            qcDisposable.dispose();
        }
    }

    /**
     * Each call makes a new indeterminate dialog that the user cannot close with back or an
     * outside touch; dismissProgress closes it.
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
     * Reads the reply only when a model is present. A status of 200 with a non-empty body is
     * parsed as JSON; a 200 with an empty body shows nothing.
     */
    private void parseAssociationResponse(HttpModel httpModel) {
        if (httpModel != null) {
            try {
                if (httpModel.getStatusCode() == 200) {
                    if (!TextUtils.isEmpty(httpModel.getResponse())) {
                        JSONObject object = new JSONObject(httpModel.getResponse());
                        MyBugfender.Log.w(TAG, "cloud response => " + object.toString());
                        // A success key set to true shows the result, and one set to false shows
                        // nothing. If the key is missing, the reply is treated as an expired
                        // session, and the dialog's OK button opens FGCoolerSNOnlineQC and
                        // finishes this screen.
                        if (object.has("success")) {
                            if (object.optBoolean("success")) {
                                showAssociationAlertDialog(object);
                            }
                        } else {
                            Common.showAlertDialog(this, language.get("FrigoQCSmartDeviceCheck", "Smart Device Check"),
                                    language.get("SessionExpired", "Session expired, please check your internet connection and login again"),
                                    language.get("OK", "OK"), false, (dialogInterface, which) -> {
                                        startActivity(new Intent(FGSmartDeviceCheck.this, FGCoolerSNOnlineQC.class));
                                        finish();
                                    });
                        }
                    }
                } else if (httpModel.getStatusCode() == 401) {
                    Common.showAlertDialog(this, language.get("CorrectUserNamePassword", "Username and password does not exist"), null, false);
                } else {
                    showCustomDialog(2, language.get("ServerConnectivityIssue", "Cannot connect to server, please try again."));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from onSuccess, which already runs on the main thread, so runOnUiThread runs the
     * block at once.
     */
    private void showAssociationAlertDialog(final JSONObject obj) {
        runOnUiThread(() -> {
            if (obj != null) {
                try {
                    JSONArray jsonArray = obj.getJSONArray("data");
                    // Only the first element of data is used; an empty array shows nothing and
                    // saves nothing.
                    if (jsonArray.length() > 0) {
                        JSONObject jHelp = jsonArray.getJSONObject(0);
                        String deviceSN = jHelp.optString("DeviceSerialNumber");
                        String coolerSN = jHelp.optString("AssociatedCoolerSerialNumber");
                        int errorType = jHelp.optInt("ErrorType");
                        String colorCode = jHelp.optString("ColorCode");
                        // The dialog is shown before saving, so the user still sees the message if
                        // the save step fails.
                        String alertMessage = FGUtils.getDisplayAlertMessageForSmartDeviceCheck(errorType, deviceSN, coolerSN, language);
                        showCustomDialog(errorType, alertMessage);
                        // The MAC-format value is derived from deviceSN with Long.parseLong. A
                        // non-numeric serial throws before saveQCInfo runs, so it is logged and
                        // nothing is saved; an empty serial passes an empty string instead.
                        FGUtils.saveQCInfo(FGSmartDeviceCheck.this, "", deviceSN, coolerSN, "",
                                alertMessage, errorType, TextUtils.isEmpty(deviceSN) ? "" :
                                        Utils.getMacFormat(Utils.getSerialToMac(Long.parseLong(deviceSN))),
                                true, false, false, false);
                    }
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            }
        });
    }

    /**
     * Error type 0 gives a green OK title. Any other value gives a red title made of the error
     * text plus the number, for example Error 2 for a connection failure. Continue only closes the
     * dialog.
     */
    private void showCustomDialog(final int errorType, final String alertMessage) {
        Dialog dialog = new Dialog(this);
        // This local binding hides the screen's binding field for the rest of the method.
        DialogQcResponseBinding binding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.dialog_qc_response, null, false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(binding.getRoot());
        dialog.setCancelable(false);
        binding.txtDialogTitle.setTextColor(getResources().getColor(errorType == 0 ? R.color.green : R.color.coke_red));
        binding.btnDialogContinue.setText(language.get("FrigoQCContinue", "Continue"));
        binding.txtDialogTitle.setText(errorType == 0 ? language.get("OK", "OK") :
                language.get("FrigoQCError", "Error") + " " + errorType);
        binding.txtDialogMessage.setText(alertMessage);
        binding.btnDialogContinue.setOnClickListener(view -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Does nothing while the activity is finishing; otherwise the dismiss is posted to the UI
     * thread. The null check covers a call made before showDialog ever ran.
     */
    private void dismissProgress() {
        if (!isFinishing()) {
            runOnUiThread(() -> {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }
}
