/*
 * Runs a search suggestion screen: a header search box drives a static suggestion page in a
 * WebView, and that page talks back through "yjtopapp" URLs that handleAppUri routes to query
 * edits, searches, history deletion and keyboard actions. Each query edit is pushed into the page
 * with SearchAssist.setQuery. The page is initialized with SearchAssist.init only once
 * onPageFinished has set pageLoaded and updateSettings has produced settingsJson, whichever comes
 * second. History is loaded on each resume on a background scheduler, copied into searchHistories
 * and serialized into the settings JSON. Keyboard, voice and page-driven searches all end by
 * opening either the typed URL or a built search URL.
 */
package jp.co.weltalin.android.yjtop.search

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.search.SearchFr
import jp.co.weltalin.android.yjtop.application.search.LocationCookieSyncService
import jp.co.weltalin.android.yjtop.browser.WebSettingsHelper
import jp.co.weltalin.android.yjtop.common.ApplicationRequestPermission
import jp.co.weltalin.android.yjtop.common.ui.BaseHeaderView
import jp.co.weltalin.android.yjtop.databinding.FragmentSearchCommonAssistBinding
import jp.co.weltalin.android.yjtop.domain.adjust.AdjustService
import jp.co.weltalin.android.yjtop.domain.analysis.FirebaseEvent
import jp.co.weltalin.android.yjtop.domain.model.SearchHistory
import jp.co.weltalin.android.yjtop.domain.model.SearchQueryType
import jp.co.weltalin.android.yjtop.domain.search.Category
import jp.co.weltalin.android.yjtop.domain.search.SearchUrlBuilder
import jp.co.weltalin.android.yjtop.domain.util.AppUrls
import jp.co.weltalin.android.yjtop.home.EmgStatus
import jp.co.weltalin.android.yjtop.search.model.SettingsModel
import jp.co.weltalin.android.yjtop.search.pickupranking.SearchPickupRankingFragment
import jp.co.weltalin.android.yjtop.search.pickupranking.SearchPickupRankingModule
import jp.co.weltalin.android.yjtop.search.pickupranking.SearchPickupRankingViewModel
import jp.co.weltalin.android.yjtop.servicelogger.screen.search.SearchScreenLogger
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings
import jp.co.weltalin.android.yjtop.servicelogger.ScreenProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.voice.VoiceSearch
import kotlin.math.abs

/**
 * The binding, webView and layoutListener live only between onCreateView and onDestroyView, while
 * history, logger and timing state are refreshed on every onResume.
 */
class CommonAssistSearchFragment : SearchFragmentBase() {

    /**
     * Null before onCreateView and after onDestroyView.
     */
    private var _binding: FragmentSearchCommonAssistBinding? = null

    /**
     * Throws when no view exists, so callbacks that may run without a view, such as
     * onWindowFocusChanged and onNewSearchIntent, check _binding before touching the header.
     */
    val binding: FragmentSearchCommonAssistBinding
        get() = _binding ?: throw IllegalStateException()

    val headerSearchBox: BaseHeaderView
        get() = binding.header

    /**
     * Set in onCreateView and destroyed and nulled in onDestroyView; every use goes through a safe
     * call, so scripts evaluated after that are silently skipped.
     */
    var webView: WebView? = null
        private set
    /**
     * Assigned in onCreateView, so onStart and onRequestPermissionsResult depend on the view
     * having been created first.
     */
    lateinit var voiceSearch: VoiceSearch
    /**
     * Created only when pickup ranking is enabled and the screen was not opened from the trend
     * header; otherwise it stays null and every call on it is skipped.
     */
    private var pickupRankingViewModel: SearchPickupRankingViewModel? = null

