/*
 * Drives the assist tab screen by keeping its UI state in a StateFlow and exposing scroll requests
 * and refresh progress as SharedFlows. On construction it starts long-running collectors for the
 * assist tab, quick info, login changes and the push list, each handed this ViewModel, and then
 * runs one full update. A full update loads six parts at once and marks the state loaded only when
 * all of them finish. UI callbacks reach the repositories through eventListener, mostly in new
 * viewModelScope coroutines. The nested Factory builds the ViewModel from its dependencies for
 * ViewModelProvider.
 */
package jp.co.weltalin.android.yjtop.assist

import android.content.Context
import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import jp.co.weltalin.android.yjtop.application.crossuse.CrossUseService
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.home.event.MenuUpdateEvent
import jp.co.weltalin.android.yjtop.domain.repository.preference2.HomePreferenceRepository
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.assist.usecase.AddPushListItemVisitedUseCase
import jp.co.weltalin.android.yjtop.assist.usecase.GetAssistBadgesUseCase
import jp.co.weltalin.android.yjtop.assist.usecase.GetLoginUseCase
import jp.co.weltalin.android.yjtop.assist.usecase.ObserveAssistTabUseCase
import jp.co.weltalin.android.yjtop.assist.usecase.ObservePushListUseCase
import jp.co.weltalin.android.yjtop.assist.usecase.ObserveQuickInfoUseCase
import jp.co.weltalin.android.yjtop.assist.usecase.UpdateBadgeForPushListUseCase
import jp.co.weltalin.android.yjtop.application.tabbar.TabBarBadgeService
import jp.co.weltalin.android.yjtop.common.YjTopAlarmManager
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.model.AssistPromotion
import jp.co.weltalin.android.yjtop.domain.push.NotificationChannelType
import jp.co.weltalin.android.yjtop.domain.repository.PreferenceRepositories
import jp.co.weltalin.android.yjtop.infrastructure.datastore.ProtoDatastoreRepository
import jp.co.weltalin.android.yjtop.push.NotificationHelper
import jp.co.weltalin.shared.data.assisttab.AssistTabRepository
import jp.co.weltalin.shared.data.deliverylinkedstatus.DeliveryLinkedStatusRepository
import jp.co.weltalin.shared.data.deliverylinkedstatus.model.DeliveryLinkedStatus
import jp.co.weltalin.shared.data.quickinfo.QuickInfoRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import org.greenrobot.eventbus.EventBus

/**
 * ioDispatcher has a default but sits between required parameters, so callers must pass the later
 * arguments by name, as Factory does; leaving it out gives Dispatchers.IO.
 */
