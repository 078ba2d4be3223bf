@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package jp.co.weltalin.android.yjtop.trend.compose

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material.ripple.LocalRippleTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import jp.co.weltalin.android.yjtop.common.ui.ForceLightRippleTheme
import jp.co.weltalin.android.yjtop.common.ui.compose.AppSurface
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.common.ui.compose.ErrorScreen
import jp.co.weltalin.android.yjtop.common.ui.compose.SpinnerScreen
import jp.co.weltalin.android.yjtop.trend.LocalDrawLogEnabled
import jp.co.weltalin.android.yjtop.trend.TrendRankingUiState
import jp.co.weltalin.android.yjtop.trend.TrendUiEvent
import jp.co.weltalin.android.yjtop.trend.TrendViewModel
import jp.co.weltalin.android.yjtop.trend.logDraw
import kotlinx.coroutines.launch

@Composable
internal fun TrendScreen(viewModel: TrendViewModel) {

    val model by viewModel.trendStateFlow.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val owner = LocalLifecycleOwner.current

    DisposableEffect(owner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> viewModel.onCreate()
                Lifecycle.Event.ON_RESUME -> viewModel.resume()
                else -> Unit
            }
        }
        val flow = viewModel.uiEventsFlow
        val eventsJob = owner.lifecycleScope.launch {
            // Collection runs only while the owner is at least STARTED, and it restarts each time
            // STARTED is re-entered.
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                flow.collect {
                    when(it) {
                        is TrendUiEvent.ScrollToTop -> {
                            // scrollToItem suspends, so it runs in the composition scope. It jumps
                            // with no animation to item 0 at offset 0.
                            scope.launch { listState.scrollToItem(0,0) }
                        }
                        else -> Unit
                    }
                }
            }
        }
        // Adding the observer replays the events up to the current state, so ON_CREATE and
        // ON_RESUME still reach the view model when the owner is already resumed. This happens
        // again each time the owner changes.
        owner.lifecycle.addObserver(observer)
        onDispose {
            owner.lifecycle.removeObserver(observer)
            eventsJob.cancel()
        }
    }

    TrendScreenContent(model,listState)
}

@Composable
private fun TrendUpperTheme(content: @Composable () -> Unit) {
    AppSurface(false) {
        CompositionLocalProvider(LocalRippleTheme provides ForceLightRippleTheme, content)
    }
}

@SuppressLint("IfInCompose")
@Composable
private fun TrendScreenContent(
    trendState: TrendRankingUiState,
    listState: LazyListState,
) {

    when(trendState) {
        is TrendRankingUiState.Success -> {
            // With a chart or a live row on top, the bar lies over it (clear at the top of the list)
            // and the top row keeps the bar's height free instead of the list.
            val isAppBarOverlaid = trendState.hasContent()

            val density = LocalDensity.current
            // Remembered without keys, so later changes to isAppBarOverlaid don't reset it; only
            // the top bar callback replaces it. Passing isAppBarOverlaid as the transparency flag
            // means an overlaid bar starts out treated as transparent, with no inset.
            var insets by remember {
                mutableStateOf(
                    readContentInsets(isAppBarOverlaid,isAppBarOverlaid,density)
                )
            }
            Scaffold(
                modifier = Modifier.logDraw("TrendScreen_Scaffold_Draw", LocalDrawLogEnabled.current),
                topBar = {
                    TrendAppBar(isAppBarOverlaid, listState, trendState.openSearch) { isAppBarTransparent ->
                        insets = readContentInsets(isAppBarOverlaid,isAppBarTransparent,density)
                    }
                },
                containerColor = AppTheme.colors.background,
            ) { paddingValues ->
                val topBarHeight = paddingValues.calculateTopPadding()
                TrendRankingList(
                    trendState,
                    listState,
                    Modifier.padding(top = if (isAppBarOverlaid) 0.dp else topBarHeight),
                    if (isAppBarOverlaid) topBarHeight else 0.dp,
                    insets,
                )
            }
        }
        is TrendRankingUiState.LoadingState -> {
            // The loading state has no list.
            SpinnerScreen(modifier = Modifier.fillMaxSize())
        }
        is TrendRankingUiState.Error -> {
            Scaffold(topBar = { TrendAppBarBasic(onClickSearchIcon = trendState.openSearch) }) { paddingValues ->
                ErrorScreen(
                    modifier = Modifier.fillMaxSize().padding(paddingValues),
                    errorUiState = trendState.errorUiState,
                    onButtonClick = { trendState.reload() },
                )
            }
        }
    }
}

@Composable
private fun TrendRankingList(
    page: TrendRankingUiState.Success,
    listState: LazyListState,
    modifier: Modifier = Modifier,
    topBarMargin: Dp = 0.dp,
    insets: Rect,
) {
    val ranking = page.rankingUiState
    LazyColumn(
        modifier = modifier
            .background(AppTheme.colors.background)
            .testTag("RankingLazyColumn"),
        state = listState
    ) {
        // The live row, then the ranking's chart, lead the list under the bar.
        page.trendLiveUiState?.let { live ->
            item {
                // The related infos turn their pages once the chart has played (at once without a
                // chart), until the play button stops them.
                var isChartAnimationEnded by remember { mutableStateOf(live.chart == null) }
                var shouldAnimateRelatedInfos by remember { mutableStateOf(true) }
                TrendUpperTheme {
                    TrendLive(
                        uiState = live,
                        relatedInfosPagerState = rememberPagerState { live.relatedInfos?.size ?: 0 },
                        topBarMargin = topBarMargin,
                        isTrendLiveChartAnimationEnded = isChartAnimationEnded,
                        onChartAnimationEnd = { isChartAnimationEnded = it },
                        shouldAnimateRelatedInfos = shouldAnimateRelatedInfos,
                        onAnimationStateChanged = { shouldAnimateRelatedInfos = it },
                        viewableInsets = insets,
                    )
                }
            }
        }
        ranking.chart?.let { chart ->
            item { TrendUpperTheme { TrendRankingChart(chart = chart, topBarMargin = if (page.trendLiveUiState == null) topBarMargin else 0.dp) } }
        }

        page.trendAnnounceUiState?.let { announce ->
            item {
                TrendAnnounce(
                    announce,
                    Modifier
                        .background(AppTheme.colors.surface)
                        .testTag("trendAnnounce"),
                )
            }
        }

        item {
            TrendRankingHeader(ranking, Modifier.background(AppTheme.colors.surface), insets)
        }

        // Every row, including the last, is followed by a divider.
        items(ranking.searchWords) { item ->
            TrendRankingItem(item, insets)
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 8.dp),
                thickness = 0.5.dp,
                color = AppTheme.colors.background,
            )
        }

        item {
            HelpLink { ranking.helpLink.openLink(ranking.helpLink.url) }
        }
    }
}

/**
 * Only the top edge is used, as the height of list content hidden under an opaque overlaid bar.
 * For example, at density 2.0 it gives Rect(0, 120, 0, 0); otherwise it gives Rect.Zero.
 */
fun readContentInsets(
    isAppBarOverlaid: Boolean,
    isAppBarTransparent: Boolean,
    density: Density,
) = if (isAppBarOverlaid && !isAppBarTransparent) {
    // アプリバーが透過じゃなく、固定height分だけ column の上部が覆われる
    Rect(0f, with(density) { 60.dp.toPx() }, 0f, 0f)
} else {
    // 透過ならいらないだろ
    Rect.Zero
}
