/*
 * Reads app entries from the APPLI_CONTENT table into a shared static list of ServiceArticle items
 * with contentType 2, leaving out rows whose app_url equals one fixed value. loadAppliContents
 * queries only when the list is empty, changeAppliContents always rereads, and getAppliContents
 * returns a copy. No method here takes a lock on the list.
 */
package jp.co.weltalin.android.yjtop2.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.yjtop.provider.YJADataDBHelper;
import jp.co.weltalin.android.yjtop2.model.ServiceArticle;

public class RssAppliProvider {

    private static final List sRssAppliList = new ArrayList();

    public static final void clear() {
        sRssAppliList.clear();
    }

    public static List getAppliContents() {
        return new ArrayList(sRssAppliList);
    }

    public static void loadAppliContents() {
        if (sRssAppliList.size() <= 0) {
            changeAppliContents();
        }
    }

    public static void changeAppliContents() {
        List<ServiceArticle> contents = new ArrayList<ServiceArticle>();

        YJADataDBHelper dbHelper = YJADataDBHelper.getInstance();
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        Cursor c = null;
        try {
            database.beginTransaction();
            // SQL "<>" leaves out rows equal to the given value, and also rows whose app_url is
            // NULL, because comparing NULL gives no true result.
            c = database.query("APPLI_CONTENT", new String[] { "*" }, "app_url<>?",
                    new String[] { "http://srd.yahoo.jp/ptl/smp/app/yj_a*app_rss_and" }, null, null, null, null);
            if (c.moveToFirst()) {
                final int TITLE_COLUMN_INDEX = c.getColumnIndex("app_title");
                final int SHORT_TITLE_COLUMN_INDEX = c.getColumnIndex("app_short_title");
                final int ICON_DEFAULT_COLUMN_INDEX = c.getColumnIndex("icon_default");
                final int ICON_48_COLUMN_INDEX = c.getColumnIndex("icon_48");
                final int PACKAGE_NAME_COLUMN_INDEX = c.getColumnIndex("package_name");
                final int APP_URL_COLUMN_INDEX = c.getColumnIndex("app_url");
                final int GUID_COLUMN_INDEX = c.getColumnIndex("guid");

                do {
                    ServiceArticle model = new ServiceArticle();
                    model.contentType = 2;

                    // Id is taken from column 0 of the "*" projection, which is the table's first
                    // column.
                    model.id = c.getInt(0);
                    // The displayed title comes from the short-title column.
                    model.title = c.getString(SHORT_TITLE_COLUMN_INDEX);
                    String icon48 = c.getString(ICON_48_COLUMN_INDEX);
                    // icon_48 is used when present; when it is null or empty, icon_default is used
                    // instead.
                    model.iconUrl = TextUtils.isEmpty(icon48) ? c.getString(ICON_DEFAULT_COLUMN_INDEX) : icon48;
                    model.packageName = c.getString(PACKAGE_NAME_COLUMN_INDEX);
                    // With a package name, the url becomes a store details URI built from that
                    // name with a fixed referrer. Without one, app_url is used as stored.
                    model.url = TextUtils.isEmpty(model.packageName) ? c.getString(APP_URL_COLUMN_INDEX) : "market://details?id=" + model.packageName + "&referrer=yjapp";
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

        // Contents are replaced even after a failed query, so an error can leave the list shorter
        // or empty.
        sRssAppliList.clear();
        sRssAppliList.addAll(contents);
    }
}
