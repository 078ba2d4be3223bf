/*
 * Saves and loads the line status list in the TRANSIT_DIAINFO table, one row per item with rail
 * name, status, update date and URL. A write replaces the whole table inside one transaction, and
 * a read treats any bad row as a failure of the whole read. Both directions format update_date
 * with the same UTC pattern, so a stored date reads back as the same instant, cut to whole
 * seconds.
 */
package jp.co.weltalin.android.toptab.pim.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.weltalin.android.toptab.pim.model.TransitDiainfo;
import jp.co.weltalin.android.yjtop.provider.YJADataDBHelper;

public class TransitDiainfoStore {

    private static final String SELECT_TRANSIT_DIAINFO = "SELECT * FROM TRANSIT_DIAINFO";

    /**
     * Returns all rows in query order, or an empty list when the table is empty or anything fails,
     * so callers cannot tell no data from an error.
     */
    public static List getDiainfo() {

        List list = new ArrayList();

        YJADataDBHelper dbhelper = YJADataDBHelper.getInstance();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Fixing UTC keeps the stored text independent of the device time zone; pattern and zone
        // must match those in setDiainfo.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            db = dbhelper.getWritableDatabase();
            db.beginTransaction();

            cursor = db.rawQuery(SELECT_TRANSIT_DIAINFO, null);
            if (cursor.moveToFirst()) {
                // Get column index
                int column_name = cursor.getColumnIndex("rail_name");
                int column_status = cursor.getColumnIndex("status");
                int column_updateDate = cursor.getColumnIndex("update_date");
                int column_url = cursor.getColumnIndex("url");
                do {
                    TransitDiainfo item = new TransitDiainfo();
                    item.name = cursor.getString(column_name);
                    item.status = cursor.getString(column_status);
                    // A malformed date throws ParseException, which reaches the catch below like
                    // the explicit check.
                    item.updateDate = sdf.parse(cursor.getString(column_updateDate));
                    item.url = cursor.getString(column_url);
                    // One row missing a required field also discards the rows already collected,
                    // not just this one.
                    if ( ! hasRequiredData(item)){
                        throw new Exception("Unexpected Data");
                    }
                    list.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            list.clear(); // クリアして返す
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
        return list;
    }

    /**
     * Replaces the stored list as one unit: the delete and every insert share a transaction, and
     * setTransactionSuccessful is reached only after all items are inserted.
     */
    public static void setDiainfo(List list) {

        YJADataDBHelper dbhelper = YJADataDBHelper.getInstance();
        SQLiteDatabase db = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            db = dbhelper.getWritableDatabase();
            db.beginTransaction();
            db.delete("TRANSIT_DIAINFO", null, null); // 全レコード削除

            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                TransitDiainfo item = (TransitDiainfo) iterator.next();

                // An incomplete item, a failed insert or a null list leaves the loop by exception;
                // endTransaction then rolls back, so the previous rows, including the ones just
                // deleted, remain.
                if ( ! hasRequiredData(item)){
                    throw new Exception("Unexpected Data");
                }

                ContentValues values = new ContentValues();
                values.put("rail_name", item.name);
                values.put("status", item.status);
                values.put("update_date", sdf.format(item.updateDate));
                values.put("url", item.url);
                if (db.insert("TRANSIT_DIAINFO", null, values) == -1) {
                    throw new Exception("Insert error");
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Failures are only printed; the caller gets no sign that the old data was kept.
            e.printStackTrace();
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * True only when name, status, updateDate and url are all non-null; both the read and the
     * write path use it, so the table holds only complete rows.
     */
    public static boolean hasRequiredData(TransitDiainfo item) {
        boolean ret = true;
        ret &= (item.name != null);
        ret &= (item.status != null);
        ret &= (item.updateDate != null);
        ret &= (item.url != null);
        return ret;
    }
}
