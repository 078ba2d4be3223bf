/*
 * Parses a notice response into a ResultSet that holds a list of notice entries and a badge update
 * time, building each level through a Jackson creator constructor. An absent Result list becomes
 * an empty list, while every entry must carry a non-empty title, URL and ID or the whole parse
 * fails. All three types implement value-based equals, hashCode and toString, so two parses of
 * identical JSON compare equal.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NoticeJson {

    private final ResultSetJson mResultSet;

    @JsonCreator
    public NoticeJson(
            @JsonProperty(value = "ResultSet", required = true) ResultSetJson resultSet
    ) {
        // ResultSet is required, and an explicit JSON null is also refused here.
        if (resultSet == null) {
            throw new IllegalArgumentException("resultSet must not be null");
        }

        mResultSet = resultSet;
    }

    public ResultSetJson getResultSet() {
        return mResultSet;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoticeJson that = (NoticeJson) o;

        return mResultSet.equals(that.mResultSet);

    }

    @Override
    public int hashCode() {
        return mResultSet.hashCode();
    }

    @Override
    public String toString() {
        return "NoticeJson{" +
                "mResultSet=" + mResultSet +
                '}';
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultSetJson {

        private final List<ResultJson> mResultList;

        /**
         * A primitive, so it cannot represent absence; a missing BadgeUpdateTime arrives as
         * Jackson's default value for long.
         */
        private final long mBadgeUpdateTime;

        @JsonCreator
        public ResultSetJson(
                @JsonProperty("Result") List<ResultJson> result,
                @JsonProperty("BadgeUpdateTime") long badgeUpdateTime
        ) {
            // Normalising null to an immutable empty list keeps mResultList non-null, so equals,
            // hashCode and callers that iterate it need no null check. An absent Result and
            // "Result": [] therefore produce equal objects.
            mResultList = result == null ? Collections.<ResultJson>emptyList() : result;
            mBadgeUpdateTime = badgeUpdateTime;
        }

        public List<ResultJson> getResultList() {
            return mResultList;
        }

        public long getBadgeUpdateTime() {
            return mBadgeUpdateTime;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ResultSetJson that = (ResultSetJson) o;

            if (mBadgeUpdateTime != that.mBadgeUpdateTime) return false;
            return mResultList.equals(that.mResultList);

        }

        @Override
        public int hashCode() {
            int result = mResultList.hashCode();
            // Folds the 64-bit value into an int by XOR of its high and low halves, the same
            // formula as Long.hashCode; for example, 0x100000002 gives 1 ^ 2 = 3.
            result = 31 * result + (int) (mBadgeUpdateTime ^ (mBadgeUpdateTime >>> 32));
            return result;
        }

        @Override
        public String toString() {
            return "ResultSetJson{" +
                    "mResultList=" + mResultList +
                    ", mBadgeUpdateTime=" + mBadgeUpdateTime +
                    '}';
        }

    }

    /**
     * None of the keys is marked required, yet the constructor refuses each one if it is missing,
     * null or empty, so a single incomplete entry in the Result array makes deserialization of the
     * whole NoticeJson fail.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultJson {

        private final String mTitle;

        private final String mUrl;

        private final String mId;

        @JsonCreator
        public ResultJson(
                @JsonProperty("Title") String title,
                @JsonProperty("Url") String url,
                @JsonProperty("Id") String id
        ) {
            if (TextUtils.isEmpty(title)) {
                throw new IllegalArgumentException("title must not be null or empty");
            }
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("url must not be null or empty");
            }
            if (TextUtils.isEmpty(id)) {
                throw new IllegalArgumentException("id must not be null or empty");
            }

            mTitle = title;
            mUrl = url;
            mId = id;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getUrl() {
            return mUrl;
        }

        public String getId() {
            return mId;
        }

        /**
         * Fields are dereferenced directly because the constructor guarantees all three are
         * non-empty.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ResultJson that = (ResultJson) o;

            if (!mTitle.equals(that.mTitle)) return false;
            if (!mUrl.equals(that.mUrl)) return false;
            return mId.equals(that.mId);

        }

        @Override
        public int hashCode() {
            int result = mTitle.hashCode();
            result = 31 * result + mUrl.hashCode();
            result = 31 * result + mId.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "ResultJson{" +
                    "mTitle='" + mTitle + '\'' +
                    ", mUrl='" + mUrl + '\'' +
                    ", mId='" + mId + '\'' +
                    '}';
        }

    }
}
