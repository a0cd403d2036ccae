/*
 * Screen for entering the Bluetooth serial of a device to be linked to a cooler, both device type
 * and cooler serial arriving as intent extras. The serial comes either from the barcode scanner,
 * returned in onActivityResult, or from a manual-entry dialog, and both paths end in updateBTSN.
 * That method validates the serial, derives a MAC address, checks that it is not already
 * associated and is available, then after 600 ms opens the association screen matching the device
 * code and finishes. Failures show coded dialogs through FGUtils; the back key is blocked and the
 * menu navigates through FGUtils.
 */
package com.melretia.frigoglass;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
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
import com.melretia.main.R;
import com.melretia.main.databinding.ActivitySmartDeviceSnBinding;
import com.melretia.main.databinding.DialogSerialNumberBinding;
import com.iot.codescanner.AutoFocusMode;
import com.iot.codescanner.CodeScannerUtils;
import com.zendeto.androidlelibrary.ble.BluetoothUtils;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.localization.Language;

public class FGAssociationBTSN extends BaseActivity implements View.OnClickListener {
    private static final String TAG = FGAssociationBTSN.class.getCanonicalName();

    /**
     * Device type code from the Selected_Device extra; 0 when missing, which matches no branch, so
     * the subtitle stays "BT SN" and updateBTSN opens no association screen.
     */
    private int selectedDevice = 0;
    /**
     * Cooler serial from the CoolerSN extra, shown in the cooler field and passed both to the
     * association check and to the next screen; "" when the extra is missing.
     */
    private String coolerSN = "";

