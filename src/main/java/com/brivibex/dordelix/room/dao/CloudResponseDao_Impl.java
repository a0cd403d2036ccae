/*
 * Stores lists of CloudResponseRoom records in the CloudResponse table. The constructor prepares
 * an insertion adapter that binds six entity fields, in column order, to its INSERT statement.
 * insertAll runs the whole list through it in one transaction on the shared database.
 */
package com.brivibex.dordelix.room.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brivibex.dordelix.room.entities.ble.CloudResponseRoom;

import java.util.List;

@SuppressWarnings("unchecked")
public final class CloudResponseDao_Impl implements CloudResponseDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CloudResponseRoom> __insertionAdapterOfCloudResponseRoom;

  public CloudResponseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCloudResponseRoom = new EntityInsertionAdapter<CloudResponseRoom>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `CloudResponse`(`id`,`url`,`code`,`callGroup`,`logTime`,`date`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CloudResponseRoom value) {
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
        // code has no NULL branch, so it is always written as an integer. The positions after it
        // shift by one compared with CloudConnectionError, and callGroup is placeholder 4 here.
        stmt.bindLong(3, value.getCode());
        if (value.getCallGroup() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCallGroup());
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
  public void insertAll(final List<CloudResponseRoom> cloudResponseRoomList) {
    // Wrapping the batch makes it land as a unit. If one row throws, the finally block ends the
    // transaction without success, and every earlier row of the list is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCloudResponseRoom.insert(cloudResponseRoomList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
