/*
 * Scans a cooler serial number with a camera barcode SDK or takes it from a manual-entry dialog,
 * checks it, and passes it to FrigoglassBTSNActivity. onCreate builds the SDK and either requests
 * a license or starts scanning, depending on network access and license state. Decoded text from
 * OnDecode and typed text from the dialog both go through validateData and then updateCoolerSN.
 * The finishStart flag, set just before this screen finishes itself to move on, decides whether
 * the SDK is stopped and closed in onPause or in onDestroy. Selected_Device arrives as an intent
 * extra and is forwarded to every activity this screen starts.
 */
package com.melreTia.frigoglass.barcode;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bugfender.sdk.MyBugfender;
import com.melretia.common.LanguageUtils;
import com.melreTia.frigoglass.FrigoglassUtils;
import com.melreTia.main.Common;
import com.melreTia.main.R;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.localization.Language;
import com.welvavik.products.inigma_sdk_pro.sdk_pro.CTimedLog;
import com.welvavik.products.inigma_sdk_pro.sdk_pro.SDK;

import java.nio.charset.Charset;

public class FrigoglassCoolerSNActivity extends Activity implements SDK.Observer, BarcodeCallback {

    private final static String TAG = "FrigoglassCoolerSNOnlineQC";

    /**
     * Prevents a second license request while one has already been started by onCreate, retry or
     * AcquireLicense.
     */
    private String fromError = "";

    private static final int SCAN_ID = 1;
    private static final int STOP_ID = 2;
    private static final int ACQUIRE_ID = 3;
    private static final int REVOKE_ID = 4;

    private SDK sdk;
    private AimView aimView;

    private FrigoglassCoolerSNActivity activity;

    private boolean AcquiringLicense = false;
    /**
     * Set to true only right before this activity finishes itself to open the next screen, so that
     * onPause releases the SDK instead of onDestroy.
     */
    private boolean finishStart = false;
    private int Selected_Device = 0;
    private Language language;

