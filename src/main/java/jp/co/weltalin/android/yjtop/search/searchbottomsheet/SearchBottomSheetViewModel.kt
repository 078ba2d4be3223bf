/*
 * Runs a search bottom sheet: selected text, clipboard text, direct links and related-word taps
 * each go through startSearch, which writes the text, results URL and launch type into stateFlow
 * and may fetch related words over an Rx call whose result is written back into the same state.
 * Effects for the UI go out as events on shared flows, and the view reports sheet movement back
 * through onToExpandStarted and onExpandStateChanged. Those callbacks update expandState, gate
 * selection handling and arm a timed hide. The expandState and designPattern held in state decide
 * whether related words load at startSearch or when expansion starts. Navigation from the results
 * page is sorted into a browser URL, an app launch or an install fallback.
 */
package jp.co.weltalin.android.yjtop.search.searchbottomsheet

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
import jp.co.weltalin.android.yjtop.common.ui.motionbottomsheet.BottomSheetExpandState
import jp.co.weltalin.android.yjtop.domain.model.RelatedSearchWordList
import jp.co.weltalin.android.yjtop.domain.search.Category
import jp.co.weltalin.android.yjtop.domain.search.SearchUrlBuilder
import jp.co.weltalin.android.yjtop.search.searchbottomsheet.SearchBottomSheetLaunchType.LAUNCH_CLIP_BOARD_TEXT
import jp.co.weltalin.android.yjtop.search.searchbottomsheet.SearchBottomSheetLaunchType.LAUNCH_DIRECT_LINK_TEXT
import jp.co.weltalin.android.yjtop.search.searchbottomsheet.SearchBottomSheetLaunchType.LAUNCH_INSTS_RELATED_SEARCH_WORD
import jp.co.weltalin.android.yjtop.search.searchbottomsheet.SearchBottomSheetLaunchType.LAUNCH_SELECTION_TEXT
import jp.co.weltalin.android.yjtop.servicelogger.screen.search.searchbottomsheet.SearchBottomSheetScreenModule
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import java.net.URISyntaxException

/**
 * Both dependencies come in through Factory; domainRegistry is only used to build a SearchFr for
 * URL parameters, and searchService only to fetch related words.
 */
