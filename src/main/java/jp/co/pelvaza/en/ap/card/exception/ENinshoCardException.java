/*
 * Unchecked exception for card errors that holds a status code, numeric error code, detail and
 * message, copied either from an ENinshoCardExceptionType value or from four raw values.
 */
package jp.co.pelvaza.en.ap.card.exception;

public class ENinshoCardException extends RuntimeException {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    private final String statusCode;

    private final int errorCode;

    private final String detail;

    private final String message;

    public ENinshoCardException(final ENinshoCardExceptionType ecnum) {
        this.statusCode = ecnum.getStatusCode();
        this.errorCode = ecnum.getErrorCode();
        this.detail = ecnum.getDetail();
        this.message = ecnum.getMsg();
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * No constructor passes a message to the superclass, so this override is the only way
     * getMessage returns the stored text.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public ENinshoCardException(final String statusCode, final int errorCode, final String detail, final String message) {
        this.statusCode = statusCode;
        this.errorCode = errorCode;
        this.detail = detail;
        this.message = message;
    }
}
