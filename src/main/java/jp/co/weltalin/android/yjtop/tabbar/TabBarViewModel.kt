/*
 * Holds the tab bar's badge flags as a state flow and a one-shot event stream for the UI, reading
 * and clearing badges through the badge service. Badges are loaded from the service at
 * construction, cleared for a single tab when that tab is selected, and reloaded whenever a
 * MenuUpdateEvent arrives on the EventBus. The instance is registered on the bus from init until
 * onCleared. No path in this class ever sets the follow flag to true, because construction and
 * reload both set it to false. Selecting any tab also records the current time with the state
 * holder.
 */
package jp.co.weltalin.android.yjtop.tabbar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import jp.co.weltalin.android.yjtop.application.tabbar.TabBarBadgeService
import jp.co.weltalin.android.yjtop.domain.tabbar.TabBarStateHolder
import jp.co.weltalin.android.yjtop.common.navigation.TabBarDestination
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import jp.co.weltalin.android.yjtop.home.event.MenuUpdateEvent

class TabBarViewModel(
    private val badgeService: TabBarBadgeService,
    private val tabbarStateHolder: TabBarStateHolder
) : ViewModel() {

    init {
        // Paired with the unregister in onCleared; without it the default bus would keep a
        // reference to this ViewModel after it is cleared.
        EventBus.getDefault().register(this)
    }

    /**
     * Trend and assist start from the service, and follow starts false.
     */
    val mutableState = MutableStateFlow(
        TabBarUiState(
            badgeState = BadgeState(
                trend = badgeService.hasTrendBadge(),
                follow = false,
                assist = badgeService.hasAssistBadge()
            )
        )
    )
    val state: StateFlow<TabBarUiState> = mutableState.asStateFlow()

    /**
     * Default shared flow has no replay and no buffer, so an event emitted while no collector is
     * active is dropped.
     */
    val mutableEvents = MutableSharedFlow<TabBarEvent>()
    private val events: SharedFlow<TabBarEvent> = mutableEvents.asSharedFlow()

    /**
     * Clears one tab's flag and copies the other two unchanged. For example, with the flags set to
     * trend, follow and assist all true, FOLLOW leaves trend and assist true and follow false.
     * HOME and any other value change nothing. For TREND and ASSIST the service is also told to
     * clear, inside the update lambda, which update can re-run if another write races it.
     */
    private fun disableBadge(destination: TabBarDestination) {
        viewModelScope.launch {
            when (destination) {
                TabBarDestination.TREND -> {
                    mutableState.update {
                        badgeService.clearTrendBadge()
                        it.copy(
                            badgeState = BadgeState(
                                trend = false,
                                follow = it.badgeState.follow,
                                assist = it.badgeState.assist
                            )
                        )
                    }
                }
                TabBarDestination.FOLLOW -> {
                    mutableState.update {
                        it.copy(
                            badgeState = BadgeState(
                                trend = it.badgeState.trend,
                                follow = false,
                                assist = it.badgeState.assist
                            )
                        )
                    }
                }
                TabBarDestination.ASSIST -> {
                    mutableState.update {
                        badgeService.clearAssistBadge()
                        it.copy(
                            badgeState = BadgeState(
                                trend = it.badgeState.trend,
                                follow = it.badgeState.follow,
                                assist = false
                            )
                        )
                    }
                }
                else -> Unit
            }
        }
    }

    fun onScrollToTop() {
        // Launched so callers need not suspend while collectors receive the event.
        viewModelScope.launch {
            mutableEvents.emit(TabBarEvent.ScrollToTop)
        }
    }

    fun onTabSelected(destination: TabBarDestination) {
        // The badge change is launched and may land after this returns, while the timestamp is
        // recorded at once for every tab, HOME included.
        disableBadge(destination)
        tabbarStateHolder.recordSelection(System.currentTimeMillis())
    }

    /**
     * Re-reads trend and assist from the service and forces follow back to false, even if it was
     * true.
     */
    fun updateBadge() {
        viewModelScope.launch {
            mutableState.update {
                it.copy(
                    badgeState = BadgeState(
                        trend = badgeService.hasTrendBadge(),
                        follow = false,
                        assist = badgeService.hasAssistBadge()
                    )
                )
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread. The event's content is not read, and only its arrival triggers
     * a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMenuUpdateEvent(event: MenuUpdateEvent) {
        updateBadge()
    }

    internal class Factory(
        private val badgeService: TabBarBadgeService,
        private val tabbarStateHolder: TabBarStateHolder
    ) : ViewModelProvider.Factory {
        /**
         * Returns a TabBarViewModel for any requested class. Because the cast is unchecked, asking
         * for a different type fails only where the result is used as that type.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return TabBarViewModel(
                badgeService,
                tabbarStateHolder
            ) as T
        }
    }
}
