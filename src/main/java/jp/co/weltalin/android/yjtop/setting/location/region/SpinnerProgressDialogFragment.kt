package jp.co.weltalin.android.yjtop.setting.location.region

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** A ring alone, shown while a region's areas load; it closes only when dismissed. */
class SpinnerProgressDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        return AlertDialog.Builder(requireContext()).setView(ProgressBar(requireContext())).create()
    }

    companion object {
        fun create() = SpinnerProgressDialogFragment()
    }
}
