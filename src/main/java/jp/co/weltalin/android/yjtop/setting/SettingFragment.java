package jp.co.weltalin.android.yjtop.setting;

import preference.LifetoolPreference;
import preference.StreamPreferenceRepository;

import logging.ServiceLogger;

import api.PushOptinApi;

import host.ActionBarHost;
import host.DefaultFidoSessionFactory;
import host.FidoHost;
import host.FidoSessionFactory;

import location.LocationService;

import jp.co.weltalin.android.yjtop.AppSchedulers;
import format.StringFormatter;
import screen.ScreenProvider;

import rx.Completable;
import rx.CompletableObserver;
import rx.CompletableSource;
import rx.SingleSource;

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

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.Map;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.browser.WebSessionCleaner;
import jp.co.weltalin.android.yjtop.domain.auth.LoginService;
import jp.co.weltalin.android.yjtop.domain.model.Locations;
import jp.co.weltalin.android.yjtop.domain.model.VideoAutoPlayMode;
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.SettingLogger;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

import launcher.AppSettingsLauncher;

public class SettingFragment extends Fragment {

    /**
     * Both are read from DomainRegistry when the fragment is constructed, so the container must be
     * ready by then.
     */
    private final StreamPreferenceRepository autoPlaySettings = DomainRegistry.getInstance().preferences().streamPreference();
    private final LifetoolPreference localeProvider = DomainRegistry.getInstance().preferences().lifetoolPreference();

    protected ActionBarHost settingHost;
    protected FidoHost fidoHost;
    FidoSessionFactory fidoFactory;

    private ScrollView scrollView;
    private TextView loggedOutText;
    private TextView loggedInText;
    public TextView fidoText;
    public View fidoSection;

    private TextView accountNameText;
    private LocationService settingsLoader;
    private Disposable loginDisposable;
    private final CompositeDisposable disposables;
    private PushOptinApi settingRepository;
    private int scrollOffset;
    private LoginService authManager;
    private String lastLoginId;
    private ServiceLogger<SettingLogger> logger;
    private View logoutDivider;

    public SettingFragment() {
        fidoFactory = new DefaultFidoSessionFactory();
        loginDisposable = Disposables.a();
        disposables = new CompositeDisposable();
        logger = new ServiceLogger<>(new SettingLogger());
        // Retained across configuration changes, so scrollOffset, lastLoginId and the other fields
        // outlive the view; onAttach runs again and rebinds the hosts to the new activity.
        setRetainInstance(true);
    }

    private CompletableSource buildLoginState(Locations location) {
        // The account name is refreshed after saving, because getAccountName reads from
        // settingsLoader.
        boolean newIsLoggedIn = settingsLoader.saveLocations(location);

        accountNameText.setText(getAccountName());

        Completable c;

        // Push opt-in settings are loaded only when the save reports a logged-in user and the API
        // exists; every other case completes at once.
        if (newIsLoggedIn) {
            c = (settingRepository == null) ?
                    Completable.complete() :
                    settingRepository.getKey().flatMapCompletable(this::loadSettingByKey);
        } else {
            c = Completable.complete();
        }

        return c;
    }

    private void openHelp() {
        logger.logClick(getLogger().clicks().loggedOut());
        settingHost.openHelp();
    }

    private void openFidoSettings() {
        logger.logClick(getLogger().clicks().fido());
        fidoHost.openFidoSettings();
    }

    private void openAppSettings() {
        logger.logClick(getLogger().clicks().loggedIn());
        AppSettingsLauncher.launch(getActivity());
    }

    private void openSetting2() {
        logger.logClick(getLogger().clicks().notification());
        settingHost.openSetting(2);
    }

    private void openSetting15() {
        logger.logClick(getLogger().clicks().location());
        settingHost.openSetting(15);
    }

    private void openSetting5() {
        logger.logClick(getLogger().clicks().searchStart());
        settingHost.openSetting(5);
    }

    private void openSetting0Extra() {
        logger.logClick(getLogger().clicks().extra());
        settingHost.openExtraSetting();
    }

    private void openSetting3() {
        logger.logClick(getLogger().clicks().userInfo());
        settingHost.openSetting(3);
    }

