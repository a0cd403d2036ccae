package com.melreTia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.bugfender.sdk.MyBugfender;
import com.melreTia.main.dialog.CommandResultDialog;
import com.google.gson.Gson;
import com.zendeto.androidlelibrary.ble.BluetoothLeScanner;
import com.zendeto.androidlelibrary.ble.CommandData;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceCallback;
import com.zendeto.androidlelibrary.ble.SmartDeviceManager;
import com.zendeto.androidlelibrary.ble.SmartDeviceType;
import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.model.BLETagModel;
import com.zendeto.androidlelibrary.model.CommandDataModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteDeviceCommand;
import com.zendeto.androidlelibrary.sqlite.SqLiteFactorySetupModel;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Scanner and device callbacks handle BLE responses here. UI work is wrapped in runOnUiThread or
 * posted to mHandler.
 */
@SuppressLint("NewApi")
public class DashBoardActivity extends Activity implements View.OnClickListener, ScannerCallback, SmartDeviceCallback {
    private static final String TAG = DashBoardActivity.class.getName();
    /**
     * These are static, so they outlive the activity instance. They are consumed and cleared by
     * updateCommandStatus.
     */
    private static String latestStandByValue = "";
    private static String latestTakePictureValue = "";
    private BluetoothLeScanner mScanner;
    private SmartDeviceManager connectionManager;
    private SmartDevice lastConnectedSmartDevice = null;
    private SmartDeviceType deviceType = SmartDeviceType.SmartTag;

    private final Handler mHandler = new Handler();

    private Commands mCurrentCommand = null;
    private ProgressDialog progressDialog;

    private boolean isManualFactorySetup = false;
    private SqLiteFactorySetupModel serialSetupRecord = null;

    private boolean isForCalibrationProcess = false;

    /**
     * This counts status polls during calibration and is capped at three.
     */
    private int calibrationStatusCheckCount = 0;
    /**
     * This is compared with Common.apnPacket + 1 to detect the last APN packet.
     */
    private int shApnPacketSequence = 0;

    private boolean isForSetSHUrl = false;

