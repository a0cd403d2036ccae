/*
 * Turns a transfer made of successive stages into one overall fraction and a time estimate.
 * Callers first register each stage with an add method. They then report bytes or packets for the
 * current stage, may replace its total once the real size is known, and mark sub-stages and stages
 * finished to move on. Every report recomputes the fraction across all stages and calls the
 * listener synchronously while the object's lock is held.
 */
package com.brivibex.dordelix.nexo.progress;

import com.brivibex.dordelix.model.device.DeviceTransferProgressInfo;
import com.brivibex.dordelix.nexo.protocol.NexoBleDeviceConnectionManager;

import java.util.ArrayList;
import java.util.List;

public class DeviceTransferProgressProcessor {

    /**
     * These are parallel lists indexed by stage: every add method appends to both, so index i in
     * each refers to the same stage.
     */
    private final List<Long> stageTotals = new ArrayList<>();
    private final List<Long> stageProgress = new ArrayList<>();

    private long lastUpdateTimeMillis;
    private long lastEstimatedSeconds;
    /**
     * Zero until the first notification, which stamps the start used for the elapsed-time
     * estimate.
     */
    private long startTimeMillis;

    /**
     * Progress of the current sub-stage not yet added to stageProgress; it counts in the fraction
     * but is committed only when a sub-stage or stage ends.
     */
    private long pendingBytes;
    private int currentStage;

    /**
     * Positions of the linked stages; -1 means that stage was never added, so its total is not
     * written.
     */
    private int stage24hIndex = -1;
    private int stage60mIndex = -1;
    private int priorityStageIndex = -1;

    private final DeviceTransferProgressListener listener;
    private final NexoBleDeviceConnectionManager.ControllerGeneration controllerGeneration;

    public DeviceTransferProgressProcessor(final DeviceTransferProgressListener listener,
                                           NexoBleDeviceConnectionManager.ControllerGeneration controllerGeneration) {
        this.listener = listener;
        this.controllerGeneration = controllerGeneration;
    }

    /**
     * Example: 213 units gives (213 - 3) / 21 * 720 = 7200 bytes.
     */
    private long unitsToPerDayBytes(long tmmd) {
        return ((tmmd - 3L) / 21L) * 720;
    }

    private long unitsToPer60mBytes(long arnd) {
        return ((arnd - 3L) / 21L) * 30;
    }

    private long bytesToStageUnits(long totalBytes) {
        return totalBytes / 30 * 21 + 3L;
    }

    /**
     * Each packet counts 16 bytes on GEN2 controllers and 14 on others.
     */
    private long packetBytes(long packetsNumber) {
        return packetsNumber * (controllerGeneration == NexoBleDeviceConnectionManager.ControllerGeneration.GEN2 ? 16 : 14);
    }

    /**
     * The totals cascade: with 213 units the 60m total becomes 7200 / 30 * 21 + 3 = 5043, and the
     * priority total becomes 3 + 7200 * 3 = 21603, even if the 24h stage itself was not added.
     */
    private void updateStage24hTotal(long stage24hTotal) {
        if (stage24hIndex >= 0)
            stageTotals.set(stage24hIndex, stage24hTotal);
        // the 60m stage total is derived from the 24h total
        updateStage60mTotal(bytesToStageUnits(unitsToPerDayBytes(stage24hTotal)));
    }

    private void updateStage60mTotal(long stage60mTotal) {
        if (stage60mIndex >= 0)
            stageTotals.set(stage60mIndex, stage60mTotal);
        // the priority stage total is derived from the 60m total
        updatePriorityStageTotal(priorityStageSize(unitsToPer60mBytes(stage60mTotal)));
    }

    private void updatePriorityStageTotal(long stageTotal) {
        if (priorityStageIndex >= 0)
            stageTotals.set(priorityStageIndex, stageTotal);
    }

    // after stage finished we consider it 100% completed
    public synchronized void acknowledgeStageFinished() {
        // Pending bytes are committed first, then the stage is pinned to its total, so short
        // counts still show it complete before moving on.
        acknowledgeSubStageFinished();
        if (currentStage < stageTotals.size())
            stageProgress.set(currentStage, stageTotals.get(currentStage));
        // This advances even past the last stage; after that, progress shows only as pending
        // bytes.
        currentStage++;
        notifyProgress();
    }

    public synchronized void acknowledgeSubStageFinished() {
        if (currentStage < stageProgress.size()) {
            stageProgress.set(currentStage, stageProgress.get(currentStage) + pendingBytes);
        }
        pendingBytes = 0L;
    }

    /**
     * The argument is a running count within a sub-stage. A value not above the pending one means
     * the count restarted, so the old count is committed first. Example: pending 500, then a
     * report of 100, adds 500 to the stage and leaves 100 pending.
     */
    public synchronized void acknowledgeTransferredBytes(long bytesTransferredTotal) {
        if (bytesTransferredTotal <= pendingBytes)
            acknowledgeSubStageFinished();
        pendingBytes = bytesTransferredTotal;
        notifyProgress();
    }

