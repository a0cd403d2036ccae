/*
 * Runs one BLE association of a single device, picked by the MAC address passed in the intent, to
 * the cooler SN shown on screen. onCreate starts a 60-second scan, onDeviceFound connects, and
 * onConnect loads the device-type configuration. nextStepSetCommands and
 * executeCurrentStepSetCommands then walk the ProcessStepInstallationCommand steps: each step is
 * sent through fetchData and executeCommand, and each ends with onCommandData or with the
 * cancelCommand timeout. updateExecutionCommandStatus colours the step's row and posts the next
 * step, switching to FAIL on any failed or timed-out command. After the advertisement step,
 * doAssociation moves the device rows into the whitelist and starts an AsyncTask that uploads
 * pending AssignedDevice rows one after another, filing each answered row in a success or failure
 * table.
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
import com.melretia.main.databinding.ActivityFfmbAssociationBinding;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as both the scanner and the device-connection callback, so scan results, connection
 * events and command replies all arrive here, often off the UI thread. That is why most handlers
 * hop to runOnUiThread or mHandler before touching views or step state.
 */
public class FGFFMBAssociation extends BaseActivity implements ScannerCallback, SmartDeviceCallback {
    /**
     * Tag for local and remote log lines, also handed to BluetoothLeScanner as its name.
     */
    private static final String TAG = "FGFFMB";
    private ActivityFfmbAssociationBinding binding;
    /**
     * Read from the intent and only handed back to FGAssociationCoolerSN by gotoNextScreen;
     * nothing here depends on its value.
     */
    private int selectedDevice = 0;

    /**
     * Written into the whitelist rows and into the cooler SN field; saveScannedCoolerSN reads the
     * field, not this value.
     */
    private String coolerSN = "";
    private String BTSN = "";
    /**
     * The only device this screen accepts: the scanner is filtered to it and onDeviceFound ignores
     * any other address; an empty value means no device is ever accepted.
     */
    private String macAddress = "";
    /**
     * Set to null in onDestroy, which is why every delayed runnable and callback checks it before
     * use.
     */
    private SmartDeviceManager connectionManager =  null;
    private BluetoothLeScanner mScanner;
    /**
     * Main-looper handler; the step runnables, the command timeout and the scan timer are all
     * posted here, so they run one at a time on the UI thread.
     */
    private Handler  mHandler = null;
    /**
     * True once a connection has been made or a retry prompt has been shown; onDisconnect only
     * offers the retry dialog while it is false, so that dialog appears at most once per attempt.
     */
    private boolean isConnectedSingleTime = false;

    /**
     * Milliseconds a command may go unanswered before cancelCommand fires, counted from the moment
     * the command is actually sent, which itself comes 600 ms after fetchData.
     */
    private int m_defaultCommandTimeout = 5000;
    /**
     * Last command handed to the connection manager; used only to label the timeout message.
     */
    private Commands mCurrentCommand = null;
    /**
     * Built in initExecuteForAssociation from the device-type JSON; every step method reads it, so
     * no step may run before that method has succeeded.
     */
    private SmartDeviceDefaultConfiguration smartDeviceDefaultConfiguration;
    /**
     * Gates whether command replies, timeouts and disconnects count as step results; it is cleared
     * when a step fails, so later events do not advance the chain.
     */
    private boolean isConfigurationRunning = false;

    /**
     * Step-to-row views; updateExecutionCommandStatus only advances when both maps hold the step,
     * so a step missing here stops the chain after its reply.
     */
    private HashMap<ProcessStepInstallationCommand, ImageView> installationCommandImageViewKeyList = new HashMap<>();
    private HashMap<ProcessStepInstallationCommand, TextView> installationCommandTextViewKeyList = new HashMap<>();
    /**
     * False only while a scan is looking for the device; stopScanProcess shows the not-found
     * dialog only in that state.
     */
    private boolean isDeviceFoundInScan = false;
    private Language language = null;

    /**
     * Steps in execution order; nextStepSetCommands encodes the order, so a new step must be added
     * both there and in executeCurrentStepSetCommands. FAIL and DO_ASSOCIATION lead only to
     * themselves.
     */
    private enum ProcessStepInstallationCommand {
        START,
        SET_REAL_TIME_CLOCK,
        UPDATE_HEARTBEAT_INTERVAL,
        UPDATE_ADVERTISEMENT_FREQUENCY,
        UPDATE_GLOBAL_TX_POWER,
        EDDY_STONE_FRAME_TYPE,
        IBEACON_UUID,
        IBEACON_MAJOR_MINOR,
        IBEACON_BROADCAST,
        EDDYSTONE_UID,
        EDDYSTONE_UID_BROADCAST,
        EDDYSTONE_URL,
        EDDYSTONE_URL_BROADCAST,
        EDDYSTONE_TLM_BROADCAST,
        SAVE_SCANNED_COOLER_SN,
        SAVE_ASSOCIATE_STATUS_WITH_TIME,
        ADVERTISEMENT_OFF,
        ADVERTISEMENT_ON,
        FAIL,
        DO_ASSOCIATION
    }
    /**
     * Step that executeCurrentStepSetCommands will run next; updateExecutionCommandStatus
     * overwrites it with FAIL on a failed result.
     */
    private ProcessStepInstallationCommand currentStepSetCommand = ProcessStepInstallationCommand.START;
    /**
     * Copy of the step whose command is in flight; results are reported against it, so a row still
     * turns red after currentStepSetCommand has already been set to FAIL.
     */
    private ProcessStepInstallationCommand currentStepSetCommandDetail =  ProcessStepInstallationCommand.START;
    /**
     * Advances currentStepSetCommand by one step and posts its execution. Each step's reply
     * re-posts this runnable, so the chain moves forward one command per reply.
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
                        currentStepSetCommand = ProcessStepInstallationCommand.UPDATE_HEARTBEAT_INTERVAL;
                        break;

                    case UPDATE_HEARTBEAT_INTERVAL:
                        currentStepSetCommand = ProcessStepInstallationCommand.UPDATE_ADVERTISEMENT_FREQUENCY;
                        break;

                    case UPDATE_ADVERTISEMENT_FREQUENCY:
                        currentStepSetCommand = ProcessStepInstallationCommand.UPDATE_GLOBAL_TX_POWER;
                        break;

                    case UPDATE_GLOBAL_TX_POWER:
                        currentStepSetCommand = ProcessStepInstallationCommand.EDDY_STONE_FRAME_TYPE;
                        break;

                    case EDDY_STONE_FRAME_TYPE:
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
                        currentStepSetCommand = ProcessStepInstallationCommand.SAVE_SCANNED_COOLER_SN;
                        break;

                    case SAVE_SCANNED_COOLER_SN:
                        currentStepSetCommand = ProcessStepInstallationCommand.SAVE_ASSOCIATE_STATUS_WITH_TIME;
                        break;

                    case SAVE_ASSOCIATE_STATUS_WITH_TIME:
                        // The association-place preference decides the last device step: 0 leads
                        // to advertisement off, 1 to advertisement on. Any other value leaves the
                        // step unchanged, so the save step runs again.
                        if (SPreferences.getAssociationPlace(getApplicationContext()) == 0)
                            currentStepSetCommand = ProcessStepInstallationCommand.ADVERTISEMENT_OFF;
                        else if (SPreferences.getAssociationPlace(getApplicationContext()) == 1)
                            currentStepSetCommand = ProcessStepInstallationCommand.ADVERTISEMENT_ON;
                        break;
                    // Both advertisement steps, and DO_ASSOCIATION itself, lead to DO_ASSOCIATION,
                    // which does not send a device command.
                    case ADVERTISEMENT_OFF:
                    case ADVERTISEMENT_ON:
                    case DO_ASSOCIATION:
                        currentStepSetCommand = ProcessStepInstallationCommand.DO_ASSOCIATION;
                        break;
                    // FAIL leads only to FAIL; fail() resets the step to START for the next
                    // attempt.
                    case FAIL:
                        currentStepSetCommand = ProcessStepInstallationCommand.FAIL;
                        break;
                }
                // Keeps the detail step in sync, so the reply to the command about to be sent is
                // booked against this step.
                currentStepSetCommandDetail = currentStepSetCommand;
                // Posted rather than run directly, so the step's command method runs on the
                // handler after the current callback returns.
                mHandler.post(executeCurrentStepSetCommands);
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
    };
    /**
     * Runs the command method for currentStepSetCommand. Only START moves on by itself; every
     * other step waits for a reply, a timeout or a disconnect to post nextStepSetCommands.
     */
    private Runnable executeCurrentStepSetCommands = () -> {
        switch (currentStepSetCommand) {
            // START sends nothing and moves straight to the clock step.
            case START:
                if (mHandler != null)
                    mHandler.post(nextStepSetCommands);
                break;
            case SET_REAL_TIME_CLOCK:
                setRealTimeClock();
                break;

            case UPDATE_HEARTBEAT_INTERVAL:
                updateHeartbeatInterval();
                break;

            case UPDATE_ADVERTISEMENT_FREQUENCY:
                updateAdvertisementFrequency();
                break;

            case UPDATE_GLOBAL_TX_POWER:
                updateGlobalTXPower();
                break;

            case EDDY_STONE_FRAME_TYPE:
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

            case SAVE_SCANNED_COOLER_SN:
                saveScannedCoolerSN();
                break;

            case SAVE_ASSOCIATE_STATUS_WITH_TIME:
                saveAssociateStatusWithTime();
                break;
            // fail() disconnects and shows message 58; its callback starts a new scan.
            case FAIL:
                fail();
                break;
            case ADVERTISEMENT_OFF:
                setAdvertisementOFF();
                break;
            case ADVERTISEMENT_ON:
                setAdvertisementON();
                break;
            // Last step: the device is released and the local and server bookkeeping begins.
            case DO_ASSOCIATION:
                doAssociation();
                break;


        }
    };
    /**
     * Upload counters and the upload index are never reset, so they accumulate over every upload
     * run in this activity instance.
     */
    private int failedUploadCount = 0;
    private int successUploadCount = 0;
    private DialogUploadAssociationBinding dialogBinding;
    /**
     * Index into listAssignedDeviceModel of the row being uploaded; it moves on only after a 200
     * response, so other outcomes leave that row in place.
     */
    private int currentUploadingIndex = 0;
    /**
     * Row count taken when the upload starts; used as the denominator in the status line.
     */
    private int offlineAssociatedDeviceCount = 0;
    private List<SqLiteAssignedDeviceModel> listAssignedDeviceModel = null;
    /**
     * Non-null while an upload task is running; startUploadOfflineAssociationData will not start a
     * second task.
     */
    private AsyncTaskUploadOfflineAssociationData asyncTaskUploadOfflineAssociationData = null;
    private Dialog uploadAssociationDialog = null;

