package jp.co.weltalin.yconnect.transit

import android.content.Context
import org.json.JSONObject

/** The login of this app as shared with the maker's other apps. */
data class LoginInfo(val accessToken: String?, val yid: String?, val refreshToken: String?, val fidoLog: String?)

/**
 * Publishes [LoginInfo] for the maker's other apps to read: it is written to the SDK's shared
 * login file, which those apps read through the SDK of their own. No other app is part of this
 * build, so nothing reads it here.
 */
class TransitRemoteDataSource(private val context: Context) {
    fun send(info: LoginInfo, onSent: () -> Unit) {
        val json = JSONObject().putOpt("access_token", info.accessToken).putOpt("yid", info.yid)
            .putOpt("refresh_token", info.refreshToken).putOpt("fido_log", info.fidoLog)
        context.getSharedPreferences("jp.co.weltalin.yconnect.transit", Context.MODE_PRIVATE)
            .edit().putString("login_info", json.toString()).apply()
        onSent()
    }
}
