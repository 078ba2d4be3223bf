package jp.co.weltalin.android.yjtop.network.api.json;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TopLink1stJson {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultSetJson {
        /**
         * Never null: a missing or null "Result" array is replaced with an immutable empty list,
         * so callers can iterate without a check, but must not add to the list in that case.
         */
        private final List<ResultJson> mResultList;

        @JsonCreator
        public ResultSetJson(@JsonProperty("Result") List<ResultJson> results) {
            this.mResultList = (results == null) ? Collections.<ResultJson>emptyList() : results;
        }

        public List<ResultJson> getToplinkFirst() {
            return mResultList;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultJson {
        private final String mTitle;
        private final String mUrl;
        private final String mLevel;
        private final String mId;
        private final String mType;
        private final String mModule;
        private final String mCopyright;
        private final String mImageUrl;
        /**
         * Image width and height arrive as strings, not numbers, and are passed on unparsed.
         */
        private final String mImageWidth;
        private final String mImageHeight;
        /**
         * Unlike the four required strings, this flag is not validated by the constructor, and any
         * boolean is accepted.
         */
        private final boolean mIsCritical;

        @JsonCreator
        public ResultJson(@JsonProperty(value = "Title", required = true) String title,
                          @JsonProperty(value = "Level", required = true) String level,
                          @JsonProperty("Url") String url,
                          @JsonProperty(value = "Id", required = true) String id,
                          @JsonProperty("Module") String module,
                          @JsonProperty(value = "Type", required = true) String type,
                          @JsonProperty("Copyright") String copyright,
                          @JsonProperty("ImageUrl") String imageUrl,
                          @JsonProperty("ImageWidth") String imageWidth,
                          @JsonProperty("ImageHeight") String imageHeight,
                          @JsonProperty(value = "IsCritical", required = true) boolean isCritical) {
            // TextUtils.isEmpty is true for both null and a zero-length string, so a missing key
            // and "" are rejected alike; a value of only spaces passes.
            if (TextUtils.isEmpty(title)) {
                throw new IllegalArgumentException("title must not be null or empty");
            }

            if (TextUtils.isEmpty(level)) {
                throw new IllegalArgumentException("level must not be null or empty");
            }

            if (TextUtils.isEmpty(id)) {
                throw new IllegalArgumentException("id must not be null or empty");
            }

            if (TextUtils.isEmpty(type)) {
                throw new IllegalArgumentException("type must not be null or empty");
            }

            // Fields are assigned only after all four checks pass, so a built entry always has its
            // required fields set.
            mTitle = title;
            mLevel = level;
            mUrl = url;
            mId = id;
            mType = type;
            mModule = module;
            mCopyright = copyright;
            mImageUrl = imageUrl;
            mImageWidth = imageWidth;
            mImageHeight = imageHeight;
            mIsCritical = isCritical;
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

        public String getModule() {
            return mModule;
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

        public boolean isCritical() {
            return mIsCritical;
        }
    }

    private final ResultSetJson mResultSet;

    @JsonCreator
    public TopLink1stJson(@JsonProperty(value = "ResultSet", required = true) ResultSetJson resultSet) {
        // A missing or null "ResultSet" is rejected here, so getResultSet never returns null; an
        // empty Result array is still accepted.
        if (resultSet == null) {
            throw new IllegalArgumentException("resultSet must not be null");
        }

        this.mResultSet = resultSet;
    }

    public ResultSetJson getResultSet() {
        return mResultSet;
    }

}
