/*
 * Holds the bottom tab bar state, including per-tab badge flags read from TabBarBadgeService, and
 * exposes it as UiState. Reselecting the tab already shown emits a header event. Selecting a
 * different tab navigates to it, then clears that tab's badge and records the clear time. A
 * MenuUpdateEvent from EventBus re-reads all three badges. The view model stays registered on
 * EventBus from construction until onCleared.
 */
package jp.co.weltalin.android.yjtop.saui.yjtopapp

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import bottomtab.BottomTabBarItem
import bottomtab.BottomTabBarState
import jp.co.weltalin.android.yjtop.application.tabbar.TabBarBadgeService
import jp.co.weltalin.android.yjtop.saui.buildUiState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import menu.MenuUpdateEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tabbarstate.TabBarStateHolder

internal class YJTopAppActivityViewModel(
    private val badgeService: TabBarBadgeService,
    private val tabbarStateHolder: TabBarStateHolder,
) : ViewModel() {

    init {
        // This is paired with the unregister in onCleared, so the bus stops holding this instance
        // once the view model is cleared.
        EventBus.getDefault().register(this)
    }

    private val bottomTabState: MutableStateFlow<BottomTabBarState> =
        MutableStateFlow(BottomTabBarState().applyBadges())
    val uiState: StateFlow<UiState> = buildUiState(bottomTabState) { it.toUiState() }

    /**
     * The flow has no replay or buffer, so emit suspends until every current collector takes the
     * event, and an event with no collector is lost.
     */
    private val mutableEvents = MutableSharedFlow<HeaderUiState>()
    internal val events: SharedFlow<HeaderUiState> = mutableEvents.asSharedFlow()

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
    }

    private fun BottomTabBarState.applyBadges(): BottomTabBarState {
        return copy(
            trend = trend.copy(hasBadge = badgeService.trendBadge()),
            follow = follow.copy(hasBadge = badgeService.followBadge()),
            assist = assist.copy(hasBadge = badgeService.assistBadge())
        )
    }

    internal fun clearBadge(bottomTabBarItem: BottomTabBarItem) {
        // The time is recorded before the route is matched, so it is written even for an unknown
        // route.
        tabbarStateHolder.recordClearedAt(System.currentTimeMillis())
        // Because update is inline, the else branch's return leaves clearBadge itself and no new
        // state is set.
        bottomTabState.update { current ->
            when (bottomTabBarItem.route) {
                "follow_rote" -> {
                    badgeService.clearFollowBadge()
                    current.copy(follow = current.follow.copy(hasBadge = false))
                }
                "trend_rote" -> {
                    badgeService.clearTrendBadge()
                    current.copy(trend = current.trend.copy(hasBadge = false))
                }
                "assist_rote" -> {
                    badgeService.clearAssistBadge()
                    current.copy(assist = current.assist.copy(hasBadge = false))
                }
                // Unknown routes leave the state untouched.
                else -> return
            }
        }
    }

    internal fun onBottomTabSelected(
        bottomTabBarItem: BottomTabBarItem,
        currentTabRoute: String?,
        navigateToBottomTab: (BottomTabBarItem) -> Unit
    ) {
        // Matching routes emit BottomTabSelectedEvent instead of navigating. For example,
        // "trend_rote" against "trend_rote" emits, while "follow_rote" against "trend_rote"
        // navigates and clears the follow badge.
        if (bottomTabBarItem.route == currentTabRoute) {
            viewModelScope.launch { mutableEvents.emit(HeaderUiState.BottomTabSelectedEvent) }
        } else {
            navigateToBottomTab(bottomTabBarItem)
            clearBadge(bottomTabBarItem)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("UNUSED_PARAMETER")
    fun onMenuUpdateEvent(event: MenuUpdateEvent) {
        // This runs on the main thread and re-reads all three badges from badgeService.
        bottomTabState.update { it.applyBadges() }
    }

    companion object {
        private fun BottomTabBarState.toUiState() = UiState(this)
    }

    internal class ViewModelFactory(
        private val badgeService: TabBarBadgeService,
        private val tabbarStateHolder: TabBarStateHolder,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is not checked, so any requested class gets this view model.
            return YJTopAppActivityViewModel(badgeService = badgeService, tabbarStateHolder = tabbarStateHolder) as T
        }
    }
}
