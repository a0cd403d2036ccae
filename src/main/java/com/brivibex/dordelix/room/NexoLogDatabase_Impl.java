/*
 * Creates, checks, opens and empties a SQLite schema of fifteen tables, and hands out fifteen DAO
 * objects that are each built lazily once and constructed with this database. Opening follows a
 * fixed path. createOpenHelper wraps a RoomOpenHelper delegate at schema version 3 in a
 * SupportSQLiteOpenHelper made by the configured factory. The delegate's createAllTables,
 * validateMigration, onCreate and onOpen then run when that helper first opens the file. onOpen
 * stores the live connection and prepares the invalidation tracker, whose table list from
 * createInvalidationTracker names the same tables the delegate creates. All DAO getters share this
 * object's monitor as their lock, and clearAllTables must run off the main thread.
 */
package com.brivibex.dordelix.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.brivibex.dordelix.room.dao.CloudCallDao;
import com.brivibex.dordelix.room.dao.CloudCallDao_Impl;
import com.brivibex.dordelix.room.dao.CloudConnectionErrorDao;
import com.brivibex.dordelix.room.dao.CloudConnectionErrorDao_Impl;
import com.brivibex.dordelix.room.dao.CloudResponseDao;
import com.brivibex.dordelix.room.dao.CloudResponseDao_Impl;
import com.brivibex.dordelix.room.dao.DeviceOperationDao;
import com.brivibex.dordelix.room.dao.DeviceOperationDao_Impl;
import com.brivibex.dordelix.room.dao.DordelixDeviceDiscoveredDao;
import com.brivibex.dordelix.room.dao.DordelixDeviceDiscoveredDao_Impl;
import com.brivibex.dordelix.room.dao.ExceptionLogDao;
import com.brivibex.dordelix.room.dao.ExceptionLogDao_Impl;
import com.brivibex.dordelix.room.dao.MergedMultiPacketResponseDao;
import com.brivibex.dordelix.room.dao.MergedMultiPacketResponseDao_Impl;
import com.brivibex.dordelix.room.dao.MissingPacketsInfoDao;
import com.brivibex.dordelix.room.dao.MissingPacketsInfoDao_Impl;
import com.brivibex.dordelix.room.dao.MultiPacketInfoDao;
import com.brivibex.dordelix.room.dao.MultiPacketInfoDao_Impl;
import com.brivibex.dordelix.room.dao.NexoDeviceDiscoveredDao;
import com.brivibex.dordelix.room.dao.NexoDeviceDiscoveredDao_Impl;
import com.brivibex.dordelix.room.dao.NexoDeviceMacChangedDao;
import com.brivibex.dordelix.room.dao.NexoDeviceMacChangedDao_Impl;
import com.brivibex.dordelix.room.dao.ReceivedPacketDao;
import com.brivibex.dordelix.room.dao.ReceivedPacketDao_Impl;
import com.brivibex.dordelix.room.dao.ReceivedUnrequiredPacketDao;
import com.brivibex.dordelix.room.dao.ReceivedUnrequiredPacketDao_Impl;
import com.brivibex.dordelix.room.dao.SendingDataDao;
import com.brivibex.dordelix.room.dao.SendingDataDao_Impl;
import com.brivibex.dordelix.room.dao.UITraceDao;
import com.brivibex.dordelix.room.dao.UITraceDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * One instance owns one open helper and, through the fields below, at most one object of each DAO
 * type. Every DAO is constructed with this instance as its argument.
 */
@SuppressWarnings("unchecked")
public final class NexoLogDatabase_Impl extends NexoLogDatabase {
  /**
   * Stays null until cloudCallDao() first runs. Here and in every field below, volatile makes the
   * unlocked null check in a getter see an object only after its constructor has finished on
   * another thread. Without it, a reader could observe a half-built DAO.
   */
  private volatile CloudCallDao cloudCallDao;

  private volatile CloudResponseDao cloudResponseDao;

  private volatile CloudConnectionErrorDao connectionErrorDao;

  private volatile DeviceOperationDao deviceOperationDao;

  private volatile MergedMultiPacketResponseDao mergedMultiPacketResponseDao;

  private volatile MissingPacketsInfoDao missingPacketsInfoDao;

  private volatile MultiPacketInfoDao multiPacketInfoDao;

  private volatile NexoDeviceDiscoveredDao nexoDeviceDiscoveredDao;

  private volatile DordelixDeviceDiscoveredDao dordelixDeviceDiscoveredDao;

  private volatile NexoDeviceMacChangedDao nexoDeviceMacChangedDao;

  private volatile ReceivedPacketDao receivedPacketDao;

  private volatile ReceivedUnrequiredPacketDao receivedUnrequiredPacketDao;

  private volatile SendingDataDao sendingDataDao;

  private volatile UITraceDao uiTraceDao;

  private volatile ExceptionLogDao exceptionLogDao;

