package com.melreTia.services;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.melretia.common.AppInfoUtils;
import com.melreTia.main.Common;
import com.melreTia.main.HomeActivity;
import com.melreTia.main.R;
import com.melreTia.main.VirtualHubUpdateData;
import com.melreTia.main.VirtualHubUpdateType;
import com.google.gson.Gson;
import com.torneren.location.GetLocationUtils;
import com.torneren.wellington.SqLiteWellingtonModel;
import com.torneren.wellington.WellingtonCallback;
import com.torneren.wellington.WellingtonPreference;
import com.torneren.wellington.WellingtonUtils;
import com.zendeto.androidlelibrary.ble.BluetoothLeDeviceStore;
import com.zendeto.androidlelibrary.ble.BluetoothLeScanner;
import com.zendeto.androidlelibrary.ble.BluetoothUtils;
import com.zendeto.androidlelibrary.ble.CommandData;
import com.zendeto.androidlelibrary.ble.ScanType;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceCallback;
import com.zendeto.androidlelibrary.ble.SmartDeviceManager;
import com.zendeto.androidlelibrary.ble.SmartDeviceModel;
import com.zendeto.androidlelibrary.ble.SmartDeviceType;
import com.zendeto.androidlelibrary.ble.SmartDeviceUtils;
import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.DeviceDataBinaryUploadTask;
import com.zendeto.androidlelibrary.connectivity.DeviceDataUploadTask;
import com.zendeto.androidlelibrary.connectivity.HttpHelperSynchronized;
import com.zendeto.androidlelibrary.connectivity.HttpTask;
import com.zendeto.androidlelibrary.model.BLETagModel;
import com.zendeto.androidlelibrary.model.CommandDataModel;
import com.zendeto.androidlelibrary.model.HttpModel;
import com.zendeto.androidlelibrary.reader.BinaryReader;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;
import com.zendeto.androidlelibrary.sqlite.SqLiteAssetModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteDeviceAssetModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteDeviceCommand;
import com.zendeto.androidlelibrary.sqlite.SqLiteDeviceData;
import com.zendeto.androidlelibrary.sqlite.SqLiteFactorySetupModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteLocalImageModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteSmartDevicePingModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteUserGpsLocation;
import com.dravalix.scs.scscommunicationsdk.SCSProcessingEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Implements four callback interfaces, so scanner results, BLE session events, WellingtonCallback
 * connection events and location updates all arrive at this one object and can move the same step
 * chain forward. Any callback that ends a piece of work has to post nextStep or the per-device
 * runnable again; otherwise the chain stalls until the startThread watchdog notices ten minutes
 * with no lastActivity change.
 */
public class UploadDataService extends Service implements ScannerCallback, SmartDeviceCallback, WellingtonCallback, GetLocationUtils.LocationListenerUtils {

    private static final String TAG = "UploadDataService";
    /**
     * Retries allowed for one BLETYPE.WELLINGTON_DEVICE device after its first failed connection.
     * With 4, a device gets at most five connection tries in total: the first try plus retries
     * while the attempt count goes 0 to 1, 2, 3, 4; on the next failure the count is no longer
     * below 4, so onConnectionStateChanged resets it and moves on.
     */
    private static final int WELLINGTON_MAX_ATTEMPTS = 4;
    /**
     * Outcome of the latest operation for the active device. Code often presets it to a failure
     * value before starting a command, so that if the command times out and the device
     * disconnects, the updateFinalStatus call in onDisconnect reports that failure; a later
     * success overwrites it.
     */
    private FinalStatus finalStatus;
    /**
     * Hub MAC as raw bytes, written at the head of the device data, image and user location
     * payloads; it is an empty array when the Wi-Fi MAC could not be converted in onCreate, and
     * those payloads then start straight with their type byte.
     */
    private byte[] hubMacAddressHex;
    private RemoteCommandUtils remoteCommandUtils = null;
    /**
     * Position in validDevices of the device being processed. saveDataInLocalDb, onImageDownload
     * and onCommandData all look the device up by this index, so it has to stay on the connected
     * device until onDisconnect or the skip path in downloadDeviceData advances it.
     */
    public int currentDeviceIndex = 0;
    /**
     * Position in validWellingtonDevices; set to 0 when the step starts and advanced only by
     * onConnectionStateChanged once a device is done or out of retries.
     */
    private int currentWellingtonDeviceIndex = 0;
    /**
     * Devices found by the last scan, replaced in onScanFinished. An empty list changes what
     * updateDeviceList does, may send the chain straight to reschedule, and makes UploadDeviceData
     * add the hub info section.
     */
    private List<SmartDevice> scannedDevices = new ArrayList<SmartDevice>();
    /**
     * Devices of type SMART_DEVICE that passed the RSSI test, rebuilt by startDownloadDeviceData
     * each cycle; the upload result helpers only report for MACs found in this list.
     */
    public List<SmartDevice> validDevices = new ArrayList<SmartDevice>();
    private List<SmartDevice> validWellingtonDevices = new ArrayList<SmartDevice>();
    /**
     * Time of the latest progress. Nearly every callback, and every sendUpdate, refreshes it;
     * startThread treats ten minutes without a refresh as a stalled cycle and forces the chain
     * back to idle.
     */
    public Calendar lastActivity = null;
    private int connectionTimeoutDuration = 10000;
    /**
     * Milliseconds allowed between image packets before cancelCommand fires; onImageDownload
     * re-arms it after each packet that is not the last.
     */
    private int imageDownloadTimeout = 5000;
    /**
     * Also used by onDataProgress as the gap allowed between data progress callbacks while parts
     * remain.
     */
    private int fetchDataTimeout = 5000; //View Data Time Out
    private int eraseDataTimeout = 5000; //Erase Data Time Out
    private int defaultCommandTimeout = 2000; //Default Command Time Out
    /**
     * Connection timeout in milliseconds, two minutes, set on the HTTP tasks for device data,
     * images, factory setup data, pings and user location.
     */
    private int dataUploadTimeout = 120000;
    private BluetoothLeScanner mScanner;
    /**
     * Set in onStartCommand and cleared in onDestroy. nextStep, onDeviceFound and onScanFinished
     * do nothing while it is false, and onDisconnect skips its device logic, which is how a
     * stopped service halts the chain.
     */
    private Boolean running = false;
    /**
     * Built lazily and shared by showUpdateMessage and NotificationProgressUpdate, which both post
     * it as foreground notification id 1, so text and progress bar replace each other in the same
     * notification.
     */
    private NotificationCompat.Builder mNotificationBuilder = null;
    /**
     * Badge number shown on the notification, raised on every message and set back to 0 once it
     * passes 10000.
     */
    private int notificationCount = 0;
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm:ss");
    /**
     * Handler on the main looper. Every step runnable and most callback work is posted here, so
     * step changes happen one after another on a single thread.
     */
    public Handler mHandler;
    /* BLE connection manager object */
    public SmartDeviceManager connectionManager = null;

    /* Wellington*/
    private WellingtonUtils wellingtonUtils = null;
    /**
     * Device currently connected or being processed. Its serial number prefixes status text and
     * its address becomes the notification title; nextStep clears it between the device phases.
     */
    private SmartDevice activeDevice = null;
    private String hubMacAddress = null;
    private String version = null;
    /**
     * Counts completed cycles in continuous mode. Once it is above 0, a scan that finds nothing
     * sends nextStep straight to reschedule, skipping every download and upload step.
     */
    private int runCount = 0;
    /**
     * Device clock value from the last server reply when it was within ten minutes of the phone
     * clock, else 0.
     */
    private long androidDeviceTimeVerifiedOn = 0;

    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * When the last bare hub ping was sent for an empty scan, in milliseconds; 0 until the first
     * one. updateDeviceList uses it to throttle those pings.
     */
    private long lastPingDataSaveTime = 0;
    /**
     * Unix seconds, set by SavePingData before it writes rows. Ping rows with LastSeen at or after
     * this value are the ones SaveLoadDeviceList and SaveLoadDeviceListWithFWVersion load and
     * send.
     */
    private long lastScanTime = System.currentTimeMillis() / 1000;
    private GetLocationUtils getLocationUtils = null;

