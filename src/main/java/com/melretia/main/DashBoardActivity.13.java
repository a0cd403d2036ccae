package com.melreTia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bugfender.sdk.MyBugfender;
import com.melreTia.adapter.LeDeviceListAdapter;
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
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.model.CommandDataModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteDeviceAssetModel;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Screen that scans for BLE devices, connects to them and reacts to command results. It drives
 * installation, image calibration, firmware update and parameter reads from the scanner and device
 * callbacks.
 */
@SuppressLint("NewApi")
public class DashBoardActivity extends Activity implements View.OnClickListener, ScannerCallback, SmartDeviceCallback {

    private static final String TAG = DashBoardActivity.class.getName();
    private Dialog scanDialog, commandDialog;
    private LeDeviceListAdapter mLeDeviceListAdapter;
    private BluetoothLeScanner mScanner;
    private ProgressDialog progressDialog;
    private SmartDeviceManager connectionManager;
    private boolean isImageCalibration = false;
    private SmartDevice lastConnectedSmartDevice = null;
    private ArrayList<CommandDataModel> lastCameraSettings = null;
    private boolean isImageCalibrationFirstDisconnect = false;
    private SmartDeviceType deviceType = SmartDeviceType.SmartTag;
    private boolean isInstalling = false;
    private boolean isWaitingForCaptuteImage = false;
    private final Handler mHandler = new Handler();
    /**
     * Connection timeout in ms (120000 = 2 minutes).
     */
    private int connectionTimeoutDuration = 120000;
    /**
     * Used as the pause in ms after the sensor read during installation.
     */
    private int imageDownloadTimeout = 5000;
    private DfuMode dfuMode = DfuMode.None;
    private String deviceSerialToAutoConnect = null;
    private String installationAssetSerial = null;
    private Button bluetoothConnectDisconnectButton = null;
    private boolean isSetProgammingParameter = false;
    private ArrayList<CommandDataModel> lastProgrammingParameters = null;
    /**
     * Reset to 0 when an STM update step fails.
     */
    private int stmDfuPacketSequence = 0;
    private TextView mDisplayDateTime = null;
    private boolean isDeviceDetailRunning = false;
    private boolean showCommandPopup = false;

    private boolean isReselectNeeded = false;

    /**
     * None means normal scanning. Either update mode sends found devices straight to
     * startDfuUpdate.
     */
    public enum DfuMode {
        None, SmartTagOrVisionOrFFMB, SmartHub
    }

