/*
 * Renders a brand panel ad in Compose. The public screen stops early when the state holds no ad.
 * Otherwise it passes the ad, panel state and click callback to ResponsiveBrandPanelAdBody, and
 * supplies AdContent as a content lambda that receives an image. AdContent stacks a cropped image
 * and an optional caption, overlays an optional flag label that fades out, and pins the icon view
 * to the top end of the enclosing box. The fade state is keyed to the ad's id, so showing a new ad
 * restarts the fade.
 */
package jp.co.weltalin.android.yjtop.ads.ui.compose

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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

import listener.FeedbackInBannerListener
import listener.IconViewListener

import jp.co.weltalin.android.yjtop.ads.ui.view.AdUiState
import jp.co.weltalin.android.yjtop.common.ui.compose.DefaultImages
import model.MuteData

/**
 * Runs inside a BoxScope so the flag label and icon view can overlay the image column, and so the
 * icon can use align.
 */
@Composable
private fun BoxScope.AdContent(
    ad: MuteData,
    isLogin: Boolean,
    standardImage: ImageBitmap?,
    iconViewListener: IconViewListener? = defaultIconViewListener(),
    feedbackInBannerListener: FeedbackInBannerListener? = null
) {
    // Starts visible and fades out; recreated for each ad
    val visibleState = remember(ad.id()) {
      // Setting the target to false at creation starts the exit transition on first composition,
      // with no other trigger needed.
      MutableTransitionState(true).apply { targetState = false }
    }
    Column(
      modifier = Modifier.fillMaxWidth(),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      // A null image falls back to the default no-image resource, so the layout keeps the same
      // shape whether or not an image was loaded.
      val image = standardImage ?: ImageBitmap.imageResource(DefaultImages.noImageId())
      // The 1.91 ratio sets height from width, so a 382 px wide panel is 200 px tall, and Crop
      // fills that box without letterboxing.
      Image(
        bitmap = image,
        contentDescription = null,
        modifier = Modifier
          .fillMaxWidth()
          .aspectRatio(1.91F),
          contentScale = ContentScale.Crop
      )
      // The caption is drawn only when present and is aligned to the column's end, below the
      // image.
      val displayFb = ad.caption()
      if (displayFb != null) {
          Text(
            text = displayFb,
            modifier = Modifier.height(16.dp).padding(end = 4.dp).align(Alignment.End),
            color = colorResource(id = 2131100733),
            fontSize = dpToSp(11.dp)
        )
      }
    }
    val flagText = ad.flagText()
    if (flagText != null) {
      // The label stays fully visible for the 5000 ms delay, then fades linearly over 300 ms, so
      // it is gone about 5300 ms after the ad first composes.
      AnimatedVisibility(
        visibleState = visibleState,
        exit = fadeOut(animationSpec = tween(durationMillis = 300, delayMillis = 5000, easing = LinearEasing))
      ) {
        Text(
          text = flagText,
          modifier = Modifier
            .background(color = Color.Black.copy(alpha = 0.8F), shape = RoundedCornerShape(bottomEnd = 4.dp))
            .padding(horizontal = 4.dp, vertical = 2.dp),
          color = colorResource(id = 2131100731),
          fontSize = dpToSp(11.dp),
          fontWeight = FontWeight.Bold
        )
      }
    }
    // Placed last so it draws above the image and flag label in the box.
    AdIconView(
      Modifier.wrapContentSize().align(Alignment.TopEnd),
      ad,
      isLogin,
      iconViewListener,
      feedbackInBannerListener
    )
}


/**
 * Jetpack Compose implementation of a Responsive Brand Panel Ad.
 * Shows nothing when [uiState] has no ad.
 *
 * @param modifier Optional [Modifier] for this composable.
 * @param uiState The state of the ad UI, containing ad data and other relevant information.
 * @param iconViewListener Listener for icon-related actions.
 * @param feedbackInBannerListener Listener for feedback in the banner, or `null`.
 * @param onClick Lambda invoked with the ad on click.
 */
@Composable
fun ResponsiveBrandPanelAdScreen(
    modifier: Modifier = Modifier,
    uiState: AdUiState,
    iconViewListener: IconViewListener? = defaultIconViewListener(),
    feedbackInBannerListener: FeedbackInBannerListener? = null,
    onClick: (MuteData) -> Unit = {}
) {
    // With no ad, nothing is emitted at all.
    if (uiState.ad() == null) return
    // The body supplies the image to the content lambda, which passes it on as standardImage.
    ResponsiveBrandPanelAdBody(
        modifier = modifier,
        ad = uiState.ad(),
        uiState.panelState(),
        onClick = onClick,
        content = { image ->
          AdContent(
            uiState.ad(),
            uiState.isLogin(),
            image,
            iconViewListener,
            feedbackInBannerListener)
        }
    )
}
