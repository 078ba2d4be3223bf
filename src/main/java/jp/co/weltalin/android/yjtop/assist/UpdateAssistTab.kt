/*
 * Refreshes the assist tab repository with the location's jis, using login state for
 * shouldShowSchedule and refresh for forceRefresh.
 */
package jp.co.weltalin.android.yjtop.assist

internal suspend fun AssistViewModel.updateAssistTab(refresh: Boolean) {
    assistTabRepository.refresh(localjis = locationService.jis, shouldShowSchedule = callIsLoggedIn(), forceRefresh = refresh)
}
