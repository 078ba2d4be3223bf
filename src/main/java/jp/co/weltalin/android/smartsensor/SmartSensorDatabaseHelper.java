/*
 * Keeps per-application log entries and a run counter in a local SQLite database, reached through
 * one shared helper instance. Every table name is a fixed prefix plus the static ID from setAppId,
 * and the tables are built in onCreate, so the ID must be set before the database is first opened.
 * Callers add entries with insertLog, trim with deleteOldRecode, and drain with loadLogList, which
 * returns the rows and then deletes them; countRun increments a single stored counter. Each log
 * and counter method runs under one static lock and reopens the database through getInstance.
 * Failures are printed or ignored rather than thrown, so callers see empty, partial or zero
 * results instead of exceptions.
 */
package jp.co.weltalin.android.smartsensor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * スマートセンサーログ DB
 * 
 */
public class SmartSensorDatabaseHelper extends SQLiteOpenHelper {

    // DB名
    private static final String DB_NAME = "smartsensor.db";
    // DBバージョン
    private static final int DB_VER = 1;

    // インスタンス.
    private static SmartSensorDatabaseHelper mInstance = null;

    // Same process lock.
    private static Object _LOCKER = new Object();

    // コンテキスト.
    private static Context mContext;

    // アプリケーションID.
    private static String mAppId;

    /**
     * コンストラクタ.
     * 
     * @param context
     */
    private SmartSensorDatabaseHelper(Context context) {
        // SQLiteOpenHelper does not open or create the file here. That waits for the first
        // getWritableDatabase or getReadableDatabase call, which is when onCreate runs and reads
        // mAppId.
        super(context, DB_NAME, null, DB_VER);

        // Kept static so the instance methods can reach the helper again through
        // getInstance(mContext). Only getInstance calls this constructor, and it passes the
        // application context.
        SmartSensorDatabaseHelper.mContext = context;
    }

