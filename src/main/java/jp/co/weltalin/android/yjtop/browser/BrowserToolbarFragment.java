/*
 * Browser toolbar that turns taps on reload, stop, favorites, the window count, the menu and the
 * footer action bar into log entries plus calls on the WebBrowser obtained from the hosting
 * activity. A typical tap is first logged through presenterHolder, then reported to the parent
 * fragment's page client when the parent is a DialogConnector, then forwarded to ToolbarCallbacks
 * if the parent implements them. The host activity must be a BrowserActivityConnector, or onAttach
 * throws; onCreate takes the browser, onCreateView binds views and listeners, and onResume applies
 * the kisekae theme, resolves callbacks and refreshes the toolbar and stop state. applyState
 * copies PageOptions into the flags that govern footer visibility, view logging and whether stop
 * can be enabled.
 */
package jp.co.weltalin.android.yjtop.browser;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import android.net.Uri;
import android.widget.Toast;

import jp.co.weltalin.android.commonbrowser.WebBrowser;
import jp.co.weltalin.android.commonbrowser.util.ClipboardUtil;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.browser.page.BrowserPageClient;
import jp.co.weltalin.android.yjtop.browser.page.PageOptions;
import jp.co.weltalin.android.yjtop.browser.page.PageType;
import jp.co.weltalin.android.yjtop.common.WindowNumView;
import jp.co.weltalin.android.yjtop.favorites.FavoritesActivity;
import jp.co.weltalin.android.yjtop.favorites.bookmark2.AddItemActivity;
import jp.co.weltalin.android.yjtop.domain.analysis.ErrorLogger;
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings;
import jp.co.weltalin.android.yjtop.pacific.ShareHelper;
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger;
import jp.co.weltalin.android.yjtop.servicelogger.screen.browser.BrowserToolbarScreenModule;

public class BrowserToolbarFragment extends Fragment {

    /**
     * Hosting activity, set in onAttach; its getBrowser supplies pageState in onCreate.
     */
    private BrowserActivityConnector connector;
    /**
     * Browser whose URL, title, loading state and tab count drive the toolbar; assigned only when
     * onCreate runs with no saved state.
     */
    private WebBrowser pageState;

    ConstraintLayout toolbarLayout;
    private View backgroundView;
    ImageButton reloadButton;
    ImageButton stopButton;
    BrowserFooterActionView footerActionView;
    ImageButton favoritesButton;
    WindowNumView windowNumView;
    ImageButton menuButton;

    /**
     * favoriteAvailable gates the view log in refreshToolbar; toolbarVisible picks VISIBLE or
     * INVISIBLE for the footer items and the full or compact view log. Both are set by applyState.
     */
    boolean favoriteAvailable;
    boolean toolbarVisible;
    /**
     * Defaults to true so setStopEnabled follows the loading state until applyState sets it from
     * PageOptions; while false the stop button stays disabled.
     */
    boolean stopAllowed = true;
    /**
     * True while a kisekae theme applies; set in onResume, cleared by applyLightTheme, and read by
     * updateTintColors and setStopEnabled.
     */
    private boolean kisekaeMode;

    /**
     * Parent fragment when it implements ToolbarCallbacks, resolved in onResume; null before then
     * or otherwise, so each request path checks it first.
     */
    ToolbarCallbacks toolbarCallbacks;

    /**
     * Application context captured in onResume; updateWindowNum skips updates while it is null,
     * and the copy-URL item uses it for the clipboard and toast.
     */
    private Context appContext;

    /**
     * Holds the screen module and sends its click and view logs; onAttach links it to the
     * activity's screen when the activity is a ScreenProvider.
     */
    protected ServiceLogger<BrowserToolbarScreenModule> presenterHolder = new ServiceLogger<>(new BrowserToolbarScreenModule());

    /**
     * Logs the click and notifies the page client before checking for callbacks, so both happen
     * even when no callbacks are set.
     */
    private void reload() {
        presenterHolder.logClick(getPresenter().getClickLinks().reload());

        BrowserPageClient client = getParentCallbacks();
        if (client != null) client.onReloadClick();

        if (toolbarCallbacks == null) return;

        toolbarCallbacks.onReloadRequested();
    }

    /**
     * Unlike reload, stop acts on the browser directly instead of going through ToolbarCallbacks.
     */
    private void stopLoading() {
        presenterHolder.logClick(getPresenter().getClickLinks().stop());

        BrowserPageClient client = getParentCallbacks();
        if (client != null) client.onStopClick();

        pageState.stopLoading();
    }

