package com.melreTia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceCallback;
import com.zendeto.androidlelibrary.ble.SmartDeviceType;
import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.config.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The Class DashBoardActivity.
 */
@SuppressLint("NewApi")
public class DashBoardActivity extends Activity implements View.OnClickListener, ScannerCallback, SmartDeviceCallback {

    /**
     * The Constant TAG.
     */
    private static final String TAG = DashBoardActivity.class.getName();

    /**
     * The last connected smart device.
     */
    private SmartDevice lastConnectedSmartDevice = null;

    /**
     * The type of the connected smart device.
     */
    private SmartDeviceType deviceType = SmartDeviceType.SmartTag;

    /**
     * The device details layout.
     */
    private RelativeLayout deviceDetailsLayout = null;

    /**
     * The stm firmware label.
     */
    private TextView stmFirmwareLbl = null;

    /**
     * The stm firmware txt.
     */
    private TextView stmFirmwareTxt = null;

    /**
     * The beacon UUID txt.
     */
    private TextView beaconUUIDTxt = null;

    /**
     * The beacon major txt.
     */
    private TextView beaconMajorTxt = null;

    /**
     * The beacon minor txt.
     */
    private TextView beaconMinorTxt = null;

    /**
     * The tx power txt.
     */
    private TextView txPowerTxt = null;

    /**
     * The standy mode switch.
     */
    private Switch standyModeSwitch = null;

    /**
     * The take picture switch.
     */
    private Switch takePictureSwitch = null;

    /**
     * The device mac txt.
     */
    private TextView deviceMacTxt = null;

    /**
     * The camera settings layout.
     */
    private LinearLayout cameraLayout = null;

    /**
     * The device serial button.
     */
    private Button deviceSerialButton = null;

    /**
     * The take picture layout.
     */
    private RelativeLayout takePictureLayout = null;

    /**
     * The take picture view.
     */
    private View takePictureView = null;

    /**
     * The stm fw view.
     */
    private View stmFwView = null;

    /**
     * The init enable picture.
     */
    private boolean initEnablePicture = false;

    /**
     * The init enable standby mode.
     */
    private boolean initEnableStandbyMode = false;

    /**
     * When a flag is false, its update method sends nothing and posts the next set step.
     */
    private boolean isEddystoneIbeaconUUIDValuesChanged = false;
    private boolean isEddystoneIbeaconMajorMinorValuesChanged = false;
    private boolean isEddystoneUidValuesChanged = false;
    private boolean isEddystoneUrlValuesChanged = false;

    /**
     * The m get handler.
     */
    private Handler mGetHandler = null;

    /**
     * The is device detail running.
     */
    private boolean isDeviceDetailRunning = false;

    /**
     * The m handler set command.
     */
    private Handler mHandlerSetCommand = null;
    /**
     * The camera2 settings layout.
     */
    private LinearLayout cameraLayout2 = null;
    private LinearLayout eddyStoneIbeaconConfigurationLayout = null;
    private LinearLayout eddyStoneIbeaconUidConfigurationLayout = null;
    private LinearLayout eddyStoneIbeaconUrlConfigurationLayout = null;
    private LinearLayout eddyStoneIbeaconTlmConfigurationLayout = null;

    /**
     * The thresholds layout.
     */
    private LinearLayout thresholdsLayout = null;

    /**
     * The smart device configuration layout.
     */
    private LinearLayout smartDeviceConfigLayout = null;

    /**
     * The stm firmware layout.
     */
    private RelativeLayout stmFirmwareLayout = null;

    /**
     * The current event index layout.
     */
    private RelativeLayout currentEventIndexLayout = null;

    /**
     * The last read index layout.
     */
    private RelativeLayout lastReadIndexLayout = null;
    /**
     * The last read index layout line devider.
     */
    public View lastReadIndexLayoutLineDevider = null;

    /**
     * The current read index layout line devider.
     */
    public View currentReadIndexLayoutLineDevider = null;

