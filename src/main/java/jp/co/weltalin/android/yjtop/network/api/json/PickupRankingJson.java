/*
 * Parses a ranking response whose single required key "PickUpBurstRanking" holds metadata strings
 * and a required list of ranked entries. Each entry has a required title plus optional links,
 * image data and a description, and its search links are grouped in SearchLinkUrlJson. Jackson
 * calls the annotated constructors bottom-up, and the null checks throw IllegalArgumentException
 * without a message. All values are kept as received: numeric-looking fields such as
 * ResultsReturned, ImageWidth and ImageHeight stay Strings and are never parsed here.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PickupRankingJson {

    private final PickupBurstRankingJson mPickupBurstRankingJson;

    @JsonCreator
    public PickupRankingJson(
        @JsonProperty(required = true, value = "PickUpBurstRanking") PickupBurstRankingJson pickupBurstRankingJson
    ) {
        // Rejects an explicit null, so getPickupBurstRankingJson never returns null.
        if (pickupBurstRankingJson == null) {
            throw new IllegalArgumentException();
        }

        mPickupBurstRankingJson = pickupBurstRankingJson;
    }

    public PickupBurstRankingJson getPickupBurstRankingJson() {
        return mPickupBurstRankingJson;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PickupBurstRankingJson {

        /**
         * Holds the same list instance Jackson produced, not a copy, and getResults returns it
         * directly; it may be empty but never null.
         */
        private final List<ResultJson> mResults;
        private final String mCopyright;
        private final String mLastBuildTime;
        private final String mLastUpdateTime;
        /**
         * Kept as a String; nothing here compares it with the size of the results list.
         */
        private final String mResultsReturned;

        @JsonCreator
        public PickupBurstRankingJson(
            @JsonProperty(value = "ResultsReturned") String resultsReturned,
            @JsonProperty(value = "LastUpdateTime") String lastUpdateTime,
            @JsonProperty(value = "LastBuildTime") String lastBuildTime,
            @JsonProperty(value = "Copyright") String copyright,
            @JsonProperty(required = true, value = "Result") List<ResultJson> results
        ) {
            // The optional metadata is assigned before the results check, and any of it may be
            // null.
            mResultsReturned = resultsReturned;
            mLastUpdateTime = lastUpdateTime;
            mLastBuildTime = lastBuildTime;
            mCopyright = copyright;

            // Only a null list is rejected, so an empty "Result" array gives an instance with no
            // entries.
            if (results == null) {
                throw new IllegalArgumentException();
            }

            mResults = results;

        }

        public String getCopyright() {
            return mCopyright;
        }

        public String getLastBuildTime() {
            return mLastBuildTime;
        }

        public String getLastUpdateTime() {
            return mLastUpdateTime;
        }

        public List<ResultJson> getResults() {
            return mResults;
        }

        public String getResultsReturned() {
            return mResultsReturned;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultJson {

        private final String mDescription;
        private final String mDetailLinkUrl;
        /**
         * Width and height stay Strings as received; they are neither parsed nor checked against
         * each other.
         */
        private final String mImageHeight;
        private final String mImageUrl;
        private final String mImageWidth;
        /**
         * Optional; null when "SearchLinkUrl" is absent.
         */
        private final SearchLinkUrlJson mSearchLinkUrl;
        private final String mTitle;

        @JsonCreator
        public ResultJson(
            @JsonProperty(required = true, value = "Title") String title,
            @JsonProperty(value = "SearchLinkUrl") SearchLinkUrlJson searchLinkUrl,
            @JsonProperty(value = "DetailLinkUrl") String detailLinkUrl,
            @JsonProperty(value = "ImageUrl") String imageUrl,
            @JsonProperty(value = "ImageWidth") String imageWidth,
            @JsonProperty(value = "ImageHeight") String imageHeight,
            @JsonProperty(value = "Description") String description
        ) {
            // Only null is rejected. This check doesn't use TextUtils.isEmpty, so an empty title
            // passes.
            if (title == null) {
                throw new IllegalArgumentException();
            }

            mTitle = title;
            mSearchLinkUrl = searchLinkUrl;
            mDetailLinkUrl = detailLinkUrl;
            mImageUrl = imageUrl;
            mImageWidth = imageWidth;
            mImageHeight = imageHeight;
            mDescription = description;
        }

        public String getDescription() {
            return mDescription;
        }

        public String getDetailLinkUrl() {
            return mDetailLinkUrl;
        }

        public String getImageHeight() {
            return mImageHeight;
        }

        public String getImageUrl() {
            return mImageUrl;
        }

        public String getImageWidth() {
            return mImageWidth;
        }

        public SearchLinkUrlJson getSearchLinkUrl() {
            return mSearchLinkUrl;
        }

        public String getTitle() {
            return mTitle;
        }
    }

    /**
     * Five independent optional search links. None is checked, so any of them can be null and
     * callers must test each one before use.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SearchLinkUrlJson {

        private final String mAnswerSearchLinkUrl;
        private final String mImageSearchLinkUrl;
        private final String mRealtimeSearchLinkUrl;
        private final String mVideoSearchLinkUrl;
        private final String mWebSearchLinkUrl;

        @JsonCreator
        public SearchLinkUrlJson(
            @JsonProperty(value = "WebSearchLinkUrl") String webSearchLinkUrl,
            @JsonProperty(value = "ImageSearchLinkUrl") String imageSearchLinkUrl,
            @JsonProperty(value = "VideoSearchLinkUrl") String videoSearchLinkUrl,
            @JsonProperty(value = "AnswerSearchLinkUrl") String answerSearchLinkUrl,
            @JsonProperty(value = "RealtimeSearchLinkUrl") String realtimeSearchLinkUrl
        ) {
            mWebSearchLinkUrl = webSearchLinkUrl;
            mImageSearchLinkUrl = imageSearchLinkUrl;
            mVideoSearchLinkUrl = videoSearchLinkUrl;
            mAnswerSearchLinkUrl = answerSearchLinkUrl;
            mRealtimeSearchLinkUrl = realtimeSearchLinkUrl;
        }

        public String getAnswerSearchLinkUrl() {
            return mAnswerSearchLinkUrl;
        }

        public String getImageSearchLinkUrl() {
            return mImageSearchLinkUrl;
        }

        public String getRealtimeSearchLinkUrl() {
            return mRealtimeSearchLinkUrl;
        }

        public String getVideoSearchLinkUrl() {
            return mVideoSearchLinkUrl;
        }

        public String getWebSearchLinkUrl() {
            return mWebSearchLinkUrl;
        }
    }
}
