/*
 * Tells the user there is no camera and finishes the host activity when the dialog goes away,
 * whether through the button or a cancel.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import jp.co.weltalin.android.yjtop.R

class NoCameraDialogFragment : DialogFragment() {
    /**
     * A cancel also leads to onDismiss, so both overrides can request finish.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        dialog.cancel()
        activity?.finish()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dialog.cancel()
        activity?.finish()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without a context a plain superclass dialog is returned, with no title or button.
        val context = context ?: return super.onCreateDialog(savedInstanceState)
        return AlertDialog.Builder(context)
            .setTitle(R.string.permission_error_no_camera_dialog_title)
            .setPositiveButton(R.string.camera_search_error_action_close, this::dismissDialog)
            .create()
    }

    private fun dismissDialog(dialog: DialogInterface, id: Int) = dialog.dismiss()
}
