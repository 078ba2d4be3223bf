package jp.co.weltalin.android.yjtop.assist

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

/**
 * Default used when no logger is provided. Each fallback builds its own FollowListModule.
 */
val LocalAssistLogger: ProvidableCompositionLocal<AssistLogger> = compositionLocalOf { AssistLogger(FollowListModule()) }
