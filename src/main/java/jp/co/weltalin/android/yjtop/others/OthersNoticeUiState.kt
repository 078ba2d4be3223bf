/*
 * Pairs the notice list with its load status; each read of initialState builds a new, empty,
 * loading instance.
 */
package jp.co.weltalin.android.yjtop.others

import jp.co.weltalin.android.yjtop.domain.model.Notice

data class OthersNoticeUiState (
    val items: List<Notice>,
    val status: Status,
) {
    enum class Status { LOADING, SUCCESS, FAILURE }

    companion object {
        val initialState: OthersNoticeUiState
            get() = OthersNoticeUiState(emptyList(), Status.LOADING)
    }
}
