/*
 * A QuriosityExtra that adds a list of its nested Article records, each holding an id, title,
 * cropping image and URL. The status and hot word ints go straight to the superclass.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PickupGame extends QuriosityExtra {

    private static final long serialVersionUID = 2519759338267004606L;

    private final List<Article> mArticles;

    /**
     * Keeps the caller's list itself, not a copy, so later changes the caller makes to it show up
     * in getArticles.
     */
    public PickupGame(int status, int hotWord, List<Article> articles) {
        super(status, hotWord);
        this.mArticles = articles;
    }

    public List<Article> getArticles() {
        // Returns a fresh ArrayList on each call, so callers can change the result without
        // touching the stored list; a null list from the constructor makes this copy throw
        // NullPointerException.
        return new ArrayList<>(mArticles);
    }

    public static class Article implements Serializable {

        private static final long serialVersionUID = 1048358620562071255L;

        private final String mArticleId;
        private final Quriosity.CroppingImage mImage;
        private final String mTitle;
        private final String mUrl;

        public Article(String articleId, String title, Quriosity.CroppingImage image, String url) {
            mArticleId = articleId;
            mTitle = title;
            mImage = image;
            mUrl = url;
        }

        public String getArticleId() {
            return mArticleId;
        }

        public Quriosity.CroppingImage getImage() {
            return mImage;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getUrl() {
            return mUrl;
        }
    }
}
