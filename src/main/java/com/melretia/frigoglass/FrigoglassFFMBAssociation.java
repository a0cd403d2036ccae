/*
 * Runs a Bluetooth LE association flow for one device whose MAC address, cooler serial and BT
 * serial arrive as intent extras. onCreate starts a two-minute scan; when the device with the
 * matching address shows up, the activity connects, loads that device type's configuration from
 * the local SQLite tables and then works through the ProcessStepInstallationCommand steps. Each
 * step builds a byte payload and sends it through FetchData and executeCommand with a 3000 ms
 * timeout. The chain moves on only when onCommandData reports StatusId 1; a timeout, a failing
 * reply or a disconnect marks the step red and ends in fail(). After the last step the user
 * confirms the pairing, which writes an offline association, moves the unassigned-device rows into
 * the white list and opens the cooler-serial screen. Step state lives in fields shared by
 * Runnables posted to one main-looper Handler.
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
 * Implements both the scanner and the device callbacks, so scan results and connection events come
 * straight back to this activity. Callbacks that touch views or start the chain move onto the UI
 * thread with runOnUiThread or through mHandler.
 */
public class FrigoglassFFMBAssociation extends Activity implements ScannerCallback, SmartDeviceCallback {

    private static final String TAG = "FrigoglassGBR1Association";
    /**
     * Source of on-screen text; every lookup passes a key together with a default text.
     */
    private Language language = null;
    private BluetoothLeScanner mScanner;
    /**
     * Only carried through: read from the intent in onCreate and put back into the intent that
     * gotoNextScreen sends.
     */
    private int Selected_Device = 0;
    /**
     * These three come from the launching intent. MACAddress picks which scanned device to connect
     * to; CoolerSN and BTSN fill the edit fields and the confirmation dialog. With an empty
     * MACAddress onDeviceFound never matches, so the scan runs out and the not-found dialog
     * appears.
     */
    private String CoolerSN = "";
    private String BTSN = "";
    private String MACAddress = "";
    private EditText edt_CoolerSN = null, edt_BTSN = null;
    private TextView txt_macaddress = null;
    private ImageView img_ble_status = null;
    private TextView txt_devicestatus = null;
    private TextView txt_firmware = null;
    private TextView txt_message = null;
    private ProgressBar progressBar = null;
    private SmartDeviceManager connectionManager = null;
    private Handler mHandler = null;
    /**
     * True once onConnect has run for the current attempt. onDisconnect offers the reconnect
     * dialog only while it is false, and cancelCommand clears it so that a timed-out command
     * outside the chain ends in that dialog.
     */
    private boolean IsConnectedSingleTime = false;
    private SmartDeviceType deviceType = SmartDeviceType.SmartTag;
    private int fetchDataTimeout = 30000;
    /**
     * Timeout in milliseconds used by FetchData. cancelCommand fires 3000 ms after a command is
     * sent unless a reply or a disconnect removes it first.
     */
    private int defaultCommandTimeout = 3000;
    /**
     * Last command sent by executeCommand; cancelCommand reports it by name when it fires.
     */
    private Commands mCurrentCommand = null;
    /**
     * Built in initExecuteForAssociation from the stored type configuration plus the device row's
     * beacon fields. Every payload builder reads it, so no command step may run before that method
     * has set it.
     */
    private SmartDeviceDefaultConfiguration smartDeviceDefaultConfiguration;
    /**
     * True while the step chain runs. It routes timeouts, disconnects and command replies into
     * updateExecuetionCommandStatus. It is set in the delayed start in initExecuteForAssociation
     * and cleared by connect and by a failed step.
     */
    private boolean isConfigurationRunning = false;
    /**
     * Maps each step to its status icon. updateExecuetionCommandStatus acts only on steps found
     * here, so a step with no entry can neither advance nor fail through that method.
     */
    private HashMap<ProcessStepInstallationCommand, ImageView> installationCommandImageViewKeyList = new HashMap<>();
    private ImageView img_setRTC = null, img_updateHeartbeatInteral = null, img_updateAdvertisementFrequency = null,
            img_updateGlobalTXPower = null, img_Enable_iBeacon_and_Eddystone_frame = null, img_Configure_iBeacon_UUID = null,
            img_Configure_iBeacon_MajorMinor = null, img_Configure_iBeacon_Broadcast = null, img_Configure_Eddystone_UID = null,
            img_Configure_Eddystone_UID_Broadcast = null, img_Configure_Eddystone_URL = null,
            img_Configure_Eddystone_URL_Broadcast = null, img_Configure_Eddystone_TLM_Broadcast = null,
            img_saveCoolerSN = null, img_saveAssociationStatus = null, img_Set_Advertisment_OFF = null, img_Set_Advertisment_ON = null;
    /**
     * False while a scan is looking for the device. It is set once the target is found, and also
     * set before a scan is stopped, so that onScanFinished skips the not-found dialog.
     */
    private boolean IsDeviceFoundInScan = false;
    private LinearLayout llay_Set_Advertisment_OFF = null, llay_Set_Advertisment_ON = null;
    /**
     * Timeout handler. executeCommand arms it, and a reply, a disconnect or a status update
     * removes it. Payload builders also post it at once when building throws, so a bad payload
     * fails the step just as a timeout does.
     */
    private final Runnable cancelCommand = new Runnable() {
        @Override
        public void run() {
            try {
                MyBugfender.Log.w(TAG, "cancelCommand");
                // Names the most recently sent command; when a payload builder posts this
                // directly, that is the previous step's command.
                sendUpdate(mCurrentCommand.toString() + ": Timed out", false);
                if (progressBar != null) {
                    progressBar.setIndeterminate(false);
                }

                // Inside the chain the current step is marked failed, which leads on to fail().
                // Outside it the link is dropped with IsConnectedSingleTime cleared, so the
                // resulting onDisconnect opens the reconnect dialog.
                if (isConfigurationRunning) {
                    updateExecuetionCommandStatus(currentStepSetCommandDetail, false);
                } else {
                    IsConnectedSingleTime = false;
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
     * Step the chain is on. nextStepSetCommands advances it and executeCurrentStepSetCommands runs
     * it.
     */
    private ProcessStepInstallationCommand currentStepSetCommand = ProcessStepInstallationCommand.start;
    /**
     * Step whose reply is awaited. It picks the icon to mark, and it still names the failing step
     * after currentStepSetCommand has been switched to fail.
     */
    private ProcessStepInstallationCommand currentStepSetCommandDetail = ProcessStepInstallationCommand.start;
    /**
     * Advances the chain one step and posts its execution. Each transition is written out case by
     * case, so the order of the enum constants does not decide the flow. Example: after
     * saveScannedCoolerSN succeeds the step becomes saveAssociateStatusWithTime, then
     * setAdvertismentOFF or setAdvertismentON, then doAssociation.
     */
    private Runnable nextStepSetCommands = new Runnable() {
        @Override
        public void run() {

            try {
                InstallationCommandDataModel installationCommandDataModel = new InstallationCommandDataModel();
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

                        // Association place 0 takes the advertisement-off step and 1 takes the
                        // advertisement-on step. makeCommandList gives an icon only to the step
                        // picked by the same preference, so only that step can report its result.
                        if(SPreferences.getAssociationPlace(getApplicationContext()) == 0){
                        currentStepSetCommand = ProcessStepInstallationCommand.setAdvertismentOFF;
                        }
                        else if(SPreferences.getAssociationPlace(getApplicationContext()) == 1){
                        currentStepSetCommand = ProcessStepInstallationCommand.setAdvertismentON;
                        }
                        break;
                    case setAdvertismentOFF:
                        currentStepSetCommand = ProcessStepInstallationCommand.doAssociation;
                        break;
                    case setAdvertismentON:
                        currentStepSetCommand = ProcessStepInstallationCommand.doAssociation;
                        break;
                    // fail and doAssociation map to themselves. updateExecuetionCommandStatus sets
                    // fail and posts this runnable, so fail() runs next.
                    case fail:
                        currentStepSetCommand = ProcessStepInstallationCommand.fail;
                        break;
                    case doAssociation:
                        currentStepSetCommand = ProcessStepInstallationCommand.doAssociation;
                        break;
                }
                // Syncing here makes the next reply or timeout mark the step that is about to run.
                currentStepSetCommandDetail = currentStepSetCommand;
                mHandler.post(executeCurrentStepSetCommands);
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
    };
    /**
     * Runs the current step. start only posts an advance, each command step builds and sends its
     * payload, and fail and doAssociation show dialogs. Command steps return at once; the chain
     * goes on only through updateExecuetionCommandStatus once the reply, timeout or disconnect
     * arrives.
     */
    private Runnable executeCurrentStepSetCommands = new Runnable() {
        @Override
        public void run() {
            switch (currentStepSetCommand) {
                case start:
                    if (mHandler != null) {
                        mHandler.post(nextStepSetCommands);
                    }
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
                case fail:
                    fail();
                    break;
                case doAssociation:
                    doAssociation();
                    break;
            }
        }
    };
    private long startTime = 0;
    private long updatedTime = 0;
    /**
     * Shows the elapsed scan time and refreshes every 300 ms until stopTimer removes it. Example:
     * 75,400 ms elapsed gives secs 75, then mins 1 and secs 15, shown as 01:15.
     */
    private Runnable updateTimerThread = new Runnable() {
        @Override
        public void run() {
            try {
                updatedTime = SystemClock.uptimeMillis() - startTime;
                int secs = (int) (updatedTime / 1000);
                int mins = secs / 60;
                secs = secs % 60;
                int milliseconds = (int) (updatedTime % 1000);


                sendUpdate("Scanning Timer - " + String.format("%02d", mins) + ":" + String.format("%02d", secs), false);

                // Reposting itself keeps the display running; only stopTimer's removeCallbacks
                // ends the repeats.
                mHandler.postDelayed(this, 300);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reads the intent extras, fills the labels and fields, finds the status icons, picks the
     * advertisement row for the association place, creates the manager, scanner and Handler,
     * resets the icons and starts scanning.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        language = Language.getInstance(this, LanguageUtils.getLanguageFile());
        MyBugfender.Log.w(TAG, "onCreate");
        // Each extra is read with a default, so a missing key leaves the empty string or 0 in
        // place.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Selected_Device = getIntent().getExtras().getInt("Selected_Device", 0);
            CoolerSN = getIntent().getExtras().getString("CoolerSN", "");
            BTSN = getIntent().getExtras().getString("BTSN", "");
            MACAddress = getIntent().getExtras().getString("MACADDRESS", "");
        }


        // Window features have to be requested before setContentView, so this call must stay above
        // it.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setTitle("Sollatek FFM-B Association");
        setContentView(R.layout.activity_frigoglassffmbassociation);
        TextView txt_CoolerSNLabel= (TextView) findViewById(R.id.txt_CoolerSNLabel);
        txt_CoolerSNLabel.setText(language.get("FrigoCoolerSN", "Cooler SN"));
        TextView txt_BTSNLabel= (TextView) findViewById(R.id.txt_BTSNLabel);
        txt_BTSNLabel.setText(language.get("FrigoBTSN", "BT SN"));
        TextView txt_MACAddressLabel= (TextView) findViewById(R.id.txt_MACAddressLabel);
        txt_MACAddressLabel.setText(language.get("FrigoMACAddress", "MAC Address")+" :");
        edt_CoolerSN = (EditText) findViewById(R.id.edt_CoolerSN);
        edt_CoolerSN.setText(CoolerSN);
        edt_BTSN = (EditText) findViewById(R.id.edt_BTSN);
        edt_BTSN.setText(BTSN);
        txt_macaddress = (TextView) findViewById(R.id.txt_macaddress);
        txt_macaddress.setText(MACAddress);
        img_ble_status = (ImageView) findViewById(R.id.img_ble_status);
        txt_devicestatus = (TextView) findViewById(R.id.txt_devicestatus);
        txt_firmware = (TextView) findViewById(R.id.txt_firmware);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        txt_message = (TextView) findViewById(R.id.txt_message);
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

        // Only one of the two advertisement rows is shown, picked by the same association-place
        // preference that nextStepSetCommands and makeCommandList use. Any other value leaves both
        // rows as the layout defines them.
        if(SPreferences.getAssociationPlace(getApplicationContext()) == 0){
            llay_Set_Advertisment_OFF.setVisibility(View.VISIBLE);
            llay_Set_Advertisment_ON.setVisibility(View.GONE);
        }
        else if(SPreferences.getAssociationPlace(getApplicationContext()) == 1){
            llay_Set_Advertisment_OFF.setVisibility(View.GONE);
            llay_Set_Advertisment_ON.setVisibility(View.VISIBLE);
        }


        // The manager and the scanner both report back to this activity. The Handler runs on the
        // main looper, so posted steps, timeouts and the timer all run on the main thread.
        connectionManager = new SmartDeviceManager(this, this);
        mScanner = new BluetoothLeScanner("FrigoglassFFMBAssociation", this, getApplicationContext(), false, false);
        mHandler = new Handler(getMainLooper());

        // makeCommandList needs the icon views found above, and scanToConnect needs mHandler
        // because startTimer posts to it.
        makeCommandList();
        scanToConnect();
    }

    /**
     * Back is swallowed while this screen is open, so the only ways out are the menu, the Close
     * button of the reconnect dialog, and gotoNextScreen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Intercept the Back Key
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(getApplicationContext(), language.get("FrigoBackKeyDisabled", "Sorry, Back Key Is Disabled."), Toast.LENGTH_SHORT).show();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Menu titles are swapped for localized text each time the menu is prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.frigoglass_general, menu);
        return true;
    }

    /**
     * Each menu action hands off to the shared navigation helpers, and the item is still passed on
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
     * Restarts the search. Any running timer and scan are stopped first, then the spinner and
     * timer start and a fresh scan begins with the found flag cleared, so onScanFinished can show
     * the not-found dialog. The value 120000, in milliseconds, matches the two minutes that dialog
     * reports.
     */
    private void scanToConnect() {
        if (mScanner != null) {
            stopTimer();
            // With the flag set before the stop, any onScanFinished that sees it skips the
            // not-found dialog.
            IsDeviceFoundInScan = true;
            mScanner.stopScanDevice();
            if (progressBar != null) {
                progressBar.setIndeterminate(true);
            }
            startTimer();
            IsDeviceFoundInScan = false;
            mScanner.startScanDevice(120000, true, ScanType.FFMBInstallation);

        }
    }

    /**
     * Runs on the UI thread for each scan result. Only a device whose address equals MACAddress,
     * ignoring letter case, ends the scan and starts the connection; every other result is just
     * logged.
     */
    @Override
    public void onDeviceFound(BluetoothLeScanner scanner, final BluetoothLeDeviceStore mDeviceStore, final SmartDevice smartDevice, Context context, boolean EnableWellington, SmartDeviceModel smartDeviceModel) {
        MyBugfender.Log.w(TAG, "onDeviceFound");
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (smartDevice != null && mDeviceStore != null && !TextUtils.isEmpty(MACAddress)) {
                        String macAddress = smartDevice.getAddress();
                        if (MACAddress.equalsIgnoreCase(macAddress)) {
                            MyBugfender.Log.w(TAG, "Device Available MACAddress : " + macAddress);
                            IsDeviceFoundInScan = true;
                            if (progressBar != null) {
                                progressBar.setIndeterminate(false);
                            }

                            // The flag is already set here, so stopping the scan leaves
                            // onScanFinished silent.
                            if (mScanner != null) {
                                stopTimer();
                                mScanner.stopScanDevice();
                            }
                            // The device goes into the shared Utils field because
                            // initExecuteForAssociation, FetchData and ConnectionRetry read it
                            // from there.
                            Utils.smartDeviceForDashboardActivity = smartDevice;
                            connect(Utils.smartDeviceForDashboardActivity);
                        } else {
                            MyBugfender.Log.w(TAG, "Device MACAddress Not Match : " + macAddress);
                        }
                    }
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            }
        });

    }

    /**
     * Called when a scan ends. The timeout dialog appears only if the activity is not finishing
     * and no matching device was found. Its only button starts a new scan, and it cannot be closed
     * in any other way.
     */
    @Override
    public void onScanFinished(BluetoothLeScanner scanner, BluetoothLeDeviceStore mDeviceStore, Context context, boolean EnableWellington) {
        MyBugfender.Log.w(TAG, "onScanFinished");
        stopTimer();
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
        }
        if (!isFinishing()) {
            if (!IsDeviceFoundInScan) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle(language.get("FrigoScanTimeout", "Scan Timeout"));
                alertDialog.setMessage(language.get("FrigoDeviceNotFound", "We Scan For 2 Minutes But Device Not Found, Please Retry."));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, language.get("RETRY", "Retry"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        scanToConnect();
                    }
                });
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        }
    }

