/*
 * Shows a horizontal row of search link chips built from a state flow, logs each chip's view for
 * tracking and reports taps with the chip's index. SearchUnitLinkScreen collects the state, wraps
 * the content in the app theme and provides a LinkTextScreenModule through a composition local.
 * Each chip reads that module when it builds its tracking link text. SearchUnitLinkContents passes
 * the state to SearchUnitLinkWordItemList, which lays out a LazyRow of distinct items. The list
 * scrolls back to the start whenever showEvent emits while the lifecycle is resumed.
 */
package jp.co.weltalin.android.yjtop.search.unitlink.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.flowWithLifecycle

import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.YjAppTheme
import jp.co.weltalin.android.yjtop.common.ui.trackLinkTextView
import jp.co.weltalin.android.yjtop.search.unitlink.SearchUnitLinkState
import jp.co.weltalin.android.yjtop.search.unitlink.SearchUnitLinkItem
import jp.co.weltalin.android.yjtop.servicelogger.screen.pacific.linktext.LinkTextScreenModule

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

@Composable
internal fun SearchUnitLinkContents(
    uiState: SearchUnitLinkState,
    showEvent: SharedFlow<Unit>,
    onClickWord: (index: Int, wordItem: SearchUnitLinkItem) -> Unit,
) {
    // The state's isVisible flag becomes shouldVisible, which every chip hands to its view
    // tracking.
    SearchUnitLinkWordItemList(uiState.items, uiState.isFromBrowser, uiState.isVisible, showEvent, onClickWord)
}

@Composable
internal fun SearchUnitLinkScreen(
    uiState: StateFlow<SearchUnitLinkState>,
    showEvent: SharedFlow<Unit>,
    screenModule: LinkTextScreenModule,
    onClickWord: (index: Int, wordItem: SearchUnitLinkItem) -> Unit
) {
    // Collection follows the lifecycle, so state updates stop reaching the UI while the owner is
    // below its active state.
    val uiStateValue by uiState.collectAsStateWithLifecycle()

    YjAppTheme {
        // Chips read the module through getScreenModule, so providing it here makes them use this
        // instance instead of the local's default.
        CompositionLocalProvider(LocalScreenModule provides screenModule) {
            SearchUnitLinkContents(uiStateValue, showEvent, onClickWord)
        }
    }
}

@Composable
internal fun SearchUnitLinkWordItem(wordItem: SearchUnitLinkItem, itemIndex: Int, isFromBrowser: Boolean, shouldVisible: Boolean, onClick: (index: Int, wordItem: SearchUnitLinkItem) -> Unit) {
    val textAlign = TextAlign.Start
    val textColor = colorResource(id = R.color.yjtopcolorTextBlack)
    val fontSize = 14.sp
    val fontWeight = FontWeight.Normal
    // Keyed on the callback, index and item, so the click lambda keeps the same identity across
    // recompositions until one of them changes.
    val wrapOnClick = remember(onClick, itemIndex, wordItem) { { onClick(itemIndex, wordItem) } }

    // The tracking position is itemIndex + 1, so the first chip is logged as 1. The launch source
    // is BROWSER when isFromBrowser is set and PACIFIC otherwise, and the item's hashCode is the
    // tracking key.
    Text(
        text = wordItem.title,
        modifier = Modifier
            .wrapContentSize()
            .clip(RoundedCornerShape(dimensionResource(id = R.dimen.compose_search_unit_corner_radius)))
            .clickable(onClick = wrapOnClick)
            .background(colorResource(id = R.color.yjtopcolorWhite))
            .padding(
                horizontal = dimensionResource(id = R.dimen.compose_search_unit_horizontal_margin),
                vertical = dimensionResource(id = R.dimen.compose_search_unit_inner_vertical_margin)
            )
            .trackLinkTextView(
                key = wordItem.hashCode(),
                linkText = getScreenModule().linkEvents.create(
                    if (isFromBrowser) LinkTextScreenModule.LaunchFrom.BROWSER else LinkTextScreenModule.LaunchFrom.PACIFIC,
                    itemIndex + 1,
                ),
                lifecycleOwner = LocalLifecycleOwner.current,
                shouldVisible = shouldVisible,
            ),
        color = textColor,
        fontSize = fontSize,
        fontWeight = fontWeight,
        textAlign = textAlign
    )
}

@Composable
internal fun SearchUnitLinkWordItemList(
    wordItemList: List<SearchUnitLinkItem>,
    isFromBrowser: Boolean,
    shouldVisible: Boolean,
    showEvent: SharedFlow<Unit>,
    onClick: (index: Int, wordItem: SearchUnitLinkItem) -> Unit,
) {
    val lazyListState = rememberLazyListState()
    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycle = lifecycleOwner.lifecycle

    // Scroll back to the first item each time the unit is shown while resumed.
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) starts only once, so the showEvent and lifecycle captured on first
        // composition stay in use even if new ones are passed later.
        showEvent.flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED).collect {
            // Index 0 is the leading spacer, so this scrolls to the true start of the row.
            lazyListState.scrollToItem(0)
        }
    }

    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = dimensionResource(id = R.dimen.compose_search_unit_horizontal_margin))
            .testTag("LazyRow"),
        state = lazyListState,
        contentPadding = PaddingValues(
            horizontal = dimensionResource(id = R.dimen.compose_search_unit_horizontal_margin)
        ),
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.compose_search_unit_horizontal_margin)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A zero-size spacer at index 0 makes spacedBy add one more gap before the first chip, on
        // top of the content padding. Indices from itemsIndexed below still start at 0 for the
        // words.
        item { Spacer(modifier = Modifier) }

        // distinct() removes items that are equal, so equal items never share a hashCode key.
        // Indices are positions in the deduplicated list. For example, [A, B, A, C] becomes [A, B,
        // C], and C gets index 2 and tracking position 3.
        itemsIndexed(
            items = wordItemList.distinct(),
            key = { _, wordItem -> wordItem.hashCode() }
        ) { index, wordItem ->
            SearchUnitLinkWordItem(
                wordItem = wordItem,
                itemIndex = index,
                isFromBrowser = isFromBrowser,
                shouldVisible = shouldVisible,
                onClick = remember(onClick) { { i: Int, word: SearchUnitLinkItem -> onClick(i, word) } }
            )
        }
    }
}

/**
 * Five sample items whose titles and urls are numbered 0 to 4.
 */
private val sampleWordItems = List(5) { index ->
    SearchUnitLinkItem(title = "リオ五輪 陸上 $index", url = "url://$index")
}

/**
 * When no provider is above the caller, compositionLocalOf calls its factory and returns a new
 * default LinkTextScreenModule.
 */
private val LocalScreenModule: ProvidableCompositionLocal<LinkTextScreenModule> =
    compositionLocalOf { LinkTextScreenModule() }

/**
 * Returns the module from the nearest CompositionLocalProvider above the caller.
 */
@Composable
private fun getScreenModule(): LinkTextScreenModule = LocalScreenModule.current
