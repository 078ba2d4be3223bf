/*
 * Wraps BadgeRepository.getBadge, turning its BadgeResult into an AssistEventsBadge: Success
 * carries both badge flags and Failure carries nothing.
 */
package jp.co.weltalin.android.yjtop.domain.assist

import jp.co.weltalin.android.yjtop.domain.model.AssistEventsBadge
import jp.co.weltalin.shared.data.badge.BadgeRepository
import jp.co.weltalin.shared.data.badge.model.BadgeResult

class GetAssistEventsBadgeUseCase(
    private val badgeRepository: BadgeRepository
) {

    suspend fun fetchBadge(
        localjis: String,
        assistEventId: String,
        lastVisitTimeToAssist: Int?
    ): AssistEventsBadge {
        val badgeResult = badgeRepository.getBadge(localjis, assistEventId, lastVisitTimeToAssist)
        // Used as an expression without else, this when covers every BadgeResult case, so a new
        // case must be mapped here.
        return when (badgeResult) {
            is BadgeResult.Success -> AssistEventsBadge.Success(badgeResult.hasBadge, badgeResult.hasAssistBadge)
            is BadgeResult.Failure -> AssistEventsBadge.Failure
        }
    }
}
