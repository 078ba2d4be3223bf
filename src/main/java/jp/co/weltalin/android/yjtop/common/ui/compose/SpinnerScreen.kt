/*
 * Shows a full-screen loading view: a looping Lottie animation, loaded from a raw resource,
 * centred on a solid background. By default the animation resource and background colour come from
 * the app resources and the current AppTheme.
 */
package jp.co.weltalin.android.yjtop.common.ui.compose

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
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import jp.co.weltalin.android.yjtop.R

@Composable
fun SpinnerScreen(
    modifier: Modifier = Modifier,
    resId: Int = R.raw.anime_loading_95x95,
    backgroundColor: Color = AppTheme.colors.background,
) {
    // The composition is loaded from the raw resource asynchronously, so it is null until parsing
    // finishes. The animation can only play once it is available.
    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(resId))

    // The caller's modifier is extended to fill all available space, which lets the background
    // cover the whole area behind the spinner.
    Box(
        contentAlignment = Alignment.Center,
        modifier = modifier
            .fillMaxSize()
            .background(backgroundColor),
    ) {
        // The animation is always drawn at a fixed 36dp, whatever size the resource is authored
        // at. It loops for as long as this composable stays in composition.
        LottieAnimation(
            composition = composition,
            modifier = Modifier.size(36.dp),
            iterations = LottieConstants.IterateForever,
        )
    }
}
