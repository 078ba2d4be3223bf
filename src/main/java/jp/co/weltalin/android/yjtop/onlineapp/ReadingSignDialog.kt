package jp.co.weltalin.android.yjtop.onlineapp

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import jp.co.weltalin.android.yjtop.databinding.OnlineappSignReadingBinding
import jp.co.weltalin.android.yjtop.smartsensor.event.onlineapp.reading.SmartSensorEventFactory
import jp.co.weltalin.android.yjtop.smartsensor.core.SmartSensor

class ReadingSignDialog : BindingDialog<OnlineappSignReadingBinding>(OnlineappSignReadingBinding::inflate) {

    fun show(fm: FragmentManager, target: Fragment) {
        // The shared TAG is what lets dismiss() find this dialog.
        show(fm, target, TAG)
    }

    override fun createView(): View = binding.apply {
        button.setOnClickListener {
            // The callback still fires when no presenter is set.
            SmartSensor.send(SmartSensorEventFactory.create())
            signPresenter?.sign()
            signPresenter?.close()
            signCallback?.onSigned()
        }
    }.root

    companion object {
        private val TAG: String = ReadingSignDialog::class.java.simpleName

        fun dismiss(fm: FragmentManager) {
            // Does nothing once the manager's state is saved, so the dialog then stays open.
            if (!fm.isStateSaved) {
                (fm.findFragmentByTag(TAG) as? ReadingSignDialog)?.dismissAllowingStateLoss()
            }
        }
    }
}
