/*
 * Declares single-row and list inserts into DordelixDeviceDiscovered that replace a conflicting
 * existing row instead of failing.
 */
package com.brivibex.dordelix.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import com.brivibex.dordelix.room.entities.ble.DordelixDeviceDiscoveredRoom;

import java.util.List;

@Dao
public interface DordelixDeviceDiscoveredDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DordelixDeviceDiscoveredRoom dordelixDeviceDiscoveredRoom);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<DordelixDeviceDiscoveredRoom> dordelixDeviceDiscoveredRoomList);
}
