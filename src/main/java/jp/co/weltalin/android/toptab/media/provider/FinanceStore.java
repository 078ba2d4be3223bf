/*
 * Reads and rewrites the FINANCE table in the YJADataDBHelper database, mapping each row to a
 * FinanceQuote with the same six string fields. getQuotes builds a fresh list, and setQuotes
 * replaces the whole contents of the table inside one transaction. Both methods print and swallow
 * any exception rather than passing it on.
 */
package jp.co.weltalin.android.toptab.media.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.weltalin.android.toptab.media.model.FinanceQuote;
import jp.co.weltalin.android.yjtop.provider.YJADataDBHelper;

public class FinanceStore {

    private static final String SELECT_FINANCE =
               "SELECT *" +
            " FROM " + "FINANCE";

    public static List getQuotes() {
        List list = new ArrayList();
        YJADataDBHelper helper = YJADataDBHelper.getInstance();
        SQLiteDatabase db = null;

        try {
            db = helper.getWritableDatabase();
            // The read runs in a transaction that is ended but never marked successful; with only
            // a query inside, ending it leaves the table as it was.
            db.beginTransaction();

            Cursor cursor = db.rawQuery(SELECT_FINANCE, null);

            // Column positions are looked up once, and only when a first row exists. An empty
            // table yields an empty list, and FinanceProvider.loadFinanceQuotes then queries again
            // on its next call.
            if (cursor.moveToFirst()) {

                int codePos = cursor.getColumnIndex("code");
                int displayNamePos = cursor.getColumnIndex("display_name");
                int pricePos = cursor.getColumnIndex("price");
                int priceTimePos = cursor.getColumnIndex("price_time");
                int changePricePos = cursor.getColumnIndex("change_price");
                int chartPos = cursor.getColumnIndex("chart");

                do {
                    FinanceQuote quote = new FinanceQuote();
                    quote.code = cursor.getString(codePos);
                    quote.displayName = cursor.getString(displayNamePos);
                    quote.price = cursor.getString(pricePos);
                    quote.priceTime = cursor.getString(priceTimePos);
                    quote.changePrice = cursor.getString(changePricePos);
                    quote.chart = cursor.getString(chartPos);

                    list.add(quote);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            // After a failure the caller gets whatever quotes were added before it, possibly none.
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

    public static void setQuotes(List list) {
        YJADataDBHelper helper = YJADataDBHelper.getInstance();
        SQLiteDatabase db = null;

        try {
            db = helper.getWritableDatabase();
            db.beginTransaction();

            // The delete and the inserts share one transaction. If anything throws, for example a
            // null list at iterator(), endTransaction rolls back and the old rows stay.
            db.delete("FINANCE", null, null);

            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                FinanceQuote quote = (FinanceQuote)iterator.next();

                ContentValues values = new ContentValues();

                values.put("code", quote.code);
                values.put("display_name", quote.displayName);
                values.put("price", quote.price);
                values.put("price_time", quote.priceTime);
                values.put("change_price", quote.changePrice);
                values.put("chart", quote.chart);

                // insert returns -1 for a rejected row rather than throwing, so that row is
                // skipped without undoing the rest.
                db.insert("FINANCE", null, values);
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
