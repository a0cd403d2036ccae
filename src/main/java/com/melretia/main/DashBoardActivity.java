package com.melreTia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bugfender.sdk.MyBugfender;
import com.melreTia.adapter.LeDeviceListAdapter;
import com.melreTia.adapter.MessageListAdapter;
import com.melreTia.adapter.SetupSmartTrackListAdapter;
import com.melreTia.common.Message;
import com.melreTia.main.dialog.CustomDateTimePicker;
import com.melreTia.main.dialog.CustomNumberComboSelectionDialog;
import com.melreTia.main.dialog.CustomNumberMultipleComboSelectionDialog;
import com.melreTia.main.dialog.CustomNumberSelectionDialog;
import com.melreTia.main.dialog.CustomStringDialog;
import com.torneren.location.GetLocationUtils;
import com.zendeto.androidlelibrary.ble.BluetoothLeScanner;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceCallback;
import com.zendeto.androidlelibrary.ble.SmartDeviceManager;
import com.zendeto.androidlelibrary.ble.SmartDeviceType;
import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.model.CommandDataModel;
import com.zendeto.androidlelibrary.model.NewDeviceInfoModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteFactorySetupModel;
import com.zendeto.androidlelibrary.webservice.SerialNumberManager;
import java.io.File;
import java.util.ArrayList;

/**
 * Lint's NewApi check is silenced for the whole class, so any call needing a newer API level than
 * the minimum must be guarded by hand.
 */
