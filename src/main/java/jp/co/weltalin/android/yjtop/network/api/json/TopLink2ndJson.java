/*
 * Maps a JSON response of top links grouped by category: a required ResultSet holds one Result
 * object, whose "ToplinkSecond_v2" array lists categories, each with a name and a list of links.
 * Jackson builds the tree bottom-up, links first, through annotated constructors. These
 * constructors reject missing required values with IllegalArgumentException, which ends the parse
 * of the whole response. Every level ignores keys it does not name, and all fields are final.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TopLink2ndJson {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultSetJson {
        /**
         * Result is a single object here, not an array; the constructor guarantees it is non-null.
         */
        private final ResultJson mResult;

        @JsonCreator
        public ResultSetJson(@JsonProperty(value = "Result", required = true) ResultJson result) {
            if (result == null) {
                throw new IllegalArgumentException("result must not be null");
            }

            this.mResult = result;
        }

        public ResultJson getResult() {
            return mResult;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultJson {

        /**
         * Never null: a missing "ToplinkSecond_v2" key gives an immutable empty list, so a
         * response with no categories still parses.
         */
        private final List<SecondV2Json> mToplinkSecond;

        @JsonCreator
        public ResultJson(@JsonProperty("ToplinkSecond_v2") List<SecondV2Json> toplinkSecond) {
            this.mToplinkSecond = (toplinkSecond == null) ? Collections.<SecondV2Json>emptyList() : toplinkSecond;
        }

        public List<SecondV2Json> getToplinkSecond() {
            return mToplinkSecond;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SecondV2Json {

        private final String mCategory;
        private final List<LinkJson> mLinkList;

        @JsonCreator
        public SecondV2Json(@JsonProperty(value = "Category",required = true) String category,
                            @JsonProperty(value = "Link", required = true) List<LinkJson> linkList) {
            // A category with no name fails the parse, as does one lacking a "Link" array; an
            // empty array is allowed and yields a category with no links.
            if (TextUtils.isEmpty(category)) {
                throw new IllegalArgumentException("category must not be null or empty");
            }
            if (linkList == null) {
                throw new IllegalArgumentException("linkList must not be null");
            }

            mCategory = category;
            // The link list is kept as passed, with no copy; each element has already passed
            // LinkJson's checks by the time this runs.
            mLinkList = linkList;
        }

        public String getCategory() {
            return mCategory;
        }

        public List<LinkJson> getLinkList() {
            return mLinkList;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LinkJson {
        private final String mTitle;
        private final String mUrl;
        private final String mLevel;
        private final String mId;
        private final String mType;
        private final String mCopyright;
        private final String mImageUrl;
        private final String mImageWidth;
        private final String mImageHeight;

        @JsonCreator
        public LinkJson(@JsonProperty(value = "Title", required = true) String title,
                        @JsonProperty("Url") String url,
                        @JsonProperty(value = "Level", required = true) String level,
                        @JsonProperty(value = "Id", required = true) String id,
                        @JsonProperty("Type") String type,
                        @JsonProperty("Copyright") String copyright,
                        @JsonProperty("ImageUrl") String imageUrl,
                        @JsonProperty("ImageWidth") String imageWidth,
                        @JsonProperty("ImageHeight") String imageHeight) {
            // Checks run in the order title, level, id, so an entry missing several values reports
            // only the first in its message.
            if (TextUtils.isEmpty(title)) {
                throw new IllegalArgumentException("title must not be null or empty");
            }

            if (TextUtils.isEmpty(level)) {
                throw new IllegalArgumentException("level must not be null or empty");
            }

            if (TextUtils.isEmpty(id)) {
                throw new IllegalArgumentException("id must not be null or empty");
            }

            mTitle = title;
            mUrl = url;
            mLevel = level;
            mId = id;
            mType = type;
            mCopyright = copyright;
            mImageUrl = imageUrl;
            mImageWidth = imageWidth;
            mImageHeight = imageHeight;
        }

        public String getCopyright() {
            return mCopyright;
        }

        public String getId() {
            return mId;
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

        public String getLevel() {
            return mLevel;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getType() {
            return mType;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    /**
     * Set only after the null check below, so a built instance always has a result set and,
     * through it, a non-null result and category list.
     */
    private final ResultSetJson mResultSet;

    @JsonCreator
    public TopLink2ndJson(@JsonProperty(value = "ResultSet", required = true) ResultSetJson resultSet) {
        if (resultSet == null) {
            throw new IllegalArgumentException("resultSet must not be null");
        }

        this.mResultSet = resultSet;
    }

    public ResultSetJson getResultSet() {
        return mResultSet;
    }

}
