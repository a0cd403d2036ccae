/*
 * Downloads the server's whitelist of devices for a set of outlet codes on a background thread,
 * stores every device row in the SQLite table WhiteListDevice, and reports one merged JSON result
 * to a string callback. executeFromThreadPool starts the task. doInBackground fetches page 1
 * through getWhiteListDevicesResponse and hands the result to setWhiteListDevicesResponse, which
 * parses and stores the page and then calls both methods again for each later page. The page
 * counters, the first page's JSON object and the growing row array are shared fields that the
 * recursive calls update in turn. onPostExecute then chooses the success or failure callback from
 * the Boolean result.
 */
package com.zendeto.androidlelibrary.sdk.webservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.DefaultPassword;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.HttpTaskSynchronized;
import com.zendeto.androidlelibrary.model.HttpModel;
import com.zendeto.androidlelibrary.sdk.SmartServerAPI;
import com.zendeto.androidlelibrary.sdk.callback.WSStringCallback;
import com.zendeto.androidlelibrary.sdk.utils.CallbackUtils;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;
import com.zendeto.androidlelibrary.sqlite.SqLiteWhiteListDeviceModel;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WSWhiteListDevices extends AsyncTask<Object, Object, Boolean> {

	private static final String TAG = WSWhiteListDevices.class.getName();

	/**
	 * Passed to CallbackUtils together with the callback on both the success and the failure path.
	 */
	private Semaphore semaphore;
	private Context context;
	private String UserName;
	/**
	 * When true, a first page fetched without an exception empties the whole WhiteListDevice table
	 * before its rows are written.
	 */
	private boolean PreviousDataDeleteEnable;
	/**
	 * Sent as one trimmed, comma-joined outletCode value; more than 20000 entries or a blank entry
	 * records an exception instead.
	 */
	private String[] OutletCodes;

	private WSStringCallback wsStringCallback;

	//From server Response
	private JSONObject jsonObject;
	/**
	 * Collects rows from every page: the first page's caption row is kept, and concatArray drops
	 * the caption rows of later pages.
	 */
	private JSONArray jsonArrayWhiteList;
	
	/**
	 * The last request's status and exception; onPostExecute passes both to the failure callback.
	 */
	private int statusCode;
	private Exception exception;
	
	/**
	 * Sent as PageNumber, starting at 1; setWhiteListDevicesResponse adds one before it requests
	 * each further page.
	 */
	private int WhiteListDevicesPageNumber;
	/**
	 * Read from the response's pageCount; a value of zero or less means there are no devices.
	 */
	private int WhiteListDevicesPageCount;

	public WSWhiteListDevices(Semaphore semaphore, Context context,
			String UserName, boolean PreviousDataDeleteEnable,
			String[] OutletCodes, WSStringCallback wsStringCallback) {

		// Defaults are set first and then replaced by the arguments below, so only the page
		// counters and result fields keep these starting values.
		this.semaphore = null;
		this.context = null;
		this.UserName = null;
		this.PreviousDataDeleteEnable = true;
		this.OutletCodes = null;

		this.wsStringCallback = null;

		this.jsonObject = null;
		this.jsonArrayWhiteList = null;
		
		this.statusCode = 0;
		this.exception = null;

		this.WhiteListDevicesPageNumber = 1;
		this.WhiteListDevicesPageCount = 0;

		this.semaphore = semaphore;
		this.context = context;
		this.UserName = UserName;
		this.PreviousDataDeleteEnable = PreviousDataDeleteEnable;
		this.OutletCodes = OutletCodes;

		this.wsStringCallback = wsStringCallback;
	}
	
	@SuppressLint("NewApi")
	public void executeFromThreadPool(Object... values) {

		// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool lets this
		// task run alongside others.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, values);
		} else {
			execute(values);
		}
	}

	@Override
	protected Boolean doInBackground(Object... arg0) {

		// An exception on the first request ends the task with false. An exception without a
		// message is replaced by one that carries the server's response text, so the failure
		// callback still has something to show.
		HttpModel httpModel = getWhiteListDevicesResponse();
		if (httpModel != null) {
			
			statusCode = httpModel.getStatusCode();
			exception = httpModel.getException();
			
			if(exception != null) {
				
				if(!TextUtils.isEmpty(exception.getMessage()) ) {
					
					return false;
					
				} else {
					
					exception = new Exception(httpModel.getResponse()); //Return Server Expectation error
					return false;
				}
			}
		}

		// Parsing, storage and the requests for all remaining pages happen inside this call, still
		// on the background thread.
		return setWhiteListDevicesResponse(httpModel);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		// The merged rows are put back under "whitelist" in the first page's object, so the
		// callback sees a single response. For example, 3 pages of 50 devices give one caption row
		// plus 150 device rows.
		if (result) {

			try { 
				
				if (jsonObject != null && jsonArrayWhiteList != null)

					jsonObject.put("whitelist", jsonArrayWhiteList);
					
			} catch (Exception e) {

				MyBugfender.Log.e(TAG, e);
			}
			
			HttpModel httpModel = new HttpModel();

			httpModel.setStatusCode(HttpURLConnection.HTTP_OK);
			// If no page held devices, jsonObject stays null and the fixed message is sent, still
			// with status 200.
			httpModel.setResponse(jsonObject != null && !TextUtils.isEmpty(jsonObject.toString()) ? jsonObject
					.toString() : "WhiteList data not available.");

			CallbackUtils.onStringCallbackSuccess(semaphore, wsStringCallback,
					httpModel);

		} else {

			// Stays empty when there is no exception, for example when isLogin failed.
			String errorResponse = "";
			if(exception != null) {
				
				errorResponse = exception.getMessage();
			}
			
			CallbackUtils.onCallbackFailure(semaphore, wsStringCallback,
					errorResponse, statusCode, exception);
		}
	}

	/**
	 * Row 0 of each page holds column captions, so only arr1 keeps its own. arr1 is changed in
	 * place: with a caption row and 2 rows in arr1, and a caption row and 3 rows in arr2, arr1
	 * ends with 6 rows.
	 */
	private JSONArray concatArray(JSONArray arr1, JSONArray arr2)
			throws JSONException {

		for (int i = 0; i < arr2.length(); i++) {
			
			if(i != 0) //Skip Caption Array.
			
				arr1.put(arr2.getJSONArray(i));
		}
		
		return arr1;
	}
	
	private boolean isLogin() {
		
		// With no context this counts as not logged in, and setWhiteListDevicesResponse returns
		// false before reading the response.
		return context != null ? SmartServerAPI.isInitAvailable(context, UserName) : false;
	}
	
	/**
	 * Records errors on httpModel rather than throwing. For example, {" A1 ", "B2"} gives "A1,B2".
	 */
	private String getCommonSeperatedString(HttpModel httpModel, String[] data) {
		
		StringBuffer dataStringBuffer = new StringBuffer();
		boolean isEmptyElementAvailable = false;
		
		try {
			
			// Returning null makes the caller's empty check skip the request and return httpModel
			// with this exception.
			if (data != null && data.length > 20000) {

				httpModel.setException(new Exception(
						"Single request max limit is 20K and It is exceed in this request, So please split request (outletCodes) data."));
				return null;
			}
			
			if (data != null && data.length > 0) {

				for (String element : data) {

					// Stops at the first null, empty or whitespace-only entry and flags it;
					// entries before it are already appended.
					if(TextUtils.isEmpty(element) || TextUtils.isEmpty(element.trim())) {
						
						isEmptyElementAvailable = true;
						break;
					}
					
					dataStringBuffer.append(element.trim());
					dataStringBuffer.append(",");
				}

				// Removes the trailing comma left by the loop.
				if(dataStringBuffer.length() > 0)

					dataStringBuffer.deleteCharAt(dataStringBuffer.lastIndexOf(","));
			}

		} catch (Exception e) {

			MyBugfender.Log.e(TAG, e);
		}
		
		// A blank entry or an empty result is recorded as an exception on the caller's model.
		if(isEmptyElementAvailable || TextUtils.isEmpty(dataStringBuffer.toString())) {
			
			httpModel.setException(new Exception(
					"Blank OutletCodes Array Not Allow."));			
		}
		
		return dataStringBuffer.toString();
		
	}

	/**
	 * Sends the request for the current WhiteListDevicesPageNumber. It returns its own model,
	 * carrying a validation exception, when context or OutletCodes is null or the outlet list is
	 * empty; otherwise it returns HttpTaskSynchronized's model.
	 */
	private synchronized HttpModel getWhiteListDevicesResponse() {

		HttpModel httpModel = new HttpModel();

		if(context == null || OutletCodes == null ) {

			httpModel.setException(new Exception("Null OutletCodes Array Not Allow."));
			return httpModel;
		}

		HttpTaskSynchronized httpTaskSynchronized = new HttpTaskSynchronized(null);
		// The stored timeout is multiplied by 1000, so a stored 30 becomes 30000.
		httpTaskSynchronized.setConnectionTimeout((int) (SPreferences
				.getServerConnectionTimeout(context) * 1000L));

		List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		parameters.add(new BasicNameValuePair(RQ_KEY.BDTOKEN, SPreferences
				.getBdToken(context)));

		// userName is sent only when it is non-empty.
		if (!TextUtils.isEmpty(UserName))

			parameters.add(new BasicNameValuePair(RQ_KEY.USERNAME, UserName));

		String outletCodes = getCommonSeperatedString(httpModel, OutletCodes);

		if (!TextUtils.isEmpty(outletCodes)) {

			parameters.add(new BasicNameValuePair(RQ_KEY.OUTLETCODE, outletCodes));
			parameters.add(new BasicNameValuePair(RQ_KEY.GWMAC, Utils
					.getWIFIMacAddress(context)));
			parameters.add(new BasicNameValuePair(RQ_KEY.PAGENUMBER, Integer
					.toString(WhiteListDevicesPageNumber)));

			// The URL is the base URL for the stored prefix index followed by getURL's path.
			return httpTaskSynchronized.doInBackground(
					Config.getBaseURL(context, SPreferences.getPrefix_Index(context)) + getURL(),
					parameters, "");
		}

		return httpModel;
	}
	
	/**
	 * Returns true once all pages are stored, or when there are none, and calls itself once per
	 * further page. It needs a logged-in user and a non-empty response.
	 */
	private synchronized boolean setWhiteListDevicesResponse(HttpModel httpModel) {
		
		if ( ! isLogin()) {

			return false;
		}

		JSONObject JSONObjectResponse = null;
		JSONArray JSONArrayWhiteList = null;

		try {

			if (httpModel != null && context != null) {
				
				statusCode = httpModel.getStatusCode();
				exception = httpModel.getException();
				
				if(exception != null && TextUtils.isEmpty(exception.getMessage())) {
					
					exception = new Exception(httpModel.getResponse());  //Return Server Expectation error
				}
				
				// A 401 status calls clearInit before the response is parsed.
				if(httpModel.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
					
					clearInit();
				}
				
				if(!TextUtils.isEmpty(httpModel.getResponse())) {

					JSONObjectResponse = new JSONObject(httpModel.getResponse());
					
					// Read on every page, so the latest response's value is the one compared
					// below.
					if(JSONObjectResponse.has(RS_KEY.PAGECOUNT)) {
						
						WhiteListDevicesPageCount = JSONObjectResponse.optInt(RS_KEY.PAGECOUNT);
					}

					if (PreviousDataDeleteEnable) {
						
						SqLiteWhiteListDeviceModel whiteListDeviceModel = new SqLiteWhiteListDeviceModel();

						// Only page 1, and only when its request had no exception, so a failed
						// first request leaves the stored whitelist in place.
						if(WhiteListDevicesPageNumber == 1 && httpModel.getException() == null) {

							whiteListDeviceModel.delete(context);
						}
					}

					// Returns success with jsonObject still null, so the callback gets the "not
					// available" message.
					if (WhiteListDevicesPageCount <= 0) { //if whitelist devices not available
						
						return true;
					}

					// The first page's object is kept as the container for the merged result.
					if (WhiteListDevicesPageNumber == 1 && jsonObject == null) {

						jsonObject = JSONObjectResponse;
					}
					
					if (JSONObjectResponse.has(RS_KEY.WHITELIST) &&
							!JSONObjectResponse.isNull(RS_KEY.WHITELIST)) {

						JSONArrayWhiteList = JSONObjectResponse.optJSONArray(RS_KEY.WHITELIST);

						if(this.jsonArrayWhiteList == null)

							this.jsonArrayWhiteList = JSONArrayWhiteList;

						else

							this.jsonArrayWhiteList = concatArray(this.jsonArrayWhiteList, JSONArrayWhiteList);

						int smartDeviceId;
						int smartDeviceTypeId;
						String serialNumber;
						String macAddress;
						String iBeaconUuid;
						int iBeaconMajor;
						int iBeaconMinor;
						String eddystoneUid;
						String eddystoneNameSpace;
						String eddystoneURL;
						String primarySASToken;
						String secondarySASToken;
						String defaultPassword;
						String passwordGroup1;
						String passwordGroup2;
						String passwordGroup3;
						String passwordGroup4;
						String passwordGroup5;
						String coolerId;
						String lastRecordEventTime;
						String accessToken;

						List<String> colCaptions = new ArrayList<String>();

						SQLiteDatabase database = SQLiteHelper.getWritableDatabaseInstance(context);

						try {

							// Deletes the stored rows whose SmartDeviceId (column 0) appears on
							// this page, skipping the caption row. For ids 5 and 9 the string is
							// ",5,9", and substring(1) gives "IN (5,9)". This delete runs before
							// the transaction below begins.
							if (JSONArrayWhiteList.length() > 0) { //Delete existing devices by SmartDeviceId.

								String smartDeviceIdsJsonArray = "";

								for (int ii = 0; ii < JSONArrayWhiteList.length(); ii++) {

									if (ii != 0) //Skip for Caption Array.

										smartDeviceIdsJsonArray += "," + JSONArrayWhiteList.optJSONArray(ii).optInt(0);
								}

								if (!TextUtils.isEmpty(smartDeviceIdsJsonArray))

									database.execSQL("DELETE FROM WhiteListDevice WHERE SmartDeviceId IN (" + smartDeviceIdsJsonArray.substring(1) + ")");
							}

							// The page's inserts share one transaction. An exception is logged,
							// and endTransaction rolls the rows back because
							// setTransactionSuccessful was not reached.
							database.beginTransaction();

							// Compiled once per page and reused for each row through
							// saveStatement.
							SQLiteStatement whiteListDeviceStatement = database.compileStatement("INSERT OR REPLACE into WhiteListDevice (SmartDeviceId,SmartDeviceTypeId,SerialNumber,MacAddress,IBeaconUuid,IBeaconMajor,IBeaconMinor,EddystoneUid,EddystoneNameSpace,EddystoneURL,PrimarySASToken,SecondarySASToken,PasswordFlag,DefaultPassword,PasswordGroup1,PasswordGroup2,PasswordGroup3,PasswordGroup4,PasswordGroup5,CoolerId,LastRecordEventTime,ShippingId,AccessToken) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");

							for (int i = 0; i < JSONArrayWhiteList.length(); i++) {

								JSONArray jsonArrayDevices = JSONArrayWhiteList.optJSONArray(i);

								// Captions are collected, but values below are read by fixed
								// position, not by caption name.
								if (i == 0) { //Caption Name

									for (int j = 0; j < jsonArrayDevices.length(); j++) {

										colCaptions.add(jsonArrayDevices.optString(j, ""));
									}

								} else {

									// Positions 0 to 20 are fixed; missing ints become 0 and
									// missing strings become "", except the password. PasswordFlag
									// is set to 0 for every row.
									smartDeviceId = jsonArrayDevices.optInt(0);
									smartDeviceTypeId = jsonArrayDevices.optInt(1);
									serialNumber = jsonArrayDevices.optString(2, "");
									macAddress = jsonArrayDevices.optString(3, "");
									iBeaconUuid = jsonArrayDevices.optString(4, "");
									iBeaconMajor = jsonArrayDevices.optInt(5);
									iBeaconMinor = jsonArrayDevices.optInt(6);
									eddystoneUid = jsonArrayDevices.optString(7, "");
									eddystoneNameSpace = jsonArrayDevices.optString(8, "");
									eddystoneURL = jsonArrayDevices.optString(9, "");
									primarySASToken = jsonArrayDevices.optString(10, "");
									secondarySASToken = jsonArrayDevices.optString(11, "");
									defaultPassword = jsonArrayDevices.optString(12, DefaultPassword.PWD_DEFAULT.getPassword()); //Default password when the value is missing.
									passwordGroup1 = jsonArrayDevices.optString(13, "");
									passwordGroup2 = jsonArrayDevices.optString(14, "");
									passwordGroup3 = jsonArrayDevices.optString(15, "");
									passwordGroup4 = jsonArrayDevices.optString(16, "");
									passwordGroup5 = jsonArrayDevices.optString(17, "");
									coolerId = jsonArrayDevices.optString(18, "");
									lastRecordEventTime = jsonArrayDevices.optString(19, "");
									accessToken = jsonArrayDevices.optString(20, "");
									
									SqLiteWhiteListDeviceModel whiteListDeviceModel = new SqLiteWhiteListDeviceModel();

									whiteListDeviceModel.setSmartDeviceId(smartDeviceId);
									whiteListDeviceModel.setSmartDeviceTypeId(smartDeviceTypeId);
									whiteListDeviceModel.setSerialNumber(serialNumber);
									whiteListDeviceModel.setMacAddress(macAddress);
									whiteListDeviceModel.setIBeaconUuid(iBeaconUuid);
									whiteListDeviceModel.setIBeaconMajor(iBeaconMajor);
									whiteListDeviceModel.setIBeaconMinor(iBeaconMinor);
									whiteListDeviceModel.setEddystoneUid(eddystoneUid);
									whiteListDeviceModel.setEddystoneNameSpace(eddystoneNameSpace);
									whiteListDeviceModel.setEddystoneURL(eddystoneURL);
									whiteListDeviceModel.setPrimarySASToken(primarySASToken);
									whiteListDeviceModel.setSecondrySASToken(secondarySASToken);
									whiteListDeviceModel.setPasswordFlag(0);
									whiteListDeviceModel.setDefaultPassword(defaultPassword);
									whiteListDeviceModel.setPasswordGroup1(passwordGroup1);
									whiteListDeviceModel.setPasswordGroup2(passwordGroup2);
									whiteListDeviceModel.setPasswordGroup3(passwordGroup3);
									whiteListDeviceModel.setPasswordGroup4(passwordGroup4);
									whiteListDeviceModel.setPasswordGroup5(passwordGroup5);
									whiteListDeviceModel.setCoolerId(coolerId);
									whiteListDeviceModel.setLastRecordEventTime(lastRecordEventTime);
									whiteListDeviceModel.setAccessToken(accessToken);

									whiteListDeviceModel.saveStatement(whiteListDeviceStatement);

								}
							}

							database.setTransactionSuccessful();

						} catch (Exception e) {

							MyBugfender.Log.e(TAG, e);

						} finally {

							database.endTransaction();
						}
					}

					// With pageCount 3, page 1 moves to 2 and recurses, page 2 moves to 3 and
					// recurses, and page 3 equals the count and returns true, which then unwinds
					// through each call.
					if(WhiteListDevicesPageNumber == WhiteListDevicesPageCount) {

						return true; 
						
					} else if (WhiteListDevicesPageNumber != WhiteListDevicesPageCount &&
							WhiteListDevicesPageNumber != 0 && WhiteListDevicesPageCount != 0) { 

						WhiteListDevicesPageNumber += 1;

						//Check Response
						HttpModel httpModelNew = getWhiteListDevicesResponse();
						// The page number has already been raised. A non-200 reply with a network
						// and an exception gets one more request for the same page; anything else
						// returns false.
						if(httpModelNew.getStatusCode() == HttpURLConnection.HTTP_OK) {
							
							return setWhiteListDevicesResponse(httpModelNew);
							
						} else if (httpModelNew != null && (Utils.isNetworkAvailable(context) && httpModelNew.getException() != null)) { //Must Check Exception.
							
							HttpModel httpModelRetry = getWhiteListDevicesResponse();
							return httpModelRetry.getStatusCode() == HttpURLConnection.HTTP_OK && setWhiteListDevicesResponse(httpModelRetry);
							
						} else {
							
							return false;
						}
					} 
					
					// Reached when the page number passes a pageCount that has shrunk between
					// responses.
					return true;
				}
			}
		} catch (Exception e) {

			MyBugfender.Log.e(TAG, e);
		}

		// Reached after a parse or storage exception, or an empty response. With a network and an
		// exception on the model, the current page is requested and processed again.
		if (httpModel != null && (Utils.isNetworkAvailable(context) && httpModel.getException() != null)) //Must Check Exception.

			return setWhiteListDevicesResponse(getWhiteListDevicesResponse());

		return false;
	}

	private final void clearInit() {

	}

	/**
	 * Relative path added to the base URL.
	 */
	public final static String getURL() {

		return "controllers/mobilev2/info/whiteListDevice";
	}

	/**
	 * Request parameter names sent by getWhiteListDevicesResponse.
	 */
	private final static class RQ_KEY {

		public static final String BDTOKEN = "bdToken";
		public static final String USERNAME = "userName";
		public static final String OUTLETCODE = "outletCode";
		public static final String GWMAC = "gwMAC";
		public static final String PAGENUMBER = "PageNumber";
	}

	private final static class RQ_VALUE {

	}

	/**
	 * Response keys; only WHITELIST and PAGECOUNT are read in this class.
	 */
	@SuppressWarnings("unused")
	private final static class RS_KEY {
		
		private static final String SUCCESS = "success";
		private static final String SENTON = "sentOn";
		private static final String WHITELIST = "whitelist";
		
		private static final String PAGECOUNT = "pageCount";
		private static final String RECORDCOUNT = "recordCount";
	}

}
