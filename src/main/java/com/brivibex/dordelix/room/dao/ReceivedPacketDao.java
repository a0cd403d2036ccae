/*
 * Declares insertion of ReceivedPacketRoom records, singly or as a list in one call.
 */
package com.brivibex.dordelix.room.dao;

import com.brivibex.dordelix.room.entities.ble.ReceivedPacketRoom;

import java.util.List;

public interface ReceivedPacketDao {

    void insert(ReceivedPacketRoom receivedPacket);

    void insertAll(List<ReceivedPacketRoom> receivedPackets);
}
