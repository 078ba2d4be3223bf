package jp.co.weltalin.android.yjtop.common

import jp.co.weltalin.android.privacypolicyagreement.sdk.ModalPresenter
import jp.co.weltalin.android.privacypolicyagreement.sdk.PrivacyPolicyAgreement

/**
 * The privacy-policy agreement modal of the home: the bucket the cross-use offer put the user in and the
 * listener of the running modal. [show] asks the agreement SDK to fetch the user's state and show the
 * modal when it is due; the SDK's answers reach the listener.
 */
class TabStateStore {
    var bucketValue: String = ""
        private set
    private var listener: PpaModalListener? = null

    fun setBucketValue(value: String) {
        bucketValue = value
    }

    fun setListener(listener: PpaModalListener?) {
        this.listener = listener
        PrivacyPolicyAgreement.setListener(listener?.let { ppa ->
            object : ModalPresenter {
                override fun onShouldDisplayModal(shouldDisplay: Boolean) {
                    if (shouldDisplay) ppa.onShown() else ppa.onClosed(false)
                }

                override fun onSetAgreementResponse(isSuccess: Boolean) {
                    ppa.onAgreementResult(isSuccess)
                    ppa.onClosed(true)
                }

                override fun onSkip() = ppa.onClosed(true)
            }
        })
    }

    fun show(guid: String, token: String) = PrivacyPolicyAgreement.fetchAndDisplayIfNeeded(guid, token)
}
