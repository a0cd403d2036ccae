package com.zendeto.androidlelibrary.sdk.webservice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.HttpTaskSynchronized;
import com.zendeto.androidlelibrary.model.HttpModel;
import com.zendeto.androidlelibrary.reader.BinaryReader;
import com.zendeto.androidlelibrary.sdk.SmartServerAPI;
import com.zendeto.androidlelibrary.sdk.callback.WSBinaryCallback;
import com.zendeto.androidlelibrary.sdk.utils.CallbackUtils;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;
import com.zendeto.androidlelibrary.sqlite.SqLiteDeviceCommand;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public final class WSRemoteCommands extends AsyncTask<Object, Object, Boolean>
{
	private static final String TAG = WSRemoteCommands.class.getName();
	
	/**It is used for synchronization.*/
	private Semaphore semaphore = null;
	/**Application context.*/
	private Context context = null;
	/**Its value used as parameter for HTTP Request.*/
	private String UserName = null;
	/**Its value used as parameter for HTTP Request.*/
	private String appName = null;
	/**Its value used as parameter for HTTP Request.*/
	private String appVersion = null;
	/**If it is true, it will delete all local SmartDeviceCommand data.*/
	private boolean PreviousDataDeleteEnable = false;
	/**Its value used as parameter for HTTP Request.*/
	private String[] OutletCodes = null;
	/**Interface definition for the Web callback class to receive Binary value.*/
	private WSBinaryCallback wsBinaryCallback = null;
	
	/**If HTTP Request failure then variable having value. If HTTP Request success then it is null.*/
	private Exception exception = null;
	/**Its HTTP response code. This variable initial value is 0. 0 value means HTTP Request not completed.*/
	private int statusCode = 0;
	private HttpModel httpResponseModel = null;
	/**It is true once the request has been retried.*/
	private boolean isRetried = false;
	
	/**
	 * Constructor.
	 * 
	 * */
	public WSRemoteCommands(Semaphore aSemaphore, Context aContext, String aUserName, String aAppName, String aAppVersion, boolean aPreviousDataDeleteEnable, String[] aOutletCodes, WSBinaryCallback aWsBinaryCallback)
	{
		semaphore = aSemaphore;
		context = aContext;
		UserName = aUserName;
		appName = aAppName;
		appVersion = aAppVersion;
		PreviousDataDeleteEnable = aPreviousDataDeleteEnable;
		OutletCodes = aOutletCodes;
		wsBinaryCallback = aWsBinaryCallback;
	}
	
	public void executeFromThreadPool(Object... objects)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			executeOnExecutor(THREAD_POOL_EXECUTOR, objects);
		}
		else
		{
			execute(objects);
		}
	}
	
	/**
	 * 
	 * Override this method to perform a computation on a background thread. 
	 * The specified parameters are the parameters passed to {@link #executeFromThreadPool(Object...)} by the caller of this task. 
	 * This method can call {@link #publishProgress} to publish updates on the UI thread. 
	 * 
	 * */
	@Override
	protected Boolean doInBackground(Object... objectArray)
	{
		// The request and the parse both run on the background thread. The Boolean only selects
		// the callback in onPostExecute.
		return setRemoteCommandsResponse(getRemoteCommandsResponse());
	}	
	
	/**
	 * 
	 * <p>Runs on the UI thread after {@link #doInBackground}. 
	 * The specified result is the value returned by {@link #doInBackground}</p>
	 * 
	 * <p>This method won't be invoked if the task was cancelled.</p>
	 * 
	 * */
	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);
		if (result)
		{
			//release semaphore lock
			HttpModel model = new HttpModel();
			// Success always reports HTTP_OK rather than the server status, and only the response
			// binary is passed on.
			model.setStatusCode(HttpURLConnection.HTTP_OK);
			if(httpResponseModel != null)
			{
				model.setPostBinary(httpResponseModel.getPostBinary());
			}

			CallbackUtils.onBinaryCallbackSuccess(semaphore, wsBinaryCallback, model);
		}
		else
		{
			// The message is empty when no exception was recorded, for example when the login
			// check failed.
			String message = "";
			if(exception == null)
			{
				message = "";
			}
			else
			{
				message = exception.getMessage();
			}
			//release semaphore lock
			CallbackUtils.onCallbackFailure(semaphore, wsBinaryCallback, message, statusCode, exception);
		}
	}
	
	/**
	 * 
	 * @return true if Login done by server. Otherwise false.
	 * 
	 * */
	private boolean isLogin()
	{
		if(context != null)
		{
			return SmartServerAPI.isInitAvailable(context, UserName);
		}
		
		return false;
	}
	
	/**
	 * 
	 * @return Comma separated OutletCodes.
	 * 
	 * 		   null: It means Single request max limit is 100 and It is exceed in this request, So please split request (outletCodes).
	 * 
	 * */
	private String getCommonSeperatedString(HttpModel model, String[] outletCodes)
	{
		StringBuffer sb = new StringBuffer();
		boolean isBlankFound = false;
		try
		{
			if(outletCodes != null)
			{
				// More than 100 codes returns null. The exception set on the model makes the caller
				// return without sending the request.
				if(outletCodes.length > 100)
				{
					model.setException(new Exception("Single request max limit is 100 and It is exceed in this request, So please split request (outletCodes) data."));
					return null;
				}
				else if(outletCodes.length > 0)
				{
					for (String outletCode : outletCodes)
					{
						// A blank or whitespace-only code stops the loop and sets the exception on
						// the model, so no request is sent. For example, {"A", " ", "B"} yields "A".
						if(TextUtils.isEmpty(outletCode) || TextUtils.isEmpty(outletCode.trim()))
						{
							isBlankFound = true;
							break;
						}
						sb.append(outletCode.trim()).append(",");
					}
					
					if(sb.length() > 0)
					{
						// Drops the trailing comma, so {" A ", "B"} becomes "A,B".
						sb.deleteCharAt(sb.lastIndexOf(","));
					}
				}
			}
		}
		catch(Exception objError)
		{
			MyBugfender.Log.e(TAG, objError);
		}
		
		if(isBlankFound)
		{
			model.setException(new Exception("Blank OutletCodes Array Not Allow."));
		}
		
		return sb.toString();
	}
	
	/**
	 * 
	 * Get the Data for the HTTPRequest by API developer.
	 * 
	 * */
	private synchronized HttpModel getRemoteCommandsResponse()
	{
		HttpModel model = new HttpModel();
		if(context != null)
		{
			try
			{
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				
				String VHMacAddress = Utils.getWIFIMacAddress(context);
				MyBugfender.Log.d(TAG, "VHMacAddress = " + VHMacAddress, Log.INFO);
				//6 byte hex
				bos.write(Utils.hexToBytes(VHMacAddress));
				
				//1 byte version
				bos.write(11);
				
				SqLiteDeviceCommand objSqLiteDeviceCommand = new SqLiteDeviceCommand();
				int MAXSmartDeviceCommandId = objSqLiteDeviceCommand.getMAXSmartDeviceCommandId(context);
				//4 byte local max SmartDeviceCommandId.
				BinaryReader.writeUInt32(bos, MAXSmartDeviceCommandId);
				
				HttpTaskSynchronized httpTaskSynchronized = new HttpTaskSynchronized(null);
				// Preference is in seconds and is multiplied as a long before the cast. For
				// example, 30 becomes 30000 ms.
				httpTaskSynchronized.setConnectionTimeout((int)(SPreferences.getServerConnectionTimeout(context) * 1000L));
				
				StringBuilder sbURL = new StringBuilder();
				sbURL.append(Config.getBaseURL(context, SPreferences.getPrefix_Index(context)));
				sbURL.append(getURL());
				// getURL already contains "?", so every further parameter starts with "&". bdToken
				// is appended without URL encoding, unlike the other values.
				sbURL.append("&").append(RQ_KEY.BDTOKEN).append("=").append(SPreferences.getBdToken(context));
				sbURL.append("&").append(RQ_KEY.USERNAME).append("=").append(Utils.getURLEncode(UserName));
				sbURL.append("&").append(RQ_KEY.SDKVERSION).append("=").append(Utils.getURLEncode("8.8"));
				sbURL.append("&").append(RQ_KEY.APPNAME).append("=").append(Utils.getURLEncode(TextUtils.isEmpty(appName) ? "" : appName));
				sbURL.append("&").append(RQ_KEY.APPVERSION).append("=").append(Utils.getURLEncode(TextUtils.isEmpty(appVersion) ? "" : appVersion));
				String OutletCode = getCommonSeperatedString(model, OutletCodes);
				if(model.getException() != null)
				{
					return model;
				}
				if(!TextUtils.isEmpty(OutletCode))
				{
					sbURL.append("&").append(RQ_KEY.OUTLETCODE).append("=").append(Utils.getURLEncode(OutletCode));
				}
				// This replaces the local model. If anything before this line throws, the empty
				// model is returned with no exception set, so the retry at the end of
				// setRemoteCommandsResponse is not taken.
				model = httpTaskSynchronized.doInBackground(sbURL.toString(), bos.toByteArray(), "application/octet-stream");
			}
			catch(Exception objError)
			{
				MyBugfender.Log.e(TAG, objError);
			}
		}
		else
		{
			model.setException(new Exception("Null Context Not Allow."));
		}
		
		return model;
	}
	
	/**
	 * 
	 * Set the Data for the HTTPResponse by API developer.
	 * 
	 * */
	private synchronized boolean setRemoteCommandsResponse(HttpModel model) 
	{
		// Nothing is parsed without a valid init for this user. The same check is repeated before
		// each data type byte.
		if(!isLogin())
		{
			return false; 
		}
		
		try
		{
			if((model != null) && (context != null))
			{
				statusCode = model.getStatusCode();
				
				httpResponseModel = model;
				
				exception = model.getException();
				
				// An exception with an empty message is replaced by one holding the response body,
				// so the failure callback gets some text.
				if(exception != null && TextUtils.isEmpty(exception.getMessage()))
				{
					exception = new Exception(model.getResponse());
				}

				if(model.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
				{
					clearInit();
				}
				
				if((model.getPostBinary() != null) && model.isSuccess()) 
				{
					// The local table is cleared only when the delete flag is set and the response
					// has no exception. Clearing happens before parsing, so a parse failure leaves
					// the table empty.
					if(PreviousDataDeleteEnable)
					{
						SqLiteDeviceCommand objSqLiteDeviceCommand = new SqLiteDeviceCommand();
						if(model.getException() == null)
						{
							//delete all previous local record
							objSqLiteDeviceCommand.delete(context);
						}
					}
					
					BinaryReader binaryReader = new BinaryReader(model.getPostBinary());
					MyBugfender.Log.d(TAG, "ParseRemoteCommandsList Record available = " + binaryReader.available(), Log.DEBUG);
					int dataType = 0;
					
					//Key is MacAddress and SmartDeviceCommandId.
					Map<String, SqLiteDeviceCommand> tempSqLiteDeviceCommands = new HashMap<String, SqLiteDeviceCommand>();
					SqLiteDeviceCommand objSqLiteDeviceCommand;
					//prepare all data
					while(binaryReader.available() > 0)
					{
						if(!isLogin())
						{
							return false; 
						}
						dataType = binaryReader.read();
						// Only data type 2 is parsed. Any other type byte is consumed on its own,
						// and reading continues with the next byte.
						switch (dataType)
						{
							case 2:
							{
								// Count is a word, and each record is a 4-byte id, a 6-byte MAC, a
								// 1-byte length and that many command bytes. For example, a
								// command length of 3 makes a 14-byte record.
								int totalCount = binaryReader.readWord() ;
								for (int count = 0; count < totalCount; count++) 
								{
									try
									{
										objSqLiteDeviceCommand = new SqLiteDeviceCommand();
										
										int smartDeviceCommandId = binaryReader.readInt32BE();
										List<SqLiteDeviceCommand> dbSqLiteDeviceCommandList = objSqLiteDeviceCommand.load(context, "SmartDeviceCommandId = ?", new String[]{Integer.toString(smartDeviceCommandId)});
										SqLiteDeviceCommand dbSqLiteDeviceCommand = null;
										if(dbSqLiteDeviceCommandList.size() > 0)
										{
											dbSqLiteDeviceCommand = dbSqLiteDeviceCommandList.get(0);
										}
										
										long dbId = 0;
										if(dbSqLiteDeviceCommand != null) 
										{
											dbId = dbSqLiteDeviceCommand.getId();
										}
										
										long dbExecutedAtTime = 0;
										if(dbSqLiteDeviceCommand != null)
										{
											dbExecutedAtTime = dbSqLiteDeviceCommand.getExecutedAt();
										}
										
										// A row with the same SmartDeviceCommandId means an update
										// that keeps its local id; otherwise the record is an
										// insert with id 0. Both branches read the MAC, the length
										// and the command bytes in the same order to stay aligned
										// with the stream.
										if(dbSqLiteDeviceCommand != null)
										{
											//befor UpdateRecord
											objSqLiteDeviceCommand.setSmartDeviceCommandId(smartDeviceCommandId);
											String macAddress = binaryReader.readHex(6);
											objSqLiteDeviceCommand.setMacAddress(macAddress);
											
											int commandBytesLength = binaryReader.read();
											if(commandBytesLength > 0)
											{
												byte[] commandBytes = new byte[commandBytesLength];
												binaryReader.read(commandBytes);
												objSqLiteDeviceCommand.setCommandBytes(commandBytes);
											}
											else
											{
												objSqLiteDeviceCommand.setCommandBytes(new byte[]{});
											}
											objSqLiteDeviceCommand.setModifiedByUserId(0);
											// A stored row's execution time is kept, so an executed
											// command does not run again.
											if(dbExecutedAtTime != 0)
											{
												objSqLiteDeviceCommand.setExecutedAt(dbExecutedAtTime);
											}
											objSqLiteDeviceCommand.setId(dbId);
											objSqLiteDeviceCommand.setDBRecordUpdate(true);
											
											tempSqLiteDeviceCommands.put(objSqLiteDeviceCommand.getMacAddress()+smartDeviceCommandId, objSqLiteDeviceCommand);
										}
										else
										{
											objSqLiteDeviceCommand.setSmartDeviceCommandId(smartDeviceCommandId);
											String macAddress = binaryReader.readHex(6);
											objSqLiteDeviceCommand.setMacAddress(macAddress);
											
											int commandBytesLength = binaryReader.read();
											if(commandBytesLength > 0)
											{
												byte[] commandBytes = new byte[commandBytesLength];
												binaryReader.read(commandBytes);
												objSqLiteDeviceCommand.setCommandBytes(commandBytes);
											}
											else
											{
												objSqLiteDeviceCommand.setCommandBytes(new byte[]{});
											}
											objSqLiteDeviceCommand.setModifiedByUserId(0);
											if(dbExecutedAtTime == 0)
											{
												objSqLiteDeviceCommand.setExecutedAt(0);
											}
											objSqLiteDeviceCommand.setId(dbId);
											objSqLiteDeviceCommand.setDBRecordUpdate(false);
											
											tempSqLiteDeviceCommands.put(objSqLiteDeviceCommand.getMacAddress()+smartDeviceCommandId, objSqLiteDeviceCommand);
										}
									}
									catch (Exception objError)
									{
										// A failed record stops reading the whole reply.
										MyBugfender.Log.e(TAG, objError);
										throw objError;
									}
								}
							}
						}
					}
					
					List<SqLiteDeviceCommand> sqLiteDeviceCommands = new ArrayList<SqLiteDeviceCommand>();
					boolean isSaved = true;
					SQLiteDatabase db = SQLiteHelper.getWritableDatabaseInstance(context);
					try 
                    {
                    	db.beginTransaction();
					    // New commands are inserted in the first transaction, and existing ones
					    // are updated in a second transaction. A failure in the first transaction
					    // rolls back only the inserts.
					    for (Object key : tempSqLiteDeviceCommands.keySet())
					    {
					    	objSqLiteDeviceCommand = (SqLiteDeviceCommand)tempSqLiteDeviceCommands.get(key);
					    	if(objSqLiteDeviceCommand.isDBRecordUpdate())
					    	{
					    		//existing records are updated after all inserts.
					    		sqLiteDeviceCommands.add(objSqLiteDeviceCommand);
					    	}
					    	else
					    	{
					    		objSqLiteDeviceCommand.insert(context);
					    	}
					    }
					    db.setTransactionSuccessful();
                    } 
                    catch (Exception objError) 
                    {
                    	MyBugfender.Log.e(TAG, objError);
                    	isSaved = false;
                    	exception = objError;
					}
                    finally
                    {
                    	db.endTransaction();
                    }
					try 
                    {
                    	db.beginTransaction();
                    	for (SqLiteDeviceCommand sqLiteDeviceCommand : sqLiteDeviceCommands)
					    {
					    	sqLiteDeviceCommand.updateRecord(context, sqLiteDeviceCommand.getSmartDeviceCommandId());
					    }
					    db.setTransactionSuccessful();
                    } 
                    catch (Exception objError) 
                    {
                    	MyBugfender.Log.e(TAG, objError);
                    	isSaved = false;
                    	exception = objError;
					}
                    finally
                    {
                    	db.endTransaction();
                    }
					
					// Returns false if either transaction rolled back.
					return isSaved;
				}
			}
		}
		catch (Exception objError)
		{
			MyBugfender.Log.e(TAG, objError);
		}
		
		if((model != null) && Utils.isNetworkAvailable(context))
		{
			if((model.getException() != null) && !isRetried)
			{
				// When the first pass failed with an exception and the network is available, the
				// whole request and parse run again. The retry rebuilds the body from the current
				// local max SmartDeviceCommandId, and only one retry is made per task.
				isRetried = true;
				return setRemoteCommandsResponse(getRemoteCommandsResponse());
			}
		}
		
		return false;
	}

	private final void clearInit()
	{
	}

	/**
	 * Its request URL.
	 * */
	public static final String getURL()
	{
		return "Controllers/DataUploader.ashx?isOptimizedRemoteCommand=true";
	}
	
	/**
	 * SSLConnection Request Key.
	 * */
	public static final class RQ_KEY
	{
		/** Request Parameter */
		public static final String BDTOKEN 	= "bdToken";
		/** Request Parameter */
		public static final String USERNAME 	= "userName";
		/** Request Parameter */
		public static final String SDKVERSION 	= "sdkVersion";
		/** Request Parameter */
		public static final String APPNAME 		= "appName";
		/** Request Parameter */
		public static final String APPVERSION 	= "appVersion";
		/** Request Parameter */
		public static final String OUTLETCODE 	= "outletCode";
	}
	
	/**
	 * SSLConnection Request Value.
	 * */
	public static final class RQ_VALUE
	{
	}
	
	/*
	Request body
	6	VH mac address
	1	Version 11
	4	Local max SmartDeviceCommandId

	Response data
	DataType (byte), REMOTECOMMAND = 0x02
	CommandsCount (word)
	RemoteCommand[0]
	RemoteCommand[1]
	...
	RemoteCommand[count-1]

	RemoteCommand data
	SmartDeviceCommandId (int32)		4
	MAC address (6 byte)				6
	Command length (1 byte)				1
	Command (max 255 bytes)				x
	*/
	public static final class RS_KEY
	{
	}
}
