/*
 * Receives each discovered device with its identifier, controller ID and signal strength, and also
 * inherits the customer permission checks.
 */
package com.brivibex.dordelix.nexo.scanner;

import com.brivibex.dordelix.model.device.NexoIdentifier;

public interface NexoBleDeviceDiscoveryCallback extends NexoBleDeviceParser.CustomerPermissionValidator {
	void onDeviceDiscovered(NexoIdentifier nexoIdentifier, String controllerId, int rssi);
}
