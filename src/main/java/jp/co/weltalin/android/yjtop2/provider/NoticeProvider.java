/*
 * Caches the rows of the NOTICE table in three in-memory lists: image campaigns (type 3), image
 * campaign tops (type 4) and all other notices. changeNoticeArticles reads the whole table and
 * replaces all three lists, and loadNoticeArticles calls it only while the general list is empty.
 * Each list is guarded by its own lock, and the getters return copies. A reader can therefore
 * briefly see one list already refreshed while another still holds the old rows.
 */
package jp.co.weltalin.android.yjtop2.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.yjtop.provider.YJADataDBHelper;
import jp.co.weltalin.android.yjtop2.model.NoticeArticle;

/**
 * メモリ内からデータをI/O要求から守ります。
 */
public class NoticeProvider {

    private static final String TAG = NoticeProvider.class.getSimpleName();

    /**
     * General notices: every row that is not a complete type-3 or type-4 image entry.
     */
    private static final List sNoticeArticles = new ArrayList();
    private static final List sImageCampaignArticles = new ArrayList();
    private static final List sImageCampaignTopArticles = new ArrayList();

    public static List getNoticeArticles() {
        synchronized (sNoticeArticles) {
            return new ArrayList(sNoticeArticles);
        }
    }

    /**
     * Checks only the general list, and does so outside its lock. If the table holds only image
     * campaign rows, this list stays empty and every call reads the table again.
     */
    public static void loadNoticeArticles() {
        if (sNoticeArticles.size() <= 0) {
            changeNoticeArticles();
        }
    }

    public static final void clear() {
        synchronized (sNoticeArticles) {
            sNoticeArticles.clear();
        }

        synchronized (sImageCampaignArticles) {
            sImageCampaignArticles.clear();
        }

        synchronized (sImageCampaignTopArticles) {
            sImageCampaignTopArticles.clear();
        }
    }

    /**
     * Opening the database happens outside the try, so an error there reaches the caller with the
     * caches unchanged. Errors after that are swallowed, and the caches are then replaced with
     * whatever rows were read before the error, which may be none.
     */
    public static void changeNoticeArticles() {
        List articles = new ArrayList();
        final List imageCampaignArticles = new ArrayList();
        final List imageCampaignTopArticles = new ArrayList();

        SQLiteDatabase db = null;
        YJADataDBHelper dbHelper = YJADataDBHelper.getInstance();
        db = dbHelper.getWritableDatabase();

        Cursor cur = null;
        try {
            db.beginTransaction();
            cur = db.query("NOTICE", new String[] { "*" }, null, null, null, null, null);

            if (cur.moveToFirst()) {
                final int columnID = cur.getColumnIndex("notice_id");
                final int columnTitle = cur.getColumnIndex("title");
                final int columnUrl = cur.getColumnIndex("url");
                final int columnRdUrl = cur.getColumnIndex("rd_url");
                final int columnType = cur.getColumnIndex("type");
                final int columnBigImageUrl = cur.getColumnIndex("big_image_url");
                final int columnBigImageWidth = cur.getColumnIndex("big_image_width");
                final int columnBigImageHeight = cur.getColumnIndex("big_image_height");
                final int columnSmallImageUrl = cur.getColumnIndex("small_image_url");
                final int columnSmallImageWidth = cur.getColumnIndex("small_image_width");
                final int columnSmallImageHeight = cur.getColumnIndex("small_image_height");

                do {
                    final NoticeArticle article = new NoticeArticle();
                    article.id = cur.getInt(columnID);
                    article.title = cur.getString(columnTitle);
                    article.url = cur.getString(columnUrl);
                    article.rdUrl = cur.getString(columnRdUrl);
                    article.type = cur.getInt(columnType);
                    article.bigImageUrl = cur.getString(columnBigImageUrl);
                    article.bigImageWidth = cur.getInt(columnBigImageWidth);
                    article.bigImageHeight = cur.getInt(columnBigImageHeight);
                    article.smallImageUrl = cur.getString(columnSmallImageUrl);
                    article.smallImageWidth = cur.getInt(columnSmallImageWidth);
                    article.smallImageHeight = cur.getInt(columnSmallImageHeight);

                    // Rows are classified in order. For example, a type-3 row whose
                    // small_image_url is empty fails isImageCampaign, also fails
                    // isImageCampaignTop, and ends up in the general list.
                    if (isImageCampaign(article)) {
                        imageCampaignArticles.add(article);
                    }
                    else if (isImageCampaignTop(article)) {
                        imageCampaignTopArticles.add(article);
                    }
                    else {
                        articles.add(article);
                    }
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cur != null) {
                cur.close();
            }
            try {
                // The transaction is never marked successful. Only reads happen inside it, so
                // ending it has nothing to undo.
                db.endTransaction();
            } catch (Exception e) {
            }
        }

        // Each list is swapped under its own lock. A getter never sees a half-filled list, but the
        // three lists are not updated together.
        synchronized (sNoticeArticles) {
            sNoticeArticles.clear();
            sNoticeArticles.addAll(articles);
        }

        synchronized (sImageCampaignArticles) {
            sImageCampaignArticles.clear();
            sImageCampaignArticles.addAll(imageCampaignArticles);
        }

        synchronized (sImageCampaignTopArticles) {
            sImageCampaignTopArticles.clear();
            sImageCampaignTopArticles.addAll(imageCampaignTopArticles);
        }
    }

    // イメージキャンペーン
    public static List getImageCampaignArticles() {
        synchronized (sImageCampaignArticles) {
            return new ArrayList(sImageCampaignArticles);
        }
    }

    /**
     * Type 3 counts as a campaign only when both image URLs are non-empty.
     */
    private static boolean isImageCampaign(NoticeArticle a) {
        return a.type == 3
                && (a.bigImageUrl != null && a.bigImageUrl.length() > 0)
                && (a.smallImageUrl != null && a.smallImageUrl.length() > 0);
    }

    // イメージキャンペーントップ
    public static List getImageCampaignTopArticles() {
        synchronized (sImageCampaignTopArticles) {
            return new ArrayList(sImageCampaignTopArticles);
        }
    }

    /**
     * The same rule as isImageCampaign, applied to type 4.
     */
    private static boolean isImageCampaignTop(NoticeArticle a) {
        return a.type == 4
                && (a.bigImageUrl != null && a.bigImageUrl.length() > 0)
                && (a.smallImageUrl != null && a.smallImageUrl.length() > 0);
    }
}
