/*
 * Defines the enums used by repair wizards and chooses the list of other problems offered for a
 * device type. WizardType is annotated @Parcel so it can cross Parcels through its wrapper class.
 */
package com.brivibex.dordelix.model.repair;

import com.brivibex.dordelix.model.device.NexoDeviceInfo;

import java.util.Arrays;
import java.util.List;

import org.parceler.Parcel;

public class RepairGeneratorConstants {
    /**
     * Arrays.asList returns fixed-size lists shared by all callers, so add or remove throws
     * UnsupportedOperationException and set changes the list for everyone.
     */
    private static List<WizardType> defaultProblems = Arrays.asList(WizardType.clns, WizardType.fns,
            WizardType.compns);
    private static List<WizardType> cms200Problems = Arrays.asList(WizardType.clns, WizardType.fns,
            WizardType.compns, WizardType.heater);
    
    /**
     * Retrieves other problems list basing on the nexo type
     * @param nexoType nexo device type
     * @return list of problems
     */
    public static List<WizardType> getOtherProblems(NexoDeviceInfo.NexoType nexoType) {
        // Only CMS200 adds heater; every other type, null included, gets the three-entry default
        // list.
        return (nexoType == NexoDeviceInfo.NexoType.CMS200) ? cms200Problems : defaultProblems;
    }
    
    public enum ButtonColor {
        blue,
        green,
        red
    }
    
    public enum EventType {
        positive,
        negative
    }
    
    public enum LayoutAxis {
        vertical,
        horizontal
    }
    
    @Parcel
    public enum WizardType {
        doorOpenNode,
        doorSwitchBroken,
        doorBroken,
        rsf,
        ht,
        pf1,
        pf2,
        pf3,
        frzup,
        clns,
        fns,
        compns,
        /**
         * Parcels store constants by name, so renaming one breaks reading data written under the
         * old name.
         */
        heater
    }
}
