/*
 * Base for device commands: each one carries a lifecycle state, the time of its last state change
 * and an optional error, and subclasses add their own inputs and results.
 */
package com.brivibex.dordelix.nexo.command;

import com.brivibex.dordelix.nexo.error.NexoBleError;

import java.util.Date;

public abstract class NexoCommand {

    private NexoBleError error;
    private long lastStateChangeTimestamp;
    /**
     * Starts as STARTED with a zero timestamp, because only setState records the time.
     */
    private NexoCommandState state = NexoCommandState.STARTED;

    NexoCommand() {
    }

    public NexoBleError getError() {
        return error;
    }

    public long getLastStateChangeTimestamp() {
        return lastStateChangeTimestamp;
    }

    public synchronized NexoCommandState getState() {
        return state;
    }

    public void setError(NexoBleError error) {
        this.error = error;
    }

    public synchronized void setState(NexoCommandState state) {
        this.state = state;
        this.lastStateChangeTimestamp = new Date().getTime();
    }

    public enum NexoCommandState {
        STARTED, ERROR, SUCCESS, RECEIVING, CANCELLED
    }
}
