package jp.co.weltalin.yconnect.sso

import android.content.Context
import jp.co.weltalin.yconnect.core.oauth2.TokenData
import jp.co.weltalin.yconnect.core.oidc.idtoken.IdTokenParser
import jp.co.weltalin.yconnect.core.util.TimeUtil
import jp.co.weltalin.yconnect.data.LoginDataManager

/**
 * Expiry rules. The session lasts as long as the ID token of the login; the access token has
 * its own, shorter expiry and is refreshed [REFRESH_MARGIN_SEC] seconds before it.
 */
object TokenExpiryChecker {
    const val REFRESH_MARGIN_SEC = 60L

    /** True when there is no session, its ID token is unreadable, or it expires at or before [now]. */
    @JvmStatic
    fun isIdTokenExpired(context: Context, now: Long): Boolean {
        val loginData = LoginDataManager.getInstance().getLoginData(context) ?: return true
        val exp = runCatching { IdTokenParser().getExpiration(loginData.idToken) }.getOrDefault(0L)
        return exp <= now
    }

    @JvmStatic
    fun shouldRefresh(token: TokenData): Boolean = TimeUtil.getCurrentTime() >= token.expiration - REFRESH_MARGIN_SEC

    @JvmStatic
    fun isAccessTokenExpired(context: Context): Boolean {
        val token = LoginDataManager.getInstance().getCurrentToken(context) ?: return true
        return TimeUtil.getCurrentTime() >= token.expiration
    }
}
