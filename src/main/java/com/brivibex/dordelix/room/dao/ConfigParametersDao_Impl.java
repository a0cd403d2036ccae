/*
 * Maps ConfigParameter rows to ConfigParameterRoom objects and back through the Room runtime.
 * Three statement adapters, built in the constructor against one shared RoomDatabase, turn an
 * entity into bound arguments for an insert, a delete keyed on id, and a full-row update keyed on
 * id. Each write method runs its adapter call inside a transaction. The two read methods run a
 * SELECT, find column positions by name, and rebuild each row into an entity, turning 0/1 integers
 * back into Booleans and keeping SQL NULL as Java null.
 */
package com.brivibex.dordelix.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brivibex.dordelix.room.entities.config.ConfigParameterRoom;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ConfigParametersDao_Impl implements ConfigParametersDao {
  /**
   * Database shared by every adapter and method here; writes open their transactions on it and
   * reads run their queries through it.
   */
  private final RoomDatabase __db;

  /**
   * Builds ConfigParameter inserts that abort on a constraint conflict; both insert overloads use
   * it.
   */
  private final EntityInsertionAdapter<ConfigParameterRoom> __insertionAdapterOfConfigParameterRoom;

  /**
   * Binds only the id, so a delete removes whichever row has that id, whatever the object's other
   * fields hold.
   */
  private final EntityDeletionOrUpdateAdapter<ConfigParameterRoom> __deletionAdapterOfConfigParameterRoom;

  /**
   * Rewrites all eleven columns of the row whose id matches the object's id.
   */
  private final EntityDeletionOrUpdateAdapter<ConfigParameterRoom> __updateAdapterOfConfigParameterRoom;

  /**
   * All three adapters are created up front and tied to the same __db passed in, so each write
   * method can reuse them.
   */
  public ConfigParametersDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfConfigParameterRoom = new EntityInsertionAdapter<ConfigParameterRoom>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 11 follow this column order, and bind below fills them in the same
        // order, so adding or moving a column means changing both together. OR ABORT makes a
        // conflict on a key or other constraint fail the statement with an exception.
        return "INSERT OR ABORT INTO `ConfigParameter`(`id`,`detailsId`,`parameterId`,`key`,`value`,`minC`,`maxC`,`isSigned`,`isFloat`,`description`,`isVisible`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConfigParameterRoom value) {
        // Each nullable field is bound as SQL NULL when absent, because passing a null Integer to
        // bindLong would unbox it and throw NullPointerException.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getDetailsId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getDetailsId());
        }
        if (value.getParameterId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getParameterId());
        }
        if (value.getKey() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getKey());
        }
        if (value.getValue() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getValue());
        }
        if (value.getMinC() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMinC());
        }
        if (value.getMaxC() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMaxC());
        }
        final Integer _tmp;
        // Booleans are stored as integers with three states: null stays NULL, true becomes 1 and
        // false becomes 0. isFloat and isVisible use the same mapping, and the read methods undo
        // it.
        _tmp = value.getSigned() == null ? null : (value.getSigned() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp);
        }
        final Integer _tmp_1;
        _tmp_1 = value.getIsFloat() == null ? null : (value.getIsFloat() ? 1 : 0);
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_1);
        }
        if (value.getDescription() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDescription());
        }
        final Integer _tmp_2;
        _tmp_2 = value.getVisible() == null ? null : (value.getVisible() ? 1 : 0);
        if (_tmp_2 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_2);
        }
      }
    };
    this.__deletionAdapterOfConfigParameterRoom = new EntityDeletionOrUpdateAdapter<ConfigParameterRoom>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ConfigParameter` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConfigParameterRoom value) {
        // With a null id the WHERE clause compares against NULL, which is never true in SQL, so
        // nothing is deleted.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfConfigParameterRoom = new EntityDeletionOrUpdateAdapter<ConfigParameterRoom>(__db) {
      @Override
      public String createQuery() {
        // The id appears twice: once as the new value in SET (placeholder 1) and once as the row
        // selector in WHERE (placeholder 12). Both get the same value, so an update never moves a
        // row to a different id.
        return "UPDATE OR ABORT `ConfigParameter` SET `id` = ?,`detailsId` = ?,`parameterId` = ?,`key` = ?,`value` = ?,`minC` = ?,`maxC` = ?,`isSigned` = ?,`isFloat` = ?,`description` = ?,`isVisible` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConfigParameterRoom value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getDetailsId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getDetailsId());
        }
        if (value.getParameterId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getParameterId());
        }
        if (value.getKey() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getKey());
        }
        if (value.getValue() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getValue());
        }
        if (value.getMinC() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMinC());
        }
        if (value.getMaxC() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMaxC());
        }
        final Integer _tmp;
        _tmp = value.getSigned() == null ? null : (value.getSigned() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp);
        }
        final Integer _tmp_1;
        _tmp_1 = value.getIsFloat() == null ? null : (value.getIsFloat() ? 1 : 0);
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_1);
        }
        if (value.getDescription() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDescription());
        }
        final Integer _tmp_2;
        _tmp_2 = value.getVisible() == null ? null : (value.getVisible() ? 1 : 0);
        if (_tmp_2 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_2);
        }
        // Placeholder 12 feeds the WHERE clause; a null id here matches no row, so the update
        // changes nothing and raises no error.
        if (value.getId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getId());
        }
      }
    };
  }

  /**
   * Inserts one row in its own transaction; if the insert throws, setTransactionSuccessful is
   * skipped and endTransaction rolls the write back before the exception reaches the caller.
   */
  @Override
  public void insert(final ConfigParameterRoom device) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfConfigParameterRoom.insert(device);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row with the object's id. The adapter's affected-row count is discarded, so
   * deleting a row that is not there goes unreported.
   */
  @Override
  public void delete(final ConfigParameterRoom device) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfConfigParameterRoom.handle(device);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes every listed object's row in one transaction, so a failure partway leaves all of them
   * in place. Objects that share an id just run a second delete that matches nothing.
   */
  @Override
  public void deleteAll(final List<ConfigParameterRoom> device) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfConfigParameterRoom.handleMultiple(device);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites the stored row that has the object's id with all of its current field values; no
   * row is inserted when none matches.
   */
  @Override
  public void update(final ConfigParameterRoom configuration) {
    __db.beginTransaction();
    try {
      __updateAdapterOfConfigParameterRoom.handle(configuration);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Reads the whole table into a list in cursor order, or an empty list if the table is empty. The
   * query asks for no ordering, so callers should not rely on a particular row order.
   */
  @Override
  public List<ConfigParameterRoom> getAll() {
    final String _sql = "select * from ConfigParameter";
    // The query has no placeholders, hence zero bind slots; the pooled statement is handed back by
    // release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are found by name, so their order in the table does not matter, but a missing
      // column throws IllegalArgumentException before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDetailsId = _cursor.getColumnIndexOrThrow("detailsId");
      final int _cursorIndexOfParameterId = _cursor.getColumnIndexOrThrow("parameterId");
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final int _cursorIndexOfMinC = _cursor.getColumnIndexOrThrow("minC");
      final int _cursorIndexOfMaxC = _cursor.getColumnIndexOrThrow("maxC");
      final int _cursorIndexOfSigned = _cursor.getColumnIndexOrThrow("isSigned");
      final int _cursorIndexOfIsFloat = _cursor.getColumnIndexOrThrow("isFloat");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfVisible = _cursor.getColumnIndexOrThrow("isVisible");
      // Sized from the row count so the list does not need to grow while it fills.
      final List<ConfigParameterRoom> _result = new ArrayList<ConfigParameterRoom>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ConfigParameterRoom _item;
        final Integer _tmpDetailsId;
        // isNull is checked first because getInt cannot return null, so a NULL cell would
        // otherwise come back as a number.
        if (_cursor.isNull(_cursorIndexOfDetailsId)) {
          _tmpDetailsId = null;
        } else {
          _tmpDetailsId = _cursor.getInt(_cursorIndexOfDetailsId);
        }
        final String _tmpParameterId;
        _tmpParameterId = _cursor.getString(_cursorIndexOfParameterId);
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        final String _tmpMinC;
        _tmpMinC = _cursor.getString(_cursorIndexOfMinC);
        final String _tmpMaxC;
        _tmpMaxC = _cursor.getString(_cursorIndexOfMaxC);
        final Boolean _tmpSigned;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfSigned)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfSigned);
        }
        // Any nonzero stored value reads as true, not only 1: a stored 2 becomes true, 0 becomes
        // false and NULL becomes null.
        _tmpSigned = _tmp == null ? null : _tmp != 0;
        final Boolean _tmpIsFloat;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsFloat)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsFloat);
        }
        _tmpIsFloat = _tmp_1 == null ? null : _tmp_1 != 0;
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final Boolean _tmpVisible;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfVisible)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfVisible);
        }
        _tmpVisible = _tmp_2 == null ? null : _tmp_2 != 0;
        // The constructor takes every column except id, so the id is set on the new object
        // afterwards.
        _item = new ConfigParameterRoom(_tmpDetailsId,_tmpParameterId,_tmpKey,_tmpValue,_tmpMinC,_tmpMaxC,_tmpSigned,_tmpIsFloat,_tmpDescription,_tmpVisible);
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if a column lookup throws, so
      // neither is left open after a schema mismatch.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the rows whose detailsId equals the argument, mapped the same way as getAll. A null
   * argument binds NULL, and because detailsId = NULL is never true in SQL, it returns an empty
   * list, not the rows whose detailsId is null.
   */
  @Override
  public List<ConfigParameterRoom> getParametersForFile(final Integer detailsId) {
    final String _sql = "select * from ConfigParameter where detailsId = ?";
    // One bind slot for the single placeholder; _argIndex starts at 1 because SQLite numbers
    // placeholders from 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (detailsId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, detailsId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDetailsId = _cursor.getColumnIndexOrThrow("detailsId");
      final int _cursorIndexOfParameterId = _cursor.getColumnIndexOrThrow("parameterId");
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final int _cursorIndexOfMinC = _cursor.getColumnIndexOrThrow("minC");
      final int _cursorIndexOfMaxC = _cursor.getColumnIndexOrThrow("maxC");
      final int _cursorIndexOfSigned = _cursor.getColumnIndexOrThrow("isSigned");
      final int _cursorIndexOfIsFloat = _cursor.getColumnIndexOrThrow("isFloat");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfVisible = _cursor.getColumnIndexOrThrow("isVisible");
      final List<ConfigParameterRoom> _result = new ArrayList<ConfigParameterRoom>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ConfigParameterRoom _item;
        final Integer _tmpDetailsId;
        if (_cursor.isNull(_cursorIndexOfDetailsId)) {
          _tmpDetailsId = null;
        } else {
          _tmpDetailsId = _cursor.getInt(_cursorIndexOfDetailsId);
        }
        final String _tmpParameterId;
        _tmpParameterId = _cursor.getString(_cursorIndexOfParameterId);
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        final String _tmpMinC;
        _tmpMinC = _cursor.getString(_cursorIndexOfMinC);
        final String _tmpMaxC;
        _tmpMaxC = _cursor.getString(_cursorIndexOfMaxC);
        final Boolean _tmpSigned;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfSigned)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfSigned);
        }
        _tmpSigned = _tmp == null ? null : _tmp != 0;
        final Boolean _tmpIsFloat;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsFloat)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsFloat);
        }
        _tmpIsFloat = _tmp_1 == null ? null : _tmp_1 != 0;
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final Boolean _tmpVisible;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfVisible)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfVisible);
        }
        _tmpVisible = _tmp_2 == null ? null : _tmp_2 != 0;
        _item = new ConfigParameterRoom(_tmpDetailsId,_tmpParameterId,_tmpKey,_tmpValue,_tmpMinC,_tmpMaxC,_tmpSigned,_tmpIsFloat,_tmpDescription,_tmpVisible);
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Inserts the whole list in one transaction. If any row hits a conflict, the abort throws and
   * the rows already inserted from this list are rolled back too; an empty list commits without
   * writing anything.
   */
  @Override
  public void insert(final List<ConfigParameterRoom> devices) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfConfigParameterRoom.insert(devices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
