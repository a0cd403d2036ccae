package com.melreTia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bugfender.sdk.MyBugfender;
import com.torneren.location.GetLocationUtils;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceCallback;
import com.zendeto.androidlelibrary.ble.SmartDeviceManager;
import com.zendeto.androidlelibrary.ble.SmartDeviceType;
import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.model.NewDeviceInfoModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteSmartDeviceTypeModel;
import java.io.File;
import java.util.List;

/**
 * This dashboard receives BLE scan and device callbacks and turns menu selections into device
 * commands. Commands are sent either directly through FetchData or after user input through
 * showInputCommand.
 */
@SuppressLint("NewApi")
public class DashBoardActivity extends Activity implements View.OnClickListener,
        ScannerCallback, SmartDeviceCallback {

    private static final String TAG = DashBoardActivity.class.getName();
    private SmartDeviceManager connectionManager;


    /**
     * These access flags decide whether the provisioning and diagnostics items and buttons are
     * shown when the menu is created.
     */
    private boolean isDeviceDiagnosticsModuleAccess;
    private boolean isProvisionDeviceModuleAccess;

    private boolean isImageCalibration = false;
    private boolean isShowForImageCalibration = false;

    private SmartDevice lastConnectedSmartDevice = null;
    /**
     * This defaults to SmartTag and decides which commands onPrepareOptionsMenu shows.
     */
    private SmartDeviceType deviceType = SmartDeviceType.SmartTag;


    private boolean isInstalling = false;
    private boolean isWaitingForCaptuteImage = false;
    private NewDeviceInfoModel newDeviceInfoModel = null;
    private DfuMode dfuMode = DfuMode.None;
    private boolean isManualFactorySetup = false;
    private File stmDfuFile = null;
    private int stmDfuPacketSequence = 0;
    private boolean isForSetSHUrl = false;
    private TextView stmFirmwareTxt = null;

    /**
     * This selects which firmware-update path is active. Every menu command resets it to None.
     */
    public enum DfuMode {
        None, SmartTagOrVisionOrFFMB, SmartHub
    }


    private boolean isMenuCommand = false;
    private boolean showCommandPopup = false;
    private boolean isSmartHub = false;
    private boolean isSmartShelf = false;


    private GetLocationUtils getLocationUtils = null;

    @Override
    public void onResume() {
        super.onResume();

        // Calibration data is read again on return only when both flags are set. The flags are
        // cleared first so the read runs once per return.
        if (isImageCalibration && isShowForImageCalibration) {
            isImageCalibration = false;
            isShowForImageCalibration = false;
            isWaitingForCaptuteImage = false;
            imageCalibrationReadData();
        }
        // Location updates are requested again on each resume, if location handling was set up.
        if (getLocationUtils != null) {
            getLocationUtils.LocationUpdateRequest();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        MyBugfender.Log.d(TAG, getClass().getSimpleName() + " onRequestPermissionsResult requestCode = " + requestCode + " permissions[] = " + permissions + " grantResults[] = " + grantResults);

        // Permission results are forwarded so location handling can resume once the user answers
        // the prompt.
        if (getLocationUtils != null) {
            getLocationUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Menu visibility is recomputed from deviceType every time the menu is shown. This also
     * refreshes the isSmartHub and isSmartShelf fields as a side effect.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        boolean isVision = deviceType == SmartDeviceType.SmartVision;
        boolean isSecondGenerationSmartVision = deviceType == SmartDeviceType.SecondGenerationSmartVision;
        boolean isFFMB = deviceType == SmartDeviceType.SmartEnergyMeter;
        boolean isSmartController = deviceType == SmartDeviceType.SmartController;
        boolean isTag = deviceType == SmartDeviceType.SmartTag;
        boolean isSmartTag2Gen = deviceType == SmartDeviceType.SecondGenerationSmartTag;
        boolean isSmartBeacon = deviceType == SmartDeviceType.SmartBeacon || deviceType == SmartDeviceType.SecondGenerationSmartBeacon || deviceType == SmartDeviceType.ThirdPartyBeacon;
        isSmartHub = deviceType == SmartDeviceType.SmartHub || deviceType == SmartDeviceType.SecondGenerationSmartHub || deviceType == SmartDeviceType.ThirdGenerationSmartHub;
        isSmartShelf = deviceType == SmartDeviceType.SmartShelf;


        // Both vision generations share the image commands; the water meter config is limited to
        // the second generation.
        boolean isForVisionDevice = isVision || isSecondGenerationSmartVision;
        menu.findItem(R.id.action_read_image_specific_sequence).setVisible(isForVisionDevice);
        menu.findItem(R.id.action_set_watermeter_config).setVisible(isSecondGenerationSmartVision);
        menu.findItem(R.id.action_get_watermeter_config).setVisible(isSecondGenerationSmartVision);
        menu.findItem(R.id.action_view_last_image).setVisible(isForVisionDevice);
        menu.findItem(R.id.action_download_image).setVisible(isForVisionDevice);
        menu.findItem(R.id.action_take_image).setVisible(isForVisionDevice);
        menu.findItem(R.id.action_delete_image).setVisible(isForVisionDevice);
        menu.findItem(R.id.action_camera_setting_factory_default).setVisible(isForVisionDevice);
        menu.findItem(R.id.action_image_calibration).setVisible(isForVisionDevice);
        menu.findItem(R.id.action_read_calibrate_gyro).setVisible(isForVisionDevice);

        menu.findItem(R.id.action_device_energy_meter).setVisible(isFFMB);
        menu.findItem(R.id.action_get_instant_temprature_value).setVisible(isSmartController);
        menu.findItem(R.id.action_read_all_programming_parameters).setVisible(isSmartController);
        menu.findItem(R.id.action_stm_dfu).setVisible(isForVisionDevice);
        menu.findItem(R.id.action_get_distance_value).setVisible(isSmartShelf);

        menu.findItem(R.id.action_device_smart_hub).setVisible(isSmartHub);

        menu.findItem(R.id.action_device_setup).setVisible(!isSmartBeacon);
        menu.findItem(R.id.action_read_available_event).setVisible(!isSmartBeacon);
        menu.findItem(R.id.action_deep_sleep_off).setVisible(isSmartTag2Gen);
        menu.findItem(R.id.action_device_data).setVisible(!isSmartBeacon);
        menu.findItem(R.id.action_fectch_data).setVisible(!isSmartBeacon);
        menu.findItem(R.id.action_current_sensor_data).setVisible(!isSmartBeacon);
        menu.findItem(R.id.action_erase_all_event_data).setVisible(!isSmartBeacon);
        menu.findItem(R.id.action_read_oldest_n_event).setVisible(!isSmartBeacon);
        // Deep sleep stays visible for every type except the second-generation beacon, including
        // the other beacon types hidden above.
        menu.findItem(R.id.action_deep_sleep).setVisible(deviceType != SmartDeviceType.SecondGenerationSmartBeacon);


        return true;
    }


    /**
     * Items whose visibility is set here and again in onPrepareOptionsMenu end up with the
     * device-type value, because onPrepareOptionsMenu runs after this each time the menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.commands, menu);

        MenuItem action_view_last_image = menu.findItem(R.id.action_view_last_image);
        MenuItem action_set_device_in_dfu = menu.findItem(R.id.action_set_device_in_dfu);
        MenuItem action_read_calibrate_gyro = menu.findItem(R.id.action_read_calibrate_gyro);
        MenuItem action_deep_sleep = menu.findItem(R.id.action_deep_sleep);
        MenuItem action_restart_device = menu.findItem(R.id.action_restart_device);
        MenuItem action_reset_device = menu.findItem(R.id.action_reset_device);
        MenuItem action_erase_all_event_data = menu.findItem(R.id.action_erase_all_event_data);
        MenuItem action_download_image = menu.findItem(R.id.action_download_image);
        MenuItem action_take_image = menu.findItem(R.id.action_take_image);
        MenuItem action_delete_image = menu.findItem(R.id.action_delete_image);
        MenuItem action_camera_setting_factory_default = menu.findItem(R.id.action_camera_setting_factory_default);

        // Provisioning access also controls the device MAC and door angle default buttons in the
        // layout, not only menu items.
        action_deep_sleep.setVisible(isProvisionDeviceModuleAccess);
        action_camera_setting_factory_default.setVisible(isProvisionDeviceModuleAccess);
        action_reset_device.setVisible(isProvisionDeviceModuleAccess);
        // Device Mac
        View deviceMacBtn = findViewById(R.id.deviceMacButton);
        deviceMacBtn.setVisibility(isProvisionDeviceModuleAccess ? View.VISIBLE : View.GONE);
        // Default Angle
        View doorAngleDefaultsBtn = findViewById(R.id.doorAngleDefaultsButton);
        doorAngleDefaultsBtn.setVisibility(isProvisionDeviceModuleAccess ? View.VISIBLE : View.GONE);

        action_download_image.setVisible(isDeviceDiagnosticsModuleAccess);
        action_erase_all_event_data.setVisible(isDeviceDiagnosticsModuleAccess);
        action_read_calibrate_gyro.setVisible(isDeviceDiagnosticsModuleAccess);
        action_view_last_image.setVisible(isDeviceDiagnosticsModuleAccess);
        action_restart_device.setVisible(isDeviceDiagnosticsModuleAccess);
        action_set_device_in_dfu.setVisible(isDeviceDiagnosticsModuleAccess);
        action_take_image.setVisible(isDeviceDiagnosticsModuleAccess);
        action_delete_image.setVisible(isDeviceDiagnosticsModuleAccess);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        if (newDeviceInfoModel != null)
            newDeviceInfoModel = null;

        // A submenu header only opens its submenu. It returns before the per-command flags are
        // reset, but newDeviceInfoModel has already been cleared.
        if (item.getSubMenu() != null)
            return super.onOptionsItemSelected(item);

        // Flags from an earlier flow (calibration, DFU, install, image capture, factory setup) are
        // cleared so they don't carry over to this command.
        isImageCalibration = false;
        dfuMode = DfuMode.None;
        isInstalling = false;
        isWaitingForCaptuteImage = false;
        isManualFactorySetup = false;
        isMenuCommand = true;
        showCommandPopup = true;

        // Handle item selection
        switch (item.getItemId()) {

            // SET_DEEP_SLEEP turns sleep on with payload 0 and off with payload 1.
            case R.id.action_deep_sleep:
                FetchData(Commands.SET_DEEP_SLEEP, new byte[]{0});
                break;

            case R.id.action_deep_sleep_off:
                FetchData(Commands.SET_DEEP_SLEEP, new byte[]{1});
                break;


            case R.id.action_current_sensor_data:
                FetchData(Commands.CURRENT_SENSOR_DATA, null);
                break;
            case R.id.action_read_available_event:
                FetchData(Commands.READ_AVAILABLE_UNREAD_EVENT, null);
                break;

            case R.id.action_fectch_data:
                FetchData(Commands.FETCH_DATA, null);
                break;

            case R.id.action_read_oldest_n_event:
                // The label, input type, value class and default arrays run in parallel and must
                // stay the same length. Here the default 2000 fits within a Short (max 32767).
                showInputCommand(Commands.READ_OLDEST_N_EVENT,
                        "Get Oldest n Event",
                        new String[]{"Event Count"},
                        new int[]{InputType.TYPE_CLASS_NUMBER},
                        new Class[]{Short.class},
                        new String[]{"2000"});
                break;

            case R.id.action_erase_all_event_data:
                FetchData(Commands.ERASE_EVENT_DATA, null);
                break;

            case R.id.action_view_last_image:
                showImage();
                break;

            case R.id.action_camera_setting_factory_default:
                FetchData(Commands.SET_CAMERA_FACTORY_DEFAULT_SETTING, new byte[]{0});
                break;

            case R.id.action_restart_device:
                FetchData(Commands.RESTART_DEVICE, null);
                break;
            case R.id.action_reset_device:
                FetchData(Commands.RESET_DEVICE, null);
                break;

            case R.id.action_set_device_in_dfu:
                FetchData(Commands.SET_DEVICE_IN_DFU, null);
                break;

            case R.id.action_read_calibrate_gyro:
                FetchData(Commands.READ_CALIBRATE_GYRO, new byte[]{0});
                break;

            // GET_SH_APN takes a one-byte sub-command: 1 APN, 2 URL, 3 mains task interval, 4
            // battery task interval, 5 event index, 6 image index, 7 power status, 8 ping, 9 SD
            // version info.
            case R.id.action_get_sh_apn:
                FetchData(Commands.GET_SH_APN, new byte[]{1});
                break;

            case R.id.action_set_sh_apn:
                SetSHApn();
                break;

            case R.id.action_get_sh_url:
                FetchData(Commands.GET_SH_APN, new byte[]{2});
                break;

            case R.id.action_set_sh_url:
                // URL setting reuses the APN input. The flag is set before SetSHApn so that method
                // can tell the two apart. It is not cleared in the reset block above.
                isForSetSHUrl = true;
                SetSHApn();
                break;

            case R.id.action_set_sh_mains_task_interval:

                // The default SubCommandType "3" matches the mains task interval read sub-command.
                // Only the second-generation hub omits the Health Interval field; the other
                // branches are identical.
                if (deviceType == SmartDeviceType.SmartHub) {

                    String[] mainTaskIntervalFields = new String[]{
                            "SubCommandType",
                            "GPRS Interval",
                            "GPS Interval",
                            "Health Interval"
                    };

                    showInputCommand(Commands.SET_SH_APN,
                            "Set Parameters",
                            mainTaskIntervalFields,
                            new int[]{
                                    InputType.TYPE_CLASS_NUMBER,
                                    InputType.TYPE_CLASS_NUMBER,
                                    InputType.TYPE_CLASS_NUMBER,
                                    InputType.TYPE_CLASS_NUMBER
                            },
                            new Class[]{
                                    Byte.class, Short.class, Short.class, Short.class
                            },
                            new String[]{
                                    "3", "10", "10", "10"
                            });
                } else if (deviceType == SmartDeviceType.SecondGenerationSmartHub) {
                    String[] mainTaskIntervalFields = new String[]{
                            "SubCommandType",
                            "GPRS Interval",
                            "GPS Interval"
                    };

                    showInputCommand(Commands.SET_SH_APN,
                            "Set Parameters",
                            mainTaskIntervalFields,
                            new int[]{
                                    InputType.TYPE_CLASS_NUMBER,
                                    InputType.TYPE_CLASS_NUMBER,
                                    InputType.TYPE_CLASS_NUMBER
                            },
                            new Class[]{
                                    Byte.class, Short.class, Short.class
                            },
                            new String[]{
                                    "3","10", "10"
                            });
                } else if(deviceType == SmartDeviceType.ThirdGenerationSmartHub) {
                    String[] mainTaskIntervalFields = new String[]{
                            "SubCommandType",
                            "GPRS Interval",
                            "GPS Interval",
                            "Health Interval"
                    };

                    showInputCommand(Commands.SET_SH_APN,
                            "Set Parameters",
                            mainTaskIntervalFields,
                            new int[]{
                                    InputType.TYPE_CLASS_NUMBER,
                                    InputType.TYPE_CLASS_NUMBER,
                                    InputType.TYPE_CLASS_NUMBER,
                                    InputType.TYPE_CLASS_NUMBER
                            },
                            new Class[]{
                                    Byte.class, Short.class, Short.class, Short.class
                            },
                            new String[]{
                                    "3", "10", "10", "10"
                            });
                } else {

                    String[] mainTaskIntervalFields = new String[]{
                            "SubCommandType",
                            "GPRS Interval",
                            "GPS Interval",
                            "Health Interval"
                    };

                    showInputCommand(Commands.SET_SH_APN,
                            "Set Parameters",
                            mainTaskIntervalFields,
                            new int[]{
                                    InputType.TYPE_CLASS_NUMBER,
                                    InputType.TYPE_CLASS_NUMBER,
                                    InputType.TYPE_CLASS_NUMBER,
                                    InputType.TYPE_CLASS_NUMBER
                            },
                            new Class[]{
                                    Byte.class, Short.class, Short.class, Short.class
                            },
                            new String[]{
                                    "3", "10", "10", "10"
                            });
                }


                break;

            case R.id.action_get_sh_mains_task_interval:
                FetchData(Commands.GET_SH_APN, new byte[]{3});
                break;

            case R.id.action_set_sh_battery_task_interval:
                // The default SubCommandType "4" matches the battery task interval read
                // sub-command.
                showInputCommand(Commands.SET_SH_APN,
                        "Set Parameters",
                        new String[]{
                                "SubCommandType",
                                "GPS without motion Interval",
                                "GPS with motion Interval"
                        },
                        new int[]{
                                InputType.TYPE_CLASS_NUMBER,
                                InputType.TYPE_CLASS_NUMBER,
                                InputType.TYPE_CLASS_NUMBER
                        },
                        new Class[]{
                                Byte.class, Short.class, Short.class
                        }, new String[]{
                                "4", "10", "10"
                        });
                break;

            case R.id.action_get_sh_battery_task_interval:
                FetchData(Commands.GET_SH_APN, new byte[]{4});
                break;

            case R.id.action_get_sh_different_event_index:
                FetchData(Commands.GET_SH_APN, new byte[]{5});
                break;

            case R.id.action_get_sh_image_index:
                FetchData(Commands.GET_SH_APN, new byte[]{6});
                break;

            case R.id.action_get_power_status_of_sh:
                FetchData(Commands.GET_SH_APN, new byte[]{7});
                break;

            case R.id.action_get_sd_ver_info_data:
                FetchData(Commands.GET_SH_APN, new byte[]{9});
                break;

            case R.id.action_get_ping_data:
                FetchData(Commands.GET_SH_APN, new byte[]{8});
                break;

            case R.id.action_set_calibrate_parameter:
                // Seven parallel fields. The leading CommandType is a Byte, the two calibration
                // points are Shorts and the rest are Floats.
                showInputCommand(Commands.SET_ENERGY_METER_CALIBRATION,
                        "Set Parameters",
                        new String[]{
                                "CommandType",
                                "Cs(float)",
                                "R1(float)",
                                "R2(float)",
                                "Calibration point for Voltage(int)",
                                "Calibration point for Current(int)",
                                "PF"
                        },
                        new int[]{
                                InputType.TYPE_CLASS_NUMBER,
                                InputType.TYPE_CLASS_NUMBER,
                                InputType.TYPE_NUMBER_FLAG_DECIMAL,
                                InputType.TYPE_NUMBER_FLAG_DECIMAL,
                                InputType.TYPE_NUMBER_FLAG_DECIMAL,
                                InputType.TYPE_NUMBER_FLAG_DECIMAL,
                                InputType.TYPE_NUMBER_FLAG_DECIMAL
                        },
                        new Class[]{
                                Byte.class, Float.class, Float.class, Float.class, Short.class, Short.class, Float.class
                        }, new String[]{
                                "0",
                                "0.3",
                                "810000.0",
                                "470.0",
                                "230",
                                "5",
                                "0.5"

                        });

                break;

            case R.id.action_set_relay_status_on:
                // Relay payload 1 switches it on, 0 switches it off.
                FetchData(Commands.SET_RELAY_STATUS, new byte[]{1});
                break;

            case R.id.action_set_relay_status_off:
                FetchData(Commands.SET_RELAY_STATUS, new byte[]{0});
                break;

            case R.id.action_read_energy_meter_parameter:
                FetchData(Commands.READ_ENERGY_METER_ALL_PARAMETER, null);
                break;

            case R.id.action_read_all_programming_parameters:
                // The same command serves two items: payload 0 reads all programming parameters, 1
                // reads the instant temperature.
                FetchData(Commands.READ_ALL_PROGRAMMING_PARAMETERS, new byte[]{0});
                break;
            case R.id.action_get_instant_temprature_value:
                FetchData(Commands.READ_ALL_PROGRAMMING_PARAMETERS, new byte[]{1});
                break;

            case R.id.action_get_distance_value:
                FetchData(Commands.GET_DISTANCE, null);
                break;

            case R.id.action_take_image:
                FetchData(Commands.TAKE_PICTURE, null);
                break;

            case R.id.action_download_image:
                FetchData(Commands.READ_IMAGE_DATA, null);
                break;

            case R.id.action_delete_image:
                // No default array is passed, so the field starts empty. The sequence number is
                // taken as an Integer.
                showInputCommand(Commands.DELETE_IMAGE,
                        "Delete Image",
                        new String[]{"Sequence Number"},
                        new int[]{InputType.TYPE_CLASS_NUMBER},
                        new Class[]{Integer.class});
                break;

            case R.id.action_set_watermeter_config:
                // The default CommandType 1 matches the byte sent when reading the water meter
                // config.
                showInputCommand(Commands.SET_WATER_METER_CONFIG,
                        "Set Watermeter Config",
                        new String[]{"CommandType",
                                "X Width Start",
                                "X Width End",
                                "Y Height Start",
                                "Y Height End"
                        },
                        new int[]{InputType.TYPE_CLASS_NUMBER,
                                InputType.TYPE_CLASS_NUMBER,
                                InputType.TYPE_CLASS_NUMBER,
                                InputType.TYPE_CLASS_NUMBER,
                                InputType.TYPE_CLASS_NUMBER
                        },
                        new Class[]{Byte.class, Short.class, Short.class, Short.class, Short.class},
                        new String[]{"1", "0", "0", "0", "0"});
                break;

            case R.id.action_get_watermeter_config:
                FetchData(Commands.READ_WATER_METER_CONFIG, new byte[]{1});
                break;

            case R.id.action_read_image_specific_sequence:
                showInputCommand(Commands.READ_IMAGE_SPECIFIC_SEQUENCE,
                        "Read Image by Sequence",
                        new String[]{"Sequence Number"},
                        new int[]{InputType.TYPE_CLASS_NUMBER},
                        new Class[]{Integer.class});

                break;

            case R.id.action_image_calibration:
                imageCalibrationReadData();
                break;
            case R.id.action_stm_dfu:

                // The STM firmware text view must hold text that parses as a float; this compares
                // it against the latest version stored for the device type.
                Float currentSTMFirmware = Float.parseFloat(stmFirmwareTxt.getText().toString());

                SqLiteSmartDeviceTypeModel smartDeviceType = new SqLiteSmartDeviceTypeModel();
                String where = " SerialNumberPrefix = ?";
                String serialNumberPrefix = lastConnectedSmartDevice.getSerialNumberPrefix();
                // Device types are matched on the connected device's serial number prefix. Only
                // the first matching row is used, and no match is reported as a missing firmware
                // file.
                List<SqLiteSmartDeviceTypeModel> smTypeList = smartDeviceType.load(getApplicationContext(), where, new String[]{serialNumberPrefix});

                if (smTypeList.size() > 0) {

                    SqLiteSmartDeviceTypeModel smartDeviceType1 = smTypeList.get(0);

                    // The version check is exact float inequality, so any difference, older or
                    // newer, starts the update. A null connectionManager also lands in the
                    // "already have updated" branch.
                    if (smartDeviceType1.getLatestSTMFirmware() != currentSTMFirmware.floatValue() && connectionManager != null) {

                        String StmDfuFilename = Utils.GetModifiedHexFileName(connectionManager.getHardwareRevisionInfo().getSTMFileName(), false);
                        // The image is read from BASE_FOLDER as the modified hex file name with a
                        // ".bin" suffix. It is only sent if that file exists.
                        String stmDfuFilePath = Constants.BASE_FOLDER.toString() + "/" + StmDfuFilename + ".bin";

                        MyBugfender.Log.e(TAG, "stmDfuFilePath => " + stmDfuFilePath);

                        stmDfuFile = new File(stmDfuFilePath);

                        if (stmDfuFile.exists()) {
                            // The packet counter restarts at 0 so the transfer sends the file from
                            // its first packet.
                            stmDfuPacketSequence = 0;
                            FetchData(Commands.STM_DFU, null);
                        } else {
                            Toast.makeText(this, "Firmware file is missing", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, "Device already have updated STM", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(this, "Firmware file is missing", Toast.LENGTH_LONG).show();
                }


                break;


        }


        // Every item, handled or not, is passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

}
