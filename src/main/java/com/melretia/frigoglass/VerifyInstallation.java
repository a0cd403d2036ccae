/*
 * Confirms a cooler's installation by watching the door state that one Bluetooth LE device
 * reports. The device is chosen by the MAC address passed in the launching intent. onCreate reads
 * the extras, fills the labels and starts a scan limited to that address. Scan results reach
 * onDeviceFound, which hands matching devices to updateUI on the main thread. updateUI remembers
 * whether the door has been seen open; when it then sees the door closed, it stops the scan and
 * shows a confirmation dialog whose button moves on to FGAssociationCoolerSN. The back key also
 * moves on to that screen, carrying the same Selected_Device value.
 */
package com.melretia.frigoglass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.databinding.DataBindingUtil;

import com.bugfender.sdk.MyBugfender;
import com.melretia.frigoglass.base.BaseActivity;
import com.melretia.frigoglass.utils.FGUtils;
import com.melreTia.main.Common;
import com.melretia.main.R;
import com.melretia.main.databinding.ActivityVerifyInstallationBinding;
import com.zendeto.androidlelibrary.ble.BluetoothLeDeviceStore;
import com.zendeto.androidlelibrary.ble.BluetoothLeScanner;
import com.zendeto.androidlelibrary.ble.ScanType;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceModel;
import com.zendeto.androidlelibrary.localization.Language;

import java.util.Locale;

public class VerifyInstallation extends BaseActivity implements ScannerCallback {

    private static final String TAG = "VerifyInstallation";


