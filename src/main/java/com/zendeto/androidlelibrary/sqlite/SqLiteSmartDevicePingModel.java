/*
 * Maps one row of the SmartDevicePing table to fields and back. GetColumnValues turns the eleven
 * data fields into a ContentValues keyed by column name. fetch copies the same eleven columns plus
 * Id from the cursor's current row into a given instance. create returns an empty instance of this
 * class, and getTableName and getKeyColumn name the table and its Id key. The column names in the
 * two mapping methods must stay identical, because a name missing from the query makes
 * getColumnIndexOrThrow throw IllegalArgumentException in fetch.
 */
package com.zendeto.androidlelibrary.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A device seen in a scan (signal, battery, firmware, place and first/last seen, in seconds), waiting for upload.
 */
public class SqLiteSmartDevicePingModel extends SQLiteModel<SqLiteSmartDevicePingModel> {

	private String DeviceMacAddress;
	/**
	 * Raw bytes are stored as a blob through the byte[] overload of ContentValues.put and read
	 * back with getBlob.
	 */
	private byte[] Data;
	private int AdvertisementInfo;
	private int BatteryLevel;
	private double FirmwareVersion;
	private int RSSI;
	private double Latitude;
	private double Longitude;
	private double Accuracy;
	/**
	 * FirstSeen and LastSeen stay longs end to end: they are written through the Long overload of
	 * put and read back with getLong, so they are never cut to 32 bits.
	 */
	private long FirstSeen;
	private long LastSeen;

	public String getDeviceMacAddress() {
		return DeviceMacAddress;
	}

	public void setDeviceMacAddress(String deviceMacAddress) {
		DeviceMacAddress = deviceMacAddress;
	}

	public byte[] getData() {
		return Data;
	}

	public void setData(byte[] data) {
		Data = data;
	}

	public int getAdvertisementInfo() {
		return AdvertisementInfo;
	}

	public void setAdvertisementInfo(int advertisementInfo) {
		AdvertisementInfo = advertisementInfo;
	}

	public int getBatteryLevel() {
		return BatteryLevel;
	}

	public void setBatteryLevel(int batteryLevel) {
		BatteryLevel = batteryLevel;
	}

	public double getFirmwareVersion() {
		return FirmwareVersion;
	}

	public void setFirmwareVersion(double firmwareVersion) {
		FirmwareVersion = firmwareVersion;
	}

	public int getRSSI() {
		return RSSI;
	}

	public void setRSSI(int rssi) {
		RSSI = rssi;
	}

	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public double getLongitude() {
		return Longitude;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	public double getAccuracy() {
		return Accuracy;
	}

	public void setAccuracy(double accuracy) {
		Accuracy = accuracy;
	}

	public long getFirstSeen() {
		return FirstSeen;
	}

	public void setFirstSeen(long firstSeen) {
		FirstSeen = firstSeen;
	}

	public long getLastSeen() {
		return LastSeen;
	}

	public void setLastSeen(long lastSeen) {
		LastSeen = lastSeen;
	}

	@Override
	protected ContentValues GetColumnValues() {
		// Id is not among the values written; the row's Id is only read back in fetch.
		final ContentValues values = new ContentValues();
		values.put("DeviceMacAddress", DeviceMacAddress);
		values.put("Data", Data);
		values.put("AdvertisementInfo", AdvertisementInfo);
		values.put("BatteryLevel", BatteryLevel);
		values.put("FirmwareVersion", FirmwareVersion);
		values.put("RSSI", RSSI);
		values.put("Latitude", Latitude);
		values.put("Longitude", Longitude);
		values.put("Accuracy", Accuracy);
		values.put("FirstSeen", FirstSeen);
		values.put("LastSeen", LastSeen);
		return values;
	}

	@Override
	protected String getTableName() {
		return "SmartDevicePing";
	}

	@Override
	protected String getKeyColumn() {
		return "Id";
	}

	@Override
	protected SqLiteSmartDevicePingModel create() {
		return new SqLiteSmartDevicePingModel();
	}

	@Override
	protected void fetch(SqLiteSmartDevicePingModel entity, Cursor cursor) {
		// fetch reads only the cursor's current row, so the caller must position the cursor first;
		// each column is looked up by name, so the column order in the query does not matter.
		entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
		entity.DeviceMacAddress = cursor.getString(cursor.getColumnIndexOrThrow("DeviceMacAddress"));
		entity.Data = cursor.getBlob(cursor.getColumnIndexOrThrow("Data"));
		entity.AdvertisementInfo = cursor.getInt(cursor.getColumnIndexOrThrow("AdvertisementInfo"));
		entity.BatteryLevel = cursor.getInt(cursor.getColumnIndexOrThrow("BatteryLevel"));
		entity.FirmwareVersion = cursor.getDouble(cursor.getColumnIndexOrThrow("FirmwareVersion"));
		entity.RSSI = cursor.getInt(cursor.getColumnIndexOrThrow("RSSI"));
		entity.Latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("Latitude"));
		entity.Longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("Longitude"));
		entity.Accuracy = cursor.getDouble(cursor.getColumnIndexOrThrow("Accuracy"));
		entity.FirstSeen = cursor.getLong(cursor.getColumnIndexOrThrow("FirstSeen"));
		entity.LastSeen = cursor.getLong(cursor.getColumnIndexOrThrow("LastSeen"));
	}
}
