/*
 * Maps one row of the NexoDeviceData table to and from this object for the SQLiteModel base.
 * GetColumnValues builds the values for the four data columns, and fetch copies a cursor row,
 * including the Id key, into an entity that create supplies. The column names are repeated as
 * string literals in both directions, so renaming a column means changing GetColumnValues, fetch
 * and, for the key, getKeyColumn together.
 */
package com.torneren.thirdpartysdk.nexo.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import com.zendeto.androidlelibrary.sqlite.SQLiteModel;

/**
 * A saved Nexo controller download (the encrypted JSON file). SQLite database model
 */
public final class SQLiteNexoModel extends SQLiteModel<SQLiteNexoModel> {

	private String DeviceName;
	private String JSONFilePath;
	private long LastSeen;
	private long TimeStamp;

	public String getDeviceName() {
		return DeviceName;
	}

	public void setDeviceName(String deviceName) {
		DeviceName = deviceName;
	}

	public String getJsonFilePath() {
		return JSONFilePath;
	}

	public void setJsonFilePath(String JSONFilePath) {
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
		// Id is not put here; the key column is only read back, in fetch, and set through the base
		// class's setId.
		final ContentValues values = new ContentValues();
		values.put("DeviceName", DeviceName);
		values.put("JSONFilePath", JSONFilePath);
		values.put("LastSeen", LastSeen);
		values.put("TimeStamp", TimeStamp);
		return values;
	}

	@Override
	protected String getTableName() {
		return "NexoDeviceData";
	}

	@Override
	protected String getKeyColumn() {
		return "Id";
	}

	@Override
	protected SQLiteNexoModel create() {
		return new SQLiteNexoModel();
	}

	@Override
	protected void fetch(SQLiteNexoModel entity, Cursor cursor) {
		// getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no such
		// column, so a query that leaves out any of these five columns fails here instead of
		// leaving fields at their defaults.
		entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
		entity.setDeviceName(cursor.getString(cursor.getColumnIndexOrThrow("DeviceName")));
		entity.setJsonFilePath(cursor.getString(cursor.getColumnIndexOrThrow("JSONFilePath")));
		entity.setLastSeen(cursor.getLong(cursor.getColumnIndexOrThrow("LastSeen")));
		entity.setTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow("TimeStamp")));
	}
}
