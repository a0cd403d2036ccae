/*
 * Concrete repository over the log database. It sends each buffered batch to the DAO that matches
 * the record class. The cache filter it supplies matches nothing, and its last-record lookup finds
 * nothing.
 */
package com.brivibex.dordelix.room.repository;

import com.brivibex.dordelix.room.NexoLogDatabase;
import com.brivibex.dordelix.room.entities.ExceptionLogRoom;
import com.brivibex.dordelix.room.entities.UITraceRoom;
import com.brivibex.dordelix.room.entities.ble.CloudCallRoom;
import com.brivibex.dordelix.room.entities.ble.CloudConnectionErrorRoom;
import com.brivibex.dordelix.room.entities.ble.CloudResponseRoom;
import com.brivibex.dordelix.room.entities.ble.DeviceOperationRoom;
import com.brivibex.dordelix.room.entities.ble.DordelixDeviceDiscoveredRoom;
import com.brivibex.dordelix.room.entities.ble.MergedMultiPacketResponseRoom;
import com.brivibex.dordelix.room.entities.ble.MissingPacketsInfoRoom;
import com.brivibex.dordelix.room.entities.ble.MultiPacketInfoRoom;
import com.brivibex.dordelix.room.entities.ble.NexoDeviceDiscoveredRoom;
import com.brivibex.dordelix.room.entities.ble.NexoDeviceMacChangedRoom;
import com.brivibex.dordelix.room.entities.ble.ReceivedPacketRoom;
import com.brivibex.dordelix.room.entities.ble.ReceivedUnrequiredPacketRoom;
import com.brivibex.dordelix.room.entities.ble.SendingDataRoom;
import com.brivibex.dordelix.utils.CollectionsUtils;

import java.util.List;

public class NexoDatabaseRepository extends NexoDatabaseBackpressuredRepository<NexoLogDatabase> {
    /**
     * The delay is how long a batch of added records waits before the base class writes it.
     */
    public NexoDatabaseRepository(long delayMillis, NexoLogDatabase database) {
        super(delayMillis, database);
    }

    @Override
    protected void insertRecords(Class cls, List records) {
        // Matches the exact class with equals, so a subclass of one of these entities falls
        // through every branch. Records of an unlisted class are skipped without error, then
        // dropped when the base class clears its buffer.
        if (cls.equals(CloudCallRoom.class)) {
            getDatabase().cloudCallDao().insertAll(records);
        } else if (cls.equals(CloudConnectionErrorRoom.class)) {
            getDatabase().connectionErrorDao().insertAll(records);
        } else if (cls.equals(CloudResponseRoom.class)) {
                getDatabase().cloudResponseDao().insertAll(records);
        } else if (cls.equals(DeviceOperationRoom.class)) {
            getDatabase().deviceOperationDao().insertAll(records);
        } else if (cls.equals(MergedMultiPacketResponseRoom.class)) {
            getDatabase().mergedMultiPacketResponseDao().insertAll(records);
        } else if (cls.equals(MissingPacketsInfoRoom.class)) {
            getDatabase().missingPacketsInfoDao().insertAll(records);
        } else if (cls.equals(MultiPacketInfoRoom.class)) {
            getDatabase().multiPacketInfoDao().insertAll(records);
        } else if (cls.equals(NexoDeviceDiscoveredRoom.class)) {
            getDatabase().nexoDeviceDiscoveredDao().insertAll(records);
        } else if (cls.equals(DordelixDeviceDiscoveredRoom.class)) {
            getDatabase().dordelixDeviceDiscoveredDao().insertAll(records);
        } else if (cls.equals(NexoDeviceMacChangedRoom.class)) {
            getDatabase().nexoDeviceMacChangedDao().insertAll(records);
        } else if (cls.equals(ReceivedPacketRoom.class)) {
            getDatabase().receivedPacketDao().insertAll(records);
        } else if (cls.equals(ReceivedUnrequiredPacketRoom.class)) {
            getDatabase().receivedUnrequiredPacketDao().insertAll(records);
        } else if (cls.equals(SendingDataRoom.class)) {
            getDatabase().sendingDataDao().insertAll(records);
        } else if (cls.equals(UITraceRoom.class)) {
            getDatabase().uiTraceDao().insertAll(records);
        } else if (cls.equals(ExceptionLogRoom.class)){
            getDatabase().exceptionLogDao().insertAll(records);
        }
    }

    @Override
    protected CollectionsUtils.FilterFunction<Object> createFilter(Object log) {
        // Calls the static cacheRecord below, because the base class's method of that name is
        // private and not visible here. The filter therefore returns false for every element,
        // whatever log is.
        return o -> cacheRecord(o);
    }

    @Override
    protected Object getLastInsertedRecord(Class cls) {
        // No lookup is made, and the result is null for every class.
        return null;
    }

    /**
     * Unrelated to the base class's private cacheRecord. It ignores its argument and returns
     * false.
     */
    private static boolean cacheRecord(Object log) {
        return false;
    }
}
