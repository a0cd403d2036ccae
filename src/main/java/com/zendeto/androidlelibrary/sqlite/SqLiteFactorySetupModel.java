/*
 * Maps a FactorySetup row that pairs a device serial number with three room readings and the same
 * three readings retrieved from the device. Callers set every field through setters.
 * GetColumnValues writes all seven columns, and fetch reads them back together with the Id key.
 * Only the serial number has a getter, so outside code cannot read the readings from the object
 * itself.
 */
package com.zendeto.androidlelibrary.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One factory setup of a device: its serial number, the room readings and the readings taken from the device.
 */
public class SqLiteFactorySetupModel extends SQLiteModel<SqLiteFactorySetupModel> {

	/**
	 * This is an int, unlike the String serial numbers kept in the other tables here, so a serial
	 * with letters or leading zeros cannot be held.
	 */
	private int SerialNumber;
	/**
	 * Readings are floats, written with put(Float) and read with getFloat, so they keep only float
	 * precision; 21.37, for example, comes back as the nearest float.
	 */
	private float RoomTemperature;
	private float RoomHumidity;
	private float RoomLight;
	private float RetrievedTemperature;
	private float RetrievedHumidity;
	private float RetrievedLight;

	public int getSerialNumber() {
		return SerialNumber;
	}

	public void setSerialNumber(int serialNumber) {
		SerialNumber = serialNumber;
	}

	public void setRoomTemperature(float roomTemperature) {
		RoomTemperature = roomTemperature;
	}

	public void setRoomHumidity(float roomHumidity) {
		RoomHumidity = roomHumidity;
	}

	public void setRoomLight(float roomLight) {
		RoomLight = roomLight;
	}

	public void setRetrievedTemperature(float retrievedTemperature) {
		RetrievedTemperature = retrievedTemperature;
	}

	public void setRetrievedHumidity(float retrievedHumidity) {
		RetrievedHumidity = retrievedHumidity;
	}

	public void setRetrievedLight(float retrievedLight) {
		RetrievedLight = retrievedLight;
	}

	@Override
	protected ContentValues GetColumnValues() {
		// All seven fields are written under columns of the same names; Id is not, so the key is
		// not taken from this object.
		final ContentValues values = new ContentValues();
		values.put("SerialNumber", SerialNumber);
		values.put("RoomTemperature", RoomTemperature);
		values.put("RoomHumidity", RoomHumidity);
		values.put("RoomLight", RoomLight);
		values.put("RetrievedTemperature", RetrievedTemperature);
		values.put("RetrievedHumidity", RetrievedHumidity);
		values.put("RetrievedLight", RetrievedLight);
		return values;
	}

	@Override
	protected String getTableName() {
		return "FactorySetup";
	}

	@Override
	protected String getKeyColumn() {
		return "Id";
	}

	@Override
	protected SqLiteFactorySetupModel create() {
		return new SqLiteFactorySetupModel();
	}

	@Override
	protected void fetch(SqLiteFactorySetupModel entity, Cursor cursor) {
		entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
		// A cursor given to fetch must carry all eight columns named here, Id included, or
		// getColumnIndexOrThrow throws IllegalArgumentException.
		entity.SerialNumber = cursor.getInt(cursor.getColumnIndexOrThrow("SerialNumber"));
		entity.RoomTemperature = cursor.getFloat(cursor.getColumnIndexOrThrow("RoomTemperature"));
		entity.RoomHumidity = cursor.getFloat(cursor.getColumnIndexOrThrow("RoomHumidity"));
		entity.RoomLight = cursor.getFloat(cursor.getColumnIndexOrThrow("RoomLight"));
		entity.RetrievedTemperature = cursor.getFloat(cursor.getColumnIndexOrThrow("RetrievedTemperature"));
		entity.RetrievedHumidity = cursor.getFloat(cursor.getColumnIndexOrThrow("RetrievedHumidity"));
		entity.RetrievedLight = cursor.getFloat(cursor.getColumnIndexOrThrow("RetrievedLight"));
	}
}
