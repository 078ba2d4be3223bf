package jp.co.weltalin.android.yjtop.assist.usecase

import jp.co.weltalin.android.yjtop.domain.repository.preference2.HomePreferenceRepository

/** Remembers that the user opened the notice [puid], so the list shows it as read. */
class AddPushListItemVisitedUseCase(private val homePreferenceRepository: HomePreferenceRepository) {
    operator fun invoke(puid: String) = homePreferenceRepository.markPushItemVisited(puid)

    fun isVisited(puid: String): Boolean = homePreferenceRepository.isPushItemVisited(puid)
}
