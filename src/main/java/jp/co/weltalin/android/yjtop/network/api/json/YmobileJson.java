/*
 * Maps a response nested as ResultSet, then Result, then an integer YmobileUser into immutable
 * objects, built by Jackson through annotated constructors. Nothing is validated, so ResultSet or
 * Result may be null when its key is missing, and callers must check each level.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class YmobileJson {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultSetJson {

        private final ResultJson mResult;

        @JsonCreator
        public ResultSetJson(@JsonProperty("Result") ResultJson result) {
            this.mResult = result;
        }

        public ResultJson getResult() {
            return mResult;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultJson {

        /**
         * Kept as the raw int from the response; an absent key gives 0 by Jackson's default for
         * missing primitive creator values.
         */
        private final int mYmobileUser;

        @JsonCreator
        public ResultJson(@JsonProperty("YmobileUser") int ymUser) {
            this.mYmobileUser = ymUser;
        }

        public int getYmobileUser() {
            return mYmobileUser;
        }
    }

    private final ResultSetJson mResultSet;

    @JsonCreator
    public YmobileJson(@JsonProperty("ResultSet") ResultSetJson resultSet) {
        this.mResultSet = resultSet;
    }

    public ResultSetJson getResultSet() {
        return mResultSet;
    }
}
