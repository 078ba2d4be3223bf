/*
 * Persists and reads location fixes in one SQLite table through Room. Each row holds a history id,
 * latitude, longitude, altitude, bearing, speed, two accuracy values, a timestamp and an app
 * state. Single inserts, deletes and batch inserts are suspending calls that Room runs in a
 * transaction on its own executor, while deleteAll and findFromHistoryId block the caller's
 * thread. Every read maps cursor rows to GpsTable objects the same way, turning the stored
 * app-state text back into its enum with the private helpers. findLatestAllObservable returns
 * LiveData that reruns its query whenever this table changes.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.data.database;

import androidx.room.util.DBUtil;

import androidx.room.util.CursorUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import jp.co.weltalin.android.haas.storevisit.common.model.AppState;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings("unchecked")
public final class GpsDao_Impl implements GpsDao {
  /**
   * Shared by every method for connections, transactions and change tracking; the observable query
   * also relies on its invalidation tracker.
   */
  private final RoomDatabase __db;

  /**
   * Builds the insert SQL and binding once; used by both insert and insertAll.
   */
  private final EntityInsertionAdapter<GpsTable> __insertionAdapterOfGpsTable;

  /**
   * Deletes by matching historyId alone; the item's other fields play no part in which rows go.
   */
  private final EntityDeletionOrUpdateAdapter<GpsTable> __deletionAdapterOfGpsTable;

  /**
   * A reused statement: acquire and release must always come in pairs.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public GpsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGpsTable = new EntityInsertionAdapter<GpsTable>(__db) {
      @Override
      public String createQuery() {
        // Unlike a 0-to-NULL key mapping, historyId is bound exactly as given, 0 included, so the
        // caller picks the key. OR REPLACE overwrites a row whose unique key clashes instead of
        // failing.
        return "INSERT OR REPLACE INTO `GpsTable` (`historyId`,`lat`,`lng`,`altitude`,`bearing`,`speed`,`accuracy`,`horizontalAccuracy`,`timestamp`,`appState`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, GpsTable entity) {
        // The binding indexes follow the column order in the INSERT above; changing one without
        // the other writes values into the wrong columns.
        statement.bindLong(1, entity.getHistoryId());
        statement.bindDouble(2, entity.getLat());
        statement.bindDouble(3, entity.getLng());
        statement.bindDouble(4, entity.getAltitude());
        statement.bindDouble(5, entity.getBearing());
        // Bearing, speed and both accuracies are bound as doubles but read back with getFloat, so
        // they come back no more precise than a float.
        statement.bindDouble(6, entity.getSpeed());
        statement.bindDouble(7, entity.getAccuracy());
        statement.bindDouble(8, entity.getHorizontalAccuracy());
        statement.bindLong(9, entity.getTimestamp());
        // A null app state is stored as SQL NULL, which the readers turn back into null.
        if (entity.getAppState() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, __AppState_enumToString(entity.getAppState()));
        }
      }
    };
    this.__deletionAdapterOfGpsTable = new EntityDeletionOrUpdateAdapter<GpsTable>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `GpsTable` WHERE `historyId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, GpsTable entity) {
        // Only the key is bound. handle reports how many rows it deleted, and delete does not use
        // that count.
        statement.bindLong(1, entity.getHistoryId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM gpstable";
        return _query;
      }
    };
  }

  /**
   * Stores each constant as its own name, so BACKGROUND becomes "BACKGROUND", and null stays null.
   * A constant other than the three listed reaches the default branch and throws, failing the
   * write.
   */
  private String __AppState_enumToString(final AppState _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case FOREGROUND:
      return "FOREGROUND";
      case BACKGROUND:
      return "BACKGROUND";
      case UNKNOWN:
      return "UNKNOWN";
      default:
      throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  /**
   * The reverse of the mapping above. The match is exact and case-sensitive, so a stored
   * "foreground" or any other text throws IllegalArgumentException and ends the whole read that
   * met it.
   */
  private AppState __AppState_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case "FOREGROUND":
      return AppState.FOREGROUND;
      case "BACKGROUND":
      return AppState.BACKGROUND;
      case "UNKNOWN":
      return AppState.UNKNOWN;
      default:
      throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  /**
   * Lists no type converters, because the enum is handled by the two helpers above.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insert(final GpsTable item, final Continuation<? super Long> $completion) {
    // true makes Room run the callable on its transaction executor. The begin and end inside still
    // wrap the insert, so a throw rolls it back.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the row id SQLite gives the written row.
          long _result = __insertionAdapterOfGpsTable.insertAndReturnId(item);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final GpsTable item, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // If the delete throws, setTransactionSuccessful is skipped and endTransaction rolls it
          // back.
          __deletionAdapterOfGpsTable.handle(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final GpsTable[] items, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole batch is written in one transaction, so if any item fails, none of them
          // stay. An empty array commits with nothing written.
          __insertionAdapterOfGpsTable.insert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public void deleteAll() {
    // Unlike the suspending writes, this runs on the caller's thread; Room throws if it is called
    // from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The count of removed rows is dropped; clearing an empty table is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Object find(final long historyId,
      final Continuation<? super List<GpsTable>> $completion) {
    // There is no ORDER BY, so SQLite may return the matching rows in any order.
    final String _sql = "SELECT * FROM gpstable WHERE historyId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, historyId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false reads outside a transaction on Room's executor. The returned Object is the list or
    // Kotlin's suspension marker, with the list then delivered through the continuation.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<GpsTable>>() {
      @Override
      public List<GpsTable> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop; a missing column throws
          // rather than misreading.
          final int _cursorIndexOfHistoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "historyId");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
          final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "bearing");
          final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
          final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
          final int _cursorIndexOfHorizontalAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "horizontalAccuracy");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfAppState = CursorUtil.getColumnIndexOrThrow(_cursor, "appState");
          // Presized to the cursor's row count. No match gives an empty list, never null.
          final List<GpsTable> _result = new ArrayList<GpsTable>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GpsTable _item;
            final long _tmpHistoryId;
            _tmpHistoryId = _cursor.getLong(_cursorIndexOfHistoryId);
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            final double _tmpLng;
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            final double _tmpAltitude;
            _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
            final float _tmpBearing;
            _tmpBearing = _cursor.getFloat(_cursorIndexOfBearing);
            final float _tmpSpeed;
            _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
            final float _tmpAccuracy;
            _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
            final float _tmpHorizontalAccuracy;
            _tmpHorizontalAccuracy = _cursor.getFloat(_cursorIndexOfHorizontalAccuracy);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final AppState _tmpAppState;
            final String _tmp;
            // appState may be NULL, and getString then returns null, which the helper passes
            // through.
            _tmp = _cursor.getString(_cursorIndexOfAppState);
            _tmpAppState = __AppState_stringToEnum(_tmp);
            _item = new GpsTable(_tmpHistoryId,_tmpLat,_tmpLng,_tmpAltitude,_tmpBearing,_tmpSpeed,_tmpAccuracy,_tmpHorizontalAccuracy,_tmpTimestamp,_tmpAppState);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor closes and the pooled query is released on both success and failure.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object findAll(final Continuation<? super List<GpsTable>> $completion) {
    // Every row, newest first, with no limit.
    final String _sql = "SELECT * FROM gpstable ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<GpsTable>>() {
      @Override
      public List<GpsTable> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfHistoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "historyId");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
          final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "bearing");
          final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
          final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
          final int _cursorIndexOfHorizontalAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "horizontalAccuracy");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfAppState = CursorUtil.getColumnIndexOrThrow(_cursor, "appState");
          final List<GpsTable> _result = new ArrayList<GpsTable>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GpsTable _item;
            final long _tmpHistoryId;
            _tmpHistoryId = _cursor.getLong(_cursorIndexOfHistoryId);
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            final double _tmpLng;
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            final double _tmpAltitude;
            _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
            final float _tmpBearing;
            _tmpBearing = _cursor.getFloat(_cursorIndexOfBearing);
            final float _tmpSpeed;
            _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
            final float _tmpAccuracy;
            _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
            final float _tmpHorizontalAccuracy;
            _tmpHorizontalAccuracy = _cursor.getFloat(_cursorIndexOfHorizontalAccuracy);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final AppState _tmpAppState;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfAppState);
            // Unknown stored text throws at this point and aborts the whole list.
            _tmpAppState = __AppState_stringToEnum(_tmp);
            _item = new GpsTable(_tmpHistoryId,_tmpLat,_tmpLng,_tmpAltitude,_tmpBearing,_tmpSpeed,_tmpAccuracy,_tmpHorizontalAccuracy,_tmpTimestamp,_tmpAppState);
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

  @Override
  public List<GpsTable> findFromHistoryId(final long historyId) {
    // The same query as find, but it blocks the caller's thread and returns the list directly.
    final String _sql = "SELECT * FROM gpstable WHERE historyId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, historyId);
    // Checked after binding but before the cursor opens. If it throws, the acquired query is not
    // released by this method.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfHistoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "historyId");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "bearing");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfHorizontalAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "horizontalAccuracy");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfAppState = CursorUtil.getColumnIndexOrThrow(_cursor, "appState");
      final List<GpsTable> _result = new ArrayList<GpsTable>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GpsTable _item;
        final long _tmpHistoryId;
        _tmpHistoryId = _cursor.getLong(_cursorIndexOfHistoryId);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        final double _tmpAltitude;
        _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
        final float _tmpBearing;
        _tmpBearing = _cursor.getFloat(_cursorIndexOfBearing);
        final float _tmpSpeed;
        _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
        final float _tmpAccuracy;
        _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        final float _tmpHorizontalAccuracy;
        _tmpHorizontalAccuracy = _cursor.getFloat(_cursorIndexOfHorizontalAccuracy);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final AppState _tmpAppState;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfAppState);
        _tmpAppState = __AppState_stringToEnum(_tmp);
        _item = new GpsTable(_tmpHistoryId,_tmpLat,_tmpLng,_tmpAltitude,_tmpBearing,_tmpSpeed,_tmpAccuracy,_tmpHorizontalAccuracy,_tmpTimestamp,_tmpAppState);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released here because this statement serves a single run.
      _statement.release();
    }
  }

  @Override
  public LiveData<List<GpsTable>> findLatestAllObservable() {
    // Returns every row whose timestamp equals the table's largest, so ties all come back: stamps
    // 5, 9 and 9 give the two rows at 9. On an empty table max() is NULL, no row equals NULL, and
    // the list is empty.
    final String _sql = "SELECT * FROM gpstable WHERE timestamp = (SELECT max(timestamp) FROM gpstable)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData watches gpstable, and each change to that table reruns call. false means the
    // query runs without a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"gpstable"}, false, new Callable<List<GpsTable>>() {
      @Override
      public List<GpsTable> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfHistoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "historyId");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
          final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "bearing");
          final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
          final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
          final int _cursorIndexOfHorizontalAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "horizontalAccuracy");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfAppState = CursorUtil.getColumnIndexOrThrow(_cursor, "appState");
          // The list is rebuilt on every rerun, so observers receive a new list each time rather
          // than an edited one.
          final List<GpsTable> _result = new ArrayList<GpsTable>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GpsTable _item;
            final long _tmpHistoryId;
            _tmpHistoryId = _cursor.getLong(_cursorIndexOfHistoryId);
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            final double _tmpLng;
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            final double _tmpAltitude;
            _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
            final float _tmpBearing;
            _tmpBearing = _cursor.getFloat(_cursorIndexOfBearing);
            final float _tmpSpeed;
            _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
            final float _tmpAccuracy;
            _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
            final float _tmpHorizontalAccuracy;
            _tmpHorizontalAccuracy = _cursor.getFloat(_cursorIndexOfHorizontalAccuracy);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final AppState _tmpAppState;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfAppState);
            _tmpAppState = __AppState_stringToEnum(_tmp);
            _item = new GpsTable(_tmpHistoryId,_tmpLat,_tmpLng,_tmpAltitude,_tmpBearing,_tmpSpeed,_tmpAccuracy,_tmpHorizontalAccuracy,_tmpTimestamp,_tmpAppState);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the statement is kept because each rerun reuses it.
          _cursor.close();
        }
      }

      // The statement goes back to the pool only when this callable is finalized, since reruns
      // need the bound statement until then.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }
}
