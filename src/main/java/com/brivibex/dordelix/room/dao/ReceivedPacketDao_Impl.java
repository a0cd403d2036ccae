/*
 * Saves ReceivedPacketRoom entities into the ReceivedPacket table. The constructor wires one
 * EntityInsertionAdapter whose INSERT lists eight columns and whose binder fills them from the
 * entity, keeping a nullable packetId first and storing insertIndex beside the packet data. insert
 * and insertAll both send their argument to the adapter inside a begin, mark-successful, end
 * transaction.
 */
package com.brivibex.dordelix.room.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brivibex.dordelix.room.entities.ble.ReceivedPacketRoom;

import java.util.List;

@SuppressWarnings("unchecked")
public final class ReceivedPacketDao_Impl implements ReceivedPacketDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertionAdapter;

  public ReceivedPacketDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<ReceivedPacketRoom>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `ReceivedPacket`(`packetId`,`id`,`procedureCode`,`data`,`insertIndex`,`logTime`,`date`,`nexoIdentifier`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReceivedPacketRoom value) {
        if (value.getPacketId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getPacketId());
        }
        // id, procedureCode and insertIndex go through bindLong with no null branch, so a null
        // boxed getter result would throw while unboxing and roll the insert back.
        stmt.bindLong(2, value.getId());
        stmt.bindLong(3, value.getProcedureCode());
        if (value.getData() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getData());
        }
        stmt.bindLong(5, value.getInsertIndex());
        if (value.getLogTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getLogTime());
        }
        if (value.getDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDate());
        }
        if (value.getNexoIdentifier() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getNexoIdentifier());
        }
      }
    };
  }

  @Override
  public void insert(ReceivedPacketRoom receivedPacket) {
    database.beginTransaction();
    try {
      insertionAdapter.insert(receivedPacket);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * The adapter inserts the list items in iteration order within this one transaction. A failure
   * on item n discards items one through n minus one as well.
   */
  @Override
  public void insertAll(List<ReceivedPacketRoom> receivedPackets) {
    database.beginTransaction();
    try {
      insertionAdapter.insert(receivedPackets);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
