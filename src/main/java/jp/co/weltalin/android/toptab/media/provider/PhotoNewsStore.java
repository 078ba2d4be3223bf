/*
 * Reads and replaces the PHOTO_NEWS rows in the YJAMediaFeedDBHelper database as PhotoNewsArticle
 * objects. The read query left-joins MEDIAFEED_ALREADYREAD on the article link, so each article's
 * read flag comes from whether a matching row exists. setArticles writes only the article columns,
 * so the read state lives apart from the article rows and survives a full rewrite of PHOTO_NEWS as
 * long as the links stay the same.
 */
package jp.co.weltalin.android.toptab.media.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.weltalin.android.toptab.media.model.PhotoNewsArticle;
import jp.co.weltalin.android.yjtop.provider.YJAMediaFeedDBHelper;

public class PhotoNewsStore {

    /**
     * url is qualified as a.url because the joined table also has a url column, the join key, and
     * an unqualified name would be ambiguous. create_date is read as the read marker. If the
     * already-read table holds two rows for one link, the join returns that article twice.
     */
    private static final String SELECT_PHOTO_NEWS =
            "SELECT " +
                    String.format(" %s", "section_id") +
                    String.format(", %s", "copyright") +
                    String.format(", %s", "title") +
                    String.format(", %s", "link") +
                    String.format(", a.%s", "url") +
                    String.format(", %s", "width") +
                    String.format(", %s", "height") +
                    String.format(", %s", "create_date") +
                    String.format(" FROM %s AS a", "PHOTO_NEWS") +
                    String.format(" LEFT JOIN %s AS b", "MEDIAFEED_ALREADYREAD") +
                    String.format(" on b.%s = a.%s", "url", "link");

    public static List getArticles() {
        List list = new ArrayList();
        YJAMediaFeedDBHelper helper = YJAMediaFeedDBHelper.getInstance();
        SQLiteDatabase db = null;

        try {
            db = helper.getWritableDatabase();
            // The transaction around the read is ended without being marked successful, which
            // leaves nothing to undo for a query.
            db.beginTransaction();

            Cursor cursor = db.rawQuery(SELECT_PHOTO_NEWS, null);

            if (cursor.moveToFirst()) {

                int sectionIdPos = cursor.getColumnIndex("section_id");
                int copyRightPos = cursor.getColumnIndex("copyright");
                int titlePos = cursor.getColumnIndex("title");
                int linkPos = cursor.getColumnIndex("link");
                int urlPos = cursor.getColumnIndex("url");
                int widthPos = cursor.getColumnIndex("width");
                int heightPos = cursor.getColumnIndex("height");
                int isAlreadyPos = cursor.getColumnIndex("create_date");

                do {
                    PhotoNewsArticle article = new PhotoNewsArticle();
                    article.sectionId = cursor.getInt(sectionIdPos);
                    article.copyright = cursor.getString(copyRightPos);
                    article.title = cursor.getString(titlePos);
                    article.link = cursor.getString(linkPos);
                    article.url = cursor.getString(urlPos);
                    article.width = cursor.getInt(widthPos);
                    article.height = cursor.getInt(heightPos);
                    // a joined already-read row exists only for read articles
                    article.isAlreadyRead = !cursor.isNull(isAlreadyPos);

                    list.add(article);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            // An exception ends the read early, and the returned list holds the articles mapped so
            // far.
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

    public static void setArticles(List list) {
        YJAMediaFeedDBHelper helper = YJAMediaFeedDBHelper.getInstance();
        SQLiteDatabase db = null;

        try {
            db = helper.getWritableDatabase();
            db.beginTransaction();

            // The delete and the inserts commit together only when setTransactionSuccessful is
            // reached. Any exception, such as a list element that is not a PhotoNewsArticle, rolls
            // back to the previous rows.
            db.delete("PHOTO_NEWS", null, null);

            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                PhotoNewsArticle article = (PhotoNewsArticle) iterator.next();

                ContentValues values = new ContentValues();

                // isAlreadyRead is not written here; getArticles recomputes it from the join.
                values.put("section_id", article.sectionId);
                values.put("copyright", article.copyright);
                values.put("title", article.title);
                values.put("link", article.link);
                values.put("url", article.url);
                values.put("width", article.width);
                values.put("height", article.height);

                db.insert("PHOTO_NEWS", null, values);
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
