/*
 * A mutable holder for one device's display data: MAC address, name, status, tags, signal
 * strength, colour, data and image with their statuses, plus an updating flag. Everything except
 * the flag is a String stored as given. The only derived values are the name's fallbacks. When a
 * null name is passed to setDeviceName, the name is derived from the stored MAC address, so
 * setMacAddress should be called before setDeviceName.
 */
package com.melreTia.common;

import com.zendeto.androidlelibrary.config.Utils;

public class VirtualHubMessage {
	
	// ---------------------------------
	// Variables
	// ---------------------------------

	private boolean isUpdating;
	private String macAddress;
	private String deviceName;
	private String deviceStatus;
	private String tags;
	private String rssi;
	private String color;
	private String deviceData;
	private String deviceDataStatus;
	private String deviceImage;
	private String deviceImageStatus;
	


	
	// ---------------------------------
	// Getters / Setters
	// ---------------------------------
	
	public boolean isUpdating() {
		return isUpdating;
	}

	public void setUpdating(boolean isUpdating) {
		this.isUpdating = isUpdating;
	}
	
	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
	
	
	public void setMacAddress(String mac) {
		macAddress = mac;
		
	}
	
	public String getMacAddress() {
		return macAddress;
		
	}
	
	public String getDeviceName() {
		// Returns an empty string rather than null, so callers can display or compare the name
		// without a null check.
		return deviceName == null ? "" : deviceName;
	}
	public void setDeviceName(String deviceName , int deviceTypeId) {
		// A non-null name is kept as given. A null name is replaced by
		// Utils.getImberaSollatekNameFromMac, using the MAC address already stored and the given
		// device type id.
		this.deviceName = deviceName == null? Utils.getImberaSollatekNameFromMac(getMacAddress(), deviceTypeId):deviceName;
	}
	
	
	
	
	public String getTags() {
		return tags;
	}


	public void setTags(String tags) {
		this.tags = tags;
	}


	public String getRssi() {
		return rssi;
	}

	public void setRssi(String rssi) {
		this.rssi = rssi;
	}
	

	
	public String getDeviceData() {
		return deviceData;
	}

	public void setDeviceData(String deviceData) {
		this.deviceData = deviceData;
	}

	public String getDeviceDataStatus() {
		return deviceDataStatus;
	}

	/**
	 * The parameter is named deviceStatus but it is written to deviceDataStatus; the separate
	 * deviceStatus field is set only by setDeviceStatus.
	 */
	public void setDeviceDataStatus(String deviceStatus) {
		this.deviceDataStatus = deviceStatus;
	}
	
	
	public String getDeviceImage() {
		return deviceImage;
	}

	public void setDeviceImage(String deviceImage) {
		this.deviceImage = deviceImage;
	}

	public String getDeviceImageStatus() {
		return deviceImageStatus;
	}

	public void setDeviceImageStatus(String deviceImageStatus) {
		this.deviceImageStatus = deviceImageStatus;
	}
	
	public String getDeviceStatus() {
		return deviceStatus;
	}

	public void setDeviceStatus(String deviceStatus) {
		this.deviceStatus = deviceStatus;
	}
	
	

	
}
