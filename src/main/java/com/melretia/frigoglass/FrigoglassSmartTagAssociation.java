/*
 * Associates a BLE smart tag with a cooler on site. It scans for the tag whose MAC address came in
 * the intent extras, connects to it, and writes a fixed series of configuration commands. If every
 * command succeeds, it offers to save the association locally, then moves to the cooler
 * serial-number screen. Control runs from scanToConnect to onDeviceFound and connect; onConnect
 * then loads the stored configuration and starts a step machine on the main-thread handler. Each
 * step builds a byte packet and sends it through FetchData and executeCommand, and a reply, a
 * timeout or a disconnect feeds updateExecuetionCommandStatus, which colours that step's icon and
 * either advances to the next step or switches to fail.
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
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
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
 * The activity is both the scanner callback and the device callback, so scan results, connection
 * events and command replies all arrive in this class and share its fields.
 */
public class FrigoglassSmartTagAssociation extends Activity implements ScannerCallback, SmartDeviceCallback {

    private static final String TAG = FrigoglassSmartTagAssociation.class.getSimpleName();
    /**
     * Passed through unchanged to the cooler serial-number screen in gotoNextScreen.
     */
    private int Selected_Device = 0;
    /**
     * Taken from the intent extras and used to seed the edit field; the association dialog and the
     * offline save read this field, not the edited text.
     */
    private String CoolerSN = "";
    private String BTSN = "";
    /**
     * MAC address of the tag to find. When it is empty, onDeviceFound ignores every scan result,
     * so the scan runs until its two-minute limit and then shows the timeout dialog.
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
    private Handler mHandler = null;
    /**
     * True once onConnect has fired for the current attempt, and reset by connect. onDisconnect
     * offers a reconnect only while it is false; cancelCommand clears it when a timeout happens
     * outside configuration.
     */
    private boolean IsConnectedSingleTime = false;
    /**
     * Overwritten with the connected device's type in onConnect.
     */
    private SmartDeviceType deviceType = SmartDeviceType.SmartTag;
    private int fetchDataTimeout = 30000;           //30secs
    /**
     * Timeout in milliseconds that executeCommand arms for each configuration command. If no reply
     * arrives within 3 s, cancelCommand fails the current step.
     */
    private int defaultCommandTimeout = 3000;       //3secs
    /**
     * Last command handed to executeCommand; cancelCommand names it in its timeout message.
     */
    private Commands mCurrentCommand = null;
    private BluetoothLeScanner mScanner;
    /**
     * True while the step machine is sending commands. It decides whether a timeout or a
     * disconnect fails the current step or is handled as a plain connection event.
     */
    private boolean isConfigurationRunning = false;
    /**
     * Settings parsed from the stored device-type JSON, with the per-device beacon identifiers
     * laid over them in initExecuteForAssociation. Every step builder reads its values from this
     * object, so it must be set before the first step runs.
     */
    private SmartDeviceDefaultConfiguration smartDeviceDefaultConfiguration;
    /**
     * Maps each command step to its status icon. The steps start, fail and doAssociation have no
     * entry, so updateExecuetionCommandStatus does nothing for them.
     */
    private HashMap<ProcessStepInstallationCommand, ImageView> installationCommandImageViewKeyList = new HashMap<>();

    private ImageView img_setRTC = null;
    private ImageView img_updateHeartbeatInteral = null;
    private ImageView img_updateAdvertisementFrequency = null;
    private ImageView img_updateGlobalTXPower = null;
    private ImageView img_Enable_iBeacon_and_Eddystone_frame = null;
    private ImageView img_Configure_iBeacon_UUID = null;
    private ImageView img_Configure_iBeacon_MajorMinor = null;
    private ImageView img_Configure_iBeacon_Broadcast = null;
    private ImageView img_Configure_Eddystone_UID = null;
    private ImageView img_Configure_Eddystone_UID_Broadcast = null;
    private ImageView img_Configure_Eddystone_URL = null;
    private ImageView img_Configure_Eddystone_URL_Broadcast = null;
    private ImageView img_Configure_Eddystone_TLM_Broadcast = null;
    private ImageView img_saveCoolerSN = null;
    private ImageView img_saveAssociationStatus = null;
    private ImageView img_Set_Advertisment_ON = null;
    /**
     * Whether the target tag was seen in the current scan; onScanFinished shows the timeout dialog
     * only while it is false.
     */
    private boolean IsDeviceFoundInScan = false;

    //region Language

    private Language language = null;

    //endregion

    //region Override Methods

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language table is loaded first because every label and message below is looked up in
        // it.
        language = Language.getInstance(this, LanguageUtils.getLanguageFile());
        MyBugfender.Log.w(TAG, "onCreate");