    /**
     * Cleared in onPageStarted and set in onPageFinished; it is one half of the gate in
     * initSuggestIfReady.
     */
    private var pageLoaded: Boolean = false
    /**
     * Last successfully serialized SettingsModel, the other half of that gate; a failed
     * serialization leaves the previous value in place.
     */
    private var settingsJson: String? = null
    /**
     * Filled by the page's /suggest/info callback, added to every built search URL, and cleared
     * when a new search intent arrives.
     */
    private var suggestId: String? = null
    /**
     * Set to 1 when resetHistorySession sees a new session; updateHistorySession adds 1 to the
     * stored value when the stored session hash matches.
     */
    private var historyIndex: Int = 0
    /**
     * Set on each resume; built URLs carry now minus this value, so resuming at 10000 ms and
     * searching at 12500 ms sends 2500.
     */
    private var startTime: Long = 0
    private var layoutListener: KeyboardLayoutListener? = null
    /**
     * Passed into the settings only under the condition spelled out in updateSettings.
     */
    private var browsingQuery: String? = null

    var screenLoggerHolder: ServiceLogger<SearchScreenLogger> = ServiceLogger(SearchScreenLogger())
        private set

    private val searchService = DomainRegistry.ensureInstance().preferenceRepositories.search()
    private val bucketService = DomainRegistry.ensureInstance().bucketService
    /**
     * Starts out disposed, so the dispose calls in onPause and loadSearchHistories are harmless
     * before the first load.
     */
    private var historySubscription: Disposable = Disposables.disposed()
    /**
     * Also starts out disposed; deleteHistory begins a new delete only while this reports
     * disposed, so requests arriving during an active delete are dropped.
     */
    private var deleteSubscription: Disposable = Disposables.disposed()
    private val objectMapper = ObjectMapper()
    /**
     * Query strings in the order the history list was loaded; the index sent by the page in
     * /history/delete refers to positions in this list.
     */
    private val searchHistories: MutableList<String> = mutableListOf()
    /**
     * Its hashCode is stored in preferences and compared on later calls to tell whether the
     * session is the same one.
     */
    private var sessionKey: String = ""

    private val searchLogger: SearchLogger = SearchLogger()
    /**
     * Derived from the "event" extra in onCreateView and passed into the settings.
     */
    private var entryPoint: String = ""

    // region UI Callback

    private val headerListener: BaseHeaderView.Listener = object : BaseHeaderView.Listener() {

        // Logs and tracks the search, marks the input as keyboard from "srch" for the session
        // summary, then searches whatever text the box holds.
        override fun onEnterPressed() {
            // アナリティクスリクエスト
            screenLoggerHolder.logClick(getServiceLoggerModule().clickLinks().link(Category.WEB.tabSlk))
            DomainRegistry.ensureInstance().adjustService.trackEvent(AdjustService.AdjustEventType.SEARCH)
            DomainRegistry.ensureInstance().firebaseService.logEvent(FirebaseEvent.SEARCH)

            searchLogger.setInputMethod("keyboard")
            searchLogger.setSource("srch")

            searchFromQuery(headerSearchBox.getQuery())
        }

        override fun onQueryChanged(newQuery: String) {
            // Mirrors every edit into the suggestion page, and shows the pickup ranking only while
            // the box is empty.
            setEvaluatedQuery(newQuery)
            pickupRankingViewModel?.shouldVisible(newQuery.isEmpty())
        }

        override fun onMicClick() {
            startVoiceSearchIfPermitted()
        }

        override fun onCameraClick() {
            screenLoggerHolder.logClick(getServiceLoggerModule().clickLinks().link(Category.WEB.cameraSlk))
            CameraSearchLauncher.start(context, "srch_sug")
        }

        override fun onDeleteClick() {
            headerSearchBox.setQuery(null)
        }

        override fun onSearchBoxClick(keyword: String) {
            ServiceLogger2.send(SearchScreenLogger.Events.searchBoxClick())
        }
    }

    // endregion