    /**
     * <b>Energy Saving Layout.</b>
     */
    private LinearLayout energySavingLayout = null;
    /**
     * Text read by the Eddystone update methods when they build their command frames.
     */
    private TextView eddystoneIbeaconConfigrationUUID = null;
    private TextView iBeaconConfigrationMajorValue = null;
    private TextView iBeaconConfigrationMinorValue = null;
    private TextView iBeaconConfigrationRSSIValue = null;
    private TextView uidConfigurationUIDNameSpaceValue = null;
    private TextView uidConfigrationInstanceValue = null;
    private TextView urlConfigurationUrlValue = null;
    /**
     * The vision config layout.
     */
    private LinearLayout visionConfigLayout = null;
    /**
     * Row for image file table.
     */
    private TableRow tbrowForImageFileTable = null;
    /**
     * Table for image container.
     */
    private TableLayout imageTableContainer = null;
    /**
     * tab layout for image table row count.
     */
    private int imageTableRowCount = 0;
    /**
     * row count for craeting image table.
     */
    private int rowCount = 0;
    /**
     * first image on camera for image table.
     */
    private String oldImageNumber = null;
    /**
     * image number for image table.
     */
    private String ImageNumber = null;
    /**
     * for image delete command.
     */
    private int idsForImageDelete = 0;
    /**
     * id for image download command.
     */
    private int idsForImageDownload = 0;
    /**
     * layout for image file table.
     */
    private LinearLayout imageFileTableLayout = null;
    /**
     * layout for image capture enable option.
     */
    private LinearLayout imageCaptureEnableOptionLayout = null;
    /**
     * a boolean which is true when connected device is smart hub.
     */
    private boolean isSmartHub = false;

    /**
     * The steps of the device read sequence run by the handlers.
     */
    private static enum processStep {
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
        /**
         * Chosen for a smart hub instead of firmwareDetail.
         */
        idle
    }

    /**
     * current process step for handlers.
     */
    private processStep currentStep = null;


