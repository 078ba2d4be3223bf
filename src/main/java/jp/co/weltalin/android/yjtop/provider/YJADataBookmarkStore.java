/*
 * Provides static operations on the BOOKMARK table of the database reached through the
 * YJADataDBHelper singleton, where each row holds a title, url, thumbnail, time and already_read
 * flag. add inserts or refreshes an entry by URL and then trims the table back to 20 by deleting
 * the oldest entry. getBookmarks reads entries newest first into ReadItLaterArticle objects, and
 * setAlreadyRead changes one row's flag. Each operation runs inside a transaction that is ended in
 * finally, and it logs exceptions instead of throwing them.
 */
package jp.co.weltalin.android.yjtop.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.yjtop2.model.ReadItLaterArticle;

public class YJADataBookmarkStore {
    private static final String TAG = YJADataBookmarkStore.class.getSimpleName();

    public static final long getCount() {
        return YJADataStore.queryNumEntries("BOOKMARK", null, null);
    }

    /**
     * Returns false if the helper or database is unavailable, the insert fails, or any exception
     * occurs, and true otherwise.
     */
    public static final boolean add(String title, String url, String thumbnail) {
        final YJADataDBHelper sDbHelper = YJADataDBHelper.getInstance();
        if (sDbHelper == null) {
            return false;
        }

        SQLiteDatabase db = sDbHelper.getWritableDatabase();
        if (db == null) {
            return false;
        }
        try {
            db.beginTransaction();
            // A null title falls back to the URL, so every stored row has a title.
            if (title == null) {
                title = url;
            }
            ContentValues cv = new ContentValues();
            cv.put("title", title);
            cv.put("thumbnail", thumbnail);
            cv.put("time", System.currentTimeMillis());
            // The update runs first, so a URL already stored gets a new title, thumbnail and time,
            // which makes it the newest entry. The url value is added only for the insert, because
            // the WHERE clause already fixes it for the update.
            int count = db.update("BOOKMARK", cv, "url=?", new String[] {url});
            if (count == 0) {
                cv.put("url", url);
                long row_id = db.insert("BOOKMARK", null, cv);
                if (row_id < 0) {
                    // Returning here skips setTransactionSuccessful, so the finally block ends the
                    // transaction and rolls back.
                    return false;
                }
            }

            // 20件を超えたら最も古い1件を削除する
            if (YJADataStore.queryNumEntriesInner(db, "BOOKMARK", null, null) > 20) {
                Cursor cursor = db.query("BOOKMARK", new String[] { BaseColumns._ID }, null, null,  null, null, "time ASC", "1");
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                             db.delete("BOOKMARK", BaseColumns._ID + "=?", new String[] { cursor.getString(0) });

                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * limit is passed as the SQL LIMIT, and null means no limit. If an exception occurs, the empty
     * list is returned. The transaction is never marked successful, but this only reads, so
     * nothing is lost when it rolls back.
     */
    public static final List getBookmarks(final String limit) {
        List result = new ArrayList();

        final YJADataDBHelper sDbHelper = YJADataDBHelper.getInstance();
        if (sDbHelper == null) {
            return result;
        }

        SQLiteDatabase db = sDbHelper.getWritableDatabase();
        if (db == null) {
            return result;
        }
        try {
            db.beginTransaction();

            result = getBookmarksInner(db, limit);
            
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

        return result;
    }
    
    @SuppressWarnings("unchecked")
    public static final List getBookmarksInner(SQLiteDatabase db, final String limit) {
        List result = new ArrayList();
        
        Cursor cursor = db.query("BOOKMARK", 
                new String[] { 
                BaseColumns._ID,
                "already_read",
                "title",
                "url",
                "thumbnail",
                "time",
                }, null, null,  null, null, 
                "time DESC", limit);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int alread_column = cursor.getColumnIndex("already_read");
                int title_column = cursor.getColumnIndex("title");
                int url_column = cursor.getColumnIndex("url");
                int thumbnail_column = cursor.getColumnIndex("thumbnail");
                int time_column = cursor.getColumnIndex("time");
                do {
                    ReadItLaterArticle article = new ReadItLaterArticle();
                    // Column 0 is _id because it comes first in the projection.
                    article.id = cursor.getInt(0);
                    // Only a stored 1 counts as read. Any other number reads as unread.
                    article.isAlreadyRead = cursor.getInt(alread_column) == 1 ? true : false;
                    article.title = cursor.getString(title_column);
                    article.url = cursor.getString(url_column);
                    article.thumbnail = cursor.getString(thumbnail_column);
                    article.time = cursor.getLong(time_column);
                    result.add(article);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Stores 1 or 0. An id that matches no row updates nothing, and no error is reported.
     */
    public static void setAlreadyRead(int id, boolean isAlreadyRead) {
        final YJADataDBHelper sDbHelper = YJADataDBHelper.getInstance();
        if (sDbHelper == null) {
            return;
        }

        SQLiteDatabase db = sDbHelper.getWritableDatabase();
        if (db == null) {
            return;
        }
        try {
            db.beginTransaction();

            ContentValues cv = new ContentValues();
            cv.put("already_read", isAlreadyRead ? 1 : 0);
            db.update("BOOKMARK", cv, BaseColumns._ID + "=?", new String[] {Integer.toString(id)});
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
