package jp.co.weltalin.android.yjtop.assist.usecase

import jp.co.weltalin.android.yjtop.application.tabbar.TabBarBadgeService
import jp.co.weltalin.android.yjtop.assist.AssistUiState

/**
 * The header's badges: the notification button's while the assist tab has content the user has not
 * seen, the menu button's while the theme gallery has new themes.
 */
class GetAssistBadgesUseCase(private val tabBarBadgeService: TabBarBadgeService) {
    operator fun invoke(): AssistUiState.HeaderState = AssistUiState.HeaderState(
        isPrimaryBadgeShown = tabBarBadgeService.hasAssistBadge(),
        isSecondaryBadgeShown = tabBarBadgeService.hasBadge(),
    )
}
