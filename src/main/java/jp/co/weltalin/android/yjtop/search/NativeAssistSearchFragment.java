/*
 * Builds a search-input screen that lists history or suggestions for the typed query and turns a
 * chosen term into a search URL. Header events call loadSuggestions, which fetches history for an
 * empty or URL-like query and suggestions otherwise; each request runs on a background scheduler
 * and delivers its result on the main thread. Every load disposes both earlier requests, so only
 * the newest one can update the list. A history click, a suggestion click, the enter key or a
 * voice result logs the event, sets fields on suggestConfig and opens the URL it builds. onResume
 * attaches the header listener, starts the timer and reloads the list; onPause detaches the
 * listener, sends a timed summary and cancels pending loads.
 */
package jp.co.weltalin.android.yjtop.search;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.List;

import jp.co.weltalin.android.yjtop.AppSchedulers;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.application.search.SearchFr;
import jp.co.weltalin.android.yjtop.application.search.LocationCookieSyncService;
import jp.co.weltalin.android.yjtop.common.ApplicationRequestPermission;
import jp.co.weltalin.android.yjtop.common.ui.BaseHeaderView;
import jp.co.weltalin.android.yjtop.domain.adjust.AdjustService;
import jp.co.weltalin.android.yjtop.domain.analysis.FirebaseEvent;
import jp.co.weltalin.android.yjtop.domain.model.SearchHistory;
import jp.co.weltalin.android.yjtop.domain.model.SearchQueryType;
import jp.co.weltalin.android.yjtop.domain.model.SearchSuggest;
import jp.co.weltalin.android.yjtop.domain.model.SearchSuggestList;
import jp.co.weltalin.android.yjtop.domain.search.Category;
import jp.co.weltalin.android.yjtop.domain.search.SearchUrlBuilder;
import jp.co.weltalin.android.yjtop.servicelogger.screen.search.SearchScreenLogger;
import jp.co.weltalin.android.yjtop.voice.VoiceSearch;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings;
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;

public class NativeAssistSearchFragment extends SearchFragmentBase implements SearchSuggestAdapter.Listener {

    /**
     * getTracker returns this logger's SearchScreenLogger, which supplies the link names used for
     * view and click logging.
     */
    ServiceLogger<SearchScreenLogger> eventRelay = new ServiceLogger<>(new SearchScreenLogger());

    RecyclerView resultList;

    BaseHeaderView headerView;

    private SearchSuggestAdapter suggestAdapter;

    private Toolbar toolbar;

    private SearchUrlBuilder suggestConfig;

    /**
     * Both disposables start out disposed, so onPause or a load can call dispose() before anything
     * has been subscribed.
     */
    private Disposable historyDisposable = Disposables.disposed();
    private Disposable suggestDisposable = Disposables.disposed();

    /**
     * Holds the id from the last suggestion response. It is passed back with the next getSuggests
     * call and is cleared on each onResume.
     */
    private String suggestId = "";

    private VoiceSearch voiceSearch;

    /**
     * Set in onResume. It is the start time of the pause summary and the base for the elapsed time
     * placed in search URLs.
     */
    private long resumeTime;

    /**
     * Taken from the intent's extra_category, with WEB as the fallback. It supplies the slk names
     * for logging and the base URL for searches.
     */
    private Category category;

    private final SearchLogger searchLogger = new SearchLogger();

    @Override
    public void onHistoryResetRequested() {
        super.showHistoryResetDialog();
    }

    @Override
    public void onHistoryItemClick(String term, int position) {
        // The logging and suggestConfig setup must happen before executeSearch, because
        // buildSearchUrl reads the config at that point.
        eventRelay.logClick(getTracker().clickLinks().link(category.tabSlk));
        DomainRegistry.getInstance().getAdjustService().trackEvent(AdjustService.AdjustEventType.SEARCH);
        DomainRegistry.getInstance().getFirebaseService().logEvent(FirebaseEvent.SEARCH);
        searchLogger.setInputMethod("keyboard");
        searchLogger.setSource("history");
        // The input query is the box text at the moment of the click, while term is the history
        // entry that gets searched.
        suggestConfig.setInputQuery(headerView.getQuery());
        suggestConfig.setPosition(position);
        suggestConfig.setHistory();
        executeSearch(term, category);
    }

    private void showSearchHistory(List<SearchHistory> items) {
        suggestAdapter.setHistories(items);
    }