    private void openSetting0() {
        logger.logClick(getLogger().clicks().theme());
        settingHost.openSetting(0);
    }

    private void openSetting1() {
        logger.logClick(getLogger().clicks().bookmark());
        settingHost.openSetting(1);
    }

    private void openSetting16() {
        logger.logClick(getLogger().clicks().orientation());
        settingHost.openSetting(16);
    }

    private void openSetting12() {
        logger.logClick(getLogger().clicks().autoPlay());
        settingHost.openSetting(12);
    }

    private void logout() {
        logger.logClick(getLogger().clicks().logout());
        settingHost.logout();
    }

    private void openSetting6() {
        logger.logClick(getLogger().clicks().homeMode());
        settingHost.openSetting(6);
    }

    private void refreshFidoState() {
        updateLoginViews();

        // Logged-in users also see the extra entry, so its view is logged alongside.
        if (authManager.isLoggedIn()) {
            logger.logView(getLogger().views().loggedIn());
            logger.logView(getLogger().views().extra());
        } else {
            logger.logView(getLogger().views().loggedOut());
        }
        boolean shouldDisplayFido = authManager.shouldDisplayFido();

        // The FIDO entry text and its section are shown or hidden together.
        fidoText.setVisibility(shouldDisplayFido ? View.VISIBLE : View.GONE);
        fidoSection.setVisibility(shouldDisplayFido ? View.VISIBLE : View.GONE);

        if (shouldDisplayFido) {
            logger.logView(getLogger().views().fido());
        }
    }

