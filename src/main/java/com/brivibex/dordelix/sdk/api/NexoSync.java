package com.brivibex.dordelix.sdk.api;

import nexo.sdk.internal.sync.procedures.Gen2ProceduresManager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.brivibex.dordelix.sdk.api.model.NexoCoolerMetadata;

/**
 * Main entry point of the SDK. All calls are delegated to a single shared implementation.
 */
public final class NexoSync {

	/**
	 * Created on the first getInstance call and kept from then on.
	 */
	private static NexoSync instance;
	/**
	 * Static and created when the class loads, independently of getInstance, so all callers share
	 * this one object and any state it keeps.
	 */
	private static Gen2ProceduresManager delegate = new Gen2ProceduresManager();

	/**
	 * Private so instances are only obtained through getInstance.
	 */
	private NexoSync() {

	}

	/**
	 * @return the shared instance of the {@link NexoSync} main class, created on first use.
	 */
	public static NexoSync getInstance() {
		if(instance == null) {
			instance = new NexoSync();
		}

		return instance;
	}

	/**
	 * Authorizes the {@link NexoSync} class synchronously.
	 *
	 * @param context the context needed by the {@link NexoSync} to authorize.
	 * @return the synchronous authorization result.
	 * @see #authorize
	 */
	public NexoAuthorizationResult authorize(Context context) {
		// Returns the delegate's result unchanged. The call completes only when that result is
		// available.
		return delegate.authorize(context);
	}

	/**
	 * Retrieves a {@link NexoCoolerMetadata} synchronously for a store ID.
	 *
	 * @param context the context needed by the {@link NexoSync} to get the metadata.
	 * @param storeId the store ID to get metadata for.
	 * @return the {@link GetNexoCoolerMetadataResult} result containing the metadata if successful or an error
	 * if it wasn't.
	 * @see #getMetadataForStore
	 * @see #updateMetadata
	 */
	public GetNexoCoolerMetadataResult getMetadataForStore(Context context, String storeId) {
		return delegate.getMetadataForStore(context, storeId);
	}

	/**
	 * Defines if the Bluetooth devices handled by the {@link NexoSync} should be connected automatically.
	 *
	 * @param context the context to get the calling application context.
	 * @param connectAutomatically whether the {@link NexoSync} should connect automatically
	 *                             the Bluetooth devices it handles.
	 */
	public void setConnectingBluetoothAutomatically(Context context, boolean connectAutomatically) {
		// The flag goes to the shared delegate, so it applies to later calls made through any
		// NexoSync reference.
		delegate.setConnectingBluetoothAutomatically(context, connectAutomatically);
	}

	/**
	 * Starts synchronization with the given Nexo Controller.
	 *
	 * @param context the application context.
	 * @param nexoId the NEXO ID (identifier) of the controller to sync.
	 * @param timeOutSeconds the sync timeout in seconds.
	 * @param nexoSyncListener notified about the progress, success or failure of the synchronization.
	 */
	public void syncCooler(Context context, String nexoId, int timeOutSeconds, NexoSyncListener nexoSyncListener) {
		// timeOutSeconds is forwarded unchanged with no range check here, so zero or negative
		// values reach the delegate as given.
		delegate.syncCooler(context, nexoId, timeOutSeconds, nexoSyncListener);
	}

	/**
	 * Updates the metadata attached to carts/coolers with the {@link NexoCoolerMetadata} synchronously.
	 * @param context the context needed by the {@link NexoSync} to update the metadata.
	 * @param metadata the metadata to update the {@link NexoCoolerMetadata} with.
	 * @return the {@link UpdateNexoCoolerMetadataResult} result containing if the update was successful or an error
	 * if it wasn't.
	 */
	public UpdateNexoCoolerMetadataResult updateMetadata(Context context, NexoCoolerMetadata metadata) {
		return delegate.updateMetadata(context, metadata);
	}

	/**
	 * Verifies a given beacon/Bluetooth device synchronously.
	 *
	 * @param context the context needed by the {@link NexoSync} to verify the beacon.
	 * @param bluetoothDevice the Bluetooth device to verify.
	 * @param timeoutSeconds the verification timeout in seconds.
	 * @return the {@link NexoVerificationResult} holding the status, the nexo ID or an error.
	 */
	public NexoVerificationResult verifyBeacon(Context context, BluetoothDevice bluetoothDevice, int timeoutSeconds) {
		// timeoutSeconds is forwarded unchanged, with no range check at this level.
		return delegate.verifyBeacon(context, bluetoothDevice, timeoutSeconds);
	}

	/**
	 * Authorizes the {@link NexoSync} class asynchronously.
	 *
	 * @param context              the context needed by the {@link NexoSync} to authorize.
	 * @param authorizationListener the listener notified about the result.
	 * @see #authorize
	 */
	public void authorize(Context context, NexoAuthorizationListener authorizationListener) {
		// The outcome arrives through the listener, not a return value. Failures go to onError
		// from NexoErrorListener.
		delegate.authorize(context, authorizationListener);
	}

	/**
	 * Retrieves the {@link NexoCoolerMetadata} asynchronously for a store ID.
	 *
	 * @param context the application context needed by the {@link NexoSync} to obtain the {@link NexoCoolerMetadata}.
	 * @param storeId the store ID to get the {@link NexoCoolerMetadata} for.
	 * @param metadataListener the listener notified about the result.
	 * @see #getMetadataForStore(android.content.Context, String)
	 * @see #updateMetadata(android.content.Context, NexoCoolerMetadata, UpdateNexoCoolerMetadataListener)
	 */
	public void getMetadataForStore(Context context, String storeId, NexoCoolerMetadataListener metadataListener) {
		// The metadata or an error is delivered to metadataListener, not returned.
		delegate.getMetadataForStore(context, storeId, metadataListener);
	}

	/**
	 * Updates the metadata attached to carts/coolers with the {@link NexoCoolerMetadata} asynchronously.
	 *
	 * @param context the context needed by the {@link NexoSync} to update.
	 * @param metadata the metadata to update the {@link NexoCoolerMetadata} with.
	 * @param updateMetadataListener the listener notified about the result.
	 * @see #updateMetadata(android.content.Context, NexoCoolerMetadata)
	 */
	public void updateMetadata(Context context, NexoCoolerMetadata metadata,
			UpdateNexoCoolerMetadataListener updateMetadataListener) {

		// Completion is reported through onUpdateSuccessful or onError of the listener.
		delegate.updateMetadata(context, metadata, updateMetadataListener);
	}

	/**
	 * Verifies a given bluetooth device asynchronously.
	 *
	 * @param context the context needed by the {@link NexoSync} to verify the device.
	 * @param bluetoothDevice the bluetooth device to verify.
	 * @param timeoutSeconds the verification timeout in seconds.
	 * @param nexoVerificationListener notified about the results of the device verification or an error.
	 */
	public void verifyBeacon(Context context, BluetoothDevice bluetoothDevice, int timeoutSeconds,
			NexoVerificationListener nexoVerificationListener) {
		// The listener offers onAuthorized, onUnauthorized and onError as outcomes.
		delegate.verifyBeacon(context, bluetoothDevice, timeoutSeconds, nexoVerificationListener);
	}
}
