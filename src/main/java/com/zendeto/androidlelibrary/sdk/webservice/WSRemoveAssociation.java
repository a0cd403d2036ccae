package com.zendeto.androidlelibrary.sdk.webservice;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.google.gson.Gson;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.connectivity.HttpTaskSynchronized;
import com.zendeto.androidlelibrary.model.HttpModel;
import com.zendeto.androidlelibrary.sdk.SmartServerAPI;
import com.zendeto.androidlelibrary.sdk.callback.WSRemoveAssociationCallback;
import com.zendeto.androidlelibrary.sdk.model.RemoveAssociationModel;
import com.zendeto.androidlelibrary.sdk.utils.CallbackUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class WSRemoveAssociation extends AsyncTask<Object, Object, RemoveAssociationModel>
{
	private static final String TAG = WSRemoveAssociation.class.getName();
	
	/**It is used for synchronization.*/
	private Semaphore semaphore = null;
	/**Application context.*/
	private Context context = null;
	/**Its value used as parameter for HTTP Request.*/
	private String UserName = null;
	/**Its value used as parameter for HTTP Request.*/
	private String coolerSerial = null;
	/**Its value used as parameter for HTTP Request.*/
	private String deviceMACAddress = null;
	/**Interface definition for the Web callback class to receive the remove association result.*/
	private WSRemoveAssociationCallback wsRemoveAssociationCallback = null;
	
	/**If HTTP Request failure then variable having value. If HTTP Request success then it is null.*/
	private Exception exception = null;
	/**Its HTTP response code. This variable initial value is 0. 0 value means HTTP Request not completed.*/
	private int statusCode = 0;
	
	/**
	 * Constructor.
	 * 
	 * */
	public WSRemoveAssociation(Semaphore aSemaphore, Context aContext, String aUserName, String aCoolerSerial, String aDeviceMACAddress, WSRemoveAssociationCallback aWsRemoveAssociationCallback)
	{
		semaphore = aSemaphore;
		context = aContext;
		UserName = aUserName;
		coolerSerial = aCoolerSerial;
		deviceMACAddress = aDeviceMACAddress;
		wsRemoveAssociationCallback = aWsRemoveAssociationCallback;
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
	protected RemoveAssociationModel doInBackground(Object... objects)
	{
		RemoveAssociationModel removeAssociationModel = setRemoveAssociationResponse(getRemoveAssociationResponse());

		return removeAssociationModel;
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
	protected void onPostExecute(RemoveAssociationModel removeAssociationModel)
	{
		super.onPostExecute(removeAssociationModel);
		// With no callback set, only the semaphore release runs here.
		if(wsRemoveAssociationCallback != null)
		{
			if(removeAssociationModel != null)
			{
				// On success the semaphore is released here directly, before onSuccess. Failure
				// paths hand it to CallbackUtils instead.
				if(removeAssociationModel.isSuccess())
				{
					//release semaphore lock
					if(semaphore != null)
					{
						semaphore.release();
					}
				
					wsRemoveAssociationCallback.onSuccess(removeAssociationModel);
				}
				else
				{
					String message = "";
					if(exception == null)
					{
						// Without an exception, the message comes from the parsed server response
						// or from the defaults set in setRemoveAssociationResponse.
						message = removeAssociationModel.getMessage();
					}
					else
					{
						message = exception.getMessage();
					}
					//release semaphore lock
					CallbackUtils.onCallbackFailure(semaphore, wsRemoveAssociationCallback, message, statusCode, exception);
				}
			}
			else
			{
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
				CallbackUtils.onCallbackFailure(semaphore, wsRemoveAssociationCallback, message, statusCode, exception);
			}
		}
		else if(semaphore != null)
		{
			//release semaphore lock
			semaphore.release();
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
	 * Get the Data for the HTTPRequest by API developer.
	 * 
	 * */
	private synchronized HttpModel getRemoveAssociationResponse()
	{
		HttpModel model = new HttpModel();
		if(context != null)
		{
			// Checks context, user name, serial and MAC in that order. The first blank one becomes
			// the exception, and no request is sent.
			if(!TextUtils.isEmpty(UserName))
			{
				if(!TextUtils.isEmpty(coolerSerial))
				{
					if(!TextUtils.isEmpty(deviceMACAddress))
					{
						HttpTaskSynchronized httpTaskSynchronized = new HttpTaskSynchronized(null);
						httpTaskSynchronized.setConnectionTimeout((int)(SPreferences.getServerConnectionTimeout(context) * 1000L));
						
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair(RQ_KEY.BDTOKEN, SPreferences.getBdToken(context)));
						nameValuePairs.add(new BasicNameValuePair(RQ_KEY.USERNAME, UserName));
						nameValuePairs.add(new BasicNameValuePair(RQ_KEY.COOLERID, coolerSerial));
						nameValuePairs.add(new BasicNameValuePair(RQ_KEY.MACADDRESS, deviceMACAddress));
						
						String url = Config.getBaseURL(context, SPreferences.getPrefix_Index(context)) + getURL();
						// Parameters go as name/value pairs in the request rather than in the URL.
						model = httpTaskSynchronized.doInBackground(url, nameValuePairs, "");
					}
					else
					{
						model.setException(new Exception("Blank Device MACAddress Value Not Allow."));
					}
				}
				else
				{
					model.setException(new Exception("Blank Cooler Serial Value Not Allow."));
				}
			}
			else
			{
				model.setException(new Exception("Blank UserName Value Not Allow."));
			}
		}
		else
		{
			model.setException(new Exception("Context Null Value Not Allow."));
		}

		return model;
	}
	
	/**
	 * 
	 * Set the Data for the HTTPResponse by API developer.
	 * 
	 * */
	private synchronized RemoveAssociationModel setRemoveAssociationResponse(HttpModel model)
	{
		RemoveAssociationModel removeAssociationModel = new RemoveAssociationModel();
		// This default remains when there is no response body. It is replaced by "API access
		// required" when init is missing.
		removeAssociationModel.setMessage("API Response have issue");
		if(!isLogin())
		{
			removeAssociationModel.setMessage("API access required");
			return removeAssociationModel; 
		}
		
		try 
		{
			if((model != null) && (context != null))
			{
				statusCode = model.getStatusCode();
				
				exception = model.getException();
				
				if(exception != null)
				{
					if(TextUtils.isEmpty(exception.getMessage()))
					{
						exception = new Exception(model.getResponse());
					}
					removeAssociationModel.setMessage(exception.getMessage());
				}

				if(model.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
				{
					clearInit();
				}
				
				// Body is parsed as a JSONObject first, so malformed JSON throws into the catch.
				// Gson then builds a new model, discarding any message taken from the exception.
				if(!TextUtils.isEmpty(model.getResponse()))
				{
					JSONObject jsonObject = new JSONObject(model.getResponse());
					
					removeAssociationModel = new Gson().fromJson(jsonObject.toString(), RemoveAssociationModel.class);
					return removeAssociationModel;
				}
			}
		}
		catch(Exception objError)
		{
			MyBugfender.Log.e(TAG, objError);
			// On a parse failure, the raw response body becomes the message.
			if(!TextUtils.isEmpty(model.getResponse()))
			{
				removeAssociationModel.setMessage(model.getResponse());
			}
		}
		
		return removeAssociationModel;
	}

	private final void clearInit()
	{
	}

	/**
	 * Its request URL.
	 * */
	public static final String getURL()
	{
		return "Controllers/mobilev2/association/delete";
	}
	
	/**
	 * SSLConnection Request Key.
	 * */
	private static final class RQ_KEY
	{
		/** Request Parameter */
		public static final String BDTOKEN = "bdToken";
		/** Request Parameter */
		public static final String USERNAME = "userName";
		/** Request Parameter */
		public static final String COOLERID = "CoolerId";
		/** Request Parameter */
		public static final String MACADDRESS = "MacAddress";
	}
	
	/**
	 * SSLConnection Request Value.
	 * */
	private static final class RQ_VALUE
	{
	}
	
	private static final class RS_KEY
	{
	}
}
