package com.brivibex.dordelix.room.dao;

import com.brivibex.dordelix.room.entities.ble.CloudCallRoom;

import java.util.List;

/**
 * Write-only access to CloudCall rows, in batches.
 */
public interface CloudCallDao {
    void insertAll(List<CloudCallRoom> cloudCallRoomList);
}
