/*
 * Builds the assist tab screen in Compose. The first AssistScreen overload ties the view model to
 * lifecycle events and collects its UI state. It shows a header and a pull-to-refresh area that
 * holds a spinner until the state is loaded, then the second overload. The second overload fills
 * one LazyColumn by calling the LazyListScope section builders in a fixed order: remind balloons,
 * profile, quick info, my schedule and the notice history list. Events go out through
 * AssistEventListener, screen changes through AssistNavigationController, and analytics through
 * the logger from LocalAssistLogger.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.assist.AssistEventListener
import jp.co.weltalin.android.yjtop.assist.AssistItem
import jp.co.weltalin.android.yjtop.assist.AssistQuickInfoState
import jp.co.weltalin.android.yjtop.assist.AssistUiState
import jp.co.weltalin.android.yjtop.assist.AssistViewModel
import jp.co.weltalin.android.yjtop.assist.LocalAssistLogger
import jp.co.weltalin.android.yjtop.assist.LoginResult
import jp.co.weltalin.android.yjtop.assist.QuickInfoScrollModule
import jp.co.weltalin.android.yjtop.assist.navigation.AssistNavigationController
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.common.ui.compose.PullToRefreshIndicatorLayout
import jp.co.weltalin.android.yjtop.common.ui.compose.SpinnerScreen
import jp.co.weltalin.android.yjtop.common.ui.performOnVisibility
import jp.co.weltalin.android.yjtop.domain.model.AssistPromotion
import jp.co.weltalin.shared.analytics.link.feature.NoticeList
import jp.co.weltalin.shared.data.assisttab.model.AssistTab
import jp.co.weltalin.shared.data.deliverylinkedstatus.model.DeliveryLinkedStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import jp.co.weltalin.shared.analytics.link.feature.DeliveryLinkedStatus as DeliveryLinkedStatusFeature

// 何もしないイベントリスナー
private val emptyEventListener = object : AssistEventListener {
    override fun onMyScheduleScheduleItemClick(url: String) {}
    override fun onMenuClick(assistPromotion: AssistPromotion?) {}
    override fun onMyScheduleEventItemClick(id: String) {}
    override fun onMySchedulePromotionView(id: String) {}
    override fun onNoticeRemindView(aggregateId: Int) {}
    override fun onNoticeRemindClick() {}
    override fun onCloseDeliveryLinkedStatus(deliveryLinkedStatus: DeliveryLinkedStatus) {}
    override fun onMySchedulePromotionClose(id: String) {}
    override fun onPushListItemVisited(puid: String) {}
    override fun onMyScheduleEventDisplayed(id: String) {}
}

// 何もしないナビゲーション
private val emptyNavigationController = object : AssistNavigationController {
    override fun close() {}
    override fun openUrl(url: String) {}
    override fun openQuickInfoSetting() {}
    override fun openTrainScheduleTimer() {}
    override fun openQuickInfoList() {}
    override fun openQuickInfoUrl(url: String) {}
    override fun openAccount() {}
    override fun openShannonArticle(contentId: String, serviceId: String) {}
    override fun openWeatherRadar(lat: String, lon: String) {}
    override fun openPromotionUrl(url: String) {}
    override fun openApp(appScheme: String, linkUrl: String) {}
    override fun openQuickInfoHelp() {}
    override fun openNotificationSetting() {}
    override fun login() {}
}

/**
 * Stateful entry point. DisposableEffect is keyed on lifecycleOwner, so a new owner gets a fresh
 * observer. onDispose removes the observer, so a lifecycle that outlives this composition stops
 * calling into the view model.
 */
