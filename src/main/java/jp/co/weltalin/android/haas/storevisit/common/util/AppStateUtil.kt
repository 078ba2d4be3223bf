/*
 * Classifies the current process as foreground or background from its importance level, falling
 * back to unknown when the query fails.
 */
package jp.co.weltalin.android.haas.storevisit.common.util

import android.app.ActivityManager

import jp.co.weltalin.android.haas.storevisit.common.model.AppState

/**
 * アプリ前後判定
 */
internal fun getAppState(): AppState {
    val info = ActivityManager.RunningAppProcessInfo()
    return try {
        // Fills info with the calling process's state; importance is read only after this call.
        ActivityManager.getMyMemoryState(info)
        val importance = info.importance
        // A foreground service counts as foreground, so a running service keeps the result
        // FOREGROUND.
        if (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
            importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE
        ) {
            AppState.FOREGROUND
        } else {
            AppState.BACKGROUND
        }
    } catch (e: Throwable) {
        // Any Throwable, not just exceptions, maps to UNKNOWN.
        AppState.UNKNOWN
    }
}
