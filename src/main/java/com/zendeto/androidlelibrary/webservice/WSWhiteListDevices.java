/*
 * Downloads the device whitelist for a user's outlet codes from the server, one page at a time, as
 * an Android background task. It saves each device row to the local SQLite store and passes the
 * combined JSON to a callback. doInBackground asks for page 1 through getWhiteListDevicesResponse.
 * setWhiteListDevicesResponse then parses and stores that page and calls both methods again for
 * each later page, until the page number reaches the server's pageCount. The page number, page
 * count, first page object, merged whitelist array and last exception are fields shared by these
 * calls, and onPostExecute reads them on the UI thread to report success or failure.
 */
package com.zendeto.androidlelibrary.webservice;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.DefaultPassword;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.HttpTaskSynchronized;
import com.zendeto.androidlelibrary.model.HttpModel;
import com.zendeto.androidlelibrary.sdk.SmartServerAPI;
import com.zendeto.androidlelibrary.sqlite.SqLiteWhiteListDeviceModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WSWhiteListDevices extends AsyncTask<Object, Object, Boolean> {

	private static final String TAG = WSWhiteListDevices.class.getName();
	private Context context = null;
	private String UserName = null;
	private String[] OutletCodes = null;
	private WSStringCallback wsStringCallback = null;
	/**
	 * Response object of the first page; later pages only add rows to jsonArrayWhiteList, which
	 * onPostExecute puts back into this object under whitelist.
	 */
	private JSONObject jsonObject = null;
	private JSONArray jsonArrayWhiteList = null;
	/**
	 * Last failure seen in the background; onPostExecute passes it to onFailure.
	 */
	private Exception exception = null;
	/**
	 * Page to request next; starts at 1 and only grows after the current page was stored.
	 */
	private int WhiteListDevicesPageNumber = 1;
	/**
	 * Total pages from the latest response's pageCount; stays 0 until a response carries it, and 0
	 * ends paging as a success.
	 */
	private int WhiteListDevicesPageCount = 0;

	public static final class RQ_KEY {
		public static final String BDTOKEN = "bdToken";
		public static final String USERNAME = "userName";
		public static final String OUTLETCODE = "outletCode";
		public static final String GWMAC = "gwMAC";
		public static final String PAGENUMBER = "PageNumber";
	}

	public static final class RQ_VALUE {
	}

	public static final class RS_KEY {
		private static final String SUCCESS = "success";
		private static final String RECORDCOUNT = "recordCount";
		private static final String WHITELIST = "whitelist";
		private static final String PAGECOUNT = "pageCount";
		private static final String SENTON = "sentOn";
	}

	public static final String getURL() {
		return "controllers/mobilev2/info/whiteListDevice";
	}

	public WSWhiteListDevices(Context context, String UserName, String[] OutletCodes, WSStringCallback wsStringCallback) {
		this.context = context;
		this.UserName = UserName;
		this.OutletCodes = OutletCodes;
		this.wsStringCallback = wsStringCallback;
	}

	public void executeFromThreadPool(Object... params) {
		// THREAD_POOL_EXECUTOR lets several tasks run in parallel on API 11 and up; older releases
		// fall back to execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			execute(params);
		}
	}

	private final void clearInit() {
		// Called after a 401, so later requests send an empty bdToken and isLogin is checked
		// against a blank user name.
		SPreferences.setBdToken(context, "");
		SPreferences.setUserName(context, "");
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		HttpModel httpModel = getWhiteListDevicesResponse();
		if (httpModel != null) {
			exception = httpModel.getException();
			if (exception != null) {
				// A failure with no message takes the response body as its text, so onFailure gets
				// something readable.
				if (TextUtils.isEmpty(exception.getMessage())) {
					exception = new Exception(httpModel.getResponse());
				}
				return false;
			}
		}
		// A null model also goes here; setWhiteListDevicesResponse then returns false.
		return setWhiteListDevicesResponse(httpModel);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			try {
				// The merged rows of all pages replace the first page's whitelist, so the callback
				// sees one array with a single header row.
				if (jsonObject != null) {
					if (jsonArrayWhiteList != null) {
						jsonObject.put(RS_KEY.WHITELIST, jsonArrayWhiteList);
					}
				}
			} catch (Exception e) {
				MyBugfender.Log.e(TAG, e);
			}
			HttpModel httpModel = new HttpModel();
			httpModel.setStatusCode(200);
			String response;
			// jsonObject is still null when pageCount was 0, so the fixed message is sent instead
			// of JSON.
			if (jsonObject == null) {
				response = "WhiteList data not available.";
			} else if (TextUtils.isEmpty(jsonObject.toString())) {
				response = "WhiteList data not available.";
			} else {
				response = jsonObject.toString();
			}
			httpModel.setResponse(response);
			wsStringCallback.onSuccess(httpModel);
		} else {
			// Failures report status 0; the text is empty when no exception was recorded, as when
			// the login check fails.
			String s = "";
			if (exception != null) {
				s = exception.getMessage();
			}
			wsStringCallback.onFailure(s, 0, exception);
		}
	}

	/**
	 * Appends every row of a later page except index 0, its header row. Example: [[h],[a],[b]]
	 * plus [[h],[c]] gives [[h],[a],[b],[c]]. The first array is changed in place and returned.
	 */
	private JSONArray concatArray(JSONArray jsonArrayWhiteList, JSONArray jsonArray) throws JSONException {
		for (int i = 0; i < jsonArray.length(); i++) {
			if (i != 0) {
				jsonArrayWhiteList.put(jsonArray.getJSONArray(i));
			}
		}
		return jsonArrayWhiteList;
	}

	private boolean isLogin() {
		// Without a context the user counts as not logged in, and the response is rejected.
		return context != null ? SmartServerAPI.isInitAvailable(context, UserName, null) : false;
	}

	/**
	 * Joins the trimmed codes with commas, so {" A1 ","B2"} gives "A1,B2". A null or empty array
	 * gives "".
	 */
	private String getCommonSeperatedString(String[] outletCodes) {
		String s = null;
		StringBuffer sb = new StringBuffer();
		try {
			if (outletCodes != null && outletCodes.length > 0) {
				for (String singleOutletCodes : outletCodes) {
					// One blank entry drops the whole list: null is returned, and the request is
					// refused as blank.
					if (TextUtils.isEmpty(singleOutletCodes) || TextUtils.isEmpty(singleOutletCodes.trim())) {
						return s;
					}
					sb.append(singleOutletCodes.trim()).append(",");
				}
				if (sb.length() > 0) {
					// Removes the comma left after the last code.
					sb.deleteCharAt(sb.lastIndexOf(","));
				}
			}
		} catch (Exception e) {
			MyBugfender.Log.e(TAG, e);
		}
		s = sb.toString();
		return s;
	}

	/**
	 * Builds the POST fields for the current WhiteListDevicesPageNumber and runs the request on
	 * the calling thread. It never returns its own null; input errors come back as a model holding
	 * only an exception.
	 */
	private synchronized HttpModel getWhiteListDevicesResponse() {
		HttpModel httpModel = new HttpModel();
		if (context != null && OutletCodes != null) {
			HttpTaskSynchronized httpTaskSynchronized = new HttpTaskSynchronized(null);
			// The stored timeout is scaled by 1000, so a stored 30 becomes 30000.
			httpTaskSynchronized.setConnectionTimeout(((int) (SPreferences.getServerConnectionTimeout(context) * 1000L)));
			List<NameValuePair> nameValuePairsNew = new ArrayList<NameValuePair>();
			nameValuePairsNew.add(new BasicNameValuePair(RQ_KEY.BDTOKEN, SPreferences.getBdToken(context)));
			// The user name field is sent only when it is set; the token is always sent.
			if (!TextUtils.isEmpty(UserName)) {
				nameValuePairsNew.add(new BasicNameValuePair(RQ_KEY.USERNAME, UserName));
			}
			String OutletCodesValue = getCommonSeperatedString(OutletCodes);
			// Outlet, MAC and page fields are sent only with a usable outlet list, because the
			// request is skipped otherwise.
			if (!TextUtils.isEmpty(OutletCodesValue)) {
				nameValuePairsNew.add(new BasicNameValuePair(RQ_KEY.OUTLETCODE, OutletCodesValue));
				nameValuePairsNew.add(new BasicNameValuePair(RQ_KEY.GWMAC, Utils.getWIFIMacAddress(context)));
				nameValuePairsNew.add(new BasicNameValuePair(RQ_KEY.PAGENUMBER, Integer.toString(WhiteListDevicesPageNumber)));
				String urlNew = Config.getBaseURL(SPreferences.getPrefix_Index(context)) + getURL();
				httpModel = httpTaskSynchronized.doInBackground(urlNew, nameValuePairsNew, "");
			} else {
				httpModel.setException(new Exception("Blank OutletCodes Array Not Allow."));
			}
		} else {
			httpModel.setException(new Exception("Null OutletCodes Array Not Allow."));
		}
		return httpModel;
	}

	/**
	 * Stores one page and recurses for the rest, so the result is true only once the last page, or
	 * a response with no pageCount, has been handled.
	 */
	private synchronized boolean setWhiteListDevicesResponse(HttpModel httpModel) {
		boolean result;
		if (!isLogin()) {
			result = false;
		} else {
			try {
				if (httpModel != null && context != null) {
					exception = httpModel.getException();
					if (exception != null && TextUtils.isEmpty(exception.getMessage())) {
						exception = new Exception(httpModel.getResponse());
					}
					if (httpModel.getStatusCode() == 401) {
						clearInit();
					}
					if (!TextUtils.isEmpty(httpModel.getResponse())) {
						JSONObject output = new JSONObject(httpModel.getResponse());
						if (output != null) {
							if (output.has(RS_KEY.PAGECOUNT)) {
								WhiteListDevicesPageCount = output.optInt(RS_KEY.PAGECOUNT);
							}
							SqLiteWhiteListDeviceModel sqLiteWhiteListDeviceModel = new SqLiteWhiteListDeviceModel();
							// The local whitelist is deleted only before a clean first page, so
							// later pages add to rows saved from earlier pages of the same run.
							if (WhiteListDevicesPageNumber == 1 && httpModel.getException() == null) {
								sqLiteWhiteListDeviceModel.delete(context);
							}
							if (WhiteListDevicesPageCount > 0) {
								if (WhiteListDevicesPageNumber == 1) {
									// Only the first page's object is kept as the response body;
									// its later pages' other fields are dropped.
									if (jsonObject == null) {
										jsonObject = output;
									}
								}
								if (output.has(RS_KEY.WHITELIST) && !output.isNull(RS_KEY.WHITELIST)) {
									JSONArray whitelistDeviceList = output.optJSONArray(RS_KEY.WHITELIST);
									// The first page's array is kept whole with its header row;
									// later pages go through concatArray.
									if (jsonArrayWhiteList == null) {
										jsonArrayWhiteList = whitelistDeviceList;
									} else {
										jsonArrayWhiteList = concatArray(jsonArrayWhiteList, whitelistDeviceList);
									}
									JSONArray whitelistRow;
									List<String> keys = new ArrayList<String>();
									int smartDeviceId;
									int smartDeviceTypeId;
									int passwordFlag;
									int iBeaconMajor;
									int iBeaconMinor;
									String serialNumber;
									String macAddress;
									String iBeaconUuid;
									String eddystoneUid;
									String eddystoneNameSpace;
									String eddystoneURL;
									String primarySASToken;
									String secondrySASToken;
									String defaultPassword;
									String passwordGroup1;
									String passwordGroup2;
									String passwordGroup3;
									String passwordGroup4;
									String passwordGroup5;
									String coolerId;
									// The first row holds the column names, the following rows the device values
									for (int i = 0; i < whitelistDeviceList.length(); i++) {
										whitelistRow = whitelistDeviceList.optJSONArray(i);
										// Row 0 holds the column names; the data rows below are
										// read by fixed position 0 to 18, not by these names.
										if (i == 0) {
											for (int k = 0; k < whitelistRow.length(); k++) {
												keys.add(whitelistRow.optString(k, ""));
											}
										} else {
											// Missing cells read as 0 or an empty string, and a
											// missing password falls back to PWD_DEFAULT.
											smartDeviceId = whitelistRow.optInt(0);
											smartDeviceTypeId = whitelistRow.optInt(1);
											serialNumber = whitelistRow.optString(2, "");
											macAddress = whitelistRow.optString(3, "");
											iBeaconUuid = whitelistRow.optString(4, "");
											iBeaconMajor = whitelistRow.optInt(5);
											iBeaconMinor = whitelistRow.optInt(6);
											eddystoneUid = whitelistRow.optString(7, "");
											eddystoneNameSpace = whitelistRow.optString(8, "");
											eddystoneURL = whitelistRow.optString(9, "");
											primarySASToken = whitelistRow.optString(10, "");
											secondrySASToken = whitelistRow.optString(11, "");
											defaultPassword = whitelistRow.optString(12, DefaultPassword.PWD_DEFAULT.getPassword());
											passwordFlag = 0;
											passwordGroup1 = whitelistRow.optString(13, "");
											passwordGroup2 = whitelistRow.optString(14, "");
											passwordGroup3 = whitelistRow.optString(15, "");
											passwordGroup4 = whitelistRow.optString(16, "");
											passwordGroup5 = whitelistRow.optString(17, "");
											coolerId = whitelistRow.optString(18, "");
											SqLiteWhiteListDeviceModel sqLiteWhiteListDeviceModel1 = new SqLiteWhiteListDeviceModel();
											String where = " SmartDeviceId = ?";
											// Any stored row with the same SmartDeviceId is
											// deleted first, so each device id is saved once even
											// if it appears on two pages.
											List<SqLiteWhiteListDeviceModel> smWhiteListDeviceList = sqLiteWhiteListDeviceModel1.load(context, where, new String[]{Integer.toString(smartDeviceId)});
											if (smWhiteListDeviceList.size() > 0) {
												SqLiteWhiteListDeviceModel sqLiteWhiteListDeviceModel2 = smWhiteListDeviceList.get(0);
												sqLiteWhiteListDeviceModel2.delete(context);
											}
											SqLiteWhiteListDeviceModel data = new SqLiteWhiteListDeviceModel();
											data.setSmartDeviceId(smartDeviceId);
											data.setSmartDeviceTypeId(smartDeviceTypeId);
											data.setSerialNumber(serialNumber);
											data.setMacAddress(macAddress);
											data.setIBeaconUuid(iBeaconUuid);
											data.setIBeaconMajor(iBeaconMajor);
											data.setIBeaconMinor(iBeaconMinor);
											data.setEddystoneUid(eddystoneUid);
											data.setEddystoneNameSpace(eddystoneNameSpace);
											data.setEddystoneURL(eddystoneURL);
											data.setPrimarySASToken(primarySASToken);
											data.setSecondrySASToken(secondrySASToken);
											data.setPasswordFlag(passwordFlag);
											data.setDefaultPassword(defaultPassword);
											data.setPasswordGroup1(passwordGroup1);
											data.setPasswordGroup2(passwordGroup2);
											data.setPasswordGroup3(passwordGroup3);
											data.setPasswordGroup4(passwordGroup4);
											data.setPasswordGroup5(passwordGroup5);
											data.setCoolerId(coolerId);
											data.save(context);
										}
									}
								}
								// With pageCount 3, pages 1 and 2 each request the next page, and
								// page 3 returns true here.
								if (WhiteListDevicesPageNumber == WhiteListDevicesPageCount) {
									return true;
								} else {
									// A page number that has passed pageCount, as when pageCount
									// shrinks between pages, ends paging as a success.
									if ((WhiteListDevicesPageNumber != WhiteListDevicesPageCount) && (WhiteListDevicesPageNumber != 0 && WhiteListDevicesPageCount != 0)) {
										WhiteListDevicesPageNumber++;
										HttpModel httpModelWhiteListDevices = getWhiteListDevicesResponse();
										// Only a 200 response moves on to the next page. Otherwise
										// the same page number is requested once more while the
										// network is available and an exception was reported.
										if (httpModelWhiteListDevices.getStatusCode() == 200) {
											return setWhiteListDevicesResponse(httpModelWhiteListDevices);
										} else {
											if (httpModelWhiteListDevices != null && (Utils.isNetworkAvailable(context) && httpModelWhiteListDevices.getException() != null)) {
												HttpModel httpModelRetry = getWhiteListDevicesResponse();
												return httpModelRetry.getStatusCode() == 200 && setWhiteListDevicesResponse(httpModelRetry);
											} else {
												return false;
											}
										}
									} else {
										return true;
									}
								}
							} else {
								return true;
							}
						}
					}
				}
			} catch (Exception e) {
				MyBugfender.Log.e(TAG, e);
			}
			// Reached after an empty body, a null model or a parse error. If the network is up and
			// the model holds an exception, the same page number is requested again; otherwise the
			// result is false.
			result = httpModel != null && (Utils.isNetworkAvailable(context) && httpModel.getException() != null) ? setWhiteListDevicesResponse(getWhiteListDevicesResponse()) : false;
		}
		return result;
	}
}
