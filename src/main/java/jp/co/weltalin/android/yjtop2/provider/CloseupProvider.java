/*
 * Caches close-up articles read from the media-feed database, each flagged as read or unread. It
 * also keeps a load status on the same shared list. loadCloseupArticles runs the query only while
 * the cache is empty, and changeCloseupArticles always reloads it. setAlreadyRead updates the
 * in-memory flag and records the read in the background. getCloseupArticles returns a copy
 * carrying the current status.
 */
package jp.co.weltalin.android.yjtop2.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore;
import jp.co.weltalin.android.yjtop.provider.YJAMediaFeedDBHelper;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;
import jp.co.weltalin.android.yjtop2.model.CloseupArticle;
import jp.co.weltalin.android.yjtop2.model.CloseupArticleList;

public class CloseupProvider {

    /**
     * 成功ステータス.
     */
    public static final int STATUS_SUCCESS = 0;
    /**
     * エラーステータス.
     */
    public static final int STATUS_FAILED = 1;
    /**
     * 既読情報付きのSQLクエリ.
     */
    private static final String SELECT_CLOSEUP =
            "SELECT"
                    + " CLOSEUP.title AS title,"
                    + " CLOSEUP.link AS link,"
                    + " CLOSEUP.image_url AS image_url,"
                    + " ALREADYREAD.url AS already_read"
                    + " FROM CLOSEUP AS CLOSEUP"
                    + " LEFT JOIN"
                    + " MEDIAFEED_ALREADYREAD AS ALREADYREAD"
                    + " ON ALREADYREAD.url = CLOSEUP.link";

    /**
     * The list holds the articles and their status, and it is the lock object for every access
     * except setStatus.
     */
    private static final CloseupArticleList sCloseupList = new CloseupArticleList();

    public static CloseupArticleList getCloseupArticles() {
        synchronized (sCloseupList) {
            // The status is copied explicitly onto the new list beside its items.
            CloseupArticleList copied = new CloseupArticleList(sCloseupList);
            copied.setStatus(sCloseupList.getStatus());
            return copied;
        }
    }

    public static void loadCloseupArticles() {
        synchronized (sCloseupList) {
            // The query runs while the lock is held, so concurrent getters wait until the first
            // load has finished.
            if (sCloseupList.size() <= 0) {
                changeCloseupArticles();
            }
        }
    }

    public static void clear() {
        synchronized (sCloseupList) {
            sCloseupList.clear();
        }
    }

    /**
     * Only the first article whose link matches is marked, because the loop stops there. When
     * nothing matches, nothing is stored.
     */
    public static void setAlreadyRead(String url) {
        synchronized (sCloseupList) {
            for (final CloseupArticle article : (Iterable<CloseupArticle>) (Iterable) sCloseupList) {
                if (TextUtils.equals(article.link, url)) {
                    article.isAlreadyRead = true;
                    YJABackgroundHandler.execute(new Runnable() {
                        @Override
                        public void run() {
                            YJADataArticleStore.setAlreadyRead(article.link);
                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * The LEFT JOIN returns every close-up row, with already_read filled only when a matching read
     * record exists.
     */
    public static void changeCloseupArticles() {
        List list = new ArrayList();
        SQLiteDatabase db = YJAMediaFeedDBHelper.getInstance().getWritableDatabase();
        try {
            Cursor c = null;
            try {
                db.beginTransaction();
                c = db.rawQuery(SELECT_CLOSEUP, null);
                if (c.moveToFirst()) {
                    final int indexTitle = c.getColumnIndex("title");
                    final int indexImageUrl = c.getColumnIndex("image_url");
                    final int indexLink = c.getColumnIndex("link");
                    final int indexAlreadyRead = c.getColumnIndex("already_read");
                    do {
                        CloseupArticle article = new CloseupArticle();
                        article.title = c.getString(indexTitle);
                        article.imageUrl = c.getString(indexImageUrl);
                        article.link = c.getString(indexLink);
                        String alreadyRead = c.getString(indexAlreadyRead);
                        // An unmatched join gives null here, and TextUtils.isEmpty treats null as
                        // empty, so the article counts as unread.
                        article.isAlreadyRead = !TextUtils.isEmpty(alreadyRead);
                        list.add(article);
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                // On failure the status becomes STATUS_FAILED and the cached articles are kept.
                // The finally blocks still close the cursor and end the transaction.
                e.printStackTrace();
                synchronized (sCloseupList) {
                    sCloseupList.setStatus(STATUS_FAILED);
                }
                return;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        } finally {
            try {
                // The inTransaction check skips endTransaction when beginTransaction itself
                // failed.
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Success replaces the articles but leaves the status as it was, so a success status has
        // to be set by the caller through setStatus.
        synchronized (sCloseupList) {
            sCloseupList.clear();
            sCloseupList.addAll(list);
        }
    }

    public static final void setStatus(int status) {
        sCloseupList.setStatus(status);
    }

}
