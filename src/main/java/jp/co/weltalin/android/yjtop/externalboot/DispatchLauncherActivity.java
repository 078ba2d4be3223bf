/*
 * Receives external VIEW and WEB_SEARCH intents and routes them inside the app. onCreate drops any
 * other action; when startup reports login as required, it first shows the splash screen for a
 * result and then dispatches. dispatchIntent logs the launch, forwards the URI to the deeplink
 * tracker, may start a token login or a one-time login prompt, and then opens a web search,
 * finishes, or hands the URI to the launcher. If a login was started, the activity stays open and
 * onActivityResult launches the stored URI when the login service claims the result.
 */
package jp.co.weltalin.android.yjtop.externalboot;

import jp.co.weltalin.android.yjtop.domain.repository.preference2.HomePreferenceRepository;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.application.search.SearchFr;
import jp.co.weltalin.android.yjtop.browser.BrowserIntents;
import jp.co.weltalin.android.yjtop.domain.browser.BrowserConsts;
import jp.co.weltalin.android.yjtop.domain.search.Category;
import jp.co.weltalin.android.yjtop.domain.search.SearchUrlBuilder;
import jp.co.weltalin.android.yjtop.servicelogger.screen.externalboot.DispatchLauncherScreen;
import jp.co.weltalin.android.yjtop.splash.SplashActivity;
import jp.co.weltalin.approach.ApproachManager;

import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl;

public class DispatchLauncherActivity extends Activity implements ScreenProvider<DispatchLauncherScreen> {

    /**
     * Set by dispatchIntent and read again in onActivityResult, so the URI survives the round trip
     * through a login screen.
     */
    private Uri dataUri;

    private ServiceLogger2<DispatchLauncherScreen> screenProvider = new ServiceLoggerImpl<>(new DispatchLauncherScreen());

    /**
     * Package-private and not final, so another module can be assigned before onCreate runs.
     */
    DispatchLauncherModule dependencies = new DefaultDispatchLauncherModule();

    /**
     * The three request codes tell onActivityResult which flow returned: token login, first-time
     * login prompt, or splash.
     */
    private final static int REQUEST_CODE_LOGIN = 200;
    private final static int REQUEST_CODE_SPLASH_LOGIN = 201;
    private final static int REQUEST_CODE_SPLASH = 202;

    /**
     * Returns true only when a token login was actually started. An existing session still marks
     * the prompt as shown, so requireLogin will not prompt later.
     */
    private boolean handleLoginToken(Uri uri) {
        final jp.co.weltalin.android.yjtop.domain.auth.LoginService loginService = dependencies.getLoginService();
        if (loginService.isLoggedIn()) {
            dependencies.getHomePreferences().setLoginPrompted(true);
            return false;
        }

        if (uri == null || uri.equals(Uri.EMPTY)) {
            return false;
        }

        String dltoken = uri.getQueryParameter("dltoken");
        String snonce = uri.getQueryParameter("snonce");

        // Both query parameters are needed; if either is null or empty, no login starts and the
        // prompted flag stays untouched.
        if (TextUtils.isEmpty(dltoken) || TextUtils.isEmpty(snonce)) {
            return false;
        }

        dependencies.getHomePreferences().setLoginPrompted(true);
        loginService.startLoginWithToken(this, dltoken, snonce, REQUEST_CODE_LOGIN, null);
        return true;
    }

    /**
     * Logging and tracking come before any login step, so launches that detour through login are
     * still recorded.
     */
    private void dispatchIntent() {
        final Intent intent = getIntent();
        dataUri = intent.getData();
        ApproachManager.getInstance(getApplicationContext()).handleIntent(intent);
        logActionEvent(dataUri);
        trackUri(dataUri);
        final boolean tokenLogin = handleLoginToken(dataUri);
        // Because of the short-circuit, requireLogin runs only when no token login started, so at
        // most one login screen opens.
        final boolean doNext = !tokenLogin && requireLogin();

        // This branch opens the search even if a login was just started above, since it ignores
        // tokenLogin and doNext.
        if (Intent.ACTION_WEB_SEARCH.equals(intent.getAction())) {
            // The search URL combines the web endpoint, the query extra, UTF-8 encoding and a
            // parameter derived from the current settings; the browser is told the request came
            // from an external source.
            this.startActivity(BrowserIntents.createIntent(this, new SearchUrlBuilder()
                    .baseUrl(Category.WEB.url)
                    .query(intent.getStringExtra(SearchManager.QUERY))
                    .encoding("UTF-8")
                    .param(new SearchFr(dependencies.getSettings()).getTsParam())
                    .build(), BrowserConsts.From.EXTERNAL.ordinal()));
            finish();

        } else if (dataUri == null) {
            finish();

        } else if (!tokenLogin && !doNext) {
            dependencies.getLauncher().launch(this, dataUri);
            finish();
        }
    }

