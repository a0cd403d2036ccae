/*
 * Holds one node's progress int and its State, a stage of installing a controller. Parceler copies
 * it as a bean through getProgress/getState and their setters, while the two @Transient checks
 * group the stages and are left out of the parcel.
 */
package com.brivibex.dordelix.model;

import org.parceler.Parcel;
import org.parceler.Transient;

@Parcel(Parcel.Serialization.BEAN)
public class NodeState {

    public static final int NODE_MAIN_STATE_SUCCESS  = 1;
    public static final int NODE_MAIN_STATE_FAILED   = 2;

    public static final int NODE_STATUS_IDLE                    = 0;
    public static final int NODE_STATUS_DETECTING_CONTROLLER    = 1;
    public static final int NODE_STATUS_DDP                     = 2;
    public static final int NODE_STATUS_FW_UPDATE               = 3;
    public static final int NODE_STATUS_PARAMETER_RESTORE       = 4;
    public static final int NODE_STATUS_CONTROLLER_REBOOT       = 5;

    private State mState;
    private int mProgress;

    public NodeState() {
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * INSTALLED belongs to neither group below, and a null state makes both checks false.
     */
    public enum State {
        DETECTING_CONTROLLER,
        FIRMWARE_UPDATE,
        PARAMETER_RESTORE,
        CONTROLLER_REBOOT,
        INSTALLING_GENERIC,
        INSTALLATION_FAILURE_DETECTION,
        INSTALLATION_FAILURE_REINITIATE,
        INSTALLATION_FAILURE_PARAMETERS,
        INSTALLED
    }

    public State getState() {
        return mState;
    }

    /**
     * Example: PARAMETER_RESTORE gives false here but true in isInstalling.
     */
    @Transient
    public boolean hasFailed() {
        return mState == State.INSTALLATION_FAILURE_DETECTION
                || mState == State.INSTALLATION_FAILURE_PARAMETERS
                || mState == State.INSTALLATION_FAILURE_REINITIATE;
    }

    /**
     * Five stages count as in progress; of the remaining four, three are failures and one is
     * INSTALLED.
     */
    @Transient
    public  boolean isInstalling() {
        return (mState == State.DETECTING_CONTROLLER
                || mState == State.CONTROLLER_REBOOT
                || mState == State.FIRMWARE_UPDATE
                || mState == State.INSTALLING_GENERIC
                || mState == State.PARAMETER_RESTORE);
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    public void setState(State state) {
        mState = state;
    }

}
