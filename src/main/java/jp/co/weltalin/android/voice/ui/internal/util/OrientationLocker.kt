package jp.co.weltalin.android.voice.ui.internal.util

import android.app.Activity
import android.content.pm.ActivityInfo

/** Keeps the screen in its current orientation while the voice UI is open. */
internal object OrientationLocker {
    fun lock(activity: Activity) {
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
    }
}
