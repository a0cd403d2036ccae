/*
 * Writes SendingDataRoom entities into the SendingData table, using the same five-column layout of
 * id, data, logTime, date and nexoIdentifier as the MergedMultiPacketResponse writer. The
 * constructor creates the adapter that holds the INSERT text and binder, and both insert methods
 * call it inside a transaction.
 */
package com.brivibex.dordelix.room.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brivibex.dordelix.room.entities.ble.SendingDataRoom;

import java.util.List;

@SuppressWarnings("unchecked")
public final class SendingDataDao_Impl implements SendingDataDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertionAdapter;

  public SendingDataDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<SendingDataRoom>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `SendingData`(`id`,`data`,`logTime`,`date`,`nexoIdentifier`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SendingDataRoom value) {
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
        // logTime is bound as an integer and date as text; either may be NULL independently of the
        // other.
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
   * A conflicting row makes the INSERT OR ABORT statement throw, and the exception reaches the
   * caller after endTransaction has rolled back.
   */
  @Override
  public void insert(SendingDataRoom sendingData) {
    database.beginTransaction();
    try {
      insertionAdapter.insert(sendingData);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Passing the whole list in one call keeps all rows in one transaction, so a partial list is
   * never stored.
   */
  @Override
  public void insertAll(List<SendingDataRoom> sendingData) {
    database.beginTransaction();
    try {
      insertionAdapter.insert(sendingData);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
