/*
 * Declares insertion of one MultiPacketInfoRoom record or of a list of them.
 */
package com.brivibex.dordelix.room.dao;

import com.brivibex.dordelix.room.entities.ble.MultiPacketInfoRoom;

import java.util.List;

public interface MultiPacketInfoDao {

    void insert(MultiPacketInfoRoom multiPacketInfo);

    void insertAll(List<MultiPacketInfoRoom> multiPacketInfo);
}
