package com.brivibex.dordelix.sdk.api;

/**
 * Listens to errors of {@link NexoSync} calls.
 */
public interface NexoErrorListener {

	/**
	 * Called when an operation fails.
	 *
	 * @param nexoId the NEXO ID (identifier) associated with the error.
	 * @param error the instance of {@link NexoError} that occurred.
	 */
	void onError(String nexoId, NexoError error);
}
