/*
 * Shows a hint that the content can be scrolled: a rounded square box whose icon slides upward and
 * snaps back once per second for as long as the hint is shown. SuggestScrollAnimationAnimator is
 * the public entry point, and its visible flag controls fading the hint in and out. The box
 * background follows isDarkTheme, while the icon is tinted black in both themes.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk.ui.components.modal

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import jp.co.weltalin.android.privacypolicyagreement.sdk.R
import jp.co.weltalin.android.privacypolicyagreement.sdk.ui.theme.SdkColors
import jp.co.weltalin.android.privacypolicyagreement.sdk.ui.theme.isDarkTheme

/**
 * Side length of the square hint box, used for both its width and its height; internal visibility
 * makes it readable anywhere in the module.
 */
internal val suggestionHeight = 66.dp

@Composable
fun SuggestScrollAnimationAnimator(modifier: Modifier, visible: Boolean) {
    // When visible turns true, nothing appears for 300ms, then opacity rises over the next 300ms,
    // so the hint is fully shown at 600ms. When visible turns false, the fade-out starts at once
    // and lasts 300ms.
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(
            animationSpec = tween(
                durationMillis = 300,
                delayMillis = 300,
                easing = FastOutSlowInEasing,
            ),
        ),
        exit = fadeOut(
            animationSpec = tween(
                durationMillis = 300,
                easing = FastOutSlowInEasing,
            ),
        ),
    ) {
        SuggestScrollAnimation()
    }
}

@Composable
private fun SuggestScrollAnimation() {
    // The repeating transition runs only while this composable is in composition, so it stops once
    // the outer fade-out finishes. The 18dp distance is converted to pixels for the current
    // density, so at density 2.0 the target is -36f. Negative y moves the icon up, and Restart
    // snaps the value back to 0 instead of reversing.
    val infiniteTransition = rememberInfiniteTransition()

    // Moves the icon upward by 18dp repeatedly
    val offsetY = infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = -with(LocalDensity.current) { 18.dp.toPx() },
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
    )

    val backgroundColor = if (isDarkTheme()) {
        SdkColors.scrollSuggestionDark
    } else {
        SdkColors.scrollSuggestionLight
    }

    Box(
        Modifier
            .size(suggestionHeight)
            .background(backgroundColor, RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.Center,
    ) {
        // Because visible is fixed to true, this wrapper shows its content at the same time as the
        // box.
        AnimatedVisibility(
            visible = true,
        ) {
            // Overrides the surrounding content color so the icon is drawn in black even on the
            // dark background.
            CompositionLocalProvider(LocalContentColor provides Color.Black) {
                Icon(
                    painter = painterResource(R.drawable.ppa_scroll_suggestion),
                    contentDescription = "Scroll Suggestion",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 6.dp)
                        .offset {
                            // The offset is read inside the lambda at layout time, so each
                            // animation frame moves the icon without recomposing it. toInt
                            // truncates toward zero, so -17.6f becomes -17 px.
                            IntOffset(0, offsetY.value.toInt())
                        },
                )
            }
        }
    }
}
