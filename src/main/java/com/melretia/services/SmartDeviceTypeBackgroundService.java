/*
 * Runs as an IntentService that, when its starting intent asks for it, fetches the list of smart
 * device types from the server, stores each one in SQLite keyed by serial number prefix, and
 * downloads firmware files to external storage. onHandleIntent reads the credentials and prefix
 * index from the intent extras and puts them in the shared Common.harborCredentials. It then calls
 * getSmartDeviceTypeResponse, and on HTTP 200 hands the result to setSmartDeviceTypeResponse,
 * which gathers firmware URLs and passes each to DownloadFile or STMFileDownloadTask. A partial
 * wake lock is acquired for each intent and released in onDestroy. canStop is checked before each
 * stage.
 */
package com.melreTia.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.melreTia.main.Common;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.HarborCredentials;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.GetHTTPSClient;
import com.zendeto.androidlelibrary.connectivity.HttpTaskSynchronized;
import com.zendeto.androidlelibrary.model.HttpModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteSmartDeviceTypeModel;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class SmartDeviceTypeBackgroundService extends IntentService {


	/**
	 * Used both as the log tag and as the wake lock tag.
	 */
	private static final String TAG = SmartDeviceTypeBackgroundService.class.getName();

	/**
	 * Keys for the extras read in onHandleIntent; callers must put values under exactly these
	 * names.
	 */
	public static final String EXTRA_USERNAME = "extra_UserName";
	public static final String EXTRA_PASSWORD = "extra_Password";
	public static final String EXTRA_SMARTDEVICETYPE_ENABLE = "extra_SmartDeviceType_Enable";
	/**
	 * The prefix index picks the server through Config.getBaseURL, for both the list request and
	 * the firmware download URLs.
	 */
	public static final String EXTRA_PREFIX_INDEX = "extra_Prefix_Index";

	/**
	 * Overwritten from each intent's extras. If reading the extras throws, the values from the
	 * previous intent remain.
	 */
	private String userName = null;
	private String password = null;
	private int prefixIndex = 0;
	
	/**
	 * Reset to false in onCreate and set to true in onDestroy, so canStop reports true once the
	 * service is being torn down.
	 */
	private boolean stopService = false;
	
	private PowerManager powerManager = null;
	private WakeLock wakeLock = null;
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		stopService = false;
		
		MyBugfender.Log.e(TAG, "SmartDeviceTypeBackgroundService onCreate!");
		
		powerManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
		// Not reference-counted, so the single release in onDestroy frees the lock even though
		// onHandleIntent acquires it once per intent.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		wakeLock.setReferenceCounted(false);
	}

	public SmartDeviceTypeBackgroundService() {
		super(SmartDeviceTypeBackgroundService.class.getName());
        // With redelivery on, if the process is killed before onHandleIntent returns, the system
        // restarts the service and delivers the most recent intent again.
        setIntentRedelivery(true);
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		MyBugfender.Log.e(TAG, "SmartDeviceTypeBackgroundService Started!");
		try
		{
			// Not released here. Release happens only in onDestroy, so the CPU stays awake across
			// every queued intent until the service ends.
			if(wakeLock != null) {
				wakeLock.acquire();
				MyBugfender.Log.e(TAG, "SmartDeviceTypeBackgroundService wakeLock.acquire!");
			}
			if(intent != null) 
			{
				try {
					userName = intent.getStringExtra(EXTRA_USERNAME);
					password = intent.getStringExtra(EXTRA_PASSWORD);
					prefixIndex = intent.getIntExtra(EXTRA_PREFIX_INDEX, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				 
				// Defaults to false, so an intent without this extra skips the sync entirely and
				// goes straight to the canStop check.
				boolean isSmartDeviceTypeEnable = intent.getBooleanExtra(EXTRA_SMARTDEVICETYPE_ENABLE, false);
	
				if (isSmartDeviceTypeEnable) 
				{
					// Stored in a static field that getSmartDeviceTypeResponse passes to
					// HttpTaskSynchronized, so it must be set before that call.
					Common.harborCredentials = new HarborCredentials(userName, password, prefixIndex);
	
					HttpModel httpModelDevices = getSmartDeviceTypeResponse();
	
					// Any status other than 200, and a false result from storing, both return
					// early. That skips the canStop check and the stopping log below.
					if (httpModelDevices.getStatusCode() == HttpURLConnection.HTTP_OK) 
					{
						boolean isInsert = setSmartDeviceTypeResponse(httpModelDevices);
						if (!isInsert) {
							return;
						}
					} else {
						return;
					}
				}
	
				// stopSelf is called only when a stop was requested. Otherwise the method just
				// returns and IntentService moves on to the next queued intent.
				if (canStop()) {
					stopSelf();
					return;
				}
			}
		}catch (Exception e){
		    // Exceptions are logged and swallowed, so a failed sync still finishes the intent
		    // normally and is not redelivered.
		    MyBugfender.Log.e(TAG, e);
        }
		MyBugfender.Log.e(TAG, "SmartDeviceTypeBackgroundService Stopping!");
	}
	
	/**
	 * True if onDestroy has already run in this instance, or if the stop flag stored in
	 * SPreferences is set.
	 */
	private boolean canStop() {
		return stopService || SPreferences.getIsStop(this);
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		MyBugfender.Log.e(TAG, "SmartDeviceTypeBackgroundService onDestroy!");
		// Releasing a lock that is not held throws in Android, for example when onDestroy runs
		// without any intent having acquired it. The empty catch absorbs that.
		try 
		{
			if(wakeLock != null) {
				wakeLock.release();
				MyBugfender.Log.e(TAG, "SmartDeviceTypeBackgroundService wakeLock.release()!");
			}
		} catch (Throwable th) {
			
		}
		stopService = true;
	}

	/**
	 * <b>Method:</b> getSmartDeviceTypeResponse
	 * <br/>
	 * <b>Description:</b> To get the smart device types response.
	 */
	private synchronized HttpModel getSmartDeviceTypeResponse() 
	{
		HttpTaskSynchronized httpTaskSynchronized = new HttpTaskSynchronized(Common.harborCredentials);
		// 60000 ms, that is a 60-second connection timeout for the list request.
		httpTaskSynchronized.setConnectionTimeout(60000);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Sent as a name-value pair alongside the query string built below.
		nameValuePairs.add(new BasicNameValuePair("AsArray", "0"));
		String url = Config.getBaseURL(prefixIndex) + "Controllers/SmartDeviceType.ashx";
		// Requests rows from 0 up to a limit of 1000, so any device types beyond the first 1000
		// are not fetched. The token and user name come from SPreferences, not from the intent
		// extras, and the user name is URL-encoded.
		url += "?start=0&limit=1000&bdToken=" + SPreferences.getBdToken(getApplicationContext());
		url += "&userName=" + Utils.getURLEncode(SPreferences.getUserName(getApplicationContext()));
		return httpTaskSynchronized.doInBackground(url, nameValuePairs, "list");
	}

	/**
	 * <b>Method:</b> setSmartDeviceTypeResponse
	 * <br/>
	 * <b>Description:</b> To store the smart device types and download their firmware files.
	 * 
	 * @param httpModelDevices
	 */
	private synchronized boolean setSmartDeviceTypeResponse(HttpModel httpModelDevices) 
	{
		// Returning false makes onHandleIntent return without its canStop check.
		if (canStop())
			return false;

		try 
		{
			String records = "records";
			// An empty response, or a missing or null "records" key, still returns true, so the
			// caller carries on as if the sync succeeded.
			if (!TextUtils.isEmpty(httpModelDevices.getResponse())) 
			{
				JSONObject jsonObjectSmartDeviceType = new JSONObject(httpModelDevices.getResponse());
				if (jsonObjectSmartDeviceType != null) {
					if (jsonObjectSmartDeviceType.has(records) && !jsonObjectSmartDeviceType.isNull(records)) {
						JSONArray jsonArrayDevices = jsonObjectSmartDeviceType.getJSONArray(records);
						// Parse, database and download errors inside this block are logged only.
						// The method still returns true afterwards.
						try {
							Gson gson = Common.getGsonBuilder(false);
							Type listType = new TypeToken<ArrayList<SqLiteSmartDeviceTypeModel>>() {}.getType();
							ArrayList<String> firmwareFileURL = new ArrayList<>();
							ArrayList<String> stmfirmwareFileURL = new ArrayList<>();
							// Gson maps the whole records array into SqLiteSmartDeviceTypeModel
							// objects in one step. A null result skips the loop, leaving both URL
							// lists empty.
							ArrayList<SqLiteSmartDeviceTypeModel> arrSqLiteSmartDeviceTypeModels = gson.fromJson(jsonArrayDevices.toString(), listType);
							if (arrSqLiteSmartDeviceTypeModels != null) {
								for (int i = 0; i < arrSqLiteSmartDeviceTypeModels.size(); i++) {
									SqLiteSmartDeviceTypeModel sqLiteSmartDeviceTypeModel = arrSqLiteSmartDeviceTypeModels.get(i);

									String ModifiedOn = sqLiteSmartDeviceTypeModel.getModifiedOn();
									int SmartDeviceTypeId = sqLiteSmartDeviceTypeModel.getSmartDeviceTypeId();
									String Name = sqLiteSmartDeviceTypeModel.getName();
									boolean HasCabinetHealth = sqLiteSmartDeviceTypeModel.getHasCabinetHealth();
									boolean HasPowerSensor = sqLiteSmartDeviceTypeModel.getHasPowerSensor();
									boolean HasGPS = sqLiteSmartDeviceTypeModel.getHasGPS();
									boolean HasVision = sqLiteSmartDeviceTypeModel.getHasVision();
									String Reference = sqLiteSmartDeviceTypeModel.getReference();
									String SerialNumberPrefix = sqLiteSmartDeviceTypeModel.getSerialNumberPrefix();
									int HwMajor = sqLiteSmartDeviceTypeModel.getHwMajor();
									int HwMinor = sqLiteSmartDeviceTypeModel.getHwMinor();
									float LatestFirmware = sqLiteSmartDeviceTypeModel.getLatestFirmware();
									String CreatedOn = sqLiteSmartDeviceTypeModel.getCreatedOn();
									String FileName = sqLiteSmartDeviceTypeModel.getFileName();

									float LatestSTMFirmware = sqLiteSmartDeviceTypeModel.getLatestSTMFirmware();
									String STMFileName = sqLiteSmartDeviceTypeModel.getSTMFileName();

									String MacAddressFrom = sqLiteSmartDeviceTypeModel.getMacAddressFrom();
									String MacAddressTo = sqLiteSmartDeviceTypeModel.getMacAddressTo();

									// Download URLs are built by appending "Firmware/" and the
									// server's file name to the base URL. For example, a FileName
									// of "x.hex" gives base + "Firmware/x.hex".
									String lastDownloadFileName = Config.getBaseURL(prefixIndex) + "Firmware/" + FileName;
									String stmLastDownloadFileName = Config.getBaseURL(prefixIndex) + "Firmware/" + STMFileName;

									SqLiteSmartDeviceTypeModel smartDeviceTypeModel = new SqLiteSmartDeviceTypeModel();
									// Existing rows are matched by SerialNumberPrefix, and only
									// the first match is updated.
									List<SqLiteSmartDeviceTypeModel> smartDeviceTypeModels = smartDeviceTypeModel.load(this, " SerialNumberPrefix = ?", new String[] { SerialNumberPrefix });
									if (smartDeviceTypeModels.size() > 0) {
										SqLiteSmartDeviceTypeModel deviceTypeModel = smartDeviceTypeModels.get(0);

										// The type id is refreshed and saved even when nothing
										// else has changed.
										deviceTypeModel.setSmartDeviceTypeId(SmartDeviceTypeId);
										deviceTypeModel.save(this);

										// ModifiedOn equality serves as the version check. A
										// stored null or a different timestamp takes the
										// full-update branch.
										if ((deviceTypeModel.getModifiedOn() != null) && deviceTypeModel.getModifiedOn().equals(ModifiedOn)) {
											String internalFileName = Environment.getExternalStorageDirectory().toString() + "/SmartCooler";
											// Built with the same GetModifiedHexFileName(…, true)
											// call that DownloadFile uses, so this existence check
											// looks at the path DownloadFile writes to. That holds
											// as long as FileName contains no '/'.
											internalFileName += "/" + Utils.GetModifiedHexFileName(FileName, true);
											File internalFile = new File(internalFileName);
											// Same version already stored; download again only if the file is missing
											if (!internalFile.exists())
											{
												firmwareFileURL.add(lastDownloadFileName);
											}
											// Vision firmware is considered only when HasVision is
											// set and the server reports a nonzero STM version.
											// The path uses the false flag plus ".bin" to match
											// STMFileDownloadTask.
											if (HasVision && LatestSTMFirmware != 0) {
												String stmInternalFileName = Environment.getExternalStorageDirectory().toString() + "/SmartCooler/" + Utils.GetModifiedHexFileName(STMFileName, false) + ".bin";
												if (!new File(stmInternalFileName).exists())
													stmfirmwareFileURL.add(stmLastDownloadFileName);
											}
										} else {
											// A changed type overwrites every stored field and
											// sets the row id to the server's type id.
											deviceTypeModel.setId(SmartDeviceTypeId);
											deviceTypeModel.setSmartDeviceTypeId(SmartDeviceTypeId);
											deviceTypeModel.setName(Name);
											deviceTypeModel.setHasCabinetHealth(HasCabinetHealth);
											deviceTypeModel.setHasPowerSensor(HasPowerSensor);
											deviceTypeModel.setHasGPS(HasGPS);
											deviceTypeModel.setHasVision(HasVision);
											deviceTypeModel.setReference(Reference);
											deviceTypeModel.setSerialNumberPrefix(SerialNumberPrefix);
											deviceTypeModel.setHwMajor(HwMajor);
											deviceTypeModel.setHwMinor(HwMinor);

											deviceTypeModel.setLatestFirmware(LatestFirmware);
											deviceTypeModel.setCreatedOn(CreatedOn);
											deviceTypeModel.setModifiedOn(ModifiedOn);
											deviceTypeModel.setFileName(FileName);

											// Without vision, the STM version is stored as 0 and
											// the STM file name as empty, whatever the server
											// sent.
											deviceTypeModel.setLatestSTMFirmware(HasVision ? LatestSTMFirmware : 0);
											deviceTypeModel.setSTMFileName(HasVision ? STMFileName : "");

											deviceTypeModel.setMacAddressFrom(MacAddressFrom);
											deviceTypeModel.setMacAddressTo(MacAddressTo);

											deviceTypeModel.save(this);

											// On a change the firmware is queued again, even if a
											// file with that name already exists locally.
											firmwareFileURL.add(lastDownloadFileName);

											if(HasVision && LatestSTMFirmware != 0)
												stmfirmwareFileURL.add(stmLastDownloadFileName);
										}
									} else {
										// No row with this prefix exists yet, so a new one is
										// filled in and saved with the same field rules as the
										// update branch.
										smartDeviceTypeModel.setId(SmartDeviceTypeId);
										smartDeviceTypeModel.setSmartDeviceTypeId(SmartDeviceTypeId);
										smartDeviceTypeModel.setName(Name);
										smartDeviceTypeModel.setHasCabinetHealth(HasCabinetHealth);
										smartDeviceTypeModel.setHasPowerSensor(HasPowerSensor);
										smartDeviceTypeModel.setHasGPS(HasGPS);
										smartDeviceTypeModel.setHasVision(HasVision);
										smartDeviceTypeModel.setReference(Reference);
										smartDeviceTypeModel.setSerialNumberPrefix(SerialNumberPrefix);
										smartDeviceTypeModel.setHwMajor(HwMajor);
										smartDeviceTypeModel.setHwMinor(HwMinor);

										smartDeviceTypeModel.setLatestFirmware(LatestFirmware);
										smartDeviceTypeModel.setCreatedOn(CreatedOn);
										smartDeviceTypeModel.setModifiedOn(ModifiedOn);
										smartDeviceTypeModel.setFileName(FileName);

										smartDeviceTypeModel.setLatestSTMFirmware(HasVision ? LatestSTMFirmware : 0);
										smartDeviceTypeModel.setSTMFileName(HasVision ? STMFileName : "");

										smartDeviceTypeModel.setMacAddressFrom(MacAddressFrom);
										smartDeviceTypeModel.setMacAddressTo(MacAddressTo);

										smartDeviceTypeModel.save(this);

										firmwareFileURL.add(lastDownloadFileName);
										if(HasVision && LatestSTMFirmware != 0)
											stmfirmwareFileURL.add(stmLastDownloadFileName);
									}
								}
							}

							// Downloads start only after every row has been saved. They run one at
							// a time on this worker thread, and their boolean results are ignored.
							for(String fileURL : firmwareFileURL)
							{
								DownloadFile(fileURL);
							}
							for(String fileURL : stmfirmwareFileURL)
							{
								STMFileDownloadTask(fileURL);
							}

						}catch (Exception e){
							MyBugfender.Log.e(TAG, e);
						}
					}
				}
			}
			return true;
		} catch (Exception e) {
			MyBugfender.Log.e(TAG, e);
			return false;
		}
	}

	/**
	 * Returns true only after a 200 response body has been written to disk. It returns false early
	 * if canStop is true, and also on any other status, an empty entity or an exception.
	 */
	private synchronized boolean DownloadFile(String strUrl)
	{
		if(canStop())
			return false;
		
		boolean isSuccess = false;
		HttpClient httpClient = null;
		try
		 {
			 BasicHttpParams httpParameters = new BasicHttpParams();
			 // 90000 ms, that is 90 seconds, for both connecting and waiting for data.
			 int timeoutConnection = 90000;
			 HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			 // Set the default socket timeout (SO_TIMEOUT) 
			 // in milliseconds which is the timeout for waiting for data.
			 int timeoutSocket = 90000;
			 HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			 httpClient = new GetHTTPSClient().getDefaultHttpClient(httpParameters);
			 
			 
			String internalFileName = "";
			
			HttpGet httpGet = new HttpGet(strUrl);
			HttpResponse response = httpClient.execute(httpGet);

			if (response != null) 
			{
				HttpEntity entity = response.getEntity();
				StatusLine statusLine = response.getStatusLine();
				
				if (statusLine.getStatusCode() == 200) 
				{
					if(entity != null)
					{
						FileOutputStream outStream = null;
						File file = null;
						try 
						{
							// The local name is the text after the last '/' of the URL, turned
							// into the stored name by GetModifiedHexFileName with the true flag.
							String fileName = strUrl.substring(strUrl.lastIndexOf('/') + 1, strUrl.length());
							internalFileName = Environment.getExternalStorageDirectory().toString() + "/SmartCooler/";
							File fileInternalExport = new File(internalFileName);
							if (fileInternalExport != null) {
								// mkdir creates only the final directory and its result is
								// ignored. If external storage is missing, the write below fails
								// and is logged.
								fileInternalExport.mkdir();
							}
							file = new File(internalFileName + Utils.GetModifiedHexFileName(fileName, true));
							
							if (file != null) {
								// FileOutputStream truncates any existing file, so a re-download
								// replaces the old firmware in place.
								file.createNewFile();
								
								outStream = new FileOutputStream(file);
								entity.writeTo(outStream);
								MyBugfender.Log.d(TAG, "DownloadFile => " + file.getAbsolutePath());
								isSuccess = true;
							}
						} catch(Exception e)
						{
							MyBugfender.Log.e(TAG, e);
							// A partly written file is deleted, so the existence check in
							// setSmartDeviceTypeResponse queues it again on the next sync.
							if(file != null && file.exists())
								file.delete();
						}
						finally 
						{
							if (outStream != null) {
								outStream.close();
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			MyBugfender.Log.e(TAG, ex);
		} finally {
			// The connection manager is shut down on every path, because each call creates its own
			// client.
			if (httpClient != null && httpClient.getConnectionManager() != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		
		return isSuccess;
	}

	/**
	 * Works the same way as DownloadFile, except that the local name uses GetModifiedHexFileName
	 * with the false flag and gets ".bin" appended.
	 */
	private synchronized boolean STMFileDownloadTask(String strUrl)
	{
		if(canStop())
			return false;

		boolean isSuccess = false;
		HttpClient httpClient = null;
		try
		{
			BasicHttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 90000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 90000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpClient = new GetHTTPSClient().getDefaultHttpClient(httpParameters);


			String internalFileName = "";

			HttpGet httpGet = new HttpGet(strUrl);
			HttpResponse response = httpClient.execute(httpGet);

			if (response != null)
			{
				HttpEntity entity = response.getEntity();
				StatusLine statusLine = response.getStatusLine();

				if (statusLine.getStatusCode() == 200)
				{
					if(entity != null)
					{
						FileOutputStream outStream = null;
						File file = null;
						try
						{
							String fileName = strUrl.substring(strUrl.lastIndexOf('/') + 1, strUrl.length());
							internalFileName = Environment.getExternalStorageDirectory().toString() + "/SmartCooler/";
							File fileInternalExport = new File(internalFileName);
							if (fileInternalExport != null) {
								fileInternalExport.mkdir();
							}
							// This name must match the stmInternalFileName check in
							// setSmartDeviceTypeResponse, or vision firmware would be downloaded
							// on every sync.
							file = new File(internalFileName + Utils.GetModifiedHexFileName(fileName, false) + ".bin");

							if (file != null) {
								file.createNewFile();

								outStream = new FileOutputStream(file);
								entity.writeTo(outStream);
								MyBugfender.Log.d(TAG, "STMFileDownloadTask => " + file.getAbsolutePath());
								isSuccess = true;
							}
						} catch(Exception e)
						{
							// The partial file is removed here as well, so a failed vision
							// download is retried on the next sync.
							MyBugfender.Log.e(TAG, e);
							if(file != null && file.exists())
								file.delete();
						}
						finally
						{
							if (outStream != null) {
								outStream.close();
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			MyBugfender.Log.e(TAG, ex);
		} finally {
			if (httpClient != null && httpClient.getConnectionManager() != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		return isSuccess;
	}

}
