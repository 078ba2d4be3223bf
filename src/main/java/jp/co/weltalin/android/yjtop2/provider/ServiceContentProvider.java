/*
 * Loads service entries from the SERVICE_CONTENT table into a shared static list of ServiceArticle
 * items with contentType 0. It also passes the content scroll counter straight through to shared
 * preferences. loadServiceContents queries only when the list is empty, changeServiceContents
 * always rereads every row, and getServiceContents returns a copy. Clearing, copying and the final
 * refill lock on the list, while the database read runs without the lock.
 */
package jp.co.weltalin.android.yjtop2.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.YJADataDBHelper;
import jp.co.weltalin.android.yjtop2.model.ServiceArticle;

public class ServiceContentProvider {

    private static final List sServiceList = new ArrayList();
    private static final YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();

    public static final void clear() {
        synchronized (sServiceList) {
            sServiceList.clear();
        }
    }

    public static List getServiceContents() {
        synchronized (sServiceList) {
            return new ArrayList(sServiceList);
        }
    }

    public static void loadServiceContents() {
        // The size check is not locked, so two callers can both reload. Each reload replaces the
        // whole contents.
        if (sServiceList.size() <= 0) {
            changeServiceContents();
        }
    }

    /**
     * Reads every row in the table's default order, with no filter. Each id comes from column 0.
     */
    public static void changeServiceContents() {
        List<ServiceArticle> contents = new ArrayList<ServiceArticle>();

        YJADataDBHelper dbHelper = YJADataDBHelper.getInstance();
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        Cursor c = null;
        try {
            database.beginTransaction();
            c = database.query("SERVICE_CONTENT", new String[] { "*" }, null, null, null, null, null, null);
            if (c.moveToFirst()) {
                final int TITLE_COLUMN_INDEX = c.getColumnIndex("service_title");
                final int ICON_COLUMN_INDEX = c.getColumnIndex("service_icon");
                final int URL_COLUMN_INDEX = c.getColumnIndex("service_url");
                final int GUID_COLUMN_INDEX = c.getColumnIndex("service_guid");
                do {
                    ServiceArticle model = new ServiceArticle();
                    model.contentType = 0;

                    model.id = c.getInt(0);
                    model.title = c.getString(TITLE_COLUMN_INDEX);
                    model.iconUrl = c.getString(ICON_COLUMN_INDEX);
                    model.url = c.getString(URL_COLUMN_INDEX);
                    model.guid = c.getString(GUID_COLUMN_INDEX);

                    contents.add(model);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // The stack trace is printed, and the rows read before the error are still published
            // below.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            try {
                // endTransaction is called only if beginTransaction took effect, which
                // inTransaction confirms.
                if (database != null && database.inTransaction()) {
                    database.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Clear and addAll run under one lock, so getServiceContents never copies a half-filled
        // list.
        synchronized (sServiceList) {
            sServiceList.clear();
            sServiceList.addAll(contents);
        }

    }

    /**
     * The counter lives in shared preferences, so it persists across restarts of this class's
     * static state.
     */
    public static void incrementContentScrollCount() {
        ServiceContentProvider.sPref.incrementContentScrollCount();
    }

    public static int getContentScrollCount() {
        return ServiceContentProvider.sPref.getContentScrollCount();
    }
}
