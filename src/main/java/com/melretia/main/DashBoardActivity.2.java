package com.melreTia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.bugfender.sdk.MyBugfender;
import com.google.gson.Gson;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceCallback;
import com.zendeto.androidlelibrary.ble.SmartDeviceManager;
import com.zendeto.androidlelibrary.ble.SmartDeviceType;
import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.sqlite.SqLiteDeviceCommand;

import java.io.ByteArrayOutputStream;

@SuppressLint("NewApi")
public class DashBoardActivity extends Activity implements View.OnClickListener, ScannerCallback, SmartDeviceCallback {


    private static final String TAG = DashBoardActivity.class.getName();
    /**
     * A null manager stops the firmware-based routing in the time step.
     */
    private SmartDeviceManager connectionManager;
    private SmartDevice lastConnectedSmartDevice = null;
    private ProgressDialog progressDialog;
    private ProgressDialog processStepDialog = null;
    /**
     * Type-based branches in nextStep read this field, which starts as SmartTag until it is set.
     */
    private SmartDeviceType deviceType = SmartDeviceType.SmartTag;

    private Handler mGetHandler = null;
    /**
     * This is set to false only when the read sequence reaches idle.
     */
    private boolean isDeviceDetailRunning = false;
    private static String latestStandByValue = "";
    private static String latestTakePictureValue = "";

    private LinearLayout cameraLayout2 = null;

    private boolean isSmartHub = false;


    /**
     * The declaration order here does not drive the sequence; the transitions in nextStep do.
     */
    private enum processStep {
        firmwareDetail,
        getSerialNumberOfDevice,
        eventCount,
        readConfigurationParameter,
        readCameraSettings,
        readCamera2Settings,
        readGyroscopeData,
        readImageFileTable,
        readDeviceTime,
        readEnerySavingValues,
        readEddystoneFrameType,
        readEddystoneIbeaconUUID,
        readEddystoneIbeaconMajorMinor,
        readEddystoneIbeaconBrodcast,
        readEddystoneUid,
        readEddystoneUidBrodcast,
        readEddystoneUrl,
        readEddystoneUrlBrodcast,
        readEddystoneTlmBrodcast,
        globalTxPower, idle
    }

    /**
     * This is null until a sequence starts, and both runnables need it set.
     */
    private processStep currentStep = null;

    private enum processStepSetCommand {
        heartBeatInterval,
        environmentInterval,
        lastReadIndex,
        enablePictureCommand,
        standByModeCommand,
        cameraValuesCommand,
        camera2ValuesCommand,
        thresholdValuesCommand,
        advertisingCommand,
        setMajorMinorVersionCommand,
        setSerialNumberCommand,
        setMACAddressCommand,
        enerySavingInterval,
        doorAngleValuesCommand,
        eddyStoneFrameTypeCommand,
        eddyStoneIbeaconUUIDCommand,
        eddyStoneIbeaconMajorMinorCommand,
        eddyStoneIbeaconBrodcastCommand,
        eddyStoneUidCommand,
        eddyStoneUidBrodcastCommand,
        eddyStoneUrlCommand,
        eddyStoneUrlBrodcastCommand,
        eddyStoneTlmBrodcastCommand,
        globalTxPower,
        imageCaptureEnableOption,
        idle
    }

    private processStepSetCommand currentStepSetCommand = processStepSetCommand.idle;

