/*
 * Builds the settings screen: an Android fragment that shows each setting row with its current
 * value, logs views and clicks through a service logger, and hands navigation to the hosting
 * activity. onAttach must run first, because it checks that the activity implements both host
 * interfaces and creates the services the other methods use. Each resume refreshes the account
 * rows, logs the visible rows and subscribes to the login status, which loads locations and, when
 * logged in, syncs push types. All those subscriptions sit in one composite that onPause clears,
 * and onPause also saves the scroll position that the next layout restores.
 */
package jp.co.weltalin.android.yjtop.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.List;
import java.util.Map;

import butterknife.ButterKnife;
import jp.co.weltalin.android.yjtop.AppSchedulers;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.application.location.LocationService;
import jp.co.weltalin.android.yjtop.application.push.PushService;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.domain.auth.LoginService;
import jp.co.weltalin.android.yjtop.domain.model.Locations;
import jp.co.weltalin.android.yjtop.domain.model.VideoAutoPlayMode;
import jp.co.weltalin.android.yjtop.domain.repository.preference2.LifetoolPreference;
import jp.co.weltalin.android.yjtop.domain.repository.preference2.StreamPreferenceRepository;
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.SettingLogger;
import jp.co.weltalin.android.yjtop.smartsensor.screen.setting.SettingScreen;

public class SettingFragment extends Fragment {

    /**
     * Both are read from DomainRegistry when the fragment is constructed, so the registry must be
     * ready by then.
     */
    private final StreamPreferenceRepository autoPlaySettings = DomainRegistry.getInstance().getPreferenceRepositories().stream();
    private final LifetoolPreference localeProvider = DomainRegistry.getInstance().getPreferenceRepositories().lifetool();

    /**
     * Set in onAttach and cleared in onDetach; click handlers and onResume dereference it, so they
     * assume the fragment is attached.
     */
    protected SettingHost settingHost;
    protected FidoHost fidoHost;
    /**
     * Package-visible and non-final, so it can be swapped before onAttach, which calls its
     * create() to obtain the logger.
     */
    FidoSessionFactory fidoFactory;

    // Bound by SettingFragment_ViewBinding.
    ScrollView mScrollView;
    TextView mAccountDefaultView;
    TextView mAccountValueView;
    public TextView mAccountFidoView;
    public View mAccountFidoViewDivider;
    TextView mFortuneValueView;
    TextView mLocationValueView;
    TextView mVideoAutoPlayView;
    TextView mTabletOrientationValue;
    List<View> mTabletViews;

    private LocationService settingsLoader;
    /**
     * Handle of the latest cookie-session refresh; it starts as an already-disposed handle, so
     * removing or disposing it before any refresh does nothing.
     */
    private Disposable loginDisposable;
    /**
     * Holds every Rx subscription this fragment makes; onPause calls clear() rather than
     * dispose(), so the same composite still accepts subscriptions on the next resume.
     */
    private final CompositeDisposable disposables;
    private PushService settingRepository;
    /**
     * Scroll Y saved in onPause; 0 means there is nothing to restore.
     */
    private int scrollOffset;
    private LoginService authManager;
    /**
     * Last login id seen; onLoginEvent compares against it to detect a switch to another account.
     */
    private String lastLoginId;
    /**
     * The constructor's instance is replaced in onAttach by the logger that fidoFactory creates.
     */
    private ServiceLogger<SettingLogger> logger;
    private View logoutDivider;

    public SettingFragment() {
        fidoFactory = new DefaultFidoSessionFactory();
        loginDisposable = Disposables.disposed();
        disposables = new CompositeDisposable();
        logger = new ServiceLogger<>(new SettingLogger());
        // The instance is retained across activity recreation, so fields such as scrollOffset and
        // lastLoginId persist while onAttach rebinds the hosts and services.
        setRetainInstance(true);
    }

    /**
     * Applies the loaded locations and picks the follow-up work from the boolean applyLocations
     * returns. Example: true with a PushService present fetches the push token and syncs personal
     * push types for it; false, or a null PushService, yields an already-complete Completable.
     */
    private CompletableSource buildLoginState(Locations location) {
        boolean newIsLoggedIn = settingsLoader.applyLocations(location);

        // Touches a view, so it relies on observeLoginState switching to the ui scheduler before
        // flatMapCompletable calls this method.
        mLocationValueView.setText(getAccountName());

        Completable c;

        if (newIsLoggedIn) {
            c = (settingRepository == null) ?
                    Completable.complete() :
                    settingRepository.fetchPushDidToken().flatMapCompletable(this::loadSettingByKey);
        } else {
            c = Completable.complete();
        }

        return c;
    }

