/*
 * Shows a search header above a Chiebukuro page in the host browser and turns taps and voice input
 * into loads in that browser or into launches of the search and camera screens. onCreateView
 * builds the services, the header views and the VoiceSearch, and must run before onResume, which
 * resets the query, loads the placeholder text and logs impressions. The host context supplies the
 * browser and the logging screen in onAttach. showQuery and resetQuery share currentUrl and
 * originParam, which the search button and the search-screen launchers read, and every query
 * loaded into the browser is also saved to history.
 */
package jp.co.weltalin.android.yjtop.browser;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.Calendar;

import jp.co.weltalin.android.yjtop.AppSchedulers;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.application.search.SearchFr;
import jp.co.weltalin.android.yjtop.application.home.PromotionsService;
import jp.co.weltalin.android.yjtop.application.search.SearchService;
import jp.co.weltalin.android.yjtop.common.location.PermissionUtils;
import jp.co.weltalin.android.yjtop.common.ui.BaseHeaderView;
import jp.co.weltalin.android.yjtop.domain.model.Promotions;
import jp.co.weltalin.android.yjtop.domain.search.Category;
import jp.co.weltalin.android.yjtop.search.SearchActivity;
import jp.co.weltalin.android.yjtop.search.camerasearch.CameraSearchActivity;
import jp.co.weltalin.android.yjtop.voice.VoiceSearch;
import jp.co.weltalin.android.yjtop.domain.search.SearchUrlBuilder;
import jp.co.weltalin.android.yjtop.domain.util.DateRequest;
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings;
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;
import jp.co.weltalin.android.yjtop.servicelogger.screen.browser.SearchLogEvents;



import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

/**
 * 知恵袋用ナビバーのヘッダー。
 */
public class ChiebukuroNavibarFragment extends Fragment implements NavibarCallbacks {

    /**
     * Built in onCreateView; while it is still null, saveHistory skips the save.
     */
    private SearchService searchHistory;

    /**
     * Supplies the default Promotions whose placeholder text goes into the header; created from
     * viewState in onCreateView.
     */
    private PromotionsService promotionsSource;

    /**
     * Set in onAttach only when the host context is a BrowserActivityConnector; while null, every
     * browser load and closeSuggestion does nothing.
     */
    @Nullable
    private BrowserActivityConnector webViewHost;

    BaseHeaderView headerView;

    TextView queryText;

    View clearButton;

    View voiceButton;

    /**
     * Created in onCreateView; its callbacks send spoken queries to searchWeb, searchImages or the
     * search screen.
     */
    VoiceSearch voiceSearch;

    /**
     * Read once in onCreateView for the promotions source and the starting value of
     * promotionDisposable.
     */
    protected ViewState viewState = new DefaultViewState();

    /**
     * URL of the page whose query showQuery displays, and that URL's fr parameter (null when the
     * URL has none); resetQuery sets both to empty.
     */
    private String currentUrl = "";
    private String originParam = "";

    /**
     * Tracks the running promotions load; loadPromotions starts a new one only once this is
     * disposed.
     */
    private Disposable promotionDisposable;

    /**
     * Logs clicks and views against SearchLogEvents; onAttach gives it the parent screen when the
     * host provides one.
     */
    private ServiceLogger<SearchLogEvents> presenter = new ServiceLogger<>(new SearchLogEvents());


    /**
     * Records the query with the current time in milliseconds, subscribing on the io scheduler
     * without waiting for or keeping the result.
     */
    private void saveHistory(String query) {
        if (searchHistory == null) {
            return;
        }
        searchHistory
                .addHistory(query, new DateRequest(Calendar.getInstance().getTimeInMillis()))
                .subscribeOn(AppSchedulers.io())
                .subscribe();
    }

