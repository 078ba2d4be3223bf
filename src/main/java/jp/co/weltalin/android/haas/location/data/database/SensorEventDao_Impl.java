/*
 * Stores sensor readings as rows of SensorEventTable and lets callers insert, read, re-tag and
 * purge them by status, id or timestamp. Every operation runs through CoroutinesRoom.execute, so
 * each call suspends and does its database work off the caller's thread. Writes flag that they
 * need a transaction, and each opens one so a failure rolls back. Five fixed SQL statements are
 * built once in the constructor and reused. The id-list update and the reads build or acquire
 * their statement inside each call. Reads resolve columns by name and rebuild each row into a new
 * SensorEventTable.
 */
package jp.co.weltalin.android.haas.location.data.database;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements SensorEventDao over one RoomDatabase, holding the shared reusable statements as
 * fields.
 */
public final class SensorEventDao_Impl implements SensorEventDao {
    /**
     * Owning database; every query, compiled statement and transaction below goes through it.
     */
    private final RoomDatabase __db;
    /**
     * Binds one SensorEventTable into the parameterised INSERT; insertAll uses it for a whole
     * array at once.
     */
    private final EntityInsertionAdapter<SensorEventTable> __insertionAdapterOfSensorEventTable;
    /**
     * Shared statements hand out one compiled statement per acquire and must be released after use
     * so later calls can reuse it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    private final SharedSQLiteStatement __preparedStmtOfDeleteByStatus;
    private final SharedSQLiteStatement __preparedStmtOfDeleteByTimestamp;
    private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

    /**
     * Builds all shared statements here, but each one compiles its SQL only when first acquired,
     * so construction does no database work.
     */
    public SensorEventDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfSensorEventTable = new EntityInsertionAdapter<SensorEventTable>(roomDatabase) {
            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement sqliteStatement, SensorEventTable sensorEventTable) {
                // Positions 1 to 6 must follow the column order in createQuery; reordering either
                // side alone would store values in the wrong columns.
                sqliteStatement.bindLong(1, sensorEventTable.getId());
                // Nullable fields bind SQL NULL instead of dereferencing, so a missing reading
                // round-trips as null through the reads below.
                if (sensorEventTable.getBatteryTemperature() == null) {
                    sqliteStatement.bindNull(2);
                } else {
                    sqliteStatement.bindLong(2, sensorEventTable.getBatteryTemperature().intValue());
                }
                if (sensorEventTable.getPressure() == null) {
                    sqliteStatement.bindNull(3);
                } else {
                    // The float pressure is widened to double for binding; reads narrow it back
                    // with getFloat, so a float value comes back unchanged.
                    sqliteStatement.bindDouble(3, sensorEventTable.getPressure().floatValue());
                }
                sqliteStatement.bindLong(4, sensorEventTable.getTimestamp());
                if (sensorEventTable.getPlayServiceVer() == null) {
                    sqliteStatement.bindNull(5);
                } else {
                    sqliteStatement.bindString(5, sensorEventTable.getPlayServiceVer());
                }
                sqliteStatement.bindLong(6, sensorEventTable.getStatus());
            }

            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // nullif turns an id of 0 into NULL, which for an integer primary key lets SQLite
                // pick the next key; any other id is stored as given. OR ABORT makes a duplicate
                // key fail the statement with an exception rather than replace or skip the row.
                return "INSERT OR ABORT INTO `SensorEventTable` (`id`,`batteryTemperature`,`pressure`,`timestamp`,`playServiceVer`,`status`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }
        };
        this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // Has no WHERE clause, so it rewrites the status of every row in the table.
                return "UPDATE SensorEventTable set status = ?";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM SensorEventTable";
            }
        };
        this.__preparedStmtOfDeleteByStatus = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM SensorEventTable WHERE status = ?";
            }
        };
        this.__preparedStmtOfDeleteByTimestamp = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // Strictly less than: with expire 1000, a row stamped 999 is removed but one
                // stamped 1000 is kept.
                return "DELETE FROM SensorEventTable WHERE timestamp < ?";
            }
        };
    }

    /**
     * Tells the database layer that this DAO needs no type converters, since every column maps to
     * a plain number or string.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override // jp.co.weltalin.android.haas.location.data.database.SensorEventDao
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() {
                SupportSQLiteStatement acquire = SensorEventDao_Impl.this.__preparedStmtOfDeleteAll.acquire();
                // The transaction starts after acquire, and the finally ends it before releasing
                // the statement, so the statement is never handed back while still in use.
                SensorEventDao_Impl.this.__db.beginTransaction();
                try {
                    acquire.executeUpdateDelete();
                    // Only reached if the delete did not throw; otherwise endTransaction rolls the
                    // delete back.
                    SensorEventDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    SensorEventDao_Impl.this.__db.endTransaction();
                    SensorEventDao_Impl.this.__preparedStmtOfDeleteAll.release(acquire);
                }
            }
        }, continuation);
    }

    @Override // jp.co.weltalin.android.haas.location.data.database.SensorEventDao
    public Object deleteByStatus(final int status, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() {
                SupportSQLiteStatement acquire = SensorEventDao_Impl.this.__preparedStmtOfDeleteByStatus.acquire();
                // Binding happens before the transaction opens; the bound value lives on the
                // acquired statement until it is released.
                acquire.bindLong(1, status);
                SensorEventDao_Impl.this.__db.beginTransaction();
                try {
                    acquire.executeUpdateDelete();
                    SensorEventDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    SensorEventDao_Impl.this.__db.endTransaction();
                    SensorEventDao_Impl.this.__preparedStmtOfDeleteByStatus.release(acquire);
                }
            }
        }, continuation);
    }

    @Override // jp.co.weltalin.android.haas.location.data.database.SensorEventDao
    public Object deleteByTimestamp(final long expire, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() {
                SupportSQLiteStatement acquire = SensorEventDao_Impl.this.__preparedStmtOfDeleteByTimestamp.acquire();
                acquire.bindLong(1, expire);
                SensorEventDao_Impl.this.__db.beginTransaction();
                try {
                    acquire.executeUpdateDelete();
                    SensorEventDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    SensorEventDao_Impl.this.__db.endTransaction();
                    SensorEventDao_Impl.this.__preparedStmtOfDeleteByTimestamp.release(acquire);
                }
            }
        }, continuation);
    }

    @Override // jp.co.weltalin.android.haas.location.data.database.SensorEventDao
    public Object getAll(Continuation<? super List<SensorEventTable>> continuation) {
        // Zero arguments: the query has no placeholders to bind.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM SensorEventTable", 0);
        // Passing this signal lets cancelling the coroutine interrupt a running query.
        CancellationSignal createCancellationSignal = DBUtil.createCancellationSignal();
        // The false flag means no transaction is opened for this read.
        return CoroutinesRoom.execute(this.__db, false, createCancellationSignal, new Callable<List<SensorEventTable>>() {
            @Override // java.util.concurrent.Callable
            public List<SensorEventTable> call() {
                // The cursor is used directly rather than copied into memory, so it must stay open
                // while rows are read and be closed in the finally.
                Cursor query = DBUtil.query(SensorEventDao_Impl.this.__db, _statement, false, null);
                try {
                    // Indices are looked up by column name, so SELECT * column order does not
                    // matter; a missing column throws instead of reading the wrong field.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "batteryTemperature");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "pressure");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "timestamp");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "playServiceVer");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "status");
                    // Sized from the row count up front; an empty table yields an empty list,
                    // never null.
                    ArrayList<SensorEventTable> arrayList = new ArrayList<>(query.getCount());
                    while (query.moveToNext()) {
                        // Nullable columns are checked with isNull first, because getInt or
                        // getFloat on NULL would return 0 and hide the missing value.
                        arrayList.add(new SensorEventTable(query.getInt(columnIndexOrThrow), query.isNull(columnIndexOrThrow2) ? null : Integer.valueOf(query.getInt(columnIndexOrThrow2)), query.isNull(columnIndexOrThrow3) ? null : Float.valueOf(query.getFloat(columnIndexOrThrow3)), query.getLong(columnIndexOrThrow4), query.isNull(columnIndexOrThrow5) ? null : query.getString(columnIndexOrThrow5), query.getInt(columnIndexOrThrow6)));
                    }
                    return arrayList;
                } finally {
                    query.close();
                    // The query object is released back to its pool only after the cursor is
                    // closed, and on both success and exception.
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override // jp.co.weltalin.android.haas.location.data.database.SensorEventDao
    public Object getAsc(final int status, final int limit, Continuation<? super List<SensorEventTable>> continuation) {
        // The 2 is the number of placeholders; binding indices 1 and 2 must match it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM SensorEventTable WHERE status = ? ORDER BY id ASC LIMIT ?", 2);
        _statement.bindLong(1, status);
        // A limit of 0 returns an empty list; in SQLite a negative limit means no upper bound.
        _statement.bindLong(2, limit);
        CancellationSignal createCancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.__db, false, createCancellationSignal, new Callable<List<SensorEventTable>>() {
            @Override // java.util.concurrent.Callable
            public List<SensorEventTable> call() {
                Cursor query = DBUtil.query(SensorEventDao_Impl.this.__db, _statement, false, null);
                try {
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "batteryTemperature");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "pressure");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "timestamp");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "playServiceVer");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "status");
                    ArrayList<SensorEventTable> arrayList = new ArrayList<>(query.getCount());
                    while (query.moveToNext()) {
                        arrayList.add(new SensorEventTable(query.getInt(columnIndexOrThrow), query.isNull(columnIndexOrThrow2) ? null : Integer.valueOf(query.getInt(columnIndexOrThrow2)), query.isNull(columnIndexOrThrow3) ? null : Float.valueOf(query.getFloat(columnIndexOrThrow3)), query.getLong(columnIndexOrThrow4), query.isNull(columnIndexOrThrow5) ? null : query.getString(columnIndexOrThrow5), query.getInt(columnIndexOrThrow6)));
                    }
                    return arrayList;
                } finally {
                    query.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override // jp.co.weltalin.android.haas.location.data.database.SensorEventDao
    public Object getByStatus(final int status, Continuation<? super List<SensorEventTable>> continuation) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM SensorEventTable WHERE status = ?", 1);
        _statement.bindLong(1, status);
        CancellationSignal createCancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.__db, false, createCancellationSignal, new Callable<List<SensorEventTable>>() {
            @Override // java.util.concurrent.Callable
            public List<SensorEventTable> call() {
                Cursor query = DBUtil.query(SensorEventDao_Impl.this.__db, _statement, false, null);
                try {
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "batteryTemperature");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "pressure");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "timestamp");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "playServiceVer");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "status");
                    ArrayList<SensorEventTable> arrayList = new ArrayList<>(query.getCount());
                    while (query.moveToNext()) {
                        arrayList.add(new SensorEventTable(query.getInt(columnIndexOrThrow), query.isNull(columnIndexOrThrow2) ? null : Integer.valueOf(query.getInt(columnIndexOrThrow2)), query.isNull(columnIndexOrThrow3) ? null : Float.valueOf(query.getFloat(columnIndexOrThrow3)), query.getLong(columnIndexOrThrow4), query.isNull(columnIndexOrThrow5) ? null : query.getString(columnIndexOrThrow5), query.getInt(columnIndexOrThrow6)));
                    }
                    return arrayList;
                } finally {
                    query.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override // jp.co.weltalin.android.haas.location.data.database.SensorEventDao
    public Object insertAll(final SensorEventTable[] entities, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() {
                SensorEventDao_Impl.this.__db.beginTransaction();
                try {
                    // Each entity goes through bind above, so an id of 0 gets a new key while a
                    // nonzero id is used as is.
                    SensorEventDao_Impl.this.__insertionAdapterOfSensorEventTable.insert(entities);
                    SensorEventDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    SensorEventDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override // jp.co.weltalin.android.haas.location.data.database.SensorEventDao
    public Object updateStatus(final int status, final List<Integer> idList, Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Integer>() {
            @Override // java.util.concurrent.Callable
            public Integer call() {
                // The SQL is built per call because the IN list needs one placeholder per id. For
                // status 2 and idList [3, 7] it becomes UPDATE SensorEventTable set status = ?
                // WHERE id IN (?,?), with 2 at index 1, 3 at index 2 and 7 at index 3.
                StringBuilder newStringBuilder = StringUtil.newStringBuilder();
                newStringBuilder.append("UPDATE SensorEventTable set status = ");
                newStringBuilder.append("?");
                newStringBuilder.append(" WHERE id IN (");
                StringUtil.appendPlaceholders(newStringBuilder, idList.size());
                newStringBuilder.append(")");
                // Compiled fresh each time rather than drawn from a shared statement, since the
                // SQL text changes with the list size.
                SupportSQLiteStatement compileStatement = SensorEventDao_Impl.this.__db.compileStatement(newStringBuilder.toString());
                compileStatement.bindLong(1, status);
                // ids are bound after the status argument
                int index = 2;
                for (Integer num : idList) {
                    // A null element is bound as NULL, and id IN (NULL) matches no row, so it
                    // changes nothing.
                    if (num == null) {
                        compileStatement.bindNull(index);
                    } else {
                        compileStatement.bindLong(index, num.intValue());
                    }
                    index++;
                }
                // The transaction covers only the execute; building and binding happen before it
                // and need none.
                SensorEventDao_Impl.this.__db.beginTransaction();
                try {
                    // executeUpdateDelete returns the count of changed rows. That count is boxed
                    // as the suspend result, so callers can check how many ids matched.
                    Integer valueOf = Integer.valueOf(compileStatement.executeUpdateDelete());
                    SensorEventDao_Impl.this.__db.setTransactionSuccessful();
                    return valueOf;
                } finally {
                    SensorEventDao_Impl.this.__db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override // jp.co.weltalin.android.haas.location.data.database.SensorEventDao
    public Object updateStatus(final int status, Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Integer>() {
            @Override // java.util.concurrent.Callable
            public Integer call() {
                SupportSQLiteStatement acquire = SensorEventDao_Impl.this.__preparedStmtOfUpdateStatus.acquire();
                acquire.bindLong(1, status);
                SensorEventDao_Impl.this.__db.beginTransaction();
                try {
                    Integer valueOf = Integer.valueOf(acquire.executeUpdateDelete());
                    SensorEventDao_Impl.this.__db.setTransactionSuccessful();
                    return valueOf;
                } finally {
                    SensorEventDao_Impl.this.__db.endTransaction();
                    // Released in the finally after the transaction ends, so the shared statement
                    // goes back even when the update throws.
                    SensorEventDao_Impl.this.__preparedStmtOfUpdateStatus.release(acquire);
                }
            }
        }, continuation);
    }
}
