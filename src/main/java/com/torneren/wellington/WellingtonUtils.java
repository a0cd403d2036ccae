/*
 * Runs one Bluetooth download session with a cooler through the cooler SDK and saves the result.
 * Connect builds a single read request for the raw clock, cooler info, beacon configuration and
 * any events and statistics newer than a given timestamp, submits it, and arms a 10-second timeout
 * on the main-thread handler. The SDK then calls back into this object: the retrieval callbacks
 * merge data into one shared JSON object, and onSCSRequestComplete writes that JSON to a file,
 * stores a database row and saves the new timestamp. When a WellingtonCallback is set, the
 * early-failure path, the timeout and request completion each call Disconnect and then send one
 * onConnectionStateChanged report. onCreate must run before Connect, because it sets the handler
 * and communication object that Connect needs.
 */
package com.torneren.wellington;

import android.content.Context;
import android.os.Handler;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.config.Utils;
import com.dravalix.scs.scscommunicationsdk.SCSBeaconConfiguration;
import com.dravalix.scs.scscommunicationsdk.SCSCommunication;
import com.dravalix.scs.scscommunicationsdk.SCSCooler;
import com.dravalix.scs.scscommunicationsdk.SCSCoolerCallback;
import com.dravalix.scs.scscommunicationsdk.SCSCoolerEventsAndStatistics;
import com.dravalix.scs.scscommunicationsdk.SCSCoolerInfo;
import com.dravalix.scs.scscommunicationsdk.SCSException;
import com.dravalix.scs.scscommunicationsdk.SCSProcessingEvent;
import com.dravalix.scs.scscommunicationsdk.SCSReadRequest;
import com.dravalix.scs.scscommunicationsdk.SCSReadRequestBuilder;
import com.dravalix.scs.scscommunicationsdk.SCSScannedBluetoothDevice;

import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Registers itself as the cooler's callback, so the per-session fields below are shared between
 * Connect and the SDK callbacks.
 */
public final class WellingtonUtils implements SCSCoolerCallback {
    private static final String TAG = WellingtonUtils.class.getName ();

    /**
     * These four flags are passed to the request builder; all are true, so every part of the data
     * is requested.
     */
    private final static boolean readRawClock = true;
    private final static boolean readCoolerInfo = true;
    private final static boolean readBeaconConfiguration = true;

    private final static boolean readEventsAndStatistics = true;
    private final static int ACCESS_LEVEL = 3;
    /**
     * Timeout delay in milliseconds for postDelayed, which is 10 seconds.
     */
    private final static int CONNECTION_TIMEOUT_DURATION = 10000;

    /**
     * Passed with ACCESS_LEVEL as the first arguments of the read request builder.
     */
    private static final String AUTHORISATION_KEY = "00112233445566778899AABBCCDDEEFF";


    /**
     * Set in Connect. Disconnect unregisters and closes it, but the reference is kept.
     */
    private SCSCooler selectedSCSCooler = null;
    private SCSCommunication scsCommunication = null;
    /**
     * Created in onCreate. While it is null, Connect arms no timeout.
     */
    private Handler mHandler;

    private WellingtonCallback wellingtonCallback = null;
    private Context context = null;

    private SmartDevice smartDevice = null;
    private boolean isDataDownloaded = false;
    /**
     * Holds the JSON for the current session only, because Connect replaces it on each call.
     */
    private JSONObject coolerJsonObject = new JSONObject ();

    /**
     * Lower bound for the events and statistics request. Each events callback updates it, and a
     * successful save persists it.
     */
    private long LastEventsAndStatsTimestamp = 0;
    /**
     * Lets only the first non-null info from either onCoolerInfoRetrieved or
     * onCoolerDetailsUpdated be written into the JSON.
     */
    private boolean NoSCSCoolerInfo = true;
    /**
     * Starts true, and only onSCSCoolerConnected clears it. A completion with no prior connected
     * callback therefore still counts as failed.
     */
    private boolean IsConnectionFailed = true;
    private boolean IsConnectedFalseCalled = false;


