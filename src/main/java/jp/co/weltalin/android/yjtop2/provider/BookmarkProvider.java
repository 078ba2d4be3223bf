/*
 * Caches bookmarks in one static list shared by all callers, and every read or write locks on that
 * list. loadBookmarkArticles replaces the contents with what the bookmark manager returns from the
 * root. getBookmarkArticles hands out a copy, and clear empties the cache.
 */
package jp.co.weltalin.android.yjtop2.provider;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.yjtop.browser2.bookmark3.YJABookmark3Manager;

public class BookmarkProvider {

    private static final String TAG = BookmarkProvider.class.getSimpleName();

    private static final List sBookmarkArticles = new ArrayList();

    private static final YJABookmark3Manager sManager = YJABookmark3Manager.getInstance();

    public static void clear() {
        synchronized (sBookmarkArticles) {
            sBookmarkArticles.clear();
        }
    }

    public static void loadBookmarkArticles() {
        // The manager is called before the lock is taken, so readers are not blocked while
        // bookmarks are fetched.
        List list = sManager.getAllBookmarksFromRoot();
        synchronized (sBookmarkArticles) {
            sBookmarkArticles.clear();
            sBookmarkArticles.addAll(list);
        }
    }

    public static List getBookmarkArticles() {
        synchronized (sBookmarkArticles) {
            // A new list is returned so callers can iterate it while the cache is later cleared or
            // reloaded.
            return new ArrayList(sBookmarkArticles);
        }
    }

}
