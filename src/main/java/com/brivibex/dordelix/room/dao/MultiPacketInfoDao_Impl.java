/*
 * Persists MultiPacketInfoRoom entities in the MultiPacketInfo table, and each insert call runs in
 * its own transaction. A single adapter, created in the constructor, carries the eight-column
 * INSERT and a binder that turns entity getters into statement arguments. insert and insertAll
 * differ only in passing one item or a list to it.
 */
package com.brivibex.dordelix.room.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brivibex.dordelix.room.entities.ble.MultiPacketInfoRoom;

import java.util.List;

@SuppressWarnings("unchecked")
public final class MultiPacketInfoDao_Impl implements MultiPacketInfoDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertionAdapter;

  public MultiPacketInfoDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<MultiPacketInfoRoom>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `MultiPacketInfo`(`infoId`,`id`,`procedureCode`,`receivedPacketsNumber`,`totalPacketsNumber`,`logTime`,`date`,`nexoIdentifier`) VALUES (?,?,?,?,?,?,?,?)";
      }

      // infoId, not id, fills the first placeholder, and it is the only one of the first five
      // values that may be bound as NULL.
      @Override
      public void bind(SupportSQLiteStatement stmt, MultiPacketInfoRoom value) {
        if (value.getInfoId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getInfoId());
        }
        // These four values are bound with no null check; if a getter returns a boxed null,
        // unboxing throws and the transaction rolls back.
        stmt.bindLong(2, value.getId());
        stmt.bindLong(3, value.getProcedureCode());
        stmt.bindLong(4, value.getReceivedPacketsNumber());
        stmt.bindLong(5, value.getTotalPacketsNumber());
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
  public void insert(MultiPacketInfoRoom multiPacketInfo) {
    database.beginTransaction();
    try {
      insertionAdapter.insert(multiPacketInfo);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * A constraint failure on any row aborts that statement and throws, so the whole list is rolled
   * back.
   */
  @Override
  public void insertAll(List<MultiPacketInfoRoom> multiPacketInfo) {
    database.beginTransaction();
    try {
      insertionAdapter.insert(multiPacketInfo);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