  /**
   * Deletes every row from all fifteen tables in one transaction, then checkpoints the WAL and
   * vacuums the file to give the space back.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries,
    // because the deletes and the VACUUM below can block for a long time.
    super.assertNotMainThread();
    // Getting the writable database opens the file on first use, which can run createAllTables or
    // a migration before any delete here.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Goes through RoomDatabase's beginTransaction rather than _db directly, so the invalidation
      // tracker syncs its triggers first and the matching endTransaction can let observers
      // refresh.
      super.beginTransaction();
      // Rows are removed, but AUTOINCREMENT counters kept by SQLite in sqlite_sequence are not
      // reset. If CloudCall last held id 57, the next insert after a clear gets 58, not 1.
      _db.execSQL("DELETE FROM `CloudCall`");
      _db.execSQL("DELETE FROM `CloudResponse`");
      _db.execSQL("DELETE FROM `CloudConnectionError`");
      _db.execSQL("DELETE FROM `MissingPacketsInfo`");
      _db.execSQL("DELETE FROM `DeviceOperation`");
      _db.execSQL("DELETE FROM `MergedMultiPacketResponse`");
      _db.execSQL("DELETE FROM `MultiPacketInfo`");
      _db.execSQL("DELETE FROM `NexoDeviceDiscovered`");
      _db.execSQL("DELETE FROM `NexoDeviceMacChanged`");
      _db.execSQL("DELETE FROM `ReceivedPacket`");
      _db.execSQL("DELETE FROM `ReceivedUnrequiredPacket`");
      _db.execSQL("DELETE FROM `SendingData`");
      _db.execSQL("DELETE FROM `UI_Trace`");
      _db.execSQL("DELETE FROM `ExceptionLog`");
      // DordelixDeviceDiscovered loses its rows but keeps its unique index, so later inserts are
      // still checked for duplicate deviceName and macAddress pairs.
      _db.execSQL("DELETE FROM `DordelixDeviceDiscovered`");
      // Reached only when all fifteen deletes succeed. If any delete throws, endTransaction rolls
      // the whole clear back and no table is left half emptied.
      super.setTransactionSuccessful();
    } finally {
      // Sits in finally, so the transaction begun above is closed even when a delete fails and the
      // exception is leaving this method.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log into the main file before VACUUM rebuilds it.
      // Only the side effect matters, so the returned cursor is closed at once. This step also
      // runs after a rollback.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. When a caller's outer transaction is still
      // open, the endTransaction above closed only the nested one, so the file is left at its
      // current size instead of failing.
      if (!_db.inTransaction()) {
        // Rebuilds the database file so pages freed by the deletes go back to the file system. On
        // a large database this can take noticeable time.
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked lazy creation. The first read skips the lock once the DAO exists, and the
   * second check under the lock stops two threads that both saw null from each building one.
   * Example: threads A and B both pass the first check; A enters, builds CloudCallDao_Impl and
   * leaves; B then finds the field set and returns A's object.
   */
  @Override
  public CloudCallDao cloudCallDao() {
    if (cloudCallDao != null) {
      return cloudCallDao;
    } else {
      synchronized(this) {
        if(cloudCallDao == null) {
          cloudCallDao = new CloudCallDao_Impl(this);
        }
        // Returning inside the lock hands back the value just checked or stored, with no extra
        // read of the field after the monitor is released.
        return cloudCallDao;
      }
    }
  }

  /**
   * Uses the same pattern as cloudCallDao(). Repeated calls return the one CloudResponseDao_Impl
   * built on first use for this database instance.
   */
  @Override
  public CloudResponseDao cloudResponseDao() {
    if (cloudResponseDao != null) {
      return cloudResponseDao;
    } else {
      synchronized(this) {
        if(cloudResponseDao == null) {
          cloudResponseDao = new CloudResponseDao_Impl(this);
        }
        return cloudResponseDao;
      }
    }
  }

  /**
   * Fills connectionErrorDao on first call. It locks on this, the same monitor as every other DAO
   * getter, so simultaneous first calls to different getters briefly wait on each other.
   */
  @Override
  public CloudConnectionErrorDao connectionErrorDao() {
    if (connectionErrorDao != null) {
      return connectionErrorDao;
    } else {
      synchronized(this) {
        if(connectionErrorDao == null) {
          connectionErrorDao = new CloudConnectionErrorDao_Impl(this);
        }
        return connectionErrorDao;
      }
    }
  }

