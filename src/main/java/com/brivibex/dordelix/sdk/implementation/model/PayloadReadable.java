/*
 * Groups six named reading series, each a PayloadEntryReadable, into one payload with no logic of
 * its own; each SyncData starts with one empty instance to be filled through these setters.
 */
package com.brivibex.dordelix.sdk.implementation.model;

public class PayloadReadable {

    /**
     * Every entry starts null and stays null until its setter runs, so a reader must check any
     * series that was never filled.
     */
    private PayloadEntryReadable appTemp;
    private PayloadEntryReadable doorCount;
    private PayloadEntryReadable evapTemp;
    private PayloadEntryReadable htMaxTemp;
    private PayloadEntryReadable matrix;
    private PayloadEntryReadable motionCount;

    public PayloadEntryReadable getAppTemp() {
        return appTemp;
    }

    public PayloadEntryReadable getDoorCount() {
        return doorCount;
    }

    public PayloadEntryReadable getEvapTemp() {
        return evapTemp;
    }

    public PayloadEntryReadable getHtMaxTemp() {
        return htMaxTemp;
    }

    public PayloadEntryReadable getMatrix() {
        return matrix;
    }

    public PayloadEntryReadable getMotionCount() {
        return motionCount;
    }

    /**
     * Setters store the given entry itself, not a copy, so later changes to that entry show
     * through this payload.
     */
    public void setAppTemp(PayloadEntryReadable appTemp) {
        this.appTemp = appTemp;
    }

    public void setDoorCount(PayloadEntryReadable doorCount) {
        this.doorCount = doorCount;
    }

    public void setEvapTemp(PayloadEntryReadable evapTemp) {
        this.evapTemp = evapTemp;
    }

    public void setHtMaxTemp(PayloadEntryReadable htMaxTemp) {
        this.htMaxTemp = htMaxTemp;
    }

    public void setMatrix(PayloadEntryReadable matrix) {
        this.matrix = matrix;
    }

    public void setMotionCount(PayloadEntryReadable motionCount) {
        this.motionCount = motionCount;
    }
}