    private void updateSuggests(List<SearchSuggest> items) {
        suggestAdapter.setSuggests(items);
    }

    private boolean onListTouch(View v, MotionEvent event) {
        // Returns false, so the touch is not consumed and the list still scrolls and receives item
        // clicks.
        return hideKeyboardOnTouch();
    }

    @Override
    public void onSuggestionAutofill(final String term) {
        ServiceLogger2.send(SearchScreenLogger.Events.autofill());
        // Autofill only fills the box and starts no search; the autofill mark stays in
        // suggestConfig for the next URL built.
        suggestConfig.setAutofill();
        headerView.setQuery(term + " ");
    }

    public SearchScreenLogger getTracker() {
        return eventRelay.getModule();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ScreenProvider) {
            eventRelay.setParentScreen(((ScreenProvider<?>) context).getScreen());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivityOrThrow();
        View view = inflater.inflate(R.layout.fragment_search_ui_native_assist, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        headerView = view.findViewById(R.id.search_review_header);

        resultList = view.findViewById(R.id.result_list);
        resultList.setOnTouchListener((v, event) -> onListTouch(v, event));

        // The voice preference is read only once, when the view is created; it fixes how
        // suggestConfig is built.
        final boolean isVoiceActive = DomainRegistry.getInstance().getPreferenceRepositories().search().isVoiceEnabled();
        suggestConfig = new SearchUrlBuilder(isVoiceActive);
        suggestAdapter = new SearchSuggestAdapter(this);

        // モデル初期化
        voiceSearch = createVoiceSearch(activity);
        // The header must already be found here, because the voice UI anchors itself to the
        // header's mic view.
        voiceSearch.setAnchorView(headerView.getHeaderSearchBoxMic());


        resultList.setAdapter(suggestAdapter);
        resultList.setHasFixedSize(true);
        resultList.setLayoutManager(new LinearLayoutManager(activity));
        resultList.setItemAnimator(new DefaultItemAnimator());

        Intent intent = activity.getIntent();

        headerView.setQuery(intent.getStringExtra("query"));
        category = Category.fromName(intent.getStringExtra("extra_category"), Category.WEB);
        // After a recreation the saved voice UI state is dropped here, so onStart finds nothing to
        // restore.
        if (savedInstanceState != null) {
            intent.removeExtra("EXTRA_VOICE_UI_STATE");
        }

        new LocationCookieSyncService(activity, DomainRegistry.getInstance()).syncLocationIfAllowed();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Swaps headerListener for a plain BaseHeaderView.Listener, so this fragment's handlers
        // stay detached until onResume attaches them again.
        headerView.setListener(new BaseHeaderView.Listener());
        // The summary covers the span from the last onResume to this pause.
        searchLogger.setStartTime(resumeTime);
        searchLogger.setEndTime(System.currentTimeMillis());
        searchLogger.setEvent(getActivityOrThrow().getIntent().getStringExtra("event"));
        searchLogger.setSlk(category.tabSlk);
        ServiceLogger2.send(SearchScreenLogger.Events.summary(searchLogger.build()));
        dismissHistoryResetDialog();
        clearAllHistory();
        suggestDisposable.dispose();
        historyDisposable.dispose();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0 is handled; voice starts only when the first result is a grant.
        if (requestCode == 0) {
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ServiceLogger2.send(SearchScreenLogger.Events.voiceStart());
                voiceSearch.start();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = getActivityOrThrow().getIntent();
        resumeTime = System.currentTimeMillis();
        // The logger is reset on every resume, so each summary describes only one visible period.
        searchLogger.reset();
        headerView.setListener(headerListener);
        eventRelay.logView(getTracker().viewLinks().link(category.tabSlk));
        eventRelay.logView(getTracker().viewLinks().link(category.voiceSlk));
        eventRelay.logView(getTracker().viewLinks().link("camera"));

        KisekaeSettings kisekae = KisekaeSettings.getInstance();
        kisekae.applyTo(toolbar);
        kisekae.applyTo(headerView);
        headerView.applyHeaderStyle(new BaseHeaderView.HeaderStyle.SearchSuggest(isNotBrowserSearch(intent)));

        resetSearchState();
        loadSuggestions(headerView.getQuery());
        // While open_voice is set, voice starts on every resume. Clearing the flag, unless
        // keepsOpenVoice holds, limits it to one start.
        if (intent.getBooleanExtra("open_voice", false)) {
            if (!OpenVoiceSettings.INSTANCE.keepsOpenVoice()) {
                intent.putExtra("open_voice", false);
            }
            startVoiceSearch();
        }

        suggestId = "";
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intent = getActivityOrThrow().getIntent();
        // The extra is removed right after it is read, so the saved state is restored only once.
        Bundle voiceUiState = intent.getBundleExtra("EXTRA_VOICE_UI_STATE");
        intent.removeExtra("EXTRA_VOICE_UI_STATE");
        if (voiceUiState != null) {
            voiceSearch.restoreState(voiceUiState);
            // ヘッダーのレイアウト後に音声検索を再開する
            headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so refreshScreen runs only after the
                    // first layout pass.
                    headerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    voiceSearch.refreshScreen();
                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if(!hasFocus) return;
        if(headerView.isQueryFocused()) {
            headerView.showSoftInput();
        }
    }

    private void executeSearch(String term, final Category category) {
        // URL-like terms are opened directly; they skip the history record and the search URL.
        if (SearchQueryType.URL == SearchQueryType.getType(term)) {
            openUrl(term);
            return;
        }
        recordHistory(term);
        openUrl(buildSearchUrl(term, resolveQuery(""), getFr2(), category));
    }

    private boolean hideKeyboardOnTouch() {
        headerView.hideSoftInput();
        return false;
    }

    // サジェストクリック
    @Override
    public void onAssistSuggestClick(final String term, int position) {
        eventRelay.logClick(getTracker().clickLinks().link(category.tabSlk));
        DomainRegistry.getInstance().getAdjustService().trackEvent(AdjustService.AdjustEventType.SEARCH);
        DomainRegistry.getInstance().getFirebaseService().logEvent(FirebaseEvent.SEARCH);
        searchLogger.setInputMethod("keyboard");
        searchLogger.setSource("assist");
        suggestConfig.setInputQuery(headerView.getQuery());
        suggestConfig.setPosition(position);
        suggestConfig.setAssist();
        executeSearch(term, category);
    }



    @Override
    public void onDialogResult(int requestType, int result, Bundle data) {
        // Only the positive button clears history, both the stored history and the rows the
        // adapter shows.
        if (result == DialogInterface.BUTTON_POSITIVE) {
            clearHistory();
            suggestAdapter.clearHistories();
            ServiceLogger2.send(SearchScreenLogger.Events.historyCleared());
        }
    }

    @Override
    public void onDialogCancel(int requestType, Bundle data) {
    }


    @Override
    public void onNewSearchIntent(Intent intent) {
        suggestConfig.reset();
        headerView.setQuery(intent.getStringExtra("query"));
        category = Category.fromName(intent.getStringExtra("extra_category"), Category.WEB);
    }

    private void clearSuggestState() {
        // Marks suggestConfig as a voice search; submitVoiceQuery calls this before it builds its
        // URL.
        suggestConfig.setVoice();
    }

    private String buildSearchUrl(String query, String workId, String fr2, Category category) {
        // The elapsed time is measured in milliseconds since the last onResume.
        return suggestConfig
                .elapsedTime(System.currentTimeMillis() - resumeTime) // 画面表示からの経過時間
                .query(query) // クエリ
                .param(workId)
                .fr2(fr2) // fr2値
                .encoding("UTF-8") // 検索文字エンコード
                .baseUrl(category.url)
                .build();
    }

    private void startVoiceSearch() {
        Context context = getContext();
        // getContext is null when the fragment is detached, and then no voice search starts.
        if (context == null) return;
        // Without the permission the keyboard is hidden and then the permission asked for. Voice
        // starts later through onRequestPermissionsResult when granted.
        if (!ApplicationRequestPermission.checkPermission(context, Manifest.permission.RECORD_AUDIO)) {
            hideKeyboard(headerView.getSoftInput(), headerView.getSearchHeaderEditText());
        } else {
            ServiceLogger2.send(SearchScreenLogger.Events.voiceStart());
            voiceSearch.start();
        }
    }

    private void loadSuggestions(String query) {
        // An empty or URL-like query resets the config and shows history instead of suggestions.
        if (TextUtils.isEmpty(query) || SearchQueryType.URL == SearchQueryType.getType(query)) {
            resetSearchState();
            loadSearchHistory();
        } else {
            // Both earlier requests are disposed first, so a slow response for an older query
            // cannot overwrite this one.
            suggestDisposable.dispose();
            historyDisposable.dispose();
            suggestDisposable = getHistoryManager()
                    .getSuggests(query, suggestId)
                    .subscribeOn(AppSchedulers.background())
                    .observeOn(AppSchedulers.mainThread())
                    .subscribe((data) -> onSuggestionsReceived(data), NativeAssistSearchFragment::ignoreSuggestError);
        }
    }

    private void loadSearchHistory() {
        suggestDisposable.dispose();
        historyDisposable.dispose();
        historyDisposable = getHistoryManager()
                .getHistories()
                .subscribeOn(AppSchedulers.background())
                .observeOn(AppSchedulers.mainThread())
                .subscribe((list) -> showSearchHistory(list), NativeAssistSearchFragment::ignoreHistoryError);
    }

    private void onSuggestionsReceived(final SearchSuggestList data) {
        updateSuggests(data.getSearchSuggestList());
        // The new id is passed with the next getSuggests call and is also placed on suggestConfig
        // for the next URL built.
        suggestId = data.getId();
        suggestConfig.setSuggestId(suggestId);
    }

    private void resetSearchState() {
        suggestConfig.reset();
    }

    private static void ignoreSuggestError(Throwable ignored) {

    }

    private static void ignoreHistoryError(Throwable ignored) {

    }

    private VoiceSearch createVoiceSearch(Activity activity) {
        // Every callback returns true.
        return new VoiceSearch(activity, new VoiceSearch.VoiceSearchCallback() {
            @Override
            public boolean onDismissed(VoiceSearch voiceSearch, Bundle bundle) {
                headerView.showSoftInput();
                return true;
            }

            @Override
            public boolean onQuerySubmitted(VoiceSearch voiceSearch, String term, Bundle bundle) {
                // A submitted voice query uses the vhint parameter and passes true to
                // openUrlWithVoice; a changed query uses the srchmode parameter, passes false and
                // first marks the config as voice.
                submitAssistQuery(term, bundle);
                return true;
            }

            @Override
            public boolean onQueryChanged(VoiceSearch voiceSearch, String term, Bundle bundle) {
                submitVoiceQuery(term, bundle);
                return true;
            }
        });
    }

    private void submitVoiceQuery(final String term, Bundle bundle) {
        eventRelay.logClick(getTracker().clickLinks().link(category.voiceSlk));
        searchLogger.setInputMethod("voice");
        searchLogger.setSource("srch");
        clearSuggestState();
        recordHistory(term);
        openUrlWithVoice(buildSearchUrl(term, resolveQuery(new SearchFr(DomainRegistry.getInstance()).getYjvoiceSrchmodeParam()), getFr2(), category), bundle, false);
    }

    private void submitAssistQuery(final String term, Bundle bundle) {
        eventRelay.logClick(getTracker().clickLinks().link(category.voiceSlk));
        searchLogger.setInputMethod("voice");
        searchLogger.setSource("srch");
        recordHistory(term);
        openUrlWithVoice(buildSearchUrl(term, resolveQuery(new SearchFr(DomainRegistry.getInstance()).getVhintParam()), getFr2(), category), bundle, true);
    }

    /**
     * This listener is attached in onResume and swapped out in onPause.
     */
    private final BaseHeaderView.Listener headerListener = new BaseHeaderView.Listener() {


        @Override
        public void onDeleteClick() {
            // Clearing the box also resets the URL config, so the next search starts without the
            // earlier autofill, history or assist marks.
            headerView.setQuery(null);
            resetSearchState();
        }

        @Override
        public void onMicClick() {
            startVoiceSearch();
        }

        @Override
        public void onCameraClick() {
            eventRelay.logClick(getTracker().clickLinks().link("camera"));
            CameraSearchLauncher.start(getContext(), "srch_sug");
        }

        @Override
        public void onSearchBoxClick(String text) {
            ServiceLogger2.send(SearchScreenLogger.Events.searchBoxClick());
        }

        @Override
        public void onEnterPressed() {
            eventRelay.logClick(getTracker().clickLinks().link(category.tabSlk));
            DomainRegistry.getInstance().getAdjustService().trackEvent(AdjustService.AdjustEventType.SEARCH);
            DomainRegistry.getInstance().getFirebaseService().logEvent(FirebaseEvent.SEARCH);
            searchLogger.setInputMethod("keyboard");
            searchLogger.setSource("srch");
            executeSearch(headerView.getQuery(), category);
        }

        @Override
        public void onQueryChanged(String query) {
            loadSuggestions(query);
        }
    };

}
