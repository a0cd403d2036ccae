/*
 * Maps one row of the SuccessAssociatedDevice table to fields and back, and adds two query helpers
 * that take SQL text from the caller. getChildDataList hands the query to rawList and returns its
 * list. getTotalSuccessAndFailCount runs the query on the database from getDatabase and reads only
 * its first row into a map. The row mapping pairs GetColumnValues, which writes seven columns,
 * with fetch, which reads those seven plus Id.
 */
package com.zendeto.androidlelibrary.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import java.util.HashMap;
import java.util.List;

/**
 * An uploaded association the server accepted, with its answer and time.
 */
public class SqLiteSuccessAssociatedDeviceModel extends SQLiteModel<SqLiteSuccessAssociatedDeviceModel> {

	private String CoolerId;
	private String MacAddress;
	private int StoreId;
	private int SmartDeviceId;
	private String AssociatedOn;
	private String Response;
	private String SuccessDateTime;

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

	public String getSuccessDateTime() {
		return SuccessDateTime;
	}

	public void setSuccessDateTime(String successDateTime) {
		SuccessDateTime = successDateTime;
	}

	/**
	 * Runs the caller's query over SuccessAssociatedDevice rows (one day's rows).
	 */
	public List<SqLiteSuccessAssociatedDeviceModel> getChildDataList(Context context, String query) {
		return rawList(context, query);
	}

	/**
	 * The first row of the caller's count query, by column name (SuccessCount, FailCount); empty
	 * when the query returns no row.
	 */
	public HashMap<String, String> getTotalSuccessAndFailCount(Context context, String query) {
		HashMap<String, String> counts = new HashMap<String, String>();
		// The query runs with no selection arguments, so it must be complete SQL with its values
		// already in the text.
		Cursor cursor = getDatabase(context).rawQuery(query, null);
		try {
			// moveToFirst returns false on an empty result, which leaves the map empty; any rows
			// after the first are ignored.
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Each value is read as a string under its column name, so a row with
					// SuccessCount 3 and FailCount 1 yields the strings "3" and "1" under those
					// keys. When two columns share a name, only the later value is kept.
					counts.put(cursor.getColumnName(i), cursor.getString(i));
				}
			}
		} finally {
			// The cursor is closed in finally so it is released even if reading a column throws.
			cursor.close();
		}
		return counts;
	}

	@Override
	protected ContentValues GetColumnValues() {
		final ContentValues values = new ContentValues();
		values.put("CoolerId", CoolerId);
		values.put("MacAddress", MacAddress);
		values.put("StoreId", StoreId);
		values.put("SmartDeviceId", SmartDeviceId);
		values.put("AssociatedOn", AssociatedOn);
		values.put("Response", Response);
		values.put("SuccessDateTime", SuccessDateTime);
		return values;
	}

	@Override
	protected String getTableName() {
		return "SuccessAssociatedDevice";
	}

	@Override
	protected String getKeyColumn() {
		return "Id";
	}

	@Override
	protected SqLiteSuccessAssociatedDeviceModel create() {
		return new SqLiteSuccessAssociatedDeviceModel();
	}

	@Override
	protected void fetch(SqLiteSuccessAssociatedDeviceModel entity, Cursor cursor) {
		// Id is read back here even though GetColumnValues does not write it.
		entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
		entity.CoolerId = cursor.getString(cursor.getColumnIndexOrThrow("CoolerId"));
		entity.MacAddress = cursor.getString(cursor.getColumnIndexOrThrow("MacAddress"));
		entity.StoreId = cursor.getInt(cursor.getColumnIndexOrThrow("StoreId"));
		entity.SmartDeviceId = cursor.getInt(cursor.getColumnIndexOrThrow("SmartDeviceId"));
		entity.AssociatedOn = cursor.getString(cursor.getColumnIndexOrThrow("AssociatedOn"));
		entity.Response = cursor.getString(cursor.getColumnIndexOrThrow("Response"));
		entity.SuccessDateTime = cursor.getString(cursor.getColumnIndexOrThrow("SuccessDateTime"));
	}
}
