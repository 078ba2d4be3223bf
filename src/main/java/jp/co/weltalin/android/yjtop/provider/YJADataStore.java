/*
 * Offers shared helpers over the database from YJADataDBHelper: counting rows in a table and
 * wiping all tables. queryNumEntriesInner does the counting on a database the caller already
 * holds, so callers such as the search history can use it inside their own open transaction.
 * queryNumEntries wraps it in a transaction of its own. deleteAll drops and recreates the tables
 * inside one transaction.
 */
package jp.co.weltalin.android.yjtop.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class YJADataStore {

    private static final String  TAG           = YJADataStore.class.getSimpleName();

    public static int queryNumEntries(String tableName, String selection,
            String[] selectionArgs) {

        // Stays -1 if the count query throws, so callers get -1 for failure.
        int count = -1;

        YJADataDBHelper dbHelper = YJADataDBHelper.getInstance();

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            db.beginTransaction();
            count = queryNumEntriesInner(db, tableName, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return count;
    }

    /**
     * Runs a count(*) query with the given selection and returns its single value. It returns -1
     * when the cursor is null, does not hold exactly one row, or cannot move to its first row.
     */
    public static int queryNumEntriesInner(SQLiteDatabase db, String tableName, String selection, String[] selectionArgs) {

        int count = -1;

        Cursor cursor = db.query(tableName, new String[] {"count(*)"}, selection,
                selectionArgs, null, null, null);

        if (cursor != null) {
            if(cursor.getCount() != 1) {
                cursor.close();
                return count;
            }

            if(cursor.moveToFirst()) {
                count = cursor.getInt(0);
                cursor.close();
            }
        }
        return count;
    }

    public static void deleteAll() {

        YJADataDBHelper dbHelper = YJADataDBHelper.getInstance();

        if (dbHelper == null) {
            return;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (db == null) {
            return;
        }

        try {
            db.beginTransaction();
            // Dropping and recreating inside one transaction means an exception in either step
            // rolls both back, leaving the old tables in place.
            dbHelper.dropTables(db, true);
            dbHelper.onCreate(db, true);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
