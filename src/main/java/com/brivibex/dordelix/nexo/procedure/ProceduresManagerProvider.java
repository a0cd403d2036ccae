/*
 * Chooses the ProceduresManager implementation for a controller, either from its identifier's type
 * or from a known controller generation. Both overloads return the Gen2 singleton for one match
 * and the Gen1 singleton for everything else.
 */
package com.brivibex.dordelix.nexo.procedure;

import android.content.Context;

import com.brivibex.dordelix.model.device.NexoDeviceInfo;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.nexo.protocol.NexoBleDeviceConnectionManager;

public final class ProceduresManagerProvider {

    private ProceduresManagerProvider() {
    }

    public static ProceduresManager getProcedureManager(NexoIdentifier theIdentifier, Context context) {
        // Only EMS3000 maps to Gen2. Every other type, including null, goes to Gen1, while a null
        // identifier throws NullPointerException.
        if (theIdentifier.getNexoType() == NexoDeviceInfo.NexoType.EMS3000) {
            return Gen2ProceduresManager.getInstance(context);
        } else {
            return NexoBleGen1DeviceProceduresManager.getInstance(context);
        }

    }

    public static ProceduresManager getProcedureManager(NexoBleDeviceConnectionManager.ControllerGeneration controllerGeneration, Context context) {
        // Only GEN2 selects Gen2ProceduresManager; any other value, null included, yields the Gen1
        // manager.
        if (controllerGeneration == NexoBleDeviceConnectionManager.ControllerGeneration.GEN2) {
            return Gen2ProceduresManager.getInstance(context);
        } else {
            return NexoBleGen1DeviceProceduresManager.getInstance(context);
        }
    }
}
