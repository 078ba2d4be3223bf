/*
 * ViewModel for an instant-search bottom sheet: it watches text selection and clipboard events,
 * turns the text into a query with a results URL, and fetches related-word suggestions for it. All
 * data lives in one StateFlow, and one-shot commands to the view (sheet transitions, URLs to load
 * or open, close, tapped suggestion position, related words loaded) go out through SharedFlows.
 * The view reports sheet changes back through onToExpandStarted and onTransactionChanged, which
 * update the state, switch selection observing on or off, and arm or cancel a five-second
 * auto-hide. Related words come from an Rx call whose disposer is kept, so that a new request or
 * onCleared cancels the previous one.
 */
package jp.co.weltalin.android.yjtop.search.newinstantsearch

import android.annotation.SuppressLint
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.clipboard.ClipboardObserver
import jp.co.weltalin.android.yjtop.common.TextSelectionSource
import jp.co.weltalin.android.yjtop.common.ui.YJActionModeCallbackFactory
import jp.co.weltalin.android.yjtop.domain.bucket.NewInstantSearchBucket
import jp.co.weltalin.android.yjtop.domain.model.SearchSuggestList
import jp.co.weltalin.android.yjtop.domain.search.Category
import jp.co.weltalin.android.yjtop.servicelogger.screen.search.newinstantsearch.NewInstantSearchScreenModule
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import jp.co.weltalin.android.yjtop.AppSchedulers
import search.SearchSuggestService
import url.UrlBuilder

