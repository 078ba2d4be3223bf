package jp.co.weltalin.android.yjtop.splash

import android.content.Context
import io.reactivex.Completable
import jp.co.weltalin.android.privacypolicyagreement.sdk.PrivacyPolicyAgreement
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.repository.PreferenceRepositories
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.preinstall.AgreementUtils

/**
 * What the splash has to do at this start: bring the stored login up to date, ask for the terms
 * agreement, start the login, and which tutorials follow the home screen.
 */
class StartupState(
    private val context: Context,
    private val loginService: LoginService,
    private val preferences: PreferenceRepositories
) {

    /** A stored login whose token must be refreshed before it is used. */
    fun needsLoginUpgrade(): Boolean = loginService.isLoggedIn && loginService.isRefreshNeeded()

    /** A stored login whose web cookies are still to be brought over. */
    fun needsLoginMigration(): Boolean = loginService.isLoggedIn && loginService.isCookieSyncRequired()

    /**
     * The splash has to run before any other screen: its start-up check (terms, login) never ran, or the
     * current terms are not agreed yet.
     */
    fun isLoginRequired(): Boolean = !preferences.startup().isStartupChecked() || shouldShowAgreementDialog()

    /** A screen opened before the splash has run (the browser's link) goes through it first: see [isLoginRequired]. */
    fun shouldShowTutorial(): Boolean = isLoginRequired()

    /** The terms changed since the user agreed: the agreement is asked again. */
    fun isAgreementRequired(): Boolean = AgreementUtils.getResult(context) == AgreementUtils.RESULT_UPDATED

    /** The current terms are not agreed yet. */
    fun shouldShowAgreementDialog(): Boolean =
        !AgreementUtils.isAgreed(null, AgreementUtils.getResult(context))

    /**
     * Before the terms dialog, a logged-in user's privacy-policy agreement is checked with the
     * privacy-policy library, which shows its own dialog when one is due.
     */
    fun checkAgreement(): Completable {
        if (!loginService.isLoggedIn) {
            return Completable.complete()
        }
        return loginService.getGuidSingle().flatMapCompletable { guid ->
            Completable.fromAction { PrivacyPolicyAgreement.fetchAndDisplayIfNeeded(guid, loginService.getAccessToken()) }
        }
    }

    fun acceptAgreement() {
        AgreementUtils.agree(context)
    }

    /** The user was never asked to log in and is not logged in: the login is offered now. */
    fun shouldLogin(): Boolean = !loginService.isLoggedIn && !preferences.login().isLoginChecked()

    /** Logged in through another app of the same maker (single sign-on) but not here yet. */
    fun shouldLoginWithSso(): Boolean = !loginService.isLoggedIn && loginService.isNativeLoggedIn()

    fun loginWithSso(): Completable = loginService.ensureLoginSession()

    /** After a login at start: the login state and cookies of the new session are made ready. */
    fun prepareSessionLogin(): Completable = loginService.ensureLoginSession()

    fun getHomeLaunchOption(): Int = HomeActivity.LAUNCH_OPTION_NONE

    fun shouldShowTabEditTutorial(): Boolean = preferences.tutorial().shouldShowTabEditTutorial()

    fun shouldShowFollowTutorial(): Boolean = preferences.tutorial().shouldShowFollowTutorial()

    fun shouldShowLocationTutorial(): Boolean = !preferences.tutorial().isLocationTutorialShown()
}
