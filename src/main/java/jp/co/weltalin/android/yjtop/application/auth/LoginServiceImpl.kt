/*
 * Implements LoginService by handing most queries and screen launches to LoginRepository, and
 * keeps local state in the boot, home and login preference repositories (cookie sync, session
 * clearing, refresh time, promotion time). Many start methods first clear a listener slot in the
 * repository's session store and then register the new LoginListener before opening a screen.
 * Activity results come back through handleActivityResult or handleResultCodes, which call
 * notifyLoginUpdate. The Rx wrappers getGuidSingle, refreshCookieSession and
 * issueCookieCompletable turn failures into an empty string or plain completion. A companion flag,
 * isLoginCompleted, is shared by every instance and is set only by finishLogout.
 */
package jp.co.weltalin.android.yjtop.application.auth

import io.reactivex.Completable
import io.reactivex.Single
import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.asFlow
import jp.co.weltalin.android.yjtop.domain.util.DateRequest
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import jp.co.weltalin.android.yjtop.domain.auth.CookieManager2
import jp.co.weltalin.android.yjtop.domain.auth.LoginListener
import jp.co.weltalin.android.yjtop.domain.auth.LoginRepository
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.auth.LogoutCallback
import jp.co.weltalin.android.yjtop.domain.auth.PostProcessingService
import jp.co.weltalin.android.yjtop.domain.auth.TokenExpiredException
import jp.co.weltalin.android.yjtop.domain.model.YConnectIdToken
import jp.co.weltalin.android.yjtop.domain.model.YConnectUserInfo
import jp.co.weltalin.yconnect.sso.PlatformChecker
import jp.co.weltalin.android.yjtop.domain.model.flag.LoginPromotionInfo
import jp.co.weltalin.android.yjtop.domain.repository.PreferenceRepositories
import jp.co.weltalin.shared.data.debugsettings.DebugSettingsRepository
import jp.co.weltalin.yconnect.sso.IssueCookieError
import jp.co.weltalin.yconnect.sso.IssueCookieException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import jp.co.weltalin.android.yjtop.domain.repository.preference2.BootPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.HomePreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.LoginPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.util.PackageInfoManager
import jp.co.weltalin.yconnect.sso.LoginPreferences

/**
 * ログイン状態に関するデータをまとめている
 */
