/*
 * Shows a file compression error alert and reports its closing through the fragment result API.
 * registerCloseListener first registers the listener on the caller's FragmentManager and then
 * shows the dialog on it, so the result that onDismiss posts on parentFragmentManager reaches that
 * listener. The logger takes its screen from a ScreenProvider host in onCreateDialog and records a
 * view on each resume and a close click on each dismissal.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.search.camerasearch.CameraSearchViewModelFactory
import jp.co.weltalin.android.yjtop.search.camerasearch.DefaultCameraSearchViewModelFactory
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider

class FileCompressionErrorDialogFragment : DialogFragment() {

    private val provider: CameraSearchViewModelFactory = DefaultCameraSearchViewModelFactory()
    private val logger = provider.serviceLogger()

    /**
     * With no context the superclass dialog is used and the logger is not bound.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The screen context comes from a ScreenProvider host when the dialog is built, before
        // onResume logs the view.
        return context?.let {
            (it as? ScreenProvider<*>)?.let { provider ->
                logger.bind(provider)
            }
            AlertDialog.Builder(it)
                .setTitle(R.string.camera_search_file_compression_error_title)
                .setMessage(R.string.camera_search_file_compression_error_message)
                .setPositiveButton(R.string.camera_search_error_action_close, this::dismissDialog)
                .create()
        } ?: super.onCreateDialog(savedInstanceState)
    }

    /**
     * Every close path ends here, so the close click and the result are sent whether the user taps
     * the button or cancels.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        logger.logClick(logger.screen.clickLogs().close())
        parentFragmentManager.setFragmentResult(REQUEST_KEY, bundleOf(RESULT to true))
    }

    override fun onResume() {
        super.onResume()
        // Logs again on each return to the foreground, not only on first display.
        logger.logView(logger.screen.viewLogs().fileCompressionError())
    }

    private fun dismissDialog(dialog: DialogInterface, id: Int) = dialog.dismiss()

    companion object {
        // This string matches CameraSearchErrorDialogFragment's key, so on one FragmentManager the
        // results and listeners of the two dialogs share one slot.
        private const val REQUEST_KEY = "with_action"
        private const val RESULT = "result"
        private fun handleResult(
            function: () -> Unit,
            fragmentManager: FragmentManager,
            requestKey: String,
            result: Bundle
        ) {
            // A missing entry reads as false and skips function, though the cleanup still runs.
            if (result.getBoolean(RESULT)) {
                function()
            }
            // One-shot: drop the stored result and the listener after delivery
            fragmentManager.clearFragmentResult(REQUEST_KEY)
            fragmentManager.clearFragmentResultListener(REQUEST_KEY)
        }

        fun registerCloseListener(
            fragmentManager: FragmentManager,
            lifecycleOwner: LifecycleOwner,
            onClose: () -> Unit
        ) {

            // The listener is tied to lifecycleOwner: delivery waits until the owner is at least
            // started, and the listener is removed when the owner is destroyed.
            fragmentManager.setFragmentResultListener(
                REQUEST_KEY,
                lifecycleOwner
            ) { requestKey, result -> handleResult(onClose, fragmentManager, requestKey, result) }
            FileCompressionErrorDialogFragment().show(fragmentManager, FileCompressionErrorDialogFragment::class.java.canonicalName)
        }
    }
}
