package jp.co.weltalin.android.yjtop.assist.usecase

import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.model.MenuBadgeType
import jp.co.weltalin.android.yjtop.domain.repository.preference2.HomePreferenceRepository

/** Keeps the time the notice list last got new items, per user, for the header's notification badge. */
class UpdateBadgeForPushListUseCase(
    private val loginService: LoginService,
    private val homePreferenceRepository: HomePreferenceRepository,
) {
    operator fun invoke(badgeUpdateTime: Long): Boolean =
        homePreferenceRepository.saveBadgeUpdateTime(MenuBadgeType.PUSH_LIST, userId(), badgeUpdateTime)

    /** Whether the notice list got items after the user last looked at it. */
    fun hasNewItems(): Boolean =
        homePreferenceRepository.getBadgeUpdateTime(MenuBadgeType.PUSH_LIST, userId()) >
            homePreferenceRepository.getBadgeUpdateTime(MenuBadgeType.ASSIST, userId())

    /** The user looked at the notice list. */
    fun markRead() = homePreferenceRepository.saveBadgeUpdateTime(
        MenuBadgeType.ASSIST, userId(), homePreferenceRepository.getBadgeUpdateTime(MenuBadgeType.PUSH_LIST, userId()),
    )

    private fun userId(): String? = loginService.takeIf { it.isLoggedIn }?.getYid2()
}
