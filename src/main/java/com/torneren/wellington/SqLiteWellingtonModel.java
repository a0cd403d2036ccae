/*
 * Maps one row of the WellingtonDeviceData table, keyed by the Id column, to a device record
 * holding a MAC address, a JSON file path and two long timestamps. The SQLiteModel base uses
 * getTableName, getKeyColumn and GetColumnValues to write rows. It uses create and fetch to
 * rebuild entities from a Cursor, so the column names here must match the table.
 */
package com.torneren.wellington;

import android.content.ContentValues;
import android.database.Cursor;

import com.zendeto.androidlelibrary.sqlite.SQLiteModel;

/**
 * Fridge. SQLite database model
 */

public final class SqLiteWellingtonModel extends SQLiteModel<SqLiteWellingtonModel> {

	private String DeviceMacAddress;
	private String JSONFilePath;
	private long LastSeen;
	private long TimeStamp;

	public String getDeviceMacAddress() {
		return DeviceMacAddress;
	}

	public void setDeviceMacAddress(String deviceMacAddress) {
		DeviceMacAddress = deviceMacAddress;
	}

	public String getJSONFilePath() {
		return JSONFilePath;
	}

	public void setJSONFilePath(String JSONFilePath) {
		this.JSONFilePath = JSONFilePath;
	}

	public long getLastSeen() {
		return LastSeen;
	}

	public void setLastSeen(long lastSeen) {
		LastSeen = lastSeen;
	}

	public long getTimeStamp() {
		return TimeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		TimeStamp = timeStamp;
	}

	@Override
	protected ContentValues GetColumnValues() {
		// Id is not among these values, so writes built from them never set the key column.
		final ContentValues values = new ContentValues();
		values.put("DeviceMacAddress", DeviceMacAddress);
		values.put("JSONFilePath", JSONFilePath);
		values.put("LastSeen", LastSeen);
		values.put("TimeStamp", TimeStamp);
		return values;
	}

	@Override
	protected String getTableName() {
		return "WellingtonDeviceData";
	}

	@Override
	protected String getKeyColumn() {
		return "Id";
	}

	@Override
	protected SqLiteWellingtonModel create() {
		return new SqLiteWellingtonModel();
	}

	@Override
	protected void fetch(SqLiteWellingtonModel entity, Cursor cursor) {
		// getColumnIndexOrThrow throws IllegalArgumentException when a column is missing from the
		// cursor, so a query feeding this method must select all five columns.
		entity.setId(cursor.getLong(cursor
				.getColumnIndexOrThrow("Id")));
		entity.setDeviceMacAddress(cursor
				.getString(cursor
						.getColumnIndexOrThrow("DeviceMacAddress")));
		entity.setJSONFilePath(cursor
				.getString(cursor
						.getColumnIndexOrThrow("JSONFilePath")));
		entity.setLastSeen(cursor
				.getLong(cursor
						.getColumnIndexOrThrow("LastSeen")));
		entity.setTimeStamp(cursor
				.getLong(cursor
						.getColumnIndexOrThrow("TimeStamp")));

	}
}
