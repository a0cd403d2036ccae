package com.melreTia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bugfender.sdk.MyBugfender;
import com.melreTia.common.LanguageUtils;
import com.melreTia.services.UploadDataService;
import com.torneren.location.GetLocationUtils;
import com.zendeto.androidlelibrary.ble.BluetoothLeScanner;
import com.zendeto.androidlelibrary.ble.ScanType;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceCallback;
import com.zendeto.androidlelibrary.ble.SmartDeviceManager;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.webservice.SerialNumberManager;

@SuppressLint("NewApi")
public class DashBoardActivity extends Activity implements View.OnClickListener, ScannerCallback, SmartDeviceCallback{

	private static final String TAG = DashBoardActivity.class.getName();

	private BluetoothLeScanner mScanner;

	private SmartDevice lastConnectedSmartDevice = null;

	private SerialNumberManager serialNumberManager = null;

	private Button mainLogsBtn = null, bluetoothConnectDisconnectButton = null;

	private Language language = null;

	private RelativeLayout deviceDetailsLayout = null;
	private ScrollView scrollView = null;

	private  boolean isEddystoneIbeaconBrodcastValuesChanged = false ;
	private  boolean isEddystoneUidBrodcastValuesChanged = false ;
	private  boolean isEddystoneUrlBrodcastValuesChanged = false ;
	private  boolean isEddystoneTlmBrodcastValuesChanged = false ;


	private Handler mGetHandler = null, mHandlerSetCommand = null;

	private SmartDeviceManager connectionManager;
	private Button saveButton = null;

	private boolean isMenuCommand = false, showCommandPopup = false, isReselectNeeded = false;

	private LinearLayout cameraLayout2 = null;

	private boolean isFactorySetupModuleAccess, isProvisionDeviceModuleAccess, isDeviceDiagnosticsModuleAccess ;
	TabHost tabHost ;

	private TextView iBeaconConfigrationBroadcastTxValue, iBeaconConfigrationAdvertisingIntervalValue, iBeaconConfigrationEnergySavingTxValue, iBeaconConfigrationEnergySavingAdvertisingValue,
	uidConfigrationBroadcastTxValue, uidConfigrationAdvertisingIntervalValue, uidConfigrationEnergySavingTxValue, uidConfigrationEnergySavingAdvertisingValue,
	urlConfigrationBroadcastTxValue, urlConfigrationAdvertisingIntervalValue, urlConfigrationEnergySavingTxValue, urlConfigrationEnergySavingAdvertisingValue,
	tlmConfigrationBroadcastTxValue, tlmConfigrationAdvertisingIntervalValue, tlmConfigrationEnergySavingTxValue, tlmConfigrationEnergySavingAdvertisingValue = null;

	private GetLocationUtils getLocationUtils = null;

	private processStepSetCommand currentStepSetCommand = processStepSetCommand.idle;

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

}
