/*
 * Renders a four-tab bar (home, trend, follow, assist) inside whichever activity hosts it and
 * turns taps into navigation. onAttach picks the current tab from the host activity's class name.
 * onResume then logs view links, refreshes the trend and assist badges, applies or removes the
 * theme icons, and finally sets the checked button and the visible indicator. A tap logs a click
 * and checks its button, then either tells the host listener about a re-tap or asks Navigator to
 * open another activity. Badge refreshes also arrive as MenuUpdateEvent through EventBus while the
 * fragment is resumed.
 */
package jp.co.weltalin.android.yjtop.tabbar;

import jp.co.weltalin.android.yjtop.domain.kisekae.TabBarIcon;
import jp.co.weltalin.android.yjtop.domain.tabbar.TabBarStateHolder;
import jp.co.weltalin.android.yjtop.home.event.MenuUpdateEvent;
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings;
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.function.Function;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.application.tabbar.TabBarBadgeService;

import org.greenrobot.eventbus.ThreadMode;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

public class TabbarFragment extends Fragment {

    /**
     * メインナビゲーションタブに対するリスナ
     *
     */
    public interface TabListener {
        /**
         * 同一タブが再選択された場合の処理
         */
        void onTabSelected();

        /**
         * タブの状態が変化した場合に処理
         *
         * @param type 遷移先のタブの種類
         */
        default void onTabChanged(int type) {
        }
    }

    /**
     * Tab type codes shared by currentTabType, TabInfo.activityType and switchTab; they are only
     * compared for equality, so they just need to stay distinct.
     */
    private static final int HOME = 0;
    private static final int ASSIST = 5;
    private static final int FOLLOW = 4;
    private static final int TREND = 6;

    RadioButton homeButton;
    private View homeIndicator;
    RadioButton trendButton;
    private View trendIndicator;
    RadioButton followButton;
    private View followIndicator;
    RadioButton assistButton;
    private View assistIndicator;
    private View topBarView;

    private Navigator tabNavigator;
    private TabBarBadgeService tabSettings;
    /**
     * Type of the tab whose activity hosts this fragment, set in onAttach; switchTab reads it but
     * leaves it unchanged.
     */
    private int currentTabType;
    private TabListener tabListener;
    ImageView trendBadge;
    ImageView followBadge;
    ImageView assistBadge;
    /**
     * Logger whose module builds the click and view links; getTabState exposes that module, and
     * onAttach gives it a parent screen when the host provides one.
     */
    private ServiceLogger<TabbarLogModule> tabStateHolder = new ServiceLogger<>(new TabbarLogModule());
    /**
     * Fallback tab image loaded in onCreate; createTabBitmapDrawable hands out this very instance
     * when a theme file can't be decoded, which lets isSameAsDefaultBitmap spot the fallback by
     * comparing Bitmap references.
     */
    private BitmapDrawable defaultIconDrawable;
    /**
     * Backgrounds of the views returned by themedViews as inflated, in the same order.
     */
    private Drawable.ConstantState[] defaultBackgrounds;

    public TabbarFragment() {
        // no-op
    }


    private void selectHomeTab() {
        // The flag is true for a re-tap of the tab already shown; a re-tap goes to the listener
        // instead of navigating, since switchTab would return early for it anyway.
        tabStateHolder.logClick(getTabState().getClickLinks().home(currentTabType == HOME));
        homeButton.setChecked(true);
        if (currentTabType == HOME) {
            notifyTabListener();
        } else {
            switchTab(HOME);
        }
    }

    private void bindHomeTab(ColorStateList colorStateList) {
        bindTab(TabInfo.HOME, homeButton, colorStateList);
        homeIndicator.setBackgroundColor(Color.TRANSPARENT);
    }

    private void bindAssistTab(ColorStateList colorStateList) {
        bindTab(TabInfo.ASSIST, assistButton, colorStateList);
        assistIndicator.setBackgroundColor(Color.TRANSPARENT);
    }

