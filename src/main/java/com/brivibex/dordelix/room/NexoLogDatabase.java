/*
 * Declares the Room database stored under DB_NAME, with fifteen abstract DAO getters. It also
 * holds two schema migrations that a builder can register to move an existing file from version 1
 * to 2 and from 2 to 3. Each migration runs its statements in the order written on the database
 * handed to migrate.
 */
package com.brivibex.dordelix.room;

import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.brivibex.dordelix.room.dao.CloudCallDao;
import com.brivibex.dordelix.room.dao.CloudConnectionErrorDao;
import com.brivibex.dordelix.room.dao.CloudResponseDao;
import com.brivibex.dordelix.room.dao.DeviceOperationDao;
import com.brivibex.dordelix.room.dao.DordelixDeviceDiscoveredDao;
import com.brivibex.dordelix.room.dao.ExceptionLogDao;
import com.brivibex.dordelix.room.dao.MergedMultiPacketResponseDao;
import com.brivibex.dordelix.room.dao.MissingPacketsInfoDao;
import com.brivibex.dordelix.room.dao.MultiPacketInfoDao;
import com.brivibex.dordelix.room.dao.NexoDeviceDiscoveredDao;
import com.brivibex.dordelix.room.dao.NexoDeviceMacChangedDao;
import com.brivibex.dordelix.room.dao.ReceivedPacketDao;
import com.brivibex.dordelix.room.dao.ReceivedUnrequiredPacketDao;
import com.brivibex.dordelix.room.dao.SendingDataDao;
import com.brivibex.dordelix.room.dao.UITraceDao;

public abstract class NexoLogDatabase extends RoomDatabase {
    public static String DB_NAME = "nexo_db";

    public abstract SendingDataDao sendingDataDao();

    public abstract ReceivedPacketDao receivedPacketDao();

    public abstract ReceivedUnrequiredPacketDao receivedUnrequiredPacketDao();

    public abstract MergedMultiPacketResponseDao mergedMultiPacketResponseDao();

    public abstract MultiPacketInfoDao multiPacketInfoDao();

    public abstract DeviceOperationDao deviceOperationDao();

    public abstract MissingPacketsInfoDao missingPacketsInfoDao();

    public abstract ExceptionLogDao exceptionLogDao();

    public abstract CloudCallDao cloudCallDao();

    public abstract CloudResponseDao cloudResponseDao();

    public abstract CloudConnectionErrorDao connectionErrorDao();

    public abstract UITraceDao uiTraceDao();

    public abstract NexoDeviceDiscoveredDao nexoDeviceDiscoveredDao();
    public abstract DordelixDeviceDiscoveredDao dordelixDeviceDiscoveredDao();
    public abstract NexoDeviceMacChangedDao nexoDeviceMacChangedDao();

    /**
     * Version 1 to 2 adds a nullable nexoIdentifier column to seven existing tables, and existing
     * rows get NULL there. It then creates ExceptionLog. Each ALTER needs its table to exist, or
     * the statement throws and the migration stops.
     */
    public static Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // SQLite gives VARCHAR(255) TEXT affinity and does not enforce the length, so longer
            // strings are stored whole.
            database.execSQL("ALTER TABLE SendingData ADD COLUMN nexoIdentifier VARCHAR(255)");

            database.execSQL("ALTER TABLE ReceivedPacket ADD COLUMN nexoIdentifier VARCHAR(255)");

            database.execSQL("ALTER TABLE ReceivedUnrequiredPacket ADD COLUMN nexoIdentifier VARCHAR(255)");

            database.execSQL("ALTER TABLE MergedMultiPacketResponse ADD COLUMN nexoIdentifier VARCHAR(255)");

            database.execSQL("ALTER TABLE MultiPacketInfo ADD COLUMN nexoIdentifier VARCHAR(255)");

            database.execSQL("ALTER TABLE DeviceConnectionStateChanged ADD COLUMN nexoIdentifier VARCHAR(255)");

            database.execSQL("ALTER TABLE MissingPacketsInfo ADD COLUMN nexoIdentifier VARCHAR(255)");


            // No IF NOT EXISTS here, so this statement throws if an ExceptionLog table is already
            // present at version 1.
            database.execSQL("CREATE TABLE ExceptionLog(" +
                    "id INTEGER, className VARCHAR(255), " +
                    "errorType VARCHAR(255), " +
                    "message VARCHAR(65535), " +
                    "date VARCHAR(255), " +
                    "timestamp INTEGER, " +
                    "PRIMARY KEY(id))");
        }
    };

    /**
     * Version 2 to 3 drops two tables together with all their rows, then creates
     * DordelixDeviceDiscovered. DROP TABLE without IF EXISTS throws if either table is missing.
     */
    public static Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("DROP TABLE DeviceConnectionState");

            database.execSQL("DROP TABLE DeviceConnectionStateChanged");

            database.execSQL("CREATE TABLE DordelixDeviceDiscovered(" +
                    "id INTEGER, deviceName TEXT, macAddress TEXT, logTime INTEGER, date TEXT, PRIMARY KEY(id))");

            // Rejects a second row with the same deviceName and macAddress pair. For example,
            // inserting ("X", "A") twice fails on the second insert unless the insert names a
            // conflict strategy. SQLite treats NULLs as distinct here, so rows with a NULL in
            // either column can repeat.
            database.execSQL("CREATE UNIQUE INDEX idx_devicename_macaddress ON DordelixDeviceDiscovered (deviceName, macAddress)");
        }
    };
}
