/*
 * Maps a DeviceCommand row: the server's command ids, the target MAC address, a Value string, the
 * command bytes as a blob, and the run outcome. Besides the usual GetColumnValues and fetch pair,
 * it queries its table directly. getMAXSmartDeviceCommandId reads the largest stored server id,
 * and updateRecord rewrites rows found by server id rather than by the Id key.
 * SmartDeviceCommandId is therefore what ties a command sent again to its stored row.
 */
package com.zendeto.androidlelibrary.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

/**
 * A remote command for a device (server command id, target MAC, command bytes) and, once run, its result.
 * ExecutedAt 0 means not run yet.
 */
public class SqLiteDeviceCommand extends SQLiteModel<SqLiteDeviceCommand> {

	private int SmartDeviceCommandId;
	private int SmartDeviceTypeCommandId;
	private String MacAddress;
	private String Value;
	private byte[] CommandBytes;
	private long ExecutedAt;
	private boolean IsSuccess;
	private String Result;
	private int ModifiedByUserId;

	public int getSmartDeviceCommandId() {
		return SmartDeviceCommandId;
	}

	public void setSmartDeviceCommandId(int smartDeviceCommandId) {
		SmartDeviceCommandId = smartDeviceCommandId;
	}

	public int getSmartDeviceTypeCommandId() {
		return SmartDeviceTypeCommandId;
	}

	public void setSmartDeviceTypeCommandId(int smartDeviceTypeCommandId) {
		SmartDeviceTypeCommandId = smartDeviceTypeCommandId;
	}

	public String getMacAddress() {
		return MacAddress;
	}

	public void setMacAddress(String macAddress) {
		MacAddress = macAddress;
	}

	public String getValue() {
		return Value;
	}

	public void setValue(String value) {
		Value = value;
	}

	public byte[] getCommandBytes() {
		return CommandBytes;
	}

	public void setCommandBytes(byte[] commandBytes) {
		CommandBytes = commandBytes;
	}

	public long getExecutedAt() {
		return ExecutedAt;
	}

	public void setExecutedAt(long executedAt) {
		ExecutedAt = executedAt;
	}

	public boolean getIsSuccess() {
		return IsSuccess;
	}

	public void setIsSuccess(boolean isSuccess) {
		IsSuccess = isSuccess;
	}

	public String getResult() {
		return Result;
	}

	public void setResult(String result) {
		Result = result;
	}

	public int getModifiedByUserId() {
		return ModifiedByUserId;
	}

	public void setModifiedByUserId(int modifiedByUserId) {
		ModifiedByUserId = modifiedByUserId;
	}

	/**
	 * Kept in memory only: true when the command came down again for a row that is already stored.
	 */
	private boolean DBRecordUpdate;

	public boolean isDBRecordUpdate() {
		return DBRecordUpdate;
	}

	public void setDBRecordUpdate(boolean DBRecordUpdate) {
		this.DBRecordUpdate = DBRecordUpdate;
	}

	public void setModifiedByUserId(String modifiedByUserId) {
		// Parses the user id from text. null or "" gives 0, since TextUtils.isEmpty covers both,
		// and "42" gives 42. Any other text that is not a plain int, such as " " or "12a", makes
		// Integer.parseInt throw NumberFormatException.
		ModifiedByUserId = TextUtils.isEmpty(modifiedByUserId) ? 0 : Integer.parseInt(modifiedByUserId);
	}

	/**
	 * The highest server command id stored, 0 when there is none.
	 */
	public int getMAXSmartDeviceCommandId(Context context) {
		// MAX without GROUP BY returns exactly one row even on an empty table, and that row holds
		// NULL. So moveToFirst is true in that case, and the result is whatever getInt returns for
		// NULL, not the else branch.
		Cursor cursor = getDatabase(context).rawQuery("SELECT MAX(SmartDeviceCommandId) FROM DeviceCommand", null);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			// Closing in finally releases the cursor even when moveToFirst or getInt throws.
			cursor.close();
		}
	}

	/**
	 * Writes a command sent again by the server into its stored row: the target and the command
	 * bytes change, while the execution time and result of the stored row stay.
	 */
	public int updateRecord(Context context, int smartDeviceCommandId) {
		// Only these three columns are written. SmartDeviceTypeCommandId, Value and the Id key
		// keep their stored values, and ModifiedByUserId is replaced along with the target and the
		// bytes.
		ContentValues values = new ContentValues();
		values.put("MacAddress", MacAddress);
		values.put("CommandBytes", CommandBytes);
		values.put("ModifiedByUserId", ModifiedByUserId);
		// Rows are matched on the smartDeviceCommandId argument, not on this object's own
		// SmartDeviceCommandId or Id. The return value is the count of rows changed: 0 when no row
		// has that id, and more than 1 if several rows share it.
		return getDatabase(context).update(getTableName(), values, "SmartDeviceCommandId = ?", new String[]{Integer.toString(smartDeviceCommandId)});
	}

	@Override
	protected ContentValues GetColumnValues() {
		final ContentValues values = new ContentValues();
		values.put("SmartDeviceCommandId", SmartDeviceCommandId);
		values.put("SmartDeviceTypeCommandId", SmartDeviceTypeCommandId);
		values.put("MacAddress", MacAddress);
		values.put("Value", Value);
		values.put("CommandBytes", CommandBytes);
		values.put("ExecutedAt", ExecutedAt);
		// The boolean goes in as a Boolean value, which SQLite keeps as 1 or 0; fetch turns it
		// back into a boolean through getBoolean.
		values.put("IsSuccess", IsSuccess);
		values.put("Result", Result);
		values.put("ModifiedByUserId", ModifiedByUserId);
		return values;
	}

	@Override
	protected String getTableName() {
		return "DeviceCommand";
	}

	@Override
	protected String getKeyColumn() {
		return "Id";
	}

	@Override
	protected SqLiteDeviceCommand create() {
		return new SqLiteDeviceCommand();
	}

	@Override
	protected void fetch(SqLiteDeviceCommand entity, Cursor cursor) {
		entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
		entity.SmartDeviceCommandId = cursor.getInt(cursor.getColumnIndexOrThrow("SmartDeviceCommandId"));
		entity.SmartDeviceTypeCommandId = cursor.getInt(cursor.getColumnIndexOrThrow("SmartDeviceTypeCommandId"));
		entity.MacAddress = cursor.getString(cursor.getColumnIndexOrThrow("MacAddress"));
		entity.Value = cursor.getString(cursor.getColumnIndexOrThrow("Value"));
		entity.CommandBytes = cursor.getBlob(cursor.getColumnIndexOrThrow("CommandBytes"));
		entity.ExecutedAt = cursor.getLong(cursor.getColumnIndexOrThrow("ExecutedAt"));
		entity.IsSuccess = getBoolean(cursor, "IsSuccess");
		entity.Result = cursor.getString(cursor.getColumnIndexOrThrow("Result"));
		entity.ModifiedByUserId = cursor.getInt(cursor.getColumnIndexOrThrow("ModifiedByUserId"));
	}
}
