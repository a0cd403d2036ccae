/*
 * Lets an operator supply a cooler serial number for the online QC flow, either by launching a
 * one-dimensional barcode scanner or by typing it into a modal dialog. Both routes end in
 * updateCoolerSN, which strips one leading V, validates the number through FGUtils, shows the
 * result in edtCoolerSN and rejects a number that is already associated. On success
 * goToFactoryBTSNOnlineQC opens FGBTSNOnlineQC after a 600 ms delay, passing the text then in
 * edtCoolerSN, and finishes this screen. The binding and language fields are set in onCreate, and
 * every handler and the menu code read them afterwards.
 */
package com.melretia.frigoglass.qc;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.bugfender.sdk.MyBugfender;
import com.bugfender.sdk.UserFeedback;
import com.melretia.frigoglass.base.BaseActivity;
import com.melretia.frigoglass.utils.FGUtils;
import com.melretia.main.R;
import com.melretia.main.databinding.ActivityCoolerSnQcBinding;
import com.melretia.main.databinding.DialogSerialNumberBinding;
import com.iot.codescanner.AutoFocusMode;
import com.iot.codescanner.CodeScannerUtils;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.localization.Language;

public class FGCoolerSNOnlineQC extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag passed to each MyBugfender call in this class.
     */
    private static final String TAG = "FGCoolerSNOnlineQC";

    /**
     * Forwarded as the Selected_Device extra to the next screen; nothing in this class changes it
     * from 0.
     */
    private int selectedDevice = 0;

    /**
     * Created by DataBindingUtil in onCreate; its edtCoolerSN field holds the serial number that
     * is checked for association and later forwarded, so it carries state from validation to
     * navigation.
     */
    private ActivityCoolerSnQcBinding binding;
    /**
     * Localization lookup assigned in onCreate; screen labels, menu titles, dialog texts and
     * toasts are fetched from it by key, with a default text given alongside each key.
     */
    private Language language = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before the label calls below and before the menu is built, as both read
        // it.
        language = Language.getInstance();

        binding = DataBindingUtil.setContentView(this, R.layout.activity_cooler_sn_qc);

        setLogoInActionBar(binding.toolBarLayout.toolbar);
        binding.toolBarLayout.title.setText(getString(R.string.application_name));
        // A failure while building the subtitle is only printed, so the click listeners and labels
        // below are still set up.
        try {
            binding.toolBarLayout.subTitle.setText(FGUtils.getTitle(FGCoolerSNOnlineQC.this, "Online QC"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both buttons share this activity as listener; onClick tells them apart by view id.
        binding.imageButtonScan.setOnClickListener(this);
        binding.btnEnterManuallyBarcode.setOnClickListener(this);

        //-- Set Localization
        binding.txtCoolerCheckText.setText(language.get("FrigoScanBarcodeCoolerSN", "PLEASE SCAN BARCODE FOR COOLER SN"));
        binding.txtCoolerCheckScanBarcode.setText(language.get("FrigoScanBarcode", "SCAN BARCODE"));
        binding.txtCoolerSN.setText(language.get("FrigoCoolerSN", "COOLER SN"));
        binding.btnEnterManuallyBarcode.setText(language.get("FrigoEnterManuallyBarcode", "ENTER MANUALLY BARCODE"));
    }

    // region>> override methods
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.frigoglass_qc_menu, menu);

        // Each lookup expects the id to exist in frigoglass_qc_menu; the titles are then replaced
        // with localized text.
        MenuItem actionHomeQC = menu.findItem(R.id.action_home_qc);
        MenuItem actionQCDetails = menu.findItem(R.id.action_qc_details);
        MenuItem actionQCOverview = menu.findItem(R.id.action_qc_overview);
        MenuItem actionQCSmartDeviceCheck = menu.findItem(R.id.action_qc_smart_device_check);
        MenuItem actionQCCoolerCheck = menu.findItem(R.id.action_qc_cooler_check);
        MenuItem actionUserFeedback = menu.findItem(R.id.action_user_feedback);
        MenuItem actionLogout = menu.findItem(R.id.action_logout);

        //-- Set Localization
        actionHomeQC.setTitle(language.get("FrigoMenuHome", "Home"));
        actionQCDetails.setTitle(language.get("FrigoMenuQCDetails", "QC Details"));
        actionQCOverview.setTitle(language.get("FrigoMenuQCOverview", "QC Overview"));
        actionQCSmartDeviceCheck.setTitle(language.get("FrigoQCSmartDeviceCheck", "Smart Device Check"));
        actionQCCoolerCheck.setTitle(language.get("FrigoQCCoolerCheck", "Cooler Check"));
        actionUserFeedback.setTitle(language.get("FrigoMenuUserFeedback", "User Feedback"));
        actionLogout.setTitle(language.get("FrigoMenuLogout", "Logout"));

        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button
        switch (item.getItemId()) {
            // After any case the super call below still runs and its result is returned; items not
            // listed only reach super. The numbers 2 and 1 are passed to FGUtils unchanged.
            case R.id.action_home_qc:
                FGUtils.goToQCHome(this);
                break;

            case R.id.action_qc_details:
                FGUtils.startQCDetails(this, 2);
                break;

            case R.id.action_qc_overview:
                FGUtils.startQCOverview(this, 1);
                break;

            case R.id.action_qc_smart_device_check:
                FGUtils.startSmartDeviceCheck(this);
                break;

            case R.id.action_qc_cooler_check:
                FGUtils.startCoolerCheck(FGCoolerSNOnlineQC.this);
                break;

            case R.id.action_user_feedback:
                UserFeedback.sendFeedback(this);
                break;
            case R.id.action_logout:
                FGUtils.logout(this, false);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view are ignored.
        if (v.getId() == R.id.imageButtonScan) {
            scannerCoolerSN();
        } else if (v.getId() == R.id.btn_enter_manually_barcode) {
            coolerSNDialog();
        }
    }

    /* Start barcode scanner */
    private void scannerCoolerSN() {
        // The scanner frame is two thirds of the display in each direction, truncated by the int
        // cast: a 1080 x 1920 display gives widthFrame 720 and heightFrame 1280.
        int widthFrame = (int) (getResources().getDisplayMetrics().widthPixels / 1.5f);
        int heightFrame = (int) (getResources().getDisplayMetrics().heightPixels / 1.5f);
        // Request code 100 must match the case in onActivityResult that reads SCAN_RESULT;
        // heightFrame is passed before widthFrame.
        CodeScannerUtils.startCodeScanner(FGCoolerSNOnlineQC.this, 100, 0, heightFrame, widthFrame, "ONE_D_MODE", true, false, AutoFocusMode.SAFE, -1, language.get("FrigoCoolerSNScanMessage", "Place a Cooler SN Barcode inside rectangle to scan it"));
    }

    /**
     * Show dialog to enter cooler serial number manually
     */
    private void coolerSNDialog() {
        try {
            // Inflated with no parent because the Dialog takes the root view through
            // setContentView.
            DialogSerialNumberBinding dialogSerialNumberBinding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.dialog_serial_number, null, false);

            final Dialog dialog = new Dialog(this);
            dialog.setContentView(dialogSerialNumberBinding.getRoot());
            dialog.setTitle(language.get("FrigoEnterCoolerSN", "Enter Cooler SN"));
            // Back presses and outside touches cannot close it; only Close or a Save that passes
            // validation does.
            dialog.setCancelable(false);

            dialogSerialNumberBinding.edtSerialNumber.setMaxLines(1);
            dialogSerialNumberBinding.edtSerialNumber.setSingleLine(true);
            dialogSerialNumberBinding.btnSave.setText(language.get("SAVE", "Save"));
            // Input is trimmed before validation; when updateCoolerSN returns false the dialog
            // stays open with the text, since each failure path has already shown its own message.
            dialogSerialNumberBinding.btnSave.setOnClickListener(view -> {
                if (updateCoolerSN(dialogSerialNumberBinding.edtSerialNumber.getText().toString().trim())) {
                    dialog.dismiss();
                }
            });
            dialogSerialNumberBinding.btnClose.setText(language.get("CLOSE", "Close"));
            dialogSerialNumberBinding.btnClose.setOnClickListener(view -> dialog.dismiss());

            dialog.show();
        } catch (Exception e) {
            // An exception thrown before show leaves the screen without a dialog.
            e.printStackTrace();
        }
    }
    // endregion<<

    // region>> override BaseActivity methods
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // A scanned value goes through the same validation as manual entry; the boolean
                // result is not used because no dialog needs closing.
                if (resultCode == RESULT_OK) {
                    String barcodeResult = data.getStringExtra("SCAN_RESULT");
                    MyBugfender.Log.d(TAG, "SCANNED COOLER_SN : " + barcodeResult);
                    updateCoolerSN(barcodeResult);
                } else {
                    // Any result other than RESULT_OK for the scan shows message 54, with
                    // arguments that differ from the error dialogs in updateCoolerSN.
                    FGUtils.showCustomErrorOrAlertMessageDialog(FGCoolerSNOnlineQC.this, 54, "FFFF00", false, null);
                }
                break;
            case 2222:
                // Request codes other than 100 and 2222 get only the super call.
                Toast.makeText(FGCoolerSNOnlineQC.this, (resultCode == RESULT_OK) ?
                        language.get("FrigoFeedbackSent", "Feedback sent") :
                        language.get("FrigoFeedbackCancelled", "Feedback cancelled"), Toast.LENGTH_SHORT).show();
                break;
        }
    }
    // endregion<<

    /**
     * Validate the FrigoGlass Cooler serial number, show it and continue to the BT serial number screen
     */
    private boolean updateCoolerSN(String coolerSN) {
        // Returns true only when validation passes and the cooler SN is not yet associated.
        // Returns false for empty input, a failed validation, an associated SN or an exception.
        if (TextUtils.isEmpty(coolerSN)) {
            // Empty or null input shows message 56 and skips logging, prefix stripping and
            // validation.
            FGUtils.showCustomErrorOrAlertMessageDialog(FGCoolerSNOnlineQC.this, 56, "FF0000", true, null);
        } else {
            MyBugfender.Log.d(TAG, "MANUAL COOLER_SN : " + coolerSN);

            // Only one leading V, in either case, is removed: "V12345" becomes "12345" and "VV1"
            // becomes "V1"; a lone "V" becomes empty and validateData then returns false with
            // null.
            if (coolerSN.startsWith("V") || coolerSN.startsWith("v"))
                coolerSN = coolerSN.substring(1);

            // Validate the data
            Pair<Boolean, String> val_data = validateData(coolerSN);
            // The validator's text is shown when non-empty, otherwise the stripped input, so even
            // a rejected number stays visible.
            binding.edtCoolerSN.setText(!TextUtils.isEmpty(val_data.second) ? val_data.second : coolerSN);

            if (val_data.first) {
                // The association lookup reads the text now in edtCoolerSN, the validated form
                // rather than the raw argument; an exception from it is logged and reported with
                // message 66, the same message as a failed validation.
                try {
                    // Reject a cooler serial number that is already associated
                    if (Utils.isAssociated(getApplicationContext(), binding.edtCoolerSN.getText().toString(), null)) {
                        FGUtils.showCustomErrorOrAlertMessageDialog(FGCoolerSNOnlineQC.this, 55, "FF0000", true, null);
                    } else if (Utils.isAssociated(getApplicationContext(), binding.edtCoolerSN.getText().toString(), null)) {
                        FGUtils.showCustomErrorOrAlertMessageDialog(FGCoolerSNOnlineQC.this, 55, "FF0000", true, null);
                    } else {
                        // Navigation is only scheduled here, so true returns before the next
                        // screen opens.
                        goToFactoryBTSNOnlineQC();
                        return true;
                    }
                    return false;
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                    FGUtils.showCustomErrorOrAlertMessageDialog(FGCoolerSNOnlineQC.this, 66, "FF0000", true, null);
                    return false;
                }
            } else {
                // After this message the method reaches the final return false.
                FGUtils.showCustomErrorOrAlertMessageDialog(FGCoolerSNOnlineQC.this, 66, "FF0000", true, null);
            }
        }
        return false;
    }

    /**
     * Validate FrigoGlass Cooler Serial number if resolve Success ::
     * <p>
     * Return TRUE & String Cooler Serial Number
     * <p>
     * ELSE
     * <p>
     * Return FALSE & null
     */
    private Pair<Boolean, String> validateData(String serial_number) {
        // Kept as the result for empty input, so FGUtils is never asked to validate an empty
        // string.
        Pair<Boolean, String> result = new Pair<>(false, null);
        if (!TextUtils.isEmpty(serial_number)) {
            // Returned unchanged; updateCoolerSN reads first as pass or fail and second as the
            // text to display.
            result = FGUtils.isValidFrigoglass(serial_number);
        }
        return result;
    }

    /*
     * Open the BT serial number screen with the validated cooler serial number
     * after a short delay
     * */
    private void goToFactoryBTSNOnlineQC() {
        // The Intent is built when the 600 ms delay ends, so it carries whatever edtCoolerSN holds
        // at that moment.
        new Handler().postDelayed(() -> {
            Intent intent = new Intent(FGCoolerSNOnlineQC.this, FGBTSNOnlineQC.class);
            intent.putExtra("Selected_Device", selectedDevice);
            intent.putExtra("CoolerSN", binding.edtCoolerSN.getText().toString());
            startActivity(intent);
            // Finishing removes this screen, so going back from FGBTSNOnlineQC does not return
            // here.
            finish();
        }, 600);
    }

}