    // region Lifecycle

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The screen logger gets a parent screen only when the host activity is a ScreenProvider.
        if (context is ScreenProvider<*>) {
            screenLoggerHolder.setParentScreen(context.getScreen())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        _binding = FragmentSearchCommonAssistBinding.inflate(inflater, container, false)
        val root = binding.root
        webView = binding.suggestWebView

        val activity = getActivityOrThrow()
        val intent = activity.intent

        // The voice UI is anchored to the header's mic view, and the box starts with the "query"
        // extra, or empty when that extra is absent.
        voiceSearch = createVoiceSearch(activity)
        voiceSearch.setAnchorView(headerSearchBox.getHeaderSearchBoxMic())
        headerSearchBox.setQuery(intent.getStringExtra("query"))

        // When the stored session hash matches the current session id, this bumps the stored
        // history index; otherwise it leaves it for resetHistorySession in onResume.
        updateHistorySession()
        setupWebView()

        // After recreation from saved state, the voice-state extra is dropped so onStart finds
        // nothing to restore.
        if (savedInstanceState != null) {
            intent.removeExtra("EXTRA_VOICE_UI_STATE")
        }

        // Maps the launch event to the entry point sent in the settings, for example
        // "browser_srch_bot" to "serp-bot"; a missing or unknown event gives "other".
        entryPoint = when (intent.getStringExtra("event")) {
            "home" -> "ytop"
            "browser_srch" -> "serp-top"
            "browser_srch_bot" -> "serp-bot"
            else -> "other"
        }
        browsingQuery = intent.getStringExtra("browsing_query")

        // ---------- pickup ranking ----------

        val from = intent.getIntExtra("from_service", 0)
        if (searchService.isPickupRankingEnabled() && from != SearchFr.OriginService.TREND_HEADER.ordinal) {
            val emgStatus = EmgStatus.isEmergency()
            // The tag lookup keeps a fragment that the child fragment manager has already restored
            // from being added twice, and no fragment is added during an emergency; the view model
            // below is still created in that case.
            if (childFragmentManager.findFragmentByTag("SearchPickupRankingFragment") == null && !emgStatus) {
                childFragmentManager.beginTransaction()
                        .add(R.id.content, createPickupRankingFragment(from), "SearchPickupRankingFragment")
                        .commit()
            }

            if (pickupRankingViewModel == null) {
                pickupRankingViewModel = SearchPickupRankingModule().createViewModel(this)
            }
        }

        // Runs on every view creation.
        LocationCookieSyncService(activity, DomainRegistry.ensureInstance()).syncLocationIfAllowed()

        return root
    }

    override fun onResume() {
        super.onResume()
        // Measuring from the latest resume means the elapsed time covers only the current visible
        // period.
        startTime = System.currentTimeMillis()

        // One summary covers one resume-to-pause period; it is sent in onPause.
        searchLogger.reset()

        val activity = getActivityOrThrow()
        val intent = activity.intent

        // The listener is attached only while resumed; onPause swaps in an empty one.
        headerSearchBox.setListener(headerListener)
        screenLoggerHolder.logView(getServiceLoggerModule().viewLinks().link(Category.WEB.tabSlk))
        screenLoggerHolder.logView(getServiceLoggerModule().viewLinks().link(Category.WEB.voiceSlk))
        screenLoggerHolder.logView(getServiceLoggerModule().viewLinks().link(Category.WEB.cameraSlk))

        KisekaeSettings.getInstance().let { vm ->
            vm.applyTo(binding.kisekaeBackground)
            vm.applyTo(headerSearchBox)
        }

        headerSearchBox.applyHeaderStyle(BaseHeaderView.HeaderStyle.SearchSuggest(isNotBrowserSearch(intent)))

        // The "open_voice" extra is consumed on first use unless
        // OpenVoiceSettings.keepsOpenVoice() holds, in which case voice search starts again on
        // every resume.
        if (intent.getBooleanExtra("open_voice", false)) {
            if (!OpenVoiceSettings.keepsOpenVoice()) {
                intent.removeExtra("open_voice")
            }
            startVoiceSearchIfPermitted()
        }

        // resetHistorySession runs before loadSearchHistories so that sessionKey and historyIndex
        // are current when applyHistories calls updateSettings; the layout listener added here is
        // removed in onPause.
        registerLayoutListener()
        resetHistorySession()
        loadSearchHistories()
    }

