/*
 * Stores, deletes and reads rows of tb_sensor through a Room database. Each row holds a long
 * historyId, six nullable Float values (pressure, three accelerometer axes and three magnetic
 * axes) and a long timestamp. The constructor builds the insert, delete and delete-all statements
 * once against the shared database, and every later call reuses them. insert and find are
 * suspending calls run through CoroutinesRoom, while delete, deleteAll and findAll block the
 * calling thread, and findLatestObservable hands back LiveData that re-queries whenever tb_sensor
 * changes. Each read maps cursor columns by name into the nine-argument SensorTable constructor,
 * turning SQL NULL into a null Float.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.data.database;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

public final class SensorDao_Impl implements SensorDao {
  /**
   * Every statement, transaction and query in this class runs against this database, and the three
   * statement holders below are bound to it when the object is built.
   */
  private final RoomDatabase __db;

  /**
   * The cached INSERT OR REPLACE lets repeated inserts reuse one compiled statement; a row that
   * hits a uniqueness conflict is replaced instead of raising a constraint error.
   */
  private final EntityInsertionAdapter<SensorTable> __insertionAdapterOfSensorTable;

  /**
   * Removes rows by matching historyId alone, so the other fields of the entity passed to delete
   * play no part in which row goes.
   */
  private final EntityDeletionOrUpdateAdapter<SensorTable> __deletionAdapterOfSensorTable;

  /**
   * Holds one reusable DELETE statement for deleteAll; each call must acquire it and release it
   * afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SensorDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSensorTable = new EntityInsertionAdapter<SensorTable>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes 1 to 9 used in bind below, so a change to
        // either must be matched in the other.
        return "INSERT OR REPLACE INTO `tb_sensor` (`historyId`,`pressure`,`accelerometerX`,`accelerometerY`,`accelerometerZ`,`magneticX`,`magneticY`,`magneticZ`,`timestamp`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, SensorTable entity) {
        statement.bindLong(1, entity.getHistoryId());
        // Each nullable sensor value binds SQL NULL when absent, so a missing reading is stored as
        // NULL rather than as 0.
        if (entity.getPressure() == null) {
          statement.bindNull(2);
        } else {
          // The Float is unboxed and widened to double for binding; for example 0.1f is stored as
          // 0.10000000149011612, which reads back as 0.1f through getFloat.
          statement.bindDouble(2, entity.getPressure());
        }
        if (entity.getAccelerometerX() == null) {
          statement.bindNull(3);
        } else {
          statement.bindDouble(3, entity.getAccelerometerX());
        }
        if (entity.getAccelerometerY() == null) {
          statement.bindNull(4);
        } else {
          statement.bindDouble(4, entity.getAccelerometerY());
        }
        if (entity.getAccelerometerZ() == null) {
          statement.bindNull(5);
        } else {
          statement.bindDouble(5, entity.getAccelerometerZ());
        }
        if (entity.getMagneticX() == null) {
          statement.bindNull(6);
        } else {
          statement.bindDouble(6, entity.getMagneticX());
        }
        if (entity.getMagneticY() == null) {
          statement.bindNull(7);
        } else {
          statement.bindDouble(7, entity.getMagneticY());
        }
        if (entity.getMagneticZ() == null) {
          statement.bindNull(8);
        } else {
          statement.bindDouble(8, entity.getMagneticZ());
        }
        // The timestamp binds to the ninth placeholder, matching its last position in the column
        // list.
        statement.bindLong(9, entity.getTimestamp());
      }
    };
    this.__deletionAdapterOfSensorTable = new EntityDeletionOrUpdateAdapter<SensorTable>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `tb_sensor` WHERE `historyId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, SensorTable entity) {
        // The single placeholder takes the entity's historyId; that id alone decides which row is
        // removed.
        statement.bindLong(1, entity.getHistoryId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite table names are case-insensitive, so "tb_sensor" is the same table as
        // `tb_sensor` in the insert and delete.
        final String _query = "DELETE FROM tb_sensor";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list because none of the columns need a type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insert(final SensorTable entity, final Continuation<? super Long> $completion) {
    // Passing true runs the callable in Room's transaction context; the explicit begin and end
    // below nest inside it.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the row id SQLite reports for the inserted or replacing row, and that id
          // becomes the coroutine's result.
          long _result = __insertionAdapterOfSensorTable.insertAndReturnId(entity);
          // Success is marked only after the insert returns; if it throws, this is skipped and
          // endTransaction rolls the write back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public void delete(final SensorTable sensorTable) {
    // Throws if called while a coroutine-based transaction is active, which keeps this blocking
    // write out of it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deleting an entity that has no matching row affects zero rows and does not throw; the
      // affected count is discarded.
      __deletionAdapterOfSensorTable.handle(sensorTable);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins. It is released in the finally block
    // after endTransaction, so it goes back even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every row; on an empty table it affects zero rows without error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Object find(final long historyId, final Continuation<? super SensorTable> $completion) {
    // Takes a pooled query with one argument slot, which the historyId fills; the query is
    // returned to the pool in the finally block of call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tb_sensor WHERE historyId = ?", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, historyId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Passing false runs the read outside a transaction, together with a cancellation signal
    // created for this call.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<SensorTable>() {
      @Override
      public SensorTable call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before any row is read; a missing column
          // throws instead of reading the wrong field.
          final int _cursorIndexOfHistoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "historyId");
          final int _cursorIndexOfPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "pressure");
          final int _cursorIndexOfAccelerometerX = CursorUtil.getColumnIndexOrThrow(_cursor, "accelerometerX");
          final int _cursorIndexOfAccelerometerY = CursorUtil.getColumnIndexOrThrow(_cursor, "accelerometerY");
          final int _cursorIndexOfAccelerometerZ = CursorUtil.getColumnIndexOrThrow(_cursor, "accelerometerZ");
          final int _cursorIndexOfMagneticX = CursorUtil.getColumnIndexOrThrow(_cursor, "magneticX");
          final int _cursorIndexOfMagneticY = CursorUtil.getColumnIndexOrThrow(_cursor, "magneticY");
          final int _cursorIndexOfMagneticZ = CursorUtil.getColumnIndexOrThrow(_cursor, "magneticZ");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final SensorTable _result;
          // Only the first row is read, and when no row has this historyId the result is null.
          if (_cursor.moveToFirst()) {
            final long _tmpHistoryId;
            _tmpHistoryId = _cursor.getLong(_cursorIndexOfHistoryId);
            final Float _tmpPressure;
            // The null check comes before getFloat so a stored NULL becomes a null Float rather
            // than a numeric value.
            if (_cursor.isNull(_cursorIndexOfPressure)) {
              _tmpPressure = null;
            } else {
              // getFloat narrows the stored double back to float.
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
          // The cursor is closed and the one-shot query released whether mapping succeeds or
          // throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public List<SensorTable> findAll() {
    // Rows come back newest first by timestamp.
    final String _sql = "SELECT * FROM tb_sensor ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This read blocks the calling thread, and like the blocking writes it refuses to run inside a
    // coroutine transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfHistoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "historyId");
      final int _cursorIndexOfPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "pressure");
      final int _cursorIndexOfAccelerometerX = CursorUtil.getColumnIndexOrThrow(_cursor, "accelerometerX");
      final int _cursorIndexOfAccelerometerY = CursorUtil.getColumnIndexOrThrow(_cursor, "accelerometerY");
      final int _cursorIndexOfAccelerometerZ = CursorUtil.getColumnIndexOrThrow(_cursor, "accelerometerZ");
      final int _cursorIndexOfMagneticX = CursorUtil.getColumnIndexOrThrow(_cursor, "magneticX");
      final int _cursorIndexOfMagneticY = CursorUtil.getColumnIndexOrThrow(_cursor, "magneticY");
      final int _cursorIndexOfMagneticZ = CursorUtil.getColumnIndexOrThrow(_cursor, "magneticZ");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      // The list is sized to the cursor's row count so adding rows does not make it grow.
      final List<SensorTable> _result = new ArrayList<SensorTable>(_cursor.getCount());
      // Starting before the first row, moveToNext visits every row in order; for an empty table
      // the loop never runs and an empty list is returned, never null.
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
      _statement.release();
    }
  }

  @Override
  public LiveData<SensorTable> findLatestObservable() {
    // LIMIT 1 keeps just the row with the largest timestamp; when several rows share that
    // timestamp, which one is returned is not fixed by the query.
    final String _sql = "SELECT * FROM tb_sensor ORDER BY timestamp DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData watches tb_sensor through the invalidation tracker and re-runs this callable
    // when the table is reported changed; its value is null while the table is empty.
    return __db.getInvalidationTracker().createLiveData(new String[]{"tb_sensor"}, false, new Callable<SensorTable>() {
      @Override
      public SensorTable call() throws Exception {
        // The same pooled query is run again on every refresh, so only the cursor is closed here
        // and the query itself is not released.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfHistoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "historyId");
          final int _cursorIndexOfPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "pressure");
          final int _cursorIndexOfAccelerometerX = CursorUtil.getColumnIndexOrThrow(_cursor, "accelerometerX");
          final int _cursorIndexOfAccelerometerY = CursorUtil.getColumnIndexOrThrow(_cursor, "accelerometerY");
          final int _cursorIndexOfAccelerometerZ = CursorUtil.getColumnIndexOrThrow(_cursor, "accelerometerZ");
          final int _cursorIndexOfMagneticX = CursorUtil.getColumnIndexOrThrow(_cursor, "magneticX");
          final int _cursorIndexOfMagneticY = CursorUtil.getColumnIndexOrThrow(_cursor, "magneticY");
          final int _cursorIndexOfMagneticZ = CursorUtil.getColumnIndexOrThrow(_cursor, "magneticZ");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final SensorTable _result;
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
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // The shared query goes back to the pool only when the garbage collector finalizes this
        // callable, because the LiveData may re-run it any number of times before then.
        _statement.release();
      }
    });
  }
}
