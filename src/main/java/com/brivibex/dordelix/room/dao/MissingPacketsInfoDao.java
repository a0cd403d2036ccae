/*
 * Declares single-row and list insertion of MissingPacketsInfoRoom records;
 * MissingPacketsInfoDao_Impl implements both.
 */
package com.brivibex.dordelix.room.dao;

import com.brivibex.dordelix.room.entities.ble.MissingPacketsInfoRoom;

import java.util.List;

public interface MissingPacketsInfoDao {

    void insert(MissingPacketsInfoRoom missingPacketsInfo);

    void insertAll(List<MissingPacketsInfoRoom> missingPacketsInfo);
}
