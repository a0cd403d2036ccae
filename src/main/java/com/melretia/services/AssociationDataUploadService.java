/*
 * Uploads locally stored device associations to the server one request at a time, and retries
 * every five minutes when there is nothing to send, no network, or an upload fails. onStartCommand
 * takes a partial wake lock and runs startThread once for each service lifetime; the running flag
 * keeps later start commands from starting a second chain. startThread calls
 * UploadOfflineAssociationData, which either sends a request, schedules startThread again on the
 * main-looper Handler, or stops the service when no token is stored. A successful upload deletes
 * the loaded rows and immediately tries again. onDestroy cancels pending runs and releases the
 * wake lock.
 */
package com.melreTia.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import com.melreTia.main.Common;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.DeviceDataUploadTask;
import com.zendeto.androidlelibrary.connectivity.HttpTask;
import com.zendeto.androidlelibrary.sqlite.SqLiteAssignedDeviceModel;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AssociationDataUploadService extends Service
{
	private static final String TAG = "AssociationDataUploadSe";
    private Handler mHandler;
    private PowerManager.WakeLock wakeLock = null;
    private PowerManager powerManager = null;
    /**
     * Set on the first start command and cleared in onDestroy, so repeated start commands don't
     * run the upload chain again or acquire the wake lock twice.
     */
    private Boolean running = false;
    private Calendar lastActivity = null;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

    @Override
    public void onCreate()
    {
        super.onCreate();

        // The replacement handler forwards to whatever default handler was installed before; when
        // there was none, it ends the process with exit status 2.
        final UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        UncaughtExceptionHandler paramHandler =
                new UncaughtExceptionHandler()
                {
                    public void uncaughtException(Thread paramThread, Throwable paramThrowable)
                    {
                        if (oldHandler != null) oldHandler.uncaughtException(paramThread, paramThrowable);
                        else System.exit(2);
                    }
                };
        Thread.setDefaultUncaughtExceptionHandler(paramHandler);

        powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running while the screen is off; it is acquired in
        // onStartCommand and released in onDestroy.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

        lastActivity = Calendar.getInstance();

        // Bound to the main looper, so every delayed retry of startThread runs on the main thread.
        mHandler = new Handler(getApplicationContext().getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId)
    {
        if (!running)
        {
            // Later start commands skip this block and only return START_STICKY, which asks the
            // system to recreate the service if it is killed.
            wakeLock.acquire();
            running = true;

            // Calling run() executes the runnable on the current thread; nothing is posted or
            // spawned here.
            startThread.run();
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        // Removes any pending retry so startThread doesn't fire after the service is gone.
        if (mHandler != null) mHandler.removeCallbacks(startThread);

        // Releasing a lock that is not held throws, for example when the service is destroyed
        // without ever being started; that error is swallowed.
        try { wakeLock.release(); } catch (Throwable th) { }
        running = false;
        stopForeground(false);
        super.onDestroy();
    }

    private void UploadOfflineAssociationData()
	{
		if ( !TextUtils.isEmpty(SPreferences.getBdToken(this)) )
    	{
    		if (Utils.isNetworkAvailable(this))
	    	{
		        // The list is captured before the request, and the success callback deletes
		        // exactly these rows.
		        final List<SqLiteAssignedDeviceModel> listAssignedDeviceModel = new SqLiteAssignedDeviceModel().list(getApplicationContext(),1);
		        if(listAssignedDeviceModel.size()>0)
		        {
		        	HttpTask taskNew = new HttpTask(Common.harborCredentials,new DeviceDataUploadTask(getApplicationContext())
		        	{
		    		    protected void onSuccess(JSONObject result)
		    		    {
		    		    	try
		        	    	{
			        			// Deletes every row in the captured list, then calls the method
			        			// again so any remaining rows are sent right away instead of after
			        			// the five-minute delay.
			        			for (SqLiteAssignedDeviceModel data : listAssignedDeviceModel)
				        		{
			        				data.delete(AssociationDataUploadService.this.getApplicationContext());
		        				}
			        			
			        			UploadOfflineAssociationData();
		        			}
		        			catch(Exception e)
		        			{
		        				e.printStackTrace();
		        				// A failure while deleting falls back to the timed retry rather
		        				// than resending at once.
		        				mHandler.postDelayed(startThread, getUploadAssociationFrequency());
		        			}
		    	    	}
		    		    
		    			@Override
		    			protected void onFailure(Exception e)
		    			{
		    				mHandler.postDelayed(startThread, getUploadAssociationFrequency());
		    				return;
		    			}
		        	});
		    		// 30 * 1000 = 30000 ms, a 30-second connection timeout.
		    		taskNew.setConnectionTimeout(30 * 1000);
		        	List<NameValuePair> nameValuePairsNew = new ArrayList<NameValuePair>();
		        	nameValuePairsNew.add(new BasicNameValuePair("bdToken", SPreferences.getBdToken(getApplicationContext())));
		        	nameValuePairsNew.add(new BasicNameValuePair("userName", SPreferences.getUserName(getApplicationContext())));
		        	// The cooler id, MAC address and association time all come from the first
		        	// model in the list.
		        	nameValuePairsNew.add(new BasicNameValuePair("CoolerId", listAssignedDeviceModel.get(0).getCoolerId()));
		        	nameValuePairsNew.add(new BasicNameValuePair("MacAddress", listAssignedDeviceModel.get(0).getMacAddress()));
		        	nameValuePairsNew.add(new BasicNameValuePair("associatedOn", listAssignedDeviceModel.get(0).getAssociatedOn()));
		        	
				    
		        	// The base URL depends on the stored prefix index.
		        	String urlNew = Config.getBaseURL(SPreferences.getPrefix_Index(getApplicationContext())) + "Controllers/mobilev2/association/add";
		        	taskNew.executeFromThreadPool(urlNew, nameValuePairsNew, ""); // mobileV2 API
		    	}
		    	else
	        	{
		    		mHandler.postDelayed(startThread, getUploadAssociationFrequency());
        		}
	    	}
	    	else
	    	{
	    		mHandler.postDelayed(startThread, getUploadAssociationFrequency());
			}
    	}
    	else
    	{
    		// With no token nothing can be sent, so the service stops, which leads to onDestroy
    		// cleaning up.
    		stopSelf();
    	}
	}
   
    private Integer getUploadAssociationFrequency()
    {
    	// 5 * 60 * 1000 = 300000 ms, which is five minutes between retries.
    	return 5 * 60 * 1000;
    }
    
    /**
     * Runs directly from onStartCommand and is posted to mHandler for every retry.
     */
    private Runnable startThread = new Runnable()
	{
		public void run()
		{
			Calendar cal = (Calendar)lastActivity.clone();
			cal.add(Calendar.MINUTE, 10);
			UploadOfflineAssociationData();
		}
	};
}