    /**
     * The SDK cannot be built here because it needs a created Activity context, so it stays null
     * until onCreate.
     */
    public FrigoglassCoolerSNActivity()
    {
        sdk = null;
        aimView = null;

        activity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        language = Language.getInstance(this, LanguageUtils.getLanguageFile());
        setTitle("Scan Cooler SN");
        setContentView(R.layout.activity_frigoglass_coolersn_barcode);

        // getExtras() returns null when the intent carries no extras, and the resulting exception
        // is caught, so Selected_Device keeps its default of 0.
        try {
            Intent i = getIntent();
            if (i != null)
                Selected_Device = i.getExtras().getInt("Selected_Device", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same object is passed three times because it is both the Activity context and the
        // SDK observer.
        sdk = new SDK(this, this,this);

        Log.e(TAG, "onCreate: sdk.IsLicenseValid() " + sdk.IsLicenseValid() );

        // With a network, a license is requested only if none is valid, no scan is running and no
        // request is pending; otherwise scanning starts at once. Without a network, scanning needs
        // a license that is already valid, or an alert is shown instead.
        if (Utils.isNetworkAvailable(this)) {
                /* New License Scanning */
                if(!sdk.IsScanning() && !sdk.IsLicenseValid() && !AcquiringLicense) {
                    AcquiringLicense = true;
                    sdk.AcquireLicense();
                }
                else {
                    Scan();
                }
        }
        else {
            //No Internet
            if(sdk.IsLicenseValid()) {
                Scan();
      }
            else {
                /* We Don't Have Internet So License Not Valid */
                MyBugfender.Log.d(TAG, "" + getString(R.string.License_not_valid));
                Common.showAlertDialog(FrigoglassCoolerSNActivity.this, getString(R.string.License_not_valid), "Close", true);
            }
        }
        // This runs on every path, including when the license alert is shown.
        FrigoglassUtils.checkBluetooth(this, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result;
        // Returning true marks the back key as handled, so the activity is not finished and the
        // user must leave through the menu or a scan result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(getApplicationContext(), language.get("FrigoBackKeyDisabled", "Sorry, Back Key Is Disabled."), Toast.LENGTH_SHORT).show();
            result = true;
        } else
            result = super.onKeyDown(keyCode, event);

        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The titles are set each time the menu is about to be shown, using the language file,
        // with the English text as the fallback.
        super.onPrepareOptionsMenu(menu);

        MenuItem Item = menu.findItem(R.id.action_home);
        Item.setTitle(language.get("FrigoMenuHome", "Home"));

        Item = menu.findItem(R.id.action_upload_association_data);
        Item.setTitle(language.get("FrigoMenuUploadAssociationData", "Upload Association Data"));

        Item = menu.findItem(R.id.action_success_association_info);
        Item.setTitle(language.get("FrigoMenuSuccessAssociationInfo", "Success Association Info"));

        Item = menu.findItem(R.id.action_failure_association_info);
        Item.setTitle(language.get("FrigoMenuFailureAssociationInfo", "Failure Association Info"));

        Item = menu.findItem(R.id.action_logout);
        Item.setTitle(language.get("FrigoMenuLogout", "Logout"));
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.frigoglass_general, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Each menu item hands navigation to FrigoglassUtils, and the default case leaves unknown
        // items alone; super is still called for every item.
        switch (item.getItemId())
        {
            case R.id.action_logout:
                FrigoglassUtils.Logout(this, true);
                break;

            case R.id.action_home:
                FrigoglassUtils.goToHome(this);
                break;

            case R.id.action_upload_association_data:
                FrigoglassUtils.goToUploadAssociationData(this);
                break;

            case R.id.action_success_association_info:
                FrigoglassUtils.goToSuccessAssociationInfo(this);
                break;

            case R.id.action_failure_association_info:
                FrigoglassUtils.goToFailAssociationInfo(this);
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        Log.e(TAG, "onPause: ");
            // If this activity is moving on to another screen, the SDK is released here so the
            // camera is free for the next activity.
            if (finishStart) {
                Stop();
                if (sdk != null) {
                    sdk.Close();
                }
            }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy: ");
            // This is the opposite case from onPause: if the activity was not finished by a scan
            // result, the SDK is released only when the activity is destroyed.
            if (!finishStart) {
                Stop();
                if (sdk != null) {
                    sdk.Close();
                }
            }

        super.onDestroy();
    }

    /**
     * Stops any running scan first so the IsScanning checks below see a stopped SDK. A temporarily
     * valid license also allows scanning here, while onCreate accepts only a fully valid one.
     */
    public void retry() {

        Stop();

            if(Utils.isNetworkAvailable(this))
            {
                if(!sdk.IsScanning() && !sdk.IsLicenseValid() && !AcquiringLicense)
                {
                    AcquiringLicense = true;
                    sdk.AcquireLicense();
                }
            }

            if(!sdk.IsScanning() && ( sdk.IsLicenseValid() || sdk.IsLicenseTemporarilyValid() ))
            {
                Scan();
            }
    }

    /**
     * Replaces the layout from onCreate with a full-screen camera preview. If StartScanning
     * returns null, nothing changes and the original layout stays on screen.
     */
    void Scan() {

        Log.e(TAG, "Scan: ");

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        int        screen_width = display.getWidth();
        int        screen_height = display.getHeight();

        // The preview rectangle covers the whole default display and is also given to AimView, so
        // the aiming overlay matches the camera area.
        Rect        previewRect = new Rect(0, 0, screen_width, screen_height);

        CTimedLog.log("StartScanning called");
        // 6143: mask of barcode types to decode
        ViewGroup        previewGroup = sdk.StartScanning(previewRect, 6143, 0, 180);
        CTimedLog.log("StartScanning returned");

        if (previewGroup != null) {

            int        maxZoom = sdk.GetMaxZoom();
            // Zoom is set to half the maximum using integer division, so a maximum of 7 gives 3.
            sdk.Zoom(maxZoom/2);

            aimView = new AimView(this);
            aimView.SetPreviewRect(previewRect);

            previewGroup.addView(aimView);
            aimView.setVisibility(View.VISIBLE);

            // The SDK preview is wrapped in a FrameLayout so a prompt can be laid over it at the
            // top and a manual-entry button at the bottom.
            FrameLayout frameLayout = new FrameLayout(this);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
            frameLayout.setLayoutParams(layoutParams);

            frameLayout.addView(previewGroup);

            final TextView textView = new TextView(this);
            final Button btn = new Button(this);
            textView.setGravity(Gravity.CENTER);
            textView.setText(R.string.scan_cooler_serial_number);
            textView.setBackgroundColor(getResources().getColor(R.color.light_white_background));
            btn.setText(R.string.enter_manually_barcode);
            btn.setGravity(Gravity.CENTER);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            textView.setLayoutParams(params);

            FrameLayout.LayoutParams paramsBtn = new FrameLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsBtn.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            btn.setLayoutParams(paramsBtn);

            frameLayout.addView(textView);
            frameLayout.addView(btn);

            // The button opens the manual serial number dialog as an alternative to scanning.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CoolerSNDialog();
                }
            });
            setContentView(frameLayout);
        }
    }

