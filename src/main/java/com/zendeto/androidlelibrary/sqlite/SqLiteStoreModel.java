/*
 * Maps one row of the Location table to a store and back. StoreId is both a data field and the key
 * column, so fetch fills the Id from the same StoreId column it also reads into the StoreId field.
 */
package com.zendeto.androidlelibrary.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A store (outlet); StoreId is the key.
 */
public class SqLiteStoreModel extends SQLiteModel<SqLiteStoreModel> {

	private int StoreId;
	private String StoreName;
	private String StoreOutletCode;
	private String Address;

	public int getStoreId() {
		return StoreId;
	}

	public void setStoreId(int storeId) {
		StoreId = storeId;
	}

	public String getStoreName() {
		return StoreName;
	}

	public void setStoreName(String storeName) {
		StoreName = storeName;
	}

	public String getStoreOutletCode() {
		return StoreOutletCode;
	}

	public void setStoreOutletCode(String storeOutletCode) {
		StoreOutletCode = storeOutletCode;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	@Override
	protected ContentValues GetColumnValues() {
		final ContentValues values = new ContentValues();
		// The key column is among the written values, so the caller sets the row's key through
		// setStoreId.
		values.put("StoreId", StoreId);
		values.put("StoreName", StoreName);
		values.put("StoreOutletCode", StoreOutletCode);
		values.put("Address", Address);
		return values;
	}

	@Override
	protected String getTableName() {
		return "Location";
	}

	@Override
	protected String getKeyColumn() {
		return "StoreId";
	}

	@Override
	protected SqLiteStoreModel create() {
		return new SqLiteStoreModel();
	}

	@Override
	protected void fetch(SqLiteStoreModel entity, Cursor cursor) {
		// The one StoreId column is read as a long for setId and as an int for the field, so for
		// StoreId 42 the id and the field both hold 42.
		entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("StoreId")));
		entity.StoreId = cursor.getInt(cursor.getColumnIndexOrThrow("StoreId"));
		entity.StoreName = cursor.getString(cursor.getColumnIndexOrThrow("StoreName"));
		entity.StoreOutletCode = cursor.getString(cursor.getColumnIndexOrThrow("StoreOutletCode"));
		entity.Address = cursor.getString(cursor.getColumnIndexOrThrow("Address"));
	}
}