class SearchBottomSheetViewModel(
    private val domainRegistry: DomainRegistry,
    private val searchService: SearchService
) : ViewModel() {

    companion object

    /**
     * Holds the coroutine of the latest timed hide, so that selection changes, clipboard changes
     * and the start of expansion can cancel it before it closes the sheet; only this class can
     * replace it.
     */
    var job: Job? = null
        private set

    // UIState
    val stateFlow = MutableStateFlow(SearchBottomSheetState.initial())
    /**
     * Read-only view of the same state; this class writes through stateFlow with update, or with
     * emit in clear.
     */
    val state = stateFlow.asStateFlow()

    // UI へのイベント
    val eventFlow = MutableSharedFlow<SearchBottomSheetEvent>()
    val events = eventFlow.asSharedFlow()

    // クローズボタン押下イベント
    val closeFlow = MutableSharedFlow<Unit>()
    val closeEvents = closeFlow.asSharedFlow()

    //　タップされたポジションイベント
    val positionFlow = MutableSharedFlow<Int>()
    val positionEvents = positionFlow.asSharedFlow()

    /**
     * Set to false when expansion starts and back to true when the view reports COLLAPSED or HIDE,
     * so selection changes made during expansion don't restart a search.
     */
    private var selectionEnabled = true

    /**
     * Created once and handed to every SearchBottomSheetItem, so a tap on any item reaches
     * onRelatedWordItemClick with that item and its position.
     */
    private val doOnRelatedSearchWordItemClick: (SearchBottomSheetItem, Int) -> Unit = { relatedWordUiState, position ->
        onRelatedWordItemClick(relatedWordUiState, position)
    }

    /**
     * Called on COLLAPSED; the launch type is checked inside the coroutine, so only clipboard and
     * direct-link launches wait 5000 ms and then hide, and any other type ends the job at once.
     */
    private fun hideWithIntervalIfNeed() {
        job = viewModelScope.launch {
            if (state.value.launchType == LAUNCH_CLIP_BOARD_TEXT ||
                state.value.launchType == LAUNCH_DIRECT_LINK_TEXT) {
                delay(5000)
                hide()
            }
        }
    }

    private fun isHttpUrl(url: String) : Boolean = url.startsWith("https://") || url.startsWith("http://")

    /**
     * Fetches related words for the current state text on the io scheduler and handles the result
     * on the main thread; the returned subscription isn't kept, hence the CheckResult suppression.
     */
    @SuppressLint("CheckResult")
    private fun loadRelatedSearchWordList() {
        searchService.fetchRelatedSearchWords(state.value.text)
            .subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.mainThread())
            .subscribe({ relatedSearchWordList ->
                onRelatedSearchWordListLoaded(relatedSearchWordList)
            }, { error ->
                onRelatedSearchWordListError(error)
            })
    }

    /**
     * The error is not inspected; the list is emptied so words from an earlier query don't stay on
     * screen, and the UI is told the list changed just as on success.
     */
    private fun onRelatedSearchWordListError(e: Throwable) {
        stateFlow.update {
            it.copy(relatedWord = emptyList())
        }

        viewModelScope.launch {
            eventFlow.emit(
                SearchBottomSheetEvent.RelatedSearchWordListUpdated
            )
        }
    }

    /**
     * Replaces relatedWord with one item per returned query, each wired to
     * doOnRelatedSearchWordItemClick.
     */
    private fun onRelatedSearchWordListLoaded(list: RelatedSearchWordList) {
        stateFlow.update {
            it.copy(relatedWord = list.toUiStates())
        }

        viewModelScope.launch {
            eventFlow.emit(
                SearchBottomSheetEvent.RelatedSearchWordListUpdated)
        }
    }

    /**
     * Parses url as an intent: URI and returns its browser_fallback_url string extra; a parse
     * failure or a missing extra both give an empty string, which onNavigate then rejects with
     * isHttpUrl.
     */
    private fun getBrowserFallbackUrl(url: String): String {
        var fallbackURL = ""
        try {
            val intent: Intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            intent.getStringExtra("browser_fallback_url")?.also {
                fallbackURL = it
            }
        } catch (e: URISyntaxException) {
        }

        return fallbackURL
    }

    private fun RelatedSearchWordList.toUiStates(): List<SearchBottomSheetItem> {
        return this.relatedSearchWordList.map {
            SearchBottomSheetItem(it.query, doOnRelatedSearchWordItemClick)
        }
    }

    /**
     * A blank specifiedURL means the results URL is built from text and launchType. Each call sets
     * isSearchable true and clears error. Related words load right away only when the sheet is
     * expanded or the pattern is A or B; for C or D while collapsed, they wait for
     * onToExpandStarted.
     */
    private fun startSearch(text: String, launchType: SearchBottomSheetLaunchType, specifiedURL: String = "") {
        val searchSerpUrl = if (specifiedURL.isBlank()) buildSerpUrl(text, launchType) else specifiedURL
        stateFlow.update { it.copy(
            text = text,
            serpUrl = searchSerpUrl,
            launchType = launchType,
            isSearchable = true,
            error = false
        ) }

        if (state.value.expandState == BottomSheetExpandState.EXPANDED
            || state.value.designPattern == SearchBottomSheetDesignPattern.PATTERN_A
            || state.value.designPattern == SearchBottomSheetDesignPattern.PATTERN_B) {
            // 展開状態、またはパターンA/Bなら一覧をロード
            loadRelatedSearchWordList()
        }
    }

    /**
     * Starts from the web category URL and adds one SearchFr parameter chosen by launch type;
     * direct-link and other types get no extra parameter before the query is set.
     */
    private fun buildSerpUrl(text: String, launchType: SearchBottomSheetLaunchType): String {
        val searchUrlBuilder = SearchUrlBuilder(false).baseUrl(Category.WEB.url)
        val searchFr = SearchFr(domainRegistry)
        when(launchType) {
            LAUNCH_SELECTION_TEXT -> {
                searchUrlBuilder.param(searchFr.selParam)
            }
            LAUNCH_CLIP_BOARD_TEXT -> {
                searchUrlBuilder.param(searchFr.cbsParam)
            }
            LAUNCH_INSTS_RELATED_SEARCH_WORD -> {
                searchUrlBuilder.param(searchFr.sbsRqParam)
            }
            else -> {}
        }
        return searchUrlBuilder.query(text).build()
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    // イベント
    //////////////////////////////////////////////////////////////////////////////////////////////
    // 関連ワードのクリック
    private fun onRelatedWordItemClick(relatedWordUiState: SearchBottomSheetItem, position: Int) {
        // The search starts first so that loadSerpIfNeed reads the new serpUrl. When the sheet
        // isn't expanded, the results load later through onToExpandStarted once the view reacts to
        // the expand event.
        startSearch(relatedWordUiState.query, LAUNCH_INSTS_RELATED_SEARCH_WORD)

        if (state.value.expandState == BottomSheetExpandState.EXPANDED) {
            // 展開している状態なら、検索結果をロードさせる
            loadSerpIfNeed()
        } else {
            // 閉じている状態なら、一度展開してもらう
            viewModelScope.launch {
                eventFlow.emit(
                    SearchBottomSheetEvent.ExpandStateChanged(BottomSheetExpandState.EXPANDED),
                )
            }
        }

        viewModelScope.launch {
            positionFlow.emit(position)
        }
    }

    /**
     * Changes the classifier's intent in place: adds BROWSABLE, replaces all flags with NEW_TASK
     * only, and clears the component, so the target is resolved from action, data and categories
     * instead; the selector gets the same category and component treatment. Returns null when the
     * result has no intent.
     */
    private fun createBrowsableIntent(result: UrlClassifier.Result): Intent? {
        val intent = result.intent ?: return null
        intent.apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            component = null

            selector?.apply {
                addCategory(Intent.CATEGORY_BROWSABLE)
                component = null
            }
        }
        return intent
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    // Public
    //////////////////////////////////////////////////////////////////////////////////////////////
    // 非表示
    fun hide() {
        // Only asks the view to hide; expandState in state changes when the view reports back
        // through onExpandStateChanged.
        viewModelScope.launch {
            eventFlow.emit(SearchBottomSheetEvent.ExpandStateChanged(BottomSheetExpandState.HIDE))
        }
    }

    // 必要であれば WebView で load
    fun loadSerpIfNeed() {
        // 検索できない状態、テキストが空、起動種別がないときは load しない
        if (!state.value.isSearchable || state.value.text.isBlank() || state.value.launchType == null) return

        // パラメーターを付け直す（insts=1）
        val uri = Uri.parse(state.value.serpUrl).buildUpon()
            .appendQueryParameter("insts", "1")
            .toString()
        // Stays true until onPageLoaded; an example URL ending in "?p=abc" is sent as
        // "?p=abc&insts=1".
        stateFlow.update { it.copy(isLoading = true) }

        viewModelScope.launch {
            eventFlow.emit(
                SearchBottomSheetEvent.SerpUrl(uri)
            )
        }
    }

    /**
     * The 100 ms wait comes before anything else, so the pending hide is cancelled only after it.
     * Blank clipboard text is ignored rather than hiding the sheet, unlike blank selection text.
     */
    fun onClipboardTextChange(text: String) {
        viewModelScope.launch {
            delay(100)

            job?.cancel()
            if (text.isBlank()) return@launch

            //クリップボードフラグあり
            startSearch(text, LAUNCH_CLIP_BOARD_TEXT)
            eventFlow.emit(SearchBottomSheetEvent.ExpandStateChanged(BottomSheetExpandState.COLLAPSED))
        }

    }

    /**
     * Hides the sheet and then signals closeEvents, each from its own coroutine.
     */
    fun onCloseClick() {
        hide()
        viewModelScope.launch {
            closeFlow.emit(Unit)
        }
    }

    /**
     * Reads the last expand state reported by the view; expanded or hidden sheets are left alone.
     */
    fun hideIfCollapsed() {
        if (state.value.expandState == BottomSheetExpandState.COLLAPSED) {
            hide()
        }
    }

    /**
     * http and https URLs go straight out as data events without referrer data. Other URLs are
     * classified: app launches become browsable intents, install links prefer an http fallback URL
     * over the raw intent, and every other type is ignored.
     */
    fun onNavigate(url: String, urlClassifier: UrlClassifier) {
        if (isHttpUrl(url)) {
            viewModelScope.launch {
                eventFlow.emit(SearchBottomSheetEvent.SearchBottomSheetEventWithData(
                    data = url,
                    addReferrerData = false))
            }
            return
        }

        val actionhandledResult = urlClassifier.classify(url)

        when (actionhandledResult.type) {

            UrlClassifier.Type.LAUNCH_APP -> {
                val intent = createBrowsableIntent(actionhandledResult) ?: return
                viewModelScope.launch {
                    eventFlow.emit(SearchBottomSheetEvent.LaunchApp(intent))
                }
            }

            UrlClassifier.Type.GOOGLE_PLAY_FOR_INSTALL -> {
                val fallbackURL = getBrowserFallbackUrl(url)
                if (isHttpUrl(fallbackURL)) {
                    viewModelScope.launch {
                        eventFlow.emit(SearchBottomSheetEvent.SearchBottomSheetEventWithData(
                            data = fallbackURL,
                            addReferrerData = false))
                    }
                } else {
                    actionhandledResult.intent?.let {
                        viewModelScope.launch {
                            eventFlow.emit(SearchBottomSheetEvent.LaunchIntent(it))
                        }
                    }
                }

            }

            else -> {}
        }
    }

    /**
     * Sends the stored serpUrl as it is, without the insts=1 parameter that loadSerpIfNeed adds.
     */
    fun onOpenNewWindowClick() {
        viewModelScope.launch {
            eventFlow.emit(SearchBottomSheetEvent.SearchBottomSheetEventWithData(
                data = state.value.serpUrl))
        }
    }

    /** The results page has loaded (told once or more per page). */
    fun onPageLoaded() {
        // Only sets the flag to false, so repeated calls for one page leave the same state.
        stateFlow.update { it.copy(isLoading = false) }
    }

    fun showError() {
        stateFlow.update { it.copy(error = true) }
    }

    fun clearError() {
        // With isSearchable false, loadSerpIfNeed returns early until refresh or a new startSearch
        // sets it true again.
        stateFlow.update { it.copy(isSearchable = false) }
    }

    /**
     * Unlike startSearch, it reloads related words whatever the expand state or design pattern.
     */
    fun refresh() {
        stateFlow.update { it.copy(isSearchable = true, error = false) }

        loadSerpIfNeed()

        loadRelatedSearchWordList()
    }

    /**
     * A RuntimeException from the parser or a parse result that isn't valid ends the call
     * silently; otherwise the parser's highlight URL is used as the results URL and the sheet is
     * asked to expand.
     */
    fun onSearchDirectLinkClick(directLinkUrl: String) {
        val parser = try {
            DirectLinkParser(directLinkUrl)
        } catch (ex: RuntimeException) {
            return
        }
        if (!parser.isValid) return
        startSearch(
            parser.highlightWord,
            SearchBottomSheetLaunchType.LAUNCH_DIRECT_LINK_TEXT,
            specifiedURL = parser.highlightUrl
        )
        viewModelScope.launch {
            eventFlow.emit(
                SearchBottomSheetEvent.ExpandStateChanged(BottomSheetExpandState.EXPANDED)
            )
        }
    }

    /** Searches [text] (a unit link word) with its results page [serpUrl] and opens the sheet on it. */
    fun search(text: String, serpUrl: String) {
        // With this launch type, a blank serpUrl falls back to buildSerpUrl without an extra
        // parameter, and the 5-second hide applies after the sheet collapses.
        startSearch(text, SearchBottomSheetLaunchType.LAUNCH_DIRECT_LINK_TEXT, specifiedURL = serpUrl)
        viewModelScope.launch {
            eventFlow.emit(SearchBottomSheetEvent.ExpandStateChanged(BottomSheetExpandState.EXPANDED))
        }
    }

    /**
     * Ignored while selectionEnabled is false. Any pending timed hide is cancelled, and then blank
     * text hides the sheet while other text starts a search and collapses it.
     */
    fun onSelectionTextChange(text: String) {
        if (selectionEnabled.not()) {
            return
        }

        job?.cancel()
        if (text.isBlank()) {
            hide()
        } else {
            //選択テキストフラグあり
            startSearch(text, LAUNCH_SELECTION_TEXT)
            viewModelScope.launch {
                eventFlow.emit(SearchBottomSheetEvent.ExpandStateChanged(BottomSheetExpandState.COLLAPSED))
            }
        }

    }

    /**
     * Order: related words load for patterns C and D, the results page is requested, and selection
     * is turned off. The UI is then told and any timed hide is cancelled, so a clipboard or
     * direct-link hide can't close a sheet being expanded.
     */
    fun onToExpandStarted() {
        if(state.value.designPattern == SearchBottomSheetDesignPattern.PATTERN_C || state.value.designPattern == SearchBottomSheetDesignPattern.PATTERN_D) {
            // パターンC/Dは展開開始時に関連ワードをロードする
            loadRelatedSearchWordList()
        }

        loadSerpIfNeed()

        selectionEnabled = false
        viewModelScope.launch {
            eventFlow.emit(SearchBottomSheetEvent.ToExpandStarted)
        }

        job?.cancel()
    }

    /**
     * The state is stored before branching, so hideWithIntervalIfNeed and later calls read the new
     * value; EXPANDED needs nothing more.
     */
    fun onExpandStateChanged(transaction: BottomSheetExpandState) {
        stateFlow.update { it.copy(expandState = transaction) }
        when (transaction) {
            BottomSheetExpandState.EXPANDED -> {

            }

            BottomSheetExpandState.COLLAPSED -> {
                selectionEnabled = true
                hideWithIntervalIfNeed()
            }

            BottomSheetExpandState.HIDE -> {
                selectionEnabled = true
            }
        }
    }

    fun clear() {
        viewModelScope.launch {
            // Emitting on a StateFlow sets its value, so the whole state resets, including text,
            // launch type and expandState.
            stateFlow.emit(SearchBottomSheetState.initial())
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // 分析
    //////////////////////////////////////////////////////////////////////////////////////////////
    // from 値を変換する
    val launchFrom: SearchBottomSheetScreenModule.LaunchFrom get() {
        val from = when (state.value.launchType) {
            LAUNCH_SELECTION_TEXT -> {
                SearchBottomSheetScreenModule.LaunchFrom.CUSTOM_VALUE_SLCT
            } LAUNCH_CLIP_BOARD_TEXT -> {
                SearchBottomSheetScreenModule.LaunchFrom.CUSTOM_VALUE_CLPB
            } LAUNCH_INSTS_RELATED_SEARCH_WORD -> {
                SearchBottomSheetScreenModule.LaunchFrom.CUSTOM_VALUE_OTHER
            } LAUNCH_DIRECT_LINK_TEXT -> {
                SearchBottomSheetScreenModule.LaunchFrom.CUSTOM_VALUE_DIRECT
            }
            else -> SearchBottomSheetScreenModule.LaunchFrom.CUSTOM_VALUE_OTHER
        }
        return from

    }

    // sea 値を変換する
    val seat: SearchBottomSheetScreenModule.Seat get() {
        val seat = when (state.value.expandState) {
            BottomSheetExpandState.COLLAPSED -> {
                SearchBottomSheetScreenModule.Seat.CUSTOM_VALUE_FOLD
            } BottomSheetExpandState.EXPANDED -> {
                SearchBottomSheetScreenModule.Seat.CUSTOM_VALUE_DEPLOY
            }
            else -> SearchBottomSheetScreenModule.Seat.NONE
        }
        return seat
    }


    /**
     * Ignores modelClass and always builds a SearchBottomSheetViewModel, cast unchecked to T.
     */
    class Factory(private val domainRegistry: DomainRegistry, private val searchService: SearchService) :
        ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return SearchBottomSheetViewModel(domainRegistry, searchService) as T
        }
    }
}
