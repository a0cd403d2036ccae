/*
 * Declares list-based insert and delete of TrustedCustomerRoom records, plus lookups of all
 * records, by owner, or by customer id and owner.
 */
package com.brivibex.dordelix.room.dao;

import com.brivibex.dordelix.room.entities.TrustedCustomerRoom;

import java.util.List;

public interface TrustedCustomersDao {
    void insert(List<TrustedCustomerRoom> trustedCustomers);

    void delete(List<TrustedCustomerRoom> trustedCustomers);

    List<TrustedCustomerRoom> getAll();

    TrustedCustomerRoom getByCustomerId(int customerId, String owner);

    List<TrustedCustomerRoom> getByOwner(String owner);
}
