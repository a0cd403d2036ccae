/*
 * Maps a QCInformation row that records one QC check: scanned and associated serial numbers,
 * clients, error type and message, QC type, day, time and four check flags. GetColumnValues and
 * fetch move the fields through the table, where QcType, Date and DateTime sit in the QCType,
 * QCDate and QCDateTime columns. Two helpers run caller-supplied SQL. getErrorCountList reads
 * grouped counts into FrigoQCOverviewChildModel objects, and getQCInformation returns whole rows
 * as these objects.
 */
package com.zendeto.androidlelibrary.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import java.util.ArrayList;
import java.util.List;

/**
 * The result of one QC check: serial numbers, error type and message, QC type and day (QCDate) and time.
 */
public class SqLiteQCInfoModel extends SQLiteModel<SqLiteQCInfoModel> {

	private String BTSN;
	private String CoolerSN;
	private String MacAddress;
	private String AssociatedClient;
	private String AssociatedCoolerSN;
	private String AssociatedSmartDeviceSN;
	private String SelectedClient;
	private int ErrorType;
	private String Message;
	/**
	 * QcType, Date and DateTime are stored under QCType, QCDate and QCDateTime, so SQL written
	 * against this table must use those column names, not these field names.
	 */
	private int QcType;
	private String Date;
	private String DateTime;
	/**
	 * These four flags are stored as 1 or 0 through put(Boolean). Only CoolerCheck and SDCheck
	 * have getters; BrivotecCheck and GMC5Check can be set but not read from the object.
	 */
	private boolean BrivotecCheck;
	private boolean CoolerCheck;
	private boolean GMC5Check;
	private boolean SDCheck;

	public String getBTSN() {
		return BTSN;
	}

	public void setBTSN(String btsn) {
		BTSN = btsn;
	}

	public String getCoolerSN() {
		return CoolerSN;
	}

	public void setCoolerSN(String coolerSN) {
		CoolerSN = coolerSN;
	}

	public String getMacAddress() {
		return MacAddress;
	}

	public void setMacAddress(String macAddress) {
		MacAddress = macAddress;
	}

	public void setAssociatedClient(String associatedClient) {
		AssociatedClient = associatedClient;
	}

	public String getAssociatedCoolerSN() {
		return AssociatedCoolerSN;
	}

	public void setAssociatedCoolerSN(String associatedCoolerSN) {
		AssociatedCoolerSN = associatedCoolerSN;
	}

	public String getAssociatedSmartDeviceSN() {
		return AssociatedSmartDeviceSN;
	}

	public void setAssociatedSmartDeviceSN(String associatedSmartDeviceSN) {
		AssociatedSmartDeviceSN = associatedSmartDeviceSN;
	}

	public void setSelectedClient(String selectedClient) {
		SelectedClient = selectedClient;
	}

	public int getErrorType() {
		return ErrorType;
	}

