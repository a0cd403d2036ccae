package com.brivibex.dordelix.sdk.api;

/**
 * Listens to the {@link NexoSync#syncCooler} results and errors.
 */
public interface NexoSyncListener extends NexoErrorListener {

    /**
     * Triggered when the synchronization succeeds.
     *
     * @param nexoId  the Nexo Controller ID associated with the sync operation
     * @param assetId the Cart (Cooler) Asset ID associated with the sync operation
     */
    void onSuccess(String nexoId, String assetId);

    /**
     * Triggered when synchronization progress changes.
     *
     * @param assetId   the Cart (Cooler) Asset ID associated with the sync operation
     * @param progress  the progress value of the process
     */
    void onCoolerProgress(String assetId, float progress);
}
