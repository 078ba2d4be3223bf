/*
 * Keeps a capped list of search words in the SEARCH_HISTORY table, reached through the shared
 * YJADataDBHelper instance. addWord replaces any earlier row for the same word, inserts it with
 * the current time and then trims the table back to MAX_SEARCH_HISTORY_COUNT rows, all in one
 * transaction. getSearchHistory returns the rows with the highest _id first. deleteAll hands the
 * clear to YJABackgroundHandler, while deleteAllForDatabase clears the table directly on the
 * caller's thread.
 */
package jp.co.weltalin.android.yjtop.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import jp.co.weltalin.android.common.YTime;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;

public class YJADataSearchHistory {

    private static final String TAG = YJADataSearchHistory.class.getSimpleName();
    /**
     * Row cap checked after each insert; it is not final, so changing it at runtime changes the
     * limit for later adds.
     */
    private static int MAX_SEARCH_HISTORY_COUNT = 20;

    /**
     * Returns false on null context, empty word, no database or any exception, and true once the
     * transaction is marked successful.
     */
    public static boolean addWord(Context ctx, String word) {
        if (ctx == null || TextUtils.isEmpty(word)) {
            return false;
        }

        YJADataDBHelper dbHelper = YJADataDBHelper.getInstance();
        if (dbHelper == null) {
            return false;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return false;
        }

        try {
            db.beginTransaction();
            // Removing every row holding this word first means re-adding a word moves it to a
            // fresh row instead of duplicating it.
            db.delete("SEARCH_HISTORY",
                    "word=?", new String[]{word});

            YTime now = YTime.getNow();
            ContentValues values = new ContentValues();
            values.put("word", word);
            values.put("time", now.toMillis());
            db.insertOrThrow("SEARCH_HISTORY", null, values);

            // Drop the oldest entry once the history exceeds the limit.
            int count = YJADataStore.queryNumEntriesInner(db, "SEARCH_HISTORY", null, null);
            // With a cap of 20, adding a 21st distinct word gives count 21 > 20, so one row, the
            // lowest _id, is deleted, leaving 20. A count of -1 from a failed count query skips
            // trimming.
            if (count > MAX_SEARCH_HISTORY_COUNT) {
                Cursor cursor = db.query("SEARCH_HISTORY",
                        new String[]{"_id"}, null, null, null, null,
                        "_id", "1");

                if (cursor == null) {
                    // Returning here skips setTransactionSuccessful, so the finally block rolls
                    // back the delete and insert above.
                    return false;
                }

                int id = -1;
                if (cursor.moveToFirst()) {
                    id = cursor.getInt(0);
                }
                cursor.close();

                if (id != -1) {
                    db.delete("SEARCH_HISTORY",
                            "_id=?", new String[]{Integer.toString(id)});
                }
            }

            // Without this call, endTransaction in the finally block would roll back every change
            // made since beginTransaction.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // The inTransaction check keeps endTransaction from being called when
                // beginTransaction itself threw.
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    public static Cursor getSearchHistory(Context ctx) {
        if (ctx == null) {
            return null;
        }

        YJADataDBHelper dbHelper = YJADataDBHelper.getInstance();
        if (dbHelper == null) {
            return null;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return null;
        }

        try {
            db.beginTransaction();
            Cursor cursor = db.query("SEARCH_HISTORY",
                    new String[]{
                            "_id",
                            "word",
                            "time"
                    },
                    null, null, null, null,
                    "_id DESC");

            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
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

    /**
     * Returns at once; the actual delete runs later through YJABackgroundHandler.execute.
     */
    public static void deleteAll() {
        YJABackgroundHandler.execute(new Runnable() {
            @Override
            public void run() {
                deleteAllForDatabase();
            }
        });
    }


    static void deleteAllForDatabase() {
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
            db.delete("SEARCH_HISTORY", null, null);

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
