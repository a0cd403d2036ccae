/*
 * Builds and shares one SQLite database file for the library. The first call to
 * getWritableDatabaseInstance creates the singleton helper, and SQLiteOpenHelper runs onCreate,
 * which executes every statement in CREATE_TABLES, only when the file does not yet exist. Later
 * calls return the same open connection until onDestroy closes it and drops the helper; the next
 * call then builds a fresh one. Static access is synchronized on the class, so concurrent callers
 * cannot build two helpers.
 */
package com.zendeto.androidlelibrary.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The library's local database. One helper and one open connection are shared by every model
 * and by the callers that run their own SQL, so a transaction begun on the instance returned by
 * {@link #getWritableDatabaseInstance(Context)} also covers the models' writes.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	/**
	 * File name under the app's databases directory. Changing it makes the library open a new,
	 * empty file with fresh tables and leave the old data behind.
	 */
	private static final String DATABASE_NAME = "SmartDevice.db";
	/**
	 * Passed to SQLiteOpenHelper. A stored file with a lower version makes it call onUpgrade, and
	 * one with a higher version makes it call onDowngrade, before the database is returned.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * The single helper, read and replaced only inside the synchronized static methods, so every
	 * caller sees the same object.
	 */
	private static SQLiteHelper instance;

	/**
	 * One CREATE statement per table the models and the callers' SQL use. Tables whose rows are
	 * counted through sqlite_sequence (FGAssociationOverview) use AUTOINCREMENT keys.
	 */
	private static final String[] CREATE_TABLES = {
			"CREATE TABLE WhiteListDevice (Id INTEGER PRIMARY KEY AUTOINCREMENT, SmartDeviceId INTEGER UNIQUE, SmartDeviceTypeId INTEGER, SerialNumber TEXT, MacAddress TEXT, IBeaconUuid TEXT, IBeaconMajor INTEGER, IBeaconMinor INTEGER, EddystoneUid TEXT, EddystoneNameSpace TEXT, EddystoneURL TEXT, PrimarySASToken TEXT, SecondarySASToken TEXT, PasswordFlag INTEGER, DefaultPassword TEXT, PasswordGroup1 TEXT, PasswordGroup2 TEXT, PasswordGroup3 TEXT, PasswordGroup4 TEXT, PasswordGroup5 TEXT, CoolerId TEXT, LastRecordEventTime TEXT, ShippingId TEXT, AccessToken TEXT)",
			"CREATE TABLE UnassignedDevice (Id INTEGER PRIMARY KEY AUTOINCREMENT, SmartDeviceId INTEGER UNIQUE, SmartDeviceTypeId INTEGER, SerialNumber TEXT, MacAddress TEXT, IBeaconUuid TEXT, IBeaconMajor INTEGER, IBeaconMinor INTEGER, EddystoneUid TEXT, EddystoneNameSpace TEXT, EddystoneURL TEXT, PrimarySASToken TEXT, SecondarySASToken TEXT, UserId TEXT, DefaultPassword TEXT, PasswordGroup1 TEXT, PasswordGroup2 TEXT, PasswordGroup3 TEXT, PasswordGroup4 TEXT, PasswordGroup5 TEXT, LastRecordEventTime TEXT, ShippingId TEXT, AccessToken TEXT, StaticMac TEXT)",
			"CREATE TABLE SmartDeviceType (Id INTEGER PRIMARY KEY, SmartDeviceTypeId INTEGER, Name TEXT, Reference TEXT, SerialNumberPrefix TEXT, HwMajor INTEGER, HwMinor INTEGER, LatestFirmware REAL, LatestSTMFirmware REAL, FileName TEXT, STMFileName TEXT, ZIPFileName TEXT, BootCodeFileName TEXT, HasVision INTEGER, HasGPS INTEGER, HasPowerSensor INTEGER, HasCabinetHealth INTEGER, MacAddressFrom TEXT, MacAddressTo TEXT, CreatedOn TEXT, ModifiedOn TEXT)",
			"CREATE TABLE SmartDeviceTypeConfig (Id INTEGER PRIMARY KEY AUTOINCREMENT, SmartDeviceTypeId INTEGER, SmartDeviceType TEXT, Client TEXT, ClientId INTEGER, Configuration TEXT, HwMajor INTEGER, HwMinor INTEGER, LatestFirmware REAL, Reference TEXT, SerialNumberPrefix TEXT)",
			"CREATE TABLE SmartDeviceFirmwareDetails (DeviceMacAddress TEXT PRIMARY KEY, FirmwareVersion TEXT, StmFirmwareVersion TEXT)",
			"CREATE TABLE DeviceCommand (Id INTEGER PRIMARY KEY AUTOINCREMENT, SmartDeviceCommandId INTEGER, SmartDeviceTypeCommandId INTEGER, MacAddress TEXT, Value TEXT, CommandBytes BLOB, ExecutedAt INTEGER, IsSuccess INTEGER, Result TEXT, ModifiedByUserId INTEGER)",
			"CREATE TABLE DeviceData (Id INTEGER PRIMARY KEY AUTOINCREMENT, MacAddress TEXT, Data BLOB, DownloadStartTime TEXT DEFAULT '0', DownloadFinishTime TEXT DEFAULT '0', DownloadFailureReason TEXT DEFAULT '', DownloadDataLength TEXT DEFAULT '0', DownloadRecordCount TEXT DEFAULT '0')",
			"CREATE TABLE LocalImage (Id INTEGER PRIMARY KEY AUTOINCREMENT, MacAddress TEXT, Image BLOB, DownloadStartTime TEXT DEFAULT '0', DownloadFinishTime TEXT DEFAULT '0', DownloadFailureReason TEXT DEFAULT '', DownloadDataLength TEXT DEFAULT '0', DownloadRecordCount TEXT DEFAULT '0')",
			"CREATE TABLE UserGpsLocation (Id INTEGER PRIMARY KEY AUTOINCREMENT, Data BLOB)",
			"CREATE TABLE SmartDevicePing (Id INTEGER PRIMARY KEY AUTOINCREMENT, DeviceMacAddress TEXT, Data BLOB, AdvertisementInfo INTEGER, BatteryLevel INTEGER, FirmwareVersion REAL, RSSI INTEGER, Latitude REAL, Longitude REAL, Accuracy REAL, FirstSeen INTEGER, LastSeen INTEGER)",
			"CREATE TABLE DataUploadDownloadLog (Id INTEGER PRIMARY KEY AUTOINCREMENT, MacAddress TEXT, DataType INTEGER, UploadStartTime TEXT, UploadFinishTime TEXT, UploadDataLength TEXT, UploadRecordCount TEXT, UploadFailureReason TEXT, DownloadStartTime TEXT, DownloadFinishTime TEXT, DownloadDataLength TEXT, DownloadRecordCount TEXT, DownloadFailureReason TEXT)",
			"CREATE TABLE AssignedDevice (Id INTEGER PRIMARY KEY AUTOINCREMENT, CoolerId TEXT, MacAddress TEXT, StoreId INTEGER, SmartDeviceId INTEGER, AssociatedOn TEXT)",
			"CREATE TABLE SuccessAssociatedDevice (Id INTEGER PRIMARY KEY AUTOINCREMENT, CoolerId TEXT, MacAddress TEXT, StoreId INTEGER, SmartDeviceId INTEGER, AssociatedOn TEXT, Response TEXT, SuccessDateTime TEXT)",
			"CREATE TABLE FailAssignedDevice (Id INTEGER PRIMARY KEY AUTOINCREMENT, CoolerId TEXT, MacAddress TEXT, StoreId INTEGER, SmartDeviceId INTEGER, AssociatedOn TEXT, Response TEXT, FailDateTime TEXT)",
			"CREATE TABLE QCInformation (Id INTEGER PRIMARY KEY AUTOINCREMENT, BTSN TEXT, CoolerSN TEXT, MacAddress TEXT, AssociatedClient TEXT, AssociatedCoolerSN TEXT, AssociatedSmartDeviceSN TEXT, SelectedClient TEXT, ErrorType INTEGER, Message TEXT, QCType INTEGER, QCDate TEXT, QCDateTime TEXT, BrivotecCheck INTEGER, CoolerCheck INTEGER, GMC5Check INTEGER, SDCheck INTEGER)",
			"CREATE TABLE Location (StoreId INTEGER PRIMARY KEY, StoreName TEXT, StoreOutletCode TEXT, Address TEXT)",
			"CREATE TABLE Coolers (Id INTEGER PRIMARY KEY AUTOINCREMENT, CoolerId TEXT, StoreId INTEGER, TechnicalId TEXT, ControllerId TEXT, ControllerType TEXT, CoolerType TEXT, SmartDeviceMac TEXT, SmartDeviceSerial TEXT, TagType TEXT)",
			"CREATE TABLE AssetDevice (Id INTEGER PRIMARY KEY AUTOINCREMENT, AssetId INTEGER, AssetType TEXT, SerialNumber TEXT, TagNumber TEXT, Latitude REAL, Longitude REAL, Location TEXT, Street TEXT, Street2 TEXT, Street3 TEXT, State TEXT, City TEXT, Country TEXT, SmartDeviceType TEXT, SmartDeviceSerialNumber TEXT, GatewayType TEXT, GatewaySerialNumber TEXT)",
			"CREATE TABLE DeviceAsset (Id INTEGER PRIMARY KEY AUTOINCREMENT, AssetSerialNo TEXT, SmartDeviceSerialNo TEXT)",
			"CREATE TABLE FactorySetup (Id INTEGER PRIMARY KEY AUTOINCREMENT, SerialNumber INTEGER, RoomTemperature REAL, RoomHumidity REAL, RoomLight REAL, RetrievedTemperature REAL, RetrievedHumidity REAL, RetrievedLight REAL)",
			"CREATE TABLE Asset (Id INTEGER PRIMARY KEY AUTOINCREMENT, SerialNumber TEXT, MacAddress TEXT, Password TEXT)",
			"CREATE TABLE WellingtonDeviceData (Id INTEGER PRIMARY KEY AUTOINCREMENT, DeviceMacAddress TEXT, JSONFilePath TEXT, LastSeen INTEGER, TimeStamp INTEGER)",
			"CREATE TABLE NexoDeviceData (Id INTEGER PRIMARY KEY AUTOINCREMENT, DeviceName TEXT, JSONFilePath TEXT, LastSeen INTEGER, TimeStamp INTEGER)",
			"CREATE TABLE DordelixDeviceData (Id INTEGER PRIMARY KEY AUTOINCREMENT, DeviceName TEXT, JSONFilePath TEXT, LastSeen INTEGER, TimeStamp INTEGER)"
	};

	/**
	 * Private, so the helper can only be built through getWritableDatabaseInstance. The null
	 * cursor factory gives the platform's default cursors.
	 */
	private SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The shared writable database; the helper is built on the application context at the
	 * first call and after {@link #onDestroy()}.
	 */
	public static synchronized SQLiteDatabase getWritableDatabaseInstance(Context context) {
		// Lazy creation: the first call, or the first call after onDestroy, builds the helper. The
		// context passed to later calls is ignored.
		if (instance == null) {
			// The application context is kept rather than the caller's, so a long-lived static
			// helper does not hold on to an activity or service that has ended.
			instance = new SQLiteHelper(context.getApplicationContext());
		}
		// SQLiteOpenHelper caches the opened database, so repeated calls return the same
		// connection and a transaction begun on it covers every model's writes. On first use,
		// opening may create the file and run onCreate.
		return instance.getWritableDatabase();
	}

	/**
	 * Closes the shared connection; the next call to getWritableDatabaseInstance opens a new one.
	 */
	public static synchronized void onDestroy() {
		// A second call finds null and does nothing, so calling it twice is harmless.
		if (instance != null) {
			// Closing the helper closes its open database, so a SQLiteDatabase handed out earlier
			// must not be used afterwards; callers must fetch a new one.
			instance.close();
			instance = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Statements run in array order. The platform runs onCreate inside a transaction, so if
		// one statement throws, none of the tables are kept and creation is tried again on the
		// next open.
		for (String sql : CREATE_TABLES) {
			db.execSQL(sql);
		}
	}

	/**
	 * The body is empty, so a version change leaves the existing tables as they are. Tables or
	 * columns added to CREATE_TABLES reach only freshly created files.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
