/*
 * Drives the follow screen's state and one-shot events. Every reload goes through createUiState,
 * which builds a Refreshing snapshot holding the current prefecture code, login cookie and text
 * zoom. refreshIfNeeded compares that snapshot and the content state against live values to decide
 * whether to rebuild it. trackPageLoad watches for a timeout until markLoadedAndStartViewable
 * switches the content to Loaded. Viewable Start and Stop events are emitted only while content is
 * Loaded, so stopViewable has to run before a refresh moves the state away from Loaded.
 */
package jp.co.weltalin.android.yjtop.follow

import jp.co.weltalin.android.yjtop.domain.repository.preference2.FollowStreamPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.SettingPreferenceRepository
import jp.co.weltalin.android.yjtop.browser.BrowserNavigation
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import jp.co.weltalin.android.yjtop.common.ui.ConnectionState
import jp.co.weltalin.android.yjtop.common.ui.GetErrorUiStateUseCase
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.scheme.LaunchFrom
import jp.co.weltalin.android.yjtop.follow.compose.FollowLoggerStateHolder
import jp.co.weltalin.android.yjtop.servicelogger.screen.follow.FollowScreenLogger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await

/**
 * ioDispatcher is a parameter so the coroutines launched by refresh and trackPageLoad can run on
 * another dispatcher; the factory always leaves the default.
 */