@Composable
fun AssistScreen(
    navigationController: AssistNavigationController,
    scrollToTopEvents: Flow<Unit>,
    viewModel: AssistViewModel,
) {
    val context = LocalContext.current

    val lifecycleOwner = LocalLifecycleOwner.current
    // Remembered, so it survives recomposition while the observer is registered. The first
    // ON_RESUME follows the initial load and skips the reload. Every later resume reloads.
    // Example: create, then resume, gives no reload; pause, then resume, reloads the tab and quick
    // info.
    val isFirstResume = remember { mutableStateOf(true) }
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> {
                    // The context is handed over as a lambda. The notification state is read on
                    // create and again on every resume, so a setting changed elsewhere while this
                    // screen was paused shows on return.
                    viewModel.updateNotificationState { context }
                }

                Lifecycle.Event.ON_RESUME -> {
                    viewModel.updateNotificationState { context }

                    // 初回のResumeでは再読み込みしない
                    if (!isFirstResume.value) {
                        viewModel.refreshAssistTab()
                        viewModel.refreshQuickInfo()
                    }
                    // The flag is cleared only after the check, so only the very first resume
                    // skips the reload.
                    isFirstResume.value = false
                }

                Lifecycle.Event.ON_PAUSE -> {
                    // On pause the cache is written and the schedule events are marked as
                    // displayed, before the screen may be left.
                    viewModel.updateCache()
                    viewModel.markScheduleEventsDisplayed()
                }

                else -> {}
            }
        }

        lifecycleOwner.lifecycle.addObserver(observer)

        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Each new uiState recomposes the screen. listState is created outside the pull-to-refresh
    // content, so it is kept while that content switches between the spinner and the list.
    val uiState by viewModel.uiState.collectAsState()
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        // A tap on the notification icon starts a refresh in the remembered scope and turns the
        // remind off. A tap on the menu turns the remind on, reports the current promotion (which
        // may be null) and then closes the screen.
        LowerLayerHeader(
            shouldShowNotificationBadge = uiState.header.isPrimaryBadgeShown,
            shouldShowMenuBadge = uiState.header.isSecondaryBadgeShown,
            onNotificationClick = {
                scope.launch {
                    viewModel.refresh()
                }
                viewModel.disableRemind()
            },
            onMenuClick = {
                viewModel.enableRemind()
                viewModel.eventListener.onMenuClick(uiState.promotion)
                navigationController.close()
            },
        )

        // The refreshing state and onRefresh both come from the view model, so a pull gesture and
        // a tap on the header both end up in viewModel.refresh.
        PullToRefreshIndicatorLayout(
            modifier = Modifier
                .background(AppTheme.colors.background)
                .fillMaxWidth(),
            pullRefreshingState = viewModel.refreshing,
            onRefresh = { viewModel.refresh() },
            indicatorColor = AppTheme.colors.primary,
            content = {
                if (uiState.isLoaded) {
                    // Shown only once uiState.isLoaded is true. Viewing the push list turns the
                    // remind off. The balloon tail turns it on and closes the screen, like the
                    // menu does.
                    AssistScreen(
                        assistUiState = uiState,
                        eventListener = viewModel.eventListener,
                        listState = listState,
                        scrollToQuickInfoFlow = viewModel.scrollEvents,
                        navigationController = navigationController,
                        onPushListView = { viewModel.disableRemind() },
                        tailBalloonClick = {
                            viewModel.enableRemind()
                            navigationController.close()
                        },
                    )
                    // Collection starts when the loaded list enters composition and stops when the
                    // spinner replaces it. Each emission jumps to item 0 without animation.
                    LaunchedEffect(Unit) {
                        scrollToTopEvents.collect {
                            listState.scrollToItem(0)
                        }
                    }
                } else {
                    // Shown until the state is loaded. No list items exist then, so no section
                    // logging runs.
                    SpinnerScreen()
                }
            },
        )
    }
}

/**
 * Stateless list. The order of the builder calls below is the top-to-bottom order of the rows. The
 * two counters start at 5 and 10, and the promotion starts expanded. They are remembered here and
 * passed as MutableState, so the sections can change them and the values survive recomposition.
 */