    private void bindTopBackground() {
        topBarView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.tab_bar_bg_color));
    }

    /**
     * onCreateView stores backgrounds by this index and applyTabTint restores them by the same
     * index, so inserting a view anywhere but the end must be done here only, or views would get
     * each other's backgrounds.
     */
    private View[] themedViews() {
        return new View[]{topBarView, homeButton, homeIndicator, trendButton, trendIndicator,
                followButton, followIndicator, assistButton, assistIndicator};
    }

    private void bindTrendTab(ColorStateList colorStateList) {
        bindTab(TabInfo.TREND, trendButton, colorStateList);
        trendIndicator.setBackgroundColor(Color.TRANSPARENT);
    }

    private void bindTabIcon(RadioButton button, TabInfo info) {
        StateListDrawable d = null;

        Context context = getContext();
        // createTabStateIcon never returns null, so the resource fallback is used only when there
        // is no context or the tab has no TabBarIcon; a theme file that can't be read still yields
        // a state list holding the default bitmap.
        if (context != null && info.tabBarIcon != null) {
            d = createTabStateIcon(context, info.tabBarIcon);
        }
        if (d != null) {
            button.setBackground(d);
        } else {
            button.setBackgroundResource(info.backgroundDrawable);
        }
    }

    private void bindTab(TabInfo info, RadioButton button, ColorStateList colorStateList) {
        bindTabIcon(button, info);

        // Tints only when the image for the state this button will get (checked for the current
        // tab, unchecked otherwise) is not the default bitmap, so fallback images keep their own
        // colours.
        if (isSelectedTab(info.activityType, button.getBackground())) {
            button.setBackgroundTintList(colorStateList);
        }
    }

    /**
     * Example: for the current tab the checked image is probed, and if it is the default bitmap
     * this returns false; any other tab probes its unchecked image instead. A background that is
     * neither a StateListDrawable nor a BitmapDrawable never matches, so it returns true.
     */
    private boolean isSelectedTab(int type, Drawable backgroundDrawable) {
        if (type == currentTabType) {
            return !isCheckedState(backgroundDrawable);
        } else {
            return !isUncheckedState(backgroundDrawable);
        }
    }

    private StateListDrawable createTabStateIcon(Context context, TabBarIcon listenerStore) {
        BitmapDrawable uncheckedBitmapDrawable = createTabBitmapDrawable(context, listenerStore::getUncheckedPath);
        BitmapDrawable checkedBitmapDrawable = createTabBitmapDrawable(context, listenerStore::getCheckedPath);

        StateListDrawable d = new StateListDrawable();
        // A StateListDrawable draws the first entry whose state set matches; the negated attribute
        // matches any unchecked state, so each state picks exactly one of the two images.
        d.addState(new int[]{-android.R.attr.state_checked}, uncheckedBitmapDrawable);
        d.addState(new int[]{android.R.attr.state_checked}, checkedBitmapDrawable);
        return d;
    }

    private BitmapDrawable createTabBitmapDrawable(Context context, Function<String, String> listener) {
        String themePath = getThemePath(KisekaeSettings.getInstance().getConfig());
        // The theme folder lies under the app's files dir; the TabBarIcon getter receives its
        // absolute path and returns the path of the icon file.
        File file = new File(context.getFilesDir(), themePath);
        String path = file.getAbsolutePath();
        String fileName = listener.apply(path);
        Bitmap bitmap = BitmapFactory.decodeFile(fileName);
        // decodeFile yields null for a missing or unreadable file, and then the shared default
        // drawable is returned in place of a decoded image.
        if (bitmap == null && defaultIconDrawable != null) {
            return defaultIconDrawable;
        }
        Resources res = context.getResources();
        return new BitmapDrawable(res, bitmap);
    }

    private ColorStateList createTabColorList() {
        int activeBgColor = getResources().getColor(R.color.tab_bar_bg_color_active, null);
        int inactiveBgColor = getResources().getColor(R.color.tab_bar_bg_color_active, null);
        int[] color = new int[]{activeBgColor, inactiveBgColor};
        int[][] states = new int[2][1];
        // ColorStateList also takes the first matching entry, checked first, then any unchecked
        // state.
        states[0] = new int[]{android.R.attr.state_checked};
        states[1] = new int[]{-android.R.attr.state_checked};

        return new ColorStateList(states, color);
    }

    private void bindFollowTab(ColorStateList colorStateList) {
        bindTab(TabInfo.FOLLOW, followButton, colorStateList);
        followIndicator.setBackgroundColor(Color.TRANSPARENT);
    }

    private Drawable getStateDrawable(StateListDrawable stateDrawable, int[] state) {
        // Probes which child the list would draw in the given state, then sets an empty state set
        // so the probe doesn't stay applied.
        stateDrawable.setState(state);
        Drawable drawable = stateDrawable.getCurrent();
        stateDrawable.setState(new int[]{});
        return drawable;
    }

    private boolean isCheckedState(Drawable backgroundDrawable) {
        return matchesState(backgroundDrawable, android.R.attr.state_checked);
    }

    private boolean isUncheckedState(Drawable backgroundDrawable) {
        return matchesState(backgroundDrawable, -android.R.attr.state_checked);
    }

    /**
     * Handles only the two values passed by isCheckedState and isUncheckedState, returning false
     * for any other; a plain BitmapDrawable is compared directly whatever state is asked.
     */
    private boolean matchesState(Drawable backgroundDrawable, int state) {
        if (backgroundDrawable instanceof StateListDrawable) {
            StateListDrawable sd = (StateListDrawable) backgroundDrawable;
            Drawable unchecked = getStateDrawable(sd, new int[]{-android.R.attr.state_checked});
            Drawable checked = getStateDrawable(sd, new int[]{android.R.attr.state_checked});

            if (state == android.R.attr.state_checked) {
                return isSameAsDefaultBitmap(checked);
            }
            if (state == -android.R.attr.state_checked) {
                return isSameAsDefaultBitmap(unchecked);
            }
        } else if (backgroundDrawable instanceof BitmapDrawable) {
            return isSameAsDefaultBitmap(backgroundDrawable);
        }
        return false;
    }

    private boolean isSameAsDefaultBitmap(Drawable drawable) {
        // Compares Bitmap references, not pixels, so only the exact default instance handed out by
        // createTabBitmapDrawable matches; a separately decoded copy of the same image would not.
        return (drawable instanceof BitmapDrawable && defaultIconDrawable != null &&
                ((BitmapDrawable) drawable).getBitmap() == defaultIconDrawable.getBitmap());
    }

    private void onHomeClick(View view) {
        selectHomeTab();
    }

    private void onTrendClick(View view) {
        selectTrendTab();
    }

    private void onFollowClick(View view) {
        selectFollowTab();
    }

    private void onAssistClick(View view) {
        selectAssistTab();
    }

    private void selectAssistTab() {
        tabStateHolder.logClick(getTabState().getClickLinks().assist(currentTabType == ASSIST));
        // The badge click is logged before switchTab, which clears the assist badge; doing it
        // after would always find no badge.
        if (tabSettings.hasAssistBadge()) {
            tabStateHolder.logClick(getTabState().getClickLinks().assistBadge());
        }
        assistButton.setChecked(true);
        if (currentTabType == ASSIST) {
            notifyTabListener();
        } else {
            switchTab(ASSIST);
        }
    }

    private void notifyTabListener() {
        // Null when the host activity doesn't implement TabListener.
        if (tabListener == null) {
            return;
        }
        tabListener.onTabSelected();
    }

    private void selectFollowTab() {
        tabStateHolder.logClick(getTabState().getClickLinks().follow(currentTabType == FOLLOW));
        followButton.setChecked(true);
        if (currentTabType == FOLLOW) {
            notifyTabListener();
        } else {
            switchTab(FOLLOW);
        }
    }

    private void selectTrendTab() {
        tabStateHolder.logClick(getTabState().getClickLinks().trend(currentTabType == TREND));
        // Logged before switchTab clears the trend badge, for the same reason as in
        // selectAssistTab.
        if (tabSettings.hasTrendBadge()) {
            tabStateHolder.logClick(getTabState().getClickLinks().trendBadge());
        }
        trendButton.setChecked(true);
        if (currentTabType == TREND) {
            notifyTabListener();
        } else {
            switchTab(TREND);
        }
    }

    /**
     * Sets exactly one button checked and shows only that tab's indicator.
     */
    private void updateTabViews() {

        boolean isHomeSelected = false;
        boolean isTrendSelected = false;
        boolean isFollowSelected = false;
        boolean isAssistSelected = false;
        switch (currentTabType) {
            case HOME:
                isHomeSelected = true;
                break;
            case TREND:
                isTrendSelected = true;
                break;
            case FOLLOW:
                isFollowSelected = true;
                break;
            // Any code other than HOME, TREND or FOLLOW lands here, so ASSIST (5) and any unknown
            // code both select the assist tab.
            default:
                isAssistSelected = true;
                break;
        }

        homeButton.setChecked(isHomeSelected);
        homeIndicator.setVisibility(isHomeSelected ? View.VISIBLE : View.GONE);
        trendButton.setChecked(isTrendSelected);
        trendIndicator.setVisibility(isTrendSelected ? View.VISIBLE : View.GONE);
        followButton.setChecked(isFollowSelected);
        followIndicator.setVisibility(isFollowSelected ? View.VISIBLE : View.GONE);
        assistButton.setChecked(isAssistSelected);
        assistIndicator.setVisibility(isAssistSelected ? View.VISIBLE : View.GONE);
    }

    /**
     * 着せ替えが設定されているなら設定された着せ替えをタブバーに適用する。
     * 設定されていないならタブバーを元に戻す。
     * タブが選択済みかどうかにも依存するので、タブの選択状態を適用する前に呼ぶ必要あり。
     */
    public void applyTabTint() {
        // 着せ替えが設定されていない場合はタブバーをデフォルトの状態に戻す
        if (KisekaeSettings.getInstance().isDefault()) {
            // The tints are cleared and the backgrounds of the buttons, indicators and top bar are
            // put back to the ones they had when inflated.
            View[] themedViews = themedViews();
            for (int i = 0; i < themedViews.length; i++) {
                // A fresh drawable is built from each stored ConstantState rather than reusing a
                // theme drawable; null means the view had no background when inflated.
                Drawable.ConstantState state = defaultBackgrounds[i];
                themedViews[i].setBackground(state == null ? null : state.newDrawable(themedViews[i].getResources()));
            }
            // The tint lists set by bindTab are cleared too, otherwise the restored backgrounds
            // would still be tinted.
            homeButton.setBackgroundTintList(null);
            trendButton.setBackgroundTintList(null);
            followButton.setBackgroundTintList(null);
            assistButton.setBackgroundTintList(null);
            return;
        }

        // Theme branch: each tab is rebound in turn, and its indicator background becomes
        // transparent.
        ColorStateList colorStateList = createTabColorList();
        bindTopBackground();
        bindHomeTab(colorStateList);
        bindTrendTab(colorStateList);
        bindFollowTab(colorStateList);
        bindAssistTab(colorStateList);
    }

    /**
     * タブの状態を取り出す。
     *
     * @return タブの状態
     */
    public TabbarLogModule getTabState() {
        return tabStateHolder.getModule();
    }

    /**
     * 着せ替え設定値を元にファイルパスを取り出す。
     *
     * @param voiceConfig 着せ替え設定値
     * @return ファイルパス
     */
    public String getThemePath(KisekaeSettings.Config voiceConfig) {
        // Type 1 selects the theme folder; a null config or any other type falls back to the
        // default-theme folder.
        return voiceConfig != null && voiceConfig.getType() == 1 ? "/theme/" : "/defaultTheme/";
    }


    /**
     * タブの状態を公開する。
     */
    public void updateCounters() {
        // One view link per tab, each flagged with whether it is the current tab; inside the
        // follow activity only follow is flagged true.
        tabStateHolder.logView(getTabState().getViewLinks().home(currentTabType == HOME));
        tabStateHolder.logView(getTabState().getViewLinks().trend(currentTabType == TREND));
        tabStateHolder.logView(getTabState().getViewLinks().follow(currentTabType == FOLLOW));
        tabStateHolder.logView(getTabState().getViewLinks().assist(currentTabType == ASSIST));
    }

    public void switchTab(int tabType) {
        // Nothing happens for the current tab or for an unknown code.
        if (currentTabType == tabType) {
            return;
        }

        switch (tabType) {
            case HOME:
                tabNavigator.showHome(getActivity());
                break;

            case FOLLOW:
                tabNavigator.showFollow(getActivity());
                break;

            case ASSIST:
                // For assist and trend, the stored badge is cleared and its view hidden before the
                // activity opens.
                tabSettings.clearAssistBadge();
                assistBadge.setVisibility(View.GONE);
                tabNavigator.showAssist(getActivity());
                break;

            case TREND:
                tabSettings.clearTrendBadge();
                trendBadge.setVisibility(View.GONE);
                tabNavigator.showTrend(getActivity());
                break;
        }
    }

    /**
     * Every badge that is shown also logs a view link, so each call with a badge showing logs
     * again, e.g. on each resume and each MenuUpdateEvent.
     */
    void updateBadges() {
        if (tabSettings.hasTrendBadge()) {
            tabStateHolder.logView(getTabState().getViewLinks().trendBadge());
            trendBadge.setVisibility(View.VISIBLE);
        } else {
            trendBadge.setVisibility(View.GONE);
        }
        if (tabSettings.hasAssistBadge()) {
            tabStateHolder.logView(getTabState().getViewLinks().assistBadge());
            assistBadge.setVisibility(View.VISIBLE);
        } else {
            assistBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TabListener) {
            tabListener = (TabListener) context;
        }
        if (context instanceof ScreenProvider) {
            tabStateHolder.setParentScreen(((ScreenProvider<?>) context).getScreen());
        }
        // Any host other than the three activities named in Navigator counts as home.
        String host = context.getClass().getName();
        if (host.equals(Navigator.FOLLOW_ACTIVITY)) {
            currentTabType = FOLLOW;
        } else if (host.equals(Navigator.TREND_ACTIVITY)) {
            currentTabType = TREND;
        } else if (host.equals(Navigator.ASSIST_ACTIVITY)) {
            currentTabType = ASSIST;
        } else {
            currentTabType = HOME;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TabBarStateHolder state = DomainRegistry.getInstance().getTabBarStateHolder();
        tabNavigator = new Navigator(state);
        tabSettings = new TabBarBadgeService(DomainRegistry.getInstance());
        // The resource must be a bitmap drawable, since it is cast to BitmapDrawable; this same
        // instance then serves as the theme fallback.
        defaultIconDrawable = (BitmapDrawable) ContextCompat.getDrawable(requireContext(), R.drawable.tab_bar_title_unkown_bkg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabbar, container, false);

        this.topBarView = view.findViewById(R.id.topBar);

        View homeRootView = view.findViewById(R.id.tab_root_view_home);
        homeButton = (RadioButton) view.findViewById(R.id.tab_home);
        homeIndicator = view.findViewById(R.id.tab_indicator_home);

        View trendRootView = view.findViewById(R.id.tab_root_view_trend);
        trendButton = (RadioButton) view.findViewById(R.id.tab_trend);
        trendIndicator = view.findViewById(R.id.tab_indicator_trend);

        View followRootView = view.findViewById(R.id.tab_root_view_follow);
        followButton = (RadioButton) view.findViewById(R.id.tab_follow);
        followIndicator = view.findViewById(R.id.tab_indicator_follow);

        View assistRootView = view.findViewById(R.id.tab_root_view_assist);
        assistButton = (RadioButton) view.findViewById(R.id.tab_assist);
        assistIndicator = view.findViewById(R.id.tab_indicator_assist);

        trendBadge = (ImageView) view.findViewById(R.id.trend_badge);
        followBadge = (ImageView) view.findViewById(R.id.follow_badge);
        assistBadge = (ImageView) view.findViewById(R.id.assist_badge);

        homeRootView.setOnClickListener(this::onHomeClick);
        trendRootView.setOnClickListener(this::onTrendClick);
        followRootView.setOnClickListener(this::onFollowClick);
        assistRootView.setOnClickListener(this::onAssistClick);

        view.setFocusableInTouchMode(true);
        view.requestFocus();

        // Captured right after inflation, before applyTabTint can replace any background; keeping
        // the ConstantState lets applyTabTint build new copies later.
        View[] themedViews = themedViews();
        defaultBackgrounds = new Drawable.ConstantState[themedViews.length];
        for (int i = 0; i < themedViews.length; i++) {
            Drawable background = themedViews[i].getBackground();
            defaultBackgrounds[i] = background == null ? null : background.getConstantState();
        }

        return view;
    }

    /**
     * Runs on the main thread because it touches views; it arrives only between onResume and
     * onPause, while the fragment is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MenuUpdateEvent event) {
        updateBadges();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with unregister in onPause, so events are received only while
        // resumed.
        EventBus.getDefault().register(this);
        updateCounters();
        updateBadges();
        // Runs on every resume, so a theme changed elsewhere shows on return.
        applyTabTint();
        updateTabViews();
    }

    /**
     * Links each tab to its fallback drawable resource, its theme icon and its type code;
     * isSelectedTab compares activityType with currentTabType.
     */
    private enum TabInfo {
        HOME(R.drawable.tab_bar_home_selector, TabBarIcon.HOME, TabbarFragment.HOME),
        TREND(R.drawable.tab_bar_title_unkown_bkg, TabBarIcon.TREND, TabbarFragment.TREND),
        FOLLOW(R.drawable.tab_bar_title_unkown_bkg, TabBarIcon.FOLLOW, TabbarFragment.FOLLOW),
        ASSIST(R.drawable.tab_bar_title_unkown_bkg, TabBarIcon.ASSIST, TabbarFragment.ASSIST);

        public final int backgroundDrawable;
        public final int activityType;
        public final TabBarIcon tabBarIcon;

        TabInfo(int drawable, TabBarIcon store, int activityType) {
            this.backgroundDrawable = drawable;
            this.tabBarIcon = store;
            this.activityType = activityType;
        }

    }
}
