/*
 * Holds the trend screen's state and turns user actions into one-time navigation events. Ranking
 * data goes from the repository into trendStateFlow through TrendUiStateFactory. Choosing a rank
 * builds a bottom-sheet state in uiStateFlow, then fills in its chart from a coroutine and its
 * related words from an Rx subscription. Every click callback reaches this class through one
 * private RelatedWordClickHandler, which launches in viewModelScope and emits TrendUiEvent values
 * on a SharedFlow that the UI collects. setupBottomSheet does nothing until the ranking state is
 * Success, so a ranking fetch has to succeed first.
 */
package jp.co.weltalin.android.yjtop.trend

import jp.co.weltalin.android.yjtop.common.navigation.Navigator
import jp.co.weltalin.android.yjtop.application.tabbar.TabBarBadgeService
import jp.co.weltalin.android.yjtop.domain.repository.preference2.HomePreferenceRepository
import jp.co.weltalin.android.yjtop.common.url.UrlBuilder
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import jp.co.weltalin.android.commonbrowser.util.UrlClassifier
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.application.search.SearchFr
import jp.co.weltalin.android.yjtop.application.search.SearchService
import jp.co.weltalin.android.yjtop.common.ui.ConnectionState
import jp.co.weltalin.android.yjtop.common.ui.GetErrorUiStateUseCase
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.model.RelatedSearchWordList
import jp.co.weltalin.android.yjtop.domain.model.TrendSearchWordRanking
import jp.co.weltalin.android.yjtop.domain.repository.TrendRepository
import jp.co.weltalin.android.yjtop.trend.compose.RelatedWordClickHandler
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.net.URISyntaxException

/**
 * loginService is used only to decide whether a bottom-sheet link should start a login instead of
 * opening a browser.
 */
