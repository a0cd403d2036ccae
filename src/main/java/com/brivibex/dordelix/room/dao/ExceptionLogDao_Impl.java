/*
 * Writes lists of ExceptionLogRoom entries to ExceptionLog through one INSERT OR ABORT adapter,
 * using one transaction per call.
 */
package com.brivibex.dordelix.room.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brivibex.dordelix.room.entities.ExceptionLogRoom;

import java.util.List;

@SuppressWarnings("unchecked")
public final class ExceptionLogDao_Impl implements ExceptionLogDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ExceptionLogRoom> __insertionAdapterOfExceptionLogRoom;

  public ExceptionLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfExceptionLogRoom = new EntityInsertionAdapter<ExceptionLogRoom>(__db) {
      @Override
      public String createQuery() {
        // Columns and placeholders line up 1 to 6 with bind. date goes in as text and timestamp as
        // an integer, each bound separately, and a null becomes SQL NULL.
        return "INSERT OR ABORT INTO `ExceptionLog`(`id`,`className`,`errorType`,`message`,`date`,`timestamp`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExceptionLogRoom value) {
        // A null id is bound as NULL instead of being unboxed for bindLong, which would throw.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getClassName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getClassName());
        }
        if (value.getErrorType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getErrorType());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMessage());
        }
        if (value.getDate() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDate());
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getTimestamp());
        }
      }
    };
  }

  /**
   * If any entry conflicts, the exception propagates and the entries already inserted from this
   * list are rolled back; an empty list commits without writing.
   */
  @Override
  public void insertAll(final List<ExceptionLogRoom> exceptionLogRoomList) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfExceptionLogRoom.insert(exceptionLogRoomList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
