/*
 * Returns the period already held in the device info store without talking to the device, and
 * fails when none is stored.
 */
package com.brivibex.dordelix.nexo.device.common;

import android.content.Context;

import com.brivibex.dordelix.model.device.NexoDevicePeriod;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.nexo.device.DeviceInfoController;
import com.brivibex.dordelix.nexo.error.NexoBleError;

public class DeviceCommonOperationsGen2 implements DeviceCommonOperations {
    private final NexoIdentifier identifier;
    private final Context context;

    public DeviceCommonOperationsGen2(Context context, NexoIdentifier identifier) {
        this.identifier = identifier;
        this.context = context.getApplicationContext();
    }


    @Override
    public NexoDevicePeriod retrieveDevicePeriod() throws NexoBleError {
        // Lookup only; nothing is read from or written to the device.
        NexoDevicePeriod period = DeviceInfoController.getInstance(context).getSync().getDevicePeriod(identifier);
        if (period != null) {
            return period;
        } else {
            // A missing period becomes a NOT_FOUND error, so callers handle it the same way as
            // other NexoBleError failures.
            throw new NexoBleError(NexoBleError.NexoBleErrorType.NOT_FOUND);
        }
    }
}
