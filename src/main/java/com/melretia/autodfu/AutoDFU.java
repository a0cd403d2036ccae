/*
 * Drives one device, held in Utils.smartDeviceForDashboardActivity, through a fixed update
 * sequence: bootloader package, application package, then the STM image, followed by a
 * battery-level reset and a deep-sleep command. setDFUMode picks the first stage still pending.
 * The two package stages put the device into DFU mode, disconnect, rescan for it as a DFU device
 * and hand the file to DfuService, whose broadcasts feed updateProgressBar and then trigger a
 * rescan and reconnect. The STM stage streams 20-byte packets, each sent only after the device
 * acknowledges the previous one. Command replies arrive in onCommandData, and timers run on the
 * main-thread mHandler.
 */
package com.melreTia.autodfu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Acts as its own connection and scanner listener, so every reply, disconnect and scan result of
 * the sequence comes back to these overrides; most of them re-post their work through
 * runOnUiThread before touching views.
 */
public class AutoDFU extends Activity implements SmartDeviceCallback, ScannerCallback, View.OnClickListener {

    private static final String TAG = AutoDFU.class.getName();
    private SharedPreferences mSharedPreferences_Private = null;
    private SmartDeviceManager connectionManager = null;
    private TextView txt_devicename = null;
    private TextView txt_deviceaddress = null;
    private ImageView img_ble_status = null;
    private TextView txt_firmware = null;
    private TextView txt_stmfirmware = null;
    private TextView txt_devicestatus = null;
    private TextView txt_message = null;
    /**
     * Per-command retry counters, zeroed in connect and on each successful reply; a failing reply
     * is retried only while its count stays below getMAX_COUNT().
     */
    private CommandCountModel commandCountModel = new CommandCountModel();

    private ProgressBar progressBar = null;
    private ImageView img_nordicbootloader_dfu_status = null;
    private ImageView img_nordicapplication_dfu_status = null;
    private ImageView img_stmapplication_dfu_status = null;
    private ImageView img_reset_battery_level_status = null;
    private ImageView img_deep_sleep_status = null;
    private Handler mHandler = null;
    private int commandTimeoutDuration = 3000;
    private int imageDownloadTimeout = 5000;
    /**
     * Timeout in milliseconds (two minutes) that FetchData gives to SET_DEVICE_IN_DFU, STM_DFU,
     * FIRMWARE_DETAIL and SET_DEEP_SLEEP, which are the four commands sent through it here.
     */
    private int fetchDataTimeout = 120000;
    private int eraseDataTimeout = 5000;
    /**
     * Fallback 3000 ms timeout for any other command FetchData might receive.
     */
    private int defaultCommandTimeout = 3000;
    /**
     * Last command dispatched by executeCommand; cancelCommand reads it only to name the command
     * that timed out.
     */
    private Commands mCurrentCommand = null;
    /**
     * Update stage in progress; NONE means no stage is selected, which is also the state in which
     * a SCAN_DEVICE result in onDeviceFound leads to a reconnect.
     */
    public enum DFUMode {NONE, BOOTLOADER, APPLICATION, STM}

    private DFUMode dfuMode = DFUMode.NONE;
    private BluetoothLeScanner mScanner;
    private SmartDeviceType deviceType = SmartDeviceType.SmartTag;
    private LocalBroadcastManager broadcastManager = null;
    /**
     * True after onConnect. onDisconnect shows the reconnect dialog only when it is false, so the
     * deliberate disconnect into DFU mode keeps it true, while the failure paths clear it before
     * disconnecting.
     */
    private boolean IsConnectedSingleTime = false;
    private Language language = null;
    /**
     * Paths of the firmware copies written by the save methods in onCreate; startDfuUpdate and
     * StartStmDfuProcess read the files from these paths.
     */
    private String nordicBootLoaderDFUFilepath = null;
    private String nordicApplicationDFUFilepath = null;
    private String sTMApplicationDFUFilepath = null;

    /**
     * 0 means the next STM_DFU acknowledgement is answered with the 20-byte header packet; 1 means
     * it is answered with the next data chunk starting at stmOffsetPosition.
     */
    private int stmDfuPacketSequence = 0;
    /**
     * Number of image bytes already sent, advanced by each data packet's length.
     */
    private int stmOffsetPosition = 0;

