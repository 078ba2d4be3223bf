/*
 * Holds the photo news articles read by PhotoNewsStore in a static list under the class lock,
 * loading it only when empty and replacing it whole on change. setAlreadyRead flags a cached
 * article at once and hands the persisting call to YJABackgroundHandler.execute.
 */
package jp.co.weltalin.android.toptab.media.provider;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.weltalin.android.toptab.media.model.PhotoNewsArticle;
import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;

public class PhotoNewsProvider {

    private static List sPhotoNewsList = new ArrayList();

    /**
     * Returns the live list, not a copy, so flags set later by setAlreadyRead are visible through
     * it.
     */
    public static List getPhotoNewsArticles() {
        synchronized (PhotoNewsProvider.class) {
            return sPhotoNewsList;
        }
    }

    public static void loadPhotoNewsArticles() {
        synchronized (PhotoNewsProvider.class) {
            if (sPhotoNewsList.size() <= 0) {
                changePhotoNewsArticles();
            }
        }
    }

    public static void changePhotoNewsArticles() {
        List list = PhotoNewsStore.getArticles();
        synchronized (PhotoNewsProvider.class) {
            sPhotoNewsList = list;
        }
    }

    public static void clear() {
        synchronized (PhotoNewsProvider.class) {
            // A new list is assigned rather than the old one emptied, so a list already handed out
            // keeps its contents.
            sPhotoNewsList = new ArrayList();
        }
    }

    public static void setAlreadyRead(String photoNewsUrl) {
        synchronized (PhotoNewsProvider.class) {
            final Iterator iterator = sPhotoNewsList.iterator();
            while (iterator.hasNext()) {
                final PhotoNewsArticle article = (PhotoNewsArticle) iterator.next();
                // TextUtils.equals treats two nulls as equal. Because of the break, only the first
                // matching article is flagged and persisted.
                if (TextUtils.equals(article.link, photoNewsUrl)) {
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
}
