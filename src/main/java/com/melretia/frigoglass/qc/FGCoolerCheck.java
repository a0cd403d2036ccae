/*
 * Checks a cooler serial number against the server, taking it either from a barcode scan or from a
 * manual-entry dialog. Both inputs go through updateCoolerSN. That method strips a leading V,
 * validates the value with FGUtils.isValidFrigoglass and writes the normalized serial into
 * edtCoolerSN. If the network is up, it sends the serial from that field. The request is built on
 * an RxJava io thread and its reply is handled on the main thread. A success reply has its first
 * data entry saved through FGUtils.saveQCInfo and shown in a result dialog. The request's
 * Disposable and the progress dialog are held in fields shared between the request callbacks and
 * onDestroy.
 */
package com.melretia.frigoglass.qc;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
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
import com.melretia.main.databinding.ActivityCoolerCheckQcBinding;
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

/**
 * Implements OnClickListener so that the scan button and the manual-entry button both route
 * through onClick.
 */
public class FGCoolerCheck extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "FGCoolerCheck";
    /**
     * Holds the main layout. edtCoolerSN in it is both where a validated serial is shown and where
     * the request reads it from.
     */
    private ActivityCoolerCheckQcBinding binding;
    /**
     * Replaced with a new instance on each request subscription; only the latest instance is
     * dismissed.
     */
    private ProgressDialog progressDialog = null;
    private Language language = null;

    /**
     * Set in onSubscribe so that onDestroy or the request callbacks can cancel the pending
     * request.
     */
    private Disposable qcDisposable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be assigned before any label text is set here and before onCreateOptionsMenu uses
        // it.
        language = Language.getInstance();

        binding = DataBindingUtil.setContentView(this, R.layout.activity_cooler_check_qc);

        setLogoInActionBar(binding.toolBarLayout.toolbar);

        binding.toolBarLayout.title.setText(getString(R.string.application_name));

        // Failure to build the subtitle only logs and leaves the toolbar subtitle unchanged.
        try {
            binding.toolBarLayout.subTitle.setText(FGUtils.getTitle(FGCoolerCheck.this, "Cooler Check"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        binding.txtCoolerCheckText.setText(language.get("FrigoScanBarcodeCoolerSN", "PLEASE SCAN BARCODE FOR COOLER SN"));
        binding.txtCoolerCheckScanBarcode.setText(language.get("FrigoScanBarcode", "SCAN BARCODE"));
        binding.txtCoolerSN.setText(language.get("FrigoCoolerSN", "COOLER SN"));

        binding.imageButtonScan.setOnClickListener(this);
        binding.btnEnterManuallyBarcode.setOnClickListener(this);
        binding.btnEnterManuallyBarcode.setText(language.get("FrigoEnterManuallyBarcode", "ENTER MANUALLY BARCODE"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the back key, so the user leaves only through the menu actions.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(getApplicationContext(), language.get("FrigoBackKeyDisabled", "Sorry, Back Key Is Disabled."), Toast.LENGTH_SHORT).show();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.frigoglass_qc_menu, menu);

        // Each item is fetched by id and retitled below, so the menu resource must define all
        // seven ids.
        MenuItem action_home = menu.findItem(R.id.action_home_qc);
        MenuItem action_qc_details = menu.findItem(R.id.action_qc_details);
        MenuItem action_qc_overview = menu.findItem(R.id.action_qc_overview);
        MenuItem action_qc_smart_device_check = menu.findItem(R.id.action_qc_smart_device_check);
        MenuItem action_qc_cooler_check = menu.findItem(R.id.action_qc_cooler_check);
        MenuItem action_feedback = menu.findItem(R.id.action_user_feedback);
        MenuItem action_logout = menu.findItem(R.id.action_logout);

        action_home.setTitle(language.get("FrigoMenuHome", "Home"));
        action_qc_details.setTitle(language.get("FrigoMenuQCDetails", "QC Details"));
        action_qc_overview.setTitle(language.get("FrigoMenuQCOverview", "QC Overview"));
        action_qc_smart_device_check.setTitle(language.get("FrigoQCSmartDeviceCheck", "Smart Device Check"));
        action_qc_cooler_check.setTitle(language.get("FrigoQCCoolerCheck", "Cooler Check"));
        action_feedback.setTitle(language.get("FrigoMenuUserFeedback", "User Feedback"));
        action_logout.setTitle(language.get("FrigoMenuLogout", "Logout"));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each case starts another screen or action; every path, including default, then returns
        // the result of super.onOptionsItemSelected.
        switch (item.getItemId()) {

            case R.id.action_home_qc:
                FGUtils.goToQCHome(FGCoolerCheck.this);
                break;

            case R.id.action_qc_details:
                FGUtils.startQCDetails(FGCoolerCheck.this, 2);
                break;

            case R.id.action_qc_overview:
                FGUtils.startQCOverview(FGCoolerCheck.this, 1);
                break;

            case R.id.action_qc_smart_device_check:
                FGUtils.startSmartDeviceCheck(FGCoolerCheck.this);
                break;

            case R.id.action_qc_cooler_check:
                FGUtils.startCoolerCheck(FGCoolerCheck.this);
                break;

            case R.id.action_user_feedback:
                UserFeedback.sendFeedback(FGCoolerCheck.this);
                break;

            case R.id.action_logout:
                FGUtils.logout(FGCoolerCheck.this, false);
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageButtonScan) {
            // Scanning starts only when FGUtils.checkBluetooth, called with true, reports success;
            // otherwise nothing happens here.
            if (FGUtils.checkBluetooth(FGCoolerCheck.this, true))
                scannerCoolerSN();
        } else if (v.getId() == R.id.btn_enter_manually_barcode) {
            coolerSNDialog();
        }
    }

    private void scannerCoolerSN() {
        // The scan area is two thirds of each screen dimension, e.g. 1080x1920 gives width 720 and
        // height 1280. Note that height is passed before width in the call below.
        final int width = (int) (getResources().getDisplayMetrics().widthPixels / 1.5F);
        final int height = (int) (getResources().getDisplayMetrics().heightPixels / 1.5F);

        // Request code 100 must match the case in onActivityResult that reads the scanned serial.
        CodeScannerUtils.startCodeScanner(FGCoolerCheck.this, 100, 0, height, width, "ONE_D_MODE", true, false, AutoFocusMode.SAFE, -1, language.get("FrigoCoolerSNScanMessage", "Place a Cooler SN Barcode inside rectangle to scan it"));
    }

    private void coolerSNDialog() {
        try {
            // The dialog is not cancelable, so it closes only through Save with valid input or
            // through Close.
            final DialogSerialNumberBinding dialogBinding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.dialog_serial_number, null, false);
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(dialogBinding.getRoot());
            dialog.setCancelable(false);
            dialog.setTitle(language.get("FrigoEnterCoolerSN", "Enter Cooler SN"));

            dialogBinding.edtSerialNumber.setMaxLines(1);
            dialogBinding.edtSerialNumber.setSingleLine(true);
            dialogBinding.btnSave.setText(language.get("SAVE", "Save"));
            dialogBinding.btnSave.setOnClickListener(view -> {
                // The dialog stays open when updateCoolerSN returns false, so the user can correct
                // the entry.
                if (updateCoolerSN(dialogBinding.edtSerialNumber.getText().toString().trim())) {
                    dialog.dismiss();
                }
            });

            dialogBinding.btnClose.setText(language.get("CLOSE", "Close"));
            dialogBinding.btnClose.setOnClickListener(view -> {
                dialog.dismiss();
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Requests other than 100 and 2222 fall through without any handling beyond super.
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    // The scanned text goes through the same path as manual entry. Its boolean
                    // result is ignored because no dialog needs closing.
                    final String coolerSerialNumber = data.getStringExtra("SCAN_RESULT");
                    MyBugfender.Log.d(TAG, "SCANNED COOLER_SN : " + coolerSerialNumber);

                    updateCoolerSN(coolerSerialNumber);

                } else {
                    FGUtils.showCustomErrorOrAlertMessageDialog(this, 54, "FFFF00", false, null);
                }

                break;

            case 2222:
                // Request 2222 only reports, through a toast, whether feedback was sent or
                // cancelled.
                Toast.makeText(this, resultCode == RESULT_OK ? language.get("FrigoFeedbackSent", "Feedback sent") : language.get("FrigoFeedbackCancelled", "Feedback cancelled"), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Returns true once the serial passes validation and either the request was started or the
     * offline dialog was shown. Empty or invalid input shows an error dialog and returns false.
     */
    private boolean updateCoolerSN(final String cooler_serial_number) {
        boolean success = false;

        if (TextUtils.isEmpty(cooler_serial_number)) {
            FGUtils.showCustomErrorOrAlertMessageDialog(this, 56, "FF0000", true, null);
        } else {
            MyBugfender.Log.d(TAG, "MANUAL COOLER_SN : " + cooler_serial_number);

            String coolerSerialNumberTemp = cooler_serial_number;

            // Only one leading V or v is removed, e.g. "V12345" becomes "12345" and "vv12" becomes
            // "v12".
            if (cooler_serial_number.startsWith("V") || cooler_serial_number.startsWith("v")) {
                coolerSerialNumberTemp = coolerSerialNumberTemp.substring(1);
            }
            final Pair<Boolean, String> pair = validateData(coolerSerialNumberTemp);
            // Shows the normalized serial from validation when it is non-empty, otherwise the
            // stripped input. The request reads this field back, so the value sent is always the
            // one displayed.
            binding.edtCoolerSN.setText(!TextUtils.isEmpty(pair.second) ? pair.second : coolerSerialNumberTemp);

            if (pair.first) {
                try {
                    // Without a network connection, the dialog with code 1 is shown instead of
                    // sending a request.
                    if (Utils.isNetworkAvailable(this))
                        getAssociationResponse(binding.edtCoolerSN.getText().toString());
                    else
                        showCustomDialog(1, language.get("CheckInternet", "Please check your internet connection and try again."));

                    // Set after either branch above, so the manual dialog also closes when the
                    // user is offline.
                    success = true;
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                    FGUtils.showCustomErrorOrAlertMessageDialog(this, 66, "FF0000", true, null);
                }
            } else {
                FGUtils.showCustomErrorOrAlertMessageDialog(this, 66, "FF0000", true, null);
            }
        }

        return success;
    }

    /**
     * An empty string returns (false, null) without calling FGUtils. Otherwise validity and the
     * normalized serial both come from FGUtils.isValidFrigoglass.
     */
    private Pair<Boolean, String> validateData(String data) {
        //Pair(valid, frigoSN)
        Pair<Boolean, String> pair = new Pair<>(false, null);

        if (!TextUtils.isEmpty(data)) {
            pair = FGUtils.isValidFrigoglass(data);
        }

        return pair;
    }

    private void getAssociationResponse(String cooler_serial_number) {
        try {
            // subscribeOn runs createQCRequest on an io thread, and observeOn delivers the
            // callbacks on the main thread. A null result from createQCRequest is rejected by
            // RxJava's fromCallable and arrives at onError.
            Single.fromCallable(() -> createQCRequest(cooler_serial_number))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new SingleObserver<HttpModel>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // The Disposable is stored before the progress dialog appears, so
                            // onDestroy can cancel a request still in flight.
                            qcDisposable = d;
                            showDialog();
                        }

                        @Override
                        public void onSuccess(HttpModel httpModel) {
                            // The progress dialog is closed and the subscription released before
                            // parsing, so any dialog opened by the parser is not covered by the
                            // spinner.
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

        } catch (final Exception e) {
            // Catches exceptions thrown while setting up the chain, and shows the same
            // connectivity dialog as onError.
            MyBugfender.Log.e(TAG, e);
            showCustomDialog(2, language.get("ServerConnectivityIssue", "Cannot connect to server, please try again."));
        }
    }

    /**
     * Builds a JSON array holding one object with AssetSerialNumber, an empty DeviceSerialNumber
     * and ForScan "1". It is sent as the "data" header next to the stored bdToken.
     */
    private HttpModel createQCRequest(String cooler_serial_number) {
        try {
            final Map<String, String> headers = new HashMap<>();
            final JSONArray jsonArray = new JSONArray();
            final JSONObject value = new JSONObject();
            value.put("AssetSerialNumber", cooler_serial_number);
            value.put("DeviceSerialNumber", "");
            value.put("ForScan", "1");

            jsonArray.put(value);

            headers.put("bdToken", SPreferences.getBdToken(FGCoolerCheck.this));
            headers.put("data", jsonArray.toString());

            // The base URL is chosen from the stored prefix index; the same URL is passed both to
            // the client constructor and to getQCData.
            final String baseURL = Config.getBaseURL(this, SPreferences.getPrefix_Index(this));

            return new FGApiCallbackImpl(baseURL, FGCoolerCheck.this).getQCData(baseURL, headers);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }

        // Reached only after an exception; the resulting null ends in the connectivity dialog
        // through onError.
        return null;
    }

    @Override
    protected void onDestroy() {
        // Disposing first stops the observer from receiving a result after the activity is torn
        // down.
        disposeQCDisposable();
        super.onDestroy();
    }

    /**
     * The null and isDisposed checks let this run more than once, from onSuccess, onError and
     * onDestroy.
     */
    private void disposeQCDisposable() {
        if (qcDisposable != null)
            if (!qcDisposable.isDisposed()) {
                qcDisposable.dispose();
            }
    }

    private void showDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(language.get("PleaseWait", "Please Wait"));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The window feature is requested before show, since it must be set before the dialog's
        // content is created.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.show();
    }

    /**
     * Only status 200 with a non-empty body is parsed. If "success" is true the association dialog
     * opens; if it is false nothing is shown; if the key is missing it is treated as an expired
     * session. Status 401 shows a credentials alert, other codes show the connectivity dialog, and
     * a null model does nothing.
     */
    private void parseAssociationResponse(HttpModel httpModel) {
        if (httpModel != null) {
            try {
                if (httpModel.getStatusCode() == 200) {
                    if (!TextUtils.isEmpty(httpModel.getResponse())) {
                        JSONObject obj = new JSONObject(httpModel.getResponse());
                        MyBugfender.Log.w(TAG, "cloud response => " + obj.toString());
                        if (obj.has("success")) {
                            if (obj.optBoolean("success")) {
                                showAssociationAlertDialog(obj);
                            }
                        } else {
                            Common.showAlertDialog(
                                    FGCoolerCheck.this,
                                    language.get("FrigoQCCoolerCheck", "Cooler Check"),
                                    language.get("SessionExpired", "Session expired, please check your internet connection and login again"),
                                    language.get("OK", "OK"),
                                    false,
                                    (dialogInterface, i) -> {
                                        // Confirming the session-expired alert opens
                                        // FGCoolerSNOnlineQC and finishes this screen.
                                        startActivity(new Intent(FGCoolerCheck.this, FGCoolerSNOnlineQC.class));
                                        finish();
                                    });
                        }
                    }
                } else if (httpModel.getStatusCode() == 401) {
                    Common.showAlertDialog(
                            FGCoolerCheck.this,
                            language.get("CorrectUserNamePassword", "Username and password does not exist"),
                            null, false);
                } else {
                    showCustomDialog(2, language.get("ServerConnectivityIssue", "Cannot connect to server, please try again."));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showAssociationAlertDialog(final JSONObject obj) {
        // Runs on the UI thread because it opens a dialog; a missing "data" array throws and is
        // only logged.
        runOnUiThread(() -> {
            if (obj != null) {
                try {
                    final JSONArray array = obj.getJSONArray("data");
                    if (array.length() > 0) {
                        // Only the first entry of data is used; an empty array shows nothing.
                        final JSONObject jsonObj = array.getJSONObject(0);
                        final String assetSerialNumber = jsonObj.optString("AssetSerialNumber");
                        // The literal text "null", in any case, is treated as no associated smart
                        // device and becomes an empty string.
                        final String smartDeviceSerialNumber = (jsonObj.optString("AssociatedSmartDeviceSerialNumber").equalsIgnoreCase("null")) ? "" : jsonObj.optString("AssociatedSmartDeviceSerialNumber");
                        final String deviceSerialNumber = jsonObj.optString("DeviceSerialNumber");
                        final String associatedCoolerSerialNumber = jsonObj.optString("AssociatedCoolerSerialNumber");
                        final int errorType = jsonObj.optInt("ErrorType");
                        final String colorCode = jsonObj.optString("ColorCode");

                        // The displayed message depends on errorType and on both serials.
                        final String alertMessage = FGUtils.getDisplayAlertMessageForCoolerCheck(errorType, smartDeviceSerialNumber, assetSerialNumber, language);

                        // The message and serials are saved before the dialog appears. When a
                        // smart device serial exists, it is parsed as a long and converted to a
                        // formatted MAC; an empty serial saves an empty MAC.
                        FGUtils.saveQCInfo(FGCoolerCheck.this,
                                assetSerialNumber,
                                deviceSerialNumber,
                                associatedCoolerSerialNumber,
                                smartDeviceSerialNumber,
                                alertMessage,
                                errorType,
                                TextUtils.isEmpty(smartDeviceSerialNumber) ? "" : Utils.getMacFormat(Utils.getSerialToMac(Long.parseLong(smartDeviceSerialNumber))),
                                false, true, false, false);

                        // errorType also selects the dialog's title text and color.
                        showCustomDialog(errorType, alertMessage);
                    }
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            }
        });
    }

    /**
     * Code 0 shows a green "OK" title. Any other code shows a red "Error" title with the number,
     * e.g. code 2 from a server failure gives "Error 2", and the offline case gives "Error 1".
     */
    private void showCustomDialog(final int errorCode, final String alertMessage) {
        final Dialog dialog = new Dialog(this);
        final DialogQcResponseBinding dialogBinding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.dialog_qc_response, null, false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogBinding.getRoot());
        dialog.setCancelable(false);

        dialogBinding.txtDialogTitle.setTextColor(getResources().getColor(errorCode == 0 ? R.color.green : R.color.coke_red));
        dialogBinding.btnDialogContinue.setText(language.get("FrigoQCContinue", "Continue"));

        String title = language.get("OK", "OK");
        if (errorCode != 0)
            title = language.get("FrigoQCError", "Error") + " " + errorCode;

        dialogBinding.txtDialogTitle.setText(title);
        dialogBinding.txtDialogMessage.setText(alertMessage);
        // Continue only dismisses the dialog; no further action follows any result.
        dialogBinding.btnDialogContinue.setOnClickListener(view -> {
            dialog.dismiss();
        });

        dialog.show();
    }

    private void dismissProgress() {
        // Skipped while the activity is finishing. The dismissal is posted to the UI thread and
        // checks isShowing, so an already-closed dialog is left alone.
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
