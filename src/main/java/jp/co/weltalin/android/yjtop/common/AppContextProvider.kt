package jp.co.weltalin.android.yjtop.common

import android.content.Context

/** Hands out the application's context of [context] (a screen's context is not kept). */
class AppContextProvider(context: Context) {
    private val appContext: Context = context.applicationContext

    fun context(): Context = appContext
}