    /**
     * インスタンス取得.
     * 
     * @param context
     * @return インスタンス.
     */
    public static synchronized SmartSensorDatabaseHelper getInstance(Context context) {
        // Lazily creates the single instance. The method is synchronized on the class, so two
        // first calls cannot build two helpers, and later calls ignore their context argument.
        if (mInstance == null) {
            mInstance = new SmartSensorDatabaseHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Runs only when the database file is first created, building both tables for the mAppId set
     * at that moment. Tables for an ID set later are not created by this method, because it is not
     * called again for the same file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both CREATE statements share this transaction, so an SQLException on either one leaves
        // neither table committed.
        db.beginTransaction();
        try {
            // ログテーブルの作成.
            StringBuilder logTableSql = new StringBuilder();
            // For example, with the app ID "abc" this builds: CREATE TABLE smartsensor_log_abc
            // (_id INTEGER PRIMARY KEY,log TEXT NOT NULL,created INTEGER).
            logTableSql.append("CREATE TABLE ")
                    .append(SmartSensorDatabaseHelper$LogInfoColumns.TABLE_NAME + mAppId)
                    .append(" (")
                    .append(SmartSensorDatabaseHelper$LogInfoColumns._ID)
                    .append(" INTEGER PRIMARY KEY,")
                    .append(SmartSensorDatabaseHelper$LogInfoColumns.SMARTSENSOR_LOG)
                    .append(" TEXT NOT NULL,")
                    .append(SmartSensorDatabaseHelper$LogInfoColumns.CREATED).append(" INTEGER)");

            // 起動回数テーブルの作成.
            StringBuilder logRunCountTableSql = new StringBuilder();
            // The run count table has the same shape, but its value column run_count is a nullable
            // INTEGER.
            logRunCountTableSql.append("CREATE TABLE ")
                    .append(SmartSensorDatabaseHelper$LogRunCountColumns.TABLE_NAME + mAppId)
                    .append(" (")
                    .append(SmartSensorDatabaseHelper$LogRunCountColumns._ID)
                    .append(" INTEGER PRIMARY KEY,")
                    .append(SmartSensorDatabaseHelper$LogRunCountColumns.RUN_COUNT)
                    .append(" INTEGER,")
                    .append(SmartSensorDatabaseHelper$LogRunCountColumns.CREATED).append(" INTEGER)");

            db.execSQL(logTableSql.toString());
            db.execSQL(logRunCountTableSql.toString());
            db.setTransactionSuccessful();

        } catch (SQLException e) {
            // The exception is only printed and not rethrown, so whatever called onCreate sees no
            // error.
            e.printStackTrace();
        } finally {
            // Ends the transaction only if one is still open. If setTransactionSuccessful was
            // never reached, ending it rolls both statements back.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Reached only when DB_VER is raised above the version stored in the file. Every log and the
     * run count are dropped, and onCreate then recreates the tables for the current mAppId.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // アップグレード時にテーブルの再作成.
        db.execSQL("DROP TABLE IF EXISTS " + SmartSensorDatabaseHelper$LogInfoColumns.TABLE_NAME + mAppId);

        db.execSQL("DROP TABLE IF EXISTS " + SmartSensorDatabaseHelper$LogRunCountColumns.TABLE_NAME + mAppId);

        onCreate(db);
    }

    /**
     * ログを登録.
     */
    public void insertLog(String url) {

        // Uses the same process-wide lock as the other data methods, so an insert cannot fall
        // between loadLogList's read and its deletes.
        synchronized (_LOCKER) {
            SQLiteDatabase db = null;
            ContentValues values = new ContentValues();

            try {
                // getInstance returns this same object once the instance exists, so this opens the
                // shared database.
                db = SmartSensorDatabaseHelper.getInstance(mContext).getWritableDatabase();
                db.beginTransaction();

                values.put(SmartSensorDatabaseHelper$LogInfoColumns.SMARTSENSOR_LOG, url);
                // CREATED holds wall-clock milliseconds, and deleteOldRecode treats the smallest
                // value as the oldest entry.
                values.put(SmartSensorDatabaseHelper$LogInfoColumns.CREATED, System.currentTimeMillis());

                // insert signals a failed row by returning -1 instead of throwing, and that return
                // is not read here.
                db.insert(SmartSensorDatabaseHelper$LogInfoColumns.TABLE_NAME + mAppId, null, values);
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Errors from ending the transaction are swallowed too, so no Exception
                    // escapes insertLog.
                    if (db != null && db.inTransaction()) {
                        db.endTransaction();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * ログを取得.
     */
    public ArrayList loadLogList() {

        // The list is created before the lock and is returned even if the query fails, in which
        // case it is empty.
        ArrayList addLogList = new ArrayList();
        synchronized (_LOCKER) {
            Cursor cursor = null;
            try {
                // No selection or sort order is given, so every row comes back in whatever order
                // SQLite yields. A missing table throws here, and the catch below leaves the list
                // empty.
                cursor = SmartSensorDatabaseHelper.getInstance(mContext).getReadableDatabase()
                        .query(SmartSensorDatabaseHelper$LogInfoColumns.TABLE_NAME + mAppId,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null);

                // moveToFirst is false for an empty table, so the loop body never runs.
                if (cursor.moveToFirst()) {
                    do {
                        SmartSensorDatabaseHelper$LogData mLogData = new SmartSensorDatabaseHelper$LogData();
                        // Columns are looked up by name, so this does not depend on the order of
                        // the table's columns.
                        mLogData.mLogUrl = cursor.getString(cursor
                                .getColumnIndex(SmartSensorDatabaseHelper$LogInfoColumns.SMARTSENSOR_LOG));
                        mLogData.mPubDate = cursor.getLong(cursor
                                .getColumnIndex(SmartSensorDatabaseHelper$LogInfoColumns.CREATED));
                        addLogList.add(mLogData);

                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // ログの削除.
            Iterator iter = addLogList.iterator();
            // Deletion runs while the lock is still held, with one deleteRecode per entry. Rows
            // are matched by log text, so every row with that text is removed, including
            // duplicates. After this loop the returned list is the only copy of these logs.
            while (iter.hasNext()) {
                SmartSensorDatabaseHelper$LogData logData = (SmartSensorDatabaseHelper$LogData) iter.next();
                deleteRecode(logData.mLogUrl);
            }
        }
        // The list is a raw ArrayList of LogData, so callers cast each element.
        return addLogList;
    }

    /**
     * ログの削除.
     * 
     * @param url
     */
    public void deleteRecode(String url) {

        // Re-entrant: loadLogList calls this while already holding _LOCKER, and a Java monitor
        // lets the same thread enter again.
        synchronized (_LOCKER) {
            SQLiteDatabase db = null;
            try {
                db = SmartSensorDatabaseHelper.getInstance(mContext).getWritableDatabase();
                db.beginTransaction();

                // url is bound as an argument, so quotes inside the log text do not alter the SQL.
                db.delete(SmartSensorDatabaseHelper$LogInfoColumns.TABLE_NAME + mAppId,
                        SmartSensorDatabaseHelper$LogInfoColumns.SMARTSENSOR_LOG
                        + " = ?", new String[] {
                    url
                });
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * 最も古いログの削除.
     */
    public void deleteOldRecode() {

        // Looks up the smallest created value and deletes the rows with it, inside one
        // transaction.
        synchronized (_LOCKER) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            // Worked example: rows created at 100, 100 and 250 give MIN 100, and both rows at 100
            // are deleted.
            StringBuilder builder = new StringBuilder().append("SELECT MIN(")
                    .append(SmartSensorDatabaseHelper$LogInfoColumns.CREATED)
                    .append(") FROM " + SmartSensorDatabaseHelper$LogInfoColumns.TABLE_NAME + mAppId);

            try {
                db = SmartSensorDatabaseHelper.getInstance(mContext).getWritableDatabase();
                db.beginTransaction();
                cursor = db.rawQuery(builder.toString(), null);

                // An aggregate query returns one row even for an empty table, with MIN as NULL.
                if (cursor.moveToFirst()) {
                    final long old = cursor.getLong(0);

                    // The minimum is bound as a string. SQLite compares it with the INTEGER column
                    // using that column's affinity.
                    db.delete(SmartSensorDatabaseHelper$LogInfoColumns.TABLE_NAME + mAppId,
                            SmartSensorDatabaseHelper$LogInfoColumns.CREATED + " = ?", new String[] {
                                Long.toString(old)
                            });
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                // 失敗時はログテーブルを破棄する.
                try {
                    // Any failure drops the log table, creates it again empty and commits both.
                    db.execSQL("DROP TABLE IF EXISTS " + SmartSensorDatabaseHelper$LogInfoColumns.TABLE_NAME + mAppId);
                    // Uses the same columns as the log table from onCreate, so later inserts and
                    // queries keep working. The run count table is not touched.
                    db.execSQL("CREATE TABLE " + SmartSensorDatabaseHelper$LogInfoColumns.TABLE_NAME + mAppId + " ("
                            + SmartSensorDatabaseHelper$LogInfoColumns._ID + " INTEGER PRIMARY KEY,"
                            + SmartSensorDatabaseHelper$LogInfoColumns.SMARTSENSOR_LOG + " TEXT NOT NULL,"
                            + SmartSensorDatabaseHelper$LogInfoColumns.CREATED + " INTEGER)");
                    db.setTransactionSuccessful();
                } catch (Exception e1) {
                }
            } finally {
                // The transaction is ended before the cursor is closed. Both null checks cover a
                // failure that happened before the variable was assigned.
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * ログテーブルの存在を取得.
     * 
     * @return true テーブルあり false テーブルなし.
     */
    public boolean isLogTable() {
        // Returns true only when the first row's first column reads as a non-empty string other
        // than "0". In the onCreate schema that column is _id.
        synchronized (_LOCKER) {
            Cursor cursor = null;
            String logData = null;
            try {
                cursor = SmartSensorDatabaseHelper.getInstance(mContext).getReadableDatabase()
                        .query(SmartSensorDatabaseHelper$LogInfoColumns.TABLE_NAME + mAppId,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null);
                if (cursor.moveToFirst()) {
                    // Only the first row is read, and without a sort order it is whichever row
                    // SQLite returns first.
                    logData = cursor.getString(0);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Worked example: an empty table leaves logData null, which gives false. A missing
            // table throws inside the try, which is swallowed and also gives false. A first row
            // with _id 5 reads as "5", which gives true.
            if (logData != null && !TextUtils.isEmpty(logData) && !logData.equals("0")) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Down load log record count.
     * 
     * @return int count : record count.
     */
    public int getRecordCount() {
        // Loads every row of the log table just to count them. A missing table throws inside the
        // try and yields 0.
        synchronized (_LOCKER) {
            Cursor cursor = null;
            int count = 0;
            try {
                cursor = SmartSensorDatabaseHelper.getInstance(mContext).getReadableDatabase()
                        .query(SmartSensorDatabaseHelper$LogInfoColumns.TABLE_NAME + mAppId,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null);

                // moveToLast is false only for an empty result, where count stays 0. Otherwise
                // getCount is the number of rows.
                if (cursor.moveToLast()) {
                    count = cursor.getCount();
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The count is taken under the lock, but another call can change the table as soon as
            // this returns.
            return count;
        }
    }

    /**
     * 起動回数をカウントアップ.
     * 
     * @return int cnt : run count.
     */
    public int countRun() {
        // Reads, increments and writes the counter in one transaction under the lock, so two calls
        // in this process cannot both read the same value.
        synchronized (_LOCKER) {
            SQLiteDatabase db = null;
            ContentValues values = new ContentValues();
            int cnt = 0;

            try {
                db = SmartSensorDatabaseHelper.getInstance(mContext).getWritableDatabase();
                db.beginTransaction();
                // Only the first row is read. This method inserts a row only when the table is
                // empty, so it leaves at most one row.
                Cursor cur = db.query(SmartSensorDatabaseHelper$LogRunCountColumns.TABLE_NAME + mAppId,
                        null, null, null, null, null, null);
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        cnt = cur.getInt(cur.getColumnIndex(SmartSensorDatabaseHelper$LogRunCountColumns.RUN_COUNT));
                    }
                    cur.close();
                }
                // Worked example: with no row, cnt goes from 0 to 1 and is inserted. With a stored
                // 4, cnt becomes 5 and the row is updated.
                cnt++;

                // A second query decides between update and insert. Nothing changes in between,
                // because the lock and the transaction are still held.
                Cursor cursor = db.query(SmartSensorDatabaseHelper$LogRunCountColumns.TABLE_NAME + mAppId,
                        null, null, null, null, null, null);

                if (cursor != null) {
                    values.put(SmartSensorDatabaseHelper$LogRunCountColumns.RUN_COUNT, cnt);
                    values.put(SmartSensorDatabaseHelper$LogRunCountColumns.CREATED, System.currentTimeMillis());

                    if(cursor.moveToFirst()) {
                        // A null where clause updates every row, which here is the single counter
                        // row.
                        db.update(SmartSensorDatabaseHelper$LogRunCountColumns.TABLE_NAME + mAppId, values, null, null);
                        
                    } else {
                        // First use of the counter: the new row stores run_count 1 and the current
                        // time.
                        db.insert(SmartSensorDatabaseHelper$LogRunCountColumns.TABLE_NAME + mAppId, null, values);
                    }
                    cursor.close();
                }
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            }
            // After an exception, cnt is returned as far as it got, for example 0 if the first
            // query failed, and the transaction has been rolled back.
            return cnt;
        }
    }

    /**
     * アプリケーションID設定.
     * 
     * @param appId
     */
    public static void setAppId(String appId) {
        // Static and unsynchronized. Every table name, including those in onCreate and onUpgrade,
        // is built from this value, so it must be set before the first database open. A null ID is
        // concatenated as the text "null".
        mAppId = appId;
    }
}
