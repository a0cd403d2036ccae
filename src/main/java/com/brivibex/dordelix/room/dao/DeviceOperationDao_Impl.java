/*
 * Implements the DeviceOperation inserts with one INSERT OR ABORT adapter tied to the shared
 * RoomDatabase. Both methods run that adapter inside a transaction, so a conflict throws and rolls
 * back everything that call wrote.
 */
package com.brivibex.dordelix.room.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brivibex.dordelix.room.entities.ble.DeviceOperationRoom;

import java.util.List;

@SuppressWarnings("unchecked")
public final class DeviceOperationDao_Impl implements DeviceOperationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DeviceOperationRoom> __insertionAdapterOfDeviceOperationRoom;

  public DeviceOperationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceOperationRoom = new EntityInsertionAdapter<DeviceOperationRoom>(__db) {
      @Override
      public String createQuery() {
        // The seven placeholders follow the column list in order, and bind fills them 1 to 7. A
        // null field is bound as SQL NULL, because unboxing it for bindLong would throw.
        return "INSERT OR ABORT INTO `DeviceOperation`(`id`,`nexoIdentifier`,`nexoDeviceInfo`,`nexoDeviceOperation`,`operationCause`,`logTime`,`date`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceOperationRoom value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getNexoIdentifier() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNexoIdentifier());
        }
        if (value.getNexoDeviceInfo() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNexoDeviceInfo());
        }
        if (value.getNexoDeviceOperation() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNexoDeviceOperation());
        }
        if (value.getOperationCause() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getOperationCause());
        }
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
      }
    };
  }

  /**
   * Inserts one row; on a conflict the transaction is rolled back and the adapter's exception
   * reaches the caller.
   */
  @Override
  public void insert(final DeviceOperationRoom deviceOperationRoom) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfDeviceOperationRoom.insert(deviceOperationRoom);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes the list in one transaction. One conflicting row aborts the call and undoes the rows
   * already inserted from the same list; an empty list writes nothing.
   */
  @Override
  public void insertAll(final List<DeviceOperationRoom> deviceOperationRoomList) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfDeviceOperationRoom.insert(deviceOperationRoomList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
