/*
 * Declares insertion of SendingDataRoom records, one at a time or as a list.
 */
package com.brivibex.dordelix.room.dao;

import com.brivibex.dordelix.room.entities.ble.SendingDataRoom;

import java.util.List;

public interface SendingDataDao {

    void insert(SendingDataRoom sendingData);

    void insertAll(List<SendingDataRoom> sendingData);
}
