/*
 * Maps a DeviceData row that holds a MAC address and a blob of raw bytes. Saving writes only those
 * two columns, while fetch also reads the five Download* columns. The download log is therefore
 * read-only through this class, which has getters but no setters for it.
 */
package com.zendeto.androidlelibrary.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Raw event data downloaded from a device, kept until it is uploaded.
 * The Download* columns hold the download log that goes up with it.
 */
public class SqLiteDeviceData extends SQLiteModel<SqLiteDeviceData> {

	private String MacAddress;
	private byte[] Data;
	/**
	 * These defaults, "0" for times, lengths and counts and "" for the failure reason, are what
	 * the getters return on an object built here that was never loaded by fetch.
	 */
	private String DownloadStartTime = "0";
	private String DownloadFinishTime = "0";
	private String DownloadFailureReason = "";
	private String DownloadDataLength = "0";
	private String DownloadRecordCount = "0";

	public String getMacAddress() {
		return MacAddress;
	}

	public void setMacAddress(String macAddress) {
		MacAddress = macAddress;
	}

	public byte[] getData() {
		return Data;
	}

	public void setData(byte[] data) {
		Data = data;
	}

	public String getDownloadStartTime() {
		return DownloadStartTime;
	}

	public String getDownloadFinishTime() {
		return DownloadFinishTime;
	}

	public String getDownloadFailureReason() {
		return DownloadFailureReason;
	}

	public String getDownloadDataLength() {
		return DownloadDataLength;
	}

	public String getDownloadRecordCount() {
		return DownloadRecordCount;
	}

	@Override
	protected ContentValues GetColumnValues() {
		// The Download* fields and Id are left out, so using this map never writes them, whatever
		// they hold.
		final ContentValues values = new ContentValues();
		values.put("MacAddress", MacAddress);
		values.put("Data", Data);
		return values;
	}

	@Override
	protected String getTableName() {
		return "DeviceData";
	}

	@Override
	protected String getKeyColumn() {
		return "Id";
	}

	@Override
	protected SqLiteDeviceData create() {
		return new SqLiteDeviceData();
	}

	@Override
	protected void fetch(SqLiteDeviceData entity, Cursor cursor) {
		entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
		entity.MacAddress = cursor.getString(cursor.getColumnIndexOrThrow("MacAddress"));
		entity.Data = cursor.getBlob(cursor.getColumnIndexOrThrow("Data"));
		// fetch overwrites each default with the stored column, so after loading, the getters
		// report the table's values rather than the field initialisers.
		entity.DownloadStartTime = cursor.getString(cursor.getColumnIndexOrThrow("DownloadStartTime"));
		entity.DownloadFinishTime = cursor.getString(cursor.getColumnIndexOrThrow("DownloadFinishTime"));
		entity.DownloadFailureReason = cursor.getString(cursor.getColumnIndexOrThrow("DownloadFailureReason"));
		entity.DownloadDataLength = cursor.getString(cursor.getColumnIndexOrThrow("DownloadDataLength"));
		entity.DownloadRecordCount = cursor.getString(cursor.getColumnIndexOrThrow("DownloadRecordCount"));
	}
}
