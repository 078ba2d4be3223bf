/*
 * Prompts the user to turn on the device's location switch. The positive button hands off to
 * PermissionActions.requestLocationSettings and the negative one simply closes the dialog. show
 * adds it under a fixed tag with no arguments, and nothing is reported back.
 */
package jp.co.weltalin.android.weather.feature.permission.location

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import jp.co.weltalin.android.weather.feature.common.R as CommonR

/**
 * 位置情報の取得ON/OFFスイッチをONにしてもらうダイアログです。
 */
class LocationSourceDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.location_source_title)
            .setMessage(R.string.location_source_message)
            .setPositiveButton(CommonR.string.dialog_positive) { _, _ ->
                PermissionActions.requestLocationSettings(requireActivity())
            }
            .setNegativeButton(CommonR.string.dialog_negative, null)
            .create()
    }

    companion object {

        /**
         * ダイアログの表示をリクエストします。
         */
        fun show(activity: FragmentActivity) {
            showDialog(activity.supportFragmentManager)
        }

        private fun showDialog(manager: FragmentManager) {
            // Returns silently once state is saved, because committing the show at that point
            // would throw.
            if (manager.isStateSaved) {
                return
            }
            val tag = "LocationSourceDialog"
            // At most one instance is shown; repeated calls while it is open do nothing.
            if (manager.findFragmentByTag(tag) != null) {
                return
            }
            val fragment = LocationSourceDialog()
            fragment.show(manager, tag)
        }
    }
}
