/*
 * onCreate reads the intent, lets bindScreen register the views and steps, then starts a 60-second
 * scan for the given MAC address. A match connects through SmartDeviceManager. onConnect loads the
 * type configuration and, 500 ms later, posts nextStepSetCommands, which sends the steps one
 * command at a time. Each step ends in updateExecutionCommandStatus, reached from onCommandData,
 * from the cancelCommand timeout or from onDisconnect. It colours the row and posts the next step,
 * or fail(). mHandler on the main looper carries the steps, the timeouts and the scan timer, and
 * Utils.smartDeviceForDashboardActivity holds the device that was found. After the last step,
 * doAssociation saves locally, and AsyncTaskUploadOfflineAssociationData sends the pending rows
 * one by one in a recursive chain.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.bugfender.sdk.MyBugfender;
import com.bugfender.sdk.UserFeedback;
import com.melretia.frigoglass.base.BaseActivity;
import com.melretia.frigoglass.utils.FGUtils;
import com.melreTia.main.Common;
import com.melretia.main.R;
import com.melretia.main.databinding.DialogMessageBinding;
import com.melretia.main.databinding.DialogUploadAssociationBinding;
import com.melretia.main.databinding.ToolbarBinding;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * What the association screens of FGSmartTagAssociation, FGGBR1Association, FGFFXAssociation,
 * FGFFXYAssociation, FGFFM2BBAssociation, FGSmartTrackAONAssociation and FGSmartTagAONAssociation
 * share; it runs as FGFFMBAssociation does. It scans for the MAC address from the intent,
 * connects, sends the configuration of the device's type one step at a time, then saves the
 * association offline and uploads every pending one. Each screen sets its layout in bindScreen
 * and lists its steps there, in the order they run, with the row that shows each.
 */
public abstract class FGDeviceAssociation extends BaseActivity implements ScannerCallback, SmartDeviceCallback {
    private static final String TAG = "FGDeviceAssociation";

    /**
     * The configuration commands a screen can list. Only the advertisement step that fits the
     * association place runs (see addAdvertisementSteps).
     */
    protected enum Step {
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
        MAIN_TASK_INTERVAL,
        BATTERY_TASK_INTERVAL,
        BATTERY_MODE_TIMEOUT,
        SAVE_SCANNED_COOLER_SN,
        SAVE_ASSOCIATE_STATUS_WITH_TIME,
        ADVERTISEMENT_OFF,
        ADVERTISEMENT_ON
    }

    /**
     * Passed to FGUtils.getTitle for the toolbar subtitle.
     */
    private final String screenTitle;
    /**
     * The scan kind handed to startScanDevice.
     */
    private final ScanType scanType;
    /**
     * The Smart Tag family sends the health interval alone in SET_INTERVAL; the others add the
     * environment event interval.
     */
    private final boolean isHealthIntervalOnly;

    /**
     * Read from the intent and only handed on to FGAssociationCoolerSN in gotoNextScreen.
     */
    private int selectedDevice = 0;
    /**
     * From the intent. It is written to the offline association and to the white-list row. The
     * SAVE_SCANNED_COOLER_SN step reads the edit field instead.
     */
    private String coolerSN = "";
    private String BTSN = "";
    /**
     * The only device this screen accepts. When it is empty, onDeviceFound ignores every device,
     * so the scan ends without a match.
     */
    private String macAddress = "";
    private Language language = null;

    private ToolbarBinding toolBarLayout;
    private EditText edtCoolerSN;
    private EditText edtBTSN;
    private TextView txtCoolerSNLabel;
    private TextView txtBTSNLabel;
    private TextView txtMacAddressLabel;
    private TextView txtMacAddress;
    private TextView txtDeviceStatus;
    private ImageView imgBleStatus;
    private TextView txtFirmware;
    private TextView txtMessage;
    private ProgressBar progressBar;

    /** The steps in the order they run, each with its status icon and label. */
    private final LinkedHashMap<Step, ImageView> stepImageViews = new LinkedHashMap<>();
    /**
     * May hold null labels. Order is kept by stepImageViews, so a plain HashMap is enough here.
     */
    private final HashMap<Step, TextView> stepTextViews = new HashMap<>();
    /**
     * Copied from the keys of stepImageViews in onCreate, right after bindScreen. addStep
     * therefore only has an effect when called inside bindScreen.
     */
    private List<Step> steps = new ArrayList<>();

    private SmartDeviceManager connectionManager = null;
    private BluetoothLeScanner mScanner;
    private Handler mHandler = null;
    /**
     * Set on the first connect, or on the first disconnect of an attempt that never connected.
     * While it is set, onDisconnect offers no retry dialog, so each attempt offers the retry
     * dialog at most once.
     */
    private boolean isConnectedSingleTime = false;
    /**
     * Keeps the not-found dialog of stopScanProcess away. It is set when the MAC matches and
     * around the deliberate scan stops.
     */
    private boolean isDeviceFoundInScan = false;

    /**
     * Milliseconds a command waits for its reply before cancelCommand fires.
     */
    private int m_defaultCommandTimeout = 5000;
    /**
     * Only named in the timeout message.
     */
    private Commands mCurrentCommand = null;
    private SmartDeviceDefaultConfiguration smartDeviceDefaultConfiguration;
    /** The type's configuration as downloaded; the task intervals are read from it. */
    private JSONObject smartDeviceJSONObject;
    /**
     * True from the first step until a step fails or doAssociation starts. While it is false,
     * replies, timeouts and disconnects leave the step rows alone.
     */
    private boolean isConfigurationRunning = false;
    /** Index in steps of the step in flight; -1 before the first. */
    private int currentStepIndex = -1;
    /**
     * Read by nextStepSetCommands to end the run in fail(). It is reset there and before each run.
     */
    private boolean isStepFailed = false;

    /**
     * Counted during the upload. onPostExecute shows the error dialog when it is above 0.
     */
    private int failedUploadCount = 0;
    private int successUploadCount = 0;
    private DialogUploadAssociationBinding dialogBinding;
    /**
     * Position in listAssignedDeviceModel of the next row to send. It only moves forward after a
     * 200 answer.
     */
    private int currentUploadingIndex = 0;
    /**
     * Row count when the upload starts, the denominator of the status text.
     */
    private int offlineAssociatedDeviceCount = 0;
    private List<SqLiteAssignedDeviceModel> listAssignedDeviceModel = null;
    /**
     * Non-null while an upload runs. startUploadOfflineAssociationData starts no second one until
     * onPostExecute clears it.
     */
    private AsyncTaskUploadOfflineAssociationData asyncTaskUploadOfflineAssociationData = null;
    private Dialog uploadAssociationDialog = null;

    private long startTime = 0L;
    /**
     * Redraws the elapsed scan time every 300 ms until stopTimer removes it. For example, 75 s
     * gives 75 / 60 = 1 and 75 % 60 = 15, shown as 01:15.
     */
    private Runnable updateTimerThread = new Runnable() {
        @Override
        public void run() {
            int seconds = (int) ((SystemClock.uptimeMillis() - startTime) / 1000);
            sendUpdate("Scanning Timer - " + String.format(Locale.ENGLISH, "%02d", seconds / 60) + ":" + String.format(Locale.ENGLISH, "%02d", seconds % 60), false, false);
            mHandler.postDelayed(this, 300);
        }
    };

