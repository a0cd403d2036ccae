/*
 * Typed result of the synchronous metadata update; it adds no state or checks, so isSuccess and
 * getNexoError return the constructor arguments unchanged through CompletableResult.
 */
package com.brivibex.dordelix.sdk.api;

import com.brivibex.dordelix.sdk.implementation.model.CompletableResult;

/**
 * Represents the {@link NexoSync#updateMetadata(android.content.Context, com.brivibex.dordelix.sdk.api.model.NexoCoolerMetadata)} result.
 */
public class UpdateNexoCoolerMetadataResult extends CompletableResult {
    public UpdateNexoCoolerMetadataResult(boolean success, NexoError nexoError) {
        super(success, nexoError);
    }
}
