package jp.co.weltalin.android.ads.feedback

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import jp.co.weltalin.android.ads.R
import jp.co.weltalin.android.ads.data.FeedbackEnqueteData
import jp.co.weltalin.android.ads.feedback.listener.BlockPopupCallback
import jp.co.weltalin.android.ads.feedback.listener.CloseCallback
import jp.co.weltalin.android.ads.feedback.listener.EnqueteAnswerCallback

/*
 * The feedback popup's pages. Each is a dialog over the popup activity; the activity swaps them as
 * the user's choices and the server's answers move its states. Dark theme and compact size only
 * change the look.
 */

private fun DialogFragment.builder(isDarkTheme: Boolean): AlertDialog.Builder =
    AlertDialog.Builder(requireContext(), if (isDarkTheme) androidx.appcompat.R.style.Theme_AppCompat_Dialog_Alert else androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert)

/** Shown while the login status is asked. */
class LoadingDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        return builder(false).setView(ProgressBar(requireContext())).create()
    }
}

/** Block page (logged-in users): hide this ad, give an opinion, ad settings, or cancel. */
class BlockDialog(
    private val isDarkTheme: Boolean,
    private val isCompact: Boolean,
    private val callback: BlockPopupCallback
) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        return builder(isDarkTheme)
            .setTitle(R.string.ads_feedback_block_title)
            .setItems(arrayOf(getString(R.string.ads_feedback_block_hide), getString(R.string.ads_feedback_block_opinion))) { _, which ->
                if (which == 0) callback.onHidden() else callback.onOpinion()
            }
            .setNeutralButton(R.string.ads_feedback_setting) { _, _ -> callback.onSetting() }
            .setNegativeButton(R.string.ads_feedback_cancel) { _, _ -> callback.onCancel() }
            .create()
    }
}

/** Survey page: why the ad is unwanted (one of the delivered items), ad settings, or cancel. */
class EnqueteDialog(
    private val items: List<FeedbackEnqueteData>,
    private val isLogin: Boolean,
    private val isDarkTheme: Boolean,
    private val isCompact: Boolean,
    private val callback: EnqueteAnswerCallback
) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        return builder(isDarkTheme)
            .setTitle(R.string.ads_feedback_enquete_title)
            .setItems(items.map { it.text.orEmpty() }.toTypedArray()) { _, which -> callback.onAnswer(which) }
            .setNeutralButton(R.string.ads_feedback_setting) { _, _ -> callback.onSetting() }
            .setNegativeButton(R.string.ads_feedback_cancel) { _, _ -> callback.onCancel() }
            .create()
    }
}

/** Error page; after a successful hide it says the ad is hidden though the rest failed. */
class ErrorDialog(
    private val isDarkTheme: Boolean,
    private val isHidden: Boolean,
    private val isCompact: Boolean,
    private val callback: CloseCallback
) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        return builder(isDarkTheme)
            .setMessage(if (isHidden) R.string.ads_feedback_error_hidden else R.string.ads_feedback_error)
            .setPositiveButton(R.string.ads_feedback_close) { _, _ -> callback.onClose() }
            .create()
    }
}