class NewInstantSearchViewModel(
    domainRegistry: DomainRegistry,
    private val searchService: SearchSuggestService
) : ViewModel() {

    companion object

    /**
     * Looks up the bucket by the id of the first NewInstantSearchBucket constant; the safe cast
     * leaves it null if the registry returns something of another type.
     */
    val bucket = domainRegistry.bucketService.findBucket(NewInstantSearchBucket.values().first().id)
        as? NewInstantSearchBucket

    /**
     * Every change copies the current value, so fields not named in a copy keep their previous
     * values.
     */
    val mutableState: MutableStateFlow<InstantSearchState> = MutableStateFlow(InstantSearchState.initial(bucket))
    val state: StateFlow<InstantSearchState> = mutableState

    /**
     * These SharedFlows have no replay or buffer, so emit waits for active collectors, and an
     * event emitted while nothing collects is dropped.
     */
    val relatedWordsLoadedEvents: MutableSharedFlow<Unit> = MutableSharedFlow()
    val relatedWordsLoadedFlow: SharedFlow<Unit> = relatedWordsLoadedEvents

    val serpUrlEvents: MutableSharedFlow<String> = MutableSharedFlow()
    val serpUrlFlow: SharedFlow<String> = serpUrlEvents

    val openWindowUrlEvents: MutableSharedFlow<String> = MutableSharedFlow()
    val openWindowUrlFlow: SharedFlow<String> = openWindowUrlEvents

    val transactionEvents: MutableSharedFlow<BottomSheetTransactionState> = MutableSharedFlow()
    val transactionFlow: SharedFlow<BottomSheetTransactionState> = transactionEvents

    val closeEvents = MutableSharedFlow<Unit>()
    val closeFlow: SharedFlow<Unit> = closeEvents

    val suggestPositionEvents = MutableSharedFlow<Int>()
    val suggestPositionFlow: SharedFlow<Int> = suggestPositionEvents

    /**
     * Pending auto-hide started by hideWithIntervalIfNeed; new clipboard or selection events and
     * the start of expansion cancel it.
     */
    var hideJob: Job? = null
        private set
    private var disposeRelatedWords: (() -> Unit)? = null
    /**
     * While false, selection events are filtered out; set false when expansion starts and true
     * again on collapse or hide.
     */
    var isSelectionObservable = true

    /**
     * Both observers run in viewModelScope, so they last until the ViewModel is cleared.
     */
    init {
        startObserveTextSelection()
        startObserveClipboard()
    }

    /**
     * A null launchType and LAUNCH_INSTS_SUGGEST both fall to the else branch and log as OTHER.
     */
    fun getLaunchFrom() = when (state.value.launchType) {
        InstantSearchLaunchType.LAUNCH_SELECTION_TEXT -> NewInstantSearchScreenModule.LaunchFrom.CUSTOM_VALUE_SLCT
        InstantSearchLaunchType.LAUNCH_CLIP_BOARD_TEXT -> NewInstantSearchScreenModule.LaunchFrom.CUSTOM_VALUE_CLPB
        InstantSearchLaunchType.LAUNCH_DIRECT_LINK_TEXT -> NewInstantSearchScreenModule.LaunchFrom.CUSTOM_VALUE_DIRECT
        InstantSearchLaunchType.LAUNCH_UNIT_LINK_TEXT -> NewInstantSearchScreenModule.LaunchFrom.CUSTOM_VALUE_UNIT
        else -> NewInstantSearchScreenModule.LaunchFrom.CUSTOM_VALUE_OTHER
    }

    /**
     * Any state other than collapsed or expanded, including HIDE, reports NONE.
     */
    fun getSeat() = when (state.value.transaction) {
        BottomSheetTransactionState.COLLAPSED -> NewInstantSearchScreenModule.Seat.CUSTOM_VALUE_FOLD
        BottomSheetTransactionState.EXPANDED -> NewInstantSearchScreenModule.Seat.CUSTOM_VALUE_DEPLOY
        else -> NewInstantSearchScreenModule.Seat.NONE
    }

    /**
     * Clears the suggestions so the previous query's words are not kept, and still fires the
     * loaded event so listeners react as they do on success.
     */
    private fun onRelatedWordsError(e: Throwable) {
        viewModelScope.launch {
            val suggestList = SearchSuggestList("", "", emptyList())
            mutableState.emit(state.value.copy(suggestions = suggestList))
            relatedWordsLoadedEvents.emit(Unit)
        }
    }

    private fun onRelatedWordsLoaded(suggestList: SearchSuggestList) {
        viewModelScope.launch {
            mutableState.emit(state.value.copy(suggestions = suggestList))
            relatedWordsLoadedEvents.emit(Unit)
        }
    }

    /**
     * Only selection, clipboard and suggestion launches pass a fixed tag to fr; direct and unit
     * link launches add none, since they normally bring their own URL.
     */
    private fun buildSerpUrl(query: String, type: InstantSearchLaunchType) = UrlBuilder(false)
            .baseUrl(Category.WEB.url)
            .apply {
                when (type) {
                    InstantSearchLaunchType.LAUNCH_SELECTION_TEXT -> this.fr("yjapp3_and_sel")
                    InstantSearchLaunchType.LAUNCH_CLIP_BOARD_TEXT -> this.fr("yjapp3_and_cbs")
                    InstantSearchLaunchType.LAUNCH_INSTS_SUGGEST -> this.fr("link_rq_insts")
                    else -> { /* NOP */ }
                }
            }.query(query)
            .buildForSerpVertical()

    /**
     * Only asks the view to hide; state.transaction changes when the view reports back through
     * onTransactionChanged.
     */
    fun hide() = viewModelScope.launch { transactionEvents.emit(BottomSheetTransactionState.HIDE) }

    /**
     * With isActive false, loadSerpIfNeed does nothing until changeQuery sets it true again.
     */
    fun clearTransientState() {
        mutableState.value = state.value.copy(isActive = false)
    }

    /**
     * Only clipboard, direct link and unit link launches hide themselves; selection and suggestion
     * launches return at once.
     */
    fun hideWithIntervalIfNeed() {
        hideJob = viewModelScope.launch {
            when (state.value.launchType) {
                InstantSearchLaunchType.LAUNCH_CLIP_BOARD_TEXT -> {
                }
                InstantSearchLaunchType.LAUNCH_DIRECT_LINK_TEXT -> {
                }
                InstantSearchLaunchType.LAUNCH_UNIT_LINK_TEXT -> {
                }
                else -> return@launch
            }
            delay(5000L)
            hide()
        }
    }

    /**
     * Disposes the previous request first, so a slow older response cannot overwrite suggestions
     * for a newer query; the work runs on the io scheduler and results arrive on main.
     */
    @SuppressLint("CheckResult")
    fun loadRelatedWords() {
        val state = state.value
        disposeRelatedWords?.invoke()
        val disposable = searchService.fetchSuggestList(state.query, "")
            .subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.main())
            .subscribe(
                this::onRelatedWordsLoaded,
                this::onRelatedWordsError
            )
        disposeRelatedWords = { disposable.dispose() }
    }

    /**
     * Coroutines in viewModelScope are cancelled by ViewModel itself; only the Rx subscription
     * needs disposing here.
     */
    override fun onCleared() {
        disposeRelatedWords?.invoke()
        disposeRelatedWords = null
        super.onCleared()
    }

    /**
     * Needs an active state, a non-blank query and a launch type; for example, a URL ending in
     * ?p=a is emitted as ?p=a&insts=1.
     */
    fun loadSerpIfNeed() {
        val state = state.value
        if (!state.isActive || state.query.isBlank() || state.launchType == null) return
        val appendInstsUrl = Uri.parse(state.serpUrl)
            .buildUpon()
            .appendQueryParameter("insts", "1")
            .toString()
        viewModelScope.launch {
            serpUrlEvents.emit(appendInstsUrl)
        }
    }

    /**
     * Opens the stored URL as it is, without the insts parameter.
     */
    fun onClickOpenNewWindowButton() {
        viewModelScope.launch {
            openWindowUrlEvents.emit(state.value.serpUrl)
        }
    }

    /**
     * If the sheet is already expanded, results load now; otherwise the sheet is asked to expand,
     * and onToExpandStarted loads them. The position goes out in its own coroutine, so it does not
     * wait on the first one.
     */
    fun onClickSuggestItem(text: String, position: Int) {
        viewModelScope.launch {
            with(InstantSearchLaunchType.LAUNCH_INSTS_SUGGEST) { changeQuery(text, this) }
            when (this@NewInstantSearchViewModel.state.value.transaction) {
                BottomSheetTransactionState.EXPANDED -> loadSerpIfNeed()
                else -> transactionEvents.emit(BottomSheetTransactionState.EXPANDED)
            }
        }
        viewModelScope.launch {
            suggestPositionEvents.emit(position)
        }
    }

    /**
     * Hide and close are emitted from separate coroutines, so neither waits for the other's
     * collector.
     */
    fun onCloseClick() {
        hide()
        viewModelScope.launch {
            closeEvents.emit(Unit)
        }
    }

    fun hideIfCollapsed() {
        when (state.value.transaction) {
            BottomSheetTransactionState.COLLAPSED -> hide()
            else -> {
            }
        }
    }

    /**
     * Reads the query from highlightWord and the results URL from highlightUrl, with fr3 appended.
     * Uri.getQueryParameter throws UnsupportedOperationException on an opaque URI, and that, like
     * any other RuntimeException here, ends the click silently.
     */
    fun onSearchDirectLinkClick(directLinkUrl: String) {
        viewModelScope.launch {
            val (query, serpUrl) = try {
                val uri = Uri.parse(directLinkUrl)

                // クエリの取得
                val query = uri.getQueryParameter("highlightWord")

                // SERPのURLの作成
                val serpUrl = uri.getQueryParameter("highlightUrl")?.let {
                    val serpUri = Uri.parse(it).buildUpon()
                    serpUri.appendQueryParameter("fr3", "yjapp_and_pac").toString()
                }
                Pair(query, serpUrl)
            } catch (e: RuntimeException) {
                return@launch
            }

            when {
                // If either value is missing or blank, nothing changes and the sheet stays as it
                // is.
                query.isNullOrBlank() || serpUrl.isNullOrBlank() -> return@launch
            }

            changeQuery(query, InstantSearchLaunchType.LAUNCH_DIRECT_LINK_TEXT, serpUrl)
            transactionEvents.emit(BottomSheetTransactionState.EXPANDED)
        }
    }

    /**
     * Both values pass through unchanged; if serpUrl is blank, changeQuery builds one, which gets
     * no fr tag for this launch type.
     */
    fun onSearchUnitLinkClick(query: String, serpUrl: String) {
        viewModelScope.launch {
            // クエリの取得
            val text = query

            changeQuery(text, InstantSearchLaunchType.LAUNCH_UNIT_LINK_TEXT, serpUrl)

            transactionEvents.emit(BottomSheetTransactionState.EXPANDED)
        }
    }

    /**
     * Patterns C and D load related words only here, at expansion time; changeQuery loads them at
     * once for A and B. Selection observing stops and the auto-hide is cancelled for as long as
     * the sheet is open.
     */
    fun onToExpandStarted() {
        val currentState = state.value
        when (currentState.transaction) {
            BottomSheetTransactionState.EXPANDED -> return
        }

        viewModelScope.launch {
            if (state.value.designPattern == InstantSearchDesignPattern.PATTERN_C ||
                state.value.designPattern == InstantSearchDesignPattern.PATTERN_D
            ) {
                loadRelatedWords()
            }
            loadSerpIfNeed()
            // 選択中は外から選択イベントを受け取らないようにする。
            isSelectionObservable = false
            YJActionModeCallbackFactory.invoke().emit(Unit)
            hideJob?.cancel() // この状態では、切り替わるまで廃棄しない
        }
    }

    /**
     * Collapsing turns selection observing back on and arms the auto-hide; hiding only turns
     * observing back on; other states just get recorded.
     */
    fun onTransactionChanged(transaction: BottomSheetTransactionState) {
        viewModelScope.launch {
            mutableState.value = state.value.copy(transaction = transaction)
            when (transaction) {
                BottomSheetTransactionState.COLLAPSED -> {
                    isSelectionObservable = true
                    hideWithIntervalIfNeed()
                }
                BottomSheetTransactionState.HIDE -> {
                    isSelectionObservable = true
                }
                else -> {
                }
            }
        }
    }

    /**
     * onEach runs in sequence, so each clipboard event is handled 100 ms after it arrives. Any
     * event cancels a pending auto-hide, but blank text is ignored without hiding the sheet,
     * unlike a blank selection.
     */
    fun startObserveClipboard() {
        viewModelScope.launch {
            ClipboardObserver.eventFlow
                .onEach {
                    delay(100L)
                }
                .collect { text ->
                    hideJob?.cancel()
                    when {
                        text.isBlank() -> {
                            return@collect
                        }
                    }
                    changeQuery(text, InstantSearchLaunchType.LAUNCH_CLIP_BOARD_TEXT)
                    // The collapse, once reported through onTransactionChanged, arms the
                    // five-second auto-hide for clipboard launches.
                    transactionEvents.emit(BottomSheetTransactionState.COLLAPSED)
                }
        }
    }

    /**
     * A blank selection, for example one that has just been cleared, hides the sheet; a non-blank
     * one shows it collapsed.
     */
    fun startObserveTextSelection() {
        viewModelScope.launch {
            TextSelectionSource
                .flowEvent()
                .filter { isSelectionObservable }
                .collect { text ->
                    hideJob?.cancel()
                    when {
                        text.isBlank() -> {
                            hide()
                            return@collect
                        }
                    }
                    changeQuery(text, InstantSearchLaunchType.LAUNCH_SELECTION_TEXT)
                    transactionEvents.emit(BottomSheetTransactionState.COLLAPSED)
                }
        }
    }

    /**
     * Replaces the whole state, including the recorded transaction, with a fresh initial value.
     */
    fun clear() {
        viewModelScope.launch {
            mutableState.emit(InstantSearchState.initial(bucket))
        }
    }

    /**
     * A serpUrl from the caller wins, and a blank one means a URL is built. Example: clipboard
     * text "cat" while collapsed under pattern C updates the state but fetches nothing until
     * expansion.
     */
    suspend fun changeQuery(query: String, type: InstantSearchLaunchType, serpUrl: String = "") {
        mutableState.emit(
            state.value.copy(
                query = query,
                serpUrl = serpUrl.ifBlank { buildSerpUrl(query, type) },
                launchType = type,
                isActive = true
            )
        )
        when {
            state.value.transaction == BottomSheetTransactionState.EXPANDED ||
                state.value.designPattern == InstantSearchDesignPattern.PATTERN_A ||
                state.value.designPattern == InstantSearchDesignPattern.PATTERN_B -> {
                loadRelatedWords()
            }
        }
    }

    /**
     * Ignores modelClass and always builds this ViewModel, so the unchecked cast only holds when
     * this class is requested.
     */
    class Factory(
        private val domainRegistry: DomainRegistry,
        private val searchService: SearchSuggestService
    ) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return NewInstantSearchViewModel(domainRegistry, searchService) as T
        }
    }
}
