/*
 * Uploads a scored location to the cloud. It pairs the event with the device data that
 * DeviceInfoController builds for the event's identifier, then passes both to
 * CloudController.uploadAssetLocation. Only the application context is kept.
 */
package com.brivibex.dordelix.location;

import android.content.Context;

import com.brivibex.dordelix.cloud.CloudController;
import com.brivibex.dordelix.model.location.ScoredLocationEvent;
import com.brivibex.dordelix.nexo.device.DeviceInfoController;

public class LocationDataSenderDefault implements LocationDataSender {

	private final Context appContext;

	public LocationDataSenderDefault(final Context context) {
		this.appContext = context.getApplicationContext();
	}

	@Override
	public void sendData(ScoredLocationEvent event) {
		CloudController.getInstance(this.appContext).uploadAssetLocation(DeviceInfoController.getInstance(this.appContext).getSync().generateNexoControllerData(event.getNexoIdentifier()), event);
	}

}
