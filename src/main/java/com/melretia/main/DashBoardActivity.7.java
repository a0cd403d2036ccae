package com.melreTia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.bugfender.sdk.MyBugfender;
import com.melreTia.adapter.SetupSmartTrackListAdapter;
import com.melreTia.common.Message;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zendeto.androidlelibrary.ble.AppConfig;
import com.zendeto.androidlelibrary.ble.ScanType;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.ble.SmartDeviceCallback;
import com.zendeto.androidlelibrary.ble.SmartDeviceManager;
import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.DeviceDataUploadTask;
import com.zendeto.androidlelibrary.connectivity.HttpTask;
import com.zendeto.androidlelibrary.date.CustomDateDeserializer;
import com.zendeto.androidlelibrary.model.AssetDeviceInfoModel;
import com.zendeto.androidlelibrary.model.NewDeviceInfoModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteAssetDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteFactorySetupModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteSmartDeviceTypeModel;
import com.zendeto.androidlelibrary.webservice.ICallback;
import com.zendeto.androidlelibrary.webservice.SerialNumberManager;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DashBoardActivity extends Activity implements View.OnClickListener, ScannerCallback, SmartDeviceCallback
{
	private static final String TAG = DashBoardActivity.class.getName();
	private SmartDeviceManager connectionManager;

	private boolean isImageCalibration = false;

	//[Start] Factory Setup related
	private SerialNumberManager serialNumberManager = null;
	private String setupDeviceType = null;
	private NewDeviceInfoModel newDeviceInfoModel = null;
	//[End]

	private String dfuFilePath = null;
	public enum DfuMode
	{
		None,
		SmartTagOrVisionOrFFMB,
		SmartHub
	}
	private DfuMode dfuMode = DfuMode.None;

	//[Start] Factory Setup related
	private float currentRoomTemp = 0;
	private int startingSerial = 0;
	private boolean isManualFactorySetup = false;
	private SqLiteFactorySetupModel serialSetupRecord = null;
	private boolean isManualReadCurrentSensorData = true;
	private ArrayList<Message> stepMessages = null;
	private SetupSmartTrackListAdapter stepMessageListAdapter = null;
	private boolean isFactorySetupNewProcess = false;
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

	private ProgressDialog progressDialog;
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

}
