/*
 * Confirmation dialog for signing: the OK button sends a submit event, restarts the pass tracking
 * on the SignActivity presenter and reports the confirmation through resultHandler. A debug read
 * button shows only while the debug preference is enabled and pushes an empty Intent into the
 * optional subject. Show and dismiss both find the dialog by the class tag, and dismiss does
 * nothing once the FragmentManager has saved its state.
 */
package jp.co.weltalin.android.yjtop.onlineapp

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import jp.co.weltalin.android.yjtop.databinding.SigningDialogBinding
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.repository.preference2.DebugPreference
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.smartsensor.screen.onlineapp.Tracking

class SigningDialog(
        private val intentSubject: io.reactivex.subjects.Subject<Intent>? = null,
        private val debugPreferenceRepository: DebugPreference = DomainRegistry.ensureInstance().preferenceRepositories.debug()
) : SignDialogBase<SigningDialogBinding>(SigningDialogBinding::inflate) {

    companion object {
        private val TAG: String = SigningDialog::class.java.simpleName

        fun dismiss(fm: FragmentManager) {
            if (!fm.isStateSaved) {
                (fm.findFragmentByTag(TAG) as? SigningDialog)?.dismissAllowingStateLoss()
            }
        }
    }

    override fun getContentView(): View {
        // The presenter is reached only when the host activity is a SignActivity; otherwise just
        // the result handler is called.
        binding.okButton.setOnClickListener {
            ServiceLogger2.send(Tracking.signSubmit())
            (activity as? SignActivity)?.presenter?.apply {
                resetPassSensors()
                updatePassScreens()
            }

            resultHandler?.onSignConfirmed()
        }

        // デバッグ設定が有効なときだけ読み取りボタンを出す
        if (debugPreferenceRepository.isEnabled()) {
            binding.debugReadSign.apply {
                visibility = View.VISIBLE
                // With no subject given at construction the click does nothing.
                setOnClickListener { intentSubject?.onNext(Intent()) }
            }
        }

        return binding.root
    }

    fun show(fm: FragmentManager, target: Fragment) {
        ServiceLogger2.send(Tracking.signDialogShow())
        showForTarget(fm, target, TAG)
    }
}
