/*
 * Turns load requests into the news page's UI state and a stream of load events. The forceRefresh
 * and refresh methods send a force flag into a channel. The uiState flow reads that channel,
 * fetches contents from the repository and maps each result to Loading, Success or Error. The
 * fetch step also emits start and end events on loadEvents. The refreshIfNeeded and
 * onWebPageLoaded methods signal refreshFlow, and refreshIfNeeded may also queue a non-forced
 * reload.
 */
package jp.co.weltalin.android.yjtop.stream2.news

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import jp.co.weltalin.android.yjtop.domain.util.Clock
import jp.co.weltalin.android.yjtop.domain.bucket.NewsWebViewBucket
import jp.co.weltalin.android.yjtop.domain.model.WebContents
import jp.co.weltalin.android.yjtop.domain.repository.WebContentsRepository
import jp.co.weltalin.android.yjtop.home.event.LoadEvent
import jp.co.weltalin.android.yjtop.home.event.LoadEventMessage
import jp.co.weltalin.android.yjtop.home.event.LoadEventResult
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException

class NewsViewModel(
    private val repository: WebContentsRepository,
    private val bucketService: BucketService,
    private val clock: Clock = Clock()
) : ViewModel() {

    /**
     * The channel has no buffer, so a launched send waits until uiState's upstream is being
     * collected; true means a forced load.
     */
    private val loadRequests = Channel<Boolean>()

    /**
     * The upstream stays active for 5 seconds after the last subscriber leaves; each new
     * collection starts with Loading before any result arrives.
     */
    val uiState: StateFlow<NewsUiState> = loadRequests.receiveAsFlow()
        .map { loadWebContents(it) }
        .toUiState()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), NewsUiState.Loading)

    /**
     * With no replay or buffer, an emit with no collector is simply dropped.
     */
    private val refreshRequests = MutableSharedFlow<Unit>()
    val refreshFlow: SharedFlow<Unit> =
        refreshRequests.asSharedFlow()

    // Replays the latest load event to new observers.
    private val mutableLoadEvents: MutableSharedFlow<LoadEvent> =
        MutableSharedFlow(replay = 1)
    val loadEvents: SharedFlow<LoadEvent> =
        mutableLoadEvents

    fun forceRefresh() {
        viewModelScope.launch {
            loadRequests.send(true)
        }
    }

    fun refresh() {
        viewModelScope.launch {
            loadRequests.send(false)
        }
    }

    /**
     * Does nothing unless a page is already shown. The refresh signal always goes out first; the
     * reload is skipped while the TEST1 bucket is active and otherwise happens only when the
     * repository reports a non-valid cache.
     */
    fun refreshIfNeeded() {
        viewModelScope.launch {
            if (uiState.value !is NewsUiState.Success) {
                return@launch
            }
            refreshRequests.emit(Unit)
            if (bucketService.isActive(NewsWebViewBucket.TEST1)) {
                return@launch
            }
            if (repository.hasNonValidCache()) {
                loadRequests.send(false)
            }
        }
    }

    /**
     * After this call, a new observer gets no earlier event until the next load emits one.
     */
    fun resetLoadEvents() {
        mutableLoadEvents.resetReplayCache()
    }

    fun onWebPageLoaded() {
        viewModelScope.launch {
            refreshRequests.emit(Unit)
        }
    }

    /**
     * Every load emits a start message, then exactly one success, canceled or failure event. The
     * outcome is returned as a Result so a failed load does not end the uiState flow.
     */
    private suspend fun loadWebContents(force: Boolean): Result<WebContents> {
        mutableLoadEvents.emit(LoadEventMessage(LoadEvent.Type.STREAM_TOPICS))
        return runCatching {
            repository.getContents(force)
        }.onSuccess {
            mutableLoadEvents.emit(LoadEventResult.success(LoadEvent.Type.STREAM_TOPICS, true))
        }.onFailure {
            // A canceled load ends with a canceled event, any other failure with its failure.
            if (it is CancellationException) {
                mutableLoadEvents.emit(LoadEventResult.canceled(LoadEvent.Type.STREAM_TOPICS))
            } else {
                mutableLoadEvents.emit(LoadEventResult.failure(LoadEvent.Type.STREAM_TOPICS, it))
            }
        }
    }

    /**
     * Success is stamped with the clock's current time. An exception thrown upstream ends the flow
     * with a final Error.
     */
    private fun Flow<Result<WebContents>>.toUiState() = map {
        it.fold(
            onSuccess = { NewsUiState.Success(it.url, it.html, clock.now()) },
            onFailure = { NewsUiState.Error }
        )
    }.onStart { emit(NewsUiState.Loading) }
        .catch { emit(NewsUiState.Error) }

    companion object {
        fun createFactory(
            repository: WebContentsRepository,
            bucketService: BucketService
        ): ViewModelProvider.Factory = Factory(repository, bucketService)

        private class Factory(
            private val repository: WebContentsRepository,
            private val bucketService: BucketService
        ) : ViewModelProvider.Factory {

            // Ignores modelClass and always builds a NewsViewModel with the default Clock.
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST") return NewsViewModel(repository, bucketService) as T
            }
        }
    }
}
