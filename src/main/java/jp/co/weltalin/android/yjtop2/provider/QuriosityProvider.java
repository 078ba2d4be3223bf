/*
 * Keeps an in-memory list of articles read from the media-feed database, highest score first, plus
 * an enable flag mirrored in shared preferences. Each article is marked read when a matching
 * already-read row exists. loadQuriosityArticles fills the list only when it is empty, while
 * changeQuriosityArticles always rereads it and clear empties it. Each of these swaps in a new
 * list object under the class lock and copies over the previous list's status, so a value set with
 * setStatus survives reloads. setAlreadyRead flags the in-memory entry at once and writes to the
 * store on a background handler.
 */
package jp.co.weltalin.android.yjtop2.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore;
import jp.co.weltalin.android.yjtop.provider.YJAMediaFeedDBHelper;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;
import jp.co.weltalin.android.yjtop2.model.ArrayListWithStatus;
import jp.co.weltalin.android.yjtop2.model.QuriosityArticle;

public class QuriosityProvider {
    private static final String TAG = QuriosityProvider.class.getSimpleName();

    private static final YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * In-memory copy of the preference. It stays false until loadQuriosityEnable or
     * saveQuriosityEnable runs.
     */
    private static boolean sIsEnable = false;

    private static ArrayListWithStatus sQuriosityArticleList = new ArrayListWithStatus();

    /**
     * Lower-case device model names for which isNoQuriosityDevice returns true.
     */
    private static final List DUPLICATE_BCOOKIE_DEVICE = new ArrayList();

    static {
    	DUPLICATE_BCOOKIE_DEVICE.add("wx10k");
    	DUPLICATE_BCOOKIE_DEVICE.add("sc-02b");
    	DUPLICATE_BCOOKIE_DEVICE.add("kyy21");
    }

    /**
     * The left join gives every article row a url column that is filled only when the article's
     * link appears in the already-read table. Unread articles are kept, with url null.
     */
    private static final String SELECT_QURIOSITY = "SELECT * FROM " + "QURIOSITY" + " AS QURIOSITY" + " LEFT JOIN " + "MEDIAFEED_ALREADYREAD" + " AS ALREADYREAD" + " ON ALREADYREAD.url = QURIOSITY.link" + " ORDER BY SCORE DESC";

    public static boolean isNoQuriosityDevice() {
        // Build.MODEL is lower-cased before the lookup, and indexOf needs a whole-string match, so
        // a partial model name does not count.
        return (DUPLICATE_BCOOKIE_DEVICE.indexOf(Build.MODEL.toLowerCase()) != -1);
    }
    /**
     * Updates the field and the preference together, so isQuriosityEnable agrees with what is
     * persisted.
     */
    public static void saveQuriosityEnable(boolean isEnable) {
    	sIsEnable = isEnable;
    	sPref.setQuriosityEnable(isEnable);
    }
    public static void loadQuriosityEnable() {
    	sIsEnable = sPref.isQuriosityEnable();
    }
    public static boolean isQuriosityEnable() {
        return sIsEnable;
    }

    /**
     * Replaces the list instead of emptying it, so a caller still holding the old list from
     * getQuriosityArticles keeps its items. The status moves to the new list.
     */
    public static final void clear() {
        synchronized (QuriosityProvider.class) {
            int status = sQuriosityArticleList.getStatus();
            sQuriosityArticleList = new ArrayListWithStatus();
            sQuriosityArticleList.setStatus(status);
        }
    }
    /**
     * Returns the live shared list, not a copy. A later clear or reload swaps in a different
     * object, and the caller keeps the old one.
     */
    public static ArrayListWithStatus getQuriosityArticles() {
        synchronized (QuriosityProvider.class) {
            return sQuriosityArticleList;
        }
    }
    public static int getQuriosityArticlesSize() {
        synchronized (QuriosityProvider.class) {
            return sQuriosityArticleList.size();
        }
    }
    /**
     * The database read runs while this method holds the class lock, so callers of the other
     * locked methods wait for it.
     */
    public static void loadQuriosityArticles() {
        synchronized (QuriosityProvider.class) {
            if (sQuriosityArticleList.size() <= 0) {
                changeQuriosityArticles();
            }
        }
    }

