/*
 * Pairs a cloud NexoController with a payload; the payload is created empty and final, so callers
 * fill that one instance through getPayload rather than replacing it.
 */
package com.brivibex.dordelix.sdk.implementation.model;

import com.brivibex.dordelix.model.cloud.NexoController;

public class SyncData {

    private final NexoController nexoController;
    private final PayloadReadable payload;

    public SyncData(final NexoController nexoController) {
        this.nexoController = nexoController;
        this.payload = new PayloadReadable();
    }

    public NexoController getNexoController() {
        return nexoController;
    }

    public PayloadReadable getPayload() {
        return payload;
    }
}
