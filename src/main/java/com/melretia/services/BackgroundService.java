/*
 * Runs a one-shot background sync for the login screen on an IntentService worker thread. Boolean
 * extras on the starting Intent choose which steps run, always in this fixed order: local data
 * reset, login, localization download, upload of queued offline associations, paged white-list and
 * unassigned-device downloads, then the smart-device-type download. Each get...Response method
 * builds a POST map from the stored bdToken and user name and calls FGApiCallbackImpl, and the
 * matching set...Response method parses the JSON reply into SQLite tables. A ProgressDialog owned
 * by the static Login.loginActivity shows progress, and a partial wake lock is held from
 * onHandleIntent until onDestroy. canStop is checked between steps, and only a run that reaches
 * the end calls loginSuccess, which saves the credentials and opens the next page.
 */
package com.melretia.services;

import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.bugfender.sdk.MyBugfender;
import com.melretia.common.AppInfoUtils;
import com.melretia.frigoglass.utils.FGUtils;
import com.melreTia.main.Common;
import com.melretia.main.Login;
import com.melretia.network.FGApiCallbackImpl;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torneren.location.GetLocationUtils;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.DefaultPassword;
import com.zendeto.androidlelibrary.config.HarborCredentials;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.ServerConfig;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.localization.webservice.LanguageUtils;
import com.zendeto.androidlelibrary.model.HttpModel;
import com.zendeto.androidlelibrary.model.ServerInfoModel;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;
import com.zendeto.androidlelibrary.sqlite.SqLiteAssignedDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteSmartDeviceTypeConfigModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteSmartDeviceTypeModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteUnassignedDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteWhiteListDeviceModel;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IntentService hands each queued Intent to onHandleIntent on one worker thread, one at a time.
 * The instance fields below therefore describe only the run in progress. Each step resets the
 * counters it uses before it starts, so a previous run's page numbers never leak into the next
 * one.
 */
public class BackgroundService extends IntentService {

    /**
     * Switches for the optional steps. getBooleanExtra falls back to false when an extra is
     * absent, so a caller turns on only the steps it sets to true, and an Intent with none of them
     * set just resolves the credentials and ends.
     */
    public static final String EXTRA_LOGIN_ENABLE = "extra_Login_Enable";
    public static final String EXTRA_LOCALIZATION_ENABLE = "extra_Localization_Enable";
    public static final String EXTRA_RELEASE_DATA_ENABLE = "extra_ReleaseData_Enable";
    public static final String EXTRA_SMART_DEVICE_TYPE_ENABLE = "extra_SmartDeviceType_Enable";
    public static final String EXTRA_WHITELIST_ENABLE = "extra_WhiteList_Enable";
    public static final String EXTRA_UNASSIGNED_DEVICES_ENABLE = "extra_UnassignedDevices_Enable";
    public static final String EXTRA_UPLOAD_OFFLINE_ASSOCIATION_DATA_ENABLE = "extra_UploadOfflineAssociationData_Enable";
    public static final String EXTRA_SHOW_PROGRESS_DIALOG_ENABLE = "extra_ShowProgressDialog_Enable";
    /**
     * Credentials and server choice for the run. The prefix index selects the base URL through
     * Config.getBaseURL for every request, and it is compared with the stored index to detect a
     * switch of user or server when data is released.
     */
    public static final String EXTRA_USERNAME = "extra_UserName";
    public static final String EXTRA_PASSWORD = "extra_Password";
    public static final String EXTRA_PREFIX_INDEX = "extra_Prefix_Index";
    /**
     * Tag passed to PowerManager.newWakeLock so this service's wake lock can be told apart from
     * others.
     */
    private static final String WAKELOCK_TAG = "BackgroundService:WakeLockTag";
    private final static String TAG = "BackgroundService";
    /**
     * Overwritten from the Intent at the start of every run and sent as bdId or userName in each
     * request; null when the extra is absent.
     */
    private String UserName = null;
    private String Password = null;
    private int Prefix_Index = 0;
    /**
     * Gates all UI work. The alerts, progress messages, dismissal and the loginSuccess hand-off
     * run only when the caller set EXTRA_SHOW_PROGRESS_DIALOG_ENABLE, so a silent run leaves the
     * screen untouched.
     */
    private boolean showProgressDialog = false;
    /**
     * Set to true in onDestroy and read by canStop, so a step still running on the worker thread
     * sees that the service is being torn down.
     */
    private boolean stopService = false;

    /**
     * The wake lock is created once in onCreate and is shared by every Intent handled by this
     * instance.
     */
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    private Language language = null;
    private FGApiCallbackImpl fgApiCallback = null;
    private ProgressDialog progressDialog = null;

    /**
     * One-based page being requested and the total page count of the white-list download. The
     * count stays 0 until page 1's reply supplies pageCount; the loop in onHandleIntent keeps
     * requesting while the number is below the count. For example, pageCount 3 gives requests for
     * pages 1, 2 and 3.
     */
    private int WhiteListDevicesPageNumber = 1;
    private int WhiteListDevicesPageCount = 0;

    /**
     * Same paging pair for the unassigned-device download. It is reset to page 1 of an unknown
     * count each time that step starts.
     */
    private int unassignedDevicesPageNumber = 1;
    private int unassignedDevicesPageCount = 0;

    public BackgroundService() {
        super(BackgroundService.class.getName());
        // With redelivery off, an Intent whose run is killed with the process is not handed back
        // to the service later, so an interrupted sync has to be started again by the caller.
        setIntentRedelivery(false);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Cleared on each creation so a new instance does not inherit a stop request from a
        // destroyed one.
        stopService = false;

        MyBugfender.Log.d(TAG, "BackgroundService onCreate!");

        // Gets an instance of the PowerManager service
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        // Creates a new wake lock with the specified level and flags.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_TAG);
        // Without reference counting, the single release in onDestroy frees the lock however many
        // times onHandleIntent acquired it for queued Intents.
        wakeLock.setReferenceCounted(false);

        // Shared localization lookup; every UI string below passes an English fallback used when
        // the key is not found.
        language = Language.getInstance();
    }

