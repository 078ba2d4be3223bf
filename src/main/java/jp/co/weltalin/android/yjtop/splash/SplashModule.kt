/*
 * Supplies the splash screen's dependencies through an interface, so another implementation can be
 * handed in. DefaultSplashModule builds each one from DomainRegistry on every call and keeps none
 * of them. AccountRepository wraps the login service in Rx types: the user id as a Single, and the
 * cookie issue as a Completable that takes that id.
 */
package jp.co.weltalin.android.yjtop.splash

import android.content.Context
import io.reactivex.Completable
import io.reactivex.Single
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.repository.PreferenceRepositories
import jp.co.weltalin.android.yjtop.domain.repository.preference2.LoginPreferenceRepository
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.servicelogger.screen.splash.LoginState

/**
 * What the splash screen works with; tests hand in their own.
 */
interface SplashModule {
    fun getStartupState(context: Context): StartupState
    fun getLoginService(): LoginService
    fun getPreferenceRepositories(): PreferenceRepositories
    fun getAccountRepository(): AccountRepository
    fun getLoginFromRepository(): LoginPreferenceRepository
    fun createServiceLogger(): ServiceLogger2<LoginState>

    /** The logged-in account as the splash needs it after a login. */
    class AccountRepository(private val loginService: LoginService) {
        // fromCallable waits to call getYid2 until subscription, and any exception it throws
        // becomes the Single's error.
        fun getYid(): Single<String> = Single.fromCallable { loginService.getYid2() }

        /** Gets the web cookies of the account, so pages opened next show it logged in. */
        fun fetchSuggestion(yid: String): Completable =
            if (yid.isEmpty()) Completable.complete() else loginService.issueCookieCompletable()
    }
}

class DefaultSplashModule : SplashModule {
    /**
     * Each call makes a new StartupState from the current login service and preferences.
     */
    override fun getStartupState(context: Context) =
        StartupState(context, getLoginService(), getPreferenceRepositories())

    override fun getLoginService(): LoginService = DomainRegistry.ensureInstance().loginService

    override fun getPreferenceRepositories(): PreferenceRepositories =
        DomainRegistry.ensureInstance().preferenceRepositories

    /**
     * Each call makes a new AccountRepository, which holds only the login service.
     */
    override fun getAccountRepository() = SplashModule.AccountRepository(getLoginService())

    override fun getLoginFromRepository() = getPreferenceRepositories().login()

    /**
     * Each call makes a new logger with a fresh LoginState.
     */
    override fun createServiceLogger(): ServiceLogger2<LoginState> = ServiceLoggerImpl(LoginState())
}