    /**
     * Fills the header placeholder from the default promotions, one load at a time: onSubscribe
     * stores the new subscription in promotionDisposable and doFinally disposes it when the load
     * ends, so the next onResume can load again. On error the placeholder of a default-constructed
     * Promotions is shown instead.
     */
    private void loadPromotions() {
        // a load is still running
        if (!promotionDisposable.isDisposed()) {
            return;
        }
        promotionsSource.getDefaultPromotions()
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .doFinally(this::disposePromotions)
                .subscribe(new SingleObserver<Promotions>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        promotionDisposable = d;
                    }

                    @Override
                    public void onSuccess(Promotions promotions) {
                        headerView.setPlaceholder(promotions.getSearchWindowPlaceholderText());
                    }

                    @Override
                    public void onError(Throwable e) {
                        headerView.setPlaceholder(new Promotions().getSearchWindowPlaceholderText());
                    }
                });
    }

    /**
     * Public no-argument constructor that the framework uses to recreate the fragment.
     */
    public ChiebukuroNavibarFragment() {
    }

    /**
     * Loads url as given when one is set, for example the page URL kept by showQuery; when url is
     * null or empty it builds a web search URL for query with the chiedtl fr parameter. Without a
     * host browser nothing is loaded and no history is saved.
     */
    private void searchWithCategory(@NonNull String query, String url) {
        if (webViewHost == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            url = new SearchUrlBuilder(false)
                    .baseUrl(Category.WEB.url)
                    .param(new SearchFr(DomainRegistry.getInstance()).getChiedtlParam())
                    .query(query)
                    .build();
        }
        webViewHost.getBrowser().loadUrl(url);

        saveHistory(query);
    }

    /**
     * Builds a voice search URL with the vhint parameter for a query from
     * VoiceSearch.onQueryChanged, loads it and saves the query.
     */
    private void searchWeb(@NonNull String query) {
        if (webViewHost == null) {
            return;
        }

        final String url = new SearchUrlBuilder(false)
                .param(new SearchFr(DomainRegistry.getInstance()).getVhintParam())
                .setVoice()
                .query(query)
                .build();
        webViewHost.getBrowser().loadUrl(url);

        saveHistory(query);
    }

    /**
     * Called from VoiceSearch.onQuerySubmitted; unlike searchWeb it uses the
     * getYjvoiceChiedtlParam value and does not call setVoice.
     */
    private void searchImages(@NonNull String query) {
        if (webViewHost == null) {
            return;
        }

        final String url = new SearchUrlBuilder(false)
                .param(new SearchFr(DomainRegistry.getInstance()).getYjvoiceChiedtlParam())
                .query(query)
                .build();
        webViewHost.getBrowser().loadUrl(url);

        saveHistory(query);
    }

    /**
     * Runs from doFinally when a promotions load ends, which reopens the guard in loadPromotions.
     */
    private void disposePromotions() {
        promotionDisposable.dispose();
    }

    private void logSearchStart() {
        ServiceLogger2.send(SearchLogEvents.Type.openSearch());
    }

    /**
     * Only sends the startVoice log event; callers start voiceSearch themselves just before.
     */
    private void startVoiceRecognition() {
        ServiceLogger2.send(SearchLogEvents.Type.startVoice());
    }

    /**
     * Opens the search screen with the speech results of a dismissed voice search; the origin is
     * resolved from the fr value that showQuery took from the page URL, with CHIEBUKURO passed
     * alongside.
     */
    private void openSearchWithBundle(Bundle bundle) {
        logSearchStart();
        SearchFr.OriginService origin = SearchFr.findOriginService(originParam, SearchFr.OriginService.CHIEBUKURO);
        SearchActivity.startWebSearchWithBundle(getActivity(), "chiedtl", origin, "", bundle);
    }

    /**
     * Same as openSearchWithBundle, but hands the box text, which may be empty, to the search
     * screen.
     */
    private void openSearchWithQuery(String query) {
        logSearchStart();
        SearchFr.OriginService origin = SearchFr.findOriginService(originParam, SearchFr.OriginService.CHIEBUKURO);
        SearchActivity.startWebSearchWithQuery(getActivity(), "chiedtl", origin, query);
    }

    /**
     * Inverse of showQuery: shows the clear and voice buttons again and forgets the page URL and
     * its fr value, so the next search with text builds a fresh URL.
     */
    public void resetQuery() {
        clearButton.setVisibility(View.VISIBLE);
        voiceButton.setVisibility(View.VISIBLE);
        queryText.setText(null);
        currentUrl = "";
        originParam = "";
    }

    @Override
    public void onShow() {
        // no use.
    }

    @Override
    public void onHide() {
        // no use.
    }

    @Override
    public void onUrlChanged(String url) {
        // no use
    }

    @Override
    public void onRefresh() {
        // no use.
    }

    public void resetState() {
        closeSuggestion();
        resetQuery();
    }

    /**
     * Each handler logs its click before acting, and the search handlers read the text from
     * queryText rather than from their query argument.
     */
    public BaseHeaderView.Listener createHeaderListener() {
        return new BaseHeaderView.Listener() {
            @Override
            public void onCameraClick() {
                ChiebukuroNavibarFragment.this.presenter.logClick(ChiebukuroNavibarFragment.this.getSearchModel().clicks().camera());
                resetQuery();

                CameraSearchActivity.Companion.start(
                        ChiebukuroNavibarFragment.this.getContext(), "srch_sug"
                );

            }

            @Override
            public void onSearchBoxClick(String query) {
                closeSuggestion();
                String num = ChiebukuroNavibarFragment.this.queryText.getText().toString();
                ChiebukuroNavibarFragment.this.presenter.logClick(ChiebukuroNavibarFragment.this.getSearchModel().clicks().searchWindow(!TextUtils.isEmpty(num)));
                openSearchWithQuery(num);
            }

            @Override
            public void onSearchButtonClick(String query) {
                closeSuggestion();
                // An empty box behaves like a tap on the search window; otherwise the text is
                // searched, reusing currentUrl when showQuery set one.
                String num = ChiebukuroNavibarFragment.this.queryText.getText().toString();

                if (TextUtils.isEmpty(num)) {
                    ChiebukuroNavibarFragment.this.presenter.logClick(ChiebukuroNavibarFragment.this.getSearchModel().clicks().searchWindow(false));
                    openSearchWithQuery(num);

                } else {
                    ChiebukuroNavibarFragment.this.presenter.logClick(ChiebukuroNavibarFragment.this.getSearchModel().clicks().query());
                    searchWithCategory(num, currentUrl);
                }
            }

            @Override
            public void onMicClick() {
                ChiebukuroNavibarFragment.this.presenter.logClick(getSearchModel().clicks().voice());
                // Clears any suggestion and shown query before voice input starts.
                resetState();
                requestVoicePermission();
            }
        };
    }

    public SearchLogEvents getSearchModel() {
        return presenter.getModule();
    }

    /**
     * Shows the query of a loaded page with the clear and voice buttons hidden. The fr parameter
     * is read only from hierarchical URIs, since getQueryParameter throws on opaque ones: a URL
     * whose query has fr=abc gives originParam abc, while a mailto: URI gives an empty string.
     */
    public void showQuery(String text, String url) {
        clearButton.setVisibility(View.GONE);
        voiceButton.setVisibility(View.GONE);

        queryText.setText(text);
        currentUrl = url;

        Uri uri = Uri.parse(url);
        originParam = uri.isHierarchical() ? uri.getQueryParameter("fr") : "";
    }

    /**
     * Runs a script in the current page of the host browser; skipped when there is no host.
     */
    public void closeSuggestion() {
        if (webViewHost != null) {
            webViewHost.getBrowser().evaluateJavascript("YAHOO.JP.srch.dlink.close()");
        }
    }

    /**
     * Starts voice search at once when RECORD_AUDIO is held; otherwise requests it with request
     * code 1 and leaves the start to onRequestPermissionsResult.
     */
    public void requestVoicePermission() {
        if (!PermissionUtils.hasPermissions(requireContext(), new String[]{Manifest.permission.RECORD_AUDIO})) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            return;
        }

        voiceSearch.start();

        startVoiceRecognition();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ScreenProvider) {
            presenter.setParentScreen(((ScreenProvider<?>) context).getScreen());
        }

        if (context instanceof BrowserActivityConnector) {
            this.webViewHost = (BrowserActivityConnector) context;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts voice search only for request code 1 with the first result granted; an empty
        // grantResults array, as for an interrupted request, is ignored.
        if (requestCode == 1 && grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            voiceSearch.start();

            startVoiceRecognition();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        searchHistory = new SearchService(DomainRegistry.getInstance());
        // loadPromotions in onResume relies on the source and the disposable being set here.
        promotionsSource = viewState.createPromotionsSource();
        promotionDisposable = viewState.createPromotionDisposable();

        View view = inflater.inflate(R.layout.fr_chiebukuro_header, container, false);

        headerView = view.findViewById(R.id.header_container);
        headerView.applyHeaderStyle(BaseHeaderView.HeaderStyle.SearchWithoutWindow.INSTANCE);
        queryText = headerView.findViewById(R.id.search_header_edit_text);
        clearButton = headerView.findViewById(R.id.search_header_delete_button);
        voiceButton = headerView.findViewById(R.id.header_search_box_mic);

        queryText.setText(null);
        headerView.setListener(createHeaderListener());

        // A changed query runs searchWeb, a submitted one searchImages. Dismissing opens the
        // search screen with the speech bundle.
        voiceSearch = new VoiceSearch(getActivity(), new VoiceSearch.VoiceSearchCallback() {
            @Override
            public boolean onQueryChanged(VoiceSearch search, String query, Bundle speeches) {
                searchWeb(query);
                return true;
            }

            @Override
            public boolean onQuerySubmitted(VoiceSearch search, String query, Bundle speeches) {
                searchImages(query);
                return true;
            }

            @Override
            public boolean onDismissed(VoiceSearch search, Bundle speeches) {
                openSearchWithBundle(speeches);
                return true;
            }
        });

        voiceSearch.setAnchorView(voiceButton);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplies the theme settings to the header, whose background onStop cleared.
        KisekaeSettings.getInstance().applyTo(headerView);

        resetQuery();
        loadPromotions();

        // Logs one view for each of the four header controls every time the fragment resumes.
        presenter.logView(getSearchModel().views().searchWindow());
        presenter.logView(getSearchModel().views().query());
        presenter.logView(getSearchModel().views().voice());
        presenter.logView(getSearchModel().views().camera());
    }

    @Override
    public void onStop() {
        super.onStop();

        // Drops the header's background drawable while stopped; onResume applies KisekaeSettings
        // again before the header is shown.
        Drawable background = headerView.getBackground();
        if (background != null) {
            headerView.setBackground(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes the page's suggestions whenever the fragment leaves the foreground.
        closeSuggestion();
    }

    @Override
    public void onDestroyView() {
        // Ends any running promotions load before the view goes, so its callbacks no longer set
        // the placeholder on the old header view.
        promotionDisposable.dispose();
        super.onDestroyView();
    }


}
