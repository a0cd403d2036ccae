/*
 * Maps one row of the WhiteListDevice table to twenty-two data fields and back, and binds those
 * fields into a caller's prepared statement. GetColumnValues writes the twenty-two columns by
 * name, and fetch reads them plus Id from the cursor's current row. saveStatement fills 23
 * parameters by position and runs executeInsert. The two paths differ: the statement has a 22nd
 * parameter that no field feeds, and its indexes must follow the column order in the caller's SQL,
 * whereas the name-based methods do not depend on order.
 */
package com.zendeto.androidlelibrary.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/**
 * A device of the user's white list (its identity, beacon settings, SAS tokens and passwords).
 */
public class SqLiteWhiteListDeviceModel extends SQLiteModel<SqLiteWhiteListDeviceModel> {

	private int SmartDeviceId;
	private int SmartDeviceTypeId;
	private String SerialNumber;
	private String MacAddress;
	private String IBeaconUuid;
	private int IBeaconMajor;
	private int IBeaconMinor;
	private String EddystoneUid;
	private String EddystoneNameSpace;
	private String EddystoneURL;
	private String PrimarySASToken;
	private String SecondarySASToken;
	/**
	 * PasswordFlag and LastRecordEventTime have setters but no getters; their values come in
	 * through the setters or fetch and leave the object only through GetColumnValues and
	 * saveStatement.
	 */
	private int PasswordFlag;
	private String DefaultPassword;
	private String PasswordGroup1;
	private String PasswordGroup2;
	private String PasswordGroup3;
	private String PasswordGroup4;
	private String PasswordGroup5;
	/**
	 * CoolerId is a string that both save paths write, as SQL NULL when it is null.
	 */
	private String CoolerId;
	/**
	 * LastRecordEventTime is a string here, bound at parameter 21 and read with getString; this
	 * class does no time parsing.
	 */
	private String LastRecordEventTime;
	/**
	 * AccessToken is stored as given and written at parameter 23 in saveStatement.
	 */
	private String AccessToken;

	public int getSmartDeviceId() {
		return SmartDeviceId;
	}

	public void setSmartDeviceId(int smartDeviceId) {
		SmartDeviceId = smartDeviceId;
	}

	public int getSmartDeviceTypeId() {
		return SmartDeviceTypeId;
	}

	public void setSmartDeviceTypeId(int smartDeviceTypeId) {
		SmartDeviceTypeId = smartDeviceTypeId;
	}

	public String getSerialNumber() {
		return SerialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		SerialNumber = serialNumber;
	}

	public String getMacAddress() {
		return MacAddress;
	}

	public void setMacAddress(String macAddress) {
		MacAddress = macAddress;
	}

	public String getIBeaconUuid() {
		return IBeaconUuid;
	}

	public void setIBeaconUuid(String iBeaconUuid) {
		IBeaconUuid = iBeaconUuid;
	}

	public int getIBeaconMajor() {
		return IBeaconMajor;
	}

	public void setIBeaconMajor(int iBeaconMajor) {
		IBeaconMajor = iBeaconMajor;
	}

	public int getIBeaconMinor() {
		return IBeaconMinor;
	}

	public void setIBeaconMinor(int iBeaconMinor) {
		IBeaconMinor = iBeaconMinor;
	}

	public String getEddystoneUid() {
		return EddystoneUid;
	}

	public void setEddystoneUid(String eddystoneUid) {
		EddystoneUid = eddystoneUid;
	}

	public String getEddystoneNameSpace() {
		return EddystoneNameSpace;
	}

	public void setEddystoneNameSpace(String eddystoneNameSpace) {
		EddystoneNameSpace = eddystoneNameSpace;
	}

	public String getEddystoneURL() {
		return EddystoneURL;
	}

	public void setEddystoneURL(String eddystoneURL) {
		EddystoneURL = eddystoneURL;
	}

	public String getPrimarySASToken() {
		return PrimarySASToken;
	}

	public void setPrimarySASToken(String primarySASToken) {
		PrimarySASToken = primarySASToken;
	}

	public String getSecondrySASToken() {
		return SecondarySASToken;
	}

	public void setSecondrySASToken(String secondarySASToken) {
		SecondarySASToken = secondarySASToken;
	}

	public void setPasswordFlag(int passwordFlag) {
		PasswordFlag = passwordFlag;
	}

	public String getDefaultPassword() {
		return DefaultPassword;
	}

