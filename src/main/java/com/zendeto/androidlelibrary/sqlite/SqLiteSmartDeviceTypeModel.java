/*
 * Maps one row of the SmartDeviceType table to twenty fields and back. GetColumnValues writes the
 * twenty fields under column names, and fetch reads the same twenty plus Id from the cursor's
 * current row. Strings, ints and floats use the matching Cursor getters. The four capability flags
 * go in through the Boolean overload of ContentValues.put and come back through the getBoolean
 * helper. create gives an empty instance of this class, and getKeyColumn names Id as the key.
 */
package com.zendeto.androidlelibrary.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A smart device type with its hardware revision, latest firmware files and capabilities; Id is the server's type id.
 */
public class SqLiteSmartDeviceTypeModel extends SQLiteModel<SqLiteSmartDeviceTypeModel> {

	/**
	 * SmartDeviceTypeId is a separate column from Id: fetch reads both, but GetColumnValues writes
	 * only SmartDeviceTypeId.
	 */
	private int SmartDeviceTypeId;
	private String Name;
	private String Reference;
	private String SerialNumberPrefix;
	private int HwMajor;
	private int HwMinor;
	/**
	 * LatestFirmware and LatestSTMFirmware stay floats end to end: they are written through the
	 * Float overload of put and read back with getFloat.
	 */
	private float LatestFirmware;
	private float LatestSTMFirmware;
	/**
	 * The four file names are stored as plain strings; nothing here checks that they are set, and
	 * a null is written as SQL NULL.
	 */
	private String FileName;
	private String STMFileName;
	private String ZIPFileName;
	private String BootCodeFileName;
	/**
	 * The capability flags are primitive booleans, so a new instance starts with all four false
	 * until they are set or filled by fetch.
	 */
	private boolean HasVision;
	private boolean HasGPS;
	private boolean HasPowerSensor;
	private boolean HasCabinetHealth;
	/**
	 * MacAddressFrom and MacAddressTo are kept as strings; this class does no comparison or range
	 * check on them.
	 */
	private String MacAddressFrom;
	private String MacAddressTo;
	/**
	 * CreatedOn and ModifiedOn are strings as received; this class neither parses nor formats
	 * them.
	 */
	private String CreatedOn;
	private String ModifiedOn;

	public int getSmartDeviceTypeId() {
		return SmartDeviceTypeId;
	}

	public void setSmartDeviceTypeId(int smartDeviceTypeId) {
		SmartDeviceTypeId = smartDeviceTypeId;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getReference() {
		return Reference;
	}

	public void setReference(String reference) {
		Reference = reference;
	}

	public String getSerialNumberPrefix() {
		return SerialNumberPrefix;
	}

	public void setSerialNumberPrefix(String serialNumberPrefix) {
		SerialNumberPrefix = serialNumberPrefix;
	}

	public int getHwMajor() {
		return HwMajor;
	}

	public void setHwMajor(int hwMajor) {
		HwMajor = hwMajor;
	}

	public int getHwMinor() {
		return HwMinor;
	}

	public void setHwMinor(int hwMinor) {
		HwMinor = hwMinor;
	}

	public float getLatestFirmware() {
		return LatestFirmware;
	}

	public void setLatestFirmware(float latestFirmware) {
		LatestFirmware = latestFirmware;
	}

	public float getLatestSTMFirmware() {
		return LatestSTMFirmware;
	}

	public void setLatestSTMFirmware(float latestSTMFirmware) {
		LatestSTMFirmware = latestSTMFirmware;
	}

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		FileName = fileName;
	}

	public String getSTMFileName() {
		return STMFileName;
	}

	public void setSTMFileName(String sTMFileName) {
		STMFileName = sTMFileName;
	}

	public String getZIPFileName() {
		return ZIPFileName;
	}

	public void setZIPFileName(String zIPFileName) {
		ZIPFileName = zIPFileName;
	}

	public String getBootCodeFileName() {
		return BootCodeFileName;
	}

	public void setBootCodeFileName(String bootCodeFileName) {
		BootCodeFileName = bootCodeFileName;
	}

	public boolean getHasVision() {
		return HasVision;
	}

	public void setHasVision(boolean hasVision) {
		HasVision = hasVision;
	}

	public boolean getHasGPS() {
		return HasGPS;
	}

	public void setHasGPS(boolean hasGPS) {
		HasGPS = hasGPS;
	}

	public boolean getHasPowerSensor() {
		return HasPowerSensor;
	}

	public void setHasPowerSensor(boolean hasPowerSensor) {
		HasPowerSensor = hasPowerSensor;
	}

	public boolean getHasCabinetHealth() {
		return HasCabinetHealth;
	}

	public void setHasCabinetHealth(boolean hasCabinetHealth) {
		HasCabinetHealth = hasCabinetHealth;
	}

