/*
 * Declares single-row and list inserts for MergedMultiPacketResponseRoom entities; on a constraint
 * conflict the insert aborts and throws instead of replacing the existing row.
 */
package com.brivibex.dordelix.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import com.brivibex.dordelix.room.entities.ble.MergedMultiPacketResponseRoom;

import java.util.List;

@Dao
public interface MergedMultiPacketResponseDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(MergedMultiPacketResponseRoom mergedMultiPacketResponseRoom);

    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertAll(List<MergedMultiPacketResponseRoom> mergedMultiPacketResponseRoomList);
}
