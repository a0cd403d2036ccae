/*
 * Maps a string key to the list of repair alarms recorded for it, starting with an empty mutable
 * map.
 */
package com.brivibex.dordelix.model.repair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepairAlarms {
    private Map<String, List<RepairAlarm>> alarms = new HashMap<>();
    
    /**
     * Keeps input order and duplicates and passes null wizard types through. An empty list gives
     * an empty list, and a null list throws NullPointerException.
     */
    public static List<RepairGeneratorConstants.WizardType> convertToWizardTypeList(List<RepairAlarm> repairAlarmList) {
        List<RepairGeneratorConstants.WizardType> result = new ArrayList<>();
        for (RepairAlarm alarm : repairAlarmList) {
            result.add(alarm.getWizardForAlarm());
        }
        return result;
    }
    
    public Map<String, List<RepairAlarm>> getAlarms() {
        return alarms;
    }
    
    public void setAlarms(Map<String, List<RepairAlarm>> alarms) {
        this.alarms = alarms;
    }
}
