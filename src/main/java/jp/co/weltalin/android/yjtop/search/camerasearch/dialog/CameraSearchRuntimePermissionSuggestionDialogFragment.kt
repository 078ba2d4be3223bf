/*
 * Asks whether to open settings for the camera permission and posts the answer as a Boolean to the
 * host activity's FragmentManager. The positive button sends true, while the negative button and
 * any cancel send false; the companion builds and reads that Boolean bundle. On resume the dialog
 * closes itself once the camera permission is held, and it posts nothing in that case.
 */
package jp.co.weltalin.android.yjtop.search.camerasearch.dialog

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.location.PermissionUtils

class CameraSearchRuntimePermissionSuggestionDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return context?.let {
            AlertDialog.Builder(it)
                .setTitle(R.string.camera_permission_dialog_title)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setMessage(R.string.camera_permission_dialog_message)
                .setPositiveButton(R.string.camera_permission_dialog_button_setting_open, ::onPositiveClicked)
                .setNegativeButton(R.string.camera_permission_dialog_button_setting_cancel, ::onNegativeClicked)
                .create()
        } ?: super.onCreateDialog(savedInstanceState)
    }

    /**
     * The alert's own button handling dismisses the dialog after this click, so only the result is
     * sent here.
     */
    private fun onPositiveClicked(dialog: DialogInterface, which: Int) = sendPermissionResult(true)

    private fun onNegativeClicked(dialog: DialogInterface, which: Int) {
        sendPermissionResult(false)
        dialog.dismiss()
    }

    private fun sendPermissionResult(tapPositive: Boolean) {
        // With no attached activity, nothing is sent.
        activity?.supportFragmentManager?.setFragmentResult(FRAGMENT_RESULTS_CAMERA_RUNTIME_PERMISSION_KEY, createArguments(tapPositive))
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        sendPermissionResult(false)
        dialog.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // This covers a return from settings after access was granted. Dismissing here does not go
        // through onCancel, so no false result is posted.
        if (activity?.let { PermissionUtils.hasPermissions(it, arrayOf(Manifest.permission.CAMERA)) } == true) {
            dialog?.dismiss()
        }
    }

    companion object {
        private const val FRAGMENT_RESULTS_CAMERA_RUNTIME_PERMISSION_KEY = "runtime_permission_camera"
        private const val ARG_LAUNCH_SETTING_FOR_REQUIRED_PERMISSION = "launch_setting_for_required_permission"

        fun createArguments(launchSetting: Boolean): Bundle {
            return bundleOf(
                ARG_LAUNCH_SETTING_FOR_REQUIRED_PERMISSION to launchSetting)
        }

        /**
         * Reads false when the key is absent, so a bundle without it counts as a refusal.
         */
        fun isLaunchSettingRequested(bundle: Bundle): Boolean {
            return bundle.getBoolean(ARG_LAUNCH_SETTING_FOR_REQUIRED_PERMISSION)
        }
    }
}
