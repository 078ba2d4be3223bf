/*
 * Serializable bundle of related content: a list of QuriosityArticle items, a Source with info and
 * a content id, a link, and a list of Extra entries. Each Extra names an entry with an index and
 * an application id. It carries three ExtraUrl choices for the installed, not-installed and
 * promotion cases, and each choice pairs a target URI with an image URL. Both lists are copied in
 * the constructor.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LinkedContents implements Serializable {

    private static final long serialVersionUID = -4113169030433810343L;

    public static class Source implements Serializable {

        private static final long serialVersionUID = 7692184004041625667L;
        final private String mInfo;
        final private String mContentId;

        public Source(String info, String contentId) {
            mInfo = info;
            mContentId = contentId;
        }

        public String getContentId() {
            return mContentId;
        }

        public String getInfo() {
            return mInfo;
        }
    }

    public static class Extra implements Serializable {
        private static final long serialVersionUID = -5994499474652706231L;

        /**
         * Plain pair of a target URI and an image URL; Extra holds one for each case and does not
         * choose between them itself.
         */
        public static class ExtraUrl implements Serializable {
            private static final long serialVersionUID = -6350218562169297607L;

            final private String mUri;
            final private String mImageUrl;

            public ExtraUrl(String uri, String imageUrl) {

                mUri = uri;
                mImageUrl = imageUrl;
            }

            public String getImageUrl() {
                return mImageUrl;
            }

            public String getUri() {
                return mUri;
            }
        }

        final private String mName;
        final private int mIndex;
        final private String mApplicationId;
        final private ExtraUrl mInstalled;
        final private ExtraUrl mNotInstalled;
        final private ExtraUrl mPromotion;

        /**
         * Values are stored as given; nothing here checks that the application id or the URLs are
         * present.
         */
        public Extra(String name, int index, String applicationId, ExtraUrl installed, ExtraUrl notInstalled, ExtraUrl promotion) {
            mName = name;
            mIndex = index;
            mApplicationId = applicationId;
            mInstalled = installed;
            mNotInstalled = notInstalled;
            mPromotion = promotion;
        }

        public String getApplicationId() {
            return mApplicationId;
        }

        public int getIndex() {
            return mIndex;
        }

        public ExtraUrl getInstalled() {
            return mInstalled;
        }

        public String getName() {
            return mName;
        }

        public ExtraUrl getNotInstalled() {
            return mNotInstalled;
        }

        public ExtraUrl getPromotion() {
            return mPromotion;
        }
    }

    /**
     * A copy made from the constructor argument.
     */
    final private List<QuriosityArticle> mContents;
    final private Source mSource;
    final private String mLink;
    final private List<Extra> mExtras;

    public LinkedContents(List<QuriosityArticle> contents, Source source, String link, List<Extra> extras) {

        mContents = new ArrayList<>(contents);
        mSource = source;
        mLink = link;
        mExtras = new ArrayList<>(extras);
    }


    /**
     * Returns a fresh copy on each call, so edits to it do not reach this object.
     */
    public List<QuriosityArticle> getContents() {
        return new ArrayList<>(mContents);
    }

    /**
     * Returns the held list itself, not a copy, so callers share it with this object.
     */
    public List<Extra> getExtras() {
        return mExtras;
    }

    public String getLink() {
        return mLink;
    }

    public Source getSource() {
        return mSource;
    }
}