    public synchronized void acknowledgeTransferredSinglePackets(long singlePacketsTransferredTotal) {
        pendingBytes = packetBytes(singlePacketsTransferredTotal);
        notifyProgress();
    }

    public synchronized void add24hDataDownloadStage(long stageTotal24hUnits) {
        stageTotals.add(3L + stageTotal24hUnits * 21L);
        stageProgress.add(0L);
        stage24hIndex = stageTotals.size() - 1;
    }

    public synchronized void add60mDataDownloadStage(long stageTotal60mUnits) {
        stageTotals.add(3L + stageTotal60mUnits * 21L);
        stageProgress.add(0L);
        stage60mIndex = stageTotals.size() - 1;
    }

    public synchronized void addEmptyStage() {
        stageTotals.add(0L);
        stageProgress.add(0L);
    }

    public synchronized void addEventsDownloadStage() {
        if (controllerGeneration == NexoBleDeviceConnectionManager.ControllerGeneration.GEN2)
            stageTotals.add(0x10L);
        else
            stageTotals.add(0x10L);
        stageProgress.add(0L);
    }

    public synchronized void addMatrixDownloadStage() {
        if (controllerGeneration == NexoBleDeviceConnectionManager.ControllerGeneration.GEN2)
            stageTotals.add(0x153L);
        else
            stageTotals.add(0x152L);

        stageProgress.add(0L);
    }

    /**
     * GEN2 counts 7 per packet; other generations count twice the packet bytes, for example 10
     * packets give 10 * 14 * 2 = 280.
     */
    public synchronized void addParametersDownloadStage(long stageTotalPacketsNumber) {
        if(controllerGeneration == NexoBleDeviceConnectionManager.ControllerGeneration.GEN2) {
            stageTotals.add(stageTotalPacketsNumber * 7);
        } else {
            stageTotals.add(packetBytes(stageTotalPacketsNumber) * 2);
        }
        stageProgress.add(0L);
    }

    public synchronized void addParametersUploadStage(long stageTotalPacketsNumber) {
        stageTotals.add(packetBytes(stageTotalPacketsNumber) * 2);
        stageProgress.add(0L);
    }

    public synchronized void addPriorityDataDownloadStage(long stageTotalPriorityNumber) {
        stageTotals.add(3L + stageTotalPriorityNumber * 3L);
        stageProgress.add(0L);
        priorityStageIndex = stageTotals.size() - 1;
    }

    public synchronized void addSensorDownloadStage(long stageTotalSensorsNumber, long sensorTotalPacketsNumber) {
        stageTotals.add(2L + stageTotalSensorsNumber * sensorTotalPacketsNumber);
        stageProgress.add(0L);
    }

    private long priorityStageSize(long stage60mSize) {
        return 3L + stage60mSize * 3L;
    }

    /**
     * Replaces the current stage's total. For linked stages it goes through the cascade, so the
     * linked stages after it follow. currentStage must be a valid index, otherwise set throws
     * IndexOutOfBoundsException.
     */
    public synchronized void updateTotalBytesNumber(long foundTotalBytes) {
        if (currentStage == stage24hIndex) {
            updateStage24hTotal(foundTotalBytes);
        } else if (currentStage == stage60mIndex) {
            updateStage60mTotal(foundTotalBytes);
        } else if (currentStage == priorityStageIndex) {
            updatePriorityStageTotal(foundTotalBytes);
        } else {
            stageTotals.set(currentStage, foundTotalBytes);
        }
        notifyProgress();
    }

    private void notifyProgress() {
        long totalProgressBytes = 0L;
        for (Long aStageProgress: stageProgress) totalProgressBytes += aStageProgress;

        long totalOfAllStages = 0L;
        for (Long aStageTotal: stageTotals) totalOfAllStages += aStageTotal;

        double total = (totalProgressBytes + pendingBytes) / (double) totalOfAllStages;
        if (startTimeMillis == 0)
            startTimeMillis = System.currentTimeMillis();

        // The remaining time scales the elapsed time by the share not yet done: 10000 ms elapsed
        // at 0.25 gives 10000 * 0.75 / 0.25 / 1000 = 30 s.
        long estimatedSeconds = (long) ((System.currentTimeMillis() - startTimeMillis) * (1 - total) / total / 1000);

        // An estimate is sent only past 1% progress and under 200 s; otherwise only the fraction
        // is sent.
        if (total > 0.01f && (estimatedSeconds < 200)) {
            // the time estimate is refreshed at most once a second
            if ((System.currentTimeMillis() - lastUpdateTimeMillis) < 1000)
                estimatedSeconds = lastEstimatedSeconds;
            else {
                lastUpdateTimeMillis = System.currentTimeMillis();
                lastEstimatedSeconds = estimatedSeconds;
            }
            listener.onProgress(new DeviceTransferProgressInfo(total, estimatedSeconds));
        } else
            listener.onProgress(new DeviceTransferProgressInfo(total));
    }
}
