/*
 * Maps a bookmark-create response with top-level Status and Result objects into immutable holders;
 * unknown keys are ignored at every level.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookmarkCreateResultJson {
    /**
     * Public final fields that the getters below also return, so both routes reach the same
     * references.
     */
    public final ResultJson result;
    public final StatusJson status;

    /**
     * Jackson builds the object through this constructor, and both Status and Result are marked
     * required.
     */
    @JsonCreator
    public BookmarkCreateResultJson(
            @JsonProperty(value = "Status", required = true) StatusJson status,
            @JsonProperty(value = "Result", required = true) ResultJson result) {
        this.status = status;
        this.result = result;
    }

    public ResultJson getResult() {
        return this.result;
    }

    public StatusJson getStatus() {
        return this.status;
    }

    /**
     * Neither KeepId nor IsFolder is marked required, unlike the fields of StatusJson.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultJson {
        private final long mKeepId;
        private final boolean mIsFolder;

        @JsonCreator
        public ResultJson(@JsonProperty("KeepId") long keepId, @JsonProperty("IsFolder") boolean isFolder) {
            this.mKeepId = keepId;
            this.mIsFolder = isFolder;
        }

        public long getKeepId() {
            return this.mKeepId;
        }

        public boolean isFolder() {
            return this.mIsFolder;
        }
    }

    /**
     * Nested status object with its own required integer Status and string Message, read from the
     * outer Status key.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class StatusJson {
        private final String mMessage;
        private final int mStatus;

        @JsonCreator
        public StatusJson(@JsonProperty(value = "Status", required = true) int status,
                @JsonProperty(value = "Message", required = true) String message) {
            this.mStatus = status;
            this.mMessage = message;
        }

        public String getMessage() {
            return this.mMessage;
        }

        public int getStatus() {
            return this.mStatus;
        }
    }
}