  /**
   * Names the tables the InvalidationTracker watches, so observers can be attached only to tables
   * listed here. Each name must match the SQL table name exactly, for example UI_Trace with its
   * underscore. A table added to createAllTables but left out here would change without observers
   * hearing of it.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "CloudCall", "CloudResponse", "CloudConnectionError", "MissingPacketsInfo", "DeviceOperation", "MergedMultiPacketResponse", "MultiPacketInfo", "NexoDeviceDiscovered", "NexoDeviceMacChanged", "ReceivedPacket", "ReceivedUnrequiredPacket", "SendingData", "UI_Trace", "ExceptionLog", "DordelixDeviceDiscovered");
  }

  /**
   * Builds the helper that opens the SQLite file. The RoomOpenHelper callback carries the schema
   * version and two hash strings. On open it compares the string stored in room_master_table with
   * them and calls back into the delegate below to create, migrate or validate tables. The helper
   * itself comes from the factory in the configuration, so whoever built that configuration picks
   * the SQLite implementation.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 3 is the schema version given to SQLite. When the file holds a lower version, Room runs
    // the configured migrations and then validateMigration. Where destructive fallback applies
    // instead, it calls dropAllTables followed by createAllTables. The first hash string passed
    // below must equal the one inserted by createAllTables, or opening throws.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      // Runs on a new file, and after dropAllTables on destructive fallback. Every table's key is
      // INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns the key when an insert passes null
      // for it.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CloudCall` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `url` TEXT, `callGroup` TEXT, `logTime` INTEGER, `date` TEXT)");
        // code is NOT NULL, unlike the other CloudResponse columns, so an insert with a null code
        // fails with a constraint error.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CloudResponse` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `url` TEXT, `code` INTEGER NOT NULL, `callGroup` TEXT, `logTime` INTEGER, `date` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CloudConnectionError` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `url` TEXT, `callGroup` TEXT, `logTime` INTEGER, `date` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MissingPacketsInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `info` TEXT, `logTime` INTEGER, `date` TEXT, `nexoIdentifier` TEXT)");
        // DeviceOperation has no NOT NULL column apart from its key behaviour, so any of its text
        // fields and logTime may be stored as null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DeviceOperation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `nexoIdentifier` TEXT, `nexoDeviceInfo` TEXT, `nexoDeviceOperation` TEXT, `operationCause` TEXT, `logTime` INTEGER, `date` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MergedMultiPacketResponse` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `data` TEXT, `logTime` INTEGER, `date` TEXT, `nexoIdentifier` TEXT)");
        // The key here is infoId, while id is an ordinary NOT NULL column with no uniqueness, so
        // two rows may share an id. procedureCode and both packet counts must also be non-null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MultiPacketInfo` (`infoId` INTEGER PRIMARY KEY AUTOINCREMENT, `id` INTEGER NOT NULL, `procedureCode` INTEGER NOT NULL, `receivedPacketsNumber` INTEGER NOT NULL, `totalPacketsNumber` INTEGER NOT NULL, `logTime` INTEGER, `date` TEXT, `nexoIdentifier` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `NexoDeviceDiscovered` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `nexoIdentifier` TEXT, `macAddress` TEXT, `logTime` INTEGER, `date` TEXT)");
        // Keeps oldMacAddress and newMacAddress side by side. Like every TEXT column in this
        // schema, both may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `NexoDeviceMacChanged` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `nexoIdentifier` TEXT, `oldMacAddress` TEXT, `newMacAddress` TEXT, `logTime` INTEGER, `date` TEXT)");
        // Has the same split as MultiPacketInfo: packetId is the key and id is a plain NOT NULL
        // column. insertIndex is NOT NULL too, while data may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ReceivedPacket` (`packetId` INTEGER PRIMARY KEY AUTOINCREMENT, `id` INTEGER NOT NULL, `procedureCode` INTEGER NOT NULL, `data` TEXT, `insertIndex` INTEGER NOT NULL, `logTime` INTEGER, `date` TEXT, `nexoIdentifier` TEXT)");
        // Matches ReceivedPacket except that it has no insertIndex column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ReceivedUnrequiredPacket` (`packetId` INTEGER PRIMARY KEY AUTOINCREMENT, `id` INTEGER NOT NULL, `procedureCode` INTEGER NOT NULL, `data` TEXT, `logTime` INTEGER, `date` TEXT, `nexoIdentifier` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SendingData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `data` TEXT, `logTime` INTEGER, `date` TEXT, `nexoIdentifier` TEXT)");
        // UI_Trace and ExceptionLog record time in a timestamp column rather than the logTime
        // column the other tables use.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UI_Trace` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `timestamp` INTEGER, `date` TEXT, `className` TEXT, `methodName` TEXT, `metaData` TEXT)");
        // ExceptionLog lists date before timestamp. Column order affects only SELECT * results,
        // not validateMigration, which compares columns by name through a map.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ExceptionLog` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `className` TEXT, `errorType` TEXT, `message` TEXT, `date` TEXT, `timestamp` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DordelixDeviceDiscovered` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `deviceName` TEXT, `macAddress` TEXT, `logTime` INTEGER, `date` TEXT)");
        // The unique index rejects a second row with the same deviceName and macAddress, for
        // example ("A", "X") inserted twice. SQLite treats NULLs as distinct in unique indexes, so
        // ("A", null) can be inserted twice.
        _db.execSQL("CREATE UNIQUE INDEX `idx_devicename_macaddress` ON `DordelixDeviceDiscovered` (`deviceName`, `macAddress`)");
        // room_master_table holds a single row with the fixed id 42.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE overwrites row 42 rather than adding another. RoomOpenHelper reads
        // this string back on each open and compares it with the first hash given to its
        // constructor, so the two must be changed together.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"83dba6e3eaf563f8d5da3c716783cf70\")");
      }

      // Drops all fifteen tables, each with IF EXISTS, so a file missing some of them is still
      // cleared without error.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // room_master_table is not dropped here; createAllTables overwrites its row afterwards.
        // Dropping DordelixDeviceDiscovered also drops its unique index, which lets createAllTables
        // recreate it without a name clash.
        _db.execSQL("DROP TABLE IF EXISTS `CloudCall`");
        _db.execSQL("DROP TABLE IF EXISTS `CloudResponse`");
        _db.execSQL("DROP TABLE IF EXISTS `CloudConnectionError`");
        _db.execSQL("DROP TABLE IF EXISTS `MissingPacketsInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `DeviceOperation`");
        _db.execSQL("DROP TABLE IF EXISTS `MergedMultiPacketResponse`");
        _db.execSQL("DROP TABLE IF EXISTS `MultiPacketInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `NexoDeviceDiscovered`");
        _db.execSQL("DROP TABLE IF EXISTS `NexoDeviceMacChanged`");
        _db.execSQL("DROP TABLE IF EXISTS `ReceivedPacket`");
        _db.execSQL("DROP TABLE IF EXISTS `ReceivedUnrequiredPacket`");
        _db.execSQL("DROP TABLE IF EXISTS `SendingData`");
        _db.execSQL("DROP TABLE IF EXISTS `UI_Trace`");
        _db.execSQL("DROP TABLE IF EXISTS `ExceptionLog`");
        _db.execSQL("DROP TABLE IF EXISTS `DordelixDeviceDiscovered`");
      }

      // Called after createAllTables on a brand-new file. Forwards to each RoomDatabase.Callback
      // registered on the builder, in registration order. mCallbacks is null when none were
      // registered, hence the check.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migration has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the live connection in RoomDatabase's mDatabase before anything else, so the base
        // class treats the database as open by the time callbacks run.
        mDatabase = _db;
        // Prepares the invalidation tracker on this connection before any user callback runs, so
        // the tracker is ready before user code first touches the database.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after migrations to check their result. For each table it builds the expected
      // TableInfo, compares it with TableInfo.read from the file, and on the first mismatch throws
      // IllegalStateException with both descriptions, which stops the open. Tables are checked in
      // the same order as createAllTables, so the first missing or altered table in that order is
      // the one reported.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each TableInfo.Column takes a name, an SQL type, a not-null flag and the column's
        // position in the primary key, 0 when not part of it. The map's initial capacity equals
        // the column count, here 5.
        final HashMap<String, TableInfo.Column> _columnsCloudCall = new HashMap<String, TableInfo.Column>(5);
        // notNull is false for id even though it is the key. The CREATE statement declares INTEGER
        // PRIMARY KEY without NOT NULL, and the expected schema must match what SQLite reports for
        // it.
        _columnsCloudCall.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsCloudCall.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsCloudCall.put("callGroup", new TableInfo.Column("callGroup", "TEXT", false, 0));
        _columnsCloudCall.put("logTime", new TableInfo.Column("logTime", "INTEGER", false, 0));
        _columnsCloudCall.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        // No foreign keys are expected, so a migration that adds one to CloudCall fails the
        // comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCloudCall = new HashSet<TableInfo.ForeignKey>(0);
        // An empty index set means a migration that adds any index to CloudCall also fails the
        // check.
        final HashSet<TableInfo.Index> _indicesCloudCall = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCloudCall = new TableInfo("CloudCall", _columnsCloudCall, _foreignKeysCloudCall, _indicesCloudCall);
        // When the table is missing, read returns a description with no columns, so the equals
        // test below fails and the exception names the table.
        final TableInfo _existingCloudCall = TableInfo.read(_db, "CloudCall");
        if (! _infoCloudCall.equals(_existingCloudCall)) {
          throw new IllegalStateException("Migration didn't properly handle CloudCall(com.brivibex.dordelix.room.entities.ble.CloudCallRoom).\n"
                  + " Expected:\n" + _infoCloudCall + "\n"
                  + " Found:\n" + _existingCloudCall);
        }
        final HashMap<String, TableInfo.Column> _columnsCloudResponse = new HashMap<String, TableInfo.Column>(6);
        _columnsCloudResponse.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsCloudResponse.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        // code is the only column in this table expected to be NOT NULL (true), matching its
        // CREATE statement.
        _columnsCloudResponse.put("code", new TableInfo.Column("code", "INTEGER", true, 0));
        _columnsCloudResponse.put("callGroup", new TableInfo.Column("callGroup", "TEXT", false, 0));
        _columnsCloudResponse.put("logTime", new TableInfo.Column("logTime", "INTEGER", false, 0));
        _columnsCloudResponse.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCloudResponse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCloudResponse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCloudResponse = new TableInfo("CloudResponse", _columnsCloudResponse, _foreignKeysCloudResponse, _indicesCloudResponse);
        final TableInfo _existingCloudResponse = TableInfo.read(_db, "CloudResponse");
        if (! _infoCloudResponse.equals(_existingCloudResponse)) {
          throw new IllegalStateException("Migration didn't properly handle CloudResponse(com.brivibex.dordelix.room.entities.ble.CloudResponseRoom).\n"
                  + " Expected:\n" + _infoCloudResponse + "\n"
                  + " Found:\n" + _existingCloudResponse);
        }
        final HashMap<String, TableInfo.Column> _columnsCloudConnectionError = new HashMap<String, TableInfo.Column>(5);
        _columnsCloudConnectionError.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsCloudConnectionError.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsCloudConnectionError.put("callGroup", new TableInfo.Column("callGroup", "TEXT", false, 0));
        _columnsCloudConnectionError.put("logTime", new TableInfo.Column("logTime", "INTEGER", false, 0));
        _columnsCloudConnectionError.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCloudConnectionError = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCloudConnectionError = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCloudConnectionError = new TableInfo("CloudConnectionError", _columnsCloudConnectionError, _foreignKeysCloudConnectionError, _indicesCloudConnectionError);
        final TableInfo _existingCloudConnectionError = TableInfo.read(_db, "CloudConnectionError");
        if (! _infoCloudConnectionError.equals(_existingCloudConnectionError)) {
          throw new IllegalStateException("Migration didn't properly handle CloudConnectionError(com.brivibex.dordelix.room.entities.ble.CloudConnectionErrorRoom).\n"
                  + " Expected:\n" + _infoCloudConnectionError + "\n"
                  + " Found:\n" + _existingCloudConnectionError);
        }
        final HashMap<String, TableInfo.Column> _columnsMissingPacketsInfo = new HashMap<String, TableInfo.Column>(5);
        _columnsMissingPacketsInfo.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsMissingPacketsInfo.put("info", new TableInfo.Column("info", "TEXT", false, 0));
        _columnsMissingPacketsInfo.put("logTime", new TableInfo.Column("logTime", "INTEGER", false, 0));
        _columnsMissingPacketsInfo.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsMissingPacketsInfo.put("nexoIdentifier", new TableInfo.Column("nexoIdentifier", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMissingPacketsInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMissingPacketsInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMissingPacketsInfo = new TableInfo("MissingPacketsInfo", _columnsMissingPacketsInfo, _foreignKeysMissingPacketsInfo, _indicesMissingPacketsInfo);
        final TableInfo _existingMissingPacketsInfo = TableInfo.read(_db, "MissingPacketsInfo");
        if (! _infoMissingPacketsInfo.equals(_existingMissingPacketsInfo)) {
          throw new IllegalStateException("Migration didn't properly handle MissingPacketsInfo(com.brivibex.dordelix.room.entities.ble.MissingPacketsInfoRoom).\n"
                  + " Expected:\n" + _infoMissingPacketsInfo + "\n"
                  + " Found:\n" + _existingMissingPacketsInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsDeviceOperation = new HashMap<String, TableInfo.Column>(7);
        _columnsDeviceOperation.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsDeviceOperation.put("nexoIdentifier", new TableInfo.Column("nexoIdentifier", "TEXT", false, 0));
        _columnsDeviceOperation.put("nexoDeviceInfo", new TableInfo.Column("nexoDeviceInfo", "TEXT", false, 0));
        _columnsDeviceOperation.put("nexoDeviceOperation", new TableInfo.Column("nexoDeviceOperation", "TEXT", false, 0));
        _columnsDeviceOperation.put("operationCause", new TableInfo.Column("operationCause", "TEXT", false, 0));
        _columnsDeviceOperation.put("logTime", new TableInfo.Column("logTime", "INTEGER", false, 0));
        _columnsDeviceOperation.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceOperation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceOperation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceOperation = new TableInfo("DeviceOperation", _columnsDeviceOperation, _foreignKeysDeviceOperation, _indicesDeviceOperation);
        final TableInfo _existingDeviceOperation = TableInfo.read(_db, "DeviceOperation");
        if (! _infoDeviceOperation.equals(_existingDeviceOperation)) {
          throw new IllegalStateException("Migration didn't properly handle DeviceOperation(com.brivibex.dordelix.room.entities.ble.DeviceOperationRoom).\n"
                  + " Expected:\n" + _infoDeviceOperation + "\n"
                  + " Found:\n" + _existingDeviceOperation);
        }
        final HashMap<String, TableInfo.Column> _columnsMergedMultiPacketResponse = new HashMap<String, TableInfo.Column>(5);
        _columnsMergedMultiPacketResponse.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsMergedMultiPacketResponse.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        _columnsMergedMultiPacketResponse.put("logTime", new TableInfo.Column("logTime", "INTEGER", false, 0));
        _columnsMergedMultiPacketResponse.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsMergedMultiPacketResponse.put("nexoIdentifier", new TableInfo.Column("nexoIdentifier", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMergedMultiPacketResponse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMergedMultiPacketResponse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMergedMultiPacketResponse = new TableInfo("MergedMultiPacketResponse", _columnsMergedMultiPacketResponse, _foreignKeysMergedMultiPacketResponse, _indicesMergedMultiPacketResponse);
        final TableInfo _existingMergedMultiPacketResponse = TableInfo.read(_db, "MergedMultiPacketResponse");
        if (! _infoMergedMultiPacketResponse.equals(_existingMergedMultiPacketResponse)) {
          throw new IllegalStateException("Migration didn't properly handle MergedMultiPacketResponse(com.brivibex.dordelix.room.entities.ble.MergedMultiPacketResponseRoom).\n"
                  + " Expected:\n" + _infoMergedMultiPacketResponse + "\n"
                  + " Found:\n" + _existingMergedMultiPacketResponse);
        }
        final HashMap<String, TableInfo.Column> _columnsMultiPacketInfo = new HashMap<String, TableInfo.Column>(8);
        // infoId is primary-key position 1, while id carries position 0 and notNull true. A
        // migration that made id the key would therefore fail here.
        _columnsMultiPacketInfo.put("infoId", new TableInfo.Column("infoId", "INTEGER", false, 1));
        _columnsMultiPacketInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        _columnsMultiPacketInfo.put("procedureCode", new TableInfo.Column("procedureCode", "INTEGER", true, 0));
        _columnsMultiPacketInfo.put("receivedPacketsNumber", new TableInfo.Column("receivedPacketsNumber", "INTEGER", true, 0));
        _columnsMultiPacketInfo.put("totalPacketsNumber", new TableInfo.Column("totalPacketsNumber", "INTEGER", true, 0));
        _columnsMultiPacketInfo.put("logTime", new TableInfo.Column("logTime", "INTEGER", false, 0));
        _columnsMultiPacketInfo.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsMultiPacketInfo.put("nexoIdentifier", new TableInfo.Column("nexoIdentifier", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMultiPacketInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMultiPacketInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMultiPacketInfo = new TableInfo("MultiPacketInfo", _columnsMultiPacketInfo, _foreignKeysMultiPacketInfo, _indicesMultiPacketInfo);
        final TableInfo _existingMultiPacketInfo = TableInfo.read(_db, "MultiPacketInfo");
        if (! _infoMultiPacketInfo.equals(_existingMultiPacketInfo)) {
          throw new IllegalStateException("Migration didn't properly handle MultiPacketInfo(com.brivibex.dordelix.room.entities.ble.MultiPacketInfoRoom).\n"
                  + " Expected:\n" + _infoMultiPacketInfo + "\n"
                  + " Found:\n" + _existingMultiPacketInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsNexoDeviceDiscovered = new HashMap<String, TableInfo.Column>(5);
        _columnsNexoDeviceDiscovered.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsNexoDeviceDiscovered.put("nexoIdentifier", new TableInfo.Column("nexoIdentifier", "TEXT", false, 0));
        _columnsNexoDeviceDiscovered.put("macAddress", new TableInfo.Column("macAddress", "TEXT", false, 0));
        _columnsNexoDeviceDiscovered.put("logTime", new TableInfo.Column("logTime", "INTEGER", false, 0));
        _columnsNexoDeviceDiscovered.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNexoDeviceDiscovered = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNexoDeviceDiscovered = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNexoDeviceDiscovered = new TableInfo("NexoDeviceDiscovered", _columnsNexoDeviceDiscovered, _foreignKeysNexoDeviceDiscovered, _indicesNexoDeviceDiscovered);
        final TableInfo _existingNexoDeviceDiscovered = TableInfo.read(_db, "NexoDeviceDiscovered");
        if (! _infoNexoDeviceDiscovered.equals(_existingNexoDeviceDiscovered)) {
          throw new IllegalStateException("Migration didn't properly handle NexoDeviceDiscovered(com.brivibex.dordelix.room.entities.ble.NexoDeviceDiscoveredRoom).\n"
                  + " Expected:\n" + _infoNexoDeviceDiscovered + "\n"
                  + " Found:\n" + _existingNexoDeviceDiscovered);
        }
        final HashMap<String, TableInfo.Column> _columnsNexoDeviceMacChanged = new HashMap<String, TableInfo.Column>(6);
        _columnsNexoDeviceMacChanged.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsNexoDeviceMacChanged.put("nexoIdentifier", new TableInfo.Column("nexoIdentifier", "TEXT", false, 0));
        _columnsNexoDeviceMacChanged.put("oldMacAddress", new TableInfo.Column("oldMacAddress", "TEXT", false, 0));
        _columnsNexoDeviceMacChanged.put("newMacAddress", new TableInfo.Column("newMacAddress", "TEXT", false, 0));
        _columnsNexoDeviceMacChanged.put("logTime", new TableInfo.Column("logTime", "INTEGER", false, 0));
        _columnsNexoDeviceMacChanged.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNexoDeviceMacChanged = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNexoDeviceMacChanged = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNexoDeviceMacChanged = new TableInfo("NexoDeviceMacChanged", _columnsNexoDeviceMacChanged, _foreignKeysNexoDeviceMacChanged, _indicesNexoDeviceMacChanged);
        final TableInfo _existingNexoDeviceMacChanged = TableInfo.read(_db, "NexoDeviceMacChanged");
        if (! _infoNexoDeviceMacChanged.equals(_existingNexoDeviceMacChanged)) {
          throw new IllegalStateException("Migration didn't properly handle NexoDeviceMacChanged(com.brivibex.dordelix.room.entities.ble.NexoDeviceMacChangedRoom).\n"
                  + " Expected:\n" + _infoNexoDeviceMacChanged + "\n"
                  + " Found:\n" + _existingNexoDeviceMacChanged);
        }
        final HashMap<String, TableInfo.Column> _columnsReceivedPacket = new HashMap<String, TableInfo.Column>(8);
        _columnsReceivedPacket.put("packetId", new TableInfo.Column("packetId", "INTEGER", false, 1));
        // As in MultiPacketInfo, id is expected to be NOT NULL and outside the key, which is
        // packetId.
        _columnsReceivedPacket.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        _columnsReceivedPacket.put("procedureCode", new TableInfo.Column("procedureCode", "INTEGER", true, 0));
        _columnsReceivedPacket.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        // insertIndex is expected to be NOT NULL, as declared in createAllTables.
        _columnsReceivedPacket.put("insertIndex", new TableInfo.Column("insertIndex", "INTEGER", true, 0));
        _columnsReceivedPacket.put("logTime", new TableInfo.Column("logTime", "INTEGER", false, 0));
        _columnsReceivedPacket.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsReceivedPacket.put("nexoIdentifier", new TableInfo.Column("nexoIdentifier", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReceivedPacket = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReceivedPacket = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReceivedPacket = new TableInfo("ReceivedPacket", _columnsReceivedPacket, _foreignKeysReceivedPacket, _indicesReceivedPacket);
        final TableInfo _existingReceivedPacket = TableInfo.read(_db, "ReceivedPacket");
        if (! _infoReceivedPacket.equals(_existingReceivedPacket)) {
          throw new IllegalStateException("Migration didn't properly handle ReceivedPacket(com.brivibex.dordelix.room.entities.ble.ReceivedPacketRoom).\n"
                  + " Expected:\n" + _infoReceivedPacket + "\n"
                  + " Found:\n" + _existingReceivedPacket);
        }
        final HashMap<String, TableInfo.Column> _columnsReceivedUnrequiredPacket = new HashMap<String, TableInfo.Column>(7);
        // Mirrors ReceivedPacket's expectations minus insertIndex, so a migration that copied
        // ReceivedPacket's full column set here would fail.
        _columnsReceivedUnrequiredPacket.put("packetId", new TableInfo.Column("packetId", "INTEGER", false, 1));
        _columnsReceivedUnrequiredPacket.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        _columnsReceivedUnrequiredPacket.put("procedureCode", new TableInfo.Column("procedureCode", "INTEGER", true, 0));
        _columnsReceivedUnrequiredPacket.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        _columnsReceivedUnrequiredPacket.put("logTime", new TableInfo.Column("logTime", "INTEGER", false, 0));
        _columnsReceivedUnrequiredPacket.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsReceivedUnrequiredPacket.put("nexoIdentifier", new TableInfo.Column("nexoIdentifier", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReceivedUnrequiredPacket = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReceivedUnrequiredPacket = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReceivedUnrequiredPacket = new TableInfo("ReceivedUnrequiredPacket", _columnsReceivedUnrequiredPacket, _foreignKeysReceivedUnrequiredPacket, _indicesReceivedUnrequiredPacket);
        final TableInfo _existingReceivedUnrequiredPacket = TableInfo.read(_db, "ReceivedUnrequiredPacket");
        if (! _infoReceivedUnrequiredPacket.equals(_existingReceivedUnrequiredPacket)) {
          throw new IllegalStateException("Migration didn't properly handle ReceivedUnrequiredPacket(com.brivibex.dordelix.room.entities.ble.ReceivedUnrequiredPacketRoom).\n"
                  + " Expected:\n" + _infoReceivedUnrequiredPacket + "\n"
                  + " Found:\n" + _existingReceivedUnrequiredPacket);
        }
        final HashMap<String, TableInfo.Column> _columnsSendingData = new HashMap<String, TableInfo.Column>(5);
        _columnsSendingData.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsSendingData.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        _columnsSendingData.put("logTime", new TableInfo.Column("logTime", "INTEGER", false, 0));
        _columnsSendingData.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsSendingData.put("nexoIdentifier", new TableInfo.Column("nexoIdentifier", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSendingData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSendingData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSendingData = new TableInfo("SendingData", _columnsSendingData, _foreignKeysSendingData, _indicesSendingData);
        final TableInfo _existingSendingData = TableInfo.read(_db, "SendingData");
        if (! _infoSendingData.equals(_existingSendingData)) {
          throw new IllegalStateException("Migration didn't properly handle SendingData(com.brivibex.dordelix.room.entities.ble.SendingDataRoom).\n"
                  + " Expected:\n" + _infoSendingData + "\n"
                  + " Found:\n" + _existingSendingData);
        }
        final HashMap<String, TableInfo.Column> _columnsUITrace = new HashMap<String, TableInfo.Column>(6);
        // UI_Trace is read and compared under its SQL name with the underscore, while the message
        // names the entity class that maps to it.
        _columnsUITrace.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsUITrace.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0));
        _columnsUITrace.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsUITrace.put("className", new TableInfo.Column("className", "TEXT", false, 0));
        _columnsUITrace.put("methodName", new TableInfo.Column("methodName", "TEXT", false, 0));
        _columnsUITrace.put("metaData", new TableInfo.Column("metaData", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUITrace = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUITrace = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUITrace = new TableInfo("UI_Trace", _columnsUITrace, _foreignKeysUITrace, _indicesUITrace);
        final TableInfo _existingUITrace = TableInfo.read(_db, "UI_Trace");
        if (! _infoUITrace.equals(_existingUITrace)) {
          throw new IllegalStateException("Migration didn't properly handle UI_Trace(com.brivibex.dordelix.room.entities.UITraceRoom).\n"
                  + " Expected:\n" + _infoUITrace + "\n"
                  + " Found:\n" + _existingUITrace);
        }
        // Column order differs from UI_Trace, but the map keyed by name makes that order
        // irrelevant to this check.
        final HashMap<String, TableInfo.Column> _columnsExceptionLog = new HashMap<String, TableInfo.Column>(6);
        _columnsExceptionLog.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsExceptionLog.put("className", new TableInfo.Column("className", "TEXT", false, 0));
        _columnsExceptionLog.put("errorType", new TableInfo.Column("errorType", "TEXT", false, 0));
        _columnsExceptionLog.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsExceptionLog.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsExceptionLog.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysExceptionLog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesExceptionLog = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoExceptionLog = new TableInfo("ExceptionLog", _columnsExceptionLog, _foreignKeysExceptionLog, _indicesExceptionLog);
        final TableInfo _existingExceptionLog = TableInfo.read(_db, "ExceptionLog");
        if (! _infoExceptionLog.equals(_existingExceptionLog)) {
          throw new IllegalStateException("Migration didn't properly handle ExceptionLog(com.brivibex.dordelix.room.entities.ExceptionLogRoom).\n"
                  + " Expected:\n" + _infoExceptionLog + "\n"
                  + " Found:\n" + _existingExceptionLog);
        }
        final HashMap<String, TableInfo.Column> _columnsDordelixDeviceDiscovered = new HashMap<String, TableInfo.Column>(5);
        _columnsDordelixDeviceDiscovered.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsDordelixDeviceDiscovered.put("deviceName", new TableInfo.Column("deviceName", "TEXT", false, 0));
        _columnsDordelixDeviceDiscovered.put("macAddress", new TableInfo.Column("macAddress", "TEXT", false, 0));
        _columnsDordelixDeviceDiscovered.put("logTime", new TableInfo.Column("logTime", "INTEGER", false, 0));
        _columnsDordelixDeviceDiscovered.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDordelixDeviceDiscovered = new HashSet<TableInfo.ForeignKey>(0);
        // The only table expected to carry an index. A migration that creates
        // DordelixDeviceDiscovered without idx_devicename_macaddress, or without unique, or with the
        // two columns in another order, fails the equals check below.
        final HashSet<TableInfo.Index> _indicesDordelixDeviceDiscovered = new HashSet<TableInfo.Index>(1);
        _indicesDordelixDeviceDiscovered.add(new TableInfo.Index("idx_devicename_macaddress", true, Arrays.asList("deviceName","macAddress")));
        final TableInfo _infoDordelixDeviceDiscovered = new TableInfo("DordelixDeviceDiscovered", _columnsDordelixDeviceDiscovered, _foreignKeysDordelixDeviceDiscovered, _indicesDordelixDeviceDiscovered);
        // TableInfo.read also collects the file's indexes here, so the comparison covers
        // idx_devicename_macaddress as well as the five columns.
        final TableInfo _existingDordelixDeviceDiscovered = TableInfo.read(_db, "DordelixDeviceDiscovered");
        if (! _infoDordelixDeviceDiscovered.equals(_existingDordelixDeviceDiscovered)) {
          throw new IllegalStateException("Migration didn't properly handle DordelixDeviceDiscovered(com.brivibex.dordelix.room.entities.ble.DordelixDeviceDiscoveredRoom).\n"
                  + " Expected:\n" + _infoDordelixDeviceDiscovered + "\n"
                  + " Found:\n" + _existingDordelixDeviceDiscovered);
        }
      }
    }, "83dba6e3eaf563f8d5da3c716783cf70", "a71ab076f3ab7b1ddcaa5c40db462a5a");
    // Only the context, the file name and the callback are set. With the framework's SQLite open
    // helper, a null name in the configuration gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory creates the helper without opening the file. The open and the delegate callbacks
    // above happen on the first getWritableDatabase or getReadableDatabase call.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Lazily creates DeviceOperationDao_Impl with this database. After the first call, the unlocked
   * read returns at once.
   */
  @Override
  public DeviceOperationDao deviceOperationDao() {
    if (deviceOperationDao != null) {
      return deviceOperationDao;
    } else {
      synchronized(this) {
        if(deviceOperationDao == null) {
          deviceOperationDao = new DeviceOperationDao_Impl(this);
        }
        return deviceOperationDao;
      }
    }
  }

