/*
 * Saves NexoDeviceMacChangedRoom entities into the NexoDeviceMacChanged table, with the old and
 * the new MAC address stored side by side in one row. The constructor sets up an insertion adapter
 * whose six placeholders are filled by a binder that reads the entity's getters. insert and
 * insertAll run that adapter inside a transaction that rolls back on any exception.
 */
package com.brivibex.dordelix.room.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brivibex.dordelix.room.entities.ble.NexoDeviceMacChangedRoom;

import java.util.List;

@SuppressWarnings("unchecked")
public final class NexoDeviceMacChangedDao_Impl implements NexoDeviceMacChangedDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertionAdapter;

  public NexoDeviceMacChangedDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<NexoDeviceMacChangedRoom>(database) {
      @Override
      public String createQuery() {
        // OR ABORT undoes only the failing statement, but the exception it throws skips
        // setTransactionSuccessful, so the whole enclosing transaction is rolled back.
        return "INSERT OR ABORT INTO `NexoDeviceMacChanged`(`id`,`nexoIdentifier`,`oldMacAddress`,`newMacAddress`,`logTime`,`date`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NexoDeviceMacChangedRoom value) {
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
        // Old and new addresses are bound independently, so a row may carry either one as NULL.
        if (value.getOldMacAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOldMacAddress());
        }
        if (value.getNewMacAddress() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNewMacAddress());
        }
        if (value.getLogTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getLogTime());
        }
        if (value.getDate() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDate());
        }
      }
    };
  }

  @Override
  public void insert(NexoDeviceMacChangedRoom nexoDeviceMacChanged) {
    database.beginTransaction();
    try {
      insertionAdapter.insert(nexoDeviceMacChanged);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * A list of length zero still opens and commits an empty transaction.
   */
  @Override
  public void insertAll(List<NexoDeviceMacChangedRoom> nexoDeviceMacChanged) {
    database.beginTransaction();
    try {
      insertionAdapter.insert(nexoDeviceMacChanged);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
