/*
 * Holds the state of the others menu screen and fills it from the login, badge and menu services.
 * Menu and list rebuilds run at once into a single MutableStateFlow. Account and notice refreshes
 * launch coroutines in viewModelScope, which await Rx calls on ioDispatcher and then update that
 * same flow. Badge changes are signalled apart from state, as Unit events on badgeUpdates. Those
 * events are sent after a badge time is saved, when the notice list comes back empty, or when
 * loading it fails.
 */
package jp.co.weltalin.android.yjtop.others

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.tabbar.TabBarBadgeService
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.model.MenuBadgeType
import jp.co.weltalin.android.yjtop.application.menu.MenuService
import jp.co.weltalin.android.yjtop.toollist.adapter.AccountInfo
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.rx2.await

/**
 * ioDispatcher is where every service await runs; it defaults to Dispatchers.IO, and
 * ViewModelFactory never passes another.
 */
class OthersViewModel(
    private val loginService: LoginService,
    private val badgeService: TabBarBadgeService,
    private val menuService: MenuService,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel() {

    /**
     * This flow is the single source of screen state; every change goes through update, so
     * coroutines that finish at different times each copy from the latest value instead of
     * overwriting one another.
     */
    val mutableUiState = MutableStateFlow(OthersState.initial())
    val uiState: StateFlow<OthersState> = mutableUiState.asStateFlow()

    /**
     * With no replay and no buffer, an event emitted while nobody collects is dropped, and emit
     * suspends until active collectors take it.
     */
    private val mutableBadgeUpdates = MutableSharedFlow<Unit>()
    val badgeUpdates: SharedFlow<Unit> = mutableBadgeUpdates.asSharedFlow()

    /**
     * Rebuilds the list items and both menus in one update from the current login and badge state;
     * nothing is loaded, so it runs on the calling thread.
     */
    fun refreshMenu() {
        mutableUiState.update {
            it.copy(
                listItems = it.listItems.withItems(createListItems()),
                menu = it.menu.withMenu(getTopMenuItems(), getOtherMenuItems())
            )
        }
    }

    /**
     * Shows the locally known account at once, then refreshes the cookie session when logged in
     * and applies the account again. When logged out, the runCatching block does nothing and
     * succeeds, so the same state is applied twice. When the refresh throws, the error is
     * swallowed and the first state stays.
     */
    fun refreshAccount() {
        viewModelScope.launch {
            applyAccountState()

            // Update the UI first, then request the latest data from the server.
            val loginSuccess = runCatching {
                if (loginService.isLoggedIn) {
                    withContext(ioDispatcher) {
                        loginService.refreshCookieSession(false).await()
                    }
                }
            }.isSuccess

            if (loginSuccess) {
                runCatching {
                    applyAccountState()
                }
            }
        }
    }

    /**
     * Moves the notice status to LOADING, loads on ioDispatcher, and always ends in SUCCESS or
     * FAILURE.
     */
    fun refreshNotice() {
        viewModelScope.launch {
            mutableUiState.update { state ->
                state.copy(
                    notice = state.notice.copy(status = OthersNoticeUiState.Status.LOADING)
                )
            }

            runCatching {
                val result = withContext(ioDispatcher) {
                    menuService.getNoticeList().await()
                }

                // An empty result keeps the previous items and changes only the status.
                if (result.isEmpty) {
                    emitBadgeUpdate()
                    mutableUiState.update { state ->
                        state.copy(
                            notice = state.notice.copy(status = OthersNoticeUiState.Status.SUCCESS)
                        )
                    }
                } else {
                    // The badge time is saved under KISEKAE before the items are replaced;
                    // saveBadgeTime sends its own badge event, so this path also emits once.
                    saveBadgeTime(MenuBadgeType.KISEKAE, result.badgeUpdateTime)
                    mutableUiState.update { state ->
                        state.copy(
                            notice = state.notice.copy(
                                items = result.notices,
                                status = OthersNoticeUiState.Status.SUCCESS
                            )
                        )
                    }
                }
            }.onFailure {
                // Any exception from the load or the updates above lands here; the items are
                // cleared so that old notices do not sit next to a FAILURE status.
                mutableUiState.update { state ->
                    state.copy(
                        notice = state.notice.copy(
                            items = emptyList(),
                            status = OthersNoticeUiState.Status.FAILURE
                        )
                    )
                }
                emitBadgeUpdate()
            }
        }
    }

    /**
     * getUserInfo() is read only when logged in. Otherwise the empty AccountInfo is returned.
     */
    fun createAccountInfo(): AccountInfo =
        if (loginService.isLoggedIn) {
            AccountInfo(
                loginService.getUserInfo().displayName,
                loginService.getUserInfo().profileImageUrl,
                true
            )
        } else {
            AccountInfo.empty()
        }

    /**
     * Returns a disabled entry that carries a version string, followed by one plain entry; the
     * titles are raw integer resource ids.
     */
    fun getTopMenuItems(): List<OthersMenuItem> =
        listOfNotNull(
            OthersMenuItem.builder()
                .setTitle(2131887073)
                .setEnabled(false)
                .setVersion("3.184.0")
                .build(),
            OthersMenuItem.builder().setTitle(2131887063).build()
        )

    /**
     * Ten entries with titles only, and no icons or badges; the returned list keeps this order.
     */
    fun getOtherMenuItems(): List<OthersMenuItem> =
        listOf(
            OthersMenuItem.builder().setTitle(2131887074).build(),
            OthersMenuItem.builder().setTitle(2131887069).build(),
            OthersMenuItem.builder().setTitle(2131887070).build(),
            OthersMenuItem.builder().setTitle(2131887072).build(),
            OthersMenuItem.builder().setTitle(2131887068).build(),
            OthersMenuItem.builder().setTitle(2131887071).build(),
            OthersMenuItem.builder().setTitle(2131887064).build(),
            OthersMenuItem.builder().setTitle(2131887065).build(),
            OthersMenuItem.builder().setTitle(2131887067).build(),
            OthersMenuItem.builder().setTitle(2131887066).build(),
        )

    /**
     * Returns eight entries when logged out and seven when logged in. For example, when logged in
     * the list is my, category, search setting, then the rest.
     */
    fun createListItems(): List<OthersMenuItem> {
        val myItem = OthersMenuItem
            .builder()
            .setTitle(R.string.my)
            .setIcon(R.drawable.ic_others_my)
            .build()

        // This login check reads the platform login repository from DomainRegistry, not the
        // injected loginService.
        val loginItem = if (!DomainRegistry.getInstance().platformLoginRepository.isLoggedIn()) {
            OthersMenuItem
                .builder()
                .also {
                    // The badge size is set only when the tab bar badge service reports a badge;
                    // otherwise the builder gets no badge call.
                    if (badgeService.hasBadge()) {
                        it.setBadge(R.dimen.others_badge_size)
                    }
                }
                .setTitle(R.string.login_entering)
                .setIcon(R.drawable.ic_others_login)
                .build()
        } else null

        val categoryItem = OthersMenuItem
            .builder()
            .setTitle(R.string.category)
            .setIcon(R.drawable.lifetool_category)
            .build()

        val searchSettingItem = OthersMenuItem
            .builder()
            .setTitle(R.string.search_setting)
            .setIcon(R.drawable.ic_others_search_setting)
            .build()

        val couponListItem = OthersMenuItem
            .builder()
            .setTitle(R.string.coupon_list)
            .setIcon(R.drawable.lifetool_coupon_list)
            .build()

        val couponRegisteredItem = OthersMenuItem
            .builder()
            .setTitle(R.string.coupon_registered)
            .setIcon(R.drawable.ic_others_list)
            .build()
        val birthDayRegistrationItem = OthersMenuItem
            .builder()
            .setTitle(R.string.birth_day_registration)
            .setIcon(R.drawable.ic_others_birthday)
            .build()
        val locationRegistrationItem = OthersMenuItem
            .builder()
            .setTitle(R.string.register_home)
            .setIcon(R.drawable.ic_others_home_location)
            .build()

        // listOfNotNull drops a null loginItem, so every entry after it moves up one place.
        return listOfNotNull(
            myItem,
            loginItem,
            categoryItem,
            searchSettingItem,
            couponListItem,
            couponRegisteredItem,
            birthDayRegistrationItem,
            locationRegistrationItem,
        )
    }

    /**
     * Replaces only the account part of the state in one update, using createAccountInfo and the
     * premium flag from getUserInfo.
     */
    private fun applyAccountState() {
        mutableUiState.update {
            it.copy(
                account = it.account.withAccount(
                    accountInfo = createAccountInfo(),
                    premium = loginService.getUserInfo().isPremium
                )
            )
        }
    }

    /**
     * The time is stored under the user's Yid2 when logged in and under a null user id otherwise.
     * It is saved synchronously, and a badge event follows.
     */
    fun saveBadgeTime(badgeType: MenuBadgeType, updateTime: Long) {
        val userId = if (loginService.isLoggedIn) loginService.getYid2() else null
        DomainRegistry.getInstance().preferenceRepositories.home()
            .saveBadgeUpdateTime(
                badgeType,
                userId,
                updateTime
            )

        emitBadgeUpdate()
    }

    /**
     * emit suspends, so it is launched; each call sends one Unit to the current collectors.
     */
    fun emitBadgeUpdate() {
        viewModelScope.launch {
            mutableBadgeUpdates.emit(Unit)
        }
    }

    /**
     * Builds OthersViewModel from the three services and leaves ioDispatcher at its default.
     */
    class ViewModelFactory(
            private val loginService: LoginService,
            private val badgeService: TabBarBadgeService,
            private val menuService: MenuService,
    ) : ViewModelProvider.Factory {

        /**
         * The suppression is needed because the OthersViewModel is cast to the caller's T without
         * a check against modelClass.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            OthersViewModel(loginService, badgeService, menuService) as T
    }
}
