package com.brivibex.dordelix.room.dao;

import com.brivibex.dordelix.room.entities.UITraceRoom;

import java.util.List;

/**
 * Write-only access to UI_Trace rows, in batches.
 */
public interface UITraceDao {
    void insertAll(List<UITraceRoom> uITraceRoomList);
}
