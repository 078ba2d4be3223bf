/*
 * Reads and replaces TOP_LINK rows in the YJAMediaFeedDBHelper database as TopLinkItem objects,
 * checking each one with hasRequiredData on the way in and on the way out. The read left-joins
 * MEDIAFEED_ALREADYREAD on toplink_url, so each item's read flag comes from whether a matching row
 * exists. Both methods print and swallow exceptions.
 */
package jp.co.weltalin.android.toptab.media.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.weltalin.android.toptab.media.model.TopLinkItem;
import jp.co.weltalin.android.yjtop.provider.YJAMediaFeedDBHelper;

public class TopLinkStore {

    /**
     * create_date is read as the read marker. A link with two already-read rows appears twice in
     * the result.
     */
    private static final String SELECT_TOPLINK =
            "SELECT " +
                    String.format(" %s", "toplink_id", "toplink_id") +
                    String.format(", %s", "toplink_title", "toplink_title") +
                    String.format(", %s", "toplink_url", "toplink_url") +
                    String.format(", %s", "create_date") +
                    String.format(" FROM %s AS a", "TOP_LINK") +
                    String.format(" LEFT JOIN %s AS b", "MEDIAFEED_ALREADYREAD") +
                    String.format(" on b.%s = a.%s", "url", "toplink_url");

    public static List getItems() {
        List list = new ArrayList();
        YJAMediaFeedDBHelper helper = YJAMediaFeedDBHelper.getInstance();
        SQLiteDatabase db = null;
        // Declared outside the try so that finally can close it even when mapping throws.
        Cursor cursor = null;

        try {
            db = helper.getWritableDatabase();
            // The transaction around the query is ended without being marked successful; with only
            // a read inside, that changes nothing.
            db.beginTransaction();

            cursor = db.rawQuery(SELECT_TOPLINK, null);

            if (cursor.moveToFirst()) {

                int idPos = cursor.getColumnIndex("toplink_id");
                int titlePos = cursor.getColumnIndex("toplink_title");
                int linkPos = cursor.getColumnIndex("toplink_url");
                int isAlreadyPos = cursor.getColumnIndex("create_date");

                do {
                    TopLinkItem item = new TopLinkItem();
                    item.topLinkId = cursor.getInt(idPos);
                    item.topLinkText = cursor.getString(titlePos);
                    item.topLinkUrl = cursor.getString(linkPos);
                    // a joined already-read row exists only for read links
                    item.isAlreadyRead = !cursor.isNull(isAlreadyPos);

                    // A row that fails the check throws out of the loop. The read stops there and
                    // returns the items added before it, so one bad row hides itself and every row
                    // after it.
                    if (hasRequiredData(item) == false) {
                        throw new Exception("Unexcepted Data");
                    }
                    list.add(item);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }
        return list;
    }

    public static void setItems(List list) {
        YJAMediaFeedDBHelper helper = YJAMediaFeedDBHelper.getInstance();
        SQLiteDatabase db = null;

        try {
            db = helper.getWritableDatabase();
            db.beginTransaction();

            db.delete("TOP_LINK", null, null);

            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                TopLinkItem item = (TopLinkItem) iterator.next();

                // An invalid item throws before setTransactionSuccessful, so the delete and the
                // earlier inserts roll back and TOP_LINK keeps its old rows. For example, an item
                // with topLinkId 0 leaves the table unchanged.
                if (hasRequiredData(item) == false) {
                    throw new Exception("Unexcepted Data");
                }

                ContentValues values = new ContentValues();
                values.put("toplink_id", item.topLinkId);
                values.put("toplink_title", item.topLinkText);
                values.put("toplink_url", item.topLinkUrl);

                db.insert("TOP_LINK", null, values);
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

    /**
     * Requires a positive id and a non-null title and URL, and &= evaluates every check. For
     * example, id 5 with title "News" and a null URL returns false. An empty title still passes.
     */
    public static boolean hasRequiredData(TopLinkItem item) {
        boolean successed = true;

        successed &= item.topLinkId > 0;
        successed &= item.topLinkText != null;
        successed &= item.topLinkUrl != null;

        return successed;

    }
}
