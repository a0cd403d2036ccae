/*
 * Records NexoDeviceDiscoveredRoom entities as rows of the NexoDeviceDiscovered table. Its adapter
 * holds an INSERT OR ABORT over five columns, and its binder places nexoIdentifier and macAddress
 * before logTime and date. Each public method opens a transaction, runs the adapter and commits
 * only when no exception escaped.
 */
package com.brivibex.dordelix.room.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brivibex.dordelix.room.entities.ble.NexoDeviceDiscoveredRoom;

import java.util.List;

@SuppressWarnings("unchecked")
public final class NexoDeviceDiscoveredDao_Impl implements NexoDeviceDiscoveredDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertionAdapter;

  public NexoDeviceDiscoveredDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<NexoDeviceDiscoveredRoom>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `NexoDeviceDiscovered`(`id`,`nexoIdentifier`,`macAddress`,`logTime`,`date`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NexoDeviceDiscoveredRoom value) {
        // Every value here has a null branch, so no column of this table is forced to be non-null
        // by the binder.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getNexoIdentifier() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNexoIdentifier());
        }
        if (value.getMacAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMacAddress());
        }
        if (value.getLogTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getLogTime());
        }
        if (value.getDate() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDate());
        }
      }
    };
  }

  /**
   * endTransaction runs in finally every time, so the connection is not left inside an open
   * transaction even when binding or inserting throws.
   */
  @Override
  public void insert(NexoDeviceDiscoveredRoom nexoDeviceDiscovered) {
    database.beginTransaction();
    try {
      insertionAdapter.insert(nexoDeviceDiscovered);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Rows are inserted in list order within this one transaction.
   */
  @Override
  public void insertAll(List<NexoDeviceDiscoveredRoom> nexoDeviceDiscovered) {
    database.beginTransaction();
    try {
      insertionAdapter.insert(nexoDeviceDiscovered);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
