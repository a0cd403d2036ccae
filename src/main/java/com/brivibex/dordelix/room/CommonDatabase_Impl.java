/*
 * Implements CommonDatabase on Room's open helper. createOpenHelper gives RoomOpenHelper a
 * delegate that creates, drops and checks the TrustedCustomers table at schema version 1, then
 * hands the callback to the configured SQLite helper factory. The invalidation tracker watches
 * that same table, so observers are told when it changes. clearAllTables empties the table inside
 * a transaction, and the DAO getter builds its instance on first use and caches it for the life of
 * this database object.
 */
package com.brivibex.dordelix.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.brivibex.dordelix.room.dao.TrustedCustomersDao;
import com.brivibex.dordelix.room.dao.TrustedCustomersDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CommonDatabase_Impl extends CommonDatabase {
  // Volatile so that a thread which sees a non-null value in the unlocked check also sees a fully
  // built DAO.
  private volatile TrustedCustomersDao _trustedCustomersDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to Delegate is the schema version. The two strings after the delegate are the
    // identity hashes that RoomOpenHelper checks against room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column is nullable. With AUTOINCREMENT, SQLite does not reuse an id, even after
        // the row holding the highest id is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TrustedCustomers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `customerId` INTEGER, `name` TEXT, `owner` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed key 42 keeps a single identity row. Its value must be the
        // same string as the first hash passed to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"1cb5fcae9efa74ebe4e7467d68afcf2f\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the entity table is dropped; createAllTables later overwrites the identity row in
        // room_master_table.
        _db.execSQL("DROP TABLE IF EXISTS `TrustedCustomers`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Passes the event to each callback registered on the builder, in list order; the null
        // check covers the case where no list was set.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker is initialised and before callbacks run, so later
        // work on this object uses the connection just opened.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected shape of TrustedCustomers: four nullable columns, with only id at primary key
        // position 1, and no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsTrustedCustomers = new HashMap<String, TableInfo.Column>(4);
        _columnsTrustedCustomers.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsTrustedCustomers.put("customerId", new TableInfo.Column("customerId", "INTEGER", false, 0));
        _columnsTrustedCustomers.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsTrustedCustomers.put("owner", new TableInfo.Column("owner", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrustedCustomers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrustedCustomers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrustedCustomers = new TableInfo("TrustedCustomers", _columnsTrustedCustomers, _foreignKeysTrustedCustomers, _indicesTrustedCustomers);
        // TableInfo.read inspects the table on disk. Any difference in columns, foreign keys or
        // indices aborts the open, and the message shows both shapes.
        final TableInfo _existingTrustedCustomers = TableInfo.read(_db, "TrustedCustomers");
        if (! _infoTrustedCustomers.equals(_existingTrustedCustomers)) {
          throw new IllegalStateException("Migration didn't properly handle TrustedCustomers(com.brivibex.dordelix.room.entities.TrustedCustomerRoom).\n"
                  + " Expected:\n" + _infoTrustedCustomers + "\n"
                  + " Found:\n" + _existingTrustedCustomers);
        }
      }
    }, "1cb5fcae9efa74ebe4e7467d68afcf2f", "6b45bb42315b0af3897d3a5d5ff8724e");
    // The name comes from the builder configuration; a null name gives an in-memory database
    // instead of a file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only tables listed here produce change notifications, so a new table must be added to this
    // list as well.
    return new InvalidationTracker(this, "TrustedCustomers");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls made on the main thread, since the delete, checkpoint and VACUUM all do disk
    // work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs inside a transaction, so it either commits as a whole or leaves the table
      // untouched.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `TrustedCustomers`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint first copies committed pages into the main file. VACUUM then
      // compacts the file, but SQLite refuses VACUUM inside a transaction, so it is skipped while
      // an outer transaction is still open on this connection.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public TrustedCustomersDao trustedCustomersDao() {
    // Double-checked locking: the unlocked read serves the usual case, and the second check under
    // the lock stops two threads from each building a DAO.
    if (_trustedCustomersDao != null) {
      return _trustedCustomersDao;
    } else {
      synchronized(this) {
        if(_trustedCustomersDao == null) {
          _trustedCustomersDao = new TrustedCustomersDao_Impl(this);
        }
        return _trustedCustomersDao;
      }
    }
  }
}