    private long startTime = 0L;
    private long updatedTime = 0L;
    /**
     * Refreshes the elapsed scan time on screen about every 300 ms until stopTimer removes it.
     */
    private Runnable updateTimerThread = new Runnable() {
        @Override
        public void run() {
            try {
                // Time since startTime in milliseconds, for example 75300.
                updatedTime = SystemClock.uptimeMillis() - startTime;
                int seconds = (int) (updatedTime / 1000);
                int minutes = seconds / 60;

                // Splits the seconds into minutes and seconds; 75300 ms gives 75 s, so minutes 1
                // and seconds 15, shown as "01:15".
                seconds = seconds % 60;
                sendUpdate("Scanning Timer - " + String.format(Locale.ENGLISH, "%02d", minutes) + ":" + String.format(Locale.ENGLISH, "%02d", seconds), false, false);
                // Re-posts itself, so the timer runs until stopTimer removes it from mHandler.
                mHandler.postDelayed(this, 300);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };

    /**
     * Reads the target device from the intent, sets up the labels and the advertisement row that
     * applies, creates the connection manager and filtered scanner, and starts the first scan.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        language= Language.getInstance();

        binding = DataBindingUtil.setContentView(this, R.layout.activity_ffmb_association);

        // Missing extras keep the defaults: device 0 and empty serials and MAC. An empty MAC makes
        // onDeviceFound ignore every result.
        if (getIntent() != null && getIntent().getExtras() != null) {
            selectedDevice = getIntent().getExtras().getInt("Selected_Device", 0);

            coolerSN = getIntent().getExtras().getString("CoolerSN", "");
            BTSN = getIntent().getExtras().getString("BTSN", "");
            macAddress = getIntent().getExtras().getString("MACADDRESS", "");
        }

        setLogoInActionBar(binding.toolBarLayout.toolbar);
        binding.toolBarLayout.title.setText(getString(R.string.application_name));
        try {
            binding.toolBarLayout.subTitle.setText(FGUtils.getTitle(this,"FFM-B Association"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        binding.txtCoolerSNLabel.setText(language.get("FrigoCoolerSN","COOLER SN"));
        binding.txtBTSNLabel.setText(language.get("FrigoBTSN","BT SN"));
        binding.txtMacAddressLabel.setText(String.format("%s :",language.get("FrigoMACAddress","MAC Address")));

        binding.edtCoolerSN.setText(coolerSN);
        binding.edtBTSN.setText(BTSN);
        binding.txtMacaddress.setText(macAddress);


        // Only the advertisement row matching the association-place preference is shown, just as
        // makeCommandList only maps that step.
        if (SPreferences.getAssociationPlace(getApplicationContext()) == 0) {
            binding.layoutSetAdvertisementOFF.setVisibility(View.VISIBLE);
            binding.layoutSetAdvertisementON.setVisibility(View.GONE);
        } else if (SPreferences.getAssociationPlace(getApplicationContext()) == 1) {
            binding.layoutSetAdvertisementOFF.setVisibility(View.GONE);
            binding.layoutSetAdvertisementON.setVisibility(View.VISIBLE);
        }

        connectionManager = new SmartDeviceManager(this, this, true);
        // Connection attempts are capped at two inside the manager.
        connectionManager.setMaxAttempts(2);
        // Scanner limited to macAddress, so onDeviceFound should mainly see the target device; the
        // address is still checked again there.
        mScanner = new BluetoothLeScanner(TAG, this, getApplicationContext(), false,false);
        mScanner.setSpecificMacAddressForScanning(macAddress);
        mHandler = new Handler(getMainLooper());
        // Resets all step icons to pending and fills the step-to-view maps before any reply can
        // arrive.
        makeCommandList();
        scanToConnect();

    }

    /**
     * Back is consumed with a toast, so the user cannot leave mid-configuration; the menu's Home
     * and Logout items remain the way out.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(getApplicationContext(), language.get("FrigoBackKeyDisabled", "Sorry, Back Key Is Disabled."), Toast.LENGTH_SHORT).show();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Menu titles are taken from the language table each time the menu is prepared, falling back
     * to the English defaults.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.frigoglass_general, menu);
        return true;
    }

    /**
     * Each item hands navigation to FGUtils or sends user feedback; the super call still runs
     * afterwards for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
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
                FGUtils.logout(this,true);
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

    /**
     * Restarts a 60-second scan for the target device. Any running scan and timer are stopped
     * first, so repeated calls from retry dialogs never stack timers.
     */
    private void scanToConnect() {
        if (mScanner != null) {
            stopTimer();
            // Marked as found while the old scan stops, so a scan-finished callback triggered by
            // stopping, if one comes, does not raise the not-found dialog.
            isDeviceFoundInScan = true;
            mScanner.stopScanDevice();

            binding.progressBar.setIndeterminate(true);

            startTimer();
            // Cleared only after the stop, so the new scan can report "not found" when it ends.
            isDeviceFoundInScan = false;
            // Scans for 60 000 ms with the installation scan type; onDeviceFound, onScanFinished
            // or onScanFailed follow.
            mScanner.startScanDevice(60 * 1000, true, ScanType.FFMBInstallation);
        }
    }

    /**
     * Connects as soon as the scanned address matches macAddress, ignoring case and trailing
     * spaces. The match stops the scan and timer, so onScanFinished then sees the device as found.
     */
    @Override
    public void onDeviceFound(final BluetoothLeScanner scanner, final BluetoothLeDeviceStore mDeviceStore, final SmartDevice smartDevice, Context applicationContext, boolean isFromCache, SmartDeviceModel smartDeviceModel) {
        MyBugfender.Log.w(TAG, "onDeviceFound");
        FGFFMBAssociation.this.runOnUiThread(() -> {
            try {
                // Results without a device, without a device store, or arriving while macAddress
                // is empty are dropped.
                if (smartDevice != null && mDeviceStore != null && !TextUtils.isEmpty(macAddress)) {
                    String macAddressLocal = smartDevice.getAddress().trim();
                    if (macAddress.equalsIgnoreCase(macAddressLocal)) {
                        MyBugfender.Log.w(TAG, "Device Available MACAddress : " + macAddressLocal);

                        // Set before the scan is stopped, so stopScanProcess does not offer a
                        // rescan.
                        isDeviceFoundInScan = true;

                        binding.progressBar.setIndeterminate(false);
                        if (mScanner != null) {
                            stopTimer();
                            mScanner.stopScanDevice();
                        }

                        // Stored in the shared static field that initExecuteForAssociation and
                        // connectionRetry read.
                        Utils.smartDeviceForDashboardActivity = smartDevice;
                        connect(Utils.smartDeviceForDashboardActivity);
                    } else {
                            Log.w(TAG,"Device MACAddress Not Match : "+macAddressLocal);
                    }
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        });
    }

    /**
     * Scan finished or failed: both stop the timer and, if the device was not found, offer a
     * rescan.
     */
    @Override
    public void onScanFinished(BluetoothLeScanner scanner, BluetoothLeDeviceStore mDeviceStore, Context applicationContext, boolean isFromCache) {
        MyBugfender.Log.w(TAG, "onScanFinished");
        stopScanProcess();
    }

    @Override
    public void onScanFailed(BluetoothLeScanner scanner, BluetoothLeDeviceStore mDeviceStore, Context applicationContext, boolean isFromCache, int errorCode) {
        stopScanProcess();
    }

    /**
     * Shows message 61 with scanToConnect as the dialog callback, but only when the activity is
     * alive and the device was not found.
     */
    private void stopScanProcess() {
        stopTimer();
        binding.progressBar.setIndeterminate(false);
        if (!isFinishing() && !isDeviceFoundInScan) {
            FGUtils.showCustomErrorOrAlertMessageDialog(this, 61, "FF0000", true, di -> scanToConnect());

        }
    }
    /**
     * Starts a fresh connection attempt: resets flags, rebuilds the pending icons and disconnected
     * status, sets the device password, then asks the manager to connect. onConnect or
     * onDisconnect continues the flow.
     */
    private void connect(SmartDevice smartDevice) {
        try {
            // Cleared so a disconnect before onConnect offers the retry dialog again.
            isConnectedSingleTime = false;
            isConfigurationRunning = false;
            binding.progressBar.setIndeterminate(true);
            makeCommandList();
            isConnected(false);
            if (smartDevice != null) {
                // The password comes from Utils.getBLEPassword for this address and is set before
                // connecting.
                smartDevice.setPassword(Utils.getBLEPassword(this.getApplicationContext(), smartDevice.getAddress().trim(), null));
                sendUpdate(language.get("ConnectingTo", "Connecting To") + " : " + smartDevice.getSerialNumber(), true, false);
                if (connectionManager != null) {
                    connectionManager.connect(smartDevice);
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }

    }

    /**
     * Updates only the status text and icon; connection state itself lives in the manager.
     */
    private void isConnected(boolean isConnected) {
        if (isConnected) {
            binding.txtDevicestatus.setText(language.get("FrigoDeviceStatusConnected","Device Status : CONNECTED"));
            binding.imgBleStatus.setColorFilter(getResources().getColor(R.color.green));
            binding.imgBleStatus.setImageResource(R.drawable.ic_bluetooth_connected_black_24dp);
        } else {
            binding.txtDevicestatus.setText(language.get("FrigoDeviceStatusDisconnected","Device Status : DISCONNECTED"));
            binding.imgBleStatus.setColorFilter(getResources().getColor(R.color.coke_red));
            binding.imgBleStatus.setImageResource(R.drawable.ic_bluetooth_disabled_black_24dp);
        }

    }

    /**
     * After the link is up, shows the firmware and starts loading the configuration on the UI
     * thread.
     */
    @Override
    public void onConnect(final SmartDevice sd) {
        sendUpdate(language.get("Connected", "Connected"), true, false);
        // Marks this attempt as connected, so a later disconnect goes through the step-failure
        // path instead of the retry dialog.
        isConnectedSingleTime = true;

        FGFFMBAssociation.this.runOnUiThread(() -> {
            try {
                isConnected(true);
                if (connectionManager != null) {
                    MyBugfender.Log.w(TAG, "Firmware : " + connectionManager.getFirmwareNumber());
                    binding.txtFirmware.setText(String.format("%s : %s",language.get("FrigoFirmware","Firmware"),connectionManager.getFirmwareNumber()));
                    initExecuteForAssociation();
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        });
    }

    /**
     * Builds smartDeviceDefaultConfiguration and starts the step chain. It looks up the unassigned
     * device row by MAC, then the device-type config by that row's SmartDeviceTypeId. The JSON
     * supplies the defaults and the row supplies the beacon and Eddystone identifiers.
     */
    private void initExecuteForAssociation() {
        try {
            SqLiteSmartDeviceTypeConfigModel sqLiteSmartDeviceTypeConfigModel = new SqLiteSmartDeviceTypeConfigModel();
            // Reads the address from the shared device set in onDeviceFound, so that field must be
            // set before this runs.
            List<SqLiteUnassignedDeviceModel> sqLiteUnassignedDeviceModelList = new SqLiteUnassignedDeviceModel().load(this.getApplicationContext(), " MacAddress = ?", new String[]{Utils.smartDeviceForDashboardActivity.getAddress().trim()});
            // With no unassigned row for this MAC, nothing further happens: no dialog and no
            // steps.
            if (!sqLiteUnassignedDeviceModelList.isEmpty()) {
                SqLiteUnassignedDeviceModel sqLiteUnassignedDeviceModel1 = sqLiteUnassignedDeviceModelList.get(0);
                List<SqLiteSmartDeviceTypeConfigModel> listSqLiteSmartDeviceTypeConfigModel = sqLiteSmartDeviceTypeConfigModel.load(this.getApplicationContext(), " SmartDeviceTypeId = ?", new String[]{Integer.toString(sqLiteUnassignedDeviceModel1.getSmartDeviceTypeId())});
                if (!listSqLiteSmartDeviceTypeConfigModel.isEmpty()) {
                    // A config row with empty JSON shows message 59 and returns to the cooler SN
                    // screen.
                    if (TextUtils.isEmpty(listSqLiteSmartDeviceTypeConfigModel.get(0).getSmartDeviceTypeConfig())) {
                        configurationMissing();
                    } else {
                        String smartDeviceTypeConfig = listSqLiteSmartDeviceTypeConfigModel.get(0).getSmartDeviceTypeConfig();
                        MyBugfender.Log.d(TAG, "SmartDeviceTypeConfig : " + smartDeviceTypeConfig);
                        JSONObject smartDeviceJSONObject = new JSONObject(smartDeviceTypeConfig);
                        smartDeviceDefaultConfiguration = new SmartDeviceDefaultConfiguration(smartDeviceJSONObject);

                        // The per-device identifiers from the unassigned row replace whatever the
                        // type-level JSON held.
                        smartDeviceDefaultConfiguration.URLstring = sqLiteUnassignedDeviceModel1.getEddystoneURL();
                        smartDeviceDefaultConfiguration.UIDNameSpace = sqLiteUnassignedDeviceModel1.getEddystoneUid();
                        smartDeviceDefaultConfiguration.UIDInstanceId = sqLiteUnassignedDeviceModel1.getEddystoneNameSpace();
                        smartDeviceDefaultConfiguration.iBeaconUUID = sqLiteUnassignedDeviceModel1.getIBeaconUuid();
                        smartDeviceDefaultConfiguration.MajorVersion = sqLiteUnassignedDeviceModel1.getIBeaconMajor();
                        smartDeviceDefaultConfiguration.MinorVersion = sqLiteUnassignedDeviceModel1.getIBeaconMinor();

                        // Starts the steps 500 ms later, and only if the link is still up; a link
                        // lost in that gap offers the retry dialog.
                        mHandler.postDelayed(() -> {
                            if (connectionManager != null) {
                                if (connectionManager.isDisconnected()) {
                                    isConnectedSingleTime = false;
                                    connectionRetry();
                                } else {
                                    isConfigurationRunning = true;
                                    // Both step fields restart at START, so a new attempt after an
                                    // earlier FAIL begins from the first command.
                                    currentStepSetCommandDetail = currentStepSetCommand = ProcessStepInstallationCommand.START;
                                    mHandler.post(executeCurrentStepSetCommands);
                                }
                            }

                        }, 500);
                    }
                } else {
                    // No config for this device type: the link is dropped and message 69 leads
                    // back to the cooler SN screen.
                    runOnUiThread(() -> {
                        MyBugfender.Log.d(TAG, language.get("DeviceConfigurationNotAvailable", "Device Configuration not available."));
                        if (connectionManager != null) {
                            connectionManager.disconnect(false);
                        }
                    });


                    FGUtils.showCustomErrorOrAlertMessageDialog(this, 69, "FF0000", true, di -> {
                        gotoNextScreen();
                    });
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * State messages from the manager are shown on screen and sent to the remote log.
     */
    @Override
    public void onConnectStateChange(SmartDevice sd, String message, Boolean state) {
        sendUpdate(message, false, true);
    }

    /**
     * Stops any pending timeout, books the current step as failed when configuration was running
     * (which leads to fail()), and shows the disconnected state. When the link never came up, it
     * offers the retry dialog once.
     */
    @Override
    public void onDisconnect(SmartDevice sd) {
        FGFFMBAssociation.this.runOnUiThread(() -> {
            try {
                if (mHandler != null) {
                    mHandler.removeCallbacks(cancelCommand);
                }
                // A disconnect in mid-configuration fails the step in flight; that posts FAIL, and
                // fail() shows message 58.
                if (isConfigurationRunning)
                    updateExecutionCommandStatus(currentStepSetCommandDetail, false);
                sendUpdate(language.get("Disconnected", "Disconnected"), true, true);
                isConnected(false);
                binding.progressBar.setIndeterminate(false);

                // Set to true before prompting, so a second disconnect does not open a second
                // retry dialog.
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
    public void onData(SmartDevice sd, Commands commands, ArrayList<BLETagModel> listData, ByteArrayOutputStream rawData) {
        Log.w(TAG, "onData");
    }

    @Override
    public void onDataProgress(SmartDevice sd, int currentIndex, int totalCount) {
        Log.w(TAG, "onDataProgress");
    }

    /**
     * Command replies count only during configuration. The first entry's StatusId decides the
     * step: 1 passes, anything else fails. This assumes listData holds at least one entry.
     */
    @Override
    public void onCommandData(SmartDevice sd, final ArrayList<CommandDataModel> listData, ByteArrayOutputStream rawData) {
        if (isConfigurationRunning) {
            boolean status = listData.get(0).StatusId == 1;
            updateExecutionCommandStatus(currentStepSetCommandDetail, status);
        }
    }

    @Override
    public void onImageDownloadProgress(SmartDevice sd, int packetId, int packetCount) {
        Log.w(TAG, "onImageDownloadProgress");
    }

    @Override
    public void onImageDownloadCompleted(SmartDevice sd, boolean success, ByteArrayOutputStream rawData) {
        Log.w(TAG, "onImageDownloadCompleted");
    }

    @Override
    public void onUpdate(SmartDevice sd, String message) {
        sendUpdate(message, false, false);
    }

    @Override
    public void onUpdateRssi(SmartDevice sd, int rssi, int status, double distance, String range) {
        Log.w(TAG, "onUpdateRssi");
    }

    /**
     * Can be called from any thread: the remote log line is written at once, and the toast and
     * message text are set on the UI thread.
     */
    private void sendUpdate(final String text, final Boolean showToast, boolean isUploadBugfender) {
        if (isUploadBugfender) {
            MyBugfender.Log.w(TAG, "sendUpdate : " + text);
        }
        runOnUiThread(() -> {
            if (showToast) {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
            binding.txtMessage.setText(String.format("%s", text));

        });
    }

    /**
     * Offers the Yes/No dialog with code 64, but only when a device has been found; Yes rescans
     * and No goes home.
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
     * Common gate for every step command. With a ready link the command is queued with the 5000 ms
     * timeout. A link that is not ready gets the retry dialog, and no device at all gets message
     * 68; in both cases no command is sent, so the chain waits.
     */
    private void fetchData(Commands commands, byte[] data) {
        if (Utils.smartDeviceForDashboardActivity != null && connectionManager != null) {
            if (connectionManager.isReady()) {
                executeCommand(commands, data, m_defaultCommandTimeout, false);
            } else {
                connectionRetry();
            }
        } else {
            FGUtils.showCustomErrorOrAlertMessageDialog(this, 68, "FF0000", true, null);
        }
    }

    /**
     * Fires when a command got no reply in time. During configuration it fails the current step,
     * which leads to FAIL; otherwise it drops the link so the user can retry. Step methods also
     * post it directly when building their payload throws.
     */
    private final Runnable cancelCommand = () -> {
        try {
            MyBugfender.Log.w(TAG, "cancelCommand");
            sendUpdate(mCurrentCommand.toString() + ": Timed out", false, true);
            binding.progressBar.setIndeterminate(false);
            if (isConfigurationRunning)
                updateExecutionCommandStatus(currentStepSetCommandDetail, false);
            else {
                // Cleared so the disconnect this causes offers the retry dialog.
                isConnectedSingleTime = false;
                if (connectionManager != null) {
                    connectionManager.disconnect(false);
                }
            }

        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }


    };

    /**
     * Sends the command 600 ms later on mHandler and arms the timeout at that moment, so a command
     * is declared lost about 5600 ms after fetchData.
     */
    private synchronized void executeCommand(final Commands commands, final byte[] data, final Integer timeout, final boolean isDisplayExecution) {
        mHandler.postDelayed(() -> {
            mCurrentCommand = commands;
            // Any older timeout is removed first, so at most one cancelCommand is pending and it
            // always belongs to the newest command.
            mHandler.removeCallbacks(cancelCommand);
            if (timeout > 0) {
                mHandler.postDelayed(cancelCommand, timeout);
            }

            if (isDisplayExecution) {
                sendUpdate("Executing command:" + commands.toString(), isDisplayExecution, true);
            } else {
                MyBugfender.Log.w(TAG, "Executing command:" + commands.toString());
            }

            if (connectionManager != null) {
                connectionManager.sendCommand(commands, data);
            }
        }, 600);
    }

    /**
     * Stops the scan and timer without the not-found dialog, removes the pending timeout and
     * releases the connection manager. The null check in later callbacks relies on the manager
     * being set to null here.
     */
    @Override
    protected void onDestroy() {
        MyBugfender.Log.w(TAG, "onDestroy");
        if (mScanner != null) {
            // Marked as found so stopScanProcess, if a scan callback still arrives, does not open
            // a dialog on a dying activity.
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

    /**
     * Books a step result. It clears the timeout first, then on the UI thread colours the step's
     * row green or red. On failure it stops configuration and sets FAIL. It posts the next step
     * only when the step has mapped views, so START, FAIL and DO_ASSOCIATION results change
     * nothing.
     */
    private void updateExecutionCommandStatus(final ProcessStepInstallationCommand  commandDetail, final boolean isPass) {
        if (mHandler != null)
            mHandler.removeCallbacks(cancelCommand);

        FGFFMBAssociation.this.runOnUiThread(() -> {
            if (installationCommandImageViewKeyList != null && installationCommandTextViewKeyList != null) {
                ImageView imageView = installationCommandImageViewKeyList.get(commandDetail);
                TextView textView = installationCommandTextViewKeyList.get(commandDetail);
                if (imageView != null && textView != null) {
                    if (isPass) {
                        imageView.setColorFilter(getResources().getColor(R.color.green));
                        textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                        imageView.setImageResource(R.drawable.ic_ok_black_24dp);
                    } else {
                        imageView.setColorFilter(getResources().getColor(R.color.coke_red));
                        textView.setTextColor(getResources().getColor(R.color.textColor));
                        imageView.setImageResource(R.drawable.ic_cancel_black_24dp);
                        // A failed step ends configuration, so later replies or disconnects are
                        // ignored, and the next post runs fail().
                        isConfigurationRunning = false;
                        currentStepSetCommand = ProcessStepInstallationCommand.FAIL;
                    }
                    mHandler.post(nextStepSetCommands);
                }

            }
        });
    }

    /**
     * Puts every step icon back to the orange pending state and rebuilds both step-to-view maps;
     * it runs in onCreate and before every connection attempt.
     */
    private void makeCommandList() {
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

        binding.imgConfigureMajorMinor.setColorFilter(getResources().getColor(R.color.orange));
        binding.imgConfigureMajorMinor.setImageResource(R.drawable.ic_pending_black_24dp);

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

        binding.imgSaveCoolerSN.setColorFilter(getResources().getColor(R.color.orange));
        binding.imgSaveCoolerSN.setImageResource(R.drawable.ic_pending_black_24dp);

        binding.imgSaveAssociationStatus.setColorFilter(getResources().getColor(R.color.orange));
        binding.imgSaveAssociationStatus.setImageResource(R.drawable.ic_pending_black_24dp);

        binding.imgSetAdvertisementOFF.setColorFilter(getResources().getColor(R.color.orange));
        binding.imgSetAdvertisementOFF.setImageResource(R.drawable.ic_pending_black_24dp);

        binding.imgSetAdvertisementON.setColorFilter(getResources().getColor(R.color.orange));
        binding.imgSetAdvertisementON.setImageResource(R.drawable.ic_pending_black_24dp);

        // Cleared before refilling, so an advertisement step mapped under an earlier preference
        // value does not linger.
        installationCommandImageViewKeyList.clear();
        installationCommandTextViewKeyList.clear();

        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.SET_REAL_TIME_CLOCK, binding.imgSetRTC);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.UPDATE_HEARTBEAT_INTERVAL, binding.imgUpdateHealthInterval);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.UPDATE_ADVERTISEMENT_FREQUENCY, binding.imgUpdateAdvertisementFrequency);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.UPDATE_GLOBAL_TX_POWER, binding.imgUpdateGlobalTXPower);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.EDDY_STONE_FRAME_TYPE, binding.imgEnableIBeaconEddystoneFrame);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.IBEACON_UUID, binding.imgConfigureIBeaconUUID);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.IBEACON_MAJOR_MINOR, binding.imgConfigureMajorMinor);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.IBEACON_BROADCAST, binding.imgConfigureIBeaconBroadcast);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.EDDYSTONE_UID, binding.imgConfigureEddystoneUID);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.EDDYSTONE_UID_BROADCAST, binding.imgConfigureEddystoneUIDBroadcast);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.EDDYSTONE_URL, binding.imgConfigureEddystoneURL);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.EDDYSTONE_URL_BROADCAST, binding.imgConfigureEddystoneURLBroadcast);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.EDDYSTONE_TLM_BROADCAST, binding.imgConfigureEddystoneTLMBroadcast);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.SAVE_SCANNED_COOLER_SN, binding.imgSaveCoolerSN);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.SAVE_ASSOCIATE_STATUS_WITH_TIME, binding.imgSaveAssociationStatus);

        installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.SET_REAL_TIME_CLOCK, binding.txtSetRTC);
        installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.UPDATE_HEARTBEAT_INTERVAL, binding.txtUpdateHealthInterval);
        installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.UPDATE_ADVERTISEMENT_FREQUENCY, binding.txtUpdateAdvertisementFrequency);
        installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.UPDATE_GLOBAL_TX_POWER, binding.txtUpdateGlobalTXPower);
        installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.EDDY_STONE_FRAME_TYPE, binding.txtEnableIBeaconEddystoneFrame);
        installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.IBEACON_UUID, binding.txtConfigureIBeaconUUID);
        installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.IBEACON_MAJOR_MINOR, binding.txtConfigureMajorMinor);
        installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.IBEACON_BROADCAST, binding.txtConfigureIBeaconBroadcast);
        installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.EDDYSTONE_UID, binding.txtConfigureEddystoneUID);
        installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.EDDYSTONE_UID_BROADCAST, binding.txtConfigureEddystoneUIDBroadcast);
        installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.EDDYSTONE_URL, binding.txtConfigureEddystoneURL);
        installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.EDDYSTONE_URL_BROADCAST, binding.txtConfigureEddystoneURLBroadcast);
        installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.EDDYSTONE_TLM_BROADCAST, binding.txtConfigureEddystoneTLMBroadcast);
        installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.SAVE_SCANNED_COOLER_SN, binding.txtSaveCoolerSN);
        installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.SAVE_ASSOCIATE_STATUS_WITH_TIME, binding.txtSaveAssociationStatus);

        // Only the advertisement step chosen by the preference is mapped; with any other value
        // neither is mapped, and that step's result would not advance the chain.
        if (SPreferences.getAssociationPlace(getApplicationContext()) == 0) {
            installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.ADVERTISEMENT_OFF, binding.imgSetAdvertisementOFF);
            installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.ADVERTISEMENT_OFF, binding.txtSetAdvertisementOFF);
        } else if (SPreferences.getAssociationPlace(getApplicationContext()) == 1) {
            installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.ADVERTISEMENT_ON, binding.imgSetAdvertisementON);
            installationCommandTextViewKeyList.put(ProcessStepInstallationCommand.ADVERTISEMENT_ON, binding.txtSetAdvertisementON);
        }
    }

    /*Frigo Config*/
    private void setRealTimeClock() {
        // Clock step: the payload comes from SmartDeviceUtils.getCurrentTimeUtc for the connected
        // device.
        fetchData(Commands.SET_REAL_TIME_CLOCK, SmartDeviceUtils.getCurrentTimeUtc(connectionManager.getDevice()));
    }


    /**
     * Two-byte interval payload: health interval, then environment event interval.
     * ByteArrayOutputStream.write(int) keeps only the low 8 bits of each, so 300 would be sent as
     * 44.
     */
    private void updateHeartbeatInterval() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(smartDeviceDefaultConfiguration.HealthInterval);
        stream.write(smartDeviceDefaultConfiguration.EnvironmentEventInterval);
        byte[] data = stream.toByteArray();
        fetchData(Commands.SET_INTERVAL, data);
    }


    private void updateAdvertisementFrequency() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Two bytes, low byte first: a frequency of 1000 (0x03E8) is sent as E8 03.
            ByteBuffer b = ByteBuffer.allocate(2);
            b.order(ByteOrder.LITTLE_ENDIAN); // optional, the initial order of a byte buffer is always BIG_ENDIAN.
            b.putShort(smartDeviceDefaultConfiguration.AdvertisementFrequency);
            stream.write(b.array());
            byte[] data = stream.toByteArray();
            fetchData(Commands.SET_ADVERTISING_PERIOD, data);
        } catch (IOException e) {
            MyBugfender.Log.e(TAG, e);
            // A write failure fails the step at once through cancelCommand instead of waiting for
            // a timeout.
            mHandler.post(cancelCommand);
        }
    }


    /**
     * Three-byte payload: two fixed leading bytes 1 and 1, then the global TX power cast to one
     * byte, so -4 becomes 0xFC.
     */
    private void updateGlobalTXPower() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(1);
            stream.write(1);
            ByteBuffer b1 = ByteBuffer.allocate(1);
            b1.order(ByteOrder.LITTLE_ENDIAN); // optional, the initial order of a byte buffer is always BIG_ENDIAN.
            b1.put((byte) smartDeviceDefaultConfiguration.GlobalTXPower);
            stream.write(b1.array());

            byte[] data = stream.toByteArray();
            fetchData(Commands.SET_GLOBAL_TX_POWER, data);
        } catch (IOException e) {
            MyBugfender.Log.e(TAG, e);

        }
    }

    /**
     * Ten-byte frame payload: the fixed pair 1, 1, then one byte for each of the iBeacon, UID, URL
     * and TLM frame settings, then the four matching energy-saving settings in the same order.
     */
    private void eddyStoneFrameTypeCommand() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(1);
        stream.write(1);
        stream.write(smartDeviceDefaultConfiguration.iBeaconframe);
        stream.write(smartDeviceDefaultConfiguration.UIDFrame);
        stream.write(smartDeviceDefaultConfiguration.URLframe);
        stream.write(smartDeviceDefaultConfiguration.TLMFrame);
        stream.write(smartDeviceDefaultConfiguration.iBeaconframeEnergySaving);
        stream.write(smartDeviceDefaultConfiguration.eddyStoneUIDenergySaving);
        stream.write(smartDeviceDefaultConfiguration.eddyStoneURLenergySaving);
        stream.write(smartDeviceDefaultConfiguration.eddyStoneTLMenergySaving);

        byte[] data = stream.toByteArray();
        fetchData(Commands.SET_EDDYSTONE, data);
    }

    /*-------------------- From Here EddyStone Start  ------------------ */
    private void eddyStoneIbeaconUUIDCommand() {
        // iBeacon identifier payload: the pair 2, 1, then the UUID as raw bytes. The same leading
        // byte is used by every iBeacon step, and the second byte matches the identifier steps of
        // the other frames.
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(2);
            stream.write(1);
            // A null UUID is treated as an empty string before the dashes are stripped; a
            // 36-character UUID leaves 32 hex digits, that is 16 bytes.
            String iBeaconUUID = smartDeviceDefaultConfiguration.iBeaconUUID == null ? "" : smartDeviceDefaultConfiguration.iBeaconUUID;
            iBeaconUUID = iBeaconUUID.replace("-", "");
            stream.write(Utils.hexToBytes(iBeaconUUID));
            byte[] data = stream.toByteArray();
            fetchData(Commands.SET_EDDYSTONE, data);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            mHandler.post(cancelCommand);
        }
    }

    /**
     * Seven-byte payload: the pair 2, 2, major and minor each as two bytes with the low byte
     * first, then the RSSI at 1 m as one byte.
     */
    private void eddyStoneIbeaconMajorMinorCommand() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(2);
        stream.write(2);
        byte[] byteValue = new byte[2];
        // Major 258 (0x0102) is written as 02 01; the same array is refilled for the minor.
        byteValue[0] = (byte) (smartDeviceDefaultConfiguration.MajorVersion & 0xFF);
        byteValue[1] = (byte) ((smartDeviceDefaultConfiguration.MajorVersion >> 8) & 0xFF);
        try {
            stream.write(byteValue);
        } catch (IOException e) {
            MyBugfender.Log.e(TAG, e);
        }
        byteValue[0] = (byte) (smartDeviceDefaultConfiguration.MinorVersion & 0xFF);
        byteValue[1] = (byte) ((smartDeviceDefaultConfiguration.MinorVersion >> 8) & 0xFF);
        try {
            stream.write(byteValue);
        } catch (IOException e) {
            MyBugfender.Log.e(TAG, e);
        }
        stream.write((byte) smartDeviceDefaultConfiguration.RSSIat1meter);
        byte[] data = stream.toByteArray();
        fetchData(Commands.SET_EDDYSTONE, data);
    }

    /**
     * Each broadcast step only passes the frame selector that its identifier step also uses (2
     * iBeacon, 3 UID, 4 URL, 5 TLM).
     */
    private void eddyStoneIbeaconBroadcastCommand() {
        updateEddystoneBroadcast(2);
    }


    /**
     * Builds the eight-byte broadcast payload [index, 3, TX power, interval low, interval high,
     * energy-saving TX power, energy-saving interval low, high]; for example an interval of 500
     * (0x01F4) becomes F4 01.
     */
    private void updateEddystoneBroadcast(int index) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(index);
            stream.write(3);

            int txPower = 0;
            short advertiseInterval = 0;
            int energySavingAdvertiseTxPower = 0;
            short energySavingAdvertiseInterval = 0;
            // Any index other than 2 to 5 keeps all four values at zero.
            switch (index) {
                case 2:
                    txPower = smartDeviceDefaultConfiguration.IBeaconTXPower;
                    advertiseInterval = smartDeviceDefaultConfiguration.IBeaconAdvertisementInterval;
                    energySavingAdvertiseTxPower = smartDeviceDefaultConfiguration.IBeaconEnergySavingTXPower;
                    energySavingAdvertiseInterval = smartDeviceDefaultConfiguration.IBeaconEnergySavingAdvertiseInterval;
                    break;
                case 3:
                    txPower = smartDeviceDefaultConfiguration.EddyStoneUIDTXPower;
                    advertiseInterval = smartDeviceDefaultConfiguration.EddyStoneUIDAdvertisementInterval;
                    energySavingAdvertiseTxPower = smartDeviceDefaultConfiguration.EddyStoneUIDEnergySavingTXPower;
                    energySavingAdvertiseInterval = smartDeviceDefaultConfiguration.EddyStoneUIDEnergySavingAdvertiseInterval;
                    break;
                case 4:
                    txPower = smartDeviceDefaultConfiguration.EddyStoneURLTXPower;
                    advertiseInterval = smartDeviceDefaultConfiguration.EddyStoneURLAdvertisementInterval;
                    energySavingAdvertiseTxPower = smartDeviceDefaultConfiguration.EddyStoneURLEnergySavingTXPower;
                    energySavingAdvertiseInterval = smartDeviceDefaultConfiguration.EddyStoneURLEnergySavingAdvertiseInterval;
                    break;
                case 5:
                    txPower = smartDeviceDefaultConfiguration.EddyStoneTLMTXPower;
                    advertiseInterval = smartDeviceDefaultConfiguration.EddyStoneTLMAdvertisementInterval;
                    energySavingAdvertiseTxPower = smartDeviceDefaultConfiguration.EddyStoneTLMEnergySavingTXPower;
                    energySavingAdvertiseInterval = smartDeviceDefaultConfiguration.EddyStoneTLMEnergySavingAdvertiseInterval;
                    break;
            }

            stream.write((byte) txPower);
            ByteBuffer byteBuffer2 = ByteBuffer.allocate(2);
            byteBuffer2.order(ByteOrder.LITTLE_ENDIAN); // optional, the initial order of a byte buffer is always BIG_ENDIAN.
            byteBuffer2.putShort(advertiseInterval);
            stream.write(byteBuffer2.array());

            stream.write((byte) energySavingAdvertiseTxPower);
            ByteBuffer byteBuffer3 = ByteBuffer.allocate(2);
            byteBuffer3.order(ByteOrder.LITTLE_ENDIAN); // optional, the initial order of a byte buffer is always BIG_ENDIAN.
            byteBuffer3.putShort(energySavingAdvertiseInterval);
            stream.write(byteBuffer3.array());


            // Any exception while building the payload posts cancelCommand, which fails the step.
            byte[] data = stream.toByteArray();
            fetchData(Commands.SET_EDDYSTONE, data);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            mHandler.post(cancelCommand);
        }

    }

    /**
     * UID payload of 19 bytes: the pair 3, 1, the namespace cut or zero-padded to 10 bytes, and
     * the instance cut or zero-padded to 6. Those fill offsets 2 to 17, leaving the last byte 0.
     */
    private void eddyStoneUidCommand() {
        try {
            String uidNameSpace = smartDeviceDefaultConfiguration.UIDNameSpace;
            String uidInstanceId = smartDeviceDefaultConfiguration.UIDInstanceId;

            // A null namespace or instance throws here, and the catch posts cancelCommand, which
            // fails the step.
            uidNameSpace = uidNameSpace.replace("-", "");
            uidInstanceId = uidInstanceId.replace("-", "");

            byte[] value1 = new byte[19];
            value1[0] = 3;
            value1[1] = 1;

            // Arrays.copyOf truncates longer input and pads shorter input with zeros: 12 bytes
            // become the first 10, and 4 instance bytes become 4 plus two zero bytes.
            byte[] namespace = Arrays.copyOf(Utils.hexToBytes(uidNameSpace), 10);

            byte[] instance = Arrays.copyOf(Utils.hexToBytes(uidInstanceId), 6);

            System.arraycopy(namespace, 0, value1, 2, namespace.length);
            // Because namespace is always 10 bytes long, the instance always starts at offset 12.
            System.arraycopy(instance, 0, value1, namespace.length + 2, instance.length);

            fetchData(Commands.SET_EDDYSTONE, value1);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            mHandler.post(cancelCommand);
        }

    }

    private void eddyStoneUidBroadcastCommand() {
        updateEddystoneBroadcast(3);
    }

    /**
     * Packs the URL into a fixed 19-byte payload: the pair 4, 1, one scheme code, up to 16 host
     * bytes, then a domain code and what follows it, cut so the total never exceeds 19 bytes.
     */
    private void updateEddystoneUrlCommand() {
        try {
            byte[] payload = new byte[19];
            byte index = 0;

            payload[index++] = 4;
            payload[index++] = 1;
            String url = smartDeviceDefaultConfiguration.URLstring;
            // [0] URL scheme prefix code, [1] domain code (-1 when no domain code matches)
            byte[] prefixes = new byte[]{0, -1};

            // Every scheme prefix found is stripped from the URL and its table index recorded;
            // there is no break, so the last matching entry sets the code.
            for (int i = 0; i < Utils.urlSchemePrefix.length; ++i) {
                if (url.contains(Utils.urlSchemePrefix[i])) {
                    prefixes[0] = (byte) i;
                    url = url.replace(Utils.urlSchemePrefix[i], "");
                }
            }

            String rest = "";
            // The first domain entry found splits the URL: the text before it stays as host, the
            // text after it goes into rest, and its index becomes the domain code.
            for (int i = 0; i < Utils.urlDomainCode.length; ++i) {
                int codeIndex = url.indexOf(Utils.urlDomainCode[i]);
                if (codeIndex > -1) {
                    rest = url.substring(codeIndex + Utils.urlDomainCode[i].length(), url.length());
                    url = url.substring(0, codeIndex);
                    prefixes[1] = (byte) i;
                    break;
                }
            }
            // Writes the scheme code at offset 2; index is now 3, where the host starts.
            payload[index++] = prefixes[0];

            if (url.contains("eiot.co")) {
                if (url.indexOf('/') > -1) {
                    String urlPath = url.substring(url.indexOf('/') + 1);
                    if (!urlPath.equalsIgnoreCase(""))
                        url = url.replace(urlPath, String.valueOf(url.substring(url.indexOf('/') + 1).trim()));
                }
            }

            byte[] value2Bytes = url.getBytes();
            int urlLength = value2Bytes.length;
            // The host gets at most 16 bytes, offsets 3 to 18, or 15 when a domain code must
            // follow. A 20-byte host with a domain match keeps 15 bytes at offsets 3 to 17, the
            // code goes to 18, and no room is left for rest.
            if (value2Bytes.length > 16)
                urlLength = 16;
            // One byte less when the domain code has to follow the host.
            if (prefixes[1] > -1 && urlLength > 15)
                urlLength = 15;
            // Copies the trimmed host right after the scheme code.
            System.arraycopy(value2Bytes, 0, payload, index, urlLength);

            if (prefixes[1] > -1) {
                // The matched domain code is written right after the host whenever rest is
                // non-empty or the code is not 0; for code 0 with nothing after it, the fixed
                // value 7 is written instead.
                if (!rest.isEmpty() && !rest.equalsIgnoreCase("") && rest.length() != 0 || prefixes[1] != 0) {
                    payload[index + urlLength] = prefixes[1];
                } else {
                    payload[index + urlLength] = 7;
                }
            }


            // Text after the domain is copied after the domain byte, cut to what remains of the 19
            // bytes; with host length 10 it starts at 14 and gets at most 5 bytes.
            if (!rest.isEmpty() && !rest.equalsIgnoreCase("") || rest.length() > 0) {
                if (url.contains("eiot.co")) {
                    rest = String.valueOf(rest);
                }
                value2Bytes = rest.getBytes();
                int lastLength = value2Bytes.length;
                if (index + urlLength + 1 + lastLength > 19) // total len = 19
                    lastLength = 19 - (index + urlLength + 1);
                System.arraycopy(value2Bytes, 0, payload, index + urlLength + 1, lastLength);
            }
            final byte[] value = payload;


            // Sent after a further 100 ms, on top of the 600 ms delay in executeCommand.
            mHandler.postDelayed(() -> fetchData(Commands.SET_EDDYSTONE, value), 100);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            mHandler.post(cancelCommand);
        }


    }

    /**
     * URL and TLM broadcast steps use selectors 4 and 5.
     */
    private void eddyStoneUrlBroadcastCommand() {
        updateEddystoneBroadcast(4);
    }

    private void eddyStoneTlmBroadcastCommand() {
        updateEddystoneBroadcast(5);
    }

    /*-------------------- From Here EddyStone End ------------------ */

    private void saveScannedCoolerSN() {
        // Cooler SN payload: the selector byte 3, then the text currently in the cooler SN field,
        // passed through FGUtils.trimV and encoded with the platform default charset.
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(3);
            stream.write(FGUtils.trimV(binding.edtCoolerSN.getText().toString()).getBytes());
            byte[] data = stream.toByteArray();
            fetchData(Commands.SET_ASSOSIATION_PARAMETERS, data);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            mHandler.post(cancelCommand);
        }
    }

    /**
     * Payload: the pair 1, 1, then the current Unix time in seconds as four bytes with the low
     * byte first; a value of 0x12345678 is sent as 78 56 34 12.
     */
    private void saveAssociateStatusWithTime() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(1);
            stream.write(1);
            int timestamp = (int) (System.currentTimeMillis() / 1000);
            ByteBuffer b = ByteBuffer.allocate(4);
            b.order(ByteOrder.LITTLE_ENDIAN); // optional, the initial order of a byte buffer is always BIG_ENDIAN.
            b.putInt(timestamp);
            stream.write(b.array());
            byte[] data = stream.toByteArray();
            fetchData(Commands.SET_ASSOSIATION_PARAMETERS, data);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            mHandler.post(cancelCommand);
        }
    }

    /**
     * Both advertisement steps send SET_DEEP_SLEEP with one byte, 0x00 here and 0x01 in
     * setAdvertisementON; which one runs depends on the association-place preference.
     */
    private void setAdvertisementOFF() {
        byte[] data = new byte[1];
        data[0] = 0x00;
        fetchData(Commands.SET_DEEP_SLEEP, data);
    }

    private void setAdvertisementON() {
        byte[] data = new byte[1];
        data[0] = 0x01;
        fetchData(Commands.SET_DEEP_SLEEP, data);
    }

    /**
     * Terminal failure: it resets the step to START, drops the link, and shows message 58, whose
     * callback rescans for the device.
     */
    private void fail() {
        try {
            currentStepSetCommand = ProcessStepInstallationCommand.START;
            if (connectionManager != null) {
                connectionManager.disconnect(false);
            }
            FGUtils.showCustomErrorOrAlertMessageDialog(this, 58, "FF0000", true, di -> {
                scanToConnect();
            });

        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Final step. It ends the device session by disconnecting and switching Bluetooth off, stores
     * the association locally (which switches Bluetooth back on after one second), then uploads
     * pending rows when a network is available or shows message 63 and goes home.
     */
    private void doAssociation() {
        currentStepSetCommand = ProcessStepInstallationCommand.DO_ASSOCIATION;
        if (connectionManager != null) {
            connectionManager.disconnect(false);
        }

        try {
            // Failures while switching the adapter off are only printed, so the local save below
            // still runs.
            BluetoothAdapter bluetoothAdapter = BluetoothUtils.getBluetoothAdapter(this, true);
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled())
                bluetoothAdapter.disable();
        } catch (Exception e) {
            e.printStackTrace();
        }
        saveOfflineAssociation();
        /*Do API call*/
        if (!Utils.isNetworkAvailable(this)) {
            MyBugfender.Log.d(TAG, "Internet is not available");
            FGUtils.showCustomErrorOrAlertMessageDialog(this, 63, "FF0000", true, di -> FGUtils.goToHome(this));
        } else {
            // Every pending AssignedDevice row is uploaded, newest AssociatedOn first, not only
            // the device just configured.
            listAssignedDeviceModel = new SqLiteAssignedDeviceModel().getAssociationData(this, "Select * from AssignedDevice ORDER BY strftime('%Y-%m-%d %H:%M:%S', AssociatedOn) DESC");
            offlineAssociatedDeviceCount = listAssignedDeviceModel.size();
            // With no pending rows no upload starts and no further dialog is shown.
            if (offlineAssociatedDeviceCount > 0) {
                startUploadOfflineAssociationData();
            }
        }

    }

    /*---------------Start Upload Offline Association---------------*/
    private class AsyncTaskUploadOfflineAssociationData extends AsyncTask<String, Integer, Object> {
        /**
         * onPreExecute and onPostExecute run on the UI thread around the background upload chain.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showUploadAssociationDialog();
        }

        @Override
        protected Object doInBackground(String... params) {
            // Runs the whole chain: each call uploads one row and, after a 200 response, calls
            // itself again for the next.
            return getUploadOfflineAssociationDataResponse();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // True only when the chain reached the end of the list; any stop on the way returns
            // false.
            boolean isSuccessfulUploadAll = (Boolean) result;
            dismissUploadAssociationDialog();


            // Any rejected row shows message 60. Full success shows the success dialog. A chain
            // that stopped early without rejections shows neither here, since the stopping branch
            // already raised its own dialog.
            if (failedUploadCount > 0) {
                FGUtils.showCustomErrorOrAlertMessageDialog(FGFFMBAssociation.this, 60, "FF0000", true, di -> {
                    gotoNextScreen();
                });

            } else {
                if (isSuccessfulUploadAll) {
                    FGUtils.showCustomSuccessDialog(FGFFMBAssociation.this, "00CC00", language.get("FrigoAssociationDataUploaded","All Association data was uploaded successfully"), di -> {
                        gotoNextScreen();
                    });
                }
            }
            // Cleared so startUploadOfflineAssociationData can start a new task later.
            asyncTaskUploadOfflineAssociationData = null;
        }
    }

    /**
     * Synchronized with a null check, so only one upload task runs at a time; it runs on the
     * shared thread pool.
     */
    private synchronized void startUploadOfflineAssociationData() {
        if (asyncTaskUploadOfflineAssociationData == null) {
            asyncTaskUploadOfflineAssociationData = new AsyncTaskUploadOfflineAssociationData();
            asyncTaskUploadOfflineAssociationData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "UploadOfflineAssociationData");
        }
    }

    /**
     * Creates the progress dialog and binds dialogBinding, which the update and counter helpers
     * below write to, so it must be shown before the upload reports progress.
     */
    private void showUploadAssociationDialog() {
        uploadAssociationDialog = new Dialog(FGFFMBAssociation.this);
        dialogBinding = DataBindingUtil.inflate(LayoutInflater.from(FGFFMBAssociation.this), R.layout.dialog_upload_association, null, false);
        uploadAssociationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uploadAssociationDialog.setContentView(dialogBinding.getRoot());

        // Starts from the current counters, which carry over from any earlier run in this activity
        // instance.
        dialogBinding.txtAssociationUploadFailedCount.setText(String.format(Locale.ENGLISH, "%s %d", language.get("FAIL","Fail"), failedUploadCount));
        dialogBinding.txtAssociationUploadSuccessCount.setText(String.format(Locale.ENGLISH, "%s %d", language.get("Success","Success"), successUploadCount));

        uploadAssociationDialog.show();
    }

    private void dismissUploadAssociationDialog() {
        if (uploadAssociationDialog != null && uploadAssociationDialog.isShowing())
            uploadAssociationDialog.dismiss();
    }

    /**
     * Uploads the row at currentUploadingIndex and, through
     * setUploadOfflineAssociationDataResponse, continues with the next row. It returns true once
     * the index has passed the last row. It returns false when the network is down, the list is
     * null or empty, or an exception occurs. Reentrant locking lets the nested calls on the same
     * thread proceed.
     */
    private synchronized boolean getUploadOfflineAssociationDataResponse() {
        HttpModel httpModel = null;
        boolean status = false;
        if (!Utils.isNetworkAvailable(this))
            FGUtils.showCustomErrorOrAlertMessageDialog(FGFFMBAssociation.this, 63, "FF0000", true, di -> gotoNextScreen());
        else {
            try {
                Map<String, String> data = new HashMap<>();

                if (listAssignedDeviceModel != null && listAssignedDeviceModel.size() > 0) {
                    // Past the last row the chain ends with true; otherwise the status line shows
                    // a 1-based position such as "3/10".
                    if (currentUploadingIndex < listAssignedDeviceModel.size()) {
                        MyBugfender.Log.d(TAG, "current_uploading_index => " + currentUploadingIndex);
                        updateCurrentUploadingCount(currentUploadingIndex + 1);
                        // Fresh credentials from preferences are put in the shared static before
                        // each call.
                        Common.harborCredentials = new HarborCredentials(SPreferences.getUserName(FGFFMBAssociation.this), SPreferences.getPassword(FGFFMBAssociation.this), SPreferences.getPrefix_Index(FGFFMBAssociation.this));
                        String macAddress = listAssignedDeviceModel.get(currentUploadingIndex).getMacAddress();

                        data.put("bdToken", SPreferences.getBdToken(FGFFMBAssociation.this));
                        data.put("userName", SPreferences.getUserName(FGFFMBAssociation.this));
                        data.put("CoolerId", listAssignedDeviceModel.get(currentUploadingIndex).getCoolerId());
                        data.put("MacAddress", macAddress);
                        data.put("associatedOn", listAssignedDeviceModel.get(currentUploadingIndex).getAssociatedOn());
                        updateMessage(language.get("FrigoUploadingDataMacAddress","Uploading data of MacAddress") +" : "+macAddress);

                        // The base URL depends on the stored prefix index; the same value serves
                        // as both constructor and call argument.
                        String uploadAssociationDataURL = Config.getBaseURL(FGFFMBAssociation.this, SPreferences.getPrefix_Index(FGFFMBAssociation.this));
                        httpModel = new FGApiCallbackImpl(uploadAssociationDataURL, FGFFMBAssociation.this).callAddAssociation(uploadAssociationDataURL, data);
                        status = setUploadOfflineAssociationDataResponse(httpModel, listAssignedDeviceModel.get(currentUploadingIndex));
                    } else
                        status = true;
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
        return status;
    }

    /**
     * Handles one upload response. A 200 with success true copies the row to the success table; a
     * 200 with success false copies it to the failure table and removes its whitelist entry. In
     * both cases the row is deleted, the index moved on and the chain continued. Other outcomes
     * show a dialog and stop, leaving the row and index as they are.
     */
    private synchronized boolean setUploadOfflineAssociationDataResponse(HttpModel httpModel, SqLiteAssignedDeviceModel SqLiteAssignedDeviceModel) {
        boolean status = false;
        if (httpModel != null) {
            try {
                int code = httpModel.getStatusCode();
                // Only a 200 body is parsed; its boolean success field decides between the success
                // and failure tables.
                if (code == 200) {
                    JSONObject jsonObject = new JSONObject(httpModel.getResponse());
                    status = jsonObject.optBoolean("success");
                    if (status) {
                        increaseUploadedAssociatedDeviceCount();
                        SqLiteSuccessAssociatedDeviceModel success_device_model = new SqLiteSuccessAssociatedDeviceModel();
                        success_device_model.setCoolerId(SqLiteAssignedDeviceModel.getCoolerId());
                        success_device_model.setMacAddress(SqLiteAssignedDeviceModel.getMacAddress());
                        success_device_model.setStoreId(SqLiteAssignedDeviceModel.getStoreId());
                        success_device_model.setSmartDeviceId(SqLiteAssignedDeviceModel.getSmartDeviceId());
                        success_device_model.setAssociatedOn(SqLiteAssignedDeviceModel.getAssociatedOn());
                        success_device_model.setResponse("" + httpModel.getResponse());
                        success_device_model.setSuccessDateTime(DateUtils.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", new Date()));
                        success_device_model.save(getApplicationContext());

                        // Deleting the pending row and moving the index only after the local copy
                        // is saved keeps a crash from losing the record.
                        SqLiteAssignedDeviceModel.delete(getApplicationContext());
                        currentUploadingIndex++;
                    } else {
                        increaseFailToUploadAssociationDeviceCount();
                        MyBugfender.Log.d(TAG, httpModel.getResponse());
                        SqLiteFailAssignedDeviceModel fail_device_model = new SqLiteFailAssignedDeviceModel();
                        fail_device_model.setCoolerId(SqLiteAssignedDeviceModel.getCoolerId());
                        fail_device_model.setMacAddress(SqLiteAssignedDeviceModel.getMacAddress());
                        fail_device_model.setStoreId(SqLiteAssignedDeviceModel.getStoreId());
                        fail_device_model.setSmartDeviceId(SqLiteAssignedDeviceModel.getSmartDeviceId());
                        fail_device_model.setAssociatedOn(SqLiteAssignedDeviceModel.getAssociatedOn());
                        fail_device_model.setResponse("" + httpModel.getResponse());
                        fail_device_model.setFailDateTime(DateUtils.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", new Date()));
                        fail_device_model.save(FGFFMBAssociation.this);

                        SqLiteAssignedDeviceModel.delete(getApplicationContext());
                        currentUploadingIndex++;
                        // A rejected device is also taken off the whitelist by MAC.
                        FGUtils.deleteFromWhiteListData(FGFFMBAssociation.this, SqLiteAssignedDeviceModel.getMacAddress());
                    }
                    // Continues with the next row; the final result of the whole chain comes back
                    // through here.
                    status = getUploadOfflineAssociationDataResponse();
                } else if (code == 401) {
                    // 401 marks the session as expired and logged out, and message 62 logs the
                    // user out.
                    SPreferences.setIsLogout(getApplicationContext(), true);
                    SPreferences.setIsSessionExpired(getApplicationContext(), true);
                    FGUtils.showCustomErrorOrAlertMessageDialog(FGFFMBAssociation.this, 62, "FF0000", true, di -> {
                        try {
                            FGUtils.logout(FGFFMBAssociation.this, false);
                        } catch (Exception e) {
                            MyBugfender.Log.e(TAG, e);
                        }
                    });
                } else if (httpModel.getException() != null) {
                    // A transport exception shows message 63 when the device is offline and 65
                    // when it is online, and shows the response text in the dialog status line.
                    if (!Utils.isNetworkAvailable(this)) {
                        FGUtils.showCustomErrorOrAlertMessageDialog(FGFFMBAssociation.this, 63, "FF0000", true, di -> {
                            gotoNextScreen();
                        });
                        updateMessage(language.get("CheckInternet","Please check your internet connection and try again.")+ " : " + httpModel.getResponse());
                    } else {
                        FGUtils.showCustomErrorOrAlertMessageDialog(FGFFMBAssociation.this, 65, "FF0000", true, di -> {
                            gotoNextScreen();
                        });
                        updateMessage(language.get("ServerConnectivityIssue","Cannot connect to server, please try again.")+ " : " + httpModel.getResponse());
                    }
                } else {
                    // Any other HTTP status shows message 63 and stops the chain.
                    FGUtils.showCustomErrorOrAlertMessageDialog(FGFFMBAssociation.this, 63, "FF0000", true, di -> {
                        gotoNextScreen();
                    });
                    updateMessage(language.get("CheckInternet","Please check your internet connection and try again.")+ " : " + httpModel.getResponse());
                }
            } catch (Exception e) {
                // A parse error or a null HttpModel stops the chain with a dialog and leaves the
                // row for a later upload.
                MyBugfender.Log.e(TAG, e);
                FGUtils.showCustomErrorOrAlertMessageDialog(FGFFMBAssociation.this, 63, "FF0000", true, di -> gotoNextScreen());
            }
        } else {
            // A null response stops the chain with message 63.
            FGUtils.showCustomErrorOrAlertMessageDialog(FGFFMBAssociation.this, 63, "FF0000", true, di -> gotoNextScreen());
        }
        return status;
    }

    /**
     * Sets the upload dialog's status line on the UI thread; an empty or null message clears it.
     */
    private void updateMessage(final String Message) {
        runOnUiThread(() -> {
            if (TextUtils.isEmpty(Message)) {
                dialogBinding.txtUploadAssociationCurrentMessage.setText("");
            } else {
                dialogBinding.txtUploadAssociationCurrentMessage.setText(Message);
            }
        });
    }

    /**
     * Shows the 1-based position against the initial row count, for example "Status 3/10".
     */
    private void updateCurrentUploadingCount(final int count) {
        runOnUiThread(() -> dialogBinding.txtUploadAssociationStatus.setText(String.format("%s %s/%s",language.get("FrigoQCStatus","Status") ,String.valueOf(count), String.valueOf(offlineAssociatedDeviceCount))));
    }

    /**
     * The counters are changed inside the UI-thread runnables, so they are only written on the UI
     * thread.
     */
    private void increaseUploadedAssociatedDeviceCount() {
        runOnUiThread(() -> {
            successUploadCount++;
            dialogBinding.txtAssociationUploadSuccessCount.setText(String.format(Locale.ENGLISH, "%s %d",language.get("Success","Success"), successUploadCount));
        });
    }

    private void increaseFailToUploadAssociationDeviceCount() {
        runOnUiThread(() -> {
            failedUploadCount++;
            dialogBinding.txtAssociationUploadFailedCount.setText(String.format(Locale.ENGLISH, "%s %d",language.get("FAIL","Fail"), failedUploadCount));
        });
    }

    /*---------------End Upload Offline Association---------------*/

    private void saveOfflineAssociation() {
        // Hands the MAC and cooler SN to Common.CreateOfflineAssociation, then copies every
        // unassigned row for this MAC into the whitelist table and deletes it. Finally it switches
        // Bluetooth back on one second later.
        Common.CreateOfflineAssociation(macAddress, coolerSN, getApplicationContext());

        List<SqLiteUnassignedDeviceModel> listSqLiteUnassignedDeviceModel = null;
        // Looks up rows by this screen's macAddress, not by the scanned device's address.
        listSqLiteUnassignedDeviceModel = new SqLiteUnassignedDeviceModel().load(this.getApplicationContext(), " MacAddress = ?", new String[]{macAddress});

        for (SqLiteUnassignedDeviceModel deviceModel : listSqLiteUnassignedDeviceModel) {
            SqLiteWhiteListDeviceModel white_list_device_model = new SqLiteWhiteListDeviceModel();
            white_list_device_model.setSmartDeviceId(deviceModel.getSmartDeviceId());
            white_list_device_model.setSmartDeviceTypeId(deviceModel.getSmartDeviceTypeId());
            white_list_device_model.setSerialNumber(deviceModel.getSerialNumber());
            white_list_device_model.setMacAddress(deviceModel.getMacAddress());
            white_list_device_model.setIBeaconUuid(deviceModel.getIBeaconUuid());
            white_list_device_model.setIBeaconMajor(deviceModel.getIBeaconMajor());
            white_list_device_model.setIBeaconMinor(deviceModel.getIBeaconMinor());
            white_list_device_model.setEddystoneUid(deviceModel.getEddystoneUid());
            white_list_device_model.setEddystoneNameSpace(deviceModel.getEddystoneNameSpace());
            white_list_device_model.setEddystoneURL(deviceModel.getEddystoneURL());
            white_list_device_model.setPrimarySASToken(deviceModel.getPrimarySASToken());
            white_list_device_model.setSecondrySASToken(deviceModel.getSecondrySASToken());
            // Every whitelist copy starts with password flag 0 and the cooler SN from the intent
            // as its cooler id.
            white_list_device_model.setPasswordFlag(0);
            white_list_device_model.setDefaultPassword(deviceModel.getDefaultPassword());
            white_list_device_model.setPasswordGroup1(deviceModel.getPasswordGroup1());
            white_list_device_model.setPasswordGroup2(deviceModel.getPasswordGroup2());
            white_list_device_model.setPasswordGroup3(deviceModel.getPasswordGroup3());
            white_list_device_model.setPasswordGroup4(deviceModel.getPasswordGroup4());
            white_list_device_model.setPasswordGroup5(deviceModel.getPasswordGroup5());
            white_list_device_model.setCoolerId(coolerSN);

            white_list_device_model.save(this);
            // Deleting the unassigned row means initExecuteForAssociation will not find this MAC
            // again.
            deviceModel.delete(this);
        }
        // The delay gives the disable call in doAssociation time to take effect before the adapter
        // is enabled again.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                BluetoothAdapter bluetoothAdapter = BluetoothUtils.getBluetoothAdapter(FGFFMBAssociation.this, true);

                if (bluetoothAdapter != null)
                    bluetoothAdapter.enable();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, 1000);
    }

    /**
     * Returns to the cooler SN screen with the same selected device. The isFinishing check stops
     * several dialog callbacks from starting it twice.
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
     * Message 59 leads back to the cooler SN screen.
     */
    private void configurationMissing() {
        try {
            MyBugfender.Log.d(TAG, "Fail Configuration file missing for doing Association, Please retry");
            FGUtils.showCustomErrorOrAlertMessageDialog(this, 59, "FF0000", true, di ->{
                gotoNextScreen();
            });
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Records the start and posts the timer at once; the timer then repeats on its own.
     */
    private void startTimer() {
        startTime = SystemClock.uptimeMillis();
        mHandler.postDelayed(updateTimerThread, 0);
    }

    /**
     * Removes the timer runnable; the shown time stays on screen.
     */
    private void stopTimer() {
        mHandler.removeCallbacks(updateTimerThread);
    }
    /**
     * Non-cancellable Yes/No dialog for the given code, titled "Error" or "Alert" plus the code,
     * with text from FGUtils by code. Yes rescans for the device; No clears the progress bar and
     * goes home. Nothing happens if the activity is finishing.
     */
    public void showCustomErrorOrAlertMessageWithButtonDialog(final Activity activity, final int alertMessageCode, final boolean isErrorMessage) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> {
                // This local dialogBinding hides the upload-dialog field of the same name; the
                // field is not touched here.
                DialogMessageBinding dialogBinding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.dialog_message, null, false);
                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(dialogBinding.getRoot());
                dialog.setCanceledOnTouchOutside(false);
                // Neither a back press nor a touch outside closes it, so the user must choose Yes
                // or No.
                dialog.setCancelable(false);
                if (!isErrorMessage)
                    dialogBinding.txtDialogTitle.setTextColor(activity.getResources().getColor(R.color.alert_title_color));
                else
                    dialogBinding.txtDialogTitle.setTextColor(activity.getResources().getColor(R.color.coke_red));
                dialogBinding.btnDialogYes.setText(language.get("YES","Yes"));
                dialogBinding.btnDialogNo.setText(language.get("NO","No"));
                String message = isErrorMessage ? FGUtils.getErrorMessage(activity, alertMessageCode) : FGUtils.getFrigoglassAlertMessage(activity, alertMessageCode);
                String errorTitle = isErrorMessage ? language.get("FrigoQCError","Error")  : language.get("FrigoAlert","Alert");
                dialogBinding.txtDialogTitle.setText(String.format(Locale.ENGLISH, "%s %d", errorTitle, alertMessageCode));
                dialogBinding.txtDialogMessage.setText(message);

                // The scan starts before the dialog closes; scanToConnect stops any running scan
                // first, so a repeated tap restarts rather than stacks scans.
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
                        FGUtils.goToHome(FGFFMBAssociation.this);
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                });
                dialog.show();
            });
        }
    }
}
