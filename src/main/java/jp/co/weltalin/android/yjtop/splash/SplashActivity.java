/*
 * Runs the startup sequence and then hands off to the next screens. onCreate takes its startup
 * state, login service and preferences from loginHelper and binds the screen logger. It may first
 * upgrade or migrate the login session on the IO scheduler, then picks one step: agreement,
 * interactive login, SSO login or direct launch. A login result comes back through LoginCallback
 * into finishLogin, which may prepare a session and fetch an account suggestion. launchNextScreens
 * then starts the target and tutorial screens and finishes. Every Rx subscription goes into one
 * CompositeDisposable that is disposed in onDestroy.
 */
package jp.co.weltalin.android.yjtop.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import jp.co.weltalin.android.yjtop.AppSchedulers;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.browser.BrowserIntents;
import jp.co.weltalin.android.yjtop.common.BaseActivity;
import jp.co.weltalin.android.yjtop.domain.auth.LoginFrom;
import jp.co.weltalin.android.yjtop.domain.auth.LoginListener;
import jp.co.weltalin.android.yjtop.domain.auth.LoginService;
import jp.co.weltalin.android.yjtop.domain.repository.PreferenceRepositories;
import jp.co.weltalin.android.yjtop.home.HomeActivity;
import jp.co.weltalin.android.yjtop.preinstall.AgreementDialogFragment;
import jp.co.weltalin.android.yjtop.preinstall.AgreementUtils;
import jp.co.weltalin.android.yjtop.tutorial.TutorialTabEditActivity;
import jp.co.weltalin.android.yjtop.tutorial.follow.TutorialFollowActivity;
import jp.co.weltalin.android.yjtop.tutorial.location.TutorialLocationRequestActivity;
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail;

import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;
import jp.co.weltalin.android.yjtop.servicelogger.screen.splash.LoginState;

/**
 * Startup screen: runs the agreement and login steps as needed, then launches the next screens.
 */
public class SplashActivity extends BaseActivity implements AgreementUtils.AgreementListener, ScreenProvider<LoginState> {

    /**
     * Created lazily by getEventBus, so read it through that method and not directly, since it is
     * null until first use.
     */
    private ServiceLogger2<LoginState> authEventBus;
    /**
     * Holds every pending startup and login subscription so onDestroy can cancel them together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private LoginService authManager;
    private PreferenceRepositories repository;
    private StartupState startupState;
    /**
     * Every collaborator comes from here during onCreate, so any replacement must be in place
     * before then.
     */
    protected SplashModule loginHelper = new DefaultSplashModule();
    /**
     * Set when a session login starts; onResume turns it into one login-completed log and clears
     * it.
     */
    boolean loginStarted;

    /**
     * The launch code is read back by launchNextScreens as "launch_source"; codes other than 0, 1
     * and 2 open no target screen, only any tutorials.
     */
    public static Intent createLaunchIntent(final Context context, final int launchCode) {
        final Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("launch_source", launchCode);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // These three must be set before checkRequiredUpdates, which uses startupState and
        // authManager at once.
        startupState = loginHelper.getStartupState(this);
        authManager = loginHelper.getLoginService();
        repository = loginHelper.getPreferenceRepositories();
        getEventBus().bind(this);
        checkRequiredUpdates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending subscriptions so no step of the flow runs on a destroyed activity.
        disposables.dispose();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getEventBus().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getEventBus().resume();
        // Sent after the logger resumes, so a login finished while another screen was on top is
        // logged on return.
        sendPendingLoginEvent();
    }

