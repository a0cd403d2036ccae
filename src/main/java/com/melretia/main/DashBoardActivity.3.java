package com.melreTia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceCallback;
import com.zendeto.androidlelibrary.ble.SmartDeviceType;
import com.zendeto.androidlelibrary.model.NewDeviceInfoModel;

@SuppressLint("NewApi")
public class DashBoardActivity extends Activity implements View.OnClickListener, ScannerCallback, SmartDeviceCallback {

    private final static String TAG = DashBoardActivity.class.getName();
    private ProgressDialog progressDialog;
    private SmartDevice lastConnectedSmartDevice = null;
    /**
     * The device type picks which branches the set-command sequence takes.
     */
    private SmartDeviceType deviceType = SmartDeviceType.SmartTag;
    private NewDeviceInfoModel newDeviceInfoModel = null;
    /**
     * This is set only when a write needs the device to be reselected.
     */
    private String deviceSerialToAutoConnect = null;
    private TextView lastReadEventId = null;     //Holds last read event id
    private TextView addsFrequencyTxt = null;     //Holds advertising period interval text value
    private Switch standyModeSwitch = null;    //Holds stand by mode switch value
    private Switch takePictureSwitch = null;   //Holds take picture switch value

    //Variables to hold initial layouts value
    private boolean initEnablePicture = false;
    private boolean initEnableStandbyMode = false;
    /**
     * All these change flags are cleared together only after a write that needs no reconnect.
     */
    private boolean isCameraValuesChanged = false;
    private boolean isCamera2ValuesChanged = false;
    private boolean isDoorAngleValuesChanged = false;
    private boolean isEddystoneFrameTypeValuesChanged = false;
    private boolean isEddystoneIbeaconUUIDValuesChanged = false;
    private boolean isEddystoneIbeaconMajorMinorValuesChanged = false;
    private boolean isEddystoneIbeaconBrodcastValuesChanged = false;
    private boolean isEddystoneUidValuesChanged = false;
    private boolean isEddystoneUidBrodcastValuesChanged = false;
    private boolean isEddystoneUrlValuesChanged = false;
    private boolean isEddystoneUrlBrodcastValuesChanged = false;
    private boolean isEddystoneTlmBrodcastValuesChanged = false;
    private boolean isGlobalTxPowerChanged = false;
    private boolean isThresholdValuesChanged = false;
    private boolean isImageCaptureEnableOptionChanged = false;
    private String initAddsPeriodInterval = "";
    private boolean isMinorMajorValuesChanged = false;
    private int lastReadIndexValue = 0;
    private Handler mGetHandler = null;
    private boolean isDeviceDetailRunning = false;
    private Handler mHandlerSetCommand = null;
    private boolean isMacAddressReset = false;
    private Button saveButton = null;
    /**
     * This is set when a write changed values that require reconnecting to the device.
     */
    private boolean isReselectNeeded = false;
    private LinearLayout cameraLayout2 = null;
    private LinearLayout eddyStoneIbeaconConfigurationLayout = null;
    private RelativeLayout globalTxPowerLayout = null;
    private LinearLayout imageCaptureEnableOptionLayout = null;
    private boolean isSmartHub = false;
    private boolean isEnergySavingIntervalChanged = false;
    /**
     * This stays null until a read sequence is started.
     */
    private processStep currentStep = null;
    /**
     * The set-command sequence starts idle. Reaching idle again ends the write and triggers the
     * finishing work.
     */
    private processStepSetCommand currentStepSetCommand = processStepSetCommand.idle;

    /**
     * The declaration order here is not the execution order. The order comes from the
     * nextStepSetCommands transitions.
     */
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

