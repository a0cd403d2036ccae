/*
 * Writes MissingPacketsInfoRoom entities into the MissingPacketsInfo table through Room's
 * EntityInsertionAdapter. The constructor fixes the INSERT text and a binder that maps id, info,
 * logTime, date and nexoIdentifier to placeholders one to five. Both public methods delegate to
 * that adapter between beginTransaction and endTransaction.
 */
package com.brivibex.dordelix.room.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brivibex.dordelix.room.entities.ble.MissingPacketsInfoRoom;

import java.util.List;

@SuppressWarnings("unchecked")
public final class MissingPacketsInfoDao_Impl implements MissingPacketsInfoDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertionAdapter;

  public MissingPacketsInfoDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<MissingPacketsInfoRoom>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `MissingPacketsInfo`(`id`,`info`,`logTime`,`date`,`nexoIdentifier`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MissingPacketsInfoRoom value) {
        // A null id is bound as NULL rather than 0; when id is an INTEGER PRIMARY KEY, SQLite then
        // assigns a fresh rowid.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getInfo() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getInfo());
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

  /**
   * A null argument fails inside bind at value.getId() with a NullPointerException. The finally
   * block still calls endTransaction, which rolls back because setTransactionSuccessful was
   * skipped.
   */
  @Override
  public void insert(MissingPacketsInfoRoom missingPacketsInfo) {
    database.beginTransaction();
    try {
      insertionAdapter.insert(missingPacketsInfo);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * When a caller already holds a transaction, this one nests inside it, and a failure here marks
   * the outer transaction as failed too.
   */
  @Override
  public void insertAll(List<MissingPacketsInfoRoom> missingPacketsInfo) {
    database.beginTransaction();
    try {
      insertionAdapter.insert(missingPacketsInfo);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
