/*
 * An Android screen that checks whether a BLE smart device is linked to the expected cooler. It
 * scans for the device whose MAC address arrived in the launching intent, connects to it and reads
 * back the cooler serial number stored on the device. Control runs from onCreate to scanToConnect,
 * then to onDeviceFound (MAC match) and connect. onConnect then starts a step machine in which
 * each step sends one command through FetchData and executeCommand, and onCommandData advances it
 * until the cooler SN reply triggers a disconnect and a result dialog. The step state, the
 * main-looper mHandler and the two flags IsDeviceFoundInScan and IsConnectedSingleTime are shared
 * by all callbacks, and those flags decide whether a not-found or reconnect dialog appears.
 */
package com.melretia.frigoglass.qc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.bugfender.sdk.MyBugfender;
import com.bugfender.sdk.UserFeedback;
import com.melretia.frigoglass.base.BaseActivity;
import com.melretia.frigoglass.utils.FGUtils;
import com.melreTia.main.Common;
import com.melretia.main.R;
import com.melretia.main.databinding.ActivityAssociationQcBinding;
import com.zendeto.androidlelibrary.ble.BluetoothLeDeviceStore;
import com.zendeto.androidlelibrary.ble.BluetoothLeScanner;
import com.zendeto.androidlelibrary.ble.ScanType;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceCallback;
import com.zendeto.androidlelibrary.ble.SmartDeviceManager;
import com.zendeto.androidlelibrary.ble.SmartDeviceModel;
import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.model.BLETagModel;
import com.zendeto.androidlelibrary.model.CommandDataModel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Acts as its own scanner and device-manager listener, so every BLE event for this screen arrives
 * through the overridden callbacks below.
 */
public class FGAssociationQC extends BaseActivity implements ScannerCallback, SmartDeviceCallback {

    private static final String TAG = "FGAssociationQC";
    /**
     * Filled from intent extras in onCreate, each defaulting to an empty string. CoolerSN is the
     * expected value compared against the device's reply, and MACAddress is the only filter
     * applied to scan results.
     */
    private String CoolerSN = "", BTSN = "", MACAddress = "";
    private BluetoothLeScanner mScanner;
    private ImageView img_ble_status = null;
    private TextView txt_device_status = null, txt_firmware = null, txt_message = null;

    private ProgressBar progressBar = null;
    private SmartDeviceManager connectionManager = null;

    private Handler mHandler = null;
    /**
     * Becomes true in onConnect and is reset to false by connect and by cancelCommand.
     * onDisconnect offers a reconnect only while it is false, so a disconnect after a normal read
     * stays silent.
     */
    private boolean IsConnectedSingleTime = false;
    private Commands mCurrentCommand = null;
    /**
     * While true, onScanFinished shows no not-found dialog. scanToConnect and onDestroy set it
     * true around stopScanDevice, and scanToConnect clears it only just before the new scan
     * begins.
     */
    private boolean IsDeviceFoundInScan = false; // first check device available
    // or not if Device is not
    // available after scan we
    // don't try to connect //

    private Language language = null;
    /**
     * Holds the outcome of the last association check and is true only when the device's cooler SN
     * equals CoolerSN ignoring case.
     */
    private boolean status = false;

    /**
     * The command steps run in the order start, firmwareDetail, eventCount, readCoolerSN, then
     * idle. Only the middle three send anything to the device.
     */
    private enum ProcessStepInstallationCommand {
        start, firmwareDetail, eventCount, readCoolerSN, fail, idle
    }

    /**
     * Written on the main thread by onConnect and nextStepSetCommands, and read by onCommandData
     * to decide what a reply means.
     */
    private ProcessStepInstallationCommand currentStepSetCommand = ProcessStepInstallationCommand.start;

