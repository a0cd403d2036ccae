package com.melreTia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bugfender.sdk.MyBugfender;
import com.melreTia.adapter.MessageListAdapter;
import com.melreTia.adapter.SetupSmartTrackListAdapter;
import com.melreTia.common.Message;
import com.melreTia.main.dialog.BeaconDetailsSelectionDialog;
import com.torneren.location.GetLocationUtils;
import com.zendeto.androidlelibrary.ble.BluetoothLeScanner;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceCallback;
import com.zendeto.androidlelibrary.ble.SmartDeviceManager;
import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.localization.Language;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("NewApi")
public class DashBoardActivity extends Activity implements View.OnClickListener, ScannerCallback,SmartDeviceCallback {

	// Debugging
	private static final String TAG = DashBoardActivity.class.getName();
	private BluetoothLeScanner mScanner;
	private MessageListAdapter messageListAdapter;
	private SmartDeviceManager connectionManager;
	private SmartDevice lastConnectedSmartDevice = null;
    private ProgressDialog progressDialog;
	private boolean isFactorySetupModuleAccess;
	private boolean isInstalling = false;
	private int imageDownloadTimeout = 5 * 1000;// 5 Seconds
	private int fetchDataTimeout = 2 * 60 * 1000;// 2 minute
	private int eraseDataTimeout = 5 * 1000;// 5 Seconds
	private int defaultCommandTimeout = 3 * 1000;// 3 Seconds
	private ArrayList<Message> stepMessages = null;
	private Button mainLogsBtn = null;
	private LinearLayout mainActivityMessages = null;
	private SetupSmartTrackListAdapter stepMessageListAdapter = null;
	private Button bluetoothConnectDisconnectButton = null;
	private EditText assetSerialTxt = null;
	private EditText smartDeviceTxt = null;
	private Language language = null;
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
	private TextView beaconMajorTxt = null;
	private TextView beaconMinorTxt = null;
	private TextView txPowerTxt = null;
	/**
	 * -1 means no value has been chosen in the beacon dialog yet.
	 */
	private int selectedBeaconMajor = -1;
	private int selectedBeaconMinor = -1;
	private int selectedBeaconRssi = -1;
	private boolean isCameraValuesChanged = false;
	private boolean isCamera2ValuesChanged = false;
	private boolean isDoorAngleValuesChanged = false;
	private boolean isMinorMajorValuesChanged = false;
	
	private boolean isDeviceDetailRunning = false;
	private Handler mHandlerSetCommand = null;
	private Commands currentPauseCommand = null;
	private byte[] currentParams = null;
	private Button saveButton = null;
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
	private GetLocationUtils getLocationUtils = null;
	
	private enum processStepSetCommand {
		heartBeatInterval, environmentInterval, lastReadIndex, enablePictureCommand, standByModeCommand, cameraValuesCommand, camera2ValuesCommand, thresholdValuesCommand, advertisingCommand
		, setMajorMinorVersionCommand, setSerialNumberCommand, setMACAddressCommand, enerySavingInterval, doorAngleValuesCommand, eddyStoneFrameTypeCommand, eddyStoneIbeaconUUIDCommand, eddyStoneIbeaconMajorMinorCommand, eddyStoneIbeaconBrodcastCommand, eddyStoneUidCommand, eddyStoneUidBrodcastCommand, eddyStoneUrlCommand, eddyStoneUrlBrodcastCommand, eddyStoneTlmBrodcastCommand, globalTxPower, imageCaptureEnableOption, idle
	};
	
	/**
	 * idle is both the starting state and the state between save runs.
	 */
	private processStepSetCommand currentStepSetCommand = processStepSetCommand.idle;
	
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
	
	
}
