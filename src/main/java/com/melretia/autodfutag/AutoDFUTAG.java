/*
 * Drives one Bluetooth tag, taken from the shared Utils.smartDeviceForDashboardActivity, through a
 * fixed update sequence: leave deep sleep, read the address used to find it in DFU mode, switch it
 * to DFU and flash the bundled firmware zip through DfuService when the manager reports an
 * upgrade, then put it back into deep sleep. mProcessMode is the shared state: setProcessMode
 * starts the step it names, and onCommandData, updateProgressBar and the scan results move it
 * forward. Commands go out through FetchData and executeCommand on a main-looper handler, and each
 * is guarded by a timeout runnable. IsConnectedSingleTime sorts disconnects into either the DFU
 * scan or a reconnect dialog, and DFU progress comes back as local broadcasts.
 */
package com.melreTia.autodfutag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bugfender.sdk.MyBugfender;
import com.melretia.common.AppInfoUtils;
import com.melretia.common.LanguageUtils;
import com.melreTia.dfu.dfu.DfuService;
import com.melreTia.main.Common;
import com.melreTia.main.Constants;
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
import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.model.BLETagModel;
import com.zendeto.androidlelibrary.model.CommandDataModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

/**
 * Implements the connection callbacks and the scanner callbacks, so results from
 * SmartDeviceManager and BluetoothLeScanner all arrive here. The callbacks that drive the sequence
 * hop to the UI thread with runOnUiThread before they touch views or mProcessMode.
 */
public class AutoDFUTAG extends Activity implements SmartDeviceCallback, ScannerCallback, View.OnClickListener {

    private static final String TAG = AutoDFUTAG.class.getName();

    /**
     * Created in onCreate and set to null in onDestroy. The null checks around it make callbacks
     * that arrive after teardown do nothing.
     */
    private SmartDeviceManager connectionManager = null;
    private TextView txt_devicename = null, txt_deviceaddress = null;
    private ImageView img_ble_status = null;
    private TextView txt_firmware = null;
    private TextView txt_dfu_macaddress = null;
    private TextView txt_devicestatus = null;
    private TextView txt_message = null;
    private ProgressBar progressBar = null;
    private ImageView img_remove_deep_sleep_status = null;
    private ImageView img_get_dfu_macaddress_status = null;
    private ImageView img_nordicapplication_dfu_status = null;
    private ImageView img_set_deep_sleep_status = null;
    /**
     * Main-looper handler that owns both timers, cancelCommand and dfuWaitAndCancel, and also runs
     * each command send. Timers and sends are therefore ordered on the UI thread.
     */
    private Handler mHandler = null;
    private int commandTimeoutDuration = 3000;
    private int imageDownloadTimeout = 5000;
    /**
     * FetchData uses this for SET_DEVICE_IN_DFU, STM_DFU, FIRMWARE_DETAIL and SET_DEEP_SLEEP;
     * every other command gets defaultCommandTimeout.
     */
    private int fetchDataTimeout = 20000;
    private int eraseDataTimeout = 5000;
    private int defaultCommandTimeout = 3000;
    /**
     * executeCommand sets this just before each send, and only cancelCommand reads it, to name the
     * command that timed out.
     */
    private Commands mCurrentCommand = null;

    /**
     * Current step of the update sequence. A failed command reply leaves it unchanged, so a
     * reconnect repeats the same step; DFU completion and DFU failure both set it back to
     * DFU_MACADDRESS.
     */
    private ProcessMode mProcessMode = ProcessMode.NONE;

    private BluetoothLeScanner mScanner;

    private SmartDeviceType deviceType = SmartDeviceType.SmartTag;
    private LocalBroadcastManager broadcastManager = null;

    /**
     * True from onConnect until connect, DisconnectReconnect or either timer clears it.
     * onDisconnect reads it: false means an unplanned drop that opens the retry dialog, while true
     * means an expected disconnect, such as the one after SET_DEVICE_IN_DFU.
     */
    private boolean IsConnectedSingleTime = false;
    /**
     * Address the tag returns for GET_DFU_MACADDRESS. The DFU scan accepts only a result whose
     * address equals it, ignoring case, and while it is empty no DFU device matches.
     */
    private String DFUMACAddress = "";
    private Language language = null;
    /**
     * Set once by saveNordicApplicationDFUFile; startDfuUpdate passes it to the DFU service.
     */
    private String nordicApplicationDFUFilepath = null;

