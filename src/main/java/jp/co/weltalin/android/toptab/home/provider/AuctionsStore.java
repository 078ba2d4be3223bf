/*
 * Persists auction targets in the AUCTIONS table and reads them back as AuctionsTarget objects,
 * newest event first. setTargets replaces the whole table inside one transaction, and getTargets
 * rebuilds the list row by row. Event times are kept as UTC text in a fixed pattern that both
 * methods must share. clear writes an empty list. Failures are printed and swallowed, so callers
 * get an empty or partial list, or an unchanged table, instead of an exception.
 */
package jp.co.weltalin.android.toptab.home.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.weltalin.android.toptab.home.model.AuctionsTarget;
import jp.co.weltalin.android.yjtop.provider.YJADataDBHelper;

public class AuctionsStore {
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    /**
     * The time pattern puts the year first and uses fixed widths, so ordering this text column as
     * strings also orders it by time, latest first.
     */
    private static final String SELECT_AUCTIONS = "SELECT * FROM AUCTIONS ORDER BY last_event_time DESC";

    /**
     * 現在のお知らせを取得する
     */
    public static List getTargets() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List auctions = new ArrayList();
        YJADataDBHelper helper = YJADataDBHelper.getInstance();

        // Locale.US and UTC make parse and format independent of device settings; an instant at
        // 09:00 in UTC+9 is stored as 00:00:00.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        df.setTimeZone(UTC);

        try {
            db = helper.getWritableDatabase();
            db.beginTransaction();

            cursor = db.rawQuery(SELECT_AUCTIONS, null);
            if (cursor.moveToFirst()) {
                // Column indexes are looked up once per query, and only when at least one row
                // exists.
                final int targetNameIdx = cursor.getColumnIndex("target_name");
                final int eventCountIdx = cursor.getColumnIndex("event_count");
                final int lastEventNoteIdx = cursor.getColumnIndex("last_event_note");
                final int lastEventTimeIdx = cursor.getColumnIndex("last_event_time");
                do {
                    final AuctionsTarget auction = new AuctionsTarget();
                    auction.targetName = cursor.getString(targetNameIdx);
                    auction.eventCount = cursor.getInt(eventCountIdx);
                    auction.lastEventNote = cursor.getString(lastEventNoteIdx);
                    auction.lastEventTime = df.parse(cursor.getString(lastEventTimeIdx));
                    auctions.add(auction);
                } while (cursor.moveToNext());
            }
            return auctions;

        } catch (Exception e) {
            e.printStackTrace();
            return auctions;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.inTransaction())
                db.endTransaction();
        }
    }

    /**
     * お知らせを保存する
     */
    public static void setTargets(final List list) {
        SQLiteDatabase db = null;
        YJADataDBHelper helper = YJADataDBHelper.getInstance();

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        df.setTimeZone(UTC);

        try {
            db = helper.getWritableDatabase();
            db.beginTransaction();

            // すべて削除する
            db.delete("AUCTIONS", null, null);

            // すべて保存する
            for (Iterator it = list.iterator(); it.hasNext();) {
                AuctionsTarget auction = (AuctionsTarget) it.next();
                ContentValues cv = new ContentValues();
                cv.put("target_name", auction.targetName);
                cv.put("event_count", auction.eventCount);
                cv.put("last_event_note", auction.lastEventNote);
                // A null lastEventTime makes format throw, which abandons the whole replacement.
                cv.put("last_event_time", df.format(auction.lastEventTime));
                db.insert("AUCTIONS", null, cv);
            }
            // Reached only when every insert ran without exception; otherwise endTransaction rolls
            // back, and the previous rows, including the deleted ones, stay.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.inTransaction())
                db.endTransaction();
        }
    }

    /**
     * お知らせをテーブルから削除する
     */
    public static void clear() {
        AuctionsStore.setTargets(new ArrayList());
    }
}
