package com.melreTia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bugfender.sdk.MyBugfender;
import com.melreTia.main.dialog.CustomDateTimePicker;
import com.melreTia.main.dialog.CustomNumberComboSelectionDialog;
import com.melreTia.main.dialog.CustomNumberMultipleComboSelectionDialog;
import com.melreTia.main.dialog.CustomNumberSelectionDialog;
import com.melreTia.main.dialog.CustomStringDialog;
import com.melreTia.main.dialog.TimePickerFragment;
import com.zendeto.androidlelibrary.ble.ScanType;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceCallback;
import com.zendeto.androidlelibrary.ble.SmartDeviceManager;
import com.zendeto.androidlelibrary.ble.SmartDeviceType;
import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.config.DateUtils;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.localization.Language;
import java.util.Calendar;
import java.util.TimeZone;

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
     * Null until a connection is set up; the device-dependent buttons check it before doing
     * anything.
     */
    private SmartDeviceManager connectionManager;
    TabHost tabHost;
    /**
     * Cleared together with Utils.lastConnectedSmartDevice when a new scan starts, so neither
     * reference outlives the scan.
     */
    private SmartDevice lastConnectedSmartDevice = null;
    /**
     * ThirdPartyBeacon raises the minimum advertising interval to 100 and requires multiples of
     * 100; every other type allows 20 to 10000 freely.
     */
    private SmartDeviceType deviceType = SmartDeviceType.SmartTag;
    private Button bluetoothConnectDisconnectButton = null;

    private Language language = null;

    private RelativeLayout deviceDetailsLayout = null;
    private TextView eventCurrentIndexTxt = null;
    private TextView lastReadEventId = null;
    private TextView addsFrequencyTxt = null;
    private TextView hearBeatTxt = null;
    private TextView environmentTxt = null;

    private TextView globalTxPowerTxt = null;

    // VISION MOVEMENT THRESHOLD
    private TextView movementGTxt = null;
    private TextView movementTimeTxt = null;
    private TextView temperatureTxt = null;
    private TextView lightTxt = null;
    private TextView humidityTxt = null;
    // VISION SETTINGS
    private TextView brightnessTxt = null;
    private TextView contrastTxt = null;
    private TextView saturationTxt = null;
    private TextView shutterSpeedTxt = null;
    private TextView cameraQualityTxt = null;
    private TextView effectsTxt = null;
    private TextView lightModeTxt = null;
    private TextView cameraClockTxt = null;
    private TextView cdlyTxt = null;
    private TextView driveTxt = null;
    // Vision Door Angle settings
    private TextView door_open_count_txt = null;
    private TextView image_capture_enable_option_txt = null;

    //OLD CONCEPT
    // Image capture enable time1-3
    private TextView image_capture_enable_time1_txt = null;
    private TextView image_capture_enable_time2_txt = null;
    private TextView image_capture_enable_time3_txt = null;

    //NEW Concept
    // Image capture enable time1-3
    private TextView image_capture_enable2_time1_txt = null;
    private TextView image_capture_enable2_time2_txt = null;
    private TextView image_capture_enable2_time3_txt = null;

    private TextView image_capture_per_slot_txt = null;
    private TextView image_capture_per_slot_txt2 = null;
    // Beacons Settings
    private TextView beaconEnerySavingStartTimeText = null;

    private ScrollView scrollView = null;

    /**
     * Each change flag covers one group of settings. The dialog handlers only ever set these flags
     * to true.
     */
    private boolean isCameraValuesChanged = false;
    private boolean isCamera2ValuesChanged = false;
    private boolean isDoorAngleValuesChanged = false;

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

    /**
     * Lower bound for the last-read-event picker, so the last-read index can only stay the same or
     * move forward.
     */
    private int lastReadIndexValue = 0;
    /**
     * Upper bound for the last-read-event picker; 0 means the device has no events and the picker
     * is not opened.
     */
    private int currentIndexValue = 0;

    /**
     * The dismiss listeners read this shared field rather than the dialog passed to them. Each
     * listener assumes no other number dialog has replaced it between show and dismiss.
     */
    private CustomNumberSelectionDialog customDialog = null;
    private CustomStringDialog customStringDialog = null;
    private CustomDateTimePicker customDateDialog = null;

    /**
     * Combo dialogs work with a selected index (selectedValue) and report a cancel through
     * isCancelPressed rather than a null value.
     */
    private CustomNumberComboSelectionDialog customComboDialog = null;
    private CustomNumberMultipleComboSelectionDialog customMultipleComboDialog = null;

    private Button saveButton = null;

    private boolean isMenuCommand = false;
    /**
     * Reset together with isMenuCommand whenever the user connects, disconnects or starts a new
     * scan.
     */
    private boolean showCommandPopup = false;
    private boolean isReselectNeeded = false;

    /**
     * Holds the second camera's settings. Those settings have their own text fields and their own
     * flag, isCamera2ValuesChanged.
     */
    private LinearLayout cameraLayout2 = null;

    private TextView brightnessTxt2 = null;
    private TextView contrastTxt2 = null;
    private TextView saturationTxt2 = null;
    private TextView shutterSpeedTxt2 = null;
    private TextView cameraQualityTxt2 = null;
    private TextView effectsTxt2 = null;
    private TextView lightModeTxt2 = null;
    private TextView cameraClockTxt2 = null;
    private TextView cdlyTxt2 = null;
    private TextView driveTxt2 = null;

    private RelativeLayout globalTxPowerLayout = null;
    private RelativeLayout environmentLayout = null;
    private RelativeLayout lastReadIndexLayout = null;

    private TextView eddystoneIbeaconConfigrationUUID = null;
    private TextView iBeaconConfigrationMajorValue = null;
    private TextView iBeaconConfigrationMinorValue = null;
    private TextView iBeaconConfigrationRSSIValue = null;
    private TextView iBeaconConfigrationBroadcastTxValue = null;
    private TextView iBeaconConfigrationAdvertisingIntervalValue = null;
    private TextView iBeaconConfigrationEnergySavingTxValue = null;
    private TextView iBeaconConfigrationEnergySavingAdvertisingValue = null;

    private TextView uidConfigurationUIDNameSpaceValue = null;
    private TextView uidConfigrationInstanceValue = null;
    private TextView uidConfigrationBroadcastTxValue = null;
    private TextView uidConfigrationAdvertisingIntervalValue = null;
    private TextView uidConfigrationEnergySavingTxValue = null;
    private TextView uidConfigrationEnergySavingAdvertisingValue = null;

    /**
     * Handles every tappable row and button on the dashboard. Each settings row opens a picker
     * dialog seeded with the row's current text. When the user confirms a value, the handler
     * writes it back to the row, raises the matching change flag and enables the save button. A
     * few buttons act at once without going through save. Any exception thrown inside a handler,
     * including a NumberFormatException from row text that is not a number, is caught at the
     * bottom and logged, and that click then has no further effect.
     */
    @SuppressWarnings("unused")
    @Override
    public void onClick(View v) {
        try {
            // This id has no case in the switch below, so after starting the summary screen it
            // falls through to default.
            if (v.getId() == R.id.main_activity_btn_list) {
                Intent summaryIntent = new Intent(this, CoolerSummary.class);
                startActivity(summaryIntent);
            }
            switch (v.getId()) {

                // Beacon details need a connection manager that is connected and holds a device. A
                // null manager and a disconnected manager get the same alert.
                case R.id.deviceMacButton:
                    if (connectionManager != null && (connectionManager.isDisconnected() || connectionManager.getDevice() == null)) {
                        Common.showAlertDialog(getString(R.string.application_name), language.get("ConnectDeviceFirst", "Please connect device first."), this, false);
                        return;
                    }
                    if (connectionManager == null) {
                        Common.showAlertDialog(getString(R.string.application_name), language.get("ConnectDeviceFirst", "Please connect device first."), this, false);
                        return;
                    }
                    handleBeaconDetails();
                    break;
                // Firmware update needs a live connection in the same way as beacon details before
                // the file is processed.
                case R.id.firmware_update_btn:
                    if (connectionManager != null && (connectionManager.isDisconnected() || connectionManager.getDevice() == null)) {
                        Common.showAlertDialog(getString(R.string.application_name), language.get("ConnectDeviceFirst", "Please connect device first."), this, false);
                        return;
                    }
                    if (connectionManager == null) {
                        Common.showAlertDialog(getString(R.string.application_name), language.get("ConnectDeviceFirst", "Please connect device first."), this, false);
                        return;
                    }
                    processFirwareFile(DfuMode.SmartTagOrVisionOrFFMB);
                    break;
                case R.id.setTimeLayout:
                    // Current time in whole seconds since the epoch, formatted in the phone's
                    // default time zone and sent to the device straight away.
                    String val = DateUtils.getDate(System.currentTimeMillis() / 1000, TimeZone.getDefault());
                    updateDateAndTimeCommand(val);
                    break;
                case R.id.lastReadIndexLayout:
                    // The picker opens on the current last-read index.
                    customDialog = new CustomNumberSelectionDialog(this, getString(R.string.last_read_event_lbl), "Last Read Event Index", lastReadEventId.getText().toString());
                    try {
                        customDialog.setMaxValue(Integer.parseInt(eventCurrentIndexTxt.getText().toString()));
                    } catch (Exception e1) {
                        MyBugfender.Log.e(TAG, e1);
                    }

                    // With no events on the device there is no range to choose from, so a toast is
                    // shown and no dialog opens.
                    if (currentIndexValue == 0) {
                        Toast.makeText(this, "Can not modify value as device does not have any events.", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The range runs from the stored last-read index up to the current event
                    // index. For example, with last read 40 and current 100, the choices are 40 to
                    // 100.
                    customDialog.setMinValue(lastReadIndexValue);
                    customDialog.setMaxValue(currentIndexValue);

                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // A null selectedValue means the picker was dismissed without a
                            // choice; the row and the save button stay as they were.
                            if (customDialog.selectedValue != null) {
                                lastReadEventId.setText(customDialog.selectedValue);
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();

                    break;
                case R.id.advertisementFrequencyLayout:
                    customDialog = new CustomNumberSelectionDialog(this, getString(R.string.ads_frequency_lbl), "Milliseconds", addsFrequencyTxt.getText().toString());
                    // The same minimum rule is used by every advertising-interval picker in this
                    // method.
                    customDialog.setMinValue(deviceType == SmartDeviceType.ThirdPartyBeacon ? 100 : 20);
                    customDialog.setMaxValue(10000);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Empty and null selections are both ignored here. That matters
                            // because the check below parses the value.
                            if (!TextUtils.isEmpty(customDialog.selectedValue)) {
                                // For third-party beacons, a value above the minimum that is not a
                                // multiple of 100 (for example 150) is rejected with a toast. The
                                // row keeps its old value and save is not enabled.
                                if (deviceType == SmartDeviceType.ThirdPartyBeacon && Integer.parseInt(customDialog.selectedValue) % 100 != 0) {
                                    Toast.makeText(DashBoardActivity.this, "Advertisement Frequency should be multiple of 100", Toast.LENGTH_LONG).show();
                                } else {
                                    addsFrequencyTxt.setText(customDialog.selectedValue);
                                    saveButton.setEnabled(true);
                                }
                            }
                        }
                    });
                    customDialog.show();
                    break;
                case R.id.heartBeatLayout:
                    // Heartbeat interval in minutes, from 1 to 60.
                    customDialog = new CustomNumberSelectionDialog(this, "Heartbeat Interval", "In Minutes", hearBeatTxt.getText().toString());
                    customDialog.setMinValue(1);
                    customDialog.setMaxValue(60);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // This row raises no group flag; a pick only enables the save button.
                            if (customDialog.selectedValue != null) {
                                hearBeatTxt.setText(customDialog.selectedValue);
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;
                case R.id.environmentLayout:
                    // Environment interval in minutes, from 1 to 60. Like heartbeat, it raises no
                    // group flag.
                    customDialog = new CustomNumberSelectionDialog(this, "Environment Interval", "In Minutes", environmentTxt.getText().toString());
                    customDialog.setMinValue(1);
                    customDialog.setMaxValue(60);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                environmentTxt.setText(customDialog.selectedValue);
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;
                case R.id.globalTxPowerLayout:
                    // An empty row returns before the parse below, so no dialog opens for a device
                    // that has not reported a value.
                    if (TextUtils.isEmpty(globalTxPowerTxt.getText())) {
                        return;
                    }
                    // Tx power is shown in dBm but the combo works with an index, which is (dBm +
                    // 20) / 4 using integer division. For example, -12 gives (−12 + 20) / 4 = 2,
                    // and 0 gives 5. A value between 4 dBm steps loses its remainder: -10 also
                    // gives index 2.
                    final int globalTxPowerTxt1 = (Integer.parseInt(globalTxPowerTxt.getText().toString()) + 20) / 4;
                    customComboDialog = new CustomNumberComboSelectionDialog(this, "Global Tx Power", "Global Tx Power", globalTxPowerTxt1, Constants.globalTxPower);
                    customComboDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            int globalTxPowerTxt2 = customComboDialog.selectedValue;
                            // Only a different index that was not cancelled counts as a change.
                            // Picking the same step leaves the row and the flags untouched.
                            if (globalTxPowerTxt2 != globalTxPowerTxt1
                                    &&
                                    !customComboDialog.isCancelPressed) {
                                // Converts back with index * 4 - 20. For example, index 2 gives
                                // -12 and index 5 gives 0. Every Tx power row in this method uses
                                // the same pair of formulas.
                                globalTxPowerTxt.setText(Integer.toString((globalTxPowerTxt2 * 4) - 20));
                                isGlobalTxPowerChanged = true;
                                saveButton.setEnabled(true);
                            }

                        }
                    });
                    // Touching outside does not close the combo dialog. The dismiss handler relies
                    // on isCancelPressed to tell a cancel from a real pick.
                    customComboDialog.setCanceledOnTouchOutside(false);
                    customComboDialog.show();
                    break;

                case R.id.disableEnergySaving: {

                    // "--:--" is the marker for energy saving switched off. The interval row reads
                    // it that way when it is tapped again.
                    beaconEnerySavingStartTimeText.setText("--:--");
                    isEnergySavingIntervalChanged = true;
                    saveButton.setEnabled(true);

                    break;
                }
                case R.id.beaconEnerySavingStartTimelayout: {
                    try {
                        // The row text has the form "HH:MM-HH:MM", for example "08:30-17:00", or
                        // "--:--" when there is no interval.
                        String energySavingStartTime = beaconEnerySavingStartTimeText.getText().toString();
                        // With no interval set, the picker opens at 00:00 to 01:00.
                        int startTime = 0, startMinute = 0, endTime = 1, endMinute = 0;
                        if (energySavingStartTime != "" && !energySavingStartTime.equalsIgnoreCase("--:--")) {
                            // Splitting on "-" gives the start and end parts, and splitting each
                            // on ":" gives hour and minute. Text in any other shape throws here
                            // and is logged by the surrounding catch.
                            String[] combinedValues = energySavingStartTime.split("-");
                            startTime = Integer.parseInt(combinedValues[0].split(":")[0]);
                            startMinute = Integer.parseInt(combinedValues[0].split(":")[1]);
                            endTime = Integer.parseInt(combinedValues[1].split(":")[0]);
                            endMinute = Integer.parseInt(combinedValues[1].split(":")[1]);
                        }
                        customMultipleComboDialog = new CustomNumberMultipleComboSelectionDialog(this, "Energy Saving Interval", "Start Time", startTime, startMinute, "End Time", endTime, endMinute, Constants.timeRanges, Constants.timeValueRanges);
                        customMultipleComboDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // selectedValue and selectedValue2 are the start and end hours;
                                // the two Time fields are the start and end minutes, matching the
                                // order in which they are formatted below.
                                int val = customMultipleComboDialog.selectedValue;
                                int val2 = customMultipleComboDialog.selectedValue2;
                                int valTime1 = customMultipleComboDialog.selectedValueTime1;
                                int valTime2 = customMultipleComboDialog.selectedValueTime2;
                                // The text is parsed again here, so the comparison is against what
                                // the row shows when the dialog closes.
                                String energySavingStartTime = beaconEnerySavingStartTimeText.getText().toString();
                                // Unlike the opening defaults, the end hour defaults to 0 here. So
                                // when the row shows "--:--", picking 00:00 to 00:00 counts as no
                                // change.
                                int startTime = 0, endTime = 0, startMinute = 0, endMinute = 0;
                                if (energySavingStartTime != "" && !energySavingStartTime.equalsIgnoreCase("--:--")) {
                                    String[] combinedValues = energySavingStartTime.split("-");
                                    startTime = Integer.parseInt(combinedValues[0].split(":")[0]);
                                    startMinute = Integer.parseInt(combinedValues[0].split(":")[1]);
                                    endTime = Integer.parseInt(combinedValues[1].split(":")[0]);
                                    endMinute = Integer.parseInt(combinedValues[1].split(":")[1]);
                                }
                                // A change in any one of the four parts is enough, as long as the
                                // dialog was not cancelled.
                                if ((val != startTime || val2 != endTime || startMinute != valTime1 || endMinute != valTime2) && !customMultipleComboDialog.isCancelPressed) {
                                    // Each part is zero-padded to two digits. For example, hours 8
                                    // and 17 with minutes 30 and 0 give "08:30-17:00", which is
                                    // the same shape the parser above expects.
                                    String finalValue = String.format("%02d", val) + ":" + String.format("%02d", valTime1) + "-" + String.format("%02d", val2) + ":" + String.format("%02d", valTime2);
                                    beaconEnerySavingStartTimeText.setText(finalValue);
                                    isEnergySavingIntervalChanged = true;
                                    saveButton.setEnabled(true);
                                }
                            }
                        });
                        customMultipleComboDialog.setCanceledOnTouchOutside(false);
                        customMultipleComboDialog.show();
                    } catch (Exception ex) {
                        MyBugfender.Log.e(TAG, ex);
                    }
                    break;
                }

                case R.id.uidConfigurationUUID: {

                    // The displayed UUID has dashes, so they are stripped first and the dialog
                    // gets the bare hex digits.
                    customStringDialog = new CustomStringDialog(this, "Ibeacon Configuration", "UUID(Hex Only)", eddystoneIbeaconConfigrationUUID.getText().toString().replace("-", ""), true, false, 0);
                    // Minimum and maximum length are both 32, so exactly 32 hex digits (16 bytes)
                    // must be entered.
                    customStringDialog.setMaxLength(32);
                    customStringDialog.setMinLength(32);

                    customStringDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            String value = customStringDialog.selectedValue;
                            if (value != null) {
                                try {
                                    // The hex is turned into bytes and then back into the dashed
                                    // UUID form for display. If the conversion throws, it is
                                    // logged, the row keeps its old text and no flag is raised.
                                    byte[] hexBytes = Utils.hexToBytes(value);
                                    String hexString = SmartDevice.calculateUuidString(hexBytes);
                                    eddystoneIbeaconConfigrationUUID.setText(hexString);
                                    isEddystoneIbeaconUUIDValuesChanged = true;
                                    saveButton.setEnabled(true);

                                } catch (Exception e1) {
                                    MyBugfender.Log.e(TAG, e1);
                                }
                            }

                        }
                    });
                    customStringDialog.show();

                    break;
                }

                case R.id.eddystoneIbeaconConfigrationMajor: {
                    customDialog = new CustomNumberSelectionDialog(this, "Ibeacon Configuration", "Major", iBeaconConfigrationMajorValue.getText().toString());
                    // Major and minor both use the full unsigned 16-bit range, 0 to 65535.
                    customDialog.setMinValue(0);
                    customDialog.setMaxValue(65535);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                iBeaconConfigrationMajorValue.setText(customDialog.selectedValue);
                                // Major, minor and RSSI all share one flag.
                                isEddystoneIbeaconMajorMinorValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();

                    break;
                }

                case R.id.eddystoneIbeaconConfigrationMinor: {
                    customDialog = new CustomNumberSelectionDialog(this, "Ibeacon Configuration", "Minor", iBeaconConfigrationMinorValue.getText().toString());
                    customDialog.setMinValue(0);
                    customDialog.setMaxValue(65535);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                iBeaconConfigrationMinorValue.setText(customDialog.selectedValue);
                                isEddystoneIbeaconMajorMinorValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;
                }

                case R.id.eddystoneIbeaconConfigrationRSSI: {
                    customDialog = new CustomNumberSelectionDialog(this, "Ibeacon Configuration", "RSSI for 1 Mtr", iBeaconConfigrationRSSIValue.getText().toString());
                    // RSSI at one metre uses the signed byte range, -128 to 127.
                    customDialog.setMinValue(-128);
                    customDialog.setMaxValue(127);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                iBeaconConfigrationRSSIValue.setText(customDialog.selectedValue);
                                isEddystoneIbeaconMajorMinorValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;
                }

                case R.id.eddystoneIbeaconConfigrationBroadcastTx: {
                    // No emptiness check here. An empty row makes parseInt throw, the outer catch
                    // logs it, and no dialog opens. The same holds for the other beacon Tx power
                    // rows below.
                    final int iBeaconConfigrationBroadcastTxValue1 = (Integer.parseInt(iBeaconConfigrationBroadcastTxValue.getText().toString()) + 20) / 4;
                    customComboDialog = new CustomNumberComboSelectionDialog(this, "Ibeacon Configuration", "Broadcast(Tx) Power", iBeaconConfigrationBroadcastTxValue1, Constants.globalTxPower);
                    customComboDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            int iBeaconConfigrationBroadcastTxValue2 = customComboDialog.selectedValue;
                            if (iBeaconConfigrationBroadcastTxValue2 != iBeaconConfigrationBroadcastTxValue1 && !customComboDialog.isCancelPressed) {
                                iBeaconConfigrationBroadcastTxValue.setText(Integer.toString((iBeaconConfigrationBroadcastTxValue2 * 4) - 20));
                                isEddystoneIbeaconBrodcastValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customComboDialog.setCanceledOnTouchOutside(false);
                    customComboDialog.show();
                    break;
                }

                case R.id.eddystoneIbeaconConfigrationAdvertisingInterval: {
                    customDialog = new CustomNumberSelectionDialog(this, "Ibeacon Configuration", "Advertising Interval", iBeaconConfigrationAdvertisingIntervalValue.getText().toString());
                    // Same device-type rule for the minimum as the advertisement frequency row.
                    customDialog.setMinValue(deviceType == SmartDeviceType.ThirdPartyBeacon ? 100 : 20);
                    customDialog.setMaxValue(10000);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!TextUtils.isEmpty(customDialog.selectedValue)) {
                                if (deviceType == SmartDeviceType.ThirdPartyBeacon && Integer.parseInt(customDialog.selectedValue) % 100 != 0) {
                                    Toast.makeText(DashBoardActivity.this, "Advertisement Frequency should be multiple of 100", Toast.LENGTH_LONG).show();
                                } else {
                                    iBeaconConfigrationAdvertisingIntervalValue.setText(customDialog.selectedValue);
                                    // Advertising interval, energy saving Tx and energy saving
                                    // interval share the broadcast flag with broadcast Tx.
                                    isEddystoneIbeaconBrodcastValuesChanged = true;
                                    saveButton.setEnabled(true);
                                }
                            }
                        }
                    });
                    customDialog.show();
                    break;
                }

                case R.id.eddystoneIbeaconConfigrationEnergySavingTx: {
                    final int iBeaconConfigrationEnergySavingTxValue1 = (Integer.parseInt(iBeaconConfigrationEnergySavingTxValue.getText().toString()) + 20) / 4;
                    customComboDialog = new CustomNumberComboSelectionDialog(this, "Ibeacon Configuration", "Energy saving Power (Tx)", iBeaconConfigrationEnergySavingTxValue1, Constants.globalTxPower);
                    customComboDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            int iBeaconConfigrationEnergySavingTxValue2 = customComboDialog.selectedValue;
                            if (iBeaconConfigrationEnergySavingTxValue2 != iBeaconConfigrationEnergySavingTxValue1 && !customComboDialog.isCancelPressed) {
                                iBeaconConfigrationEnergySavingTxValue.setText(Integer.toString((iBeaconConfigrationEnergySavingTxValue2 * 4) - 20));
                                isEddystoneIbeaconBrodcastValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customComboDialog.setCanceledOnTouchOutside(false);
                    customComboDialog.show();
                    break;
                }

                case R.id.eddystoneIbeaconConfigrationEnergySavingAdvertising: {
                    customDialog = new CustomNumberSelectionDialog(this, "Ibeacon Configuration", "Energy Saving Adv Interval", iBeaconConfigrationEnergySavingAdvertisingValue.getText().toString());
                    // The energy-saving advertising intervals use a minimum of 20 for every device
                    // type, and their value is not checked for multiples of 100.
                    customDialog.setMinValue(20);
                    customDialog.setMaxValue(10000);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                iBeaconConfigrationEnergySavingAdvertisingValue.setText(customDialog.selectedValue);
                                isEddystoneIbeaconBrodcastValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;
                }

                case R.id.uidConfigurationUidNamespace: {
                    // The UID namespace must be exactly 20 characters long.
                    customStringDialog = new CustomStringDialog(this, "Eddystone UID Configuration", "UID Namespace", uidConfigurationUIDNameSpaceValue.getText().toString(), false, false, 20);
                    customStringDialog.setMaxLength(20);
                    customStringDialog.setMinLength(20);
                    customStringDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customStringDialog.selectedValue != null) {
                                uidConfigurationUIDNameSpaceValue.setText(customStringDialog.selectedValue);
                                isEddystoneUidValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customStringDialog.show();
                    break;
                }

                case R.id.eddystoneIbeaconUidConfigrationUidInstance: {
                    // The UID instance must be exactly 12 characters long.
                    customStringDialog = new CustomStringDialog(this, "Eddystone UID Configuration", "UID Instance", uidConfigrationInstanceValue.getText().toString(), false, false, 12);
                    customStringDialog.setMaxLength(12);
                    customStringDialog.setMinLength(12);
                    customStringDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customStringDialog.selectedValue != null) {
                                uidConfigrationInstanceValue.setText(customStringDialog.selectedValue);
                                // Namespace and instance share isEddystoneUidValuesChanged. Their
                                // Tx power and interval rows use the separate broadcast flag.
                                isEddystoneUidValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customStringDialog.show();
                    break;
                }

                case R.id.eddystoneUidConfigrationBroadcastTx: {
                    final int uidConfigrationBroadcastTxValue1 = (Integer.parseInt(uidConfigrationBroadcastTxValue.getText().toString()) + 20) / 4;
                    customComboDialog = new CustomNumberComboSelectionDialog(this, "Eddystone UID Configuration", "Broadcast(Tx) Power", uidConfigrationBroadcastTxValue1, Constants.globalTxPower);
                    customComboDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            int uidConfigrationBroadcastTxValue2 = customComboDialog.selectedValue;
                            if (uidConfigrationBroadcastTxValue2 != uidConfigrationBroadcastTxValue1 && !customComboDialog.isCancelPressed) {
                                uidConfigrationBroadcastTxValue.setText(Integer.toString((uidConfigrationBroadcastTxValue2 * 4) - 20));
                                isEddystoneUidBrodcastValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customComboDialog.setCanceledOnTouchOutside(false);
                    customComboDialog.show();
                    break;
                }

                case R.id.eddystoneUidConfigrationAdvertisingInterval: {
                    customDialog = new CustomNumberSelectionDialog(this, "Ibeacon Configuration", "Eddystone UID Configuration", uidConfigrationAdvertisingIntervalValue.getText().toString());
                    customDialog.setMinValue(deviceType == SmartDeviceType.ThirdPartyBeacon ? 100 : 20);
                    customDialog.setMaxValue(10000);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!TextUtils.isEmpty(customDialog.selectedValue)) {
                                if (deviceType == SmartDeviceType.ThirdPartyBeacon && Integer.parseInt(customDialog.selectedValue) % 100 != 0) {
                                    Toast.makeText(DashBoardActivity.this, "Advertisement Frequency should be multiple of 100", Toast.LENGTH_LONG).show();
                                } else {
                                    uidConfigrationAdvertisingIntervalValue.setText(customDialog.selectedValue);
                                    isEddystoneUidBrodcastValuesChanged = true;
                                    saveButton.setEnabled(true);
                                }
                            }
                        }
                    });
                    customDialog.show();
                    break;
                }

                case R.id.eddystoneUidConfigrationEnergySavingTx: {
                    final int uidConfigrationEnergySavingTxValue1 = (Integer.parseInt(uidConfigrationEnergySavingTxValue.getText().toString()) + 20) / 4;
                    customComboDialog = new CustomNumberComboSelectionDialog(this, "Eddystone UID Configuration", "Energy saving Power (Tx)", uidConfigrationEnergySavingTxValue1, Constants.globalTxPower);
                    customComboDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            int uidConfigrationEnergySavingTxValue2 = customComboDialog.selectedValue;
                            if (uidConfigrationEnergySavingTxValue2 != uidConfigrationEnergySavingTxValue1 && !customComboDialog.isCancelPressed) {
                                uidConfigrationEnergySavingTxValue.setText(Integer.toString((uidConfigrationEnergySavingTxValue2 * 4) - 20));
                                isEddystoneUidBrodcastValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customComboDialog.setCanceledOnTouchOutside(false);
                    customComboDialog.show();
                    break;
                }

                case R.id.eddystoneUidConfigrationEnergySavingAdvertising: {
                    customDialog = new CustomNumberSelectionDialog(this, "Eddystone UID Configuration", "Energy Saving Adv Interval", uidConfigrationEnergySavingAdvertisingValue.getText().toString());
                    customDialog.setMinValue(20);
                    customDialog.setMaxValue(10000);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                uidConfigrationEnergySavingAdvertisingValue.setText(customDialog.selectedValue);
                                isEddystoneUidBrodcastValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;
                }

                case R.id.urlDefaultsButton: {
                    // Builds the default URL from the connected device's serial number. With no
                    // device connected, this throws and is only logged.
                    String serialNumberPrefix = lastConnectedSmartDevice.getSerialNumber();
                    urlConfigurationUrlValue.setText("https://link.example/" + serialNumberPrefix);
                    isEddystoneUrlValuesChanged = true;
                    // The default is sent right away through updateEddystoneUrlCommand instead of
                    // waiting for the save button, so save is not enabled here.
                    updateEddystoneUrlCommand();
                    break;
                }

                case R.id.eddystoneUrl: {
                    // The URL dialog sets no length limits, unlike the UUID and UID dialogs.
                    customStringDialog = new CustomStringDialog(this, "Eddystone URL Configuration", "Eddystone URL", urlConfigurationUrlValue.getText().toString(), false, true, 0);
                    customStringDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customStringDialog.selectedValue != null) {
                                urlConfigurationUrlValue.setText(customStringDialog.selectedValue);
                                isEddystoneUrlValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customStringDialog.show();
                    break;
                }

                case R.id.eddystoneUrlConfigrationBroadcastTx: {
                    final int urlConfigrationBroadcastTxValue1 = (Integer.parseInt(urlConfigrationBroadcastTxValue.getText().toString()) + 20) / 4;
                    customComboDialog = new CustomNumberComboSelectionDialog(this, "Eddystone URL Configuration", "Broadcast(Tx) Power", urlConfigrationBroadcastTxValue1, Constants.globalTxPower);
                    customComboDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            int urlConfigrationBroadcastTxValue2 = customComboDialog.selectedValue;
                            if (urlConfigrationBroadcastTxValue1 != urlConfigrationBroadcastTxValue2 && !customComboDialog.isCancelPressed) {
                                urlConfigrationBroadcastTxValue.setText(Integer.toString((urlConfigrationBroadcastTxValue2 * 4) - 20));
                                isEddystoneUrlBrodcastValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customComboDialog.setCanceledOnTouchOutside(false);
                    customComboDialog.show();
                    break;
                }

                case R.id.eddystoneUrlConfigrationAdvertisingInterval: {
                    customDialog = new CustomNumberSelectionDialog(this, "Ibeacon Configuration", "Eddystone URL Configuration", urlConfigrationAdvertisingIntervalValue.getText().toString());
                    customDialog.setMinValue(deviceType == SmartDeviceType.ThirdPartyBeacon ? 100 : 20);
                    customDialog.setMaxValue(10000);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!TextUtils.isEmpty(customDialog.selectedValue)) {
                                if (deviceType == SmartDeviceType.ThirdPartyBeacon && Integer.parseInt(customDialog.selectedValue) % 100 != 0) {
                                    Toast.makeText(DashBoardActivity.this, "Advertisement Frequency should be multiple of 100", Toast.LENGTH_LONG).show();
                                } else {
                                    urlConfigrationAdvertisingIntervalValue.setText(customDialog.selectedValue);
                                    isEddystoneUrlBrodcastValuesChanged = true;
                                    saveButton.setEnabled(true);
                                }
                            }
                        }
                    });
                    customDialog.show();
                    break;
                }

                case R.id.eddystoneUrlConfigrationEnergySavingTx: {
                    final int urlConfigrationEnergySavingTxValue1 = (Integer.parseInt(urlConfigrationEnergySavingTxValue.getText().toString()) + 20) / 4;
                    customComboDialog = new CustomNumberComboSelectionDialog(this, "Eddystone URL Configuration", "Energy saving Power (Tx)", urlConfigrationEnergySavingTxValue1, Constants.globalTxPower);
                    customComboDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            int urlConfigrationEnergySavingTxValue2 = customComboDialog.selectedValue;
                            if (urlConfigrationEnergySavingTxValue2 != urlConfigrationEnergySavingTxValue1 && !customComboDialog.isCancelPressed) {
                                urlConfigrationEnergySavingTxValue.setText(Integer.toString((urlConfigrationEnergySavingTxValue2 * 4) - 20));
                                isEddystoneUrlBrodcastValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customComboDialog.setCanceledOnTouchOutside(false);
                    customComboDialog.show();
                    break;
                }
                case R.id.eddystoneUrlConfigrationEnergySavingAdvertising: {
                    customDialog = new CustomNumberSelectionDialog(this, "Eddystone URL Configuration", "Energy Saving Adv Interval", urlConfigrationEnergySavingAdvertisingValue.getText().toString());
                    customDialog.setMinValue(20);
                    customDialog.setMaxValue(10000);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                urlConfigrationEnergySavingAdvertisingValue.setText(customDialog.selectedValue);
                                isEddystoneUrlBrodcastValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;
                }

                case R.id.eddystoneTlmConfigrationBroadcastTx: {
                    final int tlmConfigrationBroadcastTxValue1 = (Integer.parseInt(tlmConfigrationBroadcastTxValue.getText().toString()) + 20) / 4;
                    customComboDialog = new CustomNumberComboSelectionDialog(this, "Eddystone TLM Configuration", "Broadcast(Tx) Power", tlmConfigrationBroadcastTxValue1, Constants.globalTxPower);
                    customComboDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            int tlmConfigrationBroadcastTxValue2 = customComboDialog.selectedValue;
                            if (tlmConfigrationBroadcastTxValue1 != tlmConfigrationBroadcastTxValue2 && !customComboDialog.isCancelPressed) {
                                tlmConfigrationBroadcastTxValue.setText(Integer.toString((tlmConfigrationBroadcastTxValue2 * 4) - 20));
                                isEddystoneTlmBrodcastValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customComboDialog.setCanceledOnTouchOutside(false);
                    customComboDialog.show();
                    break;
                }

                case R.id.eddystoneTlmConfigrationAdvertisingInterval: {
                    customDialog = new CustomNumberSelectionDialog(this, "Ibeacon Configuration", "Eddystone TLM Configuration", tlmConfigrationAdvertisingIntervalValue.getText().toString());
                    customDialog.setMinValue(deviceType == SmartDeviceType.ThirdPartyBeacon ? 100 : 20);
                    customDialog.setMaxValue(10000);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // This TLM interval check uses only a null test, while the other
                            // interval rows also reject an empty string before the value is
                            // parsed.
                            if (customDialog.selectedValue != null) {
                                if (deviceType == SmartDeviceType.ThirdPartyBeacon && Integer.parseInt(customDialog.selectedValue) % 100 != 0) {
                                    Toast.makeText(DashBoardActivity.this, "Advertisement Frequency should be multiple of 100", Toast.LENGTH_LONG).show();
                                } else {
                                    tlmConfigrationAdvertisingIntervalValue.setText(customDialog.selectedValue);
                                    isEddystoneTlmBrodcastValuesChanged = true;
                                    saveButton.setEnabled(true);
                                }
                            }
                        }
                    });
                    customDialog.show();
                    break;
                }

                case R.id.eddystoneTlmConfigrationEnergySavingTx: {
                    final int tlmConfigrationEnergySavingTxValue1 = (Integer.parseInt(tlmConfigrationEnergySavingTxValue.getText().toString()) + 20) / 4;
                    customComboDialog = new CustomNumberComboSelectionDialog(this, "Eddystone TLM Configuration", "Energy saving Power (Tx)", tlmConfigrationEnergySavingTxValue1, Constants.globalTxPower);
                    customComboDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            int tlmConfigrationEnergySavingTxValue2 = customComboDialog.selectedValue;
                            if (tlmConfigrationEnergySavingTxValue2 != tlmConfigrationEnergySavingTxValue1 && !customComboDialog.isCancelPressed) {
                                tlmConfigrationEnergySavingTxValue.setText(Integer.toString((tlmConfigrationEnergySavingTxValue2 * 4) - 20));
                                isEddystoneTlmBrodcastValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customComboDialog.setCanceledOnTouchOutside(false);
                    customComboDialog.show();
                    break;
                }

                case R.id.eddystoneTlmConfigrationEnergySavingAdvertising: {
                    customDialog = new CustomNumberSelectionDialog(this, "Eddystone TLM Configuration", "Energy Saving Adv Interval", tlmConfigrationEnergySavingAdvertisingValue.getText().toString());
                    customDialog.setMinValue(20);
                    customDialog.setMaxValue(10000);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                tlmConfigrationEnergySavingAdvertisingValue.setText(customDialog.selectedValue);
                                isEddystoneTlmBrodcastValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;

                }

                case R.id.momentGLayout:
                    // Movement G and movement time both range from 1 to 127 and share the
                    // threshold flag.
                    customDialog = new CustomNumberSelectionDialog(this, getString(R.string.movement_lbl), "Movement threshold G Value", movementGTxt.getText().toString());
                    customDialog.setMinValue(1);
                    customDialog.setMaxValue(127);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                movementGTxt.setText(customDialog.selectedValue);
                                isThresholdValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;

                case R.id.movementTimeLayout:
                    customDialog = new CustomNumberSelectionDialog(this, getString(R.string.movement_time_lbl), "Movement threshold Time", movementTimeTxt.getText().toString());
                    customDialog.setMinValue(1);
                    customDialog.setMaxValue(127);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                movementTimeTxt.setText(customDialog.selectedValue);
                                isThresholdValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;

                case R.id.temperatureLayout:
                    customDialog = new CustomNumberSelectionDialog(this, getString(R.string.strtemperature), "Temperature out of threshold", temperatureTxt.getText().toString());
                    // The temperature threshold allows negative values, from -20 up to 30.
                    customDialog.setMinValue(-20);
                    customDialog.setMaxValue(30);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                temperatureTxt.setText(customDialog.selectedValue);
                                isThresholdValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;

                case R.id.lightLayout:
                    customDialog = new CustomNumberSelectionDialog(this, getString(R.string.strambientlight), "Light out of threshold", lightTxt.getText().toString());
                    // Light runs from 1 to 1000 and humidity from 1 to 100. Both raise the same
                    // threshold flag as movement.
                    customDialog.setMinValue(1);
                    customDialog.setMaxValue(1000);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                lightTxt.setText(customDialog.selectedValue);
                                isThresholdValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;

                case R.id.humdityLayout:
                    customDialog = new CustomNumberSelectionDialog(this, getString(R.string.strhumidity), "Humidity out of threshold", humidityTxt.getText().toString());
                    customDialog.setMinValue(1);
                    customDialog.setMaxValue(100);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                humidityTxt.setText(customDialog.selectedValue);
                                isThresholdValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;

                case R.id.brightnessLayout:
                    // Brightness, contrast and saturation all use 1 to 5. The second camera's rows
                    // repeat the same ranges with their own flag.
                    customDialog = new CustomNumberSelectionDialog(this, getString(R.string.brightness), "Brightness", brightnessTxt.getText().toString());
                    customDialog.setMinValue(1);
                    customDialog.setMaxValue(5);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                brightnessTxt.setText(customDialog.selectedValue);
                                isCameraValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;
                case R.id.contrastLayout:
                    customDialog = new CustomNumberSelectionDialog(this, getString(R.string.contrast), "Contrast", contrastTxt.getText().toString());
                    customDialog.setMinValue(1);
                    customDialog.setMaxValue(5);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                contrastTxt.setText(customDialog.selectedValue);
                                isCameraValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;
                case R.id.saturationLayout:
                    customDialog = new CustomNumberSelectionDialog(this, getString(R.string.saturation), "Saturation", saturationTxt.getText().toString());
                    customDialog.setMinValue(1);
                    customDialog.setMaxValue(5);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                saturationTxt.setText(customDialog.selectedValue);
                                isCameraValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;
                case R.id.shutterSpeedLayout:
                    customDialog = new CustomNumberSelectionDialog(this, getString(R.string.shutterSpeed), "Shutter Speed", shutterSpeedTxt.getText().toString());
                    // Shutter speed allows 100 to 1600, and camera quality allows 1 to 32.
                    customDialog.setMinValue(100);
                    customDialog.setMaxValue(1600);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                shutterSpeedTxt.setText(customDialog.selectedValue);
                                isCameraValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;
                case R.id.cameraQualityLayout:
                    customDialog = new CustomNumberSelectionDialog(this, getString(R.string.cameraQuality), "Camera Quality", cameraQualityTxt.getText().toString());
                    customDialog.setMinValue(1);
                    customDialog.setMaxValue(32);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                cameraQualityTxt.setText(customDialog.selectedValue);
                                isCameraValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;
                case R.id.effectsLayout:
                    if (TextUtils.isEmpty(effectsTxt.getText())) {
                        return;
                    }
                    // The effect is stored starting at 1, but the combo index starts at 0, so the
                    // dialog opens at value - 1. For example, "3" opens at index 2.
                    final int effectValue1 = Integer.parseInt(effectsTxt.getText().toString());

                    customComboDialog = new CustomNumberComboSelectionDialog(this, getString(R.string.effect), "Effect", effectValue1 - 1, Constants.effect);
                    customComboDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            int effect1Value = customComboDialog.selectedValue;
                            // Adds back the offset of one before comparing. For example, index 2
                            // gives 3, which equals the stored value, so nothing changes.
                            effect1Value = effect1Value + 1;
                            if (effect1Value != effectValue1 && !customComboDialog.isCancelPressed) {
                                effectsTxt.setText(Integer.toString(effect1Value));
                                isCameraValuesChanged = true;
                                saveButton.setEnabled(true);
                            }

                        }
                    });
                    customComboDialog.setCanceledOnTouchOutside(false);
                    customComboDialog.show();
                    break;
                case R.id.lightModeLayout:
                    if (TextUtils.isEmpty(lightModeTxt.getText())) {
                        return;
                    }
                    // Light mode uses the same offset of one between the stored value and the
                    // combo index as effect.
                    final int lightMode1 = Integer.parseInt(lightModeTxt.getText().toString());
                    customComboDialog = new CustomNumberComboSelectionDialog(this, getString(R.string.lightMode), "Light Mode", lightMode1 - 1, Constants.lightMode);
                    customComboDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            int lightMode1Value = customComboDialog.selectedValue;
                            lightMode1Value = lightMode1Value + 1;

                            if (lightMode1Value != lightMode1 && !customComboDialog.isCancelPressed) {
                                lightModeTxt.setText(Integer.toString(lightMode1Value));
                                isCameraValuesChanged = true;
                                saveButton.setEnabled(true);
                            }

                        }
                    });
                    customComboDialog.setCanceledOnTouchOutside(false);
                    customComboDialog.show();
                    break;
                case R.id.cameraClockLayout:
                    customDialog = new CustomNumberSelectionDialog(this, getString(R.string.cameraClock), getString(R.string.cameraClock), cameraClockTxt.getText().toString());
                    // Camera clock allows 0 to 3, cdly allows 0 to 2, and drive allows 0 to 32.
                    // These are the only camera settings whose range starts at 0.
                    customDialog.setMinValue(0);
                    customDialog.setMaxValue(3);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                cameraClockTxt.setText(customDialog.selectedValue);
                                isCameraValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;
                case R.id.cdlyLayout:
                    customDialog = new CustomNumberSelectionDialog(this, getString(R.string.cdly), getString(R.string.cdly), cdlyTxt.getText().toString());
                    customDialog.setMinValue(0);
                    customDialog.setMaxValue(2);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                cdlyTxt.setText(customDialog.selectedValue);
                                isCameraValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;
                case R.id.driveLayout:
                    customDialog = new CustomNumberSelectionDialog(this, getString(R.string.drive), getString(R.string.drive), driveTxt.getText().toString());
                    customDialog.setMinValue(0);
                    customDialog.setMaxValue(32);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                driveTxt.setText(customDialog.selectedValue);
                                isCameraValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;
                case R.id.brightnessLayout2:
                    // The second camera's rows mirror the first one but write to the *2 fields and
                    // raise isCamera2ValuesChanged.
                    customDialog = new CustomNumberSelectionDialog(this, getString(R.string.brightness), "Brightness", brightnessTxt2.getText().toString());
                    customDialog.setMinValue(1);
                    customDialog.setMaxValue(5);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                brightnessTxt2.setText(customDialog.selectedValue);
                                isCamera2ValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;
                case R.id.contrastLayout2:
                    customDialog = new CustomNumberSelectionDialog(this, getString(R.string.contrast), "Contrast", contrastTxt2.getText().toString());
                    customDialog.setMinValue(1);
                    customDialog.setMaxValue(5);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                contrastTxt2.setText(customDialog.selectedValue);
                                isCamera2ValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;
                case R.id.saturationLayout2:
                    customDialog = new CustomNumberSelectionDialog(this, getString(R.string.saturation), "Saturation", saturationTxt2.getText().toString());
                    customDialog.setMinValue(1);
                    customDialog.setMaxValue(5);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                saturationTxt2.setText(customDialog.selectedValue);
                                isCamera2ValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;
                case R.id.shutterSpeedLayout2:
                    customDialog = new CustomNumberSelectionDialog(this, getString(R.string.shutterSpeed), "Shutter Speed", shutterSpeedTxt2.getText().toString());
                    customDialog.setMinValue(100);
                    customDialog.setMaxValue(1600);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                shutterSpeedTxt2.setText(customDialog.selectedValue);
                                isCamera2ValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;
                case R.id.cameraQualityLayout2:
                    customDialog = new CustomNumberSelectionDialog(this, getString(R.string.cameraQuality), "Camera Quality", cameraQualityTxt2.getText().toString());
                    customDialog.setMinValue(1);
                    customDialog.setMaxValue(32);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                cameraQualityTxt2.setText(customDialog.selectedValue);
                                isCamera2ValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;
                case R.id.effectsLayout2:
                    if (TextUtils.isEmpty(effectsTxt2.getText())) {
                        return;
                    }
                    // The second camera's effect uses the same offset of one between stored value
                    // and index.
                    final int effectValue2 = Integer.parseInt(effectsTxt2.getText().toString());

                    customComboDialog = new CustomNumberComboSelectionDialog(this, getString(R.string.effect), "Effect", effectValue2 - 1, Constants.effect);
                    customComboDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            int effect2Value = customComboDialog.selectedValue;
                            effect2Value = effect2Value + 1;
                            if (effect2Value != effectValue2 && !customComboDialog.isCancelPressed) {
                                effectsTxt2.setText(Integer.toString(effect2Value));
                                isCamera2ValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customComboDialog.setCanceledOnTouchOutside(false);
                    customComboDialog.show();
                    break;
                case R.id.lightModeLayout2:
                    if (TextUtils.isEmpty(lightModeTxt2.getText())) {
                        return;
                    }
                    final int lightMode2 = Integer.parseInt(lightModeTxt2.getText().toString());
                    customComboDialog = new CustomNumberComboSelectionDialog(this, getString(R.string.lightMode), "Light Mode", lightMode2 - 1, Constants.lightMode);
                    customComboDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            int lightMode2Value = customComboDialog.selectedValue;
                            lightMode2Value = lightMode2Value + 1;

                            if (lightMode2Value != lightMode2 && !customComboDialog.isCancelPressed) {
                                lightModeTxt2.setText(Integer.toString(lightMode2Value));
                                isCamera2ValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customComboDialog.setCanceledOnTouchOutside(false);
                    customComboDialog.show();
                    break;
                case R.id.cameraClockLayout2:
                    customDialog = new CustomNumberSelectionDialog(this, getString(R.string.cameraClock), getString(R.string.cameraClock), cameraClockTxt2.getText().toString());
                    customDialog.setMinValue(0);
                    customDialog.setMaxValue(3);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                cameraClockTxt2.setText(customDialog.selectedValue);
                                isCamera2ValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;
                case R.id.cdlyLayout2:
                    customDialog = new CustomNumberSelectionDialog(this, getString(R.string.cdly), getString(R.string.cdly), cdlyTxt2.getText().toString());
                    customDialog.setMinValue(0);
                    customDialog.setMaxValue(2);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                cdlyTxt2.setText(customDialog.selectedValue);
                                isCamera2ValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;
                case R.id.driveLayout2:
                    customDialog = new CustomNumberSelectionDialog(this, getString(R.string.drive), getString(R.string.drive), driveTxt2.getText().toString());
                    customDialog.setMinValue(0);
                    customDialog.setMaxValue(32);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                driveTxt2.setText(customDialog.selectedValue);
                                isCamera2ValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;
                case R.id.doorAngleDefaultsButton:
                    handleDoorAngleDefaultSettings();
                    break;

                case R.id.imageCaptureModeLayout:
                    if (TextUtils.isEmpty(image_capture_mode_txt.getText())) {
                        return;
                    }
                    // Unlike effect and light mode, the capture mode value is used directly as the
                    // combo index, with no offset.
                    final int imageCaptureMode = Integer.parseInt(image_capture_mode_txt.getText().toString());

                    customComboDialog = new CustomNumberComboSelectionDialog(this, getString(R.string.image_capture_mode), getString(R.string.image_capture_mode), imageCaptureMode, Constants.imageCaptureMode);
                    customComboDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            int val = customComboDialog.selectedValue;
                            image_capture_mode = val;
                            if (val != imageCaptureMode && !customComboDialog.isCancelPressed) {
                                // Runs before the row text is updated.
                                OnImageCaptureModeChange();
                                image_capture_mode_txt.setText(Integer.toString(val));
                                isDoorAngleValuesChanged = true;
                                saveButton.setEnabled(true);

                            }
                        }
                    });
                    customComboDialog.setCanceledOnTouchOutside(false);
                    customComboDialog.show();
                    break;

                case R.id.setDoorOpenAngle1Layout:
                    String doorAngle1Title = door_open_angle1_lbl.getText().toString();
                    customDialog = new CustomNumberSelectionDialog(this, doorAngle1Title, doorAngle1Title, door_open_angle1_txt.getText().toString());
                    // The door angle bounds come from the min and max fields rather than fixed
                    // numbers.
                    customDialog.setMinValue(door_open_angle1_min_value);
                    customDialog.setMaxValue(door_open_angle1_max_value);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                door_open_angle1_txt.setText(customDialog.selectedValue);
                                isDoorAngleValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;

                case R.id.setDoorCloseAngle2Layout:
                    String doorAngle2Title = door_close_angle2_lbl.getText().toString();
                    customDialog = new CustomNumberSelectionDialog(this, doorAngle2Title, doorAngle2Title, door_close_angle2_txt.getText().toString());
                    customDialog.setMinValue(door_close_angle2_min_value);
                    customDialog.setMaxValue(door_close_angle2_max_value);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                door_close_angle2_txt.setText(customDialog.selectedValue);
                                isDoorAngleValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;
                case R.id.triggerDeltaLayout:
                    customDialog = new CustomNumberSelectionDialog(this, getString(R.string.trigger_delta), getString(R.string.trigger_delta), trigger_delta_txt.getText().toString());
                    // Trigger delta allows 1 to 10 and counts as a door angle setting.
                    customDialog.setMinValue(1);
                    customDialog.setMaxValue(10);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                trigger_delta_txt.setText(customDialog.selectedValue);
                                isDoorAngleValuesChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;

                case R.id.cameraSequenceLayout:
                    if (TextUtils.isEmpty(cam_sequence_txt.getText())) {
                        return;
                    }
                    final int camSequence = Integer.parseInt(cam_sequence_txt.getText().toString());

                    // Camera sequence also uses its value directly as the combo index.
                    customComboDialog = new CustomNumberComboSelectionDialog(this, getString(R.string.cam_sequence), getString(R.string.cam_sequence), camSequence, Constants.camSequence);
                    customComboDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            int val = customComboDialog.selectedValue;
                            if (val != camSequence && !customComboDialog.isCancelPressed) {
                                cam_sequence_txt.setText(Integer.toString(val));
                                isDoorAngleValuesChanged = true;
                                saveButton.setEnabled(true);

                            }
                        }
                    });
                    customComboDialog.setCanceledOnTouchOutside(false);
                    customComboDialog.show();
                    break;

                case R.id.deleteAllImages:
                    // Sends DELETE_IMAGE with the int bytes of 0 straight away. There is no
                    // confirmation and no save step.
                    FetchData(Commands.DELETE_IMAGE, Common.getIntBytes(0));
                    break;

                case R.id.image_capture_enable_option_layout:
                    if (TextUtils.isEmpty(image_capture_enable_option_txt.getText())) {
                        return;
                    }
                    // The option value is used directly as the combo index.
                    final int imageCaptureEnableOption = Integer.parseInt(image_capture_enable_option_txt.getText().toString());
                    customComboDialog = new CustomNumberComboSelectionDialog(this, "Image Capture Enable Option", "Image Enable Option", imageCaptureEnableOption, Constants.imageCaptureEnableOption);
                    customComboDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            int val = customComboDialog.selectedValue;
                            if (val != imageCaptureEnableOption && !customComboDialog.isCancelPressed) {
                                image_capture_enable_option_txt.setText(Integer.toString(val));
                                isDoorAngleValuesChanged = true;
                                saveButton.setEnabled(true);
                                isImageCaptureEnableOptionChanged = true;
                                // The option value also doubles as the tab index, so the entries
                                // in Constants.imageCaptureEnableOption must follow the order of
                                // tabs 0 to 2.
                                tabHost.setCurrentTab(val);
                                // Only the tab of the selected option stays enabled
                                for (int i = 0; i <= 2; i++) {
                                    boolean isSelectedTab = (i == val ? true : false);
                                    tabHost.getTabWidget().getChildTabViewAt(i).setEnabled(isSelectedTab);
                                }
                            }
                        }
                    });
                    customComboDialog.setCanceledOnTouchOutside(false);
                    customComboDialog.show();
                    break;
                case R.id.door_open_count_layout:
                    customDialog = new CustomNumberSelectionDialog(this, "Door Open Count", "Count", door_open_count_txt.getText().toString());
                    // Door open count and images per slot both allow 1 to 255.
                    customDialog.setMinValue(1);
                    customDialog.setMaxValue(255);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                door_open_count_txt.setText(customDialog.selectedValue);
                                // Door open count raises the image capture flag, not the door
                                // angle flag.
                                isImageCaptureEnableOptionChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;
                case R.id.image_capture_per_slot_layout:
                case R.id.image_capture_per_slot_layout2:
                    // The clicked id is saved in a final variable so the listener can write the
                    // value back to the row that was tapped, since both ids share this case.
                    final int selectedViewId = v.getId();
                    customDialog = new CustomNumberSelectionDialog(this, "Image Capture / Per Slot", "Count", v.getId() == R.id.image_capture_per_slot_layout ? image_capture_per_slot_txt.getText().toString() : image_capture_per_slot_txt2.getText().toString());
                    customDialog.setMinValue(1);
                    customDialog.setMaxValue(255);
                    customDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (customDialog.selectedValue != null) {
                                if (selectedViewId == R.id.image_capture_per_slot_layout) {
                                    image_capture_per_slot_txt.setText(customDialog.selectedValue);
                                } else {
                                    image_capture_per_slot_txt2.setText(customDialog.selectedValue);
                                }
                                isImageCaptureEnableOptionChanged = true;
                                saveButton.setEnabled(true);
                            }
                        }
                    });
                    customDialog.show();
                    break;
                case R.id.image_capture_enable2_time1_layout: {
                    Calendar.getInstance();
                    // These pickers open at 0 for hour and minute instead of the row's current
                    // value.
                    TimePickerFragment newFragment = new TimePickerFragment(getApplicationContext(), 0, 0, 0, 0, new TimePickerFragment.ICustomDateTimeListener() {
                        @Override
                        public void onSet(TimePicker tp,
                                          String systemTime, String formatedTime) {
                            isImageCaptureEnableOptionChanged = true;
                            image_capture_enable2_time1_txt.setText(formatedTime);
                            // The device-side time string is kept in a shared static field in
                            // Utils, next to the displayed formatted time.
                            Utils.image_capture_enable2_time1_txt = systemTime;
                            saveButton.setEnabled(true);
                        }

                        @Override
                        public void onCancel() {
                        }

                    });
                    newFragment.show(getFragmentManager(), "TimePicker");
                    break;

                }
                case R.id.image_capture_enable2_time2_layout: {

                    TimePickerFragment newFragmentTime2 = new TimePickerFragment(getApplicationContext(), 0, 0, 0, 0, new TimePickerFragment.ICustomDateTimeListener() {
                        @Override
                        public void onSet(TimePicker tp,
                                          String systemTime, String formatedTime) {
                            isImageCaptureEnableOptionChanged = true;
                            image_capture_enable2_time2_txt.setText(formatedTime);
                            Utils.image_capture_enable2_time2_txt = systemTime;
                            saveButton.setEnabled(true);
                        }

                        @Override
                        public void onCancel() {
                        }

                    });
                    newFragmentTime2.show(getFragmentManager(), "TimePicker");
                    break;
                }
                case R.id.image_capture_enable2_time3_layout: {
                    TimePickerFragment newFragmentTime3 = new TimePickerFragment(getApplicationContext(), 0, 0, 0, 0, new TimePickerFragment.ICustomDateTimeListener() {
                        @Override
                        public void onSet(TimePicker tp,
                                          String systemTime, String formatedTime) {
                            isImageCaptureEnableOptionChanged = true;
                            image_capture_enable2_time3_txt.setText(formatedTime);
                            Utils.image_capture_enable2_time3_txt = systemTime;
                            saveButton.setEnabled(true);
                        }

                        @Override
                        public void onCancel() {
                        }

                    });
                    newFragmentTime3.show(getFragmentManager(), "TimePicker");
                    break;

                }
                case R.id.image_capture_enable_time1_layout:
                    // The allowed window runs from one second before now to seven days ahead.
                    long minDate = System.currentTimeMillis() - 1000;
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 7);
                    long maxDate = cal.getTimeInMillis();
                    customDateDialog = new CustomDateTimePicker(this, minDate, maxDate, 0, 0, 0, 0, new CustomDateTimePicker.ICustomDateTimeListener() {
                        @Override
                        public void onSet(Dialog dialog, String formattedTime) {
                            image_capture_enable_time1_txt.setText(formattedTime);
                            isImageCaptureEnableOptionChanged = true;
                            saveButton.setEnabled(true);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    // The picker shows 24-hour time and opens on the current date and time.
                    customDateDialog.set24HourFormat(true);
                    customDateDialog.setDate(Calendar.getInstance());
                    customDateDialog.showDialog();
                    break;
                case R.id.image_capture_enable_time2_layout:
                    long minDate2 = System.currentTimeMillis() - 1000;
                    Calendar cal2 = Calendar.getInstance();
                    cal2.add(Calendar.DATE, 7);
                    // This limit is one second short of the full seven days.
                    long maxDate2 = cal2.getTimeInMillis() - 1000;
                    customDateDialog = new CustomDateTimePicker(this, minDate2, maxDate2, 0, 0, 0, 0, new CustomDateTimePicker.ICustomDateTimeListener() {
                        @Override
                        public void onSet(Dialog dialog, String formattedTime) {
                            image_capture_enable_time2_txt.setText(formattedTime);
                            isImageCaptureEnableOptionChanged = true;
                            saveButton.setEnabled(true);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    customDateDialog.set24HourFormat(true);
                    customDateDialog.setDate(Calendar.getInstance());
                    customDateDialog.showDialog();
                    break;
                case R.id.image_capture_enable_time3_layout:
                    long minDate3 = System.currentTimeMillis() - 1000;
                    Calendar cal3 = Calendar.getInstance();
                    cal3.add(Calendar.DATE, 7);
                    long maxDate3 = cal3.getTimeInMillis() - 1000;
                    customDateDialog = new CustomDateTimePicker(this, minDate3, maxDate3, 0, 0, 0, 0, new CustomDateTimePicker.ICustomDateTimeListener() {
                        @Override
                        public void onSet(Dialog dialog, String formattedTime) {
                            image_capture_enable_time3_txt.setText(formattedTime);
                            isImageCaptureEnableOptionChanged = true;
                            saveButton.setEnabled(true);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    customDateDialog.set24HourFormat(true);
                    customDateDialog.setDate(Calendar.getInstance());
                    customDateDialog.showDialog();
                    break;

                case R.id.main_logs_btn:
                    handleLogInformation();
                    break;
                case R.id.bluetooth_connect_disconnect_button:
                    // After a connect or disconnect, the menu-command and popup flags are reset to
                    // false.
                    handleDeviceConnectDisconnenctStatus();
                    isMenuCommand = false;
                    showCommandPopup = false;
                    break;
                case R.id.save_device_settings:
                    handleSaveChanges();
                    break;
                case R.id.main_activity_img_search:
                    // Starting a new scan throws away the current session: flags, unsaved values,
                    // scroll position and the device view are all reset.
                    openScanDialog(getString(R.string.scanning_ble_tags), ScanType.SmartDevices);
                    isMenuCommand = false;
                    showCommandPopup = false;
                    isReselectNeeded = false;
                    // Disabling save here means nothing edited for the old device can be saved
                    // once the scan starts.
                    saveButton.setEnabled(false);
                    resetSettingsValues();
                    if (scrollView != null) {
                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                        scrollView.pageScroll(ScrollView.FOCUS_UP);
                    }

                    deviceDetailsLayout.setVisibility(View.GONE);
                    if (connectionManager != null) {
                        // Disconnects the old device before both last-device references are
                        // cleared.
                        connectionManager.disconnect(true);
                    }
                    lastConnectedSmartDevice = null;
                    // The shared static copy is cleared too, so other code reading Utils does not
                    // keep the old device.
                    Utils.lastConnectedSmartDevice = null;
                    // Stays disabled until a device is chosen from the scan.
                    bluetoothConnectDisconnectButton.setEnabled(false);

                    // The second camera's values are reset only when its layout is showing.
                    if (cameraLayout2.getVisibility() == View.VISIBLE) {
                        resetCamera2Settings();
                    }
                    break;

                default:
                    break;
            }

        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }

    }

}
