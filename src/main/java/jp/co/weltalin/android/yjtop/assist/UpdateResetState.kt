package jp.co.weltalin.android.yjtop.assist

/**
 * Suspending extension that delegates the reset state update to callResetState on AssistViewModel.
 */
internal suspend fun AssistViewModel.updateResetState() = callResetState()
