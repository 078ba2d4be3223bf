/*
 * Loads a promotional balloon, publishes it as UI state and turns taps on it into one-shot
 * navigation events. refresh asks the use case for a balloon, logs its views and emits it in a new
 * state. Tapping the balloon logs a click and then resolves the URL into either a stream tab
 * category or the plain URL. Both the tap and the close button then mark the balloon closed in
 * preferences and put the state back to its default. The click logs read the balloon from the
 * current state, so they must run before that reset.
 */
package jp.co.weltalin.android.yjtop.browser.w2a

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.application.stream.StreamTabsService
import jp.co.weltalin.android.yjtop.domain.browser.w2a.GetW2APromoBalloonUseCase
import jp.co.weltalin.android.yjtop.domain.model.W2APromoBalloon
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import jp.co.weltalin.android.yjtop.domain.repository.preference2.BrowserPreferenceRepository
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.screen.browser.ServiceLogs
import jp.co.weltalin.android.yjtop.stream2.StreamTabMapper
import jp.co.weltalin.android.yjtop.stream2.UrlMatcher

class W2AEstablishViewModel(
    private val promoBalloonUseCase: GetW2APromoBalloonUseCase,
    private val browserPreferenceRepository: BrowserPreferenceRepository,
    private val serviceLogger: ServiceLogger<ServiceLogs>,
    private val streamTabsService: StreamTabsService
) : ViewModel() {

    companion object Factory {
        fun createFactory(
            useCase: GetW2APromoBalloonUseCase,
            browserPreferenceRepository: BrowserPreferenceRepository,
            serviceLogger: ServiceLogger<ServiceLogs>,
            streamTabsService: StreamTabsService
        ): ViewModelProvider.Factory {
            return ViewModelFactory(useCase, browserPreferenceRepository, serviceLogger, streamTabsService)
        }

        private class ViewModelFactory(
            private val useCase: GetW2APromoBalloonUseCase,
            private val browserPreferenceRepository: BrowserPreferenceRepository,
            private val serviceLogger: ServiceLogger<ServiceLogs>,
            private val streamTabsService: StreamTabsService
        ) : ViewModelProvider.Factory {
            /**
             * Whatever class is requested, this builds a W2AEstablishViewModel from the stored
             * dependencies and casts it to T.
             */
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return W2AEstablishViewModel(
                    useCase, browserPreferenceRepository, serviceLogger, streamTabsService
                ) as T
            }
        }
    }

    /**
     * Starts at the default state, and closeBalloon later puts it back to that same default.
     */
    private val balloonState = MutableStateFlow(W2AEstablishState())
    /**
     * This flow has no replay, so an event emitted while nothing is collecting is dropped and not
     * delivered later.
     */
    private val eventFlow = MutableSharedFlow<W2AEstablishEvent>()

    private fun closeBalloon() {
        // The closed flag is written at once, while the state reset happens later in a coroutine.
        browserPreferenceRepository.markBalloonClosed()
        viewModelScope.launch {
            balloonState.emit(
                W2AEstablishState()
            )
        }
    }

    fun onClickBalloon(url: String) {
        // This logs before closeBalloon runs, so it still sees the shown balloon; if the balloon
        // is null, nothing is logged.
        balloonState.value.balloon.sendClickLog(ServiceLogs.BalloonClicks::promotion)
        handleSchemeNavigation(url)
        closeBalloon()
    }

    // Opens a matching stream tab category when the URL maps to one, otherwise the URL itself
    private fun handleSchemeNavigation(url: String) {
        viewModelScope.launch {
            // OpenCategory is emitted only if the matcher selects the tab bar, the default tabs
            // have a tab for the URL and a category is present; in every other case control falls
            // through to OpenUrl.
            if (UrlMatcher(url).isTabbarSelect()) {
                StreamTabMapper.defaultTabs().let { defaultTabs ->
                    val editInfo = streamTabsService.getTabEditInfoWithCoroutine(url, defaultTabs)
                    val category3 = editInfo.category
                    if (editInfo.hasTab && category3 != null) {
                        eventFlow.emit(W2AEstablishEvent.OpenCategory(category3))
                        // Returning here keeps OpenUrl from also being emitted.
                        return@launch
                    }
                }
            }
            eventFlow.emit(W2AEstablishEvent.OpenUrl(url))
        }
    }

    fun onClickClose() {
        balloonState.value.balloon.sendClickLog(ServiceLogs.BalloonClicks::close)
        closeBalloon()
    }

    /**
     * The body is a function reference such as BalloonClicks::promotion; it is called with the
     * module's balloonClicks as receiver, followed by the balloon's ids.
     */
    private fun W2APromoBalloon?.sendClickLog(body: (ServiceLogs.BalloonClicks, Int, Int, Int, String) -> ClickLog) {
        if (this != null) {
            serviceLogger.logClick(
                body(
                    serviceLogger.getModule().balloonClicks, offerId, scenarioId, aggregateId, positionId
                )
            )
        }
    }

    /**
     * Each non-null balloon produces two log entries, an impression and then a view, with the same
     * four ids.
     */
    private fun W2APromoBalloon?.sendView() {
        if (this != null) {
            serviceLogger.logView(
                serviceLogger.getModule().balloonViews.impression(
                    offerId, scenarioId, aggregateId, positionId
                )
            )
            serviceLogger.logView(
                serviceLogger.getModule().balloonViews.view(
                    offerId, scenarioId, aggregateId, positionId
                )
            )
        }
    }

    val state: StateFlow<W2AEstablishState> = balloonState.asStateFlow()

    val events: SharedFlow<W2AEstablishEvent> = eventFlow.asSharedFlow()

    fun refresh() {
        viewModelScope.launch {
            val balloon = promoBalloonUseCase()

            W2AEstablishState(balloon).also {
                // Views are logged before the state is emitted, so every refresh that returns a
                // balloon logs again, even if the balloon is the same.
                it.balloon.sendView()
                balloonState.emit(it)
            }
        }
    }
}
