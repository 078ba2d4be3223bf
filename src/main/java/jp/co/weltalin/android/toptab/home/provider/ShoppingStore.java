/*
 * Persists shopping events in the SHOPPING table and reads them back as ShoppingEvent objects.
 * setEvents deletes every row and inserts the given list in one transaction, and getEvents maps
 * each row's five columns onto a new event. All fields, including the term start and end, are kept
 * as plain strings. Failures are printed and swallowed rather than thrown.
 */
package jp.co.weltalin.android.toptab.home.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.weltalin.android.toptab.home.model.ShoppingEvent;
import jp.co.weltalin.android.yjtop.provider.YJADataDBHelper;

public class ShoppingStore {
    /**
     * There is no ORDER BY, so the list follows whatever order SQLite returns.
     */
    private static final String SELECT_SHOPPING = "SELECT * FROM SHOPPING";

    /**
     * 現在のキャンペーンを取得する
     */
    public static List getEvents() {
        SQLiteDatabase db = null;
        List events = new ArrayList();
        YJADataDBHelper helper = YJADataDBHelper.getInstance();

        try {
            db = helper.getWritableDatabase();
            db.beginTransaction();
            Cursor cursor = db.rawQuery(SELECT_SHOPPING, null);
            // moveToFirst is false for an empty table, which gives an empty list.
            if (cursor.moveToFirst()) {
                final int eventTitleIdx = cursor.getColumnIndex("event_title");
                final int eventTermStartIdx = cursor.getColumnIndex("event_term_start");
                final int eventTermEndIdx = cursor.getColumnIndex("event_term_end");
                final int descriptionIdx = cursor.getColumnIndex("description");
                final int urlIdx = cursor.getColumnIndex("url");
                do {
                    final ShoppingEvent event = new ShoppingEvent();
                    event.eventTitle = cursor.getString(eventTitleIdx);
                    event.eventTermStart = cursor.getString(eventTermStartIdx);
                    event.eventTermEnd = cursor.getString(eventTermEndIdx);
                    event.description = cursor.getString(descriptionIdx);
                    event.url = cursor.getString(urlIdx);
                    events.add(event);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return events;
        } catch (Exception e) {
            e.printStackTrace();
            return events;
        } finally {
            if (db != null && db.inTransaction())
                db.endTransaction();
        }
    }

    /**
     * キャンペーン情報を保存する
     */
    public static void setEvents(final List list) {
        SQLiteDatabase db = null;
        YJADataDBHelper helper = YJADataDBHelper.getInstance();

        try {
            db = helper.getWritableDatabase();
            // The delete and the inserts share this transaction, so they commit together or not at
            // all.
            db.beginTransaction();

            // すべて削除する
            db.delete("SHOPPING", null, null);

            // すべて保存する
            for (Iterator it = list.iterator(); it.hasNext();) {
                // Each element must be a ShoppingEvent; any other type throws ClassCastException,
                // which aborts the replacement.
                ShoppingEvent event = (ShoppingEvent) it.next();
                ContentValues cv = new ContentValues();
                cv.put("event_title", event.eventTitle);
                cv.put("event_term_start", event.eventTermStart);
                cv.put("event_term_end", event.eventTermEnd);
                cv.put("description", event.description);
                cv.put("url", event.url);
                db.insert("SHOPPING", null, cv);
            }
            // Reached only if every insert ran without exception; otherwise endTransaction rolls
            // back and the old rows remain.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.inTransaction())
                db.endTransaction();
        }
    }
}
