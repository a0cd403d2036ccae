package com.melreTia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceCallback;
import com.zendeto.androidlelibrary.ble.SmartDeviceManager;
import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.model.CommandDataModel;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

@SuppressLint({ "NewApi" })
public class DashBoardActivity extends Activity implements View.OnClickListener,
		ScannerCallback, SmartDeviceCallback {

	private static final String TAG = DashBoardActivity.class.getName();

	private SmartDeviceManager connectionManager;

	private boolean isImageCalibration = false;

	private SmartDevice lastConnectedSmartDevice = null;

	private ArrayList<CommandDataModel> lastCameraSettings = null;

	private boolean isImageCalibrationFirstDisconnect = false;
	private byte[] imageCalibrationInput = null;

	private final Handler mHandler = new Handler();

	private int shApnPacketSequence = 0;

	private boolean isForSetSHUrl = false;

	private boolean isSmartShelf = false;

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
							Common.apnList.add(txt.substring(34, 50));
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

}
