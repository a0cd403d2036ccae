/*
 * Holds one map of DecommissioningConfig values that starts empty, and getStorageMap returns that
 * live map, so callers add and remove entries on it directly.
 */
package com.brivibex.dordelix.model.commissioning;

import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper holding DecommissioningConfigs keyed by string.
 */
public class DecommissionConfigStorage {

    private Map<String, DecommissioningConfig> storageMap = new HashMap<>();

    public Map<String, DecommissioningConfig> getStorageMap() {
        return storageMap;
    }

    /**
     * Replaces the map reference outright; passing null makes getStorageMap return null
     * afterwards.
     */
    public void setStorageMap(Map<String, DecommissioningConfig> storageMap) {
        this.storageMap = storageMap;
    }

}
