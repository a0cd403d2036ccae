/*
 * Maps rows of the Asset table (a serial number, MAC address and password per row) through
 * SQLiteModel, and adds a bulk reset of the password column.
 */
package com.zendeto.androidlelibrary.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * An asset device with its password.
 */
public class SqLiteAssetModel extends SQLiteModel<SqLiteAssetModel> {

	private String SerialNumber;
	private String MacAddress;
	private String Password;

	/**
	 * Clears the stored password of every asset.
	 */
	public static void clearPasswords(Context context) {
		// putNull makes the update write SQL NULL, not an empty string.
		ContentValues values = new ContentValues();
		values.putNull("Password");
		// A null where clause updates every row of Asset. The rows themselves stay, and the
		// returned row count is ignored.
		SQLiteHelper.getWritableDatabaseInstance(context).update("Asset", values, null, null);
	}

	@Override
	protected ContentValues GetColumnValues() {
		final ContentValues values = new ContentValues();
		// Id is left out so that SQLiteModel.save can add it only when this model already has a
		// key.
		values.put("SerialNumber", SerialNumber);
		values.put("MacAddress", MacAddress);
		values.put("Password", Password);
		return values;
	}

	@Override
	protected String getTableName() {
		return "Asset";
	}

	@Override
	protected String getKeyColumn() {
		return "Id";
	}

	@Override
	protected SqLiteAssetModel create() {
		return new SqLiteAssetModel();
	}

	@Override
	protected void fetch(SqLiteAssetModel entity, Cursor cursor) {
		entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
		entity.SerialNumber = cursor.getString(cursor.getColumnIndexOrThrow("SerialNumber"));
		entity.MacAddress = cursor.getString(cursor.getColumnIndexOrThrow("MacAddress"));
		entity.Password = cursor.getString(cursor.getColumnIndexOrThrow("Password"));
	}
}