    /**
     * Calls the SDK directly, so it requires onCreate to have built sdk; the aim overlay is hidden
     * only if Scan created it.
     */
    void Stop() {
        sdk.Stop();

        if(aimView != null) {
            aimView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the same pending flag that onCreate and retry check, so they will not send a second
     * request.
     */
    void AcquireLicense() {
        AcquiringLicense = true;
        sdk.AcquireLicense();
    }

    void RevokeLicense() {
        sdk.RevokeLicense();
    }

    /**
     * The work is moved to the UI thread because validation may show dialogs and start activities.
     */
    @Override
    public void OnDecode(final int type, final int mode, final byte[] content) {
        final Runnable task = new Runnable() {
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            @Override
            public void run() {

                // ISO-8859-1 maps each byte to exactly one character, so no byte in the decoded
                // content is rejected or merged with another.
                String Scanned_Data = new String(content, Charset.forName("ISO_8859_1"));

                getDecodeMode(type);
                MyBugfender.Log.d(TAG, "SCANNED COOLER_SN : " + Scanned_Data);

                validateData(Scanned_Data);
            }
        };
        runOnUiThread(task);
    }

    /**
     * This only logs a readable symbology name; type values outside 2 to 11 are logged with an
     * empty name.
     */
    private void getDecodeMode(int type) {
        String mode = "";
        switch (type) {
            case 2:
                mode = "Decode_DataMatrix";
                break;

            case 3:
                mode = "Decode_EAN8";
                break;

            case 4:
                mode = "Decode_EAN13";
                break;

            case 5:
                mode = "Decode_EAN128";
                break;

            case 6:
                mode = "Decode_EAN39";
                break;

            case 7:
                mode = "Decode_PDF";
                break;

            case 8:
                mode = "Decode_NW7";
                break;

            case 9:
                mode = "Decode_I2OF5";
                break;

            case 10:
                mode = "Decode_GS1";
                break;

            case 11:
                mode = "Decode_QR";
                break;
        }

        Log.e(TAG, "getDecodeMode: mode => " + mode);
    }

    @Override
    public void OnError(int code) {
        String error = "";

        // Codes not listed here leave error empty, so no dialog appears for them.
        switch (code) {
            case -1:
                error = "Camera could not be operated, probably is used by another application";
                break;

            case -2:
                error = "Scanning timed out";
                break;

            case -3:
                error = "No license found";
                break;

            case -4:
                error = "An error occurred while communicating to the sdk ";
                break;

            case -6:
                error = "Error caused by invalid sequence or parameters specified to the SDK class";
                break;

            case -5:
                error = "Unspecified error";
                break;

            default:
                break;
        }

        if (!TextUtils.isEmpty(error)) {
            BarcodeUtils.showAlertDialog(this, error, this.getResources().getString(R.string.ok), false);
        }
    }

    public void AutoFocus() {
        if(sdk != null)
            sdk.AutoFocus();
    }

    /**
     * An empty input returns false with no message. Otherwise the ID is cut from the first "RO",
     * or from the first "RU" only when no "RO" exists, to the end, in upper case. For example,
     * "abro123" becomes "RO123", and "RU12RO3" becomes "RO3". Returns whatever updateCoolerSN
     * returns.
     */
    private boolean validateData(String coolerID) {
        boolean result = false;

        if(!TextUtils.isEmpty(coolerID)) {
            if (coolerID.toUpperCase().contains("RO")) {
                int stIndex = coolerID.toUpperCase().indexOf("RO");
                result = updateCoolerSN(coolerID.toUpperCase().substring(stIndex, coolerID.length()));
            } else if (coolerID.toUpperCase().contains("RU")) {
                int stIndex = coolerID.toUpperCase().indexOf("RU");
                result = updateCoolerSN(coolerID.toUpperCase().substring(stIndex, coolerID.length()));
            } else {
                BarcodeUtils.showAlertDialog(FrigoglassCoolerSNActivity.this, "Cooler SN is not Valid.", this.getResources().getString(R.string.retry), false);
            }
        }

        return result;
    }

    /**
     * Returns true both when the cooler is already associated and when the next screen is
     * scheduled, so the manual dialog closes in either case. Returns false only for an empty or
     * rejected serial number, or when the association check throws.
     */
    private boolean updateCoolerSN(String coolerSN) {
        boolean result = false;

        if (TextUtils.isEmpty(coolerSN)) {
            BarcodeUtils.showAlertDialog(FrigoglassCoolerSNActivity.this, "Cooler SN is not valid", this.getResources().getString(R.string.retry), false);
        } else if (FrigoglassUtils.isWrongCoolerSN(coolerSN.toUpperCase())){
            BarcodeUtils.showAlertDialog(FrigoglassCoolerSNActivity.this, "Cooler SN is not valid", this.getResources().getString(R.string.retry), false);
        } else {
            try {
                if (Utils.isAssociated(getApplicationContext(), coolerSN.toUpperCase(), null)) {
                    coolerAlreadyAssociated();
                } else {
                    // The next screen starts after 600 ms. finishStart is set before finish() so
                    // that onPause closes the SDK.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent Frigoglass_BTSN = new Intent(FrigoglassCoolerSNActivity.this, FrigoglassBTSNActivity.class);
                            Frigoglass_BTSN.putExtra("Selected_Device", Selected_Device);
                            Frigoglass_BTSN.putExtra("CoolerSN", coolerSN.toUpperCase());
                            startActivity(Frigoglass_BTSN);
                            finishStart = true;
                            FrigoglassCoolerSNActivity.this.finish();
                        }
                    }, 600);
                }
                result = true;
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
                BarcodeUtils.showAlertDialog(FrigoglassCoolerSNActivity.this, "Cooler SN is not valid", this.getResources().getString(R.string.retry), false);
            }
        }
        return result;
    }

    /**
     * The dialog cannot be dismissed by touching outside it or by pressing back, so OK is the only
     * way to continue.
     */
    private void coolerAlreadyAssociated() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.setTitle("Sorry");
        alertDialog.setMessage("Cooler Already Associated, Please Do With Other Cooler.");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Restarts this same screen with the same Selected_Device, which gives a fresh SDK
                // and scan for another cooler. finishStart makes onPause release this instance's
                // SDK.
                Intent i = new Intent(FrigoglassCoolerSNActivity.this, FrigoglassCoolerSNActivity.class);
                i.putExtra("Selected_Device", Selected_Device);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finishStart = true;
                FrigoglassCoolerSNActivity.this.finish();
            }
        });
        alertDialog.show();
    }

    /**
     * Any exception while building the dialog is only printed, and scanning continues underneath.
     */
    private void CoolerSNDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.frigoglass_dialog_serialnumber);
            dialog.setTitle("Enter Cooler SN");

            final EditText edt_SerialNumber = (EditText) dialog.findViewById(R.id.edt_SerialNumber);
            edt_SerialNumber.setMaxLines(1);
            edt_SerialNumber.setSingleLine(true);
            // Typed input is limited to 18 characters on a single line.
            final int MaxLength = 18;
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(MaxLength);
            edt_SerialNumber.setFilters(filterArray);

            Button btn_save = (Button) dialog.findViewById(R.id.btn_save);
            btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(edt_SerialNumber.getText().toString().trim())) {
                        BarcodeUtils.showAlertDialog(FrigoglassCoolerSNActivity.this, "Please Enter Cooler SN\n请输入机器序列号", null, false);
                    } else {
                        MyBugfender.Log.d(TAG, "MANUAL COOLER_SN : " + edt_SerialNumber.getText().toString().trim());
                        // The dialog stays open when validation fails, so the user can correct the
                        // entry after the error alert.
                        if (validateData(edt_SerialNumber.getText().toString().trim())) dialog.dismiss();
                    }
                }
            });

            Button btn_close = (Button) dialog.findViewById(R.id.btn_close);
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * runOnUiThread makes this callback safe to call from any thread, because Scan changes the
     * view hierarchy.
     */
    @Override
    public void startScan() {
        Log.e(TAG, "startScan: ");
        runOnUiThread(new Runnable() {
            public void run() {
                Scan();
            }
        });

    }

    @Override
    public void onError() {
        BarcodeUtils.showAlertDialog(FrigoglassCoolerSNActivity.this, "Cooler SN is not Valid.", this.getResources().getString(R.string.retry), false);
    }
}
