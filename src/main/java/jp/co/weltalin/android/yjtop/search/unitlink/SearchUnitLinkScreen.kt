/*
 * Renders search words as a horizontally scrolling row of tappable chips, reporting each tap with
 * the chip's index and item and attaching follow-link logging to each chip. SearchUnitLinkScreen
 * collects the UI state with lifecycle awareness and applies the app theme. It also provides the
 * LinkTextScreenModule through a composition local, so each chip can build its own FollowLinkLogs
 * without the module being passed down as a parameter. The list removes duplicate words, keys
 * chips by hash and jumps back to the start whenever showEvent emits while the screen is resumed.
 */
package jp.co.weltalin.android.yjtop.search.unitlink

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.flowWithLifecycle
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.YjAppTheme
import jp.co.weltalin.android.yjtop.common.ui.compose.trackFollowLink
import jp.co.weltalin.android.yjtop.servicelogger.screen.pacific.linktext.LinkTextScreenModule
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import logs.FollowLinkLogs

/**
 * When no provider sits above the reader, a default-constructed module is returned rather than an
 * error.
 */
private val LocalScreenModule = compositionLocalOf { LinkTextScreenModule() }

/**
 * Resolves to the nearest provided module; it is readable only from composable code.
 */
private val screenModule: LinkTextScreenModule
    @Composable
    get() = LocalScreenModule.current

/**
 * Takes state that has already been collected. Called outside SearchUnitLinkScreen, it logs
 * through the default module from LocalScreenModule.
 */
@Composable
fun SearchUnitLinkContents(
    uiState: SearchUnitLinkUiState,
    showEvent: SharedFlow<Unit>,
    onClickWord: (Int, WordItem) -> Unit,
) {
    SearchUnitLinkWordItemList(
        wordItemList = uiState.wordItemList,
        isFromBrowser = uiState.isFromBrowser,
        shouldVisible = uiState.shouldVisible,
        showEvent = showEvent,
        onClick = onClickWord,
    )
}

@Composable
fun SearchUnitLinkScreen(
    uiState: StateFlow<SearchUnitLinkUiState>,
    showEvent: SharedFlow<Unit>,
    screenModule: LinkTextScreenModule,
    onClickWord: (Int, WordItem) -> Unit,
) {
    // Collection pauses while the lifecycle is below STARTED, which is the default minimum state
    // of collectAsStateWithLifecycle.
    val uiStateValue by uiState.collectAsStateWithLifecycle()
    YjAppTheme {
        // Here the screenModule parameter is provided, and it shadows the file-level getter of the
        // same name inside this function.
        CompositionLocalProvider(
            LocalScreenModule provides screenModule,
        ) {
            SearchUnitLinkContents(
                uiState = uiStateValue,
                showEvent = showEvent,
                onClickWord = onClickWord,
            )
        }
    }
}

@Composable
fun SearchUnitLinkWordItem(
    wordItem: WordItem,
    itemIndex: Int,
    isFromBrowser: Boolean,
    shouldVisible: Boolean,
    onClick: (index: Int, wordItem: WordItem) -> Unit,
) {
    val text = wordItem.text
    // Keyed on all three inputs, so the click lambda keeps its identity across recompositions
    // until one of them changes.
    val onClickItem = remember(onClick, itemIndex, wordItem) { { onClick(itemIndex, wordItem) } }
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    // The logger receives a 1-based position, so the chip at itemIndex 0 is logged as 1.
    val followLinkLogs: FollowLinkLogs = screenModule
        .logger
        .createFollowLinkLogs(
            if (isFromBrowser) LinkTextScreenModule.LaunchFrom.BROWSER else LinkTextScreenModule.LaunchFrom.PACIFIC,
            itemIndex + 1,
        )

    // Modifier order matters: clip comes before clickable so the ripple stays inside the rounded
    // shape, and background comes before padding so the colour fills the padded area.
    // trackFollowLink identifies the chip by wordItem.hashCode() and tracks only while
    // shouldVisible is true.
    Text(
        text = text,
        modifier = Modifier
            .wrapContentWidth()
            .clip(shape = RoundedCornerShape(dimensionResource(R.dimen.unit_share_tab_item_corner_radius)))
            .clickable(onClick = onClickItem)
            .background(
                color = colorResource(R.color.universe),
            )
            .padding(vertical = dimensionResource(R.dimen.card_spacing_horizontal), horizontal = dimensionResource(R.dimen.search_unit_share_word_item_horizontal_padding))
            .trackFollowLink(
                index = wordItem.hashCode(),
                followLinkLogs = followLinkLogs,
                lifecycleOwner = lifecycleOwner,
                scope = scope,
                shouldTrack = shouldVisible,
            ),
        color = colorResource(R.color.dark_gray),
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        textAlign = TextAlign.Start,
    )
}

@Composable
fun SearchUnitLinkWordItemList(
    wordItemList: List<WordItem>,
    isFromBrowser: Boolean,
    shouldVisible: Boolean,
    showEvent: SharedFlow<Unit>,
    onClick: (index: Int, wordItem: WordItem) -> Unit,
) {
    // Remembered so the scroll offset survives recomposition.
    val listState = rememberLazyListState()
    val lifecycle = LocalLifecycleOwner.current.lifecycle

    // Scroll back to the first item whenever the list is shown again while resumed.
    LaunchedEffect(Unit) {
        // Items are collected only while the lifecycle is at least RESUMED. Whether an emission
        // sent while paused is seen after resuming depends on the SharedFlow's replay.
        showEvent.flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED)
            .collect {
                // Index 0 is the leading Spacer, so this jumps to the very start without
                // animation.
                listState.scrollToItem(0)
            }
    }

    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = dimensionResource(R.dimen.search_unit_share_word_item_horizontal_padding))
            .testTag("LazyRow"),
        state = listState,
        contentPadding = PaddingValues(
            horizontal = dimensionResource(R.dimen.search_unit_share_word_item_horizontal_padding),
        ),
        horizontalArrangement = Arrangement.spacedBy(
            dimensionResource(R.dimen.search_unit_share_word_item_horizontal_padding),
        ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The zero-size spacer still receives spacedBy spacing after it. The first chip therefore
        // starts at contentPadding plus one spacing, which is twice the dimension.
        item {
            Spacer(modifier = Modifier.testTag("Spacer"))
        }
        // Duplicates are dropped using WordItem equality, and indexes count within the
        // deduplicated list. For example, [a, b, a] yields chips a at 0 and b at 1.
        itemsIndexed(
            items = wordItemList.distinct(),
            key = { _, wordItem -> wordItem.hashCode() },
        ) { index, wordItem ->
            SearchUnitLinkWordItem(
                wordItem = wordItem,
                itemIndex = index,
                isFromBrowser = isFromBrowser,
                shouldVisible = shouldVisible,
                onClick = remember(onClick) { { i, word -> onClick(i, word) } },
            )
        }
    }
}

/**
 * A sample list of five items whose text and URL end with the numbers 0 through 4. No code in this
 * file reads it.
 */
internal val wordItems = ArrayList<WordItem>(5).apply {
    repeat(5) {
        add(WordItem("リオ五輪 陸上 $it", "url://$it"))
    }
}
