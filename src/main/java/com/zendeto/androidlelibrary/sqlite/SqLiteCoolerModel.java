/*
 * Maps rows of the Coolers table for SQLiteModel: GetColumnValues writes every column except Id,
 * and fetch reads each one back by name. TechnicalId and CoolerType have getters but no setters.
 * They get values only when fetch reads a row, and a model built in code writes them as NULL.
 */
package com.zendeto.androidlelibrary.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A cooler of a store with its controller and the smart device fitted to it.
 */
public class SqLiteCoolerModel extends SQLiteModel<SqLiteCoolerModel> {

	private String CoolerId;
	/**
	 * Store the cooler belongs to. It is an int, so an unset store is saved as 0.
	 */
	private int StoreId;
	private String TechnicalId;
	private String ControllerId;
	private String ControllerType;
	private String CoolerType;
	/**
	 * Unlike in SqLiteAssetDeviceModel, field names here match their column names, so each put and
	 * each fetch uses the field's own name.
	 */
	private String SmartDeviceMac;
	private String SmartDeviceSerial;
	private String TagType;

	public String getCoolerId() {
		return CoolerId;
	}

	public void setCoolerId(String coolerId) {
		CoolerId = coolerId;
	}

	public int getStoreId() {
		return StoreId;
	}

	public void setStoreId(int storeId) {
		StoreId = storeId;
	}

	public String getTechnicalId() {
		return TechnicalId;
	}

	public String getControllerId() {
		return ControllerId;
	}

	public void setControllerId(String controllerId) {
		ControllerId = controllerId;
	}

	public String getControllerType() {
		return ControllerType;
	}

	public void setControllerType(String controllerType) {
		ControllerType = controllerType;
	}

	public String getCoolerType() {
		return CoolerType;
	}

	public String getSmartDeviceMac() {
		return SmartDeviceMac;
	}

	public void setSmartDeviceMac(String smartDeviceMac) {
		SmartDeviceMac = smartDeviceMac;
	}

	public String getSmartDeviceSerial() {
		return SmartDeviceSerial;
	}

	public void setSmartDeviceSerial(String smartDeviceSerial) {
		SmartDeviceSerial = smartDeviceSerial;
	}

	public String getTagType() {
		return TagType;
	}

	public void setTagType(String tagType) {
		TagType = tagType;
	}

	@Override
	protected ContentValues GetColumnValues() {
		final ContentValues values = new ContentValues();
		values.put("CoolerId", CoolerId);
		values.put("StoreId", StoreId);
		// Written even when null, so an update over an existing row sets TechnicalId and
		// CoolerType to NULL unless this model was filled by fetch.
		values.put("TechnicalId", TechnicalId);
		values.put("ControllerId", ControllerId);
		values.put("ControllerType", ControllerType);
		values.put("CoolerType", CoolerType);
		values.put("SmartDeviceMac", SmartDeviceMac);
		values.put("SmartDeviceSerial", SmartDeviceSerial);
		values.put("TagType", TagType);
		return values;
	}

	@Override
	protected String getTableName() {
		return "Coolers";
	}

	@Override
	protected String getKeyColumn() {
		return "Id";
	}

	@Override
	protected SqLiteCoolerModel create() {
		return new SqLiteCoolerModel();
	}

	@Override
	protected void fetch(SqLiteCoolerModel entity, Cursor cursor) {
		// Id is copied so a model read here can be saved again under its key; SQLiteModel.save
		// then replaces that row.
		entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
		entity.CoolerId = cursor.getString(cursor.getColumnIndexOrThrow("CoolerId"));
		entity.StoreId = cursor.getInt(cursor.getColumnIndexOrThrow("StoreId"));
		entity.TechnicalId = cursor.getString(cursor.getColumnIndexOrThrow("TechnicalId"));
		entity.ControllerId = cursor.getString(cursor.getColumnIndexOrThrow("ControllerId"));
		entity.ControllerType = cursor.getString(cursor.getColumnIndexOrThrow("ControllerType"));
		entity.CoolerType = cursor.getString(cursor.getColumnIndexOrThrow("CoolerType"));
		entity.SmartDeviceMac = cursor.getString(cursor.getColumnIndexOrThrow("SmartDeviceMac"));
		entity.SmartDeviceSerial = cursor.getString(cursor.getColumnIndexOrThrow("SmartDeviceSerial"));
		// Last column read. Adding a column means adding it to the schema, to GetColumnValues and
		// here together.
		entity.TagType = cursor.getString(cursor.getColumnIndexOrThrow("TagType"));
	}
}
