/*
 * Holds immutable transfer progress as a normalized value together with a remaining time in
 * seconds, where any negative time means unknown. The factories use 0 for the start and 1 for the
 * finish.
 */
package com.brivibex.dordelix.model.device;

public class DeviceTransferProgressInfo {

    private final double progressNormalized;
    private final long remainingTimeSeconds;

    /**
     * Passes -1 as the remaining time, so isRemainingTimeUnknown returns true;
     * createStartingProgress goes through this constructor.
     */
    public DeviceTransferProgressInfo(double progressNormalized) {
        this(progressNormalized, -1);
    }

    /**
     * The only factory that reports a known remaining time, which is 0.
     */
    public static DeviceTransferProgressInfo createFinishedProgress() {
        return new DeviceTransferProgressInfo(1, 0);
    }

    public static DeviceTransferProgressInfo createStartingProgress() {
        return new DeviceTransferProgressInfo(0);
    }

    public double getProgressNormalized() {
        return progressNormalized;
    }

    public long getRemainingTimeSeconds() {
        return remainingTimeSeconds;
    }

    /**
     * Every negative value counts as unknown, not only -1.
     */
    public boolean isRemainingTimeUnknown() {
        return remainingTimeSeconds < 0;
    }

    public DeviceTransferProgressInfo(double progressNormalized, long remainingTimeSeconds) {
        this.progressNormalized = progressNormalized;
        this.remainingTimeSeconds = remainingTimeSeconds;
    }

}
