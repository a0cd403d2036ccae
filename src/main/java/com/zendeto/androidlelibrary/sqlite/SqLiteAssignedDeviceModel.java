/*
 * Maps rows of the AssignedDevice table for SQLiteModel, and lets callers read them with their own
 * SQL through getAssociationData. Each row holds the cooler, MAC address, store and device ids,
 * and the association time as text.
 */
package com.zendeto.androidlelibrary.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import java.util.List;

/**
 * An association of a device with a cooler made offline, waiting for upload.
 */
public class SqLiteAssignedDeviceModel extends SQLiteModel<SqLiteAssignedDeviceModel> {

	private String CoolerId;
	private String MacAddress;
	private int StoreId;
	private int SmartDeviceId;
	/**
	 * Kept as text exactly as set; neither this class nor the TEXT column checks its format.
	 */
	private String AssociatedOn;

	public String getCoolerId() {
		return CoolerId;
	}

	public void setCoolerId(String coolerId) {
		CoolerId = coolerId;
	}

	public String getMacAddress() {
		return MacAddress;
	}

	public void setMacAddress(String macAddress) {
		MacAddress = macAddress;
	}

	public int getStoreId() {
		return StoreId;
	}

	public void setStoreId(int storeId) {
		StoreId = storeId;
	}

	public int getSmartDeviceId() {
		return SmartDeviceId;
	}

	public void setSmartDeviceId(int smartDeviceId) {
		SmartDeviceId = smartDeviceId;
	}

	public String getAssociatedOn() {
		return AssociatedOn;
	}

	public void setAssociatedOn(String associatedOn) {
		AssociatedOn = associatedOn;
	}

	/**
	 * Runs the caller's query over AssignedDevice rows.
	 */
	public List<SqLiteAssignedDeviceModel> getAssociationData(Context context, String query) {
		// The query must select from AssignedDevice with every column fetch reads, or
		// getColumnIndexOrThrow throws. The SQL runs as given with no arguments bound, so any
		// values must already be in the string.
		return rawList(context, query);
	}

	@Override
	protected ContentValues GetColumnValues() {
		final ContentValues values = new ContentValues();
		values.put("CoolerId", CoolerId);
		values.put("MacAddress", MacAddress);
		// StoreId and SmartDeviceId are ints and are always written, so an unset id is stored as
		// 0.
		values.put("StoreId", StoreId);
		values.put("SmartDeviceId", SmartDeviceId);
		values.put("AssociatedOn", AssociatedOn);
		return values;
	}

	@Override
	protected String getTableName() {
		return "AssignedDevice";
	}

	@Override
	protected String getKeyColumn() {
		return "Id";
	}

	@Override
	protected SqLiteAssignedDeviceModel create() {
		return new SqLiteAssignedDeviceModel();
	}

	@Override
	protected void fetch(SqLiteAssignedDeviceModel entity, Cursor cursor) {
		// Row key taken from the cursor, needed later to delete by id or to update through
		// SQLiteModel.
		entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
		entity.CoolerId = cursor.getString(cursor.getColumnIndexOrThrow("CoolerId"));
		entity.MacAddress = cursor.getString(cursor.getColumnIndexOrThrow("MacAddress"));
		entity.StoreId = cursor.getInt(cursor.getColumnIndexOrThrow("StoreId"));
		entity.SmartDeviceId = cursor.getInt(cursor.getColumnIndexOrThrow("SmartDeviceId"));
		entity.AssociatedOn = cursor.getString(cursor.getColumnIndexOrThrow("AssociatedOn"));
	}
}
