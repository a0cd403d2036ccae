/*
 * Runs one on-site association of a single BLE device, found by the MAC address passed in the
 * launching Intent, with a cooler serial number. The activity scans only for that address and
 * connects. It then loads the device type's default configuration and the device's own beacon
 * identifiers from SQLite. A step machine sends one configuration command at a time and waits for
 * that command's reply or timeout before moving on. A failed or timed-out step ends in a dialog
 * that rescans; the last step saves local records, cycles the Bluetooth adapter and, when online,
 * uploads the stored associations row by row on a background task.
 */
package com.melretia.frigoglass;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.bugfender.sdk.MyBugfender;
import com.bugfender.sdk.UserFeedback;
import com.melretia.frigoglass.base.BaseActivity;
import com.melretia.frigoglass.utils.FGUtils;
import com.melreTia.main.Common;
import com.melretia.main.R;
import com.melretia.main.databinding.ActivityJeaAssociationBinding;
import com.melretia.main.databinding.DialogMessageBinding;
import com.melretia.main.databinding.DialogUploadAssociationBinding;
import com.melretia.network.FGApiCallbackImpl;
import com.zendeto.androidlelibrary.ble.BluetoothLeDeviceStore;
import com.zendeto.androidlelibrary.ble.BluetoothLeScanner;
import com.zendeto.androidlelibrary.ble.BluetoothUtils;
import com.zendeto.androidlelibrary.ble.ScanType;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceCallback;
import com.zendeto.androidlelibrary.ble.SmartDeviceManager;
import com.zendeto.androidlelibrary.ble.SmartDeviceModel;
import com.zendeto.androidlelibrary.ble.SmartDeviceUtils;
import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.DateUtils;
import com.zendeto.androidlelibrary.config.HarborCredentials;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.model.BLETagModel;
import com.zendeto.androidlelibrary.model.CommandDataModel;
import com.zendeto.androidlelibrary.model.HttpModel;
import com.zendeto.androidlelibrary.reader.BinaryReader;
import com.zendeto.androidlelibrary.sqlite.SqLiteAssignedDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteFailAssignedDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteSmartDeviceTypeConfigModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteSuccessAssociatedDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteUnassignedDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteWhiteListDeviceModel;
import com.zendeto.androidlelibrary.webservice.SmartDeviceDefaultConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class FGJEAAssociation extends BaseActivity implements ScannerCallback, SmartDeviceCallback {
    /**
     * Also passed as the name argument of the BluetoothLeScanner built in onCreate, so both use
     * this tag.
     */
    private static final String TAG = "FFGJEA";
    /**
     * Views of the activity layout, bound in onCreate before any other UI work; the status line,
     * progress bar, connection icon and step rows are all updated through it.
     */
    private ActivityJeaAssociationBinding binding;
    /**
     * Bound only by showUploadAssociationDialog. updateMessage, updateCurrentUploadingCount and
     * the two counter methods write into it, so they may run only after the upload task's
     * onPreExecute has built the dialog.
     */
    private DialogUploadAssociationBinding dialogBinding;
    private Language language = null;

    //Data
    private int selectedDevice = 0;
    /**
     * Cooler serial number from the CoolerSN extra. It fills edtCoolerSN and becomes the whitelist
     * row's CoolerId in saveOfflineAssociation, while the serial written to the device is read
     * back from the edit field when that step runs.
     */
    private String coolerSN = "";
    private String deviceSerialNumber = "";
    /**
     * Target MAC from the MACADDRESS extra. The scanner is narrowed to it, and onDeviceFound also
     * compares against it ignoring case; while it is empty no scan hit is accepted.
     */
    private String macAddress = "";

    //BLE Related
    private BluetoothLeScanner mScanner;
    /**
     * Sends commands to the device and reports back through this activity's SmartDeviceCallback
     * methods. It is destroyed and set to null in onDestroy, which is why callers check for null
     * first.
     */
    private SmartDeviceManager connectionManager = null;
    /**
     * Bound to the main looper in onCreate. Step transitions, the 600 ms command delay, the
     * command timeout and the scan timer are all posted here, so they run one after another on the
     * UI thread.
     */
    private Handler mHandler = null;
    /**
     * False until onConnect fires for the current attempt, because connect() resets it.
     * onDisconnect uses it so that a link dropping before it ever connected opens the retry dialog
     * once per attempt. cancelCommand clears it when no configuration is running.
     */
    private boolean isConnectedSingleTime = false;
    /**
     * Milliseconds each command may take before cancelCommand fires. fetchData passes it to
     * executeCommand, and the clock starts only inside executeCommand's delayed task.
     */
    private int defaultCommandTimeout = 5000;
    /**
     * Last command handed to the manager, kept so the timeout message can name it.
     */
    private Commands mCurrentCommand = null;

    //JEA Commands
    private boolean isConfigurationRunning = false;
    /**
     * Maps a step to its status icon; rebuilt by makeCommandList. START, FAIL, DO_ASSOCIATION and
     * the advertisement step not chosen by the preference have no entry.
     * updateExecutionCommandStatus ignores such steps and does not advance the machine for them.
     */
    private HashMap<ProcessStepInstallationCommand, ImageView> installationCommandImageViewKeyList = new HashMap<>();
    /**
     * Title views keyed the same way. A step needs an entry in both maps before its result is
     * drawn and the machine moves on.
     */
    private HashMap<ProcessStepInstallationCommand, TextView> installationCommandTextViewKeyList = new HashMap<>();
    /**
     * Built per connection in initExecuteForAssociation from the type's JSON config, then overlaid
     * with per-device beacon values. Most command builders read its fields, so the step machine
     * must not run before it is set.
     */
    private SmartDeviceDefaultConfiguration smartDeviceDefaultConfiguration;

    //For BLE Scan
    private boolean isDeviceFoundInScan = false;

    // For BLE Scan & Connection Starts
    private final Runnable cancelCommand = new Runnable() {
        // Timeout armed by executeCommand for each command. A reply, a disconnect, the next
        // executeCommand or onDestroy removes it. During configuration it reports the awaited step
        // as failed, which routes the machine to FAIL; outside configuration it drops the link.
        // Builders also post it directly when they cannot build a payload.
        @Override
        public void run() {
            try {
                sendUpdate(mCurrentCommand.toString() + ": Timed out", false, true);
                binding.progressBar.setIndeterminate(false);
                if (isConfigurationRunning) {
                    updateExecutionCommandStatus(currentStepSetCommandDetail, false);
                } else {
                    // With the flag cleared before the disconnect, onDisconnect treats the attempt
                    // as never connected and shows the retry dialog.
                    isConnectedSingleTime = false;
                    if (connectionManager != null) {
                        connectionManager.disconnect(false);
                    }
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
    };

    /**
     * Steps of the configuration sequence. The real order is set by nextStepSetCommands and
     * follows this declaration up to SAVE_ASSOCIATE_STATUS_WITH_TIME. After that only one of
     * ADVERTISEMENT_OFF or ADVERTISEMENT_ON runs, chosen by the association-place preference, and
     * then DO_ASSOCIATION. FAIL is entered when a mapped step reports failure.
     */
    private enum ProcessStepInstallationCommand {
        START,
        SET_REAL_TIME_CLOCK,
        HEARTBEAT_INTERVAL,
        ADVERTISEMENT_FREQUENCY,
        GLOBAL_TX_POWER,
        FRAME_TYPE,
        IBEACON_UUID,
        IBEACON_MAJOR_MINOR,
        IBEACON_BROADCAST,
        EDDYSTONE_UID,
        EDDYSTONE_UID_BROADCAST,
        EDDYSTONE_URL,
        EDDYSTONE_URL_BROADCAST,
        EDDYSTONE_TLM_BROADCAST,
        BATTERY_MODE_TIMEOUT,
        SAVE_SCANNED_COOLER_SN,
        SAVE_ASSOCIATE_STATUS_WITH_TIME,
        ADVERTISEMENT_OFF,
        ADVERTISEMENT_ON,
        FAIL,
        DO_ASSOCIATION
    }

    /**
     * Step the machine executes next. nextStepSetCommands advances it. It is forced to FAIL by a
     * failed step, to START by fail() and initExecuteForAssociation, and to DO_ASSOCIATION by
     * doAssociation.
     */
    private ProcessStepInstallationCommand currentStepSetCommand = ProcessStepInstallationCommand.START;
    /**
     * Step whose result is awaited. It is copied from currentStepSetCommand on each advance and
     * passed to updateExecutionCommandStatus by replies, timeouts and disconnects. It still names
     * the failed step while that failure is drawn, after currentStepSetCommand has already become
     * FAIL.
     */
    private ProcessStepInstallationCommand currentStepSetCommandDetail = ProcessStepInstallationCommand.START;

    /**
     * Moves currentStepSetCommand one step forward and posts executeCurrentStepSetCommands, so
     * each transition is a separate main-thread message rather than a nested call. FAIL and
     * DO_ASSOCIATION map to themselves, so running this again after either one keeps the machine
     * there.
     */
    private Runnable nextStepSetCommands = new Runnable() {
        @Override
        public void run() {
            try {
                switch (currentStepSetCommand) {
                    case START:
                        currentStepSetCommand = ProcessStepInstallationCommand.SET_REAL_TIME_CLOCK;
                        break;
                    case SET_REAL_TIME_CLOCK:
                        currentStepSetCommand = ProcessStepInstallationCommand.HEARTBEAT_INTERVAL;
                        break;
                    case HEARTBEAT_INTERVAL:
                        currentStepSetCommand = ProcessStepInstallationCommand.ADVERTISEMENT_FREQUENCY;
                        break;
                    case ADVERTISEMENT_FREQUENCY:
                        currentStepSetCommand = ProcessStepInstallationCommand.GLOBAL_TX_POWER;
                        break;
                    case GLOBAL_TX_POWER:
                        currentStepSetCommand = ProcessStepInstallationCommand.FRAME_TYPE;
                        break;
                    case FRAME_TYPE:
                        currentStepSetCommand = ProcessStepInstallationCommand.IBEACON_UUID;
                        break;
                    case IBEACON_UUID:
                        currentStepSetCommand = ProcessStepInstallationCommand.IBEACON_MAJOR_MINOR;
                        break;
                    case IBEACON_MAJOR_MINOR:
                        currentStepSetCommand = ProcessStepInstallationCommand.IBEACON_BROADCAST;
                        break;
                    case IBEACON_BROADCAST:
                        currentStepSetCommand = ProcessStepInstallationCommand.EDDYSTONE_UID;
                        break;
                    case EDDYSTONE_UID:
                        currentStepSetCommand = ProcessStepInstallationCommand.EDDYSTONE_UID_BROADCAST;
                        break;
                    case EDDYSTONE_UID_BROADCAST:
                        currentStepSetCommand = ProcessStepInstallationCommand.EDDYSTONE_URL;
                        break;
                    case EDDYSTONE_URL:
                        currentStepSetCommand = ProcessStepInstallationCommand.EDDYSTONE_URL_BROADCAST;
                        break;
                    case EDDYSTONE_URL_BROADCAST:
                        currentStepSetCommand = ProcessStepInstallationCommand.EDDYSTONE_TLM_BROADCAST;
                        break;
                    case EDDYSTONE_TLM_BROADCAST:
                        currentStepSetCommand = ProcessStepInstallationCommand.BATTERY_MODE_TIMEOUT;
                        break;
                    case BATTERY_MODE_TIMEOUT:
                        currentStepSetCommand = ProcessStepInstallationCommand.SAVE_SCANNED_COOLER_SN;
                        break;
                    case SAVE_SCANNED_COOLER_SN:
                        currentStepSetCommand = ProcessStepInstallationCommand.SAVE_ASSOCIATE_STATUS_WITH_TIME;
                        break;
                    case SAVE_ASSOCIATE_STATUS_WITH_TIME:
                        // Place 0 selects the ADVERTISEMENT_OFF step and place 1 the
                        // ADVERTISEMENT_ON step. onCreate and makeCommandList make the same choice
                        // for the visible and mapped row.
                        if (SPreferences.getAssociationPlace(getApplicationContext()) == 0) {
                            currentStepSetCommand = ProcessStepInstallationCommand.ADVERTISEMENT_OFF;
                        } else if (SPreferences.getAssociationPlace(getApplicationContext()) == 1) {
                            currentStepSetCommand = ProcessStepInstallationCommand.ADVERTISEMENT_ON;
                        }
                        break;
                    case ADVERTISEMENT_OFF:
                    case ADVERTISEMENT_ON:
                    case DO_ASSOCIATION:
                        // Both advertisement steps lead to DO_ASSOCIATION, so it follows whichever
                        // advertisement step ran.
                        currentStepSetCommand = ProcessStepInstallationCommand.DO_ASSOCIATION;
                        break;
                    case FAIL:
                        currentStepSetCommand = ProcessStepInstallationCommand.FAIL;
                        break;
                }

                // The awaited step is set equal to the new step before it executes, so its reply
                // or timeout is drawn on the right row.
                currentStepSetCommandDetail = currentStepSetCommand;
                mHandler.post(executeCurrentStepSetCommands);
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
    };

    /**
     * Runs the builder for the current step. The command builders end in fetchData, whose reply or
     * timeout returns through updateExecutionCommandStatus, and that posts nextStepSetCommands,
     * closing the loop.
     */
    private Runnable executeCurrentStepSetCommands = () -> {
        switch (currentStepSetCommand) {
            // START sends nothing and moves straight on to setting the clock.
            case START:
                if (mHandler != null) {
                    mHandler.post(nextStepSetCommands);
                }
                break;

            case SET_REAL_TIME_CLOCK:
                setRealTimeClock();
                break;

            case HEARTBEAT_INTERVAL:
                updateHeartbeatInteral();
                break;

            case ADVERTISEMENT_FREQUENCY:
                updateAdvertisementFrequency();
                break;

            case GLOBAL_TX_POWER:
                updateGlobalTXPower();
                break;

            case FRAME_TYPE:
                eddyStoneFrameTypeCommand();
                break;

            case IBEACON_UUID:
                eddyStoneIbeaconUUIDCommand();
                break;

            case IBEACON_MAJOR_MINOR:
                eddyStoneIbeaconMajorMinorCommand();
                break;

            case IBEACON_BROADCAST:
                eddyStoneIbeaconBroadcastCommand();
                break;

            case EDDYSTONE_UID:
                eddyStoneUidCommand();
                break;

            case EDDYSTONE_UID_BROADCAST:
                eddyStoneUidBroadcastCommand();
                break;

            case EDDYSTONE_URL:
                updateEddystoneUrlCommand();
                break;

            case EDDYSTONE_URL_BROADCAST:
                eddyStoneUrlBroadcastCommand();
                break;

            case EDDYSTONE_TLM_BROADCAST:
                eddyStoneTlmBroadcastCommand();
                break;

            case BATTERY_MODE_TIMEOUT:
                setBatteryModeTimeout();
                break;

            case SAVE_SCANNED_COOLER_SN:
                saveScannedCoolerSN();
                break;

            case SAVE_ASSOCIATE_STATUS_WITH_TIME:
                saveAssociateStatusWithTime();
                break;

            case ADVERTISEMENT_OFF:
                setAdvertisementOFF();
                break;

            case ADVERTISEMENT_ON:
                setAdvertisementON();
                break;

            // FAIL and DO_ASSOCIATION send no command and post no further step, so the machine
            // stops at either one.
            case FAIL:
                fail();
                break;

            case DO_ASSOCIATION:
                doAssociation();
                break;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        language = Language.getInstance();

        binding = DataBindingUtil.setContentView(this, R.layout.activity_jea_association);
        // Any missing extra keeps its empty default. Selected_Device is only carried on to the
        // next screen by gotoNextScreen.
        if (getIntent() != null && getIntent().getExtras() != null) {
            selectedDevice = getIntent().getExtras().getInt("Selected_Device", 0);
            coolerSN = getIntent().getExtras().getString("CoolerSN", "");
            deviceSerialNumber = getIntent().getExtras().getString("BTSN", "");
            macAddress = getIntent().getExtras().getString("MACADDRESS", "");
        }

        setLogoInActionBar(binding.toolBarLayout.toolbar);
        binding.toolBarLayout.title.setText(getString(R.string.application_name));
        // If the title lookup throws, only the subtitle stays unset.
        try {
            binding.toolBarLayout.subTitle.setText(FGUtils.getTitle(this, "JEA Association"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        binding.txtCoolerSNLabel.setText(language.get("FrigoCoolerSN", "COOLER SN"));
        binding.txtBTSNLabel.setText(language.get("FrigoBTSN", "BT SN"));
        binding.txtMACAddressLabel.setText(language.get("FrigoMACAddress", "MAC Address") + " :");

        binding.edtCoolerSN.setText(coolerSN);
        binding.edtBTSN.setText(deviceSerialNumber);
        binding.txtMacaddress.setText(macAddress);

        // Only one advertisement row is shown; a preference value other than 0 or 1 leaves both
        // rows as the layout defines them.
        if (SPreferences.getAssociationPlace(getApplicationContext()) == 0) {
            binding.layoutSetAdvertisementOFF.setVisibility(View.VISIBLE);
            binding.layoutSetAdvertisementON.setVisibility(View.GONE);
        } else if (SPreferences.getAssociationPlace(getApplicationContext()) == 1) {
            binding.layoutSetAdvertisementOFF.setVisibility(View.GONE);
            binding.layoutSetAdvertisementON.setVisibility(View.VISIBLE);
        }

        //For BLE
        connectionManager = new SmartDeviceManager(this, this, true);
        connectionManager.setMaxAttempts(2);
        // Scanning is narrowed to the target MAC here, and onDeviceFound still rechecks each
        // address.
        mScanner = new BluetoothLeScanner(TAG, this, getApplicationContext(), false, false);
        mScanner.setSpecificMacAddressForScanning(macAddress);
        mHandler = new Handler(getMainLooper());

        // Step icons start as pending and both step maps are filled before the first scan begins.
        makeCommandList();
        scanToConnect();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed with a toast, so the activity is left only through the menu, the
        // dialogs or gotoNextScreen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(getApplicationContext(), language.get("FrigoBackKeyDisabled", "Sorry, Back Key Is Disabled."), Toast.LENGTH_SHORT).show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Titles are replaced with localized strings each time the menu is prepared.
        menu.findItem(R.id.action_home).setTitle(language.get("FrigoMenuHome", "Home"));
        menu.findItem(R.id.action_upload_association_data).setTitle(language.get("FrigoMenuUploadAssociationData", "Upload Association Data"));
        menu.findItem(R.id.action_success_association_info).setTitle(language.get("FrigoMenuSuccessAssociationInfo", "Success Association Info"));
        menu.findItem(R.id.action_failure_association_info).setTitle(language.get("FrigoMenuFailureAssociationInfo", "Failure Association Info"));
        menu.findItem(R.id.action_logout).setTitle(language.get("FrigoMenuLogout", "Logout"));
        menu.findItem(R.id.action_association_overview).setTitle(language.get("FrigoMenuAssociationOverview", "Association Overview"));
        menu.findItem(R.id.action_user_feedback).setTitle(language.get("FrigoMenuUserFeedback", "User Feedback"));
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.frigoglass_general, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each item navigates through FGUtils or opens user feedback; the super call still runs
        // afterwards.
        switch (item.getItemId()) {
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

    //For BLE Scan Starts
    private void scanToConnect() {
        // Restarts scanning from scratch. Any running scan and timer stop first; then the timer
        // restarts at 00:00 and a 60000 ms scan of type JEAInstallation begins. It runs at
        // start-up and as the retry action of the not-found, step-failure and reconnect dialogs.
        if (mScanner != null) {
            stopTimer();

            // Marked as found so that the callback of the stopped scan does not show the error dialog
            isDeviceFoundInScan = true;
            mScanner.stopScanDevice();
            binding.progressBar.setIndeterminate(true);
            startTimer();

            // Cleared again for the new scan, so that scan's finish or failure without a match
            // brings up the not-found dialog.
            isDeviceFoundInScan = false;
            mScanner.startScanDevice(60000, true, ScanType.JEAInstallation);
        }
    }

    @Override
    public void onDeviceFound(BluetoothLeScanner scanner, BluetoothLeDeviceStore mDeviceStore, SmartDevice smartDevice, Context context, boolean enableWellington, SmartDeviceModel smartDeviceModel) {
        // Handles each scan hit on the UI thread. A hit counts only when its trimmed address
        // equals macAddress ignoring case, so a lower-case address still matches the same address
        // in capitals. On a match the scan and timer stop and a connection starts.
        runOnUiThread(() -> {
            try {
                if (smartDevice != null && mDeviceStore != null && !TextUtils.isEmpty(macAddress)) {

                    String newMacAddress = smartDevice.getAddress().trim();

                    if (macAddress.equalsIgnoreCase(newMacAddress)) {
                        MyBugfender.Log.w(TAG, "Device Available MACAddress : " + newMacAddress);
                        isDeviceFoundInScan = true;
                        binding.progressBar.setIndeterminate(false);
                        if (mScanner != null) {
                            stopTimer();
                            mScanner.stopScanDevice();
                        }
                        // Kept in a shared static field, because initExecuteForAssociation,
                        // connectionRetry and fetchData read the device from there rather than
                        // from a parameter.
                        Utils.smartDeviceForDashboardActivity = smartDevice;
                        connect(Utils.smartDeviceForDashboardActivity);

                    } else {
                        Log.w(TAG, "Device MACAddress Not Match : " + newMacAddress);
                    }
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        });
    }

    @Override
    public void onScanFinished(BluetoothLeScanner scanner, BluetoothLeDeviceStore mDeviceStore, Context context, boolean enableWellington) {
        MyBugfender.Log.w(TAG, "onScanFinished");
        stopScanProcess();
    }

    @Override
    public void onScanFailed(BluetoothLeScanner scanner, BluetoothLeDeviceStore mDeviceStore, Context context, boolean enableWellington, int errorCode) {
        stopScanProcess();
    }

    /**
     * Common end of a scan, reached on finish or failure. It shows the not-found dialog (code 61)
     * only when no matching device was seen and the activity is not finishing. Dismissing that
     * dialog scans again; after a match the flag suppresses the dialog.
     */
    private void stopScanProcess() {
        stopTimer();

        binding.progressBar.setIndeterminate(false);

        if (!isFinishing()) {
            if (!isDeviceFoundInScan) {
                FGUtils.showCustomErrorOrAlertMessageDialog(this,
                        61,
                        "FF0000",
                        true, di -> scanToConnect());
            }
        }
    }
    //For BLE Scan Ends

    private void connect(SmartDevice device) {

        try {
            // A new attempt starts with both flags false and the step rows back to pending, so
            // results from an earlier attempt do not carry over.
            isConnectedSingleTime = false;
            isConfigurationRunning = false;
            binding.progressBar.setIndeterminate(true);

            makeCommandList();
            isConnected(false);

            if (device != null) {
                // The password comes from Utils.getBLEPassword for this MAC and is set on the
                // device before the manager connects.
                device.setPassword(Utils.getBLEPassword(getApplicationContext(), device.getAddress().trim(), null));
                sendUpdate(language.get("ConnectingTo", "Connecting To") + " : " + device.getSerialNumber(), true, false);
                if (connectionManager != null) {
                    connectionManager.connect(device);
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Only switches the status text, icon colour and icon image; it does not query the link.
     */
    private void isConnected(boolean value) {
        if (value) {
            binding.txtDeviceStatus.setText(language.get("FrigoDeviceStatusConnected", "Device Status : CONNECTED"));
            binding.imgBleStatus.setColorFilter(getResources().getColor(R.color.green));
            binding.imgBleStatus.setImageResource(R.drawable.ic_bluetooth_connected_black_24dp);
        } else {
            binding.txtDeviceStatus.setText(language.get("FrigoDeviceStatusDisconnected", "Device Status : DISCONNECTED"));
            binding.imgBleStatus.setColorFilter(getResources().getColor(R.color.coke_red));
            binding.imgBleStatus.setImageResource(R.drawable.ic_bluetooth_disabled_black_24dp);
        }
    }

    @Override
    public void onConnect(SmartDevice smartDevice) {
        // The flag is set before the thread hop, so a disconnect handled later does not open the
        // retry dialog for this attempt.
        sendUpdate(language.get("Connected", "Connected"), true, true);
        isConnectedSingleTime = true;
        runOnUiThread(() -> {
            try {

                isConnected(true);
                if (connectionManager != null) {
                    MyBugfender.Log.w(TAG, "Firmware : " + connectionManager.getFirmwareNumber());
                    binding.txtFirmware.setText(language.get("FrigoFirmware", "Firmware") + " : " + connectionManager.getFirmwareNumber());

                    // Configuration starts here once the link is up and the firmware number is
                    // shown.
                    initExecuteForAssociation();
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        });
    }

    /**
     * Prepares and starts the step machine for the connected device. It finds the device's
     * unassigned row by MAC, then that row's type config. A non-empty config is parsed into
     * smartDeviceDefaultConfiguration, and the machine starts 500 ms later if the link is still
     * up. With no unassigned row nothing happens. With no type config the link drops and dialog 69
     * shows; with an empty config dialog 59 shows, and both lead to the cooler SN screen.
     */
    private void initExecuteForAssociation() {
        try {
            SqLiteSmartDeviceTypeConfigModel smartDeviceTypeConfigModel = new SqLiteSmartDeviceTypeConfigModel();

            List<SqLiteUnassignedDeviceModel> unassignedDeviceModelList = new SqLiteUnassignedDeviceModel().load(getApplicationContext(),
                    " MacAddress = ?",
                    new String[]{Utils.smartDeviceForDashboardActivity.getAddress().trim()});

            if (!unassignedDeviceModelList.isEmpty()) {
                SqLiteUnassignedDeviceModel sqLiteUnassignedDeviceModel = unassignedDeviceModelList.get(0);
                List<SqLiteSmartDeviceTypeConfigModel> sqLiteSmartDeviceTypeConfigModelList = smartDeviceTypeConfigModel.load(getApplicationContext(),
                        " SmartDeviceTypeId = ?",
                        new String[]{Integer.toString(sqLiteUnassignedDeviceModel.getSmartDeviceTypeId())});

                if (!sqLiteSmartDeviceTypeConfigModelList.isEmpty()) {

                    if (!TextUtils.isEmpty(sqLiteSmartDeviceTypeConfigModelList.get(0).getSmartDeviceTypeConfig())) {

                        String defaultConfigStr = sqLiteSmartDeviceTypeConfigModelList.get(0).getSmartDeviceTypeConfig();

                        MyBugfender.Log.d(TAG, "SmartDeviceTypeConfig : " + defaultConfigStr);

                        // Malformed JSON throws here and is only logged, so the machine does not
                        // start for this connection.
                        JSONObject defaultConfigObj = new JSONObject(defaultConfigStr);
                        smartDeviceDefaultConfiguration = new SmartDeviceDefaultConfiguration(defaultConfigObj);
                        // Values from the device's unassigned row replace the type defaults that
                        // the URL, UID and iBeacon steps send.
                        smartDeviceDefaultConfiguration.URLstring = sqLiteUnassignedDeviceModel.getEddystoneURL();
                        smartDeviceDefaultConfiguration.UIDNameSpace = sqLiteUnassignedDeviceModel.getEddystoneUid();
                        smartDeviceDefaultConfiguration.UIDInstanceId = sqLiteUnassignedDeviceModel.getEddystoneNameSpace();

                        smartDeviceDefaultConfiguration.iBeaconUUID = sqLiteUnassignedDeviceModel.getIBeaconUuid();
                        smartDeviceDefaultConfiguration.MajorVersion = sqLiteUnassignedDeviceModel.getIBeaconMajor();
                        smartDeviceDefaultConfiguration.MinorVersion = sqLiteUnassignedDeviceModel.getIBeaconMinor();

                        // The 500 ms delay rechecks the link before the first step. A link already
                        // lost leads to the retry dialog instead of failing the clock step.
                        mHandler.postDelayed(() -> {

                            if (connectionManager != null) {
                                if (connectionManager.isDisconnected()) {
                                    isConnectedSingleTime = false;
                                    connectionRetry();
                                } else {
                                    // From here on, replies, timeouts and disconnects are routed
                                    // into updateExecutionCommandStatus.
                                    isConfigurationRunning = true;
                                    currentStepSetCommand = ProcessStepInstallationCommand.START;
                                    currentStepSetCommandDetail = ProcessStepInstallationCommand.START;
                                    mHandler.post(executeCurrentStepSetCommands);
                                }
                            }
                        }, 500);
                    } else {
                        configurationMissing();
                    }
                } else {
                    runOnUiThread(() -> {
                        String message = language.get("DeviceConfigurationNotAvailable", "Device Configuration not available.");
                        MyBugfender.Log.d(TAG, "" + message);
                        if (connectionManager != null) {
                            connectionManager.disconnect(false);
                        }
                    });
                    FGUtils.showCustomErrorOrAlertMessageDialog(this, 69, "FF0000", true, di -> gotoNextScreen());
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    @Override
    public void onConnectStateChange(SmartDevice smartDevice, String message, Boolean showToast) {
        // Connection progress messages are only shown and logged; they do not change any state.
        sendUpdate(message, false, true);
    }

    @Override
    public void onDisconnect(SmartDevice smartDevice) {
        // Handles link loss on the UI thread. The pending timeout is dropped. A running
        // configuration has its awaited step marked failed, which leads to FAIL and its rescan
        // dialog. If this attempt never reached onConnect, the retry dialog is shown.
        runOnUiThread(() -> {

            try {
                if (mHandler != null) {
                    mHandler.removeCallbacks(cancelCommand);
                }
                // After doAssociation drops the link, the awaited step is DO_ASSOCIATION, which
                // has no row, so this call changes nothing then.
                if (isConfigurationRunning) {
                    updateExecutionCommandStatus(currentStepSetCommandDetail, false);
                }

                sendUpdate(language.get("Disconnected", "Disconnected"), true, true);
                isConnected(false);
                binding.progressBar.setIndeterminate(false);

                if (!isConnectedSingleTime) {
                    isConnectedSingleTime = true;
                    connectionRetry();
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        });
    }

    @Override
    public void onData(SmartDevice smartDevice, Commands command, ArrayList<BLETagModel> data, ByteArrayOutputStream cumulativeData) {
        // The bulk data, progress, image and RSSI callbacks only log in this flow.
        Log.w(TAG, "onData");
    }

    @Override
    public void onDataProgress(SmartDevice smartDevice, int size, int count) {
        Log.w(TAG, "onDataProgress");
    }

    @Override
    public void onCommandData(SmartDevice smartDevice, ArrayList<CommandDataModel> data, ByteArrayOutputStream cumulativeData) {
        Log.w(TAG, "onCommandData");
        // Only the first record's StatusId is read: 1 marks the awaited step successful and any
        // other value marks it failed. Replies that arrive while no configuration runs are
        // ignored.
        if (isConfigurationRunning) {
            CommandDataModel model = data.get(0);
            boolean status = (model.StatusId == 1) ? true : false;
            updateExecutionCommandStatus(currentStepSetCommandDetail, status);
        }
    }

    @Override
    public void onImageDownloadProgress(SmartDevice smartDevice, int index, int lastIndex) {
        Log.w(TAG, "onImageDownloadProgress");
    }

    @Override
    public void onImageDownloadCompleted(SmartDevice smartDevice, boolean success, ByteArrayOutputStream bs) {
        Log.w(TAG, "onImageDownloadCompleted");
    }

    @Override
    public void onUpdate(SmartDevice smartDevice, String message) {
        sendUpdate(message, false, true);
    }

    @Override
    public void onUpdateRssi(SmartDevice sd, int rssi, int status, double distance, String range) {
        Log.d(TAG, "onUpdateRssi: ");
    }

    /**
     * Shows a status line, optionally as a toast too, and optionally logs it remotely. It is
     * called both from UI code and directly from manager callbacks, so the view work is posted to
     * the UI thread.
     */
    private void sendUpdate(String message, Boolean isToast, boolean isUploadBugFender) {
        if (isUploadBugFender) {
            MyBugfender.Log.w(TAG, "sendUpdate : " + message);
        }
        Boolean isToastLocal = isToast;
        String messageLocal = message;

        runOnUiThread(() -> {

            if (isToastLocal) {
                Toast.makeText(getApplicationContext(), messageLocal, Toast.LENGTH_SHORT).show();
            }
            binding.txtMessage.setText("" + messageLocal);
        });
    }

    /**
     * Opens Yes/No dialog 64, where Yes rescans and No goes home. Nothing is shown while
     * Utils.smartDeviceForDashboardActivity is still null.
     */
    private synchronized void connectionRetry() {
        try {
            if (Utils.smartDeviceForDashboardActivity != null) {
                showCustomErrorOrAlertMessageWithButtonDialog(this, 64, true);
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Entry point for the step commands. With no stored device or manager it shows dialog 68 and
     * the step stays pending. With a link that is not ready it opens the retry dialog. Otherwise
     * the command goes out with the 5000 ms default timeout and no toast.
     */
    private void fetchData(final Commands command, final byte[] data) {
        if (Utils.smartDeviceForDashboardActivity != null && connectionManager != null) {
            if (!connectionManager.isReady()) {
                connectionRetry();
            } else {
                executeCommand(command, data, defaultCommandTimeout, false);
            }
        } else {
            FGUtils.showCustomErrorOrAlertMessageDialog(this, 68, "FF0000", true, null);
        }
    }

    /**
     * Sends after a fixed 600 ms pause, and the timeout is re-armed only inside that delayed task,
     * so each command replaces the previous timeout. A timeout of zero or less sends without one.
     * Example: with 5000 ms, cancelCommand fires about 5.6 s after this call unless a reply
     * removes it first.
     */
    private synchronized void executeCommand(Commands command, byte[] data, Integer timeoutInMillis, boolean updateMessage) {
        mHandler.postDelayed(() -> {

            mCurrentCommand = command;
            mHandler.removeCallbacks(cancelCommand);
            if (timeoutInMillis > 0) {
                mHandler.postDelayed(cancelCommand, timeoutInMillis);
            }

            if (updateMessage) {
                sendUpdate("Executing command:" + command.toString(), updateMessage, true);
            } else {
                MyBugfender.Log.w(TAG, "Executing command:" + command.toString());
            }
            //Code for executing command
            if (connectionManager != null) {
                connectionManager.sendCommand(command, data);
            }
        }, 600);
    }

    @Override
    protected void onDestroy() {
        // The found flag is set first so that stopping the scan does not open the not-found dialog
        // on a closing activity. Then the scan, timer and timeout stop, and the manager is
        // destroyed and set to null, so code running later finds it null.
        MyBugfender.Log.w(TAG, "onDestroy");
        if (mScanner != null) {
            isDeviceFoundInScan = true;
            stopTimer();
            mScanner.stopScanDevice();
        }

        if (mHandler != null) {
            mHandler.removeCallbacks(cancelCommand);
        }

        try {
            if (connectionManager != null) {
                connectionManager.onDestroy();
                connectionManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }
    //For BLE Scan & Connection Ends

    //For JEA Commands Starts
    private void updateExecutionCommandStatus(final ProcessStepInstallationCommand commandDetail, final boolean isSuccess) {
        // Every step result comes in here. The timeout is cancelled at once. On the UI thread the
        // step's row turns green or red; a failure stops configuration and forces FAIL. Then
        // nextStepSetCommands is posted. A step without both views in the maps changes nothing and
        // does not advance.
        if (mHandler != null) {
            mHandler.removeCallbacks(cancelCommand);
        }

        runOnUiThread(() -> {
            if (installationCommandImageViewKeyList != null && installationCommandTextViewKeyList != null) {
                ImageView commandStatus = installationCommandImageViewKeyList.get(commandDetail);
                TextView commandTitle = installationCommandTextViewKeyList.get(commandDetail);

                if (commandStatus != null && commandTitle != null) {

                    if (isSuccess) {
                        commandStatus.setColorFilter(getResources().getColor(R.color.green));
                        commandTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
                        commandStatus.setImageResource(R.drawable.ic_ok_black_24dp);
                    } else {
                        commandStatus.setColorFilter(getResources().getColor(R.color.coke_red));
                        commandStatus.setImageResource(R.drawable.ic_cancel_black_24dp);
                        commandTitle.setTextColor(getResources().getColor(R.color.textColor));
                        // With the flag cleared here, the disconnect that fail() causes is not
                        // reported as a second failure.
                        isConfigurationRunning = false;
                        currentStepSetCommand = ProcessStepInstallationCommand.FAIL;
                    }
                    mHandler.post(nextStepSetCommands);
                }
            }
        });
    }

    // make front list items
    private void makeCommandList() {
        // Every step icon goes back to an orange pending mark; this runs on create and before each
        // connection attempt.
        binding.imgSetRTC.setColorFilter(getResources().getColor(R.color.orange));
        binding.imgSetRTC.setImageResource(R.drawable.ic_pending_black_24dp);

        binding.imgUpdateHealthInterval.setColorFilter(getResources().getColor(R.color.orange));
        binding.imgUpdateHealthInterval.setImageResource(R.drawable.ic_pending_black_24dp);

        binding.imgUpdateAdvertisementFrequency.setColorFilter(getResources().getColor(R.color.orange));
        binding.imgUpdateAdvertisementFrequency.setImageResource(R.drawable.ic_pending_black_24dp);

        binding.imgUpdateGlobalTXPower.setColorFilter(getResources().getColor(R.color.orange));
        binding.imgUpdateGlobalTXPower.setImageResource(R.drawable.ic_pending_black_24dp);

        binding.imgEnableIBeaconEddystoneFrame.setColorFilter(getResources().getColor(R.color.orange));
        binding.imgEnableIBeaconEddystoneFrame.setImageResource(R.drawable.ic_pending_black_24dp);

        binding.imgConfigureIBeaconUUID.setColorFilter(getResources().getColor(R.color.orange));
        binding.imgConfigureIBeaconUUID.setImageResource(R.drawable.ic_pending_black_24dp);

        binding.imgConfigureIBeaconMajorMinor.setColorFilter(getResources().getColor(R.color.orange));
        binding.imgConfigureIBeaconMajorMinor.setImageResource(R.drawable.ic_pending_black_24dp);

        binding.imgConfigureIBeaconBroadcast.setColorFilter(getResources().getColor(R.color.orange));
        binding.imgConfigureIBeaconBroadcast.setImageResource(R.drawable.ic_pending_black_24dp);

        binding.imgConfigureEddystoneUID.setColorFilter(getResources().getColor(R.color.orange));
        binding.imgConfigureEddystoneUID.setImageResource(R.drawable.ic_pending_black_24dp);

        binding.imgConfigureEddystoneUIDBroadcast.setColorFilter(getResources().getColor(R.color.orange));
        binding.imgConfigureEddystoneUIDBroadcast.setImageResource(R.drawable.ic_pending_black_24dp);

        binding.imgConfigureEddystoneURL.setColorFilter(getResources().getColor(R.color.orange));
        binding.imgConfigureEddystoneURL.setImageResource(R.drawable.ic_pending_black_24dp);

        binding.imgConfigureEddystoneURLBroadcast.setColorFilter(getResources().getColor(R.color.orange));
        binding.imgConfigureEddystoneURLBroadcast.setImageResource(R.drawable.ic_pending_black_24dp);

        binding.imgConfigureEddystoneTLMBroadcast.setColorFilter(getResources().getColor(R.color.orange));
        binding.imgConfigureEddystoneTLMBroadcast.setImageResource(R.drawable.ic_pending_black_24dp);

        binding.imgBatteryModeTimeout.setColorFilter(getResources().getColor(R.color.orange));
        binding.imgBatteryModeTimeout.setImageResource(R.drawable.ic_pending_black_24dp);

        binding.imgSaveCoolerSN.setColorFilter(getResources().getColor(R.color.orange));
        binding.imgSaveCoolerSN.setImageResource(R.drawable.ic_pending_black_24dp);

        binding.imgSaveAssociationStatus.setColorFilter(getResources().getColor(R.color.orange));
        binding.imgSaveAssociationStatus.setImageResource(R.drawable.ic_pending_black_24dp);

        binding.imgSetAdvertisementOFF.setColorFilter(getResources().getColor(R.color.orange));
        binding.imgSetAdvertisementOFF.setImageResource(R.drawable.ic_pending_black_24dp);

        binding.imgSetAdvertisementON.setColorFilter(getResources().getColor(R.color.orange));
        binding.imgSetAdvertisementON.setImageResource(R.drawable.ic_pending_black_24dp);

        // Both maps are cleared before refilling, so an entry for the advertisement step that was
        // not chosen cannot remain from an earlier fill.
        installationCommandImageViewKeyList.clear();
        installationCommandTextViewKeyList.clear();

        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.SET_REAL_TIME_CLOCK, binding.imgSetRTC);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.HEARTBEAT_INTERVAL, binding.imgUpdateHealthInterval);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.ADVERTISEMENT_FREQUENCY, binding.imgUpdateAdvertisementFrequency);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.GLOBAL_TX_POWER, binding.imgUpdateGlobalTXPower);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.FRAME_TYPE, binding.imgEnableIBeaconEddystoneFrame);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.IBEACON_UUID, binding.imgConfigureIBeaconUUID);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.IBEACON_MAJOR_MINOR, binding.imgConfigureIBeaconMajorMinor);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.IBEACON_BROADCAST, binding.imgConfigureIBeaconBroadcast);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.EDDYSTONE_UID, binding.imgConfigureEddystoneUID);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.EDDYSTONE_UID_BROADCAST, binding.imgConfigureEddystoneUIDBroadcast);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.EDDYSTONE_URL, binding.imgConfigureEddystoneURL);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.EDDYSTONE_URL_BROADCAST, binding.imgConfigureEddystoneURLBroadcast);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.EDDYSTONE_TLM_BROADCAST, binding.imgConfigureEddystoneTLMBroadcast);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.BATTERY_MODE_TIMEOUT, binding.imgBatteryModeTimeout);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.SAVE_SCANNED_COOLER_SN, binding.imgSaveCoolerSN);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.SAVE_ASSOCIATE_STATUS_WITH_TIME, binding.imgSaveAssociationStatus);

        installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.SET_REAL_TIME_CLOCK, binding.txtSetRTC);
        installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.HEARTBEAT_INTERVAL, binding.txtUpdateHealthInterval);
        installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.ADVERTISEMENT_FREQUENCY, binding.txtUpdateAdvertisementFrequency);
        installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.GLOBAL_TX_POWER, binding.txtUpdateGlobalTXPower);
        installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.FRAME_TYPE, binding.txtEnableIBeaconEddystoneFrame);
        installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.IBEACON_UUID, binding.txtConfigureIBeaconUUID);
        installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.IBEACON_MAJOR_MINOR, binding.txtConfigureIBeaconMajorMinor);
        installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.IBEACON_BROADCAST, binding.txtConfigureIBeaconBroadcast);
        installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.EDDYSTONE_UID, binding.txtConfigureEddystoneUID);
        installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.EDDYSTONE_UID_BROADCAST, binding.txtConfigureEddystoneUIDBroadcast);
        installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.EDDYSTONE_URL, binding.txtConfigureEddystoneURL);
        installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.EDDYSTONE_URL_BROADCAST, binding.txtConfigureEddystoneURLBroadcast);
        installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.EDDYSTONE_TLM_BROADCAST, binding.txtConfigureEddystoneTLMBroadcast);
        installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.BATTERY_MODE_TIMEOUT, binding.txtBatteryModeTimeout);
        installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.SAVE_SCANNED_COOLER_SN, binding.txtSaveCoolerSN);
        installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.SAVE_ASSOCIATE_STATUS_WITH_TIME, binding.txtSaveAssociationStatus);

        // Only the advertisement step the machine will run gets a row; the other one stays
        // unmapped.
        if (SPreferences.getAssociationPlace(getApplicationContext()) == 0) {
            installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.ADVERTISEMENT_OFF, binding.imgSetAdvertisementOFF);
            installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.ADVERTISEMENT_OFF, binding.txtSetAdvertisementOFF);
        } else if (SPreferences.getAssociationPlace(getApplicationContext()) == 1) {
            installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.ADVERTISEMENT_ON, binding.imgSetAdvertisementON);
            installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.ADVERTISEMENT_ON, binding.txtSetAdvertisementON);
        }
    }

    // command for writing the battery mode timeout
    private void setBatteryModeTimeout() {
        // Payload is a 0 byte followed by BatteryModeTimeOut written with
        // BinaryReader.writeUInt16. The value is held as a string, so a non-numeric value throws
        // NumberFormatException, and cancelCommand is posted at once to fail the step.
        try {
            ByteArrayOutputStream bw = new ByteArrayOutputStream();
            bw.write(0);
            BinaryReader.writeUInt16(bw, Integer.parseInt(smartDeviceDefaultConfiguration.BatteryModeTimeOut));
            byte[] data = bw.toByteArray();

            fetchData(Commands.WRITE_BATTERY_MODE_TIMEOUT, data);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            mHandler.post(cancelCommand);
        }
    }

    // command for setting real time clock
    private void setRealTimeClock() {
        // The UTC time payload is built by SmartDeviceUtils for the connected device.
        byte[] data = SmartDeviceUtils.getCurrentTimeUtc(connectionManager.getDevice());
        fetchData(Commands.SET_REAL_TIME_CLOCK, data);
    }

    /**
     * Sends two bytes, HealthInterval and then EnvironmentEventInterval.
     * ByteArrayOutputStream.write keeps only the low 8 bits, so each value must lie between 0 and
     * 255; 300, for example, would go out as 44.
     */
    private void updateHeartbeatInteral() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        stream.write(smartDeviceDefaultConfiguration.HealthInterval);
        stream.write(smartDeviceDefaultConfiguration.EnvironmentEventInterval);

        byte[] data = stream.toByteArray();
        fetchData(Commands.SET_INTERVAL, data);
    }

    /**
     * AdvertisementFrequency goes out as a two-byte little-endian short, so 1000 (0x03E8) is sent
     * as E8 03.
     */
    private void updateAdvertisementFrequency() {

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] arrAdvertisementFrequency = new byte[2];

            ByteBuffer byteBuffer = ByteBuffer.allocate(2);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putShort(smartDeviceDefaultConfiguration.AdvertisementFrequency);
            arrAdvertisementFrequency = byteBuffer.array();

            byteArrayOutputStream.write(arrAdvertisementFrequency);
            byte[] data = byteArrayOutputStream.toByteArray();
            fetchData(Commands.SET_ADVERTISING_PERIOD, data);
        } catch (IOException e) {
            MyBugfender.Log.e(TAG, e);
            mHandler.post(cancelCommand);
        }
    }

    /**
     * Payload is 1, 1 and then GlobalTXPower cast to one byte, so a negative power such as -4 goes
     * out as 0xFC. An IOException here is only logged, and the step is then left to its timeout.
     */
    private void updateGlobalTXPower() {

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(1);
            byteArrayOutputStream.write(1);

            byte[] arrGlobalTXPower = new byte[1];
            ByteBuffer byteBuffer = ByteBuffer.allocate(1);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.put((byte) smartDeviceDefaultConfiguration.GlobalTXPower);
            arrGlobalTXPower = byteBuffer.array();

            byteArrayOutputStream.write(arrGlobalTXPower);
            byte[] data = byteArrayOutputStream.toByteArray();
            fetchData(Commands.SET_GLOBAL_TX_POWER, data);
        } catch (IOException e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Ten-byte SET_EDDYSTONE payload. Header 1, 1 is followed by the iBeacon, UID, URL and TLM
     * frame values, then the four energy-saving values in the same order, each cut to its low
     * byte.
     */
    private void eddyStoneFrameTypeCommand() {

        ByteArrayOutputStream bw = new ByteArrayOutputStream();

        bw.write(1);
        bw.write(1);
        bw.write(smartDeviceDefaultConfiguration.iBeaconframe);
        bw.write(smartDeviceDefaultConfiguration.UIDFrame);
        bw.write(smartDeviceDefaultConfiguration.URLframe);
        bw.write(smartDeviceDefaultConfiguration.TLMFrame);
        bw.write(smartDeviceDefaultConfiguration.iBeaconframeEnergySaving);
        bw.write(smartDeviceDefaultConfiguration.eddyStoneUIDenergySaving);
        bw.write(smartDeviceDefaultConfiguration.eddyStoneURLenergySaving);
        bw.write(smartDeviceDefaultConfiguration.eddyStoneTLMenergySaving);

        byte[] data = bw.toByteArray();
        fetchData(Commands.SET_EDDYSTONE, data);
    }

    /**
     * Header 2, 1 followed by the iBeacon UUID parsed from hex after the dashes are removed, so a
     * standard 36-character UUID gives 16 bytes and an 18-byte payload. A null UUID is treated as
     * an empty string, and any exception posts cancelCommand.
     */
    private void eddyStoneIbeaconUUIDCommand() {
        try {
            ByteArrayOutputStream bw = new ByteArrayOutputStream();
            String uuidEddyStone = smartDeviceDefaultConfiguration.iBeaconUUID == null ? "" : smartDeviceDefaultConfiguration.iBeaconUUID;

            bw.write(2);
            bw.write(1);

            byte[] uuid = Utils.hexToBytes(uuidEddyStone.replace("-", ""));
            bw.write(uuid);
            byte[] data = bw.toByteArray();
            fetchData(Commands.SET_EDDYSTONE, data);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            mHandler.post(cancelCommand);
        }
    }

    /**
     * Seven bytes: header 2, 2, then major and minor with each low byte first, then RSSIat1meter
     * as one byte. Example: major 258 (0x0102) is sent as 02 01.
     */
    private void eddyStoneIbeaconMajorMinorCommand() {

        ByteArrayOutputStream bw = new ByteArrayOutputStream();

        bw.write(2);
        bw.write(2);

        byte[] byteMajor = new byte[2];
        byteMajor[0] = (byte) (smartDeviceDefaultConfiguration.MajorVersion & 0xff);
        byteMajor[1] = (byte) ((smartDeviceDefaultConfiguration.MajorVersion >> 8) & 0xff);

        try {
            bw.write(byteMajor);
        } catch (IOException e) {
            MyBugfender.Log.e(TAG, e);
        }

        byte[] byteMinor = new byte[2];
        byteMinor[0] = (byte) (smartDeviceDefaultConfiguration.MinorVersion & 0xff);
        byteMinor[1] = (byte) ((smartDeviceDefaultConfiguration.MinorVersion >> 8) & 0xff);

        try {
            bw.write(byteMinor);
        } catch (IOException e) {
            MyBugfender.Log.e(TAG, e);
        }

        bw.write((byte) smartDeviceDefaultConfiguration.RSSIat1meter);

        byte[] data = bw.toByteArray();
        fetchData(Commands.SET_EDDYSTONE, data);
    }

    /**
     * iBeacon broadcast parameters use group byte 2 in updateEddystoneBroadcast.
     */
    private void eddyStoneIbeaconBroadcastCommand() {
        updateEddystoneBroadcast(2);
    }

    /**
     * Builds the eight-byte broadcast payload for one frame group. It holds the group byte, 3, TX
     * power, interval, energy-saving TX power and energy-saving interval. Group 2 reads the
     * iBeacon fields, 3 the Eddystone UID fields, 4 URL and 5 TLM; any other value sends zeros.
     * Both intervals are little-endian shorts, so an interval of 100 is sent as 64 00.
     */
    private void updateEddystoneBroadcast(int EDDYSTONECONFIG) {

        try {
            ByteArrayOutputStream bw = new ByteArrayOutputStream();
            bw.write(EDDYSTONECONFIG);
            bw.write(3);

            int TXpower = 0, EnergySavingTXpower = 0;
            short AdvertisementInterval = 0, EnergySavingAdvertisementInterval = 0;

            switch (EDDYSTONECONFIG) {

                case 2:
                    TXpower = smartDeviceDefaultConfiguration.IBeaconTXPower;
                    AdvertisementInterval = smartDeviceDefaultConfiguration.IBeaconAdvertisementInterval;

                    EnergySavingTXpower = smartDeviceDefaultConfiguration.IBeaconEnergySavingTXPower;
                    EnergySavingAdvertisementInterval = smartDeviceDefaultConfiguration.IBeaconEnergySavingAdvertiseInterval;

                    break;
                case 3:
                    TXpower = smartDeviceDefaultConfiguration.EddyStoneUIDTXPower;
                    AdvertisementInterval = smartDeviceDefaultConfiguration.EddyStoneUIDAdvertisementInterval;

                    EnergySavingTXpower = smartDeviceDefaultConfiguration.EddyStoneUIDEnergySavingTXPower;
                    EnergySavingAdvertisementInterval = smartDeviceDefaultConfiguration.EddyStoneUIDEnergySavingAdvertiseInterval;

                    break;
                case 4:
                    TXpower = smartDeviceDefaultConfiguration.EddyStoneURLTXPower;
                    AdvertisementInterval = smartDeviceDefaultConfiguration.EddyStoneURLAdvertisementInterval;

                    EnergySavingTXpower = smartDeviceDefaultConfiguration.EddyStoneURLEnergySavingTXPower;
                    EnergySavingAdvertisementInterval = smartDeviceDefaultConfiguration.EddyStoneURLEnergySavingAdvertiseInterval;

                    break;
                case 5:
                    TXpower = smartDeviceDefaultConfiguration.EddyStoneTLMTXPower;
                    AdvertisementInterval = smartDeviceDefaultConfiguration.EddyStoneTLMAdvertisementInterval;

                    EnergySavingTXpower = smartDeviceDefaultConfiguration.EddyStoneTLMEnergySavingTXPower;
                    EnergySavingAdvertisementInterval = smartDeviceDefaultConfiguration.EddyStoneTLMEnergySavingAdvertiseInterval;

                    break;
            }

            // Each TX power is cut to one byte, so a negative power keeps its two's-complement
            // form.
            bw.write((byte) TXpower);

            ByteBuffer b = ByteBuffer.allocate(2);
            b.order(ByteOrder.LITTLE_ENDIAN);
            b.putShort(AdvertisementInterval);
            byte[] AdvertisementIntervalArr = b.array();
            bw.write(AdvertisementIntervalArr);

            bw.write((byte) EnergySavingTXpower);
            ByteBuffer b2 = ByteBuffer.allocate(2);
            b2.order(ByteOrder.LITTLE_ENDIAN);
            b2.putShort(EnergySavingAdvertisementInterval);
            byte[] EnergySavingAdvertisementIntervalArr = b2.array();
            bw.write(EnergySavingAdvertisementIntervalArr);

            byte[] data = bw.toByteArray();
            fetchData(Commands.SET_EDDYSTONE, data);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            mHandler.post(cancelCommand);
        }
    }

    /**
     * Nineteen-byte payload: header 3, 1, ten namespace bytes at indexes 2 to 11, six instance
     * bytes at 12 to 17, and a last byte left at zero. Arrays.copyOf pads short hex input with
     * zeros and drops extra bytes, so the layout stays fixed. A null namespace or instance id
     * throws and posts cancelCommand.
     */
    private void eddyStoneUidCommand() {
        try {
            String namespace = smartDeviceDefaultConfiguration.UIDNameSpace.replace("-", "");
            String instanceId = smartDeviceDefaultConfiguration.UIDInstanceId.replace("-", "");
            byte[] command = new byte[19];
            command[0] = 3;
            command[1] = 1;

            byte[] bUuid_namespace = Arrays.copyOf(Utils.hexToBytes(namespace), 10);
            byte[] bUuid_InstanceID = Arrays.copyOf(Utils.hexToBytes(instanceId), 6);

            System.arraycopy(bUuid_namespace, 0, command, 2, bUuid_namespace.length);
            System.arraycopy(bUuid_InstanceID, 0, command, (2 + bUuid_namespace.length), bUuid_InstanceID.length);

            byte[] data = command;
            fetchData(Commands.SET_EDDYSTONE, data);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            mHandler.post(cancelCommand);
        }
    }

    private void eddyStoneUidBroadcastCommand() {
        updateEddystoneBroadcast(3);
    }

    /**
     * Packs the URL into a 19-byte frame. Header 4, 1 is followed by the scheme prefix code at
     * index 2, host bytes from index 3, a domain code right after the host, and then the path.
     * Example: a 10-byte host puts the domain code at 13 and leaves indexes 14 to 18 for up to
     * five path bytes.
     */
    private void updateEddystoneUrlCommand() {
        try {
            byte[] command = new byte[19];
            command[0] = 4;
            command[1] = 1;

            String url = smartDeviceDefaultConfiguration.URLstring;
            byte prefixCode = 0;
            String rootdomain = "";
            int rootDomainInt = -1;

            // Each entry of Utils.urlSchemePrefix found anywhere in the URL is removed, and the
            // index of the last one found becomes the prefix code; with no match the code stays 0.
            for (int i = 0; i < Utils.urlSchemePrefix.length; i++) {
                if (url.contains(Utils.urlSchemePrefix[i])) {
                    prefixCode = (byte) i;
                    url = url.replace(Utils.urlSchemePrefix[i], "");
                }
            }

            // The first entry of Utils.urlDomainCode found in the text splits it into host, before
            // the code, and path, after it. The loop stops there, so earlier entries take
            // precedence over later ones.
            for (int i = 0; i < Utils.urlDomainCode.length; i++) {
                int ind = url.indexOf(Utils.urlDomainCode[i]);
                if (ind > -1) {
                    rootdomain = url.substring(ind + Utils.urlDomainCode[i].length(), url.length());
                    url = url.substring(0, ind);
                    rootDomainInt = i;
                    break;
                }
            }

            command[2] = prefixCode;

            if (url.contains("eiot.co")) {
                if (url.indexOf('/') > -1) {
                    String anchorTag = url.substring(url.indexOf('/') + 1);
                    if (!anchorTag.equalsIgnoreCase("")) {
                        url = url.replace(anchorTag, String.valueOf(url.substring(url.indexOf('/') + 1).trim()));
                    }
                }
            }

            // String.getBytes uses the platform default charset.
            byte[] domainBytes = url.getBytes();
            int dLen = domainBytes.length;
            // The host is capped at 16 bytes, or 15 when a domain code follows, so the domain code
            // lands at index 3 + dLen inside the command.
            if (dLen > 16) {
                dLen = 16;
            }
            if (rootDomainInt > -1 && dLen > 15) {
                dLen = 15;
            }

            System.arraycopy(domainBytes, 0, command, 3, dLen);

            // With a domain code and an empty path, code index 0 is written as 7 instead; any
            // other code is written as its index.
            if (rootDomainInt > -1) {
                if (rootdomain.isEmpty() || rootdomain.equalsIgnoreCase("") || rootdomain.length() == 0) {
                    if (rootDomainInt == 0) {
                        command[3 + dLen] = 7;
                    } else {
                        command[3 + dLen] = (byte) rootDomainInt;
                    }
                } else {
                    command[3 + dLen] = (byte) rootDomainInt;
                }
            }

            // Only a non-empty path is copied. Without a domain code the path is always empty, so
            // nothing follows the host.
            if (!rootdomain.isEmpty() || !rootdomain.equalsIgnoreCase("") || rootdomain.length() > 0) {
                if (url.contains("eiot.co")) {
                    rootdomain = String.valueOf(rootdomain);
                }
                byte[] pathBytes = rootdomain.getBytes();
                int pathLen = pathBytes.length;
                // the path is cut so that it fits into the 19 byte command
                if (pathLen + dLen + (3 + 1) > 19) {
                    pathLen = 19 - (dLen + (3 + 1));
                }
                System.arraycopy(pathBytes, 0, command, (3 + 1 + dLen), pathLen);
            }
            byte[] data = command;

            // Adds 100 ms on top of executeCommand's 600 ms before the URL command is sent.
            mHandler.postDelayed(() -> {
                fetchData(Commands.SET_EDDYSTONE, data);
            }, 100);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            mHandler.post(cancelCommand);
        }
    }

    private void eddyStoneUrlBroadcastCommand() {
        updateEddystoneBroadcast(4);
    }

    private void eddyStoneTlmBroadcastCommand() {
        updateEddystoneBroadcast(5);
    }

    /**
     * Payload is 3 followed by the cooler SN bytes, read from the edit field at send time and
     * passed through FGUtils.trimV.
     */
    private void saveScannedCoolerSN() {
        try {
            ByteArrayOutputStream bw = new ByteArrayOutputStream();

            bw.write(3);
            bw.write(FGUtils.trimV(binding.edtCoolerSN.getText().toString()).getBytes());

            byte[] data = bw.toByteArray();
            fetchData(Commands.SET_ASSOSIATION_PARAMETERS, data);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            mHandler.post(cancelCommand);
        }
    }

    /**
     * Payload is 1, 1 and the current Unix time in seconds as a four-byte little-endian int; a
     * value of 0x12345678, for example, is sent as 78 56 34 12.
     */
    private void saveAssociateStatusWithTime() {
        try {
            ByteArrayOutputStream bw = new ByteArrayOutputStream();

            bw.write(1);
            bw.write(1);
            long currentSecondsSinceEpoch = System.currentTimeMillis() / 1000;
            int currentSecondsSinceEpochInt = (int) currentSecondsSinceEpoch;

            byte[] currentSecondsSinceEpochBytes = new byte[4];
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putInt(currentSecondsSinceEpochInt);

            currentSecondsSinceEpochBytes = buffer.array();
            bw.write(currentSecondsSinceEpochBytes);

            byte[] data = bw.toByteArray();
            fetchData(Commands.SET_ASSOSIATION_PARAMETERS, data);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            mHandler.post(cancelCommand);
        }
    }

    /**
     * Both advertisement steps send SET_DEEP_SLEEP with a single byte, 0 here and 1 in
     * setAdvertisementON.
     */
    private void setAdvertisementOFF() {
        byte[] data = new byte[1];
        data[0] = 0;
        fetchData(Commands.SET_DEEP_SLEEP, data);
    }

    private void setAdvertisementON() {
        byte[] data = new byte[1];
        data[0] = 1;
        fetchData(Commands.SET_DEEP_SLEEP, data);
    }

    /**
     * Handles a failed step. The machine resets to START, the link drops and dialog 58 is offered;
     * dismissing it rescans, reconnects and runs the steps again. Because configuration has
     * already stopped and this attempt had connected, the resulting disconnect neither marks a
     * step nor opens the retry dialog.
     */
    private void fail() {

        try {
            currentStepSetCommand = ProcessStepInstallationCommand.START;
            if (connectionManager != null) {
                connectionManager.disconnect(false);
            }
            FGUtils.showCustomErrorOrAlertMessageDialog(this,
                    58,
                    "FF0000",
                    true, di -> scanToConnect());
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Final step, reached only after the advertisement step and the steps before it succeeded. It
     * drops the link and switches the Bluetooth adapter off. Then saveOfflineAssociation writes
     * the local records and schedules the adapter back on. When online, the stored associations
     * are uploaded newest first; offline, dialog 63 leads home.
     */
    private void doAssociation() {
        currentStepSetCommand = ProcessStepInstallationCommand.DO_ASSOCIATION;
        if (connectionManager != null) {
            connectionManager.disconnect(false);
        }

        try {
            BluetoothAdapter bluetoothAdapter = BluetoothUtils.getBluetoothAdapter(this, true);
            if (bluetoothAdapter != null) {
                if (bluetoothAdapter.isEnabled()) {
                    //Disable bluetooth
                    bluetoothAdapter.disable();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        saveOfflineAssociation();

        // The network is checked only after the local save, so the records are written even when
        // offline.
        if (Utils.isNetworkAvailable(this)) {
            listAssignedDeviceModel = new SqLiteAssignedDeviceModel().getAssociationData(this, "Select * from AssignedDevice ORDER BY strftime('%Y-%m-%d %H:%M:%S', AssociatedOn) DESC");
            // This count is the total shown in the upload dialog's n/total line.
            offlineAssociatedDeviceCount = listAssignedDeviceModel.size();
            if (offlineAssociatedDeviceCount > 0) {
                startUploadOfflineAssociationData();
            }
        } else {
            MyBugfender.Log.d(TAG, "Internet is not available");
            FGUtils.showCustomErrorOrAlertMessageDialog(this, 63, "FF0000", true, di -> FGUtils.goToHome(this));
        }
    }
    //For JEA Commands Ends

    //Upload Offline Association Data Starts
    private class AsyncTaskUploadOfflineAssociationData extends AsyncTask<String, Integer, Object> {

        /**
         * The whole upload chain runs off the main thread, between showing and dismissing the
         * progress dialog.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showUploadAssociationDialog();
        }

        @Override
        protected Object doInBackground(String... params) {
            return getUploadOfflineAssociationDataResponse();
        }

        @Override
        protected void onPostExecute(Object response) {
            super.onPostExecute(response);
            // failedUploadCount counts rows the server answered without success, and any such row
            // brings up dialog 60. With none, the success dialog appears only when the chain
            // returned true; a false result shows nothing more here.
            boolean isUploadSuccess = (Boolean) response;
            dismissUploadAssociationDialog();
            if (failedUploadCount > 0) {
                //Some association data failed to upload
                FGUtils.showCustomErrorOrAlertMessageDialog(FGJEAAssociation.this,
                        60,
                        "FF0000",
                        true,
                        di -> gotoNextScreen());
            } else {
                //All association data was uploaded successfully
                if (isUploadSuccess) {
                    FGUtils.showCustomSuccessDialog(FGJEAAssociation.this,
                            "00CC00",
                            language.get("FrigoAssociationDataUploaded",
                                    "All Association data was uploaded successfully"),
                            di -> gotoNextScreen());
                }
            }
            // Cleared so startUploadOfflineAssociationData can start a new task later.
            asyncTaskUploadOfflineAssociationData = null;
        }
    }

    /**
     * Non-null while an upload task exists, so startUploadOfflineAssociationData does not start a
     * second one.
     */
    private AsyncTaskUploadOfflineAssociationData asyncTaskUploadOfflineAssociationData = null;
    private Dialog uploadAssociationDialog = null;
    /**
     * Counters shown in the upload dialog. currentUploadingIndex points into
     * listAssignedDeviceModel, the snapshot loaded by doAssociation.
     */
    private int failedUploadCount = 0;
    private int successUploadCount = 0;
    private int currentUploadingIndex = 0;
    private int offlineAssociatedDeviceCount = 0;
    private List<SqLiteAssignedDeviceModel> listAssignedDeviceModel = null;

    /**
     * executeOnExecutor uses the shared thread pool instead of AsyncTask's default serial
     * executor.
     */
    private synchronized void startUploadOfflineAssociationData() {
        if (asyncTaskUploadOfflineAssociationData == null) {
            asyncTaskUploadOfflineAssociationData = new AsyncTaskUploadOfflineAssociationData();
            asyncTaskUploadOfflineAssociationData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "UploadOfflineAssociationData");
        }
    }

    /**
     * Builds the progress dialog and its binding, showing the counters at their current values.
     */
    private void showUploadAssociationDialog() {
        uploadAssociationDialog = new Dialog(this);
        dialogBinding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.dialog_upload_association, null, false);
        uploadAssociationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uploadAssociationDialog.setContentView(dialogBinding.getRoot());
        dialogBinding.txtAssociationUploadFailedCount.setText(String.format(Locale.ENGLISH, "%s %d", language.get("FAIL", "Fail"), failedUploadCount));
        dialogBinding.txtAssociationUploadSuccessCount.setText(String.format(Locale.ENGLISH, "%s %d", language.get("Success", "Success"), successUploadCount));
        uploadAssociationDialog.show();
    }

    private void dismissUploadAssociationDialog() {
        if (uploadAssociationDialog != null) {
            if (uploadAssociationDialog.isShowing()) {
                uploadAssociationDialog.dismiss();
            }
        }
    }

    /**
     * Uploads the row at currentUploadingIndex, and through
     * setUploadOfflineAssociationDataResponse calls itself again for the next row. One call
     * therefore walks the whole list, with recursion as deep as the number of rows. It returns
     * true once the index reaches the list size and false on any stop. A null or empty list
     * returns false without a dialog.
     */
    private synchronized boolean getUploadOfflineAssociationDataResponse() {

        if (Utils.isNetworkAvailable(this)) {
            try {
                if (listAssignedDeviceModel != null) {
                    if (!listAssignedDeviceModel.isEmpty()) {
                        if (currentUploadingIndex < listAssignedDeviceModel.size()) {
                            updateCurrentUploadingCount(currentUploadingIndex + 1);
                            // The shared credentials in Common are rebuilt from preferences before
                            // each request.
                            Common.harborCredentials = new HarborCredentials(SPreferences.getUserName(this),
                                    SPreferences.getPassword(this),
                                    SPreferences.getPrefix_Index(this));
                            String macAddress = listAssignedDeviceModel.get(currentUploadingIndex).getMacAddress();
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("bdToken", SPreferences.getBdToken(this));
                            params.put("userName", SPreferences.getUserName(this));
                            params.put("CoolerId", listAssignedDeviceModel.get(currentUploadingIndex).getCoolerId());
                            params.put("MacAddress", macAddress);
                            params.put("associatedOn", listAssignedDeviceModel.get(currentUploadingIndex).getAssociatedOn());
                            updateMessage(language.get("FrigoUploadingDataMacAddress", "Uploading data of MacAddress") + " : " + macAddress);
                            String baseUrl = Config.getBaseURL(this, SPreferences.getPrefix_Index(this));
                            FGApiCallbackImpl apiCallback = new FGApiCallbackImpl(baseUrl, this);
                            // The request runs synchronously on the task's background thread.
                            HttpModel response = apiCallback.callAddAssociation(baseUrl, params);
                            return setUploadOfflineAssociationDataResponse(response, listAssignedDeviceModel.get(currentUploadingIndex));
                        } else {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        } else {
            // If the network is gone when a row's turn comes, dialog 63 leads to the next screen
            // and the chain stops.
            FGUtils.showCustomErrorOrAlertMessageDialog(this,
                    63,
                    "FF0000",
                    true, di -> gotoNextScreen());
        }
        return false;
    }

    /**
     * Interprets one upload response. On HTTP 200 with success true, the row is copied into the
     * success table; on 200 without it, the row goes into the fail table and its MAC is passed to
     * FGUtils.deleteFromWhiteListData. Either way the local row is deleted, the index advances and
     * the next row is uploaded. A 401 stores logout and session-expired flags and offers logout
     * through dialog 62. Other codes and exceptions stop the chain with an error dialog.
     */
    private synchronized boolean setUploadOfflineAssociationDataResponse(HttpModel response, SqLiteAssignedDeviceModel localContext) {
        try {
            if (response != null) {
                if (response.getStatusCode() == 200) {
                    JSONObject jsonObject = new JSONObject(response.getResponse());
                    if (jsonObject.optBoolean("success")) {
                        increaseUploadedAssociatedDeviceCount();
                        SqLiteSuccessAssociatedDeviceModel sqLiteSuccessAssociatedDeviceModel = new SqLiteSuccessAssociatedDeviceModel();
                        sqLiteSuccessAssociatedDeviceModel.setCoolerId(localContext.getCoolerId());
                        sqLiteSuccessAssociatedDeviceModel.setMacAddress(localContext.getMacAddress());
                        sqLiteSuccessAssociatedDeviceModel.setStoreId(localContext.getStoreId());
                        sqLiteSuccessAssociatedDeviceModel.setSmartDeviceId(localContext.getSmartDeviceId());
                        sqLiteSuccessAssociatedDeviceModel.setAssociatedOn(localContext.getAssociatedOn());
                        sqLiteSuccessAssociatedDeviceModel.setResponse("" + response.getResponse());
                        sqLiteSuccessAssociatedDeviceModel.setSuccessDateTime(DateUtils.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", new Date()));
                        sqLiteSuccessAssociatedDeviceModel.save(getApplicationContext());
                        localContext.delete(getApplicationContext());
                        // The index must advance because listAssignedDeviceModel is a snapshot,
                        // and deleting the database row does not shrink it.
                        currentUploadingIndex++;
                    } else {
                        increaseFailToUploadAssociationDeviceCount();
                        MyBugfender.Log.d(TAG, response.getResponse());
                        SqLiteFailAssignedDeviceModel sqLiteFailAssignedDeviceModel = new SqLiteFailAssignedDeviceModel();
                        sqLiteFailAssignedDeviceModel.setCoolerId(localContext.getCoolerId());
                        sqLiteFailAssignedDeviceModel.setMacAddress(localContext.getMacAddress());
                        sqLiteFailAssignedDeviceModel.setStoreId(localContext.getStoreId());
                        sqLiteFailAssignedDeviceModel.setSmartDeviceId(localContext.getSmartDeviceId());
                        sqLiteFailAssignedDeviceModel.setAssociatedOn(localContext.getAssociatedOn());
                        sqLiteFailAssignedDeviceModel.setResponse("" + response.getResponse());
                        sqLiteFailAssignedDeviceModel.setFailDateTime(DateUtils.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", new Date()));
                        sqLiteFailAssignedDeviceModel.save(this);
                        localContext.delete(getApplicationContext());
                        currentUploadingIndex++;
                        FGUtils.deleteFromWhiteListData(this, localContext.getMacAddress());
                    }
                    return getUploadOfflineAssociationDataResponse();
                } else if (response.getStatusCode() == 401) {
                    SPreferences.setIsLogout(getApplicationContext(), true);
                    SPreferences.setIsSessionExpired(getApplicationContext(), true);
                    FGUtils.showCustomErrorOrAlertMessageDialog(FGJEAAssociation.this,
                            62,
                            "FF0000",
                            true,
                            di -> {
                                try {
                                    FGUtils.logout(FGJEAAssociation.this, false);
                                } catch (Exception e) {
                                    MyBugfender.Log.e(TAG, e);
                                }
                            });
                } else {
                    // An exception without network shows 63, and an exception with the network up
                    // shows 65. A non-200 response without an exception shows 63.
                    if (response.getException() != null) {
                        if (!Utils.isNetworkAvailable(this)) {
                            FGUtils.showCustomErrorOrAlertMessageDialog(this,
                                    63,
                                    "FF0000",
                                    true, di -> gotoNextScreen());
                            updateMessage(language.get("CheckInternet", "Please check your internet connection and try again.") + " : " + response.getResponse());
                        } else {
                            FGUtils.showCustomErrorOrAlertMessageDialog(this,
                                    65,
                                    "FF0000",
                                    true, di -> gotoNextScreen());
                            updateMessage(language.get("ServerConnectivityIssue", "Cannot connect to server, please try again.") + " : " + response.getResponse());
                        }
                    } else {
                        FGUtils.showCustomErrorOrAlertMessageDialog(this,
                                63,
                                "FF0000",
                                true, di -> gotoNextScreen());
                        updateMessage(language.get("CheckInternet", "Please check your internet connection and try again.") + " : " + response.getResponse());
                    }
                }
                return false;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            FGUtils.showCustomErrorOrAlertMessageDialog(this,
                    65,
                    "FF0000",
                    true, di -> gotoNextScreen());
            return false;
        }
        // Reached only with a null response, since every non-null response returns above.
        FGUtils.showCustomErrorOrAlertMessageDialog(this,
                63,
                "FF0000",
                true, di -> gotoNextScreen());
        return false;
    }

    /**
     * Shows a line under the upload progress; null or empty text clears it.
     */
    private void updateMessage(String message) {
        final String messageLocal = message;
        runOnUiThread(() -> {
            if (TextUtils.isEmpty(messageLocal)) {
                dialogBinding.txtUploadAssociationCurrentMessage.setText("");
            } else {
                dialogBinding.txtUploadAssociationCurrentMessage.setText(messageLocal);
            }
        });
    }

    /**
     * Shows Status n/total, for example Status 2/5 while the second of five rows uploads.
     */
    private void updateCurrentUploadingCount(final int count) {
        runOnUiThread(() -> dialogBinding.txtUploadAssociationStatus.setText(language.get("FrigoQCStatus", "Status") + " " + count + "/" + offlineAssociatedDeviceCount));
    }

    /**
     * The counters change on the UI thread, where onPostExecute later reads them.
     */
    private void increaseUploadedAssociatedDeviceCount() {
        runOnUiThread(() -> {
            successUploadCount++;
            dialogBinding.txtAssociationUploadSuccessCount.setText(language.get("Success", "Success") + " " + successUploadCount);
        });
    }

    private void increaseFailToUploadAssociationDeviceCount() {
        runOnUiThread(() -> {
            failedUploadCount++;
            dialogBinding.txtAssociationUploadFailedCount.setText(language.get("FAIL", "Fail") + " " + failedUploadCount);
        });
    }
    //Upload Offline Association Data Ends

    private void saveOfflineAssociation() {
        // Calls Common.CreateOfflineAssociation with the MAC and the Intent's cooler SN. It then
        // copies each unassigned row for this MAC into the whitelist with CoolerId set to that SN
        // and PasswordFlag 0, and deletes the unassigned row. After this,
        // initExecuteForAssociation finds no row for the MAC.
        Common.CreateOfflineAssociation(macAddress, coolerSN, getApplicationContext());

        SqLiteUnassignedDeviceModel obj = new SqLiteUnassignedDeviceModel();
        List<SqLiteUnassignedDeviceModel> lstUnassignedData = obj.load(getApplicationContext(), " MacAddress = ?", new String[]{macAddress});

        Iterator<SqLiteUnassignedDeviceModel> itrUnassignedData = lstUnassignedData.iterator();
        while (itrUnassignedData.hasNext()) {
            SqLiteUnassignedDeviceModel unassigned = itrUnassignedData.next();

            SqLiteWhiteListDeviceModel model = new SqLiteWhiteListDeviceModel();
            model.setSmartDeviceId(unassigned.getSmartDeviceId());
            model.setSmartDeviceTypeId(unassigned.getSmartDeviceTypeId());
            model.setSerialNumber(unassigned.getSerialNumber());
            model.setMacAddress(unassigned.getMacAddress());
            model.setIBeaconUuid(unassigned.getIBeaconUuid());
            model.setIBeaconMajor(unassigned.getIBeaconMajor());
            model.setIBeaconMinor(unassigned.getIBeaconMinor());
            model.setEddystoneUid(unassigned.getEddystoneUid());
            model.setEddystoneNameSpace(unassigned.getEddystoneNameSpace());
            model.setEddystoneURL(unassigned.getEddystoneURL());
            model.setPrimarySASToken(unassigned.getPrimarySASToken());
            model.setSecondrySASToken(unassigned.getSecondrySASToken());
            model.setPasswordFlag(0);
            model.setDefaultPassword(unassigned.getDefaultPassword());
            model.setPasswordGroup1(unassigned.getPasswordGroup1());
            model.setPasswordGroup2(unassigned.getPasswordGroup2());
            model.setPasswordGroup3(unassigned.getPasswordGroup3());
            model.setPasswordGroup4(unassigned.getPasswordGroup4());
            model.setPasswordGroup5(unassigned.getPasswordGroup5());
            model.setCoolerId(coolerSN);
            model.save(this);

            unassigned.delete(this);
        }

        // Switches the adapter back on 1 s later, after doAssociation turned it off; the task is
        // posted on a new main-looper Handler.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {

            try {
                BluetoothAdapter bluetoothAdapter = BluetoothUtils.getBluetoothAdapter(this, true);
                if (bluetoothAdapter != null) {
                    //Enable bluetooth
                    bluetoothAdapter.enable();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 1000);
    }

    /**
     * Opens the cooler SN screen with the same Selected_Device and closes this one; it does
     * nothing while the activity is already finishing.
     */
    private void gotoNextScreen() {
        if (!isFinishing()) {
            Intent intent = new Intent(this, FGAssociationCoolerSN.class);
            intent.putExtra("Selected_Device", selectedDevice);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Shows dialog 59, which leads to the cooler SN screen; the link is not dropped here.
     */
    private void configurationMissing() {
        try {
            MyBugfender.Log.d(TAG, "Fail Configuration file missing for doing Association, Please retry");
            FGUtils.showCustomErrorOrAlertMessageDialog(this,
                    59,
                    "FF0000",
                    true, di -> gotoNextScreen());
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    //Timer Starts
    private long startTime = 0L;
    private long updatedTime = 0L;

    /**
     * Shows the elapsed scan time as mm:ss and reposts itself every 300 ms until stopTimer removes
     * it. Example: 75400 ms elapsed gives 75 s, shown as 01:15.
     */
    private Runnable updateTimerThread = new Runnable() {

        public void run() {
            try {
                updatedTime = SystemClock.uptimeMillis() - startTime;
                int secs = (int) (updatedTime / 1000);
                int mins = secs / 60;
                secs = secs % 60;

                sendUpdate("Scanning Timer - " + String.format(Locale.ENGLISH, "%02d", mins)
                        + ":" + String.format(Locale.ENGLISH, "%02d", secs), false, false);

                mHandler.postDelayed(this, 300);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Records the start time and runs the first tick at once.
     */
    private void startTimer() {
        startTime = SystemClock.uptimeMillis();
        mHandler.postDelayed(updateTimerThread, 0);
    }

    private void stopTimer() {
        mHandler.removeCallbacks(updateTimerThread);
    }
    //Timer Ends

    public void showCustomErrorOrAlertMessageWithButtonDialog(final Activity mActivity, final int errorOrAlertMessageCode, final boolean isErrorMessage) {
        // Builds a Yes/No dialog on the given activity's UI thread. It is titled Error or Alert
        // plus the code, with text looked up by FGUtils. Yes rescans through scanToConnect; No
        // stops the progress bar and goes home. Nothing is shown for a null or finishing activity.
        if (mActivity != null) {
            if (!mActivity.isFinishing()) {
                mActivity.runOnUiThread(() -> {
                    DialogMessageBinding dialogBinding = DataBindingUtil.inflate(LayoutInflater.from(mActivity),
                            R.layout.dialog_message, null, false);
                    final Dialog dialog = new Dialog(mActivity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogBinding.getRoot());
                    // Neither outside taps nor Back close it, so one of the two buttons has to be
                    // chosen.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    if (!isErrorMessage) {
                        dialogBinding.txtDialogTitle.setTextColor(mActivity.getResources().getColor(R.color.alert_title_color));
                    } else {
                        dialogBinding.txtDialogTitle.setTextColor(mActivity.getResources().getColor(R.color.coke_red));
                    }

                    dialogBinding.btnDialogYes.setText(language.get("YES", "Yes"));
                    dialogBinding.btnDialogNo.setText(language.get("NO", "No"));

                    String message = (isErrorMessage) ? FGUtils.getErrorMessage(mActivity, errorOrAlertMessageCode) : FGUtils.getFrigoglassAlertMessage(mActivity, errorOrAlertMessageCode);
                    String heading = (isErrorMessage) ? language.get("FrigoQCError", "Error") : language.get("FrigoAlert", "Alert");
                    dialogBinding.txtDialogTitle.setText(heading + " " + errorOrAlertMessageCode);
                    dialogBinding.txtDialogMessage.setText(message);

                    dialogBinding.btnDialogYes.setOnClickListener(v -> {
                        try {
                            scanToConnect();
                            dialog.dismiss();
                        } catch (Exception e) {
                            MyBugfender.Log.e(TAG, e);
                        }
                    });

                    dialogBinding.btnDialogNo.setOnClickListener(v -> {
                        try {
                            binding.progressBar.setIndeterminate(false);
                            dialog.dismiss();
                            FGUtils.goToHome(this);
                        } catch (Exception e) {
                            MyBugfender.Log.e(TAG, e);
                        }
                    });

                    dialog.show();
                });
            }
        }
    }
}
