/*
 * Declares a batch insert into ExceptionLog that fails with an exception on a constraint conflict.
 */
package com.brivibex.dordelix.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import com.brivibex.dordelix.room.entities.ExceptionLogRoom;

import java.util.List;

@Dao
public interface ExceptionLogDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertAll(List<ExceptionLogRoom> exceptionLogRoomList);
}
