/*
 * Loads the home-notice response from the server in two variants that differ only in the API
 * object used: the plain HomeNoticeApi or the authenticated AuthApi. Both run on the injected IO
 * dispatcher.
 */
package jp.co.weltalin.shared.data.homenotice

import jp.co.weltalin.shared.network.api.model.mermaidbff.homenotice.HomeNoticeResponse as HomeNoticeApiResponse
import jp.co.weltalin.shared.network.api.AuthApi
import jp.co.weltalin.shared.network.api.HomeNoticeApi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal class DefaultHomeNoticeRemoteDataSource(
    private val ioDispatcher: CoroutineDispatcher,
    private val api: HomeNoticeApi,
    private val authApi: AuthApi
) : HomeNoticeRemoteDataSource {

    /**
     * All three arguments, including nulls, are forwarded unchanged to the unauthenticated
     * endpoint.
     */
    override suspend fun noAuthLoad(
        localjis: String?,
        calendarLastModifiedTime: Long?,
        bucketId: String?,
    ): HomeNoticeApiResponse = withContext(ioDispatcher) {
        api.getHomeNoticeBff(localjis, calendarLastModifiedTime, bucketId)
    }

    /**
     * Same arguments as noAuthLoad, but the call goes through AuthApi.
     */
    override suspend fun authLoad(
        localjis: String?,
        calendarLastModifiedTime: Long?,
        bucketId: String?,
    ): HomeNoticeApiResponse = withContext(ioDispatcher) {
        authApi.getHomeNoticeBff(localjis, calendarLastModifiedTime, bucketId)
    }
}