    private void trackUri(Uri uri) {
        if (uri != null) {
            dependencies.getTracker().handleDeeplink(uri);
        }
    }

    /**
     * Every non-VIEW action, WEB_SEARCH included, is logged as an unknown action and nothing more.
     */
    private void logActionEvent(final Uri uri) {
        if (!Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            ServiceLogger2.log(DispatchLauncherScreen.EventLogs.unknownAction());
            return;
        }

        if (uri == null || uri == Uri.EMPTY) {
            return; // データ無し, 何もしない
        }
        final String scheme = uri.getScheme();
        final String uriString = uri.toString();
        // A URI without a scheme or with an empty string form produces no event.
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(uriString)) {
            return;
        }

        logExternalEvent(uri, scheme);
    }

    /**
     * myTrain is checked first and ends the method. Without appfr, the checks run in order and
     * only the first match is logged; camera search logs only for the widget and shortcut sources.
     * With appfr, an event is logged only when the scheme is "yjand".
     */
    private void logExternalEvent(Uri uri, String scheme) {
        if (ExternalBootUri.isMyTrain(uri)) {
            ServiceLogger2.log(DispatchLauncherScreen.EventLogs.myTrain());
            return;
        }

        final String appfr = uri.getQueryParameter("appfr");
        if (TextUtils.isEmpty(appfr)) {
            if (ExternalBootUri.isWebPage(uri)) {
                ServiceLogger2.log(DispatchLauncherScreen.EventLogs.link());
            } else if (ExternalBootUri.isHomeTab(uri)) {
                ServiceLogger2.log(DispatchLauncherScreen.EventLogs.homeTab());
            } else if (ExternalBootUri.isAssist(uri)) {
                ServiceLogger2.log(DispatchLauncherScreen.EventLogs.assist());
            } else if (ExternalBootUri.isCameraSearch(uri)) {
                switch (ExternalBootUri.getSource(uri)) {
                    case FROM_WIDGET:
                        ServiceLogger2.log(DispatchLauncherScreen.EventLogs.widgetLaunch());
                        break;
                    case FROM_SHORTCUT:
                        ServiceLogger2.log(DispatchLauncherScreen.EventLogs.shortcutLaunch());
                        break;
                }
            }
        } else if (TextUtils.equals("yjand", scheme)) {
            ServiceLogger2.log(DispatchLauncherScreen.EventLogs.externalApp(appfr));
        }
    }

    /**
     * Builds an explicit VIEW intent so the new instance passes the action check in onCreate.
     */
    public static void start(final Activity activity, final Uri uri) {
        final Intent i = new Intent(activity, DispatchLauncherActivity.class);
        i.setAction(Intent.ACTION_VIEW);
        i.setData(uri);
        activity.startActivity(i);
    }

    /**
     * Prompts for login at most once: when logged out and never prompted, it starts login, marks
     * the prompt as shown and returns true. Every other case returns false without starting
     * anything.
     */
    private boolean requireLogin() {
        final HomePreferenceRepository preferences = dependencies.getHomePreferences();
        final jp.co.weltalin.android.yjtop.domain.auth.LoginService loginService = dependencies.getLoginService();
        if (loginService.isLoggedIn()) {
            preferences.setLoginPrompted(true);
            return false;
        }
        if (!preferences.isLoginPrompted()) {
            loginService.startLogin(this, REQUEST_CODE_SPLASH_LOGIN, null);
            preferences.setLoginPrompted(true);
            return true;
        }
        return false;
    }

    @Override
    public DispatchLauncherScreen getScreen() {
        return screenProvider.getScreen();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The login service decides whether this result belongs to one of the two login request
        // codes; if it does, the stored URI is launched when present and the activity finishes.
        if (dependencies.getLoginService().handleActivityResult(requestCode, REQUEST_CODE_LOGIN, REQUEST_CODE_SPLASH_LOGIN)) {
            if (dataUri != null) {
                dependencies.getLauncher().launch(this, dataUri);
            }
            finish();

        } else if (requestCode == REQUEST_CODE_SPLASH) {
            dispatchIntent();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispatch_launcher);

        final String action = getIntent().getAction();

        // Any other action, including a null one, finishes at once without logging or dispatching.
        if (!TextUtils.equals(action, Intent.ACTION_VIEW) &&
                !TextUtils.equals(action, Intent.ACTION_WEB_SEARCH)) {
            finish();
            return;
        }

        // The splash is started for a result, so dispatch waits until onActivityResult receives
        // REQUEST_CODE_SPLASH.
        if (dependencies.getStartup(this).isLoginRequired()) {
            final Intent splashIntent = SplashActivity.createLaunchIntent(this, 1);
            startActivityForResult(splashIntent, REQUEST_CODE_SPLASH);

        } else {
            dispatchIntent();
        }
    }
}
