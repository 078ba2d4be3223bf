/*
 * Renders a centered card, 500dp wide, whose upper area scrolls through the header and main text
 * of a ContentsResponse, with a shaded bottom edge and a scroll suggestion overlaid, and places
 * ModalButtons below it. The shared scroll state drives two flags. One hides the suggestion once
 * the user scrolls or the text cannot scroll. The other enables the submit button once the end has
 * been reached. The measured height of the scroll area positions the suggestion, and the agreement
 * type decides whether skipping is allowed.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk.ui.components.modal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import jp.co.weltalin.android.privacypolicyagreement.sdk.R
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.AgreementType
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.ContentsResponse

@Composable
internal fun ModalSurface(
    modifier: Modifier,
    agreementType: AgreementType,
    contents: ContentsResponse,
    onAgree: () -> Unit,
    onSkip: () -> Unit
) {
    val state = rememberScrollState()
    // Starts as true and is cleared after the first composition; set again once the
    // content has been scrolled or cannot scroll at all, which hides the scroll suggestion.
    var alreadyScrolled by remember { mutableStateOf(true) }
    // Runs after the first composition. Clearing the flag causes a recomposition in which the
    // check below judges the scroll state.
    LaunchedEffect(Unit) {
        alreadyScrolled = false
    }
    // The flag is never cleared again. If the user scrolls back to the top, the suggestion stays
    // hidden. Text that fits the viewport has canScrollForward false, so the flag is set at once.
    if (!alreadyScrolled && (!state.canScrollForward || state.value != 0)) {
        alreadyScrolled = true
    }
    // Saveable, so it survives recreation. Once the end is reached, submit stays enabled even
    // after scrolling back up. Short text enables it immediately.
    var isScrolledToBottom by rememberSaveable { mutableStateOf(false) }
    if (!isScrolledToBottom && !state.canScrollForward) {
        isScrolledToBottom = true
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .width(500.dp)
                .clip(MaterialTheme.shapes.medium)
                .background(MaterialTheme.colorScheme.surface),
            verticalArrangement = Arrangement.Center,
        ) {
            // Starts at 0dp, so until the first layout the suggestion sits half its height above
            // the top.
            var boxHeight by remember { mutableStateOf(0.dp) }
            val density = LocalDensity.current

            // The weight gives the scroll area whatever column height the buttons leave.
            Box(modifier = Modifier
                .weight(1f)
                .onGloballyPositioned { coordinates ->
                    boxHeight = with(density) {
                        coordinates.size.height.toDp()
                    }
                }
            ) {
                Column(
                    modifier = Modifier
                        .verticalScroll(state),
                ) {
                    ModalHeader(header = contents.header)
                    ModalTextContents(contents.main)
                }

                // scroll indicator bottom
                Spacer(modifier = Modifier
                    .fillMaxWidth()
                    .height(8.dp)
                    .align(Alignment.BottomCenter)
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.Transparent,
                                MaterialTheme.colorScheme.onSurface.copy(alpha = 0.1f)
                            )
                        )
                    )
                )

                // The suggestion is centered at 70% of the area's height. Example: boxHeight 400dp
                // gives a top offset of 280dp minus half of suggestionHeight.
                SuggestScrollAnimationAnimator(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .offset(y = boxHeight * 0.7f - suggestionHeight / 2),
                    visible = !alreadyScrolled,
                )
            }

            val submit = contents.action.submit
            // Falls back to the bundled string resource when the contents give no skip label.
            val skip = contents.action.skip ?: stringResource(id = R.string.ypa_skip_jp)

            ModalButtons(
                submitLabel = submit,
                skipLabel = skip,
                submitEnabled = isScrolledToBottom,
                onSubmit = onAgree,
                onSkip = onSkip,
                canSkip = agreementType.isOptional
            )
        }
    }
}

/**
 * True only for OPTIONAL; every other agreement type hides or blocks skipping through canSkip.
 */
private val AgreementType.isOptional: Boolean
    get() {
        return this == AgreementType.OPTIONAL
    }
