/*
 * Maps a SmartDeviceFirmwareDetails row that holds a device's main and STM firmware version
 * strings, keyed by MAC address rather than a numeric Id. GetColumnValues writes all three
 * columns, the key included, and fetch reads them back.
 */
package com.zendeto.androidlelibrary.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The firmware versions last read from a device, one row per MAC address (the key).
 */
public class SqLiteSmartDeviceFirmwareDetailsModel extends SQLiteModel<SqLiteSmartDeviceFirmwareDetailsModel> {

	private String DeviceMacAddress;
	private String FirmwareVersion;
	private String StmFirmwareVersion;

	/**
	 * This field is also the key column, as getKeyColumn names DeviceMacAddress instead of Id.
	 */
	public String getDeviceMacAddress() {
		return DeviceMacAddress;
	}

	public void setDeviceMacAddress(String deviceMacAddress) {
		DeviceMacAddress = deviceMacAddress;
	}

	public String getFirmwareVersion() {
		return FirmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		FirmwareVersion = firmwareVersion;
	}

	public void setStmFirmwareVersion(String stmFirmwareVersion) {
		StmFirmwareVersion = stmFirmwareVersion;
	}

	@Override
	protected ContentValues GetColumnValues() {
		final ContentValues values = new ContentValues();
		// Unlike the Id-keyed tables, the key column is part of this map, since here it is an
		// ordinary field.
		values.put("DeviceMacAddress", DeviceMacAddress);
		values.put("FirmwareVersion", FirmwareVersion);
		values.put("StmFirmwareVersion", StmFirmwareVersion);
		return values;
	}

	@Override
	protected String getTableName() {
		return "SmartDeviceFirmwareDetails";
	}

	@Override
	protected String getKeyColumn() {
		return "DeviceMacAddress";
	}

	@Override
	protected SqLiteSmartDeviceFirmwareDetailsModel create() {
		return new SqLiteSmartDeviceFirmwareDetailsModel();
	}

	@Override
	protected void fetch(SqLiteSmartDeviceFirmwareDetailsModel entity, Cursor cursor) {
		// fetch makes no setId call; the key is read into DeviceMacAddress like any other column,
		// and a missing column makes getColumnIndexOrThrow throw.
		entity.DeviceMacAddress = cursor.getString(cursor.getColumnIndexOrThrow("DeviceMacAddress"));
		entity.FirmwareVersion = cursor.getString(cursor.getColumnIndexOrThrow("FirmwareVersion"));
		entity.StmFirmwareVersion = cursor.getString(cursor.getColumnIndexOrThrow("StmFirmwareVersion"));
	}
}
