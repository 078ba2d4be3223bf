/*
 * Shows a row of tappable related-search-word chips under a thin divider, driven by a StateFlow of
 * TrendWordUiState that is collected with lifecycle awareness. Nothing is shown until the web view
 * state is Success. An empty word list reports completion without drawing anything. Tapping a chip
 * logs a click event with the chip's 1-based position, then passes the word's web search URL to
 * that word's own click callback. onCompleted is called directly in the composable body, so it can
 * run again on each recomposition that reaches it.
 */
package jp.co.weltalin.android.yjtop.trend.bottomsheet.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.common.ui.compose.AppSurface
import jp.co.weltalin.android.yjtop.servicelogger.screen.trend.TrendScreenModule
import jp.co.weltalin.android.yjtop.trend.TrendWordUiState
import kotlinx.coroutines.flow.StateFlow
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2

@Composable
fun TrendBottomSheetRelatedSearchWord(
    trendInfoUiState: StateFlow<TrendWordUiState>,
    onCompleted: () -> Unit
) {
    // Each new emission from the flow recomposes this function, and collection pauses while the
    // lifecycle is below STARTED.
    val uiState by trendInfoUiState.collectAsStateWithLifecycle()

    // Related words are only shown once the web view has loaded successfully
    if (uiState.webViewUiState !is TrendWordUiState.WebViewUiState.Success) {
        // Returning here skips onCompleted, so the caller hears of completion only after the web
        // view has succeeded.
        return
    }

    // An empty list still counts as completed, so the caller is not left waiting for a strip that
    // will never appear.
    if(uiState.relatedWords.isEmpty()) {
        onCompleted()
        return
    }

    AppSurface(false, content = {
        Column(
            modifier = Modifier.testTag("column"),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            HorizontalDivider(
                thickness = 0.5.dp,
                color = AppTheme.colors.border
            )
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppTheme.colors.background)
                    .padding(
                        top = 16.dp,
                        bottom = 18.dp
                    ),
                contentPadding = PaddingValues(horizontal = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The index is used for the logged position, which is one higher, and for the test
                // tag, which is not. For example, the third chip logs position 3 and gets the tag
                // relatedSearchWordItem2.
                items(uiState.relatedWords.size) { index ->
                    Box(modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .background(color = AppTheme.colors.backgroundTertiary)
                        .clickable(onClick = {
                            val relatedWord = uiState.relatedWords[index]
                            ServiceLogger2.log(
                                TrendScreenModule.EventLogs.clickRelatedSearchWord(
                                    uiState.isFromTrendLive,
                                    relatedWord.title,
                                    index + 1
                                )
                            )
                            relatedWord.click.invoke(relatedWord.webSearchLinkUrl)
                        })
                        .padding(8.dp)
                        .testTag("relatedSearchWordItem$index"),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // maxLines = 1 keeps every chip one line tall, so a long title cannot make
                        // the row uneven.
                        Text(text = uiState.relatedWords[index].title,
                            color = AppTheme.colors.textPrimary,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1
                        )
                    }
                }

            }
        }
    })
    // This runs once the strip has been added to the composition, before it is measured or drawn.
    onCompleted()
}