  /**
   * Returns the single DordelixDeviceDiscoveredDao_Impl for this database, creating it under the
   * shared lock on first use.
   */
  @Override
  public DordelixDeviceDiscoveredDao dordelixDeviceDiscoveredDao() {
    if (dordelixDeviceDiscoveredDao != null) {
      return dordelixDeviceDiscoveredDao;
    } else {
      synchronized(this) {
        if(dordelixDeviceDiscoveredDao == null) {
          dordelixDeviceDiscoveredDao = new DordelixDeviceDiscoveredDao_Impl(this);
        }
        return dordelixDeviceDiscoveredDao;
      }
    }
  }

  /**
   * Uses the same double-checked creation. If the ExceptionLogDao_Impl constructor throws, the
   * field stays null and the next call tries again.
   */
  @Override
  public ExceptionLogDao exceptionLogDao() {
    if (exceptionLogDao != null) {
      return exceptionLogDao;
    } else {
      synchronized(this) {
        if(exceptionLogDao == null) {
          exceptionLogDao = new ExceptionLogDao_Impl(this);
        }
        return exceptionLogDao;
      }
    }
  }

  /**
   * Concurrent first calls all receive the same MergedMultiPacketResponseDao_Impl, because under
   * the lock only a thread that still sees null builds it.
   */
  @Override
  public MergedMultiPacketResponseDao mergedMultiPacketResponseDao() {
    if (mergedMultiPacketResponseDao != null) {
      return mergedMultiPacketResponseDao;
    } else {
      synchronized(this) {
        if(mergedMultiPacketResponseDao == null) {
          mergedMultiPacketResponseDao = new MergedMultiPacketResponseDao_Impl(this);
        }
        return mergedMultiPacketResponseDao;
      }
    }
  }

