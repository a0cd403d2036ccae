/*
 * Downloads sensor logs from a first-generation controller and queues each sensor's downloaded
 * blocks for the cloud. createTransferProgressProcessorForDataSync lays out the progress stages up
 * front and sizes each sensor stage with computeCheckpointInfo. runDownloadStages repeats that
 * computation from the device's marker at the moment it reads. processSynchronization runs door
 * count, motion count, app temp, HT temp and evap in that order; each sync method gives
 * runDownloadStages a lambda that reads one chunk and appends its start, end, marker and bytes to
 * four parallel lists, which go to CloudController once all chunks are in. runDownloadStages also
 * acknowledges progress stages and moves the device marker, and the time it returns is added to
 * SyncStats.
 */
package com.brivibex.dordelix.sync;

import android.content.Context;
import android.os.SystemClock;

import com.brivibex.dordelix.cloud.CloudController;
import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.firmware.FirmwareHelper;
import com.brivibex.dordelix.model.cloud.PayLoad;
import com.brivibex.dordelix.model.cloud.SyncStats;
import com.brivibex.dordelix.model.device.NexoDeviceInfo;
import com.brivibex.dordelix.model.device.NexoDevicePeriod;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.nexo.command.NexoProcedureCommand;
import com.brivibex.dordelix.nexo.device.DeviceDataController;
import com.brivibex.dordelix.nexo.device.DeviceInfoController;
import com.brivibex.dordelix.nexo.device.DeviceParameterReader;
import com.brivibex.dordelix.nexo.error.NexoBleError;
import com.brivibex.dordelix.nexo.procedure.ProceduresManager;
import com.brivibex.dordelix.nexo.procedure.ProceduresManagerProvider;
import com.brivibex.dordelix.nexo.progress.DeviceTransferProgressListener;
import com.brivibex.dordelix.nexo.progress.DeviceTransferProgressProcessor;
import com.brivibex.dordelix.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.List;

public class Gen1ControllerDataSynchronization extends ControllerDataSynchronization {

    private final Context context;
    /**
     * Optional observer that may be null. Only the app temp, HT temp and evap reads notify it,
     * once per downloaded chunk.
     */
    private final Gen1DataSyncListener listener;

