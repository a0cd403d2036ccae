/*
 * Runs a Bluetooth Low Energy scan and hands each advertisement to a LeScanParser task on a thread
 * pool that is built anew for every scan. Below Lollipop the adapter's legacy callback (this
 * class) is used; on later releases the android.bluetooth.le scanner is used, with optional
 * address filters and settings chosen by scan type. startScanDevice registers a Bluetooth state
 * receiver, clears the device store and, when a duration is given, posts a stop timeout on a
 * main-looper handler. stopScanDevice removes the timeouts, stops the platform scan, shuts the
 * pool down and can report onScanFinished to the ScannerCallback. With bleListener set, a failed
 * start or onScanFailed asks the adapter to disable, and the state receiver then enables it and
 * restarts the scan, up to three retries counted in scanRetry. onDestroy has to be the last call,
 * since it nulls the context, handler and store that the other paths depend on.
 */
package com.zendeto.androidlelibrary.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.bugfender.sdk.MyBugfender;
import com.torneren.thirdpartysdk.general.OtherUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Implements the legacy LeScanCallback itself, so this instance is what startLeScan and stopLeScan
 * receive; on Lollipop and later the inner GetScanCallback is used instead, and both routes end in
 * onLeScanParser.
 */
public final class BluetoothLeScanner implements BluetoothAdapter.LeScanCallback {


    private final static String TAG = BluetoothLeScanner.class.getName();

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * One fewer than the processor count, clamped to 1..3: 8 CPUs gives min(7,3)=3, 2 CPUs gives
     * min(1,3)=1, and 1 CPU gives max(1,0)=1.
     */
    private static final int CORE_POOL_SIZE = Math.max(1, Math.min(CPU_COUNT - 1, 3));
    private static final int MAXIMUM_POOL_SIZE = Integer.MAX_VALUE;
    private static final int KEEP_ALIVE_TIME = 5;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    private Context context;
    /**
     * Bound to the main looper in the constructor, so the stop timeout, the retry timeout and the
     * receiver's delayed restarts all run on the main thread; nulled by onDestroy.
     */
    private Handler mHandler;
    /**
     * Gate shared by start (refuses a second scan), stop (makes repeated stops no-ops) and
     * onLeScanParser (drops results once stopped).
     */
    private boolean mScanning = false;
    /**
     * Cleared at each scan start and passed to every parser task and to the ScannerCallback
     * methods; null after onDestroy.
     */
    private BluetoothLeDeviceStore mDeviceStore = new BluetoothLeDeviceStore();
    private ScanType mScanType = ScanType.SmartDevices;
    private String FROM_TAG = null;
    private boolean thirdparty_scan_enable = false;
    private boolean isLimitLocation = false;
    /**
     * Only read on the Lollipop-and-later path, where it becomes the ScanSettings scan mode.
     */
    private int scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;
    private BluetoothAdapter mBluetoothAdapter = null;
    private ScannerCallback mScanInterface;
    private android.bluetooth.le.BluetoothLeScanner mBluetoothLeScanner = null;
    private ScanSettings.Builder settingsBuilder = null;
    private List<ScanFilter> filters = null;
    /**
     * A new instance is made per scan and kept here because stopScan has to receive the same
     * callback object that startScan was given.
     */
    private GetScanCallback getScanCallback = null;
    /**
     * Replaced at every start and shut down with shutdownNow on stop, so parser tasks still queued
     * when a scan ends are dropped.
     */
    private ExecutorService executorService = null;
    private boolean backgroundScan = false;
    private boolean bleListener = false;
    /**
     * Counts accepted results for the ScanStatus listener; see onLeScanParser for when the
     * listener fires.
     */
    private int scanStatusIncrement = 0;
    private ScanStatus scanStatus = null;


    /**
     * Duration, enable flag and scan type of the last start are saved so the retry paths can
     * restart with the same arguments.
     */
    private int mDuration = 0;

    private boolean mEnable = true;