    override fun onStart() {
        super.onStart()
        val intent = getActivityOrThrow().intent
        // The extra is read and removed at once, so the voice UI state is restored a single time.
        val voiceUiState = intent.getBundleExtra("EXTRA_VOICE_UI_STATE")
        intent.removeExtra("EXTRA_VOICE_UI_STATE")

        // If the voice ui state exists, restore it from bundle.
        voiceUiState?.let {
            voiceSearch.restoreState(it)

            // This one-shot listener removes itself and refreshes the voice screen after the
            // header's first layout pass, once the views it depends on have been measured.
            headerSearchBox.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    headerSearchBox.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    voiceSearch.refreshScreen()
                }
            })
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // The _binding check is needed because headerSearchBox reads through binding, which throws
        // once the view is gone.
        if (hasFocus && _binding != null && headerSearchBox.isQueryFocused) {
            headerSearchBox.hideSoftInput()
        }
    }

    override fun onPause() {
        super.onPause()
        // Swapping in an empty listener keeps header callbacks that arrive while paused from
        // starting searches or evaluating scripts.
        headerSearchBox.setListener(BaseHeaderView.Listener()) // empty listener

        // The launch event is attached at pause time and the summary of this resume period is
        // sent.
        searchLogger.setEvent(getActivityOrThrow().intent.getStringExtra("event"))
        ServiceLogger2.send(SearchScreenLogger.Events.summary(searchLogger.build()))

        dismissHistoryResetDialog()
        // The stored history is trimmed to the entries kept; a load still running is dropped and
        // made again in onResume.
        clearAllHistory()
        historySubscription.dispose()

        // Hides the page's assist UI.
        evaluateScript("SearchAssist.hide()")

        val root = binding.root
        // A new KeyboardLayoutListener is created on each resume, so this removal keeps listeners
        // from piling up on the root.
        removeLayoutListener(root)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        webView?.let {
            // Swapping in a plain WebViewClient and clearing the chrome client before destroy
            // detaches the page callbacks from this fragment.
            it.webViewClient = WebViewClient()
            it.webChromeClient = null
            it.destroy()
            webView = null
        }
        _binding = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Handles only request code 0, and starts voice search only when the first result is a
        // grant; an empty result array does nothing.
        when (requestCode) {
            0 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ServiceLogger2.send(SearchScreenLogger.Events.voiceStart())
                    voiceSearch.start()
                }
            }
            else -> {
                // do nothing
            }
        }
    }

    override fun onNewSearchIntent(intent: Intent) {
        // The query is applied only while the view exists, but suggestId is cleared either way.
        _binding?.let {
            headerSearchBox.setQuery(intent.getStringExtra("query"))
        }
        suggestId = null
    }

    override fun onDialogCancel(requestCode: Int, params: Bundle?) {
    }

    override fun onDialogResult(requestCode: Int, resultCode: Int, params: Bundle?) {
        // On confirmation of the history reset dialog, history is cleared, the event is logged,
        // and an empty history list is pushed into the settings; the page is re-initialized if it
        // has already finished loading.
        if (resultCode == Activity.RESULT_OK) {
            clearHistory()
            ServiceLogger2.send(SearchScreenLogger.Events.historyCleared())
            updateSettings(emptyList())
            initSuggestIfReady()
        }
    }

    // endregion

    // region Recording

    override fun recordHistory(query: String) {
        // Disposing first keeps a load still in flight from later overwriting searchHistories
        // through applyHistories.
        historySubscription.dispose()
        super.recordHistory(query)
    }

    private fun getServiceLoggerModule(): SearchScreenLogger {
        return screenLoggerHolder.getModule()
    }

    private fun getSessionId(): String {
        return SessionIds.generate()
    }

    // endregion

    // region Internal

    private fun parseHistoryIndex(appUri: Uri): Int {
        // An absent "index" parameter gives -1, which deleteHistory rejects as out of range.
        return appUri.getQueryParameter("index")?.toInt() ?: -1
    }

    private fun parseAssistQueryPosition(appUri: Uri): Int {
        // An absent "aq" parameter gives position 0.
        return appUri.getQueryParameter("aq")?.toInt() ?: 0
    }

    /**
     * Without an activity this returns category.url and sends no beacon; otherwise a non-empty
     * "beacon_url" is sent on every URL build, and a non-empty "redirect_url" takes precedence
     * over category.url.
     */
    private fun resolveRedirectUrl(category: Category): String {
        val activity = activity ?: return category.url
        val beaconUrl = activity.intent.getStringExtra("beacon_url")
        if (!beaconUrl.isNullOrEmpty()) {
            historyManager.sendBeacon(beaconUrl) { onBeaconSent(it) }
                    .subscribeOn(AppSchedulers.background())
                    .subscribe()
        }
        return activity.intent.getStringExtra("redirect_url")
                ?.takeIf { it.isNotEmpty() }
                ?: category.url
    }

    private fun isBrowserSearch(): Boolean {
        val event = activity?.intent?.getStringExtra("event")
        // True only for the two browser search events; any other event, or a missing activity,
        // gives false.
        return event == "browser_srch" || event == "browser_srch_bot"
    }

    // endregion

    // region History Models

    private fun loadSearchHistories() {
        // Drops any earlier load so that only the latest result is applied.
        historySubscription.dispose()

        // With history turned off, an empty list still goes through applyHistories so the page
        // still receives settings and gets initialized.
        if (!searchService.isHistoryEnabled()) {
            applyHistories(emptyList())
            return
        }

        // Loads on the background scheduler and applies the result on the main one; an error is
        // treated as an empty history.
        historySubscription = historyManager.getHistories()
                .subscribeOn(AppSchedulers.background())
                .observeOn(AppSchedulers.main())
                .subscribe({ onHistoriesLoaded(it) }, { onHistoriesError(it) })
    }

    private fun onHistoriesLoaded(histories: List<SearchHistory>) {
        applyHistories(histories)
    }

    private fun onHistoriesError(e: Throwable) {
        applyHistories(emptyList())
    }

    private fun applyHistories(histories: List<SearchHistory>) {
        // Replaces the whole list, keeping positions, so histories [a, b] become ["a", "b"] with
        // "a" at index 0.
        searchHistories.clear()
        histories.forEach {
            searchHistories.add(it.query)
        }

        updateSettings(searchHistories)
        initSuggestIfReady()
    }

    private fun deleteHistory(index: Int) {
        // A delete already in progress makes this request a no-op.
        if (deleteSubscription.isDisposed.not()) {
            return
        }
        // For example, with 3 entries an index of 3 or -1 is ignored.
        if (index < 0 || index >= searchHistories.size) {
            return
        }
        // The entry is removed locally before the stored delete starts, so later page indexes
        // refer to the shortened list; neither outcome of the stored delete puts the entry back.
        deleteSubscription = historyManager.delete(searchHistories.removeAt(index))
                .subscribeOn(AppSchedulers.background())
                .subscribe({ onHistoryDeleted() }, { onHistoryDeleteError(it) })
    }

    private fun onHistoryDeleted() {
    }

    private fun onHistoryDeleteError(e: Throwable) {
    }

    private fun onBeaconSent(resultCode: Int) {
    }

    // endregion

    // region WebView

    private fun evaluateScript(script: String) {
        // A null callback discards the script's result.
        webView?.evaluateJavascript(script, null)
    }

    // endregion

    // region Voice

    private fun startVoiceSearchIfPermitted() {
        // Does nothing without a context; with the audio permission it logs and starts voice
        // search, otherwise it only hides the keyboard.
        val context = context
        when {
            context == null -> {
            }
            ApplicationRequestPermission.checkPermission(context, Manifest.permission.RECORD_AUDIO) -> {
                ServiceLogger2.send(SearchScreenLogger.Events.voiceStart())
                voiceSearch.start()
            }
            else -> {
                hideKeyboard(headerSearchBox.softInput, headerSearchBox.getSearchHeaderEditText())
            }
        }
    }

    // endregion

    // region Browse Suggest Events

    private fun handleSearchWordSearch(appUri: Uri) {
        // A link without a "query" parameter is ignored.
        val query = appUri.getQueryParameter("query") ?: return

        // A query that is itself a URL is opened directly, with no history record and no search
        // URL built.
        if (SearchQueryType.URL == SearchQueryType.getType(query)) {
            openUrl(query)
            return
        }

        recordHistory(query)

        val assistPosition = parseAssistQueryPosition(appUri)
        // A page-driven search passes an empty value to resolveQuery, whereas the voice paths pass
        // their own parameter.
        val fr = resolveQuery("")
        val fr2 = getFr2()

        // The assist URL carries the suggestion position read from "aq".
        val url = buildAssistUrl(query, fr, fr2, assistPosition)
        openUrl(url)
    }

    private fun searchFromQuery(query: String) {
        // As with page searches, a URL-type query skips history and is opened as typed.
        if (SearchQueryType.URL == SearchQueryType.getType(query)) {
            openUrl(query)
            return
        }

        recordHistory(query)

        val fr = resolveQuery("")
        val fr2 = getFr2()

        val url = buildSuggestUrl(query, fr, fr2, false)
        openUrl(url)
    }

    private fun handleVoiceResult(query: String, params: Bundle) {
        // アナリティクスリクエスト
        screenLoggerHolder.logClick(getServiceLoggerModule().clickLinks().link(Category.WEB.voiceSlk))

        recordHistory(query)
        searchLogger.setInputMethod("voice")
        searchLogger.setSource("srch")

        // A submitted voice query uses the voice search mode parameter, and openUrlWithVoice
        // receives true, whereas handleVoiceSuggest passes false.
        val fr = SearchFr(DomainRegistry.ensureInstance()).yjvoiceSrchmodeParam

        val frValue = resolveQuery(fr)
        val fr2 = getFr2()
        val searchUrl = buildSuggestUrl(query, frValue, fr2, false)

        openUrlWithVoice(searchUrl, params, true)
    }

    private fun handleVoiceSuggest(query: String, params: Bundle) {
        // アナリティクスリクエスト
        screenLoggerHolder.logClick(getServiceLoggerModule().clickLinks().link(Category.WEB.voiceSlk))

        recordHistory(query)
        searchLogger.setInputMethod("voice")
        searchLogger.setSource("srch")

        // A voice hint uses the vhint parameter and is the only caller that turns on the pickup
        // ranking filter.
        val fr = SearchFr(DomainRegistry.ensureInstance()).vhintParam

        val frValue = resolveQuery(fr)
        val fr2 = getFr2()
        val searchUrl = buildSuggestUrl(query, frValue, fr2, true)

        openUrlWithVoice(searchUrl, params, false)
    }

    private fun handleAppUri(appUri: Uri) {
        // A URI with no path is ignored; unknown host and path combinations below fall through
        // with no action.
        if (appUri.path.isNullOrEmpty()) {
            return
        }

        when (appUri.host) {
            "common" -> when (appUri.path) {
                "/searchWord/set" -> {
                    // Fills the box with the chosen word, or with "" when it is missing, focuses
                    // the box and then hides the keyboard.
                    headerSearchBox.setQuery(appUri.getQueryParameter("query") ?: "")
                    headerSearchBox.requestQueryFocus()
                    headerSearchBox.hideSoftInput()
                }

                "/searchWord/search" -> {
                    // アナリティクスリクエスト
                    searchLogger.setInputMethod("keyboard")
                    searchLogger.setSource("suggest")

                    screenLoggerHolder.logClick(getServiceLoggerModule().clickLinks().link(Category.WEB.tabSlk))
                    DomainRegistry.ensureInstance().adjustService.trackEvent(AdjustService.AdjustEventType.SEARCH)
                    DomainRegistry.ensureInstance().firebaseService.logEvent(FirebaseEvent.SEARCH)

                    handleSearchWordSearch(appUri)
                }

                "/searchWord/clear" -> {
                    headerSearchBox.setQuery(null)
                    headerSearchBox.requestQueryFocus()
                    headerSearchBox.hideSoftInput()
                }
            }

            "search" -> when (appUri.path) {
                "/suggest/info" -> {
                    // Overwritten on every call, so a missing "ai" parameter resets the id to
                    // null.
                    suggestId = appUri.getQueryParameter("ai")
                }

                "/history/delete" -> {
                    deleteHistory(parseHistoryIndex(appUri))
                }

                "/history/clear" -> {
                    showHistoryResetDialog()
                }

                "/showKeyboard" -> {
                    headerSearchBox.showSoftInput()
                }
            }
        }
    }

    // endregion

    // region Init Suggest

    private fun buildSuggestUrl(query: String, fr: String, fr2: String, pickupRankingFilter: Boolean): String {
        // The login state is read at build time, so each URL reflects the current login.
        val isLogin = DomainRegistry.ensureInstance().loginService.isLoggedIn
        val builder = SearchUrlBuilder(isLogin)
                .query(query).param(fr).fr2(fr2).encoding("UTF-8")
                .baseUrl(resolveRedirectUrl(Category.WEB))
                .elapsedTime(System.currentTimeMillis() - startTime)
                .setSuggestId(suggestId)

        // The filter is added only when the caller asks for it.
        if (pickupRankingFilter) {
            builder.enablePickupRankingFilter()
        }
        if (isBrowserSearch()) {
            builder.setBrowserSearch()
        }

        return builder.build()
    }

    private fun buildAssistUrl(query: String, fr: String, fr2: String, aq: Int): String {
        val builder = SearchUrlBuilder(DomainRegistry.ensureInstance().loginService.isLoggedIn)
                .query(query).param(fr).fr2(fr2).encoding("UTF-8")
                .baseUrl(resolveRedirectUrl(Category.WEB))
                .setAssist().elapsedTime(System.currentTimeMillis() - startTime)
                .setSuggestId(suggestId)
                .setPosition(aq)

        if (isBrowserSearch()) {
            builder.setBrowserSearch()
        }

        return builder.build()
    }

    private fun setEvaluatedQuery(query: String) {
        // Backslashes are doubled before quotes are escaped; reversing the order would double the
        // backslash just added, so a\b'c becomes a\\b\'c inside the single-quoted JS string.
        val escaped = query.replace("\\", "\\\\").replace("'", "\\'")
        evaluateScript("SearchAssist.setQuery('$escaped')")
    }

    private fun initSuggestIfReady() {
        // Called both after settings change and after the page finishes loading; whichever happens
        // second performs the init.
        if (!pageLoaded || settingsJson.isNullOrEmpty()) {
            return
        }
        evaluateScript("SearchAssist.init($settingsJson)")
        // The current box text is re-sent because init runs after edits may already have happened.
        setEvaluatedQuery(headerSearchBox.getQuery())
    }

    fun updateSettings(searchHistories: List<String>) {
        val userInfo = DomainRegistry.ensureInstance().loginService.getUserInfo()
        val model = SettingsModel.create(
                searchHistories, sessionKey, historyIndex,
                searchService,
                userInfo, "2080371682", entryPoint,
                if (historyIndex != 1 && browsingQuery != null && (headerSearchBox.getQuery().startsWith("http:/") || headerSearchBox.getQuery().startsWith("https:/"))) (browsingQuery ?: "") else ""
        )
        try {
            // When serialization fails, settingsJson keeps its earlier value.
            settingsJson = objectMapper.writeValueAsString(model)
        } catch (ignored: JsonProcessingException) {
        }
    }

    private fun updateHistorySession() {
        val repository = DomainRegistry.ensureInstance().preferenceRepositories.search()
        sessionKey = getSessionId()

        // A stored hash that differs from the current one is left for resetHistorySession to
        // handle.
        if (repository.sessionHash() == sessionKey.hashCode()) {
            // 履歴インデックスをインクリメントして値を保持
            historyIndex = repository.historyIndex() + 1
            repository.saveHistoryIndex(historyIndex)
        }
    }

    private fun resetHistorySession() {
        val repository = DomainRegistry.ensureInstance().preferenceRepositories.search()
        sessionKey = getSessionId()

        // セッションキーが同じであればそのまま
        if (repository.sessionHash() == sessionKey.hashCode()) {
            return
        }

        // 履歴インデックスをリセット
        repository.saveSessionHash(sessionKey.hashCode())
        repository.saveHistoryIndex(1)
        historyIndex = 1
    }

    // endregion

    // region Init View

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    fun setupWebView() {
        val activity = getActivityOrThrow()
        val settings = webView?.settings?.apply {
            javaScriptEnabled = true
            builtInZoomControls = false
            setDisplayZoomControls(false)
        }
        WebSettingsHelper.setup(settings, activity)
        // Third-party cookies are accepted for the suggestion page.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        webView?.webViewClient = createWebViewClient()
        webView?.webChromeClient = WebChromeClient()
        // The platform touch slop is the distance a finger must move before the gesture counts as
        // a scroll.
        val touchSlop = ViewConfiguration.get(activity).scaledTouchSlop.toFloat()
        webView?.setOnTouchListener(ScrollTouchListener(touchSlop))
        // Page events come back through the client set above, via the lifecycle and yjtopapp
        // callbacks.
        webView?.loadUrl(AppUrls.searchUrl() + "/suggest_static/android/v4/index.html")
    }

    /**
     * Shows the keyboard at most once per gesture, once vertical movement passes the slop; with a
     * slop of 24, a down at y=100 and a move to y=130 gives 30 > 24, so the keyboard is shown.
     */
    private inner class ScrollTouchListener(
            private val touchSlop: Float
    ) : View.OnTouchListener {

        private var lastTouchY: Float = 0f
        private var scrolling: Boolean = false

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val action = event.action
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    // Each new gesture resets the baseline and the one-shot flag.
                    lastTouchY = event.y
                    scrolling = false
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE -> {
                    if (scrolling.not() && abs(lastTouchY - event.y) > touchSlop) {
                        headerSearchBox.showSoftInput() // 二回以上は呼ばれない
                        scrolling = true
                    }
                }
            }
            // Returning false leaves the touch for the WebView to scroll and click as usual.
            return false
        }
    }

    fun createWebViewClient(): WebViewClient {
        return object : WebViewClient() {

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                // Marking the page not loaded makes initSuggestIfReady wait for onPageFinished.
                webView?.visibility = View.VISIBLE
                pageLoaded = false
            }

            override fun onPageFinished(view: WebView, url: String?) {
                pageLoaded = true
                initSuggestIfReady()
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
                // A missing request falls back to normal loading.
                val uri = request?.url ?: return false

                return when (uri.scheme) {
                    "yjtopapp" -> {
                        handleAppUri(uri)
                        true
                    }
                    else -> {
                        false
                    }
                }
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                // A load error, an HTTP error or an SSL error hides the page; the SSL case also
                // cancels the load.
                webView?.visibility = View.INVISIBLE
            }

            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                webView?.visibility = View.INVISIBLE
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler?, error: SslError?) {
                handler?.cancel()
                webView?.visibility = View.INVISIBLE
            }
        }
    }

    private fun createVoiceSearch(activity: Activity): VoiceSearch {
        return VoiceSearch(activity, object : VoiceSearch.VoiceSearchCallback {

            // Interim voice text runs a hint search, the final text runs a full search, and
            // dismissal hides the keyboard; each callback reports the event as handled.
            override fun onQueryChanged(voiceSearch: VoiceSearch, query: String, voiceUiState: Bundle): Boolean {
                handleVoiceSuggest(query, voiceUiState)
                return true
            }

            override fun onQuerySubmitted(voiceSearch: VoiceSearch, query: String, voiceUiState: Bundle): Boolean {
                handleVoiceResult(query, voiceUiState)
                return true
            }

            override fun onDismissed(voiceSearch: VoiceSearch, voiceUiState: Bundle): Boolean {
                headerSearchBox.hideSoftInput()
                return true
            }
        })
    }

    private fun createPickupRankingFragment(from: Int): SearchPickupRankingFragment {
        val arguments = Bundle()
        // The launch origin read from "from_service" is passed to the ranking fragment as "fr".
        arguments.putInt("fr", from)

        val fragment = SearchPickupRankingFragment()
        fragment.arguments = arguments
        return fragment
    }

    private fun registerLayoutListener() {
        val root = binding.root
        // On each keyboard layout change, the ranking is told the keyboard state and its
        // visibility is re-evaluated from whether the box is empty.
        layoutListener = KeyboardLayoutListener(root, resources.displayMetrics.density, { nextRenderPartially ->
            pickupRankingViewModel?.updateIsVisibleKeyBoard(nextRenderPartially)
            pickupRankingViewModel?.shouldVisible(headerSearchBox.getQuery().isEmpty())
        })
        root.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    /**
     * Removes the listener only when one was registered; the field itself is not cleared.
     */
    fun removeLayoutListener(root: LinearLayout) {
        layoutListener?.let {
            root.viewTreeObserver.removeOnGlobalLayoutListener(it)
        }
    }

    // endregion

    companion object
}
