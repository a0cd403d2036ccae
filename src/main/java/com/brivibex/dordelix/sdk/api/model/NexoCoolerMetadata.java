/*
 * Mutable holder linking a controller NEXO ID, a cooler asset ID, a store ID and a store name; it
 * is passed to updateMetadata and returned inside GetNexoCoolerMetadataResult.
 */
package com.brivibex.dordelix.sdk.api.model;

/**
 * Represents the metadata of a NEXO Cooler.
 */
public class NexoCoolerMetadata {

    /**
     * All four fields start null, and the setters store any value, null included, without checks.
     */
    private String controllerNexoId;

    private String coolerAssetId;

    private String storeId;

    private String storeName;

    public String getControllerNexoId() {
        return controllerNexoId;
    }

    public String getCoolerAssetId() {
        return coolerAssetId;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setControllerNexoId(String controllerNexoId) {
        this.controllerNexoId = controllerNexoId;
    }

    public void setCoolerAssetId(String coolerAssetId) {
        this.coolerAssetId = coolerAssetId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }
}