  /**
   * The lock is held only for the null check and construction of MissingPacketsInfoDao_Impl, never
   * while the DAO is being used.
   */
  @Override
  public MissingPacketsInfoDao missingPacketsInfoDao() {
    if (missingPacketsInfoDao != null) {
      return missingPacketsInfoDao;
    } else {
      synchronized(this) {
        if(missingPacketsInfoDao == null) {
          missingPacketsInfoDao = new MissingPacketsInfoDao_Impl(this);
        }
        return missingPacketsInfoDao;
      }
    }
  }

  /**
   * Caches MultiPacketInfoDao_Impl in multiPacketInfoDao on first call, and later calls skip
   * synchronization entirely.
   */
  @Override
  public MultiPacketInfoDao multiPacketInfoDao() {
    if (multiPacketInfoDao != null) {
      return multiPacketInfoDao;
    } else {
      synchronized(this) {
        if(multiPacketInfoDao == null) {
          multiPacketInfoDao = new MultiPacketInfoDao_Impl(this);
        }
        return multiPacketInfoDao;
      }
    }
  }

  /**
   * Returns the cached NexoDeviceDiscoveredDao, building it on first use with this database as its
   * constructor argument.
   */
  @Override
  public NexoDeviceDiscoveredDao nexoDeviceDiscoveredDao() {
    if (nexoDeviceDiscoveredDao != null) {
      return nexoDeviceDiscoveredDao;
    } else {
      synchronized(this) {
        if(nexoDeviceDiscoveredDao == null) {
          nexoDeviceDiscoveredDao = new NexoDeviceDiscoveredDao_Impl(this);
        }
        return nexoDeviceDiscoveredDao;
      }
    }
  }

