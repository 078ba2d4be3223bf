package jp.co.weltalin.android.yjtop.assist

/**
 * Suspending extension that forwards the promotion update to callUpdatePromotion on
 * AssistViewModel.
 */
internal suspend fun AssistViewModel.updatePromotion() = callUpdatePromotion()
