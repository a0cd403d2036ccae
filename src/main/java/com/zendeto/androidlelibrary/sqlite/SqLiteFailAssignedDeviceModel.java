/*
 * Maps a FailAssignedDevice row: the cooler id, MAC address, store and smart device ids, the
 * association time, the server's response text and the failure time. GetColumnValues and fetch
 * move these columns between object and table. getChildDataList hands a caller's SQL to the
 * inherited rawList and returns a list of these objects.
 */
package com.zendeto.androidlelibrary.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import java.util.List;

/**
 * An uploaded association the server refused, with its answer and time.
 */
public class SqLiteFailAssignedDeviceModel extends SQLiteModel<SqLiteFailAssignedDeviceModel> {

	private String CoolerId;
	private String MacAddress;
	/**
	 * StoreId and SmartDeviceId are ints, written with put(Integer) and read with getInt. The two
	 * times are kept as Strings, so their format is whatever the setters were given.
	 */
	private int StoreId;
	private int SmartDeviceId;
	private String AssociatedOn;
	private String Response;
	private String FailDateTime;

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

	public String getResponse() {
		return Response;
	}

	public void setResponse(String response) {
		Response = response;
	}

	public String getFailDateTime() {
		return FailDateTime;
	}

	public void setFailDateTime(String failDateTime) {
		FailDateTime = failDateTime;
	}

	/**
	 * Runs the caller's query over FailAssignedDevice rows (one day's rows).
	 */
	public List<SqLiteFailAssignedDeviceModel> getChildDataList(Context context, String query) {
		// The query goes through unchanged and with no bound arguments, so any filter, such as one
		// day, must be written into the SQL text by the caller.
		return rawList(context, query);
	}

	@Override
	protected ContentValues GetColumnValues() {
		// Id is not written; every other column is, and a null String is stored as SQL NULL.
		final ContentValues values = new ContentValues();
		values.put("CoolerId", CoolerId);
		values.put("MacAddress", MacAddress);
		values.put("StoreId", StoreId);
		values.put("SmartDeviceId", SmartDeviceId);
		values.put("AssociatedOn", AssociatedOn);
		values.put("Response", Response);
		values.put("FailDateTime", FailDateTime);
		return values;
	}

	@Override
	protected String getTableName() {
		return "FailAssignedDevice";
	}

	@Override
	protected String getKeyColumn() {
		return "Id";
	}

	@Override
	protected SqLiteFailAssignedDeviceModel create() {
		return new SqLiteFailAssignedDeviceModel();
	}

	@Override
	protected void fetch(SqLiteFailAssignedDeviceModel entity, Cursor cursor) {
		// A cursor given to fetch needs all eight columns named here, or getColumnIndexOrThrow
		// throws IllegalArgumentException on the missing one.
		entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
		entity.CoolerId = cursor.getString(cursor.getColumnIndexOrThrow("CoolerId"));
		entity.MacAddress = cursor.getString(cursor.getColumnIndexOrThrow("MacAddress"));
		entity.StoreId = cursor.getInt(cursor.getColumnIndexOrThrow("StoreId"));
		entity.SmartDeviceId = cursor.getInt(cursor.getColumnIndexOrThrow("SmartDeviceId"));
		entity.AssociatedOn = cursor.getString(cursor.getColumnIndexOrThrow("AssociatedOn"));
		entity.Response = cursor.getString(cursor.getColumnIndexOrThrow("Response"));
		entity.FailDateTime = cursor.getString(cursor.getColumnIndexOrThrow("FailDateTime"));
	}
}
