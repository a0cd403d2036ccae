package com.melreTia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.Button;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.ble.SmartDeviceCallback;
import com.zendeto.androidlelibrary.ble.SmartDeviceManager;
import com.zendeto.androidlelibrary.ble.SmartDeviceUtils;
import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.model.CommandDataModel;
import com.zendeto.androidlelibrary.model.NewDeviceInfoModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteFactorySetupModel;
import com.zendeto.androidlelibrary.webservice.ICallback;
import com.zendeto.androidlelibrary.webservice.SerialNumberManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DashBoardActivity extends Activity implements
		View.OnClickListener, ScannerCallback, SmartDeviceCallback {

	private static final String TAG = DashBoardActivity.class.getName();

	private ProgressDialog progressDialog;
	private boolean isShowForImageCalibration = false;

	private SerialNumberManager serialNumberManager = null;
	private final Handler mHandler = new Handler();
	private int commandTimeoutDuration = 3000;
	private int imageDownloadTimeout = 5000;
	private NewDeviceInfoModel newDeviceInfoModel = null;
	private int startingSerial = 0;
	private boolean isManualFactorySetup = false;
	private SqLiteFactorySetupModel serialSetupRecord = null;

	private boolean isManualReadCurrentSensorData = true;
	private boolean isFactorySetupNewProcess = false;
	private Button deviceSerialButton = null;
	private boolean isDevieSerialEdited = false;
	private SmartDeviceManager connectionManager;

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
						fos = new FileOutputStream(imagePath + File.separator
								+ "vision.jpg", false);
						File file = new File(imagePath, "vision.jpg");
						if (file.exists())
							file.delete();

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
				MainImageActivity.class);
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

}
