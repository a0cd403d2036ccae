package com.melreTia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.ble.SmartDeviceCallback;

/**
 * Lint's API-level check is silenced for the whole class, so calls newer than the minimum SDK are
 * not flagged anywhere in it.
 */
@SuppressLint("NewApi")
public class DashBoardActivity extends Activity implements View.OnClickListener, ScannerCallback, SmartDeviceCallback {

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

	private Button bluetoothConnectDisconnectButton = null;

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

	private TextView	deviceMacTxt = null;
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
	 * Set only by the four beacon frame switches, not by the standby or take-picture switches. It
	 * records that a frame type was toggled by the user.
	 */
	private boolean isEddystoneFrameTypeValuesChanged = false;
	/**
	 * While true, switch listeners ignore changes, so values filled in from code are not treated
	 * as user edits.
	 */
	private boolean isDeviceDetailRunning = false;
	private Button saveButton = null;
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

	private Switch      enableDisableBeaconSwitch = null;
	private Switch      enableDisableEddystoneBeaconUIDSwitch = null;
	private Switch      enableDisableEddystoneBeaconURLSwitch = null;
	private Switch      enableDisableEddystoneBeaconTlmSwitch = null;

	private TextView    eddystoneIbeaconConfigrationUUID = null;
	private TextView    iBeaconConfigrationMajorValue = null;
	private TextView    iBeaconConfigrationMinorValue = null;
	private TextView    iBeaconConfigrationRSSIValue = null;
	private TextView    iBeaconConfigrationBroadcastTxValue = null;
	private TextView    iBeaconConfigrationAdvertisingIntervalValue = null;
	private TextView    iBeaconConfigrationEnergySavingTxValue = null;
	private TextView    uidConfigurationUIDNameSpaceValue = null;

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
}