    @Override
    public void onDeviceFound(BluetoothLeScanner scanner, final BluetoothLeDeviceStore mDeviceStore, SmartDevice device, Context context, boolean EnableWellington, SmartDeviceModel smartDeviceModel) {
        // Scanner callbacks may arrive off the main thread, and this work touches dialogs and the
        // list adapter, so it runs on the UI thread. Precedence: update mode, then new-device
        // scan, then installation, then image calibration, then reselect, and only then a list
        // refresh.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if(device != null && mDeviceStore != null) {
                        String macAddress = device.getAddress();
                        // While dfuMode is set, every reported device goes to startDfuUpdate. No
                        // address is compared here.
                        if (dfuMode != DfuMode.None) {
                            //if in update mode, then connect to the device which is updating
                            if (mScanner != null)
                                mScanner.stopScanDevice();
                            if (scanDialog != null && scanDialog.isShowing())
                                scanDialog.dismiss();
                            // Both update modes are handled the same way here.
                            switch (dfuMode) {
                                case SmartHub:
                                case SmartTagOrVisionOrFFMB:
                                    startDfuUpdate(device);
                                    break;
                                case None:
                                    break;
                            }
                        } else {
                            //first check if scan was for firmware upgrade to identify if a device requires an update
                            if (mScanner != null) {
                                switch (mScanner.getScanType()) {
                                    case NewDevices:
                                        //RSSI Range
                                        if (device.getRssi() > SPreferences.getRSSIRange(DashBoardActivity.this)) {
                                            sendUpdate("Found " + macAddress + " to update", true);
                                            connect(device);
                                            return;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }

                            if (isInstalling) {
                                // Auto-connect needs a closed door and an exact serial match. A
                                // null deviceSerialToAutoConnect never matches.
                                if (!device.isDoorOpen() && device.getSerialNumber().equals(deviceSerialToAutoConnect)) {
                                    if (mScanner != null)
                                        mScanner.stopScanDevice();
                                    connect(device);
                                    return;
                                }
                            } else if (isImageCalibration && macAddress.equals(lastConnectedSmartDevice.getAddress())) {
                                //do it only for last connected device
                                if (isWaitingForCaptuteImage && !device.isImageDataAvailable()) {
                                    if (mScanner != null) {
                                        mScanner.stopScanDevice();
                                        mScanner.startScanDevice(-1, true, ScanType.SmartDevices);
                                    }
                                    return;
                                }

                                //refresh the stored password before reconnecting
                                if (lastConnectedSmartDevice != null) {
                                    // The password is reloaded here because the device object was
                                    // kept from the earlier connection.
                                    lastConnectedSmartDevice.setPassword(Utils.getBLEPassword(getApplicationContext(), lastConnectedSmartDevice.getAddress(), null));
                                    if (connectionManager != null)
                                        connectionManager.connect(lastConnectedSmartDevice);

                                    // Also published through the static Utils field so code
                                    // outside this activity sees the same device.
                                    Utils.lastConnectedSmartDevice = lastConnectedSmartDevice;
                                }
                                return;
                            }

                            // One-shot reselect: the flag is cleared after the first matching
                            // device connects. Until then, other devices still refresh the list.
                            if(isReselectNeeded && device.getSerialNumber().equals(deviceSerialToAutoConnect)) {
                                if (mScanner != null)
                                    mScanner.stopScanDevice();
                                connect(device);

                                isReselectNeeded = false;
                            }else{
                                if (mLeDeviceListAdapter != null)
                                    mLeDeviceListAdapter.updateArrayListData(mDeviceStore.getDeviceList());
                            }
                        }
                    }
                }catch (Exception ex){
                    // Any failure for one scan result is logged and dropped, so later results are
                    // still handled.
                    MyBugfender.Log.e(TAG, ex);
                }
            }
        });
    }

    private void connect(SmartDevice device){
        try {
            //Progress Dialog
            if (progressDialog != null) {
                // A dialog that is already showing is reused. Otherwise a new one is created, so
                // two spinners never stack.
                if (!progressDialog.isShowing()) {
                    progressDialog = new ProgressDialog(DashBoardActivity.this);
                    progressDialog.setMessage(getString(R.string.please_wait));
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
            } else {
                progressDialog = new ProgressDialog(DashBoardActivity.this);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
            bluetoothConnectDisconnectButton.setBackgroundResource(R.drawable.bluetooth_connect_selector);
            bluetoothConnectDisconnectButton.setTag("2");

            if (mScanner != null)
                mScanner.stopScanDevice();
            if (scanDialog != null)
                scanDialog.dismiss();

            if (device != null) {
                // The password stored for this address is loaded into the device object before
                // connecting.
                device.setPassword(Utils.getBLEPassword(getApplicationContext(), device.getAddress(), null));
                sendStepMessage("Connecting to:" + device.getSerialNumber());

                // cancelConnection fires after connectionTimeoutDuration (120000 ms, 2 minutes)
                // unless it is removed first. It is posted before connect so a connection that
                // never reports back still times out.
                mHandler.postDelayed(cancelConnection, connectionTimeoutDuration);
                if (connectionManager != null) {
                    connectionManager.connect(device);
                }
            }
        }catch (Exception ex){
            MyBugfender.Log.e(TAG, ex);
        }
    }

    /**
     * Disconnects, reports success, then saves the pairing of the asset serial with the device
     * serial. If the save throws, the exception is logged and "Record updated" is not sent.
     */
    private void markInstallCompleted() {
        try {
            sendStepMessage("Installation completed");
            if (connectionManager != null)
                connectionManager.disconnect(false);

            //Creating dialog box
            AlertDialog.Builder alert = new AlertDialog.Builder(DashBoardActivity.this);
            alert.setTitle("Success");
            alert.setMessage("Installation done.");

            alert.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (dialog != null)
                        try {
                            dialog.dismiss();
                        } catch (Exception ex) {
                            MyBugfender.Log.e(TAG, ex);
                        }
                }
            });

            alert.show();

            SqLiteDeviceAssetModel deviceAssestModel = new SqLiteDeviceAssetModel();
            deviceAssestModel.setAssetSerialNo(installationAssetSerial);
            deviceAssestModel.setSmartDeviceSerialNo(deviceSerialToAutoConnect);
            deviceAssestModel.save(DashBoardActivity.this);

            sendStepMessage("Record updated");
        }catch (Exception ex){
            MyBugfender.Log.e(TAG, ex);
        }
    }

    /**
     * Used to show device read information from peripheral.
     *
     * @param dataList
     */
    private void showCommandData(ArrayList<CommandDataModel> dataList) {
        try {
            if (commandDialog != null) {
                commandDialog.dismiss();
            }
            // The previous dialog is dropped and a new one is built on every call, so rows never
            // pile up across results.
            commandDialog = new Dialog(DashBoardActivity.this);
            commandDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            commandDialog.setContentView(R.layout.command_data_dialog);
            TextView txtClose = (TextView) commandDialog.findViewById(R.id.command_dialog_close);
            txtClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commandDialog.dismiss();
                }
            });
            TableLayout layout = (TableLayout) commandDialog.findViewById(R.id.command_data);
            if (!dataList.isEmpty()) {
                // With no manager the method returns before the dialog is shown, so nothing
                // appears.
                if(connectionManager == null)
                    return;
                // Only a password validation result gets the firmware rows appended. They are
                // added to dataList itself, so the loop below renders them too.
                if (dataList.get(0).Command == Commands.SET_VALIDATE_PASSWORD) {
                    //Add the firmware information
                    Commands command = dataList.get(0).Command;
                    Utils.addCommandDataModel(dataList, "Firmware", connectionManager.getFirmwareNumber(), 1, command);
                    // The STM firmware row is added only when a nonzero STM version is reported.
                    if (connectionManager.getSTMFirmwareNumberFloat() != 0)
                        Utils.addCommandDataModel(dataList, "STMFirmware", connectionManager.getSTMFirmwareNumber(), 1, command);
                    Utils.addCommandDataModel(dataList, "Upgrade", connectionManager.isFirmwareUpgradeAvailable() ? connectionManager.isFirmwareUpgradeAvailable() ? "Must" : "Available" : "Not required", 1, command);
                    Utils.addCommandDataModel(dataList, "RSSI at 1m", Integer.toString(connectionManager.getDevice().getCalibratedTxPower()), 1, command);
                    if (connectionManager.isFirmwareUpgradeAvailable()) {
                        findViewById(R.id.firmware_update_icon).setVisibility(View.VISIBLE);
                        findViewById(R.id.firmware_update_btn).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.firmware_update_icon).setVisibility(View.GONE);
                        findViewById(R.id.firmware_update_btn).setVisibility(View.GONE);
                    }
                }

                // Each mode branch below returns on the command it reacts to, so at most one
                // follow-up step is started per call.
                for (CommandDataModel cmd : dataList) {
                    if (dfuMode == DfuMode.SmartTagOrVisionOrFFMB) {
                        switch (cmd.Command) {
                            // The device reboots into update mode after this. With dfuMode set,
                            // the next scan result triggers startDfuUpdate.
                            case SET_DEVICE_IN_DFU:
                                //disconnect from device it will reconnect to update device
                                connectionManager.disconnect(false);
                                return;
                            default:
                                break;
                        }
                    } else if (isImageCalibration) {
                        switch (cmd.Command) {
                            case SET_VALIDATE_PASSWORD:
                                return;
                            case TAKE_PICTURE:
                                return;
                            case READ_CAMERA_SETTING:
                                lastCameraSettings = dataList;
                                imageCalibration();
                                return;

                            // After the camera settings are written, disconnect and wait.
                            // onDeviceFound reconnects only once the device advertises that image
                            // data is available.
                            case SET_CAMERA_SETTING:
                                isImageCalibrationFirstDisconnect = false;
                                isWaitingForCaptuteImage = true;
                                connectionManager.disconnect(false);
                                return;
                            default:
                                break;
                        }
                    } else if (isInstalling) {
                        // Installation runs as a chain, one command per callback: validate
                        // password, clock, standby off, major/minor, erase events, (SmartVision
                        // only) enable picture, sensor read, a pause, (SmartVision only) gyro
                        // calibration, then completion. Each case sends the next command and
                        // returns, so only the first entry of a result list advances the chain.
                        switch (cmd.Command) {
                            case SET_VALIDATE_PASSWORD:
                                //set real time clock
                                sendStepMessage("Setting clock");
                                connectionManager.setRealTimeClock();
                                return;

                            case SET_REAL_TIME_CLOCK:
                                //Turn off stand by mode
                                sendStepMessage("Turning stand by mode off");
                                connectionManager.setStandByMode(false);
                                return;

                            case SET_STANDBY_MODE: {
                                //MajorMinor and RSSI set
                                sendStepMessage("Setting default major, minor and RSSI");
                                String serialNumber = connectionManager.getDevice().getSerialNumber();
                                // Keeps the last 8 characters of the serial; the first 4 become
                                // major and the last 4 minor, parsed as decimal. A serial ending
                                // "12345678" gives major 1234 and minor 5678. Four digits top out
                                // at 9999, which fits in a short. A shorter serial or non-digit
                                // characters throw, and the catch below only logs it, so the
                                // installation chain stops here.
                                serialNumber = serialNumber.substring(serialNumber.length() - 8);

                                short major = Short.parseShort(serialNumber.substring(0, 4));
                                short minor = Short.parseShort(serialNumber.substring(4));
                                byte[] major_minor_data = connectionManager.setMajorMinor(major, minor, (byte) -62);
                                FetchData(Commands.SET_MAJOR_MINOR_VERSION, major_minor_data);
                            }
                            return;
                            case SET_MAJOR_MINOR_VERSION:
                                //Erase Event Data
                                sendStepMessage("Erasing all event data.");
                                FetchData(Commands.ERASE_EVENT_DATA, null);
                                // This is break, not return, so this entry still gets a row in the
                                // dialog and the loop goes on over the remaining entries.
                                break;
                            case ERASE_EVENT_DATA:
                                //Read Current Sensor Data
                                if (deviceType == SmartDeviceType.SmartVision || deviceType == SmartDeviceType.SecondGenerationSmartVision) {
                                    //Enable take image
                                    sendStepMessage("Enabling take picture mode");
                                    FetchData(Commands.ENABLE_TAKE_PICTURE, new byte[]{1});
                                } else {
                                    sendStepMessage("Reading Current Sensor data");
                                    FetchData(Commands.CURRENT_SENSOR_DATA, null);
                                }
                                return;

                            case ENABLE_TAKE_PICTURE:
                                //Read Current Sensor Data
                                sendStepMessage("Reading Current Sensor data");
                                FetchData(Commands.CURRENT_SENSOR_DATA, null);
                                return;

                            case CURRENT_SENSOR_DATA:
                                if (mHandler != null) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The sensor result arrived, so the pending command
                                            // timeout is removed before the fixed pause starts.
                                            mHandler.removeCallbacks(cancelCommand);

                                            //add some delay before the next step
                                            mHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // This method will be executed once the timer is over
                                                    //if need the calibrate gyro then send message
                                                    if (deviceType == SmartDeviceType.SmartVision || deviceType == SmartDeviceType.SecondGenerationSmartVision) {
                                                        sendStepMessage("Calibrating gyroscope");
                                                        FetchData(Commands.READ_CALIBRATE_GYRO, new byte[]{0});
                                                    } else {
                                                        markInstallCompleted();
                                                    }
                                                }
                                            }, imageDownloadTimeout);
                                        }
                                    });
                                }
                                return;

                            case READ_CALIBRATE_GYRO:
                                markInstallCompleted();
                                return;

                            default:
                                break;
                        }
                    } else if (isSetProgammingParameter) {
                        lastProgrammingParameters = dataList;
                        SetProgrammingParameter();
                        isSetProgammingParameter = false;
                        return;
                    } else {
                        switch (cmd.Command) {
                            case SET_VALIDATE_PASSWORD:
                                // A StatusId of 0 on password validation clears the cached tag
                                // password.
                                if (cmd.StatusId == 0) {
                                    Common.bleTagPassword=null;
                                }
                                break;

                            case SET_REAL_TIME_CLOCK:
                                sendUpdate("SET_REAL_TIME_CLOCK == Success",true);
                                // After the clock is set, the device time is read back so it can
                                // be shown.
                                FetchData(Commands.CURRENT_TIME,null);
                                break;

                            case SET_CHANGE_PASSWORD:
                                // For a password change, a StatusId of 1 is what clears the cached
                                // password.
                                if (cmd.StatusId == 1) {
                                    Common.bleTagPassword = null;
                                }
                                break;

                            case CURRENT_TIME:
                                if (cmd.Title.equalsIgnoreCase("Time of device")) {
                                    mDisplayDateTime.setText(cmd.Data);
                                    String timeTxt = cmd.Data;
                                    // Shows the device time next to the phone's current time so
                                    // the two can be compared.
                                    timeTxt = timeTxt + " at " + getCurrentDate(Calendar.getInstance().getTimeInMillis(), "MM/dd/yyyy hh:mm:ss a");
                                    mDisplayDateTime.setText(timeTxt);
                                }
                                break;

                            case STM_DFU:
                                // StatusId 1 or more continues the STM update with the next
                                // packet. On failure the sequence resets to 0 so a retry starts
                                // from the first packet. Both paths return, so no row is drawn.
                                if (cmd.StatusId >= 1) {
                                    StartStmDfuProcess();
                                    return;
                                }
                                else {
                                    dismissSTMProgress("STM_DFU showCommandData");
                                    Toast.makeText(this, "Error occured in updating STM", Toast.LENGTH_SHORT).show();
                                    stmDfuPacketSequence = 0;
                                }
                                return;
                            default:
                                break;
                        }
                    }
                    // A reset result disconnects, but its row is still rendered below.
                    if (cmd.Command == Commands.RESET_DEVICE) {
                        connectionManager.disconnect(false);
                    }
                    if (cmd.Command == Commands.READ_ALL_PROGRAMMING_PARAMETERS) {
                        layout.setShrinkAllColumns(true);
                        // "Compressor State" is expanded into On/Off rows by searching for
                        // substrings in Data. Data containing none of them shows every state as
                        // Off. The delay and droplet rows appear only when present.
                        if (cmd.Title.equals("Compressor State")) {
                            TableRow row = new TableRow(DashBoardActivity.this);
                            row.setGravity(Gravity.LEFT);
                            TextView titleTxt = new TextView(DashBoardActivity.this);
                            titleTxt.setText("Compressor:");
                            titleTxt.setTextColor(Color.BLUE);
                            row.addView(titleTxt);
                            layout.addView(row);

                            TableRow rowForRefrigration = new TableRow(DashBoardActivity.this);
                            rowForRefrigration.setGravity(Gravity.CENTER_HORIZONTAL);
                            TextView titleTxtForRefrigration = new TextView(DashBoardActivity.this);
                            titleTxtForRefrigration.setText("Refrigeration");
                            rowForRefrigration.addView(titleTxtForRefrigration);
                            TextView dataTxtForRefrigration = new TextView(DashBoardActivity.this);
                            String refrigrationState = cmd.Data.indexOf("Refrigeration") > -1 ? "On" : "Off";
                            dataTxtForRefrigration.setText(": " + refrigrationState);
                            rowForRefrigration.addView(dataTxtForRefrigration);
                            layout.addView(rowForRefrigration);


                            TableRow rowForDefrost = new TableRow(DashBoardActivity.this);
                            rowForDefrost.setGravity(Gravity.CENTER_HORIZONTAL);
                            TextView titleTxtForDefrost = new TextView(DashBoardActivity.this);
                            titleTxtForDefrost.setText("Defrost");
                            rowForDefrost.addView(titleTxtForDefrost);
                            TextView dataTxtForDefrost = new TextView(DashBoardActivity.this);
                            String DefrostState = cmd.Data.indexOf("Defrost") > -1 ? "On" : "Off";
                            dataTxtForDefrost.setText(": " + DefrostState);
                            rowForDefrost.addView(dataTxtForDefrost);
                            layout.addView(rowForDefrost);

                            TableRow rowForFanState = new TableRow(DashBoardActivity.this);
                            rowForFanState.setGravity(Gravity.CENTER_HORIZONTAL);
                            TextView titleTxtForFanState = new TextView(DashBoardActivity.this);
                            titleTxtForFanState.setText("Fan");
                            rowForFanState.addView(titleTxtForFanState);
                            TextView dataTxtForFanState = new TextView(DashBoardActivity.this);
                            String fanState = cmd.Data.indexOf("Fan State") > -1 ? "On" : "Off";
                            dataTxtForFanState.setText(": " + fanState);
                            rowForFanState.addView(dataTxtForFanState);
                            layout.addView(rowForFanState);

                            if (cmd.Data.indexOf("Compressor Delay") > -1) {
                                TableRow rowForCompressorDelay = new TableRow(DashBoardActivity.this);
                                rowForCompressorDelay.setGravity(Gravity.CENTER_HORIZONTAL);
                                TextView titleTxtForCompressorDelay = new TextView(DashBoardActivity.this);
                                titleTxtForCompressorDelay.setText("Compressor Delay");
                                rowForCompressorDelay.addView(titleTxtForCompressorDelay);
                                TextView dataTxtForCompressorDelay = new TextView(DashBoardActivity.this);
                                dataTxtForCompressorDelay.setText(": On");
                                rowForCompressorDelay.addView(dataTxtForCompressorDelay);
                                layout.addView(rowForCompressorDelay);
                            }

                            if (cmd.Data.indexOf("Defrost Droplet Time") > -1) {
                                TableRow rowForDropletTime = new TableRow(DashBoardActivity.this);
                                rowForDropletTime.setGravity(Gravity.CENTER_HORIZONTAL);
                                TextView titleTxtForDropletTime = new TextView(DashBoardActivity.this);
                                titleTxtForDropletTime.setText("Droplet Defrost");
                                rowForDropletTime.addView(titleTxtForDropletTime);
                                TextView dataTxtForDropletTime = new TextView(DashBoardActivity.this);
                                dataTxtForDropletTime.setText(": On");
                                rowForDropletTime.addView(dataTxtForDropletTime);
                                layout.addView(rowForDropletTime);
                            }
                            continue;
                        } else if (cmd.Title.equals("System Error")) {
                            TableRow row = new TableRow(DashBoardActivity.this);
                            row.setGravity(Gravity.CENTER_HORIZONTAL);
                            TextView titleTxt = new TextView(DashBoardActivity.this);
                            titleTxt.setText("System Error:");
                            titleTxt.setTextColor(Color.RED);
                            row.addView(titleTxt);

                            TextView dataTxt = new TextView(DashBoardActivity.this);
                            dataTxt.setText(cmd.Data);
                            row.addView(dataTxt);
                            layout.addView(row);
                            continue;
                        } else {
                            layout.addView(getCommandRowData(cmd.Title, cmd.Data));
                            continue;
                        }
                    }
                    // Only the "Time of device" entry of a time result is shown; other titles are
                    // dropped.
                    if (cmd.Command == Commands.CURRENT_TIME) {
                        if (cmd.Title.equalsIgnoreCase("Time of device")) {
                            layout.addView(getCommandRowData(cmd.Title, cmd.Data));
                        }
                        continue;
                    }
                    layout.addView(getCommandRowData(cmd.Title, cmd.Data));
                }
            }
            // While the device detail view is running, results go there instead of the popup. The
            // popup is shown only when requested, and the request is consumed.
            if(isDeviceDetailRunning){
                updateDeviceDetailInfo(dataList);
            } else if(showCommandPopup){
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                // The full-width layout is applied after show() so it takes effect on the window
                // actually displayed.
                lp.copyFrom(commandDialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                commandDialog.show();
                commandDialog.getWindow().setAttributes(lp);
                showCommandPopup = false;
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
    }
}
