/*
 * Shows the FIDO screens' error dialogs through ErrorDialogFragment, each with a fixed Japanese
 * title and message and an OK button. The host tells the answers apart by the tag and requestCode
 * it passes in.
 */
package jp.co.weltalin.yconnect.sso.fido

import androidx.fragment.app.FragmentManager
import jp.co.weltalin.yconnect.sso.ErrorDialogFragment

/** The FIDO screens' error dialogs; [requestCode] tells the host which one was answered. */
object FidoDialogHelper {
    /**
     * ErrorDialogConfig takes the message before the title. A null negative gives a dialog with
     * only the OK button.
     */
    private fun show(fm: FragmentManager, tag: String, requestCode: Int, title: String, message: String, negative: String? = null) {
        ErrorDialogFragment.show(fm, tag, ErrorDialogFragment.ErrorDialogConfig(requestCode, message, title, "OK", negative))
    }

    /**
     * Only this dialog and the missing-biometrics prompt add a second button.
     */
    fun showErrorDialog(fm: FragmentManager, tag: String, requestCode: Int) =
        show(fm, tag, requestCode, "エラー", "生体認証を利用できませんでした。時間をおいて再度お試しください。", "ヘルプ")

    fun showTimeoutDialog(fm: FragmentManager, tag: String, requestCode: Int) =
        show(fm, tag, requestCode, "タイムアウト", "一定時間操作がなかったため、生体認証を中断しました。")

    fun showActivityDestroyedDialog(fm: FragmentManager, tag: String, requestCode: Int) =
        show(fm, tag, requestCode, "エラー", "生体認証が中断されました。もう一度お試しください。")

    fun showNotAvailableDialog(fm: FragmentManager, tag: String, requestCode: Int) =
        show(fm, tag, requestCode, "生体認証を利用できません", "この端末では生体認証を利用できません。")

    fun showRegisteredLimitDialog(fm: FragmentManager, tag: String, requestCode: Int) =
        show(fm, tag, requestCode, "登録できません", "登録できる端末の上限に達しています。不要な端末の登録を解除してください。")

    /**
     * The second button here is a cancel choice.
     */
    fun showNoBiometricsPrompt(fm: FragmentManager, tag: String, requestCode: Int) =
        show(fm, tag, requestCode, "生体認証が未設定です", "端末の設定で生体認証を登録してから、もう一度お試しください。", "キャンセル")

    fun showPlatformNotSupported(fm: FragmentManager, tag: String, requestCode: Int) =
        show(fm, tag, requestCode, "生体認証を利用できません", "この端末は生体認証に対応していません。")
}