@SuppressLint("NewApi")
public class DashBoardActivity extends Activity implements View.OnClickListener, ScannerCallback, SmartDeviceCallback {
    /**
     * Request codes for the two scanner results; they must stay distinct from each other so a
     * returned result can be told apart.
     */
    private static final int SCANNER_ASSEST_SERIAL_RESULT = 5;
    private static final int SCANNER_SMART_DEVCIE_RESULT = 6;
    private static final String TAG = DashBoardActivity.class.getName();
    /**
     * These two are static, so they outlive this activity instance and keep their last value for
     * the rest of the process, across recreated screens.
     */
    private static String latestStandByValue = "";
    private static String latestTakePictureValue = "";
    private Dialog commandDialog;
    private SmartDeviceManager connectionManager;
    private Button imgSearch;
    private boolean isDeviceDiagnosticsModuleAccess;
    private boolean isFactorySetupModuleAccess;
    private boolean isProvisionDeviceModuleAccess;
    private LeDeviceListAdapter mLeDeviceListAdapter;
    private BluetoothLeScanner mScanner;
    private ListView messageList;
    private MessageListAdapter messageListAdapter;
    private ProgressDialog progressDialog;
    private Dialog scanDialog;
    private ProgressBar scanProgressBar;
    private ProgressDialog stmProgressDialog;
    TabHost tabHost;
    private boolean isImageCalibration = false;
    private boolean isShowForImageCalibration = false;
    private SmartDevice lastConnectedSmartDevice = null;
    private ArrayList<CommandDataModel> lastCameraSettings = null;
    private ProgressDialog myDialog = null;
    private ProgressDialog processStepDialog = null;
    private boolean isImageCalibrationFirstDisconnect = false;
    private byte[] imageCalibrationInput = null;
    /**
     * SmartTag is the default device type until another is selected.
     */
    private SmartDeviceType deviceType = SmartDeviceType.SmartTag;
    private boolean isInstalling = false;
    private boolean isWaitingForCaptuteImage = false;
    private SerialNumberManager serialNumberManager = null;
    private String setupDeviceType = null;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so anything posted here runs on the UI thread and may touch views.
     */
    private final Handler mHandler = new Handler();
    private Commands mCurrentCommand = null;
    /**
     * Connection and full data fetch each allow 120000, forty times the 3000 given to a single
     * command; image download and erase sit between at 5000.
     */
    private int connectionTimeoutDuration = 120000;
    private int commandTimeoutDuration = 3000;
    private int imageDownloadTimeout = 5000;
    private int fetchDataTimeout = 120000;
    private int eraseDataTimeout = 5000;
    private int defaultCommandTimeout = 3000;
    private NewDeviceInfoModel newDeviceInfoModel = null;
    private String dfuFilePath = null;
    /**
     * None is the starting mode until a firmware update target is chosen.
     */
    private DfuMode dfuMode = DfuMode.None;
    /**
     * Room temperature starts at 0.0 before any reading arrives.
     */
    private float currentRoomTemp = 0.0F;
    /**
     * The starting serial is 0 until a value is read or entered.
     */
    private int startingSerial = 0;
    private boolean isManualFactorySetup = false;
    private SqLiteFactorySetupModel serialSetupRecord = null;
    private boolean isManualReadCurrentSensorData = true;
    private ArrayList<Message> stepMessages = null;
    private Button mainLogsBtn = null;
    private LinearLayout mainActivityMessages = null;
    private SetupSmartTrackListAdapter stepMessageListAdapter = null;
    private String deviceSerialToAutoConnect = null;
    private String installationAssetSerial = null;
    private Button bluetoothConnectDisconnectButton = null;
    private EditText assetSerialTxt = null;
    private EditText smartDeviceTxt = null;
    private String message = null;
    private boolean isForCalibrationProcess = false;
    private int calibrationStatusCheckCount = 0;
    private boolean isSetProgammingParameter = false;
    private ArrayList<CommandDataModel> lastProgrammingParameters = null;
    private File stmDfuFile = null;
    private int stmDfuPacketSequence = 0;
    private int stmOffsetPosition = 0;
    private int shApnPacketSequence = 0;
    private boolean isForSetSHUrl = false;
    private boolean isFactorySetupNewProcess = false;
    private Language language = null;
    private RelativeLayout deviceDetailsLayout = null;
    private TextView mDisplayDateTime = null;
    private TextView eventCurrentIndexTxt = null;
    private TextView lastReadEventId = null;
    private TextView addsFrequencyTxt = null;
    private TextView hearBeatTxt = null;
    private TextView environmentTxt = null;
    private TextView globalTxPowerTxt = null;
    private TextView movementGTxt = null;
    private TextView movementTimeTxt = null;
    private TextView temperatureTxt = null;
    private TextView lightTxt = null;
    private TextView humidityTxt = null;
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
    private TextView door_open_count_txt = null;
    private TextView image_capture_enable_option_txt = null;
    private TextView image_capture_enable_time1_txt = null;
    private TextView image_capture_enable_time2_txt = null;
    private TextView image_capture_enable_time3_txt = null;
    private TextView image_capture_enable2_time1_txt = null;
    private TextView image_capture_enable2_time2_txt = null;
    private TextView image_capture_enable2_time3_txt = null;
    private TextView image_capture_per_slot_txt = null;
    private TextView image_capture_per_slot_txt2 = null;
    private TextView current_door_open_count_txt = null;
    private TextView firmwareLbl = null;
    private TextView stmFirmwareLbl = null;
    private TextView stmFirmwareTxt = null;
    private TextView beaconUUIDTxt = null;
    private TextView beaconMajorTxt = null;
    private TextView beaconMinorTxt = null;
    private TextView txPowerTxt = null;
    private Switch standyModeSwitch = null;
    private Switch takePictureSwitch = null;
    private TextView deviceMacTxt = null;
    private LinearLayout cameraLayout = null;
    private Button deviceSerialButton = null;
    private RelativeLayout takePictureLayout = null;
    private View takePictureView = null;
    private View stmFwView = null;
    private View beaconEnerySavingStartTimeView = null;
    private TextView beaconEnerySavingStartTimeLbl = null;
    private TextView beaconEnerySavingStartTimeText = null;
    private Button disableEnergySavingBtn = null;
    private ScrollView scrollView = null;
    /**
     * The selected beacon major, minor and RSSI all start at -1, before any value is chosen.
     */
    private int selectedBeaconMajor = -1;
    private int selectedBeaconMinor = -1;
    private int selectedBeaconRssi = -1;
    private String initHeartBeatValue = "";
    private boolean initEnablePicture = false;
    private boolean initEnableStandbyMode = false;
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
    private int currentIndexValue = 0;
    private Handler mGetHandler = null;
    private boolean isDeviceDetailRunning = false;
    private CustomNumberSelectionDialog customDialog = null;
    private CustomStringDialog customStringDialog = null;
    private CustomDateTimePicker customDateDialog = null;
    private CustomNumberComboSelectionDialog customComboDialog = null;
    private CustomNumberMultipleComboSelectionDialog customMultipleComboDialog = null;
    private Handler mHandlerSetCommand = null;
    private boolean isMacAddressReset = false;
    private Commands currentPauseCommand = null;
    private byte[] currentParams = null;
    private Button saveButton = null;
    private boolean isMenuCommand = false;
    /**
     * Both flags start false, so no command popup is shown and no reselect is done until something
     * sets them.
     */
    private boolean showCommandPopup = false;
    private boolean isReselectNeeded = false;
    //Camera 2 Layout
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
    //Eddystone Ibeacon Configuration
    private LinearLayout eddyStoneIbeaconConfigurationLayout = null;
    private LinearLayout eddyStoneIbeaconUidConfigurationLayout = null;
    private LinearLayout eddyStoneIbeaconUrlConfigurationLayout = null;
    private LinearLayout eddyStoneIbeaconTlmConfigurationLayout = null;
    private LinearLayout thresholdsLayout = null;
    private RelativeLayout globalTxPowerLayout = null;

