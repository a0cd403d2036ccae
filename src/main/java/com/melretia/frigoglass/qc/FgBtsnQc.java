/*
 * Collects a Bluetooth serial number (BT SN) for the cooler serial passed in by the caller, then
 * hands off to FGAssociationQC. The number comes either from a one-dimensional barcode scan, whose
 * result returns under request code 200, or from a numeric dialog. Both paths end in updateBTSN.
 * It turns the serial into a MAC address, checks in the local database that the device is already
 * associated with this cooler or free to associate, and then starts the next screen after a short
 * delay. The QC type and cooler serial received in the intent are passed on unchanged, and Back
 * returns to FGCoolerSNQC instead of closing normally.
 */
package com.melretia.frigoglass.qc;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.melreTia.main.Common;
import com.melretia.main.R;
import com.melretia.main.databinding.ActivityFrigoglassBtsnQcBinding;
import com.melretia.main.databinding.DialogSerialNumberBinding;
import com.iot.codescanner.AutoFocusMode;
import com.iot.codescanner.CodeScannerUtils;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.localization.Language;

public class FgBtsnQc extends BaseActivity implements View.OnClickListener {
    private final static String TAG = FgBtsnQc.class.getSimpleName();

    private ActivityFrigoglassBtsnQcBinding binding;
    /**
     * Read from the "key_selected_qc" extra, 0 when it is absent, and forwarded as-is to
     * FGAssociationQC.
     */
    private int selectedQCType = 0;
    /**
     * Read from the "CoolerSN" extra, empty when it is absent; it is shown on screen, used in the
     * association lookup and forwarded with the scanned serial.
     */
    private String coolerSN = "";
    private Language language = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        language = Language.getInstance();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_frigoglass_btsn_qc);
        // Both checks are needed because a launch without extras keeps the defaults 0 and ""
        // instead of failing on getExtras().
        if (getIntent() != null && getIntent().getExtras() != null) {
            selectedQCType = getIntent().getExtras().getInt("key_selected_qc", 0);
            coolerSN = getIntent().getExtras().getString("CoolerSN", "");
        }
        setLogoInActionBar(binding.toolBarLayout.toolbar);
        binding.toolBarLayout.title.setText(getString(R.string.application_name));
        // A failure building the subtitle is only printed, so the screen still opens with whatever
        // subtitle the layout holds.
        try {
            binding.toolBarLayout.subTitle.setText(FGUtils.getTitle(this, "Offline QC"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        binding.edtCoolerSN.setText(coolerSN);
        binding.imageButtonScan.setOnClickListener(this);
        binding.btnEnterManuallyBarcode.setText(language.get("FrigoEnterManuallyBarcode", "ENTER MANUALLY BARCODE"));
        binding.btnEnterManuallyBarcode.setOnClickListener(this);

        binding.txtFrigoQCBTCoolerSN.setText(language.get("FrigoCoolerSN", "COOLER SN"));
        binding.txtScanBTSN.setText(language.get("FrigoScanBarcodeBTSN", "PLEASE SCAN BARCODE FOR BT SN"));
        binding.txtScanBTSNBarcode.setText(language.get("FrigoScanBarcode", "SCAN BARCODE"));
        binding.btnEnterManuallyBarcode.setText(language.get("FrigoEnterManuallyBarcode", "ENTER MANUALLY BARCODE"));
        // The result is ignored here; each input button repeats the check and only proceeds when
        // it returns true.
        FGUtils.checkBluetooth(this, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.frigoglass_qc_menu, menu);
        MenuItem actionHome = menu.findItem(R.id.action_home_qc);
        MenuItem actionQCDetails = menu.findItem(R.id.action_qc_details);
        MenuItem actionQCOverview = menu.findItem(R.id.action_qc_overview);
        MenuItem actionQCSmartDeviceCheck = menu.findItem(R.id.action_qc_smart_device_check);
        MenuItem actionQCCoolerCheck = menu.findItem(R.id.action_qc_cooler_check);
        MenuItem actionUserFeedback = menu.findItem(R.id.action_user_feedback);
        MenuItem actionLogout = menu.findItem(R.id.action_logout);
        actionHome.setTitle(language.get("FrigoMenuHome", "Home"));
        actionQCDetails.setTitle(language.get("FrigoMenuQCDetails", "QC Details"));
        actionQCOverview.setTitle(language.get("FrigoMenuQCOverview", "QC Overview"));
        actionQCSmartDeviceCheck.setTitle(language.get("FrigoQCSmartDeviceCheck", "Smart Device Check"));
        actionQCCoolerCheck.setTitle(language.get("FrigoQCCoolerCheck", "Cooler Check"));
        actionUserFeedback.setTitle(language.get("FrigoMenuUserFeedback", "User Feedback"));
        actionLogout.setTitle(language.get("FrigoMenuLogout", "Logout"));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_home_qc:
                FGUtils.goToQCHome(FgBtsnQc.this);
                break;
            case R.id.action_qc_details:
                FGUtils.startQCDetails(this, 2);
                break;
            case R.id.action_qc_overview:
                FGUtils.startQCOverview(this, 1);
                break;
            case R.id.action_qc_cooler_check:
                FGUtils.startCoolerCheck(this);
                break;
            case R.id.action_qc_smart_device_check:
                FGUtils.startSmartDeviceCheck(this);
                break;
            case R.id.action_user_feedback:
                UserFeedback.sendFeedback(this);
                break;
            case R.id.action_logout:
                FGUtils.logout(this, false);
                break;
        }
        // Handled items still fall through to the base class, so its handling also runs after the
        // navigation above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageButtonScan) {
            // Scanning starts only when the Bluetooth check returns true; otherwise the tap does
            // nothing further here.
            if (FGUtils.checkBluetooth(this, true)) {
                scannerBTSN();
            }
        } else if (v.getId() == R.id.btn_enter_manually_barcode) {
            if (FGUtils.checkBluetooth(this, true)) {
                deviceSerialNumberDialog();
            }
        }
    }

    /**
     * Opens the code scanner in "ONE_D_MODE" with request code 200, which is the value
     * onActivityResult matches to read "SCAN_RESULT"; changing one without the other drops scan
     * results.
     */
    private void scannerBTSN() {
        CodeScannerUtils.startCodeScanner(
                this,
                200,
                0,
                0.75F,
                "ONE_D_MODE",
                true,
                false,
                AutoFocusMode.SAFE,
                -1,
                language.get("FrigoBTSNScanMessage","Place a BT SN Barcode inside rectangle to scan it."));
    }

    /**
     * Builds the manual entry dialog. It cannot be cancelled by Back or an outside tap, so only
     * Save with non-blank text or Close dismisses it. Any exception while building it is printed,
     * and then no dialog appears.
     */
    private void deviceSerialNumberDialog() {
        try {
            DialogSerialNumberBinding dialogSerialNumberBinding = DataBindingUtil.inflate(LayoutInflater.from(this),
                    R.layout.dialog_serial_number,
                    null,
                    false);
            Dialog dBoxSerialNumber = new Dialog(this);
            dBoxSerialNumber.setContentView(dialogSerialNumberBinding.getRoot());
            dBoxSerialNumber.setCancelable(false);
            dBoxSerialNumber.setTitle(language.get("FrigoEnterBTSN", "Enter BT SN"));
            // Number input with a LengthFilter of 8 limits entry to at most 8 characters; a ninth
            // typed digit is rejected, so "123456789" stays "12345678".
            dialogSerialNumberBinding.edtSerialNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
            dialogSerialNumberBinding.edtSerialNumber.setMaxLines(1);
            dialogSerialNumberBinding.edtSerialNumber.setSingleLine(true);
            InputFilter[] SerialNumberFilterArray = new InputFilter[1];
            SerialNumberFilterArray[0] = new InputFilter.LengthFilter(8);
            dialogSerialNumberBinding.edtSerialNumber.setFilters(SerialNumberFilterArray);
            dialogSerialNumberBinding.btnSave.setText(language.get("SAVE", "Save"));
            dialogSerialNumberBinding.btnSave.setOnClickListener(view -> {
                // Trimming first means input of only spaces counts as empty, so the alert shows
                // and the dialog stays open for another try.
                if (TextUtils.isEmpty(dialogSerialNumberBinding.edtSerialNumber.getText().toString().trim())) {
                    Common.showAlertDialog(FgBtsnQc.this,
                            language.get("FrigoPleaseEnterBTSN","Please enter Smart Device Serial Number"),
                            null,
                            false);
                } else {
                    // The trimmed text goes through the same validation as a scan, and the dialog
                    // closes before any alert that updateBTSN raises becomes visible on the
                    // activity.
                    updateBTSN(dialogSerialNumberBinding.edtSerialNumber.getText().toString().trim());
                    dBoxSerialNumber.dismiss();
                }
            });
            dialogSerialNumberBinding.btnClose.setText(language.get("CLOSE", "Close"));
            dialogSerialNumberBinding.btnClose.setOnClickListener(view -> dBoxSerialNumber.dismiss());
            dBoxSerialNumber.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            // Request code 200 comes from scannerBTSN. A cancelled scan and an empty result both
            // show the same "not valid" alert, and the screen stays put.
            case 200:
                if (resultCode == RESULT_OK) {
                    String strBTSN = intent.getStringExtra("SCAN_RESULT");
                    MyBugfender.Log.d(TAG, "SCANNED BT_SN : " + strBTSN);
                    if (!TextUtils.isEmpty(strBTSN)) {
                        updateBTSN(strBTSN);
                    } else {
                        Common.showAlertDialog(FgBtsnQc.this,
                                language.get("FrigoBTSNNotValid","Smart Device Serial Number is not valid"),
                                null,
                                false);
                    }
                } else {
                    Common.showAlertDialog(FgBtsnQc.this,
                            language.get("FrigoBTSNNotValid","Smart Device Serial Number is not valid"),
                            null,
                            false);
                }
                break;
            // A result under code 2222 only shows a toast: "sent" for RESULT_OK and "cancelled"
            // for any other result code.
            case 2222:
                if (resultCode == RESULT_OK) {
                    Toast.makeText(FgBtsnQc.this, language.get("FrigoFeedbackSent","Feedback sent"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FgBtsnQc.this, language.get("FrigoFeedbackCancelled","Feedback cancelled"), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed: it opens FGCoolerSNQC and finishes this screen, so the default back
        // behaviour does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, FGCoolerSNQC.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Validates a serial and moves on to association. An empty string clears the field. Otherwise
     * the upper-cased value is shown and checked with isWrongBTSN, then parsed as a decimal long
     * and converted to a MAC address. Every failure shows the same "not valid" alert and leaves
     * the user here.
     */
    private void updateBTSN(String strBTSN) {
        if (TextUtils.isEmpty(strBTSN)) {
            binding.edtBTSN.setText("");
        } else {
            binding.edtBTSN.setText(strBTSN.toUpperCase());
            if (FGUtils.isWrongBTSN(strBTSN.toUpperCase())) {
                Common.showAlertDialog(FgBtsnQc.this,
                        language.get("FrigoBTSNNotValid","Smart Device Serial Number is not valid"),
                        null,
                        false);
            } else {
                try {
                    // Derive the Bluetooth MAC address from the serial number
                    long serialNumber = Long.parseLong(binding.edtBTSN.getText().toString());
                    long decimal_MacAddress = Utils.getSerialToMac(serialNumber);
                    // The long from getSerialToMac is formatted and upper-cased, so the MAC
                    // logged, checked and forwarded is always in upper case.
                    String hexa_MacAddress = Utils.getMacFormat(decimal_MacAddress).toUpperCase();
                    MyBugfender.Log.w(TAG, "Bluetooth MacAddress => " + hexa_MacAddress);

                    // Check association state of the device in the DB
                    boolean isAssociated = Utils.isAssociated(getApplicationContext(), coolerSN, hexa_MacAddress);
                    boolean isDeviceAvailableForAssociation = Utils.isDeviceAvailableForAssociation(getApplicationContext(), hexa_MacAddress);
                    // The flow continues when the device is already associated with this cooler or
                    // is free for association; only when both are false does the user see the "not
                    // available" alert.
                    if (!isAssociated && !isDeviceAvailableForAssociation) {
                        Common.showAlertDialog(FgBtsnQc.this,
                                language.get("FrigoDeviceNotAvailableForAssociation","Smart Device is not available for association"),
                                null,
                                false);
                    } else {
                        // The no-argument Handler posts to the looper of the calling thread, here
                        // the UI thread. After 600 ms it starts FGAssociationQC with the QC type,
                        // cooler serial, field text and MAC, then finishes so Back from there does
                        // not return here.
                        new Handler().postDelayed(() -> {
                            Intent in = new Intent(FgBtsnQc.this, FGAssociationQC.class);
                            in.putExtra("key_selected_qc", selectedQCType);
                            in.putExtra("CoolerSN", coolerSN);
                            in.putExtra("BTSN", binding.edtBTSN.getText().toString());
                            in.putExtra("MACADDRESS", hexa_MacAddress);
                            startActivity(in);
                            finish();
                        }, 600);
                    }
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                    Common.showAlertDialog(FgBtsnQc.this,
                            language.get("FrigoBTSNNotValid","Smart Device Serial Number is not valid"),
                            null,
                            false);
                }
            }
        }
    }
}
