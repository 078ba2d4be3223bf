package jp.co.weltalin.android.yjtop.assist

internal suspend fun AssistViewModel.updateAssistTab(refresh: Boolean) {
    // Location and login state are read fresh on each call, location first.
    assistTabRepository.update(location = locationService.getLocation(), isLogin = callIsLoggedIn(), refresh)
}
