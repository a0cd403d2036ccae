/*
 * Sends device data and queued requests to the cloud for the signed-in user. Public methods hand
 * work to one of two background executors. Direct uploads go to the request manager's executor,
 * and their failures are logged and posted as background error events. Sensor-column uploads and
 * deferred calls go to a private single-thread executor, so they run one at a time in submission
 * order. Deferred calls are stored in a per-user CloudCallCache, where get-and-lock,
 * set-and-unlock and save bracket each change. executeCachedCalls later replays them, records
 * successes, and retries, reschedules or expires failures, posting upload progress after each
 * change.
 */
package com.brivibex.dordelix.cloud;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.brivibex.dordelix.cache.BasicCache;
import com.brivibex.dordelix.core.BasicController;
import com.brivibex.dordelix.core.ExceptionLoggerProvider;
import com.brivibex.dordelix.core.MainPreferences;
import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.location.LocationControllerProvider;
import com.brivibex.dordelix.model.NexoEvent;
import com.brivibex.dordelix.model.cloud.BearerToken;
import com.brivibex.dordelix.model.cloud.CloudCall;
import com.brivibex.dordelix.model.cloud.CloudCallList;
import com.brivibex.dordelix.model.cloud.NexoController;
import com.brivibex.dordelix.model.cloud.PayLoad;
import com.brivibex.dordelix.model.cloud.PayLoadEntry;
import com.brivibex.dordelix.model.cloud.PayLoadMarkers;
import com.brivibex.dordelix.model.commissioning.CommissioningConfig;
import com.brivibex.dordelix.model.device.NexoDevicePeriod;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.model.location.ScoredLocationEvent;
import com.brivibex.dordelix.model.log.ServiceEvent;
import com.brivibex.dordelix.nexo.device.DeviceInfoController;
import com.brivibex.dordelix.request.Event;
import com.brivibex.dordelix.request.RequestError;
import com.brivibex.dordelix.request.RequestManager;
import com.brivibex.dordelix.request.Requests;
import com.brivibex.dordelix.utils.CloneUtils;
import com.brivibex.dordelix.utils.CollectionsUtils;
import com.brivibex.dordelix.utils.EncodingUtils;
import com.brivibex.dordelix.utils.FileUtils;
import com.brivibex.dordelix.utils.ListHelper;
import com.brivibex.dordelix.utils.NetworkUtils;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class CloudController extends BasicController {

    /**
     * Lazily created singleton; getInstance builds it on first use from the context passed then.
     */
    private static CloudController instance;

    /**
     * Starts as UNKNOWN and holds whatever setNexoDeviceType last stored.
     */
    private NexoDeviceType deviceType = NexoDeviceType.UNKNOWN;

    /**
     * One single-permit semaphore per key, created on first acquire and never removed, so
     * acquireKeyLock and releaseKeyLock act as a per-key mutex.
     */
    private final HashMap<String, Semaphore> keySemaphores = new HashMap<>();
    /**
     * Serialises executeCachedCalls runs so two replays never send the same cached calls at once.
     */
    private final Object syncLock = new Object();

    /**
     * Wrap-around bounds used by wrapAttempt, the hourly one for door and motion counts and the
     * two-minute one for the other column series.
     */
    private int twoMinuteRollOverThreshold;
    private int hourlyRollOverThreshold;
    /**
     * Upper bound for the partial wake locks held while replaying or sending calls, so a hung
     * request cannot keep the CPU awake indefinitely.
     */
    private long wakeLockTimeoutMs;
    /**
     * Single-thread executor for the enqueue methods, separate from the request manager's
     * executor.
     */
    private Executor executor;

    public static CloudController getInstance(Context context) {
        if (instance == null) {
            instance = new CloudController(context);
        }

        return instance;
    }

    private CloudController(Context context) {
        super(context);

        this.twoMinuteRollOverThreshold = getResources().getInteger(R.integer.BLE_DATA_DOWNLOAD_ROLL_OVER_THRESHOLD_2_MINUTES);
        this.hourlyRollOverThreshold = getResources().getInteger(R.integer.BLE_DATA_DOWNLOAD_ROLL_OVER_THRESHOLD_HOURLY);
        this.wakeLockTimeoutMs = getResources().getInteger(R.integer.CONFIG_CLOUD_UPLOAD_WAKE_LOCK_TIMEOUT_MS);

        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Runs recordSentCall in the background so the sent-call history and progress event update off
     * the caller's thread.
     */
    public void acknowledgeSentCall() {
        RequestManager.getInstance().getRequestExecutor().execute(() -> {
            recordSentCall();
        });
    }

    /**
     * Callers must pair each call with releaseKeyLock on the same key. A second acquire of the
     * same key blocks until then, and interrupts are ignored while waiting.
     */
    void acquireKeyLock(String key) {
        Semaphore semaphore;
        synchronized(keySemaphores)
        {
            semaphore = keySemaphores.get(key);
            if (semaphore == null)
            {
                semaphore = new Semaphore(1);
                keySemaphores.put(key, semaphore);
            }
        }
        // Blocks outside the map lock so releaseKeyLock can still get in
        semaphore.acquireUninterruptibly();
    }

    public void commission(CommissioningConfig config) {
        RequestManager.getInstance().getRequestExecutor().execute(() -> {
            commissionDevice(config);
        });
    }

    public void decomission(NexoController nexoController,String key) {
        RequestManager.getInstance().getRequestExecutor().execute(() -> {
            decommissionDevice(nexoController,key);
        });
    }

    /**
     * Like the other enqueue*DataToCloud methods, this fills a field of the given payload
     * asynchronously and sends nothing itself. The lists are parallel, one entry per downloaded
     * block.
     */
    public void enqueueAppTempDataToCloud(NexoIdentifier nexoIdentifier, List<Integer> counts,
                                          List<Integer> row, List<Integer> position,
                                          List<byte[]> data,PayLoad payload) {

        executor.execute(() -> {
            uploadAppTemp(nexoIdentifier, row,position, counts, data, payload);
        });
    }

    public void enqueueDecommissionToCloud(NexoController nexoController,String key) {

        executor.execute(() -> {
            queueDecommission(nexoController,key);
        });
    }

    public void enqueueDoorCountDataToCloud(NexoIdentifier nexoIdentifier, List<Integer> counts,
                                            List<Integer> row, List<Integer> position,
                                            List<byte[]> data,PayLoad payload) {

        executor.execute(() -> {
            uploadDoorCount(nexoIdentifier, row,position, counts, data, payload);
        });
    }

    public void enqueueEvapDataToCloud(NexoIdentifier nexoIdentifier, List<Integer> counts,
                                       List<Integer> row, List<Integer> position,
                                       List<byte[]> data,PayLoad payload) {

        executor.execute(() -> {
            uploadEvap(nexoIdentifier, row,position, counts, data, payload);
        });
    }

    public void enqueueHTTempMaxDataToCloud(NexoIdentifier nexoIdentifier, List<Integer> counts,
                                            List<Integer> row, List<Integer> position,
                                            List<byte[]> data,PayLoad payload) {

        executor.execute(() -> {
            uploadHTTempMax(nexoIdentifier, row,position, counts, data, payload);
        });
    }

    public void enqueueMatrixDataToCloud(NexoIdentifier nexoIdentifier,
                                         byte[] data,
                                         PayLoad payload) {

        executor.execute(() -> {
            uploadMatrix(nexoIdentifier, data, payload);
        });
    }

    public void enqueueMotionCountDataToCloud(NexoIdentifier nexoIdentifier, List<Integer> counts,
                                              List<Integer> row, List<Integer> position,
                                              List<byte[]> data,PayLoad payload) {

        executor.execute(() -> {
            uploadMotionCount(nexoIdentifier, row,position, counts, data, payload);
        });
    }

    /**
     * Queues the service log as a deferred cloud call instead of sending it now, unlike
     * uploadServiceLogToCloud.
     */
    public void enqueueServiceLogUploadToCloud(NexoController device, List<ServiceEvent> serviceEvents) {
        executor.execute(() -> {
            postponeServiceLogUpload(device, serviceEvents);
        });
    }

    /**
     * With force false, only calls whose next-attempt time has passed are sent. With force true,
     * every cached call is tried and failures don't raise their attempt count.
     */
    public void executeCachedCalls(final boolean force) {
        RequestManager.getInstance().getRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {

                PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
                // The timed acquire releases itself after wakeLockTimeoutMs even if the finally
                // block never runs.
                wakeLock.acquire(wakeLockTimeoutMs);
                try {
                    synchronized (syncLock) {
                        // Without an authenticated user there is no cache to read, so the run ends
                        // here and the retry alarm is not rescheduled.
                        if (!CredentialsController.getInstance(getContext()).getSync().isAuthenticated()) {
                            return;
                        }
                        if (NetworkUtils.isServerReachable()) {

                            String userName = CredentialsController.getInstance(getContext()).getSync().getAuthenticatedUser().getEmail();
                            // Works on a copy of the unlocked list because updateCallsAfterSend
                            // replaces the cached list while this loop is still iterating.
                            CloudCallList cloudCallList = CloneUtils.copyOfValue(CloudCallCache.getInstance(getContext(), userName).getUnlocked(), new TypeReference<CloudCallList>() {});
                            // Orders group-blocker calls first, since the comparator sorts true
                            // before false, so a blocker in a group is tried before the calls it
                            // holds back.
                            List<CloudCall> sortedCalls = CollectionsUtils.compoundSort(
                                    cloudCallList.getCalls(),
                                    Collections.singleton((Comparator<CloudCall>) (lhs, rhs) -> Boolean.compare(rhs.isCallGroupBlocker(), lhs.isCallGroupBlocker()))
                            );
                            boolean callsHaveExpired = false;
                            // Past this backlog size every call is sent regardless of its
                            // schedule, as if forced, though attempt counts still rise on failure.
                            if (cloudCallList.getCalls().size() > getResources().getInteger(R.integer.CONFIG_CLOUD_UNCONDITIONAL_FORCE_UNSENT_CALLS_LIMIT)) {
                                callsHaveExpired = true;
                            }

                            long currentTime = new Date().getTime();
                            for (CloudCall call : sortedCalls) {
                                if (!callsHaveExpired && !force) {
                                    if (call.getNextAttemptTimestamp() > currentTime) {
                                        continue;
                                    }
                                }
                                // isGroupBlocked reads the live cache, so once a blocker succeeds
                                // and leaves the cache, later calls in its group go out in this
                                // same pass.
                                if (!call.isCallGroupBlocker() && isGroupBlocked(call.getCallGroup())) {
                                    continue;
                                }

                                boolean result = sendCall(call);

                                boolean resultWellKnown = result;
                                // A success passes the id as successCallId, which drops the call.
                                // A failure passes null, so the call stays with a bumped attempt
                                // count unless forced.
                                updateCallsAfterSend(userName, resultWellKnown ? call.getId() : null, call.getId(), force);

                            }
                        }

                        // Still runs when the server is unreachable, so a retry alarm stays armed
                        // for later.
                        rescheduleCloudCallRetryAlarm();
                    }
                } finally {
                    wakeLock.release();
                }
            }
        });
    }

    /**
     * Synchronized, so concurrent callers read the token one at a time from the credentials
     * controller.
     */
    public synchronized BearerToken getBearerToken() {
        return CredentialsController.getInstance(getContext()).getSync().getBearerToken();
    }

    public NexoDeviceType getNexoDeviceType()
    {
        return deviceType;
    }

    public String getUUID() {
        // Returns the platform ANDROID_ID, which is sent as the phone identifier with device
        // positions.
        return Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A null call is ignored. Otherwise the call is appended to a copy of the locked list so the
     * cached object is untouched until setAndUnlock stores the new list, which is then persisted
     * and progress is posted.
     */
    public void postponeCloudCall(CloudCall call)
    {
        if (call == null) {
            return;
        }

        final Context context = getContext();
        // Requires an authenticated user. getAuthenticatedUser is called with no null check.
        String userName = CredentialsController.getInstance(context).getSync().getAuthenticatedUser().getEmail();
        BasicCache<CloudCallList> cache = CloudCallCache.getInstance(context, userName);
        CloudCallList list = CloneUtils.copyOfValue(cache.getAndLock(), new TypeReference<CloudCallList>() {});
        list.getCalls().add(call);

        cache.setAndUnlock(list);
        cache.save();

        postUploadProgress(userName);
    }

    public void requestCloudUploadStats() {
        RequestManager.getInstance().getRequestExecutor().execute(() -> {
            updateUploadStats();
        });

    }

    /**
     * Returns the request id at once. The outcome arrives later through the request's loading,
     * success or error commits from handleForceUpload.
     */
    public int requestForceCloudUpload() {
        Requests.ForceCloudUploadRequest request =
                RequestManager.getInstance().createRequest(Requests.ForceCloudUploadRequest.class);

        RequestManager.getInstance().getRequestExecutor().execute(() -> {
            handleForceUpload(request);
        });

        return request.getRequestId();
    }

    /**
     * The scan only decides whether any call still has a finite next attempt. If one does, the
     * alarm is set a fixed default delay from now, not at that nearest time. If none does, or the
     * list is missing, all alarms are cancelled.
     */
    public void rescheduleCloudCallRetryAlarm() {
        String userName = CredentialsController.getInstance(getContext()).getSync().getAuthenticatedUser().getEmail();

        BasicCache<CloudCallList> cache = CloudCallCache.getInstance(getContext(), userName);
        CloudCallList list = cache.getAndLock();
        try {
            if (list == null) {
                CloudCallRetryAlarmReceiver.cancelAll(getContext());
                return;
            } else if (list.getCalls() == null) {
                CloudCallRetryAlarmReceiver.cancelAll(getContext());
                return;
            }

            long nearestAttempt = Long.MAX_VALUE;
            for (CloudCall call : list.getCalls()) {
                if (call.getNextAttemptTimestamp() < nearestAttempt) {
                    nearestAttempt = call.getNextAttemptTimestamp();
                }
            }

            if (nearestAttempt < Long.MAX_VALUE) {
                // Calls parked at Long.MAX_VALUE by resolveCloudCallRetryTime don't count, so a
                // cache holding only exhausted calls cancels the alarm.
                CloudCallRetryAlarmReceiver.schedule(getContext(), new Date().getTime() + getResources().getInteger(R.integer.API_DEFAULT_RETRY_DELAY_MILLIS));
            } else {
                CloudCallRetryAlarmReceiver.cancelAll(getContext());
            }
        } finally {
            // The finally unlock also runs on the early-return paths, matching the getAndLock
            // above.
            CloudCallCache.getInstance(getContext(), userName).unlock();
        }
    }

    /**
     * The delay grows linearly with attempts. For example, with 5 max attempts and a 60000 ms max
     * delay, attempt 2 gets 2*60000/5 = 24000 ms. From attempt 5 on, the time is Long.MAX_VALUE,
     * so only a forced or backlog run sends it again.
     */
    public void resolveCloudCallRetryTime(CloudCall call) {
        long currentTime = new Date().getTime();
        if (call.getAttemptNumber() < getResources().getInteger(R.integer.API_MAX_ATTEMPTS_NUMBER)) {
            call.setNextAttemptTimestamp(
                    currentTime +
                            (call.getAttemptNumber() * getResources().getInteger(R.integer.API_MAX_RETRY_DELAY_MILLIS)) /
                            getResources().getInteger(R.integer.API_MAX_ATTEMPTS_NUMBER));
        }
        else {
            call.setNextAttemptTimestamp(Long.MAX_VALUE);
        }
    }

    public void setNexoDeviceType(NexoDeviceType deviceType)
    {
        this.deviceType=deviceType;
    }

    /**
     * Posts the device position in the background, and failures are only logged and posted as
     * events, never cached for retry.
     */
    public void uploadAssetLocation(NexoController nexoController,
                                    ScoredLocationEvent scoredLocationEvent) {
        RequestManager.getInstance().getRequestExecutor().execute(() -> {
            sendDevicePosition(scoredLocationEvent, nexoController);
        });
    }

    public void uploadEventsToCloud(NexoController nexoController, List<NexoEvent> events) {
        RequestManager.getInstance().getRequestExecutor().execute(() -> {
            uploadEvents(nexoController, events);
        });
    }

    /**
     * Sends the file under its bare name at the storage root, using the Dropbox token rather than
     * the cloud bearer token.
     */
    public void uploadFileToDropbox(File file) {
        RequestManager.getInstance().getRequestExecutor().execute(() -> {
            uploadToDropbox(file);
        });

    }

    public void uploadGen2EventsToCloud(NexoController nexoController, String events) {
        RequestManager.getInstance().getRequestExecutor().execute(() -> {
            uploadGen2Events(nexoController, events);
        });
    }

    public void uploadServiceLogToCloud(NexoController device, List<ServiceEvent> serviceEvents) {
        RequestManager.getInstance().getRequestExecutor().execute(() -> {
            uploadServiceLog(device, serviceEvents);
        });
    }

    /**
     * The 24L factor makes the day-to-millisecond product a long, so large day counts can't
     * overflow int. For example, 7 days gives 604800000 ms.
     */
    private void recordSentCall() {
        String userName = CredentialsController.getInstance(getContext()).getSync().getAuthenticatedUser().getEmail();

        if (userName != null) {

            long callExpiryPeriodMs = getResources().getInteger(R.integer.CONFIG_CLOUD_CALLS_EXPIRATION_PERIOD_DAYS) * 24L * 60 * 60 * 1000;
            CloudCallList list = CloudCallCache.getInstance(getContext(), userName).getAndLock();
            // Adds the new send time first, then prunes every date older than the expiry period,
            // so the history used for progress only covers recent sends.
            list.getSentCallsDates().add(new Date());
            Iterator<Date> iterator = list.getSentCallsDates().iterator();
            while (iterator.hasNext()) {
                Date sentCallDate = iterator.next();
                if (System.currentTimeMillis() - sentCallDate.getTime() > callExpiryPeriodMs) {
                    iterator.remove();
                }
            }

            CloudCallCache.getInstance(getContext(), userName).setAndUnlock(list);
            CloudCallCache.getInstance(getContext(), userName).save();
            postUploadProgress(userName);
        }
    }

    /**
     * Marks the request loading first, then fails it with an INTERNET_CONNECTION error if no
     * active network is connected or connecting.
     */
    private void handleForceUpload(Requests.ForceCloudUploadRequest request) {
        commitRequestLoading(request);
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null ||
                connectivityManager.getActiveNetworkInfo() == null ||
                !connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting()) {
            commitRequestError(request, new RequestError(RequestError.RequestErrorType.INTERNET_CONNECTION));
            return;
        }
        String userName = CredentialsController.getInstance(getContext()).getSync().getAuthenticatedUser().getEmail();

        if (userName == null) {
            commitRequestError(request, new RequestError(RequestError.RequestErrorType.INVALID_AUTH_KEY));
        }
        else {
             CloudCallList cloudCallList = CloudCallCache.getInstance(getContext(), userName).getUnlocked();
             // Success carries true when pending calls were found and a forced replay was queued,
             // and false when nothing was waiting. Neither value reports the replay's own result.
             if (cloudCallList.getCalls().size() > 0) {
                 executeCachedCalls(true);
                 commitRequestSuccess(request, true);
             }
             else {
                 commitRequestSuccess(request, false);
             }
        }
    }

    /**
     * Progress is sent calls over sent plus pending. For example, 3 recent sends and 1 pending
     * give 300/4 = 75. With both empty it reports 100 rather than dividing by zero.
     */
    private void postUploadProgress(String userName)
    {
        int progress;
        CloudCallList list = CloudCallCache.getInstance(getContext(), userName).getUnlocked();
        if (list.getSentCallsDates().size() <= 0 && list.getCalls().size() <= 0) {
            progress = 100;
            RequestManager.getInstance().postEvent(Event.createCloudUploadChangedEvent(progress));
        } else {
            progress = (list.getSentCallsDates().size() * 100) / (list.getSentCallsDates().size() + list.getCalls().size());
            RequestManager.getInstance().postEvent(Event.createCloudUploadChangedEvent(progress));
        }
    }

    private void updateUploadStats () {
        String userName = CredentialsController.getInstance(getContext()).getSync().getAuthenticatedUser().getEmail();

        if (userName != null) {
            postUploadProgress(userName);
        }
    }

    /**
     * Any RequestError from logout is swallowed, so logout never reports failure to callers.
     */
    private void logout2()
    {
        try
        {
            CloudApiManager.getInstance(getContext()).logout(getBearerToken());
        }
        catch (RequestError ignored)
        {
            // ignore errors when logging-out
        }
    }

    private void uploadGen2Events(NexoController nexoController, String events)
    {
        try
        {
            CloudApiManager.getInstance(getContext()).uploadGen2Events(getBearerToken(), nexoController, events);
        }
        catch (RequestError e) {
            logRequestError(e);
        }
    }

    private void uploadServiceLog(NexoController device, List<ServiceEvent> serviceEvents) {
        try {
            CloudApiManager.getInstance(getContext()).uploadParameters(getBearerToken(), device, serviceEvents);
        }
        catch (RequestError e) {
            logRequestError(e);
        }
    }

    /**
     * Two-minute period data, like evap and app temp, uses the two-minute date helper, getPeriod
     * and non-hourly wrapping. The payload field is left unchanged when no entries result.
     */
    private void uploadHTTempMax(NexoIdentifier nexoIdentifier, List<Integer> row,
                                 List<Integer> position, List<Integer> counts,
                                 List<byte[]> data,PayLoad payload) {

        // A device with no stored period falls back to UNKNOWN_DEVICE_PERIOD so dates and markers
        // can still be built.
        NexoDevicePeriod devicePeriod = DeviceInfoController.getInstance(getContext()).getSync().getDevicePeriod(nexoIdentifier);
        if (devicePeriod == null) {
            devicePeriod = NexoDevicePeriod.UNKNOWN_DEVICE_PERIOD;
        }

        ArrayList<PayLoadEntry> entries;
        entries = CloudApiManager.getInstance(getContext()).entriesFromColumnsDup(
                devicePeriod.computeDateTimeForPeriod2Min(getContext(), row),
                computeDeltas(row, position),
                buildMarkers(counts, row, position, devicePeriod.getPeriod(), false),
                EncodingUtils.byteArrayToHexString(data)
        );

        if (entries != null && !entries.isEmpty()) {
            payload.setHTMaxTemp(entries);
        }
    }

    private void uploadEvap(NexoIdentifier nexoIdentifier, List<Integer> row,
                            List<Integer> position, List<Integer> counts,
                            List<byte[]> data,PayLoad payload) {

        NexoDevicePeriod devicePeriod = DeviceInfoController.getInstance(getContext()).getSync().getDevicePeriod(nexoIdentifier);
        if (devicePeriod == null) {
            devicePeriod = NexoDevicePeriod.UNKNOWN_DEVICE_PERIOD;
        }

        ArrayList<PayLoadEntry> entries;
        entries = CloudApiManager.getInstance(getContext()).entriesFromColumnsCopy(
                devicePeriod.computeDateTimeForPeriod2Min(getContext(), row),
                computeDeltas(row, position),
                buildMarkers(counts, row, position, devicePeriod.getPeriod(), false),
                EncodingUtils.byteArrayToHexString(data)
        );

        if (entries != null && !entries.isEmpty()) {
            payload.setEvap(entries);
        }
    }

    /**
     * Releasing a key that was never acquired does nothing, because no semaphore exists for it.
     */
    void releaseKeyLock(String key) {
        synchronized (keySemaphores)
        {
            Semaphore semaphore = keySemaphores.get(key);
            if (semaphore != null)
            {
                semaphore.release();
            }
        }
    }

    void logout() {
        RequestManager.getInstance().getRequestExecutor().execute(() -> {
            logout2();
        });
    }

    private void uploadToDropbox(File file) {
        try
        {
            // The timestamp below is stored only when the upload returns without a RequestError.
            CloudApiManager.getInstance(getContext()).uploadFileToDropbox(CredentialsController.getInstance(getContext()).getSync().getDropboxBearerToken(), "/" + file.getName(), FileUtils.readAllBytes(file));
            MainPreferences.setLastDropboxUploadTimestamp(getContext(), System.currentTimeMillis());
        }
        catch (RequestError e) {
            logRequestError(e);
        }
    }

    private void uploadEvents(NexoController nexoController, List<NexoEvent> events) {
        try {
            CloudApiManager.getInstance(getContext()).uploadEvents(getBearerToken(), nexoController, events);
        }
        catch (RequestError e) {
            logRequestError(e);
        }
    }

    /**
     * Door counts are hourly data, so dates use the hourly helper and markers use getHourlyPeriod
     * with hourly wrapping.
     */
    private void uploadDoorCount(NexoIdentifier nexoIdentifier, List<Integer> row,
                                 List<Integer> position, List<Integer> counts,
                                 List<byte[]> data,PayLoad payload) {

        NexoDevicePeriod devicePeriod = DeviceInfoController.getInstance(getContext()).getSync().getDevicePeriod(nexoIdentifier);
        if (devicePeriod == null) {
            devicePeriod = NexoDevicePeriod.UNKNOWN_DEVICE_PERIOD;
        }

        ArrayList<PayLoadEntry> entries;

        entries = CloudApiManager.getInstance(getContext()).entriesFromColumnsBatch(
                devicePeriod.computeDateTimeForPeriodHourly(getContext(), row),
                computeDeltas(row, position),
                buildMarkers(counts, row, position, devicePeriod.getHourlyPeriod(), true),
                EncodingUtils.byteArrayToHexString(data)
        );

        if (entries != null) {
            if (entries.size() > 0) {
                payload.setDoorCount(entries);
            }
        }
    }
    /**
     * Builds one entry covering the whole byte array, with zeroed count, row and position markers,
     * and stores it as a one-element matrix list.
     */
    private void uploadMatrix(NexoIdentifier nexoIdentifier,
                              byte[]data,PayLoad payload)
    {
        NexoDevicePeriod devicePeriod = DeviceInfoController.getInstance(getContext()).getSync().getDevicePeriod(nexoIdentifier);
        if (devicePeriod == null) {
            devicePeriod = NexoDevicePeriod.UNKNOWN_DEVICE_PERIOD;
        }

        PayLoadEntry dd = CloudApiManager.getInstance(getContext()).createPayLoadEntry(
                data.length,
                devicePeriod.computeDateTimeForPeriod2Min(getContext(), devicePeriod.getPeriod()),
                new PayLoadMarkers(0, 0, 0, devicePeriod.getPeriod()),
                EncodingUtils.byteArrayToHexString(data)
        );

        if (dd != null) {
            payload.setMatrix(ListHelper.newArrayList(new PayLoadEntry[]{dd}));
        }
    }

    private void uploadMotionCount(NexoIdentifier nexoIdentifier, List<Integer> row,
                                   List<Integer> position, List<Integer> counts,
                                   List<byte[]> data,PayLoad payload) {

        NexoDevicePeriod devicePeriod = DeviceInfoController.getInstance(getContext()).getSync().getDevicePeriod(nexoIdentifier);
        if (devicePeriod == null) {
            devicePeriod = NexoDevicePeriod.UNKNOWN_DEVICE_PERIOD;
        }

        ArrayList<PayLoadEntry> entries;
        entries = CloudApiManager.getInstance(getContext()).entriesFromColumns(
                devicePeriod.computeDateTimeForPeriodHourly(getContext(), row),
                computeDeltas(row, position),
                buildMarkers(counts, row, position, devicePeriod.getHourlyPeriod(), true),
                EncodingUtils.byteArrayToHexString(data)
        );

        if (entries != null && !entries.isEmpty()) {
            payload.setMotionCount(entries);
        }
    }
    /**
     * Builds the decommission request now but only caches it, so it goes out on the next
     * executeCachedCalls run.
     */
    private void queueDecommission(NexoController nexoController,String key) {

        CloudCall call = CloudApiManager.getInstance(getContext()).createDecommissionCall(getBearerToken(), nexoController,key);
        postponeCloudCall(call);
    }

    private void uploadAppTemp(NexoIdentifier nexoIdentifier, List<Integer> row,
                               List<Integer> position, List<Integer> counts,
                               List<byte[]> data,PayLoad payload) {

        NexoDevicePeriod devicePeriod = DeviceInfoController.getInstance(getContext()).getSync().getDevicePeriod(nexoIdentifier);
        if (devicePeriod == null) {
            devicePeriod = NexoDevicePeriod.UNKNOWN_DEVICE_PERIOD;
        }

        ArrayList<PayLoadEntry> entries;

        entries = CloudApiManager.getInstance(getContext()).entriesFromColumnsSeries(
                devicePeriod.computeDateTimeForPeriod2Min(getContext(), row),
                computeDeltas(row, position),
                buildMarkers(counts, row, position, devicePeriod.getPeriod(), false),
                EncodingUtils.byteArrayToHexString(data)
        );

        if (entries != null && !entries.isEmpty()) {
            payload.setAppTemp(entries);
        }
    }

    private void postponeServiceLogUpload(NexoController device, List<ServiceEvent> serviceEvents) {

        CloudCall call = CloudApiManager.getInstance(getContext()).createParameterUploadCall(getBearerToken(), device, serviceEvents);
        postponeCloudCall(call);
    }

    private void commissionDevice(CommissioningConfig config) {
        try {
            // The best scored location for this device is attached only when one exists.
            // Commissioning then proceeds with or without a position.
            ScoredLocationEvent event = LocationControllerProvider.getInstance(getContext()).getSync().getCurrentBestScoredLocation(config.getNexoController().getNexoIdentifier());

            if (event != null) {
                config.setDevicePosition(CloudApiManager.getInstance(getContext()).buildDevicePosition(getUUID(), event, config.getNexoController()));
            }

            CloudApiManager.getInstance(getContext()).commissionCooler(getBearerToken(), config);
        } catch (RequestError e) {
            logRequestError(e);
        }
    }

    private void decommissionDevice(NexoController nexoController,String key) {
        try {
            CloudApiManager.getInstance(getContext()).decommission(getBearerToken(), nexoController,key);
        } catch (RequestError e) {
            logRequestError(e);
        }
    }

    private void sendDevicePosition(ScoredLocationEvent event, NexoController nexoController) {
        try {
            CloudApiManager.getInstance(getContext()).devicePosition(getBearerToken(), getUUID(), event, nexoController);
        } catch (RequestError e) {
            logRequestError(e);
        }
    }

    /**
     * A null group never blocks, and neither does any group while no user is authenticated.
     * Otherwise the cache is briefly locked to scan for a blocker in the same group.
     */
    boolean isGroupBlocked(String callGroup) {
        if (callGroup == null) {
            return false;
        }

        if (CredentialsController.getInstance(getContext()).getSync().isAuthenticated()) {

            String userName = CredentialsController.getInstance(getContext()).getSync().getAuthenticatedUser().getEmail();
            BasicCache<CloudCallList> cache = CloudCallCache.getInstance(getContext(), userName);
            try {
                return hasGroupBlocker(callGroup, cache.getAndLock());
            } finally {
                cache.unlock();
            }
        }
        return false;
    }

    /**
     * Groups match by TextUtils.equals, so two null groups count as equal, though isGroupBlocked
     * never passes null here.
     */
    private static boolean hasGroupBlocker(String callGroup, CloudCallList callList) {
        for (CloudCall call : callList.getCalls()) {
            if (call.isCallGroupBlocker() && TextUtils.equals(call.getCallGroup(), callGroup)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the whole cached list, not just the sent call. Every remaining call gets its retry
     * time recomputed, a missing creation time is set to now, and calls older than the expiry
     * period are dropped.
     */
    private void updateCallsAfterSend(String userName, String successCallId, String callId, boolean isForced) {
        long callExpiryPeriodMs = getResources().getInteger(R.integer.CONFIG_CLOUD_CALLS_EXPIRATION_PERIOD_DAYS) * 24L * 60 * 60 * 1000;
        CloudCallList list = CloudCallCache.getInstance(getContext(), userName).getAndLock();
        // Cloning keeps the list's other state, such as sent dates, while its calls are replaced
        // by the filtered set.
        CloudCallList updatedList =  CloneUtils.copyOfValue(list, new TypeReference<CloudCallList>() {});
        updatedList.setCalls(new ArrayList<>());

        for (CloudCall call : list.getCalls()) {
            if (TextUtils.equals(successCallId, call.getId())) {
                continue;
            }

            // Only the call just tried gains an attempt, and not on forced runs, so a forced
            // replay doesn't use up a call's retries.
            if (!isForced && TextUtils.equals(callId, call.getId())) {
                call.setAttemptNumber(call.getAttemptNumber() + 1);
            }

            resolveCloudCallRetryTime(call);
            if (call.getCreatedTime() == null) {
                call.setCreatedTime(new Date());
            }
            if (System.currentTimeMillis() - call.getCreatedTime().getTime() < callExpiryPeriodMs) {
                updatedList.getCalls().add(call);
            }
        }

            // Store, persist and then post progress, so listeners see the counts from the list
            // just saved.
            CloudCallCache.getInstance(getContext(), userName).setAndUnlock(updatedList);
            CloudCallCache.getInstance(getContext(), userName).save();
            postUploadProgress(userName);
    }

    /**
     * Returns true on success and false on any error except DATA_CONFLICT. That counts as success,
     * so the call is removed from the cache rather than retried.
     */
    private boolean sendCall(CloudCall call) {

            PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            // Separate wake lock for each call, held only while this one request runs.
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, CloudController.class.getName());
            wakeLock.acquire(wakeLockTimeoutMs);
            try {

                CloudApiManager.getInstance(getContext()).executeCloudCall(getBearerToken(), call);

            } catch (RequestError e) {
                // A conflict means the server already has this call
                if (e.getErrorType() == RequestError.RequestErrorType.DATA_CONFLICT) {
                    return true;
                } else {
                    logRequestError(e);
                }

                return false;

            } finally {
                wakeLock.release();
            }

        return true;
    }

    /**
     * Records the error with the exception logger and posts it as a background error event for UI
     * listeners.
     */
    private void logRequestError(RequestError error) {
        ExceptionLoggerProvider.getInstance().getExceptionLogger().logException(error, "handleRequestError");
        RequestManager.getInstance().postEvent(Event.createRequestBackgroundError(error));
    }

    /**
     * Returns one marker per block only when the three lists are non-null and the same length.
     * Otherwise it returns an empty list and builds no markers.
     */
    private List<PayLoadMarkers> buildMarkers(List<Integer> counts, List<Integer> row,
                                              List<Integer> position, int period, boolean hourly) {

        List<PayLoadMarkers> markersList = new ArrayList<>();
        if (counts != null &&
                row  != null &&
                position != null &&
                counts.size() == row.size() &&
                row.size() == position.size()) {

            for (int index = 0; index < row.size(); index++) {
                markersList.add(new PayLoadMarkers(counts.get(index),
                        wrapAttempt(row.get(index), hourly),
                        wrapAttempt(position.get(index), hourly),
                        period));
            }
        }

        return markersList;
    }

    // Maps a 1-based index into the device's roll-over range
    private int wrapAttempt(int index, boolean hourly) {
        // Keeps 1-based counters inside the device's range. For example, with threshold 720, index
        // 721 becomes 1 and 720 stays 720. Index 0 gives 0, because Java's remainder of -1 is -1.
        return ((index - 1) % (hourly ? hourlyRollOverThreshold : twoMinuteRollOverThreshold)) + 1;
    }

    /**
     * Each delta is the inclusive length end - begin + 1, so begin 5 and end 9 give 5. Null or
     * different-length lists give an empty result.
     */
    private static List<Integer> computeDeltas(List<Integer> beginIndexes, List<Integer> endIndexes) {
        List<Integer> deltas = new ArrayList<>();
        if (beginIndexes != null && endIndexes != null && beginIndexes.size() == endIndexes.size()) {

            for (int index = 0; index < beginIndexes.size(); index++) {
                deltas.add(endIndexes.get(index) - beginIndexes.get(index) + 1);
            }
        }
        return deltas;
    }
}