internal class FollowViewModel(
    private val followLoggerStateHolder: FollowLoggerStateHolder,
    private val loginService: LoginService,
    private val followStreamPreferenceRepository: FollowStreamPreferenceRepository,
    private val getFollowUiEventUseCase: GetFollowUiEventUseCase,
    private val getErrorUiStateUseCase: GetErrorUiStateUseCase,
    private val getTimeOutUseCase: GetTimeOutUseCase,
    private val settingPreferenceRepository: SettingPreferenceRepository,
    private val screenSizeService: ScreenSizeService,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ViewModel() {

    internal class ViewModelFactory(
        private val followServiceLoggerStateHolder: FollowLoggerStateHolder,
        private val loginService: LoginService,
        private val followStreamPreferenceRepository: FollowStreamPreferenceRepository,
        private val getFollowUiEventUseCase: GetFollowUiEventUseCase,
        private val getErrorUiStateUseCase: GetErrorUiStateUseCase,
        private val getTimeOutUseCase: GetTimeOutUseCase,
        private val settingPreferenceRepository: SettingPreferenceRepository,
        private val screenSizeService: ScreenSizeService,
    ) : ViewModelProvider.Factory {
        /**
         * modelClass is ignored, so the unchecked cast holds only when this factory is asked for a
         * FollowViewModel.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return FollowViewModel(
                followServiceLoggerStateHolder,
                loginService,
                followStreamPreferenceRepository,
                getFollowUiEventUseCase,
                getErrorUiStateUseCase,
                getTimeOutUseCase,
                settingPreferenceRepository,
                screenSizeService
            ) as T
        }
    }

    /**
     * Holds the current timeout watcher so a new page load, a finished load or clearing can cancel
     * it.
     */
    private var pageLoadJob: Job? = null

    /**
     * Updated only through compareAndSet retry loops, which reread the current value until no
     * other writer has changed it in between.
     */
    val mutableUiState = MutableStateFlow(createUiState())
    val uiState: StateFlow<FollowUiState> = mutableUiState.asStateFlow()

    /**
     * With no replay or buffer, emit suspends until current collectors take the event, and an
     * event emitted with no collector is dropped.
     */
    val mutableUiEvents = MutableSharedFlow<FollowEvent>()
    val uiEvents: SharedFlow<FollowEvent> = mutableUiEvents.asSharedFlow()

    val mutableViewableEvents = MutableSharedFlow<FollowViewableEvent>()
    val viewableEvents: SharedFlow<FollowViewableEvent> = mutableViewableEvents.asSharedFlow()
    /**
     * Keeps the last viewable event, or null before any has been emitted, so stopViewable can skip
     * a Stop when nothing was started or the last event was already Stop.
     */
    private val viewableState: StateFlow<FollowViewableEvent?> = mutableViewableEvents.stateIn(
        scope = viewModelScope, started = SharingStarted.Eagerly, initialValue = null
    )

    val screenLogger: FollowScreenLogger
        get() = followLoggerStateHolder.screenLogger()

    fun navigateBrowser(url: String) {
        viewModelScope.launch {
            val event = FollowEvent.NavigateBrowser(BrowserNavigation.UrlSchemeUnsupported(url))

            mutableUiEvents.emit(event)
        }
    }

    fun onStart() {
        followLoggerStateHolder.start()
    }

    fun onStop() {
        followLoggerStateHolder.stop()
    }

    /**
     * Reloads only when the login service handled the result and the user is not logged in
     * afterwards.
     */
    fun onActivityResult(returnRequestCode: Int, vararg requestCodes: Int) {
        if (loginService.handleActivityResult(returnRequestCode, *requestCodes) && !loginService.isLoggedIn) {
            refresh()
        }
    }

    fun onPullRefresh() {
        // Called while content may still be Loaded; once the state below becomes Refreshing,
        // stopViewable would return early.
        stopViewable()

        // The new state does not depend on the current one, so this loop simply replaces it with a
        // fresh Refreshing(true) snapshot.
        do {
            val current = mutableUiState.value
        } while (!mutableUiState.compareAndSet(current, createUiState(isPullRefresh = true)))
    }

    fun refresh() {
        stopViewable()

        viewModelScope.launch(ioDispatcher) {
            if (loginService.isLoggedIn) {
                // Waits for the cookie session refresh so the createUiState call below records the
                // updated cookie; otherwise isCookieChanged could trigger another reload at once.
                loginService.refreshCookieSession(false).await()
            }

            do {
                val current = mutableUiState.value
            } while (!mutableUiState.compareAndSet(current, createUiState()))
        }
    }

    /**
     * Refreshを処理したらtrueを返す
     *
     * @return Refreshを処理したらtrue
     */
    fun refreshIfNeeded(): Boolean {
        // Checks run left to right and stop at the first true one, so the follow-stream refresh
        // flag is cleared only when the content is not an error.
        return if (isError() || consumeFollowStreamRefresh() || isLocationChanged() || isCookieChanged() || isIdle()) {
            refresh()

            true
        } else {
            false
        }
    }

    /**
     * Starts viewable tracking only when no reload was started; after a reload content is
     * Refreshing and startViewable would return early anyway.
     */
    fun reloadOrStartViewable() {
        if (!refreshIfNeeded()) {
            startViewable()
        }
    }

    fun scrollToTop() {
        viewModelScope.launch {
            val event = FollowEvent.ScrollToTop

            mutableUiEvents.emit(event)
        }
    }

    fun onScrollStart() {
        followLoggerStateHolder.scrollStart()
    }

    fun onScrollEnd() {
        followLoggerStateHolder.scrollEnd()
    }

    fun onTabSelected() {
        followLoggerStateHolder.tabSelected()
    }

    fun onTabUnselected() {
        followLoggerStateHolder.tabUnselected()
    }

    /**
     * @param isConnected Network is connected
     */
    fun onConnectionChanged(isConnected: Boolean) {
        // Both branches replace the content with an Error built from the mapped state, so even a
        // Connected state leaves the content as an error.
        val serviceState = if (!isConnected) {
            ConnectionState.Disconnected
        } else {
            ConnectionState.Connected
        }
        do {
            val current = mutableUiState.value
            val next = current.copy(
                content = FollowContentState.Error(getErrorUiStateUseCase.execute(serviceState))
            )
        } while (!mutableUiState.compareAndSet(current, next))
    }

    /**
     * Idle content makes isIdle, and therefore the next refreshIfNeeded, return true.
     */
    fun resetContent() {
        do {
            val current = mutableUiState.value
            val next = current.copy(
                content = FollowContentState.Idle
            )
        } while (!mutableUiState.compareAndSet(current, next))
    }

    fun startViewable() {
        // Unlike stopViewable, this does not check the last event, so repeated calls can emit
        // several Start events in a row.
        if (uiState.value.content != FollowContentState.Loaded) {
            return
        }

        viewModelScope.launch {
            mutableViewableEvents.emit(FollowViewableEvent.Start)
        }
    }

    fun stopViewable() {
        if (uiState.value.content != FollowContentState.Loaded) {
            return
        }

        if (viewableState.value != null && viewableState.value !is FollowViewableEvent.Stop) {
            viewModelScope.launch {
                mutableViewableEvents.emit(FollowViewableEvent.Stop)
            }
        }
    }

    fun trackPageLoad() {
        pageLoadJob?.cancel()
        // Launched on ioDispatcher, so the timeout flow is collected off the main thread and its
        // updates go through the retry loop below.
        pageLoadJob = viewModelScope.launch(ioDispatcher) {
            getTimeOutUseCase().collect { isTimedOut ->
                // A timeout while still refreshing turns the content into an error
                if (isTimedOut && isRefreshing()) {
                    do {
                        val current = mutableUiState.value
                        val next = current.copy(
                            content = FollowContentState.Error(
                                getErrorUiStateUseCase.execute(ConnectionState.Timeout)
                            )
                        )
                    } while (!mutableUiState.compareAndSet(current, next))
                }
            }
        }
    }

    fun markLoadedAndStartViewable() {
        // Cancels the timeout watcher first so a later timeout cannot replace Loaded with an
        // error.
        pageLoadJob?.cancel()

        do {
            val value = mutableUiState.value
            val next = value.copy(content = FollowContentState.Loaded)
        } while (!mutableUiState.compareAndSet(value, next))
        // Runs after the state is Loaded, since startViewable returns early for any other content.
        startViewable()
    }

    override fun onCleared() {
        super.onCleared()

        pageLoadJob?.cancel()
    }

    fun handleOverrideUrl(url: String, launch: LaunchFrom) {
        // When the use case returns null for the URL, no event is emitted.
        getFollowUiEventUseCase(url, launch)?.also { event ->
            viewModelScope.launch {
                mutableUiEvents.emit(event)
            }
        }
    }

    private fun isError(): Boolean {
        return uiState.value.content is FollowContentState.Error
    }

    private fun consumeFollowStreamRefresh(): Boolean {
        return if (followStreamPreferenceRepository.isFollowStreamRefreshNeeded()) {
            // Clears the stored flag once it has been read, so a single request causes only one
            // reload.
            followStreamPreferenceRepository.setFollowStreamRefreshNeeded(false)

            return true
        } else false
    }

    private fun isRefreshing(): Boolean {
        return uiState.value.content is FollowContentState.Refreshing
    }

    private fun isLocationChanged(): Boolean {
        // Builds a new LocationService on each call and compares its prefecture code with the one
        // saved when the state was created.
        return uiState.value.location != LocationService(DomainRegistry.getInstance()).prefectureCode2
    }

    private fun isCookieChanged(): Boolean {
        // The cookie saved by createUiState is compared with the cookie manager's current value;
        // any difference, including logging in or out, counts as a change.
        return uiState.value.nCookie != loginService.getCookieManager().cookie
    }

    private fun isIdle(): Boolean {
        return uiState.value.content is FollowContentState.Idle
    }

    /**
     * textZoom is the font scale times 100, truncated by toInt; a scale of 1.25 gives 125.
     */
    private fun createUiState(isPullRefresh: Boolean = false) = FollowUiState(
        content = FollowContentState.Refreshing(isPullRefresh),
        location = LocationService(DomainRegistry.getInstance()).prefectureCode2,
        nCookie = loginService.getCookieManager().cookie,
        textZoom = (
            settingPreferenceRepository.getFontSizeType().getScale(screenSizeService.isTablet) * 100
        ).toInt()
    )

    internal fun attach(context: Context) {
        followLoggerStateHolder.attach(context)
    }
}
