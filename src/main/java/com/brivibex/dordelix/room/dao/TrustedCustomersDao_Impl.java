/*
 * Stores and reads TrustedCustomerRoom records in the TrustedCustomers table. The constructor
 * builds an insertion adapter for all four columns and a deletion adapter keyed on id. insert and
 * delete each run a whole list through one of them inside a single transaction. The three queries
 * share __entityFromCursor to turn a select * row back into an entity. getByCustomerId and
 * getByOwner restrict rows to one owner, while getAll returns every owner's customers.
 */
package com.brivibex.dordelix.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brivibex.dordelix.room.entities.TrustedCustomerRoom;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class TrustedCustomersDao_Impl implements TrustedCustomersDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TrustedCustomerRoom> __insertionAdapterOfTrustedCustomerRoom;

  private final EntityDeletionOrUpdateAdapter<TrustedCustomerRoom> __deletionAdapterOfTrustedCustomerRoom;

  public TrustedCustomersDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrustedCustomerRoom = new EntityInsertionAdapter<TrustedCustomerRoom>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR ABORT, a row that breaks a constraint throws. Because insert wraps the
        // list in a transaction, none of that list is kept.
        return "INSERT OR ABORT INTO `TrustedCustomers`(`id`,`customerId`,`name`,`owner`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrustedCustomerRoom value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getCustomerId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getCustomerId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getOwner() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOwner());
        }
      }
    };
    // Deletion keys on id only, so the objects passed need just their id set. An object with a
    // null id binds NULL and deletes nothing.
    this.__deletionAdapterOfTrustedCustomerRoom = new EntityDeletionOrUpdateAdapter<TrustedCustomerRoom>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `TrustedCustomers` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrustedCustomerRoom value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
  }

  @Override
  public void insert(final List<TrustedCustomerRoom> trustedCustomers) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfTrustedCustomerRoom.insert(trustedCustomers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<TrustedCustomerRoom> trustedCustomers) {
    __db.beginTransaction();
    try {
      // handleMultiple deletes the list item by item inside the transaction opened above, so a
      // failure leaves all the rows in place.
      __deletionAdapterOfTrustedCustomerRoom.handleMultiple(trustedCustomers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<TrustedCustomerRoom> getAll() {
    final String _sql = "select * from TrustedCustomers";
    // There are no arguments, so the pooled statement is acquired with zero bindings. Rows from
    // every owner are returned.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<TrustedCustomerRoom> _result = new ArrayList<TrustedCustomerRoom>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityFromCursor(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TrustedCustomerRoom getByCustomerId(final int customerId, final String owner) {
    final String _sql = "select * from TrustedCustomers where customerId = ? and owner = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // customerId is an int and is widened to long for binding. A null owner binds NULL, so the
    // query finds nothing and returns null.
    _statement.bindLong(_argIndex, customerId);
    _argIndex = 2;
    if (owner == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owner);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final TrustedCustomerRoom _result;
      // Only the first matching row is mapped. If several rows share customerId and owner, the
      // rest are ignored.
      if(_cursor.moveToFirst()) {
        _result = __entityFromCursor(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TrustedCustomerRoom> getByOwner(final String owner) {
    final String _sql = "select * from TrustedCustomers where owner = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // With a null owner, owner = NULL matches no row, and an empty list is returned.
    if (owner == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owner);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<TrustedCustomerRoom> _result = new ArrayList<TrustedCustomerRoom>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityFromCursor(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private TrustedCustomerRoom __entityFromCursor(Cursor _cursor) {
    // Columns are found by name, so the select * column order need not match the insert order.
    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
    final int _cursorIndexOfCustomerId = _cursor.getColumnIndexOrThrow("customerId");
    final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
    final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("owner");
    final Integer _tmpCustomerId;
    if (_cursor.isNull(_cursorIndexOfCustomerId)) {
      _tmpCustomerId = null;
    } else {
      _tmpCustomerId = _cursor.getInt(_cursorIndexOfCustomerId);
    }
    // customerId, name and owner go through the constructor. getString yields null for a NULL name
    // or owner.
    final TrustedCustomerRoom _item = new TrustedCustomerRoom(_tmpCustomerId, _cursor.getString(_cursorIndexOfName), _cursor.getString(_cursorIndexOfOwner));
    final Long _tmpId;
    if (_cursor.isNull(_cursorIndexOfId)) {
      _tmpId = null;
    } else {
      _tmpId = _cursor.getLong(_cursorIndexOfId);
    }
    // id is not a constructor argument, so it is set after building, from the stored row id.
    _item.setId(_tmpId);
    return _item;
  }
}
