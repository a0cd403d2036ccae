package com.brivibex.dordelix.sdk.api;

import com.brivibex.dordelix.sdk.api.model.NexoCoolerMetadata;

/**
 * Represents a {@link NexoCoolerMetadata} retrieval result. The result can be either successful
 * (and contain a {@link NexoCoolerMetadata} instance without any error) or unsuccessful (when the
 * instance of {@link NexoError} will be also included).
 */
public class GetNexoCoolerMetadataResult {

    private final NexoCoolerMetadata metadata;
    private final NexoError          nexoError;

    public GetNexoCoolerMetadataResult(final NexoCoolerMetadata metadata,
                                       final NexoError nexoError) {
        this.metadata = metadata;
        this.nexoError = nexoError;
    }

    /**
	 * @return the {@link NexoCoolerMetadata} contained in the result. May be null if there was an error
	 * while getting the {@link NexoCoolerMetadata}.
     */
    public NexoCoolerMetadata getMetadata() {
        return metadata;
    }

    /**
     * @return the error of this result, or a generic error if none was set.
     */
    public NexoError getNexoError() {
        // Never returns null. A missing error is reported as GENERIC_ERROR, so a successful result
        // also yields this generic error; check isSuccess first.
        return nexoError == null ? new NexoError(NexoError.NexoErrorType.GENERIC_ERROR) : nexoError;
    }

    /**
     * @return true if the result contains metadata and no error.
     */
    public boolean isSuccess() {
        // Both conditions are needed: metadata with an error, or no error with null metadata,
        // counts as failure.
        return (nexoError == null) && (metadata != null);
    }
}