class LoginServiceImpl(
    private val context: Context,
    private val loginRepository: LoginRepository,
    private val cookieManager: CookieManager2,
    private val postProcessingService: PostProcessingService,
    private val homePreferenceRepository: HomePreferenceRepository,
    private val bootPreferenceRepository: BootPreferenceRepository,
    private val loginPreferenceRepository: LoginPreferenceRepository
) : LoginService, KoinComponent {

    /**
     * Resolved lazily from Koin on first access, not passed through the constructor.
     */
    private val debugSettings: DebugSettingsRepository by inject()

    /**
     * Stores the application context rather than the one passed in, but builds the CookieManager2
     * from the passed context, and takes the three preference repositories out of
     * PreferenceRepositories.
     */
    constructor(
        context: Context,
        loginRepository: LoginRepository,
        postProcessingService: PostProcessingService,
        preferenceRepositories: PreferenceRepositories
    ) : this(
        context.applicationContext,
        loginRepository,
        CookieManager2(context),
        postProcessingService,
        preferenceRepositories.home(),
        preferenceRepositories.boot(),
        preferenceRepositories.login()
    )

    /**
     * Same answer as isAuthenticated(), the repository's SSO-enabled flag, read again on every
     * access.
     */
    override val isLoggedIn: Boolean
        get() = isAuthenticated()

    /**
     * Uses the repository's context-based logged-in check, which is separate from the SSO flag
     * behind isLoggedIn.
     */
    override fun isCookieSyncRequired(): Boolean {
        return loginRepository.isLoggedIn(context)
    }

    override fun isAuthenticated(): Boolean {
        return loginRepository.isSsoEnabled()
    }

    fun hasCompletedLogin(): Boolean {
        return isLoginCompleted
    }

    /**
     * True when finishLogout has not yet run in this process (the static flag starts false) or
     * when the repository reports the token as expired.
     */
    override fun isRefreshNeeded(): Boolean {
        return !hasCompletedLogin() || loginRepository.isTokenExpired()
    }

    /**
     * A login count of zero returns false without touching the repository; otherwise the result is
     * whatever needsTokenUpgrade returns, and its LoginRepositoryException reaches the caller.
     */
    @Throws(LoginRepository.LoginRepositoryException::class)
    override fun isLoginValid(): Boolean {
        val loginCount = bootPreferenceRepository.getLoginCount()
        return if (loginCount == 0) {
            false
        } else {
            loginRepository.needsTokenUpgrade(context)
        }
    }

    /**
     * Any exception and a null token both give an empty string, so callers cannot tell a missing
     * token from a failed load.
     */
    override fun getAccessToken(): String {
        return try {
            loginRepository.loadAccessToken().orEmpty()
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * With no token the result is only the prefix, "Bearer " followed by nothing.
     */
    override fun getAuthorizationHeader(): String {
        return BEARER_START + getAccessToken()
    }

    /**
     * Both Yid getters read from getIdToken, so a missing or failed token gives the fields of
     * YConnectIdToken.empty().
     */
    override fun getEncryptedYid2(): String {
        return getIdToken().encryptedYid
    }

    override fun getYid2(): String {
        return getIdToken().yid
    }

    override fun getRefreshToken(): String {
        return try {
            loginRepository.loadRefreshToken().orEmpty()
        } catch (e: Exception) {
            ""
        }
    }

    override fun getCookieManager(): CookieManager2 {
        return cookieManager
    }

    /**
     * The disposed checks skip the blocking lookup and the emission once the subscriber is gone,
     * and tryOnError avoids an undeliverable error after disposal. onErrorReturnItem turns any
     * failure into "", so a null user info and an error both emit an empty string.
     */
    override fun getGuidSingle(): Single<String> {
        return Single.create<String> { emitter ->
            if (emitter.isDisposed) return@create
            try {
                val userInfo = loginRepository.getUserInfo()
                if (!emitter.isDisposed) {
                    emitter.onSuccess(userInfo?.guid.orEmpty())
                }
            } catch (e: Exception) {
                emitter.tryOnError(e)
            }
        }.onErrorReturnItem("")
    }

    /**
     * Seconds since the stored logout timestamp; a missing or non-numeric value gives 0. Example:
     * stored 100,000 ms with now at 160,000 ms gives 60.
     */
    override val loggedOutDuration: Long
        get() = LoginPreferences(context).getLogoutTimestamp()?.toLongOrNull()
            ?.let { (System.currentTimeMillis() - it) / 1000 } ?: 0L

    /**
     * Uses the app's first install time when no positive promotion time is saved. Example: since =
     * 40,000 ms and now = 100,000 ms gives 60 seconds.
     */
    override fun secondsSinceLastPromotion(): Long {
        val since = loginPreferenceRepository.getLastLoginPromotionTime().takeIf { it > 0 }
            ?: PackageInfoManager(context).firstInstallTime
        return (System.currentTimeMillis() - since) / 1000
    }

    override fun getLastLoginTime(): Long {
        return loginRepository.getTokenExpiry()
    }

    /**
     * Only LoginRepositoryException is caught here, so other exceptions from loadIdToken reach the
     * caller, unlike getAccessToken, which catches everything.
     */
    override fun getIdToken(): YConnectIdToken {
        return try {
            loginRepository.loadIdToken() ?: YConnectIdToken.empty()
        } catch (e: LoginRepository.LoginRepositoryException) {
            YConnectIdToken.empty()
        }
    }

    override fun getUserInfo(): YConnectUserInfo {
        return try {
            loginRepository.loadCachedUserInfo() ?: YConnectUserInfo.empty()
        } catch (e: LoginRepository.LoginRepositoryException) {
            YConnectUserInfo.empty()
        }
    }

    /**
     * Needs both the SSO-backed login flag and platform support reported by PlatformChecker.
     */
    override fun shouldDisplayFido(): Boolean = isLoggedIn && PlatformChecker.isSupported(context)

    /**
     * isLoggedIn is read when this method is called, not when the Single is subscribed, so a late
     * subscriber sees the value from call time.
     */
    override fun getLoginStatusSingle(): Single<Boolean> {
        return Single.just(isLoggedIn)
    }

    /**
     * Runs the post-processing login sync only when logged in; otherwise it completes at once.
     */
    override fun ensureLoginSession(): Completable {
        return getLoginStatusSingle()
            .flatMapCompletable { isLogin ->
                if (isLogin) postProcessingService.syncLoginState() else Completable.complete()
            }
    }

    /**
     * Uses its own slot, CUSTOM_SCHEME_REQUEST_CODE, and clears it first, so a listener on the
     * shared LOGIN_REQUEST_CODE slot stays registered.
     */
    override fun startCustomSchemeLogin(activity: Activity, requestCode: Int, customUriScheme: String, loginListener: LoginListener) {
        loginRepository.getSessionStore().clear(CUSTOM_SCHEME_REQUEST_CODE)
        loginRepository.getSessionStore().register(loginListener, CUSTOM_SCHEME_REQUEST_CODE)
        loginRepository.openLoginForUser(activity, requestCode, customUriScheme)
    }

    override fun startLoginFromFragment(
        fragment: Fragment,
        requestCode: Int,
        loginListener: LoginListener?
    ) {
        registerListener(loginListener)
        loginRepository.openLoginFromFragment(fragment, requestCode)
    }

    override fun startLogin(activity: Activity, requestCode: Int, loginListener: LoginListener?) {
        registerListener(loginListener)
        loginRepository.openSettingsPage(activity, requestCode)
    }

    override fun startNativeLogin(activity: Activity, requestCode: Int, loginListener: LoginListener?) {
        registerListener(loginListener)
        loginRepository.openYidSetup(activity, requestCode)
    }

    override fun startSignUp(activity: Activity, requestCode: Int, loginListener: LoginListener?) {
        registerListener(loginListener)
        loginRepository.openLogoutPage(activity, requestCode)
    }

    /**
     * Same steps as startCustomSchemeLogin but on the shared LOGIN_REQUEST_CODE slot, so it
     * replaces any listener set through registerListener.
     */
    override fun startLoginWithUrl(activity: Activity, requestCode: Int, url: String, loginListener: LoginListener) {
        loginRepository.getSessionStore().clear(LOGIN_REQUEST_CODE)
        loginRepository.getSessionStore().register(loginListener, LOGIN_REQUEST_CODE)
        loginRepository.openLoginWithPrompt(activity, requestCode, url)
    }

    override fun startLoginWithToken(activity: Activity, dlToken: String, snonce: String, requestCode: Int, loginListener: LoginListener?) {
        registerListener(loginListener)
        loginRepository.startAuthorization(activity, dlToken, snonce, requestCode)
    }

    /**
     * Opens a screen without clearing or registering a listener, as do startAccountLink and
     * startAccountManagement, so any listener already registered stays in place.
     */
    override fun startAuthFlow(activity: Activity, requestCode: Int) {
        loginRepository.openAppLogin(activity, requestCode)
    }

    override fun startAccountLink(activity: Activity, requestCode: Int) {
        loginRepository.openRegistration(activity, requestCode)
    }

    override fun startAccountManagement(activity: Activity, requestCode: Int) {
        loginRepository.openAccountSettings(activity, requestCode)
    }

    override fun switchAccount(activity: Activity, requestCode: Int, loginListener: LoginListener?) {
        registerListener(loginListener)
        loginRepository.openAccountChoice(activity, requestCode)
    }

    /**
     * Returns early while authenticated, so the promotion is shown only when SSO is not enabled.
     */
    override fun startPromotion(activity: Activity, requestCode: Int, info: LoginPromotionInfo) {
        if (isAuthenticated()) {
            return
        }
        loginRepository.showLoginPromotion(activity, requestCode, info)
    }

    override fun isNativeLoggedIn(): Boolean {
        return loginRepository.isAppLinked()
    }

    override fun isAccountLinked(): Boolean {
        return loginRepository.isSsoSupported()
    }

    override fun isRedirectUrl(loginUrl: String): Boolean {
        return loginRepository.isValidRedirect(loginUrl)
    }

    override fun isSsoUrl(loginUrl: String): Boolean {
        return loginRepository.canUseSso(loginUrl)
    }

    override fun isLoginUrl(loginUrl: String): Boolean {
        return loginRepository.isLoginAvailable(loginUrl)
    }

    /**
     * any stops at the first match, so notifyLoginUpdate runs at most once even if the returned
     * code is listed twice. Example: 5 with codes (3, 5) notifies and returns true, and no codes
     * returns false.
     */
    override fun handleActivityResult(returnRequestCode: Int, vararg requestCodes: Int): Boolean {
        if (requestCodes.isEmpty()) {
            return false
        }
        return requestCodes.any { requestCode ->
            if (requestCode == returnRequestCode) {
                notifyLoginUpdate()
                true
            } else {
                false
            }
        }
    }

    /**
     * Collection form of handleActivityResult that notifies once on a match. Example: 5 in [3, 5]
     * gives true, and an empty collection gives false.
     */
    override fun handleResultCodes(returnRequestCode: Int, requestCodes: Collection<Int>): Boolean {
        return if (requestCodes.contains(returnRequestCode)) {
            notifyLoginUpdate()
            true
        } else {
            false
        }
    }

    override fun unregisterListener(loginListener: LoginListener) {
        loginRepository.getSessionStore().unregister(loginListener)
    }

    /**
     * Returns early while logged in, so cookies are cleared only when isLoggedIn is false.
     */
    override fun renewCookies() {
        if (isLoggedIn) return
        loginRepository.clearCookies()
    }

    /**
     * Registers the listener and opens the screen before post-processing clears the login data.
     */
    override fun logout(activity: Activity, requestCode: Int, logoutListener: LoginListener?) {
        registerListener(logoutListener)
        loginRepository.openLoginScreen(activity, requestCode)
        postProcessingService.clearLoginData()
    }

    /**
     * clearLoginData runs only if the repository logout call does not throw, and onLogoutCompleted
     * is left to the callback. A LoginRepositoryException is ignored, and login data is left as it
     * is.
     */
    override fun logoutWithCallback() {
        try {
            loginRepository.logout(object : LogoutCallback {
                override fun onLogout() {
                    postProcessingService.onLogoutCompleted()
                }
            })
            postProcessingService.clearLoginData()
        } catch (e: LoginRepository.LoginRepositoryException) {
        }
    }

    /**
     * Clears the login state on subscription. A LoginRepositoryException inside clearLoginState is
     * recorded in boot preferences rather than raised, so that case still completes.
     */
    override fun logoutCompletable(): Completable {
        return Completable.create { emitter ->
            if (emitter.isDisposed) return@create
            clearLoginState()
            if (emitter.isDisposed) return@create
            emitter.onComplete()
        }
    }

    /**
     * Clears the session state, asks the repository to refresh the access token, and only then
     * sets the flag, so an exception from refreshAccessToken leaves isLoginCompleted unchanged.
     */
    override fun finishLogout() {
        clearLoginState()
        loginRepository.refreshAccessToken()
        isLoginCompleted = true
    }

    override fun refreshCookieSession(isForce: Boolean): Completable {
        // Unless forced, skips the request while the last refresh plus one day is still after now.
        // Example: a refresh 20 hours ago completes at once, and one 25 hours ago runs the
        // request.
        if (isForce.not()) {
            val lastSyncTime = homePreferenceRepository.getRefreshTime()
            val currentTime = DateRequest(System.currentTimeMillis())
            if (lastSyncTime.addDays(1).isAfter(currentTime)) {
                return Completable.complete()
            }
        }
        // The refresh time is saved only after requestUserInfo succeeds, so a failure lets the
        // next call try again; onErrorComplete hides the error from subscribers.
        return Completable.create { emitter ->
            try {
                if (emitter.isDisposed) return@create
                loginRepository.requestUserInfo()
                homePreferenceRepository.setRefreshTime(DateRequest(System.currentTimeMillis()))
                if (emitter.isDisposed) return@create
                emitter.onComplete()
            } catch (e: Exception) {
                emitter.tryOnError(e)
            }
        }.onErrorComplete()
    }

    /**
     * NOT_LOGGED_IN and NO_COOKIE count as done and mark cookies synced, as success does. Any
     * other error leaves the flag unset and is then turned into completion by onErrorComplete, so
     * subscribers see the same result in every case.
     */
    override fun issueCookieCompletable(): Completable {
        return Completable.create { emitter ->
            if (emitter.isDisposed) return@create
            try {
                loginRepository.issueCookies()
                bootPreferenceRepository.setCookieSynced(true)
                emitter.onComplete()
            } catch (e: IssueCookieException) {
                val error: IssueCookieError = e.error
                when (error) {
                    IssueCookieError.NOT_LOGGED_IN, IssueCookieError.NO_COOKIE -> {
                        bootPreferenceRepository.setCookieSynced(true)
                        emitter.onComplete()
                    }
                    else -> emitter.tryOnError(e)
                }
            }
        }.onErrorComplete()
    }

    override fun observeLoginAction(lifecycleOwner: LifecycleOwner, observer: Observer<Map<String, Any>>) {
        loginRepository.observeLoginState(lifecycleOwner, observer)
    }

    /**
     * Passes only LiveData maps that have an "event" key and maps each one to Unit.
     */
    override fun observeLoginStateChanges(): Flow<Unit> {
        return loginRepository.getLoginStateLiveData()
            .asFlow()
            .filter { it.containsKey("event") }
            .map {  }
    }

    /**
     * Does nothing unless isRefreshNeeded is true; then it runs finishLogout, ignoring
     * TokenExpiredException and LoginRepositoryException, which leaves isLoginCompleted as it was,
     * so a later call tries again.
     */
    override suspend fun refreshTokenIfNeeded() {
        if (!checkRefreshNeeded()) {
            return
        }
        try {
            finishLogout()
        } catch (e: TokenExpiredException) {
        } catch (e: LoginRepository.LoginRepositoryException) {
        }
    }

    private suspend fun checkRefreshNeeded(): Boolean {
        return isRefreshNeeded()
    }

    /**
     * Clears login data and then signals logout completion, the same pair that logoutWithCallback
     * splits between its body and its callback.
     */
    override fun resetSession() {
        postProcessingService.clearLoginData()
        postProcessingService.onLogoutCompleted()
    }

    /**
     * Post-processing is told of a successful login only while SSO is enabled; otherwise the
     * update is dropped.
     */
    override fun notifyLoginUpdate() {
        if (isAuthenticated().not()) {
            return
        }
        postProcessingService.onLoginSucceeded()
    }

    /**
     * Clears the repository session only when needsTokenUpgrade is true, but records the session
     * as cleared whenever no exception occurs. A LoginRepositoryException from either repository
     * call records false instead.
     */
    fun clearLoginState() {
        try {
            if (loginRepository.needsTokenUpgrade(context)) {
                loginRepository.clearSession(context)
            }
            bootPreferenceRepository.setSessionCleared(true)
        } catch (e: LoginRepository.LoginRepositoryException) {
            bootPreferenceRepository.setSessionCleared(false)
        }
    }

    /**
     * Clears the shared LOGIN_REQUEST_CODE slot even when the listener is null, so passing null
     * removes an earlier listener instead of keeping it.
     */
    private fun registerListener(loginListener: LoginListener?) {
        loginRepository.getSessionStore().clear(LOGIN_REQUEST_CODE)
        if (loginListener != null) {
            loginRepository.getSessionStore().register(loginListener, LOGIN_REQUEST_CODE)
        }
    }

    companion object {
        /**
         * Held in the companion, so the flag is shared by all instances for the life of the
         * process; nothing in this class sets it back to false.
         */
        private var isLoginCompleted = false

        private const val LOGIN_REQUEST_CODE = 0
        private const val CUSTOM_SCHEME_REQUEST_CODE = 1
        private const val DEFAULT_REQUEST_CODE = 341
        private const val BEARER_START = "Bearer "

        private val lock = Any()
    }
}
