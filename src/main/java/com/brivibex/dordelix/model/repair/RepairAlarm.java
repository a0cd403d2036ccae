/*
 * Pairs a repair wizard type with the time it was last modified. RepairAlarms keeps lists of these
 * under string keys and can reduce a list to its wizard types.
 */
package com.brivibex.dordelix.model.repair;

import java.util.Date;

public class RepairAlarm {
    private RepairGeneratorConstants.WizardType wizardForAlarm;
    private Date modified;
    
    public Date getModified() {
        return modified;
    }
    
    public RepairGeneratorConstants.WizardType getWizardForAlarm() {
        return wizardForAlarm;
    }
    
    public void setModified(Date modified) {
        this.modified = modified;
    }
    
    public void setWizardForAlarm(RepairGeneratorConstants.WizardType wizardForAlarm) {
        this.wizardForAlarm = wizardForAlarm;
    }
}
