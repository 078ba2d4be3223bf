package jp.co.weltalin.android.privacypolicyagreement.sdk

/**
 * Listener the app sets to learn the outcome of each step; called on the main thread.
 */
interface ModalPresenter {
    /** Whether the modal is going to be shown. */
    fun onShouldDisplayModal(shouldDisplay: Boolean) {}

    /** Whether the agreement was recorded on the server. */
    fun onSetAgreementResponse(isSuccess: Boolean) {}

    /** The user skipped the modal. */
    fun onSkip() {}

    companion object {
        /** A presenter that does nothing. */
        fun createDefault(): ModalPresenter = object : ModalPresenter {}
    }
}
