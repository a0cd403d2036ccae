/*
 * Holds an immutable snapshot of one connection step: the progress now, the progress after the
 * step, the step's time limit in seconds, and flags for a failed detection and for a weak signal.
 */
package com.brivibex.dordelix.model.device;

public class DeviceConnectionProgress {

    /**
     * The step runs from currentProgress toward nextProgress. The constructor stores all five
     * values without range checks.
     */
    private final int currentStepTimeoutSeconds;
    private final float currentProgress;
    private final float nextProgress;
    private final boolean unableToDetect;
    private final boolean weakSignal;

    public DeviceConnectionProgress(int currentStepTimeoutSeconds, float currentProgress, float nextProgress,
                                    boolean unableToDetect, boolean weakSignal) {
        this.currentStepTimeoutSeconds = currentStepTimeoutSeconds;
        this.currentProgress = currentProgress;
        this.nextProgress = nextProgress;
        this.unableToDetect = unableToDetect;
        this.weakSignal = weakSignal;
    }

    public float getCurrentProgress() {
        return currentProgress;
    }

    public int getCurrentStepTimeoutSeconds() {
        return currentStepTimeoutSeconds;
    }

    public float getNextProgress() {
        return nextProgress;
    }

    public boolean isUnableToDetect() {
        return unableToDetect;
    }

    public boolean isWeakSignal() {
        return weakSignal;
    }

}
