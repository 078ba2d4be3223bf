package jp.co.weltalin.android.minp.repository

import android.content.Context
import androidx.fragment.app.Fragment
import jp.co.weltalin.yconnect.YJLoginManager

/** The login state could not be read or renewed. */
class LoginRepositoryException(cause: Throwable? = null) : Exception(cause)

/** The refresh token has expired: the user must log in again. */
class TokenExpiredException(cause: Throwable? = null) : Exception(cause)

/**
 * The signed-in user's access token for mini programs, through the sign-in SDK. A bridge call
 * that needs a login waits under its request id while the login screen is shown.
 */
class LoginRepository(private val context: Context, private val loginManager: YJLoginManager) {

    private val preferences = context.getSharedPreferences("minp_login", Context.MODE_PRIVATE)

    fun isLoggedIn(): Boolean = YJLoginManager.isLoggedIn(context)

    fun getAccessToken(): String? = loginManager.getAccessToken(context)

    fun isAccessTokenValid(): Boolean = !loginManager.isAccessTokenExpired(context)

    /** Renews the token; an expired refresh token gives [TokenExpiredException]. */
    fun refreshAccessToken(): String? = try {
        loginManager.refreshCurrentAccessToken(context)
    } catch (e: Exception) {
        if (loginManager.isAccessTokenExpired(context) && loginManager.getRefreshToken(context).isNullOrEmpty()) {
            throw TokenExpiredException(e)
        }
        throw LoginRepositoryException(e)
    }

    /** Opens the login screen for the fragment; the answer comes to its onActivityResult (1024). */
    @Suppress("DEPRECATION")
    fun startLogin(fragment: Fragment, requestId: String) {
        setPendingRequestId(requestId)
        fragment.startActivityForResult(loginManager.getLoginIntent(fragment.requireContext(), loginManager.scope), 1024)
    }

    fun getPendingRequestId(): String? = preferences.getString("pending_request_id", null)

    fun setPendingRequestId(requestId: String?) {
        preferences.edit().putString("pending_request_id", requestId).apply()
    }

    fun setAccessTokenUpdated(updated: Boolean) {
        preferences.edit().putBoolean("access_token_updated", updated).apply()
    }
}