    private RelativeLayout environmentLayout = null;
    private LinearLayout smartDeviceConfigLayout = null;
    private RelativeLayout stmFirmwareLayout = null;
    private RelativeLayout currentEventIndexLayout = null;
    private RelativeLayout lastReadIndexLayout = null;
    public View lastReadIndexLayoutLineDevider = null;
    public View currentReadIndexLayoutLineDevider = null;
    private LinearLayout energySavingLayout = null;
    //Eddystone Ibeacon Mode Enable switches
    private Switch enableDisableBeaconSwitch = null;
    private Switch enableDisableEddystoneBeaconUIDSwitch = null;
    private Switch enableDisableEddystoneBeaconURLSwitch = null;
    private Switch enableDisableEddystoneBeaconTlmSwitch = null;
    //Eddystone Ibeacon Configration
    private TextView eddystoneIbeaconConfigrationUUID = null;
    private TextView iBeaconConfigrationMajorValue = null;
    private TextView iBeaconConfigrationMinorValue = null;
    private TextView iBeaconConfigrationRSSIValue = null;
    private TextView iBeaconConfigrationBroadcastTxValue = null;
    private TextView iBeaconConfigrationAdvertisingIntervalValue = null;
    private TextView iBeaconConfigrationEnergySavingTxValue = null;
    private TextView iBeaconConfigrationEnergySavingAdvertisingValue = null;
    //Eddystone Ibeacon UID Mode
    private TextView uidConfigurationUIDNameSpaceValue = null;
    private TextView uidConfigrationInstanceValue = null;
    private TextView uidConfigrationBroadcastTxValue = null;
    private TextView uidConfigrationAdvertisingIntervalValue = null;
    private TextView uidConfigrationEnergySavingTxValue = null;
    private TextView uidConfigrationEnergySavingAdvertisingValue = null;
    //Eddystone Ibeacon URL Mode
    private TextView urlConfigurationUrlValue = null;
    private TextView urlConfigrationBroadcastTxValue = null;
    private TextView urlConfigrationAdvertisingIntervalValue = null;
    private TextView urlConfigrationEnergySavingTxValue = null;
    private TextView urlConfigrationEnergySavingAdvertisingValue = null;
    //Eddystone Ibeacon TLM Mode
    private TextView tlmConfigrationBroadcastTxValue = null;
    private TextView tlmConfigrationAdvertisingIntervalValue = null;
    private TextView tlmConfigrationEnergySavingTxValue = null;
    private TextView tlmConfigrationEnergySavingAdvertisingValue = null;
    //Vision Config Layout
    private LinearLayout visionConfigLayout = null;
    private TextView angle1_image_trigger_txt = null;
    private TextView angle2_image_trigger_txt = null;
    private TextView door_open_angle1_txt = null;
    private TextView door_close_angle2_txt = null;
    private TextView door_open_angle1_lbl = null;
    private TextView door_close_angle2_lbl = null;
    private TextView trigger_delta_txt = null;
    private TextView image_capture_mode_txt = null;
    private TextView cam_sequence_txt = null;
    private int image_capture_mode = 0;
    private int door_open_angle1_min_value = 0;
    private int door_open_angle1_max_value = 0;
    private int door_close_angle2_min_value = 0;
    private int door_close_angle2_max_value = 0;
    //image file table
    private TableRow tbrowForImageFileTable = null;
    private TableLayout imageTableContainer = null;
    private int imageTableRowCount = 0;
    private int rowCount = 0;
    private String oldImageNumber = null;
    private String ImageNumber = null;
    private int idsForImageDelete = 0;
    private int idsForImageDownload = 0;
    private LinearLayout imageFileTableLayout = null;
    private LinearLayout imageCaptureEnableOptionLayout = null;

    private boolean isSmartHub = false;
    private boolean isSmartShelf = false;
    private boolean isEnergySavingIntervalChanged = false;
    private GetLocationUtils getLocationUtils = null;

