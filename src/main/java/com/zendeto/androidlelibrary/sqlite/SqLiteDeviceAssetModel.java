/*
 * Maps a DeviceAsset row, which pairs an asset serial number with a smart device serial number.
 * GetColumnValues writes the two serials under their column names, and fetch reads them back
 * together with the Id key.
 */
package com.zendeto.androidlelibrary.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A device installed on an asset, waiting for upload.
 */
public class SqLiteDeviceAssetModel extends SQLiteModel<SqLiteDeviceAssetModel> {

	private String AssetSerialNo;
	private String SmartDeviceSerialNo;

	public String getAssetSerialNo() {
		return AssetSerialNo;
	}

	public void setAssetSerialNo(String assetSerialNo) {
		AssetSerialNo = assetSerialNo;
	}

	public String getSmartDeviceSerialNo() {
		return SmartDeviceSerialNo;
	}

	public void setSmartDeviceSerialNo(String smartDeviceSerialNo) {
		SmartDeviceSerialNo = smartDeviceSerialNo;
	}

	@Override
	protected ContentValues GetColumnValues() {
		// Id is not in the map; only the two serial columns are written, and a null serial is
		// stored as SQL NULL.
		final ContentValues values = new ContentValues();
		values.put("AssetSerialNo", AssetSerialNo);
		values.put("SmartDeviceSerialNo", SmartDeviceSerialNo);
		return values;
	}

	@Override
	protected String getTableName() {
		return "DeviceAsset";
	}

	@Override
	protected String getKeyColumn() {
		return "Id";
	}

	@Override
	protected SqLiteDeviceAssetModel create() {
		return new SqLiteDeviceAssetModel();
	}

	@Override
	protected void fetch(SqLiteDeviceAssetModel entity, Cursor cursor) {
		// getColumnIndexOrThrow throws IllegalArgumentException if the query behind cursor did not
		// select Id or either serial column.
		entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
		entity.AssetSerialNo = cursor.getString(cursor.getColumnIndexOrThrow("AssetSerialNo"));
		entity.SmartDeviceSerialNo = cursor.getString(cursor.getColumnIndexOrThrow("SmartDeviceSerialNo"));
	}
}
