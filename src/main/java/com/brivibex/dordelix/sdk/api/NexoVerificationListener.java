package com.brivibex.dordelix.sdk.api;

import android.bluetooth.BluetoothDevice;

/**
 * Listens to the {@link NexoSync#verifyBeacon(android.content.Context, BluetoothDevice, int, NexoVerificationListener)} results and errors.
 */
public interface NexoVerificationListener extends NexoErrorListener {

	/**
	 * Triggered if the bluetooth device is verified and authorized.
	 *
	 * @param bluetoothDevice the bluetoothDevice that was verified.
	 * @param nexoId the nexo ID (identifier) associated with the bluetoothDevice.
	 */
	void onAuthorized(BluetoothDevice bluetoothDevice, String nexoId);

	/**
	 * Triggered if the bluetooth device is not authorized.
	 *
	 * @param bluetoothDevice the bluetoothDevice that failed to be authorized.
	 */
	void onUnauthorized(BluetoothDevice bluetoothDevice);
}