    /**
     * Reset at every start and set by the first result that reaches onLeScanParser, even one that
     * arrives after the scan stopped; read by the device-not-found timeout.
     */
    private boolean isDeviceFoundWhileScanning = false;

    private long bleScanDeviceNotFoundTimeoutTime = 10000;

    /**
     * Guards against registering or unregistering the receiver twice, and tells the delayed
     * restart after STATE_ON whether an explicit stop has happened.
     */
    private boolean isReceiverRegister = false;

    /**
     * Set when a scan fails with bleListener on; the receiver acts on STATE_OFF and STATE_ON only
     * while it is set, and STATE_ON clears it.
     */
    private boolean isErrorOccurWhileScanning = false;

    /**
     * Shared by the not-found timeout and the STATE_ON restart; reset only by a first-time start
     * through the public startScanDevice.
     */
    private int scanRetry = 0;


    /**
     * Null or empty means no address filter; a non-empty value also makes the device-not-found
     * timeout do nothing.
     */
    private String mSpecificMacAddressForScanning = null;

    /**
     * BluetoothLeScanner
     *
     * @param FROM_TAG                 Activity/Service/Broadcast Name
     * @param scanInterface            ScanCallBack
     * @param context                  Activity/Service Context
     * @param thirdparty_scan_enable   passed to the parser and to the ScannerCallback methods.
     * @param isLimitLocationPermitted passed to the parser.
     * @param scanMode                 scan mode used for the scan settings
     * @param backgroundScan           background scan flag
     * @param bleListener              true will restart scan after bluetooth off and on
     */
    private BluetoothLeScanner(String FROM_TAG, ScannerCallback scanInterface,
                               Context context, boolean thirdparty_scan_enable,
                               boolean isLimitLocationPermitted,
                               int scanMode, boolean backgroundScan, boolean bleListener) {
        this.FROM_TAG = FROM_TAG;
        this.mHandler = new Handler(context.getMainLooper());
        this.mScanInterface = scanInterface;
        this.context = context;
        this.thirdparty_scan_enable = thirdparty_scan_enable;
        this.isLimitLocation = isLimitLocationPermitted;
        this.scanMode = scanMode;
        this.backgroundScan = backgroundScan;
        this.bleListener = bleListener;
    }

    /**
     * Resetting the counter makes a newly set listener wait for four more results before
     * scanStarted is called.
     */
    public void setScanStatus(ScanStatus scanStatus) {
        scanStatusIncrement = 0;
        this.scanStatus = scanStatus;
    }

    /**
     * BluetoothLeScanner
     *
     * @param FROM_TAG                 Activity/Service/Broadcast Name
     * @param scanInterface            ScanCallBack
     * @param context                  Activity/Service Context
     * @param thirdparty_scan_enable   passed to the parser and to the ScannerCallback methods.
     * @param isLimitLocationPermitted passed to the parser.
     */
    public BluetoothLeScanner(String FROM_TAG, ScannerCallback scanInterface, Context context,
                              boolean thirdparty_scan_enable, boolean isLimitLocationPermitted) {
        // Defaults to low-latency scanning, with background scan and the Bluetooth restart
        // listener both off.
        this(FROM_TAG, scanInterface, context, thirdparty_scan_enable, isLimitLocationPermitted,
                ScanSettings.SCAN_MODE_LOW_LATENCY, false, false);
    }

    /**
     * BluetoothLeScanner
     *
     * @param FROM_TAG                 Activity/Service/Broadcast Name
     * @param scanInterface            ScanCallBack
     * @param context                  Activity/Service Context
     * @param thirdparty_scan_enable   passed to the parser and to the ScannerCallback methods.
     * @param isLimitLocationPermitted passed to the parser.
     * @param backgroundScan           background scan flag
     * @param bleListener              true will restart scan after bluetooth off and on
     */
    public BluetoothLeScanner(String FROM_TAG, ScannerCallback scanInterface, Context context,
                              boolean thirdparty_scan_enable, boolean isLimitLocationPermitted,
                              boolean backgroundScan, boolean bleListener) {
        this(FROM_TAG, scanInterface, context, thirdparty_scan_enable, isLimitLocationPermitted,
                ScanSettings.SCAN_MODE_LOW_LATENCY, backgroundScan, bleListener);
    }