    /**
     * Serves both the menu button and the footer menu item: log, notify the page client, then
     * request the menu.
     */
    private void areaList() {
        presenterHolder.logClick(getPresenter().getClickLinks().menu());

        BrowserPageClient client = getParentCallbacks();
        if (client != null) client.onMenuClick();

        if (toolbarCallbacks == null) return;

        toolbarCallbacks.onMenuRequested();
    }

    private void navigateFavorites() {
        Fragment parent = getParentFragment();
        // Closes the dialog tagged TagDownloadDialog, when the parent can, before logging and
        // opening favorites.
        if (parent instanceof DialogConnector) ((DialogConnector) parent).dismissDialog("TagDownloadDialog");

        presenterHolder.logClick(getPresenter().getClickLinks().favorites());

        BrowserPageClient client = getParentCallbacks();
        if (client != null) {
            client.onFavoritesClick();
        }

        openFavorites();
    }

    void shareCurrentPage() {
        // Only a null URL stops the share here; openAddBookmark also rejects empty values.
        if (pageState.getUrl() == null) return;
        ShareHelper.shareUrl(requireActivity(), pageState.getUrl());
    }


    void openAddBookmark() {
        // Needs a non-empty URL and title and an attached activity; otherwise returns without
        // starting anything.
        if (TextUtils.isEmpty(pageState.getUrl()) || TextUtils.isEmpty(pageState.getTitle()) || getActivity() == null) {
            return;
        }

        Intent addIntent = AddItemActivity.createIntent(
                getActivity(),
                pageState.getTitle(),
                pageState.getUrl(),
                false);

        getActivity().startActivity(addIntent);
    }

    private void openFavorites() {
        // With both title and URL present, favorites starts with the current page's title and URL
        // passed along; otherwise the plain favorites screen starts.
        if (TextUtils.isEmpty(pageState.getUrl()) || TextUtils.isEmpty(pageState.getTitle())) {
            FavoritesActivity.start(getActivity());
        } else {
            FavoritesActivity.startWithBookmark(getActivity(), pageState.getTitle(), pageState.getUrl());
        }
    }

    /**
     * Window button path: log, notify the page client, then ask the callbacks for the window list.
     */
    private void openWindows() {
        presenterHolder.logClick(getPresenter().getClickLinks().window());

        BrowserPageClient client = getParentCallbacks();
        if (client != null) client.onWindowClick();

        if (toolbarCallbacks == null) return;

        toolbarCallbacks.onWindowsRequested();
    }

    private void refreshToolbar() {
        // Page state is set on the module before any view log is sent.
        refreshPage();

        // The view log depends on whether the footer items are shown
        if (favoriteAvailable) {
            // Example: favoriteAvailable true with toolbarVisible false logs the compact toolbar
            // view; favoriteAvailable false logs nothing.
            presenterHolder.logView(toolbarVisible ? getPresenter().getViewLogs().toolbar() :
                            getPresenter().getViewLogs().compactToolbar()
            );
        }
    }

    private void refreshPage() {
        // A CHIEBUKURO page only switches the module's page; any other type also passes the parsed
        // URL. String.valueOf turns a null URL into the text "null", so Uri.parse gets a non-null
        // argument.
        if (getPageType() == PageType.CHIEBUKURO) {
            getPresenter().setChiebukuroPage();
        } else {
            getPresenter().setDefaultPage();
            getPresenter().setParsedUrl(Uri.parse(String.valueOf(pageState.getUrl())));
        }
    }

    private void updateFooterVisibility() {
        // INVISIBLE rather than GONE, so hidden footer items keep their space; reload, stop and
        // menu buttons are not touched.
        final int visibility = toolbarVisible ? View.VISIBLE : View.INVISIBLE;
        footerActionView.setVisibility(visibility);
        favoritesButton.setVisibility(visibility);
        windowNumView.setVisibility(visibility);
    }

    /**
     * Returns the page client only when the parent fragment is a DialogConnector; callers treat
     * null as no client to notify.
     */
    private BrowserPageClient getParentCallbacks() {
        Fragment parent = getParentFragment();

        if (parent instanceof DialogConnector) {
            return ((DialogConnector) parent).getPageClient();
        }

        return null;
    }

    void setFooterEnabled(boolean enable) {
        footerActionView.setEnabled(enable);
    }

    /**
     * Stores all three flags before refreshing, since updateFooterVisibility and refreshToolbar
     * read them; stopAllowed takes effect at the next setStopEnabled call.
     */
    public void applyState(PageOptions options) {
        this.favoriteAvailable = options.isFavoriteAvailable();
        this.toolbarVisible = options.isToolbarVisible();
        this.stopAllowed = options.isStopAllowed();

        updateFooterVisibility();
        refreshToolbar();
    }

