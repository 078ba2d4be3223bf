/*
 * Shows a card-reading dialog for a target fragment under a fixed tag, and lets the user cancel
 * the reading. The button logs the cancel, tells the presenter if one is set, then closes; the
 * static dismiss closes it from outside by finding it under that same tag.
 */
package jp.co.weltalin.android.yjtop.onlineapp

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import jp.co.weltalin.android.yjtop.databinding.OnlineappSignReadingBinding
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.smartsensor.screen.onlineapp.Tracking

class ReadingSignDialog : SignDialogBase<OnlineappSignReadingBinding>(OnlineappSignReadingBinding::inflate) {

    fun show(fm: FragmentManager, target: Fragment) {
        showForTarget(fm, target, TAG)
    }

    /**
     * apply wires the listener on the binding before its root is returned as the dialog's view.
     */
    override fun getContentView(): View = binding.apply {
        button.setOnClickListener {
            // Cancels the card reading; the dialog closes also when no presenter is set.
            ServiceLogger2.send(Tracking.readingCancel())
            presenter?.cancelSign()
            dismissAllowingStateLoss()
        }
    }.root

    companion object {
        private val TAG: String = ReadingSignDialog::class.java.simpleName

        fun dismiss(fm: FragmentManager) {
            // If the manager has already saved its state, nothing is dismissed and the dialog
            // stays open.
            if (!fm.isStateSaved) {
                (fm.findFragmentByTag(TAG) as? ReadingSignDialog)?.dismissAllowingStateLoss()
            }
        }
    }
}
