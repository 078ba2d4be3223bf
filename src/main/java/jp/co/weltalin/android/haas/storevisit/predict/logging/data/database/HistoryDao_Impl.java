/*
 * Stores and reads history rows in a Room-managed SQLite database, and loads each history row
 * together with its Wi-Fi, GPS and sensor child rows. The constructor builds one insertion adapter
 * and four reusable statements. The write methods share these: each acquires a statement, binds
 * it, runs it in a transaction and releases it after the transaction ends. Most methods suspend by
 * handing a Callable and the Continuation to CoroutinesRoom.execute, while deleteAll and findAll
 * run on the caller's thread. The unsent-data read runs in one transaction: it scans history rows,
 * collects their ids into three sparse maps, fills those maps through batched IN queries on the
 * child tables, then rescans to assemble LocalPointData. The three *InTransaction methods wrap the
 * interface's default bodies in withTransaction.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.data.database;

import roomutil.RoomCursorUtil;
import roomutil.RoomDbUtil;
import roomutil.RoomStringUtil;

import sqlite.SqliteStatement;

import android.database.Cursor;
import android.net.wifi.ScanResult;
import android.os.CancellationSignal;

import androidx.collection.LongSparseArray;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.google.android.gms.location.LocationResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import jp.co.weltalin.android.haas.storevisit.common.model.AppState;
import jp.co.weltalin.android.haas.storevisit.common.model.SerializeSensorData;
import jp.co.weltalin.android.haas.storevisit.predict.logging.model.LocalPointData;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class HistoryDao_Impl implements HistoryDao {
  /**
   * Every query, transaction and shared statement in this class runs against this database; it is
   * also passed to the adapter and each statement so they are tied to the same connection pool.
   */
  private final RoomDatabase __db;

  /**
   * Writes a HistoryTable as one INSERT OR REPLACE row; only insert uses it, and insert returns
   * the row id it reports.
   */
  private final EntityInsertionAdapter<HistoryTable> __insertionAdapterOfHistoryTable;

  /**
   * Reusable UPDATE used by updateSendTime; each call acquires it, binds three arguments and
   * releases it afterwards so the next caller can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateSendTime;

  /**
   * Statement that empties the history table, used by the blocking deleteAll.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Deletes history rows that already carry a sendTime; used by deleteSentData.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteSentData;

  /**
   * Deletes history rows created at or before one bound time; used by deleteData.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteData;

  /**
   * Builds the adapter and the four shared statements once, so later calls only acquire, bind and
   * release them instead of rebuilding SQL text each time.
   */
  public HistoryDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHistoryTable = new EntityInsertionAdapter<HistoryTable>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a historyId of 0 into NULL, so an entity with id 0 is written without
        // an explicit key, while id 42 is written as 42. OR REPLACE makes a clashing row replace
        // the existing one instead of failing.
        return "INSERT OR REPLACE INTO `HistoryTable` (`historyId`,`uuid`,`timelineId`,`createTime`,`sendTime`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(final SqliteStatement statement, final HistoryTable entity) {
        // Bind indexes 1 to 5 follow the column list in createQuery. historyId and createTime are
        // primitives bound directly, while uuid, timelineId and sendTime become SQL NULL when
        // absent.
        statement.bindLong(1, entity.getHistoryId());
        if (entity.getUuid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getUuid());
        }
        if (entity.getTimelineId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getTimelineId());
        }
        statement.bindLong(4, entity.getCreateTime());
        // A null sendTime marks a row as not yet sent; the unsent queries and deleteSentData
        // depend on exactly this NULL.
        if (entity.getSendTime() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getSendTime());
        }
      }
    };
    this.__preparedStmtOfUpdateSendTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both bounds are inclusive, and rows are stamped whether or not they already have a
        // sendTime. For example, start 100 and end 200 update rows created at 100, 150 and 200 but
        // not 201.
        final String _query = "UPDATE historytable SET sendTime = ? WHERE createTime >= ? AND createTime <= ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM historytable";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSentData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM historytable WHERE sendTime IS NOT NULL";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Inclusive cutoff: with a bound of 500, a row created at 500 is removed too. sendTime is
        // not checked, so unsent rows at or before the cutoff are deleted as well.
        final String _query = "DELETE FROM historytable WHERE createTime <= ?";
        return _query;
      }
    };
  }

  /**
   * Maps stored appState text back to AppState for GPS rows. SQL NULL gives null. Matching is
   * exact and case-sensitive: "BACKGROUND" yields AppState.BACKGROUND, while "background" or any
   * other text throws IllegalArgumentException, which ends the current GPS fetch with its cursor
   * closed.
   */
  private AppState __AppState_stringToEnum(final String _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case "FOREGROUND": return AppState.FOREGROUND;
      case "BACKGROUND": return AppState.BACKGROUND;
      case "UNKNOWN": return AppState.UNKNOWN;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  /**
   * Fills the caller's map of historyId to GpsTable lists with the matching GpsTable rows. Only
   * lists already present in the map receive rows; rows whose historyId has no list are skipped,
   * and keys with no rows keep the list they came with. The caller reads the lists after this
   * returns.
   */
  private void __fetchRelationshipGpsTableAsjpCoYahooAndroidHaasStorevisitPredictLoggingDataDatabaseGpsTable(
      final LongSparseArray<ArrayList<GpsTable>> _map) {
    if (_map.o()) {
      return;
    }
    // Large key sets are fetched recursively in batches of 999
    if (_map.u() > 999) {
      // Each recursive call receives at most 999 keys, so the child query never binds more than
      // 999 arguments.
      LongSparseArray<ArrayList<GpsTable>> _tmpInnerMap = new LongSparseArray<ArrayList<GpsTable>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.u();
      while (_mapIndex < _limit) {
        _tmpInnerMap.r(_map.q(_mapIndex), _map.w(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // Worked case: with a limit of 2500, the inner map is flushed after 999 and after 1998
        // copies, and the remaining 502 go in the call after the loop.
        if (_tmpIndex == 999) {
          __fetchRelationshipGpsTableAsjpCoYahooAndroidHaasStorevisitPredictLoggingDataDatabaseGpsTable(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<GpsTable>>(999);
          _tmpIndex = 0;
        }
      }
      // Flushes the last partial batch; without it, the trailing keys after the final full batch
      // would get no rows.
      if (_tmpIndex > 0) {
        __fetchRelationshipGpsTableAsjpCoYahooAndroidHaasStorevisitPredictLoggingDataDatabaseGpsTable(_tmpInnerMap);
      }
      // Returning here keeps the oversized key set itself from being sent as one query after its
      // batches have run.
      return;
    }
    // Builds SELECT ... WHERE historyId IN (...) with one bind argument per key. With three keys,
    // the statement has three arguments, bound in map order starting at index 1.
    final StringBuilder _stringBuilder = RoomStringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `historyId`,`lat`,`lng`,`altitude`,`bearing`,`speed`,`accuracy`,`horizontalAccuracy`,`timestamp`,`appState` FROM `GpsTable` WHERE `historyId` IN (");
    final int _inputSize = _map.u();
    RoomStringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.u(); i++) {
      final long _item = _map.q(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // Runs without a cancellation signal and opens no transaction of its own. In this class it is
    // called only from findUnsentPointData, which already holds one.
    final Cursor _cursor = RoomDbUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = RoomCursorUtil.getColumnIndex(_cursor, "historyId");
      // Without a historyId column the rows cannot be matched to keys, so the lists are left as
      // they are.
      if (_itemKeyIndex == -1) {
        return;
      }
      // These fixed indexes mirror the SELECT column order above; reordering or adding columns
      // there means shifting these numbers too.
      final int _cursorIndexOfHistoryId = 0;
      final int _cursorIndexOfLat = 1;
      final int _cursorIndexOfLng = 2;
      final int _cursorIndexOfAltitude = 3;
      final int _cursorIndexOfBearing = 4;
      final int _cursorIndexOfSpeed = 5;
      final int _cursorIndexOfAccuracy = 6;
      final int _cursorIndexOfHorizontalAccuracy = 7;
      final int _cursorIndexOfTimestamp = 8;
      final int _cursorIndexOfAppState = 9;
      while (_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Finds the target list for this row's historyId; a null result means the row belongs to
        // no requested key and is ignored.
        final ArrayList<GpsTable> _tmpRelation = _map.j(_tmpKey);
        if (_tmpRelation != null) {
          final GpsTable _item_1;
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
          // All GPS numeric columns are read as primitives with no null check; only appState goes
          // through the enum conversion.
          _item_1 = new GpsTable(_tmpHistoryId,_tmpLat,_tmpLng,_tmpAltitude,_tmpBearing,_tmpSpeed,_tmpAccuracy,_tmpHorizontalAccuracy,_tmpTimestamp,_tmpAppState);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // Closed in finally so that an exception from the enum conversion or the constructor does
      // not leak the cursor.
      _cursor.close();
    }
  }

  /**
   * Same contract as the GPS fetch, but for SensorTable rows. The seven measurement columns are
   * nullable Floats, so a missing reading stays null instead of becoming a number.
   */
  private void __fetchRelationshipSensorTableAsjpCoYahooAndroidHaasStorevisitPredictLoggingDataDatabaseSensorTable(
      final LongSparseArray<ArrayList<SensorTable>> _map) {
    if (_map.o()) {
      return;
    }
    // Large key sets are fetched recursively in batches of 999
    if (_map.u() > 999) {
      LongSparseArray<ArrayList<SensorTable>> _tmpInnerMap = new LongSparseArray<ArrayList<SensorTable>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.u();
      while (_mapIndex < _limit) {
        _tmpInnerMap.r(_map.q(_mapIndex), _map.w(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          __fetchRelationshipSensorTableAsjpCoYahooAndroidHaasStorevisitPredictLoggingDataDatabaseSensorTable(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<SensorTable>>(999);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipSensorTableAsjpCoYahooAndroidHaasStorevisitPredictLoggingDataDatabaseSensorTable(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = RoomStringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `historyId`,`pressure`,`accelerometerX`,`accelerometerY`,`accelerometerZ`,`magneticX`,`magneticY`,`magneticZ`,`timestamp` FROM `SensorTable` WHERE `historyId` IN (");
    final int _inputSize = _map.u();
    RoomStringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.u(); i++) {
      final long _item = _map.q(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = RoomDbUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = RoomCursorUtil.getColumnIndex(_cursor, "historyId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfHistoryId = 0;
      final int _cursorIndexOfPressure = 1;
      final int _cursorIndexOfAccelerometerX = 2;
      final int _cursorIndexOfAccelerometerY = 3;
      final int _cursorIndexOfAccelerometerZ = 4;
      final int _cursorIndexOfMagneticX = 5;
      final int _cursorIndexOfMagneticY = 6;
      final int _cursorIndexOfMagneticZ = 7;
      final int _cursorIndexOfTimestamp = 8;
      while (_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        final ArrayList<SensorTable> _tmpRelation = _map.j(_tmpKey);
        if (_tmpRelation != null) {
          final SensorTable _item_1;
          final long _tmpHistoryId;
          _tmpHistoryId = _cursor.getLong(_cursorIndexOfHistoryId);
          final Float _tmpPressure;
          // isNull is checked first because getFloat on SQL NULL would not yield null; the same
          // pattern repeats for each measurement below.
          if (_cursor.isNull(_cursorIndexOfPressure)) {
            _tmpPressure = null;
          } else {
            _tmpPressure = _cursor.getFloat(_cursorIndexOfPressure);
          }
          final Float _tmpAccelerometerX;
          if (_cursor.isNull(_cursorIndexOfAccelerometerX)) {
            _tmpAccelerometerX = null;
          } else {
            _tmpAccelerometerX = _cursor.getFloat(_cursorIndexOfAccelerometerX);
          }
          final Float _tmpAccelerometerY;
          if (_cursor.isNull(_cursorIndexOfAccelerometerY)) {
            _tmpAccelerometerY = null;
          } else {
            _tmpAccelerometerY = _cursor.getFloat(_cursorIndexOfAccelerometerY);
          }
          final Float _tmpAccelerometerZ;
          if (_cursor.isNull(_cursorIndexOfAccelerometerZ)) {
            _tmpAccelerometerZ = null;
          } else {
            _tmpAccelerometerZ = _cursor.getFloat(_cursorIndexOfAccelerometerZ);
          }
          final Float _tmpMagneticX;
          if (_cursor.isNull(_cursorIndexOfMagneticX)) {
            _tmpMagneticX = null;
          } else {
            _tmpMagneticX = _cursor.getFloat(_cursorIndexOfMagneticX);
          }
          final Float _tmpMagneticY;
          if (_cursor.isNull(_cursorIndexOfMagneticY)) {
            _tmpMagneticY = null;
          } else {
            _tmpMagneticY = _cursor.getFloat(_cursorIndexOfMagneticY);
          }
          final Float _tmpMagneticZ;
          if (_cursor.isNull(_cursorIndexOfMagneticZ)) {
            _tmpMagneticZ = null;
          } else {
            _tmpMagneticZ = _cursor.getFloat(_cursorIndexOfMagneticZ);
          }
          final long _tmpTimestamp;
          // timestamp is a primitive and is read without a null check, unlike the measurements.
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
          _item_1 = new SensorTable(_tmpHistoryId,_tmpPressure,_tmpAccelerometerX,_tmpAccelerometerY,_tmpAccelerometerZ,_tmpMagneticX,_tmpMagneticY,_tmpMagneticZ,_tmpTimestamp);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Same contract for WifiTable rows: ssid and bssid may be null, while rssi, frequency and
   * timestamp are read as primitives.
   */
  private void __fetchRelationshipWifiTableAsjpCoYahooAndroidHaasStorevisitPredictLoggingDataDatabaseWifiTable(
      final LongSparseArray<ArrayList<WifiTable>> _map) {
    if (_map.o()) {
      return;
    }
    // Large key sets are fetched recursively in batches of 999
    if (_map.u() > 999) {
      LongSparseArray<ArrayList<WifiTable>> _tmpInnerMap = new LongSparseArray<ArrayList<WifiTable>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.u();
      while (_mapIndex < _limit) {
        _tmpInnerMap.r(_map.q(_mapIndex), _map.w(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          __fetchRelationshipWifiTableAsjpCoYahooAndroidHaasStorevisitPredictLoggingDataDatabaseWifiTable(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<WifiTable>>(999);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipWifiTableAsjpCoYahooAndroidHaasStorevisitPredictLoggingDataDatabaseWifiTable(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = RoomStringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `historyId`,`ssid`,`bssid`,`rssi`,`frequency`,`timestamp` FROM `WifiTable` WHERE `historyId` IN (");
    final int _inputSize = _map.u();
    RoomStringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.u(); i++) {
      final long _item = _map.q(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = RoomDbUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = RoomCursorUtil.getColumnIndex(_cursor, "historyId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfHistoryId = 0;
      final int _cursorIndexOfSsid = 1;
      final int _cursorIndexOfBssid = 2;
      final int _cursorIndexOfRssi = 3;
      final int _cursorIndexOfFrequency = 4;
      final int _cursorIndexOfTimestamp = 5;
      while (_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        final ArrayList<WifiTable> _tmpRelation = _map.j(_tmpKey);
        if (_tmpRelation != null) {
          final WifiTable _item_1;
          final long _tmpHistoryId;
          _tmpHistoryId = _cursor.getLong(_cursorIndexOfHistoryId);
          final String _tmpSsid;
          if (_cursor.isNull(_cursorIndexOfSsid)) {
            _tmpSsid = null;
          } else {
            _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
          }
          final String _tmpBssid;
          if (_cursor.isNull(_cursorIndexOfBssid)) {
            _tmpBssid = null;
          } else {
            _tmpBssid = _cursor.getString(_cursorIndexOfBssid);
          }
          final int _tmpRssi;
          _tmpRssi = _cursor.getInt(_cursorIndexOfRssi);
          final int _tmpFrequency;
          _tmpFrequency = _cursor.getInt(_cursorIndexOfFrequency);
          final long _tmpTimestamp;
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
          _item_1 = new WifiTable(_tmpHistoryId,_tmpSsid,_tmpBssid,_tmpRssi,_tmpFrequency,_tmpTimestamp);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  @Override
  public Object insert(final HistoryTable localData,
      final Continuation<? super Long> $completion) {
    // Goes through Room's coroutine path with the in-transaction flag set, and also opens an
    // explicit transaction so the insert either commits or rolls back as a whole.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfHistoryTable.insertAndReturnId(localData);
          // Marked successful only after insertAndReturnId returns; if it throws, this line is
          // skipped and endTransaction rolls the insert back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Stamps sendDate on every history row whose createTime lies in [startDate, endDate] and returns
   * how many rows changed, which is 0 when none fall in the range.
   */
  @Override
  public Object updateSendTime(final long startDate, final long endDate, final long sendDate,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SqliteStatement _stmt = __preparedStmtOfUpdateSendTime.acquire();
        int _argIndex = 1;
        // Bind order must follow the SQL: sendDate fills SET, then startDate and endDate fill the
        // two createTime bounds. Swapping the bounds would silently match nothing; for example,
        // start 200 and end 100 update no rows.
        _stmt.bindLong(_argIndex, sendDate);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, startDate);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, endDate);
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          // Released only after the transaction ends, so the shared statement is not handed to
          // another caller while still in use.
          __preparedStmtOfUpdateSendTime.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SqliteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Object deleteSentData(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SqliteStatement _stmt = __preparedStmtOfDeleteSentData.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteSentData.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteData(final long endDate, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SqliteStatement _stmt = __preparedStmtOfDeleteData.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, endDate);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteData.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Returns the history row with the given historyId, or null when none exists. Because of ORDER
   * BY createTime DESC with moveToFirst, the most recently created row would win if several
   * matched.
   */
  @Override
  public Object find(final long historyId,
      final Continuation<? super HistoryTable> $completion) {
    final String _sql = "SELECT * FROM historytable WHERE historyId = ? ORDER BY createTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, historyId);
    // The signal lets the query be cancelled along with the calling coroutine; this read runs with
    // the in-transaction flag off.
    final CancellationSignal _cancellationSignal = RoomDbUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<HistoryTable>() {
      @Override
      public HistoryTable call() throws Exception {
        final Cursor _cursor = RoomDbUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name because SELECT * gives no fixed order; a missing column
          // throws instead of reading the wrong one.
          final int _cursorIndexOfHistoryId = RoomCursorUtil.getColumnIndexOrThrow(_cursor, "historyId");
          final int _cursorIndexOfUuid = RoomCursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfTimelineId = RoomCursorUtil.getColumnIndexOrThrow(_cursor, "timelineId");
          final int _cursorIndexOfCreateTime = RoomCursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfSendTime = RoomCursorUtil.getColumnIndexOrThrow(_cursor, "sendTime");
          final HistoryTable _result;
          // With no matching row, moveToFirst fails and the method returns null without reading
          // any column.
          if (_cursor.moveToFirst()) {
            final long _tmpHistoryId;
            _tmpHistoryId = _cursor.getLong(_cursorIndexOfHistoryId);
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final Long _tmpTimelineId;
            if (_cursor.isNull(_cursorIndexOfTimelineId)) {
              _tmpTimelineId = null;
            } else {
              _tmpTimelineId = _cursor.getLong(_cursorIndexOfTimelineId);
            }
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final Long _tmpSendTime;
            if (_cursor.isNull(_cursorIndexOfSendTime)) {
              _tmpSendTime = null;
            } else {
              _tmpSendTime = _cursor.getLong(_cursorIndexOfSendTime);
            }
            _result = new HistoryTable(_tmpHistoryId,_tmpUuid,_tmpTimelineId,_tmpCreateTime,_tmpSendTime);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.v();
        }
      }
    }, $completion);
  }

  /**
   * Blocking read of every history row, newest first; an empty table gives an empty list, never
   * null.
   */
  @Override
  public List<HistoryTable> findAll() {
    final String _sql = "SELECT * FROM historytable ORDER BY createTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = RoomDbUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfHistoryId = RoomCursorUtil.getColumnIndexOrThrow(_cursor, "historyId");
      final int _cursorIndexOfUuid = RoomCursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfTimelineId = RoomCursorUtil.getColumnIndexOrThrow(_cursor, "timelineId");
      final int _cursorIndexOfCreateTime = RoomCursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfSendTime = RoomCursorUtil.getColumnIndexOrThrow(_cursor, "sendTime");
      // The list is presized to the row count, so adding rows never grows it.
      final List<HistoryTable> _result = new ArrayList<HistoryTable>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final HistoryTable _item;
        final long _tmpHistoryId;
        _tmpHistoryId = _cursor.getLong(_cursorIndexOfHistoryId);
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        final Long _tmpTimelineId;
        if (_cursor.isNull(_cursorIndexOfTimelineId)) {
          _tmpTimelineId = null;
        } else {
          _tmpTimelineId = _cursor.getLong(_cursorIndexOfTimelineId);
        }
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final Long _tmpSendTime;
        if (_cursor.isNull(_cursorIndexOfSendTime)) {
          _tmpSendTime = null;
        } else {
          _tmpSendTime = _cursor.getLong(_cursorIndexOfSendTime);
        }
        _item = new HistoryTable(_tmpHistoryId,_tmpUuid,_tmpTimelineId,_tmpCreateTime,_tmpSendTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.v();
    }
  }

  /**
   * Returns unsent history rows created within [startDate, endDate], oldest first, each bundled
   * with its Wi-Fi, GPS and sensor rows. Arguments are bound before execution. The whole read runs
   * in one transaction, so the history scan and the child queries see the same database state.
   */
  @Override
  public Object findUnsentPointData(final long startDate, final long endDate,
      final Continuation<? super List<LocalPointData>> $completion) {
    final String _sql = "SELECT * FROM historytable WHERE sendTime IS NULL AND createTime >= ? AND createTime <= ? ORDER BY createTime";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, startDate);
    _argIndex = 2;
    _statement.bindLong(_argIndex, endDate);
    final CancellationSignal _cancellationSignal = RoomDbUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<LocalPointData>>() {
      @Override
      public List<LocalPointData> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = RoomDbUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfHistoryId = RoomCursorUtil.getColumnIndexOrThrow(_cursor, "historyId");
            final int _cursorIndexOfUuid = RoomCursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfTimelineId = RoomCursorUtil.getColumnIndexOrThrow(_cursor, "timelineId");
            final int _cursorIndexOfCreateTime = RoomCursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfSendTime = RoomCursorUtil.getColumnIndexOrThrow(_cursor, "sendTime");
            // Three maps keyed by historyId, one per child table. The first pass puts an empty
            // list in each map for every history row, and the matching fetch method fills it.
            final LongSparseArray<ArrayList<WifiTable>> _collectionWifi = new LongSparseArray<ArrayList<WifiTable>>();
            final LongSparseArray<ArrayList<GpsTable>> _collectionGps = new LongSparseArray<ArrayList<GpsTable>>();
            final LongSparseArray<ArrayList<SensorTable>> _collectionSensor = new LongSparseArray<ArrayList<SensorTable>>();
            // First pass: collect the history ids whose related rows are loaded below
            while (_cursor.moveToNext()) {
              {
                // A list is created only when the lookup returns null, so a repeated historyId
                // reuses the list stored for it earlier.
                final long _tmpKey = _cursor.getLong(_cursorIndexOfHistoryId);
                ArrayList<WifiTable> _tmpRelation = _collectionWifi.j(_tmpKey);
                if (_tmpRelation == null) {
                  _tmpRelation = new ArrayList<WifiTable>();
                  _collectionWifi.r(_tmpKey, _tmpRelation);
                }
              }
              {
                final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfHistoryId);
                ArrayList<GpsTable> _tmpRelation_1 = _collectionGps.j(_tmpKey_1);
                if (_tmpRelation_1 == null) {
                  _tmpRelation_1 = new ArrayList<GpsTable>();
                  _collectionGps.r(_tmpKey_1, _tmpRelation_1);
                }
              }
              {
                final long _tmpKey_2 = _cursor.getLong(_cursorIndexOfHistoryId);
                ArrayList<SensorTable> _tmpRelation_2 = _collectionSensor.j(_tmpKey_2);
                if (_tmpRelation_2 == null) {
                  _tmpRelation_2 = new ArrayList<SensorTable>();
                  _collectionSensor.r(_tmpKey_2, _tmpRelation_2);
                }
              }
            }
            // Rewinds to before the first row so the second loop starts from the first row again;
            // without this, moveToNext would fail at once and the result would be empty.
            _cursor.moveToPosition(-1);
            // Child rows are loaded only after every key is known, so each child table is queried
            // once per batch of up to 999 ids rather than once per history row. For example, 1200
            // unsent rows give two Wi-Fi queries (999 and 201 ids), and the same for GPS and
            // sensor.
            __fetchRelationshipWifiTableAsjpCoYahooAndroidHaasStorevisitPredictLoggingDataDatabaseWifiTable(_collectionWifi);
            __fetchRelationshipGpsTableAsjpCoYahooAndroidHaasStorevisitPredictLoggingDataDatabaseGpsTable(_collectionGps);
            __fetchRelationshipSensorTableAsjpCoYahooAndroidHaasStorevisitPredictLoggingDataDatabaseSensorTable(_collectionSensor);
            final List<LocalPointData> _result = new ArrayList<LocalPointData>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final LocalPointData _item;
              final HistoryTable _tmpHistoryTable;
              final long _tmpHistoryId;
              // Second pass: rebuilds each HistoryTable from the same columns and pairs it with
              // the lists filled above.
              _tmpHistoryId = _cursor.getLong(_cursorIndexOfHistoryId);
              final String _tmpUuid;
              if (_cursor.isNull(_cursorIndexOfUuid)) {
                _tmpUuid = null;
              } else {
                _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
              }
              final Long _tmpTimelineId;
              if (_cursor.isNull(_cursorIndexOfTimelineId)) {
                _tmpTimelineId = null;
              } else {
                _tmpTimelineId = _cursor.getLong(_cursorIndexOfTimelineId);
              }
              final long _tmpCreateTime;
              _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
              final Long _tmpSendTime;
              if (_cursor.isNull(_cursorIndexOfSendTime)) {
                _tmpSendTime = null;
              } else {
                _tmpSendTime = _cursor.getLong(_cursorIndexOfSendTime);
              }
              _tmpHistoryTable = new HistoryTable(_tmpHistoryId,_tmpUuid,_tmpTimelineId,_tmpCreateTime,_tmpSendTime);
              final ArrayList<WifiTable> _tmpWifiCollection;
              final long _tmpKey_3 = _cursor.getLong(_cursorIndexOfHistoryId);
              final ArrayList<WifiTable> _tmpWifiCollection_1 = _collectionWifi.j(_tmpKey_3);
              // Falls back to a new empty list when the map has no entry, so LocalPointData never
              // receives a null collection.
              if (_tmpWifiCollection_1 != null) {
                _tmpWifiCollection = _tmpWifiCollection_1;
              } else {
                _tmpWifiCollection = new ArrayList<WifiTable>();
              }
              final ArrayList<GpsTable> _tmpGpsCollection;
              final long _tmpKey_4 = _cursor.getLong(_cursorIndexOfHistoryId);
              final ArrayList<GpsTable> _tmpGpsCollection_1 = _collectionGps.j(_tmpKey_4);
              if (_tmpGpsCollection_1 != null) {
                _tmpGpsCollection = _tmpGpsCollection_1;
              } else {
                _tmpGpsCollection = new ArrayList<GpsTable>();
              }
              final ArrayList<SensorTable> _tmpSensorCollection;
              final long _tmpKey_5 = _cursor.getLong(_cursorIndexOfHistoryId);
              final ArrayList<SensorTable> _tmpSensorCollection_1 = _collectionSensor.j(_tmpKey_5);
              if (_tmpSensorCollection_1 != null) {
                _tmpSensorCollection = _tmpSensorCollection_1;
              } else {
                _tmpSensorCollection = new ArrayList<SensorTable>();
              }
              _item = new LocalPointData(_tmpHistoryTable,_tmpWifiCollection,_tmpGpsCollection,_tmpSensorCollection);
              _result.add(_item);
            }
            // Marked successful only after every row is assembled. An exception before this point
            // leaves endTransaction to roll back, though only reads were done.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            _statement.v();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Returns the createTime of the earliest row with no sendTime, or null when the table is empty
   * or every row has been sent.
   */
  @Override
  public Object findOldestUnsentHistoryTime(
      final Continuation<? super Long> $completion) {
    final String _sql = "SELECT createTime FROM historytable WHERE sendTime IS NULL ORDER BY createTime ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = RoomDbUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = RoomDbUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          if (_cursor.moveToFirst()) {
            final Long _tmp;
            // Two cases yield null: no matching row makes moveToFirst fail, and a NULL createTime
            // value is caught by this check.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.v();
        }
      }
    }, $completion);
  }

  /**
   * Runs the interface's default deleteDataInTransaction body, given this DAO, the database and
   * the timestamp, inside Room's withTransaction, so all its steps commit together or roll back
   * together.
   */
  @Override
  public Object deleteDataInTransaction(final SdkDatabase sdkDatabase,
      final long specifiedTimestamp, final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(final Continuation<? super Unit> $completion) {
        return HistoryDao.DefaultImpls.deleteDataInTransaction(HistoryDao_Impl.this, sdkDatabase,
            specifiedTimestamp, $completion);
      }
    }, $completion);
  }

  /**
   * Same wrapping for the default deleteSentDataInTransaction body: it receives this DAO and the
   * database and runs inside a single withTransaction.
   */
  @Override
  public Object deleteSentDataInTransaction(final SdkDatabase sdkDatabase,
      final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(final Continuation<? super Unit> $completion) {
        return HistoryDao.DefaultImpls.deleteSentDataInTransaction(HistoryDao_Impl.this, sdkDatabase, $completion);
      }
    }, $completion);
  }

  /**
   * Same wrapping for the combined insert. The scan results, location result, sensor data, history
   * id and app state are passed through unchanged, and the Long the default body produces becomes
   * the result.
   */
  @Override
  public Object insertHistoryAndSensorInTransaction(final SdkDatabase sdkDatabase,
      final List<ScanResult> scanResults, final LocationResult locationResult,
      final SerializeSensorData sensorData, final long historyId, final AppState appState,
      final Continuation<? super Long> $completion) {
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Long>, Object>() {
      @Override
      public Object invoke(final Continuation<? super Long> $completion) {
        return HistoryDao.DefaultImpls.insertHistoryAndSensorInTransaction(HistoryDao_Impl.this, sdkDatabase, scanResults, locationResult, sensorData, historyId, appState, $completion);
      }
    }, $completion);
  }

  /**
   * Returns an empty list because this DAO declares no external type converters; AppState text is
   * converted by the private helper above.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
