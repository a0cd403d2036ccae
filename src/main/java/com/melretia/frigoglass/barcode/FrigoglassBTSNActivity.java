/*
 * Reads a Bluetooth serial number (BT SN) with the camera scanner SDK, or from a typed dialog,
 * checks it and opens an association screen for it. onCreate reads the device kind and cooler SN
 * from the intent, obtains the SDK license and, when it can, calls Scan, which builds the camera
 * layout. The SDK reports back through OnDecode, OnError and the BarcodeCallback methods; decoded
 * and typed values both go to updateBTSN. That method rejects bad input with a retry dialog, turns
 * the number into a MAC address and routes by Selected_Device. finishStart decides whether onPause
 * or onDestroy stops and closes the SDK.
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
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bugfender.sdk.MyBugfender;
import com.melretia.common.LanguageUtils;
import com.melreTia.frigoglass.FrigoglassFFMBAssociation;
import com.melreTia.frigoglass.FrigoglassSmartTagAssociation;
import com.melreTia.frigoglass.FrigoglassUtils;
import com.melreTia.main.Common;
import com.melreTia.main.R;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.localization.Language;
import com.welvavik.products.inigma_sdk_pro.sdk_pro.CTimedLog;
import com.welvavik.products.inigma_sdk_pro.sdk_pro.SDK;

import java.nio.charset.Charset;

public class FrigoglassBTSNActivity extends Activity implements SDK.Observer, BarcodeCallback {
    private static final String TAG = "FrigoglassBTSN";
    private String fromError = "";
    private static final int SCAN_ID = 1;
    private static final int STOP_ID = 2;
    private static final int ACQUIRE_ID = 3;
    private static final int REVOKE_ID = 4;

    /**
     * Overlay added over the preview in Scan; it stays null until a preview has been built, hence
     * the null check in Stop.
     */
    private AimView aimView = null;
    private SDK sdk = null;
    /**
     * Set to this in the constructor and used as the context inside anonymous listeners and
     * callbacks.
     */
    private FrigoglassBTSNActivity activity = null;
    /**
     * Set to true before each license request, so retry and onCreate do not send a second request
     * while one is marked as in progress.
     */
    private boolean AcquiringLicense = false;
    /**
     * Selects the association screen: 1 opens the smart tag screen and 2 the FFM-B screen. Any
     * other value, including the default 0, gets the generic title, and a valid scan then opens no
     * screen.
     */
    private int Selected_Device = 0;

    private String CoolerSN = "";
    /**
     * Set only in deviceAlreadyAssociated before finish. When true, onPause releases the SDK;
     * otherwise onDestroy does, so each exit path releases it in one place.
     */
    private boolean finishStart = false;
    private Language language = null;

    public FrigoglassBTSNActivity() {
        activity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before the intent is read because onKeyDown and the menu titles depend on it.
        language = Language.getInstance(this, LanguageUtils.getLanguageFile());
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // If the intent has no extras bundle, this line throws and the catch below runs,
                // leaving Selected_Device at 0 and CoolerSN empty.
                Selected_Device = intent.getExtras().getInt("Selected_Device", 0);
                CoolerSN = intent.getStringExtra("CoolerSN");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Selected_Device == 1) {
            setTitle("Scan Smart Tag SN");
        } else if (Selected_Device == 2) {
            setTitle("Scan Sollatek FFM-B SN");
        } else {
            setTitle("Scan BT SN");
        }
        setContentView(R.layout.activity_frigoglass_btsn_barcode);

        // The activity is passed for all three arguments, since it is the Activity, the
        // SDK.Observer and the BarcodeCallback at once.
        sdk = new SDK(this, this, this);
        if (!sdk.IsLicenseValid()) {
            sdk.AcquireLicense();
        }
        Log.e(TAG, "onCreate: sdk.IsLicenseValid() " + sdk.IsLicenseValid());
        // With a network and a license still invalid, only a license request is made here and Scan
        // is left to startScan or retry. In every other online case, scanning starts at once.
        if (Utils.isNetworkAvailable(this)) {
            if (!sdk.IsScanning() && !sdk.IsLicenseValid() && !AcquiringLicense) {
                AcquiringLicense = true;
                sdk.AcquireLicense();
            } else {
                Scan();
            }
        } else {
            // Offline, no license can be fetched, so scanning starts only if the stored license is
            // already valid; otherwise the user is told it is not.
            if (sdk.IsLicenseValid()) {
                Scan();
            } else {
                MyBugfender.Log.d(TAG, "" + activity.getString(R.string.License_not_valid));
                Common.showAlertDialog(activity, activity.getString(R.string.License_not_valid), "Close", true);
            }
        }
        FrigoglassUtils.checkBluetooth(this, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true, so the user can leave this screen only
        // through the menu or the association flow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(getApplicationContext(), language.get("FrigoBackKeyDisabled", "Sorry, Back Key Is Disabled."), Toast.LENGTH_SHORT).show();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Each title comes from the language file with an English fallback; every id looked up
        // must exist in the inflated menu or setTitle fails on null.
        MenuItem action_home = menu.findItem(R.id.action_home);
        action_home.setTitle(language.get("FrigoMenuHome", "Home"));

        MenuItem action_upload_association_data = menu.findItem(R.id.action_upload_association_data);
        action_upload_association_data.setTitle(language.get("FrigoMenuUploadAssociationData", "Upload Association Data"));

        MenuItem action_success_association_info = menu.findItem(R.id.action_success_association_info);
        action_success_association_info.setTitle(language.get("FrigoMenuSuccessAssociationInfo", "Success Association Info"));

        MenuItem action_failure_association_info = menu.findItem(R.id.action_failure_association_info);
        action_failure_association_info.setTitle(language.get("FrigoMenuFailureAssociationInfo", "Failure Association Info"));

        MenuItem action_logout = menu.findItem(R.id.action_logout);
        action_logout.setTitle(language.get("FrigoMenuLogout", "Logout"));

        return true;
    } // onPrepareOptionsMenu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.frigoglass_general, menu);

        return true;
    } // onCreateOptionsMenu


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_logout:
                FrigoglassUtils.Logout(activity, true);
                break;

            case R.id.action_home:
                FrigoglassUtils.goToHome(activity);
                break;

            case R.id.action_upload_association_data:
                FrigoglassUtils.goToUploadAssociationData(activity);
                break;

            case R.id.action_success_association_info:
                FrigoglassUtils.goToSuccessAssociationInfo(activity);
                break;

            case R.id.action_failure_association_info:
                FrigoglassUtils.goToFailAssociationInfo(activity);
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }  // onOptionsItemSelected

    @Override
    protected void onPause() {
        Log.e(TAG, "onPause: ");
        if (finishStart) {
            Stop();
            if (sdk != null)
                sdk.Close();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy: ");
        if (!finishStart) {
            Stop();
            if (sdk != null)
                sdk.Close();
        }
        super.onDestroy();
    }

    /**
     * Called by BarcodeUtils when a retry dialog's button is pressed. It stops the current scan,
     * requests a license at most once while none is marked in progress, then rebuilds the preview
     * through Scan.
     */
    public void retry() {
        Log.e(TAG, "retry: " + fromError + " LicenseValid => " + sdk.IsLicenseValid());
        Stop();
        if (Utils.isNetworkAvailable(activity) && !sdk.IsScanning() && !sdk.IsLicenseValid() && !AcquiringLicense) {
            AcquiringLicense = true;
            sdk.AcquireLicense();
        }
        Scan();
    }


    /**
     * Builds the full-screen preview from the SDK's view, adds the aim overlay, a top banner with
     * the prompt and cooler SN, and a bottom manual-entry button, then makes it the content view.
     * If StartScanning returns null, nothing changes and the earlier layout stays.
     */
    void Scan() {
        // Prepare the parent window
        WindowManager manager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        int width = 0;
        int height = 0;

        width = display.getWidth();
        height = display.getHeight();
        // The preview covers the whole display in pixels; for example, a 1080 by 1920 display
        // gives Rect(0, 0, 1080, 1920).
        Rect previewRect = new Rect(0, 0, width, height);
        CTimedLog.log("StartScanning called");
        ViewGroup sdkViewGroup = sdk.StartScanning(previewRect, 6143, 0, 45);
        CTimedLog.log("StartScanning returned");

        if (sdkViewGroup != null) {
            int maxZoom = sdk.GetMaxZoom();
            // Zooms to half the maximum with integer division; for example, a maximum of 7 gives
            // zoom 3.
            sdk.Zoom(maxZoom / 2);
            aimView = new AimView(this);
            aimView.SetPreviewRect(previewRect);

            sdkViewGroup.addView(aimView);
            aimView.setVisibility(View.VISIBLE);

            // Children are stacked in the order added: the camera view at the bottom, then the
            // banner, then the button on top, so both controls stay above the preview.
            FrameLayout frameLayout = new FrameLayout(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            frameLayout.setLayoutParams(layoutParams);
            frameLayout.addView(sdkViewGroup);

            TextView textView = new TextView(this);
            Button btn = new Button(this);
            textView.setGravity(Gravity.CENTER);
            textView.setText(R.string.scan_bt_serial_number);
            btn.setText(R.string.enter_manually_barcode);
            btn.setGravity(Gravity.CENTER);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            textView.setLayoutParams(params);

            FrameLayout.LayoutParams paramsBtn = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsBtn.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            btn.setLayoutParams(paramsBtn);

            TextView coolerSNTextView = new TextView(this);
            // The cooler SN comes from the intent and is shown here so the user can see which
            // cooler the scanned tag will be paired with.
            coolerSNTextView.setText(getResources().getString(R.string.cooler_sn) + " " + CoolerSN);
            coolerSNTextView.setGravity(Gravity.CENTER);
            FrameLayout.LayoutParams CoolerSNParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            CoolerSNParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            CoolerSNParams.topMargin = 30;

            coolerSNTextView.setLayoutParams(CoolerSNParams);

            LinearLayout textLayout = new LinearLayout(this);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            textLayout.setLayoutParams(linearParams);
            textLayout.setOrientation(LinearLayout.VERTICAL);
            textLayout.setBackgroundColor(getResources().getColor(R.color.light_white_background));
            textLayout.addView(textView);
            textLayout.addView(coolerSNTextView);
            frameLayout.addView(textLayout);

            frameLayout.addView(btn);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BTSNDialog();
                }
            });

            // Replaces the XML layout set in onCreate; each call to Scan builds a fresh view tree.
            setContentView(frameLayout);
        }
    }

    /**
     * Stops the SDK scan and hides the overlay when one exists. onPause, onDestroy and retry call
     * it before releasing the SDK or rescanning.
     */
    void Stop() {
        sdk.Stop();
        if (aimView != null)
            aimView.setVisibility(View.GONE);
    }

    void AcquireLicense() {
        AcquiringLicense = true;
        sdk.AcquireLicense();
    }

    void RevokeLicense() {
        sdk.RevokeLicense();
    }

    /**
     * The SDK may call this off the UI thread, so the work is posted with runOnUiThread. There it
     * can show dialogs, start activities and create the main-thread Handler used in updateBTSN.
     */
    @Override
    public void OnDecode(int type, final int mode, final byte[] content) {
        final Runnable r = new Runnable() {
            @TargetApi(9)
            public void run() {
                // ISO-8859-1 maps each byte to exactly one character, so the digits in the scanned
                // bytes come through unchanged; for example, bytes for 12345678 become "12345678".
                String contentInString = new String(content, Charset.forName("ISO_8859_1"));
                getDecodeMode(mode);
                updateBTSN(contentInString);
            }
        };
        runOnUiThread(r);
    }

    /**
     * Only logs a readable name for the decode mode; each listed mode is a single power of two,
     * and any unlisted value logs an empty name.
     */
    private void getDecodeMode(final int mode) {
        String barcodeType = "";
        switch (mode) {
            case 1:
                barcodeType = "Decode_EAN8";
                break;

            case 2:
                barcodeType = "Decode_EAN13";
                break;

            case 128:
                barcodeType = "Decode_NW7";
                break;

            case 8:
                barcodeType = "Decode_QR";
                break;

            case 4:
                barcodeType = "Decode_EAN128";
                break;

            case 16:
                barcodeType = "Decode_DataMatrix";
                break;

            case 512:
                barcodeType = "Decode_GS1";
                break;

            case 32:
                barcodeType = "Decode_EAN39";
                break;

            case 256:
                barcodeType = "Decode_I2OF5";
                break;

            case 1024:
                barcodeType = "Decode_MICRO_QR";
                break;

            case 64:
                barcodeType = "Decode_PDF";
                break;

            case 4096:
                barcodeType = "Decode_BlackOnWhite";
                break;
        }

        Log.e(TAG, "getDecodeMode: mode => " + barcodeType);
    }


    @Override
    public void OnError(int code) {
        // The error code is ignored; every SDK error shows the same retry dialog and leaves the
        // screen open.
        BarcodeUtils.showAlertDialog(FrigoglassBTSNActivity.this, "BT SN is not valid", getResources().getString(R.string.retry), false);
    }

    /**
     * Guarded because sdk may still be null if this is called before onCreate has built it.
     */
    public void AutoFocus() {
        if (sdk != null) {
            sdk.AutoFocus();
        }
    }

    /**
     * Validates a scanned or typed serial and decides the next screen. Empty text, a serial that
     * FrigoglassUtils.isWrongBTSN flags, and text that is not a long number all show the same
     * retry dialog.
     */
    private void updateBTSN(final String BTSN) {
        MyBugfender.Log.d(TAG, "SCANNED BT_SN : " + BTSN);
        if (TextUtils.isEmpty(BTSN)) {
            BarcodeUtils.showAlertDialog(FrigoglassBTSNActivity.this, "BT SN is not valid", getResources().getString(R.string.retry), false);
        } else if (FrigoglassUtils.isWrongBTSN(BTSN.toUpperCase())) {
            BarcodeUtils.showAlertDialog(FrigoglassBTSNActivity.this, "BT SN is not valid", getResources().getString(R.string.retry), false);
        } else {
            try {
                // Non-numeric text such as "12AB" throws here and ends in the catch below; leading
                // zeros are dropped, so "00012345" becomes 12345.
                long serial = Long.parseLong(BTSN);
                final String MACAddress = Utils.getMacFormat(Utils.getSerialToMac(serial)).toUpperCase();
                MyBugfender.Log.w(TAG, "Bluetooth MacAddress : " + MACAddress);

                // A serial already paired with this cooler leads to the already-associated dialog.
                // Only an unpaired device that Utils reports as available opens an association
                // screen.
                if (Utils.isAssociated(getApplicationContext(), CoolerSN, MACAddress)) {
                    deviceAlreadyAssociated();
                } else if (Utils.isDeviceAvailableForAssociation(getApplicationContext(), MACAddress)) {
                    // Runs 600 ms later on the UI thread's looper; updateBTSN's callers, the
                    // OnDecode runnable and the save button, all run on that thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Selected_Device == 1) {
                                Intent intent = new Intent(FrigoglassBTSNActivity.this, FrigoglassSmartTagAssociation.class);
                                intent.putExtra("Selected_Device", Selected_Device);
                                intent.putExtra("CoolerSN", CoolerSN);
                                intent.putExtra("BTSN", BTSN.toUpperCase());
                                intent.putExtra("MACADDRESS", MACAddress);
                                startActivity(intent);
                                // Finishing leaves finishStart false, so onDestroy stops and
                                // closes the SDK.
                                finish();
                            } else if (Selected_Device == 2) {
                                Intent intent = new Intent(FrigoglassBTSNActivity.this, FrigoglassFFMBAssociation.class);
                                intent.putExtra("Selected_Device", Selected_Device);
                                intent.putExtra("CoolerSN", CoolerSN);
                                intent.putExtra("BTSN", BTSN.toString());
                                intent.putExtra("MACADDRESS", MACAddress);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }, 600);
                } else {
                    Common.showAlertDialog(activity, "Device is not available for association.", null, false);
                }
            } catch (Exception e) {
                // Any failure in parsing, MAC conversion or the association checks is logged and
                // shown as the same retry dialog.
                MyBugfender.Log.e(TAG, e);
                BarcodeUtils.showAlertDialog(FrigoglassBTSNActivity.this, "BT SN is not valid", getResources().getString(R.string.retry), false);
            }
        }
    }

    //Enter BT SN Dialog
    private void BTSNDialog() {
        // Manual entry: a numeric keyboard, one line and at most 8 characters, so a ninth digit is
        // rejected as it is typed.
        try {
            final Dialog dialog = new Dialog(activity);
            dialog.setContentView(R.layout.frigoglass_dialog_serialnumber);
            dialog.setTitle("Enter BT SN");

            final EditText edt_SerialNumber = (EditText) dialog.findViewById(R.id.edt_SerialNumber);
            edt_SerialNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
            edt_SerialNumber.setMaxLines(1);
            edt_SerialNumber.setSingleLine(true);
            int MaxLength = 8;
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(MaxLength);
            edt_SerialNumber.setFilters(filterArray);

            Button btn_save = (Button) dialog.findViewById(R.id.btn_save);
            btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blank or whitespace-only input shows a prompt and keeps this dialog open;
                    // otherwise the trimmed text is validated and the dialog closes.
                    if (TextUtils.isEmpty(edt_SerialNumber.getText().toString().trim())) {

                        BarcodeUtils.showAlertDialog(activity, "Please Enter BT SN", null, false);
                    } else {
                        updateBTSN(edt_SerialNumber.getText().toString().trim());

                        dialog.dismiss();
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
     * Non-cancelable notice whose OK button returns to the cooler SN screen with the same device
     * kind.
     */
    private void deviceAlreadyAssociated() {
        AlertDialog alertDialog = new AlertDialog.Builder(FrigoglassBTSNActivity.this).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.setTitle("Sorry");
        alertDialog.setMessage("Device Already Associated, Please Do With Other Device.");
        alertDialog.setButton(Dialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(FrigoglassBTSNActivity.this, FrigoglassCoolerSNActivity.class);
                intent.putExtra("Selected_Device", Selected_Device);
                startActivity(intent);
                // Set before finish so that onPause, not onDestroy, stops and closes the SDK on
                // this exit.
                finishStart = true;
                finish();

            }
        });
        alertDialog.show();
    }

    /**
     * Scan builds views, so this callback posts it to the UI thread rather than running it on the
     * caller's thread.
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

    /**
     * Shows the retry dialog without finishing, so a retry press restarts scanning through retry.
     */
    @Override
    public void onError() {
        BarcodeUtils.showAlertDialog(FrigoglassBTSNActivity.this, "BT SN is not Valid.", getResources().getString(R.string.retry), false);
    }
}
