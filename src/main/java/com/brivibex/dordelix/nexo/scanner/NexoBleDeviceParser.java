/*
 * Contract for turning BLE names and scan records into NexoIdentifier values. It reads
 * commissioning type and customer ID from the name and checks a device against a known serial
 * number. The nested validator lets the caller admit or reject a customer, either by numeric ID or
 * by whole identifier.
 */
package com.brivibex.dordelix.nexo.scanner;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.brivibex.dordelix.model.commissioning.CommissioningType;
import com.brivibex.dordelix.model.device.NexoIdentifier;

public interface NexoBleDeviceParser {

	boolean isCommissioned(NexoIdentifier nexoIdentifier);

	int getCustomerId(String bleName);

	boolean matchSerialNumbers(NexoIdentifier nexoIdentifier, BluetoothDevice device);

	NexoIdentifier parseBluetoothName(Context appContext, byte[] scanRecord, int rssi, BluetoothDevice device, String name,
			CustomerPermissionValidator customerValidator);

	NexoIdentifier parseBluetoothName(String name);

	CommissioningType getCommissioningType(String bleName);

	interface CustomerPermissionValidator {

		boolean isCustomerAllowed(int customerId);

		boolean isCustomerAllowed(NexoIdentifier nexoIdentifier);

	}

}
