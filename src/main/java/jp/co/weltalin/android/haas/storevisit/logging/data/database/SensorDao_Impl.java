/*
 * Maps SensorTable rows to and from a Room-managed SQLite table that holds a history id, a
 * pressure value, three accelerometer axes, three magnetic axes and a timestamp. The constructor
 * builds three reusable statement holders over the shared RoomDatabase: an upsert, a delete keyed
 * by historyId, and a delete of every row. Each write runs inside a database transaction that is
 * marked successful only after its statement returned, so an exception leaves it uncommitted. Each
 * read resolves column positions by name, turns SQL NULL in the seven sensor columns into null
 * Float values, and closes its cursor in a finally block.
 */
package jp.co.weltalin.android.haas.storevisit.logging.data.database;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.h_2;
import androidx.room.i_2;
import androidx.room.m0_2;

import f2.a_2;
import f2.b_2;

import g2.k_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

public final class SensorDao_Impl implements SensorDao {
  /**
   * Shared database handle; every statement holder below is created against it, and each write
   * opens and ends its transaction on it.
   */
  private final RoomDatabase __db;

  /**
   * Upsert holder whose bind step fills nine positional parameters in the column order of its SQL.
   */
  private final i_2<SensorTable> __insertionAdapterOfSensorTable;

  private final h_2<SensorTable> __deletionAdapterOfSensorTable;

