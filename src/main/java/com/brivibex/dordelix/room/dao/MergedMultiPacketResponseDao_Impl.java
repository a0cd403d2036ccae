/*
 * Stores MergedMultiPacketResponseRoom objects as rows of the MergedMultiPacketResponse table and
 * reads nothing back. The constructor builds one insertion adapter that pairs a fixed INSERT
 * statement with a binder copying five getters into its placeholders. Both insert and insertAll
 * hand their work to that adapter inside a database transaction.
 */
package com.brivibex.dordelix.room.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brivibex.dordelix.room.entities.ble.MergedMultiPacketResponseRoom;

import java.util.List;

/**
 * The adapter field is a raw type, so calling its generic insert methods raises unchecked
 * warnings, which this annotation silences.
 */
@SuppressWarnings("unchecked")
public final class MergedMultiPacketResponseDao_Impl implements MergedMultiPacketResponseDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertionAdapter;

  public MergedMultiPacketResponseDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<MergedMultiPacketResponseRoom>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `MergedMultiPacketResponse`(`id`,`data`,`logTime`,`date`,`nexoIdentifier`) VALUES (?,?,?,?,?)";
      }

      // Placeholders are 1-based and follow the column list in createQuery, so reordering columns
      // there needs the same reordering here. Each nullable getter becomes SQL NULL instead of a
      // default value.
      @Override
      public void bind(SupportSQLiteStatement stmt, MergedMultiPacketResponseRoom value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getData() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getData());
        }
        if (value.getLogTime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getLogTime());
        }
        if (value.getDate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDate());
        }
        if (value.getNexoIdentifier() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNexoIdentifier());
        }
      }
    };
  }

  @Override
  public void insert(MergedMultiPacketResponseRoom item) {
    database.beginTransaction();
    try {
      insertionAdapter.insert(item);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * If any row breaks a constraint, INSERT OR ABORT throws before setTransactionSuccessful, so
   * endTransaction rolls back every row of the list, not just the failing one. An empty list
   * commits nothing.
   */
  @Override
  public void insertAll(List<MergedMultiPacketResponseRoom> items) {
    database.beginTransaction();
    try {
      insertionAdapter.insert(items);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
