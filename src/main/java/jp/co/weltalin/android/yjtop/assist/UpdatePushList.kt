package jp.co.weltalin.android.yjtop.assist

/**
 * Passes the refresh flag unchanged to callUpdatePushList and returns whatever that call returns.
 */
internal suspend fun AssistViewModel.updatePushList(refresh: Boolean) = callUpdatePushList(refresh)