    Gen1ControllerDataSynchronization(final Context context, final Gen1DataSyncListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Builds the progress stages in a fixed order: events, door count, motion count, app temp, HT
     * temp, evap, matrix, a trailing empty stage, then parameters. A feature the firmware cannot
     * read still gets an empty stage, so the number and position of the data stages do not depend
     * on firmware, and later acknowledgements land in the same slots. With updateDeviceData false
     * no data stages are added, and with updateConfiguration false no parameter stage is added.
     */
    @Override
    public DeviceTransferProgressProcessor createTransferProgressProcessorForDataSync(final NexoIdentifier nexoIdentifier, final NexoDevicePeriod nexoDevicePeriod,
                                                                                      final SyncRangeMode syncRangeMode, final DeviceTransferProgressListener listener,
                                                                                      final boolean updateDeviceData, final boolean updateConfiguration) throws NexoBleError {
        final NexoDeviceInfo.NexoType nexoType = nexoIdentifier.getNexoType();
        // The same lookup in processSynchronization drives the same canReadEvap check, so the evap
        // stage added here and the acknowledgement made there agree as long as the version does
        // not change in between.
        final String firmwareVersion = DeviceInfoController.getInstance(context).getSync().getFirmwareVersion(nexoIdentifier);

        final DeviceTransferProgressProcessor transferProgressProcessor = new DeviceTransferProgressProcessor(
                listener,
                nexoIdentifier.getControllerGeneration());

        if (updateDeviceData) {
            if (FirmwareHelper.getInstance(context).canReadEvents(nexoType, firmwareVersion)) {
                transferProgressProcessor.addEventsDownloadStage();
            } else {
                transferProgressProcessor.addEmptyStage();
            }
            // The sensor id, hourly flag and marker number match what the matching sync method
            // passes to runDownloadStages (84, true, 11 for door count), so each stage is sized by
            // the same computation the download uses.
            transferProgressProcessor.addSensorDownloadStage(computeCheckpointInfo(nexoIdentifier, 84, nexoDevicePeriod, true,
                    11, syncRangeMode).getTotalPeriodsToDownload(), 1L);
            transferProgressProcessor.addSensorDownloadStage(computeCheckpointInfo(nexoIdentifier, 85, nexoDevicePeriod, true,
                    12, syncRangeMode).getTotalPeriodsToDownload(), 2L);
            transferProgressProcessor.addSensorDownloadStage(computeCheckpointInfo(nexoIdentifier, 80, nexoDevicePeriod, false,
                    7, syncRangeMode).getTotalPeriodsToDownload(), 2L);
            transferProgressProcessor.addSensorDownloadStage(computeCheckpointInfo(nexoIdentifier, 82, nexoDevicePeriod, false,
                    8, syncRangeMode).getTotalPeriodsToDownload(), 1L);
            if (FirmwareHelper.getInstance(context).canReadEvap(nexoType, firmwareVersion)) {
                // Evap uses 83 both as the sensor id and as the marker number, as syncEvap does.
                transferProgressProcessor.addSensorDownloadStage(computeCheckpointInfo(nexoIdentifier, 83, nexoDevicePeriod, false,
                        83, syncRangeMode).getTotalPeriodsToDownload(), 1L);
            } else {
                transferProgressProcessor.addEmptyStage();
            }
            if (FirmwareHelper.getInstance(context).canReadMatrix(nexoType, firmwareVersion)) {
                transferProgressProcessor.addMatrixDownloadStage();
            } else {
                transferProgressProcessor.addEmptyStage();
            }
            // Added whenever device data is updated, whatever the firmware.
            transferProgressProcessor.addEmptyStage();
        }
        if (updateConfiguration) {
            // The parameter stage is sized by the number of parameters the reader lists.
            transferProgressProcessor.addParametersDownloadStage(DeviceParameterReader.getInstance(context, nexoIdentifier).getParametersList().size());
        }

        return transferProgressProcessor;
    }

    /**
     * Downloads the five sensor logs in the same order their stages were added. When the firmware
     * cannot read evap, the evap stage is still acknowledged as finished, so the processor's
     * stages stay matched to the empty stage reserved for evap.
     */
    @Override
    public void processSynchronization(
            NexoIdentifier nexoIdentifier,
            DeviceTransferProgressProcessor transferProgressProcessor,
            SyncStats syncStats,
            NexoDevicePeriod nexoDevicePeriod,
            SyncRangeMode syncRangeMode,
            boolean isBackground, PayLoad payLoad) throws NexoBleError {
        final NexoDeviceInfo.NexoType nexoType = nexoIdentifier.getNexoType();
        final String firmwareVersion = DeviceInfoController.getInstance(context).getSync().getFirmwareVersion(nexoIdentifier);
        // Each sync method catches NexoBleError and hands it to rethrowUnexpectedError, so that
        // method decides whether a failure in one sensor stops the later ones.
        syncDoorCount(nexoIdentifier, transferProgressProcessor, syncStats, nexoDevicePeriod, syncRangeMode, payLoad);
        syncMotionCount(nexoIdentifier, transferProgressProcessor, syncStats, nexoDevicePeriod, syncRangeMode, payLoad);
        syncAppTemp(nexoIdentifier, transferProgressProcessor, syncStats, nexoDevicePeriod, syncRangeMode, payLoad);
        syncHtTemp(nexoIdentifier, transferProgressProcessor, syncStats, nexoDevicePeriod, syncRangeMode, payLoad);
        if (FirmwareHelper.getInstance(context).canReadEvap(nexoType, firmwareVersion)) {
            syncEvap(nexoIdentifier, transferProgressProcessor, syncStats, nexoDevicePeriod, syncRangeMode, payLoad);
        } else {
            transferProgressProcessor.acknowledgeStageFinished();
        }
    }

    /**
     * Works out where a sensor's download starts in the device's wrapping log, how many periods it
     * covers and whether the marker should be written afterwards. When the sensor is disabled it
     * returns a fresh info object with nothing set.
     */
    private DeviceDataController.DataStageCheckpointInfo computeCheckpointInfo(final NexoIdentifier pNexoIdentifier,
                                                                               final int sensorTypeIdentifier,
                                                                               final NexoDevicePeriod pDevicePeriod,
                                                                               final boolean hourlyPeriod,
                                                                               final int markerNum,
                                                                               final SyncRangeMode range) throws NexoBleError {
        final DeviceDataController.DataStageCheckpointInfo stageCheckpointInfo = new DeviceDataController.DataStageCheckpointInfo();
        final ProceduresManager procedureManager = ProceduresManagerProvider.getProcedureManager(pNexoIdentifier, this.context);
        boolean isSensorEnabled = procedureManager.verifySensorEnabled(pNexoIdentifier, sensorTypeIdentifier);
        if (!isSensorEnabled) {
            return stageCheckpointInfo;
        }
        // Only the incremental path keeps this true. FULL and TIME_SPAN clear it so a one-off
        // range download never moves the stored marker, and a corrupted marker clears it too.
        stageCheckpointInfo.setMarkerToSet(true);
        // The log wraps after this many periods, and the hourly and 2-minute logs each take their
        // own size from resources.
        final int rollOverThreshold = this.context.getResources().getInteger(hourlyPeriod ?
                R.integer.BLE_DATA_DOWNLOAD_ROLL_OVER_THRESHOLD_HOURLY :
                R.integer.BLE_DATA_DOWNLOAD_ROLL_OVER_THRESHOLD_2_MINUTES);
        // The current write position in the log, taken from the hourly or the 2-minute counter.
        int currentPositionInLogger = (hourlyPeriod ? pDevicePeriod.getHourlyPeriod() : pDevicePeriod.getPeriod());
        int endingPosition = currentPositionInLogger;
        stageCheckpointInfo.setMarker(procedureManager.getMarker(pNexoIdentifier, markerNum));
        // A marker past the log size cannot be a real position. It is flagged so runDownloadStages
        // resets the stored marker to 1 afterwards instead of writing the current position.
        if (stageCheckpointInfo.getMarker() > rollOverThreshold) {
            stageCheckpointInfo.setMarkerCorrupted(true);
            stageCheckpointInfo.setMarkerToSet(false);
        }
        // FULL takes exactly one log's worth of periods, starting just after the current position.
        // Example: threshold 1000 and current 100 give start 101, end 1101 and 1000 periods.
        if (range.getType() == SyncRangeMode.Type.FULL) {
            stageCheckpointInfo.setMarkerToSet(false);
            stageCheckpointInfo.setStartingPosition(endingPosition + 1);
            endingPosition = stageCheckpointInfo.getStartingPosition() + rollOverThreshold;
        } else if (range.getType() == SyncRangeMode.Type.TIME_SPAN) {
            stageCheckpointInfo.setMarkerToSet(false);
            // The span is converted to minutes and then to periods, at 60 minutes per hourly
            // period and 2 minutes per 2-minute period. Example: one day on the hourly log is 1440
            // minutes, or 24 periods.
            final int numOfPeriods = (int) range.getTimeUnit().toMinutes(range.getTimeSpan());
            stageCheckpointInfo.setStartingPosition(currentPositionInLogger - (hourlyPeriod ? numOfPeriods / 60 : numOfPeriods / 2));
            // A start below 0 is wrapped forward by one log length, and the end moves by the same
            // amount so the count stays numOfPeriods. Example: current 10, 24 periods and
            // threshold 1000 give start -14, which becomes 986, with end 1010 and 24 periods.
            if (stageCheckpointInfo.getStartingPosition() < 0) {
                stageCheckpointInfo.setStartingPosition(stageCheckpointInfo.getStartingPosition() + rollOverThreshold);
                endingPosition += rollOverThreshold;
            }
        } else {
            // Incremental sync resumes just after the stored marker. Example: marker 9 and current
            // 20 give start 10, end 20 and 10 periods.
            stageCheckpointInfo.setStartingPosition(stageCheckpointInfo.getMarker() + 1);
            if (stageCheckpointInfo.getMarker() > rollOverThreshold) { //log rolled over
                stageCheckpointInfo.setStartingPosition(endingPosition + 1);
                endingPosition = stageCheckpointInfo.getStartingPosition() + rollOverThreshold;
            } else if (stageCheckpointInfo.getMarker() >= currentPositionInLogger && stageCheckpointInfo.getMarker() > 0) {
                endingPosition += rollOverThreshold;
            }
            // Caps the range at one log length by dropping the oldest periods.
            if ((endingPosition - stageCheckpointInfo.getStartingPosition()) > rollOverThreshold) {
                stageCheckpointInfo.setStartingPosition(endingPosition - rollOverThreshold);
            }
        }
        // The count can be zero or negative. For example, marker 0 and current 0 give start 1, end
        // 0 and -1, and runDownloadStages then reads nothing.
        stageCheckpointInfo.setTotalPeriodsToDownload(endingPosition - stageCheckpointInfo.getStartingPosition());
        return stageCheckpointInfo;
    }

    /**
     * The four lists belong to this one sync and the read lambda fills them in step, one entry per
     * chunk, so index i in each list refers to the same chunk. They are still enqueued when no
     * chunk was read.
     */
    private void syncDoorCount(NexoIdentifier nexoIdentifier,
                               DeviceTransferProgressProcessor transferProgressProcessor,
                               SyncStats syncStats,
                               NexoDevicePeriod nexoDevicePeriod,
                               SyncRangeMode syncRangeMode, PayLoad payLoad) throws NexoBleError {
        try {
            final List<Integer> startingPositions = new ArrayList<>();
            final List<Integer> endingPositions = new ArrayList<>();
            final List<Integer> markers = new ArrayList<>();
            final List<byte[]> dataArrays = new ArrayList<>();


            // The elapsed milliseconds of this download are added to the running sync time.
            syncStats.setSyncTime(syncStats.getSyncTime() + Gen1ControllerDataSynchronization.this.runDownloadStages(
                    nexoIdentifier,
                    84,
                    (callback, marker, start, end) -> readDoorCount(nexoIdentifier, startingPositions, endingPositions, markers, dataArrays, callback, marker, start, end),
                    transferProgressProcessor, nexoDevicePeriod, true, 11, syncRangeMode));


            // Reached only after every chunk has succeeded. A failed chunk throws past this line,
            // so nothing from this sensor is enqueued.
            CloudController.getInstance(context).enqueueDoorCountDataToCloud(nexoIdentifier, markers, startingPositions, endingPositions, dataArrays, payLoad);
        } catch (NexoBleError nexoBleError) {
            rethrowUnexpectedError(nexoBleError);
        }
    }

    /**
     * Same flow as syncDoorCount, with sensor 85 on the hourly log and marker 12.
     */
    private void syncMotionCount(NexoIdentifier nexoIdentifier,
                                 DeviceTransferProgressProcessor transferProgressProcessor,
                                 SyncStats syncStats,
                                 NexoDevicePeriod nexoDevicePeriod,
                                 SyncRangeMode syncRangeMode,
                                 PayLoad payLoad) throws NexoBleError {
        try {
            final List<Integer> startingPositions = new ArrayList<>();
            final List<Integer> endingPositions = new ArrayList<>();
            final List<Integer> markers = new ArrayList<>();
            final List<byte[]> dataArrays = new ArrayList<>();

            syncStats.setSyncTime(syncStats.getSyncTime() + Gen1ControllerDataSynchronization.this.runDownloadStages(
                    nexoIdentifier,
                    85,
                    (callback, marker, start, end) -> readMotionCount(nexoIdentifier, startingPositions, endingPositions, markers, dataArrays, callback, marker, start, end),
                    transferProgressProcessor,
                    nexoDevicePeriod,
                    true,
                    12,
                    syncRangeMode));
            CloudController.getInstance(context).enqueueMotionCountDataToCloud(nexoIdentifier, markers, startingPositions, endingPositions, dataArrays, payLoad);
        } catch (NexoBleError nexoBleError) {
            rethrowUnexpectedError(nexoBleError);
        }
    }

    /**
     * Same flow with sensor 80 on the 2-minute log and marker 7. Its read also notifies the
     * listener.
     */
    private void syncAppTemp(NexoIdentifier nexoIdentifier,
                             DeviceTransferProgressProcessor transferProgressProcessor,
                             SyncStats syncStats,
                             NexoDevicePeriod devicePeriod,
                             SyncRangeMode syncRangeMode,
                             PayLoad payLoad) throws NexoBleError {
        try {
            final List<Integer> startingPositions = new ArrayList<>();
            final List<Integer> endingPositions = new ArrayList<>();
            final List<Integer> markers = new ArrayList<>();
            final List<byte[]> dataArrays = new ArrayList<>();

            syncStats.setSyncTime(syncStats.getSyncTime() + Gen1ControllerDataSynchronization.this.runDownloadStages(
                    nexoIdentifier,
                    80,
                    (callback, marker, start, end) -> readAppTemp(nexoIdentifier, startingPositions, endingPositions, markers, dataArrays, callback, marker, start, end),
                    transferProgressProcessor,
                    devicePeriod,
                    false,
                    7,
                    syncRangeMode));
            CloudController.getInstance(context).enqueueAppTempDataToCloud(nexoIdentifier, markers, startingPositions, endingPositions, dataArrays, payLoad);
        } catch (NexoBleError nexoBleError) {
            rethrowUnexpectedError(nexoBleError);
        }
    }

    /**
     * Same flow with sensor 82 on the 2-minute log and marker 8.
     */
    private void syncHtTemp(NexoIdentifier nexoIdentifier,
                            DeviceTransferProgressProcessor transferProgressProcessor,
                            SyncStats syncStats,
                            NexoDevicePeriod devicePeriod,
                            SyncRangeMode syncRangeMode, PayLoad payLoad) throws NexoBleError {
        try {
            final List<Integer> startingPositions = new ArrayList<>();
            final List<Integer> endingPositions = new ArrayList<>();
            final List<Integer> markers = new ArrayList<>();
            final List<byte[]> dataArrays = new ArrayList<>();

            syncStats.setSyncTime(syncStats.getSyncTime() + Gen1ControllerDataSynchronization.this.runDownloadStages(
                    nexoIdentifier,
                    82,
                    (callback, marker, start, end) -> readHtTemp(nexoIdentifier, startingPositions, endingPositions, markers, dataArrays, callback, marker, start, end),
                    transferProgressProcessor,
                    devicePeriod,
                    false,
                    8,
                    syncRangeMode));
            CloudController.getInstance(context).enqueueHTTempMaxDataToCloud(nexoIdentifier, markers, startingPositions, endingPositions, dataArrays, payLoad);
        } catch (NexoBleError nexoBleError) {
            rethrowUnexpectedError(nexoBleError);
        }
    }

    /**
     * Same flow with 83 as both the sensor and the marker on the 2-minute log.
     */
    private void syncEvap(NexoIdentifier nexoIdentifier,
                          DeviceTransferProgressProcessor transferProgressProcessor,
                          SyncStats syncStats,
                          NexoDevicePeriod devicePeriod,
                          SyncRangeMode syncRangeMode, PayLoad payLoad) throws NexoBleError {
        try {
            // Only the CMS200 type downloads evap, and other types return before any download.
            if (nexoIdentifier.getNexoType() != NexoDeviceInfo.NexoType.CMS200) {
                return;
            }
            final List<Integer> startingPositions = new ArrayList<>();
            final List<Integer> endingPositions = new ArrayList<>();
            final List<Integer> markers = new ArrayList<>();
            final List<byte[]> dataArrays = new ArrayList<>();

            syncStats.setSyncTime(syncStats.getSyncTime() + Gen1ControllerDataSynchronization.this.runDownloadStages(
                    nexoIdentifier,
                    83,
                    (callback, marker, start, end) -> readEvap(nexoIdentifier, startingPositions, endingPositions, markers, dataArrays, callback, marker, start, end),
                    transferProgressProcessor,
                    devicePeriod,
                    false,
                    83,
                    syncRangeMode));
            CloudController.getInstance(context).enqueueEvapDataToCloud(nexoIdentifier, markers, startingPositions, endingPositions, dataArrays, payLoad);
        } catch (NexoBleError nexoBleError) {
            rethrowUnexpectedError(nexoBleError);
        }
    }

    /**
     * Reads one chunk from startingPosition to the inclusive endingPosition and tells the
     * listener. It then appends one entry to each list, so the cloud upload can pair every byte
     * block with its range and marker. The listener gets the device period freshly read from
     * DeviceInfoController, not the snapshot the sync started with.
     */
    private void readAppTemp(NexoIdentifier nexoIdentifier,
                             List<Integer> startingPositions,
                             List<Integer> endingPositions,
                             List<Integer> markers,
                             List<byte[]> dataArrays,
                             NexoProcedureCommand.MultipacketProgressCallback callback,
                             int marker,
                             int startingPosition,
                             int endingPosition) throws NexoBleError {
        final ProceduresManager procedureManager = ProceduresManagerProvider.getProcedureManager(nexoIdentifier, context);
        final byte[] resultData = procedureManager.getAppTempByte(nexoIdentifier, startingPosition, endingPosition, callback);
        if (listener != null) {
            listener.onAppTempDownloaded(nexoIdentifier,
                    DeviceInfoController.getInstance(context).getSync().getDevicePeriod(nexoIdentifier),
                    resultData,
                    startingPosition,
                    endingPosition);
        }
        startingPositions.add(startingPosition);
        endingPositions.add(endingPosition);
        markers.add(marker);
        dataArrays.add(resultData);
    }

    private void readHtTemp(NexoIdentifier nexoIdentifier,
                            List<Integer> startingPositions,
                            List<Integer> endingPositions,
                            List<Integer> markers,
                            List<byte[]> dataArrays,
                            NexoProcedureCommand.MultipacketProgressCallback callback,
                            int marker,
                            int startingPosition,
                            int endingPosition) throws NexoBleError {
        final ProceduresManager procedureManager = ProceduresManagerProvider.getProcedureManager(nexoIdentifier, context);
        // The HT result is converted with CollectionsUtils.toPrimitives into the byte[] that the
        // lists and the listener take.
        final byte[] resultData = CollectionsUtils.toPrimitives(procedureManager.getHTTempMax(nexoIdentifier, startingPosition, endingPosition, callback));
        if (listener != null) {
            listener.onHtTempDownloaded(nexoIdentifier,
                    DeviceInfoController.getInstance(context).getSync().getDevicePeriod(nexoIdentifier),
                    resultData,
                    startingPosition,
                    endingPosition);
        }
        startingPositions.add(startingPosition);
        endingPositions.add(endingPosition);
        markers.add(marker);
        dataArrays.add(resultData);
    }

    private void readEvap(NexoIdentifier nexoIdentifier,
                          List<Integer> startingPositions,
                          List<Integer> endingPositions,
                          List<Integer> markers,
                          List<byte[]> dataArrays,
                          NexoProcedureCommand.MultipacketProgressCallback callback,
                          int marker,
                          int startingPosition,
                          int endingPosition) throws NexoBleError {
        final ProceduresManager procedureManager = ProceduresManagerProvider.getProcedureManager(nexoIdentifier, context);
        final byte[] resultData = CollectionsUtils.toPrimitives(procedureManager.getEvap(nexoIdentifier, startingPosition, endingPosition, callback));
        if (listener != null) {
            listener.onEvapTempDownloaded(nexoIdentifier,
                    DeviceInfoController.getInstance(context).getSync().getDevicePeriod(nexoIdentifier),
                    resultData,
                    startingPosition,
                    endingPosition);
        }
        startingPositions.add(startingPosition);
        endingPositions.add(endingPosition);
        markers.add(marker);
        dataArrays.add(resultData);
    }

    /**
     * Same as readAppTemp, but without notifying the listener.
     */
    private void readMotionCount(NexoIdentifier nexoIdentifier,
                                 List<Integer> startingPositions,
                                 List<Integer> endingPositions,
                                 List<Integer> markers,
                                 List<byte[]> dataArrays,
                                 NexoProcedureCommand.MultipacketProgressCallback callback,
                                 int marker,
                                 int startingPosition,
                                 int endingPosition) throws NexoBleError {
        final ProceduresManager procedureManager = ProceduresManagerProvider.getProcedureManager(nexoIdentifier, context);
        final byte[] resultData = procedureManager.getMotionCount(nexoIdentifier, startingPosition, endingPosition, callback);
        startingPositions.add(startingPosition);
        endingPositions.add(endingPosition);
        markers.add(marker);
        dataArrays.add(resultData);
    }

    /**
     * Same as readAppTemp, but without notifying the listener.
     */
    private void readDoorCount(NexoIdentifier nexoIdentifier,
                               List<Integer> startingPositions,
                               List<Integer> endingPositions,
                               List<Integer> markers,
                               List<byte[]> dataArrays,
                               NexoProcedureCommand.MultipacketProgressCallback callback,
                               int marker,
                               int startingPosition,
                               int endingPosition) throws NexoBleError {
        final ProceduresManager procedureManager = ProceduresManagerProvider.getProcedureManager(nexoIdentifier, context);
        final byte[] resultData = procedureManager.getDoorCount(nexoIdentifier, startingPosition, endingPosition, callback);
        startingPositions.add(startingPosition);
        endingPositions.add(endingPosition);
        markers.add(marker);
        dataArrays.add(resultData);
    }

    /**
     * Downloads a sensor's range in chunks of at most BLE_MAX_PERIODS_DOWNLOAD periods. It
     * acknowledges one sub-stage per chunk and one finished stage at the end, then updates the
     * stored marker and returns the elapsed milliseconds. Example: 250 periods from 951 with a
     * chunk limit of 100 run as 951–1050, 1051–1150 and 1151–1200.
     */
    private long runDownloadStages(final NexoIdentifier pNexoIdentifier,
                                   final int sensorTypeIdentifier,
                                   final DownloadDataStageExecution downloadDataStageExecution,
                                   final DeviceTransferProgressProcessor pTransferProgressProcessor,
                                   final NexoDevicePeriod pDevicePeriod,
                                   final boolean pHourlyPeriod,
                                   final int pMarkerNumber,
                                   final SyncRangeMode syncRangeMode) throws NexoBleError {
        // elapsedRealtime is monotonic, so wall-clock changes do not affect the measured time.
        final long testStartTime = SystemClock.elapsedRealtime();
        final int maxPeriodsDownloadSetting = context.getResources().getInteger(R.integer.BLE_MAX_PERIODS_DOWNLOAD);
        // Recomputed here rather than taken from the stage planning, so it reflects the marker as
        // it reads now.
        final DeviceDataController.DataStageCheckpointInfo checkpointInfo = computeCheckpointInfo(pNexoIdentifier, sensorTypeIdentifier, pDevicePeriod, pHourlyPeriod, pMarkerNumber, syncRangeMode);
        int totalPeriodsRemaining = checkpointInfo.getTotalPeriodsToDownload();
        int startingPosition = checkpointInfo.getStartingPosition();
        int endingPosition = 0; // will be reassigned in loop
        int numOfPeriodsPerLoop = 0;
        while (totalPeriodsRemaining > 0) {
            if (totalPeriodsRemaining > maxPeriodsDownloadSetting) {
                numOfPeriodsPerLoop = maxPeriodsDownloadSetting; // download the largest chunk allowed
            } else {
                numOfPeriodsPerLoop = totalPeriodsRemaining;
            }
            try {
                NexoProcedureCommand.MultipacketProgressCallback progressCallback = new NexoProcedureCommand.MultipacketProgressCallback() {
                    @Override
                    public void onDownloadProgress(int position, int overall) {
                        // Only the byte position is forwarded, while overall and upload progress
                        // are ignored.
                        pTransferProgressProcessor.acknowledgeTransferredBytes(position);
                    }

                    @Override
                    public void onUploadProgress(float progress) {
                    }
                };

                // endingPosition is exclusive here. The reader gets endingPosition - 1 as its
                // inclusive last period, and the next chunk starts at endingPosition.
                endingPosition = startingPosition + numOfPeriodsPerLoop;
                downloadDataStageExecution.execute(
                        progressCallback,
                        checkpointInfo.getMarker(),
                        startingPosition,
                        endingPosition - 1);
                totalPeriodsRemaining -= numOfPeriodsPerLoop;
                pTransferProgressProcessor.acknowledgeSubStageFinished();
                startingPosition = endingPosition;
            } catch (Throwable e) {
                // On any failure the stage is still closed before rethrowing, which keeps the
                // processor's stage count in step. The marker below is then not updated, so the
                // next incremental sync retries from the old marker.
                pTransferProgressProcessor.acknowledgeStageFinished();
                throw e;
            }
        }
        pTransferProgressProcessor.acknowledgeStageFinished();
        // The marker is set to the period before the current one, clamped at 0, using the period
        // snapshot passed in rather than a fresh read. Example: current 20 stores 19, so the next
        // incremental sync starts at 20.
        if (checkpointInfo.isMarkerToSet()) {
            int currentPosition = (pHourlyPeriod ? pDevicePeriod.getHourlyPeriod() : pDevicePeriod.getPeriod()) - 1;
            if (currentPosition < 0) {
                currentPosition = 0;
            }
            ProceduresManagerProvider.getProcedureManager(pNexoIdentifier, context).setMarker(pNexoIdentifier, pMarkerNumber, currentPosition);
        } else if (checkpointInfo.isMarkerCorrupted()) {
            ProceduresManagerProvider.getProcedureManager(pNexoIdentifier, context).setMarker(pNexoIdentifier, pMarkerNumber, 1);
        }
        return SystemClock.elapsedRealtime() - testStartTime;
    }
}
