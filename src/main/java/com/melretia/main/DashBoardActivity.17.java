package com.melreTia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.TextView;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceCallback;
import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.model.CommandDataModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteSmartDevicePingModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteSmartDeviceTypeModel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Dashboard for one connected device. It receives scanner and device callbacks and runs read and
 * set commands as chained steps.
 */
@SuppressLint("NewApi")
public class DashBoardActivity extends Activity implements View.OnClickListener,
		ScannerCallback, SmartDeviceCallback {

	private static final String TAG = DashBoardActivity.class.getName();

	private ProgressDialog progressDialog;

	TabHost tabHost;

	/**
	 * Supplies the MAC address and serial number prefix used when a firmware reply is stored and
	 * compared.
	 */
	private SmartDevice lastConnectedSmartDevice = null;

	/**
	 * Wait dialog shown while the read steps run. It is created only while null.
	 */
	private ProgressDialog processStepDialog = null;

	private TextView mDisplayDateTime = null, eventCurrentIndexTxt = null,
			lastReadEventId = null, addsFrequencyTxt = null,
			hearBeatTxt = null, environmentTxt = null, globalTxPowerTxt = null,
			movementGTxt = null, movementTimeTxt = null, temperatureTxt = null,
			lightTxt = null, humidityTxt = null, brightnessTxt = null,
			contrastTxt = null, saturationTxt = null, shutterSpeedTxt = null,
			cameraQualityTxt = null, effectsTxt = null, lightModeTxt = null,
			cameraClockTxt = null, cdlyTxt = null, driveTxt = null,
			door_open_count_txt = null, image_capture_enable_option_txt = null,
			image_capture_enable_time1_txt = null,
			image_capture_enable_time2_txt = null,
			image_capture_enable_time3_txt = null,
			image_capture_enable2_time1_txt=null,
			image_capture_enable2_time2_txt=null,
			image_capture_enable2_time3_txt=null,
			image_capture_per_slot_txt = null,
			image_capture_per_slot_txt2 = null,
			current_door_open_count_txt = null, firmwareLbl = null,
			stmFirmwareTxt = null;
	private Button deviceSerialButton = null;

	private TextView beaconEnerySavingStartTimeText = null;

	private String initHeartBeatValue = "", initAddsPeriodInterval = "";
	private int lastReadIndexValue = 0, currentIndexValue = 0;

	private Handler mGetHandler = null;

	/**
	 * Cleared when a command outside both step lists finishes.
	 */
	private boolean isDeviceDetailRunning = false;
	private Handler mHandlerSetCommand = null;

	private TextView brightnessTxt2, contrastTxt2, saturationTxt2,
			shutterSpeedTxt2, cameraQualityTxt2, effectsTxt2, lightModeTxt2,
			cameraClockTxt2, cdlyTxt2, driveTxt2 = null;

	private LinearLayout eddyStoneIbeaconConfigurationLayout,eddyStoneIbeaconUidConfigurationLayout,eddyStoneIbeaconUrlConfigurationLayout, eddyStoneIbeaconTlmConfigurationLayout = null;
	
	private RelativeLayout globalTxPowerLayout;

	private LinearLayout smartDeviceConfigLayout;

	private Switch enableDisableBeaconSwitch, enableDisableEddystoneBeaconUIDSwitch,enableDisableEddystoneBeaconURLSwitch,enableDisableEddystoneBeaconTlmSwitch;

	private TextView eddystoneIbeaconConfigrationUUID,

			iBeaconConfigrationMajorValue, iBeaconConfigrationMinorValue,
			iBeaconConfigrationRSSIValue,

			iBeaconConfigrationBroadcastTxValue,
			iBeaconConfigrationAdvertisingIntervalValue,

			iBeaconConfigrationEnergySavingTxValue,
			iBeaconConfigrationEnergySavingAdvertisingValue,

			uidConfigurationUIDNameSpaceValue, uidConfigrationInstanceValue,

			uidConfigrationBroadcastTxValue,

			uidConfigrationAdvertisingIntervalValue,

			uidConfigrationEnergySavingTxValue,
			uidConfigrationEnergySavingAdvertisingValue,
			
			urlConfigurationUrlValue, 
			
			urlConfigrationBroadcastTxValue,

			urlConfigrationAdvertisingIntervalValue,

			urlConfigrationEnergySavingTxValue,
			urlConfigrationEnergySavingAdvertisingValue,
			
			tlmConfigrationBroadcastTxValue,

			tlmConfigrationAdvertisingIntervalValue,

			tlmConfigrationEnergySavingTxValue,
			tlmConfigrationEnergySavingAdvertisingValue;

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

}
