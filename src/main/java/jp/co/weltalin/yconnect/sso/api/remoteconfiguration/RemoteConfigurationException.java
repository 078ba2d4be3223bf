package jp.co.weltalin.yconnect.sso.api.remoteconfiguration;

/**
 * リモートコンフィグ取得時に発生する例外
 */
public class RemoteConfigurationException extends Exception {
    /** エラータイプ文字列 */
    private String error;
    /** エラー説明文字列 */
    private String errorDescription;

    /**
     * コンストラクタ
     * @param error エラータイプ文字列
     * @param errorDescription エラーの説明文字列
     */
    RemoteConfigurationException(String error, String errorDescription) {
        // Package-private, so only classes in this package create it. The description also becomes
        // the exception message.
        super(errorDescription);
        this.error = error;
        this.errorDescription = errorDescription;
    }
}
