/*
 * Lets the user supply a cooler serial number, either by scanning a barcode with the camera or by
 * typing it into a dialog. Both inputs go through updateCoolerSN: it strips a leading "V",
 * validates the value through validateData and FGUtils.isValidFrigoglass, then checks
 * Utils.isAssociated. An unassociated value is forwarded to FGAssociationBTSN together with the
 * device index this screen received. Scanner results come back through onActivityResult under the
 * same request code that scannerCoolerSN uses. The back key is blocked, so the options menu is the
 * only navigation route this class offers.
 */
package com.melretia.frigoglass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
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
import com.melretia.main.R;
import com.melretia.main.databinding.ActivityCoolerSnBinding;
import com.melretia.main.databinding.DialogSerialNumberBinding;
import com.iot.codescanner.AutoFocusMode;
import com.iot.codescanner.CodeScannerUtils;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.localization.Language;

public class FGAssociationCoolerSN extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag for the Bugfender entries that record both scanned and typed serial numbers.
     */
    private static final String TAG = "FactoryAssociationCoolerSN";
    private Language language;
    private ActivityCoolerSnBinding binding;

    /**
     * Read from the "Selected_Device" extra in onCreate and passed unchanged to FGAssociationBTSN;
     * it stays 0 when the intent has no extras.
     */
    private int selectedDevice = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        language = Language.getInstance();
        // The same string is the window title and the key that FGUtils.getTitle turns into the
        // toolbar subtitle.
        String screenName = "Scan Cooler SN";
        setTitle(screenName);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_cooler_sn);
        setLogoInActionBar(binding.toolBarLayout.toolbar);

        binding.toolBarLayout.title.setText(getString(R.string.application_name));

        // A subtitle failure is only printed, so the rest of the screen still gets built.
        try {
            binding.toolBarLayout.subTitle.setText(FGUtils.getTitle(this, screenName));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                selectedDevice = getIntent().getExtras().getInt("Selected_Device", 0);
            }
        }

        binding.txtScanCoolerSNLabel.setText(language.get("FrigoScanBarcodeCoolerSN", "PLEASE SCAN BARCODE FOR COOLER SN"));

        binding.imageButtonScan.setOnClickListener(this);
        binding.txtScanBarcodeLabel.setText(language.get("FrigoScanBarcode", "SCAN BARCODE"));
        binding.txtCoolerSN.setText(language.get("FrigoCoolerSN", "COOLER SN"));
        binding.btnEnterManuallyBarcode.setText(language.get("FrigoEnterManuallyBarcode", "ENTER MANUALLY BARCODE"));
        binding.btnEnterManuallyBarcode.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press so super never handles it; every other key falls
        // through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Toast.makeText(getApplicationContext(), language.get("FrigoBackKeyDisabled", "Sorry, Back Key Is Disabled."), Toast.LENGTH_SHORT).show();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Titles are re-localized each time the menu is prepared; findItem relies on these ids
        // being present in frigoglass_general, which onCreateOptionsMenu inflates.
        super.onPrepareOptionsMenu(menu);

        menu.findItem(R.id.action_home).setTitle(language.get("FrigoMenuHome", "Home"));
        menu.findItem(R.id.action_upload_association_data).setTitle(language.get("FrigoMenuUploadAssociationData", "Upload Association Data"));
        menu.findItem(R.id.action_success_association_info).setTitle(language.get("FrigoMenuSuccessAssociationInfo", "Success Association Info"));
        menu.findItem(R.id.action_failure_association_info).setTitle(language.get("FrigoMenuFailureAssociationInfo", "Failure Association Info"));
        menu.findItem(R.id.action_user_feedback).setTitle(language.get("FrigoMenuUserFeedback", "User Feedback"));
        menu.findItem(R.id.action_logout).setTitle(language.get("FrigoMenuLogout", "Logout"));
        menu.findItem(R.id.action_association_overview).setTitle(language.get("FrigoMenuAssociationOverview", "Association Overview"));
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.frigoglass_general, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each case navigates away or runs a utility, and super is still called afterwards for
        // every item, including ids with no case here.
        switch (item.getItemId()) {
            case R.id.action_association_overview:
                FGUtils.goToAssociationOverview(this);
                break;
            // This item gets no localized title in onPrepareOptionsMenu, so it keeps whatever text
            // the menu resource gives it.
            case R.id.action_db_backup:
                Utils.copyDBToLocal(this);
                break;
            case R.id.action_failure_association_info:
                FGUtils.goToFailAssociationInfo(this);
                break;
            case R.id.action_home:
                FGUtils.goToHome(this);
                break;
            case R.id.action_logout:
                FGUtils.logout(this, true);
                break;
            case R.id.action_success_association_info:
                FGUtils.goToSuccessAssociationInfo(this);
                break;
            case R.id.action_upload_association_data:
                FGUtils.goToUploadAssociationData(this);
                break;
            case R.id.action_user_feedback:
                UserFeedback.sendFeedback(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Both buttons are gated by FGUtils.checkBluetooth(this, true); when it returns false the
        // click does nothing more here.
        if (v.getId() == R.id.imageButtonScan) {
            if (FGUtils.checkBluetooth(this, true)) {
                scannerCoolerSN();
            }
        } else if (v.getId() == R.id.btn_enter_manually_barcode) {
            if (FGUtils.checkBluetooth(this, true)) {
                coolerSNDialog();
            }
        }
    }

    //BarCode Scanner
    private void scannerCoolerSN() {
        // The scan window is two thirds of the screen width and height, anchored at x 0; for
        // example, a 1080x1920 display gives width 720 and height 1280.
        int width = (int) (getResources().getDisplayMetrics().widthPixels / 1.5f);
        int height = getResources().getDisplayMetrics().heightPixels;
        height = (int) (height / 1.5f);
        int xPosition = 0;

        // Request code 100 must match the branch in onActivityResult, or the scanned value is
        // never processed.
        CodeScannerUtils.startCodeScanner(this, 100, xPosition, height, width
                , "ONE_D_MODE", true, false, AutoFocusMode.SAFE, -1, language.get("FrigoCoolerSNScanMessage", "Place a Cooler SN Barcode inside rectangle to scan it"));
    }


    private void coolerSNDialog() {
        try {
            // A new binding and Dialog are built on every click, so nothing typed earlier carries
            // over.
            DialogSerialNumberBinding dialogSerialNumberBinding = DataBindingUtil.inflate(LayoutInflater.from(this), com.melretia.main.R.layout.dialog_serial_number, null, false);
            final Dialog dialog = new Dialog(FGAssociationCoolerSN.this);
            dialog.setContentView(dialogSerialNumberBinding.getRoot());
            dialog.setTitle(language.get("FrigoEnterCoolerSN", "Enter Cooler SN"));

            dialogSerialNumberBinding.edtSerialNumber.setHint(language.get("FrigoEnterSerialNumberHint", "Enter Serial Number"));
            dialogSerialNumberBinding.edtSerialNumber.setMaxLines(1);
            dialogSerialNumberBinding.edtSerialNumber.setSingleLine(true);

            dialogSerialNumberBinding.btnSave.setText(language.get("SAVE", "Save"));
            // The dialog is dismissed only when updateCoolerSN returns true; on an empty, invalid
            // or already-associated value it stays open so the user can correct the entry.
            dialogSerialNumberBinding.btnSave.setOnClickListener(v -> {
                // Trimming turns whitespace-only input into an empty string, which takes the
                // empty-value alert path.
                String value = dialogSerialNumberBinding.edtSerialNumber.getText().toString().trim();
                if (updateCoolerSN(value)) {
                    dialog.dismiss();
                }
            });
            dialogSerialNumberBinding.btnClose.setText(language.get("CLOSE", "Close"));
            dialogSerialNumberBinding.btnClose.setOnClickListener(v -> dialog.dismiss());
            dialog.show();
        } catch (Exception e) {
            // Any failure while building the dialog is printed and swallowed, and then no dialog
            // appears.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK reads "SCAN_RESULT"; any other result code from the scanner shows alert
        // 54 instead.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                String barcode = data.getStringExtra("SCAN_RESULT");
                MyBugfender.Log.d(TAG, "SCANNED COOLER_SN : " + barcode);

                // The return value is ignored here because there is no dialog to keep open.
                updateCoolerSN(barcode);
            } else {
                FGUtils.showCustomErrorOrAlertMessageDialog(this, 54, "FFFF00", false, null);
            }
        } else if (requestCode == 2222) {
            // Request code 2222 reports only whether feedback was sent or cancelled; no data is
            // read from the intent.
            Toast.makeText(this, resultCode == Activity.RESULT_OK ? language.get("FrigoFeedbackSent", "Feedback sent") : language.get("FrigoFeedbackCancelled", "Feedback cancelled"), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns true when the value passes validation and is not yet associated, so the manual
     * dialog stays open after the already-associated alert.
     */
    private boolean updateCoolerSN(String coolerSN) {
        // TextUtils.isEmpty also treats null as empty, so a missing scan result takes this branch
        // with alert 56 and returns false.
        if (TextUtils.isEmpty(coolerSN)) {
            FGUtils.showCustomErrorOrAlertMessageDialog(this, 56, "FF0000", true, null);
        } else {
            MyBugfender.Log.d(TAG, "MANUAL COOLER_SN : " + coolerSN);

            // Exactly one leading V is removed, in either case; for example, "V12345" becomes
            // "12345", but "VV1" becomes "V1".
            if (coolerSN.startsWith("V") || coolerSN.startsWith("v")) {
                coolerSN = coolerSN.substring(1);
            }

            Pair<Boolean, String> validationResponse = validateData(coolerSN);
            // The field shows the normalized value that validation returns when it is non-empty,
            // and otherwise the stripped input.
            binding.edtCoolerSN.setText(!TextUtils.isEmpty(validationResponse.second) ? validationResponse.second : coolerSN);

            if (validationResponse.first) {
                try {
                    // The association check reads the value back from edtCoolerSN, so it tests the
                    // normalized serial rather than the raw input.
                    boolean isAlreadyAssociated = Utils.isAssociated(getApplicationContext(), binding.edtCoolerSN.getText().toString(), null);
                    if (isAlreadyAssociated) {
                        FGUtils.showCustomErrorOrAlertMessageDialog(this, 55, "FF0000", true, null);
                    } else {
                        // The 600 ms delay lets the alert-free screen settle before it is
                        // replaced; the serial is read from edtCoolerSN when the runnable fires,
                        // and finish removes this screen from the back stack.
                        new Handler().postDelayed(() -> {
                            Intent intent = new Intent(FGAssociationCoolerSN.this, FGAssociationBTSN.class);
                            intent.putExtra("Selected_Device", selectedDevice);
                            intent.putExtra("CoolerSN", binding.edtCoolerSN.getText().toString());
                            startActivity(intent);
                            finish();
                        }, 600);
                    }
                    // True means a launch was scheduled; false tells the manual dialog to stay
                    // open.
                    return !isAlreadyAssociated;
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                    // A failing association lookup is logged and shown with the same alert 66 as
                    // an invalid value.
                    FGUtils.showCustomErrorOrAlertMessageDialog(this, 66, "FF0000", true, null);
                    return false;
                }
            } else
                FGUtils.showCustomErrorOrAlertMessageDialog(this, 66, "FF0000", true, null);
        }
        return false;
    }

    /**
     * An empty value short-circuits to (false, null) without calling FGUtils; otherwise the pair
     * holds the validity flag and an optional normalized serial.
     */
    private Pair<Boolean, String> validateData(String data) {
        Pair<Boolean, String> response = new Pair<>(false, null);
        if (!TextUtils.isEmpty(data)) {
            response = FGUtils.isValidFrigoglass(data);
        }

        return response;
    }
}