	public String getMacAddressFrom() {
		return MacAddressFrom;
	}

	public void setMacAddressFrom(String macAddressFrom) {
		MacAddressFrom = macAddressFrom;
	}

	public String getMacAddressTo() {
		return MacAddressTo;
	}

	public void setMacAddressTo(String macAddressTo) {
		MacAddressTo = macAddressTo;
	}

	public String getCreatedOn() {
		return CreatedOn;
	}

	public void setCreatedOn(String createdOn) {
		CreatedOn = createdOn;
	}

	public String getModifiedOn() {
		return ModifiedOn;
	}

	public void setModifiedOn(String modifiedOn) {
		ModifiedOn = modifiedOn;
	}

	@Override
	protected ContentValues GetColumnValues() {
		// Id is left out, so these values describe the row's data, not its key.
		final ContentValues values = new ContentValues();
		values.put("SmartDeviceTypeId", SmartDeviceTypeId);
		values.put("Name", Name);
		values.put("Reference", Reference);
		values.put("SerialNumberPrefix", SerialNumberPrefix);
		values.put("HwMajor", HwMajor);
		values.put("HwMinor", HwMinor);
		values.put("LatestFirmware", LatestFirmware);
		values.put("LatestSTMFirmware", LatestSTMFirmware);
		values.put("FileName", FileName);
		values.put("STMFileName", STMFileName);
		values.put("ZIPFileName", ZIPFileName);
		values.put("BootCodeFileName", BootCodeFileName);
		// Cursor has no boolean getter, so these four columns are written here as Boolean values
		// and read back in fetch through getBoolean rather than a direct cursor call.
		values.put("HasVision", HasVision);
		values.put("HasGPS", HasGPS);
		values.put("HasPowerSensor", HasPowerSensor);
		values.put("HasCabinetHealth", HasCabinetHealth);
		values.put("MacAddressFrom", MacAddressFrom);
		values.put("MacAddressTo", MacAddressTo);
		values.put("CreatedOn", CreatedOn);
		values.put("ModifiedOn", ModifiedOn);
		return values;
	}

	@Override
	protected String getTableName() {
		return "SmartDeviceType";
	}

	@Override
	protected String getKeyColumn() {
		return "Id";
	}

	@Override
	protected SqLiteSmartDeviceTypeModel create() {
		return new SqLiteSmartDeviceTypeModel();
	}

	@Override
	protected void fetch(SqLiteSmartDeviceTypeModel entity, Cursor cursor) {
		// Each column is found by name with getColumnIndexOrThrow, so a query that leaves out any
		// of these twenty-one columns fails with IllegalArgumentException instead of leaving a
		// field at its default.
		entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
		entity.SmartDeviceTypeId = cursor.getInt(cursor.getColumnIndexOrThrow("SmartDeviceTypeId"));
		entity.Name = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
		entity.Reference = cursor.getString(cursor.getColumnIndexOrThrow("Reference"));
		entity.SerialNumberPrefix = cursor.getString(cursor.getColumnIndexOrThrow("SerialNumberPrefix"));
		entity.HwMajor = cursor.getInt(cursor.getColumnIndexOrThrow("HwMajor"));
		entity.HwMinor = cursor.getInt(cursor.getColumnIndexOrThrow("HwMinor"));
		entity.LatestFirmware = cursor.getFloat(cursor.getColumnIndexOrThrow("LatestFirmware"));
		entity.LatestSTMFirmware = cursor.getFloat(cursor.getColumnIndexOrThrow("LatestSTMFirmware"));
		entity.FileName = cursor.getString(cursor.getColumnIndexOrThrow("FileName"));
		entity.STMFileName = cursor.getString(cursor.getColumnIndexOrThrow("STMFileName"));
		entity.ZIPFileName = cursor.getString(cursor.getColumnIndexOrThrow("ZIPFileName"));
		entity.BootCodeFileName = cursor.getString(cursor.getColumnIndexOrThrow("BootCodeFileName"));
		// getBoolean takes the cursor and the column name, unlike the index-based getters around
		// it.
		entity.HasVision = getBoolean(cursor, "HasVision");
		entity.HasGPS = getBoolean(cursor, "HasGPS");
		entity.HasPowerSensor = getBoolean(cursor, "HasPowerSensor");
		entity.HasCabinetHealth = getBoolean(cursor, "HasCabinetHealth");
		entity.MacAddressFrom = cursor.getString(cursor.getColumnIndexOrThrow("MacAddressFrom"));
		entity.MacAddressTo = cursor.getString(cursor.getColumnIndexOrThrow("MacAddressTo"));
		entity.CreatedOn = cursor.getString(cursor.getColumnIndexOrThrow("CreatedOn"));
		entity.ModifiedOn = cursor.getString(cursor.getColumnIndexOrThrow("ModifiedOn"));
	}
}
