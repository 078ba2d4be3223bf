package jp.co.weltalin.yconnect.sso

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** A progress dialog that cannot be cancelled; its text comes from the "Message" argument. */
class SSODialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setMessage(arguments?.getString("Message") ?: "通信中...")
            .create()
    }

    companion object {
        fun newInstance(): SSODialogFragment = SSODialogFragment()
    }
}
