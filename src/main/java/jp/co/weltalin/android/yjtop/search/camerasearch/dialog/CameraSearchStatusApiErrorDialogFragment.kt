/*
 * Shows the camera search error alert over a fully dimmed backdrop and tells a caller through the
 * fragment result API when it closes. registerCloseListener registers a one-shot listener under
 * this class's own key on a FragmentManager, then shows the dialog there. onDismiss posts true to
 * parentFragmentManager, which is that same manager. The logger takes its screen at attach time
 * from a ScreenProvider host and records a view on each resume and a close click on each
 * dismissal.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch.dialog

import android.app.Dialog
import android.content.Context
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

class CameraSearchStatusApiErrorDialogFragment : DialogFragment() {

    private val provider: CameraSearchViewModelFactory = DefaultCameraSearchViewModelFactory()
    private val logger = provider.serviceLogger()

    /**
     * Binding at attach, earlier than onCreateDialog, sets the screen before any logging happens.
     * A host that is not a ScreenProvider leaves the logger's screen as it was.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as? ScreenProvider<*>)?.let {
            logger.bind(it)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return context?.let {
            AlertDialog.Builder(it)
                .setTitle(R.string.camera_search_error_title)
                .setMessage(R.string.camera_search_error_message)
                .setPositiveButton(R.string.camera_search_error_action_close, this::dismissDialog)
                .create()
                .apply {
                    // A dim amount of 1 makes the area behind the dialog fully dark instead of the
                    // default partial dim.
                    window?.setDimAmount(1f)
                }
        } ?: super.onCreateDialog(savedInstanceState)
    }

    /**
     * Reached on the close button and on a cancel alike, so each close logs once and posts true.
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
        // This key differs from the "with_action" key of the other error dialogs, so their
        // listeners do not see this result.
        private const val REQUEST_KEY = "status_api_error_dialog"
        private const val RESULT = "result"
        // Runs onClose only for a true result. It then removes both the stored result and the
        // listener, so showing the dialog again needs a new registration.
        private fun handleResult(function: () -> Unit, fragmentManager: FragmentManager, requestKey: String, result: Bundle) {
            if (result.getBoolean(RESULT)) {
                function()
            }
            // One-shot: drop the stored result and the listener after delivery
            fragmentManager.clearFragmentResult(REQUEST_KEY)
            fragmentManager.clearFragmentResultListener(REQUEST_KEY)
        }

        fun registerCloseListener(fragmentManager: FragmentManager, lifecycleOwner: LifecycleOwner, onClose: () -> Unit) {

            fragmentManager.setFragmentResultListener(REQUEST_KEY, lifecycleOwner) { requestKey, result -> handleResult(onClose, fragmentManager, requestKey, result) }

            CameraSearchStatusApiErrorDialogFragment().show(fragmentManager, CameraSearchStatusApiErrorDialogFragment::class.java.canonicalName)
        }
    }
}
