/*
 * Wraps a login failure as a checked exception with an error code and a message; the message also
 * goes to Exception, so getMessage returns it.
 */
package jp.co.weltalin.yconnect.sso;

/**
 * ログイン時の例外クラス
 */
public class YJLoginException extends Exception {

    /**
     * エラーコード
     */
    private String errorCode;

    /**
     * エラーメッセージ
     */
    private String errorMessage;

    /**
     * コンストラクタ
     */
    public YJLoginException(String errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * エラーコード取得
     * @return エラーコード
     */
    public String getErrorCode() {
        return errorCode;
    }
}
