/*
 * Declares insertion of NexoDeviceMacChangedRoom records, one per call or a list in a single call.
 */
package com.brivibex.dordelix.room.dao;

import com.brivibex.dordelix.room.entities.ble.NexoDeviceMacChangedRoom;

import java.util.List;

public interface NexoDeviceMacChangedDao {

    void insert(NexoDeviceMacChangedRoom nexoDeviceMacChanged);

    void insertAll(List<NexoDeviceMacChangedRoom> nexoDeviceMacChanged);
}
