/*
 * Shows a notice dialog with a single OK button whose message comes from a string resource. show
 * resolves the text, stores it in the arguments bundle and onCreateDialog reads it back under
 * KEY_MESSAGE.
 */
package jp.co.weltalin.android.weather.feature.common.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import jp.co.weltalin.android.weather.feature.common.R

class NoticeDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The message is stored as resolved text rather than a resource id, and a missing value
        // gives an empty message.
        val message = requireArguments().getString(KEY_MESSAGE)
        return AlertDialog.Builder(requireContext())
            .setMessage(message ?: "")
            .setPositiveButton(R.string.ok, null)
            .create()
    }

    companion object {
        private const val TAG = "NoticeDialog"
        private const val KEY_MESSAGE = "KEY_MESSAGE"

        fun show(activity: FragmentActivity, @StringRes message: Int) {
            val fragmentManager: FragmentManager = activity.supportFragmentManager
            // showNow after the state is saved would throw, so the request is dropped.
            if (fragmentManager.isStateSaved) {
                return
            }

            // A fragment already tagged TAG blocks a second dialog, so repeated calls show at most
            // one.
            val cache = fragmentManager.findFragmentByTag(TAG)
            if (cache != null) {
                return
            }

            NoticeDialog().apply {
                arguments = bundleOf(KEY_MESSAGE to activity.getString(message))
            }.showNow(fragmentManager, TAG)
        }
    }
}
