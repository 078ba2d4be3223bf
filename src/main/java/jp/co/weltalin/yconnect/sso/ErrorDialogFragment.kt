/*
 * Shows a configurable alert dialog and reports cancel, positive and negative choices back to the
 * context it is attached to. show() packs an ErrorDialogConfig into the fragment's arguments and
 * adds the fragment through a transaction. onCreate reads the config back, and onCreateDialog
 * builds the AlertDialog from it. onAttach picks the listener, falling back to a no-op one, so the
 * callbacks in onCancel and the button handlers rely on onAttach having run first.
 */
package jp.co.weltalin.yconnect.sso

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import kotlinx.parcelize.Parcelize
import java.lang.ref.WeakReference

/**
 * 汎用のAlertDialog表示用Fragment
 *
 * @please pass the parameters through ErrorDialogFragment.show() call.
 */
class ErrorDialogFragment : DialogFragment() {

    /**
     * Assigned in onAttach. The WeakReference does not keep the context reachable, so get() may
     * return null, and every caller uses ?. to skip the callback in that case.
     */
    private lateinit var listener: WeakReference<Listener>
    /**
     * lateinit, set in onCreate. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var errorDialogConfig: ErrorDialogConfig

    companion object {

        /**
         * ErrorDialogFragmentを表示するメソッド
         *
         * @param fragmentManager フラグメントマネージャー
         * @param tag ダイアログを識別するtag
         * @param errorDialogConfig ErrorDialogFragmentで表示する設定値
         */
        fun show(fragmentManager: FragmentManager, tag: String, errorDialogConfig: ErrorDialogConfig) {
            // The config travels in the arguments Bundle, which the framework restores when it
            // recreates the fragment. The key must match the one read in onCreate.
            val fragment = ErrorDialogFragment().apply {
                val bundle = Bundle()
                bundle.putParcelable(
                    "ERROR_DIALOG_CONFIG_KEY",
                    errorDialogConfig
                )
                arguments = bundle
            }
            fragmentManager.beginTransaction().run {
                // Added without a container, so the fragment appears only as a dialog. commit() is
                // asynchronous, so the dialog shows once the transaction runs.
                add(fragment, tag)
                commit()
            }
        }
    }

    /**
     * Each callback has an empty default body, so an implementer overrides only the events it
     * cares about.
     */
    interface Listener {
        fun onDialogCancelled(errorDialogFragment: ErrorDialogFragment) {}
        fun onPositiveClicked(errorDialogFragment: ErrorDialogFragment) {}
        fun onNegativeClicked(errorDialogFragment: ErrorDialogFragment) {}
    }

    /**
     * No-op listener for a context that does not implement Listener.
     */
    private class DefaultListener : Listener

    /**
     * DialogFragmentで表示する設定値を保持するクラス
     *
     * @param requestCode リクエストコード
     * @param message ErrorDialogFragmentで表示したいメッセージ
     * @param title ErrorDialogFragmentで表示したいタイトル
     * @param positiveButtonText ポジティブボタンに表示したい文字列、デフォルトはOK
     * @param negativeButtonText ネガティブボタンに表示したい文字列、デフォルトはnull(ボタン非表示)
     */
    @Parcelize
    data class ErrorDialogConfig(
        val requestCode: Int,
        val message: String,
        val title: String? = null,
        val positiveButtonText: String = "OK",
        val negativeButtonText: String? = null
    ) : Parcelable

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // ContextがListenerを実装していない場合は何もしないListenerを使う
        runCatching {
            // The cast throws ClassCastException when the context is not a Listener, and
            // runCatching turns that into the fallback below.
            listener = WeakReference(context as Listener)
        }.onFailure {
            listener = WeakReference(DefaultListener())
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Fired only when the dialog is cancelled, for example by back press. Button clicks
        // dismiss the dialog instead and do not reach here.
        listener.get()?.onDialogCancelled(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws when the fragment was created without the arguments that show() sets.
        errorDialogConfig = arguments?.getParcelable<ErrorDialogConfig>("ERROR_DIALOG_CONFIG_KEY")
            ?: throw IllegalStateException("ErrorDialogConfig can not be null")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = activity ?: throw IllegalStateException("Activity can be null")
        val builder = AlertDialog.Builder(context)
        builder.setTitle(errorDialogConfig.title)
        builder.setMessage(errorDialogConfig.message)
        // The positive button is always added, with "OK" as the text unless the config gives
        // another.
        builder.setPositiveButton(errorDialogConfig.positiveButtonText) { _, _ ->
            listener.get()?.onPositiveClicked(this)
            // dismissAllowingStateLoss dismisses even after the host's state has been saved, where
            // a plain dismiss would throw.
            dismissAllowingStateLoss()
        }
        // A negative button appears only when negativeButtonText is non-null; with the default of
        // null the dialog has one button.
        errorDialogConfig.negativeButtonText?.let { text ->
            builder.setNegativeButton(text) { _, _ ->
                listener.get()?.onNegativeClicked(this)
                dismissAllowingStateLoss()
            }
        }
        return builder.create()
    }
}