        // Missing extras leave the defaults, device 0 and empty strings. An empty MAC means no
        // scan result can ever match.
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                Selected_Device = getIntent().getExtras().getInt("Selected_Device", 0);
                CoolerSN = getIntent().getExtras().getString("CoolerSN", "");
                BTSN = getIntent().getExtras().getString("BTSN", "");
                MACAddress = getIntent().getExtras().getString("MACADDRESS", "");
            }
        }

        // Window features must be requested before setContentView, so this call has to come before
        // the layout is set.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setTitle("Smart Tag Association");

        setContentView(R.layout.activity_frigoglasssmarttagassociation);

        TextView txt_CoolerSNLabel = (TextView) findViewById(R.id.txt_CoolerSNLabel);
        txt_CoolerSNLabel.setText(language.get("FrigoCoolerSN", "Cooler SN"));

        TextView txt_BTSNLabel = (TextView) findViewById(R.id.txt_BTSNLabel);
        txt_BTSNLabel.setText(language.get("FrigoBTSN", "BT SN"));

        TextView txt_MACAddressLabel = (TextView) findViewById(R.id.txt_MACAddressLabel);
        txt_MACAddressLabel.setText(language.get("FrigoMACAddress", "MAC Address") + " :");

        // The edit fields and the MAC label show the values received in the extras.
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
        img_Set_Advertisment_ON = (ImageView) findViewById(R.id.img_Set_Advertisment_ON);

        // The manager, scanner and handler must exist before scanToConnect. The handler runs on
        // the main looper, so every posted step, timeout and timer tick runs on the UI thread.
        connectionManager = new SmartDeviceManager(this, this);
        mScanner = new BluetoothLeScanner(TAG, this, this.getApplicationContext(), false, false);
        mHandler = new Handler(getMainLooper());

        // Sets every step icon to pending and builds the step-to-icon map; it needs the image
        // views bound above.
        makeCommandList();

        scanToConnect();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and shows a toast, so the user cannot leave mid-configuration by
        // pressing back. Every other key goes to the default handling.
        boolean flag;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(this.getApplicationContext(), language.get("FrigoBackKeyDisabled", "Sorry, Back Key Is Disabled."), Toast.LENGTH_SHORT).show();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Titles are set again from the language table each time the menu is prepared.
        super.onPrepareOptionsMenu(menu);

        MenuItem Home = menu.findItem(R.id.action_home);
        Home.setTitle(language.get("FrigoMenuHome", "Home"));

        MenuItem UploadAssociationData = menu.findItem(R.id.action_upload_association_data);
        UploadAssociationData.setTitle(language.get("FrigoMenuUploadAssociationData", "Upload Association Data"));

        MenuItem SuccessAssociationInfo = menu.findItem(R.id.action_success_association_info);
        SuccessAssociationInfo.setTitle(language.get("FrigoMenuSuccessAssociationInfo", "Success Association Info"));

        MenuItem FailureAssociationInfo = menu.findItem(R.id.action_failure_association_info);
        FailureAssociationInfo.setTitle(language.get("FrigoMenuFailureAssociationInfo", "Failure Association Info"));

        MenuItem Logout = menu.findItem(R.id.action_logout);
        Logout.setTitle(language.get("FrigoMenuLogout", "Logout"));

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

        // Each handled item hands off to a navigation helper that takes this activity.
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
        // super is called for every item, including those already handled.
        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region Scan And Connection

    private void scanToConnect() {
        // Restarts a scan from scratch. The timer and any running scan are stopped first, then the
        // timer restarts at zero and a 120000 ms (two-minute) installation scan begins. Does
        // nothing if the scanner was never created.
        if (mScanner != null) {
            stopTimer();
            // The flag is set before stopping, so a scan-finished callback for the stopped scan
            // skips the timeout dialog. It is cleared again just before the new scan starts.
            IsDeviceFoundInScan = true;
            mScanner.stopScanDevice();
            if (progressBar != null) {
                progressBar.setIndeterminate(true);
            }
            startTimer();
            IsDeviceFoundInScan = false;
            mScanner.startScanDevice(120000,true,ScanType.SmartTagInstallation);
        }
    }

    @Override
    public void onDeviceFound(BluetoothLeScanner bluetoothLeScanner, final BluetoothLeDeviceStore mDeviceStore, final SmartDevice smartDevice, Context context, boolean b, SmartDeviceModel smartDeviceModel) {
        MyBugfender.Log.w(TAG, "onDeviceFound");
        // The work is moved to the UI thread because it touches views, the scanner and shared
        // fields.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Results are compared only when the device and the store are present and a
                    // target MAC is known. The comparison ignores case, so "aa:bb" and "AA:BB"
                    // match.
                    if (smartDevice != null && mDeviceStore != null && !TextUtils.isEmpty(MACAddress))
                    {
                        String macAddress = smartDevice.getAddress();
                        if (MACAddress.equalsIgnoreCase(macAddress))
                        {
                            MyBugfender.Log.w(TAG, "Device Available MACAddress : " + macAddress);
                            // Marked as found before the scan stops, so the finish callback does
                            // not report a timeout.
                            IsDeviceFoundInScan = true;

                            if (progressBar != null) {
                                progressBar.setIndeterminate(false);
                            }

                            if (mScanner != null) {
                                stopTimer();
                                mScanner.stopScanDevice();
                            }

                            // The matched device is kept in the shared Utils field, which
                            // initExecuteForAssociation and ConnectionRetry read later.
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

    @Override
    public void onScanFinished(BluetoothLeScanner bluetoothLeScanner, BluetoothLeDeviceStore mDeviceStore, Context context, boolean b) {
        MyBugfender.Log.w(TAG, "onScanFinished");
        // Stops the timer on every finish. If the tag was never matched and the activity is not
        // finishing, a non-cancellable dialog offers only Retry, which calls scanToConnect again.
        stopTimer();
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
        }

        if (!isFinishing() && !IsDeviceFoundInScan) {
            AlertDialog gotoUploadData = new AlertDialog.Builder(this)
                    .create();
            gotoUploadData.setTitle(language.get("FrigoScanTimeout", "Scan Timeout"));
            gotoUploadData.setMessage(language.get("FrigoDeviceNotFound", "We Scan For 2 Minutes But Device Not Found, Please Retry."));
            gotoUploadData.setButton(AlertDialog.BUTTON_POSITIVE, language.get("RETRY", "Retry"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    scanToConnect();
                }
            });
            gotoUploadData.setCanceledOnTouchOutside(false);
            gotoUploadData.setCancelable(false);
            gotoUploadData.show();
        }
    }

    private void connect(SmartDevice smartdevice) {
        MyBugfender.Log.w(TAG, "connect");
        try {
            // Resets the state for this attempt: both flags cleared, every step icon back to
            // pending and the status shown as disconnected, so a retry starts from a clean screen.
            IsConnectedSingleTime = false;
            isConfigurationRunning = false;
            progressBar.setIndeterminate(true);

            makeCommandList();

            IsConnected(false);

            if (smartdevice != null) {
                // The password is looked up for this MAC before connecting. The outcome arrives
                // later through onConnect, onConnectStateChange or onDisconnect.
                smartdevice.setPassword(Utils.getBLEPassword(getApplicationContext(), smartdevice.getAddress(), null));
                sendUpdate(language.get("ConnectingTo", "Connecting To") + " : " + smartdevice.getSerialNumber(), true);
                if (connectionManager != null) {
                    connectionManager.connect(smartdevice);
                }
            }
        } catch ( Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Only shows the connection state, as text plus a green connected or red disabled Bluetooth
     * icon; it does not query the device.
     */
    private void IsConnected(boolean flag) {
        if (flag) {
            txt_devicestatus.setText(language.get("FrigoDeviceStatusConnected", "Device Status : CONNECTED"));
            img_ble_status.setColorFilter(getResources().getColor(R.color.green));
            img_ble_status.setImageResource(R.drawable.ic_bluetooth_connected_black_24dp);
        } else {
            txt_devicestatus.setText(language.get("FrigoDeviceStatusDisconnected", "Device Status : DISCONNECTED"));
            img_ble_status.setColorFilter(getResources().getColor(R.color.coke_red));
            img_ble_status.setImageResource(R.drawable.ic_bluetooth_disabled_black_24dp);
        }
    }

    //endregion

    //region Callback Methods

    @Override
    public void onConnect(SmartDevice smartDevice) {
        sendUpdate(language.get("Connected", "Connected"), true);
        MyBugfender.Log.w(TAG, "onConnect");
        // The flag is set before the UI work is queued, so a disconnect that follows is not
        // treated as a failed first connection.
        deviceType = smartDevice.getDeviceType();
        IsConnectedSingleTime = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    IsConnected(true);
                    if (connectionManager != null) {
                        MyBugfender.Log.w(TAG, "Firmware : " + connectionManager.getFirmwareNumber());
                        txt_firmware.setText(language.get("FrigoFirmware", "Firmware") + " : " + connectionManager.getFirmwareNumber());
                        // Configuration is loaded only when a manager exists, after the firmware
                        // number it reports is shown.
                        initExecuteForAssociation();
                    }
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            }
        });
    }

    private void initExecuteForAssociation() {
        try {
            SqLiteSmartDeviceTypeConfigModel configurationModel = new SqLiteSmartDeviceTypeConfigModel();
            SqLiteUnassignedDeviceModel sqLiteUnassignedDeviceModel = new SqLiteUnassignedDeviceModel();
            // Looks up the unassigned-device row for the connected MAC. When no row exists,
            // nothing further happens and the step machine never starts.
            List<SqLiteUnassignedDeviceModel> sqLiteUnassignedDeviceModelList = sqLiteUnassignedDeviceModel.load(getApplicationContext(), " MacAddress = ?", new String[]{Utils.smartDeviceForDashboardActivity.getAddress()});
            if (sqLiteUnassignedDeviceModelList.size() > 0) {
                SqLiteUnassignedDeviceModel sqLiteUnassignedDeviceModel1 = sqLiteUnassignedDeviceModelList.get(0);
                // Only the first matching row is used, both here and for the type configuration.
                List<SqLiteSmartDeviceTypeConfigModel> list = configurationModel.load(getApplicationContext(), " SmartDeviceTypeId = ?", new String[]{Integer.toString(sqLiteUnassignedDeviceModel1.getSmartDeviceTypeId())});
                if (list.size() > 0) {
                    // An empty stored configuration goes to configurationMissing. A missing
                    // configuration row goes to the else branch below, which disconnects and
                    // offers to return to the cooler screen.
                    if (TextUtils.isEmpty(list.get(0).getSmartDeviceTypeConfig())) {
                        configurationMissing();
                    } else {
                        String SmartDeviceTypeConfig = list.get(0).getSmartDeviceTypeConfig();
                        MyBugfender.Log.d(TAG, "SmartDeviceTypeConfig : " + SmartDeviceTypeConfig);

                        // A malformed JSON string throws here and is only logged, which leaves the
                        // tag connected and the steps idle.
                        JSONObject object = new JSONObject(SmartDeviceTypeConfig);

                        smartDeviceDefaultConfiguration = new SmartDeviceDefaultConfiguration(object);
                        // Per-device values from the unassigned row override the type defaults:
                        // the Eddystone URL and UID fields and the iBeacon UUID, major and minor.
                        smartDeviceDefaultConfiguration.URLstring = sqLiteUnassignedDeviceModel1.getEddystoneURL();
                        smartDeviceDefaultConfiguration.UIDNameSpace = sqLiteUnassignedDeviceModel1.getEddystoneUid();
                        smartDeviceDefaultConfiguration.UIDInstanceId = sqLiteUnassignedDeviceModel1.getEddystoneNameSpace();

                        smartDeviceDefaultConfiguration.iBeaconUUID = sqLiteUnassignedDeviceModel1.getIBeaconUuid();
                        smartDeviceDefaultConfiguration.MajorVersion = sqLiteUnassignedDeviceModel1.getIBeaconMajor();
                        smartDeviceDefaultConfiguration.MinorVersion = sqLiteUnassignedDeviceModel1.getIBeaconMinor();

                        // Waits 500 ms and checks the link again. If it dropped in the meantime,
                        // the reconnect dialog appears instead of the steps starting.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (connectionManager != null) {
                                    if (connectionManager.isDisconnected()) {
                                        IsConnectedSingleTime = false;
                                        ConnectionRetry();
                                    } else {
                                        // The run begins at start, whose handler only advances to
                                        // setRealTimeClock, so the first real command goes through
                                        // the same advance path as all later ones.
                                        isConfigurationRunning = true;
                                        currentStepSetCommand = ProcessStepInstallationCommand.start;
                                        currentStepSetCommandDetail = currentStepSetCommand;

                                        mHandler.post(executeCurrentStepSetCommands);
                                    }
                                }
                            }
                        }, 500);
                    }
                } else {
                    // The disconnect runs on the UI thread. The dialog's Retry button returns to
                    // the cooler screen rather than reconnecting.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String msg = "" + language.get("DeviceConfigurationNotAvailable", "Device Configuration not available.");
                            MyBugfender.Log.d(TAG, msg);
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
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    @Override
    public void onConnectStateChange(SmartDevice smartDevice, String s, Boolean aBoolean) {
        // State messages from the manager are shown in the message label without a toast; the
        // failure flag is only logged.
        sendUpdate(s, false);
        MyBugfender.Log.w(TAG, "onConnectStateChange Message : " + s + " Failure : " + aBoolean);
    }

    @Override
    public void onDisconnect(SmartDevice smartDevice) {
        MyBugfender.Log.w(TAG, "onDisconnect");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mHandler != null) {
                        // Any pending command timeout is removed first, so it cannot fire against
                        // a closed link.
                        mHandler.removeCallbacks(cancelCommand);
                    }
                    sendUpdate(language.get("Disconnected", "Disconnected"), true);
                    IsConnected(false);

                    if (progressBar != null) {
                        progressBar.setIndeterminate(false);
                    }
                    // During configuration a disconnect counts as failure of the current step,
                    // which leads to fail. Steps without an icon are left alone; for example, the
                    // disconnect that doAssociation requests itself is ignored here.
                    if (isConfigurationRunning) {
                        updateExecuetionCommandStatus(currentStepSetCommandDetail, false);
                    }
                    // A reconnect is offered only when the link dropped before onConnect fired for
                    // this attempt.
                    if (!IsConnectedSingleTime) {
                        ConnectionRetry();
                    }
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            }
        });
    }

    @Override
    public void onData(Commands commands, ArrayList<BLETagModel> arrayList, ByteArrayOutputStream byteArrayOutputStream) {
        MyBugfender.Log.w(TAG, "onData");
    }

    @Override
    public void onDataProgress(int i, int i1) {
        MyBugfender.Log.w(TAG, "onDataProgress");
    }

    @Override
    public void onCommandData(ArrayList<CommandDataModel> arrayList, ByteArrayOutputStream byteArrayOutputStream) {
        MyBugfender.Log.w(TAG, "onCommandData");
        // Replies that arrive outside configuration are ignored. Only the first entry's StatusId
        // is checked: 1 means the current step succeeded, and any other value fails it.
        if (isConfigurationRunning) {
            boolean flag = arrayList.get(0).StatusId == 1;
            updateExecuetionCommandStatus(currentStepSetCommandDetail, flag);
        }
    }

    @Override
    public void onImageDownload(ByteArrayOutputStream byteArrayOutputStream, Boolean aBoolean, int i, int i1) {
        MyBugfender.Log.w(TAG, "onImageDownload");
    }

    @Override
    public void onUpdate(String s) {
        MyBugfender.Log.w(TAG, "onUpdate");
        sendUpdate(s, false);
    }

    @Override
    public void onUpdateRssi(int i, int i1, String s) {

    }

    /**
     * Callable from any thread, because the toast and the label update are posted to the UI
     * thread; the toast appears only when showToast is true.
     */
    private void sendUpdate(final String text, final Boolean showToast) {
        MyBugfender.Log.w(TAG, "sendUpdate : " + text);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showToast) {
                    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                }
                if (txt_message != null) {
                    txt_message.setText("" + text);
                }
            }
        });
    }

    //endregion

    //region Working for Command Execution

    private synchronized void ConnectionRetry() {
        try {
            // Shown only after a device has been matched at least once; otherwise nothing happens.
            // Yes rescans from the start, and Close clears the spinner and finishes the activity.
            if (Utils.smartDeviceForDashboardActivity != null) {
                AlertDialog gotoUploadData = new AlertDialog.Builder(this)
                        .setTitle(language.get("DeviceIsNotConnected", "Device is not connected !")) // dialog title
                        .setCancelable(false)
                        .setMessage(language.get("AreYouSureWantToConnect", "Are you sure you want to connect again?")) // message to display
                        .setPositiveButton(language.get("YES", "Yes"), new DialogInterface.OnClickListener() {
                            // click listener for Yes button
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    scanToConnect();
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    MyBugfender.Log.e(TAG, e);
                                }
                            }
                        })
                        .setNegativeButton(language.get("CLOSE", "Close"), new DialogInterface.OnClickListener() {
                            // click listener for No button
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    if (progressBar != null) {
                                        progressBar.setIndeterminate(false);
                                    }
                                    dialog.dismiss();
                                    finish();
                                } catch (Exception e) {
                                    MyBugfender.Log.e(TAG, e);
                                }
                            }
                        })
                        .create();

                gotoUploadData.setCanceledOnTouchOutside(false);
                gotoUploadData.setCancelable(false);
                gotoUploadData.show();
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    private void FetchData(final Commands command, final byte[] parameters, int commndDelay) {
        // Guards every step command. With no matched device or no manager an alert appears, and
        // with a link that is not ready the reconnect dialog appears. In both cases no command and
        // no timeout is armed, so the step machine waits until the user acts.
        if (Utils.smartDeviceForDashboardActivity == null || connectionManager == null) {
            Common.showAlertDialog(getString(R.string.application_name), language.get("ConnectDeviceFirst", "Please connect device first."), this, false); //Please Connect Device First
        } else {
            if (!connectionManager.isReady()) {
                ConnectionRetry();
            } else {
                // Every configuration command uses the same 3000 ms timeout.
                Integer timeout = defaultCommandTimeout;
                executeCommand(command, parameters, timeout, false, commndDelay);
            }
        }
    }

    private synchronized void executeCommand(final Commands command, final byte[] data, final Integer timeout, final boolean sendUpdate, int commandDelay) {
        // The send is deferred by commandDelay milliseconds on the main handler; every step passes
        // 100.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCurrentCommand = command;
                // Any earlier timeout is removed before a new one is armed, so at most one timeout
                // is pending and a late timer from the previous command cannot fail this one.
                mHandler.removeCallbacks(cancelCommand);
                // A timeout of zero or less sends the command with no timeout at all.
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
     * Fires when a command gets no reply in time. The step builders also post it directly when
     * they cannot build their packet.
     */
    private final Runnable cancelCommand = new Runnable() {
        @Override
        public void run() {
            try {
                MyBugfender.Log.w(TAG, "cancelCommand");
                sendUpdate(mCurrentCommand.toString() + ": Timed out", false);
                if (progressBar != null) {
                    progressBar.setIndeterminate(false);
                }
                // Inside configuration the current step is marked failed, which moves the machine
                // to fail. Outside it the link is dropped and the flag cleared, so onDisconnect
                // then offers a reconnect.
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

    //endregion

    //region onDestroy()

    @Override
    protected void onDestroy() {
        MyBugfender.Log.w(TAG, "onDestroy");
        if (mScanner != null) {
            // The flag is set before the scan stops, so a late scan-finished callback shows no
            // dialog on a finishing activity. The timeout and the manager are then released.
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
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    //endregion

    //region Queue for Commands Execution

    private ProcessStepInstallationCommand currentStepSetCommand = ProcessStepInstallationCommand.start;
    /**
     * Copy of the step whose result is pending. The success, failure, timeout and disconnect paths
     * pass it to updateExecuetionCommandStatus so the right icon is marked.
     */
    private ProcessStepInstallationCommand currentStepSetCommandDetail = ProcessStepInstallationCommand.start;
    /**
     * Advances to the following step in a fixed order, from setRealTimeClock through
     * setAdvertismentON to doAssociation, then posts the dispatcher. fail and doAssociation map to
     * themselves, so posting this in either state runs that step again.
     */
    private Runnable nextStepSetCommands = new Runnable() {
        public void run() {
            try {
                InstallationCommandDataModel model = new InstallationCommandDataModel();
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
                        currentStepSetCommand = ProcessStepInstallationCommand.setAdvertismentON;
                        break;
                    case setAdvertismentON:
                        currentStepSetCommand = ProcessStepInstallationCommand.doAssociation;
                        break;
                    case doAssociation:
                        currentStepSetCommand = ProcessStepInstallationCommand.doAssociation;
                        break;
                    case fail:
                        currentStepSetCommand = ProcessStepInstallationCommand.fail;
                        break;
                }

                // The copy is refreshed on every advance, so a later reply is matched to the step
                // just started.
                currentStepSetCommandDetail = currentStepSetCommand;
                mHandler.post(executeCurrentStepSetCommands);
            } catch (Exception ex) {
                MyBugfender.Log.e(TAG, ex);
            }
        }
    };

    /**
     * Runs the handler for the current step. Each command step sends one command and returns; the
     * next step is reached only when updateExecuetionCommandStatus posts nextStepSetCommands after
     * a reply.
     */
    private Runnable executeCurrentStepSetCommands = new Runnable() {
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

    /**
     * updateExecuetionCommandStatus marks the step's icon with the result of its command.
     * On success the next step is started; on failure the connection is dropped and the fail step runs.
     *
     * @param commandDetail The step whose command finished
     * @param success       Whether the command succeeded
     */

    private void updateExecuetionCommandStatus(final ProcessStepInstallationCommand commandDetail, final boolean success) {
        // The timeout is cleared first so cancelCommand cannot report the same step a second time.
        if (mHandler != null) {
            mHandler.removeCallbacks(cancelCommand);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (installationCommandImageViewKeyList != null) {
                    ImageView imageView = installationCommandImageViewKeyList.get(commandDetail);
                    // Steps without an icon (start, fail, doAssociation) neither advance nor fail
                    // here.
                    if (imageView != null) {
                        if (success) {
                            imageView.setColorFilter(getResources().getColor(R.color.green));
                            imageView.setImageResource(R.drawable.ic_ok_black_24dp);
                            mHandler.post(nextStepSetCommands);
                        } else {
                            imageView.setColorFilter(getResources().getColor(R.color.coke_red));
                            imageView.setImageResource(R.drawable.ic_cancel_black_24dp);
                            // Configuration ends before the disconnect, so the resulting
                            // onDisconnect does not mark the step again. Setting fail and posting
                            // nextStepSetCommands then runs fail(), because fail advances to
                            // itself.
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
     * Puts all 16 step icons into the orange pending state and rebuilds the step-to-icon map.
     * connect calls it as well, so every attempt starts with pending icons.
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
        img_Set_Advertisment_ON.setColorFilter(getResources().getColor(R.color.orange));
        img_Set_Advertisment_ON.setImageResource(R.drawable.ic_pending_black_24dp);

        // The map is cleared and refilled, so repeated calls leave exactly one icon for each
        // command step.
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
        installationCommandImageViewKeyList.put(ProcessStepInstallationCommand.setAdvertismentON, img_Set_Advertisment_ON);
    }


    /**
     * setRealTimeClock is used to send CommandData Util to execute SET_REAL_TIME_CLOCK.
     */

    private void setRealTimeClock() {
        // The current UTC time bytes for the connected device come from the library helper.
        FetchData(Commands.SET_REAL_TIME_CLOCK, SmartDeviceUtils.getCurrentTimeUtc(connectionManager.getDevice()), 100);
    }

    /**
     * updateHeartbeatInteral is used to send CommandData Util to execute SET_INTERVAL.
     */

    private void updateHeartbeatInteral() {
        ByteArrayOutputStream commandBytePacket = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so the interval goes out as
        // a single byte; a value of 300 would be sent as 44.
        commandBytePacket.write(smartDeviceDefaultConfiguration.HealthInterval);
        byte[] parameters = commandBytePacket.toByteArray();

        FetchData(Commands.SET_INTERVAL, parameters, 100);
    }

    /**
     * updateAdvertisementFrequency is used to send CommandData Util to execute SET_ADVERTISING_PERIOD.
     */

    private void updateAdvertisementFrequency() {
        try {
            ByteArrayOutputStream commandBytePacket = new ByteArrayOutputStream();

            // The frequency is packed as a 2-byte little-endian short, so 1000 (0x03E8) becomes
            // the bytes E8 03.
            ByteBuffer bytebuffer = ByteBuffer.allocate(2);
            bytebuffer.order(ByteOrder.LITTLE_ENDIAN);
            bytebuffer.putShort(smartDeviceDefaultConfiguration.AdvertisementFrequency);
            commandBytePacket.write(bytebuffer.array());

            byte[] parameters = commandBytePacket.toByteArray();

            FetchData(Commands.SET_ADVERTISING_PERIOD, parameters, 100);
        } catch (IOException e) {
            MyBugfender.Log.e(TAG, e);
            // A write failure posts cancelCommand, which fails this step.
            mHandler.post(cancelCommand);
        }
    }

    /**
     * updateGlobalTXPower is used to send CommandData Util to execute SET_GLOBAL_TX_POWER.
     */

    private void updateGlobalTXPower() {
        try {
            ByteArrayOutputStream commandBytePacket = new ByteArrayOutputStream();

            // The packet is three bytes: 1, 1, then the TX power cast to a byte, so a power of -4
            // is sent as 0xFC.
            commandBytePacket.write(1);
            commandBytePacket.write(1);

            ByteBuffer bytebuffer = ByteBuffer.allocate(1);
            bytebuffer.order(ByteOrder.LITTLE_ENDIAN);
            bytebuffer.put((byte) smartDeviceDefaultConfiguration.GlobalTXPower);
            commandBytePacket.write(bytebuffer.array());

            byte[] parameters = commandBytePacket.toByteArray();

            FetchData(Commands.SET_GLOBAL_TX_POWER, parameters, 100);
        } catch (IOException e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * eddyStoneFrameTypeCommand is used to send CommandData Util to execute SET_EDDYSTONE.
     * Set EddyStone Frame Type Command.
     */

    private void eddyStoneFrameTypeCommand() {
        ByteArrayOutputStream commandBytePacket = new ByteArrayOutputStream();
        // Ten bytes in all: the two ids, then four frame-enable values in the order iBeacon, UID,
        // URL, TLM, then four energy-saving values in the same order, each cut to its low byte.
        commandBytePacket.write(1); //Command Id
        commandBytePacket.write(1); //Sub Command Id
        commandBytePacket.write(smartDeviceDefaultConfiguration.iBeaconframe);
        commandBytePacket.write(smartDeviceDefaultConfiguration.UIDFrame);
        commandBytePacket.write(smartDeviceDefaultConfiguration.URLframe);
        commandBytePacket.write(smartDeviceDefaultConfiguration.TLMFrame);
        commandBytePacket.write(smartDeviceDefaultConfiguration.iBeaconframeEnergySaving);
        commandBytePacket.write(smartDeviceDefaultConfiguration.eddyStoneUIDenergySaving);
        commandBytePacket.write(smartDeviceDefaultConfiguration.eddyStoneURLenergySaving);
        commandBytePacket.write(smartDeviceDefaultConfiguration.eddyStoneTLMenergySaving);

        byte[] parameters = commandBytePacket.toByteArray();

        FetchData(Commands.SET_EDDYSTONE, parameters, 100);
    }

    /**
     * eddyStoneIbeaconUUIDCommand is used to send CommandData Util to execute SET_EDDYSTONE.
     * Set EddyStone iBeacon UUID Command.
     */

    private void eddyStoneIbeaconUUIDCommand() {
        try {
            ByteArrayOutputStream commandBytePacket = new ByteArrayOutputStream();
            commandBytePacket.write(2); //Command Id
            commandBytePacket.write(1); //Sub Command Id
            // A null UUID becomes empty, so only the two id bytes are sent. A dashed 36-character
            // UUID leaves 32 hex digits, which become 16 bytes for an 18-byte packet.
            String inputValue = smartDeviceDefaultConfiguration.iBeaconUUID == null ? "" : smartDeviceDefaultConfiguration.iBeaconUUID;
            inputValue = inputValue.replace("-", "");
            commandBytePacket.write(Utils.hexToBytes(inputValue));
            byte[] parameters = commandBytePacket.toByteArray();
            FetchData(Commands.SET_EDDYSTONE, parameters, 100);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            // A conversion failure posts cancelCommand, failing this step.
            mHandler.post(cancelCommand);
        }
    }

    /**
     * eddyStoneIbeaconMajorMinorCommand is used to send CommandData Util to execute SET_EDDYSTONE.
     * Set EddyStone iBeacon Major Minor Command.
     */

    private void eddyStoneIbeaconMajorMinorCommand() {
        ByteArrayOutputStream commandBytePacket = new ByteArrayOutputStream();
        commandBytePacket.write(2); //Command Id
        commandBytePacket.write(2); //Sub Command Id

        // Major is written low byte first, so 258 (0x0102) becomes 02 01. Minor follows the same
        // way, then the one-byte RSSI at one metre, for seven bytes in all.
        byte[] buffer = new byte[2];
        buffer[0] = (byte) (smartDeviceDefaultConfiguration.MajorVersion & 0xFF);
        buffer[1] = (byte) ((smartDeviceDefaultConfiguration.MajorVersion >> 8) & 0xFF);
        try {
            commandBytePacket.write(buffer);
        } catch (IOException e) {
            MyBugfender.Log.e(TAG, e);
        }

        byte[] buffer1 = new byte[2];
        buffer1[0] = (byte) (smartDeviceDefaultConfiguration.MinorVersion & 0xFF);
        buffer1[1] = (byte) ((smartDeviceDefaultConfiguration.MinorVersion >> 8) & 0xFF);
        try {
            commandBytePacket.write(buffer1);
        } catch (IOException e) {
            MyBugfender.Log.e(TAG, e);
        }
        commandBytePacket.write((byte) smartDeviceDefaultConfiguration.RSSIat1meter);
        byte[] parameters = commandBytePacket.toByteArray();

        FetchData(Commands.SET_EDDYSTONE, parameters, 100);
    }

    /**
     * eddyStoneIbeaconBroadcastCommand is used to send CommandData Util to execute SET_EDDYSTONE.
     * Set EddyStone iBeacon BroadcastCommand.
     */

    private void eddyStoneIbeaconBroadcastCommand() {
        // Frame command 2 with sub-command 3; updateEddystoneBroadcast fills it from the iBeacon
        // power and interval settings.
        updateEddystoneBroadcast(2, 3);
    }

    /**
     * updateEddystoneBroadcast is used to send CommandData Util to execute SET_EDDYSTONE.
     * Set EddyStone Broadcast.
     *
     * @param cmdId    Frame command id (2 iBeacon, 3 UID, 4 URL, 5 TLM)
     * @param subcmdId Sub command id
     */

    private void updateEddystoneBroadcast(int cmdId, int subcmdId) {
        try {
            ByteArrayOutputStream commandBytePacket = new ByteArrayOutputStream();
            commandBytePacket.write(cmdId); //Command Id

            commandBytePacket.write(subcmdId); //Sub Command Id

            // These values stay zero for a cmdId outside 2 to 5, so such a call would send zero
            // power and zero intervals.
            int TXPower = 0;
            short advertismentInterval = 0;
            int energysavingTXPower = 0;
            short energysavingAdvertisInterval = 0;

            switch (cmdId) {
                case 2:
                    TXPower = smartDeviceDefaultConfiguration.IBeaconTXPower;
                    advertismentInterval = smartDeviceDefaultConfiguration.IBeaconAdvertisementInterval;
                    energysavingTXPower = smartDeviceDefaultConfiguration.IBeaconEnergySavingTXPower;
                    energysavingAdvertisInterval = smartDeviceDefaultConfiguration.IBeaconEnergySavingAdvertiseInterval;
                    break;
                case 3:
                    TXPower = smartDeviceDefaultConfiguration.EddyStoneUIDTXPower;
                    advertismentInterval = smartDeviceDefaultConfiguration.EddyStoneUIDAdvertisementInterval;
                    energysavingTXPower = smartDeviceDefaultConfiguration.EddyStoneUIDEnergySavingTXPower;
                    energysavingAdvertisInterval = smartDeviceDefaultConfiguration.EddyStoneUIDEnergySavingAdvertiseInterval;
                    break;
                case 4:
                    TXPower = smartDeviceDefaultConfiguration.EddyStoneURLTXPower;
                    advertismentInterval = smartDeviceDefaultConfiguration.EddyStoneURLAdvertisementInterval;
                    energysavingTXPower = smartDeviceDefaultConfiguration.EddyStoneURLEnergySavingTXPower;
                    energysavingAdvertisInterval = smartDeviceDefaultConfiguration.EddyStoneURLEnergySavingAdvertiseInterval;
                    break;
                case 5:
                    TXPower = smartDeviceDefaultConfiguration.EddyStoneTLMTXPower;
                    advertismentInterval = smartDeviceDefaultConfiguration.EddyStoneTLMAdvertisementInterval;
                    energysavingTXPower = smartDeviceDefaultConfiguration.EddyStoneTLMEnergySavingTXPower;
                    energysavingAdvertisInterval = smartDeviceDefaultConfiguration.EddyStoneTLMEnergySavingAdvertiseInterval;
                    break;
            }

            // Eight-byte layout: the two ids, the TX power byte, the advertising interval as a
            // little-endian short, the energy-saving TX power byte, and the energy-saving interval
            // as a little-endian short. An interval of 100 goes out as 64 00.
            commandBytePacket.write((byte) TXPower);

            ByteBuffer bytebuffer = ByteBuffer.allocate(2);
            bytebuffer.order(ByteOrder.LITTLE_ENDIAN);
            bytebuffer.putShort(advertismentInterval);
            commandBytePacket.write(bytebuffer.array());

            commandBytePacket.write((byte) energysavingTXPower);

            ByteBuffer bytebuffernew = ByteBuffer.allocate(2);
            bytebuffernew.order(ByteOrder.LITTLE_ENDIAN);
            bytebuffernew.putShort(energysavingAdvertisInterval);
            commandBytePacket.write(bytebuffernew.array());

            byte[] parameters = commandBytePacket.toByteArray();

            FetchData(Commands.SET_EDDYSTONE, parameters, 100);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            mHandler.post(cancelCommand);
        }
    }

    /**
     * eddyStoneUidCommand is used to send CommandData Util to execute SET_EDDYSTONE.
     * Set EddyStone Uid Command.
     */

    private void eddyStoneUidCommand() {
        try {

            // A null namespace or instance throws here, and the catch posts cancelCommand, which
            // fails the step.
            String uid = smartDeviceDefaultConfiguration.UIDNameSpace.replace("-", "");
            String uidInstance = smartDeviceDefaultConfiguration.UIDInstanceId.replace("-", "");

            // Fixed 19-byte packet: bytes 0 and 1 are the ids, bytes 2 to 11 the namespace, bytes
            // 12 to 17 the instance, and byte 18 stays zero.
            byte[] data = new byte[19];
            data[0] = 0x03;
            data[1] = 0x01;

            // Arrays.copyOf pads short values with zeros and truncates long ones, so the namespace
            // always fills exactly 10 bytes and the instance exactly 6.
            byte[] uidData = Arrays.copyOf(Utils.hexToBytes(uid), 10);
            byte[] uidInstaceData = Arrays.copyOf(Utils.hexToBytes(uidInstance), 6);

            System.arraycopy(uidData, 0, data, 2, uidData.length);
            System.arraycopy(uidInstaceData, 0, data, 2 + uidData.length, uidInstaceData.length);

            FetchData(Commands.SET_EDDYSTONE, data, 100);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            mHandler.post(cancelCommand);
        }
    }

    /**
     * eddyStoneUidBroadcastCommand is used to send CommandData Util to execute SET_EDDYSTONE.
     * Set EddyStone Uid BroadcastCommand.
     */

    private void eddyStoneUidBroadcastCommand() {
        // Frame command 3 with sub-command 3, filled from the UID power and interval settings.
        updateEddystoneBroadcast(3, 3);
    }

    /**
     * updateEddystoneUrlCommand is used to send CommandData Util to execute SET_EDDYSTONE.
     * Set EddyStone Url Command.
     */

    private void updateEddystoneUrlCommand() {
        try {
            // Fixed 19-byte packet: bytes 0 and 1 are the ids, byte 2 the scheme index, then the
            // encoded URL. Unused trailing bytes stay zero and are sent as well.
            final byte[] data = new byte[19];
            data[0] = 0x04;
            data[1] = 0x01;

            byte schemeByte = 0;
            int domainByte = -1;
            String extraData = "";

            String url = smartDeviceDefaultConfiguration.URLstring;

            /*
             * Seek for the protocol/scheme prefix.
             */
            for (int i = 0; i < Utils.urlSchemePrefix.length; i++) {
                // Every prefix found anywhere in the URL is stripped and its index recorded. There
                // is no break, so when several prefixes match, the last index wins.
                if (url.indexOf(Utils.urlSchemePrefix[i]) > -1) {
                    schemeByte = (byte) i;
                    url = url.replace(Utils.urlSchemePrefix[i], "");
                }
            }

            /*
             * Seek for the domain name and the top level domain (TLD).
             */
            for (int i = 0; i < Utils.urlDomainCode.length; i++) {
                // The first domain code found splits the URL: the text before it stays as the URL,
                // the text after it becomes extraData, and its index is kept. With no match,
                // domainByte stays -1 and extraData stays empty.
                int index = url.indexOf(Utils.urlDomainCode[i]);
                if (index > -1) {
                    domainByte = i;
                    extraData = url.substring(index + Utils.urlDomainCode[i].length(), url.length());
                    url = url.substring(0, index);
                    break;
                }
            }

            data[2] = schemeByte;

            // For a URL that contains the devices.example host and a slash, the text after the
            // first slash is replaced by its trimmed form.
            if (url.indexOf("devices.example") > -1 && url.indexOf('/') > -1) {
                String serialNumberToReplace = url.substring(url.indexOf('/') + 1);
                if (!serialNumberToReplace.equalsIgnoreCase("")) {
                    String serialNumber = url.substring(url.indexOf('/') + 1);

                    serialNumber = serialNumber.trim();

                    url = url.replace(serialNumberToReplace, serialNumber);
                }
            }

            /*
             * Copy the URL to the data buffer.
             */
            byte[] urlBytes = url.getBytes();
            int urlBytesLength = urlBytes.length;
            // The URL part is capped at 16 bytes, which is 19 minus the 3 header bytes, or at 15
            // bytes when a domain-code byte follows it. For example, a 20-byte remainder with no
            // domain code is cut to its first 16 bytes.
            int maxUrlBytesLength = domainByte > -1 ? data.length - 4 : data.length - 3;
            if (urlBytesLength > maxUrlBytesLength) {
                urlBytesLength = maxUrlBytesLength;
            }
            System.arraycopy(urlBytes, 0, data, 3, urlBytesLength);

            /*
             * Insert the domain code.
             */
            if (domainByte > -1) {
                if (((extraData.isEmpty() || extraData.equalsIgnoreCase("") || extraData.length() == 0))
                        && domainByte == 0) {
                    // Domain index 0 with nothing after it is written as 0x07 instead of 0; every
                    // other case writes the index itself right after the URL bytes.
                    data[3 + urlBytesLength] = 0x07;
                } else {
                    data[3 + urlBytesLength] = (byte) domainByte;
                }
            }

            // Runs only when extraData is non-empty, which also means a domain code was found, so
            // the extra bytes start just after that code byte.
            if (!extraData.isEmpty() || !extraData.equalsIgnoreCase("") || extraData.length() > 0) {
                if (url.indexOf("devices.example") > -1) {
                    extraData = String.valueOf(extraData);
                }

                /*
                 * Copy extra data. If the data exceeds the maximum length it will be clipped.
                 */
                byte[] extraDataBytes = extraData.getBytes();
                int extraDataByteLength = extraDataBytes.length;
                // Extra bytes are clipped to fit. A 10-byte URL leaves 19 - 14 = 5 bytes, so an
                // 8-byte remainder is cut to its first 5.
                if (extraDataByteLength + urlBytesLength + 4 > data.length) {
                    extraDataByteLength = data.length - (urlBytesLength + 4);
                }
                System.arraycopy(extraDataBytes, 0, data, urlBytesLength + 4, extraDataByteLength);
            }

            // The send waits a further 100 ms on top of FetchData's own 100 ms delay; data is
            // final so the posted task can capture it.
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

    /**
     * eddyStoneUrlBroadcastCommand is used to send CommandData Util to execute SET_EDDYSTONE.
     * Set EddyStone Url Broadcast.
     */

    private void eddyStoneUrlBroadcastCommand() {
        // Frame command 4 with sub-command 3, filled from the URL power and interval settings.
        updateEddystoneBroadcast(4, 3);
    }

    /**
     * eddyStoneTlmBroadcastCommand is used to send CommandData Util to execute SET_EDDYSTONE.
     * Set EddyStone Tlm Broadcast.
     */

    private void eddyStoneTlmBroadcastCommand() {
        // Frame command 5 with sub-command 3, filled from the TLM power and interval settings.
        updateEddystoneBroadcast(5, 3);
    }

    /**
     * saveScannedCoolerSN is used to send CommandData Util to execute SET_ASSOSIATION_PARAMETERS.
     * save Scanned CoolerSN.
     */

    private void saveScannedCoolerSN() {
        try {
            ByteArrayOutputStream commandBytePacket = new ByteArrayOutputStream();

            // Sub-id 3 is followed by the cooler serial as typed in the edit field at send time,
            // encoded with the platform default charset. An empty field sends only the byte 3.
            commandBytePacket.write(3);
            commandBytePacket.write(edt_CoolerSN.getText().toString().getBytes());

            byte[] parameters = commandBytePacket.toByteArray();

            FetchData(Commands.SET_ASSOSIATION_PARAMETERS, parameters, 100);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            mHandler.post(cancelCommand);
        }
    }

    /**
     * saveAssociateStatusWithTime is used to send CommandData Util to execute SET_ASSOSIATION_PARAMETERS.
     * save Associate Status With Time.
     */

    private void saveAssociateStatusWithTime() {
        try {
            ByteArrayOutputStream commandBytePacket = new ByteArrayOutputStream();
            commandBytePacket.write(1);
            commandBytePacket.write(1);
            // The current Unix time in seconds follows the two id bytes as a 4-byte little-endian
            // int, so a value of 0x01020304 goes out as 04 03 02 01.
            int timevalue = (int) (System.currentTimeMillis() / 1000);
            ByteBuffer bytebuffer = ByteBuffer.allocate(4);
            bytebuffer.order(ByteOrder.LITTLE_ENDIAN);
            bytebuffer.putInt(timevalue);
            commandBytePacket.write(bytebuffer.array());

            byte[] parameters = commandBytePacket.toByteArray();

            FetchData(Commands.SET_ASSOSIATION_PARAMETERS, parameters, 100);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            mHandler.post(cancelCommand);
        }
    }

    /**
     * setAdvertismentON is used to send CommandData Util to execute SET_DEEP_SLEEP.
     * set Advertisment ON
     */

    private void setAdvertismentON() {
        // Sends SET_DEEP_SLEEP with the single parameter byte 1. A successful reply advances the
        // machine to doAssociation.
        byte[] value = new byte[1];
        value[0] = (byte) 1;
        FetchData(Commands.SET_DEEP_SLEEP, value, 100);
    }

    /**
     * fail resets the step queue and disconnects.
     * display alert that configuration failed; on OK scan and connect again.
     */

    private void fail() {
        try {
            // Resetting to start means the next configuration run begins at the first step. The
            // dialog's only button rescans, which leads to a fresh connect.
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
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * doAssociation is used to set CurrentStepSetCommand is same as doAssociation and all process execute disconnect.
     * display alert if we want to associate then Save and Association Done and goto Cooler SN Screen.
     * if we press cancel then not done any association and return to Cooler SN Screen.
     */

    private void doAssociation() {
        currentStepSetCommand = ProcessStepInstallationCommand.doAssociation;

        // Disconnects after the last command. This step has no icon, so the resulting onDisconnect
        // fails nothing, and IsConnectedSingleTime is still true, so no reconnect dialog appears.
        if (connectionManager != null) {
            connectionManager.disconnect(false);
        }

        AlertDialog gotoUploadData = new AlertDialog.Builder(this).create();
        gotoUploadData.setCanceledOnTouchOutside(false);
        gotoUploadData.setCancelable(false);
        gotoUploadData.setTitle(language.get("AssociationTitle", "Association!"));
        // The dialog shows the CoolerSN and BTSN received in the extras. Save stores the
        // association before leaving, Cancel leaves without saving, and both go to the cooler
        // screen.
        gotoUploadData.setMessage(language.get("DoYouWantToAssociateCoolerSN", "Do you want to associate CoolerSN") + " : " + CoolerSN + " " + language.get("WithBTSN", "with BTSN") + " : " + BTSN + "?");
        gotoUploadData.setButton(AlertDialog.BUTTON_POSITIVE, language.get("SAVE", "Save"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveOfflineAssociation();
                gotoNextScreen();
            }
        });
        gotoUploadData.setButton(AlertDialog.BUTTON_NEGATIVE, language.get("CANCEL", "Cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gotoNextScreen();
            }
        });
        gotoUploadData.show();
    }

    /**
     * saveOfflineAssociation is create an offline association using MACAddress and CoolerSN and add in white list.
     */

    private void saveOfflineAssociation() {
        // Records the association for the target MAC and the CoolerSN extra first, then moves each
        // unassigned row for that MAC into the white list.
        Common.CreateOfflineAssociation(MACAddress, CoolerSN, getApplicationContext());

        SqLiteUnassignedDeviceModel sqLiteUnassignedDeviceModel = new SqLiteUnassignedDeviceModel();
        List<SqLiteUnassignedDeviceModel> sqLiteUnassignedDeviceList = sqLiteUnassignedDeviceModel.load(getApplicationContext(), " MacAddress = ?", new String[]{MACAddress});
        for (SqLiteUnassignedDeviceModel obj : sqLiteUnassignedDeviceList) {
            SqLiteWhiteListDeviceModel sqWhitelistdeviceobj = new SqLiteWhiteListDeviceModel();
            sqWhitelistdeviceobj.setSmartDeviceId(obj.getSmartDeviceId());
            sqWhitelistdeviceobj.setSmartDeviceTypeId(obj.getSmartDeviceTypeId());
            sqWhitelistdeviceobj.setSerialNumber(obj.getSerialNumber());
            sqWhitelistdeviceobj.setMacAddress(obj.getMacAddress());
            sqWhitelistdeviceobj.setIBeaconUuid(obj.getIBeaconUuid());
            sqWhitelistdeviceobj.setIBeaconMajor(obj.getIBeaconMajor());
            sqWhitelistdeviceobj.setIBeaconMinor(obj.getIBeaconMinor());
            sqWhitelistdeviceobj.setEddystoneUid(obj.getEddystoneUid());
            sqWhitelistdeviceobj.setEddystoneNameSpace(obj.getEddystoneNameSpace());
            sqWhitelistdeviceobj.setEddystoneURL(obj.getEddystoneURL());

            sqWhitelistdeviceobj.setPrimarySASToken(obj.getPrimarySASToken());
            sqWhitelistdeviceobj.setSecondrySASToken(obj.getSecondrySASToken());

            // Each copied row starts with password flag 0 and keeps the stored default and group
            // passwords.
            sqWhitelistdeviceobj.setPasswordFlag(0);
            sqWhitelistdeviceobj.setDefaultPassword(obj.getDefaultPassword());
            sqWhitelistdeviceobj.setPasswordGroup1(obj.getPasswordGroup1());
            sqWhitelistdeviceobj.setPasswordGroup2(obj.getPasswordGroup2());
            sqWhitelistdeviceobj.setPasswordGroup3(obj.getPasswordGroup3());
            sqWhitelistdeviceobj.setPasswordGroup4(obj.getPasswordGroup4());
            sqWhitelistdeviceobj.setPasswordGroup5(obj.getPasswordGroup5());

            // The white-list copy is saved before the unassigned row is deleted, so an exception
            // from save leaves the original row in place.
            sqWhitelistdeviceobj.save(this);

            obj.delete(this);
        }
    }

    /**
     * gotoNextScreen is used to go to cooler screen.
     */

    private void gotoNextScreen() {
        // Skipped when the activity is already finishing, so two dialog paths cannot open the
        // cooler screen twice. Otherwise it opens that screen with Selected_Device and closes this
        // one.
        if (!isFinishing()) {
            Intent intent = new Intent(this, com.melretia.frigoglass.FGAssociationCoolerSN.class);
            intent.putExtra("Selected_Device", Selected_Device);
            startActivity(intent);
            finish();
        }
    }

    /**
     * configurationMissing is used to display alert that config file is missing and retry to go in cooler screen.
     */

    private void configurationMissing() {
        try {
            // The English message is only logged. The dialog uses the localized text, and its
            // Retry button returns to the cooler screen rather than retrying here.
            String msg = "Fail Configuration file missing for doing Association, Please retry";

            MyBugfender.Log.d(TAG, msg);
            Common.showAlertDialog(this, language.get("FAIL", "Fail"), language.get("DeviceConfigurationFileMissing", "Configuration file missing for doing Association, Please retry."), language.get("RETRY", "Retry"), false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    gotoNextScreen();
                }
            });
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Steps of the configuration run. The order of advance is set by the switch in
     * nextStepSetCommands, not by declaration order. fail and doAssociation are end states: fail
     * is entered on any failure, and doAssociation follows setAdvertismentON.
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
        setAdvertismentON,
        fail,
        doAssociation
    }

    //endregion

    //region Timer

    private long startTime = 0L;
    /**
     * Elapsed milliseconds since startTimer, recomputed on every tick.
     */
    private long updatedTime = 0L;

    private void startTimer() {
        // Records the start time and shows the first tick at once.
        startTime = SystemClock.uptimeMillis();
        mHandler.postDelayed(updateTimerThread, 0);
    }

    private void stopTimer() {
        // Removes pending ticks. scanToConnect calls this before startTimer, so two tick chains
        // never run together.
        mHandler.removeCallbacks(updateTimerThread);
    }

    /**
     * Each tick shows the elapsed scan time as mm:ss and schedules itself again after 300 ms until
     * stopTimer removes it. For example, 75400 ms gives 75 s, shown as 01:15.
     */
    private Runnable updateTimerThread = new Runnable() {

        public void run() {
            try {
                updatedTime = SystemClock.uptimeMillis() - startTime;
                int secs = (int) (updatedTime / 1000);
                int mins = secs / 60;
                secs = secs % 60;
                int milliseconds = (int) (updatedTime % 1000);
                sendUpdate("Scanning Timer - " + String.format("%02d", mins) + ":" + String.format("%02d", secs), false);
                mHandler.postDelayed(this, 300);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    //endregion
}