    private void openHelp() {
        logger.logClick(getLogger().clicks().loggedOut());
        settingHost.onLoginRequested();
    }

    private void openFidoSettings() {
        logger.logClick(getLogger().clicks().fido());
        fidoHost.openFidoSettings();
    }

    private void openAppSettings() {
        logger.logClick(getLogger().clicks().loggedIn());
        // requireActivity throws if the fragment is not attached to an activity.
        authManager.startAccountManagement(requireActivity(), 0);
    }

    /**
     * Each openSettingN method logs its row click and then asks the host to show the screen with
     * that index, passed through unchanged.
     */
    private void openSetting2() {
        logger.logClick(getLogger().clicks().browser());
        settingHost.showFragment(2);
    }

    private void openSetting15() {
        logger.logClick(getLogger().clicks().fontSize());
        settingHost.showFragment(15);
    }

    private void openSetting5() {
        logger.logClick(getLogger().clicks().fortune());
        settingHost.showFragment(5);
    }

    private void openSetting0Extra() {
        logger.logClick(getLogger().clicks().extra());
        // The extra row opens index 4, not 0.
        settingHost.showFragment(4);
    }

    private void openSetting3() {
        logger.logClick(getLogger().clicks().notification());
        settingHost.showFragment(3);
    }

    private void openSetting0() {
        logger.logClick(getLogger().clicks().location());
        settingHost.showFragment(0);
    }

    private void openSetting1() {
        logger.logClick(getLogger().clicks().search());
        settingHost.showFragment(1);
    }

    private void openSetting16() {
        logger.logClick(getLogger().clicks().shortcutWidget());
        settingHost.showFragment(16);
    }

    private void openSetting12() {
        logger.logClick(getLogger().clicks().orientation());
        settingHost.showFragment(12);
    }

    private void logout() {
        logger.logClick(getLogger().clicks().logout());
        authManager.logout(requireActivity(), 0, null);
    }

    private void openSetting6() {
        logger.logClick(getLogger().clicks().autoPlay());
        settingHost.showFragment(6);
    }

    /**
     * Updates the account rows, logs the account views that match the login state, then shows or
     * hides the FIDO row and its divider together, logging the FIDO view only when it is shown.
     */
    private void refreshFidoState() {
        updateLoginViews();

        if (authManager.isLoggedIn()) {
            logger.logView(getLogger().views().loggedIn());
            logger.logView(getLogger().views().extra());
        } else {
            logger.logView(getLogger().views().loggedOut());
        }
        boolean shouldDisplayFido = authManager.shouldDisplayFido();

        mAccountFidoView.setVisibility(shouldDisplayFido ? View.VISIBLE : View.GONE);
        mAccountFidoViewDivider.setVisibility(shouldDisplayFido ? View.VISIBLE : View.GONE);

        if (shouldDisplayFido) {
            logger.logView(getLogger().views().fido());
        }
    }

