/*
 * Runs the screen that finds one Bluetooth LE device by the MAC address passed in the intent,
 * connects to it, writes a fixed chain of configuration commands to it, and then records an
 * offline association between the cooler serial number and that device. Scanner callbacks lead to
 * connect; onConnect loads the stored configuration; then two Runnables on the main-looper Handler
 * walk the ProcessStepInstallationCommand steps. Each step builds a byte payload and sends it
 * through FetchData and executeCommand, which arm a timeout. A reply in onCommandData, the timeout
 * or a disconnect then recolors that step's icon and either advances or enters the fail step. The
 * step fields, the loaded configuration and the shared Utils.smartDeviceForDashboardActivity
 * device are read across all these callbacks, so the order scan, connect, configure, associate has
 * to be kept.
 */
package com.melreTia.frigoglass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bugfender.sdk.MyBugfender;
import com.melretia.common.LanguageUtils;
import com.melreTia.main.Common;
import com.melreTia.main.R;
import com.zendeto.androidlelibrary.ble.BluetoothLeDeviceStore;
import com.zendeto.androidlelibrary.ble.BluetoothLeScanner;
import com.zendeto.androidlelibrary.ble.ScanType;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceCallback;
import com.zendeto.androidlelibrary.ble.SmartDeviceManager;
import com.zendeto.androidlelibrary.ble.SmartDeviceModel;
import com.zendeto.androidlelibrary.ble.SmartDeviceType;
import com.zendeto.androidlelibrary.ble.SmartDeviceUtils;
import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.model.BLETagModel;
import com.zendeto.androidlelibrary.model.CommandDataModel;
import com.zendeto.androidlelibrary.model.InstallationCommandDataModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteSmartDeviceTypeConfigModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteUnassignedDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteWhiteListDeviceModel;
import com.zendeto.androidlelibrary.webservice.SmartDeviceDefaultConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity passes itself as the scanner callback and as the device callback, so scan results,
 * connection events and command replies all arrive on this one instance. The callbacks that touch
 * views wrap that work in runOnUiThread.
 */
public class FrigoglassGBR1Association extends Activity implements ScannerCallback, SmartDeviceCallback {

    /**
     * Tag used on every log line from this screen.
     */
    private static final String TAG = "FrigoglassGBR1Association";
    private Language language = null;
    /**
     * Received from the intent and passed on unchanged to FGAssociationCoolerSN.
     */
    private int Selected_Device = 0;
    /**
     * Filled from the CoolerSN extra and copied into the editable field. The confirmation message
     * and the offline association record use this field, while the cooler SN command sends the
     * edit field's text as it stands when that step runs.
     */
    private String CoolerSN = "";
    /**
     * Filled from the BTSN extra. It is shown in its field and in the association confirmation
     * message, and no device command reads it.
     */
    private String BTSN = "";
    /**
     * Filled from the MACADDRESS extra. Scan results are compared with it case-insensitively, and
     * while it is empty no scanned device is ever accepted.
     */
    private String MACAddress = "";
    private EditText edt_CoolerSN = null;
    private EditText edt_BTSN = null;
    private TextView txt_macaddress = null;
    private ImageView img_ble_status = null;
    private TextView txt_devicestatus = null;
    private TextView txt_firmware = null;
    private TextView txt_message = null;
    private ProgressBar progressBar = null;
    private SmartDeviceManager connectionManager = null;
    private BluetoothLeScanner mScanner;
    private Handler mHandler = null;
    /**
     * Becomes true once onConnect runs for the current attempt. onDisconnect offers the reconnect
     * dialog only while it is false. connect, the timeout path outside configuration and the 500
     * ms link check reset it to false.
     */
    private boolean IsConnectedSingleTime = false;
    /**
     * Overwritten in onConnect with the connected device's type.
     */
    private SmartDeviceType deviceType = SmartDeviceType.SmartTag;
    /**
     * The fetch data timeout.
     */
    private int fetchDataTimeout = 30000;
    /**
     * The default command timeout.
     */
    private int defaultCommandTimeout = 3000;
    /**
     * The command that is currently executing.
     */
    private Commands mCurrentCommand = null;
    /**
     * Status of configuration is running
     */
    private boolean isConfigurationRunning = false;
    /**
     * The status image view of each installation command.
     */
    private HashMap<ProcessStepInstallationCommand, ImageView> installationCommandImageViewKeyList = new HashMap<>();
    /**
     * The smart device default configuration.
     */
    private SmartDeviceDefaultConfiguration smartDeviceDefaultConfiguration;
    /**
     * The Set Real Time Clock ImageView object.
     */
    private ImageView img_setRTC = null;
    /**
     * The Update Heartbeat Inteval ImageView object.
     */
    private ImageView img_updateHeartbeatInteral = null;
    /**
     * The Advertisement Frequency ImageView object.
     */
    private ImageView img_updateAdvertisementFrequency = null;
    /**
     * The Global TX power ImageView object.
     */
    private ImageView img_updateGlobalTXPower = null;
    /**
     * The Enable iBeacon and Eddystone frame ImageView object.
     */
    private ImageView img_Enable_iBeacon_and_Eddystone_frame = null;
    /**
     * The Configure iBeacon UUID ImageView object.
     */
    private ImageView img_Configure_iBeacon_UUID = null;
    /**
     * The Configure iBeacon Major Minor ImageView object.
     */
    private ImageView img_Configure_iBeacon_MajorMinor = null;
    /**
     * The Configure iBeacon Broadcast ImageView object.
     */
    private ImageView img_Configure_iBeacon_Broadcast = null;
    /**
     * The Configure Eddystone UID ImageView object.
     */
    private ImageView img_Configure_Eddystone_UID = null;
    /**
     * The Configure Eddystone UID Broadcast ImageView object.
     */
    private ImageView img_Configure_Eddystone_UID_Broadcast = null;
    /**
     * The Configure Eddystone URL ImageView object.
     */
    private ImageView img_Configure_Eddystone_URL = null;
    /**
     * The Configure Eddystone URL Broadcast ImageView object.
     */
    private ImageView img_Configure_Eddystone_URL_Broadcast = null;
    /**
     * The Configure Eddystone TLM Broadcast ImageView object.
     */
    private ImageView img_Configure_Eddystone_TLM_Broadcast = null;
    /**
     * The Save Cooler SN ImageView object.
     */
    private ImageView img_saveCoolerSN = null;
    /**
     * The Save Association Status With Time ImageView object.
     */
    private ImageView img_saveAssociationStatus = null;
    /**
     * The Set Advertisment OFF ImageView object.
     */
    private ImageView img_Set_Advertisment_OFF = null;
    /**
     * The Set Advertisment ON ImageView object.
     */
    private ImageView img_Set_Advertisment_ON = null;
    /**
     * Guards the scan-timeout dialog in onScanFinished. It is set true when a scan is stopped on
     * purpose or the target is found. It is set false only after a new scan has been set up.
     */
    private boolean IsDeviceFoundInScan = false;
    /**
     * Rows for the two advertisement steps. onCreate shows only the row that matches the stored
     * association place.
     */
    private LinearLayout llay_Set_Advertisment_OFF = null;
    private LinearLayout llay_Set_Advertisment_ON = null;
    /**
     * The cancel command if the command timed out.
     */
    private final Runnable cancelCommand = new Runnable() {
        @Override
        public void run() {
            try {
                MyBugfender.Log.w(TAG, "cancelCommand");
                // mCurrentCommand is set by executeCommand at the moment a command goes out, so
                // this message names the last command sent.
                sendUpdate(mCurrentCommand.toString() + ": Timed out", false);
                if (progressBar != null)
                    progressBar.setIndeterminate(false);

                // During configuration a timeout counts as a failed step, which paints its icon
                // red and moves the machine to fail. Outside configuration the link is dropped
                // instead, and IsConnectedSingleTime is cleared so the resulting onDisconnect
                // offers a reconnect.
                if (isConfigurationRunning) {
                    updateExecuetionCommandStatus(currentStepSetCommandDetail, false);
                } else {
                    IsConnectedSingleTime = false;

                    if (connectionManager != null) {
                        connectionManager.disconnect(false);
                    }
                }
            } catch (Exception ex) {
                MyBugfender.Log.e(TAG, ex);
            }
        }
    };
    /**
     * Set commands results step by step
     */
    private ProcessStepInstallationCommand currentStepSetCommand = ProcessStepInstallationCommand.start;
    /**
     * The current step set command detail.
     */
    private ProcessStepInstallationCommand currentStepSetCommandDetail = ProcessStepInstallationCommand.start;
    /**
     * The next step set commands.
     */
    private Runnable nextStepSetCommands = new Runnable() {
        @Override
        public void run() {
            try {
                InstallationCommandDataModel currentStepSetCommandData = new InstallationCommandDataModel();


                // Moves the step to its successor in a fixed order: setRealTimeClock through
                // saveAssociateStatusWithTime, then one advertisement step, then doAssociation.
                // fail and doAssociation map to themselves, so once either is reached the machine
                // stays there until something sets start again.
                switch (currentStepSetCommand) {
                    case start:
                        currentStepSetCommand = ProcessStepInstallationCommand.setRealTimeClock;
                        break;
                    case setRealTimeClock:
                        currentStepSetCommand = ProcessStepInstallationCommand.updateHeartbeatInteral;
                        break;
                    case updateHeartbeatInteral:
                        currentStepSetCommand = ProcessStepInstallationCommand.updateAdvertisementFrequency;
                        break;
                    case updateAdvertisementFrequency:
                        currentStepSetCommand = ProcessStepInstallationCommand.updateGlobalTXPower;
                        break;
                    case updateGlobalTXPower:
                        currentStepSetCommand = ProcessStepInstallationCommand.eddyStoneFrameTypeCommand;
                        break;
                    case eddyStoneFrameTypeCommand:
                        currentStepSetCommand = ProcessStepInstallationCommand.eddyStoneIbeaconUUIDCommand;
                        break;
                    case eddyStoneIbeaconUUIDCommand:
                        currentStepSetCommand = ProcessStepInstallationCommand.eddyStoneIbeaconMajorMinorCommand;
                        break;
                    case eddyStoneIbeaconMajorMinorCommand:
                        currentStepSetCommand = ProcessStepInstallationCommand.eddyStoneIbeaconBroadcastCommand;
                        break;
                    case eddyStoneIbeaconBroadcastCommand:
                        currentStepSetCommand = ProcessStepInstallationCommand.eddyStoneUidCommand;
                        break;
                    case eddyStoneUidCommand:
                        currentStepSetCommand = ProcessStepInstallationCommand.eddyStoneUidBroadcastCommand;
                        break;
                    case eddyStoneUidBroadcastCommand:
                        currentStepSetCommand = ProcessStepInstallationCommand.updateEddystoneUrlCommand;
                        break;
                    case updateEddystoneUrlCommand:
                        currentStepSetCommand = ProcessStepInstallationCommand.eddyStoneUrlBroadcastCommand;
                        break;
                    case eddyStoneUrlBroadcastCommand:
                        currentStepSetCommand = ProcessStepInstallationCommand.eddyStoneTlmBroadcastCommand;
                        break;
                    case eddyStoneTlmBroadcastCommand:
                        currentStepSetCommand = ProcessStepInstallationCommand.saveScannedCoolerSN;
                        break;
                    case saveScannedCoolerSN:
                        currentStepSetCommand = ProcessStepInstallationCommand.saveAssociateStatusWithTime;
                        break;
                    case saveAssociateStatusWithTime:
                        // The association place stored in preferences picks the last device step:
                        // 0 selects setAdvertismentOFF and 1 selects setAdvertismentON. onCreate
                        // and makeCommandList make the same choice for the visible row and for the
                        // icon map.
                        if (SPreferences.getAssociationPlace(getApplicationContext()) == 0)
                            currentStepSetCommand = ProcessStepInstallationCommand.setAdvertismentOFF;
                        else if (SPreferences.getAssociationPlace(getApplicationContext()) == 1)
                            currentStepSetCommand = ProcessStepInstallationCommand.setAdvertismentON;
                        break;
                    case setAdvertismentOFF:
                        currentStepSetCommand = ProcessStepInstallationCommand.doAssociation;
                        break;
                    case setAdvertismentON:
                        currentStepSetCommand = ProcessStepInstallationCommand.doAssociation;
                        break;
                    case fail:
                        currentStepSetCommand = ProcessStepInstallationCommand.fail;
                        break;
                    case doAssociation:
                        currentStepSetCommand = ProcessStepInstallationCommand.doAssociation;
                        break;

                }

                // Timeouts, disconnects and replies all report against this copy, so it must name
                // the step being executed before that step sends its command.
                currentStepSetCommandDetail = currentStepSetCommand;

                // Execution is posted rather than called directly, so each step begins in its own
                // Handler message after the current reply handling has returned.
                mHandler.post(executeCurrentStepSetCommands);
            } catch (Exception ex) {
                MyBugfender.Log.e(TAG, ex);
            }
        }
    };
    /**
     * The execute current step set commands.
     */
    private Runnable executeCurrentStepSetCommands = new Runnable() {
        @Override
        public void run() {

            // Dispatches the current step to its payload builder. The start case sends nothing; it
            // only posts nextStepSetCommands, which moves on to setRealTimeClock.
            switch (currentStepSetCommand) {

                case start:
                    if (mHandler != null)
                        mHandler.post(nextStepSetCommands);
                    break;
                case setRealTimeClock:
                    setRealTimeClock();
                    break;
                case updateHeartbeatInteral:
                    updateHeartbeatInteral();
                    break;
                case updateAdvertisementFrequency:
                    updateAdvertisementFrequency();
                    break;
                case updateGlobalTXPower:
                    updateGlobalTXPower();
                    break;
                case eddyStoneFrameTypeCommand:
                    eddyStoneFrameTypeCommand();
                    break;
                case eddyStoneIbeaconUUIDCommand:
                    eddyStoneIbeaconUUIDCommand();
                    break;
                case eddyStoneIbeaconMajorMinorCommand:
                    eddyStoneIbeaconMajorMinorCommand();
                    break;
                case eddyStoneIbeaconBroadcastCommand:
                    eddyStoneIbeaconBroadcastCommand();
                    break;
                case eddyStoneUidCommand:
                    eddyStoneUidCommand();
                    break;
                case eddyStoneUidBroadcastCommand:
                    eddyStoneUidBroadcastCommand();
                    break;
                case updateEddystoneUrlCommand:
                    updateEddystoneUrlCommand();
                    break;
                case eddyStoneUrlBroadcastCommand:
                    eddyStoneUrlBroadcastCommand();
                    break;
                case eddyStoneTlmBroadcastCommand:
                    eddyStoneTlmBroadcastCommand();
                    break;
                case saveScannedCoolerSN:
                    saveScannedCoolerSN();
                    break;
                case saveAssociateStatusWithTime:
                    saveAssociateStatusWithTime();
                    break;
                case setAdvertismentOFF:
                    setAdvertismentOFF();
                    break;
                case setAdvertismentON:
                    setAdvertismentON();
                    break;
                // fail and doAssociation end the chain. They disconnect and show a dialog instead
                // of sending a command, so no reply comes back to advance further.
                case fail:
                    fail();
                    break;
                case doAssociation:
                    doAssociation();
                    break;
            }
        }
    };

