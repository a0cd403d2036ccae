package com.brivibex.dordelix.room.dao;

import com.brivibex.dordelix.room.entities.ble.CloudConnectionErrorRoom;

import java.util.List;

/**
 * Write-only access to CloudConnectionError rows, in batches.
 */
public interface CloudConnectionErrorDao {
    void insertAll(List<CloudConnectionErrorRoom> cloudConnectionErrorRoomList);
}
