/*
 * Renders a brand panel ad from a UI state. The public composable draws nothing without an ad.
 * Otherwise it passes the ad, body config and click handler to ResponsiveBrandPanelAdBody, whose
 * content callback receives a possibly null standard image and draws AdContent. AdContent stacks
 * the brand image and principal line, overlays a title label that fades out once, and aligns the
 * ad info block with the listeners. The fade state is keyed on the brand image URL, so a new URL
 * shows the title again.
 */
package jp.co.weltalin.android.yjtop.ads.ui.view

import adlistener.FeedbackInBannerListener
import adlistener.IconViewListener
import admodel.AdData
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.y_2
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import jp.co.weltalin.android.yjtop.common.ui.PlaceholderDrawable

/**
 * As a BoxScope extension, the children can call align against the enclosing box, and later
 * children draw on top of earlier ones.
 */
@Composable
private fun BoxScope.AdContent(
    ad: AdData,
    isLogin: Boolean,
    standardImage: ImageBitmap?,
    iconViewListener: IconViewListener = noOpIconViewListener(),
    feedbackInBannerListener: FeedbackInBannerListener? = null,
) {
    // Used as the remember key: recompositions with the same URL keep the finished fade, while a
    // different URL builds a new state and replays it.
    val brandImageUrl = ad.brandImageUrl
    // Starts visible and fades out once for each brand image
    val titleVisibleState = remember(brandImageUrl) {
        // Setting targetState to false right after starting at true makes AnimatedVisibility begin
        // its exit at once. The 5000 ms delay plus the 300 ms fade hide the title about 5.3 s
        // after it first appears.
        MutableTransitionState(true).apply { targetState = false }
    }

    // The column fills the width, so the image and the principal line below it span the whole
    // panel.
    Column(modifier = Modifier.fillMaxWidth()) {
        // Brand Image（1.91:1）

        val imageBitmap = standardImage
            ?: ImageBitmap.imageResource(PlaceholderDrawable.resourceId())

        // Height follows from width, for example 382 dp wide gives 200 dp tall. The placeholder
        // bitmap stands in when standardImage is null, so this slot is never empty.
        Image(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1.91f),
            bitmap = imageBitmap,
            contentScale = ContentScale.a(),
            contentDescription = null,
        )

        // Fixed at 16 dp tall and kept 4 dp from the end edge.
        Text(
            modifier = Modifier
                .height(16.dp)
                .padding(end = 4.dp)
                .align(Alignment.g()),
            text = ad.principal,
            color = colorResource(id = 2131100390),
            fontSize = dpToSp(11.dp),
        )
    }

    // Title label, fades out after 5 seconds
    AnimatedVisibility(
        visibleState = titleVisibleState,
        exit = fadeOut(animationSpec = tween(durationMillis = 300, delayMillis = 5000, easing = y_2.a())),
    ) {

        // With no alignment of its own, the label sits at the box's top-start corner over the
        // image. Only its bottom-end corner is rounded, and its background is 80% opaque.
        Text(
            modifier = Modifier
                .background(
                    color = Color.f().copy(alpha = 0.8f),
                    shape = RoundedCornerShape(
                        bottomEnd = 4.dp,
                    ),
                )
                .padding(
                    horizontal = 4.dp,
                    vertical = 2.dp,
                ),
            text = ad.title,
            color = colorResource(id = 2131100388),
            fontSize = dpToSp(11.dp),
            fontWeight = FontWeight.a(),
        )
    }

    // Body
    ResponsiveBrandPanelAdInfo(
        modifier = Modifier
            .wrapContentSize()
            .align(Alignment.k()),
        ad = ad,
        isLogin = isLogin,
        iconViewListener = iconViewListener,
        feedbackListener = feedbackInBannerListener,
    )
}

@Composable
fun ResponsiveBrandPanelAdScreen1(
    modifier: Modifier = Modifier,
    uiState: ResponsiveBrandPanelAdUiState,
    iconViewListener: IconViewListener = noOpIconViewListener(),
    feedbackInBannerListener: FeedbackInBannerListener? = null,
    onClick: (AdData) -> Unit = {},
) {
    // Nothing is shown until an ad is available
    if (uiState.ad == null) {
        // Returning here skips the body entirely, so the modifier is never applied and the panel
        // takes no space.
        return
    }

    // The body supplies standardImage to childrenContent, and the same uiState.ad feeds both so
    // that they show one ad.
    ResponsiveBrandPanelAdBody(
        modifier = modifier,
        ad = uiState.ad,
        bodyConfig = uiState.bodyConfig,
        onClick = onClick,
        childrenContent = { standardImage ->
            AdContent(
                ad = uiState.ad,
                isLogin = uiState.isLogin,
                standardImage = standardImage,
                iconViewListener = iconViewListener,
                feedbackInBannerListener = feedbackInBannerListener,
            )
        }
    )
}