    /**
     * Update timer on thread run
     */
    private long startTime = 0L;
    private long updatedTime = 0L;

    /**
     * Refreshes the scanning clock in the message line about every 300 ms while a scan runs.
     * startTimer posts it and stopTimer removes it; any restart has to call stopTimer first,
     * because posting the same Runnable again while one is pending leaves two ticks queued.
     */
    private Runnable updateTimerThread = new Runnable() {
        public void run() {

            try {
                updatedTime = SystemClock.uptimeMillis() - startTime;

                // Example: 75,400 ms elapsed gives secs 75, then mins 1 and secs 15, shown as
                // 01:15.
                int secs = (int) (updatedTime / 1000);
                int mins = secs / 60;
                secs = secs % 60;

                int milliseconds = (int) (updatedTime % 1000);

                sendUpdate("Scanning Timer - " + String.format("%02d", mins) + ":" + String.format("%02d", secs), false);

                mHandler.postDelayed(this, 300);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The language table is loaded first because every label, dialog and toast on this screen
        // reads from it.
        language = Language.getInstance(this, LanguageUtils.getLanguageFile());

        MyBugfender.Log.w(TAG, "onCreate");

        // Extras are optional. Without them the fields keep their empty defaults, and no scanned
        // device can match the empty MAC address.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Selected_Device = getIntent().getExtras().getInt("Selected_Device", 0);
            CoolerSN = getIntent().getExtras().getString("CoolerSN", "");
            BTSN = getIntent().getExtras().getString("BTSN", "");
            MACAddress = getIntent().getExtras().getString("MACADDRESS", "");
        }

        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setTitle("Sollatek GBR1 Association");

        setContentView(R.layout.activity_frigoglass_gbr1_association);

        /* Label variable */
        TextView txt_CoolerSNLabel = (TextView) findViewById(R.id.txt_CoolerSNLabel);
        // Each label uses a translated string with an English fallback when the key is missing.
        txt_CoolerSNLabel.setText(language.get("FrigoCoolerSN", "Cooler SN"));

        TextView txt_BTSNLabel = (TextView) findViewById(R.id.txt_BTSNLabel);
        txt_BTSNLabel.setText(language.get("FrigoBTSN", "BT SN"));

        TextView txt_MACAddressLabel = (TextView) findViewById(R.id.txt_MACAddressLabel);
        txt_MACAddressLabel.setText(language.get("FrigoMACAddress", "MAC Address") + " :");

        /* Find variable and set passed value */
        edt_CoolerSN = (EditText) findViewById(R.id.edt_CoolerSN);
        // The field starts with the passed cooler SN. saveScannedCoolerSN later sends whatever
        // text the field holds at that moment.
        edt_CoolerSN.setText(CoolerSN);

        edt_BTSN = (EditText) findViewById(R.id.edt_BTSN);
        edt_BTSN.setText(BTSN);

        txt_macaddress = (TextView) findViewById(R.id.txt_macaddress);
        txt_macaddress.setText(MACAddress);

        img_ble_status = (ImageView) findViewById(R.id.img_ble_status);

        txt_devicestatus = (TextView) findViewById(R.id.txt_devicestatus);

        txt_firmware = (TextView) findViewById(R.id.txt_firmware);

        progressBar = (android.widget.ProgressBar) findViewById(R.id.progressBar);

        txt_message = (TextView) findViewById(R.id.txt_message);

        /* Setting image view for every command */
        img_setRTC = (ImageView) findViewById(R.id.img_setRTC);

        img_updateHeartbeatInteral = (ImageView) findViewById(R.id.img_updateHeartbeatInteral);

        img_updateAdvertisementFrequency = (ImageView) findViewById(R.id.img_updateAdvertisementFrequency);

        img_updateGlobalTXPower = (ImageView) findViewById(R.id.img_updateGlobalTXPower);

        img_Enable_iBeacon_and_Eddystone_frame = (ImageView) findViewById(R.id.img_Enable_iBeacon_and_Eddystone_frame);

        img_Configure_iBeacon_UUID = (ImageView) findViewById(R.id.img_Configure_iBeacon_UUID);

        img_Configure_iBeacon_MajorMinor = (ImageView) findViewById(R.id.img_Configure_iBeacon_MajorMinor);

        img_Configure_iBeacon_Broadcast = (ImageView) findViewById(R.id.img_Configure_iBeacon_Broadcast);

        img_Configure_Eddystone_UID = (ImageView) findViewById(R.id.img_Configure_Eddystone_UID);

        img_Configure_Eddystone_UID_Broadcast = (ImageView) findViewById(R.id.img_Configure_Eddystone_UID_Broadcast);

        img_Configure_Eddystone_URL = (ImageView) findViewById(R.id.img_Configure_Eddystone_URL);

        img_Configure_Eddystone_URL_Broadcast = (ImageView) findViewById(R.id.img_Configure_Eddystone_URL_Broadcast);

        img_Configure_Eddystone_TLM_Broadcast = (ImageView) findViewById(R.id.img_Configure_Eddystone_TLM_Broadcast);

        img_saveCoolerSN = (ImageView) findViewById(R.id.img_saveCoolerSN);

        img_saveAssociationStatus = (ImageView) findViewById(R.id.img_saveAssociationStatus);

        img_Set_Advertisment_OFF = (ImageView) findViewById(R.id.img_Set_Advertisment_OFF);

        img_Set_Advertisment_ON = (ImageView) findViewById(R.id.img_Set_Advertisment_ON);

        llay_Set_Advertisment_OFF = (LinearLayout) findViewById(R.id.llay_Set_Advertisment_OFF);

        llay_Set_Advertisment_ON = (LinearLayout) findViewById(R.id.llay_Set_Advertisment_ON);

        /* Association place decides whether advertisement is set OFF or ON */
        if (SPreferences.getAssociationPlace(getApplicationContext()) == 0) {
            // Association place 0 shows only the OFF row and place 1 shows only the ON row. Any
            // other value leaves both rows as the layout defines them.
            llay_Set_Advertisment_OFF.setVisibility(View.VISIBLE);
            llay_Set_Advertisment_ON.setVisibility(View.GONE);
        } else if (SPreferences.getAssociationPlace(getApplicationContext()) == 1) {
            llay_Set_Advertisment_OFF.setVisibility(View.GONE);
            llay_Set_Advertisment_ON.setVisibility(View.VISIBLE);
        }

        /* Initialize class objects */
        connectionManager = new SmartDeviceManager(this, this);
        // The scanner reports back to this activity through onDeviceFound and onScanFinished.
        mScanner = new BluetoothLeScanner("FrigoglassGBR1Association", this, getApplicationContext(), false, false);
        // The Handler is bound to the main looper, so every step, delayed send, timeout and timer
        // tick runs on the UI thread one message at a time. It must exist before makeCommandList
        // and scanToConnect, whose timer calls use it.
        mHandler = new Handler(getMainLooper());
        /* Make command list with image view object */
        makeCommandList();
        /* Start Scanning */
        scanToConnect();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // The back key is consumed and a toast is shown. Leaving this screen therefore goes
        // through the menu, the Close button of the reconnect dialog, or gotoNextScreen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(getApplicationContext(), language.get("FrigoBackKeyDisabled", "Sorry, Back Key Is Disabled."), Toast.LENGTH_SHORT).show();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Retitles the menu items with translated strings each time the menu is about to show. The
        // items come from the menu inflated in onCreateOptionsMenu.
        super.onPrepareOptionsMenu(menu);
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
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.frigoglass_general, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each action hands off to a navigation or logout helper with this activity as context.
        // super is still called afterwards, and its return value is returned.
        switch (item.getItemId()) {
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
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Scan for device and then connect.
     */
    private void scanToConnect() {
        if (mScanner != null) {
            stopTimer();
            // Marked as found before the old scan is stopped, so an onScanFinished raised by that
            // stop does not show the timeout dialog.
            IsDeviceFoundInScan = true;
            mScanner.stopScanDevice();

            if (progressBar != null)
                progressBar.setIndeterminate(true);

            // stopTimer above has already removed any earlier tick, so only one clock runs after
            // this call.
            startTimer();

            // Cleared only now, so the timeout dialog appears if this new scan ends without a
            // match.
            IsDeviceFoundInScan = false;
            // Scans for 120000 ms, which is the two minutes the timeout dialog mentions.
            mScanner.startScanDevice(120000, true, ScanType.GBR1Installation);
        }
    }

    /**
     * onDeviceFound is implementation of Scanner Callback
     *
     * @param smartDevice : SmartDevice
     */
    @Override
    public void onDeviceFound(BluetoothLeScanner scanner, final BluetoothLeDeviceStore mDeviceStore, final SmartDevice smartDevice, Context context, boolean EnableWellington, SmartDeviceModel smartDeviceModel) {
        MyBugfender.Log.w(TAG, "onDeviceFound");
        // All matching and connecting happens on the UI thread, because this work touches views
        // and the handler-based timer.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (smartDevice != null && mDeviceStore != null) {
                        // Only a non-empty MACAddress can match. With an empty one, every result
                        // is only skipped.
                        if (!TextUtils.isEmpty(MACAddress)) {
                            final String macAddress = smartDevice.getAddress();
                            // Addresses are compared ignoring case, so upper- and lower-case hex
                            // forms of the same address both match.
                            if (MACAddress.equalsIgnoreCase(macAddress)) {
                                MyBugfender.Log.w(TAG, "Device Available MACAddress : " + macAddress);

                                // Setting the flag before stopping the scan keeps onScanFinished
                                // from showing the timeout dialog for a scan that did succeed.
                                IsDeviceFoundInScan = true;

                                if (progressBar != null)
                                    progressBar.setIndeterminate(false);

                                if (mScanner != null) {
                                    stopTimer();
                                    mScanner.stopScanDevice();
                                }

                                /* Set data for dashboard */
                                Utils.smartDeviceForDashboardActivity = smartDevice;
                                // The device is stored in the shared Utils field first, because
                                // initExecuteForAssociation, FetchData and ConnectionRetry read it
                                // from there and not from a parameter.
                                connect(Utils.smartDeviceForDashboardActivity);
                            } else {
                                MyBugfender.Log.w(TAG, "Device MACAddress Not Match : " + macAddress);
                            }
                        }
                    }
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            }
        });
    }

    /**
     * Scan are finished.
     */
    @Override
    public void onScanFinished(BluetoothLeScanner scanner, final BluetoothLeDeviceStore mDeviceStore, Context context, boolean EnableWellington) {
        MyBugfender.Log.w(TAG, "onScanFinished");

        // The clock stops and the spinner stops whether or not the device was found.
        stopTimer();

        if (progressBar != null)
            progressBar.setIndeterminate(false);

        // The retry dialog shows only while the screen is alive and no match was found. It cannot
        // be dismissed except by Retry, which starts a fresh scan.
        if (!isFinishing() && !IsDeviceFoundInScan) {
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(language.get("FrigoScanTimeout", "Scan Timeout"));
            alertDialog.setMessage(language.get("FrigoDeviceNotFound", "We Scan For 2 Minutes But Device Not Found, Please Retry."));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, language.get("RETRY", "Retry"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    scanToConnect();
                }
            });
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * This method will make connection
     *
     * @param device : device
     */
    private void connect(SmartDevice device) {
        MyBugfender.Log.w(TAG, "connect");

        try {
            // Both flags start false for each attempt. A disconnect before onConnect therefore
            // offers a reconnect, and replies are ignored until configuration really starts.
            IsConnectedSingleTime = false;
            isConfigurationRunning = false;

            progressBar.setIndeterminate(true);

            /* Make command list */
            makeCommandList();

            // Icons are reset to pending and the status shows disconnected before the attempt, so
            // a retry after a failure starts from a clean display.
            IsConnected(false);

            if (device != null) {
                // The password comes from Utils.getBLEPassword for this device's address and must
                // be set on the device before connectionManager.connect uses it.
                device.setPassword(Utils.getBLEPassword(getApplicationContext(), device.getAddress(), null));
                sendUpdate(language.get("ConnectingTo", "Connecting To") + " : " + device.getSerialNumber(), true);

                if (connectionManager != null)
                    connectionManager.connect(device);
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Shows the connection status of the device.
     *
     * @param status the status, true connected, false  Disconnected.
     */
    private void IsConnected(boolean status) {

        // true shows the green connected icon and text. false shows the red disabled icon and the
        // disconnected text.
        if (status) {
            txt_devicestatus.setText(language.get("FrigoDeviceStatusConnected", "Device Status : CONNECTED"));
            img_ble_status.setColorFilter(getResources().getColor(R.color.green));
            img_ble_status.setImageResource(R.drawable.ic_bluetooth_connected_black_24dp);
        } else {
            txt_devicestatus.setText(language.get("FrigoDeviceStatusDisconnected", "Device Status : DISCONNECTED"));
            img_ble_status.setColorFilter(getResources().getColor(R.color.coke_red));
            img_ble_status.setImageResource(R.drawable.ic_bluetooth_disabled_black_24dp);
        }
    }

    /**
     * Called when the connection is alive and communication can begin .
     */
    @Override
    public void onConnect(SmartDevice device) {

        sendUpdate(language.get("Connected", "Connected"), true);
        MyBugfender.Log.w(TAG, "onConnect");

        // Records the type reported by the connected device.
        deviceType = device.getDeviceType();

        // Set before the UI work. From here on, a disconnect no longer brings up the reconnect
        // dialog from onDisconnect.
        IsConnectedSingleTime = true;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    IsConnected(true);

                    if (connectionManager != null) {
                        MyBugfender.Log.w(TAG, "Firmware : " + connectionManager.getFirmwareNumber());
                        txt_firmware.setText(language.get("FrigoFirmware", "Firmware") + " : " + connectionManager.getFirmwareNumber());

                        // Configuration starts only after the firmware number is shown and only
                        // while connectionManager still exists.
                        initExecuteForAssociation();
                    }
                } catch (Exception ex) {
                    MyBugfender.Log.e(TAG, ex);
                }
            }
        });
    }

    /**
     * Initialization for execute association command
     */
    private void initExecuteForAssociation() {
        try {
            SqLiteSmartDeviceTypeConfigModel sqLiteSmartDeviceTypeConfigModel = new SqLiteSmartDeviceTypeConfigModel();
            final SqLiteUnassignedDeviceModel sqLiteUnassignedDeviceModel = new SqLiteUnassignedDeviceModel();

            // Looks up the unassigned-device row by the connected address and uses the first
            // match. When no row matches, the method ends here with no dialog, and the connection
            // is left open.
            List<SqLiteUnassignedDeviceModel> sqLiteUnassignedDeviceModelList = sqLiteUnassignedDeviceModel.load(getApplicationContext(), " MacAddress = ?", new String[]{Utils.smartDeviceForDashboardActivity.getAddress()});
            if (sqLiteUnassignedDeviceModelList.size() > 0) {
                SqLiteUnassignedDeviceModel sqLiteUnassignedDeviceModel1 = sqLiteUnassignedDeviceModelList.get(0);

                // The device type id from that row selects the type configuration. The first
                // matching row is used, and an empty result leads to the not-available dialog
                // below.
                List<SqLiteSmartDeviceTypeConfigModel> sqLiteSmartDeviceTypeConfigList = sqLiteSmartDeviceTypeConfigModel.load(getApplicationContext(), " SmartDeviceTypeId = ?", new String[]{Integer.toString(sqLiteUnassignedDeviceModel1.getSmartDeviceTypeId())});
                if (sqLiteSmartDeviceTypeConfigList.size() > 0) {

                    // An empty configuration string goes to configurationMissing instead of being
                    // parsed.
                    if (!TextUtils.isEmpty(sqLiteSmartDeviceTypeConfigList.get(0).getSmartDeviceTypeConfig())) {
                        final String smartDeviceTypeConfig = sqLiteSmartDeviceTypeConfigList.get(0).getSmartDeviceTypeConfig();

                        MyBugfender.Log.d(TAG, "SmartDeviceTypeConfig : " + smartDeviceTypeConfig);

                        // The stored configuration is parsed as JSON. A parse error falls into the
                        // catch below and is only logged, so no step starts.
                        JSONObject defaulConfiguration = new JSONObject(smartDeviceTypeConfig);
                        smartDeviceDefaultConfiguration = new SmartDeviceDefaultConfiguration(defaulConfiguration);
                        // Identity values from the device row overwrite the type defaults, so the
                        // URL, UID and iBeacon commands write this device's own values.
                        smartDeviceDefaultConfiguration.URLstring = sqLiteUnassignedDeviceModel1.getEddystoneURL();
                        smartDeviceDefaultConfiguration.UIDNameSpace = sqLiteUnassignedDeviceModel1.getEddystoneUid();
                        smartDeviceDefaultConfiguration.UIDInstanceId = sqLiteUnassignedDeviceModel1.getEddystoneNameSpace();
                        smartDeviceDefaultConfiguration.iBeaconUUID = sqLiteUnassignedDeviceModel1.getIBeaconUuid();
                        smartDeviceDefaultConfiguration.MajorVersion = sqLiteUnassignedDeviceModel1.getIBeaconMajor();
                        smartDeviceDefaultConfiguration.MinorVersion = sqLiteUnassignedDeviceModel1.getIBeaconMinor();

                        /* Validation to check device completely connected or not */
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // After 500 ms the link is checked again. If it has dropped, the
                                // reconnect dialog is shown. Otherwise configuration is marked
                                // running, the machine is reset to start, and the first step is
                                // executed.
                                if (connectionManager != null) {

                                    if (connectionManager.isDisconnected()) {
                                        IsConnectedSingleTime = false;
                                        ConnectionRetry();
                                    } else {
                                        // isConfigurationRunning must be true before the first
                                        // command goes out, so replies, timeouts and disconnects
                                        // are treated as step results.
                                        isConfigurationRunning = true;

                                        /* Execute commnad set for association of frigoglass device */
                                        currentStepSetCommand = ProcessStepInstallationCommand.start;
                                        currentStepSetCommandDetail = currentStepSetCommand;
                                        mHandler.post(executeCurrentStepSetCommands);
                                    }
                                }
                            }
                        }, 500);
                    } else {
                        configurationMissing();
                    }
                } else {

                    // When no type configuration exists, the link is dropped on the UI thread. The
                    // dialog's Retry button then leaves for the next screen rather than retrying
                    // here.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyBugfender.Log.d(TAG, "" + language.get("DeviceConfigurationNotAvailable", "Device Configuration not available."));
                            if (connectionManager != null) {
                                connectionManager.disconnect(false);
                            }
                        }
                    });

                    Common.showAlertDialog(this, language.get("FAIL", "Fail"), language.get("DeviceConfigurationNotAvailable", "Device Configuration not available."), language.get("RETRY", "Retry"), false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            gotoNextScreen();
                        }
                    });
                }
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
    }

    @Override
    public void onConnectStateChange(SmartDevice device, final String message, final Boolean failure) {
        // Forwards the connection state message to the message line without a toast.
        sendUpdate(message, false);
        MyBugfender.Log.w(TAG, "onConnectStateChange Message : " + message + " Failure : " + failure);
    }

    /**
     * The disconnect of the device will cause a call to this method .
     */
    @Override
    public void onDisconnect(SmartDevice device) {
        MyBugfender.Log.w(TAG, "onDisconnect");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Removing the pending timeout stops it from firing after the link is already
                    // gone.
                    if (mHandler != null)
                        mHandler.removeCallbacks(cancelCommand);

                    sendUpdate(language.get("Disconnected", "Disconnected"), true);

                    IsConnected(false);

                    if (progressBar != null)
                        progressBar.setIndeterminate(false);

                    // A disconnect in the middle of configuration fails the current step, which
                    // also sends the machine to the fail step and its dialog.
                    if (isConfigurationRunning)
                        updateExecuetionCommandStatus(currentStepSetCommandDetail, false);

                    // The reconnect dialog appears only when onConnect never ran for this attempt,
                    // or when the flag was cleared by a timeout or by the link check.
                    if (!IsConnectedSingleTime) {
                        ConnectionRetry();
                    }
                } catch (Exception ex) {
                    MyBugfender.Log.e(TAG, ex);
                }
            }
        });
    }

    /**
     * Run when data are come in response of commands execution.
     */
    @Override
    public void onData(Commands commands, ArrayList<BLETagModel> dataList, ByteArrayOutputStream rawData) {
        // Only logged; step results arrive through onCommandData.
        MyBugfender.Log.w(TAG, "onData");
    }

    /**
     * When downloading , it gets the progress
     *
     * @param currentIndex will contain the current index.
     * @param totalCount   will contain the total count.
     */
    @Override
    public void onDataProgress(int currentIndex, int totalCount) {
        // Only logged; this screen shows no progress for data downloads.
        MyBugfender.Log.w(TAG, "onDataProgress");
    }

    @Override
    public void onCommandData(ArrayList<CommandDataModel> listData, ByteArrayOutputStream rawData) {
        MyBugfender.Log.w(TAG, "onCommandData");

        // Replies outside configuration are only logged.
        if (isConfigurationRunning) {

            // Only the first entry of the reply is checked. StatusId 1 means the step succeeded,
            // and any other value fails it.
            boolean resultFlag = ((listData.get(0).StatusId != 1) ? false : true);

            updateExecuetionCommandStatus(currentStepSetCommandDetail, resultFlag);
        }
    }

    /**
     * When downloading image from smartdevice
     *
     * @param rawData will contain the image data.
     */
    @Override
    public void onImageDownload(ByteArrayOutputStream rawData, Boolean completed, int packetId, int packetCount) {
        // Only logged; this screen downloads no images.
        MyBugfender.Log.w(TAG, "onImageDownload");
    }

    @Override
    public void onUpdate(final String message) {
        MyBugfender.Log.w(TAG, "onUpdate");
        // Forwards library progress text to the message line without a toast.
        sendUpdate(message, false);
    }

    @Override
    public void onUpdateRssi(int rssi, int status, String Range) {

    }

    /**
     * send update method
     *
     * @param text      : text
     * @param showToast : showToast
     */
    private void sendUpdate(final String text, final Boolean showToast) {
        MyBugfender.Log.w(TAG, "sendUpdate : " + text);
        // Posts to the UI thread, so callers on any thread can use it. When showToast is true a
        // short toast is raised as well, and the text always replaces the message line.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (showToast)
                    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();

                if (txt_message != null)
                    txt_message.setText("" + text);

            }
        });
    }

    /**
     * Connection Retry
     */
    private synchronized void ConnectionRetry() {
        try {
            // The dialog appears only when a device has already been found and stored in the
            // shared Utils field.
            if (Utils.smartDeviceForDashboardActivity != null) {
                // Yes starts a new scan, which connects again when the device is found. Close
                // stops the spinner and finishes this screen. The dialog cannot be dismissed by
                // touching outside it.
                AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(language.get("DeviceIsNotConnected", "Device is not connected !")).setCancelable(false).setMessage(language.get("AreYouSureWantToConnect", "Are you sure you want to connect again?")).setPositiveButton(language.get("YES", "Yes"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            scanToConnect();
                            dialog.dismiss();
                        } catch (Exception e) {
                            MyBugfender.Log.e(TAG, e);
                        }
                    }
                }).setNegativeButton(language.get("CLOSE", "Close"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (progressBar != null) {
                                progressBar.setIndeterminate(false);
                            }
                            dialog.dismiss();
                            FrigoglassGBR1Association.this.finish();
                        } catch (Exception e) {
                            MyBugfender.Log.e(TAG, e);
                        }
                    }
                }).create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        } catch (Exception exception) {
            MyBugfender.Log.e(TAG, exception);
        }
    }

    /**
     * Fetch data.
     *
     * @param command      : command
     * @param data         : data
     * @param commandDelay : commandDelay
     */
    private void FetchData(Commands command, byte[] data, int commandDelay) {
        // Needs both a found device and a live connection manager. Otherwise it shows the
        // connect-first alert and sends nothing.
        if (Utils.smartDeviceForDashboardActivity != null && connectionManager != null) {

            // When the manager reports that it is not ready, the command is not sent and the
            // reconnect dialog appears instead. No timeout is armed in that case, so the step
            // waits on the user's choice.
            if (!connectionManager.isReady()) {
                ConnectionRetry();
            } else {
                int timeout = 0;

                // With defaultCommandTimeout at 3000 the timeout is 3000 ms. fetchDataTimeout
                // (30000) is used only if the default is set to zero or less.
                if (defaultCommandTimeout > 0)
                    timeout = defaultCommandTimeout;
                else
                    timeout = fetchDataTimeout;

                executeCommand(command, data, timeout, false, commandDelay);
            }
        } else {
            // Shown when no device has been found yet or the manager has already been destroyed.
            Common.showAlertDialog(getString(R.string.application_name), language.get("ConnectDeviceFirst", "Please connect device first."), this, false /*Show Retry Button Or not*/);
        }
    }

    /**
     * Execute command.
     *
     * @param command      : command
     * @param data         : data
     * @param timeout      : timeout
     * @param sendUpdate   : sendUpdate
     * @param commandDelay : commandDelay
     */
    private synchronized void executeCommand(final Commands command, final byte[] data, final Integer timeout, final boolean sendUpdate, final int commandDelay) {

        // Everything below runs commandDelay ms later on the main Handler: the command is
        // recorded, any earlier timeout is removed, a new timeout is armed, and then the command
        // is sent.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                mCurrentCommand = command;
                // Removing before re-arming keeps at most one timeout pending, so a late timer
                // from an earlier step cannot fail the current one.
                mHandler.removeCallbacks(cancelCommand);

                //Start the timer for the command
                if (timeout > 0)
                    mHandler.postDelayed(cancelCommand, timeout);

                // The sendUpdate flag both chooses between the message line and the log and
                // controls the toast. Every step passes false, so step commands only reach the
                // log.
                if (sendUpdate)
                    sendUpdate("Executing command:" + command.toString(), sendUpdate);
                else
                    MyBugfender.Log.w(TAG, "Executing command:" + command.toString());

                if (connectionManager != null)
                    connectionManager.sendCommand(command, data);
            }
        }, commandDelay);
    }

    @Override
    protected void onDestroy() {
        MyBugfender.Log.w(TAG, "onDestroy");

        if (mScanner != null) {
            // Flagged as found so that stopping the scan during teardown cannot raise the timeout
            // dialog.
            IsDeviceFoundInScan = true;
            stopTimer();
            mScanner.stopScanDevice();
        }

        // The pending timeout is removed so it cannot act on a destroyed screen.
        if (mHandler != null)
            mHandler.removeCallbacks(cancelCommand);

        try {
            // The manager is released and nulled. The null checks elsewhere then stop any later
            // callback from using it.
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
     * update execuetion command status
     *
     * @param commandDetail : commandDetail
     * @param resultFlag    : resultFlag
     */
    private void updateExecuetionCommandStatus(final ProcessStepInstallationCommand commandDetail, final boolean resultFlag) {
        // The pending timeout is cancelled first, so a step cannot be reported twice, once by its
        // reply and once by the timer.
        if (mHandler != null)
            mHandler.removeCallbacks(cancelCommand);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (installationCommandImageViewKeyList != null) {
                    // Only steps that have an icon in the map are acted on. makeCommandList
                    // registers setRealTimeClock through saveAssociateStatusWithTime plus the one
                    // advertisement step that matches the association place.
                    ImageView tagetImageView = installationCommandImageViewKeyList.get(commandDetail);
                    if (tagetImageView != null) {
                        /* Status : Success */
                        if (resultFlag) {
                            tagetImageView.setColorFilter(getResources().getColor(R.color.green));
                            tagetImageView.setImageResource(R.drawable.ic_ok_black_24dp);

                            // On success, nextStepSetCommands is posted; it advances to the next
                            // step and executes it.
                            mHandler.post(nextStepSetCommands);
                        }
                        /* Status : Failed */
                        else {
                            tagetImageView.setColorFilter(getResources().getColor(R.color.coke_red));
                            tagetImageView.setImageResource(R.drawable.ic_cancel_black_24dp);

                            // On failure, configuration is stopped before the disconnect, so the
                            // onDisconnect that follows does not report the step a second time.
                            // The step is then forced to fail, which nextStepSetCommands keeps as
                            // fail and executes.
                            isConfigurationRunning = false;

                            if (connectionManager != null)
                                connectionManager.disconnect(false);

                            currentStepSetCommand = ProcessStepInstallationCommand.fail;
                            mHandler.post(nextStepSetCommands);
                        }
                    }
                }
            }
        });
    }

    /**
     * Make command list to execute as per the specification
     */
    private void makeCommandList() {

        /* Set default image as waiting status */
        img_setRTC.setColorFilter(getResources().getColor(R.color.orange));
        // Every icon starts as an orange pending marker. connect calls this again, so each attempt
        // starts with all steps pending.
        img_setRTC.setImageResource(R.drawable.ic_pending_black_24dp);

        img_updateHeartbeatInteral.setColorFilter(getResources().getColor(R.color.orange));
        img_updateHeartbeatInteral.setImageResource(R.drawable.ic_pending_black_24dp);

        img_updateAdvertisementFrequency.setColorFilter(getResources().getColor(R.color.orange));
        img_updateAdvertisementFrequency.setImageResource(R.drawable.ic_pending_black_24dp);

        img_updateGlobalTXPower.setColorFilter(getResources().getColor(R.color.orange));
        img_updateGlobalTXPower.setImageResource(R.drawable.ic_pending_black_24dp);

        img_Enable_iBeacon_and_Eddystone_frame.setColorFilter(getResources().getColor(R.color.orange));
        img_Enable_iBeacon_and_Eddystone_frame.setImageResource(R.drawable.ic_pending_black_24dp);

        img_Configure_iBeacon_UUID.setColorFilter(getResources().getColor(R.color.orange));
        img_Configure_iBeacon_UUID.setImageResource(R.drawable.ic_pending_black_24dp);

        img_Configure_iBeacon_MajorMinor.setColorFilter(getResources().getColor(R.color.orange));
        img_Configure_iBeacon_MajorMinor.setImageResource(R.drawable.ic_pending_black_24dp);

        img_Configure_iBeacon_Broadcast.setColorFilter(getResources().getColor(R.color.orange));
        img_Configure_iBeacon_Broadcast.setImageResource(R.drawable.ic_pending_black_24dp);

        img_Configure_Eddystone_UID.setColorFilter(getResources().getColor(R.color.orange));
        img_Configure_Eddystone_UID.setImageResource(R.drawable.ic_pending_black_24dp);

        img_Configure_Eddystone_UID_Broadcast.setColorFilter(getResources().getColor(R.color.orange));
        img_Configure_Eddystone_UID_Broadcast.setImageResource(R.drawable.ic_pending_black_24dp);

        img_Configure_Eddystone_URL.setColorFilter(getResources().getColor(R.color.orange));
        img_Configure_Eddystone_URL.setImageResource(R.drawable.ic_pending_black_24dp);

        img_Configure_Eddystone_URL_Broadcast.setColorFilter(getResources().getColor(R.color.orange));
        img_Configure_Eddystone_URL_Broadcast.setImageResource(R.drawable.ic_pending_black_24dp);

        img_Configure_Eddystone_TLM_Broadcast.setColorFilter(getResources().getColor(R.color.orange));
        img_Configure_Eddystone_TLM_Broadcast.setImageResource(R.drawable.ic_pending_black_24dp);

        img_saveCoolerSN.setColorFilter(getResources().getColor(R.color.orange));
        img_saveCoolerSN.setImageResource(R.drawable.ic_pending_black_24dp);

        img_saveAssociationStatus.setColorFilter(getResources().getColor(R.color.orange));
        img_saveAssociationStatus.setImageResource(R.drawable.ic_pending_black_24dp);

        img_Set_Advertisment_OFF.setColorFilter(getResources().getColor(R.color.orange));
        img_Set_Advertisment_OFF.setImageResource(R.drawable.ic_pending_black_24dp);

        img_Set_Advertisment_ON.setColorFilter(getResources().getColor(R.color.orange));
        img_Set_Advertisment_ON.setImageResource(R.drawable.ic_pending_black_24dp);

        /* Setting image view value as per specification list for execution */
        installationCommandImageViewKeyList.clear();
        // The map is cleared and rebuilt on every call. It links each step to the icon that
        // updateExecuetionCommandStatus recolors. start, fail and doAssociation have no icon.
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.setRealTimeClock, img_setRTC);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.updateHeartbeatInteral, img_updateHeartbeatInteral);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.updateAdvertisementFrequency, img_updateAdvertisementFrequency);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.updateGlobalTXPower, img_updateGlobalTXPower);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.eddyStoneFrameTypeCommand, img_Enable_iBeacon_and_Eddystone_frame);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.eddyStoneIbeaconUUIDCommand, img_Configure_iBeacon_UUID);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.eddyStoneIbeaconMajorMinorCommand, img_Configure_iBeacon_MajorMinor);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.eddyStoneIbeaconBroadcastCommand, img_Configure_iBeacon_Broadcast);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.eddyStoneUidCommand, img_Configure_Eddystone_UID);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.eddyStoneUidBroadcastCommand, img_Configure_Eddystone_UID_Broadcast);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.updateEddystoneUrlCommand, img_Configure_Eddystone_URL);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.eddyStoneUrlBroadcastCommand, img_Configure_Eddystone_URL_Broadcast);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.eddyStoneTlmBroadcastCommand, img_Configure_Eddystone_TLM_Broadcast);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.saveScannedCoolerSN, img_saveCoolerSN);
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.saveAssociateStatusWithTime, img_saveAssociationStatus);

        /* Association place decides whether advertisement is set OFF or ON */
        if (SPreferences.getAssociationPlace(getApplicationContext()) == 0)
            installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.setAdvertismentOFF, img_Set_Advertisment_OFF);
        else if (SPreferences.getAssociationPlace(getApplicationContext()) == 1)
            installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.setAdvertismentON, img_Set_Advertisment_ON);
    }

    /**
     * Set current Date and Time
     */
    private void setRealTimeClock() {

        // The payload is the current UTC time as SmartDeviceUtils encodes it for the connected
        // device. Like every step, it is sent after a 100 ms delay.
        FetchData(Commands.SET_REAL_TIME_CLOCK, SmartDeviceUtils.getCurrentTimeUtc(connectionManager.getDevice()), 100);
    }

    /**
     * Update heartBeat inteval
     */
    private void updateHeartbeatInteral() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits of each value, so each
        // interval goes out as one byte. For example, 300 would be sent as 44.
        outputStream.write(smartDeviceDefaultConfiguration.HealthInterval);
        outputStream.write(smartDeviceDefaultConfiguration.EnvironmentEventInterval);

        byte[] input = outputStream.toByteArray();

        FetchData(Commands.SET_INTERVAL, input, 100);
    }

    /**
     * Update advertisement frequency
     */
    private void updateAdvertisementFrequency() {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The frequency is written as a 2-byte little-endian short. For example, 500 becomes
            // 0xF4 then 0x01.
            ByteBuffer buffer = ByteBuffer.allocate(2);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putShort(smartDeviceDefaultConfiguration.AdvertisementFrequency);

            outputStream.write(buffer.array());

            byte[] input = outputStream.toByteArray();

            FetchData(Commands.SET_ADVERTISING_PERIOD, input, 100);
        } catch (IOException ex) {
            MyBugfender.Log.e(TAG, ex);
            // On an error, the timeout Runnable is posted at once, so the step fails without
            // waiting for the timer.
            mHandler.post(cancelCommand);
        }
    }

    /**
     * Update global TX power
     */
    private void updateGlobalTXPower() {
        try {

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Two fixed leading bytes, 1 and 1, come first, followed by the power as a single
            // byte. The byte order call has no effect on a one-byte buffer.
            outputStream.write(1);
            outputStream.write(1);

            ByteBuffer buffer = ByteBuffer.allocate(1);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put((byte) smartDeviceDefaultConfiguration.GlobalTXPower);

            outputStream.write(buffer.array());

            byte[] input = outputStream.toByteArray();

            FetchData(Commands.SET_GLOBAL_TX_POWER, input, 100);

        } catch (IOException e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * EddyStone Frame Type Command
     */
    private void eddyStoneFrameTypeCommand() {
        // Two fixed leading bytes, 1 and 1, come first. Then come eight one-byte values: the frame
        // enables for iBeacon, UID, URL and TLM, followed by the energy-saving setting for each in
        // the same order. Each keeps only its low 8 bits.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(1);
        outputStream.write(1);
        outputStream.write(smartDeviceDefaultConfiguration.iBeaconframe);
        outputStream.write(smartDeviceDefaultConfiguration.UIDFrame);
        outputStream.write(smartDeviceDefaultConfiguration.URLframe);
        outputStream.write(smartDeviceDefaultConfiguration.TLMFrame);
        outputStream.write(smartDeviceDefaultConfiguration.iBeaconframeEnergySaving);
        outputStream.write(smartDeviceDefaultConfiguration.eddyStoneUIDenergySaving);
        outputStream.write(smartDeviceDefaultConfiguration.eddyStoneURLenergySaving);
        outputStream.write(smartDeviceDefaultConfiguration.eddyStoneTLMenergySaving);

        byte[] input = outputStream.toByteArray();

        FetchData(Commands.SET_EDDYSTONE, input, 100);
    }

    /**
     * EddyStone iBeacon UUID
     */
    private void eddyStoneIbeaconUUIDCommand() {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Fixed bytes 2 and 1 come first, then the UUID with its dashes removed and converted
            // from hex. A null UUID becomes an empty string first. A 36-character dashed UUID
            // leaves 32 hex digits, which is 16 bytes.
            outputStream.write(2);
            outputStream.write(1);

            String inputValue = ((smartDeviceDefaultConfiguration.iBeaconUUID == null) ? "" : smartDeviceDefaultConfiguration.iBeaconUUID).replace("-", "");
            outputStream.write(Utils.hexToBytes(inputValue));

            byte[] input = outputStream.toByteArray();

            FetchData(Commands.SET_EDDYSTONE, input, 100);
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
            mHandler.post(cancelCommand);
        }
    }

    /**
     * EddyStone iBeacon Major Minor
     */
    private void eddyStoneIbeaconMajorMinorCommand() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Fixed bytes 2 and 2 come first. Then major and minor are written as 2-byte little-endian
        // values, followed by RSSI at one meter as a single byte. For example, major 0x1234 is
        // sent as 0x34 then 0x12.
        outputStream.write(2);
        outputStream.write(2);

        byte[] buffer = new byte[2];
        buffer[0] = (byte) (smartDeviceDefaultConfiguration.MajorVersion & 0xFF);
        buffer[1] = (byte) ((smartDeviceDefaultConfiguration.MajorVersion >> 8) & 0xFF);

        try {
            outputStream.write(buffer);
        } catch (IOException e) {
            MyBugfender.Log.e(TAG, e);
        }

        byte[] bufferForMinor = new byte[2];
        bufferForMinor[0] = (byte) (smartDeviceDefaultConfiguration.MinorVersion & 0xFF);
        bufferForMinor[1] = (byte) ((smartDeviceDefaultConfiguration.MinorVersion >> 8) & 0xFF);
        try {
            outputStream.write(bufferForMinor);
        } catch (IOException e) {
            MyBugfender.Log.e(TAG, e);
        }

        outputStream.write((byte) smartDeviceDefaultConfiguration.RSSIat1meter);

        byte[] input = outputStream.toByteArray();

        FetchData(Commands.SET_EDDYSTONE, input, 100);
    }

    /**
     * EddyStone iBeacon Broadcast
     */
    private void eddyStoneIbeaconBroadcastCommand() {
        // Sub-command 2 selects the iBeacon field group in updateEddystoneBroadcast.
        updateEddystoneBroadcast(2, 3);
    }

    /**
     * Update EddyStone Broadcast
     */
    private void updateEddystoneBroadcast(final int subCommandId, final int parameterId) {
        // Builds an 8-byte payload: sub-command, parameter, TX power, a 2-byte little-endian
        // interval, energy-saving TX power, and a 2-byte little-endian energy-saving interval.
        // subCommandId picks the field group: 2 is iBeacon, 3 is UID, 4 is URL and 5 is TLM. Any
        // other value sends zeros for all four fields.
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(subCommandId);
            outputStream.write(parameterId);

            int txPower = 0;
            short advertisementInterval = 0;
            int energySavingTXPower = 0;
            short energySavingAdvertiseInterval = 0;

            switch (subCommandId) {
                case 2:
                    txPower = smartDeviceDefaultConfiguration.IBeaconTXPower;
                    advertisementInterval = smartDeviceDefaultConfiguration.IBeaconAdvertisementInterval;
                    energySavingTXPower = smartDeviceDefaultConfiguration.IBeaconEnergySavingTXPower;
                    energySavingAdvertiseInterval = smartDeviceDefaultConfiguration.IBeaconEnergySavingAdvertiseInterval;
                    break;
                case 3:
                    txPower = smartDeviceDefaultConfiguration.EddyStoneUIDTXPower;
                    advertisementInterval = smartDeviceDefaultConfiguration.EddyStoneUIDAdvertisementInterval;
                    energySavingTXPower = smartDeviceDefaultConfiguration.EddyStoneUIDEnergySavingTXPower;
                    energySavingAdvertiseInterval = smartDeviceDefaultConfiguration.EddyStoneUIDEnergySavingAdvertiseInterval;
                    break;
                case 4:
                    txPower = smartDeviceDefaultConfiguration.EddyStoneURLTXPower;
                    advertisementInterval = smartDeviceDefaultConfiguration.EddyStoneURLAdvertisementInterval;
                    energySavingTXPower = smartDeviceDefaultConfiguration.EddyStoneURLEnergySavingTXPower;
                    energySavingAdvertiseInterval = smartDeviceDefaultConfiguration.EddyStoneURLEnergySavingAdvertiseInterval;
                    break;
                case 5:
                    txPower = smartDeviceDefaultConfiguration.EddyStoneTLMTXPower;
                    advertisementInterval = smartDeviceDefaultConfiguration.EddyStoneTLMAdvertisementInterval;
                    energySavingTXPower = smartDeviceDefaultConfiguration.EddyStoneTLMEnergySavingTXPower;
                    energySavingAdvertiseInterval = smartDeviceDefaultConfiguration.EddyStoneTLMEnergySavingAdvertiseInterval;
                    break;
            }

            outputStream.write((byte) txPower);

            ByteBuffer buffer = ByteBuffer.allocate(2);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            // For example, an interval of 1000 is written as 0xE8 then 0x03.
            buffer.putShort(advertisementInterval);
            outputStream.write(buffer.array());

            outputStream.write((byte) energySavingTXPower);

            ByteBuffer buffer1 = ByteBuffer.allocate(2);
            buffer1.order(ByteOrder.LITTLE_ENDIAN);
            buffer1.putShort(energySavingAdvertiseInterval);
            outputStream.write(buffer1.array());

            byte[] input = outputStream.toByteArray();

            FetchData(Commands.SET_EDDYSTONE, input, 100);
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
            mHandler.post(cancelCommand);
        }
    }

    /**
     * EddyStone UID
     */
    private void eddyStoneUidCommand() {
        try {

            // Builds 19 bytes: 3 and 1, then the namespace padded or cut to 10 bytes at offsets 2
            // to 11, then the instance padded or cut to 6 bytes at offsets 12 to 17. Arrays.copyOf
            // pads with zeros, and byte 18 stays zero. A null value throws here, and the catch
            // turns that into an immediate timeout.
            String uid = smartDeviceDefaultConfiguration.UIDNameSpace.replace("-", "");
            String uidInstance = smartDeviceDefaultConfiguration.UIDInstanceId.replace("-", "");
            byte[] data = new byte[19];
            data[0] = 0x03;
            data[1] = 0x01;
            byte[] uidData = Arrays.copyOf(Utils.hexToBytes(uid), 10);
            byte[] uidInstaceData = Arrays.copyOf(Utils.hexToBytes(uidInstance), 6);
            System.arraycopy(uidData, 0, data, 2, uidData.length);
            System.arraycopy(uidInstaceData, 0, data, (2 + uidData.length), uidInstaceData.length);

            FetchData(Commands.SET_EDDYSTONE, data, 100);

        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
            mHandler.post(cancelCommand);
        }
    }

    /**
     * EddyStone UID broadcast
     */
    private void eddyStoneUidBroadcastCommand() {
        // Sub-command 3 selects the UID field group.
        updateEddystoneBroadcast(3, 3);
    }

    /**
     * Update EddyStone URL Command
     */
    private void updateEddystoneUrlCommand() {
        try {
            // Builds a 19-byte frame: 4 and 1, the scheme index at byte 2, the host bytes from
            // byte 3, one domain-code byte right after the host, and the path after that. Any
            // unused bytes stay zero.
            final byte[] data = new byte[19];

            data[0] = 0x04;
            data[1] = 0x01;
            int urlScheme = 0;
            int domainCode = -1;
            int index = 0;
            String url = "";
            String subUrl = "";

            url = smartDeviceDefaultConfiguration.URLstring;

            // Every scheme prefix that is found gets stripped. The loop does not stop at a match,
            // so when several prefixes match, the last index wins. With no match, urlScheme stays
            // 0.
            for (int i = 0; i < Utils.urlSchemePrefix.length; i++) {
                index = -1;
                index = url.indexOf(Utils.urlSchemePrefix[i]);
                if (index > -1) {
                    urlScheme = i;
                    url = url.replace(Utils.urlSchemePrefix[i], "");
                }
            }

            // The first domain code found splits the rest of the URL: the text after it becomes
            // subUrl, the text before it stays as the host, and its index becomes domainCode. With
            // no match, domainCode stays -1 and subUrl stays empty.
            for (int i = 0; i < Utils.urlDomainCode.length; i++) {
                index = -1;
                index = url.indexOf(Utils.urlDomainCode[i]);

                if (index > -1) {
                    domainCode = i;
                    subUrl = url.substring((index + Utils.urlDomainCode[i].length()), url.length());
                    url = url.substring(0, index);
                    break;
                }
            }
            data[2] = (byte) urlScheme;

            // When the host contains that text and a slash, the part after the first slash is
            // replaced with its trimmed form.
            if (url.indexOf("beacons.example") > -1) {
                if (url.indexOf('/') > -1) {
                    String serialNumberToReplace = url.substring((url.indexOf('/') + 1));

                    if (!serialNumberToReplace.equalsIgnoreCase("")) {

                        String serialNumber = url.substring((url.indexOf('/') + 1));
                        serialNumber = String.valueOf(serialNumber.trim());

                        url = url.replace(serialNumberToReplace, serialNumber);
                    }
                }
            }

            // getBytes uses the platform default charset, which is UTF-8 on Android, so a
            // non-ASCII character takes more than one byte.
            byte[] urlBytes = url.getBytes();
            int urlbyteLength = urlBytes.length;
            int dataLength = data.length;

            // The host is capped at 16 bytes (19 minus the three header bytes), or 15 when the
            // domain code byte follows it.
            if (urlbyteLength > (dataLength - 3))
                urlbyteLength = dataLength - 3;
            // Example: a 20-byte host with a domain code is cut to 15 bytes at offsets 3 to 17,
            // which leaves byte 18 for the domain code.
            if (domainCode > -1 && urlbyteLength > (dataLength - 4))
                urlbyteLength = dataLength - 4;

            System.arraycopy(urlBytes, 0, data, 3, urlbyteLength);

            /* Domain code byte, 0x07 when the first domain code has no path after it */
            if (domainCode > -1) {
                // When the path is empty and the matched domain index is 0, the byte is written as
                // 0x07. In every other case the domain index itself is written. For a 5-byte host,
                // this byte lands at offset 8.
                if (subUrl.isEmpty()
                        || subUrl.equalsIgnoreCase("")
                        || subUrl.length() == 0) {
                    if (domainCode == 0)
                        data[3 + urlbyteLength] = 0x07;
                    else
                        data[3 + urlbyteLength] = (byte) domainCode;
                } else {
                    data[3 + urlbyteLength] = (byte) domainCode;
                }
            }

            // The path starts one byte after the domain byte, at urlbyteLength + 4, and is cut to
            // fit the 19 bytes. Example: a 5-byte host and a 12-byte path give 12 + 5 + 4 = 21,
            // which is more than 19, so only 10 path bytes go to offsets 9 to 18.
            if (!subUrl.isEmpty()
                    || !subUrl.equalsIgnoreCase("")
                    || subUrl.length() > 0) {
                if (url.indexOf("beacons.example") > -1) {
                    subUrl = String.valueOf(subUrl);
                }

                byte[] subUrlBytes = subUrl.getBytes();
                int subUrlbyteLength = subUrlBytes.length;

                if ((subUrlbyteLength + urlbyteLength + 4) > dataLength)
                    subUrlbyteLength = dataLength - (urlbyteLength + 4);

                System.arraycopy(subUrlBytes, 0, data, urlbyteLength + 4, subUrlbyteLength);
            }

            // The frame is sent after another 100 ms, on top of the 100 ms delay that FetchData
            // itself applies.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FetchData(Commands.SET_EDDYSTONE, data, 100);
                }
            }, 100);
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
            mHandler.post(cancelCommand);
        }
    }

    /**
     * EddyStone URL Broadcast
     */
    private void eddyStoneUrlBroadcastCommand() {
        // Sub-command 4 selects the URL field group.
        updateEddystoneBroadcast(4, 3);
    }

    /**
     * EddyStone TLM Broadcast Command
     */
    private void eddyStoneTlmBroadcastCommand() {
        // Sub-command 5 selects the TLM field group.
        updateEddystoneBroadcast(5, 3);
    }

    /**
     * Association : Save scanned cooler SN
     */
    private void saveScannedCoolerSN() {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Parameter byte 3 is followed by the edit field text as bytes, with no length byte
            // and no terminator.
            outputStream.write(3);
            outputStream.write(edt_CoolerSN.getText().toString().getBytes()); // get Scanned cooler SN and send to cooler

            FetchData(Commands.SET_ASSOSIATION_PARAMETERS, outputStream.toByteArray(), 100);
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
            mHandler.post(cancelCommand);
        }
    }

    /**
     * Association : Save association status with time
     */
    private void saveAssociateStatusWithTime() {
        try {

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(1);
            outputStream.write(1);

            // Seconds since the Unix epoch, cast to int and sent little-endian after bytes 1 and
            // 1. For example, 1,000,000,000 seconds is sent as 0x00 0xCA 0x9A 0x3B.
            int timevalue = (int) (System.currentTimeMillis() / 1000);

            ByteBuffer bytebuffer = ByteBuffer.allocate(4);

            bytebuffer.order(ByteOrder.LITTLE_ENDIAN);

            bytebuffer.putInt(timevalue);

            outputStream.write(bytebuffer.array());

            FetchData(Commands.SET_ASSOSIATION_PARAMETERS, outputStream.toByteArray(), 100);

        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
            mHandler.post(cancelCommand);
        }
    }

    /**
     * Set advertisment OFF
     */
    private void setAdvertismentOFF() {
        // A single-byte payload 0x00, used only when the association place is 0.
        byte[] value = {0x00};

        FetchData(Commands.SET_DEEP_SLEEP, value, 100);
    }

    /**
     * Set advertisment ON
     */
    private void setAdvertismentON() {
        // A single-byte payload 0x01, used only when the association place is 1.
        byte[] value = {0x01};

        FetchData(Commands.SET_DEEP_SLEEP, value, 100);
    }

    /**
     * Failure to config
     */
    private void fail() {
        try {
            // Resets the step to start and drops the link. The OK button then rescans, which leads
            // back through connect and onConnect to a full new run.
            currentStepSetCommand = ProcessStepInstallationCommand.start;

            if (connectionManager != null) {
                connectionManager.disconnect(false);
            }

            Common.showAlertDialog(this, language.get("FAIL", "Fail"), language.get("DeviceConfigurationFailed", "Device configuration Failed\nPlease try again."), language.get("OK", "Ok"), false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    scanToConnect();
                }
            });
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
    }

    /**
     * Do association (save to offline association table)
     */
    private void doAssociation() {
        try {
            // The link is dropped before the dialog. Because IsConnectedSingleTime is still true,
            // onDisconnect offers no reconnect. Its step report names doAssociation, which has no
            // icon, so nothing changes on screen.
            currentStepSetCommand = ProcessStepInstallationCommand.doAssociation;

            if (connectionManager != null) {
                connectionManager.disconnect(false);
            }

            final AlertDialog alertDialog = new AlertDialog.Builder(FrigoglassGBR1Association.this).create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setTitle(language.get("AssociationTitle", "Association!"));
            // The message shows the CoolerSN and BTSN received in the intent, not the current edit
            // field text.
            alertDialog.setMessage(language.get("DoYouWantToAssociateCoolerSN", "Do you want to associate CoolerSN") + " : " + CoolerSN + " " + language.get("WithBTSN", "with BTSN") + " : " + BTSN + "?");

            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, language.get("SAVE", "Save"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Save writes the association and moves the device row before leaving. Cancel
                    // only leaves.
                    saveOfflineAssociation();
                    gotoNextScreen();
                }
            });

            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, language.get("CANCEL", "Cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    gotoNextScreen();
                }
            });

            alertDialog.show();
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
    }

    /**
     * This method save offline association
     */
    private void saveOfflineAssociation() {
        // Writes the offline association for the passed MAC address and cooler SN. Then every
        // unassigned row with that MAC is copied into the white list with password flag 0, and
        // each row is deleted after its copy is saved.
        Common.CreateOfflineAssociation(MACAddress, CoolerSN, getApplicationContext());
        SqLiteUnassignedDeviceModel sqLiteUnassignedDeviceModel = new SqLiteUnassignedDeviceModel();
        List<SqLiteUnassignedDeviceModel> sqLiteUnassignedDeviceList = sqLiteUnassignedDeviceModel.load(getApplicationContext(), " MacAddress = ?", new String[]{MACAddress});
        for (SqLiteUnassignedDeviceModel obj : sqLiteUnassignedDeviceList) {
                SqLiteWhiteListDeviceModel sqLiteWhiteListDeviceModel = new SqLiteWhiteListDeviceModel();
                sqLiteWhiteListDeviceModel.setSmartDeviceId(obj.getSmartDeviceId());
                sqLiteWhiteListDeviceModel.setSmartDeviceTypeId(obj.getSmartDeviceTypeId());
                sqLiteWhiteListDeviceModel.setSerialNumber(obj.getSerialNumber());
                sqLiteWhiteListDeviceModel.setMacAddress(obj.getMacAddress());
                sqLiteWhiteListDeviceModel.setIBeaconUuid(obj.getIBeaconUuid());
                sqLiteWhiteListDeviceModel.setIBeaconMajor(obj.getIBeaconMajor());
                sqLiteWhiteListDeviceModel.setIBeaconMinor(obj.getIBeaconMinor());
                sqLiteWhiteListDeviceModel.setEddystoneUid(obj.getEddystoneUid());
                sqLiteWhiteListDeviceModel.setEddystoneNameSpace(obj.getEddystoneNameSpace());
                sqLiteWhiteListDeviceModel.setEddystoneURL(obj.getEddystoneURL());
                sqLiteWhiteListDeviceModel.setPrimarySASToken(obj.getPrimarySASToken());
                sqLiteWhiteListDeviceModel.setSecondrySASToken(obj.getSecondrySASToken());
                sqLiteWhiteListDeviceModel.setPasswordFlag(0);
                sqLiteWhiteListDeviceModel.setDefaultPassword(obj.getDefaultPassword());
                sqLiteWhiteListDeviceModel.setPasswordGroup1(obj.getPasswordGroup1());
                sqLiteWhiteListDeviceModel.setPasswordGroup2(obj.getPasswordGroup2());
                sqLiteWhiteListDeviceModel.setPasswordGroup3(obj.getPasswordGroup3());
                sqLiteWhiteListDeviceModel.setPasswordGroup4(obj.getPasswordGroup4());
                sqLiteWhiteListDeviceModel.setPasswordGroup5(obj.getPasswordGroup5());
                sqLiteWhiteListDeviceModel.save(this);
                obj.delete(this);
        }
    }

    /**
     * This method will go to next screen
     */
    private void gotoNextScreen() {
        // Skipped when the screen is already finishing, so two dialog buttons cannot start the
        // next screen twice.
        if (!isFinishing()) {
            Intent intent = new Intent(this, com.melretia.frigoglass.FGAssociationCoolerSN.class);
            // Only Selected_Device is passed on. The serial numbers and the MAC address are not
            // carried to the next screen.
            intent.putExtra("Selected_Device", Selected_Device);
            startActivity(intent);
            finish();
        }
    }

    /**
     * configurationMissing
     */
    private void configurationMissing() {
        try {
            MyBugfender.Log.d(TAG, "Fail Configuration file missing for doing Association, Please retry");
            // The Retry button leaves this screen for the next one instead of connecting again.
            Common.showAlertDialog(this, language.get("FAIL", "Fail"), language.get("DeviceConfigurationFileMissing", "Configuration file missing for doing Association, Please retry."), language.get("RETRY", "Retry"), false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    gotoNextScreen();
                }
            });
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
    }

    private void startTimer() {
        // Records the start time and posts the tick at once, so the first message shows 00:00.
        startTime = SystemClock.uptimeMillis();
        mHandler.postDelayed(updateTimerThread, 0);
    }

    private void stopTimer() {
        // Removes every pending tick. scanToConnect, onDeviceFound, onScanFinished and onDestroy
        // call it whenever a scan ends or restarts.
        mHandler.removeCallbacks(updateTimerThread);
    }

    /**
     * The Enum ProcessStepInstallationCommand.
     */
    private enum ProcessStepInstallationCommand {
        /**
         * The declaration order matches the order nextStepSetCommands walks. The exceptions are
         * fail and doAssociation, which are end states, and the advertisement steps, of which only
         * one runs.
         */
        start,
        setRealTimeClock,
        updateHeartbeatInteral,
        updateAdvertisementFrequency,
        updateGlobalTXPower,
        eddyStoneFrameTypeCommand,
        eddyStoneIbeaconUUIDCommand,
        eddyStoneIbeaconMajorMinorCommand,
        eddyStoneIbeaconBroadcastCommand,
        eddyStoneUidCommand,
        eddyStoneUidBroadcastCommand,
        updateEddystoneUrlCommand,
        eddyStoneUrlBroadcastCommand,
        eddyStoneTlmBroadcastCommand,
        saveScannedCoolerSN,
        saveAssociateStatusWithTime,
        setAdvertismentOFF,
        setAdvertismentON,
        fail,
        doAssociation
    }
}