    protected FGDeviceAssociation(String screenTitle, ScanType scanType, boolean isHealthIntervalOnly) {
        this.screenTitle = screenTitle;
        this.scanType = scanType;
        this.isHealthIntervalOnly = isHealthIntervalOnly;
    }

    /**
     * Sets the screen's layout, then hands its views over with setCommonViews and its steps with
     * addStep / addAdvertisementSteps.
     */
    protected abstract void bindScreen();

    /**
     * Must be called from bindScreen, because onCreate uses each of these views right after it and
     * a missing one throws NullPointerException.
     */
    protected void setCommonViews(ToolbarBinding toolBarLayout, EditText edtCoolerSN, EditText edtBTSN,
                                  TextView txtCoolerSNLabel, TextView txtBTSNLabel, TextView txtMacAddressLabel,
                                  TextView txtMacAddress, TextView txtDeviceStatus, ImageView imgBleStatus,
                                  TextView txtFirmware, TextView txtMessage, ProgressBar progressBar) {
        this.toolBarLayout = toolBarLayout;
        this.edtCoolerSN = edtCoolerSN;
        this.edtBTSN = edtBTSN;
        this.txtCoolerSNLabel = txtCoolerSNLabel;
        this.txtBTSNLabel = txtBTSNLabel;
        this.txtMacAddressLabel = txtMacAddressLabel;
        this.txtMacAddress = txtMacAddress;
        this.txtDeviceStatus = txtDeviceStatus;
        this.imgBleStatus = imgBleStatus;
        this.txtFirmware = txtFirmware;
        this.txtMessage = txtMessage;
        this.progressBar = progressBar;
    }

    /** A step and its row; a row without a label of its own passes a null textView. */
    protected void addStep(Step step, ImageView imageView, TextView textView) {
        // A step added twice keeps its first position in the run, and the latest row replaces the
        // earlier one.
        stepImageViews.put(step, imageView);
        stepTextViews.put(step, textView);
    }

