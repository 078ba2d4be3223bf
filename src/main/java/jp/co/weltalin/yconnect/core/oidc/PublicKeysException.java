package jp.co.weltalin.yconnect.core.oidc;

/**
 * 公開鍵取得時に発生する例外
 */
public class PublicKeysException extends Exception{
    /** エラータイプ文字列 */
    private String error;
    /** エラー説明文字列 */
    private String errorDescription;

    /**
     * コンストラクタ
     * @param error エラータイプ文字列
     * @param errorDescription エラーの説明文字列
     */
    PublicKeysException(String error, String errorDescription) {
        // Package-private, so only classes in this package create it. The description also becomes
        // the exception message.
        super(errorDescription);
        this.error = error;
        this.errorDescription = errorDescription;
    }

    /**
     * このインスタンスを文字列表現にして返却します。
     * @return このインスタンスの文字列表現
     */
    @Override
    public String toString() {
        return "error: " + error + " error_description: " + errorDescription;
    }
}
