/*
 * Keeps the state of a list of unit-link items, where they came from and whether the panel is
 * visible, and turns user and load actions into one-shot events. loadItems fetches items through
 * an Rx Single on the io scheduler and delivers them on the main scheduler to setItemList.
 * setItemList writes the new items into the state flow and then recomputes the canShow flag, which
 * gates notifyShow. Visibility changes go only through setShouldVisible, and the subscriptions
 * held in disposables are disposed in onCleared.
 */
package jp.co.weltalin.android.yjtop.search.unitlink

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import jp.co.weltalin.android.yjtop.application.search.SearchService
import jp.co.weltalin.android.yjtop.domain.bucket.SearchUnitLinkBrowserBucket
import jp.co.weltalin.android.yjtop.domain.model.SearchUnitLinkItemList
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import io.reactivex.SingleObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import jp.co.weltalin.android.yjtop.AppSchedulers

class SearchUnitLinkViewModel(
    bucketService: BucketService,
    private val searchService: SearchService
) : ViewModel() {

    /**
     * Written only by updateVisibility. notifyShow emits nothing while it is false.
     */
    private var canShow = false

    /**
     * Holds the subscriptions made by loadItems, so clearing it in onCleared disposes any load
     * still running.
     */
    private val disposables = CompositeDisposable()

    /**
     * The bucket is looked up by the experiment id of the enum constants. It is null when the service
     * returns another type, and then browser-sourced items can never be shown.
     */
    private val bucket = bucketService.findBucket(SearchUnitLinkBrowserBucket.values().first().experimentId)
            as? SearchUnitLinkBrowserBucket

    private val mutableState = MutableStateFlow(SearchUnitLinkState.initial())
    val state: StateFlow<SearchUnitLinkState> = mutableState.asStateFlow()

    private val mutableItemListChanged = MutableSharedFlow<Unit>()
    private val itemListChanged: SharedFlow<Unit> = mutableItemListChanged.asSharedFlow()

    /**
     * Created with no replay and no buffer, so an emit made while nothing is collecting is
     * dropped, not kept for a later collector.
     */
    val mutableCloseEvents = MutableSharedFlow<Unit>()
    val closeEvents: SharedFlow<Unit> = mutableCloseEvents.asSharedFlow()

    val mutableShowEvents = MutableSharedFlow<Unit>()
    val showEvents: SharedFlow<Unit> = mutableShowEvents.asSharedFlow()

    private val mutableItemClicks = MutableSharedFlow<Pair<Int, SearchUnitLinkItem>>()
    val itemClicks: SharedFlow<Pair<Int, SearchUnitLinkItem>> = mutableItemClicks

    /**
     * Hides the panel first. The empty list then leaves canShow false once setItemList recomputes
     * it.
     */
    fun clear() {
        setShouldVisible(false)
        setItemList(emptyList(), false)
    }

    /**
     * Failed loads are ignored, so the current state and items stay unchanged.
     */
    fun loadItems(contentId: String, isFromBrowser: Boolean) {
        searchService
            .searchUnitLinkItems(contentId, isFromBrowser)
            .subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.main())
            .subscribe(object : SingleObserver<SearchUnitLinkItemList> {
                override fun onSuccess(itemList: SearchUnitLinkItemList) {
                    setItemList(SearchUnitLinkItem.fromList(itemList), isFromBrowser)
                }

                override fun onSubscribe(disposable: Disposable) {
                    disposables.add(disposable)
                }

                override fun onError(throwable: Throwable) {
                    // Nop.
                }
            })
    }

    fun notifyClose() {
        // A close event is sent only while the state says the panel is visible.
        if (!state.value.isVisible) return
        viewModelScope.launch { mutableCloseEvents.emit(Unit) }
    }

    fun notifyShow() {
        // A show event needs the panel hidden and canShow true, so it waits on a list that
        // qualifies.
        if (state.value.isVisible || !canShow) return
        viewModelScope.launch { mutableShowEvents.emit(Unit) }
    }

    fun onItemClick(itemIndex: Int, item: SearchUnitLinkItem) {
        viewModelScope.launch { mutableItemClicks.emit(itemIndex to item) }
    }

    fun setItemList(itemList: List<SearchUnitLinkItem>,
                    isFromBrowser: Boolean) {
        viewModelScope.launch {
            // The state must be updated before updateVisibility, because that method reads items
            // and isFromBrowser from state.value.
            mutableState.update { it.copy(items = itemList, isFromBrowser = isFromBrowser) }
            updateVisibility(true)
            mutableItemListChanged.emit(Unit)
        }
    }

    fun updateVisibility(enable: Boolean) {
        if (!enable) setShouldVisible(false)
        // For example, three items with isFromBrowser true and a bucket of null give false. The
        // same items with isFromBrowser false give true.
        canShow = enable &&
                state.value.items.isNotEmpty() &&
                (!state.value.isFromBrowser || bucket == SearchUnitLinkBrowserBucket.TEST)
    }

    fun setShouldVisible(value: Boolean) {
        // The copy is taken from state.value when the coroutine runs, so only isVisible changes
        // and the other fields are kept as they are.
        viewModelScope.launch { mutableState.emit(state.value.copy(isVisible = value)) }
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    companion object

    /**
     * Builds the view model from the two services whatever modelClass asks for, so the unchecked
     * cast holds only when it is requested for SearchUnitLinkViewModel.
     */
    class ViewModelFactory(
        private val bucketService: BucketService,
        private val searchService: SearchService
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return SearchUnitLinkViewModel(bucketService, searchService) as T
        }
    }
}
