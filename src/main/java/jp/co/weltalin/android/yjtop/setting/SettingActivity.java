/*
 * Hosts the settings screens in one activity with a single fragment container. The first fragment
 * comes from the launching intent's "fragment_id", or a SettingFragment when that id gives none,
 * and showFragment swaps later screens in on the back stack. Sign-in flows go through the
 * LoginService from presenterFactory, and onActivityResult sets loginChanged so onResume can log a
 * login once. A restart flag in the setting preferences makes onResume recreate the activity from
 * its own intent. The screen logger is created on first use, bound in onCreate, and paused and
 * resumed with the activity.
 */
package jp.co.weltalin.android.yjtop.setting;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.HashSet;
import java.util.Set;

import jp.co.weltalin.android.commonbrowser.TabManager;
import jp.co.weltalin.android.commonbrowser.WebBrowser;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.BaseActivity;
import jp.co.weltalin.android.yjtop.common.FragmentManagerHelper;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.domain.auth.LoginService;
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogBuilder;
import jp.co.weltalin.android.yjtop.domain.repository.preference2.SettingPreferenceRepository;
import jp.co.weltalin.android.yjtop.setting.calendar.CalendarSummaryNotificationSettingFragment;
import jp.co.weltalin.android.yjtop.setting.fontsize.FontSizeSettingFragment;
import jp.co.weltalin.android.yjtop.setting.fortune.FortuneSettingFragment;
import jp.co.weltalin.android.yjtop.setting.location.region.RegionCodeFragment;
import jp.co.weltalin.android.yjtop.setting.notification.DisasterLocationFragment;
import jp.co.weltalin.android.yjtop.setting.notification.NotificationSettingFragment;
import jp.co.weltalin.android.yjtop.setting.search.SearchSettingFragment;
import jp.co.weltalin.android.yjtop.setting.shortcutwidget.ShortcutWidgetSettingFragment;
import jp.co.weltalin.android.yjtop.setting.tablet.TabletOrientationSettingFragment;
import jp.co.weltalin.android.yjtop.setting.video.VideoAutoPlaySettingFragment;
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;
import jp.co.weltalin.android.yjtop.smartsensor.screen.setting.SettingScreen;

