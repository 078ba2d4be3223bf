/*
 * Reports a failed ID token check as a checked exception that holds an error type and a
 * description; the description is also used as the exception message.
 */
package jp.co.weltalin.yconnect.core.oidc.idtoken;

/**
 * IDトークン検証時の例外
 */
public class IdTokenException extends Exception {
    private static final long serialVersionUID = 1L;
    /**
     * These stay empty with the no-argument constructor, which also leaves getMessage null.
     */
    private String error = "";
    private String errorDescription = "";

    /**
     * デフォルトコンストラクタ
     */
    public IdTokenException() {
    }

    /**
     * エラータイプを取得します。
     * @return エラータイプ
     */
    public String getError() {
        return error;
    }

    /**
     * エラー説明文字列を取得します。
     * @return エラー説明文字列
     */
    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * このインスタンスを文字列表現にして返却します。
     * @return このインスタンスの文字列表現
     */
    @Override
    public String toString() {
        // Appends the class's simple name in parentheses, e.g. "error: e error_description: d
        // (IdTokenException)".
        return "error: " + error + " error_description: " + errorDescription +
                " (" + IdTokenException.class.getSimpleName() + ")";
    }

    /**
     * コンストラクタ
     * @param error エラータイプ文字列
     * @param errorDescription エラーの説明文字列
     */
    public IdTokenException(String error, String errorDescription) {
        super(errorDescription);
        this.error = error;
        this.errorDescription = errorDescription;
    }
}
