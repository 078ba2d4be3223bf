/*
 * Holds an article-detail response as immutable values that Jackson builds through annotated
 * constructors. The top-level object wraps one ArticleJson under "article", which may also carry a
 * VideoJson under "video" and a ShareJson under "share". Each constructor checks its required
 * fields and throws IllegalArgumentException when one is null or empty, which stops
 * deserialization of the whole response. So a caller holding an instance can count on the article,
 * its HTML and its content ID being present. Unknown JSON keys are ignored at every level, and
 * optional fields are stored as given, possibly null.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PacificArticleDetailJson {

    private final ArticleJson mArticleJson;

    @JsonCreator
    public PacificArticleDetailJson(
        @JsonProperty(required = true, value = "article") ArticleJson articleJson
    ) {
        // Rejects an explicit JSON null for "article", so getArticleJson never returns null on a
        // built instance.
        if (articleJson == null) {
            throw new IllegalArgumentException("article must not be null");
        }

        mArticleJson = articleJson;
    }

    public ArticleJson getArticleJson() {
        return mArticleJson;
    }

    /**
     * One article. Jackson matches constructor parameters by their JSON key names, so the
     * parameter order differing from the field order has no effect.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ArticleJson {

        private final String mArticleId;
        private final String mChannelId;
        private final String mContentId;
        private final String mContentType;
        /**
         * Primitive, so it cannot hold null; it carries whatever number the "createTime" key
         * holds, with no unit conversion here.
         */
        private final long mCreateTime;
        private final String mHtml;
        private final String mMediaId;
        private final ShareJson mShareJson;
        private final String mTextLinkParams;
        private final String mWebUrl;
        private final VideoJson mVideoJson;

        @JsonCreator
        ArticleJson(@JsonProperty(required = true, value = "html") String html,
                    @JsonProperty(required = true, value = "contentId") String contentId,
                    @JsonProperty(value = "channelId") String channelId,
                    @JsonProperty(required = true, value = "createTime") long createTime,
                    @JsonProperty(value = "webUrl") String webUrl,
                    @JsonProperty(value = "articleId") String articleId,
                    @JsonProperty(value = "mediaId") String mediaId,
                    @JsonProperty(value = "contentType") String contentType,
                    @JsonProperty(value = "textLinkParams") String textLinkParams,
                    @JsonProperty(value = "video") VideoJson videoJson,
                    @JsonProperty(value = "share") ShareJson shareJson
        ) {
            // TextUtils.isEmpty treats null and "" alike, so both fail here, while a
            // whitespace-only string such as " " passes.
            if (TextUtils.isEmpty(html)) {
                throw new IllegalArgumentException("html must not be null or empty");
            }

            if (TextUtils.isEmpty(contentId)) {
                throw new IllegalArgumentException("contentId must not be null or empty");
            }

            mHtml = html;
            mContentId = contentId;
            mChannelId = channelId;
            mCreateTime = createTime;
            mWebUrl = webUrl;
            mArticleId = articleId;
            mMediaId = mediaId;
            mTextLinkParams = textLinkParams;
            mContentType = contentType;

            // Nested objects are kept by reference; each has already passed its own constructor
            // checks when Jackson built it, or is null when its key was absent.
            mVideoJson = videoJson;
            mShareJson = shareJson;
        }

        public String getArticleId() {
            return mArticleId;
        }

        public String getChannelId() {
            return mChannelId;
        }

        public String getContentId() {
            return mContentId;
        }

        public String getContentType() {
            return mContentType;
        }

        public long getCreateTime() {
            return mCreateTime;
        }

        public String getHtml() {
            return mHtml;
        }

        public String getMediaId() {
            return mMediaId;
        }

        public ShareJson getShareJson() {
            return mShareJson;
        }

        public String getTextLinkParams() {
            return mTextLinkParams;
        }

        public VideoJson getVideoJson() {
            return mVideoJson;
        }

        public String getWebUrl() {
            return mWebUrl;
        }

        /**
         * Share target for the article; both title and url must be non-empty, so any non-null
         * ShareJson has both.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class ShareJson {

            private final String mTitle;
            private final String mUrl;

            @JsonCreator
            ShareJson(@JsonProperty(required = true, value = "title") String title,
                      @JsonProperty(required = true, value = "url") String url
            ) {
                if (TextUtils.isEmpty(title)) {
                    throw new IllegalArgumentException("title must not be null or empty");
                }

                if (TextUtils.isEmpty(url)) {
                    throw new IllegalArgumentException("url must not be null or empty");
                }

                mTitle = title;
                mUrl = url;
            }

            public String getTitle() {
                return mTitle;
            }

            public String getUrl() {
                return mUrl;
            }
        }

        /**
         * Video attached to the article. contentsId and playerType are checked as non-empty,
         * duration stays a String with no parsing, and duration and thumbnailUrl may be null.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class VideoJson {

            private final String mContentsId;
            private final String mDuration;
            /**
             * Read from the JSON key "preroll" and exposed through isRequiredPreroll rather than a
             * get-prefixed getter.
             */
            private final boolean mIsRequiredPreroll;
            private final String mPlayerType;
            private final String mThumbnailUrl;

            @JsonCreator
            VideoJson(@JsonProperty(value = "duration") String duration,
                      @JsonProperty(required = true, value = "contentsId") String contentsId,
                      @JsonProperty(required = true, value = "playerType") String playerType,
                      @JsonProperty(value = "thumbnailUrl") String thumbnailUrl,
                      @JsonProperty(required = true, value = "preroll") boolean isRequiredPreroll
            ) {
                if (TextUtils.isEmpty(contentsId)) {
                    throw new IllegalArgumentException("contentsId must not be null or empty");
                }

                if (TextUtils.isEmpty(playerType)) {
                    throw new IllegalArgumentException("playerType must not be null or empty");
                }

                mDuration = duration;
                mContentsId = contentsId;
                mPlayerType = playerType;
                mThumbnailUrl = thumbnailUrl;
                mIsRequiredPreroll = isRequiredPreroll;
            }

            public String getContentsId() {
                return mContentsId;
            }

            public String getDuration() {
                return mDuration;
            }

            public String getPlayerType() {
                return mPlayerType;
            }

            public String getThumbnailUrl() {
                return mThumbnailUrl;
            }

            public boolean isRequiredPreroll() {
                return mIsRequiredPreroll;
            }
        }
    }
}
