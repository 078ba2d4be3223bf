/*
 * Defines the three theme choices that the consent UI can be set to.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk.ui.theme

/**
 * 同意管理UIで利用するテーマデータの設定補助データを保有するクラス
 */
enum class PrivacyPolicyAgreementThemeEnum {
    /** 端末設定によるテーマ */
    SYSTEM,

    /** ライトテーマ */
    LIGHT,

    /** ダークテーマ */
    DARK;

    /**
     * getDefault always yields SYSTEM, the choice that follows the device setting.
     */
    companion object {
        // デフォルトテーマ設定値
        private val defaultTheme: PrivacyPolicyAgreementThemeEnum = SYSTEM

        /**
         * デフォルトのテーマ設定値を取得
         */
        fun getDefault(): PrivacyPolicyAgreementThemeEnum = defaultTheme
    }
}
