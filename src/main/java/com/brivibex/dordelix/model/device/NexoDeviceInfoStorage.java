/*
 * Holds device info records in a map keyed by string that starts empty. The setter replaces the
 * whole map, and the getter returns the map itself, so changes made through it land here.
 */
package com.brivibex.dordelix.model.device;

import java.util.HashMap;
import java.util.Map;

public class NexoDeviceInfoStorage {

    private Map<String, NexoDeviceInfo> nexoDeviceInfoMap = new HashMap<String, NexoDeviceInfo>();

    public Map<String, NexoDeviceInfo> getNexoDeviceInfoMap() {
        return nexoDeviceInfoMap;
    }

    public void setNexoDeviceInfoMap(Map<String, NexoDeviceInfo> nexoDeviceInfoMap) {
        this.nexoDeviceInfoMap = nexoDeviceInfoMap;
    }

}
