/*
 * Declares two inserts into DeviceOperation, one for a single row and one for a list; each aborts
 * and throws on a constraint conflict.
 */
package com.brivibex.dordelix.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import com.brivibex.dordelix.room.entities.ble.DeviceOperationRoom;

import java.util.List;

@Dao
public interface DeviceOperationDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(DeviceOperationRoom deviceOperationRoom);

    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertAll(List<DeviceOperationRoom> deviceOperationRoomList);

}
