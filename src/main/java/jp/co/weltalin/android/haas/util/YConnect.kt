/*
 * Wraps the YJLoginManager login library for the SDK: reading a usable access token, checking
 * login state, and testing whether the refresh token still works. Both getAccessToken and
 * isRefreshTokenExpired refresh an expired access token first, so calling either can change the
 * stored tokens.
 */
package jp.co.weltalin.android.haas.util

import android.content.Context

import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.core.api.ApiClientException
import jp.co.weltalin.yconnect.core.oauth2.RefreshTokenException

internal fun getAccessToken(context: Context): String? {
    val manager = YJLoginManager.getInstance()

    if (manager.isAccessTokenExpired(context)) {
        try {
            manager.refreshCurrentAccessToken(context)
        } catch (e: RefreshTokenException) {
            // Only a failure that needs the user to sign in again cancels the SDK's scheduled jobs
            // and yields null. Other refresh failures are swallowed, and the token read below is
            // returned anyway.
            if (e.requiresReauthentication()) {
                val haasJob = HaasJobScheduler.getInstance(context)
                haasJob.cancelInternal()
                return null
            }
        }
    }
    return manager.getAccessToken(context)
}

@Deprecated("")
@Suppress("unused")
internal fun getGuid(context: Context): String? {
    val accessToken = getAccessToken(context)
    accessToken ?: return null

    return try {
        YJLoginManager.getInstance().fetchUserInfo(accessToken).userId
    } catch (e: ApiClientException) {
        null
    }
}

internal fun isLoggedIn(context: Context): Boolean {
    return try {
        YJLoginManager.isLoggedIn(context)
    } catch (e: Exception) {
        false
    }
}

internal fun isRefreshTokenExpired(context: Context): Boolean {
    val manager = YJLoginManager.getInstance()

    if (manager.isAccessTokenExpired(context)) {
        try {
            manager.refreshCurrentAccessToken(context)
        } catch (e: RefreshTokenException) {
            // Other refresh failures fall through to false, and unlike getAccessToken this never
            // cancels the scheduled jobs.
            if (e.requiresReauthentication())
                return true
        }
    }
    return false
}
