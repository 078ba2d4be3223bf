/*
 * Shows a Lottie animation, loaded from a raw resource, at 36dp in the center of a box that fills
 * its parent and paints the given background.
 */
package jp.co.weltalin.android.yjtop.common.ui.compose

import androidx.annotation.RawRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition

import jp.co.weltalin.android.yjtop.R

@Composable
fun SuccessAnimation(
    modifier: Modifier = Modifier,
    @RawRes resId: Int = R.raw.animation_success,
    backgroundColor: Color = AppTheme.colors.backgroundElevated,
) {
    // Loads the composition asynchronously, and its value stays null until the raw resource has
    // been parsed.
    val animationSpec = rememberLottieComposition(
        LottieCompositionSpec.RawRes(resId)
    )
    Box(
        contentAlignment = Alignment.Center,
        modifier = modifier.fillMaxSize()
            .background(backgroundColor)
    ) {
        // While composition is null, LottieAnimation draws nothing, so only the background shows
        // until loading finishes.
        val composition by animationSpec
        LottieAnimation(
            composition = composition,
            modifier = Modifier.size(36.dp)
        )
    }
}
