/*
 * Maps one row of the UserGpsLocation table to a single Data blob and back: GetColumnValues writes
 * only Data, and fetch reads Data with getBlob and the Id key for setId.
 */
package com.zendeto.androidlelibrary.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A packed user location record waiting for upload.
 */
public class SqLiteUserGpsLocation extends SQLiteModel<SqLiteUserGpsLocation> {

	/**
	 * The bytes are stored and returned as given; nothing here decodes them.
	 */
	private byte[] Data;

	public byte[] getData() {
		return Data;
	}

	public void setData(byte[] data) {
		Data = data;
	}

	@Override
	protected ContentValues GetColumnValues() {
		final ContentValues values = new ContentValues();
		values.put("Data", Data);
		return values;
	}

	@Override
	protected String getTableName() {
		return "UserGpsLocation";
	}

	@Override
	protected String getKeyColumn() {
		return "Id";
	}

	@Override
	protected SqLiteUserGpsLocation create() {
		return new SqLiteUserGpsLocation();
	}

	@Override
	protected void fetch(SqLiteUserGpsLocation entity, Cursor cursor) {
		entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
		entity.Data = cursor.getBlob(cursor.getColumnIndexOrThrow("Data"));
	}
}
