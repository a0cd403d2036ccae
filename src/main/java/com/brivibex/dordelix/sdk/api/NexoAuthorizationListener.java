package com.brivibex.dordelix.sdk.api;

/**
 * Listens to the {@link NexoSync#authorize(android.content.Context, NexoAuthorizationListener)}
 * results and errors.
 */
public interface NexoAuthorizationListener extends NexoErrorListener {

	/**
	 * Called when {@link NexoSync} was authorized successfully.
	 */
	void onAuthorizationSuccessful();
}
