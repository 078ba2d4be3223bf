/*
 * Fetches badge data from the network by passing the three optional parameters unchanged to the
 * auth API's badge call, switching to the injected IO dispatcher so callers can use any coroutine
 * context.
 */
package jp.co.weltalin.shared.data.badge

import jp.co.weltalin.shared.network.api.AuthApi
import jp.co.weltalin.shared.network.api.HomeNoticeApi
import jp.co.weltalin.shared.network.api.model.badge.BadgeResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal class DefaultBadgeRemoteDataSource(
	private val ioDispatcher: CoroutineDispatcher,
	private val api: HomeNoticeApi,
	private val authApi: AuthApi
) : BadgeRemoteDataSource {
	override suspend fun fetchAssistBadge(
		localjis: String?,
		assistEventId: String?,
		lastVisitTimeToAssist: Int?
	): BadgeResponse = withContext(ioDispatcher) {
		// Any exception from this call reaches the caller; DefaultBadgeRepository turns it into a
		// Failure result.
		authApi.getBadgeBff(
			localjis,
			assistEventId,
			lastVisitTimeToAssist
		)
	}
}
