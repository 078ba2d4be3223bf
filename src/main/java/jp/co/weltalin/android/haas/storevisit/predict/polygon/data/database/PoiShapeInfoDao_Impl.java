/*
 * Implements `PoiShapeInfoDao` on Room. Reads build a `RoomSQLiteQuery`, bind its arguments by
 * position and return the open cursor from `__db.query`, so the caller must read and close it.
 * Writes either go through the insertion adapter or take a shared statement from the pool, bind it
 * and run it inside a transaction. The shared statement goes back to its pool in a `finally`
 * block. All statements are built in the constructor and reused by every call on this instance.
 */
package jp.co.weltalin.android.haas.storevisit.predict.polygon.data.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PoiShapeInfoDao_Impl implements PoiShapeInfoDao {
  // Every query, transaction and pooled statement below runs against this database.
  private final RoomDatabase __db;

  // Uses `INSERT OR REPLACE`, so a row that collides with an existing key replaces the old row
  // instead of failing.
  private final EntityInsertionAdapter<PoiShapeInfoTable> __insertionAdapterOfPoiShapeInfoTable;

  // Each `SharedSQLiteStatement` compiles its SQL once and lends the same statement out through
  // `acquire`/`release`. Every `acquire` must therefore be paired with a `release`.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLength;

  private final SharedSQLiteStatement __preparedStmtOfUpdateTime;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PoiShapeInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPoiShapeInfoTable = new EntityInsertionAdapter<PoiShapeInfoTable>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `poishapeinfo` (`lat`,`lng`,`path`,`updateTime`,`lastModified`,`length`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PoiShapeInfoTable value) {
        if (value.getLat() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLat());
        }
        if (value.getLng() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLng());
        }
        if (value.getPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPath());
        }
        stmt.bindLong(4, value.getUpdateTime());
        if (value.getLastModified() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLastModified());
        }
        stmt.bindLong(6, value.getLength());
      }
    };
    this.__preparedStmtOfUpdateLength = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE poishapeinfo SET length = ? WHERE lat = ? AND lng = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE poishapeinfo SET updateTime = ? WHERE lat = ? AND lng = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from poishapeinfo WHERE lat = ? AND lng = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from poishapeinfo";
        return _query;
      }
    };
  }

  // None of the columns needs a Room type converter, since they are only strings and longs.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Cursor find(String lat, String lng) {
    final String _sql = "SELECT lat, lng, path, updateTime, lastModified, length from poishapeinfo WHERE lat = ? AND lng = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (lat == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lat);
    }
    _argIndex = 2;
    if (lng == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lng);
    }
    return __db.query(_statement);
  }

  @Override
  public Cursor findUpdateTime(String lat, String lng) {
    final String _sql = "SELECT updateTime, lastModified from poishapeinfo WHERE lat = ? AND lng = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (lat == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lat);
    }
    _argIndex = 2;
    if (lng == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lng);
    }
    return __db.query(_statement);
  }

  @Override
  public Cursor findAll() {
    final String _sql = "SELECT lat, lng, path, updateTime, lastModified, length from poishapeinfo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.query(_statement);
  }

  @Override
  public Cursor findLength(long time) {
    final String _sql = "SELECT lat, lng, length, updateTime from poishapeinfo WHERE updateTime < ? ORDER BY updateTime";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, time);
    return __db.query(_statement);
  }

  @Override
  public Cursor totalSize() {
    final String _sql = "SELECT sum(length) length from poishapeinfo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.query(_statement);
  }

  @Override
  public Cursor findPath(String lat, String lng) {
    final String _sql = "SELECT path, length from poishapeinfo WHERE lat = ? AND lng = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (lat == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lat);
    }
    _argIndex = 2;
    if (lng == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lng);
    }
    return __db.query(_statement);
  }

  @Override
  public long insert(PoiShapeInfoTable info) {
    // Room checks here that the call is not made from a suspended coroutine transaction before a
    // blocking transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfPoiShapeInfoTable.insertAndReturnId(info);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateLength(String latString, String lngString, long length) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLength.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, length);
    _argIndex = 2;
    if (latString == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, latString);
    }
    _argIndex = 3;
    if (lngString == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, lngString);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // `endTransaction` runs before the statement is returned to the pool, and both run even if
      // the update throws. Without them the transaction would stay open and the pooled statement
      // would be lost.
      __db.endTransaction();
      __preparedStmtOfUpdateLength.release(_stmt);
    }
  }

  @Override
  public int updateTime(String latString, String lngString, long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTime.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, time);
    _argIndex = 2;
    if (latString == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, latString);
    }
    _argIndex = 3;
    if (lngString == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, lngString);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTime.release(_stmt);
    }
  }

  @Override
  public int delete(String latString, String lngString) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    if (latString == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, latString);
    }
    _argIndex = 2;
    if (lngString == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, lngString);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