    private void loadLoginStatus(boolean isWebLogin) {
        // A no-op when logged out or before onAttach has set authManager.
        if (authManager == null || !authManager.isLoggedIn()) {
            return;
        }
        disposables.a(loginDisposable);
        // The refresh runs on the io scheduler and completes on the UI scheduler, because
        // onLoginCompleted writes to views.
        authManager.refreshUserInfo(isWebLogin)
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.ui())
                .doOnComplete(this::onLoginCompleted)
                .subscribeWith(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Kept so onLoginCompleted can dispose this subscription once the name is
                        // shown.
                        loginDisposable = disposable;
                        disposables.b(loginDisposable);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    private void showLoggedInName() {
        loggedInText.setText(authManager.getUserInfo().getDisplayName());
        loggedInText.setVisibility(View.VISIBLE);
        loggedOutText.setVisibility(View.GONE);
    }

    private void updateLoginViews() {
        if (authManager.isLoggedIn()) {
            // Logged in: the name and visibility are set only when the refresh completes, in
            // showLoggedInName.
            loadLoginStatus(false);

            // The divider may be absent from the layout, hence the null check.
            if (logoutDivider != null) {
                logoutDivider.setVisibility(View.VISIBLE);
            }
        } else {
            loggedOutText.setVisibility(View.VISIBLE);
            loggedInText.setVisibility(View.GONE);

            if (logoutDivider != null) {
                logoutDivider.setVisibility(View.GONE);
            }
        }
    }

    private void setVisibilityByAutoPlay(View view) {
        if (DomainRegistry.getInstance().autoPlayConfig().isEnabled()) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void bindViews(ViewGroup container) {
        scrollView = container.findViewById(R.id.setting_scroll);
        loggedOutText = container.findViewById(R.id.setting_logged_out);
        loggedInText = container.findViewById(R.id.setting_logged_in);
        fidoText = container.findViewById(R.id.setting_fido);
        fidoSection = container.findViewById(R.id.setting_fido_section);
        TextView version = container.findViewById(R.id.setting_version);
        accountNameText = container.findViewById(R.id.account_name);
        TextView autoPlay = container.findViewById(R.id.setting_auto_play_settings);
        View autoPlayView = container.findViewById(R.id.setting_auto_play_section);
        View autoPlayDetailView = container.findViewById(R.id.setting_auto_play_detail_section);
        TextView orientation = container.findViewById(R.id.apps_orient_setting);
        logoutDivider = container.findViewById(R.id.setting_logout_divider);
        container.findViewById(R.id.theme_setting).setOnClickListener(this::onSetting0Clicked);
        container.findViewById(R.id.user_info_setting).setOnClickListener(this::onSetting3Clicked);
        container.findViewById(R.id.location_setting).setOnClickListener(this::onSetting15Clicked);
        container.findViewById(R.id.search_start_item).setOnClickListener(this::onSetting5Clicked);
        container.findViewById(R.id.bookmark_setting).setOnClickListener(this::onSetting1Clicked);
        container.findViewById(R.id.apps_orient_setting_clip).setOnClickListener(this::onSetting16Clicked);
        container.findViewById(R.id.notify_setting).setOnClickListener(this::onSetting2Clicked);
        container.findViewById(R.id.devices_setting_homemode).setOnClickListener(this::onSetting6Clicked);
        container.findViewById(R.id.setting0_extra).setOnClickListener(this::onSetting0ExtraClicked);
        container.findViewById(R.id.setting_logout).setOnClickListener(this::onLogoutClicked);
        autoPlayView.setOnClickListener(this::onSetting12Clicked);
        loggedOutText.setOnClickListener(this::onHelpClicked);
        loggedInText.setOnClickListener(this::onAppSettingsClicked);
        fidoText.setOnClickListener(this::onFidoClicked);
        // Restores the scroll position saved in onPause once, after the first layout pass.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Zero means the view was at the top, so nothing is applied; the listener then
                // removes itself, so the offset is applied once per created view and not on later
                // layouts.
                if (scrollOffset > 0) {
                    scrollView.setScrollY(scrollOffset);
                }
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        version.setText(formatVersion());
        accountNameText.setText(getAccountName());
        autoPlay.setText(getAutoPlayLabelRes());
        setVisibilityByAutoPlay(autoPlayView);
        setVisibilityByAutoPlay(autoPlayDetailView);
        orientation.setText(getOrientationLabelRes());
    }

    private void observeLoginState() {
        // checkLoggedIn picks user or default locations off the UI thread; buildLoginState then
        // runs on the UI scheduler because it writes the account name view.
        Disposable d = authManager.checkLoggedIn()
                .flatMap(this::getLoginSingle)
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.ui())
                .flatMapCompletable(this::buildLoginState)
                .handleError(SchedulerProvider.errorHandler())
                .subscribe();
        disposables.b(d);
    }

    private String formatVersion() {
        return StringFormatter.format(localeProvider.getVersion(), getResources());
    }

    private String getAccountName() {
        String name = settingsLoader.getName();
        // A null or empty name shows the "not yet" text instead.
        return TextUtils.isEmpty(name) ? getString(R.string.setting_account_not_yet) : name;
    }

    private int getOrientationLabelRes() {
        switch (DomainRegistry.getInstance().preferences().screenPreference().getOrientation()) {
            case LANDSCAPE:
                return R.string.apps_orient_landscape;
            case LANDSCAPE_REVERSE:
                return R.string.apps_orient_landscape_reverse;
            case PORTRAIT_REVERSE:
                return R.string.apps_orient_portlait_reverse;
            // PORTRAIT and any value not listed above fall back to the portrait label.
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
            // Any mode other than ON or OFF is shown with the Wi-Fi label.
            default:
                return R.string.setting_auto_play_wifi_label;
        }
    }

    private void onLoginEvent(Map map) {
        // Maps without an "event" entry and events not listed below are ignored.
        String event = (String) map.get("event");
        if (event == null) {
            return;
        }
        switch (event) {
            // Local session state and web sessions are cleared before the host is told, so the
            // host only ever sees a fully logged-out state.
            case "onDeleteIDSuccess":
            case "onLogoutSuccess":
                authManager.getSession().clear();
                authManager.reset();
                ServiceLogger.logEvent(SettingLogger.SettingLoggerFactory.create());
                WebSessionCleaner.clear(requireContext().getApplicationContext());
                settingHost.onLoggedOut();
                break;
            case "onLoginSuccess":
            case "onLoginSuccessForWebView":
                String loginId = authManager.getSession().getLoginId();
                // Only a switch between two known ids counts as an account change: "" to "abc" is
                // a first login, "abc" to "abc" is a re-login, and only "abc" to "xyz" notifies
                // the host.
                boolean isAccountChanged = !TextUtils.isEmpty(lastLoginId) && !TextUtils.equals(lastLoginId, loginId);
                // Updated on every login event, so the next comparison is against the most recent
                // id, even when no change was reported.
                lastLoginId = loginId;

                if (isAccountChanged) {
                    settingHost.onAccountChanged();
                }
                break;
        }
    }

    private void onLoginCompleted() {
        showLoggedInName();
        // The subscription is disposed once its single result has been applied.
        loginDisposable.dispose();
    }

    public SettingLogger getLogger() {
        return logger.getModule();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The hosting context must implement both ActionBarHost and FidoHost; attaching to
        // anything else fails immediately rather than on a later click.
        if (!(context instanceof ActionBarHost)) {
            throw new IllegalArgumentException("activity must implements SettingHost");
        }
        settingHost = (ActionBarHost) context;

        if (!(context instanceof FidoHost)) {
            throw new IllegalArgumentException("activity must implements FidoHost");
        }
        fidoHost = (FidoHost) context;

        // Replaces the logger built in the constructor; the screen name is set only when the
        // context can supply one.
        logger = fidoFactory.create();
        if (context instanceof ScreenProvider) {
            logger.setScreenName(((ScreenProvider) context).getScreenName());
        }

        settingsLoader = new LocationService(DomainRegistry.getInstance());
        settingRepository = new PushOptinApi(DomainRegistry.getInstance());
        authManager = DomainRegistry.getInstance().loginService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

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
        disposables.d();
        // Read after super.onPause so the next onCreateView can restore this offset once the first
        // layout pass has run.
        scrollOffset = scrollView.getScrollY();
    }

    @Override
    public void onResume() {
        super.onResume();

        settingHost.setCurrentFragment(this);

        refreshFidoState();

        logger.logView(getLogger().views().theme());
        logger.logView(getLogger().views().userInfo());
        logger.logView(getLogger().views().location());
        logger.logView(getLogger().views().searchStart());
        logger.logView(getLogger().views().bookmark());
        logger.logView(getLogger().views().notification());
        logger.logView(getLogger().views().homeMode());
        logger.logView(getLogger().views().orientation());

        // Logged only when the auto-play rows are visible, matching setVisibilityByAutoPlay.
        if (DomainRegistry.getInstance().autoPlayConfig().isEnabled()) {
            logger.logView(getLogger().views().autoPlay());
        }

        logger.logView(getLogger().views().logout());

        // Subscribed anew on every resume.
        observeLoginState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Seeds the id before the listener is registered, so the first login event already has a
        // baseline to compare against.
        lastLoginId = authManager.getSession().getLoginId();
        authManager.addLoginListener(this, this::onLoginEvent);
    }

    /*
        Listeners
     */

    private void onSetting0Clicked(View view) {
        openSetting0();
    }

    private void onLogoutClicked(View view) {
        logout();
    }

    private void onSetting12Clicked(View view) {
        openSetting12();
    }

    private void onHelpClicked(View view) {
        openHelp();
    }

    private void onAppSettingsClicked(View view) {
        openAppSettings();
    }

    private void onFidoClicked(View view) {
        openFidoSettings();
    }

    private void onSetting3Clicked(View view) {
        openSetting3();
    }

    private void onSetting15Clicked(View view) {
        openSetting15();
    }

    private void onSetting5Clicked(View view) {
        openSetting5();
    }

    private void onSetting1Clicked(View view) {
        openSetting1();
    }

    private void onSetting16Clicked(View view) {
        openSetting16();
    }

    private void onSetting2Clicked(View view) {
        openSetting2();
    }

    private void onSetting6Clicked(View view) {
        openSetting6();
    }

    private void onSetting0ExtraClicked(View view) {
        openSetting0Extra();
    }

    /*
        Mappers
     */

    private SingleSource getLoginSingle(Boolean isLoggedIn) {
        // Logged-in users get their saved locations; everyone else gets the defaults.
        return isLoggedIn ? settingsLoader.loadUserLocations() : settingsLoader.loadDefaultLocations();
    }

    private CompletableSource loadSettingByKey(String key) {
        return settingRepository.loadSetting(key);
    }
}
