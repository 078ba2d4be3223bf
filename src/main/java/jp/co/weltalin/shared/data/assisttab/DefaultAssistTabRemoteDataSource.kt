/*
 * Loads the assist tab response from one of two APIs: HomeNoticeApi without authentication and
 * AuthApi with it. Each call runs on the injected dispatcher, so callers can invoke it from any
 * coroutine context.
 */
package jp.co.weltalin.shared.data.assisttab

import jp.co.weltalin.shared.network.api.model.assisttabbff.AssistResponse
import jp.co.weltalin.shared.network.api.AuthApi
import jp.co.weltalin.shared.network.api.HomeNoticeApi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class DefaultAssistTabRemoteDataSource(
    private val ioDispatcher: CoroutineDispatcher,
    private val api: HomeNoticeApi,
    private val authApi: AuthApi
) : AssistTabRemoteDataSource {

    override suspend fun noAuthLoad(
        localjis: String,
        refresh: Boolean
    ): AssistResponse = withContext(ioDispatcher) {
        api.getAssistTabBff(
            localjis,
            refresh
        )
    }

    override suspend fun authLoad(
        localjis: String,
        shouldShowSchedule: Boolean,
        refresh: Boolean
    ): AssistResponse = withContext(ioDispatcher) {
        // Only the authenticated call takes shouldShowSchedule. Both calls pass localjis and
        // refresh straight through.
        authApi.getAssistTabBff(
            localjis,
            shouldShowSchedule,
            refresh
        )
    }
}
