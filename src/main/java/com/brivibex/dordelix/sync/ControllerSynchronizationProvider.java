/*
 * Lazily created singleton that picks the sync implementation for each controller: EMS3000 gets
 * the Gen2 class, and every other type gets the Gen1 class with the stored listener. Each call
 * builds a new object, so a listener set later only reaches objects created after it.
 */
package com.brivibex.dordelix.sync;

import android.content.Context;

import com.brivibex.dordelix.model.device.NexoDeviceInfo;
import com.brivibex.dordelix.model.device.NexoIdentifier;

public final class ControllerSynchronizationProvider {
    private static ControllerSynchronizationProvider instance;
    /**
     * May still be null when getControllerSynchronization is called; it is passed to Gen1 as it
     * is.
     */
    private Gen1DataSyncListener gen1DataSyncListener;

    public static ControllerSynchronizationProvider getInstance() {
        if (instance == null) {
            instance = new ControllerSynchronizationProvider();
        }

        return instance;
    }

    private ControllerSynchronizationProvider() {
    }

    public ControllerDataSynchronization getControllerSynchronization(NexoIdentifier nexoIdentifier, Context context) {
        if (nexoIdentifier.getNexoType() == NexoDeviceInfo.NexoType.EMS3000) {
            return new Gen2ControllerDataSynchronization(context);
        }
        else {
            return new Gen1ControllerDataSynchronization(context, gen1DataSyncListener);
        }
    }

    public void setGen1DataSyncListener(Gen1DataSyncListener listener) {
        this.gen1DataSyncListener = listener;
    }
}