class TrendViewModel(
    private val repository: TrendRepository,
    private val searchService: SearchService,
    private val homePreferenceRepository: HomePreferenceRepository,
    private val tabBarNavigator: Navigator,
    private val getErrorUiStateUseCase: GetErrorUiStateUseCase,
    private val searchFr: SearchFr,
    private val discardTrendBadgeUseCase: TabBarBadgeService,
    // ログインサービス
    private val loginService: LoginService,
) : ViewModel() {

    companion object {
        /**
         * Returns a factory that captures the given dependencies and builds a new TrendViewModel
         * on every create call, whatever modelClass is asked for. The unchecked cast holds only
         * when the requested class is TrendViewModel or one of its supertypes.
         */
        fun createFactory(
            repository: TrendRepository,
            searchService: SearchService,
            homePreferenceRepository: HomePreferenceRepository,
            tabBarNavigator: Navigator,
            getErrorUiStateUseCase: GetErrorUiStateUseCase,
            searchFr: SearchFr,
            discardTrendBadgeUseCase: TabBarBadgeService,
            loginService: LoginService,
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = TrendViewModel(
                repository,
                searchService,
                homePreferenceRepository,
                tabBarNavigator,
                getErrorUiStateUseCase,
                searchFr,
                discardTrendBadgeUseCase,
                loginService,
            ) as T
        }
    }

    /**
     * Bottom-sheet state: the selected word, header rank, chart, web view and related words.
     * setupBottomSheet replaces it whole, and the other setters patch one field at a time with
     * update.
     */
    val _uiState = MutableStateFlow(TrendWordUiState.createInitializeState())
    val uiStateFlow = _uiState.asStateFlow()

    /**
     * Each fetchTrendSearchWordRanking call resets this to loading, then ends it as Success or
     * Error.
     */
    private val _trendState = MutableStateFlow<TrendRankingUiState>(TrendRankingUiState.loading())
    val trendStateFlow: StateFlow<TrendRankingUiState> = _trendState.asStateFlow()


    /**
     * Created with no replay and no buffer, so an event emitted while no collector is active is
     * dropped rather than kept for later.
     */
    val mutableUiEvents = MutableSharedFlow<TrendUiEvent>()
    val uiEventsFlow = mutableUiEvents.asSharedFlow()

    /**
     * This one handler is passed into every UI state built here, so clicks from ranking rows, the
     * error view and the bottom sheet all come back to the emitters of this view model.
     */
    private val listener = object : RelatedWordClickHandler {
        override fun openImageLink(url: String?) {
            // A null image URL is ignored and nothing is emitted.
            url ?: return
            viewModelScope.launch { emitImageLink(url) }
        }

        override fun reload() {
            viewModelScope.launch { ReloadEmitter(this@TrendViewModel).emit() }
        }

        override fun openRealTimeSearch(url: String) {
            viewModelScope.launch { emitRealTimeSearch(url) }
        }

        // Paging moves one rank from the current one, for example from 3 to 4, with
        // isFromTrendLive false. If the factory returns null for the new rank, setupBottomSheet
        // leaves the state unchanged.
        override fun clickBottomSheetRankNextButton(currentRank: Int) {
            setupBottomSheet(false, currentRank + 1)
        }

        override fun clickBottomSheetRankPrevButton(currentRank: Int) {
            setupBottomSheet(false, currentRank - 1)
        }

        override fun clickBottomSheetRelatedWord(url: String) {
            viewModelScope.launch { emitBottomSheetRelatedWord(url) }
        }

        override fun clickBottomSheetCloseButton() {
            this@TrendViewModel.closeBottomSheet()
        }

        override fun openNews(
            serviceId: String,
            contentId: String,
            from: TrendUiEvent.NavigateToShannonArticleDetail.From
        ) {
            viewModelScope.launch { emitNews(serviceId, contentId, from) }
        }

        override fun openLink(url: String) {
            viewModelScope.launch { emitLink(url) }
        }

        override fun clickBottomSheetBrowserLink(url: String) {
            viewModelScope.launch { emitBottomSheetBrowserLink(url) }
        }

        override fun openRelatedInfo(event: TrendUiEvent) {
            viewModelScope.launch { emitRelatedInfo(event) }
        }

        override fun openSearch() {
            viewModelScope.launch { emitSearch() }
        }

        override fun openSearchResult(isFromTrendLive: Boolean, rank: Int?) {
            viewModelScope.launch { OpenSearchResultEmitter(this@TrendViewModel, isFromTrendLive, rank).emit() }
        }
    }

    /**
     * Returns silently unless the ranking is Success, or when the factory cannot build a state for
     * this rank. Otherwise it shows the new sheet and starts both the chart load and the
     * related-word load for the chosen word.
     */
    fun setupBottomSheet(isFromTrendLive: Boolean, rank: Int?) {
        val currentState = _trendState.value as? TrendRankingUiState.Success ?: return
        val newState = TrendUiStateFactory.makeTrendInfoUiState(
            currentState,
            isFromTrendLive,
            rank,
            listener,
        ) ?: return
        // The state is assigned before the two loads start, so they read the new chartWord and
        // searchWord.title and not the ones from the previous rank.
        _uiState.value = newState
        viewModelScope.launch {
            fetchTrendSearchWordInfo(_uiState.value.chartWord)
        }
        loadRelatedSearchWordList(_uiState.value.searchWord.title)
    }

    /**
     * Replaces the whole related-word list. Each query becomes a link word whose search URL
     * carries the tracking parameters added by buildRelatedWordUrl.
     */
    private fun updateRelatedSearchWords(list: RelatedSearchWordList) {
        val items = list.relatedSearchWordList.map { word ->
            TrendWordUiState.LinkWord(
                title = word.query,
                webSearchLinkUrl = buildRelatedWordUrl(word.url),
                click = RelatedWordLinkAdapter(listener),
            )
        }
        _uiState.update { it.copy(relatedWords = items) }
    }

    /**
     * Passes the URL to UrlBuilder together with two parameters: fr, taken from
     * searchFr.trendSbsRqParam, and rkf with the value 1.
     */
    fun buildRelatedWordUrl(url: String): String {
        val fr = searchFr.trendSbsRqParam
        val option = mapOf(
            "fr" to fr,
            "rkf" to "1",
        )
        return UrlBuilder.instance.build(url, option)
    }

    /**
     * Any failure empties the list, so words from a previously selected rank are not left on
     * screen.
     */
    private fun showRelatedSearchError(e: Throwable) {
        _uiState.update { it.copy(relatedWords = emptyList()) }
    }

    /**
     * Maps the article's source to a fixed source tag. Because the when is exhaustive, adding a
     * new From value will not compile until it is mapped here.
     */
    fun toBtmSource(from: TrendUiEvent.NavigateToShannonArticleDetail.From): String {
        return when (from) {
            TrendUiEvent.NavigateToShannonArticleDetail.From.LIVE -> INTERNAL.SRC_TOP_LIVE
            TrendUiEvent.NavigateToShannonArticleDetail.From.RANKING -> INTERNAL.SRC_TOP_RANKING
        }
    }

    /**
     * Runs on every successful ranking fetch, and only when the ranking includes a TrendLive. It
     * clears the tab badge and, if there is a balloon, records that balloon's id as shown.
     */
    fun handleTrendLiveBadge(trendLive: TrendSearchWordRanking.TrendLive?) {
        trendLive ?: return

        discardTrendBadgeUseCase.clearTrendBadge()

        trendLive.balloon?.apply {
            homePreferenceRepository.markBalloonShown(id)
        }
    }

    /**
     * The fetch runs on the io scheduler and both callbacks run on main, so the updates to
     * _uiState happen on the main thread.
     */
    @SuppressLint("CheckResult")
    fun loadRelatedSearchWordList(query: String) {
        searchService.fetchRelatedSearchWords(query)
            .subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.main())
            .subscribe(
                { list -> updateRelatedSearchWords(list) },
                { e -> showRelatedSearchError(e) },
            )
    }

    /**
     * Checks are made in a fixed order: a login URL starts login, then a plain http or https URL
     * opens a new browser window, and only other schemes go to the classifier. Classifier types
     * other than the two handled below produce no event.
     */
    fun navigateBottomSheetWebLink(url: String, urlClassifier: UrlClassifier) {
        if (loginService.isLoginUrl(url)) {
            viewModelScope.launch {
                // The login event carries the URL's .done query value, or DONE_URL when that value
                // is missing or empty.
                mutableUiEvents.emit(TrendUiEvent.StartLogin(url.extractDoneUrl()))
            }
            return
        }

        if (isHttpUrl(url)) {
            viewModelScope.launch { mutableUiEvents.emit(TrendUiEvent.NavigateBrowserWithOpenNewWindow(url)) }
            return
        }

        val ret = urlClassifier.classify(url)
        when (ret.type) {
            UrlClassifier.Type.LAUNCH_APP -> {
                ret.buildBrowsableIntent()?.let { intent ->
                    viewModelScope.launch { mutableUiEvents.emit(TrendUiEvent.NavigateLaunchApp(intent)) }
                }
            }
            // For an install link, an http(s) browser_fallback_url extra takes priority and opens
            // a browser. Otherwise the store intent is launched, if the classifier produced one.
            UrlClassifier.Type.GOOGLE_PLAY_FOR_INSTALL -> {
                val fallbackUrl = getBrowserFallbackUrl(url)
                if (isHttpUrl(fallbackUrl)) {
                    viewModelScope.launch {
                        mutableUiEvents.emit(TrendUiEvent.NavigateBrowserWithOpenNewWindow(fallbackUrl))
                    }
                } else {
                    ret.intent?.let { intent ->
                        viewModelScope.launch { mutableUiEvents.emit(TrendUiEvent.NavigateLaunchGooglePlay(intent)) }
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Changes the classifier's intent in place. It adds CATEGORY_BROWSABLE, replaces all flags
     * with FLAG_ACTIVITY_NEW_TASK alone, and clears the explicit component on both the intent and
     * its selector, so only activities that accept browsable intents can resolve it.
     */
    private fun UrlClassifier.Result.buildBrowsableIntent(): Intent? {
        val intent = intent ?: return null
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.component = null
        intent.selector?.apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            component = null
        }
        return intent
    }

    /**
     * For example, a URL with ".done=X" in its query returns X, and a URL without it returns
     * DONE_URL.
     */
    private fun String.extractDoneUrl(): String {
        return Uri.parse(this).getQueryParameter(INTERNAL.DONE_KEY)
            .takeUnless { it.isNullOrEmpty() } ?: INTERNAL.DONE_URL
    }

    fun isHttpUrl(url: String): Boolean {
        return url.startsWith("https://") || url.startsWith("http://")
    }

    fun setChartUiState(chartUiState: TrendWordUiState.ChartUiState) {
        _uiState.update { it.copy(chartUiState = chartUiState) }
    }

    fun setWebViewUiState(webViewUiState: TrendWordUiState.WebViewUiState) {
        _uiState.update { it.copy(webViewUiState = webViewUiState) }
    }

    /**
     * Emits Load so the UI can start the first ranking load.
     */
    fun onCreate() {
        viewModelScope.launch { mutableUiEvents.emit(TrendUiEvent.Load) }
    }

    fun openBrowserAfterLogin(url: String) {
        viewModelScope.launch { mutableUiEvents.emit(TrendUiEvent.NavigateBrowserWithOpenNewWindow(url)) }
    }

    /**
     * Reads the browser_fallback_url extra from an intent: URI. A missing extra or a
     * URISyntaxException gives "", which isHttpUrl rejects, so the caller falls back to the store
     * intent.
     */
    fun getBrowserFallbackUrl(url: String): String {
        return try {
            Intent.parseUri(url, Intent.URI_INTENT_SCHEME).getStringExtra(INTERNAL.BROWSER_FALLBACK_URL_KEY) ?: ""
        } catch (e: URISyntaxException) {
            ""
        }
    }

    /**
     * Rebuilds the sheet for the rank and origin now shown, which also fetches its chart and
     * related words again.
     */
    fun refreshCurrentUi() {
        val current = _uiState.value
        setupBottomSheet(current.isFromTrendLive, current.header.rank)
    }

    /**
     * If this tab is already current, only NavigateToHome is emitted. Otherwise the theme event
     * and then the log reset are emitted, in that order.
     */
    fun resume() {
        viewModelScope.launch {
            // 現在のタブなら遷移のみ行い、それ以外はテーマとログを更新する
            if (tabBarNavigator.isCurrentTab()) {
                mutableUiEvents.emit(TrendUiEvent.NavigateToHome(tabBarNavigator))
                return@launch
            }
            mutableUiEvents.emit(TrendUiEvent.ClothTheme)
            mutableUiEvents.emit(TrendUiEvent.ResetTravelLog)
        }
    }

    fun scrollToTop() {
        viewModelScope.launch { mutableUiEvents.emit(TrendUiEvent.ScrollToTop) }
    }

    /**
     * Compared with renderingChart, so the caller can skip a redraw when the same chart is already
     * drawn.
     */
    fun isDifferentChart(chart: String): Boolean {
        return _uiState.value.renderingChart != chart
    }

    fun updateChart(chart: String) {
        _uiState.update { it.copy(renderingChart = chart) }
    }

    fun updateTrendSearchWordRanking(isConnected: Boolean) {
        viewModelScope.launch {
            fetchTrendSearchWordRanking(isConnected)
        }
    }

    /**
     * Keeps the current web view URL and only swaps the state to Error.
     */
    fun setConnectionErrorState(isConnectionError: Boolean) {
        setWebViewUiState(
            TrendWordUiState.WebViewUiState.Error(
                url = _uiState.value.webViewUiState.url,
                isConnectionError = isConnectionError,
            )
        )
    }

    /**
     * Leaves an error in place; any other state becomes Success with the same URL.
     */
    fun hideConnectionError() {
        if (_uiState.value.webViewUiState is TrendWordUiState.WebViewUiState.Error) {
            return
        }
        setWebViewUiState(
            TrendWordUiState.WebViewUiState.Success(
                url = _uiState.value.webViewUiState.url,
            )
        )
    }

    fun closeBottomSheet() {
        viewModelScope.launch {
            mutableUiEvents.emit(TrendUiEvent.CloseBottomSheet)
        }
    }

    /**
     * Any exception, or a result without a chart, hides the chart.
     */
    suspend fun fetchTrendSearchWordInfo(chartWord: String) {
        // runCatching catches every Throwable from the repository and maps it to ChartHidden. A
        // result whose chart is null also ends as ChartHidden.
        runCatching { repository.getSearchWordInfo(chartWord) }
            .getOrNull()?.also { info ->
                info.chart?.run { setChartUiState(TrendWordUiState.ChartUiState.Rendering(this)) }
                    ?: setChartUiState(TrendWordUiState.ChartUiState.ChartHidden)
            } ?: setChartUiState(TrendWordUiState.ChartUiState.ChartHidden)
    }

    suspend fun fetchTrendSearchWordRanking(isConnected: Boolean) {
        val loadingState = TrendRankingUiState.loading()
        _trendState.value = loadingState

        // A failure is turned into an Error state here instead of propagating out of the launched
        // coroutine.
        val response = runCatching {
            repository.getTrendSearchWordRankingWithCaching()
        }
        response.onSuccess { ranking ->
            handleTrendLiveBadge(ranking.trendLive)
            _trendState.value = TrendUiStateFactory.makeTrendRankingUiState(ranking, listener)
        }.onFailure {
            // The caller's isConnected flag picks the connection state that getErrorUiStateUseCase
            // turns into the error view.
            val currentConnectionState = if (isConnected) ConnectionState.Connected else ConnectionState.Disconnected
            // Retry emits Load through the listener; the search box stays usable.
            val state = TrendRankingUiState.Error(
                errorUiState = getErrorUiStateUseCase.execute(currentConnectionState),
                reload = RelatedWordReloadAction(listener),
                openSearch = RelatedWordOpenSearchAction(listener),
            )
            _trendState.value = state
        }
    }

    /**
     * The cache is cleared in the same coroutine, before the fetch, so the fetch starts only after
     * clearLocalCache has returned.
     */
    fun forceUpdateTrendSearchWordRanking(isConnected: Boolean) {
        viewModelScope.launch {
            repository.clearLocalCache()
            fetchTrendSearchWordRanking(isConnected)
        }
    }

    /**
     * Fixed values: the article source tags, the login done key with its default URL, and the
     * intent extra key for the browser fallback.
     */
    private object INTERNAL {
        const val SRC_TOP_LIVE = "btm_trend-top-live"
        const val SRC_TOP_RANKING = "btm_trend-top-ranking"
        const val DONE_KEY = ".done"
        const val DONE_URL = "http://www.portal.example/"
        const val BROWSER_FALLBACK_URL_KEY = "browser_fallback_url"
    }
}
