/*
 * Serializable checked error that carries a status code, an error code, a message, a detail and a
 * client-facing message. Four bare checked exception types are nested inside it.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;

public class BookmarkError extends Exception implements Serializable {

    private static final long serialVersionUID = 7286251888845159098L;

    private final int mCode;
    private final int mErrorCode;
    private final String mDetail;
    private final String mMessage;
    private final String mClientErrorMessage;


    public BookmarkError(int code, int errorCode, String message, String detail, String clientErrorMessage) {
        mCode = code;
        mErrorCode = errorCode;
        mMessage = message;
        mDetail = detail;
        mClientErrorMessage = clientErrorMessage;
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

    /**
     * Package-private, so only code in this package can read the error code.
     */
    int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Returns the stored message instead of the one held by Exception, which stays unset because
     * the constructor never passes a message to super.
     */
    @Override
    public String getMessage() {
        return mMessage;
    }

    public static class NetworkConnectionException extends Exception {

        public NetworkConnectionException() {
        }

        public NetworkConnectionException(String detailMessage) {
            super(detailMessage);
        }

    }

    /**
     * The nested types have no fields, so callers can tell these cases apart only by their type.
     */
    public static class AlreadyRequestedException extends Exception {

    }

    public static class HttpNotFoundException extends Exception {

    }

    public static class UnregisteredUserException extends Exception {

    }

}
