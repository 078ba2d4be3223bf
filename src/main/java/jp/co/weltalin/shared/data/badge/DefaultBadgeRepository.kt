/*
 * Builds a BadgeResult for a badge request. It checks login state first, and a logged-out user
 * gets two false flags with no network call. Otherwise it asks the remote data source and maps the
 * response's two badge flags. Any exception becomes Failure.
 */
package jp.co.weltalin.shared.data.badge

import jp.co.weltalin.shared.data.login.PlatformLoginRepository
import jp.co.weltalin.shared.data.badge.model.BadgeResult
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class DefaultBadgeRepository(
	private val badgeRemoteDataSource: BadgeRemoteDataSource,
	private val platformLoginRepository: PlatformLoginRepository
) : BadgeRepository {

	private val mutableBadgeState = MutableSharedFlow<BadgeResult>()

	private val badgeState: SharedFlow<BadgeResult> = mutableBadgeState.asSharedFlow()

	override suspend fun getBadge(
		localjis: String?,
		assistEventId: String?,
		lastVisitTimeToAssist: Int?
	): BadgeResult {
		return try {
			// 未ログインの場合はfalseを返して終了
			val isLogin = platformLoginRepository.isLoggedIn()
			// A logged-out user gets Success with both flags false rather than Failure, and the
			// remote fetch is skipped.
			if (!isLogin) return BadgeResult.Success(false, false)

			val result = badgeRemoteDataSource.fetchAssistBadge(
				localjis = localjis,
				assistEventId = assistEventId,
				lastVisitTimeToAssist = lastVisitTimeToAssist
			)
			// The first flag comes from hasBadge and the second from hasAssistBadge, so this order
			// must match BadgeResult.Success's parameters.
			BadgeResult.Success(result.hasBadge(), result.hasAssistBadge())

		} catch (ex: Exception) {
			// Exceptions from both the login check and the fetch end here, so callers get no
			// detail about the cause.
			BadgeResult.Failure
		}
	}
}
