/*
 * Maps one row of the DataUploadDownloadLog table to an object and back. Callers fill the fields
 * through the setters. GetColumnValues turns them into a column map keyed by literal column names.
 * fetch copies one cursor row, including the Id key, into a fresh instance that create makes. The
 * names used in GetColumnValues and in fetch must match the table, because fetch looks each one up
 * with getColumnIndexOrThrow, which throws IllegalArgumentException when the cursor lacks a
 * column.
 */
package com.zendeto.androidlelibrary.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Timing and size of a device data download and its upload (DataType 1 data, 2 image), waiting for upload.
 */
public class SqLiteDataUploadDownloadLog extends SQLiteModel<SqLiteDataUploadDownloadLog> {

	private String MacAddress;
	/**
	 * Has a setter but no getter. It is the only field written as an int; every other field goes
	 * in as a String, and fetch reads this one back with getInt.
	 */
	private int DataType;
	private String UploadStartTime;
	private String UploadFinishTime;
	/**
	 * Data lengths and record counts are held as Strings, not numbers, so any arithmetic on them
	 * needs a parse first. A null value here is stored as SQL NULL.
	 */
	private String UploadDataLength;
	private String UploadRecordCount;
	private String UploadFailureReason;
	private String DownloadStartTime;
	private String DownloadFinishTime;
	private String DownloadDataLength;
	private String DownloadRecordCount;
	private String DownloadFailureReason;

	public String getMacAddress() {
		return MacAddress;
	}

	public void setMacAddress(String macAddress) {
		MacAddress = macAddress;
	}

	public void setDataType(int dataType) {
		DataType = dataType;
	}

	public String getUploadStartTime() {
		return UploadStartTime;
	}

	public void setUploadStartTime(String uploadStartTime) {
		UploadStartTime = uploadStartTime;
	}

	public String getUploadFinishTime() {
		return UploadFinishTime;
	}

	public void setUploadFinishTime(String uploadFinishTime) {
		UploadFinishTime = uploadFinishTime;
	}

	public String getUploadDataLength() {
		return UploadDataLength;
	}

	public void setUploadDataLength(String uploadDataLength) {
		UploadDataLength = uploadDataLength;
	}

	public String getUploadRecordCount() {
		return UploadRecordCount;
	}

	public void setUploadRecordCount(String uploadRecordCount) {
		UploadRecordCount = uploadRecordCount;
	}

	public String getUploadFailureReason() {
		return UploadFailureReason;
	}

	public void setUploadFailureReason(String uploadFailureReason) {
		UploadFailureReason = uploadFailureReason;
	}

	public String getDownloadStartTime() {
		return DownloadStartTime;
	}

	public void setDownloadStartTime(String downloadStartTime) {
		DownloadStartTime = downloadStartTime;
	}

	public String getDownloadFinishTime() {
		return DownloadFinishTime;
	}

	public void setDownloadFinishTime(String downloadFinishTime) {
		DownloadFinishTime = downloadFinishTime;
	}

	public String getDownloadDataLength() {
		return DownloadDataLength;
	}

	public void setDownloadDataLength(String downloadDataLength) {
		DownloadDataLength = downloadDataLength;
	}

	public String getDownloadRecordCount() {
		return DownloadRecordCount;
	}

	public void setDownloadRecordCount(String downloadRecordCount) {
		DownloadRecordCount = downloadRecordCount;
	}

	public String getDownloadFailureReason() {
		return DownloadFailureReason;
	}

	public void setDownloadFailureReason(String downloadFailureReason) {
		DownloadFailureReason = downloadFailureReason;
	}

	@Override
	protected ContentValues GetColumnValues() {
		// Id is left out of this map, so the row's key is not taken from this object when the map
		// is used, although fetch does read Id back.
		final ContentValues values = new ContentValues();
		values.put("MacAddress", MacAddress);
		values.put("DataType", DataType);
		values.put("UploadStartTime", UploadStartTime);
		values.put("UploadFinishTime", UploadFinishTime);
		values.put("UploadDataLength", UploadDataLength);
		values.put("UploadRecordCount", UploadRecordCount);
		values.put("UploadFailureReason", UploadFailureReason);
		values.put("DownloadStartTime", DownloadStartTime);
		values.put("DownloadFinishTime", DownloadFinishTime);
		values.put("DownloadDataLength", DownloadDataLength);
		values.put("DownloadRecordCount", DownloadRecordCount);
		values.put("DownloadFailureReason", DownloadFailureReason);
		return values;
	}

	@Override
	protected String getTableName() {
		return "DataUploadDownloadLog";
	}

	@Override
	protected String getKeyColumn() {
		return "Id";
	}

	@Override
	protected SqLiteDataUploadDownloadLog create() {
		return new SqLiteDataUploadDownloadLog();
	}

	@Override
	protected void fetch(SqLiteDataUploadDownloadLog entity, Cursor cursor) {
		// setId is inherited, since no Id field is declared here. Every other column is copied
		// straight into entity's private fields, which the language allows because entity is of
		// this same class.
		entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
		entity.MacAddress = cursor.getString(cursor.getColumnIndexOrThrow("MacAddress"));
		entity.DataType = cursor.getInt(cursor.getColumnIndexOrThrow("DataType"));
		entity.UploadStartTime = cursor.getString(cursor.getColumnIndexOrThrow("UploadStartTime"));
		entity.UploadFinishTime = cursor.getString(cursor.getColumnIndexOrThrow("UploadFinishTime"));
		entity.UploadDataLength = cursor.getString(cursor.getColumnIndexOrThrow("UploadDataLength"));
		entity.UploadRecordCount = cursor.getString(cursor.getColumnIndexOrThrow("UploadRecordCount"));
		entity.UploadFailureReason = cursor.getString(cursor.getColumnIndexOrThrow("UploadFailureReason"));
		entity.DownloadStartTime = cursor.getString(cursor.getColumnIndexOrThrow("DownloadStartTime"));
		entity.DownloadFinishTime = cursor.getString(cursor.getColumnIndexOrThrow("DownloadFinishTime"));
		entity.DownloadDataLength = cursor.getString(cursor.getColumnIndexOrThrow("DownloadDataLength"));
		entity.DownloadRecordCount = cursor.getString(cursor.getColumnIndexOrThrow("DownloadRecordCount"));
		entity.DownloadFailureReason = cursor.getString(cursor.getColumnIndexOrThrow("DownloadFailureReason"));
	}
}
