/*
 * Stores and reads activity-recognition rows, each an id, an activity type, a transition type and
 * a timestamp, in one SQLite table through Room's RoomDatabase. The writes and deletes are
 * blocking calls that each open their own transaction on the caller's thread. The two reads are
 * suspending calls that Room runs off that thread and returns through the continuation. The
 * insertion adapter and the two delete statements are built once in the constructor and reused by
 * every call, so each use must release what it acquires.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.data.database;

import androidx.room.util.DBUtil;

import androidx.room.util.CursorUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

@SuppressWarnings("unchecked")
public final class ActRecognitionDao_Impl implements ActRecognitionDao {
  /**
   * Owns the connection and transactions; every method below goes through it.
   */
  private final RoomDatabase __db;

  /**
   * Holds the insert SQL and binding, built once and reused by both insert and update.
   */
  private final EntityInsertionAdapter<ActRecognitionTable> __insertionAdapterOfActRecognitionTable;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ActRecognitionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfActRecognitionTable = new EntityInsertionAdapter<ActRecognitionTable>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row whose key already exists is deleted and rewritten rather than
        // failing. nullif turns an id of 0 into NULL so SQLite assigns the next key: an item with
        // id 0 comes back from insert with the new row's id.
        return "INSERT OR REPLACE INTO `ActRecognitionTable` (`actRecognitionId`,`activityType`,`transitionType`,`timestamp`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ActRecognitionTable entity) {
        // The binding indexes follow the column order in the INSERT above; changing one without
        // the other writes values into the wrong columns.
        statement.bindLong(1, entity.getActRecognitionId());
        statement.bindLong(2, entity.getActivityType());
        statement.bindLong(3, entity.getTransitionType());
        statement.bindLong(4, entity.getTimestamp());
      }
    };
    // A reused statement: acquire hands out the cached one and release returns it, so every
    // acquire needs a matching release.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Strictly older rows only, as ActRecognitionDao.delete declares.
        final String _query = "DELETE FROM actrecognitiontable WHERE timestamp < ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM actrecognitiontable";
        return _query;
      }
    };
  }

  /**
   * Lists no type converters, because every column maps to a plain long or int.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long insert(final ActRecognitionTable item) {
    // Room throws here if this blocking call is made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the written row. If binding or inserting throws,
      // setTransactionSuccessful is skipped and endTransaction rolls the write back.
      long _result = __insertionAdapterOfActRecognitionTable.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long update(final ActRecognitionTable item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the same INSERT OR REPLACE as insert, so an item whose key has no row is added rather
      // than ignored. The value returned is a row id, not a count of changed rows.
      long _result = __insertionAdapterOfActRecognitionTable.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows were removed, which is 0 when no row is before timestamp.
   */
  @Override
  public int delete(final long timestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // The timestamp is bound before the transaction opens. The statement is released only in
    // finally, after endTransaction, so it goes back for reuse even when the delete throws.
    _stmt.bindLong(_argIndex, timestamp);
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
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The count of removed rows is dropped; an empty table is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Object find(final long timestamp, final int limit,
      final Continuation<? super List<ActRecognitionTable>> $completion) {
    // Returns the newest rows first, capped at limit. Example: stamps 10, 20, 30 and 40 with
    // find(20, 2) give 40 then 30. A limit of 0 gives an empty list, and SQLite treats a negative
    // limit as no limit.
    final String _sql = "SELECT * FROM actrecognitiontable WHERE timestamp >= ? ORDER BY timestamp DESC LIMIT ?";
    // Takes a pooled query sized for two arguments. It is released in the finally of call, once
    // the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timestamp);
    _argIndex = 2;
    // The int limit is widened to long for binding.
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false runs the read outside a transaction. The returned Object is either the list or
    // Kotlin's suspension marker, in which case the list arrives later through the continuation.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ActRecognitionTable>>() {
      @Override
      public List<ActRecognitionTable> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop; a missing column throws
          // instead of reading the wrong field.
          final int _cursorIndexOfActRecognitionId = CursorUtil.getColumnIndexOrThrow(_cursor, "actRecognitionId");
          final int _cursorIndexOfActivityType = CursorUtil.getColumnIndexOrThrow(_cursor, "activityType");
          final int _cursorIndexOfTransitionType = CursorUtil.getColumnIndexOrThrow(_cursor, "transitionType");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          // Presized to the cursor's row count. A query that matches nothing returns an empty
          // list, never null.
          final List<ActRecognitionTable> _result = new ArrayList<ActRecognitionTable>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ActRecognitionTable _item;
            final long _tmpActRecognitionId;
            _tmpActRecognitionId = _cursor.getLong(_cursorIndexOfActRecognitionId);
            final int _tmpActivityType;
            _tmpActivityType = _cursor.getInt(_cursorIndexOfActivityType);
            final int _tmpTransitionType;
            _tmpTransitionType = _cursor.getInt(_cursorIndexOfTransitionType);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _item = new ActRecognitionTable(_tmpActRecognitionId,_tmpActivityType,_tmpTransitionType,_tmpTimestamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor closes before the query is released, on success and on error alike.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object findAll(final Continuation<? super List<ActRecognitionTable>> $completion) {
    // Every row, newest first, with no limit, so the list grows with the table.
    final String _sql = "SELECT * FROM actrecognitiontable ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ActRecognitionTable>>() {
      @Override
      public List<ActRecognitionTable> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfActRecognitionId = CursorUtil.getColumnIndexOrThrow(_cursor, "actRecognitionId");
          final int _cursorIndexOfActivityType = CursorUtil.getColumnIndexOrThrow(_cursor, "activityType");
          final int _cursorIndexOfTransitionType = CursorUtil.getColumnIndexOrThrow(_cursor, "transitionType");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final List<ActRecognitionTable> _result = new ArrayList<ActRecognitionTable>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ActRecognitionTable _item;
            final long _tmpActRecognitionId;
            _tmpActRecognitionId = _cursor.getLong(_cursorIndexOfActRecognitionId);
            final int _tmpActivityType;
            _tmpActivityType = _cursor.getInt(_cursorIndexOfActivityType);
            final int _tmpTransitionType;
            _tmpTransitionType = _cursor.getInt(_cursorIndexOfTransitionType);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _item = new ActRecognitionTable(_tmpActRecognitionId,_tmpActivityType,_tmpTransitionType,_tmpTimestamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
