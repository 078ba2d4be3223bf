/*
 * Base for the review dialogs. It builds a dialog with no title, a transparent background and no
 * cancel, closes it whenever the host pauses, and lets subclasses record that the review prompt
 * should stop appearing. The companion gives every subclass the same tag, so a FragmentManager
 * holds at most one review dialog: isShowing reports any of them, and show replaces whichever one
 * is present.
 */
package jp.co.weltalin.android.yjtop.review

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

abstract class BaseDialogFragment : DialogFragment() {

    companion object {

        /**
         * The tag comes from this base class, not from the subclass, which is what makes it shared
         * by all review dialogs.
         */
        private val TAG = BaseDialogFragment::class.java.simpleName

        @JvmStatic
        val fragmentTag: String get() = TAG

        fun isShowing(manager: FragmentManager): Boolean = manager.findFragmentByTag(fragmentTag) != null

        fun show(manager: FragmentManager, fragment: BaseDialogFragment) {
            // All review dialogs share one tag, so an already shown one is removed first
            manager.findFragmentByTag(fragmentTag)?.also { manager.beginTransaction().remove(it).commit() }
            manager.beginTransaction().add(fragment, fragmentTag).commit()
        }
    }

    protected fun suppressReviewPrompt() {
        DomainRegistry.getInstance().preferenceRepositories.review().setSuppressed(true)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireActivity()).apply {
            window?.run {
                // The title feature is requested right after construction, before any content is
                // set on the dialog.
                requestFeature(Window.FEATURE_NO_TITLE)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            // This sets the fragment's cancelable flag, so back presses and outside touches do not
            // close the dialog; only the buttons and onPause do.
            this@BaseDialogFragment.setCancelable(false)
        }
    }

    override fun onPause() {
        super.onPause()
        // Any pause closes the dialog, so it is not there when the host returns; the state-loss
        // variant lets this commit even if the host's state is already saved.
        dismissAllowingStateLoss()
    }
}