    /**
     * Give-up timer for the DFU scan. scanDFUDevice posts it, and it is removed when the matching
     * DFU device is found or the activity is destroyed. It stops the scan and clears
     * IsConnectedSingleTime before the retry dialog, so the normal scan that follows may reconnect
     * even though mProcessMode is still APPLICATION_DFU; onConnect then runs the upgrade check
     * again.
     */
    private final Runnable dfuWaitAndCancel = new Runnable() {
        @Override
        public void run() {
            try {
                MyBugfender.Log.w(TAG, "dfuWaitAndCancel");
                if (mScanner != null)
                    mScanner.stopScanDevice();
                sendUpdate("DFU Scan Stop After 2 Minutes", true);

                if (progressBar != null)
                    progressBar.setIndeterminate(false);

                IsConnectedSingleTime = false;
                ConnectionRetry();
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
    };

    /**
     * Fires when a command gets no reply within its timeout. Clearing IsConnectedSingleTime before
     * disconnecting makes onDisconnect treat the drop as a failure and open the retry dialog.
     * mProcessMode is untouched, so the same command is sent again after reconnecting.
     */
    private final Runnable cancelCommand = new Runnable() {
        @Override
        public void run() {
            try {
                MyBugfender.Log.w(TAG, "cancelCommand");
                // mCurrentCommand is set before this timer is ever posted, because executeCommand
                // assigns it first in the same task.
                sendUpdate(mCurrentCommand.toString() + ": Timed out", false);

                if (progressBar != null)
                    progressBar.setIndeterminate(false);

                IsConnectedSingleTime = false;
                if (connectionManager != null)
                    connectionManager.disconnect(false);
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
    };

    /**
     * Stops DFU from starting twice. onDeviceFound sets it before startDfuUpdate, so later
     * matching scan results are ignored. updateProgressBar acts on completion or error only while
     * it is set, then clears it so repeated broadcasts do nothing. scanDFUDevice resets it for a
     * new attempt.
     */
    private boolean IsDFUStart = false;

    /**
     * Registered on the local broadcast manager from startDfuUpdate until the DFU ends. Progress
     * broadcasts carry a percentage or state code, the current part and the total parts,
     * defaulting to 0, 1 and 1. Error broadcasts put the error code in the same progress slot with
     * error set. Log actions are in the filter but only reach the else branch.
     */
    private BroadcastReceiver mDfuUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            MyBugfender.Log.w(TAG, "mDfuUpdateReceiver");

            final String action = intent.getAction();

            MyBugfender.Log.w(TAG, "mDfuUpdateReceiver action : " + action);

            if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS".equals(action)) {
                final int progress = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
                final int currentPart = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PART_CURRENT", 1);
                final int totalParts = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PARTS_TOTAL", 1);
                updateProgressBar(progress, currentPart, totalParts, false);
            } else if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR".equals(action)) {
                final int error = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
                updateProgressBar(error, 0, 0, true);
            } else {
                MyBugfender.Log.w(TAG, "mDfuUpdateReceiver ELSE");
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        language = Language.getInstance(this, LanguageUtils.getLanguageFile());

        MyBugfender.Log.w(TAG, "onCreate");
        // Window features have to be requested before setContentView, so this call precedes it.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setTitle("AutoDFUTAG AppVersion : " + AppInfoUtils.getAppVersion(this));

        setContentView(R.layout.activity_autodfutag);

        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }

        mHandler = new Handler(getMainLooper());

        txt_devicename = (TextView) findViewById(R.id.txt_devicename);
        txt_deviceaddress = (TextView) findViewById(R.id.txt_deviceaddress);
        img_ble_status = (ImageView) findViewById(R.id.img_ble_status);
        txt_firmware = (TextView) findViewById(R.id.txt_firmware);
        txt_dfu_macaddress = (TextView) findViewById(R.id.txt_dfu_macaddress);
        txt_devicestatus = (TextView) findViewById(R.id.txt_devicestatus);
        txt_message = (TextView) findViewById(R.id.txt_message);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        img_remove_deep_sleep_status = (ImageView) findViewById(R.id.img_remove_deep_sleep_status);
        img_get_dfu_macaddress_status = (ImageView) findViewById(R.id.img_get_dfu_macaddress_status);
        img_nordicapplication_dfu_status = (ImageView) findViewById(R.id.img_nordicapplication_dfu_status);
        img_set_deep_sleep_status = (ImageView) findViewById(R.id.img_set_deep_sleep_status);

        // The scanner and the manager both take this activity as their callback, which is how scan
        // results and connection events reach the methods below.
        mScanner = new BluetoothLeScanner("AutoDFUTAG", this, getApplicationContext(), false, false);
        connectionManager = new SmartDeviceManager(this, this);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        // The firmware file is written out before any connection starts, so it is in place by the
        // time the DFU step needs it.
        saveNordicApplicationDFUFile();

        mProcessMode = ProcessMode.NONE;

        // The target device is a shared static set elsewhere. Without it nothing connects,
        // setProcessMode and ConnectionRetry do nothing, and FetchData shows an alert.
        if (Utils.smartDeviceForDashboardActivity != null) {
            MyBugfender.Log.w(TAG, "Bluetooth Name : " + Utils.smartDeviceForDashboardActivity.getName());
            txt_devicename.setText("" + Utils.smartDeviceForDashboardActivity.getName());
            MyBugfender.Log.w(TAG, "Bluetooth MacAddress : " + Utils.smartDeviceForDashboardActivity.getAddress());
            txt_deviceaddress.setText("" + Utils.smartDeviceForDashboardActivity.getAddress());

            connect(Utils.smartDeviceForDashboardActivity);
        }
    }

    /**
     * Creates Constants.BASE_FOLDER if needed and copies the raw resource with the same base name
     * into it as a zip. If the file is still absent afterwards, a non-cancelable dialog shows the
     * path; the activity keeps running and the Ok button only dismisses the dialog.
     */
    private void saveNordicApplicationDFUFile() {
        if (!Constants.BASE_FOLDER.exists())
            Constants.BASE_FOLDER.mkdirs();

        nordicApplicationDFUFilepath = Constants.BASE_FOLDER.toString() + "/smartbeacon_nrf52832aa_v1r2_b3_v1_41.zip";

        // getIdentifier resolves the raw resource by name at run time and returns 0 when no
        // resource has that name.
        final int resId = getResources().getIdentifier("smartbeacon_nrf52832aa_v1r2_b3_v1_41", "raw", getPackageName());
        TAGDFUUtils.ResourceSaveFile(this, resId, nordicApplicationDFUFilepath);

        File dfuFile = new File(nordicApplicationDFUFilepath);

        if (!dfuFile.exists()) {
            MyBugfender.Log.w(TAG, "Nordic Application Firmware file missing");
            AlertDialog.Builder fileAlert = new AlertDialog.Builder(this);
            fileAlert.setTitle("Nordic Application Firmware file missing");
            fileAlert.setMessage(dfuFile.toString());
            fileAlert.setCancelable(false);
            fileAlert.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (dialog != null) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            MyBugfender.Log.e(TAG, e);
                        }
                    }
                }
            });
            fileAlert.show();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Shows connection state in the status text and the Bluetooth icon: a green connected icon for
     * true, a red disabled icon for false. It touches views, so it must run on the UI thread.
     */
    private void IsConnected(boolean IsConnected) {
        if (IsConnected) {
            txt_devicestatus.setText("Device Status : CONNECTED");
            img_ble_status.setColorFilter(getResources().getColor(R.color.green));
            img_ble_status.setImageResource(R.drawable.ic_bluetooth_connected_black_24dp);
        } else {
            txt_devicestatus.setText("Device Status : DISCONNECTED");
            img_ble_status.setColorFilter(getResources().getColor(R.color.coke_red));
            img_ble_status.setImageResource(R.drawable.ic_bluetooth_disabled_black_24dp);
        }
    }

    /**
     * Starts a connection attempt. IsConnectedSingleTime is cleared first so that a disconnect
     * before onConnect takes the retry path. The stored BLE password for the device's address is
     * set on the device before the manager connects. Exceptions are logged and swallowed.
     */
    private void connect(SmartDevice device) {
        MyBugfender.Log.w(TAG, "connect");
        try {
            IsConnectedSingleTime = false;

            if (progressBar != null) progressBar.setIndeterminate(true);

            IsConnected(false);

            if (device != null) {
                String password;
                password = Utils.getBLEPassword(getApplicationContext(), device.getAddress(), null);

                device.setPassword(password);

                sendUpdate("Connecting to:" + device.getSerialNumber(), true);

                if (connectionManager != null)
                    connectionManager.connect(device);
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    @Override
    public void onConnect(SmartDevice device) {
        sendUpdate("Connected", true);
        MyBugfender.Log.w(TAG, "onConnect");
        deviceType = device.getDeviceType();

        IsConnectedSingleTime = true;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    IsConnected(true);

                    if (connectionManager != null)
                        setProcessMode();
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            }
        });
    }

    /**
     * Dispatches on mProcessMode and starts the matching step; replies in onCommandData advance
     * the mode and call back in here. NONE becomes REMOVE_DEEPSLEEP and recurses once.
     * REMOVE_DEEPSLEEP, DFU_MACADDRESS and DEEPSLEEP each send one command. APPLICATION_DFU either
     * sends SET_DEVICE_IN_DFU or skips to DEEPSLEEP, and FINISH only reports success. It does
     * nothing without the manager or the dashboard device.
     */
    private void setProcessMode() {
        MyBugfender.Log.d(TAG, "setProcessMode");
        if (connectionManager != null && Utils.smartDeviceForDashboardActivity != null) {
            MyBugfender.Log.w(TAG, "Firmware : " + connectionManager.getFirmwareNumber());
            // The firmware label is refreshed on every call, so after a DFU reconnect it shows the
            // newly reported number.
            txt_firmware.setText("Firmware : " + connectionManager.getFirmwareNumber());

            if (mProcessMode == ProcessMode.NONE) {
                mProcessMode = ProcessMode.REMOVE_DEEPSLEEP;

                setProcessMode();
            } else if (mProcessMode == ProcessMode.REMOVE_DEEPSLEEP) {
                removeDeepSleep();
            } else if (mProcessMode == ProcessMode.DFU_MACADDRESS) {
                getDFUMACAddress();
            } else if (mProcessMode == ProcessMode.APPLICATION_DFU) {
                // The manager's isFirmwareUpgradeAvailable check with 1.41F picks the branch. On
                // true, the tag is told to enter DFU mode and the flow continues in onDisconnect;
                // on false, the step is marked done and the sequence moves on to deep sleep.
                if (connectionManager.isFirmwareUpgradeAvailable(1.41F)) {
                    img_nordicapplication_dfu_status.setColorFilter(getResources().getColor(R.color.orange));
                    img_nordicapplication_dfu_status.setImageResource(R.drawable.ic_pending_black_24dp);
                    FetchData(Commands.SET_DEVICE_IN_DFU, null);
                } else {
                    img_nordicapplication_dfu_status.setColorFilter(getResources().getColor(R.color.green));
                    img_nordicapplication_dfu_status.setImageResource(R.drawable.ic_ok_black_24dp);

                    mProcessMode = ProcessMode.DEEPSLEEP;
                    setProcessMode();
                }
            } else if (mProcessMode == ProcessMode.DEEPSLEEP) {
                // The receiver is unregistered here and also in FINISH, after DFU completion or
                // error, and in onDestroy. Some of these calls happen after it is already
                // unregistered; broadcastUnRegister logs any exception instead of throwing.
                broadcastUnRegister();
                setDeepSleep();
            } else if (mProcessMode == ProcessMode.FINISH) {
                sendUpdate("Device Firmware Uptodate.", true);
                broadcastUnRegister();

                Common.showAlertDialog("DFU", "DFU Process Success", AutoDFUTAG.this, true);
            }
        }
    }

    /**
     * Called only from startDfuUpdate, just before the DFU service is started.
     */
    private void broadcastRegister() {
        try {
            broadcastManager.registerReceiver(mDfuUpdateReceiver, makeDfuUpdateIntentFilter());
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    private void broadcastUnRegister() {
        try {
            broadcastManager.unregisterReceiver(mDfuUpdateReceiver);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    @Override
    public void onConnectStateChange(SmartDevice device, String message, Boolean failure) {
        sendUpdate(message, false);
        MyBugfender.Log.w(TAG, "onConnectStateChange Message : " + message + " Failure : " + failure);
    }

    @Override
    public void onDisconnect(SmartDevice device) {
        MyBugfender.Log.w(TAG, "onDisconnect");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mHandler != null) mHandler.removeCallbacks(cancelCommand);

                    sendUpdate("Disconnected.", true);
                    IsConnected(false);
                    if (!IsConnectedSingleTime) {
                        if (progressBar != null) progressBar.setIndeterminate(false);
                        ConnectionRetry();
                    } else {
                        if (mProcessMode == ProcessMode.APPLICATION_DFU) {
                            sendUpdate("Start Application DFU Scanning", true);
                            scanDFUDevice();
                        } else if (progressBar != null)
                            progressBar.setIndeterminate(false);
                    }
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            }
        });
    }

    @Override
    public void onData(Commands command, ArrayList<BLETagModel> data, ByteArrayOutputStream rawData) {
        MyBugfender.Log.w(TAG, "onData");
    }

    @Override
    public void onDataProgress(int fetched, int total) {
        MyBugfender.Log.w(TAG, "onDataProgress");
    }

    @Override
    public void onCommandData(final ArrayList<CommandDataModel> data, final ByteArrayOutputStream rawData) {
        MyBugfender.Log.w(TAG, "onCommandData");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mHandler.removeCallbacks(cancelCommand);
                            }
                        });
                    }

                    if (connectionManager != null) {
                        for (CommandDataModel commandData : data) {
                            switch (commandData.Command) {
                                // On success the link is dropped while IsConnectedSingleTime stays
                                // true, so onDisconnect starts the DFU scan rather than the retry
                                // dialog.
                                case SET_DEVICE_IN_DFU:
                                    if (commandData.StatusId == 1) {
                                        MyBugfender.Log.w(TAG, "onCommandData SET_DEVICE_IN_DFU True");
                                        connectionManager.disconnect(false);
                                    } else {
                                        MyBugfender.Log.w(TAG, "onCommandData SET_DEVICE_IN_DFU Command Fail");
                                        img_nordicapplication_dfu_status.setColorFilter(getResources().getColor(R.color.coke_red));
                                        img_nordicapplication_dfu_status.setImageResource(R.drawable.ic_cancel_black_24dp);
                                        DisconnectReconnect();
                                    }
                                    break;
                                case GET_DFU_MACADDRESS:
                                    MyBugfender.Log.w(TAG, "onCommandData GET_DFU_MACADDRESS");
                                    if (commandData.StatusId == 1) {
                                        // Only an entry titled MACAddress, ignoring case, counts;
                                        // a successful reply with another title falls through to
                                        // break and does nothing. A non-empty address moves the
                                        // mode to APPLICATION_DFU, while an empty one advances
                                        // nothing.
                                        if (commandData.Title.equalsIgnoreCase("MACAddress")) {
                                            DFUMACAddress = commandData.Data;
                                            MyBugfender.Log.e(TAG, "DFUMACAddress  : " + DFUMACAddress);
                                            if (!TextUtils.isEmpty(DFUMACAddress)) {
                                                txt_dfu_macaddress.setText("DFU MACAddress : " + DFUMACAddress);

                                                img_get_dfu_macaddress_status.setColorFilter(getResources().getColor(R.color.green));
                                                img_get_dfu_macaddress_status.setImageResource(R.drawable.ic_ok_black_24dp);
                                                sendUpdate("Get DFU MACAddress", false);

                                                mProcessMode = ProcessMode.APPLICATION_DFU;

                                                setProcessMode();
                                            }
                                            // Returning leaves the whole run(), so once the
                                            // MACAddress entry is seen, any remaining entries in
                                            // data are skipped, whether or not the address was
                                            // empty.
                                            return;
                                        }
                                    } else {
                                        sendUpdate("Fail DFU MACAddress", true);
                                        img_get_dfu_macaddress_status.setColorFilter(getResources().getColor(R.color.coke_red));
                                        img_get_dfu_macaddress_status.setImageResource(R.drawable.ic_cancel_black_24dp);

                                        DisconnectReconnect();
                                    }
                                    break;
                                // One command serves two steps, and mProcessMode routes the reply.
                                // Success in REMOVE_DEEPSLEEP leads to DFU_MACADDRESS, and success
                                // in DEEPSLEEP leads to FINISH; in any other mode the reply is
                                // ignored.
                                case SET_DEEP_SLEEP:
                                    if (mProcessMode == ProcessMode.REMOVE_DEEPSLEEP) {
                                        MyBugfender.Log.w(TAG, "onCommandData REMOVE_DEEP_SLEEP");
                                        if (commandData.StatusId == 1) {
                                            if (progressBar != null)
                                                progressBar.setIndeterminate(false);
                                            img_remove_deep_sleep_status.setColorFilter(getResources().getColor(R.color.green));
                                            img_remove_deep_sleep_status.setImageResource(R.drawable.ic_ok_black_24dp);
                                            sendUpdate("Device Remove Deep Sleep", false);
                                            mProcessMode = ProcessMode.DFU_MACADDRESS;
                                            setProcessMode();
                                        } else {
                                            img_remove_deep_sleep_status.setColorFilter(getResources().getColor(R.color.coke_red));
                                            img_remove_deep_sleep_status.setImageResource(R.drawable.ic_cancel_black_24dp);
                                            sendUpdate("Device Fail To Remove Deep Sleep", true);
                                            DisconnectReconnect();
                                        }
                                    } else if (mProcessMode == ProcessMode.DEEPSLEEP) {
                                        MyBugfender.Log.w(TAG, "onCommandData SET_DEEP_SLEEP");
                                        if (commandData.StatusId == 1) {
                                            if (progressBar != null)
                                                progressBar.setIndeterminate(false);
                                            img_set_deep_sleep_status.setColorFilter(getResources().getColor(R.color.green));
                                            img_set_deep_sleep_status.setImageResource(R.drawable.ic_ok_black_24dp);
                                            sendUpdate("Device Gone On Deep Sleep", false);
                                            mProcessMode = ProcessMode.FINISH;
                                            setProcessMode();
                                        } else {
                                            img_set_deep_sleep_status.setColorFilter(getResources().getColor(R.color.coke_red));
                                            img_set_deep_sleep_status.setImageResource(R.drawable.ic_cancel_black_24dp);
                                            sendUpdate("Device Fail To Gone Deep Sleep", true);
                                            DisconnectReconnect();
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                } catch (Exception ex) {
                    MyBugfender.Log.e(TAG, ex);
                }
            }
        });
    }

    @Override
    public void onImageDownload(ByteArrayOutputStream rawData, Boolean cancelled, int imageNumber, int totalImages) {
        MyBugfender.Log.w(TAG, "onImageDownload");
    }

    @Override
    public void onUpdate(String data) {
        MyBugfender.Log.w(TAG, "onUpdate");
        sendUpdate(data, false);
    }

    @Override
    public void onUpdateRssi(int rssi, int rawSignalStrength, String range) {

    }

    /**
     * Forces a disconnect that onDisconnect treats as unplanned, because IsConnectedSingleTime is
     * cleared first. This leads to the retry dialog and, on Yes, a rescan and reconnect that
     * repeats the current step. It relies on connectionManager being non-null.
     */
    private void DisconnectReconnect() {
        sendUpdate("Device Disconnect For Reconnect", true);
        IsConnectedSingleTime = false;
        connectionManager.disconnect(false);
    }

    /**
     * Asks the user whether to reconnect. Yes starts the normal scan, and onDeviceFound reconnects
     * once it sees the dashboard device's address. Close stops the spinner and finishes the
     * activity. Back and outside touches cannot dismiss the dialog, and nothing is shown when
     * there is no dashboard device.
     */
    private synchronized void ConnectionRetry() {
        try {
            if (Utils.smartDeviceForDashboardActivity != null) {
                AlertDialog alertDialog = new AlertDialog.Builder(AutoDFUTAG.this)
                        .setTitle("Device is not connected ! ")
                        .setCancelable(false)
                        .setMessage("Are you sure you want to connect again?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    scanToConnect();
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    MyBugfender.Log.e(TAG, e);
                                }
                            }
                        })
                        .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    if (progressBar != null)
                                        progressBar.setIndeterminate(false);

                                    dialog.dismiss();
                                    finish();
                                } catch (Exception e) {
                                    MyBugfender.Log.e(TAG, e);
                                }
                            }
                        })
                        .create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Entry point for sending a command. If the link is not ready, the retry dialog opens instead
     * of a send. Without a device or manager, a localized connect-first alert appears, using the
     * given English text as its fallback. Otherwise it picks a timeout and passes false so the
     * send is only logged: SET_DEEP_SLEEP gets fetchDataTimeout, 20000 ms, while
     * GET_DFU_MACADDRESS gets defaultCommandTimeout, 3000 ms.
     */
    private void FetchData(Commands command, byte[] param) {
        if (Utils.smartDeviceForDashboardActivity != null && connectionManager != null) {
            if (!connectionManager.isReady()) {
                ConnectionRetry();
            } else {
                int timeout = defaultCommandTimeout;

                if (command == Commands.SET_DEVICE_IN_DFU || command == Commands.STM_DFU || command == Commands.FIRMWARE_DETAIL || command == Commands.SET_DEEP_SLEEP) {
                    timeout = fetchDataTimeout;
                } else {
                    timeout = defaultCommandTimeout;
                }

                executeCommand(command, param, timeout, false);
            }
        } else {
            Common.showAlertDialog(AutoDFUTAG.this.getString(R.string.application_name),language.get("ConnectDeviceFirst", "Please connect device first."), AutoDFUTAG.this, false);
        }
    }

    /**
     * Posts the send to the main handler with zero delay, so it runs on the UI thread after the
     * current task. Before sending, it records the command and replaces any pending cancelCommand,
     * so only the newest command's timeout is live. A timeout of 0 or less sends with no timeout.
     * The sendUpdate flag chooses between toast plus message line and a log entry only.
     */
    private synchronized void executeCommand(final Commands command, final byte[] data, final Integer timeout, final boolean sendUpdate) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCurrentCommand = command;
                mHandler.removeCallbacks(cancelCommand);
                if (timeout > 0)
                    mHandler.postDelayed(cancelCommand, timeout);

                if (sendUpdate)
                    sendUpdate("Executing command:" + command.toString(), sendUpdate);
                else
                    MyBugfender.Log.w(TAG, "Executing command:" + command.toString());

                if (connectionManager != null)
                    connectionManager.sendCommand(command, data);
            }
        }, 0);
    }

    /**
     * Hands the DFU to DfuService through an intent carrying the target's address and name, the
     * file path, MIME and file type, and the notification disabled. The receiver is registered
     * before the service starts so that early progress broadcasts are caught. The file path is set
     * only in APPLICATION_DFU, which is the only mode in which onDeviceFound calls this.
     */
    private synchronized void startDfuUpdate(final SmartDevice lastSmartDevice) {
        IsDFUStart = true;

        MyBugfender.Log.w(TAG, "startDfuUpdate");

        sendUpdate("DFU Process do for DeviceName : "+lastSmartDevice.getName()+" MacAddress : "+lastSmartDevice.getAddress(), true);

        broadcastRegister();

        final Intent service = new Intent(this, DfuService.class);
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DISABLE_NOTIFICATION", true);
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", lastSmartDevice.getAddress());
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", lastSmartDevice.getName());

        String  DFUFilePath = null;

        if (mProcessMode == ProcessMode.APPLICATION_DFU) {
            DFUFilePath = nordicApplicationDFUFilepath;
        }

        // A path containing .zip is sent as application/zip with file type 0, and anything else as
        // application/octet-stream with file type 4. The bundled file is a zip, so the first
        // branch is the one taken.
        if (DFUFilePath.indexOf(".zip") > -1) {
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/zip");
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", 0);
        } else {
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/octet-stream");
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", 4);
        }

        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", DFUFilePath);
        startService(service);
    }

    /**
     * Turns DFU broadcasts into status text and drives the sequence once the transfer ends.
     * progress carries a state code, an upload percentage or, when error is set, an error code.
     * Codes -1 to -5 and -7 only show their status string; -1 also starts the spinner.
     */
    private void updateProgressBar(final int progress, final int currentPart, final int totalParts, final boolean error) {
        MyBugfender.Log.w(TAG, "updateProgressBar progress : " + progress + " part : " + currentPart + " total : " + totalParts + " error : " + error);

        // Negative values are DFU state codes; other values are upload percentage or error codes
        switch (progress) {
            case -1:
                if (progressBar != null) progressBar.setIndeterminate(true);
                sendUpdate(getString(R.string.dfu_status_connecting), true);
                break;
            case -2:
                sendUpdate(getString(R.string.dfu_status_starting), true);
                break;
            case -3:
                sendUpdate(getString(R.string.dfu_status_switching_to_dfu), true);
                break;
            case -4:
                sendUpdate(getString(R.string.dfu_status_validating), true);
                break;
            case -5:
                sendUpdate(getString(R.string.dfu_status_disconnecting), true);
                break;
            case -6:
                // Completion acts only while IsDFUStart is set, then clears it and unregisters the
                // receiver so repeated broadcasts are ignored. In APPLICATION_DFU the step is
                // marked done and the mode drops back to DFU_MACADDRESS. The normal scan then
                // reconnects the tag, the address is read again and the upgrade check runs once
                // more, going on to deep sleep if no further upgrade is reported.
                if (IsDFUStart) {
                    IsDFUStart = false;
                    sendUpdate(getString(R.string.dfu_status_completed), true);

                    broadcastUnRegister();

                    if (progressBar != null) progressBar.setIndeterminate(false);

                    if (Utils.smartDeviceForDashboardActivity != null) {
                        if (mProcessMode == ProcessMode.APPLICATION_DFU) {
                            img_nordicapplication_dfu_status.setColorFilter(getResources().getColor(R.color.green));
                            img_nordicapplication_dfu_status.setImageResource(R.drawable.ic_ok_black_24dp);
                            sendUpdate("After DFU Application Done, Now Rescan Device", true);
                            mProcessMode = ProcessMode.DFU_MACADDRESS;
                        }

                        scanToConnect();
                    }
                }
                break;
            case -7:
                sendUpdate(getString(R.string.dfu_status_aborted), true);
                break;
            default:
                // An error code reaches here unless it equals one of the negative codes above.
                // Handling mirrors completion: it clears IsDFUStart, unregisters the receiver,
                // marks the step red, returns to DFU_MACADDRESS and rescans, so the address is
                // read again and the upgrade is retried.
                if (error) {
                    if (IsDFUStart) {
                        IsDFUStart = false;

                        sendUpdate("DFU firmware update process failed. Error : " + progress, false);

                        broadcastUnRegister();

                        if (mProcessMode == ProcessMode.APPLICATION_DFU) {
                            img_nordicapplication_dfu_status.setColorFilter(getResources().getColor(R.color.coke_red));
                            img_nordicapplication_dfu_status.setImageResource(R.drawable.ic_cancel_black_24dp);
                        }

                        sendUpdate("After DFU Update Failed Scan Device Again and Reconnect", true);
                        mProcessMode = ProcessMode.DFU_MACADDRESS;

                        scanToConnect();
                    }
                } else {
                    // For a normal upload update with more than one part, the text shows the part,
                    // for example part 1 of 2, and no percentage. With a single part it shows the
                    // uploading text, a tab and the percentage, for example 40.
                    if (progressBar != null) progressBar.setIndeterminate(true);

                    if (totalParts > 1)
                        sendUpdate(getString(R.string.dfu_status_uploading_part, currentPart, totalParts), false);
                    else
                        sendUpdate(getString(R.string.dfu_status_uploading) + '\t' + getString(R.string.progress, progress), false);
                }
                break;
        }
    }

    /**
     * Built fresh for each registration; it listens for the progress, error and log actions on the
     * local broadcast manager.
     */
    private static IntentFilter makeDfuUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
        intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
        intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_LOG");
        return intentFilter;
    }

    /**
     * Stops any running scan, then starts a scan for devices in DFU mode. It posts
     * dfuWaitAndCancel to fire 12000 ms later unless a matching device cancels it. IsDFUStart is
     * reset so that the first matching result can start the update.
     */
    private void scanDFUDevice() {
        if (mScanner != null) {
            mScanner.stopScanDevice();

            if (mHandler != null) mHandler.postDelayed(dfuWaitAndCancel, 12000);

            if (progressBar != null) progressBar.setIndeterminate(true);

            IsDFUStart = false;

            mScanner.startScanDevice(-1, true, ScanType.DfuDevices);
        }
    }

    /**
     * Restarts the normal scan used to find the dashboard device again. Unlike the DFU scan it has
     * no give-up timer, and onScanFinished only stops the spinner.
     */
    private void scanToConnect() {
        if (mScanner != null) {
            mScanner.stopScanDevice();
            if (progressBar != null) progressBar.setIndeterminate(true);
            mScanner.startScanDevice(-1, true, TAGDFUConstants.SCAN_DEVICE);
        }
    }

    /**
     * Logs every message, then on the UI thread writes it to the message line and, when showToast
     * is true, also shows a short toast. It can therefore be called from any thread.
     */
    private void sendUpdate(final String message, final Boolean showToast) {
        MyBugfender.Log.w(TAG, "sendUpdate : " + message);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showToast) Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                if (txt_message != null) txt_message.setText("" + message);
            }
        });
    }

    @Override
    public void onDeviceFound(final BluetoothLeScanner scanner, final BluetoothLeDeviceStore deviceList, final SmartDevice device, final Context context, final boolean isOptimizedScan, final SmartDeviceModel smartDeviceModel) {
        MyBugfender.Log.w(TAG, "onDeviceFound");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (device != null && deviceList != null) {
                        if (scanner.getScanType() == ScanType.DfuDevices) {
                            if (mProcessMode == ProcessMode.APPLICATION_DFU) {
                                String macAddress = device.getAddress();

                                MyBugfender.Log.w(TAG, "DFU Device MACAddress : " + DFUMACAddress + " Found MACAddress : " + macAddress);

                                boolean foundDevice = false;

                                if (!TextUtils.isEmpty(DFUMACAddress)) {
                                    if (DFUMACAddress.equalsIgnoreCase(macAddress)) {
                                        foundDevice = true;
                                    }
                                }

                                if (foundDevice) {
                                    // Only the device whose address matches cancels the give-up
                                    // timer.
                                    if (mHandler != null) mHandler.removeCallbacks(dfuWaitAndCancel);

                                    if (progressBar != null)
                                        progressBar.setIndeterminate(false);

                                    if (mScanner != null) mScanner.stopScanDevice();

                                    // Checking and setting IsDFUStart here, on the UI thread,
                                    // means only the first matching result starts the update.
                                    if (!IsDFUStart) {
                                        IsDFUStart = true;

                                        startDfuUpdate(device);
                                    }
                                }
                            } else
                                MyBugfender.Log.w(TAG, "onDeviceFound But DFU Mode NONE");
                        } else if (scanner.getScanType() == TAGDFUConstants.SCAN_DEVICE) {
                            // During the planned APPLICATION_DFU hand-off only the DFU scan may
                            // reconnect. A normal-scan result is ignored then so it cannot
                            // interrupt it; after a failure the retry scan may reconnect.
                            if (mProcessMode != ProcessMode.APPLICATION_DFU || !IsConnectedSingleTime) {
                                // This address check uses equals and is case-sensitive, unlike the
                                // case-insensitive DFU address match above.
                                if (Utils.smartDeviceForDashboardActivity != null && Utils.smartDeviceForDashboardActivity.getAddress().equals(device.getAddress())) {
                                    String macAddress = device.getAddress();

                                    MyBugfender.Log.w(TAG, "onDeviceFound Device Available MACAddress : " + macAddress);

                                    if (progressBar != null) progressBar.setIndeterminate(false);

                                    if (mScanner != null) mScanner.stopScanDevice();

                                    // The fresh scan result replaces the shared SmartDevice before
                                    // connecting, so the connection uses the object from this
                                    // scan.
                                    Utils.smartDeviceForDashboardActivity = device;

                                    connect(Utils.smartDeviceForDashboardActivity);
                                }
                            } else {
                                MyBugfender.Log.w(TAG, "onDeviceFound But ProcessMode  : " + mProcessMode.name());
                            }
                        } else {
                            MyBugfender.Log.w(TAG, "onDeviceFound Scan Type Not Found.");
                        }
                    }
                } catch (Exception ex) {
                    MyBugfender.Log.e(TAG, ex);
                }
            }
        });
    }

    @Override
    public void onScanFinished(BluetoothLeScanner scanner, BluetoothLeDeviceStore deviceList, Context context, boolean isOptimizedScan) {
        MyBugfender.Log.w(TAG, "onScanFinished");
        if (progressBar != null)
            progressBar.setIndeterminate(false);
    }

    @Override
    protected void onDestroy() {
        MyBugfender.Log.w(TAG, "onDestroy");

        // Scanning, both pending timers, the DFU receiver and the manager are torn down so none of
        // them can call back into a finished activity. The manager is nulled, so callbacks that
        // arrive later fail their null checks.
        if (mScanner != null) {
            mScanner.stopScanDevice();
            mScanner.onDestroy();
        }

        broadcastUnRegister();

        if (mHandler != null) {
            mHandler.removeCallbacks(cancelCommand);
            mHandler.removeCallbacks(dfuWaitAndCancel);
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.autodfu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_logout:
                TAGDFUUtils.Logout(this);
                break;
            case R.id.action_information:
                TAGDFUUtils.ShowInformation(this);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the first step pending in orange and sends SET_DEEP_SLEEP with the single byte 1.
     * onCommandData recognises the reply as the removal because mProcessMode is REMOVE_DEEPSLEEP.
     */
    private void removeDeepSleep() {
        img_remove_deep_sleep_status.setColorFilter(getResources().getColor(R.color.orange));
        img_remove_deep_sleep_status.setImageResource(R.drawable.ic_pending_black_24dp);

        byte[] param = new byte[1];
        param[0] = 1;
        FetchData(Commands.SET_DEEP_SLEEP, param);
    }

    /**
     * Marks the step pending and sends GET_DFU_MACADDRESS with a one-byte parameter, 1, built
     * through a ByteArrayOutputStream.
     */
    private void getDFUMACAddress() {
        img_get_dfu_macaddress_status.setColorFilter(getResources().getColor(R.color.orange));
        img_get_dfu_macaddress_status.setImageResource(R.drawable.ic_pending_black_24dp);

        ByteArrayOutputStream param = new ByteArrayOutputStream();
        param.write(1);
        FetchData(Commands.GET_DFU_MACADDRESS, param.toByteArray());
    }

    /**
     * Sends the same command as removeDeepSleep, but with the byte 0. It runs in DEEPSLEEP mode,
     * so a successful reply leads to FINISH.
     */
    private void setDeepSleep() {
        img_set_deep_sleep_status.setColorFilter(getResources().getColor(R.color.orange));
        img_set_deep_sleep_status.setImageResource(R.drawable.ic_pending_black_24dp);

        byte[] param = new byte[1];
        param[0] = 0;
        FetchData(Commands.SET_DEEP_SLEEP, param);
    }

    /**
     * Steps in the order a full run visits them when an upgrade is reported: NONE,
     * REMOVE_DEEPSLEEP, DFU_MACADDRESS, APPLICATION_DFU, then after the DFU back to DFU_MACADDRESS
     * and APPLICATION_DFU, then DEEPSLEEP and FINISH. Without an upgrade, APPLICATION_DFU goes
     * straight to DEEPSLEEP.
     */
    public enum ProcessMode {
        NONE,
        REMOVE_DEEPSLEEP,
        DFU_MACADDRESS,
        APPLICATION_DFU,
        DEEPSLEEP,
        FINISH
    }
}
