/*
 * Reads a device's period through the procedure manager chosen for this identifier, then stores it
 * in the device info store before returning it.
 */
package com.brivibex.dordelix.nexo.device.common;

import android.content.Context;

import com.brivibex.dordelix.model.device.NexoDevicePeriod;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.nexo.device.DeviceInfoController;
import com.brivibex.dordelix.nexo.error.NexoBleError;
import com.brivibex.dordelix.nexo.procedure.ProceduresManagerProvider;

public class DeviceCommonOperationsGen1 implements DeviceCommonOperations {

    private final NexoIdentifier identifier;
    private final Context context;

    public DeviceCommonOperationsGen1(Context context, NexoIdentifier identifier) {
        this.identifier = identifier;
        // Only the application context is kept, so passing an activity does not keep that activity
        // alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public NexoDevicePeriod retrieveDevicePeriod() throws NexoBleError {
        // Get period from device
        NexoDevicePeriod nexoPeriod = ProceduresManagerProvider.getProcedureManager(identifier, context).getPeriod(identifier);
        // Persist period
        DeviceInfoController.getInstance(context).getSync().updateDevicePeriod(identifier, nexoPeriod);
        // If getPeriod throws, the NexoBleError propagates and nothing is stored; otherwise the
        // caller receives the same period that was just saved.
        return nexoPeriod;
    }
}
