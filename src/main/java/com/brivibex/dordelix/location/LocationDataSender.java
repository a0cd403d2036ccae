/*
 * Callback through which the controller delivers each best scored location for a device.
 */
package com.brivibex.dordelix.location;

import com.brivibex.dordelix.model.location.ScoredLocationEvent;

public interface LocationDataSender {

	void sendData(ScoredLocationEvent event);

}
