/*
 * Reads and writes UserConfig rows, turning ConfigInfoRoom objects into SQL and back. Three
 * statement adapters built in the constructor carry insert, delete and update. The query methods
 * bind their arguments to a pooled RoomSQLiteQuery, map the cursor through __entityFromCursor, and
 * release cursor and statement in finally. Dates and configuration types pass through the four
 * private converters at the bottom, so the text in dateCreated and configurationType must
 * round-trip through them. getConfigFilesWithDetails runs the inherited assembly of files and
 * details inside one transaction.
 */
package com.brivibex.dordelix.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brivibex.dordelix.model.device.NexoDeviceInfo;
import com.brivibex.dordelix.room.entities.config.ConfigInfoRoom;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * DAO for the UserConfig table. dateCreated is stored as UTC text with milliseconds and
 * configurationType as the constant's name.
 */
@SuppressWarnings("unchecked")
public final class ConfigDao_Impl extends ConfigDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ConfigInfoRoom> __insertionAdapterOfConfigInfoRoom;

  private final EntityDeletionOrUpdateAdapter<ConfigInfoRoom> __deletionAdapterOfConfigInfoRoom;

  private final EntityDeletionOrUpdateAdapter<ConfigInfoRoom> __updateAdapterOfConfigInfoRoom;

  public ConfigDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfConfigInfoRoom = new EntityInsertionAdapter<ConfigInfoRoom>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `UserConfig`(`id`,`fileId`,`owner`,`name`,`dateCreated`,`configurationType`,`checkSum`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConfigInfoRoom value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getFileId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getFileId());
        }
        if (value.getOwner() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOwner());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        // dateCreated is stored as UTC text with milliseconds, so a Date at epoch 0 becomes
        // "1970-01-01 00:00:00.000". A null Date binds NULL.
        final String _tmp5 = __dateToText(value.getDateCreated());
        if (_tmp5 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp5);
        }
        // The enum is stored by its constant name and read back with valueOf, so stored names must
        // match the current NexoType constants.
        final String _tmp6 = __typeToText(value.getConfigurationType());
        if (_tmp6 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp6);
        }
        if (value.getCheckSum() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCheckSum());
        }
      }
    };
    // Deletes match on id alone and ignore the other fields of the passed object. A null id binds
    // NULL, which id = NULL never matches, so nothing is deleted.
    this.__deletionAdapterOfConfigInfoRoom = new EntityDeletionOrUpdateAdapter<ConfigInfoRoom>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `UserConfig` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConfigInfoRoom value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    // id appears twice: placeholder 1 rewrites it and placeholder 8 selects the row. Both take the
    // same getId, so update never changes the key itself.
    this.__updateAdapterOfConfigInfoRoom = new EntityDeletionOrUpdateAdapter<ConfigInfoRoom>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `UserConfig` SET `id` = ?,`fileId` = ?,`owner` = ?,`name` = ?,`dateCreated` = ?,`configurationType` = ?,`checkSum` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConfigInfoRoom value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getFileId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getFileId());
        }
        if (value.getOwner() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOwner());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        final String _tmp5 = __dateToText(value.getDateCreated());
        if (_tmp5 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp5);
        }
        final String _tmp6 = __typeToText(value.getConfigurationType());
        if (_tmp6 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp6);
        }
        if (value.getCheckSum() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCheckSum());
        }
        if (value.getId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getId());
        }
      }
    };
  }

  @Override
  public void insert(final ConfigInfoRoom item) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfConfigInfoRoom.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ConfigInfoRoom item) {
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, which is dropped here. An item whose id is not
      // in the table updates nothing and raises no error.
      __updateAdapterOfConfigInfoRoom.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final List<ConfigInfoRoom> items) {
    __db.beginTransaction();
    try {
      // All deletions share one transaction, so an exception partway through restores every row
      // removed before it.
      __deletionAdapterOfConfigInfoRoom.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ConfigInfoRoom> getUserFiles(final String owner) {
    // select * lets __entityFromCursor find columns by name. A null owner binds NULL, which
    // matches no row, so the result is an empty list.
    final String _sql = "select * from UserConfig where owner = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (owner == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owner);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // getCount sizes the list up front, so adding the rows never has to grow it.
      final List<ConfigInfoRoom> _result = new ArrayList<ConfigInfoRoom>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityFromCursor(_cursor));
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released back to the pool even when mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ConfigInfoRoom getConfigFile(final long id) {
    final String _sql = "select * from UserConfig where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final ConfigInfoRoom _result;
      // Only the first row is read. When no row has this id, the result is null.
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
  public Integer getConfigId(final Long fileId, final String owner) {
    final String _sql = "select id from UserConfig where fileId = ? and owner = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (fileId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, fileId);
    }
    _argIndex = 2;
    if (owner == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owner);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        // Both no matching row and a NULL id column give null. A null fileId or owner binds NULL
        // and so also finds no row.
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
  public List<ConfigInfoRoom> getConfigFilesWithDetails(final String owner, final ConfigFileDao detailsDao) {
    // The transaction spans the owner's file query and every per-file details query made by the
    // inherited method, so all of them read one state. An exception from any of them skips
    // setTransactionSuccessful.
    __db.beginTransaction();
    try {
      List<ConfigInfoRoom> _result = super.getConfigFilesWithDetails(owner, detailsDao);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  private ConfigInfoRoom __entityFromCursor(Cursor _cursor) {
    // Indices are resolved by column name, so the column order of select * does not matter. A
    // missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
    final int _cursorIndexOfFileId = _cursor.getColumnIndexOrThrow("fileId");
    final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("owner");
    final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
    final int _cursorIndexOfDateCreated = _cursor.getColumnIndexOrThrow("dateCreated");
    final int _cursorIndexOfConfigurationType = _cursor.getColumnIndexOrThrow("configurationType");
    final int _cursorIndexOfCheckSum = _cursor.getColumnIndexOrThrow("checkSum");
    final Long _tmpFileId;
    if (_cursor.isNull(_cursorIndexOfFileId)) {
      _tmpFileId = null;
    } else {
      _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
    }
    // The constructor takes every column except id. getString returns null for a NULL column, and
    // the converters pass null through.
    final ConfigInfoRoom _item = new ConfigInfoRoom(_tmpFileId, _cursor.getString(_cursorIndexOfOwner),
        _cursor.getString(_cursorIndexOfName), __textToDate(_cursor.getString(_cursorIndexOfDateCreated)),
        __textToType(_cursor.getString(_cursorIndexOfConfigurationType)), _cursor.getString(_cursorIndexOfCheckSum));
    final Long _tmpId;
    if (_cursor.isNull(_cursorIndexOfId)) {
      _tmpId = null;
    } else {
      _tmpId = _cursor.getLong(_cursorIndexOfId);
    }
    // id is applied afterwards through the setter and stays null only when the stored id is NULL.
    _item.setId(_tmpId);
    return _item;
  }

  private static SimpleDateFormat __dateFormat() {
    // A new formatter is made per call because SimpleDateFormat keeps mutable state and is not
    // thread-safe to share. Locale.US keeps ASCII digits, and UTC makes the text independent of
    // the device zone.
    final SimpleDateFormat _format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    _format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return _format;
  }

  private static String __dateToText(Date value) {
    return value == null ? null : __dateFormat().format(value);
  }

  private static Date __textToDate(String value) {
    if (value == null) {
      return null;
    }
    try {
      // Text that does not match the pattern reads as a null date instead of failing the whole
      // query.
      return __dateFormat().parse(value);
    } catch (ParseException e) {
      return null;
    }
  }

  private static String __typeToText(NexoDeviceInfo.NexoType value) {
    return value == null ? null : value.name();
  }

  private static NexoDeviceInfo.NexoType __textToType(String value) {
    // Unlike the date converter, an unknown name is not caught here: valueOf throws
    // IllegalArgumentException and the query fails.
    return value == null ? null : NexoDeviceInfo.NexoType.valueOf(value);
  }
}
