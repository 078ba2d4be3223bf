package jp.co.weltalin.android.yjtop.common

import androidx.appcompat.app.AppCompatDelegate

/**
 * Whether the app's dark theme setting changed since it was last asked: a screen that is then
 * recreated skips the work of the pass that is thrown away.
 */
object DarkThemeState {

    private var lastMode = AppCompatDelegate.getDefaultNightMode()

    fun isChanged(): Boolean {
        val mode = AppCompatDelegate.getDefaultNightMode()
        return (mode != lastMode).also { lastMode = mode }
    }
}
