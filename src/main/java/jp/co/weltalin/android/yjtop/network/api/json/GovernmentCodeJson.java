/*
 * Jackson maps a three-level response onto this model: ResultSet, then Result, then a list of
 * entries. Each constructor checks its own inputs and throws IllegalArgumentException when a
 * required value is null. Jackson turns an exception thrown from a creator into a deserialization
 * failure, so one bad entry rejects the whole response. Entry objects are built first, then the
 * Result that holds them, then ResultSet, then the root.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GovernmentCodeJson {

    private final ResultSetJson mResultSet;

    @JsonCreator
    public GovernmentCodeJson(@JsonProperty(value = "ResultSet", required = true) ResultSetJson resultSetJson) {
        // This check runs even when Jackson passes null for an explicit JSON null, which keeps
        // getResultSet() from ever returning null.
        if (resultSetJson == null) {
            throw new IllegalArgumentException("resultSetJson must not be null");
        }
        mResultSet = resultSetJson;
    }

    public ResultSetJson getResultSet() {
        return mResultSet;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultSetJson {

        private final ResultJson mResult;

        @JsonCreator
        public ResultSetJson(@JsonProperty(value = "Result", required = true) ResultJson resultJson) {
            // As at the root, getResult() can therefore never return null.
            if (resultJson == null) {
                throw new IllegalArgumentException("resultJson must not be null");
            }
            mResult = resultJson;
        }

        public ResultJson getResult() {
            return mResult;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultJson {

        private final String mAddress;
        private final List<EntryJson> mEntryList;
        private final String mGovernmentCode;
        private final String mTotalResults;
        private final String mUpdated;

        @JsonCreator
        public ResultJson(
                @JsonProperty(value = "address", required = true) String addressJson,
                @JsonProperty(value = "entry", required = true) List<EntryJson> entryJsonList,
                @JsonProperty(value = "governmentCode", required = true) String governmentCodeJson,
                @JsonProperty(value = "totalResults", required = true) String totalResultsJson,
                @JsonProperty(value = "updated", required = true) String updatedJson) {
            // These checks reject only null, so empty strings are accepted here. EntryJson is
            // stricter.
            if (addressJson == null) {
                throw new IllegalArgumentException("addressJson arguments of ResultJson must not be null");
            }
            if (entryJsonList == null) {
                throw new IllegalArgumentException("entryJsonList must not be null");
            }
            if (governmentCodeJson == null) {
                throw new IllegalArgumentException("governmentCodeJson arguments of ResultJson must not be null");
            }
            if (totalResultsJson == null) {
                throw new IllegalArgumentException("totalResultsJson must not be null");
            }
            if (updatedJson == null) {
                throw new IllegalArgumentException("updatedJson must not be null");
            }
            mAddress = addressJson;
            // Copies the list, so later changes to the list Jackson passed in do not reach this
            // object. The elements themselves are not checked, so a null inside the JSON array
            // would be kept.
            mEntryList = new ArrayList<>(entryJsonList);
            mGovernmentCode = governmentCodeJson;
            mTotalResults = totalResultsJson;
            mUpdated = updatedJson;
        }

        public String getAddress() {
            return mAddress;
        }

        /**
         * Returns the stored copy itself, not a new one, so a caller that modifies it changes this
         * object's list.
         */
        public List<EntryJson> getEntryList() {
            return mEntryList;
        }

        public String getGovernmentCode() {
            return mGovernmentCode;
        }

        public String getTotalResults() {
            return mTotalResults;
        }

        public String getUpdated() {
            return mUpdated;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EntryJson {

        private final String mAddress;
        private final String mTitle;
        private final String mGovernmentCode;
        private final String mChildFlag;

        @JsonCreator
        public EntryJson(
                @JsonProperty(value = "address", required = true) String addressJson,
                @JsonProperty(value = "title", required = true) String titleJson,
                @JsonProperty(value = "governmentCode", required = true) String governmentCodeJson,
                @JsonProperty(value = "hasChild") String childFlag) {
            // TextUtils.isEmpty rejects both null and "", so an entry with an empty address, title
            // or code fails the whole parse.
            if (TextUtils.isEmpty(addressJson)) {
                throw new IllegalArgumentException("addressJson must not be null");
            }
            if (TextUtils.isEmpty(titleJson)) {
                throw new IllegalArgumentException("titleJson must not be null");
            }
            if (TextUtils.isEmpty(governmentCodeJson)) {
                throw new IllegalArgumentException("governmentCodeJson must not be null");
            }
            mAddress = addressJson;
            mTitle = titleJson;
            mGovernmentCode = governmentCodeJson;
            // Normalizes hasChild to two possible values. The exact string "true" is kept;
            // anything else, such as "false", "TRUE" or a missing key, becomes null.
            // TextUtils.equals also handles a null argument without throwing.
            if (TextUtils.equals(childFlag, "true")) {
                mChildFlag = childFlag;
            } else {
                mChildFlag = null;
            }
        }

        public String getAddress() {
            return mAddress;
        }

        /**
         * Returns either "true" or null, never any other string.
         */
        public String getChildFlag() {
            return mChildFlag;
        }

        public String getGovernmentCode() {
            return mGovernmentCode;
        }

        public String getTitle() {
            return mTitle;
        }
    }
}
