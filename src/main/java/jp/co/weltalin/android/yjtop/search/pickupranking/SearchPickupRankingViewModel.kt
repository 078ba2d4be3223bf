/*
 * Fetches a pickup ranking off the main thread, turns its titles into indexed item models and
 * publishes them with a formatted update time through a state flow. Ranking refreshes and item
 * clicks are announced through shared flows. Visibility is recomputed only in shouldVisible, from
 * the requested value, the stored item list and the keyboard flag, so changing the keyboard flag
 * alone leaves visibility as it was. Rx subscriptions from fetching are held until
 * disposeSubscriptions clears them.
 */
package jp.co.weltalin.android.yjtop.search.pickupranking

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.application.search.PickupRankingService
import jp.co.weltalin.android.yjtop.application.search.SearchService
import jp.co.weltalin.android.yjtop.domain.analysis.ErrorLogger
import jp.co.weltalin.android.yjtop.domain.util.DateRequest
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SearchPickupRankingViewModel(
    private val pickupRankingService: PickupRankingService,
    private val searchService: SearchService
) : ViewModel() {

    val mutableState = MutableStateFlow(SearchPickupRankingState.initial())
    val state: StateFlow<SearchPickupRankingState> = mutableState.asStateFlow()

    /**
     * With no replay or buffer, an emission made while nothing is collecting is dropped.
     */
    val mutableRankingUpdated = MutableSharedFlow<Unit>()
    val rankingUpdated: SharedFlow<Unit> = mutableRankingUpdated.asSharedFlow()

    val mutableItemClick = MutableSharedFlow<SearchPickupRankingItemModel>()
    val itemClick: SharedFlow<SearchPickupRankingItemModel> = mutableItemClick.asSharedFlow()

    private val disposables = CompositeDisposable()
    fun onClickItem(clickedItem: SearchPickupRankingItemModel) {
        // Stamps the history entry with the current time before the click is re-emitted to
        // collectors.
        searchService
            .addHistory(clickedItem.keyword, DateRequest(Calendar.getInstance().time))
            .subscribeOn(AppSchedulers.io())
            .subscribe()

        viewModelScope.launch {
            mutableItemClick.emit(clickedItem)
        }
    }

    fun setPickupRanking(itemList: List<SearchPickupRankingItemModel>, lastUpdateTime: String) {
        viewModelScope.launch {
            // A timestamp that cannot be parsed hides the ranking and leaves the previous items
            // and time in the state.
            val updateTime = formatUpdateTime(lastUpdateTime) ?: run {
                shouldVisible(false)
                return@launch
            }

            // The arguments are positional, so they bind to the first two constructor parameters
            // of the state.
            mutableState.update { it.copy(updateTime, itemList) }
            mutableRankingUpdated.emit(Unit)
            shouldVisible(true)
        }
    }

    fun shouldVisible(value: Boolean) {
        viewModelScope.launch {
            mutableState.update {
                // The result is false whenever the stored list is empty or the keyboard is hidden,
                // whatever value is passed.
                it.copy(isVisible = value && state.value.itemList.isNotEmpty() && state.value.isKeyboardVisible)
            }
        }
    }

    fun updateIsVisibleKeyBoard(value: Boolean) {
        viewModelScope.launch {
            mutableState.update { it.copy(isKeyboardVisible = value) }
        }
    }

    fun disposeSubscriptions() {
        disposables.clear()
    }

    fun fetchSearchPickupRanking() {
        // Each title becomes an item whose index is its list position and whose click handler is
        // onClickItem.
        pickupRankingService.getRanking()
            .subscribeOn(AppSchedulers.io())
            .map { pickupRanking ->
                pickupRanking.titles.mapIndexed { index, displayValue ->
                    SearchPickupRankingItemModel(index, displayValue, ::onClickItem)
                } to pickupRanking.lastUpdateTime
            }
            .observeOn(AppSchedulers.mainThread())
            .subscribe(
                { (itemList, lastUpdateTime) ->
                    setPickupRanking(itemList, lastUpdateTime)
                },
                {
                    // On failure the error is logged and the ranking is hidden, while the stored
                    // items are left unchanged.
                    ErrorLogger.log(it)
                    shouldVisible(false)
                }
            )
            .addTo(disposables)
    }

    // 解析できない場合は null を返す
    fun formatUpdateTime(lastUpdateTime: String): String? {
        // Expects an RFC 1123 style timestamp with English day and month names. The output is the
        // hour without a leading zero plus minutes, so 09:05 becomes "9:05", in the default time
        // zone because neither format sets one.
        val dateFormat = SimpleDateFormat(
            "EEE, dd MMM yyyy HH:mm:ss Z",
            Locale.US
        )
        val outputDateFormat = SimpleDateFormat("H:mm", Locale.JAPAN)

        val updateDate = runCatching { dateFormat.parse(lastUpdateTime) }.getOrNull()
        return updateDate?.let(outputDateFormat::format)
    }

    class Factory(
        private val pickupRankingService: PickupRankingService,
        private val searchService: SearchService
    ) : ViewModelProvider.Factory {
        /**
         * Builds this view model for any requested class, so it is only correct when asked for
         * this type.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return SearchPickupRankingViewModel(pickupRankingService, searchService) as T
        }
    }

    companion object
}
