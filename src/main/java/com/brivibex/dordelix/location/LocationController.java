/*
 * Location operations offered to the app; each int-returning call starts a request on the shared
 * executor and returns its request id at once.
 */
package com.brivibex.dordelix.location;

import com.brivibex.dordelix.model.device.NexoIdentifier;

public interface LocationController {
    boolean isUsingNativeLocationApi();

    void notifyDevicesCommissioningStateChanged();

    void requestAppendRSSIEvent(NexoIdentifier nexoIdentifier, int rssi);

    int requestBestGeoLocation(NexoIdentifier nexoIdentifier);

    int requestLocationEventsForEmail();

    int requestSaveBleLogOnDisk();

    void setUsingNativeLocationApi(boolean usingNativeLocationApi);

    LocationControllerSync getSync();
}
