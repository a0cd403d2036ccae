/*
 * Typed synchronous authorization result that adds no state, so the success flag and error are
 * read back exactly as passed.
 */
package com.brivibex.dordelix.sdk.api;

import com.brivibex.dordelix.sdk.implementation.model.CompletableResult;

/**
 * Represents the {@link NexoSync#authorize(android.content.Context)} result.
 */
public class NexoAuthorizationResult extends CompletableResult {

    public NexoAuthorizationResult(boolean success, NexoError nexoError) {
        super(success, nexoError);
    }
}
