/*
 * Maps a JSON response into immutable value objects: a top-level object holds paging counts and a
 * ResultSet, and that set's Result array becomes a list of entries, each with an image URL, id,
 * name, URL and an int follow flag. Jackson builds each level through its annotated constructor,
 * innermost objects first, and ignores keys not named here. No value is checked, so a field, the
 * result set or its list may be null when its key is absent.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ThemeArticleRelatedJson {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultSetJson {

        /**
         * Holds the parsed array as given, with no copy and no empty default, so it is null when
         * "Result" is missing.
         */
        private final List<ResultJson> mResultJsons;

        @JsonCreator
        public ResultSetJson(@JsonProperty("Result") List<ResultJson> results) {
            this.mResultJsons = results;
        }

        public List<ResultJson> getResultJsons() {
            return mResultJsons;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultJson {
        private final String mImageUrl;
        private final String mId;
        private final String mName;
        private final String mUrl;
        /**
         * Unlike the other fields it is not final, yet only the constructor assigns it; an absent
         * "IsFollow" key yields 0 under Jackson's default for missing primitive creator
         * parameters.
         */
        private int mIsFollow;

        @JsonCreator
        public ResultJson(@JsonProperty("ImageUrl") String imageurl,
                          @JsonProperty("Id") String id,
                          @JsonProperty("Name") String name,
                          @JsonProperty("Url") String url,
                          @JsonProperty("IsFollow") int isFollow) {
            mImageUrl = imageurl;
            mId = id;
            mName = name;
            mUrl = url;
            mIsFollow = isFollow;
        }

        public String getId() {
            return mId;
        }

        public String getImageUrl() {
            return mImageUrl;
        }

        public int getIsFollow() {
            return mIsFollow;
        }

        public String getName() {
            return mName;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    private final int mFirstResultPosition;
    private final ResultSetJson mResultSetJson;
    private final int mTotalResultsReturned;
    private final int mTotalResultsAvailable;

    /**
     * The counts use lower-camel keys while the nested set uses "ResultSet", and the parameter
     * order differs from the field order, so each value is bound by its key, not by its position.
     */
    @JsonCreator
    public ThemeArticleRelatedJson(@JsonProperty("totalResultsReturned") int totalResultsReturned,
                                   @JsonProperty("totalResultsAvailable") int totalResultsAvailable,
                                   @JsonProperty("firstResultPosition")int firstResultPosition,
                                   @JsonProperty("ResultSet") ResultSetJson resultSetJson) {
        mFirstResultPosition = firstResultPosition;
        mResultSetJson = resultSetJson;
        mTotalResultsReturned = totalResultsReturned;
        mTotalResultsAvailable = totalResultsAvailable;
    }

    public int getFirstResultPosition() {
        return mFirstResultPosition;
    }

    public ResultSetJson getResultSetJson() {
        return mResultSetJson;
    }

    public int getTotalResultsAvailable() {
        return mTotalResultsAvailable;
    }

    public int getTotalResultsReturned() {
        return mTotalResultsReturned;
    }
}