    @Override
    public void onCreate() {
        super.onCreate();
        MyBugfender.Log.d(TAG, "onCreate");
        Thread.getDefaultUncaughtExceptionHandler();
        // The replacement handler applies to every thread in the process: any uncaught exception
        // is logged and then ends the whole process with exit code 2.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread paramThread,
                                          Throwable paramThrowable) {
                MyBugfender.Log.e(TAG, "Unhandled excpetion in UploadDataService" + paramThrowable.getMessage());
                System.exit(2);
            }
        });

        // Created before the sendUpdate call further down, because sendUpdate posts its
        // notification work to this handler.
        mHandler = new Handler(getApplicationContext().getMainLooper());

        // Scanner reporting both found devices and scan completion to this service; its last
        // argument comes from the limit-location preference.
        mScanner = new BluetoothLeScanner("UploadDataService", UploadDataService.this, UploadDataService.this, true, SPreferences.getIsLimitLocation(UploadDataService.this));
        // Replaced by a fresh manager at every idle step, so the instance made here only serves
        // until the first cycle starts.
        connectionManager = new SmartDeviceManager(this, this);

        remoteCommandUtils = new RemoteCommandUtils(this);

        lastActivity = Calendar.getInstance();
        // Starting at idle lets the first startThread call begin a cycle right away instead of
        // waiting for the watchdog.
        currentStep = ProcessStep.idle;

        getSystemService(NOTIFICATION_SERVICE);

        // The hub identifies itself by the device's Wi-Fi MAC; the string form goes into form
        // fields, the byte form into binary payloads.
        hubMacAddress = Utils.getWIFIMacAddress(UploadDataService.this);

        try {
            // If the MAC cannot be converted, the byte form falls back to an empty array rather
            // than failing onCreate.
            hubMacAddressHex = Utils.hexToBytes(hubMacAddress);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            hubMacAddressHex = new byte[0];
        }

        try {
            // versionName is sent in the hub info sections and with factory setup data; it stays
            // null if the lookup fails, and factory setup then omits the version field.
            version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, "Version name not found", e);
        }

        sendUpdate("Service initialized", true);

        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // Partial wake lock keeps the CPU running while the screen is off; it is acquired in
        // onStartCommand and released in onDestroy.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UploadDataService");

        // Location helper reports to onLocationChanged; the scan step and onScanFinished later
        // change its minimum update interval.
        getLocationUtils = new GetLocationUtils(this, true, true, true);
        getLocationUtils.setLocationListenerUtils(this);
        getLocationUtils.onCreate();

        wellingtonUtils = new WellingtonUtils();
        // BLETYPE.WELLINGTON_DEVICE sessions report back through the WellingtonCallback methods of
        // this service.
        wellingtonUtils.onCreate(this, this);
    }


    /**
     * Watchdog entry. It starts a cycle when the chain is idle, or forces it back to idle when
     * lastActivity is over ten minutes old; otherwise it checks again after the service frequency.
     * Example: lastActivity 10:00, step downloadDeviceData, check at 10:11; timeoutDate 10:10 is
     * before now, so the cycle restarts from idle.
     */
    private Runnable startThread = new Runnable() {
        public void run() {
            MyBugfender.Log.d(TAG, "startThread");
            // Cloned so that adding ten minutes does not move lastActivity itself.
            Calendar timeoutDate = (Calendar) lastActivity.clone();
            timeoutDate.add(Calendar.MINUTE, 10);
            if (currentStep == ProcessStep.idle || timeoutDate.before(Calendar.getInstance())) {
                currentStep = ProcessStep.idle;
                // Posting executeCurrentStep with idle rebuilds the BLE manager and checks
                // credentials before any scan.
                mHandler.post(executeCurrentStep);
            } else {
                // A busy chain is left alone and checked again one service period later.
                mHandler.postDelayed(startThread, getServiceFrequency());
            }
        }
    };

    /**
     * Preference value in minutes turned into milliseconds; 15 gives 15 × 60 × 1000 = 900000.
     */
    private Integer getServiceFrequency() {
        return SPreferences.getServiceFrequency(getApplicationContext()) * 60 * 1000;
    }

    /**
     * Changed by nextStep, and forced directly by getDeviceData, the non-continuous reschedule
     * path and the watchdog.
     */
    public ProcessStep currentStep = ProcessStep.idle;

    /**
     * Declaration order differs from run order; nextStep alone defines the sequence: idle,
     * scanDevices, updateDeviceList, downloadDeviceData, downloadwellingtondata,
     * uploadwellingtondata, uploadDeviceData, uploadPings, uploadImages, uploadFactorySetupData,
     * uploadUserLocation when GPS is enabled, checkForUpdate, reschedule.
     */
    public enum ProcessStep { idle, updateDeviceList, scanDevices, downloadDeviceData,
        downloadwellingtondata, uploadwellingtondata,uploadDeviceData,
        uploadImages, uploadFactorySetupData, uploadUserLocation,
        uploadPings, checkForUpdate, reschedule }

    /**
     * Moves currentStep to its successor and posts executeCurrentStep. It does nothing once
     * running is false, so after onDestroy no new step starts even if a late callback posts it.
     */
    public Runnable nextStep = new Runnable() {
        public void run() {
            MyBugfender.Log.d(TAG, "nextStep > " + currentStep.toString());
            if (running) {
                switch (currentStep) {
                    case idle:
                        currentStep = ProcessStep.scanDevices;
                        break;
                    case scanDevices:
                        currentStep = ProcessStep.updateDeviceList;
                        break;
                    case updateDeviceList:
                        // After the first continuous cycle, an empty scan skips downloads and
                        // uploads entirely. On the first cycle, or in scheduled mode where
                        // runCount stays 0, the chain continues so stored data still gets
                        // uploaded.
                        if (scannedDevices.size() == 0 && runCount > 0) {
                            currentStep = ProcessStep.reschedule;
                        } else {
                            currentStep = ProcessStep.downloadDeviceData;
                        }
                        break;
                    case downloadDeviceData:
                        // activeDevice is cleared between device phases so later status text no
                        // longer carries the previous device's serial.
                        activeDevice = null;
                        currentStep = ProcessStep.downloadwellingtondata;
                        break;
                    case downloadwellingtondata:
                        activeDevice = null;
                        currentStep = ProcessStep.uploadwellingtondata;
                        break;
                    case uploadwellingtondata:
                        activeDevice = null;
                        currentStep = ProcessStep.uploadDeviceData;
                        break;
                    case uploadDeviceData:
                        activeDevice = null;
                        currentStep = ProcessStep.uploadPings;
                        break;
                    case uploadPings:
                        currentStep = ProcessStep.uploadImages;
                        break;
                    case uploadImages:
                        currentStep = ProcessStep.uploadFactorySetupData;
                        break;
                    case uploadFactorySetupData:
                        // The user location step runs only when the GPS preference is on;
                        // otherwise the chain goes straight to checkForUpdate.
                        if (SPreferences.getUseGPSService(getApplicationContext()))
                            currentStep = ProcessStep.uploadUserLocation;
                        else
                            currentStep = ProcessStep.checkForUpdate;
                        break;
                    case uploadUserLocation:
                        currentStep = ProcessStep.checkForUpdate;
                        break;
                    case checkForUpdate:
                        currentStep = ProcessStep.reschedule;
                        // runCount only grows in continuous mode; scheduled mode keeps it at 0 so
                        // every cycle runs all steps.
                        if (SPreferences.getRunContinuously(getApplicationContext()))
                            runCount++;
                        else
                            runCount = 0;
                        break;
                    case reschedule:
                        currentStep = ProcessStep.idle;
                        break;
                }
                // Posted rather than run inline, so each step starts from its own handler message
                // after the current one returns.
                mHandler.post(executeCurrentStep);
            }
        }
    };

    /**
     * Starts the work for currentStep. Each case either posts nextStep itself or starts async work
     * whose callback posts it later; a case that does neither leaves the chain to the watchdog.
     */
    private Runnable executeCurrentStep = new Runnable() {
        public void run() {
            MyBugfender.Log.d(TAG, "executeCurrentStep > " + currentStep.toString());
            // Refreshed at each step start so a long chain of quick steps never looks stalled to
            // startThread.
            lastActivity = Calendar.getInstance();
            sendUpdate("Moving to step: " + currentStep.toString(), true);
            switch (currentStep) {
                case idle:
                    // Stops the service when no user name or password is stored, the user logged
                    // out, or service mode is off. stopSelf leads to onDestroy, which clears
                    // running and empties the handler queue, so nothing further runs.
                    if (TextUtils.isEmpty(SPreferences.getUserName(UploadDataService.this)) || TextUtils.isEmpty(SPreferences.getPassword(UploadDataService.this)) || SPreferences.getIsLogout(UploadDataService.this) || !SPreferences.getRunAsService(UploadDataService.this)) {
                        stopSelf();
                        break;
                    }
                    // A fresh SmartDeviceManager per cycle drops any connection or command state
                    // left from the previous one.
                    if (connectionManager != null) {
                        connectionManager.onDestroy();
                        connectionManager = null;
                    }
                    connectionManager = new SmartDeviceManager(UploadDataService.this, UploadDataService.this);
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute");
                    break;
                case scanDevices:
                    // The shared scan record list is cleared so the new scan starts from an empty
                    // view.
                    Common.clearVirtualHubList();
                    if (isBluetoothOn()) {
                        // While scanning, location updates use a 100 ms minimum interval so found
                        // devices get a current position; onScanFinished sets it back to 5000.
                        if (getLocationUtils != null && (getLocationUtils.getLocationManager_Status())) {
                            MyBugfender.Log.d(TAG,"LocationUpdateRequest Call In executeCurrentStep");
                            getLocationUtils.setLocationMinTime(100);//User Current Location For Scan
                            getLocationUtils.LocationUpdateRequest();
                        }
                        if (mScanner != null) {
                            // Scan length comes from Common and only whitelisted devices are
                            // reported; the step resumes in onScanFinished, which posts nextStep.
                            mScanner.startScanDevice(Common.getVHScanTimeOut(getApplicationContext()), true, ScanType.WhitelistDevices);
                        }
                    } else {
                        sendUpdate("Skipping " + currentStep + ": Bluetooth not available", true);
                        mHandler.post(nextStep);
                        MyBugfender.Log.d(TAG, "Next Step Execute");
                    }
                    break;
                case updateDeviceList:
                    // With nothing scanned, a bare hub ping is sent at most once an hour in
                    // continuous mode and at most once a day otherwise. Example: continuous mode,
                    // last ping 50 minutes ago, so 3,000,000 ms is below 3,600,000 and the step is
                    // skipped.
                    if (scannedDevices.size() == 0) {
                        if (SPreferences.getRunContinuously(getApplicationContext())) {
                            if (lastPingDataSaveTime == 0 || (Math.abs(System.currentTimeMillis() - lastPingDataSaveTime) > 60 * 60 * 1000)) {
                                lastPingDataSaveTime = System.currentTimeMillis();
                                uploadVHPing();
                            } else {
                                sendUpdate("Skipping " + currentStep + ": No device found in scanning.", true);
                                mHandler.post(nextStep);
                                MyBugfender.Log.d(TAG, "Next Step Execute");
                            }
                        } else if (lastPingDataSaveTime != 0 && (Math.abs(System.currentTimeMillis() - lastPingDataSaveTime) < (24 * 60 * 60 * 1000))) {
                            sendUpdate("Skipping " + currentStep + ": No device found in scanning.", true);
                            mHandler.post(nextStep);
                            MyBugfender.Log.d(TAG, "Next Step Execute");
                        } else {
                            lastPingDataSaveTime = System.currentTimeMillis();
                            uploadVHPing();
                        }
                    } else {
                        // With devices found, the device list upload also brings back queued
                        // commands, and ParseDeviceList posts nextStep when it finishes.
                        callSaveLoadDeviceList();
                    }
                    break;
                case downloadDeviceData:
                    if (isBluetoothOn()) {
                        // Index restarts at 0 each cycle; startDownloadDeviceData rebuilds both
                        // device lists from the scan before the first connect.
                        currentDeviceIndex = 0;
                        startDownloadDeviceData();
                    } else {
                        sendUpdate("Skipping " + currentStep + ": Bluetooth not available", true);
                        mHandler.post(nextStep);
                        MyBugfender.Log.d(TAG, "Next Step Execute");
                    }
                    break;
                case downloadwellingtondata:
                    if (isBluetoothOn()) {
                        currentWellingtonDeviceIndex = 0;
                        // The index is reset before the check so a later cycle never starts in the
                        // middle of the list.
                        if (validWellingtonDevices.size() > 0) {
                            mHandler.post(downloadWellingtonData);
                        } else {
                            sendUpdate("Skipping due to no WellingtonDevice available", true);
                            mHandler.post(nextStep);
                        }
                    } else {
                        sendUpdate("Skipping " + currentStep + ": Bluetooth not available", true);
                        mHandler.post(nextStep);
                        MyBugfender.Log.d(TAG, "Next Step Execute");
                    }
                    break;
                case uploadwellingtondata:
                    // Reset so each cycle allows one retry before the JSON upload step gives up.
                    FailureWellingtonDeviceDataSkipCount = 0;
                    callUploadWellingtonDeviceData();
                    break;
                case uploadDeviceData:
                    // Empty list and zeroed counters make UploadDeviceData reload every stored
                    // data row for this step.
                    resetUploadDeviceDataVariable();
                    callUploadDeviceData();
                    break;
                case uploadPings:
                    callSaveLoadDeviceListWithFWVersion();
                    break;
                case uploadImages:
                    uploadImages();
                    break;
                case uploadFactorySetupData:
                    uploadFactorySetupData();
                    break;
                case uploadUserLocation:
                    // The current location is stored first so it is part of this upload.
                    SaveUserLocation();
                    uploadUserLocation();
                    break;
                case checkForUpdate:
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute");
                    break;
                case reschedule:
                    // The per-cycle manager is released here; the idle step builds a new one.
                    if (connectionManager != null) {
                        connectionManager.onDestroy();
                        connectionManager = null;
                    }
                    // Continuous mode with Bluetooth restarts at once through idle; while a DFU is
                    // in progress startThread is retried after two minutes instead; otherwise the
                    // chain waits one service frequency.
                    if (SPreferences.getRunContinuously(getApplicationContext()) && isBluetoothOn()) {
                        if (remoteCommandUtils.isDfuInProgress) {
                            // currentStep stays reschedule here, so startThread keeps waiting
                            // until the chain is idle or lastActivity is over ten minutes old.
                            mHandler.postDelayed(startThread, 120000);
                        } else {
                            mHandler.post(nextStep);
                            MyBugfender.Log.d(TAG, "Next Step Execute");
                        }
                    } else {
                        // Set to idle now so the delayed startThread sees an idle chain and starts
                        // at once.
                        currentStep = ProcessStep.idle;
                        mHandler.postDelayed(startThread, getServiceFrequency());
                    }
                    sendUpdate("Waiting for next execution", true);
                    break;
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyBugfender.Log.d(TAG, "onStartCommand");
        if ((!SPreferences.getRunAsService(getApplicationContext())) || running) {
            try {
                wakeLock.release();
            } catch (Throwable e) {
            }
        } else {
            // Acquired before running is set, so the first cycle already runs with the CPU held
            // awake.
            wakeLock.acquire();
            running = true;
            sendUpdate("Service scheduled", true);
            // Runs synchronously on the calling thread; startThread then posts the first step to
            // the handler.
            startThread.run();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        MyBugfender.Log.d(TAG, "onDestroy");
        try {
            StopParseDeviceList();

            try {
                // Nulled after release so a second teardown fails inside the try and is ignored.
                wakeLock.release();
                wakeLock = null;
            } catch (Throwable e) {
            }

            if (getLocationUtils != null) {
                getLocationUtils.onDestroy();
            }

            if(wellingtonUtils != null){
                wellingtonUtils.onDestroy();
            }

            running = false;
            if (mScanner != null) {
                mScanner.stopScanDevice();
                mScanner.onDestroy();
            }
            if (connectionManager != null) {
                connectionManager.onDestroy();
            }
            if (mHandler != null) {
                // A null token removes all callbacks and messages, including queued steps and
                // pending cancelCommand timers.
                mHandler.removeCallbacksAndMessages(null);
            }
            activeDevice = null;
            sendUpdate("Service stopped", true);

            // false keeps the last notification visible after the service leaves foreground state.
            stopForeground(false);

            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sends the current time in the format the connected device expects; the SET_REAL_TIME_CLOCK
     * reply in onCommandData then sets the final status and disconnects.
     */
    private void setDeviceTime() {
        MyBugfender.Log.d(TAG, "setDeviceTime");
        if (connectionManager != null) {
            sendUpdate("Setting clock", true);
            byte[] output = SmartDeviceUtils.getCurrentTimeUtc(connectionManager.getDevice());
            executeCommand(Commands.SET_REAL_TIME_CLOCK, output, defaultCommandTimeout);
        }
    }

    /**
     * Runs on its own thread so sound and vibration never block the handler; each part is gated by
     * its own preference and any failure is only logged.
     */
    private void Vibrate() {
        MyBugfender.Log.d(TAG, "Vibrate");
        Thread vibrateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (SPreferences.getUseNotificationVibration(getApplicationContext())) {
                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (vibrator != null && vibrator.hasVibrator()) {
                            // A 30 ms pulse, used when a device's clock reply arrives.
                            vibrator.vibrate(30);
                        }
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                }

                if (SPreferences.getUseNotificationSound(getApplicationContext())) {
                    try {
                        Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        if (ringtone != null) {
                            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), ringtone);
                            r.play();
                        }
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                }
            }
        });
        vibrateThread.start();
    }

    /**
     * Removes the pending timeout first so it cannot fire during teardown. With no manager it
     * calls onDisconnect(null) directly so the device loop still advances.
     */
    private void disconnect() {
        MyBugfender.Log.d(TAG, "disconnect");
        try {
            mHandler.removeCallbacks(cancelCommand);
            sendUpdate("Disconnecting..", true);
            if (connectionManager != null) {
                connectionManager.disconnect(false);
            } else {
                // A null device skips the Disconnected message in onDisconnect but still lets it
                // move to the next device.
                onDisconnect(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Boolean isBluetoothOn() {
        return (BluetoothUtils.isBluetoothLeSupported(getApplicationContext()) && BluetoothUtils.isBluetoothOn(getApplicationContext()));
    }

    private PendingIntent getHomePendingIntent() {
        // Creates an intent from.
        Intent NotificationIntent = new Intent(getApplicationContext(), HomeActivity.class);

        NotificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Creates a PendingIntent from the activity intent you created and sets that to the Intent that starts when the user clicks the notification.
        NotificationIntent.putExtra("key_vh",true);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent whose extras are refreshed.
        return PendingIntent.getActivity(getApplicationContext(), 0, NotificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Posted to the handler so the notification and the shared status lists change on the main
     * thread. The text is the active serial, a colon and the message, with an empty serial when no
     * device is active.
     */
    private void showUpdateMessage(final String message, final boolean uploadOnBugfender) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String text = "" + ((activeDevice == null) ? "" : activeDevice.getSerialNumber()) + ":" + message;
                // When uploadOnBugfender is true the text goes to the log, with the app version in
                // front when it is known.
                if(uploadOnBugfender){
                    String curVersion = AppInfoUtils.getAppVersion(UploadDataService.this);
                    if(!TextUtils.isEmpty(curVersion))
                        MyBugfender.Log.d(TAG, "Application Version: "+curVersion+": "+text);
                    else
                        MyBugfender.Log.d(TAG, text);
                }
                Date currentTime;
                if (mNotificationBuilder == null) {
                    mNotificationBuilder = new NotificationCompat.Builder(UploadDataService.this);
                    mNotificationBuilder.setContentInfo("VirtualHub Service");
                    mNotificationBuilder.setSmallIcon(R.drawable.ic_launcher1);
                }
                if (activeDevice != null) {
                    mNotificationBuilder.setContentTitle("" + activeDevice.getAddress());
                } else {
                    // A null title clears the previous device address once no device is active.
                    mNotificationBuilder.setContentTitle(null);
                }
                currentTime = Calendar.getInstance().getTime();
                // Example: at 14:05:09 with serial AB12 and message Disconnected, the content text
                // is 14:05:09 AB12:Disconnected.
                mNotificationBuilder.setContentText(dateFormatter.format(currentTime) + " " + text).setNumber(++notificationCount);
                // After the count passes 10000 it resets to 0, so the next message shows 1.
                if (notificationCount > 10000) {
                    notificationCount = 0;
                }
                // Zero maximum removes any progress bar left by NotificationProgressUpdate.
                mNotificationBuilder.setProgress(0, 0, false);
                mNotificationBuilder.setContentIntent(getHomePendingIntent());
                // Calling startForeground for each message keeps the service in the foreground and
                // replaces notification id 1 in place.
                startForeground(1, mNotificationBuilder.build());
                Common.addToMessageList("UploadDataService", currentTime, text);
                Common.updateVirtualHubStatus(dateFormatter.format(currentTime) + " " + text);
                // The per-device status also gets the message, without the time stamp.
                if (activeDevice != null)
                    updateVirtualHubStatus(activeDevice, message);
                // At idle the shared status view is reset after the message is added.
                if (currentStep == ProcessStep.idle) {
                    Common.resetVirtualHubStatus();
                }
            }
        });
    }

    /**
     * Every call refreshes lastActivity, which feeds the startThread watchdog. Four exact texts
     * also set finalStatus and push a device status for activeDevice; any other text only updates
     * the notification and message lists.
     */
    public void sendUpdate(String text, boolean uploadOnBugfender) {
        lastActivity = Calendar.getInstance();
        if (!TextUtils.isEmpty(text)) {
            // Matching is exact and case-sensitive, so Connecting without the three dots, or a
            // sentence made from the enum, falls through to a plain message.
            if (text.equals("Connecting...")) {
                finalStatus = FinalStatus.Connecting;
                showUpdateMessage(text, uploadOnBugfender);
                updateFinalStatus(activeDevice, null);
                return;
            } else if (text.equals("Connection Failed")) {
                finalStatus = FinalStatus.ConnectionFailed;
                showUpdateMessage(text, uploadOnBugfender);
                updateFinalStatus(activeDevice, null);
                return;
            } else if (text.equals("Password Wrong")) {
                finalStatus = FinalStatus.PasswordWrong;
                showUpdateMessage(text, uploadOnBugfender);
                updateFinalStatus(activeDevice, null);
                return;
            } else if (text.equals("Forced To Disconnect")) {
                finalStatus = FinalStatus.ForcedToDisconnect;
                showUpdateMessage(text, uploadOnBugfender);
                updateFinalStatus(activeDevice, null);
                return;
            }
        }
        showUpdateMessage(text, uploadOnBugfender);
    }

    /**
     * Splits the scan into validDevices and validWellingtonDevices, skipping any device whose RSSI
     * is below the preference range. Example: range -80, a device at -90 is reported
     * SkippedDueToDistance, a device at -70 is kept. Device types other than these two are dropped
     * without a message.
     */
    private void startDownloadDeviceData() {
        MyBugfender.Log.d(TAG, "startDownloadDeviceData");
        SqLiteAssetModel assetModel = new SqLiteAssetModel();
        assetModel.list(UploadDataService.this);
        // New lists rather than cleared ones, so code still holding the old lists is not changed
        // under it.
        validDevices = new ArrayList<SmartDevice>();
        validWellingtonDevices = new ArrayList<SmartDevice>();

        for (SmartDevice smartDevice : scannedDevices) {
            if(smartDevice.getBLEType() == SmartDevice.BLETYPE.SMART_DEVICE)
            {
                if (smartDevice.getRssi() < SPreferences.getRSSIRange(this))
                {
                    finalStatus = FinalStatus.SkippedDueToDistance;
                    sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true);
                    updateFinalStatus(smartDevice, null);
                }
                else{
                    // Smart devices get their BLE password now, before a connect needs it.
                    smartDevice.setPassword(Utils.getBLEPassword(getApplicationContext(), smartDevice.getAddress(), null));
                    validDevices.add(smartDevice);
                }
            }
            else if(smartDevice.getBLEType() == SmartDevice.BLETYPE.WELLINGTON_DEVICE){
                if (smartDevice.getRssi() < SPreferences.getRSSIRange(this))
                {
                    finalStatus = FinalStatus.SkippedDueToDistance;
                    sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true);
                    updateFinalStatus(smartDevice, null);
                }
                else{
                    validWellingtonDevices.add(smartDevice);
                }
            }
        }

        // Posted, not run, so the new lists are in place before the first connection.
        mHandler.post(downloadDeviceData);
    }

    /**
     * Starts ParseDeviceList only when none is running, so a second reply that arrives while
     * parsing is dropped. If starting fails, the step advances at once.
     */
    private void callParseDeviceList(final byte[] outputResponse) {
        MyBugfender.Log.d(TAG, "callParseDeviceList");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (parseDeviceList == null) {
                        parseDeviceList = new ParseDeviceList(outputResponse);
                        // From API 11 the task runs on the shared thread pool so it is not queued
                        // behind other AsyncTasks.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            parseDeviceList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "Parsing device list");
                        else
                            parseDeviceList.execute("Parsing device list");
                    }

                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute");
                }
            }
        });
    }

    /**
     * Clearing isParseDeviceListStop makes the parse loop exit at its next check; cancel(true)
     * also interrupts the worker thread.
     */
    private void StopParseDeviceList() {
        MyBugfender.Log.d(TAG, "StopParseDeviceList");
        if (parseDeviceList != null) {
            isParseDeviceListStop = false;
            if (!parseDeviceList.isCancelled()) {
                parseDeviceList.cancel(true);
                parseDeviceList = null;
            }
        }
    }

    /**
     * Reference to the running parse task, null when none; set on the handler thread and cleared
     * in onPostExecute or StopParseDeviceList.
     */
    private ParseDeviceList parseDeviceList = null;
    /**
     * True means parsing may continue: set in onPreExecute, and both loops run only while it stays
     * true. volatile so the worker thread sees a change made on the main thread.
     */
    private volatile boolean isParseDeviceListStop = false;

    /**
     * Reads the server's reply to the device list upload: a stream of packets, each starting with
     * a type byte, and stores the queued device commands it contains in SQLite.
     */
    private class ParseDeviceList extends AsyncTask<String, String, Boolean> {

        private byte[] output = null;

        ParseDeviceList(byte[] outputResponse) {
            output = outputResponse;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            isParseDeviceListStop = true;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                SqLiteAssetModel.clearPasswords(UploadDataService.this);
                BinaryReader stream = new BinaryReader(output);
                // Logs how many bytes remain before the first packet; an empty reply skips the
                // loop and returns true.
                MyBugfender.Log.d(TAG, "ParseDeviceList Record available = " + stream.available());
                while (stream.available() > 0 && isParseDeviceListStop) {
                    // Types without a case consume only their type byte, so the loop reads the
                    // very next byte as a new type.
                    int packetType = stream.read();
                    switch (packetType) {
                        case 5: //Android Time
                            long androidUnixTime = stream.readLong();
                            // Accepted only within ten minutes, 600000 ms, of the phone clock.
                            // Example: phone 1,000,000,000 ms and packet 1,000,300,000 ms differ
                            // by 300000, so the value is kept; a difference of 700000 stores 0.
                            if (Math.abs(System.currentTimeMillis() - androidUnixTime) < (10 * 60 * 1000)) {
                                androidDeviceTimeVerifiedOn = androidUnixTime;
                            } else {
                                androidDeviceTimeVerifiedOn = 0;
                            }
                            break;
                        case 2: //Command Data
                            // Count comes from the stream as a word; every row of this packet is
                            // written inside one transaction.
                            int commandCount = stream.readWord();
                            SQLiteDatabase db = SQLiteHelper.getWritableDatabaseInstance(getApplicationContext());
                            // One transaction for the whole packet keeps a partial command list
                            // from being stored when a record fails to read.
                            db.beginTransaction();
                            try {
                                for (int i = 0; i < commandCount && isParseDeviceListStop; i++) {
                                    SqLiteDeviceCommand queueDeviceCommand = new SqLiteDeviceCommand();
                                    SqLiteDeviceCommand deviceCommand = null;

                                    //Validate command for smart device command id if any record exist in local db
                                    int sDeviceCommandId = stream.readInt32BE();
                                    String where = " SmartDeviceCommandId = ?";
                                    // Lookup by server command id decides whether the row reuses
                                    // an existing local id and ExecutedAt, or is saved with id 0.
                                    List<SqLiteDeviceCommand> smDeviceCommandList = queueDeviceCommand.load(getApplicationContext(), where, new String[]{Integer.toString(sDeviceCommandId)});
                                    if (smDeviceCommandList.size() > 0)
                                        deviceCommand = smDeviceCommandList.get(0);

                                    long id = (deviceCommand != null) ? deviceCommand.getId() : 0;
                                    long executedAt = deviceCommand != null ? deviceCommand.getExecutedAt()
                                            : 0;
                                    byte[] commandBytes;
                                    if (smDeviceCommandList.size() > 0 && deviceCommand != null) {
                                        queueDeviceCommand.setSmartDeviceCommandId(sDeviceCommandId);
                                        // Record layout after the id: a 6-byte MAC read as hex,
                                        // one length byte, then that many command bytes. Example:
                                        // a length byte of 6 reads the next six bytes as the
                                        // command.
                                        queueDeviceCommand.setMacAddress(stream.readHex(6));
                                        commandBytes = new byte[stream.read()];
                                        stream.read(commandBytes);
                                        queueDeviceCommand.setCommandBytes(commandBytes);
                                        queueDeviceCommand.setModifiedByUserId(0);
                                        queueDeviceCommand.setExecutedAt(executedAt);
                                        queueDeviceCommand.setId(id);
                                        queueDeviceCommand.save(UploadDataService.this, db);
                                    } else {
                                        queueDeviceCommand.setSmartDeviceCommandId(sDeviceCommandId);
                                        queueDeviceCommand.setMacAddress(stream.readHex(6));
                                        commandBytes = new byte[stream.read()];
                                        stream.read(commandBytes);
                                        queueDeviceCommand.setCommandBytes(commandBytes);
                                        queueDeviceCommand.setModifiedByUserId(0);
                                        // For a new row executedAt is 0, so ExecutedAt is set to
                                        // 0.
                                        if (executedAt == 0)
                                            queueDeviceCommand.setExecutedAt(0);
                                        queueDeviceCommand.setId(id);
                                        queueDeviceCommand.save(UploadDataService.this, db);
                                    }
                                }
                                // Reached only when every record was read; an exception skips it,
                                // so endTransaction rolls back the whole packet and the task
                                // returns false.
                                db.setTransactionSuccessful();
                            } catch (Exception e) {
                                MyBugfender.Log.e(TAG, e);
                                return false;
                            } finally {
                                db.endTransaction();
                            }
                            break;
                    }
                }
                return true;
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
            return false;
        }

        /**
         * Advances the chain whatever the result, then clears the task reference so
         * callParseDeviceList can start a new one next cycle.
         */
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            lastActivity = Calendar.getInstance();
            if (currentStep != ProcessStep.updateDeviceList) {
                MyBugfender.Log.e(TAG, "Invalid step");
            }
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute");
            isParseDeviceListStop = false;
            parseDeviceList = null;
        }
    }

    @Override
    public void onConnectionStateChanged(SmartDevice smartDevice, boolean IsDataDownloaded, boolean isConnected, boolean IsConnectionFailed) {
        try {
            MyBugfender.Log.d(TAG, "onConnectionStateChanged");
            lastActivity = Calendar.getInstance();
            if (isConnected) {
                finalStatus = FinalStatus.Connecting;
                sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true);
                updateFinalStatus(smartDevice, null);
                // Returning here leaves the index in place; the session reports again when it
                // ends.
                return;
            } else if (IsConnectionFailed) {
                finalStatus = FinalStatus.ConnectionFailed;
                sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true);
                updateFinalStatus(smartDevice, null);
                // Example: attempts at 3 becomes 4 and the same device is tried again; the next
                // failure finds 4, not below 4, so the count and MAC reset and the index advances
                // below.
                if(LastMacAddress.equals(smartDevice.getAddress())){
                    if(WellingtonReconnectAttempts < WELLINGTON_MAX_ATTEMPTS){
                        WellingtonReconnectAttempts++;
                        sendUpdate("Connection Retry "+WellingtonReconnectAttempts+" Time", true);
                        // The retry reuses the same index; downloadWellingtonData sees
                        // LastMacAddress already set and keeps the count.
                        mHandler.post(downloadWellingtonData);
                        return;
                    }
                    WellingtonReconnectAttempts = 0;
                    LastMacAddress = "";
                }
                else {
                    WellingtonReconnectAttempts = 0;
                    LastMacAddress = "";
                }

            } else if (IsDataDownloaded) {
                finalStatus = FinalStatus.DataDownloaded;
                sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true);
                updateFinalStatus(smartDevice, null);
            } else {
                finalStatus = FinalStatus.SkippedNoData;
                sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true);
                updateFinalStatus(smartDevice, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after a failure with no retries left, downloaded data or no data; clearing
        // LastMacAddress lets the next device start its own count.
        LastMacAddress = "";
        currentWellingtonDeviceIndex++;
        mHandler.post(downloadWellingtonData);
    }

    @Override
    public void onWellingtonCoolerMessage(SmartDevice smartDevice, SCSProcessingEvent message, String ExceptionMessage) {
        lastActivity = Calendar.getInstance();
        if((message != null) && (smartDevice != null)) {
            String devicename = smartDevice.getName();
            finalStatus = FinalStatus.Connecting;
            if(TextUtils.isEmpty(devicename)){
                sendUpdate(message.getProcessingEventDescription(), true);
            }else{
                sendUpdate(message.getProcessingEventDescription().replace(devicename,""), true);
            }
            updateFinalStatus(smartDevice, null);
        }else if((ExceptionMessage != null) && (smartDevice != null)){
            String devicename = smartDevice.getName();
            finalStatus = FinalStatus.Connecting;
            if(TextUtils.isEmpty(devicename)){
                sendUpdate(ExceptionMessage, true);
            }else{
                sendUpdate(ExceptionMessage.replace(devicename,""), true);
            }
            updateFinalStatus(smartDevice, null);
        }
    }

    /**
     * Retry count for the current MAC; reset whenever a new device starts or retries run out.
     */
    private int WellingtonReconnectAttempts =0;
    /**
     * MAC whose retries are counted; null or empty means the next device starts fresh.
     */
    private String LastMacAddress = null;

    /**
     * Connects to validWellingtonDevices at currentWellingtonDeviceIndex after dropping any BLE
     * session left on connectionManager; results come back through onConnectionStateChanged. Past
     * the end of the list, without a manager, or on an exception, the step advances.
     */
    private Runnable downloadWellingtonData = new Runnable() {
        public void run() {
            MyBugfender.Log.d(TAG, "downloadWellingtonData");
            try {
                if (connectionManager != null) {
                    // Any open BLE session is closed before a connection of the other device type
                    // starts.
                    if (!connectionManager.isDisconnected()) {
                        connectionManager.disconnect(false);
                    }
                    int WellingtoncoolerCount = validWellingtonDevices.size();
                    if (WellingtoncoolerCount > currentWellingtonDeviceIndex) {
                        lastActivity = Calendar.getInstance();

                        SmartDevice item = validWellingtonDevices.get(currentWellingtonDeviceIndex);
                        activeDevice = item;
                        if (activeDevice != null) {
                            finalStatus = FinalStatus.Connecting;
                            sendUpdate("Connecting...", true);

                            // Set only when empty, so retries keep counting against the same MAC
                            // while a new device resets the count.
                            if(TextUtils.isEmpty(LastMacAddress)) {
                                LastMacAddress = activeDevice.getAddress();
                                WellingtonReconnectAttempts = 0;
                            }

                            WellingtonPreference wellingtonPreference = new WellingtonPreference();
                            // The per-device timestamp, looked up by the MAC that
                            // WellingtonPreference derives from the device name, is passed to
                            // Connect.
                            long LastEventsAndStatsTimestamp = wellingtonPreference.getLastEventsAndStatsTimestamp(getApplicationContext(), wellingtonPreference.getMACAddress(item.getName()));
                            wellingtonUtils.Connect(activeDevice,LastEventsAndStatsTimestamp);
                            // Returning leaves the step open until onConnectionStateChanged posts
                            // this runnable again.
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
            // Cleared so later messages carry no serial.
            activeDevice = null;
            if (currentStep != ProcessStep.downloadwellingtondata) {
                MyBugfender.Log.e(TAG, "Invalid step");
            }
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute");

        }
    };

    private int FailureWellingtonDeviceDataSkipCount = 0;
    /**
     * Processes validDevices at currentDeviceIndex. A device with no remote commands and no event
     * or image data flagged is skipped; otherwise it is connected and onConnect takes over. Once
     * the index passes the end, or without a manager, the step advances.
     */
    private Runnable downloadDeviceData = new Runnable() {
        public void run() {
            if (connectionManager != null) {
                MyBugfender.Log.d(TAG, "downloadDeviceData currentDeviceIndex : " + currentDeviceIndex);
                // Any session still open from the previous device is closed before the next
                // connect.
                if (!connectionManager.isDisconnected()) {
                    connectionManager.disconnect(false);
                }
                int coolerCount = validDevices.size();
                if (currentDeviceIndex < coolerCount) {
                    lastActivity = Calendar.getInstance();

                    SmartDevice item = validDevices.get(currentDeviceIndex);
                    activeDevice = item;
                    if (activeDevice != null) {
                        // Loads the commands queued for this MAC so the skip test and onConnect
                        // see the current count.
                        remoteCommandUtils.fetchAllRemoteCommandList(activeDevice.getAddress());
                        if (remoteCommandUtils.getRemoteCommandsCount() <= 0 && !item.isEventDataAvailable() && !item.isImageDataAvailable()) {
                            //Device not have any event data and image
                            finalStatus = FinalStatus.SkippedNoData;
                            sendUpdate(Utils.properCaseToSentence(finalStatus.toString()),true);
                            updateFinalStatus(item, null);
                            currentDeviceIndex++;
                            MyBugfender.Log.d(TAG, "downloadDeviceData SkippedNoData currentDeviceIndex : " + currentDeviceIndex);
                            // Re-posted rather than looped, so each skipped device is its own
                            // handler message.
                            mHandler.post(downloadDeviceData);
                        } else {
                            if (connectionManager != null) {
                                connectionManager.connect(activeDevice);
                            }
                        }
                        // Returning leaves the step open; onDisconnect later advances the index
                        // and posts this runnable again.
                        return;
                    }
                }
            }
            if (currentStep != ProcessStep.downloadDeviceData) {
                MyBugfender.Log.e(TAG, "Invalid step");
            }
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute");
        }
    };
    //Upload device or Wellington with variable
    private List<SqLiteDeviceData> uploadDeviceDatalist = new ArrayList<SqLiteDeviceData>();
    /**
     * Position in uploadDeviceDatalist of the stored data row sent next; each request carries one
     * row.
     */
    private int UploadDeviceDataIndex = 0;
    /**
     * Consecutive failures on the current row; the second one skips the row.
     */
    private int FailureSkipCount = 0;
    /**
     * Last command sent, read by cancelCommand for its message and by onDisconnect to decide
     * whether events were being read.
     */
    private Commands mCurrentCommand = null;

    /**
     * Timeout set by executeCommand and the progress callbacks. Unless remoteCommandUtils handles
     * the timeout of this command, the device is disconnected, and onDisconnect then moves on to
     * the next one.
     */
    public Runnable cancelCommand = new Runnable() {
        public void run() {
            MyBugfender.Log.d(TAG, "cancelCommand");
            sendUpdate((mCurrentCommand == null) ? "cancelCommand" : mCurrentCommand.toString() + ": Timed out", true);
            if (!remoteCommandUtils.isCancelCommand(mCurrentCommand)) {
                disconnect();
            }
        }
    };

    /**
     * Per-device flags, reset in onConnect: an Available flag means the device reported that kind
     * of data, a Downloaded flag means it was saved. setDeviceStatus combines all four into the
     * final status.
     */
    private boolean IsImageAvailable = false;
    private boolean IsImageDownloaded = false;
    private boolean IsEventDataAvailable = false;
    private boolean IsEventDataDownloaded = false;

    /**
     * Upload device data
     */
    private class UploadDeviceData extends AsyncTask<String, String, Boolean> {

        /**
         * Payload of one request: hub MAC, then optional sections each led by a type byte: 7 for
         * installation data, 12 for hub info, 3 for command results and 1 for one stored data row.
         */
        private ByteArrayOutputStream toUpload = new ByteArrayOutputStream();
        private List<SqLiteDeviceCommand> commandResponse = new ArrayList<SqLiteDeviceCommand>();
        private List<SqLiteDeviceAssetModel> deviceAsset = new ArrayList<SqLiteDeviceAssetModel>();
        private Context context = UploadDataService.this.getApplicationContext();
        private SqLiteDeviceData sqLiteDeviceData = null;

        @Override
        protected Boolean doInBackground(String... params) {
            lastActivity = Calendar.getInstance();
            try {
                // Data rows are listed once per step; later runs reuse the list and only move
                // UploadDeviceDataIndex.
                if (uploadDeviceDatalist != null && uploadDeviceDatalist.size() == 0) {
                    uploadDeviceDatalist = new SqLiteDeviceData().list(this.context);
                }
                SqLiteDeviceCommand sqLiteDeviceCommand = new SqLiteDeviceCommand();
                // Command results and assets are reloaded on every run; rows deleted after a
                // successful upload drop out, so each is sent until a request succeeds.
                commandResponse = sqLiteDeviceCommand.load(this.context, "ExecutedAt > 0");
                SqLiteDeviceAssetModel sqLiteDeviceAssetModel = new SqLiteDeviceAssetModel();
                deviceAsset = sqLiteDeviceAssetModel.list(this.context);

                toUpload.write(hubMacAddressHex);
                int installationData = deviceAsset.size();
                if (installationData > 0) {
                    sendUpdate("Uploading installation data", true);
                    toUpload.write((byte) 7);
                    // Count as UInt16, then for each asset its serial string and the device serial
                    // parsed as an int and written as UInt32; a non-numeric serial throws and
                    // fails this run.
                    BinaryReader.writeUInt16(toUpload, installationData);
                    for (int i = 0; i < installationData; i++) {
                        SqLiteDeviceAssetModel installationInfo = deviceAsset.get(i);
                        BinaryReader.writeString(toUpload, installationInfo.getAssetSerialNo());
                        BinaryReader.writeUInt32(toUpload, (long) Integer.parseInt(installationInfo.getSmartDeviceSerialNo()));
                    }
                }

                // Hub info is added only when the last scan found nothing; on its own it does not
                // trigger an upload in onPostExecute.
                if (scannedDevices.size() == 0) {
                    double lat = GetLocationUtils.getLatitude(getApplicationContext());
                    double lng = GetLocationUtils.getLongitude(getApplicationContext());
                    String phoneModel = Build.MODEL;
                    String opSys = Build.VERSION.RELEASE;
                    String userName = SPreferences.getUserName(this.context);

                    toUpload.write(12);
                    BinaryReader.writeString(toUpload, version);
                    BinaryReader.writeDouble(toUpload, lat);
                    BinaryReader.writeDouble(toUpload, lng);
                    BinaryReader.writeString(toUpload, userName);
                    BinaryReader.writeString(toUpload, phoneModel);
                    BinaryReader.writeString(toUpload, opSys);
                    // Battery level and charger state follow as single bytes.
                    toUpload.write(Utils.getBatteryLevel(this.context));
                    toUpload.write(Utils.isChargerConnected(this.context));

                }

                int commandDataSize = commandResponse.size();
                if (commandDataSize > 0) {
                    sendUpdate("Uploading command execution data", true);
                    toUpload.write((byte) 3);
                    BinaryReader.writeUInt16(toUpload, commandDataSize);
                    for (SqLiteDeviceCommand cmd : commandResponse) {
                        String MacAddress = cmd.getMacAddress();
                        // A missing MAC is sent as six zero bytes so every record keeps the same
                        // layout.
                        if(MacAddress == null || MacAddress.length() == 0)
                            MacAddress = "00:00:00:00:00:00";
                        toUpload.write(Utils.hexToBytes(MacAddress));
                        BinaryReader.writeUInt32(toUpload, cmd.getSmartDeviceCommandId());
                        BinaryReader.writeUInt32(toUpload, cmd.getSmartDeviceTypeCommandId());
                        toUpload.write((byte) (cmd.getIsSuccess() ? 1 : 0));
                        BinaryReader.writeUInt32(toUpload, cmd.getExecutedAt());
                        // Value text is passed only for local commands, id 0 or below; commands
                        // from the server pass null.
                        BinaryReader.writeString(toUpload, ((cmd.getSmartDeviceCommandId() > 0) ? null : cmd.getValue()));
                        BinaryReader.writeString(toUpload, cmd.getResult());
                        BinaryReader.writeUInt32(toUpload, cmd.getModifiedByUserId());
                    }
                }

                // Only one stored row goes into each request, chosen by UploadDeviceDataIndex;
                // past the end no data section is written.
                if (uploadDeviceDatalist.size() > 0 && UploadDeviceDataIndex < uploadDeviceDatalist.size()) {
                    sqLiteDeviceData = uploadDeviceDatalist.get(UploadDeviceDataIndex);

                    sendUpdate("Uploading Data ID :" + sqLiteDeviceData.getId() + " MacAddress : " + sqLiteDeviceData.getMacAddress(), true);
                    toUpload.write((byte) 1);
                    toUpload.write(sqLiteDeviceData.getData());
                }
                MyBugfender.Log.d(TAG, "HexData : " + Utils.bytesToHex(toUpload.toByteArray()));

                return true;

            } catch (Exception e) {
                MyBugfender.Log.e(TAG, "Error uploading data", e);
                sendUpdate("Error uploading data " + e.toString(), false);

            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            lastActivity = Calendar.getInstance();
            if (result) {
                if (Utils.isNetworkAvailable(UploadDataService.this)) {
                    try {
                        if ((uploadDeviceDatalist.size() > 0 && UploadDeviceDataIndex < uploadDeviceDatalist.size())
                                || commandResponse.size() > 0
                                || deviceAsset.size() > 0) {
                            // On success the rows just sent are deleted and the index moves on; on
                            // failure the same row is retried once and then skipped.
                            HttpTask task = new HttpTask(Common.harborCredentials, new DeviceDataBinaryUploadTask(UploadDataService.this) {

                                protected void onSuccess(byte[] data) {

                                    try {
                                        //Delete Upload Device Data
                                        lastActivity = Calendar.getInstance();
                                        sendUpdate("Deleting Uploaded Device Data", true);
                                        if (sqLiteDeviceData != null) {
                                            // Deletes use the rows loaded for this request, so
                                            // records added meanwhile are kept for the next round.
                                            sqLiteDeviceData.delete(UploadDeviceData.this.context);
                                        }
                                        for (SqLiteDeviceCommand cmdResponse : commandResponse) {
                                            cmdResponse.delete(UploadDeviceData.this.context);
                                        }
                                        for (SqLiteDeviceAssetModel deviceAssetData : deviceAsset) {
                                            deviceAssetData.delete(UploadDeviceData.this.context);
                                        }
                                    } catch (Exception e) {
                                        MyBugfender.Log.e(TAG, e);
                                    }
                                    if (sqLiteDeviceData != null) {
                                        sendUpdate("Uploading Data ID :" + sqLiteDeviceData.getId() + " MacAddress : " + sqLiteDeviceData.getMacAddress() + " Successfully", true);
                                        DataUploaded(sqLiteDeviceData.getMacAddress(), true, null);
                                    }
                                    // If a data row was sent, the next one follows; otherwise this
                                    // was a commands-only or assets-only round and the step ends.
                                    if (uploadDeviceDatalist.size() > 0 && UploadDeviceDataIndex < uploadDeviceDatalist.size()) {
                                        FailureSkipCount = 0;
                                        UploadDeviceDataIndex++;
                                        callUploadDeviceData();
                                    } else {
                                        mHandler.post(nextStep);
                                        MyBugfender.Log.d(TAG, "Next Step Execute");
                                    }
                                }

                                @Override
                                protected void onFailure(Exception e) {
                                    lastActivity = Calendar.getInstance();
                                    MyBugfender.Log.e(TAG, "Upload data failed", e);
                                    FailureSkipCount++;
                                    MyBugfender.Log.d(TAG, "Failure Skip Count : " + FailureSkipCount);
                                    // Example: the first failure makes the count 1 and retries the
                                    // same row; the second makes it 2, above 1, so the row is
                                    // reported failed and skipped with the count reset.
                                    if (FailureSkipCount > 1) {
                                        if (uploadDeviceDatalist.size() > 0 && UploadDeviceDataIndex < uploadDeviceDatalist.size()) {
                                            if (sqLiteDeviceData != null) {
                                                DataUploaded(sqLiteDeviceData.getMacAddress(), false, null);
                                            }
                                            FailureSkipCount = 0;
                                            UploadDeviceDataIndex++;
                                            callUploadDeviceData();
                                        } else {
                                            if (sqLiteDeviceData != null) {
                                                DataUploaded(sqLiteDeviceData.getMacAddress(), false, null);
                                            }
                                            mHandler.post(nextStep);
                                            MyBugfender.Log.d(TAG, "Next Step Execute");
                                        }
                                    } else {
                                        if (sqLiteDeviceData != null) {
                                            DataUploaded(sqLiteDeviceData.getMacAddress(), false, "Upload Failure Retry " + FailureSkipCount + " Time");
                                        }
                                        // A retry rebuilds the whole payload, so command results
                                        // added meanwhile are included.
                                        callUploadDeviceData();
                                    }
                                }
                            });
                            task.setConnectionTimeout(dataUploadTimeout);
                            // Base URL is chosen by the stored prefix index; token and URL-encoded
                            // user name go in the query string.
                            String url = Config.getBaseURL(SPreferences.getPrefix_Index(getApplicationContext())) + "Controllers/DataUploader.ashx?bdToken="
                                    + SPreferences.getBdToken(getApplicationContext()) + "&userName="
                                    + Utils.getURLEncode(SPreferences.getUserName(getApplicationContext()));

                            task.executeFromThreadPool(url, toUpload.toByteArray(), "application/octet-stream");
                            lastActivity = Calendar.getInstance();
                        } else {
                            mHandler.post(nextStep);
                            MyBugfender.Log.d(TAG, "Next Step Execute");
                        }
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, "Error uploading data", e);
                        sendUpdate("Error uploading data " + e.toString(), false);
                        if (sqLiteDeviceData != null) {
                            DataUploaded(sqLiteDeviceData.getMacAddress(), false, null);
                        }
                        mHandler.post(nextStep);
                        MyBugfender.Log.d(TAG, "Next Step Execute");
                    }
                } else {
                    // Without network the row is reported failed and the step ends; the rows stay
                    // stored for the next cycle.
                    if (sqLiteDeviceData != null) {
                        DataUploaded(sqLiteDeviceData.getMacAddress(), false, null);
                    }
                    sendUpdate("Skipping " + currentStep + ": Internet not available", true);
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute");
                }

            } else {
                // Building the payload failed, so nothing was sent and the step ends.
                if (sqLiteDeviceData != null) {
                    DataUploaded(sqLiteDeviceData.getMacAddress(), false, null);
                }
                if (currentStep != ProcessStep.uploadDeviceData) {
                    MyBugfender.Log.e(TAG, "Invalid step");
                }
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute");
            }
        }
    }

    /**
     * Upload Wellington device data
     */
    private class UploadWellingtonDeviceData extends AsyncTask<String, String, Boolean> {

        /**
         * Row taken by doInBackground, kept so onPostExecute can tell a failure on a real row from
         * an empty table.
         */
        private List<SqLiteWellingtonModel> list = new ArrayList<SqLiteWellingtonModel>();
        /**
         * Set from the row's getDeviceMacAddress; WellingtonUploaded compares it with device
         * names.
         */
        private String MacAddress = null;

        @Override
        protected Boolean doInBackground(String... params) {
            lastActivity = Calendar.getInstance();
            if (Utils.isNetworkAvailable(UploadDataService.this)) {
                try{
                    list = new SqLiteWellingtonModel().list(UploadDataService.this, 1);
                    if(list.size() > 0){
                        SqLiteWellingtonModel sqLiteWellingtonModel = list.get(0);

                        String postURL = Config.getBaseURL(SPreferences.getPrefix_Index(getApplicationContext())) + "controllers/DataUploadWellington.ashx?bdToken="
                                + SPreferences.getBdToken(getApplicationContext()) + "&userName="
                                + Utils.getURLEncode(SPreferences.getUserName(getApplicationContext()));

                        // Taken before the request so a failure can still name the device.
                        MacAddress = sqLiteWellingtonModel.getDeviceMacAddress();

                        sendUpdate("Uploading Wellington Data ID : " + sqLiteWellingtonModel.getId() + " MacAddress : " + sqLiteWellingtonModel.getDeviceMacAddress() , true);

                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        nameValuePairs.add(new BasicNameValuePair("bdToken", SPreferences.getBdToken(getApplicationContext())));
                        nameValuePairs.add(new BasicNameValuePair("userName", SPreferences.getUserName(getApplicationContext())));
                        nameValuePairs.add(new BasicNameValuePair("gwMAC", hubMacAddress));

                        HttpModel httpModel = HttpHelperSynchronized.postFile(postURL, nameValuePairs, "Data", sqLiteWellingtonModel.getJSONFilePath());
                        if(httpModel != null && (httpModel.getStatusCode() == 200) && (!TextUtils.isEmpty(httpModel.getResponse())))
                        {
                            String Success = "success";
                            JSONObject output = new JSONObject(httpModel.getResponse());
                            if(output != null && output.has(Success))
                            {
                                boolean isSuccess = output.getBoolean(Success);

                                if(isSuccess)
                                {
                                    {
                                        String JsonFilePath = sqLiteWellingtonModel.getJSONFilePath();

                                        sendUpdate("Uploaded Wellington Data ID : " + sqLiteWellingtonModel.getId() + " MacAddress : " + sqLiteWellingtonModel.getDeviceMacAddress() + " Successfully" , true);

                                        sendUpdate("Deleting Wellington Uploaded Device Data", true);
                                        sqLiteWellingtonModel.delete(UploadDataService.this);

                                        // A missing file is ignored and a failing delete is only
                                        // printed, so the row deletion stands either way.
                                        if(!TextUtils.isEmpty(JsonFilePath))
                                        {
                                            try{
                                                File file = new File(JsonFilePath);
                                                if(file != null)
                                                {
                                                    if(file.exists()) {
                                                        file.delete();
                                                        sendUpdate("Deleting Wellington Uploaded JSON File", true);
                                                    }
                                                }
                                            }
                                            catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    return true;
                                }
                            }
                        }
                    }
                }
                catch(Exception e) {
                    MyBugfender.Log.e(TAG, "Error uploading Wellington data", e);
                    sendUpdate("Error uploading Wellington data " + e.toString(), false);
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            lastActivity = Calendar.getInstance();
            if (result) {
                FailureWellingtonDeviceDataSkipCount = 0;
                WellingtonUploaded(MacAddress, true, null);
                callUploadWellingtonDeviceData();
            } else {
                if (list.size() > 0) {
                    FailureWellingtonDeviceDataSkipCount++;
                    MyBugfender.Log.d(TAG, "Failure WellingtonDeviceData Skip Count : " + FailureWellingtonDeviceDataSkipCount);
                    if (FailureWellingtonDeviceDataSkipCount > 1) {
                        WellingtonUploaded(MacAddress, false, null);
                    } else {
                        WellingtonUploaded(MacAddress, false, "Upload Failure Retry " + FailureWellingtonDeviceDataSkipCount + " Time");
                        callUploadWellingtonDeviceData();
                        return;
                    }
                }
                if (currentStep != ProcessStep.uploadwellingtondata) {
                    MyBugfender.Log.e(TAG, "Invalid step");
                }
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute");
            }
        }
    }

    @Override
    public void onUpdateRssi(int rssi, int status, String serialNumber) {
    }

    @Override
    public void onConnect(SmartDevice device) {
        MyBugfender.Log.d(TAG, "onConnect");
        resetVariableStatus();
        lastActivity = Calendar.getInstance();
        if (connectionManager != null) {
            activeDevice = device;
            float firmwareNumber = connectionManager.getFirmwareNumberFloat();
            // STM firmware number is handed to remoteCommandUtils for its DFU commands.
            remoteCommandUtils.STMFirmwareNumber = connectionManager.getSTMFirmwareNumberFloat();
            sendUpdate("Connected. Firmware:" + firmwareNumber, true);
            String DeviceMacAddress = device.getAddress();
            // Firmware is stored only on an existing ping row; no row is created here.
            List<SqLiteSmartDevicePingModel> pingList = new SqLiteSmartDevicePingModel().load(getApplicationContext(), "DeviceMacAddress = ?", new String[]{DeviceMacAddress});
            if (pingList.size() > 0) {
                SqLiteSmartDevicePingModel sqLiteSmartDevicePingModel = pingList.get(0);
                sqLiteSmartDevicePingModel.setFirmwareVersion(firmwareNumber);
                sqLiteSmartDevicePingModel.save(this);
            }

            if (remoteCommandUtils.getRemoteCommandsCount() > 0) {
                // Preset so the status shows failure unless a command later succeeds;
                // updateFinalStatus turns it into Remote Command Executed when the success flag is
                // set.
                finalStatus = FinalStatus.RemoteCommandExecutionFailed;
                remoteCommandUtils.executeWebCommands();
            } else {
                noMoreRemoteCommand();
            }
        }
    }

    /**
     * Called when remote commands are done or none exist. Beacon types only get their clock set.
     * Other devices download event data unless a device configuration read is still running;
     * onCommandData calls getDeviceData when READ_GLOBAL_TX_POWER returns status 0.
     */
    public void noMoreRemoteCommand() {
        MyBugfender.Log.d(TAG, "noMoreRemoteCommand");
        if (activeDevice.getDeviceType() == SmartDeviceType.SmartBeacon
                || activeDevice.getDeviceType() == SmartDeviceType.SecondGenerationSmartBeacon
                || activeDevice.getDeviceType() == SmartDeviceType.ThirdPartyBeacon) {
            MyBugfender.Log.d(TAG, "noMoreRemoteCommand IsBeacon currentDeviceIndex : " + currentDeviceIndex);
            setDeviceTime();
        } else {
            // Preset so a timeout during the event read reports a failed download.
            finalStatus = FinalStatus.DataDownloadFailed;
            if (!remoteCommandUtils.isDeviceConfigurationRunning) {
                getDeviceData();
            }
        }
    }

    /**
     * Reads unread events when the device flags them, else goes on to image download and clock
     * set. Without a manager or device it forces currentStep to downloadDeviceData, so nextStep
     * moves on to the next phase and any remaining devices wait for the next cycle.
     */
    public void getDeviceData() {
        MyBugfender.Log.d(TAG, "getDeviceData");
        if (connectionManager != null) {
            SmartDevice device = connectionManager.getDevice();
            if (device != null) {
                IsEventDataAvailable = false;
                IsEventDataDownloaded = false;
                // Image availability is taken from the device now and checked later by
                // downloadImageAndClockSet.
                IsImageAvailable = device.isImageDataAvailable();
                if (device.isEventDataAvailable()) {
                    finalStatus = FinalStatus.DataDownloadFailed;
                    executeCommand(Commands.READ_AVAILABLE_UNREAD_EVENT, null, fetchDataTimeout);
                } else {
                    downloadImageAndClockSet();
                }
            } else {
                currentStep = ProcessStep.downloadDeviceData;
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute");
            }
        } else {
            currentStep = ProcessStep.downloadDeviceData;
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute");
        }
    }

    /**
     * Posts the send with zero delay so it runs after the current handler message. It removes any
     * earlier timeout and arms cancelCommand with the given time, or with
     * Common.stmDfuCommandTimeout for STM_DFU; 0 arms none, so only one timeout is ever pending.
     */
    public void executeCommand(Commands command, byte[] bytes, Integer timeouttime) {
        MyBugfender.Log.d(TAG, "executeCommand");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCurrentCommand = command;
                int timeout = timeouttime;
                if (command == Commands.STM_DFU) {
                    timeout = Common.stmDfuCommandTimeout;
                }
                mHandler.removeCallbacks(cancelCommand);
                if (timeout > 0) {
                    mHandler.postDelayed(cancelCommand, timeout);
                }
                String commandNameFormatted = command.toString().replace("_", " ");
                // While STM DFU packets are flowing, a non-zero packet sequence, the per-command
                // message is suppressed.
                if (remoteCommandUtils.STMDfuPacketSequence == 0) {
                    sendUpdate("Executing command:" + commandNameFormatted + "-" + remoteCommandUtils.smartDeviceCommandId, true);
                }
                // connectionManager is read when the message runs, not when it was posted.
                connectionManager.sendCommand(command, bytes);
            }
        }, 0);
    }

    @Override
    public void onConnectStateChange(SmartDevice smartDevice, String message, Boolean progress) {
        MyBugfender.Log.d(TAG, "onConnectStateChange");
        sendUpdate(message, true);
    }

    @Override
    public void onDisconnect(SmartDevice smartDevice) {
        MyBugfender.Log.d(TAG, "onDisconnect");
        try {
            lastActivity = Calendar.getInstance();
            mHandler.removeCallbacks(cancelCommand);
            if (smartDevice != null) {
                sendUpdate("Disconnected", true);
                // The final status set during the session is shown for the device that just left.
                updateFinalStatus(activeDevice, null);
            }
            if (running) {
                if (remoteCommandUtils.isInAutoDfu) {
                    finalStatus = FinalStatus.DFUScanStart;
                    sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true);
                    updateFinalStatus(activeDevice, null);
                    if (mScanner != null) {
                        remoteCommandUtils.isDfuDeviceFound = false;
                        // A two-minute DFU scan; onDeviceFound starts the update, or
                        // onScanFinished reconnects the original device when nothing turns up.
                        mScanner.startScanDevice(120000, true, ScanType.DfuDevices);
                    }
                } else {
                    activeDevice = null;
                    if ((mCurrentCommand == Commands.READ_AVAILABLE_UNREAD_EVENT)
                            && (connectionManager != null)
                            && (smartDevice != null)) {
                        // Data from the last command tells whether the read returned events before
                        // the session ended.
                        CommandData commandData = connectionManager.getLastCommandData();
                        if (commandData != null) {
                            if (commandData.getDataList().size() > 0) {
                                IsEventDataAvailable = true;
                                IsEventDataDownloaded = false;
                                int totalUnreadEventCount = commandData.getTotalCount();
                                ArrayList<BLETagModel> dataList = commandData.getDataList();
                                // indexToSet starts as the id of the last event received; the
                                // device's newest index is estimated by adding the events still
                                // unread, modulo 65535.
                                int indexToSet = dataList.get(dataList.size() - 1).getId();
                                int remaining = totalUnreadEventCount - dataList.size();
                                // Example: last id 100, 150 unread in total, 50 received, so
                                // remaining is 100 and the estimate 200, not below 100, keeps 100.
                                // Last id 65500 with 100 remaining gives 65600 % 65535 = 65, below
                                // 65500, so index 0 is sent.
                                int currentDeviceEventIndex = (indexToSet + remaining) % 65535;

                                if (currentDeviceEventIndex < indexToSet) {
                                    indexToSet = 0;
                                }
                                saveDataInLocalDb(dataList, commandData.getRawData());

                                int commandId = Commands.MODIFY_LAST_READ_EVENT_INDEX.getCommandsIndex();
                                // Six-byte command: command id, index low byte, index high byte,
                                // three zero bytes. Example: index 0x1234 gives id, 0x34, 0x12, 0,
                                // 0, 0.
                                final byte[] commandBytes = new byte[]{(byte) commandId, (byte) (indexToSet & 0xFF), (byte) ((indexToSet >> 8) & 0xFF), 0, 0, 0};
                                String deviceAddress = smartDevice.getAddress().replace(":", "");
                                SqLiteDeviceCommand commandResponse = new SqLiteDeviceCommand();
                                // An earlier local copy of this command for the MAC,
                                // SmartDeviceCommandId 0, is deleted first so only one stays
                                // queued.
                                commandResponse.delete(this, "MacAddress = ? AND SmartDeviceCommandId = 0 AND SmartDeviceTypeCommandId = ?", new String[]{deviceAddress, Integer.toString(commandId)});
                                commandResponse.setMacAddress(deviceAddress);
                                commandResponse.setSmartDeviceTypeCommandId(commandId);
                                commandResponse.setCommandBytes(commandBytes);
                                commandResponse.save(this);
                                // Refetching makes the new local command count, so
                                // downloadDeviceData connects again instead of skipping, without
                                // moving the index.
                                remoteCommandUtils.fetchAllRemoteCommandList(deviceAddress);
                                mHandler.postDelayed(downloadDeviceData, 0);
                                return;
                            }
                        }
                    }
                    // The index moves only while the device download step is current; disconnects
                    // in other steps leave it alone.
                    if (currentStep == ProcessStep.downloadDeviceData) {
                        currentDeviceIndex++;
                        MyBugfender.Log.d(TAG, "onDisconnect currentDeviceIndex : " + currentDeviceIndex);
                        mHandler.post(downloadDeviceData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onData(Commands command, ArrayList<BLETagModel> dataList, ByteArrayOutputStream rawData) {
        MyBugfender.Log.d(TAG, "onData");
        lastActivity = Calendar.getInstance();
        // Data has arrived, so the pending timeout is dropped.
        mHandler.removeCallbacks(cancelCommand);
        if (command == Commands.FETCH_DATA) {
            int recordCount = dataList.size();
            if (recordCount > 0) {
                IsEventDataAvailable = true;
                saveDataInLocalDb(dataList, rawData);
                remoteCommandUtils.updateCommandStatus(command,null,1,true,"Success: FETCH_DATA successfully Downloaded");
            } else {
                sendUpdate("No data found.", true);
                remoteCommandUtils.updateCommandStatus(command,null,1,true,"Success: FETCH_DATA successfully But Data Not Found");
            }
        } else {
            int recordCount = dataList.size();
            if (recordCount > 0) {
                IsEventDataAvailable = true;
                saveDataInLocalDb(dataList, rawData);
                sendUpdate("Executing erase data command", true);
                // Erase is sent right after saving; its reply comes back in onCommandData as
                // ERASE_EVENT_DATA.
                executeCommand(Commands.ERASE_EVENT_DATA, null, eraseDataTimeout);
            } else {
                sendUpdate("No data found.", true);
                downloadImageAndClockSet();
            }
        }
    }

    /**
     * Stores the raw bytes of all records as one row keyed by the MAC of validDevices at
     * currentDeviceIndex; nothing is saved when the index is out of range. UploadDeviceData later
     * sends the row.
     */
    private void saveDataInLocalDb(ArrayList<BLETagModel> dataList, ByteArrayOutputStream rawData) {
        MyBugfender.Log.d(TAG, "saveDataInLocalDb");
        if (validDevices != null && validDevices.size() != 0 && currentDeviceIndex < validDevices.size()) {
            IsEventDataAvailable = true;
            SmartDevice item = validDevices.get(currentDeviceIndex);

            sendUpdate(dataList.size() + " records. Saving in local DB", true);
            SqLiteDeviceData sqLiteDeviceData = new SqLiteDeviceData();
            sqLiteDeviceData.setMacAddress(item.getAddress());
            sqLiteDeviceData.setData(rawData.toByteArray());
            sqLiteDeviceData.save(this);
            sendUpdate("Device data saved", true);
            IsEventDataDownloaded = true;
        }
    }

    @Override
    public void onCommandData(ArrayList<CommandDataModel> listData, ByteArrayOutputStream rawData) {
        MyBugfender.Log.d(TAG, "onCommandData");
        lastActivity = Calendar.getInstance();
        boolean result;
        CommandDataModel data = listData.get(0);

        // Entering DFU sets both flags and drops the session, so onDisconnect starts the DFU scan.
        if (data.Command == Commands.SET_DEVICE_IN_DFU) {
            MyBugfender.Log.w(TAG, "onCommandData SET_DEVICE_IN_DFU True");
            remoteCommandUtils.isInAutoDfu = true;
            remoteCommandUtils.isDfuInProgress = true;
            if (connectionManager != null) {
                connectionManager.disconnect(false);
            }
        } else {
            if (data.Command == Commands.SET_STANDBY_MODE) {
                remoteCommandUtils.standByCommandExecuted = true;
                // StatusId 1 keeps the requested standby value; any other status stores the
                // device's current value as text. The picture setting below works the same way.
                remoteCommandUtils.latestStandByValue = (data.StatusId == 1) ? remoteCommandUtils.latestStandByValue : connectionManager.getDevice().isStandByControlStatus().toString();
            }
            if (data.Command == Commands.ENABLE_TAKE_PICTURE) {
                remoteCommandUtils.takePictureCommandExecuted = true;
                remoteCommandUtils.latestTakePictureValue = (data.StatusId == 1) ? remoteCommandUtils.latestTakePictureValue : connectionManager.getDevice().isTakePictureEnable().toString();
            }

            if (data.Command == Commands.STM_DFU) {
                // STM_DFU status 1 or more continues the packet transfer; 0 ends it, resets the
                // packet sequence and reports the command with status 0.
                if (data.StatusId >= 1) {
                    remoteCommandUtils.StartStmDfuProcess();
                } else {
                    remoteCommandUtils.STMDfuPacketSequence = 0;

                    remoteCommandUtils.updateCommandStatus(data.Command, listData, 0, true, null);
                }
            } else {
                MyBugfender.Log.d(TAG, "onCommandData Command Value : " + data.Command.getCommandsIndex() + " CommandId : " + remoteCommandUtils.commandId);
                // Replies whose command index equals remoteCommandUtils.commandId belong to a
                // remote command; the rest belong to this service's own download flow.
                if (data.Command.getCommandsIndex() == remoteCommandUtils.commandId) {
                    if (data.Command == Commands.FETCH_DATA) {
                        // FETCH_DATA status 1 only acknowledges; the records come through onData,
                        // which reports the result.
                        if (data.StatusId == 1) {
                            MyBugfender.Log.d(TAG, "FETCH_DATA StatusId 1");
                            return;
                        }
                    }
                    result = remoteCommandUtils.updateCommandStatus(data.Command, listData, data.StatusId, true, null);
                    // true means remoteCommandUtils took over the flow, so nothing else runs here.
                    if (result) {
                        return;
                    }

                    // During device configuration each listed read advances the configuration
                    // steps; a READ_GLOBAL_TX_POWER with status 0 stops configuration and starts
                    // data download.
                    if (remoteCommandUtils.isDeviceConfigurationRunning && (data.Command == Commands.EVENT_COUNT || data.Command == Commands.READ_CONFIGURATION_PARAMETER || data.Command == Commands.READ_CAMERA_SETTING || data.Command == Commands.READ_CAMERA2_SETTING || data.Command == Commands.READ_GYROSCOPE_DATA || data.Command == Commands.CURRENT_TIME || data.Command == Commands.READ_GLOBAL_TX_POWER || data.Command == Commands.READ_EDDYSTONE)) {
                        if (data.Command == Commands.READ_GLOBAL_TX_POWER && data.StatusId == 0) {
                            mHandler.removeCallbacks(remoteCommandUtils.executeCurrentStepForDeviceConfiguration);
                            remoteCommandUtils.isDeviceConfigurationRunning = false;
                            getDeviceData();
                        } else {
                            mHandler.post(remoteCommandUtils.nextStepForDeviceConfiguration);
                        }
                    }
                } else {
                    if (data.Command == Commands.TAKE_PICTURE) {
                        sendUpdate("Picture command result:" + data.StatusId, true);
                    }
                    // With no valid current device the session is ended so onDisconnect can
                    // advance.
                    if (validDevices == null || validDevices.size() == 0 || currentDeviceIndex >= validDevices.size()) {
                        MyBugfender.Log.d(TAG, "onCommandData currentDeviceIndex : " + currentDeviceIndex);
                        disconnect();
                        return;
                    }
                    SmartDevice item = validDevices.get(currentDeviceIndex);
                    String serialNumber = item.getSerialNumber();
                    CommandDataModel eventData;
                    int recordCount;
                    if (data.Command == Commands.SET_VALIDATE_PASSWORD) {
                        Boolean isPasswordValidated = (data.StatusId == 1);
                        // A wrong password ends this device's session; the next device follows
                        // from onDisconnect.
                        sendUpdate((isPasswordValidated ? "Verified" : "Incorrect. Moving to next device"), true);

                        if (!isPasswordValidated) {
                            disconnect();
                            return;
                        }

                    } else if (data.Command == Commands.MODIFY_LAST_READ_EVENT_INDEX) {
                        finalStatus = FinalStatus.DataDownloadFailed;
                        // After the read index is updated, unread events are read again.
                        executeCommand(Commands.READ_AVAILABLE_UNREAD_EVENT, null, fetchDataTimeout);
                    } else if (data.Command == Commands.ERASE_EVENT_DATA) {
                        mHandler.removeCallbacks(cancelCommand);
                        sendUpdate(serialNumber + " : Data erased. Setting clock", true);
                        if (data.StatusId == 0) {
                            finalStatus = FinalStatus.EraseDataFailed;
                        } else {
                            finalStatus = FinalStatus.EraseData;
                        }
                        sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true);
                        updateFinalStatus(activeDevice, null);
                        downloadImageAndClockSet();
                    } else if ((data.Command == Commands.READ_AVAILABLE_UNREAD_EVENT) || (data.Command == Commands.READ_OLDEST_N_EVENT)) {
                        // Success needs status 1 and a second entry holding the record count as
                        // text; the records then arrive through onDataProgress and onData under
                        // the fetch timeout.
                        if (data.StatusId == 1 && listData.size() > 1) {
                            eventData = listData.get(1);
                            recordCount = Integer.parseInt(eventData.Data);
                            MyBugfender.Log.e(TAG, "recordCount::" + recordCount);
                            if (recordCount == 0) {
                                IsEventDataDownloaded = false;
                                mHandler.removeCallbacks(cancelCommand);
                                sendUpdate(serialNumber + ": No record found.", true);
                                downloadImageAndClockSet();
                            } else {
                                IsEventDataAvailable = true;
                                IsEventDataDownloaded = false;
                                sendUpdate(String.format(serialNumber + " : Fetching %d records...", recordCount), true);
                            }
                        } else {
                            // A failed read still goes on to image download and clock set, so the
                            // device ends with a final status.
                            mHandler.removeCallbacks(cancelCommand);
                            sendUpdate(serialNumber + " : Fetch command failed.", true);
                            finalStatus = FinalStatus.FetchCommandFailed;
                            updateFinalStatus(activeDevice, null);
                            downloadImageAndClockSet();
                        }
                    } else if (data.Command == Commands.SET_REAL_TIME_CLOCK) {
                        Vibrate();
                        sendUpdate("Set Clock: " + data.StatusId, true);
                        // The clock reply finishes the device: setDeviceStatus reports and
                        // disconnects.
                        setDeviceStatus(data.StatusId);
                    }
                }
                // RESET_DEVICE ends the session after any handling above, unless an earlier branch
                // returned.
                if (data.Command == Commands.RESET_DEVICE) {
                    disconnect();
                }
            }
        }
    }

    /**
     * Turns the four per-device flags and the clock reply into one final status, shows it and
     * disconnects, which lets onDisconnect move on. Example: events available and saved, no image,
     * StatusId 1 gives DataDownloadedAndClockSet; the same with StatusId 0 gives
     * DataDownloadedButClockNotSet.
     */
    private void setDeviceStatus(int StatusId) {
        if (StatusId == 0) {
            if (IsEventDataAvailable && IsImageAvailable) {
                if (IsEventDataDownloaded && IsImageDownloaded) {
                    finalStatus = FinalStatus.DataAndImageDownloadedButClockNotSet;
                } else if (IsEventDataDownloaded && !IsImageDownloaded) {
                    finalStatus = FinalStatus.DataDownloadedButImageDownloadFailedAndClockNotSet;
                } else if (!IsEventDataDownloaded && IsImageDownloaded) {
                    finalStatus = FinalStatus.DataDownloadFailedButImageDownloadedAndClockNotSet;
                } else {
                    finalStatus = FinalStatus.DataDownloadFailedAndImageDownloadFailedAndClockNotSet;
                    // When nothing was downloaded, a successful remote command replaces the
                    // failure status through RemoteCommandExecuted.
                    RemoteCommandExecuted();
                }
            } else if (IsEventDataAvailable && !IsImageAvailable) {
                if (IsEventDataDownloaded) {
                    finalStatus = FinalStatus.DataDownloadedButClockNotSet;
                } else {
                    finalStatus = FinalStatus.DataDownloadFailedAndClockNotSet;
                }
            } else if (!IsEventDataAvailable && IsImageAvailable) {
                if (IsImageDownloaded) {
                    finalStatus = FinalStatus.ImageDownloadedButClockNotSet;
                } else {
                    finalStatus = FinalStatus.ImageDownloadFailedAndClockNotSet;
                }
            } else {
                finalStatus = FinalStatus.SkippedNoDataAndImageAlsoClockNotSet;
                RemoteCommandExecuted();
            }
        } else {
            if (IsEventDataAvailable && IsImageAvailable) {
                if (IsEventDataDownloaded && IsImageDownloaded) {
                    finalStatus = FinalStatus.DataAndImageDownloadedAndClockSet;
                } else if (IsEventDataDownloaded && !IsImageDownloaded) {
                    finalStatus = FinalStatus.DataDownloadedButImageDownloadFailedAndClockSet;
                } else if (!IsEventDataDownloaded && IsImageDownloaded) {
                    finalStatus = FinalStatus.DataDownloadFailedButImageDownloadedAndClockSet;
                } else {
                    finalStatus = FinalStatus.DataDownloadFailedAndImageDownloadFailedButClockSet;
                    RemoteCommandExecuted();
                }
            } else if (IsEventDataAvailable && !IsImageAvailable) {
                if (IsEventDataDownloaded) {
                    finalStatus = FinalStatus.DataDownloadedAndClockSet;
                } else {
                    finalStatus = FinalStatus.DataDownloadedFailedButClockSet;
                }
            } else if (!IsEventDataAvailable && IsImageAvailable) {
                if (IsImageDownloaded) {
                    finalStatus = FinalStatus.ImageDownloadedAndClockSet;
                } else {
                    finalStatus = FinalStatus.ImageDownloadedFailedButClockSet;
                }
            } else {
                finalStatus = FinalStatus.SkippedNoDataAndImageButClockSet;
                RemoteCommandExecuted();
            }
        }
        sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true);
        updateFinalStatus(activeDevice, null);

        disconnect();
    }

    /**
     * Consumes the success flag so a remote command result is reported once.
     */
    private void RemoteCommandExecuted() {
        if (remoteCommandUtils.isRemoteCommandExecutedSuccessfully) {
            remoteCommandUtils.isRemoteCommandExecutedSuccessfully = false;
            finalStatus = FinalStatus.RemoteCommandExecuted;
        }
    }

    @Override
    public void onImageDownload(ByteArrayOutputStream rawData, Boolean completed, int packetId, int packetCount) {
        MyBugfender.Log.d(TAG, "onImageDownload");
        lastActivity = Calendar.getInstance();
        if (validDevices != null && validDevices.size() != 0 && currentDeviceIndex < validDevices.size()) {
            SmartDevice item = validDevices.get(currentDeviceIndex);
            if (item == null) {
                if (currentStep != ProcessStep.downloadDeviceData) {
                    MyBugfender.Log.e(TAG, "Invalid step");
                }
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute");
            } else {
                mHandler.removeCallbacks(cancelCommand);
                if (!completed) {
                    // Re-armed on every packet, so a stall longer than imageDownloadTimeout
                    // disconnects the device.
                    mHandler.postDelayed(cancelCommand, imageDownloadTimeout);
                }

                // Progress is shown at every 100th packet and the last. Example: 250 packets shows
                // 0, 100, 200 and 250.
                if (packetId % 100 == 0 || packetId == packetCount) {
                    String Message = "Image Download:" + packetId + "/" + packetCount;
                    NotificationProgressUpdate("" + item.getAddress(), "Image Download", Message, item, packetId, packetCount);
                }

                if (completed) {
                    mHandler.removeCallbacks(cancelCommand);
                    if (packetCount > 0) {
                        byte[] data = rawData.toByteArray();
                        SqLiteLocalImageModel image = new SqLiteLocalImageModel();
                        image.setMacAddress(item.getAddress());
                        image.setImage(data);
                        image.save(this);
                        sendUpdate("Image Saved", true);
                        finalStatus = FinalStatus.ImageDownload;
                        sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true);
                        updateFinalStatus(activeDevice, null);
                        IsImageDownloaded = true;
                        // Mode 1 asks for another image right away and keeps doing so until a
                        // completion with no packets or a timeout; other modes set the clock after
                        // one image.
                        if (SPreferences.getImageDownloadMode(this) == 1) {
                            MyBugfender.Log.d(TAG, "Multiple Image Download Call");
                            downloadImageAndClockSet();
                        } else {
                            setDeviceTime();
                        }
                    } else {
                        // Completion with zero packets means there was no image, so the flow goes
                        // straight to the clock.
                        setDeviceTime();
                    }
                }
            }
        } else {
            if (currentStep != ProcessStep.downloadDeviceData) {
                MyBugfender.Log.e(TAG, "Invalid step");
            }
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute");
        }
    }

    @Override
    public void onDeviceFound(final BluetoothLeScanner scanner, final BluetoothLeDeviceStore mDeviceStore, final SmartDevice smartDevice, Context context, boolean isInScanPeriod, SmartDeviceModel smartDeviceModel) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (running) {
                    lastActivity = Calendar.getInstance();
                    if (smartDevice != null && mDeviceStore != null) {
                        if(smartDevice.getBLEType() == SmartDevice.BLETYPE.SMART_DEVICE)
                        {
                            if (mScanner != null && remoteCommandUtils.isInAutoDfu && mScanner.getScanType() == ScanType.DfuDevices) {
                                remoteCommandUtils.isDfuDeviceFound = true;
                                mScanner.stopScanDevice();
                                if (activeDevice != null) {
                                    sendUpdate("Found DFU device. Name : " + smartDevice.getName() + " Address : " + smartDevice.getAddress(), true);
                                }
                                remoteCommandUtils.startDfuUpdate(smartDevice);
                                return;
                            }
                        }else if((smartDevice.getBLEType() == SmartDevice.BLETYPE.WELLINGTON_DEVICE))
                        {

                        }

                        // The count is the store's current size, so it grows as the scan runs.
                        sendUpdate("Found " + mDeviceStore.getDeviceList().size() + " devices. Latest: " + smartDevice.getName() + " " + smartDevice.getAddress(), true);
                        updateVirtualHubStatus(smartDevice, VirtualHubUpdateType.ScanRecord, null);
                    }
                }
            }
        });
    }

    private void refreshList() {

    }

    @Override
    public void onScanFinished(BluetoothLeScanner scanner, BluetoothLeDeviceStore mDeviceStore, Context context, boolean isInScanPeriod) {
        MyBugfender.Log.d(TAG, "onScanFinished");
        if (running) {
            lastActivity = Calendar.getInstance();
            if (mScanner != null) {
                if (mScanner.getScanType() == ScanType.DfuDevices) {
                    MyBugfender.Log.d(TAG, "DFU Scan Stop.");
                    if (!remoteCommandUtils.isDfuDeviceFound) {
                        if (activeDevice != null) {
                            sendUpdate("Trying to Scan DFU Device 2 Minutes but Device is not found.", true);
                        }
                        afterDFUConnect();
                    } else {
                        remoteCommandUtils.isDfuDeviceFound = false;
                    }
                } else {
                    if (getLocationUtils != null && (getLocationUtils.getLocationManager_Status())) {
                        MyBugfender.Log.d(TAG,"LocationUpdateRequest Call In executeCurrentStep");
                        getLocationUtils.setLocationMinTime(5000);//Set Default Time For SuccessScan
                        getLocationUtils.LocationUpdateRequest();
                    }

                    if (mDeviceStore != null) {
                        // scannedDevices is replaced only when a store is given; the step advances
                        // either way.
                        scannedDevices = mDeviceStore.getDeviceList();
                        if (currentStep != ProcessStep.scanDevices) {
                            MyBugfender.Log.e(TAG, "Invalid step");
                        }
                    }
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute");
                }
            }
        }
    }

    /**
     * Reconnects to activeDevice after a DFU attempt, with remote commands refetched.
     * ConnectionFailed is preset after Connecting is shown so a failed reconnect is reported. With
     * no active device the step advances.
     */
    public void afterDFUConnect() {
        if (activeDevice != null) {
            finalStatus = FinalStatus.Connecting;
            sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true);
            updateFinalStatus(activeDevice, null);
            finalStatus = FinalStatus.ConnectionFailed;
            remoteCommandUtils.fetchAllRemoteCommandList(activeDevice.getAddress());
            if (connectionManager != null) {
                connectionManager.connect(activeDevice);
            }
        } else {
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute");
        }
    }

    /**
     * Throttles data progress to every 100th part and the last, as for images.
     */
    private void updateVirtualHubDataStatus(SmartDevice device,int dataIndex, int dataCount) {
        MyBugfender.Log.d(TAG, "updateVirtualHubDataStatus");

        if (device != null && (dataIndex % 100 == 0 || dataIndex == dataCount)) {
            String Message = "Data Download:" + dataIndex + "/" + dataCount;
            NotificationProgressUpdate(""+device.getAddress(),"Data Download",Message,device,dataIndex,dataCount);
        }
    }

    /**
     * Shows a progress bar in the foreground notification and sends a DataDownload update; skipped
     * when there is no device and the count is 0.
     */
    private void NotificationProgressUpdate(final String ContentTitle, final String  ContentText, final String  Message, final SmartDevice device,final int dataIndex, final int  dataCount){
        MyBugfender.Log.d(TAG, "NotificationProgressUpdate");
        lastActivity = Calendar.getInstance();

        if(device == null && dataCount == 0)
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mNotificationBuilder == null) {
                        mNotificationBuilder = new NotificationCompat.Builder(UploadDataService.this);
                        mNotificationBuilder.setContentInfo("VirtualHub Service");
                        mNotificationBuilder.setSmallIcon(R.drawable.ic_launcher1);
                    }
                    mNotificationBuilder.setContentTitle(ContentTitle);
                    // Index 0 counts as 1 so the first update is not based on 0. Example: 0 of 200
                    // gives 0.5, cast to 0; 150 of 200 gives 75.
                    int Percentage = (int) (((float) ((dataIndex == 0) ? (dataIndex + 1) : dataIndex) / (float) dataCount) * 100);
                    MyBugfender.Log.d(TAG, "Index : " + dataIndex + ", Count : " + dataCount + ", Percentage : " + Percentage);
                    // At or past the count the bar is removed and the text reads Complete.
                    if(dataIndex >= dataCount) {
                        mNotificationBuilder.setContentText(String.format("%s Complete",ContentText));
                        mNotificationBuilder.setNumber(++notificationCount);
                        mNotificationBuilder.setProgress(0, 0, false);
                        mNotificationBuilder.setContentIntent(getHomePendingIntent());
                        startForeground(1, mNotificationBuilder.build());
                    } else {
                        mNotificationBuilder.setContentText(String.format("%s (%s", ContentText, Percentage) + "%)");
                        mNotificationBuilder.setNumber(++notificationCount);
                        mNotificationBuilder.setProgress(dataCount, dataIndex, false);
                        mNotificationBuilder.setContentIntent(getHomePendingIntent());
                        startForeground(1, mNotificationBuilder.build());
                    }
                    if (notificationCount > 10000) {
                        notificationCount = 0;
                    }
                    Date currentTime = Calendar.getInstance().getTime();
                    Common.addToMessageList("UploadDataService", currentTime, Message);
                    Common.updateVirtualHubStatus(dateFormatter.format(currentTime) + " " + Message);
                    if (device != null)
                        updateVirtualHubStatus(device, Message);
                    if (currentStep == ProcessStep.idle) {
                        Common.resetVirtualHubStatus();
                    }
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            }
        });

        final VirtualHubUpdateData data = new VirtualHubUpdateData();
        data.DataIndex = dataIndex;
        data.DataCount = dataCount;
        // The data update is sent only when index or count is nonzero.
        if((dataIndex != 0) || (dataCount != 0)) {
            updateVirtualHubStatus(device, VirtualHubUpdateType.DataDownload, data);
        }
    }

    /**
     * Wraps an image status as an ImageDownload update.
     */
    private void updateVirtualHubImageStatus(SmartDevice device, String status) {
        MyBugfender.Log.d(TAG, "updateVirtualHubImageStatus");
        VirtualHubUpdateData data = new VirtualHubUpdateData();
        data.ImageStatus = status;
        updateVirtualHubStatus(device, VirtualHubUpdateType.ImageDownload, data);
    }

    /**
     * Wraps a plain text status as a Message update.
     */
    private void updateVirtualHubStatus(SmartDevice device, String status) {
        MyBugfender.Log.d(TAG, "updateVirtualHubStatus 2 Param");
        VirtualHubUpdateData data = new VirtualHubUpdateData();
        data.DeviceStatus = status;
        updateVirtualHubStatus(device, VirtualHubUpdateType.Message, data);
    }

    /**
     * Every status update reaches Common on the main thread through the handler.
     */
    private void updateVirtualHubStatus(final SmartDevice smartDevice, final VirtualHubUpdateType updateType, final VirtualHubUpdateData data) {
        MyBugfender.Log.d(TAG, "updateVirtualHubStatus 3 Param");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Common.updateVirtualHubStatus(smartDevice, updateType, data);
            }
        });
    }

    /**
     * Sends finalStatus as a Message update for a device, with the status turned into a sentence
     * unless a Message is given, and a color chosen per status. A null finalStatus sends nothing.
     * Every current status has a case; the initial color only stays if a new status is added
     * without one.
     */
    private void updateFinalStatus(final SmartDevice smartDevice, final String Message) {
        if (finalStatus != null) {
            VirtualHubUpdateData data = new VirtualHubUpdateData();
            data.DeviceStatus = (Message == null) ? Utils.properCaseToSentence(finalStatus.toString()) : Message;
            data.Color = "#000000";
            switch (finalStatus) {
                case Connecting:
                    data.Color = "#0000FF";
                    break;
                case EraseData:
                    data.Color = "#FF6D01";
                    break;
                case EraseDataFailed:
                    data.Color = "#FF0000";
                    break;
                case DFUScanStart:
                    data.Color = "#0000FF";
                    break;
                case DataAndImageDownloadedAndClockSet:
                    data.Color = "#FF6D01";
                    break;
                case DataDownloadedButImageDownloadFailedAndClockSet:
                    data.Color = "#00CCFF";
                    break;
                case DataDownloadFailedButImageDownloadedAndClockSet:
                    data.Color = "#00CCFF";
                    break;
                case DataDownloadFailedAndImageDownloadFailedButClockSet:
                    data.Color = "#FF0000";
                    break;
                case DataDownloadedAndClockSet:
                    data.Color = "#FF6D01";
                    break;
                case DataDownloadedFailedButClockSet:
                    data.Color = "#00CCFF";
                    break;
                case ImageDownloadedAndClockSet:
                    data.Color = "#FF6D01";
                    break;
                case ImageDownloadedFailedButClockSet:
                    data.Color = "#00CCFF";
                    break;
                case SkippedNoDataAndImageButClockSet:
                    data.Color = "#FF06E4";
                    break;
                case DataAndImageDownloadedButClockNotSet:
                    data.Color = "#00CCFF";
                    break;
                case DataDownloadedButImageDownloadFailedAndClockNotSet:
                    data.Color = "#00CCFF";
                    break;
                case DataDownloadFailedButImageDownloadedAndClockNotSet:
                    data.Color = "#00CCFF";
                    break;
                case DataDownloadFailedAndImageDownloadFailedAndClockNotSet:
                    data.Color = "#FF0000";
                    break;
                case DataDownloadedButClockNotSet:
                    data.Color = "#00CCFF";
                    break;
                case DataDownloadFailedAndClockNotSet:
                    data.Color = "#FF0000";
                    break;
                case ImageDownloadedButClockNotSet:
                    data.Color = "#00CCFF";
                    break;
                case ImageDownloadFailedAndClockNotSet:
                    data.Color = "#FF0000";
                    break;
                case SkippedNoDataAndImageAlsoClockNotSet:
                    data.Color = "#FF06E4";
                    break;
                case RemoteCommandExecuted:
                    data.Color = "#D201FF";
                    break;
                case RemoteCommandExecutionFailed:
                    data.Color = "#FF0000";
                    break;
                case FetchCommandFailed:
                    data.Color = "#FF0000";
                    break;
                case DataDownloaded:
                    data.Color = "#FF6D01";
                    break;
                case DataDownloadFailed:
                    data.Color = "#FF0000";
                    break;
                case DataUploaded:
                    data.Color = "#0000FF";
                    break;
                case DataUploadFailed:
                    data.Color = "#FF0000";
                    break;
                case ConnectionFailed:
                    data.Color = "#FF0000";
                    break;
                case PasswordWrong:
                    data.Color = "#FF0000";
                    break;
                case SkippedDueToDistance:
                    data.Color = "#FF06E4";
                    break;
                case SkippedNoData:
                    data.Color = "#FF06E4";
                    break;
                case ImageUploaded:
                    data.Color = "#0000FF";
                    break;
                case ImageUploadFailed:
                    data.Color = "#FF0000";
                    break;
                case ImageDownload:
                    data.Color = "#FF6D01";
                    break;
                case ImageDownloadFailed:
                    data.Color = "#FF0000";
                    break;
                case ForcedToDisconnect:
                    data.Color = "#FF0000";
                    break;
            }
            // A remote-command failure that was in fact followed by a successful command is shown
            // as executed; the flag is consumed so this happens once.
            if (finalStatus == FinalStatus.RemoteCommandExecutionFailed && remoteCommandUtils.isRemoteCommandExecutedSuccessfully) {
                data.DeviceStatus = "Remote Command Executed";
                data.Color = "#D201FF";
                remoteCommandUtils.isRemoteCommandExecutedSuccessfully = false;
            }
            updateVirtualHubStatus(smartDevice, VirtualHubUpdateType.Message, data);
        }
    }

    //Save device ping
    private synchronized void SavePingData() {
        MyBugfender.Log.d(TAG, "SavePingData");

        // Set before saving, so every row written below has LastSeen at or after it, which is the
        // filter the list uploads use.
        lastScanTime = System.currentTimeMillis() / 1000;
        for (SmartDevice smartDevice : scannedDevices) {
            ByteArrayOutputStream toUpload = new ByteArrayOutputStream();
            if(smartDevice.getBLEType() == SmartDevice.BLETYPE.SMART_DEVICE) {
                String deviceAddress = smartDevice.getAddress();
                SqLiteSmartDevicePingModel data = new SqLiteSmartDevicePingModel();
                // One ping row per MAC: an existing row is updated, otherwise a new one is made.
                List<SqLiteSmartDevicePingModel> pingList = new SqLiteSmartDevicePingModel().load(getApplicationContext(), "DeviceMacAddress = ?", new String[]{deviceAddress});
                if (pingList.size() > 0) {
                    data = pingList.get(0);
                }
                // RSSI is stored negated; -70 becomes 70.
                data.setRSSI(-smartDevice.getRssi());
                data.setAdvertisementInfo(smartDevice.getAdvertisementInfo());
                data.setFirstSeen(smartDevice.getFirstTimestamp() / 1000);
                data.setLastSeen(System.currentTimeMillis() / 1000);
                // toUpload is never written to, so Data is an empty array.
                data.setData(toUpload.toByteArray());
                data.setLatitude(smartDevice.getLatitude());
                data.setLongitude(smartDevice.getLongitude());
                data.setDeviceMacAddress(deviceAddress);
                data.setBatteryLevel(smartDevice.getBatteryLevel());
                data.save(this);
            }
            else if(smartDevice.getBLEType() == SmartDevice.BLETYPE.WELLINGTON_DEVICE) {
                String deviceAddress = smartDevice.getAddress();
                SqLiteSmartDevicePingModel data = new SqLiteSmartDevicePingModel();
                List<SqLiteSmartDevicePingModel> pingList = new SqLiteSmartDevicePingModel().load(getApplicationContext(), "DeviceMacAddress = ?", new String[]{deviceAddress});
                if (pingList.size() > 0) {
                    data = pingList.get(0);
                }
                data.setRSSI(-smartDevice.getRssi());
                // Advertisement info is fixed at 0 for this device type.
                data.setAdvertisementInfo(0);
                data.setFirstSeen(smartDevice.getFirstTimestamp() / 1000);
                data.setLastSeen(System.currentTimeMillis() / 1000);
                data.setData(toUpload.toByteArray());
                data.setLatitude(smartDevice.getLatitude());
                data.setLongitude(smartDevice.getLongitude());
                data.setDeviceMacAddress(deviceAddress);
                data.setBatteryLevel(smartDevice.getBatteryLevel());
                data.save(this);
            }
        }
    }

    /**
     * Sends one stored image per request, made of hub MAC, type byte 2 and the image bytes, and
     * calls itself after each success; the step ends when no image remains, on the first failure,
     * or without network.
     */
    private void uploadImages() {
        MyBugfender.Log.d(TAG, "uploadImages");

        lastActivity = Calendar.getInstance();

        if (Utils.isNetworkAvailable(UploadDataService.this)) {
            try {
                sendUpdate("Uploading images", true);
                List<SqLiteLocalImageModel> list = new SqLiteLocalImageModel().list(this, 1);
                if (list != null && list.size() > 0) {
                    final SqLiteLocalImageModel imageInfo = list.get(0);
                    final String MacAddress = imageInfo.getMacAddress();
                    ByteArrayOutputStream toUpload = new ByteArrayOutputStream();
                    toUpload.write(hubMacAddressHex);
                    toUpload.write((byte) 2);
                    toUpload.write(imageInfo.getImage());

                    lastActivity = Calendar.getInstance();
                    HttpTask task = new HttpTask(Common.harborCredentials, new DeviceDataBinaryUploadTask(this) {
                        @Override
                        protected void onSuccess(byte[] data) {
                            lastActivity = Calendar.getInstance();
                            try {
                                sendUpdate("Image uploaded", true);
                                // The image row is deleted only on success, so a failed one is
                                // sent again next cycle.
                                imageInfo.delete(UploadDataService.this);
                            } catch (Exception e) {
                                MyBugfender.Log.e(TAG, e);
                            }
                            ImageUploaded(MacAddress, true);
                            uploadImages();
                        }

                        @Override
                        protected void onFailure(Exception e) {
                            lastActivity = Calendar.getInstance();
                            ImageUploaded(MacAddress, false);
                            MyBugfender.Log.e(TAG, "Upload Image failed", e);
                            sendUpdate("Upload Image failed", false);
                            if (currentStep != ProcessStep.uploadImages) {
                                MyBugfender.Log.d(TAG, "Invalid step");
                            }
                            mHandler.post(nextStep);
                            MyBugfender.Log.d(TAG, "Next Step Execute");
                        }
                    });
                    task.setConnectionTimeout(dataUploadTimeout);
                    String urlTarget = Config.getBaseURL(SPreferences.getPrefix_Index(getApplicationContext())) + "Controllers/DataUploader.ashx?bdToken="
                            + SPreferences.getBdToken(getApplicationContext()) + "&userName="
                            + Utils.getURLEncode(SPreferences.getUserName(getApplicationContext()));
                    task.executeFromThreadPool(urlTarget, toUpload.toByteArray(), "image/jpeg");
                    return;
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, "Error sending image data", e);
                sendUpdate("Error sending image. Skipping", false);
            }
            if (currentStep != ProcessStep.uploadImages) {
                MyBugfender.Log.e(TAG, "Invalid step");
            }
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute");
        } else {
            sendUpdate("Skipping " + currentStep + ": Internet not available", true);
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute");
        }
    }

    /**
     * Shows an upload result only for devices in the current validDevices; other MACs stay silent.
     */
    private synchronized void ImageUploaded(String MacAddress, boolean IsUploaded) {
        try {
            if (IsUploaded) {
                if (!TextUtils.isEmpty(MacAddress) && validDevices != null) {
                    for (SmartDevice smartDeviceValid : validDevices) {
                        if (MacAddress.equals(smartDeviceValid.getAddress())) {
                            finalStatus = FinalStatus.ImageUploaded;
                            sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true);
                            updateFinalStatus(smartDeviceValid, null);
                            return;
                        }
                    }
                }
            } else {
                if (!TextUtils.isEmpty(MacAddress) && validDevices != null) {
                    for (SmartDevice smartDevice : validDevices) {
                        if (MacAddress.equals(smartDevice.getAddress())) {
                            finalStatus = FinalStatus.ImageUploadFailed;
                            sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true);
                            updateFinalStatus(smartDevice, null);
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Same matching as ImageUploaded; a given Message replaces the status text both in the message
     * list and in the device status.
     */
    private synchronized void DataUploaded(String MacAddress, boolean IsUploaded, String Message) {
        try {
            if (!TextUtils.isEmpty(MacAddress) && validDevices != null) {
                for (SmartDevice smartDeviceValid : validDevices) {
                    if (MacAddress.equals(smartDeviceValid.getAddress())) {
                        if (IsUploaded) {
                            finalStatus = FinalStatus.DataUploaded;
                            if (TextUtils.isEmpty(Message)) {
                                sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true);
                            } else {
                                sendUpdate(Message, true);
                            }
                            sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true);
                            updateFinalStatus(smartDeviceValid, Message);
                        } else {
                            finalStatus = FinalStatus.DataUploadFailed;
                            if (TextUtils.isEmpty(Message)) {
                                sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true);
                            } else {
                                sendUpdate(Message, true);
                            }
                            updateFinalStatus(smartDeviceValid, Message);
                        }
                        return;
                    }
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Compares the given text with device names in validWellingtonDevices, not addresses.
     */
    private synchronized void WellingtonUploaded(String DeviceName, boolean IsUploaded, String Message) {
        try {
            if (!TextUtils.isEmpty(DeviceName) && validWellingtonDevices != null) {
                for (SmartDevice smartDeviceValid : validWellingtonDevices) {
                    if (DeviceName.equals(smartDeviceValid.getName())) {
                        if (IsUploaded) {
                            finalStatus = FinalStatus.DataUploaded;
                            if (TextUtils.isEmpty(Message)) {
                                sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true);
                            } else {
                                sendUpdate(Message, true);
                            }
                            sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true);
                            updateFinalStatus(smartDeviceValid, Message);
                        } else {
                            finalStatus = FinalStatus.DataUploadFailed;
                            if (TextUtils.isEmpty(Message)) {
                                sendUpdate(Utils.properCaseToSentence(finalStatus.toString()), true);
                            } else {
                                sendUpdate(Message, true);
                            }
                            updateFinalStatus(smartDeviceValid, Message);
                        }
                        return;
                    }
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Starts UploadDeviceData from the main-thread handler, on the shared thread pool from API 11;
     * if it cannot start, the step advances.
     */
    private void callUploadDeviceData() {
        MyBugfender.Log.d(TAG, "callUploadDeviceData");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    UploadDeviceData uploadDeviceDataThread = new UploadDeviceData();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        uploadDeviceDataThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "uploadDeviceData");
                    else
                        uploadDeviceDataThread.execute("uploadDeviceData");
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute");
                }
            }
        });
    }

    /**
     * Starts UploadWellingtonDeviceData the same way; each success and first retry call this again
     * for the next attempt.
     */
    private void callUploadWellingtonDeviceData() {
        MyBugfender.Log.d(TAG, "callUploadWellingtonDeviceData");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    UploadWellingtonDeviceData uploadWellingtonDeviceData = new UploadWellingtonDeviceData();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        uploadWellingtonDeviceData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "UploadWellingtonDeviceData");
                    else
                        uploadWellingtonDeviceData.execute("UploadWellingtonDeviceData");
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute");
                }
            }
        });
    }

    /**
     * Called at the start of the device data step so the stored rows are reread and both counters
     * start at 0.
     */
    private void resetUploadDeviceDataVariable() {
        MyBugfender.Log.d(TAG, "resetUploadDeviceDataVariable");
        uploadDeviceDatalist = new ArrayList<SqLiteDeviceData>();
        UploadDeviceDataIndex = 0;
        FailureSkipCount = 0;
    }

    /**
     * Sends all factory setup rows as one JSON array, with token, user name, hub MAC and the app
     * version when known. The method runs again after each success callback, so the step advances
     * only when the table is empty, a request fails or the server does not report success.
     */
    private void uploadFactorySetupData() {
        MyBugfender.Log.d(TAG, "uploadFactorySetupData");
        lastActivity = Calendar.getInstance();

        if (Utils.isNetworkAvailable(this)) {
            try {
                SqLiteFactorySetupModel factorySetupModel = new SqLiteFactorySetupModel();
                final List<SqLiteFactorySetupModel> list = factorySetupModel.list(this);

                if ((list == null || list.size() == 0)) {
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute");
                } else {
                    HttpTask task = new HttpTask(Common.harborCredentials, new DeviceDataUploadTask(this) {
                        @Override
                        protected void onSuccess(JSONObject jObj) {
                            lastActivity = Calendar.getInstance();
                            try {
                                // The server must answer success true; false ends the step without
                                // deleting, so the rows are sent again next cycle.
                                if (jObj.optBoolean("success")) {
                                    sendUpdate("Deleting Factory Setup data", true);
                                    for (SqLiteFactorySetupModel data : list) {
                                        data.delete(UploadDataService.this);
                                    }
                                } else {
                                    mHandler.post(nextStep);
                                    return;
                                }
                            } catch (Exception e) {
                                MyBugfender.Log.e(TAG, e);
                            }
                            // Runs again to send anything still stored; an empty table then ends
                            // the step.
                            uploadFactorySetupData();
                        }

                        @Override
                        protected void onFailure(Exception e) {
                            lastActivity = Calendar.getInstance();
                            MyBugfender.Log.e(TAG, "Upload data failed", e);
                            sendUpdate("Upload data failed", false);
                            if (currentStep != ProcessStep.uploadFactorySetupData) {
                                MyBugfender.Log.e(TAG, "Invalid step");
                            }
                            mHandler.post(nextStep);
                            MyBugfender.Log.d(TAG, "Next Step Execute");
                        }
                    });
                    task.setConnectionTimeout(dataUploadTimeout);
                    sendUpdate("Uploading Factory Setup Data " + list.get(0).getId(), true);
                    List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                    pairs.add(new BasicNameValuePair("bdToken", SPreferences.getBdToken(this)));
                    pairs.add(new BasicNameValuePair("userName", SPreferences.getUserName(this)));
                    pairs.add(new BasicNameValuePair("macAddress", hubMacAddress));
                    Gson gson = new Gson();
                    // All rows go as one JSON array built by Gson from the model list.
                    String factorySetupData = gson.toJson(list);
                    pairs.add(new BasicNameValuePair("FactorySetupData", factorySetupData));
                    if (version != null) {
                        pairs.add(new BasicNameValuePair("version", version));
                    }
                    String url = Config.getBaseURL(SPreferences.getPrefix_Index(getApplicationContext())) + "Controllers/DeviceRawData.ashx";
                    task.executeFromThreadPool(url, pairs, "uploadFactorySetupData");
                    lastActivity = Calendar.getInstance();
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendUpdate("Upload FactorySetupData failed", true);
                if (currentStep != ProcessStep.uploadFactorySetupData) {
                    MyBugfender.Log.e(TAG, "Invalid step");
                }
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute");
            }
        } else {
            sendUpdate("Skipping " + currentStep + ": Internet not available", true);
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute");
        }
    }

    /**
     * Sends a payload of only the hub MAC and type byte 23; success and failure both advance the
     * step. A MAC that cannot be converted throws before sending, and the exception path advances
     * too.
     */
    public void uploadVHPing() {
        MyBugfender.Log.d(TAG, "uploadVHPing");
        lastActivity = Calendar.getInstance();

        ByteArrayOutputStream toUpload = new ByteArrayOutputStream();
        try {
            toUpload.write(Utils.hexToBytes(hubMacAddress));
            toUpload.write((byte) 23);

            HttpTask task = new HttpTask(Common.harborCredentials, new DeviceDataBinaryUploadTask(this) {
                @Override
                protected void onSuccess(byte[] data) {
                    lastActivity = Calendar.getInstance();
                    MyBugfender.Log.d(TAG, "uploadVHPing onSuccess");
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute");
                }

                @Override
                protected void onFailure(Exception e) {
                    lastActivity = Calendar.getInstance();
                    MyBugfender.Log.e(TAG, "Could not save VH ping data", e);
                    sendUpdate("Could not save VH ping data", false);
                    if (currentStep != ProcessStep.updateDeviceList) {
                        MyBugfender.Log.e(TAG, "Invalid step");
                    }
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute");
                }
            });
            sendUpdate("Uploading VH ping", true);
            String url = Config.getBaseURL(SPreferences.getPrefix_Index(getApplicationContext())) + "Controllers/DataUploader.ashx?bdToken="
                    + SPreferences.getBdToken(getApplicationContext()) + "&userName="
                    + Utils.getURLEncode(SPreferences.getUserName(getApplicationContext()));
            task.executeFromThreadPool(url, toUpload.toByteArray(), "application/octet-stream");
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, "Could Not Uploading VH ping", e);
            if (currentStep != ProcessStep.updateDeviceList) {
                MyBugfender.Log.e(TAG, "Invalid step");
            }
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute");
        }
    }

    /**
     * Starts SaveLoadDeviceList for the updateDeviceList step; if it cannot start, the step
     * advances.
     */
    private void callSaveLoadDeviceList() {
        MyBugfender.Log.d(TAG, "callSaveLoadDeviceList");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SaveLoadDeviceList saveLoadDeviceListThread = new SaveLoadDeviceList();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        saveLoadDeviceListThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "SaveLoadDeviceList");
                    else
                        saveLoadDeviceListThread.execute("SaveLoadDeviceList");
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute");
                }
            }
        });
    }

    /**
     * Starts SaveLoadDeviceListWithFWVersion for the uploadPings step; if it cannot start, the
     * step advances.
     */
    private void callSaveLoadDeviceListWithFWVersion() {
        MyBugfender.Log.d(TAG, "callSaveLoadDeviceList");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SaveLoadDeviceListWithFWVersion SaveLoadDeviceListThread = new SaveLoadDeviceListWithFWVersion();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        SaveLoadDeviceListThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "SaveLoadDeviceList");
                    else
                        SaveLoadDeviceListThread.execute("SaveLoadDeviceListWithFWVersion");
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute");
                }
            }
        });
    }

    /**
     * Uploads the hub info section and every ping row saved since lastScanTime, then deletes those
     * rows on success; runs in the uploadPings step.
     */
    private class SaveLoadDeviceListWithFWVersion extends AsyncTask<String, String, Boolean> {

        private ByteArrayOutputStream toUpload = new ByteArrayOutputStream();
        private List<SqLiteSmartDevicePingModel> smartDevicePingList = null;


        @Override
        protected Boolean doInBackground(String... params) {
            lastActivity = Calendar.getInstance();
            if (Utils.isNetworkAvailable(UploadDataService.this)) {
                try {
                    double lat = GetLocationUtils.getLatitude(getApplicationContext());
                    double lng = GetLocationUtils.getLongitude(getApplicationContext());
                    String phoneModel = Build.MODEL;
                    String opSys = Build.VERSION.RELEASE;
                    String userName = SPreferences.getUserName(UploadDataService.this);

                    // Rows written by the latest SavePingData, plus any updated since, have
                    // LastSeen at or after lastScanTime.
                    smartDevicePingList = new SqLiteSmartDevicePingModel().load(getApplicationContext(), "LastSeen >= " + lastScanTime);

                    toUpload.write(Utils.hexToBytes(hubMacAddress));
                    toUpload.write(12); // write parent data

                    BinaryReader.writeString(toUpload, version);
                    BinaryReader.writeDouble(toUpload, lat);
                    BinaryReader.writeDouble(toUpload, lng);
                    BinaryReader.writeString(toUpload, userName);
                    BinaryReader.writeString(toUpload, phoneModel);
                    BinaryReader.writeString(toUpload, opSys);
                    toUpload.write(Utils.getBatteryLevel(UploadDataService.this));
                    toUpload.write(Utils.isChargerConnected(UploadDataService.this));

                    // Type byte 23 starts the ping section; no count is written, records follow
                    // back to back until the payload ends.
                    toUpload.write(23);
                    if (smartDevicePingList.size() > 0) {
                        for (SqLiteSmartDevicePingModel data : smartDevicePingList) {
                            toUpload.write(Utils.hexToBytes(data.getDeviceMacAddress()));
                            // RSSI and advertisement info are cast to one byte each; a stored 70
                            // is sent as 0x46.
                            toUpload.write((byte) data.getRSSI());
                            toUpload.write((byte) data.getAdvertisementInfo());
                            BinaryReader.writeUInt32(toUpload, data.getLastSeen());
                            BinaryReader.writeUInt32(toUpload, data.getFirstSeen());
                            BinaryReader.writeDouble(toUpload, data.getLatitude());
                            BinaryReader.writeDouble(toUpload, data.getLongitude());
                            // Firmware stored by onConnect is sent as a double.
                            BinaryReader.writeDouble(toUpload, data.getFirmwareVersion());
                            toUpload.write((byte) data.getBatteryLevel());
                        }
                    }

                    MyBugfender.Log.e(TAG, "SaveLoadDeviceListWithFWVersion Data => " + Utils.bytesToHex(toUpload.toByteArray()));

                    return true;
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, "Could Not SaveLoadDeviceListWithFWVersion", e);
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            lastActivity = Calendar.getInstance();
            if (result) {
                try {
                    HttpTask task = new HttpTask(Common.harborCredentials, new DeviceDataBinaryUploadTask(UploadDataService.this) {
                        @Override
                        protected void onSuccess(byte[] data) {
                            lastActivity = Calendar.getInstance();

                            if (smartDevicePingList != null) {
                                for (SqLiteSmartDevicePingModel pingData : smartDevicePingList) {
                                    // Only the rows sent in this request are deleted.
                                    pingData.delete(getApplicationContext());
                                }
                            }
                            sendUpdate("Pings Uploaded successfully", true);

                            if (currentStep != ProcessStep.uploadPings) {
                                MyBugfender.Log.e(TAG, "Invalid step");
                            }
                            mHandler.post(nextStep);
                            MyBugfender.Log.d(TAG, "Next Step Execute");
                        }

                        @Override
                        protected void onFailure(Exception e) {
                            lastActivity = Calendar.getInstance();
                            MyBugfender.Log.e(TAG, "Could not upload pings", e);
                            sendUpdate("Could not upload pings", false);
                            if (currentStep != ProcessStep.uploadPings) {
                                MyBugfender.Log.e(TAG, "Invalid step");
                            }
                            mHandler.post(nextStep);
                            MyBugfender.Log.d(TAG, "Next Step Execute");
                        }
                    });
                    sendUpdate("Uploading device pings", true);
                    task.setConnectionTimeout(dataUploadTimeout);
                    String url = Config.getBaseURL(SPreferences.getPrefix_Index(getApplicationContext())) + "Controllers/DataUploader.ashx?isOptimizedRemoteCommand=true&bdToken="
                            + SPreferences.getBdToken(getApplicationContext()) + "&userName="
                            + Utils.getURLEncode(SPreferences.getUserName(getApplicationContext()));
                    task.executeFromThreadPool(url, toUpload.toByteArray(), "application/octet-stream");
                } catch (Exception e) {
                    e.printStackTrace();
                    if (currentStep != ProcessStep.updateDeviceList) {
                        MyBugfender.Log.e(TAG, "Invalid step");
                    }
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute");
                }
            } else {
                if (currentStep != ProcessStep.updateDeviceList) {
                    MyBugfender.Log.e(TAG, "Invalid step");
                }
                sendUpdate("Skipping " + currentStep + ": Internet not available", true);
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute");
            }
        }
    }

    /**
     * Saves this scan's pings locally, then uploads hub info with the highest stored server
     * command id; the reply bytes are the command list ParseDeviceList stores. Without network
     * only the pings are saved and the step is skipped.
     */
    private class SaveLoadDeviceList extends AsyncTask<String, String, Boolean> {

        private ByteArrayOutputStream toUpload = new ByteArrayOutputStream();
        private List<SqLiteSmartDevicePingModel> smartDevicePingList = null;

        @Override
        protected Boolean doInBackground(String... params) {
            lastActivity = Calendar.getInstance();
            if (Utils.isNetworkAvailable(UploadDataService.this)) {
                try {
                    double lat = GetLocationUtils.getLatitude(getApplicationContext());
                    double lng = GetLocationUtils.getLongitude(getApplicationContext());
                    String phoneModel = Build.MODEL;
                    String opSys = Build.VERSION.RELEASE;
                    String userName = SPreferences.getUserName(UploadDataService.this);

                    // Pings are saved even offline, in the else branch, so a later uploadPings
                    // step can send them.
                    SavePingData();
                    smartDevicePingList = new SqLiteSmartDevicePingModel().load(getApplicationContext(), "LastSeen >= " + lastScanTime);

                    toUpload.write(Utils.hexToBytes(hubMacAddress));
                    toUpload.write(11);

                    SqLiteDeviceCommand sqLiteDeviceCommand = new SqLiteDeviceCommand();
                    // Type 11 carries the highest SmartDeviceCommandId stored locally, as UInt32.
                    BinaryReader.writeUInt32(toUpload, sqLiteDeviceCommand.getMAXSmartDeviceCommandId(getApplicationContext()));
                    toUpload.write(12);

                    BinaryReader.writeString(toUpload, version);
                    BinaryReader.writeDouble(toUpload, lat);
                    BinaryReader.writeDouble(toUpload, lng);
                    BinaryReader.writeString(toUpload, userName);
                    BinaryReader.writeString(toUpload, phoneModel);
                    BinaryReader.writeString(toUpload, opSys);
                    toUpload.write(Utils.getBatteryLevel(UploadDataService.this));
                    toUpload.write(Utils.isChargerConnected(UploadDataService.this));

                    return true;
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, "Could Not SaveLoadDeviceList", e);
                }
            } else {
                SavePingData();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            lastActivity = Calendar.getInstance();
            if (result) {
                try {
                    HttpTask task = new HttpTask(Common.harborCredentials, new DeviceDataBinaryUploadTask(UploadDataService.this) {
                        @Override
                        protected void onSuccess(byte[] data) {
                            lastActivity = Calendar.getInstance();
                            sendUpdate("Parsing device list", true);
                            lastActivity = Calendar.getInstance();
                            // The step advances only after parsing, from
                            // ParseDeviceList.onPostExecute.
                            callParseDeviceList(data);
                        }

                        @Override
                        protected void onFailure(Exception e) {
                            lastActivity = Calendar.getInstance();
                            MyBugfender.Log.e(TAG, "Could not download device list", e);
                            sendUpdate("Could not download device list", false);
                            if (currentStep != ProcessStep.updateDeviceList) {
                                MyBugfender.Log.e(TAG, "Invalid step");
                            }
                            mHandler.post(nextStep);
                            MyBugfender.Log.d(TAG, "Next Step Execute");
                        }
                    });
                    sendUpdate("Uploading device list", true);
                    task.setConnectionTimeout(dataUploadTimeout);
                    String url = Config.getBaseURL(SPreferences.getPrefix_Index(getApplicationContext())) + "Controllers/DataUploader.ashx?isOptimizedRemoteCommand=true&bdToken="
                            + SPreferences.getBdToken(getApplicationContext()) + "&userName="
                            + Utils.getURLEncode(SPreferences.getUserName(getApplicationContext()));
                    task.executeFromThreadPool(url, toUpload.toByteArray(), "application/octet-stream");
                } catch (Exception e) {
                    e.printStackTrace();
                    if (currentStep != ProcessStep.updateDeviceList) {
                        MyBugfender.Log.e(TAG, "Invalid step");
                    }
                    mHandler.post(nextStep);
                    MyBugfender.Log.d(TAG, "Next Step Execute");
                }
            } else {
                if (currentStep != ProcessStep.updateDeviceList) {
                    MyBugfender.Log.e(TAG, "Invalid step");
                }
                sendUpdate("Skipping " + currentStep + ": Internet not available", true);
                mHandler.post(nextStep);
                MyBugfender.Log.d(TAG, "Next Step Execute");
            }
        }
    }

    /**
     * Next stage after events: read the image when the device flagged one, with
     * ImageDownloadFailed preset for a timeout; otherwise set the clock.
     */
    private void downloadImageAndClockSet() {
        MyBugfender.Log.d(TAG, "downloadImageAndClockSet");

        lastActivity = Calendar.getInstance();

        if (IsImageAvailable) {
            finalStatus = FinalStatus.ImageDownloadFailed;
            executeCommand(Commands.READ_IMAGE_DATA, null, imageDownloadTimeout);
        } else {
            setDeviceTime();
        }
    }

    @Override
    public void onUpdate(String text) {
        sendUpdate(text, true);
    }

    @Override
    public void onDataProgress(int part, int total) {
        MyBugfender.Log.d(TAG, "onDataProgress");
        updateVirtualHubDataStatus(activeDevice, part, total);
        mHandler.removeCallbacks(cancelCommand);
        if (part < total) {
            mHandler.postDelayed(cancelCommand, fetchDataTimeout);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if ((location.getAccuracy() >= 50) && SPreferences.getUseGPSService(getApplicationContext())) {
            SaveUserLocation();
        }
    }

    /**
     * Called on each connect so flags from the previous device cannot leak into the next final
     * status; it also clears both configuration flags.
     */
    private void resetVariableStatus(){
        IsEventDataAvailable = false;
        IsEventDataDownloaded = false;
        IsImageAvailable = false;
        IsImageDownloaded = false;

        remoteCommandUtils.isDeviceConfigurationRunning = false;
        remoteCommandUtils.isDeviceConfigurationChangeEnable = false;
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Stores one record of latitude and longitude as doubles and Unix time as UInt32; skipped when
     * either coordinate is exactly 0.0.
     */
    private void SaveUserLocation() {
        try {
            MyBugfender.Log.d(TAG, "SaveUserLocation");
            double overallLat = GetLocationUtils.getLatitude(getApplicationContext());
            double overallLong = GetLocationUtils.getLongitude(getApplicationContext());
            if (overallLong != 0.0 && overallLat != 0.0) {
                ByteArrayOutputStream toUpload = new ByteArrayOutputStream();
                BinaryReader.writeDouble(toUpload, overallLat);
                BinaryReader.writeDouble(toUpload, overallLong);
                BinaryReader.writeUInt32(toUpload, Utils.getUnixTime());
                SqLiteUserGpsLocation data = new SqLiteUserGpsLocation();
                data.setData(toUpload.toByteArray());
                data.save(this);
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Sends all stored location records in one request: hub MAC, type byte 17, then the records
     * back to back. Success deletes them, and every outcome advances the step.
     */
    private void uploadUserLocation() {
        MyBugfender.Log.d(TAG, "uploadUserLocation");

        lastActivity = Calendar.getInstance();

        if (Utils.isNetworkAvailable(UploadDataService.this)) {
            try {


                final List<SqLiteUserGpsLocation> userLocationList = new SqLiteUserGpsLocation().list(getApplicationContext());

                if (userLocationList.size() > 0) {
                    HttpTask task = new HttpTask(Common.harborCredentials, new DeviceDataBinaryUploadTask(this) {
                        @Override
                        protected void onSuccess(byte[] data) {
                            try {
                                lastActivity = Calendar.getInstance();
                                sendUpdate("Deleting com.zendeto.androidlelibrary.location data", true);

                                for (SqLiteUserGpsLocation userLocationData : userLocationList) {
                                    userLocationData.delete(getApplicationContext());
                                }
                            } catch (Exception e) {
                                MyBugfender.Log.e(TAG, e);
                            }

                            if (currentStep != ProcessStep.uploadUserLocation) {
                                MyBugfender.Log.e(TAG, "Invalid step");
                            }
                            mHandler.post(nextStep);
                            MyBugfender.Log.d(TAG, "Next Step Execute");
                        }

                        @Override
                        protected void onFailure(Exception e) {
                            lastActivity = Calendar.getInstance();
                            MyBugfender.Log.e(TAG, "Upload user com.zendeto.androidlelibrary.location data failed", e);
                            sendUpdate("Upload user com.zendeto.androidlelibrary.location data failed", false);
                            if (currentStep != ProcessStep.uploadUserLocation) {
                                MyBugfender.Log.e(TAG, "Invalid step");
                            }
                            mHandler.post(nextStep);
                            MyBugfender.Log.d(TAG, "Next Step Execute");
                        }
                    });
                    task.setConnectionTimeout(dataUploadTimeout);


                    ByteArrayOutputStream toUploadLocationData = new ByteArrayOutputStream();
                    toUploadLocationData.write(hubMacAddressHex);
                    if (userLocationList.size() > 0) {
                        toUploadLocationData.write((byte) 17);
                        for (SqLiteUserGpsLocation data : userLocationList) {
                            toUploadLocationData.write(data.getData());
                        }
                    }



                    String url = Config.getBaseURL(SPreferences.getPrefix_Index(getApplicationContext())) + "Controllers/DataUploader.ashx?bdToken="
                            + SPreferences.getBdToken(getApplicationContext()) + "&userName="
                            + Utils.getURLEncode(SPreferences.getUserName(getApplicationContext()));

                    task.executeFromThreadPool(url, toUploadLocationData.toByteArray(), "application/octet-stream");
                    return;
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, "Error uploading user com.zendeto.androidlelibrary.location data", e);
                sendUpdate("Error uploading user com.zendeto.androidlelibrary.location data " + e.toString(), false);
            }
            if (currentStep != ProcessStep.uploadUserLocation) {
                MyBugfender.Log.e(TAG, "Invalid step");
            }
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute");
        } else {
            sendUpdate("Skipping " + currentStep + ": Internet not available", true);
            mHandler.post(nextStep);
            MyBugfender.Log.d(TAG, "Next Step Execute");
        }
    }

    /**
     * Per-device outcome; its name, turned into a sentence, is the text shown, and
     * updateFinalStatus maps it to a color.
     */
    private enum FinalStatus {
        Connecting,
        EraseData,
        EraseDataFailed,
        DFUScanStart,
        DataAndImageDownloadedAndClockSet,
        DataDownloadedButImageDownloadFailedAndClockSet,
        DataDownloadFailedButImageDownloadedAndClockSet,
        DataDownloadFailedAndImageDownloadFailedButClockSet,
        DataDownloadedAndClockSet,
        DataDownloadedFailedButClockSet,
        ImageDownloadedAndClockSet,
        ImageDownloadedFailedButClockSet,
        SkippedNoDataAndImageButClockSet,
        DataAndImageDownloadedButClockNotSet,
        DataDownloadedButImageDownloadFailedAndClockNotSet,
        DataDownloadFailedButImageDownloadedAndClockNotSet,
        DataDownloadFailedAndImageDownloadFailedAndClockNotSet,
        DataDownloadedButClockNotSet,
        DataDownloadFailedAndClockNotSet,
        ImageDownloadedButClockNotSet,
        ImageDownloadFailedAndClockNotSet,
        SkippedNoDataAndImageAlsoClockNotSet,
        RemoteCommandExecuted,
        RemoteCommandExecutionFailed,
        FetchCommandFailed,
        DataDownloaded,
        DataDownloadFailed,
        DataUploaded,
        DataUploadFailed,
        ConnectionFailed,
        PasswordWrong,
        SkippedDueToDistance,
        SkippedNoData,
        ImageUploaded,
        ImageUploadFailed,
        ImageDownload,
        ImageDownloadFailed,
        ForcedToDisconnect
    }

    /**
     * Numeric codes 1 to 6 for value types, read back through getCommandDataType().
     */
    public enum CommandDataType {
        Byte(1),
        Short(2),
        DateTime(3),
        Integer(4),
        String(5),
        Float(6);

        private final int dataTypeCode;

        CommandDataType(int dataTypeCode) {
            this.dataTypeCode = dataTypeCode;
        }

        public int getCommandDataType() {
            return dataTypeCode;
        }
    }

}
