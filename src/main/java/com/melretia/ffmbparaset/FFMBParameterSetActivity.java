/*
 * Runs a fixed three-command Bluetooth LE configuration on one device, identified by the MAC
 * address and serial passed in the launching intent. onCreate starts a two-minute whitelist scan,
 * and onDeviceFound connects once the scanned address matches. onConnect then starts a step
 * machine made of two runnables: executeCurrentStepSetCommands sends the command for the current
 * step, and nextStepSetCommands advances the step. Each device reply arrives in onCommandData, or
 * cancelCommand fires on timeout, and either one routes through updateExecutionCommandStatus. That
 * method colours the step's icon and either advances the sequence or switches it to the fail path.
 * All step transitions are posted to one main-looper handler, which serialises the shared step and
 * flag fields.
 */
package com.melreTia.ffmbparaset;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bugfender.sdk.MyBugfender;
import com.melretia.common.LanguageUtils;
import com.melreTia.frigoglass.FrigoglassUtils;
import com.melreTia.main.Common;
import com.melreTia.main.R;
import com.zendeto.androidlelibrary.ble.BluetoothLeDeviceStore;
import com.zendeto.androidlelibrary.ble.BluetoothLeScanner;
import com.zendeto.androidlelibrary.ble.BluetoothUtils;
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
import java.util.HashMap;
import java.util.Locale;

public class FFMBParameterSetActivity extends Activity implements SmartDeviceCallback, ScannerCallback
{

    private static final String TAG = "FFMBParameterSet";
    /**
     * Milliseconds FetchData allows a command to answer before cancelCommand fires; a value of 0
     * or less schedules no timeout at all in executeCommand.
     */
    private int defaultCommandTimeout = 3000;
    private SmartDeviceManager connectionManager = null;
    private Handler mHandler = null;
    /**
     * Cleared when a scan starts and set when the target address is seen; onScanFinished shows the
     * timeout dialog only while it is false.
     */
    private boolean IsDeviceFoundInScan = false;
    private BluetoothLeScanner mScanner;
    /**
     * startTime is the uptime base for the on-screen scan timer, and updatedTime is the elapsed
     * time derived from it on each tick.
     */
    private long startTime = 0L;
    private long updatedTime = 0L;
    private ProgressBar progressBar = null;
    private Commands mCurrentCommand = null;
    /**
     * True once a connection has been reached, or before a disconnect this class starts itself;
     * while it is true, onDisconnect does not open the reconnect dialog.
     */
    private boolean IsConnectedSingleTime = false;
    /**
     * True only between a confirmed connection and the end of the sequence; it makes cancelCommand
     * and onCommandData treat events as step results instead of plain connection events.
     */
    private boolean isConfigurationRunning = false;
    private String MACAddress = "";
    private String BTSN = "";

    private TextView txt_device_status , txt_firmware , txt_message;
    private ImageView img_ble_status , img_update_parameter , img_disable_multi_password , img_deep_sleep_status;

    private Language language = null;

    /**
     * Steps run in declaration order: start, setChangeParameter, setDisableMultiPassword,
     * setDeepSleep, then success. Fail is entered only from updateExecutionCommandStatus, and idle
     * is only the state after success.
     */
    private enum ProcessStepCommand {
        start,
        setChangeParameter,
        setDisableMultiPassword,
        setDeepSleep,
        success,
        fail,
        idle,
    }

