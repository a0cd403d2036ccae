/*
 * Implements CloudCallDao on top of Room. The constructor builds an insertion adapter bound to the
 * CloudCall table, and insertAll hands the whole list to that adapter inside a single transaction.
 */
package com.brivibex.dordelix.room.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brivibex.dordelix.room.entities.ble.CloudCallRoom;

import java.util.List;

@SuppressWarnings("unchecked")
public final class CloudCallDao_Impl implements CloudCallDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CloudCallRoom> __insertionAdapterOfCloudCallRoom;

  public CloudCallDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCloudCallRoom = new EntityInsertionAdapter<CloudCallRoom>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT a constraint violation fails the statement. The exception then escapes
        // before setTransactionSuccessful, so endTransaction rolls back every row of the batch.
        return "INSERT OR ABORT INTO `CloudCall`(`id`,`url`,`callGroup`,`logTime`,`date`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CloudCallRoom value) {
        // Placeholders are 1-based and follow the column order of the query above, so a change to
        // that column list must be mirrored here. A null getter value is bound as SQL NULL.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        if (value.getCallGroup() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCallGroup());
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

  @Override
  public void insertAll(final List<CloudCallRoom> cloudCallRoomList) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfCloudCallRoom.insert(cloudCallRoomList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
