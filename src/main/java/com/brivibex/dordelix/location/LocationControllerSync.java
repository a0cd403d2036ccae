/*
 * Direct location operations that the controller calls from its executor tasks: sending the
 * collected events and reading a device's best scored location.
 */
package com.brivibex.dordelix.location;

import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.model.location.ScoredLocationEvent;

public interface LocationControllerSync {

    void sendLocationEvents(boolean lastSend);

    ScoredLocationEvent getCurrentBestScoredLocation(NexoIdentifier nexoIdentifier);
}
