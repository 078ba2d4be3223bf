/*
 * A QuriosityExtra that adds a list of nested Article records, each with an id, title, cropping
 * image, URL and several source and content fields. The constructor keeps the given list, and
 * getArticles returns a new ArrayList on each call, so edits to a returned list never reach the
 * stored one. Two of the article's int fields are exposed only as booleans.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PickupSports extends QuriosityExtra {

    private static final long serialVersionUID = 6434894118539246028L;

    private final List<Article> mArticles;

    public PickupSports(int status, int hotWord, List<Article> articles) {
        super(status, hotWord);
        this.mArticles = articles;
    }

    /**
     * A null articles list makes this copy throw NullPointerException.
     */
    public List<Article> getArticles() {
        return new ArrayList<>(mArticles);
    }

    public static class Article implements Serializable {

        private static final long serialVersionUID = -7635499346692502140L;

        private final String mArticleId;
        private final Quriosity.CroppingImage mImage;
        private final String mTitle;
        private final String mUrl;
        private final String mCp;
        private final int mIsPacific;
        private final String mPacificId;
        private final String mArticleSource;
        private final String mContentId;
        private final String mServiceId;
        private final int mIsOptimizedContent;
        private final ShannonContentType mContentType;

        /**
         * The parameter order differs from the field order, with title before image and cp before
         * url, so swapping two adjacent string arguments still compiles but stores each value in
         * the other's field.
         */
        public Article(
                String articleId, String title, Quriosity.CroppingImage image,
                String cp, String url, int isPacific, String pacificId, String articleSource,
                String contentId, String serviceId, int isOptimizedContent,
                ShannonContentType contentType) {

            mArticleId = articleId;
            mTitle = title;
            mImage = image;
            mCp = cp;
            mUrl = url;
            mIsPacific = isPacific;
            mPacificId = pacificId;
            mArticleSource = articleSource;
            mContentId = contentId;
            mServiceId = serviceId;
            mIsOptimizedContent = isOptimizedContent;
            mContentType = contentType;
        }

        public String getArticleId() {
            return mArticleId;
        }

        public String getArticleSource() {
            return mArticleSource;
        }

        public String getContentId() {
            return mContentId;
        }

        public ShannonContentType getContentType() {
            return mContentType;
        }

        public String getCp() {
            return mCp;
        }

        public Quriosity.CroppingImage getImage() {
            return mImage;
        }

        public String getPacificId() {
            return mPacificId;
        }

        public String getServiceId() {
            return mServiceId;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getUrl() {
            return mUrl;
        }

        /**
         * Only exactly 1 counts as true: 1 gives true, while 0, 2 and -1 all give false.
         */
        public boolean isOptimizedContent() {
            return mIsOptimizedContent == 1;
        }

        /**
         * An mIsPacific of 1 returns true, and 0 or any other value returns false, so a stored 2
         * is read as false.
         */
        public boolean isPacific() {
            return mIsPacific == 1;
        }
    }
}
