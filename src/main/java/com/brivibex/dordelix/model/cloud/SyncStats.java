/*
 * Records whether a sync ran in the background or foreground, plus a long sync time. The type is
 * fixed at construction, and syncTime stays zero until it is set.
 */
package com.brivibex.dordelix.model.cloud;

public class SyncStats {

    public enum SyncType {
        BACKGROUND, FOREGROUND
    }

    public SyncStats(SyncType type) {
        this.syncType = type;
    }

    private long    syncTime;
    private SyncType syncType;

    public long getSyncTime() {
        return syncTime;
    }

    public SyncType getSyncType() {
        return syncType;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public void setSyncType(SyncType syncType) {
        this.syncType = syncType;
    }

}
