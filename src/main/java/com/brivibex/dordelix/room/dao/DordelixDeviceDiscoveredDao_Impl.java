/*
 * Implements the DordelixDeviceDiscovered inserts with one INSERT OR REPLACE adapter, which both
 * methods run inside a transaction. On a conflict SQLite deletes the clashing row and writes the
 * new one, so the call succeeds and the older values are lost.
 */
package com.brivibex.dordelix.room.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brivibex.dordelix.room.entities.ble.DordelixDeviceDiscoveredRoom;

import java.util.List;

/**
 * Writes DordelixDeviceDiscovered rows. Unlike the other DAOs here, a key conflict replaces the
 * existing row.
 */
@SuppressWarnings("unchecked")
public final class DordelixDeviceDiscoveredDao_Impl implements DordelixDeviceDiscoveredDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DordelixDeviceDiscoveredRoom> __insertionAdapterOfDordelixDeviceDiscoveredRoom;

  public DordelixDeviceDiscoveredDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDordelixDeviceDiscoveredRoom = new EntityInsertionAdapter<DordelixDeviceDiscoveredRoom>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE removes every existing row that conflicts with the new one before inserting,
        // so a list holding two objects with the same key keeps only the later one.
        return "INSERT OR REPLACE INTO `DordelixDeviceDiscovered`(`id`,`deviceName`,`macAddress`,`logTime`,`date`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DordelixDeviceDiscoveredRoom value) {
        // A null id is bound as SQL NULL because unboxing it for bindLong would throw.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getDeviceName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceName());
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
   * Inserts one row, replacing any conflicting one, inside a transaction that rolls back if the
   * statement throws.
   */
  @Override
  public void insert(final DordelixDeviceDiscoveredRoom dordelixDeviceDiscoveredRoom) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfDordelixDeviceDiscoveredRoom.insert(dordelixDeviceDiscoveredRoom);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<DordelixDeviceDiscoveredRoom> dordelixDeviceDiscoveredRoomList) {
    __db.beginTransaction();
    try {
      // All rows go in under one transaction, so any exception rolls back the rows this call has
      // already written; an empty list writes nothing.
      __insertionAdapterOfDordelixDeviceDiscoveredRoom.insert(dordelixDeviceDiscoveredRoomList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
