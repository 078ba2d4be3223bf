package jp.co.weltalin.android.yjtop.search.camerasearch.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import jp.co.weltalin.android.yjtop.R

/**
 * Code outside the class creates this dialog through show() in the companion object; the no-arg
 * constructor is public so the framework can recreate the fragment on restore.
 */
class CameraFeatureErrorDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // When the fragment has no context, the default DialogFragment dialog is returned instead
        // of the alert.
        return context?.let {
            AlertDialog.Builder(it)
                .setTitle(R.string.camera_feature_error_title)
                .setMessage(R.string.camera_feature_error_message)
                .setPositiveButton(R.string.camera_search_error_action_close, this::dismissDialog)
                .create()
        } ?: super.onCreateDialog(savedInstanceState)
    }

    private fun dismissDialog(dialog: DialogInterface, id: Int) = dialog.dismiss()

    companion object {

        fun show(fragmentManager: FragmentManager) {
            // The canonical class name is used as the tag, so findFragmentByTag can look the
            // dialog up under that name.
            CameraFeatureErrorDialogFragment().show(fragmentManager, CameraFeatureErrorDialogFragment::class.java.canonicalName)
        }
    }
}
