/*
 * Implements LocationControllerSync with no behaviour: there is never a best location, and sending
 * does nothing.
 */
package com.brivibex.dordelix.location;

import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.model.location.ScoredLocationEvent;

public class LocationControllerSyncStub implements LocationControllerSync {

	@Override
	public ScoredLocationEvent getCurrentBestScoredLocation(final NexoIdentifier identifier) {
		return null;
	}

	@Override
	public void sendLocationEvents(final boolean force) {
	}

}
