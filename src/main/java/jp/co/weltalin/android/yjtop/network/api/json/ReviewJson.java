/*
 * Models a ResultSet → Result response of four integers (Prob, TimeFrom, TimeUntil, LaunchCount)
 * and gives all three levels value equality. ReviewJson and ResultSetJson delegate equals and
 * hashCode to their single child, and ResultJson compares and hashes the four ints. So two parses
 * carrying the same numbers compare equal and hash alike.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReviewJson {

    private final ResultSetJson mResultSet;

    @JsonCreator
    public ReviewJson(
        @JsonProperty(required = true, value = "ResultSet") ResultSetJson resultSet
    ) {
        if (resultSet == null) {
            throw new IllegalArgumentException("resultSet must not be null");
        }

        mResultSet = resultSet;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Compares getClass rather than using instanceof, so an instance of a subclass never
        // equals a ReviewJson.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ReviewJson that = (ReviewJson) o;
        return mResultSet.equals(that.mResultSet);
    }

    public ResultSetJson getResultSet() {
        return mResultSet;
    }

    @Override
    public int hashCode() {
        return mResultSet.hashCode();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultJson {

        private final int mLaunchCount;
        private final int mProb;
        private final int mTimeFrom;
        private final int mTimeUntil;

        /**
         * None of the four keys is marked required. Because the fields are primitive ints, under
         * Jackson's default settings an absent key gives 0.
         */
        @JsonCreator
        public ResultJson(
            @JsonProperty(value = "Prob") int prob,
            @JsonProperty(value = "TimeFrom") int timeFrom,
            @JsonProperty(value = "TimeUntil") int timeUntil,
            @JsonProperty(value = "LaunchCount") int launchCount
        ) {
            mProb = prob;
            mTimeFrom = timeFrom;
            mTimeUntil = timeUntil;
            mLaunchCount = launchCount;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            ResultJson that = (ResultJson) o;

            // Fields are compared in the same order that hashCode folds them, and the first
            // mismatch returns false.
            if (mProb != that.mProb) {
                return false;
            }
            if (mTimeFrom != that.mTimeFrom) {
                return false;
            }
            if (mTimeUntil != that.mTimeUntil) {
                return false;
            }
            return mLaunchCount == that.mLaunchCount;
        }

        public int getLaunchCount() {
            return mLaunchCount;
        }

        public int getProb() {
            return mProb;
        }

        public int getTimeFrom() {
            return mTimeFrom;
        }

        public int getTimeUntil() {
            return mTimeUntil;
        }

        @Override
        public int hashCode() {
            // A 31-multiplier fold in the order equals uses. For Prob 1, TimeFrom 2, TimeUntil 3
            // and LaunchCount 4 it gives ((1*31+2)*31+3)*31+4 = 31810; overflow on larger values
            // simply wraps.
            int result = mProb;
            result = 31 * result + mTimeFrom;
            result = 31 * result + mTimeUntil;
            result = 31 * result + mLaunchCount;
            return result;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultSetJson {

        private final ResultJson mResult;

        @JsonCreator
        public ResultSetJson(
            @JsonProperty(required = true, value = "Result") ResultJson result
        ) {
            mResult = result;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            ResultSetJson that = (ResultSetJson) o;
            // Equality rests entirely on the contained ResultJson's comparison of its four ints.
            return mResult.equals(that.mResult);
        }

        public ResultJson getResult() {
            return mResult;
        }

        @Override
        public int hashCode() {
            return mResult.hashCode();
        }
    }
}