    /**
     * Fires when scanDFUDevice's timer runs out before any DFU-mode device was reported; it stops
     * the scan, clears the connected flag and offers the reconnect dialog. onDeviceFound removes
     * it as soon as a DFU device appears.
     */
    private final Runnable dfuWaitAndCancel = new Runnable() {
        @Override
        public void run() {
            try {
                MyBugfender.Log.w(TAG, "dfuWaitAndCancel");
                if (mScanner != null) {
                    mScanner.stopScanDevice();
                }
                sendUpdate("DFU Scan Stop After 2 Minutes", true);
                if (progressBar != null) {
                    progressBar.setIndeterminate(false);
                }
                IsConnectedSingleTime = false;
                ConnectionRetry();
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
    };

    /**
     * Command timeout posted by executeCommand. If no reply removes it first, it reports the
     * command as timed out and disconnects; because IsConnectedSingleTime is cleared before the
     * disconnect, onDisconnect then shows the reconnect dialog.
     */
    private final Runnable cancelCommand = new Runnable() {
        @Override
        public void run() {
            try {
                MyBugfender.Log.w(TAG, "cancelCommand");
                // mCurrentCommand is assigned in the same posted runnable that schedules this
                // timeout, before the timeout is posted.
                sendUpdate(mCurrentCommand.toString() + ": Timed out", false);
                if (progressBar != null) {
                    progressBar.setIndeterminate(false);
                }
                IsConnectedSingleTime = false;
                if (connectionManager != null) {
                    connectionManager.disconnect(false);
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
    };

    /**
     * Receives DfuService broadcasts while registered, from startDfuUpdate until completion,
     * failure or onDestroy. Progress broadcasts pass their EXTRA_DATA value and part counts to
     * updateProgressBar; error broadcasts pass the error code with error set; log broadcasts fall
     * to the last branch and are only logged.
     */
    private final BroadcastReceiver mDfuUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            MyBugfender.Log.w(TAG, "mDfuUpdateReceiver");
            final String action = intent.getAction();
            MyBugfender.Log.w(TAG, "mDfuUpdateReceiver action : " + action);
            if (DfuService.BROADCAST_PROGRESS.equals(action)) {
                final int progress = intent.getIntExtra(DfuService.EXTRA_DATA, 0);
                // Parts default to 1 of 1, so a broadcast without them is shown as a single-file
                // upload percentage.
                final int currentPart = intent.getIntExtra(DfuService.EXTRA_PART_CURRENT, 1);
                final int totalParts = intent.getIntExtra(DfuService.EXTRA_PARTS_TOTAL, 1);
                updateProgressBar(progress, currentPart, totalParts, false);
            } else if (DfuService.BROADCAST_ERROR.equals(action)) {
                final int error = intent.getIntExtra(DfuService.EXTRA_DATA, 0);
                updateProgressBar(error, 0, 0, true);
            } else {
                MyBugfender.Log.w(TAG, "mDfuUpdateReceiver ELSE");
            }
        }
    };

    /**
     * The battery reset and deep sleep both send SET_DEEP_SLEEP, so this flag, set by
     * resetBatteryLevel and cleared by setDeepSleep, tells onCommandData which of the two a reply
     * answers.
     */
    private boolean resetBatteryLevelFlag = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded first because FetchData uses it for the connect-first alert text.
        language = Language.getInstance(this, LanguageUtils.getLanguageFile());
        MyBugfender.Log.w(TAG, "onCreate");
        // Window features must be requested before setContentView, which is why this comes ahead
        // of the layout.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        final String title = "AutoDFU AppVersion : " + AppInfoUtils.getAppVersion(this);
        this.setTitle(title);
        setContentView(R.layout.activity_autodfu);

        // setStatusBarColor exists only from API 21 (LOLLIPOP), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }
        mSharedPreferences_Private = getSharedPreferences("CoolerSharedpreferences", Context.MODE_PRIVATE);

        // Bound to the main looper so command timeouts, delayed steps and their UI updates all run
        // on the UI thread.
        mHandler = new Handler(getMainLooper());

        txt_devicename = (TextView) findViewById(R.id.txt_devicename);
        txt_deviceaddress = (TextView) findViewById(R.id.txt_deviceaddress);
        img_ble_status = (ImageView) findViewById(R.id.img_ble_status);
        txt_firmware = (TextView) findViewById(R.id.txt_firmware);
        txt_stmfirmware = (TextView) findViewById(R.id.txt_stmfirmware);
        txt_devicestatus = (TextView) findViewById(R.id.txt_devicestatus);
        txt_message = (TextView) findViewById(R.id.txt_message);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        img_nordicbootloader_dfu_status = (ImageView) findViewById(R.id.img_nordicbootloader_dfu_status);
        img_nordicapplication_dfu_status = (ImageView) findViewById(R.id.img_nordicapplication_dfu_status);
        img_stmapplication_dfu_status = (ImageView) findViewById(R.id.img_stmapplication_dfu_status);
        img_reset_battery_level_status = (ImageView) findViewById(R.id.img_reset_battery_level_status);
        img_deep_sleep_status = (ImageView) findViewById(R.id.img_deep_sleep_status);

        // Scanner and connection manager both report back to this activity through the callback
        // interfaces it implements.
        mScanner = new BluetoothLeScanner("AutoDFU", this, getApplicationContext(), false, false);
        connectionManager = new SmartDeviceManager(this, this);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        // Copies the three bundled firmware images to files before any connection, since
        // setDFUMode, startDfuUpdate and StartStmDfuProcess all work from file paths.
        saveNordicBootLoaderDFUFile();
        saveNordicApplicationDFUFile();
        saveSTMApplicationDFUFile();

        // The sequence starts only when a device was already chosen before this screen opened;
        // otherwise the screen stays idle.
        if (Utils.smartDeviceForDashboardActivity != null) {
            MyBugfender.Log.w(TAG, "Bluetooth Name : " + Utils.smartDeviceForDashboardActivity.getName());
            txt_devicename.setText("" + Utils.smartDeviceForDashboardActivity.getName());
            MyBugfender.Log.w(TAG, "Bluetooth MacAddress : " + Utils.smartDeviceForDashboardActivity.getAddress());
            txt_deviceaddress.setText("" + Utils.smartDeviceForDashboardActivity.getAddress());
            connect(Utils.smartDeviceForDashboardActivity);
        }
    }

    /**
     * Copies the bundled bootloader package from res/raw into BASE_FOLDER and records its path; if
     * the file does not exist afterwards, a non-cancelable alert shows the expected path. The
     * resource is looked up by name, so getIdentifier returns 0 when no raw resource has that
     * name.
     */
    private void saveNordicBootLoaderDFUFile() {
        if (!Constants.BASE_FOLDER.exists()) {
            Constants.BASE_FOLDER.mkdirs();
        }
        nordicBootLoaderDFUFilepath = Constants.BASE_FOLDER.toString() + "/dfu_smartvision_nrf52832aa_v6r1_b0_v1_3" + ".zip";
        final int resId = getResources().getIdentifier("dfu_smartvision_nrf52832aa_v6r1_b0_v1_3", "raw", getPackageName());
        DFUUtils.ResourceSaveFile(this, resId, nordicBootLoaderDFUFilepath);
        final File dfuFile = new File(nordicBootLoaderDFUFilepath);
        if (!dfuFile.exists()) {
            MyBugfender.Log.w(TAG, "Nordic Boot Loader Firmware file missing");
            final android.app.AlertDialog.Builder fileAlert = new android.app.AlertDialog.Builder(this);
            fileAlert.setTitle("Nordic Boot Loader Firmware file missing");
            fileAlert.setMessage(dfuFile.toString());
            fileAlert.setCancelable(false);
            fileAlert.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                @Override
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

    /**
     * Same copy-and-check as saveNordicBootLoaderDFUFile, for the application package zip.
     */
    private void saveNordicApplicationDFUFile() {
        if (!Constants.BASE_FOLDER.exists()) {
            Constants.BASE_FOLDER.mkdirs();
        }
        nordicApplicationDFUFilepath = Constants.BASE_FOLDER.toString() + "/smartvision_nrf52832aa_v6r2_b0_v2_20" + ".zip";
        final int resId = getResources().getIdentifier("smartvision_nrf52832aa_v6r2_b0_v2_20", "raw", getPackageName());
        DFUUtils.ResourceSaveFile(this, resId, nordicApplicationDFUFilepath);
        final File dfuFile = new File(nordicApplicationDFUFilepath);
        if (!dfuFile.exists()) {
            MyBugfender.Log.w(TAG, "Nordic Application Firmware file missing");
            final android.app.AlertDialog.Builder fileAlert = new android.app.AlertDialog.Builder(this);
            fileAlert.setTitle("Nordic Application Firmware file missing");
            fileAlert.setMessage(dfuFile.toString());
            fileAlert.setCancelable(false);
            fileAlert.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                @Override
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

    /**
     * Same copy-and-check for the STM image, a .bin that StartStmDfuProcess reads and sends itself
     * in 20-byte packets instead of passing it to DfuService.
     */
    private void saveSTMApplicationDFUFile() {
        if (!Constants.BASE_FOLDER.exists()) {
            Constants.BASE_FOLDER.mkdirs();
        }
        sTMApplicationDFUFilepath = Constants.BASE_FOLDER.toString() + "/smartvision_stm_v6r2_v1_31" + ".bin";
        final int resId = getResources().getIdentifier("smartvision_stm_v6r2_v1_31", "raw", getPackageName());
        DFUUtils.ResourceSaveFile(this, resId, sTMApplicationDFUFilepath);
        final File dfuFile = new File(sTMApplicationDFUFilepath);
        if (!dfuFile.exists()) {
            MyBugfender.Log.w(TAG, "STM Application Firmware file missing");
            final android.app.AlertDialog.Builder fileAlert = new android.app.AlertDialog.Builder(this);
            fileAlert.setTitle("STM Application Firmware file missing");
            fileAlert.setMessage(dfuFile.toString());
            fileAlert.setCancelable(false);
            fileAlert.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                @Override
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
     * Shows connection state through the label, icon tint and icon; every caller here runs it on
     * the UI thread.
     */
    private void IsConnected(boolean status) {
        if (status) {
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
     * Starts a fresh pass over the whole sequence: retry counters, the battery flag, the connected
     * flag and dfuMode are all reset so setDFUMode re-evaluates every stage after onConnect. The
     * password is looked up by device address before connecting.
     */
    private void connect(SmartDevice device) {
        MyBugfender.Log.w(TAG, "connect");
        try {
            commandCountModel.setSTM_DFU_Count(0);
            commandCountModel.setFirmware_Detail_Count(0);
            commandCountModel.setReset_Battery_Level_Count(0);
            commandCountModel.setDeep_Sleep_Count(0);
            resetBatteryLevelFlag = false;
            IsConnectedSingleTime = false;
            dfuMode = DFUMode.NONE;
            progressBar.setIndeterminate(true);
            IsConnected(false);
            if (device != null) {
                device.setPassword(Utils.getBLEPassword(getApplicationContext(), device.getAddress(), null));
                sendUpdate("Connecting to:" + device.getSerialNumber(), true);
                if (connectionManager != null) {
                    connectionManager.connect(device);
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    @Override
    public void onConnect(final SmartDevice device) {
        sendUpdate("Connected", true);
        MyBugfender.Log.w(TAG, "onConnect");
        deviceType = device.getDeviceType();
        IsConnectedSingleTime = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    IsConnected(true);
                    if (progressBar != null) {
                        progressBar.setIndeterminate(false);
                    }
                    if (connectionManager != null) {
                        setDFUMode();
                    }
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            }//run()
        });//runOnUiThread
    }

    /**
     * Shows both firmware versions, marks each stage pending (orange) or done (green), and sets
     * dfuMode to the first pending stage in the order bootloader, application, STM, since each
     * check assigns only while dfuMode is still NONE. For example, with the bootloader flagged
     * done and both version checks reporting an upgrade, dfuMode becomes APPLICATION and the STM
     * stage waits for a later pass. Does nothing without a stored device and a manager.
     */
    private void setDFUMode() {
        MyBugfender.Log.d(TAG, "setDFUMode");
        if (connectionManager != null && Utils.smartDeviceForDashboardActivity != null) {
            MyBugfender.Log.w(TAG, "Firmware : " + connectionManager.getFirmwareNumber());
            txt_firmware.setText("Firmware : " + connectionManager.getFirmwareNumber());
            MyBugfender.Log.w(TAG, "STM Firmware : " + connectionManager.getSTMFirmwareNumber());
            txt_stmfirmware.setText("STM Firmware : " + connectionManager.getSTMFirmwareNumber());

            // Colons are stripped because the address becomes part of a preferences key.
            String MacAddress = "";
            if (Utils.smartDeviceForDashboardActivity.getAddress() == null) {
                MacAddress = "";
            } else {
                MacAddress = Utils.smartDeviceForDashboardActivity.getAddress().replace(":", "");
            }
            // The bootloader stage has no version check: it stays pending until updateProgressBar
            // stores false under sp_bl_dfu_ plus the address, and the default true makes it
            // pending for any device not yet recorded in these preferences.
            if (mSharedPreferences_Private.getBoolean(String.format("sp_bl_dfu_%s", MacAddress), true)) {
                img_nordicbootloader_dfu_status.setColorFilter(getResources().getColor(R.color.orange));
                img_nordicbootloader_dfu_status.setImageResource(R.drawable.ic_pending_black_24dp);
                if (dfuMode == DFUMode.NONE) {
                    dfuMode = DFUMode.BOOTLOADER;
                }
            } else {
                img_nordicbootloader_dfu_status.setColorFilter(getResources().getColor(R.color.green));
                img_nordicbootloader_dfu_status.setImageResource(R.drawable.ic_ok_black_24dp);
            }

            // The 2.2f and 1.31f arguments go to the manager's own version comparison; its result
            // alone decides whether the stage is pending.
            if (connectionManager.isFirmwareUpgradeAvailable(2.2f)) {
                img_nordicapplication_dfu_status.setColorFilter(getResources().getColor(R.color.orange));
                img_nordicapplication_dfu_status.setImageResource(R.drawable.ic_pending_black_24dp);
                if (dfuMode == DFUMode.NONE) {
                    dfuMode = DFUMode.APPLICATION;
                }
            } else {
                img_nordicapplication_dfu_status.setColorFilter(getResources().getColor(R.color.green));
                img_nordicapplication_dfu_status.setImageResource(R.drawable.ic_ok_black_24dp);
            }

            if (connectionManager.isSTMFirmwareUpgradeAvailable(1.31f)) {
                img_stmapplication_dfu_status.setColorFilter(getResources().getColor(R.color.orange));
                img_stmapplication_dfu_status.setImageResource(R.drawable.ic_pending_black_24dp);
                if (dfuMode == DFUMode.NONE) {
                    dfuMode = DFUMode.STM;
                }
            } else {
                img_stmapplication_dfu_status.setColorFilter(getResources().getColor(R.color.green));
                img_stmapplication_dfu_status.setImageResource(R.drawable.ic_ok_black_24dp);
            }

            // Package stages first ask the device to switch into DFU mode; the STM stage uses the
            // existing link and starts at packet sequence 0 so the first acknowledgement is
            // answered with the header.
            if (dfuMode != DFUMode.NONE) {
                if (dfuMode == DFUMode.BOOTLOADER || dfuMode == DFUMode.APPLICATION) {
                    if (progressBar != null) {
                        progressBar.setIndeterminate(true);
                    }
                    FetchData(Commands.SET_DEVICE_IN_DFU, null);
                } else if (dfuMode == DFUMode.STM) {
                    if (sTMApplicationDFUFilepath != null) {
                        if (progressBar != null) {
                            progressBar.setIndeterminate(true);
                        }
                        final File dfuFile = new File(sTMApplicationDFUFilepath);
                        // STM_DFU is sent only when the copied image exists.
                        if (dfuFile.exists()) {
                            stmDfuPacketSequence = 0;
                            FetchData(Commands.STM_DFU, null);
                        }
                    }
                }
            } else {
                // With no stage pending, the DfuService receiver is released and the battery
                // reset, the first of the two closing commands, begins.
                sendUpdate("All Firmware Uptodate.", true);
                broadcastUnRegister();
                resetBatteryLevel();
            }
        }
    }

    /**
     * Uses the local broadcast manager, so only broadcasts sent through it inside this app reach
     * the receiver.
     */
    private void broadcastRegister() {
        try {
            broadcastManager.registerReceiver(mDfuUpdateReceiver, makeDfuUpdateIntentFilter());
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Called after completion, failure, the all-up-to-date case and in onDestroy, so it can run
     * more than once; any exception is only logged.
     */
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
                    if (mHandler != null) {
                        mHandler.removeCallbacks(cancelCommand);
                    }
                    sendUpdate("Disconnected.", true);
                    IsConnected(false);
                    if (dfuMode == DFUMode.BOOTLOADER) {
                        sendUpdate("Start Bootloader DFU Scanning", true);
                        scanDFUDevice();
                    } else if (dfuMode == DFUMode.APPLICATION) {
                        sendUpdate("Start Application DFU Scanning", true);
                        scanDFUDevice();
                    } else {
                        if (progressBar != null) {
                            progressBar.setIndeterminate(false);
                        }
                    }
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
    public void onData(Commands commands, ArrayList<BLETagModel> dataList, ByteArrayOutputStream rawData) {
        MyBugfender.Log.w(TAG, "onData");
    }

    @Override
    public void onDataProgress(int currentIndex, int totalCount) {
        MyBugfender.Log.w(TAG, "onDataProgress");
    }

    @Override
    public void onCommandData(final ArrayList<CommandDataModel> listData, ByteArrayOutputStream rawData) {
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
                        for (CommandDataModel cmd : listData) {
                            // Status 1 means the device accepted; disconnecting with the connected
                            // flag still true makes onDisconnect start the DFU scan. On failure
                            // dfuMode is cleared and the flag dropped, so onDisconnect shows the
                            // retry dialog instead.
                            if (cmd.Command == Commands.SET_DEVICE_IN_DFU) {
                                if (cmd.StatusId == 1) {
                                    MyBugfender.Log.w(TAG, "onCommandData SET_DEVICE_IN_DFU True");
                                    connectionManager.disconnect(false);
                                } else {
                                    MyBugfender.Log.w(TAG, "onCommandData SET_DEVICE_IN_DFU Command Fail");
                                    dfuMode = DFUMode.NONE;
                                    IsConnectedSingleTime = false;
                                    connectionManager.disconnect(false);
                                }
                                break;
                            } else if (cmd.Command == Commands.STM_DFU) {
                                // Any status of 1 or more acknowledges the last STM packet and
                                // triggers the next one. A failure restarts the whole upload from
                                // the header until the retry count reaches getMAX_COUNT(), then
                                // the stage is aborted.
                                if (cmd.StatusId >= 1) {
                                    commandCountModel.setSTM_DFU_Count(0);
                                    MyBugfender.Log.w(TAG, "onCommandData STM_DFU");
                                    StartStmDfuProcess();
                                } else {
                                    commandCountModel.Increment_STM_DFU_Count();
                                    MyBugfender.Log.w(TAG, "onCommandData STM DFU Command Fail " + commandCountModel.getSTM_DFU_Count() + " Time");
                                    if (commandCountModel.getSTM_DFU_Count() < commandCountModel.getMAX_COUNT()) {
                                        sendUpdate("STM DFU Command Fail Retry", true);
                                        // Back to sequence 0 so the retry resends the header and
                                        // restarts from offset 0.
                                        stmDfuPacketSequence = 0;
                                        FetchData(Commands.STM_DFU, null);
                                    } else {
                                        errorOccurWhileSTM("onCommandData STM DFU Command Fail");
                                    }
                                }
                                break;
                            } else if (cmd.Command == Commands.FIRMWARE_DETAIL) {
                                // Requested after the STM upload; a successful reply reruns
                                // setDFUMode with fresh versions so any remaining stage, or the
                                // closing battery reset, follows.
                                if (cmd.StatusId == 1) {
                                    commandCountModel.setFirmware_Detail_Count(0);
                                    MyBugfender.Log.w(TAG, "onCommandData FIRMWARE_DETAIL");
                                    setDFUMode();
                                } else {
                                    commandCountModel.Increment_Firmware_Detail_Count();
                                    MyBugfender.Log.w(TAG, "onCommandData FIRMWARE_DETAIL Command Fail " + commandCountModel.getFirmware_Detail_Count() + " Time");
                                    if (commandCountModel.getFirmware_Detail_Count() < commandCountModel.getMAX_COUNT()) {
                                        FetchData(Commands.FIRMWARE_DETAIL, null);
                                    } else {
                                        sendUpdate("FIRMWARE_DETAIL Command Fail", true);
                                    }
                                }
                                break;
                            } else if (cmd.Command == Commands.SET_DEEP_SLEEP) {
                                // The same command answers both closing steps;
                                // resetBatteryLevelFlag says which one was sent.
                                if (resetBatteryLevelFlag) {
                                    if (cmd.StatusId == 1) {
                                        MyBugfender.Log.w(TAG, "onCommandData Reset_Battery_Level");
                                        commandCountModel.setReset_Battery_Level_Count(0);
                                        if (progressBar != null) {
                                            progressBar.setIndeterminate(false);
                                        }
                                        if (Utils.smartDeviceForDashboardActivity != null) {
                                            String MacAddress;
                                            if (Utils.smartDeviceForDashboardActivity.getAddress() == null) {
                                                MacAddress = "";
                                            } else {
                                                MacAddress = Utils.smartDeviceForDashboardActivity.getAddress().replace(":", "");
                                            }
                                            // The done icon and the following deep sleep step
                                            // happen only while no update stage is active.
                                            if (dfuMode == DFUMode.NONE) {
                                                img_reset_battery_level_status.setColorFilter(getResources().getColor(R.color.green));
                                                img_reset_battery_level_status.setImageResource(R.drawable.ic_ok_black_24dp);
                                                sendUpdate("Reset Battery Level Of Device", true);
                                                setDeepSleep();
                                            }
                                        }
                                    } else {
                                        commandCountModel.Increment_Reset_Battery_Level_Count();
                                        MyBugfender.Log.w(TAG, "onCommandData Reset_Battery_Level Command Fail " + commandCountModel.getReset_Battery_Level_Count() + " Time");
                                        if (commandCountModel.getReset_Battery_Level_Count() < commandCountModel.getMAX_COUNT()) {
                                            // resetBatteryLevel sets the flag again, so the reply
                                            // to the resend is still routed to this branch.
                                            resetBatteryLevel();
                                        } else {
                                            img_reset_battery_level_status.setColorFilter(getResources().getColor(R.color.coke_red));
                                            img_reset_battery_level_status.setImageResource(R.drawable.ic_cancel_black_24dp);
                                            sendUpdate("Device Fail To Reset Battery Level", true);
                                        }
                                    }
                                } else {
                                    // Reply to the final deep sleep command; success ends the
                                    // sequence, and failures resend until getMAX_COUNT() is
                                    // reached.
                                    if (cmd.StatusId == 1) {
                                        MyBugfender.Log.w(TAG, "onCommandData SET_DEEP_SLEEP");
                                        commandCountModel.setDeep_Sleep_Count(0);
                                        if (progressBar != null) {
                                            progressBar.setIndeterminate(false);
                                        }
                                        if (Utils.smartDeviceForDashboardActivity != null) {
                                            String MacAddress;
                                            if (Utils.smartDeviceForDashboardActivity.getAddress() == null) {
                                                MacAddress = "";
                                            } else {
                                                MacAddress = Utils.smartDeviceForDashboardActivity.getAddress().replace(":", "");
                                            }
                                            if (dfuMode == DFUMode.NONE) {
                                                img_deep_sleep_status.setColorFilter(getResources().getColor(R.color.green));
                                                img_deep_sleep_status.setImageResource(R.drawable.ic_ok_black_24dp);
                                                sendUpdate("Device Gone On Deep Sleep", true);
                                            }
                                        }
                                    } else {
                                        commandCountModel.Increment_Deep_Sleep_Count();
                                        MyBugfender.Log.w(TAG, "onCommandData SET_DEEP_SLEEP Command Fail " + commandCountModel.getDeep_Sleep_Count() + " Time");
                                        if (commandCountModel.getDeep_Sleep_Count() < commandCountModel.getMAX_COUNT()) {
                                            setDeepSleep();
                                        } else {
                                            img_deep_sleep_status.setColorFilter(getResources().getColor(R.color.coke_red));
                                            img_deep_sleep_status.setImageResource(R.drawable.ic_cancel_black_24dp);
                                            sendUpdate("Device Fail To Gone Deep Sleep", true);
                                        }
                                    }
                                }
                                break;
                            }
                        }//for
                    }
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            }//run()
        });//runOnUiThread
    }

    @Override
    public void onImageDownload(ByteArrayOutputStream rawData, Boolean completed, int packetId, int packetCount) {
        MyBugfender.Log.w(TAG, "onImageDownload");
    }

    @Override
    public void onUpdate(String message) {
        MyBugfender.Log.w(TAG, "onUpdate");
        sendUpdate(message, false);
    }

    @Override
    public void onUpdateRssi(int rssi, int level, String strength) {
    }

    /**
     * Shown after timeouts, failed commands, a lost link or a missed DFU device, and only while a
     * stored device exists. Yes rescans for that device by address and reconnects; Close ends the
     * activity.
     */
    private synchronized void ConnectionRetry() {
        try {
            if (Utils.smartDeviceForDashboardActivity != null) {
                final AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle("Device is not connected ! ")
                        .setCancelable(false)
                        .setMessage("Are you sure you want to connect again?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // scanToConnect also clears dfuMode, so the reconnect restarts
                                    // stage selection from the beginning.
                                    scanToConnect();
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    MyBugfender.Log.e(TAG, e);
                                }
                            }
                        }).setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    if (progressBar != null) {
                                        progressBar.setIndeterminate(false);
                                    }
                                    dialog.dismiss();
                                    AutoDFU.this.finish();
                                } catch (Exception e) {
                                    MyBugfender.Log.e(TAG, e);
                                }
                            }
                        }).create();
                // Neither back nor an outside touch dismisses it, so one of the two buttons must
                // be chosen.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Entry point for sending a command: with no stored device or manager it shows a connect-first
     * alert, and with a manager that is not ready it offers the reconnect dialog instead of
     * sending. Each command used here gets fetchDataTimeout (120000 ms); any other would get
     * defaultCommandTimeout (3000 ms).
     */
    private void FetchData(Commands command, byte[] param) {
        if (Utils.smartDeviceForDashboardActivity != null && connectionManager != null) {
            if (!connectionManager.isReady()) {
                ConnectionRetry();
            } else {
                int timeout = defaultCommandTimeout;
                if (command == Commands.SET_DEVICE_IN_DFU) {
                    timeout = fetchDataTimeout;
                } else if (command == Commands.STM_DFU) {
                    timeout = fetchDataTimeout;
                } else if (command == Commands.FIRMWARE_DETAIL) {
                    timeout = fetchDataTimeout;
                } else if (command == Commands.SET_DEEP_SLEEP) {
                    timeout = fetchDataTimeout;
                } else {
                    timeout = defaultCommandTimeout;
                }
                // The sendUpdate argument is false, so these commands are logged rather than
                // toasted.
                executeCommand(command, param, timeout, false);
            }
        } else {
            Common.showAlertDialog(getString(R.string.application_name), language.get("ConnectDeviceFirst", "Please connect device first."), this, false);
        }
    }

    /**
     * Posts the send onto mHandler with no delay so mCurrentCommand and the timeout are always set
     * on the main thread. Each call first removes any pending cancelCommand, so only the newest
     * command can time out; a timeout of 0, as StartStmDfuProcess passes, leaves no timer at all.
     * The sendUpdate flag only chooses between a toast-and-message update and a log line.
     */
    private synchronized void executeCommand(final Commands command, final byte[] data, final Integer timeout, final boolean sendUpdate) {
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
        }, 0);
    }

    /**
     * Hands the selected package to DfuService for the device found in DFU mode. It is called only
     * from onDeviceFound in BOOTLOADER or APPLICATION mode, the two modes that assign a file path
     * below. The receiver is registered before the service starts so early progress broadcasts are
     * received.
     */
    private synchronized void startDfuUpdate(SmartDevice device) {
        MyBugfender.Log.w(TAG, "startDfuUpdate");
        sendUpdate("DFU Process do for DeviceName : " + device.getName() + " MacAddress : " + device.getAddress(), true);
        broadcastRegister();
        final Intent service = new Intent(this, DfuService.class);
        // Service notifications are turned off; progress reaches this screen only through the
        // local broadcasts.
        service.putExtra(DfuService.EXTRA_DISABLE_NOTIFICATION, true);
        service.putExtra(DfuService.EXTRA_DEVICE_ADDRESS, device.getAddress());
        service.putExtra(DfuService.EXTRA_DEVICE_NAME, device.getName());
        String DFUFilePath = null;
        if (dfuMode == DFUMode.BOOTLOADER) {
            DFUFilePath = nordicBootLoaderDFUFilepath;
        } else if (dfuMode == DFUMode.APPLICATION) {
            DFUFilePath = nordicApplicationDFUFilepath;
        }
        // A .zip path is sent as ZIP with automatic type detection, any other path as a raw
        // application binary; both packages copied in onCreate end in .zip.
        if (DFUFilePath.indexOf(".zip") > -1) {
            service.putExtra(DfuService.EXTRA_FILE_MIME_TYPE, DfuService.MIME_TYPE_ZIP);
            service.putExtra(DfuService.EXTRA_FILE_TYPE, DfuService.TYPE_AUTO);
        } else {
            service.putExtra(DfuService.EXTRA_FILE_MIME_TYPE, DfuService.MIME_TYPE_OCTET_STREAM);
            service.putExtra(DfuService.EXTRA_FILE_TYPE, DfuService.TYPE_APPLICATION);
        }
        service.putExtra(DfuService.EXTRA_FILE_PATH, DFUFilePath);
        startService(service);
    }

    /**
     * Turns DfuService progress values into status text; the named cases are the service's stage
     * constants, and anything else is either an error code or an upload percentage.
     */
    private void updateProgressBar(final int progress, final int part, final int total, final boolean error) {
        MyBugfender.Log.w(TAG, "updateProgressBar progress : " + progress + " part : " + part + " total : " + total + " error : " + error);
        switch (progress) {
            case DfuService.PROGRESS_CONNECTING:
                if (progressBar != null) {
                    progressBar.setIndeterminate(true);
                }
                sendUpdate(getString(R.string.dfu_status_connecting), true);
                break;
            case DfuService.PROGRESS_STARTING:
                sendUpdate(getString(R.string.dfu_status_starting), true);
                break;
            case DfuService.PROGRESS_ENABLING_DFU_MODE:
                sendUpdate(getString(R.string.dfu_status_switching_to_dfu), true);
                break;
            case DfuService.PROGRESS_VALIDATING:
                sendUpdate(getString(R.string.dfu_status_validating), true);
                break;
            case DfuService.PROGRESS_DISCONNECTING:
                sendUpdate(getString(R.string.dfu_status_disconnecting), true);
                break;
            case DfuService.PROGRESS_COMPLETED:
                // Ignored once dfuMode is NONE, which scanToConnect sets below, so a completion
                // arriving after the rescan began does nothing.
                if (dfuMode != DFUMode.NONE) {
                    sendUpdate(getString(R.string.dfu_status_completed), true);
                    broadcastUnRegister();
                    if (progressBar != null) {
                        progressBar.setIndeterminate(false);
                    }
                    if (Utils.smartDeviceForDashboardActivity != null) {
                        String MacAddress;
                        if (Utils.smartDeviceForDashboardActivity.getAddress() == null) {
                            MacAddress = "";
                        } else {
                            MacAddress = Utils.smartDeviceForDashboardActivity.getAddress().replace(":", "");
                        }
                        // Only the bootloader stage is persisted, under the same key setDFUMode
                        // reads, so it is skipped on the next pass; the application stage is
                        // judged again from the firmware version after reconnecting.
                        if (dfuMode == DFUMode.BOOTLOADER) {
                            SharedPreferences.Editor mEditor = mSharedPreferences_Private.edit();
                            mEditor.putBoolean(String.format("sp_bl_dfu_%s", MacAddress), false);
                            // commit writes synchronously, so the flag is stored before the rescan
                            // can reconnect and read it.
                            mEditor.commit();
                            img_nordicbootloader_dfu_status.setColorFilter(getResources().getColor(R.color.green));
                            img_nordicbootloader_dfu_status.setImageResource(R.drawable.ic_ok_black_24dp);
                            sendUpdate("After DFU Bootloader Done, Now Rescan Device", true);
                        } else if (dfuMode == DFUMode.APPLICATION) {
                            img_nordicapplication_dfu_status.setColorFilter(getResources().getColor(R.color.green));
                            img_nordicapplication_dfu_status.setImageResource(R.drawable.ic_ok_black_24dp);
                            sendUpdate("After DFU Application Done, Now Rescan Device", true);
                        }
                        // Rescans by address to reconnect once the device runs its new firmware,
                        // which starts the next pass of setDFUMode.
                        scanToConnect();
                    }
                }
                break;
            case DfuService.PROGRESS_ABORTED:
                sendUpdate(getString(R.string.dfu_status_aborted), true);
                break;
            default:
                // Errors count only while a stage is active: the matching icon turns red and the
                // device is rescanned and reconnected, which reruns stage selection and can
                // attempt the same stage again.
                if (error) {
                    if (dfuMode != DFUMode.NONE) {
                        sendUpdate("DFU firmware update process failed. Error : " + progress, false);
                        broadcastUnRegister();
                        if (dfuMode == DFUMode.BOOTLOADER) {
                            img_nordicbootloader_dfu_status.setColorFilter(getResources().getColor(R.color.coke_red));
                            img_nordicbootloader_dfu_status.setImageResource(R.drawable.ic_cancel_black_24dp);
                        } else if (dfuMode == DFUMode.APPLICATION) {
                            img_nordicapplication_dfu_status.setColorFilter(getResources().getColor(R.color.coke_red));
                            img_nordicapplication_dfu_status.setImageResource(R.drawable.ic_cancel_black_24dp);
                        }
                        sendUpdate("After DFU Update Failed Scan Device Again and Reconnect", true);
                        scanToConnect();
                    }
                } else {
                    if (progressBar != null) {
                        progressBar.setIndeterminate(true);
                    }
                    // A multi-part package shows the part counter, for example part 1 of 2; a
                    // single part shows the progress value through R.string.progress.
                    if (total > 1) {
                        sendUpdate(getString(R.string.dfu_status_uploading_part, part, total), false);
                    } else {
                        sendUpdate(getString(R.string.dfu_status_uploading) + "\t" + getString(R.string.progress, progress), false);
                    }
                }
                break;
        }
    }

    /**
     * Includes BROADCAST_LOG, which mDfuUpdateReceiver only logs.
     */
    private static IntentFilter makeDfuUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DfuService.BROADCAST_PROGRESS);
        intentFilter.addAction(DfuService.BROADCAST_ERROR);
        intentFilter.addAction(DfuService.BROADCAST_LOG);
        return intentFilter;
    }

    /**
     * Restarts scanning for devices in DFU mode and arms dfuWaitAndCancel after 120000 / 10 =
     * 12000 ms; onDeviceFound removes that timer once a DFU device is reported. The DfuDevices
     * scan type is what sends results into the DFU branch of onDeviceFound.
     */
    private void scanDFUDevice() {
        if (mScanner != null) {
            mScanner.stopScanDevice();
            if (mHandler != null) {
                mHandler.postDelayed(dfuWaitAndCancel, 120000 / 10);
            }
            if (progressBar != null) {
                progressBar.setIndeterminate(true);
            }
            mScanner.startScanDevice(-1, true, ScanType.DfuDevices);
        }
    }

    /**
     * Clears dfuMode before scanning because onDeviceFound reconnects from a SCAN_DEVICE scan only
     * when dfuMode is NONE.
     */
    private void scanToConnect() {
        dfuMode = DFUMode.NONE;
        if (mScanner != null) {
            mScanner.stopScanDevice();
            if (progressBar != null) {
                progressBar.setIndeterminate(true);
            }
            mScanner.startScanDevice(-1, true, DFUConstants.SCAN_DEVICE);
        }
    }

    /*STM Upgrade*/
    private void StartStmDfuProcess() {
        // Sends one STM packet per call, each answered by an STM_DFU reply that calls this again.
        // Sequence 0 sends a 20-byte header: file size (4 bytes, big-endian), packet count (2),
        // CRC over the whole image seeded with 0xFFFF (2) and 12 zero bytes. Later calls send the
        // next 20 bytes from stmOffsetPosition, zero-padded. When nothing is left, success is
        // reported after 10 s and FIRMWARE_DETAIL is requested. An exception or an empty path ends
        // in errorOccurWhileSTM.
        if (!TextUtils.isEmpty(sTMApplicationDFUFilepath)) {
            final File stmDfuFile = new File(sTMApplicationDFUFilepath);
            final int fileSize = (int) stmDfuFile.length();
            try {
                final File file = new File(stmDfuFile.getAbsolutePath());
                FileInputStream fis = new FileInputStream(file);
                if (stmDfuPacketSequence == 0) {
                    /*Send File Details*/
                    stmDfuPacketSequence = 1;
                    stmOffsetPosition = 0;
                    // The whole image is read into memory here only to compute the CRC; the data
                    // packets reopen and reread the file.
                    final byte[] buffer = new byte[fileSize];
                    final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    fis.read(buffer);
                    fis.close();
                    ByteBuffer tempBuffer;
                    /*Size*/
                    tempBuffer = ByteBuffer.allocate(4);
                    tempBuffer.order(ByteOrder.BIG_ENDIAN);
                    tempBuffer.putInt(fileSize);
                    outputStream.write(tempBuffer.array());
                    /*NoOfPackets*/
                    short noOfPackets = (short) (fileSize / 20);
                    // Packet count is the size divided by 20, rounded up: for 45 bytes, 45 / 20 =
                    // 2 and 45 / 20f = 2.25 leaves a fraction, so the count becomes 2 + 1 = 3; for
                    // 40 bytes it stays 2.
                    if (((Float) (fileSize / (float) 20) % 1) != 0) {
                        noOfPackets = (short) (Math.round(fileSize / 20) + 1);
                    }
                    tempBuffer = ByteBuffer.allocate(2);
                    tempBuffer.order(ByteOrder.BIG_ENDIAN);
                    tempBuffer.putShort(noOfPackets);
                    outputStream.write(tempBuffer.array());
                    /*CRC*/
                    short crc = (short) Common.getCRC(0xFFFF, buffer);
                    // The CRC from Common.getCRC, cast to a short, is written big-endian like the
                    // other header fields.
                    tempBuffer = ByteBuffer.allocate(2);
                    tempBuffer.order(ByteOrder.BIG_ENDIAN);
                    tempBuffer.putShort(crc);
                    outputStream.write(tempBuffer.array());
                    /*Fill Rest Of Packet*/
                    byte[] fillBuffer = new byte[12];
                    // Twelve zero bytes pad the 4 + 2 + 2 = 8 header bytes to the same 20-byte
                    // length as the data packets.
                    outputStream.write(fillBuffer);
                    // Timeout 0 removes the STM_DFU timer armed by FetchData and arms none; the
                    // next step waits only on the device's reply.
                    executeCommand(Commands.STM_DFU, outputStream.toByteArray(), 0, false);
                } else {
                    int dataLen;
                    // Chunk length is the smaller of 20 and the bytes left: for a 45-byte image
                    // the offsets run 0, 20, 40, and the last chunk is 5 bytes followed by 15 zero
                    // bytes.
                    if ((fileSize - stmOffsetPosition) > 20) {
                        dataLen = 20;
                    } else {
                        dataLen = fileSize - stmOffsetPosition;
                    }
                    if (dataLen > 0) {
                        byte[] dataBuffer = new byte[dataLen];
                        // Each call opens the file anew and skips to the offset, so no stream is
                        // held between packets.
                        fis.skip(stmOffsetPosition);
                        fis.read(dataBuffer, 0, dataBuffer.length);
                        fis.close();

                        final ByteArrayOutputStream dataOutputStream = new ByteArrayOutputStream();
                        if (dataBuffer.length < 20) {
                            byte[] fillBuffer = new byte[20 - dataLen];
                            dataOutputStream.write(dataBuffer);
                            dataOutputStream.write(fillBuffer);
                        } else {
                            dataOutputStream.write(dataBuffer);
                        }
                        // The offset moves by the real data length, not the padded 20, so the
                        // progress text ends at exactly fileSize.
                        stmOffsetPosition += dataLen;
                        sendUpdate("Uploading STM Firmware File " + stmOffsetPosition + "/" + fileSize, false);
                        executeCommand(Commands.STM_DFU, dataOutputStream.toByteArray(), 0, false);
                    } else {
                        fis.close();
                        stmDfuPacketSequence = 0;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                img_stmapplication_dfu_status.setColorFilter(getResources().getColor(R.color.green));
                                img_stmapplication_dfu_status.setImageResource(R.drawable.ic_ok_black_24dp);
                                if (progressBar != null) {
                                    progressBar.setIndeterminate(false);
                                }
                                sendUpdate("STM successfully uploaded", true);
                                // Clearing dfuMode lets setDFUMode, reached through the
                                // FIRMWARE_DETAIL reply, choose again from scratch.
                                dfuMode = DFUMode.NONE;
                                FetchData(Commands.FIRMWARE_DETAIL, null);
                            }
                        }, 10000);
                    }
                }
                // Returns on success so only failures reach errorOccurWhileSTM below.
                return;
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
        errorOccurWhileSTM("Error While Upgrading STM");
    }