    private TextView install_cooler = null;
    private TextView install_tag_number = null;
    private TextView install_smart_device = null;
    private TextView install_gateway = null;
    private TextView install_coordinates = null;
    private TextView install_location = null;
    private TextView install_address = null;
    private TextView install_city = null;
    private TextView install_state = null;
    private TextView install_country = null;

    private TextView confirm_message = null;

    /**
     * Only the positive button starts installation; negative, neutral or any other button does
     * nothing and leaves the dialog's own dismissal to close it.
     */
    DialogInterface.OnClickListener installationDialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:

                    startInstallation();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Steps of the device read sequence. idle is a member like the others, so it does not by
     * itself mean the field was ever set.
     */
    private enum processStep {
        firmwareDetail, getSerialNumberOfDevice, eventCount, readConfigurationParameter, readCameraSettings, readCamera2Settings,
        readGyroscopeData, readImageFileTable, readDeviceTime, readEnerySavingValues, readEddystoneFrameType, readEddystoneIbeaconUUID,
        readEddystoneIbeaconMajorMinor, readEddystoneIbeaconBrodcast, readEddystoneUid, readEddystoneUidBrodcast, readEddystoneUrl,
        readEddystoneUrlBrodcast, readEddystoneTlmBrodcast, globalTxPower, idle;
    }

    public enum DfuMode {
        None, SmartTagOrVisionOrFFMB, SmartHub
    }

    private AdapterView.OnItemClickListener deviceListItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The adapter item is cast straight to SmartDevice, so the device list adapter must
            // only ever hold SmartDevice entries.
            SmartDevice smartDevice = (SmartDevice) mLeDeviceListAdapter.getItem(position);
            // Bring the scroll view back to the top so the details of the newly chosen device are
            // seen from the start.
            if (scrollView != null) {
                scrollView.fullScroll(View.FOCUS_UP);
                scrollView.pageScroll(View.FOCUS_UP);
            }
            // Without diagnostics access no connection is attempted at all; the user only sees a
            // toast.
            if (isDeviceDiagnosticsModuleAccess) {
                // Hide the previous device's details before connecting, so stale values are not
                // shown while the new device is read.
                deviceDetailsLayout.setVisibility(View.GONE);
                connect(smartDevice);
            } else
                Toast.makeText(DashBoardActivity.this, "No permission to connect to device", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Watchdog for a connection attempt. It always reports the timeout, then acts on the scanner's
     * current scan type: a new-device scan restarts factory setup unless the new factory-setup
     * process is running, and a smart-device scan closes the connection manager. A null scanner or
     * any other scan type gets only the message.
     */
    private Runnable cancelConnection = new Runnable() {

        @Override
        public void run() {
            sendUpdate("Device connection timed out", true);
            if (mScanner != null) {
                switch (mScanner.getScanType()) {
                    case NewDevices:
                        // While the new factory-setup process runs, a timeout does not restart
                        // setup, so that flow must handle the retry itself.
                        if (!isFactorySetupNewProcess)
                            startFactorySetup();
                        break;
                    case SmartDevices:
                        if (connectionManager != null)
                            connectionManager.close();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Watchdog for one command. If device details are being read, a timeout only clears
     * isDeviceDetailRunning and leaves the link up; otherwise the connection is dropped. The
     * progress dialogs are dismissed either way.
     */
    private final Runnable cancelCommand = new Runnable() {

        @Override
        public void run() {
            // The whole body sits in one try so that an exception is logged to Bugfender rather
            // than thrown out of the handler callback.
            try {
                sendStepMessage(mCurrentCommand.toString() + ": Timed out");
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // Clearing the flag means a second timeout during the same detail read will
                // disconnect, unless the flag is set again first.
                if (!isDeviceDetailRunning) {
                    if (connectionManager != null)
                        connectionManager.disconnect(false);
                } else
                    isDeviceDetailRunning = false;


                if (processStepDialog != null && processStepDialog.isShowing()) {
                    processStepDialog.dismiss();
                    // Nulled after dismissal, so a new dialog must be created before it can be
                    // shown again, and the null check above skips it until then.
                    processStepDialog = null;
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
    };

    /**
     * Starts false and is only meant to turn true once the device serial has been changed on
     * screen.
     */
    private boolean isDevieSerialEdited = false;
    /**
     * Starts as null rather than idle, so any check for "no step running" has to accept both.
     */
    private processStep currentStep = null;

}
