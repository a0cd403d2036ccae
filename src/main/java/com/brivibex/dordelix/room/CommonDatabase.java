/*
 * Declares the Room database stored under DB_NAME and its one DAO getter for trusted customer
 * records.
 */
package com.brivibex.dordelix.room;

import androidx.room.RoomDatabase;

import com.brivibex.dordelix.room.dao.TrustedCustomersDao;

public abstract class CommonDatabase extends RoomDatabase {
    public static String DB_NAME = "nexo_common_db";

    public abstract TrustedCustomersDao trustedCustomersDao();
}