    private void checkRequiredUpdates() {
        // Upgrade is checked before migration; either call runs on the IO scheduler and comes back
        // to the main thread before decideNextScreen.
        if (startupState.needsLoginUpgrade()) {
            final Disposable upgradeDisposable = authManager.ensureLoginSession()
                    .subscribeOn(AppSchedulers.io())
                    .observeOn(AppSchedulers.mainThread())
                    .subscribe(this::decideNextScreen);

            disposables.add(upgradeDisposable);
        } else if (startupState.needsLoginMigration()) {
            final Disposable upgradeDisposable = authManager.refreshCookieSession(true)
                    .subscribeOn(AppSchedulers.io())
                    .observeOn(AppSchedulers.mainThread())
                    .subscribe(this::decideNextScreen);

            disposables.add(upgradeDisposable);
        } else {
            decideNextScreen();
        }
    }

    private void decideNextScreen() {
        // Marked before branching, so the check is recorded whichever path follows.
        repository.startup().setStartupChecked(true);
        // Order matters: agreement first, then interactive login, then SSO, and otherwise a direct
        // launch.
        if (startupState.isAgreementRequired() || startupState.shouldShowAgreementDialog()) {
            runAgreementFlow();
        } else if (startupState.shouldLogin()) {
            navigateNext();
        } else if (startupState.shouldLoginWithSso()) {
            loginWithSso();
        } else {
            launchNextScreens();
        }
    }

    private void runAgreementFlow() {
        final Disposable agreementDisposable = startupState.checkAgreement()
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .subscribe(this::showAgreementOrContinue);

        disposables.add(agreementDisposable);
    }

    private void loginWithSso() {
        final Disposable loginDisposable = startupState.loginWithSso()
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .subscribe(this::onSsoLoginFinished);

        disposables.add(loginDisposable);
    }

    private Completable fetchAccountSuggestion(final String yid) {
        return loginHelper.getAccountRepository()
                .fetchSuggestion(yid);
    }

    private void onLoginError(final Throwable throwable) {
        launchNextScreens();
    }

    private void showAgreementOrContinue() {
        if (startupState.shouldShowAgreementDialog()) {
            // Checking the tag keeps a second agreement dialog from being stacked on one already
            // shown.
            if (!AgreementDialogFragment.isShowing(getSupportFragmentManager(), "agreement_dialog")) {
                AgreementDialogFragment.show(this, this, "agreement_dialog");
            }
        } else {
            navigateNext();
        }
    }

    private void onSsoLoginFinished() {
        launchNextScreens();
    }

    /**
     * Only starts the interactive login; the flow resumes in LoginCallback.
     */
    private void navigateNext() {
        startLoginRequest();
    }

    @Override
    public void onExitRequested() {
        finish();
        moveTaskToBack(true);
    }

    @Override
    public LoginState getScreen() {
        return getEventBus().getScreen();
    }

    @Override
    public void onAgreed() {
        // Agreement is stored before login starts, and the login status is logged right after the
        // request.
        startupState.acceptAgreement();
        navigateNext();
        sendLoginStatus();
    }

    /**
     * Reached after both login success and failure; login is marked checked either way, and only a
     * logged-in user gets the session step.
     */
    private void finishLogin() {
        authManager.notifyLoginUpdate();
        repository.login().setLoginChecked(true);
        if (authManager.isLoggedIn()) {
            // Set before the async work starts, so onResume can report completion once the login
            // screen returns.
            loginStarted = true;
            startSessionLogin();
        } else {
            launchNextScreens();
        }
    }

    /**
     * Session preparation, then the yid lookup and account suggestion, run in sequence; on success
     * and on any error alike the flow ends in launchNextScreens.
     */
    private void startSessionLogin() {
        final Disposable loginDisposable = startupState.prepareSessionLogin()
                .subscribeOn(AppSchedulers.io())
                .andThen(loginHelper.getAccountRepository().getYid()
                        .flatMapCompletable(this::fetchAccountSuggestion))
                .observeOn(AppSchedulers.mainThread())
                .subscribe(this::launchNextScreens, this::onLoginError);

        disposables.add(loginDisposable);
    }