    /**
     * Maps only the three command steps to their status icons, so updateExecutionCommandStatus
     * does nothing for start, fail, success or idle. makeCommandList rebuilds it before every
     * connection.
     */
    private HashMap<ProcessStepCommand, ImageView> installationCommandImageViewKeyList = new HashMap<>();
    private ProcessStepCommand currentStepSetCommand = ProcessStepCommand.start;
    /**
     * Advances currentStepSetCommand by one step and then posts the executor, so each advance is
     * followed by exactly one execution of the new step. Fail maps to itself, which lets a failure
     * posted from updateExecutionCommandStatus reach fail(). Idle has no case and passes through
     * unchanged.
     */
    private Runnable nextStepSetCommands = new Runnable()
    {
        @Override
        public void run() {
            try {
                Log.e(TAG, "nextStepSetCommands currentStepSetCommand => " + currentStepSetCommand.name());
                switch (currentStepSetCommand) {
                    case start: {
                        currentStepSetCommand = ProcessStepCommand.setChangeParameter;
                        break;
                    }

                    case setChangeParameter: {
                        currentStepSetCommand = ProcessStepCommand.setDisableMultiPassword;
                        break;
                    }

                    case setDisableMultiPassword: {
                        currentStepSetCommand = ProcessStepCommand.setDeepSleep;
                        break;
                    }

                    case setDeepSleep: {
                        currentStepSetCommand = ProcessStepCommand.success;
                        break;
                    }

                    case fail: {
                        currentStepSetCommand = ProcessStepCommand.fail;
                        break;
                    }

                    case success: {
                        currentStepSetCommand = ProcessStepCommand.idle;
                        break;
                    }
                }
                mHandler.post(executeCurrentStepSetCommands);
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
    };

    /**
     * Performs the action for the current step. Start only advances, and the three command steps
     * each send one command and then wait for onCommandData or cancelCommand to move on. Fail and
     * success end the run, and idle does nothing, which stops the chain.
     */
    private Runnable executeCurrentStepSetCommands = new Runnable()
    {
        @Override
        public void run() {
            Log.e(TAG, "executeCurrentStepSetCommands currentStepSetCommand => " + currentStepSetCommand.name());
            switch (currentStepSetCommand) {
                case start: {
                    if (mHandler != null) {
                        mHandler.post(nextStepSetCommands);
                    }
                    break;
                }

                case setChangeParameter: {
                    ChangeParameter();
                    break;
                }

                case setDisableMultiPassword: {
                    DisableMultiPassword();
                    break;
                }

                case setDeepSleep: {
                    DeepSleep();
                    break;
                }

                case fail: {
                    fail();
                    break;
                }

                case success: {
                    stepSuccess();
                    break;
                }
            }
        }
    };

    /**
     * Reschedules itself every 300 ms until stopTimer removes it, and shows the elapsed scan time
     * as mm:ss. For example, 125400 ms gives 125 seconds, which shows as 02:05.
     */
    private Runnable updateTimerThread = new Runnable()
    {
        public void run() {
            try {
                updatedTime = SystemClock.uptimeMillis() - startTime;
                int secs = (int) (updatedTime / 1000);
                int mins = secs / 60;
                secs %= 60;
                int milliseconds = (int) (updatedTime % 1000);
                sendUpdate("Scanning Timer - " + String.format(Locale.ENGLISH, "%02d", mins) + ":"
                        + String.format(Locale.ENGLISH, "%02d", secs), false);
                mHandler.postDelayed(updateTimerThread, 300);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Posted by executeCommand as the reply deadline. During the sequence it counts as a failed
     * reply for the current step. Otherwise it clears IsConnectedSingleTime before disconnecting,
     * so onDisconnect will offer a reconnect.
     */
    private final Runnable cancelCommand = new Runnable()
    {
        @Override
        public void run() {
            try {
                MyBugfender.Log.w(TAG, "cancelCommand");
                if (progressBar != null) {
                    progressBar.setIndeterminate(false);
                }

                if (isConfigurationRunning) {
                    updateExecutionCommandStatus(currentStepSetCommand, false);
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
     * The views must exist before scanToConnect, because the scan timer and callbacks write to
     * them; the handler must exist first too, because stopTimer and startTimer use it directly.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        language = Language.getInstance(this, LanguageUtils.getLanguageFile());
        setContentView(R.layout.activity_ffmb_parameter_set);

        try {
            Intent intent = getIntent();
            assert intent != null;
            // Either extra may be missing, which leaves the field null. onDeviceFound then never
            // matches, because TextUtils.isEmpty treats null as empty.
            MACAddress = intent.getStringExtra("MACADDRESS");
            BTSN = intent.getStringExtra("BTSN");
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }

        initViews();

        this.connectionManager = new SmartDeviceManager(this, this);
        mScanner = new BluetoothLeScanner(TAG, this, this, false, false);
        mHandler = new Handler(getMainLooper());

        scanToConnect();
    }

    /**
     * The serial and MAC address fields are filled only once, here. The other views are kept in
     * fields because callbacks update them later.
     */
    private void initViews() {
        EditText edt_BTSN = (EditText) findViewById(R.id.edt_BTSN);
        TextView txt_macaddress = (TextView) findViewById(R.id.txt_macaddress);

        txt_device_status = (TextView) findViewById(R.id.txt_device_status);
        txt_firmware = (TextView) findViewById(R.id.txt_firmware);
        txt_message = (TextView) findViewById(R.id.txt_message);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        img_ble_status = (ImageView) findViewById(R.id.img_ble_status);
        img_update_parameter = (ImageView) findViewById(R.id.img_update_parameter);
        img_disable_multi_password = (ImageView) findViewById(R.id.img_disable_multi_password);
        img_deep_sleep_status = (ImageView) findViewById(R.id.img_deep_sleep_status);

        txt_macaddress.setText(MACAddress);
        edt_BTSN.setText(BTSN);
    }

    @Override
    public void onDeviceFound(BluetoothLeScanner scanner, final BluetoothLeDeviceStore mDeviceStore, final SmartDevice smartDevice, Context context, boolean EnableWellington, SmartDeviceModel smartDeviceModel) {
        MyBugfender.Log.w(TAG, "onDeviceFound");
        // Scan callbacks may arrive off the main thread, so the matching and connecting run
        // through runOnUiThread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                try {
                    if (smartDevice != null && mDeviceStore != null && !TextUtils.isEmpty(MACAddress)) {
                        String macAddress = smartDevice.getAddress();
                        // The address comparison ignores letter case; any other device found in
                        // the whitelist scan is only logged.
                        if (MACAddress.equalsIgnoreCase(macAddress)) {
                            MyBugfender.Log.w(TAG, "Device Available MACAddress : " + macAddress);
                            IsDeviceFoundInScan = true;
                            if (progressBar != null) {
                                progressBar.setIndeterminate(false);
                            }
                            if (mScanner != null) {
                                // The timer and scan stop before connecting, and
                                // IsDeviceFoundInScan is already true, so the scan-finished
                                // callback that may follow shows no timeout dialog.
                                stopTimer();
                                mScanner.stopScanDevice();
                            }
                            // The device is stored in a static shared field; FetchData and
                            // ConnectionRetry both refuse to act while this field is null.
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

    @Override
    public void onConnect(SmartDevice device) {
        sendUpdate("Connected", true);
        MyBugfender.Log.w(TAG, "onConnect");
        IsConnectedSingleTime = true;

        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run() {
                if (connectionManager != null) {
                    MyBugfender.Log.w(TAG, "Firmware : " + connectionManager.getFirmwareNumber());
                    txt_firmware.setText(language.get("FrigoFirmware", "Firmware") + " " + connectionManager.getFirmwareNumber());
                    if (connectionManager.isDisconnected()) {
                        IsConnectedSingleTime = false;
                        ConnectionRetry();
                    } else {
                        IsConnected(true);
                        isConfigurationRunning = true;
                        // Resets the step to start on every connection, so a reconnect after a
                        // failure runs all three commands again from the beginning.
                        currentStepSetCommand = ProcessStepCommand.start;
                        mHandler.post(executeCurrentStepSetCommands);
                    }
                }
            }
        }, 500);

    }

    @Override
    public void onConnectStateChange(SmartDevice device, String message, Boolean failure) {
        sendUpdate(message, false);
        MyBugfender.Log.w(TAG, "onConnectStateChange Message : " + message + " Failure : " + failure);
    }

    @Override
    public void onDisconnect(SmartDevice device) {
        MyBugfender.Log.w(TAG, "onDisconnect");
        runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                try {
                    if (mHandler != null) {
                        mHandler.removeCallbacks(cancelCommand);
                    }
                    sendUpdate("Disconnected.", true);
                    IsConnected(false);
                    if (progressBar != null) {
                        progressBar.setIndeterminate(false);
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
    public void onCommandData(ArrayList<CommandDataModel> listData, ByteArrayOutputStream rawData) {
        MyBugfender.Log.w(TAG, "onCommandData");
        for (CommandDataModel cmd : listData) {
            switch (cmd.Command) {
                case CHANGE_FFMB_PARAMETER_VALUE:
                    if (cmd.StatusId == 2) {
                        MyBugfender.Log.w(TAG, "onCommandData SET_DEVICE_IN_DFU True");
                        IsConnectedSingleTime = true;
                        connectionManager.disconnect(false);
                        Common.showAlertDialog(FFMBParameterSetActivity.this, getString(R.string.application_name), "CIR Time out", "Retry", false, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ConnectionRetry();
                            }
                        });
                        return;
                    }

                    break;

            }
        }
        // Only the first entry's status decides the step result, so listData must hold at least
        // one entry here; a status of 1 means success and any other value means failure.
        if (isConfigurationRunning) {
            boolean z = listData.get(0).StatusId == 1;
            updateExecutionCommandStatus(currentStepSetCommand, z);
        }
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
    public void onUpdateRssi(int rssi, int status, String Range) {}

    /**
     * Resets both run flags and the step icons before each connection attempt, so nothing from an
     * earlier attempt carries over. The device password is looked up by its address just before
     * connecting.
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

    /**
     * Shows the link state in the status text and Bluetooth icon: green with a connected icon when
     * status is true, red with a disabled icon otherwise.
     */
    private void IsConnected(boolean status) {
        if (status) {
            txt_device_status.setText("Device Status : CONNECTED");
            img_ble_status.setColorFilter(getResources().getColor(R.color.green));
            img_ble_status.setImageResource(R.drawable.ic_bluetooth_connected_black_24dp);

        } else {
            txt_device_status.setText("Device Status : DISCONNECTED");
            img_ble_status.setColorFilter(getResources().getColor(R.color.coke_red));
            img_ble_status.setImageResource(R.drawable.ic_bluetooth_disabled_black_24dp);
        }
    }

    /**
     * Final step of a good run: disconnects and turns the Bluetooth adapter off (onDestroy turns
     * it back on), then uses a dialog that cannot be dismissed to move to the serial scan screen
     * and finish this one.
     */
    private void stepSuccess() {
        if (connectionManager != null) {
            connectionManager.disconnect(false);
        }

        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothUtils.getBluetoothAdapter(this, true);
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.disable();
                Log.e(TAG, "run: onDestroy mBluetoothAdapter.disable");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isConfigurationRunning = false;

        if (progressBar != null) {
            progressBar.setIndeterminate(false);
        }
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.application_name));
        alertDialog.setMessage("Fixed FFA Parameter issue successfully.Go to Next.");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(FFMBParameterSetActivity.this, FFMBParaSetBTSNScan.class);
                startActivity(intent);
                finish();

            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Payload is a single zero byte, sent 100 ms after the call.
     */
    private void DeepSleep() {
        byte[] Data = new byte[]
                {
                        0
                };
        FetchData(Commands.SET_DEEP_SLEEP, Data, 100);
    }

    /**
     * Payload is the two bytes 1 and 0, sent 100 ms after the call.
     */
    private void DisableMultiPassword() {
        ByteArrayOutputStream magic = new ByteArrayOutputStream();
        magic.write(1);
        magic.write(0);

        byte[] data = magic.toByteArray();

        FetchData(Commands.DISABLE_MULTI_PASSWORD, data, 100);
    }

    /**
     * Payload is four fixed bytes, 0, 5, 1 and 1, followed by the bytes of the text Cd6=0, making
     * nine bytes in all.
     */
    private void ChangeParameter() {

        try {
            String Cd6 = "Cd6=0";

            ByteArrayOutputStream magic = new ByteArrayOutputStream();
            magic.write(0);
            magic.write(5);
            magic.write(1);
            magic.write(1);
            magic.write(Cd6.getBytes());

            byte[] data = magic.toByteArray();

            FetchData(Commands.CHANGE_FFMB_PARAMETER_VALUE, data, 100);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Checks whether a device is stored and the link is ready before sending. If the link is not
     * ready, only the reconnect dialog appears and no deadline is set, so the current step stays
     * waiting.
     */
    private void FetchData(Commands command, byte[] data, int commandDelay) {
        if (Utils.smartDeviceForDashboardActivity != null && connectionManager != null) {
            if (!connectionManager.isReady()) {
                ConnectionRetry();
            } else {
                executeCommand(command, data, defaultCommandTimeout, false, commandDelay);
            }
        } else {
            Common.showAlertDialog(this.getString(R.string.application_name), "Please connect device first. \n请先连接设备", FFMBParameterSetActivity.this, false);
        }
    }

    /**
     * Sends the command after commandDelay ms. Removing cancelCommand before posting it again
     * keeps at most one reply deadline pending, and that deadline restarts with each command sent.
     */
    private synchronized void executeCommand(final Commands command, final byte[] data, final Integer timeout, final boolean sendUpdate, int commandDelay) {
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run() {
                // Records the command most recently sent.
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
     * Does nothing until a device has been found, because it returns early while the shared device
     * field is null. Yes starts a fresh scan and Close finishes the activity, and the dialog
     * cannot be dismissed any other way.
     */
    private synchronized void ConnectionRetry() {
        try {
            if (Utils.smartDeviceForDashboardActivity == null) {
                return;
            }
            AlertDialog alert = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(language.get("DeviceIsNotConnected", "Device is not connected !"))
                    .setCancelable(false)
                    .setMessage(language.get("AreYouSureWantToConnect", "Are you sure you want to connect again?"))
                    .setPositiveButton(language.get("YES", "Yes"), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                scanToConnect();
                                dialog.dismiss();
                            } catch (Exception e) {
                                MyBugfender.Log.e(TAG, e);
                            }
                        }
                    }).setNegativeButton(language.get("CLOSE", "Close"), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id) {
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
                    });
            alert = builder.create();
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * The flag is set true before stopping the current scan so that any scan-finished callback
     * this stop triggers shows no timeout dialog. It is cleared again just before the new 120000
     * ms whitelist scan starts.
     */
    private void scanToConnect() {
        if (mScanner != null) {
            stopTimer();
            IsDeviceFoundInScan = true;
            mScanner.stopScanDevice();
            if (progressBar != null) {
                progressBar.setIndeterminate(true);
            }
            startTimer();
            IsDeviceFoundInScan = false;
            mScanner.startScanDevice(120000, true, ScanType.WhitelistDevices);
        }
    }

    /**
     * Removing the runnable stops the chain, because each tick schedules the next one itself.
     */
    private void stopTimer() {
        mHandler.removeCallbacks(updateTimerThread);
    }

    private void startTimer() {
        startTime = SystemClock.uptimeMillis();
        mHandler.postDelayed(updateTimerThread, 0);
    }

    /**
     * Always logs the text, then on the UI thread shows it in the message view and, when showToast
     * is true, also as a short toast.
     */
    private void sendUpdate(final String text, final Boolean showToast) {
        MyBugfender.Log.w(TAG, "sendUpdate : " + text);
        runOnUiThread(new Runnable()
        {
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


    /**
     * Clears the reply deadline first, so a reply and a timeout cannot both count for one step.
     * Success marks the icon green and advances. Failure marks it red, ends the run, disconnects
     * and routes through the fail step. The lookup in the step-to-icon map means steps without an
     * icon change nothing.
     */
    private void updateExecutionCommandStatus(final ProcessStepCommand commandDetail, final boolean success) {
        if (mHandler != null) {
            mHandler.removeCallbacks(cancelCommand);
        }
        runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                if (installationCommandImageViewKeyList != null) {
                    ImageView imageView = installationCommandImageViewKeyList.get(commandDetail);
                    if (imageView != null) {
                        if (success) {
                            imageView.setColorFilter(getResources().getColor(R.color.green));
                            imageView.setImageResource(R.drawable.ic_ok_black_24dp);
                            mHandler.post(nextStepSetCommands);
                        } else {
                            imageView.setColorFilter(getResources().getColor(R.color.coke_red));
                            imageView.setImageResource(R.drawable.ic_cancel_black_24dp);
                            isConfigurationRunning = false;
                            if (connectionManager != null) {
                                connectionManager.disconnect(false);
                            }
                            currentStepSetCommand = ProcessStepCommand.fail;
                            mHandler.post(nextStepSetCommands);
                        }
                    }

                }
            }
        });
    }

    /**
     * Resets the three step icons to pending orange and rebuilds the map; this has to happen
     * before the sequence starts, because updateExecutionCommandStatus finds each icon through the
     * map.
     */
    private void makeCommandList() {
        img_update_parameter.setColorFilter(getResources().getColor(R.color.orange));
        img_update_parameter.setImageResource(R.drawable.ic_pending_black_24dp);

        img_disable_multi_password.setColorFilter(getResources().getColor(R.color.orange));
        img_disable_multi_password.setImageResource(R.drawable.ic_pending_black_24dp);

        img_deep_sleep_status.setColorFilter(getResources().getColor(R.color.orange));
        img_deep_sleep_status.setImageResource(R.drawable.ic_pending_black_24dp);

        installationCommandImageViewKeyList.clear();
        installationCommandImageViewKeyList.put(ProcessStepCommand.setChangeParameter, img_update_parameter);
        installationCommandImageViewKeyList.put(ProcessStepCommand.setDisableMultiPassword, img_disable_multi_password);
        installationCommandImageViewKeyList.put(ProcessStepCommand.setDeepSleep, img_deep_sleep_status);
    }

    /**
     * Puts the step back to start and disconnects; the dialog's OK button starts a new scan, and
     * onConnect then runs the whole sequence again.
     */
    private void fail() {
        try {
            currentStepSetCommand = ProcessStepCommand.start;
            if (connectionManager != null) {
                connectionManager.disconnect(false);
            }
            Common.showAlertDialog(FFMBParameterSetActivity.this, language.get("FAIL", "Fail"), language.get("DeviceConfigurationFailed", "Device configuration Failed\nPlease try again."), language.get("OK", "Ok"), false, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id) {
                    scanToConnect();
                }
            });
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    @Override
    protected void onDestroy() {
        // Setting the flag before stopping the scan keeps the timeout dialog from appearing while
        // the activity closes.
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
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Turns the Bluetooth adapter back on, whether or not stepSuccess turned it off.
            BluetoothAdapter mBluetoothAdapter = BluetoothUtils.getBluetoothAdapter(this, true);
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.enable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * The back key is consumed and only shows a toast, so the screen can be left only through the
     * dialogs or the menu.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(getApplicationContext(), language.get("FrigoBackKeyDisabled", "Sorry, Back Key Is Disabled."), Toast.LENGTH_SHORT).show();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fix_ffa_menu, menu);
        return true;
    }

    /**
     * Logout and the home action are handed to helper methods; the event still goes on to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_logout: {
                FrigoglassUtils.Logout(this, false);
                break;
            }

            case R.id.action_home_fix_ffa: {
                FrigoglassUtils.goToHomeFixFFA(this);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
