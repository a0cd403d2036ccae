/*
 * Runs data operations against Nexo BLE controllers through one shared controller instance: full
 * data sync, parameter list reads and writes, and factory reset. Each public request method
 * creates a tracked request, hands the work to the executor for that device and returns the
 * request id at once. The private runners then check the device state and report loading, success
 * or error against that request. The inner sync object holds the blocking steps those runners
 * call: it reads events, parameters and the matrix over BLE, feeds one shared progress processor
 * stage by stage and queues the results for cloud upload. Four boolean flags on the outer instance
 * switch parts of that flow on or off for any sync that reads them later.
 */
package com.brivibex.dordelix.nexo.device;

import android.content.Context;
import android.os.SystemClock;

import com.brivibex.dordelix.cloud.CloudApiManager;
import com.brivibex.dordelix.cloud.CloudController;
import com.brivibex.dordelix.cloud.CredentialsController;
import com.brivibex.dordelix.cloud.RolesHelper;
import com.brivibex.dordelix.core.BasicController;
import com.brivibex.dordelix.core.ExceptionLoggerProvider;
import com.brivibex.dordelix.core.MainPreferences;
import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.firmware.FirmwareHelper;
import com.brivibex.dordelix.log.RoomLogController;
import com.brivibex.dordelix.model.NexoEvent;
import com.brivibex.dordelix.model.NexoParameter;
import com.brivibex.dordelix.model.cloud.PayLoad;
import com.brivibex.dordelix.model.cloud.SyncStats;
import com.brivibex.dordelix.model.commissioning.CommissioningType;
import com.brivibex.dordelix.model.device.DeviceTransferProgressInfo;
import com.brivibex.dordelix.model.device.NexoDeviceInfo;
import com.brivibex.dordelix.model.device.NexoDevicePeriod;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.nexo.ble.NexoBleDeviceOperationsExecutor;
import com.brivibex.dordelix.nexo.command.NexoProcedureCommand;
import com.brivibex.dordelix.nexo.device.common.DeviceCommonOperations;
import com.brivibex.dordelix.nexo.error.NexoBleError;
import com.brivibex.dordelix.nexo.error.NexoBleErrorHandler;
import com.brivibex.dordelix.nexo.procedure.ProceduresManager;
import com.brivibex.dordelix.nexo.procedure.ProceduresManagerProvider;
import com.brivibex.dordelix.nexo.progress.DeviceTransferProgressListener;
import com.brivibex.dordelix.nexo.progress.DeviceTransferProgressProcessor;
import com.brivibex.dordelix.nexo.progress.ExecutionProgressExtendedListener;
import com.brivibex.dordelix.nexo.progress.ExecutionProgressListener;
import com.brivibex.dordelix.nexo.protocol.NexoBleDeviceConnectionManager;
import com.brivibex.dordelix.request.Event;
import com.brivibex.dordelix.request.RequestError;
import com.brivibex.dordelix.request.RequestManager;
import com.brivibex.dordelix.request.Requests;
import com.brivibex.dordelix.service.RepairToolsController;
import com.brivibex.dordelix.service.ServiceLogController;
import com.brivibex.dordelix.sync.ControllerSynchronizationProvider;
import com.brivibex.dordelix.sync.ParametersRemoteUpdateManager;
import com.brivibex.dordelix.sync.SyncRangeMode;
import com.brivibex.dordelix.utils.ArraysHelper;
import com.brivibex.dordelix.utils.CollectionsUtils;
import com.brivibex.dordelix.utils.EncodingUtils;
import com.brivibex.dordelix.utils.NotificationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DeviceDataController extends BasicController {
    /**
     * Created on the first getInstance call. Later calls return the same object and ignore their
     * context argument.
     */
    private static DeviceDataController instance = null;

    /**
     * A non-static inner helper, so its methods can read the outer flags and context. It is
     * created once in the constructor and handed out by getSync.
     */
    private DeviceDataControllerSync sync;

    /**
     * Read by uploadRemoteParameters. When true, each parameter refresh first pushes remote
     * parameter updates to the device.
     */
    private boolean remoteParametersEnabled;

    /**
     * When true, a data download after which every device counts as synced plays a notification
     * sound.
     */
    private boolean allDevicesSyncedNotificationEnabled;
    /**
     * When true, runSynchronization skips event reading even if the firmware supports it and
     * acknowledges that stage as finished instead.
     */
    private boolean eventsProcessingDisabled;
    /**
     * When true, syncData neither queues the sync payload for cloud upload nor flushes the cached
     * cloud calls.
     */
    private boolean nexoCloudUploadDisabled;

    private DeviceDataController(Context context) {
        super(context);
        sync = new DeviceDataControllerSync();
    }

    /**
     * Returns the single shared instance. The context kept is the one from the first caller.
     */
    public static DeviceDataController getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceDataController(context);
        }

        return instance;
    }

    public DeviceDataControllerSync getSync() {
        return sync;
    }

    /**
     * Queues a data sync on the executor returned for this device's tag and returns the request id
     * before any work starts. Progress and the result reach listeners only through the commit
     * calls made in runDataDownload.
     */
    public int requestDataDownload(final NexoIdentifier deviceIdentifier, final SyncStats.SyncType syncType, final SyncRangeMode syncRangeMode,
                                   final boolean aggregatedEventsDownload) {
        final Requests.DataDownloadRequest dataDownloadRequest = RequestManager.getInstance().createRequest(Requests.DataDownloadRequest.class);

        NexoBleDeviceOperationsExecutor.getInstance(getContext()).
                getDeviceExecutor(deviceIdentifier.getTag()).
                execute(() -> runDataDownload(deviceIdentifier, dataDownloadRequest, syncRangeMode, syncType, aggregatedEventsDownload));

        return dataDownloadRequest.getRequestId();
    }

    /**
     * Same queue-and-return pattern as requestDataDownload. The reset itself runs in
     * performFactoryReset.
     */
    public int requestFactoryReset(final NexoIdentifier deviceIdentifier) {
        final Requests.ApplyFactoryResetRequest applyFactoryResetRequest = RequestManager.getInstance().createRequest(Requests.ApplyFactoryResetRequest.class);

        NexoBleDeviceOperationsExecutor.getInstance(getContext()).
                getDeviceExecutor(deviceIdentifier.getTag()).
                execute(() -> performFactoryReset(applyFactoryResetRequest, deviceIdentifier));

        return applyFactoryResetRequest.getRequestId();
    }

    /**
     * Same pattern. downloadParameterList picks the Gen1 or Gen2 read path and reports progress as
     * parameter counts.
     */
    public int requestNexoParameterList(final NexoIdentifier deviceIdentifier) {
        final Requests.NexoParameterListRequest parameterListRequest = RequestManager.getInstance().createRequest(Requests.NexoParameterListRequest.class);

        NexoBleDeviceOperationsExecutor.getInstance(getContext()).
                getDeviceExecutor(deviceIdentifier.getTag()).
                execute(() -> downloadParameterList(parameterListRequest, deviceIdentifier));

        return parameterListRequest.getRequestId();
    }

    /**
     * Same pattern. The lambda captures the list by reference, so any change made to it before the
     * queued task runs is what gets written.
     */
    public int requestUpdateNexoParameterList(final NexoIdentifier deviceIdentifier, final List<NexoParameter> parameterList) {
        final Requests.UpdateNexoParameterListRequest updateNexoParameterListRequest =
                RequestManager.getInstance().createRequest(Requests.UpdateNexoParameterListRequest.class);

        NexoBleDeviceOperationsExecutor.getInstance(getContext()).
                getDeviceExecutor(deviceIdentifier.getTag()).
                execute(() -> updateParameterListRequest(updateNexoParameterListRequest, deviceIdentifier, parameterList));

        return updateNexoParameterListRequest.getRequestId();
    }

    /**
     * The four setters only store flags. They affect any sync that reads them afterwards,
     * including syncs already queued.
     */
    public void setAllDevicesSyncedNotificationEnabled(boolean allDevicesSyncedNotificationEnabled) {
        this.allDevicesSyncedNotificationEnabled = allDevicesSyncedNotificationEnabled;
    }

    public void setEventsProcessingDisabled(boolean eventsProcessingDisabled) {
        this.eventsProcessingDisabled = eventsProcessingDisabled;
    }

    public void setNexoCloudUploadDisabled(boolean nexoCloudUploadDisabled) {
        this.nexoCloudUploadDisabled = nexoCloudUploadDisabled;
    }

    public void setRemoteParametersEnabled(boolean remoteParametersEnabled) {
        this.remoteParametersEnabled = remoteParametersEnabled;
    }

    /**
     * Writes the parameters only when the device is CONNECTED. In any other state, or when no
     * device info exists, the request ends with BLE_DISCONNECTED and the device is not touched.
     */
    private void updateParameterListRequest(final Requests.UpdateNexoParameterListRequest updateNexoParameterListRequest,
                                            final NexoIdentifier deviceIdentifier, final List<NexoParameter> parameterList) {
        // Reports 0 percent first, so listeners see the request as started before the device state
        // is checked.
        commitRequestLoading(updateNexoParameterListRequest, 0);

        final NexoDeviceInfo nexoDeviceInfo = DeviceInfoController.getInstance(getContext()).getSync().retrieveNexoDeviceInfo(deviceIdentifier);
        if (nexoDeviceInfo != null && nexoDeviceInfo.getDeviceState() == NexoDeviceInfo.NexoDeviceState.CONNECTED) {
            try {
                // Passing true also queues a service-log entry for the changed parameters once all
                // writes are done.
                getSync().updateNexoParameterList(deviceIdentifier, parameterList, true, new ExecutionProgressListener() {
                    @Override
                    public void onExecutionProgress(float progress) {
                        // This overload already receives a percentage, so it is only truncated to
                        // int.
                        commitRequestLoading(updateNexoParameterListRequest, (int) progress);
                    }

                    @Override
                    public void onExecutionProgress(DeviceTransferProgressInfo progressInfo) {
                        // The normalized fraction is scaled to a percentage; for example, 0.42
                        // becomes 42.
                        commitRequestLoading(updateNexoParameterListRequest, (int) (progressInfo.getProgressNormalized() * 100));
                    }
                });
                // Reached only when every write returned without a NexoBleError. It reports 100
                // percent together with the success.
                commitRequestSuccess(updateNexoParameterListRequest, 100);
            } catch (final NexoBleError ex) {
                // NexoBleErrorHandler turns the BLE failure into the RequestError handed to
                // listeners.
                commitRequestError(updateNexoParameterListRequest, NexoBleErrorHandler.handleBleError(getContext(), deviceIdentifier, ex));
            }
        } else {
            commitRequestError(updateNexoParameterListRequest, new RequestError(RequestError.RequestErrorType.BLE_DISCONNECTED, deviceIdentifier));
        }
    }

    /**
     * Resets only a CONNECTED device; any other state ends the request with BLE_DISCONNECTED. A
     * successful reset carries no result value.
     */
    private void performFactoryReset(final Requests.ApplyFactoryResetRequest applyFactoryResetRequest, final NexoIdentifier deviceIdentifier) {
        commitRequestLoading(applyFactoryResetRequest);

        final NexoDeviceInfo nexoDeviceInfo = DeviceInfoController.getInstance(getContext()).getSync().retrieveNexoDeviceInfo(deviceIdentifier);
        if (nexoDeviceInfo != null && nexoDeviceInfo.getDeviceState() == NexoDeviceInfo.NexoDeviceState.CONNECTED) {
            try {
                getSync().resetBleFactory2(deviceIdentifier);
                commitRequestSuccess(applyFactoryResetRequest, null);
            } catch (final NexoBleError ex) {
                commitRequestError(applyFactoryResetRequest, NexoBleErrorHandler.handleBleError(getContext(), deviceIdentifier, ex));
            }
        } else {
            commitRequestError(applyFactoryResetRequest, new RequestError(RequestError.RequestErrorType.BLE_DISCONNECTED, deviceIdentifier));
        }
    }

    /**
     * Reads the full parameter list and reports progress as a parameter count against the preset
     * list size, for either controller generation.
     */
    private void downloadParameterList(final Requests.NexoParameterListRequest nexoParameterListRequest,
                                       final NexoIdentifier deviceIdentifier) {
        commitRequestLoading(nexoParameterListRequest);

        try {
            List<NexoParameter> resultList;

            // Gen2 sends the parameters as one multipacket stream and reports progress in bytes,
            // so the bytes are mapped back to a parameter count. Gen1 reports parameter counts
            // directly.
            if (deviceIdentifier.getControllerGeneration() == NexoBleDeviceConnectionManager.ControllerGeneration.GEN2) {
                // The preset list size is taken here so the byte ratio can be scaled to a
                // parameter count.
                final int parametersSize = DeviceParameterReader.getInstance(getContext(), deviceIdentifier).getParametersListSize();
                resultList = getSync().downloadParameterListGen2(deviceIdentifier, nexoParameterListRequest.getRequestId(),
                        new NexoProcedureCommand.MultipacketProgressCallback() {
                            @Override
                            public void onDownloadProgress(int bytesTransferred, int totalBytes) {
                                // Integer scaling from bytes to parameters; for example, 500 of
                                // 2000 bytes with 80 parameters gives 500*80/2000 = 20.
                                int parameterProgress = (bytesTransferred * parametersSize) / totalBytes;
                                commitRequestLoading(nexoParameterListRequest, null, parameterProgress, parametersSize);
                            }

                            @Override
                            public void onUploadProgress(float progress) {
                                // nothing to do here :)
                            }
                        });
            } else {
                resultList =
                        getSync().downloadParameterListGen1(deviceIdentifier, nexoParameterListRequest.getRequestId(),
                                (receivedParametersCount, totalParametersCount) -> {
                                    commitRequestLoading(nexoParameterListRequest, null, receivedParametersCount, totalParametersCount);
                                });
            }

            commitRequestSuccess(nexoParameterListRequest, resultList);
        } catch (final RequestError ex) {
            commitRequestError(nexoParameterListRequest, ex);
        }
    }

    /**
     * Decides from the commissioning type and sync state whether to download at all. When it does,
     * it runs syncData while the device state is SYNCING and puts the state back to CONNECTED
     * afterwards. successCommitted records when an early branch has already reported success, so
     * the fallback at the end does not report it a second time.
     */
    private void runDataDownload(final NexoIdentifier deviceIdentifier, final Requests.DataDownloadRequest dataDownloadRequest,
                                 SyncRangeMode syncRangeMode, final SyncStats.SyncType syncType,
                                 final boolean aggregatedEventsDownload) {
        final CommissioningType commissioningType = DeviceInfoController.getInstance(getContext()).getSync().getCommissioningType(deviceIdentifier);
        final NexoDeviceInfo.NexoSyncState syncStateBeforeSync = DeviceInfoController.getInstance(getContext()).getSync().getSyncState(deviceIdentifier);
        boolean successCommitted = false;

        // Uncommissioned devices, including an unknown commissioning type, are reported finished
        // at once and marked UNSYNCED. Their device state is not set to SYNCING here.
        if (commissioningType == null || commissioningType == CommissioningType.DECOMMISSIONED ||
                commissioningType == CommissioningType.PARTIAL_OEM_COMMISSIONED) {
            commitRequestSuccess(dataDownloadRequest, DeviceTransferProgressInfo.createFinishedProgress());
            successCommitted = true;
            DeviceInfoController.getInstance(getContext()).getSync().updateSyncState(deviceIdentifier, NexoDeviceInfo.NexoSyncState.UNSYNCED);
        } else {
            // An already synced device under auto sync is skipped unless a FULL range is
            // requested. Any other case moves the device to SYNCING, and that state is what
            // enables the download block below.
            if (syncStateBeforeSync == NexoDeviceInfo.NexoSyncState.SYNCED && MainPreferences.isAutoSync(getContext()) &&
                    syncRangeMode.getType() != SyncRangeMode.Type.FULL) {
                commitRequestSuccess(dataDownloadRequest, DeviceTransferProgressInfo.createFinishedProgress());
                successCommitted = true;
            } else {
                DeviceInfoController.getInstance(getContext()).getSync().updateDeviceState(deviceIdentifier, NexoDeviceInfo.NexoDeviceState.SYNCING);
            }
        }

        // The state is read again from DeviceInfoController rather than taken from the branches
        // above. The download block therefore runs whenever the stored state is SYNCING at this
        // point.
        if (DeviceInfoController.getInstance(getContext()).getSync().getDeviceState(deviceIdentifier) == NexoDeviceInfo.NexoDeviceState.SYNCING) {
            // A starting progress value is committed before the BLE work, so listeners can show
            // that the transfer has begun.
            commitRequestLoading(dataDownloadRequest, DeviceTransferProgressInfo.createStartingProgress());

            PayLoad payLoad = null;

            try {
                // Data is read only when the firmware allows it, the device is commissioned and
                // the signed-in user's roles permit syncing. Otherwise payLoad stays null and the
                // request still succeeds, with no payload.
                if (FirmwareHelper.getInstance(getContext()).
                        canDownloadData(deviceIdentifier.getNexoType(),
                                DeviceInfoController.getInstance((getContext())).getSync().getFirmwareVersion(deviceIdentifier)) &&
                        (commissioningType != null && commissioningType != CommissioningType.DECOMMISSIONED &&
                                commissioningType != CommissioningType.PARTIAL_OEM_COMMISSIONED) &&
                        RolesHelper.canSyncData(CredentialsController.getInstance(getContext()).
                                getSync().getAuthenticatedUser().getUserRoles())) {
                    payLoad = getSync().syncData(deviceIdentifier, progressInfo -> reportDataDownloadProgress(dataDownloadRequest, progressInfo),
                            syncType, syncRangeMode, aggregatedEventsDownload);
                }

                // Success is committed before the sync state is updated, so listeners may see
                // success while the stored sync state still holds its earlier value.
                commitRequestSuccess(dataDownloadRequest, DeviceTransferProgressInfo.createFinishedProgress(), payLoad);

                if (commissioningType != null && commissioningType != CommissioningType.DECOMMISSIONED &&
                        commissioningType != CommissioningType.PARTIAL_OEM_COMMISSIONED) {
                    DeviceInfoController.getInstance(getContext()).getSync().updateSyncState(deviceIdentifier, NexoDeviceInfo.NexoSyncState.SYNCED);
                } else {
                    DeviceInfoController.getInstance(getContext()).getSync().updateSyncState(deviceIdentifier, NexoDeviceInfo.NexoSyncState.UNSYNCED);
                }

                // The sound plays only when the flag is set and DeviceInfoController reports every
                // device as synced after this update.
                if (DeviceInfoController.getInstance(getContext()).getSync().areAllDevicesSynced() && allDevicesSyncedNotificationEnabled) {
                    NotificationUtils.playNotificationSound(getContext());
                }
            } catch (final NexoBleError ex) {
                // A BLE failure reports an error but leaves the sync state unchanged. The device
                // state is still put back to CONNECTED below.
                commitRequestError(dataDownloadRequest, NexoBleErrorHandler.handleBleError(getContext(), deviceIdentifier, ex));
            }

            // Runs after both a success and a BLE error, so the device does not stay in SYNCING
            // once this block is left.
            DeviceInfoController.getInstance(getContext()).getSync().updateDeviceState(deviceIdentifier, NexoDeviceInfo.NexoDeviceState.CONNECTED);
        } else if (!successCommitted) {
            // Reached when the state was set to SYNCING above but reads back as something else, so
            // the request still finishes instead of staying pending.
            commitRequestSuccess(dataDownloadRequest, DeviceTransferProgressInfo.createFinishedProgress());
        }

        // Background syncs end by requesting a disconnect, whatever the outcome above, with
        // BACKGROUND_SYNC_FINISHED recorded as the cause.
        if (syncType == SyncStats.SyncType.BACKGROUND) {
            DeviceConnectionController.getInstance(getContext()).
                    requestDisconnectDevice(deviceIdentifier, NexoDeviceInfo.NexoDeviceState.DISCONNECTED, RoomLogController.OperationCause.BACKGROUND_SYNC_FINISHED);
        }
    }

    /**
     * Serves as the progress listener passed to syncData; each progress update from the processor
     * becomes a loading commit on the request.
     */
    private void reportDataDownloadProgress(final Requests.DataDownloadRequest dataDownloadRequest,
                                            final DeviceTransferProgressInfo progressInfo) {
        commitRequestLoading(dataDownloadRequest, progressInfo);
    }

    /**
     * Progress callback for the Gen1 parameter read. It receives the processed count and a total,
     * which applyReceivedParameter sets to the preset list size.
     */
    public interface ParameteresDownloadProgressListener {
        void onProgress(int processedParametersCount, int totalParameterCount);
    }

    /**
     * A plain mutable holder for a data stage's marker, starting position and period count, plus
     * two marker flags. Every value starts at zero or false.
     */
    public static class DataStageCheckpointInfo {
        private int marker;
        private int startingPosition;

        private int totalPeriodsToDownload;

        private boolean markerToSet;
        private boolean markerCorrupted;

        public DataStageCheckpointInfo() {

        }

        public int getMarker() {
            return marker;
        }

        public int getStartingPosition() {
            return startingPosition;
        }

        public int getTotalPeriodsToDownload() {
            return totalPeriodsToDownload;
        }

        public boolean isMarkerCorrupted() {
            return markerCorrupted;
        }

        public boolean isMarkerToSet() {
            return markerToSet;
        }

        public void setMarker(int marker) {
            this.marker = marker;
        }

        public void setMarkerCorrupted(boolean markerCorrupted) {
            this.markerCorrupted = markerCorrupted;
        }

        public void setMarkerToSet(boolean markerToSet) {
            this.markerToSet = markerToSet;
        }

        public void setStartingPosition(int startingPosition) {
            this.startingPosition = startingPosition;
        }

        public void setTotalPeriodsToDownload(int totalPeriodsToDownload) {
            this.totalPeriodsToDownload = totalPeriodsToDownload;
        }
    }

    /**
     * Blocking BLE operations that the outer runners call from a device executor. Its methods
     * throw NexoBleError or RequestError rather than committing request results.
     */
    public class DeviceDataControllerSync {
        /**
         * Gen1 entry point: only the parameter-count callback is set. internalRequestId lets the
         * procedure manager check whether that request is still active in RequestManager.
         */
        public List<NexoParameter> downloadParameterListGen1(final NexoIdentifier deviceIdentifier, final int internalRequestId,
                                                             final ParameteresDownloadProgressListener nexoParameterListRequest)
                throws RequestError {
            return readParameters(deviceIdentifier, internalRequestId, nexoParameterListRequest, null);
        }

        /**
         * Gen2 entry point: only the multipacket byte callback is set. The request id is used for
         * the same active check.
         */
        public List<NexoParameter> downloadParameterListGen2(final NexoIdentifier deviceIdentifier, final int internalRequestId,
                                                             final NexoProcedureCommand.MultipacketProgressCallback multipacketDownloadRequest)
                throws RequestError {
            return readParameters(deviceIdentifier, internalRequestId, null, multipacketDownloadRequest);
        }

        /**
         * Reads one parameter by id, with no active check and no byte progress. The receive
         * listener only resolves the parameter's own configuration, so the result is not merged
         * into any preset. Returns null when the read returns no map or the map lacks the id.
         */
        public NexoParameter downloadSingleParameter(final NexoIdentifier deviceIdentifier, int parameterId) throws NexoBleError {
            // Copied into an ArrayList so the list passed on is modifiable, unlike the one from
            // Collections.singletonList.
            final List<Integer> singleParameter = new ArrayList<>(Collections.singletonList(parameterId));
            final Map<Integer, NexoParameter> parameterList = ProceduresManagerProvider.getProcedureManager(deviceIdentifier, getContext())
                    .getNexoParameters(deviceIdentifier, singleParameter, false, null,
                            (nexoParameter, progress) -> resolveParameterConfiguration(nexoParameter, progress),
                            null);

            return (parameterList != null) ? parameterList.get(parameterId) : null;
        }


        /**
         * Runs one full data sync. The payload and stats are queued for cloud upload in finally
         * unless uploads are disabled, even when the sync stops part way. A RequestError is logged
         * and posted as a background error, and the possibly partial payLoad is returned. A
         * NexoBleError still runs the finally block and then propagates to the caller.
         */
        public PayLoad syncData(final NexoIdentifier deviceIdentifier, final DeviceTransferProgressListener progressListener,
                                final SyncStats.SyncType syncType, SyncRangeMode syncRangeMode,
                                final boolean aggregatedEvents) throws NexoBleError {
            PayLoad payLoad = new PayLoad();
            SyncStats syncStats = new SyncStats(syncType);

            DeviceTransferProgressProcessor progressProcessor = null;

            try {
                // The current period is read first because both the progress processor and
                // runSynchronization take it.
                final NexoDevicePeriod currentDevicePeriod = DeviceCommonOperations.getInstance(getContext(), deviceIdentifier).retrieveDevicePeriod();
                // The processor is built for this device and range mode and forwards its progress
                // to progressListener. Every stage below acknowledges against this one instance.
                progressProcessor = ControllerSynchronizationProvider.getInstance().getControllerSynchronization(deviceIdentifier, getContext()).
                        createTransferProgressProcessorForDataSync(deviceIdentifier, currentDevicePeriod, syncRangeMode, progressListener, true, aggregatedEvents);
                runSynchronization(deviceIdentifier, progressProcessor, currentDevicePeriod, syncStats, syncRangeMode, payLoad);

                // With aggregatedEvents set, the parameter list is also refreshed and logged as
                // one more stage after synchronization.
                if (aggregatedEvents) {
                    logParameterListUpdate(deviceIdentifier, progressProcessor);
                }
            } catch (RequestError ex) {
                ExceptionLoggerProvider.getInstance().
                        getExceptionLogger().
                        logException(ex, "DeviceDataController.syncData()");
                RequestManager.getInstance().postEvent(Event.createRequestBackgroundError(ex));
            } finally {
                // The upload runs in finally, so a partial payLoad and the sync stats still reach
                // the cloud queue after a failure. The call is postponed first, and then the
                // cached calls are executed.
                if (!nexoCloudUploadDisabled) {
                    CloudController.getInstance(getContext()).
                            postponeCloudCall(CloudApiManager.getInstance(getContext()).
                                    generateDataUploadCloudCall(CloudController.getInstance(getContext()).getUUID(),
                                            DeviceInfoController.getInstance(getContext()).getSync().generateNexoControllerData(deviceIdentifier),
                                            payLoad, syncStats));
                    CloudController.getInstance(getContext()).executeCachedCalls(false);
                }

                // The BLE log is requested whenever auto upload on sync is enabled, whatever the
                // outcome of the sync.
                if (RoomLogController.getInstance(getContext()).isAutoUploadLogOnSync()) {
                    RoomLogController.getInstance(getContext()).requestBleLogForDropbox();
                }
            }

            return payLoad;
        }

        /**
         * Refreshes only the parameter list, using an unknown device period and the REGULAR range
         * mode. Unlike syncData, it converts BLE failures to RequestError here.
         */
        public void syncParameters(NexoIdentifier deviceIdentifier, DeviceTransferProgressListener progressListener) throws RequestError {
            try {
                DeviceTransferProgressProcessor progressProcessor = ControllerSynchronizationProvider.getInstance().
                        getControllerSynchronization(deviceIdentifier, getContext()).
                        createTransferProgressProcessorForDataSync(deviceIdentifier, NexoDevicePeriod.UNKNOWN_DEVICE_PERIOD,
                                SyncRangeMode.REGULAR, progressListener, false, true);

                logParameterListUpdate(deviceIdentifier, progressProcessor);
            } catch (final NexoBleError ex) {
                throw NexoBleErrorHandler.handleBleError(getContext(), deviceIdentifier, ex);
            }
        }

        /**
         * Writes each visible parameter in list order and acknowledges two packets per parameter.
         * Hidden parameters are skipped but still acknowledged, so progress still reaches the end
         * of the stage. A NexoBleError from any write stops the loop and propagates, and earlier
         * writes are not undone.
         */
        public void updateNexoParameterList(final NexoIdentifier deviceIdentifier, final List<NexoParameter> parameterList,
                                            final boolean logChangesInServiceLog, final ExecutionProgressListener executionProgressListener) throws NexoBleError {
            DeviceTransferProgressListener progressListener = (progressInfo) ->
                    notifyExecutionProgress(executionProgressListener, parameterList, progressInfo);

            DeviceTransferProgressProcessor parametersSetProcessor = new DeviceTransferProgressProcessor(progressListener,
                    deviceIdentifier.getControllerGeneration());
            // The stage size is the full list length, which matches the per-index acknowledgements
            // below.
            parametersSetProcessor.addParametersUploadStage(parameterList.size());

            for (int i = 0; i < parameterList.size(); i++) {
                final NexoParameter nexoParameter = parameterList.get(i);
                if (nexoParameter.isVisible()) {
                    ProceduresManagerProvider.getProcedureManager(deviceIdentifier, getContext()).
                            setNexoParameter(deviceIdentifier, nexoParameter, nexoParameter.getValue());
                }

                // The acknowledgements are cumulative; for example, with three parameters the
                // processor sees 2, then 4, then 6 packets.
                final int valuePacketsProcessed = 2 * (i + 1); // two packets per parameter
                parametersSetProcessor.acknowledgeTransferredSinglePackets(valuePacketsProcessed);
            }

            parametersSetProcessor.acknowledgeStageFinished();

            if (logChangesInServiceLog) {
                ServiceLogController.getInstance(getContext()).
                        requestLogParametersUpdatedWithDelayedUpload(deviceIdentifier, parameterList);
            }
        }

        /**
         * Extended listeners get a window rather than a single value. The lower bound is the
         * current percentage and the upper bound adds one parameter's share; for example, with 4
         * parameters at 0.25 progress the window is 25 to 50 percent. The timeout is the BLE
         * procedure base timeout resource converted from seconds to milliseconds. Plain listeners
         * get the progress info unchanged, and a null listener is ignored.
         */
        private void notifyExecutionProgress(ExecutionProgressListener executionProgressListener,
                                             final List<NexoParameter> parameterList,
                                             final DeviceTransferProgressInfo progressInfo) {
            if (executionProgressListener instanceof ExecutionProgressExtendedListener) {
                final int totalExecutionTimeoutMillis = getContext().getResources().getInteger(R.integer.BLE_PROCEDURE_BASE_TIMEOUT_SECONDS) * 1000;
                final float stageProgressNormalizedLowerBound = (float) progressInfo.getProgressNormalized() * 100.0f;
                final float stageProgressNormalizedUpperBound = (float) (progressInfo.getProgressNormalized() + (1.0f / parameterList.size())) * 100.0f;

                ((ExecutionProgressExtendedListener) executionProgressListener).onExtendedExecutionProgress(totalExecutionTimeoutMillis,
                        stageProgressNormalizedLowerBound, stageProgressNormalizedUpperBound);
            } else {
                if (executionProgressListener != null) {
                    executionProgressListener.onExecutionProgress(progressInfo);
                }
            }
        }

        /**
         * Reads the controller's events as one stage of progressProcessor, which may be null. Gen2
         * controllers deliver raw bytes and Gen1 controllers deliver parsed events.
         */
        public void downloadEvents(final NexoIdentifier deviceIdentifier,
                                   final DeviceTransferProgressProcessor progressProcessor) throws NexoBleError {
            final NexoProcedureCommand.MultipacketProgressCallback progressCallback = new NexoProcedureCommand.MultipacketProgressCallback() {
                @Override
                public void onDownloadProgress(int bytesTransferred, int totalBytes) {
                    if (progressProcessor != null) {
                        // Both the transferred bytes and the latest total are passed on each
                        // callback, so the stage follows whatever total was last reported.
                        progressProcessor.acknowledgeTransferredBytes(bytesTransferred);
                        progressProcessor.updateTotalBytesNumber(totalBytes);
                    }
                }

                @Override
                public void onUploadProgress(float progress) {
                    // nothing to do here :)
                }
            };

            if (deviceIdentifier.getControllerGeneration() == NexoBleDeviceConnectionManager.ControllerGeneration.GEN2) {
                uploadGen2Events(deviceIdentifier, progressProcessor, progressCallback);
            } else {
                fetchAndUploadEvents(deviceIdentifier, progressProcessor, progressCallback);
            }
        }

        /**
         * Gen2 events are converted to a hex string of the raw bytes and uploaded. Nothing is
         * parsed and no alarms are registered on this side.
         */
        private void uploadGen2Events(final NexoIdentifier deviceIdentifier,
                                      final DeviceTransferProgressProcessor progressProcessor,
                                      final NexoProcedureCommand.MultipacketProgressCallback progressCallback) throws NexoBleError {

            final byte[] nexoEventsBytes = ProceduresManagerProvider.getProcedureManager(deviceIdentifier, getContext()).
                    getEventsBytes(deviceIdentifier, progressCallback);
            final String eventsHex = EncodingUtils.byteArrayToHexString(nexoEventsBytes);

            // The stage is closed before the cloud upload is requested, so the upload is not
            // counted as transfer progress.
            if (progressProcessor != null) {
                progressProcessor.acknowledgeStageFinished();
            }

            CloudController.getInstance(getContext()).
                    uploadGen2EventsToCloud(DeviceInfoController.getInstance(getContext()).getSync().generateNexoControllerData(deviceIdentifier), eventsHex);
        }

        /**
         * Gen1 events are registered as alarms and then uploaded, but only when at least one event
         * came back.
         */
        private void fetchAndUploadEvents(final NexoIdentifier deviceIdentifier,
                                          final DeviceTransferProgressProcessor progressProcessor,
                                          final NexoProcedureCommand.MultipacketProgressCallback progressCallback) throws NexoBleError {
            final List<NexoEvent> nexoEvents = ProceduresManagerProvider.getProcedureManager(deviceIdentifier, getContext()).
                    getEvents(deviceIdentifier, progressCallback);

            // Alarm registration runs before the emptiness check, so it receives a null or empty
            // list as is.
            RepairToolsController.getInstance(getContext()).getSync().registerAlarmsFromEvents(deviceIdentifier, nexoEvents);
            if (progressProcessor != null) {
                progressProcessor.acknowledgeStageFinished();
            }

            if (nexoEvents != null && nexoEvents.size() > 0) {
                CloudController.getInstance(getContext()).
                        uploadEventsToCloud(DeviceInfoController.getInstance(getContext()).getSync().generateNexoControllerData(deviceIdentifier),
                                nexoEvents);
            }
        }

        /**
         * Package-private. Delegates the reset to the procedure manager selected for this device.
         */
        void resetBleFactory2(final NexoIdentifier deviceIdentifier) throws NexoBleError {
            ProceduresManagerProvider.getProcedureManager(deviceIdentifier, getContext()).resetBleFactory(deviceIdentifier);
        }

        /**
         * Internal reads pass -1 as the request id, which isRequestActive treats as always active.
         * These reads therefore never stop because of a request's state in RequestManager.
         */
        private List<NexoParameter> downloadParameters(final NexoIdentifier deviceIdentifier,
                                                       final ParameteresDownloadProgressListener progressCallback) throws RequestError {
            return readParameters(deviceIdentifier, -1, progressCallback, null);
        }

        private List<NexoParameter> downloadParameters(final NexoIdentifier deviceIdentifier,
                                                       final NexoProcedureCommand.MultipacketProgressCallback multipacketDownloadRequest) throws RequestError {
            return readParameters(deviceIdentifier, -1, null, multipacketDownloadRequest);
        }

        /**
         * Reads every parameter in the preset list and merges each received value into its preset
         * through the receive listener. It then returns the visible presets, not the received map.
         * The device must be CONNECTED, SYNCING or AUTO_COMMISSIONING, otherwise a
         * BLE_DISCONNECTED error is thrown. BLE failures become RequestError through
         * NexoBleErrorHandler.
         */
        private List<NexoParameter> readParameters(final NexoIdentifier deviceIdentifier, final int internalRequestId,
                                                   final ParameteresDownloadProgressListener progressCallback,
                                                   final NexoProcedureCommand.MultipacketProgressCallback multipacketDownloadRequest)
                throws RequestError {
            final NexoDeviceInfo nexoDeviceInfo = DeviceInfoController.getInstance(getContext()).getSync().retrieveNexoDeviceInfo(deviceIdentifier);

            if (nexoDeviceInfo != null && (nexoDeviceInfo.getDeviceState() == NexoDeviceInfo.NexoDeviceState.CONNECTED ||
                    nexoDeviceInfo.getDeviceState() == NexoDeviceInfo.NexoDeviceState.SYNCING ||
                    nexoDeviceInfo.getDeviceState() == NexoDeviceInfo.NexoDeviceState.AUTO_COMMISSIONING)) {
                try {
                    // The presets both define which ids are requested and receive the values, so a
                    // received parameter with no preset is never merged.
                    final List<NexoParameter> parameterListPresets = DeviceParameterReader.getInstance(getContext(), deviceIdentifier).getParametersList();
                    final List<Integer> parameterIds = new LinkedList<>();

                    for (int i = 0; i < parameterListPresets.size(); i++) {
                        parameterIds.add(parameterListPresets.get(i).getId());
                    }

                    // The procedure manager gets the active check for this request id and the
                    // listener that fills the presets as parameters arrive.
                    final Map<Integer, NexoParameter> list = ProceduresManagerProvider.getProcedureManager(deviceIdentifier, getContext()).
                            getNexoParameters(deviceIdentifier, parameterIds, true, () -> isRequestActive(internalRequestId),
                                    createParameterReceiveListener(deviceIdentifier, parameterListPresets, progressCallback), multipacketDownloadRequest);

                    // A null map yields an empty list. A non-null map is not read further, because
                    // its values were already copied into the presets.
                    if (list != null) {
                        return ArraysHelper.from(parameterListPresets).filter(NexoParameter::isVisible).toList();
                    } else {
                        return new ArrayList<>();
                    }
                } catch (final NexoBleError ex) {
                    throw NexoBleErrorHandler.handleBleError(getContext(), deviceIdentifier, ex);
                }
            } else {
                throw new RequestError(RequestError.RequestErrorType.BLE_DISCONNECTED, deviceIdentifier);
            }
        }

        /**
         * Negative ids mark internal reads that have no tracked request and always count as
         * active; for example, -1 returns true without asking RequestManager.
         */
        private static boolean isRequestActive(int requestId) {
            return requestId < 0 ||
                    RequestManager.getInstance().isActive(requestId);
        }

        private ProceduresManager.OnNexoParameterReceiveListener createParameterReceiveListener(final NexoIdentifier deviceIdentifier,
                                                                                                final List<NexoParameter> parameterListPresets,
                                                                                                final ParameteresDownloadProgressListener progressCallback) {
            return (parameter, progress) -> {
                applyReceivedParameter(parameterListPresets, deviceIdentifier, progressCallback, parameter, progress);
            };
        }

        /**
         * Matches the received parameter to its preset by id and copies value, default, min, max,
         * visibility and configuration onto it. For EMS3000 devices the preset's own code is kept.
         * A parameter with no matching preset is dropped and reports no progress. Progress is
         * reported as the received progress value against the preset count.
         */
        private static void applyReceivedParameter(final List<NexoParameter> parameterListPresets,
                                                   final NexoIdentifier deviceIdentifier, final ParameteresDownloadProgressListener progressCallback,
                                                   final NexoParameter parameter, final Integer progress) {
            final NexoParameter parameterPreset = CollectionsUtils.firstOrNull(CollectionsUtils.filter(parameterListPresets,
                    (filteredParameter) -> isSameParameter(parameter, filteredParameter)));

            if (parameterPreset != null) {
                parameterPreset.setValue(parameter.getValue());
                parameterPreset.setDefault(parameter.getDefault());

                parameterPreset.setMin(parameter.getMin());
                parameterPreset.setMax(parameter.getMax());
                parameterPreset.setVisible(parameter.isVisible());
                if (deviceIdentifier.getNexoType() != NexoDeviceInfo.NexoType.EMS3000) {
                    parameterPreset.setCode(parameter.getCode());
                }
                parameterPreset.resolveConfiguration(parameter.getConfiguration());

                if (progressCallback != null) {
                    progressCallback.onProgress(progress, parameterListPresets.size());
                }
            }
        }

        /**
         * Used for single parameter reads. It only resolves the parameter's own configuration and
         * ignores progress.
         */
        private static void resolveParameterConfiguration(final NexoParameter parameter, final Integer progress) {
            parameter.resolveConfiguration(parameter.getConfiguration());
        }

        /**
         * Parameters are matched by id alone.
         */
        private static boolean isSameParameter(final NexoParameter parameter, final NexoParameter filteredParameter) {
            return filteredParameter.getId() == parameter.getId();
        }

        /**
         * Runs the sync stages in a fixed order on one processor: events, controller
         * synchronization, matrix, then one closing acknowledgement. A skipped events or matrix
         * stage is still acknowledged as finished, so the processor advances the same number of
         * stages whichever branch runs.
         */
        private void runSynchronization(final NexoIdentifier deviceIdentifier, final DeviceTransferProgressProcessor progressProcessor,
                                        final NexoDevicePeriod currentDevicePeriod, final SyncStats syncStats,
                                        final SyncRangeMode syncRangeMode, final PayLoad payLoad) throws NexoBleError {
            final NexoDeviceInfo.NexoType nexoType = deviceIdentifier.getNexoType();
            final String firmwareVersion = DeviceInfoController.getInstance((getContext())).getSync().getFirmwareVersion(deviceIdentifier);

            // Events need firmware support and eventsProcessingDisabled unset. The firmware
            // version is read once and used for both the events and the matrix check.
            if (FirmwareHelper.getInstance(getContext()).
                    canReadEvents(nexoType, firmwareVersion) && !eventsProcessingDisabled) {
                downloadEvents(deviceIdentifier, progressProcessor);
            } else {
                progressProcessor.acknowledgeStageFinished();
            }

            ControllerSynchronizationProvider.getInstance().
                    getControllerSynchronization(deviceIdentifier, getContext()).
                    processSynchronization(deviceIdentifier, progressProcessor, syncStats, currentDevicePeriod, syncRangeMode, true, payLoad);

            if (FirmwareHelper.getInstance(getContext()).
                    canReadMatrix(nexoType, firmwareVersion)) {
                downloadMatrix(deviceIdentifier, syncStats, progressProcessor, payLoad);
            } else {
                progressProcessor.acknowledgeStageFinished();
            }

            progressProcessor.acknowledgeStageFinished();
        }

        /**
         * Pushes remote parameter updates first when that is enabled. It then reads the whole
         * parameter list as one progress stage, records the list in the service log and queues
         * that log for cloud upload. Gen2 reports bytes, while Gen1 reports parameter counts that
         * are converted to packets.
         */
        private void logParameterListUpdate(NexoIdentifier deviceIdentifier, DeviceTransferProgressProcessor progressProcessor) throws RequestError {
            uploadRemoteParameters(deviceIdentifier);

            List<NexoParameter> parameterList =
                    (deviceIdentifier.getControllerGeneration() == NexoBleDeviceConnectionManager.ControllerGeneration.GEN2) ?
                            downloadParameters(deviceIdentifier, new NexoProcedureCommand.MultipacketProgressCallback() {
                                @Override
                                public void onDownloadProgress(int bytesTransferred, int totalBytes) {
                                    progressProcessor.acknowledgeTransferredBytes(bytesTransferred);
                                    progressProcessor.updateTotalBytesNumber(totalBytes);
                                }

                                @Override
                                public void onUploadProgress(float progress) {
                                    // nothing to do here :)
                                }
                            }) :
                            downloadParameters(deviceIdentifier, (packetsProcessed, totalPackets) -> acknowledgeSinglePacket(progressProcessor, packetsProcessed, totalPackets));

            // Closes the parameter stage once the read returns. A RequestError from the read skips
            // this step and the logging.
            progressProcessor.acknowledgeStageFinished();

            ServiceLogController.getInstance(getContext()).
                    getSync().
                    logParametersUpdated(deviceIdentifier, parameterList);

            ServiceLogController.getInstance(getContext()).
                    getSync().
                    enqueueServeLogToCloud();
        }

        /**
         * Converts a Gen1 parameter count to a cumulative packet count at two packets per
         * parameter, adding one to the count first; for example, 0 becomes 2 and 9 becomes 20.
         */
        private static void acknowledgeSinglePacket(DeviceTransferProgressProcessor progressProcessor,
                                                    int packetsProcessed, int totalPackets) {
            final int packetOffset = packetsProcessed + 1;
            progressProcessor.acknowledgeTransferredSinglePackets(packetOffset * 2);  // two packets per parameter
        }

        /**
         * Does nothing unless remoteParametersEnabled is set on the controller.
         */
        private void uploadRemoteParameters(NexoIdentifier deviceIdentifier) {
            if (remoteParametersEnabled) {
                ParametersRemoteUpdateManager.updateParameters(deviceIdentifier, getContext());
            }
        }

        /**
         * Downloads the matrix as its own stage, adds the download time to the sync stats and
         * queues non-null data for cloud upload together with the payload.
         */
        private void downloadMatrix(final NexoIdentifier deviceIdentifier, final SyncStats syncStats,
                                    final DeviceTransferProgressProcessor progressProcessor,
                                    final PayLoad payLoad) throws NexoBleError {
            final NexoProcedureCommand.MultipacketProgressCallback progressCallback = new NexoProcedureCommand.MultipacketProgressCallback() {
                @Override
                public void onDownloadProgress(int bytesTransferred, int totalBytes) {
                    // Only the transferred bytes are acknowledged here. The total is not updated,
                    // unlike in the event and Gen2 parameter callbacks.
                    progressProcessor.acknowledgeTransferredBytes(bytesTransferred);
                }

                @Override
                public void onUploadProgress(float progress) {
                    // not used
                }
            };

            // elapsedRealtime is monotonic, so wall-clock changes do not affect the measured
            // duration; for example, a 1200 ms download raises the sync time by 1200.
            final long matrixDownloadStart = SystemClock.elapsedRealtime();
            byte[] matrixData = ProceduresManagerProvider.getProcedureManager(deviceIdentifier, getContext()).getMatrix(deviceIdentifier, progressCallback);
            syncStats.setSyncTime(syncStats.getSyncTime() + SystemClock.elapsedRealtime() - matrixDownloadStart);

            // Acknowledged before the upload is queued, and also when no data came back.
            progressProcessor.acknowledgeStageFinished();

            if (matrixData != null) {
                CloudController.getInstance(getContext()).enqueueMatrixDataToCloud(deviceIdentifier, matrixData, payLoad);
            }
        }
    }
}