@Composable
fun AssistScreen(
    assistUiState: AssistUiState,
    eventListener: AssistEventListener,
    listState: LazyListState,
    scrollToQuickInfoFlow: Flow<QuickInfoScrollModule>,
    navigationController: AssistNavigationController,
    onPushListView: () -> Unit,
    tailBalloonClick: () -> Unit,
) {
    val mySchedulePromotionCount = remember { mutableStateOf(5) }

    val quickInfoCount = remember { mutableStateOf(10) }

    val isPromotionExpanded = remember { mutableStateOf(true) }

    LazyColumn(
        state = listState,
    ) {
        // Adds no row at all when no remind content is eligible.
        addRemindContent(
            assistUiState = assistUiState,
            eventListener = eventListener,
            navigationController = navigationController,
            tailBalloonClick = tailBalloonClick,
        )

        addNotificationContent(
            profile = assistUiState.loginState,
            navigationController = navigationController,
        )

        addQuickInfoContent(
            quickInfo = assistUiState.quickInfo,
            isPromotionExpanded = isPromotionExpanded,
            navigationController = navigationController,
            scrollToQuickInfoFlow = scrollToQuickInfoFlow,
        )

        addMyScheduleContent(
            eventListener = eventListener,
            shouldShowMySchedule = !assistUiState.isMyScheduleEmpty,
            mySchedule = assistUiState.mySchedule,
            navigationController = navigationController,
            mySchedulePromotionCount = mySchedulePromotionCount,
            quickInfoCount = quickInfoCount,
        )

        // A push item click reports its puid as visited. Each destination type maps to its own
        // navigation call, and a closed delivery status goes to the listener.
        addPushListContent(
            itemList = assistUiState.itemList,
            onPushListItemClick = { puid -> eventListener.onPushListItemVisited(puid) },
            onWeatherRadarItemClick = { item -> navigationController.openWeatherRadar(item.lat, item.lon) },
            onShannonArticleItemClick = { item -> navigationController.openShannonArticle(item.contentId, item.serviceId) },
            onBrowserItemClick = { item -> navigationController.openUrl(item.url) },
            onCloseDeliveryLinkedStatus = { eventListener.onCloseDeliveryLinkedStatus(it) },
            onView = onPushListView,
        )
    }
}

/**
 * Balloon for trouble info. A click with an empty URL does nothing, so a balloon without a link
 * opens no screen.
 */
@Composable
private fun NoticeAppealDelivery(
    assistTab: AssistTab.TroubleInfo,
    navigationController: AssistNavigationController,
) = with (assistTab) {
    NoticeBalloonAppealDelivery(
        id = id,
        imageUrl = imageUrl,
        text = text,
        url = url,
        onClick = { url ->
            if (url.isNotEmpty()) {
                navigationController.openUrl(url)
            }
        }
    )
}

/**
 * onView reports the promotion's aggregateId. onClick always calls onDismiss first. If the
 * promotion has a balloon tail, only onBalloonTailClick runs and the URL is ignored. Otherwise the
 * promotion URL opens, but only if it is non-empty. A null url becomes "", so a click on a
 * tail-less promotion without a URL only dismisses it.
 */
@Composable
private fun NoticeRemind(
    promotion: AssistPromotion,
    navigationController: AssistNavigationController,
    onPromotionClick: (aggregateId: Int) -> Unit,
    onDismiss: () -> Unit,
    onBalloonTailClick: () -> Unit,
) = with (promotion) {
    NoticeBalloonRemind(
        imageUrl = imageUrl,
        title = title,
        text = text,
        isBalloon = hasBalloonTail,
        url = url ?: "",
        scenarioId = scenarioId,
        offerId = offerId,
        aggregateId = aggregateId,
        onView = { onPromotionClick(promotion.aggregateId) },
        onClick = { url ->
            onDismiss()
            if (promotion.hasBalloonTail) {
                onBalloonTailClick()
            } else if (url.isNotEmpty()) {
                navigationController.openPromotionUrl(url)
            }
        }
    )
}

@Composable
private fun NotificationAppeal(
    assistUiState: AssistUiState,
    navigationController: AssistNavigationController,
) {
    // The settings balloon shows only when notifications are disabled and no remind is currently
    // visible.
    val isShowNotification = assistUiState.promotion != null && assistUiState.isPromotionViewed
    // 通知設定を促すバルーン
    if (assistUiState.isNotificationDisabled && !isShowNotification) {
        NoticeBalloonNotification(
            onSettingClick = {
                navigationController.openNotificationSetting()
            },
        )
    }
}

/**
 * The section title row is always added, with a null subtitle when mySchedule is null. The
 * schedule row is added only when shouldShowMySchedule is true, so an empty schedule shows just
 * its title.
 */
