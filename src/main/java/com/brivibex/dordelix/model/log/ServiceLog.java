/*
 * Groups service events by the controller they belong to. The map starts empty and mutable, and
 * lookups depend on NexoController's equals and hashCode.
 */
package com.brivibex.dordelix.model.log;

import com.brivibex.dordelix.model.cloud.NexoController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceLog {
    private Map<NexoController, List<ServiceEvent>> serviceEventsMap = new HashMap<>();
    
    public Map<NexoController, List<ServiceEvent>> getServiceEventsMap() {
        return serviceEventsMap;
    }
    
    public void setServiceEventsMap(Map<NexoController, List<ServiceEvent>> serviceEventsMap) {
        this.serviceEventsMap = serviceEventsMap;
    }
}
