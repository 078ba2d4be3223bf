/*
 * Holds one article of the recommendation stream as an immutable value. The constructor copies
 * every argument into a final field, and most getters return those fields unchanged. A few answers
 * are derived instead. Two API flags arrive as ints and read as true only when exactly 1. isVideo
 * is true whenever a video object is present. The row's image size comes from the selection
 * image's number through LayoutType, which falls back to SMALL.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A digest of the stream: an article the recommendation API picked, with its three image sizes
 * (image, image2, image3 of the answer: small, medium, large), its selection image and its video.
 * {@link #description} is a field because the digest views read it directly; index is the digest's
 * position in its page.
 */
public class QuriosityDigest implements QuriosityItem, Serializable {

    private static final long serialVersionUID = 1L;

    private final String mArticleId;
    private final String mTitle;
    private final String mUrl;
    private final String mCp;
    private final Date mPublishedDate;
    public final String description;
    private final Quriosity.CroppingImage mImageS;
    private final Quriosity.CroppingImage mImageM;
    private final Quriosity.CroppingImage mImageL;
    private final Quriosity.SelectionImage mSelectionImage;
    private final String mScore;
    private final String mSource;
    private final String mRcType;
    private final String mInfo;
    /**
     * Raw int flag. isPacific treats only 1 as true, so 0, 2 or -1 all read false.
     */
    private final int mIsPacific;
    private final String mCategoryIdAndRatio;
    private final String mContentId;
    private final String mServiceId;
    /**
     * Kept as an int like mIsPacific. isOptimizedContent likewise maps only 1 to true.
     */
    private final int mIsOptimizedContent;
    private final ShannonContentType mContentType;
    /**
     * Null when the digest has no video, and isVideo depends on exactly that.
     */
    private final QuriosityVideo mVideo;
    private final String mTimelineId;
    private final boolean mIsAttention;
    /**
     * The position within its page, as passed in. Nothing here checks its range or uniqueness.
     */
    private final int mIndex;

    /**
     * No argument is checked for null, so each getter returns null whenever null was passed for
     * its field.
     */
    public QuriosityDigest(String articleId,
                           String title,
                           String url,
                           String cp,
                           Date publishedDate,
                           String description,
                           Quriosity.CroppingImage imageS,
                           Quriosity.CroppingImage imageM,
                           Quriosity.CroppingImage imageL,
                           Quriosity.SelectionImage selectionImage,
                           String score,
                           String source,
                           String rcType,
                           String info,
                           int isPacific,
                           String categoryIdAndRatio,
                           String contentId,
                           String serviceId,
                           int isOptimizedContent,
                           ShannonContentType contentType,
                           QuriosityVideo video,
                           String timelineId,
                           boolean isAttention,
                           int index) {
        mArticleId = articleId;
        mTitle = title;
        mUrl = url;
        mCp = cp;
        mPublishedDate = publishedDate;
        this.description = description;
        mImageS = imageS;
        mImageM = imageM;
        mImageL = imageL;
        mSelectionImage = selectionImage;
        mScore = score;
        mSource = source;
        mRcType = rcType;
        mInfo = info;
        mIsPacific = isPacific;
        mCategoryIdAndRatio = categoryIdAndRatio;
        mContentId = contentId;
        mServiceId = serviceId;
        mIsOptimizedContent = isOptimizedContent;
        mContentType = contentType;
        mVideo = video;
        mTimelineId = timelineId;
        mIsAttention = isAttention;
        mIndex = index;
    }

    @Override
    public String getArticleId() {
        return mArticleId;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public String getCp() {
        return mCp;
    }

    public Date getPublishedDate() {
        return mPublishedDate;
    }

    public Quriosity.CroppingImage getImageS() {
        return mImageS;
    }

    public Quriosity.CroppingImage getImageM() {
        return mImageM;
    }

    public Quriosity.CroppingImage getImageL() {
        return mImageL;
    }

    public Quriosity.SelectionImage getSelectionImage() {
        return mSelectionImage;
    }

    public String getScore() {
        return mScore;
    }

    public String getSource() {
        return mSource;
    }

    public String getRcType() {
        return mRcType;
    }

    public String getInfo() {
        return mInfo;
    }

    /**
     * A stored 1 gives true, while a stored 0 or 2 gives false.
     */
    public boolean isPacific() {
        return mIsPacific == 1;
    }

    public String getCategoryIdAndRatio() {
        return mCategoryIdAndRatio;
    }

    @Override
    public String getContentId() {
        return mContentId;
    }

    @Override
    public String getServiceId() {
        return mServiceId;
    }

    @Override
    public boolean isOptimizedContent() {
        return mIsOptimizedContent == 1;
    }

    @Override
    public ShannonContentType getContentType() {
        return mContentType;
    }

    @Override
    public QuriosityVideo getVideo() {
        return mVideo;
    }

    public String getTimelineId() {
        return mTimelineId;
    }

    public boolean isAttention() {
        return mIsAttention;
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * Decided only by whether a video object is present, not by the content type.
     */
    @Override
    public boolean isVideo() {
        return mVideo != null;
    }

    /** The image size of the digest's row, by its selection image. */
    public LayoutType getLayoutType() {
        // When there is no selection image, from receives null and the result is SMALL.
        return LayoutType.from(getSelectionImage());
    }

    /** The image size a digest row shows (its number is the answer's image number: image, image2, image3). */
    public enum LayoutType {
        /**
         * Lookup matches by num, not by declaration order. The values 1 to 3 line up with the
         * image numbers of the answer.
         */
        SMALL(1), MIDDLE(2), LARGE(3);

        public final int num;

        LayoutType(int num) {
            this.num = num;
        }

        /** The size the selection image names; none, or a small crop or original, is small. */
        public static LayoutType from(Quriosity.SelectionImage image) {
            // A null image skips the loop entirely and falls through to SMALL.
            if (image != null) {
                for (LayoutType type : values()) {
                    // For example, an image number of 3 returns LARGE, while 0 or 4 matches
                    // nothing and ends in SMALL.
                    if (type.num == image.getImgNum()) return type;
                }
            }
            return SMALL;
        }
    }
}