public class SettingActivity extends BaseActivity implements
        SettingHost,
        FidoHost,
        FragmentCallback,
        RegionCodeFragment.TitleHost,
        ScreenProvider<SettingScreen> {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    private WebBrowser browser;

    /**
     * Set by onActivityResult when a handled sign-in result leaves the user logged in; onResume
     * logs it once and resets it.
     */
    boolean loginChanged;

    /**
     * Classes of fragments attached since the last pause; as a set, a class attached twice is kept
     * once, and onPause empties it.
     */
    private final Set<Class> fragmentClasses = new HashSet<>();
    private ServiceLogger2<SettingScreen> screenPresenter;

    /**
     * Supplies both the screen logger and the LoginService, so replacing it changes where logging
     * and sign-in go.
     */
    protected PresenterFactory presenterFactory = new DefaultPresenterFactory();

    public static Intent createIntent(Activity activity) {
        return new Intent(activity, SettingActivity.class);
    }

    public static Intent createIntent(Activity activity, int fragmentId) {
        Intent intent = createIntent(activity);
        // A negative id adds no extra, so onCreate reads its default of -1, createFragment returns
        // null and the default SettingFragment is shown.
        if (fragmentId >= 0) {
            intent.putExtra("fragment_id", fragmentId);
        }
        return intent;
    }

    public static void start(Activity activity) {
        activity.startActivity(createIntent(activity));

        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left_for_h);
    }

    public static void startForResult(Activity activity, int fragmentId) {
        // Request code 1 tells the caller's onActivityResult this screen finished; onLoggedOut and
        // onAccountChanged set RESULT_OK for it.
        activity.startActivityForResult(createIntent(activity, fragmentId), 1);

        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left_for_h);
    }

    /** The same, telling the setting's screen where it was opened from (a SettingConsts.From ordinal, its "kick_from"). */
    public static void startForResult(Activity activity, int fragmentId, int from) {
        activity.startActivityForResult(createIntent(activity, fragmentId).putExtra("kick_from", from), 1);

        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left_for_h);
    }

    private static void restart(Activity activity) {
        // Reusing this activity's own intent keeps its "fragment_id" and "kick_from" extras, so
        // the recreated activity opens the same screen.
        Intent intent = activity.getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.finish();
        // Transitions are suppressed both after finish and after start, so the recreation shows no
        // animation.
        activity.overridePendingTransition(0, 0);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    private ServiceLogger2<SettingScreen> getScreenPresenter() {
        // Created lazily, so onCreate's bind and a getScreen call that comes first share one
        // instance.
        if (screenPresenter == null) {
            screenPresenter = presenterFactory.createSmartSensor();
        }
        return screenPresenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        setupToolbar(mToolbar, true);

        getScreenPresenter().bind(this);

        FragmentManagerHelper.setup(getSupportFragmentManager());
        FragmentManager fm = getSupportFragmentManager();

        // On recreation the fragment manager restores the fragments itself; adding here again
        // would stack a second copy, and handleIntent would run twice.
        if (savedInstanceState == null) {

            int id = getIntent().getIntExtra("fragment_id", -1);

            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            Fragment fragment = createFragmentOrDefault(id);
            if (getIntent().hasExtra("kick_from")) {
                // The existing arguments are extended rather than replaced, so the Bundle built
                // for the region screen (id 0) keeps its entries next to "kick_from".
                Bundle args = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
                args.putInt("kick_from", getIntent().getIntExtra("kick_from", SettingConsts.From.UNKNOWN.ordinal()));
                fragment.setArguments(args);
            }
            // The tag is the requested id even when the default was chosen, so a missing id leaves
            // the default tagged "-1"; handleIntent looks screens up by this tag.
            ft.add(R.id.activity_setting_root, fragment, String.valueOf(id));
            ft.commit();

            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Reached from the system's notification-preferences link; it brings up the notification
        // screen (id 3), either by popping back to it or by opening it.
        if (intent.getCategories() != null && intent.getCategories().contains(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES)) {
            ServiceLogger2.log(SettingScreen.EventLogs.pushPreference(true));
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(3));
            if (fragment != null) {
                // Flag 0 keeps the entry named "notification" itself, so its screen ends on top
                // and only the screens above it are removed.
                getSupportFragmentManager().popBackStack("notification", 0);
            } else {
                showFragment(3);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        getScreenPresenter().pause();
        fragmentClasses.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();

        DomainRegistry dr = DomainRegistry.getInstance();
        SettingPreferenceRepository sp = dr.getPreferenceRepositories().setting();

        // The flag is cleared before restarting; otherwise the recreated activity's onResume would
        // see it and restart again without end.
        if (sp.isRestartRequired()) {
            sp.setRestartRequired(false);

            restart(this);
        } else {
            getScreenPresenter().resume();

            dr.getUserActionLogger().send(new UserActionLogBuilder(dr).setScreenName("setting").build());

            if (loginChanged) {
                ServiceLogger2.log(SettingScreen.EventLogs.loginFromSetting());
                loginChanged = false;
            }
        }
    }

    @Override
    public SettingScreen getScreen() {
        return getScreenPresenter().getScreen();
    }

    @Override
    public void showFragment(int id) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = createFragment(id);

        // An unknown id, or a named screen that cannot be created, leaves the current screen as it
        // is.
        if (fragment == null) {
            return;
        }

        // A later addToBackStack call on the same transaction only replaces this null name, so ids
        // 0 and 3 get the named entries "location" and "notification" that popBackStack can find.
        ft.addToBackStack(null);

        if (id == 0) {
            ft.addToBackStack("location");
        }

        if (id == 3) {
            ft.addToBackStack("notification");
        }

        //画面遷移のアニメーション
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        // Replacing keeps one visible screen in the container; the back stack entry undoes the
        // replace when the user goes back.
        ft.replace(R.id.activity_setting_root, fragment, String.valueOf(id));
        ft.commit();
    }

    @Override
    public void onFragmentReady(Fragment fragment) {
    }

    @Override
    public void onSettingsReady() {
    }

    @Override
    public void onPageChanged(int position) {
    }

    /**
     * The browser whose stored data the browser settings clear (history, the device's bookmarks,
     * cookies, cache); it shows no page here.
     */
    public WebBrowser getBrowser() {
        if (browser == null) {
            // Built once with a detached FrameLayout and kept for the activity's life.
            browser = new WebBrowser(this, new FrameLayout(this), new TabManager());
        }
        return browser;
    }

    @Override
    public void setTitle(String title) {
        // Does nothing while the toolbar is not bound.
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        }
    }

    @Override
    public void close() {
        finish();
    }

    /**
     * Known ids are 0 to 6, plus 10, 12, 15, 16 and 17. Every other id, including negatives,
     * returns null.
     */
    private Fragment createFragment(int fragmentId) {
        switch (fragmentId) {
            case 1:
                return new SearchSettingFragment();

            case 2:
                return createByName("jp.co.weltalin.android.yjtop.setting.browser.BrowserSettingFragment");

            case 0:
                // Opens the region screen in the setting mode: it saves the choice, does not
                // launch the weather screen, and allows only logged-in use.
                Bundle args = new Bundle();
                args.putBoolean("extra_enable_saving", true);
                args.putBoolean("extra_launch_weather", false);
                args.putBoolean("extra_allow_login_only", true);
                args.putString("extra_from", "setting");
                return RegionCodeFragment.Companion.newInstance(null, null, args);

            case 12:
                return new TabletOrientationSettingFragment();

            case 3:
                return new NotificationSettingFragment();

            case 4:
                return createByName("jp.co.weltalin.android.yjtop.setting.clip.ClipFragment");

            case 5:
                return new FortuneSettingFragment();

            case 6:
                return new VideoAutoPlaySettingFragment();

            case 15:
                return new FontSizeSettingFragment();

            case 16:
                return new ShortcutWidgetSettingFragment();

            case 10:
                return new DisasterLocationFragment();

            // The calendar summary's hours, asked for by the calendar notifications' timing row.
            case 17:
                return new CalendarSummaryNotificationSettingFragment();
        }

        return null;
    }

    /**
     * A settings screen that is not in the app yet, addressed by name: null (nothing is shown) until
     * it is.
     */
    private Fragment createByName(String className) {
        return createByName(className, null);
    }

    private Fragment createByName(String className, Bundle args) {
        try {
            // A class that cannot be found or created raises Fragment.InstantiationException,
            // which becomes null.
            Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), className);
            // With no Bundle given the arguments are set to null.
            fragment.setArguments(args);
            return fragment;
        } catch (Fragment.InstantiationException e) {
            return null;
        }
    }

    private Fragment createFragmentOrDefault(int fragmentId) {
        Fragment result = createFragment(fragmentId);

        // Only the first screen uses this fallback; showFragment treats null as doing nothing.
        return result == null ? new SettingFragment() : result;
    }

    /** The SDK's account screen, where the FIDO sign-in is registered or removed. */
    @Override
    public void openFidoSettings() {
        // Request code 2 is not one onActivityResult checks for; the result reaches
        // handleActivityResult(2, 0) first.
        presenterFactory.getAuthManager().startAccountManagement(this, 2);
    }

    /** A screen that opened the settings for a result hears that the signed-in user changed. */
    @Override
    public void onLoggedOut() {
        setResult(RESULT_OK);
    }

    @Override
    public void onAccountChanged() {
        setResult(RESULT_OK);
    }

    @Override
    public void onCheckLoginRequested() {
        checkLoginRequest();
    }

    @Override
    public void onLoginRequested() {
        requestLogin();
    }

    private void checkLoginRequest() {
        LoginService authManager = presenterFactory.getAuthManager();
        // The auth flow starts only for a user who is already logged in; its result comes back
        // with request code 3.
        if (!authManager.isLoggedIn()) {
            return;
        }

        authManager.startAuthFlow(this, 3);
    }

    private void requestLogin() {
        // Request code 0; the result goes through the first branch of onActivityResult.
        presenterFactory.getAuthManager().startLogin(this, 0, null);
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
        if (!fragmentClasses.contains(fragment.getClass())) {
            fragmentClasses.add(fragment.getClass());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LoginService authManager = presenterFactory.getAuthManager();

        // The LoginService sees every result first. When it does not take it, only request code 3
        // from checkLoginRequest is examined further.
        if (authManager.handleActivityResult(requestCode, 0)) {

            if (authManager.isLoggedIn()) {
                loginChanged = true;
            }

        } else if (requestCode == 3) {
            if (data == null) {
                return;
            }

            // A result whose login status did not change stops here without consulting the
            // LoginService again.
            if (!data.getBooleanExtra("jp.co.weltalin.yconnect.EXTRA_IS_CHANGED_LOGIN_STATUS", false)) {
                return;
            }

            // Only a result the LoginService accepts for request code 3 can set loginChanged, and
            // only while the user is logged in.
            if (!authManager.handleActivityResult(requestCode, 3)) {
                return;
            }

            if (authManager.isLoggedIn()) {
                loginChanged = true;
            }
        }
    }
}
