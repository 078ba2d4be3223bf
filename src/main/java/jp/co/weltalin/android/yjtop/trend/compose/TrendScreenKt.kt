package jp.co.weltalin.android.yjtop.trend.compose

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.ripple.LocalRippleTheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.common.ui.compose.CommonTheme
import jp.co.weltalin.android.yjtop.common.ui.compose.ErrorContent
import jp.co.weltalin.android.yjtop.common.ui.compose.LoadingIndicator
import jp.co.weltalin.android.yjtop.trend.LocalDrawLogEnabled
import jp.co.weltalin.android.yjtop.trend.TrendState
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
                Lifecycle.Event.ON_CREATE -> viewModel.notifyCreated()
                Lifecycle.Event.ON_RESUME -> viewModel.onResume()
                else -> Unit
            }
        }
        val flow = viewModel.uiEvents
        owner.lifecycleScope.launch {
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
        onDispose { owner.lifecycle.removeObserver(observer) }
    }

    TrendScreenContent(model,listState)
}

@Composable
private fun TrendUpperTheme(content: @Composable () -> Unit) {
    CommonTheme(false) {
        CompositionLocalProvider(LocalRippleTheme provides TrendRippleTheme, content)
    }
}

@SuppressLint("IfInCompose")
@Composable
private fun TrendScreenContent(
    trendState: TrendState,
    listState: LazyListState,
) {

    when(trendState) {
        is TrendState.Content -> {

            val density = LocalDensity.current
            // Remembered without keys, so later changes to trendState.isAppBarOverlaid don't reset
            // it; only the top bar callback replaces it. Passing isAppBarOverlaid as the
            // transparency flag means an overlaid bar starts out treated as opaque, with the 60dp
            // inset.
            var insets by remember {
                mutableStateOf(
                    readContentInsets(trendState.isAppBarOverlaid,trendState.isAppBarOverlaid,density)
                )
            }

            val appSurface = AppTheme.tokens.surface

            // When the bar is overlaid, the top padding is zero so the list draws under the bar.
            // The insets carry that offset to the rows instead.
            Scaffold(
                modifier = Modifier.logDraw("TrendScreen_Scaffold_Draw", LocalDrawLogEnabled.current),
                topBar = {
                    TrendTopBar(
                        trendState.isAppBarOverlaid,
                        listState,
                        trendState.onTopBarClick,
                    ) { isAppBarTransparent ->
                        insets = readContentInsets(trendState.isAppBarOverlaid,isAppBarTransparent,density)
                    }
                },
                containerColor = appSurface,
                content = { paddingValues ->
                    val modifier = Modifier.padding(
                        PaddingValues(
                            top = if (trendState.isAppBarOverlaid) 0.dp else paddingValues.calculateTopPadding(),
                            bottom = dimensionResource(2131166653),
                        )
                    )
                    TrendRankingList(trendState.ranking,trendState.sections,trendState.announce,listState,modifier,insets)
                }
            )
        }
        is TrendState.Loading -> {
            // The loading state has no scaffold or top bar.
            LoadingIndicator(message = R.string.loading)
        }
        is TrendState.Error -> {
            Scaffold(
                topBar = {
                    TrendAppBarBasic(title = trendState.title)
                },
                content = { paddingValues ->
                    ErrorContent(
                        modifier = Modifier.padding(paddingValues),
                        error = trendState.error,
                        onClickButton = { trendState.retry() },
                    )
                })
        }
    }
}

@SuppressLint("IfInCompose")
@Composable
private fun TrendRankingList(
    ranking: TrendState.Ranking?,
    section: TrendState.Section,
    announce: TrendState.Announce?,
    listState: LazyListState,
    modifier: Modifier = Modifier,
    insets: Rect,
) {
    var rankingHeaderOffset by remember { mutableFloatStateOf(0f) }
    var sectionHeaderOffset by remember { mutableFloatStateOf(0f) }
    // Starts collapsed when the ranking title is null or blank. It has no key, so a later ranking
    // doesn't reset it.
    var isRankingCollapsed by remember { mutableStateOf(ranking?.title.isNullOrBlank()) }
    // isRankingCollapsed が変わるたびに作り直す
    var isRankingCollapsedLocal by remember(isRankingCollapsed) { mutableStateOf(isRankingCollapsed) }
    // The page count is 0 when ranking or its items are null.
    val pagerState = rememberPagerState { ranking?.items?.size ?: 0 }

    LazyColumn(
        modifier = modifier
            .background(AppTheme.tokens.background)
            .testTag("RankingLazyColumn"),
        state = listState
    ) {

        // The ranking pager takes the top slot. The section header appears only when there is no
        // ranking and the section has a title.
        if (ranking != null) {
            item {
                TrendUpperTheme {
                    // The pager gets 60dp when the ranking has no header, and 0dp otherwise.
                    RankingPager(
                        ranking,
                        pagerState,
                        if (ranking.header == null) 60.dp else 0.dp,
                        rankingHeaderOffset,
                        { rankingHeaderOffset = it },
                        isRankingCollapsed,
                        { isRankingCollapsed = it },
                        isRankingCollapsedLocal,
                        { isRankingCollapsedLocal = it },
                        insets,
                    )
                }
            }
        } else if (section.title != null) {
            item {
                TrendUpperTheme {
                    TrendSectionHeader(
                        title = section.title,
                        height = 60.dp,
                        content = { AnnounceBanner(announce, AnnounceStyle.Compact) },
                        offset = sectionHeaderOffset,
                        onOffsetChange = { sectionHeaderOffset = it },
                    )
                }
            }
        }

        // A section with a title never gets this standalone banner. Its announce shows only inside
        // the section header, and only when there is no ranking.
        if (section.title == null && announce != null) {
            item {
                TrendAnnounce(
                    announce,
                    Modifier
                        .background(AppTheme.tokens.surface)
                        .testTag("trendAnnounce"),
                )
            }
        }

        item {
            TrendHeader(section, Modifier.fillMaxWidth(), insets)
        }

        // Every row, including the last, is followed by a divider.
        items(section.items) { item ->
            RankingItem(item, insets)
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 8.dp),
                thickness = 0.5.dp,
                color = AppTheme.tokens.divider,
            )
        }

        item {
            TrendFooter { section.footer.onClick(section.footer.target) }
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
