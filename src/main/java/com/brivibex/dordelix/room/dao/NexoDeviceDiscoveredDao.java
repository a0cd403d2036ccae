/*
 * Declares insertion of NexoDeviceDiscoveredRoom records, either one record or a whole list per
 * call.
 */
package com.brivibex.dordelix.room.dao;

import com.brivibex.dordelix.room.entities.ble.NexoDeviceDiscoveredRoom;

import java.util.List;

public interface NexoDeviceDiscoveredDao {

    void insert(NexoDeviceDiscoveredRoom nexoDeviceDiscovered);

    void insertAll(List<NexoDeviceDiscoveredRoom> nexoDeviceDiscovered);
}