    /**
     * Skips while appContext is null, which holds until onResume first runs; layout changes of
     * windowNumView call this with the browser's tab count.
     */
    public void updateWindowNum(int num) {
        if (windowNumView == null) return;
        if (appContext == null) return;

        windowNumView.updateTabCount(num);
    }

    /**
     * Leaves kisekae mode, resets backgrounds and icons with the stop button at full alpha, then
     * restores the tint that kisekae mode removes.
     */
    void applyLightTheme() {
        kisekaeMode = false;

        toolbarLayout.setBackgroundResource(2131101235);
        backgroundView.setBackgroundResource(2131101031);

        reloadButton.setImageResource(R.drawable.browser_btn_reload);
        stopButton.setImageResource(R.drawable.browser_btn_stop_disabled);
        stopButton.setAlpha(1f);
        favoritesButton.setImageResource(R.drawable.browser_btn_favorites);
        windowNumView.setIconAndColor(R.drawable.browser_btn_window, R.color.gray_375);
        menuButton.setImageResource(R.drawable.browser_btn_menu);

        updateTintColors();
    }

    void updateTintColors() {
        // Disabled uses the normal color, pressed the active color, and the empty state set covers
        // everything else; entries match in order, so disabled wins over pressed.
        int tintColor = getResources().getColor(R.color.browser_tint_normal, null);
        ColorStateList colorList = new ColorStateList(
                new int[][]{{-android.R.attr.state_enabled}, {android.R.attr.state_pressed}, {}},
                new int[]{tintColor, getResources().getColor(R.color.browser_tint_active, null), tintColor});

        // No tint while a kisekae theme is applied
        reloadButton.setImageTintList(kisekaeMode ? null : colorList);
        stopButton.setImageTintList(kisekaeMode ? null : colorList);
        favoritesButton.setImageTintList(kisekaeMode ? null : colorList);
        windowNumView.setImageTintList(kisekaeMode ? null : colorList);
        menuButton.setImageTintList(kisekaeMode ? null : colorList);
    }

    /**
     * Classifies the current URL; refreshPage uses it to choose the CHIEBUKURO branch.
     */
    PageType getPageType() {
        return PageType.getType(pageState.getUrl());
    }

    public BrowserToolbarScreenModule getPresenter() {
        return presenterHolder.getModule();
    }

    /**
     * Copies the URL and confirms with a short toast; a null context or URL returns false with
     * nothing copied.
     */
    private boolean copyToClipboard(Context context, String url) {
        if (context == null || url == null) {
            return false;
        }
        ClipboardUtil.copy(context, url);
        Toast.makeText(context, R.string.common_toast_text_browser_memo_copyed, Toast.LENGTH_SHORT).show();
        return true;
    }

