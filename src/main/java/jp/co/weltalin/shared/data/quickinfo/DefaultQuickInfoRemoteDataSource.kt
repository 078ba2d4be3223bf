/*
 * Loads quick info from the network through two API clients: api for calls made without
 * authentication and authApi for authenticated calls. Each call runs on the injected IO dispatcher
 * and returns a QuickInfoResponse.
 */
package jp.co.weltalin.shared.data.quickinfo

import jp.co.weltalin.shared.network.api.model.assisttabbff.QuickInfoResponse
import jp.co.weltalin.shared.network.api.AuthApi
import jp.co.weltalin.shared.network.api.HomeNoticeApi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class DefaultQuickInfoRemoteDataSource(
    private val ioDispatcher: CoroutineDispatcher,
    private val api: HomeNoticeApi,
    private val authApi: AuthApi
) : QuickInfoRemoteDataSource {
    override suspend fun loadNoAuth(
        localjis: String?,
        refresh: Boolean
    ): QuickInfoResponse = withContext(ioDispatcher) {
        // The arguments, including nulls, are forwarded unchanged, and any exception from the API
        // reaches the caller because nothing catches it.
        api.getQuickInfo(
            localjis,
            refresh
        )
    }

    override suspend fun loadAuth(
        localjis: String?,
        stationId1: String?,
        directionId1: String?,
        stationId2: String?,
        directionId2: String?,
        refresh: Boolean
    ): QuickInfoResponse = withContext(ioDispatcher) {
        // All six arguments are forwarded in the same order, so the order of parameters here must
        // match getQuickInfo on authApi.
        authApi.getQuickInfo(
            localjis,
            stationId1,
            directionId1,
            stationId2,
            directionId2,
            refresh
        )
    }
}