    /**
     * Ends the STM stage: resets the packet sequence so a later attempt starts with the header,
     * marks the icon red, and disconnects with the connected flag cleared so onDisconnect offers
     * the reconnect dialog.
     */
    private void errorOccurWhileSTM(String error) {
        IsConnectedSingleTime = false;
        stmDfuPacketSequence = 0;
        img_stmapplication_dfu_status.setColorFilter(getResources().getColor(R.color.coke_red));
        img_stmapplication_dfu_status.setImageResource(R.drawable.ic_cancel_black_24dp);
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
        }
        sendUpdate(error, true);
        if (connectionManager != null) {
            connectionManager.disconnect(false);
        }
    }

    /**
     * Logs the text, then on the UI thread shows it in the message line and, when showToast is
     * true, as a short toast; callers on any thread can use it.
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

    @Override
    public void onDeviceFound(BluetoothLeScanner scanner, BluetoothLeDeviceStore mDeviceStore, SmartDevice smartDevice, Context con, boolean EnableWellingtonScan, SmartDeviceModel mSmartDeviceAdapter) {
        MyBugfender.Log.w(TAG, "onDeviceFound");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (smartDevice != null && mDeviceStore != null) {
                        if (scanner.getScanType() == ScanType.DfuDevices) {
                            if (mHandler != null) {
                                mHandler.removeCallbacks(dfuWaitAndCancel);
                            }
                            if (dfuMode != DFUMode.NONE) {
                                String macAddress = smartDevice.getAddress();
                                MyBugfender.Log.w(TAG, "DFU Device MACAddress : " + macAddress);
                                if (progressBar != null) {
                                    progressBar.setIndeterminate(false);
                                }
                                if (mScanner != null) {
                                    mScanner.stopScanDevice();
                                }
                                if (dfuMode == DFUMode.BOOTLOADER) {
                                    startDfuUpdate(smartDevice);
                                } else if (dfuMode == DFUMode.APPLICATION) {
                                    startDfuUpdate(smartDevice);
                                } else if (dfuMode == DFUMode.STM) {

                                } else if (dfuMode == DFUMode.NONE) {

                                }
                            } else {
                                MyBugfender.Log.w(TAG, "onDeviceFound But DFU Mode NONE");
                            }
                        } else if (scanner.getScanType() == DFUConstants.SCAN_DEVICE) {
                            if (dfuMode == DFUMode.NONE) {
                                // Matching by address lets the device be recognised again after it
                                // restarted with new firmware.
                                if (Utils.smartDeviceForDashboardActivity != null && Utils.smartDeviceForDashboardActivity.getAddress().equals(smartDevice.getAddress())) {
                                    String macAddress = smartDevice.getAddress();
                                    MyBugfender.Log.w(TAG, "After DFU Device Available MACAddress : " + macAddress);
                                    if (progressBar != null) {
                                        progressBar.setIndeterminate(false);
                                    }
                                    if (mScanner != null) {
                                        mScanner.stopScanDevice();
                                    }
                                    // The freshly scanned object replaces the stored one before
                                    // connecting, so later code reads the current device.
                                    Utils.smartDeviceForDashboardActivity = smartDevice;
                                    connect(Utils.smartDeviceForDashboardActivity);
                                }
                            } else {
                                MyBugfender.Log.w(TAG, "onDeviceFound But DFU Mode Not NONE");
                            }
                        } else {
                            MyBugfender.Log.w(TAG, "onDeviceFound Scan Type Not Found.");
                        }
                    }
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            }
        });
    }

    @Override
    public void onScanFinished(BluetoothLeScanner scanner, BluetoothLeDeviceStore mDeviceStore, Context con, boolean EnableWellingtonScan) {
        MyBugfender.Log.w(TAG, "onScanFinished");
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
        }
    }

    @Override
    protected void onDestroy() {
        MyBugfender.Log.w(TAG, "onDestroy");
        if (mScanner != null) {
            mScanner.stopScanDevice();
            mScanner.onDestroy();
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(cancelCommand);
            mHandler.removeCallbacks(dfuWaitAndCancel);
            mHandler.removeCallbacksAndMessages(null);
        }
        broadcastUnRegister();
        try {
            if (connectionManager != null) {
                connectionManager.onDestroy();
                // Nulling the manager makes the null checks in any later callback skip it.
                connectionManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.autodfu, menu);
        // The logout item of the shared menu is hidden on this screen.
        menu.findItem(R.id.action_logout).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the information item is handled; every selection still reaches the superclass.
        switch (item.getItemId()) {
            case R.id.action_information:
                DFUUtils.ShowInformation(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * First closing step: sets resetBatteryLevelFlag before sending so onCommandData treats the
     * reply as the battery reset, marks its icon pending, and sends SET_DEEP_SLEEP with parameter
     * byte 0x02.
     */
    private void resetBatteryLevel() {
        resetBatteryLevelFlag = true;
        img_reset_battery_level_status.setColorFilter(getResources().getColor(R.color.orange));
        img_reset_battery_level_status.setImageResource(R.drawable.ic_pending_black_24dp);
        byte[] param = {(byte) 0x02};
        FetchData(Commands.SET_DEEP_SLEEP, param);
    }

    /**
     * Final step: clears the flag so the reply is handled as deep sleep, marks its icon pending,
     * and sends SET_DEEP_SLEEP with parameter byte 0x00.
     */
    private void setDeepSleep() {
        resetBatteryLevelFlag = false;
        img_deep_sleep_status.setColorFilter(getResources().getColor(R.color.orange));
        img_deep_sleep_status.setImageResource(R.drawable.ic_pending_black_24dp);
        byte[] param = {(byte) 0x00};
        FetchData(Commands.SET_DEEP_SLEEP, param);
    }
}
