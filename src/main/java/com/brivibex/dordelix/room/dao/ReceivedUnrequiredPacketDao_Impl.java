/*
 * Persists ReceivedUnrequiredPacketRoom entities into the ReceivedUnrequiredPacket table. It
 * matches ReceivedPacketDao_Impl except for the missing insertIndex column, so its binder fills
 * seven placeholders, with logTime, date and nexoIdentifier moved to positions five to seven. Both
 * public methods run the single shared adapter inside a transaction that commits only after the
 * adapter returns.
 */
package com.brivibex.dordelix.room.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brivibex.dordelix.room.entities.ble.ReceivedUnrequiredPacketRoom;

import java.util.List;

@SuppressWarnings("unchecked")
public final class ReceivedUnrequiredPacketDao_Impl implements ReceivedUnrequiredPacketDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertionAdapter;

  public ReceivedUnrequiredPacketDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<ReceivedUnrequiredPacketRoom>(database) {
      @Override
      public String createQuery() {
        // The column order in this string sets the placeholder numbers that bind must use. Adding
        // a column means updating the count of question marks and every later index.
        return "INSERT OR ABORT INTO `ReceivedUnrequiredPacket`(`packetId`,`id`,`procedureCode`,`data`,`logTime`,`date`,`nexoIdentifier`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReceivedUnrequiredPacketRoom value) {
        if (value.getPacketId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getPacketId());
        }
        // id and procedureCode are always bound as integers, never NULL.
        stmt.bindLong(2, value.getId());
        stmt.bindLong(3, value.getProcedureCode());
        if (value.getData() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getData());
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
        if (value.getNexoIdentifier() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getNexoIdentifier());
        }
      }
    };
  }

  /**
   * Because setTransactionSuccessful comes after the insert, any exception from binding or from
   * the ABORT conflict rule leaves the transaction unmarked, and endTransaction discards it.
   */
  @Override
  public void insert(ReceivedUnrequiredPacketRoom receivedUnrequiredPacket) {
    database.beginTransaction();
    try {
      insertionAdapter.insert(receivedUnrequiredPacket);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insertAll(List<ReceivedUnrequiredPacketRoom> receivedUnrequiredPackets) {
    database.beginTransaction();
    try {
      insertionAdapter.insert(receivedUnrequiredPackets);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
