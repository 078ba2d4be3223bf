/*
 * Holds the parsed reply to a bulk bookmark request. Jackson builds the outer object from the
 * "Status" key and the nested StatusJson from four keys. Every key is marked required, so a reply
 * that lacks one fails to parse, while keys not listed here are skipped.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookmarkBulkResultJson {
    public final StatusJson status;

    /**
     * The required flag only checks that the key exists, so an explicit "Status": null still
     * reaches this constructor and is stored as null.
     */
    @JsonCreator
    public BookmarkBulkResultJson(@JsonProperty(value = "Status", required = true) StatusJson status) {
        this.status = status;
    }

    public StatusJson getStatus() {
        return status;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class StatusJson {
        private final String mBulkId;
        private final List<String> mErrorId;
        private final int mStatus;
        private final String mMessage;

        /**
         * ErrorId is required here, unlike in BookmarkBulkStatusJson, and gets no empty-list
         * default, so getErrorId returns whatever Jackson built for that key.
         */
        @JsonCreator
        public StatusJson(
                @JsonProperty(value = "BulkId", required = true) String bulkId,
                @JsonProperty(value = "ErrorId", required = true) List<String> errorId,
                @JsonProperty(value = "Status", required = true) int status,
                @JsonProperty(value = "Message", required = true) String message) {
            mBulkId = bulkId;
            mErrorId = errorId;
            mStatus = status;
            mMessage = message;
        }

        public String getBulkId() {
            return mBulkId;
        }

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
