package com.brivibex.dordelix.sdk.api;

import com.brivibex.dordelix.sdk.api.model.NexoCoolerMetadata;

/**
 * Listens to the {@link NexoSync#getMetadataForStore(android.content.Context, String, NexoCoolerMetadataListener)}
 * results and errors.
 */
public interface NexoCoolerMetadataListener extends NexoErrorListener {

	/**
	 * Called when the {@link NexoCoolerMetadata} is received and passes it as a parameter.
	 * @param metadata the received {@link NexoCoolerMetadata}
	 */
	void onNexoCoolerMetadataReceived(NexoCoolerMetadata metadata);
}