	public void setErrorType(int errorType) {
		ErrorType = errorType;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public int getQcType() {
		return QcType;
	}

	public void setQcType(int qcType) {
		QcType = qcType;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}

	public String getDateTime() {
		return DateTime;
	}

	public void setDateTime(String dateTime) {
		DateTime = dateTime;
	}

	public void setBrivotecCheck(boolean brivotecCheck) {
		BrivotecCheck = brivotecCheck;
	}

	public boolean getCoolerCheck() {
		return CoolerCheck;
	}

	public void setCoolerCheck(boolean coolerCheck) {
		CoolerCheck = coolerCheck;
	}

	public void setGMC5Check(boolean gMC5Check) {
		GMC5Check = gMC5Check;
	}

	public boolean getSDCheck() {
		return SDCheck;
	}

	public void setSDCheck(boolean sDCheck) {
		SDCheck = sDCheck;
	}

	/**
	 * Runs the caller's "SELECT COUNT(Id), ErrorType ... Group By ErrorType" query: one entry per
	 * error type with its row count.
	 */
	public List<FrigoQCOverviewChildModel> getErrorCountList(Context context, String query) {
		// An empty query result gives an empty list, never null.
		List<FrigoQCOverviewChildModel> counts = new ArrayList<FrigoQCOverviewChildModel>();
		Cursor cursor = getDatabase(context).rawQuery(query, null);
		try {
			while (cursor.moveToNext()) {
				// Reads by position and passes column 0, then column 1, to the constructor. With
				// the query shape above, the count comes first and the error type second. For
				// example, result rows (5, 2) and (3, 7) give two entries, built as (5, 2) and (3,
				// 7).
				counts.add(new FrigoQCOverviewChildModel(cursor.getInt(0), cursor.getInt(1)));
			}
		} finally {
			// Closing in finally releases the cursor even when a read throws part way; in that
			// case no list is returned.
			cursor.close();
		}
		return counts;
	}

	/**
	 * Runs the caller's query over QCInformation rows.
	 */
	public List<SqLiteQCInfoModel> getQCInformation(Context context, String query) {
		// The SQL goes through unchanged with no bound arguments, so any filter must already be in
		// the text.
		return rawList(context, query);
	}

	@Override
	protected ContentValues GetColumnValues() {
		// Id is not written; all sixteen other columns are, with null Strings stored as SQL NULL.
		final ContentValues values = new ContentValues();
		values.put("BTSN", BTSN);
		values.put("CoolerSN", CoolerSN);
		values.put("MacAddress", MacAddress);
		values.put("AssociatedClient", AssociatedClient);
		values.put("AssociatedCoolerSN", AssociatedCoolerSN);
		values.put("AssociatedSmartDeviceSN", AssociatedSmartDeviceSN);
		values.put("SelectedClient", SelectedClient);
		values.put("ErrorType", ErrorType);
		values.put("Message", Message);
		values.put("QCType", QcType);
		values.put("QCDate", Date);
		values.put("QCDateTime", DateTime);
		values.put("BrivotecCheck", BrivotecCheck);
		values.put("CoolerCheck", CoolerCheck);
		values.put("GMC5Check", GMC5Check);
		values.put("SDCheck", SDCheck);
		return values;
	}

	@Override
	protected String getTableName() {
		return "QCInformation";
	}

	@Override
	protected String getKeyColumn() {
		return "Id";
	}

	@Override
	protected SqLiteQCInfoModel create() {
		return new SqLiteQCInfoModel();
	}

	@Override
	protected void fetch(SqLiteQCInfoModel entity, Cursor cursor) {
		// A cursor given to fetch must carry all seventeen columns read here, Id included, or
		// getColumnIndexOrThrow throws IllegalArgumentException.
		entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
		entity.BTSN = cursor.getString(cursor.getColumnIndexOrThrow("BTSN"));
		entity.CoolerSN = cursor.getString(cursor.getColumnIndexOrThrow("CoolerSN"));
		entity.MacAddress = cursor.getString(cursor.getColumnIndexOrThrow("MacAddress"));
		entity.AssociatedClient = cursor.getString(cursor.getColumnIndexOrThrow("AssociatedClient"));
		entity.AssociatedCoolerSN = cursor.getString(cursor.getColumnIndexOrThrow("AssociatedCoolerSN"));
		entity.AssociatedSmartDeviceSN = cursor.getString(cursor.getColumnIndexOrThrow("AssociatedSmartDeviceSN"));
		entity.SelectedClient = cursor.getString(cursor.getColumnIndexOrThrow("SelectedClient"));
		entity.ErrorType = cursor.getInt(cursor.getColumnIndexOrThrow("ErrorType"));
		entity.Message = cursor.getString(cursor.getColumnIndexOrThrow("Message"));
		entity.QcType = cursor.getInt(cursor.getColumnIndexOrThrow("QCType"));
		// QCDate and QCDateTime are read back into Date and DateTime, the reverse of
		// GetColumnValues. Renaming either side alone makes getColumnIndexOrThrow throw.
		entity.Date = cursor.getString(cursor.getColumnIndexOrThrow("QCDate"));
		entity.DateTime = cursor.getString(cursor.getColumnIndexOrThrow("QCDateTime"));
		entity.BrivotecCheck = getBoolean(cursor, "BrivotecCheck");
		entity.CoolerCheck = getBoolean(cursor, "CoolerCheck");
		entity.GMC5Check = getBoolean(cursor, "GMC5Check");
		entity.SDCheck = getBoolean(cursor, "SDCheck");
	}
}
