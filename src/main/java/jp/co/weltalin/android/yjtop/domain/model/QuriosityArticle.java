/*
 * Immutable feed article that carries text, identifiers, several image variants, an optional video
 * and an optional interest link, and serves as a QuriosityItem. Fields are set once in the
 * constructor and only read afterwards, so replacing the selection image needs
 * copyWithSelectionImage, which builds a new instance from every current field except that one.
 * Two integer fields act as flags: isPacific and isOptimizedContent compare them with 1 instead of
 * exposing the raw numbers, and isOptimizedContent also requires a content ID.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

public class QuriosityArticle implements QuriosityItem, Serializable {

    private final static long serialVersionUID = 6140261655718951829L;

    private final String mTitle;
    private final String mUrl;
    private final String mArticleId;
    private final String mCp;
    private final Date mPublishedDate;
    private final String mCategoryId;
    /**
     * Two plain images, two cropping images and one selection image are held side by side; only
     * the selection image can be replaced, and only through a copy.
     */
    private final Quriosity.Image mImage;
    private final Quriosity.Image mImage2;
    private final Quriosity.CroppingImage mCroppingImage;
    private final Quriosity.CroppingImage mCroppingImage2;
    private final Quriosity.SelectionImage mSelectionImage;
    private final String mRcType;
    private final String mScore;
    private final String mInfo;
    private final String mMitInfo;
    private final String mSource;
    /**
     * Integer flag; only the value 1 counts as true in isPacific.
     */
    private final int mIsPacific;
    private final String mPacificId;
    private final String mArticleSource;
    private final QuriosityVideo mVideo;
    private final String mCategoryIdAndRatio;
    private final String mContentId;
    private final String mServiceId;
    /**
     * Integer flag read by isOptimizedContent, where 1 counts as set but only together with a
     * non-empty content ID.
     */
    private final int mIsOptimizedContent;
    private final ShannonContentType mContentType;
    private final boolean mIsVideo;
    /**
     * Optional link object; like every reference field here, it may be null because the
     * constructor checks nothing.
     */
    private final QuriosityInterestLink mInterestLink;
    private final String mTimelineId;

    /**
     * Assigns every argument as given, with no null or range checks. The parameter order differs
     * from the field order (articleId comes before url here), so callers must follow this
     * signature.
     */
    public QuriosityArticle(String title,
                            String articleId,
                            String url,
                            String cp,
                            Date publishedDate,
                            String categoryId,
                            Quriosity.Image image,
                            Quriosity.Image image2,
                            Quriosity.CroppingImage croppingImage,
                            Quriosity.CroppingImage croppingImage2,
                            Quriosity.SelectionImage selectionImage,
                            String rcType,
                            String score,
                            String info,
                            String mitInfo,
                            String source,
                            int isPacific,
                            String pacificId,
                            String articleSource,
                            QuriosityVideo video,
                            String categoryIdAndRatio,
                            String contentId,
                            String serviceId,
                            int isOptimizedContent,
                            ShannonContentType contentType,
                            boolean isVideo,
                            QuriosityInterestLink interestLink,
                            String timelineId) {
        mTitle = title;
        mUrl = url;
        mArticleId = articleId;
        mCp = cp;
        mPublishedDate = publishedDate;
        mCategoryId = categoryId;
        mImage = image;
        mImage2 = image2;
        mCroppingImage = croppingImage;
        mCroppingImage2 = croppingImage2;
        mSelectionImage = selectionImage;
        mRcType = rcType;
        mScore = score;
        mInfo = info;
        mMitInfo = mitInfo;
        mSource = source;
        mIsPacific = isPacific;
        mPacificId = pacificId;
        mArticleSource = articleSource;
        mVideo = video;
        mCategoryIdAndRatio = categoryIdAndRatio;
        mContentId = contentId;
        mServiceId = serviceId;
        mIsOptimizedContent = isOptimizedContent;
        mContentType = contentType;
        mIsVideo = isVideo;
        mInterestLink = interestLink;
        mTimelineId = timelineId;
    }

    /**
     * Passes every field back into the constructor in its parameter order and swaps in only the
     * given selection image. Any field added to the class must also be added here, or copies will
     * lose it. The original is left unchanged, and both instances share the same image, video and
     * link objects instead of duplicating them.
     */
    public QuriosityArticle copyWithSelectionImage(Quriosity.SelectionImage selectionImage) {
        return new QuriosityArticle(mTitle,
                                    mArticleId,
                                    mUrl,
                                    mCp,
                                    mPublishedDate,
                                    mCategoryId,
                                    mImage,
                                    mImage2,
                                    mCroppingImage,
                                    mCroppingImage2,
                                    selectionImage,
                                    mRcType,
                                    mScore,
                                    mInfo,
                                    mMitInfo,
                                    mSource,
                                    mIsPacific,
                                    mPacificId,
                                    mArticleSource,
                                    mVideo,
                                    mCategoryIdAndRatio,
                                    mContentId,
                                    mServiceId,
                                    mIsOptimizedContent,
                                    mContentType,
                                    mIsVideo,
                                    mInterestLink,
                                    mTimelineId);
    }

    @Override
    public String getArticleId() {
        return mArticleId;
    }

    public String getArticleSource() {
        return mArticleSource;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public String getCategoryIdAndRatio() {
        return mCategoryIdAndRatio;
    }

    @Override
    public String getContentId() {
        return mContentId;
    }

    @Override
    public ShannonContentType getContentType() {
        return mContentType;
    }

    @Override
    public String getCp() {
        return mCp;
    }

    public Quriosity.CroppingImage getCroppingImage() {
        return mCroppingImage;
    }

    public Quriosity.CroppingImage getCroppingImage2() {
        return mCroppingImage2;
    }

    public Quriosity.Image getImage() {
        return mImage;
    }

    public Quriosity.Image getImage2() {
        return mImage2;
    }

    public String getInfo() {
        return mInfo;
    }

    public QuriosityInterestLink getInterestLink() {
        return mInterestLink;
    }

    public String getMitInfo() {
        return mMitInfo;
    }

    public String getPacificId() {
        return mPacificId;
    }

    public Date getPublishedDate() {
        return mPublishedDate;
    }

    public String getRcType() {
        return mRcType;
    }

    public String getScore() {
        return mScore;
    }

    public Quriosity.SelectionImage getSelectionImage() {
        return mSelectionImage;
    }

    @Override
    public String getServiceId() {
        return mServiceId;
    }

    public String getSource() {
        return mSource;
    }

    public String getTimelineId() {
        return mTimelineId;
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
    public QuriosityVideo getVideo() {
        // May return null, since the constructor does not require a video.
        return mVideo;
    }

    @Override
    public boolean isOptimizedContent() {
        // Example: flag 1 with a content ID of "" or null gives false, flag 1 with a non-empty ID
        // gives true, and any flag other than 1 gives false.
        return mIsOptimizedContent == 1 && !TextUtils.isEmpty(mContentId);
    }

    public boolean isPacific() {
        // Any value other than 1, including 0 and negatives, gives false.
        return mIsPacific == 1;
    }

    @Override
    public boolean isVideo() {
        // Returns the stored flag, which is independent of whether a video object is present, so
        // this can be true while getVideo returns null.
        return mIsVideo;
    }

}
