/*
 * Hosts the browser's top bar: a header with a search-box title, a reload button and a loading
 * indicator, plus a tabs button, a menu search button and a tappable overlay. The host activity
 * must be a BrowserActivityConnector, which supplies the WebBrowser on first creation. onResume
 * then builds a BrowserService around that browser, refreshes the title, may show the overlay and
 * logs a view through the ServiceLogger. Several taps clear the overlay and open SearchActivity
 * with the BROWSER origin, the current URL and a back-page URL found by walking the WebView's
 * history.
 */
package jp.co.weltalin.android.yjtop.browser;

import jp.co.weltalin.android.commonbrowser.WebBrowser;
import jp.co.weltalin.android.commonbrowser.util.UrlUtil;
import jp.co.weltalin.android.yjtop.application.browser.BrowserService;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.domain.analysis.ErrorLogger;
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings;
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;
import jp.co.weltalin.android.yjtop.servicelogger.screen.browser.NavibarLogModule;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.application.search.SearchFr;
import jp.co.weltalin.android.yjtop.common.ui.BaseHeaderView;
import jp.co.weltalin.android.yjtop.search.SearchActivity;

public class BrowserNavibarFragment extends Fragment implements BrowserNavibar {

    /**
     * Taken from the connector in onCreate only when there is no saved state. onResume, reload,
     * share and the search launches all read it.
     */
    public WebBrowser navigator;

    private BrowserActivityConnector connector;
    private BaseHeaderView header;
    View container;
    private TextView titleView;
    private View loadingView;
    private View contentView;
    private View overlay;
    /**
     * Created anew on each onResume, so it is null until the first resume; showOverlay and
     * hideOverlayAndReset check for that.
     */
    private BrowserService webTabs;

    /**
     * Its module is the state returned by getState, and onAttach sets the parent screen on it.
     */
    private ServiceLogger<NavibarLogModule> presenter = new ServiceLogger<>(new NavibarLogModule());

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The parent screen is recorded before the connector check, so it is set even when the
        // attach then fails.
        if (context instanceof ScreenProvider) {
            presenter.setParentScreen(((ScreenProvider<?>) context).getScreen());
        }