    @Override
    public void onData(Commands c, final ArrayList<BLETagModel> dataList, ByteArrayOutputStream rawData) {
        MyBugfender.Log.d(TAG, "onData");
        // During STM_DFU the progress dialog stays open, because more data follows.
        if (c != Commands.STM_DFU) {
            dismissProgress("onData");
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // In manual factory setup serialSetupRecord must be non-null. An empty result
                    // list stores the values of a default BLETagModel.
                    if (isManualFactorySetup == true) {
                        BLETagModel model;

                        if (dataList.size() > 0) {
                            model = dataList.get(0);
                        } else {
                            model = new BLETagModel();
                        }

                        serialSetupRecord.setRetrievedTemperature(model.getTemperatureValue());
                        serialSetupRecord.setRetrievedHumidity(model.getHumidityValue());
                        serialSetupRecord.setRetrievedLight(model.getAmbientlightValue());
                    }

                    CommandResultDialog dialog = new CommandResultDialog(DashBoardActivity.this, "Command Data", dataList);
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    dialog.show();
                    // The static hub-list flag is cleared only after the dialog has been shown. A
                    // failure above leaves it set.
                    Utils.smartHubListResponse = false;
                } catch (Exception ex) {
                    MyBugfender.Log.e(TAG, ex);
                }
            }
        });

    }

    private void updateCommandStatus(Context context, CommandData lastExecutedCommand, SmartDevice connectedSmartDevice, ArrayList<CommandDataModel> dataList) {

        // A null list or device records nothing. A non-null list must be non-empty, because the
        // first entry gives the command.
        if (dataList == null || connectedSmartDevice == null) {
            return;
        }

        CommandDataModel responseData = dataList.get(0);

        Commands command = dataList.get(0).Command; //response command

        // read-only commands are not stored
        switch (command) {
            case FETCH_DATA:
            case CURRENT_SENSOR_DATA:
            case LATEST_N_EVENTS:
            case READ_OLDEST_N_EVENT:
            case READ_AVAILABLE_UNREAD_EVENT:
            case READ_LATITUDE_LONGITUDE:
            case FIRMWARE_DETAIL:
            case GET_SERIAL_NUMBER_OF_DEVICE:
            case READ_IMAGE_DATA:
            case READ_IMAGE_FILE_TABLE:
            case READ_IMAGE_SPECIFIC_SEQUENCE:
            case STM_DFU:
            case SET_VALIDATE_PASSWORD:
                return;
        }

        int commandId = command.getCommandsIndex();


        // Commands with index 0 are never stored.
        if (commandId != 0) {

            SqLiteDeviceCommand deviceCommand = new SqLiteDeviceCommand();
            deviceCommand.setId(0L); //RowId

            deviceCommand.setSmartDeviceCommandId(0);
            // Only StatusId 1 counts as success.
            deviceCommand.setIsSuccess(responseData.StatusId == 1 ? true : false);
            Gson gson = new Gson();
            String jsonInString = gson.toJson(dataList);
            deviceCommand.setResult(jsonInString);
            deviceCommand.setExecutedAt(Utils.getUnixTime());

            deviceCommand.setMacAddress(connectedSmartDevice.getAddress());

            deviceCommand.setSmartDeviceTypeCommandId(commandId);

            if (lastExecutedCommand != null) {
                byte[] requestData = lastExecutedCommand.getRequestData();
                if (requestData != null) {
                    // The request payload is stored as hex, and only if one was sent.
                    deviceCommand.setValue(Utils.bytesToHex(requestData));
                }
            }

            deviceCommand.setModifiedByUserId(SPreferences.getUserId(context));
            deviceCommand.save(context);

            // A successful standby command also writes a separate status record.
            // latestStandByValue is cleared afterwards, so the value is used once.
            if (commandId == Commands.SET_STANDBY_MODE.getCommandsIndex()) {
                SqLiteDeviceCommand commandS = new SqLiteDeviceCommand();
                commandS.setId(0L);
                commandS.setSmartDeviceCommandId(0);
                commandS.setIsSuccess(true);
                String jsonInStringS = new Gson().toJson(Common.getStandByAndTakePictureStatusData(connectedSmartDevice, true, true, latestStandByValue, false, latestTakePictureValue));
                commandS.setResult(jsonInStringS);
                commandS.setExecutedAt(Utils.getUnixTime());
                commandS.setMacAddress(connectedSmartDevice.getAddress());
                commandS.save(context);
                latestStandByValue = "";
            }

            // A take-picture command writes its own status record and clears both pending values.
            if (commandId == Commands.ENABLE_TAKE_PICTURE.getCommandsIndex()) {
                SqLiteDeviceCommand commandS = new SqLiteDeviceCommand();
                commandS.setId(0L);
                commandS.setSmartDeviceCommandId(0);
                commandS.setIsSuccess(true);
                String jsonInStringS = new Gson().toJson(Common.getStandByAndTakePictureStatusData(connectedSmartDevice, false, false, latestStandByValue, true, latestTakePictureValue));
                commandS.setResult(jsonInStringS);
                commandS.setExecutedAt(Utils.getUnixTime());
                commandS.setMacAddress(connectedSmartDevice.getAddress());
                commandS.save(context);
                latestStandByValue = "";
                latestTakePictureValue = "";
            }
        }

    }

    @Override
    public void onCommandData(final ArrayList<CommandDataModel> data, ByteArrayOutputStream rawData) {
        MyBugfender.Log.d(TAG, "onCommandData");

        try {

            // Removing the timeout goes through the same handler that scheduled it, so the removal
            // is ordered after any pending executeCommand post.
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.removeCallbacks(cancelCommand);
                    }
                });
            }

            if (connectionManager != null) {
                updateCommandStatus(this, connectionManager.getLastCommandData(), lastConnectedSmartDevice, data);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(progressDialog != null){
                            progressDialog.dismiss();
                        }
                    }
                });

                // Responses during a NewDevices scan belong to factory setup. All other scan types
                // are handled inline below.
                switch (mScanner.getScanType()) {
                    case NewDevices:
                        handleFactorySetupCommandData(data, rawData);
                        break;
                    default:

                        CommandDataModel dm = data.get(0);

                        if(dm.Command == Commands.SET_ENERGY_METER_CALIBRATION){
                            CommandData lastCmd = connectionManager.getLastCommandData();
                            byte[] requestValueBytes  = lastCmd.getRequestData();
                            // The second request byte selects the calibration phase: 0 starts
                            // calibration and 1 reads its status. The last request must hold at
                            // least two bytes; a shorter one throws, and the outer catch only logs
                            // it, so nothing is shown.
                            if(requestValueBytes[1] == 0){

                                if(dm.StatusId == 1){
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(DashBoardActivity.this, "Calibration process started", Toast.LENGTH_LONG).show();
                                            progressDialog.show();
                                        }
                                    });
                                    // After a successful start, the device gets 15 s before status
                                    // is polled with parameter 1. The connection is re-established
                                    // first if the manager is no longer ready.
                                    mHandler.postDelayed(new Runnable() {
                                        public void run() {
                                            if (!connectionManager.isReady()) {
                                                connect(lastConnectedSmartDevice);
                                                Utils.lastConnectedSmartDevice = lastConnectedSmartDevice;
                                            }
                                            if(progressDialog != null){
                                                progressDialog.dismiss();
                                            }
                                            FetchData(Commands.SET_ENERGY_METER_CALIBRATION,new byte[] { (byte)1});
                                        }
                                    }, 15000);
                                    // This break exits the whole switch, so the start
                                    // acknowledgement is not displayed. A failed start falls
                                    // through and is displayed.
                                    break;
                                }else{
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(DashBoardActivity.this, "Calibration process failed, try again", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }


                            }
                            if(requestValueBytes[1] == 1){
                                for (int i = 0; i < data.size(); i++) {
                                    if(data.get(i).Title == "Completion status"){
                                        // While the device reports completion status "1", the
                                        // status is polled again every 10 s, at most three times.
                                        // Each other outcome resets the counter so the next
                                        // calibration starts from zero.
                                        if(data.get(i).Data == "1" && calibrationStatusCheckCount < 3){
                                            calibrationStatusCheckCount = calibrationStatusCheckCount + 1;
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    progressDialog.show();
                                                    Toast.makeText(DashBoardActivity.this, "Status check will start after 10 sec", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                            mHandler.postDelayed(new Runnable() {
                                                public void run() {
                                                    if (!connectionManager.isReady()) {
                                                        connect(lastConnectedSmartDevice);
                                                        Utils.lastConnectedSmartDevice = lastConnectedSmartDevice;
                                                    }
                                                    if(progressDialog != null){
                                                        progressDialog.dismiss();
                                                    }
                                                    FetchData(Commands.SET_ENERGY_METER_CALIBRATION,new byte[] { (byte)1});
                                                }
                                            }, 10000);
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    Toast.makeText(DashBoardActivity.this, "Reading calibration status", Toast.LENGTH_LONG).show();
                                                    progressDialog.show();
                                                }
                                            });
                                            break;
                                        }else if(data.get(i).Data == "0" && data.get(i+1).Data == "1"){
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    Toast.makeText(DashBoardActivity.this, "Restart the device and start again", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                            calibrationStatusCheckCount = 0;
                                            break;
                                        }else{
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    progressDialog.show();
                                                }
                                            });
                                            // The status response is kept in Utils before all
                                            // energy-meter parameters are read 12 s later. That
                                            // read returns through the
                                            // READ_ENERGY_METER_ALL_PARAMETER branch below.
                                            Utils.calibrationStatusResponse = null;
                                            Utils.calibrationStatusResponse = data;

                                            mHandler.postDelayed(new Runnable() {
                                                public void run() {
                                                    if(progressDialog != null){
                                                        progressDialog.dismiss();
                                                    }
                                                    FetchData(Commands.READ_ENERGY_METER_ALL_PARAMETER,null);
                                                }
                                            }, 12000);
                                            calibrationStatusCheckCount = 0;
                                            break;
                                        }
                                    }
                                }
                                // Every phase-1 response leaves the switch here and is never
                                // passed to showCommandData.
                                break;
                            }
                        } else if (dm.Command == Commands.GET_SH_APN) {

                            // GET_SH_APN responses must carry at least two entries. The second
                            // entry's title selects the handling.
                            CommandDataModel dmdata = data.get(1);
                            MyBugfender.Log.d(TAG, "Command => GET_SH_APN Title : " + dmdata.Title);
                            if (dmdata.Title.equals("Smarthub APN Count")|| dmdata.Title.equals("Smarthub URL Count")) {
                                // A count reply only records how many packets follow, and is not
                                // displayed.
                                Common.apnPacket = Utils.apnResponseCount;
                                break;
                            }else if(dmdata.Title.equals("GPRS Interval") && deviceType==SmartDeviceType.SecondGenerationSmartHub){
                                // Second-generation hubs drop the fourth entry before display, so
                                // the list must hold at least four.
                                data.remove(3);
                            }else if(dmdata.Title.equals("GPRS Interval") && deviceType==SmartDeviceType.ThirdGenerationSmartHub){
                            }
                        }

                        if (dm.Command == Commands.SET_SH_APN && data.size() > 1) {
                            CommandDataModel dmdata = data.get(1);
                            if (dmdata.Title.equals("SET SH APN") || dmdata.Title.equals("SET SH URL")) {
                                // The upload is finished once the sequence counter equals the
                                // packet count plus one. For example, a count of 2 finishes at
                                // sequence 3. At that point the ack entry is dropped and all APN
                                // state is reset before display. Otherwise the next packet is sent
                                // and display is skipped.
                                if (Common.apnPacket + 1 == shApnPacketSequence) {
                                    data.remove(1);
                                    shApnPacketSequence = 0;
                                    Common.apnPacket = 0;
                                    Common.apnList = new ArrayList<>();
                                    isForSetSHUrl = false;
                                } else {
                                    // more packets left to send
                                    SetSHApn();
                                    break;
                                }
                            }
                        }

                        if (dm.Command == Commands.READ_ENERGY_METER_ALL_PARAMETER) {
                            if(isForCalibrationProcess == true){

                                Double electricCurrent = 0d;
                                Double KW = 0d;
                                Double powerFactor = 0d;
                                Double realKW = 0d;
                                Double calculatedError = 0d;
                                int reqestParameterSize = Utils.setCalibrationRequestParameter.size();


                                if(reqestParameterSize > 0){
                                    for (CommandDataModel cmd : data){
                                        if (cmd.Title == "KW(Active power)") {
                                            KW = Double.parseDouble(cmd.Data);
                                            // The request list's last three entries are read as
                                            // voltage, current and power factor, from last-3 to
                                            // last-1. Expected power is their product. For
                                            // example, 230 × 2 × 0.9 gives 414.
                                            powerFactor = Double.parseDouble(Utils.setCalibrationRequestParameter.get(reqestParameterSize - 1));
                                            electricCurrent = Double.parseDouble(Utils.setCalibrationRequestParameter.get(reqestParameterSize - 2));
                                            String str = Utils.setCalibrationRequestParameter.get(reqestParameterSize - 3);
                                            Double voltage = Double.parseDouble(str);
                                            realKW = voltage * electricCurrent * powerFactor;
                                            Utils.setCalibrationRequestParameter = new ArrayList<>();
                                        }
                                    }
                                    // percentage error of the measured active power against the expected one
                                    calculatedError = ((realKW - KW) / realKW) * 100;

                                    DecimalFormat decimalFormat = Utils.decimalFormat;
                                    calculatedError = Double.valueOf(decimalFormat.format(calculatedError));
                                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                                    // The confirm payload is the byte 2 followed by the error as a
                                    // float. Because of &&, the float is only written if the byte
                                    // write succeeded.
                                    boolean bo1 = writeByte(Byte.class, null, output, Commands.SET_ENERGY_METER_CALIBRATION, null, false, "2");
                                    boolean bo2 = bo1 && writeByte(Float.class, null, output, Commands.SET_ENERGY_METER_CALIBRATION, null, false, calculatedError.toString());

                                    if(bo1 == true && bo2 == true){
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                progressDialog.show();
                                                Toast.makeText(DashBoardActivity.this, "Calibration process is in progress..", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                        mHandler.postDelayed(new Runnable() {
                                            public void run() {
                                                if(progressDialog != null){
                                                    progressDialog.dismiss();
                                                }
                                                byte[] calibrationConfirmByte = output.toByteArray();
                                                FetchData(Commands.SET_ENERGY_METER_CALIBRATION,calibrationConfirmByte );
                                            }
                                        }, 5000);
                                        Utils.setCalibrationRequestParameter = new ArrayList<>();
                                        isForCalibrationProcess = false;
                                    }
                                    // This break leaves the switch, so the parameter read done for
                                    // calibration is not displayed, whether or not the payload was
                                    // built.
                                    break;
                                }else {
                                    // If no request parameters are stored, calibration mode ends
                                    // and the response is displayed like any other.
                                    isForCalibrationProcess = false;
                                }
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showCommandData(data);
                            }
                        });
                        break;
                }
            }

        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
    }


    /**
     * The work is posted with zero delay so that the current command, its timeout and the send all
     * run in order on the handler's thread. The previous timeout is always removed first. A
     * timeOut of 0 or less schedules none, and a null timeOut fails on unboxing.
     */
    private synchronized void executeCommand(final Commands execCommand, final byte[] commandParameter, final Integer timeOut, final boolean showData) {


        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCurrentCommand = execCommand;
                mHandler.removeCallbacks(cancelCommand);
                if (timeOut > 0) {
                    mHandler.postDelayed(cancelCommand, timeOut);
                }

                if (showData) {
                    String msg = "Executing command:" + execCommand.toString();
                    sendUpdate(msg, true);
                }

                if (connectionManager != null) {
                    connectionManager.sendCommand(execCommand, commandParameter);
                }
            }
        }, /*run immediate */0);
    }

}