    /**
     * This method is used for setting the visibility of camera2 layout with respect to supported version.
     *
     * @param currnetfirmwareVersion - this is current firmware version of device
     */
    private void checkFirmwareVersion(String currnetfirmwareVersion) {
        // Hidden first so a layout shown for an earlier device does not stay visible; only the
        // vision branch below can show it again.
        cameraLayout2.setVisibility(View.GONE);
        // check firmware or device is smartvision or second smartvision
        if (deviceType == SmartDeviceType.SmartVision || deviceType == SmartDeviceType.SecondGenerationSmartVision) {
            // check supported minimum firmware version
            double currentVersion = Double.parseDouble(currnetfirmwareVersion);
            // if current version is greater than supported minimum firmware or device is
            // second smartvision then visibilty is showed
            if (currentVersion >= Utils.carema2MinFirmware || deviceType == SmartDeviceType.SecondGenerationSmartVision) {
                cameraLayout2.setVisibility(View.VISIBLE);
            }
            // 2.09f is a float widened to double, about 2.0899999, so a firmware string of exactly
            // "2.09" still passes this check.
            if(deviceType == SmartDeviceType.SecondGenerationSmartVision && currentVersion >= 2.09f) {
                energySavingLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends the Eddystone broadcast settings (tx power, advertising interval and their
     * energy saving counterparts) for the given sub command and parameter.
     */
    private void updateEddystoneBrodcast(int subCommandId, int parameterId, CharSequence brocastTxPower,
            CharSequence advInterval, CharSequence enrgySavingTxPower, CharSequence energySavingAdvInterval) {
        String brocastTxPowerStr = brocastTxPower.toString();
        String advIntervalStr = advInterval.toString();
        String enrgySavingTxPowerStr = enrgySavingTxPower.toString();
        String energySavingAdvIntervalStr = energySavingAdvInterval.toString();
        // The progress text names the command as subCommand_parameter, the same form as the fixed
        // Eddystone messages below.
        sendUpdate("Eddystone " + Integer.toString(subCommandId) + "_" + Integer.toString(parameterId) + " running", false);

        // The four entries match the four writeByte calls below in order: tx power, interval,
        // energy-saving tx power, energy-saving interval.
        Class<?>[] dataTypeCollection = {Byte.class, Short.class, Byte.class, Short.class};
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so ids above 255 wrap. For
        // example, 259 is written as 3.
        outputStream.write(subCommandId);
        outputStream.write(parameterId);

        // empty values are sent as 0; on a failed write move on to the next step
        if (!writeByte(dataTypeCollection[0], null, outputStream, Commands.SET_EDDYSTONE, null, false, brocastTxPowerStr.isEmpty() ? "0" : brocastTxPowerStr)) {
            this.mHandlerSetCommand.post(nextStepSetCommands);
        } else if (!writeByte(dataTypeCollection[1], null, outputStream, Commands.SET_EDDYSTONE, null, false, advIntervalStr.isEmpty() ? "0" : advIntervalStr)) {
            this.mHandlerSetCommand.post(nextStepSetCommands);
        } else if (!writeByte(dataTypeCollection[2], null, outputStream, Commands.SET_EDDYSTONE, null, false, enrgySavingTxPowerStr.isEmpty() ? "0" : enrgySavingTxPowerStr)) {
            this.mHandlerSetCommand.post(nextStepSetCommands);
        } else if (!writeByte(dataTypeCollection[3], null, outputStream, Commands.SET_EDDYSTONE, null, false, energySavingAdvIntervalStr.isEmpty() ? "0" : energySavingAdvIntervalStr)) {
            this.mHandlerSetCommand.post(nextStepSetCommands);
        } else {
            byte[] input = outputStream.toByteArray();
            this.FetchData(Commands.SET_EDDYSTONE, input);
        }
    }

    /**
     * <b>Called with a status message from the device.</b>
     * <p>
     * <br/>Overridden method according to Callback interface;
     * the message is passed on to {@link #sendUpdate(String, Boolean)}.
     *
     * @param message the message
     */
    @Override
    public void onUpdate(final String message) {

        // Device messages are always forwarded with false.
        sendUpdate(message, false);
    }

    /**
     * <b>Called with signal strength updated.</b>
     * <p>
     * <br/>Overridden method according to Callback interface,
     * and this is called by {@link SmartDevice}
     * every time the RSSI (signal strength) is updated.
     * Nothing is done here.
     *
     * @param rssi   the signal strength
     * @param status the status
     * @param Range  the range
     */
    @Override
    public void onUpdateRssi(int rssi, int status, String Range) {

    }

    /**
     * <b>Called when the connection state of a BLE Device changes.</b>
     * <p>
     * <br/>Overridden method according to Callback interface;
     * the message is passed on to {@link #onUpdate(String)}.
     *
     * @param device  the device
     * @param message status message
     * @param failure whether the change is a failure
     */
    @Override
    public void onConnectStateChange(final SmartDevice device, final String message, final Boolean failure) {

        // Connection changes are reported as plain messages; the failure flag is not passed on.
        onUpdate(message);
    }

    /**
     * This method is used for getting detail of device and also show this detail in there .
     */
    private void getDeviceDetailInfo() {
        // Without a connected device nothing on screen changes and no read step is queued.
        if (lastConnectedSmartDevice != null) {

            // device is running
            isDeviceDetailRunning = true;

            // set visibility for energy saving layout
            energySavingLayout.setVisibility(View.GONE);

            // device detail is show now
            smartDeviceConfigLayout.setVisibility(View.VISIBLE);
            deviceDetailsLayout.setVisibility(View.VISIBLE);

            // set serial no of device
            deviceSerialButton.setText(lastConnectedSmartDevice.getName());

            // set standby mode of device
            standyModeSwitch.setChecked(lastConnectedSmartDevice.isStandByControlStatus());
            // Keeps the value read from the device apart from the switch, which the user can
            // toggle.
            initEnableStandbyMode = lastConnectedSmartDevice.isStandByControlStatus();

            // set mac address of device
            deviceMacTxt.setText(lastConnectedSmartDevice.getAddress());

            // set beaconUUId of device if has
            beaconUUIDTxt.setText(lastConnectedSmartDevice.getIbeaconUUID());

            // set major value of device
            beaconMajorTxt.setText("" + lastConnectedSmartDevice.getMajor());

            // set minor value of device
            beaconMinorTxt.setText("" + lastConnectedSmartDevice.getMinor());

            // set tx power of device
            txPowerTxt.setText("" + lastConnectedSmartDevice.getCalibratedTxPower());

            // check whether device is smartvision
            if (deviceType == SmartDeviceType.SmartVision || deviceType == SmartDeviceType.SecondGenerationSmartVision) {
                takePictureLayout.setVisibility(View.VISIBLE);
                takePictureView.setVisibility(View.VISIBLE);
                // set micro or stm firmware txt
                stmFirmwareLayout.setVisibility(View.VISIBLE);
                stmFwView.setVisibility(View.VISIBLE);
                stmFirmwareLbl.setVisibility(View.VISIBLE);
                stmFirmwareTxt.setVisibility(View.VISIBLE);
                // set visibility for camera layout
                cameraLayout.setVisibility(View.VISIBLE);
                // set visibility for vision layout
                visionConfigLayout.setVisibility(View.VISIBLE);
                // set enable picture
                takePictureSwitch.setChecked(lastConnectedSmartDevice.isTakePictureEnable());
                // Keeps the picture setting read from the device apart from the switch state.
                initEnablePicture = lastConnectedSmartDevice.isTakePictureEnable();

                eddyStoneIbeaconConfigurationLayout.setVisibility(View.GONE);
                eddyStoneIbeaconUidConfigurationLayout.setVisibility(View.GONE);
                eddyStoneIbeaconUrlConfigurationLayout.setVisibility(View.GONE);
                eddyStoneIbeaconTlmConfigurationLayout.setVisibility(View.GONE);

            } else if (deviceType == SmartDeviceType.Eddystone) {
                stmFirmwareLayout.setVisibility(View.GONE);
                stmFirmwareLbl.setVisibility(View.GONE);
                stmFirmwareTxt.setVisibility(View.GONE);
                takePictureLayout.setVisibility(View.GONE);
                takePictureView.setVisibility(View.GONE);
                stmFwView.setVisibility(View.GONE);
                cameraLayout.setVisibility(View.GONE);
                visionConfigLayout.setVisibility(View.GONE);
                // This also hides the config layout shown above for every device. The Eddystone
                // layouts are left as they were.
                smartDeviceConfigLayout.setVisibility(View.GONE);
            } else {

                // any other device type

                stmFirmwareLayout.setVisibility(View.GONE);
                stmFirmwareLbl.setVisibility(View.GONE);
                stmFirmwareTxt.setVisibility(View.GONE);
                takePictureLayout.setVisibility(View.GONE);
                takePictureView.setVisibility(View.GONE);
                stmFwView.setVisibility(View.GONE);
                cameraLayout.setVisibility(View.GONE);
                visionConfigLayout.setVisibility(View.GONE);

                // set visibility of eddyStone ibeacon configuration layout
                eddyStoneIbeaconConfigurationLayout.setVisibility(View.GONE);
                eddyStoneIbeaconUidConfigurationLayout.setVisibility(View.GONE);
                eddyStoneIbeaconUrlConfigurationLayout.setVisibility(View.GONE);
                eddyStoneIbeaconTlmConfigurationLayout.setVisibility(View.GONE);

            }

            // check device is energy meter
            if (deviceType == SmartDeviceType.SmartEnergyMeter) {

                // set visibility of threshold Layout
                thresholdsLayout.setVisibility(View.GONE);

            } else if (deviceType == SmartDeviceType.SollatekDevices ||
                    deviceType == SmartDeviceType.SollatekDevicesFFA ||
                    deviceType == SmartDeviceType.SollatekDevicesGBR1 ||
                    deviceType == SmartDeviceType.EmberaDevices) {
                thresholdsLayout.setVisibility(View.GONE);
                if (deviceType == SmartDeviceType.SecondGenerationSmartBeacon)
                    energySavingLayout.setVisibility(View.VISIBLE);
            }else if (deviceType == SmartDeviceType.SmartBeacon || deviceType == SmartDeviceType.ThirdPartyBeacon || deviceType == SmartDeviceType.SecondGenerationSmartBeacon) {

                // These rows are looked up by id on each call because no fields hold them.
                findViewById(R.id.heartBeatLayout).setVisibility(View.GONE);
                findViewById(R.id.heartBeatView).setVisibility(View.GONE);
                findViewById(R.id.standyModeSwitchLayout).setVisibility(View.GONE);
                findViewById(R.id.standyModeSwitchView).setVisibility(View.GONE);

                // set visibility of threshold Layout
                thresholdsLayout.setVisibility(View.GONE);

                // set visibility of last read index layout
                lastReadIndexLayout.setVisibility(View.GONE);

                // set visibility of current layout index
                currentEventIndexLayout.setVisibility(View.GONE);

                // set visibility of last read layout separator
                lastReadIndexLayoutLineDevider.setVisibility(View.GONE);

                // set visibility of current layout separator
                currentReadIndexLayoutLineDevider.setVisibility(View.GONE);

                // Among the beacon types, only the second-generation beacon shows energy saving.
                if(deviceType == SmartDeviceType.SecondGenerationSmartBeacon)
                    energySavingLayout.setVisibility(View.VISIBLE);

            } else {

                findViewById(R.id.heartBeatLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.heartBeatView).setVisibility(View.VISIBLE);
                findViewById(R.id.standyModeSwitchLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.standyModeSwitchView).setVisibility(View.VISIBLE);

                // set visibility of threshold Layout
                thresholdsLayout.setVisibility(View.VISIBLE);

                // set visibility of last read index layout
                lastReadIndexLayout.setVisibility(View.VISIBLE);

                // set visibility of current layout index
                currentEventIndexLayout.setVisibility(View.VISIBLE);

                // set visibility of last read layout separator
                lastReadIndexLayoutLineDevider.setVisibility(View.VISIBLE);

                // set visibility of current layout separator
                currentReadIndexLayoutLineDevider.setVisibility(View.VISIBLE);
                // Of the remaining types, only the second-generation tag shows energy saving.
                if(deviceType == SmartDeviceType.SecondGenerationSmartTag)
                    energySavingLayout.setVisibility(View.VISIBLE);

            }

            // The old image table is cleared only if a vision device set it up earlier. On the
            // first call the container is still null, so the fields keep their starting values.
            if (imageTableContainer != null) {
                imageTableContainer.removeAllViews();
                tbrowForImageFileTable = null;
                imageTableRowCount = 0;
                ImageNumber = null;
                oldImageNumber = null;
                idsForImageDelete = 0;
                idsForImageDownload = 0;
                rowCount = 0;
            }

            boolean isImageFileTableLayoutVisible = false;
            // Only vision devices get the image file table and the capture option.
            if (deviceType == SmartDeviceType.SmartVision
                    || deviceType == SmartDeviceType.SecondGenerationSmartVision)
                isImageFileTableLayoutVisible = true;


            /**
             * this section of code is for creating view for image file table
             */
            if (!isImageFileTableLayoutVisible) {
                imageFileTableLayout.setVisibility(View.GONE);
                imageCaptureEnableOptionLayout.setVisibility(View.GONE);
            } else {
                imageFileTableLayout.setVisibility(View.VISIBLE);
                imageCaptureEnableOptionLayout.setVisibility(View.VISIBLE);

                // The container is looked up only for vision devices, so it stays null until one
                // is shown.
                imageTableContainer = (TableLayout) findViewById(R.id.imageTableLayout);
                TableRow imageTableHaderRow = new TableRow(this);
                String headerText[] = {"Status", "Size", "Sequence#", "Download", "Delete"};
                // The loop count must match headerText, which has five column titles.
                for (int i = 0; i < 5; i++) {
                    TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                    lp.weight = 1;

                    TextView imageTableTextView_i = new TextView(this);
                    imageTableTextView_i.setLayoutParams(lp);
                    imageTableTextView_i.setText(headerText[i]);
                    imageTableTextView_i.setTextColor(Color.WHITE);
                    imageTableTextView_i.setBackgroundColor(Color.RED);

                    imageTableHaderRow.addView(imageTableTextView_i);
                }
                // After the reset above rowCount is 0, so the header becomes the first row of the
                // table.
                imageTableContainer.addView(imageTableHaderRow, rowCount);
            }
            // is smart Hub check
            if (isSmartHub)
                currentStep = processStep.idle;
            else
                // start the read sequence with the firmware detail step
                currentStep = processStep.firmwareDetail;
            // post queues the step on the handler, so resetCamera2Settings below runs before this
            // step does.
            mGetHandler.post(executeCurrentStep);

            resetCamera2Settings();

        }

    }


    private void updateEddystoneUrlCommand() {
        if (this.isEddystoneUrlValuesChanged) {
            sendUpdate("Eddystone 4_1 running", false);
            // Frame layout: [0] frame type 4, [1] sub command 1, [2] scheme code, then host bytes,
            // domain code and extra data. Unused bytes stay 0.
            byte[] data = new byte[19];
            data[0] = (byte) 4;
            data[1] = (byte) 1;
            byte schemeByte = 0;
            int domainByte = -1;
            String extraData = "";
            String url = this.urlConfigurationUrlValue.getText().toString();

            //url scheme prefix to byte code
            for (int i = 0; i < Utils.urlSchemePrefix.length; i++) {
                if (url.indexOf(Utils.urlSchemePrefix[i]) > -1) {
                    schemeByte = (byte) i;
                    url = url.replace(Utils.urlSchemePrefix[i], "");
                }
            }
            //url expansion codes to byte code
            for (int i = 0; i < Utils.urlDomainCode.length; i++) {
                int indexOfHexCode = url.indexOf(Utils.urlDomainCode[i]);
                if (indexOfHexCode > -1) {
                    domainByte = i;
                    extraData = url.substring(indexOfHexCode + Utils.urlDomainCode[i].length(), url.length());
                    url = url.substring(0, indexOfHexCode);
                    break;
                }
            }

            //add url scheme byte to data object
            data[2] = (byte) schemeByte;

            //check for eiot.co domain in url
            if (url.indexOf("eiot.co") > -1) {
                //get serial number index from the url
                if (url.indexOf('/') > -1) {
                    //get serial number from url
                    String serialNumberToReplace = url.substring(url.indexOf('/') + 1);
                    // Only rewrites the serial when text follows the slash.
                    if (!serialNumberToReplace.equalsIgnoreCase("")) {
                        //replace serial number with its encoded form
                        String serialNumber = url.substring(url.indexOf('/') + 1);
                        // Trimmed before encoding, while the untrimmed text is what gets replaced.
                        serialNumber = String.valueOf(Utils.encodeSerial(serialNumber.trim()));
                        // String.replace swaps every occurrence of the raw serial text in the url,
                        // not just the one after the slash.
                        url = url.replace(serialNumberToReplace, serialNumber);
                    }

                }
            }
            // String.getBytes uses the platform default charset, so non-ASCII characters take more
            // than one byte each.
            byte[] dataByteArray = url.getBytes();
            int length = dataByteArray.length;
            // Host bytes are capped at 16, the space left after frame type, sub command and scheme
            // byte in the 19-byte frame.
            if (length > data.length - 3) {
                length = data.length - 3;
            }
            System.arraycopy(dataByteArray, 0, data, 3, length);
            //add domain code
            if (domainByte > -1) {
                if (extraData.isEmpty() || extraData.equalsIgnoreCase("") || extraData.length() == 0) {
                    //add last byte as domain code
                    if (domainByte == 0)
                        domainByte = 7;
                    // The domain code goes in the byte right after the copied host bytes. For
                    // example, 10 host bytes put it at index 13.
                    data[3 + length] = (byte) domainByte;
                } else
                    data[3 + length] = (byte) domainByte;
            }
            //url has extra data after domain code
            if (!extraData.isEmpty() || !extraData.equalsIgnoreCase("") || extraData.length() > 0) {
                // By this point url holds only the part before the domain code, so this check
                // looks at the host, not the extra data.
                if (url.indexOf("eiot.co") > -1) {
                    //encode extra serial number
                    extraData = String.valueOf(Utils.encodeSerial(extraData));
                }
                byte[] dataByteArray1 = extraData.getBytes();
                int l = dataByteArray1.length;
                // l + length + 4 is the end index of the extra data. Anything past index 18 is
                // dropped.
                if (l + length + 4 > data.length) {
                    l = data.length - (length + 4);
                }
                // Extra data starts after the domain code byte and is cut to what fits in 19
                // bytes. With 10 host bytes it starts at index 14, so at most 5 bytes fit.
                System.arraycopy(dataByteArray1, 0, data, length + 4, l);
            }
            // The full 19-byte frame is sent even when the URL is shorter.
            this.FetchData(Commands.SET_EDDYSTONE, data);
        } else {
            sendUpdate("Eddystone URL is not changed, moving to next step;", false);
            this.mHandlerSetCommand.post(nextStepSetCommands);
        }
    }

    /**
     * <b>UID (Instance ID) Command.</b>
     * <p>
     * <br/>This command is used in case while updating the
     * Eddystone UID.
     * <p>
     * <br/><b>Description</b>
     * <br/>1st byte is frame type
     * <br/>2nd byte is 1 to save the current UID
     * <br>Eddystone- UID/10 Bytes(namespace unique id)/6 Bytes(instance)
     */
    private void updateEddystoneUid() {
        // When the UID is unchanged nothing is sent and the sequence moves on.
        if (this.isEddystoneUidValuesChanged) {
            try {
                sendUpdate("Eddystone 3_1 running", false);
                String uid = uidConfigurationUIDNameSpaceValue.getText().toString().replace("-", "");
                String uidInstance = uidConfigrationInstanceValue.getText().toString().replace("-", "");
                byte[] data = new byte[19];
                data[0] = (byte) 3;
                //save current value
                data[1] = (byte) 1;

                // Arrays.copyOf pads short input with zeros and cuts long input, so the namespace
                // is always 10 bytes and the instance always 6. 2 + 10 + 6 = 18, so data[18] stays
                // 0.
                byte[] dataByteArrayForUid = Arrays.copyOf(Utils.hexToBytes(uid), 10);
                byte[] dataByteArrayForUidInstance = Arrays.copyOf(Utils.hexToBytes(uidInstance), 6);
                System.arraycopy(dataByteArrayForUid, 0, data, 2, dataByteArrayForUid.length);
                System.arraycopy(dataByteArrayForUidInstance, 0, data, 2 + dataByteArrayForUid.length, dataByteArrayForUidInstance.length);
                this.FetchData(Commands.SET_EDDYSTONE, data);
            } catch (Exception EX) {
                MyBugfender.Log.e(TAG, EX);
                this.mHandlerSetCommand.post(nextStepSetCommands);
            }
        } else {
            sendUpdate("Eddystone UID is not changed, moving to next step;", false);
            this.mHandlerSetCommand.post(nextStepSetCommands);
        }

    }


    /**
     * <b>Major & Minor Command</b>
     * <p>
     * <br/>This command is used in case while updating the
     * Eddystone major , minor , RSSI.
     * <p>
     * <br/><b>Description</b>
     * <br/>1st byte is for frame type
     * <br/>2nd byte is for major ,minor & RSSI
     */
    private void updateEddystoneIbeaconMajorMinor() {
        try {
            if (!this.isEddystoneIbeaconMajorMinorValuesChanged) {
                sendUpdate("Eddystone Ibeacon Major/Minor/RSSI is not changed, moving to next step;", false);
                this.mHandlerSetCommand.post(nextStepSetCommands);
            } else {
                String major = iBeaconConfigrationMajorValue.getText().toString();
                String minor = iBeaconConfigrationMinorValue.getText().toString();
                String rssi = iBeaconConfigrationRSSIValue.getText().toString();
                sendUpdate("Eddystone 2_2 running", false);

                Class<?>[] dataTypeCollection = {Short.class, Short.class, Byte.class};
                // Initialize a stream
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                //save current value  {for configration it should be 2}
                outputStream.write(2);
                //Eddystone data range 2
                outputStream.write(2);

                //Write majorValue as byte array
                byte[] bufferForMajor = new byte[2];
                int majorValue = Integer.parseInt(major.isEmpty() ? "0" : major);
                // Little-endian order: low byte first. For example, major 4660 (0x1234) is sent as
                // 0x34, 0x12. Values above 65535 lose their high bits, so 65536 is sent as 0, 0.
                bufferForMajor[0] = (byte) (majorValue & 0xFF);
                bufferForMajor[1] = (byte) ((majorValue >> 8) & 0xFF);
                // ByteArrayOutputStream.write(byte[]) is inherited from OutputStream, which
                // declares IOException. The catch is needed to compile; the in-memory stream does
                // not throw it.
                try {
                    outputStream.write(bufferForMajor);
                } catch (IOException ioEx) {
                    MyBugfender.Log.e(TAG, ioEx);
                }
                //Write minorValue as byte array
                byte[] bufferForMinor = new byte[2];
                // Same little-endian two-byte layout as major. An empty field is sent as 0.
                int minorValue = Integer.parseInt(minor.isEmpty() ? "0" : minor);
                bufferForMinor[0] = (byte) (minorValue & 0xFF);
                bufferForMinor[1] = (byte) ((minorValue >> 8) & 0xFF);
                try {
                    outputStream.write(bufferForMinor);
                } catch (IOException ioEx) {
                    MyBugfender.Log.e(TAG, ioEx);
                }
                //Start writing byte array for data type rssi
                if (!this.writeByte(dataTypeCollection[2], null, outputStream, Commands.SET_EDDYSTONE, null, false, rssi.isEmpty() ? "0" : rssi)) {
                    this.mHandlerSetCommand.post(nextStepSetCommands);
                } else {
                    byte[] input = outputStream.toByteArray();
                    this.FetchData(Commands.SET_EDDYSTONE, input);
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }


    }


    /**
     * <b>UUID Command</b>
     * <p>
     * <br/>This command is used in case while updating the
     * Eddystone IBeacon UUID.
     * <p>
     * <br/><b>Description</b>
     * <br/>1st byte is 2 (iBeacon)
     * <br/>2nd byte is 1, followed by the UUID bytes
     */
    private void updateEddystoneIbeaconUUID() {
        if (!this.isEddystoneIbeaconUUIDValuesChanged) {
            sendUpdate("Eddystone Ibeacon UUID is not changed, moving to next step;", false);
            this.mHandlerSetCommand.post(nextStepSetCommands);
        } else {
            try {
                sendUpdate("Eddystone 2_1 running", false);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                //save current value  {for configration it should be 2}
                outputStream.write(2);
                //Eddystone data range 1
                outputStream.write(1);

                // Dashes are stripped so the usual hyphenated UUID text becomes one hex string.
                String inputValue = eddystoneIbeaconConfigrationUUID.getText().toString().replace("-", "");
                // Unlike the UID command, the UUID bytes are not padded or cut here; the frame
                // length follows the hex input.
                byte[] data = Utils.hexToBytes(inputValue);
                outputStream.write(data);
                byte[] input1 = outputStream.toByteArray();
                this.FetchData(Commands.SET_EDDYSTONE, input1);
            } catch (Exception Ex) {
                MyBugfender.Log.e(TAG, Ex);
                this.mHandlerSetCommand.post(nextStepSetCommands);
            }

        }
    }

}
