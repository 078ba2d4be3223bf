package jp.co.weltalin.android.privacypolicyagreement.sdk.data

import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.ContentsResponse
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.CurrentConfig

/**
 * State of the agreement modal. [LoadError] carries a loaded config and contents: the modal is
 * shown while the status is LoadError and closed on any other status.
 */
internal sealed class ModalStatus {
    object Initial : ModalStatus()

    object Idle : ModalStatus()

    data class LoadError(
        val config: CurrentConfig,
        val contentsResponse: ContentsResponse
    ) : ModalStatus()
}
