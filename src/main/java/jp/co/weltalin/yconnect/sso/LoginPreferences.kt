package jp.co.weltalin.yconnect.sso

import android.content.Context

/** Counters and timestamps of the SDK kept as strings (timestamps in milliseconds). */
class LoginPreferences(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("jp.co.weltalin.yconnect.login_pref", Context.MODE_PRIVATE)

    fun getLoginCount(): String? = prefs.getString("login_count", null)
    fun setLoginCount(value: String) = prefs.edit().putString("login_count", value).apply()
    fun getLogoutTimestamp(): String? = prefs.getString("logout_timestamp", null)
    fun setLogoutTimestamp(value: String) = prefs.edit().putString("logout_timestamp", value).apply()
    fun getTokenTimestamp(): String? = prefs.getString("token_timestamp", null)
    fun setTokenTimestamp(value: String) = prefs.edit().putString("token_timestamp", value).apply()

    /** When the current tokens were saved by the last login. */
    fun getSavedTimestamp(): String? = prefs.getString("saved_timestamp", null)
    fun setSavedTimestamp(value: String) = prefs.edit().putString("saved_timestamp", value).apply()
}
