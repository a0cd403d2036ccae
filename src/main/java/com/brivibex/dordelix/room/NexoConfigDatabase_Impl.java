/*
 * Implements NexoConfigDatabase as a three-level hierarchy at schema version 1. A UserConfig row
 * owns ConfigDetails rows through configId, and each of those owns ConfigParameter rows through
 * detailsId; deleting a parent deletes its children in cascade. createOpenHelper gives
 * RoomOpenHelper the create, drop, open and validation steps, and onOpen turns on foreign key
 * enforcement so those cascades actually run. The invalidation tracker watches all three tables.
 * clearAllTables empties them while foreign key checks are deferred or switched off. Each DAO
 * getter builds one instance on first use and caches it.
 */
package com.brivibex.dordelix.room;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.brivibex.dordelix.room.dao.ConfigDao;
import com.brivibex.dordelix.room.dao.ConfigDao_Impl;
import com.brivibex.dordelix.room.dao.ConfigFileDao;
import com.brivibex.dordelix.room.dao.ConfigFileDao_Impl;
import com.brivibex.dordelix.room.dao.ConfigParametersDao;
import com.brivibex.dordelix.room.dao.ConfigParametersDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NexoConfigDatabase_Impl extends NexoConfigDatabase {
  // Each DAO field is volatile, so the unlocked read in its getter sees either null or a fully
  // built object.
  private volatile ConfigFileDao _configFileDao;

  private volatile ConfigDao _configDao;

  private volatile ConfigParametersDao _configParametersDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) fixes the schema version. The two strings after the delegate are the identity
    // hashes that RoomOpenHelper checks against room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserConfig` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `fileId` INTEGER, `owner` TEXT, `name` TEXT, `dateCreated` TEXT, `configurationType` TEXT, `checkSum` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ConfigDetails` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `configId` INTEGER, `fileId` TEXT, `customerId` TEXT, `modelId` TEXT, FOREIGN KEY(`configId`) REFERENCES `UserConfig`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ConfigParameter` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `detailsId` INTEGER, `parameterId` TEXT, `key` TEXT, `value` TEXT, `minC` TEXT, `maxC` TEXT, `isSigned` INTEGER, `isFloat` INTEGER, `description` TEXT, `isVisible` INTEGER, FOREIGN KEY(`detailsId`) REFERENCES `ConfigDetails`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Must hold the same string as the first hash passed to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"7f70240d29c59717f439e016d446a5d9\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // IF EXISTS turns each drop into a no-op when its table is absent, so a partly created
        // schema can still be cleared.
        _db.execSQL("DROP TABLE IF EXISTS `UserConfig`");
        _db.execSQL("DROP TABLE IF EXISTS `ConfigDetails`");
        _db.execSQL("DROP TABLE IF EXISTS `ConfigParameter`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Passes creation to each callback registered on the builder, in list order, when a list
        // was set.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // SQLite starts every new connection with foreign key enforcement off, so it is switched
        // on at each open. Without it, the CASCADE clauses and the configId and detailsId links
        // are not enforced.
        _db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected UserConfig shape: seven nullable columns, with only id at primary key position
        // 1, and no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsUserConfig = new HashMap<String, TableInfo.Column>(7);
        _columnsUserConfig.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsUserConfig.put("fileId", new TableInfo.Column("fileId", "INTEGER", false, 0));
        _columnsUserConfig.put("owner", new TableInfo.Column("owner", "TEXT", false, 0));
        _columnsUserConfig.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsUserConfig.put("dateCreated", new TableInfo.Column("dateCreated", "TEXT", false, 0));
        _columnsUserConfig.put("configurationType", new TableInfo.Column("configurationType", "TEXT", false, 0));
        _columnsUserConfig.put("checkSum", new TableInfo.Column("checkSum", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserConfig = new TableInfo("UserConfig", _columnsUserConfig, _foreignKeysUserConfig, _indicesUserConfig);
        // Compares the declared shape with the one read from disk. Any mismatch in columns,
        // foreign keys or indices aborts the open with both shapes in the message, and the same
        // check follows for the two child tables.
        final TableInfo _existingUserConfig = TableInfo.read(_db, "UserConfig");
        if (! _infoUserConfig.equals(_existingUserConfig)) {
          throw new IllegalStateException("Migration didn't properly handle UserConfig(com.brivibex.dordelix.room.entities.config.ConfigInfoRoom).\n"
                  + " Expected:\n" + _infoUserConfig + "\n"
                  + " Found:\n" + _existingUserConfig);
        }
        final HashMap<String, TableInfo.Column> _columnsConfigDetails = new HashMap<String, TableInfo.Column>(5);
        _columnsConfigDetails.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsConfigDetails.put("configId", new TableInfo.Column("configId", "INTEGER", false, 0));
        _columnsConfigDetails.put("fileId", new TableInfo.Column("fileId", "TEXT", false, 0));
        _columnsConfigDetails.put("customerId", new TableInfo.Column("customerId", "TEXT", false, 0));
        _columnsConfigDetails.put("modelId", new TableInfo.Column("modelId", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConfigDetails = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are the referenced table, the ON DELETE action, the ON UPDATE action, the
        // local columns and the referenced columns. They must match the FOREIGN KEY clause in
        // createAllTables exactly.
        _foreignKeysConfigDetails.add(new TableInfo.ForeignKey("UserConfig", "CASCADE", "NO ACTION",Arrays.asList("configId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesConfigDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConfigDetails = new TableInfo("ConfigDetails", _columnsConfigDetails, _foreignKeysConfigDetails, _indicesConfigDetails);
        final TableInfo _existingConfigDetails = TableInfo.read(_db, "ConfigDetails");
        if (! _infoConfigDetails.equals(_existingConfigDetails)) {
          throw new IllegalStateException("Migration didn't properly handle ConfigDetails(com.brivibex.dordelix.room.entities.config.ConfigDetailsRoom).\n"
                  + " Expected:\n" + _infoConfigDetails + "\n"
                  + " Found:\n" + _existingConfigDetails);
        }
        // Eleven nullable columns, with id at primary key position 1 and one foreign key to
        // ConfigDetails.
        final HashMap<String, TableInfo.Column> _columnsConfigParameter = new HashMap<String, TableInfo.Column>(11);
        _columnsConfigParameter.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsConfigParameter.put("detailsId", new TableInfo.Column("detailsId", "INTEGER", false, 0));
        _columnsConfigParameter.put("parameterId", new TableInfo.Column("parameterId", "TEXT", false, 0));
        _columnsConfigParameter.put("key", new TableInfo.Column("key", "TEXT", false, 0));
        _columnsConfigParameter.put("value", new TableInfo.Column("value", "TEXT", false, 0));
        _columnsConfigParameter.put("minC", new TableInfo.Column("minC", "TEXT", false, 0));
        _columnsConfigParameter.put("maxC", new TableInfo.Column("maxC", "TEXT", false, 0));
        _columnsConfigParameter.put("isSigned", new TableInfo.Column("isSigned", "INTEGER", false, 0));
        _columnsConfigParameter.put("isFloat", new TableInfo.Column("isFloat", "INTEGER", false, 0));
        _columnsConfigParameter.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsConfigParameter.put("isVisible", new TableInfo.Column("isVisible", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConfigParameter = new HashSet<TableInfo.ForeignKey>(1);
        // detailsId must refer to a ConfigDetails id, with the same CASCADE delete rule as the
        // link one level up.
        _foreignKeysConfigParameter.add(new TableInfo.ForeignKey("ConfigDetails", "CASCADE", "NO ACTION",Arrays.asList("detailsId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesConfigParameter = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConfigParameter = new TableInfo("ConfigParameter", _columnsConfigParameter, _foreignKeysConfigParameter, _indicesConfigParameter);
        final TableInfo _existingConfigParameter = TableInfo.read(_db, "ConfigParameter");
        if (! _infoConfigParameter.equals(_existingConfigParameter)) {
          throw new IllegalStateException("Migration didn't properly handle ConfigParameter(com.brivibex.dordelix.room.entities.config.ConfigParameterRoom).\n"
                  + " Expected:\n" + _infoConfigParameter + "\n"
                  + " Found:\n" + _existingConfigParameter);
        }
      }
    }, "7f70240d29c59717f439e016d446a5d9", "ce935d5690f6062b98b120d904e16b2d");
    // A null configuration.name gives an in-memory database instead of a file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // All three tables are tracked, so an observer of any one of them is told about writes to it.
    return new InvalidationTracker(this, "UserConfig","ConfigDetails","ConfigParameter");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls made on the main thread, since the deletes, checkpoint and VACUUM all touch
    // the disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // Chooses how to keep foreign key checks from failing midway through the deletes. From
    // LOLLIPOP on they are deferred inside the transaction; below it they are switched off around
    // the transaction.
    boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Deferring postpones constraint checks until commit, and the setting resets when the
        // transaction ends. The deletes therefore only need the tables to be consistent at commit,
        // not after each statement.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Parent rows go first; with enforcement on, their cascades may already empty the child
      // tables, and the next two deletes remove whatever is left.
      _db.execSQL("DELETE FROM `UserConfig`");
      _db.execSQL("DELETE FROM `ConfigDetails`");
      _db.execSQL("DELETE FROM `ConfigParameter`");
      super.setTransactionSuccessful();
    } finally {
      // Commits if setTransactionSuccessful ran and rolls back otherwise. In both cases, older
      // devices then get enforcement switched back on.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A full checkpoint moves the WAL into the main file before VACUUM compacts it. VACUUM fails
      // inside a transaction, so it is skipped while an outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ConfigDao configFileDao() {
    // Double-checked locking on this database object. The same lock guards all three DAO getters,
    // so each builds at most one instance.
    if (_configDao != null) {
      return _configDao;
    } else {
      synchronized(this) {
        if(_configDao == null) {
          _configDao = new ConfigDao_Impl(this);
        }
        return _configDao;
      }
    }
  }

  @Override
  public ConfigFileDao configFileDetailsDao() {
    if (_configFileDao != null) {
      return _configFileDao;
    } else {
      synchronized(this) {
        if(_configFileDao == null) {
          _configFileDao = new ConfigFileDao_Impl(this);
        }
        return _configFileDao;
      }
    }
  }

  @Override
  public ConfigParametersDao configFileParametersDao() {
    // Same locked, lazy construction; the cached instance lives as long as this database object.
    if (_configParametersDao != null) {
      return _configParametersDao;
    } else {
      synchronized(this) {
        if(_configParametersDao == null) {
          _configParametersDao = new ConfigParametersDao_Impl(this);
        }
        return _configParametersDao;
      }
    }
  }
}
