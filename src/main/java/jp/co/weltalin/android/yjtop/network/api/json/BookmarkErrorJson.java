/*
 * Reads an error payload whose single required Error object holds two codes and three messages,
 * each kept unchanged behind a getter.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

public class BookmarkErrorJson {
    private final ErrorJson mErrorJson;

    public BookmarkErrorJson(@JsonProperty(value = "Error", required = true) ErrorJson errorJson) {
        this.mErrorJson = errorJson;
    }

    public ErrorJson getError() {
        return mErrorJson;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ErrorJson {
        private final String mMessage;
        private final String mClientErrorMessage;
        private final int mCode;
        private final String mDetail;
        private final int mErrorCode;

        /**
         * Code, Message, Detail and ClientErrorMessage are required; ErrorCode alone is optional,
         * and it is stored separately from Code.
         */
        @JsonCreator
        public ErrorJson(@JsonProperty(value = "Code", required = true) int code, 
                @JsonProperty("ErrorCode") int errorCode, 
                @JsonProperty(value = "Message", required = true) String message,
                @JsonProperty(value = "Detail", required = true) String detail, 
                @JsonProperty(value = "ClientErrorMessage", required = true) String clientErrorMessage) {
            this.mCode = code;
            this.mMessage = message;
            this.mDetail = detail;
            this.mErrorCode = errorCode;
            this.mClientErrorMessage = clientErrorMessage;
        }

        public String getClientErrorMessage() {
            return mClientErrorMessage;
        }

        public int getCode() {
            return mCode;
        }

        public String getDetail() {
            return mDetail;
        }

        public int getErrorCode() {
            return mErrorCode;
        }

        public String getMessage() {
            return mMessage;
        }
    }
}
