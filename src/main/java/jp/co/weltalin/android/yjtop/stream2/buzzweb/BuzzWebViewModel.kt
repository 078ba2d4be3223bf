/*
 * Loads web contents from WebContentsRepository and exposes them as a UI state flow, along with
 * streams of load-progress events and page-loaded signals. Refresh requests pass through a
 * channel, and each sent Boolean chooses whether the repository is forced to refresh. Each Result
 * is mapped to Loaded or Error and held in uiState. Nothing loads until a request is sent while
 * uiState has a collector.
 */
package jp.co.weltalin.android.yjtop.stream2.buzzweb

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import jp.co.weltalin.android.yjtop.domain.util.Clock
import jp.co.weltalin.android.yjtop.domain.model.WebContents
import jp.co.weltalin.android.yjtop.domain.repository.WebContentsRepository
import jp.co.weltalin.android.yjtop.home.event.LoadEvent
import jp.co.weltalin.android.yjtop.home.event.LoadEventMessage
import jp.co.weltalin.android.yjtop.home.event.LoadEventResult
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
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class BuzzWebViewModel(private val repository: WebContentsRepository, private val clock: Clock = Clock()) : ViewModel() {

    companion object {

        fun createViewModelFactory(repository: WebContentsRepository): ViewModelProvider.Factory = ViewModelFactory(repository)

        private class ViewModelFactory(
            private val repository: WebContentsRepository
        ) : ViewModelProvider.Factory {
            // Ignores modelClass and always builds BuzzWebViewModel with the default Clock.
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return BuzzWebViewModel(repository) as T
            }
        }
    }

    /**
     * Loaded is stamped with clock.now() when the result is mapped. Loading is emitted once each
     * time the upstream starts, not once per refresh.
     */
    private fun Flow<Result<WebContents>>.asUiState(): Flow<BuzzWebUiState> {
        return this
            .map {
                it.fold(
                    onSuccess = { contents -> BuzzWebUiState.Loaded(contents.url, contents.html, clock.now()) },
                    onFailure = { BuzzWebUiState.Error })
            }
            .onStart { emit(BuzzWebUiState.Loading) }
            .catch { emit(BuzzWebUiState.Error) }
    }

    /**
     * A rendezvous channel, so send suspends until the uiState pipeline receives the value. The
     * send calls therefore run inside launched coroutines.
     */
    private val refreshChannel = Channel<Boolean>()

    /**
     * The initial value is Loading. With WhileSubscribed(5000), the upstream stops five seconds
     * after the last collector leaves, and a later collector restarts it, which emits Loading
     * again.
     */
    val uiState: StateFlow<BuzzWebUiState> = refreshChannel.receiveAsFlow()
        .map { contents(it) }
        .asUiState()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), BuzzWebUiState.Loading)

    // Reports the start, then the success or failure, and finally a canceled event if the load was canceled.
    private suspend fun contents(forceRefresh: Boolean): Result<WebContents> {
        mutableLoadEvents.emit(LoadEventMessage(LoadEvent.Type.STREAM_BUZZ))
        // runCatching also catches CancellationException, so a canceled load returns a failure
        // Result, which asUiState turns into Error.
        val result = runCatching {
            repository.getContents(forceRefresh)
        }
        if (result.isSuccess) {
            mutableLoadEvents.emit(LoadEventResult.success(LoadEvent.Type.STREAM_BUZZ, true))
        }
        result.exceptionOrNull()?.let { error ->
            mutableLoadEvents.emit(LoadEventResult.failure(LoadEvent.Type.STREAM_BUZZ, error))
            if (error is CancellationException) {
                mutableLoadEvents.emit(LoadEventResult.canceled(LoadEvent.Type.STREAM_BUZZ))
            }
        }
        return result
    }

    private val pageLoaded = MutableSharedFlow<Unit>()

    val pageLoadedEvents: SharedFlow<Unit> = pageLoaded.asSharedFlow()

    fun forceRefresh() {
        viewModelScope.launch {
            refreshChannel.send(true)
        }
    }

    fun refresh() {
        viewModelScope.launch {
            refreshChannel.send(false)
        }
    }

    /**
     * Acts only on an already loaded page. It signals pageLoaded first, then sends a non-forced
     * refresh only when the repository reports its cache is not valid.
     */
    fun refreshIfNeeded() {
        viewModelScope.launch {
            if (uiState.value is BuzzWebUiState.Loaded) {
                pageLoaded.emit(Unit)
                if (repository.hasNonValidCache()) {
                    refreshChannel.send(false)
                }
            }
        }
    }

    /**
     * uiState's upstream runs only once collected, after construction, so this is initialized
     * before contents() emits. The single replayed event after each load is that load's last event.
     */
    private val mutableLoadEvents: MutableSharedFlow<LoadEvent> = MutableSharedFlow(replay = 1)

    val loadEvents: SharedFlow<LoadEvent> = mutableLoadEvents

    /**
     * Clears the replayed last event, so new collectors of loadEvents do not receive a result from
     * an earlier load.
     */
    fun resetLoadEventsCache() {
        mutableLoadEvents.resetReplayCache()
    }

    /**
     * pageLoaded has no replay or buffer, so this signal is lost if nothing is collecting
     * pageLoadedEvents.
     */
    fun webPageLoaded() {
        viewModelScope.launch {
            pageLoaded.emit(Unit)
        }
    }
}
