/*
 * Two ways lead into updateBTSN: the barcode scanner screen, whose answer comes back in
 * onActivityResult under SCANNER_BT_SN_RESULT, and a dialog for typing the number. Each click
 * first runs the checkBluetooth helper and does nothing when it returns false. updateBTSN checks
 * the text and reads it as a decimal number. It turns that number into a MAC address with the
 * library's serial-to-MAC helper, then starts FFMBParameterSetActivity with both values and closes
 * this screen. Every label comes from the Language instance loaded in onCreate, with English
 * fallbacks.
 */
package com.melreTia.ffmbparaset;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bugfender.sdk.MyBugfender;
import com.iot.codescanner.CaptureActivity;
import com.melretia.common.LanguageUtils;
import com.melreTia.frigoglass.FrigoglassConstant;
import com.melreTia.frigoglass.FrigoglassUtils;
import com.melreTia.main.Common;
import com.melreTia.main.R;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.localization.Language;

/**
 * Home of the FFA parameter fix: the BT SN of an FFM-B is scanned or typed, turned into its MAC
 * address, and FFMBParameterSetActivity fixes that device's parameter.
 */
public class FFMBParaSetBTSNScan extends Activity implements View.OnClickListener {

    private static final String TAG = "FFMBParaSetBTSNScan";

    private EditText edt_BTSN = null;
    /**
     * Loaded in onCreate. Every label, prompt and alert reads its text from it.
     */
    private Language language = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        language = Language.getInstance(this, LanguageUtils.getLanguageFile());
        setTitle("Scan Sollatek FFM-B SN");
        setContentView(R.layout.activity_ffmb_para_set_btsn_scan);

        TextView txt_BTSN = (TextView) findViewById(R.id.txt_BTSN);
        txt_BTSN.setText(language.get("FrigoBTSN", "BT SN"));
        edt_BTSN = (EditText) findViewById(R.id.edt_BTSN);
        findViewById(R.id.imageButtonScan).setOnClickListener(this);
        Button btn_enter_manually_barcode = (Button) findViewById(R.id.btn_enter_manually_barcode);
        btn_enter_manually_barcode.setText(language.get("FrigoEnterManuallyBarcode", "ENTER MANUALLY BARCODE"));
        btn_enter_manually_barcode.setOnClickListener(this);

        // The result is ignored here, because onClick repeats the check before each action.
        FrigoglassUtils.checkBluetooth(this, true);
    }

    @Override
    public void onClick(View v) {
        if (!FrigoglassUtils.checkBluetooth(this, true)) {
            return;
        }
        // The scanner is asked for one-dimensional barcodes, and it returns the text in the
        // SCAN_RESULT extra.
        if (v.getId() == R.id.imageButtonScan) {
            Intent intent = new Intent(this, CaptureActivity.class);
            intent.putExtra("SCAN_MODE", "ONE_D_MODE");
            intent.putExtra("PROMPT_MESSAGE", language.get("FrigoBTSNScanMessage", "Place a BT SN Barcode inside rectangle to scan it."));
            startActivityForResult(intent, FrigoglassConstant.SCANNER_BT_SN_RESULT);
        } else if (v.getId() == R.id.btn_enter_manually_barcode) {
            BTSNDialog();
        }
    }

    private void BTSNDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.frigoglass_dialog_serialnumber);
        dialog.setTitle(language.get("FrigoEnterBTSN", "Enter BT SN"));

        final EditText edt_SerialNumber = (EditText) dialog.findViewById(R.id.edt_SerialNumber);
        // Number keyboard and an 8-character limit, so the typed value suits Long.parseLong in
        // updateBTSN.
        edt_SerialNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        edt_SerialNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});

        dialog.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String serial = edt_SerialNumber.getText().toString().trim();
                // Input of spaces only counts as empty. The alert shows and the dialog stays open.
                if (TextUtils.isEmpty(serial)) {
                    Common.showAlertDialog(FFMBParaSetBTSNScan.this, language.get("FrigoPleaseEnterBTSN", "Please Enter BT SN"), null, false);
                } else {
                    dialog.dismiss();
                    updateBTSN(serial);
                }
            }
        });
        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FrigoglassConstant.SCANNER_BT_SN_RESULT) {
            // A cancelled scan or missing data shows the not-scanned alert. A null or empty
            // SCAN_RESULT reaches updateBTSN and gets its not-valid alert.
            if (resultCode == RESULT_OK && data != null) {
                String contents = data.getStringExtra("SCAN_RESULT");
                MyBugfender.Log.d(TAG, "SCANNED BT_SN : " + contents);
                updateBTSN(contents);
            } else {
                Common.showAlertDialog(this, language.get("FrigoBTSNNotScan", "BT SN is not Scan."), null, false);
            }
        }
    }

    /** A valid BT SN (digits only) opens the parameter set screen for the device with that MAC. */
    private void updateBTSN(String BTSN) {
        // A null or empty value fails before isWrongBTSN is asked. Only that helper's verdict
        // decides validity.
        if (TextUtils.isEmpty(BTSN) || FrigoglassUtils.isWrongBTSN(BTSN)) {
            Common.showAlertDialog(this, language.get("FrigoBTSNNotValid", "BT SN is not Valid."), null, false);
            return;
        }
        // The field is filled before the conversion, so it shows the value even when the
        // conversion below fails.
        edt_BTSN.setText(BTSN);
        try {
            // The value is read as a decimal long. Non-digits or a number beyond the long range
            // throw NumberFormatException, which the catch below reports as not valid.
            String MACAddress = Utils.getMacFormat(Utils.getSerialToMac(Long.parseLong(BTSN))).toUpperCase();
            MyBugfender.Log.w(TAG, "Bluetooth MacAddress : " + MACAddress);
            Intent intent = new Intent(this, FFMBParameterSetActivity.class);
            intent.putExtra(FrigoglassConstant.KEY_BTSN, BTSN);
            intent.putExtra(FrigoglassConstant.KEY_MACADDRESS, MACAddress);
            startActivity(intent);
            // Closed so that Back on the parameter screen does not return here.
            finish();
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            Common.showAlertDialog(this, language.get("FrigoBTSNNotValid", "BT SN is not Valid."), null, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fix_ffa_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_logout) {
            FrigoglassUtils.Logout(this, false);
        } else if (item.getItemId() == R.id.action_home_fix_ffa) {
            FrigoglassUtils.goToHomeFixFFA(this);
        }
        return super.onOptionsItemSelected(item);
    }
}
