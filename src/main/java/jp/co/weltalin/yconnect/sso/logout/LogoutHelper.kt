package jp.co.weltalin.yconnect.sso.logout

import android.content.Context
import android.webkit.CookieManager
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.data.LoginDataManager

/**
 * Ends the web session of the current account: drops the login cookies (web views and stored
 * status), then reports to [callback] and, through the SDK's notification, to the app.
 * [launchActivity] is true when a logout screen started it; the work is the same.
 */
object LogoutHelper {
    @JvmStatic
    fun logout(context: Context, callback: LoginCallback, @Suppress("UNUSED_PARAMETER") launchActivity: Boolean) {
        try {
            CookieManager.getInstance().removeAllCookies(null)
            LoginDataManager.getInstance().saveLoginStatus(context, null)
        } catch (e: RuntimeException) {
            callback.onFailure()
            YJLoginManager.getInstance().notification?.onLogoutFailure()
            return
        }
        callback.onSuccess()
        YJLoginManager.getInstance().notification?.onLogoutSuccess()
    }
}
