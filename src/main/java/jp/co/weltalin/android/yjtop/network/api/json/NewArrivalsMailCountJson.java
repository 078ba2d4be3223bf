/*
 * Wraps the Result object of a new-mail count response in immutable holders built by Jackson; the
 * count is kept as a string and the date as a nullable Long, with no validation beyond Jackson's
 * required flags.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewArrivalsMailCountJson {
    private final ResultJson mResultJson;

    @JsonCreator
    public NewArrivalsMailCountJson(
            @JsonProperty(value = "Result", required = true) ResultJson ResultJson
    ) {

        mResultJson = ResultJson;
    }

    public ResultJson getResultJson() {
        return mResultJson;
    }


    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultJson {

        private final String mNewMailCount;

        /**
         * A boxed Long, so an absent NewMailDate stays null rather than becoming 0; callers must
         * handle null.
         */
        private final Long mNewMailDate;

        @JsonCreator
        public ResultJson(
                @JsonProperty(value = "NewMailCount", required = true) String newMailCount,
                @JsonProperty("NewMailDate") Long newMailDate) {

            mNewMailCount = newMailCount;
            mNewMailDate = newMailDate;
        }

        public String getNewMailCount() {
            return mNewMailCount;
        }

        public Long getNewMailDate() {
            return mNewMailDate;
        }

    }
}
