/*
 * Maps a topic detail response into immutable objects: a required "article" array of articles,
 * each carrying a topic id, HTML body, web URL, a sec value, an int creation time, optional ids
 * and content type, and a required share object with a title and URL. Jackson builds share
 * objects, then articles, then the root through package-private annotated constructors. Each
 * constructor throws IllegalArgumentException on a missing or empty required value, which fails
 * the whole parse. The article list is copied on the way in and on the way out, so callers cannot
 * change what the object holds.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TopicsDetailJson {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ShareJson {

        private final String mTitle;
        private final String mUrl;

        /**
         * Both title and url must be non-empty; null and "" are rejected alike.
         */
        @JsonCreator
        ShareJson(@JsonProperty(value = "title", required = true) String title,
                  @JsonProperty(value = "url", required = true) String url) {
            if (TextUtils.isEmpty(title)) {
                throw new IllegalArgumentException("share/title must not be null or empty");
            }
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("share/url must not be null or empty");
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

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ArticleJson {

        private final String mTopicsId;
        private final String mContentId;
        private final String mHtml;
        private final String mWebUrl;
        private final String mSec;
        /**
         * The constructor places no range check on it, so 0 or negative values pass.
         */
        private final int mCreateTime;
        private final String mArticleId;
        private final String mMediaId;
        private final String mContentType;
        private final ShareJson mShareJson;

        /**
         * Of the ten keys, contentId, articleId, mediaId and contentType are optional and stored
         * as given, possibly null; topicsId, html, webUrl, sec and share are checked below, while
         * createTime, as a primitive, is not.
         */
        @JsonCreator
        ArticleJson(@JsonProperty(value = "topicsId", required = true) String topicsId,
                    @JsonProperty(value = "contentId") String contentId,
                    @JsonProperty(value = "html", required = true) String html,
                    @JsonProperty(value = "webUrl", required = true) String webUrl,
                    @JsonProperty(value = "sec", required = true) String sec,
                    @JsonProperty(value = "createTime", required = true) int createTime,
                    @JsonProperty(value = "articleId") String articleId,
                    @JsonProperty(value = "mediaId") String mediaId,
                    @JsonProperty(value = "contentType") String contentType,
                    @JsonProperty(value = "share", required = true) ShareJson shareJson) {
            if (TextUtils.isEmpty(topicsId)) {
                throw new IllegalArgumentException("topicsId must not be null or empty");
            }
            if (TextUtils.isEmpty(html)) {
                throw new IllegalArgumentException("html must not be null or empty");
            }
            if (TextUtils.isEmpty(webUrl)) {
                throw new IllegalArgumentException("webUrl must not be null or empty");
            }
            if (TextUtils.isEmpty(sec)) {
                throw new IllegalArgumentException("sec must not be null or empty");
            }
            if (shareJson == null) {
                throw new IllegalArgumentException("share must not be null");
            }

            mTopicsId = topicsId;
            mContentId = contentId;
            mHtml = html;
            mWebUrl = webUrl;
            mSec = sec;
            mCreateTime = createTime;
            mArticleId = articleId;
            mMediaId = mediaId;
            mContentType = contentType;
            mShareJson = shareJson;
        }

        public String getArticleId() {
            return mArticleId;
        }

        public String getContentId() {
            return mContentId;
        }

        public String getContentType() {
            return mContentType;
        }

        public int getCreateTime() {
            return mCreateTime;
        }

        public String getHtml() {
            return mHtml;
        }

        public String getMediaId() {
            return mMediaId;
        }

        public String getSec() {
            return mSec;
        }

        public ShareJson getShare() {
            return mShareJson;
        }

        public String getTopicsId() {
            return mTopicsId;
        }

        public String getWebUrl() {
            return mWebUrl;
        }
    }

    private final List<ArticleJson> mArticleJsonList;

    @JsonCreator
    TopicsDetailJson(@JsonProperty(value = "article", required = true) List<ArticleJson> article) {
        // An empty array is rejected as well as a missing one, so getEntryJson always returns at
        // least one article.
        if (article == null || article.isEmpty()) {
            throw new IllegalArgumentException("article must not be null");
        }

        // Copies the list so later changes to the list Jackson built do not reach this object.
        mArticleJsonList = new ArrayList<>(article);
    }


    /**
     * Returns a fresh ArrayList on each call, so callers may sort or edit it without affecting
     * this object or other callers, at the cost of one copy per call.
     */
    public List<ArticleJson> getEntryJson() {
        return new ArrayList<>(mArticleJsonList);
    }
}
