/*
 * Declares insertion of ReceivedUnrequiredPacketRoom records, either one per call or a list per
 * call.
 */
package com.brivibex.dordelix.room.dao;

import com.brivibex.dordelix.room.entities.ble.ReceivedUnrequiredPacketRoom;

import java.util.List;

public interface ReceivedUnrequiredPacketDao {

    void insert(ReceivedUnrequiredPacketRoom receivedUnrequiredPacket);

    void insertAll(List<ReceivedUnrequiredPacketRoom> receivedUnrequiredPackets);
}
