/*
 * Persists lists of UITraceRoom records into the UI_Trace table. An insertion adapter built once
 * in the constructor binds id, timestamp, date, className, methodName and metaData to the six
 * placeholders. insertAll sends the whole list through it within a single transaction.
 */
package com.brivibex.dordelix.room.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brivibex.dordelix.room.entities.UITraceRoom;

import java.util.List;

@SuppressWarnings("unchecked")
public final class UITraceDao_Impl implements UITraceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UITraceRoom> __insertionAdapterOfUITraceRoom;

  public UITraceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUITraceRoom = new EntityInsertionAdapter<UITraceRoom>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `UI_Trace`(`id`,`timestamp`,`date`,`className`,`methodName`,`metaData`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UITraceRoom value) {
        // Every column here is nullable: a null field becomes SQL NULL. For example, a trace with
        // no metaData stores NULL at position 6.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getTimestamp());
        }
        if (value.getDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDate());
        }
        if (value.getClassName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getClassName());
        }
        if (value.getMethodName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMethodName());
        }
        if (value.getMetaData() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMetaData());
        }
      }
    };
  }

  @Override
  public void insertAll(final List<UITraceRoom> uITraceRoomList) {
    // The batch commits only if every insert succeeds. An exception skips
    // setTransactionSuccessful, and endTransaction then rolls the partial batch back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUITraceRoom.insert(uITraceRoomList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