  /**
   * Creates NexoDeviceMacChangedDao lazily and thread-safely, following the same double-checked
   * steps as cloudCallDao().
   */
  @Override
  public NexoDeviceMacChangedDao nexoDeviceMacChangedDao() {
    if (nexoDeviceMacChangedDao != null) {
      return nexoDeviceMacChangedDao;
    } else {
      synchronized(this) {
        if(nexoDeviceMacChangedDao == null) {
          nexoDeviceMacChangedDao = new NexoDeviceMacChangedDao_Impl(this);
        }
        return nexoDeviceMacChangedDao;
      }
    }
  }

  /**
   * ReceivedPacketDao is created once per database object, so a second NexoLogDatabase_Impl
   * instance would hold its own separate DAO.
   */
  @Override
  public ReceivedPacketDao receivedPacketDao() {
    if (receivedPacketDao != null) {
      return receivedPacketDao;
    } else {
      synchronized(this) {
        if(receivedPacketDao == null) {
          receivedPacketDao = new ReceivedPacketDao_Impl(this);
        }
        return receivedPacketDao;
      }
    }
  }

  /**
   * Builds ReceivedUnrequiredPacketDao_Impl at most once per instance. Calls made before that
   * first call cost nothing and hold no lock.
   */
  @Override
  public ReceivedUnrequiredPacketDao receivedUnrequiredPacketDao() {
    if (receivedUnrequiredPacketDao != null) {
      return receivedUnrequiredPacketDao;
    } else {
      synchronized(this) {
        if(receivedUnrequiredPacketDao == null) {
          receivedUnrequiredPacketDao = new ReceivedUnrequiredPacketDao_Impl(this);
        }
        return receivedUnrequiredPacketDao;
      }
    }
  }

  /**
   * Returns the SendingDataDao kept in sendingDataDao, creating it under this object's monitor
   * when still null.
   */
  @Override
  public SendingDataDao sendingDataDao() {
    if (sendingDataDao != null) {
      return sendingDataDao;
    } else {
      synchronized(this) {
        if(sendingDataDao == null) {
          sendingDataDao = new SendingDataDao_Impl(this);
        }
        return sendingDataDao;
      }
    }
  }

  /**
   * Follows the last instance of the shared lazy pattern, caching UITraceDao_Impl in uiTraceDao
   * for the life of this database object.
   */
  @Override
  public UITraceDao uiTraceDao() {
    if (uiTraceDao != null) {
      return uiTraceDao;
    } else {
      synchronized(this) {
        if(uiTraceDao == null) {
          uiTraceDao = new UITraceDao_Impl(this);
        }
        return uiTraceDao;
      }
    }
  }
}
