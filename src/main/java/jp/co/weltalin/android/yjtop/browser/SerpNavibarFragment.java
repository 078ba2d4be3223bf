/*
 * Drives the search header shown above a browser tab: header taps are logged and then routed to
 * camera search, the full search screen, a direct search in the current tab, or voice input.
 * Searches detect a category from the tab's current URL and build a new search URL from it,
 * optionally reusing a URL stored as a tag on the tab's current view. They then load that URL in
 * the tab and record the query in history. onAttach requires a host implementing
 * BrowserActivityConnector and onCreate takes the browser from it. onCreateView wires the header
 * and voice search, and onResume lazily builds the BrowserService that the submit paths require,
 * then restores the omnibox text.
 */
package jp.co.weltalin.android.yjtop.browser;

import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Calendar;

import jp.co.weltalin.android.yjtop.AppSchedulers;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.application.search.SearchFr;
import jp.co.weltalin.android.yjtop.application.search.SearchService;
import jp.co.weltalin.android.yjtop.common.ui.BaseHeaderView;
import jp.co.weltalin.android.yjtop.domain.search.Category;
import jp.co.weltalin.android.yjtop.search.SearchActivity;
import jp.co.weltalin.android.yjtop.search.camerasearch.CameraSearchActivity;
import jp.co.weltalin.android.yjtop.voice.VoiceSearch;

import jp.co.weltalin.android.commonbrowser.WebBrowser;
import jp.co.weltalin.android.yjtop.application.browser.BrowserService;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.domain.analysis.ErrorLogger;
import jp.co.weltalin.android.yjtop.domain.search.SearchUrlBuilder;
import jp.co.weltalin.android.yjtop.domain.util.DateRequest;
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;
import jp.co.weltalin.android.yjtop.servicelogger.screen.browser.NavibarStatus;
import jp.co.weltalin.android.yjtop.common.location.PermissionUtils;

public class SerpNavibarFragment extends Fragment implements BrowserCallback {

    /**
     * Wraps a NavibarStatus module through which header clicks and view impressions are logged;
     * its parent screen is set in onAttach when the host is a ScreenProvider.
     */
    private ServiceLogger<NavibarStatus> navibarState = new ServiceLogger<>(new NavibarStatus());

    private BrowserActivityConnector activityConnector;
    /**
     * Set in onCreate from the connector, and only on a fresh creation with no saved state.
     */
    private WebBrowser browserTab;
    /**
     * Created lazily in onResume; while it is null, submitSearch, submitSearchWithFr and the
     * search-button handler return without searching.
     */
    private BrowserService searchHelper;
    /**
     * Query held by this fragment; when set it takes precedence over the saved query in
     * restoreOmniboxText and is also passed to the search screen.
     */
    private String query;

    VoiceSearch voiceSearch;
    BaseHeaderView headerView;