    public void onCreate(Context context, WellingtonCallback wellingtonCallback) {
        try {
            MyBugfender.Log.d (TAG, "onCreate");
            this.context = context;
            // Uses the application context's main looper, so timeoutDisconnect runs on the main
            // thread.
            this.mHandler = new Handler (context.getApplicationContext ().getMainLooper ());
            this.wellingtonCallback = wellingtonCallback;
            scsCommunication = SCSUtils.getInstance (context);
        } catch (Exception e) {
            e.printStackTrace ();
        }
    }

    public void Connect(SmartDevice smartDevice, long LastEventsAndStatsTimestamp) {
        MyBugfender.Log.d (TAG, "Connect");
        try {
            this.smartDevice = smartDevice;
            this.LastEventsAndStatsTimestamp = LastEventsAndStatsTimestamp;
            // Resets all per-session state, so results from an earlier session can't leak into
            // this report.
            isDataDownloaded = false;
            NoSCSCoolerInfo = true;
            IsConnectionFailed = true;
            IsConnectedFalseCalled = false;
            coolerJsonObject = new JSONObject ();

            if (scsCommunication != null && smartDevice != null) {
                SCSScannedBluetoothDevice selectedDevice = smartDevice.getSCSScannedBluetoothDevice ();
                if (selectedDevice != null && selectedDevice.isValid ()) {

                    selectedSCSCooler = scsCommunication.getSCSCooler (selectedDevice);
                    if (selectedSCSCooler != null) {

                        try {
                            // Registers before the request is submitted, so no callback for this
                            // request is missed.
                            selectedSCSCooler.registerCallback (WellingtonUtils.this);

                            if (mHandler != null) {
                                // Removes any timeout left over from an earlier session before
                                // arming a new one, so only one can fire.
                                mHandler.removeCallbacks (timeoutDisconnect);
                                mHandler.postDelayed (timeoutDisconnect, CONNECTION_TIMEOUT_DURATION);
                            }

                            MyBugfender.Log.d (TAG, "Wellington Connect RSSI = > " + selectedSCSCooler.getRssi ());
                            MyBugfender.Log.d (TAG, "Wellington Connect LastEventsAndStatsTimestamp = > " + LastEventsAndStatsTimestamp);

                            // Epoch milliseconds do not depend on time zone, so the UTC calendar
                            // gives the current time. Only events and statistics after
                            // LastEventsAndStatsTimestamp are requested.
                            SCSReadRequest request = new SCSReadRequestBuilder (AUTHORISATION_KEY, ACCESS_LEVEL, Calendar.getInstance (TimeZone.getTimeZone ("UTC")).getTimeInMillis (), false).requestSCSCoolerRawTimestamp (readRawClock).requestSCSCoolerInfo (readCoolerInfo).requestSCSCoolerBeaconConfig (readBeaconConfiguration).requestSCSCoolerEventsAndStats (readEventsAndStatistics, LastEventsAndStatsTimestamp).build ();
                            scsCommunication.submitRequest (selectedSCSCooler, request);
                            // On success the outcome arrives through the callbacks, so the failure
                            // report below is skipped.
                            return;
                        } catch (SCSException e) {
                            e.printStackTrace ();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace ();
        }

        // Reached when a precondition fails or an exception is thrown. The flags still hold the
        // reset values, so the report says not downloaded and failed. Disconnect also cancels a
        // timeout that may already be armed.
        if (wellingtonCallback != null) {
            Disconnect ();
            wellingtonCallback.onConnectionStateChanged (smartDevice, isDataDownloaded, false, IsConnectionFailed);
        }

    }

    /**
     * Runs before every report. Removing the timeout here stops a later second report after a
     * completion or failure.
     */
    private void Disconnect() {
        MyBugfender.Log.d (TAG, "Disconnect");
        try {
            if (mHandler != null) {
                mHandler.removeCallbacks (timeoutDisconnect);
                MyBugfender.Log.d (TAG, "Disconnect removeCallbacks timeoutDisconnect");
            }
            if (selectedSCSCooler != null) {
                selectedSCSCooler.unRegisterCallback ();
                selectedSCSCooler.close ();
            }
        } catch (Exception e) {
            e.printStackTrace ();
        }
    }

    public void onDestroy() {
        Disconnect ();
    }

    /**
     * Fires CONNECTION_TIMEOUT_DURATION after Connect unless onSCSCoolerConnected or Disconnect
     * removed it first. It forces the failed, not-downloaded flags and reports.
     */
    private Runnable timeoutDisconnect = new Runnable () {
        @Override
        public void run() {
            MyBugfender.Log.d (TAG, "timeoutDisconnect");
            IsConnectionFailed = true;
            isDataDownloaded = false;
            if (wellingtonCallback != null) {
                Disconnect ();
                wellingtonCallback.onConnectionStateChanged (smartDevice, isDataDownloaded, false, IsConnectionFailed);
            }
        }
    };

    @Override
    public void onSCSCoolerConnected(SCSProcessingEvent scsProcessingEvent) {
        MyBugfender.Log.d (TAG, "onSCSCoolerConnected");
        if (mHandler != null) {
            mHandler.removeCallbacks (timeoutDisconnect);
            MyBugfender.Log.d (TAG, "onSCSCoolerConnected removeCallbacks timeoutDisconnect");
        }
        IsConnectionFailed = false;
    }

    @Override
    public void onSCSCoolerDisconnected(SCSProcessingEvent scsProcessingEvent) {
        MyBugfender.Log.d (TAG, "onSCSCoolerDisconnected");
        IsConnectedFalseCalled = true;
    }

    @Override
    public void onCoolerInfoRetrieved(SCSCoolerInfo scsCoolerInfo) {
        MyBugfender.Log.d (TAG, "onCoolerInfoRetrieved");
        if (NoSCSCoolerInfo && scsCoolerInfo != null) {
            NoSCSCoolerInfo = false;
            WellingtonJsonUtils.setCoolerInfoJson (coolerJsonObject, scsCoolerInfo);
        }
    }

    @Override
    public void onBeaconConfigurationRetrieved(SCSBeaconConfiguration scsBeaconConfiguration) {
        MyBugfender.Log.d (TAG, "onBeaconConfigurationRetrieved");
        // Merged on every call, with no first-only guard like the cooler info has.
        WellingtonJsonUtils.setBeaconConfigurationJson (coolerJsonObject, scsBeaconConfiguration);
    }

    @Override
    public void onCoolerRawtimestampRetrieved(String coolerName, long scsCoolerRawTimestamp) {
        // The raw timestamp is only logged and is not added to the JSON.
        MyBugfender.Log.d (TAG, "onCoolerRawtimestampRetrieved");
    }

    @Override
    public void onStatAndEventsRetrieved(SCSCoolerEventsAndStatistics scsCoolerEventsAndStatistics) {
        MyBugfender.Log.d (TAG, "onStatAndEventsRetrieved");
        // The value returned by the JSON helper becomes the cutoff that is saved after a
        // successful completion.
        LastEventsAndStatsTimestamp = WellingtonJsonUtils.setEventsAndStatisticsJson (coolerJsonObject, scsCoolerEventsAndStatistics, LastEventsAndStatsTimestamp);
    }

    @Override
    public void onNoNewStatAndEventsRetrieved(SCSCoolerEventsAndStatistics scsCoolerEventsAndStatistics) {
        MyBugfender.Log.d (TAG, "onNoNewStatAndEventsRetrieved");
        // Handled the same way as new data, so the cutoff is still carried forward when nothing
        // new arrived.
        LastEventsAndStatsTimestamp = WellingtonJsonUtils.setEventsAndStatisticsJson (coolerJsonObject, scsCoolerEventsAndStatistics, LastEventsAndStatsTimestamp);
    }

    @Override
    public void onSCSRequestComplete(int scsRequestStatus) {
        MyBugfender.Log.d (TAG, "onSCSRequestComplete");

        String completeStatus = "";
        // Statuses 0 to 2 mark the session failed. Statuses 3 and 4 leave the flag as it was, so
        // success also needs the earlier connected callback. Any other value logs an empty status
        // and changes nothing.
        switch (scsRequestStatus) {
            case 0:
                completeStatus = "Request failed.  Connection interrupted.";
                IsConnectionFailed = true;
                break;
            case 1:
                completeStatus = "Request failed.  Connection failure.";
                IsConnectionFailed = true;
                break;
            case 2:
                completeStatus = "Request failed.  Not all requested data was retrieved.";
                IsConnectionFailed = true;
                break;
            case 3:
                completeStatus = "Request completed. All requested data was retrieved.";
                break;
            case 4:
                completeStatus = "Request completed.  No new data was available.";
                break;
        }
        MyBugfender.Log.d (TAG, "onSCSRequestComplete Status : " + completeStatus);

        try {
            // The device name doubles as the MAC address for the database row and the preference
            // key, so a missing name skips the save.
            if (!IsConnectionFailed && smartDevice != null && smartDevice.getName () != null) {
                // Each completion gets a new file named with the current milliseconds, so a new
                // save does not replace an old file.
                String FilePath = context.getExternalFilesDir (null) + File.separator + "SCS_" + System.currentTimeMillis () + ".json";
                // The file is written only when Utils.MemoryCardCheck passes, and the database row
                // only when the write reports success.
                if (Utils.MemoryCardCheck ()) {
                    boolean IsSave = Utils.WriteString (FilePath, coolerJsonObject.toString ());
                    if (IsSave) {
                        SqLiteWellingtonModel data = new SqLiteWellingtonModel ();
                        data.setDeviceMacAddress (smartDevice.getName ());
                        data.setJSONFilePath (FilePath);
                        // Last seen is stored in seconds while the timestamp stays in
                        // milliseconds. For example, 1,234,567 ms becomes 1234 s.
                        data.setLastSeen (System.currentTimeMillis () / 1000);
                        data.setTimeStamp (System.currentTimeMillis ());
                        data.save (context);

                        // Set only after the file and the row are both saved. Otherwise the report
                        // says no data was downloaded.
                        isDataDownloaded = true;

                        WellingtonPreference wellingtonPreference = new WellingtonPreference ();
                        // Stored under the MAC address derived from the device name, so a later
                        // Connect can request only newer events.
                        wellingtonPreference.setLastEventsAndStatsTimestamp (context, wellingtonPreference.getMACAddress (smartDevice.getName ()), LastEventsAndStatsTimestamp);
                        MyBugfender.Log.d (TAG, "Wellington Save File and LastEventsAndStatsTimestamp : " + LastEventsAndStatsTimestamp);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace ();
        }

        // Completion always tears down the session and reports, whether or not the save happened.
        if (wellingtonCallback != null) {
            Disconnect ();
            wellingtonCallback.onConnectionStateChanged (smartDevice, isDataDownloaded, false, IsConnectionFailed);
        }


    }

    @Override
    public void onCoolerDetailsUpdated(SCSCoolerInfo scsCoolerInfo) {
        MyBugfender.Log.d (TAG, "onCoolerDetailsUpdated");
        if (NoSCSCoolerInfo && scsCoolerInfo != null) {
            NoSCSCoolerInfo = false;
            WellingtonJsonUtils.setCoolerInfoJson (coolerJsonObject, scsCoolerInfo);
        }
    }

    @Override
    public void onCoolerError(SCSProcessingEvent scsProcessingEvent, SCSException e) {
        MyBugfender.Log.d (TAG, "onCoolerError");
        // Only forwards the error text, or an empty string when there is no exception. It neither
        // disconnects nor reports a state change.
        if (wellingtonCallback != null) {
            wellingtonCallback.onWellingtonCoolerMessage (smartDevice, scsProcessingEvent, e == null ? "" : e.toString ());
        }
    }

    @Override
    public void onCoolerEvent(SCSProcessingEvent scsProcessingEvent) {
        MyBugfender.Log.d (TAG, "onCoolerEvent");
        // The event type is only logged, and unlisted values log nothing specific. Every event is
        // then forwarded with empty text.
        switch (scsProcessingEvent.getCoolerEventType ()) {
            case 0:
                MyBugfender.Log.d (TAG, "onCoolerEvent Status : SCS_COOLER_EVENT_BLUETOOTH_DISCONNECTED");
                break;
            case 1:
                MyBugfender.Log.d (TAG, "onCoolerEvent Status : SCS_COOLER_EVENT_NO_NEW_EVENTS_OR_STATS");
                break;
            case 2:
                MyBugfender.Log.d (TAG, "onCoolerEvent Status : SCS_COOLER_EVENT_DOWNLOAD_COMPLETE");
                break;
            case 3:
                MyBugfender.Log.d (TAG, "onCoolerEvent Status : SCS_COOLER_EVENT_READING_BLOCK");
                break;
            case 4:
                MyBugfender.Log.d (TAG, "onCoolerEvent Status : SCS_COOLER_EVENT_AUTH_REQUEST_SUCCESS");
                break;
            case 5:
                MyBugfender.Log.d (TAG, "onCoolerEvent Status : SCS_COOLER_EVENT_LOGIN_SUCCESS");
                break;
            case 6:
                MyBugfender.Log.d (TAG, "onCoolerEvent Status : SCS_COOLER_EVENT_AUTHORISATION_SUCCESS");
                break;
            case 7:
                MyBugfender.Log.d (TAG, "onCoolerEvent Status : SCS_COOLER_EVENT_TIMESTAMP_VALUE");
                break;
            case 8:
                MyBugfender.Log.d (TAG, "onCoolerEvent Status : SCS_COOLER_EVENT_GOT_SCS_STATUS_SUCCESS");
                break;
            case 9:
                MyBugfender.Log.d (TAG, "onCoolerEvent Status : SCS_COOLER_EVENT_GOT_LIFETIME_COUNTS_1_SUCCESS");
                break;
            case 10:
                MyBugfender.Log.d (TAG, "onCoolerEvent Status : SCS_COOLER_EVENT_GOT_LIFETIME_COUNTS_2_SUCCESS");
                break;
            case 11:
                MyBugfender.Log.d (TAG, "onCoolerEvent Status : SCS_COOLER_EVENT_GOT_BEACON_INFO_SUCCESS");
                break;
            case 12:
                MyBugfender.Log.d (TAG, "onCoolerEvent Status : SCS_COOLER_EVENT_READING_EVENTS_AND_STATS");
                break;
            case 13:
                MyBugfender.Log.d (TAG, "onCoolerEvent Status : SCS_COOLER_EVENT_LAST_CACHE_TIMESTAMP");
                break;
            case 14:
                MyBugfender.Log.d (TAG, "onCoolerEvent Status : SCS_COOLER_EVENT_TIMESTAMP_IN_FUTURE");
                break;
            case 15:
                MyBugfender.Log.d (TAG, "onCoolerEvent Status : SCS_COOLER_EVENT_CONNECTING_TO_SCS_COOLER");
                break;
            case 17:
                MyBugfender.Log.d (TAG, "onCoolerEvent Status : SCS_COOLER_EVENT_CONNECTED_TO_GATT_SERVER");
                break;
            case 18:
                MyBugfender.Log.d (TAG, "onCoolerEvent Status : SCS_COOLER_EVENT_DISCONNECTED_FROM_GATT_SERVER");
                break;
        }
        if (wellingtonCallback != null) {
            wellingtonCallback.onWellingtonCoolerMessage (smartDevice, scsProcessingEvent, "");
        }
    }
}
