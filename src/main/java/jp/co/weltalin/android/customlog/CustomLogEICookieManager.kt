package jp.co.weltalin.android.customlog

import android.content.Context
import java.util.UUID

/**
 * The EI cookie: an id made once per install and kept in the app's preferences.
 */
class CustomLogEICookieManager(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    val eiCookie: String
        get() = getEICookie()

    @Synchronized
    fun getEICookie(): String =
        preferences.getString(KEY, null) ?: UUID.randomUUID().toString().replace("-", "").also {
            preferences.edit().putString(KEY, it).apply()
        }

    private companion object {
        const val PREFERENCES = "customlog"
        const val KEY = "eicookie"
    }
}