    /**
     * Adds the query to history stamped with the current wall-clock time; the stream is observed
     * on the main thread and subscribed with no callbacks, so its outcome is not acted on.
     */
    private void recordSearchHistory(String queryText) {
        SearchService searchService = new SearchService(DomainRegistry.getInstance());
        searchService.addHistory(queryText, new DateRequest(Calendar.getInstance().getTimeInMillis()))
                .observeOn(AppSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Non-WEB categories always use their own base URL. For WEB, a URL stored as a tag on the
     * tab's current view is preferred, and the category URL is used only when that tag is absent
     * or empty.
     */
    private String resolveCategoryUrl(Category category) {
        if (category != Category.WEB) {
            return category.url;
        }
        String serpUrl = getViewUrlTag(browserTab.tabManager().getCurrentView());
        return serpUrl.isEmpty() ? category.url : serpUrl;
    }

    /**
     * Returns an empty string, never null, when the view or its tag is missing, so callers can
     * simply test isEmpty().
     */
    private String getViewUrlTag(View view) {
        if (view == null) return "";
        Object tag = view.getTag(R.id.search_with_fr_url_tag);
        return tag == null ? "" : tag.toString();
    }

    /**
     * Same contract as getViewUrlTag but reads the text tag, which prefetchSuggestions uses as its
     * suggestion query.
     */
    private String getViewTextTag(View view) {
        if (view == null) return "";
        Object tag = view.getTag(R.id.search_with_fr_text_tag);
        return tag == null ? "" : tag.toString();
    }

    /**
     * Search path for a voice query that changed: unlike submitSearch it adds the vhint parameter
     * and calls setVoice on the builder.
     */
    private void submitSearchWithFr(String searchQuery) {
        if (searchHelper == null) return;

        // The category comes from the tab's current URL; a page that maps to UNKNOWN gets no
        // search at all.
        Category category = Category.fromUrl(browserTab.getUrl());
        if (category == Category.UNKNOWN) return;

        // Runs before the tab navigates, so it reads the text tag of the view that is still
        // current.
        prefetchSuggestions(category);

        String searchUrl = new SearchUrlBuilder(Boolean.FALSE)
                .baseUrl(resolveCategoryUrl(category))
                .param(new SearchFr(DomainRegistry.getInstance()).getVhintParam())
                .setVoice()
                .query(searchQuery)
                .setBrowserSearch()
                .build();

        // Navigation, the submit event and the history entry happen only once a URL has been
        // built.
        browserTab.loadUrl(searchUrl);
        ServiceLogger2.send(NavibarStatus.Events.searchSubmitted());
        recordSearchHistory(searchQuery);
    }

    /**
     * Search path for a submitted voice query; it differs from submitSearchWithFr only in the
     * parameter it adds and in not calling setVoice.
     */
    private void submitSearch(String searchQuery) {
        if (searchHelper == null) return;

        Category category = Category.fromUrl(browserTab.getUrl());
        if (category == Category.UNKNOWN) return;

        prefetchSuggestions(category);

        String searchUrl = new SearchUrlBuilder(Boolean.FALSE)
                .baseUrl(resolveCategoryUrl(category))
                .param(new SearchFr(DomainRegistry.getInstance()).getYjvoiceBrowserParam())
                .query(searchQuery)
                .setBrowserSearch()
                .build();

        browserTab.loadUrl(searchUrl);
        ServiceLogger2.send(NavibarStatus.Events.searchSubmitted());
        recordSearchHistory(searchQuery);
    }

    private static void handleSuggestionResult(int statusCode) {
    }

    private void handlePermissionResult(int requestCode, int[] grantResults) {
        // An empty result array, which Android delivers when the request is interrupted, counts as
        // denied.
        int result = grantResults.length == 0 ? PackageManager.PERMISSION_DENIED : grantResults[0];
        // Request code 0 matches the one used in startVoiceInput, so a grant resumes the voice
        // start that was deferred there.
        if (requestCode == 0 && result == PackageManager.PERMISSION_GRANTED) {
            voiceSearch.start();
        }
    }

    /**
     * Fetches suggestions only for WEB pages whose current view has a non-empty text tag; the
     * outcome is passed to handleSuggestionResult as 200 on success or 0 on error.
     */
    private void prefetchSuggestions(Category category) {
        if (category != Category.WEB) return;
        String query = getViewTextTag(browserTab.tabManager().getCurrentView());
        if (query.isEmpty()) return;
        new SearchService(DomainRegistry.getInstance())
                .getSuggests(query, null)
                .observeOn(AppSchedulers.mainThread())
                .subscribe(list -> handleSuggestionResult(200), error -> handleSuggestionResult(0));
    }

    /**
     * Without RECORD_AUDIO this only requests the permission and returns; voice search then starts
     * from handlePermissionResult once the user grants it.
     */
    private void startVoiceInput() {
        if (!PermissionUtils.hasPermissions(requireContext(), new String[]{Manifest.permission.RECORD_AUDIO})) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            return;
        }
        voiceSearch.start();
    }

    /**
     * Each action logs its click first, so the click is counted even when the action later returns
     * early.
     */
    public BaseHeaderView.Listener createHeaderListener() {
        return new BaseHeaderView.Listener() {

            @Override
            public void onCameraClick() {
                navibarState.logClick(getNavibarStatus().getClicks().cameraClick());

                Context context = getContext();
                String from = "srch_rslt";
                CameraSearchActivity.Companion.start(context, from);
            }

            @Override
            public void onSearchBoxClick(String text) {
                navibarState.logClick(getNavibarStatus().getClicks().searchBoxClick());

                launchSearchActivity(null);
            }

            @Override
            public void onSearchButtonClick(String searchQuery) {
                navibarState.logClick(getNavibarStatus().getClicks().searchButtonClick());

                if (searchHelper == null) return;

                String url = browserTab.getUrl();
                Category category = Category.fromUrl(url);
                if (category == Category.UNKNOWN) return;

                prefetchSuggestions(category);

                // Unlike the voice paths, this one always uses the category's own base URL and
                // copies the fr parameter from the current page URL.
                SearchUrlBuilder builder = new SearchUrlBuilder(false);
                builder.baseUrl(category.url);

                try {
                    // Uri.getQueryParameter throws UnsupportedOperationException for a
                    // non-hierarchical URI; in that case no search is made.
                    String fr = Uri.parse(url).getQueryParameter("fr");
                    builder.param(fr);
                } catch (UnsupportedOperationException e) {
                    return;
                }

                builder.query("UTF-8");
                builder.query(searchQuery);
                builder.setBrowserSearch();

                String searchUrl = builder.build();
                // This path records no submit event and no history entry.
                browserTab.loadUrl(searchUrl);
            }

            @Override
            public void onMicClick() {
                navibarState.logClick(getNavibarStatus().getClicks().micClick());

                startVoiceInput();
            }
        };
    }

    @Override
    public void onBrowserReset() {
    }

    @Override
    public void onSearchCleared() {
    }

    @Override
    public void restoreOmniboxText(String str) {
        // A null saved query leaves the omnibox unchanged, even when a query is held.
        if (str == null) return;

        // A held query wins over the saved one; for example, with query "cat" and saved "dog" the
        // omnibox shows "cat".
        if (query == null) {
            headerView.setOmniboxText(str);
        } else {
            headerView.setOmniboxText(query);
        }
    }

    public NavibarStatus getNavibarStatus() {
        return navibarState.getModule();
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public void clearQuery() {
        this.query = null;
    }

    /**
     * Called with null from the search box and with the dismissal bundle from voice search; it
     * also passes the tab URL, the current view's URL and text tags, and the held query.
     */
    void launchSearchActivity(@Nullable Bundle bundle) {
        View anchor = browserTab.tabManager().getCurrentView();
        SearchActivity.startUrlSearchWithBundle(
                getActivity(),
                "browser_srch",
                SearchFr.OriginService.BROWSER,
                browserTab.getUrl(),
                getViewUrlTag(anchor),
                getViewTextTag(anchor),
                bundle,
                query);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The parent screen is optional; a host that is not a ScreenProvider leaves it unset.
        if (context instanceof ScreenProvider) {
            navibarState.setParentScreen(((ScreenProvider) context).getScreen());
        }

        // The connector is mandatory: the exception is logged and then thrown, so attaching to any
        // other host fails.
        if (!(context instanceof BrowserActivityConnector)) {
            IllegalArgumentException exception = new IllegalArgumentException(
                    "this fragment can only be attached to BrowserActivityConnector");
            ErrorLogger.log(exception);
            throw exception;
        }

        this.activityConnector = (BrowserActivityConnector) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment is recreated from saved state, the browser is not fetched here.
        if (savedInstanceState != null) return;
        this.browserTab = activityConnector.getBrowser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.browser_navibar_srch, container, false);
        headerView = root.findViewById(R.id.header_disabled);
        headerView.applyHeaderStyle(BaseHeaderView.HeaderStyle.SearchWithoutWindow.INSTANCE);

        // Mic button inside the header, used below as the anchor for the voice search UI.
        View anchorView = headerView.findViewById(R.id.header_search_box_mic);
        headerView.setListener(createHeaderListener());

        // A dismissal opens the full search screen, a submitted query goes through submitSearch
        // and a changed query through submitSearchWithFr; each callback returns true.
        voiceSearch = new VoiceSearch(getActivity(), new VoiceSearch.VoiceSearchCallback() {
            @Override
            public boolean onDismissed(VoiceSearch voiceSearch, Bundle bundle) {
                launchSearchActivity(bundle);
                return true;
            }

            @Override
            public boolean onQuerySubmitted(VoiceSearch voiceSearch, String query, Bundle bundle) {
                submitSearch(query);
                return true;
            }

            @Override
            public boolean onQueryChanged(VoiceSearch voiceSearch, String query, Bundle bundle) {
                submitSearchWithFr(query);
                return true;
            }
        });
        voiceSearch.setAnchorView(anchorView);

        return root;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Delegates to handlePermissionResult, which starts voice search when request code 0 is
        // granted.
        handlePermissionResult(requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume, after onStop may have cleared the header background.
        KisekaeSettings.getInstance().applyTo(headerView);

        // Built once, here rather than in onCreate, from the browser tab that onCreate obtained.
        if (searchHelper == null) {
            searchHelper = new BrowserService(DomainRegistry.getInstance(), browserTab);
        }

        // The omnibox text is restored on every resume.
        restoreOmniboxText(searchHelper.getSavedQuery());

        // Impressions for all four header parts are logged on every resume.
        navibarState.logView(getNavibarStatus().getLoggers().boxTracker());
        navibarState.logView(getNavibarStatus().getLoggers().buttonTracker());
        navibarState.logView(getNavibarStatus().getLoggers().micTracker());
        navibarState.logView(getNavibarStatus().getLoggers().cameraTracker());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the background only when one is set.
        if (headerView.getBackground() != null) {
            headerView.setBackground(null);
        }
    }
}
