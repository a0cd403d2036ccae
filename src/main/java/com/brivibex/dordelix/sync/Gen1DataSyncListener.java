/*
 * Callbacks that receive each evap, app temp and HT temp chunk as it downloads, with the device
 * period and the chunk's inclusive start and end log positions.
 */
package com.brivibex.dordelix.sync;

import com.brivibex.dordelix.model.device.NexoDevicePeriod;
import com.brivibex.dordelix.model.device.NexoIdentifier;

public interface Gen1DataSyncListener {
    void onEvapTempDownloaded(NexoIdentifier nexoIdentifier, NexoDevicePeriod devicePeriod, byte[] data, int start, int end);

    void onAppTempDownloaded(NexoIdentifier nexoIdentifier, NexoDevicePeriod devicePeriod, byte[] data, int start, int end);

    void onHtTempDownloaded(NexoIdentifier nexoIdentifier, NexoDevicePeriod devicePeriod, byte[] data, int start, int end);
}
