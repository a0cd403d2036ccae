/*
 * Uploads device associations that were stored offline in a local SQLite model, when an intent
 * asks for it. onHandleIntent copies the user name, password and prefix index from the intent
 * extras into fields. If the enable extra is set and a token is stored in preferences, it repeats
 * getUploadOfflineAssociationDataResponse until a pass reports nothing more to do. Each pass posts
 * one row to the association endpoint and deletes the rows it read when the status is 200. A
 * partial wake lock is held per intent and released in onDestroy, which also sets the stop flag
 * that canStop checks together with a preference flag.
 */
package com.melreTia.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.melreTia.main.Common;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.HarborCredentials;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.connectivity.HttpTaskSynchronized;
import com.zendeto.androidlelibrary.model.HttpModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteAssignedDeviceModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UploadOfflineAssociationBackgroundService extends IntentService {
    public static final String EXTRA_UPLOADOFFLINEASSOCIATIONDATA_ENABLE = "extra_UploadOfflineAssociationData_Enable";
    public static final String EXTRA_USERNAME = "extra_UserName";
    public static final String EXTRA_PASSWORD = "extra_Password";
    public static final String EXTRA_PREFIX_INDEX = "extra_Prefix_Index";
    private static final String TAG = UploadOfflineAssociationBackgroundService.class.getName();
    private String UserName = null;
    private String Password = null;
    private int Prefix_Index = 0;
    private boolean stopService = false;
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

    public UploadOfflineAssociationBackgroundService() {
        super(UploadOfflineAssociationBackgroundService.class.getName());
        // Makes the system redeliver the last intent if the process dies before onHandleIntent
        // returns, so an interrupted upload run starts again.
        setIntentRedelivery(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        stopService = false;
        MyBugfender.Log.e(TAG, "UploadOfflineAssociationBackgroundService onCreate!");

        this.powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
        this.wakeLock = this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        // Without reference counting, the single release in onDestroy frees the lock no matter how
        // many intents acquired it.
        this.wakeLock.setReferenceCounted(false);
    }

    @Override
    protected void onHandleIntent(Intent newintent) {
        MyBugfender.Log.e(TAG, "UploadOfflineAssociationBackgroundService Started!");
        try {
            if (wakeLock != null) {
                // Acquired with no timeout, so the CPU stays awake until onDestroy releases the
                // lock.
                wakeLock.acquire();
                MyBugfender.Log.e(TAG, "UploadOfflineAssociationBackgroundService wakeLock.acquire!");
            }
            if (newintent != null) {
                try {
                    UserName = newintent.getStringExtra(EXTRA_USERNAME);
                    Password = newintent.getStringExtra(EXTRA_PASSWORD);

                    // Defaults to 0 when the extra is absent; the same index picks the base URL
                    // and goes into the credentials.
                    Prefix_Index = newintent.getIntExtra(EXTRA_PREFIX_INDEX, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A missing enable extra counts as false, so such an intent uploads nothing and
                // only reaches the stop check.
                if (true == newintent.getBooleanExtra(EXTRA_UPLOADOFFLINEASSOCIATIONDATA_ENABLE, false)) {
                    if (!TextUtils.isEmpty(SPreferences.getBdToken(this))) {
                        // A pass returns true only after it deleted rows, so the loop ends on an
                        // empty table, a failed request, a non-200 status or a stop request.
                        while (getUploadOfflineAssociationDataResponse()) {
                        }
                    }
                }
                // Returning here skips the Stopping log; both paths still end with stopSelf.
                if (canStop()) {
                    stopSelf();
                    return;
                }
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
        MyBugfender.Log.e(TAG, "UploadOfflineAssociationBackgroundService Stopping!");
        stopSelf();
    }

    private boolean canStop() {
        // True once onDestroy has run on this instance, or when the stored stop preference is set.
        return stopService || SPreferences.getIsStop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MyBugfender.Log.e(TAG, "UploadOfflineAssociationBackgroundService onDestroy!");
        // Any error from releasing the lock is swallowed so that the stop flag below is still set.
        try {
            if (wakeLock != null) {
                wakeLock.release();
                MyBugfender.Log.e(TAG, "UploadOfflineAssociationBackgroundService wakeLock.release()!");
            }
        } catch (Throwable th) {
        }
        // canStop reads this flag, so a pass still in progress returns false and the upload loop
        // ends.
        stopService = true;
    }

    /**
     * Reads the rows, then posts the first row's cooler id, MAC address and association time
     * together with the stored token and user name. It uses the UserName, Password and
     * Prefix_Index fields, so onHandleIntent must read the extras before calling it. Returns false
     * when the list is null or empty, or when any step throws.
     */
    private synchronized boolean getUploadOfflineAssociationDataResponse() {
        try {
            List<SqLiteAssignedDeviceModel> listAssignedDeviceModel = new SqLiteAssignedDeviceModel().list(getApplicationContext(), 1);

            if (listAssignedDeviceModel != null && listAssignedDeviceModel.size() > 0) {
                //--------------- Creating Harbor Credentials Object ------------------
                Common.harborCredentials = new HarborCredentials(UserName, Password, Prefix_Index);
                HttpTaskSynchronized httpTaskSynchronized = new HttpTaskSynchronized(Common.harborCredentials);
                httpTaskSynchronized.setConnectionTimeout(20000);
                List<NameValuePair> nameValuePairsNew = new ArrayList<NameValuePair>();
                nameValuePairsNew.add(new BasicNameValuePair("bdToken", SPreferences.getBdToken(this)));
                // The user name sent here comes from preferences; the EXTRA_USERNAME value only
                // goes into the credentials.
                nameValuePairsNew.add(new BasicNameValuePair("userName", SPreferences.getUserName(this)));
                nameValuePairsNew.add(new BasicNameValuePair("CoolerId", (listAssignedDeviceModel.get(0)).getCoolerId()));
                nameValuePairsNew.add(new BasicNameValuePair("MacAddress", (listAssignedDeviceModel.get(0)).getMacAddress()));
                nameValuePairsNew.add(new BasicNameValuePair("associatedOn", (listAssignedDeviceModel.get(0)).getAssociatedOn()));

                String urlNew = Config.getBaseURL(Prefix_Index) + "Controllers/mobilev2/association/add";
                HttpModel httpModel = httpTaskSynchronized.doInBackground(urlNew, nameValuePairsNew, "");

                return setUploadOfflineAssociationDataResponse(httpModel, listAssignedDeviceModel);
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }

        return false;
    }

    /**
     * Returns true when the rows were deleted, so the caller reads the table again. The caller's
     * loop ends on a null response, a non-200 status, canStop, or an empty table.
     */
    private synchronized boolean setUploadOfflineAssociationDataResponse(HttpModel httpModel, List<SqLiteAssignedDeviceModel> listAssignedDeviceModel) {
        boolean repeat = false;
        // Checked after the request returns, so a stop that arrives during the request leaves the
        // rows in the table for a later run.
        if (!canStop() && null != httpModel) {
            try {

                if (httpModel.getStatusCode() == 200) {

                    // Deletes every row in the list read for this pass, not only the first row
                    // whose values were sent. If a delete throws, the later rows stay and repeat
                    // stays false.
                    for (SqLiteAssignedDeviceModel data : listAssignedDeviceModel) {
                        data.delete(getApplicationContext());
                    }

                    repeat = true;
                } // else ignore

            } catch (Exception ex) {
                MyBugfender.Log.e(TAG, ex);
            }
        }
        return repeat;
    }
}
