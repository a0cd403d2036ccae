/*
 * Maps one row of the AssetDevice table to fields and back for the shared SQLiteModel machinery.
 * GetColumnValues gives every column except Id, which SQLiteModel.save adds when the id is set.
 * fetch fills a fresh model from the cursor position that SQLiteModel.read has moved to. Columns
 * are looked up by name, so both methods must stay in step with the CREATE statement in
 * SQLiteHelper.
 */
package com.zendeto.androidlelibrary.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * An asset of the user with its place and the smart device and gateway fitted to it.
 */
public class SqLiteAssetDeviceModel extends SQLiteModel<SqLiteAssetDeviceModel> {

	/**
	 * External asset number, stored in the INTEGER column AssetId and distinct from the row key Id
	 * kept by SQLiteModel.
	 */
	private int AssetId;
	private String AssetType;
	private String SerialNumber;
	private String TagNumber;
	/**
	 * Coordinates are doubles stored in REAL columns. An asset never given them is written as 0.0,
	 * 0.0 rather than NULL.
	 */
	private double Latitude;
	private double Longitude;
	private String Location;
	private String Street;
	private String Street2;
	private String Street3;
	private String State;
	private String City;
	private String Country;
	private String SmartDeviceType;
	/**
	 * Two field names differ from their columns: SmartDeviceSerial and GatewaySerial are stored as
	 * SmartDeviceSerialNumber and GatewaySerialNumber.
	 */
	private String SmartDeviceSerial;
	private String GatewayType;
	private String GatewaySerial;

	public int getAssetId() {
		return AssetId;
	}

	public void setAssetId(int assetId) {
		AssetId = assetId;
	}

	public String getAssetType() {
		return AssetType;
	}

	public void setAssetType(String assetType) {
		AssetType = assetType;
	}

	public String getSerialNumber() {
		return SerialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		SerialNumber = serialNumber;
	}

	public String getTagNumber() {
		return TagNumber;
	}

	public void setTagNumber(String tagNumber) {
		TagNumber = tagNumber;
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

	public String getLocation() {
		return Location;
	}

	public void setLocation(String location) {
		Location = location;
	}

	public String getStreet() {
		return Street;
	}

	public void setStreet(String street) {
		Street = street;
	}

	public String getStreet2() {
		return Street2;
	}

	public void setStreet2(String street2) {
		Street2 = street2;
	}

	public String getStreet3() {
		return Street3;
	}

	public void setStreet3(String street3) {
		Street3 = street3;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getCountry() {
		return Country;
	}

	public void setCountry(String country) {
		Country = country;
	}

	public String getSmartDeviceType() {
		return SmartDeviceType;
	}

	public void setSmartDeviceType(String smartDeviceType) {
		SmartDeviceType = smartDeviceType;
	}

	public String getSmartDeviceSerial() {
		return SmartDeviceSerial;
	}

	public void setSmartDeviceSerial(String smartDeviceSerial) {
		SmartDeviceSerial = smartDeviceSerial;
	}

	public String getGatewayType() {
		return GatewayType;
	}

	public void setGatewayType(String gatewayType) {
		GatewayType = gatewayType;
	}

	public String getGatewaySerial() {
		return GatewaySerial;
	}

	public void setGatewaySerial(String gatewaySerial) {
		GatewaySerial = gatewaySerial;
	}

	@Override
	protected ContentValues GetColumnValues() {
		// A new ContentValues is built per call, so SQLiteModel.save can add the Id key to it
		// without affecting later writes.
		final ContentValues values = new ContentValues();
		// Primitive fields are always put, so an unset AssetId is saved as 0. String fields left
		// null are put as SQL NULL.
		values.put("AssetId", AssetId);
		values.put("AssetType", AssetType);
		values.put("SerialNumber", SerialNumber);
		values.put("TagNumber", TagNumber);
		values.put("Latitude", Latitude);
		values.put("Longitude", Longitude);
		values.put("Location", Location);
		values.put("Street", Street);
		values.put("Street2", Street2);
		values.put("Street3", Street3);
		values.put("State", State);
		values.put("City", City);
		values.put("Country", Country);
		values.put("SmartDeviceType", SmartDeviceType);
		// The column name here, not the field name, must match SQLiteHelper's schema; a mismatch
		// makes the insert fail at runtime.
		values.put("SmartDeviceSerialNumber", SmartDeviceSerial);
		values.put("GatewayType", GatewayType);
		values.put("GatewaySerialNumber", GatewaySerial);
		return values;
	}

	@Override
	protected String getTableName() {
		return "AssetDevice";
	}

	@Override
	protected String getKeyColumn() {
		return "Id";
	}

	@Override
	protected SqLiteAssetDeviceModel create() {
		return new SqLiteAssetDeviceModel();
	}

	@Override
	protected void fetch(SqLiteAssetDeviceModel entity, Cursor cursor) {
		// Id comes from the cursor, so a model read back can be updated or deleted by key through
		// SQLiteModel.
		entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
		// Direct field writes on the other instance are allowed because it is the same class.
		// fetch fills the passed entity, not this.
		entity.AssetId = cursor.getInt(cursor.getColumnIndexOrThrow("AssetId"));
		entity.AssetType = cursor.getString(cursor.getColumnIndexOrThrow("AssetType"));
		entity.SerialNumber = cursor.getString(cursor.getColumnIndexOrThrow("SerialNumber"));
		entity.TagNumber = cursor.getString(cursor.getColumnIndexOrThrow("TagNumber"));
		entity.Latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("Latitude"));
		entity.Longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("Longitude"));
		entity.Location = cursor.getString(cursor.getColumnIndexOrThrow("Location"));
		entity.Street = cursor.getString(cursor.getColumnIndexOrThrow("Street"));
		entity.Street2 = cursor.getString(cursor.getColumnIndexOrThrow("Street2"));
		entity.Street3 = cursor.getString(cursor.getColumnIndexOrThrow("Street3"));
		entity.State = cursor.getString(cursor.getColumnIndexOrThrow("State"));
		entity.City = cursor.getString(cursor.getColumnIndexOrThrow("City"));
		entity.Country = cursor.getString(cursor.getColumnIndexOrThrow("Country"));
		entity.SmartDeviceType = cursor.getString(cursor.getColumnIndexOrThrow("SmartDeviceType"));
		entity.SmartDeviceSerial = cursor.getString(cursor.getColumnIndexOrThrow("SmartDeviceSerialNumber"));
		entity.GatewayType = cursor.getString(cursor.getColumnIndexOrThrow("GatewayType"));
		// getColumnIndexOrThrow throws IllegalArgumentException if the query left this column out.
		// A custom query passed to rawList must therefore select every column read here.
		entity.GatewaySerial = cursor.getString(cursor.getColumnIndexOrThrow("GatewaySerialNumber"));
	}
}