	public void setDefaultPassword(String defaultPassword) {
		DefaultPassword = defaultPassword;
	}

	public String getPasswordGroup1() {
		return PasswordGroup1;
	}

	public void setPasswordGroup1(String passwordGroup1) {
		PasswordGroup1 = passwordGroup1;
	}

	public String getPasswordGroup2() {
		return PasswordGroup2;
	}

	public void setPasswordGroup2(String passwordGroup2) {
		PasswordGroup2 = passwordGroup2;
	}

	public String getPasswordGroup3() {
		return PasswordGroup3;
	}

	public void setPasswordGroup3(String passwordGroup3) {
		PasswordGroup3 = passwordGroup3;
	}

	public String getPasswordGroup4() {
		return PasswordGroup4;
	}

	public void setPasswordGroup4(String passwordGroup4) {
		PasswordGroup4 = passwordGroup4;
	}

	public String getPasswordGroup5() {
		return PasswordGroup5;
	}

	public void setPasswordGroup5(String passwordGroup5) {
		PasswordGroup5 = passwordGroup5;
	}

	public String getCoolerId() {
		return CoolerId;
	}

	public void setCoolerId(String coolerId) {
		CoolerId = coolerId;
	}

	public void setLastRecordEventTime(String lastRecordEventTime) {
		LastRecordEventTime = lastRecordEventTime;
	}

	public String getAccessToken() {
		return AccessToken;
	}

	public void setAccessToken(String accessToken) {
		AccessToken = accessToken;
	}

	/**
	 * Binds this device to the caller's "INSERT OR REPLACE into WhiteListDevice (SmartDeviceId, ...,
	 * CoolerId, LastRecordEventTime, ShippingId, AccessToken)" statement and runs it.
	 */
	public long saveStatement(SQLiteStatement statement) {
		// Resetting every binding first means a statement reused for a list of devices starts each
		// device with all parameters null.
		statement.clearBindings();
		// This order is the contract with the caller's SQL. For example, SmartDeviceId 7 and type
		// 2 go to placeholders 1 and 2, so reordering columns in the SQL without reordering these
		// calls writes values into the wrong columns.
		statement.bindLong(1, SmartDeviceId);
		statement.bindLong(2, SmartDeviceTypeId);
		bind(statement, 3, SerialNumber);
		bind(statement, 4, MacAddress);
		bind(statement, 5, IBeaconUuid);
		statement.bindLong(6, IBeaconMajor);
		statement.bindLong(7, IBeaconMinor);
		bind(statement, 8, EddystoneUid);
		bind(statement, 9, EddystoneNameSpace);
		bind(statement, 10, EddystoneURL);
		bind(statement, 11, PrimarySASToken);
		bind(statement, 12, SecondarySASToken);
		// PasswordFlag is an int bound as a long, unlike the string passwords around it that go
		// through bind.
		statement.bindLong(13, PasswordFlag);
		bind(statement, 14, DefaultPassword);
		bind(statement, 15, PasswordGroup1);
		bind(statement, 16, PasswordGroup2);
		bind(statement, 17, PasswordGroup3);
		bind(statement, 18, PasswordGroup4);
		bind(statement, 19, PasswordGroup5);
		bind(statement, 20, CoolerId);
		bind(statement, 21, LastRecordEventTime);
		// Parameter 22 has no backing field and is always bound to NULL; with INSERT OR REPLACE, a
		// replaced row holds NULL there afterwards.
		statement.bindNull(22);
		// AccessToken comes after the null parameter, so its index is 23, not 22.
		bind(statement, 23, AccessToken);
		// executeInsert returns the inserted row's id, or -1 on failure; the caller keeps the
		// statement and decides when to close it.
		return statement.executeInsert();
	}

	/**
	 * Null handling matches SqLiteUnassignedDeviceModel's binder: bindString throws
	 * IllegalArgumentException on null, so null values go to bindNull instead.
	 */
	private static void bind(SQLiteStatement statement, int index, String value) {
		if (value == null) {
			statement.bindNull(index);
		} else {
			statement.bindString(index, value);
		}
	}

