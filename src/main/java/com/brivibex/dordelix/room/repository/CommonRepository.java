/*
 * Gives one shared access point to the common database for the trusted customer records of each
 * owner. Checks of whether a customer is trusted are answered from an in-memory map per owner
 * where possible. Any insert or delete through this class empties that whole map, so later checks
 * read the database again.
 */
package com.brivibex.dordelix.room.repository;

import android.content.Context;
import android.util.SparseBooleanArray;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.brivibex.dordelix.room.CommonDatabase;
import com.brivibex.dordelix.room.entities.TrustedCustomerRoom;

import java.util.HashMap;
import java.util.List;

//Works with the CommonDatabase directly and keeps a per-owner cache of trusted customer lookups
public class CommonRepository {
    private static CommonRepository instance;
    private CommonDatabase database;
    /**
     * Maps each owner id to a map of customer id to whether a record was found. Answers of both
     * kinds, found and not found, are kept.
     */
    private HashMap<String, SparseBooleanArray> trustedCustomersCache = new HashMap<>();

    private CommonRepository(CommonDatabase database) {
        this.database = database;
    }

    public static CommonRepository getInstance(Context context) {
        if (instance == null) {
            instance = new CommonRepository(Room.databaseBuilder(context, CommonDatabase.class, CommonDatabase.DB_NAME)
                    .setJournalMode(RoomDatabase.JournalMode.TRUNCATE)
                    .build());
        }
        return instance;
    }

    public void deleteAllCustomersForOwner(String owner) {
        // Clears the cache for every owner, not only this one, before the rows are deleted.
        trustedCustomersCache.clear();
        database.trustedCustomersDao().delete(database.trustedCustomersDao().getByOwner(owner));
    }

    public TrustedCustomerRoom getByCustomerId(int customerId, String ownerId) {
        return database.trustedCustomersDao().getByCustomerId(customerId, ownerId);
    }

    public List<TrustedCustomerRoom> getTrustedCustomers(String owner) {
        return database.trustedCustomersDao().getByOwner(owner);
    }

    public boolean hasTrustedCustomer(int customerId, String owner) {
        SparseBooleanArray ownerCache = trustedCustomersCache.get(owner);
        // indexOfKey tells a stored false apart from a missing key, because get also returns false
        // when the key is absent. Example: the first check for customer 42 of owner "a" finds no
        // row and stores false. The next check returns false without a query.
        if (ownerCache != null && ownerCache.indexOfKey(customerId) >= 0) {
            return ownerCache.get(customerId);
        } else {
            TrustedCustomerRoom record = getByCustomerId(customerId, owner);
            if (ownerCache == null) {
                ownerCache = new SparseBooleanArray();
                trustedCustomersCache.put(owner, ownerCache);
            }
            ownerCache.put(customerId, record != null);
            return record != null;
        }
    }

    public void insertTrustedCustomers(List<TrustedCustomerRoom> rooms) {
        trustedCustomersCache.clear();
        database.trustedCustomersDao().insert(rooms);
    }
}