    private ActivityVerifyInstallationBinding binding;
    /**
     * Owned by this screen. It is stopped and released once verification succeeds, and again in
     * onDestroy.
     */
    private BluetoothLeScanner mScanner;
    /**
     * Target device address taken from the MACADDRESS extra. It stays null if the extra is absent;
     * in that case no scan starts and an alert is shown instead.
     */
    private String macAddress = null;
    private Language language = null;
    /**
     * Latch that becomes true the first time a matching result reports the door open. It is never
     * reset, so a later closed report completes verification.
     */
    boolean isDoorStatusOpened = false;
    /**
     * Taken from the Selected_Device extra, defaulting to 0, and only passed on to the next
     * screen.
     */
    private int selectedDevice ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_verify_installation);
        setLogoInActionBar(binding.toolBarLayout.toolbar);
        binding.toolBarLayout.title.setText(getString(R.string.application_name));
        try {
            // A failure while building the subtitle is printed and ignored, so the rest of the
            // screen still loads.
            binding.toolBarLayout.subTitle.setText(FGUtils.getTitle(this,"Verify Installation"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        language = Language.getInstance();

        try {
            selectedDevice = getIntent().getIntExtra("Selected_Device", 0);
            macAddress = getIntent().getStringExtra("MACADDRESS");
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }

        // The scanner receives this activity both as its context and as the ScannerCallback that
        // gets onDeviceFound, onScanFinished and onScanFailed.
        mScanner = new BluetoothLeScanner(TAG, this, this, false,false);

        binding.txtMacAddressLabel.setText(language.get("FrigoMACAddress", "MAC Address"));
        // %S is Java's upper-case string conversion, so with the default texts this reads "Please
        // OPEN/CLOSE the door to verify installation". Locale.ENGLISH fixes the upper-casing
        // rules.
        binding.txtStatus.setText(String.format(Locale.ENGLISH,language.get("FrigoPleaseVerifyInstallation", "Please %S the door to verify installation"),language.get("FrigoDoorOpenClose", "open/close")));
        binding.txtDoorStatusValue.setText(language.get("FrigoDoorOpen", "Open"));
        // The address is shown upper-cased; a missing address shows as an empty string.
        binding.txtMacAddressValue.setText(macAddress == null ? "" : macAddress.toUpperCase());

        // TextUtils.isEmpty treats both a null and an empty address as missing.
        if (!TextUtils.isEmpty(macAddress)) {

            // The scan filter gets the upper-cased address, and onDeviceFound compares again
            // without regard to case.
            mScanner.setSpecificMacAddressForScanning(macAddress.toUpperCase());
            mScanner.startScanDevice(-1, true, ScanType.SmartDevices);

        } else {
            // Without an address no scan is started, so this alert is all the screen does.
            Common.showAlertDialog(VerifyInstallation.this,
                    language.get("FrigoMacCannotBeBlank", "Mac Address cannot be blank"),
                    null,
                    false);
        }

    }

    /**
     * Ignores results that lack a device or store. It also ignores any device whose trimmed
     * address differs from macAddress when case is ignored.
     */
    @Override
    public void onDeviceFound(BluetoothLeScanner scanner, BluetoothLeDeviceStore mDeviceStore, SmartDevice device, Context context, boolean thirdpartyScanEnable, SmartDeviceModel smartDeviceModel) {
        if (device != null && mDeviceStore != null) {
            if (!TextUtils.isEmpty(macAddress)) {
                String address = device.getAddress().trim();
                if (macAddress.equalsIgnoreCase(address)) {
                    // runOnUiThread runs the update on the main thread, where views may be
                    // changed, whichever thread delivered the result.
                    VerifyInstallation.this.runOnUiThread(() -> updateUI(device));
                }

            }

        }
    }

    /**
     * Shows the current door state and decides when verification is complete. Trace for results
     * closed, open, closed: the first closed leaves the latch false, open sets it, and the next
     * closed shows the dialog. A closed result that comes before any open result never completes
     * verification.
     */
    private void updateUI(SmartDevice device) {
        if (device != null) {

            boolean isCurrentDoorStatus = device.isDoorOpen();

            if (isCurrentDoorStatus) {
                isDoorStatusOpened = true;
            }
            binding.txtDoorStatusValue.setText(isCurrentDoorStatus ? language.get("FrigoDoorOpen", "Open") : language.get("FrigoDoorClose", "Close"));
            // The instruction text is reset to the same prompt on every matching result.
            binding.txtStatus.setText(String.format(Locale.ENGLISH,language.get("FrigoPleaseVerifyInstallation", "Please %S the door to verify installation"),language.get("FrigoDoorOpenClose", "open/close")));
            // Installation counts as verified once the door was seen open and is now closed
            if (isDoorStatusOpened && !isCurrentDoorStatus) {
                // Scanning is stopped and released before the dialog appears, so the scanner is
                // not left running while the user reads it.
                if (mScanner != null) {
                    mScanner.stopScanDevice();
                    mScanner.onDestroy();
                }
                // Only this dialog's button leads from a successful check to the next screen.
                Common.showAlertDialog(VerifyInstallation.this,
                        language.get("FrigoInfo", "Info"),
                        language.get("FrigoInstallationVerified", "Installation verified successfully."),
                        null,
                        false
                        , (dialog, which) -> {
                            dialog.dismiss();
                            gotoNextScreen();
                        });
            }
        }
    }

    /**
     * Only logged; nothing here restarts scanning.
     */
    @Override
    public void onScanFinished(BluetoothLeScanner scanner, BluetoothLeDeviceStore mDeviceStore, Context context, boolean thirdpartyScanEnable) {
        Log.d(TAG, "onScanFinished: ");
    }

    /**
     * Only logged; nothing here restarts scanning or tells the user.
     */
    @Override
    public void onScanFailed(BluetoothLeScanner scanner, BluetoothLeDeviceStore deviceStore, Context context, boolean thirdPartyScan, int errorCode) {
        Log.d(TAG, "onScanFailed: ");
    }

    /**
     * Opens FGAssociationCoolerSN with the same Selected_Device value and then finishes this
     * screen.
     */
    private void gotoNextScreen(){
        // Once finish() has run, isFinishing() returns true. A second call, for example from both
        // the dialog and the back key, therefore starts no second screen.
        if (!isFinishing()){
            Intent intent = new Intent(this, FGAssociationCoolerSN.class);
            intent.putExtra("Selected_Device",selectedDevice);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Back navigation leads forward to the next screen before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        gotoNextScreen();
        super.onBackPressed();
    }

    /**
     * The hardware back key is consumed here by returning true and is sent to gotoNextScreen.
     * Every other key keeps the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            gotoNextScreen();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops and releases the scanner when the screen goes away, including when verification never
     * completed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mScanner != null) {
            mScanner.stopScanDevice();
            mScanner.onDestroy();
        }
    }
}
