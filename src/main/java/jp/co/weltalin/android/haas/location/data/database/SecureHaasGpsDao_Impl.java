/*
 * Reads, inserts and deletes encrypted location rows of SecuredHaasGpsTable as suspend calls that
 * CoroutinesRoom.execute runs for the caller. Writes run in a transaction, either with a statement
 * shared between calls, taken with acquire and handed back with release, or, for the id list, with
 * a statement compiled per call. find maps every row back into a SecuredHaasGpsTable, and
 * deleteExpiredCache trims the table by its time column.
 */
package jp.co.weltalin.android.haas.location.data.database;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Data access for SecuredHaasGpsTable, written by hand in the form Room generates (no Room
 * processor runs in this build).
 */
public final class SecureHaasGpsDao_Impl implements SecureHaasGpsDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<SecuredHaasGpsTable> __insertionAdapterOfSecuredHaasGpsTable;
    /**
     * Shared statements are compiled once and reused; each use acquires and then releases in a
     * finally block so the next caller can take it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    private final SharedSQLiteStatement __preparedStmtOfDeleteExpiredCache;

    public SecureHaasGpsDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfSecuredHaasGpsTable = new EntityInsertionAdapter<SecuredHaasGpsTable>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement statement, SecuredHaasGpsTable entity) {
                // Bind positions 1 to 6 follow the column list of the INSERT below, so a column
                // added to one belongs in the same place in the other.
                statement.bindLong(1, entity.getId());
                statement.bindString(2, entity.getG());
                statement.bindDouble(3, entity.getAcc());
                statement.bindLong(4, entity.getTs());
                statement.bindLong(5, entity.getTime());
                statement.bindString(6, entity.getKeyVersion());
            }

            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL so SQLite assigns the next autoincrement key:
                // id 0 gets a fresh key while id 12 is inserted as 12; OR ABORT makes an id
                // already present fail the statement.
                return "INSERT OR ABORT INTO `SecuredHaasGpsTable` (`id`,`g`,`acc`,`ts`,`time`,`keyVersion`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM SecuredHaasGpsTable";
            }
        };
        this.__preparedStmtOfDeleteExpiredCache = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // The first parameter is a row-count threshold and the second a number N of oldest
                // times: below the threshold nothing is deleted, otherwise every row whose time is
                // among the N oldest goes, including rows sharing one of those times. With 1200
                // rows of distinct times and both set to 1000, the oldest 1000 are removed and 200
                // remain.
                return "DELETE FROM SecuredHaasGpsTable WHERE (SELECT count(*) FROM SecuredHaasGpsTable) >= ? AND time IN (SELECT time FROM SecuredHaasGpsTable ORDER BY time ASC LIMIT ?)";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object insertAll(final SecuredHaasGpsTable[] entity, Continuation<? super Unit> continuation) {
        // The Object return is the Kotlin form of a suspend function seen from Java: either the
        // result or a marker that the call suspended, with the result later delivered to
        // continuation.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // One transaction makes the array all-or-nothing: if any row aborts,
                // setTransactionSuccessful is never reached and rows inserted before it roll back.
                __db.beginTransaction();
                try {
                    __insertionAdapterOfSecuredHaasGpsTable.insert(entity);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Integer>() {
            @Override
            public Integer call() {
                SupportSQLiteStatement acquire = __preparedStmtOfDeleteAll.acquire();
                __db.beginTransaction();
                try {
                    // The count of removed rows is the method's result.
                    Integer result = acquire.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return result;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfDeleteAll.release(acquire);
                }
            }
        }, continuation);
    }

    @Override
    public Object find(Continuation<? super List<SecuredHaasGpsTable>> continuation) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM SecuredHaasGpsTable", 0);
        // The signal lets cancelling the calling coroutine cancel the running query.
        CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.__db, false, cancellationSignal, new Callable<List<SecuredHaasGpsTable>>() {
            @Override
            public List<SecuredHaasGpsTable> call() {
                Cursor cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Columns are found by name, so their order in SELECT * does not matter; a
                    // missing column throws rather than reading the wrong field.
                    int id = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int g = CursorUtil.getColumnIndexOrThrow(cursor, "g");
                    int acc = CursorUtil.getColumnIndexOrThrow(cursor, "acc");
                    int ts = CursorUtil.getColumnIndexOrThrow(cursor, "ts");
                    int time = CursorUtil.getColumnIndexOrThrow(cursor, "time");
                    int keyVersion = CursorUtil.getColumnIndexOrThrow(cursor, "keyVersion");
                    ArrayList<SecuredHaasGpsTable> list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // acc is stored as REAL but read with getFloat, so it comes back narrowed
                        // to float precision.
                        list.add(new SecuredHaasGpsTable(cursor.getInt(id), cursor.getString(g), cursor.getFloat(acc), cursor.getLong(ts), cursor.getLong(time), cursor.getString(keyVersion)));
                    }
                    return list;
                } finally {
                    // Runs even when mapping throws; after release the query object returns to
                    // Room's shared pool and must not be used again.
                    cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteById(final List<Integer> idList, Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Integer>() {
            @Override
            public Integer call() {
                // One placeholder per id, so [3, 7] becomes id IN (?,?); the statement is compiled
                // per call because its text depends on the list size.
                StringBuilder sql = StringUtil.newStringBuilder();
                sql.append("DELETE FROM SecuredHaasGpsTable WHERE id IN (");
                StringUtil.appendPlaceholders(sql, idList.size());
                sql.append(")");
                SupportSQLiteStatement statement = __db.compileStatement(sql.toString());
                int index = 1;
                for (Integer id : idList) {
                    // A null id is bound as NULL, which matches no row because id IN (NULL) is
                    // never true.
                    if (id == null) {
                        statement.bindNull(index);
                    } else {
                        statement.bindLong(index, id);
                    }
                    index++;
                }
                __db.beginTransaction();
                try {
                    Integer result = statement.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return result;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteExpiredCache(final int expire, Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Integer>() {
            @Override
            public Integer call() {
                SupportSQLiteStatement acquire = __preparedStmtOfDeleteExpiredCache.acquire();
                // The same expire value fills both the row-count threshold and the LIMIT of oldest
                // times.
                acquire.bindLong(1, expire);
                acquire.bindLong(2, expire);
                __db.beginTransaction();
                try {
                    Integer result = acquire.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return result;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfDeleteExpiredCache.release(acquire);
                }
            }
        }, continuation);
    }
}
