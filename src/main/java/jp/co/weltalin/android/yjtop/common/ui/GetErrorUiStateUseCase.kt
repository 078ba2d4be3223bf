package jp.co.weltalin.android.yjtop.common.ui

import jp.co.weltalin.android.yjtop.R

/** The error screen's message for a failed load: no connection, or the server did not answer; both offer a reload. */
class GetErrorUiStateUseCase {
    fun execute(connectionState: ConnectionState): ResourceText = ResourceText(
        UiResources.Error,
        if (connectionState == ConnectionState.Disconnected) R.string.error_offline else R.string.error_server,
        true,
    )
}
