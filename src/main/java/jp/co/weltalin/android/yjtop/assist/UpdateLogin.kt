package jp.co.weltalin.android.yjtop.assist

/**
 * Suspending extension that forwards the login update to callUpdateLogin on AssistViewModel.
 */
internal suspend fun AssistViewModel.updateLogin() = callUpdateLogin()
