package com.brivibex.dordelix.sdk.api;

/**
 * Listens to the {@link NexoSync#updateMetadata(android.content.Context, com.brivibex.dordelix.sdk.api.model.NexoCoolerMetadata, UpdateNexoCoolerMetadataListener)}
 * results and errors.
 */
public interface UpdateNexoCoolerMetadataListener extends NexoErrorListener {

	/**
	 * Called when the {@link com.brivibex.dordelix.sdk.api.model.NexoCoolerMetadata} has been updated.
	 */
	void onUpdateSuccessful();
}
