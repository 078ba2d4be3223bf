package jp.co.weltalin.android.yjtop.search.camerasearch.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.search.camerasearch.CameraSearchViewModelFactory
import jp.co.weltalin.android.yjtop.search.camerasearch.DefaultCameraSearchViewModelFactory
import screen.ScreenView

/**
 * Logs view and close only. It posts no fragment result, so callers get no close callback.
 */
class FileSizeTooLargeErrorDialogFragment : DialogFragment() {

    private val provider: CameraSearchViewModelFactory = DefaultCameraSearchViewModelFactory()
    private val logger = provider.logger()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return context?.let {
            AlertDialog.Builder(it)
                .y(R.string.camera_search_file_size_too_large_error_title)
                .k(R.string.camera_search_file_size_too_large_error_message)
                .u(R.string.camera_search_error_action_close, this::onOkClicked)
                .create()
        } ?: super.onCreateDialog(savedInstanceState)
    }

    /**
     * The button path logs the close here, and onCancel covers back press and outside touch. Each
     * path therefore logs once.
     */
    private fun onOkClicked(dialog: DialogInterface, which: Int) {
        logger.logClick(logger.logDefinitions().clicks().close())
        dialog.dismiss()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        logger.logClick(logger.logDefinitions().clicks().close())
    }

    override fun onResume() {
        super.onResume()
        (context as? ScreenView<*>)?.let {
            logger.setScreenContext(it.screenContext())
        }
        logger.logView(logger.logDefinitions().views().fileSizeTooLargeError())
    }
}
