/*
 * Records one connection attempt to a device. The constructor that takes an identifier stamps the
 * start time, and one of the two finish methods later stamps the end time and sets the outcome. A
 * failed attempt's BLE error is reduced to one of three reasons, so callers can count outcomes
 * without handling the raw error type.
 */
package com.brivibex.dordelix.model.device;

import com.brivibex.dordelix.nexo.error.NexoBleError;

import java.util.Date;

public class ConnectionAttemptRecord {

    private Date endTimestamp;
    private boolean success;
    /**
     * Stays null after finishWithSuccess, which does not touch it; finishWithError sets it on
     * every path.
     */
    private ConnectionErrorReason errorReason;
    private NexoIdentifier nexoIdentifier;
    private Date startTimestamp;

    /**
     * Leaves both timestamps and the identifier null until the setters fill them.
     */
    public ConnectionAttemptRecord() {
    }

    /**
     * TIMEOUT stays TIMEOUT and NOT_FOUND becomes DISCOVERY_ERROR. A null error or any other type
     * falls back to BT_ERROR.
     */
    public void finishWithError(NexoBleError nexoBleError) {
        this.success = false;
        this.endTimestamp = new Date();
        // Checked first so that getErrorType is never called on a null error.
        if (nexoBleError == null) {
            errorReason = ConnectionErrorReason.BT_ERROR;
        } else if (nexoBleError.getErrorType() == NexoBleError.NexoBleErrorType.TIMEOUT) {
            errorReason = ConnectionErrorReason.TIMEOUT;
        } else if (nexoBleError.getErrorType() == NexoBleError.NexoBleErrorType.NOT_FOUND) {
            errorReason = ConnectionErrorReason.DISCOVERY_ERROR;
        } else {
            errorReason = ConnectionErrorReason.BT_ERROR;
        }
    }

    public void finishWithSuccess() {
        this.success = true;
        this.endTimestamp = new Date();
    }

    public Date getEndTimestamp() {
        return endTimestamp;
    }

    public ConnectionErrorReason getErrorReason() {
        return errorReason;
    }

    public NexoIdentifier getNexoIdentifier() {
        return nexoIdentifier;
    }

    public Date getStartTimestamp() {
        return startTimestamp;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setEndTimestamp(Date endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public void setErrorReason(ConnectionErrorReason errorReason) {
        this.errorReason = errorReason;
    }

    public void setNexoIdentifier(NexoIdentifier nexoIdentifier) {
        this.nexoIdentifier = nexoIdentifier;
    }

    public void setStartTimestamp(Date startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Starts the clock on construction, so the record should be created when the attempt begins.
     */
    public ConnectionAttemptRecord(NexoIdentifier nexoIdentifier) {
        this.nexoIdentifier = nexoIdentifier;
        this.startTimestamp = new Date();
    }

    public static enum ConnectionErrorReason {
        TIMEOUT,
        BT_ERROR,
        DISCOVERY_ERROR
    }

}
