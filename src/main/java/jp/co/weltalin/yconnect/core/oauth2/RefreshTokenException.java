/*
 * Carries the error, description and optional code of a failed token refresh as an IOException,
 * and sorts them into cases by comparing the stored strings with fixed literals.
 * requiresReauthentication combines the invalid-grant, expired-ID-token and authentication-error
 * checks. The description is also handed to the superclass, so getMessage and getErrorDescription
 * return the same text.
 */
package jp.co.weltalin.yconnect.core.oauth2;

import java.io.IOException;

/**
 * リフレッシュトークン処理の例外クラスです。
 */
public class RefreshTokenException extends IOException {
    private static final long serialVersionUID = 1L;
    /**
     * Fields start as empty strings, so the checks and toString see "" rather than null for any
     * field a constructor doesn't set; the two-argument constructor leaves errorCode empty.
     */
    private String error = "";
    private String errorDescription = "";
    private String errorCode = "";

    /**
     * コンストラクタ
     * @param error 一意のエラー文字列
     * @param errorDescription エラーの説明
     */
    public RefreshTokenException(String error, String errorDescription) {
        super(errorDescription);
        this.error = error;
        this.errorDescription = errorDescription;
    }

    /**
     * コンストラクタ
     *
     * @param error 一意のエラー文字列
     * @param errorDescription エラー説明
     * @param errorCode エラーコード
     */
    public RefreshTokenException(String error, String errorDescription, String errorCode) {
        super(errorDescription);
        this.error = error;
        this.errorDescription = errorDescription;
        this.errorCode = errorCode;
    }

    /**
     * エラータイプが認証エラーか否かを判定します。
     * @return エラータイプが認証エラーの場合はtrue
     */
    private boolean isAuthenticationError() {
        // The literal is the receiver of equals, so a null error gives false instead of throwing.
        return ("authentication_error".equals(this.error));
    }

    /**
     * エラータイプがIDトークンの期限切れか否か
     * @return エラータイプがIDトークンの期限切れの場合はtrue
     */
    public boolean isExpiredIdToken() {
        return ("expired_idToken".equals(this.error));
    }

    /**
     * OAuthエラーコードがinvalid_grant、またはエラーコードが104か否かを判定します。<br>
     * invalid_grantは, リフレッシュトークンが無効であることを表します。
     * @return OAuthエラーコードがinvalid_grant、またはエラーコードが104の場合はtrue
     */
    public boolean isInvalidGrant() {
        // Either field is enough: error "server_error" with code "104" still counts. An empty
        // code, as the two-argument constructor leaves it, can only match through error.
        return ("invalid_grant".equals(this.error) ||
                "104".equals(this.errorCode));
    }

    /**
     * エラータイプを取得します。
     * @return エラータイプ
     */
    public String getError() {
        return error;
    }

    /**
     * エラー説明文を取得します。
     * @return エラー説明文
     */
    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * 再認証が必要か否かを判定します。
     * @return 再認証が必要な場合はtrue, 不要な場合はfalse
     */
    public boolean requiresReauthentication() {
        // True if any one of the three checks matches.
        return (isInvalidGrant() || isExpiredIdToken() || isAuthenticationError());
    }

    /**
     * このインスタンスを文字列表現にして返却します。
     * @return このインスタンスの文字列表現
     */
    @Override
    public String toString() {
        // With the two-argument constructor the code part prints empty, e.g. "error: invalid_grant
        // error_description: x (RefreshTokenException) error_code: ".
        return "error: " + error + " error_description: " + errorDescription + " ("
                + RefreshTokenException.class.getSimpleName()
                + ") error_code: " + errorCode;
    }
}