    /**
     * Refreshes the cookie session on the io scheduler only when logged in. Any earlier refresh is
     * cancelled first, because CompositeDisposable.remove also disposes what it removes. Success
     * shows the display name through onLoginCompleted, and an error shows it too, so the account
     * row is filled in either way.
     */
    private void loadLoginStatus(boolean isWebLogin) {
        if (authManager == null || !authManager.isLoggedIn()) {
            return;
        }
        disposables.remove(loginDisposable);
        authManager.refreshCookieSession(isWebLogin)
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.ui())
                .doOnComplete(this::onLoginCompleted)
                .subscribeWith(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Kept so the next call can remove it and onLoginCompleted can dispose it.
                        loginDisposable = disposable;
                        disposables.add(loginDisposable);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        showLoggedInName();
                    }
                });
    }

    private void showLoggedInName() {
        mAccountValueView.setText(authManager.getUserInfo().getDisplayName());
        mAccountValueView.setVisibility(View.VISIBLE);
        mAccountDefaultView.setVisibility(View.GONE);
    }

    /**
     * When logged in, the value row stays as it is until the refresh started here calls
     * showLoggedInName; when logged out, the default row replaces it.
     */
    private void updateLoginViews() {
        if (authManager.isLoggedIn()) {
            loadLoginStatus(false);

            if (logoutDivider != null) {
                logoutDivider.setVisibility(View.VISIBLE);
            }
        } else {
            mAccountDefaultView.setVisibility(View.VISIBLE);
            mAccountValueView.setVisibility(View.GONE);

            if (logoutDivider != null) {
                logoutDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Visibility depends only on the screen size service: VISIBLE on tablets, GONE otherwise.
     */
    private void setVisibilityByAutoPlay(View view) {
        if (DomainRegistry.getInstance().getScreenSizeService().isTablet()) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void bindViews(ViewGroup container) {
        // The rows' views and clicks (onClick* below) are bound by SettingFragment_ViewBinding.
        ButterKnife.bind(this, container);
        // Restores the scroll position saved in onPause once, after the first layout pass.
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A saved offset of 0 skips the restore; the listener then removes itself so later
                // layout passes do not reset scrolling done by the user.
                if (scrollOffset > 0) {
                    mScrollView.setScrollY(scrollOffset);
                }
                mScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // These row values are set only when the view is built; of them, only the location row is
        // refreshed later, by buildLoginState.
        mFortuneValueView.setText(formatVersion());
        mLocationValueView.setText(getAccountName());
        mVideoAutoPlayView.setText(getAutoPlayLabelRes());
        for (View tabletView : mTabletViews) {
            setVisibilityByAutoPlay(tabletView);
        }
        mTabletOrientationValue.setText(getOrientationLabelRes());
    }

    /**
     * Reads the login status and loads the matching locations (see getLoginSingle) on the io
     * scheduler, then applies them on the UI thread through buildLoginState. onErrorComplete drops
     * any error, so a failed load leaves the rows unchanged; the subscription joins the composite
     * so that onPause cancels it.
     */
    private void observeLoginState() {
        Disposable d = authManager.getLoginStatusSingle()
                .flatMap(this::getLoginSingle)
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.ui())
                .flatMapCompletable(this::buildLoginState)
                .onErrorComplete()
                .subscribe();
        disposables.add(d);
    }

    private String formatVersion() {
        // The fortune row text is the lifetool preference's astrology code, formatted with this
        // fragment's resources.
        return StringFormatter.format(localeProvider.getAstrologyCode(), getResources());
    }

    private String getAccountName() {
        // TextUtils.isEmpty also treats null as empty, so a missing area name falls back to the
        // not-yet-set string.
        String name = settingsLoader.getAreaName();
        return TextUtils.isEmpty(name) ? getString(R.string.setting_account_not_yet) : name;
    }

    private int getOrientationLabelRes() {
        switch (DomainRegistry.getInstance().getPreferenceRepositories().setting().getTabletOrientation()) {
            case LANDSCAPE:
                return R.string.apps_orient_landscape;
            case LANDSCAPE_REVERSE:
                return R.string.apps_orient_landscape_reverse;
            case PORTRAIT_REVERSE:
                return R.string.apps_orient_portlait_reverse;
            // Any value not listed above maps to the portrait label.
            default:
                return R.string.apps_orient_portlait;
        }
    }

    private int getAutoPlayLabelRes() {
        VideoAutoPlayMode mode = autoPlaySettings.getVideoAutoPlayMode();

        switch (mode) {
            case ON:
                return R.string.setting_auto_play_on_label;
            case OFF:
                return R.string.setting_auto_play_off_label;
            default:
                // Any mode other than ON and OFF gets the Wi-Fi label.
                return R.string.setting_auto_play_wifi_label;
        }
    }

    private void onLoginEvent(Map map) {
        // Events are keyed by the "event" entry of the map; a missing entry or an unlisted value
        // is ignored.
        String event = (String) map.get("event");
        if (event == null) {
            return;
        }
        switch (event) {
            case "onDeleteIDSuccess":
            case "onLogoutSuccess":
                // Both deletion and logout reset the session, log the login setting as false and
                // notify the host.
                authManager.resetSession();
                ServiceLogger2.log(SettingScreen.EventLogs.settingChanged("login", false));
                settingHost.onLoggedOut();
                break;
            case "onLoginSuccess":
            case "onLoginSuccessForWebView":
                String loginId = authManager.getYid2();
                // A change needs a known previous id that differs from the new one. Example: last
                // "a", new "b" counts as a change; last null or empty, new "b" does not, but "b"
                // is stored so the next login is compared against it.
                boolean isAccountChanged = !TextUtils.isEmpty(lastLoginId) && !TextUtils.equals(lastLoginId, loginId);
                lastLoginId = loginId;

                if (isAccountChanged) {
                    settingHost.onAccountChanged();
                }
                break;
        }
    }

    /**
     * Runs on the UI thread through doOnComplete; dispose() does not take the handle out of the
     * composite, which happens at the next remove or clear.
     */
    private void onLoginCompleted() {
        showLoggedInName();
        loginDisposable.dispose();
    }

    public SettingLogger getLogger() {
        return logger.getModule();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Both host interfaces are required; any other context throws IllegalArgumentException.
        if (!(context instanceof SettingHost)) {
            throw new IllegalArgumentException("activity must implements SettingHost");
        }
        settingHost = (SettingHost) context;

        if (!(context instanceof FidoHost)) {
            throw new IllegalArgumentException("activity must implements FidoHost");
        }
        fidoHost = (FidoHost) context;

        // Replaces the logger on every attach; the parent screen is set only when the context
        // provides one.
        logger = fidoFactory.create();
        if (context instanceof ScreenProvider) {
            logger.setParentScreen(((ScreenProvider<?>) context).getScreen());
        }

        // Recreated on each attach, since the retained instance may be attached to a new activity.
        settingsLoader = new LocationService(DomainRegistry.getInstance());
        settingRepository = new PushService(DomainRegistry.getInstance());
        authManager = DomainRegistry.getInstance().getLoginService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // settingHost is non-null here because onAttach runs before onCreateView.
        settingHost.setTitle(getString(R.string.title_setting));

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.layout_setting_container, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        settingHost = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the login refresh and location loading while paused.
        disposables.clear();
        // Read by the layout listener that bindViews registers on the next view, which restores
        // this position.
        scrollOffset = mScrollView.getScrollY();
    }

    @Override
    public void onResume() {
        super.onResume();

        settingHost.onFragmentReady(this);

        refreshFidoState();

        logger.logView(getLogger().views().location());
        logger.logView(getLogger().views().notification());
        logger.logView(getLogger().views().fontSize());
        logger.logView(getLogger().views().fortune());
        logger.logView(getLogger().views().search());
        logger.logView(getLogger().views().browser());
        logger.logView(getLogger().views().autoPlay());
        logger.logView(getLogger().views().shortcutWidget());

        // Logged only when the tablet rows are visible, matching setVisibilityByAutoPlay.
        if (DomainRegistry.getInstance().getScreenSizeService().isTablet()) {
            logger.logView(getLogger().views().orientation());
        }

        logger.logView(getLogger().views().logout());

        // Subscribes again on every resume because onPause cleared the previous subscription.
        observeLoginState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Seeds the id that onLoginEvent compares against, then routes login actions, observed
        // with this fragment as owner, to onLoginEvent.
        lastLoginId = authManager.getYid2();
        authManager.observeLoginAction(this, this::onLoginEvent);
    }

    /*
        Listeners (bound by SettingFragment_ViewBinding; the logout and extra rows are in no layout of the tree)
     */

    void onClickRegionCodeView() {
        openSetting0();
    }

    private void onLogoutClicked() {
        logout();
    }

    void onClickTabletOrientationView() {
        openSetting12();
    }

    void onClickAccountDefault() {
        openHelp();
    }

    void onClickAccountValue() {
        openAppSettings();
    }

    void onClickAccountFido() {
        openFidoSettings();
    }

    void onClickNotificationView() {
        openSetting3();
    }

    void onClickFontSizeView() {
        openSetting15();
    }

    void onClickFortuneView() {
        openSetting5();
    }

    void onClickSearchView() {
        openSetting1();
    }

    void onClickShortcutWidgetView() {
        openSetting16();
    }

    void onClickBrowserView() {
        openSetting2();
    }

    void onClickVideoAutoPlayView() {
        openSetting6();
    }

    private void onSetting0ExtraClicked() {
        openSetting0Extra();
    }

    /*
        Mappers
     */

    private SingleSource<Locations> getLoginSingle(Boolean isLoggedIn) {
        // A logged-in user gets the authenticated location source and anyone else the plain one.
        return isLoggedIn ? settingsLoader.getAuthLocations() : settingsLoader.getLocations();
    }

    private CompletableSource loadSettingByKey(String key) {
        // The key is the push token that buildLoginState fetched through fetchPushDidToken.
        return settingRepository.syncPersonalPushTypes(key);
    }
}