    /**
     * Creates and shows the wait dialog on the login activity's UI thread and returns at once,
     * without waiting for it. Messages posted later by showProgressMessage are queued behind this
     * runnable, so they find the dialog already created. The activity is checked again inside the
     * runnable because it may finish between posting and running.
     */
    private void showProgress() {
        try {
            if (Login.loginActivity != null) {
                if (!Login.loginActivity.isFinishing()) {
                    Login.loginActivity.runOnUiThread(() -> {
                        try {
                            if (Login.loginActivity != null) {
                                if (!Login.loginActivity.isFinishing()) {
                                    // progressDialog is written on the UI thread and only read
                                    // again in later UI-thread runnables, which keeps access to it
                                    // on one thread.
                                    progressDialog = new ProgressDialog(Login.loginActivity);
                                    progressDialog.setMessage(language.get("PleaseWait", "Please Wait"));
                                    progressDialog.setIndeterminate(true);
                                    // The dialog cannot be cancelled by the user; it closes only
                                    // through dismissProgress or loginSuccess.
                                    progressDialog.setCancelable(false);
                                    progressDialog.setCanceledOnTouchOutside(false);
                                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    progressDialog.show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the selected steps in order on the worker thread. It returns early through stopSelf
     * when login fails or canStop reports a stop, and it turns any exception thrown by a step into
     * a logged error plus, in dialog mode, a connectivity alert.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        MyBugfender.Log.d(TAG, "BackgroundService Started!");

        try {
            // acquire a WakeLock until background service is complete
            if (wakeLock != null) {
                // Acquired with no timeout; the matching release is in onDestroy, so the CPU stays
                // awake for the whole queue of work.
                wakeLock.acquire();
                MyBugfender.Log.d(TAG, "BackgroundService wakeLock.acquire!");
            }

            // A null Intent skips every step and falls through to the final stopSelf.
            if (intent != null) {

                showProgressDialog = intent.getBooleanExtra(EXTRA_SHOW_PROGRESS_DIALOG_ENABLE, false);
                if (showProgressDialog) {
                    // The dialog is shown before any network call so the user sees it during
                    // login.
                    showProgress();
                }

                // Missing string extras come back as null and a missing index as 0. The shared
                // Common.harborCredentials is replaced before any request so that other code using
                // it sees this run's user.
                try {
                    UserName = intent.getStringExtra(EXTRA_USERNAME);
                    Password = intent.getStringExtra(EXTRA_PASSWORD);
                    Prefix_Index = intent.getIntExtra(EXTRA_PREFIX_INDEX, 0);
                    Common.harborCredentials = new HarborCredentials(UserName, Password, Prefix_Index);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Built per run because the base URL depends on this run's prefix index; every
                // get...Response method uses it.
                fgApiCallback = new FGApiCallbackImpl(Config.getBaseURL(BackgroundService.this, Prefix_Index), BackgroundService.this);

                // Release mode clears the expired-session flag, resets the stored page number and
                // outlet count, and empties four tables, so the downloads that follow rebuild them
                // from the server.
                if (intent.getBooleanExtra(EXTRA_RELEASE_DATA_ENABLE, false)) {
                    SPreferences.setIsSessionExpired(BackgroundService.this, false);

                    WhiteListDevicesPageNumber = 1;
                    SPreferences.setInfoBDPageNumber(BackgroundService.this, 1);

                    SPreferences.setOutletRecordCount(BackgroundService.this, 0);

                    SQLiteDatabase db = SQLiteHelper.getWritableDatabaseInstance(BackgroundService.this);
                    db.execSQL("DELETE FROM Location");
                    db.execSQL("DELETE FROM Coolers");
                    db.execSQL("DELETE FROM SmartDeviceType");
                    db.execSQL("DELETE FROM WhiteListDevice");

                    // A different user name or server index means the data left from the previous
                    // account belongs to someone else. In that case the user-specific tables are
                    // also wiped before any download. The stored user name used here is updated
                    // only by loginSuccess.
                    if (!SPreferences.getUserName(BackgroundService.this).equals(UserName) || Prefix_Index != SPreferences.getPrefix_Index(BackgroundService.this)) {
                        MyBugfender.Log.d(TAG, "Login User Change Detected");

                        // With lastSentOn cleared, getUnassignedDevicesResponse omits that field,
                        // so the unassigned download starts from a full list.
                        SPreferences.setLastSentOn(BackgroundService.this, "");

                        db.execSQL("DELETE FROM UnassignedDevice");
                        db.execSQL("DELETE FROM DeviceCommand");
                        db.execSQL("DELETE FROM SuccessAssociatedDevice");
                        db.execSQL("DELETE FROM FailAssignedDevice");
                        db.execSQL("DELETE FROM FailAssignedDevice");

                        db.execSQL("DELETE FROM QCInformation");
                    }
                }

                // The login step must succeed before anything else runs: a non-200 status or a
                // reply without success true ends the run here.
                if (intent.getBooleanExtra(EXTRA_LOGIN_ENABLE, false)) {
                    HttpModel loginResponse = getLoginResponse();
                    if (loginResponse.getStatusCode() != 200) {
                        if (showProgressDialog) {
                            dismissProgress();
                            // Status 401 is shown as wrong credentials; any other non-200 status
                            // is shown as a connectivity problem.
                            if (loginResponse.getStatusCode() == 401) {
                                Common.showAlertDialog(Login.loginActivity, language.get("CorrectUserNamePassword", "Username and password does not exist"), null, false);
                            } else {
                                Common.showAlertDialog(Login.loginActivity, language.get("ServerConnectivityIssue", "Cannot connect to server, please try again."), null, false);
                            }
                        }
                        stopSelf();
                        return;
                    }
                    // setLoginResponse has already shown its own alert when it returns false, so
                    // only the dialog is dismissed here.
                    if (setLoginResponse(loginResponse) == false) {
                        dismissProgress();
                        stopSelf();
                        return;
                    }
                }

                // setLoginResponse clears the stored stop flag, so after a successful login only a
                // stop raised since then, or onDestroy, ends the run here.
                if (canStop()) {
                    dismissProgress();
                    stopSelf();
                    return;
                }

                if (intent.getBooleanExtra(EXTRA_LOCALIZATION_ENABLE, false)) {
                    // Uses the bdToken stored by the login step, or the one left by an earlier run
                    // when login was not requested.
                    LanguageUtils.getInstance().getLocalizationFile(SPreferences.getBdToken(BackgroundService.this), Prefix_Index);
                }

                if (canStop()) {
                    dismissProgress();
                    stopSelf();
                    return;
                }

                // The other syncs the caller asks for: queued associations go up first, then the
                // device lists (page by page) and the smart-device types come down.
                if (intent.getBooleanExtra(EXTRA_UPLOAD_OFFLINE_ASSOCIATION_DATA_ENABLE, false)) {
                    while (getUploadOfflineAssociationDataResponse()) {
                    }
                }

                if (intent.getBooleanExtra(EXTRA_WHITELIST_ENABLE, false)) {
                    // Trace with pageCount 3: page 1 stores the count 3, then 1<3 leads to page 2,
                    // 2<3 leads to page 3, and 3<3 ends the loop. If the reply has no pageCount,
                    // the count stays 0 and the loop ends after page 1. A false result from a page
                    // also ends it.
                    WhiteListDevicesPageNumber = 1;
                    WhiteListDevicesPageCount = 0;
                    while (setWhiteListDevicesResponse(getWhiteListDevicesResponse()) && WhiteListDevicesPageNumber < WhiteListDevicesPageCount) {
                        WhiteListDevicesPageNumber++;
                    }
                }

                if (intent.getBooleanExtra(EXTRA_UNASSIGNED_DEVICES_ENABLE, false)) {
                    unassignedDevicesPageNumber = 1;
                    unassignedDevicesPageCount = 0;
                    // Same paging pattern as the white-list loop. The last page also stores the
                    // reply's sentOn value for the next run's lastSentOn.
                    while (setUnassignedDevicesResponse(getUnassignedDevicesResponse()) && unassignedDevicesPageNumber < unassignedDevicesPageCount) {
                        unassignedDevicesPageNumber++;
                    }
                }

                if (intent.getBooleanExtra(EXTRA_SMART_DEVICE_TYPE_ENABLE, false)) {
                    // A single request with limit 1000; the result is not checked, so a failed
                    // type download does not stop loginSuccess.
                    setSmartDeviceTypeResponse(getSmartDeviceTypeResponse());
                }

                // Last stop check, so a service stopped during the downloads does not move the
                // login screen on.
                if (canStop()) {
                    dismissProgress();
                    stopSelf();
                    return;
                }

                // loginSuccess acts only in dialog mode; a silent run just ends after its
                // downloads.
                loginSuccess();

                stopSelf();
                return;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            if (showProgressDialog) {
                dismissProgress();
                Common.showAlertDialog(Login.loginActivity, language.get("ServerConnectivityIssue", "Cannot connect to server, please try again."), null, false);
            }
        }
        // stopSelf without a start id stops the service even if further start requests are queued.
        stopSelf();
    }

    /**
     * True when this instance is being destroyed or when the stored stop flag has been set through
     * SPreferences.
     */
    private boolean canStop() {
        return stopService || SPreferences.getIsStop(BackgroundService.this);
    }

    @Override
    public void onDestroy() {
        // May run on the main thread while the worker is still inside a step; the flag set below
        // is how that step learns of it.
        super.onDestroy();
        MyBugfender.Log.d(TAG, "BackgroundService onDestroy!");

        try {
            if (wakeLock != null) {
                // Any Throwable from releasing is swallowed so that the flag and dismissal below
                // still run.
                wakeLock.release();
                MyBugfender.Log.d(TAG, "BackgroundService wakeLock.release()!");
            }
        } catch (Throwable th) {

        }

        stopService = true;

        // Closes the dialog if one is showing, so a stopped run does not leave the login screen
        // blocked.
        dismissProgress();
    }

    /**
     * Updates the text of a dialog that is already showing, on the UI thread. Empty messages,
     * silent runs and a finishing activity are ignored, and each shown message is also logged.
     */
    private void showProgressMessage(final String Message) {
        if (!TextUtils.isEmpty(Message)) {
            if (Login.loginActivity != null) {
                if (showProgressDialog) {
                    if (!Login.loginActivity.isFinishing()) {
                        Login.loginActivity.runOnUiThread(() -> {
                            try {
                                if (progressDialog != null) {
                                    if (progressDialog.isShowing()) {
                                        MyBugfender.Log.d(TAG, "" + Message);
                                        progressDialog.setMessage(Message);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Posts the dismissal to the UI thread. It does nothing in silent runs or when the activity is
     * gone or finishing, and a dialog that is not showing is left alone.
     */
    private void dismissProgress() {
        if (Login.loginActivity != null) {
            if (showProgressDialog) {
                if (!Login.loginActivity.isFinishing()) {
                    Login.loginActivity.runOnUiThread(() -> {
                        try {
                            if (progressDialog != null) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            }
        }
    }

    /**
     * Sends the login POST with the credentials, this device's Wi-Fi MAC and an AppInfo JSON that
     * includes the current latitude and longitude text. The HttpModel is returned unparsed so
     * onHandleIntent can branch on its status code first. Like the other request methods, it is
     * synchronized on the service instance.
     */
    private synchronized HttpModel getLoginResponse() {
        showProgressMessage(language.get("RequestForLogin", "Request for Login."));

        Map<String, String> postValues = new HashMap<>();
        postValues.put("bdId", UserName);
        postValues.put("password", Password);
        postValues.put("gwMAC", Utils.getWIFIMacAddress(BackgroundService.this));
        postValues.put("gwRegFlag", "false");
        postValues.put("limit", "1");
        postValues.put("AppInfo", AppInfoUtils.getJsonString(BackgroundService.this, GetLocationUtils.getLatitudeText(BackgroundService.this), GetLocationUtils.getLongitudeText(BackgroundService.this)));

        String baseURL = Config.getBaseURL(BackgroundService.this, Prefix_Index);
        HttpModel response = fgApiCallback.callLogin(baseURL, postValues);
        return response;
    }

    /**
     * Returns true only when the reply parses as JSON and carries success true. In that case the
     * account data, module access and smart-device-type configuration are stored. A reply without
     * a success key, or an empty one, returns false with no alert. A parse or storage exception
     * returns false with a generic login alert.
     */
    private synchronized boolean setLoginResponse(HttpModel httpModel) {
        try {
            if (!TextUtils.isEmpty(httpModel.getResponse())) {
                JSONObject jsonObject = new JSONObject(httpModel.getResponse());
                if (jsonObject.has("success")) {
                    if (jsonObject.optBoolean("success")) {
                        Common.harborCredentials = new HarborCredentials(UserName, Password, Prefix_Index);

                        // Clearing the stored stop flag here lets the canStop checks that follow
                        // see only stop requests raised after this login.
                        SPreferences.setIsStop(BackgroundService.this, false);

                        // A single HasConfigurationModule flag grants the factory setup, provision
                        // and diagnostics modules together; it defaults to false when the key is
                        // absent.
                        boolean hasConfigurationModule = false;
                        if (jsonObject.has("HasConfigurationModule")) {
                            hasConfigurationModule = jsonObject.optBoolean("HasConfigurationModule");
                        }

                        // optInt yields 0 when userId is absent or not numeric, so 0 is stored in
                        // that case.
                        Integer UserId = 0;
                        if (jsonObject.has("userId")) {
                            UserId = jsonObject.optInt("userId");
                            if (UserId == null) {
                                UserId = 0;
                            }
                        }

                        // The bdToken saved below is sent by every later request in this run and
                        // by localization, so it must be stored before the downloads.
                        String bdToken = "";
                        if (jsonObject.has("bdToken")) {
                            bdToken = jsonObject.optString("bdToken");
                        }

                        SPreferences.setUserId(BackgroundService.this, UserId);
                        SPreferences.setFactorySetupModuleAccess(BackgroundService.this, hasConfigurationModule);
                        SPreferences.setProvisionDeviceModuleAccess(BackgroundService.this, hasConfigurationModule);
                        SPreferences.setDeviceDiagnosticsModuleAccess(BackgroundService.this, hasConfigurationModule);

                        SPreferences.setLastLogin(BackgroundService.this);

                        SPreferences.setBdToken(BackgroundService.this, bdToken);

                        Utils.sendBugfenderInfo(UserId, UserName);

                        if (jsonObject.has("isLimitLocation")) {
                            SPreferences.setIsLimitLocation(BackgroundService.this, jsonObject.optBoolean("isLimitLocation"));
                        }

                        // The table is emptied before it is rebuilt, so a reply without
                        // smartDeviceTypeConfig, or with an empty array, leaves no configuration
                        // rows.
                        new SqLiteSmartDeviceTypeConfigModel().delete(BackgroundService.this);

                        if (!jsonObject.has("smartDeviceTypeConfig") || jsonObject.isNull("smartDeviceTypeConfig")) {
                        } else {
                            JSONArray smartDeviceTypeConfigList = jsonObject.optJSONArray("smartDeviceTypeConfig");

                            Log.e(TAG, "setLoginResponse: smartDeviceTypeConfigList size => " + smartDeviceTypeConfigList.length());

                            // One row is stored per configuration entry, keyed by the pair of
                            // SmartDeviceTypeId and ClientId.
                            for (int count = 0; count < smartDeviceTypeConfigList.length(); count++) {
                                JSONObject smartDeviceTypeConfigObject = smartDeviceTypeConfigList.optJSONObject(count);

                                int SmartDeviceTypeId = smartDeviceTypeConfigObject.optInt("SmartDeviceTypeId");
                                int ClientId = smartDeviceTypeConfigObject.optInt("ClientId");
                                int HwMajor = smartDeviceTypeConfigObject.optInt("HwMajor");
                                int HwMinor = smartDeviceTypeConfigObject.optInt("HwMinor");
                                // Float.parseFloat throws on an empty or non-numeric
                                // LatestFirmware, and a missing SmartDeviceTypeConfig object
                                // throws on toString. Either exception jumps to the catch below
                                // and makes the whole login return false.
                                float LatestFirmware = Float.parseFloat(smartDeviceTypeConfigObject.optString("LatestFirmware"));

                                String Configuration = smartDeviceTypeConfigObject.optJSONObject("SmartDeviceTypeConfig").toString();

                                String sClient = smartDeviceTypeConfigObject.optString("Client");
    	                        String sReference = smartDeviceTypeConfigObject.optString("Reference");
    	                        String sSerialNumberPrefix = smartDeviceTypeConfigObject.optString("SerialNumberPrefix");
                                String sSmartDeviceType = smartDeviceTypeConfigObject.optString("SmartDeviceType");

                                SqLiteSmartDeviceTypeConfigModel configModel = new SqLiteSmartDeviceTypeConfigModel();
                                // Because the table was just emptied, a match here can only come
                                // from an earlier entry in the same reply with the same type and
                                // client pair. Deleting it means the later entry replaces it.
                                List<SqLiteSmartDeviceTypeConfigModel> list = configModel.load(BackgroundService.this, " SmartDeviceTypeId = ?  AND ClientId = ?", new String[]{Integer.toString(SmartDeviceTypeId), Integer.toString(ClientId)});
                                if (list.size() > 0) {
                                    list.get(0).delete(BackgroundService.this);
                                }

                                configModel = new SqLiteSmartDeviceTypeConfigModel();
                                configModel.setSmartDeviceTypeId(SmartDeviceTypeId);
                                configModel.setSmartDeviceType(sSmartDeviceType);
                                configModel.setClientId(ClientId);
                                configModel.setClient(sClient);
                                configModel.setReference(sReference);
                                configModel.setSerialNumberPrefix(sSerialNumberPrefix);
                                configModel.setHwMajor(HwMajor);
                                configModel.setHwMinor(HwMinor);
                                configModel.setLatestFirmware(LatestFirmware);
                                configModel.setConfiguration(Configuration);
                                configModel.save(BackgroundService.this);
                            }
                        }

                        // Shown only if the dialog is still up; the caller continues with the
                        // other steps.
                        showProgressMessage(language.get("LoginSuccessful", "Login Successful, Downloading other things now."));

                        return true;
                    } else {
                        //when get any issue in login or wrong username/password entered
                        if (showProgressDialog) {
                            dismissProgress();

                            String message = null;
                            if (jsonObject.has("message"))
                                message = jsonObject.optString("message");

                            if (TextUtils.isEmpty(message)) {
                                Common.showAlertDialog(Login.loginActivity, language.get("IssueOccurWhileLogin", "Issue occur while login."), null, false);
                            } else {
                                Common.showAlertDialog(Login.loginActivity, message, null, false);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Covers malformed JSON and failures while storing configuration; login counts as
            // failed.
            MyBugfender.Log.e(TAG, e);
            if (showProgressDialog) {
                dismissProgress();
                Common.showAlertDialog(Login.loginActivity, language.get("IssueOccurWhileLogin", "Issue occur while login."), null, false);
            }
        }

        return false;
    }

    /**
     * Builds the upload from the first row of the returned list only, while
     * setUploadOfflineAssociationDataResponse deletes every row in that list. It returns false
     * when the list is empty or null, or when an exception is thrown, which ends the draining loop
     * in onHandleIntent.
     */
    private synchronized boolean getUploadOfflineAssociationDataResponse() {
        try {
            List<SqLiteAssignedDeviceModel> assignedDeviceModelList = new SqLiteAssignedDeviceModel().list(getApplicationContext(), 1);
            if (assignedDeviceModelList != null) {
                if (assignedDeviceModelList.size() > 0) {

                    Map<String, String> postValues = new HashMap<>();
                    postValues.put("bdToken", SPreferences.getBdToken(BackgroundService.this));
                    postValues.put("userName", UserName);
                    postValues.put("CoolerId", assignedDeviceModelList.get(0).getCoolerId());
                    postValues.put("MacAddress", assignedDeviceModelList.get(0).getMacAddress());
                    postValues.put("associatedOn", assignedDeviceModelList.get(0).getAssociatedOn());

                    String baseURL = Config.getBaseURL(BackgroundService.this, Prefix_Index);

                    // The reply is handed straight to the parser together with the list, so the
                    // rows can be deleted after the server answers.
                    return setUploadOfflineAssociationDataResponse(fgApiCallback.callUploadAssociation(baseURL, postValues), assignedDeviceModelList);
                } else {
                    MyBugfender.Log.d(TAG, "getUploadOfflineAssociationDataResponse => No record found for upload.", 3);
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }

        return false;
    }

    /**
     * Decides the upload result. A 200 reply with success true deletes the rows and returns true.
     * A 200 reply with success false deletes the rows, also removes their MAC addresses from the
     * white-list data, and returns true. A 401 or any other status returns false. A null reply or
     * unparsable JSON triggers a fresh upload attempt and returns that attempt's result.
     */
    private synchronized boolean setUploadOfflineAssociationDataResponse(HttpModel response, List<SqLiteAssignedDeviceModel> assignedDeviceModelList) {
        // A stop request ends the upload loop before the reply is looked at, leaving the rows
        // queued.
        if (canStop()) {
            return false;
        }

        if (response != null) {
            try {
                if (response.getStatusCode() == 200) {
                    JSONObject loginJSONObject = new JSONObject(response.getResponse());
                    if (loginJSONObject.optBoolean("success")) {
                        for (SqLiteAssignedDeviceModel assignedDeviceModel : assignedDeviceModelList) {
                            assignedDeviceModel.delete(getApplicationContext());
                        }

                        return true;
                    } else {
                        // The server refused the association. The queued row is dropped rather
                        // than retried, and the device is taken out of the white-list data by its
                        // MAC.
                        for (SqLiteAssignedDeviceModel assignedDeviceModel : assignedDeviceModelList) {
                            assignedDeviceModel.delete(getApplicationContext());
                            FGUtils.deleteFromWhiteListData(BackgroundService.this, assignedDeviceModel.getMacAddress());
                        }

                        return true;
                    }
                } else {
                    if (response.getStatusCode() == 401) {
                        return false;
                    }
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
                return getUploadOfflineAssociationDataResponse();
            }
        } else {
            return getUploadOfflineAssociationDataResponse();
        }

        return false;
    }

    /**
     * Requests the white-list page given by WhiteListDevicesPageNumber. Before the count is known
     * the message reads like "... : 1", and afterwards like "... 2/3".
     */
    private synchronized HttpModel getWhiteListDevicesResponse() {
        if (WhiteListDevicesPageCount == 0) {
            showProgressMessage(language.get("RequestForWhiteListDevicePage", "Request for WhiteList Device Page") + " : " + WhiteListDevicesPageNumber);
        } else {
            showProgressMessage(language.get("RequestForWhiteListDevicePage", "Request for WhiteList Device Page") + " " + WhiteListDevicesPageNumber + "/" + WhiteListDevicesPageCount);
        }

        Map<String, String> postValues = new HashMap<>();
        postValues.put("bdToken", SPreferences.getBdToken(BackgroundService.this));
        postValues.put("userName", UserName);
        postValues.put("gwMAC", Utils.getWIFIMacAddress(BackgroundService.this));
        postValues.put("PageNumber", Integer.toString(WhiteListDevicesPageNumber));

        String baseURL = Config.getBaseURL(BackgroundService.this, Prefix_Index);

        return fgApiCallback.callWhiteListDeviceDownload(baseURL, postValues);
    }

    /**
     * Parses one white-list page into the WhiteListDevice table and returns true once the page
     * parses, leaving the decision about the next page to the loop in onHandleIntent. It returns
     * false when a stop is requested or the reply is null or empty. A thrown exception requests
     * and parses the same page again.
     */
    private synchronized boolean setWhiteListDevicesResponse(HttpModel httpModel) {
        if (canStop()) {
            return false;
        }

        try {
            if (httpModel != null && !TextUtils.isEmpty(httpModel.getResponse())) {
                JSONObject jsonObject = new JSONObject(httpModel.getResponse());

                // The page count is taken from page 1 only, so later pages cannot change how many
                // pages the loop requests.
                if (jsonObject.has("pageCount")) {
                    if (WhiteListDevicesPageNumber == 1) {
                        WhiteListDevicesPageCount = jsonObject.optInt("pageCount");
                    }
                }

                SqLiteWhiteListDeviceModel whiteListDeviceModel = new SqLiteWhiteListDeviceModel();

                // Page 1 of a reply that carries no exception replaces the whole table. Later
                // pages only add rows, so the table ends up holding exactly the pages of this
                // download.
                if (WhiteListDevicesPageNumber == 1) {
                    if (httpModel.getException() == null) {
                        whiteListDeviceModel.delete(BackgroundService.this);
                    }
                }

                // With no pages known, nothing is inserted and true ends the loop, because 1 is
                // not below 0.
                if (WhiteListDevicesPageCount <= 0) {
                    return true;
                } else {
                    showProgressMessage(language.get("WhiteListDevicesSuccessfullyDownloadedPage", "WhiteList Devices Successfully Downloaded Page") + " " + WhiteListDevicesPageNumber + "/" + WhiteListDevicesPageCount);
                }

                if (!jsonObject.has("whitelist") || jsonObject.isNull("whitelist")) {
                } else {
                    JSONArray jsonArray = jsonObject.optJSONArray("whitelist");

                    List<String> keys = new ArrayList<>();

                    SQLiteDatabase db = SQLiteHelper.getWritableDatabaseInstance(BackgroundService.this);
                    try {
                        db.beginTransaction();
                        // The statement is compiled once per page and reused for every row inside
                        // one transaction, so a page is written in a single commit. OR REPLACE
                        // lets a device repeated across pages overwrite its earlier row.
                        SQLiteStatement stmt = db.compileStatement("INSERT OR REPLACE into WhiteListDevice (SmartDeviceId,SmartDeviceTypeId,SerialNumber,MacAddress,IBeaconUuid,IBeaconMajor,IBeaconMinor,EddystoneUid,EddystoneNameSpace,EddystoneURL,PrimarySASToken,SecondarySASToken,PasswordFlag,DefaultPassword,PasswordGroup1,PasswordGroup2,PasswordGroup3,PasswordGroup4,PasswordGroup5,CoolerId,LastRecordEventTime,ShippingId,AccessToken) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
                        // Rows are positional arrays. For example, [[keys...],[12,3,"SN1",...]]
                        // stores one device with SmartDeviceId 12 and type 3.
                        for (int count = 0; count < jsonArray.length(); count++) {
                            JSONArray jsonArrayData = jsonArray.optJSONArray(count);

                            //Case 1: the first row holds the column keys
                            if (count == 0) {
                                for (int count1 = 0; count1 < jsonArrayData.length(); count1++) {
                                    keys.add(jsonArrayData.optString(count1, ""));
                                }
                            }
                            //Case 2: Parsing devices data
                            else {
                                int SmartDeviceId = jsonArrayData.optInt(0);
                                int SmartDeviceTypeId = jsonArrayData.optInt(1);
                                String SerialNumber = jsonArrayData.optString(2, "");
                                String MacAddress = jsonArrayData.optString(3, "");
                                String IBeaconUuid = jsonArrayData.optString(4, "");
                                int IBeaconMajor = jsonArrayData.optInt(5);
                                int IBeaconMinor = jsonArrayData.optInt(6);
                                String EddystoneUid = jsonArrayData.optString(7, "");
                                String EddystoneNameSpace = jsonArrayData.optString(8, "");
                                String EddystoneURL = jsonArrayData.optString(9, "");
                                String PrimarySASToken = jsonArrayData.optString(10, "");
                                String SecondrySASToken = jsonArrayData.optString(11, "");
                                // Index 12 falls back to the library's default password when the
                                // row has no such element.
                                String sDefaultPassword = jsonArrayData.optString(12, DefaultPassword.PWD_DEFAULT.getPassword());
                                String PasswordGroup1 = jsonArrayData.optString(13, "");
                                String PasswordGroup2 = jsonArrayData.optString(14, "");
                                String PasswordGroup3 = jsonArrayData.optString(15, "");
                                String PasswordGroup4 = jsonArrayData.optString(16, "");
                                String PasswordGroup5 = jsonArrayData.optString(17, "");
                                String CoolerId = jsonArrayData.optString(18, "");
                                String LastRecordEventTime = jsonArrayData.optString(19, "");
                                String AccessToken = jsonArrayData.optString(20, "");

                                SqLiteWhiteListDeviceModel newWhiteListDeviceModel = new SqLiteWhiteListDeviceModel();
                                newWhiteListDeviceModel.setSmartDeviceId(SmartDeviceId);
                                newWhiteListDeviceModel.setSmartDeviceTypeId(SmartDeviceTypeId);
                                newWhiteListDeviceModel.setSerialNumber(SerialNumber);
                                newWhiteListDeviceModel.setMacAddress(MacAddress);
                                newWhiteListDeviceModel.setIBeaconUuid(IBeaconUuid);
                                newWhiteListDeviceModel.setIBeaconMajor(IBeaconMajor);
                                newWhiteListDeviceModel.setIBeaconMinor(IBeaconMinor);
                                newWhiteListDeviceModel.setEddystoneUid(EddystoneUid);
                                newWhiteListDeviceModel.setEddystoneNameSpace(EddystoneNameSpace);
                                newWhiteListDeviceModel.setEddystoneURL(EddystoneURL);
                                newWhiteListDeviceModel.setPrimarySASToken(PrimarySASToken);
                                newWhiteListDeviceModel.setSecondrySASToken(SecondrySASToken);
                                // Every downloaded white-list row is stored with PasswordFlag 0.
                                newWhiteListDeviceModel.setPasswordFlag(0);
                                newWhiteListDeviceModel.setDefaultPassword(sDefaultPassword);
                                newWhiteListDeviceModel.setPasswordGroup1(PasswordGroup1);
                                newWhiteListDeviceModel.setPasswordGroup2(PasswordGroup2);
                                newWhiteListDeviceModel.setPasswordGroup3(PasswordGroup3);
                                newWhiteListDeviceModel.setPasswordGroup4(PasswordGroup4);
                                newWhiteListDeviceModel.setPasswordGroup5(PasswordGroup5);
                                newWhiteListDeviceModel.setCoolerId(CoolerId);
                                newWhiteListDeviceModel.setLastRecordEventTime(LastRecordEventTime);
                                newWhiteListDeviceModel.setAccessToken(AccessToken);
                                newWhiteListDeviceModel.saveStatement(stmt);
                            }
                        }
                        // Marked successful only after every row is bound. A failure inside the
                        // loop skips this line, so endTransaction rolls back the whole page while
                        // the method still returns true.
                        db.setTransactionSuccessful();
                    } catch (Exception ex) {
                        MyBugfender.Log.e(TAG, ex);
                    } finally {
                        db.endTransaction();
                    }
                }

                // Once the page has parsed, each path here returns true; whether another page
                // follows is decided by the loop in onHandleIntent.
                try {
                    if (WhiteListDevicesPageNumber == WhiteListDevicesPageCount) {
                        return true;
                    } else if (WhiteListDevicesPageNumber == WhiteListDevicesPageCount || WhiteListDevicesPageNumber == 0 || WhiteListDevicesPageCount == 0) {
                        return true;
                    }
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                    return setWhiteListDevicesResponse(getWhiteListDevicesResponse());
                }

                return true;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            return setWhiteListDevicesResponse(getWhiteListDevicesResponse());
        }

        // Reached only for a null or empty reply. False is returned in every case here, which
        // stops the white-list loop.
        if (httpModel != null && Utils.isNetworkAvailable(BackgroundService.this)) {
            if (httpModel.getException() != null) {
                return false;
            }
        }

        return false;
    }

    /**
     * Requests the unassigned-device page given by unassignedDevicesPageNumber. It also sends the
     * stored lastSentOn when one exists, so the server can limit the reply to changes since the
     * last completed download.
     */
    private synchronized HttpModel getUnassignedDevicesResponse() {
        if (unassignedDevicesPageCount == 0) {
            showProgressMessage(language.get("RequestForUnassignedDevicesPage", "Request for Unassigned Devices Page") + " : " + unassignedDevicesPageNumber);
        } else {
            showProgressMessage(language.get("RequestForUnassignedDevicesPage", "Request for Unassigned Devices Page") + " " + unassignedDevicesPageNumber + "/" + unassignedDevicesPageCount);
        }

        Map<String, String> postValues = new HashMap<>();
        postValues.put("bdToken", SPreferences.getBdToken(BackgroundService.this));
        postValues.put("userName", UserName);
        postValues.put("gwMAC", Utils.getWIFIMacAddress(BackgroundService.this));
        postValues.put("PageNumber", Integer.toString(unassignedDevicesPageNumber));
        if (!TextUtils.isEmpty(SPreferences.getLastSentOn(BackgroundService.this))) {
            postValues.put("lastSentOn", SPreferences.getLastSentOn(BackgroundService.this));
        }

        String baseURL = Config.getBaseURL(BackgroundService.this, Prefix_Index);

        return fgApiCallback.callUnassignedDeviceDownload(baseURL, postValues);
    }

    /**
     * Merges one unassigned-device page into the UnassignedDevice table, first removing rows the
     * reply marks as linked, then replacing this page's devices. It returns true once the page
     * parses. It returns false on a stop or a null or empty reply, apart from a single retry of
     * later pages after a request exception.
     */
    private synchronized boolean setUnassignedDevicesResponse(HttpModel httpModel) {
        if (canStop()) {
            return false;
        }

        try {
            if (httpModel != null && !TextUtils.isEmpty(httpModel.getResponse())) {
                JSONObject jsonObject = new JSONObject(httpModel.getResponse());

                if (jsonObject.has("pageCount")) {
                    if (unassignedDevicesPageNumber == 1) {
                        unassignedDevicesPageCount = jsonObject.optInt("pageCount");
                    }
                }

                // recordCount defaults to 0 and is used only to tell an empty reply apart from one
                // that still carries data.
                int unassignedDevicesCount = 0;
                if (jsonObject.has("recordCount")) {
                    unassignedDevicesCount = jsonObject.optInt("recordCount");
                }

                SQLiteDatabase db = SQLiteHelper.getWritableDatabaseInstance(BackgroundService.this);

                // Counted before this page's inserts. On page 2 and later it includes the rows
                // inserted by earlier pages, so the clean-up below also runs then.
                long existingRecord = new SqLiteUnassignedDeviceModel().count(BackgroundService.this);
                if (existingRecord > 0) {
                    // The clean-up runs only when the table already has rows and the reply carries
                    // a non-null linkedDevices array.
                    if (!(!jsonObject.has("linkedDevices") || jsonObject.isNull("linkedDevices"))) {
                        try {
                            JSONArray linkedDevicesArray = jsonObject.optJSONArray("linkedDevices");

                            if (linkedDevicesArray != null && linkedDevicesArray.length() > 0) {
                                for (int index = 0; index < linkedDevicesArray.length(); index++) {
                                    String linkedDeviceId = linkedDevicesArray.optString(index, "").trim();
                                    if (!TextUtils.isEmpty(linkedDeviceId)) {
                                        // Each non-blank id in linkedDevices is deleted as a bound
                                        // argument. For example, ["17"," ",""] deletes only
                                        // SmartDeviceId 17.
                                        db.execSQL("DELETE FROM UnassignedDevice WHERE SmartDeviceId = ?", new Object[]{linkedDeviceId});
                                    }
                                }
                            }

                            // Rows saved under any other user id are dropped. This delete runs
                            // only inside the linkedDevices branch, and a failure here is logged
                            // without stopping the page.
                            db.execSQL("DELETE FROM UnassignedDevice WHERE UserId <> " + SPreferences.getUserId(BackgroundService.this));
                        } catch (Exception e) {
                            MyBugfender.Log.e(TAG, e);
                        }
                    }
                }

                // Nothing to store when both the page count and the record count are zero or
                // absent; true ends the loop.
                if (unassignedDevicesPageCount <= 0 && unassignedDevicesCount <= 0) {
                    return true;
                }

                JSONArray jsonArray = null;
                int arrayCount = 0;

                // A missing or null devices array leaves arrayCount at 0, so the method skips
                // storage and returns true after the progress message.
                if (!jsonObject.has("devices") || jsonObject.isNull("devices")) {
                } else {
                    jsonArray = jsonObject.optJSONArray("devices");
                    arrayCount = jsonArray.length();

                    try {
                        // Old copies of this page's devices are removed before the insert. Row 0
                        // is a header, so for devices [[hdr],[5,...],[9,...]] the list builds
                        // ",5,9" and substring(1) gives "5,9" for the IN clause.
                        if (existingRecord > 0) {
                            String smartDeviceId = "";
                            for (int count = 0; count < jsonArray.length(); count++) {
                                if (count == 0) {
                                    // first row is skipped
                                } else {
                                    JSONArray smartDevice = jsonArray.optJSONArray(count);
                                    smartDeviceId = smartDeviceId + "," + smartDevice.optInt(0);
                                }
                            }

                            if (!TextUtils.isEmpty(smartDeviceId)) {
                                db.execSQL("DELETE FROM UnassignedDevice WHERE SmartDeviceId IN (" + smartDeviceId.substring(1) + ")");
                            }
                        }

                        // This page's rows are inserted in one transaction. A failure skips
                        // setTransactionSuccessful and rolls back all of them, but the method
                        // still reports the page as parsed.
                        db.beginTransaction();
                        SQLiteStatement stmt = db.compileStatement("INSERT OR REPLACE into UnassignedDevice (SmartDeviceId,SmartDeviceTypeId,SerialNumber,MacAddress,IBeaconUuid,IBeaconMajor,IBeaconMinor,EddystoneUid,EddystoneNameSpace,EddystoneURL,PrimarySASToken,SecondarySASToken,UserId,DefaultPassword,PasswordGroup1,PasswordGroup2,PasswordGroup3,PasswordGroup4,PasswordGroup5,LastRecordEventTime,ShippingId,AccessToken,StaticMac) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?);");

                        for (int count = 0; count < jsonArray.length(); count++) {
                            if (count == 0) {
                                // first row is skipped
                            } else {
                                JSONArray smartDevice = jsonArray.optJSONArray(count);

                                SqLiteUnassignedDeviceModel deviceModel = new SqLiteUnassignedDeviceModel();

                                deviceModel.setSmartDeviceId(smartDevice.optInt(0));
                                deviceModel.setSmartDeviceTypeId(smartDevice.optInt(1));
                                deviceModel.setSerialNumber(smartDevice.optString(2, ""));
                                deviceModel.setMacAddress(smartDevice.optString(3, ""));
                                deviceModel.setIBeaconUuid(smartDevice.optString(4, ""));
                                deviceModel.setIBeaconMajor(smartDevice.optInt(5));
                                deviceModel.setIBeaconMinor(smartDevice.optInt(6));
                                deviceModel.setEddystoneUid(smartDevice.optString(7, ""));
                                deviceModel.setEddystoneNameSpace(smartDevice.optString(8, ""));
                                deviceModel.setEddystoneURL(smartDevice.optString(9, ""));
                                deviceModel.setPrimarySASToken(smartDevice.optString(10, ""));
                                deviceModel.setSecondrySASToken(smartDevice.optString(11, ""));
                                // Rows are tagged with the stored user id, which the linkedDevices
                                // clean-up on later runs compares against.
                                deviceModel.setUserId(SPreferences.getUserId(BackgroundService.this));

                                deviceModel.setDefaultPassword(smartDevice.optString(12, DefaultPassword.PWD_DEFAULT.getPassword()));
                                deviceModel.setPasswordGroup1(smartDevice.optString(13, ""));
                                deviceModel.setPasswordGroup2(smartDevice.optString(14, ""));
                                deviceModel.setPasswordGroup3(smartDevice.optString(15, ""));
                                deviceModel.setPasswordGroup4(smartDevice.optString(16, ""));
                                deviceModel.setPasswordGroup5(smartDevice.optString(17, ""));

                                deviceModel.saveStatement(stmt);
                            }
                        }

                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    } finally {
                        db.endTransaction();
                    }
                }
                // Shown for every parsed page. Before page 1 sets a count, the count part reads 0.
                showProgressMessage(language.get("UnassignedDevicesSuccessfullyDownloadedPage", "Unassigned Devices Successfully Downloaded Page") + " " + unassignedDevicesPageNumber + "/" + unassignedDevicesPageCount);

                if (arrayCount == 0) {
                    return true;
                } else {
                    // On the last page the server's sentOn is stored, and the next run sends it as
                    // lastSentOn. Pages before the last, and empty pages, leave it unchanged.
                    if (unassignedDevicesPageNumber == unassignedDevicesPageCount) {
                        if (jsonObject.has("sentOn")) {
                            SPreferences.setLastSentOn(BackgroundService.this, jsonObject.optString("sentOn"));
                        }
                        return true;
                    } else if (unassignedDevicesPageNumber == unassignedDevicesPageCount || unassignedDevicesPageNumber == 0 || unassignedDevicesPageCount == 0) {
                        return true;
                    }

                    return true;
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            return setUnassignedDevicesResponse(getUnassignedDevicesResponse());
        }

        // A request exception on page 2 or later gets one extra attempt at the same page. The
        // result is true only when that attempt has no exception and parses. Page 1 failures, and
        // cases with no network, return false.
        if (httpModel != null && Utils.isNetworkAvailable(BackgroundService.this)) {
            if (httpModel.getException() != null) {
                if (unassignedDevicesPageNumber > 1) {
                    HttpModel retryModel = getUnassignedDevicesResponse();
                    return retryModel.getException() == null && setUnassignedDevicesResponse(retryModel);
                }
            }
        }

        return false;
    }

    /**
     * Asks for up to 1000 smart-device types starting at record 0; only this request URL-encodes
     * the user name.
     */
    private synchronized HttpModel getSmartDeviceTypeResponse() {
        showProgressMessage(language.get("RequestForSmartDeviceType", "Request for Smart Device Configuration"));

        Map<String, String> queryValues = new HashMap<>();
        queryValues.put("AsArray", "0");
        queryValues.put("action", "list");

        Map<String, String> postValues = new HashMap<>();
        postValues.put("start", "0");
        postValues.put("limit", "1000");
        postValues.put("bdToken", SPreferences.getBdToken(BackgroundService.this));
        postValues.put("userName", Utils.getURLEncode(UserName));

        String baseURL = Config.getBaseURL(BackgroundService.this, Prefix_Index);

        return fgApiCallback.callSmartDeviceType(baseURL, postValues, queryValues);
    }

    /**
     * Merges the downloaded types into the SmartDeviceType table, matching stored rows by
     * SerialNumberPrefix. It returns true whenever the outer reply is readable, even if the
     * records could not be mapped, since that inner failure is only logged. A null HttpModel
     * throws and returns false. onHandleIntent ignores the result.
     */
    private synchronized boolean setSmartDeviceTypeResponse(HttpModel httpModel) {
        if (canStop()) {
            return false;
        }

        try {
            if (!TextUtils.isEmpty(httpModel.getResponse())) {
                JSONObject jsonObject = new JSONObject(httpModel.getResponse());

                if (jsonObject.has("records") && !jsonObject.isNull("records")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("records");

                    try {
                        // Gson maps each record onto SqLiteSmartDeviceTypeModel; the values below
                        // are read back from those mapped objects.
                        Gson gsonBuilder = Common.getGsonBuilder(false);
                        Type smartDeviceType = new TypeToken<ArrayList<SqLiteSmartDeviceTypeModel>>() {
                        }.getType();
                        ArrayList<SqLiteSmartDeviceTypeModel> deviceTypes = null;
                        deviceTypes = gsonBuilder.fromJson(jsonArray.toString(), smartDeviceType);

                        if (deviceTypes != null) {
                            if (deviceTypes.size() > 0) {
                                showProgressMessage(language.get("SmartDeviceConfigurationDownloadedSuccessfully", "Smart Device Configuration Downloaded Successfully."));
                            }

                            for (int count = 0; count < deviceTypes.size(); count++) {
                                SqLiteSmartDeviceTypeModel deviceType = deviceTypes.get(count);

                                // CreatedOn holds the incoming modifiedOn value, and CreatedOn1
                                // holds the incoming createdOn value.
                                String CreatedOn = deviceType.getModifiedOn();
                                int TypeId = deviceType.getSmartDeviceTypeId();
                                String name = deviceType.getName();
                                boolean HasCabinetHealth = deviceType.getHasCabinetHealth();
                                boolean HasPowerSensor = deviceType.getHasPowerSensor();
                                boolean HasGPS = deviceType.getHasGPS();
                                boolean HasVision = deviceType.getHasVision();
                                String Reference = deviceType.getReference();
                                String SerialNumberPrefix = deviceType.getSerialNumberPrefix();
                                int HwMajor = deviceType.getHwMajor();
                                int HwMinor = deviceType.getHwMinor();
                                float LatestFirmware = deviceType.getLatestFirmware();
                                String CreatedOn1 = deviceType.getCreatedOn();

                                String FileName = deviceType.getFileName();
                                float LatestSTMFirmware = deviceType.getLatestSTMFirmware();
                                String STMFileName = deviceType.getSTMFileName();
                                String MacAddressFrom = deviceType.getMacAddressFrom();
                                String MacAddressTo = deviceType.getMacAddressTo();
                                String ZIPFileName = deviceType.getZIPFileName();

                                SqLiteSmartDeviceTypeModel existingDeviceType = new SqLiteSmartDeviceTypeModel();
                                // Matching is by prefix rather than id, so a type whose id changed
                                // on the server but whose prefix stayed the same updates the
                                // stored row instead of adding another.
                                List<SqLiteSmartDeviceTypeModel> deviceTypeList = existingDeviceType.load(BackgroundService.this, " SerialNumberPrefix = ?", new String[]{SerialNumberPrefix});
                                if (deviceTypeList.size() > 0) {
                                    SqLiteSmartDeviceTypeModel storedDeviceType = deviceTypeList.get(0);
                                    storedDeviceType.setSmartDeviceTypeId(TypeId);
                                    // The new type id is saved first, so the id is refreshed even
                                    // when the rest of the row is unchanged.
                                    storedDeviceType.save(BackgroundService.this);

                                    // Equal modifiedOn values mean the stored details are current,
                                    // so only the id saved above changes.
                                    if (storedDeviceType.getModifiedOn() != null && storedDeviceType.getModifiedOn().equals(CreatedOn)) {
                                        String HexFilePath = Environment.getExternalStorageDirectory().toString() + File.separator + "SmartCooler" + File.separator;
                                        String FilePath1 = HexFilePath + Utils.GetModifiedHexFileName(ZIPFileName, true);
                                        File HexFile1 = new File(FilePath1);
                                    } else {
                                        // Both the row id and SmartDeviceTypeId take the server's
                                        // type id.
                                        storedDeviceType.setId(TypeId);
                                        storedDeviceType.setSmartDeviceTypeId(TypeId);
                                        storedDeviceType.setName(name);
                                        storedDeviceType.setHasCabinetHealth(HasCabinetHealth);
                                        storedDeviceType.setHasPowerSensor(HasPowerSensor);
                                        storedDeviceType.setHasGPS(HasGPS);
                                        storedDeviceType.setHasVision(HasVision);
                                        storedDeviceType.setReference(Reference);
                                        storedDeviceType.setSerialNumberPrefix(SerialNumberPrefix);
                                        storedDeviceType.setHwMajor(HwMajor);
                                        storedDeviceType.setHwMinor(HwMinor);
                                        storedDeviceType.setLatestFirmware(LatestFirmware);
                                        storedDeviceType.setCreatedOn(CreatedOn1);
                                        storedDeviceType.setModifiedOn(CreatedOn);

                                        storedDeviceType.setFileName(FileName);
                                        // Types without vision store STM firmware 0 and an empty
                                        // STM file name, whatever the server sent.
                                        storedDeviceType.setLatestSTMFirmware(HasVision ? LatestSTMFirmware : 0);
                                        storedDeviceType.setSTMFileName(HasVision ? STMFileName : "");
                                        storedDeviceType.setMacAddressFrom(MacAddressFrom);
                                        storedDeviceType.setMacAddressTo(MacAddressTo);
                                        storedDeviceType.setZIPFileName(ZIPFileName);
                                        storedDeviceType.save(BackgroundService.this);
                                    }
                                } else {
                                    // A prefix not yet stored becomes a new row built from the
                                    // same fields as the update branch.
                                    existingDeviceType.setId(TypeId);
                                    existingDeviceType.setSmartDeviceTypeId(TypeId);
                                    existingDeviceType.setName(name);
                                    existingDeviceType.setHasCabinetHealth(HasCabinetHealth);
                                    existingDeviceType.setHasPowerSensor(HasPowerSensor);
                                    existingDeviceType.setHasGPS(HasGPS);
                                    existingDeviceType.setHasVision(HasVision);
                                    existingDeviceType.setReference(Reference);
                                    existingDeviceType.setSerialNumberPrefix(SerialNumberPrefix);
                                    existingDeviceType.setHwMajor(HwMajor);
                                    existingDeviceType.setHwMinor(HwMinor);
                                    existingDeviceType.setLatestFirmware(LatestFirmware);
                                    existingDeviceType.setCreatedOn(CreatedOn1);
                                    existingDeviceType.setModifiedOn(CreatedOn);
                                    existingDeviceType.setFileName(FileName);
                                    existingDeviceType.setLatestSTMFirmware(HasVision ? LatestSTMFirmware : 0);
                                    existingDeviceType.setSTMFileName(HasVision ? STMFileName : "");
                                    existingDeviceType.setMacAddressFrom(MacAddressFrom);
                                    existingDeviceType.setMacAddressTo(MacAddressTo);
                                    existingDeviceType.setZIPFileName(ZIPFileName);
                                    existingDeviceType.save(BackgroundService.this);
                                }
                            }
                        }
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                }
            }

            return true;
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }

        return false;
    }

    /**
     * Finishes a successful dialog-mode run. When the dialog flag is set and the login activity is
     * alive and not finishing, it stores the user name and password if they are non-empty, stores
     * the prefix index, and copies the name and URL of the matching offline server entry.
     * Otherwise it does nothing, so silent runs never update these preferences.
     */
    private synchronized void loginSuccess() {
        if (Login.loginActivity != null) {
            if (showProgressDialog) {
                if (!Login.loginActivity.isFinishing()) {

                    if (!TextUtils.isEmpty(UserName)) {
                        SPreferences.setUserName(BackgroundService.this, UserName);
                    }
                    if (!TextUtils.isEmpty(Password)) {
                        SPreferences.setPassword(BackgroundService.this, Password);
                    }
                    SPreferences.setPrefix_Index(BackgroundService.this, Prefix_Index);

                    List<ServerInfoModel> serverInfoModelList = ServerConfig.getOfflineList(BackgroundService.this);
                    if (serverInfoModelList != null) {
                        for (ServerInfoModel serverInfoModel : serverInfoModelList) {
                            // The first server entry whose id equals the prefix index supplies the
                            // stored server name and URL; without a match the old values stay.
                            if (serverInfoModel.getId() == Prefix_Index) {
                                SPreferences.setServerName(BackgroundService.this, "" + serverInfoModel.getName());
                                SPreferences.setServerURL(BackgroundService.this, "" + serverInfoModel.getUrl());

                                break;
                            }
                        }
                    }

                    // Dismissal and navigation are posted together so the next page opens only
                    // after the dialog has been closed on the UI thread.
                    Login.loginActivity.runOnUiThread(() -> {
                        try {
                            if (progressDialog != null) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }

                            // The activity is checked again because it can be cleared between
                            // posting this runnable and its run.
                            if (Login.loginActivity != null) {
                                Login.loginActivity.moveToNextPage();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            }
        }
    }
}