	@Override
	protected ContentValues GetColumnValues() {
		// Twenty-two keys, one per data field, each matching a column that fetch reads back; Id is
		// not written.
		final ContentValues values = new ContentValues();
		values.put("SmartDeviceId", SmartDeviceId);
		values.put("SmartDeviceTypeId", SmartDeviceTypeId);
		values.put("SerialNumber", SerialNumber);
		values.put("MacAddress", MacAddress);
		values.put("IBeaconUuid", IBeaconUuid);
		values.put("IBeaconMajor", IBeaconMajor);
		values.put("IBeaconMinor", IBeaconMinor);
		values.put("EddystoneUid", EddystoneUid);
		values.put("EddystoneNameSpace", EddystoneNameSpace);
		values.put("EddystoneURL", EddystoneURL);
		values.put("PrimarySASToken", PrimarySASToken);
		values.put("SecondarySASToken", SecondarySASToken);
		values.put("PasswordFlag", PasswordFlag);
		values.put("DefaultPassword", DefaultPassword);
		values.put("PasswordGroup1", PasswordGroup1);
		values.put("PasswordGroup2", PasswordGroup2);
		values.put("PasswordGroup3", PasswordGroup3);
		values.put("PasswordGroup4", PasswordGroup4);
		values.put("PasswordGroup5", PasswordGroup5);
		values.put("CoolerId", CoolerId);
		values.put("LastRecordEventTime", LastRecordEventTime);
		values.put("AccessToken", AccessToken);
		return values;
	}

	@Override
	protected String getTableName() {
		return "WhiteListDevice";
	}

	@Override
	protected String getKeyColumn() {
		return "Id";
	}

	@Override
	protected SqLiteWhiteListDeviceModel create() {
		return new SqLiteWhiteListDeviceModel();
	}

	@Override
	protected void fetch(SqLiteWhiteListDeviceModel entity, Cursor cursor) {
		// The cursor must already sit on a row; each of the twenty-three columns is found by name,
		// and any one missing from the query makes getColumnIndexOrThrow throw
		// IllegalArgumentException.
		entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
		entity.SmartDeviceId = cursor.getInt(cursor.getColumnIndexOrThrow("SmartDeviceId"));
		entity.SmartDeviceTypeId = cursor.getInt(cursor.getColumnIndexOrThrow("SmartDeviceTypeId"));
		entity.SerialNumber = cursor.getString(cursor.getColumnIndexOrThrow("SerialNumber"));
		entity.MacAddress = cursor.getString(cursor.getColumnIndexOrThrow("MacAddress"));
		entity.IBeaconUuid = cursor.getString(cursor.getColumnIndexOrThrow("IBeaconUuid"));
		entity.IBeaconMajor = cursor.getInt(cursor.getColumnIndexOrThrow("IBeaconMajor"));
		entity.IBeaconMinor = cursor.getInt(cursor.getColumnIndexOrThrow("IBeaconMinor"));
		entity.EddystoneUid = cursor.getString(cursor.getColumnIndexOrThrow("EddystoneUid"));
		entity.EddystoneNameSpace = cursor.getString(cursor.getColumnIndexOrThrow("EddystoneNameSpace"));
		entity.EddystoneURL = cursor.getString(cursor.getColumnIndexOrThrow("EddystoneURL"));
		entity.PrimarySASToken = cursor.getString(cursor.getColumnIndexOrThrow("PrimarySASToken"));
		entity.SecondarySASToken = cursor.getString(cursor.getColumnIndexOrThrow("SecondarySASToken"));
		// PasswordFlag is read back as an int, mirroring the long binding in saveStatement.
		entity.PasswordFlag = cursor.getInt(cursor.getColumnIndexOrThrow("PasswordFlag"));
		entity.DefaultPassword = cursor.getString(cursor.getColumnIndexOrThrow("DefaultPassword"));
		entity.PasswordGroup1 = cursor.getString(cursor.getColumnIndexOrThrow("PasswordGroup1"));
		entity.PasswordGroup2 = cursor.getString(cursor.getColumnIndexOrThrow("PasswordGroup2"));
		entity.PasswordGroup3 = cursor.getString(cursor.getColumnIndexOrThrow("PasswordGroup3"));
		entity.PasswordGroup4 = cursor.getString(cursor.getColumnIndexOrThrow("PasswordGroup4"));
		entity.PasswordGroup5 = cursor.getString(cursor.getColumnIndexOrThrow("PasswordGroup5"));
		entity.CoolerId = cursor.getString(cursor.getColumnIndexOrThrow("CoolerId"));
		entity.LastRecordEventTime = cursor.getString(cursor.getColumnIndexOrThrow("LastRecordEventTime"));
		entity.AccessToken = cursor.getString(cursor.getColumnIndexOrThrow("AccessToken"));
	}
}
