/*
 * Offline QC version of the cooler serial number screen: the operator scans a one-dimensional
 * barcode or types the number into a modal dialog, and both routes go through updateCoolerSN. That
 * method strips one leading V, validates via FGUtils, shows the result in edtCoolerSN and rejects
 * an associated number, after which goToFactoryBTSNQC opens FgBtsnQc after 600 ms. The QC type
 * received in the key_selected_qc extra is kept in selectedQCType and passed on under the same
 * key. The screen is not finished on success, so it stays in the back stack beneath the next one.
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

public class FGCoolerSNQC extends BaseActivity implements View.OnClickListener {

    /**
     * Tag for the MyBugfender log lines of this class.
     */
    private static final String TAG = "FGCoolerSNQC";

    /**
     * Stays 0 when the launching intent has no extras or no key_selected_qc entry; otherwise holds
     * that value until it is forwarded.
     */
    private int selectedQCType = 0;

    /**
     * Holds edtCoolerSN, which carries the serial number from validation into the delayed
     * navigation.
     */
    private ActivityCoolerSnQcBinding binding;
    /**
     * Assigned in onCreate before any label or menu title is localized.
     */
    private Language language = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        language = Language.getInstance();

        binding = DataBindingUtil.setContentView(this, R.layout.activity_cooler_sn_qc);

        setLogoInActionBar(binding.toolBarLayout.toolbar);
        binding.toolBarLayout.title.setText(getString(R.string.application_name));
        try {
            // Errors while building the subtitle are printed and setup continues.
            binding.toolBarLayout.subTitle.setText(FGUtils.getTitle(FGCoolerSNQC.this, "Offline QC"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both the intent and its extras are checked, so getInt with default 0 runs only when a
        // bundle exists.
        if (getIntent() != null && getIntent().getExtras() != null)
            selectedQCType = getIntent().getExtras().getInt("key_selected_qc", 0);

        // onClick routes these two buttons by view id.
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

        // Each id is expected in frigoglass_qc_menu; its title is then replaced with localized
        // text.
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

        // true lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button
        switch (item.getItemId()) {
            // After any case the super call still runs and its value is returned; unlisted items
            // only reach super.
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
                FGUtils.startCoolerCheck(FGCoolerSNQC.this);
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
        // Clicks from other views do nothing.
        if (v.getId() == R.id.imageButtonScan) {
            scannerCoolerSN();
        } else if (v.getId() == R.id.btn_enter_manually_barcode) {
            coolerSNDialog();
        }
    }

    /* Start barcode scanner */
    private void scannerCoolerSN() {
        // The frame is the display size divided by 1.5 and truncated: a 720 x 1280 display gives
        // 480 wide and 853 high, since 1280 / 1.5 = 853.33.
        int widthFrame = (int) (getResources().getDisplayMetrics().widthPixels / 1.5f);
        int heightFrame = (int) (getResources().getDisplayMetrics().heightPixels / 1.5f);
        // Request code 100 pairs with the first case of onActivityResult; heightFrame precedes
        // widthFrame in the call.
        CodeScannerUtils.startCodeScanner(FGCoolerSNQC.this, 100, 0, heightFrame, widthFrame, "ONE_D_MODE", true, false, AutoFocusMode.SAFE, -1, language.get("FrigoCoolerSNScanMessage", "Place a Cooler SN Barcode inside rectangle to scan it"));
    }

    /**
     * Show dialog to enter cooler serial number manually
     */
    private void coolerSNDialog() {
        try {
            // No parent is given; the Dialog receives the root through setContentView.
            DialogSerialNumberBinding dialogSerialNumberBinding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.dialog_serial_number, null, false);

            final Dialog dialog = new Dialog(this);
            dialog.setContentView(dialogSerialNumberBinding.getRoot());
            // Back presses and outside touches cannot close it; only Close or a successful Save
            // does.
            dialog.setCancelable(false);
            dialog.setTitle(language.get("FrigoEnterCoolerSN", "Enter Cooler SN"));

            dialogSerialNumberBinding.edtSerialNumber.setMaxLines(1);
            dialogSerialNumberBinding.edtSerialNumber.setSingleLine(true);
            dialogSerialNumberBinding.btnSave.setText(language.get("SAVE", "Save"));
            // The text is trimmed first, and the dialog closes only when updateCoolerSN returns
            // true, keeping the entry for another try after an error message.
            dialogSerialNumberBinding.btnSave.setOnClickListener(view -> {
                if (updateCoolerSN(dialogSerialNumberBinding.edtSerialNumber.getText().toString().trim())) {
                    dialog.dismiss();
                }
            });
            dialogSerialNumberBinding.btnClose.setText(language.get("CLOSE", "Close"));
            dialogSerialNumberBinding.btnClose.setOnClickListener(view -> dialog.dismiss());

            dialog.show();
        } catch (Exception e) {
            // An exception thrown before show leaves no dialog on screen.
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
                if (resultCode == RESULT_OK) {
                    // The scanned text under SCAN_RESULT is validated like manual entry; the
                    // return value is not used because no dialog needs closing.
                    String barcodeResult = data.getStringExtra("SCAN_RESULT");
                    MyBugfender.Log.d(TAG, "SCANNED COOLER_SN : " + barcodeResult);
                    updateCoolerSN(barcodeResult);
                } else {
                    // Any result other than RESULT_OK for the scan shows message 54.
                    FGUtils.showCustomErrorOrAlertMessageDialog(FGCoolerSNQC.this, 54, "FFFF00", false, null);
                }
                break;
            case 2222:
                // Request code 2222 only produces a toast: sent for RESULT_OK, cancelled for
                // anything else.
                Toast.makeText(FGCoolerSNQC.this, (resultCode == RESULT_OK) ?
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
        // True only when navigation was scheduled; empty input, failed validation, an associated
        // number and an exception each show a message and return false.
        if (TextUtils.isEmpty(coolerSN)) {
            FGUtils.showCustomErrorOrAlertMessageDialog(FGCoolerSNQC.this, 56, "FF0000", true, null);
        } else {
            MyBugfender.Log.d(TAG, "MANUAL COOLER_SN : " + coolerSN);

            // One leading V or v is dropped: "v0042" is validated as "0042", while a lone "V"
            // becomes "" and validateData returns false with null.
            if (coolerSN.startsWith("V") || coolerSN.startsWith("v"))
                coolerSN = coolerSN.substring(1);

            // Validate the data
            Pair<Boolean, String> val_data = validateData(coolerSN);
            // The validator's text wins when non-empty; otherwise the stripped input is displayed,
            // so the operator sees what was rejected.
            binding.edtCoolerSN.setText(!TextUtils.isEmpty(val_data.second) ? val_data.second : coolerSN);

            if (val_data.first) {
                // The association check reads the displayed, validated text rather than the raw
                // argument; an exception is logged and shown as message 66, like a failed
                // validation.
                try {
                    // Reject a cooler serial number that is already associated
                    if (Utils.isAssociated(getApplicationContext(), binding.edtCoolerSN.getText().toString(), null)) {
                        FGUtils.showCustomErrorOrAlertMessageDialog(FGCoolerSNQC.this, 55, "FF0000", true, null);
                    } else if (Utils.isAssociated(getApplicationContext(), binding.edtCoolerSN.getText().toString(), null)) {
                        FGUtils.showCustomErrorOrAlertMessageDialog(FGCoolerSNQC.this, 55, "FF0000", true, null);
                    } else {
                        // True is returned at once while the screen switch waits for the delay.
                        goToFactoryBTSNQC();
                        return true;
                    }
                    return false;
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                    FGUtils.showCustomErrorOrAlertMessageDialog(FGCoolerSNQC.this, 66, "FF0000", true, null);
                    return false;
                }
            } else {
                FGUtils.showCustomErrorOrAlertMessageDialog(FGCoolerSNQC.this, 66, "FF0000", true, null);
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
        // Empty input keeps this default and FGUtils is not called.
        Pair<Boolean, String> result = new Pair<>(false, null);
        if (!TextUtils.isEmpty(serial_number)) {
            // Passed back unchanged; first is read as pass or fail, second as the text to show.
            result = FGUtils.isValidFrigoglass(serial_number);
        }
        return result;
    }

    /*
     * Open the BT serial number screen with the validated cooler serial number
     * after a short delay
     * */
    public void goToFactoryBTSNQC() {

        // The Intent reads edtCoolerSN when the 600 ms delay ends, not when it was scheduled.
        new Handler().postDelayed(() -> {
            Intent intent = new Intent(FGCoolerSNQC.this, FgBtsnQc.class);
            intent.putExtra("key_selected_qc", selectedQCType);
            intent.putExtra("CoolerSN", binding.edtCoolerSN.getText().toString());
            // This activity is not finished, so going back from FgBtsnQc returns to this screen.
            startActivity(intent);
        }, 600);
    }

}