class AssistViewModel(
    internal val assistTabRepository: AssistTabRepository,
    private val observeAssistTabUseCase: ObserveAssistTabUseCase,
    private val observePushListUseCase: ObservePushListUseCase,
    internal val updateBadgeForPushListUseCase: UpdateBadgeForPushListUseCase,
    private val addPushListItemVisitedUseCase: AddPushListItemVisitedUseCase,
    internal val quickInfoRepository: QuickInfoRepository,
    private val observeQuickInfoUseCase: ObserveQuickInfoUseCase,
    private val getAssistBadgesUseCase: GetAssistBadgesUseCase,
    private val getLoginUseCase: GetLoginUseCase,
    private val protoDatastoreRepository: ProtoDatastoreRepository,
    private val badgeService: TabBarBadgeService,
    private val crossUseService: CrossUseService,
    internal val locationService: LocationService,
    internal val loginService: LoginService,
    private val preferenceRepositories: PreferenceRepositories,
    private val yjTopAlarmManager: YjTopAlarmManager,
    private val deliveryLinkedStatusRepository: DeliveryLinkedStatusRepository,
    internal val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val homePreferenceRepository: HomePreferenceRepository,
    internal val bucketService: BucketService,
) : ViewModel() {

    /**
     * Installed on the coroutine that update launches and also called directly from update's catch
     * block, so failures there are routed to one place.
     */
    private val exceptionHandler: CoroutineExceptionHandler = CoroutineErrorHandler(CoroutineExceptionHandler.Key)

    /**
     * Single source of truth for the screen, starting from AssistUiState.initial(). It is internal
     * so code in this module can write it, while other readers get the read-only uiState view.
     */
    internal val mutableUiState = MutableStateFlow(AssistUiState.initial())

    val uiState = mutableUiState.asStateFlow()

    /**
     * Collects ids reported by onMyScheduleEventDisplayed; being a set, an id reported twice is
     * kept once. markScheduleEventsDisplayed saves the whole set at once.
     */
    var displayedEvents: MutableSet<String> = mutableSetOf()
        private set

    /**
     * replay = 1 lets a collector that subscribes after scrollTo still receive the most recent
     * scroll target.
     */
    private val mutableScrollEvents = MutableSharedFlow<QuickInfoScrollModule>(replay = 1)

    val scrollEvents = mutableScrollEvents.asSharedFlow()

    /**
     * Most callbacks launch a coroutine, so the suspending repository calls do not block the UI
     * caller and stop when viewModelScope is cancelled. The last two callbacks run synchronously
     * on the caller's thread.
     */
    val eventListener = object : AssistEventListener {
        override fun onMyScheduleScheduleItemClick(url: String) {
            viewModelScope.launch {
                callRecordUrl(url)
            }
        }

        // Only a promotion with a balloon tail hides the remind; a null promotion or one without a
        // tail does nothing.
        override fun onMenuClick(assistPromotion: AssistPromotion?) {
            if (assistPromotion?.hasBalloonTail == true) {
                viewModelScope.launch {
                    permanentlyHideAssistRemind()
                }
            }
        }

        override fun onMyScheduleEventItemClick(id: String) {
            viewModelScope.launch {
                callEventItemClick(id)
            }
        }

        override fun onMySchedulePromotionView(id: String) {
            viewModelScope.launch {
                callDismissPromotion(id)
            }
        }

        override fun onNoticeRemindView(aggregateId: Int) {
            viewModelScope.launch {
                recordPromotionViewed(aggregateId)
            }
        }

        override fun onNoticeRemindClick() {
            viewModelScope.launch {
                permanentlyHideAssistRemind()
            }
        }

        override fun onCloseDeliveryLinkedStatus(deliveryLinkedStatus: DeliveryLinkedStatus) {
            viewModelScope.launch {
                callCloseDeliveryLinkedStatus(deliveryLinkedStatus)
            }
        }

        override fun onMySchedulePromotionClose(id: String) {
            viewModelScope.launch {
                callPromotionClose(id)
            }
        }

        override fun onPushListItemVisited(puid: String) {
            addPushListItemVisitedUseCase(puid)
        }

        override fun onMyScheduleEventDisplayed(id: String) {
            // Only records the id in memory; nothing is saved until markScheduleEventsDisplayed
            // runs.
            displayedEvents.add(id)
        }
    }

    /**
     * Without replay, a true or false emitted while nobody collects is dropped rather than kept
     * for later collectors.
     */
    private val mutableRefreshing = MutableSharedFlow<Boolean>()

    val refreshing = mutableRefreshing.asSharedFlow()

    /**
     * Each collect suspends for as long as its flow runs, so each gets its own coroutine;
     * collecting them one after another in one coroutine would leave the later flows waiting.
     */
    init {
        viewModelScope.launch {
            observeAssistTabUseCase().collect(AssistTabCollector(this@AssistViewModel))
        }
        viewModelScope.launch {
            // A null quick info value becomes AssistQuickInfoState.FAILURE before it reaches the
            // collector, so the collector never sees null.
            observeQuickInfoUseCase().map { it ?: AssistQuickInfoState.FAILURE }.collect(DeliveryStatusCollector(this@AssistViewModel))
        }
        viewModelScope.launch {
            loginService.observeLoginStateChanges().collect(RefreshCollector(this@AssistViewModel))
        }
        viewModelScope.launch {
            observePushListUseCase.observe().collect(LinkedStatusCollector(this@AssistViewModel))
        }
        viewModelScope.launch {
            update(refresh = false)
        }
        viewModelScope.launch {
            trackScreen()
        }
    }

    internal suspend fun callCloseDeliveryLinkedStatus(deliveryLinkedStatus: DeliveryLinkedStatus) {
        deliveryLinkedStatusRepository.closeDeliveryLinkedStatus(deliveryLinkedStatus)
    }

    internal suspend fun callEventItemClick(id: String) {
        assistTabRepository.updateMyScheduleEventsVisited(id)
    }

    /**
     * Its result becomes isPromotionViewed in callUpdatePromotion.
     */
    private suspend fun hasViewedEvent(aggregateId: Int): Boolean {
        return protoDatastoreRepository.isRemindShown(aggregateId)
    }

    internal suspend fun callDismissPromotion(id: String) {
        assistTabRepository.countUpMySchedulePromotionDisplayed(id)
    }

    /**
     * The flag is cleared only after the repository call returns; if that call throws, the
     * promotion stays shown.
     */
    internal suspend fun callPromotionClose(id: String) {
        assistTabRepository.closedMySchedulePromotion(id)
        mutableUiState.update { it.copy(isMySchedulePromotionShown = false) }
    }

    internal suspend fun callRecordUrl(url: String) {
        assistTabRepository.updateMyScheduleSchedulesVisited(url)
    }

    /**
     * Posts to the default EventBus and returns at once; subscribers decide what the event does.
     */
    private fun trackScreen() {
        EventBus.getDefault().post(MenuUpdateEvent())
    }

    /**
     * Hides only the secondary header badge; the primary badge is left unchanged.
     */
    fun enableRemind() {
        trackScreen()
        mutableUiState.update { it.copy(header = it.header.copy(isSecondaryBadgeShown = false)) }
    }

    /**
     * Clears the tab bar assist badge as well as the primary header badge, and leaves the
     * secondary badge unchanged.
     */
    fun disableRemind() {
        badgeService.clearAssistBadge()
        trackScreen()
        mutableUiState.update {
            it.copy(header = it.header.copy(isPrimaryBadgeShown = false))
        }
    }

    internal fun callIsLoggedIn(): Boolean {
        return loginService.isLoggedIn
    }

    /**
     * Runs in its own coroutine, so callers such as callUpdatePushList return before the refresh
     * completes, and update's awaitAll does not wait for it.
     */
    private fun refreshDeliveryLinkedStatus(refresh: Boolean) {
        viewModelScope.launch {
            deliveryLinkedStatusRepository.refresh(refresh)
        }
    }

    /**
     * Returns the launched Job so refresh can join it. The six loads run concurrently as async
     * children and awaitAll waits for all of them. isLoaded is set only when all six complete
     * without throwing; if one throws, the remaining loads are cancelled and the error goes to
     * exceptionHandler.
     */
    internal suspend fun update(refresh: Boolean): Job {
        return viewModelScope.launch(exceptionHandler) {
            try {
                listOf<Deferred<Any>>(
                    async { updateAssistTab(refresh) },
                    async { updateQuickInfo(refresh) },
                    async { updatePromotion() },
                    async { updatePushList(refresh) },
                    async { updateLogin() },
                    async { updateResetState() }
                ).awaitAll()

                mutableUiState.update { it.copy(isLoaded = true) }
            } catch (e: Exception) {
                exceptionHandler.handleException(coroutineContext, e)
            }
        }
    }

    private suspend fun reloadCache() {
        assistTabRepository.sync()
    }

    /**
     * The order is true, then the full update, then false. join returns even when the update
     * failed, so false still follows unless this coroutine is itself cancelled.
     */
    fun refresh() {
        viewModelScope.launch {
            mutableRefreshing.emit(true)
            update(refresh = true).join()
            mutableRefreshing.emit(false)
        }
    }

    /**
     * Reloads only the assist tab part, without touching isLoaded or emitting on refreshing.
     */
    fun refreshAssistTab() {
        viewModelScope.launch {
            updateAssistTab(refresh = true)
        }
    }

    fun refreshQuickInfo() {
        viewModelScope.launch {
            updateQuickInfo(refresh = true)
        }
    }

    /**
     * Stores whole seconds since the epoch; for example 1,700,000,123,456 ms becomes 1,700,000,123
     * after the division.
     */
    @Suppress("MagicNumber")
    fun updateLastShownTime() {
        val lastShownTime = (System.currentTimeMillis() / 1000).toInt()
        homePreferenceRepository.setLastShownTime(lastShownTime)
    }

    /**
     * A null module is ignored, so nothing is emitted or replayed for it.
     */
    fun scrollTo(assist: QuickInfoScrollModule?) {
        if (assist != null) {
            viewModelScope.launch {
                mutableScrollEvents.emit(assist)
            }
        }
    }

    fun updateCache() {
        viewModelScope.launch {
            reloadCache()
        }
    }

    fun markScheduleEventsDisplayed() {
        viewModelScope.launch {
            saveDisplayedEvents(displayedEvents)
        }
    }

    private suspend fun saveDisplayedEvents(displayedEvents: Set<String>) {
        assistTabRepository.updateMyScheduleEventsDisplayed(displayedEvents)
    }

    /**
     * Called for each notice remind view and counts shown times per aggregateId, unlike
     * recordPromotionView, which also passes a maximum.
     */
    suspend fun recordPromotionViewed(aggregateId: Int) {
        protoDatastoreRepository.incrementRemindShownCount(aggregateId)
    }

    /**
     * maxViewCount comes from the promotion's viewCounts in callUpdatePromotion.
     */
    private suspend fun recordPromotionView(aggregateId: Int, maxViewCount: Int) {
        protoDatastoreRepository.updateViewCount(aggregateId, maxViewCount)
    }

    suspend fun permanentlyHideAssistRemind() {
        // With no current promotion, the call receives 0 as its aggregateId.
        protoDatastoreRepository.dismissRemind(uiState.value.promotion?.aggregateId ?: 0)
        mutableUiState.update { it.copy(isPromotionViewed = false) }
    }

    /**
     * A null body returns early without touching uiState, so any earlier promotion stays shown.
     */
    internal suspend fun callUpdatePromotion() {
        // The Rx call runs on AppSchedulers.subThread() and is awaited through the rx2 await
        // extension. The !! -free elvis return means a missing body leaves the state untouched.
        val promotion = crossUseService.assistPromotion(AppSchedulers.subThread()).await().body() ?: return

        // update is inline, so the suspending hasViewedEvent can run inside the lambda; if another
        // update races, the lambda runs again and repeats that read.
        mutableUiState.update {
            it.copy(promotion = promotion, isPromotionViewed = hasViewedEvent(promotion.aggregateId))
        }

        // Runs only after the new promotion is in the state, and only when the body was present.
        recordPromotionView(promotion.aggregateId, promotion.viewCounts)
    }

    /**
     * Replaces the whole header, so badge flags cleared earlier by enableRemind or disableRemind
     * take the use case's values again.
     */
    internal suspend fun callResetState() {
        val header = getAssistBadgesUseCase()
        mutableUiState.update { it.copy(header = header) }
    }

    internal suspend fun callUpdateLogin() {
        val loginState = getLoginUseCase.fetchLoginState()
        mutableUiState.update { it.copy(loginState = loginState) }
    }

    internal suspend fun callUpdatePushList(refresh: Boolean) {
        // Starts the linked status refresh without waiting for it, then updates the push list.
        refreshDeliveryLinkedStatus(refresh)
        observePushListUseCase.updatePushList()
    }

    /**
     * The context is supplied lazily; if it or its applicationContext is null, the state is left
     * unchanged.
     */
    fun updateNotificationState(context: () -> Context?) {
        context()?.applicationContext?.let { context ->
            mutableUiState.update { state ->
                state.copy(isNotificationDisabled = hasDisabledNotificationChannel(context))
            }
        }
    }

    /**
     * True when any channel type is disabled or app notifications are off. For example, all
     * channels enabled but notifications off gives false || true = true. Once a disabled channel
     * is found, the app-level check is skipped.
     */
    private fun hasDisabledNotificationChannel(context: Context): Boolean =
        NotificationChannelType.values().any { channelType ->
            !NotificationHelper.isChannelEnabled(context, channelType)
        } || !NotificationHelper.areNotificationsEnabled(context)

    /**
     * Holds the same dependencies as the ViewModel except ioDispatcher, so every ViewModel it
     * builds uses Dispatchers.IO.
     */
    class Factory(
        private val assistTabRepository: AssistTabRepository,
        private val observeAssistTabUseCase: ObserveAssistTabUseCase,
        private val observePushListUseCase: ObservePushListUseCase,
        private val updateBadgeForPushListUseCase: UpdateBadgeForPushListUseCase,
        private val addPushListItemVisitedUseCase: AddPushListItemVisitedUseCase,
        private val quickInfoRepository: QuickInfoRepository,
        private val observeQuickInfoUseCase: ObserveQuickInfoUseCase,
        private val getAssistBadgesUseCase: GetAssistBadgesUseCase,
        private val getLoginUseCase: GetLoginUseCase,
        private val protoDatastoreRepository: ProtoDatastoreRepository,
        private val badgeService: TabBarBadgeService,
        private val crossUseService: CrossUseService,
        private val locationService: LocationService,
        private val loginService: LoginService,
        private val preferenceRepositories: PreferenceRepositories,
        private val yjTopAlarmManager: YjTopAlarmManager,
        private val deliveryLinkedStatusRepository: DeliveryLinkedStatusRepository,
        private val homePreferenceRepository: HomePreferenceRepository,
        private val bucketService: BucketService,
    ) : ViewModelProvider.Factory {

        // Builds an AssistViewModel whatever modelClass asks for. Because the cast to T is
        // unchecked, a mismatch shows up only where the caller uses the result.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = AssistViewModel(
            assistTabRepository = assistTabRepository,
            observeAssistTabUseCase = observeAssistTabUseCase,
            observePushListUseCase = observePushListUseCase,
            updateBadgeForPushListUseCase = updateBadgeForPushListUseCase,
            addPushListItemVisitedUseCase = addPushListItemVisitedUseCase,
            quickInfoRepository = quickInfoRepository,
            observeQuickInfoUseCase = observeQuickInfoUseCase,
            getAssistBadgesUseCase = getAssistBadgesUseCase,
            getLoginUseCase = getLoginUseCase,
            protoDatastoreRepository = protoDatastoreRepository,
            badgeService = badgeService,
            crossUseService = crossUseService,
            locationService = locationService,
            loginService = loginService,
            preferenceRepositories = preferenceRepositories,
            yjTopAlarmManager = yjTopAlarmManager,
            deliveryLinkedStatusRepository = deliveryLinkedStatusRepository,
            homePreferenceRepository = homePreferenceRepository,
            bucketService = bucketService,
        ) as T
    }
}
