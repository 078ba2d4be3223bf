/*
 * Shows a progress dialog whose message is stored in the fragment's arguments by show.
 * onCreateDialog reads the message back with requireArguments, so the fragment has to be made
 * through show. The dialog cannot be cancelled by the user and closes only through dismiss, which
 * finds it by its tag and does nothing if that tag is not found.
 */
package jp.co.weltalin.android.yjtop.setting

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** A progress dialog with a message, shown while a setting is sent; it closes only when dismissed. */
class ProgressDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Stops back presses and outside touches from closing the dialog.
        isCancelable = false
        return AlertDialog.Builder(requireContext()).setMessage(requireArguments().getString(KEY_MESSAGE)).create()
    }

    companion object {
        private const val KEY_MESSAGE = "message"

        @JvmStatic
        fun show(manager: FragmentManager, tag: String, message: String) {
            ProgressDialogFragment().apply { arguments = Bundle().apply { putString(KEY_MESSAGE, message) } }.show(manager, tag)
        }

        @JvmStatic
        fun dismiss(manager: FragmentManager, tag: String) {
            (manager.findFragmentByTag(tag) as? DialogFragment)?.dismissAllowingStateLoss()
        }

        /**
         * These two skip the call when the manager is null.
         */
        @JvmStatic
        fun showDialog(manager: FragmentManager?, tag: String, message: String) {
            manager?.let { show(it, tag, message) }
        }

        @JvmStatic
        fun dismissDialog(manager: FragmentManager?, tag: String) {
            manager?.let { dismiss(it, tag) }
        }
    }
}
