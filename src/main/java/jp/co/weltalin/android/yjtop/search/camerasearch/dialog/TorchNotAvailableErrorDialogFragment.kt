/*
 * Shows a one-button alert whose message says the flash is not supported. It reuses the file
 * compression error title string as its title.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import jp.co.weltalin.android.yjtop.R

class TorchNotAvailableErrorDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return context?.let {
            AlertDialog.Builder(it)
                .setTitle(R.string.camera_search_file_compression_error_title)
                .setMessage(R.string.camera_flash_not_supported_title)
                .setPositiveButton(R.string.camera_search_error_action_close, this::dismissDialog)
                .create()
        } ?: super.onCreateDialog(savedInstanceState)
    }

    /**
     * These three overrides only call the superclass, so cancel, resume and dismiss behave as in
     * DialogFragment.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    /**
     * Used as the button listener. Dismissing the dialog also ends the fragment through
     * DialogFragment's own dismiss handling.
     */
    private fun dismissDialog(dialog: DialogInterface, id: Int) = dialog.dismiss()
}
