/*
 * Shows a file-size-too-large alert that logs its view on each resume. It logs a close click
 * whether the user taps the button or cancels. It posts no result, so callers get no notice when
 * it closes.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.search.camerasearch.CameraSearchViewModelFactory
import jp.co.weltalin.android.yjtop.search.camerasearch.DefaultCameraSearchViewModelFactory
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider

class FileSizeTooLargeErrorDialogFragment : DialogFragment() {

    private val provider: CameraSearchViewModelFactory = DefaultCameraSearchViewModelFactory()
    private val logger = provider.serviceLogger()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return context?.let {
            AlertDialog.Builder(it)
                .setTitle(R.string.camera_search_file_size_too_large_error_title)
                .setMessage(R.string.camera_search_file_size_too_large_error_message)
                .setPositiveButton(R.string.camera_search_error_action_close, this::onOkClicked)
                .create()
        } ?: super.onCreateDialog(savedInstanceState)
    }

    /**
     * Logs before dismissing. A button tap does not pass through onCancel, so this is the only
     * place that logs the close for a tap.
     */
    private fun onOkClicked(dialog: DialogInterface, which: Int) {
        logger.logClick(logger.screen.clickLogs().close())
        dialog.dismiss()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        logger.logClick(logger.screen.clickLogs().close())
    }

    override fun onResume() {
        super.onResume()
        (context as? ScreenProvider<*>)?.let {
            logger.bind(it)
        }
        logger.logView(logger.screen.viewLogs().fileSizeTooLargeError())
    }
}
