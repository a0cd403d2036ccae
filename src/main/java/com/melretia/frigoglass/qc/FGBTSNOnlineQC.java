/*
 * Runs one online association check for a cooler SN and a BT SN. onCreate fills the labels from
 * Language and opens the code scanner at once; a scan result (request code 200) and the Done key
 * of the BT SN field both lead into updateBTSN. updateBTSN checks the BT SN, turns it into a MAC
 * address and, when a network is available, calls getAssociationResponse. That method builds and
 * sends the request on an io thread and hands the HttpModel to parseAssociationResponse on the
 * main thread. The fields CoolerSN, BTSN and MACAddress hold the current pair, while
 * progressDialog and qcDisposable are set when a request starts and released in onSuccess, onError
 * and onDestroy.
 */
package com.melretia.frigoglass.qc;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.bugfender.sdk.MyBugfender;
import com.bugfender.sdk.UserFeedback;
import com.iot.codescanner.AutoFocusMode;
import com.iot.codescanner.CodeScannerUtils;
import com.melretia.frigoglass.base.BaseActivity;
import com.melretia.frigoglass.utils.FGUtils;
import com.melreTia.main.Common;
import com.melretia.main.R;
import com.melretia.main.databinding.ActivityAssociationOnlineQc3Binding;
import com.melretia.main.databinding.DialogQcResponseBinding;
import com.melretia.network.FGApiCallbackImpl;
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

/**
 * Online QC of one cooler SN and BT SN pair. It opens the scanner for the BT SN (a typed BT SN is
 * taken from the field's Done key), shows the MAC address derived from it and asks the server for
 * the association of both. Back always returns to FGCoolerSNOnlineQC, and the Continue button
 * always moves on to the online QC step.
 */
public class FGBTSNOnlineQC extends BaseActivity {

