/*
 * Maps one row of the SmartDeviceTypeConfig table to fields and back. GetColumnValues writes ten
 * columns keyed by name, and fetch reads the same ten plus Id from the cursor's current row into a
 * given instance. Client and ClientId have only setters here, so they reach the table through
 * GetColumnValues and come back only as fields filled by fetch.
 */
package com.zendeto.androidlelibrary.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A client's default configuration (JSON) for a smart device type, from the login answer.
 */
public class SqLiteSmartDeviceTypeConfigModel extends SQLiteModel<SqLiteSmartDeviceTypeConfigModel> {

	private int SmartDeviceTypeId;
	private String SmartDeviceType;
	private String Client;
	private int ClientId;
	/**
	 * Configuration is kept as one string that nothing here parses; its getter is
	 * getSmartDeviceTypeConfig, not getConfiguration.
	 */
	private String Configuration;
	private int HwMajor;
	private int HwMinor;
	/**
	 * LatestFirmware is a float end to end: it is written through the Float overload of put and
	 * read back with getFloat, so values round-trip at float precision, not double.
	 */
	private float LatestFirmware;
	private String Reference;
	private String SerialNumberPrefix;

	public int getSmartDeviceTypeId() {
		return SmartDeviceTypeId;
	}

	public void setSmartDeviceTypeId(int smartDeviceTypeId) {
		SmartDeviceTypeId = smartDeviceTypeId;
	}

	public String getSmartDeviceType() {
		return SmartDeviceType;
	}

	public void setSmartDeviceType(String smartDeviceType) {
		SmartDeviceType = smartDeviceType;
	}

	public void setClient(String client) {
		Client = client;
	}

	public void setClientId(int clientId) {
		ClientId = clientId;
	}

	public String getSmartDeviceTypeConfig() {
		return Configuration;
	}

	public void setConfiguration(String configuration) {
		Configuration = configuration;
	}

	public int getHwMajor() {
		return HwMajor;
	}

	public void setHwMajor(int hwMajor) {
		HwMajor = hwMajor;
	}

	public int getHwMinor() {
		return HwMinor;
	}

	public void setHwMinor(int hwMinor) {
		HwMinor = hwMinor;
	}

	public float getLatestFirmware() {
		return LatestFirmware;
	}

	public void setLatestFirmware(float latestFirmware) {
		LatestFirmware = latestFirmware;
	}

	public String getReference() {
		return Reference;
	}

	public void setReference(String reference) {
		Reference = reference;
	}

	public String getSerialNumberPrefix() {
		return SerialNumberPrefix;
	}

	public void setSerialNumberPrefix(String serialNumberPrefix) {
		SerialNumberPrefix = serialNumberPrefix;
	}

	@Override
	protected ContentValues GetColumnValues() {
		// The keys here are the table's column names and must match those fetch looks up; a
		// renamed key writes to a column that fetch will not read.
		final ContentValues values = new ContentValues();
		values.put("SmartDeviceTypeId", SmartDeviceTypeId);
		values.put("SmartDeviceType", SmartDeviceType);
		values.put("Client", Client);
		values.put("ClientId", ClientId);
		values.put("Configuration", Configuration);
		values.put("HwMajor", HwMajor);
		values.put("HwMinor", HwMinor);
		values.put("LatestFirmware", LatestFirmware);
		values.put("Reference", Reference);
		values.put("SerialNumberPrefix", SerialNumberPrefix);
		return values;
	}

	@Override
	protected String getTableName() {
		return "SmartDeviceTypeConfig";
	}

	@Override
	protected String getKeyColumn() {
		return "Id";
	}

	@Override
	protected SqLiteSmartDeviceTypeConfigModel create() {
		return new SqLiteSmartDeviceTypeConfigModel();
	}

	@Override
	protected void fetch(SqLiteSmartDeviceTypeConfigModel entity, Cursor cursor) {
		// Id is not among the values written by GetColumnValues; it is read here and handed to
		// setId.
		entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
		entity.SmartDeviceTypeId = cursor.getInt(cursor.getColumnIndexOrThrow("SmartDeviceTypeId"));
		entity.SmartDeviceType = cursor.getString(cursor.getColumnIndexOrThrow("SmartDeviceType"));
		entity.Client = cursor.getString(cursor.getColumnIndexOrThrow("Client"));
		entity.ClientId = cursor.getInt(cursor.getColumnIndexOrThrow("ClientId"));
		entity.Configuration = cursor.getString(cursor.getColumnIndexOrThrow("Configuration"));
		entity.HwMajor = cursor.getInt(cursor.getColumnIndexOrThrow("HwMajor"));
		entity.HwMinor = cursor.getInt(cursor.getColumnIndexOrThrow("HwMinor"));
		entity.LatestFirmware = cursor.getFloat(cursor.getColumnIndexOrThrow("LatestFirmware"));
		entity.Reference = cursor.getString(cursor.getColumnIndexOrThrow("Reference"));
		entity.SerialNumberPrefix = cursor.getString(cursor.getColumnIndexOrThrow("SerialNumberPrefix"));
	}
}