    /**
     * These are the read steps driven through mGetHandler and executeCurrentStep.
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
        globalTxPower,
        idle
    }

    // Advances the set-command sequence; once idle, finishes up and either re-reads the details or marks a reconnect
    private Runnable nextStepSetCommands = new Runnable() {
        @Override
        public void run() {
            try {
                switch (currentStepSetCommand) {
                    case heartBeatInterval:
                        // Only Sollatek FFA and Embera devices move on to the environment
                        // interval. All other types skip straight to lastReadIndex.
                        if (deviceType == SmartDeviceType.SollatekDevicesFFA || deviceType == SmartDeviceType.EmberaDevices) {
                            currentStepSetCommand = processStepSetCommand.environmentInterval;
                        } else {
                            currentStepSetCommand = processStepSetCommand.lastReadIndex;
                        }
                        break;
                    case lastReadIndex:
                        currentStepSetCommand = processStepSetCommand.standByModeCommand;
                        break;
                    case standByModeCommand:
                        // Only SmartVision types write the picture and camera settings. Others go
                        // from standby straight to thresholds.
                        if (deviceType == SmartDeviceType.SmartVision || deviceType == SmartDeviceType.SecondGenerationSmartVision) {
                            currentStepSetCommand = processStepSetCommand.enablePictureCommand;
                        } else {
                            currentStepSetCommand = processStepSetCommand.thresholdValuesCommand;
                        }
                        break;
                    case enablePictureCommand:
                        currentStepSetCommand = processStepSetCommand.cameraValuesCommand;
                        break;
                    case cameraValuesCommand:
                        currentStepSetCommand = processStepSetCommand.thresholdValuesCommand;
                        break;
                    case thresholdValuesCommand:
                        currentStepSetCommand = processStepSetCommand.advertisingCommand;
                        break;
                    case advertisingCommand:
                        currentStepSetCommand = processStepSetCommand.setMajorMinorVersionCommand;
                        break;
                    case setMajorMinorVersionCommand:
                        currentStepSetCommand = processStepSetCommand.setSerialNumberCommand;
                        break;
                    case setSerialNumberCommand:
                        currentStepSetCommand = processStepSetCommand.setMACAddressCommand;
                        break;
                    case setMACAddressCommand:
                        currentStepSetCommand = processStepSetCommand.enerySavingInterval;
                        break;
                    case enerySavingInterval:
                        currentStepSetCommand = processStepSetCommand.doorAngleValuesCommand;
                        break;
                    case doorAngleValuesCommand:
                        // The branch order matters here. A visible camera2 layout wins over a
                        // visible Eddystone layout, which wins over global Tx power. globalTxPower
                        // is reached directly only when both the camera2 and Eddystone layouts are
                        // hidden. Otherwise it is reached only as the last Eddystone step.
                        if (cameraLayout2.getVisibility() == View.VISIBLE) {
                            currentStepSetCommand = processStepSetCommand.camera2ValuesCommand;
                        } else if (eddyStoneIbeaconConfigurationLayout.getVisibility() == View.VISIBLE) {
                            currentStepSetCommand = processStepSetCommand.eddyStoneFrameTypeCommand;
                        } else if (globalTxPowerLayout.getVisibility() == View.VISIBLE) {
                            currentStepSetCommand = processStepSetCommand.globalTxPower;

                        } else {
                            currentStepSetCommand = processStepSetCommand.idle;
                        }
                        break;
                    case camera2ValuesCommand:
                        // The camera2 path never reaches globalTxPower unless the Eddystone layout
                        // is visible, since the Eddystone chain is its only route there.
                        if (imageCaptureEnableOptionLayout.getVisibility() == View.VISIBLE) {
                            currentStepSetCommand = processStepSetCommand.imageCaptureEnableOption;
                        } else if (eddyStoneIbeaconConfigurationLayout.getVisibility() == View.VISIBLE) {
                            currentStepSetCommand = processStepSetCommand.eddyStoneFrameTypeCommand;
                        } else {
                            currentStepSetCommand = processStepSetCommand.idle;
                        }
                        break;

                    case imageCaptureEnableOption:
                        if (eddyStoneIbeaconConfigurationLayout.getVisibility() == View.VISIBLE) {
                            currentStepSetCommand = processStepSetCommand.eddyStoneFrameTypeCommand;
                        } else {
                            currentStepSetCommand = processStepSetCommand.idle;
                        }
                        break;
                    case eddyStoneFrameTypeCommand:
                        currentStepSetCommand = processStepSetCommand.eddyStoneIbeaconUUIDCommand;
                        break;
                    case eddyStoneIbeaconUUIDCommand:
                        currentStepSetCommand = processStepSetCommand.eddyStoneIbeaconMajorMinorCommand;
                        break;
                    case eddyStoneIbeaconMajorMinorCommand:
                        currentStepSetCommand = processStepSetCommand.eddyStoneIbeaconBrodcastCommand;
                        break;
                    case eddyStoneIbeaconBrodcastCommand:
                        currentStepSetCommand = processStepSetCommand.eddyStoneUidCommand;
                        break;
                    case eddyStoneUidCommand:
                        currentStepSetCommand = processStepSetCommand.eddyStoneUidBrodcastCommand;
                        break;
                    case eddyStoneUidBrodcastCommand:
                        currentStepSetCommand = processStepSetCommand.eddyStoneUrlCommand;
                        break;
                    case eddyStoneUrlCommand:
                        currentStepSetCommand = processStepSetCommand.eddyStoneUrlBrodcastCommand;
                        break;
                    case eddyStoneUrlBrodcastCommand:
                        currentStepSetCommand = processStepSetCommand.eddyStoneTlmBrodcastCommand;
                        break;
                    case eddyStoneTlmBrodcastCommand:
                        currentStepSetCommand = processStepSetCommand.globalTxPower;
                        break;
                    case globalTxPower:
                        currentStepSetCommand = processStepSetCommand.idle;
                        break;
                    // States without a case, which are environmentInterval and idle, leave the
                    // step unchanged.
                    default:
                        break;
                }
                // Each step other than idle queues its own execution on the same handler, so steps
                // run one at a time in handler order.
                if (currentStepSetCommand != processStepSetCommand.idle) {
                    mHandlerSetCommand.post(executeCurrentStepSetCommands);
                } else {
                    if (mHandlerSetCommand != null) {
                        // The removal is queued rather than done at once, so it runs after
                        // messages already posted ahead of it on this handler.
                        mHandlerSetCommand.post(new Runnable() {
                            @Override
                            public void run() {
                                mHandlerSetCommand.removeCallbacks(executeCurrentStepSetCommands);
                            }
                        });
                    }
                    sendUpdate("Finishing SET COMMAND execution.", false);
                    sendUpdate("Selected values are updated successfully", true);
                    // The values have been sent, so saving again is blocked until something
                    // changes.
                    saveButton.setEnabled(false);
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    // This clears the running flag on both the success path and the reconnect
                    // path.
                    isDeviceDetailRunning = false;
                    // A write that changed neither the standby nor the picture switch, nor the
                    // major/minor values, nor the MAC address, and that had no new device info
                    // model, ends here. Any other write takes the reconnect path below instead.
                    if (newDeviceInfoModel == null && initEnableStandbyMode == standyModeSwitch.isChecked() && initEnablePicture == takePictureSwitch.isChecked() && !isMinorMajorValuesChanged && !isMacAddressReset) {
                        AlertDialog.Builder b = new AlertDialog.Builder(DashBoardActivity.this);
                        b.setPositiveButton(getString(R.string.ok), null);
                        b.setTitle("Success");
                        b.setMessage("Selected values are updated successfully").show();

                        isThresholdValuesChanged = false;
                        isMinorMajorValuesChanged = false;
                        isCameraValuesChanged = false;
                        isCamera2ValuesChanged = false;
                        isDoorAngleValuesChanged = false;
                        isEddystoneFrameTypeValuesChanged = false;
                        isEddystoneIbeaconUUIDValuesChanged = false;
                        isEddystoneIbeaconMajorMinorValuesChanged = false;
                        isEddystoneIbeaconBrodcastValuesChanged = false;
                        isEddystoneUidValuesChanged = false;
                        isEddystoneUidBrodcastValuesChanged = false;
                        isEddystoneUrlValuesChanged = false;
                        isEddystoneUrlBrodcastValuesChanged = false;
                        isEddystoneTlmBrodcastValuesChanged = false;
                        isGlobalTxPowerChanged = false;
                        isImageCaptureEnableOptionChanged = false;
                        isEnergySavingIntervalChanged = false;
                        // Each value read back here becomes the new baseline, so the next save
                        // compares against what was just written rather than against the first
                        // read.
                        lastReadIndexValue = getLastReadEventId(lastReadEventId);
                        isMacAddressReset = false;
                        initEnablePicture = takePictureSwitch.isChecked();
                        initEnableStandbyMode = standyModeSwitch.isChecked();
                        initAddsPeriodInterval = addsFrequencyTxt.getText().toString();
                        // A smart hub posts the idle step and is not read again. Other devices
                        // restart the read chain at firmwareDetail.
                        if (isSmartHub) {
                            currentStep = processStep.idle;
                        } else {
                            currentStep = processStep.firmwareDetail;
                        }
                        mGetHandler.post(executeCurrentStep);
                    } else {
                        // The device must be reselected before the new values can be seen, so the
                        // serial number is kept for auto-connect. It comes from the new device
                        // info model when there is one, otherwise from the last connected device.
                        isReselectNeeded = true;
                        if (newDeviceInfoModel == null)
                            deviceSerialToAutoConnect = lastConnectedSmartDevice.getSerialNumber();
                        else
                            deviceSerialToAutoConnect = newDeviceInfoModel.SerialNumber;
                    }
                }
            } catch (Exception ex) {
                // An exception stops the sequence, because nothing is posted after it. If it is
                // thrown before the dismiss above, the progress dialog stays open.
                MyBugfender.Log.e(TAG, ex);
            }
        }
    };
}
