/*
 * Builds the trend screen's top app bar. It either keeps one fixed look or, when animation is on,
 * watches the list's scroll state and cross-fades between a transparent scroll-top bar and a
 * skinned basic bar. The scroll position is reduced to a two-value ScrollPosition through derived
 * state, and that value drives both the crossfade and the isExpanded callback. Both visible
 * variants go through the private TrendAppBar, which sends the search button logs and renders
 * YJTopAppBar with the given colors.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package jp.co.weltalin.android.yjtop.trend.compose

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.common.ui.compose.YJTopAppBar
import jp.co.weltalin.android.yjtop.kisekae.composable.Skin
import jp.co.weltalin.android.yjtop.kisekae.composable.skinBackground
import jp.co.weltalin.android.yjtop.kisekae.composable.skinTopAppBarColors
import jp.co.weltalin.android.yjtop.trend.LocalTrendServiceLogger
import jp.co.weltalin.android.yjtop.trend.LoggerEffect
import kotlin.math.abs

/**
 * isAnimated が true のときはスクロール位置に応じて表示を切り替える TopBar
 */
@Composable
fun TrendAppBar(
    isAnimated: Boolean,
    lazyColumnState: LazyListState,
    onClickSearchIcon: () -> Unit,
    onChangeAppBarState: (isExpanded: Boolean) -> Unit = {},
) {
    // Only the animated branch reads lazyColumnState; the static branch ignores the list entirely.
    if (isAnimated) {
        TrendAnimatedAppBar(
            state = lazyColumnState,
            onClickSearchIcon = onClickSearchIcon,
            onChangeAppBarState = onChangeAppBarState,
        )
    } else {
        TrendAppBarBasic(
            onClickSearchIcon = onClickSearchIcon
        )
        // This runs on every composition of the static branch, so the caller is always told the
        // bar is not expanded when scrolling is not tracked.
        onChangeAppBarState(false)
    }
}

/**
 * スクロール位置によって表示を入れ替える TopBar
 */
@Composable
private fun TrendAnimatedAppBar(
    modifier: Modifier = Modifier,
    state: LazyListState,
    onClickSearchIcon: () -> Unit,
    onChangeAppBarState: (isExpanded: Boolean) -> Unit,
) {
    val density = LocalDensity.current
    // layoutInfo changes on every scroll frame, but derivedStateOf makes readers recompose only
    // when the resulting enum value changes.
    val scrollPosition by remember {
        derivedStateOf {
            when {
                // １つも要素が表示されていないなら必ずトップ付近の状態
                state.layoutInfo.visibleItemsInfo.isEmpty() -> ScrollPosition.ScrollTop

                // 先頭に表示されている要素は index = 0 ではないならスクロール済みの状態
                state.layoutInfo.visibleItemsInfo.first().index > 0 -> ScrollPosition.OverRanking

                else -> {
                    val firstItem = state.layoutInfo.visibleItemsInfo.first()
                    // The threshold is 60dp converted with the current density. The bar switches
                    // once 60dp or less of the first item is still visible. Example at density
                    // 2.0: the threshold is 120px, so a first item of size 300 switches when its
                    // offset reaches -180 (abs 180 >= 300 - 120).
                    val scrollOffsetThreshold = with(density) { 60.dp.toPx() }
                    // 完全に画面上部の要素が切れたら、ミニヘッダーを表示させる
                    if (abs(firstItem.offset) >= firstItem.size - scrollOffsetThreshold) {
                        ScrollPosition.OverRanking
                    } else {
                        ScrollPosition.ScrollTop
                    }
                }
            }
        }
    }

    // AppBar の状態が変わったことを通知する
    LaunchedEffect(scrollPosition) {
        // Keyed on scrollPosition, this runs on first composition and again only when the enum
        // flips. isExpanded is true only for ScrollTop.
        onChangeAppBarState(scrollPosition == ScrollPosition.ScrollTop)
    }

    // Fade-in and fade-out both last 500ms and run together, so the old and new bars overlap while
    // the crossfade plays.
    AnimatedContent(
        targetState = scrollPosition,
        transitionSpec = {
            fadeIn(animationSpec = tween(500)) togetherWith fadeOut(animationSpec = tween(500))
        },
        modifier = modifier,
        label = "Animated Content on Scrolling"
    ) {
        // it is the target state AnimatedContent is showing, not necessarily the latest
        // scrollPosition, while a transition is in progress.
        when(it) {
            ScrollPosition.ScrollTop -> TrendAppBarOnScrollTop(
                onClickSearchIcon = onClickSearchIcon
            )
            ScrollPosition.OverRanking -> TrendAppBarBasic(
                onClickSearchIcon = onClickSearchIcon
            )
        }
    }
}

