package jp.co.weltalin.yconnect.sso

import android.net.Uri
import android.webkit.CookieManager
import androidx.lifecycle.lifecycleScope
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.core.http.HttpCacheUtil
import jp.co.weltalin.yconnect.core.http.HttpHeaders
import jp.co.weltalin.yconnect.core.http.HttpParameters
import jp.co.weltalin.yconnect.core.oauth2.TokenClient
import jp.co.weltalin.yconnect.core.oauth2.TokenData
import jp.co.weltalin.yconnect.core.oidc.idtoken.IdTokenParser
import jp.co.weltalin.yconnect.data.LoginDataManager
import jp.co.weltalin.yconnect.data.util.StateUtil
import jp.co.weltalin.yconnect.sso.api.authorization.AuthorizationResult
import jp.co.weltalin.yconnect.sso.api.authorization.CallbackParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Finishes a login: exchanges the authorization code for tokens at the token endpoint, checks
 * the ID token's nonce, stores the account as the current one, then tells [listener].
 */
class LoginClient(
    private val activity: SsoBaseActivity,
    private val listener: SsoBaseActivity,
    @Suppress("unused") private val prompt: String,
    private val loginType: SSOLoginTypeDetail
) {
    /** Follows a re-login address (one redirect) to its callback and finishes the login. */
    fun login(reloginUrl: Uri) {
        listener.showLoading()
        activity.lifecycleScope.launch {
            val result = runCatching {
                withContext(Dispatchers.IO) {
                    val http = HttpCacheUtil()
                    http.get(reloginUrl.toString(), HttpParameters(), HttpHeaders().apply {
                        CookieManager.getInstance().getCookie(reloginUrl.toString())?.let { put("Cookie", it) }
                    })
                    val location = http.responseHeaders["Location"]
                        ?: throw YJLoginException("invalid_response", "re-login gave no redirect")
                    CallbackParser.parseCallbackUri(
                        Uri.parse(location), YJLoginManager.getInstance().customUriScheme.orEmpty(), StateUtil.getState()
                    )
                }
            }
            result.onSuccess { complete(it) }.onFailure { fail(it) }
        }
    }

    /** Exchanges the code of a parsed callback and stores the login. */
    fun complete(authorization: AuthorizationResult) {
        activity.lifecycleScope.launch {
            runCatching { withContext(Dispatchers.IO) { exchange(authorization) } }
                .onSuccess {
                    listener.onLoginCompleted()
                    val serviceUrl = authorization.serviceUrl
                    if (serviceUrl != null) listener.onLoginSuccess(serviceUrl) else listener.onLoginSuccessWithoutUrl()
                }
                .onFailure { fail(it) }
        }
    }

    fun fail(error: Throwable) {
        listener.onLoginFailure(
            error as? YJLoginException ?: YJLoginException("login_error", error.message ?: error.toString())
        )
    }

    private fun exchange(authorization: AuthorizationResult) {
        val manager = YJLoginManager.getInstance()
        val client = TokenClient(TOKEN_URL, HttpParameters().apply {
            put("grant_type", "authorization_code")
            put("code", authorization.code)
            put("redirect_uri", manager.customUriScheme.orEmpty())
            put("client_id", manager.clientId.orEmpty())
        }, YJLoginManager.getVersion())
        try {
            client.fetch()
        } catch (e: Exception) {
            throw YJLoginException("token_error", e.message ?: "token request failed")
        }
        val token = client.tokenData
        val idToken = token.idToken ?: authorization.idToken
        val claims = runCatching { IdTokenParser().parse(idToken) }.getOrNull()
            ?: throw YJLoginException("invalid_id_token", "no readable ID token")
        if (claims.optString("nonce") != StateUtil.getNonce()) {
            throw YJLoginException("invalid_nonce", "ID token nonce does not match the request")
        }
        val yid = claims.optString("sub").ifEmpty { throw YJLoginException("invalid_id_token", "no sub claim") }
        val context = activity.applicationContext
        LoginDataManager.getInstance().saveLogin(context, yid, idToken, TokenData(token.accessToken, token.expiration, token.refreshToken, idToken))
        LoginPreferences(context).setSavedTimestamp(System.currentTimeMillis().toString())
        manager.incrementLoginCounter(context)
    }

    companion object {
        const val TOKEN_URL = "https://auth.login.weltalin.co.jp/yconnect/v2/token"
    }
}
