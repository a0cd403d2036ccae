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
import com.google.gson.Gson;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.sqlite.SqLiteDeviceCommand;
import java.io.ByteArrayOutputStream;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.Window;
import android.view.WindowManager;
import com.melretia.common.LanguageUtils;
import com.melreTia.services.UploadDataService;
import com.zendeto.androidlelibrary.ble.ScanType;
import com.zendeto.androidlelibrary.config.SPreferences;
import android.widget.CompoundButton;
import androidx.annotation.NonNull;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import com.zendeto.androidlelibrary.sqlite.SqLiteSmartDeviceTypeModel;
import java.util.List;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zendeto.androidlelibrary.ble.AppConfig;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.connectivity.DeviceDataUploadTask;
import com.zendeto.androidlelibrary.connectivity.HttpTask;
import com.zendeto.androidlelibrary.date.CustomDateDeserializer;
import com.zendeto.androidlelibrary.model.AssetDeviceInfoModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteAssetDeviceModel;
import com.zendeto.androidlelibrary.webservice.ICallback;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.view.LayoutInflater;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import com.iot.codescanner.CaptureActivity;
import java.nio.charset.StandardCharsets;
import android.text.method.PasswordTransformationMethod;
import com.zendeto.androidlelibrary.config.DateUtils;
import com.zendeto.androidlelibrary.reader.BinaryReader;
import java.util.Calendar;
import java.util.TimeZone;
import android.widget.TimePicker;
import com.melreTia.main.dialog.TimePickerFragment;
import com.melreTia.sdksample.SDKImageActivity;
import com.melreTia.main.dialog.BeaconDetailsSelectionDialog;
import android.view.Gravity;
import com.zendeto.androidlelibrary.ble.BluetoothLeDeviceStore;
import com.zendeto.androidlelibrary.ble.SmartDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteDeviceAssetModel;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import com.melreTia.dfu.dfu.DfuService;
import com.zendeto.androidlelibrary.ble.BluetoothUtils;
import com.zendeto.androidlelibrary.ble.SmartDeviceUtils;
import java.io.FileInputStream;
import com.melreTia.main.dialog.CommandResultDialog;
import com.zendeto.androidlelibrary.ble.CommandData;
import com.zendeto.androidlelibrary.model.BLETagModel;
import java.text.DecimalFormat;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.ImageView;
import com.zendeto.androidlelibrary.sqlite.SqLiteSmartDevicePingModel;
import android.content.IntentFilter;
import java.text.SimpleDateFormat;
import no.nordicsemi.android.dfu.DfuBaseService;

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
    /**
     * The Constant TAG.
     */
    private static final String TAG = DashBoardActivity.class.getName();
    /**
     * These two are static, so they outlive this activity instance and keep their last value for
     * the rest of the process, across recreated screens.
     */
    private static String latestStandByValue = "";
    private static String latestTakePictureValue = "";
    private Dialog commandDialog;
    /**
     * A null manager stops the firmware-based routing in the time step.
     */
    private SmartDeviceManager connectionManager;
    private Button imgSearch;
    /**
	 * Read when initDeviceDetails runs to decide which setting rows get a click listener. Changing
	 * it afterwards does not wire or unwire rows.
	 */
	private boolean isDeviceDiagnosticsModuleAccess;
    /**
	 * Gates the serial number long press and the MAC button. The long press checks it at press
	 * time, but the MAC button is wired only if it is already true when initDeviceDetails runs.
	 */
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
    /**
     * Cleared together with Utils.lastConnectedSmartDevice when a new scan starts, so neither
     * reference outlives the scan.
     */
    private SmartDevice lastConnectedSmartDevice = null;
    private ArrayList<CommandDataModel> lastCameraSettings = null;
    private ProgressDialog myDialog = null;
    /**
	 * Wait dialog shown while the read steps run. It is created only while null.
	 */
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
    /**
	 * Delay in milliseconds before the rescan in reconnectToLastDevice.
	 */
	private int commandTimeoutDuration = 3000;
    /**
     * Used as the pause in ms after the sensor read during installation.
     */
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
    /**
     * This is set only when a write needs the device to be reselected.
     */
    private String deviceSerialToAutoConnect = null;
    private String installationAssetSerial = null;
    private Button bluetoothConnectDisconnectButton = null;
    private EditText assetSerialTxt = null;
    private EditText smartDeviceTxt = null;
    /**
     * Non-null means the next installDevice() call shows the confirmation step instead of the
     * entry step; that step resets it to null.
     */
    private String message = null;
    private boolean isForCalibrationProcess = false;
    /**
     * This counts status polls during calibration and is capped at three.
     */
    private int calibrationStatusCheckCount = 0;
    private boolean isSetProgammingParameter = false;
    /**
     * Entry 0 is skipped by SetProgrammingParameter; entries 1 to 15 fill the 15 dialog fields in
     * order, so the list needs at least 16 entries.
     */
    private ArrayList<CommandDataModel> lastProgrammingParameters = null;
    private File stmDfuFile = null;
    /**
     * Reset to 0 when an STM update step fails.
     */
    private int stmDfuPacketSequence = 0;
    /**
	 * Number of file bytes already sent as STM data frames.
	 */
	private int stmOffsetPosition = 0;
    /**
     * This is compared with Common.apnPacket + 1 to detect the last APN packet.
     */
    private int shApnPacketSequence = 0;
    private boolean isForSetSHUrl = false;
    private boolean isFactorySetupNewProcess = false;
    private Language language = null;
    /**
     * The device details layout.
     */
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
    /**
     * The init enable picture.
     */
    private boolean initEnablePicture = false;
    /**
     * The init enable standby mode.
     */
    private boolean initEnableStandbyMode = false;
    /**
     * All these change flags are cleared together only after a write that needs no reconnect.
     */
    private boolean isCameraValuesChanged = false;
    private boolean isCamera2ValuesChanged = false;
    private boolean isDoorAngleValuesChanged = false;
    /**
	 * Set only by the four beacon frame switches, not by the standby or take-picture switches. It
	 * records that a frame type was toggled by the user.
	 */
	private boolean isEddystoneFrameTypeValuesChanged = false;
    /**
     * When a flag is false, its update method sends nothing and posts the next set step.
     */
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
     * The m get handler.
     */
    private Handler mGetHandler = null;
    /**
     * This is set to false only when the read sequence reaches idle.
     */
    private boolean isDeviceDetailRunning = false;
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
    /**
     * The m handler set command.
     */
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
    /**
     * This is set when a write changed values that require reconnecting to the device.
     */
    private boolean isReselectNeeded = false;
    /**
     * Holds the second camera's settings. Those settings have their own text fields and their own
     * flag, isCamera2ValuesChanged.
     */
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
    /**
     * The thresholds layout.
     */
    private LinearLayout thresholdsLayout = null;
    private RelativeLayout globalTxPowerLayout = null;

    private RelativeLayout environmentLayout = null;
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
    //Eddystone Ibeacon Mode Enable switches
    private Switch enableDisableBeaconSwitch = null;
    private Switch enableDisableEddystoneBeaconUIDSwitch = null;
    private Switch enableDisableEddystoneBeaconURLSwitch = null;
    private Switch enableDisableEddystoneBeaconTlmSwitch = null;
    /**
     * Text read by the Eddystone update methods when they build their command frames.
     */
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
    /**
     * The vision config layout.
     */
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
    /**
     * Row for image file table.
     */
    //image file table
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
     * The set-command sequence starts idle. Reaching idle again ends the write and triggers the
     * finishing work.
     */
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
                    case environmentInterval:
                        currentStepSetCommand = processStepSetCommand.lastReadIndex;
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
                    // idle has no case and leaves the step unchanged.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		language = Language.getInstance(this, LanguageUtils.getLanguageFile());
		setTitle(R.string.app_name_title);

		// Each onCreate wraps whatever default handler is current at that moment, which includes
		// one installed by an earlier instance of this activity.
		final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();

		Thread.setDefaultUncaughtExceptionHandler(
				new Thread.UncaughtExceptionHandler()
				{
					@Override
					public void uncaughtException(Thread paramThread, Throwable paramThrowable)
					{
						MyBugfender.Log.e(TAG, "Unhandled excpetion in Debug Mode" + paramThrowable.getMessage());

						// Passing on to the previous handler keeps the platform's normal crash
						// handling after logging. With no previous handler, the process exits with
						// status 2.
						if (oldHandler != null)
						{
							oldHandler.uncaughtException(paramThread, paramThrowable);
						}
						else
						{
							System.exit(2);
						}

					}
				}
				);

		setContentView(R.layout.dashboard_activity);

		// The upload service is stopped while the dashboard is open.
		getApplicationContext().stopService(new Intent(getApplicationContext(), UploadDataService.class));

		isFactorySetupModuleAccess = SPreferences.getFactorySetupModuleAccess(DashBoardActivity.this);

		// Access rights nest. Factory setup implies provision, and provision implies diagnostics.
		// For example, factory false and provision true gives diagnostics true without reading its
		// own preference.
		isProvisionDeviceModuleAccess = isFactorySetupModuleAccess ? isFactorySetupModuleAccess : SPreferences.getProvisionDeviceModuleAccess(DashBoardActivity.this);
		isDeviceDiagnosticsModuleAccess = isFactorySetupModuleAccess ? isFactorySetupModuleAccess 
				: isProvisionDeviceModuleAccess ? isProvisionDeviceModuleAccess : SPreferences.getDeviceDiagnosticsModuleAccess(DashBoardActivity.this);

				mScanner = new BluetoothLeScanner("DashBoardActivity",
						this, getApplicationContext(), false,SPreferences.getIsLimitLocation(getApplicationContext()));
				mScanner.setScanType(ScanType.SmartDevices);


				// The buttons and layouts used below are null at declaration, so initialization()
				// has to run before any of them is touched.
				initialization();
				mainLogsBtn.setOnClickListener(this);
				bluetoothConnectDisconnectButton.setOnClickListener(this);

				connectionManager = new SmartDeviceManager(this,this);
				serialNumberManager = new SerialNumberManager(this,Common.harborCredentials);
				// setStatusBarColor exists only from API 21.
				if (Build.VERSION.SDK_INT >= 21) {
					Window window = this.getWindow();
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
				}

				initDeviceDetails();

				// Both handlers use the main looper, so posted command steps run on the UI thread
				// and can read the views directly.
				mGetHandler = new Handler(getMainLooper());
				mHandlerSetCommand = new Handler(getMainLooper());

				// Register broadcast receiver for mDfuUpdateReceiver
				LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
				// Receives the DFU progress and error broadcasts through the local broadcast
				// manager only.
				broadcastManager.registerReceiver(mDfuUpdateReceiver, makeDfuUpdateIntentFilter());


				 tabHost = (TabHost) findViewById(R.id.tabHost);

				// setup() must be called before addTab when the TabHost is not hosted by a
				// TabActivity.
				tabHost.setup();

				//Door Open
				TabHost.TabSpec spec = tabHost.newTabSpec("#Door Open");
				spec.setContent(R.id.tab1);
				spec.setIndicator("#Door Open");

				tabHost.addTab(spec);

				//Time
				spec = tabHost.newTabSpec("Time");
				spec.setContent(R.id.tab2);
				spec.setIndicator("Time");
				tabHost.addTab(spec);

				//Day & Time
				spec = tabHost.newTabSpec("Day & Time");
				spec.setContent(R.id.tab3);
				spec.setIndicator("Day & Time");

				tabHost.addTab(spec);

				// The dashboard starts with no pending command and saving disabled until a device
				// is connected.
				isMenuCommand = false;
				showCommandPopup = false;
				isReselectNeeded = false;
				saveButton.setEnabled(false);

				resetSettingsValues();
				if(scrollView !=null){
					scrollView.fullScroll(ScrollView.FOCUS_UP);
					scrollView.pageScroll(ScrollView.FOCUS_UP);
				}
				deviceDetailsLayout.setVisibility(View.GONE);
				lastConnectedSmartDevice = null;

				// The shared static is cleared as well, so other screens do not see a stale
				// device.
				Utils.lastConnectedSmartDevice = null;
				bluetoothConnectDisconnectButton.setEnabled(false);
				if(cameraLayout2.getVisibility()==View.VISIBLE){
					resetCamera2Settings();
				}


				// A device handed over through Utils.smartDeviceForDashboardActivity is connected
				// straight away, after the cleared state above.
				if(Utils.smartDeviceForDashboardActivity != null){
					connect(Utils.smartDeviceForDashboardActivity);
				}

			getLocationUtils = new GetLocationUtils(DashBoardActivity.this, null, true, false, true);
				getLocationUtils.onCreate();

	}


	/**
	 * Runs one step of the set-command chain, chosen by currentStepSetCommand. Skipped steps post
	 * nextStepSetCommands themselves so the chain keeps moving. Idle or any unlisted step falls to
	 * default and does nothing, which ends the chain.
	 */
	private Runnable executeCurrentStepSetCommands = new Runnable() {

		public void run() {

			sendUpdate("Moving to step: "+ currentStepSetCommand.toString(), false);
			switch (currentStepSetCommand) {

			case heartBeatInterval:
				updateHeartBeatIntervalCommand();
				break;
			case lastReadIndex:
				updateLastReadIndexCommand();
				break;
			case standByModeCommand:
				updateStandByModeCommand();
				break;
			case enablePictureCommand:
				updateEnablePictureCommand();;
				break;
			case cameraValuesCommand:
				updateCameraValues();
				break;				
			case thresholdValuesCommand:
				updateThresholdValues();
				break;    
			case advertisingCommand:
				updateAdvertisingCommand();
				break;
			case setMajorMinorVersionCommand:
				updateBeaconDetailsCommands();
				break;
			case setSerialNumberCommand:
				updateSerialNumber();
				break;
			case setMACAddressCommand:
				updateMacAddress();
				break;
			case enerySavingInterval:
				updateEnergySavingIntervalValue();
				break;
			case doorAngleValuesCommand:
				updateDoorAngleValues();
				break;
			case camera2ValuesCommand:
				updateCamera2Values();
				break;
			case imageCaptureEnableOption:
				updateImageCaptureEnableOption();
				break;
			case eddyStoneFrameTypeCommand:
				updateEddystoneFrameType();
				break;
			case eddyStoneIbeaconUUIDCommand:
				updateEddystoneIbeaconUUID();
				break;
			case eddyStoneIbeaconMajorMinorCommand:
				updateEddystoneIbeaconMajorMinor();
				break;
			case eddyStoneIbeaconBrodcastCommand:
				// The broadcast step is sent only when its values changed; otherwise it is skipped
				// without writing to the device.
				if(!isEddystoneIbeaconBrodcastValuesChanged){
					sendUpdate("Eddystone Ibeacon Brodcast values is not changed, moving to next step;", false);
					mHandlerSetCommand.post(nextStepSetCommands);
				}else{
					// The first argument is the only thing that differs between the four broadcast
					// steps: 2, 3, 4 and 5 for the iBeacon, UID, URL and TLM steps here. The
					// second is 3 for all of them.
					updateEddystoneBrodcast(2,3 ,
							iBeaconConfigrationBroadcastTxValue.getText(),iBeaconConfigrationAdvertisingIntervalValue.getText(),
							iBeaconConfigrationEnergySavingTxValue.getText(),iBeaconConfigrationEnergySavingAdvertisingValue.getText());
				}
				break;
			case eddyStoneUidCommand:
				updateEddystoneUid();
				break;
			case eddyStoneUidBrodcastCommand:
				if(!isEddystoneUidBrodcastValuesChanged){
					sendUpdate("Eddystone UID Brodcast values is not changed, moving to next step;", false);
					mHandlerSetCommand.post(nextStepSetCommands);
				}else{
					updateEddystoneBrodcast(3,3 ,
							uidConfigrationBroadcastTxValue.getText(),uidConfigrationAdvertisingIntervalValue.getText(),
							uidConfigrationEnergySavingTxValue.getText(),uidConfigrationEnergySavingAdvertisingValue.getText());
				}
				break;
			case eddyStoneUrlCommand:
				updateEddystoneUrlCommand();
				break;
			case eddyStoneUrlBrodcastCommand:
				if(!isEddystoneUrlBrodcastValuesChanged){
					sendUpdate("Eddystone URL Brodcast values is not changed, moving to next step;", false);
					mHandlerSetCommand.post(nextStepSetCommands);
				}else{
					updateEddystoneBrodcast(4,3 ,
							urlConfigrationBroadcastTxValue.getText(),urlConfigrationAdvertisingIntervalValue.getText(),
							urlConfigrationEnergySavingTxValue.getText(),urlConfigrationEnergySavingAdvertisingValue.getText());
				}
				break;
			case eddyStoneTlmBrodcastCommand:
				if(!isEddystoneTlmBrodcastValuesChanged){
					sendUpdate("Eddystone TLM Brodcast values is not changed, moving to next step;", false);
					mHandlerSetCommand.post(nextStepSetCommands);					
				}else{
					updateEddystoneBrodcast(5,3 ,
							tlmConfigrationBroadcastTxValue.getText(),tlmConfigrationAdvertisingIntervalValue.getText(),
							tlmConfigrationEnergySavingTxValue.getText(),tlmConfigrationEnergySavingAdvertisingValue.getText());
				}
				break;
			case globalTxPower:
				updateGlobalTxPower();
				break;
			case environmentInterval:
				updateEnvironmentIntervalCommand();
				break;
			default:
				break;
			}
		}
	};


	private BroadcastReceiver mDfuUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			final String action = intent.getAction();
			// These are the Nordic DFU library's broadcast action and extra names. Missing extras
			// default to progress 0, part 1 of 1.
			if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS".equals(action)) {
				final int progress = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
				final int currentPart = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PART_CURRENT", 1);
				final int totalParts = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PARTS_TOTAL", 1);
				updateProgressBar(progress, currentPart, totalParts, false);
			} else if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR".equals(action)) {
				// An error reuses the same data extra for the error code. It is reported with
				// parts 0 of 0 and the error flag set.
				final int error = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
				updateProgressBar(error, 0, 0, true);
			}

		}
	};

	/**
	 * Looks up every view and wires its listeners. It must run after the content view is set,
	 * because findViewById returns null for ids not in the current hierarchy. Both access flags
	 * and bluetoothConnectDisconnectButton must already be set, since this method reads them but
	 * never assigns them.
	 */
	private void initDeviceDetails(){
		deviceDetailsLayout = (RelativeLayout) findViewById(R.id.device_details_layout);
		mDisplayDateTime     = (TextView) findViewById(R.id.mDisplayDateTime);
		eventCurrentIndexTxt = (TextView) findViewById(R.id.eventCurrentIndexTxt);
		lastReadEventId      = (TextView) findViewById(R.id.lastReadEventId);
		addsFrequencyTxt 	 = (TextView) findViewById(R.id.addsFrequencyTxt);
		hearBeatTxt 	 	 = (TextView) findViewById(R.id.hearBeatTxt);
		environmentTxt 	 	 = (TextView) findViewById(R.id.environmentTxt);

		globalTxPowerTxt	 = (TextView) findViewById(R.id.globalTxPowerTxt);

		movementGTxt 	 	 = (TextView) findViewById(R.id.movementGTxt);
		movementTimeTxt 	 = (TextView) findViewById(R.id.movementTimeTxt);
		temperatureTxt 	 	 = (TextView) findViewById(R.id.temperatureTxt);
		lightTxt 	 	 	 = (TextView) findViewById(R.id.lightTxt);
		humidityTxt 	 	 = (TextView) findViewById(R.id.humidityTxt);
		brightnessTxt 	 	 = (TextView) findViewById(R.id.brightnessTxt);
		contrastTxt 	 	 = (TextView) findViewById(R.id.contrastTxt);
		saturationTxt 	 	 = (TextView) findViewById(R.id.saturationTxt);
		shutterSpeedTxt 	 = (TextView) findViewById(R.id.shutterSpeedTxt);
		cameraQualityTxt 	 = (TextView) findViewById(R.id.cameraQualityTxt);
		effectsTxt 	 	 	 = (TextView) findViewById(R.id.effectsTxt);
		lightModeTxt 	 	 = (TextView) findViewById(R.id.lightModeTxt);
		cameraClockTxt 	 	 = (TextView) findViewById(R.id.cameraClockTxt);
		cdlyTxt 	 	 	 = (TextView) findViewById(R.id.cdlyTxt);
		driveTxt 	 	 	 = (TextView) findViewById(R.id.driveTxt);

		brightnessTxt2 	 	 = (TextView) findViewById(R.id.brightnessTxt2);
		contrastTxt2 	 	 = (TextView) findViewById(R.id.contrastTxt2);
		saturationTxt2 	 	 = (TextView) findViewById(R.id.saturationTxt2);
		shutterSpeedTxt2 	 = (TextView) findViewById(R.id.shutterSpeedTxt2);
		cameraQualityTxt2 	 = (TextView) findViewById(R.id.cameraQualityTxt2);
		effectsTxt2 	 	 = (TextView) findViewById(R.id.effectsTxt2);
		lightModeTxt2 	 	 = (TextView) findViewById(R.id.lightModeTxt2);
		cameraClockTxt2 	 = (TextView) findViewById(R.id.cameraClockTxt2);
		cdlyTxt2 	 	 	 = (TextView) findViewById(R.id.cdlyTxt2);
		driveTxt2 	 	 	 = (TextView) findViewById(R.id.driveTxt2);

		standyModeSwitch	 	= (Switch) findViewById(R.id.standyModeSwitch);
		takePictureSwitch	 	= (Switch) findViewById(R.id.takePictureSwitch);


		cameraLayout 		 = (LinearLayout) findViewById(R.id.cameraLayout);
		deviceMacTxt   		 = (TextView) findViewById(R.id.deviceMacTxt);

		beaconUUIDTxt   	= (TextView) findViewById(R.id.beaconUUIDTxt);
		beaconMajorTxt 		= (TextView) findViewById(R.id.beacon_major_txt);
		beaconMinorTxt 		= (TextView) findViewById(R.id.beacon_minor_txt);
		txPowerTxt   		= (TextView) findViewById(R.id.tx_power_Txt);



		firmwareLbl          = (TextView) findViewById(R.id.firm_ware_version_txt);
		stmFirmwareLayout	 = (RelativeLayout) findViewById(R.id.stm_firm_ware_layout);
		stmFirmwareLbl		 = (TextView) findViewById(R.id.stm_firm_ware_lbl);
		stmFirmwareTxt		 = (TextView) findViewById(R.id.stm_firm_ware_version_txt);

		deviceSerialButton   = (Button) findViewById(R.id.deviceSerialTxt);
		takePictureLayout     = (RelativeLayout) findViewById(R.id.takePictureLayout);

		takePictureView = (View)findViewById(R.id.takePictureView);
		stmFwView  =  (View)findViewById(R.id.stmFwView);
		beaconEnerySavingStartTimeView = (View)findViewById(R.id.beaconEnerySavingStartTimeView);

		energySavingLayout          = (LinearLayout) findViewById(R.id.energySavingLayout);
		beaconEnerySavingStartTimeLbl = (TextView) findViewById(R.id.beacon_Enery_Saving_Start_Time_lbl);

		beaconEnerySavingStartTimeText= (TextView) findViewById(R.id.beacon_Enery_Saving_Start_Time_text);
		disableEnergySavingBtn  = (Button) findViewById(R.id.disableEnergySaving);
		saveButton =  (Button) findViewById(R.id.save_device_settings);


		scrollView = (ScrollView)findViewById(R.id.scrollView);
		cameraLayout2 		 = (LinearLayout) findViewById(R.id.cameraLayout2);
		// Not cast: the generic findViewById takes its return type from the field being assigned.
		visionConfigLayout =  findViewById(R.id.visionConfigLayout);
		angle1_image_trigger_txt  = (TextView)findViewById(R.id.angle1_image_trigger_txt);
		angle2_image_trigger_txt  = (TextView)findViewById(R.id.angle2_image_trigger_txt);
		door_open_angle1_txt  = (TextView)findViewById(R.id.door_open_angle1_txt);
		door_close_angle2_txt  = (TextView)findViewById(R.id.door_close_angle2_txt);
		door_open_angle1_lbl  = (TextView)findViewById(R.id.door_open_angle1_lbl);
		door_close_angle2_lbl  = (TextView)findViewById(R.id.door_close_angle2_lbl);




		trigger_delta_txt  = (TextView)findViewById(R.id.trigger_delta_txt);
		image_capture_mode_txt  = (TextView)findViewById(R.id.image_capture_mode_txt);
		cam_sequence_txt  = (TextView)findViewById(R.id.cam_sequence_txt);

		door_open_count_txt  = (TextView)findViewById(R.id.door_open_count_txt);

		image_capture_enable_option_txt  = (TextView)findViewById(R.id.image_capture_enable_option_txt);
		image_capture_enable_time1_txt   = (TextView)findViewById(R.id.image_capture_enable_time1_txt);
		image_capture_enable_time2_txt   = (TextView)findViewById(R.id.image_capture_enable_time2_txt);
		image_capture_enable_time3_txt   = (TextView)findViewById(R.id.image_capture_enable_time3_txt);
		image_capture_enable2_time1_txt   = (TextView)findViewById(R.id.image_capture_enable2_time1_txt);
		image_capture_enable2_time2_txt   = (TextView)findViewById(R.id.image_capture_enable2_time2_txt);
		image_capture_enable2_time3_txt   = (TextView)findViewById(R.id.image_capture_enable2_time3_txt);


		image_capture_per_slot_txt   = (TextView)findViewById(R.id.image_capture_per_slot_txt);
		image_capture_per_slot_txt2  = (TextView)findViewById(R.id.image_capture_per_slot_txt2);

		current_door_open_count_txt   = (TextView)findViewById(R.id.current_door_open_count_txt);



		smartDeviceConfigLayout      = (LinearLayout) findViewById(R.id.smartDeviceConfigLayout);
		eddyStoneIbeaconConfigurationLayout       = (LinearLayout) findViewById(R.id.eddyStoneIbeaconConfigurationLayout);
		eddyStoneIbeaconUidConfigurationLayout       = (LinearLayout) findViewById(R.id.eddyStoneIbeaconUidConfigurationLayout);
		eddyStoneIbeaconUrlConfigurationLayout       = (LinearLayout) findViewById(R.id.eddyStoneIbeaconUrlConfigurationLayout);
		eddyStoneIbeaconTlmConfigurationLayout       = (LinearLayout) findViewById(R.id.eddyStoneIbeaconTlmConfigurationLayout);
		globalTxPowerLayout =  findViewById(R.id.globalTxPowerLayout);

		environmentLayout =  findViewById(R.id.environmentLayout);
		// Wired whatever the access flags, unlike most rows, so the environment row is always
		// clickable.
		environmentLayout.setOnClickListener(this);

		enableDisableBeaconSwitch =   (Switch)	findViewById(R.id.enableDisableBeaconSwitch);
		enableDisableBeaconSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// OnCheckedChangeListener also fires on setChecked from code. This early return
				// keeps such updates from marking the frame types as changed or enabling save.
				if (isDeviceDetailRunning) {
					return;
				}
				// Only a user toggle reaches here. It flags the frame-type change and makes saving
				// possible.
				isEddystoneFrameTypeValuesChanged = true;
				saveButton.setEnabled(true);

			}
		});

		enableDisableEddystoneBeaconUIDSwitch =   (Switch)	findViewById(R.id.enableDisableEddystoneBeaconUIDSwitch);
		enableDisableEddystoneBeaconUIDSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isDeviceDetailRunning) {
					return;
				}
				isEddystoneFrameTypeValuesChanged = true;
				saveButton.setEnabled(true);
			}
		});

		enableDisableEddystoneBeaconURLSwitch =   (Switch)	findViewById(R.id.enableDisableEddystoneBeaconURLSwitch);
		enableDisableEddystoneBeaconURLSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isDeviceDetailRunning) {
					return;
				}
				isEddystoneFrameTypeValuesChanged = true;
				saveButton.setEnabled(true);
			}
		});

		enableDisableEddystoneBeaconTlmSwitch =   (Switch)	findViewById(R.id.enableDisableEddystoneBeaconTlmSwitch);
		enableDisableEddystoneBeaconTlmSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isDeviceDetailRunning) {
					return;
				}
				isEddystoneFrameTypeValuesChanged = true;
				saveButton.setEnabled(true);
			}
		});

		eddystoneIbeaconConfigrationUUID =   (TextView)	findViewById(R.id.eddystoneIbeaconConfigrationUUID);
		iBeaconConfigrationMajorValue =   (TextView)	findViewById(R.id.iBeaconConfigrationMajorValue);
		iBeaconConfigrationMinorValue =   (TextView)	findViewById(R.id.iBeaconConfigrationMinorValue);
		iBeaconConfigrationRSSIValue =   (TextView)	findViewById(R.id.iBeaconConfigrationRSSIValue);
		iBeaconConfigrationBroadcastTxValue =   (TextView)	findViewById(R.id.iBeaconConfigrationBroadcastTxValue);
		iBeaconConfigrationAdvertisingIntervalValue =   (TextView)	findViewById(R.id.iBeaconConfigrationAdvertisingIntervalValue);
		iBeaconConfigrationEnergySavingTxValue =   (TextView)	findViewById(R.id.iBeaconConfigrationEnergySavingTxValue);
		iBeaconConfigrationEnergySavingAdvertisingValue =   (TextView)	findViewById(R.id.iBeaconConfigrationEnergySavingAdvertisingValue);

		uidConfigurationUIDNameSpaceValue =   (TextView)	findViewById(R.id.uidConfigurationUIDNameSpaceValue);
		uidConfigrationInstanceValue =   (TextView)	findViewById(R.id.uidConfigrationInstanceValue);
		uidConfigrationBroadcastTxValue =   (TextView)	findViewById(R.id.uidConfigrationBroadcastTxValue);
		uidConfigrationAdvertisingIntervalValue =   (TextView)	findViewById(R.id.uidConfigrationAdvertisingIntervalValue);
		uidConfigrationEnergySavingTxValue =   (TextView)	findViewById(R.id.uidConfigrationEnergySavingTxValue);
		uidConfigrationEnergySavingAdvertisingValue =   (TextView)	findViewById(R.id.uidConfigrationEnergySavingAdvertisingValue);

		urlConfigurationUrlValue =   (TextView)	findViewById(R.id.urlConfigurationUrlValue);
		urlConfigrationBroadcastTxValue =   (TextView)	findViewById(R.id.urlConfigrationBroadcastTxValue);
		urlConfigrationAdvertisingIntervalValue =   (TextView)	findViewById(R.id.urlConfigrationAdvertisingIntervalValue);
		urlConfigrationEnergySavingTxValue =   (TextView)	findViewById(R.id.urlConfigrationEnergySavingTxValue);
		urlConfigrationEnergySavingAdvertisingValue =   (TextView)	findViewById(R.id.urlConfigrationEnergySavingAdvertisingValue);

		tlmConfigrationBroadcastTxValue =   (TextView)	findViewById(R.id.tlmConfigrationBroadcastTxValue);
		tlmConfigrationAdvertisingIntervalValue =   (TextView)	findViewById(R.id.tlmConfigrationAdvertisingIntervalValue);
		tlmConfigrationEnergySavingTxValue =   (TextView)	findViewById(R.id.tlmConfigrationEnergySavingTxValue);
		tlmConfigrationEnergySavingAdvertisingValue =   (TextView)	findViewById(R.id.tlmConfigrationEnergySavingAdvertisingValue);
		thresholdsLayout = (LinearLayout)findViewById(R.id.thresholdsLayout);

		imageFileTableLayout = (LinearLayout)findViewById(R.id.imageFileTableLayout);
		imageCaptureEnableOptionLayout = (LinearLayout)findViewById(R.id.imageCaptureEnableOptionLayout);

		// The standby and take-picture switches only enable saving. They do not set
		// isEddystoneFrameTypeValuesChanged.
		standyModeSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Same guard as the frame switches, so filling in the standby value from code does
				// not enable save.
				if (isDeviceDetailRunning) {
					return;
				}
				saveButton.setEnabled(true);

			}
		});

		takePictureSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isDeviceDetailRunning) {
					return;
				}
				saveButton.setEnabled(true);
			}
		});



		// scroll view to top
		if (scrollView != null) {
			// Both scrolls are requested so the page starts at the top. The null check covers
			// layouts that have no scrollView.
			scrollView.fullScroll(ScrollView.FOCUS_UP);
			scrollView.pageScroll(View.FOCUS_UP);
		}

		currentEventIndexLayout =  findViewById(R.id.currentEventIndexLayout);
		lastReadIndexLayout =  findViewById(R.id.lastReadIndexLayout);
		// These dividers are public fields, unlike the other views, so they can be reached from
		// outside the class.
		lastReadIndexLayoutLineDevider  =  findViewById(R.id.lastReadIndexLayoutLineDevider);
		currentReadIndexLayoutLineDevider  =  findViewById(R.id.currentReadIndexLayoutLineDevider);
		// Every detail and configuration section starts GONE, taking no space, until something
		// else makes it visible.
		deviceDetailsLayout.setVisibility(View.GONE);
		cameraLayout.setVisibility(View.GONE);
		cameraLayout2.setVisibility(View.GONE);


		visionConfigLayout.setVisibility(View.GONE);
		eddyStoneIbeaconConfigurationLayout.setVisibility(View.GONE);
		eddyStoneIbeaconUidConfigurationLayout.setVisibility(View.GONE);
		eddyStoneIbeaconUrlConfigurationLayout.setVisibility(View.GONE);
		eddyStoneIbeaconTlmConfigurationLayout.setVisibility(View.GONE);

		// The listener is always attached, but the access flag is checked on each long press. So
		// the serial number can be changed only while factory setup access is true at that moment.
		deviceSerialButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				if(isFactorySetupModuleAccess) changeDeviceSerialNumber();
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		// Unlike the long press, the MAC button's listener is attached only if factory setup
		// access is already true now. Granting access later does not make the button active.
		if(isFactorySetupModuleAccess) findViewById(R.id.deviceMacButton).setOnClickListener(this);
		// Save starts disabled and is enabled only by a user toggle on one of the switches wired
		// above.
		saveButton.setEnabled(false);
		bluetoothConnectDisconnectButton.setEnabled(false);
		// Without diagnostics access, none of these rows get a click listener, so tapping them
		// does nothing. Only the take-picture layout and standby switch are explicitly disabled,
		// in the else branch.
		if (isDeviceDiagnosticsModuleAccess) {
			findViewById(R.id.lastReadIndexLayout).setOnClickListener(this);
			findViewById(R.id.setTimeLayout).setOnClickListener(this);
			takePictureLayout.setEnabled(true);
			standyModeSwitch.setEnabled(true);
			findViewById(R.id.brightnessLayout).setOnClickListener(this);
			findViewById(R.id.contrastLayout).setOnClickListener(this);
			findViewById(R.id.saturationLayout).setOnClickListener(this);
			findViewById(R.id.shutterSpeedLayout).setOnClickListener(this);
			findViewById(R.id.cameraQualityLayout).setOnClickListener(this);
			findViewById(R.id.effectsLayout).setOnClickListener(this);
			findViewById(R.id.lightModeLayout).setOnClickListener(this);
			findViewById(R.id.doorAngleDefaultsButton).setOnClickListener(this);
			findViewById(R.id.cameraClockLayout).setOnClickListener(this);
			findViewById(R.id.cdlyLayout).setOnClickListener(this);
			findViewById(R.id.driveLayout).setOnClickListener(this);
			findViewById(R.id.heartBeatLayout).setOnClickListener(this);
			findViewById(R.id.momentGLayout).setOnClickListener(this);
			findViewById(R.id.movementTimeLayout).setOnClickListener(this);
			findViewById(R.id.temperatureLayout).setOnClickListener(this);
			findViewById(R.id.lightLayout).setOnClickListener(this);
			findViewById(R.id.humdityLayout).setOnClickListener(this);
			findViewById(R.id.advertisementFrequencyLayout).setOnClickListener(this);
			findViewById(R.id.brightnessLayout2)        .setOnClickListener(this);
			findViewById(R.id.contrastLayout2)          .setOnClickListener(this);
			findViewById(R.id.saturationLayout2)        .setOnClickListener(this);
			findViewById(R.id.shutterSpeedLayout2)      .setOnClickListener(this);
			findViewById(R.id.cameraQualityLayout2)     .setOnClickListener(this);
			findViewById(R.id.cameraClockLayout2)       .setOnClickListener(this);
			findViewById(R.id.effectsLayout2)           .setOnClickListener(this);
			findViewById(R.id.lightModeLayout2)         .setOnClickListener(this);
			findViewById(R.id.cdlyLayout2)              .setOnClickListener(this);
			findViewById(R.id.driveLayout2)             .setOnClickListener(this);

			findViewById(R.id.setDoorOpenAngle1Layout).setOnClickListener(this);
			findViewById(R.id.setDoorCloseAngle2Layout).setOnClickListener(this);
			findViewById(R.id.triggerDeltaLayout).setOnClickListener(this);
			findViewById(R.id.imageCaptureModeLayout).setOnClickListener(this);
			findViewById(R.id.cameraSequenceLayout).setOnClickListener(this);
			findViewById(R.id.deleteAllImages).setOnClickListener(this);
			findViewById(R.id.globalTxPowerLayout).setOnClickListener(this);
			findViewById(R.id.door_open_count_layout).setOnClickListener(this);
			findViewById(R.id.image_capture_enable_option_layout).setOnClickListener(this);
			findViewById(R.id.image_capture_enable_time1_layout).setOnClickListener(this);
			findViewById(R.id.image_capture_enable_time2_layout).setOnClickListener(this);
			findViewById(R.id.image_capture_enable_time3_layout).setOnClickListener(this);
			findViewById(R.id.image_capture_enable2_time1_layout).setOnClickListener(this);
			findViewById(R.id.image_capture_enable2_time2_layout).setOnClickListener(this);
			findViewById(R.id.image_capture_enable2_time3_layout).setOnClickListener(this);
			findViewById(R.id.image_capture_per_slot_layout).setOnClickListener(this);
			findViewById(R.id.image_capture_per_slot_layout2).setOnClickListener(this);
			// The energy-saving start time row is editable only with diagnostics access, like the
			// other settings rows.
			findViewById(R.id.beaconEnerySavingStartTimelayout).setOnClickListener(this);

			findViewById(R.id.urlDefaultsButton).setOnClickListener(this);

		} else {
			// These two controls are disabled outright here, rather than just left without a click
			// listener like the other rows.
			takePictureLayout.setEnabled(false);
			standyModeSwitch.setEnabled(false);
		}

		// The beacon frame rows, the save button's click handler and the disable-energy-saving
		// button are wired only with diagnostics access. Without it, save can still become enabled
		// through a switch but has no click listener registered here.
		if(isDeviceDiagnosticsModuleAccess) {
			findViewById(R.id.eddystoneTlmConfigrationEnergySavingAdvertising).setOnClickListener(this);
			findViewById(R.id.eddystoneTlmConfigrationEnergySavingTx).setOnClickListener(this);
			findViewById(R.id.eddystoneTlmConfigrationAdvertisingInterval).setOnClickListener(this);
			findViewById(R.id.eddystoneTlmConfigrationBroadcastTx).setOnClickListener(this);

			findViewById(R.id.eddystoneUrlConfigrationEnergySavingAdvertising).setOnClickListener(this);
			findViewById(R.id.eddystoneUrlConfigrationEnergySavingTx).setOnClickListener(this);
			findViewById(R.id.eddystoneUrlConfigrationAdvertisingInterval).setOnClickListener(this);
			findViewById(R.id.eddystoneUrlConfigrationBroadcastTx).setOnClickListener(this);
			findViewById(R.id.eddystoneUrl).setOnClickListener(this);

			findViewById(R.id.eddystoneUidConfigrationEnergySavingAdvertising).setOnClickListener(this);
			findViewById(R.id.eddystoneUidConfigrationEnergySavingTx).setOnClickListener(this);
			findViewById(R.id.eddystoneUidConfigrationAdvertisingInterval).setOnClickListener(this);
			findViewById(R.id.eddystoneUidConfigrationBroadcastTx).setOnClickListener(this);
			findViewById(R.id.eddystoneIbeaconUidConfigrationUidInstance).setOnClickListener(this);
			findViewById(R.id.uidConfigurationUidNamespace).setOnClickListener(this);

			findViewById(R.id.eddystoneIbeaconConfigrationEnergySavingAdvertising).setOnClickListener(this);
			findViewById(R.id.eddystoneIbeaconConfigrationEnergySavingTx).setOnClickListener(this);
			findViewById(R.id.eddystoneIbeaconConfigrationAdvertisingInterval).setOnClickListener(this);
			findViewById(R.id.eddystoneIbeaconConfigrationBroadcastTx).setOnClickListener(this);
			findViewById(R.id.eddystoneIbeaconConfigrationRSSI).setOnClickListener(this);
			findViewById(R.id.eddystoneIbeaconConfigrationMinor).setOnClickListener(this);
			findViewById(R.id.eddystoneIbeaconConfigrationMajor).setOnClickListener(this);

			findViewById(R.id.uidConfigurationUUID).setOnClickListener(this);

			findViewById(R.id.save_device_settings).setOnClickListener(this);
			disableEnergySavingBtn  .setOnClickListener(this);
		}


		// Firmware update is wired for every user, whatever the access flags.
		findViewById(R.id.firmware_update_btn).setOnClickListener(this);
	}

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
        // The energy-meter and hub commands open from their headers, which onPrepareOptionsMenu
        // shows by device type.
        getMenuInflater().inflate(R.menu.energy_meter_commands, menu.addSubMenu(Menu.NONE, R.id.action_device_energy_meter, Menu.NONE, "Device energy meter"));
        getMenuInflater().inflate(R.menu.smart_hub_commands, menu.addSubMenu(Menu.NONE, R.id.action_device_smart_hub, Menu.NONE, "Device smart hub"));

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

                // The STM firmware text view's version, once read, is compared against the latest
                // version stored for the device type. A new scan clears the device.
                if (lastConnectedSmartDevice == null) {
                    Toast.makeText(this, "Device is not connected.", Toast.LENGTH_LONG).show();
                    break;
                }
                Float currentSTMFirmware;
                try {
                    currentSTMFirmware = Float.parseFloat(stmFirmwareTxt.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "STM firmware is not read yet", Toast.LENGTH_LONG).show();
                    break;
                }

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
	//[End]

	// Accepts input only while it matches, or can still grow into a match of, the pattern
	private class PartialRegexInputFilter implements InputFilter
	{
		private Pattern mPattern;
		public PartialRegexInputFilter(String pattern)
		{
			mPattern = Pattern.compile(pattern);
		}
		@Override 
		public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned destination, int destinationStart, int destinationEnd)
		{
			// Rebuilds the text as it would read after the edit: the kept head, the inserted
			// chunk, then the kept tail. Deletions arrive as an empty source.
			String textToCheck = destination.subSequence(0, destinationStart).toString() + source.subSequence(sourceStart, sourceEnd) + destination.subSequence(destinationEnd, destination.length()).toString();
			Matcher matcher = mPattern.matcher(textToCheck);
			// hitEnd() is true when the matcher ran out of input while a match could still
			// continue. Prefixes like "AB" or "ABC-D" are therefore accepted, while "AB1" is not.
			// Returning null keeps the edit and "" drops it.
			return matcher.matches()||matcher.hitEnd()?(null):"";
		}
	}

	public void saveAssetDeviceData(JSONObject jsonObj) throws JSONException
	{
		// delete old data
		SqLiteAssetDeviceModel oldAssetDevice=new SqLiteAssetDeviceModel();
		// All stored rows are deleted before the response is parsed. A missing "records" array or
		// a parse error therefore leaves the table empty.
		oldAssetDevice.delete(this);

		// insert latest data
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Date fields in the records go through CustomDateDeserializer rather than Gson's default
		// date parsing.
		gsonBuilder.registerTypeAdapter(Date.class, new CustomDateDeserializer());
		Gson gson = gsonBuilder.create();
		JSONArray itemData = jsonObj.getJSONArray("records");
		String data=itemData.toString();
		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
		// AssetDeviceInfoModel objects rather than maps.
		Type listType = new TypeToken<ArrayList<AssetDeviceInfoModel>>(){}.getType();
		ArrayList<AssetDeviceInfoModel> cloudData = (ArrayList<AssetDeviceInfoModel>) gson.fromJson(data, listType);
		for(AssetDeviceInfoModel model:cloudData)
		{
			SqLiteAssetDeviceModel assetDevice=new SqLiteAssetDeviceModel();
			assetDevice.setAssetId(model.AssetId);
			assetDevice.setAssetType(model.AssetType);
			assetDevice.setSerialNumber(model.SerialNumber);
			assetDevice.setTagNumber(model.TagNumber);
			assetDevice.setLatitude(model.Latitude);
			assetDevice.setLongitude(model.Longitude);
			assetDevice.setLocation(model.Location);
			assetDevice.setStreet(model.Street);
			assetDevice.setStreet2(model.Street2);
			assetDevice.setStreet3(model.Street3);
			assetDevice.setState(model.State);
			assetDevice.setCity(model.City);
			assetDevice.setCountry(model.Country);
			assetDevice.setSmartDeviceType(model.SmartDeviceType);
			assetDevice.setSmartDeviceSerial(model.SmartDeviceSerialNumber);
			assetDevice.setGatewayType(model.GatewayType);
			assetDevice.setGatewaySerial(model.GatewaySerialNumber);
			assetDevice.save(this);
		}

		Toast.makeText(this, "Latest records saved successfully", Toast.LENGTH_LONG).show();
	}
	public void onFactorySetupDevice()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.factory_setup_smarttrack);

		View view = (View) getLayoutInflater().inflate(R.layout.factory_setup, null);

		List<String> serialPrefixList = new ArrayList<String>(); 
		final Spinner serialNumbers = (Spinner) view.findViewById(R.id.smart_device_spinner);
		SqLiteSmartDeviceTypeModel smartDeviceType = new SqLiteSmartDeviceTypeModel();
		for (SqLiteSmartDeviceTypeModel obj : smartDeviceType.load(this, null))
		{
			serialPrefixList.add(obj.getSerialNumberPrefix());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, serialPrefixList);
		adapter.setDropDownViewResource(R.layout.spinner_layout);
		serialNumbers.setAdapter(adapter);

		alert.setView(view);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				if (connectionManager != null)
				{
					// With any connection state other than 0, this click only disconnects. No
					// serial is requested, so setup has to be started again.
					if (connectionManager.getConnectionState() != 0)
					{
						connectionManager.disconnect(false);
					}
					else
					{
						Common.smartDeviceSerialPrefix = serialNumbers.getSelectedItem().toString();
						serialNumberManager.getDeviceSerial(Common.smartDeviceSerialPrefix, "true", new SerialNumberCallback());
					}
				}
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				if (dialog != null)
				{
					try
					{
						dialog.dismiss();
					}
					catch (Exception e)
					{
						MyBugfender.Log.e(TAG, e);
					}
				}
			}
		});
		alert.show();
	}

	private class SerialNumberCallback implements ICallback<NewDeviceInfoModel, Exception>
	{

		@Override
		public void onSuccess(NewDeviceInfoModel result)
		{
			// Stored before the scan starts, so the scan works with this device's serial and
			// model.
			newDeviceInfoModel = result;
			openScanDialog(newDeviceInfoModel.SerialNumber + ": " + getString(R.string.scanning_new_devices), ScanType.NewDevices);
		}

		@Override
		public void onFailure(Exception failure)
		{
			sendUpdate("Serial# could not be retrieved", true);
		}

		@Override
		public void onUpdate(String message)
		{
			sendUpdate(message, true);
		}
	}

	public void onSyncAssetData()
	{
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.please_wait));
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		// The dialog is hidden, not dismissed, on every outcome. The same field is replaced on the
		// next sync.
		HttpTask task = new HttpTask(Common.harborCredentials, new DeviceDataUploadTask(this)
		{
			@Override
			protected void onSuccess(JSONObject output)
			{
				try
				{
					if (progressDialog != null)
					{
						progressDialog.hide();
					}
					saveAssetDeviceData(output);
				}
				catch (Exception e)
				{
					MyBugfender.Log.e(TAG, e);
					progressDialog.hide();
					Toast.makeText(getApplicationContext(), getString(R.string.server_down_message), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			protected void onFailure(Exception e)
			{
				if (progressDialog != null)
				{
					progressDialog.hide();
				}
				Common.showAlertDialog(DashBoardActivity.this, getString(R.string.server_down_message), null, false);
			}
		});
		// 26000 ms, that is 26 seconds.
		task.setConnectionTimeout(26000);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("bdToken", SPreferences.getBdToken(this)));
		nameValuePairs.add(new BasicNameValuePair("userName", SPreferences.getUserName(this)));
		nameValuePairs.add(new BasicNameValuePair("AsArray", String.valueOf(0)));
		nameValuePairs.add(new BasicNameValuePair("Limit", String.valueOf(0)));
		// The base URL depends on the stored prefix index.
		String url = Config.getBaseURL(SPreferences.getPrefix_Index(getApplicationContext())) + "Controllers/Asset.ashx";
		task.executeFromThreadPool(url, nameValuePairs, "list");

	}

	private void processFirwareFile(DfuMode mode)
	{
		String dfuFilename = "";
		String storedFileName = "";
		if (mode == DfuMode.SmartHub)
		{
			AppConfig appConfig = new AppConfig();
			storedFileName = appConfig.getHardwareRevisionInfo(getApplicationContext(), "SH", 1, 3).getFileName();
			dfuFilename = Utils.GetModifiedHexFileName(storedFileName, false);
		}
		else
		{
			if (connectionManager != null)
			{
				storedFileName= connectionManager.getHardwareRevisionInfo().getFileName();
				dfuFilename = Utils.GetModifiedHexFileName(storedFileName,false);
			}
		}

		if (!Constants.BASE_FOLDER.exists())
		{
			Constants.BASE_FOLDER.mkdirs();
		}

		// Keeps the stored name's extension including the dot, so "fw.hex" yields ".hex". An empty
		// or null name yields no extension.
		String extension = (storedFileName == null) || (storedFileName.length() == 0) ? "" : storedFileName.substring(storedFileName.lastIndexOf('.'), storedFileName.length());
		dfuFilePath = Constants.BASE_FOLDER.toString() + "/" + dfuFilename + extension;

		// copy the bundled firmware file to the base folder for dfu
		int firmwareFileId = getResources().getIdentifier(dfuFilename, "raw", getPackageName());
		if (firmwareFileId != 0)
		{
			InputStream ins = null;
			FileOutputStream output = null;

			try
			{
				ins = getResources().openRawResource(firmwareFileId);
				// FileOutputStream truncates any earlier copy at this path.
				output = new FileOutputStream(dfuFilePath);

				Utils.copy(ins, output);
			}
			catch (Exception e)
			{
				MyBugfender.Log.e(TAG, e);
			}
			finally
			{
				if (output != null)
				{
					try
					{
						output.close();
					}
					catch (IOException e)
					{
						MyBugfender.Log.e(TAG, e);
					}
				}

				if (ins != null)
				{
					try
					{
						ins.close();
					}
					catch (IOException e)
					{
						MyBugfender.Log.e(TAG, e);
					}
				}
			}
		}

		final File dfuFile= new File(dfuFilePath);
		if (!dfuFile.exists())
		{
			AlertDialog.Builder fileAlert = new AlertDialog.Builder(this);
			fileAlert.setTitle("Firmware file missing");
			fileAlert.setMessage(dfuFile.toString());
			fileAlert.setCancelable(false);
			fileAlert.setNegativeButton("Ok", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					if (dialog != null)
					{
						try
						{
							dialog.dismiss();
						}
						catch(Exception e)
						{
							MyBugfender.Log.e(TAG, e);
						}
					}
				}
			});
			fileAlert.show();
		}
		else
		{
			// A SmartHub is found by scanning for devices already in DFU. Other types are told
			// over the current connection to enter DFU. dfuMode records which path was taken.
			if (mode == DfuMode.SmartHub)
			{
				dfuMode = DfuMode.SmartHub;
				openScanDialog("DFU", ScanType.DfuDevices);
			}
			else
			{
				dfuMode = DfuMode.SmartTagOrVisionOrFFMB;
				FetchData(Commands.SET_DEVICE_IN_DFU, null);
			}
		}
	}
	
	private void getManualSerialSetupInfo()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.factory_setup_smarttrack);
		
		View view = (View) getLayoutInflater().inflate(R.layout.setup_smarttrack, null);
		alert.setView(view);
		final EditText current_room_temp = (EditText) view.findViewById(R.id.current_room_temp);
		final EditText starting_serial = (EditText) view.findViewById(R.id.starting_serial);
		final CheckBox manual_read_current_sensor_data = (CheckBox) view.findViewById(R.id.manual_read_current_sensor_data);
		final EditText smart_device_prefix = (EditText) view.findViewById(R.id.smart_device_prefix);
		if(stepMessages != null)
		{
			ListView stepMessagesList = (ListView) view.findViewById(R.id.step_messages_list);
			stepMessageListAdapter = new SetupSmartTrackListAdapter(stepMessages, this);
			stepMessagesList.setAdapter(stepMessageListAdapter);
		}
		// Float.toString renders 0 as "0.0".
		current_room_temp.setText(Float.toString(currentRoomTemp));
		starting_serial.setText(Integer.toString(startingSerial));
		// Places the cursor after the prefilled text so typing appends.
		current_room_temp.setSelection(current_room_temp.getText().length());
		starting_serial.setSelection(starting_serial.getText().length());
		smart_device_prefix.setSelection(smart_device_prefix.getText().length());
		manual_read_current_sensor_data.setChecked(isManualReadCurrentSensorData);

		// Limits typing to text that is, or can still become, three letters, a dash, two letters
		// and four digits.
		smart_device_prefix.setFilters(new InputFilter[]
		{
			new PartialRegexInputFilter("[A-Z]{3}-[A-Z]{2}[0-9]{4}")
		});
		smart_device_prefix.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// Black marks a complete match. Red marks text that is still only a partial match.
				if (s.toString().matches("[A-Z]{3}-[A-Z]{2}[0-9]{4}"))
				{
					smart_device_prefix.setTextColor(Color.BLACK);
				}
				else
				{
					smart_device_prefix.setTextColor(Color.RED);
				}
			}
		});
		
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				try
				{
					if((smart_device_prefix.getText().toString().length()!= 10) && smart_device_prefix.getCurrentTextColor()!= Color.BLACK)
					{
						sendUpdate("Smart Device Prefix is not valid.", true);
						return;
					}

					// Any empty field returns without parsing. The form values and previous state
					// stay as they were.
					if(TextUtils.isEmpty(current_room_temp.getText().toString())||TextUtils.isEmpty(starting_serial.getText())||TextUtils.isEmpty(smart_device_prefix.getText()))
					{
						return;
					}
					// Each confirmed manual setup starts with a fresh message list.
					stepMessages = new ArrayList<Message>();
					// A value that does not parse throws NumberFormatException. It is logged
					// below, and no record is built and no scan is started.
					currentRoomTemp = Float.parseFloat(current_room_temp.getText().toString());
					startingSerial = Integer.parseInt(starting_serial.getText().toString()); 
					isManualReadCurrentSensorData = manual_read_current_sensor_data.isChecked();
					
					// MAC address derived from the starting serial and a fixed base
					long derivedMac = startingSerial + Long.parseLong("1CCAE31EA070", 16); 
					// Long.toHexString gives lower-case digits with no separators and no leading
					// zeros.
					String derivedMacAddress = Long.toHexString(derivedMac);
					String serialPrefix = "";
					String startingSerialStr = String.valueOf(startingSerial);
					int startingSerialLen = startingSerialStr.length();
					// Left-pads the serial with zeros to 8 digits, so 1234 becomes "00001234".
					// Serials of 8 or more digits are left unchanged.
					for(int i = 0; i < 8 - startingSerialLen; i++)
					{
						serialPrefix += "0";
					}
					startingSerialStr =  serialPrefix + startingSerialStr;
					// For a prefix such as "ABC-DE1234", Model is "ABC-DE12", HwMajor is 3 and
					// HwMinor is 4. These substrings need at least 10 characters, or they throw
					// into the catch below.
					String val1 = smart_device_prefix.getText().toString().substring(0, 8);
					String val2 = smart_device_prefix.getText().toString().substring(8, 9);
					String val3 = smart_device_prefix.getText().toString().substring(9, 10);
					newDeviceInfoModel = new NewDeviceInfoModel();
					newDeviceInfoModel.MacAddress = derivedMacAddress;
					newDeviceInfoModel.Model = val1;
					newDeviceInfoModel.HwMajor = Integer.parseInt(val2);
					newDeviceInfoModel.HwMinor = Integer.parseInt(val3);
					newDeviceInfoModel.SerialNumber = startingSerialStr;
					
					// Only the serial and room temperature come from the form. The other readings
					// start at 0.
					serialSetupRecord = new SqLiteFactorySetupModel();
					serialSetupRecord.setSerialNumber(startingSerial);
					serialSetupRecord.setRoomTemperature(currentRoomTemp);
					serialSetupRecord.setRoomHumidity(0);
					serialSetupRecord.setRoomLight(0);
					serialSetupRecord.setRetrievedTemperature(0);
					serialSetupRecord.setRetrievedHumidity(0);
					serialSetupRecord.setRetrievedLight(0);
					
					if (dialog != null)
					{
						dialog.dismiss();
					}
					
					openScanDialog(newDeviceInfoModel.SerialNumber + ": " + getString(R.string.scanning_new_devices), ScanType.NewDevices);
				}
				catch(Exception e)
				{
					MyBugfender.Log.e(TAG, e);
				}
			}
		});
		
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				if (dialog != null)
				{
					try
					{
						dialog.dismiss();
					}
					catch(Exception e)
					{
						MyBugfender.Log.e(TAG, e);
					}
				}
			}
		});
		alert.show();
	}

	private void startFactorySetup()
	{
		if (connectionManager != null)
		{
			// As in the factory setup dialog, a non-zero state only disconnects, and setup has to
			// be started again.
			if (connectionManager.getConnectionState() != 0)
			{
				connectionManager.disconnect(false);
			}
			else
			{
				// The manual path takes serial, temperature and prefix from the user. The other
				// path asks the serial service for the next serial of setupDeviceType.
				if(isManualFactorySetup)
				{
					getManualSerialSetupInfo();
				}
				else
				{
					// When isFactorySetupNewProcess is true, this branch does nothing.
					if(!isFactorySetupNewProcess)
					{
						stepMessages = new ArrayList<Message>();
						serialNumberManager.getDeviceSerial(setupDeviceType, "false", new SerialNumberCallback());
					}
				}
			}
		}
	}

	private void imageCalibrationReadData()
	{
		// Nothing in this class clears the flag again after the read.
		isImageCalibration = true;
		FetchData(Commands.READ_CAMERA_SETTING, null);
	}

	private void imageCalibration() {
		// The current connection is dropped before the dialog is shown. The device is reconnected
		// only when the user chooses Take Picture.
		if (connectionManager != null)
			connectionManager.disconnect(false);

		// Entry 0 of lastCameraSettings is skipped. Entries 1 to 10 give the current values of the
		// ten spinners in spinnerType order, so the list needs at least 11 entries.
		String[] settings = new String[lastCameraSettings.size() - 1];
		int len = lastCameraSettings.size();
		for (int i = 1; i < len; i++) {
			settings[i - 1] = lastCameraSettings.get(i).Data;
		}

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setCancelable(false);
		alert.setTitle("Image Calibration");

		LayoutInflater inflater = getLayoutInflater();
		final View view = inflater.inflate(
				R.layout.image_calibration_input_dialog, null);

		String[] value1 = { "3", "4", "5" };
		String[] value2 = { "1", "2", "3", "4", "5" };
		String[] value3 = { "150", "200", "225", "250", "275", "300", "325",
				"350", "375", "400" };
		String[] value4 = { "7", "8", "9", "10", "11", "12", "13", "14", "15" };
		String[] value5 = { "8" };
		String[] value6 = { "1", "2", "3", "4" };
		String[] value7 = { "0", "1", "2", "3", "4" };

		int[] spinnerType = new int[] { R.id.brightness_spinner,
				R.id.contrast_spinner, R.id.saturation_spinner,
				R.id.shutterSpeed_spinner, R.id.cameraQuality_spinner,
				R.id.effect_spinner, R.id.lightMode_spinner,
				R.id.cameraClock_spinner, R.id.cdly_spinner,
				R.id.drive_spinner };

		int i = 0;
		// dataSource, spinnerType, dataTypeCollection and settings are matched by index.
		// Reordering one of them means reordering all of them.
		String[][] dataSource = { value1, value1, value2, value3, value4,
				value5, value6, value2, value2, value7 };
		Spinner spinner;
		String[] value;
		ArrayAdapter<String> adapter;
		int len1 = spinnerType.length;
		int position;
		for (; i < len1; i++) {
			spinner = (Spinner) view.findViewById(spinnerType[i]);
			value = dataSource[i];
			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, value);
			adapter.setDropDownViewResource(R.layout.spinner_layout);
			spinner.setAdapter(adapter);
			// If a stored value is not among the spinner's choices, getPosition returns -1.
			position = adapter.getPosition(settings[i]);
			spinner.setSelection(position);
		}

		// This is the field width written for each spinner. Shutter speed and the cdly value are
		// written as Short, and the rest as Byte.
		Class<?>[] dataTypeCollection = { Byte.class, Byte.class, Byte.class,
				Short.class, Byte.class, Byte.class, Byte.class, Byte.class,
				Short.class, Byte.class };

		alert.setView(view);

		alert.setPositiveButton("Take Picture", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				boolean exit;
				int len = spinnerType.length;
				for (int i = 0; i < len; i++) {
					exit = writeByte(dataTypeCollection[i], null,
							outputStream, Commands.SET_CAMERA_SETTING,
							(Spinner) view.findViewById(spinnerType[i]),
							isImageCalibration, "");
					// If any field fails to write, the whole input is abandoned and there is no
					// reconnect.
					if (!exit)
						return;
				}
				imageCalibrationInput = outputStream.toByteArray();
				// This flag is set before reconnecting, so the disconnect and reconnect sequence
				// knows to send imageCalibrationInput.
				isImageCalibrationFirstDisconnect = true;
				reconnectToLastDevice();
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				isImageCalibration = false;
			}
		});
		alert.show();
	}

	private void SetSHApn() {
		if (shApnPacketSequence == 0) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setCancelable(false);
			alert.setTitle(isForSetSHUrl ? "Set SH URL" : "Set SH APN");

			LayoutInflater inflater = getLayoutInflater();
			final View view = inflater.inflate(
					R.layout.distance_calibration_input_dialog, null);
			final Spinner spinner = (Spinner) view
					.findViewById(R.id.calibration_distance_value);

			((TextView) view.findViewById(R.id.input_title_sh_apn_label))
					.setText(isForSetSHUrl ? R.string.title_select_sh_url
							: R.string.title_select_sh_apn);
			view.findViewById(R.id.calibration_distance_value).setVisibility(
					View.GONE);
			view.findViewById(R.id.input_title_calibration).setVisibility(
					View.GONE);
			view.findViewById(R.id.sh_apn_row).setVisibility(View.VISIBLE);

			alert.setView(view);

			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					EditText editTxt = (EditText) view
							.findViewById(R.id.input_value_sh_apn);

					// Empty input sends nothing and clears the URL mode, so the next call defaults
					// back to APN.
					if (TextUtils.isEmpty(editTxt.getText())) {
						sendUpdate("Value can not be empty", true);
						isForSetSHUrl = false;
					} else {

						String txt = editTxt.getText().toString();

						if (Common.apnPacket == 0) {
							// Each packet carries up to 17 characters, so the count is computed
							// once from the full text, while no count is stored yet. For example,
							// 20 characters gives 20 / 17 = 1, plus 1 because 20 is neither 17 nor
							// 34, so 2 packets. Exactly 17 gives 1 and exactly 34 gives 2.
							Common.apnPacket = txt.length() / 17;

							if (txt.length() != 17 && txt.length() != 34)
								Common.apnPacket++;
						}

						// The chunks are queued in send order, and a later packet with sequence n
						// sends Common.apnList entry n - 1.
						switch (Common.apnPacket) {
						case 1:
							Common.apnList.add(txt);
							break;
						case 2:
							Common.apnList.add(txt.substring(0, 17));
							Common.apnList.add(txt.substring(17, txt.length()));
							break;
						case 3:
							Common.apnList.add(txt.substring(0, 17));
							Common.apnList.add(txt.substring(17, 34));
							Common.apnList.add(txt.substring(34, txt.length()));
							break;
						}

						try {
							outputStream.write(isForSetSHUrl ? 2 : 1);// = parameter for command (1 for APN packet, 2 for URL packet)
							// The first packet is a header holding the type, the packet count and
							// the total text length. The chunk text follows in later calls.
							outputStream.write(Common.apnPacket);
							outputStream.write(txt.length());
							
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// The sequence moves from 0 to 1 before the header goes out,
									// so the next call to this method takes the else branch and
									// sends chunk 1 instead of showing the dialog again.
									shApnPacketSequence++;
	
									final byte[] input = outputStream
											.toByteArray();
	
									FetchData(Commands.SET_SH_APN, input);
								}
							}, 1000);
	
						} catch (Exception e) {
							MyBugfender.Log.e(TAG, e);
						}
					}
				}
			});
			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					isForSetSHUrl = false;
				}
			});
			alert.show();
		} else {
			// Each chunk goes out after a 1000 ms delay. If the link has dropped, it reconnects to
			// the last device before writing.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (connectionManager != null
							&& !connectionManager.isReady()) {
						connect(lastConnectedSmartDevice);
						Utils.lastConnectedSmartDevice = lastConnectedSmartDevice;
					}

					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					byte[] input;
					try {
						outputStream.write(isForSetSHUrl ? 2 : 1);
						outputStream.write(shApnPacketSequence);
						String val = Common.apnList
								.get(shApnPacketSequence - 1);
						outputStream.write(val.getBytes());
						// The sequence is advanced before sending, so the next call sends the
						// following chunk.
						shApnPacketSequence++;
						input = outputStream.toByteArray();

						FetchData(Commands.SET_SH_APN, input);

					} catch (Exception e) {
						MyBugfender.Log.e(TAG, e);
					}
				}
			}, 1000);
		}
	}

	private void DistanceCalibration() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setCancelable(false);
		alert.setTitle(isSmartShelf ? "Calibrate Row" : "Distance Calibration");

		LayoutInflater inflater = getLayoutInflater();
		final View view = inflater.inflate(
				R.layout.distance_calibration_input_dialog, null);

		final int[] calibrationValue = new int[] { 10, 20, 30, 40, 50, 60, 70,
				80 };
		String[] calibrationString = new String[] { "Calibrate at 10cm",
				"Calibrate at 20cm", "Calibrate at 30cm", "Calibrate at 40cm",
				"Calibrate at 50cm", "Calibrate at 60cm", "Calibrate at 70cm",
				"Calibrate at 80cm" };

		final int[] rowCalibration = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
		String[] rowCalibrationString = new String[] {
		"At 1'st row",
				"At 2'nd row",
				"At 3'rd row",
				"At 4'th row",
				"At 5'th row",
				"At 6'th row",
				"At 7'th row",
				"At 8'th row",
				"At 9'th row",
				"At 10'th row",
		};

		Spinner spinner = (Spinner) view
				.findViewById(R.id.calibration_distance_value);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				isSmartShelf ? rowCalibrationString : calibrationString);
		adapter.setDropDownViewResource(R.layout.spinner_row);
		spinner.setAdapter(adapter);

		((TextView) view.findViewById(R.id.input_title_calibration))
				.setText(isSmartShelf ? R.string.title_select_calibration_row
						: R.string.title_calibration_distance);

		alert.setView(view);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

				Spinner spinner = (Spinner) view
						.findViewById(R.id.calibration_distance_value);

				// The label shown in the spinner is mapped back to its number through the parallel
				// string array, so each label list must stay in the same order as its value array.
				int value = isSmartShelf ? rowCalibration[Arrays.asList(
						rowCalibrationString).indexOf(
						spinner.getSelectedItem().toString())]
						: calibrationValue[Arrays.asList(calibrationString)
								.indexOf(spinner.getSelectedItem().toString())];

				try {// sub-command byte followed by the selected value as one byte
					outputStream.write(new byte[] { 1 });
					// Every offered value, at most 80, fits in one byte.
					byte distanceValue = (byte) value;
					ByteBuffer buff = ByteBuffer.allocate(1);
					buff.order(ByteOrder.LITTLE_ENDIAN);
					buff.put(distanceValue);
					outputStream.write(buff.array());
				} catch (Exception e) {
					MyBugfender.Log.e(TAG, e);
				}
				byte[] input = outputStream.toByteArray();

				FetchData(Commands.GET_DISTANCE, input);
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.show();
	}
    /**
     * Shows the 15 programming parameters for editing and, on Ok, packs them into one
     * SET_PROGRAMMING_PARAMETERS payload.
     */
    private void SetProgrammingParameter() {
        int len=lastProgrammingParameters.size();
        // Index i here matches index i in programmingParameterType and dataTypeCollection.
        String [] programmingParameters=new String[len-1];
        for (int i=1;i<len;i++)
        {
            programmingParameters[i-1]=lastProgrammingParameters.get(i).Data;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setTitle( "Set Programming parameters");
        final View view=getLayoutInflater().inflate(R.layout.pragramming_parameters_input_dialog, null);
        final int []programmingParameterType={R.id.start_up_temp_value,R.id.shut_down_temp_value,R.id.compressor_delay_value,R.id.high_temp_alarm_value,R.id.low_temp_alarm_value
                                                ,R.id.control_differential_value,R.id.defrosting_cycle_time_value,R.id.defrost_lasting_time_value,R.id.dripping_time_before_recooling_value
                                                ,R.id.defrost_mode_value,R.id.temp_on_display_value,R.id.forcible_refrigeration_temp_value
                                                ,R.id.temp_evaporator_to_stop_defrosting_value,R.id.fan_mode_value,R.id.fan_stop_temp_Value};
        // Parallel to programmingParameterType. Fields 0 and 1 are Short because their values are
        // sent times ten: 110.0 becomes 1100, which does not fit in a Byte.
        final Class<?>[] dataTypeCollection={Short.class,Short.class,Byte.class,Byte.class,Byte.class,Byte.class,Byte.class,Byte.class,Byte.class,Byte.class,Byte.class,Byte.class,Byte.class,Byte.class,Byte.class};
        String[] defrostmodeItems = new String[]{"Electrical heating","Thermal-air"};
        String[] tempOnDisplayItems = new String[]{"Real-Time temp","Temp before defrosting"};
        String[] fanModeItems = new String[]{"Working with compressor and fan stop temp","Working fan stop temp"};
        final String   [][] spinnerItems=new String[][]{defrostmodeItems,tempOnDisplayItems,fanModeItems};

        for (int i=0;i<programmingParameterType.length;i++)
        {

            // Defrost mode, temp on display and fan mode are chosen from spinners

            if(i==9||i==10||i==13)

            {

                final Spinner spinner=view.findViewById(programmingParameterType[i]);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                        (i==9?spinnerItems[0]:i==10?spinnerItems[1]:spinnerItems[2]));
                adapter.setDropDownViewResource(R.layout.spinner_row);
                spinner.setAdapter(adapter);
                // indexOf compares whole strings, so the stored Data must equal one of the item
                // texts exactly to be preselected.
                spinner.setSelection(Arrays.asList((i==9?defrostmodeItems:i==10?tempOnDisplayItems:fanModeItems)).indexOf(programmingParameters[i]));

            }
            else
            {
                final EditText field = (EditText) view.findViewById(programmingParameterType[i]);
                field.setInputType(i == 0 || i==1|| i == 5 ? InputType.TYPE_NUMBER_FLAG_DECIMAL : i==14||i==11 ? InputType.TYPE_NUMBER_FLAG_SIGNED : InputType.TYPE_CLASS_NUMBER);
                if (i == 0 || i==1) {
                    field.setSelection(field.getText().length());
                    // Allows an optional minus sign, digits and at most one decimal place.
                    field.setFilters(new InputFilter[]{new PartialRegexInputFilter("-?[0-9]+(\\.[0-9]?)?")});
                    field.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            // The filter also lets partial text through, so the colour shows
                            // whether the current text is a complete value.
                            if (s.toString().matches("-?[0-9]+(\\.[0-9]?)?")) {
                                // good to go. Use the default color
                                field.setTextColor(Color.BLACK);
                            } else {
                                // bad case. set your color to indicate error.
                                field.setTextColor(Color.RED);
                            }
                        }
                    });
                }

                else if (i == 2 || i == 8) {
                    field.setFilters(new InputFilter[]{new InputFilterMinMax(0, 20)});
                }
                else if (i == 3 || i == 4) {
                    field.setFilters(new InputFilter[]{new InputFilterMinMax(0, 50)});
                }

                else if (i == 5) {
                    field.setSelection(field.getText().length());
                    field.setFilters(new InputFilter[]{new PartialRegexInputFilter("-?[0-9]+(\\.[0-9]?)?")});
                    field.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            if (s.toString().matches("-?[0-9]+(\\.[0-9]?)?")) {
                                // good to go. Use the default color
                                field.setTextColor(Color.BLACK);
                            } else {
                                // bad case. set your color to indicate error.
                                field.setTextColor(Color.RED);
                            }
                        }
                    });
                } else if (i == 6 || i == 7) {
                    field.setFilters(new InputFilter[]{new InputFilterMinMax(0, 99)});
                }
                ((TextView) view.findViewById(programmingParameterType[i])).setText(programmingParameters[i]);

            }
        }



        alert.setView(view);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // Starts the payload. If any writeByte call returns false, the handler returns and
                // nothing is sent.
                if (writeByte(Byte.class,null,outputStream, Commands.SET_PROGRAMMING_PARAMETERS, null, false, "0"))
                {

                    int len = programmingParameterType.length;
                    // Values are written in field order, so the byte order follows
                    // programmingParameterType.
                    for (int i = 0; i < len; i++){

                        if(i==9||i==10||i==13)
                        {
                            final Spinner spinner=view.findViewById(programmingParameterType[i]);
                            // Sends the item's position, not its text. For example, "Thermal-air"
                            // is sent as 1.
                            int index=Arrays.asList((i==9?defrostmodeItems:i==10?tempOnDisplayItems:fanModeItems)).indexOf(spinner.getSelectedItem().toString());
                         if(!writeByte(dataTypeCollection[i],null, outputStream, Commands.SET_PROGRAMMING_PARAMETERS, null,false, Integer.toString(index),i))
                            return;

                        }
                        else {
                            EditText inputText = (EditText) view.findViewById(programmingParameterType[i]);

                            if (i == 0 || i == 1) {
                                double d = Double.parseDouble(inputText.getText().toString());
                                int val = (int) d;
                                // Only the integer part is range-checked, and the cast truncates
                                // toward zero. "110.9" passes as 110 and "-50.9" passes as -50.
                                if (val < -50 || val > 110) {

                                    if (i == 0) {
                                        sendUpdate("Check Start up temp value it should -50 to110", true);
                                    } else {
                                        sendUpdate("Check shut down temp value it should -50 to110", true);
                                    }
                                    return;
                                }
                                // One decimal place is kept by scaling: "-4.5" is sent as -45 and
                                // "110.9" as 1109.
                                val = (int) (d * 10);
                                if (!writeByte(dataTypeCollection[i], inputText, outputStream, Commands.SET_PROGRAMMING_PARAMETERS, null,false, Integer.toString(val), i))
                                    return;
                            }
                            else  if (i == 5) {
                                double d = Double.parseDouble(inputText.getText().toString());
                                int val = (int) d;
                                if (val < -10 || val > 10)
                                {
                                    sendUpdate("Check shut down temp value it should -10 to10", true);
                                    return;
                                }
                                // Same scaling as fields 0 and 1: "2.5" is sent as 25. The range
                                // keeps the result within -109 to 109, which fits a Byte.
                                val = (int) (d * 10);
                                if (!writeByte(dataTypeCollection[i], inputText, outputStream, Commands.SET_PROGRAMMING_PARAMETERS, null,false, Integer.toString(val), i))
                                    return;
                            }
                            else  if (i == 14) {
                                double d = Double.parseDouble(inputText.getText().toString());
                                // This field is not scaled, so any decimal part is truncated:
                                // "25.7" is sent as 25.
                                int val = (int) d;
                                 if (val < -40 || val > 110)
                                {
                                    sendUpdate("Check shut down temp value it should -40 to110", true);
                                    return;
                                }
                                if (!writeByte(dataTypeCollection[i], inputText, outputStream, Commands.SET_PROGRAMMING_PARAMETERS, null,false, Integer.toString(val), i))
                                    return;
                            }else  if (i == 11 ) {

                                double d = Double.parseDouble(inputText.getText().toString());
                                int val = (int) d;
                                if (val < -50 || val > 110)
                                {
                                    sendUpdate("Check shut down temp value it should -50 to110", true);
                                    return;
                                }
                                if (!writeByte(dataTypeCollection[i], inputText, outputStream, Commands.SET_PROGRAMMING_PARAMETERS, null,false, Integer.toString(val), i))
                                    return;
                            }
                            else {
                                // The remaining fields pass the EditText itself with empty value
                                // text.
                                if (!writeByte(dataTypeCollection[i], inputText, outputStream, Commands.SET_PROGRAMMING_PARAMETERS, null, false,"", i))

                                    return;
                            }

                        }
                    }

                    byte[] input = outputStream.toByteArray();
                    FetchData(Commands.SET_PROGRAMMING_PARAMETERS, input);
                }
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {


            }
        });
        alert.show();
    }
    /**
     * Runs in two steps chosen by `message`. When it is null, serials are entered; otherwise the
     * entered pair is looked up and confirmed. Each step reopens this method to move on or go
     * back.
     */
    private void installDevice() {
        if (connectionManager != null) {
            // Drops any current device connection before a new installation starts.
            connectionManager.disconnect(false);
        }

        // Dialog to enter the asset serial and the smart device serial
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.activity_barcode_scan, null);

        alert.setTitle("Install");
        alert.setView(view);

        assetSerialTxt = (EditText) view.findViewById(R.id.assestSerialTxt);
        smartDeviceTxt = (EditText) view.findViewById(R.id.smartDeviceTxt);

        // The fields outlive the dialog, so previous entries are shown again when the dialog
        // reopens.
        assetSerialTxt.setText(installationAssetSerial); // already entered so redisplay
        smartDeviceTxt.setText(deviceSerialToAutoConnect);

        if(message==null) {
            alert.setPositiveButton("Configure", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Saved before validation so the retry dialog shows the same text.
                    installationAssetSerial = assetSerialTxt.getText().toString();
                    deviceSerialToAutoConnect = smartDeviceTxt.getText().toString();
                    String msg = null;
                    if (installationAssetSerial.length() < 4) {
                        msg = "Incomplete asset serial#";
                    } else if (deviceSerialToAutoConnect.length() < 5 || deviceSerialToAutoConnect.length() > 8) {
                        msg = "Incomplete smart device serial#. Must be 8 characters";
                    }
                    if (msg != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DashBoardActivity.this);
                        builder.setMessage(msg);
                        // Both buttons reopen the entry step with the saved values.
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                installDevice();
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                installDevice();
                            }
                        });
                        builder.show();
                    } else {
                        // Any non-null value switches the next call to the confirmation step.
                        message = "device exist";
                        installDevice();

                    }
                }
            });
            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            });
            alert.show();
        }
        else
        {
            message=null;
            // In the confirmation step the serials are read-only; Cancel goes back to the entry
            // step, where they can be edited.
            assetSerialTxt.setEnabled(false);
            smartDeviceTxt.setEnabled(false);
            confirm_message=(TextView) view.findViewById(R.id.install_confirm_message);
            confirm_message.setText("Do you want to continue?");
            String where = " SerialNumber = ?";
            where += " AND SmartDeviceSerialNumber = ?";

            SqLiteAssetDeviceModel assetDevice = new SqLiteAssetDeviceModel();
            // Matches on both serials together; only the first row found is shown.
            List<SqLiteAssetDeviceModel> data = assetDevice.load(getApplicationContext(), where, new String[]{installationAssetSerial, deviceSerialToAutoConnect});

            String tagNumber = null;
            if (data.size() > 0) {
                SqLiteAssetDeviceModel record = data.get(0);
                install_cooler=(TextView) view.findViewById(R.id.install_cooler);
                install_tag_number=(TextView) view.findViewById(R.id.install_tag_number);
                install_smart_device=(TextView) view.findViewById(R.id.install_smart_device);
                install_gateway=(TextView) view.findViewById(R.id.install_gateway);
                install_coordinates=(TextView) view.findViewById(R.id.install_coordinates);
                install_location=(TextView) view.findViewById(R.id.install_location);
                install_address=(TextView) view.findViewById(R.id.install_address);
                install_city=(TextView) view.findViewById(R.id.install_city);
                install_state=(TextView) view.findViewById(R.id.install_state);
                install_country=(TextView) view.findViewById(R.id.install_country);
                String install_cooler_detail=record.getSerialNumber();
                if(record.getAssetType()!=null&&record.getAssetType().length()>0) {
                    install_cooler_detail += " (" + record.getAssetType() + ")";
                }
                // tagNumber stays null when the tag is empty, and setText(null) leaves the view
                // blank.
                if(record.getTagNumber().length()>0) {
                    tagNumber = " (" + record.getTagNumber() + ")";
                }

                String smartDeviceDetail=record.getSmartDeviceSerial();
                if(record.getSmartDeviceType()!=null&&record.getSmartDeviceType().length()>0) {
                    smartDeviceDetail+=" (" + record.getSmartDeviceType() + ")";
                }

                String gateway=record.getGatewaySerial();
                if(record.getGatewayType()!=null&&record.getGatewayType().length()>0) {
                    gateway+=" (" + record.getGatewayType() + ")";
                }
                String address=record.getStreet();
                if(record.getStreet2()!=null&&record.getStreet2().length()>0) {
                    address +=","+ record.getStreet2()+"";
                }
                if(record.getStreet3()!=null&&record.getStreet3().length()>0) {
                    address += ","+record.getStreet3()+"";
                }
                install_cooler.setText(install_cooler_detail);
                install_tag_number.setText(tagNumber);
                install_smart_device.setText(smartDeviceDetail);
               install_gateway.setText(gateway);
                install_coordinates.setText(Double.toString(record.getLatitude())+"/"+Double.toString(record.getLongitude()));
                install_location.setText(record.getLocation());
                install_address.setText(address);
                install_city.setText(record.getCity());
                install_state.setText(record.getState());
                install_country.setText(record.getCountry());

                alert.setTitle("Installation Device already exists");
                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        startInstallation();
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        installDevice();
                    }
                });
                alert.show();

            } else {
                message=null;
                alert.setTitle("Installation Device does not already exists.");
                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        startInstallation();
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        installDevice();
                    }
                });
                alert.show();
            }
        }
    }

    /**
     * Start the installation process scanning for the device to install
     */
    private void startInstallation() {
        // A fresh message list for each installation, created before the scan starts.
        stepMessages = new ArrayList<>();

        isInstalling = true;

        // The scan for smart devices begins here, using the serial entered in the install dialog.
        openScanDialog(deviceSerialToAutoConnect + ": " + getString(R.string.scanning_ble_tags), ScanType.SmartDevices);
    }
   /**
    * Opens the barcode/QR scanner for the asset serial. Its result comes back with request code 5.
    */
   public void handleAssetBarScanner(View v)
    {
        int WidthSize = this.getResources().getDisplayMetrics().widthPixels;
        // For example, a 1080 x 1920 screen gives 720 and 914.
        WidthSize=(int)(WidthSize/1.5f);
        int HeightSize = this.getResources().getDisplayMetrics().heightPixels;
        HeightSize=(int)(HeightSize/2.1f);
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.setAction("eu.michalu.SCAN");
        // The scanner is started only when some activity can handle the intent; otherwise a toast
        // is shown.
        if (isIntentAvailable(this, intent)) {

                intent.putExtra("SCAN_MODE", "BARCODES_QR_CODE_MODE");
                intent.putExtra("SCAN_WIDTH", HeightSize);
                intent.putExtra("SCAN_HEIGHT", WidthSize);
                intent.putExtra("PROMPT_MESSAGE","Place a Barcode or QR inside rectangle to scan it");
                intent.putExtra("RESULT_DISPLAY_DURATION_MS", 0L);
                intent.putExtra("CHARACTER_SET", StandardCharsets.UTF_8.displayName());
                startActivityForResult(intent, 5);

        }
        else {
            Toast.makeText(this,"Scanner is not available.",Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Same as handleAssetBarScanner but for the smart device serial, returned with request code 6.
     */
    public void handleSmartDeviceScanner(View v)
    {
        int WidthSize = this.getResources().getDisplayMetrics().widthPixels;
        WidthSize=(int)(WidthSize/1.5f);
        int HeightSize = this.getResources().getDisplayMetrics().heightPixels;
        HeightSize=(int)(HeightSize/2.1f);
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.setAction("eu.michalu.SCAN");
        if (isIntentAvailable(this, intent)) {
            intent.putExtra("SCAN_MODE", "BARCODES_QR_CODE_MODE");
            intent.putExtra("SCAN_WIDTH", HeightSize);
            intent.putExtra("SCAN_HEIGHT", WidthSize);
            intent.putExtra("PROMPT_MESSAGE","Place a Barcode or QR inside rectangle to scan it");
            intent.putExtra("RESULT_DISPLAY_DURATION_MS", 0L);
            intent.putExtra("CHARACTER_SET", StandardCharsets.UTF_8.displayName());
        startActivityForResult(intent, 6);}


        else {
            Toast.makeText(this,"Scanner is not available.",Toast.LENGTH_LONG).show();
        }
    }
    /**
     * MATCH_DEFAULT_ONLY limits the check to activities that declare CATEGORY_DEFAULT, the same
     * set that startActivity resolves against.
     */
    public static boolean isIntentAvailable(Context ctx, Intent intent) {
        final PackageManager packageManager = ctx.getPackageManager();
        final List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity matches.
        return list.size() > 0;
    }

    @Override
    protected void onStart() {
        super.onStart();

        final String Action_Scan = "Scan";

        // onStart runs every time the activity becomes visible, so the scan dialog opens again on
        // each start while the launching intent still carries Action=Scan.
        String action = getIntent().getStringExtra("Action");
        if (action != null && action.equals(Action_Scan)) {
            openScanDialog(getString(R.string.scanning_ble_tags), ScanType.SmartDevices);
        }

    }

    /**
     * Passes null as the last argument of the full overload.
     */
    private void showInputCommand(Commands command, String title, String[] label, int[] inputType, Class<?>[] dataType) {
        showInputCommand(command, title, label, inputType, dataType, null);
    }

    /**
     * Shows one dialog row per label, using up to 10 rows. label, inputType and dataType run in
     * parallel and need at least label.length entries. defaults may be null or shorter, except for
     * SET_WATER_METER_CONFIG, which reads defaults[0]. On Ok the fields are checked and written as
     * bytes, then passed to FetchData.
     */
    @SuppressLint("InflateParams")
    private void showInputCommand(final Commands command, String title, final String[] label, int[] inputType, final Class<?>[] dataType, final String[] defaults) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(title);

        final View view = getLayoutInflater().inflate(R.layout.command_input_dialog, null);

        final int[] rowIds = new int[]{
                R.id.row1,
                R.id.row2,
                R.id.row3,
                R.id.row4,
                R.id.row5,
                R.id.row6,
                R.id.row7,
                R.id.row8,
                R.id.row9,
                R.id.row10
        };

        final int[] labelIds = new int[]{
                R.id.input1_title,
                R.id.input2_title,
                R.id.input3_title,
                R.id.input4_title,
                R.id.input5_title,
                R.id.input6_title,
                R.id.input7_title,
                R.id.input8_title,
                R.id.input9_title,
                R.id.input10_title
        };
        final int[] inputIds = new int[]{
                R.id.input1_value,
                R.id.input2_value,
                R.id.input3_value,
                R.id.input4_value,
                R.id.input5_value,
                R.id.input6_value,
                R.id.input7_value,
                R.id.input8_value,
                R.id.input9_value,
                R.id.input10_value
        };
        // These label texts decide which fields get the interval range checks.
        String[] sh_APN_Min_Max_Value_Coolection = {
                "GPRS Interval",
                "GPS Interval",
                "Health Interval",
                "GPS without motion Interval",
                "GPS with motion Interval"
        };

        final EditText input1 = (EditText) view.findViewById(inputIds[0]);
        final TextView input1Label = (TextView) view.findViewById(labelIds[0]);


        //for SET_MAC_ADDRESS set limit to enter only 12 digits
        if (command == Commands.SET_MAC_ADDRESS) {
            input1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        }

        //for SET_SERIAL_NUMBER limit the input length to 14
        if (command == Commands.SET_SERIAL_NUMBER) {
            input1.setFilters(Common.getFilter(14));
        }

        if (command == Commands.SET_ENERGY_METER_CALIBRATION) {
            input1Label.setVisibility(View.GONE);
            input1.setVisibility(View.GONE);
        }
        if (command == Commands.SET_WATER_METER_CONFIG) {
            input1Label.setVisibility(View.GONE);
            input1.setVisibility(View.GONE);
        }
        if (command == Commands.SET_SH_APN)
        {
            input1Label.setVisibility(View.GONE);
            input1.setVisibility(View.GONE);
        }


        if (command == Commands.SET_CHANGE_PASSWORD) {
            input1.setFilters(Common.getFilter(16));
            input1.setInputType(inputType[0] | InputType.TYPE_CLASS_TEXT);
            input1.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        for (int i = 0; i < label.length; i++) {
            // For water meter config the first row stays hidden and is only filled with its
            // default, but its value is still written when Ok is pressed.
            if (command == Commands.SET_WATER_METER_CONFIG && i == 0) {
                EditText field = (EditText) view.findViewById(inputIds[i]);
                field.setText(defaults[i]);
            } else {
                // More than 10 labels would run past the id arrays.
                view.findViewById(rowIds[i]).setVisibility(View.VISIBLE);
                final EditText field = (EditText) view.findViewById(inputIds[i]);
                field.setInputType(inputType[i]);
                if (command == Commands.SET_SERIAL_NUMBER && i == 0) {
                    field.setSelection(field.getText().length());

                    // setFilters replaces the earlier filters, so for this field the length filter
                    // of 14 set on input1 is no longer active and only the pattern limits it to 8
                    // characters.
                    field.setFilters(new InputFilter[]{new PartialRegexInputFilter("[A-Z]{3}-[A-Z]{2}[0-9]{2}")});

                    // black when the model matches the full pattern, red otherwise
                    field.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) { }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                        @Override
                        public void afterTextChanged(Editable s)
                        {
                            if(s.toString().matches("[A-Z]{3}-[A-Z]{2}[0-9]{2}")){
                                field.setTextColor(Color.BLACK);
                            }
                            else{
                                field.setTextColor(Color.RED);
                            }
                        }
                    });

                }

                if (command == Commands.SET_IBEACON_UUID) {
                    field.setSelection(field.getText().length());
                    Common.HexValidator(field);
                }

                //for SET_SERIAL_NUMBER hardware major and minor fields. Allow 0-9 numbers
                if (command == Commands.SET_SERIAL_NUMBER && (i == 1 || i == 2)) {
                    // Keeps each HW field to a single digit, which the name layout and the
                    // character-code conversion both depend on.
                    field.setFilters(new InputFilter[]{new InputFilterMinMax("0", "9")});
                }

                if (command == Commands.SET_WATER_METER_CONFIG) {
                    if (i == 1 || i == 2) {
                        // Limits these fields to 0 to 320, and the next two to 0 to 240.
                        field.setFilters(new InputFilter[]{new InputFilterMinMax("0", "320")});
                    }
                    if (i == 3 || i == 4) {
                        field.setFilters(new InputFilter[]{new InputFilterMinMax("0", "240")});
                    }
                } else if (command == Commands.SET_GPS_LOCATION) {
                    field.setFilters(Common.getFilter(6));
                }

                if (defaults != null && defaults.length > i) {
                    field.setText(defaults[i]);
                }

                ((TextView) view.findViewById(labelIds[i])).setText(label[i]);
            }
        }

        alert.setView(view);

        alert.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {

                            // The display text is set before the value is written, so it changes
                            // even if writing fails.
                            if (command == Commands.SET_REAL_TIME_CLOCK) {
                                EditText inputText = (EditText) view.findViewById(inputIds[0]);
                                String msg = inputText.getText().toString();
                                msg += " at " + getCurrentDate(Calendar.getInstance().getTimeInMillis(), "MM/dd/yyyy hh:mm:ss a");
                                mDisplayDateTime.setText(msg);
                            }

                            if (command == Commands.SET_IBEACON_UUID) {
                                EditText inputText = (EditText) view.findViewById(inputIds[0]);
                                String value = inputText.getText().toString();
                                // Only lengths under 32 are rejected. Dashes are allowed and are
                                // removed before conversion.
                                if (value.length() < 32) {
                                    sendUpdate("Value should contains 32 Character", true);
                                    return;
                                }
                            }


                            // Range checks run only when the third label is one of the interval
                            // names. Each field is matched by its exact label text.
                            if (command == Commands.SET_SH_APN && Arrays.asList(sh_APN_Min_Max_Value_Coolection).indexOf(label[2]) > -1) {
                                for (int i = 0; i < label.length; i++) {
                                    EditText inputText = (EditText) view.findViewById(inputIds[i]);

                                    if (Arrays.asList(sh_APN_Min_Max_Value_Coolection).indexOf(label[i]) > -1) {
                                        int val;
                                        if (inputText.getText().toString().length() == 0)
                                        {
                                            val = 0;
                                        }
                                        else
                                        {
                                            // Non-numeric text throws here. The outer catch logs
                                            // it and the dialog closes with nothing sent.
                                            val = Integer.parseInt(inputText.getText().toString());
                                        }
                                        // On second- and third-generation SmartHubs the field at
                                        // index 3 ends the checks. An empty value is shown as "0",
                                        // and later fields are not checked.
                                        if (deviceType == SmartDeviceType.SecondGenerationSmartHub && i == 3)
                                        {
                                            if (val == 0)
                                            {
                                                inputText.setText("0");
                                            }
                                            break;
                                        }
                                        if (deviceType == SmartDeviceType.ThirdGenerationSmartHub && i == 3)
                                        {
                                            if (val == 0)
                                            {
                                                inputText.setText("0");
                                            }
                                            break;
                                        }
                                        if (inputText.getText().toString().length() == 0)
                                        {
                                            sendUpdate(label[i] + " can not be empty", true);
                                            return;
                                        }
                                        if (label[i].equals("GPS with motion Interval"))
                                        {
                                            // "GPS with motion Interval" allows 2 to 1440. Every
                                            // other interval label allows 10 to 1440.
                                            if (val < 2 || val > 1440)
                                            {
                                                sendUpdate(label[i] + "should be between 2 and 1440", true);
                                                return;

                                            }
                                        }
                                        else
                                        {
                                            if (val < 10 || val > 1440)
                                            {
                                                sendUpdate(label[i] + "should be between 10 and 1440", true);
                                                return;

                                            }
                                        }
                                    }
                                }
                            }

                            else if (command == Commands.SET_SERIAL_NUMBER && isDevieSerialEdited)
                            {
                                String deviceName = "";
                                // The flag is cleared before any check runs, so after a failed
                                // check the next Ok for this command goes to the generic write
                                // path below unless the flag is set again.
                                isDevieSerialEdited = false;

                                // The save button is enabled before the checks below, so it stays
                                // enabled even if one of them fails.
                                saveButton.setEnabled(true);

                                for (int i = 0; i < label.length; i++) {
                                    EditText inputText = (EditText) view.findViewById(inputIds[i]);

                                    //for model
                                    //check if mModel length == 8 or the text matched the pattern
                                    if (i == 0) {
                                        // The text colour is set by the watcher above, so black
                                        // means the model fully matched the pattern.
                                        if (inputText.getText().toString().length() != 8 && inputText.getCurrentTextColor() != Color.BLACK)
                                        {
                                            sendUpdate("Smart Device Model is not valid.", true);
                                            return;
                                        }
                                    }
                                    //for hardware major
                                    //check if input exists or not
                                    else if (i == 1) {
                                        if (inputText.getText().toString().length() != 0) {
                                            try {
                                                Integer.parseInt(inputText.getText().toString());
                                            } catch (Exception ex) {

                                                sendUpdate("Smart Device HW Major is not valid.", true);
                                                MyBugfender.Log.e(TAG, ex);
                                                return;
                                            }
                                        } else {
                                            sendUpdate("Smart Device HW Major is not valid.", true);
                                            return;
                                        }
                                    }
                                    //for hardware minor
                                    //check if input exists or not
                                    else if (i == 2) {
                                        if (inputText.getText().toString().length() != 0) {
                                            try {
                                                Integer.parseInt(inputText.getText().toString());
                                            } catch (Exception ex) {
                                                sendUpdate("Smart Device HW Minor is not valid.", true);
                                                MyBugfender.Log.e(TAG, ex);
                                                return;
                                            }
                                        } else {
                                            sendUpdate("Smart Device HW Minor is not valid.", true);
                                            return;
                                        }
                                    }

                                    //for starting serial
                                    //if serial is in last index
                                    if (i == label.length - 1) {
                                        //pad the starting serial with leading 0 until its length is 8

                                        String z = "";
                                        String startingSerialStr = String.valueOf(inputText.getText().toString());
                                        int startingSerialLen = startingSerialStr.length();
                                        // Pads only up to 8 and never truncates. For example "42"
                                        // becomes "00000042", and a 9-digit serial stays as it is.
                                        for (int k = 0; k < 8 - startingSerialLen; k++) {
                                            z += "0";
                                        }
                                        startingSerialStr = z + startingSerialStr;

                                        //append with current serial
                                        deviceName += startingSerialStr;

                                        //set it in the button
                                        deviceSerialButton.setText(deviceName);

                                        int startingSerialInt = 0;
                                        try {
                                            // An empty or non-numeric serial leaves 0 here, so the
                                            // MAC is the base value alone while the button still
                                            // shows the padded text.
                                            startingSerialInt = Integer.parseInt(inputText.getText().toString());
                                        } catch (NumberFormatException ex) {
                                        }

                                        //derive the mac address from the starting serial and convert it to hex
                                        long macAddress = startingSerialInt + 31657719406704L;
                                        // toHexString gives lowercase digits with no leading zeros
                                        // and no fixed width.
                                        String macAddressInHex = Long.toHexString(macAddress);

                                        //swap the case of every letter
                                        String abc = macAddressInHex;

                                        StringBuilder s = new StringBuilder(abc);
                                        // Letters from toHexString are all lowercase, so the swap
                                        // upper-cases them and leaves digits alone. For example
                                        // "1a2b" becomes "1A2B", and the loop below turns that
                                        // into "1A:2B".
                                        for (int len = 0; len < s.length(); len++) {
                                            char c = s.charAt(len);
                                            if(Character.isLowerCase(c)) {
                                                s.setCharAt(len, Character.toUpperCase(c));
                                            }
                                            else{
                                                s.setCharAt(len, Character.toLowerCase(c));
                                            }
                                        }

                                        //colon separate
                                        String finalHex = "";
                                        // Splits the string into pairs of digits, so the layout
                                        // depends on the digit count being even.
                                        for (int k = 0; k < s.toString().length(); k += 2) {
                                            if (finalHex.isEmpty()) {
                                                finalHex = s.toString().substring(k, k + 2);
                                            } else {
                                                finalHex = finalHex + ":" + s.toString().substring(k, k + 2);
                                            }
                                        }

                                        //set in the text view
                                        deviceMacTxt.setText(finalHex);

                                        // The name is model (8 characters, the full pattern
                                        // length) + HW major (1 digit) + HW minor (1 digit) +
                                        // padded serial. For example "ABC-DE12" + "1" + "2" +
                                        // "00000042" gives major "1", minor "2" and serial
                                        // "00000042".
                                        String mModel = deviceName.substring(0, 8);
                                        String mHwMajor = deviceName.substring(8, 9);
                                        String mHwMinor = deviceName.substring(9, 10);
                                        String mSerialNumber = deviceName.substring(10);

                                        //store the derived device info
                                        newDeviceInfoModel = new NewDeviceInfoModel();
                                        newDeviceInfoModel.MacAddress = macAddressInHex;
                                        newDeviceInfoModel.Model = mModel;
                                        newDeviceInfoModel.HwMajor = Integer.parseInt(mHwMajor);
                                        newDeviceInfoModel.HwMinor = Integer.parseInt(mHwMinor);
                                        newDeviceInfoModel.SerialNumber = mSerialNumber;
                                    }
                                    else {
                                        deviceName += inputText.getText().toString();
                                    }
                                }
                                // This branch only updates the fields and the screen. Nothing is
                                // written to the device here.
                                return;
                            }

                            // The bytes are written in field order. The interval path above also
                            // ends up here once its checks pass.
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                            boolean isForCalibratedVoltage = false;
                            for (int i = 0; i < label.length; i++) {
                                EditText inputText = (EditText) view.findViewById(inputIds[i]);


                                // Only SET_MAC_ADDRESS is checked. A failed check shows an alert
                                // and sends nothing.
                                if (validateMac(inputText, command) == false) {
                                    return;
                                }

                                // A first field of "0" switches to calibrated-voltage mode. Every
                                // field is then also queued in
                                // Utils.setCalibrationRequestParameter, and the last field is left
                                // out of the bytes sent.
                                if (command == Commands.SET_ENERGY_METER_CALIBRATION && i == 0 && inputText.getText().toString().equals("0")) {
                                    isForCalibratedVoltage = true;
                                    isForCalibrationProcess = true;
                                }

                                if (isForCalibratedVoltage) {
                                    Utils.setCalibrationRequestParameter.add(inputText.getText().toString());
                                    if (i + 1 != label.length) {
                                        if (!writeByte(dataType[i], inputText, outputStream, command, null, false, "", i)) {
                                            return;
                                        }
                                    }
                                } else {
                                    if (!writeByte(dataType[i], inputText, outputStream, command, null, false, "", i)) {
                                        return;
                                    }
                                }
                            }
                            byte[] input = outputStream.toByteArray();
                            FetchData(command, input);
                        } catch (Exception ex) {
                            MyBugfender.Log.e(TAG, ex);
                        }
                    }
                });

        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

        alert.show();
        // Fills the first field with the current time in the default zone and puts the cursor at
        // its end.
        if (command == Commands.SET_REAL_TIME_CLOCK) {
            String val = DateUtils.getDate(System.currentTimeMillis() / 1000, TimeZone.getDefault());
            input1.setText(val);
            input1.setSelection(val.length());
        }
    }

    public boolean validateMac(EditText inputText, Commands command) {
        boolean isValidate = false;
        if (Commands.SET_MAC_ADDRESS == command) {
            int inputValueLen = inputText.getText().toString().length();
            // The filter caps the field at 12 characters, so only exactly 12, which is 6 bytes of
            // hex, passes.
            if (inputValueLen == 0 || (inputValueLen < 12)) {
                Common.showAlertDialog(getString(R.string.mac_address),getString(R.string.mac_address_valid_mag), this,false);
                return isValidate;
            }
        }
        isValidate = true;
        return isValidate;
    }

    public static boolean writeByte(Class<?> dataTypeCollection, EditText inputText, ByteArrayOutputStream outputStream, Commands command, Spinner inputSpinner, boolean isImageCalibrationCommand, String calibrationValue) {
        // A fieldCounter of -1 never matches the HW major and minor positions, so no
        // character-code conversion happens.
        return writeByte(dataTypeCollection, inputText, outputStream, command, inputSpinner, isImageCalibrationCommand, calibrationValue, -1);
    }

    public static boolean writeByte(Class<?> dataType, EditText inputText, ByteArrayOutputStream outputStream, Commands command, Spinner inputSpinner, boolean isImageCalibrationCommand, String calibrationValue, int fieldCounter) {
        try {

            // An empty string means the value is read from the spinner or the text field. Any
            // other string is written as given.
            if (calibrationValue == "") {
                if (isImageCalibrationCommand) {
                    calibrationValue = inputSpinner.getSelectedItem().toString();
                } else {
                    calibrationValue = inputText.getText().toString();

                    //for serial number
                    //for the hardware major and minor fields store the ascii value
                    if (command == Commands.SET_SERIAL_NUMBER && (fieldCounter == 1 || fieldCounter == 2)) {
                        //store the ascii value
                        int intValue = (int) calibrationValue.charAt(0);
                        calibrationValue = Integer.toString(intValue);
                    }
                }
            }
            // Written as 4 bytes, low byte first, so 1.0 gives 00 00 80 3F.
            if (dataType == Float.class) {
                float floatValue = Float.parseFloat(calibrationValue);
                ByteBuffer buffer = ByteBuffer.allocate(4);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.putFloat(floatValue);
                outputStream.write(buffer.array());
            } else if (dataType == Integer.class) {
                if (command == Commands.DELETE_IMAGE || command == Commands.READ_IMAGE_SPECIFIC_SEQUENCE) {
                    outputStream.write(Common.getIntBytes(Integer.parseInt(calibrationValue)));
                } else {
                    // Written as 4 bytes, low byte first, so 1 gives 01 00 00 00.
                    int intValue = Integer.parseInt(calibrationValue);
                    ByteBuffer buffer = ByteBuffer.allocate(4);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    buffer.putInt(intValue);
                    outputStream.write(buffer.array());
                }
            } else if (dataType == Byte.class) {
                // Only the low 8 bits are kept, so 300 gives 0x2C and -1 gives 0xFF.
                byte byteValue = (byte) Integer.parseInt(calibrationValue);
                ByteBuffer buffer = ByteBuffer.allocate(1);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.put(byteValue);
                outputStream.write(buffer.array());
            } else if (dataType == Short.class) {
                if (command == Commands.SET_MAJOR_MINOR_VERSION || command == Commands.MODIFY_LAST_READ_EVENT_INDEX || command == Commands.READ_OLDEST_N_EVENT || command == Commands.SET_REAL_TIME_CLOCK) {
                    byte[] buffer = new byte[2];
                    int intValue = Integer.parseInt(calibrationValue);

                    // Takes the low 16 bits, low byte first, without a range check. 65535 gives FF
                    // FF and 70000 (0x11170) gives 70 11, whereas Short.parseShort below rejects
                    // anything above 32767.
                    buffer[0] = (byte) (intValue & 0x00FF);
                    buffer[1] = (byte) ((intValue >> 8) & 0x000000FF);

                    outputStream.write(buffer);

                } else {
                    short shortValue = Short.parseShort(calibrationValue);
                    ByteBuffer buffer = ByteBuffer.allocate(2);
                    // The camera commands use high byte first, so 258 gives 01 02. Every other
                    // command gives 02 01.
                    buffer.order(command == Commands.SET_CAMERA_SETTING || command == Commands.SET_CAMERA2_SETTING ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
                    buffer.putShort(shortValue);
                    outputStream.write(buffer.array());
                }
            } else if (dataType == Date.class) {
                // The text is read as a time in the phone's default zone.
                long seconds = DateUtils.getSeconds(calibrationValue, TimeZone.getDefault());
                // A result of 0 is treated as an unparsable date. Nothing is written and the
                // caller abandons the command.
                if (seconds == 0) return false;
                BinaryReader.writeUInt32(outputStream, seconds);
            } else if (command == Commands.SET_CHANGE_PASSWORD) // change pass word
            {
                byte[] result = Common.getPassword(calibrationValue);
                outputStream.write(result);
            } else if (command == Commands.SET_MAC_ADDRESS) {
                outputStream.write(Common.hexStringToByteArray(calibrationValue));
            } else if (command == Commands.SET_GPS_LOCATION) {
                byte[] result = Common.getLatLong(calibrationValue);
                outputStream.write(result);
            } else if (command == Commands.SET_IBEACON_UUID) {
                outputStream.write(Utils.hexToBytes(calibrationValue.replace("-", "")));
            } else {
                // Uses the platform default character set.
                outputStream.write(calibrationValue.getBytes());

            }
            return true;
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return false;
    }

    private void initialization() {
        messageListAdapter = new MessageListAdapter(Common.getLogList(), this);
        // The adapter is registered in Common as well as bound to the list.
        Common.setMessageListAdapter(messageListAdapter);
        messageList = (ListView) findViewById(R.id.main_activity_messageList);
        messageList.setAdapter(messageListAdapter);
        mainLogsBtn = (Button) findViewById(R.id.main_logs_btn);
        mainActivityMessages = (LinearLayout) findViewById(R.id.main_activity_message);
        // The message panel starts hidden.
        mainActivityMessages.setVisibility(View.GONE);
        bluetoothConnectDisconnectButton = (Button) findViewById(R.id.bluetooth_connect_disconnect_button);
    }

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
	
	/**
	 * Maps an advertising interval in the field to its index: value / 100 - 1, so "300" gives 2.
	 * Empty text counts as "0" and gives -1. Non-numeric text makes parseInt throw.
	 */
	private int GetAdvIntervalValueIndex(TextView ctrl)
	{
		String advIntervalString = ctrl.getText().toString();
		if (advIntervalString=="" || advIntervalString.isEmpty())
		{
			advIntervalString = "0";
		}
		
		return (Integer.parseInt(advIntervalString)/100)-1;
	}
	
	/**
	 * Inverse of GetAdvIntervalValueIndex: index 2 gives "300".
	 */
	private String GetAdvIntervalIndexValue(int index)
	{		
		return Integer.toString((index+1)*100);
	}
	
	/**
	 * Maps a TX power in the field to its index: (value + 8) / 4, so "-4" gives 1 and empty text
	 * ("0") gives 2. Integer division truncates toward zero, so values that are not a multiple of
	 * 4 lose their remainder.
	 */
	private int GetTxPowerValueIndex(TextView ctrl)
	{
		String advIntervalString = ctrl.getText().toString();
		if (advIntervalString=="" || advIntervalString.isEmpty())
		{
			advIntervalString = "0";
		}
		
		return (Integer.parseInt(advIntervalString)+8)/4;
	}

	/**
	 * Inverse of GetTxPowerValueIndex: index 1 gives "-4".
	 */
	private String GetTxPowerIndexValue(int index)
	{
		return Integer.toString((index*4)-8);
	}

	
	/**
	 * Starts the save chain at heartBeatInterval, and mHandlerSetCommand must already be set.
	 * isDeviceDetailRunning tells FetchData that this dialog is already shown and that a lost
	 * connection should prompt for reconnect.
	 */
	private void handleSaveChanges() {
		if (lastConnectedSmartDevice == null) {
			Toast.makeText(this, "Device is not connected.", Toast.LENGTH_LONG).show();
		} else {
			isDeviceDetailRunning = true;
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            currentStepSetCommand = processStepSetCommand.heartBeatInterval;
			mHandlerSetCommand.post(executeCurrentStepSetCommands);
		}
	}
	private void handleCameraDefaultSettings() {
		brightnessTxt.setText("5");
		contrastTxt.setText("4");
		saturationTxt.setText("3");
		shutterSpeedTxt.setText("250");
		cameraQualityTxt.setText("32");
		effectsTxt.setText("8");
		lightModeTxt.setText("4");
		cameraClockTxt.setText("1");
		cdlyTxt.setText("0");
		driveTxt.setText("2");
		// Setting the change flag and enabling save makes the defaults go out on the next save;
		// filling the fields alone does not.
		this.isCameraValuesChanged = true;
		saveButton.setEnabled(true);
	}
	
	private void handleCamera2DefaultSettings() {
		brightnessTxt2.setText("5");
		contrastTxt2.setText("4");
		saturationTxt2.setText("3");
		shutterSpeedTxt2.setText("250");
		cameraQualityTxt2.setText("32");
		effectsTxt2.setText("8");
		lightModeTxt2.setText("4");
		cameraClockTxt2.setText("1");
		cdlyTxt2.setText("0");
		driveTxt2.setText("2");
		this.isCamera2ValuesChanged = true;
		saveButton.setEnabled(true);
	}
	
	/**
	 * Clears the camera 2 fields without setting isCamera2ValuesChanged or enabling save.
	 */
	private void resetCamera2Settings() {
		brightnessTxt2.setText("");
		contrastTxt2.setText("");
		saturationTxt2.setText("");
		shutterSpeedTxt2.setText("");
		cameraQualityTxt2.setText("");
		effectsTxt2.setText("");
		lightModeTxt2.setText("");
		cameraClockTxt2.setText("");
		cdlyTxt2.setText("");
		driveTxt2.setText("");
	}

	private void handleDoorAngleDefaultSettings() {
		door_open_angle1_txt.setText("5");
		door_close_angle2_txt.setText("55");
		trigger_delta_txt.setText("3");
		image_capture_mode_txt.setText("2");
		cam_sequence_txt.setText("0");
		this.isDoorAngleValuesChanged = true;
		saveButton.setEnabled(true);
		// The mode must be set before OnImageCaptureModeChange so the limits and labels match mode
		// 2.
		image_capture_mode = 2;
		OnImageCaptureModeChange();
	}
	
	/**
	 * Mode 0 triggers on angle 2, mode 1 on angle 1, mode 2 on both. A range of 0..0 marks that
	 * angle as unused in the mode. Any other mode leaves the previous limits and labels unchanged.
	 */
	private void OnImageCaptureModeChange() {
		//0:Trigger for angle2, 1:Trigger for angle1, 2:Trigger for both angles
		if (image_capture_mode == 0) {
			door_open_angle1_min_value = 0;
			door_open_angle1_max_value = 0;
			door_close_angle2_min_value = 20;
			door_close_angle2_max_value = 90;
			door_open_angle1_lbl.setText(R.string.angle1_image_trigger_mode0);
			door_close_angle2_lbl.setText(R.string.angle2_image_trigger_mode_0_2);
		} else if (image_capture_mode == 1) {
			door_open_angle1_min_value = 1;
			door_open_angle1_max_value = 20;
			door_close_angle2_min_value = 0;
			door_close_angle2_max_value = 0;
			door_open_angle1_lbl.setText(R.string.angle1_image_trigger_mode_1_2);
			door_close_angle2_lbl.setText(R.string.angle2_image_trigger_mode_1);
		} else if (image_capture_mode == 2) {
			door_open_angle1_min_value = 1;
			door_open_angle1_max_value = 20;
			door_close_angle2_min_value = 20;
			door_close_angle2_max_value = 90;
			door_open_angle1_lbl.setText(R.string.angle1_image_trigger_mode_1_2);
			door_close_angle2_lbl.setText(R.string.angle2_image_trigger_mode_0_2);
		}
	}

	private void handleBeaconDetails() {
		// Edit beacon details and attributes.
		try {
            if(!isFactorySetupModuleAccess) {
				sendUpdate("Permissions denied for this device.", true);
			}
			else if(connectionManager !=null)
			{
				sendStepMessage("Setting default major, minor and RSSI");
				String serialNumber = connectionManager.getDevice().getSerialNumber();
				serialNumber = serialNumber.substring(serialNumber.length() - 8);
				String major = (serialNumber.substring(0, 4));
				String minor = serialNumber.substring(4);
				// The major is the first 4 and the minor the last 4 of the serial's final 8
				// characters, so a serial ending in "12345678" gives major 1234 and minor 5678. A
				// shorter or non-digit serial, or non-numeric TX power text, throws and is only
				// logged below.
				BeaconDetailsSelectionDialog beaconDetailsDialog1 = new BeaconDetailsSelectionDialog(DashBoardActivity.this, getString(R.string.settings_beacon_details).toString(), lastConnectedSmartDevice.getIbeaconUUID(), Integer.parseInt(major), Integer.parseInt(minor), Integer.parseInt(txPowerTxt.getText().toString()));
				beaconDetailsDialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// The dialog's values are taken only when it reports isValuesSet; any
						// other dismissal leaves the fields and the change flag as they were.
						if (beaconDetailsDialog1!=null && beaconDetailsDialog1.isValuesSet) {
							selectedBeaconMajor = beaconDetailsDialog1.majorVersion;
							selectedBeaconMinor = beaconDetailsDialog1.minorVersion;
							selectedBeaconRssi = beaconDetailsDialog1.rssiValue;
							beaconMajorTxt.setText("" + beaconDetailsDialog1.majorVersion);
							beaconMinorTxt.setText("" + beaconDetailsDialog1.minorVersion);
							txPowerTxt.setText("" + beaconDetailsDialog1.rssiValue);
							isMinorMajorValuesChanged = true;

                            saveButton.setEnabled(true);
                        }
					}
				});
				beaconDetailsDialog1.show();
			}
		} catch (Exception e) {
			MyBugfender.Log.e(TAG, e);
		}
	}
	
	private void handleDeviceConnectDisconnenctStatus()
	{
		if(connectionManager == null)
		{
			Common.showAlertDialog(this.getString(R.string.application_name), language.get("ConnectDeviceFirst", "Please connect device first."), this, false);
		}
		else
		{
			// Tag "2" means the button offers connect and "3" means it offers disconnect; any
			// other tag does nothing.
			if(bluetoothConnectDisconnectButton.getTag().toString().equalsIgnoreCase("2"))
			{
                if(lastConnectedSmartDevice !=null)
				{
					isInstalling = false;
					if (mScanner !=null) {
					}
					connect(lastConnectedSmartDevice);
					Utils.lastConnectedSmartDevice = lastConnectedSmartDevice;
				}
				else
				{
					sendUpdate("Unable to connect to device.. Please search new device.", true);
				}
				
			}
			else if (bluetoothConnectDisconnectButton.getTag().toString().equalsIgnoreCase("3")){
				if(connectionManager !=null)
				{
                    connectionManager.disconnect(true);
				}
				bluetoothConnectDisconnectButton.setBackgroundResource(R.drawable.bluetooth_connect_selector);
				// After a disconnect the button returns to the connect state.
				bluetoothConnectDisconnectButton.setTag("2");				
			}
		}
	}
	
	private void handleLogInformation() {		
		// The tag holds the action the button offers next, so "show" reveals the messages and
		// flips the tag to "hide".
		if (mainLogsBtn.getTag().toString().equalsIgnoreCase("show")) {
			mainLogsBtn.setTag("hide");
			mainActivityMessages.setVisibility(View.VISIBLE);
		} else {
			mainLogsBtn.setTag("show");
			mainActivityMessages.setVisibility(View.GONE);
		}
	}
	
	private void FetchData(Commands data, byte[] params) {
		if(lastConnectedSmartDevice != null && connectionManager!=null)
		{
			// The command and params are recorded before the readiness checks, so they hold the
			// last request even when it was never sent.
			currentPauseCommand = data;
			currentParams = params;
			// Checks run in order: a clock set gets the reconnect prompt first, then a save in
			// progress gets it, and only then does any other command get the plain alert.
			if (data == Commands.SET_REAL_TIME_CLOCK && !connectionManager.isReady()) {
				new AlertDialog.Builder(DashBoardActivity.this)
		        .setTitle("Device is not connected ! ")
		        .setMessage("Are you sure you want to connect again?")
		        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	DashBoardActivity.this.connect(lastConnectedSmartDevice);
                        Utils.lastConnectedSmartDevice = lastConnectedSmartDevice;
                    }
		         })
		        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            }
		         })
		        .show();
			} else if (isDeviceDetailRunning && !connectionManager.isReady()) { 
				new AlertDialog.Builder(DashBoardActivity.this)
				.setTitle("Device is not connected ! ")
				.setMessage("Are you sure you want to connect again?")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
                        connect(lastConnectedSmartDevice);
                        Utils.lastConnectedSmartDevice = lastConnectedSmartDevice;
                    }
				})
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							if(progressDialog!=null)
							{
								progressDialog.dismiss();
							}
						} catch (Exception e) {
							MyBugfender.Log.e(TAG, e);
						}
					}
				})
						.show();
			} else if(connectionManager.isReady() == false) {				
				Common.showAlertDialog(this.getString(R.string.application_name), language.get("ConnectDeviceFirst","Please connect device first."), this, false);
			}
			else
			{
				// During a save run the dialog from handleSaveChanges is reused instead of
				// stacking a second one.
				if(!isDeviceDetailRunning)
				{									
					progressDialog = new ProgressDialog(this);
					progressDialog.setMessage(getString(R.string.please_wait));
					progressDialog.setCancelable(true);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel only dismisses the dialog; nothing here stops the command
							// already sent.
							if(dialog!=null)
							{
								try {
									dialog.dismiss();
								} catch (Exception e) {
									MyBugfender.Log.e(TAG, e);
								}
							}
						}
					});
					progressDialog.show();
					
				}
				// Timeouts are in milliseconds: 5 s for image data and erase, 2 min for bulk reads
				// and long operations, 3 s for everything else.
				int timeoutValue = defaultCommandTimeout;// 3 Seconds
					if(data==Commands.READ_IMAGE_DATA)
					{
						timeoutValue = imageDownloadTimeout;
					}					
					else if(data==Commands.READ_AVAILABLE_UNREAD_EVENT || data==Commands.STM_DFU || data==Commands.READ_ENERGY_METER_ALL_PARAMETER
							|| data==Commands.SET_ENERGY_METER_CALIBRATION || data==Commands.READ_IMAGE_FILE_TABLE || data==Commands.READ_ALL_PROGRAMMING_PARAMETERS
							|| data==Commands.GET_DISTANCE || data==Commands.SET_SH_APN || data==Commands.GET_SH_APN || data==Commands.GET_SERIAL_NUMBER_OF_DEVICE)
					{
						timeoutValue = fetchDataTimeout;
					}
					else if (data==Commands.ERASE_EVENT_DATA) {
						timeoutValue = eraseDataTimeout;
					}
					else
					{
						timeoutValue = defaultCommandTimeout;
					}
					
					executeCommand(data, params, timeoutValue, false);
				
			}
		}
		else
		{
			Common.showAlertDialog(this.getString(R.string.application_name), language.get("ConnectDeviceFirst","Please connect device first."), this, false);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        MyBugfender.Log.d(TAG, getClass().getSimpleName() +
                " onActivityResult requestCode = "+requestCode+" resultCode = "+resultCode);
        if(getLocationUtils !=null)
        {
            // The location helper sees every result first, before request codes 5 and 6 are
            // handled here.
            getLocationUtils.onActivityResult(requestCode, resultCode, intent);
        }
        switch (requestCode) {
            case 5:
                // Barcode scanner result for the asset serial number

                if (resultCode == RESULT_OK) {
                    String contents = intent.getStringExtra("SCAN_RESULT");
                    assetSerialTxt.setText(contents);
                }
                break;
            case 6:
                // Barcode scanner result for the smart device

                if (resultCode == RESULT_OK) {
                    String contents = intent.getStringExtra("SCAN_RESULT");
                    smartDeviceTxt.setText(contents);
                }
                break;
            default:
                break;
        }
    }
	
	/**
	 * The log entry goes out through sendUpdate on the UI thread, while the step list is appended
	 * on the calling thread. A null stepMessages skips the step list only.
	 */
	private void sendStepMessage(String msg)
	{
		sendUpdate(msg, true);
		if (stepMessages!=null) {
	    	stepMessages.add(new Message("", Calendar.getInstance().getTime(), msg));
			if (stepMessageListAdapter!=null) {
				stepMessageListAdapter.notifyDataSetChanged();
			}
		}
	}
	private void sendUpdate(final String data, final Boolean showToast) {
        MyBugfender.Log.d(TAG,data);
        // Posted to the UI thread so callers on other threads can log. Inserting at position 0
        // keeps the newest message at the top.
        this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Date dt = Calendar.getInstance().getTime();
				messageListAdapter.insert(new Message(TAG, dt, data), 0);
				messageListAdapter.notifyDataSetChanged();
				if(showToast)
				{				
					Toast.makeText(DashBoardActivity.this, data, Toast.LENGTH_SHORT).show();
				}
			}
		});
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
	
	/**
	 * Each call sends one 20-byte frame. When stmDfuPacketSequence is 0 it sends the header;
	 * otherwise it sends the next file chunk starting at stmOffsetPosition. It is meant to be
	 * called again for every frame, and reaching the end of the file resets the sequence to 0.
	 */
	private synchronized void StartStmDfuProcess(){
		int filesize = (int) stmDfuFile.length();
		try{
			File file = new File(stmDfuFile.getAbsolutePath());
			FileInputStream fis = new FileInputStream(file);
			
			if(stmDfuPacketSequence == 0){
				stmDfuPacketSequence = 1;		
				stmOffsetPosition = 0;
				
		        byte[] smartTagData = new byte[filesize];				
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream( );
		        fis.read(smartTagData);	        
		        fis.close();	        	        
		        
				// The header is 4 bytes of big-endian file size, then a 2-byte packet count, a
				// 2-byte CRC and 12 zero bytes, which makes 20 bytes, the same size as a data
				// frame.
				ByteBuffer fileSize = ByteBuffer.allocate(4);
				fileSize.order(ByteOrder.BIG_ENDIAN);
				fileSize.putInt(filesize);
				
				outputStream.write(fileSize.array());
				
				// Number of 20-byte packets, rounded up
				short packets = (short) ((float)(filesize/20.0f)%1 != 0 ? Math.round(filesize/20)+1 : filesize/20);
				
				// The packet count is sent as a 2-byte big-endian value; for example, a 45-byte
				// file gives 3 packets.
				ByteBuffer packetsByte = ByteBuffer.allocate(2);
				packetsByte.order(ByteOrder.BIG_ENDIAN);
				packetsByte.putShort(packets);
				
				outputStream.write(packetsByte.array());				 

				// The CRC covers the whole file and uses 0xFFFF as its seed.
				short currentCrc = (short) Common.getCRC(0xFFFF, smartTagData);		 				 
						
				ByteBuffer crcByte = ByteBuffer.allocate(2);
				crcByte.order(ByteOrder.BIG_ENDIAN);
				crcByte.putShort(currentCrc);
				outputStream.write(crcByte.array());
				
				byte[] data = new byte[12];
				outputStream.write(data);				 
				
				stmProgressDialog = new ProgressDialog(this);
				stmProgressDialog.setMessage(getString(R.string.please_wait));		
				stmProgressDialog.setCancelable(true);
				stmProgressDialog.setCanceledOnTouchOutside(false);						
				executeCommand(Commands.STM_DFU, outputStream.toByteArray(), 0, false);
			}
			else{	
				// This sends at most 20 bytes per frame; for example, with filesize 45 and offset
				// 40, dataLen is 5.
				int dataLen = filesize - stmOffsetPosition>20 ? 20: (filesize - stmOffsetPosition);
				if(dataLen>0){
					byte[] partFStmDfuFile = new byte[dataLen];	
					// The file is reopened on each call, so it has to skip past the bytes already
					// sent.
					fis.skip(stmOffsetPosition);
					fis.read(partFStmDfuFile, 0,  partFStmDfuFile.length);
					fis.close();
					ByteArrayOutputStream outputFStreamStmDfuFile = new ByteArrayOutputStream( );
					// A short last chunk is padded with zeros so that every frame is 20 bytes
					// long; 5 data bytes get 15 zero bytes.
					if(partFStmDfuFile.length < 20){
						byte []invalidData = new byte[20-dataLen];
						outputFStreamStmDfuFile.write(partFStmDfuFile);
						outputFStreamStmDfuFile.write(invalidData);
					}
					else{
						outputFStreamStmDfuFile.write(partFStmDfuFile);
					}
					
					// The offset moves forward only after the frame has been built, so the
					// progress text shows the bytes sent including this frame.
					stmOffsetPosition+=dataLen;
					MyBugfender.Log.e(TAG, "stmOffsetPosition => "+stmOffsetPosition+" dataLen => "+dataLen);
					showSTMProgress("Uploading firmware file "+stmOffsetPosition+"/"+filesize);												
					executeCommand(Commands.STM_DFU, outputFStreamStmDfuFile.toByteArray(), 0, false);
				}
				else{
					dismissSTMProgress( "StartStmDfuProcess updated");
					MyBugfender.Log.e(TAG, "STM successfully uploaded");	
					Toast.makeText(DashBoardActivity.this, "STM successfully uploaded", Toast.LENGTH_SHORT).show();
					stmDfuPacketSequence = 0;
				}												
			}
		}
		catch(Exception ex){
			dismissSTMProgress("StartStmDfuProcess exception");
			MyBugfender.Log.e(TAG, ex);
			Toast.makeText(DashBoardActivity.this, "Error upgrading STM", Toast.LENGTH_LONG).show();
			// After any failure the next call starts over from the header rather than resuming
			// partway through.
			stmDfuPacketSequence = 0;
		}		       
	}
	
	  private void reconnectToLastDevice() {  	
		  Handler handler = new Handler();
		  // The rescan waits for commandTimeoutDuration ms (3000 by default) and then restarts
		  // with the scanner's current scan type.
		  handler.postDelayed(new Runnable() {
		      public void run() {
		    	 if (mScanner != null) {
	        		mScanner.stopScanDevice();
	        		mScanner.startScanDevice(-1, true, mScanner.getScanType());
	        	}			        	  			       	   
		      }
		  }, commandTimeoutDuration);    	  	    	
  	    	
  	    	myDialog = new ProgressDialog(this);
  	    	myDialog.setTitle(isWaitingForCaptuteImage ? "Image" : "Scanning");
  	    	myDialog.setMessage(isWaitingForCaptuteImage ? "Waiting for picture to be taken. Open the door..." : "Finding last device for setup camera settings...");
  	    	myDialog.setCancelable(false);
  	    	myDialog.setCanceledOnTouchOutside(false);	  
  	    	myDialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
  	    		
  	    		public void onClick(DialogInterface dialog, int which) {
  	    			
  	    			// Cancelling stops the calibration flow as well as the scan.
  	    			isImageCalibration = false;
  	    			
  	    			if (mScanner != null) {
  		        		mScanner.stopScanDevice();
  		        	}  	    			
  	    			
  	    			if (dialog != null) {
  	    				try {
  	    					dialog.dismiss();
  	    				} catch (Exception e) {
  	    					MyBugfender.Log.e(TAG, e);
  						}									
  	    			}			    								
  	    		}
  	    	  });	  								
  	    	myDialog.show();
  	    	
  	    }

	@Override
	protected void onDestroy() {
		// The adapter is cleared so that Common does not keep a reference to this activity after
		// it is destroyed.
		Common.setMessageListAdapter(null);
		
		if(getLocationUtils!=null){
			getLocationUtils.onDestroy();
			getLocationUtils = null;
		}
		
		if(mScanner != null){
			mScanner.stopScanDevice();
			mScanner.onDestroy();
		}

		// The MAC prefix check is switched back on when this screen goes away.
		SmartDeviceUtils.setMacAddressPrefixCheck(true);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mDfuUpdateReceiver);
		try{
			if(connectionManager!=null){
				connectionManager.onDestroy();
				connectionManager = null;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
    }
	
	 /**
	  * Builds a two-cell row that shows the title and then ": data".
	  */
	 private TableRow getCommandRowData(String title, String data){
	    	TableRow dataRow = new TableRow(this);
	    	dataRow.setGravity(Gravity.CENTER_HORIZONTAL);	
	    								
			TextView inputDetail3TxtView= new TextView(this);
			inputDetail3TxtView.setText(title);
			dataRow.addView(inputDetail3TxtView);
			
			TextView inputDetail4TxtView= new TextView(this);
			inputDetail4TxtView.setText(": "+data);
			dataRow.addView(inputDetail4TxtView);
			
			return dataRow;
	 }

	private void openScanDialog(String title, ScanType scanType) {	
		// newDeviceInfoModel is kept only for new-device scans, and dfuMode only for DFU scans.
		// All other flow flags are reset.
		if (scanType != ScanType.NewDevices) {
			newDeviceInfoModel = null;
		}
		
		isImageCalibration = false;
		
		if (scanType!= ScanType.DfuDevices){
			dfuMode = DfuMode.None;
		}	
		
		isWaitingForCaptuteImage = false;	
		
		// The current device is disconnected before a new scan starts.
		if(connectionManager != null)
			connectionManager.disconnect(false);
		
		boolean mIsBluetoothOn = BluetoothUtils.isBluetoothOn(getApplicationContext());
		boolean mIsBluetoothLePresent = BluetoothUtils.isBluetoothLeSupported(getApplicationContext());	
		BluetoothUtils.askUserToEnableBluetoothIfNeeded(DashBoardActivity.this);	
		
		if(mIsBluetoothOn && mIsBluetoothLePresent){
			
			/*
			 * If Android version is > 21, BLE scanning also needs device Location to be on.
			 */
			if(getLocationUtils == null || getLocationUtils.getLocationManager_Status() || Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP){
				scanDialog = new Dialog(DashBoardActivity.this); 
						
				// The dialog has just been created and is never showing yet, so any running scan
				// is always stopped here before being restarted below.
				if(!scanDialog.isShowing()) {
					mScanner.stopScanDevice();
				}				
						
				scanDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
				scanDialog.setContentView(R.layout.device_scan_dialog);				
				scanDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        		
		        if (title != null && title.length() > 0)
		            ((TextView) scanDialog.findViewById(R.id.device_scan_dialog_title)).setText(title);
        	
	            
		        // The store is cleared first so that the list starts empty for this scan.
		        mScanner.getDeviceStore().clear();
        		mLeDeviceListAdapter = new LeDeviceListAdapter(DashBoardActivity.this, mScanner.getDeviceStore().getDeviceList());
				
        		ListView deviceList = (ListView) (scanDialog.findViewById(R.id.device_scan_dialog_list));
				deviceList.setAdapter(mLeDeviceListAdapter);
				deviceList.setOnItemClickListener(deviceListItemClickListener);
	        
				TextView txtCancel = (TextView) scanDialog.findViewById(R.id.device_scan_dialog_cancel);
				scanProgressBar=(ProgressBar)scanDialog.findViewById(R.id.progressBar1);
				scanProgressBar.setVisibility(View.VISIBLE);
				txtCancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {			
						if (mScanner != null) 
							mScanner.stopScanDevice();
			
						if (scanDialog != null && scanDialog.isShowing()) 
							scanDialog.dismiss();
		        	
						Intent homeScreen = new Intent(DashBoardActivity.this, HomeActivity.class);	
						homeScreen.putExtra("FromDashboard", true);
						startActivity(homeScreen);
					}		        
				});
        	
				if (scanDialog != null) {									               
					scanDialog.show();		        
		        
					scanDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						// Every key is consumed. Only Back stops the scan and returns to
						// HomeActivity.
						@Override public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								if (mScanner != null)
									mScanner.stopScanDevice();
			        	
								if (scanDialog != null && scanDialog.isShowing()) 
									scanDialog.dismiss();
			        	
								Intent homeScreen = new Intent(DashBoardActivity.this, HomeActivity.class);
								homeScreen.putExtra("FromDashboard", true);
								startActivity(homeScreen);
							}	

							return true;
						}
					});						        	
				}		        		
				
				mScanner.startScanDevice(-1, true, scanType);   
			}	
		}
	}
	
	@Override public void onScanFinished(BluetoothLeScanner scanner, BluetoothLeDeviceStore mDeviceStore, Context context, boolean EnableWellington) {
		if(scanProgressBar!=null){
			// The progress bar is hidden through mHandler so that the view is changed on the
			// thread that created the activity.
			mHandler.post(new Runnable() {					
				public void run() {												
					scanProgressBar.setVisibility(View.GONE);
				}
			});				
		}
	}
	
	@Override
	public void onConnect(SmartDevice device) {
		// A successful connection cancels the pending connection timeout.
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				public void run() {
					mHandler.removeCallbacks(cancelConnection);
				}
			});
		}
		
		lastConnectedSmartDevice = device;
		Utils.lastConnectedSmartDevice = lastConnectedSmartDevice;
		deviceType = device.getDeviceType();
		resetSettingsValues();
		invalidateOptionsMenu();
		
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (myDialog != null) {
						myDialog.dismiss();
					}
					saveButton.setEnabled(false);
					bluetoothConnectDisconnectButton.setEnabled(true);
					bluetoothConnectDisconnectButton.setBackgroundResource(R.drawable.bluetooth_disconnect_selector);
					bluetoothConnectDisconnectButton.setTag("3");
					deviceDetailsLayout.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					MyBugfender.Log.e(TAG, e);
				}
			}
		});
		
		// The branches run in priority order. A pending camera setting comes first, then an image
		// read, then a paused RTC command, which resumes even when no detail run is active. Any
		// other paused command resumes only during a detail run.
		if (isImageCalibrationFirstDisconnect) {
			FetchData(Commands.SET_CAMERA_SETTING, imageCalibrationInput);
		} else if (isImageCalibration) {
			FetchData(Commands.READ_IMAGE_DATA, null);
		} else if (currentPauseCommand == Commands.SET_REAL_TIME_CLOCK) {
			runOnUiThread(new Runnable() {
				public void run() {
					MyBugfender.Log.w(TAG, "SET_REAL_TIME_CLOCK::");
					FetchData(currentPauseCommand, currentParams);
				}
			});
		} else if (isDeviceDetailRunning && currentPauseCommand != null) {
			// Resume the command that was interrupted by the disconnect
			runOnUiThread(new Runnable() {
				public void run() {
					MyBugfender.Log.w(TAG, "onConnect::");
					FetchData(currentPauseCommand, currentParams);
				}
			});
		} else {
			// A connection made for a menu command skips the detail fetch, and the flag is
			// consumed once.
			if (!isMenuCommand) {
				runOnUiThread(new Runnable() {
					public void run() {
						getDeviceDetailInfo();
					}
				});
			}
			if (isMenuCommand) {
				isMenuCommand = false;
			}
		}
	}
	
	@Override
	public void onDisconnect(SmartDevice device) {
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					// Every follow-up step depends on mScanner, so nothing here runs before the
					// scanner exists.
					if (mScanner != null) {
						isInstalling = false;
						mHandler.removeCallbacks(cancelConnection);
						mHandler.removeCallbacks(cancelCommand);
						sendUpdate("Disconnected.", true);
						isDeviceDetailRunning = false;
						bluetoothConnectDisconnectButton.setBackgroundResource(R.drawable.bluetooth_connect_selector);
						// Tag "2" marks the button as connect and "3" marks it as disconnect, as
						// set in onConnect.
						bluetoothConnectDisconnectButton.setTag("2");
						
						// Only one follow-up runs: a reconnect for the image capture, a rescan for
						// DFU targets, or factory setup after a new-device scan that has not
						// already started one.
						if (isWaitingForCaptuteImage) {
							reconnectToLastDevice();
						} else if (dfuMode == DfuMode.SmartTagOrVisionOrFFMB) {
							mScanner.startScanDevice(-1, true, ScanType.DfuDevices);
						} else if (mScanner.getScanType() == ScanType.NewDevices && !isFactorySetupNewProcess) {
							startFactorySetup();
						}
						
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				}
			});
		} catch (Exception e) {
			MyBugfender.Log.e(TAG, e);
		}
	}
	
	private void verifySmartHub(final SmartDevice device) {
		
		/********* ask user to continue for without network dfu update ********************/
        AlertDialog.Builder alert = new AlertDialog.Builder(DashBoardActivity.this);
        alert.setTitle("Network not available");
        alert.setMessage("Still want to continue to Smart Hub DFU?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {							
					startDfuUpdate(device);
					
					if (dialog != null) {
						dialog.dismiss();
					}
				} catch (Exception e) {
					MyBugfender.Log.e(TAG, e);
				}		
			}
        });
        
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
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
        
        // With no network the server check cannot run, so the user decides instead; answering
        // "Yes" starts the DFU without verification.
        if (!Utils.isNetworkAvailable(getApplicationContext())) {
        	alert.show();
        } else {        
		    HttpTask task = new HttpTask(Common.harborCredentials, new DeviceDataUploadTask(this) {
		    	protected void onSuccess(JSONObject output) {
		    		try {
		    			if (output.getBoolean("success")) {
		    				startDfuUpdate(device);
		    			} else {
		    				// The same builder is reused, so only the title changes and "Yes"
		    				// still starts the DFU.
		    				alert.setTitle("Found device is not Smart Hub");
		    				alert.show();
		    			}
		    		} catch (Exception e) {
		    			MyBugfender.Log.e(TAG, e);
		    			alert.setTitle("Faliure in verify Smart Hub");
		    			alert.show();
		    		}
		    	}
		    	
		    	protected void onFailure(Exception e) {
		    		MyBugfender.Log.e(TAG, "Faliure in verify Smart Hub", e);
        			alert.setTitle("Faliure in verify Smart Hub");
        			alert.show();
		    	}
		    });
		    
		    task.setConnectionTimeout(26000);
		    String deviceAddress = device.getAddress();
		    
			// The server expects the reference number to be the MAC address with the colons
			// removed.
			if (deviceAddress.indexOf(":") > -1) {
				deviceAddress = deviceAddress.replace(":", "");
			}
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("bdToken",SPreferences.getBdToken(DashBoardActivity.this)));
			nameValuePairs.add(new BasicNameValuePair("userName",SPreferences.getUserName(DashBoardActivity.this)));
			nameValuePairs.add(new BasicNameValuePair("referenceNumber", deviceAddress));
			
			String url = Config.getBaseURL(SPreferences.getPrefix_Index(getApplicationContext()))+"Controllers/DeviceRawData.ashx";
			task.executeFromThreadPool(url, nameValuePairs, "verifySmartHub");
        }
	}
	
	/**
	 * dfuMode is cleared before the service starts, so the disconnect it causes does not start
	 * another DFU-device scan in onDisconnect.
	 */
	private void startDfuUpdate(SmartDevice device) {
		dfuMode = DfuMode.None;
		
		final Intent service = new Intent(DashBoardActivity.this, DfuService.class);
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", device.getAddress());
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", device.getName());
		
		// Any path containing ".zip" is sent as a zip package with file type 0; every other file
		// is sent as a raw binary with file type 4. dfuFilePath must be set before this runs.
		if (dfuFilePath.indexOf(".zip") > -1) {
			service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/zip");
			service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", 0);
		} else {
			service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/octet-stream");
			service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", 4);
		}
		
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", dfuFilePath);
		startService(service);		
	}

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
                                    // A calibration that did not start has no result for a later parameter read to confirm.
                                    isForCalibrationProcess = false;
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

	/**
	 * Relays only the backend's progress messages to the step log. Success and failure are
	 * ignored, so the setup sequence never waits on this update.
	 */
	private class UpdateDeviceSerialCallback implements
			ICallback<JSONObject, Exception> {

		@Override
		public void onSuccess(JSONObject result) {
		}

		@Override
		public void onFailure(Exception failure) {
		}

		@Override
		public void onUpdate(String message) {
			sendUpdate(message, true);
		}

	}

	// Advances the factory setup to its next step after each successful command.
	private void handleFactorySetupCommandData(
			final ArrayList<CommandDataModel> listData,
			ByteArrayOutputStream rawData) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Only the first entry is inspected, so listData must not be empty. A status other
				// than 1 aborts the whole setup and drops the connection.
				CommandDataModel data = listData.get(0);

				if (data.StatusId != (byte) 1) {
					sendStepMessage("Step failed");
					if (connectionManager != null) {
						connectionManager.disconnect(true);
					}
					return;
				}

				// Each case sends the next command when its own command succeeds: password,
				// optional sensor read, clock, serial, MAC, major/minor, deep sleep, optional
				// take-picture, erase, then disconnect.
				switch (data.Command) {

				case SET_VALIDATE_PASSWORD:

					if (isManualReadCurrentSensorData) {
						sendStepMessage("Read current Sensor data");
						executeCommand(Commands.CURRENT_SENSOR_DATA, null,
								commandTimeoutDuration, false);
					} else {
						sendStepMessage("Setting Clock");
						executeCommand(Commands.SET_REAL_TIME_CLOCK,
								SmartDeviceUtils
										.getCurrentTimeUtc(connectionManager
												.getDevice()),
								commandTimeoutDuration, false);
					}

					break;

				case SET_REAL_TIME_CLOCK: {
					sendStepMessage("Setting Serial Number: "
							+ newDeviceInfoModel.SerialNumber);
					byte[] serialNumber = null;
					try {
						// In the new process the model is the first 8 characters of the serial
						// prefix, trimmed. Otherwise it comes from the device info.
						serialNumber = SmartDeviceManager.toSerialNumber(
								isFactorySetupNewProcess ? Common.smartDeviceSerialPrefix
										.substring(0, 8).trim()
										: newDeviceInfoModel.Model,
								newDeviceInfoModel.HwMajor,
								newDeviceInfoModel.HwMinor,
								newDeviceInfoModel.SerialNumber);
					} catch (IOException e) {
						sendStepMessage("Error setting serial#");
						MyBugfender.Log.e(TAG, e);
					}

					executeCommand(Commands.SET_SERIAL_NUMBER, serialNumber,
							commandTimeoutDuration, false);
					break;
				}
				case SET_SERIAL_NUMBER:
					sendStepMessage("Setting Mac Address: "
							+ newDeviceInfoModel.MacAddress);
					executeCommand(Commands.SET_MAC_ADDRESS, Common
							.hexStringToByteArray(newDeviceInfoModel.MacAddress),
							commandTimeoutDuration, false);
					break;

				case SET_MAC_ADDRESS: {

					if (isManualFactorySetup) {

						sendStepMessage("Storing initial serial# information");
						serialSetupRecord.save(DashBoardActivity.this);
						// Advanced only after the record is saved, so the next manual setup
						// continues from the following serial.
						startingSerial++;

					} else {
						sendStepMessage("Updating serial# in backend: "
								+ newDeviceInfoModel.SerialNumber);
						serialNumberManager.updateDeviceSerial(
								newDeviceInfoModel.MacAddress,
								Common.smartDeviceSerialPrefix,
								new UpdateDeviceSerialCallback());
					}

					// The prefix has already been passed to the backend update above, so clearing
					// it here does not affect that call.
					Common.smartDeviceSerialPrefix = null;
					sendStepMessage("Setting default major, minor and RSSI");
					String serialNumber = newDeviceInfoModel.SerialNumber;
					// The last 8 characters are split into two 4-digit halves. For example,
					// "...00120345" gives major 12 and minor 345. Non-digits make parseShort
					// throw, and 9999 still fits in a short.
					serialNumber = serialNumber.substring(serialNumber.length() - 8);
					short major = Short.parseShort(serialNumber.substring(0, 4));
					short minor = Short.parseShort(serialNumber.substring(4));
					String model = newDeviceInfoModel.Model.substring(4, 6);

					if (connectionManager != null){
						// A major of 0 is replaced by 1000.
						byte[] major_minor_data = connectionManager.setMajorMinor((short) ((major < 1) ? 1000 : major), (short) minor, (byte) -62);
						executeCommand(Commands.SET_MAJOR_MINOR_VERSION, major_minor_data,
								commandTimeoutDuration, false);
					}

					break;
				}
				case SET_MAJOR_MINOR_VERSION:
					sendStepMessage("Setting deep sleep mode");
					executeCommand(Commands.SET_DEEP_SLEEP, null,
							commandTimeoutDuration, true);
					break;
				case SET_DEEP_SLEEP:
					// Characters 5 and 6 of the model select the branch. "SV" models enable
					// take-picture mode before the erase.
					if (!newDeviceInfoModel.Model.substring(4, 6).equals("SV")) {
						sendStepMessage("Erasing data");
						executeCommand(Commands.ERASE_EVENT_DATA, null,
								commandTimeoutDuration, true);

					} else {
						sendStepMessage("Enabling take picture mode");

						executeCommand(Commands.ENABLE_TAKE_PICTURE,
								new byte[] { 0x01 }, commandTimeoutDuration,
								true);

					}
					break;
				case ENABLE_TAKE_PICTURE:
					sendStepMessage("Erasing data");
					executeCommand(Commands.ERASE_EVENT_DATA, null,
							commandTimeoutDuration, true);
					break;

				case ERASE_EVENT_DATA:
					isFactorySetupNewProcess = false;
					sendStepMessage("Disconnecting...");
					// Cancels the pending command timeout so it cannot fire after the last step.
					// The disconnect then waits one command timeout (3000 ms).
					mHandler.removeCallbacks(cancelCommand);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (connectionManager != null) {
								connectionManager.disconnect(true);
							}
						}
					}, commandTimeoutDuration);
					break;

				case CURRENT_SENSOR_DATA:
					sendStepMessage("Setting Clock");
					executeCommand(
							Commands.SET_REAL_TIME_CLOCK,
							SmartDeviceUtils.getCurrentTimeUtc(connectionManager
									.getDevice()), commandTimeoutDuration,
							false);
					break;
				default:
					break;
				}
			}
		});

	}
	/**
	 * Returns null if the file cannot be read. A missing file also ends up here, because
	 * FileNotFoundException is an IOException.
	 */
	public static byte[] convertFileToByteArray(File f) {
        byte[] byteArray = null;
        try {
            InputStream inputStream = new FileInputStream(f);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024*8];
            int bytesRead =0;

            while ((bytesRead = inputStream.read(b)) != -1)
            {
                bos.write(b, 0, bytesRead);
            }

            byteArray = bos.toByteArray();
        } catch (IOException e) {
			MyBugfender.Log.e(TAG, e);
        }
        return byteArray;
    }

	/**
	 * Reads raw_img.bin from the storage path instead of downloading it, then saves and shows it
	 * the same way as a live download.
	 */
	public void ShowRawImageFromFile() {
		String imagePath = SPreferences.getStoragePath(this);
		File foundFile = new File(imagePath, "raw_img.bin");
		byte[] data = convertFileToByteArray(foundFile);
		Utils.splitAndSave(data, imagePath);
		showImage();
	}

	@Override
	public void onImageDownload(final ByteArrayOutputStream rawData,
			final Boolean completed, final int packetId, final int packetCount) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mHandler.removeCallbacks(cancelCommand);

				// Each packet before the last re-arms a 5000 ms watchdog, so a stalled download
				// runs cancelCommand.
				if (!completed) {
					mHandler.postDelayed(cancelCommand, imageDownloadTimeout);
				}

				if (completed && progressDialog != null) {
					progressDialog.dismiss();
				}

			}
		});

		int index = packetId;
		// Packet 0 is counted as 1 so the first report is not 0%. For example, packet 50 of 200
		// gives 25%.
		if (packetId == 0) {
			index++;
		}

		final int percentage = (int) (((float) index / (float) packetCount) * 100);

		MyBugfender.Log.d(TAG, "Index : " + packetId + ", Count : " + packetCount
				+ ", Percentage : " + percentage);
		final int flag = packetId;
		final int packetCount1 = packetCount;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// The message is refreshed only on every 100th packet and on the last one. The
				// size is packetCount × 20 / 1024, so 512 packets show 10.0 KB.
				if ((flag % 100 == 0 || flag == packetCount1)
						&& progressDialog != null)
					progressDialog.setMessage(""
							+ (packetCount1 == 0 ? "0" : (Object) ((packetCount1 * 20.0F)
									/ 1024.0F)) + "KB Size Image Download "
							+ percentage + "%");

				// The whole buffer is written to vision.jpg, overwriting any earlier image, before
				// the image screen opens.
				if (completed) {
					String imagePath = SPreferences
							.getStoragePath(DashBoardActivity.this);
					byte[] data = rawData.toByteArray();
					Utils.splitAndSave(data,imagePath);
					FileOutputStream fos = null;
					try {
						File file = new File(imagePath, "vision.jpg");
						if (file.exists())
							file.delete();
						fos = new FileOutputStream(imagePath + File.separator
								+ "vision.jpg", false);

						fos.write(data);
					} catch (IOException e) {
						sendUpdate(e.toString(), false);
						MyBugfender.Log.e(TAG, e);
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								MyBugfender.Log.e(TAG, e);
							}
						}
					}

					showImage();

				}
			}
		});
	}

	private void showImage() {
		isShowForImageCalibration = true;
		Intent imageIntent = new Intent(DashBoardActivity.this,
				SDKImageActivity.class);
		startActivity(imageIntent);
	}

	private void changeDeviceSerialNumber() {
		isDevieSerialEdited = true;
		String deviceName = deviceSerialButton.getText().toString();
		// An 18-character name is split 8/1/1/8 into model, HW major, HW minor and serial to
		// prefill the dialog. Any other length leaves all fields empty.
		if (deviceName.length() == 18) {

			String val1 = deviceName.substring(0, 8);
			String val2 = deviceName.substring(8, 9);
			String val3 = deviceName.substring(9, 10);
			String serialNo = deviceName.substring(10);

			showInputCommand(Commands.SET_SERIAL_NUMBER,
					"Set Serial# of device", new String[] { "Model",
							"HW Major(0-9)", "HW Minor(0-9)", "Serial#" },
					new int[] { InputType.TYPE_CLASS_TEXT,
							InputType.TYPE_CLASS_NUMBER,
							InputType.TYPE_CLASS_NUMBER,
							InputType.TYPE_CLASS_TEXT }, new Class<?>[] {
							String.class, Byte.class, Byte.class, String.class },
					new String[] { val1, val2, val3, serialNo });
		} else {
			showInputCommand(Commands.SET_SERIAL_NUMBER,
					"Set Serial# of device", new String[] { "Model",
							"HW Major(0-9)", "HW Minor(0-9)", "Serial#" },
					new int[] { InputType.TYPE_CLASS_TEXT,
							InputType.TYPE_CLASS_NUMBER,
							InputType.TYPE_CLASS_NUMBER,
							InputType.TYPE_CLASS_TEXT }, new Class<?>[] {
							String.class, Byte.class, Byte.class, String.class },
					new String[] { "", "", "", "" });
		}
	}

	// Applies the results of a device command to the dashboard views on the UI thread
	// and then moves on to the next read or set step.
	private void updateDeviceDetailInfo(final ArrayList<CommandDataModel> list) {
		// Callbacks can arrive off the main thread, and the views below may only be touched on the
		// UI thread.
		runOnUiThread(new Runnable() {
			public void run() {

				Commands currentCommand = null;

				try {

					// subCommandId and parameterId carry over from one entry to the next, so the
					// key_sub_command_id and key_parameter_id entries must come before the values
					// they qualify. Both start at 0, so an Eddystone value that arrives before
					// them matches no branch and is dropped.
					int subCommandId = 0, parameterId = 0;

					for (final CommandDataModel cmd : list) {

						// A key_status entry from any command is reported, whatever else the entry
						// carries.
						if (cmd.Title.equalsIgnoreCase("key_status")) {
							sendUpdate(
									"Result of " + cmd.Command + " is: "
											+ cmd.Data, false);

						}

						// After the loop, currentCommand holds the command of the last entry, and
						// that alone picks the next step. On an empty list it stays null, which
						// falls to the final else and ends the run.
						currentCommand = cmd.Command;

						if (cmd.Command == Commands.READ_GLOBAL_TX_POWER) {
							if (cmd.Title
									.equalsIgnoreCase("key_global_tx_power")) {
								globalTxPowerLayout.setVisibility(View.VISIBLE);
								globalTxPowerTxt.setText(cmd.Data);
							}
						}

						if (cmd.Command == Commands.READ_EDDYSTONE) {

							if (cmd.Title.equalsIgnoreCase("key_sub_command_id")) {
								// A non-numeric value throws here. Any exception in the loop ends
								// the whole callback: later entries are skipped and no next step
								// is posted.
								subCommandId = Integer.parseInt(cmd.Data);
							}

							if (cmd.Title.equalsIgnoreCase("key_parameter_id")) {
								parameterId = Integer.parseInt(cmd.Data);
							}

							// Sub-command 1 with parameter 1 switches the screen to the beacon
							// layouts and hides the smart device configuration. A switch is on
							// only when its value is exactly "1".
							if (subCommandId == 0x01) {

								if (parameterId == 0x01) {

									eddyStoneIbeaconConfigurationLayout
											.setVisibility(View.VISIBLE);
									smartDeviceConfigLayout
											.setVisibility(View.GONE);

									eddyStoneIbeaconConfigurationLayout
											.setVisibility(View.VISIBLE);
									eddyStoneIbeaconUidConfigurationLayout
											.setVisibility(View.VISIBLE);
									eddyStoneIbeaconUrlConfigurationLayout
											.setVisibility(View.VISIBLE);
									eddyStoneIbeaconTlmConfigurationLayout
											.setVisibility(View.VISIBLE);

									if (cmd.Title.equalsIgnoreCase("KEY_ENABLE_IBEACON")) {
										enableDisableBeaconSwitch
												.setChecked(cmd.Data.equals("1"));
									}

									if (cmd.Title .equalsIgnoreCase("key_enable_eddystone_beacon_uid")) {
										enableDisableEddystoneBeaconUIDSwitch
												.setChecked(cmd.Data.equals("1"));
									}

									if (cmd.Title .equalsIgnoreCase("key_enable_eddystone_beacon_url")) {
										enableDisableEddystoneBeaconURLSwitch
												.setChecked(cmd.Data.equals("1"));
									}

									if (cmd.Title .equalsIgnoreCase("key_enable_eddystone_beacon_tlm")) {
										enableDisableEddystoneBeaconTlmSwitch
												.setChecked(cmd.Data.equals("1"));
									}
								}

							}

							if (subCommandId == 0x02) {

								if (parameterId == 0x01) {

									if (cmd.Title.equalsIgnoreCase("key_ibeacon_uuid")) {
										eddystoneIbeaconConfigrationUUID
												.setText(cmd.Data);
									}

								}

								if (parameterId == 0x02) {

									if (cmd.Title.equalsIgnoreCase("key_major")) {
										iBeaconConfigrationMajorValue
												.setText(cmd.Data);
									}

									if (cmd.Title.equalsIgnoreCase("key_minor")) {
										iBeaconConfigrationMinorValue
												.setText(cmd.Data);
									}

									if (cmd.Title.equalsIgnoreCase("key_rssi")) {
										iBeaconConfigrationRSSIValue
												.setText(cmd.Data);
									}

								}

								if (parameterId == 0x03) {

									if (cmd.Title .equalsIgnoreCase("key_broadcast_tx_power")) {
										iBeaconConfigrationBroadcastTxValue
												.setText(cmd.Data);
									}

									if (cmd.Title .equalsIgnoreCase("key_advertising_interval")) {
										iBeaconConfigrationAdvertisingIntervalValue
												.setText(cmd.Data);
									}

									if (cmd.Title .equalsIgnoreCase("key_energy_saving_power_tx")) {
										iBeaconConfigrationEnergySavingTxValue
												.setText(cmd.Data);
									}

									if (cmd.Title .equalsIgnoreCase("key_energy_saving_advertising_interval")) {
										iBeaconConfigrationEnergySavingAdvertisingValue
												.setText(cmd.Data);
									}

								}

							}

							if (subCommandId == 0x03) {

								if (parameterId == 0x01) {

									if (cmd.Title .equalsIgnoreCase("key_uid_namespace")) {
										
										// Namespace and instance are trimmed, unlike the other
										// Eddystone values, which are shown as received.
										uidConfigurationUIDNameSpaceValue
												.setText(cmd.Data.trim());
									}

									if (cmd.Title .equalsIgnoreCase("key_uid_instance")) {
										uidConfigrationInstanceValue
												.setText(cmd.Data.trim());
									}
								}

								if (parameterId == 0x03) {

									if (cmd.Title .equalsIgnoreCase("key_broadcast_tx_power")) {
										uidConfigrationBroadcastTxValue
												.setText(cmd.Data);
									}

									if (cmd.Title .equalsIgnoreCase("key_advertising_interval")) {
										uidConfigrationAdvertisingIntervalValue
												.setText(cmd.Data);
									}

									if (cmd.Title .equalsIgnoreCase("key_energy_saving_power_tx")) {
										uidConfigrationEnergySavingTxValue
												.setText(cmd.Data);
									}

									if (cmd.Title .equalsIgnoreCase("key_energy_saving_advertising_interval")) {
										uidConfigrationEnergySavingAdvertisingValue
												.setText(cmd.Data);
									}

								}
							}
							
							if (subCommandId == 0x04) {

								if (parameterId == 0x01) {

									if (cmd.Title .equalsIgnoreCase("key_eddystone_url")) {
										
										urlConfigurationUrlValue
												.setText(cmd.Data.trim());
									}

									
								}

								if (parameterId == 0x03) {

									if (cmd.Title .equalsIgnoreCase("key_broadcast_tx_power")) {
										urlConfigrationBroadcastTxValue
												.setText(cmd.Data);
									}

									if (cmd.Title .equalsIgnoreCase("key_advertising_interval")) {
										urlConfigrationAdvertisingIntervalValue
												.setText(cmd.Data);
									}

									if (cmd.Title .equalsIgnoreCase("key_energy_saving_power_tx")) {
										urlConfigrationEnergySavingTxValue
												.setText(cmd.Data);
									}

									if (cmd.Title .equalsIgnoreCase("key_energy_saving_advertising_interval")) {
										urlConfigrationEnergySavingAdvertisingValue
												.setText(cmd.Data);
									}

								}
							}
							
							//TLM
							if (subCommandId == 0x05) {

								if (parameterId == 0x03) {

									if (cmd.Title .equalsIgnoreCase("key_broadcast_tx_power")) {
										tlmConfigrationBroadcastTxValue
												.setText(cmd.Data);
									}

									if (cmd.Title .equalsIgnoreCase("key_advertising_interval")) {
										tlmConfigrationAdvertisingIntervalValue
												.setText(cmd.Data);
									}

									if (cmd.Title .equalsIgnoreCase("key_energy_saving_power_tx")) {
										tlmConfigrationEnergySavingTxValue
												.setText(cmd.Data);
									}

									if (cmd.Title .equalsIgnoreCase("key_energy_saving_advertising_interval")) {
										tlmConfigrationEnergySavingAdvertisingValue
												.setText(cmd.Data);
									}

								}
							}
							
							
							

						}

						if (cmd.Command == Commands.EVENT_COUNT) {

							if (cmd.Title.equalsIgnoreCase("Current Event Index")) {
								eventCurrentIndexTxt.setText(cmd.Data);
								// Kept as an int as well as shown, and parseInt throws if the text
								// is not numeric.
								currentIndexValue = Integer.parseInt(cmd.Data);
							}

							if (cmd.Title.equalsIgnoreCase("RangeOf Event Id")) {
								lastReadEventId.setText(cmd.Data);
								// Kept as an int as well as shown, and parseInt throws if the text
								// is not numeric.
								lastReadIndexValue = Integer
										.parseInt(cmd.Data);
							}

						} else if (cmd.Command == Commands.READ_CONFIGURATION_PARAMETER) {

							if (cmd.Title
									.equalsIgnoreCase("Advertising Period (Milliseconds)")) {
								addsFrequencyTxt.setText(cmd.Data);
								// The value read from the device is kept alongside the view text.
								initAddsPeriodInterval = cmd.Data;
							}

							if (cmd.Title
									.equalsIgnoreCase("Movement threshold G Value")) {
								movementGTxt.setText(cmd.Data);
							}

							if (cmd.Title
									.equalsIgnoreCase("Periodic Interval (In Minutes)")) {
								hearBeatTxt.setText(cmd.Data);
								// The value read from the device is kept alongside the view text.
								initHeartBeatValue = cmd.Data;
							}

							if (cmd.Title
									.equalsIgnoreCase("Movement threshold Time")) {
								movementTimeTxt.setText(cmd.Data);
							}
							if (cmd.Title
									.equalsIgnoreCase("Temperature out of threshold")) {
								temperatureTxt.setText(cmd.Data);
							}

							if (cmd.Title
									.equalsIgnoreCase("Light out of threshold")) {
								lightTxt.setText(cmd.Data);
							}

							if (cmd.Title
									.equalsIgnoreCase("Humidity out of threshold")) {
								humidityTxt.setText(cmd.Data);
							}

							if (cmd.Title
									.equalsIgnoreCase("Environment Interval (In Minutes)")) {
								environmentTxt.setText(cmd.Data);
							}
						} else if (cmd.Command == Commands.READ_CAMERA_SETTING) {

							if (cmd.Title.equalsIgnoreCase("Brightness")) {
								brightnessTxt.setText(cmd.Data);
							}

							if (cmd.Title.equalsIgnoreCase("Contrast")) {
								contrastTxt.setText(cmd.Data);
							}

							if (cmd.Title.equalsIgnoreCase("Saturation")) {
								saturationTxt.setText(cmd.Data);
							}

							if (cmd.Title.equalsIgnoreCase("Shutter Speed")) {
								shutterSpeedTxt.setText(cmd.Data);
							}

							if (cmd.Title.equalsIgnoreCase("Camera Quality")) {
								cameraQualityTxt.setText(cmd.Data);
							}

							if (cmd.Title.equalsIgnoreCase("Effect")) {
								effectsTxt.setText(cmd.Data);
							}

							if (cmd.Title.equalsIgnoreCase("Light Mode")) {
								lightModeTxt.setText(cmd.Data);
							}

							if (cmd.Title.equalsIgnoreCase("Camera Clock")) {
								cameraClockTxt.setText(cmd.Data);
							}

							if (cmd.Title.equalsIgnoreCase("Cdly")) {
								cdlyTxt.setText(cmd.Data);
							}

							if (cmd.Title.equalsIgnoreCase("Drive")) {
								driveTxt.setText(cmd.Data);
							}

						} else if (cmd.Command == Commands.READ_CAMERA2_SETTING) {

							if (cmd.Title.equalsIgnoreCase("Brightness")) {
								brightnessTxt2.setText(cmd.Data);
							}

							if (cmd.Title.equalsIgnoreCase("Contrast")) {
								contrastTxt2.setText(cmd.Data);
							}

							if (cmd.Title.equalsIgnoreCase("Saturation")) {
								saturationTxt2.setText(cmd.Data);
							}

							if (cmd.Title.equalsIgnoreCase("Shutter Speed")) {
								shutterSpeedTxt2.setText(cmd.Data);
							}

							if (cmd.Title.equalsIgnoreCase("Camera Quality")) {
								cameraQualityTxt2.setText(cmd.Data);
							}

							if (cmd.Title.equalsIgnoreCase("Effect")) {
								effectsTxt2.setText(cmd.Data);
							}

							if (cmd.Title.equalsIgnoreCase("Light Mode")) {
								lightModeTxt2.setText(cmd.Data);
							}

							if (cmd.Title.equalsIgnoreCase("Camera Clock")) {
								cameraClockTxt2.setText(cmd.Data);
							}

							if (cmd.Title.equalsIgnoreCase("Cdly")) {
								cdlyTxt2.setText(cmd.Data);
							}

							if (cmd.Title.equalsIgnoreCase("Drive")) {
								driveTxt2.setText(cmd.Data);
							}

						} else if (cmd.Command == Commands.READ_GYROSCOPE_DATA) {

							if (cmd.Title
									.equalsIgnoreCase("Angle 1(Door open, image trigger)")) {
								angle1_image_trigger_txt.setText(cmd.Data);
							}

							if (cmd.Title
									.equalsIgnoreCase("Angle 2(Door close, image trigger)")) {
								angle2_image_trigger_txt.setText(cmd.Data);
							}

							if (cmd.Title.equalsIgnoreCase("Door Open Angle 1")) {
								door_open_angle1_txt.setText(cmd.Data);
							}

							if (cmd.Title.equalsIgnoreCase("Door Close Angle 2")) {
								door_close_angle2_txt.setText(cmd.Data);
							}

							if (cmd.Title.equalsIgnoreCase("Trigger Delta")) {
								trigger_delta_txt.setText(cmd.Data);
							}

							if (cmd.Title.equalsIgnoreCase("Image Capture Mode")) {
                                String value = cmd.Data;
								image_capture_mode_txt.setText(value);

								// The mode is also kept as an int, and OnImageCaptureModeChange
								// runs after it is stored.
								image_capture_mode = Integer.parseInt(cmd.Data);

								OnImageCaptureModeChange();
							}

							if (cmd.Title.equalsIgnoreCase("Cam Sequence")) {
								cam_sequence_txt.setText(cmd.Data);
							}
							
							if (cmd.Title.equalsIgnoreCase("Door Open Count")) {
								door_open_count_txt.setText(cmd.Data);
							}
							if (cmd.Title.equalsIgnoreCase("Current Door Open Count")) {
								current_door_open_count_txt.setText(cmd.Data);
							}

							if (cmd.Title
									.equalsIgnoreCase("Image Capture Enable Option")) {
								image_capture_enable_option_txt.setText(cmd.Data);
								int index=Integer.parseInt(cmd.Data);
								// The tab index comes straight from the device. Only the matching
								// tab among the first three stays enabled, and a value outside
								// 0..2 leaves all three disabled.
								tabHost.setCurrentTab(index);

								// only the tab of the selected option stays enabled
								for (int i = 0; i < 3; i++) {

									boolean state=i==index;
									
									tabHost.getTabWidget().getChildTabViewAt(i)
									.setEnabled(state);
								}
								
								
								
							}

							if (cmd.Title
									.equalsIgnoreCase("Image Capture Per Time Slot")) {
								// The same per-slot count is shown on both capture tabs.
								image_capture_per_slot_txt.setText(cmd.Data);
								image_capture_per_slot_txt2.setText(cmd.Data);
							}

						} else if (cmd.Command == Commands.READ_ENERGY_SAVING_VALUE) {

							// Every entry of this command writes to the same view, so the last
							// entry wins.
							beaconEnerySavingStartTimeText.setText(cmd.Data);

						} else if (cmd.Command == Commands.READ_IMAGE_FILE_TABLE) {

							imageTableRowCount = imageTableRowCount + 1;

							// The first two entries of each image-table response are skipped,
							// because the counter is reset to 0 after every callback.
							if (imageTableRowCount > 2) {

								Resources r = getResources();
								// A width of 0 dp converts to 0 px. With weight 1 on every cell,
								// the row's width is split evenly among the cells instead of
								// following their content.
								float widthPx = TypedValue.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP, 0,
										r.getDisplayMetrics());

								if (cmd.Title.equals("ImageNumber"))
									ImageNumber = cmd.Data;
								// A new ImageNumber opens a new TableRow. The entry that changes
								// it gets no cell of its own, and every later entry with the same
								// number adds a cell to that row.
								if (!ImageNumber.equals(oldImageNumber)) {

									tbrowForImageFileTable = new TableRow(
											DashBoardActivity.this);

									oldImageNumber = ImageNumber;
								} else {

									if (cmd.Title
											.equals("Image Sequence Number")) {
										final TextView t1v = new TextView(
												DashBoardActivity.this);

										t1v.setText(cmd.Data);
										t1v.setGravity(Gravity.CENTER);

										t1v.setLayoutParams(new TableRow.LayoutParams(
												LayoutParams.WRAP_CONTENT,
												LayoutParams.WRAP_CONTENT, 1));

										t1v.getLayoutParams().width = (int) widthPx;

										tbrowForImageFileTable.addView(t1v);

										final ImageView downloadImage = new ImageView(
												DashBoardActivity.this);

										downloadImage
												.setImageDrawable(getResources()
														.getDrawable(
																R.drawable.download));
										downloadImage
												.setLayoutParams(new TableRow.LayoutParams(
														LayoutParams.WRAP_CONTENT,
														LayoutParams.WRAP_CONTENT,
														1));

										downloadImage
												.getLayoutParams().height = LayoutParams.WRAP_CONTENT;

										// This is 6 dp turned into pixels for the current density.
										// At a density of 2.0 it gives 12 px on each side.
										int padding = (int) TypedValue
												.applyDimension(
														TypedValue.COMPLEX_UNIT_DIP,
														6, r.getDisplayMetrics());

										downloadImage
												.getLayoutParams().width = (int) widthPx;
										downloadImage.setPadding(padding,
												padding, padding, padding);

										idsForImageDownload += 1;
										downloadImage
												.setId(idsForImageDelete + 1);
										downloadImage
												.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {

														TableRow row = (TableRow) v
																.getParent();

														TextView textView = (TextView) row
																.getChildAt(2);

														// The sequence number is read back from child 2 of
														// the row. Each image must therefore send exactly
														// two other cells before its "Image Sequence
														// Number", or the wrong text is parsed and sent.
														FetchData(
																Commands.READ_IMAGE_SPECIFIC_SEQUENCE,
																Common.getIntBytes(Integer
																		.parseInt(textView
																				.getText()
																				.toString())));

													}
												});

										tbrowForImageFileTable
												.addView(downloadImage);

										ImageView deleteImage = new ImageView(
												DashBoardActivity.this);
										deleteImage
												.setImageDrawable(getResources()
														.getDrawable(
																R.drawable.delete));
										idsForImageDelete += 1;
										deleteImage.setId(-idsForImageDelete);

										deleteImage
												.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {

														TableRow row = (TableRow) v
																.getParent();

														TextView textView = (TextView) row
																.getChildAt(2);

														FetchData(
																Commands.DELETE_IMAGE,

																Common.getIntBytes(Integer
																		.parseInt(textView
																				.getText()
																				.toString())));

													}
												});

										deleteImage
												.setLayoutParams(new TableRow.LayoutParams(
														LayoutParams.WRAP_CONTENT,
														LayoutParams.WRAP_CONTENT,
														1));
										deleteImage.getLayoutParams().width = (int) widthPx;
										deleteImage.setPadding(padding,
												padding, padding, padding);

										tbrowForImageFileTable
												.addView(deleteImage);

										// The row is attached only when "Image Sequence Number"
										// arrives, so that field must be the last one of each
										// image. While rowCount is 0, as it is after every
										// callback, each row goes in at index 1, after the first
										// child, and later images appear above earlier ones.
										imageTableContainer.addView(
												tbrowForImageFileTable,
												rowCount + 1);

									} else {
										TextView t1v = new TextView(
												DashBoardActivity.this);
										t1v.setLayoutParams(new TableRow.LayoutParams(
												LayoutParams.WRAP_CONTENT,
												LayoutParams.WRAP_CONTENT, 1));

										t1v.setText(cmd.Data);
										t1v.setTextColor(Color.BLACK);

										t1v.getLayoutParams().width = (int) widthPx;

										tbrowForImageFileTable.addView(t1v);
									}
								}

							}

						} else if (cmd.Command == Commands.FIRMWARE_DETAIL) {

							if (cmd.Title.equalsIgnoreCase("Firmware")) {
								firmwareLbl.setText(cmd.Data);

								SqLiteSmartDevicePingModel smartDevicePingData = new SqLiteSmartDevicePingModel();

								String where = " DeviceMacAddress = ?";

								// Every stored ping row for this MAC address gets the reported
								// firmware version. lastConnectedSmartDevice must already be set
								// when FIRMWARE_DETAIL arrives.
								List<SqLiteSmartDevicePingModel> pingList = smartDevicePingData
										.load(getApplicationContext(), where,
												new String[] { lastConnectedSmartDevice
														.getAddress() });

								for (SqLiteSmartDevicePingModel sqLiteSmartDevicePingModel : pingList) {
									sqLiteSmartDevicePingModel
											.setId(sqLiteSmartDevicePingModel.getId());
									sqLiteSmartDevicePingModel
											.setFirmwareVersion(Double
													.valueOf(cmd.Data));
									sqLiteSmartDevicePingModel
											.save(getApplicationContext());
								}

								checkFirmwareVersion(cmd.Data);

							}

							if (cmd.Title.equalsIgnoreCase("Vision Firmware")) {

								stmFirmwareTxt.setText(cmd.Data);

								// The value is parsed back from the view just set, so a
								// non-numeric firmware string throws here.
								Float currentSTMFirmware = Float
										.parseFloat(stmFirmwareTxt.getText()
												.toString());

								SqLiteSmartDeviceTypeModel smartDeviceType = new SqLiteSmartDeviceTypeModel();

								String where = " SerialNumberPrefix = ?";

								String serialNumberPrefix = lastConnectedSmartDevice
										.getSerialNumberPrefix();

								List<SqLiteSmartDeviceTypeModel> smTypeList = smartDeviceType
										.load(getApplicationContext(), where,
												new String[] { serialNumberPrefix });

								if (smTypeList.size() > 0) {
									// The update icon shows whenever the stored latest value
									// differs from the device's, whether higher or lower. With no
									// type row for the prefix, it stays hidden.
									if (smTypeList.get(0)
											.getLatestSTMFirmware() != currentSTMFirmware.floatValue()) {
										findViewById(R.id.stm_update_icon)
												.setVisibility(View.VISIBLE);
									} else {
										findViewById(R.id.stm_update_icon)
												.setVisibility(View.GONE);
									}
								} else {
									findViewById(R.id.stm_update_icon)
											.setVisibility(View.GONE);
								}

							}

						} else if (cmd.Command == Commands.GET_SERIAL_NUMBER_OF_DEVICE) {
							deviceSerialButton.setText(cmd.Data);
						} else if (cmd.Command == Commands.CURRENT_TIME) {

							if (cmd.Title.equalsIgnoreCase("Time of device")) {

								mDisplayDateTime.setText(cmd.Data);

								String timeTxt = cmd.Data;

								// The phone's local time is appended to the device time so the two
								// can be compared on screen. The pattern uses a 12-hour clock with
								// an AM/PM marker.
								timeTxt = timeTxt
										+ " at "
										+ getCurrentDate(Calendar.getInstance()
												.getTimeInMillis(),
												"MM/dd/yyyy hh:mm:ss a");

								mDisplayDateTime.setText(timeTxt);

							}
							
							if (cmd.Title.equalsIgnoreCase("Image 1 Enable Date")) {
								image_capture_enable_time1_txt.setText(cmd.Data);
								image_capture_enable2_time1_txt.setText(Common.getFormattedTimeString(cmd.Data));
								// The raw device value is kept in Utils, while the second view
								// shows the formatted form.
								Utils.image_capture_enable2_time1_txt=cmd.Data;
							}
							if (cmd.Title.equalsIgnoreCase("Image 2 Enable Date")) {
								image_capture_enable_time2_txt.setText(cmd.Data);
								image_capture_enable2_time2_txt.setText(Common.getFormattedTimeString(cmd.Data));
								Utils.image_capture_enable2_time2_txt=cmd.Data;
							}
							if (cmd.Title.equalsIgnoreCase("Image 3 Enable Date")) {
								image_capture_enable_time3_txt.setText(cmd.Data);
								image_capture_enable2_time3_txt.setText(Common.getFormattedTimeString(cmd.Data));
								Utils.image_capture_enable2_time3_txt=cmd.Data;
							}
						}

						else if (cmd.Command == Commands.SET_REAL_TIME_CLOCK) {
							// After the clock is set, it is read back so the display shows the
							// time the device now holds.
							sendUpdate("SET_REAL_TIME_CLOCK == Success", true);
							FetchData(Commands.CURRENT_TIME, null);
						}

						else if (currentCommand == Commands.ERASE_EVENT_DATA) {

							sendUpdate("ERASE_EVENT_DATA ::" + cmd.Title + "::"
									+ cmd.Data, true);

							// The event count is re-read so the index fields reflect the erase.
							FetchData(Commands.EVENT_COUNT, null);

						}

					}

					// Per-response image-table state is reset so the next READ_IMAGE_FILE_TABLE
					// response starts a fresh grouping and again skips its first two entries.
					imageTableRowCount = 0;
					oldImageNumber = null;
					ImageNumber = null;
					rowCount = 0;

					sendUpdate("Completed " + currentCommand + " Execution",
							false);

					// Read commands chain through nextStep on mGetHandler. The wait dialog is
					// created once, on the first read step, and later steps reuse it.
					if (currentCommand == Commands.FIRMWARE_DETAIL
							|| currentCommand == Commands.EVENT_COUNT
							|| currentCommand == Commands.READ_CONFIGURATION_PARAMETER
							|| currentCommand == Commands.READ_CAMERA_SETTING
							|| currentCommand == Commands.READ_CAMERA2_SETTING
							|| currentCommand == Commands.READ_GYROSCOPE_DATA
							|| currentCommand == Commands.READ_ENERGY_SAVING_VALUE
							|| currentCommand == Commands.READ_IMAGE_FILE_TABLE
							|| currentCommand == Commands.CURRENT_TIME
							|| currentCommand == Commands.READ_EDDYSTONE
							|| currentCommand == Commands.READ_GLOBAL_TX_POWER
							|| currentCommand == Commands.GET_SERIAL_NUMBER_OF_DEVICE
							) {

						if (processStepDialog == null) {
							processStepDialog = new ProgressDialog(
									DashBoardActivity.this);
							processStepDialog
									.setMessage(getString(R.string.please_wait));
							processStepDialog.setCancelable(false);
							processStepDialog.setCanceledOnTouchOutside(false);
							processStepDialog.show();
						}

						mGetHandler.post(nextStep);

					} else if (currentCommand == Commands.SET_INTERVAL
							|| currentCommand == Commands.MODIFY_LAST_READ_EVENT_INDEX
							|| currentCommand == Commands.ENABLE_TAKE_PICTURE
							|| currentCommand == Commands.SET_STANDBY_MODE
							|| currentCommand == Commands.SET_CAMERA_SETTING
							|| currentCommand == Commands.SET_CAMERA2_SETTING
							|| currentCommand == Commands.SET_DOOR_OPEN_ANGLE
							|| currentCommand == Commands.SET_SENSOR_THRESHOLD
							|| currentCommand == Commands.SET_ADVERTISING_PERIOD
							|| currentCommand == Commands.SET_IBEACON_UUID
							|| currentCommand == Commands.SET_MAJOR_MINOR_VERSION
							|| currentCommand == Commands.SET_SERIAL_NUMBER
							|| currentCommand == Commands.SET_MAC_ADDRESS
							|| currentCommand == Commands.SET_VALIDATE_PASSWORD
							|| currentCommand == Commands.SET_EDDYSTONE
							|| currentCommand == Commands.SET_GLOBAL_TX_POWER
							|| currentCommand == Commands.SET_DOOR_OPEN_COUNT
							|| currentCommand == Commands.SET_ENERGY_SAVNG_MODE
							) {

						// Set commands run on their own handler chain, separate from the read
						// chain.
						mHandlerSetCommand.post(nextStepSetCommands);

					} else {
						// Any command not listed above, including a null from an empty list, ends
						// the run. This clears the running flag, drops any pending execute
						// callbacks on both handlers and dismisses the main progress dialog.
						if (currentCommand != Commands.SET_VALIDATE_PASSWORD) {
							isDeviceDetailRunning = false;
							mGetHandler.removeCallbacks(executeCurrentStep);
							mHandlerSetCommand
									.removeCallbacks(executeCurrentStepSetCommands);

							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}

					}

				} catch (Exception e) {
					MyBugfender.Log.e(TAG, e);
				}

			}

		});

	}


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
            // byte in the 19-byte frame, or at 15 when the domain code follows them.
            if (length > data.length - 3) {
                length = data.length - 3;
            }
            if (domainByte > -1 && length > data.length - 4) {
                length = data.length - 4;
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

	 /** Updates the Eddystone frame type. */
	private void updateEddystoneFrameType() {
		if (!isEddystoneFrameTypeValuesChanged) {
			sendUpdate("Eddystone Frame Types is not changed, moving to next step;",
					false);
			mHandlerSetCommand.post(nextStepSetCommands);
			return;
		}
		/** Creating Eddystone Frame Types message and sending it */
		sendUpdate("Eddystone 1_1 running", false);
		Commands command = Commands.SET_EDDYSTONE;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		// The payload is two leading 1 bytes, then one 0/1 flag each for beacon, UID, URL and TLM,
		// in that order. With only the beacon and TLM switches on it is {1, 1, 1, 0, 0, 1}.
		outputStream.write(1);

		outputStream.write(1);

		if (enableDisableBeaconSwitch.isChecked()) {
			outputStream.write(1);
		} else {
			outputStream.write(0);
		}
		if (enableDisableEddystoneBeaconUIDSwitch.isChecked()) {
			outputStream.write(1);
		} else {
			outputStream.write(0);
		}
		if (enableDisableEddystoneBeaconURLSwitch.isChecked()) {
			outputStream.write(1);
		} else {
			outputStream.write(0);
		}
		if (enableDisableEddystoneBeaconTlmSwitch.isChecked()) {
			outputStream.write(1);
		} else {
			outputStream.write(0);
		}

		byte[] input = outputStream.toByteArray();
		FetchData(command, input);
	}

	 private void updateImageCaptureEnableOption() {
		try {
			Commands command = Commands.SET_DOOR_OPEN_COUNT;
			if (!isImageCaptureEnableOptionChanged) {
				sendUpdate("Skipping " + command
						+ " Door Open Config is not changed..", false);
				mHandlerSetCommand.post(nextStepSetCommands);
			} else {
				Class<?>[] dataTypeCollection = { Byte.class, Byte.class,
						Date.class, Date.class, Date.class, Byte.class };
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				// The option, door open count and per-slot fields are all parsed before the
				// switch. Non-numeric text in any of them throws into the outer catch, which only
				// logs, even under option 0. The (byte) casts keep the low 8 bits, so 300 becomes
				// 44.
				int imageCaptureEnableOption = Integer.parseInt(image_capture_enable_option_txt
						.getText().toString());
				byte value = (byte) (Integer
						.parseInt(image_capture_enable_option_txt.getText()
								.toString()));
				ByteBuffer buffer = ByteBuffer.allocate(1);

				byte value1 = (byte) (Integer
						.parseInt(door_open_count_txt.getText().toString()));
				ByteBuffer buffer1 = ByteBuffer.allocate(1);
				byte value2 = (byte) (Integer
						.parseInt(image_capture_per_slot_txt.getText()
								.toString()));
				ByteBuffer buffer2 = ByteBuffer.allocate(1);
				// A failure while building the payload is logged and whatever was written is still sent
				try {
					// For options 0, 1 and 2 the payload is, in order: door open count, option,
					// three 32-bit times, then a per-slot count. The option decides where the
					// times come from. Any other option writes nothing here, so an empty payload
					// is sent.
					switch (imageCaptureEnableOption) {

					case 0:
						// Byte order has no effect on a one-byte buffer.
						buffer1.order(ByteOrder.LITTLE_ENDIAN);
						buffer1.put(value1);
						outputStream.write(buffer1.array());

						value = (byte) (Integer
								.parseInt(image_capture_enable_option_txt.getText()
										.toString()));
						buffer.order(ByteOrder.LITTLE_ENDIAN);
						buffer.put(value);
						outputStream.write(buffer.array());

						// Option 0 sends zero for all three times and for the per-slot count.
						BinaryReader.writeUInt32(outputStream, 0L);
						BinaryReader.writeUInt32(outputStream, 0L);

						BinaryReader.writeUInt32(outputStream, 0L);

						outputStream.write(new byte[] { (byte) 0 });

						break;
					case 1:

						value1 = (byte) (Integer.parseInt(door_open_count_txt
								.getText().toString()));
						buffer1 = ByteBuffer.allocate(1);
						buffer1.order(ByteOrder.LITTLE_ENDIAN);
						buffer1.put(value1);
						outputStream.write(buffer1.array());

						value = (byte) (Integer
								.parseInt(image_capture_enable_option_txt.getText()
										.toString()));
						buffer.order(ByteOrder.LITTLE_ENDIAN);
						buffer.put(value);
						outputStream.write(buffer.array());

						String[] time1 = image_capture_enable2_time1_txt.getText()
								.toString().split(":");
						String[] time2 = image_capture_enable2_time2_txt.getText()
								.toString().split(":");
						String[] time3 = image_capture_enable2_time3_txt.getText()
								.toString().split(":");
						// These fields are parsed as "h:mm AM". For "9:30 AM", split(":") gives
						// "9" and "30 AM". The hour is 9, the minute is 30 once AM/PM is stripped,
						// and "AM", the part after the space, is passed on. Text without a colon
						// or a space throws into the catch below.
						String time1String = Utils.getCurrentDateWithCustomTIme(
								Integer.parseInt(time1[0]),
								Integer.parseInt(time1[1].replace("AM", "")
										.replace("PM", "").trim()),
								time1[1].split(" ")[1].trim());

						String time2String = Utils.getCurrentDateWithCustomTIme(
								Integer.parseInt(time2[0]),
								Integer.parseInt(time2[1].replace("AM", "")
										.replace("PM", "").trim()),
								time2[1].split(" ")[1].trim());

						String time3String = Utils.getCurrentDateWithCustomTIme(
								Integer.parseInt(time3[0]),
								Integer.parseInt(time3[1].replace("AM", "")
										.replace("PM", "").trim()),
								time3[1].split(" ")[1].trim());
						long time1Seconds = DateUtils.getSeconds(time1String,
								TimeZone.getTimeZone("UTC"));
						long time2Seconds = DateUtils.getSeconds(time2String,
								TimeZone.getTimeZone("UTC"));
						long time3Seconds = DateUtils.getSeconds(time3String,
								TimeZone.getTimeZone("UTC"));

						BinaryReader.writeUInt32(outputStream, time1Seconds);
						BinaryReader.writeUInt32(outputStream, time2Seconds);

						BinaryReader.writeUInt32(outputStream, time3Seconds);

						buffer2.order(ByteOrder.LITTLE_ENDIAN);
						buffer2.put(value2);
						outputStream.write(buffer2.array());
						break;
					case 2:
						buffer1.order(ByteOrder.LITTLE_ENDIAN);
						buffer1.put(value1);
						outputStream.write(buffer1.array());

						value = (byte) (Integer
								.parseInt(image_capture_enable_option_txt.getText()
										.toString()));
						buffer.order(ByteOrder.LITTLE_ENDIAN);
						buffer.put(value);
						outputStream.write(buffer.array());

						// Option 2 hands the raw field text straight to DateUtils.getSeconds.
						// Option 1 first builds a date string from the hour, minute and AM/PM.
						// Both read the time as UTC.
						BinaryReader.writeUInt32(outputStream, DateUtils.getSeconds(
								image_capture_enable_time1_txt.getText()
										.toString(), TimeZone.getTimeZone("UTC")));
						BinaryReader.writeUInt32(outputStream, DateUtils.getSeconds(
								image_capture_enable_time2_txt.getText()
										.toString(), TimeZone.getTimeZone("UTC")));
						BinaryReader.writeUInt32(outputStream, DateUtils.getSeconds(
								image_capture_enable_time3_txt.getText()
										.toString(), TimeZone.getTimeZone("UTC")));

						buffer2.order(ByteOrder.LITTLE_ENDIAN);
						buffer2.put(value2);
						outputStream.write(buffer2.array());
						break;
					}
				} catch (Exception ex) {
					MyBugfender.Log.e(TAG, ex);
				}

				byte[] input = outputStream.toByteArray();
				FetchData(command, input);
			}
		} catch (Exception ex) {
			MyBugfender.Log.e(TAG, ex);
		}
	}

	/**
	 * Update device global tx power value
	 */
	private void updateGlobalTxPower() {
		if (!isGlobalTxPowerChanged) {
			sendUpdate("Skipping " + Commands.SET_GLOBAL_TX_POWER
					+ " Global Tx Power is not changed..", false);
			mHandlerSetCommand.post(nextStepSetCommands);
		} else {

			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			// Two leading 1 bytes come before the tx power value, the same prefix the Eddystone
			// command uses.
			outputStream.write(1);
			outputStream.write(1);
			// When writeByte returns false, the command is skipped and the chain moves on to the
			// next step.
			if (!writeByte(Byte.class, null, outputStream,
					Commands.SET_GLOBAL_TX_POWER, null, false, globalTxPowerTxt
							.getText().toString())) {
				mHandlerSetCommand.post(nextStepSetCommands);
			} else {
				// final transformation to array and fetching data
				byte[] input = outputStream.toByteArray();
				FetchData(Commands.SET_GLOBAL_TX_POWER, input);
			}
		}
	}

	private void updateHeartBeatIntervalCommand() {
		// Text equal to initHeartBeatValue, ignoring case, counts as unchanged and is not sent.
		if (initHeartBeatValue.equalsIgnoreCase(hearBeatTxt.getText()
				.toString())) {
			sendUpdate("Skipping " + Commands.SET_INTERVAL
					+ " Heart beat interval is not changes..", false);
			mHandlerSetCommand.post(nextStepSetCommands);
		} else {

			Class dataType = Byte.class;
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			if (!writeByte(dataType, null, outputStream, Commands.SET_INTERVAL,
					null, false, hearBeatTxt.getText().toString())) {
				mHandlerSetCommand.post(nextStepSetCommands);
			} else {
				// final transformation to array and fetching data
				byte[] input = outputStream.toByteArray();
				FetchData(Commands.SET_INTERVAL, input);
			}
		}
	}

	private void updateEnvironmentIntervalCommand() {
		if (initHeartBeatValue.equalsIgnoreCase(environmentTxt.getText()
				.toString())) {
			sendUpdate("Skipping " + Commands.SET_INTERVAL
					+ " Environment interval is not changes..", false);
			mHandlerSetCommand.post(nextStepSetCommands);
		} else {

			Class dataType = Byte.class;
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			if (!writeByte(dataType, null, outputStream, Commands.SET_INTERVAL,
					null, false, environmentTxt.getText().toString())) {
				mHandlerSetCommand.post(nextStepSetCommands);
			} else {
				// final transformation to array and fetching data
				byte[] input = outputStream.toByteArray();
				FetchData(Commands.SET_INTERVAL, input);
			}
		}
	}

	/**
	 * Returns -1 when the text is empty or not an integer, so callers treat -1 as no value. A
	 * typed -1 cannot be told apart from that.
	 */
	private int getLastReadEventId(TextView locallastReadEventId) {
		int lastReadId = -1;
		try {
			lastReadId = Integer.parseInt(locallastReadEventId.getText()
					.toString());

		} catch (Exception ex) {
			MyBugfender.Log.e(TAG, ex);
		}
		return lastReadId;
	}

	/**
	 * Update last read index command.
	 */
	private void updateLastReadIndexCommand() {
		// A field equal to lastReadIndexValue counts as unchanged. Otherwise only a parsed value,
		// not -1, is sent, written as a Short; an empty or non-numeric field is skipped.
		if (lastReadIndexValue == getLastReadEventId(lastReadEventId)) {
			sendUpdate("Skipping " + Commands.MODIFY_LAST_READ_EVENT_INDEX
					+ " is not changed..", false);
			mHandlerSetCommand.post(nextStepSetCommands);
		} else if (getLastReadEventId(lastReadEventId) != -1) {

			Class dataType = Short.class;
			Commands command = Commands.MODIFY_LAST_READ_EVENT_INDEX;
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			if (writeByte(dataType, null, outputStream, command, null, false,
					lastReadEventId.getText().toString())) {
				byte[] input = outputStream.toByteArray();
				FetchData(command, input);
			} else {
				mHandlerSetCommand.post(nextStepSetCommands);
			}
		} else {
			mHandlerSetCommand.post(nextStepSetCommands);
		}
	}

	private void updateEnablePictureCommand() {
		// SmartTag devices never get the picture command, whatever the switch shows.
		if (deviceType == SmartDeviceType.SmartTag) {
			sendUpdate("Skipping : " + Commands.ENABLE_TAKE_PICTURE, false);
			mHandlerSetCommand.post(nextStepSetCommands);
		} else if (initEnablePicture == takePictureSwitch.isChecked()) {
			sendUpdate("Enable picuture : " + Commands.ENABLE_TAKE_PICTURE
					+ " : is not changed, moving to next step;", false);
			mHandlerSetCommand.post(nextStepSetCommands);
		} else if (takePictureSwitch.isChecked()) {
			FetchData(Commands.ENABLE_TAKE_PICTURE, new byte[] { 1 });
			// latestTakePictureValue is static, so it outlives this activity instance. It holds
			// "true" or "false" only after a command has been sent.
			latestTakePictureValue = "true";
		} else {
			FetchData(Commands.ENABLE_TAKE_PICTURE, new byte[] { 0 });
			latestTakePictureValue = "false";
		}
	}

	private void updateStandByModeCommand() {
		if (initEnableStandbyMode == standyModeSwitch.isChecked()) {
			sendUpdate("Stand by mode : " + Commands.SET_STANDBY_MODE
					+ " : is not changed, moving to next step;", false);
			mHandlerSetCommand.post(nextStepSetCommands);
		} else if (standyModeSwitch.isChecked()) {
			FetchData(Commands.SET_STANDBY_MODE, new byte[] { 1 });
			// latestStandByValue is static as well and is set only when a standby command is sent.
			latestStandByValue = "true";
		} else {
			FetchData(Commands.SET_STANDBY_MODE, new byte[] { 0 });
			latestStandByValue = "false";
		}
	}

	private void updateCameraValues() {
		// Camera settings are never sent to SmartTag devices.
		if (deviceType == SmartDeviceType.SmartTag) {
			sendUpdate("Skipping : " + Commands.SET_CAMERA_SETTING, false);
			mHandlerSetCommand.post(nextStepSetCommands);
		} else if (!isCameraValuesChanged) {
			sendUpdate("Camera values : " + Commands.SET_CAMERA_SETTING
					+ " : is not changed, moving to next step;", false);
			mHandlerSetCommand.post(nextStepSetCommands);
		} else {

			Class<?>[] dataTypeCollection = { Byte.class, Byte.class,
					Byte.class, Short.class, Byte.class, Byte.class, Byte.class,
					Byte.class, Short.class, Byte.class };
			Commands command = Commands.SET_CAMERA_SETTING;
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			// The writes form the payload in this order. Shutter speed and cdly are written as
			// Short, the rest as Byte. The && stops at the first writeByte that returns false, and
			// then no command is sent.
			if (writeByte(dataTypeCollection[0], null, outputStream, command,
					null, false, brightnessTxt.getText().toString())
					&& writeByte(dataTypeCollection[1], null, outputStream,
							command, null, false, contrastTxt.getText()
									.toString())
					&& writeByte(dataTypeCollection[2], null, outputStream,
							command, null, false, saturationTxt.getText()
									.toString())
					&& writeByte(dataTypeCollection[3], null, outputStream,
							command, null, false, shutterSpeedTxt.getText()
									.toString())
					&& writeByte(dataTypeCollection[4], null, outputStream,
							command, null, false, cameraQualityTxt.getText()
									.toString())
					&& writeByte(dataTypeCollection[5], null, outputStream,
							command, null, false, effectsTxt.getText()
									.toString())
					&& writeByte(dataTypeCollection[6], null, outputStream,
							command, null, false, lightModeTxt.getText()
									.toString())
					&& writeByte(dataTypeCollection[7], null, outputStream,
							command, null, false, cameraClockTxt.getText()
									.toString())
					&& writeByte(dataTypeCollection[8], null, outputStream,
							command, null, false, cdlyTxt.getText().toString())
					&& writeByte(dataTypeCollection[9], null, outputStream,
							command, null, false, driveTxt.getText().toString())) {
				byte[] input = outputStream.toByteArray();
				FetchData(command, input);
			}

		}
	}

	/**
	 * Update energy saving interval values.
	 */
	private void updateEnergySavingIntervalValue() {
		try {

			// Only these device types take the energy saving command. All others skip to the next
			// step.
			if (deviceType == SmartDeviceType.SmartBeacon
					|| deviceType == SmartDeviceType.SecondGenerationSmartBeacon
					|| deviceType == SmartDeviceType.ThirdPartyBeacon
					|| deviceType == SmartDeviceType.SecondGenerationSmartTag
					|| deviceType == SmartDeviceType.SecondGenerationSmartVision) {
				if (isEnergySavingIntervalChanged) {
					Class<?>[] dataTypeCollection = { Byte.class, Short.class,
							Short.class };
					Commands command = Commands.SET_ENERGY_SAVNG_MODE;

					String values = beaconEnerySavingStartTimeText.getText()
							.toString();
					// "--:--" means no window and sends a fixed payload: 1 followed by four 0xFF
					// bytes in place of both times.
					if (values.equalsIgnoreCase("--:--")) {

						byte[] input = { 1, (byte) 0xFF, (byte) 0xFF,
								(byte) 0xFF, (byte) 0xFF };
						FetchData(command, input);
					} else {

						// The text is "HH:MM-HH:MM", and each end becomes minutes since midnight.
						// "08:30-17:45" gives 510 and 1065, sent as two Short values after a
						// leading 1. Text without "-" or ":" throws and is only logged.
						String[] combinedValues = values.split("-");

						int startTime = Integer.parseInt(combinedValues[0]
								.split(":")[0]);
						int startMinute = Integer.parseInt(combinedValues[0]
								.split(":")[1]);
						int endTime = Integer.parseInt(combinedValues[1]
								.split(":")[0]);
						int endMinute = Integer.parseInt(combinedValues[1]
								.split(":")[1]);

						int finalStartTime = (startTime * 60) + startMinute;
						int finalEndTime = (endTime * 60) + endMinute;

						ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
						if (writeByte(dataTypeCollection[0], null,
								outputStream, command, null, false, "1")
								&& writeByte(
										dataTypeCollection[1],
										null,
										outputStream,
										command,
										null,
										false,
										Integer.toString(finalStartTime))
								&& writeByte(dataTypeCollection[2], null,
										outputStream, command, null, false,
										Integer.toString(finalEndTime))) {
							byte[] input = outputStream.toByteArray();
							FetchData(command, input);
						}
					}
				} else {
					sendUpdate("Energy saving mode : "
							+ Commands.SET_ENERGY_SAVNG_MODE
							+ " : is not changed, moving to next step;", false);
					mHandlerSetCommand.post(nextStepSetCommands);
				}
			} else {
				sendUpdate("Skipping : " + Commands.SET_ENERGY_SAVNG_MODE,
						false);
				mHandlerSetCommand.post(nextStepSetCommands);
			}
		} catch (Exception ex) {
			MyBugfender.Log.e(TAG, ex);
		}
	}

	private void updateDoorAngleValues() {
		if (deviceType == SmartDeviceType.SmartTag) {
			sendUpdate("Skipping : " + Commands.SET_DOOR_OPEN_ANGLE, false);
			mHandlerSetCommand.post(nextStepSetCommands);
		} else if (!isDoorAngleValuesChanged) {
			sendUpdate("Camera2 values : " + Commands.SET_DOOR_OPEN_ANGLE
					+ " : is not changed, moving to next step;", false);
			mHandlerSetCommand.post(nextStepSetCommands);
		} else {
			Class<?>[] dataTypeCollection = { Byte.class, Byte.class,
					Byte.class, Byte.class, Byte.class };
			Commands command = Commands.SET_DOOR_OPEN_ANGLE;
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			// The payload order is close angle, trigger delta, open angle, image capture mode, cam
			// sequence, each one byte. The && stops at the first failed write, and then no command
			// is sent.
			if (writeByte(dataTypeCollection[0], null, outputStream, command,
					null, false, door_close_angle2_txt.getText().toString())
					&& writeByte(dataTypeCollection[1], null, outputStream,
							command, null, false, trigger_delta_txt.getText()
									.toString())
					&& writeByte(dataTypeCollection[2], null, outputStream,
							command, null, false, door_open_angle1_txt
									.getText().toString())
					&& writeByte(dataTypeCollection[3], null, outputStream,
							command, null, false, image_capture_mode_txt
									.getText().toString())
					&& writeByte(dataTypeCollection[4], null, outputStream,
							command, null, false, cam_sequence_txt.getText()
									.toString())) {
				byte[] input = outputStream.toByteArray();
				FetchData(command, input);
			}

		}
	}

	private void updateCamera2Values() {
		// SmartTag has no second camera. This step still posts the next step so the sequence keeps
		// moving.
		if (deviceType == SmartDeviceType.SmartTag) {
			sendUpdate("Skipping : " + Commands.SET_CAMERA2_SETTING, false);
			mHandlerSetCommand.post(nextStepSetCommands);
			return;
		}
		if (!isCamera2ValuesChanged) {
			sendUpdate("Camera2 values : " + Commands.SET_CAMERA2_SETTING
					+ " : is not changed, moving to next step;", false);

			mHandlerSetCommand.post(nextStepSetCommands);
		} else {
			// The payload is the ten fields written back to back in this order, each at the width
			// given here. Reordering or changing a type shifts every later field in what the
			// device receives.
			Class<?> dataTypeCollection[] = { Byte.class, Byte.class,
					Byte.class, Short.class, Byte.class, Byte.class, Byte.class,
					Byte.class, Short.class, Byte.class };

			Commands command = Commands.SET_CAMERA2_SETTING;
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			// Each writeByte call appends to outputStream. On false the method returns without
			// sending and without posting nextStepSetCommands, so the command chain stops here.
			if (!writeByte(dataTypeCollection[0], null, outputStream, command,
					null, false, brightnessTxt2.getText().toString())) {
				return;
			}
			if (!writeByte(dataTypeCollection[1], null, outputStream, command,
					null, false, contrastTxt2.getText().toString())) {
				return;
			}
			if (!writeByte(dataTypeCollection[2], null, outputStream, command,
					null, false, saturationTxt2.getText().toString())) {
				return;
			}
			if (!writeByte(dataTypeCollection[3], null, outputStream, command,
					null, false, shutterSpeedTxt2.getText().toString())) {
				return;
			}
			if (!writeByte(dataTypeCollection[4], null, outputStream, command,
					null, false, cameraQualityTxt2.getText().toString())) {
				return;
			}
			if (!writeByte(dataTypeCollection[5], null, outputStream, command,
					null, false, effectsTxt2.getText().toString())) {
				return;
			}
			if (!writeByte(dataTypeCollection[6], null, outputStream, command,
					null, false, lightModeTxt2.getText().toString())) {
				return;
			}
			if (!writeByte(dataTypeCollection[7], null, outputStream, command,
					null, false, cameraClockTxt2.getText().toString())) {
				return;
			}
			if (!writeByte(dataTypeCollection[8], null, outputStream, command,
					null, false, cdlyTxt2.getText().toString())) {
				return;
			}
			if (!writeByte(dataTypeCollection[9], null, outputStream, command,
					null, false, driveTxt2.getText().toString())) {
				return;
			}

			byte[] input = outputStream.toByteArray();
			FetchData(command, input);
		}
	}

	/**
	 * Throws any Throwable without declaring it. At a call site T is inferred as RuntimeException,
	 * and the cast is erased, so a checked exception passes through unchanged. The return type
	 * lets callers write "throw rethrow$(e)" so the compiler sees the branch end.
	 */
	private static <T extends Throwable> RuntimeException rethrow$(
			Throwable throwable) throws T {
		throw (T) throwable; // rely on vacuous cast
	}

	private void updateThresholdValues() {
		if (!isThresholdValuesChanged) {
			sendUpdate("Threshold values : " + Commands.SET_SENSOR_THRESHOLD
					+ " : is not changed, moving to next step;", false);
			mHandlerSetCommand.post(nextStepSetCommands);
		} else {

			Commands command = Commands.SET_SENSOR_THRESHOLD;
			// Same rule as above: temperature and light are two-byte values, then humidity,
			// movement G and movement time are one byte each, in this order.
			Class<?> dataTypeCollection[] = { Short.class, Short.class,
					Byte.class, Byte.class, Byte.class };

			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			if (!writeByte(dataTypeCollection[0], null, outputStream, command,
					null, false, temperatureTxt.getText().toString())) {
				return;
			}
			if (!writeByte(dataTypeCollection[1], null, outputStream, command,
					null, false, lightTxt.getText().toString())) {
				return;
			}
			if (!writeByte(dataTypeCollection[2], null, outputStream, command,
					null, false, humidityTxt.getText().toString())) {
				return;
			}
			if (!writeByte(dataTypeCollection[3], null, outputStream, command,
					null, false, movementGTxt.getText().toString())) {
				return;
			}
			if (!writeByte(dataTypeCollection[4], null, outputStream, command,
					null, false, movementTimeTxt.getText().toString())) {
				return;
			}

			byte[] input = outputStream.toByteArray();
			FetchData(command, input);
		}
	}

	private void updateAdvertisingCommand() {
		// The value read from the device is compared as text, ignoring case. An unchanged interval
		// skips the write and moves straight to the next step.
		if (initAddsPeriodInterval
				.equalsIgnoreCase(addsFrequencyTxt.getText().toString())) {
			sendUpdate("Advertising values : "
					+ Commands.SET_ADVERTISING_PERIOD
					+ " : is not changed, moving to next step;", false);
			mHandlerSetCommand.post(nextStepSetCommands);
		} else {
			// update Setting values into device
			Commands command = Commands.SET_ADVERTISING_PERIOD;
			Class<?> dataTypeCollection[] = { Short.class };
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			if (!writeByte(dataTypeCollection[0], null, outputStream,
					Commands.SET_ADVERTISING_PERIOD, null, false,
					addsFrequencyTxt.getText().toString())) {
				return;
			}
			byte[] input = outputStream.toByteArray();
			FetchData(command, input);
		}
	}

	private void updateBeaconDetailsCommands() {
		// TO UPDATE ONLY CHANGED PARAMETERS
		if (!isMinorMajorValuesChanged) {
			sendUpdate("Skipping " + Commands.SET_MAJOR_MINOR_VERSION
					+ " Command; value is not changed..", false);
			mHandlerSetCommand.post(nextStepSetCommands);

		} else {
			// Major and minor are sent as two-byte values and RSSI as one byte. They are turned
			// into strings because writeByte parses text.
			Class<?> dataTypeCollection[] = { Short.class, Short.class,
					Byte.class };
			Commands command = Commands.SET_MAJOR_MINOR_VERSION;
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			if (!writeByte(dataTypeCollection[0], null, outputStream, command,
					null, false, "" + selectedBeaconMajor)) {
				return;
			}
			if (!writeByte(dataTypeCollection[1], null, outputStream, command,
					null, false, "" + selectedBeaconMinor)) {
				return;
			}
			if (!writeByte(dataTypeCollection[2], null, outputStream, command,
					null, false, "" + selectedBeaconRssi)) {
				return;
			}
			byte[] input = outputStream.toByteArray();
			FetchData(command, input);
		}
	}

	/**
	 * newDeviceInfoModel is set only by SerialNumberCallback. While it is null, both the serial
	 * number and MAC steps are skipped.
	 */
	private void updateSerialNumber() {
		if (newDeviceInfoModel == null) {
			sendUpdate("Skipping " + Commands.SET_SERIAL_NUMBER
					+ " Command; value is not changed..", false);
			mHandlerSetCommand.post(nextStepSetCommands);
		} else {
			Commands command = Commands.SET_SERIAL_NUMBER;
			sendUpdate(
					"Setting Serial Number: "
							+ newDeviceInfoModel.SerialNumber, false);
			byte[] serialNumber = null;
			try {
				serialNumber = SmartDeviceManager.toSerialNumber(
						newDeviceInfoModel.Model, newDeviceInfoModel.HwMajor,
						newDeviceInfoModel.HwMinor,
						newDeviceInfoModel.SerialNumber);
			} catch (IOException e) {
				sendUpdate("Error setting serial#", false);
				MyBugfender.Log.e(TAG, e);
			}
			FetchData(command, serialNumber);
		}
	}

	private void updateDateAndTimeCommand(String currentDate) {
		// Writing current date and time in device
		if (connectionManager != null) {
			Class<?> dataTypeCollection[] = { Date.class };
			Commands command = Commands.SET_REAL_TIME_CLOCK;
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			if (!writeByte(dataTypeCollection[0], null, outputStream, command,
					null, false, currentDate)) {
				return;
			}

			// The offset is appended after the date in the same SET_REAL_TIME_CLOCK payload, and
			// only for devices that report support. Other devices get the date alone.
			if (SmartDeviceUtils.isTimeZoneOffsetSupported(connectionManager
					.getDevice())) {
				Class<?> offsetDataTypeCollection[] = { Short.class };
				int timeZoneOffsetValue = 0;

				Calendar cal = Calendar.getInstance();
				// Adding the DST offset to the raw zone offset gives the offset in effect now, in
				// milliseconds.
				int offset = cal.get(Calendar.ZONE_OFFSET)
						+ cal.get(Calendar.DST_OFFSET);

				// Converts milliseconds to minutes. For example, UTC+5:30 gives 19800000 / 60000 =
				// 330.
				timeZoneOffsetValue = offset / (60 * 1000);

				if (!writeByte(offsetDataTypeCollection[0], null,
						outputStream, command, null, false,
						Integer.toString(timeZoneOffsetValue))) {
					return;
				}
			}

			byte[] input = outputStream.toByteArray();
			FetchData(command, input);
		}
	}

	private void updateMacAddress() {
		if (newDeviceInfoModel == null) {
			sendUpdate("Skipping " + Commands.SET_MAC_ADDRESS
					+ " Command; value is not changed..", false);
			mHandlerSetCommand.post(nextStepSetCommands);
		} else {
			sendUpdate(
					"Setting MAC Address: " + newDeviceInfoModel.MacAddress,
					false);
			// MacAddress is a hex string, and its bytes are sent as the command payload.
			FetchData(Commands.SET_MAC_ADDRESS,
					Common.hexStringToByteArray(newDeviceInfoModel.MacAddress));
		}
	}

	/**
	 * Formats the instant in the device's default time zone, using the given SimpleDateFormat
	 * pattern.
	 */
	private String getCurrentDate(long milliSeconds, String dateFormat) {
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}

	@Override
	public void onBackPressed() {
		// Scanning is stopped on every back press, before any panel changes.
		if (mScanner != null)
			mScanner.stopScanDevice();
		// The first back press only hides the message panel. A later press closes the device
		// details and then leaves the activity.
		if (mainActivityMessages.getVisibility() == View.VISIBLE) {
			mainActivityMessages.setVisibility(View.GONE);
		} else if (deviceDetailsLayout.getVisibility() == View.VISIBLE) {

			// remove callback
			if (connectionManager != null) {
				// Detaches this activity from the connection manager's callbacks before the
				// details view goes away.
				connectionManager.onRemoveCallback();
			}
			if (scrollView != null) {
				// Scrolls to the top before hiding, so the details view opens at the top next
				// time.
				scrollView.fullScroll(View.FOCUS_UP);
				scrollView.pageScroll(View.FOCUS_UP);
			}
			deviceDetailsLayout.setVisibility(View.GONE);
			bluetoothConnectDisconnectButton.setEnabled(false);
			saveButton.setEnabled(false);
			if (scanProgressBar != null) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						scanProgressBar.setVisibility(View.GONE);
					}
				});
			}
			super.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Clears the values read from the previous device, so change checks for the next device
	 * compare against fresh readings.
	 */
	private void resetSettingsValues() {
		initHeartBeatValue = "";
		lastReadIndexValue = 0;
		initEnablePicture = false;
		initEnableStandbyMode = false;
		isCameraValuesChanged = false;
		isThresholdValuesChanged = false;
		initAddsPeriodInterval = "";
		isMinorMajorValuesChanged = false;
	}

	@Override
	public void onDataProgress(int completedDataCount, int totalDataCount) {
		MyBugfender.Log.e(TAG, "onDataProgress mCurrentCommand => "
				+ (mCurrentCommand != null ? mCurrentCommand.name() : null));
		// STM_DFU progress is kept out of the general dialog, because that command has its own
		// dialog, stmProgressDialog.
		if (mCurrentCommand != null && mCurrentCommand != Commands.STM_DFU) {
			showProgress(completedDataCount + "/" + totalDataCount
					+ " Data Downloading...");
		}
	}

	/**
	 * Dismissal is posted to the UI thread, so background callbacks may call this. calledFrom only
	 * goes to the log.
	 */
	private void dismissProgress(String calledFrom) {
		Log.e(TAG, "dismissProgress: calledFrom => " + calledFrom);
		try {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (progressDialog != null)
						progressDialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Can be called from any thread, since the dialog work is posted to the UI thread. A dialog
	 * that is already showing only gets a new message. Otherwise a new dialog is created, and an
	 * empty message falls back to please_wait.
	 */
	private synchronized void showProgress(final String message) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				try {
					if (progressDialog != null) {
						if (!progressDialog.isShowing()) {

							progressDialog = new ProgressDialog(
									DashBoardActivity.this);

							if (TextUtils.isEmpty(message)) {
								progressDialog
										.setMessage(getString(R.string.please_wait));
							} else {
								progressDialog.setMessage(message);
							}

							progressDialog.setCancelable(true);
							progressDialog.setCanceledOnTouchOutside(false);
							progressDialog.show();
						} else if (TextUtils.isEmpty(message)) {
							progressDialog
									.setMessage(getString(R.string.please_wait));
						} else {
							progressDialog.setMessage(message);
						}

					} else {

						progressDialog = new ProgressDialog(
								DashBoardActivity.this);
						if (TextUtils.isEmpty(message)) {
							progressDialog
									.setMessage(getString(R.string.please_wait));
						} else {
							progressDialog.setMessage(message);
						}

						progressDialog.setCancelable(true);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

	}

	/**
	 * Same behaviour as showProgress, but for the separate STM dialog. That way STM progress and
	 * general progress do not replace each other.
	 */
	private synchronized void showSTMProgress(final String message) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				try {
					if (stmProgressDialog != null) {
						if (!stmProgressDialog.isShowing()) {

							stmProgressDialog = new ProgressDialog(
									DashBoardActivity.this);

							if (TextUtils.isEmpty(message)) {
								stmProgressDialog
										.setMessage(getString(R.string.please_wait));
							} else {
								stmProgressDialog.setMessage(message);
							}

							stmProgressDialog.setCancelable(true);
							stmProgressDialog.setCanceledOnTouchOutside(false);
							stmProgressDialog.show();
						} else if (TextUtils.isEmpty(message)) {
							stmProgressDialog
									.setMessage(getString(R.string.please_wait));
						} else {
							stmProgressDialog.setMessage(message);
						}

					} else {

						stmProgressDialog = new ProgressDialog(
								DashBoardActivity.this);
						if (TextUtils.isEmpty(message)) {
							stmProgressDialog
									.setMessage(getString(R.string.please_wait));
						} else {
							stmProgressDialog.setMessage(message);
						}

						stmProgressDialog.setCancelable(true);
						stmProgressDialog.setCanceledOnTouchOutside(false);
						stmProgressDialog.show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

	}

	private void dismissSTMProgress(String calledFrom) {
		Log.e(TAG, "dismissProgress: calledFrom => " + calledFrom);
		try {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (stmProgressDialog != null)
						stmProgressDialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Listens for DFU progress, error and log broadcasts only.
	 */
	private static IntentFilter makeDfuUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction(DfuBaseService.BROADCAST_PROGRESS);
		intentFilter.addAction(DfuBaseService.BROADCAST_ERROR);
		intentFilter.addAction(DfuBaseService.BROADCAST_LOG);
		return intentFilter;
	}

	// firmware update code STARTS HERE.......\\
	private void updateProgressBar(int progress, int part, int total,
			boolean error) {
		// Named DfuBaseService states get a fixed message. Any other value is taken as an upload
		// percentage.
		switch (progress) {
		case DfuBaseService.PROGRESS_CONNECTING:
			sendUpdate(getString(R.string.dfu_status_connecting), true);
			break;
		case DfuBaseService.PROGRESS_STARTING:
			sendUpdate(getString(R.string.dfu_status_starting), true);
			break;
		case DfuBaseService.PROGRESS_ENABLING_DFU_MODE:
			sendUpdate(getString(R.string.dfu_status_switching_to_dfu), true);
			break;
		case DfuBaseService.PROGRESS_VALIDATING:
			sendUpdate(getString(R.string.dfu_status_validating), true);
			break;
		case DfuBaseService.PROGRESS_DISCONNECTING:
			sendUpdate(getString(R.string.dfu_status_disconnecting), true);
			break;
		case DfuBaseService.PROGRESS_COMPLETED:
			sendUpdate(getString(R.string.dfu_status_completed), true);
			break;
		case DfuBaseService.PROGRESS_ABORTED:
			sendUpdate(getString(R.string.dfu_status_aborted), true);
			break;
		default:
			// In error mode the status is reported and no progress text is shown.
			if (error) {
				sendUpdate("DFU firmware update process failed. Error : "
						+ progress, true);
				break;
			}

			// For a multi-part upload the part number is shown instead of the percentage.
			if (total > 1) {
				sendUpdate(getString(R.string.dfu_status_uploading_part
						, part
						, total), false);
			} else {
				// Single-part uploads are reported only at multiples of 10 (0, 10, …, 100), which
				// limits the message list to about eleven lines.
				if (progress % 10 == 0) {
					sendUpdate(getString(R.string.dfu_status_uploading)
							+ "\t"
							+ getString(R.string.progress,
									progress), false);
				}
			}
			break;
		}
	}

}
