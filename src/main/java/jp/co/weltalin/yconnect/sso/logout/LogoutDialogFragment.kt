/*
 * Confirmation dialog that asks whether to log out, with an optional third button for logging in
 * with another ID. The host context becomes the listener in onAttach, onCreateDialog builds the
 * buttons, and every button press or cancel is forwarded to that listener before the dialog
 * dismisses itself. setEnableAnotherAccount must be called before the dialog is created, because
 * the neutral button is decided only inside onCreateDialog.
 */
package jp.co.weltalin.yconnect.sso.logout

import jp.co.weltalin.yconnect.sso.logout.LogoutDialogListener
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

internal class LogoutDialogFragment : DialogFragment() {
    companion object {
        fun newInstance(): LogoutDialogFragment {
            return LogoutDialogFragment()
        }

        /**
         * Maps the pressed button to a callback: positive goes to onLogout, negative to onStay and
         * neutral to onLoginAnotherAccount. The dialog is dismissed in every case, even when no
         * listener is attached.
         */
        private fun onDialogButtonClick(
            fragment: LogoutDialogFragment,
            dialogInterface: DialogInterface,
            which: Int
        ) {
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> fragment.listener?.onLogout()
                DialogInterface.BUTTON_NEGATIVE -> fragment.listener?.onStay()
                DialogInterface.BUTTON_NEUTRAL -> {
                    fragment.listener?.onLoginAnotherAccount()
                }
            }
            // The state-loss variant avoids an exception if the host has already saved its state.
            fragment.dismissAllowingStateLoss()
        }
    }

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    fun clearViewCache() {
        viewCache.clear()
    }

    private var listener: LogoutDialogListener? = null
    private var dialogBuilder: AlertDialog.Builder? = null
    /**
     * Defaults to true, so the neutral button is shown unless a caller turns it off.
     */
    private var enableAnotherAccount = true

    fun setEnableAnotherAccount(enabled: Boolean) {
        enableAnotherAccount = enabled
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the listener gets no callbacks, and clicks only close the
        // dialog.
        if (context is LogoutDialogListener) {
            listener = context
        }
    }

    /**
     * Cancelling, allowed by setCancelable(true), reports onDismiss rather than onStay.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onDismiss()
        dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws if the fragment is not attached to an activity.
        val activity = activity!!
        dialogBuilder = AlertDialog.Builder(activity)
            .setTitle("ログアウトしますか？")
            .setCancelable(true)
            .setPositiveButton("はい", clickListener)
            .setNegativeButton("いいえ", clickListener)

        if (enableAnotherAccount) {
            dialogBuilder!!.setNeutralButton("別のIDでログイン", clickListener)
        }

        return dialogBuilder!!.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * This property is initialised at construction, well before onCreateDialog reads it, so the
     * builder never receives null.
     */
    private val clickListener = DialogInterface.OnClickListener { dialogInterface, which ->
        onDialogButtonClick(this, dialogInterface, which)
    }
}
