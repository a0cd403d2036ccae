package com.brivibex.dordelix.room.dao;

import com.brivibex.dordelix.room.entities.ble.CloudResponseRoom;

import java.util.List;

/**
 * Write-only access to CloudResponse rows, in batches.
 */
public interface CloudResponseDao {
    void insertAll(List<CloudResponseRoom> cloudResponseRoomList);
}
