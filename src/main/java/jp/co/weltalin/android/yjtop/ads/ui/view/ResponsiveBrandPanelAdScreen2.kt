/*
 * Draws a brand panel ad in Compose. The public entry point returns without drawing anything when
 * the UI state has no ad content. Otherwise it hands the ad, its standard image and the click
 * callback to ResponsiveBrandPanelAdBody, together with a content lambda. That lambda forwards the
 * image it is given, the login state and both listeners to AdContent. AdContent stacks a title row
 * with an icon overlay, a cropped 1.91:1 image and a right-aligned principal line, each inset 16dp
 * from the panel's sides.
 */
package jp.co.weltalin.android.yjtop.ads.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import jp.co.weltalin.android.yjtop.common.ui.ImagePlaceholder
import listener.FeedbackInBannerListener
import listener.IconViewListener
import nativead.AdData

@Composable
fun ResponsiveBrandPanelAdScreen2(
    modifier: Modifier = Modifier,
    uiState: ResponsiveBrandPanelAdUiState,
    iconViewListener: IconViewListener = noOpIconViewListener,
    feedbackInBannerListener: FeedbackInBannerListener? = null,
    onClick: (AdData) -> Unit = {}
) {
    // A null ad content yields an empty composition, so no body, listeners or click handler are
    // set up.
    if (uiState.content == null) {
        return
    }
    ResponsiveBrandPanelAdBody(
        modifier = modifier,
        ad = uiState.content,
        standardImage = uiState.standardImage,
        onClick = onClick,
        adContent = { image ->
            AdContent(
                uiState.content,
                uiState.isLogin,
                image,
                iconViewListener,
                feedbackInBannerListener
            )
        }
    )
}

@Composable
private fun AdContent(
    ad: AdData,
    isLogin: Boolean,
    standardImage: ImageBitmap?,
    iconViewListener: IconViewListener = noOpIconViewListener,
    feedbackInBannerListener: FeedbackInBannerListener? = null
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
        ) {
            Text(
                text = ad.title,
                modifier = Modifier
                    .height(16.dp)
                    .padding(start = 16.dp)
                    .weight(1f)
                    .align(Alignment.CenterVertically), // Align within the Row
                color = colorResource(2131100388),
                fontSize = dpToSp(11.dp),
                fontWeight = FontWeight.Bold
            )
            IIConOverlayView(
                ad = ad,
                isLogin = isLogin,
                iconViewListener = iconViewListener,
                feedbackInBannerListener = feedbackInBannerListener
            )
        }
        // Placeholder image when no standard image is given
        val standardImage2 = standardImage ?: ImageBitmap.imageResource(ImagePlaceholder.resourceId())
        Image(
            bitmap = standardImage2,
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .aspectRatio(ratio = 1.91f)
                .clip(RoundedCornerShape(2.dp)),
            contentScale = ContentScale.Crop
        )
        Text(
            text = ad.principal,
            modifier = Modifier
                .height(16.dp)
                .align(Alignment.End)
                .padding(end = 16.dp),
            color = colorResource(2131100390),
            fontSize = dpToSp(10.dp)
        )
    }
}
