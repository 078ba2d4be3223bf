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

import java.util.List;
import java.util.Map;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.domain.auth.LoginService;
import jp.co.weltalin.android.yjtop.domain.model.VideoAutoPlayMode;
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger;
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.SettingLogger;

/**
 * The settings list: the account rows, then one row per settings screen (location, notification,
 * font size, fortune, search, shortcut widget, browser, video autoplay and, on tablets, screen
 * orientation). A row opens its screen in the host by id; the rows with a value show the stored
 * one, read again on each resume.
 */
public class SettingFragment extends Fragment {

    // The ids of SettingActivity's screens each row opens.
    static final int ID_LOCATION = 0;
    static final int ID_SEARCH = 1;
    static final int ID_BROWSER = 2;
    static final int ID_NOTIFICATION = 3;
    static final int ID_FORTUNE = 5;
    static final int ID_VIDEO_AUTO_PLAY = 6;
    static final int ID_FONT_SIZE = 7;
    static final int ID_SHORTCUT_WIDGET = 8;
    static final int ID_TABLET_ORIENTATION = 12;

    ScrollView mScrollView;
    TextView mAccountDefaultView;
    TextView mAccountValueView;
    TextView mAccountFidoView;
    View mAccountFidoViewDivider;
    TextView mFortuneValueView;
    TextView mLocationValueView;
    TextView mVideoAutoPlayView;
    TextView mTabletOrientationValue;
    List<View> mTabletViews;

    protected SettingHost settingHost;

    private Unbinder unbinder;
    private int scrollOffset;
    private LoginService authManager;
    private ServiceLogger<SettingLogger> logger;

    public SettingFragment() {
        logger = new ServiceLogger<>(new SettingLogger());
        // Retained across configuration changes, so scrollOffset outlives the view; onAttach runs
        // again and rebinds the host to the new activity.
        setRetainInstance(true);
    }

    public SettingLogger getLogger() {
        return logger.getModule();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The hosting context must be a SettingHost; attaching to anything else fails immediately
        // rather than on a later click.
        if (!(context instanceof SettingHost)) {
            throw new IllegalArgumentException("activity must implements SettingHost");
        }
        settingHost = (SettingHost) context;

        if (context instanceof ScreenProvider) {
            logger.setParentScreen(((ScreenProvider<?>) context).getScreen());
        }
        authManager = DomainRegistry.getInstance().getLoginService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        settingHost.setTitle(getString(R.string.title_setting));

        View view = inflater.inflate(R.layout.layout_setting_container, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Restores the scroll position saved in onPause once, after the first layout pass.
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (scrollOffset > 0) {
                    mScrollView.setScrollY(scrollOffset);
                }
                mScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // The screen orientation is a setting of tablets only.
        int tabletVisibility = DomainRegistry.getInstance().getScreenSizeService().isTablet() ? View.VISIBLE : View.GONE;
        for (View tabletView : mTabletViews) {
            tabletView.setVisibility(tabletVisibility);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        authManager.observeLoginAction(getViewLifecycleOwner(), this::onLoginEvent);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateLoginViews();
        updateValues();

        logger.logView(getLogger().views().location());
        logger.logView(getLogger().views().notification());
        logger.logView(getLogger().views().fontSize());
        logger.logView(getLogger().views().fortune());
        logger.logView(getLogger().views().search());
        logger.logView(getLogger().views().shortcutWidget());
        logger.logView(getLogger().views().browser());
        logger.logView(getLogger().views().autoPlay());
    }

    @Override
    public void onPause() {
        super.onPause();
        scrollOffset = mScrollView.getScrollY();
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        settingHost = null;
        super.onDetach();
    }

    private void updateLoginViews() {
        // Logged in: the user's name, which opens the account's settings; logged out: the login row.
        boolean loggedIn = authManager.isLoggedIn();
        mAccountValueView.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        mAccountDefaultView.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        if (loggedIn) {
            mAccountValueView.setText(authManager.getUserInfo().getDisplayName());
            logger.logView(getLogger().views().loggedIn());
        } else {
            logger.logView(getLogger().views().loggedOut());
        }
        // The login service offers no passkey (FIDO) state, so its row stays hidden.
        mAccountFidoView.setVisibility(View.GONE);
        mAccountFidoViewDivider.setVisibility(View.GONE);
    }

    private void updateValues() {
        DomainRegistry registry = DomainRegistry.getInstance();
        String areaName = registry.getPreferenceRepositories().location().getAreaName();
        mLocationValueView.setText(TextUtils.isEmpty(areaName) ? getString(R.string.setting_account_not_yet) : areaName);
        mFortuneValueView.setText(StringFormatter.format(registry.getPreferenceRepositories().lifetool().getAstrologyCode(), getResources()));
        mVideoAutoPlayView.setText(getAutoPlayLabelRes());
        mTabletOrientationValue.setText(getOrientationLabelRes());
    }

    private int getOrientationLabelRes() {
        switch (DomainRegistry.getInstance().getPreferenceRepositories().setting().getTabletOrientation()) {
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
        VideoAutoPlayMode mode = DomainRegistry.getInstance().getPreferenceRepositories().stream().getVideoAutoPlayMode();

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

    private void onLoginEvent(Map<String, Object> map) {
        // A login or logout elsewhere (another screen, the account page) is shown at once.
        if (map.get("event") != null && isResumed()) {
            updateLoginViews();
        }
    }

    /*
        Listeners (bound by SettingFragment_ViewBinding)
     */

    void onClickAccountDefault() {
        logger.logClick(getLogger().clicks().loggedOut());
        settingHost.onLoginRequested();
    }

    void onClickAccountValue() {
        logger.logClick(getLogger().clicks().loggedIn());
        authManager.startAccountManagement(requireActivity(), 0);
    }

    void onClickAccountFido() {
        logger.logClick(getLogger().clicks().fido());
    }

    void onClickRegionCodeView() {
        logger.logClick(getLogger().clicks().location());
        settingHost.showFragment(ID_LOCATION);
    }

    void onClickNotificationView() {
        logger.logClick(getLogger().clicks().notification());
        settingHost.showFragment(ID_NOTIFICATION);
    }

    void onClickFontSizeView() {
        logger.logClick(getLogger().clicks().fontSize());
        settingHost.showFragment(ID_FONT_SIZE);
    }

    void onClickFortuneView() {
        logger.logClick(getLogger().clicks().fortune());
        settingHost.showFragment(ID_FORTUNE);
    }

    void onClickSearchView() {
        logger.logClick(getLogger().clicks().search());
        settingHost.showFragment(ID_SEARCH);
    }

    void onClickShortcutWidgetView() {
        logger.logClick(getLogger().clicks().shortcutWidget());
        settingHost.showFragment(ID_SHORTCUT_WIDGET);
    }

    void onClickBrowserView() {
        logger.logClick(getLogger().clicks().browser());
        settingHost.showFragment(ID_BROWSER);
    }

    void onClickVideoAutoPlayView() {
        logger.logClick(getLogger().clicks().autoPlay());
        settingHost.showFragment(ID_VIDEO_AUTO_PLAY);
    }

    void onClickTabletOrientationView() {
        logger.logClick(getLogger().clicks().orientation());
        settingHost.showFragment(ID_TABLET_ORIENTATION);
    }
}
