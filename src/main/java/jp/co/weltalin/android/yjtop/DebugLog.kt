package jp.co.weltalin.android.yjtop

import android.util.Log

/** The app's debug log: written only in a debug build. */
object DebugLog {
    @JvmStatic
    fun d(message: String) {
        if (BuildConfig.DEBUG) Log.d("yjtop", message)
    }
}