/**
 * スクロール済みの場合や、スクロールに応じた切り替えをしない場合の表示
 */
@Composable
fun TrendAppBarBasic(
    modifier: Modifier = Modifier,
    onClickSearchIcon: () -> Unit,
) {
    // The basic bar passes ignoreAppBarStateChange = true, while the scroll-top bar passes false
    // (the app's top bar follows no scroll state, so neither changes it).
    TrendAppBar(
        modifier = modifier
            .skinBackground(Skin.ViewName.HOME_HEADER_SEARCH_ROOT, AppTheme.colors.surface)
            .testTag("TrendAppBarBasic"),
        appBarColors = skinTopAppBarColors(),
        ignoreAppBarStateChange = true,
        onClickSearchIcon = onClickSearchIcon,
    )
}

/**
 * スクロールトップにある場合の表示
 */
@Composable
fun TrendAppBarOnScrollTop(
    modifier: Modifier = Modifier,
    onClickSearchIcon: () -> Unit,
) {
    // With the scroll-top colors, the container and title are transparent, so only the search icon
    // is visible over the content behind.
    TrendAppBar(
        modifier = modifier.testTag("TrendAppBarOnScrollTop"),
        appBarColors = trendAppBarColorsOnScrollTop(),
        ignoreAppBarStateChange = false,
        onClickSearchIcon = onClickSearchIcon,
    )
}

/**
 * Shared by both bar variants; only the modifier and colors differ between callers.
 */
@Composable
private fun TrendAppBar(
    modifier: Modifier = Modifier,
    appBarColors: TopAppBarColors = trendAppBarColorsOnScrollTop(),
    ignoreAppBarStateChange: Boolean = false,
    onClickSearchIcon: () -> Unit,
) {

    // The logger must be provided through LocalTrendServiceLogger above this composable; each log
    // entry is picked from its module.
    val screenLogger = LocalTrendServiceLogger.current
    val screenModule = screenLogger.getModule()
    val screenViewLog = screenModule.viewLogs.searchButton
    val screenViewLogSearchBox = screenModule.clickLogs.searchButton
    // Sends the search button view log each time the screen resumes.
    val dispatchScreenEvent = { screenLogger.logView(screenViewLog) }
    // The lambda is rebuilt on each composition, and LoggerEffect decides when it is invoked.
    LoggerEffect(dispatchScreenEvent)

    // The click log is sent before onClickSearchIcon, so it is recorded even if the callback
    // navigates away.
    YJTopAppBar(
        title = {
            Text(text = stringResource(R.string.trend_title))
        },
        modifier = modifier,
        actionItems = {
            IconButton(
                onClick = {
                    screenLogger.logClick(screenViewLogSearchBox)
                    onClickSearchIcon()
                }
            ) {
                Icon(imageVector = Icons.Filled.Search, contentDescription = null)
            }
        },
        colors = appBarColors,
    )
}

/**
 * 検索アイコン以外を透明にしたスクロールトップ用の配色
 */
@Composable
fun trendAppBarColorsOnScrollTop(): TopAppBarColors =
    TopAppBarDefaults.topAppBarColors(
        containerColor = Color.Transparent,
        navigationIconContentColor = Color.Transparent,
        titleContentColor = Color.Transparent,
        actionIconContentColor = AppTheme.colors.textPrimary,
    )
