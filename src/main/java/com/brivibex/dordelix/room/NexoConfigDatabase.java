/*
 * Declares the Room database stored under DB_NAME for configuration records, reached through its
 * three abstract DAO getters.
 */
package com.brivibex.dordelix.room;

import androidx.room.RoomDatabase;

import com.brivibex.dordelix.room.dao.ConfigDao;
import com.brivibex.dordelix.room.dao.ConfigFileDao;
import com.brivibex.dordelix.room.dao.ConfigParametersDao;

public abstract class NexoConfigDatabase extends RoomDatabase {
    public static String DB_NAME = "nexo_config_db";

    public abstract ConfigDao configFileDao();

    public abstract ConfigFileDao configFileDetailsDao();

    public abstract ConfigParametersDao configFileParametersDao();
}
