package jp.co.weltalin.android.yjtop.setting

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import jp.co.weltalin.android.yjtop.R

/**
 * The choice dialog of a settings row, named by its type (the screens open the mail check interval,
 * in minutes): the choice goes back to the target fragment's onActivityResult with RESULT_OK and the
 * chosen value under "KEY_INTERVAL".
 */
class SettingDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val values = resources.getStringArray(R.array.setting_mail_interval_values)
        val entries = values.map { it + getString(R.string.setting_mail_interval_suffix) }.toTypedArray()
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.setting_mail_interval)
            .setItems(entries) { _, which ->
                @Suppress("DEPRECATION")
                targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent().putExtra("KEY_INTERVAL", values[which]))
            }
            .setNegativeButton(R.string.common_cancel, null)
            .create()
    }

    companion object {
        @JvmStatic
        fun newInstance(type: String): SettingDialogFragment = SettingDialogFragment().apply { arguments = bundleOf("type" to type) }
    }
}
