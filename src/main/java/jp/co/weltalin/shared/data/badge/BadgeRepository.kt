package jp.co.weltalin.shared.data.badge

import jp.co.weltalin.shared.data.badge.model.BadgeResult
import jp.co.weltalin.shared.network.api.model.badge.BadgeResponse

interface BadgeRemoteDataSource {
    suspend fun fetchAssistBadge(localjis: String?, assistEventId: String?, lastVisitTimeToAssist: Int?): BadgeResponse
}

interface BadgeRepository {
    /** The badges to show; none for a signed-out user, Failure when they cannot be loaded. */
    suspend fun getBadge(localjis: String?, assistEventId: String?, lastVisitTimeToAssist: Int?): BadgeResult
}