    /**
     * Association place 0 (factory/warehouse) ends with advertising off, 1 (outlet) with
     * advertising on; only that row is shown.
     */
    protected void addAdvertisementSteps(View offRow, ImageView offImage, TextView offText,
                                         View onRow, ImageView onImage, TextView onText) {
        // Any place other than 0 or 1 adds neither step and leaves both rows as they are.
        int associationPlace = SPreferences.getAssociationPlace(getApplicationContext());
        if (associationPlace == 0) {
            offRow.setVisibility(View.VISIBLE);
            onRow.setVisibility(View.GONE);
            addStep(Step.ADVERTISEMENT_OFF, offImage, offText);
        } else if (associationPlace == 1) {
            offRow.setVisibility(View.GONE);
            onRow.setVisibility(View.VISIBLE);
            addStep(Step.ADVERTISEMENT_ON, onImage, onText);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        language = Language.getInstance();

        // Without extras the fields keep their defaults of 0 and empty strings.
        if (getIntent() != null && getIntent().getExtras() != null) {
            selectedDevice = getIntent().getExtras().getInt("Selected_Device", 0);
            coolerSN = getIntent().getExtras().getString("CoolerSN", "");
            BTSN = getIntent().getExtras().getString("BTSN", "");
            macAddress = getIntent().getExtras().getString("MACADDRESS", "");
        }
        // Runs before the step list is copied and before any view below is touched.
        bindScreen();
        steps = new ArrayList<>(stepImageViews.keySet());

        setLogoInActionBar(toolBarLayout.toolbar);
        toolBarLayout.title.setText(getString(R.string.application_name));
        toolBarLayout.subTitle.setText(FGUtils.getTitle(this, screenTitle));

        txtCoolerSNLabel.setText(language.get("FrigoCoolerSN", "COOLER SN"));
        txtBTSNLabel.setText(language.get("FrigoBTSN", "BT SN"));
        txtMacAddressLabel.setText(String.format("%s :", language.get("FrigoMACAddress", "MAC Address")));
        edtCoolerSN.setText(coolerSN);
        edtBTSN.setText(BTSN);
        txtMacAddress.setText(macAddress);

        connectionManager = new SmartDeviceManager(this, this, true);
        connectionManager.setMaxAttempts(2);
        mScanner = new BluetoothLeScanner(TAG, this, getApplicationContext(), false, false);
        mScanner.setSpecificMacAddressForScanning(macAddress);
        // The handler runs on the main looper, so steps, timeouts and the timer all run on the UI
        // thread.
        mHandler = new Handler(getMainLooper());
        // Every row shows pending before the first scan.
        makeCommandList();
        scanToConnect();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the screen stays while the device is configured.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(getApplicationContext(), language.get("FrigoBackKeyDisabled", "Sorry, Back Key Is Disabled."), Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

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
        getMenuInflater().inflate(R.menu.frigoglass_general, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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

    /*---------------Scan and connection---------------*/

    private void scanToConnect() {
        if (mScanner != null) {
            stopTimer();
            // Set while stopping so that the stop itself raises no "device not found" dialog.
            isDeviceFoundInScan = true;
            mScanner.stopScanDevice();
            progressBar.setIndeterminate(true);
            // The timer restarts at 00:00 with each scan.
            startTimer();
            isDeviceFoundInScan = false;
            // A 60-second scan. If it ends without a match, stopScanProcess offers the rescan
            // dialog.
            mScanner.startScanDevice(60 * 1000, true, scanType);
        }
    }

    @Override
    public void onDeviceFound(final BluetoothLeScanner scanner, final BluetoothLeDeviceStore mDeviceStore, final SmartDevice smartDevice, Context applicationContext, boolean isFromCache, SmartDeviceModel smartDeviceModel) {
        // Views are only touched on the UI thread, since this callback comes from the scanner.
        runOnUiThread(() -> {
            try {
                if (smartDevice != null && mDeviceStore != null && !TextUtils.isEmpty(macAddress)) {
                    String macAddressLocal = smartDevice.getAddress().trim();
                    // The trimmed address is compared without regard to case, so aa:bb:… matches
                    // AA:BB:….
                    if (macAddress.equalsIgnoreCase(macAddressLocal)) {
                        MyBugfender.Log.w(TAG, "Device Available MACAddress : " + macAddressLocal);
                        isDeviceFoundInScan = true;
                        progressBar.setIndeterminate(false);
                        if (mScanner != null) {
                            stopTimer();
                            mScanner.stopScanDevice();
                        }
                        // The later steps read the device from here.
                        Utils.smartDeviceForDashboardActivity = smartDevice;
                        connect(Utils.smartDeviceForDashboardActivity);
                    } else {
                        Log.w(TAG, "Device MACAddress Not Match : " + macAddressLocal);
                    }
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        });
    }

    @Override
    public void onScanFinished(BluetoothLeScanner scanner, BluetoothLeDeviceStore mDeviceStore, Context applicationContext, boolean isFromCache) {
        stopScanProcess();
    }

    @Override
    public void onScanFailed(BluetoothLeScanner scanner, BluetoothLeDeviceStore mDeviceStore, Context applicationContext, boolean isFromCache, int errorCode) {
        stopScanProcess();
    }

    /**
     * Both a finished and a failed scan end here. Once the device has been matched, or during a
     * deliberate stop, no dialog shows. Otherwise dialog 61 shows, and closing it starts a new
     * scan.
     */
    private void stopScanProcess() {
        stopTimer();
        progressBar.setIndeterminate(false);
        if (!isFinishing() && !isDeviceFoundInScan) {
            FGUtils.showCustomErrorOrAlertMessageDialog(this, 61, "FF0000", true, di -> scanToConnect());
        }
    }

    /**
     * Each connection attempt starts a fresh run: both flags cleared, every step pending.
     */
    private void connect(SmartDevice smartDevice) {
        try {
            isConnectedSingleTime = false;
            isConfigurationRunning = false;
            progressBar.setIndeterminate(true);
            // The rows are reset on each attempt, so a retry shows no marks from the earlier run.
            makeCommandList();
            isConnected(false);
            if (smartDevice != null) {
                // The password for this MAC is looked up before connecting.
                smartDevice.setPassword(Utils.getBLEPassword(getApplicationContext(), smartDevice.getAddress().trim(), null));
                sendUpdate(language.get("ConnectingTo", "Connecting To") + " : " + smartDevice.getSerialNumber(), true, false);
                if (connectionManager != null) {
                    connectionManager.connect(smartDevice);
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    private void isConnected(boolean isConnected) {
        if (isConnected) {
            txtDeviceStatus.setText(language.get("FrigoDeviceStatusConnected", "Device Status : CONNECTED"));
            imgBleStatus.setColorFilter(getResources().getColor(R.color.green));
            imgBleStatus.setImageResource(R.drawable.ic_bluetooth_connected_black_24dp);
        } else {
            txtDeviceStatus.setText(language.get("FrigoDeviceStatusDisconnected", "Device Status : DISCONNECTED"));
            imgBleStatus.setColorFilter(getResources().getColor(R.color.coke_red));
            imgBleStatus.setImageResource(R.drawable.ic_bluetooth_disabled_black_24dp);
        }
    }

    @Override
    public void onConnect(final SmartDevice sd) {
        sendUpdate(language.get("Connected", "Connected"), true, false);
        // Once connected, a later disconnect offers no retry dialog. A step in flight fails
        // instead, and fail() shows its own dialog.
        isConnectedSingleTime = true;
        runOnUiThread(() -> {
            try {
                isConnected(true);
                if (connectionManager != null) {
                    txtFirmware.setText(String.format("%s : %s", language.get("FrigoFirmware", "Firmware"), connectionManager.getFirmwareNumber()));
                    // Only runs when a manager exists, and the firmware text is shown first.
                    initExecuteForAssociation();
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        });
    }

    /**
     * The configuration of the device's type (found through its unassigned row), with the
     * device's own beacon identities put over the type's defaults.
     */
    private void initExecuteForAssociation() {
        try {
            List<SqLiteUnassignedDeviceModel> unassignedList = new SqLiteUnassignedDeviceModel().load(getApplicationContext(), " MacAddress = ?", new String[]{Utils.smartDeviceForDashboardActivity.getAddress().trim()});
            if (!unassignedList.isEmpty()) {
                SqLiteUnassignedDeviceModel unassignedDevice = unassignedList.get(0);
                // The type id from the device's unassigned row selects the configuration.
                List<SqLiteSmartDeviceTypeConfigModel> configList = new SqLiteSmartDeviceTypeConfigModel().load(getApplicationContext(), " SmartDeviceTypeId = ?", new String[]{Integer.toString(unassignedDevice.getSmartDeviceTypeId())});
                if (!configList.isEmpty()) {
                    // An empty configuration text leads to dialog 59, and closing it goes back to
                    // FGAssociationCoolerSN.
                    if (TextUtils.isEmpty(configList.get(0).getSmartDeviceTypeConfig())) {
                        configurationMissing();
                    } else {
                        String smartDeviceTypeConfig = configList.get(0).getSmartDeviceTypeConfig();
                        MyBugfender.Log.d(TAG, "SmartDeviceTypeConfig : " + smartDeviceTypeConfig);
                        // Also kept as JSON for the task-interval steps, which read GPRSInterval,
                        // GPSInterval and both GPS motion intervals with optInt, each defaulting
                        // to 10.
                        smartDeviceJSONObject = new JSONObject(smartDeviceTypeConfig);
                        smartDeviceDefaultConfiguration = new SmartDeviceDefaultConfiguration(smartDeviceJSONObject);
                        smartDeviceDefaultConfiguration.URLstring = unassignedDevice.getEddystoneURL();
                        smartDeviceDefaultConfiguration.UIDNameSpace = unassignedDevice.getEddystoneUid();
                        smartDeviceDefaultConfiguration.UIDInstanceId = unassignedDevice.getEddystoneNameSpace();
                        smartDeviceDefaultConfiguration.iBeaconUUID = unassignedDevice.getIBeaconUuid();
                        smartDeviceDefaultConfiguration.MajorVersion = unassignedDevice.getIBeaconMajor();
                        smartDeviceDefaultConfiguration.MinorVersion = unassignedDevice.getIBeaconMinor();

                        // The link settles for 500 ms; a drop meanwhile offers the retry instead.
                        mHandler.postDelayed(() -> {
                            if (connectionManager != null) {
                                if (connectionManager.isDisconnected()) {
                                    isConnectedSingleTime = false;
                                    connectionRetry();
                                } else {
                                    // A fresh run starts at index -1, so the first
                                    // nextStepSetCommands raises it to 0 and sends step 0.
                                    isConfigurationRunning = true;
                                    isStepFailed = false;
                                    currentStepIndex = -1;
                                    mHandler.post(nextStepSetCommands);
                                }
                            }
                        }, 500);
                    }
                } else {
                    // With no configuration row for the type, the link is closed and dialog 69
                    // returns to FGAssociationCoolerSN.
                    MyBugfender.Log.d(TAG, language.get("DeviceConfigurationNotAvailable", "Device Configuration not available."));
                    if (connectionManager != null) {
                        connectionManager.disconnect(false);
                    }
                    FGUtils.showCustomErrorOrAlertMessageDialog(this, 69, "FF0000", true, di -> gotoNextScreen());
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    @Override
    public void onConnectStateChange(SmartDevice sd, String message, Boolean state) {
        // Connection state messages go to the screen and the log, with no toast.
        sendUpdate(message, false, true);
    }

    @Override
    public void onDisconnect(SmartDevice sd) {
        runOnUiThread(() -> {
            try {
                if (mHandler != null) {
                    // A pending timeout is dropped, and the disconnect itself settles the step.
                    mHandler.removeCallbacks(cancelCommand);
                }
                // A disconnect while a step is in flight fails that step.
                if (isConfigurationRunning) {
                    updateExecutionCommandStatus(false);
                }
                sendUpdate(language.get("Disconnected", "Disconnected"), true, true);
                isConnected(false);
                progressBar.setIndeterminate(false);
                // Only the first disconnect of an attempt that never connected offers the retry.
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
        // This flow reads no data transfers; the call is only logged.
        Log.w(TAG, "onData");
    }

    @Override
    public void onDataProgress(SmartDevice sd, int currentIndex, int totalCount) {
        Log.w(TAG, "onDataProgress");
    }

    /**
     * The first entry's StatusId 1 passes the step in flight.
     */
    @Override
    public void onCommandData(SmartDevice sd, final ArrayList<CommandDataModel> listData, ByteArrayOutputStream rawData) {
        if (isConfigurationRunning) {
            // Replies that come outside a run are ignored, for example after a step has failed.
            updateExecutionCommandStatus(listData.get(0).StatusId == 1);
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

    private void sendUpdate(final String text, final Boolean showToast, boolean isUploadBugfender) {
        // Logging happens on the caller's thread, and the toast and message on the UI thread, so
        // any callback thread may call this.
        if (isUploadBugfender) {
            MyBugfender.Log.w(TAG, "sendUpdate : " + text);
        }
        runOnUiThread(() -> {
            if (showToast) {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
            txtMessage.setText(String.format("%s", text));
        });
    }

    private synchronized void connectionRetry() {
        // Before a device has been found, no dialog shows. Afterwards it is dialog 64, whose Yes
        // rescans and whose No goes home.
        if (Utils.smartDeviceForDashboardActivity != null) {
            showCustomErrorOrAlertMessageWithButtonDialog(this, 64, true);
        }
    }

    /*---------------Configuration steps---------------*/

    /**
     * Moves to the next step once the previous one has passed; after the last one the association
     * is done, after a failed one the run ends in fail().
     */
    private final Runnable nextStepSetCommands = () -> {
        if (isStepFailed) {
            fail();
        } else if (++currentStepIndex >= steps.size()) {
            doAssociation();
        } else {
            executeStep(steps.get(currentStepIndex));
        }
    };

    /**
     * Builds and sends the command of one step; its reply, timeout or a disconnect ends the step.
     * A payload that can't be built fails the step.
     */
    private void executeStep(Step step) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // SET_EDDYSTONE is the default. The frame-type, iBeacon, Eddystone and broadcast steps
            // keep it and differ only in their leading bytes.
            Commands command = Commands.SET_EDDYSTONE;
            switch (step) {
                case SET_REAL_TIME_CLOCK:
                    command = Commands.SET_REAL_TIME_CLOCK;
                    // The device's current time as computed by SmartDeviceUtils for this device.
                    stream.write(SmartDeviceUtils.getCurrentTimeUtc(connectionManager.getDevice()));
                    break;
                case HEARTBEAT_INTERVAL:
                    // One byte each: only the low 8 bits of an interval are sent.
                    command = Commands.SET_INTERVAL;
                    // For example, a HealthInterval of 300 goes out as 300 - 256 = 44.
                    stream.write(smartDeviceDefaultConfiguration.HealthInterval);
                    if (!isHealthIntervalOnly) {
                        stream.write(smartDeviceDefaultConfiguration.EnvironmentEventInterval);
                    }
                    break;
                case ADVERTISEMENT_FREQUENCY:
                    command = Commands.SET_ADVERTISING_PERIOD;
                    // Two bytes, low byte first. For example, 1000 (0x03E8) goes out as E8 03.
                    writeShort(stream, smartDeviceDefaultConfiguration.AdvertisementFrequency);
                    break;
                case GLOBAL_TX_POWER:
                    command = Commands.SET_GLOBAL_TX_POWER;
                    stream.write(1);
                    stream.write(1);
                    // Cast to a signed byte, so -4 goes out as FC.
                    stream.write((byte) smartDeviceDefaultConfiguration.GlobalTXPower);
                    break;
                case FRAME_TYPE:
                    // Payload 1, 1, then eight frame flags: normal iBeacon, UID, URL and TLM, then
                    // the same four in energy saving.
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
                    break;
                case IBEACON_UUID:
                    stream.write(2);
                    stream.write(1);
                    // Dashes are removed, so a 36-character UUID string becomes its 32 hex digits.
                    String iBeaconUUID = smartDeviceDefaultConfiguration.iBeaconUUID == null ? "" : smartDeviceDefaultConfiguration.iBeaconUUID;
                    stream.write(Utils.hexToBytes(iBeaconUUID.replace("-", "")));
                    break;
                case IBEACON_MAJOR_MINOR:
                    stream.write(2);
                    stream.write(2);
                    // Two little-endian bytes each. A value above 32767 keeps its bits through the
                    // short cast, so 40000 (0x9C40) goes out as 40 9C.
                    writeShort(stream, (short) smartDeviceDefaultConfiguration.MajorVersion);
                    writeShort(stream, (short) smartDeviceDefaultConfiguration.MinorVersion);
                    stream.write((byte) smartDeviceDefaultConfiguration.RSSIat1meter);
                    break;
                case IBEACON_BROADCAST:
                    writeBroadcast(stream, 2);
                    break;
                case EDDYSTONE_UID:
                    stream.write(eddyStoneUid());
                    break;
                case EDDYSTONE_UID_BROADCAST:
                    writeBroadcast(stream, 3);
                    break;
                case EDDYSTONE_URL:
                    stream.write(eddyStoneUrl(smartDeviceDefaultConfiguration.URLstring));
                    break;
                case EDDYSTONE_URL_BROADCAST:
                    writeBroadcast(stream, 4);
                    break;
                case EDDYSTONE_TLM_BROADCAST:
                    writeBroadcast(stream, 5);
                    break;
                case MAIN_TASK_INTERVAL:
                    // Sub command 3: GPRS, GPS and health intervals, two bytes each.
                    command = Commands.SET_SH_APN;
                    stream.write(3);
                    // A key missing from the JSON sends 10.
                    writeShort(stream, (short) smartDeviceJSONObject.optInt("GPRSInterval", 10));
                    writeShort(stream, (short) smartDeviceJSONObject.optInt("GPSInterval", 10));
                    writeShort(stream, (short) smartDeviceDefaultConfiguration.HealthInterval);
                    break;
                case BATTERY_TASK_INTERVAL:
                    // Sub command 4: GPS intervals without and with motion, two bytes each.
                    command = Commands.SET_SH_APN;
                    stream.write(4);
                    writeShort(stream, (short) smartDeviceJSONObject.optInt("GPSWithoutMotionInterval", 10));
                    writeShort(stream, (short) smartDeviceJSONObject.optInt("GPSWithMotionInterval", 10));
                    break;
                case BATTERY_MODE_TIMEOUT:
                    command = Commands.WRITE_BATTERY_MODE_TIMEOUT;
                    stream.write(0);
                    // BatteryModeTimeOut is text. A null or non-numeric value throws, and the
                    // catch below fails the step.
                    BinaryReader.writeUInt16(stream, Integer.parseInt(smartDeviceDefaultConfiguration.BatteryModeTimeOut));
                    break;
                case SAVE_SCANNED_COOLER_SN:
                    command = Commands.SET_ASSOSIATION_PARAMETERS;
                    stream.write(3);
                    // Takes the cooler SN from the edit field, encoded in the platform default
                    // charset.
                    stream.write(FGUtils.trimV(edtCoolerSN.getText().toString()).getBytes());
                    break;
                case SAVE_ASSOCIATE_STATUS_WITH_TIME:
                    // Status 1, then the Unix time in seconds, four bytes little-endian.
                    command = Commands.SET_ASSOSIATION_PARAMETERS;
                    stream.write(1);
                    stream.write(1);
                    stream.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) (System.currentTimeMillis() / 1000)).array());
                    break;
                case ADVERTISEMENT_OFF:
                    command = Commands.SET_DEEP_SLEEP;
                    // Advertising off and on share SET_DEEP_SLEEP and differ only in this byte, 0
                    // or 1.
                    stream.write(0);
                    break;
                case ADVERTISEMENT_ON:
                    command = Commands.SET_DEEP_SLEEP;
                    stream.write(1);
                    break;
            }
            fetchData(command, stream.toByteArray());
        } catch (Exception e) {
            // A payload that can't be built fails the step, so the run ends in fail() instead of
            // waiting.
            MyBugfender.Log.e(TAG, e);
            updateExecutionCommandStatus(false);
        }
    }

    /**
     * Low byte first. For example, 0x1234 is written as 34 12.
     */
    private static void writeShort(ByteArrayOutputStream stream, short value) throws IOException {
        stream.write(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(value).array());
    }

    /**
     * One broadcast record: frame (2 iBeacon, 3 Eddystone UID, 4 URL, 5 TLM), 3, TX power,
     * interval, energy-saving TX power, energy-saving interval (intervals two bytes
     * little-endian).
     */
    private void writeBroadcast(ByteArrayOutputStream stream, int index) throws IOException {
        // Only indexes 2 to 5 are passed in. Any other index would leave every value 0.
        SmartDeviceDefaultConfiguration c = smartDeviceDefaultConfiguration;
        int txPower = 0;
        short advertiseInterval = 0;
        int energySavingTxPower = 0;
        short energySavingInterval = 0;
        switch (index) {
            case 2:
                txPower = c.IBeaconTXPower;
                advertiseInterval = c.IBeaconAdvertisementInterval;
                energySavingTxPower = c.IBeaconEnergySavingTXPower;
                energySavingInterval = c.IBeaconEnergySavingAdvertiseInterval;
                break;
            case 3:
                txPower = c.EddyStoneUIDTXPower;
                advertiseInterval = c.EddyStoneUIDAdvertisementInterval;
                energySavingTxPower = c.EddyStoneUIDEnergySavingTXPower;
                energySavingInterval = c.EddyStoneUIDEnergySavingAdvertiseInterval;
                break;
            case 4:
                txPower = c.EddyStoneURLTXPower;
                advertiseInterval = c.EddyStoneURLAdvertisementInterval;
                energySavingTxPower = c.EddyStoneURLEnergySavingTXPower;
                energySavingInterval = c.EddyStoneURLEnergySavingAdvertiseInterval;
                break;
            case 5:
                txPower = c.EddyStoneTLMTXPower;
                advertiseInterval = c.EddyStoneTLMAdvertisementInterval;
                energySavingTxPower = c.EddyStoneTLMEnergySavingTXPower;
                energySavingInterval = c.EddyStoneTLMEnergySavingAdvertiseInterval;
                break;
        }
        // The record is 8 bytes. For example, index 4 with power -8, interval 1000, energy-saving
        // power -20 and energy-saving interval 5000 gives 04 03 F8 E8 03 EC 88 13.
        stream.write(index);
        stream.write(3);
        stream.write((byte) txPower);
        writeShort(stream, advertiseInterval);
        stream.write((byte) energySavingTxPower);
        writeShort(stream, energySavingInterval);
    }

    /**
     * The 19-byte UID record: 3, 1, a 10-byte namespace, a 6-byte instance and a zero byte; short
     * values are padded with zeros, long ones cut.
     */
    private byte[] eddyStoneUid() {
        byte[] value = new byte[19];
        value[0] = 3;
        value[1] = 1;
        // Arrays.copyOf pads or cuts: a 12-byte namespace keeps its first 10 bytes, and a 4-byte
        // instance gets two zero bytes. A null namespace or instance throws, and the step fails.
        byte[] namespace = Arrays.copyOf(Utils.hexToBytes(smartDeviceDefaultConfiguration.UIDNameSpace.replace("-", "")), 10);
        byte[] instance = Arrays.copyOf(Utils.hexToBytes(smartDeviceDefaultConfiguration.UIDInstanceId.replace("-", "")), 6);
        // The namespace fills offsets 2 to 11, the instance 12 to 17, and byte 18 stays 0.
        System.arraycopy(namespace, 0, value, 2, namespace.length);
        System.arraycopy(instance, 0, value, 2 + namespace.length, instance.length);
        return value;
    }

    /**
     * The 19-byte URL record: 4, 1, the scheme code, at most 16 bytes of host (15 before a domain
     * code), the domain code (7 for a bare first domain), then as much of the path as fits.
     */
    private static byte[] eddyStoneUrl(String url) {
        byte[] payload = new byte[19];
        int index = 0;
        payload[index++] = 4;
        payload[index++] = 1;
        byte schemeCode = 0;
        byte domainCode = -1;
        for (int i = 0; i < Utils.urlSchemePrefix.length; ++i) {
            // Every prefix found anywhere in the url is removed, and the last matching index in
            // Utils.urlSchemePrefix sets the scheme code.
            if (url.contains(Utils.urlSchemePrefix[i])) {
                schemeCode = (byte) i;
                url = url.replace(Utils.urlSchemePrefix[i], "");
            }
        }
        String rest = "";
        for (int i = 0; i < Utils.urlDomainCode.length; ++i) {
            // The first entry of Utils.urlDomainCode found in the url splits it into the host
            // before it and the path after it.
            int codeIndex = url.indexOf(Utils.urlDomainCode[i]);
            if (codeIndex > -1) {
                rest = url.substring(codeIndex + Utils.urlDomainCode[i].length());
                url = url.substring(0, codeIndex);
                domainCode = (byte) i;
                break;
            }
        }
        payload[index++] = schemeCode;
        byte[] host = url.getBytes();
        // With a domain code, at most 15 bytes, so the code byte still fits at offset 3 + 15 = 18.
        // Without one, 16 bytes fill the record up to byte 18.
        int hostLength = Math.min(host.length, domainCode > -1 ? 15 : 16);
        System.arraycopy(host, 0, payload, index, hostLength);
        if (domainCode > -1) {
            payload[index + hostLength] = !rest.isEmpty() || domainCode != 0 ? domainCode : 7;
        }
        if (!rest.isEmpty()) {
            byte[] path = rest.getBytes();
            // For example, a 10-byte host puts the domain code at offset 13, and the path gets 19
            // - 14 = 5 bytes starting at offset 14.
            int pathLength = Math.min(path.length, 19 - (index + hostLength + 1));
            System.arraycopy(path, 0, payload, index + hostLength + 1, pathLength);
        }
        return payload;
    }

    /**
     * With the link not ready, no command goes and the retry dialog waits for the user.
     */
    private void fetchData(Commands commands, byte[] data) {
        if (Utils.smartDeviceForDashboardActivity != null && connectionManager != null) {
            if (connectionManager.isReady()) {
                executeCommand(commands, data, m_defaultCommandTimeout);
            } else {
                connectionRetry();
            }
        } else {
            // With no found device or no manager, dialog 68 shows and no command is sent.
            FGUtils.showCustomErrorOrAlertMessageDialog(this, 68, "FF0000", true, null);
        }
    }

    /**
     * A command with no reply within m_defaultCommandTimeout fails its step; outside the
     * configuration it drops the link, so onDisconnect offers the retry.
     */
    private final Runnable cancelCommand = () -> {
        sendUpdate(mCurrentCommand + ": Timed out", false, true);
        progressBar.setIndeterminate(false);
        if (isConfigurationRunning) {
            updateExecutionCommandStatus(false);
        } else {
            // Cleared so that the onDisconnect caused by this disconnect offers the retry dialog.
            isConnectedSingleTime = false;
            if (connectionManager != null) {
                connectionManager.disconnect(false);
            }
        }
    };

    /**
     * Sends 600 ms later and arms the timeout then; only the newest command can time out.
     */
    private synchronized void executeCommand(final Commands commands, final byte[] data, final int timeout) {
        // The timeout is armed only when the delayed send runs, so a step waits up to 600 + 5000 =
        // 5600 ms with the default timeout.
        mHandler.postDelayed(() -> {
            mCurrentCommand = commands;
            // The earlier timeout is removed first, so only one is ever pending.
            mHandler.removeCallbacks(cancelCommand);
            if (timeout > 0) {
                mHandler.postDelayed(cancelCommand, timeout);
            }
            MyBugfender.Log.w(TAG, "Executing command:" + commands);
            if (connectionManager != null) {
                connectionManager.sendCommand(commands, data);
            }
        }, 600);
    }

    /**
     * Marks the step in flight passed or failed and moves the run on. A failure ends the
     * configuration, so later replies and disconnects change nothing.
     */
    private void updateExecutionCommandStatus(final boolean isPass) {
        if (mHandler != null) {
            mHandler.removeCallbacks(cancelCommand);
        }
        // With no step in flight (before the first or after the last), nothing changes.
        if (currentStepIndex < 0 || currentStepIndex >= steps.size()) {
            return;
        }
        final Step step = steps.get(currentStepIndex);
        if (!isPass) {
            // Clearing the flag here keeps the reply, the timeout and the disconnect of the same
            // step from reporting it a second time.
            isConfigurationRunning = false;
            isStepFailed = true;
        }
        runOnUiThread(() -> {
            ImageView imageView = stepImageViews.get(step);
            TextView textView = stepTextViews.get(step);
            imageView.setColorFilter(getResources().getColor(isPass ? R.color.green : R.color.coke_red));
            if (textView != null) {
                textView.setTextColor(getResources().getColor(isPass ? R.color.colorPrimary : R.color.textColor));
            }
            imageView.setImageResource(isPass ? R.drawable.ic_ok_black_24dp : R.drawable.ic_cancel_black_24dp);
            // The next step is posted after the row is drawn, so the rows change in run order.
            mHandler.post(nextStepSetCommands);
        });
    }

    /** Every step row back to pending. */
    private void makeCommandList() {
        for (Map.Entry<Step, ImageView> entry : stepImageViews.entrySet()) {
            // Orange pending icon for every step, and the labels go back to the plain text colour.
            entry.getValue().setColorFilter(getResources().getColor(R.color.orange));
            entry.getValue().setImageResource(R.drawable.ic_pending_black_24dp);
            TextView textView = stepTextViews.get(entry.getKey());
            if (textView != null) {
                textView.setTextColor(getResources().getColor(R.color.textColor));
            }
        }
    }

    /**
     * The next connection starts again from the first step; the dialog's action rescans.
     */
    private void fail() {
        // Reset before the disconnect. isConfigurationRunning and isConnectedSingleTime are
        // already set, so the onDisconnect that follows fails no step and opens no second dialog.
        isStepFailed = false;
        currentStepIndex = -1;
        if (connectionManager != null) {
            connectionManager.disconnect(false);
        }
        FGUtils.showCustomErrorOrAlertMessageDialog(this, 58, "FF0000", true, di -> scanToConnect());
    }

    /**
     * Disconnects and switches the adapter off, then saves the association offline (which turns
     * the adapter on again) before any network check, so it is kept without a connection.
     */
    private void doAssociation() {
        // Cleared first, so the disconnect below is not taken as a failed step.
        isConfigurationRunning = false;
        if (connectionManager != null) {
            connectionManager.disconnect(false);
        }
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothUtils.getBluetoothAdapter(this, true);
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.disable();
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        // Saved even when there is no network, so the association is kept and goes up with a later
        // upload.
        saveOfflineAssociation();
        if (!Utils.isNetworkAvailable(this)) {
            MyBugfender.Log.d(TAG, "Internet is not available");
            FGUtils.showCustomErrorOrAlertMessageDialog(this, 63, "FF0000", true, di -> FGUtils.goToHome(this));
        } else {
            // Every pending association goes up, newest first, not only this one.
            listAssignedDeviceModel = new SqLiteAssignedDeviceModel().getAssociationData(this, "Select * from AssignedDevice ORDER BY strftime('%Y-%m-%d %H:%M:%S', AssociatedOn) DESC");
            // The newest association comes first, so the status count runs over every pending row.
            offlineAssociatedDeviceCount = listAssignedDeviceModel.size();
            if (offlineAssociatedDeviceCount > 0) {
                startUploadOfflineAssociationData();
            }
        }
    }

    /**
     * The offline association row, and the device moved from the unassigned list to the white
     * list with this cooler.
     */
    private void saveOfflineAssociation() {
        Common.CreateOfflineAssociation(macAddress, coolerSN, getApplicationContext());
        // Every unassigned row with this MAC is copied into the white list and then deleted, so a
        // second run finds none.
        List<SqLiteUnassignedDeviceModel> unassignedList = new SqLiteUnassignedDeviceModel().load(getApplicationContext(), " MacAddress = ?", new String[]{macAddress});
        for (SqLiteUnassignedDeviceModel deviceModel : unassignedList) {
            SqLiteWhiteListDeviceModel whiteListDevice = new SqLiteWhiteListDeviceModel();
            whiteListDevice.setSmartDeviceId(deviceModel.getSmartDeviceId());
            whiteListDevice.setSmartDeviceTypeId(deviceModel.getSmartDeviceTypeId());
            whiteListDevice.setSerialNumber(deviceModel.getSerialNumber());
            whiteListDevice.setMacAddress(deviceModel.getMacAddress());
            whiteListDevice.setIBeaconUuid(deviceModel.getIBeaconUuid());
            whiteListDevice.setIBeaconMajor(deviceModel.getIBeaconMajor());
            whiteListDevice.setIBeaconMinor(deviceModel.getIBeaconMinor());
            whiteListDevice.setEddystoneUid(deviceModel.getEddystoneUid());
            whiteListDevice.setEddystoneNameSpace(deviceModel.getEddystoneNameSpace());
            whiteListDevice.setEddystoneURL(deviceModel.getEddystoneURL());
            whiteListDevice.setPrimarySASToken(deviceModel.getPrimarySASToken());
            whiteListDevice.setSecondrySASToken(deviceModel.getSecondrySASToken());
            // The new white-list row gets password flag 0, and the password groups are copied
            // unchanged.
            whiteListDevice.setPasswordFlag(0);
            whiteListDevice.setDefaultPassword(deviceModel.getDefaultPassword());
            whiteListDevice.setPasswordGroup1(deviceModel.getPasswordGroup1());
            whiteListDevice.setPasswordGroup2(deviceModel.getPasswordGroup2());
            whiteListDevice.setPasswordGroup3(deviceModel.getPasswordGroup3());
            whiteListDevice.setPasswordGroup4(deviceModel.getPasswordGroup4());
            whiteListDevice.setPasswordGroup5(deviceModel.getPasswordGroup5());
            whiteListDevice.setCoolerId(coolerSN);
            whiteListDevice.save(this);
            deviceModel.delete(this);
        }
        // A separate main-looper handler switches the adapter back on after 1 s, so onDestroy,
        // which clears only mHandler, does not cancel it.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                BluetoothAdapter bluetoothAdapter = BluetoothUtils.getBluetoothAdapter(this, true);
                if (bluetoothAdapter != null) {
                    bluetoothAdapter.enable();
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }, 1000);
    }

    private void gotoNextScreen() {
        // Once finishing, nothing happens, so several dialogs that end here still start only one
        // screen.
        if (!isFinishing()) {
            Intent intent = new Intent(this, FGAssociationCoolerSN.class);
            intent.putExtra("Selected_Device", selectedDevice);
            startActivity(intent);
            finish();
        }
    }

    private void configurationMissing() {
        MyBugfender.Log.d(TAG, "Fail Configuration file missing for doing Association, Please retry");
        FGUtils.showCustomErrorOrAlertMessageDialog(this, 59, "FF0000", true, di -> gotoNextScreen());
    }

    private void startTimer() {
        startTime = SystemClock.uptimeMillis();
        // A delay of 0 runs the first tick on the next loop pass.
        mHandler.postDelayed(updateTimerThread, 0);
    }

    private void stopTimer() {
        mHandler.removeCallbacks(updateTimerThread);
    }

    @Override
    protected void onDestroy() {
        if (mScanner != null) {
            // Set so that stopping the scan raises no not-found dialog.
            isDeviceFoundInScan = true;
            stopTimer();
            mScanner.stopScanDevice();
        }
        if (mHandler != null) {
            // Nothing of this screen (step, timeout, timer) may run once it is gone.
            mHandler.removeCallbacksAndMessages(null);
        }
        try {
            if (connectionManager != null) {
                connectionManager.onDestroy();
                // Cleared so that late callbacks find no manager to use.
                connectionManager = null;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        super.onDestroy();
    }

    /**
     * Non-cancelable: Yes rescans, No goes home.
     */
    private void showCustomErrorOrAlertMessageWithButtonDialog(final Activity activity, final int alertMessageCode, final boolean isErrorMessage) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> {
                DialogMessageBinding messageBinding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.dialog_message, null, false);
                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(messageBinding.getRoot());
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                messageBinding.txtDialogTitle.setTextColor(activity.getResources().getColor(isErrorMessage ? R.color.coke_red : R.color.alert_title_color));
                messageBinding.btnDialogYes.setText(language.get("YES", "Yes"));
                messageBinding.btnDialogNo.setText(language.get("NO", "No"));
                String message = isErrorMessage ? FGUtils.getErrorMessage(activity, alertMessageCode) : FGUtils.getFrigoglassAlertMessage(activity, alertMessageCode);
                String title = isErrorMessage ? language.get("FrigoQCError", "Error") : language.get("FrigoAlert", "Alert");
                messageBinding.txtDialogTitle.setText(String.format(Locale.ENGLISH, "%s %d", title, alertMessageCode));
                messageBinding.txtDialogMessage.setText(message);
                messageBinding.btnDialogYes.setOnClickListener(v -> {
                    // Yes starts a new scan, which reconnects and runs every step from the start.
                    scanToConnect();
                    dialog.dismiss();
                });
                messageBinding.btnDialogNo.setOnClickListener(v -> {
                    // No stops the spinner before going home.
                    progressBar.setIndeterminate(false);
                    dialog.dismiss();
                    FGUtils.goToHome(this);
                });
                dialog.show();
            });
        }
    }

    /*---------------Upload of the offline associations---------------*/

    private class AsyncTaskUploadOfflineAssociationData extends AsyncTask<String, Integer, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, so the dialog and its counts exist before any
            // row is sent.
            showUploadAssociationDialog();
        }

        @Override
        protected Object doInBackground(String... params) {
            // The whole chain of rows runs inside this one background call.
            return getUploadOfflineAssociationDataResponse();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            dismissUploadAssociationDialog();
            // The success dialog only when nothing failed and every row went; otherwise the
            // dialog of the error branch is all the feedback.
            if (failedUploadCount > 0) {
                // Any failed row gives dialog 60. Closing it, like closing the success dialog,
                // goes to FGAssociationCoolerSN.
                FGUtils.showCustomErrorOrAlertMessageDialog(FGDeviceAssociation.this, 60, "FF0000", true, di -> gotoNextScreen());
            } else if ((Boolean) result) {
                FGUtils.showCustomSuccessDialog(FGDeviceAssociation.this, "00CC00", language.get("FrigoAssociationDataUploaded", "All Association data was uploaded successfully"), di -> gotoNextScreen());
            }
            // Cleared so that a later doAssociation can start a new upload.
            asyncTaskUploadOfflineAssociationData = null;
        }
    }

    private synchronized void startUploadOfflineAssociationData() {
        // The check and the start happen under one lock, so two calls can't start two tasks.
        if (asyncTaskUploadOfflineAssociationData == null) {
            asyncTaskUploadOfflineAssociationData = new AsyncTaskUploadOfflineAssociationData();
            asyncTaskUploadOfflineAssociationData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "UploadOfflineAssociationData");
        }
    }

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
        if (uploadAssociationDialog != null && uploadAssociationDialog.isShowing()) {
            uploadAssociationDialog.dismiss();
        }
    }

    /**
     * On the background thread: sends the row at currentUploadingIndex; true once every row has
     * been answered.
     */
    private synchronized boolean getUploadOfflineAssociationDataResponse() {
        boolean status = false;
        if (!Utils.isNetworkAvailable(this)) {
            // With no network, dialog 63 shows and the result is false.
            FGUtils.showCustomErrorOrAlertMessageDialog(this, 63, "FF0000", true, di -> gotoNextScreen());
        } else {
            try {
                if (listAssignedDeviceModel != null && listAssignedDeviceModel.size() > 0) {
                    // For example, with 3 rows: row 0 is sent, a 200 moves the index to 1 and the
                    // chain calls itself again. After row 2 the index equals 3, that call returns
                    // true, and each outer call returns it in turn.
                    if (currentUploadingIndex < listAssignedDeviceModel.size()) {
                        updateCurrentUploadingCount(currentUploadingIndex + 1);
                        // Credentials are rebuilt from the preferences before each row.
                        Common.harborCredentials = new HarborCredentials(SPreferences.getUserName(this), SPreferences.getPassword(this), SPreferences.getPrefix_Index(this));
                        SqLiteAssignedDeviceModel row = listAssignedDeviceModel.get(currentUploadingIndex);
                        Map<String, String> data = new HashMap<>();
                        data.put("bdToken", SPreferences.getBdToken(this));
                        data.put("userName", SPreferences.getUserName(this));
                        data.put("CoolerId", row.getCoolerId());
                        data.put("MacAddress", row.getMacAddress());
                        data.put("associatedOn", row.getAssociatedOn());
                        updateMessage(language.get("FrigoUploadingDataMacAddress", "Uploading data of MacAddress") + " : " + row.getMacAddress());

                        String uploadAssociationDataURL = Config.getBaseURL(this, SPreferences.getPrefix_Index(this));
                        HttpModel httpModel = new FGApiCallbackImpl(uploadAssociationDataURL, this).callAddAssociation(uploadAssociationDataURL, data);
                        status = setUploadOfflineAssociationDataResponse(httpModel, row);
                    } else {
                        status = true;
                    }
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
        return status;
    }

    /**
     * A 200 answer moves the row to the success or the fail table (a refused device also leaves
     * the white list) and goes on with the next; 401 logs out; anything else stops with a dialog.
     */
    private synchronized boolean setUploadOfflineAssociationDataResponse(HttpModel httpModel, SqLiteAssignedDeviceModel row) {
        if (httpModel == null) {
            // A null answer sends the same row again, since currentUploadingIndex has not moved.
            return getUploadOfflineAssociationDataResponse();
        }
        try {
            int code = httpModel.getStatusCode();
            if (code == 200) {
                // A 200 whose success field is false still counts as answered, and the row goes to
                // the fail table.
                if (new JSONObject(httpModel.getResponse()).optBoolean("success")) {
                    increaseUploadedAssociatedDeviceCount();
                    SqLiteSuccessAssociatedDeviceModel successDevice = new SqLiteSuccessAssociatedDeviceModel();
                    successDevice.setCoolerId(row.getCoolerId());
                    successDevice.setMacAddress(row.getMacAddress());
                    successDevice.setStoreId(row.getStoreId());
                    successDevice.setSmartDeviceId(row.getSmartDeviceId());
                    successDevice.setAssociatedOn(row.getAssociatedOn());
                    successDevice.setResponse("" + httpModel.getResponse());
                    successDevice.setSuccessDateTime(DateUtils.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", new Date()));
                    successDevice.save(getApplicationContext());
                    // The row leaves the table but stays in the in-memory list. The index moves
                    // past it below.
                    row.delete(getApplicationContext());
                } else {
                    increaseFailToUploadAssociationDeviceCount();
                    SqLiteFailAssignedDeviceModel failDevice = new SqLiteFailAssignedDeviceModel();
                    failDevice.setCoolerId(row.getCoolerId());
                    failDevice.setMacAddress(row.getMacAddress());
                    failDevice.setStoreId(row.getStoreId());
                    failDevice.setSmartDeviceId(row.getSmartDeviceId());
                    failDevice.setAssociatedOn(row.getAssociatedOn());
                    failDevice.setResponse("" + httpModel.getResponse());
                    failDevice.setFailDateTime(DateUtils.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", new Date()));
                    failDevice.save(getApplicationContext());
                    row.delete(getApplicationContext());
                    // A refused device also leaves the white list, by its MAC.
                    FGUtils.deleteFromWhiteListData(this, row.getMacAddress());
                }
                currentUploadingIndex++;
                return getUploadOfflineAssociationDataResponse();
            } else if (code == 401) {
                // A 401 marks the session expired and logged out. Closing dialog 62 logs out.
                SPreferences.setIsLogout(getApplicationContext(), true);
                SPreferences.setIsSessionExpired(getApplicationContext(), true);
                FGUtils.showCustomErrorOrAlertMessageDialog(this, 62, "FF0000", true, di -> FGUtils.logout(this, false));
            } else if (httpModel.getException() != null && Utils.isNetworkAvailable(this)) {
                FGUtils.showCustomErrorOrAlertMessageDialog(this, 65, "FF0000", true, di -> gotoNextScreen());
                updateMessage(language.get("ServerConnectivityIssue", "Cannot connect to server, please try again.") + " : " + httpModel.getResponse());
            } else {
                FGUtils.showCustomErrorOrAlertMessageDialog(this, 63, "FF0000", true, di -> gotoNextScreen());
                updateMessage(language.get("CheckInternet", "Please check your internet connection and try again.") + " : " + httpModel.getResponse());
            }
        } catch (Exception e) {
            // An answer that can't be read stops with a dialog; the row stays for a later upload.
            MyBugfender.Log.e(TAG, e);
            // The row stays in its table, so a later upload sends it again.
            FGUtils.showCustomErrorOrAlertMessageDialog(this, 65, "FF0000", true, di -> gotoNextScreen());
        }
        // Every path except a 200 ends the chain with false.
        return false;
    }

    private void updateMessage(final String message) {
        // Called from the background chain, so the text is set on the UI thread. dialogBinding
        // already exists, because onPreExecute created it.
        runOnUiThread(() -> dialogBinding.txtUploadAssociationCurrentMessage.setText(TextUtils.isEmpty(message) ? "" : message));
    }

    private void updateCurrentUploadingCount(final int count) {
        // For example, "Status 2/5" while the second of five rows is sent.
        runOnUiThread(() -> dialogBinding.txtUploadAssociationStatus.setText(String.format("%s %s/%s", language.get("FrigoQCStatus", "Status"), count, offlineAssociatedDeviceCount)));
    }

    private void increaseUploadedAssociatedDeviceCount() {
        runOnUiThread(() -> {
            // Counted on the UI thread, together with its label.
            successUploadCount++;
            dialogBinding.txtAssociationUploadSuccessCount.setText(String.format(Locale.ENGLISH, "%s %d", language.get("Success", "Success"), successUploadCount));
        });
    }

    private void increaseFailToUploadAssociationDeviceCount() {
        runOnUiThread(() -> {
            // Counted on the UI thread, together with its label.
            failedUploadCount++;
            dialogBinding.txtAssociationUploadFailedCount.setText(String.format(Locale.ENGLISH, "%s %d", language.get("FAIL", "Fail"), failedUploadCount));
        });
    }
}
