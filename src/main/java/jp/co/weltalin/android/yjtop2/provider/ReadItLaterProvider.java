/*
 * Mirrors the bookmark store's saved-for-later entries in a shared in-memory list, newest first,
 * locking on the list itself. loadReadItLaterArticles replaces the contents with up to 20 entries
 * from the store. The update and add methods change the list at once and queue the matching store
 * write on the background handler. getReadItLaterArticles hands out a copy. Entries are matched by
 * url when added or updated, and by id when marked read.
 */
package jp.co.weltalin.android.yjtop2.provider;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.yjtop.provider.YJADataBookmarkStore;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;
import jp.co.weltalin.android.yjtop2.model.ReadItLaterArticle;

public class ReadItLaterProvider {
    
    private static final List<ReadItLaterArticle> sReadItLaterArticles = new ArrayList<ReadItLaterArticle>();

    public static final void clear() {
        synchronized (sReadItLaterArticles) {
            sReadItLaterArticles.clear();
        }
    }

    /**
     * For a url already in the list, only a non-empty title or thumbnail overwrites the stored
     * value, while the store write gets the arguments as passed. When no entry has the url, the
     * lock is released before the call to addReadItLaterArticle, which takes it again.
     */
    public static void updateReadItLaterArticle(final String title, final String url, final String thumbnail) {
        synchronized (sReadItLaterArticles) {
            // 上書き保存
            for (ReadItLaterArticle article : sReadItLaterArticles) {
                if (article.url.equals(url)) {
                    if (!TextUtils.isEmpty(title)) {
                        article.title = title;
                    }
                    if (!TextUtils.isEmpty(thumbnail)) {
                        article.thumbnail = thumbnail;
                    }
                    YJABackgroundHandler.execute(new Runnable() {
                        @Override
                        public void run() {
                            YJADataBookmarkStore.add(title, url, thumbnail);
                        }
                    });
                    return;
                }
            }
        }
        // URLが登録済みでない場合
        ReadItLaterProvider.addReadItLaterArticle(title, url, thumbnail);
    }

    /**
     * An empty or null title falls back to the url. If the url is already in the list, the method
     * returns without touching the list or the store. New entries go in at index 0, so the newest
     * comes first.
     */
    public static void addReadItLaterArticle(final String title, final String url, final String thumbnail) {
        ReadItLaterArticle data = new ReadItLaterArticle();
        if (!TextUtils.isEmpty(title)) {
            data.title = title;
        } else {
            data.title = url;
        }
        data.url = url;
        data.thumbnail = thumbnail;

        synchronized (sReadItLaterArticles) {
            for (ReadItLaterArticle article : sReadItLaterArticles) {
                if (article.url.equals(url)) {
                    return;
                }
            }
            sReadItLaterArticles.add(0, data);
            final int size = sReadItLaterArticles.size();
            // Runs only when this insert pushed the list past 20 entries.
            if (size > 20) {
                for (int i = 20; i < size; i++) {
                    sReadItLaterArticles.remove(i);
                }
            }
        }
        // Queued after the lock is released, so the entry can show in memory before the store has
        // it.
        YJABackgroundHandler.execute(new Runnable() {
            @Override
            public void run() {
                YJADataBookmarkStore.add(title, url, thumbnail);
            }
        });
    }

    /**
     * Marks the first entry with this id. The store update is queued even when no in-memory entry
     * matches.
     */
    public static void setAlreadyRead(final int id) {
        synchronized (sReadItLaterArticles) {
            for (ReadItLaterArticle article : sReadItLaterArticles) {
                if (article.id == id) {
                    article.isAlreadyRead = true;
                    break;
                }
            }
        }

        YJABackgroundHandler.execute(new Runnable() {
            @Override
            public void run() {
                YJADataBookmarkStore.setAlreadyRead(id, true);
            }
        });
    }

    /**
     * A snapshot lets callers iterate without holding the lock, but the article objects in it are
     * the same ones the list holds.
     */
    public static List getReadItLaterArticles() {
        synchronized (sReadItLaterArticles) {
            return new ArrayList(sReadItLaterArticles);
        }
    }

    public static void loadReadItLaterArticles() {
        // The store is read outside the lock, and only the clear-and-refill is locked. The limit
        // is passed to the store as the text "20".
        List articles = YJADataBookmarkStore.getBookmarks("20");

        synchronized (sReadItLaterArticles) {
            sReadItLaterArticles.clear();
            sReadItLaterArticles.addAll(articles);
        }
    }
}
