package com.melreTia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.ble.BluetoothLeScanner;
import com.zendeto.androidlelibrary.ble.ScanType;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.ble.SmartDeviceCallback;
import com.zendeto.androidlelibrary.ble.SmartDeviceManager;
import com.zendeto.androidlelibrary.ble.SmartDeviceType;
import com.zendeto.androidlelibrary.ble.SmartDeviceUtils;
import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.model.NewDeviceInfoModel;
import com.zendeto.androidlelibrary.webservice.ICallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;

import no.nordicsemi.android.dfu.DfuBaseService;

@SuppressLint("NewApi")
public class DashBoardActivity extends Activity implements View.OnClickListener,
		ScannerCallback, SmartDeviceCallback {
	private final static String TAG = DashBoardActivity.class.getName();

	private BluetoothLeScanner mScanner;
	private ProgressBar scanProgressBar;
	private final Handler mHandler = new Handler();
	private ProgressDialog progressDialog;
	private ProgressDialog stmProgressDialog;
	private Commands mCurrentCommand = null;
	private SmartDeviceManager connectionManager;

	// This value is used to decide the type of devices to be displayed on the
	// UI
	private SmartDeviceType deviceType = SmartDeviceType.SmartTag;

	private String message = null;
	private Button bluetoothConnectDisconnectButton = null;
	private RelativeLayout deviceDetailsLayout = null;
	private ScrollView scrollView = null;
	private Button saveButton = null;
	private Handler mHandlerSetCommand = null;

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

	// Update threshold values
	private TextView addsFrequencyTxt = null;
	private TextView movementGTxt = null;
	private TextView movementTimeTxt = null;
	private TextView temperatureTxt = null;
	private TextView lightTxt = null;
	private TextView humidityTxt = null;

	/**
	 * Throws any Throwable without declaring it. At a call site T is inferred as RuntimeException,
	 * and the cast is erased, so a checked exception passes through unchanged. The return type
	 * lets callers write "throw rethrow$(e)" so the compiler sees the branch end.
	 */
	private static <T extends Throwable> RuntimeException rethrow$(
			Throwable throwable) throws T {
		throw (T) throwable; // rely on vacuous cast
	}

	private NewDeviceInfoModel newDeviceInfoModel = null;

	private LinearLayout mainActivityMessages = null;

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
	 * These stay -1 until a beacon is selected.
	 */
	private int selectedBeaconMajor = -1;
	private int selectedBeaconMinor = -1;
	private int selectedBeaconRssi = -1;

	// Read settings(initial) values
	private String initHeartBeatValue = "";
	private boolean initEnablePicture = false;
	private boolean initEnableStandbyMode = false;
	private boolean isCameraValuesChanged = false;
	private boolean isCamera2ValuesChanged = false;
	private boolean isThresholdValuesChanged = false;
	private String initAddsPeriodInterval = "";
	private boolean isMinorMajorValuesChanged = false;

	private int lastReadIndexValue = 0;

	/**
	 * Only progress messages are shown. Success and failure produce nothing on screen.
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

	/**
	 * Keeps the model it receives and then scans for new devices. The serial number and MAC steps
	 * later write that model's values.
	 */
	private class SerialNumberCallback implements
			ICallback<NewDeviceInfoModel, Exception> {

		@Override
		public void onSuccess(NewDeviceInfoModel result) {
			newDeviceInfoModel = result;

			openScanDialog(newDeviceInfoModel.SerialNumber + ": "
					+ getString(R.string.scanning_new_devices),
					ScanType.NewDevices);
		}

		@Override
		public void onFailure(Exception failure) {
			sendUpdate("Serial# could not be retrieved", true);
		}

		@Override
		public void onUpdate(String message) {
			sendUpdate(message, true);
		}
	}

	private class PartialRegexInputFilter implements InputFilter {
		private Pattern mPattern;

		public PartialRegexInputFilter(String pattern) {
			mPattern = Pattern.compile(pattern);
		}

		/**
		 * Builds the text as it would look after this edit and tests that whole string, not just
		 * the typed characters. Returning null keeps the edit and returning "" drops it.
		 */
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// Build the result if we replace the current input with the new
			// character
			String result = dest.subSequence(0, dstart).toString()
					+ source.subSequence(start, end)
					+ dest.subSequence(dend, dest.length()).toString();

			Matcher matcher = mPattern.matcher(result);

			// If the entry matches the pattern, accept it
			if (matcher.matches() || matcher.hitEnd()) {
				return null;
			}

			return "";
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

	private enum processStepSetCommand {
		heartBeatInterval, environmentInterval, lastReadIndex, enablePictureCommand, standByModeCommand, cameraValuesCommand, camera2ValuesCommand, thresholdValuesCommand, advertisingCommand, setMajorMinorVersionCommand, setSerialNumberCommand, setMACAddressCommand, enerySavingInterval, doorAngleValuesCommand, eddyStoneFrameTypeCommand, eddyStoneIbeaconUUIDCommand, eddyStoneIbeaconMajorMinorCommand, eddyStoneIbeaconBrodcastCommand, eddyStoneUidCommand, eddyStoneUidBrodcastCommand, eddyStoneUrlCommand, eddyStoneUrlBrodcastCommand, eddyStoneTlmBrodcastCommand, globalTxPower, imageCaptureEnableOption, idle
	};

	private enum processStep {
		firmwareDetail, getSerialNumberOfDevice, eventCount, readConfigurationParameter, readCameraSettings, readCamera2Settings, readGyroscopeData, readImageFileTable, readDeviceTime, readEnerySavingValues, readEddystoneFrameType, readEddystoneIbeaconUUID, readEddystoneIbeaconMajorMinor, readEddystoneIbeaconBrodcast, readEddystoneUid, readEddystoneUidBrodcast, readEddystoneUrl, readEddystoneUrlBrodcast, readEddystoneTlmBrodcast, globalTxPower, idle
	};

	public enum DfuMode {
		None, SmartTagOrVisionOrFFMB, SmartHub
	};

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
						+ error, true);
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
