/*
 * Shows a one-button camera search error alert and tells a caller through the fragment result API
 * when it closes. registerCloseListener sets a listener on the given FragmentManager and then
 * shows a new dialog on that same manager, so the result that onDismiss posts on
 * parentFragmentManager reaches that listener. While open, the dialog logs a view on each resume
 * and a close click on each dismissal, using a logger whose screen comes from a ScreenProvider
 * host.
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

class CameraSearchErrorDialogFragment : DialogFragment() {

    private val provider: CameraSearchViewModelFactory = DefaultCameraSearchViewModelFactory()
    private val logger = provider.serviceLogger()

    /**
     * With no context the superclass dialog is returned, so the logger binding is skipped as well.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The screen context is set only when the host is a ScreenProvider. Otherwise the
        // logger's context is left as it is.
        return context?.let {
            (it as? ScreenProvider<*>)?.let { provider ->
                logger.bind(provider)
            }
            AlertDialog.Builder(it)
                .setTitle(R.string.camera_search_error_title)
                .setMessage(R.string.camera_search_error_message)
                .setPositiveButton(R.string.camera_search_error_action_close, this::dismissDialog)
                .create()
        } ?: super.onCreateDialog(savedInstanceState)
    }

    /**
     * Every way the dialog closes ends here, whether the button or a cancel, so each dismissal
     * logs the close click and posts the result.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        logger.logClick(logger.screen.clickLogs().close())
        parentFragmentManager.setFragmentResult(REQUEST_KEY, bundleOf(RESULT to true))
    }

    override fun onResume() {
        super.onResume()
        logger.logView(logger.screen.viewLogs().cameraSearchError())
    }

    private fun dismissDialog(dialog: DialogInterface, id: Int) = dialog.dismiss()

    companion object {
        // This string is the same key that FileCompressionErrorDialogFragment uses, so on one
        // FragmentManager a listener registered through either class also receives the other
        // dialog's result.
        private const val REQUEST_KEY = "with_action"
        private const val RESULT = "result"
        // onDismiss always stores true; a bundle without the entry reads as false and skips the
        // callback, but the cleanup below still runs.
        private fun handleResult(
            function: () -> Unit,
            fragmentManager: FragmentManager,
            requestKey: String,
            result: Bundle
        ) {
            if (result.getBoolean(RESULT)) {
                function()
            }
            // One-shot: drop the stored result and the listener after delivery
            fragmentManager.clearFragmentResult(REQUEST_KEY)
            fragmentManager.clearFragmentResultListener(REQUEST_KEY)
        }

        // The listener is set before show() so the result posted on dismissal has a receiver; it
        // is delivered only while lifecycleOwner is at least started and is removed when the owner
        // is destroyed.
        fun registerCloseListener(
            fragmentManager: FragmentManager,
            lifecycleOwner: LifecycleOwner,
            onClose: () -> Unit
        ) {

            fragmentManager.setFragmentResultListener(
                REQUEST_KEY,
                lifecycleOwner
            ) { requestKey, result -> handleResult(onClose, fragmentManager, requestKey, result) }

            CameraSearchErrorDialogFragment().show(fragmentManager, CameraSearchErrorDialogFragment::class.java.canonicalName)
        }
    }
}
