package jp.co.weltalin.android.yjtop.domain.auth

import io.reactivex.Completable
import jp.co.weltalin.android.yjtop.domain.repository.preference2.BootPreferenceRepository

/**
 * What the app does around a login state change: brings the web session's cookies in line after a
 * login, forgets the synced state at logout, and counts the logins (LoginService.isLoginValid
 * asks the repository only once a login has happened).
 */
open class PostProcessingService(
    private val loginRepository: LoginRepository,
    private val bootPreferenceRepository: BootPreferenceRepository
) {

    /** Issues the web cookies for the logged-in user unless that was done already. */
    open fun syncLoginState(): Completable = Completable.fromAction {
        if (!bootPreferenceRepository.isCookieSynced()) {
            loginRepository.issueCookies()
            bootPreferenceRepository.setCookieSynced(true)
        }
    }

    open fun clearLoginData() {
        bootPreferenceRepository.setCookieSynced(false)
    }

    open fun onLogoutCompleted() {
        loginRepository.clearCookies()
    }

    open fun onLoginSucceeded() {
        bootPreferenceRepository.incrementLoginCount()
    }
}
