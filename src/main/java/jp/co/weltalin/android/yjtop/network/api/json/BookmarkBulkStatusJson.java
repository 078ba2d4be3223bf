/*
 * Holds the parsed reply to a bulk bookmark status query, built by Jackson from "Status" and its
 * nested StatusJson. BulkStatus, Status and Message must be present, ErrorId may be left out, and
 * unknown keys are ignored.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookmarkBulkStatusJson {
    public final BookmarkBulkStatusJson.StatusJson status;

    @JsonCreator
    public BookmarkBulkStatusJson(@JsonProperty(value = "Status", required = true) StatusJson status) {
        this.status = status;
    }

    public BookmarkBulkStatusJson.StatusJson getStatus() {
        return status;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class StatusJson {
        private final int mBulkStatus;
        private final List<String> mErrorId;
        private final int mStatus;
        private final String mMessage;

        /**
         * ErrorId is the only optional key, so Jackson passes null for it when it is absent.
         */
        @JsonCreator
        public StatusJson(
                @JsonProperty(value = "BulkStatus", required = true) int bulkStatus,
                @JsonProperty(value = "ErrorId") List<String> errorId,
                @JsonProperty(value = "Status", required = true) int status,
                @JsonProperty(value = "Message", required = true) String message) {
            mBulkStatus = bulkStatus;
            // Putting a fresh empty list in place of null means getErrorId never returns null. For
            // example, a reply without ErrorId gives a list of size 0, which callers can iterate
            // without a check.
            mErrorId = errorId == null ? new ArrayList<>() : errorId;
            mStatus = status;
            mMessage = message;
        }

        public int getBulkStatus() {
            return mBulkStatus;
        }

        /**
         * Returns the stored list itself, not a copy, so a caller that changes it also changes
         * this object.
         */
        public List<String> getErrorId() {
            return mErrorId;
        }

        public String getMessage() {
            return mMessage;
        }

        public int getStatus() {
            return mStatus;
        }
    }
}