private fun LazyListScope.addMyScheduleContent(
    eventListener: AssistEventListener,
    shouldShowMySchedule: Boolean,
    mySchedule: AssistTab.MySchedule?,
    navigationController: AssistNavigationController,
    mySchedulePromotionCount: MutableState<Int>,
    quickInfoCount: MutableState<Int>,
) {
    item {
        SectionTitle(
            Modifier,
            "マイスケジュール",
            mySchedule?.myScheduleSubTitle,
            2131231639,
            false,
        )
    }
    if (shouldShowMySchedule) {
        item {
            MySchedule(
                eventListener,
                mySchedule,
                { url -> navigationController.openUrl(url) },
                { navigationController.openAccount() },
                mySchedulePromotionCount,
                quickInfoCount,
            )
        }
    }
}

/**
 * The early return adds nothing when no balloon is eligible, so no empty padded row appears.
 */
private fun LazyListScope.addRemindContent(
    assistUiState: AssistUiState,
    navigationController: AssistNavigationController,
    eventListener: AssistEventListener,
    tailBalloonClick: () -> Unit,
) {
    if (!AssistScreenHelper.isAnyEligible(assistUiState)) {
        return
    }
    item {
        // Holds up to three balloons, 10dp apart, in this order: notice remind, notification
        // appeal and trouble-info delivery. Each one is shown only if its own eligibility check
        // passes.
        Column(
            modifier = Modifier.padding(start = 8.dp, top = 8.dp, end = 8.dp, bottom = 8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp, Alignment.Top),
            horizontalAlignment = Alignment.Start,
        ) {
            AssistScreenHelper.ShowContentIfNoticeRemindEligible(assistUiState) { promotion ->
                NoticeRemind(
                    promotion = promotion,
                    navigationController = navigationController,
                    onPromotionClick = { eventListener.onNoticeRemindView(it) },
                    onDismiss = { eventListener.onNoticeRemindClick() },
                    onBalloonTailClick = tailBalloonClick,
                )
            }
            AssistScreenHelper.ShowContentIfNotificationAppealEligible(assistUiState) {
                NotificationAppeal(assistUiState, navigationController)
            }
            AssistScreenHelper.ShowContentIfNoticeAppealDeliveryEligible(assistUiState) { troubleInfo ->
                NoticeAppealDelivery(troubleInfo, navigationController)
            }
        }
    }
}

/**
 * Adds at most one profile row. The row is added only when the helper accepts the profile and it
 * is one of the two subtypes handled below.
 */
fun LazyListScope.addNotificationContent(
    profile: LoginResult.LoggedInResult?,
    navigationController: AssistNavigationController,
) {
    // If the profile is not known yet, or is neither LoggedIn nor LoggedOut, no profile item is
    // added.
    if (!AssistScreenHelper.isLoggedIn(profile)) {
        return
    }
    if (profile is LoginResult.LoggedInResult.LoginUserResult) {
        item {
            // The logged-in row opens the account screen, a premium page or the privacy policy.
            ProfileLogin(
                profile.displayName,
                profile.profileImageUrl,
                profile.isPremium,
                { navigationController.openAccount() },
                { navigationController.openUrl("https://premium.example/?sc_e=stpage_other_account_app_prem") },
                { navigationController.openUrl("https://www.company.example/privacypolicy/") },
            )
        }
    } else if (profile is LoginResult.LoggedInResult.NotLoggedInResult) {
        item {
            // The logged-out row offers login and the same privacy policy page.
            ProfileNonLogin(
                { navigationController.login() },
                { navigationController.openUrl("https://www.company.example/privacypolicy/") },
            )
        }
    }
}

/**
 * Adds the header row, then one row per element of itemList. Each click and each delivery status
 * change goes out through the callbacks, and the logging goes through LocalAssistLogger.
 */
