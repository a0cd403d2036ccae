/*
 * Base result pairing a success flag with an optional error. Both are stored as given, so
 * isSuccess is not derived from the error and getNexoError may return null.
 */
package com.brivibex.dordelix.sdk.implementation.model;

import com.brivibex.dordelix.sdk.api.NexoError;

/**
 * Represents a result of a NEXO request.
 */
public class CompletableResult {

    private final boolean  success;
    private final NexoError nexoError;

    public CompletableResult(boolean success, NexoError nexoError) {
        this.success = success;
        this.nexoError = nexoError;
    }

    public NexoError getNexoError() {
        return nexoError;
    }

    public boolean isSuccess() {
        return success;
    }
}
