package jp.co.weltalin.yconnect.sso

import java.io.Serializable

/**
 * ID削除画面でログインをブロックする際のダイアログ表示用データ
 * @param title ダイアログタイトル
 * @param message ダイアログメッセージ
 * @param positiveButtonTitle ダイアログOKボタンのタイトル
 * @param negativeButtonTitle ダイアログNGボタンのタイトル
 */
data class DeleteIdBlockLoginDialogInfo(
    val title: String?,
    val message: String,
    val positiveButtonTitle: String?,
    val negativeButtonTitle: String?
) : Serializable {
    /**
     * A null positiveButtonTitle shows as "OK".
     */
    companion object {
        /**
         * Key for the Intent extra that DeleteIdActivity reads as Serializable.
         */
        const val EXTRA_KEY = "DELETE_ID_BLOCK_LOGIN_DIALOG_INFO"
    }
}
