/*
 * Shows a non-cancelable dialog built from LayoutPinWidgetBinding, with at most one per
 * FragmentManager because show first looks the fragment up by its tag. show creates the fragment,
 * stores the optional positive callback in a plain field, and adds the fragment with
 * commitAllowingStateLoss. onAttach gives the ServiceLogger the host's screen when the host is a
 * ScreenProvider. onCreateDialog wires the show listener and both custom buttons to companion
 * extension helpers, which log a view or click and then dismiss.
 */
package jp.co.weltalin.android.yjtop.home

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import jp.co.weltalin.android.yjtop.common.BindingDelegates
import jp.co.weltalin.android.yjtop.databinding.LayoutPinWidgetBinding
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.screen.home.WidgetPromotionLoggerModule

class WidgetPromotionDialogFragment : DialogFragment() {

    companion object {
        private const val TAG: String = "WidgetPromotionDialogFragment"

        @JvmStatic
        fun isShowing(manager: FragmentManager): Boolean {
            // Only the tag is checked, so any attached fragment under TAG counts as showing,
            // visible or not.
            return manager.findFragmentByTag(TAG) != null
        }

        fun show(manager: FragmentManager, onPositiveClicked: (() -> Unit)?) {
            // A repeated call returns here and adds no second dialog, so its callback is dropped.
            if (isShowing(manager)) {
                return
            }

            WidgetPromotionDialogFragment().apply {
                setOnPositiveClicked(onPositiveClicked)
            }.also {
                manager.beginTransaction()
                    .add(it, TAG)
                    .commitAllowingStateLoss()
            }
        }

        private fun WidgetPromotionDialogFragment.onDialogShow(di: DialogInterface) {
            moduleHolder.logView(moduleHolder.getModule().getDialogViewLogs().dialogView())
        }

        private fun WidgetPromotionDialogFragment.onNegativeClick(dialog: AlertDialog, v: View) {
            moduleHolder.logClick(moduleHolder.getModule().getDialogClickLogs().negative())
            dialog.dismiss()
        }

        private fun WidgetPromotionDialogFragment.onPositiveClick(dialog: AlertDialog, v: View) {
            moduleHolder.logClick(moduleHolder.getModule().getDialogClickLogs().positive())
            // A null callback still logs and dismisses; a set callback runs before the dialog
            // closes.
            onPositiveClicked?.invoke()
            dialog.dismiss()
        }
    }

    private val bindingDelegate = BindingDelegates.create(this)

    private var binding: LayoutPinWidgetBinding by bindingDelegate

    private var onPositiveClicked: (() -> Unit)? = null

    /**
     * Each fragment instance has its own logger, and onAttach gives it a parent screen only if the
     * host provides one.
     */
    private val moduleHolder = ServiceLogger(WidgetPromotionLoggerModule())

    fun setOnPositiveClicked(onPositiveClicked: (() -> Unit)?) {
        this.onPositiveClicked = onPositiveClicked
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ScreenProvider<*>) {
            moduleHolder.setParentScreen(context.getScreen())
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        binding = LayoutPinWidgetBinding.inflate(activity.layoutInflater)

        // The fragment and the AlertDialog are both made non-cancelable, so back presses and
        // outside touches are ignored and only the two buttons close the dialog.
        isCancelable = false
        val dialog = AlertDialog.Builder(activity)
            .setView(binding.root)
            .setCancelable(false)
            .create()

        // The listener is registered before show() below, so the view log covers this first
        // showing.
        dialog.setOnShowListener { di -> onDialogShow(di) }

        dialog.show()

        // The transparent window background leaves only the inflated layout visible.
        dialog.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)

        binding.negativeButton.setOnClickListener { v -> onNegativeClick(dialog, v) }
        binding.positiveButton.setOnClickListener { v -> onPositiveClick(dialog, v) }

        return dialog
    }
}
