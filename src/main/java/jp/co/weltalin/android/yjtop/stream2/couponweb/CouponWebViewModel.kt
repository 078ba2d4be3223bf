/*
 * Turns refresh requests into the UI state of a coupon web page, plus a stream of load-progress
 * events. The refresh methods push a Boolean into a channel. uiState consumes each value, calls
 * loadContents with it, and maps the repository result to a Loaded or Error state. Each load also
 * publishes a start message and then a success, canceled or failure event. Nothing loads until
 * refresh or forceRefresh is called, so subscribers first see only LoadingState.
 */
package jp.co.weltalin.android.yjtop.stream2.couponweb

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import jp.co.weltalin.android.yjtop.domain.model.WebContents
import jp.co.weltalin.android.yjtop.domain.repository.WebContentsRepository
import jp.co.weltalin.android.yjtop.home.event.LoadEvent
import jp.co.weltalin.android.yjtop.home.event.LoadEventMessage
import jp.co.weltalin.android.yjtop.home.event.LoadEventResult
import kotlinx.coroutines.CancellationException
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
import jp.co.weltalin.android.yjtop.domain.util.Clock

class CouponWebViewModel internal constructor(
    private val repository: WebContentsRepository,
    private val clock: Clock = Clock(),
) : ViewModel() {

    /**
     * This is a rendezvous channel: each send suspends until the uiState collector takes the
     * value, so a request sent while nobody collects waits in its launched coroutine.
     */
    private val refreshChannel = Channel<Boolean>()

    /**
     * Each received value triggers one loadContents call. The upstream stays active for 5 seconds
     * after the last subscriber leaves.
     */
    val uiState: StateFlow<CouponWebUiState> =
        refreshChannel.receiveAsFlow()
            .map { refresh ->
                loadContents(refresh)
            }.asUiState()
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(5_000),
                initialValue = CouponWebUiState.LoadingState,
            )

    private val refreshRequests = MutableSharedFlow<Unit>()
    val refreshRequestEvents: SharedFlow<Unit> = refreshRequests.asSharedFlow()

    /**
     * A replay of one lets a late subscriber still see the latest load event until resetLoadEvents
     * clears it.
     */
    private val loadEvents = MutableSharedFlow<LoadEvent>(replay = 1)
    val loadEventEvents: SharedFlow<LoadEvent> = loadEvents

    private fun Flow<Result<WebContents>>.asUiState(): Flow<CouponWebUiState> =
        map {
            it.fold(
                onSuccess = {
                    CouponWebUiState.LoadedState(
                        url = it.url,
                        html = it.html,
                        updateTimeText = clock.now(),
                    )
                },
                onFailure = {
                    CouponWebUiState.ErrorState
                }
            )
        }.onStart {
            // This is emitted once, when collection starts, not before each later refresh.
            emit(CouponWebUiState.LoadingState)
        }.catch {
            // Repository exceptions are already wrapped by runCatching in loadContents, so this
            // only sees exceptions thrown elsewhere in the flow.
            emit(CouponWebUiState.ErrorState)
        }

    private suspend fun loadContents(refresh: Boolean): Result<WebContents> {
        loadEvents.emit(LoadEventMessage(LoadEvent.Type.STREAM_COUPON))
        return runCatching {
            repository.getContents(refresh)
        }.also { result ->
            result.onSuccess {
                loadEvents.emit(LoadEventResult.success(LoadEvent.Type.STREAM_COUPON, true))
            }
            // runCatching also captures CancellationException, so a cancelled load is reported as
            // canceled rather than as a failure.
            result.exceptionOrNull()?.let {
                if (it is CancellationException) {
                    loadEvents.emit(LoadEventResult.canceled(LoadEvent.Type.STREAM_COUPON))
                } else {
                    loadEvents.emit(LoadEventResult.failure(LoadEvent.Type.STREAM_COUPON, it))
                }
            }
        }
    }

    /**
     * The true flag reaches repository.getContents; refresh below sends false.
     */
    fun forceRefresh() {
        viewModelScope.launch { refreshChannel.send(true) }
    }

    fun refresh() {
        viewModelScope.launch { refreshChannel.send(false) }
    }

    fun refreshIfNeeded() {
        viewModelScope.launch {
            // Only while content is shown: notify, then reload if the cache is no longer valid.
            if (uiState.value !is CouponWebUiState.LoadedState) return@launch
            refreshRequests.emit(Unit)

            // For example, with content shown and a non-valid cache, the view first gets a refresh
            // request and then a load with refresh set to false runs.
            if (repository.hasNonValidCache()) {
                refreshChannel.send(false)
            }
        }
    }

    fun resetLoadEvents() {
        loadEvents.resetReplayCache()
    }

    fun onWebPageLoaded() {
        viewModelScope.launch {
            refreshRequests.emit(Unit)
        }
    }

    companion object {
        /**
         * No clock is passed here, so the default Clock() is used.
         */
        fun createFactory(
            repository: WebContentsRepository,
        ) = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return CouponWebViewModel(repository) as T
            }
        }
    }
}
