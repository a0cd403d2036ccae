/*
 * Reads and writes rows of the ConfigDetails table through the Room library, mapping each row to a
 * ConfigDetailsRoom with the columns id, configId, fileId, customerId and modelId. The constructor
 * builds two reusable statement adapters over the shared database: one for inserts and one for
 * updates by id. The write methods run these adapters inside a database transaction that commits
 * only when the adapter returns without throwing. Read methods bind their arguments into a pooled
 * query, walk the cursor, and in a finally block close it and release the query.
 * getParametersForConfig runs the inherited logic inside one transaction.
 */
package com.brivibex.dordelix.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brivibex.dordelix.room.entities.config.ConfigDetailsRoom;

import java.util.ArrayList;
import java.util.List;

public final class ConfigFileDao_Impl extends ConfigFileDao {
  /**
   * Database that every method queries and whose transactions the write methods open; both
   * adapters are bound to it as well.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused for each insert; it binds five values in the order of the INSERT column
   * list.
   */
  private final EntityInsertionAdapter __insertionAdapterOfConfigDetailsRoom;

  /**
   * Built once and reused for each update; its statement has six placeholders, the last one for
   * the WHERE id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfConfigDetailsRoom;

  public ConfigFileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfConfigDetailsRoom = new EntityInsertionAdapter<ConfigDetailsRoom>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail the statement with an exception instead of
        // replacing or skipping the row.
        return "INSERT OR ABORT INTO `ConfigDetails`(`id`,`configId`,`fileId`,`customerId`,`modelId`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConfigDetailsRoom value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }

        if (value.getConfigId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getConfigId());
        }

        if (value.getFileId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileId());
        }

        if (value.getCustomerId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCustomerId());
        }

        if (value.getModelId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getModelId());
        }
      }
    };
    this.__updateAdapterOfConfigDetailsRoom = new EntityDeletionOrUpdateAdapter<ConfigDetailsRoom>(__db) {
      @Override
      public String createQuery() {
        // Every column, id included, is rewritten from the object, and the row is chosen by that
        // same id.
        return "UPDATE OR ABORT `ConfigDetails` SET `id` = ?,`configId` = ?,`fileId` = ?,`customerId` = ?,`modelId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConfigDetailsRoom value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }

        if (value.getConfigId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getConfigId());
        }

        if (value.getFileId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileId());
        }

        if (value.getCustomerId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCustomerId());
        }

        if (value.getModelId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getModelId());
        }

        // The id is bound a second time for the WHERE clause. A null id makes the condition id =
        // NULL, which SQL never treats as true, so no row is updated.
        if (value.getId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getId());
        }
      }
    };
  }

  @Override
  public void insert(ConfigDetailsRoom item) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfConfigDetailsRoom.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(ConfigDetailsRoom item) {
    __db.beginTransaction();
    try {
      // handle runs the UPDATE for this one item; an item whose id matches no row changes nothing
      // and raises no error here.
      __updateAdapterOfConfigDetailsRoom.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(List<ConfigDetailsRoom> items) {
    __db.beginTransaction();
    try {
      // All items share one transaction, so a conflict on any item also rolls back the items
      // inserted before it.
      __insertionAdapterOfConfigDetailsRoom.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ConfigDetailsRoom> getAll() {
    final String _sql = "select * from ConfigDetails";
    // The zero is the number of bound arguments. The query comes from a shared pool and must be
    // released after use, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are looked up by name, so the mapping does not depend on the column order that
      // select * returns; a missing column throws IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfConfigId = _cursor.getColumnIndexOrThrow("configId");
      final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("fileId");
      final int _cursorIndexOfCustomerId = _cursor.getColumnIndexOrThrow("customerId");
      final int _cursorIndexOfModelId = _cursor.getColumnIndexOrThrow("modelId");
      // The list is presized from the row count; an empty table gives an empty list, never null.
      final List<ConfigDetailsRoom> _result = new ArrayList<ConfigDetailsRoom>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Integer _tmpConfigId;
        if (_cursor.isNull(_cursorIndexOfConfigId)) {
          _tmpConfigId = null;
        } else {
          _tmpConfigId = _cursor.getInt(_cursorIndexOfConfigId);
        }
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        final String _tmpCustomerId;
        _tmpCustomerId = _cursor.getString(_cursorIndexOfCustomerId);
        final String _tmpModelId;
        _tmpModelId = _cursor.getString(_cursorIndexOfModelId);
        // The constructor takes only the four non-id columns, so the id is read afterwards and
        // applied with setId.
        final ConfigDetailsRoom _item = new ConfigDetailsRoom(_tmpConfigId,_tmpFileId,_tmpCustomerId,_tmpModelId);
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
      // Runs even when reading a row throws, so the cursor is closed and the pooled query is
      // returned for reuse on every path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ConfigDetailsRoom getById(Integer id) {
    final String _sql = "select * from ConfigDetails where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and because id = NULL never matches, the method then returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfConfigId = _cursor.getColumnIndexOrThrow("configId");
      final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("fileId");
      final int _cursorIndexOfCustomerId = _cursor.getColumnIndexOrThrow("customerId");
      final int _cursorIndexOfModelId = _cursor.getColumnIndexOrThrow("modelId");
      final ConfigDetailsRoom _result;
      // Only the first matching row is mapped; with no match the result is null.
      if(_cursor.moveToFirst()) {
        final Integer _tmpConfigId;
        if (_cursor.isNull(_cursorIndexOfConfigId)) {
          _tmpConfigId = null;
        } else {
          _tmpConfigId = _cursor.getInt(_cursorIndexOfConfigId);
        }
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        final String _tmpCustomerId;
        _tmpCustomerId = _cursor.getString(_cursorIndexOfCustomerId);
        final String _tmpModelId;
        _tmpModelId = _cursor.getString(_cursorIndexOfModelId);
        _result = new ConfigDetailsRoom(_tmpConfigId,_tmpFileId,_tmpCustomerId,_tmpModelId);
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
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
  public List<ConfigDetailsRoom> getFilesForConfig(Long configId) {
    final String _sql = "select * from ConfigDetails where configId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (configId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, configId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfConfigId = _cursor.getColumnIndexOrThrow("configId");
      final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("fileId");
      final int _cursorIndexOfCustomerId = _cursor.getColumnIndexOrThrow("customerId");
      final int _cursorIndexOfModelId = _cursor.getColumnIndexOrThrow("modelId");
      final List<ConfigDetailsRoom> _result = new ArrayList<ConfigDetailsRoom>(_cursor.getCount());
      // Every row with the given configId is mapped in cursor order; no match yields an empty
      // list.
      while(_cursor.moveToNext()) {
        final Integer _tmpConfigId;
        if (_cursor.isNull(_cursorIndexOfConfigId)) {
          _tmpConfigId = null;
        } else {
          _tmpConfigId = _cursor.getInt(_cursorIndexOfConfigId);
        }
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        final String _tmpCustomerId;
        _tmpCustomerId = _cursor.getString(_cursorIndexOfCustomerId);
        final String _tmpModelId;
        _tmpModelId = _cursor.getString(_cursorIndexOfModelId);
        final ConfigDetailsRoom _item = new ConfigDetailsRoom(_tmpConfigId,_tmpFileId,_tmpCustomerId,_tmpModelId);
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

  @Override
  public Integer getConfigFileId(Integer configId, String fileId) {
    // Only the id column is selected, so its value sits at cursor index 0.
    final String _sql = "select id from ConfigDetails where configId = ? and fileId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (configId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, configId);
    }
    _argIndex = 2;
    if (fileId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final Integer _result;
      // Returns null both when no row matches and when the matching row's id is NULL. With several
      // matches, only the id of whichever row the cursor returns first is used.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getInt(0);
        }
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
  public ConfigDetailsRoom getParametersForConfig(Integer configId, ConfigParametersDao parameterDao) {
    __db.beginTransaction();
    try {
      ConfigDetailsRoom _result = super.getParametersForConfig(configId, parameterDao);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
