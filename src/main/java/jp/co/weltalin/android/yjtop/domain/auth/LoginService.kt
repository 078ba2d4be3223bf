package jp.co.weltalin.android.yjtop.domain.auth

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import io.reactivex.Completable
import io.reactivex.Single
import jp.co.weltalin.android.yjtop.domain.model.YConnectIdToken
import jp.co.weltalin.android.yjtop.domain.model.YConnectUserInfo
import jp.co.weltalin.android.yjtop.domain.model.flag.LoginPromotionInfo
import kotlinx.coroutines.flow.Flow

/**
 * The login state of the app's user and the login, logout and cookie flows the screens start.
 */
interface LoginService {
    val isLoggedIn: Boolean
    /** Seconds since the last logout (0 when no logout is recorded). */
    val loggedOutDuration: Long
    /** Seconds since the login promotion was last shown (before the first one: since the app was installed). */
    fun secondsSinceLastPromotion(): Long
    fun isCookieSyncRequired(): Boolean
    fun isAuthenticated(): Boolean
    fun isRefreshNeeded(): Boolean
    fun isLoginValid(): Boolean
    fun getAccessToken(): String
    fun getAuthorizationHeader(): String
    fun getEncryptedYid2(): String
    fun getYid2(): String
    fun getRefreshToken(): String
    fun getCookieManager(): CookieManager2
    fun getGuidSingle(): Single<String>
    fun getLastLoginTime(): Long
    fun getIdToken(): YConnectIdToken
    fun getUserInfo(): YConnectUserInfo
    /** Whether the settings offer the FIDO (biometric sign-in) row: a signed-in user on a device that can use it. */
    fun shouldDisplayFido(): Boolean
    fun getLoginStatusSingle(): Single<Boolean>
    fun ensureLoginSession(): Completable
    fun startCustomSchemeLogin(activity: Activity, requestCode: Int, customUriScheme: String, loginListener: LoginListener)
    fun startLoginFromFragment(fragment: Fragment, requestCode: Int, loginListener: LoginListener?)
    fun startLogin(activity: Activity, requestCode: Int, loginListener: LoginListener?)
    fun startNativeLogin(activity: Activity, requestCode: Int, loginListener: LoginListener?)
    fun startSignUp(activity: Activity, requestCode: Int, loginListener: LoginListener?)
    fun startLoginWithUrl(activity: Activity, requestCode: Int, url: String, loginListener: LoginListener)
    fun startLoginWithToken(activity: Activity, dlToken: String, snonce: String, requestCode: Int, loginListener: LoginListener?)
    fun startAuthFlow(activity: Activity, requestCode: Int)
    fun startAccountLink(activity: Activity, requestCode: Int)
    fun startAccountManagement(activity: Activity, requestCode: Int)
    /** Opens the login SDK's account choice; the listener hears a login of type SELECT_ACCOUNT. */
    fun switchAccount(activity: Activity, requestCode: Int, loginListener: LoginListener?)
    fun startPromotion(activity: Activity, requestCode: Int, info: LoginPromotionInfo)
    fun isNativeLoggedIn(): Boolean
    fun isAccountLinked(): Boolean
    fun isRedirectUrl(loginUrl: String): Boolean
    fun isSsoUrl(loginUrl: String): Boolean
    fun isLoginUrl(loginUrl: String): Boolean
    fun handleActivityResult(returnRequestCode: Int, vararg requestCodes: Int): Boolean
    fun handleResultCodes(returnRequestCode: Int, requestCodes: Collection<Int>): Boolean
    fun unregisterListener(loginListener: LoginListener)
    fun renewCookies()
    fun logout(activity: Activity, requestCode: Int, logoutListener: LoginListener?)
    fun logoutWithCallback()
    fun logoutCompletable(): Completable
    fun finishLogout()
    fun refreshCookieSession(isForce: Boolean): Completable
    fun issueCookieCompletable(): Completable
    fun observeLoginAction(lifecycleOwner: LifecycleOwner, observer: Observer<Map<String, Any>>)
    fun observeLoginStateChanges(): Flow<Unit>
    suspend fun refreshTokenIfNeeded()
    fun resetSession()
    fun notifyLoginUpdate()
}
