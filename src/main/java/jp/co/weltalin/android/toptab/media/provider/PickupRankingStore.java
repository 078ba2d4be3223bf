/*
 * Reads and rewrites the PICKUP_RANKING table in the YJADataDBHelper database, mapping the title
 * and search_link_url columns of each row to a PickupRankingItem. Reads return a new list, writes
 * replace all rows in one transaction, and both methods print and swallow exceptions.
 */
package jp.co.weltalin.android.toptab.media.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.weltalin.android.toptab.media.model.PickupRankingItem;
import jp.co.weltalin.android.yjtop.provider.YJADataDBHelper;

public class PickupRankingStore {

    private static final String SELECT_PICKUP_RANKING =
            "SELECT *" +
            " FROM " + "PICKUP_RANKING";

    public static List getItems() {
        List list = new ArrayList();
        YJADataDBHelper helper = YJADataDBHelper.getInstance();
        SQLiteDatabase db = null;

        try {
            db = helper.getWritableDatabase();
            db.beginTransaction();

            Cursor cursor = db.rawQuery(SELECT_PICKUP_RANKING, null);

            // Column indexes are fetched once, and only when a first row exists. An empty table
            // gives an empty list, so PickupRankingProvider.loadPickupRankingItems queries again
            // on its next call.
            if (cursor.moveToFirst()) {

                int titlePos = cursor.getColumnIndex("title");
                int urlPos = cursor.getColumnIndex("search_link_url");

                do {
                    PickupRankingItem item = new PickupRankingItem();
                    item.title = cursor.getString(titlePos);
                    item.searchLinkUrl = cursor.getString(urlPos);

                    list.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            // On failure the returned list holds the items read before it.
            e.printStackTrace();
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }
        return list;
    }

    public static void setItems(List list) {
        YJADataDBHelper helper = YJADataDBHelper.getInstance();
        SQLiteDatabase db = null;

        try {
            db = helper.getWritableDatabase();
            db.beginTransaction();

            // The delete and all inserts share one transaction, and only reaching
            // setTransactionSuccessful commits them. A thrown exception, for example from a null
            // list, leaves the old rows in place.
            db.delete("PICKUP_RANKING", null, null);

            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                PickupRankingItem item = (PickupRankingItem)iterator.next();

                ContentValues values = new ContentValues();

                values.put("title", item.title);
                values.put("search_link_url", item.searchLinkUrl);

                db.insert("PICKUP_RANKING", null, values);
            }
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
