/*
 * Uploads locally stored offline device association records to a server one record at a time and
 * shows live counts and a progress bar. onCreate counts the pending records and, when there are
 * any and a network is available, starts a background task. The task calls
 * getUploadOfflineAssociationDataResponse, which sends the first pending record.
 * setUploadOfflineAssociationDataResponse then moves that record to a success or fail table and
 * calls back for the next one, so one run is a single recursive chain on the worker thread. The
 * counters and MacAddress are shared between that worker and UI updates posted through
 * runOnUiThread, and onDestroy sets a cancel flag that the response handler checks before each
 * record.
 */
package com.melretia.frigoglass;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.bugfender.sdk.MyBugfender;
import com.melretia.frigoglass.base.BaseActivity;
import com.melretia.frigoglass.utils.FGUtils;
import com.melreTia.main.Common;
import com.melretia.main.R;
import com.melretia.main.databinding.ActivityUploadAssociationDataBinding;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.DateUtils;
import com.zendeto.androidlelibrary.config.HarborCredentials;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.HttpTaskSynchronized;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.model.HttpModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteAssignedDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteFailAssignedDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteSuccessAssociatedDeviceModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FGUploadAssociationData extends BaseActivity implements View.OnClickListener {
    private static final String TAG="FGUploadAssociationData";
    private ActivityUploadAssociationDataBinding binding;

    /**
     * Number of pending records read in onCreate; it is set only there and is used as the progress
     * bar maximum, so records added later in the run are not reflected in it.
     */
    private int offline_associated_device_count = 0;
    /**
     * Incremented on the worker thread for each record the server accepts; with 10 pending records
     * and 3 accepted, the bar is set to 3 of a maximum of 10.
     */
    private int uploaded_associated_device_count = 0;
    /**
     * Incremented for each record answered with status 200 but without a true success flag; a
     * value above zero when the table runs empty makes the failed-records button visible.
     */
    private int fail_to_upload_association_device_count = 0;

    /**
     * Flag for checking User Cancel UploadOfflineAssociationData
     */
    private boolean isCancel=false;
    /**
     * Set in onCreate and used by every message, menu title and toast below, so those paths rely
     * on onCreate having run first.
     */
    private Language language=null;

    /**
     * Holds the running upload task; null means no task, and StartUploadOfflineAssociationData
     * creates one only in that case, while onPostExecute sets it back to null.
     */
    private AsyncTask_UploadOfflineAssociationData asyncTask_UploadOfflineAssociationData=null;

    /**
     * Mac address of the record currently being sent; written before the request and read
     * afterwards by the response handler for its progress message.
     */
    private String MacAddress=null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be assigned before the label lookups below, which all read from it.
        language=Language.getInstance();
        setTitle("Upload Association Data");
        binding = DataBindingUtil.setContentView(this, R.layout.activity_upload_association_data);
        setLogoInActionBar(binding.toolBarLayout.toolbar);
        binding.toolBarLayout.title.setText(getString(R.string.application_name));
        binding.toolBarLayout.subTitle.setText(FGUtils.getTitle(this, "Upload Association Data"));

        binding.txtDoNotCloseInstruction.setText(language.get("FrigoDoNotCloseORKillAppWhileAssociation","DO NOT CLOSE OR KILL APP WHILE ASSOCIATION DATA UPLOADING..."));

        binding.txtCurrentOfflineAssociatedCount.setText(language.get("FrigoCurrentOfflineAssociatedDeviceCount","CURRENT OFFLINE ASSOCIATED DEVICE COUNT"));

        binding.txtCurrentUploadedAssociatedCount.setText(language.get("FrigoCurrentUploadedAssociatedDeviceCount","CURRENT UPLOADED ASSOCIATED DEVICE COUNT"));

        binding.txtCurrentFailUploadAssociationCount.setText(language.get("FrigoCurrentFailToUploadAssociationDeviceCount","CURRENT FAIL TO UPLOAD ASSOCIATION DEVICE COUNT"));

        binding.btnFailAssociationView.setOnClickListener(this);

        // Reads all pending records once, only to size the counters and progress bar; the upload
        // chain re-reads the table for each record it sends.
        List<SqLiteAssignedDeviceModel> listAssignedDeviceModel=new SqLiteAssignedDeviceModel().list(getApplicationContext());
        // When the list is null, no counts are shown and no upload starts.
        if (listAssignedDeviceModel!=null){
            offline_associated_device_count =listAssignedDeviceModel.size();
            binding.txtOfflineAssociatedCount.setText(""+ offline_associated_device_count);
            binding.progressBar.setMax(offline_associated_device_count);
            binding.progressBar.setProgress(uploaded_associated_device_count);
            // With zero pending records the screen only shows the not-available message and alert,
            // and no task is created.
            if (offline_associated_device_count>0){
                if (Utils.isNetworkAvailable(FGUploadAssociationData.this)){
                    StartUploadOfflineAssociationData();
                }
                else {
                    binding.txtMessage.setText(language.get("CheckInternet","Please check your internet connection and try again."));
                    // The dialog's button retries by calling StartUploadOfflineAssociationData
                    // without checking the network again; the task's first step repeats that check
                    // and shows this dialog again if there is still no connection.
                    Common.showAlertDialog(FGUploadAssociationData.this,null
                            ,language.get("CheckInternet","Please check your internet connection and try again.")
                            ,null
                            ,true
                            ,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (dialog!=null){
                                    dialog.dismiss();
                                }
                                StartUploadOfflineAssociationData();
                            }catch (Exception ex){
                                MyBugfender.Log.e(TAG,ex);
                            }
                        }
                    });
                }
            }
            else {
                binding.txtMessage.setText(language.get("FrigoAssociationDataNotAvailableForUpload","Sorry, Association data not available for upload."));
                Common.showAlertDialog(FGUploadAssociationData.this,language.get("FrigoAssociationDataNotAvailableForUpload","Sorry, Association data not available for upload."),null,false);
            }
        }
    }

    /**
     * Key Back Press Disable
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the screen cannot be left that way during an
        // upload; every other key is passed to the superclass.
        boolean flg=false;
        if( keyCode==KeyEvent.KEYCODE_BACK) {
            Toast.makeText(getApplicationContext(), language.get("FrigoBackKeyDisabled","Sorry, Back Key Is Disabled."), Toast.LENGTH_SHORT).show();
            flg=true;
        }
        else {
            flg= super.onKeyDown(keyCode, event);
        }
        return flg;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Relabels each menu item with its localized title every time the menu is prepared, so
        // titles follow the current language.
        super.onPrepareOptionsMenu(menu);
        MenuItem action_home=menu.findItem(R.id.action_home);
        action_home.setTitle(language.get("FrigoMenuHome","Home"));

        MenuItem action_upload_association_data=menu.findItem(R.id.action_upload_association_data);
        action_upload_association_data.setTitle(language.get("FrigoMenuUploadAssociationData","Upload Association Data"));

        MenuItem action_success_association_info=menu.findItem(R.id.action_success_association_info);
        action_success_association_info.setTitle(language.get("FrigoMenuSuccessAssociationInfo","Success Association Info"));

        MenuItem action_failure_association_info=menu.findItem(R.id.action_failure_association_info);
        action_failure_association_info.setTitle(language.get("FrigoMenuFailureAssociationInfo","Failure Association Info"));

        MenuItem action_logout=menu.findItem(R.id.action_logout);
        action_logout.setTitle(language.get("FrigoMenuLogout","Logout"));
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.frigoglass_general, menu);
        // Hides the entry that leads to this same screen.
        menu.findItem(R.id.action_upload_association_data).setVisible(false);
        return true;
    }

    /**
     * Option Menu CallBack
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_logout:
                FGUtils.logout(FGUploadAssociationData.this,true);
                break;
            case R.id.action_home:
                FGUtils.goToHome(this);
                break;
            case R.id.action_success_association_info:
                FGUtils.goToSuccessAssociationInfo(this);
                break;
            case R.id.action_failure_association_info:
                FGUtils.goToFailAssociationInfo(this);
                break;
        }
        // The superclass is called for every item, including the ones already handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btnFailAssociationView:
                FGUtils.goToFailAssociationInfo(FGUploadAssociationData.this);
                break;
        }
    }

    /**
     * Synchronized together with the null check, so repeated calls (for example from a retry
     * dialog) start no second task while one is stored. On API 11 and later the task runs on the
     * shared thread pool instead of the default serial executor; the string argument is not read
     * by doInBackground.
     */
    private synchronized void StartUploadOfflineAssociationData()
    {
        if (asyncTask_UploadOfflineAssociationData==null) {
            asyncTask_UploadOfflineAssociationData=new AsyncTask_UploadOfflineAssociationData();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                asyncTask_UploadOfflineAssociationData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "UploadOfflineAssociationData");
            }
            else {
                asyncTask_UploadOfflineAssociationData.execute("UploadOfflineAssociationData");
            }
        }
    }

    /**
     * cancel(true) may interrupt the worker thread; the field is cleared only when the task was
     * not already cancelled.
     */
    private synchronized void StopUploadOfflineAssociationData()
    {
        if (asyncTask_UploadOfflineAssociationData != null) {
            if (!asyncTask_UploadOfflineAssociationData.isCancelled()) {
                asyncTask_UploadOfflineAssociationData.cancel(true);
                asyncTask_UploadOfflineAssociationData = null;
            }
        }
    }

    /**
     * Posts the change to the UI thread because it is called both from onPreExecute and from the
     * worker thread when the table runs empty.
     */
    private void FailAssociationViewButtonVisible(final boolean visible) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (visible) {
                    binding.btnFailAssociationView.setVisibility(View.VISIBLE);
                } else {
                    binding.btnFailAssociationView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A null or empty message clears the text view instead of showing nothing stale.
     */
    private void updateMessage(final String Message) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(TextUtils.isEmpty(Message)) binding.txtMessage.setText("");
                else binding.txtMessage.setText(Message);
            }
        });
    }

    /**
     * This Method Will Increase uploaded Associated Device Count by 1,
     * Then This Count Will Display Textview.
     */
    private void IncreaseUploaded_Associated_Device_Count() {
        // The increment runs on the calling worker thread; the posted runnable reads the field
        // when it executes, so it shows the value current at that time.
        uploaded_associated_device_count++;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                binding.txtUploadedAssociatedDeviceCount.setText(""+ uploaded_associated_device_count);
                binding.progressBar.setProgress(uploaded_associated_device_count);
            }
        });
    }

    /**
     * This Method Will Increase Fail To Upload Association Device Count by 1,
     * Then This Count Will Display Textview.
     */
    private void IncreaseFailToUpload_Association_Device_Count() {
        // The increment runs on the worker thread, and the posted runnable shows the value current
        // when it executes.
        fail_to_upload_association_device_count++;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                binding.txtFailUploadAssociationDeviceCount.setText(""+ fail_to_upload_association_device_count);
            }
        });
    }

    /**
     * Create HttpTask For Upload Offline Association Data.
     */
    private synchronized boolean getUploadOfflineAssociationDataResponse()
    {
        // The network is checked again before each record, so a connection lost mid-run stops the
        // chain at the next record.
        if (Utils.isNetworkAvailable(FGUploadAssociationData.this)){
            try {
                // Only the first element of the returned list is sent in the request below.
                List<SqLiteAssignedDeviceModel> listAssignedDeviceModel=new SqLiteAssignedDeviceModel().list(getApplicationContext(),1);
                if (listAssignedDeviceModel!=null){
                    if (listAssignedDeviceModel.size()>0){
                        // Rebuilds the shared credentials from saved preferences before each
                        // request.
                        Common.harborCredentials=new HarborCredentials(SPreferences.getUserName(FGUploadAssociationData.this) ,SPreferences.getPassword(FGUploadAssociationData.this), SPreferences.getPrefix_Index(FGUploadAssociationData.this));

                        // The request is made synchronously on the current thread, which here is
                        // the task's worker thread, never the UI thread.
                        HttpTaskSynchronized httpTaskSynchronized=new HttpTaskSynchronized(null);
                        httpTaskSynchronized.setConnectionTimeout(20000);// 20 seconds
                        List <NameValuePair> nameValuePairsNew = new ArrayList<NameValuePair>();
                        // Form fields are the saved token and user name plus the cooler id, mac
                        // address and association time of the first pending record.
                        nameValuePairsNew.add(new BasicNameValuePair("bdToken", SPreferences.getBdToken(FGUploadAssociationData.this)));
                        nameValuePairsNew.add(new BasicNameValuePair("userName", SPreferences.getUserName(FGUploadAssociationData.this)));
                        nameValuePairsNew.add(new BasicNameValuePair("CoolerId", listAssignedDeviceModel.get(0).getCoolerId()));

                        MacAddress=listAssignedDeviceModel.get(0).getMacAddress();
                        nameValuePairsNew.add(new BasicNameValuePair("MacAddress", MacAddress));

                        updateMessage(language.get("FrigoRequestForUploadAssociationForMacAddress","Request for upload association data for given MacAddress")+" : " + MacAddress);

                        nameValuePairsNew.add(new BasicNameValuePair("associatedOn", listAssignedDeviceModel.get(0).getAssociatedOn()));

                        // The endpoint is joined to the base URL chosen by the saved prefix index.
                        String urlNew= Config.getBaseURL(SPreferences.getPrefix_Index(FGUploadAssociationData.this))+"Controllers/mobilev2/association/add";
                        // doInBackground is called directly as an ordinary method, so it blocks
                        // until the response model is returned.
                        HttpModel httpModel=httpTaskSynchronized.doInBackground(urlNew, nameValuePairsNew,"");
                        // The handler calls back into this method for the next record. The chain
                        // ends when the table is empty, on a non-200 status, on an error or missing
                        // response, on cancel, or when there is no network.
                        return setUploadOfflineAssociationDataResponse(httpModel,listAssignedDeviceModel);
                    }
                    else
                    {
                        // An empty table means every record was handled; the fail count decides
                        // the outcome, e.g. 10 records with 2 rejected shows the button and the
                        // partial-success message, while 0 rejected shows the all-uploaded
                        // message.
                        if (fail_to_upload_association_device_count>0)
                        {
                            FailAssociationViewButtonVisible(true);
                            updateMessage(language.get("FrigoAssociationDataUploadedSomeDataFailed","Some Association data uploaded successfully, Some data Fail Please check."));
                            Common.showAlertDialog(FGUploadAssociationData.this,language.get("FrigoAssociationDataUploadedSomeDataFailed","Some Association data uploaded successfully, Some data Fail Please check."),null,false);
                        }
                        else {
                            updateMessage(language.get("FrigoAssociationDataUploaded","Association all data uploaded successfully."));
                            Common.showAlertDialog(FGUploadAssociationData.this,language.get("FrigoAssociationDataUploaded","Association all data uploaded successfully."),null,false);
                        }
                    }
                }
            }
            catch (Exception ex) { MyBugfender.Log.e(TAG,ex);}
        }
        else {
            // Without a network no record is touched; the dialog's button restarts the upload
            // through StartUploadOfflineAssociationData.
            updateMessage(language.get("CheckInternet","Please check your internet connection and try again."));
            Common.showAlertDialog(FGUploadAssociationData.this,null
                    ,language.get("CheckInternet","Please check your internet connection and try again.")
                    ,null
                    ,true
                    ,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog!=null){
                            dialog.dismiss();
                        }
                        StartUploadOfflineAssociationData();
                    }catch (Exception ex){
                        MyBugfender.Log.e(TAG,ex);
                    }
                }
            });
        }
        // Reached after an empty table, a null list, an exception or no network; onPostExecute
        // ignores this result.
        return false;
    }

    /**
     * Handles the server response of an association upload and moves the record
     * to the success or fail table.
     * @param httpModel
     * @param listAssignedDeviceModel
     * @return
     */
    private synchronized boolean setUploadOfflineAssociationDataResponse(HttpModel httpModel , List<SqLiteAssignedDeviceModel> listAssignedDeviceModel)
    {
        // Checked before any record is moved, so after onDestroy sets the flag the chain stops and
        // the record just sent stays in the pending table.
        if (isCancel){return false;}
        if (httpModel != null)
        {
            try {
                // Only status 200 has its body parsed as JSON; a missing success key reads as
                // false through optBoolean and is handled as a rejection.
                if (httpModel.getStatusCode()== 200)
                {
                    JSONObject jsonObject=new JSONObject(httpModel.getResponse());
                    if (jsonObject!=null){
                        if (jsonObject.optBoolean("success")){
                            IncreaseUploaded_Associated_Device_Count();
                            if (!TextUtils.isEmpty(MacAddress))
                            {
                                updateMessage(language.get("FrigoUploadedAssociationDataForMacAddress","Uploaded association data for given MacAddress")+" : " + MacAddress);
                            }
                            // Each record in the passed list is copied to the success table with
                            // the raw response and a millisecond timestamp, then deleted from the
                            // pending table, so the next read returns the following record. Saving
                            // comes before deleting, so a failure while saving leaves the record
                            // pending.
                            for (SqLiteAssignedDeviceModel data: listAssignedDeviceModel)
                            {
                                SqLiteSuccessAssociatedDeviceModel sqLiteSuccessAssociatedDeviceModel=new SqLiteSuccessAssociatedDeviceModel();
                                sqLiteSuccessAssociatedDeviceModel.setCoolerId(data.getCoolerId());
                                sqLiteSuccessAssociatedDeviceModel.setMacAddress(data.getMacAddress());
                                sqLiteSuccessAssociatedDeviceModel.setStoreId(data.getStoreId());
                                sqLiteSuccessAssociatedDeviceModel.setSmartDeviceId(data.getSmartDeviceId());
                                sqLiteSuccessAssociatedDeviceModel.setAssociatedOn(data.getAssociatedOn());
                                sqLiteSuccessAssociatedDeviceModel.setResponse(""+httpModel.getResponse());
                                sqLiteSuccessAssociatedDeviceModel.setSuccessDateTime(DateUtils.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",new Date()));
                                sqLiteSuccessAssociatedDeviceModel.save(getApplicationContext());
                                data.delete(getApplicationContext());
                            }

                            /**
                             * Upload the next offline association record.
                             */
                            return getUploadOfflineAssociationDataResponse();
                        }
                        else
                        {
                            // A 200 reply without success is counted and stored as a failure, and
                            // the chain goes on to the next record, unlike the HTTP error branches
                            // below, which stop it.
                            IncreaseFailToUpload_Association_Device_Count();
                            updateMessage(""+httpModel.getResponse());
                            // Each record is copied with the response and fail time to the fail
                            // table before it is deleted from the pending one, so it is not sent
                            // again.
                            for (SqLiteAssignedDeviceModel data: listAssignedDeviceModel)
                            {
                                SqLiteFailAssignedDeviceModel sqLiteFailAssignedDeviceModel=new SqLiteFailAssignedDeviceModel();
                                sqLiteFailAssignedDeviceModel.setCoolerId(data.getCoolerId());
                                sqLiteFailAssignedDeviceModel.setMacAddress(data.getMacAddress());
                                sqLiteFailAssignedDeviceModel.setStoreId(data.getStoreId());
                                sqLiteFailAssignedDeviceModel.setSmartDeviceId(data.getSmartDeviceId());
                                sqLiteFailAssignedDeviceModel.setAssociatedOn(data.getAssociatedOn());
                                sqLiteFailAssignedDeviceModel.setResponse(""+httpModel.getResponse());
                                sqLiteFailAssignedDeviceModel.setFailDateTime(DateUtils.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",new Date()));
                                sqLiteFailAssignedDeviceModel.save(getApplicationContext());
                                data.delete(getApplicationContext());
                            }

                            /**
                             * Upload the next offline association record.
                             */
                            return getUploadOfflineAssociationDataResponse();
                        }
                    }
                    else
                    {
                        updateMessage(language.get("FrigoResponseNotGetting","Response not getting."));
                        return false;
                    }
                }
                else if (httpModel.getStatusCode() == 401)
                {
                    // UNAUTHORISED ACCESS DENIED
                    updateMessage(language.get("FAIL","Fail")+ " : "+ httpModel.getResponse());
                    // A 401 clears the token and marks the session as expired and logged out; the
                    // chain stops with the record still pending, and the dialog's button logs the
                    // user out.
                    SPreferences.setIsLogout(getApplicationContext(), true);
                    SPreferences.setBdToken(getApplicationContext(),"");
                    SPreferences.setIsSessionExpired(getApplicationContext(),true);
                    Common.showAlertDialog(FGUploadAssociationData.this,null ,language.get("SessionExpired","Session expired, Please connect internet and login again."),language.get("LogoutTitle","Logout!"),false
                            ,new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        if (dialog!=null){
                                            dialog.dismiss();
                                        }
                                        FGUtils.logout(FGUploadAssociationData.this,false);
                                    }catch (Exception ex){
                                        MyBugfender.Log.e(TAG,ex);
                                    }
                                }
                            });
                    return false;
                }
                else
                {
                    // Any other status shows the body, stops the chain and leaves the record
                    // pending for the next run.
                    updateMessage(language.get("FAIL","Fail")+ " : "+ httpModel.getResponse());
                    Common.showAlertDialog(FGUploadAssociationData.this,language.get("FAIL","Fail")+ " : "+ httpModel.getResponse(),null,false);
                    return false;
                }
            }
            catch (Exception ex) {MyBugfender.Log.e(TAG, ex);}

            // Reached after an exception above, for example a body that is not JSON. The chain
            // stops and any record that was not moved is sent again on the next run.
            updateMessage(language.get("FAIL","Fail")+ " : "+ httpModel.getResponse());
            Common.showAlertDialog(FGUploadAssociationData.this,language.get("FAIL","Fail")+ " : "+ httpModel.getResponse(),null,false);
            return false;
        }

        // A null response moves nothing, so the chain stops and the record stays for the next run.
        return false;
    }

    /**
     * AsyncTask_UploadOfflineAssociationData
     */
    private class AsyncTask_UploadOfflineAssociationData extends AsyncTask<String, Integer, Object>
    {
        /**
         * Runs on the UI thread before the upload begins, hiding the failed-records button until
         * the run ends with at least one failure.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            FailAssociationViewButtonVisible(false);
        }

        @Override
        protected Object doInBackground(String... values) {
            // The entire multi-record run happens inside this one call through the recursion
            // between the request and response methods.
            return getUploadOfflineAssociationDataResponse();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Clearing the field lets a later StartUploadOfflineAssociationData call, such as a
            // retry from a dialog, create a new task.
            asyncTask_UploadOfflineAssociationData=null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set before the task is cancelled, so the response handler returns false at
        // its next check and moves no further records.
        isCancel=true;
        StopUploadOfflineAssociationData();
    }
}