fun LazyListScope.addPushListContent(
    itemList: List<AssistItem>,
    onWeatherRadarItemClick: (AssistItem.Destination.WeatherRadar) -> Unit,
    onShannonArticleItemClick: (AssistItem.Destination.ShannonArticle) -> Unit,
    onBrowserItemClick: (AssistItem.Destination.Browser) -> Unit,
    onPushListItemClick: (String) -> Unit,
    onCloseDeliveryLinkedStatus: (DeliveryLinkedStatus) -> Unit,
    onView: () -> Unit,
) {
    // The spacer and the title share one item, so they scroll as a unit.
    item {
        Spacer(modifier = Modifier.height(24.dp))
        // When the title becomes visible, onView runs under the key "pushListSection". The caller
        // wires onView to turn the remind off.
        val lifecycleOwner = LocalLifecycleOwner.current
        SectionTitle(
            Modifier.performOnVisibility(
                key = "pushListSection",
                lifecycleOwner = lifecycleOwner,
                viewInAction = { onView() },
            ),
            "お知らせ・通知履歴",
            if (itemList.any { it is AssistItem.PushItem || it is AssistItem.StepperItem }) {
                "読み忘れているお知らせはありませんか？"
            } else {
                null
            },
            2131231557,
            false,
            shrinkBottom = itemList.firstOrNull() is AssistItem.DeliveryItem,
        )
    }
    // Rows are created by index with no stable keys, so a row is tied to its position and not to
    // its item.
    items(itemList.size) { index ->
        val tracker = LocalAssistLogger.current
        val listItem = itemList[index]
        // Shared by push rows and stepper rows, so both log the same click and take the same
        // navigation path.
        val onItemClick: (AssistItem.PushItem) -> Unit = { pushListItem ->
            // The click is logged first. Then the notice is marked visited, and then the
            // destination type picks the navigation callback.
            tracker.click { scope(NoticeList) { logNotice(pushListItem) } }
            onPushListItemClick(pushListItem.item.puid)
            when (val destination = pushListItem.destination) {
                is AssistItem.Destination.WeatherRadar -> onWeatherRadarItemClick(destination)
                is AssistItem.Destination.ShannonArticle -> onShannonArticleItemClick(destination)
                is AssistItem.Destination.Browser -> onBrowserItemClick(destination)
            }
        }
        // Only push items get view-in tracking; every other type gets a plain Modifier.
        val modifier = if (listItem is AssistItem.PushItem) {
            // For an Int, hashCode is the value itself, so the visibility key is the row index.
            // Example: the push item at index 3 uses key 3.
            Modifier.performOnVisibility(
                key = index.hashCode(),
                lifecycleOwner = LocalLifecycleOwner.current,
                viewInAction = {
                    tracker.view { scope(NoticeList) { logNotice(listItem) } }
                },
            )
        } else {
            Modifier
        }
        when (listItem) {
            is AssistItem.DeliveryItem -> {
                // The first callback opens the card. It closes the status, opens the destination
                // in the browser, and logs a click through the ...Status calls. The second
                // callback only closes the card and logs through the ...Type calls. In both, the
                // expired statuses map to AFTER_EXP and the near-expired statuses to BEFORE_EXP.
                DeliveryStatus(
                    listItem.status,
                    {
                        onCloseDeliveryLinkedStatus(listItem.status)
                        onBrowserItemClick(listItem.destination)
                        tracker.click {
                            scope(DeliveryLinkedStatusFeature) {
                                when (listItem.status) {
                                    DeliveryLinkedStatus.YAMATO_EXPIRED ->
                                        yamatoStatus(DeliveryLinkedStatusFeature.Type.AFTER_EXP)
                                    DeliveryLinkedStatus.YAMATO_NEAR_EXPIRED ->
                                        yamatoStatus(DeliveryLinkedStatusFeature.Type.BEFORE_EXP)
                                    DeliveryLinkedStatus.SAGAWA_EXPIRED ->
                                        sagawaStatus(DeliveryLinkedStatusFeature.Type.AFTER_EXP)
                                    DeliveryLinkedStatus.SAGAWA_NEAR_EXPIRED ->
                                        sagawaStatus(DeliveryLinkedStatusFeature.Type.BEFORE_EXP)
                                }
                            }
                        }
                    },
                    {
                        onCloseDeliveryLinkedStatus(listItem.status)
                        tracker.click {
                            scope(DeliveryLinkedStatusFeature) {
                                when (listItem.status) {
                                    DeliveryLinkedStatus.YAMATO_EXPIRED ->
                                        yamatoType(DeliveryLinkedStatusFeature.Type.AFTER_EXP)
                                    DeliveryLinkedStatus.YAMATO_NEAR_EXPIRED ->
                                        yamatoType(DeliveryLinkedStatusFeature.Type.BEFORE_EXP)
                                    DeliveryLinkedStatus.SAGAWA_EXPIRED ->
                                        sagawaType(DeliveryLinkedStatusFeature.Type.AFTER_EXP)
                                    DeliveryLinkedStatus.SAGAWA_NEAR_EXPIRED ->
                                        sagawaType(DeliveryLinkedStatusFeature.Type.BEFORE_EXP)
                                }
                            }
                        }
                    },
                )
            }

            is AssistItem.NotificationHeader -> PushListHeaderLabel(listItem)
            is AssistItem.CategoryHeader -> PushListContentsHeader(listItem)
            is AssistItem.OldNotificationHeader -> PushListOldNotificationContentsHeader()
            is AssistItem.CategoryFooter -> PushListContentsFooter()
            is AssistItem.NoItems -> PushListEmpty()
            is AssistItem.PushItem -> PushListPushNotification(modifier, listItem, {}, { onItemClick(listItem) })
            is AssistItem.StepperItem -> with(listItem) {
                // The stepper item is rebuilt as a PushItem with the same categoryId, item,
                // lastInGroup and position, so its click is logged and routed like a push item.
                // Its modifier is the plain Modifier, so it gets no view-in tracking.
                PushListPushDelivery(modifier, listItem, {}, { onItemClick(AssistItem.PushItem(categoryId, item, lastInGroup, position)) })
            }
            is AssistItem.EmptyState -> MyScheduleError(
                "お知らせ・通知履歴を表示できませんでした。しばらく時間をおいてから、再度お試しください。",
            )
        }
        if (listItem is AssistItem.DeliveryItem) {
            // LaunchedEffect(Unit) logs the item once per composition. If the item scrolls
            // off and back, it is composed again and logged again.
            LaunchedEffect(Unit) {
                // Runs the delivery status effect with this row's tracker.
                PushListItemDeliveryStatusEffect(tracker, listItem).invoke()
            }
        }
    }
}

