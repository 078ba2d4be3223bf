/*
 * Holds the video topics articles read by VideoTopicsStore in a static list under the class lock,
 * loading it only when empty and replacing it whole on change. setAlreadyRead flags the first
 * cached article whose link matches and hands the persisting call to YJABackgroundHandler.execute.
 */
package jp.co.weltalin.android.toptab.media.provider;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.weltalin.android.toptab.media.model.VideoTopicsArticle;
import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;

public class VideoTopicsProvider {

    private static List sVideoTopicsList = new ArrayList();

    public static List getVideoTopicsArticles() {
        synchronized (VideoTopicsProvider.class) {
            // Returns the live list, not a copy, so flags set later by setAlreadyRead are visible
            // to holders of it.
            return sVideoTopicsList;
        }
    }

    public static void loadVideoTopicsArticles() {
        synchronized (VideoTopicsProvider.class) {
            if (sVideoTopicsList.size() <= 0) {
                changeVideoTopicsArticles();
            }
        }
    }

    public static void changeVideoTopicsArticles() {
        List list = VideoTopicsStore.getArticles();
        synchronized (VideoTopicsProvider.class) {
            sVideoTopicsList = list;
        }
    }

    public static void clear() {
        synchronized (VideoTopicsProvider.class) {
            // A fresh list is assigned instead of the old one being emptied, so lists handed out
            // earlier keep their articles.
            sVideoTopicsList = new ArrayList();
        }
    }

    public static void setAlreadyRead(String videoTopicsUrl) {
        synchronized (VideoTopicsProvider.class) {
            final Iterator iterator = sVideoTopicsList.iterator();
            while (iterator.hasNext()) {
                final VideoTopicsArticle article = (VideoTopicsArticle) iterator.next();
                // TextUtils.equals treats two nulls as equal. Because of the break, only the first
                // matching article is flagged and persisted.
                if (TextUtils.equals(article.link, videoTopicsUrl)) {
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