    private ActivitySmartDeviceSnBinding binding;
    /**
     * Set at the start of onCreate, before any label, menu title or toast looks up text through
     * it.
     */
    private Language language = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        language = Language.getInstance();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_smart_device_sn);

        // Both extras are optional; the field defaults above stay in place when there are no
        // extras.
        if (getIntent() != null && getIntent().getExtras() != null) {
            selectedDevice = getIntent().getExtras().getInt("Selected_Device", 0);
            coolerSN = getIntent().getExtras().getString("CoolerSN", "");
        }
        // Device type codes: 1 Smart Tag, 2 FFM-B, 3 GBR1, 4 FFX, 5 FFM2BB, 6 SmartTrack AON, 7 JEA, 8 FFXY, 9 SmartTag AON
        String msgScType = "BT SN";
        if (selectedDevice == 1) {
            msgScType = "Smart Tag SN";
        } else if (selectedDevice == 2) {
            msgScType = "FFM-B SN";
        } else if (selectedDevice == 3) {
            msgScType = "GBR1 SN";
        } else if (selectedDevice == 4) {
            msgScType = "FFX SN";
        } else if (selectedDevice == 5) {
            msgScType = "FFM2BB SN";
        } else if (selectedDevice == 6) {
            msgScType = "SmartTrack AON SN";
        } else if (selectedDevice == 7) {
            msgScType = "JEA SN";
        } else if (selectedDevice == 8) {
            msgScType = "FFXY SN";
        }else if (selectedDevice == 9) {
            msgScType = "SmartTag AON SN";
        }
        setLogoInActionBar(binding.toolBarLayout.toolbar);
        binding.toolBarLayout.title.setText(getString(R.string.application_name));
        binding.toolBarLayout.subTitle.setText(FGUtils.getTitle(this, "Scan " + msgScType));

        // Each label pairs a localization key with English text through the shared Language
        // instance.
        binding.txtCoolerSN.setText(language.get("FrigoCoolerSN","COOLER SN"));

        binding.edtCoolerSN.setText(coolerSN);


        binding.txtScanbarcodebtsn.setText(language.get("FrigoScanBarcodeBTSN","PLEASE SCAN BARCODE FOR BT SN"));

        binding.txtBTSN.setText(language.get("FrigoBTSN","BT SN"));

        // Both buttons route to this activity's onClick, which tells them apart by view id.
        binding.imageButtonScan.setOnClickListener(this);

        binding.txtscanbarcode.setText(language.get("FrigoScanBarcode","SCAN BARCODE"));

        binding.btnEnterManuallyBarcode.setText(language.get("FrigoEnterManuallyBarcode","ENTER MANUALLY BARCODE"));

        binding.btnEnterManuallyBarcode.setOnClickListener(this);



        // Tries to switch Bluetooth on when an adapter is returned; any exception is only printed
        // so the screen still opens.
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothUtils.getBluetoothAdapter(FGAssociationBTSN.this, true);
            if (bluetoothAdapter != null) {
                bluetoothAdapter.enable();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key with true keeps the user on this screen; other keys get default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(getApplicationContext(),
                    language.get("FrigoBackKeyDisabled","Sorry, Back Key Is Disabled."), Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Retitles the seven menu items every time the menu is prepared, so they follow the
        // current language.
        super.onPrepareOptionsMenu(menu);
        MenuItem miHome = menu.findItem(R.id.action_home);
        miHome.setTitle(language.get("FrigoMenuHome","Home"));
        MenuItem miUploadAssociationData = menu.findItem(R.id.action_upload_association_data);
        miUploadAssociationData.setTitle(language.get("FrigoMenuUploadAssociationData","Upload Association Data"));
        MenuItem miSuccessAssociationInfo = menu.findItem(R.id.action_success_association_info);
        miSuccessAssociationInfo.setTitle(language.get("FrigoMenuSuccessAssociationInfo","Success Association Info"));
        MenuItem miFailureAssociationInfo = menu.findItem(R.id.action_failure_association_info);
        miFailureAssociationInfo.setTitle(language.get("FrigoMenuFailureAssociationInfo","Failure Association Info"));
        MenuItem miUserFeedback = menu.findItem(R.id.action_user_feedback);
        miUserFeedback.setTitle(language.get("FrigoMenuUserFeedback","User Feedback"));
        MenuItem miLogout = menu.findItem(R.id.action_logout);
        miLogout.setTitle(language.get("FrigoMenuLogout","Logout"));
        MenuItem miAssociationOverview = menu.findItem(R.id.action_association_overview);
        miAssociationOverview.setTitle(language.get("FrigoMenuAssociationOverview","Association Overview"));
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
        // Each item hands off to an FGUtils helper or to Bugfender user feedback; the base class
        // still runs for every item and supplies the return value.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_association_overview:
                FGUtils.goToAssociationOverview(this);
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
        // Both actions first require FGUtils.checkBluetooth to return true; otherwise the tap does
        // nothing here.
        if (v.getId() == R.id.imageButtonScan) {
            if (FGUtils.checkBluetooth(FGAssociationBTSN.this, true)) {
                scannerDeviceSerialBarcode();
            }
        } else if (v.getId() == R.id.btn_enter_manually_barcode) {
            if (FGUtils.checkBluetooth(FGAssociationBTSN.this, true)) {
                deviceSerialNumberDialog();
            }
        }
    }

    private void scannerDeviceSerialBarcode() {
        // Starts the scanner with request code 200, which onActivityResult matches, in
        // "ONE_D_MODE" with the localized hint; the other arguments are passed as they stand.
        CodeScannerUtils.startCodeScanner(this, 200,0, 0.75f, "ONE_D_MODE", true, false, AutoFocusMode.SAFE, -1, language.get("FrigoBTSNScanMessage","Place a BT SN Barcode inside rectangle to scan it."));

    }

    /**
     * Manual entry: digits only, one line, at most 8 characters, enforced by the LengthFilter
     * below.
     */
    private void deviceSerialNumberDialog() {
        try {
            DialogSerialNumberBinding dialogSerialNumberBinding = DataBindingUtil.inflate(LayoutInflater.from(FGAssociationBTSN.this), R.layout.dialog_serial_number, null, false);

            final Dialog dialog = new Dialog(FGAssociationBTSN.this);
            dialog.setContentView(dialogSerialNumberBinding.getRoot());
            dialog.setTitle(language.get("FrigoEnterBTSN","Enter BT SN"));
            dialogSerialNumberBinding.edtSerialNumber.setHint(language.get("FrigoEnterSerialNumberHint","Enter Serial Number"));
            dialogSerialNumberBinding.edtSerialNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
            dialogSerialNumberBinding.edtSerialNumber.setMaxLines(1);
            dialogSerialNumberBinding.edtSerialNumber.setSingleLine(true);
            InputFilter[] fltArray = new InputFilter[1];
            fltArray[0] = new InputFilter.LengthFilter(8);
            dialogSerialNumberBinding.edtSerialNumber.setFilters(fltArray);
            dialogSerialNumberBinding.btnSave.setText(language.get("SAVE","Save"));
            // Blank input after trimming shows message code 57 and keeps the dialog open;
            // otherwise the trimmed text goes to updateBTSN and the dialog closes.
            dialogSerialNumberBinding.btnSave.setOnClickListener(arg0 -> {
                if (TextUtils.isEmpty(dialogSerialNumberBinding.edtSerialNumber.getText().toString().trim())) {
                    FGUtils.showCustomErrorOrAlertMessageDialog(
                            FGAssociationBTSN.this,
                            57,
                            "FF0000", true, null);
                } else {
                    updateBTSN(dialogSerialNumberBinding.edtSerialNumber.getText().toString().trim());
                    dialog.dismiss();
                }
            });

            dialogSerialNumberBinding.btnClose.setText(language.get("CLOSE","Close"));
            // Close dismisses without changing the BT SN field.
            dialogSerialNumberBinding.btnClose.setOnClickListener(arg0 -> {
                dialog.dismiss();
            });

            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 200 is the scanner: OK with an empty SCAN_RESULT shows code 53, a non-OK result
        // such as a cancel shows code 55 with "FFFF00" and false instead of "FF0000" and true.
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("SCAN_RESULT");
                MyBugfender.Log.d(TAG, "SCANNED BT_SN : " + result);
                if (TextUtils.isEmpty(result)) {
                    FGUtils.showCustomErrorOrAlertMessageDialog(
                            FGAssociationBTSN.this,
                            53,
                            "FF0000", true, null);

                } else {
                    updateBTSN(result);
                }
            } else {
                FGUtils.showCustomErrorOrAlertMessageDialog(
                        FGAssociationBTSN.this,
                        55,
                        "FFFF00", false, null);

            }
        } else if (requestCode == 2222) {
            String str = resultCode == Activity.RESULT_OK ? "FrigoFeedbackSent": "FrigoFeedbackCancelled";
            Toast.makeText(this, language.get(str,resultCode == Activity.RESULT_OK ? "Feedback sent" : "Feedback cancelled"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Common end point for scanned and typed serials; each step below either reports a coded error
     * and stays on this screen, or moves on to the association screen.
     */
    private void updateBTSN(String result) {
        // Empty input clears the BT SN field instead of validating.
        if (!TextUtils.isEmpty(result)) {
            // The field shows the upper-cased serial, and that same upper-cased value is what
            // isWrongBTSN checks; a wrong serial shows code 53.
            binding.edtBTSN.setText(result.toUpperCase());
            if (FGUtils.isWrongBTSN(result.toUpperCase())) {
                FGUtils.showCustomErrorOrAlertMessageDialog(
                        FGAssociationBTSN.this,
                        53,
                        "FF0000", true, null);
            } else {
                try {


                    // Parses the field text as a long and converts it to a formatted, upper-cased
                    // MAC; scanned text with non-digits throws NumberFormatException, which the
                    // catch below turns into code 53.
                    String macAddress = Utils.getMacFormat(Utils.getSerialToMac(Long
                            .valueOf(Long.parseLong(binding.edtBTSN.getText().toString())))).toUpperCase();

                    MyBugfender.Log.w(TAG, "Bluetooth MacAddress : " + macAddress);
                    // A MAC already associated with this cooler shows code 52; one not available
                    // for association shows code 51.
                    if (Utils.isAssociated(getApplicationContext(),
                            coolerSN, macAddress) == false) {
                        if (Utils.isDeviceAvailableForAssociation(getApplicationContext(),macAddress)) {
                            // Runs 600 ms later on this thread's looper; the runnable reads the BT
                            // SN field when it runs, so that is the text passed on.
                            new Handler().postDelayed(() -> {
                                // Every branch passes the same four extras to its activity and
                                // then finishes this one; a code of 0 or above 9 starts nothing
                                // and the screen stays open.
                                if (selectedDevice == 1) {
                                    Intent ao1Intent = new Intent(
                                            FGAssociationBTSN.this,
                                            FGSmartTagAssociation.class);
                                    ao1Intent
                                            .putExtra("Selected_Device", selectedDevice);
                                    ao1Intent.putExtra("CoolerSN", coolerSN);
                                    ao1Intent.putExtra("BTSN", binding.edtBTSN.getText().toString());
                                    ao1Intent.putExtra("MACADDRESS",
											macAddress);
                                    startActivity(ao1Intent);
                                    finish();
                                } else if (selectedDevice == 2) {
                                    Intent ffmbIntent = new Intent(
                                            FGAssociationBTSN.this,
                                            FGFFMBAssociation.class);
                                    ffmbIntent
                                            .putExtra("Selected_Device", selectedDevice);
                                    ffmbIntent.putExtra("CoolerSN", coolerSN);
                                    ffmbIntent.putExtra("BTSN", binding.edtBTSN.getText().toString());
                                    ffmbIntent.putExtra("MACADDRESS", macAddress);
                                    startActivity(ffmbIntent);
                                    finish();
                                } else if (selectedDevice == 7) {
                                    Intent ffmbIntent = new Intent(
                                            FGAssociationBTSN.this,
                                            FGJEAAssociation.class);
                                    ffmbIntent
                                            .putExtra("Selected_Device", selectedDevice);
                                    ffmbIntent.putExtra("CoolerSN", coolerSN);
                                    ffmbIntent.putExtra("BTSN", binding.edtBTSN.getText().toString());
                                    ffmbIntent.putExtra("MACADDRESS", macAddress);
                                    startActivity(ffmbIntent);
                                    finish();
                                } else if (selectedDevice == 3) {
                                    Intent ffmbIntent = new Intent(
                                            FGAssociationBTSN.this,
                                            FGGBR1Association.class);
                                    ffmbIntent
                                            .putExtra("Selected_Device", selectedDevice);
                                    ffmbIntent.putExtra("CoolerSN", coolerSN);
                                    ffmbIntent.putExtra("BTSN", binding.edtBTSN.getText().toString());
                                    ffmbIntent.putExtra("MACADDRESS",macAddress);
                                    startActivity(ffmbIntent);
                                    finish();
                                } else if (selectedDevice == 4) {
                                    Intent ffxIntent = new Intent(FGAssociationBTSN.this,FGFFXAssociation.class);
                                    ffxIntent.putExtra("Selected_Device", selectedDevice);
                                    ffxIntent.putExtra("CoolerSN", coolerSN);
                                    ffxIntent.putExtra("BTSN", binding.edtBTSN.getText().toString());
                                    ffxIntent.putExtra("MACADDRESS",macAddress);
                                    startActivity(ffxIntent);
                                    finish();
                                }else if (selectedDevice == 8) {
                                    Intent ffxIntent = new Intent(FGAssociationBTSN.this, FGFFXYAssociation.class);
                                    ffxIntent.putExtra("Selected_Device",selectedDevice);
                                    ffxIntent.putExtra("CoolerSN", coolerSN);
                                    ffxIntent.putExtra("BTSN", binding.edtBTSN.getText().toString());
                                    ffxIntent.putExtra("MACADDRESS", macAddress);
                                    startActivity(ffxIntent);
                                    finish();
                                } else if (selectedDevice == 5) {
                                    Intent ffmbIntent = new Intent(FGAssociationBTSN.this, FGFFM2BBAssociation.class);
                                    ffmbIntent.putExtra("Selected_Device", selectedDevice);
                                    ffmbIntent.putExtra("CoolerSN", coolerSN);
                                    ffmbIntent.putExtra("BTSN", binding.edtBTSN.getText().toString());
                                    ffmbIntent.putExtra("MACADDRESS", macAddress);
                                    startActivity(ffmbIntent);
                                    finish();
                                }else if (selectedDevice == 6) {
                                    // Codes 6 and 9 also hide the soft keyboard before leaving.
                                    Utils.hideSoftKeyboard(binding.edtBTSN);
                                    Intent smartTrackAONIntent = new Intent(FGAssociationBTSN.this, FGSmartTrackAONAssociation.class);
                                    smartTrackAONIntent.putExtra("Selected_Device", selectedDevice);
                                    smartTrackAONIntent.putExtra("CoolerSN", coolerSN);
                                    smartTrackAONIntent.putExtra("BTSN", binding.edtBTSN.getText().toString());
                                    smartTrackAONIntent.putExtra("MACADDRESS", macAddress);
                                    startActivity(smartTrackAONIntent);
                                    finish();
                                }else if (selectedDevice == 9) {
                                    Utils.hideSoftKeyboard(binding.edtBTSN);
                                    Intent smartTagAONIntent = new Intent(FGAssociationBTSN.this, FGSmartTagAONAssociation.class);
                                    smartTagAONIntent.putExtra("Selected_Device", selectedDevice);
                                    smartTagAONIntent.putExtra("CoolerSN", coolerSN);
                                    smartTagAONIntent.putExtra("BTSN", binding.edtBTSN.getText().toString());
                                    smartTagAONIntent.putExtra("MACADDRESS", macAddress);
                                    startActivity(smartTagAONIntent);
                                    finish();
                                }
                            }, 600);

                        } else {


                            FGUtils.showCustomErrorOrAlertMessageDialog(
                                    FGAssociationBTSN.this,
                                    51,
                                    "FF0000", true, null);

                        }
                    } else {

                        FGUtils.showCustomErrorOrAlertMessageDialog(
                                FGAssociationBTSN.this,
                                52,
                                "FF0000", true, null);

                    }

                } catch (Exception ex) {
                    // Any exception from parsing, MAC conversion or the association checks is
                    // logged and reported as code 53.
                    MyBugfender.Log.e(TAG, ex);
                    FGUtils.showCustomErrorOrAlertMessageDialog(
                            FGAssociationBTSN.this,
                            53,
                            "FF0000", true, null);

                }
            }
        } else {
            // Clears the field for empty input so no stale serial remains displayed.
            binding.edtBTSN.setText("");
        }
    }
}