    /**
     * Resets the attempt: flags cleared, icons back to pending and status shown as disconnected.
     * It then looks up the device password by address and starts connecting. The result comes back
     * later through onConnect, onConnectStateChange or onDisconnect.
     */
    private void connect(SmartDevice device) {
        MyBugfender.Log.w(TAG, "connect");
        try {

            IsConnectedSingleTime = false;
            isConfigurationRunning = false;
            progressBar.setIndeterminate(true);
            makeCommandList();
            IsConnected(false);

            if (device != null) {
                // The password comes from Utils.getBLEPassword for this device's address.
                device.setPassword(Utils.getBLEPassword(getApplicationContext(), device.getAddress(), null));
                sendUpdate(language.get("ConnectingTo", "Connecting To") + " : " + device.getSerialNumber(), true);
                if (connectionManager != null) {
                    connectionManager.connect(device);
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Sets the status line and the Bluetooth icon: the green connected icon for true, the red
     * disabled icon for false.
     */
    private void IsConnected(boolean status) {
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
     * sendUpdate moves to the UI thread by itself. The status views, the firmware line and the
     * start of the chain are wrapped in runOnUiThread.
     */
    @Override
    public void onConnect(SmartDevice device) {
        sendUpdate(language.get("Connected", "Connected"), true);
        MyBugfender.Log.w(TAG, "onConnect");
        deviceType = device.getDeviceType();
        // Marks this attempt as connected, so a later disconnect skips the reconnect dialog and,
        // if the chain is running, goes through the failed-step path instead.
        IsConnectedSingleTime = true;

        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    IsConnected(true);
                    if (connectionManager != null) {
                        MyBugfender.Log.w(TAG, "Firmware : " + connectionManager.getFirmwareNumber());
                        txt_firmware.setText(language.get("FrigoFirmware", "Firmware") + " : " + connectionManager.getFirmwareNumber());
                        initExecuteForAssociation();
                    }

                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            }
        });


    }

    /**
     * Prepares the step chain for the connected device. It reads the device's row from the
     * unassigned-device table, then its type configuration, builds smartDeviceDefaultConfiguration
     * and starts the chain after a short delay. A missing or empty configuration shows an alert
     * whose button leads to the cooler-serial screen.
     */
    private void initExecuteForAssociation() {

        try {

            SqLiteSmartDeviceTypeConfigModel sqLiteSmartDeviceTypeConfigModel = new SqLiteSmartDeviceTypeConfigModel();
            SqLiteUnassignedDeviceModel sqLiteUnassignedDeviceModel = new SqLiteUnassignedDeviceModel();

            // The row is matched on the connected device's MAC address, and only the first match
            // is used.
            List<SqLiteUnassignedDeviceModel> sqLiteUnassignedDeviceModelList = sqLiteUnassignedDeviceModel.load(getApplicationContext(), " MacAddress = ?", new String[]{Utils.smartDeviceForDashboardActivity.getAddress()});
            if (sqLiteUnassignedDeviceModelList.size() > 0) {

                SqLiteUnassignedDeviceModel sqLiteUnassignedDeviceModel1 = sqLiteUnassignedDeviceModelList.get(0);

                // The configuration row is matched on the type id taken from the device row.
                List<SqLiteSmartDeviceTypeConfigModel> sqLiteSmartDeviceTypeConfigList = sqLiteSmartDeviceTypeConfigModel.load(getApplicationContext(), " SmartDeviceTypeId = ?", new String[]{Integer.toString(sqLiteUnassignedDeviceModel1.getSmartDeviceTypeId())});

                if (sqLiteSmartDeviceTypeConfigList.size() > 0) {
                    // A configuration row with empty text goes to configurationMissing.
                    if (TextUtils.isEmpty(sqLiteSmartDeviceTypeConfigList.get(0).getSmartDeviceTypeConfig())) {
                       configurationMissing();
                    } else {
                        String smartDeviceTypeConfig = sqLiteSmartDeviceTypeConfigList.get(0).getSmartDeviceTypeConfig();
                        MyBugfender.Log.d(TAG, "SmartDeviceTypeConfig : " + smartDeviceTypeConfig);
                        // Malformed JSON throws here and ends in the catch below, which only logs.
                        JSONObject defaulConfiguration = new JSONObject(smartDeviceTypeConfig);
                        smartDeviceDefaultConfiguration = new SmartDeviceDefaultConfiguration(defaulConfiguration);

                        // The beacon URL, UID and iBeacon identity come from the device row and
                        // replace whatever the type configuration held; intervals, powers and
                        // frame flags stay as the JSON set them.
                        smartDeviceDefaultConfiguration.URLstring = sqLiteUnassignedDeviceModel1.getEddystoneURL();
                        smartDeviceDefaultConfiguration.UIDNameSpace = sqLiteUnassignedDeviceModel1.getEddystoneUid();
                        smartDeviceDefaultConfiguration.UIDInstanceId = sqLiteUnassignedDeviceModel1.getEddystoneNameSpace();

                        smartDeviceDefaultConfiguration.iBeaconUUID = sqLiteUnassignedDeviceModel1.getIBeaconUuid();
                        smartDeviceDefaultConfiguration.MajorVersion = sqLiteUnassignedDeviceModel1.getIBeaconMajor();
                        smartDeviceDefaultConfiguration.MinorVersion = sqLiteUnassignedDeviceModel1.getIBeaconMinor();

                        // The chain starts 500 ms later, and only if the link is still up. If it
                        // dropped in the meantime, IsConnectedSingleTime is cleared and the
                        // reconnect dialog appears instead.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (connectionManager != null) {
                                    if (connectionManager.isDisconnected()) {
                                        IsConnectedSingleTime = false;
                                        ConnectionRetry();
                                    } else {
                                        isConfigurationRunning = true;
                                        // Starting from start makes the first run only post an
                                        // advance, so setRealTimeClock is the first command sent.
                                        currentStepSetCommand = ProcessStepInstallationCommand.start;
                                        currentStepSetCommandDetail = currentStepSetCommand;
                                        mHandler.post(executeCurrentStepSetCommands);
                                    }
                                }
                            }
                        }, 500);


                    }
                } else {
                    // With no configuration row for the device type the link is dropped, and the
                    // alert's only button moves on to the cooler-serial screen.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MyBugfender.Log.d(TAG, "" + language.get("DeviceConfigurationNotAvailable", "Device Configuration not available."));
                            if (connectionManager != null) {
                                connectionManager.disconnect(false);
                            }
                        }
                    });


                    Common.showAlertDialog(FrigoglassFFMBAssociation.this, language.get("FAIL", "Fail"), language.get("DeviceConfigurationNotAvailable", "Device Configuration not available."), language.get("RETRY", "Retry"), false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            gotoNextScreen();
                        }
                    });
                }

            }

        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Progress text from the manager is shown without a toast; the failure flag is only logged.
     */
    @Override
    public void onConnectStateChange(SmartDevice device, String message, Boolean failure) {
        sendUpdate(message, false);
        MyBugfender.Log.w(TAG, "onConnectStateChange Message : " + message + " Failure : " + failure);
    }

    /**
     * Handles a dropped link on the UI thread. The pending timeout is cleared, the status switches
     * to disconnected and the spinner stops. A running chain fails its current step, and an
     * attempt that never connected offers to reconnect.
     */
    @Override
    public void onDisconnect(SmartDevice device) {
        MyBugfender.Log.w(TAG,
                "onDisconnect");
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Removing the timeout first keeps it from firing after the link is gone.
                    if (mHandler != null) {
                        mHandler.removeCallbacks(cancelCommand);
                    }

                    sendUpdate(language.get("Disconnected", "Disconnected"), true);
                    IsConnected(false);
                    if (progressBar != null) {
                        progressBar.setIndeterminate(false);
                    }
                    // A drop in the middle of the chain fails the current step, which leads to
                    // fail(). After doAssociation this finds no icon for that step, so the
                    // disconnect that doAssociation itself makes has no further effect here.
                    if (isConfigurationRunning) {
                        updateExecuetionCommandStatus(currentStepSetCommandDetail, false);
                    }
                    // Only an attempt that never reached onConnect ends in the reconnect dialog.
                    if (!IsConnectedSingleTime) {
                        ConnectionRetry();
                    }


                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            }
        });
    }

    /**
     * Bulk data and progress callbacks are only logged on this screen.
     */
    @Override
    public void onData(Commands commands, ArrayList<BLETagModel> dataList, ByteArrayOutputStream rawData) {
        MyBugfender.Log.w(TAG, "onData");
    }

    @Override
    public void onDataProgress(int currentIndex, int totalCount) {
        MyBugfender.Log.w(TAG, "onDataProgress");
    }

    /**
     * Only the first entry's StatusId decides the result: 1 passes the current step and any other
     * value fails it. Replies that arrive while no chain is running are only logged.
     */
    @Override
    public void onCommandData(ArrayList<CommandDataModel> listData, ByteArrayOutputStream rawData) {
        MyBugfender.Log.w(TAG, "onCommandData");
        boolean status = true;
        if (isConfigurationRunning) {

            if (listData.get(0).StatusId == 1) {
                status = true;
            } else {
                status = false;
            }

            updateExecuetionCommandStatus(currentStepSetCommandDetail, status);
        }
    }

    @Override
    public void onImageDownload(ByteArrayOutputStream rawData, Boolean completed, int packetId, int packetCount) {
        MyBugfender.Log.w(TAG, "onImageDownload");
    }

    /**
     * Manager progress text goes to the message line without a toast.
     */
    @Override
    public void onUpdate(String message) {
        MyBugfender.Log.w(TAG, "onUpdate");
        sendUpdate(message, false);
    }

    /**
     * RSSI updates are ignored on this screen.
     */
    @Override
    public void onUpdateRssi(int rssi, int status, String Range) {

    }

    /**
     * Logs the text, then on the UI thread puts it in the message line and, when showToast is
     * true, also shows it as a short toast. Because the view work is posted with runOnUiThread, it
     * can be called from the library's callback threads.
     */
    private void sendUpdate(final String text, final Boolean showToast) {
        MyBugfender.Log.w(TAG, "sendUpdate : " + text);
        runOnUiThread(new Runnable() {
            public void run() {
                if (showToast)
                    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                if (txt_message != null) {
                    txt_message.setText(text + "");
                }
            }
        });
    }

    /**
     * Asks whether to reconnect, but only after a device has been found at least once. Yes rescans
     * from the start, and Close stops the spinner and ends the activity. The synchronized modifier
     * serialises the several callers: FetchData, onDisconnect and the delayed start.
     */
    private synchronized void ConnectionRetry() {
        try {
            if (Utils.smartDeviceForDashboardActivity != null) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(language.get("DeviceIsNotConnected", "Device is not connected !")).setCancelable(false).setMessage(language.get("AreYouSureWantToConnect", "Are you sure you want to connect again?")).setPositiveButton(language.get("YES", "Yes"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            scanToConnect();
                            dialog.dismiss();
                        } catch (Exception ex) {
                            MyBugfender.Log.e(TAG, ex);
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
                            finish();
                        } catch (Exception ex) {
                            MyBugfender.Log.e(TAG, ex);
                        }
                    }
                }).create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }

        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
    }


    /**
     * Check before sending. With no found device or no manager it only shows a connect-first
     * alert. With a link that is not ready it offers to reconnect. Otherwise the command goes out
     * with the 3000 ms timeout. Example: setRealTimeClock sends 100 ms after its step runs and
     * fails if no reply comes within 3000 ms of sending.
     */
    private void FetchData(Commands command, byte[] param, int commandDelay) {
        if (Utils.smartDeviceForDashboardActivity != null && connectionManager != null) {
            // Not ready means nothing is sent and no timeout is armed, so the step neither
            // advances nor fails until the user answers the dialog.
            if (connectionManager.isReady() == false) {
                ConnectionRetry();
            } else {
                Integer timeout = defaultCommandTimeout;
                executeCommand(command, param, timeout, false, commandDelay);
            }
        } else {
            Common.showAlertDialog(getString(R.string.application_name), language.get("ConnectDeviceFirst", "Please connect device first."), this, false);
        }
    }

    /**
     * Sends after commandDelay ms on the Handler. At send time it records the command and replaces
     * any pending timeout with a new one, so at most one cancelCommand is waiting. A timeout of 0
     * or less sends with no timeout. sendUpdate chooses between a toast with message text and a
     * plain log entry.
     */
    private synchronized void executeCommand(final Commands command, final byte[] data, final Integer timeout, final boolean sendUpdate, int commandDelay) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCurrentCommand = command;
                mHandler.removeCallbacks(cancelCommand);
                if (timeout > 0) {
                    mHandler.postDelayed(cancelCommand, timeout);
                }
                if (sendUpdate) {
                    sendUpdate("Executing command:" + command.toString(), sendUpdate);
                } else {
                    MyBugfender.Log.w(TAG, "Executing command:" + command.toString());
                }

                if (connectionManager != null) {
                    connectionManager.sendCommand(command, data);
                }
            }
        }, commandDelay);
    }

    /**
     * Stops the scan and the timer, drops the pending timeout and releases the manager. Setting
     * the manager to null makes the null checks in callbacks and runnables skip their calls on it.
     */
    @Override
    protected void onDestroy() {
        MyBugfender.Log.w(TAG, "onDestroy");
        if (mScanner != null) {
            IsDeviceFoundInScan = true;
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
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Records one step's outcome. Success colours its icon green and advances; failure colours it
     * red, stops the chain, drops the link and routes into fail().
     */
    private void updateExecuetionCommandStatus(final ProcessStepInstallationCommand commandDetail, final boolean success) {

        // The timeout is removed at once, before the icon update waits its turn on the UI thread,
        // so it cannot fire for a step that already has its result.
        if (mHandler != null) {
            mHandler.removeCallbacks(cancelCommand);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Steps with no icon stop here without advancing: start, fail, doAssociation and
                // whichever advertisement step the preference did not pick.
                if (installationCommandImageViewKeyList != null) {
                    ImageView imageView = installationCommandImageViewKeyList.get(commandDetail);
                    if (imageView != null) {
                        if (success) {
                            imageView.setColorFilter(getResources().getColor(R.color.green));
                            imageView.setImageResource(R.drawable.ic_ok_black_24dp);

                            // Success posts the advance, which sends the next step's command.
                            mHandler.post(nextStepSetCommands);

                        } else {
                            imageView.setColorFilter(getResources().getColor(R.color.coke_red));
                            imageView.setImageResource(R.drawable.ic_cancel_black_24dp);

                            // The flag is cleared before disconnecting, so the resulting
                            // onDisconnect does not mark the step again. Switching to fail makes
                            // the posted advance keep fail and run fail().
                            isConfigurationRunning = false;
                            if (connectionManager != null) {
                                connectionManager.disconnect(false);
                            }

                            currentStepSetCommand = ProcessStepInstallationCommand.fail;
                            mHandler.post(nextStepSetCommands);
                        }
                    }
                }
            }
        });
    }

    /**
     * Puts every status icon back to the orange pending look and rebuilds the step-to-icon map. It
     * runs in onCreate and at the start of each connection attempt, so a retry begins with clean
     * icons.
     */
    private void makeCommandList() {

        img_setRTC.setColorFilter(getResources().getColor(R.color.orange));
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
        installationCommandImageViewKeyList.clear();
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

        // Only one advertisement step gets an entry, picked by the association-place preference;
        // for any other value neither does.
        if (SPreferences.getAssociationPlace(getApplicationContext()) == 0) {
            installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.setAdvertismentOFF, img_Set_Advertisment_OFF);
        } else if (SPreferences.getAssociationPlace(getApplicationContext()) == 1) {
            installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.setAdvertismentON, img_Set_Advertisment_ON);
        }
    }

    /**
     * First command step: sends the current UTC time, encoded by SmartDeviceUtils for the
     * connected device, 100 ms after the step runs.
     */
    private void setRealTimeClock() {
        FetchData(Commands.SET_REAL_TIME_CLOCK, SmartDeviceUtils.getCurrentTimeUtc(connectionManager.getDevice()), 100);
    }

    /**
     * Two-byte payload: HealthInterval, then EnvironmentEventInterval.
     * ByteArrayOutputStream.write(int) keeps only the low eight bits, so each value arrives
     * unchanged only from 0 to 255; 300 would be sent as 44.
     */
    private void updateHeartbeatInteral() {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(smartDeviceDefaultConfiguration.HealthInterval);
        outputStream.write(smartDeviceDefaultConfiguration.EnvironmentEventInterval);
        byte[] input = outputStream.toByteArray();
        FetchData(Commands.SET_INTERVAL, input, 100);

    }

    /**
     * Sends AdvertisementFrequency as two little-endian bytes, so 1000 (0x03E8) goes out as E8 03.
     * An IOException fails the step through cancelCommand.
     */
    private void updateAdvertisementFrequency() {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            ByteBuffer buffer = ByteBuffer.allocate(2);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putShort(smartDeviceDefaultConfiguration.AdvertisementFrequency);
            outputStream.write(buffer.array());
            byte[] input = outputStream.toByteArray();
            FetchData(Commands.SET_ADVERTISING_PERIOD, input, 100);
        } catch (IOException e) {
            MyBugfender.Log.e(TAG, e);
            mHandler.post(cancelCommand);
        }
    }

    /**
     * Payload is 1, 1, then GlobalTXPower cast to one byte, which keeps its low eight bits, so -4
     * goes out as 0xFC. Byte order has no effect on a single byte.
     */
    private void updateGlobalTXPower() {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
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
     * Ten-byte payload: 1, 1, then the iBeacon, UID, URL and TLM frame flags, then the four
     * matching energy-saving flags. write(int) cuts each one to its low byte.
     */
    private void eddyStoneFrameTypeCommand() {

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
     * Payload is 2, 1, then the UUID text with its hyphens removed and converted by
     * Utils.hexToBytes. A standard 36-character UUID leaves 32 hex digits, or 16 bytes, for an
     * 18-byte payload. A null UUID is treated as empty text, and any exception fails the step
     * through cancelCommand.
     */
    private void eddyStoneIbeaconUUIDCommand() {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(2);
            outputStream.write(1);
            String inputValue = smartDeviceDefaultConfiguration.iBeaconUUID == null ? "" : smartDeviceDefaultConfiguration.iBeaconUUID;
            inputValue = inputValue.replace("-", "");
            outputStream.write(Utils.hexToBytes(inputValue));
            byte[] input = outputStream.toByteArray();
            FetchData(Commands.SET_EDDYSTONE, input, 100);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            mHandler.post(cancelCommand);
        }
    }

    /**
     * Seven-byte payload: 2, 2, the major value as low byte then high byte, the minor value the
     * same way, then RSSIat1meter. Example: major 258 (0x0102) goes out as 02 01; values above
     * 65535 lose their upper bits.
     */
    private void eddyStoneIbeaconMajorMinorCommand() {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(2);
        outputStream.write(2);

        byte[] buffer = new byte[2];
        int value = smartDeviceDefaultConfiguration.MajorVersion;
        buffer[0] = (byte) (value & 0xFF);
        buffer[1] = (byte) ((value >> 8) & 0xFF);

        try {
            outputStream.write(buffer);
        } catch (IOException e) {
            MyBugfender.Log.e(TAG, e);
        }

        byte[] bufferForMinor = new byte[2];
        int minorValue = smartDeviceDefaultConfiguration.MinorVersion;
        bufferForMinor[0] = (byte) (minorValue & 0xFF);
        bufferForMinor[1] = (byte) ((minorValue >> 8) & 0xFF);

        try {
            outputStream.write(bufferForMinor);
        } catch (IOException e) {
            MyBugfender.Log.e(TAG, e);
        }

        // The cast keeps the low byte, so -59 goes out as 0xC5.
        outputStream.write((byte) smartDeviceDefaultConfiguration.RSSIat1meter);
        byte[] input = outputStream.toByteArray();
        FetchData(Commands.SET_EDDYSTONE, input, 100);
    }

    private void eddyStoneIbeaconBroadcastCommand() {
        updateEddystoneBroadcast(2, 3);
    }

    /**
     * Shared builder for the four broadcast steps. subCommandId picks which TX power and interval
     * fields are read (2 iBeacon, 3 UID, 4 URL, 5 TLM) and is also the first byte; parameterId is
     * the second. The eight-byte payload continues with TX power, interval, energy-saving TX power
     * and energy-saving interval, each power one byte and each interval two little-endian bytes,
     * so 500 (0x01F4) goes out as F4 01.
     */
    private void updateEddystoneBroadcast(final int subCommandId, final int parameterId) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(subCommandId);
            outputStream.write(parameterId);
            int TXPower = 0;
            short AdvertisementInterval = 0;
            int EnergySaveTXPower = 0;
            short EnergySaveAdvertisementInterval = 0;

            // An id outside 2 to 5 leaves all four values at zero.
            switch (subCommandId) {
                case 2:
                    TXPower = smartDeviceDefaultConfiguration.IBeaconTXPower;
                    AdvertisementInterval = smartDeviceDefaultConfiguration.IBeaconAdvertisementInterval;
                    EnergySaveTXPower = smartDeviceDefaultConfiguration.IBeaconEnergySavingTXPower;
                    EnergySaveAdvertisementInterval = smartDeviceDefaultConfiguration.IBeaconEnergySavingAdvertiseInterval;
                    break;
                case 3:
                    TXPower = smartDeviceDefaultConfiguration.EddyStoneUIDTXPower;
                    AdvertisementInterval = smartDeviceDefaultConfiguration.EddyStoneUIDAdvertisementInterval;
                    EnergySaveTXPower = smartDeviceDefaultConfiguration.EddyStoneUIDEnergySavingTXPower;
                    EnergySaveAdvertisementInterval = smartDeviceDefaultConfiguration.EddyStoneUIDEnergySavingAdvertiseInterval;
                    break;
                case 4:
                    TXPower = smartDeviceDefaultConfiguration.EddyStoneURLTXPower;
                    AdvertisementInterval = smartDeviceDefaultConfiguration.EddyStoneURLAdvertisementInterval;
                    EnergySaveTXPower = smartDeviceDefaultConfiguration.EddyStoneURLEnergySavingTXPower;
                    EnergySaveAdvertisementInterval = smartDeviceDefaultConfiguration.EddyStoneURLEnergySavingAdvertiseInterval;
                    break;
                case 5:
                    TXPower = smartDeviceDefaultConfiguration.EddyStoneTLMTXPower;
                    AdvertisementInterval = smartDeviceDefaultConfiguration.EddyStoneTLMAdvertisementInterval;
                    EnergySaveTXPower = smartDeviceDefaultConfiguration.EddyStoneTLMEnergySavingTXPower;
                    EnergySaveAdvertisementInterval = smartDeviceDefaultConfiguration.EddyStoneTLMEnergySavingAdvertiseInterval;
                    break;
            }

            outputStream.write((byte) TXPower);

            ByteBuffer buffer2 = ByteBuffer.allocate(2);
            buffer2.order(ByteOrder.LITTLE_ENDIAN);
            buffer2.putShort(AdvertisementInterval);
            outputStream.write(buffer2.array());

            outputStream.write((byte) EnergySaveTXPower);
            ByteBuffer buffer3 = ByteBuffer.allocate(2);
            buffer3.order(ByteOrder.LITTLE_ENDIAN);
            buffer3.putShort(EnergySaveAdvertisementInterval);
            outputStream.write(buffer3.array());

            byte[] input = outputStream.toByteArray();
            FetchData(Commands.SET_EDDYSTONE, input, 100);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            mHandler.post(cancelCommand);
        }
    }

    /**
     * Fills a 19-byte frame: 3, 1, the namespace hex bytes forced to 10 bytes, then the instance
     * hex bytes forced to 6; the last byte stays 0. A null field throws and fails the step through
     * cancelCommand.
     */
    private void eddyStoneUidCommand() {
        try {
            String uid = smartDeviceDefaultConfiguration.UIDNameSpace.replace("-", "");
            String uidInstance = smartDeviceDefaultConfiguration.UIDInstanceId.replace("-", "");
            byte[] data = new byte[19];
            data[0] = 3;
            data[1] = 1;

            // Arrays.copyOf pads short input with zeros and drops extra bytes, so a 12-byte
            // namespace keeps only its first 10.
            byte[] uidData = Arrays.copyOf(Utils.hexToBytes(uid), 10);
            byte[] uidInstaceData = Arrays.copyOf(Utils.hexToBytes(uidInstance), 6);
            System.arraycopy(uidData, 0, data, 2, uidData.length);
            System.arraycopy(uidInstaceData, 0, data, uidData.length + 2, uidInstaceData.length);
            FetchData(Commands.SET_EDDYSTONE, data, 100);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            mHandler.post(cancelCommand);
        }
    }

    private void eddyStoneUidBroadcastCommand() {
        updateEddystoneBroadcast(3, 3);
    }

    /**
     * Packs the beacon URL into a 19-byte frame: byte 0 is 4, byte 1 is 1, byte 2 holds the scheme
     * index, followed by the URL text, an optional domain code and any text after the domain. A
     * null URLstring throws and fails the step through cancelCommand.
     */
    private void updateEddystoneUrlCommand() {
        try {
            byte[] bs = new byte[19];
            bs[0] = 4;
            bs[1] = 1;
            final byte[] data = bs;
            byte schemeByte = 0;
            int domainByte = -1;
            String extraData = "";

            String url = smartDeviceDefaultConfiguration.URLstring;

            int i;
            // Every scheme prefix found in the URL is stripped and its index stored, so when
            // several match the last index wins; with no match byte 2 stays 0.
            for (i = 0; i < Utils.urlSchemePrefix.length; i++) {
                if (url.indexOf(Utils.urlSchemePrefix[i]) > -1) {
                    schemeByte = (byte) i;
                    url = url.replace(Utils.urlSchemePrefix[i], "");
                }
            }
            // Only the first domain code found counts: its index becomes domainByte, the text
            // before it stays in url, and the text after it moves to extraData. With no match
            // domainByte stays -1 and nothing is split.
            for (i = 0; i < Utils.urlDomainCode.length; i++) {
                int index = url.indexOf(Utils.urlDomainCode[i]);
                if (index > -1) {
                    domainByte = i;
                    extraData = url.substring(index + Utils.urlDomainCode[i].length(), url.length());
                    url = url.substring(0, index);
                    break;
                }
            }

            data[2] = schemeByte;
            // 47 is '/': the part after it is the device serial number
            if (url.indexOf("devicelink.example") > -1 &&
                    url.indexOf(47) > -1) {
                String serialNumberToReplace = url.substring(url.indexOf(47) + 1);
                if (!serialNumberToReplace.equalsIgnoreCase("")) {
                    String serialNumber = url.substring(url.indexOf(47) + 1);
                    serialNumber = String.valueOf(serialNumber.trim());
                    url = url.replace(serialNumberToReplace, serialNumber);
                }
            }

            // getBytes uses the platform default charset, so the cap below counts bytes, not
            // characters.
            byte[] urlBytes = url.getBytes();
            int urlBytesLength = urlBytes.length;
            int dataLength = data.length;
            // The URL text is capped at 16 bytes, which is the 19-byte frame minus its 3 header
            // bytes, or at 15 bytes when a domain code byte must follow it.
            if (urlBytesLength > dataLength - (domainByte > -1 ? 4 : 3)) {
                urlBytesLength = dataLength - (domainByte > -1 ? 4 : 3);
            }

            // Example: 10 URL bytes fill bytes 3 to 12, the domain code goes to byte 13, and bytes
            // 14 to 18 remain for extra data.
            System.arraycopy(urlBytes, 0, data, 3, urlBytesLength);
            if (domainByte > -1) {
                if (extraData.isEmpty() || extraData.equalsIgnoreCase("") || extraData.length() == 0) {
                    // When nothing follows the domain, index 0 is sent as 7. Every other index,
                    // and index 0 with trailing text, is sent as it is.
                    if (domainByte == 0) {
                        data[urlBytesLength + 3] = (byte) 7;
                    } else {
                        data[urlBytesLength + 3] = (byte) domainByte;
                    }
                } else {
                    data[urlBytesLength + 3] = (byte) domainByte;
                }
            }
            // Runs only when extraData has text, which happens only after a domain match. It is
            // copied after the domain byte and cut to fit: with 10 URL bytes at most 5 bytes
            // remain, and with a capped 15-byte URL none do.
            if (extraData.isEmpty() == false || extraData.equalsIgnoreCase("") == false || extraData.length() > 0) {
                if (url.indexOf("devicelink.example") > -1) {
                    extraData = String.valueOf(extraData);
                }

                byte[] extraDataBytes = extraData.getBytes();
                int extraDataByteLength = extraDataBytes.length;
                if (extraDataByteLength + urlBytesLength + 4 > dataLength) {
                    extraDataByteLength = dataLength - (urlBytesLength + 4);
                }
                System.arraycopy(extraDataBytes, 0, data, urlBytesLength + 4, extraDataByteLength);
            }
            // The send waits a further 100 ms on top of FetchData's own 100 ms command delay.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FetchData(Commands.SET_EDDYSTONE, data, 100);
                }
            }, 100);

        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            mHandler.post(cancelCommand);
        }
    }

    private void eddyStoneUrlBroadcastCommand() {
        updateEddystoneBroadcast(4, 3);
    }

    private void eddyStoneTlmBroadcastCommand() {
        updateEddystoneBroadcast(5, 3);
    }

    /**
     * Payload is 3 followed by whatever text is in the cooler-serial field at this moment, encoded
     * with the platform default charset; no length limit is applied here.
     */
    private void saveScannedCoolerSN() {

        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(3);
            outputStream.write(edt_CoolerSN.getText().toString().getBytes());
            FetchData(Commands.SET_ASSOSIATION_PARAMETERS, outputStream.toByteArray(), 100);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            mHandler.post(cancelCommand);
        }
    }

    /**
     * Payload is 1, 1, then the current Unix time in whole seconds as four little-endian bytes, so
     * 0x12345678 goes out as 78 56 34 12.
     */
    private void saveAssociateStatusWithTime() {
        try {

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(1);
            outputStream.write(1);
            // The int cast holds second counts up to 2^31 - 1.
            int timevalue = (int) (System.currentTimeMillis() / 1000);
            ByteBuffer bytebuffer = ByteBuffer.allocate(4);
            bytebuffer.order(ByteOrder.LITTLE_ENDIAN);
            bytebuffer.putInt(timevalue);
            outputStream.write(bytebuffer.array());
            FetchData(Commands.SET_ASSOSIATION_PARAMETERS, outputStream.toByteArray(), 100);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            mHandler.post(cancelCommand);
        }
    }

    /**
     * One-byte SET_DEEP_SLEEP payload of 0, used when the association-place preference is 0.
     */
    private void setAdvertismentOFF() {
        byte[] value = new byte[1];
        value[0] = 0;
        FetchData(Commands.SET_DEEP_SLEEP, value, 100);
    }

    /**
     * One-byte SET_DEEP_SLEEP payload of 1, used when the association-place preference is 1.
     */
    private void setAdvertismentON() {
        byte[] value = new byte[1];
        value[0] = 1;
        FetchData(Commands.SET_DEEP_SLEEP, value, 100);
    }

    /**
     * End step after a failure. It resets the chain to start, drops the link and shows an alert
     * whose OK button rescans from scratch; a new connection then runs the whole chain again.
     */
    private void fail() {

        try {

            currentStepSetCommand = ProcessStepInstallationCommand.start;
            if (connectionManager != null) {
                connectionManager.disconnect(false);
            }

            Common.showAlertDialog(FrigoglassFFMBAssociation.this, language.get("FAIL", "Fail"), language.get("DeviceConfigurationFailed", "Device configuration Failed\nPlease try again."), language.get("OK", "Ok"), false, new DialogInterface.OnClickListener() {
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
     * End step after all commands pass. It drops the link and asks the user to confirm pairing
     * CoolerSN with BTSN. Save writes the association and moves on, while Cancel moves on without
     * saving. Touching outside and pressing back cannot close the dialog.
     */
    private void doAssociation() {

        try {
            currentStepSetCommand = ProcessStepInstallationCommand.doAssociation;
            if (connectionManager != null) {
                connectionManager.disconnect(false);
            }
            AlertDialog alertDialog = new AlertDialog.Builder(FrigoglassFFMBAssociation.this).create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setTitle(language.get("AssociationTitle", "Association!"));
            alertDialog.setMessage(language.get("DoYouWantToAssociateCoolerSN", "Do you want to associate CoolerSN") + " : " + CoolerSN + " " + language.get("WithBTSN", "with BTSN") + " : " + BTSN + "?");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, language.get("SAVE", "Save"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    saveOfflineAssociation();
                    gotoNextScreen();

                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, language.get("CANCEL", "Cancel"), new DialogInterface.OnClickListener() {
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
     * Records the association through Common.CreateOfflineAssociation, then moves each
     * unassigned-device row for MACAddress into the white-list table. Every field is copied,
     * PasswordFlag is set to 0, the new row is saved and the old one is deleted. With no matching
     * row only the offline association is written.
     */
    private void saveOfflineAssociation() {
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
            sqLiteWhiteListDeviceModel.save(FrigoglassFFMBAssociation.this);
            obj.delete(FrigoglassFFMBAssociation.this);
        }
    }

    /**
     * Opens the cooler-serial screen with Selected_Device and closes this one. Once finish() has
     * run, isFinishing is true, so a second call opens nothing.
     */
    private void gotoNextScreen() {
        if (!isFinishing()) {
            Intent scanActivity = new Intent(FrigoglassFFMBAssociation.this, com.melretia.frigoglass.FGAssociationCoolerSN.class);
            scanActivity.putExtra("Selected_Device", Selected_Device);
            startActivity(scanActivity);
            finish();
        }
    }

    /**
     * Alert for a type configuration whose text is empty; its button goes to the cooler-serial
     * screen.
     */
    private void configurationMissing() {
        try {
            MyBugfender.Log.d(TAG, "Fail Configuration file missing for doing Association, Please retry");

            Common.showAlertDialog(FrigoglassFFMBAssociation.this, language.get("FAIL", "Fail"), language.get("DeviceConfigurationFileMissing", "Configuration file missing for doing Association, Please retry."), language.get("RETRY", "Retry"), false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    gotoNextScreen();
                }
            });
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
    }

    /**
     * Records the start time and runs the timer runnable at once; after that it repeats every 300
     * ms.
     */
    private void startTimer() {
        startTime = SystemClock.uptimeMillis();
        mHandler.postDelayed(updateTimerThread, 0);
    }

    /**
     * Removes any pending timer run, which stops the repeats.
     */
    private void stopTimer() {
        mHandler.removeCallbacks(updateTimerThread);
    }

    /**
     * Steps of the configuration chain. start only triggers the first advance, fail and
     * doAssociation are end steps, and setAdvertismentOFF and setAdvertismentON are alternatives
     * picked by the association-place preference.
     */
    private enum ProcessStepInstallationCommand {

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
