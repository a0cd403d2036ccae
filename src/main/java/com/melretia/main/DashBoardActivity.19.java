package com.melreTia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.ble.SmartDeviceCallback;
import com.zendeto.androidlelibrary.ble.SmartDeviceType;
import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.config.DateUtils;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.reader.BinaryReader;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.TimeZone;

/**
 * This screen writes edited settings to a device as a chain of commands, one per update method. An
 * unchanged or unsupported setting posts nextStepSetCommands on mHandlerSetCommand instead of
 * sending, so the chain moves on to the next step.
 */
@SuppressLint("NewApi")
public class DashBoardActivity extends Activity implements View.OnClickListener,
		ScannerCallback, SmartDeviceCallback {

	private static final String TAG = DashBoardActivity.class.getName();
	private static String latestStandByValue = "";
	private static String latestTakePictureValue = "";
	private SmartDeviceType deviceType = SmartDeviceType.SmartTag;
	private TextView lastReadEventId = null;
	private TextView hearBeatTxt = null;
	private TextView environmentTxt = null;
	private TextView globalTxPowerTxt = null;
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
	private Switch standyModeSwitch = null;
	private Switch takePictureSwitch = null;
	private TextView beaconEnerySavingStartTimeText = null;
	private String initHeartBeatValue = "";
	private boolean initEnablePicture = false;
	private boolean initEnableStandbyMode = false;
	private boolean isCameraValuesChanged = false;
	private boolean isDoorAngleValuesChanged = false;
	private boolean isEddystoneFrameTypeValuesChanged = false;
	private boolean isGlobalTxPowerChanged = false;
	private boolean isImageCaptureEnableOptionChanged = false;
	private int lastReadIndexValue = 0;
	private Handler mHandlerSetCommand = null;
	private Switch enableDisableBeaconSwitch = null;
	private Switch enableDisableEddystoneBeaconUIDSwitch = null;
	private Switch enableDisableEddystoneBeaconURLSwitch = null;
	private Switch enableDisableEddystoneBeaconTlmSwitch = null;
	private TextView door_open_angle1_txt = null;
	private TextView door_close_angle2_txt = null;
	private TextView trigger_delta_txt = null;
	private TextView image_capture_mode_txt = null;
	private TextView cam_sequence_txt = null;
	private boolean isEnergySavingIntervalChanged = false;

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
		// not -1, is sent, written as a Short.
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
}
