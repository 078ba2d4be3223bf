package jp.co.weltalin.yconnect.data

import android.content.Context
import android.content.SharedPreferences
import jp.co.weltalin.yconnect.core.oauth2.TokenData
import jp.co.weltalin.yconnect.core.oidc.UserInfoObject
import jp.co.weltalin.yconnect.data.storage.FidoLogList
import org.json.JSONArray

/**
 * The SDK's own storage: the stored accounts (YIDs, in login order), the current account, each
 * account's tokens, user info and FIDO log, and the login cookies. One private preferences file.
 */
class LoginDataManager private constructor() {

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    fun init(context: Context) {
        val p = prefs(context)
        if (!p.contains(KEY_DATA_VERSION)) p.edit().putInt(KEY_DATA_VERSION, DATA_VERSION).apply()
    }

    fun reset() {
        // Nothing is cached in memory; the next call reads the file again.
    }

    fun clearData(context: Context) {
        prefs(context).edit().clear().commit()
    }

    fun getDataVersion(context: Context): Int = prefs(context).getInt(KEY_DATA_VERSION, DATA_VERSION)

    fun getRequiredDataVersion(@Suppress("UNUSED_PARAMETER") context: Context): Int = DATA_VERSION

    fun setDataVersion(context: Context, version: Int) {
        prefs(context).edit().putInt(KEY_DATA_VERSION, version).apply()
    }

    fun isTokensUpdated(context: Context): Boolean = prefs(context).getBoolean(KEY_TOKENS_UPDATED, false)

    fun setTokensUpdated(context: Context, updated: Boolean) {
        prefs(context).edit().putBoolean(KEY_TOKENS_UPDATED, updated).apply()
    }

    fun isSecretKeyEncrypted(context: Context): Boolean = prefs(context).getBoolean(KEY_SECRET_KEY_ENCRYPTED, false)

    fun encryptSecretKey(context: Context) {
        prefs(context).edit().putBoolean(KEY_SECRET_KEY_ENCRYPTED, true).apply()
    }

    /**
     * Stores a completed login: the account becomes current (and is added to the stored accounts
     * if new) with its tokens and ID token.
     */
    fun saveLogin(context: Context, yid: String, idToken: String, token: TokenData) {
        val list = getYidList(context).filterNot { it.equals(yid, ignoreCase = true) } + yid
        prefs(context).edit()
            .putString(KEY_YIDS, JSONArray(list).toString())
            .putString(KEY_CURRENT_YID, yid)
            .putString(KEY_ID_TOKEN + yid, idToken)
            .putString(KEY_TOKEN + yid, token.toJson())
            .commit()
    }

    fun getLoginData(context: Context): LoginData? {
        val yid = getCurrentYid(context) ?: return null
        val idToken = prefs(context).getString(KEY_ID_TOKEN + yid, null) ?: return null
        return LoginData(yid, idToken)
    }

    fun getCurrentYid(context: Context): String? = prefs(context).getString(KEY_CURRENT_YID, null)

    fun setCurrentYid(context: Context, yid: String) {
        prefs(context).edit().putString(KEY_CURRENT_YID, yid).commit()
    }

    /** The ID token of the current account: the hint the server takes to re-authenticate it. */
    fun getAccountId(context: Context): String? = getLoginData(context)?.idToken

    fun getYidList(context: Context): List<String> {
        val json = prefs(context).getString(KEY_YIDS, null) ?: return emptyList()
        val array = JSONArray(json)
        return List(array.length()) { array.getString(it) }
    }

    fun getToken(context: Context, yid: String): TokenData? =
        prefs(context).getString(KEY_TOKEN + yid, null)?.let { TokenData.fromJson(it) }

    fun getCurrentToken(context: Context): TokenData? = getCurrentYid(context)?.let { getToken(context, it) }

    /** A token saved without a refresh token keeps the refresh token stored before. */
    fun saveToken(context: Context, yid: String, token: TokenData) {
        val old = getToken(context, yid)
        val merged = TokenData(
            token.accessToken, token.expiration,
            token.refreshToken ?: old?.refreshToken, token.idToken ?: old?.idToken
        )
        prefs(context).edit().putString(KEY_TOKEN + yid, merged.toJson()).commit()
    }

    fun deleteToken(context: Context, yid: String) {
        prefs(context).edit().remove(KEY_TOKEN + yid).commit()
    }

    /**
     * Removes the account with its ID token, user info and FIDO log. When it was the current one,
     * no account is current afterwards (logged out).
     */
    fun deleteAccount(context: Context, yid: String) {
        val list = getYidList(context).filterNot { it.equals(yid, ignoreCase = true) }
        val editor = prefs(context).edit()
            .putString(KEY_YIDS, JSONArray(list).toString())
            .remove(KEY_ID_TOKEN + yid).remove(KEY_USER_INFO + yid).remove(KEY_FIDO_LOG + yid)
        if (yid.equals(getCurrentYid(context), ignoreCase = true)) {
            editor.remove(KEY_CURRENT_YID).remove(KEY_LOGIN_STATUS)
        }
        editor.commit()
    }

    /** Ends the session of the current account; its stored account and tokens stay. */
    fun clearLoginData(context: Context) {
        val yid = getCurrentYid(context) ?: return
        prefs(context).edit().remove(KEY_ID_TOKEN + yid).remove(KEY_CURRENT_YID).remove(KEY_LOGIN_STATUS).commit()
    }

    fun getUserInfo(context: Context): UserInfoObject? {
        val yid = getCurrentYid(context) ?: return null
        return prefs(context).getString(KEY_USER_INFO + yid, null)?.let { UserInfoObject(it) }
    }

    fun saveUserInfo(context: Context, userInfo: UserInfoObject?) {
        val yid = getCurrentYid(context) ?: return
        prefs(context).edit().putString(KEY_USER_INFO + yid, userInfo?.toJson()).apply()
    }

    fun getFidoLog(context: Context, yid: String): FidoLogList.FidoLog? =
        prefs(context).getString(KEY_FIDO_LOG + yid, null)?.let { FidoLogList.FidoLog.fromString(it) }

    fun saveFidoLog(context: Context, yid: String, log: FidoLogList.FidoLog) {
        prefs(context).edit().putString(KEY_FIDO_LOG + yid, log.toString()).apply()
    }

    /** The login cookies of the current session, as one Cookie header value. */
    fun getLoginStatus(context: Context): String? = prefs(context).getString(KEY_LOGIN_STATUS, null)

    fun saveLoginStatus(context: Context, cookies: String?) {
        prefs(context).edit().putString(KEY_LOGIN_STATUS, cookies).apply()
    }

    companion object {
        private const val FILE = "jp.co.weltalin.yconnect.login_data"
        private const val DATA_VERSION = 2
        private const val KEY_DATA_VERSION = "data_version"
        private const val KEY_TOKENS_UPDATED = "tokens_updated"
        private const val KEY_SECRET_KEY_ENCRYPTED = "secret_key_encrypted"
        private const val KEY_YIDS = "yids"
        private const val KEY_CURRENT_YID = "current_yid"
        private const val KEY_ID_TOKEN = "id_token."
        private const val KEY_TOKEN = "token."
        private const val KEY_USER_INFO = "user_info."
        private const val KEY_FIDO_LOG = "fido_log."
        private const val KEY_LOGIN_STATUS = "login_status"

        private val instance = LoginDataManager()

        @JvmStatic
        fun getInstance(): LoginDataManager = instance
    }
}