    private Runnable nextStep = new Runnable() {
        @SuppressLint("NewApi")
        @Override
        public void run() {
            try {


                // This switch only picks the next step; the command for it is sent by
                // executeCurrentStep, posted below. currentStep must be set, normally to
                // firmwareDetail, before the first post, because switching on a null enum throws,
                // and here that is only logged.
                switch (currentStep) {
                    case firmwareDetail:
                        // A hub skips the event and configuration reads and goes straight to the
                        // time read, which then ends the sequence.
                        if (isSmartHub) {
                            currentStep = processStep.readDeviceTime;
                        } else if (deviceType == SmartDeviceType.SollatekDevicesFFA) {
                            currentStep = processStep.getSerialNumberOfDevice;
                        } else {
                            currentStep = processStep.eventCount;
                        }

                        break;
                    case getSerialNumberOfDevice:
                        if (isSmartHub) {
                            currentStep = processStep.readDeviceTime;
                        } else {
                            currentStep = processStep.eventCount;
                        }
                        break;
                    case eventCount:
                        currentStep = processStep.readConfigurationParameter;

                        break;
                    case readConfigurationParameter:
                        if (deviceType == SmartDeviceType.SmartVision || deviceType == SmartDeviceType.SecondGenerationSmartVision) {
                            currentStep = processStep.readCameraSettings;
                        } else {
                            currentStep = processStep.readDeviceTime;
                        }
                        break;
                    case readCameraSettings:
                        // The second camera read depends on the visibility of cameraLayout2, so
                        // that view must be set up before a SmartVision device reaches this step.
                        if (cameraLayout2.getVisibility() == View.VISIBLE)
                            currentStep = processStep.readCamera2Settings;
                        else
                            currentStep = processStep.readGyroscopeData;
                        break;
                    case readCamera2Settings:
                        currentStep = processStep.readGyroscopeData;
                        break;
                    case readGyroscopeData:
                        currentStep = processStep.readImageFileTable;
                        break;
                    case readImageFileTable:
                        currentStep = processStep.readDeviceTime;
                        break;
                    // Every hub type stops after the time read. If connectionManager is null,
                    // currentStep stays readDeviceTime and the same read is posted again.
                    case readDeviceTime:
                        if (deviceType == SmartDeviceType.SmartHub || deviceType == SmartDeviceType.SecondGenerationSmartHub || deviceType == SmartDeviceType.ThirdGenerationSmartHub) {
                            currentStep = processStep.idle;
                            break;
                        }
                        if (connectionManager != null) {
                            // With the default of 0, any device type not listed below always
                            // passes the firmware check. For example, a SmartTag at 2.64 goes
                            // idle, and at 2.65 it reads global TX power and the Eddystone values.
                            float eddyStoneSupportableFirmware = 0;
                            if (connectionManager.getDevice().getDeviceType() == SmartDeviceType.SmartTag)
                                eddyStoneSupportableFirmware = 2.65f;
                            else if (deviceType == SmartDeviceType.SecondGenerationSmartTag) {
                                eddyStoneSupportableFirmware = 0.01f;
                            } else if (connectionManager.getDevice().getDeviceType() == SmartDeviceType.SmartVision)
                                eddyStoneSupportableFirmware = 1.77f;
                            // These types read energy saving values and Eddystone settings
                            // whatever their firmware, so the threshold above does not apply to
                            // them.
                            if (deviceType == SmartDeviceType.SmartBeacon || deviceType == SmartDeviceType.SecondGenerationSmartBeacon || deviceType == SmartDeviceType.ThirdPartyBeacon
                                    || deviceType == SmartDeviceType.SecondGenerationSmartTag || deviceType == SmartDeviceType.SecondGenerationSmartVision) {
                                currentStep = processStep.readEnerySavingValues;
                            } else if (connectionManager.getFirmwareNumberFloat() >= eddyStoneSupportableFirmware)
                                currentStep = processStep.globalTxPower;
                            else
                                currentStep = processStep.idle;

                        }

                        break;
                    case readEnerySavingValues:
                        currentStep = processStep.globalTxPower;
                        break;
                    case globalTxPower:
                        currentStep = processStep.readEddystoneFrameType;
                        break;

                    case readEddystoneFrameType:
                        currentStep = processStep.readEddystoneIbeaconUUID;
                        break;
                    case readEddystoneIbeaconUUID:
                        currentStep = processStep.readEddystoneIbeaconMajorMinor;
                        break;
                    case readEddystoneIbeaconMajorMinor:
                        currentStep = processStep.readEddystoneIbeaconBrodcast;
                        break;
                    case readEddystoneIbeaconBrodcast:
                        currentStep = processStep.readEddystoneUid;
                        break;
                    case readEddystoneUid:
                        currentStep = processStep.readEddystoneUidBrodcast;
                        break;
                    case readEddystoneUidBrodcast:
                        currentStep = processStep.readEddystoneUrl;
                        break;
                    case readEddystoneUrl:
                        currentStep = processStep.readEddystoneUrlBrodcast;
                        break;
                    case readEddystoneUrlBrodcast:
                        currentStep = processStep.readEddystoneTlmBrodcast;
                        break;
                    case readEddystoneTlmBrodcast:
                        currentStep = processStep.idle;
                        break;
                    default:
                        break;
                }


                // Reaching idle ends the sequence: status records are saved, the pending step is
                // cancelled, the dialogs close and isDeviceDetailRunning is cleared.
                if (currentStep == processStep.idle) {
                    if (!isSmartHub) {
                        SqLiteDeviceCommand sqliteDeviceCommand = new SqLiteDeviceCommand();
                        sqliteDeviceCommand.setId(0L);
                        sqliteDeviceCommand.setSmartDeviceCommandId(0);
                        sqliteDeviceCommand.setIsSuccess(true);
                        // The first record is built with the true flag while latestStandByValue
                        // still holds the last reading. The value is cleared right after, so the
                        // second record is built with an empty stand-by value.
                        sqliteDeviceCommand.setResult(new Gson().toJson(Common.getStandByAndTakePictureStatusData(lastConnectedSmartDevice, true, false, latestStandByValue, false, latestTakePictureValue)));
                        sqliteDeviceCommand.setExecutedAt(Utils.getUnixTime());
                        // lastConnectedSmartDevice must be non-null here; its address keys both
                        // saved records.
                        sqliteDeviceCommand.setMacAddress(lastConnectedSmartDevice.getAddress());
                        sqliteDeviceCommand.save(getApplicationContext());
                        latestStandByValue = "";

                        sqliteDeviceCommand = new SqLiteDeviceCommand();
                        sqliteDeviceCommand.setId(0L);
                        sqliteDeviceCommand.setSmartDeviceCommandId(0);
                        sqliteDeviceCommand.setIsSuccess(true);
                        sqliteDeviceCommand.setResult(new Gson().toJson(Common.getStandByAndTakePictureStatusData(lastConnectedSmartDevice, false, false, latestStandByValue, false, latestTakePictureValue)));
                        sqliteDeviceCommand.setExecutedAt(Utils.getUnixTime());
                        sqliteDeviceCommand.setMacAddress(lastConnectedSmartDevice.getAddress());
                        sqliteDeviceCommand.save(getApplicationContext());

                        // Both values are static, so they are shared by every instance of this
                        // activity. Clearing them here keeps a later run from saving old readings.
                        latestStandByValue = "";
                        latestTakePictureValue = "";
                    }
                    // This cancels any executeCurrentStep post still queued, so no command goes
                    // out after the sequence has finished.
                    mGetHandler.removeCallbacks(executeCurrentStep);
                    sendUpdate("Finishing Read GET comands", true);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // processStepDialog is nulled after dismissal, but progressDialog is only
                    // dismissed, so later code can still reach that reference.
                    if (processStepDialog != null) {
                        processStepDialog.dismiss();
                        processStepDialog = null;
                    }
                    isDeviceDetailRunning = false;

                } else {
                    // Each step sends one request. nextStep has to run again to go on; it does not
                    // loop here.
                    mGetHandler.post(executeCurrentStep);
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
    };

    /**
     * This sends the request for currentStep. The order of the steps is decided only in nextStep.
     */
    private Runnable executeCurrentStep = new Runnable() {

        @Override
        public void run() {
            // currentStep is dereferenced outside any try, so a null step throws from this
            // runnable.
            sendUpdate("Moving to step: " + currentStep.toString(), false);


            // A new stream on each run keeps an earlier step's bytes out of the next payload.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            byte[] input;
            switch (currentStep) {

                case firmwareDetail:
                    FetchData(Commands.FIRMWARE_DETAIL, null);
                    break;
                case getSerialNumberOfDevice:
                    FetchData(Commands.GET_SERIAL_NUMBER_OF_DEVICE, null);
                    break;
                case eventCount:
                    FetchData(Commands.EVENT_COUNT, null);
                    break;
                case readConfigurationParameter:
                    FetchData(Commands.READ_CONFIGURATION_PARAMETER, null);
                    break;
                case readCameraSettings:
                    FetchData(Commands.READ_CAMERA_SETTING, null);
                    break;
                case readCamera2Settings:
                    FetchData(Commands.READ_CAMERA2_SETTING, null);
                    break;
                case readGyroscopeData:
                    FetchData(Commands.READ_GYROSCOPE_DATA, null);
                    break;
                case readImageFileTable:
                    FetchData(Commands.READ_IMAGE_FILE_TABLE, null);
                    break;
                case readDeviceTime:
                    FetchData(Commands.CURRENT_TIME, null);
                    break;
                case readEnerySavingValues:
                    FetchData(Commands.READ_ENERGY_SAVING_VALUE, null);
                    break;
                case globalTxPower:
                    // This uses the same two-byte argument form as the Eddystone reads below,
                    // given as a literal array.
                    FetchData(Commands.READ_GLOBAL_TX_POWER, new byte[]{0x01, 0x01});
                    break;

                // All Eddystone steps send READ_EDDYSTONE. Only the two-byte argument tells them
                // apart, so each pair must stay matched to its step.
                case readEddystoneFrameType:
                    outputStream.write(0x01);
                    outputStream.write(0x01);

                    input = outputStream.toByteArray();

                    FetchData(Commands.READ_EDDYSTONE, input);
                    break;
                case readEddystoneIbeaconUUID:
                    outputStream.write(0x02);
                    outputStream.write(0x01);

                    input = outputStream.toByteArray();
                    FetchData(Commands.READ_EDDYSTONE, input);
                    break;
                case readEddystoneIbeaconMajorMinor:
                    outputStream.write(0x02);
                    outputStream.write(0x02);

                    input = outputStream.toByteArray();
                    FetchData(Commands.READ_EDDYSTONE, input);
                    break;
                case readEddystoneIbeaconBrodcast:
                    outputStream.write(0x02);
                    outputStream.write(0x03);

                    input = outputStream.toByteArray();
                    FetchData(Commands.READ_EDDYSTONE, input);
                    break;
                case readEddystoneUid:
                    outputStream.write(0x03);
                    outputStream.write(0x01);

                    input = outputStream.toByteArray();
                    FetchData(Commands.READ_EDDYSTONE, input);
                    break;
                case readEddystoneUidBrodcast:
                    outputStream.write(0x03);
                    outputStream.write(0x03);

                    input = outputStream.toByteArray();
                    FetchData(Commands.READ_EDDYSTONE, input);
                    break;
                case readEddystoneUrl:
                    outputStream.write(0x04);
                    outputStream.write(0x01);

                    input = outputStream.toByteArray();
                    FetchData(Commands.READ_EDDYSTONE, input);
                    break;
                case readEddystoneUrlBrodcast:
                    outputStream.write(0x04);
                    outputStream.write(0x03);

                    input = outputStream.toByteArray();
                    FetchData(Commands.READ_EDDYSTONE, input);
                    break;
                case readEddystoneTlmBrodcast:
                    outputStream.write(0x05);
                    outputStream.write(0x03);

                    input = outputStream.toByteArray();
                    FetchData(Commands.READ_EDDYSTONE, input);
                    break;
                default:
                    break;
            }
        }
    };
}