    ActionItemClickListener createFooterActionListener() {
        // Footer action bar listener; reload and menu reuse the toolbar button paths, while the
        // other items log and act here directly.
        return new ActionItemClickListener() {
            @Override
            public void onBackClick() {
                presenterHolder.logClick(getPresenter().getClickLinks().back());
                // Back is logged as both a click and a view.
                presenterHolder.logView(getPresenter().getViewLogs().back());
                pageState.goBack();
            }

            @Override
            public void onForwardClick() {
                presenterHolder.logClick(getPresenter().getClickLinks().forward());
                pageState.goForward();
            }

            @Override
            public void onReloadClick() {
                reload();
            }

            @Override
            public void onTabsClick() {
                presenterHolder.logClick(getPresenter().getClickLinks().tabs());

                if (toolbarCallbacks != null) toolbarCallbacks.onWindowsRequested();
            }

            @Override
            public void onBookmarkClick() {
                presenterHolder.logClick(getPresenter().getClickLinks().addBookmark());
                openAddBookmark();
            }

            @Override
            public void onAddBookmarkRequested() {
                // Without callbacks the request is dropped before logging, so no click is
                // recorded.
                if (toolbarCallbacks == null) return;
                presenterHolder.logClick(getPresenter().getClickLinks().addBookmarkRequest());
                toolbarCallbacks.onAddBookmarkRequested();
            }

            @Override
            public void onShareClick() {
                presenterHolder.logClick(getPresenter().getClickLinks().share());
                shareCurrentPage();
            }

            @Override
            public void onCopyUrlClicked() {
                presenterHolder.logClick(getPresenter().getClickLinks().copyUrl());
                // Uses appContext from onResume; while it is null, copyToClipboard returns false
                // and nothing is copied.
                copyToClipboard(appContext, pageState.getUrl());
            }

            @Override
            public void onMenuClick() {
                areaList();
            }

            @Override
            public void onOpenBrowserClick() {
                String url = pageState.getUrl();
                // Needs both callbacks and a non-null URL; otherwise the tap does nothing.
                if (toolbarCallbacks != null && url != null) toolbarCallbacks.onOpenInBrowserRequested(url);
            }

            @Override
            public void onFindClick() {
                if (toolbarCallbacks != null) toolbarCallbacks.onFindInPageRequested();
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Linking the logger's parent screen is optional; the connector below is required.
        if (context instanceof ScreenProvider) {
            presenterHolder.setParentScreen(((ScreenProvider<?>) context).getScreen());
        }

        if (context instanceof BrowserActivityConnector) {
            connector = (BrowserActivityConnector) context;
        } else {
            // The error is logged before being thrown, so a wrong host activity fails at attach
            // time.
            IllegalArgumentException e = new IllegalArgumentException("this fragment can only be attached to BrowserActivityConnector");
            ErrorLogger.log(e);
            throw e;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;

        pageState = connector.getBrowser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and listeners are bound here; onResume, applyState and the theme methods
        // dereference these fields, so they must run after this.
        View layout = inflater.inflate(R.layout.fragment_browser_toolbar, container, false);
        toolbarLayout = layout.findViewById(R.id.browser_toolbar);
        backgroundView = layout.findViewById(R.id.browser_background_horizontal_line);
        reloadButton = layout.findViewById(R.id.browser_btn_reload);
        stopButton = layout.findViewById(R.id.browser_btn_stop);
        footerActionView = layout.findViewById(R.id.browser_footer_action);
        favoritesButton = layout.findViewById(R.id.browser_btn_favorites);
        windowNumView = layout.findViewById(R.id.browser_view_window);
        menuButton = layout.findViewById(R.id.browser_btn_area);

        reloadButton.setOnClickListener(this::onReloadClicked);
        stopButton.setOnClickListener(this::onStopClicked);
        footerActionView.setActionItemClickListener(createFooterActionListener());
        favoritesButton.setOnClickListener(this::onFavoritesClicked);
        windowNumView.setOnClickListener(this::onWindowsClicked);
        menuButton.setOnClickListener(this::onMenuClicked);
        return layout;
    }

    private void onReloadClicked(View v) {
        reload();
    }

    private void onStopClicked(View v) {
        stopLoading();
    }

    private void onFavoritesClicked(View v) {
        navigateFavorites();
    }

    private void onWindowsClicked(View v) {
        openWindows();
    }

    private void onMenuClicked(View v) {
        areaList();
    }

    @Override
    public void onResume() {
        super.onResume();
        KisekaeSettings kisekaeSettings = KisekaeSettings.getInstance();
        // The assignment inside the call stores kisekaeMode and passes it to windowNumView at
        // once, before updateTintColors reads it.
        windowNumView.setKisekae(kisekaeMode = kisekaeSettings.shouldApply());
        kisekaeSettings.applyTo(toolbarLayout);

        updateTintColors();

        // Callbacks are resolved again on each resume.
        if (getParentFragment() instanceof ToolbarCallbacks) {
            toolbarCallbacks = (ToolbarCallbacks) getParentFragment();
        }

        // getContext is non-null here because the fragment is attached while resumed.
        appContext = getContext().getApplicationContext();

        // Each layout change of the window view refreshes the tab count shown.
        windowNumView.addOnLayoutChangeListener(this::onToolbarLayoutChanged);
        refreshToolbar();
        // Stop state follows the browser's current loading flag, filtered by stopAllowed.
        setStopEnabled(pageState.isLoading());
    }

    private void onToolbarLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        updateWindowNum(pageState.getTabCount());
    }

    public void setStopEnabled(final boolean enable) {
        // Example: stopAllowed false with enable true gives disabled. Only kisekae mode dims a
        // disabled button to 0.5 alpha; the light theme relies on its disabled stop icon at full
        // alpha.
        boolean isEnabled = stopAllowed ? enable : false;
        stopButton.setEnabled(isEnabled);
        if (kisekaeMode) stopButton.setAlpha(isEnabled ? 1f : 0.5f);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the toolbar background on stop; onResume has kisekaeSettings apply to
        // toolbarLayout again.
        if (toolbarLayout.getBackground() != null) {
            toolbarLayout.setBackground(null);
        }
    }

    /**
     * Requests handled by the parent fragment; resolved in onResume when the parent implements it.
     */
    interface ToolbarCallbacks {
        void onReloadRequested();

        void onAddBookmarkRequested();

        void onWindowsRequested();

        void onMenuRequested();

        void onOpenInBrowserRequested(String url);

        void onFindInPageRequested();
    }
}