/**
 * A null quickInfo means it is still loading, so it shows a spacer and a loading row. Otherwise a
 * titled header is added. The quick info screen appears only when both item lists are non-null.
 * Example: firstItems present and secondItems null shows the error row.
 */
private fun LazyListScope.addQuickInfoContent(
    quickInfo: AssistQuickInfoState?,
    isPromotionExpanded: MutableState<Boolean>,
    navigationController: AssistNavigationController,
    scrollToQuickInfoFlow: Flow<QuickInfoScrollModule>,
) {
    if (quickInfo == null) {
        item { Spacer(modifier = Modifier.height(16.dp)) }
        item { QuickInfoLoading() }
    } else {
        item {
            Spacer(modifier = Modifier.height(16.dp))
            SectionTitle(
                Modifier,
                "クイックinfo",
                quickInfo.header.subtitle,
                2131231191,
                true,
                quickInfo.header.title,
            )
        }
        if (quickInfo.firstItems != null && quickInfo.secondItems != null) {
            item {
                // Each callback maps one quick info action to one navigation call. URLs, the
                // finance URL and the app scheme with its link come from the clicked element.
                QuickInfoScreen(
                    quickInfo.firstItems,
                    quickInfo.secondItems,
                    isPromotionExpanded,
                    scrollToQuickInfoFlow,
                    { navigationController.openUrl(it.url) },
                    { navigationController.openQuickInfoUrl(it.financeUrl) },
                    { navigationController.openQuickInfoList() },
                    { navigationController.openApp(it.appScheme, it.linkUrl) },
                    { navigationController.openQuickInfoSetting() },
                    { navigationController.openQuickInfoHelp() },
                    { navigationController.openTrainScheduleTimer() },
                )
            }
        } else {
            item { QuickInfoError() }
        }
    }
}

/** The notice list's log parameters of a push item. */
private fun jp.co.weltalin.shared.analytics.link.feature.NoticeListScope.logNotice(pushListItem: AssistItem.PushItem) = with(pushListItem.item) {
    // The position is logged as its id plus one, with a fixed 0 as the second value. Example:
    // position id 0 is logged as 1.
    logPushItem(pushListItem.position.id + 1, 0)
    // The detail fields come from the wrapped item, so push rows and stepper rows log the same
    // fields.
    logPushItemDetail(puid, title, url, openModule, subtitle, ult.ntcdate, ult.ntctype, ult.putype)
}
