/*
 * Hosts the agreement dialog composable and closes itself once the shared status leaves
 * ModalStatus.LoadError, handing the composable finishAffinity so it can end the whole task.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import jp.co.weltalin.android.privacypolicyagreement.sdk.data.ModalStatus
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * PP同意ダイアログのActivity.
 *
 * [PrivacyPolicyAgreement.statusFlow] が [ModalStatus.LoadError] 以外になると [finish] される。
 */
class PrivacyPolicyAgreementDialogActivity: ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // statusFlow is read as a StateFlow, so its current value arrives at once: if it is not
        // LoadError when the Activity starts, the Activity finishes immediately.
        PrivacyPolicyAgreement.statusFlow.onEach {
            if(it !is ModalStatus.LoadError) {
                finish()
            }
        }.launchIn(lifecycleScope)

        setContent {
            PrivacyPolicyAgreementDialogCompose(
                finishAffinity = this::finishAffinity
            )
        }
    }
}
