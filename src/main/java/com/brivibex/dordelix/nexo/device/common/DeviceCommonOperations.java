/*
 * Picks how a device's period is obtained from its type: EMS3000 identifiers get the Gen2
 * implementation and every other type gets Gen1.
 */
package com.brivibex.dordelix.nexo.device.common;

import android.content.Context;

import com.brivibex.dordelix.model.device.NexoDeviceInfo;
import com.brivibex.dordelix.model.device.NexoDevicePeriod;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.nexo.error.NexoBleError;

public interface DeviceCommonOperations {
    /**
     * Builds a new object on each call; the identifier must not be null because its type is read.
     */
    static DeviceCommonOperations getInstance(Context context, NexoIdentifier identifier) {
        if (identifier.getNexoType() == NexoDeviceInfo.NexoType.EMS3000) {
            return new DeviceCommonOperationsGen2(context, identifier);
        } else {
            return new DeviceCommonOperationsGen1(context, identifier);
        }
    }

    NexoDevicePeriod retrieveDevicePeriod() throws NexoBleError;
}
