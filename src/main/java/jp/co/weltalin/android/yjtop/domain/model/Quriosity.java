/*
 * Holds one fetched feed page: the articles, digests and extras lists, the request time, a user
 * object and whether more pages follow. The nested Image hierarchy describes pictures, with
 * CroppingImage adding a resize ratio and a status and SelectionImage adding an image number.
 * Articles and videos reference these image types. The list getters hand out fresh copies, so
 * callers can modify what they receive without affecting this object.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Quriosity implements Serializable {

    private static final long serialVersionUID = -8282338319340110122L;

    /**
     * Threshold for isDisplayDigests: digests are shown only when at least this many exist.
     */
    private static final int MIN_DIGESTS_DISPLAY_COUNT = 6;

    private final List<QuriosityArticle> mArticles;
    private final List<QuriosityDigest> mDigests;
    private final List<QuriosityExtra> mExtras;
    private final long mRequestTime;
    private final QuriosityUser mUser;
    private final boolean mHasNext;

    public Quriosity(long requestTime,
                     @NonNull List<QuriosityArticle> articles,
                     @NonNull List<QuriosityDigest> digests,
                     @NonNull List<QuriosityExtra> extras,
                     QuriosityUser user,
                     boolean hasNext) {
        mRequestTime = requestTime;
        // The lists are stored as passed, not copied, so later changes the caller makes to them
        // show through the getters.
        mArticles = articles;
        mDigests = digests;
        mExtras = extras;
        mUser = user;
        mHasNext = hasNext;
    }

    public List<QuriosityArticle> getArticles() {
        // Returns a new ArrayList on each call, so changes to it do not reach the stored list.
        return new ArrayList<>(mArticles);
    }

    public List<QuriosityDigest> getDigests() {
        return new ArrayList<>(mDigests);
    }

    public List<QuriosityExtra> getExtras() {
        return new ArrayList<>(mExtras);
    }

    public long getRequestTime() {
        return mRequestTime;
    }

    public QuriosityUser getUser() {
        return mUser;
    }

    public boolean hasNext() {
        return mHasNext;
    }

    public boolean isDisplayDigests() {
        // Example: 5 digests gives false, and 6 or more gives true. getDigests builds a copy here
        // only to read its size.
        return MIN_DIGESTS_DISPLAY_COUNT <= getDigests().size();
    }

    public static class Image implements Serializable {

        private static final long serialVersionUID = -5271946304501823111L;

        private final int mWidth;
        private final int mHeight;
        private final String mUrl;

        public Image(int width, int height, String url) {
            mWidth = width;
            mHeight = height;
            mUrl = url;
        }

        public int getHeight() {
            return mHeight;
        }

        public String getUrl() {
            return mUrl;
        }

        public int getWidth() {
            return mWidth;
        }

    }

    /**
     * Extends Image with a resize ratio string and an integer status, both stored without checks.
     */
    public static class CroppingImage extends Image {

        private static final long serialVersionUID = 2893608632952669493L;

        private final String mResizeRatio;
        private final int mStatus;

        public CroppingImage(int width, int height, String url, String resizeRatio, int status) {
            super(width, height, url);
            mStatus = status;
            mResizeRatio = resizeRatio;
        }

        public String getResizeRatio() {
            return mResizeRatio;
        }

        public int getStatus() {
            return mStatus;
        }

    }

    public static class SelectionImage extends CroppingImage {

        private static final long serialVersionUID = -3742311327920314070L;

        public static final int USE_SMALL_CROP_IMAGE = -1;
        public static final int USE_SMALL_ORG_IMAGE = -2;

        private final int mImgNum;

        public SelectionImage(int width, int height, String url, String resizeRatio, int status, int imgNum) {
            super(width, height, url, resizeRatio, status);
            mImgNum = imgNum;
        }

        public int getImgNum() {
            return mImgNum;
        }

    }

}