  /**
   * Reusable statement for emptying the table; deleteAll acquires it for one run and releases it
   * afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SensorDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSensorTable = new i_2<SensorTable>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE removes any existing row that conflicts on a unique or primary key and
        // then writes the new one, so inserting the same key twice keeps the latest values instead
        // of failing.
        return "INSERT OR REPLACE INTO `SensorTable` (`historyId`,`pressure`,`accelerometerX`,`accelerometerY`,`accelerometerZ`,`magneticX`,`magneticY`,`magneticZ`,`timestamp`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(k_2 stmt, SensorTable value) {
        // Parameters are 1-based and must match the column list above: 1 is historyId, 2 to 8 are
        // the seven nullable sensor values, and 9 is the timestamp.
        stmt.t0(1, value.getHistoryId());
        // Each nullable Float is checked before unboxing, because calling floatValue on null would
        // throw; a null value takes the separate call on the statement for that index instead.
        if (value.getPressure() == null) {
          stmt.I0(2);
        } else {
          stmt.v(2, value.getPressure().floatValue());
        }
        if (value.getAccelerometerX() == null) {
          stmt.I0(3);
        } else {
          stmt.v(3, value.getAccelerometerX().floatValue());
        }
        if (value.getAccelerometerY() == null) {
          stmt.I0(4);
        } else {
          stmt.v(4, value.getAccelerometerY().floatValue());
        }
        if (value.getAccelerometerZ() == null) {
          stmt.I0(5);
        } else {
          stmt.v(5, value.getAccelerometerZ().floatValue());
        }
        if (value.getMagneticX() == null) {
          stmt.I0(6);
        } else {
          stmt.v(6, value.getMagneticX().floatValue());
        }
        if (value.getMagneticY() == null) {
          stmt.I0(7);
        } else {
          stmt.v(7, value.getMagneticY().floatValue());
        }
        if (value.getMagneticZ() == null) {
          stmt.I0(8);
        } else {
          stmt.v(8, value.getMagneticZ().floatValue());
        }
        stmt.t0(9, value.getTimestamp());
      }
    };
    this.__deletionAdapterOfSensorTable = new h_2<SensorTable>(__db) {
      @Override
      public String createQuery() {
        // Rows match only on historyId, so every row sharing the passed object's historyId is
        // removed, whatever its sensor values.
        return "DELETE FROM `SensorTable` WHERE `historyId` = ?";
      }

      @Override
      public void bind(k_2 stmt, SensorTable value) {
        stmt.t0(1, value.getHistoryId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Unconditional delete; SQLite table names are case-insensitive, so sensortable names the
        // same table as SensorTable.
        final String _query = "DELETE FROM sensortable";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list because every column here maps to a long or a Float.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void delete(final SensorTable data) {
    // Blocking call; the assert runs before the delete opens its own transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // setTransactionSuccessful is reached only if handle returns normally; otherwise
      // endTransaction in finally ends the transaction uncommitted.
      __deletionAdapterOfSensorTable.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released in finally after
    // endTransaction, so it goes back for reuse even when the delete throws.
    final k_2 _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.t();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Object find(final long historyId, Continuation<? super SensorTable> $completion) {
    final String _sql = "SELECT * FROM sensortable WHERE historyId = ?";
    final m0_2 _statement = m0_2.b(_sql, 1);
    int _argIndex = 1;
    _statement.t0(_argIndex, historyId);
    final CancellationSignal _cancellationSignal = b_2.a();
    return CoroutinesRoom.a(__db, false, _cancellationSignal, new Callable<SensorTable>() {
      @Override
      public SensorTable call() throws Exception {
        final Cursor _cursor = b_2.c(__db, _statement, false, null);
        try {
          // Column positions are looked up by name rather than assumed, so SELECT * still maps
          // correctly if the table's column order differs from the constructor's argument order.
          final int _cursorIndexOfHistoryId = a_2.e(_cursor, "historyId");
          final int _cursorIndexOfPressure = a_2.e(_cursor, "pressure");
          final int _cursorIndexOfAccelerometerX = a_2.e(_cursor, "accelerometerX");
          final int _cursorIndexOfAccelerometerY = a_2.e(_cursor, "accelerometerY");
          final int _cursorIndexOfAccelerometerZ = a_2.e(_cursor, "accelerometerZ");
          final int _cursorIndexOfMagneticX = a_2.e(_cursor, "magneticX");
          final int _cursorIndexOfMagneticY = a_2.e(_cursor, "magneticY");
          final int _cursorIndexOfMagneticZ = a_2.e(_cursor, "magneticZ");
          final int _cursorIndexOfTimestamp = a_2.e(_cursor, "timestamp");
          final SensorTable _result;
          // Only the first row is read: if several rows share the historyId, the rest are ignored,
          // and an empty cursor yields null.
          if (_cursor.moveToFirst()) {
            final long _tmpHistoryId;
            _tmpHistoryId = _cursor.getLong(_cursorIndexOfHistoryId);
            final Float _tmpPressure;
            // isNull is checked before getFloat so that a missing reading stays null instead of
            // being read as a number.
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
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            // Arguments follow the SensorTable constructor order, which here matches the column
            // order of the insert.
            _result = new SensorTable(_tmpHistoryId,_tmpPressure,_tmpAccelerometerX,_tmpAccelerometerY,_tmpAccelerometerZ,_tmpMagneticX,_tmpMagneticY,_tmpMagneticZ,_tmpTimestamp);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed in finally so it is released even if building the SensorTable
          // throws.
          _cursor.close();
          _statement.I();
        }
      }
    }, $completion);
  }

  @Override
  public List<SensorTable> findAll() {
    final String _sql = "SELECT * FROM sensortable ORDER BY timestamp DESC";
    final m0_2 _statement = m0_2.b(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = b_2.c(__db, _statement, false, null);
    try {
      final int _cursorIndexOfHistoryId = a_2.e(_cursor, "historyId");
      final int _cursorIndexOfPressure = a_2.e(_cursor, "pressure");
      final int _cursorIndexOfAccelerometerX = a_2.e(_cursor, "accelerometerX");
      final int _cursorIndexOfAccelerometerY = a_2.e(_cursor, "accelerometerY");
      final int _cursorIndexOfAccelerometerZ = a_2.e(_cursor, "accelerometerZ");
      final int _cursorIndexOfMagneticX = a_2.e(_cursor, "magneticX");
      final int _cursorIndexOfMagneticY = a_2.e(_cursor, "magneticY");
      final int _cursorIndexOfMagneticZ = a_2.e(_cursor, "magneticZ");
      final int _cursorIndexOfTimestamp = a_2.e(_cursor, "timestamp");
      // The list is presized to the cursor's row count, so no growth happens while rows are added.
      final List<SensorTable> _result = new ArrayList<SensorTable>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits every row exactly once and
      // skips the body for an empty cursor.
      while (_cursor.moveToNext()) {
        final SensorTable _item;
        final long _tmpHistoryId;
        _tmpHistoryId = _cursor.getLong(_cursorIndexOfHistoryId);
        final Float _tmpPressure;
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
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item = new SensorTable(_tmpHistoryId,_tmpPressure,_tmpAccelerometerX,_tmpAccelerometerY,_tmpAccelerometerZ,_tmpMagneticX,_tmpMagneticY,_tmpMagneticZ,_tmpTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.I();
    }
  }

  @Override
  public LiveData<SensorTable> findLatestObservable() {
    // DESC ordering with LIMIT 1 picks the row with the largest timestamp; among equal timestamps,
    // the row chosen is whichever SQLite returns first.
    final String _sql = "SELECT * FROM sensortable ORDER BY timestamp DESC LIMIT 1";
    final m0_2 _statement = m0_2.b(_sql, 0);
    return __db.getInvalidationTracker().d(new String[]{"sensortable"}, false, new Callable<SensorTable>() {
      @Override
      public SensorTable call() throws Exception {
        final Cursor _cursor = b_2.c(__db, _statement, false, null);
        try {
          final int _cursorIndexOfHistoryId = a_2.e(_cursor, "historyId");
          final int _cursorIndexOfPressure = a_2.e(_cursor, "pressure");
          final int _cursorIndexOfAccelerometerX = a_2.e(_cursor, "accelerometerX");
          final int _cursorIndexOfAccelerometerY = a_2.e(_cursor, "accelerometerY");
          final int _cursorIndexOfAccelerometerZ = a_2.e(_cursor, "accelerometerZ");
          final int _cursorIndexOfMagneticX = a_2.e(_cursor, "magneticX");
          final int _cursorIndexOfMagneticY = a_2.e(_cursor, "magneticY");
          final int _cursorIndexOfMagneticZ = a_2.e(_cursor, "magneticZ");
          final int _cursorIndexOfTimestamp = a_2.e(_cursor, "timestamp");
          final SensorTable _result;
          // An empty table yields a null value rather than an exception.
          if (_cursor.moveToFirst()) {
            final long _tmpHistoryId;
            _tmpHistoryId = _cursor.getLong(_cursorIndexOfHistoryId);
            final Float _tmpPressure;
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
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _result = new SensorTable(_tmpHistoryId,_tmpPressure,_tmpAccelerometerX,_tmpAccelerometerY,_tmpAccelerometerZ,_tmpMagneticX,_tmpMagneticY,_tmpMagneticZ,_tmpTimestamp);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Unlike find, only the cursor is closed here; the statement is left open so it stays
          // usable on every call of this Callable, and is handled in finalize instead.
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.I();
      }
    });
  }

  @Override
  public Object insert(final SensorTable data, Continuation<? super Long> $completion) {
    return CoroutinesRoom.b(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // The id is returned only after setTransactionSuccessful; if insertAndReturnId throws,
          // endTransaction ends the transaction uncommitted and the exception propagates to the
          // caller.
          final long _result = __insertionAdapterOfSensorTable.insertAndReturnId(data);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }
}