    /**
     * Advances currentStepSetCommand by exactly one step and then schedules
     * executeCurrentStepSetCommands. From idle the step does not change, and the executor has no
     * case for it, so the sequence stops there.
     */
    private Runnable nextStepSetCommands = new Runnable() {
        public void run() {
            try {
                switch (currentStepSetCommand) {
                    case start:
                        currentStepSetCommand = ProcessStepInstallationCommand.firmwareDetail;
                        break;
                    case firmwareDetail:
                        currentStepSetCommand = ProcessStepInstallationCommand.eventCount;
                        break;
                    case eventCount:
                        currentStepSetCommand = ProcessStepInstallationCommand.readCoolerSN;
                        break;
                    case readCoolerSN:
                        currentStepSetCommand = ProcessStepInstallationCommand.idle;
                        break;
                    default:
                        break;
                }
                // Posting instead of calling directly lets the current handler message finish
                // first, so each step runs as its own main-thread message.
                mHandler.post(executeCurrentStepSetCommands);
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
    };

    /**
     * Sends the command that belongs to the current step. start sends nothing and only hops
     * forward, so after onConnect the first real command is FIRMWARE_DETAIL.
     */
    private Runnable executeCurrentStepSetCommands = new Runnable() {
        public void run() {
            switch (currentStepSetCommand) {
                case start:
                    if (mHandler != null) {
                        mHandler.post(nextStepSetCommands);
                    }
                    break;
                case firmwareDetail:
                    FetchData(Commands.FIRMWARE_DETAIL, null, 0);
                    break;
                case eventCount:
                    FetchData(Commands.EVENT_COUNT, null, 0);
                    break;
                case readCoolerSN:
                    // The parameter is a single byte, 3, and onCommandData only accepts a Cooler
                    // SN entry whose reply reports that same sub command id.
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    byteArrayOutputStream.write(3); // sub command 3: cooler serial number
                    FetchData(Commands.READ_ASSOCIATION_PARAMETER, byteArrayOutputStream.toByteArray(), 0);
                    break;
            }
        }
    };

    /**
     * Timeout handler armed by executeCommand, 3000 ms after each command is sent. Any
     * onCommandData reply or an onDisconnect removes it first. When it does fire, it reports the
     * timed-out command and drops the connection.
     */
    private final Runnable cancelCommand =
            new Runnable() {
                @Override
                public void run() {
                    try {
                        // Cancel hard-request
                        MyBugfender.Log.w(TAG, "cancelCommand");
                        sendUpdate(mCurrentCommand.toString() + ": " + language.get("FrigoTimeout", "Time out"), false);
                        if (progressBar != null) {
                            progressBar.setIndeterminate(false);
                        }
                        // Clearing this before disconnecting makes the following onDisconnect call
                        // ConnectionRetry, so a timed-out command leads to the reconnect prompt.
                        IsConnectedSingleTime = false;
                        if (connectionManager != null) {
                            connectionManager.disconnect(false);
                        }
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                }
            };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        language = Language.getInstance();
        MyBugfender.Log.w(TAG, "onCreate");
        // Missing keys give empty strings. An empty MACAddress means no scanned device can ever
        // match.
        if (getIntent() != null && getIntent().getExtras() != null) {
            CoolerSN = getIntent().getExtras().getString("CoolerSN", "");
            BTSN = getIntent().getExtras().getString("BTSN", "");
            MACAddress = getIntent().getExtras().getString("MACADDRESS", "");
            MyBugfender.Log.d(TAG, "MACAddress => " + MACAddress);
        }

        // Binds the layout and copies the intent values into the read-only fields. The edit boxes
        // are only filled here and are never read back.
        ActivityAssociationQcBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_association_qc);
        setLogoInActionBar(binding.toolBarLayout.toolbar);
        binding.toolBarLayout.title.setText(getString(R.string.application_name));
        try {
            binding.toolBarLayout.subTitle.setText(FGUtils.getTitle(this, language.get("FrigoQCSmartDeviceCheck", "Smart Device Check")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        binding.edtCoolerSN.setText(CoolerSN);
        binding.edtBTSN.setText(BTSN);

        //Set Language Specific TextView data
        binding.txtFrigoQCOfflineCoolerSN.setText(language.get("FrigoCoolerSN", "Cooler SN"));
        binding.txtFrigoQCOfflineBTSN.setText(language.get("FrigoBTSN", "BT SN"));
        binding.txtFrigoQCOfflineMacAddress.setText(language.get("FrigoMACAddress", "MAC Address"));

        binding.edtBTSN.setHint(language.get("FrigoBTSN", "BT SN"));
        binding.edtCoolerSN.setHint(language.get("FrigoCoolerSN", "Cooler SN"));

        binding.txtMacAddress.setText(MACAddress);

        img_ble_status = binding.imgBleStatus;
        txt_device_status = binding.txtDeviceStatus;
        txt_firmware = binding.txtFirmware;
        progressBar = binding.progressBar;
        txt_message = binding.txtMessage;

        // Both helpers get this activity as their callback. mHandler must be created before
        // scanToConnect, because startTimer and stopTimer post to it.
        connectionManager = new SmartDeviceManager(this, this);
        mScanner = new BluetoothLeScanner("FGAssociationQC", this, getApplicationContext(), false, false);
        // initialize UI thread handler
        mHandler = new Handler(getMainLooper());
        scanToConnect();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled = false;
        // Back goes to FGCoolerSNQC and finishes this screen. Returning true stops the key from
        // reaching the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, FGCoolerSNQC.class);
            startActivity(intent);
            finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.frigoglass_qc_menu, menu);

        MenuItem action_home_qc = menu.findItem(R.id.action_home_qc);        //Home
        MenuItem action_qc_details = menu.findItem(R.id.action_qc_details);   //QC Details
        MenuItem action_qc_overview = menu.findItem(R.id.action_qc_overview);   //QC Overview
        MenuItem action_qc_smart_device_check = menu.findItem(R.id.action_qc_smart_device_check);   //QC Smart Device Check
        MenuItem action_qc_cooler_check = menu.findItem(R.id.action_qc_cooler_check);   //QC Cooler Check
        MenuItem action_user_feedback = menu.findItem(R.id.action_user_feedback);   //User Feedback
        MenuItem action_logout = menu.findItem(R.id.action_logout);   //Logout

        action_home_qc.setTitle(language.get("FrigoMenuHome", "Home"));
        action_qc_details.setTitle(language.get("FrigoMenuQCDetails", "QC Details"));
        action_qc_overview.setTitle(language.get("FrigoMenuQCOverview", "QC Overview"));
        action_qc_smart_device_check.setTitle(language.get("FrigoQCSmartDeviceCheck", "Smart Device Check"));
        action_qc_cooler_check.setTitle(language.get("FrigoQCCoolerCheck", "Cooler Check"));
        action_user_feedback.setTitle(language.get("FrigoMenuUserFeedback", "User Feedback"));
        action_logout.setTitle(language.get("FrigoMenuLogout", "Logout"));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //get selected item ID

        int itemId = item.getItemId();

        // Each branch starts its target or action, then falls through to the superclass. The
        // superclass result is returned for every item, including those handled here.
        switch (itemId) {
            case R.id.action_logout:    //Logout
                FGUtils.logout(this, false);
                break;
            case R.id.action_home_qc:   //Home QC
                FGUtils.goToQCHome(this);
                break;
            case R.id.action_qc_details:    //QC Details
                FGUtils.startQCDetails(this, 2);
                break;
            case R.id.action_qc_overview:   //QC Overview
                FGUtils.startQCOverview(this, 1);
                break;
            case R.id.action_qc_smart_device_check: //QC Smart Device Check
                FGUtils.startSmartDeviceCheck(this);
                break;
            case R.id.action_qc_cooler_check:   //QC Cooler Check
                FGUtils.startCoolerCheck(this);
                break;
            case R.id.action_user_feedback:   //User Feedback
                UserFeedback.sendFeedback(this);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Restarts the whole search. It stops any running scan and timer, shows an indeterminate
     * progress bar, resets the elapsed-time display and starts a fresh scan.
     */
    private void scanToConnect() {
        if (mScanner != null) {
            stopTimer();
            // Set before stopScanDevice so a stop cannot bring up the not-found dialog. It is
            // cleared again right before the new scan.
            IsDeviceFoundInScan = true;
            mScanner.stopScanDevice();
            if (progressBar != null) {
                progressBar.setIndeterminate(true);
            }
            startTimer();
            IsDeviceFoundInScan = false;
            // 120000 ms is the two-minute window that the not-found message refers to, limited to
            // smart devices.
            mScanner.startScanDevice(120000, true, ScanType.SmartDevices);
        }
    }

    /**
     * Called for each scanned device. The work is moved onto the UI thread because it touches
     * views and then starts the connection.
     */
    @Override
    public void onDeviceFound(BluetoothLeScanner scanner, BluetoothLeDeviceStore mDeviceStore, final SmartDevice smartDevice, Context context, boolean enableWellington, SmartDeviceModel smartDeviceModel) {
        MyBugfender.Log.w(TAG, "onDeviceFound");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Matching ignores case, so the same address in lower or upper case hex still
                    // matches. Non-matching devices are only logged, and the scan keeps running.
                    if (smartDevice != null && !TextUtils.isEmpty(MACAddress)) {
                        String macAddress = smartDevice.getAddress();
                        if (MACAddress.equalsIgnoreCase(macAddress)) {
                            MyBugfender.Log.w(TAG, "Device Available MACAddress : " + macAddress);
                            // Marked found before the scan is stopped, so onScanFinished will not
                            // report a miss for this search.
                            IsDeviceFoundInScan = true;
                            if (progressBar != null) {
                                progressBar.setIndeterminate(false);
                            }
                            if (mScanner != null) {
                                stopTimer();
                                mScanner.stopScanDevice();
                            }
                            // FetchData and ConnectionRetry read the connected device from here.
                            Utils.smartDeviceForDashboardActivity = smartDevice;
                            connect(smartDevice);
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
     * Runs when the scan window ends or the scan is stopped. A dialog appears only if no matching
     * device was seen and the screen is not closing.
     */
    @Override
    public void onScanFinished(BluetoothLeScanner scanner, BluetoothLeDeviceStore mDeviceStore, Context context, boolean enableWellington) {
        MyBugfender.Log.w(TAG, "onScanFinished");
        stopTimer();
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
        }

        if (!FGAssociationQC.this.isFinishing() && !IsDeviceFoundInScan) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(language.get("FrigoQCSmartDeviceCheck", "Smart Device Check"));
            alertDialog.setMessage(language.get("FrigoDeviceNotFound", "We Scan For 2 Minutes But Device Not Found, Please Retry."))
                    .setPositiveButton(language.get("RETRY", "Retry"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    scanToConnect();
                                }
                            })
                    .setNegativeButton(language.get("CLOSE", "Close"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    gotoHomeScreen();
                                }
                            });
            Dialog dialog = alertDialog.create();
            dialog.setCanceledOnTouchOutside(false);
            // The dialog cannot be dismissed without a choice. Retry starts another two-minute
            // scan, and Close returns to FGCoolerSNQC.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void gotoHomeScreen() {
        Intent intent = new Intent(this, FGCoolerSNQC.class);
        startActivity(intent);
        finish();
    }

    /**
     * Prepares a fresh attempt. It resets the connected flag, shows the disconnected state with a
     * busy indicator, sets the BLE password looked up for this device's address and asks the
     * manager to connect.
     */
    private void connect(final SmartDevice device) {
        MyBugfender.Log.w(TAG, "connect");
        try {
            IsConnectedSingleTime = false;
            // progressBar is used here without a null check, so this relies on onCreate having
            // bound it.
            progressBar.setIndeterminate(true);
            IsConnected(false);
            if (device != null) {
                // then connect to current instance of SmartDevice
                device.setPassword(Utils.getBLEPassword(getApplicationContext(), device.getAddress(), null));
                // Send Message Status
                sendUpdate(language.get("ConnectingTo", "Connecting To") + device.getSerialNumber(), true);
                if (connectionManager != null) {
                    connectionManager.connect(device);
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Only changes the status text, icon and tint. The connection itself is not touched.
     */
    private void IsConnected(final boolean status) {
        if (status) {
            txt_device_status.setText(language.get("FrigoDeviceStatusConnected", "Device Status : CONNECTED"));
            img_ble_status.setColorFilter(getResources().getColor(R.color.green));
            img_ble_status.setImageResource(R.drawable.ic_bluetooth_connected_black_24dp);
        } else {
            txt_device_status.setText(language.get("FrigoDeviceStatusDisconnected", "Device Status : DISCONNECTED"));
            img_ble_status.setColorFilter(getResources().getColor(R.color.coke_red));
            img_ble_status.setImageResource(R.drawable.ic_bluetooth_disabled_black_24dp);
        }
    }

    /**
     * Marks the attempt as connected before the UI work, so a later onDisconnect no longer prompts
     * for a reconnect.
     */
    @Override
    public void onConnect(SmartDevice device) {
        // check software version
        sendUpdate(language.get("Connected", "Connected"), true);
        MyBugfender.Log.w(TAG, "onConnect");
        IsConnectedSingleTime = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    IsConnected(true);
                    if (connectionManager != null) {
                        // Hides the progress bar entirely, where the other paths only stop its
                        // animation.
                        progressBar.setVisibility(View.GONE);
                        MyBugfender.Log.w(TAG, "Firmware : " + connectionManager.getFirmwareNumber());
                        txt_firmware.setText(language.get("FrigoFirmware", "Firmware") + " : " + connectionManager.getFirmwareNumber());
                        // first execute current step command
                        currentStepSetCommand = ProcessStepInstallationCommand.start;
                        mHandler.post(executeCurrentStepSetCommands);
                    }
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            }
        });
    }

    /**
     * Forwards the manager's status text to the message line without a toast.
     */
    @Override
    public void onConnectStateChange(SmartDevice device, String message, Boolean failure) {
        sendUpdate(message, false);
        MyBugfender.Log.w(TAG, "onConnectStateChange Message : " + message + " Failure : " + failure);

    }

    /**
     * Removes any pending timeout so it cannot fire after the link is gone. It then shows the
     * disconnected state.
     */
    @Override
    public void onDisconnect(SmartDevice device) {
        MyBugfender.Log.w(TAG, "onDisconnect");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mHandler != null) {
                        mHandler.removeCallbacks(cancelCommand);
                    }
                    sendUpdate(language.get("Disconnected", "Disconnected"), true);
                    FGAssociationQC.this.IsConnected(false);
                    if (progressBar != null) {
                        progressBar.setIndeterminate(false);
                    }
                    // Reaches ConnectionRetry only when this attempt never reached onConnect, or
                    // when cancelCommand cleared the flag after a timeout.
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
     * Only logged here, because this screen reads its results through onCommandData.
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
     * Handles every command reply. Any reply removes the pending timeout, and that removal is
     * posted so it runs on the main thread where the timeout was armed.
     */
    @Override
    public void onCommandData(ArrayList<CommandDataModel> listData, ByteArrayOutputStream rawData) {
        MyBugfender.Log.w(TAG, "onCommandData");
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mHandler.removeCallbacks(cancelCommand);
                }
            });
        }
        int subCommandId = -1;

        // The firmware detail and event count replies are not inspected. Their arrival alone moves
        // the sequence to the next command.
        if (currentStepSetCommand == ProcessStepInstallationCommand.firmwareDetail) {
            mHandler.post(nextStepSetCommands);
        } else if (currentStepSetCommand == ProcessStepInstallationCommand.eventCount) {
            mHandler.post(nextStepSetCommands);
        } else if (currentStepSetCommand == ProcessStepInstallationCommand.readCoolerSN) {
            // The Sub Command ID entry must come before the Cooler SN entry in listData, because
            // subCommandId starts at -1. For entries (Sub Command ID, "3") followed by (Cooler SN,
            // X), the dialog is shown for X. If no such pair appears, nothing happens and the step
            // stays at readCoolerSN.
            for (CommandDataModel cmd : listData) {
                MyBugfender.Log.d(TAG, "onCommandData Command => " + cmd.Command.name());
                if (cmd.Command == Commands.READ_ASSOCIATION_PARAMETER) {

                    if (cmd.Title.equalsIgnoreCase("Sub Command ID")) {
                        MyBugfender.Log.d(TAG, "onCommandData Sub Command Id => " + cmd.Data);
                        // Data must be a decimal integer for parseInt.
                        subCommandId = Integer.parseInt(cmd.Data);
                    }

                    if (subCommandId == 3) {
                        MyBugfender.Log.d(TAG, "onCommandData Title => " + cmd.Title);
                        if (cmd.Title.equalsIgnoreCase("Cooler SN")) {
                            MyBugfender.Log.d(TAG, "onCommandData Cooler SN  => " + cmd.Data);
                            showAssociationDialog(cmd.Data);
                            // Stops at the first matching Cooler SN, so later entries in the same
                            // reply are ignored.
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Disconnects before showing the result. IsConnectedSingleTime is already true from onConnect,
     * so the resulting onDisconnect does not offer a reconnect. An empty SN from the device means
     * not associated. Otherwise the SNs are compared ignoring case. %S upper-cases BTSN and the
     * Cooler SN in the message.
     */
    private void showAssociationDialog(String coolerSN) {

        // With the connection closed first, the link is already down while the user reads the
        // result.
        if (connectionManager != null) {
            connectionManager.disconnect(false);
        }

        String message = "";

        // For example, with CoolerSN "ab12" a device reply of "AB12" gives the success message,
        // "cd34" gives the other-cooler message naming CD34, and an empty reply gives the
        // not-associated message.
        if (!TextUtils.isEmpty(coolerSN)) {
            if (CoolerSN.equalsIgnoreCase(coolerSN)) {
                status = true;
                message = String.format(language.get("FrigoQCOfflineCheckSuccess",
                        "Smart Device %S successfully associated with Cooler SN %S"), BTSN, CoolerSN);
                showAssociationAlertDialog(message);
            } else {
                status = false;
                message = String.format(language.get("FrigoQCOfflineCheckFail",
                        "Smart Device %S associated to another Cooler SN %S"), BTSN, coolerSN);
                showAssociationAlertDialog(message);
            }
        } else {
            status = false;
            message = String.format(language.get("FrigoQCOfflineNotAssociated",
                    "Smart Device %S is not associated."), BTSN);
            showAssociationAlertDialog(message);
        }
    }

    /**
     * Builds and shows the dialog on the UI thread, so callers may invoke it from any thread.
     */
    private void showAssociationAlertDialog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(FGAssociationQC.this)
                        .setTitle(language.get("FrigoQCSmartDeviceCheck", "Smart Device Check"))
                        .setCancelable(false)
                        .setMessage(Html.fromHtml(message))
                        .setPositiveButton(language.get("OK", "Ok"), new DialogInterface.OnClickListener() {
                            // OK only closes the dialog. The user stays on this screen with the
                            // device disconnected.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        });
    }

    @Override
    public void onImageDownload(ByteArrayOutputStream rawData, Boolean completed, int packetId, int packetCount) {
        MyBugfender.Log.w(TAG, "onImageDownload");
    }

    /**
     * Shows library progress text on the message line without a toast.
     */
    @Override
    public void onUpdate(String message) {
        MyBugfender.Log.w(TAG, "onUpdate");
        sendUpdate(message, false);
    }

    @Override
    public void onUpdateRssi(int rssi, int status, String Range) {

    }

    /**
     * Safe to call from any thread because the view work is posted to the UI thread. The message
     * line always gets the text, and a toast appears only when showToast is true.
     */
    private void sendUpdate(final String text, final Boolean showToast) {
        MyBugfender.Log.w(TAG, "sendUpdate : " + text);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // showToast is unboxed here, and every caller passes a literal true or false or a
                // boolean.
                if (showToast)
                    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();

                if (txt_message != null)
                    txt_message.setText("" + text);
            }
        });
    }

    /**
     * Shows the reconnect prompt only once a device has been matched, since onDeviceFound sets
     * Utils.smartDeviceForDashboardActivity. Yes starts a new scan and does not reconnect
     * directly. Close stops the progress animation and returns to FGCoolerSNQC.
     */
    private synchronized void ConnectionRetry() {
        try {
            if (Utils.smartDeviceForDashboardActivity != null) {
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.qc_smart_device_check))
                        .setCancelable(false)
                        .setMessage(language.get("AreYouSureWantToConnect", "Are you sure you want to connect again?"))
                        .setPositiveButton(language.get("YES", "Yes"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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
                                    gotoHomeScreen();
                                } catch (Exception e) {
                                    MyBugfender.Log.e(TAG, e);
                                }
                            }
                        }).create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Sends the command only when a device has been matched and the manager reports ready. A
     * manager that is not ready leads to the reconnect prompt, and no matched device leads to a
     * plain alert. Commands go out with a 3000 ms timeout and no toast.
     */
    private void FetchData(final Commands command, final byte[] param, final int commandDelay) {
        if (Utils.smartDeviceForDashboardActivity != null && connectionManager != null) {
            if (!connectionManager.isReady()) {
                ConnectionRetry();
            } else {
                executeCommand(command, param, 3000, false, commandDelay);
            }
        } else {
            Common.showAlertDialog(getString(R.string.application_name), language.get("ConnectDeviceFirst", "Please connect device first."), this, false);
        }
    }

    /**
     * Defers sending by commandDelay ms, which is 0 for every shown call. When the message runs,
     * it records the command for the timeout message and replaces any earlier timeout, so at most
     * one cancelCommand is pending.
     */
    private synchronized void executeCommand(final Commands command, final byte[] data, final Integer timeout, final boolean sendUpdate, int commandDelay) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCurrentCommand = command;
                mHandler.removeCallbacks(cancelCommand);
                // A timeout of zero or less sends the command with no timeout armed.
                if (timeout > 0)
                    mHandler.postDelayed(cancelCommand, timeout);
                if (sendUpdate)
                    sendUpdate(language.get("ExecutingCommand", "Executing command") + " : " + command.toString(), sendUpdate);
                else
                    MyBugfender.Log.w(TAG, "Executing command:" + command.toString());
                if (connectionManager != null)
                    connectionManager.sendCommand(command, data);
            }
        }, commandDelay);
    }

    /**
     * Stops the scan with the found flag set, so no not-found dialog is raised during teardown. It
     * also removes the pending timeout.
     */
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

        //super.onDestroy() must be last in onDestroy() callback
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (connectionManager != null) {
                        connectionManager.onDestroy();
                        connectionManager = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Uptime in milliseconds when the current scan started. Every scanToConnect resets it through
     * startTimer.
     */
    private long startTime = 0L;

    /**
     * Shows the elapsed scan time as mm:ss and reposts itself every 300 ms until stopTimer removes
     * it. For example, 75400 ms elapsed gives secs 75, which becomes mins 1 and secs 15, shown as
     * "01:15". It writes through sendUpdate, so it overwrites the message line while the scan
     * runs.
     */
    private Runnable updateTimerThread = new Runnable() {

        public void run() {

            try {
                long timeInMilliseconds = SystemClock.uptimeMillis() - startTime;

                int secs = (int) (timeInMilliseconds / 1000);
                int mins = secs / 60;
                secs = secs % 60;

                sendUpdate(language.get("ScanningTimer", "ScanningTimer") + " - " + (String.format("%02d", mins)) + ":"
                        + (String.format("%02d", secs)), false);

                mHandler.postDelayed(this, 300);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Posts the first tick immediately. mHandler must already exist, which onCreate ensures before
     * the first scan.
     */
    private void startTimer() {
        startTime = SystemClock.uptimeMillis();
        mHandler.postDelayed(updateTimerThread, 0);
    }

    /**
     * Only removes pending ticks. startTime is kept until the next startTimer.
     */
    private void stopTimer() {
        mHandler.removeCallbacks(updateTimerThread);
    }

}
