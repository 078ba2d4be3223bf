/*
 * Serializable article entry holding its HTML, ids, creation time, detail and share links, a
 * ShannonContentType and, for videos, a Video. The three constructors cover a text-link article, a
 * topics article and a video article. Each sets the fields it takes, fills the other strings with
 * "" and sets the video to null unless it is the video constructor. getCpLog derives a page-view
 * log entry from the article id and type, and PacificTopicsDetail looks articles up by topics id.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

public class PacificArticle implements Serializable {

    private static final long serialVersionUID = -4190604291898032604L;

    /**
     * The video constructor stores "" here, and getCpLog treats "" the same as null.
     */
    @Nullable
    private final String mArticleId;

    @NonNull
    private final String mHtml;
    @NonNull
    private final String mContentId;
    private final long mCreateTime;
    @NonNull
    private final String mDetailUrl;
    @NonNull
    private final ShannonContentType mContentType;
    @NonNull
    private final String mShareTitle;
    @NonNull
    private final String mShareUrl;

    @NonNull
    private final String mTopicsId;
    @NonNull
    private final String mMediaId;
    @NonNull
    private final String mSec;
    @NonNull
    private final String mTextLinkParams;
    @Nullable
    private final Video mVideo;

    /**
     * Text-link article: takes the text-link parameters and leaves the topics id and sec as "".
     */
    public PacificArticle(
            @NonNull String html,
            @NonNull String contentId,
            long createTime,
            @NonNull String detailUrl,
            @NonNull ShannonContentType contentType,
            @NonNull String shareTitle,
            @NonNull String shareUrl,
            @NonNull String articleId,
            @NonNull String mediaId,
            @NonNull String textLinkParams
    ) {
        this.mHtml = html;
        this.mContentId = contentId;
        this.mCreateTime = createTime;
        this.mDetailUrl = detailUrl;
        this.mContentType = contentType;
        this.mShareTitle = shareTitle;
        this.mShareUrl = shareUrl;
        this.mArticleId = articleId;
        this.mMediaId = mediaId;
        this.mTextLinkParams = textLinkParams;

        this.mTopicsId = "";
        this.mSec = "";
        this.mVideo = null;
    }

    /**
     * Topics article: takes the topics id and sec that PacificTopicsDetail.getArticle matches on;
     * the text-link parameters stay "".
     */
    public PacificArticle(
            @NonNull String html,
            @NonNull String contentId,
            long createTime,
            @NonNull String detailUrl,
            @NonNull ShannonContentType contentType,
            @NonNull String shareTitle,
            @NonNull String shareUrl,
            @NonNull String articleId,
            @NonNull String mediaId,
            @NonNull String topicsId,
            @NonNull String sec
    ) {
        this.mHtml = html;
        this.mContentId = contentId;
        this.mCreateTime = createTime;
        this.mDetailUrl = detailUrl;
        this.mContentType = contentType;
        this.mShareTitle = shareTitle;
        this.mShareUrl = shareUrl;
        this.mArticleId = articleId;
        this.mMediaId = mediaId;
        this.mTopicsId = topicsId;
        this.mSec = sec;

        this.mTextLinkParams = "";
        this.mVideo = null;
    }

    /**
     * 動画記事のコンストラクタ
     */
    public PacificArticle(
            @NonNull String html,
            @NonNull String contentId,
            long createTime,
            @NonNull String detailUrl,
            @NonNull ShannonContentType contentType,
            @NonNull String shareTitle,
            @NonNull String shareUrl,
            @NonNull Video video
    ) {
        // Video article: the article, media, topics and text-link fields all become "", so
        // getCpLog returns null for it; this is the only constructor that stores a Video.
        this.mHtml = html;
        this.mContentId = contentId;
        this.mCreateTime = createTime;
        this.mDetailUrl = detailUrl;
        this.mContentType = contentType;
        this.mShareTitle = shareTitle;
        this.mShareUrl = shareUrl;
        this.mVideo = video;

        this.mArticleId = "";
        this.mMediaId = "";
        this.mTopicsId = "";
        this.mSec = "";
        this.mTextLinkParams = "";
    }

    @Nullable
    public String getArticleId() {
        return mArticleId;
    }

    /**
     * コンテンツID
     *
     * @return {@link String}
     */
    @NonNull
    public String getContentId() {
        return mContentId;
    }

    @NonNull
    public ShannonContentType getContentType() {
        return mContentType;
    }

    /**
     * The content providers' page-view log of this article (its article id and type: 1 article, 2
     * video); null for an article without an article id.
     */
    @Nullable
    public CpLog getCpLog() {
        // Null and "" are treated alike here; every article built by the video constructor ends up
        // returning null.
        if (mArticleId == null || mArticleId.isEmpty()) {
            return null;
        }
        return new CpLog(mArticleId, mContentType == ShannonContentType.VIDEO ? 2 : 1);
    }

    /**
     * The constructor is package-private, so outside this package a CpLog can only be obtained
     * from getCpLog.
     */
    public static class CpLog {
        private final String mArticleId;
        private final int mArticleType;

        CpLog(String articleId, int articleType) {
            mArticleId = articleId;
            mArticleType = articleType;
        }

        public String getArticleId() {
            return mArticleId;
        }

        public int getArticleType() {
            return mArticleType;
        }
    }

    /**
     * 作成日時
     */
    public long getCreateTime() {
        return mCreateTime;
    }

    /**
     * コンテンツ詳細URL
     *
     * @return {@link String}
     */
    @NonNull
    public String getDetailUrl() {
        return mDetailUrl;
    }

    @NonNull
    public String getHtml() {
        return mHtml;
    }

    @Nullable
    public String getMediaId() {
        // Returns "" rather than null for articles built by the video constructor.
        return mMediaId;
    }

    @Nullable
    public String getSec() {
        // Returns "" unless the topics constructor set it.
        return mSec;
    }

    /**
     * シェア用のタイトル
     *
     * @return {@link String}
     */
    @NonNull
    public String getShareTitle() {
        return mShareTitle;
    }

    /**
     * シェア用のURL
     *
     * @return {@link String}
     */
    @NonNull
    public String getShareUrl() {
        return mShareUrl;
    }

    @Nullable
    public String getTextLinkParams() {
        // Returns "" unless the text-link constructor set it.
        return mTextLinkParams;
    }

    @Nullable
    public String getTopicsId() {
        // Returns "" unless the topics constructor set it; PacificTopicsDetail compares against
        // this value.
        return mTopicsId;
    }

    /**
     * Non-null only for articles built with the video constructor.
     */
    @Nullable
    public Video getVideo() {
        return mVideo;
    }

    /**
     * Video details: channel and contents ids, a duration kept as text, a thumbnail URL, a player
     * type and whether a preroll is required; all are stored as given.
     */
    public static class Video implements Serializable {

        private static final long serialVersionUID = -365731758127785171L;

        @NonNull
        private final String mChannelId;
        @NonNull
        private final String mContentsId;
        @NonNull
        private final String mDuration;
        @NonNull
        private final String mThumbnailUrl;
        @NonNull
        private final VideoPlayerType mPlayerType;
        private final boolean mIsRequiredPreroll;

        /**
         * The parameter order differs from the field order: duration comes second and contents id
         * third, and since both are Strings a swapped call still compiles.
         */
        public Video(
                @NonNull String channelId, @NonNull String duration,
                @NonNull String contentsId, @NonNull VideoPlayerType playerType,
                @NonNull String thumbnailUrl, boolean isRequiredPreroll
        ) {
            this.mChannelId = channelId;
            this.mDuration = duration;
            this.mContentsId = contentsId;
            this.mPlayerType = playerType;
            this.mThumbnailUrl = thumbnailUrl;
            this.mIsRequiredPreroll = isRequiredPreroll;
        }

        @NonNull
        public String getChannelId() {
            return mChannelId;
        }

        @NonNull
        public String getContentsId() {
            return mContentsId;
        }

        @NonNull
        public String getDuration() {
            return mDuration;
        }

        @NonNull
        public VideoPlayerType getPlayerType() {
            return mPlayerType;
        }

        @NonNull
        public String getThumbnailUrl() {
            return mThumbnailUrl;
        }

        public boolean isRequiredPreroll() {
            return mIsRequiredPreroll;
        }
    }
}
