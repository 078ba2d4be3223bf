/*
 * Gives each environment its agreement API base URL, a flag for the development API, and its
 * config-contents base URL.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk.constant

/**
 * 対象環境を表す列挙型。
 */
enum class PrivacyPolicyAgreementEnv {
    /** 開発環境 */
    DEV,
    /** 検証環境 */
    STG,
    /** 本番環境 */
    PROD;

    val ppaUrl: String
        get() = when (this) {
            DEV -> "https://ppa-dev.yahooapis.jp"
            STG, PROD -> "https://ppa.yahooapis.jp"
        }

    /**
     * True only for DEV, the one environment whose ppaUrl is the development host.
     */
    val accessDevPpa: Boolean
        get() = when (this) {
            DEV -> true
            STG, PROD -> false
        }

    val configContentsUrl: String
        get() = when (this) {
            // STG shares DEV's contents host but uses PROD's API host.
            DEV, STG -> "https://test-s.yimg.jp/images/privacy-policy-consent/"
            PROD -> "https://s.yimg.jp/images/privacy-policy-consent/"
        }
}