    /**
     * Only the first article with an equal link is marked, and TextUtils.equals treats two nulls
     * as equal. The store write is queued, so the flag shows in memory before it is persisted.
     */
    public static void setAlreadyRead(final String link) {
        synchronized (QuriosityProvider.class) {
            for (final QuriosityArticle model : (Iterable<QuriosityArticle>) (Iterable) sQuriosityArticleList) {
                if (TextUtils.equals(model.link, link)) {
                    model.isAlreadyRead = true;

                    YJABackgroundHandler.execute(new Runnable() {
                        @Override
                        public void run() {
                            YJADataArticleStore.setAlreadyRead(model.link);
                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * Builds the new list without holding the lock and swaps it in only at the end, so readers
     * never see a half-filled list. If the database cannot be opened, the current list stays as it
     * is.
     */
    public static void changeQuriosityArticles() {
        ArrayListWithStatus quriosityArticles = new ArrayListWithStatus();
        // Pubdate text is read as UTC in this fixed pattern, whatever the device's time zone and
        // locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(UTC);

        YJAMediaFeedDBHelper dbHelper = YJAMediaFeedDBHelper.getInstance();
        SQLiteDatabase database;
        Cursor c = null;
        try {
            database = dbHelper.getReadableDatabase();
        } catch (SQLiteException ex) {
            return;
        }
        try {
            database.beginTransaction();
            c = database.rawQuery(SELECT_QURIOSITY, null);
            // Column indexes are looked up once, on the first row, and reused for every later row.
            if (c.moveToFirst()) {
                final int ARTICLE_ID_COLUMN_INDEX = c.getColumnIndex("article_id");
                final int TITLE_COLUMN_INDEX = c.getColumnIndex("title");
                final int LINK_COLUMN_INDEX = c.getColumnIndex("link");
                final int PUBDATE_COLUMN_INDEX = c.getColumnIndex("pubdate");
                final int COPYRIGHT_COLUMN_INDEX = c.getColumnIndex("copyright");
                final int CATEGORYID_COLUMN_INDEX = c.getColumnIndex("category_id");
                final int IMAGEWIDTH_COLUMN_INDEX = c.getColumnIndex("image_width");
                final int IMAGEHEIGHT_COLUMN_INDEX = c.getColumnIndex("image_height");
                final int IMAGEURL_COLUMN_INDEX = c.getColumnIndex("image_url");
                final int RCTYPE_COLUMN_INDEX = c.getColumnIndex("rctype");
                final int SCORE_COLUMN_INDEX = c.getColumnIndex("score");
                // "url" comes from the joined already-read table, so a null or empty value means
                // the article is unread.
                final int ALREADY_READ_COLUMN_INDEX = c.getColumnIndex("url");

                do {
                    QuriosityArticle article = new QuriosityArticle();

                    article.articleId = c.getString(ARTICLE_ID_COLUMN_INDEX);
                    article.title = c.getString(TITLE_COLUMN_INDEX);
                    article.link = c.getString(LINK_COLUMN_INDEX);
                    // A parse failure here, or any other exception, ends the loop. Articles added
                    // before it are still published below.
                    article.pubDate = format.parse(c.getString(PUBDATE_COLUMN_INDEX));
                    article.copyright = c.getString(COPYRIGHT_COLUMN_INDEX);
                    article.categoryId = c.getString(CATEGORYID_COLUMN_INDEX);
                    article.imageWidth = c.getInt(IMAGEWIDTH_COLUMN_INDEX);
                    article.imageHeight = c.getInt(IMAGEHEIGHT_COLUMN_INDEX);
                    article.imageUrl = c.getString(IMAGEURL_COLUMN_INDEX);
                    article.rctype = c.getString(RCTYPE_COLUMN_INDEX);
                    article.score = c.getFloat(SCORE_COLUMN_INDEX);
                    article.isAlreadyRead = !TextUtils.isEmpty(c.getString(ALREADY_READ_COLUMN_INDEX)) ? true : false;

                    quriosityArticles.add(article);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // keep the articles read so far
        } finally {
            if (c != null) {
                c.close();
            }
            // Errors from ending the transaction are swallowed so the swap below still runs.
            try {
                database.endTransaction();
            } catch (Exception e) {
            }
        }

        // The status of the list being replaced is copied onto the new one.
        synchronized (QuriosityProvider.class) {
            int status = sQuriosityArticleList.getStatus();
            sQuriosityArticleList = quriosityArticles;
            sQuriosityArticleList.setStatus(status);
        }
    }

    /**
     * Sets the status on the current list. clear and changeQuriosityArticles carry it over to any
     * replacement list.
     */
    public static final void setStatus(int status) {
        synchronized (QuriosityProvider.class) {
            sQuriosityArticleList.setStatus(status);
        }
    }
}
