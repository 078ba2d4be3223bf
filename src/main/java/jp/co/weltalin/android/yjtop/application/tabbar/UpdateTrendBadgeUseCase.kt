package jp.co.weltalin.android.yjtop.application.tabbar

import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.repository.preference2.HomePreferenceRepository

/** A live event of the trend tab with a badge id not seen before badges the trend tab. */
class UpdateTrendBadgeUseCase @JvmOverloads constructor(
    private val homePreferenceRepository: HomePreferenceRepository,
    private val badgeService: TabBarBadgeService = TabBarBadgeService(DomainRegistry.ensureInstance()),
    private val now: () -> Long = System::currentTimeMillis
) {
    fun execute(badgeId: Int) {
        if (badgeId == homePreferenceRepository.getTrendBadgeId()) return
        homePreferenceRepository.setTrendBadgeId(badgeId)
        badgeService.markTrendUpdated(now())
    }
}