    /**
     * Builds a new pool on every call. Because the LinkedBlockingQueue is unbounded, the pool
     * never grows beyond CORE_POOL_SIZE threads; extra parser tasks wait in the queue.
     */
    private ExecutorService getExecutorService() {
        return new ThreadPoolExecutor(CORE_POOL_SIZE, Integer.MAX_VALUE,
                KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT,
                new LinkedBlockingQueue<Runnable>());
    }

    public ScanType getScanType() {
        return mScanType;
    }

    public void setScanType(ScanType mScanType) {
        this.mScanType = mScanType;
    }

    public BluetoothLeDeviceStore getDeviceStore() {
        return mDeviceStore;
    }

    public boolean isScanning() {
        return mScanning;
    }

    public void setScanning(boolean mScanning) {
        this.mScanning = mScanning;
    }


    /**
     * Unregisters the receiver before stopping, so a pending STATE_ON restart sees
     * isReceiverRegister false and does not start the scan again; onScanFinished is reported if a
     * scan was running.
     */
    public void stopScanDevice() {
        UnRegisterBoradCastReceiver();
        stopScanDevice(true);
    }

    /**
     * Same as the public stop but without onScanFinished; used by onDestroy and when Bluetooth
     * turns off without bleListener.
     */
    public void stopScanDeviceWithoutCallback() {
        UnRegisterBoradCastReceiver();
        stopScanDevice(false);
    }