    //Global
    private static final String TAG = "FrigoglassOnlineQC";
    /**
     * Cooler serial number from the previous screen. It is assigned only in onCreate, so typing
     * into edtCoolerSN does not change the value sent with each request.
     */
    private String CoolerSN = "";
    /**
     * Upper-cased BT SN of the last entry that passed isWrongBTSN. It is assigned before the MAC
     * parse, so a BT SN that then fails to parse is still left in this field.
     */
    private String BTSN = "";
    /**
     * MAC address text derived from BTSN through Utils.getSerialToMac and getMacFormat, then
     * upper-cased. It is only shown in txtMacAddress and is not part of the request.
     */
    private String MACAddress = "";
    private Language language = null;
    /**
     * Progress window of the latest request. showDialog replaces it with a new one each time, and
     * dismissProgress closes it.
     */
    private ProgressDialog progressDialog = null;
    private ActivityAssociationOnlineQc3Binding binding;
    /**
     * Subscription of the running request, stored in onSubscribe. Disposing it stops a late answer
     * from reaching onSuccess or onError.
     */
    private Disposable qcDisposable = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, because BaseActivity sets the no-action-bar theme there
        // and setLogoInActionBar below depends on it.
        super.onCreate(savedInstanceState);
        MyBugfender.Log.w(TAG, "onCreate");
        // GetLanguage
        language = Language.getInstance();
        // An intent without extras leaves CoolerSN at its empty initial value, the same result as
        // a missing key.
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                // A missing cooler SN leaves an empty string, so the request is still sent with a
                // blank cooler serial number.
                CoolerSN = getIntent().getExtras().getString("CoolerSN", "");
            }

        }
        // The binding must exist before setLogoInActionBar, which takes the included toolbar from
        // it.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_association_online_qc3);
        setLogoInActionBar(binding.toolBarLayout.toolbar);
        binding.toolBarLayout.title.setText(getString(R.string.application_name));
        try {
            // If the subtitle cannot be built, the error is only printed and the screen goes on
            // with the subtitle unset.
            binding.toolBarLayout.subTitle.setText(FGUtils.getTitle(this, "Online QC"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        binding.edtCoolerSN.setText(CoolerSN);
        binding.txtFrigoQCOnlineCoolerSN.setText(language.get("FrigoCoolerSN", "Cooler SN"));
        binding.txtFrigoQCOnlineMacAddress.setText(language.get("FrigoMACAddress", "MAC Address"));
        binding.txtFrigoQCOnlineBTSN.setText(language.get("FrigoBTSN", "BT SN"));
        binding.edtBTSN.setHint(language.get("FrigoBTSN", "BT SN"));
        binding.edtCoolerSN.setHint(language.get("FrigoCoolerSN", "Cooler SN"));
        // Only the Done action submits the trimmed text, and returning true marks it handled so
        // the default Done handling does not also run. Every other action returns false and keeps
        // its default behaviour.
        binding.edtBTSN.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                updateBTSN(binding.edtBTSN.getText().toString().trim());
                return true;
            }
            return false;
        });

        // The scanner opens as soon as the screen is created, so the first BT SN normally arrives
        // through onActivityResult.
        scannerBTSN();
    }

    //Back Pressed
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here: instead of the normal back navigation it starts
        // FGCoolerSNOnlineQC anew and finishes this screen. Any other key goes to the default
        // handling.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, FGCoolerSNOnlineQC.class);
            startActivity(intent);
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The titles from the menu resource are replaced with Language texts. The second argument
        // of each language.get call is the English default.
        getMenuInflater().inflate(R.menu.frigoglass_qc_menu, menu);
        MenuItem action_home_qc = menu.findItem(R.id.action_home_qc);
        MenuItem action_qc_details = menu.findItem(R.id.action_qc_details);
        MenuItem action_qc_overview = menu.findItem(R.id.action_qc_overview);
        MenuItem action_qc_smart_device_check = menu.findItem(R.id.action_qc_smart_device_check);
        MenuItem action_qc_cooler_check = menu.findItem(R.id.action_qc_cooler_check);
        MenuItem action_user_feedback = menu.findItem(R.id.action_user_feedback);
        MenuItem action_logout = menu.findItem(R.id.action_logout);
        action_home_qc.setTitle(language.get("FrigoMenuHome", "Home"));
        action_qc_details.setTitle(language.get("FrigoMenuQCDetails", "QC Details"));
        action_qc_overview.setTitle(language.get("FrigoMenuQCOverview", "QC Overview"));
        action_qc_smart_device_check.setTitle(language.get("FrigoQCSmartDeviceCheck", "Smart Device Check"));
        action_qc_cooler_check.setTitle(language.get("FrigoQCCoolerCheck", "Cooler Check"));
        action_user_feedback.setTitle(language.get("FrigoMenuUserFeedback", "User Feedback"));
        action_logout.setTitle(language.get("FrigoMenuLogout", "Logout"));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each item starts its own screen or action. The event is then still passed to super, and
        // super's result is returned.
        switch (item.getItemId()) {
            case R.id.action_logout: {
                FGUtils.logout(this, false);
                break;
            }
            case R.id.action_home_qc: {
                FGUtils.goToQCHome(this);
                break;
            }
            case R.id.action_qc_details: {
                FGUtils.startQCDetails(this, 2);
                break;
            }
            case R.id.action_qc_overview: {
                FGUtils.startQCOverview(this, 1);
                break;
            }
            case R.id.action_qc_smart_device_check: {
                FGUtils.startSmartDeviceCheck(this);
                break;
            }
            case R.id.action_qc_cooler_check: {
                FGUtils.startCoolerCheck(this);
                break;
            }
            case R.id.action_user_feedback: {
                UserFeedback.sendFeedback(this);
                break;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 200:
                // A cancelled, failed or empty scan shows the "not valid" alert; the BT SN can
                // still be typed into its field.
                String strBTSN = resultCode == RESULT_OK && intent != null ? intent.getStringExtra("SCAN_RESULT") : null;
                MyBugfender.Log.d(TAG, "SCANNED BT_SN : " + strBTSN);
                if (!TextUtils.isEmpty(strBTSN)) {
                    updateBTSN(strBTSN);
                } else {
                    Common.showAlertDialog(FGBTSNOnlineQC.this, language.get("FrigoBTSNNotValid", "Smart Device Serial Number is not valid"), null, false);
                }
                break;
            // A result with request code 2222 only shows a toast: RESULT_OK reads as sent, and any
            // other result code reads as cancelled.
            case 2222:
                Toast.makeText(FGBTSNOnlineQC.this, (resultCode == RESULT_OK) ?
                        language.get("FrigoFeedbackSent", "Feedback sent") :
                        language.get("FrigoFeedbackCancelled", "Feedback cancelled"), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        MyBugfender.Log.w(TAG, "onDestroy");
        // Both calls release the request: disposeQCDisposable stops its answer from being
        // delivered, and dismissProgress only acts while the activity is not finishing.
        dismissProgress();
        disposeQCDisposable();
        super.onDestroy();
    }

    private void scannerBTSN() {
        // Request code 200 must match the case in onActivityResult.
        CodeScannerUtils.startCodeScanner(this, 200, 0, 0.75F, "ONE_D_MODE", true, false, AutoFocusMode.SAFE, -1,
                language.get("FrigoBTSNScanMessage", "Place a BT SN Barcode inside rectangle to scan it."));
    }

    /**
     * Shows the BT SN in upper case and the MAC address derived from it, then asks the server. A
     * BT SN that is empty or not all digits only shows the "not valid" alert.
     */
    private void updateBTSN(String strBTSN) {
        // The field is rewritten before the check, so a scanned BT SN appears in it, and a
        // rejected one also stays visible in upper case.
        binding.edtBTSN.setText(strBTSN.toUpperCase());
        if (FGUtils.isWrongBTSN(strBTSN.toUpperCase())) {
            Common.showAlertDialog(FGBTSNOnlineQC.this, language.get("FrigoBTSNNotValid", "Smart Device Serial Number is not valid"), null, false);
            return;
        }
        try {
            BTSN = strBTSN.toUpperCase();
            // parseLong reads the BT SN as a decimal number. A value above Long.MAX_VALUE
            // (9223372036854775807, 19 digits), such as any 20-digit number, throws
            // NumberFormatException and is reported by the catch below as not valid.
            MACAddress = Utils.getMacFormat(Utils.getSerialToMac(Long.parseLong(BTSN))).toUpperCase();
            MyBugfender.Log.d(TAG, "MACAddress => " + MACAddress);
            binding.txtMacAddress.setText(MACAddress);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            Common.showAlertDialog(FGBTSNOnlineQC.this, language.get("FrigoBTSNNotValid", "Smart Device Serial Number is not valid"), null, false);
            return;
        }

        // With no network no request is sent. Instead the type 1 dialog in red (FF0000) appears,
        // and its Continue button still moves on to the online QC step.
        if (Utils.isNetworkAvailable(this)) {
            getAssociationResponse(CoolerSN, BTSN);
        } else {
            showCustomDialog(1, language.get("CheckInternet", "Please check your internet connection and try again."), "FF0000");
        }
    }

    //Api
    private void getAssociationResponse(String CoolerSN, String BTSN) {
        // The request runs on an io thread and its answer is handled on the main thread.
        Single.fromCallable(() -> createQCRequest(CoolerSN, BTSN))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<HttpModel>() {
                    // onSubscribe runs on the thread that called subscribe, here the main thread,
                    // before the io work is scheduled. The progress window is therefore shown
                    // before any answer can be delivered.
                    @Override
                    public void onSubscribe(Disposable d) {
                        qcDisposable = d;
                        showDialog();
                    }

                    // Runs on the main thread through observeOn. The progress window and the
                    // subscription are released before parsing, so a result dialog never opens
                    // under the progress window.
                    @Override
                    public void onSuccess(HttpModel httpModel) {
                        dismissProgress();
                        disposeQCDisposable();
                        try {
                            parseAssociationResponse(httpModel);
                        } catch (Exception e) {
                            MyBugfender.Log.e(TAG, e);
                            showCustomDialog(2, language.get("ServerConnectivityIssue", "Cannot connect to server, please try again."), "FF0000");
                        }
                    }

                    // Any exception thrown while building or sending the request in
                    // createQCRequest ends here and shows the type 2 connection dialog.
                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        disposeQCDisposable();
                        showCustomDialog(2, language.get("ServerConnectivityIssue", "Cannot connect to server, please try again."), "FF0000");
                    }
                });
    }

    /**
     * The token and the payload are sent as headers. "data" holds a JSON array with exactly one
     * object, not a bare object.
     */
    private HttpModel createQCRequest(String CoolerSN, String BTSN) throws Exception {
        // Example: CoolerSN "C1" and BTSN "123" give a data header of
        // [{"AssetSerialNumber":"C1","DeviceSerialNumber":"123","ForScan":"0"}].
        Map<String, String> headers = new HashMap<>();
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("AssetSerialNumber", CoolerSN);
        jsonObject.put("DeviceSerialNumber", BTSN);
        jsonObject.put("ForScan", "0");

        array.put(jsonObject);

        // The token is read from SPreferences each time a request is built, not once when the
        // screen opens.
        headers.put("bdToken", SPreferences.getBdToken(this));
        headers.put("data", array.toString());

        // The base URL is chosen by the stored prefix index, and the same URL is passed both to
        // the constructor and to getQCData.
        String baseURL = Config.getBaseURL(this, SPreferences.getPrefix_Index(this));
        return new FGApiCallbackImpl(baseURL, FGBTSNOnlineQC.this).getQCData(baseURL, headers);
    }

    /**
     * Does nothing when no request has started or the subscription is already disposed, so
     * onSuccess, onError and onDestroy can each call it.
     */
    private void disposeQCDisposable() {
        if (qcDisposable != null && !qcDisposable.isDisposed()) {
            qcDisposable.dispose();
        }
    }

    /**
     * The window cannot be closed by back or by a touch outside it, so only dismissProgress
     * removes it.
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
     * Only status 200 with a non-empty body is parsed as JSON. A null model ends with no message,
     * and so does a body that is not JSON, because the catch only prints it.
     */
    private void parseAssociationResponse(HttpModel httpModel) {
        if (httpModel != null) {
            try {
                if (httpModel.getStatusCode() == 200) {
                    if (!TextUtils.isEmpty(httpModel.getResponse())) {
                        JSONObject jsonObject = new JSONObject(httpModel.getResponse());
                        if (jsonObject != null) {
                            MyBugfender.Log.w(TAG, "cloud response => " + jsonObject.toString());
                            // success true opens the association dialog, while success false shows
                            // nothing. A body with no success key is read as an expired session,
                            // and its Ok button returns to FGCoolerSNOnlineQC.
                            if (jsonObject.has("success")) {
                                boolean isSuccess = jsonObject.optBoolean("success");
                                if (isSuccess) {
                                    showAssociationAlertDialog(jsonObject);
                                }
                            } else {
                                Common.showAlertDialog(FGBTSNOnlineQC.this, language.get("FrigoQCOnline", "Online QC"), language.get("SessionExpired", "Session expired, Please connect internet and login again."),
                                        language.get("OK", "Ok"), false, (dialogInterface, i) -> {
                                            Intent intent = new Intent(FGBTSNOnlineQC.this, FGCoolerSNOnlineQC.class);
                                            startActivity(intent);
                                            finish();
                                        });
                            }


                        }
                    }
                } else if (httpModel.getStatusCode() == 401) {
                    // Status 401 asks for a correct username and password. Any status other than
                    // 200 and 401 shows the type 2 connection dialog.
                    Common.showAlertDialog(FGBTSNOnlineQC.this, language.get("CorrectUserNamePassword", "Please correct username/password."), null, false);

                } else {
                    showCustomDialog(2, language.get("ServerConnectivityIssue", "Cannot connect to server, please try again."), "FF0000");
                }


            } catch (Exception e) {
                e.printStackTrace();

            }
        }

    }

    /**
     * Only the first entry of the response's data array is read, and an empty array shows nothing.
     * A missing ErrorType reads as 0, which gives the Ok title in showCustomDialog. A missing
     * ColorCode makes Color.parseColor throw there, and the catch below only logs it.
     */
    private void showAssociationAlertDialog(final JSONObject obj) {
        runOnUiThread(() -> {
            try {
                if (obj != null) {
                    JSONArray jsonArray = obj.getJSONArray("data");
                    if (jsonArray != null) {
                        if (jsonArray.length() > 0) {
                            JSONObject j = jsonArray.getJSONObject(0);
                            String AssetSerialNumber = j.optString("AssetSerialNumber");
                            String DeviceSerialNumber = j.optString("DeviceSerialNumber");
                            String AssociatedCoolerSerialNumber = j.optString("AssociatedCoolerSerialNumber");
                            String AssociatedSmartDeviceSerialNumber = j.optString("AssociatedSmartDeviceSerialNumber");
                            int ErrorType = j.optInt("ErrorType");
                            String ColorCode = j.optString("ColorCode");
                            String msg = FGUtils.getDisplayAlertMessage(ErrorType, DeviceSerialNumber, AssociatedSmartDeviceSerialNumber, AssetSerialNumber, AssociatedCoolerSerialNumber, language);
                            // The QC info is saved and the status text set before the dialog is
                            // built, so both remain even when the dialog fails.
                            FGUtils.saveQCInfo(FGBTSNOnlineQC.this, AssetSerialNumber, DeviceSerialNumber,
                                    AssociatedCoolerSerialNumber, AssociatedSmartDeviceSerialNumber, msg, ErrorType);
                            binding.txtAssociationStatus.setText(msg);
                            showCustomDialog(ErrorType, msg, ColorCode);


                        }
                    }
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);

            }
        });


    }

    /**
     * '#' is put in front of colorCode, so "FF0000" becomes #FF0000, red. An errorCode of 0 gives
     * the Ok title; any other code gives the Error text followed by the number, for example "Error
     * 2".
     */
    private void showCustomDialog(int errorCode, String message, String colorCode) {
        final Dialog dialog = new Dialog(this);
        DialogQcResponseBinding dialogBinding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.dialog_qc_response, null, false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogBinding.getRoot());
        dialogBinding.rootDialogLayout.setBackgroundColor(Color.parseColor("#" + colorCode));
        dialogBinding.btnDialogContinue.setText(language.get("FrigoQCContinue", "Continue"));
        dialogBinding.txtDialogTitle.setText(errorCode == 0 ? language.get("OK", "Ok") : (language.get("FrigoQCError", "Error") + " " + errorCode));
        dialogBinding.txtDialogMessage.setText(message);


        // Continue moves on to the online QC step for every result, errors included.
        dialogBinding.btnDialogContinue.setOnClickListener(view -> {
            dialog.dismiss();
            FGUtils.goToOnlineQC(FGBTSNOnlineQC.this);
        });

        //Show Dialog
        dialog.show();

    }


    /**
     * Does nothing once the activity is finishing. The dismissal goes through runOnUiThread so it
     * can be called from any thread, and any error while dismissing is printed and dropped.
     */
    private void dismissProgress() {
        if (!isFinishing()) {
            runOnUiThread(() -> {

                try {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });

        }
    }

}