        // Attaching to any other context logs the exception through ErrorLogger and then throws
        // it, which stops the attach.
        if (!(context instanceof BrowserActivityConnector)) {
            IllegalArgumentException e = new IllegalArgumentException("this fragment can only be attached to BrowserActivityConnector");
            ErrorLogger.log(e);
            throw e;
        }
        connector = (BrowserActivityConnector) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // The browser is only fetched on the first creation.
            return;
        }

        navigator = connector.getBrowser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browser_navibar, container, false);

        this.container = view.findViewById(R.id.toolbar);

        header = view.findViewById(R.id.header);
        titleView = header.findViewById(R.id.header_search_box);
        loadingView = view.findViewById(R.id.loading);
        contentView = header.findViewById(R.id.browser_reload_button);
        overlay = view.findViewById(R.id.browser_overlay);

        // Each lambda forwards to a private handler. For example, the overlay and menu taps start
        // a search, while the tabs button only hides the overlay and resets.
        contentView.setOnClickListener((v) -> onReloadClicked(v));
        loadingView.setOnClickListener((v) -> onShareClicked(v));
        titleView.setOnClickListener((v) -> onCopyUrlClicked(v));
        view.findViewById(R.id.tabs).setOnClickListener((v) -> onTabsClicked(v));
        overlay.setOnClickListener((v) -> onBackClicked(v));
        view.findViewById(R.id.search_from_menu).setOnClickListener((v) -> onMenuClicked(v));

        return view;
    }

    @Override
    public void onDestroyView() {
        // Hides the overlay while the view still exists, before the superclass tears it down.
        hideOverlayView();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        KisekaeSettings.getInstance().applyTo(container);
        header.applyHeaderStyle(BaseHeaderView.HeaderStyle.BrowserReload.INSTANCE);

        // A new BrowserService replaces the previous one on every resume and is bound to the
        // current navigator.
        webTabs = new BrowserService(DomainRegistry.getInstance(), navigator);
        showTitle(navigator.getTitle());
        // Runs after webTabs is assigned, so its null check passes; the overlay appears only when
        // the service reports its limit is not reached.
        showOverlay();

        // sync state
        getState().setHost(UrlUtil.getHost(navigator.getUrl()));
        presenter.logView(getState().getViews().navibar());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Release the background set on this view.
        if (container.getBackground() != null) {
            container.setBackground(null);
        }
    }

    @Override
    public void applyDefaultStyle() {
        header.applyHeaderStyle(BaseHeaderView.HeaderStyle.BrowserReload.INSTANCE);
    }

    @Override
    public void showTitle(String kwd) {
        // A null title leaves the previous text in place.
        if (kwd != null) {
            titleView.setText(kwd);
        }
    }

    @Override
    public void onLoadingFinished() {
        // Loading and reload views alternate, so exactly one of the two is visible after either
        // callback.
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingStarted() {
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
    }

    public void showOverlay() {
        // Each showing calls incrementCount, so repeated resumes count toward the service's limit.
        // Nothing happens before webTabs exists.
        if (webTabs != null && !webTabs.isLimitReached()) {
            webTabs.incrementCount();
            overlay.setVisibility(View.VISIBLE);
        }
    }

    public void openWindowList() {
        // Returns quietly when the fragment is not attached, since SearchActivity needs an
        // activity to start from.
        FragmentActivity needNonNull = getActivity();
        if (needNonNull == null) {
            return;
        }

        SearchActivity.startUrlSearch(needNonNull, "browser", SearchFr.OriginService.WINDOW_LIST, null, "", "");
    }

    public void hideOverlayAndReset() {
        overlay.setVisibility(View.GONE);
        if (webTabs != null) {
            // Besides hiding the overlay, this asks the service to refresh its browser state;
            // hideOverlayView below only hides it.
            webTabs.refreshBrowserState();
        }
    }

    public void hideOverlayView() {
        overlay.setVisibility(View.GONE);
    }

    private void onReloadClicked(View v) {
        reloadPage();
    }

    private void onShareClicked(View v) {
        shareCurrentPage();
    }

    private void onCopyUrlClicked(View v) {
        copyCurrentUrl();
    }

    private void onTabsClicked(View v) {
        resetNavbar();
    }

    private void onBackClicked(View v) {
        searchFromBack();
    }

    private void onMenuClicked(View v) {
        searchFromMenu();
    }

    private void resetNavbar() {
        hideOverlayAndReset();
    }

    private void reloadPage() {
        navigator.reload();
    }

    private void searchFromBack() {
        hideOverlayAndReset();
        startBrowserSearch();
    }

    private void searchFromMenu() {
        hideOverlayAndReset();
        startBrowserSearch();
    }

    private void shareCurrentPage() {
        // Sends the share event first, then stops any page load in progress.
        shareUrl(navigator.getUrl());
        navigator.stopLoading();
    }

    private void copyCurrentUrl() {
        // The search-box click is logged before the overlay is reset and the search opens.
        presenter.logClick(getState().getLinks().searchBox());

        hideOverlayAndReset();
        startBrowserSearch();
    }

    private void shareUrl(String url) {
        // The share event sent through ServiceLogger2 gets both the full URL and its host.
        String normalized = UrlUtil.getHost(url);

        ServiceLogger2.send(NavibarLogModule.Events.create(url, normalized));
    }

    /**
     * Walks back from the current history entry and returns the search page URL only when the
     * entry right after that search page is the current page. E.g. with history [A, S, C] and C
     * current: index 2 gives no search URL, index 1 does, and item 2 normalizes to the same URL as
     * C, so the search URL derived from S is returned.
     */
    public String getBackPageUrl() {
        View webViewRaw = navigator.tabManager().getCurrentView();
        // Without a WebView in the current tab there is no history to inspect.
        if (!(webViewRaw instanceof WebView)) {
            return null;
        }
        WebView webView = (WebView) webViewRaw;
        WebBackForwardList list = webView.copyBackForwardList();

        int currentIndex = list.getCurrentIndex();

        // Starting at currentIndex means the current page itself is tested first. If it is a
        // search page with nothing after it, i + 1 reaches the size and null is returned.
        for (int i = currentIndex; i >= 0; i--) {
            WebHistoryItem item = list.getItemAtIndex(i);

            if (item == null) {
                continue;
            }

            String url = UrlUtil.getSearchPageUrl(item.getUrl());
            // Entries for which UrlUtil.getSearchPageUrl gives null are skipped, and the walk
            // continues backward.
            if (url == null) {
                continue;
            }

            WebHistoryItem currentRawItem = list.getCurrentItem();
            if (currentRawItem == null) {
                return null;
            }

            String currentUrl = currentRawItem.getUrl();
            if (currentUrl == null) {
                currentUrl = "";
            }
            currentUrl = UrlUtil.normalize(currentUrl);

            if (i + 1 >= list.getSize()) {
                return null;
            }

            WebHistoryItem nextDirtyItem = list.getItemAtIndex(i + 1);
            if (nextDirtyItem == null) {
                return null;
            }

            String nextDirtyUrl = UrlUtil.normalize(nextDirtyItem.getUrl());
            if (currentUrl == null || nextDirtyUrl == null) {
                return null;
            }

            // A mismatch does not end the walk: earlier entries are still tried, and running out
            // of entries returns null.
            if (currentUrl.equals(nextDirtyUrl)) {
                return url;
            }
        }

        return null;
    }

    public NavibarLogModule getState() {
        return presenter.getModule();
    }

    private void startBrowserSearch() {
        // The back-page URL is computed at the moment of the tap, so it reflects the history as it
        // stands then.
        SearchActivity.startUrlSearchFull(getActivity(), "browser", SearchFr.OriginService.BROWSER, navigator.getUrl(), "", "", null, null, getBackPageUrl());
    }
}