    private void sendLoginStatus() {
        // Also logs false when there is no application context.
        if (getApplicationContext() != null && authManager.isLoggedIn()) {
            ServiceLogger2.send(LoginState.Factory.loginStatus(true));
        } else {
            ServiceLogger2.send(LoginState.Factory.loginStatus(false));
        }
    }

    private void sendPendingLoginEvent() {
        if (loginStarted) {
            ServiceLogger2.send(LoginState.Factory.loginCompleted());
            loginStarted = false;
        }
    }

    private void startLoginRequest() {
        authManager.startLogin(this, 1, new LoginCallback(this));
    }

    @Override
    public void onBackPressed() {
        // Back only sends the task to the background; the splash screen stays and startup is not
        // cut short.
        moveTaskToBack(true);
    }

    /**
     * Entry point for LoginCallback, which holds only a weak reference to the activity.
     */
    static void proceedAfterLogin(SplashActivity activity) {
        activity.finishLogin();
    }

    // launch_source: 0 opens home, 1 returns a result to the caller, 2 opens the browser with the intent data
    private void launchNextScreens() {
        final List<Intent> intents = new ArrayList<>();

        // A missing extra reads as 0 and opens home; code 1 only sets RESULT_OK and adds no
        // screen.
        switch (getIntent().getIntExtra("launch_source", 0)) {
            case 0:
                intents.add(HomeActivity.createIntent(this, startupState.getHomeLaunchOption()));
                break;
            case 1:
                setResult(RESULT_OK);
                break;
            case 2:
                // With code 2 but no intent data, no browser screen is added.
                if (getIntent() != null && getIntent().getData() != null) {
                    intents.add(BrowserIntents.create(this, getIntent().getData()));
                }
                break;
            default:
                break;
        }

        // Tutorials go after the target screen; startActivities puts the last intent on top.
        // Example: code 0 with the tab-edit and location tutorials gives [Home, TabEdit,
        // Location], so the location tutorial shows first and back leads through tab edit to home.
        if (startupState.shouldShowTabEditTutorial()) {
            intents.add(TutorialTabEditActivity.newIntent(this));
        }

        if (startupState.shouldShowFollowTutorial()) {
            intents.add(TutorialFollowActivity.createIntent(this));
        }

        if (startupState.shouldShowLocationTutorial()) {
            intents.add(TutorialLocationRequestActivity.createIntent(this));
        }

        // The list can be empty, for example code 1 with no tutorials; then the activity only
        // finishes and returns its result.
        if (!intents.isEmpty()) {
            startActivities(intents.toArray(new Intent[0]));
        }
        finish();
    }

    private ServiceLogger2<LoginState> getEventBus() {
        if (authEventBus == null) {
            authEventBus = loginHelper.createServiceLogger();
        }
        return authEventBus;
    }

    /**
     * The weak reference keeps a pending login from holding a destroyed activity; once it has been
     * collected, the callbacks do nothing.
     */
    static class LoginCallback extends LoginListener {
        private WeakReference<SplashActivity> activityRef;

        LoginCallback(SplashActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onLoginFailure(SSOLoginTypeDetail result) {
            SplashActivity activity = activityRef.get();
            if (activity != null) {
                SplashActivity.proceedAfterLogin(activity);
            }
        }

        @Override
        public void onLoginSuccess(SSOLoginTypeDetail result, String serviceUrl) {
            SplashActivity activity = activityRef.get();
            if (activity != null) {
                // Only CHROME_ZERO_TAP_LOGIN is saved as CHROME_ZERO_TAP; every other successful
                // login is saved as APP_ZERO_TAP.
                activity.loginHelper.getLoginFromRepository().save(
                        result == SSOLoginTypeDetail.CHROME_ZERO_TAP_LOGIN ?
                                LoginFrom.CHROME_ZERO_TAP : LoginFrom.APP_ZERO_TAP);
                SplashActivity.proceedAfterLogin(activity);
            }
        }
    }
}
