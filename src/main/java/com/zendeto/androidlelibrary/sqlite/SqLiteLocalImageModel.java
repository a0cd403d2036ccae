/*
 * Maps a LocalImage row that holds a MAC address and the image as a blob. Saving writes only those
 * two columns, while fetch also reads the five Download* columns. The download log is therefore
 * read-only through this class, which has getters but no setters for it.
 */
package com.zendeto.androidlelibrary.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * An image downloaded from a device, kept until it is uploaded.
 * The Download* columns hold the download log that goes up with it.
 */
public class SqLiteLocalImageModel extends SQLiteModel<SqLiteLocalImageModel> {

	private String MacAddress;
	private byte[] Image;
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

	public byte[] getImage() {
		return Image;
	}

	public void setImage(byte[] image) {
		Image = image;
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
		values.put("Image", Image);
		return values;
	}

	@Override
	protected String getTableName() {
		return "LocalImage";
	}

	@Override
	protected String getKeyColumn() {
		return "Id";
	}

	@Override
	protected SqLiteLocalImageModel create() {
		return new SqLiteLocalImageModel();
	}

	@Override
	protected void fetch(SqLiteLocalImageModel entity, Cursor cursor) {
		entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
		entity.MacAddress = cursor.getString(cursor.getColumnIndexOrThrow("MacAddress"));
		entity.Image = cursor.getBlob(cursor.getColumnIndexOrThrow("Image"));
		// fetch overwrites each default with the stored column, so after loading, the getters
		// report the table's values rather than the field initialisers.
		entity.DownloadStartTime = cursor.getString(cursor.getColumnIndexOrThrow("DownloadStartTime"));
		entity.DownloadFinishTime = cursor.getString(cursor.getColumnIndexOrThrow("DownloadFinishTime"));
		entity.DownloadFailureReason = cursor.getString(cursor.getColumnIndexOrThrow("DownloadFailureReason"));
		entity.DownloadDataLength = cursor.getString(cursor.getColumnIndexOrThrow("DownloadDataLength"));
		entity.DownloadRecordCount = cursor.getString(cursor.getColumnIndexOrThrow("DownloadRecordCount"));
	}
}
