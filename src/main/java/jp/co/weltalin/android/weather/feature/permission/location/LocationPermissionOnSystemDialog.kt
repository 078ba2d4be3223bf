/*
 * Shows a plain AlertDialog with a message chosen by the caller, leading to the system location
 * permission request. The positive button calls PermissionActions.requestPermission, the negative
 * one just closes the dialog, and nothing is reported back to the caller.
 */
package jp.co.weltalin.android.weather.feature.permission.location

import android.app.Dialog
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import jp.co.weltalin.android.weather.feature.common.R as CommonR

/**
 * 位置情報の利用をシステムに許可してもらうダイアログです。
 */
class LocationPermissionOnSystemDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.location_permission_on_system_title)
            .setMessage(requireArguments().getInt("KEY_MESSAGE"))
            .setPositiveButton(CommonR.string.dialog_positive) { _, _ ->
                PermissionActions.requestPermission(requireActivity())
            }
            .setNegativeButton(CommonR.string.dialog_negative, null)
            .create()
    }

    /* フラグメントの表示系 */

    companion object {

        /**
         * ダイアログの表示をリクエストします。
         */
        fun show(activity: FragmentActivity, @StringRes messageRes: Int) {
            showDialog(activity.supportFragmentManager, messageRes)
        }

        private fun showDialog(manager: FragmentManager, @StringRes messageRes: Int) {
            // Skipped once state is saved, because a late commit would throw an exception.
            if (manager.isStateSaved) {
                return
            }
            val tag = "LocationPermissionOnSystemDialog"
            // A second show while one is open is ignored, so the first message stays on screen.
            if (manager.findFragmentByTag(tag) != null) {
                return
            }
            val fragment = LocationPermissionOnSystemDialog().apply {
                arguments = bundleOf("KEY_MESSAGE" to messageRes)
            }
            fragment.show(manager, tag)
        }
    }
}