    /**
     * Private stop that leaves the receiver registered, so the retry paths can stop and start
     * again while still hearing state changes. Every exception is caught here because callers
     * include platform callbacks and handler runnables.
     */
    private void stopScanDevice(boolean isNotifyCallback) {
        try {
            // Context is null after onDestroy.
            if (context == null)
                return;

            // Returning when no scan is running means onScanFinished is sent at most once per
            // scan, and a second stop has no effect.
            if (!isScanning())
                return;

            // Both runnables are removed so a timeout left over from this scan cannot stop a later
            // one.
            if (mHandler != null) {
                mHandler.removeCallbacks(bleScanDeviceNotFoundTimeout);
                mHandler.removeCallbacks(bleScanStopTimeout);
            }


            MyBugfender.Log.d(TAG, "~ Stopping Scan", 2);
            // Cleared before the platform scan is stopped, so results still arriving are turned
            // away by the check in onLeScanParser.
            setScanning(false);
            try {
                if (mBluetoothAdapter != null) {
                    // Each API level is stopped through the same route it was started with: the
                    // legacy callback below Lollipop, the saved GetScanCallback otherwise.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        mBluetoothAdapter.stopLeScan(this);
                    } else {
                        if (mBluetoothLeScanner != null && getScanCallback != null) {
                            mBluetoothLeScanner.stopScan(getScanCallback);
                        }
                    }
                }
            } catch (Exception ex) {
                MyBugfender.Log.e(TAG, ex);
            }

            try {
                // shutdownNow drops queued parser tasks and interrupts running ones, and a
                // shut-down pool cannot be reused, which is why start builds a new one.
                if (executorService != null && !executorService.isShutdown()) {
                    executorService.shutdownNow();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Internal retries pass false, so the caller sees only one onScanFinished however many
            // restarts a scan goes through.
            if (mScanInterface != null && isNotifyCallback) {
                mScanInterface.onScanFinished(this, mDeviceStore, context, thirdparty_scan_enable);
            }
        } catch (OutOfMemoryError ex) {
            MyBugfender.Log.e(TAG, ex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the state receiver before scanning so that a Bluetooth change during startup is
     * caught, and passes isFirstTime true so the retry count starts again at zero.
     */
    public void startScanDevice(int duration, boolean enable, ScanType scanType) {
        RegisterBoradCastReceiver();
        startScanDevice(duration, enable, scanType, true);
    }

    /**
     * setSpecificMacAddressForScanning
     *
     * @param macAddress it can be comma separated
     *                   if mac address not found it will not return any device information
     */
    public void setSpecificMacAddressForScanning(String macAddress) {
        this.mSpecificMacAddressForScanning = macAddress;
    }

    public String getSpecificMacAddressForScanning() {
        return this.mSpecificMacAddressForScanning;
    }


    /**
     * Internal start also used by the retry paths, which pass isFirstTime false; it does not
     * register the receiver, which the private stop leaves in place.
     */
    private void startScanDevice(final int duration, final boolean enable,
                                 final ScanType scanType, boolean isFirstTime) {

        // Context is null after onDestroy.
        if (context == null)
            return;

        try {
            if (enable) {

                // A second start while a scan is running is ignored, and its arguments are not
                // saved.
                if (isScanning()) {
                    return;
                }

                mDuration = duration;
                mEnable = enable;
                mScanType = scanType;
                isDeviceFoundWhileScanning = false;

                // Retries pass false here, so the count carries across restarts and the limit of
                // three holds.
                if (isFirstTime) {
                    scanRetry = 0;
                }

                if (mDeviceStore != null) {
                    mDeviceStore.clear();
                }

                MyBugfender.Log.d(TAG, "~ Starting Scan", 3);
                // Set before the platform scan begins, so results that arrive at once already pass
                // the scanning check in onLeScanParser.
                setScanning(true);
                executorService = getExecutorService();
                mBluetoothAdapter = BluetoothUtils.getBluetoothAdapter(context, true);
                if (mBluetoothAdapter != null) {
                    OtherUtils.removeBondedDevices(mBluetoothAdapter.getBondedDevices());
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        // startLeScan returns false when the platform refuses to start the legacy
                        // scan, and the branch below handles that case.
                        boolean safeToStartScan = mBluetoothAdapter.startLeScan(this);
                        MyBugfender.Log.d(TAG, "isStartScan Status : " + safeToStartScan, 2);
                        if (!safeToStartScan) {
                            // With bleListener, the failure is reported as code -1, the error flag
                            // is set and the adapter is asked to disable, so the STATE_OFF and
                            // STATE_ON broadcasts drive a restart.
                            if (bleListener) {
                                stopScanDevice(false);
                                if (mScanInterface != null) {
                                    mScanInterface.onScanFailed(this, mDeviceStore, context, thirdparty_scan_enable, -1);
                                }
                                isErrorOccurWhileScanning = true;
                                stopScanDevice(false);
                                if (mBluetoothAdapter != null) {
                                    boolean isBLEDisable = mBluetoothAdapter.disable();
                                    MyBugfender.Log.d(TAG, "isStartScan Status Fail,So isBLEDisable Called : " + isBLEDisable, 2);
                                    if (isBLEDisable) {
                                        //--- Wait for Status Change.
                                    } else {
                                        // Scanning was already switched off above, so this call
                                        // only unregisters the receiver and no onScanFinished
                                        // follows.
                                        stopScanDevice();
                                    }
                                }
                            } else {
                                // Without bleListener the scanning flag is still true here, so
                                // this stop unregisters the receiver and reports onScanFinished.
                                stopScanDevice();
                            }
                        }
                    } else {
                        mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                        // An empty filter list means no filtering, so with no address set every
                        // advertising device is reported.
                        filters = new ArrayList<ScanFilter>();
                        if (!TextUtils.isEmpty(getSpecificMacAddressForScanning())) {
                            if (getSpecificMacAddressForScanning().trim().contains(",")) {
                                // Example: "AA:BB:CC:DD:EE:01,AA:BB:CC:DD:EE:02" yields two
                                // filters. Only the whole string is trimmed, not each entry. An
                                // address the builder rejects throws, and the outer catch logs it
                                // and ends the scan.
                                String[] macAddressList = getSpecificMacAddressForScanning().trim().split(",");
                                for (String address : macAddressList) {
                                    filters.add(getMacAddressScanFilter(address));
                                }
                            } else {
                                // A single address is passed as given, without trimming.
                                filters.add(getMacAddressScanFilter(getSpecificMacAddressForScanning()));
                            }
                        }
                        // filters was just created and is never null here, so the check that
                        // matters is the one on the scanner.
                        if (mBluetoothLeScanner != null && filters != null) {
                            settingsBuilder = new ScanSettings.Builder();
                            // A report delay of zero delivers each result at once through
                            // onScanResult rather than in batches.
                            settingsBuilder.setReportDelay(0L);
                            settingsBuilder.setScanMode(scanMode);

                            // From Marshmallow on, both branches ask for every match in aggressive
                            // match mode, and Production also limits matching to one
                            // advertisement; from Oreo on, non-legacy scanning on all supported
                            // PHYs adds extended advertisements. Below Marshmallow only the report
                            // delay and scan mode are set.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                    && mScanType == ScanType.Production) {
                                settingsBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                                settingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
                                settingsBuilder.setNumOfMatches(ScanSettings.MATCH_NUM_ONE_ADVERTISEMENT);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    settingsBuilder.setLegacy(false);
                                    settingsBuilder.setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED);
                                }
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                settingsBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                                settingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    settingsBuilder.setLegacy(false);
                                    settingsBuilder.setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED);
                                }
                            }


                            getScanCallback = new GetScanCallback();
                            mBluetoothLeScanner.startScan(filters, settingsBuilder.build(), getScanCallback);
                        }
                    }
                }

                // The duration is in milliseconds; zero or a negative value posts no timeout, so
                // the scan runs until a stop call. Any earlier timeout is removed first so that
                // only one is pending.
                if (duration > 0) {
                    if (mHandler != null) {
                        mHandler.removeCallbacks(bleScanStopTimeout);
                        mHandler.postDelayed(bleScanStopTimeout, duration);
                    }
                }
            } else {
                // Passing enable false acts as a public stop: the receiver is unregistered and
                // onScanFinished is reported if a scan was running.
                stopScanDevice();
            }
        } catch (OutOfMemoryError ex) {
            MyBugfender.Log.e(TAG, ex);
        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception, such as an address the filter builder rejects, ends the scan
            // through the private stop, which sends no onScanFinished.
            stopScanDevice(false);
        }
    }

    /**
     * ScanFilter.Builder.setDeviceAddress needs a valid address in the platform's upper-case colon
     * form, for example "AA:BB:CC:DD:EE:01", and throws IllegalArgumentException otherwise.
     */
    private ScanFilter getMacAddressScanFilter(String macAddress) {
        return new ScanFilter.Builder().setDeviceAddress(macAddress).build();
    }


    /**
     * onLeScan Callback of BleScan. This function is called by Android OS and parsed by APIs
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Any failure while handing off the result ends the whole scan through the public stop,
        // which also reports onScanFinished.
        try {
            onLeScanParser(null, device, rssi, scanRecord);
        } catch (OutOfMemoryError ex) {
            MyBugfender.Log.e(TAG, ex);
            stopScanDevice();
        } catch (Exception e) {
            stopScanDevice();
        }
    }

    /**
     * Notified once, after the fourth accepted result of a scan; see onLeScanParser.
     */
    public interface ScanStatus {
        void scanStarted();
    }


    /**
     * Posted only when a positive duration is given; it runs the public stop, which unregisters
     * the receiver and reports onScanFinished.
     */
    private final Runnable bleScanStopTimeout = new Runnable() {
        @Override
        public void run() {

            try {
                MyBugfender.Log.w(TAG, "BLE Scan Stop Timeout.", 2);
                stopScanDevice();
            } catch (OutOfMemoryError ex) {
                MyBugfender.Log.e(TAG, ex);
                stopScanDevice();
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
                stopScanDevice();
            }
        }
    };

    /**
     * Acts only when no specific address is set and nothing was found. scanRetry going 0→1, 1→2
     * and 2→3 each stops silently and restarts with the saved arguments; the fourth run (3→4) does
     * a full stop instead.
     */
    private final Runnable bleScanDeviceNotFoundTimeout = new Runnable() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(getSpecificMacAddressForScanning())) {
                if (!isDeviceFoundWhileScanning) {
                    MyBugfender.Log.w(TAG, "BLE Scan Device Not Found Timeout.", 2);
                    scanRetry++;
                    if (scanRetry <= 3) {
                        MyBugfender.Log.d(TAG, "BLE Scanning Retry : " + scanRetry, 2);
                        stopScanDevice(false);
                        startScanDevice(mDuration, mEnable, mScanType, false);
                    } else {
                        stopScanDevice();
                    }
                }
            }
        }
    };


    /**
     * Callback for the Lollipop-and-later scanner; results go through the same onLeScanParser path
     * as the legacy callback.
     */
    private class GetScanCallback extends ScanCallback {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            try {
                // Any exception while reading the result ends the whole scan through the public
                // stop.
                onLeScanParser(result, result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            } catch (OutOfMemoryError ex) {
                MyBugfender.Log.e(TAG, ex);
                stopScanDevice();
            } catch (Exception e) {
                stopScanDevice();
            }
        }

        /**
         * With a report delay of zero, results come through onScanResult; batch entries are only
         * logged here, not parsed.
         */
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            if (results != null) {
                for (ScanResult scanResult : results) {
                    try {
                        Log.d(TAG, "onBatchScanResults: ->> DeviceName : " + scanResult.getDevice().getName());
                    } catch (OutOfMemoryError ex) {
                        MyBugfender.Log.e(TAG, ex);
                        stopScanDevice();
                    } catch (Exception e) {
                        stopScanDevice();
                    }
                }
            }
        }

        /**
         * The error code goes to the ScannerCallback first. With bleListener, the error flag is
         * set, the scan stops without onScanFinished and the adapter is asked to disable so the
         * receiver can restart it. Otherwise the scan stops without onScanFinished while the
         * receiver stays registered.
         */
        @Override
        public void onScanFailed(int errorCode) {
            MyBugfender.Log.d(TAG, "isStartScan Status onScanFailed ErrorCode: " + scanFailureToString(errorCode), 3);
            if (mScanInterface != null) {
                mScanInterface.onScanFailed(BluetoothLeScanner.this, mDeviceStore, context, thirdparty_scan_enable, errorCode);
            }
            if (bleListener) {
                isErrorOccurWhileScanning = true;
                stopScanDevice(false);
                if (mBluetoothAdapter != null) {
                    boolean isBLEDisable = mBluetoothAdapter.disable();
                    MyBugfender.Log.d(TAG, "onScanFailed Status onScanFailed isBLEDisable Called : " + isBLEDisable, 3);
                    if (isBLEDisable) {
                        //--- Wait for Status Change.
                    } else {
                        // The private stop above already cleared the scanning flag, so this call
                        // only unregisters the receiver.
                        stopScanDevice();
                    }
                }
            } else {
                stopScanDevice(false);
            }
        }
    }


    /**
     * Codes 1 to 4 carry the names of the ScanCallback failure constants, and -2 is the code this
     * class reports when Bluetooth turns off without bleListener; -1, sent when a legacy start
     * fails, falls to the default and gives "UNKNOWN: -1".
     */
    public static String scanFailureToString(int errorCode) {
        switch (errorCode) {
            case -2:
                return "BLE STOP ISSUE";
            case 1:
                return "SCAN_FAILED_ALREADY_STARTED :" + errorCode;
            case 2:
                return "SCAN_FAILED_APPLICATION_REGISTRATION_FAILED :" + errorCode;
            case 3:
                return "SCAN_FAILED_INTERNAL_ERROR :" + errorCode;
            case 4:
                return "SCAN_FAILED_FEATURE_UNSUPPORTED :" + errorCode;
            default:
                return "UNKNOWN: " + errorCode;
        }
    }

    /**
     * Registers at most once until the next unregister; the flag is set before the call.
     */
    private void RegisterBoradCastReceiver() {
        if (context != null && !isReceiverRegister) {
            try {
                isReceiverRegister = true;
                context.registerReceiver(bleStateBroadCastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            } catch (Exception ex) {
                MyBugfender.Log.e(TAG, ex);
            }
        }
    }

    /**
     * Clearing the flag here also tells a pending STATE_ON restart that an explicit stop happened,
     * so that restart does nothing.
     */
    private void UnRegisterBoradCastReceiver() {
        if (context != null && isReceiverRegister) {
            try {
                isReceiverRegister = false;
                if (bleStateBroadCastReceiver != null)
                    context.unregisterReceiver(bleStateBroadCastReceiver);
            } catch (Exception ex) {
                MyBugfender.Log.e(TAG, ex);
            }
        }
    }

    /**
     * Reacts to adapter state changes. Without bleListener, Bluetooth turning off ends the scan.
     * With it, STATE_OFF and STATE_ON drive the disable-enable-restart cycle, but only while
     * isErrorOccurWhileScanning is set.
     */
    private BroadcastReceiver bleStateBroadCastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context receiverContext, Intent intent) {

            MyBugfender.Log.d(TAG, "bleStateBroadCastReceiver onReceive", Log.INFO);
            String action = intent != null ? intent.getAction() : null;

            if (action != null && BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing state extra yields BluetoothAdapter.ERROR, which falls to the default
                // branch and is only logged.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        MyBugfender.Log
                                .d(TAG,
                                        "bleStateBroadCastReceiver onReceive : Bluetooth off",
                                        Log.VERBOSE);
                        if (bleListener) {
                            if (isErrorOccurWhileScanning) {
                                // After 3000 ms the adapter is fetched again and enable is tried
                                // if it is still off; a STATE_ON broadcast then carries on the
                                // cycle.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mBluetoothAdapter = BluetoothUtils.getBluetoothAdapter(BluetoothLeScanner.this.context, true);
                                        boolean isBleTry = false;
                                        if (mBluetoothAdapter != null
                                                && !mBluetoothAdapter.isEnabled()) {
                                            isBleTry = mBluetoothAdapter.enable();
                                            MyBugfender.Log
                                                    .d(TAG,
                                                            "bleStateBroadCastReceiver onReceive bluetooth adapter try to enable :" + isBleTry,
                                                            Log.VERBOSE);
                                        }
                                        // If enable was not tried or returned false, the scan was
                                        // already stopped silently on the error path, so this
                                        // public stop only unregisters the receiver.
                                        if (!isBleTry) {
                                            stopScanDevice();
                                        }
                                    }
                                }, 3000);
                            }
                        } else {
                            // Bluetooth going off ends the scan silently, and the caller then gets
                            // onScanFailed with code -2 instead of onScanFinished.
                            stopScanDeviceWithoutCallback();
                            if (mScanInterface != null) {
                                mScanInterface.onScanFailed(BluetoothLeScanner.this, mDeviceStore, BluetoothLeScanner.this.context, thirdparty_scan_enable, -2);
                            }
                        }
                        break;
                    case BluetoothAdapter.STATE_ON:
                        MyBugfender.Log.d(TAG, "bleStateBroadCastReceiver onReceive : Bluetooth on...", Log.DEBUG);
                        if (bleListener) {
                            if (isErrorOccurWhileScanning) {
                                // Cleared before posting, so a repeated STATE_ON broadcast does
                                // not queue a second restart.
                                isErrorOccurWhileScanning = false;
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An explicit stop unregisters the receiver, so no restart follows it.
                                        if (!isReceiverRegister)
                                            return;
                                        if (mBluetoothAdapter != null) {
                                            if (mBluetoothAdapter.isEnabled()) {
                                                // Shares its count with the not-found timeout: after
                                                // three restarts (counts 1, 2, 3), the next one
                                                // reaches 4 and stops for good.
                                                scanRetry++;
                                                if (scanRetry <= 3) {
                                                    MyBugfender.Log.d(TAG, "BLE Scanning Retry : " + scanRetry, 3);
                                                    // The private start keeps the receiver registered
                                                    // and passes isFirstTime false, so the count is not
                                                    // reset.
                                                    startScanDevice(mDuration, mEnable, mScanType, false);
                                                } else {
                                                    stopScanDevice();
                                                }
                                            } else {
                                                // The scan is already stopped here, so these stops
                                                // only unregister the receiver and send no
                                                // onScanFinished.
                                                stopScanDevice();
                                            }
                                        } else {
                                            stopScanDevice();
                                        }
                                    }
                                }, 3000);
                            }
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        MyBugfender.Log.d(TAG, "bleStateBroadCastReceiver onReceive : Turning Bluetooth off...", Log.DEBUG);
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        MyBugfender.Log.d(TAG, "bleStateBroadCastReceiver onReceive : Turning Bluetooth on...", Log.DEBUG);
                        break;
                    default:
                        MyBugfender.Log.d(TAG, "bleStateBroadCastReceiver onReceive : Error : " + state, Log.DEBUG);
                        break;
                }

            }
        }
    };


    /**
     * Synchronized on this instance, so the ScanStatus counter and the task submission handle one
     * result at a time. The found flag is set before the scanning check, so even a result that is
     * dropped counts as found.
     */
    private synchronized void onLeScanParser(ScanResult result, BluetoothDevice device, int rssi, byte[] scanRecord) {
        try {
            isDeviceFoundWhileScanning = true;

            if (!isScanning())
                return;
            if (device != null
                    && scanRecord != null
                    && executorService != null
                    && mScanInterface != null
                    && context != null) {
                // The counter goes 1, 2, 3 with no effect; on the fourth result it passes 3,
                // scanStarted is called and the listener is dropped, so it fires only once per
                // setScanStatus.
                if (scanStatus != null) {
                    scanStatusIncrement++;
                    if (scanStatusIncrement > 3) {
                        scanStatus.scanStarted();
                        scanStatus = null;
                        scanStatusIncrement = 4;
                    }
                }

                // Each result becomes its own task on the scan's pool, so parsing happens off the
                // thread that delivered the callback.
                LeScanParser mLeScanParser = new LeScanParser(FROM_TAG,
                        this, mDeviceStore, mScanInterface,
                        context, mScanType, isLimitLocation,
                        thirdparty_scan_enable, result, device, rssi, scanRecord);
                // Other exceptions, such as a submission rejected because the pool was already
                // shut down, are ignored below and the scan goes on.
                executorService.execute(mLeScanParser);
            }
        } catch (OutOfMemoryError ex) {
            MyBugfender.Log.e(TAG, ex);
            stopScanDevice();
        } catch (Exception e) {

        }
    }

    /**
     * This Method helps you to free scanner object
     * First it Unregister BroadCastReceiver,
     * Call Stop Scanning and freeing BLE Objects,
     * intrefaces and Contexts Objects.
     */
    public void onDestroy() {

        try {

            UnRegisterBoradCastReceiver();
            stopScanDeviceWithoutCallback();

            mScanInterface = null;
            mHandler = null;
            context = null;

            executorService = null;

            mBluetoothLeScanner = null;
            mBluetoothAdapter = null;
            // BluetoothUtils is released here because its getBluetoothAdapter was used on the
            // start and restart paths.
            BluetoothUtils.onDestroy();
            getScanCallback = null;
            settingsBuilder = null;
            filters = null;
            mDeviceStore = null;
            // Clearing the error flag means no state broadcast can try to restart the adapter for
            // this instance.
            isErrorOccurWhileScanning = false;
            mSpecificMacAddressForScanning = null;
        } catch (OutOfMemoryError ex) {
            MyBugfender.Log.e(TAG, ex);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }

    }

}
